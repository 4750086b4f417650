/*
 * Runs a TV main screen that splits the display into left, center, right, wide ("complex"),
 * full-screen and keyboard panes, and sends remote-control back and D-pad keys to whichever pane
 * callback currently owns focus. Focus state is kept in static AppState flags and a column number,
 * and pane callbacks register through static setters, so child fragments can take part without
 * holding this fragment; onKeyDown checks the modes in a fixed order and calls exactly one
 * branch's callbacks. Pane visibility and sizing changes go through numbered uiHandler messages,
 * which onKeyDown, onActivityResult and the bottom-reached listeners post. onActivityResult copies
 * values out of the returned bundle into fields, switches the layout, then forwards a Config
 * bundle to the child container picked by the result code. A headline list is requested from
 * server "S" on resume and on each successful quote update from that server, reformatted, and
 * scrolled one row every five seconds until onPause.
 */
package com.drateto.function;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.drateto.function.clipboard.CopyLongClickListener;
import com.drateto.function.object.ActionCallback;
import com.drateto.function.object.AppState;
import com.drateto.function.object.BackListener;
import com.drateto.function.object.BottomReachedListener;
import com.drateto.function.object.NavigationListener;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;

import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Lays out its panes as fractions of the screen, with one tenth of the screen height as the row
 * unit, and routes keys through static callbacks, so any later registration through a setter
 * replaces the earlier one for every instance.
 */
public class KeyEventHub extends BaseFragment {
    private View rootView;  //系統給予layout顯示的view宣告
    private ImageView logoIcon;
    /**
     * Only element 0 is read here: onActivityCreated sends "LeftMain" as the frame function for
     * target 1.
     */
    private String[] layoutNames = {"LeftMain", "CenterMain", "RightMain"};
    private RelativeLayout leftLayout, rightLayout, centerLayout, bottomLayout, fullLayout;
    private RelativeLayout rightComplexLayout, centerComplexLayout;
    private RelativeLayout keyboardLayout;   //放鍵盤的layout

    /**
     * Center and right fragments are looked up by their class name as tag, so one restored by the
     * fragment manager is reused instead of a second one being added; fullFragment is found or
     * created the same way in result code 3.
     */
    private BaseFragment centerFragment, rightFragment, fullFragment;

    /**
     * The three column callbacks are set through setCallback with flags 0, 1 and 2 and receive
     * D-pad keys when no key mode or wide-pane focus is active; focusColumn 0 maps to
     * centerCallback, 1 to leftCallback, and any other unmatched column to rightCallback.
     */
    private static ActionCallback centerCallback;
    private static ActionCallback leftCallback;
    private static ActionCallback rightCallback;
    //Intent tv_back Event
    private ArrayList<STKItem> stockItemSet;
    private int stockItemPosition;
    private STKItem stockItem;
    private int selfNowPage = 1;
    /**
     * Each is* flag below marks a group of values copied from a result bundle; result code 1 sends
     * the group once and then resets its flag, so it is not sent again unless a later bundle sets
     * it.
     */
    private boolean isSelfChoose = false;
    private int financeNowPage = 1;
    private String financeMarketType = "0502";
    private boolean isFinanceList = false;
    private int stockOfferNowPage = 1;
    private String tabId = "TW";
    private String marketType = "";
    private String functionName = "";
    private boolean isFromStockOffer = false;
    /**
     * Read from "isTechDiagram" on every result; handler message 1 shows the full-screen pane when
     * true and the list when false.
     */
    private boolean techDiagram = false;
    /**
     * Read from "isToComplex" on every result; picks handler message 2 (wide layout) over 3
     * (normal layout) and is cleared after result code 4 uses it.
     */
    private boolean toComplex = false;

    private ImageButton backButton; //返回鍵imagebutton
    /**
     * Receives all four D-pad keys while AppState.complexFocus is true; messages 1 and 9 set it to
     * null when they leave the full-screen pane.
     */
    private static ActionCallback complexCallback;
    /**
     * True after message 2 and false after message 3; decides whether a right key from column 0
     * moves focus to column 4 or to column 1.
     */
    private boolean complexMode = false;
    /**
     * Set through setLeftCallback and setRightCallback; they take the D-pad keys while
     * AppState.leftKeyMode, or AppState.rightKeyMode with a nonzero focus column, is set.
     */
    private static ActionCallback leftKeyCallback;
    private static ActionCallback rightKeyCallback;
    /**
     * When non-null, the back key and the back button call only this listener and skip all
     * built-in back steps.
     */
    private static BackListener backListener;
    /**
     * Callbacks for focus columns 4 and 5, registered with setCallback flags 4 and 5.
     */
    private static ActionCallback centerKeyCallback;
    private static ActionCallback centerKeyOtherCallback;
    private String newsFunctionId = "";
    private String newsFunctionName = "";
    private boolean isToNews = false;
    private boolean isToStocksNews = false;
    private STKItem newsStockItem;
    private String titleName = "";
    private String newsMarket = "";
    private int newsIndex = 0;
    /**
     * Written both by loadNews with the raw headline response and by onActivityResult from
     * "rawData" when a result carries "isToNewsDetail"; result code 1 forwards whichever value was
     * written last.
     */
    private byte[] newsRawData;
    private boolean isToNewsDetail = false;
    private String stockTitleName = "";
    private byte[] stockRawData;
    private int newsDataPosition = 0;
    private boolean isToStockDetail = false;
    private int frequencyPos = 0;
    /**
     * Defaults to true and is read from the bundle only when it contains "isAddStock"; result code
     * 6 forwards it to the keyboard pane.
     */
    private boolean isSendTele = true;

    /**
     * While true the keyboard pane is shown (message 7), and the next back key only hides it and
     * resets this flag.
     */
    private boolean isAddStock = false;
    private ListView newsListView;
    private NewsAdapter newsAdapter;
    private String[] newsCodes;
    private String[] newsCodeParts;
    /**
     * One row per headline: column 0 holds the raw timestamp digits, rewritten in place by
     * loadNews to the display form, and column 4 holds the text shown.
     */
    private String[][] newsRows; // 二維陣列儲存財經要聞資料
    private String gid;

    private View exitPopupView;
    private PopupWindow exitPopup;
    private Button yesButton, noButton;

    /**
     * 財經要聞
     */

    private static final int NEWS_LOADED = 4;
    /**
     * NEWS_LOADED and NEWS_SIG share the message number space with the literal cases 1 to 3 and 6
     * to 10 in uiHandler, so any new message number must avoid 1 through 10.
     */
    private static final int NEWS_SIG = 5;
    /**
     * newsItems feeds the adapter, newsPage is the next row NEWS_SIG selects and starts at 1
     * because row 0 is already on screen, and newsCount is the row count of the latest load.
     */
    private List<NameValuePair> newsItems;
    private int newsPage = 1;
    private int newsCount;

