/*
 * Lists news for the selected stock and opens a detail view for a tapped row. loadNewsList chooses
 * a request from GlobalConfig.retryCount, the market and the sub type. Its callbacks reformat each
 * row's time, fill newsData with the full rows for the detail view and newsPairs with time and
 * element 4 for the adapter, then post to uiHandler, which applies the view changes. Window change
 * and touch events arrive through onWindowEvent, and quote pushes through onQuoteUpdate; both end
 * in handler messages or a reload. Rows survive recreation through onSaveInstanceState and
 * onCreate, and buildNumber and composite choose among the layouts and detail paths.
 */
package com.drateto.function;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.function.object.AppState;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.function.object.StockItemListener;
import com.drateto.function.util.AppEventDispatcher;
import com.drateto.function.util.FunctionUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.ParcelStringArray;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PreferenceUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;

import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class StockNewsListFragment extends NewsListFragment3 implements StockItemListener {
    /**
     * Stock whose news is listed; loadNewsList shows the not-supported view when it or its code is
     * null, and onResume, onQuoteUpdate and onItemClicked read its fields directly.
     */
    private STKItem currentItem;
    /**
     * Adapter rows as pairs of formatted time and element 4 of each parsed row; replaced by a new
     * list on each successful load and rebuilt from newsData on restore, so it stays in the same
     * order as newsData.
     */
    private List<NameValuePair> newsPairs;
    /**
     * Saved and restored with the instance state; on restore it comes out true whenever the
     * fragment is composite.
     */
    private boolean reloadFlag = true;
    /**
     * Full parsed rows in list order; element 0 holds the formatted time, element 1 is matched
     * against the returned news id in onActivityResult, and the whole list is handed to the detail
     * view with the tapped position.
     */
    private ArrayList<ParcelStringArray> newsData;
    /** The result code the news detail returns with the id of the news it showed. */
    private static final int RESULT_CODE = NewsListFragment3.RESULT_NEWS_SELECTED;
    private ImageButton stageZoomButton;
    /**
     * Last known window status: read from config or the shared window config, updated by
     * window-change events and by notifyFrameChange, and passed to the detail view. Status 2 hides
     * the title and line and switches to dp text sizes.
     */
    private int windowState;
    private View newsTitleView, newsLineView;
    /**
     * Root view returned by the superclass's onCreateView; null until then, which onRefresh and
     * onItemSelected2 check before touching it.
     */
    private View rootView2;

    // 0: 視窗狀態變更, 1: 顯示讀取中, 2: 隱藏讀取中, 3: 更新列表, 4: 重新載入, 5: 視窗觸控
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // View changes posted from callbacks and observer events are made here, on the looper
            // of the thread that built the fragment; handled codes return true and any other code
            // returns false.
            switch (message.what) {
                case 0:
                    // arg2 is the status after the change; status 2 hides the title and divider
                    // and turns on dp text sizes, and the adapter is redrawn so rows pick up the
                    // new size.
                    newsTitleView.setVisibility(message.arg2 == 2 ? View.GONE : View.VISIBLE);
                    newsLineView.setVisibility(message.arg2 == 2 ? View.GONE : View.VISIBLE);
                    useDpTextSize = message.arg2 == 2;
                    adapter.notifyDataSetChanged();
                    return true;
                case 1:
                    progressView.setVisibility(View.VISIBLE);
                    return true;
                case 2:
                    // Ends both the host's progress dialog and the inline progress view; sent
                    // after responses, timeouts, failed sends and unsupported stocks.
                    host.dismissProgressDialog();
                    progressView.setVisibility(View.INVISIBLE);
                    return true;
                case 3:
                    // Hands the list built by the last successful response to the adapter; sent
                    // only after newsPairs has been replaced.
                    getAdapter().setData(newsPairs);
                    getAdapter().notifyDataSetChanged();
                    return true;
                case 4:
                    // loadNewsList only starts a request, so the adapter gets the list as it
                    // stands now and the response later sends code 3 with the new one.
                    loadNewsList();
                    getAdapter().setData(newsPairs);
                    getAdapter().notifyDataSetChanged();
                    return true;
                case 5:
                    // Touch events count only when the stored "PAGE " value differs from the page
                    // FunctionUtil computes for this config; then a "TOUCH_DOWN " hides the whole
                    // view and any other touch value shows it again.
                    if(config.getInt("PAGE ")!=FunctionUtil.getPage(config)){
                        if(message.getData().getString("TOUCH ").equals("TOUCH_DOWN "))
                            rootView2.setVisibility(View.GONE);

                        else
                            rootView2.setVisibility(View.VISIBLE);

                    }

                    return true;
            }

            return false;
        }
    });
    /**
     * 通知 Frame 作出變更
     */
    private void notifyFrameChange() {
        // Without a frame value there is nothing to report, so the window status is left as is.
        String frame = config.getString("FRAME");
        if (frame == null)
            return;

        // Only status 2 is changed here: a frame of "FRAME_UP " gives 0 and any other frame gives
        // 1, so status 2 with "FRAME_UP " becomes 0; then the frame is broadcast to window-change
        // observers.
        if (windowState == 2) {
            Bundle arguments = new Bundle();
            arguments.putString("FRAME", frame);

            boolean b = !frame.equals("FRAME_UP ");
            windowState = b ? 1 : 0;

            // 設定 Frame
            AppState.observers.notifyObservers(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, arguments, null);
        }
    }

    /**
     * 載入新聞列表
     */
    private void loadNewsList() {
        // A missing stock or code shows the not-supported view and returns without sending
        // anything or hiding the progress view.
        if (currentItem == null) {
            // 沒有選擇股票時，顯示無法使用
            notSupportView.setVisibility(View.VISIBLE);
            return;
        } else if (currentItem.code == null) {
            // 沒有選擇股票時，顯示無法使用
            notSupportView.setVisibility(View.VISIBLE);
            return;
        }

        String code = currentItem.code;
        String market = currentItem.marketType;
        String subType = currentItem.type;
        // Null market and sub type become empty strings so the equals checks below run on strings,
        // and such a stock falls to the unsupported branch.
        if (market == null) {
            market = "";
        }
        if (subType == null) {
            subType = "";
        }

        // With this retry count every stock uses the sub-class news request whatever its market;
        // otherwise the plain request is used for market 01 or 02 with a sub type other than ZZ,
        // or for market 06, since && binds tighter than ||.
        if (GlobalConfig.retryCount == 100002) {
            notSupportView.setVisibility(View.INVISIBLE);
            progressView.setVisibility(View.VISIBLE);
            int e;
            // A missing SubClass setting is sent as an empty string.
            String strSubClass = config.getString("SubClass");
            if (strSubClass == null) {
                strSubClass = "";
            }
            // 傳送要求新聞訊息的電文
            e = PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().getSubClassNewsCommand("STK", code, strSubClass), new TelegramCallback() {
                @Override
                public void onResponse(TelegramResponse response) {
                    // The progress is hidden before the status is checked, so it also ends on
                    // failures; newsLoaded is set on both reply and timeout.
                    uiHandler.sendEmptyMessage(2);
                    newsLoaded = true;
                    // On a non-zero status or error code the server message is shown and the
                    // previous list is left untouched.
                    if (!(response.statusCode == 0 && response.errorCode == 0)) {
                        ToastUtil.show(activity, response.message);
                        return;
                    }

                    // 成功取得新聞訊息
                    String[][] resultData = ParserTelegram.parseNewsList(response.data);


                    // Each row needs at least five elements and a first element of at least 12
                    // characters for the substring and index calls below; newsData is cleared and
                    // newsPairs replaced by a new list sized to the row count.
                    newsData.clear();
                    StringBuilder builder = new StringBuilder();
                    newsPairs = new ArrayList<NameValuePair>(resultData.length);
                    for (int i = 0; i < resultData.length; i++) {
                        builder.delete(0, builder.length());
                        // Element 0 is cut into groups of 4, 2, 2, 2 and 2 characters:
                        // "123456789012" becomes "1234/56/78 90:12", and build number 3 adds a
                        // leading space.
                        if(GlobalConfig.buildNumber==3){
                            builder.append(" ");
                            builder.append(resultData[i][0].substring(0, 4));
                            builder.append("/");
                            builder.append(resultData[i][0].substring(4, 6));
                            builder.append("/");
                            builder.append(resultData[i][0].substring(6, 8));
                            builder.append(" ");
                            builder.append(resultData[i][0].substring(8, 10));
                            builder.append(":");
                            builder.append(resultData[i][0].substring(10, 12));
                        }else {
                            builder.append(resultData[i][0].substring(0, 4));
                            builder.append("/");
                            builder.append(resultData[i][0].substring(4, 6));
                            builder.append("/");
                            builder.append(resultData[i][0].substring(6, 8));
                            builder.append(" ");
                            builder.append(resultData[i][0].substring(8, 10));
                            builder.append(":");
                            builder.append(resultData[i][0].substring(10, 12));
                        }
                        // Element 0 is overwritten with the formatted text, so newsData and the
                        // detail view see the same string as the list.
                        resultData[i][0] = builder.toString();
                        
                        ParcelStringArray psa = new ParcelStringArray();
                        psa.setArray(resultData[i]);
                        newsData.add(psa);
                        // The pair keeps the formatted time as name and element 4 as value, the
                        // same pairing onCreate rebuilds from saved rows.
                        BasicNameValuePair nvp = new BasicNameValuePair(builder.toString(), resultData[i][4]);
                        newsPairs.add(nvp);
                    }

                    // The adapter is updated only through code 3, after both lists are complete.
                    uiHandler.sendEmptyMessage(3);
                }

                @Override
                public void onTimeout() {
                    // A timeout leaves the current list unchanged; it only shows the timeout text
                    // and hides the progress.
                    newsLoaded = true;
                    ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    uiHandler.sendEmptyMessage(2);
                }
            });

            // A negative return from send is reported with its resource text, and the progress is
            // hidden here.
            if (e < 0) {
                ToastUtil.show(activity, getResourceText(e));
                uiHandler.sendEmptyMessage(2);
            }

        } else if ((market.equals("01") || market.equals("02")) && !subType.equals("ZZ") || market.equals("06")) {
            notSupportView.setVisibility(View.INVISIBLE);
            progressView.setVisibility(View.VISIBLE);
            int e;

            // Plain news request by stock code only; the response handling matches the branch
            // above apart from the time format.
            e = PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().getNewsCommand("STK", code), new TelegramCallback() {
                @Override
                public void onResponse(TelegramResponse response) {
                    uiHandler.sendEmptyMessage(2);
                    newsLoaded = true;
                    if (!(response.statusCode == 0 && response.errorCode == 0)) {
                        ToastUtil.show(activity, response.message);
                        return;
                    }

                    // 成功取得新聞訊息
                    String[][] resultData = ParserTelegram.parseNewsList(response.data);
                    newsData.clear();

                    StringBuilder builder = new StringBuilder();
                    newsPairs = new ArrayList<NameValuePair>(resultData.length);
                    for (int i = 0; i < resultData.length; i++) {
                        builder.delete(0, builder.length());
                        // With build number 3 this branch keeps only the date groups, so
                        // "123456789012" becomes " 1234/56/78 " with leading and trailing spaces
                        // and needs only 8 characters; other builds get the full "1234/56/78
                        // 90:12" form.
                        if(GlobalConfig.buildNumber==3){
                            builder.append(" ");
                            builder.append(resultData[i][0].substring(0, 4));
                            builder.append("/");
                            builder.append(resultData[i][0].substring(4, 6));
                            builder.append("/");
                            builder.append(resultData[i][0].substring(6, 8));
                            builder.append(" ");
                        }else {
                            builder.append(resultData[i][0].substring(0, 4));
                            builder.append("/");
                            builder.append(resultData[i][0].substring(4, 6));
                            builder.append("/");
                            builder.append(resultData[i][0].substring(6, 8));
                            builder.append(" ");
                            builder.append(resultData[i][0].substring(8, 10));
                            builder.append(":");
                            builder.append(resultData[i][0].substring(10, 12));
                        }

                        resultData[i][0] = builder.toString();



                        ParcelStringArray psa = new ParcelStringArray();
                        psa.setArray(resultData[i]);
                        newsData.add(psa);
                        BasicNameValuePair nvp = new BasicNameValuePair(builder.toString(), resultData[i][4]);
                        newsPairs.add(nvp);
                    }

                    uiHandler.sendEmptyMessage(3);
                }

                @Override
                public void onTimeout() {
                    newsLoaded = true;
                    ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    uiHandler.sendEmptyMessage(2);
                }
            });

            if (e < 0) {
                ToastUtil.show(activity, getResourceText(e));
                uiHandler.sendEmptyMessage(2);
            }

        } else {
            // Any other market is unsupported: the notice is shown and the progress is hidden
            // through code 2.
            notSupportView.setVisibility(View.VISIBLE);
            uiHandler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onPairSelected(STKItem stk1, STKItem stk2) {
    }

    /**
     * Only stores the stock, with no news request; with build number 0 the title also switches to
     * the stock name once the view exists.
     */
    @Override
    public void onItemSelected2(STKItem stk1) {
        currentItem = stk1;
        if (GlobalConfig.buildNumber == 0 && currentItem != null) {

            if (rootView2 != null)
                ((TextView) rootView2.findViewWithTag("TextNewsList")).setText(currentItem.name);

        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Build number 0 hides the action bar entirely.
        if(GlobalConfig.buildNumber==0 ){
            getActionBar().hide();
        }

        // A composite fragment on other builds loads at once, but only while it is visible to the
        // user; onDataLoaded runs loadNewsList.
        if (composite &&GlobalConfig.buildNumber!=0) {
            if (getUserVisibleHint())
                onDataLoaded();
        }


    }

    /**
     * Three results are handled: the news-selected code from the detail view scrolls to the news
     * it showed, request and result 100 reload the font size, and the dispatcher's request code is
     * passed back to AppEventDispatcher.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_CODE) {
            frame = data.getStringExtra("NEWS_ID");
            final int size = newsData.size();
            for (int i = 0; i < size; i++) {
                // The returned NEWS_ID is matched against element 1 of each row and only the first
                // match is used; with no match nothing scrolls.
                if ( newsData.get(i).getArray()[1].equals(frame) ) {
                    // Build numbers 3 and 0 store the position in pendingScrollPosition instead of
                    // scrolling now; other builds scroll the row to the top with offset 0.
                    if(GlobalConfig.buildNumber==3||GlobalConfig.buildNumber==0) {
                        pendingScrollPosition = i;
                    }
                    else {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) getRecyclerView().getLayoutManager();
                        layoutManager.scrollToPositionWithOffset(i, 0);
                    }
                    break;
                }
            }
        }

        // 單一新聞設定文字放大縮小功能。
        if (requestCode == 100) {
            if (resultCode == 100) {
                // Request 100 is the one onItemClicked uses to open the detail for result. Only
                // build number 2 in composite mode reacts: the size under NEWS_FONT_SIZE is
                // applied, with 0 for a missing or non-numeric value; each zoom button is disabled
                // at its limit, and the detail container is hidden again.
                if (GlobalConfig.buildNumber == 2 && composite) {
                    // 取出字型
                    String fontSize = PreferenceUtil.getString(activity, "NEWS_FONT_SIZE");
                    // 轉換字型資料
                    try {
                        setFontSize(Integer.parseInt(fontSize));
                    } catch (Exception e) {
                        setFontSize(0);
                    }

                    zoomInButton.setEnabled(getFontSize() != zoomMax);
                    zoomOutButton.setEnabled(getFontSize() != zoomMin);
                    adapter.notifyDataSetChanged();
                    rootView2.findViewById(R.id.news_detail).setVisibility(View.INVISIBLE);
                }
            }
        } else if(requestCode == AppEventDispatcher.requestCode)
            AppEventDispatcher.getInstance().handleResult(activity, "StockNewsList", AppEventDispatcher.requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Composite fragments start from the STATUS entry of config, 0 if absent; onCreateView
        // later replaces it from the shared window config.
        if (composite)
            windowState = config.getInt("STATUS", 0);

        // On a fresh start a non-composite fragment gets an empty stock and the row list starts
        // empty; newsPairs stays null until a load or restore.
        if (savedInstanceState == null) {
            if (!composite)
                currentItem = new STKItem();
            newsData = new ArrayList<ParcelStringArray>();
        } else {
            // 從系統資料還原
            if (composite) {
                // Composite fragments take the stock from the shared arguments instead of the
                // saved state; both paths restore the rows from NewData and rebuild newsPairs from
                // elements 0 and 4, so the list shows without a new request.
                currentItem = FunctionUtil.getSharedArguments().getParcelable(ArgumentKeys.Keys.STOCK_ITEM);
                reloadFlag = composite || savedInstanceState.getBoolean("Flag");
                newsData = savedInstanceState.getParcelableArrayList("NewData");
                String[][] tempData = new String[newsData.size()][];
                for (int i = 0; i < newsData.size(); i++) {
                    tempData[i] = newsData.get(i).getArray();
                }
                newsPairs = new ArrayList<NameValuePair>(tempData.length);
                for (int i = 0; i < tempData.length; i++) {
                    BasicNameValuePair pair = new BasicNameValuePair(tempData[i][0], tempData[i][4]);
                    newsPairs.add(pair);
                }
            } else {
                // The non-composite path restores the stock saved under stkItem and uses the saved
                // Flag.
                currentItem = savedInstanceState.getParcelable("stkItem");
                reloadFlag = composite || savedInstanceState.getBoolean("Flag");
                newsData = savedInstanceState.getParcelableArrayList("NewData");
                String[][] tempData = new String[newsData.size()][];
                for (int i = 0; i < newsData.size(); i++) {
                    tempData[i] = newsData.get(i).getArray();
                }
                newsPairs = new ArrayList<NameValuePair>(tempData.length);
                for (int i = 0; i < tempData.length; i++) {
                    BasicNameValuePair pair = new BasicNameValuePair(tempData[i][0], tempData[i][4]);
                    newsPairs.add(pair);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // Does nothing before the view exists; otherwise both row lists are emptied first so a
        // later load starts from nothing.
        if (rootView2 != null) {
            // refresh news list.
            newsData.clear();
            if (newsPairs != null) {
                newsPairs.clear();
            }

            // When a detail view is open it is closed instead of redrawing the list: build number
            // 2 hides a visible detail container, and other cases pop the child back stack, which
            // removes a detail added with addToBackStack in onItemClicked; failures are only
            // printed.
            if (getChildFragmentManager().findFragmentByTag("StockNewsDetail") != null) {
                if(GlobalConfig.buildNumber==2&&rootView2.findViewById(R.id.news_detail).getVisibility() == View.VISIBLE) {
                    rootView2.findViewById(R.id.news_detail).setVisibility(View.INVISIBLE);
                }
                else
                    try {
                        getChildFragmentManager().popBackStack();
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
            } else {
                newsData.clear();
                if (newsPairs != null) {
                    newsPairs.clear();
                }
                // With no detail open, the emptied list goes to the adapter so the rows disappear
                // at once.
                getAdapter().setData(newsPairs);
                getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pendingListener = true;
        if (composite) {
            // In composite mode the status comes from the shared window config and the stock from
            // the shared arguments, and the fragment registers for window change and touch events,
            // which onDestroyView unregisters under the same condition.
            windowState = AppState.windowConfig.getInt(ArgumentKeys.Keys.WINDOW_STATUS);
            if (GlobalConfig.buildNumber == 2) {
                // Build number 2 uses dp text sizes while the status is 2, matching handler code
                // 0; build number 3 uses them whenever config sets Simple.
                useDpTextSize = windowState == 2;
            }
            if (GlobalConfig.buildNumber == 3 && config.getBoolean("Simple")) {
                useDpTextSize = true;
            }

            currentItem = FunctionUtil.getSharedArguments().getParcelable(ArgumentKeys.Keys.STOCK_ITEM);

            AppState.observers.register(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppState.observers.register(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }

         // The lookups below search inside the returned root, so it must be built first; taps on
         // rows go to onItemClicked with their position.
         rootView2 = super.onCreateView(inflater, container, savedInstanceState);
        getRecyclerView().setOnItemClickListener((row, position) -> onItemClicked(position));

        // A configured custom layout is applied before the tagged views are looked up.
        if( PropertyLoader.isCustomLayout(activity) ) {
            PropertyLoader.applyCustomLayout("StockNewsList", rootView2);
        }

        // Title and divider are shown here and may be hidden again at the end when useDpTextSize
        // is set.
        rootView2.findViewWithTag("ViewNewsTitle").setVisibility(View.VISIBLE);
        rootView2.findViewWithTag("ViewLine").setVisibility(View.VISIBLE);



        // Title text is config Title if present, else the NEWS_LIST text; with build number 0 and
        // a stock, the stock name replaces either.
        if (config.containsKey("Title")) {
            ((TextView) rootView2.findViewWithTag("TextNewsList")).setText(config.getString("Title"));
        } else {
            ((TextView) rootView2.findViewWithTag("TextNewsList")).setText(textProperties.getProperty("NEWS_LIST", ""));
        }
        if (GlobalConfig.buildNumber == 0 && currentItem != null) {

            ((TextView) rootView2.findViewWithTag("TextNewsList")).setText(currentItem.name);
        }

        ((TextView) notSupportView.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.scaleSize(activity, 16));

        // 提示使用者此功能目前無法使用
        ((TextView) notSupportView.findViewWithTag("Text")).setText(
                String.format(textProperties.getProperty("FUNCTION_NOT_SUPPORT_1"), textProperties.getProperty("NEWS_LIST"))
        );

        // Build number 3 swaps in the staged text-size control, reading the stored stage with 3 as
        // default, and sets up no zoom buttons; other builds wire the zoom buttons and disable
        // each one already at its limit.
        if (GlobalConfig.buildNumber == 3){
            rootView2.findViewById(R.id.news_list_textsize_layout).setVisibility(View.GONE);
            rootView2.findViewById(R.id.news_list_textsize_stage3_layout).setVisibility(View.VISIBLE);
            PreferenceStore preferenceStore=new PreferenceStore(activity);
            preferenceStore.open();
            textStage=preferenceStore.getInt("NewsDetailStage3Textsize",3);

            (stageZoomButton = (ImageButton) rootView2.findViewById(R.id.stage3_zoom_button)).setOnClickListener(textStageListener);
        }
        else
        {
            zoomInButton = rootView2.findViewWithTag("BtnZoomUp");
            zoomOutButton = rootView2.findViewWithTag("BtnZoomDown");

            zoomInButton.setContentDescription("ZoomUp");
            zoomOutButton.setContentDescription("ZoomDown");

            zoomInButton.setOnClickListener(zoomInListener);
            zoomOutButton.setOnClickListener(zoomOutListener);

            // 確認按鈕初始化狀態
            if (getFontSize() == zoomMax) {
                zoomInButton.setEnabled(false);
            } else {
                zoomInButton.setEnabled(true);
            }

            if (getFontSize() == zoomMin) {
                zoomOutButton.setEnabled(false);
            } else {
                zoomOutButton.setEnabled(true);
            }
        }


        // The adapter gets whatever newsPairs holds now: rows rebuilt in onCreate, the last loaded
        // list when only the view was recreated, or null before any load or restore.
        getAdapter().setData(newsPairs);
        getAdapter().notifyDataSetChanged();

        // Cached for handler code 0, which toggles them on later window changes.
        newsTitleView = rootView2.findViewWithTag("ViewNewsTitle");
        newsLineView = rootView2.findViewWithTag("ViewLine");

        if( useDpTextSize ) {
            newsTitleView.setVisibility(View.GONE);
            newsLineView.setVisibility(View.GONE);
        }

        return rootView2;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Mirrors the registration in onCreateView, which also happens only for composite
        // fragments.
        if (composite) {
            AppState.observers.unregister(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppState.observers.unregister(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }

        // Pending messages from responses and events are dropped so they are not applied after the
        // view is gone.
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onItemClicked(int position) {
        NewsDetailFragment detailFragment = new NewsDetailFragment();
        Bundle arguments = new Bundle();
        // Build numbers 3 and 0 hand the detail to the host as a StockNewsDetail function event
        // with a Config bundle; other builds add a NewsDetailFragment themselves as a child
        // fragment.
        if (GlobalConfig.buildNumber == 3||GlobalConfig.buildNumber==0) {
            Bundle eventConfig = new Bundle();
            eventConfig.putString("FRAME", config.getString("FRAME"));
            eventConfig.putParcelable("stkItem", currentItem);
            eventConfig.putParcelableArrayList("NewsData", newsData);
            eventConfig.putInt("NewsDataPosition", position);
            eventConfig.putInt("RestoreWindowState", windowState);
            eventConfig.putInt("STATUS", windowState);
            eventConfig.putBoolean("Composite", true);
            Set<String> showTw = new HashSet<String>();
            // Market types listed in the comma-separated STOCK_DETAIL_FRAME_V3_SHOW_ITEM_CODE
            // property get the code appended with no separator: with "01,02", market 01, name
            // "Name" and code "C1", TitleName is "NameC1"; a null name gives an empty title.
            String[] typeArray = configProperties.getProperty("STOCK_DETAIL_FRAME_V3_SHOW_ITEM_CODE", "").split(",");
            for (String type : typeArray) {
                showTw.add(type);
            }
            if (currentItem.name != null )
                eventConfig.putString("TitleName", currentItem.name + ((currentItem.marketType != null && showTw.contains(currentItem.marketType)) ? currentItem.code : ""));
            else
                eventConfig.putString("TitleName", "");

            arguments.putString("FunctionEvent", "StockNewsDetail");
            arguments.putString("FunctionType", "EventManager");
            arguments.putBundle("Config", eventConfig);
            // Full and Medium configs open the event in the grandparent fragment's manager and
            // container; otherwise it opens in the parent frame for result with request code 100,
            // which onActivityResult handles.
            if (config.getBoolean("Full")){
                this.host.doFunctionEvent(arguments, getParentFragment().getParentFragment().getFragmentManager(), getParentFragment().getParentFragment().getId());

            }else if (config.getBoolean("Medium")){
                this.host.doFunctionEvent(arguments, getParentFragment().getParentFragment().getFragmentManager(), getParentFragment().getParentFragment().getId());
            }else{
                this.host.doFunctionEventForResult(arguments, getParentFrame().getFragmentManager(), getParentFrame().getId(), 100,this.host.getResultTarget());

            }
        } else {
            // 單一新聞顯示的位置
            rootView2.findViewById(R.id.news_detail).setVisibility(View.VISIBLE);

            // 將接收到的相關資料放在 Bundle 資料群中
            arguments.putString("FRAME", config.getString("FRAME"));
            arguments.putParcelable("stkItem", currentItem);
            arguments.putParcelableArrayList("NewsData", newsData);
            arguments.putInt("NewsDataPosition", position);
            arguments.putInt("RestoreWindowState", windowState);

            // Called between the two status entries so RestoreWindowState keeps the status before
            // the frame change and STATUS the one after: status 2 with frame "FRAME_UP " gives 2
            // and 0.
            notifyFrameChange();

            arguments.putInt("STATUS", windowState);
            arguments.putBoolean("Composite", true);
            detailFragment.setArguments(arguments);

            try {
                // 加入 fragment 至容器
                if (GlobalConfig.buildNumber == 1) {
                    // Build number 1 replaces the content of the container with this fragment's id
                    // and adds the step to the back stack, so onRefresh can pop it; other builds
                    // add the detail to news_detail without a back stack entry, which onRefresh
                    // handles for build number 2 by hiding the container.
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

                    // 將單一新聞 Fragment 放到指定的容器內
                    transaction.replace(getId(), detailFragment, "StockNewsDetail");
                    transaction.addToBackStack(null);
                    // commitAllowingStateLoss lets the commit run even after the state has been
                    // saved, in which case the change may be lost on restore.
                    transaction.commitAllowingStateLoss();
                } else {
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

                    // 將單一新聞 Fragment 放到指定的容器內
                    transaction.add(R.id.news_detail, detailFragment, "StockNewsDetail");
                    transaction.commitAllowingStateLoss();
                }
            } catch (Exception e) {
                // A failed transaction is only printed, and the detail container stays visible.
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onDataLoaded() {
        // Called from onActivityCreated and from quote updates on the stock's push key; each call
        // sends a full reload.
        loadNewsList();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Build number 0 reloads on each resume; other builds only when config Reload is true, and
        // that flag is cleared so the next resume does not reload again. The request is sent only
        // if the push key built with true for the stock is registered with PushManager.
        if (GlobalConfig.buildNumber==0||config.getBoolean("Reload")) {
            if (config.containsKey("Reload")) {
                config.putBoolean("Reload", false);
            }

            if (PushManager.getInstance().isRegistered(PublishTelegram.getInstance().getPushKey(currentItem.code, true))) {
                loadNewsList();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match those read back in onCreate; stkItem is read there only when the fragment is
        // not composite.
        outState.putParcelable("stkItem", currentItem);
        outState.putParcelableArrayList("NewData", newsData);
        outState.putBoolean("Flag", reloadFlag);
    }

    @Override
    public void onWindowEvent(EnumSet.ObserverType wtype, Bundle makeConfig, Bundle oldConfig) {

        Message message;
        // windowState is updated at once on the calling thread, while the view changes are posted
        // as code 0 with the before and after statuses in arg1 and arg2.
        if (wtype == EnumSet.ObserverType.WINDOW_CHANGE) {
            message = new Message();
            message.what = 0;
            message.arg1 = makeConfig.getInt("BEFORE_STATUS");
            message.arg2 = makeConfig.getInt("AFTER_STATUS");
            windowState = message.arg2;
            uiHandler.sendMessage(message);
        } else if(wtype == EnumSet.ObserverType.WINDOW_TOUCH){
            // Touch events pass oldConfig as the message data, where code 5 reads its "TOUCH "
            // entry.
            message = new Message();
            message.what = 5;
            message.setData(oldConfig);
            uiHandler.sendMessage(message);

        }
    }

    @Override
    protected void onQuoteUpdate(TelegramEvent event) {

        // A status-0 event on the key from getPushKey(code, true) reloads the list; one on the key
        // from getPushKey(code, false) makes a non-composite fragment subscribe to that key for
        // the stock. A non-zero status only hides the progress through code 2.
        if (event.status == 0) {
            String fid = PublishTelegram.getInstance().getPushKey(currentItem.code, true);
            if (event.key.equals(fid))
                onDataLoaded();
            else if (event.key.equals(PublishTelegram.getInstance().getPushKey(currentItem.code, false))) {
                if (!composite)
                    PublishTelegram.getInstance().subscribe(PublishTelegram.getInstance().getPushKey(currentItem.code, false), currentItem.code);
            }
        } else {
            Message message = new Message();
            message.what = 2;
            uiHandler.sendMessage(message);
        }

    }

}
