/*
 * Shows an investment-company table for one stock in a list. Two column headers each open a popup
 * that chooses which figure that column shows. When data loads, the fragment sends one of two
 * requests, depending on simulated mode. Each reply callback parses the response into investInfo,
 * hands it to the row adapter, and posts message 0 to the handler, which switches between the
 * content layout and the no-data text and refreshes the list. The selected column indexes are
 * shared by the row adapter and both popup adapters, saved as preferences, and read back in
 * restoreState. The callbacks and onItemSelected2 use investAdapter and the views, so onCreateView
 * has to run before they are reached.
 */
package com.drateto.function.dividend;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeInvestInfo;
import com.drateto.variable.object.nativeafter.NativeInvestInfoItem;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;

import java.util.ArrayList;

public class NativeInvestInfoFragment extends NativePage {
    /**
     * Gates only the debug logging of raw reply content in the two callbacks.
     */
    private static boolean DEBUG = false;
    /**
     * Serves both as the log tag and as the prefix of the two preference keys for the column
     * selections.
     */
    private static String TAG = NativeInvestInfoFragment.class.getSimpleName();
    private TextView dateText;
    private TextView moneyText;
    private TextView valueText;
    private Drawable moneyArrowOpen;
    private Drawable moneyArrowClosed;
    private Drawable valueArrowOpen;
    private Drawable valueArrowClosed;
    private ListView listView;
    private LinearLayout contentLayout;
    private ListPopupWindow moneyPopup;
    private ListPopupWindow valuePopup;
    private View rootView;
    private String stockId;
    private InvestInfoAdapter investAdapter;
    private NativeInvestInfo investInfo;
    /**
     * moneySelectIndex picks the money column: 0 shows this_invest_money, 1 shows
     * total_invest_money, and anything else shows surface_money. The min and max fields bound the
     * value read back from preferences.
     */
    private int moneySelectIndex = 0;
    private int moneyIndexMin = 0;
    private int moneyIndexMax = 2;
    /**
     * valueSelectIndex picks the value column: 0 shows stock_value, and anything else shows
     * stock_rate. It is bounded by the two fields after it.
     */
    private int valueSelectIndex = 0;
    private int valueIndexMin = 0;
    private int valueIndexMax = 1;
    /**
     * Handles replies to the simulated-mode request, which arrive with text in content rather than
     * raw bytes in data.
     */
    private TelegramCallback newInvestCallback = new TelegramCallback() {
        @Override
        public void callback(TelegramResponse telegramData) {
            host.dismissProgressDialog();
            // Success needs zero gateway and peer codes and "000" somewhere after the first
            // character of the content. For example, "X000" gives indexOf 1 and passes, while
            // "000X" gives 0 and fails.
            if (telegramData.gatewayCode == 0 && telegramData.peerCode == 0 && 0 < new String(telegramData.content).indexOf("000")) {
                if (DEBUG) {
                    Log.d(TAG, "telegramData.content=" + telegramData.content);
                }
                investInfo =  ParserTelegram.parseNativeInvestInfo(telegramData.content);
                investAdapter.setInvestInfo(investInfo);
                handler.sendEmptyMessage(0);
            } else {
                ToastUtil.showMessage(activity, telegramData.message);
                Message message = handler.obtainMessage();
                message.what = 0;
                handler.sendMessage(message);
            }
        }

        @Override
        public void callbackTimeout() {
            // A timeout changes no data; the posted message 0 only redraws from whatever
            // investInfo currently holds.
            ToastUtil.showMessage(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = handler.obtainMessage();
            message.what = 0;
            handler.sendMessage(message);
        }
    };
    /**
     * Handles replies to the normal-mode request. The raw data bytes are read as a string once for
     * the error id and again for parsing.
     */
    private TelegramCallback investCallback = new TelegramCallback() {
        @Override
        public void callback(TelegramResponse telegramData) {
            host.dismissProgressDialog();
            String errId = ParserTelegram.parseErrorId(StockItemUtil.readString(telegramData.data));
            // Here the error id must equal "000" exactly, not merely contain it.
            if (telegramData.gatewayCode == 0 && telegramData.peerCode == 0 && errId.equals("000")) {
                if (DEBUG) {
                    Log.d(TAG, "telegramData.content=" + telegramData.content);
                }
                investInfo = ParserTelegram.parseNativeInvestInfo(StockItemUtil.readString(telegramData.data));
                investAdapter.setInvestInfo(investInfo);
                handler.sendEmptyMessage(0);
            } else {
                // Clearing investInfo on failure makes the handler show the no-data text instead
                // of stale rows.
                investInfo = null;
                investAdapter.setInvestInfo(investInfo);
                ToastUtil.showMessage(activity, telegramData.message);
                Message message = handler.obtainMessage();
                message.what = 0;
                handler.sendMessage(message);
            }
        }

        @Override
        public void callbackTimeout() {
            ToastUtil.showMessage(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = handler.obtainMessage();
            message.what = 0;
            handler.sendMessage(message);
        }
    };

    // 傳入STKItem更動時，更新股票代碼並清除目前資料
    @Override
    public void onItemSelected2(STKItem item) {
        super.onItemSelected2(item);
        if (DEBUG) {
            Log.d(TAG, "setSTKItem");
        }
        // A null code becomes the empty string, so the request builders always receive a non-null
        // stock id.
        if (item.code != null) {
            stockId = item.code;
        } else {
            stockId = "";
        } 
        investInfo = null;
        // The adapter is only given null here; nothing is posted to the handler, so the screen
        // changes only when the next message 0 arrives.
        investAdapter.setInvestInfo(investInfo);
    }

    @Override
    public void restoreState(Bundle bundle) {
        super.restoreState(bundle);
        // With no saved bundle, the id comes from the fragment arguments and defaults to empty.
        // Otherwise it comes from the key that saveState writes.
        if (bundle == null) {
            this.stockId = getArguments().getString("stkID", "");
        }else {
            this.stockId = bundle.getString("stkID");
        }
        // 讀取上次選擇的欄位，並限制在有效範圍內
        moneySelectIndex = getIntPrefLimited(TAG + "indexSelectMoney", moneyIndexMin, moneyIndexMax);
        valueSelectIndex = getIntPrefLimited(TAG + "indexSelectValue", valueIndexMin, valueIndexMax);
    }

    // 使用Layout檔繪製介面
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        textProperties = PropertyLoader.getMessageProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);

        int popup = (int) (ViewUtil.getScreenWidth(activity) - (ViewUtil.getScreenWidth(activity) / 6f) -
                (ViewUtil.getScreenWidth(activity) / 5f) - 20) / 2;

        rootView = inflater.inflate(LayoutIds.native_invest_info_layout, container, false);
        // The size is converted from 12dp to pixels once and applied with COMPLEX_UNIT_PX, so the
        // system does not scale it a second time.
        int textSize = (int) ViewUtil.dpToPx(activity, 12);
        dateText = (TextView) rootView.findViewById(IdRes.text_date);
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        dateText.setTextColor(-1791734);

        TextView companyText = (TextView) rootView.findViewById(IdRes.trans_invest_company);
        moneyText = (TextView) rootView.findViewById(IdRes.text_money);
        valueText = (TextView) rootView.findViewById(IdRes.text_value);
        TextView lawText = (TextView) rootView.findViewById(IdRes.text_law);

        // Both option lists are comma-separated config values. Each header is set from its list by
        // the restored index, so each list needs more entries than the index it may hold. For
        // example, "A,B" with moneySelectIndex 2 throws an out-of-bounds exception.
        String[] moneyOption = configProperties.getProperty("INVEST_INFO_MONEY", "").split(",");
        String[] valueOption = configProperties.getProperty("INVEST_INFO_VALUE", "").split(",");

        companyText.setTextColor(-6050126);
        companyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        companyText.setText("\u8f49\u6295\u8cc7\u516c\u53f8");
        companyText.setBackgroundColor(-16184820);

        moneyText.setTextColor(-6050126);
        moneyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        moneyText.setBackgroundColor(-15195867);
        if (moneyOption != null) {
            moneyText.setText(moneyOption[moneySelectIndex]);
        } else {
            moneyText.setText("\u672c\u671f\u8a8d\u5217(\u5343\u5143)");
        }

        valueText.setTextColor(-6050126);
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        valueText.setBackgroundColor(-15195867);
        if (valueOption != null) {
            valueText.setText(valueOption[valueSelectIndex]);
        } else {
            valueText.setText("\u6301\u80a1\u6578(\u5343\u80a1)");
        }

        lawText.setTextColor(-6050126);
        lawText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        lawText.setText("\u8a55\u50f9\u6cd5");
        lawText.setBackgroundColor(-16184820);

        // Explicit bounds of 15dp by 12dp are needed because setCompoundDrawables draws a drawable
        // at its own bounds, not its intrinsic size. Separate open and closed instances are kept
        // for each header.
        moneyArrowOpen = getResources().getDrawable(DrawableRes.stockinfo_btn_open);
        moneyArrowOpen.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 15), (int) ViewUtil.dpToPx(activity, 12));
        moneyArrowClosed = getResources().getDrawable(DrawableRes.stockinfo_btn_close);
        moneyArrowClosed.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 15), (int) ViewUtil.dpToPx(activity, 12));
        valueArrowOpen = getResources().getDrawable(DrawableRes.stockinfo_btn_open);
        valueArrowOpen.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 15), (int) ViewUtil.dpToPx(activity, 12));
        valueArrowClosed = getResources().getDrawable(DrawableRes.stockinfo_btn_close);
        valueArrowClosed.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 15), (int) ViewUtil.dpToPx(activity, 12));

        moneyText.setCompoundDrawables(null, null, moneyArrowOpen, null);
        moneyText.setCompoundDrawablePadding((int) ViewUtil.dpToPx(activity, 1));
        // Opening the popup swaps in the closed arrow. The popup's dismiss listener swaps back to
        // the open arrow.
        moneyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moneyPopup.show();
                moneyText.setCompoundDrawables(null, null, moneyArrowClosed, null);
            }
        });

        valueText.setCompoundDrawables(null, null, moneyArrowOpen, null);
        valueText.setCompoundDrawablePadding((int) ViewUtil.dpToPx(activity, 1));
        valueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valuePopup.show();
                valueText.setCompoundDrawables(null, null, valueArrowClosed, null);
            }
        });

        // The money popup is one third of the screen wide and nine times 12dp tall, which is
        // 108dp. It is anchored under the money header and shifted 12dp to the right.
        moneyPopup = new ListPopupWindow(activity);
        moneyPopup.setWidth((int) ViewUtil.getScreenWidth(activity) * 1 / 3);
        moneyPopup.setHeight((int) ViewUtil.dpToPx(activity, 12) * 9);
        moneyPopup.setModal(true);
        moneyPopup.setAnchorView(moneyText);
        moneyPopup.setHorizontalOffset((int) ViewUtil.dpToPx(activity, 12));
        if (moneyOption == null) {
            // Passing true binds this adapter to moneySelectIndex, both for highlighting the
            // current option and for updating it on a click.
            moneyPopup.setAdapter(new PopupOptionAdapter(new String[]{"\u672c\u671f\u8a8d\u5217(\u5343\u5143)"}, true));
        } else {
            moneyPopup.setAdapter(new PopupOptionAdapter(moneyOption, true));
        }
        moneyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                moneyText.setCompoundDrawables(null, null, moneyArrowOpen, null);
            }
        });

        // The value popup is six times 12dp tall, which is 72dp, and is shifted right by one third
        // of the screen width from its anchor.
        valuePopup = new ListPopupWindow(activity);
        valuePopup.setWidth((int) ViewUtil.getScreenWidth(activity) * 1 / 3);
        valuePopup.setHeight((int) ViewUtil.dpToPx(activity, 12) * 6);
        valuePopup.setModal(true);
        valuePopup.setAnchorView(valueText);
        valuePopup.setHorizontalOffset((int) ViewUtil.getScreenWidth(activity) / 3);
        if (valueOption == null) {
            // Passing false binds this adapter to valueSelectIndex.
            valuePopup.setAdapter(new PopupOptionAdapter(new String[]{"\u6301\u80a1\u6578(\u5343\u80a1)"}, false));
        } else {
            valuePopup.setAdapter(new PopupOptionAdapter(valueOption, false));
        }
        valuePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                valueText.setCompoundDrawables(null, null, valueArrowOpen, null);
            }
        });

        listView = (ListView) rootView.findViewById(IdRes.basedata_listview);
        // A new adapter is built each time the view is created. Any investInfo still held in the
        // field is handed to it, so a recreated view can show already-loaded rows.
        investAdapter = new InvestInfoAdapter();
        if (investInfo != null) {
            investAdapter.setInvestInfo(investInfo);
        }
        listView.setAdapter(investAdapter);
        contentLayout = (LinearLayout) rootView.findViewById(IdRes.content_layout);
        noDataText = (TextView) rootView.findViewById(IdRes.no_data_text);
        noDataText.setText(textProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 16));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping pending messages stops handleMessage from touching views that belong to the
        // destroyed layout.
        handler.removeCallbacksAndMessages(null);
    }

    // 依模式送出電文查詢資料
    @Override
    public void onDataLoaded() {
        super.onDataLoaded();
        // Simulated mode sends a command through send with newInvestCallback. Otherwise a payload
        // for the same "SpNewInvest" name is published under "S" with investCallback.
        if (GlobalConfig.isSimulatedMode()) {
            requestNewInvestInfo();
        } else {
            requestInvestInfo();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void saveState(Bundle bundle) {
        super.saveState(bundle);
        bundle.putString("stkID", stockId);
    }

    private void requestNewInvestInfo() {
        String stockData = RequestBuilder.getInstance().buildCommand("SpNewInvest", stockId);
        int requestResult = PublishTelegram.getInstance().send(stockData, newInvestCallback);
        // A negative result means the request was not sent. The message text is looked up from the
        // code, and the progress dialog is dismissed here as the callbacks would otherwise do.
        if (requestResult < 0) {
            ToastUtil.showMessage(activity, getResourceText(requestResult));
            host.dismissProgressDialog();
        }
    }
    
    private void requestInvestInfo() {
        String stockData = RequestBuilder.getInstance().buildPayload("SpNewInvest", stockId);
        int requestResult = PublishTelegram.getInstance().publish("S", stockData, investCallback);
        if (requestResult < 0) {
            ToastUtil.showMessage(activity, getResourceText(requestResult));
            host.dismissProgressDialog();
        }
    }
    
    // 電文回應後更新畫面
    private Handler handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                // Only what 0 is handled and reports true. Any other what falls through and
                // returns false.
                case 0:
                    if (investInfo == null) {
                        contentLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                    } else {
                        contentLayout.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.GONE);
                        dateText.setText(investInfo.date);
                        // Rows are re-bound with the current selection indexes, so this one
                        // message serves both new data and a changed column choice.
                        investAdapter.notifyDataSetChanged();
                        // Both header arrows are reset to the open state whenever content is
                        // shown.
                        valueText.setCompoundDrawables(null, null, valueArrowOpen, null);
                        moneyText.setCompoundDrawables(null, null, moneyArrowOpen, null);
                    }
                    return true;

                default:
                    break;
                }
                return false;
            }
        });
        
    private class InvestInfoAdapter extends BaseAdapter {

        private NativeInvestInfo info;
        private int textSize;
        private int firstColumnWidth;
        private int secondColumnWidth;
        
        /**
         * Each call also recomputes the row text size as 14dp in pixels, so the adapter's size is
         * only set once some info, or null, has been handed to it.
         */
        public void setInvestInfo(NativeInvestInfo info) {
            this.info = info;
            textSize = (int) ViewUtil.dpToPx(activity, 14);
            firstColumnWidth = (int) (ViewUtil.getScreenWidth(activity) / 5f);
            secondColumnWidth = (int) (ViewUtil.getScreenWidth(activity) / 6f);
            ViewUtil.getScreenWidth(activity);
        }

        @Override
        public int getCount() {
            // Null info, a null item list, or an empty list all give zero rows, so getView is only
            // called when info is non-null.
            if (info != null && info.item != null && info.item.size() != 0) {
                return info.item.size();
            }
            return 0;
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
            ViewHolder holder;
            View listviewItem;
            
            // A new row is inflated once and its four text views are cached in a ViewHolder stored
            // as the tag. Recycled rows read the holder back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                listviewItem = activity.getLayoutInflater().inflate(LayoutIds.native_trans_invest_item, parent, false);
                android.widget.AbsListView.LayoutParams param = (AbsListView.LayoutParams)listviewItem.getLayoutParams();
                
                holder.nameText = (TextView) listviewItem.findViewById(IdRes.iten_name);
                holder.moneyText = (TextView) listviewItem.findViewById(IdRes.item_seltab1);
                holder.valueText = (TextView) listviewItem.findViewById(IdRes.item_seltab2);
                holder.evaluationText = (TextView) listviewItem.findViewById(IdRes.item_evaluation);
                listviewItem.setTag(holder);
            } else {
                listviewItem = convertView;
                holder = (ViewHolder) listviewItem.getTag();
            }
            
            // A null entry at this position leaves the recycled row showing its previous texts.
            if (info.item != null && info.item.get(position) != null) {
                holder.nameText.setText(info.item.get(position).name);
                holder.nameText.setTextColor(-1973791);
                holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                if (moneySelectIndex == 0) {
                    holder.moneyText.setText(info.item.get(position).this_invest_money);
                } else if (moneySelectIndex == 1) {
                    holder.moneyText.setText(info.item.get(position).total_invest_money);
                } else {
                    holder.moneyText.setText(info.item.get(position).surface_money);
                }
                // Money columns 0 and 2 are coloured by getUpDownColor, comparing "0" with the
                // shown text with its commas removed. For example, "1,234" is passed as "1234".
                // Column 1 uses a fixed colour.
                if (moneySelectIndex == 0 || moneySelectIndex == 2) {
                    holder.moneyText.setTextColor(PriceFormatUtils.getUpDownColor("0", holder.moneyText.getText()
                            .toString().replaceAll(",", "")));
                } else {
                    holder.moneyText.setTextColor(-1973791);
                }
                holder.moneyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                if (valueSelectIndex == 0) {
                    holder.valueText.setText(info.item.get(position).stock_value);
                } else {
                    holder.valueText.setText(info.item.get(position).stock_rate);
                }
                holder.valueText.setTextColor(-1973791);
                holder.valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.evaluationText.setText(info.item.get(position).evaluation);
                holder.evaluationText.setTextColor(-1973791);
                holder.evaluationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            
            listviewItem.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    ViewHolder innerHolder = (ViewHolder) v.getTag();
                }
            });
            return listviewItem;
        }
           
    }
    
    private class ViewHolder {
        TextView nameText;
        TextView moneyText;
        TextView valueText;
        TextView evaluationText;
    }
    
    /**
     * Lists one popup's option strings, highlights the current choice, and on a click applies the
     * new choice to the header, the shared index and the saved preference before closing the
     * popup.
     */
    private class PopupOptionAdapter extends BaseAdapter {
        String[] options;
        int selectedIndex;
        boolean isMoneyMode;
        public PopupOptionAdapter(final String[] options, boolean isMoneyMode) {
            this.options = options;
            this.isMoneyMode = isMoneyMode;
        }

        @Override
        public int getCount() {
            return options.length;
        }

        @Override
        public Object getItem(int position) {
            return options[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(
                        LayoutIds.listpopup_item, parent, false);
            }
            TextView contentText = (TextView) convertView.findViewById(IdRes.textview_item);
            contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(activity, 12));
            contentText.setText(options[position]);
            // selectedIndex is re-read from the fragment's shared field on every bind, so the
            // highlight follows choices restored from preferences, not only clicks.
            selectedIndex = valueSelectIndex;
            if (isMoneyMode) {
                selectedIndex = moneySelectIndex;
            }
            if (position == selectedIndex) {
                contentText.setBackgroundColor(-15954994);
            } else {
                contentText.setBackgroundColor(-13815242);
            }
            contentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupOptionAdapter adpater = PopupOptionAdapter.this;
                    // Clicking the option that is already selected does nothing, and the popup
                    // stays open.
                    if (adpater.selectedIndex != position) {
                        adpater.selectedIndex = position;
                        Message msg = handler.obtainMessage();
                        msg.what = 0;
                        msg.obj = 0;
                        if (isMoneyMode) {
                            // The header text is taken from the same options array the popup
                            // lists, so the header and the list entry always match.
                            moneyText.setText(options[adpater.selectedIndex]);
                            moneySelectIndex = position;
                            // The key matches the one read in restoreState, so the chosen column
                            // survives recreation.
                            putIntPref(TAG + "indexSelectMoney", moneySelectIndex);
                            moneyPopup.dismiss();
                        } else {
                            valueText.setText(options[adpater.selectedIndex]);
                            valueSelectIndex = position;
                            putIntPref(TAG + "indexSelectValue", valueSelectIndex);
                            valuePopup.dismiss();
                        }
                        // Message 0 is sent after the index changes, so the handler's
                        // notifyDataSetChanged re-binds the rows with the new column. If there is
                        // no data, it shows the no-data text instead.
                        handler.sendMessage(msg);
                    }
                }
            });
            return convertView;
        }

    }
}
