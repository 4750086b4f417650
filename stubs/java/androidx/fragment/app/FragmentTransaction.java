// Stand-in for androidx.fragment.app.FragmentTransaction (AndroidX Fragment library). Operations go
// to a platform android.app.FragmentTransaction with each fragment's platform peer.
package androidx.fragment.app;

public class FragmentTransaction {

    public static final int TRANSIT_NONE = android.app.FragmentTransaction.TRANSIT_NONE;
    public static final int TRANSIT_FRAGMENT_OPEN = android.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN;
    public static final int TRANSIT_FRAGMENT_CLOSE = android.app.FragmentTransaction.TRANSIT_FRAGMENT_CLOSE;
    public static final int TRANSIT_FRAGMENT_FADE = android.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE;

    final android.app.FragmentTransaction platform;

    FragmentTransaction(android.app.FragmentTransaction platform) {
        this.platform = platform;
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        platform.add(fragment.peer(), tag);
        return this;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        platform.add(containerViewId, fragment.peer());
        return this;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        platform.add(containerViewId, fragment.peer(), tag);
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        platform.addToBackStack(name);
        return this;
    }

    public FragmentTransaction attach(Fragment fragment) {
        platform.attach(fragment.peer());
        return this;
    }

    public int commit() {
        return platform.commit();
    }

    public int commitAllowingStateLoss() {
        return platform.commitAllowingStateLoss();
    }

    public void commitNow() {
        platform.commitNow();
    }

    public void commitNowAllowingStateLoss() {
        platform.commitNowAllowingStateLoss();
    }

    public FragmentTransaction detach(Fragment fragment) {
        platform.detach(fragment.peer());
        return this;
    }

    public FragmentTransaction hide(Fragment fragment) {
        platform.hide(fragment.peer());
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        platform.remove(fragment.peer());
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        platform.replace(containerViewId, fragment.peer());
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        platform.replace(containerViewId, fragment.peer(), tag);
        return this;
    }

    public FragmentTransaction show(Fragment fragment) {
        platform.show(fragment.peer());
        return this;
    }

    public FragmentTransaction setTransition(int transit) {
        platform.setTransition(transit);
        return this;
    }

    /**
     * The project's animations are view (tween) animations; the platform manager would read them
     * as property animators and fail, so they are not handed on and pages change without one.
     */
    public FragmentTransaction setCustomAnimations(int enter, int exit) {
        return this;
    }

    public FragmentTransaction setCustomAnimations(int enter, int exit, int popEnter, int popExit) {
        // All four ids are dropped, pop animations included, unlike the library, which keeps them
        // and plays them on the operations added after this call.
        return this;
    }

    public boolean isEmpty() {
        return platform.isEmpty();
    }
}
