/*
 * Replays how a picture was colored. Cells from the picture's painted list are added as FadingDots
 * to a PixelLayer drawn over the thumbnail, a batch every 20 ms. For a completed animated picture,
 * the recorded frames are then decoded and cycled before the painted layer is shown again.
 * setPictureData must run before start, because setup creates the handler, renderer, layers and
 * cell list. The runnables post themselves on the weak handler and request redraws through what=1
 * messages; onDraw draws the renderer's layers. completeListener is called at the end of either
 * path, so it must be set first.
 */
package com.norsalix.game.colorfy.painting.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.norsalix.game.colorfy.core.PaintingPicture;
import com.norsalix.game.colorfy.core.PictureCatalog;
import com.norsalix.game.colorfy.core.picture.impl.PictureImpl;
import com.norsalix.game.colorfy.core.picture.impl.RefreshSlot;
import com.norsalix.game.colorfy.framework.utils.PictureHeightCalculator;
import com.norsalix.game.colorfy.painting.PaintingBase;
import com.norsalix.game.colorfy.painting.b.FadingDot;
import com.norsalix.game.colorfy.painting.layer.BitmapLayer;
import com.norsalix.game.colorfy.painting.layer.PixelLayer;
import com.norsalix.game.colorfy.video.RecordDecoder;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class RecordView extends SurfaceView implements SurfaceHolder.Callback {
    private final static String TAG = "RecordView";
    /**
     * Config value with a default of 5; the frame loop ends after the last frame has been reached
     * loopCount+1 times.
     */
    private final int loopCount = com.ihs.commons.config.ConfigManager.getInt(5,
            new String[]{"Application", "AnimatedPictures", "Video_Loop_Count"});

    private PaintingBase renderer;
    private PixelLayer recorder;
    private BitmapLayer frameSource;
    private PaintingPicture pictureData;
    private RecordDecoder recordDecoder;

    private List<RefreshSlot> pointList = null;
    /**
     * True only for animated, completed pictures; start resets it to false when the record file
     * cannot be opened.
     */
    private boolean replay = false;
    private int pointIndex = 0;
    /**
     * Number of cells added per 20 ms tick, computed in start.
     */
    private int pointsPerFrame = 1;

    private int loopsDone = 0;

    private RecordCompleteListener completeListener;
    private com.badoo.mobile.util.WeakHandler timer;
    /**
     * what=1 is the only message handled: it invalidates so onDraw runs.
     */
    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                invalidate();
            }
            return true;
        }
    };

    public RecordView(Context context) {
        super(context);
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void setup(PictureImpl pictureConfig) {
        // Registers the surface callback so that surfaceDestroyed stops the handler.
        getHolder().addCallback(this);
        // SurfaceView skips onDraw by default; the replay is drawn in onDraw.
        setWillNotDraw(false);

        final int colorCount = pictureConfig.getWidth();
        final int currentStep = pictureConfig.getHeight();

        // Target height divided by the picture width; a 1080 px height over 60 columns gives a
        // scale of 18.
        final float scale = PictureHeightCalculator.getPictureHeight() / (float) colorCount;

        pointList = pictureConfig.getPaintedCells();
        timer = new com.badoo.mobile.util.WeakHandler(handlerCallback);
        renderer = new PaintingBase();
        recordDecoder = new RecordDecoder();
        recorder = new PixelLayer(new ArrayList<FadingDot>(), colorCount, currentStep);
        frameSource = new BitmapLayer(pictureConfig.getThumbnail());

        renderer.setScale(scale);
        renderer.setOffset(0, 0);
    }

    /**
     * The first frame-loop step runs after frame 0's delay.
     */
    private void startLoop() {
        timer.postDelayed(loopStep, recordDecoder.getFrameDelay(0));
    }

    /**
     * Restarts from the first cell. The dots are cleared and the layers rebuilt with the thumbnail
     * below and the dots on top, since layers draw in the order they are added.
     */
    public void start() {
        loopsDone = 0;
        pointIndex = 0;

        recorder.clear();
        renderer.clearLayers();
        renderer.addLayer(frameSource);
        renderer.addLayer(recorder);

        final int pointCount = pointList.size();
        // With no cells nothing is posted, and the listener is never called.
        if (pointCount == 0) {
            return;
        }

        final int totalAnimDuration = 5000;
        final int defaultDotDuration = 20;
        final int estimatedTotalDuration = defaultDotDuration * pointCount;
        // Aims for 20 ms per cell within 5000 ms. For 600 cells, 12000 exceeds 5000, so
        // ceil(12000/5000) gives 3 cells per tick: 200 ticks, about 4000 ms. Up to 250 cells gives
        // 1 per tick.
        pointsPerFrame = estimatedTotalDuration > totalAnimDuration ? (int) Math.ceil(defaultDotDuration * pointCount / (double) totalAnimDuration) : 1;

        if (replay) {
            try {
                // The record file path comes from pictureData.getGifPath().
                FileInputStream recordFile = new FileInputStream(pictureData.getGifPath());
                recordDecoder.open(recordFile, 0);
            } catch (Exception e) {
                e.printStackTrace();
                // Falling back lets pointsStep finish by calling the listener instead of starting
                // the frame loop.
                replay = false;
            }
        }
        timer.post(pointsStep);
    }

    public void stop() {
        // Removes every pending runnable and message, including queued redraws. stopSafely does
        // the same but tolerates a handler that was never created.
        timer.removeCallbacksAndMessages(null);
    }

    public void stopSafely() {
        if (timer != null) {
            timer.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        renderer.drawLayers(c);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Playback stops here and surfaceCreated does not restart it.
        stop();
    }

    public void setPictureData(String id) {
        // The id must resolve to a picture, because the result is dereferenced at once; its
        // picture info must be a PictureImpl.
        pictureData = PictureCatalog.getCatalog().getPicture(id);
        replay = pictureData.isAnimated() && pictureData.isCompleted();
        setup((PictureImpl) pictureData.getPictureInfo());
    }

    public void setRecordCompleteListener(RecordCompleteListener listener) {
        completeListener = listener;
    }

    /**
     * Adds up to pointsPerFrame cells, stopping early at the end of the list, and requests a
     * redraw. It then either finishes or reposts itself after 20 ms.
     */
    private Runnable pointsStep = new Runnable() {
        @Override
        public void run() {
            int left = pointsPerFrame;
            while (left-- > 0 && pointIndex < pointList.size()) {
                // The cell's total and count become the dot's x and y.
                recorder.addPixel(new FadingDot(new Point(pointList.get(pointIndex).total, pointList.get(pointIndex).count), pointList.get(pointIndex).getIndex()));
                ++pointIndex;
            }
            timer.sendEmptyMessage(1);
            if (pointIndex == pointList.size()) {
                // Drops any other pending copy before handing over to the frame loop or the
                // listener.
                timer.removeCallbacks(this);
                if (replay) {
                    startLoop();
                } else {
                    completeListener.onComplete();
                }
            } else {
                final long stepDuration = 20;
                timer.postDelayed(this, stepDuration);
            }
        }
    };

    /**
     * Replaces all layers with the current decoded frame and requests a redraw. It reschedules
     * itself with that frame's delay before advancing, so each frame stays up for its own delay.
     */
    private Runnable loopStep = new Runnable() {
        @Override
        public void run() {
            renderer.clearLayers();
            renderer.addLayer(new BitmapLayer(recordDecoder.getCurrentFrame()));
            timer.sendEmptyMessage(1);
            timer.postDelayed(this, recordDecoder.getCurrentFrameDelay());
            recordDecoder.nextFrame();
            // Checked after advancing. loopsDone counts how many times the last frame index has
            // been reached.
            if (recordDecoder.getFrameIndex() == recordDecoder.getFrameCount() - 1) {
                // On the final pass the loop stops, the listener is notified, and only the
                // painted-dot layer is restored, without the thumbnail. loopsDone is still
                // incremented afterwards.
                if (loopsDone == loopCount) {
                    timer.removeCallbacks(this);
                    completeListener.onComplete();
                    renderer.clearLayers();
                    renderer.addLayer(recorder);
                    timer.sendEmptyMessage(1);
                }
                ++loopsDone;
            }
        }
    };

    public interface RecordCompleteListener {
        void onComplete();
    }
}
