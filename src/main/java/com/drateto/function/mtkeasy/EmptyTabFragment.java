/*
 * Hosts one tab's content as a child fragment in the root_tab container and routes key presses
 * through it. When the container is empty, the tab function named by config's "tabFunction" entry
 * is dispatched into it. Key presses go to the child first, then back presses pop this fragment's
 * child back stack, and only after that fall through to BaseFragment.
 */
package com.drateto.function.mtkeasy;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.function.BaseFragment;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;

public class EmptyTabFragment extends BaseFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After a restore, the child fragment manager already holds the child, so dispatching only
        // when the container is empty avoids adding a second one.
        if (getChildFragmentManager().findFragmentById(IdRes.root_tab) == null) {
            Bundle tempBundle = new Bundle();
            tempBundle.putBoolean("Back", false);

            dispatchEventToTab("EventManager", config.getString("tabFunction"), tempBundle, false, IdRes.root_tab, getChildFragmentManager());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //View
        View view = inflater.inflate(LayoutIds.fragment_empty_tab, container, false);
        return view;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        BaseFragment fragment = (BaseFragment) getChildFragmentManager().findFragmentById(IdRes.root_tab);

        // If the child consumes the key, this returns true. Otherwise back with a non-empty child
        // back stack pops one entry, for example from two entries to one.
        if (fragment == null || !fragment.onKeyDown(keyCode, event)) {
            if (keyCode == KeyEvent.KEYCODE_BACK && getChildFragmentManager().getBackStackEntryCount() > 0) {
                getChildFragmentManager().popBackStack();
                return true;
            }

            return super.onKeyDown(keyCode, event);
        }
        return true;
    }
}
