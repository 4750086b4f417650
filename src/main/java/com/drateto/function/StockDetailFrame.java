/*
 * Runs the stock detail screen: a top quote fragment, a tab pager with one page per function code
 * of the selected stock, an optional stock-information overlay and a bottom order bar.
 * requestQuote sends a query telegram, and its response goes through applyStockItem. That method
 * stores the item, refreshes the views on the UI thread, rebuilds the tabs when needReload is set,
 * subscribes to pushes and then calls requestOdQuote for the ".OD" companion code. Push and query
 * callbacks merge data into the shared stockItems list and post messages to uiHandler, which
 * passes updates to the top fragment, the visible page and the menu page. onActivityResult routes
 * request codes from pages and menus. The flags quoteRequesting, odRequesting and destroyed keep
 * duplicate requests and late callbacks out.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.function.tracker.AnalyticsTracker;
import com.drateto.function.object.AppState;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.function.object.StockItemListener;
import com.drateto.function.util.ActivityNavigator;
import com.drateto.function.util.BlinkUtil;
import com.drateto.function.util.DialogUtil;
import com.drateto.function.util.FunctionUtil;
import com.drateto.function.util.RequestCodes;
import com.drateto.telegram.kotlin.subbrokerage.SubBrokerageManager;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.KBarHelper;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SettingKeys;
import com.drateto.variable.object.trade.TradeManager;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoTabLayout;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.dialog.DialogHelper;

import java.util.ArrayList;
import java.util.Arrays;

import com.drateto.network.PushListener;
import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.variable.object.AppInfo;

/**
 * Fields that are used here but not declared here, such as stockItems, selectedIndex, extras,
 * config, host, activity and slidingView, come from the StockDetailFragment3 superclass chain.
 * extras maps a stock code to its position in stockItems.
 */
public class StockDetailFrame extends StockDetailFragment3 implements StockItemListener {
    private View rootView;
    private DratetoViewPager viewPager;
    /**
     * Request 100 (from its data) or request 300 (from the current item) sets this pair. onResume
     * jumps to tempPage once, then clears needChangePage and resets tempPage to 0.
     */
    private boolean needChangePage;
    private int tempPage;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private TabLayout.Tab tabSelectedListener;
    private View topView;
    private boolean destroyed = false;
    /**
     * Request 1031 fills these three fields. Request 1025 hands them to a freshly created native
     * info fragment, and onResume uses the pending flag to select the StockInfoMenu tab.
     */
    private boolean nativeBackPending = false;
    private int nativeBackGroup = 0;
    private int nativeBackIndex = 0;
    private StockDetailPagerAdapter pagerAdapter;
    /**
     * Always equals pageFunctions.length after a build or rebuild. Every page lookup takes
     * currentPosition modulo this value before building the adapter tag.
     */
    private int pageCount;
    /**
     * The selected tab index. onPageSelected and onResume update it, and onSaveInstanceState
     * stores it under "PagePosition".
     */
    private int currentPosition;
    /**
     * Function codes, one per tab, in tab order. Entry i becomes adapter position i and fragment
     * tag "android:switcher:<pager id>:i". The entry "OddLot" is dropped when the stock's flags
     * are set with bit 0x4000 clear.
     */
    private String[] pageFunctions;
    /**
     * The starting tab when there is no saved state. onResume also falls back to it when frameKey
     * matches no tab.
     */
    private int defaultPage = 1;
    /**
     * What values uiHandler switches on. Senders set them as Message.what.
     */
    private static final int MSG_NOTIFICATION = 1;
    private static final int MSG_PAGE_ENABLE = 2;
    private static final int MSG_STOCK_CHANGED = 3;
    private static final int MSG_TOAST = 4;
    private static final int MSG_UPDATE_STOCK_DETAIL = 5;
    private static final int MSG_HIDE_MENU = 8;
    private static final int MSG_RESTORE_SELECTED_PAGE = 9;
    /**
     * The last state reported by onPageScrollStateChanged. onCreateView resets it to idle so that
     * the first onPageSelected refreshes at once.
     */
    private int scrollState = 0;
    private DratetoTabLayout tabLayout;
    /**
     * onPageSelected sets this, and whichever page callback does the refresh clears it. That way
     * the refresh runs once per page change.
     */
    private boolean pageChanging = false;
    /**
     * Set after any quote response, timeout or send failure, and on a stock change. While it is
     * set, every page switch pushes the current item into the page it lands on. onResume clears it
     * just before re-querying.
     */
    private boolean needRefresh = false;
    /**
     * When true, the next applyStockItem recomputes the tab list for the new stock and clears the
     * flag. onCreate sets it for an item without a type, and so do MSG_NOTIFICATION and
     * onItemBound.
     */
    private boolean needReload = false;
    /**
     * A position whose fragment did not exist when a refresh was due. getItem adds "Reload"=true
     * to that page's arguments once, then resets this to -1.
     */
    private int reloadPage = -1;
    /**
     * The fragment in the top container, found or added under its class name in onActivityCreated.
     * It is a StockDetailTopFragment when buildNumber is 3 and a StockQuotePageFragment otherwise.
     */
    private BaseFragment detailFragment;
    /**
     * While true, onPageSelected leaves selectedFunction alone, so the tab chosen before a stock
     * switch survives the pager jumps that a tab rebuild causes.
     */
    private boolean ignoreTitleChange = false;
    /**
     * The function code of the last tab selected outside a rebuild. applyStockItem looks it up in
     * the new list to keep the user on the same function.
     */
    private String selectedFunction = "";
    private LinearLayout stockInfoView;
    /**
     * Stays -1 until request 1010 returns. Every page receives it as "Transactionstate", and onDestroyView
     * resets it.
     */
    private int transactionState = -1;
    /**
     * Set when the rebuilt function list differs from the old one in length or in any entry.
     * onItemBound resets it.
     */
    boolean tabsChanged = false;

    private RelativeLayout bottomBar;
    /**
     * bottomButtons, bottomCodes and bottomNames are read with the same index, the one
     * indexOfBottomCode returns. Request 1011 replaces the code and name arrays.
     */
    private DratetoTextView[] bottomButtons;
    private String[] bottomCodes;
    private String[] bottomNames;
    /**
     * The config key that names which bottom button refreshBottomButton relabels. BOTTOM_B51 is
     * used when the key is absent.
     */
    private static final String KEY_ORDER_BOTTOM_CODE = "ORDER_BOTTOM_CODE";
    private static final String BOTTOM_B51 = "BUTTOM_B51";

    /**
     * Allows only one quote query in flight. It is cleared on response, timeout or send failure,
     * and callers force it false before a re-request that must not be skipped.
     */
    private boolean quoteRequesting = false;
    /**
     * selectedIndex at the time of the last quote. Request 1002 re-queries only when the current
     * index differs from it.
     */
    private int quotedIndex = -1;
    /**
     * The same single-flight guard as quoteRequesting, for the ".OD" query.
     */
    private boolean odRequesting = false;

    /**
     * A copy of the extras that opened the info overlay through request 1025. onCreateView passes
     * it to Fragment.instantiate when an info fragment survives, and closeStockInfo clears it.
     */
    private Bundle pendingExtras;

    private ImageView daytradeIcon;
    /**
     * Created anew on each request 1025 when IS_NATIVE_STOCK_INFO is "true". hideNativeStockInfo
     * removes it before the container gets new content.
     */
    private StockInfoViewPagerFragment nativeStockInfoFragment;

    private TextView stockIdText, stockTimeText;

    /**
     * Whether the "new" icon shows on the tab for newTabFunction. It mirrors the SHOW_NEW_TAB
     * preference and turns false for good once that tab is settled on.
     */
    private boolean highlightNewTab = false;
    private String newTabFunction = "OddLot";
    private int newTabIconSize;
    private Drawable newTabIcon;
    /**
     * Its index in pageFunctions, or -1 when absent, goes to tabLayout.sethighlight_tab on each
     * tab build.
     */
    private String highlightFunction = "OddLot";

    public StockDetailFrame() {
        new Handler(new Handler.Callback() {

            public boolean handleMessage(Message response) {
                return false;
            }

        });
    }

    /**
     * Relabels the configured order button. On the OddLot tab it shows the session's odd-lot text.
     * Otherwise it shows the matching entry of bottomNames, or a fixed order label when no entry
     * matches. It does nothing when the configured code is not in bottomCodes or no button exists
     * for it.
     */
    private void refreshBottomButton() {
        if (!hasBottomCode()) {
            return;
        }

        String bottomCode = configProperties.getProperty(KEY_ORDER_BOTTOM_CODE, BOTTOM_B51);
        DratetoTextView tv = findBottomButton(bottomCode);
        if (null == tv) {
            return;
        }

        // currentPosition has to be a valid index into pageFunctions here. Both callers run after
        // the pager has set it.
        if (pageFunctions[currentPosition].equals("OddLot")) {
            tv.setText(TradeManager.session.getString("ODDLOT_TRADE"));
        } else {
            int index = indexOfBottomCode(bottomCode);

            if (index != -1) {
                tv.setText(bottomNames[index]);
            } else {
                tv.setText("委託下單");
            }
        }
    }

