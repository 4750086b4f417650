/*
 * Wires the buttons of a stock's ActionMenuView for one market, code and name. The detail and
 * favorite buttons either open a stock page or, when standalone is false, store the code in
 * AppState and go back. The trend and finance buttons request a quote and pass its first parsed
 * STKItem to the host IFunction as an event bundle. Every show, bind and attach method ends in
 * bindMenuActions; showMenu can also set two optional listeners first.
 */
package com.drateto.function;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.drateto.function.object.AppState;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.function.util.ActivityNavigator;
import com.drateto.function.util.FunctionUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.ActionMenuView;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;

import java.util.ArrayList;
import java.util.Properties;

public class StockActionMenu {

    protected Properties properties;

    /**
     * true (the default) makes the detail and favorite buttons open pages here; false hands the
     * code back to the previous page.
     */
    private boolean standalone = true;

    private IFunction function;

    private RequestBuilder requestSender;

    private PublishTelegram publisher;

    private Activity activity;

    private View anchorView;

    public StockActionMenu(Activity act, IFunction func, View anchorView) {
        this.anchorView = anchorView;
        activity = act;
        function = func;
        PropertyLoader.loadConfigProperties(activity);
        properties = PropertyLoader.loadProperties(activity);
        requestSender = RequestBuilder.getInstance();
        publisher = PublishTelegram.getInstance();
    }

    /**
     * Same as the three-argument constructor but leaves anchorView null.
     */
    public StockActionMenu(Activity act, IFunction func) {
        activity = act;
        function = func;
        PropertyLoader.loadConfigProperties(activity);
        properties = PropertyLoader.loadProperties(activity);
        requestSender = RequestBuilder.getInstance();
        publisher = PublishTelegram.getInstance();
    }

    public void showMenu(final ActionMenuView menu, final String mkt, final String code, final String name,
            final View.OnClickListener firstClickListener, final View.OnClickListener secondClickListener) {
        // The optional listeners are set only on an enabled menu, and a null one just skips its
        // setter. The main actions are bound either way.
        if (menu.enabled) {
            if (firstClickListener != null) {
                menu.setFirstOptionalListener(firstClickListener);
            }
            if (secondClickListener != null) {
                menu.setSecondOptionalListener(secondClickListener);
            }
        }
        bindMenuActions(menu, mkt, code, name);
    }

