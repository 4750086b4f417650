package com.drateto.appwidget.storage;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small named blobs kept in the app's private files, one file per key.
 */
public final class Utility {

    private static final String DIRECTORY = "storage";

    private Utility() {
    }

    private static File fileFor(Context context, String key) {
        File dir = new File(context.getFilesDir(), DIRECTORY);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Keys may hold characters that are not valid in file names.
        StringBuilder name = new StringBuilder();
        for (char c : key.toCharArray()) {
            if (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.') {
                name.append(c);
            } else {
                name.append('%').append(Integer.toHexString(c));
            }
        }
        return new File(dir, name.toString());
    }

    /** The bytes saved under key, or null when nothing was saved or the file cannot be read. */
    public static byte[] loadData(Context context, String key) {
        File file = fileFor(context, key);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /** Saves data under key, replacing what was there. Returns false when it cannot be written. */
    public static boolean saveData(Context context, String key, byte[] data) {
        File file = fileFor(context, key);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
