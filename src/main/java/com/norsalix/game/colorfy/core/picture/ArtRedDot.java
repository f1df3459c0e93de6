/*
 * Keeps a lazily loaded count of pictures that have a red dot, and sends a notification when that
 * count crosses between zero and one. The count starts at the not-loaded sentinel. The first call
 * to acquire, release or hasRedDot seeds it from the number of stored red-dot ids, and after that
 * acquire and release change it only in memory.
 */
package com.norsalix.game.colorfy.core.picture;

import com.ihs.commons.notification.NotificationCenter;
import com.norsalix.game.colorfy.core.PaintingPicture;
import com.norsalix.game.colorfy.core.PictureCatalog;
import com.norsalix.game.colorfy.picture.storage.PictureDao;

public class ArtRedDot {

    private static int referenceCount = -1;
    private static int notLoaded = -1;

    public static void acquire() {
        if (referenceCount == notLoaded) { // Not loaded
            loadCount();
        }
        referenceCount++;

        // Fires only on the step from 0 to 1: a loaded 0 becomes 1 and notifies, while 1 becoming
        // 2 does not.
        if (referenceCount == 1) {
            notifyChanged();
        }
    }

    public static void release() {
        if (referenceCount == notLoaded) {
            loadCount();
        }
        referenceCount--;

        // Mirrors acquire and notifies only when the count reaches exactly 0.
        if (referenceCount == 0) {
            notifyChanged();
        }
    }

    public static void refresh() {
        PictureDao.getInstance().clearRedDot();
    }

    public static void markAllAsRead() {
        for (PaintingPicture picture : PictureCatalog.getCatalog().getAllPictures()) {
            picture.setShownRedDot(false);
        }
    }

    public static boolean hasRedDot() {
        if (referenceCount == notLoaded) { // Not loaded
            loadCount();
        }
        return referenceCount > 0;
    }

    private static void loadCount() {
        referenceCount = PictureDao.getInstance().getRedDotIds().size();
    }

    private static void notifyChanged() {
        NotificationCenter.sendNotification("my_art_red_dot_changed");
    }

}
