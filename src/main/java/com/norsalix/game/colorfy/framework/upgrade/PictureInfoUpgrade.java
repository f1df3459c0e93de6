/*
 * Moves old per-picture progress into PictureDao. migrate first moves old picture and sequence
 * files into per-picture folders, marking them painting. It then reads finished flags, unlocked
 * ids and the saved artworks list from preferences, merging everything into stateMap by picture
 * id. Every id seen in any source gets a default entry from newState. Finally, one database
 * transaction writes a meta row per id and registers the saved artworks.
 */
package com.norsalix.game.colorfy.framework.upgrade;

import android.database.sqlite.SQLiteDatabase;

import com.norsalix.game.colorfy.core.picture.impl.ArtworkImpl;
import com.norsalix.game.colorfy.core.picture.impl.PictureFiles;
import com.norsalix.game.colorfy.picture.storage.PictureDao;
import com.norsalix.game.colorfy.picture.storage.PictureDatabase;
import com.norsalix.game.colorfy.framework.analytics.AnalyticsEvents;
import com.norsalix.game.colorfy.framework.utils.FileUtils;
import com.norsalix.game.colorfy.framework.utils.SharedPrefs;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PictureInfoUpgrade extends UpgradeHelper {
    /**
     * Maps each picture id to its flags under the key fields below; every entry starts from
     * newState, so all four keys are present.
     */
    private HashMap<String, HashMap<String, Object>> stateMap = new HashMap<>();

    /**
     * JSON key inside old meta values, unlike the others, which are keys of stateMap entries.
     */
    private final String keyIsFinished = "is_finished";
    private String keyFinished = "finished";
    private String keyUnlock = "unlock";
    private String keyMyArtIndex = "my_art_index";
    private String keyPaint = "paint";
    private List<String> myArts;

    private void setArtIndex(String artId, int index) {
        HashMap<String, Object> stateMapItem = stateMap.get(artId);
        if (stateMapItem == null) {
            stateMapItem = newState();
            stateMap.put(artId, stateMapItem);
        }
        stateMapItem.put(keyMyArtIndex, index);
    }

    private void setFinished(String artId, boolean finished) {
        HashMap<String, Object> stateMapItem = stateMap.get(artId);
        if (stateMapItem == null) {
            stateMapItem = newState();
            stateMapItem.put(keyFinished, finished);
            stateMap.put(artId, stateMapItem);
        } else {
            stateMapItem.put(keyFinished, finished);
        }
    }

    private void setUnlocked(String artId, boolean unlocked) {
        HashMap<String, Object> stateMapItem = stateMap.get(artId);
        if (stateMapItem == null) {
            stateMapItem = newState();
            stateMapItem.put(keyUnlock, unlocked);
            stateMap.put(artId, stateMapItem);
        } else {
            stateMapItem.put(keyUnlock, unlocked);
        }
    }

    private void setPainting(String artId, boolean painting) {
        HashMap<String, Object> stateMapItem = stateMap.get(artId);
        if (stateMapItem == null) {
            stateMapItem = newState();
            stateMap.put(artId, stateMapItem);
        }
        stateMapItem.put(keyPaint, painting);
    }

    private void saveStatesToDb() {
        if (stateMap.size() == 0) {
            return;
        }
        // Finished beats painting: finished plus painting stores FINISHED, painting alone
        // PAINTING, neither NOT_START. The casts rely on newState having filled every key.
        for (Map.Entry<String, HashMap<String, Object>> entry : stateMap.entrySet()) {
            String artId = entry.getKey();
            HashMap<String, Object> state = entry.getValue();
            boolean isFinished = (boolean) state.get(keyFinished);
            boolean unlocked = (boolean) state.get(keyUnlock);
            boolean isPainting = (boolean) state.get(keyPaint);
            ArtworkImpl.ArtworkState finished = isFinished ? ArtworkImpl.ArtworkState.FINISHED : isPainting ? ArtworkImpl.ArtworkState.PAINTING : ArtworkImpl.ArtworkState.NOT_START;
            int myArtIndex = (int) state.get(keyMyArtIndex);
            PictureDao.getInstance().insertMeta(artId, unlocked, finished, myArtIndex, false);
        }

    }

    private void loadFinishedStates() {
        Map<String, ?> all = com.ihs.app.framework.AppFramework.getContext().getSharedPreferences("mysp", 0).getAll();
        Iterator<? extends Map.Entry<String, ?>> iterator = all.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ?> next = iterator.next();
            String key = next.getKey();
            if (key.contains("Meta_")) {
                // The id is every part after the second, rejoined with underscores: Meta_x_abc_def
                // gives abc_def. A key with only two parts gives an empty id.
                String[] split = key.split("_");
                if (split.length > 0) {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 2; i < split.length; i++) {
                        stringBuilder.append(split[i]);
                        if (i != split.length - 1) {
                            stringBuilder.append("_");
                        }
                    }
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(next.getValue().toString());
                        if (jsonObject.has(keyIsFinished)) {
                            Boolean is_finished = (Boolean) jsonObject.get(keyIsFinished);
                            setFinished(stringBuilder.toString(), is_finished);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private HashMap<String, Object> newState() {
        HashMap<String, Object> item = new HashMap<>();
        item.put(keyFinished, false);
        item.put(keyUnlock, false);
        item.put(keyMyArtIndex, 0);
        item.put(keyPaint, false);
        return item;
    }

    private void loadUnlockedIds() {
        // Ids are separated by "@". Each listed id gets unlock true, and its other flags keep
        // their defaults. An empty list gives no id.
        String[] ids = SharedPrefs.getString("UNLOCKED_IDS", "").split("@");
        for (String artId : ids) {
            if (artId.length() != 0) {
                setUnlocked(artId, true);
            }
        }
    }

    private void loadMyArts() {
        String myArtsStr = SharedPrefs.getString("MY_ARTS_KEY", "");
        if (myArtsStr != null && myArtsStr.length() != 0) {
            String[] splitArtIds = myArtsStr.split(",");
            myArts = new ArrayList<>(splitArtIds.length);
            for (int i = 0; i < splitArtIds.length; i++) {
                String artId = splitArtIds[i];
                myArts.add(artId);
                // Earlier entries get higher indexes: a,b,c gives a = 3, b = 2, c = 1.
                setArtIndex(artId, splitArtIds.length - i);
            }
        }
    }

    private void registerArts() {
        // 没有保存过作品时myArts为null
        if (myArts == null) {
            return;
        }
        for (String id : myArts) {
            PictureDao.getInstance().addMyArt(id);
        }
    }

    private void clearState() {
        stateMap = null;
        myArts = null;
    }

    /**
     * Scans each folder directly under filesDir. Files ending in .png keep their name and ones
     * ending in _Sequence.txt map to the png name, e.g. cat_Sequence.txt to cat.png. Each is
     * marked painting, then moved to that picture's folder.
     */
    private void migrateOldPictures() {
        File filesDir = com.ihs.app.framework.AppFramework.getContext().getFilesDir();
        File[] resDirs = filesDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });
        for (File resDir : resDirs) {
            File[] files = resDir.listFiles();
            for (File file : files) {
                if (!file.isDirectory()) {
                    String resultName;
                    if (file.getName().endsWith(".png")) {
                        resultName = file.getName();
                    } else if (file.getName().endsWith("_Sequence.txt")) {
                        resultName = file.getName().replace("_Sequence.txt", ".png");
                    } else {
                        continue;
                    }
                    setPainting(resultName, true);
                    String resultPath = PictureFiles.getPictureFolder(resultName);
                    File resultFile = new File(resultPath);
                    try {
                        FileUtils.moveFileToDirectory(file, resultFile, true);
                    } catch (IOException e) {
                        // A failed move is reported as an analytics event; the id stays marked
                        // painting.
                        e.printStackTrace();
                        Map<String, String> params = new HashMap<>();
                        params.put(AnalyticsEvents.errorEvent, "update_OldSequence_Error" + resultFile.getName());
                        com.ihs.app.analytics.AnalyticsTracker.logEvent(AnalyticsEvents.appExceptionEvent, params);
                    }
                }
            }
        }
    }

    @Override
    protected String getName() {
        return "LoadOldUserPictureInfoUpgradeHelper";
    }

    @Override
    protected List<Runnable> getUpgradeTasks() {
        List<Runnable> upgradeTasks = new ArrayList<>();
        upgradeTasks.add(new Runnable() {
            @Override
            public void run() {
                PictureInfoUpgrade.this.migrate();
            }
        });
        return upgradeTasks;
    }

    /**
     * File moves and preference reads happen before the transaction, so a rollback undoes only
     * database writes; the meta rows and artwork registrations commit together.
     */
    public void migrate() {
        migrateOldPictures();
        loadFinishedStates();
        loadUnlockedIds();
        loadMyArts();
        SQLiteDatabase database = PictureDatabase.getInstance().writableDatabase;
        database.beginTransaction();
        try {
            saveStatesToDb();
            registerArts();
            clearState();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

}
