// Part of the androidx.appcompat.app.ActionBar stand-in (AppCompat): the activity's bar. It drives
// the platform android.app.ActionBar of the window when the theme has one; with a window without a
// title bar (FEATURE_NO_TITLE) it keeps the same state (custom view, options, shown) with nothing
// on screen, as there is no bar to draw into.
package androidx.appcompat.app;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * AppCompat's getSupportActionBar gives null when the window has no action bar, but here the bar
 * always exists. Without a platform bar it only keeps state, ignores setBackgroundDrawable,
 * setHomeButtonEnabled and setIcon, and reports a height of 0.
 */
final class WindowActionBar extends ActionBar {

    private final Activity activity;
    private View customView;
    private int displayOptions = DISPLAY_SHOW_HOME | DISPLAY_SHOW_TITLE;
    private boolean showing = true;
    private CharSequence title;

    WindowActionBar(Activity activity) {
        this.activity = activity;
    }

    private android.app.ActionBar platform() {
        return activity.getActionBar();
    }

    @Override
    public void setCustomView(View view) {
        customView = view;
        android.app.ActionBar bar = platform();
        if (bar != null) {
            bar.setCustomView(view);
        }
    }

    @Override
    public View getCustomView() {
        android.app.ActionBar bar = platform();
        return bar != null ? bar.getCustomView() : customView;
    }

    @Override
    public void setDisplayOptions(int options) {
        displayOptions = options;
        android.app.ActionBar bar = platform();
        if (bar != null) {
            bar.setDisplayOptions(options);
        }
    }

    @Override
    public int getDisplayOptions() {
        android.app.ActionBar bar = platform();
        return bar != null ? bar.getDisplayOptions() : displayOptions;
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {

        android.app.ActionBar bar = platform();
        if (bar != null) {
            bar.setBackgroundDrawable(d);
        }
    }

    @Override
    public void show() {
        showing = true;
        android.app.ActionBar bar = platform();
        if (bar != null) {
            bar.show();
        }
    }

    @Override
    public void hide() {
        showing = false;
        android.app.ActionBar bar = platform();
        if (bar != null) {
            bar.hide();
        }
    }

    @Override
    public boolean isShowing() {
        android.app.ActionBar bar = platform();
        return bar != null ? bar.isShowing() : showing;
    }

    @Override
    public int getHeight() {
        android.app.ActionBar bar = platform();
        return bar != null ? bar.getHeight() : 0;
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        android.app.ActionBar bar = platform();
        if (bar != null) {
            bar.setTitle(title);
        }
    }

    @Override
    public void setHomeButtonEnabled(boolean enabled) {
        android.app.ActionBar bar = platform();
        if (bar != null) {
            bar.setHomeButtonEnabled(enabled);
        }
    }

    @Override
    public void setIcon(Drawable icon) {
        android.app.ActionBar bar = platform();
        if (bar != null) {
            bar.setIcon(icon);
        }
    }

    @Override
    public void refresh() {
        android.app.ActionBar bar = platform();
        if (bar == null) {
            return;
        }
        if (customView != null && bar.getCustomView() != customView) {
            bar.setCustomView(customView);
        }
        bar.setDisplayOptions(displayOptions);
        if (title != null) {
            bar.setTitle(title);
        }
        if (showing) {
            bar.show();
        } else {
            bar.hide();
        }
    }

    public CharSequence getTitle() {
        android.app.ActionBar bar = platform();
        return bar != null ? bar.getTitle() : title;
    }
}
