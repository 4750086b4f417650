package com.drateto.function.kernal;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.dralavia.R;
import com.drateto.function.FinanceGroupAdapter;
import com.drateto.function.SelfChooseFragment;
import com.drateto.function.object.AppState;
import com.drateto.variable.object.EnumSet;

/**
 * The page of an empty area of a hub ("EmptyFram", the TV main menu's left area): it shows the page
 * its config names (STVFrameFunction) and, over it on its own back stack (which the hub's back key
 * pops), the child list (SelfChooseFragment, its ChildPage) of each LeftChild the hub hands it as
 * result (1, 0). Its pages' results go on to the hub.
 */
public class EmptyFrame extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Bundle config = getArguments();
            Fragment page = FinanceGroupAdapter.createPage(getActivity(), EnumSet.EventType.fromEventName(config.getString("STVFrameFunction")), config);
            page.setArguments(config);
            getChildFragmentManager().beginTransaction().replace(R.id.empty_frame_content, page, page.getClass().getName()).commitAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(R.id.empty_frame_content);
        return frame;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 1) {
            // a result of this area's pages: the hub places it
            getParentFragment().onActivityResult(requestCode, resultCode, data);
            return;
        }
        Bundle b = data.getBundleExtra("EventChange");
        if (!b.getBoolean("isFromFinanceList")) {
            // the finance list's stock menu replaces its own entries down to this depth
            AppState.leftStackDepth = getChildFragmentManager().getBackStackEntryCount() + 1;
        }
        Fragment child = new SelfChooseFragment();
        child.setArguments(b);
        String tag = SelfChooseFragment.class.getName();
        getChildFragmentManager().beginTransaction().replace(R.id.empty_frame_content, child, tag).addToBackStack(tag).commitAllowingStateLoss();
    }
}
