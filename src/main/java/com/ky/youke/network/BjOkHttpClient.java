/*
 * A single instance, built lazily, holds one OkHttpClient. get and post only build the Request,
 * and both go through enqueue. enqueue adapts OkHttp's callback and forwards the response or the
 * exception unchanged.
 */
package com.ky.youke.network;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One OkHttpClient for the whole app. The callbacks run on OkHttp's threads, not the main thread.
 */
public class BjOkHttpClient {
    private static BjOkHttpClient instance;
    private OkHttpClient client;

    public interface IBjOkHttpCallback {
        void success(Response response) throws IOException;

        void failed(IOException e);
    }

    private BjOkHttpClient() {
        client = new OkHttpClient();
    }

    /**
     * Synchronized so that two threads calling at the same time cannot build two instances.
     */
    public static synchronized BjOkHttpClient getInstance() {
        if (instance == null) {
            instance = new BjOkHttpClient();
        }
        return instance;
    }

    /**
     * The query parameters are already in the url.
     */
    public void get(String url, IBjOkHttpCallback callback) {
        Request request = new Request.Builder().url(url).get().build();
        enqueue(request, callback);
    }

    /**
     * A form post of params.
     */
    public void post(String url, Map<String, String> params, IBjOkHttpCallback callback) {
        FormBody.Builder builder = new FormBody.Builder();
        // Each map entry becomes one form field, so params must not be null.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        enqueue(request, callback);
    }

    private void enqueue(Request request, final IBjOkHttpCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Covers connection errors and cancelled calls; an HTTP error status arrives in
                // success instead.
                callback.failed(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response is handed over as it is, and the callback reads its body.
                callback.success(response);
            }
        });
    }
}
