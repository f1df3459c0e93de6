/*
 * Keeps the picture catalog in memory as a singleton and turns id lists from PictureDao into the
 * shared PaintingPicture instances. load() reads every picture and category on a background
 * thread, then sets the initialized flag, starts either the auto-refresh manager or the
 * new-category badge, and posts "picture_init_finished". The query methods take ids from CSV
 * files, the database or SharedPrefs and resolve them through toPictures and getPicture against
 * the same pictures map. Until a load has finished, they return empty lists, null or a placeholder
 * picture, so load() must run first.
 */
package com.norsalix.game.colorfy.core.picture.impl;

import android.text.TextUtils;

import com.ihs.app.analytics.AnalyticsTracker;
import com.ihs.commons.notification.NotificationCenter;
import com.norsalix.game.colorfy.activities.AutoRefreshDataMgr;
import com.norsalix.game.colorfy.core.PaintingPicture;
import com.norsalix.game.colorfy.core.PictureSource;
import com.norsalix.game.colorfy.core.picture.api.PictureRepository;
import com.norsalix.game.colorfy.picture.storage.PictureDao;
import com.norsalix.game.colorfy.framework.analytics.AnalyticsEvents;
import com.norsalix.game.colorfy.framework.autopilot.FeatureConfig;
import com.norsalix.game.colorfy.framework.utils.SharedPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class PictureDataManager implements PictureRepository {

    /**
     * Created lazily by getInstance and typed as the interface.
     */
    private static PictureRepository instance = null;

    /**
     * Set only in loadData, after both maps have been replaced, and never reset in this class;
     * each getter checks it to choose between real data and a fallback.
     */
    private boolean initialized = false;
    /**
     * Replaced as a whole by loadData and empty until then, so getAllPictures returns an empty
     * list before the first load.
     */
    private Map<String, PaintingPicture> pictures = new HashMap<>();
    private Map<String, PictureSource> categories = new HashMap<>();
    /**
     * The comma-joined ids last drawn at random by getRefreshPictures; the count key beside it
     * stores the symbol they were drawn for.
     */
    private final String refreshDataKey = "storage_refresh_data_key";
    private final String refreshDataCountKey = "storage_refresh_data_count_key";

    /**
     * Used only for the picture that getPicture returns before loading has finished.
     */
    private static final String PLACEHOLDER_ID = "Fantasy_25.png";
    private static final String PLACEHOLDER_FILE_NAME = "Fantasy_25.png";

    public boolean isLoaded() {
        return initialized;
    }

    @Override
    public boolean isDataInitFinished() {
        return isLoaded();
    }

    // init
    private PictureDataManager() {

    }

    public static PictureRepository getInstance() {
        // The second null check inside the lock stops two threads that both passed the first check
        // from each creating an instance.
        if (instance == null) {
            synchronized (PictureDataManager.class) {
                if (instance == null) {
                    instance = new PictureDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * The maps are replaced before initialized is set, and the flag is set before the refresh
     * manager or badge starts. Listeners of "picture_init_finished" therefore find isLoaded() true
     * and the new maps in place. Loads run one at a time, so when a sync's load overlaps the first
     * one, the later read of the database is the one that stays.
     */
    private synchronized void loadData() {
        pictures = PictureDao.getInstance().loadPictureMap();
        categories = PictureDao.getInstance().loadCategories();
        initialized = true;
        // Exactly one of the two refreshers starts on each load, chosen by the feature config.
        if (FeatureConfig.isGrayPictureForced()) {
            AutoRefreshDataMgr.getInstances().start();
        } else {
            NewCategoryBadge.getInstance().start();
        }
        NotificationCenter.sendNotification("picture_init_finished");
    }

    @Override
    public void load() {
        // Returns at once and starts a new thread on every call; callers learn the load is done
        // from the "picture_init_finished" notification or from isLoaded().
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }).start();
    }

    /**
     * Draws previewCount ids without replacement, since each pick is removed from the list; with
     * fewer ids than that, it gives them all.
     */
    private List<String> pickRandomIds() {
        // getAllPictureIds builds a new list on each call, so the removals below change only this
        // local copy.
        LinkedList<String> pictureIds = PictureDao.getInstance().getAllPictureIds();
        int previewCount = FeatureConfig.getPreviewCount();
        List<String> randomIds = new ArrayList<>(previewCount);

        while (randomIds.size() < previewCount && !pictureIds.isEmpty()) {
            Random random = new Random();
            // With 5 ids and a previewCount of 3, the indices come from [0,5), then [0,4), then
            // [0,3), which yields 3 distinct ids.
            int nextCandidates = random.nextInt(pictureIds.size());
            String pictureId = pictureIds.get(nextCandidates);
            randomIds.add(pictureId);
            pictureIds.remove(nextCandidates);
        }

        return randomIds;
    }

    @Override
    public PaintingPicture getPicture(String id) {
        PaintingPicture picture = null;
        // Before loading ends, this logs an analytics error with the id appended and returns a new
        // placeholder instead of null; after loading, an unknown id gives null.
        if (!initialized) {
            HashMap<String , String> event = new HashMap<>();
            event.put(AnalyticsEvents.errorEvent, "get_picture_null_init_not_finished" + id);
            AnalyticsTracker.logEvent(AnalyticsEvents.appExceptionEvent, event);
            picture = new ArtworkImpl(PLACEHOLDER_ID, PLACEHOLDER_FILE_NAME, true, false, ArtworkImpl.ArtworkState.NOT_START, true, 0, false);
        } else {
            picture = pictures.get(id);
        }
        return picture;
    }

    @Override
    public List<PaintingPicture> getRefreshPictures(final long symbol) {
        // Ids come first from the refresh CSV for the symbol, then from the cached pick if it was
        // stored for this same symbol, and otherwise from a new random pick that is then cached.
        // With symbol 7 and no file, stored count 7 and "a,b" give pictures a and b; a stored
        // count of 6 causes a fresh pick saved under 7.
        List<String> picturesID = PictureDao.getInstance().readIdsFromFile(symbol);
        if (picturesID == null || picturesID.size() == 0) {
            long lastCount = SharedPrefs.getLong(refreshDataCountKey, 0l);
            String lastPictureIds = SharedPrefs.getString(refreshDataKey, "");
            if (lastCount == symbol && !TextUtils.isEmpty(lastPictureIds)) {
                picturesID = Arrays.asList(lastPictureIds.split(","));
            } else {
                picturesID = pickRandomIds();
                StringBuilder pictureIds = new StringBuilder();
                for (int index = 0; index < picturesID.size(); index++) {
                    pictureIds.append(picturesID.get(index));
                    pictureIds.append(",");
                }
                // Drops the trailing comma, so "a,b," becomes "a,b", the form that the split(",")
                // above reads back.
                pictureIds.deleteCharAt(pictureIds.length() - 1);
                SharedPrefs.putString(refreshDataKey, pictureIds.toString());
                SharedPrefs.putLong(refreshDataCountKey, symbol);
            }
        }

        // Ids missing from the loaded map are dropped, and before loading the result is empty.
        return toPictures(picturesID);
    }

    /**
     * A negative count, or one at least the list size, keeps every picture. The list is a subList
     * view when trimmed. For "NEW", the first getDailyIncrement() pictures are marked finished and
     * the rest unfinished. This changes the shared instances held in the pictures map. The result
     * is null when the category id is empty.
     */
    @Override
    public List<PaintingPicture> getPictures(PictureSource category, int count) {
        List<String> ids = PictureDao.getInstance().getRecentIds(category.getId());
        List<PaintingPicture> pictures = toPictures(ids);
        // A null from toPictures, which comes from an empty category id, is returned unchanged.
        if (pictures != null && pictures.size() != 0) {
            if (count > -1 && count < pictures.size()) {
                pictures = pictures.subList(0, count);
            }
            if (category.getId().equals("NEW")) {
                int groupSize = NewCategoryBadge.getInstance().getDailyIncrement();
                for (int i = 0; i < pictures.size(); i++) {
                    PaintingPicture paintingPicture = pictures.get(i);
                    if (i < groupSize) {
                        paintingPicture.setFinished(true);
                    } else {
                        paintingPicture.setFinished(false);
                    }
                }
            }
        }
        return pictures;
    }

    @Override
    public List<PaintingPicture> getCategoryPictures(PictureSource category, int count) {
        return getPictures(category, count);
    }

    /**
     * Null ids give null, and an unloaded state gives an empty list. Otherwise the input order is
     * kept and ids with no picture are skipped; getPicture's placeholder branch is never reached
     * from here.
     */
    public List<PaintingPicture> toPictures(List<String> ids) {
        if (ids == null) {
            return null;
        }
        List<PaintingPicture> pictures = new ArrayList<PaintingPicture>();
        if (!isLoaded()) {
            return pictures;
        }
        for (int i = 0; i < ids.size(); i++) {
            PaintingPicture picture = getPicture(ids.get(i));
            if (picture != null) {
                pictures.add(picture);
            }
        }
        return pictures;
    }

    @Override
    public PictureSource getPictureSource(String id) {
        if (!initialized) {
            return null;
        }
        return categories.get(id);
    }

    @Override
    public List<PaintingPicture> getMyArtPictures() {
        List<String> ids = PictureDao.getInstance().getMyArtIds();
        return toPictures(ids);
    }

    @Override
    public List<PaintingPicture> getAutoRefreshPictures() {
        List<String> ids = PictureDao.getInstance().getEveryDayIds();
        List<PaintingPicture> pictures = toPictures(ids);
        // getEveryDayIds returns null when its CSV cannot be read, and that case becomes an empty
        // list here.
        if (pictures == null || pictures.size() == 0) {
            return new ArrayList<>();
        } else {
            // With a groupSize of 2 and 5 pictures, the first 2 are marked finished and the last 3
            // unfinished, on the shared instances held in the map.
            int groupSize = AutoRefreshDataMgr.getInstances().getEveryDayUpdateCount();
            for (int i = 0; i < pictures.size(); i++) {
                PaintingPicture paintingPicture = pictures.get(i);
                if (i < groupSize) {
                    paintingPicture.setFinished(true);
                } else {
                    paintingPicture.setFinished(false);
                }
            }
            return pictures;
        }
    }

    @Override
    public List<PaintingPicture> getLockedPictures() {
        List<PaintingPicture> popular = new ArrayList<>();
        if (!isLoaded()) {
            return popular;
        }
        // Collects every picture whose isStarted() is false; the order follows HashMap iteration
        // and is unspecified.
        for (Map.Entry<String, PaintingPicture> e : pictures.entrySet()) {
            String id = e.getKey();
            PaintingPicture p = pictures.get(id);
            if (p.isStarted()) {
                continue;
            }
            popular.add(p);
        }
        return popular;
    }

    @Override
    public List<PaintingPicture> getAllPictures() {
        // A copy of the values, so the caller may change the list without touching the map; the
        // order is unspecified.
        return new ArrayList<>(pictures.values());
    }

    /**
     * Order follows homeDisplay.csv. Rows whose id has no loaded category are skipped. Matching
     * categories get their show counts overwritten in place.
     */
    @Override
    public List<PictureSource> getCategories() {
        List<PictureSource> categorySources = new ArrayList<>();
        if (!isLoaded()) {
            return categorySources;
        }
        List<Map<String, Object>> categories = PictureDao.getInstance().loadHomeDisplay();
        for (int i = 0; i < categories.size(); i++) {
            Map<String, Object> item = categories.get(i);
            // The casts match loadHomeDisplay, which stores both counts as Integer objects.
            String key = item.get(PictureDao.categoryIdKey).toString();
            Integer count = (Integer) item.get(PictureDao.categoryShowCountKey);
            Integer seeMoreCount = (Integer) item.get(PictureDao.categorySeeMoreShowCountKey);

            PictureSource source = this.categories.get(key);
            if (source != null) {
                source.setShowCount(count);
                source.setSeeMoreCount(seeMoreCount);
                categorySources.add(source);
            }
        }
        return categorySources;
    }
}
