package com.drateto.function.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

/** The watch list's custom-group edits: the key groups are kept under, their names and menu commands. */
public final class CustomGroupHelper {

    private CustomGroupHelper() {
    }

    /** The key (token) the groups of a login are kept under: the login id, "" when none. */
    public static String getGroupKey(String loginId) {
        return loginId == null ? "" : loginId;
    }

    /** The group content to send: group data with the names entries when withNames (see FunctionUtil.buildGroupContent). */
    public static String buildGroupNames(boolean withNames, String groupData, String groupNames) {
        return FunctionUtil.buildGroupContent(withNames, groupData, groupNames);
    }

    /** Keeps the group data the server accepted, with the key it was sent under. */
    public static void saveGroupName(Context context, String key, String groupData) {
        GroupUtil.saveGroupData(context, key, groupData, null);
    }

    /** Runs a long-press command on the row at position (see FunctionUtil.runMenuAction). */
    public static void handleMenuCommand(Activity activity, String gid, String cmd, int position, Bundle config,
                                         String[] codes, Bundle itemBundle, ArrayList<STKItem> items, IFunction host,
                                         STKItem item, ImageView icon) {
        FunctionUtil.runMenuAction(activity, gid, cmd, position, config, codes, itemBundle, items, host, item, icon);
    }
}
