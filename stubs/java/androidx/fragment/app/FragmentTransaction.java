// Stand-in for androidx.fragment.app.FragmentTransaction (AndroidX Fragment library): the plain
// names, on top of the shrunk q.
package androidx.fragment.app;

public class FragmentTransaction extends q {

    public static final int TRANSIT_NONE = android.app.FragmentTransaction.TRANSIT_NONE;
    public static final int TRANSIT_FRAGMENT_OPEN = android.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN;
    public static final int TRANSIT_FRAGMENT_CLOSE = android.app.FragmentTransaction.TRANSIT_FRAGMENT_CLOSE;
    public static final int TRANSIT_FRAGMENT_FADE = android.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE;

    FragmentTransaction(android.app.FragmentTransaction platform) {
        super(platform);
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        return a(fragment, tag);
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        return b(containerViewId, fragment);
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        return c(containerViewId, fragment, tag);
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        return q(containerViewId, fragment);
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        return r(containerViewId, fragment, tag);
    }

    public FragmentTransaction remove(Fragment fragment) {
        return p(fragment);
    }

    public FragmentTransaction attach(Fragment fragment) {
        return h(fragment);
    }

    public FragmentTransaction detach(Fragment fragment) {
        return m(fragment);
    }

    public FragmentTransaction hide(Fragment fragment) {
        return o(fragment);
    }

    public FragmentTransaction show(Fragment fragment) {
        platform.show(fragment.peer());
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        return g(name);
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
        return this;
    }

    public boolean isEmpty() {
        return platform.isEmpty();
    }

    public int commit() {
        return i();
    }

    public int commitAllowingStateLoss() {
        return j();
    }

    public void commitNow() {
        k();
    }

    public void commitNowAllowingStateLoss() {
        l();
    }
}
