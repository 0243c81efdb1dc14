/*
 * Fetches a GlideUrl over HTTP with OkHttp and hands the response body to Glide as an InputStream.
 * loadData runs the call synchronously, keeps the body and stream in fields, and passes either the
 * stream or the failure to the callback. cleanup closes both afterwards, so the consumer must
 * finish reading before cleanup runs.
 */
package app.glide;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpStreamFetcher implements DataFetcher<InputStream> {
    private InputStream stream;
    private ResponseBody responseBody;
    private final OkHttpClient client;
    private final GlideUrl glideUrl;

    public OkHttpStreamFetcher(OkHttpClient client, GlideUrl glideUrl) {
        this.client = client;
        this.glideUrl = glideUrl;
    }

    @Override
    public void cleanup() {
        try {
            // Closes the stream before the body it wraps. Either may be null if loadData failed or
            // never ran, and close errors are dropped so the body still gets closed.
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            // ignored
        }
        try {
            if (responseBody != null) {
                responseBody.close();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * No call handle is kept, so a request already inside execute() runs to completion.
     */
    @Override
    public void cancel() {
        // cancel nothing
    }

    @NonNull
    @Override
    public com.bumptech.glide.load.DataSource getDataSource() {
        return com.bumptech.glide.load.DataSource.REMOTE;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataFetcher.DataCallback<? super InputStream> callback) {
        Request.Builder builder = new Request.Builder().url(glideUrl.toStringUrl());

        for (Map.Entry<String, String> headerEntry : glideUrl.getHeaders().entrySet()) {
            builder.addHeader(headerEntry.getKey(), headerEntry.getValue());
        }

        Request request = builder.build();
        try {
            // Blocks the calling thread until the response headers arrive; network errors land in
            // the catch below.
            Response response = client.newCall(request).execute();
            // Stored before the status check so cleanup() can also close the body of a failed response.
            responseBody = response.body();
            if (!response.isSuccessful()) {
                throw new IOException("Request failed with code: " + response.code());
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onLoadFailed(e);
            return;
        }

        long contentLength = responseBody.contentLength();
        // A contentLength of -1 means the length is unknown; otherwise the wrapper makes a stream
        // that ends early fail with an IOException instead of passing as complete.
        stream = ContentLengthInputStream.obtain(responseBody.byteStream(), contentLength);
        callback.onDataReady(stream);
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }
}
