// Stand-in for the shrunk androidx.fragment.app.q: the AndroidX FragmentTransaction under the name
// the first commit was compiled against. FragmentTransaction extends it with the plain names; every
// transaction handed out is one. Operations go to a platform android.app.FragmentTransaction with
// each fragment's platform peer.
package androidx.fragment.app;

public abstract class q {

    final android.app.FragmentTransaction platform;

    q(android.app.FragmentTransaction platform) {
        this.platform = platform;
    }

    /** Shrunk add(Fragment, String): a fragment without a view. */
    public FragmentTransaction a(Fragment fragment, String tag) {
        platform.add(fragment.peer(), tag);
        return (FragmentTransaction) this;
    }

    /** Shrunk add(int containerViewId, Fragment). */
    public FragmentTransaction b(int containerViewId, Fragment fragment) {
        platform.add(containerViewId, fragment.peer());
        return (FragmentTransaction) this;
    }

    /** Shrunk add(int containerViewId, Fragment, String tag). */
    public FragmentTransaction c(int containerViewId, Fragment fragment, String tag) {
        platform.add(containerViewId, fragment.peer(), tag);
        return (FragmentTransaction) this;
    }

    /** Shrunk addToBackStack. */
    public FragmentTransaction g(String name) {
        platform.addToBackStack(name);
        return (FragmentTransaction) this;
    }

    /** Shrunk attach. */
    public FragmentTransaction h(Fragment fragment) {
        platform.attach(fragment.peer());
        return (FragmentTransaction) this;
    }

    /** Shrunk commit. */
    public int i() {
        return platform.commit();
    }

    /** Shrunk commitAllowingStateLoss. */
    public int j() {
        return platform.commitAllowingStateLoss();
    }

    /** Shrunk commitNow. */
    public void k() {
        platform.commitNow();
    }

    /** Shrunk commitNowAllowingStateLoss. */
    public void l() {
        platform.commitNowAllowingStateLoss();
    }

    /** Shrunk detach. */
    public FragmentTransaction m(Fragment fragment) {
        platform.detach(fragment.peer());
        return (FragmentTransaction) this;
    }

    /** Shrunk hide. */
    public FragmentTransaction o(Fragment fragment) {
        platform.hide(fragment.peer());
        return (FragmentTransaction) this;
    }

    /** Shrunk remove. */
    public FragmentTransaction p(Fragment fragment) {
        platform.remove(fragment.peer());
        return (FragmentTransaction) this;
    }

    /** Shrunk replace(int containerViewId, Fragment). */
    public FragmentTransaction q(int containerViewId, Fragment fragment) {
        platform.replace(containerViewId, fragment.peer());
        return (FragmentTransaction) this;
    }

    /** Shrunk replace(int containerViewId, Fragment, String tag). */
    public FragmentTransaction r(int containerViewId, Fragment fragment, String tag) {
        platform.replace(containerViewId, fragment.peer(), tag);
        return (FragmentTransaction) this;
    }
}
