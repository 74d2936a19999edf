package com.jalvolia.zhengju.cloud.framework.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.SneakyThrows;

/**
 * AES/ECB/PKCS5Padding with a 16-byte key, output Base64 (NO_WRAP); the server decrypts with the
 * same key.
 */
public class AESUtils {

    private static final String KEY = "zhengju-cloud-16";

    @SneakyThrows
    public static String aesEncrypt(String content) {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key is 16 UTF-8 bytes, so this is AES-128; a key that is not 16, 24 or 32 bytes
        // fails init, rethrown unchecked by SneakyThrows.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.encodeToString(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
