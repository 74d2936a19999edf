/*
 * Builds the Retrofit service once, when the class loads. Its calls pass through one OkHttp
 * interceptor, decode JSON bodies with Gson and return RxJava observables. getApiStores hands that
 * same service to every caller, and toRequestBody wraps a JSON string for endpoints that take a
 * raw body.
 */
package com.jalvolia.zhengju.cloud.framework.retrofit;

import android.content.Context;

import com.jalvolia.zhengju.cloud.exception.UnauthorizedException;

import java.net.HttpURLConnection;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's one Retrofit client (ApiClient hands out the same service). The system property
 * "app.baseUrl" (e.g. "http://127.0.0.1:8080/") replaces ConstantURLs.BaseUrl at the start of
 * every request URL, the absolute ones included. An HTTP 401 fails the call with
 * UnauthorizedException.
 */
public class ApiClient2 {

    private static final ApiStores API_STORES = new Retrofit.Builder()
            .baseUrl(ConstantURLs.BaseUrl)
            .client(new OkHttpClient.Builder().addInterceptor(chain -> {
                Request request = chain.request();
                // The property is read on each request, so setting or changing it after the client
                // is built still redirects later calls; when it is unset, URLs go out unchanged.
                String baseUrl = System.getProperty("app.baseUrl");
                String url = request.url().toString();
                if (baseUrl != null && url.startsWith(ConstantURLs.BaseUrl)) {
                    request = request.newBuilder().url(baseUrl + url.substring(ConstantURLs.BaseUrl.length())).build();
                }
                Response response = chain.proceed(request);
                if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    // The body is closed before throwing, because this response is never returned
                    // to a caller who could close it.
                    response.close();
                    throw new UnauthorizedException("登录已过期");
                }
                return response;
            }).build())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .build()
            .create(ApiStores.class);

    /**
     * Returns the same service for any context, null included.
     */
    public static ApiStores getApiStores(Context context) {
        return API_STORES;
    }

    public static RequestBody toRequestBody(String json) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
    }
}
