/*
 * Checks what the first run leaves behind: every row of the shipped picture CSV must match
 * PCG_PICTURE_RESOURCE and the loaded catalog. The table is read into a map from id to a
 * "name,isFree,type" string. The CSV is parsed by header position, so its column order does not
 * matter, and each row is compared with the stored string and with the catalog picture's flags and
 * files. Row and locked counts are then checked against the catalog lists. Last, the synced CSV is
 * overwritten with one that lacks isFree, and a refill must throw while leaving the table and
 * transaction state as they were.
 */
package com.norsalix.game.colorfy.core;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.norsalix.game.colorfy.AppHost;
import com.norsalix.game.colorfy.core.picture.api.PictureRepository;
import com.norsalix.game.colorfy.core.picture.impl.ArtworkImpl;
import com.norsalix.game.colorfy.core.picture.impl.PictureFiles;
import com.norsalix.game.colorfy.picture.storage.PictureDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * First run: the Application's upgrades copy assets/resource/ and fill PCG_PICTURE_RESOURCE from
 * the shipped picture CSV (PixelApplication, UpgradeManager, FolderSyncUpgrade, PictureDbMigrator),
 * then the catalog loads the pictures from the database.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureInstallTest {

    @Test
    public void firstRunFillsTableAndCatalogFromShippedCsv() throws Exception {
        // The query below needs the table filled, so the test waits for the catalog first.
        AppHost.waitForCatalog();
        Context app = RuntimeEnvironment.getApplication();

        Map<String, String> stored = new HashMap<>();
        try (Cursor c = PictureDatabase.getInstance().writableDatabase.rawQuery(
                "select ID,NAME,IS_FREE,TYPE from PCG_PICTURE_RESOURCE", null)) {
            while (c.moveToNext()) {
                // IS_FREE is read as a long, so the stored value is joined as 1 or 0, letting a
                // whole CSV row be compared as one string.
                stored.put(c.getString(0), c.getString(1) + "," + c.getLong(2) + "," + c.getString(3));
            }
        }

        PictureRepository catalog = PictureCatalog.getCatalog();
        int rows = 0;
        int locked = 0;
        try (BufferedReader csv = new BufferedReader(new InputStreamReader(
                app.getAssets().open("resource/" + PictureFiles.getRelativeConfigFilePath())))) {
            // indexOf returns -1 for a missing column, so a header without one of the expected
            // names makes the field lookups below throw.
            List<String> header = Arrays.asList(csv.readLine().split(","));
            for (String line; (line = csv.readLine()) != null; ) {
                // Blank lines are skipped and not counted as rows.
                if (line.trim().isEmpty()) {
                    continue;
                }
                // This is a plain comma split, so no field can hold a comma.
                String[] f = line.split(",");
                String id = f[header.indexOf("id")];
                // Only the exact text "TRUE" counts as free; anything else is locked. Any type
                // other than "gif" is expected to be stored as "normal".
                boolean free = "TRUE".equals(f[header.indexOf("isFree")]);
                boolean gif = "gif".equals(f[header.indexOf("type")]);
                rows++;
                // For example, a row with name n, isFree TRUE and type gif must be stored as
                // "n,1,gif".
                assertEquals(id, f[header.indexOf("name")] + "," + (free ? 1 : 0) + "," + (gif ? "gif" : "normal"),
                        stored.get(id));

                PaintingPicture p = catalog.getPicture(id);
                assertEquals(id, free, p.isFree());
                // Free pictures count as started from the start; locked ones do not.
                assertEquals(id, free, p.isStarted());
                assertEquals(id, gif, p.isAnimated());
                assertEquals(id, ArtworkImpl.ArtworkState.NOT_START, p.getPaintState());
                assertTrue(id, new File(p.getPicturePath()).isFile());
                if (gif) {
                    assertTrue(id, new File(p.getGifPath()).isFile());
                }
                if (!free) {
                    locked++;
                }
            }
        }
        // The shipped CSV holds nine pictures.
        assertEquals(9, rows);
        assertTrue(locked > 0);
        // Because map keys collapse duplicates, this also proves the ids are unique and the table
        // holds no extra rows.
        assertEquals(rows, stored.size());
        assertEquals(rows, catalog.getAllPictures().size());
        assertEquals(locked, catalog.getLockedPictures().size());
        assertTrue(catalog.getMyArtPictures().isEmpty());

        // A synced CSV without the isFree column fails the refill; the table is left as it was
        // and the database is not left inside the transaction.
        Files.write(Paths.get(PictureFiles.getConfigFilePath()), "id,name\nheart.png,heart.png\n".getBytes());
        try {
            // Passing the config's relative path as the changed file makes the migrator reread the
            // overwritten CSV.
            PictureDbMigrator.migrateIfChanged(Arrays.asList(PictureFiles.getRelativeConfigFilePath()));
            // Reached only if no exception is thrown.
            fail();
        } catch (NullPointerException expected) {
        }
        SQLiteDatabase db = PictureDatabase.getInstance().writableDatabase;
        // A throw in the middle of the refill must not leave the shared database inside a
        // transaction.
        assertFalse(db.inTransaction());
        // The row count is unchanged after the failed refill.
        assertEquals(rows, DatabaseUtils.queryNumEntries(db, "PCG_PICTURE_RESOURCE"));
    }
}
