package com.jalvolia.zhengju.cloud.framework.retrofit;

import android.content.Context;

/**
 * Older entry point kept by ChangePswDao and UpDateApkUtil; both services are ApiClient2's one
 * Retrofit client (it also serves the streamed APK download).
 */
public class ApiClient {

    private static final ApiClient INSTANCE = new ApiClient();

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    public ApiStores getRetrofitServiceHttp(Context context) {
        return ApiClient2.getApiStores(context);
    }

    /**
     * This is the same client as the HTTP service; getApiStores ignores its context, so null is
     * accepted here.
     */
    public ApiStores getRetrofitServiceDownload() {
        return ApiClient2.getApiStores(null);
    }
}
