package com.drateto.function.util;

import android.content.Context;

import com.drateto.finance.sqlite.util.PreferenceStore;

/**
 * Builds the custom-group data that the quote server's UPDATEGROUP takes, from the groups kept in
 * CustomListDb, and keeps the data the server last accepted.
 * <p>
 * Group data: "gid:name:code,code,...;gid:name:...", every group of the account in order.
 * Symbol data (the codes just taken out of a group): "gid:code,code", empty when none.
 */
public final class GroupUtil {

    /** Preference holding the group data the server last accepted. */
    public static final String KEY_GROUP_DATA = "CUSTOM_GROUP_DATA";
    /** Preference holding the push token that data was saved with. */
    public static final String KEY_GROUP_TOKEN = "CUSTOM_GROUP_TOKEN";

    private GroupUtil() {
    }

    /** The codes of the group's stocks in order (empty when it holds none). */
    public static String[] getStockCodes(Context context, String gid) {
        return CustomListDb.getGroupCodes(context, gid);
    }

    /** Same as getStockCodes. */
    public static String[] getGroupCodes(Context context, String gid) {
        return getStockCodes(context, gid);
    }

    /**
     * The group data of every stored group, with the codes of group gid replaced by codes
     * (comma separated). A gid not stored yet is added at the end.
     */
    public static String buildGroupData(Context context, String gid, String codes) {
        StringBuilder sb = new StringBuilder();
        boolean found = false;
        for (String id : CustomListDb.getGroupIds(context)) {
            String groupCodes;
            if (id.equals(gid)) {
                groupCodes = codes == null ? "" : codes;
                found = true;
            } else {
                groupCodes = join(CustomListDb.getGroupCodes(context, id));
            }
            appendGroup(sb, id, CustomListDb.getGroupName(context, id), groupCodes);
        }
        if (!found && gid != null) {
            appendGroup(sb, gid, gid, codes == null ? "" : codes);
        }
        return sb.toString();
    }

    private static void appendGroup(StringBuilder sb, String gid, String name, String codes) {
        if (sb.length() > 0) {
            sb.append(';');
        }
        sb.append(gid).append(':').append(name == null ? gid : name.replace(":", "").replace(";", ""))
                .append(':').append(codes);
    }

    /** "gid:codes" for the codes taken out of group gid, or "" when codes is empty. */
    public static String buildSymbolData(Context context, String gid, String codes) {
        if (codes == null || codes.length() == 0) {
            return "";
        }
        return gid + ":" + codes;
    }

    /**
     * Keeps the group data the server accepted (and the token it was sent with); extra, when not
     * null, is appended as further groups.
     */
    public static void saveGroupData(Context context, String token, String groupData, String extra) {
        String data = groupData == null ? "" : groupData;
        if (extra != null && extra.length() > 0) {
            data = data.length() == 0 ? extra : data + ";" + extra;
        }
        PreferenceStore.putString(context, KEY_GROUP_DATA, data);
        PreferenceStore.putString(context, KEY_GROUP_TOKEN, token == null ? "" : token);
    }

    private static String join(String[] codes) {
        StringBuilder sb = new StringBuilder();
        for (String code : codes) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(code);
        }
        return sb.toString();
    }
}
