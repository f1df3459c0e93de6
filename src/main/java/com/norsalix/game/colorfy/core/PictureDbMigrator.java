/*
 * Rebuilds the PCG_PICTURE_RESOURCE table from the picture config CSV. If the CSV cannot be read,
 * an analytics error event is logged and the table is left as it was. Otherwise the old rows are
 * deleted and every CSV row is inserted inside one transaction, so a failure part way through
 * keeps the old rows.
 */
package com.norsalix.game.colorfy.core;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.norsalix.game.colorfy.picture.storage.PictureDatabase;
import com.norsalix.game.colorfy.core.picture.impl.PictureFiles;
import com.norsalix.game.colorfy.framework.analytics.AnalyticsEvents;
import com.norsalix.game.colorfy.framework.utils.FileUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PictureDbMigrator {

	/**
	 * Runs only when the given changed paths include the config CSV path.
	 */
	public static void migrateIfChanged(List<String> paths) {
		if (paths.contains(PictureFiles.getRelativeConfigFilePath())) {
			migratePictures();
		}
	}

	public static void migrateAll() {
		migratePictures();
	}

	public static void migratePictures() {
		List<Map<String, String>> content;
		try {
			content = FileUtils.parseCsvPath(PictureFiles.getConfigFilePath());
		} catch (IOException e) {
			e.printStackTrace();
			Map<String, String> crashEvent = new HashMap<>();
			crashEvent.put(AnalyticsEvents.errorEvent,
					"move_picture_to_db_error");
			com.ihs.app.analytics.AnalyticsTracker.logEvent(AnalyticsEvents.appExceptionEvent,
					crashEvent);
			return;
		}

		PictureDatabase database = PictureDatabase.getInstance();
		String sql = "insert into PCG_PICTURE_RESOURCE(ID,HIDDEN,IS_FREE,TYPE,NAME)values(?,?,?,?,?)";
		SQLiteDatabase db =  database.writableDatabase;
		// One compiled insert is reused for every row, with its bindings cleared each time, and it
		// is closed in the finally block.
		SQLiteStatement stat = db.compileStatement(sql);
		db.beginTransaction();
		try {

			String deleteSql = "delete from PCG_PICTURE_RESOURCE";
			db.execSQL(deleteSql);

			for (int i = 0; i < content.size(); i++) {
				Map<String, String> item = content.get(i);

				boolean hidden = false;
				// Hidden is optional, and only the exact text TRUE sets it; isFree is read from
				// every row, and a missing value throws, which ends the transaction without a
				// commit.
				if (item.containsKey("Hidden")) {
					String hiddenStr = item.get("Hidden");
					hidden = hiddenStr.equals("TRUE");
				}
				String id = item.get("id");
				String isFreeStr = item.get("isFree");
				boolean isFree = isFreeStr.equals("TRUE");

				// Any type other than gif, including a missing type, is stored as normal.
				boolean isGif = "gif".equals(item.get("type"));

				String fileName = item.get("name");

				stat.clearBindings();
				stat.bindString(1, id);
				stat.bindLong(2, hidden ? 1L : 0L);
				stat.bindLong(3, isFree ? 1L : 0L);
				stat.bindString(4, isGif ? "gif" : "normal");
				stat.bindString(5, fileName);

				stat.executeInsert();
			}

			db.setTransactionSuccessful();
		} finally {
			stat.close();
			// endTransaction commits only if setTransactionSuccessful ran; otherwise the delete is
			// rolled back as well.
			db.endTransaction();
		}
	}

}
