/*
 * Shows one stock's detail screen in the classic layout: a title bar with previous and next
 * buttons, a title that opens a menu of pages, and a child page in the classic_stock_main_fragment
 * container. onCreateView reads the stock list, the current position and a code-to-index bundle
 * (itemArguments) from FunctionUtil.obtainArguments, then loads menuNames and menuCodes as
 * parallel arrays for that stock; titleIndex points into both. Paging or a menu choice swaps or
 * refreshes the child page, and requestQuote then sends a query whose parsed reply goes through
 * onItemLoaded, which merges it into the list entry, feeds the child page, rebuilds menu and
 * title, and starts pushes. Pushes and error texts reach the views through messageHandler as what
 * 5 and what 4, and pages opened through the host report back via onActivityResult request codes.
 */
package com.drateto.function.classical;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.network.PushListener;
import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.network.TelegramCallback;
import com.drateto.telegram.request.RequestBuilder;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.function.BaseFragment;
import com.drateto.function.BestFiveFragment2;
import com.drateto.function.ClassicTransactionDetailFragment;
import com.drateto.function.DealVolumeFragment4;
import com.drateto.function.DetailQuoteFrame2;
import com.drateto.function.DrawableRes;
import com.drateto.function.FinanceGroupAdapter;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.function.OddLotFragment;
import com.drateto.function.StockDetailFragment2;
import com.drateto.function.StringIds;
import com.drateto.function.WebPageFragment2;
import com.drateto.function.kernal.BaseActivity;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.function.object.AppState;
import com.drateto.function.object.StockItemListener;
import com.drateto.function.util.ActivityNavigator;
import com.drateto.function.util.BlinkUtil;
import com.drateto.function.util.DialogUtil;
import com.drateto.function.util.FunctionUtil;
import com.drateto.telegram.kotlin.subbrokerage.SubBrokerageManager;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.KBarHelper;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.TradeManager;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.ActionDialog;
import com.drateto.widget.dialog.DialogHelper;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * previousPage and nextPage come from PageNavigator; in landscape this fragment registers itself
 * with RtDiagramFragment and ClassicTransactionDetailFragment so those pages can page through the
 * same stock list.
 */
public class ClassicalStockDetailFragment extends BaseFragment implements StockItemListener, PageNavigator {

    /** Button */
    private Button pageUpButton;
    private Button pageDownButton;
    /**
     * kButton and afterButton are made visible only for the 100252 page (menu choice, or
     * setupButtons when titleIndex points at it) and on a wide screen; every other menu choice
     * hides them while the page buttons are hidden in their place.
     */
    private Button kButton;
    private Button afterButton;
    private Button backButton;
    /** 標題View */
    private TextView titleView;
    /** 標題Layout */
    private RelativeLayout titleLayout;
    /** 標題名稱 */
    private String[] menuNames;
    /** 標題代號 */
    private String[] menuCodes;
    /**
     * Rebuilt on every title click; both the dismiss action and item clicks close it, and its
     * dismiss listener clears dialogShowing so the next click can open it again.
     */
    private ActionDialog optionDialog;
    /**
     * Inflated classic_activity_stock layout; every title-bar control is looked up in it by tag,
     * so setupButtons can only run after onCreateView has assigned it.
     */
    private View rootView;
    /** 個股列表 */
    private ArrayList<STKItem> itemList;
    /** 個股索引 */
    private int itemPosition;
    /** 個股Item */
    private STKItem currentItem;
    /** 是否需要重新查詢報價 */
    private boolean refreshPending = true;
    /**
     * Set while a quote query is in flight so requestQuote sends one at a time. It is cleared on a
     * response, a timeout, a failed send, the no-connection path, onDestroyView, and just before
     * the forced re-sends in onActivityResult and onQuoteUpdate.
     */
    private boolean quoteRequesting = false;
    /** 選擇的項目 */
    private String pendingSelectCode = null;
    /** 使用者選項的index */
    private int titleIndex = -1;

    /** 切換商品後刊頭是否沿用暫存字串 */
    private boolean titleOverridden = false;
    /** 刊頭暫存字串 */
    private String titleOverride = "";
    /**
     * Code of the page shown before the latest title-menu choice; the item listener compares it
     * with the new code to decide whether the BUTTOM_B51 button image must be swapped for OddLot.
     */
    private String lastMenuCode;
    /** 刊頭暫存code */
    private String savedTitleCode = "";
    /**
     * Menu index restored when the technique diagram returns: request 100 may overwrite it from
     * the Index extra, copies it into titleIndex, and onResume then selects it.
     */
    private int lastIndex;
    /** 是否直接開啟技術分析圖 */
    private boolean openTechDiagramOnResume = false;
    /** 目前正在取得OD */
    private boolean odRequesting = false;
    /** 幫助提示 */
    private PopupWindow hintPopup;

    /**
     * Set by request 100 so the next requestQuote skips both the refreshPending and the
     * quoteRequesting checks exactly once; requestQuote clears it before sending.
     */
    private boolean itemChanged2 = false;
    /**
     * Maps a stock code to its index in itemList; pushes and query replies look up the entry to
     * merge into through it, and Bundle.getInt yields 0 for a code it lacks.
     */
    private Bundle itemArguments;
    /** 是否從K圖點過去的 */
    private boolean openDiagramFromK;
    /**
     * Guards the title click so a second tap cannot build another dialog while one is showing.
     */
    private boolean dialogShowing = false;
    /**
     * Right-hand arrow that marks the title as clickable; disableTitleClick removes it together
     * with the listener, and the back paths out of DealVolumeFragment4 put both back.
     */
    private Drawable downArrowDrawable;
    /** 延遲提示 */
    private TextView delayHintView;
    /**
     * True after disableTitleClick, i.e. after request 106 picked a page. While it is set and the
     * child is DealVolumeFragment4, back returns to the 100252 page instead of popping. It
     * survives recreation through onSaveInstanceState.
     */
    private boolean gotoMinutePrice = false;


