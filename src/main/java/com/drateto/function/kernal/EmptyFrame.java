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
    public void M1(Bundle savedInstanceState) {
        super.M1(savedInstanceState);
        if (savedInstanceState == null) {
            Bundle config = P0();
            Fragment page = FinanceGroupAdapter.createPage(K0(), EnumSet.EventType.fromEventName(config.getString("STVFrameFunction")), config);
            page.R2(config);
            Q0().j().r(R.id.empty_frame_content, page, page.getClass().getName()).j();
        }
    }

    @Override
    public View Q1(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(R.id.empty_frame_content);
        return frame;
    }

    @Override
    public void H1(int requestCode, int resultCode, Intent data) {
        if (requestCode != 1) {
            // a result of this area's pages: the hub places it
            c1().H1(requestCode, resultCode, data);
            return;
        }
        Bundle b = data.getBundleExtra("EventChange");
        if (!b.getBoolean("isFromFinanceList")) {
            // the finance list's stock menu replaces its own entries down to this depth
            AppState.leftStackDepth = Q0().getBackStackEntryCount() + 1;
        }
        Fragment child = new SelfChooseFragment();
        child.R2(b);
        String tag = SelfChooseFragment.class.getName();
        Q0().j().r(R.id.empty_frame_content, child, tag).g(tag).j();
    }
}
