/*
 * Loads a list of subscription items over the "S" telegram channel and shows one row per item,
 * with prices, counts, a status badge, a premium pie and a date calendar. onCreate finds the menu
 * title in the properties; onCreateView lets the subclass inflate the header, title and alert
 * button, then builds the list. onActivityCreated or a status-0 onTelegramEvent sends the request,
 * and telegramCallback parses the reply and posts it through handler, which swaps the shared
 * subscriptionData field and refreshes the adapter. The adapter reads that same field for its
 * count and every row, and row taps become host events, a trade menu or a stock detail screen.
 */
package com.drateto.function;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.kernal.TradeMainActivity;
import com.drateto.function.util.ActivityNavigator;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SubscriptionData;
import com.drateto.variable.object.trade.TradeInfo2;
import com.drateto.variable.object.trade.TradeManager;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SubscriptionCalendarView;
import com.drateto.widget.SubscriptionCirclePieView;
import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.skin.theme.color.ThemeColors;

/**
 * Subclasses must assign headerView, titleView and alertButton in inflateContent before
 * onCreateView goes on, because it casts alertButton to ImageButton and titleView to TextView or
 * DratetoTextView right after the call.
 */
public abstract class SubscriptionPrefectureFragment extends BaseFragment {
    /**
     * Model shared by the adapter, the alert button and the row listeners; handler replaces it as
     * a whole, and its count, not the items list size, decides how many rows show.
     */
    private SubscriptionData subscriptionData;
    /**
     * Code-to-name map handed to the alert event; it is created once and only added to, so entries
     * from an earlier load stay in it on later clicks.
     */
    private Bundle stkNames;
    private ListView listView;
    private SubscriptionAdapter adapter;

    protected View rootView;
    /**
     * Stays null unless onCreate finds MENU_I29 in the MENU_Code property; the title override in
     * onCreateView needs a non-empty value.
     */
    private String menuName;

    protected View headerView;
    protected View bottomView;
    protected View alertButton;
    protected View titleView;

    public SubscriptionPrefectureFragment() {
    }

    /**
     * Does nothing unless the activity is a TradeMainActivity and menuCode is non-empty; otherwise
     * it opens menu MENU_I29 with the fixed id 100179 and passes menuCode through.
     */
    public static void openTradeMenu(Activity activity, String menuCode) {
        if (!(activity instanceof TradeMainActivity)) {
            return;
        }
        if (TextUtils.isEmpty(menuCode)) {
            return;
        }

        TradeMainActivity tradeMainActivity = (TradeMainActivity) activity;

        tradeMainActivity.openMenu("MENU_I29",100179,menuCode);

    }

