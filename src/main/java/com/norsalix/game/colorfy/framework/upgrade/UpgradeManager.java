/*
 * Runs the given upgrade classes once, in list order, on a new background thread. It sets
 * finished, then on the main thread stops that thread, calls the listener and sends the
 * kCGUpgradeFinished notification.
 */
package com.norsalix.game.colorfy.framework.upgrade;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * 升级管理器
 */
public class UpgradeManager {

    public boolean finished = false;

    private HandlerThread thread;

    private OnFinishListener listener;

    static UpgradeManager instance;

    public static UpgradeManager getInstance(){
        if(instance==null){
            synchronized (UpgradeManager.class){
                if (instance==null){
                    instance=new UpgradeManager();
                }
            }

        }
        return instance;
    }

    /**
     * Each element must be a Class; one not extending UpgradeHelper is skipped. Each call starts a
     * new thread.
     */
    public void startUpgrades(final Context context, final List<Object> upgradeClasses) {
        thread = new HandlerThread("upgrade");
        thread.start();
        new Handler(thread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Object object : upgradeClasses) {
                    Class upgradeClass = (Class) object;
                    if (UpgradeHelper.class.isAssignableFrom(upgradeClass)) {
                        try {
                            // Needs a no-argument constructor; construction errors are printed and
                            // the loop continues.
                            UpgradeHelper upgradeHelper = (UpgradeHelper) upgradeClass.getDeclaredConstructor().newInstance();
                            upgradeHelper.execute(context);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Set on the background thread before the main-thread step, so it can be true
                // before the listener runs.
                finished = true;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        thread.quit();
                        if (listener != null) {
                            listener.onFinish();

                        }
                        com.ihs.commons.notification.NotificationCenter.sendNotification("kCGUpgradeFinished");
                    }
                });
            }
        });
    }


    public void setListener(OnFinishListener listener) {
        this.listener = listener;
    }

    public interface OnFinishListener {
        void onFinish();
    }

}
