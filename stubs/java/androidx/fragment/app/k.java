// Stand-in for the shrunk androidx.fragment.app.k: the AndroidX FragmentManager under the name the
// first commit was compiled against. FragmentManager extends it with the plain names; every
// FragmentManager handed out (Fragment.Q0/W0, FragmentActivity.Y0) is one, so it serves both names.
// It works on the platform android.app.FragmentManager, through the fragments' platform peers.
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public abstract class k {

    /** Shrunk OnBackStackChangedListener: a() runs after the back stack changes. */
    public interface h {
        void a();
    }

    public static final int POP_BACK_STACK_INCLUSIVE = android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE;

    final android.app.FragmentManager platform;
    private final Map<h, android.app.FragmentManager.OnBackStackChangedListener> listeners = new IdentityHashMap<>();

    k(android.app.FragmentManager platform) {
        this.platform = platform;
    }

    /** Shrunk beginTransaction. */
    public FragmentTransaction j() {
        return new FragmentTransaction(platform.beginTransaction());
    }

    /** Shrunk findFragmentById. */
    public Fragment Y(int id) {
        return Fragment.ownerOf(platform.findFragmentById(id));
    }

    /** Shrunk findFragmentByTag. */
    public Fragment Z(String tag) {
        return Fragment.ownerOf(platform.findFragmentByTag(tag));
    }

    /** Shrunk popBackStack(). */
    public void H0() {
        platform.popBackStack();
    }

    /** Shrunk popBackStack(int id, int flags). */
    public void I0(int id, int flags) {
        platform.popBackStack(id, flags);
    }

    /** Shrunk popBackStack(String name, int flags). */
    public void J0(String name, int flags) {
        platform.popBackStack(name, flags);
    }

    /** Shrunk executePendingTransactions. */
    public boolean V() {
        return platform.executePendingTransactions();
    }

    /** Shrunk getBackStackEntryAt. */
    public FragmentManager.BackStackEntry d0(int index) {
        final android.app.FragmentManager.BackStackEntry entry = platform.getBackStackEntryAt(index);
        return new FragmentManager.BackStackEntry() {
            @Override
            public int getId() {
                return entry.getId();
            }

            @Override
            public String getName() {
                return entry.getName();
            }
        };
    }

    /** Shrunk getBackStackEntryCount. */
    public int e0() {
        return platform.getBackStackEntryCount();
    }

    /** Shrunk getFragments: the androidx fragments this manager holds, in the order added. */
    public List<Fragment> i0() {
        List<Fragment> out = new ArrayList<>();
        for (android.app.Fragment f : platform.getFragments()) {
            Fragment owner = Fragment.ownerOf(f);
            if (owner != null) {
                out.add(owner);
            }
        }
        return out;
    }

    /** Shrunk addOnBackStackChangedListener. */
    public void e(final h listener) {
        android.app.FragmentManager.OnBackStackChangedListener l = new android.app.FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                listener.a();
            }
        };
        listeners.put(listener, l);
        platform.addOnBackStackChangedListener(l);
    }

    /** Shrunk removeOnBackStackChangedListener. */
    public void removeListener(h listener) {
        android.app.FragmentManager.OnBackStackChangedListener l = listeners.remove(listener);
        if (l != null) {
            platform.removeOnBackStackChangedListener(l);
        }
    }
}
