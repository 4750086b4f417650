/*
 * Shows a stock's revenue breakdown as a list of items, each with a coloured marker, an amount and
 * a percentage, with an optional bar chart above it, under a month tab and a year tab.
 * onDataLoaded sends one revenue query for the current stock id. The callback that receives the
 * reply parses it into the shared portfolio field and posts message 0 to uiHandler. Most user
 * actions (tab buttons, chart toggle, month-tab row taps, bar touches, date picks) also end by
 * posting message 0. The handler then redraws the list, charts, date label and no-data text from
 * portfolio, selectedIndex, monthTabSelected and showChart, while the visible flag tells a pending
 * request apart from a failed one.
 */
package com.drateto.function.dividend;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.function.StringIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.PMPortfolio;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.chart.MonthBarView;
import com.drateto.widget.chart.YearBarView;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.ParserHolder;

/**
 * <pre>營收分析</pre>
 */
public class PmPortfolioFragment extends NativePage {

    /**
     * Only gates the Log.d calls; nothing else reads it.
     */
    private static boolean DEBUG = false;
    /**
     * Also serves as the prefix of both preference keys below, so the stored chart and tab choices
     * are tied to this class's simple name.
     */
    private static String TAG = PmPortfolioFragment.class.getSimpleName().toString();

    private View rootView;
    private ImageView chartSwitchIcon;
    private DratetoButton monthButton;
    private DratetoButton yearButton;
    private TextView dateText;

    /**
     * Built in onCreateView; only the year tab attaches a click listener to dateText that shows
     * it.
     */
    private ListPopupWindow datePopup;
    private PortfolioListAdapter adapter;

    private RelativeLayout listItemLayout;
    private LinearLayout monthLayout;
    private MonthBarView monthBarView;
    private YearBarView yearBarView;
    private LinearLayout yearLayout;
    private ListView listView;
    private Drawable openArrowDrawable;
    private Drawable closeArrowDrawable;

    private String stkId;
    private PMPortfolio portfolio;
    /**
     * Index into portfolio.items picking the period whose entries fill the list; the list adapter,
     * popup adapter, year bar touches and both tab handlers all read or write it.
     */
    private int selectedIndex;
    /**
     * One label per portfolio item, formatted as four-digit year, 年, the rest of the date, 月; when
     * there is no data it holds the single entry "--".
     */
    private String[] dateItems;

    /**
     * When false only the list is shown; message 0 reads it to show or hide the chart layout of
     * the current tab.
     */
    private boolean showChart = false;
    private boolean defaultShowChart = false;
    /**
     * True for the month tab, false for the year tab; restored from preferences in onCreate and
     * written by both tab buttons.
     */
    private boolean monthTabSelected = true;
    private boolean defaultMonthTab = true;

    @Override
    public void setSTKItem(STKItem stkItem) {
        super.setSTKItem(stkItem);
        if(DEBUG) {
            Log.d(TAG, "setSTKItem");
        }
        if (stkItem.code != null) {
            this.stkId = stkItem.code;
        } else {
            stkId = "";
        }
        // Marks a fresh load: with portfolio cleared and visible true, message 0 keeps the list
        // showing instead of the no-data text until a reply arrives, and the view starts again at
        // the first period.
        visible = true;
        portfolio = null;
        selectedIndex = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no saved state the id comes from the arguments bundle, defaulting to "". On restore
        // it is read back from the key written in onSaveInstanceState.
        if (savedInstanceState == null) {
            Bundle bundle = getArguments();
            this.stkId = bundle.getString("stkID", "");
        } else {
            this.stkId = savedInstanceState.getString("stkID");
        }
        // Reads back the flags that the chart toggle and tab buttons store with putBooleanPref
        // under these same keys, falling back to list-only and month tab.
        showChart = getBooleanPref(TAG + "isShowChart", defaultShowChart);
        monthTabSelected = getBooleanPref(TAG + "upTabIndex", defaultMonthTab);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The text properties supply the no-data label and the timeout toast text used later.
        textProperties = PropertyLoader.getTextProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);

