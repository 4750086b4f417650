package com.drateto.variable.object.trade;

/**
 * Told when a cloud sync of the custom lists (run by a trade activity, see TradeActivity /
 * CloudSyncHost) has finished. Pages that only start a sync pass a listener without overrides.
 */
public interface ICloudSyncListener {

    /** What a sync was started for. */
    enum ActionType {
        /** a group's stocks were edited */
        Edit,
        /** another group was chosen */
        Switch,
        /** the sync button's state is to be shown */
        SyncButtonState
    }

    /** The sync of group groupId finished; success is false when the cloud refused it. */
    default void onCloudSyncFinished(String groupId, ActionType type, boolean success) {
        // optional callback: pages that only start a sync do not follow its end
    }
}
