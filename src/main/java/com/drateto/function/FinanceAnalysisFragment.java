/*
 * Finance analysis report screen built on HtmlReportFragment. Before the parent builds its view,
 * it loads the text and config properties and sets the title. When a SIDEC code list is
 * configured, it takes one entry each from the code, file and name lists. Activity results that
 * carry the dispatcher's request code go back to AppEventDispatcher, tagged "FinanceAnalysis".
 */
package com.drateto.function;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.function.util.AppEventDispatcher;
import com.drateto.variable.utility.PropertyLoader;

/**
 * 財務分析報告
 */
public class FinanceAnalysisFragment extends HtmlReportFragment {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == AppEventDispatcher.REQUEST_CODE) {
            AppEventDispatcher.getInstance().handleActivityResult(activity, "FinanceAnalysis",
                    AppEventDispatcher.REQUEST_CODE);
        }

    }

    @Override
    public void onCreateFragment(Bundle savedInstanceState) {
        super.onCreateFragment(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both property sets and the title are assigned before the parent's onCreateView runs at
        // the end of this method.
        textProperties = PropertyLoader.getTextProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);

        titleName = textProperties.getProperty("FINANCE_ANALYSIS_TITLE", "");

        if (configProperties.containsKey("SIDEC_Code")) {

            String[] codeGroup = configProperties.getProperty("SIDEC_Code", "").split(",");
            String[] fileGroup = configProperties.getProperty("SIDEC_File", "").split(",");
            String[] nameGroup = configProperties.getProperty("SIDEC_Name", "").split(",");

            // Index 1 takes the second comma-separated entry of each list, so "X,Y" gives "Y". The
            // three lists are read in parallel, position by position.
            sidecCode = codeGroup[1];
            sidecFile = fileGroup[1];
            sidecName = nameGroup[1];

        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
