package com.norsalix.game.colorfy.framework.utils;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Each typed wrapper calls the super method and casts the result back, so chained calls keep the
 * AppRequestOptions type. The casts hold only while the superclass returns this instance or an
 * instance of this class.
 */
public final class AppRequestOptions extends RequestOptions implements Cloneable {

    public final AppRequestOptions copyOptions() {
        return (AppRequestOptions) super.a();
    }

    public final AppRequestOptions skipAnimation() {
        return (AppRequestOptions) super.d();
    }

    public final AppRequestOptions skipTransformation() {
        return (AppRequestOptions) super.e();
    }

    public final AppRequestOptions centerCropIfLarger() {
        return (AppRequestOptions) super.f();
    }

    public final AppRequestOptions centerCropFill() {
        return (AppRequestOptions) super.g();
    }

    public final AppRequestOptions fitInside() {
        return (AppRequestOptions) super.h();
    }

    public final AppRequestOptions setSizeMultiplier(float sizeMultiplier) {
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    public final AppRequestOptions setOverrideSize(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
    }

    public final AppRequestOptions applyOptions(RequestOptions options) {
        return (AppRequestOptions) super.apply(options);
    }

    public final AppRequestOptions setPriority(Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    public final AppRequestOptions setDownsample(DownsampleStrategy downsampleStrategy) {
        return (AppRequestOptions) super.downsample(downsampleStrategy);
    }

    public final AppRequestOptions setTransformation(Transformation<Bitmap> newTransformation) {
        return (AppRequestOptions) super.a(newTransformation);
    }

    public final <T> AppRequestOptions setOption(Option<T> option, T value) {
        return (AppRequestOptions) super.set(option, value);
    }

    public final AppRequestOptions setDiskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    public final AppRequestOptions setSignature(Key key) {
        return (AppRequestOptions) super.signature(key);
    }

    public final AppRequestOptions setResourceClass(Class<?> resourceClass) {
        return (AppRequestOptions) super.decode(resourceClass);
    }

    public final AppRequestOptions setUseAnimationPool(boolean useAnimationPool) {
        return (AppRequestOptions) super.a(useAnimationPool);
    }

    public final AppRequestOptions setOnlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (AppRequestOptions) super.b(onlyRetrieveFromCache);
    }

    /**
     * These overrides send every base-class entry point through the typed wrappers, so options
     * changed through the RequestOptions API also come back as AppRequestOptions. The wrappers
     * must keep calling super explicitly. An unqualified call would reach these overrides again
     * and recurse without end.
     */
    @Override
    public RequestOptions a() {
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

    /**
     * The raw option and value are passed straight to the generic wrapper, and nothing checks the
     * value's type against the option.
     */
    @Override
    public RequestOptions set(Option option, Object value) {
        return setOption(option, value);
    }

    @Override
    public RequestOptions a(Transformation newTransformation) {
        return setTransformation(newTransformation);
    }

    @Override
    public RequestOptions a(boolean useAnimationPool) {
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
    public RequestOptions b(boolean onlyRetrieveFromCache) {
        return setOnlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    /**
     * Returns a copy from copyOptions() instead of Object.clone(), so CloneNotSupportedException
     * cannot arise here.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyOptions();
    }

    @Override
    public RequestOptions d() {
        return skipAnimation();
    }

    @Override
    public RequestOptions e() {
        return skipTransformation();
    }

    @Override
    public RequestOptions f() {
        return centerCropIfLarger();
    }

    @Override
    public RequestOptions g() {
        return centerCropFill();
    }

    @Override
    public RequestOptions h() {
        return fitInside();
    }
}
