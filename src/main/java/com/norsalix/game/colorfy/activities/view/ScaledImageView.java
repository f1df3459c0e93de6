package com.norsalix.game.colorfy.activities.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * ImageView for pixel pictures. Bitmaps are scaled without filtering, so each picture pixel stays
 * a sharp block. Asynchronous loads (ScaledImageLoader) take a tag from increaseTag() before they
 * start and hand it back with their result; only the result of the latest load is shown, so a
 * slower, older load can not overwrite a newer picture in a recycled view.
 */
public class ScaledImageView extends AppCompatImageView {

    private long mTag = 0;

    public ScaledImageView(Context context) {
        super(context);
    }

    public ScaledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaledImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Starts a new load and returns its tag. Results of loads started before are dropped from now on.
     */
    public long increaseTag() {
        return ++mTag;
    }

    /**
     * Shows the drawable only when tag belongs to the latest load; returns whether it was shown.
     */
    public boolean setImageDrawable(Drawable drawable, long tag) {
        if (tag != mTag) {
            return false;
        }
        setImageDrawable(drawable);
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        disableFiltering(drawable);
        super.setImageDrawable(drawable);
    }

    private static void disableFiltering(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            ((BitmapDrawable) drawable).setFilterBitmap(false);
        } else if (drawable instanceof LayerDrawable) {
            LayerDrawable layers = (LayerDrawable) drawable;
            for (int i = 0; i < layers.getNumberOfLayers(); i++) {
                disableFiltering(layers.getDrawable(i));
            }
        }
    }
}
