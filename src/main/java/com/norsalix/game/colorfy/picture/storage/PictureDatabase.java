/*
 * Opens the local "pixel.db" SQLite database as a singleton helper at schema version 2. On first
 * creation it builds the resource, meta and my-art tables. The writable handle it opens once is
 * kept in a public field that PictureDao reads.
 */
package com.norsalix.game.colorfy.picture.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ihs.app.framework.AppFramework;

public class PictureDatabase extends SQLiteOpenHelper {

    private static PictureDatabase instance;

    /**
     * Passed to the helper when it is built; raising it calls onUpgrade, which leaves the tables
     * unchanged.
     */
    private static Integer version = 2;    //数据库版本

    private PictureDatabase(Context context, String name,
                                     SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public SQLiteDatabase writableDatabase;

    public static PictureDatabase getInstance() {
        if (instance == null) {
            synchronized (PictureDatabase.class) {
                if (instance == null) {
                    instance = new PictureDatabase(AppFramework.getContext(), "pixel.db", null, version);
                    // Opened once inside the lock; on a fresh install this call runs onCreate.
                    instance.writableDatabase = instance.getWritableDatabase();
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createResourceTable(db);
        createMetaTable(db);
        createMyArtTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    private static void createResourceTable(SQLiteDatabase db) {
        String sql = "create table PCG_PICTURE_RESOURCE (ID varchar(64) primary key, HIDDEN Boolean,IS_FREE Boolean,TYPE varchar(64),NAME varchar(64))";
        db.execSQL(sql);
    }

    private static void createMetaTable(SQLiteDatabase db) {
        // M_ID is the key and ID is not unique, so updateMeta tries an update before it inserts.
        String sql = "create table PCG_PICTURE_META (M_ID integer primary key autoincrement, ID varchar(64), IS_UNLOCK Boolean, PAINT_STATUS varchar(64), MODIFY_TIME double,RED_DOT Boolean)";
        db.execSQL(sql);
    }

    private static void createMyArtTable(SQLiteDatabase db) {
        // PICTURE_ID is an autoincrement row key, and ID holds the picture id.
        String sql = "create table PCG_MY_ART(PICTURE_ID integer primary key autoincrement,ID  varchar(64) )";
        db.execSQL(sql);
    }

}
