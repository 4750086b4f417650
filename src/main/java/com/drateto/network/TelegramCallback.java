package com.drateto.network;

/**
 * Receives the answer to one telegram sent through PublishTelegram. Both methods are called on the
 * main thread; exactly one of them is called per request.
 */
public interface TelegramCallback {

    void onResponse(TelegramResponse response);

    /**
     * No answer arrived within the configured timeout (ServerSettings.timeoutMillis()).
     */
    default void onTimeout() {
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
    }
}
