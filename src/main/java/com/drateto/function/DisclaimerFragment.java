/*
 * Shows a disclaimer page from a bundled HTML asset, with a back button and an agree button.
 * Agreeing writes false under TVIX_CAUTION in the settings store and asks the host to run the
 * StockDetail event for the items this fragment was given. The item list and function name come
 * from the config bundle on first creation and from the saved state afterwards.
 * onSaveInstanceState writes them under the same keys, so both paths fill the same fields. The
 * back button only pops the fragment back stack and writes nothing.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.drateto.finance.sqlite.util.SettingDbHelper;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoWebView;

import com.drateto.skin.theme.color.ThemeAttr;

import java.util.ArrayList;

/**
 * @see AgreementFragment
 */
public class DisclaimerFragment extends AgreementFragment {

    ArrayList<STKItem> itemSet;
    String functionName;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // savedState is null only on first creation, so values then come from config. Otherwise
        // they come from what onSaveInstanceState stored, which is why the key names in both
        // places must match.
        if (savedState == null) {
            itemSet = config.getParcelableArrayList("ItemSet");
            functionName = config.getString("FunctionName");
        } else {
            itemSet = savedState.getParcelableArrayList("ItemSet");
            functionName = savedState.getString("FunctionName");
        }
    }

    @Override
    protected void bindContent(View fragmentView) {
        String title = textProperties.getProperty("RULE_CONFIRM_TITLE", "注意事項");

        WebView webView = (DratetoWebView) fragmentView.findViewById(IdRes.content);
        webView.getSettings().setBuiltInZoomControls(false);
        // Setting a plain WebViewClient keeps link navigation inside this web view instead of
        // passing it to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("file:///android_asset/taiwanvix_disclaimer.html");

        ((DratetoTextView) actionBarView.findViewById(IdRes.actionbar_title)).setText(title);
        ((DratetoTextView) actionBarView.findViewById(IdRes.actionbar_title)).setTextSize(ViewUtil.dpToPx(activity, 20));
        ((DratetoTextView) actionBarView.findViewById(IdRes.actionbar_title)).setGravity(Gravity.CENTER);

        Button btnBack = (Button) fragmentView.findViewById(IdRes.back);
        btnBack.setBackgroundResource(ColorUtil.resolve(ThemeAttr.buttonBackground));
        btnBack.setTextColor(ColorUtil.resolve(ThemeAttr.buttonText));
        // The label is fitted to at most half the screen width, starting from an 18 dp size. A
        // missing BACK property leaves the label empty.
        ViewUtil.fitText(btnBack, textProperties.getProperty("BACK", ""), (int) (ViewUtil.getScreenWidth(activity) / 2.0f), ViewUtil.dpToPx(activity, 18));
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        Button btnAgree = (Button) fragmentView.findViewById(IdRes.agree);
        btnAgree.setContentDescription("閱讀並同意");
        btnAgree.setBackgroundResource(ColorUtil.resolve(ThemeAttr.buttonHighlight));
        btnAgree.setTextColor(Color.WHITE);
        ViewUtil.fitText(btnAgree, textProperties.getProperty("READANDAGREE", ""), (int) (ViewUtil.getScreenWidth(activity) / 2.0f), ViewUtil.dpToPx(activity, 18));
        btnAgree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is written before the event fires, so it is already stored when the
                // stock detail screen opens.
                SettingDbHelper store = new SettingDbHelper(getContext());
                store.open();
                store.putBoolean("TVIX_CAUTION", false);
                // The Config bundle carries the same item list with ItemPosition 0, so the first
                // item is the one selected, and Back set to false.
                Bundle fxBundle = new Bundle();
                fxBundle.putString("FunctionEvent", "StockDetail");
                fxBundle.putString("FunctionType", "EventManager");
                Bundle stockBundle = new Bundle();
                stockBundle.putParcelableArrayList("ItemSet", itemSet);
                stockBundle.putInt("ItemPosition", 0);
                stockBundle.putBoolean("Back", false);
                fxBundle.putBundle("Config", stockBundle);
                host.doFunctionEvent(fxBundle);
            }
        });
    }


    @Override
	public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These are the keys onCreate reads back when savedState is not null.
        outState.putParcelableArrayList("ItemSet", itemSet);
        outState.putString("FunctionName", functionName);
    }
}
