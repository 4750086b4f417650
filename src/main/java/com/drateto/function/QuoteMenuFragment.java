/*
 * Adapts a quote list for menu use with two action bars. In the sub-level bar, the back button
 * resets the list to the US function; in the root bar, it pops the fragment stack. When a config
 * flag is set, the root bar also shows a button that opens a brokerage-order function, provided a
 * stored key exists. The remaining overrides give list rows full width, a light gray background,
 * theme-colored text and no arrow.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.drateto.skin.theme.color.ThemeColors;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.securities.object.ACCInfo;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.dialog.DialogHelper;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class QuoteMenuFragment extends QuoteListFragment {

    @Override
    protected void buildSubLayout(LayoutInflater inflater, ViewGroup container) {

        View actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);

        DratetoActionBarButton leftButton = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_left);
        leftButton.setText(textProperties.getProperty("BACK", ""));
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Back from a sub level resets the list state to layer 1 of function US. Codes
                // come from US_Code and names from US_Name in the config, as comma-separated
                // lists, before message 1 is posted to handler. For example, US_Code a,b gives
                // functionIds {a, b}.
                layer = 1;
                functionId = "US";
                functionName = textProperties.getProperty("TYPE_QUOTE_US_TITLE");
                functionIds = configProperties.getProperty(functionId + "_Code").split(",");
                functionNames = configProperties.getProperty(functionId + "_Name").split(",");

                handler.sendEmptyMessage(1);
            }
        });

        // The title shows functionName as it stands when this bar is built, sized to 20 via
        // ViewUtil.toPixels and centered.
        titleView = actionBarView.findViewById(IdRes.actionbar_title);
        ((DratetoTextView) titleView).setTextSize(ViewUtil.toPixels(activity, 20));
        ((DratetoTextView) titleView).setGravity(Gravity.CENTER);
        ((DratetoTextView) titleView).setText(functionName);

        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(actionBarView);
    }

    @Override
    protected void buildRootLayout(LayoutInflater inflater, ViewGroup container) {

        View actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);

        DratetoActionBarButton leftButton = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_left);
        leftButton.setText(textProperties.getProperty("BACK", ""));
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // At the root level, back only calls getFragmentManager().popBackStack().
                getFragmentManager().popBackStack();
            }
        });

        titleView = actionBarView.findViewById(IdRes.actionbar_title);
        ((DratetoTextView) titleView).setTextSize(ViewUtil.toPixels(activity, 20));
        ((DratetoTextView) titleView).setGravity(Gravity.CENTER);
        ((DratetoTextView) titleView).setText(functionName);

        //美股申請即報
        if (PropertyLoader.loadConfigProperties(activity).getProperty("SubBrokerageOrderUS", "N").equals("Y")){
            // This button is shown only when SubBrokerageOrderUS is Y; a missing key defaults to N
            // and leaves the layout's button untouched.
            DratetoActionBarButton rightButton = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_right);
            rightButton.setTextColor(-14373386);
            rightButton.setBackgroundResource(DrawableRes.frame_24adf6);
            rightButton.setText(ACCInfo.translate("Apply_For_Real_Time_Stocks_US"));
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A PreferenceStore is opened on each tap; the function opens only when key
                    // qac exists, otherwise a dialog is shown.
                    PreferenceStore preferenceStore = new PreferenceStore(activity);
                    preferenceStore.open();
                    if (preferenceStore.hasKey("qac")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "SubBrokerageOrder");
                        host.openFunction(bundle);
                    } else
                        DialogHelper.create(activity, "申請連結失效，請聯絡客服。").show();
                }
            });
        }


        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(actionBarView);
    }

    @Override
    protected AbsListView.LayoutParams getItemLayoutParams() {

        // Rows span the list's width and take their content's height.
        return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected int getItemLayoutRes() {

        return LayoutIds.item_menu_common_v4;
    }

    @Override
    protected int getItemTextColor() {

        return ColorUtil.getColor(ThemeColors.PRIMARY_COLOR);
    }

    @Override
    protected int getItemBackgroundColor(int position) {

        // Every row gets the same light gray whatever its position.
        return Color.LTGRAY;
    }

    @Override
    protected int getArrowVisibility() {

        // GONE hides the arrow and frees its space in the row.
        return View.GONE;
    }

    @Override
    protected void bindItemView(View itemView, int position){

    }
}
