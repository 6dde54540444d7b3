/*
 * Adapts a Glide target to ImageWatcher's LoadCallback so that images loaded by Glide reach the
 * image viewer. Each of the three load events is forwarded with its Drawable, and a null callback
 * turns every event into a no-op.
 */
package com.elnoria.highperformancefriendscircle.others;

import android.graphics.drawable.Drawable;

import byc.imagewatcher.ImageWatcher;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * 将 Glide 的加载回调转发给 ImageWatcher.LoadCallback
 */
public class GlideSimpleTarget extends SimpleTarget<Drawable> {

    /**
     * May be null; every forwarding method checks it before use.
     */
    private ImageWatcher.LoadCallback mLoadCallback;

    public GlideSimpleTarget(ImageWatcher.LoadCallback loadCallback) {
        this.mLoadCallback = loadCallback;
    }

    //图片开始加载前被调用;placeholder参数表示正在加载中的图
    @Override
    public void onLoadStarted(Drawable placeholder) {
        if (mLoadCallback != null) {
            mLoadCallback.onLoadStarted(placeholder);
        }
    }

    //加载失败时调用;error参数表示加载失败时展示的Drawable资源
    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        if (mLoadCallback != null) {
            mLoadCallback.onLoadFailed(errorDrawable);
        }
    }

    /**
     * 加载成功时调用
     * <p>
     * resource参数表示 : 加载到的图片
     * transition参数表示 : 过渡动画
     */
    @Override
    public void onResourceReady(Drawable resource,
                                Transition<? super Drawable> transition) {
        // The transition argument is ignored, so no Glide transition animation runs; the callback
        // only receives the finished Drawable.
        if (mLoadCallback != null) {
            mLoadCallback.onResourceReady(resource);
        }
    }

}
