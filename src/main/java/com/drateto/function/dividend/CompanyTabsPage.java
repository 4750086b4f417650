/*
 * Builds a compact variant of the NewCorpFragment page: it sets funId and turns showChart off
 * before the parent builds the view, then hides the icon and chart areas, shrinks the tab bar to
 * 30dp and swaps in an adapter that changes how many rows the list reports. A "see more" footer
 * under the list fires an EventManager event that opens the full detail, passing stkId, stockItem
 * and funId. The tab and title overrides restyle the parent's buttons and headings with this
 * page's drawables, grey colour and fixed labels.
 */
package com.drateto.function.dividend;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.variable.utility.ViewUtil;

import org.json.JSONArray;

public class CompanyTabsPage extends NewCorpFragment {

    /**
     * Read from config under "fun_id" when the view is built, and forwarded unchanged by the
     * footer click.
     */
    private String funId;

    /**
     * Opens the full detail with isSeeMore true and NewStockDetail false, carrying stkId,
     * stockItem and funId.
     */
    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tells the grandparent fragment about the jump with request code 1002 before the
            // event is sent, so this page must sit two fragment levels deep.
            getParentFragment().getParentFragment().onActivityResult(1002, 0, null);
            Bundle bundle = new Bundle();
            bundle.putString("FunctionEvent", "NewStockDetail_NativeSpCorp");
            bundle.putString("FunctionType", "EventManager");

            Bundle configBundle = new Bundle();
            configBundle.putString("stkID", stkId);
            configBundle.putParcelable("stkItem", stockItem);
            configBundle.putBoolean("isSeeMore", true);
            configBundle.putBoolean("NewStockDetail", false);
            configBundle.putBoolean("back", true);
            configBundle.putString("fun_id", funId);
            bundle.putBundle("Config", configBundle);
            host.doFunctionEvent(bundle);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Both assignments come before super.onCreateView, so the parent sees them from the start
        // of its own setup.
        funId = config.getString("fun_id");
        showChart = false;
        super.onCreateView(inflater, viewGroup, savedInstanceState);

        LinearLayout tabLayout = (LinearLayout) rootView.findViewById(IdRes.tab_layout);
        // The layout params are changed in place before the view is returned, so the first layout
        // pass already uses the 30dp height.
        tabLayout.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 30);

        RelativeLayout iconLayout = (RelativeLayout) rootView.findViewById(IdRes.icon_background);

        iconLayout.setVisibility(View.GONE);
        chartLayout.setVisibility(View.GONE);
        listView = (ListView) rootView.findViewById(IdRes.basedata_listview);

        // Assigned to the inherited dataAdapter field, so later uses of that field reach this
        // adapter.
        dataAdapter = new CompanyAdapter();

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(LayoutIds.diagram_footer, null, false);
        view.setOnClickListener(moreClickListener);
        view.findViewById(IdRes.notification_patent_text).setVisibility(View.GONE);
        TextView hintMessage = (TextView) view.findViewById(IdRes.hint_message);

        hintMessage.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
        hintMessage.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 30);

        hintMessage.setGravity(Gravity.CENTER);
        hintMessage.setTextColor(0xFF848F93);
        hintMessage.setText(getTextProperties(activity).getProperty("SEE_MORE"));
        hintMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(activity, 12));
        // The footer goes in before setAdapter, because older platform versions reject footers
        // added after an adapter is set.
        listView.addFooterView(view);

        listView.setAdapter(dataAdapter);
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);

        return rootView;
    }

    /**
     * The two tab setters mirror each other: the selected button gets the pressed v3 drawable and
     * the other gets the plain v2 drawable.
     */
    @Override
    protected void setHoldTabSelected() {
        holdButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v3_pressed);
        inoutButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
    }

    @Override
    protected void setInOutTabSelected() {
        inoutButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v3_pressed);
        holdButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
    }

    @Override
    protected void setDealerTitleText() {
        dealerTitle.setTextColor(0xFF777E81);
        dealerTitle.setText("自營商");
    }

    @Override
    protected void setForeignTitleText() {
        foreignTitle.setTextColor(0xFF777E81);
        foreignTitle.setText("外資");
    }

    @Override
    protected void setInvestTitleText() {
        investTitle.setTextColor(0xFF777E81);
        investTitle.setText("投信");
    }

    private class CompanyAdapter extends StockRowAdapter {
        @Override
        public int getCount() {

            // In showMode 0, an array of 5 or more rows reports 6 items. In any other mode, 6 or
            // more rows report 5. A null or shorter array falls back to the parent's count, for
            // example mode 0 with 4 rows.
            if (showMode == 0) {
                JSONArray rows = this.rows;
                if (rows != null && rows.length() >= 5) {
                    return 6;
                } else {
                    return super.getCount();
                }
            } else {
                JSONArray rows = this.rows;
                if (rows != null && rows.length() >= 6) {
                    return 5;
                } else {
                    return super.getCount();
                }
            }

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            // Rows share the list height evenly, one extra slot for the footer
            if (showMode == 0) {
                // With a 420px list this gives 60px rows in showMode 0 and 70px rows otherwise.
                // Before the list is laid out, getHeight returns 0.
                view.getLayoutParams().height = listView.getHeight() / 7;
            } else {
                view.getLayoutParams().height = listView.getHeight() / 6;
            }
            // The holder comes from the tag the parent's getView set. The sub-texts are recoloured
            // on every bind, so recycled rows always carry this page's grey.
            RowHolder holder = (RowHolder) view.getTag();
            holder.foreignSubText.setTextColor(0xFF777E81);
            holder.investSubText.setTextColor(0xFF777E81);
            holder.dealerSubText.setTextColor(0xFF777E81);
            return view;
        }
    }
}
