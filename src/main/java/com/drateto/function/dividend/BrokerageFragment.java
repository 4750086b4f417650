/*
 * Shows, for one stock, a table of the brokerages that are net buyers or net sellers over a chosen
 * period. The set of columns comes from a popup of subject choices. A side button or a startup
 * hook sends a request over one of two paths. The matching callback parses the reply into a cache
 * for that side and posts a message, and the handler feeds that cache to DealerAdapter, which
 * picks the period list and the column mapping. The side, period and subject indices are shared
 * fields saved to preferences, and requestSides ties each reply to the side it was requested for.
 */
package com.drateto.function.dividend;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.util.FunctionUtil;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.request.TelegramRequestBuilder;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeSpNewDealer;
import com.drateto.variable.object.nativeafter.NativeSpNewDealerItem;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoButton;

import java.util.ArrayList;

public class BrokerageFragment extends NativePage {
    /**
     * TAG is also the prefix of every preference key used here (income_or_year,
     * select_function_item, change_subject_percent). It is the simple name of ProfitLossFragment,
     * so these keys carry that class's name.
     */
    private static String TAG = ProfitLossFragment.class.getSimpleName();
    private DratetoButton incomeButton, yearButton;
    private LinearLayout contentLayout, quarterLayout;
    private TextView dayText, subjectLabel, itemQ1, itemQ2, itemQ3, itemQ4, item1Label, item3Label, item4Label;
    protected TextView item2Label;
    private String[] subjectTitles, dayLabels;
    private ListPopupWindow subjectPopup, dayPopup;
    private Drawable subjectOpenArrow, subjectCloseArrow, dayOpenArrow, dayCloseArrow;
    /**
     * subjectIndex picks the row of subjectTitles and DealerAdapter's column mapping. Value 0
     * shows buy, sell, net and rate; any other value shows rate and the buy and sell averages.
     * maxSubjectIndex is passed when the value is restored.
     */
    private int subjectIndex = 0, defaultSubjectIndex = 0, maxSubjectIndex = 1;
    /**
     * dayIndex picks the period list in loadDealer and the label in dayLabels: 0 is one day, 1
     * five days, 2 ten days, and 3 or above one month. maxDayIndex 3 therefore matches the last of
     * the four lists.
     */
    private int dayIndex = 0, defaultDayIndex = 0, maxDayIndex = 3;
    /**
     * isIncome is the side currently selected. Callbacks compare it with the side each reply was
     * sent for, and the adapter colours numbers red when it is true and green when it is false.
     */
    protected boolean isIncome = true;
    private boolean defaultIsIncome = true;
    private static boolean DEBUG = false;
    protected ListView listView;
    protected View rootView;
    private View notSupportView;
    /**
     * incomeData and yearData cache the last parsed reply for each side. Null means nothing
     * usable, which makes a side button click request again and makes the handler show the no-data
     * view.
     */
    protected NativeSpNewDealer incomeData, yearData;
    protected DealerAdapter dealerAdapter;
    protected String stkId;
    /** The side (true: net buyers) each request in flight was sent for, by request id. */
    private final SparseBooleanArray requestSides = new SparseBooleanArray();

