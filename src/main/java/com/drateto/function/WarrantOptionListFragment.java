/*
 * Shows the warrant option list with a spinner of warrant types above it. Choosing a different
 * type saves the type index, resets the page to 0 and requests the list again.
 */
package com.drateto.function;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.drateto.variable.utility.ViewUtil;

public class WarrantOptionListFragment extends BaseStockOptionList {

    @Override
    protected void configureTitleParams(LinearLayout.LayoutParams titleParams) {
        titleParams.height = (int) ViewUtil.dpToPx(activity, 48);
    }

    @Override
    protected void onWfTypesLoaded() {
        ArrayAdapter adapter = new ScaledArrayAdapter<>(
                activity,
                android.R.layout.simple_spinner_item,
                wfTypeNames);

        adapter.setDropDownViewResource(LayoutIds.spinner_drop_textview);
        spinner.setAdapter(adapter);
        spinner.setSelection(warrantParameter.getTypeIndex());

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A repeated selection of the current type does nothing. This skips a request when
                // the spinner reports the same position again, for example the initial selection
                // if it matches listOffset.
                if (position != listOffset) {
                    listOffset = position;
                    warrantParameter.setTypeIndex(listOffset);
                    warrantParameter.setPageIndex(0);

                    requestOptionList();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    protected void createContentView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(LayoutIds.fragment_warrant_layout_v2, container, false);
        spinner = (Spinner) rootView.findViewById(IdRes.Stock_type_list);
    }
}
