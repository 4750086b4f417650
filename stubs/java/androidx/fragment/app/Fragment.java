// Stand-in for androidx.fragment.app.Fragment (AndroidX Fragment library), with the shrunk member
// names the first commit was compiled against. It is not an android.app.Fragment itself: the
// platform's final getters (getActivity, getFragmentManager, getChildFragmentManager,
// getTargetFragment, getParentFragment) return platform types that callers here use as androidx
// types. Instead each Fragment owns a platform fragment (Fragment.Peer) that the platform
// FragmentManager adds, drives through its lifecycle and keeps on its back stack; the peer
// forwards every lifecycle call to this object.
//
// In the library each plain lifecycle name and its shrunk name are one method; here the default
// of each hands on to the other, and the peer calls the one declared lowest in the page's class,
// so the overrides of either name run once per call, lowest first:
//   G1 onActivityCreated  H1 onActivityResult  I1 onAttach(Activity)  J1 onAttach(Context)
//   M1 onCreate  Q1 onCreateView  l2 onViewCreated  j2 onStart  h2 onResume  c2 onPause
//   k2 onStop  i2 onSaveInstanceState  T1 onDestroyView  R1 onDestroy  U1 onDetach
//   W1 onHiddenChanged  a2 onOptionsItemSelected
// Other shrunk members: K0 getActivity, P0 getArguments, R2 setArguments, Q0
// getChildFragmentManager, W0 getFragmentManager, R0 getContext, c1 getParentFragment, f1
// getResources, l1 getString, n1 getTargetFragment, o1 getTargetRequestCode, p1
// getUserVisibleHint, b3 setUserVisibleHint, q1 getView, u1 instantiate, v1 isAdded, Y0 getId,
// S2 setHasOptionsMenu, h3 setMenuVisibility, c3 startActivity, e3 startActivityForResult.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {

    /** Key in the peer's arguments that names the androidx class, so a restored peer can rebuild it. */
    static final String CLASS_KEY = "androidx:fragment:class";
    static final String ARGS_KEY = "androidx:fragment:args";

    Peer peer;
    private Bundle mArguments;
    private Fragment mTargetFragment;
    private int mTargetRequestCode;
    private boolean mUserVisibleHint = true;
    private FragmentManager mChildManager;

    public Fragment() {
    }

    /** The platform fragment that stands for this one in the platform FragmentManager. */
    Peer peer() {
        if (peer == null) {
            peer = new Peer();
            peer.owner = this;
            Bundle args = new Bundle();
            args.putString(CLASS_KEY, getClass().getName());
            if (mArguments != null) {
                args.putBundle(ARGS_KEY, mArguments);
            }
            peer.setArguments(args);
        }
        return peer;
    }

    static Fragment ownerOf(android.app.Fragment platform) {
        return platform instanceof Peer ? ((Peer) platform).owner : null;
    }

    // ---- creation -------------------------------------------------------------------------

    public static Fragment instantiate(Context context, String fname) {
        return instantiate(context, fname, null);
    }

    public static Fragment instantiate(Context context, String fname, Bundle args) {
        try {
            ClassLoader loader = context != null ? context.getClassLoader() : Fragment.class.getClassLoader();
            Class<?> clazz = Class.forName(fname, true, loader);
            java.lang.reflect.Constructor<?> ctor = clazz.getDeclaredConstructor();
            ctor.setAccessible(true);
            Fragment f = (Fragment) ctor.newInstance();
            if (args != null) {
                args.setClassLoader(f.getClass().getClassLoader());
                f.setArguments(args);
            }
            return f;
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new RuntimeException("Unable to instantiate fragment " + fname, e);
        }
    }

    /** Shrunk instantiate. */
    public static Fragment u1(Context context, String fname, Bundle args) {
        return instantiate(context, fname, args);
    }

    // ---- arguments and relations ----------------------------------------------------------

    public void setArguments(Bundle args) {
        this.mArguments = args;
        if (peer != null) {
            Bundle peerArgs = peer.getArguments();
            if (args != null) {
                peerArgs.putBundle(ARGS_KEY, args);
            } else {
                peerArgs.remove(ARGS_KEY);
            }
        }
    }

    public void R2(Bundle args) {
        setArguments(args);
    }

    public final Bundle getArguments() {
        return mArguments;
    }

    public final Bundle P0() {
        return getArguments();
    }

    public final FragmentActivity getActivity() {
        Activity a = peer == null ? null : peer.getActivity();
        return a instanceof FragmentActivity ? (FragmentActivity) a : null;
    }

    public final FragmentActivity K0() {
        return getActivity();
    }

    public final FragmentActivity requireActivity() {
        FragmentActivity a = getActivity();
        if (a == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
        return a;
    }

    public Context getContext() {
        return peer == null ? null : peer.getContext();
    }

    public final Context R0() {
        return getContext();
    }

    public final Context requireContext() {
        Context c = getContext();
        if (c == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return c;
    }

    public final Resources getResources() {
        return requireContext().getResources();
    }

    public final Resources f1() {
        return getResources();
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public final String getString(int resId, Object... formatArgs) {
        return getResources().getString(resId, formatArgs);
    }

    public final String l1(int resId) {
        return getString(resId);
    }

    public final CharSequence getText(int resId) {
        return getResources().getText(resId);
    }

    /** The manager this fragment was added to. */
    public final FragmentManager getFragmentManager() {
        if (peer == null || peer.getFragmentManager() == null) {
            return null;
        }
        return FragmentManager.wrap(peer.getFragmentManager());
    }

    public final FragmentManager W0() {
        return getFragmentManager();
    }

    public final FragmentManager getParentFragmentManager() {
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            throw new IllegalStateException("Fragment " + this + " not associated with a fragment manager.");
        }
        return fm;
    }

    /** The manager of the fragments placed inside this one. */
    public final FragmentManager getChildFragmentManager() {
        if (mChildManager == null) {
            mChildManager = FragmentManager.wrap(peer().getChildFragmentManager());
        }
        return mChildManager;
    }

    public final FragmentManager Q0() {
        return getChildFragmentManager();
    }

    public final Fragment getParentFragment() {
        return peer == null ? null : ownerOf(peer.getParentFragment());
    }

    public final Fragment c1() {
        return getParentFragment();
    }

    public void setTargetFragment(Fragment fragment, int requestCode) {
        this.mTargetFragment = fragment;
        this.mTargetRequestCode = requestCode;
    }

    public final Fragment getTargetFragment() {
        return mTargetFragment;
    }

    public final Fragment n1() {
        return getTargetFragment();
    }

    public final int getTargetRequestCode() {
        return mTargetRequestCode;
    }

    public final int o1() {
        return getTargetRequestCode();
    }

    public View getView() {
        return peer == null ? null : peer.getView();
    }

    public View q1() {
        return getView();
    }

    public final int getId() {
        return peer == null ? 0 : peer.getId();
    }

    /** Shrunk getId: the id of the container view this fragment was added to. */
    public final int Y0() {
        return getId();
    }

    public final String getTag() {
        return peer == null ? null : peer.getTag();
    }

    public final boolean isAdded() {
        return peer != null && peer.isAdded();
    }

    public final boolean v1() {
        return isAdded();
    }

    public final boolean isDetached() {
        return peer != null && peer.isDetached();
    }

    public final boolean isRemoving() {
        return peer != null && peer.isRemoving();
    }

    public final boolean isResumed() {
        return peer != null && peer.isResumed();
    }

    public final boolean isVisible() {
        return peer != null && peer.isVisible();
    }

    public final boolean isHidden() {
        return peer != null && peer.isHidden();
    }

    public final boolean isInLayout() {
        return peer != null && peer.isInLayout();
    }

    public final LayoutInflater getLayoutInflater() {
        Activity a = peer == null ? null : peer.getActivity();
        if (a == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
        return a.getLayoutInflater();
    }

    // ---- flags --------------------------------------------------------------------------------

    public void setHasOptionsMenu(boolean hasMenu) {
        peer().setHasOptionsMenu(hasMenu);
    }

    public void S2(boolean hasMenu) {
        setHasOptionsMenu(hasMenu);
    }

    public void setMenuVisibility(boolean menuVisible) {
        peer().setMenuVisibility(menuVisible);
    }

    public void h3(boolean menuVisible) {
        setMenuVisibility(menuVisible);
    }

    public void setRetainInstance(boolean retain) {
        peer().setRetainInstance(retain);
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        b3(isVisibleToUser);
    }

    /** Shrunk setUserVisibleHint. */
    public void b3(boolean isVisibleToUser) {
        this.mUserVisibleHint = isVisibleToUser;
    }

    public boolean getUserVisibleHint() {
        return p1();
    }

    public boolean p1() {
        return mUserVisibleHint;
    }

    // ---- activities ---------------------------------------------------------------------------

    public void startActivity(Intent intent) {
        c3(intent);
    }

    public void c3(Intent intent) {
        peerForHost().startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        e3(intent, requestCode);
    }

    public void e3(Intent intent, int requestCode) {
        peerForHost().startActivityForResult(intent, requestCode);
    }

    public final void requestPermissions(String[] permissions, int requestCode) {
        peerForHost().requestPermissions(permissions, requestCode);
    }

    private Peer peerForHost() {
        if (peer == null || peer.getActivity() == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }
        return peer;
    }

    // ---- lifecycle: in the library each plain name and its shrunk name are one method. Here the
    // default of each name hands on to the other name once (the bit of the pair marks a hand-over
    // under way, so the other default ends it), and the peer calls whichever name is declared
    // lowest in the page's class (lowestIsShrunk). So whichever name a page or its parents
    // override, every override runs once and a super call of either name reaches the next one up.

    private int handing;

    /** Hands a pair's call on to its other name; false when that hand-over is already under way. */
    private boolean handOn(int bit, Runnable other) {
        return handOn(bit, () -> { other.run(); return Boolean.TRUE; }, Boolean.FALSE);
    }

    private <T> T handOn(int bit, java.util.function.Supplier<T> other, T base) {
        if ((handing & bit) != 0) {
            return base;
        }
        handing |= bit;
        try {
            return other.get();
        } finally {
            handing &= ~bit;
        }
    }

    private static final java.util.Map<String, Boolean> LOWEST = new java.util.concurrent.ConcurrentHashMap<>();

    /** Whether the page's class declares the shrunk name below (not beside) any plain-name override. */
    final boolean lowestIsShrunk(String plain, String shrunk, Class<?>... params) {
        return LOWEST.computeIfAbsent(getClass().getName() + '.' + shrunk, k -> {
            for (Class<?> c = getClass(); c != Fragment.class; c = c.getSuperclass()) {
                if (declares(c, plain, params)) {
                    return false;
                }
                if (declares(c, shrunk, params)) {
                    return true;
                }
            }
            return false;
        });
    }

    private static boolean declares(Class<?> c, String name, Class<?>... params) {
        try {
            c.getDeclaredMethod(name, params);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    public void onAttach(Context context) {
        if (!handOn(1 << 0, () -> J1(context))) {
            attachActivity();
        }
    }

    public void J1(Context context) {
        if (!handOn(1 << 0, () -> onAttach(context))) {
            attachActivity();
        }
    }

    /** The library tells the Activity form of onAttach too. */
    private void attachActivity() {
        Activity a = peer == null ? null : peer.getActivity();
        if (a != null) {
            if (lowestIsShrunk("onAttach", "I1", Activity.class)) {
                I1(a);
            } else {
                onAttach(a);
            }
        }
    }

    public void onAttach(Activity activity) {
        handOn(1 << 1, () -> I1(activity));
    }

    public void I1(Activity activity) {
        handOn(1 << 1, () -> onAttach(activity));
    }

    public void onCreate(Bundle savedInstanceState) {
        handOn(1 << 2, () -> M1(savedInstanceState));
    }

    public void M1(Bundle savedInstanceState) {
        handOn(1 << 2, () -> onCreate(savedInstanceState));
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return handOn(1 << 3, () -> Q1(inflater, container, savedInstanceState), null);
    }

    public View Q1(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return handOn(1 << 3, () -> onCreateView(inflater, container, savedInstanceState), null);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        handOn(1 << 4, () -> l2(view, savedInstanceState));
    }

    public void l2(View view, Bundle savedInstanceState) {
        handOn(1 << 4, () -> onViewCreated(view, savedInstanceState));
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        handOn(1 << 5, () -> G1(savedInstanceState));
    }

    /** The view's saved state has been restored (after onActivityCreated). */
    public void onViewStateRestored(Bundle savedInstanceState) {
        // no view state of its own; subclasses restore theirs
    }

    public void G1(Bundle savedInstanceState) {
        handOn(1 << 5, () -> onActivityCreated(savedInstanceState));
    }

    public void onStart() {
        handOn(1 << 6, () -> j2());
    }

    public void j2() {
        handOn(1 << 6, () -> onStart());
    }

    public void onResume() {
        handOn(1 << 7, () -> h2());
    }

    public void h2() {
        handOn(1 << 7, () -> onResume());
    }

    public void onPause() {
        handOn(1 << 8, () -> c2());
    }

    public void c2() {
        handOn(1 << 8, () -> onPause());
    }

    public void onStop() {
        handOn(1 << 9, () -> k2());
    }

    public void k2() {
        handOn(1 << 9, () -> onStop());
    }

    public void onSaveInstanceState(Bundle outState) {
        handOn(1 << 10, () -> i2(outState));
    }

    public void i2(Bundle outState) {
        handOn(1 << 10, () -> onSaveInstanceState(outState));
    }

    public void onDestroyView() {
        handOn(1 << 11, () -> T1());
    }

    public void T1() {
        handOn(1 << 11, () -> onDestroyView());
    }

    public void onDestroy() {
        handOn(1 << 12, () -> R1());
    }

    public void R1() {
        handOn(1 << 12, () -> onDestroy());
    }

    public void onDetach() {
        handOn(1 << 13, () -> U1());
    }

    public void U1() {
        handOn(1 << 13, () -> onDetach());
    }

    public void onHiddenChanged(boolean hidden) {
        handOn(1 << 14, () -> W1(hidden));
    }

    public void W1(boolean hidden) {
        handOn(1 << 14, () -> onHiddenChanged(hidden));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        handOn(1 << 15, () -> H1(requestCode, resultCode, data));
    }

    public void H1(int requestCode, int resultCode, Intent data) {
        handOn(1 << 15, () -> onActivityResult(requestCode, resultCode, data));
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return handOn(1 << 16, () -> a2(item), false);
    }

    public boolean a2(MenuItem item) {
        return handOn(1 << 16, () -> onOptionsItemSelected(item), false);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    public void onPrepareOptionsMenu(Menu menu) {
    }


    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onLowMemory() {
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(getClass().getSimpleName());
        sb.append('{').append(Integer.toHexString(System.identityHashCode(this))).append('}');
        if (peer != null && peer.getId() != 0) {
            sb.append(" id=0x").append(Integer.toHexString(peer.getId()));
        }
        if (peer != null && peer.getTag() != null) {
            sb.append(' ').append(peer.getTag());
        }
        return sb.toString();
    }

    /**
     * The platform fragment behind an androidx Fragment. The platform manager creates, attaches,
     * shows and destroys it; each call goes on to the owner. A peer that the platform recreates
     * from saved state rebuilds its owner from the class name in its arguments.
     */
    public static class Peer extends android.app.Fragment {
        Fragment owner;

        public Peer() {
        }

        private Fragment owner() {
            if (owner == null) {
                Bundle args = getArguments();
                String name = args == null ? null : args.getString(CLASS_KEY);
                if (name == null) {
                    throw new IllegalStateException("Fragment peer without an owner class");
                }
                Fragment f = androidx.fragment.app.Fragment.instantiate(null, name, args.getBundle(ARGS_KEY));
                f.peer = this;
                owner = f;
            }
            return owner;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            Fragment o = owner();
            if (o.lowestIsShrunk("onAttach", "J1", Context.class)) {
                o.J1(context);
            } else {
                o.onAttach(context);
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Fragment o = owner();
            if (o.lowestIsShrunk("onCreate", "M1", Bundle.class)) {
                o.M1(savedInstanceState);
            } else {
                o.onCreate(savedInstanceState);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Fragment o = owner();
            return o.lowestIsShrunk("onCreateView", "Q1", LayoutInflater.class, ViewGroup.class, Bundle.class) ? o.Q1(inflater, container, savedInstanceState) : o.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            Fragment o = owner();
            if (o.lowestIsShrunk("onViewCreated", "l2", View.class, Bundle.class)) {
                o.l2(view, savedInstanceState);
            } else {
                o.onViewCreated(view, savedInstanceState);
            }
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            Fragment o = owner();
            if (o.lowestIsShrunk("onActivityCreated", "G1", Bundle.class)) {
                o.G1(savedInstanceState);
            } else {
                o.onActivityCreated(savedInstanceState);
            }
        }

        @Override
        public void onViewStateRestored(Bundle savedInstanceState) {
            super.onViewStateRestored(savedInstanceState);
            owner().onViewStateRestored(savedInstanceState);
        }

        @Override
        public void onStart() {
            super.onStart();
            Fragment o = owner();
            if (o.lowestIsShrunk("onStart", "j2")) {
                o.j2();
            } else {
                o.onStart();
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            Fragment o = owner();
            if (o.lowestIsShrunk("onResume", "h2")) {
                o.h2();
            } else {
                o.onResume();
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            Fragment o = owner();
            if (o.lowestIsShrunk("onPause", "c2")) {
                o.c2();
            } else {
                o.onPause();
            }
        }

        @Override
        public void onStop() {
            super.onStop();
            Fragment o = owner();
            if (o.lowestIsShrunk("onStop", "k2")) {
                o.k2();
            } else {
                o.onStop();
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            Fragment o = owner();
            if (o.lowestIsShrunk("onSaveInstanceState", "i2", Bundle.class)) {
                o.i2(outState);
            } else {
                o.onSaveInstanceState(outState);
            }
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            Fragment o = owner();
            if (o.lowestIsShrunk("onDestroyView", "T1")) {
                o.T1();
            } else {
                o.onDestroyView();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            Fragment o = owner();
            if (o.lowestIsShrunk("onDestroy", "R1")) {
                o.R1();
            } else {
                o.onDestroy();
            }
        }

        @Override
        public void onDetach() {
            super.onDetach();
            Fragment o = owner();
            if (o.lowestIsShrunk("onDetach", "U1")) {
                o.U1();
            } else {
                o.onDetach();
            }
        }

        @Override
        public void onHiddenChanged(boolean hidden) {
            super.onHiddenChanged(hidden);
            Fragment o = owner();
            if (o.lowestIsShrunk("onHiddenChanged", "W1", boolean.class)) {
                o.W1(hidden);
            } else {
                o.onHiddenChanged(hidden);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            Fragment o = owner();
            if (o.lowestIsShrunk("onActivityResult", "H1", int.class, int.class, Intent.class)) {
                o.H1(requestCode, resultCode, data);
            } else {
                o.onActivityResult(requestCode, resultCode, data);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            owner().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            owner().onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public void onPrepareOptionsMenu(Menu menu) {
            owner().onPrepareOptionsMenu(menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            Fragment o = owner();
            return o.lowestIsShrunk("onOptionsItemSelected", "a2", MenuItem.class) ? o.a2(item) : o.onOptionsItemSelected(item);
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            owner().onConfigurationChanged(newConfig);
        }

        @Override
        public void onLowMemory() {
            super.onLowMemory();
            owner().onLowMemory();
        }
    }
}
