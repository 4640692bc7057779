package com.limelight.moonlight.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes the identity fields of the real-name check for transport; the service decodes them.
 */
public class CommonUtils {

    public static String encryptIdentifyNum(String identifyNum) {
        return encode(identifyNum);
    }

    public static String encryptUserName(String userName) {
        return encode(userName);
    }

    private static String encode(String value) {
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
