/*
 * Stores and reads values in a single private SharedPreferences file. put writes a Boolean as a
 * boolean and anything else as a String, then applies asynchronously. get picks the read by the
 * default's type, so a key must be read with a default of the type it was written with. clear
 * empties the whole file at once.
 */
package com.jalvolia.zhengju.cloud.framework.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具: one file; get returns the stored value typed like the default
 * (String or Boolean).
 */
public class SPUtils {

    private static final String FILE_NAME = "share_data";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else {
            // Callers may pass only Boolean or String here; any other type fails this cast.
            editor.putString(key, (String) object);
        }
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = sp(context);
        if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        }
        return sp.getString(key, (String) defaultObject);
    }

    /**
     * 清除所有数据
     */
    public static void clear(Context context) {
        sp(context).edit().clear().apply();
    }
}
