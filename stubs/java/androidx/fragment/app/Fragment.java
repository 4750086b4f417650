// Stand-in for androidx.fragment.app.Fragment (AndroidX Fragment library). It is not an
// android.app.Fragment itself: the platform's final getters (getActivity, getFragmentManager,
// getChildFragmentManager, getTargetFragment, getParentFragment) return platform types that callers
// here use as androidx types. Instead each Fragment owns a platform fragment (Fragment.Peer) that
// the platform FragmentManager adds, drives through its lifecycle and keeps on its back stack; the
// peer forwards every lifecycle call to this object.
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
            // A declared constructor of any visibility is made accessible here, while AndroidX
            // calls the public no-argument constructor and fails when there is none.
            java.lang.reflect.Constructor<?> ctor = clazz.getDeclaredConstructor();
            ctor.setAccessible(true);
            Fragment f = (Fragment) ctor.newInstance();
            if (args != null) {
                args.setClassLoader(f.getClass().getClassLoader());
                f.setArguments(args);
            }
            return f;
        } catch (ReflectiveOperationException | ClassCastException e) {
            // Every failure comes out as a plain RuntimeException, where AndroidX throws
            // Fragment.InstantiationException.
            throw new RuntimeException("Unable to instantiate fragment " + fname, e);
        }
    }

    // ---- arguments and relations ----------------------------------------------------------

    public void setArguments(Bundle args) {
        // The arguments are replaced at any time; AndroidX throws IllegalStateException once the
        // fragment is added and its state has been saved.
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

    public final Bundle getArguments() {
        return mArguments;
    }

    public final FragmentActivity getActivity() {
        Activity a = peer == null ? null : peer.getActivity();
        return a instanceof FragmentActivity ? (FragmentActivity) a : null;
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

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public final String getString(int resId, Object... formatArgs) {
        return getResources().getString(resId, formatArgs);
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

    public final FragmentManager getParentFragmentManager() {
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            throw new IllegalStateException("Fragment " + this + " not associated with a fragment manager.");
        }
        return fm;
    }

    /** The manager of the fragments placed inside this one. */
    public final FragmentManager getChildFragmentManager() {
        // No attachment check comes first; AndroidX throws IllegalStateException when the fragment
        // has no host yet, while this stub builds a peer and asks the platform fragment for its
        // child manager.
        if (mChildManager == null) {
            mChildManager = FragmentManager.wrap(peer().getChildFragmentManager());
        }
        return mChildManager;
    }

    public final Fragment getParentFragment() {
        return peer == null ? null : ownerOf(peer.getParentFragment());
    }

    public void setTargetFragment(Fragment fragment, int requestCode) {
        this.mTargetFragment = fragment;
        this.mTargetRequestCode = requestCode;
    }

    public final Fragment getTargetFragment() {
        return mTargetFragment;
    }

    public final int getTargetRequestCode() {
        return mTargetRequestCode;
    }

    public View getView() {
        return peer == null ? null : peer.getView();
    }

    public final int getId() {
        return peer == null ? 0 : peer.getId();
    }

    public final String getTag() {
        return peer == null ? null : peer.getTag();
    }

    public final boolean isAdded() {
        return peer != null && peer.isAdded();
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
        // This hands back the Activity's own inflater; AndroidX gives the fragment its own
        // inflater, made through onGetLayoutInflater.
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

    public void setMenuVisibility(boolean menuVisible) {
        peer().setMenuVisibility(menuVisible);
    }

    public void setRetainInstance(boolean retain) {
        peer().setRetainInstance(retain);
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only the flag is stored; AndroidX can also run a deferred start when the hint turns true
        // on an added fragment.
        this.mUserVisibleHint = isVisibleToUser;
    }

    public boolean getUserVisibleHint() {
        return mUserVisibleHint;
    }

    // ---- activities ---------------------------------------------------------------------------

    public void startActivity(Intent intent) {
        peerForHost().startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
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

    // ---- lifecycle: the peer calls each of these on the page; the defaults do nothing.

    public void onAttach(Context context) {
        Activity a = peer == null ? null : peer.getActivity();
        if (a != null) {
            // the library tells the Activity form of onAttach too
            onAttach(a);
        }
    }

    public void onAttach(Activity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    /** The view's saved state has been restored (after onActivityCreated). */
    public void onViewStateRestored(Bundle savedInstanceState) {
        // no view state of its own; subclasses restore theirs
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public void onHiddenChanged(boolean hidden) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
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
            owner().onAttach(context);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            owner().onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return owner().onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            owner().onViewCreated(view, savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            owner().onActivityCreated(savedInstanceState);
        }

        @Override
        public void onViewStateRestored(Bundle savedInstanceState) {
            super.onViewStateRestored(savedInstanceState);
            owner().onViewStateRestored(savedInstanceState);
        }

        @Override
        public void onStart() {
            super.onStart();
            owner().onStart();
        }

        @Override
        public void onResume() {
            super.onResume();
            owner().onResume();
        }

        @Override
        public void onPause() {
            super.onPause();
            owner().onPause();
        }

        @Override
        public void onStop() {
            super.onStop();
            owner().onStop();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            owner().onSaveInstanceState(outState);
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            owner().onDestroyView();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            owner().onDestroy();
        }

        @Override
        public void onDetach() {
            super.onDetach();
            owner().onDetach();
        }

        @Override
        public void onHiddenChanged(boolean hidden) {
            super.onHiddenChanged(hidden);
            owner().onHiddenChanged(hidden);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            owner().onActivityResult(requestCode, resultCode, data);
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
            return owner().onOptionsItemSelected(item);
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
