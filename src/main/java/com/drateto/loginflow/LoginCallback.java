package com.drateto.loginflow;

/**
 * What the login flow (FlowManager) asks of the page that runs it: HTTP requests, file requests
 * through the quote channel, the steps that need the app (onLoginEvent) and the exit on a fatal
 * error.
 */
public interface LoginCallback {

    /** Shows the error (or the given text) and ends the app. */
    void showErrorAndExit(String content);

    void postRequest(String url, boolean isPost, LoginFlow.ResultListener listener);

    void postRequestWithCode(String url, boolean isPost, int requestCode, LoginFlow.ResultListener listener);

    /** Asks for one setting file (its code, the version held, signature and memo). */
    void sendRequestData(String fileCode, String version, String sign, String memo);

    /** A step the app takes (680xx), or a state the app answers (66018, 66019). */
    void onLoginEvent(LoginEvent event);

    /** Where the files asked with sendRequestData are handed. */
    void setFileCallback(LoginFlow.LoginFileCallback callback);
}
