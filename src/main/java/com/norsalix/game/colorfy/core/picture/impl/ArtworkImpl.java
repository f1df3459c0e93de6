/*
 * Holds one picture's metadata (id, file name, paint state, unlock and red-dot flags, last-update
 * time) and fans out status changes to registered listeners. Each setter that really changes a
 * value maps the change to a PictureStatus and calls broadcastStatus. broadcastStatus first stores
 * the metadata through PictureDao, adding the picture to My Art for MY_ART, and then calls each
 * live listener. Listeners are held weakly next to an optional hosting Context, and pairs whose
 * listener or host has gone are dropped during a broadcast. Paint data comes from the shared
 * PictureImpl instance, and file paths come from PictureFiles.
 */
package com.norsalix.game.colorfy.core.picture.impl;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;

import com.norsalix.game.colorfy.core.ArtNotification;
import com.norsalix.game.colorfy.core.PaintingPicture;
import com.norsalix.game.colorfy.core.PictureProgressStore;
import com.norsalix.game.colorfy.core.picture.ArtRedDot;
import com.norsalix.game.colorfy.core.picture.api.PictureInfo;
import com.norsalix.game.colorfy.picture.storage.PictureDao;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class ArtworkImpl implements PaintingPicture{

    public enum ArtworkState {
        NOT_START,
        START,
        PAINTING,
        FINISHED,
    }

    /**
     * Each pair holds a weak listener and a weak hosting Context that may be null, so registering
     * never keeps a listener or screen alive. Stale pairs are removed lazily inside
     * broadcastStatus.
     */
    private List<Pair<WeakReference<StatusListener>, WeakReference<Context>>> callbacks = new ArrayList<>();

    private boolean ready = false;
    private String pictureId;
    private boolean pro;
    private boolean unlocked;
    private boolean animated;
    private long lastUpdate;
    private boolean redDot;
    private String name;
    private ArtworkState state;

    /**
     * access becomes lastUpdate and shown becomes redDot. The constructor calls no ArtRedDot
     * method; only setShownRedDot acquires or releases, and only when the flag changes.
     */
    public ArtworkImpl(String id, String name, boolean pro, boolean animated, ArtworkState state, boolean unlocked, long access, boolean shown) {
        this.pictureId = id;
        this.name = name;
        this.pro = pro;
        this.animated = animated;
        this.state = state;
        this.unlocked = unlocked;
        this.lastUpdate = access;
        this.redDot = shown;
    }

    private void broadcastStatus(PaintingPicture.PictureStatus status) {
        if (status == null) {
            return;
        }
        // The membership check keeps repeated MY_ART broadcasts from adding the same id to My Art
        // twice.
        if (status == PictureStatus.MY_ART && !PictureDao.getInstance().isInMyArt(this.getId())) {
            PictureDao.getInstance().addMyArt(this.getId());
        }

        // Metadata is written before any listener runs, so the stored update happens first.
        PictureDao.getInstance().updateMeta(this);

        // The loop walks a copy because it removes stale pairs from callbacks, and a listener may
        // add or remove listeners inside onStatusChanged.
        final List<Pair<WeakReference<StatusListener>, WeakReference<Context>>> IterCallbacks = new ArrayList<>(this.callbacks);

        for (int i = 0; i < IterCallbacks.size(); ++i) {
            final Pair<WeakReference<StatusListener>, WeakReference<Context>> pair = IterCallbacks.get(i);
            if (isListenerGone(pair)) {
                this.callbacks.remove(pair);
            } else {
                final StatusListener listener = pair.first.get();
                listener.onStatusChanged(status);
            }
        }
    }

    /**
     * A missing or collected listener counts as gone. A null context reference means the listener
     * has no host, so it is kept. A collected context or a destroyed Activity counts as gone,
     * while any other reachable Context keeps the pair.
     */
    private boolean isListenerGone(Pair<WeakReference<StatusListener>, WeakReference<Context>> pair) {
        WeakReference<StatusListener> listenerWeakRef = pair.first;
        if (listenerWeakRef == null) {
            return true;
        }

        StatusListener listener = listenerWeakRef.get();
        if (listener == null) {
            return true;
        }

        WeakReference<Context> hostingContextWeakRef = pair.second;
        if (hostingContextWeakRef == null) {
            return false;
        }

        Context hostingContext = hostingContextWeakRef.get();
        if (hostingContext == null) {
            return true;
        }

        if (hostingContext instanceof Activity) {
            if (((Activity) hostingContext).isDestroyed()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getId() {
        return pictureId;
    }

    @Override
    public void setPaintState(ArtworkState newState) {

        // Setting the same state does nothing: no DAO write and no broadcast.
        if (this.state == newState) {
            return;
        }

        this.state = newState;

        PictureStatus updateState = null;

        switch (newState) {
            case NOT_START:
                updateState = PictureStatus.NOT_START;
                break;
            case START:
                updateState = PictureStatus.START;
                break;
            case PAINTING:
                updateState = PictureStatus.PAINTING;
                break;
            case FINISHED:
                updateState = PictureStatus.Finished;
                // Finishing records completion and clears the red dot. If the dot was shown,
                // setShownRedDot broadcasts RED_DOT before Finished is broadcast below.
                PictureProgressStore.getInstance().recordComplete(this);
                setShownRedDot(false);
                break;
        }
        broadcastStatus(updateState);
    }

    @Override
    public void addStatusListener(StatusListener tempListener, Context hostingContext) {

        if (tempListener == null) {
            return;
        }

        // Duplicates are found by identity. A listener that is already registered keeps its first
        // hosting context, even when a different one is passed.
        for (int i = 0; i < this.callbacks.size(); ++i) {
            final Pair<WeakReference<StatusListener>, WeakReference<Context>> pair = this.callbacks.get(i);
            WeakReference<StatusListener> listenerWeakReference = pair.first;
            if (listenerWeakReference != null) {
                StatusListener listener = listenerWeakReference.get();
                if (tempListener == listener) {
                    return;
                }
            }
        }

        final WeakReference<StatusListener> listenerWeakRef = new WeakReference<>(tempListener);
        // A null host gives a null second reference, which isListenerGone treats as never expiring
        // by host.
        final WeakReference<Context> hostContextWeakRef = hostingContext == null ? null : new WeakReference<>(hostingContext);
        final Pair<WeakReference<StatusListener>, WeakReference<Context>> pair = new Pair<>(
                listenerWeakRef, hostContextWeakRef);

        this.callbacks.add(pair);
    }

    /**
     * Only a real change broadcasts UNLOCK and then adds the picture to My Art.
     */
    @Override
    public void setUnlocked(boolean unlocked) {
        if (this.unlocked == unlocked) {
            return;
        }
        this.unlocked = unlocked;
        broadcastStatus(PictureStatus.UNLOCK);

        // addToMyArt then broadcasts MY_ART, so any change, to true or to false, produces two
        // broadcasts and two metadata writes.
        addToMyArt();
    }

    @Override
    public void removeStatusListener(StatusListener toRemove, Context hostingContext) {
        // hostingContext is not used; matching is by listener identity. Collected listeners met
        // before the match are pruned, and the loop stops at the first match.
        final Iterator<Pair<WeakReference<StatusListener>, WeakReference<Context>>> iter
                = this.callbacks.iterator();
        while (iter.hasNext()) {
            final Pair<WeakReference<StatusListener>, WeakReference<Context>> pair = iter.next();
            StatusListener listener = pair.first.get();
            if (listener == null) {
                iter.remove();
            }

            if (listener == toRemove) {
                iter.remove();
                break;
            }
        }
    }

    @Override
    public void setFinished(boolean finished) {
        // The value is stored in ready, which isUnlocked returns.
        this.ready = finished;
    }

    @Override
    public boolean isFree() {
        return pro;
    }

    @Override
    public void setShownRedDot(boolean shown) {
        // Only real transitions call ArtRedDot, so each acquire for this picture is paired with
        // one release. Repeated calls with the same value do nothing.
        if (this.redDot != shown) {
            this.redDot = shown;
            if (shown) {
                ArtRedDot.acquire();
            } else {
                ArtRedDot.release();
            }
            broadcastStatus(PictureStatus.RED_DOT);
        }
    }

    @Override
    public boolean isCompleted() {
        return state == ArtworkState.FINISHED;
    }

    @Override
    public boolean isStarted() {
        // True when the picture is in My Art (a DAO lookup on each call), or when the pro or
        // unlocked flag is set.
        return isSavedInStore() || pro || unlocked;
    }

    @Override
    public boolean isAnimated() {
        return animated;
    }

    @Override
    public boolean equals(Object o) {
        // Equality is by id against any PaintingPicture, which matches hashCode; a null id throws
        // NullPointerException.
        if (o instanceof PaintingPicture) {
            PaintingPicture other = (PaintingPicture) o;
            return this.getId().equals(other.getId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    @Override
    public PictureInfo getPictureInfo() {
        // PictureImpl caches one instance, so asking for a different picture replaces the cached
        // one.
        return PictureImpl.getInstance(this);
    }

    @Override
    public String getPicturePath() {
        return PictureFiles.getPicturePath(this);
    }

    @Override
    public String getFileName() {
        return name;
    }

    @Override
    public String getGifPath() {
        return PictureFiles.getGifPath(this);
    }

    @Override
    public String getThumbnailPath() {
        return PictureFiles.getPictureFilePath(this);
    }

    @Override
    public void addToMyArt() {
        // The time is set before the broadcast, so the updateMeta call inside it runs with the new
        // time in place. The app-wide MY_ART_UPDATE_ACTION notification is sent after all
        // listeners have run.
        this.lastUpdate = Calendar.getInstance().getTimeInMillis();
        broadcastStatus(PictureStatus.MY_ART);
        com.ihs.commons.notification.NotificationCenter.sendNotification(ArtNotification.MY_ART_UPDATE_ACTION);
    }

    @Override
    public ArtworkState getPaintState() {
        return this.state;
    }

    @Override
    public void markStarted() {
        // PictureImpl posts this to the main thread after saving. My Art is updated first, then
        // USER_PAINT_PICTURE is broadcast.
        this.addToMyArt();
        broadcastStatus(PaintingPicture.PictureStatus.USER_PAINT_PICTURE);
    }

    @Override
    public boolean isUnlocked() {
        return ready;
    }

    @Override
    public boolean isRedDotShown() {
        return this.redDot;
    }

    public boolean isSavedInStore() {
        return PictureDao.getInstance().isInMyArt(this.pictureId);
    }

    public long getUpdateTime(){
        return this.lastUpdate;
    }
}