    /**
     * Progress stays on while a send is pending and is dismissed by the callback; a negative
     * return from send means the request failed at once, so this method empties the list, shows
     * the text for that code and dismisses progress itself.
     */
    private void requestSubscriptionData() {
        host.showProgress();
        int result = PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().buildSubscriptionRequest(), telegramCallback);
        if (result < 0) {
            if (subscriptionData == null) {
                subscriptionData = new SubscriptionData();
            }
            // Zeroing count hides every row through getCount without clearing items, so the old
            // items are kept but not drawn.
            subscriptionData.count = 0;

            ToastUtil.show(activity, getResourceText(result));
            host.dismissProgress();
            // adapter is still null when this runs before onCreateView has built the list, so the
            // refresh is skipped then.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * A Handler built with no Looper binds to the thread that constructs the fragment, so the view
     * and adapter updates below run there, not on the thread that delivers telegram responses.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what){
                case 0:
                    // Message 0 carries the parsed data, which may be null; a null or empty result
                    // shows no rows, and this branch only ever enables alertButton, never disables
                    // it.
                    subscriptionData = (SubscriptionData) msg.obj;
                    if ((subscriptionData != null) && (subscriptionData.count != 0)) {
                        alertButton.setEnabled(true);
                    }
                    adapter.notifyDataSetChanged();
                    return true;
            }
            return false;
        }
    });

    /**
     * Called from onCreateView with its inflater and container; it must set the protected view
     * fields that onCreateView then styles and installs.
     */
    protected abstract void inflateContent(LayoutInflater inflater, ViewGroup container);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Requests only when nothing is loaded yet and channel "S" reports connected; in any other
        // case a later onTelegramEvent with status 0 starts the request.
        if (subscriptionData == null && PushManager.getInstance().isConnected("S")) {
            requestSubscriptionData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get menu name
        String stkCode = PropertyLoader.getProperties(getContext()).getProperty("MENU_Code");
        // MENU_Code and MENU_Name are parallel comma lists, so the index of MENU_I29 in the codes
        // picks the name; for codes "MENU_A,MENU_I29" and names "Quotes,Sub", i becomes 1 and
        // menuName is "Sub". If MENU_Name is absent or shorter, the exception is caught and
        // menuName stays null.
        try {
            if (!TextUtils.isEmpty(stkCode)) {
                String stkCodeArray[] = stkCode.split(",");
                int stkCount = stkCodeArray.length;
                for (int i = 0; i < stkCount; i++) {
                    if (stkCodeArray[i].equals("MENU_I29")) {
                        menuName = PropertyLoader.getProperties(getContext()).getProperty("MENU_Name").split(",")[i];
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the base onCreateView runs, so the base code already sees it as true.
        pendingListener = true;
        super.onCreateView(inflater, container, savedInstanceState);

        // subclass inflates its views
        inflateContent(inflater, container);
        ((ImageButton) alertButton)
                .setImageResource(DrawableRes.btn_menu_alert_setting_normal_v2);
        // Colour 0 is fully transparent, so only the image resource shows on the button.
        alertButton.setBackgroundColor(0);
        alertButton.setContentDescription("\u7533\u8cfc\u9b27\u9418");
        // Same rule as the handler: the alert is usable only once loaded data has at least one
        // item.
        if ((subscriptionData != null) && (subscriptionData.count != 0)) {
            alertButton.setEnabled(true);
        } else {
            alertButton.setEnabled(false);
        }
        // Each click copies code and name of the first count items into stkNames and sends them
        // with an EventManager event named SubscriptionPrefectureAlert to the host.
        alertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle mBundle = new Bundle();
                mBundle.putString("FunctionType", "EventManager");
                mBundle.putString("FunctionEvent",
                        "SubscriptionPrefectureAlert");
                Bundle config = new Bundle();
                if (stkNames == null) {
                    stkNames = new Bundle();
                }
                // Reads items by index up to count, so items must hold at least count entries.
                for (int i = 0; i < subscriptionData.count; i++) {
                    stkNames.putString(subscriptionData.items.get(i).code,
                            subscriptionData.items.get(i).name);
                }
                config.putBundle("stkNames", stkNames);
                mBundle.putBundle("Config", config);
                host.doFunctionEvent(mBundle);
            }
        });

        // When layoutType is 3, titleView must be a plain TextView; otherwise it must be a
        // DratetoTextView. The menu-name override below follows the same rule.
        if (GlobalConfig.layoutType == 3) {
            ((TextView) titleView).setTextColor(ColorUtil
                    .getColor(ThemeColors.TEXT));
            ((TextView) titleView)
                    .setText(textProperties
                            .getProperty("SUBSCRIPTION_PREFECTURE_TITLE"));
        } else {
            ((DratetoTextView) titleView).setTextColor(ColorUtil
                    .getColor(ThemeColors.TEXT));
            ((DratetoTextView) titleView)
                    .setText(textProperties
                            .getProperty("SUBSCRIPTION_PREFECTURE_TITLE"));
        }
        // The menu name replaces the title set just above only when the flag is on and a name was
        // found, using the same view type rule as the title.
        if (GlobalConfig.useMenuName) {
            if (!TextUtils.isEmpty(menuName)) {
                if (GlobalConfig.layoutType == 3) {
                    ((TextView) titleView).setText(menuName);
                } else {
                    ((DratetoTextView) titleView).setText(menuName);
                }
            }
        }
        // 16 is ActionBar.DISPLAY_SHOW_CUSTOM; setting exactly this value turns off the other
        // display flags, so the action bar shows only headerView.
        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(headerView);

        //set body
        rootView = inflater.inflate(LayoutRes.fragment_subscription_prefecture, null);
        // The body is inflated with no parent, so its root layout parameters are not applied from
        // a container.
        rootView.setBackgroundColor(ColorUtil.getColor(ThemeColors.BACKGROUND));
        listView = (ListView) rootView.findViewById(IdRes.listview);
        adapter = new SubscriptionAdapter();
        listView.setAdapter(adapter);
        listView.setBackgroundColor(ColorUtil.getColor(ThemeColors.BACKGROUND));
        // A transparent cache colour hint stops the list from filling with a solid colour while
        // scrolling over the themed background.
        listView.setCacheColorHint(0);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Progress could still be showing from a pending request, and removing all queued messages
        // stops a late message 0 from touching alertButton and the adapter after the view is gone.
        host.dismissProgress();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Every branch dismisses progress first, so each response or timeout ends the spinner started
     * in requestSubscriptionData.
     */
    private TelegramCallback telegramCallback = new TelegramCallback() {
        @Override
        public void onResponse(TelegramResponse response) {
            host.dismissProgress();
            // Success needs both resultCode and errorCode to be 0; any other pair only shows
            // response.message and leaves the current data and list unchanged.
            if ((response.resultCode == 0) && (response.errorCode == 0)) {
                // The empty object made here is replaced when handler processes message 0, which
                // stores the parsed data instead.
                if (subscriptionData == null) {
                    subscriptionData = new SubscriptionData();
                }
                SubscriptionData data = ParserTelegram.parseSubscriptionData(new String(
                        response.content));

                // Parsing happens in the callback, while storing the data and refreshing views is
                // handed to handler so it runs on the handler's thread.
                Message message = handler.obtainMessage();
                message.what = 0;
                message.obj = data;
                handler.sendMessage(message);
            } else {
                ToastUtil.show(activity, response.message);
            }
        }

        @Override
        public void onTimeout() {
            // A timeout only informs the user; the list keeps whatever data it had before.
            ToastUtil.show(activity, textProperties
                    .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            host.dismissProgress();
        }
    };

    @Override
    protected void onTelegramEvent(TelegramEvent event) {
        // Status 0 triggers a fresh request, which also covers the case where onActivityCreated
        // skipped it because "S" was not connected; any other status only clears the spinner.
        if (event.status == 0) {
            requestSubscriptionData();
        } else {
            host.dismissProgress();
        }
    }

    /**
     * Holds a row's subviews so a recycled row view is rebound without looking each view up again.
     */
    class ViewHolder {
        LinearLayout head;
        RelativeLayout content;
        ImageView headImage;
        TextView codeText;
        TextView nameText;
        TextView sellPriceText;
        SubscriptionCalendarView calendarView;
        TextView canBuyCountText;
        TextView rangeText;
        TextView nowPriceText;
        TextView sellTotalText;
        SubscriptionCirclePieView circlePieView;
        TextView buyText;
        ImageView buyIcon;
        LinearLayout buyLayout;
        ImageView arrowImage;
    }

    /**
     * Row touch listeners write the four touch fields, which belong to the adapter, so every row
     * shares them; they only hold values between one row's down and up events.
     */
    private class SubscriptionAdapter extends BaseAdapter {
        private int touchDownX = 0;
        private int touchDownY;
        private int touchUpX = 0;
        private int touchUpY;
        /**
         * Text size in dp for the count, difference, deal, total and status lines.
         */
        private int textSize = 14;

        @Override
        public int getCount() {
            if (subscriptionData != null) {
                return subscriptionData.count;
            } else {
                return 0;
            }
        }

        /**
         * Returns the position itself rather than an item; rows read subscriptionData directly by
         * position.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder = null;
            // Sizes and fixed drawables are set only when a row view is first inflated, since
            // recycled views keep them.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = activity.getLayoutInflater().inflate(
                        LayoutRes.item_subscription_prefecture, parent,
                        false);
                holder.head = (LinearLayout) convertView.findViewById(IdRes.head);
                holder.content = (RelativeLayout) convertView
                        .findViewById(IdRes.content);
                holder.headImage = (ImageView) convertView.findViewById(IdRes.head_img);
                holder.headImage.setBackgroundResource(DrawableRes.subscription_head_icon);
                holder.headImage.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 16);
                holder.headImage.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 16);
                holder.codeText = (TextView) convertView.findViewById(IdRes.head_code);
                holder.nameText = (TextView) convertView.findViewById(IdRes.head_name);
                holder.sellPriceText = (TextView) convertView
                        .findViewById(IdRes.head_buy_price);
                holder.calendarView = (SubscriptionCalendarView) convertView
                        .findViewById(IdRes.calendar);
                holder.canBuyCountText = (TextView) convertView
                        .findViewById(IdRes.canBuyCount);
                holder.rangeText = (TextView) convertView.findViewById(IdRes.range);
                holder.nowPriceText = (TextView) convertView.findViewById(IdRes.nowPrice);
                holder.sellTotalText = (TextView) convertView.findViewById(IdRes.sellTotal);
                holder.circlePieView = (SubscriptionCirclePieView) convertView
                        .findViewById(IdRes.circle_pie);
                holder.circlePieView.setSize((int) ViewUtil.dpToPx(activity, 47),
                        (int) ViewUtil.dpToPx(activity, 47));
                holder.arrowImage = (ImageView) convertView.findViewById(IdRes.arrow);
                holder.arrowImage.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 16);
                holder.arrowImage.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 16);
                holder.buyText = (TextView) convertView.findViewById(IdRes.buy);
                holder.buyIcon = (ImageView) convertView.findViewById(IdRes.buy_icon);
                holder.buyIcon.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 14);
                holder.buyIcon.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 14);
                holder.buyLayout = (LinearLayout) convertView
                        .findViewById(IdRes.buy_layout);
                // The badge fits four 14 dp icons with three 5 dp gaps across, 14*4 + 5*3 = 71 dp,
                // and one icon plus 5 dp above and below, 14 + 5*2 = 24 dp.
                holder.buyLayout.getLayoutParams().width = (int) (ViewUtil.dpToPx(activity, 14) * 4 + ViewUtil.dpToPx(activity, 5) * 3);
                holder.buyLayout.getLayoutParams().height = (int) (ViewUtil.dpToPx(activity, 14) + ViewUtil.dpToPx(activity, 5) * 2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Recycled rows still show the previous item's text, colour and icon, so everything is
            // cleared before the new values are bound.
            holder.codeText.setText("");
            holder.nameText.setText("");
            holder.sellPriceText.setText("");
            holder.canBuyCountText.setText("");
            holder.rangeText.setText("");
            holder.nowPriceText.setText("");
            holder.sellTotalText.setText("");
            holder.buyText.setText("");
            holder.buyLayout.setBackgroundColor(0);
            holder.buyIcon.setImageResource(0);
            holder.calendarView.setCalendarText("");
            // A new listener is set on each bind so it captures this row's position rather than
            // the one the recycled view last showed.
            convertView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent e) {
                    // Returning true on the down event is what makes the view keep sending the
                    // rest of the gesture, including the up event handled below.
                    if (e.getAction() == MotionEvent.ACTION_DOWN) {
                        touchDownX = (int) e.getX();
                        touchDownY = (int) e.getY();
                        return true;
                    } else if (MotionEvent.ACTION_UP == e.getAction()) {
                        touchUpX = (int) e.getX();
                        touchUpY = (int) e.getY();
                        // Only horizontal travel is checked: moving more than 5 dp sideways
                        // between down and up is treated as a swipe and not consumed, and vertical
                        // travel is ignored.
                        if (Math.abs(touchUpX - touchDownX) > ViewUtil
                                .dpToPx(activity, 5)) {
                            return false;
                        }
                        // Event x is relative to the row, compared with half the screen width; on
                        // a 1080 px wide screen an up at x 540 or less takes the trade path and x
                        // 541 or more shows the detail.
                        if (touchUpX <= ViewUtil.getScreenWidth(activity) / 2) {
                            // trade

                            TradeInfo2 tradeInfo = TradeManager.tradeInfo;

                            String tradeMenuCode = null;

                            // With no trade info, or when it yields no menu code for this item's
                            // status, the left-half tap falls back to the same detail event as the
                            // right half.
                            if (tradeInfo != null) {
                                tradeMenuCode = tradeInfo.getSubscriptionMenuCode(activity, subscriptionData.items.get(position).status);
                            }


                            if (tradeMenuCode != null) {
                                openTradeMenu(getActivity(), tradeMenuCode);
                            } else {
                                // show detail
                                Bundle mBundle = new Bundle();
                                mBundle.putString("FunctionType", "EventManager");
                                mBundle.putString("FunctionEvent",
                                        "SubscriptionPrefectureDetail");
                                Bundle config = new Bundle();
                                config.putString("code", subscriptionData.items.get(
                                        position).code);
                                config.putString("name", subscriptionData.items.get(
                                        position).name);
                                config.putString("sellPrice", subscriptionData.items
                                        .get(position).sellPrice);
                                config.putString("canBuyCount", subscriptionData.items
                                        .get(position).canBuyCount);
                                config.putString("priceDifference",
                                        subscriptionData.items.get(position).priceDifference);
                                config.putString("deal", subscriptionData.items.get(
                                        position).deal);
                                config.putString("totalSellCount",
                                        subscriptionData.items.get(position).totalSellCount);
                                config.putString("status", subscriptionData.items
                                        .get(position).status);
                                config.putString("date", subscriptionData.items
                                        .get(position).date);
                                config.putString("premium", subscriptionData.items
                                        .get(position).premium);
                                mBundle.putBundle("Config", config);
                                host.doFunctionEvent(mBundle);
                            }
                        } else {
                            // show detail
                            Bundle mBundle = new Bundle();
                            mBundle.putString("FunctionType", "EventManager");
                            mBundle.putString("FunctionEvent",
                                    "SubscriptionPrefectureDetail");
                            Bundle config = new Bundle();
                            config.putString("code", subscriptionData.items.get(position).code);
                            config.putString("name", subscriptionData.items.get(position).name);
                            config.putString("sellPrice", subscriptionData.items
                                    .get(position).sellPrice);
                            config.putString("canBuyCount", subscriptionData.items
                                    .get(position).canBuyCount);
                            config.putString("priceDifference",
                                    subscriptionData.items.get(position).priceDifference);
                            config.putString("deal", subscriptionData.items.get(
                                    position).deal);
                            config.putString("totalSellCount",
                                    subscriptionData.items.get(position).totalSellCount);
                            config.putString("status", subscriptionData.items
                                    .get(position).status);
                            config.putString("date", subscriptionData.items.get(
                                    position).date);
                            config.putString("premium", subscriptionData.items.get(
                                    position).premium);
                            mBundle.putBundle("Config", config);
                            host.doFunctionEvent(mBundle);
                        }
                        // Both tap outcomes consume the up event; a swipe returns false above and
                        // any other action falls through to false below.
                        return true;
                    }
                    return false;
                }
            });
            // Tapping the head builds a stock item from only the code and name and opens its
            // detail screen with the base fragment's config.
            holder.head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final STKItem item = new STKItem();
                    item.code = subscriptionData.items.get(position).code;
                    item.name = subscriptionData.items.get(position).name;

                    ActivityNavigator.openStockDetail(activity, item, host, config);
                }
            });

            // set text
            ViewUtil
                    .fitText(holder.codeText, subscriptionData.items.get(position).code, (int) (ViewUtil.getScreenWidth(activity) / 3.0f - ViewUtil.dpToPx(activity, 5)), ViewUtil.dpToPx(activity, 16), ColorUtil.getColor(ThemeColors.TEXT));
            // Code, name and sell price each get a third of the screen width less a margin, 5 dp
            // for code and name and 10 dp for price; on a 1080 px screen that is 360 px less the
            // margin.
            ViewUtil
                    .fitText(holder.nameText, subscriptionData.items.get(position).name, (int) (ViewUtil.getScreenWidth(activity) / 3.0f - ViewUtil.dpToPx(activity, 5)), ViewUtil.dpToPx(activity, 16), ColorUtil.getColor(ThemeColors.TEXT));
            ViewUtil.fitText(holder.sellPriceText,
                    textProperties.getProperty("SUBSCRIPTION_PREFECTURE_SELL_PRICE")
                            + subscriptionData.items.get(position).sellPrice,
                    (int) (ViewUtil.getScreenWidth(activity) / 3.0f - ViewUtil.dpToPx(activity, 10)), ViewUtil.dpToPx(activity, 16), ColorUtil.getColor(ThemeColors.SELL_PRICE));

            // The lines below the head may use the full screen width and the smaller textSize.
            ViewUtil.fitText(holder.canBuyCountText,
                    textProperties
                            .getProperty("SUBSCRIPTION_PREFECTURE_CAN_BUY_COUNT")
                            + subscriptionData.items.get(position).canBuyCount,
                    (int) (ViewUtil.getScreenWidth(activity)), ViewUtil.dpToPx(activity, textSize), ColorUtil.getColor(ThemeColors.TEXT));

            //android's talk back function need this content description setting
            holder.head.setContentDescription("Column"+position);
            holder.content.setContentDescription("BodyContent"+position);

            // Colour rule for the price difference: "--" uses plain text colour, a parsed value
            // above 0 uses RISE, and zero or negative values keep FALL; "2" is RISE, "0" and
            // "-1.5" are FALL.
            int color = ColorUtil.getColor(ThemeColors.FALL);
            if (subscriptionData.items.get(position).priceDifference.equals("--")) {
                color = ColorUtil.getColor(ThemeColors.TEXT);
            } else {
                if (Float.parseFloat(subscriptionData.items.get(position).priceDifference) > 0f) {
                    color = ColorUtil.getColor(ThemeColors.RISE);
                }
            }
            ViewUtil.fitText(holder.rangeText,
                    textProperties
                            .getProperty("SUBSCRIPTION_PREFECTURE_PRICE_DIFFERENCE")
                            + subscriptionData.items.get(position).priceDifference,
                    (int) (ViewUtil.getScreenWidth(activity)), ViewUtil.dpToPx(activity, textSize), color);
            ViewUtil.fitText(holder.nowPriceText,
                    textProperties.getProperty("SUBSCRIPTION_PREFECTURE_DEAL")
                            + subscriptionData.items.get(position).deal,
                    (int) (ViewUtil.getScreenWidth(activity)), ViewUtil.dpToPx(activity, textSize), ColorUtil.getColor(ThemeColors.TEXT));
            ViewUtil.fitText(holder.sellTotalText,
                    textProperties
                            .getProperty("SUBSCRIPTION_PREFECTURE_TOTAL_SELL_COUNT")
                            + subscriptionData.items.get(position).totalSellCount,
                    (int) (ViewUtil.getScreenWidth(activity)), ViewUtil.dpToPx(activity, textSize), ColorUtil.getColor(ThemeColors.TEXT));

            // Defaults are the ended text and the stop icon; a not-started item keeps the stop
            // icon with its own text, and only a can-buy item gets the go icon.
            String status = textProperties
                    .getProperty("SUBSCRIPTION_PREFECTURE_END");
            int statusColor = ColorUtil.getColor(ThemeColors.NOT_STARTED);
            int img = DrawableRes.menu_stop;

            if (subscriptionData.items.get(position).status
                    .equals(SubscriptionData.STATUS_NOT_STARTED)) {
                // not started
                status = textProperties
                        .getProperty("SUBSCRIPTION_PREFECTURE_NOT_STARTED");
                statusColor = ColorUtil.getColor(ThemeColors.NOT_STARTED);

            } else if (subscriptionData.items.get(position).status
                    .equals(SubscriptionData.STATUS_CAN_BUY)) {
                // can buy
                status = textProperties
                        .getProperty("SUBSCRIPTION_PREFECTURE_CAN_BUY");
                statusColor = ColorUtil.getColor(ThemeColors.CAN_BUY);
                img = DrawableRes.menu_go;
            } else {
                // end
                status = textProperties
                        .getProperty("SUBSCRIPTION_PREFECTURE_END");
                statusColor = ColorUtil.getColor(ThemeColors.ENDED);
            }
            holder.buyLayout.setBackgroundColor(statusColor);
            holder.buyIcon.setImageResource(img);
            ViewUtil.fitText(holder.buyText, status, (int) (ViewUtil.getScreenWidth(activity)), ViewUtil.dpToPx(activity, textSize), ColorUtil.getColor(ThemeColors.TEXT));

            // A numeric premium gets a percent sign, so "12.5" shows as "12.5%", while "--" is
            // shown unchanged.
            String premiumValue;

            if (!subscriptionData.items.get(position).premium.equals("--")) {
                premiumValue = subscriptionData.items.get(position).premium + "%";

            } else {
                premiumValue = "--";
            }
            // Same rise/fall test as the difference text above, but picks the pie view's own
            // colour constants.
            int colorTmp = SubscriptionCirclePieView.FALL_COLOR;
            if (!subscriptionData.items.get(position).priceDifference.equals("--")) {
                if (Float.parseFloat(subscriptionData.items.get(position).priceDifference) > 0f) {
                    colorTmp = SubscriptionCirclePieView.RISE_COLOR;
                }
            }

            // The raw premium string is passed as the last argument, apart from the formatted text
            // shown as the first.
            holder.circlePieView.setData(premiumValue, 10, ColorUtil
                            .getColor(ThemeColors.TEXT),
                    textProperties
                            .getProperty("SUBSCRIPTION_PREFECTURE_PREMIUM"),
                    8,
                    ColorUtil.getColor(ThemeColors.TEXT),
                    SubscriptionCirclePieView.TRACK_COLOR,
                    colorTmp,
                    ColorUtil.getColor(ThemeColors.BACKGROUND),
                    subscriptionData.items.get(position).premium);

            // Calendar colour and style follow the same three-way status split as the badge, with
            // any status other than not started or can buy treated as ended.
            int calendarColor;
            int calendarStyle;
            if (subscriptionData.items.get(position).status
                    .equals(SubscriptionData.STATUS_NOT_STARTED)) {
                // not started
                calendarColor = ColorUtil.getColor(ThemeColors.CALENDAR_NOT_STARTED);
                calendarStyle = SubscriptionCalendarView.STYLE_NOT_STARTED;
            } else if (subscriptionData.items.get(position).status
                    .equals(SubscriptionData.STATUS_CAN_BUY)) {
                // can buy
                calendarColor = ColorUtil.getColor(ThemeColors.CALENDAR_CAN_BUY);
                calendarStyle = SubscriptionCalendarView.STYLE_CAN_BUY;
            } else {
                // end
                calendarColor = ColorUtil.getColor(ThemeColors.CALENDAR_ENDED);
                calendarStyle = SubscriptionCalendarView.STYLE_ENDED;
            }

            // The item's date string is drawn with the colour and style chosen above.
            holder.calendarView.setData(64, 72,
                    subscriptionData.items.get(position).date, 20,
                    calendarColor, 12, calendarStyle);

            return convertView;
        }

    }

}
