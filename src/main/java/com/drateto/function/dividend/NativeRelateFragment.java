/*
 * Shows the products related to one stock on three tabs: warrants, futures and options. Each tab
 * fills its own ListView from telegram responses. A stock selection clears the cached lists and
 * codes. A tab click then either reuses cached data or sends a request, using RDX-style calls in
 * simulated mode and server "S" calls otherwise. The warrant query also returns the futures and
 * options codes that the other two tabs depend on, so those tabs fall back to the warrant query
 * while their code is still null. Most responses end by posting message 0 to uiHandlers, which
 * picks the no-data, not-supported or list layout from noData, itemStop and selectIndex.
 */
package com.drateto.function.dividend;

import android.content.Intent;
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
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutRes;
import com.drateto.network.PushListener;
import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.telegram.request.RequestHelper;
import com.drateto.telegram.parser.ParseResult;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.OptionData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeRelateOption;
import com.drateto.variable.object.nativeafter.NativeRelateWarrants;
import com.drateto.variable.object.nativeafter.NativeRelateWarrantsList;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoButton;

import java.util.ArrayList;
import java.util.Iterator;

public class NativeRelateFragment extends NativePage {
    /**
     * Used both as the log tag and as the prefix of the preference key that stores the selected
     * tab, so renaming the class changes which stored preference is read.
     */
    private static String logTag = NativeRelateFragment.class.getSimpleName();
    /**
     * Starts false and only gates the Log.d calls, so debug output stays off unless this is
     * changed.
     */
    private static boolean D = false;
    /**
     * Code of the selected stock, sent in every warrant, relate and option query. It is "" when
     * the selected item had no code, and saveState stores it under "stkID".
     */
    private String stkId;
    private String stkName;
    /**
     * Null means the warrant query has not filled it yet; tab clicks test this to decide whether
     * to request. Once filled, groupWarrantsByType replaces it with a reordered list of fresh
     * copies.
     */
    private ArrayList<NativeRelateWarrants> warrantsList;
    /**
     * Rows of the futures tab. featuresAdapter keeps this same list reference, so changing rows in
     * place shows after the next notifyDataSetChanged. An empty query result leaves the previous
     * list here.
     */
    private ArrayList<STKItem> stkItems;
    /**
     * Month rows of the options tab, rebuilt from scratch by each option month query.
     */
    private ArrayList<NativeRelateOption> optionsList;
    /**
     * Filled from the warrant response. Null means that response has not arrived since the last
     * stock selection, and "0" makes the futures tab show its not-supported text.
     */
    private String featureCode;
    /**
     * Same rule as featureCode for the options tab. The options tab also copies it from data when
     * it is null and data still holds a code.
     */
    private String optionCode;
    /**
     * Set only by the RDX option query; an option row click sends it in simulated mode, where
     * optionCode is sent otherwise.
     */
    private String optionGroupCode;
    /**
     * Created on the first futures query and emptied on each later one.
     */
    private ArrayList<STKItem> cacheItems;
    /**
     * Maps an item code to its row index in stkItems. Push handling reads the index from here, and
     * both futures queries start with a new, empty Bundle.
     */
    private Bundle groupByCode;
    /**
     * itemHandler applies a pushed quote only while this is true; it starts false.
     */
    private boolean isMulti = false;
    /**
     * When true, message 0 hides every container and shows only the no-data text, ahead of any
     * other state.
     */
    private boolean noData = false;
    /**
     * Marks that the selected tab's product is not available. Each tab click resets it to false
     * before it decides again, so it describes only the latest click.
     */
    private boolean itemStop = false;
    /**
     * 0 is warrants, 1 futures and 2 options. It is stored in preferences on each tab click and
     * read back clamped between defaultNum and selectNum.
     */
    private int selectIndex = 0;
    /**
     * Lower and upper bounds passed to getIntPrefLimited, so a stored tab index is kept within
     * 0..2.
     */
    private final int defaultNum = 0;
    private final int selectNum = 2;

    /**
     * Header labels above the list; message 0 and onCreateView rewrite their texts for the
     * warrants and futures tabs.
     */
    private TextView itemNameTxt;
    private TextView itemTypeTxt;
    private TextView itemPriceTxt;
    private TextView itemDateTxt;

    private View rootView;
    private ListView warrantsList_view;
    private ListView featuresList_view;
    private ListView optionsList_view;
    private WarrantAdapter warrantsAdapter;
    private StockItemAdapter featuresAdapter;
    private OptionAdapter optionsAdapter;
    private DratetoButton tab_Warrants;
    private DratetoButton tab_Features;
    private DratetoButton tab_Options;

    /**
     * contentView holds the lists and content_layout wraps it; message 0 hides one or both
     * depending on the state.
     */
    private LinearLayout contentView;
    private LinearLayout content_layout;
    private TextView notSupport_view;
    /**
     * Comma-separated codes read by unsubscribeCodes; it starts as "", which unsubscribes nothing.
     */
    private String subKeys = "";

    /**
     * Last parsed warrant response. Tab clicks use it to tell a query not yet answered (null) from
     * one answered without a futures or options code.
     */
    private NativeRelateWarrantsList data;
    /**
     * Handles the futures list response from either feature query and stores the parsed items in
     * stkItems.
     */
    private TelegramCallback itemQueryCallBack = new TelegramCallback() {
        @Override
        public void onResponse(TelegramResponse response) {
            // Dismissed before anything else, so the progress indicator goes away even when the
            // response is discarded just below.
            NativeRelateFragment.this.host.dismissProgress();
            // While resumed is true the response is dropped without parsing or redrawing.
            if(NativeRelateFragment.this.resumed) {
                return;
            }
            if(response.gatewayCode == 0 && response.serverCode == 0) {
                ParseResult result;
                // Simulated mode returns a different payload, parsed with parseStockItems;
                // otherwise it is parsed as a QUERY stock telegram.
                if(GlobalConfig.isSimulatedMode()) {
                    result = ParserTelegram.parseStockItems(PropertyLoader.decodeBytes(response.data));
                } else {
                    result = ParserTelegram.parseStocks(ParserTelegram.ParserType.QUERY,
                        PropertyLoader.decodeBytes(response.data));
                }

                // A result with no items keeps the previous stkItems, which may still be null, so
                // the tab then shows the old rows or an empty list.
                if(result.count > 0) {
                    stkItems = result.items;
                }
                featuresAdapter.setItems(stkItems);
                uiHandlers.sendEmptyMessage(0);
            } else {
                // A gateway or server failure shows the server's message and leaves stkItems and
                // the layout as they were.
                ToastUtil.show(activity, response.message);
                host.dismissProgress();
            }
        }

        @Override
        public void onTimeout() {
            // On timeout the progress is dismissed and, unless resumed is true, a timeout toast is
            // shown; no redraw is posted.
            NativeRelateFragment.this.host.dismissProgress();
            if(resumed) {
                return;
            }

            ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
        }
    };
    /**
     * Runs on the thread that created the fragment. Message 0 redraws the layout from the current
     * fields, and message 1 replays the click of the selected tab.
     */
    private Handler uiHandlers = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    // noData wins over every other state. All three containers are hidden and only
                    // the no-data text is shown.
                    if (NativeRelateFragment.this.noData) {
                        NativeRelateFragment.this.content_layout.setVisibility(View.GONE);
                        NativeRelateFragment.this.contentView.setVisibility(View.GONE);
                        NativeRelateFragment.this.notSupport_view.setVisibility(View.GONE);
                        NativeRelateFragment.this.no_data_text.setText(NativeRelateFragment.this.textProperties.getProperty("LISTVIEW_NO_DATA"));
                        NativeRelateFragment.this.no_data_text.setVisibility(View.VISIBLE);
                    } else if (NativeRelateFragment.this.itemStop) {
                        NativeRelateFragment.this.content_layout.setVisibility(View.VISIBLE);
                        NativeRelateFragment.this.contentView.setVisibility(View.GONE);
                        if (NativeRelateFragment.this.selectIndex == 0) {
                            NativeRelateFragment.this.notSupport_view.setText(NativeRelateFragment.this.textProperties.getProperty("AFTER_WARRENT_NO_DATA"));
                        } else if (NativeRelateFragment.this.selectIndex == 1) {
                            NativeRelateFragment.this.notSupport_view.setText(NativeRelateFragment.this.textProperties.getProperty("AFTER_FUTURE_NO_DATA"));
                        } else if (NativeRelateFragment.this.selectIndex == 2) {
                            NativeRelateFragment.this.notSupport_view.setText(NativeRelateFragment.this.textProperties.getProperty("AFTER_OPTION_NO_DATA"));
                        } else {
                            NativeRelateFragment.this.notSupport_view.setText(NativeRelateFragment.this.textProperties.getProperty("AFTER_NOT_SUPPORT"));
                        }
                        NativeRelateFragment.this.notSupport_view.setVisibility(View.VISIBLE);
                        NativeRelateFragment.this.no_data_text.setVisibility(View.GONE);
                    } else {
                        // On the warrants tab with no list yet, the handler returns early. Only
                        // no_data_text is shown, with whatever text it holds, and the adapter and
                        // header updates below are skipped.
                        if (NativeRelateFragment.this.warrantsList == null) {
                            if (NativeRelateFragment.this.selectIndex == 0) {
                                NativeRelateFragment.this.content_layout.setVisibility(View.GONE);
                                NativeRelateFragment.this.no_data_text.setVisibility(View.VISIBLE);
                                return true;
                            }
                        }
                        NativeRelateFragment.this.content_layout.setVisibility(View.VISIBLE);
                        NativeRelateFragment.this.contentView.setVisibility(View.VISIBLE);
                        NativeRelateFragment.this.notSupport_view.setVisibility(View.GONE);
                        NativeRelateFragment.this.no_data_text.setVisibility(View.GONE);
                    }
                    // All three adapters are refreshed on every redraw, whichever tab is visible.
                    // setWarrants ignores null, so the warrant rows keep their last copy.
                    NativeRelateFragment.this.warrantsAdapter.setWarrants(NativeRelateFragment.this.warrantsList);
                    NativeRelateFragment.this.featuresAdapter.setItems(NativeRelateFragment.this.stkItems);
                    NativeRelateFragment.this.optionsAdapter.setOptions(NativeRelateFragment.this.optionsList);
                    NativeRelateFragment.this.warrantsAdapter.notifyDataSetChanged();
                    NativeRelateFragment.this.featuresAdapter.notifyDataSetChanged();
                    NativeRelateFragment.this.optionsAdapter.notifyDataSetChanged();
                    // The header labels and the one visible list follow selectIndex. The options
                    // tab hides the header row listItem because its rows have a single month
                    // column.
                    if (NativeRelateFragment.this.selectIndex == 0) {
                        NativeRelateFragment.this.itemNameTxt.setText("權證名稱");
                        NativeRelateFragment.this.itemTypeTxt.setText("類型");
                        NativeRelateFragment.this.itemPriceTxt.setText("履約價");
                        NativeRelateFragment.this.itemDateTxt.setText("最後交易日");
                        NativeRelateFragment.this.warrantsList_view.setVisibility(View.VISIBLE);
                        NativeRelateFragment.this.featuresList_view.setVisibility(View.GONE);
                        NativeRelateFragment.this.optionsList_view.setVisibility(View.GONE);
                        NativeRelateFragment.this.listItem.setVisibility(View.VISIBLE);
                    } else if (NativeRelateFragment.this.selectIndex == 1) {
                        NativeRelateFragment.this.itemNameTxt.setText("商品");
                        NativeRelateFragment.this.itemTypeTxt.setText("成交");
                        NativeRelateFragment.this.itemPriceTxt.setText("漲跌");
                        NativeRelateFragment.this.itemDateTxt.setText("幅度");
                        NativeRelateFragment.this.warrantsList_view.setVisibility(View.GONE);
                        NativeRelateFragment.this.featuresList_view.setVisibility(View.VISIBLE);
                        NativeRelateFragment.this.optionsList_view.setVisibility(View.GONE);
                        NativeRelateFragment.this.listItem.setVisibility(View.VISIBLE);
                    } else {
                        NativeRelateFragment.this.warrantsList_view.setVisibility(View.GONE);
                        NativeRelateFragment.this.featuresList_view.setVisibility(View.GONE);
                        NativeRelateFragment.this.optionsList_view.setVisibility(View.VISIBLE);
                        NativeRelateFragment.this.listItem.setVisibility(View.GONE);
                    }

