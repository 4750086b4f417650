package com.drateto.variable.utility;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Theme keys (see com.drateto.skin.theme.color.ThemeColors) as resources for setBackgroundResource.
 */
public final class ThemeUtil {

    private ThemeUtil() {
    }

    /**
     * The resource of a background key: a colour or drawable resource as it is; an attribute gives
     * the resource the current theme holds for it.
     */
    public static int getColorResource(int key) {
        Context context = ColorUtil.context();
        Resources res = context.getResources();
        if (!"attr".equals(res.getResourceTypeName(key))) {
            return key;
        }
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(key, value, true) || value.resourceId == 0) {
            throw new Resources.NotFoundException("Theme has no resource for " + res.getResourceName(key));
        }
        return value.resourceId;
    }
}
