/*
 * Trend-analysis screen built on HtmlReportFragment: onCreateView loads text and config
 * properties, sets the title and the first SIDEC code, file and name before handing over to the
 * base view, and a matching activity result reopens the same function.
 */
package com.drateto.function;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.function.util.AppEventDispatcher;
import com.drateto.variable.utility.PropertyLoader;

public class TrendAnalysisFragment extends HtmlReportFragment {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppEventDispatcher.REQUEST_TREND_ANALYSIS) {
            // Each result for this request code opens "TrendAnalysis" again with the same code.
            AppEventDispatcher.getInstance().openFunction(activity, "TrendAnalysis", AppEventDispatcher.REQUEST_TREND_ANALYSIS);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        textProperties = PropertyLoader.loadTextProperties(activity);
        configProperties = PropertyLoader.loadConfigProperties(activity);
        titleName = textProperties.getProperty("TREND_ANALYSIS_TITLE", "");
        // Without SIDEC_Code the SIDEC fields keep their prior values.
        if (configProperties.containsKey("SIDEC_Code")) {
            String[] codes = configProperties.getProperty("SIDEC_Code", "").split(",");
            String[] files = configProperties.getProperty("SIDEC_File", "").split(",");
            String[] names = configProperties.getProperty("SIDEC_Name", "").split(",");

            // Only the first entry of each comma list is used; "X,Y" gives "X".
            sidecCode = codes[0];
            sidecFile = files[0];
            sidecName = names[0];
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
