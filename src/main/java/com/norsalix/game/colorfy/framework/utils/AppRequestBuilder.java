/*
 * Glide request builder whose load, apply and clone calls hand back this subclass, so chained
 * calls keep the app type. Each base override forwards to a typed method, and that method calls
 * the base implementation and casts the result; AppRequestManager.asType creates these builders.
 */
package com.norsalix.game.colorfy.framework.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    AppRequestBuilder(Glide glide, RequestManager requestManager,
      Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * The cast relies on the base apply returning this same builder.
     */
    public AppRequestBuilder<TranscodeType> applyOptions(RequestOptions options) {
        return (AppRequestBuilder<TranscodeType>) super.apply(options);
    }

    public AppRequestBuilder<TranscodeType> loadResourceId(Integer id) {
        return (AppRequestBuilder<TranscodeType>) super.load(id);
    }

    public AppRequestBuilder<TranscodeType> loadModel(Object model) {
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }

    public AppRequestBuilder<TranscodeType> loadPath(String path) {
        return (AppRequestBuilder<TranscodeType>) super.load(path);
    }


    /**
     * The base clone keeps the runtime class, so the copy is an AppRequestBuilder too.
     */
    public AppRequestBuilder<TranscodeType> copyBuilder() {
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    /**
     * These overrides only forward to the typed methods, and the typed methods call super
     * directly, so the two never loop into each other.
     */
    @Override
    public RequestBuilder apply(RequestOptions options) {
        return applyOptions(options);
    }

    @Override
    public RequestBuilder load(Integer id) {
        return loadResourceId(id);
    }

    @Override
    public RequestBuilder load(Object model) {
        return loadModel(model);
    }

    @Override
    public RequestBuilder load(String path) {
        return loadPath(path);
    }

    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        return copyBuilder();
    }

}
