package com.drateto.function;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.drateto.variable.object.EnumSet;

/**
 * Opens a page by its event from a page that holds the activity's platform fragment manager; the
 * page is shown as FinanceGroupAdapter shows every page of an event.
 */
public final class FragmentNavigator {

    private FragmentNavigator() {
    }

    /**
     * Shows the page of type in containerId of the activity whose fragment manager fm is. Returns
     * false when the activity is not a fragment host or the event has no page.
     */
    public static boolean showFragment(Activity activity, android.app.FragmentManager fm, EnumSet.EventType type,
                                       Bundle bundle, int containerId) {
        if (!(activity instanceof FragmentActivity) || fm != activity.getFragmentManager()) {
            return false;
        }
        return FinanceGroupAdapter.showFragment(activity, ((FragmentActivity) activity).getSupportFragmentManager(), type, bundle, containerId);
    }
}
