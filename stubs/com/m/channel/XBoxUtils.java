package com.m.channel;

import android.util.Base64;

/**
 * Stand-in for the channel's XBoxUtils: decodes the storage-login file, which holds the auth code
 * in Base64.
 */
public class XBoxUtils {

    public static String decode(String text) {
        try {
            return new String(Base64.decode(text, Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
