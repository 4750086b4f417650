/*
 * Provides a two-level quote menu list whose item look comes from the overrides below and whose
 * action bar is replaced by a custom bar on each level. Both bar builders inflate the same simple
 * bar layout, set a back button and a centered 20-unit title from currentFunctionName, then
 * install it as the only custom action bar view. On the top level, back closes the layer page. On
 * the sub level, back resets the shared fields to the CN menu and notifies the handler. The top
 * level can also show a real-time quote button that checks a stored flag before opening a
 * function.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.drateto.finance.sqlite.util.DBUtility;
import com.drateto.securities.object.ACCInfo;
import com.drateto.variable.utility.ColorUtility;
import com.drateto.variable.utility.SettingUtility;
import com.drateto.variable.utility.UnitUtility;
import com.drateto.widget.DialogUtility;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import java.util.Properties;

import com.drateto.skin.theme.color.ColorKey;

public class QuoteMenuPage extends FunctionListFragment {

    /**
     * Builds the bar for the sub level, where back returns to the CN menu instead of closing the
     * page.
     */
    @Override
    protected void buildSubLayer(LayoutInflater inflater, ViewGroup root) {
        // 自定義bar，取代原始bar
        View bar = inflater.inflate(LayoutIds.actionbar_style_simple, root, false);

        // action bar back 按鈕
        DratetoActionBarButton leftBtn = (DratetoActionBarButton) bar.findViewById(IdRes.actionbar_left);
        leftBtn.setText(textProperties.getProperty("BACK", ""));
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The layer, id, name and both lists are all assigned before the handler message,
                // so whatever handles message 1 reads a complete CN state.
                currentLayer = 1;
                currentFunctionId = "CN";
                currentFunctionName = textProperties.getProperty("TYPE_QUOTE_CN_TITLE");
                // Keys are built from the id, here CN_Code and CN_Name, and each comma-separated
                // value becomes one array entry.
                functionIds = configProperties.getProperty(currentFunctionId + "_Code").split(",");
                functionNames = configProperties.getProperty(currentFunctionId + "_Name").split(",");
                handler.sendEmptyMessage(1);
            }
        });
        // end of action bar back按鈕

        // action bar title
        titleView = bar.findViewById(IdRes.actionbar_title);
        ((DratetoTextView) titleView).setTextSize(UnitUtility.toPx(activity, 20));
        ((DratetoTextView) titleView).setGravity(Gravity.CENTER);
        ((DratetoTextView) titleView).setText(currentFunctionName);
        // end of action bar title

        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(bar);
        // end of action bar setup
    }

    /**
     * Builds the bar for the top level, where back leaves the layer page entirely.
     */
    @Override
    protected void buildTopLayer(LayoutInflater inflater, ViewGroup root) {
        // 自定義bar，取代原始bar
        View bar = inflater.inflate(LayoutIds.actionbar_style_simple, root, false);

        // action bar back 按鈕
        DratetoActionBarButton leftBtn = (DratetoActionBarButton) bar.findViewById(IdRes.actionbar_left);
        leftBtn.setText(textProperties.getProperty("BACK", ""));
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLayerPage().close();
            }
        });
        // end of action bar back按鈕

        // action bar title
        titleView = bar.findViewById(IdRes.actionbar_title);
        ((DratetoTextView) titleView).setTextSize(UnitUtility.toPx(activity, 20));
        ((DratetoTextView) titleView).setGravity(Gravity.CENTER);
        ((DratetoTextView) titleView).setText(currentFunctionName);
        // end of action bar title

        // add right button for 申請即時行情
        Properties setting = SettingUtility.load(activity);
        // The setting defaults to "N", so the right button stays hidden unless SubBrokerageOrderCN
        // is stored as exactly "Y".
        if (setting.getProperty("SubBrokerageOrderCN", "N").equals("Y")) {
            DratetoActionBarButton rightBtn = (DratetoActionBarButton) bar.findViewById(IdRes.actionbar_right);
            // The alpha is fixed at 255, so the text colour is fully opaque.
            rightBtn.setTextColor(Color.argb(255, 0x24, 0xAD, 0xF6));
            rightBtn.setBackgroundResource(DrawableRes.frame_24adf6);
            rightBtn.setText(ACCInfo.translate("Apply_For_Real_Time_Stocks_CN"));
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The database is opened on each click and released in the finally block, so a
                    // failing hasFlag call still closes it.
                    DBUtility ahdb = new DBUtility(activity);
                    ahdb.open();
                    boolean hasQac;
                    try {
                        hasQac = ahdb.hasFlag("qac");
                    } finally {
                        ahdb.close();
                    }
                    // With the qac flag present, an EventManager bundle naming SubBrokerageOrder
                    // is handed to the host. Without it, only an alert is shown.
                    if (hasQac) {
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "SubBrokerageOrder");
                        host.openFunction(bundle);
                    } else {
                        DialogUtility.Companion.createAlert(activity, "申請連結失效，請聯絡客服。").show();
                    }
                }
            });
        }
        // end of add right button for 申請即時行情

        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(bar);
        // end of action bar setup
    }

    @Override
    protected AbsListView.LayoutParams getItemLayoutParams() {
        // Rows span the list width, and their height follows their content.
        return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected int getItemLayoutId() {
        return LayoutIds.item_menu_common_v4;
    }

    @Override
    protected int getItemTextColor() {
        return ColorUtility.getColor(ColorKey.DEFAULT_TEXT);
    }

    /**
     * Left empty, so rows get no per-position binding here.
     */
    @Override
    protected void bindItemView(View view, int position) {

    }

    @Override
    protected int getArrowVisibility() {
        // Hides each row's arrow.
        return View.GONE;
    }

    @Override
    protected int getItemBackground(int position) {
        // Every row gets the same light gray background, whatever its position.
        return Color.LTGRAY;
    }
}