    /**
     * Filled in onCreateView, with itemHeight being one tenth of the screen height; messages 2 and
     * 3 reuse both, so they must not run before the view is created.
     */
    private int screenWidth, itemHeight;  //用來存取螢幕的width與螢幕-item高

    /**
     * Built with only a callback, so it runs on the looper of the thread that constructs the
     * fragment; every layout, keyboard, popup and news update is funnelled through its numbered
     * messages, which keeps view changes on that thread and in posting order.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Returns true for each known message number and false for any other, leaving unknown
            // messages unhandled.
            switch (msg.what) {
                case 7: //顯示鍵盤
                    keyboardLayout.setVisibility(View.VISIBLE);
                    return true;
                case 8: //隱藏鍵盤
                    keyboardLayout.setVisibility(View.GONE);
                    return true;
                case 9: //隱藏全版面，顯示列表
                    fullLayout.setVisibility(View.GONE);
                    rightLayout.setVisibility(View.VISIBLE);
                    // Clearing the wide-pane callback and its focus flag here makes later D-pad
                    // keys fall back to routing by focus column.
                    setComplexCallback(null);
                    AppState.complexFocus = false;
                    return true;
                case 10:
                    //顯示popupwindow
                    if(exitPopup != null) {
                        exitPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                        // The popup is created without a size and resized after it is shown, to
                        // three eighths of the screen width by two sevenths of the height; on a
                        // 1920×1080 screen that is 720 by 308 pixels after integer truncation.
                        exitPopup.update((int) (ViewUtil.getScreenWidth(activity) * 3 / 8), (int) (ViewUtil.getScreenHeight(activity) * 2 / 7));
                    }
                    return true;
                case 1:
                    // techDiagram has already been read from the result bundle when
                    // onActivityResult posts this message, so the pane choice follows the latest
                    // result.
                    if (techDiagram) {//表示要顯示全版面的技術線圖
                        // Cleared when the full-screen diagram is shown, so the diagram branch of
                        // the back key is skipped until the flag is set to true again.
                        AppState.techDiagramFocus = false;
                        fullLayout.setVisibility(View.VISIBLE);
                        rightLayout.setVisibility(View.GONE);
                    } else {//表示要顯示的是列表
                        fullLayout.setVisibility(View.GONE);
                        rightLayout.setVisibility(View.VISIBLE);
                        setComplexCallback(null);
                        AppState.complexFocus = false;
                    }
                    return true;
                case 2:
                    //畫面2+3play
                    AppState.centerShown = false;
                    centerLayout.setVisibility(View.GONE);
                    rightLayout.setVisibility(View.GONE);
                    centerComplexLayout.setVisibility(View.VISIBLE);
                    rightComplexLayout.setVisibility(View.VISIBLE);
                    complexMode = true;
                    ViewGroup.LayoutParams bottomParams = bottomLayout.getLayoutParams();
                    // Multiplying before dividing keeps the integer result; 765/1000 alone would
                    // be 0. With a 1920-pixel screen the bar becomes 1468 pixels, the same width
                    // as centerComplexLayout.
                    bottomParams.width = (screenWidth * 765 / 1000);
                    bottomParams.height = itemHeight;
                    bottomLayout.setLayoutParams(bottomParams);
                    return true;
                case 3:
                    //Intent要進入一般版面
                    AppState.centerShown = true;
                    centerLayout.setVisibility(View.VISIBLE);
                    rightLayout.setVisibility(View.VISIBLE);
                    centerComplexLayout.setVisibility(View.GONE);
                    rightComplexLayout.setVisibility(View.GONE);
                    complexMode = false;
                    ViewGroup.LayoutParams paramsCenter = bottomLayout.getLayoutParams();
                    // 1920 * 585 / 1000 gives 1123 pixels, matching centerLayout's width from
                    // onCreateView.
                    paramsCenter.width = (screenWidth * 585 / 1000);
                    paramsCenter.height = itemHeight;
                    bottomLayout.setLayoutParams(paramsCenter);
                    return true;

                case NEWS_LOADED: {// 財經要聞資訊連線完成

                    // The adapter keeps the list reference and does not copy it, and
                    // notifyDataSetInvalidated makes the ListView rebuild its rows from the new
                    // list.
                    newsAdapter.setItems(newsItems);
                    newsAdapter.notifyDataSetInvalidated();

                    newsListView.invalidate();
                    // Starts the five-second rotation handled by NEWS_SIG. A reload drops the
                    // pending step first, so only one rotation runs.
                    uiHandler.removeMessages(NEWS_SIG);
                    uiHandler.sendEmptyMessageDelayed(NEWS_SIG, 5 * 1000);
                    return true;
                }
                case NEWS_SIG: {// loop 新聞內容的訊息

                    // Cycles the selected row: with newsCount 3 and newsPage starting at 1 the
                    // selections go 1, 2, 0, 1, 2, 0 and so on. With 0 or 1 rows it selects row 0
                    // on every tick; if a reload shrinks newsCount below newsPage, the next tick
                    // wraps to row 0.
                    if (newsPage < newsCount) {
                        newsListView.setSelection(newsPage);
                        newsPage++;
                    } else {
                        newsListView.setSelection(0);
                        newsPage = 1;
                    }

                    // Reposts itself, so the rotation runs until onPause or a new NEWS_LOADED
                    // removes the pending message.
                    uiHandler.sendEmptyMessageDelayed(NEWS_SIG, 5 * 1000);
                    return true;
                }
                case 6: {    //設置返回鍵是否要focus
                    // backFocused is recorded by the up key in column 0 just before
                    // centerCallback.onUp; the bottom-reached listeners then post this message to
                    // give the back button focus, or take away its ability to hold focus.
                    if(AppState.backFocused) {
                        backButton.setFocusable(true);
                        backButton.requestFocus();
                    }else {
                        backButton.setFocusable(false);
                    }
                    return true;
                }

            }
            return false;
        }
    });

    /**
     * Consumes every key code by returning true, handled or not. For the four D-pad keys the order
     * is leftKeyMode, then complexFocus, then rightKeyMode with a nonzero focus column, and
     * otherwise routing by AppState.focusColumn; only the first matching branch runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 返回的處理
            if(getChildFragmentManager().findFragmentById(IdRes.tv_Center_layout) instanceof TvFinanceListEdit){
                AppState.rightKeyMode = true;
            }
            if (backListener != null) {
                backListener.onBack();
            }else{
                // The diagram branch returns early only when rightKeyCallback is set; without it
                // the press falls through to the keyboard, wide-pane and back-stack steps below.
                if(AppState.techDiagramFocus){//右邊技術線圖有focus back進入左邊列表
                    if (rightKeyCallback != null) {
                        rightKeyCallback.onBack();
                        if(centerCallback != null){
                            centerCallback.onBack();
                            AppState.techDiagramFocus = false;
                            AppState.rightKeyEdge = false;
                        }
                        return true;
                    }
                }
                //將鍵盤先隱藏
                if(isAddStock){
                    uiHandler.sendEmptyMessage(8);
                    //將他設為false
                    isAddStock = false;
                }else{
                    // Leaving wide-pane focus returns the focus column to 0 and tells the center
                    // callback to move left.
                    if(AppState.complexFocus){//如果在大版面狀況下back home back
                        AppState.complexFocus = false;
                        if(centerCallback != null){
                            centerCallback.onLeft();
                        }
                        AppState.focusColumn = 0;
                    }else{
                        Fragment fragment=getChildFragmentManager().findFragmentById(IdRes.tv_Left_layout);
                        //把進入的動作給取消掉
                        if(fragment != null) {
                            // A count of 1 means this pop empties the stack, so leftStackDepth
                            // goes back to 0; result code 0 compares the left pane's stack count
                            // against that depth.
                            int count = fragment.getChildFragmentManager().getBackStackEntryCount();
                            if (count > 0) {
                                //清除標籤
                                if(count == 1){
                                    AppState.leftStackDepth = 0;
                                }
                                fragment.getChildFragmentManager().popBackStack();
                            } else {
                                // Message 10 shows the exit popup, which is reached only when the
                                // left pane has nothing left to pop.
                                uiHandler.sendEmptyMessage(10);//顯示popupwindow
                            }
                        }
                        //技術線圖back
                        if(techDiagram){
                            uiHandler.sendEmptyMessage(9);
                            techDiagram = false;
                        }
                    }
                }
            }

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // 向右的焦點切換
            if(AppState.leftKeyMode){
                if(this.leftKeyCallback != null) {
                    this.leftKeyCallback.onRight();
                }
            } else if (AppState.complexFocus) {
                if (complexCallback != null) {
                    complexCallback.onRight();
                }
            } else if (AppState.rightKeyMode && AppState.focusColumn != 0) {
                if(this.rightKeyCallback != null){
                    this.rightKeyCallback.onRight();
                }
            } else {
                // Column routing for the right key works in two phases: first move the column (0
                // to 4 in wide layout or else to 1, 1 to 2, 4 to 5) after the old pane loses
                // focus, then call onRight on the new column's callback. Example: in the normal
                // layout at column 0, the center callback gets onRight and onLoseFocus, the column
                // becomes 1, and then both leftCallback and rightCallback get onRight.
                if (AppState.focusColumn == 0) {
                    if (this.centerCallback != null) {
                        this.centerCallback.onRight();
                        if (complexCallback != null){
                            complexCallback.onRight();
                        }
                        this.centerCallback.onLoseFocus();
                    }
                    if (complexMode) {
                        AppState.focusColumn = 4;
                    } else {
                        AppState.focusColumn = 1;
                    }
                } else if (AppState.focusColumn == 1) {
                    if(this.leftCallback != null){
                        this.leftCallback.onLoseFocus();
                    }
                    AppState.focusColumn = 2;
                } else if (AppState.focusColumn == 4) {
                    if (centerKeyCallback != null) {
                        centerKeyCallback.onLoseFocus();
                    }
                    AppState.focusColumn = 5;
                }
                // Second phase: columns 2 and 5 do not move in the first phase, so a right key
                // there only repeats onRight on the right or the column-5 callback.
                if (AppState.focusColumn == 0) {
                    if (this.centerCallback != null) {
                        this.centerCallback.onRight();
                    }
                } else if (AppState.focusColumn == 1) {
                    if(this.leftCallback != null){
                        if (!AppState.complexFocus) {
                            this.leftCallback.onRight();
                        } else {
                            complexCallback.onRight();
                        }
                    }

                    if(this.rightCallback != null && !AppState.complexFocus){
                        this.rightCallback.onRight();
                    }
                }  else if (AppState.focusColumn == 4) {
                    if (centerKeyCallback != null) {
                        centerKeyCallback.onRight();
                    }
                } else if (AppState.focusColumn == 5) {
                    if (this.centerKeyOtherCallback != null) {
                        this.centerKeyOtherCallback.onRight();
                    }
                }  else{
                    if(this.rightCallback != null){
                        this.rightCallback.onRight();
                    }
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // 向左的焦點切換
            if(AppState.leftKeyMode){
                if(this.leftKeyCallback != null) {
                    this.leftKeyCallback.onLeft();
                }
            } else if (AppState.complexFocus) {
                if (complexCallback != null) {
                    complexCallback.onLeft();
                }
            } else if (AppState.rightKeyMode && AppState.rightKeyEdge){
                AppState.rightKeyEdge = false;
                if(this.rightKeyCallback != null){
                    this.rightKeyCallback.onLoseFocus();
                }
                AppState.focusColumn = 0;
                if(this.centerCallback != null){
                    this.centerCallback.onLeft();
                }
            } else if (AppState.rightKeyMode && AppState.focusColumn != 0 ) {
                if(this.rightKeyCallback != null){
                    this.rightKeyCallback.onLeft();
                }
            }  else {
                // Left key column moves: 1 and 4 go to 0, 5 goes back to 4, and any other column
                // (2) goes to 1; the pane being left gets onLoseFocus first. Example: from column
                // 5 the column-5 callback loses focus, the column becomes 4, and centerKeyCallback
                // gets onLeft.
                if(AppState.focusColumn != 0){
                    if (AppState.focusColumn == 1) {
                        if(this.leftCallback != null){
                            this.leftCallback.onLoseFocus();
                        }
                        AppState.focusColumn = 0;
                    } else if (AppState.focusColumn == 4) {
                        if (centerKeyCallback != null) {
                            centerKeyCallback.onLoseFocus();
                        }
                        AppState.focusColumn = 0;
                    } else if(AppState.focusColumn == 5){
                        if (centerKeyOtherCallback != null) {
                            centerKeyOtherCallback.onLoseFocus();
                        }
                        AppState.focusColumn = 4;
                    } else{
                        if(this.rightCallback != null){
                            this.rightCallback.onLoseFocus();
                        }
                        AppState.focusColumn = 1;
                    }
                }

                // Second phase: onLeft goes to the callback of the column reached; from column 0
                // there is no move and the center callback simply gets onLeft again.
                if(AppState.focusColumn == 0){
                    if (this.centerCallback != null) {
                        this.centerCallback.onLeft();
                    }
                }else if(AppState.focusColumn == 1){
                    if(this.leftCallback !=  null){
                        this.leftCallback.onLeft();
                    }
                }else if(AppState.focusColumn == 4){
                    if(centerKeyCallback != null){
                        centerKeyCallback.onLeft();
                    }
                }else{
                    if(this.rightCallback != null) {
                        this.rightCallback.onLeft();
                    }
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // 向下的焦點切換
            if(AppState.leftKeyMode){
                if(this.leftKeyCallback != null) {
                    this.leftKeyCallback.onDown();
                }
            } else if (AppState.complexFocus) {
                if (complexCallback != null) {
                    complexCallback.onDown();
                }
            } else if (AppState.rightKeyMode && AppState.focusColumn != 0) {
                if(this.rightKeyCallback != null){
                    this.rightKeyCallback.onDown();
                }
            }  else {
                // Up and down never change the focus column; they go to the callback of the
                // current column, with any column other than 0, 1, 4 and 5 going to rightCallback.
                if(AppState.focusColumn == 0){
                    if (this.centerCallback != null) {
                        this.centerCallback.onDown();
                    }
                }else if(AppState.focusColumn == 1){
                    if(this.leftCallback != null){
                        this.leftCallback.onDown();
                    }
                }else if(AppState.focusColumn == 4){
                    if(centerKeyCallback != null){
                        centerKeyCallback.onDown();
                    }
                }else if(AppState.focusColumn == 5){
                    if(centerKeyOtherCallback != null){
                        centerKeyOtherCallback.onDown();
                    }
                }else{
                    if(this.rightCallback != null) {
                        this.rightCallback.onDown();
                    }
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // 向上的焦點切換
            if(AppState.leftKeyMode){
                if(this.leftKeyCallback != null) {
                    this.leftKeyCallback.onUp();
                }
            } else if (AppState.complexFocus) {
                if (complexCallback != null) {
                    complexCallback.onUp();
                }
            } else if (AppState.rightKeyMode && AppState.focusColumn != 0) {
                if(this.rightKeyCallback != null){
                    this.rightKeyCallback.onUp();
                }
            } else {
                if(AppState.focusColumn == 0){
                    if (this.centerCallback != null) {
                        // Records whether the back button holds focus before the center callback
                        // moves up, so message 6 can later restore or release that focus.
                        if(backButton.isFocused()){
                            AppState.backFocused = true;
                        }else{
                            AppState.backFocused = false;
                        }
                        this.centerCallback.onUp();
                    }
                }else if(AppState.focusColumn == 1){
                    if(this.leftCallback != null){
                        this.leftCallback.onUp();
                    }
                }else if(AppState.focusColumn == 4){
                    if(centerKeyCallback != null){
                        centerKeyCallback.onUp();
                    }
                }else if(AppState.focusColumn == 5){
                    if(centerKeyOtherCallback != null){
                        centerKeyOtherCallback.onUp();
                    }
                }else{
                    if(this.rightCallback != null) {
                        this.rightCallback.onUp();
                    }
                }
            }

        }
        return true;
    }
      // 設置左邊fragment left方向鍵監聽事件
    public static void setLeftCallback(ActionCallback cb) {
        leftKeyCallback = cb;
    }


    /**
     * Registers the callback used while AppState.rightKeyMode is set and the focus column is not
     * 0, and by the back key's diagram branch.
     */
    public static void setRightCallback(ActionCallback cb) {
        rightKeyCallback = cb;
    }


