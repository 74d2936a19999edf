package org.webrtc.utils;

import android.util.Log;

/**
 * Log levels used by the voice engine: b error, c info.
 */
public class AlivcLog {

    /**
     * Thin wrappers with no level check; every call goes to Log.
     */
    public static void b(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void c(String tag, String msg) {
        Log.i(tag, msg);
    }
}