    /**
     * Handles replies to sendIncomeRequest. It dismisses the host progress, resolves the side from
     * requestSides and removes that entry. When the id is unknown, the lookup falls back to the
     * side selected now.
     */
    private TelegramCallback incomeCallback = new TelegramCallback() {

        @Override
        public void onResponse(TelegramResponse telegramData) {
            host.dismissProgress();
            boolean forIncome = requestSides.get(telegramData.requestId, isIncome);
            requestSides.delete(telegramData.requestId);

            if (telegramData.statusCode == 0 && telegramData.resultCode == 0) {

                // The reply counts as data only if "000" occurs in the content text at an index
                // above zero. A match at index 0, or no match, takes the toast branch and leaves
                // that side's cache as it was.
                if (new String(telegramData.content).indexOf("000") > 0) {
                    if (DEBUG) {
                        Log.d(TAG, "telegramData.content=" + telegramData.content);
                    }
                    // The parsed object goes both into the cache and into the message, so the
                    // handler and later cache hits see the same instance.
                    Message msg = handler.obtainMessage();
                    // The parsed result is stored under the side the request was sent for, and is
                    // shown only while that side is still selected.
                    if (forIncome) {
                        incomeData = ParserTelegram.parseSpNewDealer(telegramData.content);
                        msg.obj = incomeData;
                    } else {
                        yearData = ParserTelegram.parseSpNewDealer(telegramData.content);
                        msg.obj = yearData;
                    }
                    msg.what = 0;
                    // A reply for a side the user has since left is still cached but not shown.
                    // Example: a request goes out for net buyers and the user then taps net
                    // sellers. forIncome is true and isIncome is false, so incomeData updates
                    // silently and is reused on the next buyers click.
                    if (forIncome == isIncome) {
                        handler.sendMessage(msg);
                    }
                } else {
                    ToastUtil.show(activity, telegramData.message);
                    // The message carries no obj, so the handler shows the no-data view.
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    if (forIncome == isIncome) {
                        handler.sendMessage(msg);
                    }
                }
            } else {
                ToastUtil.show(activity, telegramData.message);
                Message msg = handler.obtainMessage();
                msg.what = 0;
                if (forIncome == isIncome) {
                    handler.sendMessage(msg);
                }
            }

        }

        // A timeout has no request id, so the message is posted whatever side is selected. Its
        // empty obj makes the handler show the no-data view.
        @Override
        public void onTimeout() {
            host.dismissProgress();
            ToastUtil.show(activity,
                    textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    };

    /**
     * Handles replies to the subscribe request from sendYearRequest. The result code is parsed
     * from the decoded bytes before anything else. Success needs status 0, result code 0 and that
     * parsed code equal to "000". The side is resolved and removed from requestSides as in
     * incomeCallback.
     */
    private TelegramCallback yearCallback = new TelegramCallback() {

        @Override
        public void onResponse(TelegramResponse telegramData) {
            String errorCode = ParserTelegram.parseResultCode(StockItemUtil.toText(telegramData.contentBytes));
            boolean forIncome = requestSides.get(telegramData.requestId, isIncome);
            requestSides.delete(telegramData.requestId);
            if (telegramData.statusCode == 0 && telegramData.resultCode == 0 && errorCode.equals("000")) {
                if (DEBUG) {
                    Log.d(TAG, "telegramData.content=" + StockItemUtil.toText(telegramData.contentBytes));
                }
                Message msg = handler.obtainMessage();
                if (forIncome) {
                    incomeData = ParserTelegram.parseSpNewDealer(
                            StockItemUtil.toText(telegramData.contentBytes));
                    msg.obj = incomeData;
                } else {
                    // Like the income path, a success for a side that is no longer selected only
                    // refreshes that side's cache.
                    yearData = ParserTelegram.parseSpNewDealer(StockItemUtil.toText(telegramData.contentBytes));
                    msg.obj = yearData;
                }
                msg.what = 0;
                if (forIncome == isIncome) {
                    handler.sendMessage(msg);
                }
            } else {
                // On failure the cache of the request's side is cleared. The handler then shows the
                // no-data view, and the next button click re-requests instead of reusing stale
                // rows.
                if (forIncome) {
                    incomeData = null;
                } else {
                    yearData = null;
                }
                ToastUtil.show(activity, telegramData.message);
                Message msg = handler.obtainMessage();
                msg.what = 0;
                if (forIncome == isIncome) {
                    handler.sendMessage(msg);
                }
            }
        }

        @Override
        public void onTimeout() {
            ToastUtil.show(activity,
                    textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    };

    /**
     * Supplies the rows of the dealer list. loadDealer sets items, textSize and columnWidth, which
     * getView uses, so it must run before any row is drawn. getCount reports 0 until then.
     */
    public class DealerAdapter extends BaseAdapter {
        protected ArrayList<NativeSpNewDealerItem> items;
        private int textSize, columnWidth;

        @SuppressWarnings("unchecked")
        public void loadDealer(NativeSpNewDealer dealer) {

            // The period list is chosen by dayIndex when the data is loaded. A change of period
            // therefore needs another loadDealer call, which the day popup triggers through the
            // handler.
            if (dayIndex == 0) {
                // clone gives the adapter its own ArrayList, so later changes to the dealer's list
                // object don't change the rows shown. The items themselves stay shared.
                items = (ArrayList<NativeSpNewDealerItem>) dealer.oneDay.clone();
            } else if (dayIndex == 1) {
                items = (ArrayList<NativeSpNewDealerItem>) dealer.fiveDays.clone();
            } else if (dayIndex == 2) {
                items = (ArrayList<NativeSpNewDealerItem>) dealer.tenDays.clone();
            } else {
                items = (ArrayList<NativeSpNewDealerItem>) dealer.oneMonth.clone();
            }

            // 14dp in pixels; at a density of 3 this is 42px. The name column is a fifth of the
            // screen, for example 1080 / 5 = 216px.
            textSize = (int) ViewUtil.dp(activity, 14);
            columnWidth = (int) (ViewUtil.screenWidth(activity) / 5f);

            int leftWidth = (int) ViewUtil.screenWidth(activity);
        }

        @Override
        public int getCount() {
            // A null or empty list gives 0 rows, so getView is never asked for a position before
            // data is loaded.
            if (items == null || items.size() == 0) {
                return 0;
            } else {
                return items.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowHolder holder;
            if (convertView == null) {
                holder = new RowHolder();
                LayoutInflater inflater = activity.getLayoutInflater();
                convertView =
                        inflater.inflate(LayoutRes.native_brokerage_buy_sell_item, parent, false);
                holder.subjectText = (TextView) convertView.findViewById(IdRes.item_subject);
                holder.q1Text = (TextView) convertView.findViewById(IdRes.item_q1);
                holder.q1Text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.q2Text = (TextView) convertView.findViewById(IdRes.item_q2);
                holder.q2Text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                holder.q3Text = (TextView) convertView.findViewById(IdRes.item_q3);
                holder.q3Text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                holder.q4Text = (TextView) convertView.findViewById(IdRes.item_q4);
                holder.q4Text.setVisibility(View.VISIBLE);
                holder.q4Text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                // The row height is forced to 32dp after inflation. This relies on inflating with
                // the parent, which gives the view layout params.
                convertView.getLayoutParams().height = (int) ViewUtil.dp(activity, 32);
                convertView.setTag(holder);
            } else {
                holder = (RowHolder) convertView.getTag();
            }

            // The brokerage name is read before the null check below, so each position must hold
            // an item.
            ViewUtil.setCellText(holder.subjectText, items.get(position).Brokerage, columnWidth,
                    textSize, 0xFFE1E1E1);

            // Subject 0 shows buy, sell, net and rate. Only net and rate take the side colour; buy
            // and sell stay light grey.
            if (subjectIndex == 0) {
                if (items == null || items.size() == 0 || items.get(position) == null) {
                    holder.q1Text.setText("--");
                    holder.q2Text.setText("--");
                    holder.q3Text.setText("--");
                    holder.q4Text.setText("--");
                } else {
                    holder.q1Text.setText(items.get(position).buy);
                    holder.q2Text.setText(items.get(position).sell);

                    holder.q3Text.setText(items.get(position).buysell);
                    // q3 is made visible again here because rows drawn for other subjects hide it,
                    // and recycled views keep that state.
                    holder.q3Text.setVisibility(View.VISIBLE);

                    holder.q4Text.setText(items.get(position).rate);
                }
                holder.q1Text.setTextColor(0xFFE1E1E1);
                holder.q1Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                holder.q2Text.setTextColor(0xFFE1E1E1);
                holder.q2Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                if (isIncome) {
                    holder.q3Text.setTextColor(0xFFFF0000);
                    holder.q3Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                    holder.q4Text.setTextColor(0xFFFF0000);
                    holder.q4Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                } else {
                    holder.q3Text.setTextColor(0xFF00FF00);
                    holder.q3Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                    holder.q4Text.setTextColor(0xFF00FF00);
                    holder.q4Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                }

            } else {
                // Other subjects show rate, buy average and sell average, with q3 hidden. Only the
                // rate takes the side colour.
                if (items == null || items.size() == 0 || items.get(position) == null) {
                    holder.q1Text.setText("--");
                    holder.q2Text.setText("--");
                    holder.q3Text.setVisibility(View.GONE);
                    holder.q4Text.setText("--");
                } else {
                    holder.q1Text.setText(items.get(position).rate);
                    holder.q2Text.setText(items.get(position).buyAvg);

                    holder.q3Text.setVisibility(View.GONE);

                    holder.q4Text.setText(items.get(position).sellAvg);
                }

                if (isIncome) {
                    holder.q1Text.setTextColor(0xFFFF0000);
                    holder.q1Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                } else {
                    holder.q1Text.setTextColor(0xFF00FF00);
                    holder.q1Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }

                holder.q2Text.setTextColor(0xFFE1E1E1);
                holder.q2Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                holder.q4Text.setTextColor(0xFFE1E1E1);
                holder.q4Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }

            // Each cell is invalidated so the recycled row redraws with the new text, colour and
            // size.
            holder.subjectText.invalidate();
            holder.q1Text.invalidate();
            holder.q2Text.invalidate();
            holder.q3Text.invalidate();
            holder.q4Text.invalidate();

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RowHolder holder = (RowHolder) v.getTag();
                }
            });

            return convertView;
        }

    }

    /**
     * Holds the five text views of one row so getView can skip repeated findViewById calls.
     */
    private class RowHolder {
        TextView subjectText, q1Text, q2Text, q3Text, q4Text;
    }

    /**
     * A popup list of column sets. Each title is a comma-separated list of three or four header
     * names. selectedIndex is copied from subjectIndex when the adapter is built, and only clicks
     * in this adapter update it later. prefix is empty, so labels show the names as they stand.
     */
    private class SubjectAdapter extends BaseAdapter {
        String[] titles;
        String prefix = "";
        int selectedIndex;

        public SubjectAdapter(String[] titles, boolean full) {
            this.titles = titles;
            this.selectedIndex = subjectIndex;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object getItem(int position) {
            return titles[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater layoutInflater = activity.getLayoutInflater();
                // Recycled views keep the widths and visibility set below, so every branch sets
                // all of them again.
                convertView = layoutInflater.inflate(LayoutRes.listpopup_itemtab, parent, false);
            }

            TextView textView1 = (TextView) convertView.findViewById(IdRes.lab_item1);
            textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (int) ViewUtil.dp(activity, 12));
            // The title is split again for each column. A title with fewer than three names throws
            // ArrayIndexOutOfBoundsException here.
            String text1 = titles[position].split(",")[0];
            textView1.setText(prefix + text1);


            TextView textView2 = (TextView) convertView.findViewById(IdRes.lab_item2);
            textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (int) ViewUtil.dp(activity, 12));
            String text2 = titles[position].split(",")[1];
            textView2.setText(prefix + text2);

            TextView textView3 = (TextView) convertView.findViewById(IdRes.lab_item3);
            textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (int) ViewUtil.dp(activity, 12));
            String text3 = titles[position].split(",")[2];
            textView3.setText(prefix + text3);

            TextView textView4 = (TextView) convertView.findViewById(IdRes.lab_item4);
            textView4.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (int) ViewUtil.dp(activity, 12));
            // With four names, three columns are 7/45 of the screen and one is 11/45; on 1080px
            // that is 168px each and 264px. With three names the widths are 7/35, 7/35 and 7/32,
            // that is 216, 216 and 236px, and the fourth view is gone.
            if (titles[position].split(",").length > 3) {
                String text4 = titles[position].split(",")[3];
                textView4.setText(prefix + text4);

                textView1.getLayoutParams().width =
                        (int) (ViewUtil.screenWidth(activity) * 7 / 45f);
                textView2.getLayoutParams().width =
                        (int) (ViewUtil.screenWidth(activity) * 7 / 45f);

                textView3.getLayoutParams().width =
                        (int) (ViewUtil.screenWidth(activity) * 7 / 45f);
                textView3.setGravity(Gravity.CENTER);

                textView4.getLayoutParams().width =
                        (int) (ViewUtil.screenWidth(activity) * 11 / 45f);
                textView4.setVisibility(View.VISIBLE);
            } else {
                textView1.getLayoutParams().width =
                        (int) (ViewUtil.screenWidth(activity) * 7 / 35f);
                textView2.getLayoutParams().width =
                        (int) (ViewUtil.screenWidth(activity) * 7 / 35f);

                textView3.getLayoutParams().width =
                        (int) (ViewUtil.screenWidth(activity) * 7 / 32f);
                textView3.setGravity(Gravity.RIGHT);

                textView4.setVisibility(View.GONE);
            }

            // Only the first two entries get a content description.
            if (position == 0) {
                convertView.setContentDescription("表格內容item0");
            } else if (position == 1) {
                convertView.setContentDescription("表格內容item1");
            }

            // The selected entry gets the highlight colour. Every other entry gets the plain
            // background, which recycled views need.
            if (position == selectedIndex) {
                convertView.setBackgroundColor(0xFF0C8BCE);
            } else {
                convertView.setBackgroundColor(0xFF2D3236);
            }

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clicking the selected entry only closes the popup. A new pick updates and
                    // stores subjectIndex, relabels the header, and always requests fresh data for
                    // the current side.
                    if (selectedIndex != position) {
                        selectedIndex = position;

                        String[] subject_titles = titles[selectedIndex].split(",");
                        subjectIndex = position;
                        putIntPref(TAG + "change_subject_percent", subjectIndex);
                        itemQ1.setText(subject_titles[0]);
                        itemQ2.setText(subject_titles[1]);
                        itemQ3.setText(subject_titles[2]);

                        // With four names all header columns show and the header weight is 4.2.
                        // With three names, itemQ3 is hidden, itemQ4 takes the third name and the
                        // weight drops to 3.2.
                        if (subject_titles.length > 3) {
                            itemQ4.setText(subject_titles[3]);

                            itemQ3.setVisibility(View.VISIBLE);

                            LinearLayout.LayoutParams params =
                                    (android.widget.LinearLayout.LayoutParams) quarterLayout
                                            .getLayoutParams();
                            params.weight = 4.2f;
                        } else {
                            itemQ3.setVisibility(View.GONE);
                            LinearLayout.LayoutParams params =
                                    (android.widget.LinearLayout.LayoutParams) quarterLayout
                                            .getLayoutParams();
                            params.weight = 3.2f;
                            itemQ4.setText(subject_titles[2]);
                        }

                        // Simulated mode uses the one-off request path, and every other mode uses
                        // the subscribe path. The side buttons make the same choice.
                        if (GlobalConfig.isSimulatedMode()) {
                            sendIncomeRequest();
                        } else {
                            sendYearRequest();
                        }
                    }

                    subjectPopup.dismiss();
                }
            });

            return convertView;
        }
    }

    /**
     * A popup list of period labels, one for each period list in NativeSpNewDealer. selectedIndex
     * is copied from dayIndex when the adapter is built.
     */
    private class DayAdapter extends BaseAdapter {
        String[] titles;
        String prefix = "";
        int selectedIndex;

        public DayAdapter(String[] titles, boolean full) {
            this.titles = titles;
            this.selectedIndex = dayIndex;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object getItem(int position) {
            return titles[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater layoutInflater = activity.getLayoutInflater();
                convertView = layoutInflater.inflate(LayoutRes.listpopup_item, parent, false);
            }

            TextView textView = (TextView) convertView.findViewById(IdRes.textview_item);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (int) ViewUtil.dp(activity, 12));
            textView.setText(prefix + titles[position]);

            textView.setContentDescription(titles[position]);

            if (position == selectedIndex) {
                textView.setBackgroundColor(0xFF0C8BCE);
            } else {
                textView.setBackgroundColor(0xFF2D3236);
            }

            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A new period needs no request, since every reply holds all four period
                    // lists. The cached data of the current side is posted again, and loadDealer
                    // picks the list for the new dayIndex. If that cache is null, the handler
                    // shows the no-data view.
                    if (selectedIndex != position) {
                        selectedIndex = position;
                        dayIndex = position;
                        putIntPref(TAG + "select_function_item", dayIndex);

                        Message msg = handler.obtainMessage();
                        if (isIncome) {
                            msg.obj = incomeData;
                        } else {
                            msg.obj = yearData;
                        }
                        msg.what = 0;
                        handler.sendMessage(msg);


                        // The label follows the new index here; the handler also sets it from
                        // dayIndex when it shows data.
                        dayText.setText(dayLabels[selectedIndex]);
                    }
                    dayPopup.dismiss();
                }
            });

            return convertView;
        }
    }


    /**
     * Sends a one-off request for the current side, answered through incomeCallback. The value
     * returned by send is the key under which requestSides stores the side. A negative value is
     * treated as an error code: it is shown as a toast and the host progress is dismissed.
     */
    private void sendIncomeRequest() {
        // "1" asks for net buyers, "2" for net sellers
        String income_year = "1";
        if (!isIncome) {
            income_year = "2";
        }
        String telegram = TelegramRequestBuilder.getInstance().buildRequest("SpNewDealer", stkId, income_year);
        int errorCode = PublishTelegram.getInstance().send(telegram, incomeCallback);
        // The side is recorded now, because isIncome may change before the reply comes.
        requestSides.put(errorCode, isIncome);
        if (errorCode < 0) {
            ToastUtil.show(activity, getResourceText(errorCode));
            host.dismissProgress();
        }
    }

    /**
     * Works like sendIncomeRequest, but builds a subscribe request and sends it with type "S",
     * answered through yearCallback. A negative result is shown as a toast.
     */
    private void sendYearRequest() {
        String income_year = "1";
        if (!isIncome) {
            income_year = "2";
        }
        String telegram =
                TelegramRequestBuilder.getInstance().buildSubscribeRequest("SpNewDealer", stkId, income_year);

        int errorCode = PublishTelegram.getInstance().sendWithType("S", telegram, yearCallback);
        requestSides.put(errorCode, isIncome);

        if (errorCode < 0) {

            ToastUtil.show(activity, getResourceText(errorCode));

        }

    }

    @Override
    public void onItemSelected2(STKItem currentSTKItem) {
        super.onItemSelected2(currentSTKItem);

        if (DEBUG) {
            Log.d(TAG, "setSTKItem");
        }

        String stkId = currentSTKItem.code;
        if (stkId != null) {
            this.stkId = stkId;
        } else {
            this.stkId = "";
        }

        incomeData = null;
        yearData = null;
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);

        // A fresh page takes the id from its arguments under "stkID". A recreated page takes it
        // from the bundle written by saveState.
        if (savedInstanceState == null) {
            stkId = getArguments().getString("stkID", "");

        } else {
            stkId = savedInstanceState.getString("stkID");

        }

        // Side, period and subject are read from preferences with their defaults. onCreateView
        // uses dayIndex and subjectIndex as indices into the config arrays, so the restored values
        // must fit those arrays.
        isIncome = getBooleanPref(TAG + "income_or_year", defaultIsIncome);
        dayIndex = getIntPrefLimited(TAG + "select_function_item", defaultDayIndex, maxDayIndex);
        subjectIndex =
                getIntPrefLimited(TAG + "change_subject_percent", defaultSubjectIndex, maxSubjectIndex);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        textProperties = PropertyLoader.loadTextProperties(activity);
        configProperties = PropertyLoader.loadConfigProperties(activity);

        int tabWidth = ((int) ViewUtil.screenWidth(activity) / 5);
        // Rows are split by ";" and each row's header names by ",". The row at subjectIndex must
        // hold at least three names.
        subjectTitles = configProperties.getProperty("STOCK_DEALER_INOUT_TITLE", "").split(";");
        rootView =
                inflater.inflate(LayoutRes.native_brokerage_buy_sell, container, false);

        rootView.setBackgroundColor(0xFF111416);

        // The period selector and the two side buttons share the width left after 30dp and 10px.
        // For example, on 1080px at density 3: (1080 - 90 - 10) / 3 = 326px each.
        int buttonWidth = (int) (ViewUtil.screenWidth(activity) - ViewUtil.dp(activity, 30) - 10f) / 3;

        LinearLayout liEnlargeTitle = (LinearLayout) rootView.findViewById(IdRes.tab_layout);
        liEnlargeTitle.getLayoutParams().height = (int) ViewUtil.dp(activity, 30);

        dayText = (TextView) rootView.findViewById(IdRes.spinner_item_text);
        dayText.setBackgroundColor(0xFF2C3235);
        dayText.setTextColor(0xFFE1E1E1);
        dayText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ViewUtil.dp(activity, 13));
        dayText.getLayoutParams().width = buttonWidth;
        dayText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // While the popup is open the arrow switches to the close icon and the label turns
                // blue. The dismiss listener below restores both.
                dayPopup.show();
                dayText.setCompoundDrawables(null, null, dayCloseArrow, null);
                dayText.setTextColor(0xFF0C8BCF);
            }
        });

        dayOpenArrow = getResources().getDrawable(DrawableRes.stockinfo_btn_open);
        // Bounds must be set because setCompoundDrawables draws a drawable at its own bounds; here
        // 15dp by 12dp.
        dayOpenArrow.setBounds(0, 0, (int) ViewUtil.dp(activity, 15),
                (int) ViewUtil.dp(activity, 12));
        dayCloseArrow = getResources().getDrawable(DrawableRes.stockinfo_btn_close);
        dayCloseArrow.setBounds(0, 0, (int) ViewUtil.dp(activity, 15),
                (int) ViewUtil.dp(activity, 12));

        dayPopup = new ListPopupWindow(activity);
        // The period popup is half the screen wide and modal, so a tap outside it dismisses it.
        dayPopup.setWidth((int) ViewUtil.screenWidth(activity) * 1 / 2);

        dayPopup.setModal(true);
        dayPopup.setAnchorView(dayText);

        dayPopup.setHorizontalOffset((int) ViewUtil.dp(activity, 12));

        dayLabels =
                configProperties.getProperty("STOCK_DEALER_INOUT_DAYS", "").split(",");
        // dayLabels must have an entry at the restored dayIndex.
        dayText.setText(dayLabels[dayIndex]);
        dayText.setCompoundDrawables(null, null, dayOpenArrow, null);
        dayPopup.setAdapter(new DayAdapter(dayLabels, true));
        dayPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                dayText.setCompoundDrawables(null, null, dayOpenArrow, null);
                dayText.setTextColor(0xFFE1E1E1);
            }
        });

        quarterLayout = (LinearLayout) rootView.findViewById(IdRes.quarter_item);
        incomeButton = (DratetoButton) rootView.findViewById(IdRes.the_income);
        yearButton = (DratetoButton) rootView.findViewById(IdRes.the_year);

        incomeButton.setText("買超券商");
        incomeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ViewUtil.dp(activity, 13));
        incomeButton.getLayoutParams().width = buttonWidth;
        incomeButton.setTextColor(0xFFE1E1E1);
        incomeButton.setOnClickListener(new View.OnClickListener() {

            // Selects net buyers: it swaps the button looks, sets and stores isIncome, then shows
            // the cache or requests data.
            @Override
            public void onClick(View v) {
                incomeButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                incomeButton.setTextColor(0xFFE1E1E1);
                yearButton.setTextColor(0xFFA3AEB2);
                yearButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                isIncome = true;

                putBooleanPref(TAG + "income_or_year", isIncome);

                // The cache is reused only for subject 0. Any other subject, or an empty cache,
                // sends a new request for this side.
                if (subjectIndex == 0) {
                    if (incomeData != null) {
                        Message msg = handler.obtainMessage();
                        msg.obj = incomeData;
                        msg.what = 0;
                        handler.sendMessage(msg);

                        return;
                    }
                }

                if (GlobalConfig.isSimulatedMode()) {
                    sendIncomeRequest();
                } else {
                    sendYearRequest();
                }

            }
        });

        yearButton.setText("賣超券商");
        yearButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ViewUtil.dp(activity, 13));
        yearButton.setTextColor(0xFFA3AEB2);
        yearButton.getLayoutParams().width = buttonWidth;
        yearButton.setOnClickListener(new View.OnClickListener() {

            // Mirror of the buyers button for net sellers, using yearData as its cache.
            @Override
            public void onClick(View v) {
                yearButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                yearButton.setTextColor(0xFFE1E1E1);
                incomeButton.setTextColor(0xFFA3AEB2);
                incomeButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                isIncome = false;

                putBooleanPref(TAG + "income_or_year", isIncome);


                if (subjectIndex == 0) {
                    if (yearData != null) {
                        Message msg = handler.obtainMessage();
                        msg.obj = yearData;
                        msg.what = 0;
                        handler.sendMessage(msg);
                        return;
                    }
                }

                if (GlobalConfig.isSimulatedMode()) {
                    sendIncomeRequest();
                } else {
                    sendYearRequest();
                }
            }
        });

        // The first button look follows the restored side, so the highlighted button matches
        // isIncome before any click.
        if (isIncome) {
            incomeButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
            incomeButton.setTextColor(0xFFE1E1E1);
            yearButton.setTextColor(0xFFA3AEB2);
            yearButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        } else {
            yearButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
            yearButton.setTextColor(0xFFE1E1E1);
            incomeButton.setTextColor(0xFFA3AEB2);
            incomeButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        }

        // Of the four title labels, only item2Label is shown; showDealerTitle fills it with the
        // reply's date.
        item1Label = (TextView) rootView.findViewById(IdRes.lab_item1);
        item1Label.setVisibility(View.GONE);
        item2Label = (TextView) rootView.findViewById(IdRes.lab_item2);
        item2Label.getLayoutParams().width = (int) (ViewUtil.screenWidth(activity) / 2f);
        item2Label.getLayoutParams().height = (int) ViewUtil.dp(activity, 16);
        item2Label.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dp(activity, 14));
        item2Label.setTextColor(0xFFFFB600);
        item3Label = (TextView) rootView.findViewById(IdRes.lab_item3);
        item3Label.setVisibility(View.GONE);
        item4Label = (TextView) rootView.findViewById(IdRes.lab_item4);
        item4Label.setVisibility(View.GONE);

        LinearLayout liAdditionalInfo = (LinearLayout) rootView.findViewById(IdRes.list_item);
        liAdditionalInfo.setBackgroundColor(0xFF090A0B);

        subjectLabel = (TextView) rootView.findViewById(IdRes.item_subject);
        subjectLabel.getLayoutParams().height = (int) ViewUtil.dp(activity, 18);
        subjectLabel.setTextColor(0xFF777E81);

        // The header starts from the restored subject's column names, laid out the way
        // SubjectAdapter's click handler does it.
        String[] subject_titles = subjectTitles[subjectIndex].split(",");
        itemQ1 = (TextView) rootView.findViewById(IdRes.item_q1);
        itemQ1.getLayoutParams().height = (int) ViewUtil.dp(activity, 18);
        itemQ1.setText(subject_titles[0]);
        itemQ1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) ViewUtil.dp(activity, 12));
        itemQ1.setTextColor(0xFF777E81);
        itemQ1.setBackgroundColor(0xFF182125);
        itemQ1.setGravity(Gravity.RIGHT);

        itemQ2 = (TextView) rootView.findViewById(IdRes.item_q2);
        itemQ2.getLayoutParams().height = (int) ViewUtil.dp(activity, 18);
        itemQ2.setText(subject_titles[1]);
        itemQ2.setTextColor(0xFF777E81);
        itemQ2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) ViewUtil.dp(activity, 12));
        itemQ2.setBackgroundColor(0xFF182125);
        itemQ2.setGravity(Gravity.RIGHT);

        itemQ3 = (TextView) rootView.findViewById(IdRes.item_q3);
        itemQ3.getLayoutParams().height = (int) ViewUtil.dp(activity, 18);
        itemQ3.setText(subject_titles[2]);
        itemQ3.setTextColor(0xFF777E81);
        itemQ3.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) ViewUtil.dp(activity, 12));
        itemQ3.setBackgroundColor(0xFF182125);
        itemQ3.setGravity(Gravity.RIGHT);

        itemQ4 = (TextView) rootView.findViewById(IdRes.item_q4);
        itemQ4.getLayoutParams().height = (int) ViewUtil.dp(activity, 18);
        itemQ4.setGravity(Gravity.RIGHT);

        // Same rule as in SubjectAdapter: with three names, the last header cell shows the third
        // name and itemQ3 is hidden.
        if (subject_titles.length > 3) {
            itemQ3.setVisibility(View.VISIBLE);
            itemQ4.setText(subject_titles[3]);
        } else {
            itemQ3.setVisibility(View.GONE);
            itemQ4.setText(subject_titles[2]);
        }

        itemQ4.setTextColor(0xFF777E81);
        itemQ4.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) ViewUtil.dp(activity, 12));
        itemQ4.setBackgroundColor(0xFF182125);

        quarterLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // subjectPopup is assigned further down in this method, before it returns, so it
                // is set when this listener runs.
                subjectPopup.show();
                itemQ4.setCompoundDrawables(null, null, subjectCloseArrow, null);
            }
        });

        subjectOpenArrow = getResources().getDrawable(DrawableRes.stockinfo_btn_open);
        subjectOpenArrow.setBounds(0, 0, (int) ViewUtil.dp(activity, 15),
                (int) ViewUtil.dp(activity, 12));
        subjectCloseArrow = getResources().getDrawable(DrawableRes.stockinfo_btn_close);
        subjectCloseArrow.setBounds(0, 0, (int) ViewUtil.dp(activity, 15),
                (int) ViewUtil.dp(activity, 12));

        subjectLabel.setText("券商");
        itemQ4.setCompoundDrawables(null, null, subjectOpenArrow, null);
        itemQ4.setCompoundDrawablePadding((int) ViewUtil.dp(activity, 5));

        subjectPopup = new ListPopupWindow(activity);
        // The popup is 80% of the screen wide and offset by 20% minus 10px; on 1080px that is
        // 864px wide and offset 206px.
        subjectPopup.setWidth((int) ViewUtil.screenWidth(activity) * 8 / 10);

        subjectPopup.setModal(true);
        subjectPopup.setAnchorView(subjectLabel);

        subjectPopup.setHorizontalOffset((int) ViewUtil.screenWidth(activity) * 2 / 10 - 10);
        // The adapter copies subjectIndex now, so the first highlighted entry is the restored
        // subject.
        subjectPopup.setAdapter(new SubjectAdapter(subjectTitles, false));
        subjectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                itemQ4.setCompoundDrawables(null, null, subjectOpenArrow, null);
            }
        });

        listView = (ListView) rootView.findViewById(IdRes.basedata_listview);
        dealerAdapter = new DealerAdapter();
        // The adapter starts empty. Rows appear once the handler calls loadDealer.
        listView.setAdapter(dealerAdapter);

        contentLayout = (LinearLayout) rootView.findViewById(IdRes.content_layout);

        // noDataText is swapped with contentLayout by the handler whenever there is nothing to
        // show.
        noDataText = (TextView) rootView.findViewById(IdRes.no_data_text);
        noDataText.setText(textProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ViewUtil.dp(activity, 16));

        // This view replaces the table when the feature check in onDataLoaded or onStart fails.
        notSupportView = rootView.findViewById(IdRes.view_not_support);
        notSupportView.setBackgroundColor(Color.BLACK);
        ((TextView) notSupportView.findViewById(IdRes.text)).setTextSize(
                TypedValue.COMPLEX_UNIT_PX, ViewUtil.dp(activity, 16));
        ((TextView) notSupportView.findViewById(IdRes.text)).setText(textProperties
                .getProperty("FUNCTION_NOT_SUPPORT_2"));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pending messages are removed so none reaches the handler after the views it touches are
        // gone.
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * Performs all list and visibility updates for callbacks and clicks, on the looper this
     * handler was built on. For what 0, an obj of null shows the no-data view. Otherwise
     * visibility follows the current side's cache, the title and period label refresh, and the
     * adapter reloads from obj. What 1 only redraws the rows.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (msg.obj != null) {
                        NativeSpNewDealer data = (NativeSpNewDealer) msg.obj;

                        // The test uses the cache of the selected side, not obj. For example, a
                        // period change while viewing buyers with incomeData set shows the
                        // content.
                        if ((isIncome && incomeData == null)
                                || (!isIncome && yearData == null)) {
                            contentLayout.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                        } else {
                            contentLayout.setVisibility(View.VISIBLE);
                            noDataText.setVisibility(View.GONE);
                        }

                        dayText.setText(dayLabels[dayIndex]);

                        if (data != null) {
                            showDealerTitle(data);
                            item2Label.setTextColor(0xFFFFB600);
                        }

                        // For net sellers the subject arrow and its padding are set again on the
                        // header's last cell.
                        if (!isIncome) {
                            itemQ4.setCompoundDrawables(null, null, subjectOpenArrow, null);
                            itemQ4.setCompoundDrawablePadding((int) ViewUtil.dp(activity, 5));
                        }

                        dealerAdapter.loadDealer(data);
                        // The list is told its data set is invalid, so it redraws from the newly
                        // loaded items.
                        dealerAdapter.notifyDataSetInvalidated();
                    } else {
                        contentLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                    }
                    return true;

                case 1:
                    dealerAdapter.notifyDataSetChanged();
                    return true;
            }

            return false;
        }
    });

    /**
     * The title is the fixed label, two spaces, then the date from the reply.
     */
    public void showDealerTitle(NativeSpNewDealer dealer) {
        item2Label.setText("買賣超15大" + "  " + dealer.date);
    }

    @Override
    public void onDataLoaded() {
        super.onDataLoaded();

        if (FunctionUtil.isEnabled(activity, stockItem, "100054")) {
            contentLayout.setVisibility(View.VISIBLE);
            notSupportView.setVisibility(View.GONE);
            if (isIncome) {
                incomeButton.performClick();
            } else {
                yearButton.performClick();
            }
        } else {
            contentLayout.setVisibility(View.GONE);
            notSupportView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (seeMore) {
            if (GlobalConfig.isSimulatedMode()) {
                if (FunctionUtil.isEnabled(activity,
                        stockItem, "100054")) {
                    contentLayout.setVisibility(View.VISIBLE);
                    notSupportView.setVisibility(View.GONE);
                    sendIncomeRequest();
                } else {
                    contentLayout.setVisibility(View.GONE);
                    notSupportView.setVisibility(View.VISIBLE);
                }
            } else {
                sendYearRequest();
            }
        }
    }

    @Override
    public void saveState(Bundle outState) {
        super.saveState(outState);
        outState.putString("stkID", stkId);
    }
}
