package com.drateto.securities.utility;

import android.util.Base64;

/** Turns the sign data's bytes into the text an order carries (Base64, one line). */
public class FormatAdapter {

    public String toBase64(byte[] data) {
        return data == null ? "" : Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
