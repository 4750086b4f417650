package com.drateto.variable.utility;

import android.content.Context;

import com.drateto.function.ResourceIds;
import com.drateto.securities.utility.JsonUtility;

import org.json.JSONException;
import org.json.JSONObject;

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

    /**
     * Puts one setting into a JSON object under its name, arrays and maps as JSON arrays and
     * objects (see JsonUtility.putValue); null values are left out.
     */
    public static void putJsonValue(Object value, Class<?> type, JSONObject json, String name) throws JSONException {
        JsonUtility.putValue(value, type, json, name);
    }

    /** The display texts (raw/message); same as loadMessages. */
    public static Properties loadTextProperties(Context context) {
        return loadMessages(context);
    }

    /** The configuration (raw/config); same as loadConfig. */
    public static Properties loadConfigProperties(Context context) {
        return loadConfig(context);
    }

    /** The display texts (raw/message); same as loadMessages. */
    public static Properties getTextProperties(Context context) {
        return loadMessages(context);
    }

    /** The configuration (raw/config); same as loadConfig. */
    public static Properties getConfigProperties(Context context) {
        return loadConfig(context);
    }

    /**
     * The body of a telegram as the parsers read it: a gzip-compressed body is unpacked, any
     * other body is returned as it came.
     */
    public static byte[] decode(byte[] content) {
        if (content == null || content.length < 2
                || (content[0] & 0xff) != 0x1f || (content[1] & 0xff) != 0x8b) {
            return content;
        }
        try (java.util.zip.GZIPInputStream in = new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(content))) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot unpack telegram body", e);
        }
    }

    /** A file saved earlier in the app's private storage, or null when there is none. */
    public static byte[] readFile(Context context, String fileName) {
        java.io.File file = new java.io.File(context.getFilesDir(), fileName);
        if (!file.isFile()) {
            return null;
        }
        try {
            return java.nio.file.Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return null;
        }
    }

    /** Saves data as a file in the app's private storage; false when it could not be written. */
    public static boolean writeFile(Context context, String fileName, byte[] data) {
        try (java.io.FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Reads UTF-8 key=value text into properties; null gives empty properties. */
    public static Properties toProperties(byte[] data) {
        Properties properties = new Properties();
        if (data == null) {
            return properties;
        }
        try (Reader reader = new InputStreamReader(new java.io.ByteArrayInputStream(data), StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read properties text", e);
        }
        return properties;
    }
}
