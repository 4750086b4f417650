package com.drateto.securities.utility;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes the key that the info portal ("tendykey") receives in its address: the text's UTF-8
 * bytes in URL-safe Base64 without padding or line breaks, so it can stand in a query string.
 */
public class TendyEncoder {

    public String encode(String text) {
        byte[] bytes = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

}
