/*
 * Shows one stock's company profile as a three-tab list: company data, contact information and
 * industry classification. onResume, when the page is not composite, calls onDataLoaded, which
 * sends one company query through PublishTelegram in either the query form or the older "S"
 * telegram form, as GlobalConfig.useNewQuery decides. The matching callback parses the reply into
 * companyData, passes it to the adapter and posts message 0 to the handler, which switches between
 * the list and the no-data text. The tab buttons set tabIndex and titles, and save the tab under
 * TAG + "upTabIndex". CompanyAdapter reads those same outer fields to pick its rows, so they must
 * be set before the list is refreshed. Rows can dial a phone number or open a finance list for an
 * industry's market type.
 */
package com.drateto.function.dividend;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.ADCompany;
import com.drateto.variable.object.nativeafter.ADCompanyTypeQuoteItem;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoButton;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;

public class CompanyDataFragment extends NativePage {

    /**
     * Used both as the log tag and as the prefix of the preference key that stores the selected
     * tab.
     */
    private static String TAG = CompanyDataFragment.class.getSimpleName();
    private static boolean DEBUG = false;

    private View rootView;
    private ListView listView;
    private CompanyAdapter adapter;
    /**
     * Row labels for the current tab, split on commas from a config property; the adapter matches
     * them to rows by position.
     */
    private String[] titles;
    private LinearLayout contentLayout;

    // 0: company data, 1: contact info, 2: industry type
    private int tabIndex = 0;
    private int defaultTabIndex = 0;
    /**
     * Upper bound passed to getIntPrefLimited, so a stored tab outside the three tabs is not used
     * as is.
     */
    private int maxTabIndex = 2;

    private String stkId;
    /**
     * Last parsed profile, or null while loading or after a failed old-style reply; the handler
     * uses null together with visible to tell loading from no data.
     */
    private ADCompany companyData;
    private DratetoButton companyTab, communTab, industryTab;
    /**
     * One "--" placeholder per title, rebuilt in onCreateView.
     */
    private String[] contents;

