package com.limelight.moonlight.utils;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Requests to the rental service. Each call names a path under the base URL, adds its
 * parameters, picks GET or POST (form or JSON body), then runs asynchronously or blocks.
 * The base URL is a setting that the app reads at start.
 */
public class OkHttpUtils {

    private static final MediaType JSON_TYPE = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private static volatile String baseUrl = "";

    private final Map<String, String> params = new LinkedHashMap<>();
    private String url;
    private Request request;

    /**
     * Both callbacks run on OkHttp's thread, not the UI thread.
     */
    public interface ICallBack {
        void onSuccessful(Call call, String data);

        void onFailure(Call call, String errorMsg);
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static OkHttpUtils builder() {
        return new OkHttpUtils();
    }

    public OkHttpUtils url(String path) {
        url = baseUrl + path;
        return this;
    }

    public OkHttpUtils addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public OkHttpUtils get() {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            urlBuilder.addQueryParameter(param.getKey(), param.getValue());
        }
        request = new Request.Builder().url(urlBuilder.build()).get().build();
        return this;
    }

    /**
     * @param json true sends the parameters as one JSON object, false as a form
     */
    public OkHttpUtils post(boolean json) {
        RequestBody body;
        if (json) {
            body = RequestBody.create(JSON.toJSONString(params), JSON_TYPE);
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
            }
            body = form.build();
        }
        request = new Request.Builder().url(url).post(body).build();
        return this;
    }

    /**
     * A reply other than HTTP 2xx, like a failed connection, goes to onFailure.
     */
    public void async(ICallBack callBack) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onFailure(call, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        callBack.onFailure(call, "HTTP " + r.code());
                        return;
                    }
                    callBack.onSuccessful(call, r.body().string());
                }
            }
        });
    }

    /**
     * Blocks until the reply arrives and returns its body.
     */
    public String sync() throws IOException {
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body().string();
        }
    }
}
