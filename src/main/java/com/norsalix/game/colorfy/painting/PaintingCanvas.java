/*
 * Builds the layer stack for one cell-based picture and cross-fades it with zoom. The constructor
 * decodes the picture file, makes a half-transparent gray copy, region lines, per-cell number
 * labels, gray dots and the saved overlay, then adds them as layers in drawing order. On its first
 * call, each drawFrame records the scale as baseZoom. From then on, zoom growth turns into a
 * progress that falls from 255 toward 0, which fades the gray picture out while numbers, lines and
 * dots fade in, and a ToggleListener is told when progress crosses 100. A magnifier reads pixels
 * from an offscreen snapshot that is built whole once and then patched one cell at a time until
 * hideMagnifier drops it.
 */
package com.norsalix.game.colorfy.painting;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.norsalix.game.colorfy.core.picture.impl.ColorRegion;
import com.norsalix.game.colorfy.core.picture.impl.PictureImpl;
import com.norsalix.game.colorfy.framework.analytics.AnalyticsEvents;
import com.norsalix.game.colorfy.framework.autopilot.FeatureConfig;
import com.norsalix.game.colorfy.framework.utils.CommonUtils;
import com.norsalix.game.colorfy.framework.utils.FileUtils;
import com.norsalix.game.colorfy.framework.utils.SharedPrefs;
import com.norsalix.game.colorfy.painting.helper.LineBuilder;
import com.norsalix.game.colorfy.painting.helper.LineSegment;
import com.norsalix.game.colorfy.painting.helper.ToggleListener;
import com.norsalix.game.colorfy.painting.b.FadingDot;
import com.norsalix.game.colorfy.painting.b.NamedPoint;
import com.norsalix.game.colorfy.painting.layer.BitmapLayer;
import com.norsalix.game.colorfy.painting.layer.Layer;
import com.norsalix.game.colorfy.painting.layer.LineLayer;
import com.norsalix.game.colorfy.painting.layer.PixelLayer;
import com.norsalix.game.colorfy.painting.layer.RippleLayer;
import com.norsalix.game.colorfy.painting.layer.TextLayer;
import com.norsalix.game.colorfy.painting.view.MagnifierView;

import java.util.ArrayList;
import java.util.List;

public class PaintingCanvas extends PaintingBase {
    private static final float TEXT_SIZE = 0.5f;
    /**
     * Starts true and is changed only after the listener is told, so each crossing of the
     * threshold notifies once.
     */
    private boolean overlayVisible;
    private float baseZoom;
    /**
     * Progress lost per whole unit of zoom above baseZoom; initRegions sets it.
     */
    private int alphaStep;
    private int width;
    private int height;
    private LineLayer regionLayer;
    private TextLayer numberLayer;
    private PixelLayer dotLayer;
    private PixelLayer overlayLayer;
    private RippleLayer particleLayer;
    private Bitmap grayBitmap;
    private BitmapLayer bitmapLayer;
    private Rect tapRect = new Rect();
    private RectF tapRectF = new RectF();
    private List<LineSegment> regions = new ArrayList<>();
    /**
     * Copy of the 0..255 value read by getProgress, updateLayerAlpha and updateGuideVisibility.
     */
    private int progress = 0;
    private Bitmap sourceBitmap;
    private Paint textPaint;
    private Paint bitmapPaint;
    private PictureImpl levelData;
    private MagnifierView magnifierView;
    /**
     * Never changed after construction, so it stays identity and maps one bitmap pixel to one
     * cell.
     */
    private Matrix fullMatrix;
    /**
     * Null means the next magnifier update must render the whole snapshot.
     */
    private Bitmap snapshotBitmap;
    private ToggleListener listener;

    public PaintingCanvas(PictureImpl pictureImpl) {
        textPaint = new Paint();
        bitmapPaint = new Paint();
        alphaStep = 1;
        baseZoom = 0.0f;
        overlayVisible = true;
        fullMatrix = new Matrix();
        levelData = pictureImpl;
        sourceBitmap = FileUtils.decodeBitmapFile(pictureImpl.getFilePath());
        width = pictureImpl.getWidth();
        height = pictureImpl.getHeight();
        // The order matters: initRegions needs sourceBitmap, width and height, and initLayers
        // needs the gray bitmap, the regions and the text paint made before it.
        initPaint();
        initRegions();
        initLayers();
    }

