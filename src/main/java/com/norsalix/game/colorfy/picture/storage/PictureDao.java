/*
 * Reads and writes picture data for the repository, as a singleton over the SQLite database from
 * PictureDatabase plus CSV config files and SharedPrefs. The database holds picture resources,
 * per-picture meta (started flag, paint state, modify time, red dot) and the my-art list. The CSV
 * files give categories, home display rows, per-category id lists and refresh lists. Most reads
 * return plain id lists or maps, which PictureDataManager turns into pictures, and meta is written
 * back through updateMeta, which updates a row or else inserts one.
 */
package com.norsalix.game.colorfy.picture.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.norsalix.game.colorfy.activities.AutoRefreshDataMgr;
import com.norsalix.game.colorfy.core.PaintingPicture;
import com.norsalix.game.colorfy.core.PictureSource;
import com.norsalix.game.colorfy.core.picture.impl.ArtworkImpl;
import com.norsalix.game.colorfy.core.picture.impl.PictureFiles;
import com.norsalix.game.colorfy.core.picture.impl.PictureItem;
import com.norsalix.game.colorfy.framework.utils.FileUtils;
import com.norsalix.game.colorfy.framework.utils.SharedPrefs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PictureDao {
    private static PictureDao instance;

    /**
     * Read once when the first instance is built; the first call also opens the database through
     * PictureDatabase.
     */
    private SQLiteDatabase database = PictureDatabase.getInstance().writableDatabase;

    private String insertMetaSql = "INSERT INTO PCG_PICTURE_META( ID,IS_UNLOCK,PAINT_STATUS,MODIFY_TIME,RED_DOT)VALUES(?,?,?,?,?)";
    /**
     * Compiled once and reused, which is why insertMeta clears the old bindings before each
     * insert.
     */
    private SQLiteStatement insertMetaStatement = database.compileStatement(insertMetaSql);

    private final String refreshMainLastIndexKey = "refresh_main_last_index";

    public static PictureDao getInstance() {
        if (instance == null) {
            synchronized (PictureDao.class) {
                if (instance == null) {
                    instance = new PictureDao();
                }
            }
        }
        return instance;
    }

    /**
     * Booleans are bound as 1 or 0, and the state is bound as its enum name, which loadPictureMap
     * parses back with valueOf. The returned value is the new row id.
     */
    public long insertMeta(String id, boolean started, ArtworkImpl.ArtworkState artworkState, long updateTime, boolean hasRedDot) {
        insertMetaStatement.clearBindings();
        insertMetaStatement.bindString(1, id);
        insertMetaStatement.bindLong(2, started ? 1 : 0);
        insertMetaStatement.bindString(3, artworkState.toString());
        insertMetaStatement.bindLong(4, updateTime);
        insertMetaStatement.bindLong(5, hasRedDot ? 1 : 0);
        return insertMetaStatement.executeInsert();
    }

    /**
     * Returns the "id" column of the refresh-info CSV for this symbol. It returns null when the
     * file is missing or unreadable, and getRefreshPictures then falls back to its cached or
     * random pick.
     */
    public List<String> readIdsFromFile(long symbol) {
        String path = PictureFiles.getRefreshInfoPath(symbol);
        File file = new File(path);
        if (file.exists()) {
            try {
                List<Map<String, String>> maps = FileUtils.parseCsvFile(path);
                List<String> pictureIds = new ArrayList<>(maps.size());
                for (int i = 0; i < maps.size(); i++) {
                    pictureIds.add(maps.get(i).get("id"));
                }
                return pictureIds;
            } catch (IOException e) {
                // an unreadable file is treated like a missing one
            }
        }
        return null;
    }

    /**
     * Returns the last N ids of the category CSV, where N is the saved count. The default -1 means
     * every row, and any other negative value means none. For 10 rows, a count of 3 starts at
     * index 7 and gives rows 7 to 9, while a count of 15 clamps to index 0 and gives all 10. An
     * empty category gives null and a read failure gives an empty list.
     */
    public List<String> getRecentIds(String category) {
        if (TextUtils.isEmpty(category)) {
            return null;
        }
        String path = PictureFiles.getConfigDir() + category + ".csv";

        List<Map<String, String>> list = null;
        try {
            list = FileUtils.parseCsvPath(path);
        } catch (IOException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }

        int count = getCategoryCount(category);

        if (count == -1) {
            count = list.size();
        } else if (count < 0) {
            count = 0;
        }

        List<String> ids = new ArrayList<>(count);
        int index = list.size() - count;
        if (index < 0) {
            index = 0;
        }
        for (; index < list.size(); index++) {
            Map<String, String> item = list.get(index);
            ids.add(item.get("id"));
        }

        return ids;
    }

    /**
     * The update runs first, and a new meta row is inserted only when no row with this ID was
     * changed.
     */
    public void updateMeta(ArtworkImpl artworkInfo) {
        ContentValues values = new ContentValues();
        values.put("PAINT_STATUS", artworkInfo.getPaintState().toString());
        values.put("IS_UNLOCK", artworkInfo.isStarted());
        values.put("MODIFY_TIME", artworkInfo.getUpdateTime());
        values.put("RED_DOT", artworkInfo.isRedDotShown());
        int count = database.update("PCG_PICTURE_META", values, "ID= ?", new String[]{"" + artworkInfo.getId()});
        if (count == 0) {
            insertMeta(artworkInfo.getId(), artworkInfo.isStarted(), artworkInfo.getPaintState(), artworkInfo.getUpdateTime(), artworkInfo.isRedDotShown());
        }
    }

    public void saveCategoryCount(String categoryId, int count) {
        // Counts live in their own prefs file keyed by category id; when no count is stored,
        // getCategoryCount returns -1, which getRecentIds reads as "all rows".
        SharedPrefs.putIntInFile("category_count_save_file_name", categoryId, count);
    }

    public int getCategoryCount(String categoryId) {
        return SharedPrefs.getIntFromFile("category_count_save_file_name", categoryId, -1);
    }

    /**
     * Keys of the maps built by loadHomeDisplay and read back by PictureDataManager.getCategories.
     */
    public static String categoryIdKey = "CategoryIDKey";
    public static String categoryShowCountKey = "CategoryShowCount";
    public static String categorySeeMoreShowCountKey = "CategorySeeMoreShowCount";


    public Map<String, PaintingPicture> loadPictureMap() {

        Map<String, PaintingPicture> pictures = new HashMap<String, PaintingPicture>();
        // The left join keeps every resource row, including pictures with no meta row; for those,
        // a null paint status falls through to NOT_START below.
        Cursor cursor = database.rawQuery("select PCG_PICTURE_RESOURCE.ID,PCG_PICTURE_RESOURCE.NAME,PCG_PICTURE_RESOURCE.IS_FREE,PCG_PICTURE_RESOURCE.TYPE,PCG_PICTURE_META.PAINT_STATUS,PCG_PICTURE_META.IS_UNLOCK,PCG_PICTURE_META.MODIFY_TIME,PCG_PICTURE_META.RED_DOT from PCG_PICTURE_RESOURCE left join PCG_PICTURE_META on PCG_PICTURE_RESOURCE.ID = PCG_PICTURE_META.ID", new String[]{});
        while (cursor.moveToNext()) {
            String id = cursor.getString(0);
            String name = cursor.getString(1);
            boolean isFree = cursor.getLong(2) > 0;
            boolean isGif = cursor.getString(3).equals("gif");
            String paintStatus = cursor.getString(4);
            boolean started = cursor.getLong(5) > 0;
            long updateTime = cursor.getLong(6);
            boolean hasRedDot = cursor.getLong(7) > 0;

            ArtworkImpl.ArtworkState state;
            if (TextUtils.isEmpty(paintStatus)) {
                state = ArtworkImpl.ArtworkState.NOT_START;
            } else {
                // Expects the enum name that insertMeta and updateMeta write with toString.
                state = ArtworkImpl.ArtworkState.valueOf(paintStatus);
            }
            PaintingPicture picture = new ArtworkImpl(id, name, isFree, isGif, state, started, updateTime, hasRedDot);

            // Meta IDs are not unique, so one picture can appear in several joined rows; the last
            // row read replaces the earlier ones here.
            pictures.put(picture.getId(), picture);
        }
        cursor.close();
        return pictures;
    }

    public List<String> getMyArtIds() {
        List<String> ids = new ArrayList<>();
        // Newest modification first; the meta join exists only to supply that order.
        Cursor cursor = database.rawQuery("select PCG_PICTURE_META.ID,PCG_PICTURE_META.MODIFY_TIME from PCG_MY_ART left join PCG_PICTURE_META on PCG_MY_ART.ID = PCG_PICTURE_META.ID order by PCG_PICTURE_META.MODIFY_TIME desc", new String[]{});
        while (cursor.moveToNext()) {
            String id = cursor.getString(0);
            ids.add(id);
        }
        cursor.close();
        return ids;
    }

    public void addMyArt(String pictureId) {
        ContentValues values = new ContentValues();
        values.put("ID", pictureId);
        // The table's PICTURE_ID column is filled in by autoincrement.
        database.insert("PCG_MY_ART", null, values);
    }

    /**
     * Builds categories from the id, name and icon columns of Category.csv. A read failure gives
     * an empty map, and a repeated id keeps the last row.
     */
    public Map<String, PictureSource> loadCategories() {

        Map<String, PictureSource> categories = new HashMap<String, PictureSource>();
        String path = PictureFiles.getConfigDir() + "Category.csv";

        List<Map<String, String>> list = null;
        try {
            list = FileUtils.parseCsvPath(path);
        } catch (IOException e) {
            e.printStackTrace();
            return new HashMap<>();
        }

        for (int i = 0; i < list.size(); i++) {
            Map<String, String> item = list.get(i);
            String id = item.get("id");
            String name = item.get("name");
            String iconName = item.get("icon");
            PictureSource itemCategory = new PictureItem(id, name, iconName);
            categories.put(id, itemCategory);
        }
        return categories;
    }

    public boolean isInMyArt(String id) {
        Cursor cursor = database.rawQuery("select * from PCG_MY_ART where ID=?", new String[]{"" + id});
        boolean inDb = cursor.getCount() > 0;
        cursor.close();
        return inDb;
    }

    /**
     * Each row's "count" becomes the show count and its "showCount" becomes the see-more count,
     * both parsed to Integer; a read failure gives an empty list.
     */
    public List<Map<String, Object>> loadHomeDisplay() {

        String path = PictureFiles.getConfigDir() + "homeDisplay.csv";

        List<Map<String, String>> list = null;
        try {
            list = FileUtils.parseCsvPath(path);
        } catch (IOException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }

        List<Map<String, Object>> categories = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            Map<String, String> item = list.get(i);
            String key = item.get("ID");
            Integer count = Integer.parseInt(item.get("count"));
            Integer showCount = Integer.parseInt(item.get("showCount"));

            Map<String, Object> map = new HashMap<>();
            map.put(categoryIdKey, key);
            map.put(categoryShowCountKey, count);
            map.put(categorySeeMoreShowCountKey, showCount);

            categories.add(map);
        }
        return categories;
    }

    /**
     * A LinkedList because pickRandomIds removes entries by index as it draws.
     */
    public LinkedList<String> getAllPictureIds() {
        Cursor cursor = database.rawQuery("select PCG_PICTURE_RESOURCE.ID from PCG_PICTURE_RESOURCE left outer join PCG_MY_ART on PCG_PICTURE_RESOURCE.ID = PCG_MY_ART.PICTURE_ID", new String[]{});
        LinkedList<String> ids = new LinkedList<>();
        while (cursor.moveToNext()) {
            String id = cursor.getString(0);
            ids.add(id);
        }
        cursor.close();
        return ids;
    }

    /**
     * Returns the last count rows of the main refresh CSV, where count comes from
     * AutoRefreshDataMgr. With 30 rows and a count of 5, it starts at 25; a count of 30 or more
     * returns all rows. A read failure gives null.
     */
    public List<String> getEveryDayIds() {

        try {
            List<Map<String, String>> maps = FileUtils.parseCsvFile(PictureFiles.getRefreshMainFilePath());
            int count = AutoRefreshDataMgr.getInstances().getCount();
            int startIndex = count >= maps.size() ? 0 : maps.size() - count;
            List<String> pictureIds = new ArrayList<>(maps.size() - startIndex);
            for (; startIndex < maps.size(); startIndex++) {
                pictureIds.add(maps.get(startIndex).get("id"));
            }
            return pictureIds;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<String> getRedDotIds() {
        List<String> ids = new ArrayList<>();
        Cursor cursor = database.rawQuery("select ID from PCG_PICTURE_META where PCG_PICTURE_META.RED_DOT = 1", new String[]{});
        while (cursor.moveToNext()) {
            String id = cursor.getString(0);
            ids.add(id);
        }
        cursor.close();
        return ids;
    }

    public void clearRedDot() {
        // Clears the flag on every flagged row in one statement.
        String sql = " update PCG_PICTURE_META set RED_DOT = 0 where RED_DOT = 1";
        database.execSQL(sql);
    }
}
