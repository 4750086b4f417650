// Stand-in for androidx.fragment.app.FragmentActivity (AndroidX Fragment library): a platform
// android.app.Activity whose support fragment manager wraps the platform getFragmentManager(), so
// androidx fragments run through the platform's lifecycle and back stack (Back pops it).
// A <fragment class="..."> tag naming an androidx Fragment in the activity's layout becomes a
// FrameLayout with the tag's id, into which the fragment is added at once.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class FragmentActivity extends Activity {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public FragmentManager getSupportFragmentManager() {
        return FragmentManager.wrap(getFragmentManager());
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if ("fragment".equals(name)) {
            String fname = attrs.getAttributeValue(null, "class");
            if (fname == null) {
                fname = attrs.getAttributeValue(ANDROID_NS, "name");
            }
            if (fname != null && isSupportFragment(fname)) {
                return inflateSupportFragment(fname, context, attrs);
            }
        }
        return super.onCreateView(parent, name, context, attrs);
    }

    private boolean isSupportFragment(String fname) {
        try {
            return Fragment.class.isAssignableFrom(Class.forName(fname, false, getClassLoader()));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private View inflateSupportFragment(String fname, Context context, AttributeSet attrs) {
        int id = attrs.getAttributeResourceValue(ANDROID_NS, "id", View.NO_ID);
        String tag = attrs.getAttributeValue(ANDROID_NS, "tag");
        FrameLayout holder = new FrameLayout(context, attrs);
        if (id == View.NO_ID) {
            id = View.generateViewId();
        }
        holder.setId(id);
        FragmentManager fm = getSupportFragmentManager();
        Fragment existing = fm.findFragmentById(id);
        if (existing == null) {
            Fragment fragment = Fragment.instantiate(this, fname, null);
            fm.platform.beginTransaction().add(id, fragment.peer(), tag).commitNowAllowingStateLoss();
        }
        return holder;
    }
}
