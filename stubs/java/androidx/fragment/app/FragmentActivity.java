// Stand-in for androidx.fragment.app.FragmentActivity (AndroidX Fragment library): a platform
// android.app.Activity whose support fragment manager wraps the platform getFragmentManager(), so
// androidx fragments run through the platform's lifecycle and back stack (Back pops it).
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        return FragmentManager.wrap(getFragmentManager());
    }

    /** Shrunk getSupportFragmentManager. */
    public FragmentManager Y0() {
        return getSupportFragmentManager();
    }
}
