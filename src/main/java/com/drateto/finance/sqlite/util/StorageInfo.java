package com.drateto.finance.sqlite.util;

/**
 * How the app stores its data; enableEncrypt (the encrypt resource, set at start-up) makes the
 * key-value database write its values encrypted.
 */
public class StorageInfo {

    private static final StorageInfo instance = new StorageInfo();

    public volatile boolean enableEncrypt = false;

    public static StorageInfo getInstance() {
        return instance;
    }
}
