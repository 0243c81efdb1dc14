/*
 * Plugs an OkHttp client into Glide so that GlideUrl models are fetched as input streams. The
 * factory passes its client to each loader it builds. Each loader then pairs that same client with
 * the requested URL in a new OkHttpStreamFetcher for every load, and the fetcher does the network
 * work. The loader accepts every GlideUrl, so once it is registered it serves all loads of that
 * model type.
 */
package com.welriza.app.function.glide;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.glide.OkHttpStreamFetcher;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

import okhttp3.OkHttpClient;

public class OkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {

    private final OkHttpClient client;

    public OkHttpUrlLoader(OkHttpClient client) {
        this.client = client;
    }

    /**
     * The GlideUrl is the source key for the load data, so the cache is keyed by URL. Width,
     * height and options play no part in the result.
     */
    @Nullable
    @Override
    public LoadData<InputStream> buildLoadData(@NonNull GlideUrl model, int width, int height, @NonNull Options options) {
        return new LoadData<>(model, new OkHttpStreamFetcher(client, model));
    }

    @Override
    public boolean handles(@NonNull GlideUrl model) {
        // Accepting every URL means this loader never steps aside for another loader of the same
        // model type.
        return true;
    }

    /**
     * The default factory for {@link com.welriza.app.function.glide.OkHttpUrlLoader}s.
     */
    public static class OkHttpUrlLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {
        private OkHttpClient client;

        public OkHttpUrlLoaderFactory(OkHttpClient client) {
            this.client = client;
        }

        @NonNull
        @Override
        public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new OkHttpUrlLoader(client);
        }

        @Override
        public void teardown() {
            // Do nothing, this instance doesn't own the client.
        }
    }
}
