/*
 * Builds a trading screen that puts one or two order-entry pages and a set of account query pages
 * side by side in a tabbed pager, choosing the market from the "FunctionEvent" argument. onCreate
 * maps that event to an order type and an account type. The first onCreateView builds the action
 * bar and calls initPages, which fills the shared fragments and tabTitles collections that
 * TabPagerAdapter reads; later onCreateView calls reuse those pages. switchTab is the one place
 * that moves between tabs and rewires the action bar buttons for the page shown. Query telegrams
 * leave through sendQuery and come back through onTelegramReceived, which hands UI work to
 * messageHandler as numbered messages.
 */
package com.drateto.trade.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import core.common.trade.R;
import app.dravatec.TradeHost;

import com.drateto.securities.accounts.AccountRequester;
import com.drateto.securities.accounts.AccountTelegramSender;
import com.drateto.securities.accounts.IActiveMessage;
import com.drateto.securities.message.MessageListener;
import com.drateto.securities.model.ForwardId;
import com.drateto.securities.model.ForwardModel;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.object.OrderBoxHelper;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.LoginListener;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.AppUtils;
import com.drateto.securities.utility.TPParameters;
import com.drateto.telegram.parser.ParseResult;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.account.TelegramDataFactory;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.account.VerifyDialog;
import com.drateto.trade.setup.OrderBoxDialog;
import com.drateto.trade.view.AccountQueryFragment;
import com.drateto.trade.widget.AutoResizeTextView;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.StockActionHandler;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.OptionDialog;
import com.drateto.widget.PagerSlidingTabStrip;
import com.drateto.widget.StockActionDialog;
import com.drateto.widget.dialog.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Tab positions up to firstPageIndex hold order pages (BaseTrade), and every higher position holds
 * an AccountQueryFragment. Many methods cast fragments.get(currentTab) to AccountQueryFragment on
 * that basis, so they must only run while a query tab is current.
 */
public class NewOrderFrame extends BaseFragment implements IActiveMessage, LoginListener, VerifyDialog.Callback {

    /**
     * Inflated once and returned again whenever onCreateView runs while viewPager is already set,
     * so the pages and their state outlive a recreated view.
     */
    private View rootView;
    /**
     * Index shared by accountCodes, accountNames and userDetails for the chosen account;
     * onSaveInstanceState saves it and onCreate reads it back.
     */
    private int accountIndex;
    // Order frame
    private DratetoViewPager viewPager;
    /**
     * Built over the same fragments and tabTitles objects that initPages fills, so the adapter's
     * count and titles follow those collections.
     */
    private TabPagerAdapter pagerAdapter;
    /**
     * Keyed by tab position: key 0 is mainTrade, key 1 is secondaryTrade when there is one, and
     * the query pages follow as built in initPages.
     */
    private SparseArray<Fragment> fragments;
    /**
     * Titles in tab order; index 0 is the first order page's title, added in initPages before any
     * query page title.
     */
    private ArrayList<String> tabTitles;
    /**
     * Position of the shown tab, first read from the stored "NewOrderFrame_TAB" value in onCreate;
     * switchTab compares it with a new index and skips the work when they are equal.
     */
    private int currentTab = 0;
    /**
     * Starts at -1 in onCreate; sendQuery shows progress text only while this is not 1.
     */
    private int entryMode;
    /**
     * Copy of the unstripped telegram of the last request, written when message 20 sends that
     * request again.
     */
    private String lastMessage;
    /**
     * Order page at tab 0. The host activity creates it first, and initPages or createStockTrade
     * may replace it depending on order type and GlobalConfig.orderStyle.
     */
    protected BaseTrade mainTrade;
    /**
     * Option order page at tab 1. Only the futures branch of initPages sets it; other order types
     * leave it null, which is why account updates check it before use.
     */
    private BaseTrade secondaryTrade;
    /**
     * Start as one-element arrays and are replaced from userGroup for the current accountType.
     * Each code holds a "-" between its two parts; selectAccount compares codes with the dashes
     * removed.
     */
    private String[] accountCodes = { "" };
    private String[] accountNames = { "" };
    /**
     * Taken from the "TitleKey" argument. When it is non-empty and the frame opens on tab 0,
     * findTabIndex matches it against the file-name column of accountRows to pick the first tab.
     */
    private String titleKey = "";
    private UserGroup userGroup;
    private ACCInfo accInfo;
    private ImageView refreshButton;
    private ImageView filterButton;
    private UserInfo userInfo;
    /**
     * Set when onTelegramReceived consumes pendingReload; showReloadDialog's button reads it.
     */
    private boolean awaitingResult = false;
    protected List<UserDetailInfo> userDetails;
    /**
     * These four are filled by showConfirmDialog and kept as fields because the dialog's button
     * listeners read them after that method returns.
     */
    private String positiveLabel;
    private String negativeLabel;
    private String positiveTarget;
    private String negativeTarget;
    /**
     * Rows from AccountsObject for the current market: column 0 is the tab title and column 1 is
     * the name of the query page file in the app's files directory.
     */
    private String[][] accountRows;
    /** Label of the account type shown in the action bar */
    private String tabTitle = "證券";
    /** The order type of this frame */
    protected OrderType orderType = OrderType.SO;
    /**
     * Shown on order tabs and hidden on query tabs by switchTab; onCreateView may hide it from the
     * start depending on configuration.
     */
    private TextView orderMenuButton;
    /**
     * One instance, shared by the action bar back button and each order page through
     * setBackHandler.
     */
    private BackHandler backHandler;
    private TextView accountTypeText;
    /**
     * Action bar text for the chosen account, also handed to query pages through setAccountViews.
     */
    private AutoResizeTextView accountInfoText;
    private OptionDialog accountPicker;
    private VerifyDialog verifyDialog;
    /**
     * Filled by the onQueryStock reply when the looked-up stock is usable; selectedStockCode is
     * cleared at the start of each lookup.
     */
    private STKItem selectedStock;
    private String selectedStockCode;
    /**
     * True after a tab-strip click and false after a page selection; nothing in the shown code
     * reads it.
     */
    private boolean tabFromStrip;

    private TPLibAdapter tpAdapter;
    private AccountRequester accountNavigator;
    /**
     * Highest tab position that holds an order page: 0 normally, 1 for futures where the option
     * page sits at tab 1.
     */
    private int firstPageIndex = 0;
    /**
     * Both are consumed on the next successful onTelegramReceived; resetPendingFlags clears them
     * when a reply fails.
     */
    private boolean pendingReload;
    private boolean pendingRefresh;
    /**
     * Kept so that a second menu click while the order box dialog is showing does nothing.
     */
    private OrderBoxDialog setupDialog;
    private OrderBoxHelper orderBoxHelper;
    /**
     * Set to true when message 10 re-attaches the root fragment.
     */
    private boolean fragmentShowing;

    private int accountType = 0; // 0:臺股 1:期貨 2:複委託 3:海期
    /**
     * When set, the next finished query does not re-attach the root fragment.
     */
    public static boolean skipTabSwitch;

