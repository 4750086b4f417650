/*
 * Loads company data for one stock code and shows it as label and value rows. onDataLoaded sends
 * the stkId query either as a telegram, in simulated mode, or as an HTTP web query. The matching
 * callback parses the reply into responseJson and posts message 0 to handler. handler shows
 * contentLayout and hands the JSON to InfoAdapter only when root.rc is "000"; otherwise it shows
 * noDataText. InfoAdapter lists the fields of the first entry of root.item, either as seven fixed
 * rows or as one row per field, where key "g" can become a link. stkId is carried across
 * recreation through the saved instance state.
 */
package com.drateto.function.dividend;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.function.util.ActivityNavigator;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;

import java.util.ArrayList;

import com.drateto.telegram.request.RequestBuilder;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class NewCompanyPage extends NativePage {
    /**
     * Tag for the debug logs, all of which sit behind the DEBUG flag.
     */
    private static String TAG = NewCompanyPage.class.getSimpleName();
    private static boolean DEBUG = false;

    private View rootView;
    private TextView titleView;
    private ListView listView;
    private InfoAdapter infoAdapter;
    private LinearLayout contentLayout;

    private String stkId;
    /**
     * Holds the last parsed reply. The two callbacks write it, handler and onCreateView read it,
     * and onItemSelected2 and onDataLoaded clear it.
     */
    private JSONObject responseJson;

    /**
     * Reply path for the telegram query: success needs gatewayCode 0, peerCode 0 and result code
     * "000" in the content. Either outcome posts message 0. On failure responseJson is left as it
     * was, so handler decides from whatever it holds.
     */
    private TelegramCallback spNewCompanyCallback = new TelegramCallback() {
        @Override
        public void onResponse(TelegramResponse telegramData) {
            host.dismissProgressDialog();
            String rc = ParserTelegram.parseResultCode(telegramData.content);
            if ((telegramData.gatewayCode == 0) && (telegramData.peerCode == 0) && rc.equals("000")) {
                if (DEBUG) {
                    Log.d(TAG, "telegramData.content=" + telegramData.content);
                }
                try {
                    // A body that isn't valid JSON nulls responseJson, which handler turns into
                    // the no-data view.
                    responseJson = new JSONObject(new String(telegramData.content));
                } catch (JSONException e) {
                    e.printStackTrace();
                    responseJson = null;
                }
                // UI work is posted rather than done here, because handler runs on the Looper of
                // the thread that built this page.
                handler.sendEmptyMessage(0);

            } else {
                ToastUtil.showMessage(activity, telegramData.message);
                // This has the same effect as sendEmptyMessage(0): a message with what set to 0.
                Message message = handler.obtainMessage();
                message.what = 0;
                handler.sendMessage(message);
            }
        }

        @Override
        public void onTimeout() {
            host.dismissProgressDialog();
            // A timeout leaves responseJson as it is and still posts message 0.
            ToastUtil.showMessage(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = handler.obtainMessage();
            message.what = 0;
            handler.sendMessage(message);
        }
    };

    /**
     * Reply path for the HTTP query: the body is read from telegramData.data through
     * StockItemUtil.readText, both for the result code and for the JSON. Unlike the telegram path,
     * a failed result nulls responseJson, so handler always shows no data after it.
     */
    private TelegramCallback webCompanyCallback = new TelegramCallback() {
        @Override
        public void onResponse(TelegramResponse telegramData) {
            host.dismissProgressDialog();
            String rc = ParserTelegram.parseResultCode(StockItemUtil.readText(telegramData.data));
            if ((telegramData.gatewayCode == 0) && (telegramData.peerCode == 0) && rc.equals("000")) {
                if (DEBUG) {
                    Log.d(TAG, "telegramData.content=" + telegramData.content);
                }
                try {
                    responseJson = new JSONObject(StockItemUtil.readText(telegramData.data));
                } catch (JSONException e) {
                    e.printStackTrace();
                    responseJson = null;
                }
                handler.sendEmptyMessage(0);

            } else {
                responseJson = null;
                ToastUtil.showMessage(activity, telegramData.message);
                Message message = handler.obtainMessage();
                message.what = 0;
                handler.sendMessage(message);
            }
        }

        @Override
        public void onTimeout() {
            host.dismissProgressDialog();
            ToastUtil.showMessage(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = handler.obtainMessage();
            message.what = 0;
            handler.sendMessage(message);
        }
    };

    /**
     * Only what 0 is handled, and it returns true; other messages return false. The content shows
     * only when root exists and its rc is "000". A missing root, another rc, a null responseJson
     * or a JSONException all show noDataText instead; for example, getString throws when there is
     * no "rc" key.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    try {
                        if (responseJson != null && responseJson.has("root")) {
                            JSONObject root = responseJson.getJSONObject("root");
                            String p = root.getString("rc");
                            if (p.equals("000")) {
                                contentLayout.setVisibility(View.VISIBLE);
                                noDataText.setVisibility(View.GONE);

                                // The title is fitted to the view's current width at a 12dp size
                                // in the accent colour before the rows are refreshed.
                                ViewUtil.setTextWithinWidth(titleView, "權證基本資料", titleView.getWidth(), ViewUtil.dpToPx(activity, 12), 0xFFFFAF00);
                                infoAdapter.setData(responseJson);
                                infoAdapter.notifyDataSetChanged();

                            } else {
                                contentLayout.setVisibility(View.GONE);
                                noDataText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            contentLayout.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        contentLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                    }
                    return true;
            }
            return false;
        }
    });

    /**
     * Telegram path. A negative return from send counts as an immediate failure: the toast shows
     * the text for that code and the progress dialog is closed here.
     */
    private void requestCompanyInfo() {
        String url = RequestBuilder.getInstance().buildQuery("SpNewCompany", stkId);
        int r = PublishTelegram.getInstance().send(url, spNewCompanyCallback);
        if (r < 0) {
            ToastUtil.showMessage(activity, getResourceText(r));
            host.dismissProgressDialog();
        }
    }

    private void requestCompanyInfoWeb() {
        String url = RequestBuilder.getInstance().buildWebQuery("SpNewCompany", stkId);
        // The parameter is appended with "&", which presumes the built URL already holds a query
        // string.
        url = url + "&type=2";
        // Uses the same negative-return handling as the telegram path.
        int r = PublishTelegram.getInstance().sendHttp("S", url, webCompanyCallback);
        if (r < 0) {
            ToastUtil.showMessage(activity, getResourceText(r));
            host.dismissProgressDialog();
        }
    }

    @Override
    public void onItemSelected2(STKItem item) {
        super.onItemSelected2(item);
        if (DEBUG) Log.d(TAG, "setSTKItem");

        // A null code becomes "", so stkId is never null after a selection. responseJson is
        // cleared so the old item's data isn't reused when the view is rebuilt.
        String itemS = item.code;
        if (itemS != null) {
            stkId = itemS;
        } else {
            stkId = "";
        }

        responseJson = null;
    }

    /**
     * On first creation stkId comes from the arguments, defaulting to "". On restore it comes from
     * the key written in onSaveInstanceState, and Bundle.getString returns null if that key is absent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Bundle bundle = getArguments();
            stkId = bundle.getString("stkID", "");
        } else {
            stkId = savedInstanceState.getString("stkID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        // The property sets are reloaded on each view build. textProperties is also what the
        // timeout toasts read.
        textProperties = PropertyLoader.getMessageProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);

        rootView = inflater.inflate(LayoutIds.native_sp_new_w_company, viewGroup, false);
        rootView.setBackgroundColor(0xFF111416);

        titleView = (TextView) rootView.findViewById(IdRes.title);

        listView = (ListView) rootView.findViewById(IdRes.basedata_listview);
        listView.setFocusable(false);
        infoAdapter = new InfoAdapter();
        // A reply kept from before the view was rebuilt fills the new adapter at once, without
        // waiting for handler.
        if (responseJson != null) {
            infoAdapter.setData(responseJson);
        }
        listView.setAdapter(infoAdapter);

        contentLayout = (LinearLayout) rootView.findViewById(IdRes.content_layout);
        // noDataText is an inherited field, and handler toggles it against contentLayout.
        noDataText = (TextView) rootView.findViewById(IdRes.no_data_text);

        noDataText.setText(textProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 16));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops messages still queued, so a result posted for the old view isn't applied after
        // that view is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDataLoaded() {
        super.onDataLoaded();
        // Simulated mode uses the telegram query; every other mode uses the HTTP one.
        if (GlobalConfig.isSimulatedMode()) {
            requestCompanyInfo();
        } else {
            requestCompanyInfoWeb();
        }

        // Cleared after the request is sent, so a view rebuilt before the reply arrives starts
        // without the previous stock's data.
        responseJson = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key onCreate reads back on restore.
        outState.putString("stkID", stkId);
    }

    /**
     * Shows the first entry of root.item as rows of label and value. The inherited newStockDetail2
     * flag picks the mode: seven fixed rows titled from titles, or one row per field of the entry
     * titled from labels.
     */
    private class InfoAdapter extends BaseAdapter {
        private JSONObject data;
        private JSONObject item;
        private int textSize;
        /**
         * Holds the key for each row position. setData swaps in a seven-key list when
         * newStockDetail2 is set.
         */
        String[] keys = new String[]{"a", "b", "c", "d", "e", "f"
                , "g", "h", "i", "j"
                , "k", "l", "m", "n", "o"
                , "p", "q", "r", "s", "t"
                , "u", "v", "w"};
        /**
         * Key-to-label map, built only in the full mode; the seven-row mode titles its rows from
         * titles instead.
         */
        JSONObject labels;

        private int iconSize;

        /**
         * Index-aligned with the seven-key list: titles[i] is the label of that list's keys[i].
         * For example, position 2 is key "j" with 履約開始.
         */
        private String[] titles = new String[]{"權證類別", "申請機構", "履約開始", "履約截止", "最後交易", "到期日", "發行數量"};

        public void setData(JSONObject data) {
            this.data = data;
            // Only the first element of root.item is shown. A missing root or item, or an empty
            // array, throws, which leaves item null and the list empty. A null argument leaves
            // item unchanged.
            try {
                if (data != null) {
                    item = data.getJSONObject("root").getJSONArray("item").
                            getJSONObject(0);
                }
                if (newStockDetail2) {
                    keys = new String[]{"c", "d", "j", "k", "h", "i", "l"};
                } else {
                    labels = new JSONObject("{\"a\": \"權證代號\"," +
                            "\"b\": \"權證簡稱\"," +
                            "\"c\": \"權證類別\"," +
                            "\"d\": \"申請機構\"," +
                            "\"e\": \"英文簡稱\"," +
                            "\"f\": \"履約方式\"," +
                            "\"g\": \"權證標的\"," +
                            "\"h\": \"最後交易\"," +
                            "\"i\": \"到期日\"," +
                            " \"j\": \"履約開始\"," +
                            "\"k\": \"履約截止\"," +
                            "\"l\": \"發行數量\"," +
                            "\"m\": \"上市櫃日期\"," +
                            " \"n\": \"原始履約價格\"," +
                            "\"o\": \"原始履約指數\"," +
                            "\"p\": \"原始限制指數\"," +
                            "\"q\": \"原始限制價格\"," +
                            "\"r\": \"最新履約價格\"," +
                            "\"s\": \"最新限制價格\"," +
                            "\"t\": \"最新履約指數\"," +
                            "\"u\": \"最新限制指數\"," +
                            "\"v\": \"原始履約配發標的證券單位數\"," +
                            " \"w\": \"最新履約配發標的證券單位數\"}");

                }
            } catch (JSONException e) {
                item = null;
            }
            // getCount is 0 until item is set, so no row is inflated before these pixel sizes
            // exist.
            textSize = (int) ViewUtil.dpToPx(activity, 14);
            iconSize = (int) ViewUtil.dpToPx(activity, 20);

        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            // Returns zero without an item and seven in the short mode. Otherwise it returns the
            // number of fields in the entry, for example 23 for a to w. getView indexes keys by
            // position, so the entry must not hold more fields than keys has.
            try {
                if (item == null) {
                    return 0;
                }
                if (newStockDetail2) {
                    return 7;
                } else {
                    return item.length();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder;
            // New rows are inflated and styled once and keep their holder as the view's tag, and
            // recycled rows reuse it. Every branch below resets the add button's visibility and
            // listener, so those never carry over from a row's earlier position.
            if (convertView == null) {
                holder = new ViewHolder();
                view = activity.getLayoutInflater().inflate(LayoutIds.sp_new_w_company_item, parent, false);

                holder.titleView = (TextView) view.findViewById(IdRes.item_title);
                holder.titleView.setTextColor(0xFFE1E1E1);
                holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                holder.contentView = (TextView) view.findViewById(IdRes.item_content);
                holder.contentView.setTextColor(0xFFE1E1E1);
                holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                holder.addView = (ImageView) view.findViewById(IdRes.add_custom);
                holder.addView.getLayoutParams().width = iconSize;
                holder.addView.getLayoutParams().height = iconSize;

                holder.bottomLine = view.findViewById(IdRes.bottom_line);

                view.setBackgroundColor(0xFF111416);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                holder.position = position;
                view = convertView;
            }

            if (item != null) {

                // optString returns "" for a missing key, which the value lines show as "-".
                if (item.optString(keys[position]) != null) {
                    if (newStockDetail2) {
                        holder.titleView.setText(titles[position]);
                        holder.contentView.setTextColor(0xFFE1E1E1);
                        holder.contentView.setText(item.optString(keys[position]).length() > 0 ? item.optString(keys[position]) : "-");
                        holder.addView.setVisibility(View.GONE);
                        holder.addView.setOnClickListener(null);
                        // Only the last of the seven rows shows the bottom line.
                        if (position == 6) {
                            holder.bottomLine.setVisibility(View.VISIBLE);
                        } else {
                            holder.bottomLine.setVisibility(View.GONE);
                        }
                    } else {
                        // Key "g" gets the link colour, a clickable span when a code can be parsed
                        // from it, and the add button.
                        if (keys[position].equals("g")) {
                            holder.titleView.setText(labels.optString(keys[position]));
                            holder.contentView.setTextColor(0xFF0C8BCF);
                            String t = item.optString(keys[position]).length() > 0 ? item.optString(keys[position]) : "-";
                            holder.contentView.setText(t);

                            // The underlying is shown as "name(code)"
                            final String code;
                            final String name;
                            // Text of the form name(code) is split at the first "(" and the first
                            // ")", so "XY(1234)" gives code "1234" and name "XY". "-", "()" or
                            // text without a ")" after its "(" give no code, so neither the span
                            // nor the add listener is set.
                            if (!t.equals("-") && !t.equals("()") && t.indexOf("(") >= 0 && t.indexOf(")") > t.indexOf("(")) {
                                code = t.substring(t.indexOf("(") + 1, t.indexOf(")"));
                                name = t.substring(0, t.indexOf("("));
                            } else {
                                code = null;
                                name = null;
                            }

                            if (code != null && !code.equals("()")) {
                                // The span covers the whole text, not just the code.
                                SpannableString spannableString = new SpannableString(t);
                                final String tempText = t;

                                spannableString.setSpan(new ClickableSpan() {
                                    @Override
                                    public void onClick(View widget) {
                                        Intent intent = new Intent();
                                        // Before the detail opens, the parent fragment gets
                                        // request code 1031 with nativeGroupPos, page and tab 0
                                        // under the NativeBack keys.
                                        intent.putExtra("NativeBackGroup", nativeGroupPos);
                                        intent.putExtra("NativeBackIndex", page);
                                        intent.putExtra("NativeBackTab", 0);
                                        getParentFragment().onActivityResult(1031, 0, intent);

                                        ArrayList<STKItem> stockItems = new ArrayList<STKItem>();
                                        STKItem stkItem = new STKItem();
                                        stkItem.code = code;
                                        // A name of zero or one character falls back to the code.
                                        // For example, "(1234)" yields name "", so the item is
                                        // named "1234".
                                        if (name != null && name.length() > 1) {
                                            stkItem.name = name;
                                        } else {
                                            stkItem.name = code;
                                        }
                                        stockItems.add(stkItem);
                                        Bundle bundle = new Bundle();

                                        Bundle configBundle = new Bundle();
                                        bundle.putString("FunctionType", "EventManager");
                                        bundle.putString("FunctionEvent", "StockDetail");
                                        // The StockDetail event gets a one-item ItemSet list with
                                        // ItemPosition 0.
                                        configBundle.putParcelableArrayList("ItemSet", stockItems);
                                        configBundle.putInt("ItemPosition", 0);
                                        bundle.putBundle("Config", configBundle);

                                        host.doFunctionEvent(bundle);
                                    }

                                    // Drops the underline; the colour comes from the
                                    // ForegroundColorSpan added below.
                                    @Override
                                    public void updateDrawState(TextPaint ds) {
                                        ds.setUnderlineText(false);
                                    }

                                }, 0, tempText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                spannableString.setSpan(new ForegroundColorSpan(0xFF0C8BCF), 0, tempText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                holder.contentView.setText(spannableString);

                                // ClickableSpan only receives taps when LinkMovementMethod is set.
                                // The transparent highlight hides the pressed-link background.
                                holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
                                holder.contentView.setHighlightColor(Color.TRANSPARENT);

                            }

                            // The add button shows for this row even without a code, but in that
                            // case it has no listener.
                            holder.addView.setBackgroundResource(DrawableRes.btn_add);
                            holder.addView.setVisibility(View.VISIBLE);
                            if (code != null && !code.equals("()")) {
                                holder.addView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (DEBUG) {
                                            Log.d(TAG, "holder.add onClick=" + position);
                                        }
                                        STKItem stkItem = new STKItem();
                                        stkItem.code = code;
                                        // Only the code is filled in on the item handed to
                                        // addCustomStock.
                                        ActivityNavigator.addCustomStock(activity, host, config, stkItem, false);
                                    }
                                });
                            } else {
                                holder.addView.setOnClickListener(null);
                            }
                        } else {
                            // Other keys in the full mode take their title from labels; a key
                            // missing there gives an empty title.
                            holder.titleView.setText(labels.optString(keys[position]));
                            holder.contentView.setTextColor(0xFFE1E1E1);
                            holder.contentView.setText(item.optString(keys[position]).length() > 0 ? item.optString(keys[position]) : "-");
                            holder.addView.setVisibility(View.GONE);
                            holder.addView.setOnClickListener(null);
                        }

                    }
                }

            }

            return view;
        }
    }

    /**
     * Holds the row's view references, stored as the row's tag so recycled rows skip the
     * findViewById lookups.
     */
    private class ViewHolder {
        int position;
        TextView titleView;
        TextView contentView;
        ImageView addView;
        View bottomLine;
    }
}