        int width = (int) ViewUtil.getScreenWidth(activity) / 5;

        rootView = inflater.inflate(LayoutIds.native_pm_portfolio_layout, container, false);

        // 0xff111416 is the same dark colour used for unhighlighted list rows and the month-tab
        // date label background.
        rootView.setBackgroundColor(0xff111416);

        LinearLayout tabLayout = rootView.findViewById(IdRes.tab_layout);
        tabLayout.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 30);

        monthButton = rootView.findViewById(IdRes.the_month);
        yearButton = rootView.findViewById(IdRes.the_year);

        monthButton.setText("當月");
        monthButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 13));
        // The cast applies to the whole difference before the integer halving; e.g. a 1080 px
        // screen at density 3 gives (1080 - 90 - 10) / 2 = 490 px per button.
        int btnWidth = (int)(ViewUtil.getScreenWidth(activity) - ViewUtil.dpToPx(activity, 30) - 10.0F)/2;
        monthButton.getLayoutParams().width = btnWidth;
        monthButton.setTextColor(0xffe1e1e1);
        monthButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
        // Each tab handler restyles both buttons, persists the tab and posts message 0; the month
        // tab also jumps back to the first period.
        monthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /** 當月button click */
                monthButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                monthButton.setTextColor(0xffe1e1e1);
                yearButton.setTextColor(0xffa3aeb2);
                yearButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);

                dateText.setBackgroundColor(0xff111416);
                dateText.setTextColor(0xff777e81);
                // The month tab always shows the first entry, so the index is reset; the length
                // check keeps an empty label array from throwing.
                selectedIndex = 0;
                if (dateItems != null && dateItems.length > 0){
                    dateText.setText(dateItems[selectedIndex]);
                }

                // Rebinding the same portfolio reapplies the row sizes and relists rows for the
                // new selectedIndex.
                if (portfolio != null){
                    adapter.setData(portfolio);
                    adapter.notifyDataSetChanged();
                }

                monthTabSelected = true;
                putBooleanPref(TAG + "upTabIndex", monthTabSelected);

                Message uiMessage = uiHandler.obtainMessage();
                uiMessage.what = 0;
                uiMessage.obj = 0;
                uiHandler.sendMessage(uiMessage);
            }
        });

        yearButton.setText("年度");
        yearButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 13));
        yearButton.setTextColor(0xffa3aeb2);
        yearButton.getLayoutParams().width = btnWidth;
        yearButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        // Unlike the month handler this keeps selectedIndex, so a period picked earlier in the
        // popup stays selected.
        yearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /** 年度button click */
                yearButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                yearButton.setTextColor(0xffe1e1e1);
                monthButton.setTextColor(0xffa3aeb2);
                monthButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);

                if (portfolio != null) {
                    adapter.setData(portfolio);
                    adapter.notifyDataSetChanged();
                }

                dateText.setBackgroundColor(0xff182125);
                monthTabSelected = false;
                putBooleanPref(TAG + "upTabIndex", monthTabSelected);

                Message uiMessage = uiHandler.obtainMessage();
                uiMessage.what = 0;
                uiMessage.obj = 0;
                uiHandler.sendMessage(uiMessage);
            }
        });

        // Applies the restored tab's styling at creation without posting a message; onDataLoaded
        // later clicks the matching button to run the full handler.
        if(monthTabSelected){
            monthButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
            monthButton.setTextColor(0xffe1e1e1);
            yearButton.setTextColor(0xffa3aeb2);
            yearButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        }else{
            yearButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
            yearButton.setTextColor(0xffe1e1e1);
            monthButton.setTextColor(0xffa3aeb2);
            monthButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        }

        // A 30 dp square behind the icon acts as the chart/list toggle; the click is set on this
        // background, not on the icon.
        RelativeLayout iconBackground = rootView.findViewById(IdRes.icon_background);
        iconBackground.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 30);
        iconBackground.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 30);
        iconBackground.setBackgroundColor(0xff2c3235);

        chartSwitchIcon = rootView.findViewById(IdRes.icon_diagram_list_switch);
        chartSwitchIcon.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 16);
        chartSwitchIcon.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 12);

        if (!showChart) {
            chartSwitchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
        } else {
            chartSwitchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
        }
        // Flips and persists the choice, swaps the icon, then message 0 shows or hides the chart
        // layout of whichever tab is active.
        iconBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChart = !showChart;

                putBooleanPref(TAG + "isShowChart", showChart);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!showChart) {
                            chartSwitchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
                        } else {
                            chartSwitchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
                        }
                        uiHandler.sendEmptyMessage(0);
                    }
                });
            }
        });
        if (!showChart) {
            chartSwitchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
        } else {
            chartSwitchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
        }
        listItemLayout = rootView.findViewById(IdRes.list_item);
        dateText = rootView.findViewById(IdRes.item_month_year);
        dateText.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 18);
        dateText.getLayoutParams().width = (int) (ViewUtil.getScreenWidth(activity) / 3.0F);
        dateText.setTextColor(0xff777e81);

        TextView moneyItem = rootView.findViewById(IdRes.money_item);
        moneyItem.getLayoutParams().width = (int) (ViewUtil.getScreenWidth(activity) / 3.0F);
        moneyItem.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 18);
        moneyItem.setText("金額(千)");
        moneyItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(activity, 10));
        moneyItem.setTextColor(0xff777e81);

        TextView rateItem = rootView.findViewById(IdRes.rate_item);
        rateItem.getLayoutParams().width = (int)(ViewUtil.getScreenWidth(activity)/3.0F);
        rateItem.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 18);
        rateItem.setText("比例");
        rateItem.setTextColor(0xff777e81);
        rateItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(activity, 10));

        // setCompoundDrawables draws with each drawable's own bounds, so both arrows get explicit
        // 15 × 12 dp bounds; the open arrow shows while the popup is closed and the close arrow
        // while it is up.
        openArrowDrawable = getResources().getDrawable(DrawableRes.stockinfo_btn_open);
        openArrowDrawable.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 15), (int) ViewUtil.dpToPx(activity, 12));
        closeArrowDrawable = getResources().getDrawable(DrawableRes.stockinfo_btn_close);
        closeArrowDrawable.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 15), (int) ViewUtil.dpToPx(activity, 12));
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(activity, 12));

        // Only has data here when the view is rebuilt after a reply was already parsed. The first
        // entry's date is split after four characters, e.g. "202403" becomes "2024年03月".
        if (portfolio != null && portfolio.items != null) {
            String allItems;
            allItems = portfolio.items.get(selectedIndex).list.get(0).date;
            allItems = allItems.substring(0, 4) + "年" + allItems.substring(4) + "月";
            dateText.setText(allItems);
        } else {
            dateText.setText("--");
        }

        // The month tab shows no arrow and the label is not clickable; the year tab's label opens
        // the period popup.
        if (monthTabSelected) {
            dateText.setCompoundDrawables(null, null, null, null);
        } else {
            dateText.setCompoundDrawables(null, null, openArrowDrawable, null);
            dateText.setCompoundDrawablePadding((int) ViewUtil.dpToPx(activity, 5));
            dateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dateText.setTextColor(0xff0c8bce);
                    datePopup.show();
                    dateText.setCompoundDrawables(null, null, closeArrowDrawable, null);
                }
            });
        }

        // Half the screen wide and eight rows of 14 dp high, e.g. 42 × 8 = 336 px at density 3;
        // modal so it takes touches until dismissed.
        datePopup = new ListPopupWindow(activity);
        datePopup.setWidth((int) ViewUtil.getScreenWidth(activity) * 1 / 2);
        datePopup.setHeight((int) ViewUtil.dpToPx(activity, 14) * 8);
        datePopup.setModal(true);
        datePopup.setAnchorView(dateText);
        datePopup.setHorizontalOffset((int) ViewUtil.dpToPx(activity, 12));
        // Starts with a one-entry "--" list so the popup always has an adapter, then builds one
        // label per item when data is held.
        dateItems = new String[1];
        dateItems[0] = "--";
        if (portfolio != null && portfolio.items != null) {
            dateItems = new String[portfolio.items.size()];
            for (int i = 0; i < dateItems.length; i++) {
                String dateItem = portfolio.items.get(i).list.get(0).date;
                dateItem = dateItem.substring(0, 4) + "年" + dateItem.substring(4) + "月";
                dateItems[i] = dateItem;
            }
            datePopup.setAdapter(new MonthYearPopupAdapter(dateItems));
        } else {
            datePopup.setAdapter(new MonthYearPopupAdapter(dateItems));
        }
        // Runs however the popup closes, whether by a pick or an outside touch, so the label
        // colour and arrow always return to the closed state.
        datePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dateText.setTextColor(0xff777e81);
                dateText.setCompoundDrawables(null, null, openArrowDrawable, null);
            }
        });

        monthLayout = (LinearLayout) rootView.findViewById(IdRes.month_layout);
        // A third of the screen height minus 28 dp, e.g. 1920 / 3 − 2 × 42 = 556 px at density 3;
        // the year layout below uses the same height.
        monthLayout.getLayoutParams().height = (int) ViewUtil.getScreenHeight(activity) / 3 - (int) ViewUtil.dpToPx(activity, 14) * 2;
        monthBarView = new MonthBarView(activity);
        monthLayout.addView(monthBarView);

        yearLayout = (LinearLayout) rootView.findViewById(IdRes.year_layout);
        yearLayout.getLayoutParams().height = (int) ViewUtil.getScreenHeight(activity) / 3 - (int) ViewUtil.dpToPx(activity, 14) * 2;
        yearBarView = new YearBarView(activity);
        yearLayout.addView(yearBarView);
        yearBarView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(DEBUG) {
                    Log.d(TAG, "layout onTouch");
                }
                // getTouchIndex returns -1 when the touch is not on a bar, in which case the
                // current period is kept.
                int index = yearBarView.getTouchIndex(event);
                if (index != -1) {
                    selectedIndex = index;
                }
                uiHandler.sendEmptyMessage(0);
                // The redraw is posted for every touch event, and the event is still passed to the
                // bar view's own onTouchEvent, whose result decides whether the touch is consumed.
                return yearBarView.onTouchEvent(event);
            }
        });

        listView = (ListView) rootView.findViewById(IdRes.basedata_listview);
        adapter = new PortfolioListAdapter();
        // Stays empty until a portfolio is bound; the callbacks call setData when a reply is
        // parsed.
        if (portfolio != null) {
            adapter.setData(portfolio);
        }
        listView.setAdapter(adapter);
        LinearLayout contentLayout = rootView.findViewById(IdRes.content_layout);
        // noDataText is inherited; message 0 decides whether it or the list is shown.
        noDataText = rootView.findViewById(IdRes.no_data_text);
        noDataText.setText(textProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 16));
        return rootView;
    }

    @Override
    public void onDataLoaded() {
        // GlobalConfig.isTextTelegram picks the transport; both paths query "SpNewMthRev" for
        // stkId but reply to different callbacks.
        super.onDataLoaded();
        if (GlobalConfig.isTextTelegram()) {
            requestMonthRevenue();
        } else {
            requestYearRevenue();
        }
        // performClick runs the saved tab's listener, so its styling, preference write and first
        // message 0 happen while the request is still pending; with portfolio null and visible
        // true that message just keeps the list shown.
        if (monthTabSelected) {
            monthButton.performClick();
        } else {
            yearButton.performClick();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops queued messages, including any posted by a late reply, so the handler does not act
        // on views of a destroyed layout.
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate when a saved-state bundle is present.
        outState.putString("stkID", stkId);
    }

    /**
     * 子項目列表：顏色方塊 + 名稱、金額、比例
     */
    private class PortfolioListAdapter extends BaseAdapter {
        /**
         * The square glyph comes from a string resource and is wrapped in 30 font tags of
         * different colours; rows take them in turn.
         */
        private final String square = activity.getResources().getString(StringIds.Square);
        private final String[] colorTags = {
                "<font color='#ffaf00'>" + square + "</font>",
                "<font color='#0c8bcf'>" + square + "</font>",
                "<font color='#e64d3e'>" + square + "</font>",
                "<font color='#7a50a4'>" + square + "</font>",
                "<font color='#a9c413'>" + square + "</font>",
                "<font color='#ff5608'>" + square + "</font>",
                "<font color='#aa204a'>" + square + "</font>",
                "<font color='#00c0ba'>" + square + "</font>",

                "<font color='#1CBB43'>" + square + "</font>",
                "<font color='#6563DB'>" + square + "</font>",
                "<font color='#E8DD41'>" + square + "</font>",
                "<font color='#50D517'>" + square + "</font>",
                "<font color='#0F9AC4'>" + square + "</font>",
                "<font color='#264ECD'>" + square + "</font>",
                "<font color='#AB7400'>" + square + "</font>",
                "<font color='#CD26AD'>" + square + "</font>",

                "<font color='#5E728E'>" + square + "</font>",
                "<font color='#AB0000'>" + square + "</font>",
                "<font color='#C09E9E'>" + square + "</font>",
                "<font color='#CD265E'>" + square + "</font>",
                "<font color='#D3AE71'>" + square + "</font>",
                "<font color='#D37671'>" + square + "</font>",
                "<font color='#71D3BF'>" + square + "</font>",
                "<font color='#B571D3'>" + square + "</font>",

                "<font color='#8C71D3'>" + square + "</font>",
                "<font color='#D3CB71'>" + square + "</font>",
                "<font color='#D371A4'>" + square + "</font>",
                "<font color='#71D37F'>" + square + "</font>",
                "<font color='#71A9D3'>" + square + "</font>",
                "<font color='#9BBAC2'>" + square + "</font>",
        };

        /**
         * Set only in setData; getCount returns 0 while no portfolio is bound, so getView never
         * runs with these at zero.
         */
        private int columnWidthPx;
        private int rowHeightPx;
        private int textSizePx;
        /**
         * A separate reference from the fragment's field; the callbacks set both so they match.
         */
        private PMPortfolio portfolio;

        public void setData(PMPortfolio portfolio) {
            this.portfolio = portfolio;
            textSizePx = (int) ViewUtil.dpToPx(activity, 14);
            columnWidthPx = (int) (ViewUtil.getScreenWidth(activity) / 3.0F);
            rowHeightPx = (int) ViewUtil.dpToPx(activity, 32);
        }

        @Override
        public int getCount() {
            // Any missing data or an index past the end yields zero rows instead of an exception,
            // e.g. three items with selectedIndex 3 gives 0.
            if (portfolio == null || portfolio.items == null || portfolio.items.size() == 0 ||
                    selectedIndex >= portfolio.items.size()) return 0;
            return portfolio.items.get(selectedIndex).list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            View v = convertView;
            // Rows are inflated once and recycled; the holder stored in the tag keeps the three
            // text views so rebinding skips findViewById.
            if (v == null) {
                holder = new ItemViewHolder();

                LayoutInflater inflater = activity.getLayoutInflater();

                final View itemLayout = inflater.inflate(LayoutIds.stock_pm_portfolio_item, parent, false);
                AbsListView.LayoutParams layoutparams = (AbsListView.LayoutParams) itemLayout.getLayoutParams();


                holder.nameText = itemLayout.findViewById(IdRes.item_pm_name);
                holder.nameText.getLayoutParams().width = columnWidthPx;
                holder.moneyText = itemLayout.findViewById(IdRes.item_money);
                holder.moneyText.getLayoutParams().width = columnWidthPx;
                holder.rateText = itemLayout.findViewById(IdRes.item_rate);
                holder.rateText.getLayoutParams().width = columnWidthPx;
                itemLayout.getLayoutParams().height = rowHeightPx;


                itemLayout.setTag(holder);
                v = itemLayout;
            } else {
                holder = (ItemViewHolder) v.getTag();
            }
            // Only on the month tab, the row whose position matches the month chart's selected
            // item is highlighted; all other rows get the base colour.
            if (monthTabSelected && monthBarView.getSelectItem() == position) {
                v.setBackgroundColor(0xff283337);
            } else {
                v.setBackgroundColor(0xff111416);
            }

            // A null entry leaves the row's texts unchanged, so a recycled view keeps whatever it
            // last showed.
            if (portfolio.items.get(selectedIndex).list.get(position) != null) {
                // The colour index wraps at 30, e.g. position 31 gives 31 % 30 = 1, the second
                // colour; Html.fromHtml turns the font tag into a coloured square before the name.
                holder.nameText.setText(Html.fromHtml(colorTags[((position) % colorTags.length)] + " " + portfolio.items.get(selectedIndex).list.get(position).itemName));
                holder.nameText.setTextColor(0xffe1e1e1);
                holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
            }

            if (portfolio.items.get(selectedIndex).list.get(position) != null) {
                holder.moneyText.setText(portfolio.items.get(selectedIndex).list.get(position).money);
                holder.moneyText.setTextColor(0xffe1e1e1);
                holder.moneyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);

                // The money text is shown as received; the rate gets " %" appended.
                holder.rateText.setText(portfolio.items.get(selectedIndex).list.get(position).rate + " %");
                holder.rateText.setTextColor(0xffe1e1e1);
                holder.rateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
            }

            // A new listener capturing this position is set on each bind. Taps do nothing on the
            // year tab; on the month tab they move the chart selection and message 0 redraws the
            // highlight.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ItemViewHolder holder = (ItemViewHolder)v.getTag();
                    if (!monthTabSelected) {
                        return;
                    }
                    monthBarView.setSelectItem(position);
                    uiHandler.sendEmptyMessage(0);
                }
            });
            return v;
        }
    }

    private class ItemViewHolder {
        TextView nameText;
        TextView moneyText;
        TextView rateText;
    }

    /**
     * Supplies the period labels shown in the year tab's date popup; picking one changes
     * selectedIndex.
     */
    private class MonthYearPopupAdapter extends BaseAdapter {
        String[] dates;

        public MonthYearPopupAdapter(String[] dates) {
            this.dates = dates;
        }

        @Override
        public int getCount() {
            return dates.length;
        }

        @Override
        public Object getItem(int position) {
            return dates[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater;
            View layout = convertView;
            if (convertView == null) {
                inflater = activity.getLayoutInflater();
                layout = inflater.inflate(LayoutIds.listpopup_item, parent, false);
            }
            TextView textView = (TextView) layout.findViewById(IdRes.textview_item);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(activity, 12));
            textView.setText(dates[position]);
            // The row for the current selectedIndex is drawn in the accent blue so the open popup
            // marks the shown period.
            if (position == selectedIndex) {
                textView.setBackgroundColor(0xff0c8bce);
            } else {
                textView.setBackgroundColor(0xff2d3236);
            }

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a different pick updates the index, posts a redraw and moves the year
                    // chart's highlighted bar. The label is reset and the popup dismissed either
                    // way.
                    if (selectedIndex != position) {
                        selectedIndex = position;
                        Message uiMessage = uiHandler.obtainMessage();
                        uiMessage.what = 0;
                        uiMessage.obj = 0;
                        uiHandler.sendMessage(uiMessage);
                        yearBarView.setSelectBarItem(position);
                    }
                    dateText.setText(dates[selectedIndex]);
                    dateText.setTextColor(0xff777e81);
                    datePopup.dismiss();

                }
            });
            return layout;
        }
    }


    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * the fragment. Message 0 is the only case handled; any other what returns false.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Each refresh first assumes rows exist: the list is relisted and shown and
                    // the no-data text hidden, and later branches undo this when needed.
                    adapter.notifyDataSetChanged();
                    listItemLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);
                    noDataText.setVisibility(View.GONE);


                    // With no reply yet and visible still true, the list stays up and the charts
                    // are left unchanged.
                    if (portfolio == null && visible) {
                        return true;
                    }


                    // The data branch requires a parsed portfolio with a non-null item list.
                    if (portfolio != null && portfolio.items != null) {
                        if (monthTabSelected) {
                            dateText.setCompoundDrawables(null, null, null, null);
                            // The month label uses portfolio.date as delivered rather than the
                            // reformatted item date, and its click listener is removed so the
                            // popup cannot open.
                            dateText.setText(portfolio.date);
                            dateText.setOnClickListener(null);

                            monthBarView.setdata(portfolio);
                            monthBarView.invalidate();
                            yearLayout.setVisibility(View.GONE);
                            if (showChart) {
                                monthLayout.setVisibility(View.VISIBLE);
                            } else {
                                monthLayout.setVisibility(View.GONE);
                            }


                            String[] tmpDate = new String[portfolio.items.size()];

                            String date = portfolio.date;
                            date = date.replace("年", "").replace("月", "");
                        } else {
                            // The year tab feeds the year chart, hides the month layout and shows
                            // its own only when showChart is set.
                            yearBarView.setData(portfolio);
                            yearBarView.invalidate();
                            monthLayout.setVisibility(View.GONE);
                            if (showChart) {
                                yearLayout.setVisibility(View.VISIBLE);
                            } else {
                                yearLayout.setVisibility(View.GONE);
                            }

                            listView.setVisibility(View.VISIBLE);
                            noDataText.setVisibility(View.GONE);
                            // An index past the item list falls back to "--" rather than reading a
                            // missing entry.
                            if (portfolio != null && portfolio.items != null && selectedIndex < portfolio.items.size()) {
                                String allItems;
                                allItems = portfolio.items.get(selectedIndex).list.get(0).date;
                                allItems = allItems.substring(0, 4) + "年" + allItems.substring(4) + "月";
                                dateText.setText(allItems);
                            } else {
                                dateText.setText("--");
                            }

                            // The popup list is rebuilt on every year-tab refresh so it matches
                            // the latest portfolio.
                            dateItems = new String[1];
                            dateItems[0] = "--";
                            if (portfolio != null && portfolio.items != null) {
                                dateItems = new String[portfolio.items.size()];
                                for (int i = 0; i < dateItems.length; i++) {
                                    String item = portfolio.items.get(i).list.get(0).date;
                                    item = item.substring(0, 4) + "年" + item.substring(4) + "月";
                                    dateItems[i] = item;
                                }
                                datePopup.setAdapter(new MonthYearPopupAdapter(dateItems));
                            } else {
                                datePopup.setAdapter(new MonthYearPopupAdapter(dateItems));
                            }
                            // The arrow and click listener are reinstalled because a month-tab
                            // refresh removes them.
                            dateText.setCompoundDrawables(null, null, openArrowDrawable, null);
                            dateText.setCompoundDrawablePadding((int) ViewUtil.dpToPx(activity, 5));
                            dateText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dateText.setTextColor(0xff0c8bce);
                                    datePopup.show();
                                    dateText.setCompoundDrawables(null, null, closeArrowDrawable, null);
                                }
                            });
                        }
                        return true;
                    } else {
                        // Reached when a reply failed or timed out (portfolio null, visible false)
                        // or the parsed items are null: everything is hidden and one of two
                        // notices is shown, chosen by the active tab, at 10 dp.
                        listView.setVisibility(View.GONE);
                        yearLayout.setVisibility(View.GONE);
                        monthLayout.setVisibility(View.GONE);
                        listItemLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                        if (monthTabSelected) {
                            noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 10));
                            noDataText.setText(Html.fromHtml("<big>本商品當月並未申報</big> <br/><br/> 註：自2013.01.01起，本項改為自願申報(非必要項目)"));
                        } else {
                            noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 10));
                            noDataText.setText(Html.fromHtml("<big>本商品不支援此服務</big>"));
                        }
                        return true;
                    }
                default:
            }
            return false;
        }
    });

    private TelegramCallback stockCallback = new TelegramCallback() {
        @Override
        public void onResponse(TelegramResponse telegramData) {
            // The progress dialog is closed before the outcome is checked, so it goes away on both
            // success and failure.
            host.dismissProgressDialog();

            // Success needs status and error code 0 and "000" found at an index above 0 in the
            // content, so "000" at the very start does not count.
            if (telegramData.status == 0 && telegramData.errorCode == 0 && new String(telegramData.content).indexOf("000") > 0) {
                if (DEBUG) {
                    Log.d(TAG, "telegramData.content=" + telegramData.content);
                }

                // The parsed result goes to both the fragment field and the adapter before the
                // redraw is posted.
                portfolio = ParserTelegram.parsePMPortfolio(telegramData.content);
                adapter.setData(portfolio);
                uiHandler.sendEmptyMessage(0);
            } else {
                // Failure keeps any portfolio already held; with none, visible false makes message
                // 0 show the no-data notice.
                visible = false;
                ToastUtil.showMessage(activity, telegramData.message);
                Message uiMessage = uiHandler.obtainMessage();
                uiMessage.what = 0;
                uiHandler.sendMessage(uiMessage);
            }
        }

        @Override
        public void onTimeout() {
            // A timeout is handled like a failed reply, with the timeout text from the properties
            // as the toast.
            visible = false;
            ToastUtil.showMessage(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message uiMessage = uiHandler.obtainMessage();
            uiMessage.what = 0;
            uiHandler.sendMessage(uiMessage);
        }
    };

    private void requestMonthRevenue() {
        // Goes out through send with a query string from buildQuery; the reply reaches
        // stockCallback.
        String stkReq = ParserHolder.getInstance().buildQuery("SpNewMthRev", stkId);
        int state = PublishTelegram.getInstance().send(stkReq, stockCallback);
        // A negative state is turned into a toast text via getResourceText, and the progress
        // dialog is closed here.
        if (state < 0) {
            ToastUtil.showMessage(activity, getResourceText(state));
            host.dismissProgressDialog();
        }
    }

    private TelegramCallback revenueCallback = new TelegramCallback() {
        @Override
        public void onResponse(TelegramResponse telegramData) {
            host.dismissProgressDialog();
            // This path works on rawContent, converted to a string and checked by parseResultCode.
            String stcontent = StockItemUtil.readString(telegramData.rawContent);

            String stkCode = ParserTelegram.parseResultCode(stcontent);

            // Success here needs the parsed result code to equal "000" exactly, along with zero
            // status and error code.
            if (telegramData.status == 0 && telegramData.errorCode == 0 && stkCode.equals("000")) {
                if (DEBUG) {
                    Log.d(TAG, "telegramData.content=" + telegramData.content);
                }

                portfolio = ParserTelegram.parsePMPortfolio(StockItemUtil.readString(telegramData.rawContent));
                adapter.setData(portfolio);
                uiHandler.sendEmptyMessage(0);
            } else {
                visible = false;

                // Unlike stockCallback this clears the portfolio on failure, so the next redraw
                // always shows the no-data notice.
                portfolio = null;

                ToastUtil.showMessage(activity, telegramData.message);

                Message uiMessage = uiHandler.obtainMessage();
                uiMessage.what = 0;
                uiHandler.sendMessage(uiMessage);
            }
        }

        @Override
        public void onTimeout() {
            // Same timeout handling as stockCallback: the flag is cleared and the redraw shows the
            // no-data notice if no portfolio is held.
            visible = false;
            ToastUtil.showMessage(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message uiMessage = uiHandler.obtainMessage();
            uiMessage.what = 0;
            uiHandler.sendMessage(uiMessage);
        }
    };

    private void requestYearRevenue() {
        // Uses buildServiceQuery and sendToServer with target "S", and the reply reaches
        // revenueCallback.
        String stkReq = ParserHolder.getInstance().buildServiceQuery("SpNewMthRev", stkId);
        int state = PublishTelegram.getInstance().sendToServer("S", stkReq, revenueCallback);
        // As with the other request, a negative state shows a toast from getResourceText and
        // closes the progress dialog.
        if (state < 0) {
            ToastUtil.showMessage(activity, getResourceText(state));
            host.dismissProgressDialog();
        }
    }
}
