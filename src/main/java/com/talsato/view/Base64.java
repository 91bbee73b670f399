package com.talsato.view;

/**
 * Base64 text for image bytes sent to the server: standard alphabet, no line breaks.
 */
public class Base64 {

    public static String encodeBytes(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