    /**
     * Given to createListDialog as the action that closes the dialog without a choice.
     */
    View.OnClickListener dismissClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (optionDialog != null)
                optionDialog.dismiss();
        }
    };
    /**
     * 標題(點選進入功能選單)
     */
    private View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A second click before the dialog is dismissed is ignored.
            if (dialogShowing)
                return;
            dialogShowing = true;
            // Lists menuNames under the CLASSIC_DETAIL_INFO_TITLE text. The item listener below
            // maps the picked code to a child page much like selectMenuItem, but also tracks
            // lastMenuCode and savedTitleCode and always hides the K and after buttons before a
            // non-999999 choice.
            optionDialog = DialogHelper.createListDialog(activity, menuNames,
                    PropertyLoader.getTextProperties(activity).getProperty("CLASSIC_DETAIL_INFO_TITLE"), false, true,
                    dismissClickListener, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                            // menuCodes and menuNames are parallel, so the clicked position
                            // indexes both arrays.
                            final String code = menuCodes[position];
                            // Records the page shown before this choice, for the OddLot image swap
                            // further down.
                            if (menuCodes.length > titleIndex)
                                lastMenuCode = menuCodes[titleIndex];
                            Bundle bundle = new Bundle();
                            EnumSet.EventType eventType = null;

                            // 999999 leaves the title, the indices and the buttons untouched; its
                            // branch below only closes the dialog.
                            if(!code.equals("999999")) {
                                kButton.setVisibility(View.GONE);
                                afterButton.setVisibility(View.GONE);
                                titleIndex = position;
                                lastIndex = position;

                                // For 100130 the title shows the stock name, sized by
                                // updateTitleText, rather than the menu entry, and refreshPending
                                // is set so the next quote goes out.
                                if (code.equals("100130")) {
                                    //進入價量樞紐通知
                                    if (code.equals("100130")) {
                                        updateTitleText();
                                        refreshPending = true;
                                    } else {
                                        titleView.setText(stripStarMarker(menuNames[position]));
                                        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getScaledSize(activity, 16));
                                        pageUpButton.setVisibility(Button.INVISIBLE);
                                        pageDownButton.setVisibility(Button.INVISIBLE);
                                    }
                                } else {
                                    // Keeping the chosen page's name and code lets onItemLoaded
                                    // keep this page's title after paging to a stock whose menu
                                    // lists its pages at other positions.
                                    titleOverride = stripStarMarker(menuNames[position]);
                                    //設定目前顯示的pageCode，以便切換商品後，刊頭自動調整
                                    savedTitleCode = menuCodes[position];
                                    titleView.setText(stripStarMarker(menuNames[position]));
                                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getScaledSize(activity, 16));
                                    // Paging is offered only when the list holds two or more
                                    // stocks; a one-stock list keeps the buttons' space but hides
                                    // them.
                                    if (itemList == null || itemList.size() <= 1) {
                                        pageUpButton.setVisibility(Button.INVISIBLE);
                                        pageDownButton.setVisibility(Button.INVISIBLE);
                                    } else {
                                        pageUpButton.setVisibility(Button.VISIBLE);
                                        pageDownButton.setVisibility(Button.VISIBLE);
                                    }
                                }
                            }

                            // Each branch below adds a FunctionEvent and picks the EventType that
                            // FinanceGroupAdapter.showFragment uses to build the child page; most
                            // also set refreshPending so the next requestQuote is let through.
                            bundle.putString("FunctionType", "EventManager");

                            if (code.equals("100023")) {
                                host.updateUi();
                                bundle.putString("FunctionEvent", "NewsList");
                                eventType = EnumSet.EventType.STOCK_NEWS_LIST;
                            } else if (code.equals("100024")) {
                                bundle.putString("FunctionEvent", "DetailQuoteFrame");
                                bundle.putBoolean("isStockMainCome", true);
                                bundle.putBoolean("Back", false);
                                bundle.putBoolean("isDrawClassical", true);
                                eventType = EnumSet.EventType.DETAIL_QUOTE_FRAME;
                                refreshPending = true;
                            } else if (code.equals("100025")) {
                                host.updateUi();
                                bundle.putString("FunctionEvent", "TechniqueDiagram");
                                bundle.putString("FunctionType", "EventManager");
                                Bundle config = new Bundle();
                                // The technique diagram is opened through host.addFragment with
                                // 100 and this fragment, not inside the child container, so the
                                // dialog is closed and the method returns before showFragment and
                                // reloadPage; request 100 in onActivityResult reads SelectCode,
                                // Index and ItemPosition when it comes back.
                                config.putParcelable("stkItem", currentItem);
                                config.putParcelableArrayList("ItemSet", itemList);
                                config.putInt("ItemPosition", itemPosition);
                                config.putBoolean("IsStockDetailFrame", true);
                                bundle.putBundle("Config", config);
                                host.addFragment(bundle, 100, ClassicalStockDetailFragment.this);
                                optionDialog.dismiss();
                                return;
                            } else if (code.equals("100026")) {
                                host.updateUi();
                                bundle.putString("FunctionEvent", "BestFiveFrame");
                                bundle.putBoolean("Back", false);
                                refreshPending = true;
                                eventType = EnumSet.EventType.BEST_FIVE_FRAME;
                            } else if (code.equals("100027")) {
                                bundle.putString("FunctionEvent", "TransactionDetail");
                                bundle.putBoolean("Back", false);
                                refreshPending = true;
                                eventType = EnumSet.EventType.TRANSACTIONDETAIL;
                            } else if (code.equals("100028")) {
                                bundle.putString("FunctionEvent", "TransactionDetail");
                                bundle.putBoolean("Back", false);
                                bundle.putBoolean("TODAY", true);
                                refreshPending = true;
                                eventType = EnumSet.EventType.TRANSACTIONDETAIL;
                            } else if (code.equals("100030")) {
                                host.updateUi();
                                bundle.putString("FunctionEvent", "DealVolFrame");
                                bundle.putBoolean("Back", false);
                                refreshPending = true;
                                eventType = EnumSet.EventType.MINUTE_PRICE;
                            } else if (code.equals("100054")) {
                                bundle.putString("FunctionEvent", "StockInfoMenu");
                                bundle.putString("FunctionName", menuNames[position]);
                                // StockInfoMenu gets the menu's display name and the list entry at
                                // itemPosition, not currentItem.
                                bundle.putParcelable("stkItem", itemList.get(itemPosition));
                                eventType = EnumSet.EventType.STOCK_INFO_MENU;
                                refreshPending = true;
                            } else if (code.equals("100130")) {
                                host.updateUi();
                                bundle.putString("FunctionEvent", "AlertNotification");
                                bundle.putBoolean("Back", false);
                                eventType = EnumSet.EventType.ALERT_NOTIFICATION;
                                refreshPending = true;
                            } else if (code.equals("U55") || code.equals("S16")) {
                                host.updateUi();
                                bundle.putString("FunctionEvent", "TrendAnalysis");
                                eventType = EnumSet.EventType.TREND_ANALYSIS;
                            } else if (code.equals("U56") || code.equals("S17")) {
                                host.updateUi();
                                bundle.putString("FunctionEvent", "FinanceAnalysis");
                                eventType = EnumSet.EventType.FINANCE_ANALYSIS;
                            } else if (code.equals("Gubastock")) {
                                host.updateUi();
                                bundle.putString("FunctionEvent", "Gubastock");
                                // Gubastock is given the code and name of the list entry at
                                // itemPosition.
                                bundle.putString("code", itemList.get(itemPosition).code);
                                bundle.putString("name", itemList.get(itemPosition).name);
                                eventType = EnumSet.EventType.GUBA_STOCK;
                            } else if (code.equals("OddLot")) {
                                host.updateUi();
                                bundle.putString("FunctionEvent", "OddLotDetail");
                                eventType = EnumSet.EventType.ODD_LOT_DETAIL;
                            } else if (code.equals("999999")) {
                                optionDialog.dismiss();
                                return;
                            } else if (code.equals("100252")){
                                // 100252 hides the page buttons and shows K and after, the same
                                // layout setupButtons restores when titleIndex points at this
                                // code.
                                refreshPending = true;
                                pageUpButton.setVisibility(Button.GONE);
                                pageDownButton.setVisibility(Button.GONE);
                                kButton.setVisibility(View.VISIBLE);
                                afterButton.setVisibility(View.VISIBLE);
                                bundle.putString("FunctionEvent", "NewStockDetail");
                                bundle.putBoolean("Back", false);
                                eventType = EnumSet.EventType.NEW_STOCK_DETAIL;
                            }

                            // Entering OddLot loads the BUTTOM_B512 image into the button tagged
                            // BUTTOM_B51, and leaving OddLot loads BUTTOM_B51 back. Any page
                            // change also clears isOddFinanceList so a later onActivityCreated or
                            // onCreateView does not force the OddLot page again.
                            if(!lastMenuCode.equals(code)) {
                                if (code.equalsIgnoreCase("OddLot"))
                                    updateButtonImage("BUTTOM_B51", "BUTTOM_B512");
                                else if(lastMenuCode.equalsIgnoreCase("OddLot"))
                                    updateButtonImage("BUTTOM_B51", "BUTTOM_B51");
                                if(config != null)
                                    config.remove("isOddFinanceList");
                            }

                            lastMenuCode = code;

                            // The action bar stays hidden while the detail screen's own title bar
                            // is in use.
                            getActionBar().hide();
                            // the last page's bar (the forum's) goes, as in onCreateView
                            getActionBar().setCustomView(null);
                            bundle.putBoolean("Composite", true);
                            FinanceGroupAdapter
                                    .showFragment(activity, getChildFragmentManager(), eventType, bundle,
                                            IdRes.classic_stock_main_fragment);

                            // After the new child page is shown the host reloads, then the dialog
                            // is closed, which also clears dialogShowing through the dismiss
                            // listener.
                            host.reloadPage();
                            optionDialog.dismiss();
                        }
                    });
            // With no menu loaded the dialog is built but not shown, and the guard is released so
            // a later click can try again.
            if (menuNames != null && menuCodes != null) {
                optionDialog.show();
                dialogShowing = true;
            } else {
                dialogShowing = false;
            }
            // Any dismissal, whether by an item, the dismiss action or the system, releases the
            // guard.
            optionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogShowing = false;
                }
            });
        }
    };
    /** 個股推播 */
    private PushListener pushListener = new PushListener() {
        @Override
        public void onPush(String category, String market, byte[] content) {
            // Only the first item parsed from a push is used.
            STKItem stkItem =
                    ParserTelegram.parse(ParserTelegram.ParserType.PUSH, content).items.get(0);

            // Only pushes for the shown stock or its .OD twin are taken: with the list code ABC,
            // both ABC and ABC.OD match, the latter by appending .OD to the list code.
            if (itemList != null
                    && ((itemList.get(itemPosition).code.equals(stkItem.code) ||
                    (itemList.get(itemPosition).code + ".OD").equals(stkItem.code)))) {
                boolean isOdItem = stkItem.code.endsWith(".OD");
                // An .OD code is cut by its three-character suffix before the lookup, so ABC.OD
                // finds the index of ABC and both kinds of push merge into the same list entry,
                // which also becomes currentItem.
                STKItem item = itemList.get(itemArguments.getInt(isOdItem ? stkItem.code.substring(0, stkItem.code.length() - 3) : stkItem.code));
                StockItemUtil.mergeFrom(item, stkItem);
                currentItem = item;
                itemList.set(itemArguments.getInt(isOdItem ? stkItem.code.substring(0, stkItem.code.length() - 3) : stkItem.code), item);
                // With -1 as the default, a code missing from itemArguments never equals
                // itemPosition, so no update is posted for it.
                int itemIndex = itemArguments.getInt(isOdItem ? stkItem.code.substring(0, stkItem.code.length() - 3) : stkItem.code, -1);
                if(itemIndex == itemPosition) {
                    // The raw pushed item goes to messageHandler as what 5; the handler runs on
                    // the looper of the thread that built this fragment, where the views and child
                    // fragments are touched.
                    Message msg = new Message();
                    msg.what = 5;
                    msg.obj = stkItem;
                    messageHandler.sendMessage(msg);
                }
            }
        }

        @Override
        public void onPushError(String category, String market) {
        }

    };
    /**
     * Created without a Looper argument, so it binds to the thread that built the fragment. what 5
     * carries a pushed item to the child page, what 4 an error text to show in a dialog.
     */
    private Handler messageHandler =
            new Handler(new Handler.Callback() {
                public boolean handleMessage(Message msg) {
                    // Messages that arrive while resumed is true are not handled here.
                    if (resumed)
                        return false;
                    switch (msg.what) {
                        case 5:
                            // The delay hint follows the list entry: an entry that needs Level 2
                            // shows the fixed hint text, otherwise updateDelayHint decides from
                            // its flags. The child page then gets the merged entry together with
                            // the raw update through onPairSelected.
                            STKItem stkItem = itemList.get(itemPosition);
                            if (GlobalConfig.isLevel2Required(stkItem)) {
                                setDelayHintVisible(true);
                            } else {
                                setDelayHintVisible(false);
                                updateDelayHint();
                            }
                            ((BaseFragment) getChildFragmentManager().findFragmentById(IdRes.classic_stock_main_fragment))
                                    .onPairSelected(stkItem, (STKItem) msg.obj);
                            return true;
                        case 4:
                            // 顯示錯誤訊息
                            DialogHelper.createErrorDialog(activity, (String)msg.obj).show();
                            return true;
                    }
                    return false;
                }
            });

    /**
     * 依照Tag更換按鈕圖示
     */
    private void updateButtonImage(String imgButtonTag, String code) {
        // Both the tag and the image name must be non-empty: ("BUTTOM_B51", "BUTTOM_B512") loads
        // BUTTOM_B512.png into the button tagged BUTTOM_B51.
        if (TextUtils.isEmpty(imgButtonTag) || TextUtils.isEmpty(code))
            return;
        // Without the host's buttonImages list nothing changes.
        if (((BaseActivity) host).buttonImages == null)
            return;
        // Every ImageView carrying the tag is updated, not only the first.
        for (ImageView imgBtn : ((BaseActivity) host).buttonImages) {
            if (((String) imgBtn.getTag()).equals(imgButtonTag)) {
                Drawable imgDrawable = null;
                String imgName = code + ".png";
                // The image is read by name from the app's private files; a missing or unreadable
                // file is logged and leaves the current image in place.
                try (FileInputStream fis = activity.openFileInput(imgName)) {
                    imgDrawable = Drawable.createFromStream(fis, imgName);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (imgDrawable != null)
                    imgBtn.setImageDrawable(imgDrawable);
            }
        }
    }

    /**
     * Switches the child page to menuCodes[which] without the dialog; used by onResume after the
     * technique diagram, by request 106 and by the back paths out of DealVolumeFragment4. Unlike
     * the dialog listener it leaves lastMenuCode and savedTitleCode alone, and a 100054 choice
     * shows the plain menu name with the page buttons hidden.
     */
    private void selectMenuItem(int which) {
        String code = menuCodes[which];
        // K and after are hidden first, for every code, and only the 100252 branch shows them
        // again.
        kButton.setVisibility(View.GONE);
        afterButton.setVisibility(View.GONE);
        if(!code.equals("999999")) {
            titleIndex = which;
            lastIndex = which;

            if (code.equals("100130") || code.equals("100054")) {
                //進入價量樞紐通知
                if (code.equals("100130")) {
                    updateTitleText();
                    refreshPending = true;
                } else {
                    titleView.setText(stripStarMarker(menuNames[which]));
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getScaledSize(activity, 16));
                    pageUpButton.setVisibility(Button.INVISIBLE);
                    pageDownButton.setVisibility(Button.INVISIBLE);
                }
            } else {
                titleView.setText(stripStarMarker(menuNames[which]));
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getScaledSize(activity, 16));
                // Here the page buttons are only made visible for a list of two or more; a shorter
                // list leaves their current visibility.
                if (itemList.size() > 1) {
                    pageUpButton.setVisibility(Button.VISIBLE);
                    pageDownButton.setVisibility(Button.VISIBLE);
                }
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        EnumSet.EventType eventType = null;
        if (code.equals("100023")) {
            host.updateUi();
            bundle.putString("FunctionEvent", "NewsList");
            eventType = EnumSet.EventType.STOCK_NEWS_LIST;
        } else if (code.equals("100024")) {
            bundle.putString("FunctionEvent", "DetailQuoteFrame");
            bundle.putBoolean("isStockMainCome", true);
            bundle.putBoolean("Back", false);
            eventType = EnumSet.EventType.DETAIL_QUOTE_FRAME;
            refreshPending = true;
        } else if (code.equals("100025")) {
            // 100025 hands off to host.addFragment with 100 and returns, so neither showFragment
            // nor reloadPage runs; refreshPending is set so the first quote after the diagram
            // returns is let through.
            host.updateUi();
            bundle.putString("FunctionEvent", "TechniqueDiagram");
            bundle.putString("FunctionType", "EventManager");
            Bundle config = new Bundle();
            config.putParcelable("stkItem", currentItem);
            config.putParcelableArrayList("ItemSet", itemList);
            config.putInt("ItemPosition", itemPosition);
            config.putBoolean("IsStockDetailFrame", true);
            bundle.putBundle("Config", config);
            host.addFragment(bundle, 100, this);
            refreshPending = true;
            return;
        } else if (code.equals("100026")) {
            host.updateUi();
            bundle.putString("FunctionEvent", "BestFiveFrame");
            bundle.putBoolean("Back", false);
            refreshPending = true;
            eventType = EnumSet.EventType.BEST_FIVE_FRAME;
        } else if (code.equals("100027")) {
            bundle.putString("FunctionEvent", "TransactionDetail");
            bundle.putBoolean("Back", false);
            refreshPending = true;
            eventType = EnumSet.EventType.TRANSACTIONDETAIL;
        } else if (code.equals("100028")) {
            bundle.putString("FunctionEvent", "TransactionDetail");
            bundle.putBoolean("Back", false);
            bundle.putBoolean("TODAY", true);
            refreshPending = true;
            eventType = EnumSet.EventType.TRANSACTIONDETAIL;
        } else if (code.equals("100030")) {
            host.updateUi();
            bundle.putString("FunctionEvent", "DealVolFrame");
            bundle.putBoolean("Back", false);
            refreshPending = true;
            eventType = EnumSet.EventType.MINUTE_PRICE;
        } else if (code.equals("100054")) {
            // Unlike the dialog path, StockInfoMenu gets no FunctionName or stkItem here and
            // refreshPending is left as it was.
            bundle.putString("FunctionEvent", "StockInfoMenu");
            eventType = EnumSet.EventType.STOCK_INFO_MENU;
        }  else if (code.equals("100130")) {
            host.updateUi();
            bundle.putString("FunctionEvent", "AlertNotification");
            bundle.putBoolean("Back", false);
            eventType = EnumSet.EventType.ALERT_NOTIFICATION;
            refreshPending = true;
        } else if (code.equals("U55") || code.equals("S16")) {
            host.updateUi();
            bundle.putString("FunctionEvent", "TrendAnalysis");
            eventType = EnumSet.EventType.TREND_ANALYSIS;
        } else if (code.equals("U56") || code.equals("S17")) {
            host.updateUi();
            bundle.putString("FunctionEvent", "FinanceAnalysis");
            eventType = EnumSet.EventType.FINANCE_ANALYSIS;
        } else if (code.equals("Gubastock")) {
            host.updateUi();
            bundle.putString("FunctionEvent", "Gubastock");
            // Here Gubastock takes its code and name from currentItem.
            bundle.putString("code", currentItem.code);
            bundle.putString("name", currentItem.name);
            eventType = EnumSet.EventType.GUBA_STOCK;
        } else if (code.equals("100252")){
            refreshPending = true;
            pageUpButton.setVisibility(Button.GONE);
            pageDownButton.setVisibility(Button.GONE);
            kButton.setVisibility(View.VISIBLE);
            afterButton.setVisibility(View.VISIBLE);
            bundle.putString("FunctionEvent", "NewStockDetail");
            eventType = EnumSet.EventType.NEW_STOCK_DETAIL;
        } else if (code.equals("OddLot")){
            host.updateUi();
            bundle.putString("FunctionEvent", "OddLotDetail");
            eventType = EnumSet.EventType.ODD_LOT_DETAIL;
        }
        bundle.putBoolean("Composite", true);
        FinanceGroupAdapter
                .showFragment(activity, getChildFragmentManager(), eventType, bundle,
                        IdRes.classic_stock_main_fragment);
        host.reloadPage();
    }

    /**
     * 去除字串中的"◎"符號
     */
    private String stripStarMarker(String str) {
        // A space in front of the marker is dropped with it, so "Quote ◎" becomes "Quote". Bare
        // markers are removed only when no spaced one exists, so a string holding both kinds keeps
        // the bare ones.
        if (str.indexOf(" \u25ce") > -1) {
            str = str.replace(" \u25ce", "");
        } else if (str.indexOf("\u25ce") > -1) {
            str = str.replace("\u25ce", "");
        }
        return str;
    }

    private boolean isOddLotSelected() {
        // True when the entry at titleIndex is OddLot; an index at or past the end of the menu
        // yields false.
        if (menuCodes.length > titleIndex) {
            return menuCodes[titleIndex].equals("OddLot");
        }
        return false;
    }

    /**
     * 換到下一個個股
     */
    private void showNextItem() {
        // A list of one or none does nothing; otherwise the position wraps, so with 3 stocks
        // position 2 moves to 0.
        if (itemList.size() > 1) {
            if (itemPosition == itemList.size() - 1) {
                itemPosition = 0;
            } else {
                itemPosition++;
            }
            // The new position goes into the shared argument bundle and into config under both
            // keys, so readers of either bundle see the new stock.
            final Bundle bundle = FunctionUtil.obtainArguments();
            bundle.putInt(ArgumentKeys.BundleKeys.POSITION, itemPosition);
            config.putInt(ArgumentKeys.BundleKeys.POSITION, itemPosition);
            config.putInt("ItemPosition", itemPosition);
            final STKItem item = itemList.get(itemPosition);
            bundle.putParcelable(ArgumentKeys.BundleKeys.STK_ITEM, itemList.get(itemPosition));
            loadItem(item);
        }
    }

    /**
     * Moves the screen to itemList[itemPosition]: tells the child page, refreshes it, rebuilds the
     * menu for the new stock's category, market and code, and asks for a fresh quote. Callers set
     * itemPosition and refreshPending first.
     */
    private void loadItem(STKItem item) {
        if (!newStockDetail)
            host.updateUi();
        // The push listener is removed here and added back by onItemLoaded once the new quote has
        // arrived.
        PushManager.getInstance().removeListener(pushListener);
        // The key is built from currentItem, which at this point is still the stock being left;
        // currentItem moves to the new entry only near the end of the method.
        PublishTelegram.getInstance().subscribe(
                PublishTelegram.getInstance().buildKey(currentItem.code, false));
        BaseFragment fragment =
                (BaseFragment) getChildFragmentManager().findFragmentById(IdRes.classic_stock_main_fragment);
        // The child page switches and refreshes before the quote reply, which later fills it
        // through onItemLoaded.
        fragment.onItemSelected2(itemList.get(itemPosition));
        fragment.onRefresh();
        // The shown title is kept for onItemLoaded; unless the previous load marked it overridden,
        // the page code at titleIndex is saved too, so the same page can be looked up in the new
        // stock's menu.
        titleOverride = titleView.getText().toString();
        if (menuCodes != null && !titleOverridden) {
            savedTitleCode = menuCodes[titleIndex];
        }

        //重置title selections & codes
        menuNames =
                PropertyLoader.getMenuNames(activity, item.category, item.market, item.code);
        menuCodes =
                PropertyLoader.getMenuCodes(activity, item.category, item.market, item.code);

        // When flags is present and its 0x4000 bit is clear, the OddLot entry is removed from both
        // parallel arrays at the same index, keeping names and codes aligned; a null flags keeps
        // the full menu.
        if(itemList.get(itemPosition).flags != null && (Long.valueOf(itemList.get(itemPosition).flags) & 0x4000) == 0) {
            for (int i = 0; i < menuCodes.length; i++) {
                if (menuCodes[i].equals("OddLot")) {
                    ArrayList<String> items = new ArrayList<>(Arrays.asList(menuCodes));
                    ArrayList<String> names = new ArrayList<>(Arrays.asList(menuNames));
                    items.remove(i);
                    names.remove(i);
                    menuCodes = new String[items.size()];
                    menuNames = new String[items.size()];
                    for(int j = 0; j < items.size(); j++) {
                        menuCodes[j] = items.get(j);
                        menuNames[j] = names.get(j);
                    }
                }
            }
        }

        currentItem = itemList.get(itemPosition);
        // The page buttons and PageNavigator callers set refreshPending before paging, which lets
        // this query through.
        requestQuote();

    }

    /**
     * 換到上一個個股
     */
    private void showPreviousItem() {
        if (itemList.size() > 1) {
            // Position 0 is first raised to the list size so the decrement wraps to the last
            // stock: with 3 stocks, 0 becomes 3 and then 2; any other position just drops by one.
            itemPosition = itemPosition == 0 ? itemList.size() : itemPosition;
            itemPosition--;
            Bundle bundle = FunctionUtil.obtainArguments();
            bundle.putInt(ArgumentKeys.BundleKeys.POSITION, itemPosition);
            // The same bundles and keys as showNextItem are kept in step.
            config.putInt(ArgumentKeys.BundleKeys.POSITION, itemPosition);
            config.putInt("ItemPosition", itemPosition);
            STKItem item = itemList.get(itemPosition);

            bundle.putParcelable(ArgumentKeys.BundleKeys.STK_ITEM, item);

            loadItem(item);
        }
    }

    private void requestQuote() {
        // Normally a query goes out only when refreshPending is set and none is in flight, and
        // refreshPending is consumed even when an in-flight query blocks the send. A pending
        // itemChanged2 skips both checks once and leaves quoteRequesting as it was.
        if (itemChanged2 == false) {
            if (refreshPending == false)
                return;
            refreshPending = false;
            if (quoteRequesting == true)
                return;
            quoteRequesting = true;
        } else {
            itemChanged2 = false;
        }

        final String code = itemList.get(itemPosition).code;

        // 送Query封包
        PublishTelegram telegram = PublishTelegram.getInstance();

        // buildKey with true gives the query group key. The three keys NOCN, NOHK and NOUS are
        // answered locally with an item whose errorMessage is the NO_CONNECT_CN, NO_CONNECT_HK or
        // NO_CONNECT_US text; onItemLoaded then shows it like a reply but requests no push for it.
        String groupID = telegram.buildKey(code, true);

        if (groupID.equals("NOCN") || groupID.equals("NOHK") || groupID.equals("NOUS")) {
            STKItem stockInfo = new STKItem();
            stockInfo.code = code;
            if (groupID.equals("NOCN"))
                stockInfo.errorMessage = PropertyLoader.getTextProperties(activity).getProperty("NO_CONNECT_CN");
            else if (groupID.equals("NOHK")) {
                stockInfo.errorMessage = PropertyLoader.getTextProperties(activity).getProperty("NO_CONNECT_HK");
            } else if (groupID.equals("NOUS")) {
                stockInfo.errorMessage = PropertyLoader.getTextProperties(activity).getProperty("NO_CONNECT_US");
            }
            onItemLoaded(stockInfo);
            quoteRequesting = false;
            return;
        }

        // The request is built for this code with 100 passed to buildRequest; the .OD query uses
        // the same call.
        String request = RequestBuilder.getInstance().buildRequest(code, 100);

        if (!host.isLoggedIn() && !newStockDetail)
            host.updateUi();

        // The callback handles responses and timeouts; a negative return means the send failed at
        // once and is reported below with a toast from getResourceText.
        int ret = telegram.sendQuery(groupID, request, new TelegramCallback() {
            @Override
            public void onResponse(TelegramResponse response) {
                // The flag is cleared before parsing so a later requestQuote can send again even
                // if handling this reply fails.
                quoteRequesting = false;

                // Only resultCode and subCode both 0 count as success; the payload is decoded with
                // PropertyLoader.decodeData and the first parsed item is used.
                if (response.resultCode == 0 && response.subCode == 0) {
                    STKItem stockInfo =
                            ParserTelegram.parse(ParserTelegram.ParserType.QUERY, PropertyLoader.decodeData(response.data)).items.get(0);
                    onItemLoaded(stockInfo);
                } else {
                    // On failure the delay hint is reset on the UI thread and the server's message
                    // goes to messageHandler as what 4 for an error dialog.
                    activity.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            setDelayHintVisible(false);
                            updateDelayHint();
                        }
                    });
                    Message msg = new Message();
                    msg.what = 4;
                    msg.obj = response.message;
                    messageHandler.sendMessage(msg);
                }

                BaseFragment fragment =
                        (BaseFragment) getChildFragmentManager().findFragmentById(IdRes.classic_stock_main_fragment);
                // After any response the host reloads, except when the child is a transaction
                // detail, deal volume or best-five page.
                if (!(fragment instanceof ClassicTransactionDetailFragment) &&
                        !(fragment instanceof DealVolumeFragment4) &&
                        !(fragment instanceof BestFiveFragment2)) {
                    host.reloadPage();
                }
            }

            @Override
            public void onTimeout() {
                // A timeout clears the flag, shows a toast and reloads; refreshPending stays
                // cleared, so another query needs it set again.
                quoteRequesting = false;
                ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                host.reloadPage();
            }
        });

        if (ret < 0) {
            quoteRequesting = false;
            ToastUtil.show(activity, getResourceText(ret));
            host.reloadPage();
        }
    }

    /**
     * Used after request 106 picked a page: the title stops opening the menu until a back press
     * from DealVolumeFragment4 restores the arrow and listener and clears gotoMinutePrice.
     */
    private void disableTitleClick() {
        titleView.setCompoundDrawables(null, null, null, null);
        titleView.setOnClickListener(null);
        gotoMinutePrice = true;
    }

    /**
     * Queries the .OD twin of the shown stock and passes a good reply to onOdItemUpdated;
     * onItemLoaded calls it whenever the child page is OddLotFragment.
     */
    private void requestOdQuote() {
        // Skipped when flags has its 0x4000 bit clear, the same test that removes OddLot from the
        // menu; a null flags lets the query through.
        if (itemList.get(itemPosition).flags != null && (Long.valueOf(itemList.get(itemPosition).flags) & 0x4000) == 0)
            return;
        // odRequesting keeps a single .OD query in flight; the response, the timeout and a failed
        // send each clear it.
        if (odRequesting)
            return;
        odRequesting = true;
        final String code = itemList.get(itemPosition).code;

        PublishTelegram publish = PublishTelegram.getInstance();
        // Both the group key and the request use the code with .OD appended, e.g. ABC.OD for ABC.
        String groupId = publish.buildKey(code + ".OD", true);
        String request = RequestBuilder.getInstance().buildRequest(code + ".OD", 100);

        int ret = publish.sendQuery(groupId, request, new TelegramCallback() {
            @Override
            public void onResponse(TelegramResponse response) {
                odRequesting = false;
                if (response.resultCode == 0 && response.subCode == 0) {
                    STKItem stockInfo =
                            ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
                                    PropertyLoader.decodeData(response.data)).items.get(0);
                    onOdItemUpdated(stockInfo);
                } else {
                    Message msg = new Message();
                    msg.what = 4;
                    msg.obj = response.message;
                    messageHandler.sendMessage(msg);
                }
            }

            @Override
            public void onTimeout() {
                odRequesting = false;
                ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                host.reloadPage();
            }
        });

        if (ret < 0) {
            odRequesting = false;
            ToastUtil.show(activity, getResourceText(ret));
            host.reloadPage();
        }
    }

    /**
     * 依商品名稱長度設定刊頭
     */
    private void updateTitleText() {
        // The stock name is measured with the title's own paint; a null name leaves an empty rect
        // of width 0, which takes the short-name branch.
        Rect rect = new Rect();
        if (currentItem.name != null) {
            TextPaint paint = titleView.getPaint();
            paint.getTextBounds(currentItem.name, 0, currentItem.name.length(), rect);
        }

        // The limit is half the screen width less 27 scaled units: on a 1080-pixel screen where 27
        // scales to 27 pixels that is 540 − 27 = 513, and a wider name hides the page buttons
        // completely and is fitted into that width by setTextWithSize.
        if (rect.width() > (ViewUtil.getScreenWidth(activity) / 2 - (ViewUtil.getScaledSize(activity, 27)))) {
            pageUpButton.setVisibility(Button.GONE);
            pageDownButton.setVisibility(Button.GONE);

            ViewUtil.setTextWithSize(titleView, currentItem.name, (int) ViewUtil.getScreenWidth(activity) / 2  - (int) ViewUtil.getScaledSize(activity, 27),  50);
        } else {
            // A shorter name hides the page buttons but keeps their space, since INVISIBLE still
            // takes part in layout.
            pageUpButton.setVisibility(Button.INVISIBLE);
            pageDownButton.setVisibility(Button.INVISIBLE);

            titleView.setText(currentItem.name);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getScaledSize(activity, 16));
        }
    }

    /**
     * Finds and configures every title-bar control in rootView. It runs from onCreateView (twice
     * in landscape), on each orientation change and on request 107, so each call replaces
     * listeners, visibility and the title text.
     */
    private void setupButtons() {
        BaseFragment fragment = (BaseFragment) getChildFragmentManager().findFragmentById(IdRes.classic_stock_main_fragment);
        pageUpButton = (Button) rootView.findViewWithTag("BtnPageUp");
        pageUpButton.setContentDescription("BtnPageUp");
        // The page buttons show only for a list of two or more and not over an alert notification
        // or web page child; with no child page yet the test passes.
        if(itemList.size() > 1 && !(fragment instanceof AlertNotificationFragment) && !(fragment instanceof WebPageFragment2)) {
            pageUpButton.setVisibility(Button.VISIBLE);
        } else
            pageUpButton.setVisibility(Button.INVISIBLE);
        setButtonStyle(pageUpButton);
        ViewUtil.setButtonText(pageUpButton, activity.getResources().getString(StringIds.menu_header_pre),
                (int)ViewUtil.getScaledSize(activity, 78), ViewUtil.getScaledSize(activity, 14), Color.WHITE);

        pageUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshPending = true;
                showPreviousItem();
            }
        });
        /** 設定初始內容 */
        pageDownButton = (Button) rootView.findViewWithTag("BtnPageDown");
        pageDownButton.setContentDescription("BtnPageDown");
        if(itemList.size() > 1 && !(fragment instanceof AlertNotificationFragment) && !(fragment instanceof WebPageFragment2))
            pageDownButton.setVisibility(Button.VISIBLE);
        else
            pageDownButton.setVisibility(Button.INVISIBLE);
        setButtonStyle(pageDownButton);
        ViewUtil.setButtonText(pageDownButton, getResources().getString(StringIds.menu_header_next),
                (int)ViewUtil.getScaledSize(activity, 78), ViewUtil.getScaledSize(activity, 14), Color.WHITE);

        pageDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshPending = true;
                showNextItem();
            }
        });

        kButton = (Button)rootView.findViewWithTag("btn_k");
        kButton.setContentDescription("技術分析K");
        afterButton = (Button)rootView.findViewWithTag("btn_after");
        afterButton.setContentDescription("個股盤後");
        // The after button is enabled only when the current menu offers 100054.
        boolean isStockInfo = false;
        for (int i = 0; i < menuCodes.length; i++)
            if(menuCodes[i].equals("100054"))
                isStockInfo = true;
        if(isStockInfo)
            afterButton.setEnabled(true);
        else
            afterButton.setEnabled(false);
        afterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens NewStockDetail_StockInfoMenu through host.restoreState, with a config that
                // asks for a back button, Stockinfo_Type 0 and the isNewStockDetail mark.
                Bundle bundle = new Bundle();
                bundle.putString("FunctionEvent", "NewStockDetail_StockInfoMenu");
                bundle.putString("FunctionType", "EventManager");
                Bundle config = new Bundle();
                config.putBoolean("back", true);
                config.putInt("Stockinfo_Type", 0);
                config.putBoolean("isNewStockDetail", true);
                bundle.putBundle("Config", config);
                getActionBar().hide();
                host.restoreState(bundle);
            }
        });
        kButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the technique diagram with 103; request 103 in onActivityResult takes
                // resultCode as the new list position. openDiagramFromK records that the K button
                // was the way in.
                openDiagramFromK = true;
                Bundle bundle = new Bundle();
                bundle.putString("FunctionEvent", "TechniqueDiagram");
                bundle.putString("FunctionType", "EventManager");
                Bundle config = new Bundle();
                config.putParcelable("stkItem", currentItem);
                config.putParcelableArrayList("ItemSet", itemList);
                config.putInt("ItemPosition", itemPosition);
                config.putBoolean("IsStockDetailFrame", true);
                config.putBoolean("NewStockDetail", true);
                bundle.putBundle("Config", config);
                host.addFragment(bundle, 103, ClassicalStockDetailFragment.this);
            }
        });

        titleView = (TextView) rootView.findViewWithTag("Text");
        downArrowDrawable = activity.getResources().getDrawable(DrawableRes.b_btn_actionbar_down_n);
        downArrowDrawable.setBounds(0, 0, (int) ViewUtil.getScaledSize(activity, 25), (int) ViewUtil.getScaledSize(activity, 25));
        // A saved title wins. Otherwise a stock with both category and market shows the menu name
        // at titleIndex, or the stock name through updateTitleText when that entry is 100130;
        // anything else leaves the title blank.
        if (titleOverride != null && titleOverride.length() > 0) {
            titleView.setText(titleOverride);
        } else if (currentItem.category != null && currentItem.market != null) {
            if (menuCodes[titleIndex].equals("100130"))
                updateTitleText();
            else {
                titleView.setText(stripStarMarker(menuNames[titleIndex]));
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getScaledSize(activity, 16));
            }
        } else {
            titleView.setText("");
        }

        titleView.setCompoundDrawablePadding((int) ViewUtil.getScaledSize(activity, 5));
        titleView.setContentDescription("詳細報價Title");
        titleView.setCompoundDrawables(null, null, downArrowDrawable, null);
        titleView.setOnClickListener(titleClickListener);

        backButton = (Button) rootView.findViewWithTag("BtnLeft");
        backButton.setText(textProperties.getProperty("BACK", ""));
        backButton.setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
        // The back button is 23% of the screen wide: 1080 px gives 1080 × 23 / 100 = 248 px after
        // integer division.
        param.width = (int) ViewUtil.getScreenWidth(activity) * 23 / 100;
        param.height = (int) ViewUtil.getScaledSize(activity, 30);
        backButton.setLayoutParams(param);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When getFragmentManager().getBackStackEntryCount() returns 0, a Menu event is sent instead of popping a fragment.
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("Back", false);
                    sendEvent("Menu", bundle);
                } else {
                    // Within a back stack, a web page child is popped from the child manager; a
                    // DealVolumeFragment4 reached through request 106 returns to the 100252 page
                    // and resets the title state; anything else pops this fragment from its own
                    // manager.
                    BaseFragment fragment =
                            (BaseFragment) getChildFragmentManager().findFragmentById(IdRes.classic_stock_main_fragment);
                    if (fragment instanceof WebPageFragment2) {
                        getChildFragmentManager().popBackStack();
                    } else if (fragment instanceof DealVolumeFragment4 && gotoMinutePrice) {
                        // If the menu has no 100252 entry, nothing happens and gotoMinutePrice
                        // stays set.
                        for (int i = 0; i < menuCodes.length; i++) {
                            if (menuCodes[i].equals("100252")) {
                                selectMenuItem(i);
                                titleView.setCompoundDrawables(null, null, downArrowDrawable, null);
                                titleView.setOnClickListener(titleClickListener);
                                gotoMinutePrice = false;
                                titleOverride = "";
                                titleOverridden = false;
                                break;
                            }
                        }
                    } else {
                        getFragmentManager().popBackStack();
                    }
                }
            }
        });

        // When titleIndex is a valid index pointing at 100252, that page's layout is restored:
        // page buttons gone, K and after shown.
        if(menuCodes != null && titleIndex != -1 && menuCodes.length - 1 >= titleIndex && menuCodes[titleIndex].equals("100252")) {
            pageUpButton.setVisibility(Button.GONE);
            pageDownButton.setVisibility(Button.GONE);
            kButton.setVisibility(View.VISIBLE);
            afterButton.setVisibility(View.VISIBLE);
        }
    }

    public void setButtonStyle(Button button) {
        // Tablets keep their layout params and get text at 12 scaled units with the _3 background;
        // phones make each button a sixth of the screen wide, e.g. 180 px on a 1080 px screen,
        // filling the bar's height.
        if(FunctionUtil.isTablet(activity)) {
            button.setTextSize(ViewUtil.getScaledSize(activity, 12));
            button.setBackgroundResource(DrawableRes.phn_btn_selector_transparent_3);
        } else {
            button.setLayoutParams(new LinearLayout.LayoutParams((int) ViewUtil.getScreenWidth(activity) / 6, LinearLayout.LayoutParams.MATCH_PARENT));
            button.setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
        }
    }

    @Override
    public void onItemSelected2(STKItem item) {
        // Only stores the item; the screen itself is driven by itemPosition and currentItem.
        this.stkItem = item;
    }

    /**
     * 設定標題
     */
    public void setTitle(String title) {
        titleView.setText(stripStarMarker(title));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        boolean isOddFinanceList = false;
        // isOddFinanceList is set by request 102 when an order starts from the OddLot page, and
        // makes the screen start on OddLotFragment.
        isOddFinanceList = config.getBoolean("isOddFinanceList", false);
        Bundle bundle = new Bundle();
        bundle.putBoolean("Composite", true);
        // A child page is added only when the container is empty, so one kept by the child manager
        // is not duplicated.
        if (getChildFragmentManager().findFragmentById(IdRes.classic_stock_main_fragment) == null) {
            // A long-click start (see onAttach) opens the technique diagram once instead; the
            // early return also skips hiding the action bar.
            if (openTechDiagramOnResume) {
                openTechDiagramOnResume = false;
                bundle.putString("FunctionEvent", "TechniqueDiagram");
                bundle.putString("FunctionType", "EventManager");
                Bundle config = new Bundle();
                config.putParcelable("stkItem", currentItem);
                config.putParcelableArrayList("ItemSet", itemList);
                config.putInt("ItemPosition", itemPosition);
                config.putBoolean("IsStockDetailFrame", true);
                bundle.putBundle("Config", config);
                host.addFragment(bundle, 100, this);
                return;
            } else if(isOddFinanceList) {
                BaseFragment fragment =
                        new OddLotFragment();
                fragment.setArguments(bundle);
                FragmentTransaction transaction =
                        getChildFragmentManager().beginTransaction();
                transaction.add(IdRes.classic_stock_main_fragment, fragment,
                        OddLotFragment.class.getName());
                transaction.commitAllowingStateLoss();
            } else if (PropertyLoader.isWideScreen(activity)) {
                pageUpButton.setVisibility(Button.GONE);
                pageDownButton.setVisibility(Button.GONE);
                kButton.setVisibility(View.VISIBLE);
                afterButton.setVisibility(View.VISIBLE);

                Fragment f = createMainFragment();

                bundle.putBoolean("Back", false);

                f.setArguments(bundle);
                FragmentTransaction transaction =
                        getChildFragmentManager().beginTransaction();
                transaction.add(IdRes.classic_stock_main_fragment, f,
                        f.getClass().getName());
                transaction.commitNowAllowingStateLoss();

                // Add hint popup window
                PreferenceStore preference = new PreferenceStore(activity);
                preference.open();
                // The hint pager is shown only until StockDetailFirst has been stored as Y, which
                // is written as soon as it is shown.
                if (preference.getString("StockDetailFirst", "").equals("")) {
                    ViewPager pager = new ViewPager(activity);
                    pager.setBackgroundColor(Color.WHITE);
                    pager.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
                    pager.setAdapter(new HintPagerAdapter());
                    // The popup covers the whole screen from the bottom of rootView on a
                    // transparent background; a back press or the last page's button closes it.
                    hintPopup = new PopupWindow(pager, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                    hintPopup.setBackgroundDrawable(new ColorDrawable(0));
                    hintPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                    preference.putString("StockDetailFirst", "Y");
                }
            } else {
                // Any other start shows DetailQuoteFrame2.
                Fragment fragment =
                        new DetailQuoteFrame2();
                fragment.setArguments(bundle);
                FragmentTransaction transaction =
                        getChildFragmentManager().beginTransaction();
                transaction.add(IdRes.classic_stock_main_fragment, fragment,
                        DetailQuoteFrame2.class.getName());
                transaction.commitAllowingStateLoss();
            }
        }
        getActionBar().hide();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from the technique diagram, the chosen code is kept in pendingSelectCode and
        // the page at lastIndex is selected in onResume. itemChanged2 makes the next requestQuote run
        // regardless of its gates.
        if (requestCode == 100 && data != null) {
            pendingSelectCode = data.getStringExtra("SelectCode");
            if (data.hasExtra("Index"))
                lastIndex = data.getIntExtra("Index", 0);
            titleIndex = lastIndex;
            titleOverride = "";
            if (data.hasExtra("ItemPosition")) {
                itemPosition = data.getIntExtra("ItemPosition", 0);
                currentItem = itemList.get(itemPosition);
            }
            itemChanged2 = true;
        } else if (requestCode == 101) {
            // 101 leaves through ActivityNavigator with config and the current stock.
            ActivityNavigator.navigate(activity, host, config, currentItem, false);
        } else if (requestCode == 102) {

            // 102 places an order for the shown stock. Market 05 is refused with the
            // O_STOCK_UNAVAILBLE message; from the OddLot page the order uses flag 17 and sets
            // isOddFinanceList for the return, and flag 17 without voice enabled shows
            // ORDER_VOICE_DIALOG instead of the order dialog.
            STKItem item = itemList.get(itemPosition);
            if(!TextUtils.isEmpty(item.market) && "05".equals(item.market)) {
                ToastUtil.show(
                        activity, TradeManager.TradeSession.getMessage("O_STOCK_UNAVAILBLE"));
                return;
            }

            int flag = 0;
            if (isOddLotSelected()) {
                flag = 17;
            }

            if (isOddLotSelected())
                config.putBoolean("isOddFinanceList", true);

            if (flag == 17 && !TradeManager.TradeSession.isVoiceEnabled()) {
                DialogUtil.showDialog(activity, "ORDER_VOICE_DIALOG", "", host, null);
            } else {
                TradeManager.orderDialog.placeOrder(activity, item, flag, "");
            }
        } else if (requestCode == 103) {
            // 103 and 104 carry the new list position as resultCode; 104 also forces a quote by
            // clearing the in-flight flag and setting refreshPending.
            itemPosition = resultCode;
            currentItem = itemList.get(itemPosition);
        } else if (requestCode == 104) {
            itemPosition = resultCode;
            currentItem = itemList.get(itemPosition);
            quoteRequesting = false;
            refreshPending = true;
            requestQuote();
        } else if (requestCode == 105) {
            // 105 forces a quote for the current position the same way.
            quoteRequesting = false;
            refreshPending = true;
            requestQuote();
        } else if (requestCode == 106 && data != null) {
            // 106 selects the page whose code came back and then locks the title until a back
            // press restores it; a code not in the menu changes nothing.
            if (data.hasExtra("SelectCode")) {
                String code = data.getStringExtra("SelectCode");
                for (int i = 0; i < menuCodes.length; i++) {
                    if (menuCodes[i].equals(code)) {
                        selectMenuItem(i);
                        disableTitleClick();
                        break;
                    }
                }
            }
        } else if (requestCode == 1003) {
            // the stock information menu is in place: the quote its choice asked for is sent
            requestQuote();
        } else if (requestCode == 107) {
            // 107 rebuilds the whole title bar.
            setupButtons();
        } else if (requestCode == 108) {
            // 108 marks a quote as due and sends the NewStockDetailSetting event.
            refreshPending = true;
            sendEvent("NewStockDetailSetting", new Bundle());
        } else if (requestCode == 1006) {
            // the stock information menu picked another tab: once its page is in place, the menu
            // has it load (the menu's request 101)
            final Fragment menu = getChildFragmentManager().findFragmentById(IdRes.classic_stock_main_fragment);
            // menu is captured now, so the posted call goes to the fragment that is in the
            // container at this moment, even if it is replaced before the post runs.
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    menu.onActivityResult(101, 0, null);
                }
            });
        } else if(requestCode == 1000) {
            // 1000 is passed on unchanged to the child page, if there is one.
            Fragment fragment = (BaseFragment) getChildFragmentManager().findFragmentById(IdRes.classic_stock_main_fragment);
            if(fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    protected Fragment createMainFragment()
    {
        // Main page for the wide-screen start in onActivityCreated; a subclass can return another
        // page.
        return new StockDetailFragment2();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The long-click flag is read here and consumed once in onActivityCreated.
        if (config.getBoolean("isLongClickTechDiagram", false))
            openTechDiagramOnResume = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a fresh start of a STOCK_DETAIL event that carries ItemSet, config is handed to
        // FunctionUtil.restoreItemSet before onCreateView reads the stock list from
        // obtainArguments.
        if (savedInstanceState == null &&
                config.getInt("EventType") == EnumSet.EventType.STOCK_DETAIL.ordinal() &&
                config.containsKey("ItemSet"))
            FunctionUtil.restoreItemSet(config);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // titleIndex and gotoMinutePrice come back from onSaveInstanceState; a restored titleIndex
        // other than -1 also skips the default page choice below.
        if (savedInstanceState != null) {
            gotoMinutePrice = savedInstanceState.getBoolean("gotoMinutePrice", false);
            titleIndex = savedInstanceState.getInt("TitleIndex");
        }
        Bundle bundle = FunctionUtil.obtainArguments();
        // A failure reading the shared arguments is logged and leaves the three fields as they
        // were.
        try {
            itemList = bundle.getParcelableArrayList(ArgumentKeys.BundleKeys.ITEM_SET);
            itemPosition = bundle.getInt(ArgumentKeys.BundleKeys.POSITION);
            itemArguments = bundle.getBundle(ArgumentKeys.BundleKeys.ARGUMENTS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        item_set = true;
        super.onCreateView(inflater, container, savedInstanceState);

        host.hideLoading();
        host.setLoginRequired(true);
        host.setLoading(false);

        currentItem = itemList.get(itemPosition);
        // Login is required only in portrait; this replaces the setting made just above.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            host.setLoginRequired(true);
        else
            host.setLoginRequired(false);

        textProperties = PropertyLoader.getTextProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);

        rootView = inflater.inflate(
                LayoutIds.classic_activity_stock, container, false);
        delayHintView = (TextView) rootView.findViewById(IdRes.classic_delay_hint);
        if (PropertyLoader.isSpecialLayout(activity))
            PropertyLoader.tagView("ClassicalQuotedMainFragment", rootView);

        // A navigation left pending in AppState is cleared first and then carried out once for the
        // current stock.
        if (AppState.pendingNavigation) {
            AppState.pendingNavigation = false;
            ActivityNavigator.navigate(activity, host, config, currentItem, false);
        }

        titleLayout = (RelativeLayout) rootView.findViewById(IdRes.titleLayout);
        // The title bar is fixed at 40 scaled units high.
        titleLayout.getLayoutParams().height = (int) ViewUtil.getScaledSize(activity, 40);

        currentItem = itemList.get(itemPosition);
        menuNames =
                PropertyLoader.getMenuNames(activity, currentItem.category, currentItem.market, currentItem.code);
        menuCodes =
                PropertyLoader.getMenuCodes(activity, currentItem.category, currentItem.market, currentItem.code);

        // The same OddLot removal as in loadItem and onItemLoaded, here for the first stock shown.
        if(itemList.get(itemPosition).flags != null && (Long.valueOf(itemList.get(itemPosition).flags) & 0x4000) == 0) {
            for (int i = 0; i < menuCodes.length; i++) {
                if (menuCodes[i].equals("OddLot")) {
                    ArrayList<String> items = new ArrayList<>(Arrays.asList(menuCodes));
                    ArrayList<String> names = new ArrayList<>(Arrays.asList(menuNames));
                    items.remove(i);
                    names.remove(i);
                    menuCodes = new String[items.size()];
                    menuNames = new String[items.size()];
                    for(int j = 0; j < items.size(); j++) {
                        menuCodes[j] = items.get(j);
                        menuNames[j] = names.get(j);
                    }
                }
            }
        }

        // 找出被選擇的項目
        if (menuCodes != null && titleIndex == -1) {
            // Without a saved index, the start page is OddLot when isOddFinanceList is set and the
            // menu has it, else 100252 if present, else entry 0; an empty menu also gives 0.
            // lastIndex starts equal to the result.
            boolean exist = false;
            if (config.getBoolean("isOddFinanceList", false)) {
                for (int i = 0; i < menuCodes.length; i++) {
                    if (menuCodes[i].equals("OddLot")) {
                        titleIndex = i;
                        exist = true;
                        break;
                    }
                }
            }
            if(!exist) {
                if (menuCodes.length != 0) {
                    for (int i = 0; i < menuCodes.length; i++) {
                        if (menuCodes[i].equals("100252")) {
                            titleIndex = i;
                            exist = true;
                            break;
                        }
                    }
                    if (!exist)
                        titleIndex = 0;
                } else {
                    titleIndex = 0;
                }
            }
            lastIndex = titleIndex;
        }


        // setupButtons reads menuCodes and titleIndex, so it must follow the choice above.
        setupButtons();

        // Landscape hides the title bar and makes this fragment the page navigator for the diagram
        // and transaction detail pages before the buttons are set up a second time.
        if (activity.getRequestedOrientation() ==
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            getActionBar().hide();
            titleLayout.setVisibility(View.GONE);
            RtDiagramFragment.setNavigator(this);
            ClassicTransactionDetailFragment.setPageNavigator(this);
            setupButtons();
        }
        getActionBar().hide();
        // the detail's title bar stands for the bar: the list's bar goes with it
        getActionBar().setCustomView(null);

        // 選擇零股時更換按鈕圖示
        if (isOddLotSelected()) {
            // The same image swap the title menu does when OddLot is chosen.
            updateButtonImage("BUTTOM_B51", "BUTTOM_B512");
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending handler messages and the push listener go first, so no late push or reply
        // reaches views that are being torn down.
        messageHandler.removeCallbacksAndMessages(null);
        PushManager.getInstance().removeListener(pushListener);
        // After all pushes stop, the push for the shown stock is requested again with its push
        // key, and the BUTTOM_B51 button gets its normal image back.
        PushManager.getInstance().stopAll();
        String ticker = itemList.get(itemPosition).code;
        PublishTelegram pt = PublishTelegram.getInstance();
        pt.requestPush(pt.buildKey(ticker, false), ticker);
        updateButtonImage("BUTTOM_B51", "BUTTOM_B51");
        getActionBar().show();
        quoteRequesting = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The shared arguments are cleared only for a STOCK_DETAIL event; itemList is then nulled,
        // which onQuoteUpdate checks before using it.
        if (config.getInt("EventType") == EnumSet.EventType.STOCK_DETAIL.ordinal()) {
            FunctionUtil.clearArguments();
        }
        itemList = null;
        currentItem = null;
        getActionBar().show();
    }

    @Override
    public void onQueryChanged(String market) {
        super.onQueryChanged(market);
        STKItem stkItem = itemList.get(itemPosition);
        final String code = stkItem.code;
        // For the US, HK or CN market, a quote is forced only when the shown stock belongs to that
        // market as KBarHelper judges by its code; other markets are ignored.
        if (market.equals(SubBrokerageManager.ServerType.US.name()) && KBarHelper.isUsMarket(code)) {
            refreshPending = true;
            requestQuote();
        } else if (market.equals(SubBrokerageManager.ServerType.HK.name()) && KBarHelper.isHkMarket(code)) {
            refreshPending = true;
            requestQuote();
        } else if (market.equals(SubBrokerageManager.ServerType.CN.name()) && KBarHelper.isCnMarket(code)) {
            refreshPending = true;
            requestQuote();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any orientation other than portrait keeps the title bar hidden.
        if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            titleLayout.setVisibility(View.GONE);
        // Set by request 100: the remembered page is selected once the fragment is resumed, and
        // the marker is cleared first so it runs only once.
        if (pendingSelectCode != null) {
            pendingSelectCode = null;
            selectMenuItem(lastIndex);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("TitleIndex", titleIndex);
        outState.putBoolean("gotoMinutePrice", gotoMinutePrice);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            getActionBar().hide();
            titleLayout.setVisibility(View.GONE);
            RtDiagramFragment.setNavigator(this);
            ClassicTransactionDetailFragment.setPageNavigator(this);
            setupButtons();
            host.setLoginRequired(false);
        } else {
            getActionBar().hide();
            titleLayout.setVisibility(View.VISIBLE);
            setupButtons();
            host.setLoginRequired(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back first closes the hint pager. With getFragmentManager().getBackStackEntryCount() at 0 a Menu event is sent. In
            // landscape, ColumnSettingFragment is popped, otherwise the screen returns to
            // portrait. In portrait the behaviour matches the title back button.
            if (hintPopup != null && hintPopup.isShowing()) {
                hintPopup.dismiss();
                return true;
            } else {
                BaseFragment fragment =
                        (BaseFragment) getChildFragmentManager().findFragmentById(IdRes.classic_stock_main_fragment);
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("Back", false);
                    sendEvent("Menu", bundle);
                } else if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    if (fragment instanceof ColumnSettingFragment) {
                        getChildFragmentManager().popBackStack();
                        titleLayout.setVisibility(View.GONE);
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        getActionBar().hide();
                    }
                } else {
                    if (fragment instanceof WebPageFragment2) {
                        getChildFragmentManager().popBackStack();
                    } else if (fragment instanceof DealVolumeFragment4 && gotoMinutePrice) {
                        for (int i = 0; i < menuCodes.length; i++) {
                            if (menuCodes[i].equals("100252")) {
                                selectMenuItem(i);
                                titleView.setCompoundDrawables(null, null, downArrowDrawable, null);
                                titleView.setOnClickListener(titleClickListener);
                                gotoMinutePrice = false;
                                break;
                            }
                        }
                        return true;
                    } else
                        getFragmentManager().popBackStack();
                }
            }

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void previousPage() {
        // refreshPending is set first so the quote for the new stock is let through.
        refreshPending = true;
        showPreviousItem();
    }

    @Override
    public void nextPage() {
        refreshPending = true;
        showNextItem();
    }

    /**
     * Applies a quote reply to the list and the screen: merges it into the entry found by code,
     * hands it to the child and root pages on the UI thread, rebuilds menu, title and after button
     * there, and starts pushes.
     */
    private void onItemLoaded(final STKItem stockItem) {
        // A reply is dropped with a page reload only when it carries an .OD code whose base
        // differs from currentItem's code; any reply without .OD is applied.
        if (!currentItem.code.equals(stockItem.code) && stockItem.code.endsWith(".OD") &&
                !currentItem.code.equals(stockItem.code.substring(0, stockItem.code.length() - 3))) {
            host.reloadPage();
            return;
        }
        // The entry is found through itemArguments by the reply's own code, so an .OD reply looks
        // up its full code; a code missing from the map yields index 0.
        currentItem = itemList.get(itemArguments.getInt(stockItem.code));
        StockItemUtil.mergeFrom(currentItem, stockItem);
        // The merged entry and the list are written back to the shared argument bundle.
        Bundle config = FunctionUtil.obtainArguments();

        config.putParcelable(ArgumentKeys.BundleKeys.STK_ITEM, currentItem);
        config.putParcelableArrayList(ArgumentKeys.BundleKeys.ITEM_SET, itemList);

        Bundle args = new Bundle();
        args.putBoolean("IsStockDetailFrame", true);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    // The size check keeps a shrunken or cleared list from being indexed by a
                    // stale position.
                    if (itemList != null && itemList.size() > itemPosition) {
                        STKItem itemSelect = itemList.get(itemPosition);
                        if (GlobalConfig.isLevel2Required(itemSelect)) {
                            setDelayHintVisible(true);
                        } else {
                            setDelayHintVisible(false);
                            updateDelayHint();
                        }
                    }

                    BaseFragment frg = (BaseFragment) (getChildFragmentManager()
                            .findFragmentById(IdRes.classic_stock_main_fragment));
                    if (currentItem != null && frg != null) {
                        // The entry is saved, then the child page and the root fragment receive it
                        // before onDataLoaded, so the child reads the merged values.
                        FunctionUtil.saveCurrentItem(activity,currentItem);
                        frg.onItemSelected2(currentItem);
                        ((BaseFragment) rootFragment).onItemSelected2(currentItem);
                        frg.onDataLoaded();

                        // The OddLot page also needs the .OD quote, which requestOdQuote fetches.
                        if (frg instanceof OddLotFragment)
                            requestOdQuote();

                        menuNames =
                                PropertyLoader.getMenuNames(activity, currentItem.category, currentItem.market, currentItem.code);
                        menuCodes =
                                PropertyLoader.getMenuCodes(activity, currentItem.category, currentItem.market, currentItem.code);

                        if(itemList.get(itemPosition).flags != null && (Long.valueOf(itemList.get(itemPosition).flags) & 0x4000) == 0) {
                            for (int i = 0; i < menuCodes.length; i++) {
                                if (menuCodes[i].equals("OddLot")) {
                                    ArrayList<String> items = new ArrayList<>(Arrays.asList(menuCodes));
                                    ArrayList<String> names = new ArrayList<>(Arrays.asList(menuNames));
                                    items.remove(i);
                                    names.remove(i);
                                    menuCodes = new String[items.size()];
                                    menuNames = new String[items.size()];
                                    for(int j = 0; j < items.size(); j++) {
                                        menuCodes[j] = items.get(j);
                                        menuNames[j] = names.get(j);
                                    }
                                }
                            }
                        }

                        if (menuCodes != null) {

                            // With no index yet, this path defaults to 100024, not the 100252 that
                            // onCreateView prefers.
                            if (titleIndex == -1) {
                                if (menuCodes.length != 0) {
                                    boolean exist = false;
                                    for (int i = 0; i < menuCodes.length; i++) {
                                        if (menuCodes[i].equals("100024")) {
                                            titleIndex = i;
                                            exist = true;
                                            break;
                                        }
                                    }
                                    if (!exist)
                                        titleIndex = 0;
                                } else {
                                    titleIndex = 0;
                                }
                            }
                            boolean isStockInfo = false;
                            for (int i = 0; i < menuCodes.length; i++)
                                if(menuCodes[i].equals("100054"))
                                    isStockInfo = true;
                            if(isStockInfo)
                                afterButton.setEnabled(true);
                            else
                                afterButton.setEnabled(false);
                            // Title rules, skipped for an alert notification child: no saved title
                            // shows the name at titleIndex; a saved page code found in the new
                            // menu selects it and clears the saved title; a code missing there
                            // shows the saved text and sets titleOverridden so loadItem keeps the
                            // old code; no saved code shows the saved text.
                            if (!(frg instanceof AlertNotificationFragment)) {
                                if (titleOverride.equals("")) {
                                    titleView.setText(stripStarMarker(menuNames[titleIndex]));
                                } else {
                                    if(!savedTitleCode.equals("")) {
                                        boolean exist = false;
                                        for (int i = 0; i < menuCodes.length; i++) {
                                            if (menuCodes[i].equals(savedTitleCode)) {
                                                titleIndex = i;
                                                exist = true;
                                                break;
                                            }
                                        }
                                        if(exist) {
                                            titleView.setText(stripStarMarker(menuNames[titleIndex]));
                                            titleOverride = "";
                                            titleOverridden = false;
                                        } else {
                                            titleView.setText(titleOverride);
                                            titleOverridden = true;
                                        }
                                    } else {
                                        titleView.setText(titleOverride);
                                        titleOverridden = false;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception during the UI update is logged and the rest of the update is
                    // skipped.
                    e.printStackTrace();
                }
            }
        });

        // The listener is added only once, and pushes are requested only when the reply has no
        // errorMessage, so the no-connection items never subscribe.
        if (!PushManager.getInstance().hasListener(pushListener))
            PushManager.getInstance().addListener(pushListener);

        if (currentItem.errorMessage == null) {
            PublishTelegram telegram = PublishTelegram.getInstance();
            telegram.requestPush(telegram.buildKey(currentItem.code, false), currentItem.code);
        }

    }

    /**
     * Merges an .OD quote into the shown stock's entry, posts what 5 with the original and update
     * items in the message's data bundle, and starts .OD pushes.
     */
    private void onOdItemUpdated(STKItem stockItem) {
        // Only .OD codes whose base equals the shown stock's code are used.
        if (!stockItem.code.endsWith(".OD"))
            return;

        if (!itemList.get(itemPosition).code.equals(stockItem.code.substring(0, stockItem.code.length() - 3)))
            return;

        STKItem item = itemList.get(itemPosition);
        StockItemUtil.mergeFrom(item, stockItem);
        STKItem item1 = itemList.get(itemArguments.getInt(stockItem.code.substring(0, stockItem.code.length() - 3)));

        // copyFrom fills a new STKItem from the merged entry to go in the message as Original.
        STKItem originStockItem = new STKItem();
        StockItemUtil.copyFrom(originStockItem, itemList.get(itemPosition));
        Message msg = new Message();
        msg.what = 5;
        Bundle bundle = new Bundle();
        bundle.putParcelable("Original", originStockItem);
        bundle.putParcelable("Update", stockItem);
        msg.setData(bundle);
        messageHandler.sendMessage(msg);

        // Pushes for the .OD code are requested through requestPushOptions only when the base
        // entry has no errorMessage, adding the listener if it is missing.
        if (item1.errorMessage == null) {
            if (!PushManager.getInstance().hasListener(pushListener))
                PushManager.getInstance().addListener(pushListener);
            PublishTelegram pt = PublishTelegram.getInstance();
            pt.requestPushOptions(pt.buildKey(stockItem.code, false), stockItem.code, false, null);
        }
    }

    @Override
    protected void onQuoteUpdate(TelegramEvent event) {
        // A query key match re-sends the quote with the in-flight flag cleared. A push key match
        // requests the push again. Events after onDetach are ignored because itemList is null by then.
        if (event.resultCode == 0) {
            PublishTelegram telegram = PublishTelegram.getInstance();
            if(itemList == null)
                return;
            STKItem stockItem = itemList.get(itemPosition);
            if (event.key.equals(telegram.buildKey(stockItem.code, true))) {
                quoteRequesting = false;
                requestQuote();
            } else if (event.key.equals(telegram.buildKey(stockItem.code, false))) {
                telegram.requestPush(telegram.buildKey(stockItem.code, false), stockItem.code);
            }
        }
    }

    @Override
    public void onObserverEvent(EnumSet.ObserverType observer, Bundle info, Bundle config) {
    }

    @Override
    public boolean canShowTips() {
        return true;
    }

    @Override
    public boolean canSwipeBack() {
        return true;
    }

    /**
     * Three hint pages for the first-run popup: two images and a last page whose button closes the
     * popup and clears hintPopup, so onKeyDown no longer treats it as open.
     */
    private class HintPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            if (position == 0) {
                ImageView imageView = new ImageView(activity);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageResource(DrawableRes.stock_detail_hint_1);
                container.addView(imageView, new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
                return imageView;
            } else if (position == 1) {
                ImageView imageView = new ImageView(activity);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageResource(DrawableRes.stock_detail_hint_2);
                container.addView(imageView, new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
                return imageView;
            } else if (position == 2){
                View v = LayoutInflater.from(activity).inflate(LayoutIds.stock_detail_hint_page_last, null);
                ImageView hintImg = (ImageView) v.findViewById(IdRes.hint_img);
                hintImg.setImageResource(DrawableRes.stock_detail_hint_3);
                Button button = (Button) v.findViewById(IdRes.stock_detail_hint_button);
                button.getLayoutParams().height = (int) ViewUtil.getScaledSize(activity, 30);
                button.getLayoutParams().width = (int) ViewUtil.getScreenWidth(activity) / 4;
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hintPopup.dismiss();
                        hintPopup = null;
                    }
                });
                container.addView(v, new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
                return v;
            } else {
                View view = new View(activity);
                container.addView(view, new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
                return view;
            }
        }


        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page is identified by the view instantiateItem returned for it.
            return view == o;
        }
    }


    /**
     * Shows the delay hint text with an icon and moves the page container below it, or hides the
     * hint and puts the container back below the title bar; nothing happens before the hint view
     * exists.
     */
    private void setDelayHintVisible(boolean visible) {
        if (delayHintView != null) {
            if (visible) {
                // The FINANCE_LIST_DELAY_HINT text is laid out across the full screen width at 12
                // scaled units in the #FF5500 colour.
                ViewUtil.setButtonText(delayHintView, PropertyLoader.getTextProperties(activity).getProperty("FINANCE_LIST_DELAY_HINT", ""),
                        (int)ViewUtil.getScreenWidth(activity), ViewUtil.getScaledSize(activity, 12), Color.parseColor("#FF5500"));
                Drawable infoIcon = getResources().getDrawable(DrawableRes.ic_delay);
                infoIcon.setBounds(0, 0, (int) ViewUtil.getScaledSize(activity, 12), (int) ViewUtil.getScaledSize(activity, 12));
                delayHintView.setCompoundDrawables(infoIcon, null, null, null);
                delayHintView.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams  params = ((RelativeLayout.LayoutParams) rootView.findViewById(IdRes.classic_stock_main_fragment).getLayoutParams());
                params.addRule(RelativeLayout.BELOW, IdRes.classic_delay_hint);
            } else {
                delayHintView.setVisibility(View.GONE);
                RelativeLayout.LayoutParams  params = ((RelativeLayout.LayoutParams) rootView.findViewById(IdRes.classic_stock_main_fragment).getLayoutParams());
                params.addRule(RelativeLayout.BELOW, IdRes.titleLayout);
            }
        }
    }

    /**
     * BlinkUtil.applyDelayBlink styles the hint from the entry's flags and reports whether to show
     * it; the OddLot page always hides it. In each branch the container's BELOW rule follows the
     * hint's visibility.
     */
    private void updateDelayHint(){
        if (delayHintView != null) {
            delayHintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getScaledSize(activity, 12));
            boolean bResult = BlinkUtil
                    .applyDelayBlink(activity, itemList.get(itemPosition).flags, delayHintView);
            if (getChildFragmentManager().findFragmentById(IdRes.classic_stock_main_fragment) instanceof OddLotFragment) {
                delayHintView.setVisibility(View.GONE);
                RelativeLayout.LayoutParams  params = ((RelativeLayout.LayoutParams) rootView.findViewById(IdRes.classic_stock_main_fragment).getLayoutParams());
                params.addRule(RelativeLayout.BELOW, IdRes.titleLayout);
            }else if (bResult) {
                delayHintView.setCompoundDrawables(null, null, null, null);
                delayHintView.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams  params = ((RelativeLayout.LayoutParams) rootView.findViewById(IdRes.classic_stock_main_fragment).getLayoutParams());
                params.addRule(RelativeLayout.BELOW, IdRes.classic_delay_hint);
            } else {
                delayHintView.setVisibility(View.GONE);
                RelativeLayout.LayoutParams  params = ((RelativeLayout.LayoutParams) rootView.findViewById(IdRes.classic_stock_main_fragment).getLayoutParams());
                params.addRule(RelativeLayout.BELOW, IdRes.titleLayout);
            }
        }
    }
}
