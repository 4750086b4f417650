package com.drateto.variable.object.trade;

/** What a page hands a CloudSyncHost to be told of the trade session (the host keeps the last one). */
public interface SessionListener {
}
