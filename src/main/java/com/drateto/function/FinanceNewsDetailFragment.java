/*
 * Shows the full text of one news article picked from a list, fetches its body from server "S",
 * and lets the user page through the list and change text size. onCreate parses the list and the
 * start index from the fragment config. onCreateView builds one of two layouts depending on
 * GlobalConfig.buildNumber, and onResume or a quote update calls loadNews. When the response
 * arrives, loadNews posts message 4096 to pageLoadHandler, which renders on that handler's thread.
 * In build 3 the article goes into a local page as JSON, sent to its execjs function once the page
 * finishes loading; other builds write HTML or plain text directly. All paths share newsList,
 * newsIndex and newsContent, and the same fragment also shows a stock popup for stock items it
 * receives.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.drateto.finance.sqlite.util.DatabasePreference;
import com.drateto.function.util.FunctionUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.TradeManager;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.dialog.DialogHelper;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.NewsDetailWebView;
import com.drateto.widget.StockPopupDialog;

import com.drateto.telegram.request.RequestBuilder;
import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FinanceNewsDetailFragment extends BaseFragment implements
        UrlWebViewClient.PageEventListener {
    /**
     * Because this is a compile-time false, every "if (DEBUG) Log.d" statement is skipped; set it
     * to true to trace page loads and the JSON sent to the page.
     */
    private final static boolean DEBUG = false;

    /**
     * Zoom-in for the non-build-3 layout: it raises both the dip offset used by the header text
     * views and the WebView default font size by 2, saves the new level, then reapplies the sizes.
     */
    private View.OnClickListener zoomUpListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            fontZoomLevel += 2;
            webFontSize += 2;

            // The test is for equality with zoomMax: starting from level 0 with the default
            // maximum of 10, the fifth click gives 10 and disables the button.
            if (fontZoomLevel == zoomMax) {
                zoomUpButton.setEnabled(false);
            }

            // After stepping up there is always room to step down again, so the zoom-out button is
            // turned back on.
            zoomDownButton.setEnabled(true);

            // The level is stored as a string under NEWS_FONT_SIZE; onCreateView reads it back
            // with Integer.parseInt and uses 0 when parsing fails.
            PreferenceStore.save(activity, "NEWS_FONT_SIZE",
                    String.valueOf(fontZoomLevel));

            applyFontSize();
        }
    };

    /**
     * Mirrors zoomUpListener: it lowers both sizes by 2. Starting from 0 with the default minimum
     * of -10, the fifth click reaches -10 and disables this button.
     */
    private View.OnClickListener zoomDownListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            fontZoomLevel -= 2;
            webFontSize -= 2;

            if (fontZoomLevel == zoomMin) {
                zoomDownButton.setEnabled(false);
            }

            zoomUpButton.setEnabled(true);

            PreferenceStore.save(activity, "NEWS_FONT_SIZE",
                    String.valueOf(fontZoomLevel));
            applyFontSize();
        }
    };

    /**
     * Previous-article button for the non-build-3 layout: it moves the index back, refreshes which
     * page buttons are enabled, then fetches the new article; updatePageButtons keeps it disabled
     * at index 0.
     */
    private View.OnClickListener pageUpListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            newsIndex -= 1;

            updatePageButtons();
            // After moving back, a later article always exists, so page-down is enabled whatever
            // updatePageButtons chose.
            pageDownButton.setEnabled(true);
            loadNews();
        }
    };

    /**
     * Next-article button, the mirror of pageUpListener; updatePageButtons keeps it disabled at
     * the last index.
     */
    private View.OnClickListener pageDownListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            newsIndex += 1;

            updatePageButtons();
            // After moving forward, an earlier article always exists, so page-up is enabled.
            pageUpButton.setEnabled(true);
            loadNews();
        }
    };

    // webview page change button
    private ImageButton webNextButton;
    /**
     * The two arrow buttons and the next two action-bar buttons are only looked up in build 3; in
     * other builds they stay null.
     */
    private ImageButton webPrevButton;
    private ImageButton stage3ZoomButton;
    private ImageButton shareButton;

    /**
     * Used only outside build 3; it reports link taps back through onLinkClicked.
     */
    private UrlWebViewClient urlClient;
    /**
     * Collects the date, page, title and plain-text body views of the non-build-3 layout.
     */
    private List<TextView> textViews;
    private TextView dateView;
    private TextView pageView;
    private TextView contentTextView;
    private TextView titleView;
    private View zoomUpButton;
    private View zoomDownButton;
    private View pageUpButton;
    private View pageDownButton;
    private View contentView;
    private View actionBarTitle;

    private AdView adView;
    private AdRequest adRequest;
    private boolean adEnabled;

    /**
     * Dip offset added to the base sizes 14, 18 and 16 of the header and body text. It also seeds
     * webFontSize, and the zoom buttons keep it between zoomMin and zoomMax.
     */
    private int fontZoomLevel = 0;
    private int zoomMax;
    private int zoomMin;
    /**
     * Position in newsList of the article on screen; the request, the header and the JSON all read
     * newsList[newsIndex], so it must stay within 0 to length-1.
     */
    private int newsIndex;
    /**
     * Nothing shown changes this from true; when it is false, the stock action menu is built with
     * setStandalone(false).
     */
    private boolean actionsEnabled = true;

    /**
     * Body of the current article after FunctionUtil.toText. It is used as HTML or plain text, as
     * the JSON body in build 3, and as the shared text.
     */
    private String newsContent;
    /**
     * functionID split on "_": element 1 goes into the news request, and a non-null element 0
     * selects HTML rendering over plain text.
     */
    private String[] functionIdParts;
    /**
     * Rows parsed from the raw list data; as used here, column 0 is a yyyyMMddHHmm-style
     * timestamp, column 1 the news ID and column 4 the title.
     */
    private String[][] newsList;

    private NewsDetailWebView webView;
    /**
     * Default font size of the non-build-3 WebView; onCreateView replaces the initial 3 with the
     * zoom offset plus the WebView's own default.
     */
    private int webFontSize = 3;
    /**
     * Size level from 1 to 5 sent to the build-3 page as "size"; it is loaded from
     * DatabasePreference in onCreateView, with 3 when none is saved.
     */
    private int stage3TextSize = 3;

    private JSONObject initJson;
    private JSONObject fontSizeJson;

    /**
     * Screen height in inches divided by 3, passed to the stock popup; it is only computed outside
     * build 3 and otherwise stays 0.
     */
    private float screenHeightFactor;

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * view updates triggered by the network callback run on that looper's thread.
     */
    private Handler pageLoadHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // 4096 is the only code loadNews sends here; any other message is ignored.
            if (msg.what != 4096) {
				return;
            }

            // Build 3 reloads the local page news_content.htm from the app files directory. The
            // article itself is injected later, by NewsPageClient.onPageFinished, so newsContent
            // must be set before this message is sent.
            if(GlobalConfig.buildNumber == 3) {
                if(DEBUG) Log.d("FinanceNewsDetail","handle start");
                try {
                    String filePath = activity.getFilesDir().getPath();
                    webView.loadUrl("file://" + filePath + "/news_content.htm");
                }catch(Exception e){
                    if(DEBUG) Log.d("FinanceNewsDetail","news_content.htm handleMessage Exception");
                }

            } else {
                // Other builds fill the header from newsList first, then render the fetched body.
                updateHeader();
                showNewsContent();
            }
        };
    };

    /**
     * Build-3 client: after every page load it rebuilds the init JSON from the current article and
     * passes it to the page's execjs function.
     */
    private class NewsPageClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            if(DEBUG) Log.d("FinanceNewsDetail","PageFinished");
            buildInitJson();
            // evaluateJavascript exists from API 19. The older javascript: URL path decodes
            // percent escapes, so each % is first written as %25; for example "5%" is sent as
            // "5%25" and reaches the script as "5%".
            if(Build.VERSION.SDK_INT >= 19) {
                // 需要用到 webview.evaluateJavascript
                String sendContent =  initJson.toString();
                webView.evaluateJavascript("execjs("+ sendContent +")", null);
            } else {
                String sendContent =  initJson.toString().replace("%", "%25");
                webView.loadUrl("javascript: execjs("+ sendContent+")");
            }
            if(DEBUG) Log.d("FinanceNewsDetail",initJson.toString());

        }
    }

    /**
     * Sends a news-content request to server "S", built from functionIdParts[1] and the current
     * article's ID. On success it stores the text and posts 4096 to pageLoadHandler; on an error
     * status, a timeout or a negative send result, it shows a toast and dismisses the host's
     * progress dialog.
     */
    private void loadNews() {
        int result = PublishTelegram.getInstance().send(
                "S",
                RequestBuilder.getInstance().buildNewsContent(functionIdParts[1],
                        newsList[newsIndex][1]),

                new TelegramCallback() {
                    @Override
                    public void onResponse(TelegramResponse response) {
                        if (response.statusCode == 0 && response.errorCode == 0) {
                            // Both branches convert the content the same way; the plain-text
                            // branch also strips carriage returns before the text goes into a
                            // TextView.
                            if (functionIdParts[0] != null){
                                newsContent = FunctionUtil.toText(response.content);
                            }else{
                                newsContent = FunctionUtil.toText(
                                        response.content);
                                newsContent = newsContent.replaceAll("\r", "");
                            }

                            // Rendering is handed to pageLoadHandler instead of being done here,
                            // so the views are updated on the handler's thread.
                            pageLoadHandler.sendEmptyMessage(
                                    4096);
                        }else{
                            ToastUtil.showMessage(activity,response.message);
                            host.dismissProgressDialog();
                        }
                    }

                    @Override
                    public void onTimeout() {
                        ToastUtil.showMessage(activity,textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        host.dismissProgressDialog();
                    }
                });

        // A negative return from send is treated as an immediate failure, and getResourceText
        // turns the code into the message text.
        if (result < 0) {
            ToastUtil.showMessage(activity,
                    getResourceText(result));
            host.dismissProgressDialog();
        }
    }

    /**
     * Adds the zoom offset to base sizes of 14 dip for date and page and 18 dip for the title; for
     * example, level 4 gives 18 and 22. The WebView takes webFontSize; the plain-text body view is
     * not resized here.
     */
    private void applyFontSize() {
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14 + fontZoomLevel);
        pageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14 + fontZoomLevel);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18 + fontZoomLevel);
        webView.getSettings().setDefaultFontSize(webFontSize);
    }

    private void showNewsContent() {
        // A non-null first functionID part selects HTML: the CSS text read through
        // PropertyLoader.readFile is placed before the content, and an empty string is used if the
        // file is missing.
        if(functionIdParts[0] != null){
            webView.setVisibility(View.VISIBLE);

            String css;

            byte[] cssContent = PropertyLoader.readFile(activity, "news_content.css");

            if (cssContent != null) {
                css = new String(cssContent);
            } else {
                if (DEBUG) {
                    Log.d("FinanceNewsDetail", "找不到news_content.css");
                }
                css = "";
            }

            // The document is only an opening <html>, the CSS text, the content and a closing
            // </body></html>, so the CSS file and the content are inserted exactly as they are.
            StringBuffer html = new StringBuffer();
            html.append("<html>")
                    .append(css)
                    .append(newsContent)
                    .append("</body></html>");

            String filePath = activity.getFilesDir().getPath();

            // Using the files directory as the base URL lets relative references in the content
            // resolve against local files.
            webView.loadDataWithBaseURL("file://" + filePath + "/",
                    html.toString(),
                    "text/html", "UTF-8", null);

        }else{
            // Plain-text mode hides the WebView and shows the body at 16 dip plus the zoom offset.
            webView.setVisibility(View.GONE);
            contentTextView = (TextView) contentView
                    .findViewById(IdRes.news_details_content);

            contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 + fontZoomLevel);
            contentTextView.setText(newsContent);
            textViews.add(contentTextView);
        }
    }

    /**
     * Builds the newsbody.init command for the build-3 page from the current row: title, a
     * formatted time, the body and the saved size level.
     */
    private void buildInitJson(){
        initJson = new JSONObject();

        if(DEBUG) Log.d("FinanceNewsDetail", "initJobject");


        try{
            // 時間字串格式為 yyyyMMddHHmm...，直接使用substring轉換
            StringBuffer timeStr = new StringBuffer();
            if(DEBUG) Log.d("FinanceNewsDetail", newsList[newsIndex][0]);
            // Turns yyyyMMddHHmm into yyyy/MM/dd HH:mm. The timestamp needs at least 12
            // characters; a shorter one throws StringIndexOutOfBoundsException, which the
            // JSONException catch does not handle.
            timeStr.append(newsList[newsIndex][0].substring(0, 4)).append("/")
                    .append(newsList[newsIndex][0].substring(4, 6)).append("/")
                    .append(newsList[newsIndex][0].substring(6, 8)).append(" ")
                    .append(newsList[newsIndex][0].substring(8, 10)).append(":")
                    .append(newsList[newsIndex][0].substring(10, 12));

            initJson.put("cmd", "newsbody.init");
            initJson.put("title", newsList[newsIndex][4]);
            initJson.put("time", timeStr.toString());
            initJson.put("body", newsContent);

            initJson.put("size", stage3TextSize);

            if(DEBUG) Log.d("FinanceNewsDetail", "initialNewsObject=\n" + initJson.toString());

        } catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * The non-build-3 header omits the year (MM/dd HH:mm) and shows a one-based position; for
     * example, index 2 of 10 articles shows "3/10".
     */
    private void updateHeader() {
        StringBuffer dateText = new StringBuffer();
        dateText.append(newsList[newsIndex][0].substring(4, 6)).append("/")
                .append(newsList[newsIndex][0].substring(6, 8)).append(" ")
                .append(newsList[newsIndex][0].substring(8, 10)).append(":")
                .append(newsList[newsIndex][0].substring(10, 12));

        dateView.setText(dateText.toString());
        pageView.setText((newsIndex + 1) + "/" + newsList.length);
        titleView.setText(newsList[newsIndex][4]);

    }

    /**
     * Build-3 back navigation: it moves and fetches only when not already at the first article. It
     * then shows both arrows and hides whichever side has no more articles; with a single article
     * both are hidden.
     */
    private void showPreviousNews(){
        if (newsIndex > 0){
            newsIndex--;

            loadNews();
        }
        webPrevButton.setEnabled(true);
        webPrevButton.setVisibility(View.VISIBLE);
        webNextButton.setEnabled(true);
        webNextButton.setVisibility(View.VISIBLE);

        if (newsIndex == 0){
            webPrevButton.setEnabled(false);

            webPrevButton.setVisibility(Button.INVISIBLE);
        }
        if (newsIndex == newsList.length - 1){
            webNextButton.setEnabled(false);
            webNextButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Forward counterpart of showPreviousNews, with the same recomputation of the arrow buttons
     * after the move.
     */
    private void showNextNews(){
        if (newsIndex < newsList.length - 1){
            newsIndex++;

            loadNews();
        }
        webPrevButton.setEnabled(true);
        webPrevButton.setVisibility(View.VISIBLE);
        webNextButton.setEnabled(true);
        webNextButton.setVisibility(View.VISIBLE);

        if (newsIndex == 0){
            webPrevButton.setEnabled(false);

            webPrevButton.setVisibility(Button.INVISIBLE);
        }
        if (newsIndex == newsList.length - 1){
            webNextButton.setEnabled(false);
            webNextButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onLinkClicked(String request, Bundle data) {
        sendEvent(request, data);
    }

    /**
     * Sets the non-build-3 page buttons from the index; the first-article case is checked before
     * the last-article case.
     */
    protected void updatePageButtons() {
        if (newsIndex == 0) {
            pageUpButton.setEnabled(false);
            pageDownButton.setEnabled(true);
        } else if (newsIndex == newsList.length - 1) {
            pageUpButton.setEnabled(true);
            pageDownButton.setEnabled(false);
        } else {
            pageUpButton.setEnabled(true);
            pageDownButton.setEnabled(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    /**
     * Reads the launch config: functionID, the start index, and raw list bytes parsed into
     * newsList. The zoom bounds default to 10 and -10 when absent, and a non-numeric value throws
     * NumberFormatException.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        functionIdParts = config.getString("functionID")
                .split("_");
        newsIndex = config.getInt("newsIndex");
        newsList = ParserTelegram.parseNewsList(config.getByteArray("rawData"));

        textProperties = PropertyLoader.loadTextProperties(activity);

        configProperties = PropertyLoader.loadConfigProperties(activity);
        zoomMax = Integer.parseInt(configProperties.getProperty(
                "NEWS_LIST_ZOOM_MAX", "10"));
        zoomMin = Integer.parseInt(configProperties.getProperty(
                "NEWS_LIST_ZOOM_MIN", "-10"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        pendingListener = true;
        super.onCreateView(inflater, container, savedInstanceState);

        View actionbar;

        // Build 3 uses the generic action bar, with a resized back button and the right button
        // hidden; its title view is hidden here and shown again in the second build-3 block.
        if(GlobalConfig.buildNumber == 3){

            // enter by stage3
            actionbar = inflater.inflate(LayoutIds.actionbar_normal, container, false);
            // 用來在stage3時顯示string
            actionBarTitle = actionbar.findViewWithTag("Text");
            actionBarTitle.setVisibility(View.GONE);

            Button backBtn = (Button) actionbar.findViewWithTag("BtnLeft");
            backBtn.setBackgroundResource(DrawableRes.btn_back_2);
            ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)backBtn.getLayoutParams();
            param.width = activity.getResources().getDimensionPixelSize(DimenIds.actionbar_button_width);
            param.height = activity.getResources().getDimensionPixelSize(DimenIds.actionbar_button_height);
            backBtn.setLayoutParams(param);

            // Before popping the back stack, it calls the target fragment's onActivityResult
            // directly with request code 100, NewsListFragment3.requestCode as the result code,
            // and the current article's ID as NEWS_ID.
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 在這裡應該是新聞列表
                    Fragment targetFrag = getTargetFragment();
                    if (targetFrag != null){
                        Intent data = new Intent();
                        data.putExtra("NEWS_ID",
                                newsList[newsIndex][1]);
                        targetFrag.onActivityResult(100,
                                NewsListFragment3.requestCode, data);
                    }
                    getFragmentManager().popBackStack();
                }
            });

            View btnRight = actionbar.findViewWithTag("BtnRight");
            btnRight.setVisibility(View.GONE);

        }
        else{
            actionbar = inflater.inflate(
                    LayoutIds.actionbar_finance_news_detail, container, false);

            // 螢幕高度（英吋）除以3
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

            // 160 dp make an inch, so heightPixels/(density*160) is the height in inches; for
            // example, 1920 px at density 3.0 gives 4 inches, and dividing by 3 gives about 1.33.
            screenHeightFactor = (float) dm.heightPixels / ((float) dm.density * 160f) / 3f;

            DratetoActionBarButton backBtn = (DratetoActionBarButton) actionbar.findViewById(IdRes.actionbar_left);
            backBtn.setText(textProperties.getProperty("BACK", ""));
            // Same result delivery as the build-3 back button, then the back stack is popped.
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 在這裡應該是新聞列表
                    Fragment targetFrag = getTargetFragment();
                    if (targetFrag != null) {
                        Intent data = new Intent();
                        data.putExtra("NEWS_ID",
                                newsList[newsIndex][1]);
                        targetFrag.onActivityResult(100,
                                NewsListFragment3.requestCode, data);
                    }
                    getFragmentManager().popBackStack();
                }
            });
        }

        if(GlobalConfig.buildNumber == 3){

            // stage3 顯示切換文字大小的按鈕
            View zoomBtnStage3 = actionbar.findViewWithTag("ZoomBtnStage3Right");
            zoomBtnStage3.setVisibility(View.VISIBLE);

            // stage3 把標題設定為傳入的TitleName
            actionBarTitle.setVisibility(View.VISIBLE);
            ((TextView)actionBarTitle).setGravity(Gravity.LEFT);

            ((TextView)actionBarTitle).setTextColor(Color.WHITE);

            ((TextView)actionBarTitle).setText( config.getString("TitleName") );


            RelativeLayout textLayout = (RelativeLayout)actionbar.findViewWithTag("TextLayout");

            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)actionBarTitle.getLayoutParams();
            // -1 is RelativeLayout.TRUE, so the title is aligned to the left of its parent layout.
            param.addRule(RelativeLayout.ALIGN_PARENT_LEFT,-1);
            actionBarTitle.setLayoutParams(param);

            RelativeLayout.LayoutParams paramLayout = (RelativeLayout.LayoutParams)textLayout.getLayoutParams();
            // Places the title container to the right of the back button so the left-aligned title
            // does not overlap it.
            paramLayout.addRule(RelativeLayout.RIGHT_OF,IdRes.BtnLeft);
            textLayout.setLayoutParams(paramLayout);



            // Loads the saved build-3 size level before any page load, so the first init JSON
            // carries it.
            DatabasePreference pf = new DatabasePreference(activity);
            pf.open();
            stage3TextSize = pf.getInt("NewsDetailStage3Textsize",3);

            stage3ZoomButton = (ImageButton) actionbar.findViewById(IdRes.stage3_zoom_button);
            stage3ZoomButton.setOnClickListener(stage3ZoomListener);

            shareButton = (ImageButton) actionbar.findViewById(IdRes.stage3_share_button);
            shareButton.setOnClickListener(shareListener);

        } else {
            // Non-build-3 page buttons start out disabled at the matching end of the list, the
            // same states updatePageButtons would set.
            pageUpButton = actionbar.findViewById(IdRes.actionbar_page_left);
            ((DratetoActionBarButton) pageUpButton).setText(activity.getResources().getString(StringIds.BtnPageUp));
            pageDownButton = actionbar.findViewById(IdRes.actionbar_page_right);
            ((DratetoActionBarButton) pageDownButton).setText(activity.getResources().getString(StringIds.BtnPageDown));

            pageUpButton.setOnClickListener(pageUpListener);
            pageDownButton.setOnClickListener(pageDownListener);

            if (newsIndex == 0) {
                pageUpButton.setEnabled(false);
            }
            if (newsIndex == newsList.length - 1) {
                pageDownButton.setEnabled(false);
            }

            zoomUpButton = (DratetoActionBarButton) actionbar.findViewById(
                    IdRes.actionbar_zoom_right);

            zoomDownButton = (DratetoActionBarButton) actionbar.findViewById(
                    IdRes.actionbar_zoom_left);

            ((DratetoActionBarButton) zoomDownButton).setText(activity.getResources().getString(StringIds.BtnZoomDown));
            ((DratetoActionBarButton) zoomUpButton).setText(activity.getResources().getString(StringIds.BtnZoomUp));

            zoomDownButton.setOnClickListener(zoomDownListener);
            zoomUpButton.setOnClickListener(zoomUpListener);


            // A missing or non-numeric saved value falls into the broad catch and resets the
            // offset to 0.
            String fontSize = PreferenceStore.load(activity,
                    "NEWS_FONT_SIZE");

            try {
                fontZoomLevel = Integer.parseInt(fontSize);
            } catch (Exception e) {
                fontZoomLevel = 0;
            }

            // Both zoom buttons are enabled, then only the one at a bound is disabled, so the
            // saved level decides the start state.
            zoomUpButton.setEnabled(true);
            zoomDownButton.setEnabled(true);

            if (fontZoomLevel == zoomMin) {
                zoomDownButton.setEnabled(false);
            }

            if (fontZoomLevel == zoomMax) {
                zoomUpButton.setEnabled(false);
            }
        }

        // 16 is ActionBar.DISPLAY_SHOW_CUSTOM, so only the custom view set next is displayed.
        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(actionbar);

        textProperties = PropertyLoader.loadTextProperties(activity);

        contentView = inflater.inflate(LayoutIds.fragment_news_detail, container,
                false);
        ScrollView mainScrollView = (ScrollView) contentView.findViewById(IdRes.scroll_view);
        // The scroll view takes focus before its children and on each touch; the listener returns
        // false so scrolling still handles the event.
        mainScrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        mainScrollView.setFocusable(true);
        mainScrollView.setFocusableInTouchMode(true);
        mainScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                return false;
            }
        });

        // check if the Ad should be displayed
        adEnabled = PropertyLoader.loadConfigProperties(activity).getProperty("GOOGLE_AD_FINANCE_NEWS_DETAIL",
                "N").equalsIgnoreCase("Y");

        if (adEnabled) {
            adRequest = new AdRequest.Builder().build();
            adView = new AdView(activity);
            adView.setFocusable(false);
            adView.setAdUnitId(PropertyLoader.loadConfigProperties(activity).getProperty("GOOGLE_AD_FINANCE_NEWS_DETAIL_ID"));
            adView.setAdSize(AdSize.SMART_BANNER);

            LinearLayout linearLayout = (LinearLayout) contentView.findViewById(IdRes.content_layout);
            // Inserting at index 0 puts the banner above the article content.
            linearLayout.addView(adView, 0);
            adView.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
            adView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;

            // A new ad request is sent only when none is already loading.
            if (!adView.isLoading()) {
                adView.loadAd(adRequest);
            }
        }

        // Build 3 hides the header and WebView of the other layout and uses the separate build-3
        // WebView container instead.
        if (GlobalConfig.buildNumber == 3) {

            // 隱藏build2版本的layout
            contentView.findViewWithTag("ViewNewsTitle").setVisibility(View.GONE);
            contentView.findViewWithTag("DateLayout").setVisibility(View.GONE);
            contentView.findViewWithTag("TextTitle").setVisibility(View.GONE);
            contentView.findViewWithTag("Webview").setVisibility(View.GONE);

            // 顯示stage3版本新聞內文的layout
            contentView.findViewById(IdRes.webview_stage3_layout).setVisibility(View.VISIBLE);

            webView = (NewsDetailWebView) contentView.findViewById(IdRes.stage3_webview);

            webView.setBackgroundColor(0x313131);
            // JavaScript must be on for the execjs calls made by NewsPageClient and the zoom
            // listener.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new NewsPageClient());

            // A right swipe goes to the previous article and a left swipe to the next, the same as
            // the arrow buttons.
            webView.setSwipeListener(activity, new NewsDetailWebView.SwipeListener() {
                @Override
                public void onSwipeRight() {
                    showPreviousNews();
                }
                @Override
                public void onSwipeLeft() {
                    showNextNews();
                }
                @Override
                public void onSwipeDown() {
                    // 沒有用到
                }
                @Override
                public void onSwipeUp() {

                }
            });

            // change news button
            webPrevButton = (ImageButton) contentView.findViewById(IdRes.stage3_webview_left_button);
            webPrevButton.setOnClickListener(webPrevListener);
            // The arrows start hidden at the ends of the list, matching what showPreviousNews and
            // showNextNews would set.
            if (newsIndex == 0){
                webPrevButton.setEnabled(false);
                webPrevButton.setVisibility(Button.INVISIBLE);
            }
            webNextButton = (ImageButton) contentView.findViewById(IdRes.stage3_webview_right_button);
            webNextButton.setOnClickListener(webNextListener);
            if (newsIndex == newsList.length - 1){
                webNextButton.setEnabled(false);
                webNextButton.setVisibility(View.INVISIBLE);
            }

        }else {
            View titleLabel = contentView.findViewWithTag("ViewNewsTitle");
            titleLabel.setVisibility(View.GONE);

            // fontZoomLevel was already loaded in the action-bar setup above, so these views start
            // at the saved size.
            textViews = new ArrayList<TextView>();

            dateView = (TextView) contentView
                    .findViewWithTag("TextDate");
            dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14 + fontZoomLevel);
            textViews.add(dateView);
            pageView = (TextView) contentView
                    .findViewWithTag("TextPage");
            pageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14 + fontZoomLevel);
            textViews.add(pageView);
            titleView = (TextView) contentView
                    .findViewWithTag("TextTitle");
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18 + fontZoomLevel);
            textViews.add(titleView);

            webView = (NewsDetailWebView) contentView
                    .findViewWithTag("Webview");

            webView.setBackgroundColor(0x313131);

            urlClient = new UrlWebViewClient(activity, host, textProperties);
            urlClient.setPageEventListener(this);
            webView.setWebViewClient(urlClient);

            // The WebView size is the zoom offset added to its current default; for example, a
            // default of 16 with offset 4 gives 20.
            webFontSize = fontZoomLevel + webView.getSettings()
                    .getDefaultFontSize();
            webView.getSettings().setDefaultFontSize(webFontSize);
        }

        return contentView;
    }

    /**
     * Cycles the build-3 size level 1→2→3→4→5→1, saves it, then sends a newsbody.setfontsize
     * command to the page. The JSON holds only fixed text and a number, so it is sent through a
     * javascript: URL without % encoding.
     */
    private View.OnClickListener stage3ZoomListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(stage3TextSize < 5){
                stage3TextSize += 1;
            }
            else{
                stage3TextSize = 1;
            }

            DatabasePreference pf = new DatabasePreference(activity);
            pf.open();
            pf.putInt("NewsDetailStage3Textsize",stage3TextSize);

            fontSizeJson = new JSONObject();

            try {
                fontSizeJson.put("cmd", "newsbody.setfontsize");

                fontSizeJson.put("size", stage3TextSize);

                if (DEBUG) Log.d("FinanceNewsDetail",
                        "size " + stage3TextSize);

            } catch (JSONException e){
                e.printStackTrace();
            }
            webView.loadUrl("javascript: execjs(" + fontSizeJson +")");
        }
    };

    /**
     * Build 3 restores the visibility of its action-bar title and hides the zoom button before the
     * view is destroyed.
     */
    @Override
    public void onDestroyView() {


        if(GlobalConfig.buildNumber == 3) {
            actionBarTitle.setVisibility(View.VISIBLE);
            stage3ZoomButton.setVisibility(View.GONE);

        }

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches only when the push connection to "S" is up; otherwise onQuoteUpdate fetches once
        // a status-0 event from "S" arrives.
        PushManager pm = PushManager.getInstance();
           boolean isConnected = pm.isConnected("S");
           if (isConnected) {
               loadNews();
           }
    }

    /**
     * Handles message 1 from onStockItemReceived. A null stock, or one lacking name or type with
     * no error text, shows the generic ERROR_ITEM alert; a stock carrying error text shows that
     * text.
     */
    private Handler stockItemHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what != 1) {
                return false;
            }

            final STKItem stock = (STKItem) msg.obj;

            if (stock == null || stock.error != null || stock.name == null || stock.type == null) {
                if (stock == null || stock.error == null) {
                    DialogHelper.INSTANCE
                            .createAlertDialog(activity,
                                    textProperties.getProperty("ERROR_ITEM"))
                            .show();
                }
                else {
                    DialogHelper.INSTANCE
                            .createAlertDialog(activity,
                                    stock.error)
                            .show();
                }

                return true;
            }

            // The popup takes the code, the market type and the name in this order.
            String[] data = new String[]{
                    stock.code, stock.marketType,
                    stock.name};

            final boolean isTrade = TradeManager.tradeHelper.isTradable(stock);

            // 手機下單相關
            final StockPopupDialog popup = new StockPopupDialog(activity,
                    data, isTrade);

            popup.setHeightFactor(screenHeightFactor);

            StockActionMenu stockActionMenu = new StockActionMenu(activity, host, contentView);
            if (!actionsEnabled) {
                stockActionMenu.setStandalone(false);
            }
            // Tradable items get two handlers that call startTrade with action codes 2 and 3 and
            // then dismiss the popup; other items get the menu's default actions.
            if (isTrade) {
                stockActionMenu.showMenu(popup, stock.marketType, stock.code,
                        stock.name,
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                TradeManager.tradeHelper.startTrade(activity, stock,
                                        2, stock.tradeType, false);
                                popup.dismiss();
                            }
                        }, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                TradeManager.tradeHelper.startTrade(activity, stock,
                                        3, stock.tradeType, false);
                                popup.dismiss();
                            }
                        });
            } else {
                stockActionMenu.bindMenuActions(popup, stock.marketType, stock.code,
                        stock.name);
            }

            popup.display();

            return true;
        }
    });

    // 更新被點選的商品
    @Override
    public void onStockItemReceived(STKItem stock) {
        // Posts to stockItemHandler so the popup is built and shown on that handler's thread.
        stockItemHandler.obtainMessage(1, stock).sendToTarget();
    }
    @Override
    public void onSymbolsChanged(String[] oldsymbols, String newSymbol) {
        //沒有用到
    }
    @Override
    public String getErrorMessage(int responseCode) {
        // Error codes are turned into text with the same lookup loadNews uses.
        return getResourceText(responseCode);
    }

    @Override
    protected void onQuoteUpdate(TelegramEvent event) {
        // After the base handling, a status-0 event from server "S" reloads the current article.
        super.onQuoteUpdate(event);

        if (event.status == 0 && event.serverName.equals("S")) {
            loadNews();
        }
    }

    /**
     * Build-3 arrow buttons run the same navigation as the swipe gestures.
     */
    private View.OnClickListener webPrevListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showPreviousNews();
        }
    };
    private View.OnClickListener webNextListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showNextNews();
        }

    };
    private View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shares newsContent as held; in HTML mode this is the converted content string, not
            // the rendered page.
            FunctionUtil.showShareDialog(activity, textProperties.getProperty("SHARE_DIALOG_TITLE"), newsContent);
        }
    };

}