    private void updateGuideVisibility() {
        // Above 100 the overlay is reported shown, and at 100 or below it is reported hidden.
        // Without a listener the flag stays unchanged, so the report happens once one is set.
        if (progress > 100 && !overlayVisible) {
            if (listener == null) {
                return;
            }
            listener.onToggle(true);
            overlayVisible = true;
        } else if (progress > 100 || !overlayVisible || listener == null) {
            return;
        } else {
            listener.onToggle(false);
            overlayVisible = false;
        }
    }

    private List<NamedPoint> createNumberLabels() {
        List<NamedPoint> labels = new ArrayList<>();
        for (ColorRegion region : levelData.getGroups()) {

            for (Point p : region.getPoints()) {
                // The label text is the group index of the cell's target color, placed in cell
                // units to match the 0.5 text size.
                String number = Integer.toString(levelData.getGroupIndexByColor(levelData.getTargetColor(p.x, p.y)));

                // Two-digit indexes become two one-character labels placed side by side inside the
                // cell. Index 14 at cell (4, 2) gives "1" at (4.2, 2.75) and "4" at (4.45, 2.75).
                if (number.length() > 1) {
                    if (number.equals("11")) {
                        labels.add(new NamedPoint(String.valueOf(number.charAt(0)), new PointF(p.x + 0.25f, p.y + 0.72f)));
                        labels.add(new NamedPoint(String.valueOf(number.charAt(1)), new PointF(p.x + 0.5f, p.y + 0.72f)));
                    } else if (number.equals("21")) {
                        labels.add(new NamedPoint(String.valueOf(number.charAt(0)), new PointF(p.x + 0.25f, p.y + 0.72f)));
                        labels.add(new NamedPoint(String.valueOf(number.charAt(1)), new PointF(p.x + 0.54f, p.y + 0.72f)));
                    } else {
                        labels.add(new NamedPoint(String.valueOf(number.charAt(0)), new PointF(p.x + 0.2f, p.y + 0.75f)));
                        labels.add(new NamedPoint(String.valueOf(number.charAt(1)), new PointF(p.x + 0.45f, p.y + 0.75f)));
                    }
                } else {
                    // A lone "1" sits slightly further right and higher than other digits; 7 at
                    // cell (4, 2) goes to (4.35, 2.75).
                    if (number.equals("1")) {
                        labels.add(new NamedPoint(number, new PointF(p.x + 0.37f, p.y + 0.72f)));
                    } else {
                        labels.add(new NamedPoint(number, new PointF(p.x + 0.35f, p.y + 0.75f)));
                    }

                }
            }
        }
        return labels;
    }

    private ArrayList<FadingDot> createPointDots() {
        ArrayList<FadingDot> dots = new ArrayList<>();
        List<ColorRegion> colorRegions = levelData.getGroups();
        // Dots come only from the first group's points, so at least one group must exist.
        for (Point p : colorRegions.get(0).getPoints()) {
            dots.add(new FadingDot(new Point(p.x, p.y), Color.argb(102, 136, 136, 136)));
        }
        return dots;
    }

    private int[] renderRegionPixels(Point point, int x, int y, int width, int height) {
        int[] original;
        Canvas canvas = new Canvas();
        // This draws into the snapshot made by renderFullPixels, so it needs that bitmap to exist
        // first.
        canvas.setBitmap(snapshotBitmap);

        canvas.translate(getOffsetX(), getOffsetY());
        canvas.scale(getScale(), getScale());

        Matrix matrix = new Matrix();
        matrix.setScale(0.06666667f, 0.06666667f);
        original = new int[width * height];
        int[] colors = new int[original.length];

        // widen the destination rect slightly around the tapped cell
        int offset = (int) Math.ceil(0.01f * getScale());

        for (int i = 0; i < original.length; i++) {
            colors[i] = Color.TRANSPARENT;
        }
        // The rectangle is cleared first so that the translucent layers are redrawn over
        // transparency instead of piling onto old pixels.
        snapshotBitmap.setPixels(colors, 0, width, x, y, width, height);

        tapRect.set(point.x, point.y, point.x + 1, point.y + 1);
        // With scale 40, offset is ceil(0.4) = 1, so the tapped cell's dot and overlay pixel are
        // stretched over a 3 by 3 cell area centred on it.
        tapRectF.set(point.x - offset, point.y - offset, point.x + 1 + offset, point.y + 1 + offset);

        canvas.drawBitmap(getNumberLayer().getBitmap(), matrix, bitmapPaint);
        canvas.drawLines(getRegionLayer().getLinePoints(), bitmapPaint);
        canvas.drawBitmap(getDotLayer().getBitmap(), tapRect, tapRectF, bitmapPaint);
        canvas.drawBitmap(getOverlayLayer().getBitmap(), tapRect, tapRectF, bitmapPaint);

        // Only the cleared rectangle is read back, row by row with stride width, which matches
        // what showPixels receives.
        snapshotBitmap.getPixels(original, 0, width, x, y, width, height);

        return original;
    }