                    break;
                // Used after a warrant response arrives while another tab is selected. Replaying
                // that tab's click lets its listener see the newly set featureCode or optionCode
                // and issue its own query.
                case 1:
                    if (NativeRelateFragment.this.selectIndex == 0) {
                        NativeRelateFragment.this.tab_Warrants.performClick();
                    } else if (NativeRelateFragment.this.selectIndex == 1) {
                        NativeRelateFragment.this.tab_Features.performClick();
                    } else if (NativeRelateFragment.this.selectIndex == 2) {
                        NativeRelateFragment.this.tab_Options.performClick();
                    }

                    break;
                // Any other what value is not handled here; returning false passes it on to the
                // Handler's own handleMessage.
                default:
                    return false;
            }

            return true;
        }
    });
    /**
     * Header row above the warrants and futures lists, hidden on the options tab.
     */
    private LinearLayout listItem;

    /**
     * Handles the warrant response to requestNewStockList, which sendQuery sends. It sets the
     * list, the two product codes and the noData or itemStop flags before redrawing.
     */
    private TelegramCallback warrantsQueryCallBack = new TelegramCallback() {
        @Override
        public void onResponse(TelegramResponse response) {
            NativeRelateFragment.this.host.dismissProgress();
            // Success needs zero gateway and server codes, and "000" found after the first
            // character of content. indexOf returns 0 for a content that starts with "000", and 0
            // fails the test.
            if(response.gatewayCode == 0 && response.serverCode == 0 && new String(response.content).indexOf("000") > 0) {
                if(NativeRelateFragment.D) {
                    Log.d(NativeRelateFragment.logTag, "telegramData.content=" + response.content);
                }

                // The futures and options codes come from the same response, which is why the
                // other two tabs wait for this query.
                NativeRelateFragment.this.data = ParserTelegram.parseRelateWarrants(response.content);
                NativeRelateFragment.this.featureCode = NativeRelateFragment.this.data.feature_code;
                NativeRelateFragment.this.optionCode = NativeRelateFragment.this.data.Opt_code;
                // A warrant list exists. The adapter first gets the list in its original order,
                // and the redraw posted below replaces it with the grouped warrantsList.
                if(NativeRelateFragment.this.data.list != null) {
                    NativeRelateFragment.this.warrantsList = (ArrayList) NativeRelateFragment.this.data.list.clone();
                    NativeRelateFragment.this.groupWarrantsByType();
                    NativeRelateFragment.this.warrantsAdapter.setWarrants(NativeRelateFragment.this.data.list);
                } else if(NativeRelateFragment.this.featureCode.equals("0") && NativeRelateFragment.this.optionCode.equals("0")) {
                    NativeRelateFragment.this.no_data_text.setText(NativeRelateFragment.this.textProperties.getProperty("LISTVIEW_NO_DATA"));
                    NativeRelateFragment.this.noData = true;
                } else {
                    // No warrants, but a futures or options code other than "0": only the warrants
                    // part is missing, so the not-supported text is shown for the warrants tab.
                    NativeRelateFragment.this.itemStop = true;
                }

                // If the user is on the futures or options tab, message 1 clicks that tab again so
                // it can query with the code just received. Otherwise the warrants tab is simply
                // redrawn.
                if(NativeRelateFragment.this.selectIndex != 0) {
                    NativeRelateFragment.this.uiHandlers.sendEmptyMessage(1);
                } else {
                    NativeRelateFragment.this.uiHandlers.sendEmptyMessage(0);
                }
            } else {
                // On failure the server message is shown and the screen is redrawn with the flags
                // left as they were.
                ToastUtil.show(NativeRelateFragment.this.activity, response.message);
                Message message = NativeRelateFragment.this.uiHandlers.obtainMessage();
                message.what = 0;
                NativeRelateFragment.this.uiHandlers.sendMessage(message);
            }

        }

        @Override
        public void onTimeout() {
            // A timeout also redraws, so a tab waiting on this query leaves any stale layout.
            ToastUtil.show(NativeRelateFragment.this.activity, NativeRelateFragment.this.textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = NativeRelateFragment.this.uiHandlers.obtainMessage();
            message.what = 0;
            NativeRelateFragment.this.uiHandlers.sendMessage(message);
        }
    };
    /**
     * Applies one pushed quote to stkItems. msg.what is the row index taken from groupByCode and
     * msg.obj is the pushed STKItem.
     */
    private Handler itemHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // While isMulti is false, pushed quotes are consumed and dropped.
            if (!NativeRelateFragment.this.isMulti) {
                return true;
            } else {
                // The index is trusted as given; it must be a valid position in stkItems or get()
                // throws.
                int position = message.what;
                STKItem pushItem = (STKItem) message.obj;
                String deal = pushItem.deal;
                // When the stored row needs its extra fields refreshed and the push carries no
                // "I_E3" extra, the stored row's extras are recomputed from the pushed deal.
                if (PropertyLoader.needsExtraUpdate(NativeRelateFragment.this.activity, (STKItem) NativeRelateFragment.this.stkItems.get(position))) {
                    Bundle extras = pushItem.extras;
                    if (extras == null || !extras.containsKey("I_E3")) {
                        StockItemUtil.updateExtra(((STKItem) NativeRelateFragment.this.stkItems.get(position)).extras, pushItem.deal);
                    }
                }

                // Both items are copied before merging, so mergeItem receives separate objects
                // rather than the row held in stkItems.
                STKItem pushCopy = new STKItem();
                STKItem currentCopy = new STKItem();
                StockItemUtil.copyItem(pushCopy, pushItem);
                StockItemUtil.copyItem(currentCopy, (STKItem) NativeRelateFragment.this.stkItems.get(position));
                StockItemUtil.mergeItem(currentCopy, pushCopy);

                // Every row with the pushed code is updated, so a code listed twice has both rows
                // changed, not only the one at position.
                for (int index = 0; index < NativeRelateFragment.this.stkItems.size(); ++index) {
                    if (((STKItem) NativeRelateFragment.this.stkItems.get(index)).code.equals(pushItem.code)) {
                        if (pushItem.name != null) {
                            ((STKItem) NativeRelateFragment.this.stkItems.get(index)).name = pushItem.name;
                        }

                        String upDown = pushItem.upDown;
                        deal = pushItem.deal;
                        String range = pushItem.range;
                        // A push with neither a change nor a range ends handling here without a
                        // redraw. A name already copied to the row stays, but it shows only at the
                        // next redraw.
                        if (upDown == null && range == null) {
                            return true;
                        }

                        // Each field is copied only when the push carries it, so a partial push
                        // keeps the row's other values.
                        if (upDown != null) {
                            ((STKItem) NativeRelateFragment.this.stkItems.get(index)).upDown = upDown;
                        }

                        if (deal != null) {
                            ((STKItem) NativeRelateFragment.this.stkItems.get(index)).deal = deal;
                        }

                        if (range != null) {
                            ((STKItem) NativeRelateFragment.this.stkItems.get(index)).range = range;
                        }
                    }
                }

                // The adapter is given the same list again, and message 0 notifies it and redraws.
                NativeRelateFragment.this.featuresAdapter.setItems(NativeRelateFragment.this.stkItems);
                NativeRelateFragment.this.uiHandlers.sendEmptyMessage(0);
                return true;
            }
        }
    });

    /**
     * Receives push events from PushManager; onPause and the futures row click remove it from the
     * manager.
     */
    private PushListener pushListener = new PushListener() {
        @Override
        public void onPushMessage(String key, String text) {
            // The text is shown before parsing, so a malformed message is still displayed.
            NativeRelateFragment.this.host.showPushMessage(NativeRelateFragment.this.activity, text);
            try {
                // Expects "head;f0@@f1@@...@@f6...". For "T;a@@b@@c@@d@@e@@f@@K1" the code checked
                // is "K1", the seventh "@@" field of the second ";" part. Fewer parts throw
                // ArrayIndexOutOfBoundsException, which the catch below only prints.
                String[] productCode = text.split(";");
                String[] itemCodes = productCode[1].split("@@");
                // A message about a listed futures code only triggers a redraw; the row values
                // themselves come from onPushData.
                if (NativeRelateFragment.this.groupByCode != null && NativeRelateFragment.this.groupByCode.containsKey(itemCodes[6])) {
                    NativeRelateFragment.this.featuresAdapter.setItems(NativeRelateFragment.this.stkItems);
                    NativeRelateFragment.this.uiHandlers.sendEmptyMessage(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPushData(String ws, String code, byte[] data) {
            // Only the first parsed item is used. Its code finds the row index in groupByCode,
            // which becomes msg.what for itemHandler.
            ParseResult result = ParserTelegram.parseStocks(ParserTelegram.ParserType.PUSH, PropertyLoader.decodeBytes(data));
            STKItem item = (STKItem) result.items.get(0);
            if(NativeRelateFragment.this.groupByCode.containsKey(item.code)) {
                Message msg = new Message();
                msg.what = NativeRelateFragment.this.groupByCode.getInt(item.code);
                msg.obj = item;
                NativeRelateFragment.this.itemHandler.sendMessage(msg);
            }
        }
    };
    /**
     * Handles the warrant response to requestNewStockWarrants, sent to server "S". It fills the
     * same fields as warrantsQueryCallBack but reads the payload from response.data.
     */
    private TelegramCallback warrantsQueryCallCheckBack = new TelegramCallback() {
        @Override
        public void onResponse(TelegramResponse response) {
            NativeRelateFragment.this.host.dismissProgress();
            // The result code is parsed from the payload before the gateway and server codes are
            // checked, and success needs it to equal "000" exactly.
            String resultCode = ParserTelegram.parseResultCode(StockItemUtil.bytesToString(response.data));

            if (response.gatewayCode == 0 && response.serverCode == 0 && resultCode.equals("000")) {
                if (NativeRelateFragment.D) {
                    Log.d(NativeRelateFragment.logTag, "telegramData.content=" + response.content);
                }

                NativeRelateFragment.this.data = new NativeRelateWarrantsList();
                // Parsed from the byte payload turned into a string, not from response.content as
                // in the other warrant callback.
                NativeRelateFragment.this.data = ParserTelegram.parseRelateWarrants(StockItemUtil.bytesToString(response.data));
                NativeRelateFragment.this.featureCode = NativeRelateFragment.this.data.feature_code;
                NativeRelateFragment.this.optionCode = NativeRelateFragment.this.data.Opt_code;
                // Same branching as the other warrant callback: a list is grouped, both codes "0"
                // set noData, and anything else sets itemStop.
                if (NativeRelateFragment.this.data.list != null) {
                    NativeRelateFragment.this.warrantsList = (ArrayList) NativeRelateFragment.this.data.list.clone();
                    NativeRelateFragment.this.groupWarrantsByType();
                    NativeRelateFragment.this.warrantsAdapter.setWarrants(NativeRelateFragment.this.data.list);
                } else if (NativeRelateFragment.this.featureCode.equals("0") && NativeRelateFragment.this.optionCode.equals("0")) {
                    NativeRelateFragment.this.no_data_text.setText(NativeRelateFragment.this.textProperties.getProperty("LISTVIEW_NO_DATA"));
                    NativeRelateFragment.this.noData = true;
                } else {
                    NativeRelateFragment.this.itemStop = true;
                }

                if (NativeRelateFragment.this.selectIndex != 0) {
                    NativeRelateFragment.this.uiHandlers.sendEmptyMessage(1);
                } else {
                    NativeRelateFragment.this.uiHandlers.sendEmptyMessage(0);
                }
            } else {
                // A failure clears the list and every code, so the next tab click sees
                // warrantsList null and requests the warrants again. noData set here makes the
                // redraw below show only the no-data text.
                NativeRelateFragment.this.warrantsList = null;
                NativeRelateFragment.this.data = null;
                NativeRelateFragment.this.featureCode = null;
                NativeRelateFragment.this.optionCode = null;
                NativeRelateFragment.this.optionGroupCode = null;
                NativeRelateFragment.this.noData = true;
                ToastUtil.show(NativeRelateFragment.this.activity, response.message);
                Message message = NativeRelateFragment.this.uiHandlers.obtainMessage();
                message.what = 0;
                NativeRelateFragment.this.uiHandlers.sendMessage(message);
            }
        }

        // A timeout shows a toast and dismisses the progress, but posts no redraw, so the screen
        // keeps its last state.
        @Override
        public void onTimeout() {
            ToastUtil.show(NativeRelateFragment.this.activity, NativeRelateFragment.this.textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            NativeRelateFragment.this.host.dismissProgress();
        }
    };
    /**
     * onDataLoaded sets this and every tab click clears it, so it stays true only when
     * onDataLoaded clicked no tab. onStart then calls onDataLoaded again.
     */
    private boolean fromPush = false;

    public NativeRelateFragment() {
        // This handler is never stored, so no message ever reaches it
        new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Expects a ParseResult in message.obj and applies each of its items the way
                // itemHandler applies one, taking each row index from groupByCode.
                Iterator<STKItem> iterator = ((ParseResult) message.obj).items.iterator();

                while(true) {
                    boolean hasNext = iterator.hasNext();
                    // Reset for every pushed item, so the row scan below starts from the first row
                    // each time.
                    int index = 0;
                    // After the last item, a single adapter update and redraw cover the whole
                    // batch.
                    if(!hasNext) {
                        NativeRelateFragment.this.featuresAdapter.setItems(NativeRelateFragment.this.stkItems);
                        NativeRelateFragment.this.uiHandlers.sendEmptyMessage(0);
                        return true;
                    }

                    STKItem pushItem = iterator.next();
                    int position = NativeRelateFragment.this.groupByCode.getInt(pushItem.code);
                    String deal = pushItem.deal;
                    if(PropertyLoader.needsExtraUpdate(NativeRelateFragment.this.activity, (STKItem)NativeRelateFragment.this.stkItems.get(position))) {
                        Bundle extras = pushItem.extras;
                        if(extras == null || !extras.containsKey("I_E3")) {
                            StockItemUtil.updateExtra(((STKItem)NativeRelateFragment.this.stkItems.get(position)).extras, pushItem.deal);
                        }
                    }

                    STKItem pushCopy = new STKItem();
                    STKItem currentCopy = new STKItem();
                    StockItemUtil.copyItem(pushCopy, pushItem);
                    StockItemUtil.copyItem(currentCopy, (STKItem)NativeRelateFragment.this.stkItems.get(position));
                    StockItemUtil.mergeItem(currentCopy, pushCopy);

                    while(index < NativeRelateFragment.this.stkItems.size()) {
                        if(((STKItem)NativeRelateFragment.this.stkItems.get(index)).code.equals(pushItem.code)) {
                            if(pushItem.name != null) {
                                ((STKItem)NativeRelateFragment.this.stkItems.get(index)).name = pushItem.name;
                            }

                            String upDown = pushItem.upDown;
                            String newDeal = pushItem.deal;
                            String range = pushItem.range;
                            // Unlike itemHandler, this break leaves only the row scan for this
                            // item, and the outer loop goes on with the next pushed item.
                            if(upDown == null && range == null) {
                                break;
                            }

                            if(upDown != null) {
                                ((STKItem)NativeRelateFragment.this.stkItems.get(index)).upDown = upDown;
                            }

                            if(newDeal != null) {
                                ((STKItem)NativeRelateFragment.this.stkItems.get(index)).deal = newDeal;
                            }

                            if(range != null) {
                                ((STKItem)NativeRelateFragment.this.stkItems.get(index)).range = range;
                            }
                        }

                        ++index;
                    }
                }
            }
        });
    }

    /**
     * Unsubscribes each non-empty code in subKeys. For "A,,B" the empty middle entry is skipped,
     * so two unsubscribes go out. String.split drops trailing empties, so "A,B," also gives two. A
     * null subKeys does nothing, and the initial "" yields one empty entry and no call. In simulated
     * mode one request carries every code.
     */
    private void unsubscribeCodes() {
        if (this.subKeys != null) {
            String[] codes = this.subKeys.split(",");
            int i = 0;
            while (i < codes.length) {
                if (codes[i].length() > 0) {
                    // In simulated mode one unregister request carries the whole list and the loop
                    // then stops. For subKeys "A,,B" the request gets "A,,B,", with the empty
                    // entry kept.
                    if (GlobalConfig.isSimulatedMode()) {
                        String codeList = "";
                        if (codes.length > 0) {
                            for (int j = 0; j < codes.length; ++j) {
                                codeList += codes[j] + ",";
                            }
                        }

                        PublishTelegram.getInstance().sendToRdx(RequestBuilder.getInstance().buildUnregister(codeList),
                                null);
                        break;
                    } else {
                        // Otherwise each non-empty code is unsubscribed separately on the server
                        // that resolveServer returns for it.
                        PublishTelegram ptg = PublishTelegram.getInstance();
                        ptg.unsubscribe(ptg.resolveServer(codes[i], false));
                    }
                }

                ++i;
            }
        }

    }

    /**
     * Requests the option months for optionCode from server "S" when not in simulated mode, then
     * rebuilds optionsList and redraws.
     */
    private void queryOptionMonths() {
        if (D) {
            Log.d(logTag, "queryOptEx");
        }

        // Drops any queued redraw or tab replay, so a pending message 1 cannot click the options
        // tab again and send a second query.
        uiHandlers.removeCallbacksAndMessages(null);
        int result = PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().buildOptionMonths(optionCode, 0, 9999, ""), new TelegramCallback() {
            @Override
            public void onResponse(TelegramResponse response) {
                if (response.serverCode == 0 && response.gatewayCode == 0) {
                    OptionData optionData = ParserTelegram.parseOptionData(PropertyLoader.decodeBytes(response.data));
                    // A null parse result leaves optionsList as it was and posts no redraw.
                    if (optionData != null) {
                        String[] codeList = optionData.getCodeList();
                        optionsList = new ArrayList<>();

                        // Each code must contain "Opt". The text after the first "Opt" becomes the
                        // month label, so "ABCOpt07" gives "07" plus MONTH_NAME. A code without
                        // "Opt" throws ArrayIndexOutOfBoundsException.
                        for (int i = 0; i < codeList.length; ++i) {
                            NativeRelateOption option = new NativeRelateOption();
                            option.month = codeList[i].split("Opt")[1] + NativeRelateFragment.this.textProperties.getProperty("MONTH_NAME");
                            optionsList.add(option);

                        }

                        optionsAdapter.setOptions(NativeRelateFragment.this.optionsList);
                        uiHandlers.sendEmptyMessage(0);
                    }
                } else {
                    ToastUtil.show(activity, response.message);
                }

            }

            @Override
            public void onTimeout() {
                ToastUtil.show(activity, NativeRelateFragment.this.textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            }
        });
        // A negative send result means the request did not go out, and its reason text is looked
        // up by getResourceText.
        if (result < 0) {
            ToastUtil.show(activity, getResourceText(result));
        }

    }

    /**
     * Non-simulated futures query. It sends the futures list request for featureCode, or asks for
     * the warrants first when featureCode is not known yet.
     */
    private void queryFeatureListByCode() {
        if (this.cacheItems == null) {
            this.cacheItems = new ArrayList<STKItem>();
        } else {
            this.cacheItems.clear();
        }

        // Each query starts with an empty Bundle, so push lookups find no row until it is filled.
        this.groupByCode = new Bundle();
        PublishTelegram publishTelegram = PublishTelegram.getInstance();
        // A null featureCode means the warrant response has not arrived. The warrant query is sent
        // only if no list exists yet, and its response replays this tab with message 1.
        if (this.featureCode == null) {
            if (this.warrantsList == null) {
                if (GlobalConfig.isSimulatedMode()) {
                    this.requestNewStockList();
                } else {
                    this.requestNewStockWarrants();
                }

            }
        } else {
            // The server is resolved from the futures code, and the list request passes 0 and 100
            // as given to buildFeatureList.
            String server = publishTelegram.resolveServer(this.featureCode, true);
            String request = RequestBuilder.getInstance().buildFeatureList(this.featureCode, 0, 100);
            int result = publishTelegram.send(server, request, this.itemQueryCallBack);
            if (result < 0) {
                ToastUtil.show(this.activity, this.getResourceText(result));
            }

        }
    }

    /**
     * Simulated-mode futures query, sent as an RDX relate query for the stock instead of a list
     * request by futures code.
     */
    private void queryFeatureListByStock() {
        if (this.cacheItems == null) {
            this.cacheItems = new ArrayList<STKItem>();
        } else {
            this.cacheItems.clear();
        }

        this.groupByCode = new Bundle();
        PublishTelegram.getInstance();
        if (this.featureCode == null) {
            // Without a futures code, the warrant list is requested again when either the warrants
            // or the futures rows are missing.
            if (this.warrantsList == null || this.stkItems == null) {
                this.requestNewStockList();
            }
        } else {
            // Relate query type "1" asks for futures and type "2" for options, both keyed by stkId
            // and answered through RDX.
            String request = RequestHelper.buildRelateQuery(this.stkId, "1");
            int result = PublishTelegram.getInstance().sendToRdx(request, this.itemQueryCallBack);
            if (result < 0) {
                ToastUtil.show(this.activity, this.getResourceText(result));
            }
        }
    }

    /**
     * Simulated-mode option month query, sent as an RDX relate query of type "2" for stkId. It
     * also records the option group code that an option row click needs.
     */
    private void queryOptionMonthsRdx() {
        if (D) {
            Log.d(logTag, "queryOptExRDX");
        }

        uiHandlers.removeCallbacksAndMessages(null);
        PublishTelegram publishTelegram = PublishTelegram.getInstance();
        int i = publishTelegram.sendToRdx(RequestHelper.buildRelateQuery(stkId, "2"), new TelegramCallback() {
            @Override
            public void onResponse(TelegramResponse response) {
                if (response.serverCode == 0 && response.gatewayCode == 0) {
                    OptionData optionData = ParserTelegram.parseOptionData(PropertyLoader.decodeBytes(response.data));
                    if (optionData != null) {
                        String[] codeList = optionData.getCodeList();
                        optionsList = new ArrayList<>();
                        // Kept for the option row click, which in simulated mode sends this code
                        // instead of optionCode.
                        optionGroupCode = optionData.getGroupCode();

                        for (int index = 0; index < codeList.length; ++index) {
                            NativeRelateOption option = new NativeRelateOption();
                            // Codes are used as they come, with MONTH_NAME appended; unlike
                            // queryOptionMonths there is no split on "Opt".
                            option.month = codeList[index] + textProperties.getProperty("MONTH_NAME");
                            optionsList.add(option);
                        }

                        optionsAdapter.setOptions(optionsList);
                        uiHandlers.sendEmptyMessage(0);
                    }
                } else {
                    ToastUtil.show(activity, response.message);
                }

            }

            @Override
            public void onTimeout() {
                ToastUtil.show(activity, NativeRelateFragment.this.textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            }
        });
        // When the send fails, the progress indicator is also dismissed, since no response will
        // come to do it.
        if (i < 0) {
            ToastUtil.show(activity, getResourceText(i));
            host.dismissProgress();
        }
    }

    /**
     * Warrant query answered by warrantsQueryCallBack; used by the tab clicks in simulated mode.
     */
    private void requestNewStockList() {
        String request = RequestBuilder.getInstance().buildQuery("SpNewStock", stkId);
        int result = PublishTelegram.getInstance().sendQuery(request, warrantsQueryCallBack);
        if (result < 0) {
            ToastUtil.show(activity, getResourceText(result));
            host.dismissProgress();
        }

    }

    /**
     * Warrant query of type "1" sent to server "S" and answered by warrantsQueryCallCheckBack;
     * used by the tab clicks outside simulated mode.
     */
    private void requestNewStockWarrants() {
        String request = RequestBuilder.getInstance().buildTypedQuery("SpNewStock", stkId, "1");
        int i = PublishTelegram.getInstance().send("S", request, warrantsQueryCallCheckBack);
        if (i < 0) {
            ToastUtil.show(activity, getResourceText(i));
            host.dismissProgress();
        }
    }

    // Orders the warrants as calls, puts, bull contracts, then all remaining types.
    // The two clones share their items, so clearing a type also marks it as taken.
    private void groupWarrantsByType() {
        String[] types = new String[]{"認購", "認售", "牛證"};
        ArrayList<NativeRelateWarrants> source = (ArrayList) this.warrantsList.clone();
        ArrayList<NativeRelateWarrants> marked = (ArrayList) this.warrantsList.clone();
        ArrayList<NativeRelateWarrants> grouped = new ArrayList<>();
        new ArrayList<>();

        // Passes 0 to 2 each collect one type in the order of the array, and pass 3 collects
        // whatever no earlier pass took. Types [認售, X, 認購, 認售] come out in index order 2, 0, 3, 1.
        for (int pass = 0; pass < 4; ++pass) {
            for (int i = 0; i < this.warrantsList.size(); ++i) {
                if (pass < 3) {
                    if (types[pass].equals(marked.get(i).type)) {
                        NativeRelateWarrants warrants = new NativeRelateWarrants();
                        warrants.price = source.get(i).price;
                        warrants.stock_name = source.get(i).stock_name;
                        warrants.stock_code = source.get(i).stock_code;
                        warrants.expire_date = source.get(i).expire_date;
                        warrants.type = source.get(i).type;
                        grouped.add(warrants);
                        // The clones are shallow, so this also blanks the type on the same object
                        // in warrantsList and data.list. The copy just added keeps the original
                        // type.
                        marked.get(i).type = "";
                    }
                } else if (!"".equals(marked.get(i).type)) {
                    NativeRelateWarrants warrants = new NativeRelateWarrants();
                    warrants.price = source.get(i).price;
                    warrants.stock_name = source.get(i).stock_name;
                    warrants.stock_code = source.get(i).stock_code;
                    warrants.expire_date = source.get(i).expire_date;
                    warrants.type = source.get(i).type;
                    grouped.add(warrants);
                }
            }
        }

        // From here warrantsList holds fresh objects in grouped order, separate from data.list.
        this.warrantsList = (ArrayList<NativeRelateWarrants>) grouped.clone();
    }

    @Override
    public void onItemSelected2(STKItem sel) {
        super.onItemSelected2(sel);
        if (D) {
            Log.d(logTag, "setSTKItem");
        }

        // A selected item without a code leaves stkId as "" and keeps the previous stkName.
        String id = sel.code;
        if (id != null) {
            stkId = id;
            stkName = sel.name;
        } else {
            stkId = "";
        }
        // Every cached list and code is cleared, so the next tab click starts again from the
        // warrant query. noData is not touched here.
        warrantsList = null;
        stkItems = null;
        optionsList = null;
        data = null;
        featureCode = null;
        optionCode = null;
        optionGroupCode = null;

    }

    @Override
    public void restoreState(Bundle bundle) {
        super.restoreState(bundle);
        // This runs before both branches, so a requested starting tab overrides the stored preference.
        selectIndex = this.getIntPrefLimited(logTag + "select_index", defaultNum, selectNum);
        // On a fresh start the stock code comes from the fragment arguments. A "moveTabTo"
        // argument other than -1 picks the tab and is not clamped like the stored preference.
        if (bundle == null) {
            stkId = this.getArguments().getString("stkID", "");
            if (this.getArguments().getInt("moveTabTo", -1) != -1) {
                selectIndex = this.getArguments().getInt("moveTabTo", -1);
            }
        } else {
            // When state was saved, the stock code comes back from the key that saveState writes.
            stkId = bundle.getString("stkID");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Property sets are loaded on each view creation; the message keys used throughout the
        // fragment come from textProperties.
        textProperties = PropertyLoader.loadTextProperties(activity);
        configProperties = PropertyLoader.loadConfigProperties(activity);
        int quarterWidth = (int) ViewUtil.getScreenWidth(activity) / 4;
        rootView = inflater.inflate(LayoutRes.native_relate_purduct, container, false);
        LinearLayout tabLayout = rootView.findViewById(IdRes.tab_layout);
        // The tab row height is fixed at 30 dp, converted to pixels for this screen.
        tabLayout.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 30);
        tab_Warrants = rootView.findViewById(IdRes.btn_warrants);
        tab_Features = rootView.findViewById(IdRes.btn_features);
        tab_Options = rootView.findViewById(IdRes.btn_options);
        tab_Warrants.setText("權證");
        tab_Warrants.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 13));
        tab_Warrants.setTextColor(-1973791);
        tab_Warrants.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
        // Warrants tab: restyles the three tabs, requests the warrant list only if none is cached,
        // then shows the cached list at once when there is one.
        tab_Warrants.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NativeRelateFragment.this.fromPush = false;
                NativeRelateFragment.this.itemStop = false;
                NativeRelateFragment.this.tab_Warrants.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                NativeRelateFragment.this.tab_Warrants.setTextColor(-1973791);
                NativeRelateFragment.this.tab_Features.setTextColor(-6050126);
                NativeRelateFragment.this.tab_Features.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                NativeRelateFragment.this.tab_Options.setTextColor(-6050126);
                NativeRelateFragment.this.tab_Options.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                // A pending request redraws when its response arrives, so no redraw is posted here
                // for that case.
                if (NativeRelateFragment.this.warrantsList == null) {
                    if (GlobalConfig.isSimulatedMode()) {
                        requestNewStockList();
                    } else {
                        requestNewStockWarrants();
                    }
                }
                // Stored in preferences so that restoreState reopens this tab next time.
                NativeRelateFragment.this.selectIndex = 0;
                NativeRelateFragment.this.putIntPref(logTag + "select_index", NativeRelateFragment.this.selectIndex);
                if (NativeRelateFragment.this.warrantsList != null) {
                    warrantsAdapter.setWarrants(NativeRelateFragment.this.warrantsList);
                    warrantsAdapter.notifyDataSetChanged();
                    uiHandlers.sendEmptyMessage(0);
                }
            }
        });
        tab_Features.setText("期貨");
        tab_Features.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 13));
        tab_Features.setTextColor(-6050126);
        tab_Features.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        // Futures tab: decides from featureCode whether to fetch the warrants first, show
        // not-supported, query the futures list or reuse the cached rows.
        tab_Features.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NativeRelateFragment.this.fromPush = false;
                NativeRelateFragment.this.itemStop = false;
                NativeRelateFragment.this.tab_Features.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                NativeRelateFragment.this.tab_Features.setTextColor(-1973791);
                NativeRelateFragment.this.tab_Warrants.setTextColor(-6050126);
                NativeRelateFragment.this.tab_Warrants.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                NativeRelateFragment.this.tab_Options.setTextColor(-6050126);
                NativeRelateFragment.this.tab_Options.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                // A null futures code either means the warrants were never fetched, so they are
                // requested and this tab is replayed by message 1, or that the answer held no
                // code, so the tab shows not supported.
                if (NativeRelateFragment.this.featureCode == null) {
                    if (NativeRelateFragment.this.warrantsList == null || NativeRelateFragment.this.data == null) {
                        if (GlobalConfig.isSimulatedMode()) {
                            requestNewStockList();
                        } else {
                            requestNewStockWarrants();
                        }
                    } else {
                        itemStop = true;
                        uiHandlers.sendEmptyMessage(0);
                    }
                } else if (NativeRelateFragment.this.featureCode.equals("0")) {
                    itemStop = true;
                    uiHandlers.sendEmptyMessage(0);
                } else if (NativeRelateFragment.this.selectIndex != 1 || NativeRelateFragment.this.stkItems == null) {
                    if (GlobalConfig.isSimulatedMode()) {
                        queryFeatureListByStock();
                    } else {
                        queryFeatureListByCode();
                    }
                }

                // Updated only after the checks above, which compare against the tab that was
                // selected before this click.
                NativeRelateFragment.this.selectIndex = 1;
                NativeRelateFragment.this.putIntPref(logTag + "select_index", NativeRelateFragment.this.selectIndex);
                if (NativeRelateFragment.this.stkItems != null) {
                    featuresAdapter.setItems(NativeRelateFragment.this.stkItems);
                    featuresAdapter.notifyDataSetChanged();
                }
                // Redraws at once with the current state; a pending query redraws again when it
                // answers.
                uiHandlers.sendEmptyMessage(0);
            }
        });
        tab_Options.setText("選擇權");
        tab_Options.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 13));
        tab_Options.setTextColor(-6050126);
        tab_Options.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        // Options tab: follows the futures tab's logic with optionCode and optionsList, choosing
        // the RDX or server month query by mode.
        tab_Options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NativeRelateFragment.this.fromPush = false;
                NativeRelateFragment.this.itemStop = false;
                NativeRelateFragment.this.tab_Options.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                NativeRelateFragment.this.tab_Options.setTextColor(-1973791);
                NativeRelateFragment.this.tab_Warrants.setTextColor(-6050126);
                NativeRelateFragment.this.tab_Warrants.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                NativeRelateFragment.this.tab_Features.setTextColor(-6050126);
                NativeRelateFragment.this.tab_Features.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                // optionCode can be null while data still holds the code, so it is refilled from
                // data before the checks below.
                if (NativeRelateFragment.this.optionCode == null && NativeRelateFragment.this.data != null && NativeRelateFragment.this.data.Opt_code != null) {
                    NativeRelateFragment.this.optionCode = NativeRelateFragment.this.data.Opt_code;
                }
                if (NativeRelateFragment.this.optionCode == null) {
                    if (NativeRelateFragment.this.warrantsList == null || NativeRelateFragment.this.data == null) {
                        // A redraw is posted before the warrant request so the screen reflects the
                        // cleared state while waiting.
                        uiHandlers.sendEmptyMessage(0);
                        if (GlobalConfig.isSimulatedMode()) {
                            requestNewStockList();
                        } else {
                            requestNewStockWarrants();
                        }
                    } else {
                        itemStop = true;
                        uiHandlers.sendEmptyMessage(0);
                    }
                } else if (NativeRelateFragment.this.optionCode.equals("0")) {
                    itemStop = true;
                    uiHandlers.sendEmptyMessage(0);
                } else if (NativeRelateFragment.this.selectIndex != 2 || NativeRelateFragment.this.optionsList == null) {
                    if (GlobalConfig.isSimulatedMode()) {
                        queryOptionMonthsRdx();
                    } else {
                        queryOptionMonths();
                    }
                }

                NativeRelateFragment.this.selectIndex = 2;
                NativeRelateFragment.this.putIntPref(logTag + "select_index", NativeRelateFragment.this.selectIndex);
                if (NativeRelateFragment.this.optionsList != null) {
                    optionsAdapter.setOptions(NativeRelateFragment.this.optionsList);
                    optionsAdapter.notifyDataSetChanged();
                    uiHandlers.sendEmptyMessage(0);
                }
                uiHandlers.sendEmptyMessage(0);

            }
        });
        // All tabs are first set to the unselected style, then the restored tab is highlighted. An
        // index outside 0..2 leaves no tab highlighted.
        tab_Warrants.setTextColor(-6050126);
        tab_Warrants.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        tab_Features.setTextColor(-6050126);
        tab_Features.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        tab_Options.setTextColor(-6050126);
        tab_Options.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        if (selectIndex == 0) {
            tab_Warrants.setTextColor(-1973791);
            tab_Warrants.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
        } else if (selectIndex == 1) {
            tab_Features.setTextColor(-1973791);
            tab_Features.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
        } else if (selectIndex == 2) {
            tab_Options.setTextColor(-1973791);
            tab_Options.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
        }
        contentView = rootView.findViewById(IdRes.content_view);
        listItem = rootView.findViewById(IdRes.list_item);
        listItem.setBackgroundColor(-16184821);
        itemNameTxt = rootView.findViewById(IdRes.item_name);
        itemNameTxt.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 20);
        itemPriceTxt = rootView.findViewById(IdRes.item_price_updn);
        itemPriceTxt.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 20);
        itemPriceTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(activity, 12));
        itemDateTxt = rootView.findViewById(IdRes.item_date_range);
        itemDateTxt.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 20);
        itemDateTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(activity, 12));
        itemTypeTxt = rootView.findViewById(IdRes.item_type_price);
        itemTypeTxt.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 20);
        itemTypeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(activity, 12));
        warrantsList_view = rootView.findViewById(IdRes.warrants_listview);
        featuresList_view = rootView.findViewById(IdRes.features_listview);
        optionsList_view = rootView.findViewById(IdRes.options_listview);
        warrantsAdapter = new WarrantAdapter();
        featuresAdapter = new StockItemAdapter();
        optionsAdapter = new OptionAdapter();
        // A recreated view gets the warrant rows that were already loaded, without a new query.
        if (warrantsList != null) {
            warrantsAdapter.setWarrants(warrantsList);
        }
        warrantsList_view.setAdapter(warrantsAdapter);
        featuresList_view.setAdapter(featuresAdapter);
        optionsList_view.setAdapter(optionsAdapter);
        content_layout = rootView.findViewById(IdRes.content_layout);
        no_data_text = rootView.findViewById(IdRes.no_data_text);
        no_data_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 16));
        notSupport_view = rootView.findViewById(IdRes.not_support_view);
        // Default text; message 0 replaces it with the tab-specific text whenever itemStop is set.
        notSupport_view.setText(textProperties.getProperty("AFTER_NOT_SUPPORT"));
        notSupport_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 16));
        // Mirrors the layout choice of message 0 for the restored tab, so the first frame matches
        // before any data arrives. Any index other than 0 or 1 shows the options layout.
        if (selectIndex == 0) {
            itemNameTxt.setText("權證名稱");
            itemTypeTxt.setText("類型");
            itemPriceTxt.setText("履約價");
            itemDateTxt.setText("最後交易日");
            warrantsList_view.setVisibility(View.VISIBLE);
            featuresList_view.setVisibility(View.GONE);
            optionsList_view.setVisibility(View.GONE);
            listItem.setVisibility(View.VISIBLE);
        } else if (selectIndex == 1) {
            itemNameTxt.setText("商品");
            itemTypeTxt.setText("成交");
            itemPriceTxt.setText("漲跌");
            itemDateTxt.setText("幅度");
            warrantsList_view.setVisibility(View.GONE);
            featuresList_view.setVisibility(View.VISIBLE);
            optionsList_view.setVisibility(View.GONE);
            listItem.setVisibility(View.VISIBLE);
        } else {
            warrantsList_view.setVisibility(View.GONE);
            featuresList_view.setVisibility(View.GONE);
            optionsList_view.setVisibility(View.VISIBLE);
            listItem.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Queued redraws are dropped so none runs after pausing. Then the subscribed codes are
        // released and push events stop.
        this.uiHandlers.removeCallbacksAndMessages(null);
        this.unsubscribeCodes();
        PushManager.getInstance().removePushListener(this.pushListener);
    }

    @Override
    public void onDataLoaded() {
        super.onDataLoaded();
        // Set before the click; the click listener clears it again, and onStart relies on this.
        fromPush = true;
        // Clicking the selected tab reuses its listener to load or show that tab's data.
        if (selectIndex == 0) {
            tab_Warrants.performClick();
        } else if (selectIndex == 1) {
            tab_Features.performClick();
        } else if (selectIndex == 2) {
            if (tab_Options.hasOnClickListeners()) {
                tab_Options.performClick();
            } else {
                tab_Options.performClick();
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloaded only when missing, so the properties are available to the toast texts even if
        // onCreateView has not set them.
        if (textProperties == null) {
            textProperties = PropertyLoader.loadTextProperties(activity);
        }

        if (configProperties == null) {
            configProperties = PropertyLoader.loadConfigProperties(activity);
        }

        // Cleared before the call because onDataLoaded sets it again.
        if (fromPush) {
            fromPush = false;
            onDataLoaded();
        }

    }

    @Override
    public void saveState(Bundle bundle) {
        super.saveState(bundle);
        // Only the stock code is saved; lists and codes are fetched again after a restore.
        bundle.putString("stkID", stkId);

    }

    /**
     * The warrant and futures rows share one layout with these four text views. Warrants fill them
     * with name, type, price and expiry; futures fill them with name, deal, change and range.
     */
    private class ItemViewHolder {
        TextView nameText;
        TextView typePriceText;
        TextView updnPriceText;
        TextView dateRangeText;

        private ItemViewHolder() {
        }
    }

    /**
     * Adapter of the warrants list. It keeps its own copy of the list and opens the stock detail
     * page when a row is clicked.
     */
    private class WarrantAdapter extends BaseAdapter {
        private ArrayList<NativeRelateWarrants> warrants;
        private int textSize;
        private int itemWidth;
        /**
         * Index 0 colors the 認購 type, 1 the 認售 type, 2 any other type, and 3 every price.
         */
        private final int[] colors = {-65536, -16711936, -1, -18944};

        private WarrantAdapter() {
        }

        /**
         * A null argument keeps the previous rows. Otherwise the list is cloned, so later
         * reassignment of warrantsList does not change what is shown until this is called again.
         */
        public void setWarrants(ArrayList<NativeRelateWarrants> warrants) {
            if (warrants != null) {
                this.warrants = (ArrayList<NativeRelateWarrants>) warrants.clone();
            }

            this.textSize = (int) ViewUtil.dpToPx(activity, 14);
            this.itemWidth = (int) (ViewUtil.getScreenWidth(NativeRelateFragment.this.activity) / 3.0F);
            ViewUtil.getScreenWidth(NativeRelateFragment.this.activity);
            ViewUtil.dpToPx(activity, 48);
        }

        @Override
        public int getCount() {
            // A null or empty list both give zero rows.
            return this.warrants != null && this.warrants != null && this.warrants.size() != 0 ? this.warrants.size() : 0;
        }

        @Override
        public Object getItem(int pos) {
            return null;
        }

        @Override
        public long getItemId(int pos) {
            return (long) pos;
        }

        @Override
        public View getView(final int pos, View view, ViewGroup viewEmpty) {
            ItemViewHolder holder;
            // A new row inflates the shared layout and caches its views in the tag; recycled rows
            // reuse them.
            if (view == null) {
                holder = NativeRelateFragment.this.new ItemViewHolder();
                view = NativeRelateFragment.this.activity.getLayoutInflater().inflate(LayoutRes.native_relate_w_f_item, viewEmpty, false);
                AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) view.getLayoutParams();
                holder.nameText = (TextView) view.findViewById(IdRes.item_name);
                holder.typePriceText = (TextView) view.findViewById(IdRes.item_type_price);
                holder.updnPriceText = (TextView) view.findViewById(IdRes.item_updn_price);
                holder.dateRangeText = (TextView) view.findViewById(IdRes.item_range_date);
                view.setTag(holder);
            } else {
                holder = (ItemViewHolder) view.getTag();
            }

            // A null entry leaves the recycled row showing its previous texts.
            if (this.warrants.get(pos) != null) {
                holder.nameText.setText(this.warrants.get(pos).stock_name);
                holder.nameText.setTextColor(-1973791);
                holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
                holder.typePriceText.setText(this.warrants.get(pos).type);
                if ("認購".equals(this.warrants.get(pos).type)) {
                    holder.typePriceText.setTextColor(this.colors[0]);
                } else if ("認售".equals(this.warrants.get(pos).type)) {
                    holder.typePriceText.setTextColor(this.colors[1]);
                } else {
                    holder.typePriceText.setTextColor(this.colors[2]);
                }

                holder.typePriceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
                holder.updnPriceText.setText(this.warrants.get(pos).price);
                holder.updnPriceText.setTextColor(this.colors[3]);
                holder.updnPriceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
                holder.dateRangeText.setText(this.warrants.get(pos).expire_date);
                holder.dateRangeText.setTextColor(-1973791);
                holder.dateRangeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
            }

            // A new listener is set on every bind, replacing the one a recycled row had, so the
            // click always uses the current pos.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ItemViewHolder tag = (ItemViewHolder) v.getTag();
                    ArrayList<STKItem> itemSet = new ArrayList<>();
                    int result = 0;
                    // In simulated mode the detail page receives every warrant as an item, with
                    // price as deal and marketType "01", and opens at the clicked position without
                    // a request.
                    if (GlobalConfig.isSimulatedMode()) {
                        for (int i = 0; i < warrants.size(); i++) {
                            STKItem stkItem = new STKItem();
                            stkItem.name = warrants.get(i).stock_name;
                            stkItem.code = warrants.get(i).stock_code;
                            stkItem.deal = warrants.get(i).price;
                            stkItem.marketType = "01";
                            itemSet.add(stkItem);
                        }

                        Intent backIntent = new Intent();
                        // The parent is told the back group and index before the detail event, so
                        // it can return to this page.
                        backIntent.putExtra("NativeBackGroup", NativeRelateFragment.this.nativeBackGroup);
                        backIntent.putExtra("NativeBackIndex", NativeRelateFragment.this.nativeBackIndex);
                        NativeRelateFragment.this.getParentFragment().onActivityResult(1031, 0, backIntent);
                        Bundle config = new Bundle();
                        config.putParcelableArrayList("ItemSet", itemSet);
                        config.putInt("ItemPosition", pos);
                        NativeRelateFragment.this.sendEvent("StockDetail", config);
                    } else {
                        PublishTelegram tg = PublishTelegram.getInstance();
                        String info = RequestBuilder.getInstance().buildStockInfo(warrants.get(pos).stock_code);
                        result = tg.send("S", info, new TelegramCallback() {
                            @Override
                            public void onResponse(TelegramResponse response) {
                                NativeRelateFragment.this.host.dismissProgress();
                                if (response.gatewayCode == 0 && response.serverCode == 0) {
                                    ArrayList<STKItem> itemList = ParserTelegram.parseStocksFromBytes(ParserTelegram.ParserType.QUERY, response.data).items;
                                    // An empty parse result or a null first item shows the
                                    // GetStockOptionInfoError text instead of opening the page.
                                    if (itemList != null && !itemList.isEmpty() && itemList.get(0) != null) {
                                        Intent backIntent = new Intent();
                                        backIntent.putExtra("NativeBackGroup", NativeRelateFragment.this.nativeBackGroup);
                                        backIntent.putExtra("NativeBackIndex", NativeRelateFragment.this.nativeBackIndex);
                                        NativeRelateFragment.this.getParentFragment().onActivityResult(1031, 0, backIntent);
                                        Bundle config = new Bundle();
                                        config.putParcelableArrayList("ItemSet", itemList);
                                        config.putInt("ItemPosition", 0);
                                        NativeRelateFragment.this.sendEvent("StockDetail", config);
                                    } else {
                                        ToastUtil.show(NativeRelateFragment.this.activity, NativeRelateFragment.this.textProperties.getProperty("GetStockOptionInfoError"));
                                    }
                                } else {
                                    ToastUtil.show(NativeRelateFragment.this.activity, response.message);
                                }

                            }

                            @Override
                            public void onTimeout() {
                                ToastUtil.show(NativeRelateFragment.this.activity, NativeRelateFragment.this.textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                                Message message = NativeRelateFragment.this.uiHandlers.obtainMessage();
                                message.what = 0;
                                NativeRelateFragment.this.uiHandlers.sendMessage(message);
                            }
                        });
                    }

                    // result is set only by the non-simulated send; a negative value means it did
                    // not go out.
                    if (result < 0) {
                        ToastUtil.show(NativeRelateFragment.this.activity, NativeRelateFragment.this.getResourceText(result));
                        NativeRelateFragment.this.host.dismissProgress();
                    }
                }
            });
            return view;
        }
    }

    /**
     * Adapter of the futures rows. It holds the same list as stkItems and colors each value by its
     * sign.
     */
    private class StockItemAdapter extends BaseAdapter {
        private ArrayList<STKItem> items;
        private int textSize;
        /**
         * Index 0 is for values without "-", 1 for values containing "-", and 2 for missing or
         * zero values.
         */
        private final int[] colors = {-65536, -16711936, -18944};

        private StockItemAdapter() {
        }

        /**
         * The reference is kept, not copied, so pushed updates to stkItems show once
         * notifyDataSetChanged runs.
         */
        public void setItems(ArrayList<STKItem> items) {
            this.items = items;
            this.textSize = (int) ViewUtil.dpToPx(activity, 14);
            ViewUtil.getScreenWidth(NativeRelateFragment.this.activity);
            ViewUtil.getScreenWidth(NativeRelateFragment.this.activity);
            ViewUtil.dpToPx(activity, 32);
        }

        @Override
        public int getCount() {
            return this.items != null && this.items != null && this.items.size() != 0 ? this.items.size() : 0;
        }

        @Override
        public Object getItem(int pos) {
            return null;
        }

        @Override
        public long getItemId(int pos) {
            return (long) pos;
        }

        @Override
        public View getView(final int pos, View viewEmpty, ViewGroup viewNull) {
            ItemViewHolder holder;
            if (viewEmpty == null) {
                holder = NativeRelateFragment.this.new ItemViewHolder();
                viewEmpty = NativeRelateFragment.this.activity.getLayoutInflater().inflate(LayoutRes.native_relate_w_f_item, viewNull, false);
                AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) viewEmpty.getLayoutParams();
                holder.nameText = (TextView) viewEmpty.findViewById(IdRes.item_name);
                holder.typePriceText = (TextView) viewEmpty.findViewById(IdRes.item_type_price);
                holder.updnPriceText = (TextView) viewEmpty.findViewById(IdRes.item_updn_price);
                holder.dateRangeText = (TextView) viewEmpty.findViewById(IdRes.item_range_date);
                viewEmpty.setTag(holder);
            } else {
                holder = (ItemViewHolder) viewEmpty.getTag();
            }

            if (this.items.get(pos) != null) {
                // The name is fitted into a quarter of the screen width minus 10 px.
                ViewUtil.setFitText(holder.nameText, this.items.get(pos).name, (int) ViewUtil.getScreenWidth(NativeRelateFragment.this.activity) / 4 - 10, this.textSize, -1973791);
                holder.updnPriceText.setText(this.items.get(pos).upDown);
                // A null, "--" or "0" change shows "-" in the neutral color. "-1.5" takes
                // colors[1], while "0.3" or "+0.3" take colors[0].
                if (this.items.get(pos).upDown != null && !"--".equals(this.items.get(pos).upDown) && !"0".equals(this.items.get(pos).upDown)) {
                    if (this.items.get(pos).upDown.indexOf("-") >= 0) {
                        holder.updnPriceText.setTextColor(this.colors[1]);
                    } else {
                        holder.updnPriceText.setTextColor(this.colors[0]);
                    }
                } else {
                    holder.updnPriceText.setTextColor(this.colors[2]);
                    holder.updnPriceText.setText("-");
                }

                holder.typePriceText.setText(this.items.get(pos).deal);
                // Only null and "0" count as empty for the deal. A "--" deal is shown as is and,
                // since it contains "-", gets colors[1].
                if (this.items.get(pos).deal != null && !"0".equals(this.items.get(pos).deal)) {
                    if (this.items.get(pos).deal.indexOf("-") >= 0) {
                        holder.typePriceText.setTextColor(this.colors[1]);
                    } else {
                        holder.typePriceText.setTextColor(this.colors[0]);
                    }
                } else {
                    holder.typePriceText.setTextColor(this.colors[2]);
                    holder.typePriceText.setText("-");
                }

                holder.dateRangeText.setText(this.items.get(pos).range);
                // The range follows the same rule as the deal.
                if (this.items.get(pos).range != null && !"0".equals(this.items.get(pos).range)) {
                    if (this.items.get(pos).range.indexOf("-") >= 0) {
                        holder.dateRangeText.setTextColor(this.colors[1]);
                    } else {
                        holder.dateRangeText.setTextColor(this.colors[0]);
                    }
                } else {
                    holder.dateRangeText.setTextColor(this.colors[2]);
                    holder.dateRangeText.setText("-");
                }

                holder.typePriceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
                holder.updnPriceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
                holder.dateRangeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
            }

            viewEmpty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vNull) {
                    ItemViewHolder tag = (ItemViewHolder) vNull.getTag();
                    Intent backIntent = new Intent();
                    backIntent.putExtra("NativeBackGroup", NativeRelateFragment.this.nativeBackGroup);
                    backIntent.putExtra("NativeBackIndex", NativeRelateFragment.this.nativeBackIndex);
                    NativeRelateFragment.this.getParentFragment().onActivityResult(1031, 0, backIntent);
                    // In simulated mode pushes are stopped before leaving this page: queued
                    // messages are cleared, codes unsubscribed and the listener removed.
                    if (GlobalConfig.isSimulatedMode()) {
                        NativeRelateFragment.this.itemHandler.removeCallbacksAndMessages(null);
                        NativeRelateFragment.this.uiHandlers.removeCallbacksAndMessages(null);
                        NativeRelateFragment.this.unsubscribeCodes();
                        PushManager.getInstance().removePushListener(NativeRelateFragment.this.pushListener);
                    }

                    Bundle config = new Bundle();
                    ArrayList<STKItem> sampleList = new ArrayList<>();
                    STKItem stkItem = new STKItem();
                    stkItem.code = "2330";
                    stkItem.marketType = "03";
                    sampleList.add(stkItem);
                    // The detail page receives the whole futures list and opens at the clicked
                    // row.
                    config.putParcelableArrayList("ItemSet", items);
                    config.putInt("ItemPosition", pos);
                    // The event is built and dispatched through host directly, with FunctionType
                    // EventManager, rather than through sendEvent.
                    Bundle event = new Bundle();
                    event.putString("FunctionType", "EventManager");
                    event.putString("FunctionEvent", "StockDetail");
                    event.putBundle("Config", config);
                    NativeRelateFragment.this.host.dispatchEvent(event);
                }
            });
            return viewEmpty;
        }
    }

    /**
     * Adapter of the option months. A click opens the option page for the stock at that month.
     */
    private class OptionAdapter extends BaseAdapter {
        private ArrayList<NativeRelateOption> options;
        private int textSize;
        private int itemWidth;
        private int itemItght;

        private OptionAdapter() {
        }

        /**
         * The list reference is kept. Width is nine tenths of the screen, so a 1080 px screen
         * gives 972 px for the month text, and row height is 32 dp in pixels.
         */
        public void setOptions(ArrayList<NativeRelateOption> options) {
            this.options = options;
            this.textSize = (int) ViewUtil.dpToPx(activity, 14);
            float width = ViewUtil.getScreenWidth(NativeRelateFragment.this.activity);
            width = width * 9.0F / 10.0F;
            this.itemWidth = (int) width;
            this.itemItght = (int) ViewUtil.dpToPx(activity, 32);
        }

        @Override
        public int getCount() {
            return this.options != null && this.options != null && this.options.size() != 0 ? this.options.size() : 0;
        }

        @Override
        public Object getItem(int pos) {
            return null;
        }

        @Override
        public long getItemId(int pos) {
            return (long) pos;
        }

        @Override
        public View getView(final int pos, View view, ViewGroup viewEmpty) {
            OptionViewHolder holder;
            if (view == null) {
                holder = new OptionViewHolder();
                view = NativeRelateFragment.this.activity.getLayoutInflater().inflate(LayoutRes.native_relate_option_item, viewEmpty, false);
                AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) view.getLayoutParams();
                holder.monthText = view.findViewById(IdRes.item_month);
                holder.monthText.getLayoutParams().width = this.itemWidth;
                holder.arrowView = view.findViewById(IdRes.item_arrow);
                // The arrow is two thirds of the text size wide and one text size high: a 42 px
                // text size gives a 28 by 42 px arrow.
                holder.arrowView.getLayoutParams().width = this.textSize * 2 / 3;
                holder.arrowView.getLayoutParams().height = this.textSize;
                view.getLayoutParams().height = this.itemItght;
                view.setTag(holder);
            } else {
                holder = (OptionViewHolder) view.getTag();
            }

            // A null entry leaves the recycled row's previous month text.
            if (this.options.get(pos) != null) {
                holder.monthText.setText(this.options.get(pos).month);
                holder.monthText.setTextColor(-1973791);
                holder.monthText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OptionViewHolder tag = (OptionViewHolder) v.getTag();
                    NativeRelateFragment.this.host.showProgress();
                    Intent backIntent = new Intent();
                    backIntent.putExtra("NativeBackGroup", NativeRelateFragment.this.nativeBackGroup);
                    backIntent.putExtra("NativeBackIndex", NativeRelateFragment.this.nativeBackIndex);
                    NativeRelateFragment.this.getParentFragment().onActivityResult(1031, 0, backIntent);
                    Bundle config = new Bundle();
                    ArrayList<String> itemCodeList = new ArrayList<>();
                    // The option page gets the group code from the RDX query in simulated mode and
                    // the option code otherwise. Either may be null if its query has not answered.
                    if (GlobalConfig.isSimulatedMode()) {
                        itemCodeList.add(optionGroupCode);
                    } else {
                        itemCodeList.add(optionCode);
                    }

                    config.putStringArrayList("functionIDs", itemCodeList);
                    config.putInt("OPTPosition", pos);
                    ArrayList<String> nameList = new ArrayList<>();
                    nameList.add(stkName);
                    config.putStringArrayList("functionNames", nameList);
                    // The month is read from optionsList, which is the same list setOptions stored
                    // in this adapter.
                    config.putString("Month", optionsList.get(pos).month);
                    config.putBoolean("isReleateProduct", true);
                    NativeRelateFragment.this.sendEvent("OptionTFrame", config);
                    // The progress shown at the start of the click is dismissed right after the
                    // event is sent, without waiting for the option page.
                    NativeRelateFragment.this.host.dismissProgress();
                }
            });
            return view;
        }
    }

    /**
     * Caches the month text and arrow views of an option row so recycled rows skip the lookups.
     */
    private class OptionViewHolder {
        TextView monthText;
        View arrowView;

        private OptionViewHolder() {
        }
    }
}
