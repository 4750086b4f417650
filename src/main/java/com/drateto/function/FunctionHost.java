package com.drateto.function;

import android.app.Activity;
import androidx.fragment.app.FragmentManager;
import com.drateto.function.util.FunctionUtil;
import com.drateto.variable.object.IFunction;

/**
 * What a page asks of the activity it is shown in, beyond IFunction: go back through its pages
 * and return to the main page.
 */
public class FunctionHost {

    private final Activity activity;
    private final IFunction host;
    private final FragmentManager fragmentManager;

    public FunctionHost(Activity activity, IFunction host, FragmentManager fragmentManager) {
        this.activity = activity;
        this.host = host;
        this.fragmentManager = fragmentManager;
    }

    /** Pops the page stack back to the entry named name (null: the top one); flags as popBackStack. */
    public void navigate(String name, int flags) {
        if (fragmentManager != null) {
            fragmentManager.popBackStack(name, flags);
        }
    }

    /** Shows the app's main menu as the only page. */
    public void openMain() {
        FunctionUtil.enterMainMenu(activity, host);
    }
}