    private void updateAlpha(float zoom) {
        // The cast applies before the multiply. With baseZoom 10, zoom 30.7 and step 4: 255 - 20 *
        // 4 = 175. A zoom of 80 gives -25, which is clamped to 0.
        int alpha = 255 - (int) (zoom - baseZoom) * alphaStep;
        // fade the gray-scale layer out as the zoom grows, clamped to [0, 255]
        setProgress(alpha <= 255 ? (alpha < 0 ? 0 : alpha) : 255);
        updateGuideVisibility();
    }

    private void initPaint() {
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(TEXT_SIZE);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTypeface(CommonUtils.getMouseTypeface());
    }

    private void initRegions() {
        grayBitmap = createGrayBitmap();
        LineBuilder lineBuilder = new LineBuilder();
        regions = lineBuilder.buildSegments(levelData.getGroups(), width, height);
        // baseZoom is still 0 here, so the range is screenWidth divided by the picture width
        // capped at 20. A 1080 px screen with width 50 gives 54, so the step is 255 / 54 = 4.
        int zoomRange = CommonUtils.getScreenWidth() / (width <= 20 ? width : 20) - (int) baseZoom;
        alphaStep = 255 / zoomRange;
    }

    private int[] renderFullPixels() {
        int[] pixels;
        Canvas canvas = new Canvas();
        // The snapshot matches the magnifier's root view size and uses the same transform as the
        // screen, so its pixels line up with screen coordinates.
        snapshotBitmap = Bitmap.createBitmap(magnifierView.getRootVgWidth(), magnifierView.getRootVgHeight(), Bitmap.Config.ARGB_4444);
        canvas.setBitmap(snapshotBitmap);

        canvas.translate(getOffsetX(), getOffsetY());
        canvas.scale(getScale(), getScale());

        Matrix matrix = new Matrix();
        matrix.setScale(0.06666667f, 0.06666667f);

        // The gray picture and the ripple layer are left out of the snapshot; only numbers, lines,
        // dots and overlay are drawn.
        canvas.drawBitmap(getNumberLayer().getBitmap(), matrix, bitmapPaint);
        canvas.drawLines(getRegionLayer().getLinePoints(), bitmapPaint);
        canvas.drawBitmap(getDotLayer().getBitmap(), fullMatrix, bitmapPaint);
        canvas.drawBitmap(getOverlayLayer().getBitmap(), fullMatrix, bitmapPaint);

        pixels = new int[magnifierView.getRootVgWidth() * magnifierView.getRootVgHeight()];
        snapshotBitmap.getPixels(pixels, 0, magnifierView.getRootVgWidth(), 0, 0, magnifierView.getRootVgWidth(), magnifierView.getRootVgHeight());

        return pixels;
    }

    private Bitmap createGrayBitmap() {
        // The bitmap has one pixel per cell; it is desaturated and drawn at alpha 128.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0.0f);
        ColorMatrixColorFilter grayColorFilter = new ColorMatrixColorFilter(matrix);
        paint.setColorFilter(grayColorFilter);
        paint.setAlpha(128);
        canvas.drawBitmap(sourceBitmap, 0.0f, 0.0f, paint);

        return bitmap;
    }

    private void initLayers() {
        createLayers();
        addLayers();
    }

    private void createLayers() {
        bitmapLayer = new BitmapLayer(grayBitmap);
        // The larger of the two picture dimensions is passed to the text layer.
        numberLayer = new TextLayer(createNumberLabels(), textPaint, width > height ? width : height);
        regionLayer = new LineLayer(regions);
        dotLayer = new PixelLayer(createPointDots(), width, height);
        overlayLayer = new PixelLayer(levelData.getSavedBitmapCopy());
        particleLayer = new RippleLayer();
    }

    private void addLayers() {
        // This order becomes the draw order: the gray picture is at the bottom and the ripple
        // layer is on top.
        addLayer(bitmapLayer);
        addLayer(numberLayer);
        addLayer(regionLayer);
        addLayer(dotLayer);
        addLayer(overlayLayer);
        addLayer(particleLayer);
    }

    private void updateLayerAlpha() {
        // The fade runs in opposite directions: at progress 255 only the gray picture shows, and
        // at 0 numbers, lines and dots are fully opaque.
        bitmapLayer.setAlpha(progress);
        numberLayer.setAlpha(255 - progress);
        regionLayer.setAlpha(255 - progress);
        dotLayer.setAlpha(255 - progress);
    }

