package com.drateto.function;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * A page that may hold the screen in one orientation. While orientationLocked is set the page
 * keeps the orientation it asks for: a turn of the device does not rebuild it for the other one.
 * applyLandscapeLayout gives the landscape page the whole screen (no header, footer or side menu);
 * leaving the page (onDetach) gives them back.
 */
public class BaseOrientationFragment extends BaseFragment {

    /** Set by a page that holds one orientation; read by the callbacks below. */
    protected boolean orientationLocked = false;

    /** The page is laid out for landscape (applyLandscapeLayout ran and onDetach has not). */
    protected boolean landscapeApplied = false;

    /** Lays the page out over the whole screen for landscape. */
    protected void applyLandscapeLayout() {
        landscapeApplied = true;
        if (host != null) {
            host.setFullScreen(true);
        }
    }

    /** The orientation the page holds, or unspecified when it is not locked. */
    public int getLockedOrientation() {
        if (!orientationLocked || activity == null) {
            return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
        return activity.getRequestedOrientation();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (orientationLocked && activity != null
                && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            // a locked page asks for its orientation again after the device turned
            activity.setRequestedOrientation(activity.getRequestedOrientation());
        }
    }

    @Override
    public void onDetach() {
        if (landscapeApplied && host != null) {
            host.setFullScreen(false);
        }
        landscapeApplied = false;
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
