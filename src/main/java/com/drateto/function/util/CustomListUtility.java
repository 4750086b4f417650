package com.drateto.function.util;

import android.content.Context;
import android.os.Bundle;

/**
 * The custom groups as the watch list names them (on GroupUtil / CustomListDb): their codes,
 * sizes, group data, and the stored names ("custom data").
 */
public final class CustomListUtility {

    private CustomListUtility() {
    }

    /** The stored groups' names and data, as getCustomData gives them. */
    public static final class CustomData {
        private final GroupUtil.GroupPreference preference;
        /** The group data, "gid:name:code,code;...". */
        public final String rawData;

        CustomData(Context context) {
            this.preference = GroupUtil.getPreference(context);
            this.rawData = GroupUtil.getCustomGroupInfo(context).content;
        }

        /** The names as "@"-separated "name<gid>:<name>" entries (URL-encoded unless plain). */
        public String getGroupOrder(boolean plain) {
            return preference.getGroupIds(plain);
        }
    }

    /** The stored groups' data and names (the default groups are made first when none is stored). */
    public static CustomData getCustomData(Context context) {
        CustomListDb.ensureDefaultGroups(context);
        return new CustomData(context);
    }

    /** Keeps the group data the server accepted for the account (key) and stores its groups. */
    public static void saveGroup(Context context, String key, String groupData, String extra) {
        GroupUtil.updateCustomList(context, key, groupData, extra);
    }

    /** Number of stocks in group gid. */
    public static int getCount(String gid) {
        return GroupUtil.getGroupSize(gid);
    }

    /** Group id -> the group's codes (String[]). */
    public static Bundle getGroupBundle(Context context) {
        return GroupUtil.getGroups(context);
    }

    /** The codes just taken out of group gid as the server takes them ("gid:code"). */
    public static String getGroupCodes(Context context, String gid, String removedCodes) {
        return GroupUtil.buildSymbolData(context, gid, removedCodes);
    }

    /** The codes of group gid in order, or null when it holds none. */
    public static String[] getStockCodes(Context context, String gid) {
        return GroupUtil.getGroupItems(context, gid);
    }

    /** Whether the groups carry the user's own names (kept with the groups on the server). */
    public static boolean isCloudGroupEnabled(Context context) {
        return GroupUtil.isCustomGroupNameEnabled(context);
    }

    /** The account's group data with group gid holding codes ("2330,2317," allowed). */
    public static String buildGroupData(Context context, String gid, String codes) {
        return GroupUtil.buildGroupItems(context, gid, codes);
    }
}
