package com.drateto.network;

import android.util.Log;

/**
 * Receives pushed quote updates and push-channel status from PushManager, on the main thread.
 * Screens name the two callbacks differently; every name is a default that hands over to the next
 * one, so an implementation overrides whichever name it uses.
 *
 * Data: onPush(channel, key, data) with key the item code and data the pushed item text (see
 * ParserTelegram.parse(ParserType.PUSH, data)). Status: onError(channel, message).
 */
public interface PushListener {

    default void onPush(String channel, String key, byte[] data) {
        onPushData(channel, key, data);
    }

    default void onPushData(String channel, String key, byte[] data) {
        onReceive(channel, key, data);
    }

    default void onReceive(String channel, String key, byte[] data) {
        onDataReceived(channel, key, data);
    }

    default void onDataReceived(String channel, String key, byte[] data) {
        onPushBytes(channel, key, data);
    }

    default void onPushBytes(String channel, String key, byte[] data) {
        onData(channel, key, data);
    }

    /** onPushBytes under the name the viewpager list uses. */
    default void onData(String channel, String key, byte[] data) {
        onPushReceived(channel, key, data);
    }

    /** The last name of the data chain (the chart pages'). */
    default void onPushReceived(String channel, String key, byte[] data) {
        Log.d("PushListener", "push " + channel + "/" + key + " not handled by " + getClass().getName());
    }

    default void onError(String channel, String message) {
        onPushNotify(channel, message);
    }

    default void onPushNotify(String channel, String message) {
        onPushStatus(channel, message);
    }

    default void onPushStatus(String channel, String message) {
        onPushError(channel, message);
    }

    default void onPushError(String channel, String message) {
        onPushText(channel, message);
    }

    default void onPushText(String channel, String message) {
        onReceiveEmpty(channel, message);
    }

    default void onReceiveEmpty(String channel, String message) {
        onTelegramMessage(channel, message);
    }

    default void onTelegramMessage(String channel, String message) {
        onPushMessage(channel, message);
    }

    default void onPushMessage(String channel, String message) {
        onMessage(channel, message);
    }

    /** onPushMessage under the name the finance list uses (a text push of the channel). */
    default void onMessage(String channel, String message) {
        onAck(channel, message);
    }

    /** onPushMessage under the name the watch list uses (an alert acknowledgement's text). */
    default void onAck(String channel, String message) {
        onPushEvent(channel, message);
    }

    /** onAck under the name the RT diagram uses. */
    default void onPushEvent(String channel, String message) {
        onPushStop(channel, message);
    }

    /** The last name of the status chain (also called when a push stream stops). */
    default void onPushStop(String channel, String message) {
        onPushFailed(channel, message);
    }

    /** onPushStop under the name the odd-lot diagram uses. */
    default void onPushFailed(String channel, String message) {
        onStatusChanged(channel, message);
    }

    /** The deal-volume page's name of the status chain. */
    default void onStatusChanged(String channel, String message) {
        onEvent(channel, message);
    }

    /** The last name of the status chain (the TV price page's). */
    default void onEvent(String channel, String message) {
        Log.d("PushListener", "push status " + channel + ": " + message);
    }

    /** The push stream of the channel ended (the stock detail style 3's name); same as onPushStop. */
    default void onPushEnd(String channel, String key) {
        onPushStop(channel, key);
    }

    /** A notice pushed on the channel (the finance list's name); same as onNotified. */
    default void onNotification(String channel, String message) {
        onNotified(channel, message);
    }

    /** A status notice of the channel; same as onError. */
    default void onNotified(String channel, String message) {
        onError(channel, message);
    }

    /** The connection state of the channel changed; same as onNotified. */
    default void onStateChanged(String channel, String state) {
        onNotified(channel, state);
    }
}
