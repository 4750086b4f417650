package com.drateto.variable.object.trade;

import app.dravatec.AccountNotifier;
import app.dravatec.AccountPreferences;
import app.dravatec.LoginSessionManager;
import app.dravatec.LoginSettings;
import app.dravatec.TradeAccountHelper;

import com.drateto.securities.object.UserGroup;

/**
 * Holds the trade side's current state for the quote pages.
 */
public class TradeManager {

    /** The trade session: always there, active (isActive()) while an account is signed in to trade. */
    public static TradeSessionInfo TradeSession = new TradeSessionInfo();

    /** The trade side's settings and texts that outlive a single session. */
    public static TradeSessionInfo tradeSession = new TradeSessionInfo();

    /** tradeSession under the name the quote pages use (the trade side's texts and settings). */
    public static final TradeSessionInfo session = tradeSession;

    /** Fingerprint sign-in support of the device. */
    public static FingerprintSupport fingerprintManager = new FingerprintSupport();

    /** The trade-info panel's hooks. */
    public static TradeInfoSupport tradeInfoDialog = new TradeInfoSupport();

    /**
     * What the trade side does for the quote pages: their orders and order settings page
     * (TradeAction's own) and the order settings loaded again (refresh); a host app may set its own.
     */
    public static TradeAction tradeAction = new TradeAction() {
        @Override
        public void refresh() {
            com.drateto.trade.setup.OrderSetup.getInstance().refresh();
        }
    };

    /**
     * tradeAction under the names the news pages use: hands every call to the trade side set
     * in tradeAction (the interface's own answers while none is set).
     */
    public static final TradeAction tradeHelper = new TradeAction() {
        @Override
        public void refresh() {
            if (tradeAction != null) {
                tradeAction.refresh();
            }
        }

        @Override
        public void showOrderSetup(android.app.Activity activity, android.view.View anchor) {
            if (tradeAction != null) {
                tradeAction.showOrderSetup(activity, anchor);
            }
        }

        @Override
        public boolean isTradable(com.drateto.variable.object.STKItem item) {
            return tradeAction != null ? tradeAction.isTradable(item) : TradeAction.super.isTradable(item);
        }

        @Override
        public void startTrade(android.app.Activity activity, com.drateto.variable.object.STKItem item, int side,
                               String kind, boolean oddLot) {
            if (tradeAction != null) {
                tradeAction.startTrade(activity, item, side, kind, oddLot);
            } else {
                TradeAction.super.startTrade(activity, item, side, kind, oddLot);
            }
        }
    };
    public static final TradeAction handler = tradeHelper;
    /** tradeHelper under the viewpager list's name. */
    public static final TradeAction TradeActions = tradeHelper;

    /** tradeSession under the name the double stock detail frame reads the trade texts and settings by. */
    public static final TradeSessionInfo Settings = tradeSession;

    /** The trade side's information for the quote, news and login pages. */
    public static TradeInfo2 tradeInfo = new TradeInfo2();

    /** The trade side's stored information (agreement flags, ...) for the quote pages. */
    public static final TradeInfoAdapter TradeInfoDialog = new TradeInfoAdapter();

    /** Whether a user is signed in to the trade service. */
    public static final TradeLoginState loginState = new TradeLoginState();

    public static final TradeManager instance = new TradeManager();

    /** instance under the name the screen detail opens the order window by (tradeWindow.open). */
    public static final TradeManager tradeWindow = instance;

    /** Opens the order page for item (kind 0: a buy at price, or the page's own price when empty). */
    public boolean open(android.app.Activity activity, com.drateto.variable.object.STKItem item, int kind, String price) {
        return openOrder(activity, item, kind == 0 ? 2 : kind, price);
    }

    /** instance under the name the classic detail places orders by (orderDialog.placeOrder). */
    public static final TradeManager orderDialog = instance;

    /** startOrder under the classic detail's name. */
    public boolean placeOrder(android.app.Activity activity, com.drateto.variable.object.STKItem item, int kind, String price) {
        return startOrder(activity, item, kind, price);
    }

    /** instance under the name the stock detail frame starts orders by (orderHelper.startOrder). */
    public static final TradeManager orderHelper = instance;

    /**
     * Starts an order for item from the stock detail frame: kind 17 an odd-lot buy, any other kind
     * a board-lot buy; price the price to order at (empty: the order page's own).
     */
    public boolean startOrder(android.app.Activity activity, com.drateto.variable.object.STKItem item, int kind, String price) {
        return openOrder(activity, item, kind == 17 ? 18 : 2, price);
    }

    /** instance under the name the stock detail's quote page opens orders by (TradeAction.openOrder). */
    public static final TradeManager TradeAction = instance;

    /** instance under the name the double stock detail frame starts orders by (Order.start). */
    public static final TradeManager Order = instance;

    /** startOrder under the double stock detail frame's name. */
    public boolean start(android.app.Activity activity, com.drateto.variable.object.STKItem item, int kind, String price) {
        return startOrder(activity, item, kind, price);
    }

    /** TradeInfoDialog under the name the double stock detail frame opens the trade information by (Info.open). */
    public static final TradeInfoAdapter Info = TradeInfoDialog;

    /** The custom lists as the trade side sees them (cloud-managed groups, synced content). */
    public static final CustomListSync customListSync = new CustomListSync();

    /** The host app's adapters, set by TradeSetup.initAdapters when the main activity starts. */
    public static AccountInfoAdapter accountInfo;
    public static LoginSessionManager loginSession;
    public static AccountNotifier accountNotifier;
    public static AccountPreferences accountPreferences;
    public static LoginSettings loginSettings;
    public static TradeAccountHelper accountHelper;

