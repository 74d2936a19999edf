package com.jalvolia.zhengju.cloud.framework.util;

import android.util.Log;

/**
 * 日志工具
 */
public class HouLogUtils {

    /**
     * Filter logcat by this tag to see every HouLogUtils message.
     */
    private static final String TAG = "HouLog";

    public static void e(String msg) {
        // Log.e rejects a null message; callers pass throwable.getMessage(), which may be null.
        Log.e(TAG, String.valueOf(msg));
    }
}
