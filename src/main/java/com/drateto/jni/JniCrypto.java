package com.drateto.jni;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's own byte cipher (once a native library, now plain Java). The device key is 32 random
 * bytes made on first start and kept in the app's private preferences. Data is XORed with a key
 * stream of HMAC-SHA256(key, block number) blocks, so encoding and decoding are the same
 * operation and the result has the length of the input.
 */
public class JniCrypto {

    private static final String PREFS = "jni_crypto";
    private static final String KEY_NAME = "device_key";

    private static byte[] deviceKey;

    /** Loads the device key, making and storing it on the first start. */
    public static synchronized void initialize(Context context) {
        if (deviceKey != null) {
            return;
        }
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY_NAME, null);
        if (stored != null) {
            deviceKey = Base64.decode(stored, Base64.NO_WRAP);
        } else {
            byte[] key = new byte[32];
            new SecureRandom().nextBytes(key);
            prefs.edit().putString(KEY_NAME, Base64.encodeToString(key, Base64.NO_WRAP)).apply();
            deviceKey = key;
        }
    }

    public static void init(Context context) {
        initialize(context);
    }

    public static synchronized boolean isInitialized() {
        return deviceKey != null;
    }

    /** The device key; initialize must have run. */
    public static synchronized byte[] getDeviceKey() {
        if (deviceKey == null) {
            throw new IllegalStateException("JniCrypto is not initialized");
        }
        return deviceKey.clone();
    }

    /**
     * XORs data with the key stream of key (the device key when key is null), starting offset
     * bytes into the stream. Returns a new array; data is left as it is.
     */
    public static byte[] xorBytes(byte[] key, byte[] data, int offset) {
        byte[] k = key != null ? key : getDeviceKey();
        byte[] out = new byte[data.length];
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(k, "HmacSHA256"));
            long block = -1;
            byte[] stream = null;
            for (int i = 0; i < data.length; i++) {
                long pos = (long) offset + i;
                if (pos / 32 != block) {
                    block = pos / 32;
                    mac.reset();
                    stream = mac.doFinal(longBytes(block));
                }
                out[i] = (byte) (data[i] ^ stream[(int) (pos % 32)]);
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    /** Decodes what xorBytes encoded with the same key and offset. */
    public static byte[] decode(byte[] data, byte[] key, int offset) {
        return xorBytes(key, data, offset);
    }

    private static byte[] longBytes(long v) {
        byte[] b = new byte[8];
        for (int i = 7; i >= 0; i--) {
            b[i] = (byte) v;
            v >>>= 8;
        }
        return b;
    }
}