    /**
     * Case-insensitive linear search that returns the first match, or -1 for a null array or no
     * match. Example: bottomCodes {"X1","buttom_b51"} with code "BUTTOM_B51" gives 1.
     */
    private int indexOfBottomCode(String code) {
        if (null == bottomCodes) {
            return -1;
        }

        int index = -1;
        for (int i = 0; i < bottomCodes.length; i++) {
            if (bottomCodes[i].equalsIgnoreCase(code)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Returns null for an empty code, an unknown code, a null button array or an index past its
     * end. Otherwise it returns the button at the code's index.
     */
    private DratetoTextView findBottomButton(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }

        int index = indexOfBottomCode(code);

        if ((index == -1) || (bottomButtons == null) || (index >= bottomButtons.length)) {
            return null;
        }
        return bottomButtons[index];
    }


    /**
     * Background callbacks (pushes, telegram responses, observer notifications) hand their view
     * work to this handler as messages. Each case returns true once it has handled the message.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                // Sent by onNotify after a STOCK_CHANGE swapped the list and index. It shows the
                // new name and header, gives the top fragment the new item and clears it. It then
                // forces a fresh quote: quoteRequesting is reset so an earlier in-flight request
                // can't block it, and needReload makes the response rebuild the tabs.
                case MSG_NOTIFICATION:
                    slidingView.setTextName(stockItems.get(selectedIndex).name);

                    updateStockHeader();

                    detailFragment.setStkItem(stockItems.get(selectedIndex));
                    detailFragment.clearView();

                    quoteRequesting = false;
                    needRefresh = true;
                    needReload = true;
                    requestQuote();

                    return true;
                case MSG_PAGE_ENABLE:
                    // obj is the showValue bundle from onNotify. A missing "IsScroll" key defaults
                    // to true, so paging stays enabled.
                    Bundle data = (Bundle) msg.obj;
                    boolean isScroll = data.getBoolean("IsScroll", true);
                    viewPager.setPagingEnabled(isScroll);
                    return true;
                case MSG_STOCK_CHANGED:
                    return true;
                case MSG_TOAST:
                    // obj is the message text of a failed query response.
                    String resultMsg = (String) msg.obj;
                    DialogHelper.createToast(activity, resultMsg).show();
                    return true;
                // The data holds "Original", the merged snapshot, and "Update", the raw item. The top
                // fragment, the visible page and the page the detail menu opened over the pages
                // (openStockDetailPage) receive them. Pages are looked up by
                // position modulo pageCount, the same tag scheme the adapter uses.
                case MSG_UPDATE_STOCK_DETAIL:
                    Bundle bundle = msg.getData();
                    STKItem o = bundle.getParcelable("Original");
                    STKItem item = bundle.getParcelable("Update");

                    detailFragment.onPushUpdate(o, item);

                    BaseFragment fragment = pagerAdapter.getFragment(currentPosition % pageCount);
                    if (null != fragment) {
                        fragment.onPushUpdate(o, item);
                    }
                    // The menu page is found by its container id, not by a pager tag. The
                    // instanceof test also filters out null.
                    Fragment menuPage = getChildFragmentManager().findFragmentById(IdRes.fragment_stock_detail_old);
                    if (menuPage instanceof BaseFragment) {
                        ((BaseFragment) menuPage).onPushUpdate(o, item);
                    }

                    // Each null time field prints as "--". Example: month "3", day "7", hour "9",
                    // minute "05", second null gives "3/7 9:05:--". Any exception, such as a null
                    // item, falls back to all dashes.
                    try {
                        stockTimeText.setText(String.format("%s/%s %s:%s:%s",
                                o.month == null ? "--" : o.month,
                                o.day == null ? "--" : o.day,
                                o.hour == null ? "--" : o.hour,
                                o.minute == null ? "--" : o.minute,
                                o.second == null ? "--" : o.second
                        ));
                    } catch (Exception e) {
                        stockTimeText.setText("--/-- --:--:--");
                    }

                    return true;
                // Posted after every quote response. Only when suppressNextMenuClose is set
                // (onCreate copies it from config "isLongClickTechDiagram") does it click the menu
                // entry whose code is "TechniqueDiagram".
                case MSG_HIDE_MENU:
                    // reopen the technique diagram from the menu after a long click
                    if (suppressNextMenuClose) {
                        int index = -1;
                        String[] codes = ((MenuListAdapter) menuListView.getAdapter()).getCodes();
                        for (int i = 0; i < codes.length; i++) {
                            if (codes[i].equals("TechniqueDiagram")) {
                                index = i;
                                break;
                            }
                        }
                        if (index > -1) {
                            menuListView.performItemClick(menuListView.getChildAt(index), index, menuListView
                                    .getAdapter().getItemId(index));
                        }
                    }
                    return true;

                // arg1 is the index that applyStockItem chose. ignoreTitleChange is cleared only
                // after setCurrentItem, so the onPageSelected that this jump triggers leaves
                // selectedFunction unchanged.
                case MSG_RESTORE_SELECTED_PAGE:
                    viewPager.setCurrentItem(msg.arg1);
                    tabLayout.setSelectedTab(currentPosition, highlightNewTab);
                    ignoreTitleChange = false;
                    return false;
            }
            return false;
        }

    });


    /**
     * True only when bottomCodes holds the configured code with exactly the same case. A null
     * array gives false.
     */
    private boolean hasBottomCode() {
        boolean hasCode = false;
        if (bottomCodes == null) {
            return false;
        }
        String bottomCode = configProperties.getProperty(KEY_ORDER_BOTTOM_CODE, BOTTOM_B51);

        for (String code : bottomCodes) {
            if (code.equals(bottomCode)) {
                hasCode = true;
                break;
            }
        }

        return hasCode;
    }

    /**
     * Decides the order kind for request 102: kind 17 on the OddLot tab, kind 0 otherwise.
     */
    private boolean isOddLotPage() {
        return pageFunctions[currentPosition].equals("OddLot");
    }

    /**
     * Maps a tab function code to a new page fragment. "BestFiveFrame" and "BestFiveFrame2" share
     * a class that is told which code it serves. An unknown code gets a plain BaseFragment, so
     * every tab still has a page.
     */
    private BaseFragment createPageFragment(String pageFunction) {

        BaseFragment fragment = null;

        if (pageFunction.equals("DetailQuoteFrame")) {
            fragment = new DetailQuoteFrame2();
        } else if (pageFunction.equals("AlertNotification")) {
            fragment = new AlertNotificationFragment();
        } else if (pageFunction.equals("TransactionDetail")) {

            fragment = new TransactionDetailFragment2();

        } else if (pageFunction.equals("DealVolFrame")) {
            fragment = new DealVolumeFragment3();
        } else if (pageFunction.equals("BestFiveFrame") || pageFunction.equals("BestFiveFrame2")) {

            fragment = new BestFiveFragment2();
            ((BestFiveFragment2) fragment).setFunctionCode(pageFunction);
        } else if (pageFunction.equals("NewsList")) {

            fragment = new StockNewsListFragment();
        } else if (pageFunction.equals("TrendAnalysis")) {
            fragment = new TrendAnalysisFragment();

        } else if (pageFunction.equals("FinanceAnalysis")) {
            fragment = new FinanceAnalysisFragment();


        } else if (pageFunction.equals("TechniqueDiagram")) {
            fragment = new ChartPage();

        } else if (pageFunction.equals("RTDiagram")) {
            fragment = new RTDiagramFragment();

        } else if (pageFunction.equals("NoteBook")) {
            fragment = new StockNoteFragment();
        } else if (pageFunction.equals("StockInfoMenu")) {
            fragment = new StockInfoFragment();

        } else if (pageFunction.equals("OddLot")) {
            fragment = new OddLotFragment();

        } else {

            fragment = new BaseFragment();
        }
        return fragment;
    }


    /**
     * Handles pushes for the selected stock and its ".OD" code. The bytes are parsed as a PUSH
     * telegram and the first item is taken. The 3-character ".OD" suffix is stripped to find the
     * position in extras. Example: selected "2330" and update "2330.OD" give key "2330". The
     * update is merged into the stored item and written back. Only when that position is
     * selectedIndex does it go on to uiHandler and the flag bar.
     */
    private PushListener telegramPushListener = new PushListener() {

        @Override
        public void onPushError(String id, String result) {
        }

        @Override
        public void onPush(String id, String quote, byte[] bytes) {

            STKItem update = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, bytes).items.get(0);

            if (stockItems != null) {
                if (stockItems.get(selectedIndex).code.equals(update.code) || (stockItems.get(selectedIndex).code +
                        ".OD").equals(update.code)) {
                    boolean odIndicator = update.code.endsWith(".OD");
                    // Bundle.getInt returns 0 for a missing key. The check below passes -1
                    // instead, so a code that is not in extras never counts as selected.
                    final STKItem o = stockItems.get(extras.getInt(odIndicator ? update.code.substring(0, update.code.length() - 3) : update
                            .code));

                    StockItemUtil.merge(o, update);
                    stockItems.set(extras.getInt(odIndicator ? update.code.substring(0, update.code.length() - 3) : update
                            .code), o);

                    if (extras.getInt(odIndicator ? update.code.substring(0, update.code.length() - 3) : update.code, -1) == selectedIndex) {

                        // StockItemUtil.copy fills a new STKItem from the stored one. That new
                        // object travels as "Original" next to the raw update.
                        STKItem original = new STKItem();
                        StockItemUtil.copy(original, stockItems.get(selectedIndex));

                        Message msg = new Message();
                        msg.what = MSG_UPDATE_STOCK_DETAIL;

                        Bundle bundle = new Bundle();
                        bundle.putParcelable("Original", original);
                        bundle.putParcelable("Update", update);

                        msg.setData(bundle);
                        uiHandler.sendMessage(msg);

                        // host.updateStockFlags touches views, so it runs through runOnUiThread
                        // rather than on the push thread.
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                if (!GlobalConfig.isSpecialStock(o)) {
                                    host.updateStockFlags(o.flags);
                                }
                            }
                        });

                    }

                }
            }
        }

    };


    /**
     * Finds the top fragment by its class-name tag, so a fragment restored by the manager is
     * reused rather than added twice. Its arguments carry the whole list, the selected index and
     * the "Custom" flag from config.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        Bundle data = new Bundle();
        data.putSerializable("stkItem", stockItems);
        data.putInt("currentPosition", selectedIndex);
        if (config.getBoolean("Custom")) {
            data.putBoolean("Custom", true);
        } else {
            data.putBoolean("Custom", false);
        }

        if (GlobalConfig.buildNumber == 3) {
            detailFragment = (BaseFragment) getChildFragmentManager().findFragmentByTag(StockDetailTopFragment.class.getName());
        } else {
            detailFragment = (BaseFragment) getChildFragmentManager().findFragmentByTag(StockQuotePageFragment.class.getName());
        }

        if (null == detailFragment) {

            if (GlobalConfig.buildNumber == 3) {
                detailFragment = new StockDetailTopFragment();
            } else {
                detailFragment = new StockQuotePageFragment();
            }

            detailFragment.setArguments(data);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

            transaction.add(IdRes.stock_detail_frame_view_top, detailFragment, detailFragment.getClass().getName());
            // commitAllowingStateLoss lets the add go through even if the state has already been
            // saved.
            transaction.commitAllowingStateLoss();
        } else {
            Fragment.instantiate(activity,
                    detailFragment.getClass().getName(), data);
        }

    }

    /**
     * Routes results by request code. Some codes store state for onResume (100, 200, 300, 1031).
     * Some start trade or order screens (101, 102). Some forward to a page found by function code
     * or container (1000, 1001, 1003, 1006). Some open or close the info overlay (1025, 1026), and
     * some just store values (1010, 1011).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && data != null) {

            needChangePage = data.getBooleanExtra("IsNeedChangePage", false);
            tempPage = data.getIntExtra("TempPage", 0);

        } else if (requestCode == 101) {
            ActivityNavigator.goTrade(activity, host, config, stockItems.get(selectedIndex), false);
        } else if (requestCode == 102) {
            STKItem item = stockItems.get(selectedIndex);
            if (!TextUtils.isEmpty(item.type) && "05".equals(item.type)) {
                ToastUtil.showMessage(activity, TradeManager.session.getString("O_STOCK_UNAVAILBLE"));
            } else {
                int selectedKind = 0;

                if (isOddLotPage()) {
                    selectedKind = 17;
                }

                if (selectedKind == 17 && !TradeManager.session.isOddLotEnabled()) {
                    DialogUtil.showDialog(activity, "ORDER_VOICE_DIALOG", "", host, null);
                } else {
                    TradeManager.orderHelper.startOrder(activity, item, selectedKind, "");

                }
            }
        } else if (requestCode == 200 && data != null) {

            // onResume selects the tab whose function equals frameKey, then clears it.
            frameKey = data.getStringExtra("FUNCTION_CODE");

        } else if (requestCode == 300) {

            needChangePage = true;
            // Remembers the visible page so onResume returns to it.
            tempPage = viewPager.getCurrentItem();

        } else if (requestCode == 1006) {
            // a stock information menu (the detail menu's page, else the shown page) picked another
            // tab: once its page is in place, the menu has it load (the menu's request 101)
            Fragment menu = getChildFragmentManager().findFragmentById(IdRes.fragment_stock_detail_old);
            if (menu == null) {
                menu = getChildFragmentManager().findFragmentByTag("android:switcher:" + IdRes.stock_detail_frame_view_page + ":" + viewPager.getCurrentItem());
            }
            final Fragment target = menu;
            if (target != null) {
                new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        target.onActivityResult(101, 0, null);
                    }
                });
            }
        } else if (requestCode == 1000 && data != null) {
            // Forwards to the page whose function equals FUNCTION_CODE and stops at the first page
            // found. If the menu page's "FunctionEvent" argument matches, that page takes
            // precedence over the tab page. The data goes along only when resultCode is 1;
            // otherwise the page gets null.
            frameKey = data.getStringExtra("FUNCTION_CODE");

            for (int i = 0; i < pageFunctions.length; i++) {
                if (frameKey != null && pageFunctions[i].equals(frameKey)) {
                    String name = "android:switcher:" + IdRes.stock_detail_frame_view_page + ":"
                            + i;
                    Fragment f = getChildFragmentManager().findFragmentByTag(name);
                    // the detail menu's page of this function, open over the pages, is the one that asked
                    Fragment menuPage = getChildFragmentManager().findFragmentById(IdRes.fragment_stock_detail_old);
                    if (menuPage != null && frameKey.equals(menuPage.getArguments().getString("FunctionEvent"))) {
                        f = menuPage;
                    }

                    if (null != f) {
                        Intent returnData = null;

                        if (resultCode == 1) {
                            returnData = data;
                        }
                        f.onActivityResult(1000, resultCode, returnData);
                        break;
                    }

                }
            }

        } else if (requestCode == 1001) {
            // Forwards to the matching tab page under request code 100, with resultCode and data
            // unchanged.
            frameKey = data.getStringExtra("FUNCTION_CODE");

            if (pageFunctions != null) {
                for (int i = 0; i < pageFunctions.length; i++) {
                    if (frameKey != null && pageFunctions[i].equals(frameKey)) {
                        String name = "android:switcher:" + IdRes.stock_detail_frame_view_page + ":"
                                + i;
                        Fragment f = getChildFragmentManager().findFragmentByTag(name);

                        if (null != f) {
                            f.onActivityResult(100, resultCode, data);
                            break;
                        }
                    }
                }
            }
        } else if (requestCode == 1025) {
            // Opens the stock-information overlay. The old native fragment and whatever fills the
            // container are removed first. IS_NATIVE_STOCK_INFO "false" adds the web-content
            // fragment. Any other value adds nativeStockInfoFragment, which is created fresh only
            // when the value is "true".
            Bundle extras = data.getExtras();
            String isNativeStockInfo = configProperties.getProperty("IS_NATIVE_STOCK_INFO");

            StockInfoContentFragment h5Fragment = new StockInfoContentFragment();

            hideNativeStockInfo();
            FragmentManager manager = getChildFragmentManager();

            Fragment infoFragment = manager.findFragmentById(IdRes.stock_info_view);

            if ("true".equals(isNativeStockInfo)) {

                nativeStockInfoFragment = new StockInfoViewPagerFragment();

                // A back target stored by request 1031 goes into the new native fragment as result
                // 1031 with resultCode 1, together with this request's functionID, and is
                // consumed.
                if (nativeBackPending) {
                    nativeBackPending = false;
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("NativeBackGroup", nativeBackGroup);
                    returnIntent.putExtra("NativeBackIndex", nativeBackIndex);
                    returnIntent.putExtra("functionID", extras.getString
                            ("functionID"));
                    nativeStockInfoFragment.onActivityResult(1031, 1,
                            returnIntent);
                }
            }

            if (infoFragment != null) {
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.remove(infoFragment);
                transaction.commit();
            }

            if ("false".equals(isNativeStockInfo)) {

                FragmentTransaction transaction = manager.beginTransaction();
                transaction.add(IdRes.stock_info_view, h5Fragment);
                transaction.commitAllowingStateLoss();

                h5Fragment.loadPage(extras);
            } else {
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.add(IdRes.stock_info_view, nativeStockInfoFragment);
                transaction.commitAllowingStateLoss();

                nativeStockInfoFragment.loadPage(extras);
            }
            // While the overlay shows, the bottom menu is hidden: the custom one if the host has
            // it, otherwise bottomBar.
            stockInfoView.setVisibility(View.VISIBLE);
            if (host.hasCustomBottomMenu()) {
                LinearLayout customBottomMenu = (LinearLayout) rootView.findViewById(IdRes.custom_bottom_menu);
                customBottomMenu.setVisibility(View.GONE);
            } else {
                bottomBar.setVisibility(View.GONE);
            }

            pendingExtras = new Bundle();
            pendingExtras.putAll(extras);

        } else if (requestCode == 1026) {
            // Clears the "commonFourSeasonTimeIndex" preference, then closes the overlay if it is
            // visible. The bottom bar comes back unless isFuturesLayout; a custom menu replaces
            // the standard bottom frame.
            PreferenceStore ps = new PreferenceStore(activity);
            ps.openFile("NativeAfterSP");
            ps.remove("commonFourSeasonTimeIndex");

            // 隱藏資訊頁
            if (stockInfoView.getVisibility() == View.VISIBLE) {
                stockInfoView.setVisibility(View.GONE);

                if (!isFuturesLayout()) {
                    bottomBar.setVisibility(View.VISIBLE);
                    if (host.hasCustomBottomMenu()) {
                        ((LinearLayout) rootView.findViewById(IdRes.custom_bottom_menu)).setVisibility(View.VISIBLE);
                        ((PercentRelativeLayout) rootView.findViewById(IdRes.stock_detail_frame_bottom)).setVisibility(View.GONE);
                    }
                }
                FragmentManager manager = getChildFragmentManager();
                Fragment infoFragment = manager.findFragmentById(IdRes.stock_info_view);

                if (infoFragment != null) {
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.remove(infoFragment);
                    transaction.commit();
                }
            }
        } else if (requestCode == 1002) {

            // the price box sends it for the stock the frame has just taken (its 1003, the name's swipe or picker);
            // a page's 1002 before it opens its full page (查看更多) names no stock: the stock shown stays, quoted once
            setCurrentItem(selectedIndex, selectedIndex != quotedIndex);
        } else if (requestCode == 1003) {

            // a page that tells its container (the detail menu's 個股資訊, 分價) is in place, not a stock's position
            setCurrentItem(data != null && data.hasExtra("container_id") ? selectedIndex : resultCode, false);
        } else if (requestCode == 1010) {

            // Defaults to 0 when the extra is missing. Only pages created after this through
            // getItem see the new value.
            transactionState = data.getIntExtra("TransactionState", 0);
        } else if (requestCode == 1031) {

            // The target stored here is consumed by request 1025 and by onResume, which selects the
            // StockInfoMenu page.
            nativeBackPending = true;
            nativeBackGroup = data.getIntExtra("NativeBackGroup", 0);
            nativeBackIndex = data.getIntExtra("NativeBackIndex", 0);
            // Passes the result on (resultCode 0) only when the current page is a
            // StockInfoFragment.
            if (pagerAdapter.getFragment(currentPosition % pageCount) instanceof StockInfoFragment) {
                pagerAdapter.getFragment(currentPosition % pageCount).onActivityResult(1031, 0, data);
            }
        } else if (requestCode == 1011) {
            // refreshBottomButton later reads these arrays by the same index, so they must stay in
            // step.
            bottomCodes = data.getStringArrayExtra("bottomCodeArray");
            bottomNames = data.getStringArrayExtra("bottomNameArray");
        }

    }

    /**
     * Without saved state, the screen starts at defaultPage and forces a tab reload when the
     * selected item has no type yet. With saved state, the function list and position come from
     * onSaveInstanceState.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // the frame shows the sliding stock picker in its action bar (StockDetailFragment3 builds it)
        stockDetailEnabled = true;
        // stockDetailEnabled is set before the superclass runs, so its setup already sees it.
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            if (stockItems.get(selectedIndex).type == null) {
                needReload = true;
            }
            currentPosition = defaultPage;
        } else {
            pageFunctions = savedInstanceState.getStringArray("Function");
            currentPosition = savedInstanceState.getInt("PagePosition");
        }

        // MSG_HIDE_MENU reads this after each quote response.
        if (config.getBoolean("isLongClickTechDiagram", false)) {
            suppressNextMenuClose = true;
        }

        // The "new" badge is 15 dp square. onCreateView places it on the new tab.
        newTabIconSize = (int) ViewUtil.dpToPx(activity, 15);
        newTabIcon = activity.getResources().getDrawable(DrawableRes.icon_new_mid);

    }

    /**
     * Only the top fragment takes the item here. The pages get it on the next quote or push
     * refresh.
     */
    @Override
    public void onStockItemChanged(STKItem target) {

        detailFragment.setStkItem(target);

    }

    /**
     * Closes the overlay as a side effect. It returns true only when the overlay was open, meaning
     * this call took the event.
     */
    @Override
    protected boolean hasPendingSubPage() {
        final boolean showInfo = stockInfoView.getVisibility() == View.VISIBLE;
        if (showInfo) {
            closeStockInfo();
        }

        return showInfo;
    }

    /**
     * Builds the view. It registers three observers, computes pageFunctions for the selected
     * stock, and wires the pager, tabs and "new" badge. It restores the overlay and menu-page
     * visibility, installs the page-change listener, opens the trade screen when one is pending,
     * and sets up the bottom menu.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // destroyed is reset so that callbacks which arrive for this new view are processed again.
        destroyed = false;
        stockDetailEnabled = true;
        pendingListener = true;
        scrollState = ViewPager.SCROLL_STATE_IDLE;
        super.onCreateView(inflater, container, savedInstanceState);

        getActionBar().reset();

        host.setMenuEnabled(false);

        AppState.statusStore.putInt(ArgumentKeys.BundleKeys.PAGE_STATE, 0);

        host.setSpecialStockMode(GlobalConfig.isSpecialStock(stockItems.get(selectedIndex)));
        // onDestroyView removes these three observer registrations again.
        AppState.observerRegistry.addObserver(this, EnumSet.ObserverType.STOCK_CHANGE);
        AppState.observerRegistry.addObserver(this, EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE);
        AppState.observerRegistry.addObserver(this, EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL);
        textProperties = PropertyLoader.getTextProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);

        pageFunctions = FunctionUtil.getStockFunctions(activity, stockItems.get(selectedIndex));

        // Long.valueOf parses flags as decimal. Example: "16384" has bit 0x4000 set and keeps
        // OddLot, "0" drops it. Null flags keep the list unchanged.
        if (stockItems.get(selectedIndex).flags != null && (Long.valueOf(stockItems.get(selectedIndex).flags) & 0x4000) == 0) {
            // no odd-lot trading for this stock, drop the odd-lot page
            for (int i = 0; i < pageFunctions.length; i++) {
                if (pageFunctions[i].equals("OddLot")) {
                    ArrayList<String> list = new ArrayList(Arrays.asList(pageFunctions));
                    list.remove(i);
                    pageFunctions = new String[list.size()];
                    for (int j = 0; j < list.size(); j++) {
                        pageFunctions[j] = list.get(j);
                    }
                }
            }
        }

        FunctionUtil.getStockFunctions(activity, stockItems.get(selectedIndex));
        // pageCount comes from the filtered list, so positions are taken modulo the real tab
        // count.
        pageCount = pageFunctions.length;

        rootView = inflater.inflate(LayoutIds.fragment_stock_detail_frame_v1_new, container, false);

        if (PropertyLoader.isDebugMode(activity)) {
            PropertyLoader.showDebugInfo("public class StockDetailFrameSingle extends SlidingActionBarFragment implements com.drateto.function.object.IObserver\n", rootView);
        }

        rootView.findViewById(IdRes.stock_detail_frame_id_time).setBackgroundColor(AppInfo.BACKGROUND_LIGT_COLOR);

        PreferenceStore sp = new PreferenceStore(activity);
        sp.open();
        sp.putBoolean(SettingKeys.NATIVE_AFTER_GESTURE, false);

        topView = rootView.findViewById(IdRes.stock_detail_frame_view_top);

        tabLayout = (DratetoTabLayout) rootView.findViewById(IdRes.stock_detail_frame_tab);

        ArrayList<String> functionList = new ArrayList(Arrays.asList(pageFunctions));
        int index = functionList.indexOf(highlightFunction);
        tabLayout.sethighlight_tab(index);

        // Returning true consumes the touches that reach the root, so they don't pass through to
        // views below this fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


        viewPager = (DratetoViewPager) rootView.findViewById(IdRes.stock_detail_frame_view_page);

        pagerAdapter = new StockDetailPagerAdapter(getChildFragmentManager());
        // The adapter's count only changes through setCount, so it has to be reset whenever
        // pageFunctions changes.
        pagerAdapter.setCount(pageFunctions.length);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager, true);


        // show the "new" icon on the new tab until it has been visited
        PreferenceStore ps = new PreferenceStore(activity);
        ps.open();
        // When the stored function differs from newTabFunction, SHOW_NEW_TAB is removed, so its
        // default of true brings the badge back for the new function. Example: stored "X" and
        // current "OddLot" reset the badge.
        String lastFunction = ps.getString(SettingKeys.NEW_TAB_FUNCTION, "");
        if (!lastFunction.equals(newTabFunction)) {
            ps.remove(SettingKeys.SHOW_NEW_TAB);
            ps.putString(SettingKeys.NEW_TAB_FUNCTION, newTabFunction);
        }

        highlightNewTab = ps.getBoolean(SettingKeys.SHOW_NEW_TAB, true);
        if (highlightNewTab) {
            ArrayList<String> list = new ArrayList(Arrays.asList(pageFunctions));
            int newTabIndex = list.indexOf(newTabFunction);
            // A result above 0 skips both an absent function (-1) and the first tab.
            if (newTabIndex > 0) {
                tabLayout.setTabIcon(newTabIndex, newTabIcon, newTabIconSize);
            }
        }

        stockIdText = (TextView) rootView.findViewById(IdRes.stock_detail_frame_text_stock_id);
        stockIdText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 12));

        stockTimeText = (TextView) rootView.findViewById(IdRes.stock_detail_frame_text_stock_time);
        stockTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 12));

        updateStockHeader();

        daytradeIcon = (ImageView) rootView.findViewById(IdRes.daytrade_icon);
        RelativeLayout.LayoutParams daytradeLP = (RelativeLayout.LayoutParams) daytradeIcon.getLayoutParams();
        daytradeLP.width = (int) ViewUtil.dpToPx(activity, 10);
        daytradeLP.height = (int) ViewUtil.dpToPx(activity, 10);

        stockInfoView = (LinearLayout) rootView.findViewById(IdRes.stock_info_view);

        // A surviving info fragment means the overlay was open, so it stays visible and the bottom
        // bar is hidden. bottomBar is assigned only later in this method, hence the null check.
        Fragment infoFragment = getChildFragmentManager().findFragmentById(IdRes.stock_info_view);

        if (infoFragment != null) {
            Fragment.instantiate(activity,
                    infoFragment.getClass().getName(), pendingExtras);
            stockInfoView.setVisibility(View.VISIBLE);
            if (bottomBar != null) {
                bottomBar.setVisibility(View.GONE);
            }
        }
        // so is the page the detail menu opened over the pages (FinanceGroupAdapter.openStockDetailPage)
        if (getChildFragmentManager().findFragmentById(IdRes.fragment_stock_detail_old) != null) {
            rootView.findViewById(IdRes.fragment_stock_detail_old).setVisibility(View.VISIBLE);
        }

        // Page changes are handled in two callbacks: onPageSelected receives the new position and onPageScrollStateChanged receives
        // scroll state changes. The refresh waits until the pager is idle. If onPageSelected arrives while the
        // pager is already idle (a programmatic jump), it refreshes at once. Otherwise
        // pageChanging stays set and onPageScrollStateChanged does the work when the swipe settles. Either way it runs
        // only once.
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                pageChanging = true;
                currentPosition = position;

                if (!ignoreTitleChange) {
                    selectedFunction = pageFunctions[position];
                }

                if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                    pageChanging = false;

                    // A page that has no fragment yet is marked in reloadPage, so getItem creates
                    // it with "Reload" set.
                    if (needRefresh) {
                        BaseFragment fragment = pagerAdapter.getFragment(currentPosition % pageCount);

                        if (null != fragment) {
                            fragment.setStkItem(stockItems.get(selectedIndex));
                            fragment.refreshView();
                            fragment.onActivityResult(RequestCodes.REFRESH, 0, null);
                        } else {
                            reloadPage = currentPosition;
                        }
                    }

                    tabLayout.updateTabPosition(currentPosition);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;

                if (state == ViewPager.SCROLL_STATE_IDLE &&
                        pageChanging) {
                    pageChanging = false;

                    if (needRefresh) {
                        BaseFragment fragment = pagerAdapter.getFragment(currentPosition % pageCount);

                        if (null != fragment) {
                            fragment.setStkItem(stockItems.get(selectedIndex));
                            fragment.refreshView();
                            fragment.onActivityResult(RequestCodes.REFRESH, 0, null);
                        }
                    }

                    // Settling on the badged tab turns the badge off in the preferences and in
                    // this field.
                    if (highlightNewTab && pageFunctions[currentPosition].equals(newTabFunction)) {
                        PreferenceStore store = new PreferenceStore(activity);
                        store.open();
                        store.putBoolean(SettingKeys.SHOW_NEW_TAB, false);
                        highlightNewTab = false;
                    }

                    if (GlobalConfig.showOrderButton) {
                        refreshBottomButton();
                    }

                    tabLayout.setSelectedTab(currentPosition, highlightNewTab);
                }
            }
        };

        viewPager.addOnPageChangeListener(pageChangeListener);

        // A one-shot request from elsewhere. It is cleared before the trade screen opens, so it
        // fires once.
        if (AppState.orderRequested) {
            AppState.orderRequested = false;
            STKItem item = stockItems.get(selectedIndex);
            ActivityNavigator.goTrade(activity, host, config, item, false);
        }

        host.setupBottomMenu(0, rootView);
        // bottomBar is available only after host.setupBottomMenu has run on rootView.
        bottomBar = host.getBottomMenuLayout();

        // The futures layout has no bottom bar and gives the pager 79% of the height.
        if (isFuturesLayout()) {
            bottomBar.setVisibility(View.GONE);
            PercentRelativeLayout.LayoutParams params = (PercentRelativeLayout.LayoutParams) viewPager.getLayoutParams();
            params.getPercentLayoutInfo().heightPercent = 0.79f;
            viewPager.requestLayout();
        }

        return rootView;

    }

    /**
     * destroyed is set first, so telegram callbacks and runnables still in flight return early.
     * Queued handler messages, three observers, the push listener and the page-change listener are
     * then removed.
     */
    @Override
    public void onDestroyView() {
        destroyed = true;
        super.onDestroyView();
        host.setSpecialStockMode(false);

        uiHandler.removeCallbacksAndMessages(null);
        AppState.observerRegistry.removeObserver(this, EnumSet.ObserverType.STOCK_CHANGE);
        AppState.observerRegistry.removeObserver(this, EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE);
        AppState.observerRegistry.removeObserver(this, EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL);

        AppState.statusStore.remove(ArgumentKeys.BundleKeys.PAGE_STATE);

        PushManager.getInstance().removeListener(telegramPushListener);
        // Released after the listener is removed, so no push reaches this fragment after its view
        // is gone.
        PushManager.getInstance().release();

        quoteRequesting = false;
        // Back to -1, so pages built for the next view don't get a stale value.
        transactionState = -1;

        viewPager.removeOnPageChangeListener(pageChangeListener);
    }

    /**
     * Drops the stock index and list extras that this screen shared through AppState.statusStore.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        AppState.statusStore.remove(ArgumentKeys.BundleKeys.STOCK_INDEXES);
        AppState.statusStore.remove(ArgumentKeys.BundleKeys.STOCK_LIST_EXTRA);
    }

    /**
     * A page change requested from the superclass. setCurrentItem runs the page listener first.
     * When needRefresh is set, the page at currentPosition then also gets a REFRESH result.
     */
    @Override
    protected void onUpperFrameSelected(int newPageIndex) {
        viewPager.setCurrentItem(newPageIndex);
        if (needRefresh) {
            BaseFragment fragment = pagerAdapter.getFragment(currentPosition % pageCount);
            if (null != fragment) {
                fragment.onActivityResult(RequestCodes.REFRESH, 0, null);
            }
        }
    }

    /**
     * Called when a new stock is bound. It stops pushes for the old one. With NOTIFY_STOCK_CHANGE
     * set, it broadcasts STOCK_CHANGE and lets onNotify and MSG_NOTIFICATION do the work.
     * Otherwise it updates the header, overlay and current page in place and starts a quote that
     * rebuilds the tabs.
     */
    @Override
    protected void onItemBound(STKItem item) {
        PushManager.getInstance().removeListener(telegramPushListener);
        PublishTelegram telegram = PublishTelegram.getInstance();
        telegram.unsubscribe("P");

        if (AppState.statusStore.getBoolean(ArgumentKeys.BundleKeys.NOTIFY_STOCK_CHANGE)) {

            AppState.observerRegistry.notifyObservers(EnumSet.ObserverType.STOCK_CHANGE, null, null);

        } else {

            host.setSpecialStockMode(GlobalConfig.isSpecialStock(stockItems.get(selectedIndex)));

            updateStockHeader();

            STKItem stkItem = stockItems.get(selectedIndex);

            if (stockInfoView.getVisibility() == View.VISIBLE && nativeStockInfoFragment != null) {
                nativeStockInfoFragment.setStkItem(stockItems.get(selectedIndex));
                nativeStockInfoFragment.refreshView();
            }

            BaseFragment fragment = pagerAdapter.getFragment(currentPosition % pageCount);
            if (fragment != null) {
                fragment.clearView();
            }

            needReload = true;
            // The rebuild in applyStockItem moves the pager. This keeps selectedFunction pointing
            // at the tab the user had before the switch.
            ignoreTitleChange = true;
            tabsChanged = false;
            quoteRequesting = false;

            requestQuote();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // onResume turns tracking back on.
        AnalyticsTracker.getInstance().setEnabled(false);
    }

    /**
     * Hides and removes the overlay if it is shown. pendingExtras is cleared even when the overlay
     * was not open.
     */
    @Override
    protected void closeStockInfo() {
        if (stockInfoView.getVisibility() == View.VISIBLE) {
            stockInfoView.setVisibility(View.GONE);

            FragmentManager manager = getChildFragmentManager();

            Fragment infoFragment = manager.findFragmentById(IdRes.stock_info_view);

            if (infoFragment != null) {
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.remove(infoFragment);
                transaction.commit();
            }

            if (!isFuturesLayout()) {
                bottomBar.setVisibility(View.VISIBLE);
            }
        }

        pendingExtras = null;

    }

    /**
     * Always false here. A subclass returning true hides the bottom bar, shrinks the pager and
     * keeps the bar hidden when the overlay closes.
     */
    protected Boolean isFuturesLayout() {
        return false;
    }

    /**
     * When the US, HK or CN server connects, it re-queries only if the selected code belongs to
     * that market by KBarHelper's test.
     */
    @Override
    public void onServerConnected(String functionList) {

        super.onServerConnected(functionList);

        String stockCode = stockItems.get(selectedIndex).code;
        if (functionList.equals(SubBrokerageManager.ServerType.US.name()) && KBarHelper.isUSStock(stockCode)) {
            requestQuote();
        } else if (functionList.equals(SubBrokerageManager.ServerType.HK.name()) && KBarHelper.isHKStock(stockCode)) {
            requestQuote();
        } else if (functionList.equals(SubBrokerageManager.ServerType.CN.name()) && KBarHelper.isCNStock(stockCode)) {
            requestQuote();
        }
    }

    /**
     * Picks the tab in steps, where each step can override the one before. A pending native back
     * selects StockInfoMenu. Config "isOddFinanceList", or landing on OddLot, selects OddLot. The
     * index is then clamped to the tab count. Finally frameKey or needChangePage can move it
     * again. The page listener is re-registered, and a quote is sent if the stock's query server
     * is connected.
     */
    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance().setEnabled(true);

        if (nativeBackPending && pageFunctions != null) {
            for (int i = 0; i < pageFunctions.length; i++) {
                if (pageFunctions[i].equals("StockInfoMenu")) {
                    currentPosition = i;
                    break;
                }
            }
        }

        boolean isOddFinan = config.getBoolean("isOddFinanceList", false);
        boolean isLastPageOdd = false;
        // currentPosition may already point at StockInfoMenu from the step above.
        if (pageFunctions[currentPosition].equals("OddLot")) {
            isLastPageOdd = true;
        }

        if (isOddFinan || isLastPageOdd) {
            ArrayList<String> functionList = new ArrayList(Arrays.asList(pageFunctions));
            int index = functionList.indexOf("OddLot");
            if (index != -1) {
                currentPosition = index;
                // The config flag is removed only when an OddLot tab exists. Without one it stays
                // set for a later resume.
                config.remove("isOddFinanceList");
            }

            if (highlightNewTab && pageFunctions[currentPosition].equals(newTabFunction)) {
                PreferenceStore ps = new PreferenceStore(activity);
                ps.open();
                ps.putBoolean(SettingKeys.SHOW_NEW_TAB, false);
                highlightNewTab = false;
            }

            refreshBottomButton();
            tabLayout.setSelectedTab(currentPosition, highlightNewTab);
        }

        viewPager.setCurrentItem(currentPosition, false);

        // Clamps an index that is past the last tab, for example one restored from a longer list.
        if (currentPosition > tabLayout.getTabCount() - 1) {
            currentPosition = tabLayout.getTabCount() - 1;
        }

        tabLayout.setSelectedTab(currentPosition, highlightNewTab);

        // Fewer than six tabs fit side by side; six or more scroll.
        if (pageFunctions.length < 6) {
            tabLayout.setTabMode(DratetoTabLayout.MODE_FIXED);
        } else {
            tabLayout.setTabMode(DratetoTabLayout.MODE_SCROLLABLE);
        }

        // onDestroyView removes this listener, so it is added again on each resume.
        viewPager.removeOnPageChangeListener(pageChangeListener);
        viewPager.addOnPageChangeListener(pageChangeListener);

        if (frameKey != null) {
            // With no matching tab, defaultPage is used and frameKey stays set. It is cleared only
            // on a match.
            int selectFramePage = defaultPage;
            for (int i = 0; i < pageFunctions.length; i++) {
                if (frameKey != null && pageFunctions[i].equals(frameKey)) {
                    selectFramePage = i;
                    frameKey = null;
                    break;
                }
            }
            currentPosition = selectFramePage;
            viewPager.setCurrentItem(selectFramePage);
        } else if (needChangePage) {
            needChangePage = false;
            viewPager.setCurrentItem(tempPage);
            currentPosition = tempPage;
            tempPage = 0;
        } else {
            viewPager.setCurrentItem(currentPosition);
        }

        if (needRefresh) {
            BaseFragment fragment = pagerAdapter.getFragment(currentPosition % pageCount);
            if (null != fragment) {
                fragment.onActivityResult(RequestCodes.REFRESH, 0, null);
            }
        }

        // When the server is not connected yet, onServerStateChanged or onServerConnected sends
        // the query once it connects.
        if (PushManager.getInstance().isConnected(PublishTelegram.getInstance().getServerName(stockItems.get(selectedIndex).code, true))) {
            needRefresh = false;
            requestQuote();
        }
    }

    /**
     * These keys are read back by onCreate when saved state exists.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate restores the tab list and position from these keys.
        outState.putStringArray("Function", pageFunctions);
        outState.putInt("PagePosition", currentPosition);
    }

    /**
     * Does nothing when no native fragment was ever created.
     */
    protected void hideNativeStockInfo() {
        if (nativeStockInfoFragment == null) {
            return;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.remove(nativeStockInfoFragment);
        transaction.commit();
    }

    /**
     * Position-based pager adapter. FragmentPagerAdapter tags each page
     * "android:switcher:<container id>:<position>", and getFragment and onActivityResult rebuild
     * that same tag to find live pages. destroyItem removes pages instead of detaching them, so a
     * page that comes back is built anew by getItem with current arguments.
     */
    private class StockDetailPagerAdapter extends FragmentPagerAdapter {
        private int count;
        private FragmentManager fragmentManager;

        public StockDetailPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove((Fragment) object);
            // Commits at once, so the next findFragmentByTag no longer finds the removed page.
            transaction.commitNowAllowingStateLoss();

        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab title is text property "Simple_<function code>", or empty when the property
            // is missing, padded on both sides with an ideographic space.
            return "\u3000" + textProperties.getProperty("Simple_" + pageFunctions[position], "") + "\u3000";
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = createPageFragment(pageFunctions[position % count]);
            Bundle data = new Bundle();
            data.putBoolean("Composite", true);
            data.putBoolean("IsFirst", true);
            data.putInt("Transactionstate", transactionState);
            data.putParcelable("stkItem", stockItems.get(selectedIndex));
            // The page index goes under the key "PAGE " with its trailing space, and pages read it
            // by that exact key.
            data.putInt("PAGE ", position % count);

            // Consumed once: only the first page built at reloadPage gets "Reload".
            if (reloadPage == position) {
                data.putBoolean("Reload", true);
                reloadPage = -1;
            }

            fragment.setArguments(data);
            return fragment;
        }

        public BaseFragment getFragment(int position) {
            return (BaseFragment) fragmentManager.findFragmentByTag("android:switcher:" + IdRes.stock_detail_frame_view_page +
                    ":" + position);
        }

        public void setCount(int count) {

            this.count = count;
        }
    }

    /**
     * Shows the selected code and its quote time. Any exception, such as a null item, leaves the
     * time as all dashes.
     */
    private void updateStockHeader() {
        try {
            stockIdText.setText(stockItems.get(selectedIndex).code);

            STKItem o = stockItems.get(selectedIndex);

            stockTimeText.setText(String.format("%s/%s %s:%s:%s",
                    o.month == null ? "--" : o.month,
                    o.day == null ? "--" : o.day,
                    o.hour == null ? "--" : o.hour,
                    o.minute == null ? "--" : o.minute,
                    o.second == null ? "--" : o.second
            ));
        } catch (Exception e) {
            stockTimeText.setText("--/-- --:--:--");
        }
    }

    /**
     * Stores a queried item at its code's position in extras (0 when the code is missing). It
     * updates the shared stock bundle and refreshes the views in a runnable on the UI thread. It
     * then subscribes to pushes for the code and starts the ".OD" query. It is called from query
     * responses and directly for the no-connection placeholder.
     */
    private void applyStockItem(final STKItem stkItem) {

        stockItems.set(extras.getInt(stkItem.code), stkItem);

        final STKItem stock = stockItems.get(extras.getInt(stkItem.code));
        Bundle stockBundle = FunctionUtil.getStockBundle();

        // onNotify reads these same keys back when a STOCK_CHANGE arrives.
        stockBundle.putInt(ArgumentKeys.BundleKeys.SELECTED_INDEX, selectedIndex);
        stockBundle.putParcelable(ArgumentKeys.BundleKeys.STOCK_ITEM, stockItems.get(selectedIndex));
        stockBundle.putParcelableArrayList(ArgumentKeys.BundleKeys.STOCK_LIST, stockItems);

        Bundle data = new Bundle();
        data.putBoolean("IsStockDetailFrame", true);

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The runnable may run after onDestroyView. It then skips all view work.
                if (destroyed) {
                    return;
                }

                // Shows the code instead of the name when the name is null, the type is null, or
                // the type is "11", "12" or "13".
                if (stock.name == null) {
                    slidingView.setTextName(stock.code);
                } else if (stock.type == null || stock.type.equals("11") || stock.type.equals("12") || stock.type.equals
                        ("13")) {
                    slidingView.setTextName(stock.code);
                } else {
                    slidingView.setTextName(stock.name);
                }

                FunctionUtil.saveRecentStock(activity,
                        stock);

                if (!GlobalConfig.isSpecialStock(stock)) {
                    host.updateStockFlags(stock.flags);
                }

                updateStockHeader();

                BlinkUtil.setDayTradeIcon(stock, daytradeIcon);

                // Rebuilds the tab list for the new stock with the same odd-lot filter as
                // onCreateView. It compares the new list with the old one to decide whether the
                // pager needs a new adapter.
                if (needReload) {
                    needReload = false;
                    String[] oldFunction = pageFunctions;
                    pageFunctions = FunctionUtil.getStockFunctions(activity, stock);

                    if (stockItems.get(selectedIndex).flags != null && (Long.valueOf(stockItems.get(selectedIndex).flags) & 0x4000) == 0) {
                        // no odd-lot trading for this stock, drop the odd-lot page
                        for (int i = 0; i < pageFunctions.length; i++) {
                            if (pageFunctions[i].equals("OddLot")) {
                                ArrayList<String> list = new ArrayList(Arrays.asList(pageFunctions));
                                list.remove(i);
                                pageFunctions = new String[list.size()];
                                for (int j = 0; j < list.size(); j++) {
                                    pageFunctions[j] = list.get(j);
                                }
                            }
                        }
                    }

                    // Example: old [A,B,C] and new [A,B] differ in length. Old [A,B] and new [A,C]
                    // differ at entry 1. Both set tabsChanged.
                    if (pageFunctions == null || oldFunction.length != pageFunctions.length) {
                        tabsChanged = true;
                    } else {
                        for (int i = 0; i < oldFunction.length; i++) {
                            if (!oldFunction[i].equals(pageFunctions[i])) {
                                tabsChanged = true;
                                break;
                            }
                        }
                    }

                    // keep the previously selected page if it still exists
                    int index = 1;
                    for (int i = 0; i < pageFunctions.length; i++) {
                        if (pageFunctions[i].equals(selectedFunction)) {
                            index = i;
                            break;
                        }
                    }

                    if (viewPager.getCurrentItem() > pageFunctions.length - 1) {
                        int length = pageFunctions.length;
                    }

                    // setAdapter makes the pager rebuild its pages for the new count. The page
                    // listener is taken off during the rebuild and added back afterwards, so it is
                    // registered exactly once.
                    if (tabsChanged) {
                        pageCount = pageFunctions.length;

                        pagerAdapter.setCount(pageCount);
                        viewPager.setAdapter(pagerAdapter);
                        viewPager.removeOnPageChangeListener(pageChangeListener);

                        if (pageFunctions.length < 6) {
                            tabLayout.setTabMode(DratetoTabLayout.MODE_FIXED);
                        } else {
                            tabLayout.setTabMode(DratetoTabLayout.MODE_SCROLLABLE);
                        }

                        tabSelectedListener = null;

                        ArrayList<String> functionList = new ArrayList(Arrays.asList(pageFunctions));
                        int reHighlightIndex = functionList.indexOf(highlightFunction);
                        tabLayout.sethighlight_tab(reHighlightIndex);
                        tabLayout.setupWithViewPager(viewPager, true);

                        viewPager.addOnPageChangeListener(pageChangeListener);
                    }

                    // Runs through the handler after this runnable, once the new tabs exist.
                    // MSG_RESTORE_SELECTED_PAGE then selects the index and clears
                    // ignoreTitleChange.
                    final Message msg = uiHandler.obtainMessage();
                    msg.arg1 = index;
                    msg.what = MSG_RESTORE_SELECTED_PAGE;

                    uiHandler.sendMessageDelayed(msg, 0);

                }

                // The same item goes to the top fragment, the current page, the visible overlay
                // fragment and the menu page, and each is redrawn.
                detailFragment.setStkItem(stock);

                BaseFragment fragment = pagerAdapter.getFragment(currentPosition % pageCount);

                if (null != fragment) {
                    fragment.setStkItem(stock);
                }

                detailFragment.refreshView();

                if (null != fragment) {
                    fragment.refreshView();
                    fragment.onActivityResult(RequestCodes.REFRESH, 0, null);
                }

                if (stockInfoView.getVisibility() == View.VISIBLE) {
                    bottomBar.setVisibility(View.GONE);

                    Fragment infoFragment = getChildFragmentManager().findFragmentById(IdRes.stock_info_view);

                    if (infoFragment != null) {
                        BaseFragment target = (BaseFragment) infoFragment;
                        target.setStkItem(stock);
                        target.refreshView();
                    }
                }

                // so does the page the detail menu opened over the pages (openStockDetailPage)
                BaseFragment menuPage = (BaseFragment) getChildFragmentManager().findFragmentById(IdRes.fragment_stock_detail_old);
                if (menuPage != null) {
                    menuPage.setStkItem(stock);
                    // the chart keeps its item apart, taken in onStockItemUpdate, and asks its bars on refreshView
                    if (menuPage instanceof TechDiagramFragment) {
                        ((TechDiagramFragment) menuPage).onStockItemUpdate(stock);
                    }
                    menuPage.refreshView();
                }

                // Called last, after every view holds the new item.
                onStockLoaded();
            }
        });

        // Adds the push listener only if it is not registered yet, so pushes aren't delivered
        // twice.
        boolean pushisConnected = PushManager.getInstance().containsListener(telegramPushListener);
        if (!pushisConnected) {
            PushManager.getInstance().addListener(telegramPushListener);
        }
        PublishTelegram telegram = PublishTelegram.getInstance();
        // Pushes use the server name with the flag false, while queries use true.
        String caseId = telegram.getServerName(stock.code, false);
        telegram.subscribe(caseId, stock.code);

        requestOdQuote();
    }

    /**
     * Sends one quote query for the selected stock. A server name of "NOCN", "NOHK" or "NOUS"
     * yields a local item carrying the matching no-connection text, applied without any network
     * call. On success the response is decoded, parsed as a QUERY and applied. A failure message
     * goes to uiHandler as a toast, and timeouts and negative send results toast directly.
     */
    private void requestQuote() {
        if (quoteRequesting) {
            return;
        }

        quoteRequesting = true;
        // Recorded before sending, so request 1002 can tell whether the shown stock was already
        // queried.
        quotedIndex = selectedIndex;
        host.setSpecialStockMode(GlobalConfig.isSpecialStock(stockItems.get(selectedIndex)));

        String code = stockItems.get(selectedIndex).code;
        PublishTelegram telegram = PublishTelegram.getInstance();
        String caseId = telegram.getServerName(code, true);

        if (caseId.equals("NOCN") || caseId.equals("NOHK") || caseId.equals("NOUS")) {
            STKItem stkItem = new STKItem();
            stkItem.code = code;

            if (caseId.equals("NOCN")) {
                stkItem.errorMessage = PropertyLoader.getTextProperties(activity).getProperty("NO_CONNECT_CN");
            } else if (caseId.equals("NOHK")) {
                stkItem.errorMessage = PropertyLoader.getTextProperties(activity).getProperty("NO_CONNECT_HK");
            } else if (caseId.equals("NOUS")) {
                stkItem.errorMessage = PropertyLoader.getTextProperties(activity).getProperty("NO_CONNECT_US");
            }

            applyStockItem(stkItem);
            // applyStockItem has already run for the placeholder, so the guard can be released.
            quoteRequesting = false;
            return;
        }

        final String tcpData = RequestBuilder.getInstance().buildStockQuery(code);


        host.showProgressDialog();

        int result = telegram.send(caseId, tcpData, new TelegramCallback() {

            @Override
            public void onResponse(final TelegramResponse telegramResponse) {
                // A response that arrives after onDestroyView is dropped. quoteRequesting stays
                // set until onDestroyView resets it.
                if (destroyed) {
                    return;
                }

                quoteRequesting = false;

                // Set on success and on failure alike, so the next page switch pushes whatever
                // item is stored.
                needRefresh = true;

                if (telegramResponse.resultCode == 0
                        && telegramResponse.statusCode == 0) {
                    byte[] bsresult = telegramResponse.content;

                    STKItem stkItem = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, PropertyLoader.decode(bsresult)).items.get(0);
                    applyStockItem(stkItem);

                } else {
                    Message msg = new Message();
                    msg.what = MSG_TOAST;
                    msg.obj = telegramResponse.message;
                    uiHandler.sendMessage(msg);
                }

                host.dismissProgressDialog();

                // Posted after every response, successful or not.
                uiHandler.sendEmptyMessageDelayed(MSG_HIDE_MENU, 0);
            }

            @Override
            public void onTimeout() {
                quoteRequesting = false;

                needRefresh = true;
                ToastUtil.showMessage(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

                host.dismissProgressDialog();
            }
        });

        // A negative send result means no callback will come, so the request is ended and the
        // error text shown here.
        if (result < 0) {
            quoteRequesting = false;
            needRefresh = true;
            ToastUtil.showMessage(activity, getResourceText(result));
            host.dismissProgressDialog();
        }

    }

    /**
     * Queries the selected code with ".OD" appended, unless the stock's flags are set with bit
     * 0x4000 clear. Example: "2330" becomes "2330.OD". A successful response is merged through
     * applyOdUpdate. A no-connection server name ends the request without applying anything.
     */
    private void requestOdQuote() {
        if ((stockItems.get(selectedIndex).flags != null && (Long.valueOf(stockItems.get(selectedIndex).flags) & 0x4000) == 0)) {
            return;
        }

        if (odRequesting) {
            return;
        }

        odRequesting = true;

        String code = stockItems.get(selectedIndex).code + ".OD";
        PublishTelegram telegram = PublishTelegram.getInstance();
        String caseId = telegram.getServerName(code, true);

        if (caseId.equals("NOCN") || caseId.equals("NOHK") || caseId.equals("NOUS")) {
            STKItem stkItem = new STKItem();
            stkItem.code = code;

            if (caseId.equals("NOCN")) {
                stkItem.errorMessage = PropertyLoader.getTextProperties(activity).getProperty("NO_CONNECT_CN");
            } else if (caseId.equals("NOHK")) {
                stkItem.errorMessage = PropertyLoader.getTextProperties(activity).getProperty("NO_CONNECT_HK");
            } else if (caseId.equals("NOUS")) {
                stkItem.errorMessage = PropertyLoader.getTextProperties(activity).getProperty("NO_CONNECT_US");
            }

            odRequesting = false;
            return;
        }

        final String tcpData = RequestBuilder.getInstance().buildStockQuery(code);

        host.showProgressDialog();

        int result = telegram.send(caseId, tcpData, new TelegramCallback() {

            @Override
            public void onResponse(final TelegramResponse telegramResponse) {
                if (destroyed) {
                    return;
                }

                odRequesting = false;

                if (telegramResponse.resultCode == 0
                        && telegramResponse.statusCode == 0) {
                    byte[] bsresult = telegramResponse.content;

                    STKItem stkItem = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, PropertyLoader.decode(bsresult)).items.get(0);

                    applyOdUpdate(stkItem);
                } else {
                    Message msg = new Message();
                    msg.what = MSG_TOAST;
                    msg.obj = telegramResponse.message;
                    uiHandler.sendMessage(msg);
                }

                host.dismissProgressDialog();
            }

            @Override
            public void onTimeout() {
                odRequesting = false;
                ToastUtil.showMessage(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

                host.dismissProgressDialog();
            }
        });

        if (result < 0) {
            odRequesting = false;
            ToastUtil.showMessage(activity, getResourceText(result));
            host.dismissProgressDialog();
        }
    }

    /**
     * Only ".OD" items for the selected stock are used. Example: "2330.OD" matches selected
     * "2330". The item is merged into the selected entry, and a snapshot is posted for the views.
     * The stock is also subscribed for detail pushes under the ".OD" code, which
     * telegramPushListener then merges as they arrive.
     */
    private void applyOdUpdate(STKItem update) {

        if (!update.code.endsWith(".OD")) {
            return;
        }

        String tempCode = stockItems.get(selectedIndex).code;

        if (tempCode.equals(update.code.substring(0, update.code.length() - 3))) {
            StockItemUtil.merge(stockItems.get(selectedIndex), update);

            STKItem original = new STKItem();
            StockItemUtil.copy(original, stockItems.get(selectedIndex));

            Message msg = new Message();
            msg.what = MSG_UPDATE_STOCK_DETAIL;

            Bundle bundle = new Bundle();
            bundle.putParcelable("Original", original);
            bundle.putParcelable("Update", update);

            msg.setData(bundle);
            uiHandler.sendMessage(msg);

            boolean pushisConnected = PushManager.getInstance().containsListener(telegramPushListener);
            if (!pushisConnected) {
                PushManager.getInstance().addListener(telegramPushListener);
            }

            PublishTelegram telegram = PublishTelegram.getInstance();
            String caseId = telegram.getServerName(update.code, false);
            telegram.subscribeDetail(caseId, update.code, false, null);
        }

    }

    /**
     * STOCK_CHANGE reloads list, index map and index from the shared stock bundle and stops pushes
     * for the old stock. It then posts MSG_NOTIFICATION to redo the quote.
     * NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL forwards showValue to MSG_PAGE_ENABLE.
     */
    @Override
    public void onNotify(EnumSet.ObserverType observerType, Bundle showValue, Bundle stringResId) {

        if (observerType == EnumSet.ObserverType.STOCK_CHANGE) {

            Bundle stockBundle = FunctionUtil.getStockBundle();
            // The old stock's code is read before the list is replaced, so the unsubscribe below
            // targets the old stock's server.
            String caseId = stockItems.get(selectedIndex).code;
            stockItems = stockBundle.getParcelableArrayList(ArgumentKeys.BundleKeys.STOCK_LIST);
            extras = stockBundle.getBundle(ArgumentKeys.BundleKeys.STOCK_INDEXES);
            selectedIndex = stockBundle.getInt(ArgumentKeys.BundleKeys.SELECTED_INDEX);

            PushManager.getInstance().removeListener(telegramPushListener);
            PublishTelegram telegram = PublishTelegram.getInstance();
            telegram.unsubscribe(telegram.getServerName(caseId, false));

            Message msg = new Message();
            msg.what = MSG_NOTIFICATION;
            msg.setData(stringResId);
            uiHandler.sendMessage(msg);

            uiHandler.sendEmptyMessage(MSG_STOCK_CHANGED);
        } else if (observerType == EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL) {
            Message msg = new Message();
            msg.what = MSG_PAGE_ENABLE;
            msg.obj = showValue;

            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Runs only when event.state is 0. If the event names the stock's query server, it forces a
     * fresh quote. If it names the push server, it resubscribes the stock and, when flag bit
     * 0x4000 is set, the ".OD" detail as well.
     */
    @Override
    protected void onServerStateChanged(TelegramEvent event) {
        if (event.state == 0) {
            PublishTelegram telegram = PublishTelegram.getInstance();

            if (stockItems == null) {
                return;
            }

            STKItem item = stockItems.get(selectedIndex);

            if (event.serverName.equals(telegram.getServerName(item.code, true))) {
                quoteRequesting = false;
                requestQuote();

            } else if (event.serverName.equals(telegram.getServerName(item.code, false))) {
                telegram.subscribe(telegram.getServerName(item.code, false), item.code);

                if (item.flags != null && (Long.valueOf(item.flags) & 0x4000) > 0) {
                    telegram.subscribeDetail(telegram.getServerName(item.code, false), item.code + ".OD", false, null);
                }

            }
        }
    }

    /**
     * Always true for this screen.
     */
    @Override
    public boolean isStockDetailPage() {
        return true;
    }

}