    public static void setBackListener(BackListener callback) {
        backListener = callback;
    }


    /**
     * Flags map to focus columns: 0 center, 1 left, 2 right, 4 and 5 the two center-key columns;
     * any other flag, including 3, is ignored, and null clears a slot.
     */
    public static void setCallback(int flag, ActionCallback callback) {
        if (flag == 0) {
            centerCallback = callback;
        } else if (flag == 1) {
            leftCallback = callback;
        } else if (flag == 2) {
            rightCallback = callback;
        } else if (flag == 4) {
            centerKeyCallback = callback;
        } else if (flag == 5) {
            centerKeyOtherCallback = callback;
        }
    }
    /**
     * Called with null by handler messages 1 and 9 when the full-screen pane is left.
     */
    public static void setComplexCallback(ActionCallback callback){
        complexCallback = callback;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hidden again here as well as in onCreateView, once the activity exists.
        getActionBar().hide();
        centerFragment = (BaseFragment)getChildFragmentManager().findFragmentByTag(FinanceListFragment3.class.getName());
        rightFragment = (BaseFragment)getChildFragmentManager().findFragmentByTag(StockDetailPriceFragment.class.getName());
        Bundle qb = new Bundle();
        // Adds the center and right panes only when none was found by tag, using
        // commitAllowingStateLoss so the commit does not throw after state is saved, at the cost
        // of losing it if state is restored.
        if(centerFragment == null) {
            centerFragment = new FinanceListFragment3();
            centerFragment.setArguments(qb);

            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(IdRes.tv_Center_layout, centerFragment, centerFragment.getClass().getName());
            ft.commitAllowingStateLoss();
        }else{
            Fragment.instantiate(activity, centerFragment.getClass().getName(), qb);
        }

        if(rightFragment == null){
            rightFragment = new StockDetailPriceFragment();
            rightFragment.setArguments(qb);

            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(IdRes.tv_Right_layout, rightFragment, rightFragment.getClass().getName());
            ft.commitAllowingStateLoss();
        }else{
            Fragment.instantiate(activity, rightFragment.getClass().getName(), qb);
        }

        Bundle b = new Bundle();
        b.putString("STVFrameFunction", layoutNames[0]);
        b.putBoolean("AddFragment", true);
        // Requests the "LeftMain" frame for target 1 with AddFragment set, which fills the left
        // pane.
        sendEventAt("EmptyFram", b, 1, getChildFragmentManager());

        // Both list fragments report reaching their bottom through message 6, so the back-button
        // focus update runs on uiHandler's thread.
        LeftMainFragment.setBottomListener(new BottomReachedListener() {
            @Override
            public void onBottomReached() {
                uiHandler.sendEmptyMessage(6);
            }
        });

        SelfChooseFragment.setReachEndListener(new BottomReachedListener() {
            @Override
            public void onBottomReached() {
                uiHandler.sendEmptyMessage(6);
            }
        });

        NewsDetailFragment4.setParentFragment(new NavigationListener(){});
        NewsDetailFragment2.setFunctionObject(new NavigationListener(){});
    }

