/*
 * Detects main-thread freezes by sampling on a background HandlerThread every 16 ms and checking
 * whether FrameMonitor.frameCount has moved since the last sample. While it has not moved, each
 * sample captures the main thread's stack and merges it into one StackNode tree. When frames
 * resume after more than one frozen sample, or when sampling stops, the tree is collapsed and
 * written twice: in full, then in a pruned form. The tree is then cleared. init must run before
 * startSampling or stopSampling, because it creates the handler and sampler. rootNode is touched
 * by both the sampler thread and the caller of stopSampling, which is why the tree methods are
 * synchronized.
 */
package com.norsalix.game.colorfy.framework.utils.stackmonitor;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FreezeDetector {
    private static String stackLogPath;
    private static String simplifiedLogPath;


    /**
     * Multiplied by 60 samples per second when compared with frozenTicks: 2 seconds gives a limit
     * of 120 samples, about 1.9 s at 16 ms per sample.
     */
    private static int thresholdSeconds = 2;    //设定卡顿时间
    /**
     * Number of consecutive samples that saw no new frame; reset to 0 whenever the frame count
     * moves.
     */
    private static int frozenTicks = 0;
    /**
     * Holds every stack merged since the last report; null means nothing has been captured.
     */
    private StackNode rootNode;

    private HandlerThread thread;
    private Handler handler;
    private Runnable sampler;
    private int lastFrameCounter = 0;
    /**
     * Captured at construction so the sampler thread can read the main thread's stack.
     */
    private Thread mainThread = Looper.getMainLooper().getThread();

    private List<FreezeListener> listeners = new ArrayList<>();

    /**
     * Appends the full rendered tree to the stack log file.
     */
    private void writeStack(StackNode rootNode) {
        StringBuilder writer = new StringBuilder();
        String path = getStackLogPath();

        rootNode.render(writer);
        StackNode.writeToFile(writer, path);
    }


    private static void ensureDir(String path) {
        File file = new File(path);
        if (!file.exists())
            file.mkdirs();
    }

    /**
     * Runs after writeStack, because finalizeLevels and pruneChildren change the shared tree in
     * place.
     */
    private void writeSimplifiedStack(StackNode rootNode) {
        StringBuilder writer = new StringBuilder();
        String path = getSimplifiedLogPath();
        StackNode.finalizeLevels(rootNode);
        // Pruning happens only if some frame below the root matched a registered prefix; otherwise
        // the whole tree is written.
        if (rootNode.childLevel != FrameMonitor.Priority.undefine) {
            rootNode.pruneChildren();
        }
        rootNode.render(writer);
        StackNode.writeToFile(writer, path);
    }


    private boolean isFrameUnchanged() {
        return FrameMonitor.frameCount == lastFrameCounter;
    }


    /**
     * The new stack becomes one chain from the outermost frame (last array element) to the
     * innermost, then merges into the existing tree, where matching prefixes raise counts.
     */
    private synchronized void captureStack() {
        StackTraceElement[] stackInfo = mainThread.getStackTrace();
        if (rootNode == null) {
            rootNode = new StackNode(stackInfo, stackInfo.length - 1, 0);
        } else {
            StackNode node = new StackNode(stackInfo, stackInfo.length - 1, 0);
            rootNode.merge(node);
        }
        for (FreezeListener listener : listeners) {
            listener.onStackCaptured();
        }
    }

    /**
     * Synchronized with captureStack, because stopSampling calls this on the caller's thread while
     * the sampler may still be capturing.
     */
    private synchronized void reportFrozen() {
        Log.i("Choreographer","skip stack" + frozenTicks);
        // Nothing was captured since the last report, so there is nothing to write.
        if (rootNode == null) return;
        Log.d("SM_Frozen", "onFrozen " + rootNode.count);
        rootNode.assignIndices();
        // Skips the leading run of single-child non-app frames, such as looper and handler frames,
        // so the written tree starts at the first app frame or branch.
        rootNode = StackNode.collapse(rootNode);
        writeStack(rootNode);
        writeSimplifiedStack(rootNode);
        // Clearing the tree makes the next freeze start a fresh tree.
        rootNode = null;
        for (FreezeListener listener : listeners) {
            listener.onFrozenReport();
        }
    }

    private void onLongFreeze() {

    }

    /**
     * The name is fixed once per process with the current time in it; every later report in the
     * process appends to that same file under the pixel directory of external storage.
     */
    private static String getStackLogPath() {
        if (TextUtils.isEmpty(stackLogPath)) {
            String dir = Environment.getExternalStorageDirectory().getPath() + "/pixel/";
            stackLogPath = dir + Calendar.getInstance().getTime().toString() + "SM.txt";
            ensureDir(dir);
        }
        return stackLogPath;
    }

    private static String getSimplifiedLogPath() {
        if (TextUtils.isEmpty(simplifiedLogPath)) {
            String dir = Environment.getExternalStorageDirectory().getPath() + "/pixel/";
            simplifiedLogPath = dir + Calendar.getInstance().getTime().toString() + "Simplify_SM.txt";
            ensureDir(dir);
        }
        return simplifiedLogPath;
    }

    /**
     * The sampler runs on its own thread, so stack capture and file writing stay off the main
     * thread.
     */
    public void init() {
        thread = new HandlerThread("threadStack");
        thread.start();
        handler = new Handler(thread.getLooper());
        sampler = new Runnable() {
            @Override
            public void run() {
                // Re-posting first keeps the 16 ms cadence whichever branch runs below.
                handler.postDelayed(sampler, 16);
                if (isFrameUnchanged()) {
                    ++frozenTicks;
                    captureStack();
                    if (frozenTicks > thresholdSeconds * 60) {
                        onLongFreeze();
                    }
                } else {
                    // A single frozen sample is not reported; its captured stack stays in rootNode
                    // and is merged into the next report.
                    if (frozenTicks > 1) {
                        reportFrozen();
                    }
                    frozenTicks = 0;
                    lastFrameCounter = FrameMonitor.frameCount;
                }
            }
        };
    }

    /**
     * Taking the current frame count prevents a value left from before a pause from counting as a
     * freeze.
     */
    void startSampling() {
        frozenTicks = 0;
        lastFrameCounter = FrameMonitor.frameCount;
        handler.post(sampler);
    }

    /**
     * Removes the pending sample, then writes whatever was captured so far.
     */
    void stopSampling() {
        handler.removeCallbacks(sampler);
        reportFrozen();
    }

    public interface FreezeListener {
        void onStackCaptured();

        void onFrozenReport();
    }
}