    /** The idle times of the auto logout choices ("15分鐘", "30分鐘", "1小時", "2小時"), in ms. */
    private static final long[] DEFAULT_AUTO_LOGOUT_MILLIS = {15 * 60000L, 30 * 60000L, 60 * 60000L, 120 * 60000L};

    /** Runs the idle countdown on the main looper. */
    private android.os.Handler idleHandler;

    private final Runnable autoLogout = new Runnable() {
        @Override
        public void run() {
            signOut();
        }
    };

    /**
     * Restarts the auto logout idle countdown of the signed-in trade session (a trade page came
     * back, the login flow starts): the session stays signed in, and it is signed out when the time
     * of its auto logout setting passes with no further reset. Without a session it only stops the
     * countdown.
     */
    public synchronized void reset() {
        if (idleHandler == null || idleHandler.getLooper() != android.os.Looper.getMainLooper()) {
            idleHandler = new android.os.Handler(android.os.Looper.getMainLooper());
        }
        idleHandler.removeCallbacks(autoLogout);
        TradeSessionInfo session = TradeSession;
        if (session.isActive()) {
            idleHandler.postDelayed(autoLogout, getAutoLogoutMillis(session));
        }
    }

    /** Ends the trade state of the login: a new inactive session, nobody signed in; the countdown stops. */
    public synchronized void signOut() {
        if (idleHandler != null) {
            idleHandler.removeCallbacks(autoLogout);
        }
        TradeSession = new TradeSessionInfo();
        UserGroup.getInstance().clear();
    }

    /**
     * The idle time of the session's auto logout choice: the broker's time for that position
     * (ACCInfo autoLogoutTime, ms) when it sends them, else the app's own list.
     */
    public static long getAutoLogoutMillis(TradeSessionInfo session) {
        int position = Math.max(0, session.getAutoLogoutTime());
        long[] times = com.drateto.securities.object.ACCInfo.getInstance().getAutoLogoutTime();
        if (times != null && position < times.length && times[position] > 0) {
            return times[position];
        }
        return DEFAULT_AUTO_LOGOUT_MILLIS[Math.min(position, DEFAULT_AUTO_LOGOUT_MILLIS.length - 1)];
    }

    /**
     * The preset data an order page starts from (its "GODATA"): code, volume, unit (shares per
     * lot), price, then the item's name and market type. Empty strings leave a field to the user.
     */
    public String[] createOrderData(com.drateto.variable.object.STKItem item, String volume, String unit, String price) {
        return new String[] {
                item.code == null ? "" : item.code,
                volume == null ? "" : volume,
                unit == null ? "" : unit,
                price == null ? "" : price,
                item.name == null ? "" : item.name,
                item.marketType == null ? "" : item.marketType
        };
    }

    /**
     * The group data to send instead of groupData while the broker's cloud manages the custom
     * lists (see CustomListSync.convertGroupContent), null when the page's own data goes.
     */
    public String resolveGroupName(String groupData) {
        return customListSync.convertGroupContent(groupData);
    }

    /**
     * Opens the order page for item from a quote page: orderType 2 buys, 3 sells, 18 / 19 buy /
     * sell odd lots; price is the price tapped (may be empty). Returns false when the item cannot
     * be traded here.
     */
    public boolean openOrder(android.app.Activity activity, com.drateto.variable.object.STKItem item, int orderType,
                             String price) {
        if (item == null || !tradeHelper.isTradable(item)) {
            return false;
        }
        boolean oddLot = orderType == 18 || orderType == 19;
        int side = (orderType == 3 || orderType == 19) ? 3 : 2;
        com.drateto.variable.object.STKItem order = item.clone();
        if (price != null && price.length() > 0) {
            order.extras.putString("OrderPrice", price);
        }
        tradeHelper.startTrade(activity, order, side, order.type, oddLot);
        return true;
    }

    /**
     * openOrder with the item's market type and an odd-lot flag: a market type
     * given replaces the item's on the order; oddLot turns a buy / sell (2 / 3) into an odd-lot
     * one (18 / 19).
     */
    public boolean openOrder(android.app.Activity activity, com.drateto.variable.object.STKItem item, int orderType,
                             String marketType, boolean oddLot) {
        if (item == null) {
            return false;
        }
        com.drateto.variable.object.STKItem order = item.clone();
        if (marketType != null && marketType.length() > 0) {
            order.marketType = marketType;
        }
        int type = oddLot ? (orderType == 3 ? 19 : 18) : orderType;
        return openOrder(activity, order, type, "");
    }

    /** openOrder under the name the best-five view uses. */
    public boolean openTrade(android.app.Activity activity, com.drateto.variable.object.STKItem item, int orderType,
                             String price) {
        return openOrder(activity, item, orderType, price);
    }

    /**
     * Makes a quote cell a trade link: tapping the price of item shown in view opens the order
     * page (priceType 2 buys at the bid, 3 sells at the ask, 1 buys at the tapped deal price).
     */
    public void bindPriceView(final android.widget.TextView view, final com.drateto.variable.object.STKItem item,
                              final String key, final int priceType) {
        if (view == null || item == null) {
            return;
        }
        view.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                android.content.Context c = v.getContext();
                if (c instanceof android.app.Activity) {
                    openOrder((android.app.Activity) c, item, priceType == 3 ? 3 : 2, view.getText().toString());
                }
            }
        });
    }

    /** The trade side of the start-up login (LoginManager), its completion notifier and trade servers. */
    public static TradeService tradeService = new TradeService();
    public static final TradeService.LoginNotifier loginNotifier = new TradeService.LoginNotifier();
    public static final TradeService.ServerConfig serverConfig = new TradeService.ServerConfig();
}
