package com.drateto.variable.utility;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Turns theme colour keys (see com.drateto.skin.theme.color.ThemeColors) into colour values. A
 * key is a colour resource id, or an attribute id that the current theme resolves.
 */
public final class ColorUtil {

    private static Context appContext;

    private ColorUtil() {
    }

    /** Sets the context whose resources and theme resolve the keys. */
    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The app's context (the one set with init, else the running application's); public form of context(). */
    public static Context appContext() {
        return context();
    }

    static Context context() {
        if (appContext == null) {
            try {
                Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                if (app != null) {
                    appContext = (Context) app;
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("ColorUtil used before a context was set", e);
            }
            if (appContext == null) {
                throw new IllegalStateException("ColorUtil used before a context was set");
            }
        }
        return appContext;
    }

    /** The colour value of a theme key: a colour resource or a theme attribute. */
    public static int getColor(int key) {
        Context context = context();
        Resources res = context.getResources();
        if ("attr".equals(res.getResourceTypeName(key))) {
            return resolveAttribute(key);
        }
        if ("drawable".equals(res.getResourceTypeName(key))) {
            // a background role: callers hand it to setBackgroundResource
            return key;
        }
        return res.getColor(key, context.getTheme());
    }

    /**
     * Resolves a key through the current theme. An attribute id gives the colour its theme item
     * holds; a colour resource id gives that colour.
     */
    public static int resolveAttribute(int key) {
        Context context = context();
        Resources res = context.getResources();
        if ("drawable".equals(res.getResourceTypeName(key))) {
            // a background role (ScreenRotateFragment's button background) gives the drawable itself
            return key;
        }
        if (!"attr".equals(res.getResourceTypeName(key))) {
            return res.getColor(key, context.getTheme());
        }
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(key, value, true)) {
            throw new Resources.NotFoundException("Theme has no value for " + res.getResourceName(key));
        }
        if (value.resourceId != 0 && value.type < TypedValue.TYPE_FIRST_COLOR_INT) {
            return res.getColor(value.resourceId, context.getTheme());
        }
        return value.data;
    }

    /**
     * The theme's value for a key: a drawable key (a role drawn as a background) gives the drawable
     * resource itself, a colour or attribute key gives the colour value.
     */
    public static int getThemeValue(int key) {
        Resources res = context().getResources();
        if ("drawable".equals(res.getResourceTypeName(key))) {
            return key;
        }
        return getColor(key);
    }

    /** Same as getThemeValue. */
    public static int resolve(int key) {
        return getThemeValue(key);
    }

    /** Same as getThemeValue: a colour for a colour key, the drawable for a background key. */
    public static int resolveAttr(int key) {
        return getThemeValue(key);
    }

    /** The colour value of a theme key; same as getColor. */
    public static int resolveColor(int key) {
        return getColor(key);
    }

    /** The colour value of a theme key; same as getColor. */
    /** getColor under the name the news detail uses. */
    public static int toColor(int key) {
        return getColor(key);
    }

    public static int getColorValue(int key) {
        return getColor(key);
    }

    /** The colour value of a theme key; same as getColor. */
    public static int getThemeColor(int key) {
        return getColor(key);
    }

    /** Same as getThemeValue: the drawable of a background key, else the colour. */
    public static int getAttrValue(int key) {
        return getThemeValue(key);
    }

    /** Same as getThemeValue. */
    public static int getResourceId(int key) {
        return getThemeValue(key);
    }

    /** The drawable of a background key in the current theme (getThemeValue; message pages). */
    public static int getThemeDrawable(int key) {
        return getThemeValue(key);
    }
}
