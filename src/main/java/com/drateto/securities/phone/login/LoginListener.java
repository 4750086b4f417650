package com.drateto.securities.phone.login;

import com.drateto.securities.tpparser.TPTelegramData;

/**
 * Receives the answers to the requests a login screen sends through ITPLoginHelper.
 */
public interface LoginListener {

    /** The answer of a request sent for this listener (TPRequestHelper.send). */
    default void onTelegramReceived(TPTelegramData data) {
    }

    /** A notice of the trade library (msgtype its kind). */
    default void onMessage(String msgtype, String msg) {
    }

    /** An event of the trade library with its arguments. */
    default void onEvent(String s1, String s2, String s3, Object o1) {
    }
}
