package com.drateto.function;

import androidx.fragment.app.FragmentActivity;

/**
 * A page on BaseFragment for pages written against the plain fragment names (onCreate,
 * onCreateView, getActivity as getHostActivity); everything else comes from BaseFragment.
 */
public class BaseFragment2 extends BaseFragment {

    /** The activity the page is shown in (the main activity), null before it is attached. */
    protected FragmentActivity getHostActivity() {
        if (getActivity() != null) {
            return getActivity();
        }
        return activity instanceof FragmentActivity ? (FragmentActivity) activity : null;
    }

    /** The page host this page belongs to (closePage leaves the page). */
    protected com.drateto.variable.object.IFunction getParentPage() {
        return host;
    }
}
