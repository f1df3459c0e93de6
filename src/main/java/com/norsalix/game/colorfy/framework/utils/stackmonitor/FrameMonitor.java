/*
 * Counts Choreographer frames on the main thread with a frame callback that re-posts itself, so
 * the counter stops moving whenever the main thread stops drawing. FreezeDetector reads this
 * counter from its own thread to notice stalls. StackNode reads the prefix lists and appPackage to
 * rank and collapse captured stack frames. init must run first, and ReportLogger must be enabled:
 * it creates the two prefix lists that addPrefix indexes and the detector used by startDetect and
 * stopDetect. Registering the lifecycle callbacks ties sampling to activity resume and pause.
 */
package com.norsalix.game.colorfy.framework.utils.stackmonitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;
import android.view.Choreographer;

import com.ihs.app.framework.AppFramework;
import com.ihs.commons.log.ReportLogger;

import java.util.ArrayList;
import java.util.List;

public class FrameMonitor {

    /**
     * Also the first-priority prefix; StackNode.collapse stops descending at any frame whose text
     * contains it.
     */
    static String appPackage = "com.norsalix.game";
    private static FreezeDetector detector;

    /**
     * Slot 0 holds first-priority prefixes and slot 1 holds second-priority ones; both are empty
     * until init adds the two lists.
     */
    static List<ArrayList<String>> prefixLists = new ArrayList<ArrayList<String>>();
    /**
     * Raised once per drawn frame on the main thread; when two samples read the same value, no
     * frame was drawn between them.
     */
    static int frameCount = 0;
    public static String filter = "";

    public static void init() {
        // When report logging is off, nothing is set up, and detector stays null.
        if (!ReportLogger.isEnabled()) {
            return;
        }
        Log.i("Choreographer ","Application first init");
        // Both slots must exist before the addPrefix calls below, because addPrefix reads slot 0
        // or 1 with get.
        prefixLists.add(new ArrayList<String>());
        prefixLists.add(new ArrayList<String>());
        addPrefix(appPackage, Priority.first);
        addPrefix("net.vallara", Priority.second);
        addPrefix("com.ihs", Priority.second);
        addPrefix("com.cg", Priority.second);
        // The callback re-posts itself on each frame so counting continues for the life of the
        // process; a blocked main thread runs no callbacks, and the count freezes.
        Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                ++frameCount;
                Choreographer.getInstance().postFrameCallback(this);
            }
        });
        detector = new FreezeDetector();
        detector.init();
    }

    /**
     * first maps to prefix slot 0 and second to slot 1; undefine has no slot and marks a frame
     * that matched no prefix.
     */
    public enum Priority {
        first(100),
        second(99),
        undefine(0);
        int priority;
        Priority(int priority) {
            this.priority = priority;
        }
    }

    /**
     * An undefine priority is ignored, and a prefix already in its slot is not added twice; called
     * before init, prefixLists.get throws IndexOutOfBoundsException.
     */
    public static void addPrefix(String prefix, Priority priority) {
        int index = -1;
        switch (priority) {
            case first:
                index = 0;
                break;
            case second:
                index = 1;
                break;
        }
        if (index == -1) return;
        ArrayList<String> list = prefixLists.get(index);
        if (list.contains(prefix)) return;
        list.add(prefix);
    }

    static private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    /**
     * Registration happens only when false is passed.
     */
    public static void enableLifecycle(boolean state) {
        if (!state) registerLifecycle();
    }

    public static void startDetect() {
        detector.startSampling();
    }

    public static void stopDetect() {
        detector.stopSampling();
    }

    private static void registerLifecycle() {
        // Keeps registration to one time even if this is called repeatedly.
        if (lifecycleCallbacks != null) return;
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Sampling runs only while an activity is in the foreground.
                startDetect();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Stopping also flushes any stacks gathered so far through reportFrozen.
                stopDetect();
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        };
        ((Application) AppFramework.getContext()).registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

}