    /**
     * Handles replies to the query-form request sent by requestCompanyData.
     */
    private TelegramCallback companyCallback = new TelegramCallback() {
        @Override
        public void onReceive(TelegramResponse telegramResponse) {
            host.dismissProgress();
            // Success needs status 0, result code 0 and the text "000" found somewhere after the
            // first character of the decoded content. On failure companyData is left as it was, so
            // a profile loaded earlier stays on screen.
            if (telegramResponse.status == 0 && telegramResponse.resultCode == 0 && new String(telegramResponse.content).indexOf("000") > 0) {
                if (DEBUG)
                    Log.d(TAG, "telegramData.content=" + telegramResponse.content);
                companyData = ParserTelegram.parseCompany(telegramResponse.content);
                adapter.setCompany(companyData);
                handler.sendEmptyMessage(0);
            } else {
                // Clearing visible makes the handler show the no-data text when companyData is
                // still null, rather than treating the page as still loading.
                visible = false;
                ToastUtil.showMessage(activity, telegramResponse.message);
                Message message = handler.obtainMessage();
                message.what = 0;
                handler.sendMessage(message);
            }
        }

        @Override
        public void onTimeout() {
            visible = false;
            ToastUtil.showMessage(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = handler.obtainMessage();
            message.what = 0;
            handler.sendMessage(message);
        }
    };

    /**
     * Handles replies to the telegram-form request. Here the result code is read from the decoded
     * raw data bytes and must equal "000" exactly.
     */
    private TelegramCallback oldCompanyCallback = new TelegramCallback() {
        @Override
        public void onReceive(TelegramResponse response) {
            host.dismissProgress();
            String text = StockItemUtil.bytesToString(response.data);
            String code = ParserTelegram.parseResultCode(text);
            if (response.status == 0 && response.resultCode == 0 && code.equals("000")) {
                if (DEBUG)
                    Log.d(TAG, "telegramData.content=" + response.content);
                // The same bytes are decoded a second time and passed to the parser.
                companyData = ParserTelegram.parseCompany(StockItemUtil.bytesToString(response.data));
                adapter.setCompany(companyData);
                handler.sendEmptyMessage(0);
            } else {
                visible = false;
                // Unlike the query-form callback, a failure here drops any earlier profile, so the
                // handler will show the no-data text.
                companyData = null;
                ToastUtil.showMessage(activity, response.message);
                Message message = handler.obtainMessage();
                message.what = 0;
                handler.sendMessage(message);
            }
        }

        @Override
        public void onTimeout() {
            visible = false;
            ToastUtil.showMessage(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = handler.obtainMessage();
            message.what = 0;
            handler.sendMessage(message);
        }
    };

    /**
     * Builds the query with the current stkId appended as is and registers companyCallback for the
     * reply. A negative return means the send failed. The matching resource text is shown and the
     * progress indicator is closed, because no callback will arrive to close it.
     */
    private void requestCompanyData() {
        String query = "SpNewCompany?stk=" + this.stkId + "&Type=1";
        int result = PublishTelegram.getInstance().sendQuery(query, this.companyCallback);
        if (result < 0) {
            ToastUtil.showMessage(this.activity, this.getResourceText(result));
            this.host.dismissProgress();
        }
    }

    /**
     * Same request in the older semicolon-separated telegram form, sent on channel "S", with
     * replies routed to oldCompanyCallback; failure handling matches requestCompanyData.
     */
    private void requestCompanyDataOld() {
        String query = "FUN=GFQS;UTF8=N;QS=SpNewCompany;stk=" + this.stkId + ";Type=1&old=1";
        int result = PublishTelegram.getInstance().send("S", query, this.oldCompanyCallback);
        if (result < 0) {
            ToastUtil.showMessage(this.activity, this.getResourceText(result));
            this.host.dismissProgress();
        }
    }

    /**
     * Switching to another stock resets the page to a loading state: a null code becomes an empty
     * id, visible is set and the old profile is dropped until a new reply arrives.
     */
    @Override
    public void onItemSelected2(STKItem item) {
        super.onItemSelected2(item);
        if (DEBUG) {
            Log.d(TAG, "setSTKItem");
        }
        if (item.code != null) {
            stkId = item.code;
        } else {
            stkId = "";
        }
        visible = true;
        companyData = null;
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        if (savedState == null) {
            this.stkId = getArguments().getString("stkID", "");
            if (getArguments().getInt("moveTabTo", -1) != -1) {
                this.tabIndex = getArguments().getInt("moveTabTo", -1);
                putIntPref(TAG + "upTabIndex", tabIndex);
            }
        } else {
            // Restored state uses the "stkID" key written in onSaveInstanceState.
            this.stkId = savedState.getString("stkID");
        }
        // The tab is always taken from the preference, clamped by the default and maxTabIndex.
        // After a restore, the last tab the user picked wins.
        tabIndex = getIntPrefLimited(TAG + "upTabIndex", defaultTabIndex, maxTabIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        textProperties = PropertyLoader.getTextProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);
        int itemWidth = (int) ViewUtil.getScreenWidth(activity) / 5;
        if (this.tabIndex == 0) {
            // An empty property still splits into a one-element array holding an empty string, so
            // titles and contents are never empty arrays.
            this.titles = this.configProperties.getProperty("STOCK_DATABASE_COMPANY_DATA", "").split(",");
        } else if (this.tabIndex == 1) {
            this.titles = this.configProperties.getProperty("STOCK_DATABASE_CONTACT_INFO", "").split(",");
        } else {
            this.titles = this.configProperties.getProperty("STOCK_DATABASE_INDUSTRY_INFO", "").split(",");
        }
        this.contents = new String[this.titles.length];
        for (int i = 0; i < this.contents.length; ++i) {
            this.contents[i] = "--";
        }
        this.rootView = inflater.inflate(LayoutIds.native_stockbasedata, container, false);
        final LinearLayout tabLayout = (LinearLayout) this.rootView.findViewById(IdRes.tab_layout);
        tabLayout.getLayoutParams().height = (int) ViewUtil.dpToPx(this.activity, 30);
        this.companyTab = (DratetoButton) this.rootView.findViewById(IdRes.company_data);
        this.communTab = (DratetoButton) this.rootView.findViewById(IdRes.commun_info);
        this.industryTab = (DratetoButton) this.rootView.findViewById(IdRes.industry_type);
        this.companyTab.setText("公司資料");
        // The size is in pixels, so the dp value is converted first.
        this.companyTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(this.activity, 13));
        this.companyTab.setTextColor(-1973791);
        this.companyTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
        this.companyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tab handler restyles all three buttons, so only the tapped one looks
                // pressed. It then swaps titles and saves the tab before refreshing, because the
                // adapter reads tabIndex and titles while it rebuilds rows.
                CompanyDataFragment.this.companyTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                CompanyDataFragment.this.companyTab.setTextColor(-1973791);
                CompanyDataFragment.this.communTab.setTextColor(-6050126);
                CompanyDataFragment.this.communTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                CompanyDataFragment.this.industryTab.setTextColor(-6050126);
                CompanyDataFragment.this.industryTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                CompanyDataFragment.this.titles = CompanyDataFragment.this.configProperties.getProperty("STOCK_DATABASE_COMPANY_DATA", "").split(",");
                tabIndex = 0;
                putIntPref(TAG + "upTabIndex", tabIndex);
                // Without a profile there is nothing to redraw. The handler's message 0 refreshes
                // the list once data arrives.
                if (companyData != null) {
                    adapter.setCompany(companyData);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        this.communTab.setText("聯絡資訊");
        this.communTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(this.activity, 13));
        this.communTab.setTextColor(-6050126);
        this.communTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        this.communTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CompanyDataFragment.this.communTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                CompanyDataFragment.this.communTab.setTextColor(-1973791);
                CompanyDataFragment.this.companyTab.setTextColor(-6050126);
                CompanyDataFragment.this.companyTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                CompanyDataFragment.this.industryTab.setTextColor(-6050126);
                CompanyDataFragment.this.industryTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                CompanyDataFragment.this.titles = CompanyDataFragment.this.configProperties.getProperty("STOCK_DATABASE_CONTACT_INFO", "").split(",");
                tabIndex = 1;
                putIntPref(TAG + "upTabIndex", tabIndex);
                if (companyData != null) {
                    adapter.setCompany(companyData);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        this.industryTab.setText("產業分類");
        this.industryTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(this.activity, 13));
        this.industryTab.setTextColor(-6050126);
        this.industryTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        this.industryTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CompanyDataFragment.this.industryTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                CompanyDataFragment.this.industryTab.setTextColor(-1973791);
                CompanyDataFragment.this.companyTab.setTextColor(-6050126);
                CompanyDataFragment.this.companyTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                CompanyDataFragment.this.communTab.setTextColor(-6050126);
                CompanyDataFragment.this.communTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                CompanyDataFragment.this.titles = CompanyDataFragment.this.configProperties.getProperty("STOCK_DATABASE_INDUSTRY_INFO", "").split(",");
                tabIndex = 2;
                putIntPref(TAG + "upTabIndex", tabIndex);
                if (companyData != null) {
                    adapter.setCompany(companyData);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // Every button is reset to the unpressed style here, which overrides the styling set on
        // companyTab above. Then only the button for tabIndex is highlighted.
        this.companyTab.setTextColor(-6050126);
        this.companyTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        this.industryTab.setTextColor(-6050126);
        this.industryTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        this.communTab.setTextColor(-6050126);
        this.communTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        if (tabIndex == 0) {
            this.companyTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
            this.companyTab.setTextColor(-1973791);
        } else if (tabIndex == 1) {
            this.communTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
            this.communTab.setTextColor(-1973791);
        } else if (tabIndex == 2) {
            this.industryTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
            this.industryTab.setTextColor(-1973791);
        }

        this.listView = (ListView) this.rootView.findViewById(IdRes.basedata_listview);
        this.adapter = new CompanyAdapter();
        if (this.companyData != null)
            this.adapter.setCompany(this.companyData);
        this.listView.setAdapter(this.adapter);
        this.contentLayout = (LinearLayout) this.rootView.findViewById(IdRes.content_layout);
        // noDataText is assigned on a field it inherits, which the handler toggles against
        // contentLayout.
        this.noDataText = (TextView) this.rootView.findViewById(IdRes.no_data_text);
        this.noDataText.setText(textProperties.getProperty("LISTVIEW_NO_DATA"));
        this.noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 16));
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops queued refresh messages so none of them touch this page's views after onDestroyView.
        this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDataLoaded() {
        super.onDataLoaded();
        if (GlobalConfig.useNewQuery()) {
            requestCompanyData();
        } else {
            requestCompanyDataOld();
        }
        if (tabIndex == 0) {
            companyTab.performClick();
        } else if (tabIndex == 1) {
            communTab.performClick();
        } else if (tabIndex == 2) {
            industryTab.performClick();
        }
        // Repeats the title choice made by the click above, so titles match tabIndex even if none
        // of the three branches ran.
        if (this.tabIndex == 0) {
            this.titles = this.configProperties.getProperty("STOCK_DATABASE_COMPANY_DATA", "").split(",");
        } else if (this.tabIndex == 1) {
            this.titles = this.configProperties.getProperty("STOCK_DATABASE_CONTACT_INFO", "").split(",");
        } else {
            this.titles = this.configProperties.getProperty("STOCK_DATABASE_INDUSTRY_INFO", "").split(",");
        }
        if (this.companyData != null)
            this.adapter.setCompany(this.companyData);
        // An immediate refresh. While the reply is pending, companyData is null and visible is
        // set, so the handler only redraws the list and changes no visibility.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!composite)
            onDataLoaded();
    }

    /**
     * Created with the default constructor form, so messages run on the thread that built the
     * fragment. The network callbacks post here rather than toggling views themselves. Only
     * message 0 is handled; any other code returns false.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    adapter.notifyDataSetChanged();
                    if (companyData == null && visible) {
                        // still waiting for the response
                    } else if (companyData == null) {
                        // Reached when loading has ended with no profile: the list area is hidden
                        // and the no-data text shown.
                        contentLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                    } else {
                        contentLayout.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    }
                    return true;
            }
            return false;
        }
    });

    @Override
    public void onSaveInstanceState(Bundle return_bundle) {
        super.onSaveInstanceState(return_bundle);
        // Saved under "stkID" so onCreate can restore it.
        return_bundle.putString("stkID", stkId);
    }

    /**
     * Caches the three text views of a row, stored as the row view's tag, so recycled rows skip
     * findViewById.
     */
    private class ViewHolder {
        TextView titleView;
        TextView contentView;
        TextView content2View;
    }

    /**
     * Backs the list from the profile passed to setCompany, choosing the list inside it by the
     * fragment's current tabIndex. Tabs 0 and 1 yield String rows; tab 2 yields
     * ADCompanyTypeQuoteItem rows.
     */
    private class CompanyAdapter extends BaseAdapter {
        private int fontSize;
        private ADCompany company;

        /**
         * A null profile, a null list or an empty list all count as zero rows. The list stays
         * empty until setCompany is called, and the count changes with the tab without new data.
         */
        public int getCount() {
            if (tabIndex == 0) {
                return (company == null || company.item_company == null || company.item_company.size() == 0) ? 0 : company.item_company.size();
            } else if (tabIndex == 1) {
                return (company == null || company.item_communication == null || company.item_communication.size() == 0) ? 0 : company.item_communication.size();
            } else {
                return (company == null || company.item_type_quote == null || company.item_type_quote.size() == 0) ? 0 : company.item_type_quote.size();
            }
        }

        /**
         * Returns null in the same cases in which getCount is zero; otherwise the position is
         * passed straight to the list's get.
         */
        public Object getItem(int position) {
            if (tabIndex == 0) {
                return (company == null || company.item_company == null || company.item_company.size() == 0) ? null : company.item_company.get(position);
            } else if (tabIndex == 1) {
                return (company == null || company.item_communication == null || company.item_communication.size() == 0) ? null : company.item_communication.get(position);
            } else {
                return (company == null || company.item_type_quote == null || company.item_type_quote.size() == 0) ? null : company.item_type_quote.get(position);
            }
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds or reuses a row, then sets its title, content columns, icon and click listeners
         * for the current tab. Every bind sets all of these again, because a recycled row may last
         * have shown a different tab.
         */
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = CompanyDataFragment.this.activity.getLayoutInflater().inflate(LayoutIds.stockbasedata_item, parent, false);
                AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) view.getLayoutParams();
                holder.titleView = (TextView) view.findViewById(IdRes.item_title);
                // Widths come from fontSize, e.g. 14dp at density 3 gives fontSize 42. The title
                // is 252px wide, and on a 1080px screen each content column is (1080 - 294) / 2 =
                // 393px.
                holder.titleView.getLayoutParams().width = fontSize * 6;
                holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) fontSize);
                holder.contentView = (TextView) view.findViewById(IdRes.item_content);
                holder.contentView.setGravity(Gravity.LEFT);
                holder.contentView.getLayoutParams().width = ((int) ViewUtil.getScreenWidth(activity) - fontSize * 7) / 2;
                holder.contentView.setSingleLine(false);
                holder.content2View = (TextView) view.findViewById(IdRes.item_content2);
                holder.content2View.getLayoutParams().width = ((int) ViewUtil.getScreenWidth(activity) - fontSize * 7) / 2;
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // In tab 2 the title is the industry's market name. In the other tabs getMarketName
            // always returns an empty string, so the title comes from titles by position, or stays
            // blank if there are fewer titles than rows.
            if (tabIndex == 2) {
                holder.titleView.setText(getMarketName(position));
            } else if (titles.length > position && titles[position] != null) {
                if (!getMarketName(position).equals("")) {
                    holder.titleView.setText(getMarketName(position));
                } else {
                    holder.titleView.setText(titles[position]);
                }
                holder.titleView.setTextColor(-6050126);
                holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) fontSize);
            } else {
                holder.titleView.setText("");
            }
            // Outside tab 2 the second column is hidden, and the first takes the full width left
            // after seven font widths. In tab 2 the two columns split that width.
            if (tabIndex != 2) {
                holder.content2View.setVisibility(View.GONE);
                holder.contentView.getLayoutParams().width = (int) ViewUtil.getScreenWidth(activity) - fontSize * 7;
            } else {
                holder.content2View.setVisibility(View.VISIBLE);
                holder.contentView.getLayoutParams().width = ((int) ViewUtil.getScreenWidth(activity) - fontSize * 7) / 2;
            }
            Drawable drawable;
            if (tabIndex != 2) {
                if (getItem(position) != null)
                    // rows titled as a switchboard or phone number get a phone icon
                    if (titles.length > position && titles[position] != null && (titles[position].indexOf("總機") >= 0 || titles[position].indexOf("電話") >= 0)) {
                        drawable = getResources().getDrawable(DrawableRes.icon_phone);
                        // The icon is a square of one font size, placed at the right of the number
                        // text.
                        drawable.setBounds(0, 0, fontSize, fontSize);
                        holder.contentView.setText((String) getItem(position) + " ");
                        holder.contentView.setTextColor(-1973791);
                        holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                        holder.contentView.setCompoundDrawables(null, null, drawable, null);
                    } else {
                        holder.contentView.setText((String) getItem(position) + " ");
                        holder.contentView.setText((String) getItem(position));
                        holder.contentView.setTextColor(-1);
                        holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                        holder.contentView.setCompoundDrawables(null, null, null, null);
                    }
            }
            if (tabIndex == 2) {
                // Row 0 shows only the first type name, with the second column left blank. Later
                // rows show up to two names, one per column, and a single name leaves the second
                // column blank.
                final ADCompanyTypeQuoteItem item = (ADCompanyTypeQuoteItem) getItem(position);
                if (position == 0) {
                    holder.contentView.setText((item.typeNames == null || item.typeNames.size() == 0) ? " " : (String) item.typeNames.get(0) + " ");
                    holder.content2View.setText(" ");
                    holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                    holder.contentView.setCompoundDrawables(null, null, null, null);
                } else {
                    if (item.typeNames == null) {
                        holder.contentView.setText(" ");
                        holder.content2View.setText(" ");
                    } else {
                        if (item.typeNames.size() > 1) {
                            holder.contentView.setText((String) item.typeNames.get(0) + " ");
                            holder.content2View.setText((String) item.typeNames.get(1) + " ");
                        } else {
                            holder.contentView.setText((String) item.typeNames.get(0) + " ");
                            holder.content2View.setText(" ");
                        }
                    }
                    holder.content2View.setTextColor(-16727878);
                    holder.content2View.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                    holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                    holder.contentView.setCompoundDrawables(null, null, null, null);
                }
                holder.contentView.setTextColor(-16727878);
            }
            // Listeners are replaced on every bind. Setting the second column's listener to null
            // here, and the row's listener to null in tab 2, clears what a recycled view kept from
            // the other mode.
            if (tabIndex != 2) {
                holder.content2View.setOnClickListener(null);
                // Dials the text of the first column when the row's title mentions a switchboard
                // or phone. Taps on the first column itself are handled by its own listener below.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String phone;
                        ViewHolder holder = (ViewHolder) view.getTag();
                        phone = holder.contentView.getText().toString();
                        String title = holder.titleView.getText().toString();
                        if (title != null && (title.indexOf("總機") >= 0 || title.indexOf("電話") >= 0)) {
                            if (phone != null) {
                                Log.d(TAG, " calling");
                                Uri number = Uri.parse("tel:" + phone);
                                // ACTION_CALL places the call directly, which Android allows only
                                // when the app holds the CALL_PHONE permission; otherwise
                                // startActivity throws a SecurityException.
                                Intent callIntent = new Intent(Intent.ACTION_CALL, number);
                                startActivity(callIntent);
                            }
                        }
                    }
                });
                holder.contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String phone = ((TextView) view).getText().toString();
                        // only the phone number rows of the company and contact tabs dial
                        if ((tabIndex == 0 && position == 4) || (tabIndex == 1 && (position == 2 || position == 6))) {
                            Log.d(TAG, " calling");
                            Uri number = Uri.parse("tel:" + phone);
                            Intent callIntent = new Intent(Intent.ACTION_CALL, number);
                            startActivity(callIntent);
                        }
                    }
                });
            } else {
                // Opens the finance list for the first industry code. The parent fragment is first
                // given the group, page and tab through onActivityResult, so it can later bring
                // the user back here. Then host.runEvent gets an EventManager bundle whose Config
                // holds "STK" plus the code, e.g. code "12" gives "STK12", and the first type
                // name.
                holder.contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final ADCompanyTypeQuoteItem item = (ADCompanyTypeQuoteItem) getItem(position);
                        if (item.typeQuoteCodes != null && item.typeQuoteCodes.size() != 0) {
                            Intent intent = new Intent();
                            intent.putExtra("NativeBackGroup", nativeGroupPos);
                            intent.putExtra("NativeBackIndex", page);
                            intent.putExtra("NativeBackTab", tabIndex);
                            getParentFragment().onActivityResult(1031, 0, intent);
                            String marketType = "STK" + (String) item.typeQuoteCodes.get(0);
                            Bundle bundle = new Bundle();
                            bundle.putString("FunctionType", "EventManager");
                            Bundle bundle2 = new Bundle();
                            bundle2.putString("MarketType", marketType);
                            bundle2.putString("FunctionName", item.typeNames.get(0));
                            bundle.putString("FunctionEvent", "FinanceListManager");
                            bundle.putBundle("Config", bundle2);
                            host.runEvent(bundle);
                        }
                    }
                });
                // Same as the first column but for the second code and name. It needs at least two
                // codes, so a row with one code does nothing here.
                holder.content2View.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final ADCompanyTypeQuoteItem item = (ADCompanyTypeQuoteItem) getItem(position);
                        if (item.typeQuoteCodes != null && item.typeQuoteCodes.size() >= 2) {
                            Intent intent = new Intent();
                            intent.putExtra("NativeBackGroup", nativeGroupPos);
                            intent.putExtra("NativeBackIndex", page);
                            intent.putExtra("NativeBackTab", tabIndex);
                            getParentFragment().onActivityResult(1031, 0, intent);
                            String marketType = "STK" + (String) item.typeQuoteCodes.get(1);
                            Bundle bundle = new Bundle();
                            bundle.putString("FunctionType", "EventManager");
                            Bundle bundle2 = new Bundle();
                            bundle2.putString("MarketType", marketType);
                            bundle2.putString("FunctionName", item.typeNames.get(1));
                            bundle.putString("FunctionEvent", "FinanceListManager");
                            bundle.putBundle("Config", bundle2);
                            host.runEvent(bundle);
                        }
                    }
                });
                view.setOnClickListener(null);
            }
            holder.titleView.invalidate();
            holder.contentView.invalidate();
            holder.content2View.invalidate();
            view.invalidate();
            return view;
        }

        /**
         * Stores the profile and fixes the row font size at 14dp in pixels. fontSize is set only
         * here, and getCount stays zero until a profile is stored here, so rows are never laid out
         * with a zero font size.
         */
        public void setCompany(ADCompany data) {
            this.company = data;
            this.fontSize = (int) ViewUtil.dpToPx(activity, 14);
            int leftTitleWidth = (int) ViewUtil.dpToPx(activity, 32);
            int valueOffSet = (int) ViewUtil.dpToPx(activity, 5);
        }

        /**
         * Returns the market name of the given industry row. The result is empty outside tab 2,
         * for a missing profile or list, for an index past the end, or for a null name.
         */
        public String getMarketName(int index) {
            if (tabIndex == 2 && company != null && company.item_type_quote != null && company.item_type_quote.size() > index && company.item_type_quote.get(index).marketName != null) {
                return company.item_type_quote.get(index).marketName;
            } else {
                return "";
            }
        }
    }
}
