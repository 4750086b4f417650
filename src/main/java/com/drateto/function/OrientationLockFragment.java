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
    public void G1(Bundle savedInstanceState) {
        super.G1(savedInstanceState);
        getActionBar().m();
    }

    @Override
    public void I1(Activity activity) {
        super.I1(activity);
        // Set before any later callback, so the base class treats this screen as locked to one
        // orientation.
        orientationLocked = true;
    }

    @Override
    public void U1() {
        super.U1();
        // Reverses the landscape request made in h2 when this screen goes away.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getActionBar().F();
    }

    @Override
    public void h2() {
        super.h2();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        applyLandscapeLayout();
        getActionBar().m();
    }
}
