/*
 * Glide module that loads images over an OkHttp client using the same TLS socket factory, trust
 * manager and hostname verifier as the API code, and sets the size of Glide's memory cache.
 */
package com.telraren.eitvplay.image;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.telraren.eitvcloudapi.network.security.EiTVHostNameVerifier;
import com.telraren.eitvcloudapi.network.security.EiTVSSLSocketFactory;

import java.io.InputStream;

import okhttp3.OkHttpClient;

@GlideModule
public class EitvGlideModule extends AppGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // OkHttp takes the trust manager separately from the factory; getTrustManager builds a new
        // instance here, apart from the one inside the factory's context.
        builder.sslSocketFactory(new EiTVSSLSocketFactory(), EiTVSSLSocketFactory.getTrustManager());
        builder.hostnameVerifier(new EiTVHostNameVerifier());
        // Replaces Glide's default GlideUrl-to-InputStream loader so image URLs are fetched
        // through this client.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(builder.build()));
        registry.register(new ByteBufferRewinder.Factory());
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 1048576 bytes is 1 MiB of decoded resources held in memory.
        builder.setMemoryCache(new LruResourceCache(1048576L));
    }
}
