/*
 * Glide request manager that hands out AppRequestBuilder and AppRequestOptions instead of the base
 * types. Every builder comes from asType, which the as() override routes to, so the base load,
 * asBitmap and asDrawable paths produce app builders that the typed methods can cast. Options
 * stored on the manager are converted to AppRequestOptions first.
 */
package com.norsalix.game.colorfy.framework.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class AppRequestManager extends RequestManager {

    public AppRequestManager(
      Glide glide,
      Lifecycle lifecycle,
      RequestManagerTreeNode treeNode,
      Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public RequestBuilder as(Class resourceClass) {
        return asType(resourceClass);
    }

    @Override
    public RequestBuilder load(Integer id) {
        return loadResourceId(id);
    }

    @Override
    public RequestBuilder load(String path) {
        return loadPath(path);
    }

    // Plain options are wrapped so the stored options are always AppRequestOptions
    @Override
    protected void setRequestOptions(RequestOptions options) {
        // applyOptions copies a plain options object into a fresh AppRequestOptions, and that new
        // object is what gets stored.
        super.setRequestOptions(
                options instanceof AppRequestOptions
                        ? (AppRequestOptions) options
                        : new AppRequestOptions().applyOptions(options));
    }

    /**
     * The cast relies on the base load building through asDrawable() and so through asType; the
     * builder is typed for Drawable.
     */
    public AppRequestBuilder<Drawable> loadResourceId(Integer id) {
        return (AppRequestBuilder<Drawable>) super.load(id);
    }

    public AppRequestBuilder<Drawable> loadPath(String path) {
        return (AppRequestBuilder<Drawable>) super.load(path);
    }

    /**
     * Creates a new builder bound to this manager, its Glide instance and its context for the
     * requested resource type.
     */
    public <ResourceType> AppRequestBuilder<ResourceType> asType(Class<ResourceType> resourceClass) {
        return new AppRequestBuilder<>(glide, this, resourceClass, context);
    }

    /**
     * asBitmap() and asDrawable() return the typed builders, so base-class callers also receive
     * AppRequestBuilder instances.
     */
    @Override
    public AppRequestBuilder<Bitmap> asBitmap() {
        return (AppRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder<Drawable>) super.asDrawable();
    }



}
