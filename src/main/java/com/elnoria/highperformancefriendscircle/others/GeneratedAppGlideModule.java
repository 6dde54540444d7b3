/*
 * Configures Glide for the app: the disk cache goes to external cache storage when it is
 * available, logging is set to verbose, and network loads of GlideUrl are routed through the app's
 * shared OkHttp client instead of Glide's default fetcher.
 */
package com.elnoria.highperformancefriendscircle.others;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.cache.ExternalPreferredCacheDiskCacheFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

import okhttp3.OkHttpClient;

import org.telegram.util.OkHttpUtils;

/**
 * Glide 配置:外部优先的磁盘缓存,并通过 OkHttp 加载网络图片
 */
public class GeneratedAppGlideModule extends AppGlideModule implements GlideModule {


    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false stops Glide from scanning the manifest for module declarations, so only
        // this module's settings apply.
        return false;
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDiskCache(new ExternalPreferredCacheDiskCacheFactory(context)).setLogLevel(Log.VERBOSE);
    }

    @Override
    public void registerComponents(Context context, Glide glide,
                                   Registry registry) {

        // 用 OkHttp 替换掉默认的 GlideUrl 加载方式
        OkHttpClient client = OkHttpUtils.getInstance();
        OkHttpUrlLoader.Factory factory = new OkHttpUrlLoader.Factory(client);
        // replace drops the existing GlideUrl-to-InputStream loaders and registers this factory,
        // so each such request shares the client returned by OkHttpUtils.getInstance.
        glide.getRegistry().replace(GlideUrl.class, InputStream.class, factory);

    }

}
