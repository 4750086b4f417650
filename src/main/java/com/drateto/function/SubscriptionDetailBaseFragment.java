/*
 * Shows the detail page of one subscription target and lets the user switch reminder alerts on its
 * detail rows. Header fields come from the fragment arguments or saved state. When the "S" channel
 * is connected, a detail query runs first, and its callback then starts an alert-status query. The
 * status reply is posted to messageHandler, which titles the rows, merges the server alert states
 * and refreshes the list. Row taps flip flags in detailData.alertFlags. The back key and buyButton
 * compare those flags with alertState and either send an update or leave the page.
 */
package com.drateto.function;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.network.TimeFormatter;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.skin.theme.color.ThemeColors;
import com.drateto.function.util.ActivityNavigator;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AlertData;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SubscriptionData;
import com.drateto.variable.object.SubscriptionDetail;
import com.drateto.variable.object.trade.TradeInfo2;
import com.drateto.variable.object.trade.TradeManager;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SubscriptionCalendarView;
import com.drateto.widget.SubscriptionCirclePieView;

/**
 * Abstract base for the page; onCreateView uses titleView, buyButton and backView right after
 * initContent, so a subclass's initContent has to assign all three.
 */
public abstract class SubscriptionDetailBaseFragment extends BaseFragment
{
    /**
     * rootView is inflated here in onCreateView, while titleView and bodyView belong to the
     * subclass.
     */
    protected View rootView, titleView, bodyView;
    private ImageView headIcon, buyIconView;
    private TextView codeView, nameView, sellPriceView, canBuyCountView, rangeView, nowPriceView, sellTotalView, buyView;
    protected View backView, buyButton;
    private SubscriptionCirclePieView circlePieView;
    private SubscriptionCalendarView calendarView;
    private LinearLayout buyLayout;
    private DetailAdapter listAdapter;
    private SubscriptionDetail detailData;
    /**
     * Each is read in onCreate and written back in onSaveInstanceState; priceDifference and
     * premium may hold "--", which the view code checks before parsing them as numbers.
     */
    private String code, name, sellPrice, canBuyCount, priceDifference, deal, totalSellCount, status, date, premium;// 申購標的的基本資料
    /**
     * touchDownX and touchUpX keep the x positions of one press on the top area; textSizeDp is the
     * header text size, and DetailAdapter shadows it with its own 16.
     */
    private int touchDownX = 0, touchUpX = 0, textSizeDp = 14;
    /**
     * Split from a comma-separated text property; entry i becomes the title of detail item i, so
     * it needs at least detailData.count entries.
     */
    private String[] columnKeys;
    /**
     * statusData holds the last parsed alert-status reply, and alertState holds the alert keys the
     * server reports as on; alertState is the baseline that back and buy compare the user's flags
     * against.
     */
    private AlertData statusData;
    private Bundle alertState;
    protected abstract void initContent(LayoutInflater inflater, ViewGroup container);
    private PushManager useManager;
    /**
     * Returns VISIBLE while the given "year/month/day" date is later than server time, or is the
     * same day and server time is 08:30 or earlier; otherwise it returns INVISIBLE. For a row date
     * D, server time D 08:30 gives VISIBLE, D 08:31 gives INVISIBLE, and D 09:00 gives INVISIBLE
     * through the hour check.
     */
    @SuppressLint("SimpleDateFormat")
    private int getAlertVisibility(String date)
    {
        // The substrings read the formatted server time as a four-digit year followed by two
        // digits each for month, day, hour and minute, so the string must be at least 12
        // characters long.
        String sysTime = TimeFormatter.formatDateTime(useManager.getServerTime());
        int sysYear = Integer.parseInt(sysTime.substring(0, 4));
        int sysMonth = Integer.parseInt(sysTime.substring(4, 6));
        int sysDay = Integer.parseInt(sysTime.substring(6, 8));
        int sysHour = Integer.parseInt(sysTime.substring(8, 10));
        int sysMintus = Integer.parseInt(sysTime.substring(10, 12));
        // The date must have three numeric parts separated by "/"; a non-numeric part makes
        // parseInt throw NumberFormatException.
        int year = Integer.parseInt(date.split("/")[0]);
        int month = Integer.parseInt(date.split("/")[1]);
        int day = Integer.parseInt(date.split("/")[2]);
        
        if (sysYear > year)
            return LinearLayout.INVISIBLE;
        else if (sysYear < year)
            return LinearLayout.VISIBLE;
        else
        {
            if (sysMonth > month)
                return LinearLayout.INVISIBLE;
            else if (sysMonth < month)
                return LinearLayout.VISIBLE;
            else
            {
                if (sysDay > day)
                    return LinearLayout.INVISIBLE;
                else if (sysDay == day)
                {
                    // Same day: hours after 8 close the window at once, and at hour 8 only minutes
                    // above 30 do.
                    if (sysHour > 8)
                        return LinearLayout.INVISIBLE;
                    else if (sysHour == 8 && sysMintus > 30)
                        return LinearLayout.INVISIBLE;
                    else
                        return LinearLayout.VISIBLE;
                }
                else
                    return LinearLayout.VISIBLE;
            }
        }
    }
    /**
     * Built without an explicit Looper, so it runs on the looper of the thread that constructs the
     * fragment; code 0 refreshes the list after data arrive, and codes 1 and 2 swap the alert icon
     * passed in msg.obj.
     */
    private Handler messageHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // 更新畫面
                case 0:
                    if (detailData != null)
                    {
                        for (int i = 0; i < detailData.count; i++)
                        {
                            // 將明細項目的名稱設定好
                            detailData.items.get(i).title = columnKeys[i];
                        }
                    }
                    // Scans every group for entries of this code whose state is not "0" and sets
                    // that alert key to true in both bundles. Both bundles then start equal, so a
                    // later difference can only come from a row tap. Entries with state "0" change
                    // nothing, and a missing key in either bundle reads as false.
                    if (statusData != null && statusData.alertGroups != null)
                    {
                        int depthN_Size = statusData.alertGroups.size();
                        for (int n = 0; n < depthN_Size; n++)
                        {
                            int depthM_Size = statusData.alertGroups.get(n).size();
                            for (int m = 0; m < depthM_Size; m++)
                            {
                                if (code.equals(statusData.alertGroups.get(n).get(m).stockCode))
                                {
                                    if (!statusData.alertGroups.get(n).get(m).state.equals("0"))
                                    {
                                        detailData.alertFlags.putBoolean(statusData.alertGroups.get(n).get(m).alertKey, true);
                                        alertState.putBoolean(statusData.alertGroups.get(n).get(m).alertKey, true);
                                    }
                                }
                            }
                        }
                    }
                    // Redraws the rows; getCount now returns detailData.count, so rows appear only
                    // after the detail data are parsed.
                    listAdapter.notifyDataSetChanged();
                    break;
                // 交易明細提醒點擊
                case 1:
                    ((ImageView) msg.obj).setImageResource(DrawableRes.btn_menu_alert_setting_pressed_v2);
                    break;
                // 交易明細提醒取消
                case 2:
                    ((ImageView) msg.obj).setImageResource(DrawableRes.action_bar_alert_v2);
                    break;
                default:
                    // Unknown codes are not handled here and return false.
                    return false;
            }
            return true;
        }
    });
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Loads only when no detail is held yet and channel "S" reports connected; otherwise
        // onQuoteUpdate starts the load when an event arrives with resultCode 0.
        if (detailData == null && PushManager.getInstance().isConnected("S"))
            loadDetail();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A first creation reads the fragment arguments in config; a recreation reads the values
        // that onSaveInstanceState stored under the same keys.
        if (savedInstanceState == null)
        {
            code = config.getString("code");
            name = config.getString("name");
            sellPrice = config.getString("sellPrice");
            canBuyCount = config.getString("canBuyCount");
            priceDifference = config.getString("priceDifference");
            deal = config.getString("deal");
            totalSellCount = config.getString("totalSellCount");
            status = config.getString("status");
            date = config.getString("date");
            premium = config.getString("premium");
        }
        else
        {
            code = savedInstanceState.getString("code");
            name = savedInstanceState.getString("name");
            sellPrice = savedInstanceState.getString("sellPrice");
            canBuyCount = savedInstanceState.getString("canBuyCount");
            priceDifference = savedInstanceState.getString("priceDifference");
            deal = savedInstanceState.getString("deal");
            totalSellCount = savedInstanceState.getString("totalSellCount");
            status = savedInstanceState.getString("status");
            date = savedInstanceState.getString("date");
            premium = savedInstanceState.getString("premium");
        }
        columnKeys = textProperties.getProperty("SUBSCRIPTION_PREFECTURE_DETAIL_COLUMN").split(",");
        // A new Bundle on every creation, so the alert baseline is rebuilt by the next status
        // reply rather than restored.
        alertState = new Bundle();
        if (useManager == null)
            useManager = PushManager.getInstance();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        pendingListener = true;
        super.onCreateView(inflater, container, savedInstanceState);
        initContent(inflater, container);
        // With build number 3 the title is a plain TextView, otherwise a DratetoTextView. The cast
        // must match what initContent created.
        if (GlobalConfig.buildNumber == 3) {
            ((TextView) titleView).setTextColor(ColorUtil.getColor(ThemeColors.mainText));
            ((TextView) titleView).setText(textProperties.getProperty("SUBSCRIPTION_PREFECTURE_TITLE"));
        }else {
                ((DratetoTextView) titleView).setTextColor(ColorUtil.getColor(ThemeColors.mainText));
                ((DratetoTextView) titleView).setText(textProperties.getProperty("SUBSCRIPTION_PREFECTURE_TITLE"));
        }
        
       
        // With no detail or status loaded there is nothing to compare, so the page just pops.
        // Otherwise each of the first detailData.count ALERT_KEYS is compared, and any difference
        // sends the update, whose callback pops the page after the reply. onKeyDown repeats this
        // logic for the back key.
        buyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (detailData == null || statusData == null)
                {
                    getFragmentManager().popBackStack();
                }
                else
                {
                    boolean changeAlert = false;
                    for (int i = 0; i < detailData.count; i++)
                    {
                        if (detailData.alertFlags.getBoolean(SubscriptionDetail.ALERT_KEYS[i]) != alertState.getBoolean(SubscriptionDetail.ALERT_KEYS[i]))
                        {
                            changeAlert = true;
                        }
                    }
                    if (changeAlert)
                        submitOrder();
                    else
                        getFragmentManager().popBackStack();
                }
            }
        });
        
        // Replaces the action bar's home area with the subclass's backView as a custom view.
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(backView);

        rootView = inflater.inflate(LayoutRes.fragment_subscription_prefecture_detail_layout, null);
        rootView.setBackgroundColor(ColorUtil.getColor(ThemeColors.pageBackground));
        
        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(IdRes.top);
        // Only the can-buy status gets this listener. It consumes ACTION_DOWN to keep receiving
        // the gesture, and on ACTION_UP it consumes the event only when the finger moved at most
        // 5dp. With 5dp = 10px, a press at x=100 released at x=130 moves 30px and returns false.
        if (status.equals(SubscriptionData.STATUS_CAN_BUY))
        {
            linearLayout.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        touchDownX = (int) event.getX();
                        return true;
                    }
                    else if (MotionEvent.ACTION_UP == event.getAction())
                    {
                        touchUpX = (int) event.getX();
                        if (Math.abs(touchUpX - touchDownX) > ViewUtil.dpToPx(activity, 5))
                            return false;
                        else
                        {
                            ViewUtil.getScreenWidth(activity);
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
        
        // Tapping the header opens the stock detail page for this code and name, passing config
        // along.
        LinearLayout head = (LinearLayout) rootView.findViewById(IdRes.head);
        head.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                STKItem result = new STKItem();
                result.code = code;
                result.name = name;
                ActivityNavigator.openStockDetail(activity, result, host, config);
            }
        });
        headIcon = (ImageView) rootView.findViewById(IdRes.head_img);
        headIcon.setBackgroundResource(DrawableRes.subscription_head_icon);
        headIcon.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 16);
        headIcon.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 16);
        codeView = (TextView) rootView.findViewById(IdRes.head_code);
        nameView = (TextView) rootView.findViewById(IdRes.head_name);
        sellPriceView = (TextView) rootView.findViewById(IdRes.head_buy_price);
        calendarView = (SubscriptionCalendarView) rootView.findViewById(IdRes.calendar);
        canBuyCountView = (TextView) rootView.findViewById(IdRes.canBuyCount);
        rangeView = (TextView) rootView.findViewById(IdRes.range);
        nowPriceView = (TextView) rootView.findViewById(IdRes.nowPrice);
        sellTotalView = (TextView) rootView.findViewById(IdRes.sellTotal);
        circlePieView = (SubscriptionCirclePieView) rootView.findViewById(IdRes.circle_pie);
        circlePieView.setSize((int) ViewUtil.dpToPx(activity, 47), (int) ViewUtil.dpToPx(activity, 47));
        ImageView arrow = (ImageView) rootView.findViewById(IdRes.arrow);
        arrow.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 16);
        arrow.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 16);
        arrow.setVisibility(LinearLayout.INVISIBLE);
        buyView = (TextView) rootView.findViewById(IdRes.buy);
        buyIconView = (ImageView) rootView.findViewById(IdRes.buy_icon);
        buyIconView.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 14);
        buyIconView.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 14);
        buyLayout = (LinearLayout) rootView.findViewById(IdRes.buy_layout);
        // Width fits four 14dp icons with three 5dp gaps (4*14 + 3*5 = 71dp); height is one 14dp
        // icon with 5dp above and below (24dp).
        buyLayout.getLayoutParams().width = (int) (ViewUtil.dpToPx(activity, 14) * 4 + ViewUtil.dpToPx(activity, 5) * 3);
        buyLayout.getLayoutParams().height = (int) (ViewUtil.dpToPx(activity, 14) + ViewUtil.dpToPx(activity, 5) * 2);
        
        // Code, name and sell price each get a third of the screen width minus a margin; the four
        // lines below may use the full width.
        ViewUtil.fitTextWithColor(codeView, code, (int) (ViewUtil.getScreenWidth(activity) / 3f - ViewUtil.dpToPx(activity, 5)), ViewUtil.dpToPx(activity, 16), ColorUtil.getColor(ThemeColors.mainText));
        ViewUtil.fitTextWithColor(nameView, name, (int) (ViewUtil.getScreenWidth(activity) / 3f - ViewUtil.dpToPx(activity, 5)), ViewUtil.dpToPx(activity, 16), ColorUtil.getColor(ThemeColors.mainText));
        ViewUtil.fitTextWithColor(sellPriceView, textProperties.getProperty("SUBSCRIPTION_PREFECTURE_SELL_PRICE") + sellPrice, (int) (ViewUtil.getScreenWidth(activity) / 3f - ViewUtil.dpToPx(activity, 10)), ViewUtil.dpToPx(activity, 16), ColorUtil.getColor(ThemeColors.sellPriceText));
        ViewUtil.fitTextWithColor(canBuyCountView, textProperties.getProperty("SUBSCRIPTION_PREFECTURE_CAN_BUY_COUNT") + canBuyCount, (int) ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, textSizeDp), ColorUtil.getColor(ThemeColors.mainText));
        
        // A "--" value uses the main text color, a value above zero uses the rise color, and zero
        // or a negative value keeps the fall color; for example "0" and "-1.5" both stay the fall
        // color.
        int color = ColorUtil.getColor(ThemeColors.fallText);
        if (priceDifference.equals("--"))
            color = ColorUtil.getColor(ThemeColors.mainText);
        else if (Float.parseFloat(priceDifference) > 0)
            color = ColorUtil.getColor(ThemeColors.riseText);
        ViewUtil.fitTextWithColor(rangeView, textProperties.getProperty("SUBSCRIPTION_PREFECTURE_PRICE_DIFFERENCE") + priceDifference, (int) ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, textSizeDp), color);
        ViewUtil.fitTextWithColor(nowPriceView, textProperties.getProperty("SUBSCRIPTION_PREFECTURE_DEAL") + deal, (int) ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, textSizeDp), ColorUtil.getColor(ThemeColors.mainText));
        ViewUtil.fitTextWithColor(sellTotalView, textProperties.getProperty("SUBSCRIPTION_PREFECTURE_TOTAL_SELL_COUNT") + totalSellCount, (int) ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, textSizeDp), ColorUtil.getColor(ThemeColors.mainText));
        // The defaults match the not-started case, and any status other than not-started or
        // can-buy is shown as ended; the menu_go icon is used only for can-buy.
        int backgroundColor = ColorUtil.getColor(ThemeColors.notStartedBackground);
        String buyMessage = textProperties.getProperty("SUBSCRIPTION_PREFECTURE_NOT_STARTED");
        int buyImage = DrawableRes.menu_stop;
        if (status.equals(SubscriptionData.STATUS_NOT_STARTED))
        {
            backgroundColor = ColorUtil.getColor(ThemeColors.notStartedBackground);
            buyMessage = textProperties.getProperty("SUBSCRIPTION_PREFECTURE_NOT_STARTED");
        }
        else if (status.equals(SubscriptionData.STATUS_CAN_BUY))
        {
            backgroundColor = ColorUtil.getColor(ThemeColors.canBuyBackground);
            buyMessage = textProperties.getProperty("SUBSCRIPTION_PREFECTURE_CAN_BUY");
            buyImage = DrawableRes.menu_go;
        }
        else
        {
            backgroundColor = ColorUtil.getColor(ThemeColors.endBackground);
            buyMessage = textProperties.getProperty("SUBSCRIPTION_PREFECTURE_END");
        }
        buyLayout.setBackgroundColor(backgroundColor);
        ViewUtil.fitTextWithColor(buyView, buyMessage, (int) ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, textSizeDp), ColorUtil.getColor(ThemeColors.mainText));
        buyIconView.setImageResource(buyImage);
        // Opens a trade menu built for the current status, and only when TradeManager.tradeInfo is
        // set; otherwise the tap does nothing.
        buyLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TradeInfo2 tradeInfo = TradeManager.tradeInfo;
                if (tradeInfo != null)
                    PageRouter.openTradeMenu(activity, tradeInfo.createTradeMenu(activity, status));
            }
        });

        // A "--" premium shows no text; any other value gets a "%" appended. The ring switches to
        // the rise color only for a numeric priceDifference above zero.
        String premiumText;
        if (!premium.equals("--"))
            premiumText = premium + "%";
        else
            premiumText = "";
        int ringColor = SubscriptionCirclePieView.COLOR_NORMAL;
        if (!priceDifference.equals("--") && Float.parseFloat(priceDifference) > 0)
            ringColor = SubscriptionCirclePieView.COLOR_RISE;
        circlePieView.setData(premiumText, 10, ColorUtil.getColor(ThemeColors.mainText), textProperties.getProperty("SUBSCRIPTION_PREFECTURE_PREMIUM"), 8, ColorUtil.getColor(ThemeColors.mainText), SubscriptionCirclePieView.STYLE_DEFAULT, ringColor, ColorUtil.getColor(ThemeColors.pageBackground), premium);
        
        // Uses the same three-way status split as the buy area: not-started, can-buy, and
        // everything else as ended.
        int calendarStyle = SubscriptionCalendarView.STYLE_NOT_STARTED;
        int dateBackgroundColor = ColorUtil.getColor(ThemeColors.endDateBackground);
        if (status.equals(SubscriptionData.STATUS_NOT_STARTED))
        {
            dateBackgroundColor = ColorUtil.getColor(ThemeColors.notStartedDateBackground);
            calendarStyle = SubscriptionCalendarView.STYLE_NOT_STARTED;
        }
        else if (status.equals(SubscriptionData.STATUS_CAN_BUY))
        {
            dateBackgroundColor = ColorUtil.getColor(ThemeColors.canBuyDateBackground);
            calendarStyle = SubscriptionCalendarView.STYLE_CAN_BUY;
        }
        else
        {
            dateBackgroundColor = ColorUtil.getColor(ThemeColors.endDateBackground);
            calendarStyle = SubscriptionCalendarView.STYLE_END;
        }
        calendarView.setData(64, 72, date, 20, dateBackgroundColor, 12, calendarStyle);
        ListView listView = (ListView) rootView.findViewById(IdRes.listView);
        // A cache color hint of 0 (transparent) keeps the list from drawing a solid color behind
        // rows while it scrolls over the themed background.
        listView.setCacheColorHint(0);
        listAdapter = new DetailAdapter();
        listView.setAdapter(listAdapter);
        
        return rootView;
    }
    
    /**
     * Clears every pending handler message, so a refresh posted just before the pause is dropped
     * and its effect comes only from a later reload.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        host.dismissProgress();
        messageHandler.removeCallbacksAndMessages(null);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("code", code);
        outState.putString("name", name);
        outState.putString("sellPrice", sellPrice);
        outState.putString("canBuyCount", canBuyCount);
        outState.putString("priceDifference", priceDifference);
        outState.putString("deal", deal);
        outState.putString("totalSellCount", totalSellCount);
        outState.putString("status", status);
        outState.putString("date", date);
        outState.putString("premium", premium);
    }
    
    /**
     * The back key follows the same rule as buyButton and is always consumed; other keys go to the
     * base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (detailData == null || statusData == null)
            {
                getFragmentManager().popBackStack();
            }
            else
            {
                boolean changeAlert = false;
                for (int i = 0; i < detailData.count; i++)
                {
                    if (detailData.alertFlags.getBoolean(SubscriptionDetail.ALERT_KEYS[i]) != alertState.getBoolean(SubscriptionDetail.ALERT_KEYS[i]))
                    {
                        changeAlert = true;
                    }
                }
                if (changeAlert)
                    submitOrder();
                else
                    getFragmentManager().popBackStack();
            }
            return true;
        }
        else
            return super.onKeyDown(keyCode, event);
    }
    
    /**
     * A push event with resultCode 0 reloads the detail, which again chains into the status query;
     * any other result only hides the progress indicator.
     */
    @Override
    protected void onQuoteUpdate(TelegramEvent e)
    {
        if (e.resultCode == 0)
        {
            loadDetail();
        }
        else
        {
            host.dismissProgress();
        }
    }
    
    /**
     * A negative return from send means the request did not go out, so the error text is shown and
     * the progress indicator is hidden here; otherwise statusCallback hides it.
     */
    private void loadStatus()
    {
        host.showProgress();
        int result = PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().buildAlertQuery(code), statusCallback);
        if (result < 0)
        {
            ToastUtil.showMessage(activity, getResourceText(result));
            host.dismissProgress();
        }
    }
    
    /**
     * Sends the current detailData, including the alert flags changed by row taps, for this code;
     * orderCallback handles the reply.
     */
    private void submitOrder()
    {
        host.showProgress();
        int result = PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().buildAlertUpdate(code, detailData), orderCallback);
        if (result < 0)
        {
            ToastUtil.showMessage(activity, getResourceText(result));
            host.dismissProgress();
        }
    }
    
    /**
     * On success, a parsed code of "200" or "255" posts the refresh, and any other code shows the
     * server message and leaves the page. A transport error only shows a toast and keeps the page.
     * A timeout shows a toast and leaves the page.
     */
    private TelegramCallback statusCallback = new TelegramCallback()
    {
        @Override
        public void onResponse(TelegramResponse response)
        {
            host.dismissProgress();
            if (response.resultCode == 0 && response.errorCode == 0)
            {
                if (statusData == null)
                    statusData = new AlertData();
                statusData = ParserTelegram.parseAlertStatus(new String(response.content));
                if (statusData.code.equals("200") || statusData.code.equals("255"))
                {
                    messageHandler.sendEmptyMessage(0);
                }
                else
                {
                    ToastUtil.showMessage(activity, statusData.message);
                    getFragmentManager().popBackStack();
                }
            }
            else
            {
                ToastUtil.showMessage(activity, response.message);
            }
        }
        
        @Override
        public void onTimeout()
        {
            ToastUtil.showMessage(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            host.dismissProgress();
            getFragmentManager().popBackStack();
        }
    };
    
    /**
     * Reads the message as the part after "=" in the second comma-separated field; for example
     * "a=1,msg=done" shows "done". The page pops after success or error, but stays open on
     * timeout.
     */
    private TelegramCallback orderCallback = new TelegramCallback()
    {
        @Override
        public void onResponse(TelegramResponse response)
        {
            host.dismissProgress();
            if (response.resultCode == 0 && response.errorCode == 0)
            {
                String result = new String(response.content);
                String[] parts = result.split(",");
                String message = parts[1].split("=")[1];
                ToastUtil.showMessage(activity, message);
            }
            else
            {
                ToastUtil.showMessage(activity, response.message);
            }
            getFragmentManager().popBackStack();
        }
        
        @Override
        public void onTimeout()
        {
            ToastUtil.showMessage(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            host.dismissProgress();
        }
    };
    
    /**
     * On success the progress indicator stays up, because loadStatus shows it again and
     * statusCallback hides it, so the detail and status queries always run in this order.
     */
    private TelegramCallback detailCallback = new TelegramCallback()
    {
        @Override
        public void onResponse(TelegramResponse response)
        {
            if (response.resultCode == 0 && response.errorCode == 0)
            {
                if (detailData == null)
                    detailData = new SubscriptionDetail();
                detailData = ParserTelegram.parseSubscriptionDetail(new String(response.content));
                loadStatus();
            }
            else
            {
                ToastUtil.showMessage(activity, response.message);
                host.dismissProgress();
            }
        }
        
        @Override
        public void onTimeout()
        {
            ToastUtil.showMessage(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            host.dismissProgress();
        }
    };
    
    /**
     * Entry point of the load chain; a failed send shows the error and ends the chain without
     * calling detailCallback.
     */
    private void loadDetail()
    {
        host.showProgress();
        int result = PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().buildDetailQuery(code), detailCallback);
        if (result < 0)
        {
            ToastUtil.showMessage(activity, getResourceText(result));
            host.dismissProgress();
        }
    }
    
    /**
     * Cached in each row's tag so a recycled row skips the findViewById lookups.
     */
    private class ViewHolder
    {
        TextView titleView, contentView;
        ImageView alertView;
    }
    
    /**
     * Presents detailData.items as rows; getItem and getItemId return the position, and getView
     * reads the items directly.
     */
    private class DetailAdapter extends BaseAdapter
    {
        private int textSizeDp = 16;
        
        public DetailAdapter()
        {
        }
        
        @Override
        public int getCount()
        {
            // Reports no rows until detailCallback has stored the parsed detail.
            if (detailData == null)
            {
                return 0;
            }
            else
            {
                return detailData.count;
            }
        }
        
        @Override
        public Object getItem(int position)
        {
            return position;
        }
        
        @Override
        public long getItemId(int position)
        {
            return position;
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View rowView;
            ViewHolder holder;
            // A new row is inflated and themed once; a recycled row reuses the views from its
            // ViewHolder.
            if (convertView == null)
            {
                holder = new ViewHolder();
                LayoutInflater inflater = activity.getLayoutInflater();
                rowView = inflater.inflate(LayoutRes.item_subscription_prefecture_detail, parent, false);
                rowView.setBackgroundColor(ColorUtil.getColor(ThemeColors.listItemBackground));
                rowView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) ViewUtil.dpToPx(activity, 40)));
                holder.titleView = (TextView) rowView.findViewById(IdRes.title);
                holder.titleView.setTextColor(ColorUtil.getColor(ThemeColors.listTitleText));
                holder.contentView = (TextView) rowView.findViewById(IdRes.content);
                holder.contentView.setTextColor(ColorUtil.getColor(ThemeColors.mainText));
                holder.alertView = (ImageView) rowView.findViewById(IdRes.alert);
                holder.alertView.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 20);
                holder.alertView.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 20);
                holder.alertView.setImageResource(DrawableRes.action_bar_alert_v2);
                rowView.setTag(holder);
            }
            else
            {
                rowView = convertView;
                holder = (ViewHolder) convertView.getTag();
            }
            // A recycled row keeps the text, color and icon of its previous position, so every
            // field is reset before it is filled.
            holder.alertView.setTag(position);
            holder.titleView.setText("");
            holder.contentView.setText("");
            holder.contentView.setTextColor(ColorUtil.getColor(ThemeColors.mainText));
            holder.alertView.setVisibility(LinearLayout.INVISIBLE);
            // Titles get half of the screen width minus 20dp; values get half of the width minus
            // 40dp, except at position 8.
            ViewUtil.fitText(holder.titleView, detailData.items.get(position).title, (int) ((ViewUtil.getScreenWidth(activity) - ViewUtil.dpToPx(activity, 20)) / 2f), ViewUtil.dpToPx(activity, textSizeDp));
            // Row 8 appends "%" unless its value is "--". Rows 2 and 3 hold dates, and their text
            // is highlighted while getAlertVisibility still returns VISIBLE for that date.
            if (position == 8)
            {
                if (detailData.items.get(position).value.equals("--"))
                    ViewUtil.fitText(holder.contentView, detailData.items.get(position).value, (int) ((ViewUtil.getScreenWidth(activity) - ViewUtil.dpToPx(activity, 20)) / 2f), ViewUtil.dpToPx(activity, textSizeDp));
                else
                    ViewUtil.fitText(holder.contentView, detailData.items.get(position).value + "%", (int) ((ViewUtil.getScreenWidth(activity) - ViewUtil.dpToPx(activity, 20)) / 2f), ViewUtil.dpToPx(activity, textSizeDp));
            }
            else if (position == 2 || position == 3)
            {
                ViewUtil.fitText(holder.contentView, detailData.items.get(position).value, (int) ((ViewUtil.getScreenWidth(activity) - ViewUtil.dpToPx(activity, 20) * 2) / 2f), ViewUtil.dpToPx(activity, textSizeDp));
                if (getAlertVisibility(detailData.items.get(position).value) == LinearLayout.VISIBLE)
                    holder.contentView.setTextColor(Color.parseColor("#ffffb600"));
                else
                    holder.contentView.setTextColor(ColorUtil.getColor(ThemeColors.mainText));
            }
            else
            {
                ViewUtil.fitText(holder.contentView, detailData.items.get(position).value, (int) ((ViewUtil.getScreenWidth(activity) - ViewUtil.dpToPx(activity, 20) * 2) / 2f), ViewUtil.dpToPx(activity, textSizeDp));
            }
            
            // The alert icon is shown only for items with hasAlert whose date is still open, and
            // it shows the pressed image when the flag for its alertKey is on.
            if (detailData.items.get(position).hasAlert)
            {
                holder.alertView.setVisibility(getAlertVisibility(detailData.items.get(position).value));
                if (detailData.alertFlags.getBoolean(detailData.items.get(position).alertKey))
                    holder.alertView.setImageResource(DrawableRes.btn_menu_alert_setting_pressed_v2);
                else
                    holder.alertView.setImageResource(DrawableRes.action_bar_alert_v2);
            }
            else
            {
                holder.alertView.setVisibility(LinearLayout.INVISIBLE);
            }
            
            // Taps on rows with a hidden icon do nothing. Otherwise the tap flips only
            // detailData.alertFlags and posts message 1 or 2 to swap the icon; alertState stays
            // unchanged. For example, if the server had an alert on, one tap turns the flag off,
            // the flags now differ, and leaving the page sends the update.
            rowView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (view.findViewById(IdRes.alert).getVisibility() == LinearLayout.INVISIBLE)
                        return;
                    if (detailData.alertFlags.getBoolean(detailData.items.get(position).alertKey))
                    {
                        detailData.alertFlags.putBoolean(detailData.items.get(position).alertKey, false);
                        Message message = Message.obtain();
                        message.what = 2;
                        message.obj = view.findViewById(IdRes.alert);
                        messageHandler.sendMessage(message);
                    }
                    else
                    {
                        detailData.alertFlags.putBoolean(detailData.items.get(position).alertKey.toString(), true);
                        Message message = Message.obtain();
                        message.what = 1;
                        message.obj = view.findViewById(IdRes.alert);
                        messageHandler.sendMessage(message);
                    }
                }
            });
            return rowView;
        }
    }
}
