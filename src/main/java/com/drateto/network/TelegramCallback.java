package com.drateto.network;

/**
 * Receives the answer to one telegram sent through PublishTelegram. Both methods are called on the
 * main thread; exactly one of them is called per request.
 */
public interface TelegramCallback {

    /** The answer; callbacks override this or one of the names below. */
    default void onResponse(TelegramResponse response) {
        callback(response);
    }

    /** onResponse under the name some pages override. */
    default void callback(TelegramResponse response) {
        onReceive(response);
    }

    /** onResponse under the name the company-data pages override. */
    default void onReceive(TelegramResponse response) {
        onPublishResponse(response);
    }

    /** onResponse under the name the risk hedging page overrides. */
    default void onPublishResponse(TelegramResponse response) {
        onTelegramReply(response);
    }

    /** onResponse under the name the ex-dividend list overrides. */
    default void onTelegramReply(TelegramResponse response) {
        onTelegramReceived(response);
    }

    /** The answer, under the name the company-data pages implement. */
    default void onTelegramReceived(TelegramResponse response) {
        onTelegramResult(response);
    }

    /** The answer, under the name the futures/options order pages implement. */
    default void onTelegramResult(TelegramResponse response) {
        onReceived(response);
    }

    /** The answer, under the name the income statement page implements. */
    default void onReceived(TelegramResponse response) {
        onTelegram(response);
    }

    /** The answer, under the name the solvency page implements. */
    default void onTelegram(TelegramResponse response) {
        onTelegramResponse(response);
    }

    /** The answer, under the name the stock order page implements. */
    default void onTelegramResponse(TelegramResponse response) {
        onResult(response);
    }

    /** The answer, under the name the finance list page implements (the end of the chain). */
    default void onResult(TelegramResponse response) {
        android.util.Log.w("TelegramCallback", "answer not handled by " + getClass().getName());
    }

    /**
     * No answer arrived within the configured timeout (ServerSettings.timeoutMillis()).
     */
    default void onTimeout() {
        callbackTimeout();
    }

    /** onTimeout under the name some pages override. */
    default void callbackTimeout() {
        onPublishTimeout();
    }

    /** onTimeout under the name the deal-volume and list pages override. */
    default void onPublishTimeout() {
        onTelegramTimeout();
    }

    /** onTimeout under the name the ex-dividend list overrides. */
    default void onTelegramTimeout() {
        android.util.Log.w("TelegramCallback", "telegram timed out: " + getClass().getName());
        onError();
    }

    /**
     * The request got no answer (the default onTimeout ends here); pages that only care that a
     * request failed override this instead of onTimeout.
     */
    default void onError() {
        onFailure();
    }

    /** Same as onError, under the name other pages override. */
    default void onFailure() {
        android.util.Log.w("TelegramCallback", "telegram failed: " + getClass().getName());
        onFinish();
    }

    /**
     * The request ended without an answer (the end of the failure chain): a page that only needs
     * to close what it showed while waiting (e.g. a progress dialog) overrides this.
     */
    default void onFinish() {
        android.util.Log.d("TelegramCallback", "request finished without answer: " + getClass().getName());
    }
}
