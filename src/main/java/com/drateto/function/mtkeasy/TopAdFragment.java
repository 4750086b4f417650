/*
 * Inflates a fixed background layout into the container without attaching it and returns it as the
 * fragment's view, with no data or listeners.
 */
package com.drateto.function.mtkeasy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.function.BaseFragment;
import com.drateto.function.LayoutIds;

public class TopAdFragment extends BaseFragment {
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.topad_background_layout, container, false);
        return rootView;
    }
}