    /**
     * Expects data to carry an "EventChange" bundle with an "EventType" string; both are
     * dereferenced without a null check. Each value group is copied only when its marker key is
     * present, so absent groups keep values from earlier results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle b = data.getBundleExtra("EventChange");
        String functionEvent = b.getString("EventType");
        if (b.containsKey("ItemSet")) {
            stockItemSet = b.getParcelableArrayList("ItemSet");
            stockItemPosition = b.getInt("ItemPosition", 0);
            stockItem = b.getParcelable("stkItem");
        }

        // Unlike the guarded groups, these two are read on every result and fall back to false
        // when missing.
        techDiagram = b.getBoolean("isTechDiagram", false);
        toComplex = b.getBoolean("isToComplex", false);
        if(b.containsKey("isSelfChoose")) {
            selfNowPage = b.getInt("SelfNowPage", 1);
            isSelfChoose = b.getBoolean("isSelfChoose", false);
        }
        // Bundle.getString with a default returns the default when the key is missing or maps to
        // null.
        if(b.containsKey("isFinanceList")) {
            financeNowPage = b.getInt("FinanceNowPage", 1);
            financeMarketType = b.getString("FinanceMarketType", "0502");
            isFinanceList = b.getBoolean("isFinanceList", false);
        }
        if(b.containsKey("FrequencyPos")){
            frequencyPos = b.getInt("FrequencyPos");
        }

        if(b.containsKey("isFromStockOffer")) {
            stockOfferNowPage = b.getInt("stockOfferNowPage", 1);
            tabId = b.getString("tabID", "TW");
            marketType = b.getString("MarketType", "");
            functionName = b.getString("FunctionName", "");
            isFromStockOffer = b.getBoolean("isFromStockOffer", false);
        }

        if(b.containsKey("isToNews")){
            newsFunctionId = b.getString("FunctionID", "");
            newsFunctionName = b.getString("FunctionName", "");
            isToNews = b.getBoolean("isToNews", false);
        }

        if(b.containsKey("isToNewsDetail")){
            titleName = b.getString("TitleName", "");
            newsMarket = b.getString("NewsMarket", "");
            newsIndex = b.getInt("newsIndex", 0);
            newsRawData = b.getByteArray("rawData");
            isToNewsDetail = b.getBoolean("isToNewsDetail", false);
        }

        if(b.containsKey("isToStocksNews")){
            newsStockItem = b.getParcelable("stkItem");
            isToStocksNews = b.getBoolean("isToStocksNews", false);
        }

        if(b.containsKey("isToStockDetail")){
            stockTitleName = b.getString("TitleName", "");
            stockRawData = b.getByteArray("stockRawData");
            newsDataPosition = b.getInt("NewsDataPosition", 0);
            isToStockDetail = b.getBoolean("isToStockDetail", false);
        }


        if(b.containsKey("isAddStock")){
            gid = b.getString("Gid");
            isAddStock = b.getBoolean("isAddStock");
            isSendTele = b.getBoolean("isSendTele", true);
        }

        // Posted in this order so the handler first picks list or diagram, then normal or wide
        // layout, then keyboard visibility.
        uiHandler.sendEmptyMessage(1);

        if(toComplex) {
            // Entering the wide layout turns off right-key mode, so D-pad keys route by wide-pane
            // focus or column.
            AppState.rightKeyMode = false;
            uiHandler.sendEmptyMessage(2);
        } else {
            uiHandler.sendEmptyMessage(3);
        }

        if(!isAddStock){
            uiHandler.sendEmptyMessage(8);
        }else{//有回传isAddStock时，要将键盘显示
            uiHandler.sendEmptyMessage(7);
        }

        // Result 0 goes back to the left pane with request code 1 and result 0; that pane is
        // assumed to exist, because findFragmentById is dereferenced directly.
        if(resultCode == 0){

            boolean isFromFinanceList = b.getBoolean("isFromFinanceList", false);
            if(isFromFinanceList) {
                Fragment fragment = getChildFragmentManager().findFragmentById(IdRes.tv_Left_layout);
                if(fragment != null) {
                    int count = fragment.getChildFragmentManager().getBackStackEntryCount();
                    // Pops one entry only when the left stack is deeper than the recorded depth:
                    // with leftStackDepth 1, a count of 2 pops and a count of 1 does not.
                    // popBackStack is only queued, so the left pane receives onActivityResult
                    // before the pop runs.
                    if (count >AppState.leftStackDepth) {
                        fragment.getChildFragmentManager().popBackStack();
                    }
                }
                getChildFragmentManager().findFragmentById(IdRes.tv_Left_layout).onActivityResult(1, 0, data);
            }else{
                getChildFragmentManager().findFragmentById(IdRes.tv_Left_layout).onActivityResult(1, 0, data);
            }

        }else if(resultCode == 1){
            // Result 1 replays every flagged value group into a Config bundle for the center pane,
            // then resets each flag.
            Bundle rData = new Bundle();
            rData.putString("FunctionType", "EventManager");
            rData.putString("FunctionEvent", functionEvent);

            Bundle cBundle = new Bundle();
            if(isSelfChoose){
                cBundle.putInt("SelfNowPage", selfNowPage);
                isSelfChoose = false;
            }
            if(isFinanceList){
                cBundle.putInt("FinanceNowPage", financeNowPage);
                cBundle.putString("FinanceMarketType", financeMarketType);
                // The finance-list group also carries whether the result came from the stock-offer
                // screen.
                cBundle.putBoolean("isFromStockOffer", this.isFromStockOffer);
                isFinanceList = false;
            }

            if(isFromStockOffer){
                cBundle.putInt("stockOfferNowPage", stockOfferNowPage);
                cBundle.putString("tabID", tabId);
                cBundle.putString("MarketType", marketType);
                cBundle.putString("FunctionName", functionName);
                isFromStockOffer = false;
            }

            if(isToNews){
                cBundle.putString("FunctionID", newsFunctionId);
                cBundle.putString("FunctionName", newsFunctionName);
                isToNews = false;
            }

            // The news-detail and stock-detail groups both write "TitleName" and "rawData"; if
            // both flags are set, the stock-detail values are written later and win.
            if(isToNewsDetail){
                cBundle.putString("TitleName", titleName);
                cBundle.putString("NewsMarket", newsMarket);
                cBundle.putInt("newsIndex", newsIndex);
                cBundle.putByteArray("rawData", newsRawData);
                isToNewsDetail = false;
            }

            if(isToStocksNews){
                cBundle.putParcelable("stkItem", newsStockItem);
                isToStocksNews = false;
            }

            if(isToStockDetail){
                cBundle.putString("TitleName", stockTitleName);
                cBundle.putInt("NewsDataPosition", newsDataPosition);
                cBundle.putByteArray("rawData", stockRawData);
                isToStockDetail = false;
            }
            rData.putBundle("Config", cBundle);
            host.dispatchEvent(rData, getChildFragmentManager(), IdRes.tv_Center_layout);

        }else if(resultCode == 2){
            // Result 2 forwards stock values to the right pane only if the current bundle has
            // "ItemSet", so values kept from an earlier result are not resent.
            Bundle rData = new Bundle();
            rData.putString("FunctionType", "EventManager");
            rData.putString("FunctionEvent", functionEvent);

            Bundle cBundle = new Bundle();
            if(b.containsKey("ItemSet")){
                cBundle.putParcelableArrayList("ItemSet", stockItemSet);
                cBundle.putInt("ItemPosition", stockItemPosition);
                cBundle.putParcelable("stkItem", stockItem);
            }
            rData.putBundle("Config", cBundle);
            host.dispatchEvent(rData, getChildFragmentManager(), IdRes.tv_Right_layout);
        }else if(resultCode == 3){
            Bundle rData = new Bundle();
            rData.putBoolean("FromTV", true);
            rData.putParcelableArrayList("ItemSet", stockItemSet);
            rData.putInt("ItemPosition", stockItemPosition);
            // Needs stockItemSet to be non-null and stockItemPosition to be within its range,
            // because the item is read by index here and again in the else branch.
            rData.putParcelable("stkItem", stockItemSet.get(stockItemPosition));
            // The first code-3 result adds the diagram fragment with rData as its arguments and no
            // FrequencyPos; later ones send an event to the existing fragment that also carries
            // frequencyPos.
            fullFragment = (BaseFragment)getChildFragmentManager().findFragmentByTag(TechDiagramFragment.class.getName());
            if(fullFragment == null) {
                fullFragment = new TechDiagramFragment();
                fullFragment.setArguments(rData);
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.add(IdRes.tv_fulllayout, fullFragment, fullFragment.getClass().getName());
                ft.commitAllowingStateLoss();
            } else {
                Bundle rData2 = new Bundle();
                rData2.putString("FunctionType", "EventManager");
                rData2.putString("FunctionEvent", functionEvent);

                Bundle cBundle2 = new Bundle();
                cBundle2.putParcelableArrayList("ItemSet", stockItemSet);
                cBundle2.putInt("ItemPosition", stockItemPosition);
                cBundle2.putParcelable("stkItem", stockItemSet.get(stockItemPosition));
                cBundle2.putInt("FrequencyPos", frequencyPos);
                rData2.putBundle("Config", cBundle2);
                host.dispatchEvent(rData2, getChildFragmentManager(), IdRes.tv_fulllayout);
            }
        }
        //assistant Left 畫面
        else if(resultCode == 4){
            Bundle rData = new Bundle();
            rData.putString("FunctionType", "EventManager");
            rData.putString("FunctionEvent", functionEvent);
            // Result 4 writes the stock values into the inherited config bundle rather than a new
            // one, so they stay in that bundle for later calls and are sent with everything else
            // it already holds.
            if(toComplex) {
                config.putParcelableArrayList("ItemSet", stockItemSet);
                config.putInt("ItemPosition", stockItemPosition);
                config.putParcelable("stkItem", stockItem);
                toComplex = false;
            }
            rData.putBundle("Config", config);
            host.dispatchEvent(rData, getChildFragmentManager(), IdRes.tv_Center_forComplex_layout);
        }
        else if(resultCode == 5){
            // Result 5 mirrors result 2 but targets the wide right pane.
            Bundle rData = new Bundle();
            rData.putString("FunctionType", "EventManager");
            rData.putString("FunctionEvent", functionEvent);
            Bundle cBundle = new Bundle();
            if(b.containsKey("ItemSet")){
                cBundle.putParcelableArrayList("ItemSet", stockItemSet);
                cBundle.putInt("ItemPosition", stockItemPosition);
                cBundle.putParcelable("stkItem", stockItem);
            }
            rData.putBundle("Config", cBundle);
            host.dispatchEvent(rData, getChildFragmentManager(), IdRes.tv_Right_forComplex_layout);
        }
        else if(resultCode == 6){
            Bundle rData = new Bundle();
            rData.putString("FunctionType", "EventManager");
            rData.putString("FunctionEvent", functionEvent);

            Bundle cBundle = new Bundle();
            // The keyboard pane receives the group id and send flag only while isAddStock is set.
            if(isAddStock){
                cBundle.putString("Gid", gid);
                cBundle.putBoolean("isSendTele", isSendTele);
            }

            rData.putBundle("Config", cBundle);
            host.dispatchEvent(rData, getChildFragmentManager(), IdRes.for_keyboard_layout);
        }
    }

    /**
     * Chooses the comma-separated news code list by config "NewsKey": "CHARATERISTIC" (compared
     * ignoring case) picks the CHARATERISTIC codes, any other NewsKey value picks the MESSAGE
     * codes, and no key picks the NEWS codes. Only newsCodes is stored, and loadNews uses its
     * first element.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (config.containsKey("NewsKey")) {
            if (config.getString("NewsKey").equalsIgnoreCase("CHARATERISTIC")) {
                newsCodes = configProperties.getProperty("CHARATERISTIC_Code").split(",");
                configProperties.getProperty("CHARATERISTIC_Name").split(",");
            } else {
                newsCodes = configProperties.getProperty("MESSAGE_Code").split(",");
                configProperties.getProperty("MESSAGE_Name").split(",");
            }
        } else {
            newsCodes = configProperties.getProperty("NEWS_Code").split(",");
            configProperties.getProperty("NEWS_Name").split(",");
        }
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pendingListener = true;

        super.onCreateView(inflater, container, savedInstanceState);
        // Row unit and width basis for every pane: at 1920×1080, itemHeight is 108, and the left
        // 192, center 1123 and right 604 pixel widths add up to 1919 in the normal layout; in the
        // wide layout left, wide center and wide right come to 192 + 1468 + 259; and the full pane
        // takes 1728 beside the left 192.
        itemHeight = (int) (ViewUtil.getScreenHeight(activity) / 10);
        screenWidth = (int) ViewUtil.getScreenWidth(activity);
        getActionBar().hide();
        rootView = inflater.inflate(LayoutRes.android_tv_main_framemenu, container, false);

        //財經要聞
        newsAdapter = new NewsAdapter();
        newsListView = (ListView) rootView.findViewById(IdRes.new_main_listview);
        newsListView.setAdapter(newsAdapter);
        // The headline list can take neither focus nor touch, because the touch listener consumes
        // every event; only the NEWS_SIG rotation moves it, and D-pad focus never lands in it.
        newsListView.setFocusable(false);
        newsListView.setFocusableInTouchMode(false);
        newsListView.setItemsCanFocus(false);
        newsListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        //彈出式
        exitPopupView = inflater.inflate(LayoutRes.exitapp_popupwindow_layout, null);
        //點擊返回鍵時，APP彈出離開
        yesButton = (Button) exitPopupView.findViewById(IdRes.yes_for_exit_app);
        // Ends the whole process with status 0.
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.exit(0);
                exitPopup.dismiss();//離開程序
            }
        });
        noButton =(Button) exitPopupView.findViewById(IdRes.no_for_exit_app);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitPopup.dismiss();
            }
        });
        //產生一個popupwindow物件
        exitPopup = new PopupWindow(exitPopupView);

        exitPopup.setFocusable(true);
        //是否需要點擊窗外隱藏
        exitPopup.setOutsideTouchable(false);

        //返回鍵imagebutton物件
        backButton = (ImageButton) rootView.findViewById(IdRes.tv_back_button);
        //螢幕左上角的圖片物件
        logoIcon = (ImageView) rootView.findViewById(IdRes.dratetoIcon);
        //keyboardLayout用來控制鍵盤
        keyboardLayout = (RelativeLayout) rootView.findViewById(IdRes.for_keyboard_layout);
        ViewGroup.LayoutParams keyParams = keyboardLayout.getLayoutParams();
        keyParams.width = screenWidth /5;
        // The keyboard pane is one fifth of the screen wide and six rows tall, 384 by 648 pixels
        // on a 1920×1080 screen.
        keyParams.height = (int) (itemHeight * 6);
        keyboardLayout.setLayoutParams(keyParams);
        RelativeLayout rightMostLayout = (RelativeLayout) rootView.findViewById(IdRes.main_fullright_layout);
        //leftLayout用來控制靠左邊的版面
        leftLayout = (RelativeLayout) rootView.findViewById(IdRes.tv_Left_layout);
        //rightLayout用來控制右邊的版面
        rightLayout = (RelativeLayout) rootView.findViewById(IdRes.tv_Right_layout);
        //centerLayout用來控制中間的版面
        centerLayout = (RelativeLayout) rootView.findViewById(IdRes.tv_Center_layout);
        //bottomLayout用來控制最下方的版面欄
        bottomLayout = (RelativeLayout) rootView.findViewById(IdRes.tv_bottom_view);
        centerComplexLayout = (RelativeLayout)rootView.findViewById(IdRes.tv_Center_forComplex_layout);
        rightComplexLayout = (RelativeLayout)rootView.findViewById(IdRes.tv_Right_forComplex_layout);
        //控制全版面的layout
        fullLayout = (RelativeLayout) rootView.findViewById(IdRes.tv_fulllayout);

        ViewGroup.LayoutParams mgParams = leftLayout.getLayoutParams();
        mgParams.width = screenWidth / 10;
        mgParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        leftLayout.setLayoutParams(mgParams);

        //控制imageview的layoutparams
        ViewGroup.LayoutParams imageParams = logoIcon.getLayoutParams();
        imageParams.width = screenWidth / 10;
        logoIcon.setLayoutParams(imageParams);

        //用來控制返回鍵imagebutton的layout
        ViewGroup.LayoutParams buttonParams = backButton.getLayoutParams();
        buttonParams.width = screenWidth / 20;
        buttonParams.height = screenWidth / 20;
        backButton.setLayoutParams(buttonParams);

        //控制final layout的layoutparams
        ViewGroup.LayoutParams rightParams = fullLayout.getLayoutParams();
        rightParams.width = (screenWidth * 9 / 10);
        rightParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        fullLayout.setLayoutParams(rightParams);

        ViewGroup.LayoutParams centerFinalParams = centerLayout.getLayoutParams();
        centerFinalParams.width = (screenWidth * 585 / 1000);
        // Nine rows for the center pane plus one row for the bottom bar fill the screen height:
        // 972 + 108 = 1080 at 1080 pixels.
        centerFinalParams.height = (itemHeight * 9);
        centerLayout.setLayoutParams(centerFinalParams);

        ViewGroup.LayoutParams bottomFinalParams = bottomLayout.getLayoutParams();
        bottomFinalParams.width = (screenWidth * 585 / 1000);
        bottomFinalParams.height = (int) itemHeight;
        bottomLayout.setLayoutParams(bottomFinalParams);

        ViewGroup.LayoutParams center_rightParams = centerComplexLayout.getLayoutParams();
        center_rightParams.width = (screenWidth * 765 / 1000);
        center_rightParams.height = (int) (itemHeight * 9);
        centerComplexLayout.setLayoutParams(center_rightParams);

        ViewGroup.LayoutParams right_rightParams = rightComplexLayout.getLayoutParams();
        right_rightParams.width = (screenWidth * 135 / 1000);
        right_rightParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        rightComplexLayout.setLayoutParams(right_rightParams);

        ViewGroup.LayoutParams tradeParams = rightLayout.getLayoutParams();
        tradeParams.width = (int) (screenWidth * 315 / 1000);
        tradeParams.height = (int) LinearLayout.LayoutParams.MATCH_PARENT;
        rightLayout.setLayoutParams(tradeParams);

        logoIcon.setOnLongClickListener(new CopyLongClickListener(activity));

        // Same back steps as the back key, minus the keyboard and diagram-focus steps; wide-pane
        // focus is only cleared here, without moving the center callback or resetting focusColumn.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                if(getChildFragmentManager().findFragmentById(IdRes.tv_Center_layout) instanceof TvFinanceListEdit){
                    AppState.rightKeyMode = true;
                }
                if(backListener != null){
                    backListener.onBack();
                }else{
                    if(AppState.complexFocus){//如果在大版面狀況下back home back
                        AppState.complexFocus = false;
                    }
                    Fragment fragment=getChildFragmentManager().findFragmentById(IdRes.tv_Left_layout);
                    //把進入的動作給取消掉
                    if(fragment != null) {
                        int count = fragment.getChildFragmentManager().getBackStackEntryCount();
                        if (count > 0) {
                            //清除標籤
                            if(count == 1){
                                AppState.leftStackDepth = 0;
                            }
                            fragment.getChildFragmentManager().popBackStack();
                        } else {
                            uiHandler.sendEmptyMessage(10);//顯示popupwindow
                        }
                    }
                    //技術線圖back
                    if(techDiagram){
                        uiHandler.sendEmptyMessage(9);
                        techDiagram = false;
                    }
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads news only while server "S" is connected; otherwise the first load waits for a
        // successful quote update from that server.
        if (PushManager.getInstance().isConnected("S")) {// "S" 連線可用時
            loadNews();// 電文初次載入
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The news rotation stops with the page; the news load of onResume or onQuoteUpdate starts it again.
        uiHandler.removeMessages(NEWS_SIG);
    }

    /**
     * Sends a NEWS request built from the account and the third "_"-separated part of the first
     * news code, so that code must have at least three parts. Failures show a toast and dismiss
     * the host's progress; success parses the rows and posts NEWS_LOADED.
     */
    private void loadNews() {
        // 連線，並要財經要聞資訊
        newsCodeParts = newsCodes[0].split("_");

        String requestTele = RequestBuilder.getInstance().buildRequest(GlobalConfig.account, "NEWS", newsCodeParts[2], "", "100");
        int code = PublishTelegram.getInstance().send("S", requestTele, new TelegramCallback() {

            @Override
            public void onTimeout() {
                ToastUtil.showMessage(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                host.dismissProgress();
            }

            @Override
            public void onResponse(TelegramResponse response) {

                // Only a response with both status and subStatus at 0 is parsed; anything else
                // shows the server's message.
                if (response.status == 0 && response.subStatus == 0) {

                    newsRawData = response.data;
                    // 解析並整理
                    newsRows = ParserTelegram.parseNews(response.data);
                    // One buffer is reused for every row and emptied at the start of each pass.
                    StringBuffer mBuffer = new StringBuffer();
                    newsItems = new ArrayList<NameValuePair>(newsRows.length);
                    BasicNameValuePair item;

                    for (int i = 0; i < newsRows.length; i++) {

                        mBuffer.delete(0, mBuffer.length());

                        // Column 0 must hold at least 12 characters. Build 3 shows characters 0-3,
                        // 4-5 and 6-7 joined by slashes, with a leading space, then 8-9 and 10-11
                        // joined by a colon, as " AAAA/BB/CC DD:EE"; other builds drop the first
                        // four characters and the leading space, as "BB/CC DD:EE".
                        if (GlobalConfig.buildNumber == 3) {
                            mBuffer.append(" ");
                            mBuffer.append(newsRows[i][0].substring(0, 4));
                            mBuffer.append("/");
                            mBuffer.append(newsRows[i][0].substring(4, 6));
                            mBuffer.append("/");
                            mBuffer.append(newsRows[i][0].substring(6, 8));
                            mBuffer.append(" ");
                            mBuffer.append(newsRows[i][0].substring(8, 10));
                            mBuffer.append(":");
                            mBuffer.append(newsRows[i][0].substring(10, 12));
                        } else {
                            mBuffer.append(newsRows[i][0].substring(4, 6));
                            mBuffer.append("/");
                            mBuffer.append(newsRows[i][0].substring(6, 8));
                            mBuffer.append(" ");
                            mBuffer.append(newsRows[i][0].substring(8, 10));
                            mBuffer.append(":");
                            mBuffer.append(newsRows[i][0].substring(10, 12));
                        }

                        // The row keeps the formatted time, and the list pair uses it as the name
                        // with column 4's text as the value.
                        newsRows[i][0] = mBuffer.toString();
                        item = new BasicNameValuePair(mBuffer.toString(), newsRows[i][4]);

                        newsItems.add(item);
                    }
                    // Set before posting NEWS_LOADED, so the rotation sees the new count as soon
                    // as it restarts.
                    newsCount = newsItems.size();

                    // The list is not touched here; posting to uiHandler moves the adapter update
                    // onto the handler's thread, whatever thread runs this callback.
                    uiHandler.sendEmptyMessage(NEWS_LOADED);

                } else {
                    ToastUtil.showMessage(activity, response.message);
                    host.dismissProgress();
                }
            }
        });
        // A negative return from send means the request was not queued, so no callback will come;
        // the error text comes from getErrorMessage.
        if (code < 0) {
            ToastUtil.showMessage(activity, getErrorMessage(code));
            host.dismissProgress();
        }
    }

    /**
     * Cached on each row view through its tag, so a recycled row skips the findViewById lookups.
     */
    public class NewsViewHolder {
        TextView dateText;
        TextView contentText;
        int position;
    }


    /**
     * Shows one time-and-text pair per row; with no list set it reports zero rows, and getItem
     * assumes the list is set.
     */
    protected class NewsAdapter extends BaseAdapter {

        List<NameValuePair> items;

        public void setItems(List<NameValuePair> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            if (items == null)
                return 0;
            else
                return items.size();
        }

        @Override
        public Object getItem(int pos) {
            return items.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup viewGroup) {
            NewsViewHolder holder;
            if (convertView == null) {
                holder = new NewsViewHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutRes.main_news_listview_adapter, viewGroup, false);
                // Every row is one screen unit tall, which is the same step the five-second
                // rotation scrolls by.
                convertView.getLayoutParams().height = itemHeight;
                LinearLayout itemLayout = (LinearLayout) convertView;
                holder.dateText = (TextView) convertView.findViewById(IdRes.main_new_datetext);
                holder.contentText = (TextView) convertView.findViewById(IdRes.main_new_content_text);

                convertView.setTag(holder);
            } else {
                holder = (NewsViewHolder) convertView.getTag();
            }

            // Recycled rows lose any touch listener they carried.
            convertView.setOnTouchListener(null);

            holder.position = pos;

            // Both texts use the scaled size for 12 given in raw pixels, and the content wraps
            // over several lines with no ellipsis.
            holder.dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.getScaledSize(activity, 12));
            holder.contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.getScaledSize(activity, 12));
            holder.contentText.setSingleLine(false);
            holder.contentText.setEllipsize(null);//取掉省略

            if (items != null) {
                holder.dateText.setText(items.get(pos).getName());
                holder.contentText.setText(items.get(pos).getValue());
            } else {
                holder.dateText.setText("");
                holder.contentText.setText("");
            }

            return convertView;
        }

    }

    /**
     * Each successful update event from server "S" reloads the headlines, and the new NEWS_LOADED
     * restarts the rotation timer.
     */
    @Override
    protected void onQuoteUpdate(TelegramEvent telegramEvent) {
        super.onQuoteUpdate(telegramEvent);
        // validate exchange
        if (telegramEvent.status == 0 && telegramEvent.serverId.equals("S")) {
            loadNews();
        }
    }

}
