package com.drateto.function.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;

import java.util.ArrayList;
import java.util.List;

/** The custom groups' ids and names as the watch list reads them (CustomListDb). */
public final class CustomGroupUtility {

    private CustomGroupUtility() {
    }

    public static ArrayList<String> getGroupIds(Context context, EnumSet.CustomListType type) {
        return CustomListDb.getGroupIds(context, type);
    }

    public static String getGroupName(Context context, String gid) {
        return CustomListDb.getGroupName(context, gid);
    }

    public static android.os.Bundle getGroupNameBundle(Context context, EnumSet.CustomListType type) {
        return CustomListDb.getGroupNameBundle(context, type);
    }

    /** The app's version ("name(code)"), for problem reports. */
    public static String getVersionInfo() {
        Context context = com.drateto.variable.utility.ColorUtil.appContext();
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName + "(" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Whether the page's function (its key) is offered: the configuration's "DISABLED_FUNCTIONS"
     * (comma separated) does not name it.
     */
    public static boolean isEnabled(String key) {
        Context context = com.drateto.variable.utility.ColorUtil.appContext();
        if (context == null || key == null) {
            return true;
        }
        String disabled = com.drateto.variable.utility.PropertyLoader.loadConfig(context).getProperty("DISABLED_FUNCTIONS", "");
        for (String name : disabled.split(",")) {
            if (name.trim().equals(key)) {
                return false;
            }
        }
        return true;
    }

    /** Keeps the names of the group's quoted items (so the group shows them before its quotes come). */
    public static void saveGroupItems(Context context, String gid, String[] gids, List<STKItem> items) {
        CustomListDb.saveNames(context, items);
    }

    /** Reads group gid's stocks and names again from storage. */
    public static void updateGroupNames(Context context, String gid) {
        CustomListDb.refreshGroup(context, gid);
    }
}
