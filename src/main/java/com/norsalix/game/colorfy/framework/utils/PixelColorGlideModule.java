/*
 * Glide module that sizes the memory cache to two screens' worth of images, using
 * MemorySizeCalculator.
 */
package com.norsalix.game.colorfy.framework.utils;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.AppGlideModule;

public class PixelColorGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        super.applyOptions(context, builder);
        // The three bitmap-pool screens go into the calculator, but only its memory cache size is
        // applied to the builder.
        final MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context).setMemoryCacheScreens(2f).setBitmapPoolScreens(3f).build();
        final int gLMemoryCacheSize = calculator.getMemoryCacheSize();
        builder.setMemoryCache(new LruResourceCache(gLMemoryCacheSize));
    }
}
