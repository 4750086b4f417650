package com.drateto.variable.object.trade;

/**
 * An activity that keeps the custom groups in step with the broker's cloud for the watch list:
 * sync starts a sync of group gid (true when the host took the edit over and will tell listener),
 * setSessionListener hands it the page's trade-session listener. Hosts without a cloud simply do
 * not implement it, and the page saves on its own.
 */
public interface CloudSyncHost {

    boolean sync(String gid, ICloudSyncListener.ActionType type, ICloudSyncListener listener);

    void setSessionListener(SessionListener listener);
}