    /**
     * Retries the current query page while a retry is pending.
     */
    private boolean retryPending = false;
    /**
     * Clears the flag before calling retry, so a second run of the same runnable does nothing
     * until retryPending is set again; cancelRetry also removes it from messageHandler's queue.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (retryPending) {
                retryPending = false;
                ((AccountQueryFragment) fragments.get(currentTab))
                        .retry();
            }
        }
    };

    /**
     * Wires the quote action dialog for one stock code. Buy and sell prefill mainTrade and jump to
     * tab 0; add passes the code to the host activity as a StockActionHandler; detail, trend and
     * finance each query the stock and open another function through functionHost.restoreState.
     * Each button dismisses the dialog when done.
     */
    private void bindQuoteActions(final StockActionDialog dialog, final String productType, final String code) {
        dialog.setOnBuyListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Field order follows mainTrade.setOrderData; buy and sell arrays differ only in
                // the last field, "B" here and "S" for sell.
                String[] fields = new String[]{code, "", "1000", "C", "B"};
                mainTrade.setOrderData(fields);
                switchTab(0);
                dialog.dismiss();
            }
        });
        dialog.setOnSellListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] fields = new String[]{code, "", "1000", "C", "S"};
                mainTrade.setOrderData(fields);
                switchTab(0);
                dialog.dismiss();
            }
        });
        // The host activity must implement StockActionHandler for this cast to succeed.
        dialog.setOnAddListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StockActionHandler) hostActivity).addStock(code, productType, hostActivity);

                dialog.dismiss();
            }
        });

        dialog.setOnDetailListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A negative return from send is taken as failure, and reloadPage runs at once;
                // otherwise reloadPage runs in onResponse or onTimeout.
                if (PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().queryStock(code), new TelegramCallback() {
                    @Override
                    public void onResponse(TelegramResponse response) {
                        // Runs first on every response, before the success check.
                        functionHost.reloadPage();
                        // A reply counts as successful only when both gatewayCode and peterCode
                        // are zero; otherwise the response's own message is shown as a toast.
                        if (response.gatewayCode == 0 && response.peterCode == 0) {
                            ParseResult result = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, response.data);
                            ArrayList<STKItem> stkItems = result.items;
                            // The list must be non-null, non-empty and have a non-null first item;
                            // any other result shows the "GetStockOptionInfoError" text.
                            if (stkItems != null && !stkItems.isEmpty() && stkItems.get(0) != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("FunctionType", "EventManager");
                                bundle.putString("FunctionEvent", "StockDetail");
                                Bundle bundle1 = new Bundle();
                                // Detail receives the whole item list with position 0, while trend
                                // and finance receive only the first item plus the code.
                                bundle1.putParcelableArrayList("ItemSet", stkItems);
                                bundle1.putInt("ItemPosition", 0);
                                bundle.putBundle("Config", bundle1);
                                functionHost.restoreState(bundle);

                            } else {
                                ToastUtil.show(hostActivity,
                                        systemProperties.getProperty("GetStockOptionInfoError")
                                );
                            }
                        } else {
                            ToastUtil.show(hostActivity, response.message);
                        }
                    }

                    @Override
                    public void onTimeout() {
                        ToastUtil.show(hostActivity,
                                systemProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT")
                        );
                        functionHost.reloadPage();
                    }
                }) < 0) {
                    functionHost.reloadPage();
                }
                dialog.dismiss();
            }
        });

        dialog.setOnTrendListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same request and error handling as detail; only the target event "TrendAnalysis"
                // and the config contents differ.
                if (PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().queryStock(code), new TelegramCallback() {
                    @Override
                    public void onResponse(TelegramResponse response) {
                        functionHost.reloadPage();
                        if (response.gatewayCode == 0 && response.peterCode == 0) {
                            ParseResult result = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, response.data);
                            ArrayList<STKItem> stkItems = result.items;
                            if (stkItems != null && !stkItems.isEmpty() && stkItems.get(0) != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("FunctionType", "EventManager");
                                bundle.putString("FunctionEvent", "TrendAnalysis");
                                Bundle bundle1 = new Bundle();
                                bundle1.putParcelable("stkItem", stkItems.get(0));
                                bundle1.putString("Code", code);
                                bundle.putBundle("Config", bundle1);
                                functionHost.restoreState(bundle);

                            } else {
                                ToastUtil.show(hostActivity,
                                        systemProperties.getProperty("GetStockOptionInfoError")
                                );
                            }
                        } else {
                            ToastUtil.show(hostActivity, response.message);
                        }
                    }

                    @Override
                    public void onTimeout() {
                        ToastUtil.show(hostActivity,
                                systemProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT")
                        );
                        functionHost.reloadPage();
                    }
                }) < 0) {
                    functionHost.reloadPage();
                }
                dialog.dismiss();
            }
        });

        dialog.setOnFinanceListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow again, opening "FinanceAnalysis" with the first item and the code.
                if (PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().queryStock(code), new TelegramCallback() {
                    @Override
                    public void onResponse(TelegramResponse response) {
                        functionHost.reloadPage();
                        if (response.gatewayCode == 0 && response.peterCode == 0) {
                            ParseResult result = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, response.data);
                            ArrayList<STKItem> stkItems = result.items;
                            if (stkItems != null && !stkItems.isEmpty() && stkItems.get(0) != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("FunctionType", "EventManager");
                                bundle.putString("FunctionEvent", "FinanceAnalysis");
                                Bundle bundle1 = new Bundle();
                                bundle1.putParcelable("stkItem", stkItems.get(0));
                                bundle1.putString("Code", code);
                                bundle.putBundle("Config", bundle1);
                                functionHost.restoreState(bundle);

                            } else {
                                ToastUtil.show(hostActivity,
                                        systemProperties.getProperty("GetStockOptionInfoError")
                                );
                            }
                        } else {
                            ToastUtil.show(hostActivity, response.message);
                        }
                    }

                    @Override
                    public void onTimeout() {
                        ToastUtil.show(hostActivity,
                                systemProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT")
                        );
                        functionHost.reloadPage();
                    }
                }) < 0) {
                    functionHost.reloadPage();
                }
                dialog.dismiss();
            }
        });

    }

    /**
     * Cancels a pending retry
     */
    private void cancelRetry() {
        // Clearing the flag makes refreshRunnable skip retry even if it is already queued, and
        // removing the callback drops any queued run.
        retryPending = false;
        messageHandler.removeCallbacks(refreshRunnable);
    }

    /**
     * Goes through runOnUiThread so telegram callbacks can call it. Only a query tab (above
     * firstPageIndex) gets finishLoading; on an order tab nothing happens.
     */
    private void notifyQueryFinished() {
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentTab > firstPageIndex) {
                    ((AccountQueryFragment) fragments.get(currentTab)).finishLoading();
                }
            }
        });
    }

    /**
     * Sends the action whose id is given in brackets or braces at the start of the text
     *
     * @param responseOnTelegram
     */
    private void handleConfirmAction(String responseOnTelegram) {
        // Takes the text between the opening bracket and the first matching close. For example
        // "[A1]rest" gives "A1" and "{B2}rest" gives "B2". Text starting with neither bracket
        // leaves telegram null, and the current query page receives null plus the full text.
        String telegram = null;
        if (responseOnTelegram.startsWith("[") || responseOnTelegram.startsWith("{")) {
            if (responseOnTelegram.startsWith("[")) {
                telegram = responseOnTelegram.substring(responseOnTelegram.indexOf("[") + 1,
                        responseOnTelegram.indexOf("]"));
            } else if (responseOnTelegram.startsWith("{")) {
                telegram = responseOnTelegram.substring(responseOnTelegram.indexOf("{") + 1,
                        responseOnTelegram.indexOf("}"));
            }
        }
        ((AccountQueryFragment) fragments.get(currentTab))
                .sendConfirm(telegram, responseOnTelegram);
    }

    /**
     * Clears the user group's request queue and hides the progress text before showing the reply
     * message in an alert.
     */
    private void handleError(String responseOnTelegram) {
        userGroup.getRequestQueue()
                .clear();
        tpAdapter.service.dismissProgress();
        showAlert(responseOnTelegram);
    }

    /**
     * Posts to the UI thread so it can be called from telegram callbacks.
     */
    private void showAlert(final String content) {
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogHelper.createAlert(hostActivity, content).show();
            }
        });
    }

    /**
     * Switches to the given tab
     */
    private void switchTab(int tabSelect) {
        final int index = tabSelect;
        // Selecting the tab already shown, or a negative index, does nothing, so the button setup
        // below is not rerun for it.
        if (index >= 0 && currentTab != index) {
            // Only a query tab gets onPageLeave; after that any query page on the old tab has its
            // list selection reset to 0.
            if (currentTab > firstPageIndex) {
                ((AccountQueryFragment) fragments.get(currentTab))
                        .onPageLeave();
            }
            if (fragments.get(currentTab) instanceof AccountQueryFragment) {
                ((AccountQueryFragment) fragments.get(currentTab))
                        .setSelection(0);
            }
            // currentTab is updated before setCurrentItem, so when the pager reports the page
            // change through onPageSelected the nested switchTab call sees the same index and
            // returns without repeating this setup.
            currentTab = index;
            viewPager.setCurrentItem(index);
            // Query tab: the refresh and filter buttons get listeners bound to this index, and the
            // filter button is shown only when the page has a non-empty filter config.
            if (index > firstPageIndex) {
                ((AccountQueryFragment) pagerAdapter
                        .getItem(index)).onPageEnter();
                refreshButton.setVisibility(View.VISIBLE);
                refreshButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            ((AccountQueryFragment) pagerAdapter
                                    .getItem(index)).reload();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Drop down
                ((AccountQueryFragment) pagerAdapter
                        .getItem(index)).setFilterButton(filterButton);
                if (TextUtils.isEmpty(((AccountQueryFragment) pagerAdapter.getItem(index)).getFilterConfig())) {
                    filterButton.setVisibility(View.GONE);
                } else {
                    filterButton.setVisibility(View.VISIBLE);
                }
                filterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((AccountQueryFragment) pagerAdapter
                                .getItem(index)).showFilter();
                    }
                });

                // On query tabs the order menu is hidden; the page receives mainTrade's account
                // text, the option page's account text (null without one) and the action bar
                // account text.
                orderMenuButton.setVisibility(View.GONE);
                TextView auxiBtn = null;
                if (secondaryTrade != null) {
                    auxiBtn = secondaryTrade.accountText;
                }

                ((AccountQueryFragment) fragments.get(currentTab))
                        .setAccountViews(mainTrade.accountText,
                                auxiBtn, accountInfoText);
            } else {
                // Order tab: refresh and filter are hidden and the order menu is shown.
                refreshButton.setVisibility(View.GONE);
                filterButton.setVisibility(View.GONE);
                orderMenuButton.setVisibility(View.VISIBLE);
            }
            // Reload the query page when it has a filter.
            if (index > firstPageIndex && ((AccountQueryFragment) fragments.get(currentTab))
                    .getFilter() != null) {
                ((AccountQueryFragment) fragments.get(currentTab))
                        .reload();
            }
        }
    }

    /**
     * Called when a reply fails, so neither flag carries over to a later successful reply.
     */
    private void resetPendingFlags() {
        this.pendingRefresh = false;
        this.pendingReload = false;
    }

    /**
     * Decide which order page to display according to orderType
     */
    private void initPages() {
        // The host activity first supplies a stock order page; createStockTrade fills in a page
        // when that is null and replaces it for odd lots. The futures, overseas and sub-brokerage
        // branches below overwrite mainTrade by GlobalConfig.orderStyle, and a style outside 1 to
        // 4 keeps the host's page.
        mainTrade = ((TradeHost) hostActivity).createTradeOrder(EnumSet.EventType.SO_ORDER);
        createStockTrade();

        AccountsObject accountsObject = userGroup.getAccountsObject();
        // Stock
        if (orderType == OrderType.SO) {
            accountRows = accountsObject.getStockTabs();
            // "SODATA" marks the page as preset; without it, "SYDATA" is loaded instead and the
            // page is put in read-only mode without the preset flag.
            if (getArguments() != null) {
                mainTrade.presetData = getArguments().getStringArray("SODATA");
                if (mainTrade.presetData != null) {
                    mainTrade.hasPresetData = true;
                } else {
                    mainTrade.presetData = getArguments().getStringArray("SYDATA");
                    if (mainTrade.presetData != null) {
                        ((StockOrderTrade) mainTrade).readOnlyMode = true;
                    }
                }
            }

            // Added before any query page title, so tab title 0 lines up with fragments key 0.
            tabTitles.add("下單");
            tabTitle = "證券";

            // Odd lots
        } else if (orderType == OrderType.ODD) {
            accountRows = accountsObject.getStockTabs();
            // Same preset handling as stock, with "ODDDATA" as the editable data key and the page
            // cast to OddLotOrderPage.
            if (getArguments() != null) {
                mainTrade.presetData = getArguments().getStringArray("ODDDATA");
                if (mainTrade.presetData != null) {
                    mainTrade.hasPresetData = true;
                } else {
                    mainTrade.presetData = getArguments().getStringArray("SYDATA");
                    if (mainTrade.presetData != null) {
                        ((OddLotOrderPage) mainTrade).readOnlyMode = true;
                    }
                }
            }

            tabTitles.add("下單");
            tabTitle = "零股";

            // Futures
        } else if (orderType == OrderType.FO || orderType == OrderType.FOOption) {
            accountRows = accountsObject.getFuturesTabs();

            // Styles 1 and 2 give the same page pair; styles 3 and 4 differ only in the option
            // page class.
            if (GlobalConfig.orderStyle == 1) {
                mainTrade = new FuturesOrderPage();
                secondaryTrade = new OptionOrderPage();
            } else if (GlobalConfig.orderStyle == 2) {
                mainTrade = new FuturesOrderPage();
                secondaryTrade = new OptionOrderPage();
            } else if (GlobalConfig.orderStyle == 3) {
                mainTrade = new FuturesOrderPage2();
                secondaryTrade = new OptionOrderPage2();
            } else if (GlobalConfig.orderStyle == 4) {
                mainTrade = new FuturesOrderPage2();
                secondaryTrade = new OptionOrderPage3();
            }

            // Futures presets go to the futures page, and option presets to the option page; both
            // read "FODATA" first and then "FYDATA", and only "FODATA" sets hasPresetData.
            if (getArguments() != null) {
                if (orderType == OrderType.FO) {
                    mainTrade.presetData = getArguments().getStringArray("FODATA");
                    if (mainTrade.presetData != null) {
                        mainTrade.hasPresetData = true;
                    } else {
                        mainTrade.presetData = getArguments().getStringArray("FYDATA");
                        String[] fallbackData = mainTrade.presetData;
                    }
                } else {
                    secondaryTrade.presetData = getArguments().getStringArray("FODATA");
                    if (secondaryTrade.presetData != null) {
                        secondaryTrade.hasPresetData = true;
                    } else {
                        secondaryTrade.presetData = getArguments().getStringArray("FYDATA");
                        String[] fallbackData = secondaryTrade.presetData;
                    }
                }
            }

            tabTitle = "期權交易";
            tabTitles.add("期貨下單");
            tabTitles.add("選擇權下單");
            // Marks tab 1, the option page, as an order page, so query pages start above it.
            firstPageIndex = 1;

            // Overseas futures
        } else if (orderType == OrderType.EO || orderType == OrderType.EOOption) {
            accountRows = accountsObject.getOverseasTabs();

            // Each of styles 1 to 4 yields the same overseas futures page.
            if (GlobalConfig.orderStyle == 1) {
                mainTrade = new FuturesOrderFragment();
            } else if (GlobalConfig.orderStyle == 2) {
                mainTrade = new FuturesOrderFragment();
            } else if (GlobalConfig.orderStyle == 3) {
                mainTrade = new FuturesOrderFragment();
            } else if (GlobalConfig.orderStyle == 4) {
                mainTrade = new FuturesOrderFragment();
            }

            if (getArguments() != null) {
                mainTrade.presetData = getArguments().getStringArray("EODATA");
                if (mainTrade.presetData != null) {
                    mainTrade.hasPresetData = true;
                }
            }

            tabTitle = "海期";
            tabTitles.add("下單");

            // Sub-brokerage
        } else if (orderType == OrderType.GO) {
            accountRows = accountsObject.getSubBrokerageTabs();

            if (GlobalConfig.orderStyle == 1) {
                mainTrade = new SubBrokerageOrderPage();
            } else if (GlobalConfig.orderStyle == 2) {
                mainTrade = new SubBrokerageOrderPage2();
            } else if (GlobalConfig.orderStyle == 3) {
                mainTrade = new SubBrokerageOrderPage3();
            } else if (GlobalConfig.orderStyle == 4) {
                mainTrade = new SubBrokerageOrderPage4();
            }

            if (getArguments() != null) {
                mainTrade.presetData = getArguments().getStringArray("GODATA");
                if (mainTrade.presetData != null) {
                    mainTrade.hasPresetData = true;
                }
            }
            tabTitle = "複委託";
            tabTitles.add("下單");

        }

        // Both order pages are flagged as living inside this frame and get the shared back handler
        // before being stored.
        mainTrade.inOrderFrame = true;
        mainTrade.setBackHandler(backHandler);
        fragments.put(0, mainTrade);

        // Shifts query page keys past the option page. With the option page (offset 1) and two
        // rows, the rows get keys 2 and 3; without it (offset 0) they get keys 1 and 2.
        int offset = 0;

        // Option order page
        if (secondaryTrade != null) {
            offset = 1;
            secondaryTrade.inOrderFrame = true;
            secondaryTrade.setBackHandler(backHandler);
            fragments.put(1, secondaryTrade);
        }

        // Account query pages
        if (accountRows != null && accountRows.length > 0) {
            for (int i = offset; i < (offset + accountRows.length); i++) {
                // A row with an empty title gets neither a tab title nor a fragment; i - offset
                // maps the key back to the row.
                if (!TextUtils.isEmpty(accountRows[i - offset][0])) {

                    final String[] row = accountRows[i - offset];

                    tabTitles.add(row[0]);

                    fragments.put(i + 1, createQueryFragment(row[1]));
                }
            }
        }

    }

    /**
     * Builds a query page from the file named in column 1 of an account row, with
     * TradeActionListener as the callback for its requests and a forward listener that handles
     * stock-order forwards.
     */
    private AccountQueryFragment createQueryFragment(String filePath) {
        AccountQueryFragment fragment = new AccountQueryFragment();

        fragment.setFilterButton(filterButton);
        fragment.load("file://" + hostActivity.getFileStreamPath(filePath).getPath(), accountType, functionHost);
        fragment.setCallback(new TradeActionListener(hostActivity, functionHost));

        userGroup.getUserInfo().getId();

        fragment.setForwardListener(new AccountQueryFragment.OnForwardListener() {

            @Override
            public void onForward(ForwardId id, String responseOnTelegram) {
                // The switch to tab 0 comes first so getCurrentFragment returns mainTrade; the
                // forwarded text then arrives as an activity result with request and result code
                // 100 under "sodata", and BaseTrade pages also get it through applyForwardData
                // when non-empty.
                if (id == ForwardId.StockOrder) { // Stock Order
                    Intent intent = new Intent();
                    intent.putExtra("sodata", responseOnTelegram);
                    switchTab(0);
                    final Fragment f = getCurrentFragment();
                    f.onActivityResult(100, 100, intent);

                    if (f instanceof BaseTrade) {
                        if (!TextUtils.isEmpty(responseOnTelegram)) {
                            ((BaseTrade) f).applyForwardData(responseOnTelegram);
                        }
                    }
                }
                // Other forward targets are ignored here.
            }
        });

        return fragment;
    }

    /**
     * Thin wrapper so TradeActionListener can reach accountNavigator.
     */
    private void navigateAccount(final String account, final String requestFunction, final String requestType, final String requestBidNo) {
        accountNavigator.navigate(account, requestFunction, requestType, requestBidNo);
    }

    /**
     * pagerAdapter.getItem reads fragments.get(currentTab), so this is the page at the current
     * position.
     */
    private Fragment getCurrentFragment() {
        return pagerAdapter.getItem(currentTab);
    }

    /**
     * Two steps: find the first row with a non-empty title whose file-name column equals title,
     * then the first tab whose title equals that row's title. For rows {"Orders","q1"} and tabs
     * ["下單","Orders"], findTabIndex("q1") returns 1. If either step fails the result is -1, which
     * switchTab ignores.
     */
    private int findTabIndex(String title) {
        if (accountRows != null && accountRows.length > 0) {
            int rowIndex = 0;
            boolean isFound = false;
            for (int i = 0; i < accountRows.length; i++) {
                if (accountRows[i] != null && !TextUtils.isEmpty(accountRows[i][0])) {
                    if (TextUtils.equals(title, accountRows[i][1])) {
                        rowIndex = i;
                        isFound = true;
                        break;
                    }
                }
            }

            if (isFound) {
                int tabIndex = 0;
                isFound = false;
                for (int i = 0; i < tabTitles.size(); i++) {
                    if (TextUtils.equals(accountRows[rowIndex][0], tabTitles.get(i))) {
                        tabIndex = i;
                        isFound = true;
                        break;
                    }
                }

                if (isFound) {
                    return tabIndex;
                }
            }
        }
        return -1;
    }

    /**
     * Selects the account named in a push message and reloads the current page
     *
     * @param account
     */
    private void selectAccount(String account) {
        // Codes and names are read again from userGroup, while userDetails is loaded only when
        // still null.
        accountCodes = userGroup.getAccountCodes(
                hostActivity, accountType);
        accountNames = userGroup.getAccountNames(
                hostActivity, accountType);
        if (userDetails == null) {
            userDetails = userGroup.getUserDetails(
                    hostActivity, accountType);
        }

        // Matches the pushed account against each code with dashes removed, so "123-456" matches
        // "123456". If nothing matches, accountIndex keeps its previous value.
        for (int i = 0; i < accountCodes.length; i++) {
            if (TextUtils.equals(account, accountCodes[i].replace("-", ""))) {
                accountIndex = i;
                accountCodes[accountIndex].split("-");
                break;
            }
        }

        // Uses the same index in userDetails as in accountCodes, so the two lists must be in the
        // same order.
        userInfo.setCurrentAccount(userDetails.get(accountIndex));

        final String code = accountCodes[accountIndex];
        final String name = accountNames[accountIndex];
        // Both order pages show the account name and keep the dashed code as the view's tag.
        mainTrade.accountText.setText(name);
        mainTrade.accountText.setTag(code);

        if (secondaryTrade != null) {
            secondaryTrade.accountText.setText(name);
            secondaryTrade.accountText.setTag(code);
        }

        // Shows the account label at the text view's current width with a 16 dp size.
        ViewUtil.fitText(accountInfoText,
                userInfo.getAccount(accountType).getAccountLabel(),
                accountInfoText.getWidth(),
                (int) ViewUtil.dpToPx(hostActivity, 16)
        );

        // Only a query page has a filter to update; the push path switches to the reply tab
        // first. The IDNO, BID, ACC and PWD entries are refreshed from the user info before
        // reloading.
        if (currentTab > firstPageIndex) {
            HashMap tmpFilterResult = ((AccountQueryFragment) fragments.get(
                    currentTab)).getFilter().getFilterResult();
            tmpFilterResult.put("IDNO", userGroup.getUserInfo().getId());
            tmpFilterResult.put("BID", userGroup.getUserInfo().getAccount(accountType).getBid());
            tmpFilterResult.put("ACC", userGroup.getUserInfo().getAccount(accountType).getAccountNumber());
            tmpFilterResult.put("PWD", userGroup.getUserInfo().getPassword());
            ((AccountQueryFragment) fragments.get(currentTab)).reload();
        }
    }

    /**
     * Shows the selected account in the action bar
     */
    private void updateAccountInfo() {
        // Puts the group's selected account in the action bar. A selection found in userDetails by
        // isSameAccount sets accountIndex. A selection not in the list falls back to the group's
        // default index, or 0 if that lookup throws, without changing the group's selection. With
        // no selection, the first detail is used and stored back as the group's selection.
        UserDetailInfo selectedAccount = null;
        if (userDetails == null) {
            userDetails = userGroup.getUserDetails(hostActivity, accountType);
        }
        selectedAccount = userGroup.getSelectedAccount(
                accountType);
        if (selectedAccount != null) {
            boolean contains = false;
            int index = 0;
            for (UserDetailInfo userDetailInfo : userDetails) {
                if (userDetailInfo.isSameAccount(selectedAccount)) {
                    accountIndex = index;
                    contains = true;
                    break;
                }
                index += 1;
            }
            if (!contains) {
                // The selected account is not in the list.
                try {
                    accountIndex = userGroup.getDefaultAccountIndex(
                            hostActivity, accountType);
                } catch (Exception e) {
                    e.printStackTrace();
                    accountIndex = 0;
                }

                selectedAccount = userDetails.get(accountIndex);
            }
        } else {
            // No account selected yet: use the first one.
            selectedAccount = userDetails.get(0);

            accountIndex = 0;

            userGroup.setSelectedAccount(accountType,
                    selectedAccount);
        }

        if (selectedAccount != null) {
            // Shows the market label from tabTitle at 16 dp and "label name" in the account text,
            // fitted to its width.
            accountTypeText.setText(tabTitle);
            accountTypeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            ViewUtil.fitText(accountInfoText,
                    selectedAccount.getAccountLabel() + " " + selectedAccount.getName(),
                    accountInfoText.getWidth(), (int) ViewUtil.dpToPx(hostActivity, 16)
            );
        } else {
            accountInfoText.setText("無此類型帳號");
        }

    }

    /**
     * Shows a confirm dialog built from "message:label,target;label,target"
     */
    private void showConfirmDialog(final AccountsObject accountsObject) {
        // Reset first so values from an earlier confirm dialog cannot leak into this one.
        positiveLabel = null;
        negativeLabel = null;
        positiveTarget = null;
        negativeTarget = null;
        // Only the first confirm message is used, in the format "title:label,target;label,target".
        // For example, "Go on?:Yes,T1;No,CANCEL" gives the title "Go on?", positive "Yes" with
        // target onDestroyView, and negative "No" with target CANCEL.
        String message = accountsObject.getConfirmMessages()[0];
        String[] msgArray = message.split(":");

        final String msgTitle = msgArray[0];

        // Without a ":" only the title is set, and both labels and targets stay null.
        if (msgArray.length > 1) {
            String action = msgArray[1];
            String[] actionArray = action.split(";");
            String[] actionArray1 = actionArray[0].split(",");

            positiveLabel = actionArray1[0];

            if (actionArray1.length > 1)
                positiveTarget = actionArray1[1];

            if (actionArray.length > 1) {
                String[] actionArray2 = actionArray[1].split(",");
                negativeLabel = actionArray2[0];
                if (actionArray2.length > 1)
                    negativeTarget = actionArray2[1];
            }
        }

        AlertDialog.Builder confirm = new AlertDialog.Builder(hostActivity).setTitle("確認訊息").setMessage(msgTitle);

        if (positiveLabel == null) {
            // The positive label is null only when the message had no ":", and then the target is
            // null too, so the default text "確定" is used.
            positiveLabel = TextUtils.isEmpty(positiveTarget) ? "確定" : positiveTarget;
        }

        confirm.setPositiveButton(positiveLabel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button acts only when its target has an entry in the
                        // forward map; that entry's text goes to handleConfirmAction.
                        if (!TextUtils.isEmpty(positiveTarget)) {
                            if (accountsObject.hasForward(positiveTarget)) {
                                String tmpResponseOnTelegram = (String) accountsObject.getForwardMap()
                                        .get(
                                                positiveTarget);
                                handleConfirmAction(tmpResponseOnTelegram);
                            }
                        }
                    }
                });
        // The negative button exists only when a label was parsed. A target containing "CANCEL"
        // just hides the progress text; any other target with a forward-map entry is sent like the
        // positive one.
        if (!TextUtils.isEmpty(negativeLabel)) {
            confirm.setNegativeButton(negativeLabel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!TextUtils.isEmpty(negativeTarget)) {

                                if (negativeTarget.contains("CANCEL")) {
                                    tpAdapter.service.dismissProgress();
                                    return;
                                }

                                if (accountsObject.hasForward(negativeTarget)) {
                                    String tmpResponseOnTelegram = (String) accountsObject.getForwardMap()
                                            .get(
                                                    negativeTarget);
                                    handleConfirmAction(tmpResponseOnTelegram);
                                }
                            }
                        }
                    });
        }
        confirm.show();
    }

    /**
     * Applies the account picked in the account selection dialog
     */
    private AdapterView.OnItemClickListener accountItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            // The position is used as the index into accountCodes, accountNames and userDetails,
            // so the picker list must be in that same order.
            accountIndex = position;

            // The dashed code is split into its two parts for selectAccount, so "A-B" selects with
            // "A" and "B".
            String[] tmpArray = accountCodes[accountIndex].split("-");
            userGroup.selectAccount(
                    accountType, tmpArray[0], tmpArray[1]);
            userInfo.setCurrentAccount(userDetails.get(position));

            final String code = accountCodes[accountIndex];
            final String name = accountNames[accountIndex];
            mainTrade.accountText.setText(name);
            mainTrade.accountText.setTag(code);

            if (secondaryTrade != null) {
                secondaryTrade.accountText.setText(name);
                secondaryTrade.accountText.setTag(code);
            }

            // Unlike selectAccount, this shows the account name rather than the label.
            ViewUtil.fitText(accountInfoText, name, accountInfoText.getWidth(), (int) ViewUtil.dpToPx(hostActivity, 16));

            if (accountPicker != null) {
                accountPicker.dismiss();
            }

            // On a query page, update the filter with the new account.
            if (currentTab > firstPageIndex) {
                // On a query tab the filter's login fields are overwritten from the user info for
                // the new account before the page reloads.
                HashMap tmpFilterResult = ((AccountQueryFragment) fragments.get(currentTab)).getFilter().getFilterResult();
                tmpFilterResult.put("IDNO", userGroup.getUserInfo().getId());
                tmpFilterResult.put("BID", userGroup.getUserInfo().getAccount(accountType).getBid());
                tmpFilterResult.put("ACC", userGroup.getUserInfo().getAccount(accountType).getAccountNumber());
                tmpFilterResult.put("PWD", userGroup.getUserInfo().getPassword());

                AccountQueryFragment queryFragment = ((AccountQueryFragment) fragments.get(currentTab));
                queryFragment.reload();
            }

        }
    };

    /**
     * Pop up an account selection dialog
     */
    private void showAccountPicker() {

        // All three lists are read again on each open so the picker shows the current accounts; no
        // dialog appears when there are no codes.
        accountCodes = userGroup.getAccountCodes(
                hostActivity, accountType);
        accountNames = userGroup.getAccountNames(
                hostActivity, accountType);
        userDetails = userGroup.getUserDetails(
                hostActivity, accountType);

        if (accountCodes != null && accountCodes.length > 0) {
            OptionDialog.OptionDialogBuilder builder = new OptionDialog.OptionDialogBuilder(hostActivity);
            builder.setTitle("請選擇");
            builder.setItems(accountNames, accountItemClickListener);
            accountPicker = (OptionDialog) builder.create();
            accountPicker.show();
        }

    }

    @Override
    public void onTelegramReceived(TPTelegramData data) {
        // A reply is handled only when both gatewayCode and peterCode are zero; anything else
        // resets the pending flags and shows data.message through handleError.
        if (data.gatewayCode == 0 && data.peterCode == 0) {
            tpAdapter.service.dismissProgress();
            AccountsObject tp = (AccountsObject) data.tp;
            // An empty payload ends processing after a toast and finishLoading.
            if (tp == null) {
                Toast.makeText(hostActivity, "無資料回傳!!", Toast.LENGTH_SHORT).show();
                notifyQueryFinished();
                return;
            }
            if (!TextUtils.isEmpty(tp.getMessage())) {
                // For replies whose function id starts with "W8001" or "WBNK", a message ends
                // processing after any "@" forward below.
                boolean finishAfterMessage = data.parse_funcID.startsWith("W8001") || data.parse_funcID.startsWith("WBNK");
                // A message with no action is shown as an alert. A "W2801" reply then sends the
                // current query page's last request again without progress text; other replies
                // just finish loading.
                if (tp.getAction() == null) {
                    if (data.parse_funcID.startsWith("W2801")) {
                        showAlert(tp.getMessage());
                        sendQuery(((AccountQueryFragment) fragments.get(currentTab)).getLastRequest().telegram, null, false);
                        return;
                    }
                    showAlert(tp.getMessage());
                    notifyQueryFinished();
                    return;
                }
                // A "RELOAD" action marks the page for reload. With retry enabled and a status
                // other than "-1", message 99 reloads at once; otherwise message 22 after 100 ms
                // shows the reload dialog.
                if (tp.getAction().endsWith("RELOAD")) {
                    ((AccountQueryFragment) fragments.get(currentTab)).setNeedReload(true);
                    PendingMessage pendingMessage = new PendingMessage(tp.getMessage(), "RELOAD");
                    pendingMessage.reloadFlag = true;
                    if (accInfo.isRetryEnabled() && !"-1".equals(tp.getStatus())) {
                        messageHandler.sendMessage(messageHandler.obtainMessage(99, pendingMessage));
                    } else {
                        messageHandler.sendMessageDelayed(messageHandler.obtainMessage(22, pendingMessage), 100L);
                    }
                    return;
                }
                // An action starting with "@" shows the message and sends the forward-map entry
                // for that action as a new query; processing then goes on to the checks below.
                if (tp.getAction().startsWith("@")) {
                    showAlert(tp.getMessage());
                    String action = tp.getAction();
                    sendQuery((String) tp.getForwardMap().get(action), null, false);
                }
                if (finishAfterMessage) {
                    notifyQueryFinished();
                    return;
                }
            }
            // Confirm messages are handled by message 17, which builds the confirm dialog, and end
            // processing here.
            if (tp.getConfirmMessages() != null) {
                messageHandler.sendMessage(messageHandler.obtainMessage(17, tp));
                notifyQueryFinished();
                return;
            }
            // The pending flags are consumed here, so each applies to one successful reply only.
            if (pendingRefresh) {
                ((AccountQueryFragment) fragments.get(currentTab)).clearInput();
                pendingRefresh = false;
            }
            if (pendingReload) {
                ((AccountQueryFragment) fragments.get(currentTab)).setNeedReload(true);
                pendingReload = false;
                awaitingResult = true;
            }
            // These function ids with no message get a generic completion alert; four of them also
            // mark the page for reload below.
            if ((data.parse_funcID.startsWith("W2001") || data.parse_funcID.startsWith("W2002")
                    || data.parse_funcID.startsWith("W2011") || data.parse_funcID.startsWith("W2012")
                    || data.parse_funcID.startsWith("W1801") || data.parse_funcID.startsWith("W2801"))
                    && tp.getMessage() == null) {
                showAlert(ACCInfo.translate("A_DONE"));
            }
            if (data.parse_funcID.startsWith("W2012") || data.parse_funcID.startsWith("W2011")
                    || data.parse_funcID.startsWith("W2001") || data.parse_funcID.startsWith("W2002")) {
                ((AccountQueryFragment) fragments.get(currentTab)).setNeedReload(true);
            }
            // A page that needs requery is resent through message 20; message 10 then hides
            // progress and re-attaches the root fragment.
            if (((AccountQueryFragment) fragments.get(currentTab)).needsRequery()) {
                messageHandler.sendEmptyMessage(20);
            }
            messageHandler.sendEmptyMessage(10);
        } else {
            resetPendingFlags();
            handleError(data.message);
        }
        // Reached by both the successful fall-through and the error branch, so the query page
        // stops loading in either case.
        notifyQueryFinished();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = getActivity();
        userGroup = UserGroup.getInstance();
        accInfo = ACCInfo.getInstance();
        userInfo = userGroup.getUserInfo();
        userGroup.getAccountsObject();
        // -1 until onSendTelegram sets it to 1.
        entryMode = -1;
        // The stored tab is applied later in onCreateView, once the pages exist.
        currentTab = sqliteHelper.getInt("NewOrderFrame_TAB", 0);
        titleKey = getArguments().getString("TitleKey");
        // An unknown or absent event keeps the defaults, the stock order type and account type 0.
        if (getArguments() != null && getArguments().getString("FunctionEvent") != null) {
            String eventName = getArguments().getString("FunctionEvent");
            if (eventName.equals("SO_Order")) {
                orderType = OrderType.SO;
                accountType = 0;
            } else if (eventName.equals("ODDLOT_Order")) {
                orderType = OrderType.ODD;
                accountType = 0;
            } else if (eventName.equals("FO_Order_Future")) {
                orderType = OrderType.FO;
                accountType = 1;
            } else if (eventName.equals("FO_Order_Option")) {
                orderType = OrderType.FOOption;
                accountType = 1;
            } else if (eventName.equals("GO_Order")) {
                orderType = OrderType.GO;
                accountType = 2;
            } else if (eventName.equals("EO_Order_Future")) {
                orderType = OrderType.EO;
                accountType = 3;
            } else if (eventName.equals("EO_Order_Option")) {
                orderType = OrderType.EOOption;
                accountType = 3;
            } else if (eventName.equals("EO_Order")) {
                // the accounts pages' overseas order without separate events; options flagged
                orderType = getArguments().getBoolean("OverSeasOptionOrder") ? OrderType.EOOption : OrderType.EO;
                accountType = 3;
            }
        }

        tpAdapter = TPLibAdapter.getInstance(hostActivity);
        if (savedInstanceState != null) {
            // Restores the index saved in onSaveInstanceState.
            accountIndex = savedInstanceState.getInt("ACCOUNT_INDEX", 0);
        }

        // Created here so the back button and the order pages built later in onCreateView share
        // one handler.
        backHandler = new BackHandler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Marks this function as needing a logged-in user.
        functionHost.setLoginRequired(true);

        // Actionbar
        View customActionBarLayout = inflater.inflate(R.layout.fragment_accounts_actionbar_v2, container, false);
        ImageView backBtn = (ImageView) customActionBarLayout.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backHandler.goBack();
            }
        });

        accountInfoText = (AutoResizeTextView) customActionBarLayout.findViewById(R.id.accountInfo);

        accountTypeText = (TextView) customActionBarLayout.findViewById(R.id.accountInfo_type);

        LinearLayout linearLayout = (LinearLayout) customActionBarLayout.findViewById(
                R.id.accountInfo_linearlayout);
        // Tapping the account area opens the picker; with exactly one account code the tap and the
        // background are removed.
        linearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showAccountPicker();
            }
        });

        accountCodes = userGroup.getAccountCodes(
                hostActivity, accountType);
        if (accountCodes.length == 1) {
            linearLayout.setBackgroundColor(Color.TRANSPARENT);
            linearLayout.setOnClickListener(null);
        }

        refreshButton = (ImageView) customActionBarLayout.findViewById(R.id.refreshBtn);

        filterButton = (ImageView) customActionBarLayout.findViewById(R.id.filterBtn);

        orderMenuButton = (TextView) customActionBarLayout.findViewById(R.id.iv_order_menu);
        orderMenuButton.setVisibility(View.VISIBLE);

        // The order box menu is hidden when the "FORCE_DISABLE_ORDERBOX" property is "Y" or when
        // the broker condition holds; otherwise a click opens the order box dialog.
        if (functionProperties.getProperty("FORCE_DISABLE_ORDERBOX", "N").equals("Y")) {
            orderMenuButton.setVisibility(View.GONE);
        } else if (!accInfo.isOrderBoxAllowed() && accInfo.getBrokerId().equals("TCB")) {
            orderMenuButton.setVisibility(View.GONE);
        } else {
            orderMenuButton.setVisibility(View.VISIBLE);
            orderMenuButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A click while the dialog is still showing is ignored, so at most one order
                    // box dialog is open.
                    if (setupDialog != null && setupDialog
                            .isShowing()) {
                        return;
                    }

                    // The soft keyboard is hidden before the dialog appears over rootView.
                    PropertyLoader.hideKeyboard(hostActivity);

                    setupDialog = new OrderBoxDialog(hostActivity);
                    setupDialog.setCancelable(true);
                    setupDialog.show(rootView);
                    setupDialog.setOnDismissListener(new OrderBoxDialog.OnDismissListener() {

                        @Override
                        public void dismiss() {
                            // Closing the dialog rebuilds the order box helper for the current
                            // broker.
                            orderBoxHelper = new OrderBoxHelper(
                                    hostActivity, accInfo.getBrokerId());
                        }
                    });
                }
            });
        }

        // 16: show the custom view
        getActionBarCompat().setDisplayOptions(16);
        getActionBarCompat().setCustomView(customActionBarLayout);

        // The pages already exist: only refresh the action bar state.
        if (viewPager != null) {

            // On a returning view only the action bar is refreshed; the pages and currentTab are
            // kept.
            updateAccountInfo();

            // These listeners read currentTab at click time, unlike switchTab's listeners, which
            // capture the index of the tab they were set up for.
            refreshButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        ((AccountQueryFragment) pagerAdapter
                                .getItem(currentTab))
                                .reload();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            filterButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((AccountQueryFragment) pagerAdapter
                            .getItem(currentTab))
                            .showFilter();
                }
            });

            // Change layout in different status.

            if (pagerAdapter
                    .getItem(currentTab) instanceof BaseTrade) {
                orderMenuButton.setVisibility(View.VISIBLE);
                ((BaseTrade) pagerAdapter
                        .getItem(currentTab))
                        .setOrderData(null);
            } else {

                refreshButton.setVisibility(View.VISIBLE);

                if (TextUtils.isEmpty(((AccountQueryFragment) pagerAdapter
                        .getItem(currentTab))
                        .getFilterConfig())) {
                    filterButton.setVisibility(View.GONE);
                } else {
                    filterButton.setVisibility(View.VISIBLE);
                }

                orderMenuButton.setVisibility(View.GONE);

                TextView auxiBtn = null;
                if (secondaryTrade != null) {
                    auxiBtn = secondaryTrade.accountText;
                }
                ((AccountQueryFragment) fragments.get(currentTab))
                        .setAccountViews(mainTrade.accountText, auxiBtn, accountInfoText);
                messageHandler.sendEmptyMessageDelayed(1, 2000);
            }

            return rootView;

        } else {
            // First creation: pages are built, the pager and tab strip are wired, and the first
            // tab is chosen.
            rootView = inflater.inflate(R.layout.fragment_new_order_frame, container, false);
            {
                viewPager = (DratetoViewPager) rootView.findViewById(R.id.viewpager);
                fragments = new SparseArray<Fragment>();
                tabTitles = new ArrayList<String>();

                initPages();

                pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments, tabTitles);
                viewPager.setAdapter(pagerAdapter);
                // The offscreen limit equals the page count, so the pager keeps every page instead
                // of releasing far ones.
                viewPager.setOffscreenPageLimit(fragments.size());

                PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
                // Both the tab click and the page change call switchTab; when one follows the
                // other for the same tab, the second call finds currentTab already equal and does
                // nothing.
                tabStrip.setOnTabListener(new PagerSlidingTabStrip.OnTabListener() {
                    @Override
                    public void onTabClick(int position) {
                        // Switch tab
                        switchTab(position);
                        AppUtils.hideSoftInput(hostActivity);
                        tabFromStrip = true;
                    }

                });
                tabStrip.setViewPager(viewPager);
                tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Switch tab
                        switchTab(position);
                        AppUtils.hideSoftInput(hostActivity);
                        tabFromStrip = false;

                    }

                });
            }

            // A pushed order or deal message passed in the arguments is marked handled and
            // processed 500 ms later through message 3 or 4, which end in handleActiveMessage.
            if (getArguments().containsKey("ActiveMessage")) {
                ActiveMessage oldMessage = (ActiveMessage) getArguments().getParcelable("ActiveMessage");
                if (oldMessage != null) {
                    oldMessage.setHandled(true);
                    // Delay so the pages are ready before the message is handled.
                    if (oldMessage.isOrder()) {
                        messageHandler.sendMessageDelayed(messageHandler.obtainMessage(3, oldMessage),
                                500
                        );
                    } else if (oldMessage.isDeal()) {
                        messageHandler.sendMessageDelayed(messageHandler.obtainMessage(4, oldMessage),
                                500
                        );
                    }
                }
            } else if (currentTab == 0 && orderType == OrderType.FOOption) {
                switchTab(1);
            } else if (currentTab == 0 && !TextUtils.isEmpty(titleKey)) {
                messageHandler.sendMessageDelayed(
                        messageHandler.obtainMessage(5, Integer.valueOf(findTabIndex(titleKey))), 500);
            } else {
                // The pager starts on page 0, so the stored tab is selected from there.
                int startTab = currentTab;
                // Needed because switchTab does nothing when the index equals currentTab; a stored
                // tab of 3 becomes switchTab(3) from 0, so the query page setup runs.
                currentTab = 0;
                switchTab(startTab);
            }

            // Runs on every first-creation path, after the tab choice above.
            updateAccountInfo();

            return rootView;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate when the frame is recreated.
        outState.putInt("ACCOUNT_INDEX", accountIndex);
    }

    /**
     * Creates the stock order page when the host did not supply one
     */
    protected void createStockTrade() {
        // Only fills mainTrade when the host supplied none, choosing the class by
        // GlobalConfig.orderStyle; style 4 picks by stock or odd-lot type.
        if (mainTrade == null) {
            if (GlobalConfig.orderStyle == 1) {
                mainTrade = new BasicStockOrderTrade();
            } else if (GlobalConfig.orderStyle == 2) {
                mainTrade = new SimpleStockOrderTrade();
            } else if (GlobalConfig.orderStyle == 3) {
                mainTrade = new StockOrderTrade();
            } else if (GlobalConfig.orderStyle == 4) {
                if (orderType == OrderType.SO) {
                    mainTrade = new StockOrderTrade4();
                } else if (orderType == OrderType.ODD) {
                    mainTrade = new OddLotOrderPage();
                }
            }
        }
        // odd lots always get the odd-lot page (initPages' ODD branch casts it so), whatever the style
        if (orderType == OrderType.ODD) {
            mainTrade = new OddLotOrderPage();
        }
    }

    @Override
    public boolean isTradePage() {
        return true;
    }

    /**
     * Sends a query telegram
     *
     * @param telegram       telegram text, optionally prefixed by an id in brackets or braces
     * @param loadingMessage progress text, or null for the default text
     * @param showLoading    whether to show the progress text
     */
    public boolean sendQuery(String telegram, final String loadingMessage, final boolean showLoading) {
        // Any pending retry is cancelled first, so a new query is not followed by a retry of an
        // older one.
        if (accInfo.isRetryEnabled()) {
            cancelRetry();
        }
        // Returns false only for a null or empty telegram; otherwise the telegram is sent and true
        // is returned.
        if (!TextUtils.isEmpty(telegram)) {

            // Strips an id prefix by dropping everything up to and including the first ']' (or
            // else the first '}'). For example, "[onCreateView]ABC" becomes "ABC". A text with neither is
            // sent whole.
            if (telegram.indexOf("]") != -1) {
                telegram = telegram.substring(telegram.indexOf("]") + 1);
            } else if (telegram.indexOf("}") != -1) {
                telegram = telegram.substring(telegram.indexOf("}") + 1);
            }
            // entryMode becomes 1 once a sub page sends through onSendTelegram, and nothing in
            // this class sets it back after onCreate. From then on this method shows no progress text.
            if (entryMode != 1) {
                if (showLoading) {
                    if (TextUtils.isEmpty(loadingMessage)) {
                        tpAdapter.service.showProgress("進入功能頁面中...");
                    } else {
                        tpAdapter.service.showProgress(loadingMessage);
                    }
                }
            }
            // This frame is the reply listener, so the answer arrives in onTelegramReceived.
            tpAdapter.service.send(this,
                    telegram);
        } else {
            return false;
        }

        return true;
    }

    @Override
    public void onItemsSelected(String[] selectedData) {

    }

    @Override
    public void onEvent(String s1, String s2, String s3, Object o1) {

    }

    @Override
    public void onMessage(String msgtype, String msg) {

    }

    /**
     * These column and detail callbacks forward to the current query page and cast it, so they
     * assume a query tab is shown.
     */
    @Override
    public void onShowColumns(View anchor, String[] columnNames) {
        ((AccountQueryFragment) fragments.get(currentTab))
                .showColumns(anchor, columnNames);
    }

    @Override
    public void onColumnsSelected(String[] columnNames, View anchor) {
        ((AccountQueryFragment) fragments.get(currentTab))
                .selectColumns(columnNames, anchor);
    }

    @Override
    public void onShowDetail(Context context, View anchor, String[] columnNames) {
        ((AccountQueryFragment) fragments.get(currentTab))
                .showDetail(hostActivity, anchor, columnNames);
    }

    @Override
    public void onItemToggled(View view, String item, boolean checked) {
        ((AccountQueryFragment) fragments.get(currentTab))
                .toggleItem(view, item, checked);
    }

    @Override
    public void onActiveMessageReceived(IActiveMessage.ActiveType type, Object message) {

    }

    @Override
    public void handleActiveMessage(IActiveMessage.ActiveType type, Object message) {
        // Handles only trade messages with a market. When the market fits this frame (stock for
        // the stock and odd-lot types, futures only for the futures type, overseas only for the
        // overseas futures type, sub-brokerage for its type), it switches to the order or deal
        // reply tab and selects the pushed account. Any other market opens the matching frame
        // instead.
        ActiveMessage activeMessage = (ActiveMessage) message;
        if (activeMessage.isTradeMessage() && !TextUtils.isEmpty(activeMessage.market)) {
            if (TextUtils.equals("S", activeMessage.market) && (orderType == OrderType.SO || orderType == OrderType.ODD)) {

                if (TextUtils.equals(activeMessage.type, "ORDER")) {
                    switchTab(findTabIndex(TPParameters.getInstance().getStockOrderReplyTitle()));
                } else if (TextUtils.equals(activeMessage.type, "DEAL")) {
                    switchTab(findTabIndex(TPParameters.getInstance().getStockDealReplyTitle()));
                }
                // The tab switch comes first so selectAccount updates the filter of the reply tab.
                selectAccount(activeMessage.getAccount());
            } else if (TextUtils.equals("F", activeMessage.market) && orderType == OrderType.FO) {
                if (TextUtils.equals(activeMessage.type, "ORDER")) {
                    switchTab(findTabIndex(TPParameters.getInstance().getFuturesOrderReplyTitle()));
                } else if (TextUtils.equals(activeMessage.type, "DEAL")) {
                    switchTab(findTabIndex(TPParameters.getInstance().getFuturesDealReplyTitle()));
                }
                selectAccount(activeMessage.getAccount());
            } else if (TextUtils.equals("E", activeMessage.market) && orderType == OrderType.EO) {
                if (TextUtils.equals(activeMessage.type, "ORDER")) {
                    // Overseas and sub-brokerage reply tabs are found by fixed titles rather than
                    // by TPParameters.
                    switchTab(findTabIndex("委回"));
                } else if (TextUtils.equals(activeMessage.type, "DEAL")) {
                    switchTab(findTabIndex("成回"));
                }
                selectAccount(activeMessage.getAccount());
            } else if (TextUtils.equals("G", activeMessage.market) && orderType == OrderType.GO) {
                if (TextUtils.equals(activeMessage.type, "ORDER")) {
                    switchTab(findTabIndex("委回"));
                } else if (TextUtils.equals(activeMessage.type, "DEAL")) {
                    switchTab(findTabIndex("成回"));
                }
                selectAccount(activeMessage.getAccount());
            } else {
                /*
                 * A message for another market opens the order frame of that market
                 */
                if ((activeMessage.market != null) && (activeMessage.type != null)) {
                    String eventId = "";
                    String titleKey = "";
                    // A type other than "ORDER" is treated as a deal reply. A market outside the
                    // four listed leaves both the event and the title key empty.
                    if (activeMessage.market.equals("S")) {
                        // Order reply
                        if (activeMessage.type.equals("ORDER")) {
                            titleKey = TPParameters.getInstance().getStockOrderReplyTitle();
                            eventId = "SO_Order";
                        }
                        // Deal reply
                        else {
                            titleKey = TPParameters.getInstance().getStockDealReplyTitle();
                            eventId = "SO_Order";
                        }
                    } else if (activeMessage.market.equals("F")) {
                        // Futures order reply
                        if (activeMessage.type.equals("ORDER")) {
                            titleKey = TPParameters.getInstance().getFuturesOrderReplyTitle();
                            eventId = "FO_Order_Future";
                        }
                        // Deal reply
                        else {
                            titleKey = TPParameters.getInstance().getFuturesDealReplyTitle();
                            eventId = "FO_Order_Future";
                        }
                    } else if (activeMessage.market.equals("E")) {
                        // Overseas futures order reply
                        if (activeMessage.type.equals("ORDER")) {
                            titleKey = "ActivePopMsg_E_ORDER";
                            eventId = "EO_Order_Future";
                        }
                        // Deal reply
                        else {
                            titleKey = "ActivePopMsg_E_DEAL";
                            eventId = "EO_Order_Future";
                        }
                    } else if (activeMessage.market.equals("G")) {
                        // Sub-brokerage order reply
                        if (activeMessage.type.equals("ORDER")) {
                            titleKey = "ActivePopMsg_G_ORDER";
                            eventId = "GO_Order";
                        }
                        // Deal reply
                        else {
                            titleKey = "ActivePopMsg_G_DEAL";
                            eventId = "GO_Order";
                        }
                    }
                    // The new frame receives titleKey in its config, so its onCreateView picks the
                    // reply tab by findTabIndex.
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", eventId);
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("TitleKey", titleKey);
                    bundle1.putBoolean("Back", false);
                    bundle.putBundle("Config", bundle1);
                    functionHost.restoreState(bundle);
                }
            }
        }
    }

    /**
     * onCreate maps SO and ODD to account type 0, FO and FOOption to 1, GO to 2, and EO and EOOption to
     * 3.
     */
    public enum OrderType {
        SO, FO, FOOption, GO, EO, EOOption, ODD
    }

    /**
     * Carries a reply message to messageHandler: message is the text, type tags its kind ("RELOAD"
     * in the shown code), and reloadFlag goes to setNeedReload in message 99.
     */
    class PendingMessage {
        String message;
        String type;
        boolean reloadFlag;

        public PendingMessage(String message, String type) {
            this.message = message;
            this.type = type;
            reloadFlag = false;
        }
    }

    /**
     * Callback given to each query page. Requests, sends and forwards are passed on to the outer
     * frame's sendQuery, navigateAccount, switchTab and order pages; the empty methods ignore
     * their events.
     */
    public class TradeActionListener implements AccountTelegramSender.AccountSubPageCallback {
        private Activity hostActivity;
        private IFunction functionHost;

        public TradeActionListener(Activity hostActivity, IFunction functionHost) {
            this.hostActivity = hostActivity;
            this.functionHost = functionHost;
        }

        @Override
        public void onAccountNavigate(String account, String requestFunction, String requestType, String requestBidNo) {
            navigateAccount(account, requestFunction, requestType, requestBidNo);
        }

        @Override
        public void onPassword(String password) {

        }

        @Override
        public void onGroupChanged(String groupId) {

        }

        /**
         * Reads the action bar account text at call time.
         */
        public String getAccountInfoText() {
            return accountInfoText.getText()
                    .toString();
        }

        /**
         * Title of the tab currently shown, from the adapter's title list.
         */
        public String getTabTitle() {
            return pagerAdapter.getPageTitle(currentTab).toString();
        }

        @Override
        public boolean onSendTelegram(String telegram, String loadingMessage) {
            // From here on sendQuery stops showing progress text; a null loading message sends
            // without progress in any case.
            entryMode = 1;
            if (loadingMessage == null) {
                return sendQuery(telegram,
                        null, false);
            }
            return sendQuery(telegram,
                    loadingMessage, true);
        }

        @Override
        public void onShowVerifyDialog(String[] stockInfo, List<View> viewList, String[] tabTitles, Boolean isAccountChangeable) {
            // The verify dialog opens only when the detail dialog setting is on, and is given the
            // first account code.
            if (accInfo.isDetailDialogEnabled()) {

                verifyDialog = VerifyDialog.newInstance();
                verifyDialog.setCallback(NewOrderFrame.this);
                verifyDialog.init(hostActivity, stockInfo, tabTitles);
                verifyDialog.setAccount(accountCodes[0]);
                verifyDialog.setRootView(rootView);
                verifyDialog.show();
            }

        }

        @Override
        public boolean onSendRequest(AccountTelegramSender.AccountSubPageCallback.AccountSubPageRequest request) {
            String telegram = request.telegram;
            String loadingMessage = request.loadingMessage;
            // Progress text is shown exactly when the request carries a loading message.
            return sendQuery(telegram, loadingMessage, loadingMessage != null);
        }

        @Override
        public void onBack() {
            // Pops the back stack of the fragment manager that holds this frame.
            getFragmentManager().popBackStack();
        }

        @Override
        public View createView(String[] data) {
            // Returning null means no custom view is supplied to the query page.
            return null;
        }

        @Override
        public void onRequestFinished(AccountTelegramSender.AccountSubPageCallback.AccountSubPageRequest request) {

        }

        @Override
        public void onTitleChanged(String tabTitle) {

        }

        @Override
        public void onBidChanged(String bid) {

        }

        @Override
        public void onDataReceived(String[] data) {

        }

        @Override
        public void onForwardModel(String originalString, ForwardModel model) {

        }

        @Override
        public void onQueryModel(String originalString, ForwardModel model) {

        }

        @Override
        public void onRowSelected(String[] data) {

        }

        @Override
        public void onForward(ForwardId forwardId, Object data) {
            // Stock, sub-brokerage and overseas order forwards prefill mainTrade and go to tab 0,
            // except in the odd-lot frame, which opens a stock order frame with the data as
            // "SODATA".
            if (forwardId == ForwardId.StockOrder || forwardId == ForwardId.SubBrokerageOrder || forwardId == ForwardId.OverseasFuturesOrder) {

                if (orderType == OrderType.ODD) {
                    Bundle bundle = new Bundle();
                    Bundle tmpBundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "SO_Order");

                    tmpBundle.putStringArray("SODATA", (String[]) data);
                    tmpBundle.putBoolean("Back", false);
                    bundle.putBundle("Config", tmpBundle);
                    functionHost.restoreState(bundle);
                } else {
                    mainTrade.setOrderData((String[]) data);
                    switchTab(0);
                }

            } else if (forwardId == ForwardId.FuturesOptionsOrder) {
                // Field 4 of the forwarded array picks the page: non-empty goes to the option page
                // on tab 1, empty to the futures page on tab 0.
                if (!TextUtils.isEmpty(((String[]) data)[4])) {
                    secondaryTrade.setOrderData((String[]) data);
                    switchTab(1);
                } else {
                    mainTrade.setOrderData((String[]) data);
                    switchTab(0);
                }
            } else if (forwardId == ForwardId.OddLotOrder) {
                // The odd-lot forward is the mirror case: handled here in the odd-lot frame, and
                // opened as an odd-lot frame with "ODDDATA" from any other.
                if (orderType == OrderType.ODD) {
                    mainTrade.setOrderData((String[]) data);
                    switchTab(0);
                } else {
                    Bundle bundle = new Bundle();
                    Bundle tmpBundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "ODDLOT_Order");

                    tmpBundle.putStringArray("ODDDATA", (String[]) data);
                    tmpBundle.putBoolean("Back", false);
                    bundle.putBundle("Config", tmpBundle);
                    functionHost.restoreState(bundle);
                }
            } else {
                // Any other forward id carries a stock code; each item of the quote reply is
                // posted as message 2, which opens the quote action dialog.
                final String stockCode = (String) data;
                PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().queryStock(stockCode), new TelegramCallback() {
                    @Override
                    public void onResponse(TelegramResponse response) {
                        if (response.peterCode == 0 && response.gatewayCode == 0) {
                            ParseResult result = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, PropertyLoader.decode(response.data));
                            for (int i = 0; i < result.items.size(); i++) {
                                Message message = Message.obtain();
                                message.obj = result.items.get(i);
                                message.what = 2;
                                messageHandler.sendMessage(message);
                            }
                        }
                    }

                    @Override
                    public void onTimeout() {
                        ToastUtil.show(hostActivity,
                                "伺服器回應逾時。"
                        );
                    }
                });
            }
        }

        @Override
        public void onQueryStock(String[] stockInfo) {
            // Picks the code to look up: with the detail dialog on, field 6, plus ".OD" when field
            // 16 contains "盤中" (so "1234" becomes "1234.OD"); otherwise field 1.
            selectedStockCode = null;
            String requestBidNo;
            if (accInfo.isDetailDialogEnabled()) {
                if (!TextUtils.isEmpty(stockInfo[16]) && stockInfo[16].contains("盤中")) {
                    requestBidNo = stockInfo[6] + ".OD";
                } else {
                    requestBidNo = stockInfo[6];
                }
            } else {
                requestBidNo = stockInfo[1];
            }

            PublishTelegram publish = PublishTelegram.getInstance();
            // The target of the request comes from getTarget for that code.
            publish.send(
                    publish.getTarget(requestBidNo,
                            true),
                    RequestBuilder.getInstance()
                            .queryStockInfo(requestBidNo),
                    new TelegramCallback() {

                        @Override
                        public void onResponse(TelegramResponse response) {
                            if (response.isSuccess()) {
                                String funcID = TelegramDataFactory.createTelegram(hostActivity, response).funcID;
                                // Only a reply whose function id is "GETSTK" is parsed; any other
                                // successful reply reports that the product was not found.
                                if ("GETSTK".equals(funcID)) {
                                    ParseResult result = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
                                            PropertyLoader.decode(response.data));

                                    ArrayList<STKItem> stkItems = result.items;
                                    STKItem item = stkItems.get(0);
                                    if (item != null && item.error == null) {
                                        // A first item without a name or market type, or with
                                        // market type "ZZ", is reported as unavailable through
                                        // message 6.
                                        if (item.name == null || item.marketType == null || item.marketType.equals("ZZ")) {
                                            messageHandler.sendMessage(messageHandler.obtainMessage(6,
                                                    ACCInfo.translate(
                                                            "O_STOCK_UNAVAILBLE")));
                                            return;
                                        }
                                        selectedStock = item;
                                        selectedStockCode = item.code;
                                        // With the detail dialog on, the stock goes to the open
                                        // verify dialog; otherwise message 8 is posted.
                                        if (accInfo.isDetailDialogEnabled()) {
                                            if (verifyDialog != null) {
                                                verifyDialog.setStockItem(selectedStock);
                                            }
                                        } else {
                                            messageHandler.sendEmptyMessage(8);
                                        }

                                    } else {
                                        // Message 6 shows the item's own error text, or the
                                        // not-found text when the item is null.
                                        messageHandler.sendMessage(messageHandler.obtainMessage(6,
                                                item != null ? item.error : "查無此商品!"));
                                    }
                                } else {
                                    messageHandler.sendMessage(messageHandler.obtainMessage(6, "查無此商品!"));
                                }

                            } else {
                                messageHandler.sendMessage(messageHandler.obtainMessage(6, response.message));
                            }
                        }

                        @Override
                        public void onTimeout() {
                            // Timeouts are reported through the same message 6 alert.
                            messageHandler.sendMessage(messageHandler.obtainMessage(6, "發送帳務電文逾時!"));
                        }
                    });
        }

    }

    /**
     * Reads the frame's own fragments and tabTitles objects rather than copies, so
     * getItem(position) is fragments.get(position) and getCount is the number of stored pages.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        private SparseArray<Fragment> fragmentList;
        private ArrayList<String> titleList;

        public TabPagerAdapter(FragmentManager fm, SparseArray<Fragment> fragments, ArrayList<String> titles) {
            super(fm);
            this.fragmentList = fragments;
            this.titleList = titles;
        }

        @Override
        public int getCount() {
            if (fragmentList == null)
                return 0;
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleList.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        /**
         * Pages are always recreated when the data set changes (-2: position none)
         */
        @Override
        public int getItemPosition(Object object) {
            return -2;
        }
    }

    /**
     * Created without a Looper, so it handles messages on the thread that constructs this
     * fragment. Message codes: 1 refresh filter and reload, 2 quote action dialog, 3 and 4 pushed
     * order and deal, 5 switch tab, 6 alert, 10 hide progress and re-attach, 12 finish loading, 17
     * confirm dialog, 20 requery, 22 reload dialog, 99 immediate reload.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 3:
                    handleActiveMessage(IActiveMessage.ActiveType.ORDER, (ActiveMessage) msg.obj);
                    break;

                case 4:
                    handleActiveMessage(IActiveMessage.ActiveType.DEAL, (ActiveMessage) msg.obj);
                    break;

                case 5:
                    // The boxed tab index is unboxed here; -1 leaves the tab unchanged.
                    switchTab((Integer) msg.obj);
                    break;

                case 6:
                    new AlertDialog.Builder(hostActivity).setTitle(ACCInfo.translate("MSG_NOTIFICATION")).setMessage((String) msg.obj)
                            .setPositiveButton(ACCInfo.translate("OK"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    }).show();
                    break;
                case 2: {
                    STKItem stkItem = (STKItem) msg.obj;
                    // Builds the quote action dialog for one pushed stock item and binds its
                    // buttons to that item's code and product type.
                    String[] stkdata = new String[]{"", "", stkItem.code, "選擇報價功能"};
                    StockActionDialog actionDialog = new StockActionDialog(hostActivity);
                    actionDialog.setup(1, stkdata, true);
                    bindQuoteActions(actionDialog, stkItem.productType, stkItem.code
                    );
                    DialogHelper.showWithBackground(actionDialog,
                            new ColorDrawable(0xE05C5C5C));
                    break;
                }

                case 10:
                    // Progress is hidden first. If skipTabSwitch is set it is cleared, so only one
                    // re-attach is skipped; otherwise detaching and attaching the root fragment
                    // rebuilds its view, and commitAllowingStateLoss lets this commit run even
                    // after the state has been saved.
                    tpAdapter.service.dismissProgress();
                    if (rootFragment != null) {
                        if (getFragmentManager() == null)
                            return;

                        if (skipTabSwitch) {
                            skipTabSwitch = false;
                        } else {
                            fragmentShowing = true;
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            ft.detach(rootFragment);
                            ft.attach(rootFragment);
                            ft.commitAllowingStateLoss();
                        }
                    }
                    break;
                case 99: {
                    // Reloads the current query page at once, applies the message's reload flag,
                    // finishes loading 4.5 s later through message 12, and shows the text through
                    // the host's MessageListener when it has one.
                    final PendingMessage pendingMessage = (PendingMessage) msg.obj;
                    ((AccountQueryFragment) fragments.get(currentTab))
                            .reload();
                    ((AccountQueryFragment) fragments.get(currentTab))
                            .setNeedReload(pendingMessage.reloadFlag);
                    messageHandler.sendEmptyMessageDelayed(12, 4500);
                    if (hostActivity instanceof MessageListener) {
                        ((MessageListener) hostActivity).showMessage2(pendingMessage.message);
                    }
                    // Cancel the retry mechanism after confirming the delivery.
                    if (accInfo.isRetryEnabled()) {
                        cancelRetry();
                    }
                    break;
                }

                case 12:
                    notifyQueryFinished();
                    break;

                case 1:

                    // Same filter update as selectAccount: the login fields are refreshed from the
                    // user info before a query page reloads.
                    if (currentTab > firstPageIndex) {
                        HashMap tmpFilterResult = ((AccountQueryFragment)
                                fragments.get(currentTab))
                                .getFilter().getFilterResult();
                        tmpFilterResult.put(
                                "IDNO", userGroup.getUserInfo().getId());
                        tmpFilterResult.put(
                                "BID", userGroup.getUserInfo().getAccount(accountType).getBid());
                        tmpFilterResult.put(
                                "ACC", userGroup.getUserInfo().getAccount(accountType).getAccountNumber());
                        tmpFilterResult.put(
                                "PWD", userGroup.getUserInfo().getPassword());

                        AccountQueryFragment queryFragment = ((AccountQueryFragment) fragments.get(currentTab));
                        queryFragment.reload();
                    }

                    break;

                case 17:
                    AccountsObject accountsObject = (AccountsObject) msg.obj;
                    // Runs the confirm dialog on the handler's thread for a reply that carried
                    // confirm messages.
                    showConfirmDialog(accountsObject);
                    break;

                case 22: {
                    final PendingMessage pendingMsg = (PendingMessage) msg.obj;
                    if (pendingMsg != null) {
                        // A null message object is ignored.
                        showReloadDialog(pendingMsg.message,
                                pendingMsg.type
                        );
                    }
                    break;
                }

                case 20: {
                    // Resends the current page's last request. Unlike sendQuery, this strips up to
                    // the first "]" and then also up to the next "}", so "[A]{B}C" becomes "C"
                    // here but "{B}C" in sendQuery.
                    final AccountQueryFragment queryFragment = ((AccountQueryFragment) fragments.get(currentTab));
                    String responseOnTelegram = queryFragment.getLastRequest().telegram;

                    lastMessage = new String(responseOnTelegram);
                    if (responseOnTelegram.indexOf("]") != -1) {
                        responseOnTelegram = responseOnTelegram.substring(responseOnTelegram.indexOf("]") + 1);
                    }

                    if (responseOnTelegram.indexOf("}") != -1) {
                        responseOnTelegram = responseOnTelegram.substring(responseOnTelegram.indexOf(
                                "}") + 1);
                    }

                    queryFragment.setNeedReload(true);

                    tpAdapter.service.send(NewOrderFrame.this, responseOnTelegram);
                    // The progress text is shown after the send call, with a requery notice.
                    tpAdapter.service.showProgress("重新查詢中請稍候...");
                    break;
                }
            }
        }
    };

    /**
     * Reloads the current page and shows the reload notice
     *
     * @param message
     * @param type
     */
    private void showReloadDialog(final String message, String type) {
        ((AccountQueryFragment) fragments.get(currentTab))
                .reload();
        // Loading is finished 4.5 s after the reload, and the message is shown as HTML in an
        // alert.
        messageHandler.sendEmptyMessageDelayed(12, 4500);
        new AlertDialog.Builder(hostActivity).setTitle(ACCInfo.translate(
                "MSG_NOTIFICATION")).setMessage(Html.fromHtml(message))
                .setPositiveButton(ACCInfo.translate("OK"),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel the retry mechanism after confirming the delivery.
                                if (accInfo.isRetryEnabled()) {
                                    cancelRetry();
                                }
                                if (!awaitingResult) {
                                    awaitingResult = false;
                                } else {
                                    dialog.dismiss();
                                }
                            }
                        }).show();
    }

    /**
     * Shared back action: pops this frame's back stack if it has entries, or else closes the whole
     * function through the host activity.
     */
    public class BackHandler {
        public void goBack() {
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack();
            } else {
                ((IFunction) hostActivity).closeFunction(hostActivity);
            }
        }
    }
}
