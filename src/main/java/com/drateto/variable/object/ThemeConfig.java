package com.drateto.variable.object;

/**
 * The app's theme settings, set by the host that loads them (GlobalConfig.themeConfig); null
 * while the app runs on the built-in theme.
 */
public interface ThemeConfig {
}