    public void bindMenuActions(final ActionMenuView menu, final String mkt, final String code, final String name) {
        menu.setOnDetailClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not standalone: the code is left in AppState with pendingFlag set, and the back
                // press returns to the earlier page.
                if (!standalone) {
                    AppState.pendingCode = code;
                    AppState.pendingFlag = true;
                    activity.onBackPressed();
                    menu.dismiss();
                    return;
                }

                STKItem item = new STKItem();
                item.code = code;
                item.market = mkt;
                item.name = name;

                // Opens the stock page with an STKItem built from the arguments and an empty
                // Bundle.
                ActivityNavigator.openStockPage(activity, function, new Bundle(), item, false);
                menu.dismiss();
            }
        });

        menu.setOnFavoriteClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the detail button, this stores only pendingCode and leaves pendingFlag as
                // it was.
                if (!standalone) {
                    AppState.pendingCode = code;
                    activity.onBackPressed();
                    menu.dismiss();
                    return;
                }

                // Drops any stored item under itemKey before the StockDetail event gets its own
                // one-item ItemSet.
                AppState.store.remove(ArgumentKeys.BundleKeys.itemKey);

                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "StockDetail");

                Bundle config = new Bundle();

                {
                    ArrayList<STKItem> itemSet = new ArrayList<STKItem>();

                    STKItem item = new STKItem();
                    item.code = code;
                    item.market = mkt;
                    item.name = name;

                    itemSet.add(item);
                    config.putParcelableArrayList("ItemSet", itemSet);
                    config.putInt("ItemPosition", 0);
                }

                bundle.putBundle("Config", config);

                // The host function receives the "StockDetail" event with ItemSet and ItemPosition
                // 0 under "Config".
                function.restoreState(bundle);
                menu.dismiss();
            }
        });

        menu.setOnTrendClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for a quote on the code, because the TrendAnalysis event needs a full
                // STKItem and not just the code.
                int token = publisher.send("S", requestSender.buildQuoteRequest(code), new TelegramCallback() {

                    @Override
                    public void onResponse(TelegramResponse response) {
                        if (response.statusCode == 0 && response.errorCode == 0) {
                            ArrayList<STKItem> stkitems = ParserTelegram.parseStockItems(ParserTelegram.ParserType.QUERY, response.payload).items;
                            // Uses only the first parsed item. A null list, an empty list or a
                            // null first item shows GetStockOptionInfoError instead.
                            if ((stkitems != null) && !stkitems.isEmpty() && (stkitems.get(0) != null)) {
                                Bundle bundle = new Bundle();
                                bundle.putString("FunctionType", "EventManager");
                                bundle.putString("FunctionEvent", "TrendAnalysis");
                                Bundle config = new Bundle();
                                config.putParcelable("stkItem", stkitems.get(0));
                                config.putString("Code", code);
                                bundle.putBundle("Config", config);
                                function.restoreState(bundle);
                            }
                            else {
                                ToastUtil.showToast(activity, properties.getProperty("GetStockOptionInfoError"));
                            }
                        }
                        else {
                            ToastUtil.showToast(activity, response.errorMessage);
                        }
                    }

                    @Override
                    public void onTimeout() {
                        ToastUtil.showToast(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

                    }
                });

                // A negative token means the send failed at once; FunctionUtil.getErrorMessage
                // gives its text.
                if (token < 0) {
                    
                    ToastUtil.showToast(activity, FunctionUtil.getErrorMessage(activity, token));
                    
                }

                // The menu closes as soon as the request is sent, before any reply; later results
                // appear as a page change or a toast.
                menu.dismiss();
            }
        });
        menu.setOnFinanceClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same flow as the trend button, but the host receives the "FinanceAnalysis"
                // event.
                int token = publisher.send("S", requestSender.buildQuoteRequest(code), new TelegramCallback() {
                    @Override
                    public void onResponse(TelegramResponse response) {
                        if (response.statusCode == 0 && response.errorCode == 0) {
                            ArrayList<STKItem> stkitems = ParserTelegram.parseStockItems(ParserTelegram.ParserType.QUERY, response.payload).items;
                            if ((stkitems != null) && !stkitems.isEmpty() && (stkitems.get(0) != null)) {
                                Bundle bundle = new Bundle();
                                bundle.putString("FunctionType", "EventManager");
                                bundle.putString("FunctionEvent", "FinanceAnalysis");
                                Bundle config = new Bundle();
                                config.putParcelable("stkItem", stkitems.get(0));
                                config.putString("Code", code);
                                bundle.putBundle("Config", config);
                                function.restoreState(bundle);
                            }
                            else {
                                ToastUtil.showToast(activity, properties.getProperty("GetStockOptionInfoError"));
                            }
                        }
                        else {
                            ToastUtil.showToast(activity, response.errorMessage);
                        }
                    }

                    @Override
                    public void onTimeout() {
                        ToastUtil.showToast(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

                    }
                });

                if (token < 0) {
                    ToastUtil.showToast(activity, FunctionUtil.getErrorMessage(activity, token));
                }

                menu.dismiss();
            }
        });
    }

    /** Wires the menu's actions for the stock; same as bindMenuActions. */
    public void attach(final ActionMenuView menu, final String mkt, final String code, final String name) {
        bindMenuActions(menu, mkt, code, name);
    }

    /** Whether the actions leave the page as a stand-alone page would; same as setStandalone. */
    public void setAutoDismiss(boolean b) {
        setStandalone(b);
    }

    /** showMenu with the stock given as (name, code, market). */
    public void showWithTrade(final ActionMenuView menu, final String name, final String code, final String mkt,
            final View.OnClickListener firstClickListener, final View.OnClickListener secondClickListener) {
        showMenu(menu, mkt, code, name, firstClickListener, secondClickListener);
    }

    /** bindMenuActions with the stock given as (name, code, market). */
    public void show(final ActionMenuView menu, final String name, final String code, final String mkt) {
        bindMenuActions(menu, mkt, code, name);
    }

    public void setStandalone(boolean b) {
        standalone = b;

    }

    // ---------------------------------------------------------------- message pages

    /** Whether the user is signed in; a menu bound while not signed in offers no trade buttons. */
    private boolean loggedIn = true;

    /**
     * Read only by bindWithTrade.
     */
    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    /** showMenu with the buy and sell buttons, which are left out while nobody is signed in. */
    public void bindWithTrade(final ActionMenuView menu, final String mkt, final String code, final String name,
                              final View.OnClickListener buyListener, final View.OnClickListener sellListener) {
        // When nobody is signed in, null is passed for both trade listeners; showMenu then skips
        // their setters, so a menu keeps any trade listeners it already had.
        showMenu(menu, mkt, code, name, loggedIn ? buyListener : null, loggedIn ? sellListener : null);
    }

    /** bindMenuActions under the name the message pages use. */
    public void bind(final ActionMenuView menu, final String mkt, final String code, final String name) {
        bindMenuActions(menu, mkt, code, name);
    }
}
