/*
 * Stand-in for the helper of the same name in the face-verification SDK (com.dtf.face), which is
 * not served here; only isNullorEmpty, the one method the app calls, is given.
 */
package com.dtf.face.utils;

public class StringUtil {

    public static boolean isNullorEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
