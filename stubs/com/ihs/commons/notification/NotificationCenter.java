// Stand-in for the maker's framework notification bus (HSGlobalNotificationCenter): one in-process
// bus; observers are always called on the main looper (a notification sent from another thread is
// posted to the main thread, one sent on the main thread is delivered at once).
package com.ihs.commons.notification;

import android.os.Handler;
import android.os.Looper;

import com.ihs.commons.utils.DataBundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationCenter {

    private static final Map<String, List<NotificationObserver>> observers = new HashMap<>();
    private static Handler mainHandler;

    public static synchronized void addObserver(String name, NotificationObserver observer) {
        if (name == null || observer == null) {
            return;
        }
        List<NotificationObserver> list = observers.get(name);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(name, list);
        }
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public static synchronized void removeObserver(String name, NotificationObserver observer) {
        List<NotificationObserver> list = observers.get(name);
        if (list != null) {
            list.remove(observer);
            if (list.isEmpty()) {
                observers.remove(name);
            }
        }
    }

    /** Removes the observer from every name. */
    public static synchronized void removeObserver(NotificationObserver observer) {
        for (String name : new ArrayList<>(observers.keySet())) {
            removeObserver(name, observer);
        }
    }

    public static void sendNotification(String name) {
        sendNotification(name, null);
    }

    public static void sendNotification(final String name, final DataBundle bundle) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(name, bundle);
        } else {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    deliver(name, bundle);
                }
            });
        }
    }

    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private static void deliver(String name, DataBundle bundle) {
        List<NotificationObserver> snapshot;
        synchronized (NotificationCenter.class) {
            List<NotificationObserver> list = observers.get(name);
            if (list == null) {
                return;
            }
            snapshot = new ArrayList<>(list);
        }
        for (NotificationObserver observer : snapshot) {
            if (isRegistered(name, observer)) {
                observer.onReceive(name, bundle);
            }
        }
    }

    private static synchronized boolean isRegistered(String name, NotificationObserver observer) {
        List<NotificationObserver> list = observers.get(name);
        return list != null && list.contains(observer);
    }
}
