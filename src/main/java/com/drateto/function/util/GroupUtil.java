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

    /**
     * Keeps code as the token the custom groups are synchronised with (the device's authorize
     * code) together with the group data; null group data clears it.
     */
    public static void saveAuthorizeCode(Context context, String code, String groupData, String extra) {
        saveGroupData(context, code, groupData, extra);
    }

    /** Forgets the group data the server accepted and its token. */
    public static void clear(Context context) {
        PreferenceStore.remove(context, KEY_GROUP_DATA);
        PreferenceStore.remove(context, KEY_GROUP_TOKEN);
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


    /** The codes of group gid in order, or null when it holds none. */
    public static String[] getGroupItems(Context context, String gid) {
        String[] codes = CustomListDb.getGroupCodes(context, gid);
        return codes.length == 0 ? null : codes;
    }

    /** Number of stocks in group gid (see CustomListDb.getGroupSize). */
    public static int getGroupSize(String gid) {
        return CustomListDb.getGroupSize(gid);
    }

    /**
     * Stores codes ("2330,2317," - trailing comma allowed) as group gid's stocks and returns the
     * account's group data after the change.
     */
    public static String saveGroupContent(Context context, String gid, String codes) {
        return CustomListDb.saveContent(context, gid, codes);
    }

    /** Reports to AddCustomHelper every code of group gid that a save added (not in codesBefore). */
    static void notifyAdded(Context context, String gid, String[] codesBefore) {
        java.util.Set<String> before = new java.util.HashSet<String>(java.util.Arrays.asList(codesBefore));
        String[] now = CustomListDb.getGroupCodes(context, gid);
        String[] names = CustomListDb.getStockNames(context, gid);
        for (int i = 0; i < now.length; i++) {
            if (!before.contains(now[i])) {
                com.drateto.variable.object.STKItem item = new com.drateto.variable.object.STKItem();
                item.setCode(now[i]);
                item.setName(names != null && i < names.length ? names[i] : now[i]);
                com.drateto.function.t9.AddCustomHelper.notifyAdded(gid, com.drateto.function.t9.AddCustomHelper.ADD_FROM_LIST,
                        item, i, false);
            }
        }
    }

    /** The symbol data of the codes taken out of group gid ("gid:code,code"), "" when none. */
    public static String getRemovedContent(Context context, String gid, String codes) {
        String trimmed = codes == null ? "" : codes.trim();
        while (trimmed.endsWith(",")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        return buildSymbolData(context, gid, trimmed);
    }

    /**
     * After the server accepted new group data: keeps it (saveGroupData) and stores the groups it
     * describes in CustomListDb.
     */
    public static void updateCustomList(Context context, String token, String groupData, String extra) {
        saveGroupData(context, token, groupData, extra);
        CustomListDb.saveGroup(context, com.drateto.variable.object.GlobalConfig.account,
                com.drateto.variable.object.GlobalConfig.serverAddress, groupData, extra);
    }

    /** Whether the user may give the custom groups names of their own (bool IsOpenEditGroupName). */
    public static boolean isCustomGroupNameEnabled(Context context) {
        return context.getResources().getBoolean(com.dralavia.R.bool.IsOpenEditGroupName);
    }

    /** The account's groups as stored: their data and their names. */
    public static CustomGroupInfo getCustomGroupInfo(Context context) {
        CustomGroupInfo info = new CustomGroupInfo();
        StringBuilder names = new StringBuilder();
        for (String gid : CustomListDb.getGroupIds(context)) {
            String name = CustomListDb.getGroupName(context, gid);
            info.groupIds.add(gid);
            info.groupNames.add(name == null ? gid : name);
        }
        info.content = buildGroupData(context, null, null);
        return info;
    }

    /** Group data and names of the account's custom groups. */
    public static final class CustomGroupInfo {
        /** The group data, "gid:name:code,code;...". */
        public String content = "";
        public final java.util.ArrayList<String> groupIds = new java.util.ArrayList<String>();
        public final java.util.ArrayList<String> groupNames = new java.util.ArrayList<String>();

        /**
         * The names as "@"-separated entries "name<gid>:<name>", the name URL-encoded (UTF-8)
         * unless plain is true; e.g. "name1:%E8%87%AA%E9%81%B81@name2:...".
         */
        public String getGroupNameString(boolean plain) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < groupIds.size(); i++) {
                if (sb.length() > 0) {
                    sb.append('@');
                }
                String name = groupNames.get(i);
                if (!plain) {
                    try {
                        name = java.net.URLEncoder.encode(name, "UTF-8");
                    } catch (java.io.UnsupportedEncodingException e) {
                        throw new IllegalStateException(e);
                    }
                }
                sb.append("name").append(groupIds.get(i)).append(':').append(name);
            }
            return sb.toString();
        }
    }

    /** The account's group data with group gid holding codes ("2330,2317," allowed). */
    public static String buildGroupItems(Context context, String gid, String codes) {
        String trimmed = codes == null ? "" : codes.trim();
        while (trimmed.endsWith(",")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        return buildGroupData(context, gid, trimmed);
    }

    /** Same as getRemovedContent. */
    public static String buildDeleteItems(Context context, String gid, String codes) {
        return getRemovedContent(context, gid, codes);
    }

    /** Whether any custom group is stored. */
    public static boolean hasGroupList(Context context) {
        return CustomListDb.getGroupIds(context).length > 0;
    }

    /** The stored groups' ids and names (see CustomGroupInfo). */
    public static GroupPreference getPreference(Context context) {
        return new GroupPreference(getCustomGroupInfo(context));
    }

    /** The group ids and names of the account as the group editors read them. */
    public static final class GroupPreference {
        private final CustomGroupInfo info;

        /** The device the groups are kept for (the crash report of an emptied group names it). */
        public final String deviceId;

        GroupPreference(CustomGroupInfo info) {
            this.info = info;
            this.deviceId = com.drateto.variable.object.GlobalConfig.getDeviceId();
        }

        /**
         * The names as "@"-separated "name<gid>:<name>" entries (URL-encoded unless plain), the
         * form buildGroupContent applies.
         */
        public String getGroupIds(boolean plain) {
            return info.getGroupNameString(plain);
        }

        /** getGroupIds under the screen detail's name. */
        public String exportGroups(boolean plain) {
            return getGroupIds(plain);
        }

        /** getGroupIds under the finance list's name. */
        public String getNames(boolean plain) {
            return getGroupIds(plain);
        }
    }


    /** The user id the custom groups are kept for (the signed-in login's user id). */
    public String name = "";
    /** The account the custom groups are kept for (the signed-in login's id). */
    public String code = "";

    /** The owner of the custom groups on this device: the signed-in login's user id and id. */
    public static GroupUtil getInstance(Context context) {
        com.drateto.loginflow.LoginHelper.init(context);
        GroupUtil owner = new GroupUtil();
        owner.name = com.drateto.loginflow.LoginHelper.getUserId();
        owner.code = com.drateto.loginflow.LoginHelper.getLoginId();
        owner.groupList.addAll(java.util.Arrays.asList(CustomListDb.getGroupIds(context)));
        return owner;
    }

    /** Same as buildGroupItems: the account's group data with group gid holding codes. */
    public static String buildGroupCodes(Context context, String gid, String codes) {
        return buildGroupItems(context, gid, codes);
    }

    /**
     * The user's names of the groups as "@"-separated "name<gid>:<URL-encoded name>" entries;
     * a non-empty newName replaces group gid's name.
     */
    public static String buildGroupNames(Context context, String gid, String newName) {
        CustomGroupInfo info = getCustomGroupInfo(context);
        if (newName != null && newName.length() > 0) {
            int index = info.groupIds.indexOf(gid);
            if (index >= 0) {
                info.groupNames.set(index, newName);
            }
        }
        return info.getGroupNameString(false);
    }

    /** Same as updateCustomList: keeps accepted group data and stores its groups. */
    public static void saveGroup(Context context, String account, String groupData, String extra) {
        updateCustomList(context, account, groupData, extra);
    }

    /** The stored groups' codes (see getGroups), or null when no group is stored. */
    public static android.os.Bundle loadGroups(Context context) {
        return hasGroupList(context) ? getGroups(context) : null;
    }

    /** Group id -> the group's codes (String[]) in order, for every stored group. */
    public static android.os.Bundle getGroups(Context context) {
        android.os.Bundle groups = new android.os.Bundle();
        for (String gid : CustomListDb.getGroupIds(context)) {
            groups.putStringArray(gid, CustomListDb.getGroupCodes(context, gid));
        }
        return groups;
    }

    /**
     * The account's group data with code added to group gid (kept as it is when the group holds
     * it already): what the server is sent to add a stock to a group.
     */
    public static String findGroupId(Context context, String gid, String code) {
        java.util.List<String> codes = new java.util.ArrayList<String>(java.util.Arrays.asList(CustomListDb.getGroupCodes(context, gid)));
        if (code != null && code.length() > 0 && !codes.contains(code)) {
            codes.add(code);
        }
        return buildGroupData(context, gid, join(codes.toArray(new String[0])));
    }

    /** Whether any group is stored (hasGroupList). */
    public static boolean hasGroups(Context context) {
        return hasGroupList(context);
    }

    /** The stored groups' names as the group requests carry them (getPreference). */
    public static GroupPreference getGroupStore(Context context) {
        return getPreference(context);
    }

    /** The group data the server accepted (an added stock): kept and stored (updateCustomList). */
    public static void saveGroupItem(Context context, String account, String groupData, String extra) {
        updateCustomList(context, account, groupData, extra);
    }

    /** Number of stocks in group gid (getGroupSize). */
    public static int countItems(String gid) {
        return getGroupSize(gid);
    }

    /** The TV group list's names: the codes of group gid (getGroupItems), the groups (loadGroups / getGroups). */
    public static String[] getCodeArray(Context context, String gid) {
        return getGroupItems(context, gid);
    }

    public static android.os.Bundle peekGroupBundle(Context context) {
        return loadGroups(context);
    }

    public static android.os.Bundle getGroupBundle(Context context) {
        return getGroups(context);
    }

    /** loadGroups / getGroups under the names the TV detail price page uses. */
    public static android.os.Bundle peekGroupData(Context context) {
        return loadGroups(context);
    }

    public static android.os.Bundle getGroupData(Context context) {
        return getGroups(context);
    }

    /** Number of stocks in group gid; same as getGroupSize. */
    public static int getItemCount(String gid) {
        return getGroupSize(gid);
    }

    /** The codes of group gid, comma separated, in order ("" when it holds none). */
    public static String getItemCodes(Context context, String gid) {
        String[] codes = CustomListDb.getGroupCodes(context, gid);
        return codes == null ? "" : String.join(",", codes);
    }

    /**
     * Binds the custom groups to a mobile authorize code (e.g. all zeros after a logout, which
     * unbinds them); same as saveAuthorizeCode.
     */
    public static void bindMobile(Context context, String code, String groupData, String extra) {
        saveAuthorizeCode(context, code, groupData, extra);
    }

    /** The ids of the account's custom groups when the instance was made (getInstance). */
    public final java.util.ArrayList<String> groupList = new java.util.ArrayList<String>();

    // ---------------------------------------------------------------- watch list pages

    /** Group id -> the group's codes (String[]) in order (same as getGroups). */
    public static android.os.Bundle getGroupStocks(Context context) {
        return getGroups(context);
    }

    /**
     * Whether the group names come as "name<gid>:<URL-encoded name>" entries: the user may name
     * the groups and groups are stored.
     */
    public static boolean hasEncodedGroupNames(Context context) {
        return isCustomGroupNameEnabled(context) && hasGroupList(context);
    }

    // ---------------------------------------------------------------- finance list (big quote)

    /** buildGroupData under the finance list's name. */
    public static String buildGroupString(Context context, String gid, String codes) {
        return buildGroupData(context, gid, codes);
    }

    /** Whether groups (and so their names) are stored: hasGroupList. */
    public static boolean hasGroupNames(Context context) {
        return hasGroupList(context);
    }

    /** The symbol data of code taken out of group gid (buildSymbolData). */
    public static String getDeleteInfo(Context context, String gid, String code) {
        return buildSymbolData(context, gid, code);
    }

    /** buildGroupData under the viewpager list's name. */
    public static String buildGroupList(Context context, String gid, String codes) {
        return buildGroupData(context, gid, codes);
    }

    /** getDeleteInfo under the viewpager list's name. */
    public static String buildRemoveData(Context context, String gid, String code) {
        return getDeleteInfo(context, gid, code);
    }

    /** getPreference under the viewpager list's name. */
    public static GroupPreference getGroupInfo(Context context) {
        return getPreference(context);
    }

    /** The groups carry names of the user's own (language-dependent titles): isCustomGroupNameEnabled. */
    public static boolean useLocalizedNames(Context context) {
        return isCustomGroupNameEnabled(context);
    }

    /** Group id -> the group's codes (String[]), for every stored group (same as getGroups). */
    public static android.os.Bundle getStore(Context context) {
        return getGroups(context);
    }
}
