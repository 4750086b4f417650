// Stand-in for androidx.appcompat.app.ActionBar (AppCompat). Holds the plain names and the other
// names callers give the same operations; all end in the few abstract operations that
// WindowActionBar puts on the window's bar.
package androidx.appcompat.app;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * AppCompat declares the display-option setters abstract and has no reset, refresh, update,
 * right-side flag or alias methods. This stub implements those setters itself, each rewriting
 * getDisplayOptions with one bit set or cleared.
 */
public abstract class ActionBar {

    public static final int DISPLAY_USE_LOGO = android.app.ActionBar.DISPLAY_USE_LOGO;
    public static final int DISPLAY_SHOW_HOME = android.app.ActionBar.DISPLAY_SHOW_HOME;
    public static final int DISPLAY_HOME_AS_UP = android.app.ActionBar.DISPLAY_HOME_AS_UP;
    public static final int DISPLAY_SHOW_TITLE = android.app.ActionBar.DISPLAY_SHOW_TITLE;
    public static final int DISPLAY_SHOW_CUSTOM = android.app.ActionBar.DISPLAY_SHOW_CUSTOM;

    public abstract void setCustomView(View view);

    public abstract View getCustomView();

    public abstract void setDisplayOptions(int options);

    public abstract int getDisplayOptions();

    public abstract void setBackgroundDrawable(Drawable d);

    public abstract void show();

    public abstract void hide();

    public abstract boolean isShowing();

    public abstract int getHeight();

    public abstract void setTitle(CharSequence title);

    public abstract void setHomeButtonEnabled(boolean enabled);

    public abstract void setIcon(Drawable icon);

    /** Puts the bar's kept state (custom view, display options, shown) on the window's bar again. */
    public abstract void refresh();

    /** Back to the page's bar: the custom view it set shown (home and title without one). */
    public void reset() {
        setDisplayOptions(getCustomView() != null ? getDisplayOptions() | DISPLAY_SHOW_CUSTOM
                : DISPLAY_SHOW_HOME | DISPLAY_SHOW_TITLE);
        rightVisible = true;
    }

    public void resetActionBar() {
        reset();
    }

    public void update() {
        refresh();
    }

    private boolean rightVisible = true;

    /** Whether the bar's right-hand (menu) side is to be shown. */
    public void setRightVisible(boolean visible) {
        rightVisible = visible;
    }

    public boolean isRightVisible() {
        return rightVisible;
    }

    /** The back (home-as-up) arrow. */
    public void setBackVisible(boolean visible) {
        setDisplayHomeAsUpEnabled(visible);
    }

    public void setDisplayHomeAsUp(boolean enabled) {
        setDisplayHomeAsUpEnabled(enabled);
    }

    public void setTitleView(View view) {
        setCustomView(view);
    }

    public void setBackground(Drawable d) {
        setBackgroundDrawable(d);
    }

    public void setHomeEnabled(boolean enabled) {
        setDisplayShowHomeEnabled(enabled);
    }

    public void setShowHome(boolean enabled) {
        setDisplayShowHomeEnabled(enabled);
    }

    public void setShowHomeEnabled(boolean enabled) {
        setDisplayShowHomeEnabled(enabled);
    }

    public void setShowCustom(boolean enabled) {
        setDisplayShowCustomEnabled(enabled);
    }

    public void setDisplayShowTitle(boolean enabled) {
        setDisplayShowTitleEnabled(enabled);
    }

    public void setShowTitle(boolean enabled) {
        setDisplayShowTitleEnabled(enabled);
    }

    public void setShowTitleEnabled(boolean enabled) {
        setDisplayShowTitleEnabled(enabled);
    }

    public void setTitleText(CharSequence title) {
        setTitle(title);
    }

    public void setTitleEnabled(boolean enabled) {
        setDisplayShowTitleEnabled(enabled);
    }

    public void setTitleVisible(boolean visible) {
        setDisplayShowTitleEnabled(visible);
    }

    public void setDisplayShowCustomEnabled(boolean enabled) {
        setDisplayOptions(enabled ? getDisplayOptions() | DISPLAY_SHOW_CUSTOM
                : getDisplayOptions() & ~DISPLAY_SHOW_CUSTOM);
    }

    public void setDisplayShowHomeEnabled(boolean enabled) {
        setDisplayOptions(enabled ? getDisplayOptions() | DISPLAY_SHOW_HOME
                : getDisplayOptions() & ~DISPLAY_SHOW_HOME);
    }

    public void setDisplayShowTitleEnabled(boolean enabled) {
        setDisplayOptions(enabled ? getDisplayOptions() | DISPLAY_SHOW_TITLE
                : getDisplayOptions() & ~DISPLAY_SHOW_TITLE);
    }

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        setDisplayOptions(enabled ? getDisplayOptions() | DISPLAY_HOME_AS_UP
                : getDisplayOptions() & ~DISPLAY_HOME_AS_UP);
    }

}
