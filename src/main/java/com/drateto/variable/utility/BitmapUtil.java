package com.drateto.variable.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/** Pictures the app ships in its assets (e.g. "SmartChooseStock/<id>@<code>.png"). */
public final class BitmapUtil {

    private BitmapUtil() {
    }

    /** The asset at path as a bitmap, or null when the app has no such picture. */
    public static Bitmap loadBitmap(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
