/*
 * Loads images through GlideHelper into a ScaledImageView. Each method first takes a new tag from
 * view.increaseTag() and passes that tag back with the drawable in setImageDrawable. loadImageRes
 * and loadImage differ only in loading a resource id or a file path. loadImageWithTransform can
 * add a GrayscaleTransformation. loadLayeredImage grayscales a base image and, when a second file
 * exists, shows the two stacked once both have loaded.
 */
package com.norsalix.game.colorfy.framework.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.norsalix.game.colorfy.activities.view.ScaledImageView;

import java.io.File;

@SuppressLint("CheckResult")
public class ScaledImageLoader {

    /**
     * Disk caching is AUTOMATIC and no transformation is applied; loadImage below uses the same
     * options.
     */
    public static void loadImageRes(final Context context, final ScaledImageView view, int imageRes) {
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        // The tag is taken before the request starts, so the callback reports the number this load
        // received.
        final long tag = view.increaseTag();

        GlideHelper.getRequestManager(context).loadResourceId(imageRes)
                .applyOptions(options).into(new SimpleTarget<Drawable>() {

            @Override
            public void onResourceReady(Drawable resource,
                          Transition<? super Drawable> transition) {
                view.setImageDrawable(resource, tag);
            }
        });
    }

    public static void loadImage(final Context context, final ScaledImageView view, String imagePath) {
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        final long tag = view.increaseTag();

        GlideHelper.getRequestManager(context).loadPath(imagePath)
                .applyOptions(options).into(new SimpleTarget<Drawable>() {

            @Override
            public void onResourceReady(Drawable resource,
                          Transition<? super Drawable> transition) {
                view.setImageDrawable(resource, tag);
            }
        });
    }

    // The second image is stacked over the first only when its file exists
    public static void loadLayeredImage(final Context context,
                                         final ScaledImageView view,
                                         String imagePath,
                                         String layerOrSelectedImagePath) {
        RequestOptions options = new RequestOptions()
                .transform(new GrayscaleTransformation())
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        // Shared by both callbacks: slot 0 receives the grayscale base and slot 1 the layer.
        // Whichever callback fills the second slot triggers the combined drawable.
        final Bitmap[] bitmaps = {null, null};
        // The file is checked once, when the load starts; an empty or missing layer path makes
        // this a plain grayscale load.
        final boolean layered = !TextUtils.isEmpty(layerOrSelectedImagePath) && new File(layerOrSelectedImagePath).exists();

        final long tag = view.increaseTag();
        GlideHelper.getRequestManager(context).loadPath(imagePath).applyOptions(options).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                if (!layered) {
                    view.setImageDrawable(resource, tag);
                } else {
                    // In layered mode the result is cast to BitmapDrawable, so the base must
                    // decode to a plain bitmap drawable.
                    bitmaps[0] = ((BitmapDrawable) resource).getBitmap();
                    showLayeredBitmaps(bitmaps, view, tag);
                }
            }
        });

        if (layered) {
            // The layer bypasses both the disk and memory caches, so each call loads the file
            // afresh.
            RequestOptions optionsForLayer = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true);

            GlideHelper.getRequestManager(context).loadPath(layerOrSelectedImagePath).applyOptions(optionsForLayer).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource,
                              Transition<? super Drawable> transition) {
                    bitmaps[1] = ((BitmapDrawable) resource).getBitmap();
                    showLayeredBitmaps(bitmaps, view, tag);
                }
            });
        }
    }


    public static void loadImageWithTransform(final Context context, final ScaledImageView view, String imagePath, boolean shouldTransform) {

        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        // The grayscale transformation is attached only when shouldTransform is true.
        if (shouldTransform) {
            options.transform(new GrayscaleTransformation());
        }
        final long tag = view.increaseTag();
        GlideHelper.getRequestManager(context).loadPath(imagePath).applyOptions(options).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                // start is called only when setImageDrawable returns true. The cast throws if the
                // result is any drawable type other than GifDrawable.
                if (view.setImageDrawable(resource, tag)) {
                    ((GifDrawable) resource).start();
                }
            }
        });
    }

    /**
     * Returns early until every slot holds a bitmap. It then wraps each bitmap with the framework
     * context's resources and layers them in array order, so index 0 is drawn beneath index 1.
     */
    private static void showLayeredBitmaps(Bitmap[] bitmaps, ScaledImageView view, long tag) {
        for (Bitmap bitmap : bitmaps) {
            if (bitmap == null) {
                return;
            }
        }

        Drawable[] drawables = new Drawable[bitmaps.length];
        for (int i = 0; i < bitmaps.length; i ++) {
            drawables[i] = new BitmapDrawable(com.ihs.app.framework.AppFramework.getContext().getResources(), bitmaps[i]);
        }
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        view.setImageDrawable(layerDrawable, tag);
    }
}
