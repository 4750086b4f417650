package com.push.client;

/**
 * One push channel of the app as the phone status page lists it: its name, the key its state is
 * kept under (null for the channel's default key) and that default key.
 */
public class PushItem {

    public final String name;
    public final String key;
    public final String defaultKey;

    public PushItem(String name, String key, String defaultKey) {
        this.name = name;
        this.key = key;
        this.defaultKey = defaultKey;
    }
}
