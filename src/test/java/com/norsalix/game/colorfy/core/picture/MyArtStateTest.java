package com.norsalix.game.colorfy.core.picture;

import com.ihs.commons.notification.NotificationCenter;
import com.norsalix.game.colorfy.AppHost;
import com.norsalix.game.colorfy.core.ArtNotification;
import com.norsalix.game.colorfy.core.PaintingPicture;
import com.norsalix.game.colorfy.core.PaintingPicture.PictureStatus;
import com.norsalix.game.colorfy.core.PictureCatalog;
import com.norsalix.game.colorfy.core.picture.api.PictureRepository;
import com.norsalix.game.colorfy.picture.storage.PictureDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * My Art: started pictures newest first, unlocking a locked picture, the red dots set and
 * cleared, and what a reload of the catalog from the database keeps of it.
 */
@RunWith(RobolectricTestRunner.class)
public class MyArtStateTest {

    private final List<String> notices = new ArrayList<>();

    @Test
    public void myArtOrderUnlockAndRedDots() throws Exception {
        AppHost.waitForCatalog();
        PictureRepository catalog = PictureCatalog.getCatalog();
        for (String name : new String[]{ArtNotification.MY_ART_UPDATE_ACTION, "my_art_red_dot_changed"}) {
            NotificationCenter.addObserver(name, (n, b) -> notices.add(n));
        }
        PaintingPicture heart = catalog.getPicture("heart.png");
        PaintingPicture house = catalog.getPicture("house.png");

        // My Art lists started pictures, the latest started or saved first.
        heart.markStarted();
        later();
        house.markStarted();
        assertEquals(Arrays.asList(house, heart), catalog.getMyArtPictures());
        later();
        heart.addToMyArt();
        assertEquals(Arrays.asList(heart, house), catalog.getMyArtPictures());
        assertEquals(3, count(ArtNotification.MY_ART_UPDATE_ACTION));

        // Unlocking a locked picture makes it available and puts it into My Art.
        PaintingPicture cat = catalog.getPicture("cat.png");
        assertFalse(cat.isStarted());
        assertTrue(catalog.getLockedPictures().contains(cat));
        List<PictureStatus> statuses = new ArrayList<>();
        PaintingPicture.StatusListener listener = statuses::add;
        cat.addStatusListener(listener, null);
        later();
        cat.setUnlocked(true);
        assertEquals(Arrays.asList(PictureStatus.UNLOCK, PictureStatus.MY_ART), statuses);
        assertTrue(cat.isStarted());
        assertFalse(catalog.getLockedPictures().contains(cat));
        assertEquals(Arrays.asList(cat, heart, house), catalog.getMyArtPictures());
        cat.removeStatusListener(listener, null);

        // Red dots: set after painting, the stored ones cleared on entering My Art, all read on leaving.
        assertFalse(ArtRedDot.hasRedDot());
        heart.setShownRedDot(true);
        house.setShownRedDot(true);
        assertTrue(ArtRedDot.hasRedDot());
        assertEquals(1, count("my_art_red_dot_changed"));
        assertEquals(2, PictureDao.getInstance().getRedDotIds().size());
        ArtRedDot.refresh();
        assertTrue(PictureDao.getInstance().getRedDotIds().isEmpty());
        assertTrue(ArtRedDot.hasRedDot());
        ArtRedDot.markAllAsRead();
        assertFalse(ArtRedDot.hasRedDot());
        assertFalse(heart.isRedDotShown());
        assertFalse(house.isRedDotShown());
        assertEquals(2, count("my_art_red_dot_changed"));

        // A reload builds the pictures again from the database.
        catalog.load();
        assertTrue(AppHost.waitFor(() -> catalog.getPicture("cat.png") != cat));
        PaintingPicture catAgain = catalog.getPicture("cat.png");
        assertTrue(catAgain.isStarted());
        assertFalse(catAgain.isRedDotShown());
        assertFalse(catalog.getPicture("fish.png").isStarted());
        assertEquals(Arrays.asList(catAgain, heart, house), catalog.getMyArtPictures());
    }

    private int count(String name) {
        int n = 0;
        for (String s : notices) {
            if (s.equals(name)) {
                n++;
            }
        }
        return n;
    }

    /** Lets the clock move on, so the next stamp is later. */
    private static void later() throws InterruptedException {
        Thread.sleep(5);
    }
}
