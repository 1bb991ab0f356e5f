package com.base.networkmodule;

import android.util.Base64;

/**
 * Base64 text of binary data: encode gives one line without line breaks, decode also reads text
 * with line breaks.
 */
public class Base64Codec {

    public static String encode(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return text == null ? null : Base64.decode(text, Base64.DEFAULT);
    }
}
