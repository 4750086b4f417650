// Stand-in for the shrunk androidx.appcompat.app.a: the AppCompat ActionBar under the name the first
// commit was compiled against. ActionBar extends it; AppCompatActivity.h1()/getSupportActionBar()
// hand out an ActionBar, so it serves both names. The shrunk methods hand on to the plain ones.
package androidx.appcompat.app;

import android.graphics.drawable.Drawable;
import android.view.View;

public abstract class a {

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

    public void setDisplayShowCustomEnabled(boolean enabled) {
        setDisplayOptions(enabled ? getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM
                : getDisplayOptions() & ~ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    public void setDisplayShowHomeEnabled(boolean enabled) {
        setDisplayOptions(enabled ? getDisplayOptions() | ActionBar.DISPLAY_SHOW_HOME
                : getDisplayOptions() & ~ActionBar.DISPLAY_SHOW_HOME);
    }

    public void setDisplayShowTitleEnabled(boolean enabled) {
        setDisplayOptions(enabled ? getDisplayOptions() | ActionBar.DISPLAY_SHOW_TITLE
                : getDisplayOptions() & ~ActionBar.DISPLAY_SHOW_TITLE);
    }

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        setDisplayOptions(enabled ? getDisplayOptions() | ActionBar.DISPLAY_HOME_AS_UP
                : getDisplayOptions() & ~ActionBar.DISPLAY_HOME_AS_UP);
    }

    /** Shrunk getHeight. */
    public int k() {
        return getHeight();
    }

    /** Shrunk hide. */
    public void m() {
        hide();
    }

    /** Shrunk setBackgroundDrawable. */
    public void u(Drawable d) {
        setBackgroundDrawable(d);
    }

    /** Shrunk setCustomView(View). */
    public void v(View view) {
        setCustomView(view);
    }

    /** Shrunk setDisplayOptions(int). */
    public void y(int options) {
        setDisplayOptions(options);
    }

    /** Shrunk setDisplayShowCustomEnabled. */
    public void z(boolean enabled) {
        setDisplayShowCustomEnabled(enabled);
    }

    /** Shrunk setDisplayShowHomeEnabled. */
    public void A(boolean enabled) {
        setDisplayShowHomeEnabled(enabled);
    }

    /** Shrunk setDisplayShowTitleEnabled. */
    public void B(boolean enabled) {
        setDisplayShowTitleEnabled(enabled);
    }

    /** Shrunk show. */
    public void F() {
        show();
    }
}
