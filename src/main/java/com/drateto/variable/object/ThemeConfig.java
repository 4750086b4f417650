package com.drateto.variable.object;

/**
 * The app's theme settings, set by the host that loads them (GlobalConfig.themeConfig); null
 * while the app runs on the built-in theme.
 */
public interface ThemeConfig {

    /**
     * Shows a web page (an official account's channel) as a page of the activity: the
     * ShowWebView page with the url, through the activity's dispatch into containerId.
     */
    default void showPage(androidx.fragment.app.FragmentActivity activity, android.os.Bundle values, int containerId, String url) {
        if (!(activity instanceof IFunction)) {
            return;
        }
        android.os.Bundle config = values == null ? new android.os.Bundle() : new android.os.Bundle(values);
        config.putString("url", url);
        config.putString("Url", url);
        android.os.Bundle event = new android.os.Bundle();
        event.putString("FunctionType", "EventManager");
        event.putString("FunctionEvent", "ShowWebView");
        event.putBundle("Config", config);
        ((IFunction) activity).dispatchEvent(event, activity.getSupportFragmentManager(), containerId);
    }
}
