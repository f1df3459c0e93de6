/*
 * Before any upgrade tasks, and once per app version code, copies the bundled resource/ asset
 * folder into the picture resource folder, then migrates the picture database, so the migration
 * sees the copied files.
 */
package com.norsalix.game.colorfy.framework.upgrade;

import com.norsalix.game.colorfy.core.PictureDbMigrator;
import com.norsalix.game.colorfy.core.picture.impl.PictureFiles;
import com.norsalix.game.colorfy.framework.sync.FolderSync;

public class FolderSyncUpgrade extends UpgradeHelper {

    @Override
    protected String getName() {
        return "FolderSync";
    }

    @Override
    protected Runnable getPreRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                new FolderSync().syncFromAssets("resource/", PictureFiles.getResourceDir());
                PictureDbMigrator.migrateAll();
            }
        };
    }
}
