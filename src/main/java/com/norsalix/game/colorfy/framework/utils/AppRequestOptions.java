/*
 * Glide request options whose setters return AppRequestOptions, so chained calls keep the app
 * type. Each typed method calls the matching base setter and casts its result. Each base override
 * forwards to its typed twin, so callers using either API reach the same base logic. clone makes
 * an independent copy, while copyOptions goes through autoClone.
 */
package com.norsalix.game.colorfy.framework.utils;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

public final class AppRequestOptions extends RequestOptions implements Cloneable {

    public final AppRequestOptions copyOptions() {
        return (AppRequestOptions) super.autoClone();
    }

    public final AppRequestOptions skipAnimation() {
        return (AppRequestOptions) super.dontAnimate();
    }

    public final AppRequestOptions skipTransformation() {
        return (AppRequestOptions) super.dontTransform();
    }

    /**
     * Wraps centerInside(), not centerCrop(); centerCropFill below is the one that wraps
     * centerCrop().
     */
    public final AppRequestOptions centerCropIfLarger() {
        return (AppRequestOptions) super.centerInside();
    }

    public final AppRequestOptions centerCropFill() {
        return (AppRequestOptions) super.centerCrop();
    }

    public final AppRequestOptions fitInside() {
        return (AppRequestOptions) super.fitCenter();
    }

    /**
     * The base sizeMultiplier scales the target load size by this factor.
     */
    public final AppRequestOptions setSizeMultiplier(float sizeMultiplier) {
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    /**
     * The base override makes the load use this width and height instead of the target's size.
     */
    public final AppRequestOptions setOverrideSize(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
    }

    /**
     * Merges the given options into this one through the base apply; AppRequestManager calls it on
     * a fresh instance to convert plain options.
     */
    public final AppRequestOptions applyOptions(RequestOptions options) {
        return (AppRequestOptions) super.apply(options);
    }

    public final AppRequestOptions setPriority(Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    public final AppRequestOptions setDownsample(DownsampleStrategy downsampleStrategy) {
        return (AppRequestOptions) super.downsample(downsampleStrategy);
    }

    /**
     * Only Bitmap transformations go through this typed path, and the raw transform override below
     * hands any Transformation to it unchecked.
     */
    public final AppRequestOptions setTransformation(Transformation<Bitmap> newTransformation) {
        return (AppRequestOptions) super.transform(newTransformation);
    }

    /**
     * The raw set override forwards unchecked, so the option and value types are matched only for
     * callers of this generic form.
     */
    public final <T> AppRequestOptions setOption(Option<T> option, T value) {
        return (AppRequestOptions) super.set(option, value);
    }

    public final AppRequestOptions setDiskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    /**
     * The key becomes part of the cache key, so changing it makes earlier cached results miss.
     */
    public final AppRequestOptions setSignature(Key key) {
        return (AppRequestOptions) super.signature(key);
    }

    /**
     * Wraps decode(), which sets the resource class the request decodes to.
     */
    public final AppRequestOptions setResourceClass(Class<?> resourceClass) {
        return (AppRequestOptions) super.decode(resourceClass);
    }

    public final AppRequestOptions setUseAnimationPool(boolean useAnimationPool) {
        return (AppRequestOptions) super.useAnimationPool(useAnimationPool);
    }

    /**
     * When true, the load is served only from caches.
     */
    public final AppRequestOptions setOnlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (AppRequestOptions) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    /**
     * Each override from here forwards to its typed twin, and the twins call super directly, so no
     * call loops back here.
     */
    @Override
    public RequestOptions autoClone() {
        return copyOptions();
    }

    @Override
    public RequestOptions sizeMultiplier(float sizeMultiplier) {
        return setSizeMultiplier(sizeMultiplier);
    }

    @Override
    public RequestOptions override(int width, int height) {
        return setOverrideSize(width, height);
    }

    @Override
    public RequestOptions apply(RequestOptions options) {
        return applyOptions(options);
    }

    @Override
    public RequestOptions priority(Priority priority) {
        return setPriority(priority);
    }

    @Override
    public RequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        return setDownsample(downsampleStrategy);
    }

    @Override
    public RequestOptions set(Option option, Object value) {
        return setOption(option, value);
    }

    @Override
    public RequestOptions transform(Transformation newTransformation) {
        return setTransformation(newTransformation);
    }

    @Override
    public RequestOptions useAnimationPool(boolean useAnimationPool) {
        return setUseAnimationPool(useAnimationPool);
    }

    @Override
    public RequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return setDiskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public RequestOptions signature(Key key) {
        return setSignature(key);
    }

    @Override
    public RequestOptions decode(Class resourceClass) {
        return setResourceClass(resourceClass);
    }

    @Override
    public RequestOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return setOnlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    /**
     * Returns a real copy from RequestOptions.clone(); copyOptions() is autoClone(), which returns
     * this same instance.
     */
    @Override
    public AppRequestOptions clone() {
        // The cast holds because the base clone keeps the runtime class.
        return (AppRequestOptions) super.clone();
    }

    @Override
    public RequestOptions dontAnimate() {
        return skipAnimation();
    }

    @Override
    public RequestOptions dontTransform() {
        return skipTransformation();
    }

    @Override
    public RequestOptions centerInside() {
        return centerCropIfLarger();
    }

    @Override
    public RequestOptions centerCrop() {
        return centerCropFill();
    }

    @Override
    public RequestOptions fitCenter() {
        return fitInside();
    }
}
