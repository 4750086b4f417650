package com.drateto.function;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

/**
 * Fragment shown in landscape with the action bar hidden; portrait and the action bar are
 * restored when it goes away.
 */
public class OrientationLockFragment extends BaseOrientationFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActionBar().hide();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set before any later callback, so the base class treats this screen as locked to one
        // orientation.
        orientationLocked = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Reverses the landscape request made in onResume when this screen goes away.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getActionBar().show();
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        applyLandscapeLayout();
        getActionBar().hide();
    }
}
