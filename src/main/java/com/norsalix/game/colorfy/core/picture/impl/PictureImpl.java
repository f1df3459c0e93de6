/*
 * Models the paintable grid of one picture: one RefreshSlot cell per fully opaque source pixel,
 * with cells grouped by color into ColorRegions that count their correctly painted cells. init
 * runs a fixed order: decode the source, build cells and regions, replay the saved painted bitmap,
 * then load the painted-cell list from either the binary sequence file or the JSON sequence file,
 * and finally read the accumulated counter. paintCell updates a cell and its region's count.
 * Region completion or loss is reported to region listeners, and completing every region sets the
 * artwork to FINISHED and notifies completion listeners. reload writes the counter, bitmap and
 * sequence on a background thread. getInstance shares one static instance, keyed by artwork id.
 */
package com.norsalix.game.colorfy.core.picture.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.norsalix.game.colorfy.core.PaintingPicture;
import com.norsalix.game.colorfy.core.picture.api.PictureInfo;
import com.norsalix.game.colorfy.framework.utils.FileUtils;
import com.norsalix.game.colorfy.framework.utils.SharedPrefs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PictureImpl implements PictureInfo {

    /**
     * The single cached picture; getInstance replaces it whenever another artwork id is requested.
     */
    private static PictureInfo instance = null;

    private final String tag = "PictureImpl";

    /**
     * The painted image. It is read from the thumbnail path during init and rebuilt on each save;
     * setSavedBitmap and getSavedBitmapCopy access it under this object's lock.
     */
    private Bitmap savedBitmap;

    /**
     * Counter kept per artwork in SharedPrefs under "Accumulate_Grid_Amounts_" plus the id. It is
     * written back only when reload runs.
     */
    private int accumulated;

    private PaintingPicture artwork;

    /**
     * Keyed by the cell's target color, in the insertion order set by buildGroups: largest region
     * first.
     */
    private final LinkedHashMap<Integer, ColorRegion> groups = new LinkedHashMap<>();

    /**
     * Indexed [x][y]; an entry stays null where the source pixel is not fully opaque.
     */
    private RefreshSlot[][] cells;

    private Bitmap sourceBitmap;

    private int height;

    private int width;

    /**
     * Iteration over a CopyOnWriteArrayList sees a snapshot, so saveProgress's loop on the save
     * thread is unaffected by cells added meanwhile. A cell is appended each time it becomes
     * correctly painted, so it can appear more than once.
     */
    private CopyOnWriteArrayList<RefreshSlot> paintedCells = new CopyOnWriteArrayList<>();

    private List<WeakReference<RegionChangeListener>> paintListeners = new ArrayList<>();

    private List<WeakReference<PictureCompletedListener>> completeListeners = new ArrayList<>();

    /**
     * The last completion state reported per color. updateGroupState reports a region as
     * incomplete only when it was last reported complete.
     */
    private Map<Integer, Boolean> groupFinished = new LinkedHashMap<>();

    /**
     * Set when the whole picture is reported complete. It is cleared when a region later drops out
     * of completion, which also moves the artwork back to PAINTING.
     */
    private boolean finishNotified = false;

    /**
     * All decoding and file loading happen here, synchronously, through init.
     */
    PictureImpl(PaintingPicture artwork) {
        this.artwork = artwork;
        init();
    }

    /**
     * saveArtwork runs on the SaveTask thread, so markStarted is posted to the main looper instead
     * of being called directly.
     */
    private void notifyArtworkOnMainThread() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                artwork.markStarted();
            }
        });
    }

    /**
     * mkdir creates only the last path level, so the shared root is created before the per-artwork
     * folder. Both results are ignored.
     */
    private void ensureDirectories() {
        String picturesPath = PictureFiles.getPicturesRoot();
        File sharedArtDir = new File(picturesPath);
        if (!sharedArtDir.exists()) {
            sharedArtDir.mkdir();
        }
        String perArtworkPath = PictureFiles.getPictureFolderOf(artwork);
        File perArtworkSharedArtDir = new File(perArtworkPath);
        if (!perArtworkSharedArtDir.exists()) {
            perArtworkSharedArtDir.mkdir();
        }
    }

    /**
     * An empty list writes nothing and leaves any existing file as it is.
     */
    private void saveProgress() {
        if (paintedCells.size() == 0)
            return;
        try {
            String fileName = PictureFiles.getSequencePath(artwork);

            FileOutputStream fos = new FileOutputStream(fileName, false);
            DataOutputStream dataOutputStream = new DataOutputStream(fos);
            // The file is a flat run of big-endian int pairs (x, y) taken from total and count,
            // the same fields loadProgress uses as coordinates. Cells whose painted color is 0 are
            // skipped. Example: painted cells (3,5) and (4,5) give 16 bytes holding 3, 5, 4, 5.
            for (RefreshSlot point : paintedCells) {
                if(point.extra == 0)
                    continue;
                int x = point.total;
                int y = point.count;
                dataOutputStream.writeInt(x);
                dataOutputStream.writeInt(y);
            }
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first check runs without the lock and the second repeats it under the lock, so
     * concurrent callers for a new id build only one instance. Example: open A, then B, then A
     * again; the second call for A rebuilds from the saved files.
     */
    public static PictureInfo getInstance(PaintingPicture artwork) {
        boolean needRecreate = needsRecreate(artwork.getId());
        if (needRecreate) {
            synchronized (PictureInfo.class) {
                if (PictureImpl.needsRecreate(artwork.getId())) {
                    instance = PictureImpl.create(artwork);
                }
            }
        }
        return instance;
    }

    /**
     * Stores colorIndex as the cell's painted color and, when it is the cell's target color, counts
     * it toward that color's group, as paintCell does. Returns null without changes when
     * matchesIndex holds for the current painted color. Also returns null when colorIndex is a
     * wrong color or has no group, but the color is still stored.
     */
    private ColorRegion applyCellColor(RefreshSlot cell, int colorIndex) {
        if (cell.matchesIndex(cell.extra)) {
            return null;
        }
        cell.extra = colorIndex;
        ColorRegion group = groups.get(colorIndex);
        // Only a stored color equal to the cell's target counts toward the region; any other color
        // is still stored in extra.
        if (group == null || colorIndex != cell.getIndex()) {
            return null;
        }
        group.increaseFilledCount();
        return group;
    }

    private void notifyGroupChanged(int colorIndex, boolean isFinished) {
        // Listeners are called over a copy, so one can register another during its callback. The
        // state is recorded after all listeners have run.
        for (WeakReference<RegionChangeListener> ref : new ArrayList<>(paintListeners)) {
            if(ref==null) continue;
            RegionChangeListener listener = ref.get();
            if(listener==null) continue;
            listener.onRegionChanged(colorIndex, isFinished);
        }
        groupFinished.put(colorIndex, isFinished);
    }

    private synchronized void setSavedBitmap(Bitmap bitmap) {
        savedBitmap = bitmap;
    }

    /**
     * A complete region is reported as finished, and then the whole picture is checked. An
     * incomplete region is reported only if it was last reported finished; in that case, if the
     * picture had been reported complete, the artwork returns to PAINTING. An incomplete region
     * that was never reported finished triggers nothing.
     */
    private void updateGroupState(ColorRegion group, int colorIndex) {
        if (group == null) {
            return;
        }
        if (group.isCompleted()) {
            notifyGroupChanged(colorIndex, true);
            if (isAllGroupsFinished()) {
                notifyCompleteListeners();
            }
        } else if (groupFinished.get(colorIndex) != null && groupFinished.get(colorIndex)) {
            notifyGroupChanged(colorIndex, false);
            if (finishNotified) {
                artwork.setPaintState(ArtworkImpl.ArtworkState.PAINTING);
                finishNotified = false;
            }
        }
    }

    /**
     * Regions get 1-based ranks by descending cell count. Example: colors with 500, 120 and 30
     * cells get currentIndex 1, 2 and 3. Subtracting sizes cannot overflow because each is between
     * 0 and width*height.
     */
    private void buildGroups(final HashMap<Integer, ArrayList<RefreshSlot>> cellGroups){

        List<Map.Entry<Integer, ArrayList<RefreshSlot>>> entries =
                new ArrayList<Map.Entry<Integer, ArrayList<RefreshSlot>>>(cellGroups.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<Integer, ArrayList<RefreshSlot>>>() {
            @Override
            public int compare(Map.Entry<Integer, ArrayList<RefreshSlot>> object1, Map.Entry<Integer, ArrayList<RefreshSlot>> object2) {
                return cellGroups.get(object2.getKey()).size() - cellGroups.get(object1.getKey()).size();//降序
            }
        });
        int index=0;
        while (index< entries.size()){
            Integer key = entries.get(index).getKey();
            ArrayList<RefreshSlot>regionCells = cellGroups.get(key);
            ColorRegion group = new ColorRegion(key, regionCells);
            group.setCurrentIndex(++index);
            groups.put(key, group);
        }
    }

    /**
     * Reads a JSON list of RefreshSlot from getSequenceFilePath, a different path from the binary
     * file. A missing file leaves everything unchanged. On restore, each point with a nonzero
     * index repaints the grid cell at (total, count) with that color and is added to the list.
     * Otherwise the deserialized points are only appended, and no grid cell is touched.
     */
    private void loadProgress(boolean isRestore) {
        String sequenceAsString = FileUtils.readFileAsString(PictureFiles.getSequenceFilePath(artwork));

        if (sequenceAsString == null)
            return;
        sequenceAsString = formatJson(sequenceAsString);
        CopyOnWriteArrayList<RefreshSlot> points = new Gson().fromJson(sequenceAsString, new TypeToken<CopyOnWriteArrayList<RefreshSlot>>() {
        }.getType());
        if (isRestore) {
            for (int i = 0; i < points.size(); i++) {
                RefreshSlot point = points.get(i);
                if(point.getIndex() == 0)
                    continue;
                paintCellAt(point.total, point.count, point.getIndex());
                paintedCells.add(point);
            }
        } else {
            paintedCells.addAll(points);
        }
    }

    /**
     * Callers pass a cell's own target color, and every cell's target color has a region, so group
     * is never null here. true counts the cell and appends it; false only decrements.
     */
    private void setCellPainted(boolean paint, RefreshSlot cell, int colorIndex) {
        final ColorRegion group = groups.get(colorIndex);
        if (paint) {
            group.increaseFilledCount();
            paintedCells.add(cell);
        } else {
            group.decreaseFilledCount();
        }
        updateGroupState(group, colorIndex);
    }

    private static PictureImpl create(PaintingPicture artwork) {
        return new PictureImpl(artwork);
    }

    /**
     * No bounds check; x and y must lie inside the image. A missing cell returns null.
     */
    private ColorRegion paintCellAt(int x, int y, int colorIndex) {
        final RefreshSlot cell = cells[x][y];
        if (cell == null) {
            return null;
        }
        return applyCellColor(cell, colorIndex);
    }

    /**
     * getId returns the artwork id, so this compares ids.
     */
    private static boolean needsRecreate(String name) {
        return instance == null
                || !instance.getId().equals(name);
    }

    /**
     * Parses and pretty-prints the same JSON content; malformed text makes the parser throw.
     */
    private String formatJson(String jsonTxt)
    {
        JsonParser parser = new JsonParser();
        JsonElement element = parser.parse(jsonTxt);
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(element);
    }

    /**
     * Reads int pairs until end of file. Example: bytes holding 3, 5, 4, 5 yield cells (3,5) and
     * (4,5). Pairs that are out of bounds or hit a null cell are skipped, and a trailing single
     * int is dropped at EOF. On restore, each cell is painted with its own target color; otherwise
     * it is only listed. A missing file is caught as an IOException.
     */
    private void loadSavedCells(boolean isRestore) {
        try {
            String fileName = PictureFiles.getSequencePath(artwork);

            FileInputStream fis = new FileInputStream(fileName);
            DataInputStream dis = new DataInputStream(fis);

            int x = 0;
            int y = 0;

            int count = 0;
            while (true) {
                try {
                    if (count == 0)
                        x = dis.readInt();
                    else if (count == 1) {
                        y = dis.readInt();
                    }

                    count++;

                    if (count == 2) {
                        if (!isOutOfBounds(x, y)) {
                            final RefreshSlot cell = cells[x][y];
                            if (cell != null) {
                                if (isRestore) {
                                    applyCellColor(cell, cell.getIndex());
                                }
                                paintedCells.add(cell);
                            }
                        }
                        count = 0;
                    }

                } catch (EOFException ex) {
                    dis.close();
                    break;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private boolean isOutOfBounds(int x, int y) {
        return x < 0 || x >= width
                || y < 0 || y >= height;
    }

    /**
     * No bounds check; x and y must lie inside the image.
     */
    private RefreshSlot cellAt(int x, int y) {
        return cells[x][y];
    }

    /**
     * Cells must exist before loadSavedBitmap replays colors. isRestore is the inverse of that
     * result: if the bitmap restored colors, the sequence only fills paintedCells; if not, the
     * sequence also repaints cells.
     */
    private void init() {
        decodeSource();
        buildCells();
        final boolean isRestore = loadSavedBitmap();
        if(shouldLoadCellFile()){
            loadSavedCells(!isRestore);
        }else{
            loadProgress(!isRestore);
        }
        accumulated = loadAccumulated();
    }

    private void decodeSource() {
        InputStream isAssets = null;
        try {
            isAssets = PictureFiles.openPicture(artwork);
        } catch (IOException e) {
            e.printStackTrace();
        }
        sourceBitmap = BitmapFactory.decodeStream(isAssets);
        width = sourceBitmap.getWidth();
        height = sourceBitmap.getHeight();
        // The grid matches the source size and is indexed [x][y].
        cells = new RefreshSlot[width][height];
    }

    private void buildCells() {

        // getPixels fills rows one after another, so pixel (x, y) is at y*width+x. Example: in a
        // 4-wide image, (1,2) is at index 9.
        final int[] pixels = new int[width * height];
        HashMap<Integer, ArrayList<RefreshSlot>> cellGroups = new HashMap<>();
        sourceBitmap.getPixels(pixels, 0, sourceBitmap.getWidth(), 0, 0, width, height);

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                final int colorIndex = pixels[(y * width) + x];
                final int alpha=Color.alpha(colorIndex);
                // Only pixels with alpha 255 become cells; other pixels are not paintable and stay
                // null in the grid.
                if (alpha != 255) {
                    continue;
                }
                final RefreshSlot cell = new RefreshSlot(x, y, colorIndex);
                cells[x][y] = cell;
                if(colorIndex == 0)
                    continue;
                ArrayList<RefreshSlot> refreshSlots = cellGroups.get(colorIndex);
                if (refreshSlots == null) {
                    refreshSlots = new ArrayList<>(height * width);
                    cellGroups.put(colorIndex, refreshSlots);
                }
                refreshSlots.add(cell);
            }
        }

        buildGroups(cellGroups);
    }

    /**
     * Returns false when the file is missing, cannot be opened or cannot be decoded; a failed
     * decode also logs an analytics event. Otherwise each nonzero pixel is applied as its cell's
     * painted color, and only matching colors count toward regions. The loop reads the saved image
     * with the source's width and height.
     */
    private boolean loadSavedBitmap() {
        File file = new File(artwork.getThumbnailPath());
        if (!file.exists()) {
            return false;
        }
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
        } catch (IOException e) {
            return false;
        }
        savedBitmap = BitmapFactory.decodeStream(inputStream);
        if(savedBitmap == null){
            Map<String,String> map = new HashMap<>();
            map.put("reason","PictureImpl.java,line184");
            com.ihs.app.analytics.AnalyticsTracker.logEvent("APP_Exception",map);
            return false;
        }
        final int[] pixels = new int[width * height];
        savedBitmap.getPixels(pixels, 0, sourceBitmap.getWidth(), 0, 0, width, height);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                final int colorIndex = pixels[(y * width) + x];
                if(colorIndex==0) continue;
                final RefreshSlot cell = cells[x][y];
                if(cell!=null)
                    applyCellColor(cell, colorIndex);
            }
        }
        return true;
    }

    /**
     * Uses the binary loader when the first-launch version code is above 34. Otherwise it uses the
     * binary loader only if that file exists, and the JSON loader in all other cases.
     */
    private boolean shouldLoadCellFile(){
        if(com.ihs.app.framework.AppFramework.getFirstLaunchVersionCode() > 34){
            return true;
        }
        final String seq = PictureFiles.getSequencePath(artwork);
        final File file = new File(seq);
        return file.exists();
    }

    private void notifyCompleteListeners() {
        List<WeakReference<PictureCompletedListener>> listeners = new ArrayList<>(completeListeners);
        // The flag is set and the artwork moved to FINISHED before any completion listener runs.
        finishNotified = true;
        artwork.setPaintState(ArtworkImpl.ArtworkState.FINISHED);
        for (WeakReference<PictureCompletedListener> ref : listeners) {
            if(ref==null) continue;
            PictureCompletedListener listener = ref.get();
            if(listener==null) continue;
            listener.onPictureCompleted();
        }
    }

    private int loadAccumulated() {
        return SharedPrefs.getInt("Accumulate_Grid_Amounts_" + artwork.getId(), 0);
    }

    private void saveAccumulated() {
        SharedPrefs.putInt("Accumulate_Grid_Amounts_" + artwork.getId(), accumulated);
    }

    /**
     * Order: build the bitmap from the cells' painted colors, publish it under the lock, write the
     * PNG, then notify the artwork on the main thread.
     */
    private void saveArtwork() {
        Bitmap bitmap = buildPixelBitmap();
        setSavedBitmap(bitmap);
        saveBitmapToFile();
        notifyArtworkOnMainThread();
    }

    /**
     * Each pixel takes its cell's painted color, or 0 (fully transparent) where there is no cell.
     */
    private Bitmap buildPixelBitmap() {
        int pixels[] = new int[width * height];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                final RefreshSlot cell = cells[x][y];
                if (cell == null) {
                    pixels[(y * width) + x] = 0;
                } else {
                    if (cell.extra == 0) {
                        pixels[(y * width) + x] = 0;
                    } else {
                        pixels[(y * width) + x] = cell.extra;
                    }
                }
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Writes to getPictureFilePath, the same path that getThumbnailPath and loadSavedBitmap read.
     * PNG ignores the quality value. Write errors are reported through ReportLogger.
     */
    private void saveBitmapToFile() {
        String path = PictureFiles.getPictureFilePath(artwork);
        File file = new File(path);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            savedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            com.ihs.commons.log.ReportLogger.error(tag, e.getMessage());
        }
    }

    public int getGroupSize(int colorIndex) {
        ColorRegion group = groups.get(colorIndex);
        if (group == null) {
            return 0;
        }
        return group.getPoints().length;
    }

    /**
     * Returns the cell's target color, or 0 when out of bounds or not paintable.
     */
    public int getTargetColor(int x, int y) {
        if (isOutOfBounds(x, y)) {
            return 0;
        }

        final RefreshSlot cell = cells[x][y];
        if (cell == null) {
            return 0;
        }
        return cell.getIndex();
    }

    @Override
    public String getId() {
        return artwork.getId();
    }

    /**
     * Any in-bounds call moves an unfinished artwork to PAINTING before the cell is checked.
     */
    public void paintCell(int x, int y, int colorIndex) {
        if (isOutOfBounds(x, y)) {
            return;
        }

        if (!artwork.isCompleted()) {
            artwork.setPaintState(ArtworkImpl.ArtworkState.PAINTING);
        }

        final RefreshSlot cell = cellAt(x, y);

        if (cell == null) {
            return;
        }

        // With target T, a correct cell repainted with a color other than T is uncounted. An
        // incorrect cell painted T is counted and listed. Any other case leaves counts alone.
        // Example: a red-target cell painted red, then painted blue, lowers red's count, and red
        // may be reported incomplete.
        if (cell.getIndex() == cell.getExtra()) {
            if (cell.getIndex() != colorIndex) {
                setCellPainted(false, cell, cell.getIndex());
            }
        } else if (cell.getIndex() == colorIndex) {
            setCellPainted(true, cell, colorIndex);
        }
        cell.extra = colorIndex;
    }

    public void addPaintListener(RegionChangeListener listener) {
        if (listener == null) {
            return;
        }
        // Matching is by identity. Collected or null entries met before a match are pruned, and an
        // existing registration returns early.
        Iterator<WeakReference<RegionChangeListener>> iterator = this.paintListeners.iterator();
        while (iterator.hasNext()) {
            WeakReference<RegionChangeListener> baseListener = iterator.next();
            if (baseListener != null) {
                final RegionChangeListener oldListener = baseListener.get();
                if (oldListener != null) {
                    if (oldListener == listener) {
                        return;
                    }
                    continue;
                }
            }
            iterator.remove();
        }
        this.paintListeners.add(new WeakReference<RegionChangeListener>(listener));
    }

    public void addCompleteListener(PictureCompletedListener listener) {
        if (listener == null) {
            return;
        }
        // Same identity check and pruning as addPaintListener.
        Iterator<WeakReference<PictureCompletedListener>> iterator = this.completeListeners.iterator();
        while (iterator.hasNext()) {
            final WeakReference<PictureCompletedListener> baseListener = iterator.next();
            if (baseListener != null) {
                final PictureCompletedListener oldListener = baseListener.get();
                if (oldListener != null) {
                    if (oldListener == listener) {
                        return;
                    }
                    continue;
                }
            }
            iterator.remove();
        }
        this.completeListeners.add(new WeakReference<PictureCompletedListener>(listener));
    }

    public int getGroupPainted(int colorIndex) {
        final ColorRegion group = groups.get(colorIndex);
        if (group == null) {
            return 0;
        }
        return group.getFilledCount();
    }

    public int getPaintedColor(int x, int y) {
        if (isOutOfBounds(x, y)) {
            return 0;
        }
        final RefreshSlot cell = cells[x][y];
        if (cell == null) {
            return 0;
        }
        return cell.extra;
    }

    /**
     * Builds a grayscale, half-transparent copy of the source image; painted progress is not
     * drawn.
     */
    @Override
    public Bitmap getThumbnail() {
        Bitmap mutableBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(
                colorMatrix);
        paint.setColorFilter(colorMatrixFilter);
        paint.setAlpha(128);
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);
        return mutableBitmap;
    }

    /**
     * A linear scan that compares colorId with each region's getId. It returns that region's
     * 1-based size rank, or -1 when no region matches.
     */
    public int getGroupIndexByColor(int colorId) {
        final Iterator<Map.Entry<Integer, ColorRegion>> iterator = groups.entrySet().iterator();
        while (iterator.hasNext()) {
            final Integer colorIndex = iterator.next().getKey();
            final ColorRegion group = groups.get(colorIndex);
            if(colorId == group.getId()){
                return group.getCurrentIndex();
            }
        }
        return -1;
    }

    @Override
    public void reload() {
        // Each call starts a new thread and returns at once.
        Runnable r = new SaveTask(this);
        Thread t = new Thread(r);
        t.start();
    }

    private static class SaveTask implements Runnable {

        private PictureImpl picture;

        SaveTask(PictureImpl picture) {
            this.picture = picture;
        }

        @Override
        public void run() {
            // The class lock serializes overlapping saves. Directories are created before the
            // bitmap and sequence files are written.
            synchronized (PictureImpl.class) {
                picture.saveAccumulated();
                picture.ensureDirectories();
                picture.saveArtwork();
                picture.saveProgress();
            }
        }
    }

    @Override
    public final List<RefreshSlot> getPaintedCells() {
        // The live list is returned, not a copy.
        return paintedCells;
    }

    /**
     * The sum over all regions equals the number of opaque cells.
     */
    @Override
    public int getCellCount() {
        int total = 0;
        for (Map.Entry<Integer, ColorRegion> entry : groups.entrySet()) {
            total += getGroupSize(entry.getKey());
        }
        return total;
    }

    @Override
    public int getFilledCellCount() {
        int total = 0;
        for (Map.Entry<Integer, ColorRegion> entry : groups.entrySet()) {
            total += getGroupPainted(entry.getKey());
        }
        return total;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    public String getFilePath() {
        return artwork.getPicturePath();
    }

    public List<ColorRegion> getGroups() {
        List<ColorRegion> regions = new ArrayList<>();
        for (Map.Entry<Integer, ColorRegion> entry : groups.entrySet()) {
            final Integer id = entry.getKey();
            regions.add(groups.get(id));
        }
        return regions;
    }

    /**
     * When nothing has been saved yet, an empty ARGB_4444 bitmap of the picture's size is used.
     * The mutable copy is made outside the lock.
     */
    public Bitmap getSavedBitmapCopy() {
        Bitmap bitmap;
        synchronized (this){
            if(savedBitmap == null){
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            } else {
                bitmap = savedBitmap;
            }
        }
        final Bitmap.Config config = bitmap.getConfig();
        return bitmap.copy(config, true);
    }

    /**
     * With no regions this returns true.
     */
    public boolean isAllGroupsFinished() {
        final Iterator<Map.Entry<Integer, ColorRegion>> iterator = groups.entrySet().iterator();
        while (iterator.hasNext()) {
            final ColorRegion group = groups.get(iterator.next().getKey());
            if (!group.isCompleted()) {
                return false;
            }
        }
        return true;
    }

    public int getAccumulated() {
        return accumulated;
    }

    /**
     * Changes only the in-memory value; reload persists it.
     */
    public void incrementAccumulated() {
        ++accumulated;
    }

    public void resetAccumulated() {
        accumulated = 0;
    }

}
