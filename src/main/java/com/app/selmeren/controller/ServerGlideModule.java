package com.app.selmeren.controller;

import android.content.Context;

import com.app.selmeren.background.WebServices;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

/**
 * The pictures that Glide loads (maps, contacts' and groups' pictures...) are requests of the
 * app too: their URLs go through {@link WebServices#redirectUrl(String)}, so the server setting
 * applies to them as to every other request. Named in the manifest, where Glide finds it.
 */
public class ServerGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        glide.register(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override
            public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
                return (url, width, height) -> new HttpUrlFetcher(new GlideUrl(WebServices.redirectUrl(url.toStringUrl())));
            }

            @Override
            public void teardown() {
            }
        });
    }
}
