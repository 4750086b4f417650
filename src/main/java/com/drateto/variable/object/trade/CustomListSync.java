package com.drateto.variable.object.trade;

import com.drateto.variable.object.STKItem;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The trade side's view of the custom lists: which groups the broker's cloud manages (those may
 * not be edited here) and the content last synced for each group. Without a cloud account no
 * group is managed, every edit is allowed and group data is sent as the page built it.
 */
public class CustomListSync {

    private final Set<String> cloudGroups = new HashSet<String>();
    private final Map<String, String> contents = new LinkedHashMap<String, String>();
    /** Group data in the cloud's form, set while a cloud account is signed in. */
    private String cloudGroupData;

    /** Marks a group as managed by the cloud (true) or by the app (false). */
    public synchronized void setCloudGroup(String gid, boolean managed) {
        if (managed) {
            cloudGroups.add(gid);
        } else {
            cloudGroups.remove(gid);
        }
    }

    /** Sets the group data the cloud expects while its account is signed in; null when signed out. */
    public synchronized void setCloudGroupData(String groupData) {
        cloudGroupData = groupData;
    }

    /** Whether the stocks of group gid may be changed here (false for cloud-managed groups). */
    public synchronized boolean canEdit(String gid, String[] codes, STKItem[] items) {
        return gid == null || !cloudGroups.contains(gid);
    }

    /**
     * The group data to send instead of groupData: the cloud's form while a cloud account is
     * signed in, null when the page's own data is to be sent.
     */
    public synchronized String convertGroupContent(String groupData) {
        if (cloudGroupData == null || cloudGroups.isEmpty()) {
            return null;
        }
        return cloudGroupData;
    }

    /** Keeps the content (codes) group gid has after a saved edit. */
    public synchronized void updateContent(String gid, String content) {
        contents.put(gid, content == null ? "" : content);
    }

    /** The content last kept for group gid, or null. */
    public synchronized String getContent(String gid) {
        return contents.get(gid);
    }
}
