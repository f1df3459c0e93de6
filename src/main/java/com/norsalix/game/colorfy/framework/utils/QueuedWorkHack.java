/*
 * Uses reflection on android.app.QueuedWork to swap its static finishers collection for one whose
 * add stores nothing and whose poll returns null. When ReportLogger is enabled, it also puts a
 * logging ThreadPoolExecutor into QueuedWork's single-thread executor. init is the entry point: it
 * runs the optional executor hook first and always runs the finishers swap. The swap goes through
 * ensureQueuedWorkClass, then initFinishersField, which caches the Field and clears its final
 * flag, then a set on the static field. Failures are swallowed: the reflection helpers return null
 * or do nothing, and hookFinishersSafely prints the exception.
 */
package com.norsalix.game.colorfy.framework.utils;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.SystemClock;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class QueuedWorkHack {

    /**
     * Calls a static method by name with access checks disabled; any failure, such as a missing
     * class or method, yields null.
     */
    private static Object invokeStaticMethod(String clzName, String methodName, Class<?>[] paramTypes, Object[] argv) {
        try {
            Class<?> clz = Class.forName(clzName);
            Method method = clz.getDeclaredMethod(methodName, paramTypes);
            method.setAccessible(true);
            return method.invoke(null, argv);
        } catch (Exception e) {
        }
        return null;
    }

    private static void hookQueuedWorkExecutor() {
        if (!com.ihs.commons.log.ReportLogger.isEnabled()) {
            return;
        }
        Object executor = invokeStaticMethod("android.app.QueuedWork", "singleThreadExecutor", null, null);
        // The replacement is written into field e declared on the executor's superclass. It is a
        // one-thread pool with an unbounded queue whose execute only adds logging around
        // super.execute.
        setSuperField(executor, "e", new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>()) {
            @Override
            public void execute(Runnable command) {
                String content;
                Class<?> clzQueuedOnceRunnable = command.getClass();
                // Commands with a val$mcr field are labeled from the mFile name of their this$0
                // and the string length of mapToWriteToDisk, with "type = ???" when either lookup
                // is null. Other commands are labeled by their class's simple name.
                Object fieldMcr = getField(command, "val$mcr");
                if (fieldMcr != null) {
                    Object fieldThis0 = getField(command, "this$0");
                    Object contextImpl = getField(fieldThis0, "mFile");
                    Object mapToWriteToDisk = getField(fieldMcr, "mapToWriteToDisk");
                    if (contextImpl != null && mapToWriteToDisk != null) {
                        content = "type = SharedPreferences, mFile = " + ((File)contextImpl).getName() + ", mapToWriteToDisk.toString().length = " + mapToWriteToDisk.toString().length();
                    } else {
                        content = "type = ???";
                    }
                } else {
                    content = "type = " + clzQueuedOnceRunnable.getSimpleName();
                }
                long t1 = SystemClock.uptimeMillis();
                com.ihs.commons.log.ReportLogger.info("SharedPreferences", content + " <<<<< execute start");
                super.execute(command);
                long t2 = SystemClock.uptimeMillis();
                com.ihs.commons.log.ReportLogger.info("SharedPreferences", content + " >>>>> execute end with " + (t2 - t1) + "ms");
            }
        });
    }

    /**
     * Searches only the direct superclass, so a field declared on the class itself or higher up is
     * not found; every exception is dropped.
     */
    private static void setSuperField(Object object, String fieldName, Object value) {
        try {
            Class<?> superCkass = object.getClass().getSuperclass();
            Field field = superCkass.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(object, value);
        } catch (Exception e) {
        }
    }

    /**
     * From API M the Field's own accessFlags are rewritten, from Lollipop up to M the backing
     * ArtField's flags are rewritten, and below Lollipop nothing changes.
     */
    private static void removeFinalModifier(Field field) throws Exception {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            clearAccessFlags(field);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            clearArtAccessFlags(field);
            return;
        }
    }

    public static void init(boolean hookQueuedWorkExecutor) {
        if (hookQueuedWorkExecutor) {
            hookQueuedWorkExecutor();
        }
        hookFinishers();
    }

    /**
     * Reads a field declared on the object's own class; a null object or a missing field gives
     * null because the exception is caught inside the try.
     */
    private static Object getField(Object object, String name) {
        try {
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (Exception e) {
        }
        return null;
    }

    private static void hookFinishers() {
        hookFinishersSafely();
    }

    private static void clearAccessFlags(Field field) throws NoSuchFieldException, IllegalAccessException {
        Field accessFlags = Field.class.getDeclaredField("accessFlags");
        accessFlags.setAccessible(true);
        // Writes the field's modifiers with FINAL cleared into the Field's private accessFlags, so
        // the later static set on finishersField does not meet a final field.
        accessFlags.setInt(field, field.getModifiers() & ~Modifier.FINAL);
    }

    private static void hookFinishersSafely() {
        try {
            ensureQueuedWorkClass();
            // This version split matches getFinishersFieldName: from O, sFinishers gets a
            // LinkedList subclass, and before O, sPendingWorkFinishers gets a
            // ConcurrentLinkedQueue subclass.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                replaceFinishersWithList();
            }
            else {
                replaceFinishersWithQueue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void clearArtAccessFlags(Field field) throws Exception {
        Field artField = Field.class.getDeclaredField("artField");
        artField.setAccessible(true);
        Object artFieldObj = artField.get(field);

        Field artAccessFlagsField = Class.forName("java.lang.reflect.ArtField").getDeclaredField("accessFlags");
        artAccessFlagsField.setAccessible(true);

        artAccessFlagsField.set(artFieldObj, field.getModifiers() & ~Modifier.FINAL);
    }

    /**
     * Both are cached after the first lookup; ensureQueuedWorkClass and initFinishersField fill
     * them before use.
     */
    private static Class queuedWorkClass;
    private static Field finishersField;

    @SuppressLint("PrivateApi")
    private static void ensureQueuedWorkClass() throws ClassNotFoundException {
        if (queuedWorkClass == null) {
            queuedWorkClass = Class.forName("android.app.QueuedWork");
        }
    }

    private static void replaceFinishersWithQueue() throws Exception {
        initFinishersField();
        NoOpConcurrentQueue<Runnable> queue = new NoOpConcurrentQueue<>();
        finishersField.set(null, queue);
    }

    private static void replaceFinishersWithList() throws Exception {
        initFinishersField();
        NoOpLinkedList<Runnable> queue = new NoOpLinkedList<>();
        finishersField.set(null, queue);
    }

    private static void initFinishersField() throws Exception {
        ensureQueuedWorkClass();
        if (finishersField == null) {
            finishersField = queuedWorkClass.getDeclaredField(getFinishersFieldName());
            finishersField.setAccessible(true);
            removeFinalModifier(finishersField);
        }
    }

    private static String getFinishersFieldName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return "sFinishers";
        }
        return "sPendingWorkFinishers";
    }

    /**
     * add reports success without storing and poll always returns null, so anything added here is
     * dropped. Only these two methods differ from the parent class.
     */
    private static class NoOpConcurrentQueue<E> extends ConcurrentLinkedQueue<E> {
        @Override
        public boolean add(E e) {
            return true;
        }

        @Override
        public E poll() {
            return null;
        }
    }

    /**
     * Same no-op add and poll as above, for the field swapped from O on.
     */
    private static class NoOpLinkedList<E> extends LinkedList<E> {
        @Override
        public boolean add(E e) {
            return true;
        }

        @Override
        public E poll() {
            return null;
        }
    }
}
