package com.drateto.variable.object.trade;

/**
 * An activity of a trade app that keeps the custom lists in step with the broker's cloud. Pages
 * hand it their group edits; when the host is no such activity the pages save on their own.
 */
public interface TradeActivity {

    /**
     * Starts the cloud sync of group gid. True when the activity took the edit over (it finishes
     * the flow and tells listener), false when the page goes on by itself.
     */
    boolean syncCloud(String gid, ICloudSyncListener.ActionType type, ICloudSyncListener listener);

    /** Same as syncCloud, for actions without a result (e.g. showing the sync button's state). */
    void onSyncAction(String gid, ICloudSyncListener.ActionType type, ICloudSyncListener listener);

    /** syncCloud under the screen detail's name (the result is the listener's). */
    default void syncGroup(String gid, ICloudSyncListener.ActionType type, ICloudSyncListener listener) {
        syncCloud(gid, type, listener);
    }

    /** Keeps the listener of the page shown (the last one given). */
    default void setTradeListener(TradeListener listener) {
        Listeners.current = listener;
    }

    /** The trade listener handed over last. */
    final class Listeners {
        public static TradeListener current;

        private Listeners() {
        }
    }
}
