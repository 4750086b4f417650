package com.drateto.variable.utility;

import android.content.Context;

import com.drateto.function.ResourceIds;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Reads the app's key=value resources: the configuration (raw/config) and the display texts
 * (raw/message), both UTF-8. Each is read once and then shared.
 */
public final class PropertyLoader {

    private static Properties config;
    private static Properties messages;

    private PropertyLoader() {
    }

    /** The configuration properties (raw/config). */
    public static synchronized Properties loadConfig(Context context) {
        if (config == null) {
            config = readRaw(context, ResourceIds.config);
        }
        return config;
    }

    /** The display texts (raw/message). */
    public static synchronized Properties loadMessages(Context context) {
        if (messages == null) {
            messages = readRaw(context, ResourceIds.message);
        }
        return messages;
    }

    /** Reads one raw resource as UTF-8 properties. */
    static Properties readRaw(Context context, int rawId) {
        Properties properties = new Properties();
        try (InputStream in = context.getResources().openRawResource(rawId);
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read raw resource 0x" + Integer.toHexString(rawId), e);
        }
        return properties;
    }
}
