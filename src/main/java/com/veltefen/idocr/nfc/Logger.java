package com.veltefen.idocr.nfc;

import android.util.Log;

/**
 * NFC log; level is an android.util.Log priority.
 */
public class Logger {

    public static int level = Log.DEBUG;

    public static void log(String msg, int level) {
        // level goes straight to Log.println, so it must be a Log priority such as Log.DEBUG.
        Log.println(level, "NfcCardReader", msg);
    }
}
