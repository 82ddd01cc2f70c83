package com.ky.youke.utils;

import com.ky.youke.bean.base.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Asynchronous requests on one shared OkHttpClient. The callbacks run on OkHttp's threads.
 */
public class OkHttpUtils {
    private static OkHttpClient client = new OkHttpClient();

    public static void doGet(String url, Callback callback) {
        Request request = new Request.Builder().url(url).get().build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * The params are added to the url's query.
     */
    public static void doGet(String url, List<RequestParams> params, Callback callback) {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (RequestParams param : params) {
            builder.addQueryParameter(param.getKey(), param.getValue());
        }
        Request request = new Request.Builder().url(builder.build()).get().build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * A form post of params.
     */
    public static void doPost(String url, List<RequestParams> params, Callback callback) {
        FormBody.Builder builder = new FormBody.Builder();
        for (RequestParams param : params) {
            builder.add(param.getKey(), param.getValue());
        }
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * Whether a reply's body has code 1, which the server answers for a request it carried out.
     */
    public static boolean isSuccess(String body) {
        try {
            return new JSONObject(body).optInt("code") == 1;
        } catch (JSONException e) {
            return false;
        }
    }
}