    public int getProgress() {
        return this.progress;
    }

    @Override
    public void setScale(float scale) {
        super.setScale(scale);
    }

    @Override
    public void setOffset(float offsetX, float offsetY) {
        super.setOffset(offsetX, offsetY);
    }

    /**
     * The base keeps the same value as completeLevel, which showCompleteEffect turns into the
     * stroke width percent.
     */
    @Override
    public void setProgress(int progress) {
        super.setProgress(progress);
        // The field copy is what the rest of this class reads.
        this.progress = progress;
    }

    @Override
    public void drawLayers(Canvas canvas) {
        super.drawLayers(canvas);
    }

    public void drawFrame(Canvas canvas, float scale, float offsetX, float offsetY) {
        // The first frame's scale becomes the zoom that counts as fully zoomed out.
        if (baseZoom == 0.0f) {
            baseZoom = scale;
        }
        setScale(scale);
        setOffset(offsetX, offsetY);
        // Scale and offset are stored before alpha and layer fading run, so the frame is drawn
        // with values that match each other.
        updateAlpha(scale);
        updateLayerAlpha();
        drawLayers(canvas);
    }

    public void updateMagnifier(Point point, MotionEvent event, boolean redrawCell) {
        int regionX;
        int regionY;
        // Nothing happens until a magnifier with a bitmap is attached.
        if (magnifierView != null && magnifierView.getMagnifierBitmap() != null) {
            // The first update after hideMagnifier renders the whole snapshot. Later ones either
            // re-render one cell or only move the magnifier.
            if (snapshotBitmap == null) {
                magnifierView.showPixels(event, renderFullPixels(), 0, 0, magnifierView.getRootVgWidth(), magnifierView.getRootVgHeight());
            } else if (redrawCell) {
                // One cell on screen measures ceil(scale) pixels each way.
                int range = (int) Math.ceil(getScale());
                regionX = (int) Math.floor(point.x * getScale() + getOffsetX());
                regionY = (int) Math.floor(point.y * getScale() + getOffsetY());

                int x1 = regionX > 0 ? regionX : 0;
                int y1 = regionY > 0 ? regionY : 0;

                // The cell is cut at the right or bottom edge: with root width 1080, x1 1060 and
                // range 40, width becomes 20.
                int width = x1 + range > magnifierView.getRootVgWidth() ? magnifierView.getRootVgWidth() - x1 : range;
                int height = y1 + range > magnifierView.getRootVgHeight() ? magnifierView.getRootVgHeight() - y1 : range;

                // A cell partly off the left or top edge loses that part. range 40 and regionX -15
                // give width 25.
                if (x1 == 0) {
                    width = range + regionX;
                }
                if (y1 == 0) {
                    height = range + regionY;
                }

                magnifierView.showPixels(event, renderRegionPixels(point, x1, y1, width, height), x1, y1, width, height);
            } else {
                magnifierView.updatePosition(event);
            }
        }
    }

    public void setListener(ToggleListener toggleListener) {
        this.listener = toggleListener;
    }

    @Override
    public void addLayer(Layer layer) {
        super.addLayer(layer);
    }

    public void setMagnifierView(MagnifierView magnifierView) {
        this.magnifierView = magnifierView;
    }

    public boolean isFading() {
        // Any zoom past baseZoom lowers progress below 255.
        return getProgress() < 255;
    }

    public PixelLayer getDotLayer() {
        return dotLayer;
    }

    public RippleLayer getParticleLayer() {
        return particleLayer;
    }

    public PixelLayer getOverlayLayer() {
        return overlayLayer;
    }

    public TextLayer getNumberLayer() {
        return numberLayer;
    }

    public LineLayer getRegionLayer() {
        return regionLayer;
    }

    public void onGuideStart() {
        if (magnifierView != null) {
            magnifierView.show();

            if (FeatureConfig.isDoubleClickSandBox()) {
                AnalyticsEvents.logSandboxLossOfNewUsers("10");
            }
        }
    }

    public void hideMagnifier() {
        if (magnifierView != null) {
            magnifierView.hide();
            // Dropping the snapshot makes the next updateMagnifier rebuild it from the current
            // layers.
            snapshotBitmap = null;
        }
    }

    public boolean shouldShowGuide() {
        return this.isFading() && isTapGuideEnabled();
    }

    public boolean isTapGuideEnabled() {
        // When the preference has never been written, the guide counts as enabled.
        return SharedPrefs.getBoolean("Show_Tap_Guide_Animation", true);
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }
}
