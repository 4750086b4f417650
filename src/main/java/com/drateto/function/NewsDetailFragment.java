/*
 * Shows the full text of one news item chosen from a list passed in the fragment arguments, and
 * lets the user step to neighbouring items, resize the text, share it and open a stock action
 * dialog. The current item is `newsList.get(newsIndex)`. `loadNewsContent` sends a query for its
 * id to server "S", and the response and observer callbacks do not touch views directly: they post
 * numbered messages to `messageHandler`, which updates the views. Layout and behaviour branch on
 * `GlobalConfig.buildNumber`. Build 3 loads a local script page, fills it with a JSON init command
 * once loading finishes, and sizes text in steps 1 to 5. Other builds render the HTML directly
 * with a CSS file and shift the WebView default font size by `zoomLevel`. `newsList`, `newsIndex`,
 * `newsBody` and the window states are saved in `onSaveInstanceState` and read back in `onCreate`.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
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
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.drateto.function.R.dimen;
import com.drateto.function.R.drawable;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.function.object.ObserverRegistry;
import com.drateto.function.object.StockItemListener;
import com.drateto.function.util.FunctionUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.ParcelStringArray;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.TradeManager;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PreferenceUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.NewsDetailWebView;
import com.drateto.widget.StockActionDialog;
import com.drateto.widget.dialog.DialogHelper;
import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.skin.theme.color.ThemeColors;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailFragment extends BaseFragment implements StockItemListener, UrlWebViewClient.PageEventListener
{

    private STKItem stockItem;
    private TextView dateText, pageText, titleText;
    private DratetoButton pageUpButton, pageDownButton, zoomUpButton, zoomDownButton, backButton;
    private ImageButton stage3PrevButton, stage3NextButton, stage3ZoomButton, stage3ShareButton;
    private ImageButton menuZoomButton;
    private ImageButton menuShareButton;
    private View headerText;
    private AdView adView;
    private AdRequest adRequest;
    private boolean adEnabled;
    private GestureDetector gestureDetector;
    /**
     * Screen height in inches divided by 3; it is passed to each StockActionDialog via setScale.
     */
    private float screenScale;

    private NewsDetailWebView webView;
    private RelativeLayout progressBar;
    private View rootView;
    
    UrlWebViewClient webViewClient;

    private JSONObject initJson;
    private JSONObject fontSizeJson;

    /**
     * Effective WebView default font size, set to the WebView's initial default plus zoomLevel and
     * then moved together with zoomLevel in steps of 2.
     */
    private int webFontSize = 0;
    /**
     * Font offset for non-stage-3 builds, persisted as the "NEWS_FONT_SIZE" preference and kept
     * between minZoom and maxZoom by disabling the zoom buttons.
     */
    private int zoomLevel = 0;
    /**
     * Stage-3 page text size in steps 1 to 5, default 3, persisted under
     * "NewsDetailStage3Textsize" and sent to the page in JSON commands.
     */
    private int stage3TextSize = 3;
    private int maxZoom;
    private int minZoom;
    /**
     * Each entry's strings are read by position: 0 is the time, 1 is the news id sent in the query
     * and returned to the list, 4 is the title.
     */
    private ArrayList<ParcelStringArray> newsList;
    private int newsIndex;
    /**
     * newsBody is saved and restored with the instance state; newsContent is what the stage-3 init
     * command and the share button use. Both receive the same decoded response.
     */
    private String newsBody = "";
    private String newsTitle = "";
    private String newsTime = "";
    private String newsContent = "";
    /**
     * Set once a stage-3 page finishes loading; onCreateView only sets up the stage-3 script
     * client while this is still false.
     */
    private boolean pageLoaded = false;

    private boolean dismissable = true;

    /**
     * windowStatus tracks the latest window status from observer events; closeWindow compares it
     * with restoreWindowState to decide whether to announce a window change.
     */
    private int windowStatus;
    private int restoreWindowState;

    /**
     * Double-tap toggles the window via notifyWindowChange. onDown returns true so the detector's
     * result for ACTION_DOWN claims the gesture, and the later taps of a double-tap reach it.
     */
    private class GestureHandler extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            notifyWindowChange();
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e)
        {
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e)
        {
           return true;
        }
    }

    /**
     * NewsDetail 發出事件時, 先將資料放到 Handler, 再由 Handler 負責更新畫面
     */
    private Handler messageHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case 0:// 收到訊息
                // The same decoded text is stored twice because stage 3 reads newsContent in
                // buildInitCommand while newsBody is what gets saved in onSaveInstanceState.
                newsBody = (String) msg.obj;

                newsContent = (String) msg.obj;

                // Stage 3 reloads the fixed local page; the body reaches it afterwards through
                // PageFinishedClient, which sends newsContent in the init command.
                if (GlobalConfig.buildNumber == 3)
                {
                    try
                    {
                        String SDCard = activity.getFilesDir().getPath();
                        webView.loadUrl("file://" + SDCard + "/news_content.htm");
                    }
                    catch (Exception e)
                    {
                    }
                }
                else
                {
                    webView.setVisibility(View.VISIBLE);

                    // If the CSS file cannot be loaded, an empty string is used and the body is
                    // rendered without styling.
                    byte id[] = PropertyLoader.loadFile(activity, "news_content.css");
                    String content;

                    if (id != null)
                    {
                        content = new String(id);
                    }
                    else
                    {
                        content = "";
                    }

                    StringBuffer buf = new StringBuffer();
                    buf.append("<html>");
                    buf.append(content);
                    buf.append(newsBody);
                    buf.append("</body></html>");

                    String SDCard = activity.getFilesDir().getPath();
                    // The base URL is the app files directory, so relative references in the CSS
                    // or body resolve against files stored there.
                    webView.loadDataWithBaseURL("file://" + SDCard + "/", buf.toString(), "text/html", "UTF-8", null);
                }
                break;
            case 1:
                // 要關閉畫面
                closeWindow(false);
                break;
            case 2:
                // 要關閉進度條
                progressBar.setVisibility(View.INVISIBLE);
                break;
            case 3:
                // 要將進度條打開
                progressBar.setVisibility(View.VISIBLE);
                break;
            case 5:
                // 視窗觸控事件: 按下時隱藏 rootView, 放開時再顯示
                if (config.getInt("PAGE ") != FunctionUtil.getPageId(config))
                {
                    if ( msg.getData().getString("TOUCH ").equals("TOUCH_DOWN ")) {
                        rootView.setVisibility(View.GONE);
                    } else {
                        rootView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 6:
                STKItem item = (STKItem) msg.obj;

                // A dialog is shown only for an item with no error and with both name and type
                // filled; otherwise the item's own error text is preferred over the generic
                // ERROR_ITEM message.
                if (item != null && item.errorMessage == null && item.name != null && item.type != null)
                {
                    String args[] =
                    { item.code, item.market, item.name };
                    // Tradable items get a menu with two trade actions, started with modes 2 and 3
                    // respectively. Each one shows the action bar again and dismisses the dialog.
                    // Other items get the plain menu bindings.
                    boolean isTrade = TradeManager.handler.isTradable(item);
                    final StockActionDialog srd = new StockActionDialog(activity, args, isTrade);
                    final STKItem stock = item;
                    srd.setScale(screenScale);
                    StockActionMenu action_menu = new StockActionMenu(activity, host, rootView);

                    // When the fragment is not dismissable, the action menu is told it is not
                    // standalone.
                    if (!dismissable)
                        action_menu.setStandalone(false);

                    if (isTrade)
                    {
                        action_menu.showMenu(srd, stock.market, stock.code, stock.name, new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                            	TradeManager.handler.startTrade(activity, stock, 2, stock.tradeType, false);
                                getActionBar().show();
                                srd.dismiss();
                            }
                        }, new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                            	TradeManager.handler.startTrade(activity, stock, 3, stock.tradeType, false);
                                getActionBar().show();
                                srd.dismiss();
                            }
                        });
                    }
                    else
                    {
                        action_menu.bindMenuActions(srd, stock.market, stock.code, stock.name);
                    }
                    srd.display();
                }
                else
                {
                    if (item != null && item.errorMessage != null)
                    {
                        String message = item.errorMessage;
                        DialogHelper.createAlertDialog(activity, message).show();
                    }
                    else
                    {
                        DialogHelper.createAlertDialog(activity, textProperties.getProperty("ERROR_ITEM")).show();
                    }
                }

                return true;
            default:
                return false;
            }
            // Cases that break rather than return also report the message as handled.
            return true;
        }
    });

    @Override
    public void onFunctionEvent(String event, Bundle data)
    {
        sendEvent(event, data);
    }

    @Override
    public void onActivityCreated(Bundle b)
    {
        super.onActivityCreated(b);

        // The action bar stays visible only when the fragment is composite and the build is not 0.
        if (!composite || GlobalConfig.buildNumber == 0)
        {
            getActionBar().hide();
        }
    }
    
    @Override
    public void onCreate(Bundle b)
    {
        super.onCreate(b);

        // On first creation, state comes from the config bundle. On recreation it comes from the
        // saved bundle, which also holds the last news body.
        if (b == null)
        {
            stockItem = (STKItem) config.getParcelable("stkItem");

            newsList = config.getParcelableArrayList("NewsData");
            newsIndex = config.getInt("NewsDataPosition");

            windowStatus = config.getInt("STATUS");
            restoreWindowState = config.getInt("RestoreWindowState");

        }
        else
        {
            windowStatus = b.getInt("STATUS");
            stockItem = (STKItem) b.getParcelable("stkItem");
            newsBody = b.getString("NewsDetail");
            newsList = b.getParcelableArrayList("NewsData");
            newsIndex = b.getInt("NewsDataPosition");
            restoreWindowState = b.getInt("RestoreWindowState");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Composite fragments observe window change and touch events themselves and unregister in
        // onDestroyView. Otherwise pendingListener is set before super.onCreateView, which then
        // handles the listener.
        if (composite)
        {
            ObserverRegistry.instance.register(this, EnumSet.ObserverType.WINDOW_CHANGE);
            ObserverRegistry.instance.register(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }
        else
        {
            pendingListener = true;
            super.onCreateView(inflater, container, savedInstanceState);
        }

        textProperties = PropertyLoader.getMessageProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);

        View head = inflater.inflate(LayoutIds.actionbar_normal, container, false);

        headerText = head.findViewWithTag("Text");

        headerText.setVisibility(View.GONE);

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Example: 1920 px height at density 3.0 gives 1920 / 480 = 4 inches, then 4 / 3 ≈ 1.33.
        screenScale = metrics.heightPixels / (metrics.density * 160);
        screenScale /= 3;

        Button leftBtn = (Button) head.findViewWithTag("BtnLeft");

        // Stage 3 turns the inflated header into a custom action bar with a back button that pops
        // the back stack, a left-aligned white title, and zoom and share buttons.
        if (GlobalConfig.buildNumber == 3)
        {
            leftBtn.setBackgroundResource(drawable.btn_back_2);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) leftBtn.getLayoutParams();
            params.width = activity.getResources().getDimensionPixelSize(dimen.actionbar_button_width);
            params.height = activity.getResources().getDimensionPixelSize(dimen.actionbar_button_height);
            leftBtn.setLayoutParams(params);
            leftBtn.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                        getFragmentManager().popBackStack();
                }
            });

            View rightBtn = head.findViewWithTag("BtnRight");
            rightBtn.setVisibility(View.GONE);
        }
        
        if (GlobalConfig.buildNumber == 3)
        {
            View layout = head.findViewWithTag("ZoomBtnStage3Right");
            layout.setVisibility(View.VISIBLE);

            headerText.setVisibility(View.VISIBLE);
            ((TextView) headerText).setGravity(Gravity.LEFT);
            ((TextView) headerText).setTextColor(Color.WHITE);
            ((TextView) headerText).setText(config.getString("TitleName"));
            RelativeLayout textLayout = (RelativeLayout) head.findViewWithTag("TextLayout");

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerText.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            headerText.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) textLayout.getLayoutParams();
            params.addRule(RelativeLayout.RIGHT_OF, IdRes.BtnLeft);
            textLayout.setLayoutParams(params);

            PreferenceStore pref = new PreferenceStore(activity);
            pref.open();
            // Restores the persisted stage-3 size, defaulting to 3. The same value is read again
            // when the body buttons are wired below.
            stage3TextSize = pref.getInt("NewsDetailStage3Textsize", 3);
            menuZoomButton = (ImageButton) head.findViewById(IdRes.stage3_zoom_button);
            menuZoomButton.setOnClickListener(stage3ZoomListener);

            menuShareButton = (ImageButton) head.findViewById(IdRes.stage3_share_button);
            menuShareButton.setOnClickListener(shareListener);
            getActionBar().setDisplayShowCustomEnabled(true);
            getActionBar().setDisplayShowHomeEnabled(false);
            getActionBar().setBackgroundDrawable(null);
            getActionBar().setCustomView(head);
        }
        
        if (GlobalConfig.buildNumber == 0)
        {
            host.hideBottomMenu();
            host.setBackKeyEnabled(true);
        }

        gestureDetector = new GestureDetector(activity, new GestureHandler());

        rootView = inflater.inflate(LayoutIds.fragment_stock_news_detail, container, false);
        
        // Touching the scroll view pulls focus to it, and returning false leaves the touch for
        // normal scrolling.
        ScrollView sv = (ScrollView)rootView.findViewById(IdRes.scroll_view);
        sv.setDescendantFocusability(ScrollView.FOCUS_AFTER_DESCENDANTS);
        sv.setFocusable(true);
        sv.setFocusableInTouchMode(true);
        sv.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                v.requestFocusFromTouch();
                return false;
            }
        });

        // The banner is added only when the config value is "Y", ignoring case; a missing value
        // counts as "N".
        adEnabled = PropertyLoader.getConfigProperties(activity).getProperty("GOOGLE_AD_FINANCE_NEWS_DETAIL", "N").equalsIgnoreCase("Y");
        if (adEnabled)
        {
            // Google AD ****************************************
            adRequest = new AdRequest.Builder().build();

            adView = new AdView(activity);
            adView.setAdUnitId(PropertyLoader.getConfigProperties(activity).getProperty("GOOGLE_AD_FINANCE_NEWS_DETAIL_ID"));
            adView.setAdSize(AdSize.BANNER);
            // Google AD END ************************************

            LinearLayout layout = (LinearLayout) rootView.findViewById(IdRes.content_layout);
            // Index 0 places the banner above the other children of the content layout.
            layout.addView(adView, 0);

            // Google AD ****************************************
            adView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            adView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

            if (!adView.isLoading())
                adView.loadAd(adRequest);
            // Google AD END ************************************
        }

        RelativeLayout layout = (RelativeLayout) rootView.findViewById(IdRes.mainLayout);
        // Only build 2 routes main-layout touches through the double-tap detector; other builds
        // consume every touch without acting on it.
        layout.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (GlobalConfig.buildNumber == 2)
                    return gestureDetector.onTouchEvent(event);
                else
                    return true;
            }
        });

        progressBar = (RelativeLayout) rootView.findViewWithTag("ProgressBar");
        // Zoom bounds default to 10 and -10; a non-numeric config value would make parseInt throw
        // here.
        maxZoom = Integer.parseInt(configProperties.getProperty("NEWS_LIST_ZOOM_MAX", "10"));
        minZoom = Integer.parseInt(configProperties.getProperty("NEWS_LIST_ZOOM_MIN", "-10"));

        String zoom = PreferenceUtil.get(activity, "NEWS_FONT_SIZE");

        try
        {
            // A missing or unparsable stored zoom, including null, falls back to 0.
            zoomLevel = Integer.parseInt(zoom);
        }
        catch (Exception e)
        {
            zoomLevel = 0;
        }

        backButton = (DratetoButton) rootView.findViewWithTag("BtnBack");
        backButton.setText(textProperties.getProperty("NEWS_DETAIL_BACK", ""));
        if (GlobalConfig.buildNumber == 0)
            backButton.setBackgroundResource(drawable.phn_btn_selector_transparent);
        // Returns the current news id, with request code 100 and RESULT_NEWS_ID, to the list
        // fragment. Builds 3 and 0 use the target fragment if there is one and pop the back stack;
        // other builds use the parent fragment and closeWindow(true).
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	if (GlobalConfig.buildNumber == 3 || GlobalConfig.buildNumber == 0)
            	{
                    FunctionUtil.hideKeyboard(activity, v);

                    Fragment stockNewsFragment = getTargetFragment();
                    if (stockNewsFragment != null)
                    {
                        Intent intent = new Intent();
                        intent.putExtra("NEWS_ID", newsList.get(newsIndex).getStrings()[1]);
                        stockNewsFragment.onActivityResult(100, NewsListFragment3.RESULT_NEWS_ID, intent);
                    }
                    getFragmentManager().popBackStack();
                }
            	else
                {
                    Intent intent = new Intent();
                    intent.putExtra("NEWS_ID", newsList.get(newsIndex).getStrings()[1]);

                    getParentFragment().onActivityResult(100, NewsListFragment3.RESULT_NEWS_ID, intent);
                    closeWindow(true);
                }

            }
        });

        RelativeLayout.LayoutParams backParam = (RelativeLayout.LayoutParams) backButton.getLayoutParams();

        if (GlobalConfig.buildNumber == 0)
        {
            backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPixel(activity, 12));
            backParam.width = (int) ViewUtil.dpToPixel(activity, 50);
            headerText.setVisibility(View.GONE);
            getActionBar().hide();
        }
        else
        {
            backParam.leftMargin = (int) ViewUtil.dpToPixel(activity, 5);
        }
        backButton.setLayoutParams(backParam);

        // Stage 3 uses image arrows and a size-cycling zoom button. Other builds use text buttons
        // where "PageUp" moves to the next item (index + 1) and "PageDown" to the previous one.
        if (GlobalConfig.buildNumber == 3)
        {
            stage3PrevButton = (ImageButton) rootView.findViewById(IdRes.stage3_webview_left_button);
            stage3PrevButton.setOnClickListener(prevPageListener);

            stage3NextButton = (ImageButton) rootView.findViewById(IdRes.stage3_webview_right_button);
            stage3NextButton.setOnClickListener(nextPageListener);

            rootView.findViewById(IdRes.zoom_button_stage3_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(IdRes.zoom_change_button_layout).setVisibility(View.GONE);

            stage3ZoomButton = (ImageButton) rootView.findViewById(IdRes.stage3_zoom_button);
            stage3ZoomButton.setOnClickListener(stage3ZoomListener);

            PreferenceStore pref = new PreferenceStore(activity);
            pref.open();
            stage3TextSize = pref.getInt("NewsDetailStage3Textsize", 3);

            stage3ShareButton = (ImageButton) rootView.findViewById(IdRes.stage3_share_button);
            stage3ShareButton.setOnClickListener(shareListener);
            View title = rootView.findViewWithTag("ViewNewsTitle");
            title.setVisibility(View.GONE);
        }
        else
        {
            zoomUpButton = (DratetoButton) rootView.findViewWithTag("BtnZoomUp");
            zoomUpButton.setContentDescription("btnZoomUp");
            zoomUpButton.setOnClickListener(zoomUpListener);

            zoomDownButton = (DratetoButton) rootView.findViewWithTag("BtnZoomDown");
            zoomDownButton.setOnClickListener(zoomDownListener);

            pageUpButton = (DratetoButton) rootView.findViewWithTag("BtnPageUp");
            pageUpButton.setOnClickListener(nextPageListener);

            pageDownButton = (DratetoButton) rootView.findViewWithTag("BtnPageDown");
            pageDownButton.setContentDescription("BtnPageDown");
            pageDownButton.setOnClickListener(prevPageListener);
        }

        dateText = (TextView) rootView.findViewWithTag("TextDate");
        RelativeLayout.LayoutParams dateParam = (RelativeLayout.LayoutParams) dateText.getLayoutParams();
        dateParam.leftMargin = (int) ViewUtil.dpToPixel(activity, 5);
        dateText.setLayoutParams(dateParam);
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPixel(activity, 16));

        pageText = (TextView) rootView.findViewWithTag("TextPage");
        pageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPixel(activity, 16));

        titleText = (TextView) rootView.findViewWithTag("TextTitle");
        LinearLayout.LayoutParams titleParam = (LinearLayout.LayoutParams) titleText.getLayoutParams();
        titleParam.leftMargin = (int) ViewUtil.dpToPixel(activity, 5);
        titleParam.topMargin = (int) ViewUtil.dpToPixel(activity, 5);
        titleParam.rightMargin = (int) ViewUtil.dpToPixel(activity, 5);
        titleParam.bottomMargin = (int) ViewUtil.dpToPixel(activity, 5);
        titleText.setLayoutParams(titleParam);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPixel(activity, 18));

        // Each build hides the other build's WebView container and keeps a reference to its own
        // WebView.
        if (GlobalConfig.buildNumber == 3)
        {
            View view = rootView.findViewById(IdRes.webview_layout);
            view.setVisibility(View.GONE);

            webView = (NewsDetailWebView) rootView.findViewById(IdRes.stage3_webview);
            webView.setBackgroundColor(0x313131);
        }
        else
        {
            View view = rootView.findViewById(IdRes.webview_stage3_layout);
            view.setVisibility(View.GONE);

            webView = (NewsDetailWebView) rootView.findViewWithTag("Webview");
        }

        // Stage 3 enables JavaScript so the init and font-size commands can run. Swipes change
        // item only within the list bounds, and the zoom gestures do nothing.
        if (GlobalConfig.buildNumber == 3 && !pageLoaded)
        {
            try
            {
                rootView.findViewById(IdRes.news_detail_layout).setBackgroundColor(ColorUtil.toColor(ThemeColors.background));

                rootView.findViewById(IdRes.news_date_layout).setVisibility(View.GONE);
                titleText = (TextView) rootView.findViewWithTag("TextTitle");
                titleText.setVisibility(View.GONE);

                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebViewClient(new PageFinishedClient());
                webView.setSwipeListener(activity, new NewsDetailWebView.OnPageSwipeListener()
                {   
                    @Override
                    public void onPrevious()  //上一篇
                    {
                        if (newsIndex > 0)
                        {
                            newsIndex--;
                            updatePageButtons();
                            updateNewsHeader();
                            loadNewsContent();
                        }
                    }

                    @Override
                    public void onNext()  //下一篇
                    {
                        if (newsIndex < newsList.size() - 1)
                        {
                            newsIndex++;
                            updatePageButtons();
                            updateNewsHeader();
                            loadNewsContent();
                        }
                    }

                    @Override
                    public void onZoomIn() // 放大
                    {
                    }

                    @Override
                    public void onZoomOut() // 縮小
                    {
                    }
                });
            }
            catch (Exception e)
            {
            }
        }
        else
        {
            // Example: a default font size of 16 with a stored zoomLevel of 4 gives webFontSize
            // 20.
            webView.setBackgroundColor(0);
            webView.setUnlockTouch(false);
            webView.setVerticalScrollBarEnabled(true);

            webFontSize = webView.getSettings().getDefaultFontSize() + zoomLevel;
            webView.getSettings().setDefaultFontSize(webFontSize);
            
            webViewClient = new UrlWebViewClient(activity, host, textProperties);
            // This fragment is registered as the UrlWebViewClient's page event listener.
            webViewClient.setListener(this);
            webView.setWebViewClient(webViewClient);
        }
        // Sets initial button enablement and header text for the restored newsIndex before the
        // content has arrived.
        updateZoomButtons();
        updatePageButtons();
        updateNewsHeader();

        return rootView;
    }
   
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (composite)
        {
            ObserverRegistry.instance.unregister(this, EnumSet.ObserverType.WINDOW_CHANGE);
            ObserverRegistry.instance.unregister(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }

        // Drops queued messages so a late telegram response or observer event cannot update views
        // that no longer exist.
        messageHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Loads content right away only if server "S" is already connected; otherwise
        // onQuoteUpdate loads it once that server reports status 0.
        if ( PushManager.getInstance().isConnected("S") )
        {
            loadNewsContent();
        }

        if (GlobalConfig.buildNumber == 0)
        {
            getActionBar().hide();
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putInt("STATUS", windowStatus);
        outState.putInt("RestoreWindowState", restoreWindowState);
        outState.putParcelable("stkItem", stockItem);
        outState.putParcelableArrayList("NewsData", newsList);
        outState.putInt("NewsDataPosition", newsIndex);
        // These keys match the ones onCreate reads back when the bundle is non-null.
        outState.putString("NewsDetail", newsBody);
    }

    @Override
    public void showStockItemDialog(STKItem item)
    {
        // The dialog is built by the handler's case 6 rather than here, so the caller's thread
        // never touches views.
        messageHandler.obtainMessage(6, item).sendToTarget();
    }

    @Override
    public String getMessageText(int idx)
    {
        return getResourceText(idx);
    }

    @Override
    public void onWindowEvent(EnumSet.ObserverType eventType, Bundle data, Bundle appState)
    {
        // A composite child only records the new status. Otherwise the before and after statuses
        // are also posted as message 4.
        if (eventType == EnumSet.ObserverType.WINDOW_CHANGE)
        {
            if (compositeChild)
            {
                windowStatus = data.getInt("AFTER_STATUS");
            }
            else
            {
                Message msg = new Message();
                msg.what = 4;
                msg.arg1 = data.getInt("BEFORE_STATUS");
                msg.arg2 = data.getInt("AFTER_STATUS");
                windowStatus = msg.arg2;
                messageHandler.sendMessage(msg);
            }
        }
        else if (eventType == EnumSet.ObserverType.WINDOW_TOUCH)
        {
            Message msg = new Message();
            msg.what = 5;
            // The appState bundle carries the "TOUCH " value that case 5 reads.
            msg.setData(appState);
            messageHandler.sendMessage(msg);
        }
    }

    private void notifyWindowChange()
    {
        // Nothing is announced when the config has no "FRAME"; otherwise the frame name is
        // broadcast as a window-change notification.
        String frame = config.getString("FRAME");
        if (frame != null)
        {
            Bundle bundle = new Bundle();
            bundle.putString("FRAME", frame);

            ObserverRegistry.instance.notifyObservers(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);
        }
    }

    /**
     * 更新新聞內文 Header 顯示
     */
    private void updateNewsHeader()
    {
        try
        {
            String texts[] = newsList.get(newsIndex).getStrings();

            // Stage 3 keeps time and title for the init command instead of showing them. Other
            // builds show them along with a position, for example "3/7" for index 2 of 7 items.
            if (GlobalConfig.buildNumber == 3)
            {
                newsTime = texts[0];
                newsTitle = texts[4];
            }
            else
            {
                dateText.setText(texts[0]);
                pageText.setText(String.format("%s/%s", String.valueOf(newsIndex + 1), newsList.size()));
                titleText.setText(texts[4]);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

            // Any failure, such as a null list or an index out of range, shows placeholder text
            // instead.
            dateText.setText("-");
            pageText.setText("-/-");
            titleText.setText("-");
        }
    }

    private void applyTextSize()
    {
        // The title always returns to 18dp; only the web text follows webFontSize.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPixel(activity, 18));
        webView.getSettings().setDefaultFontSize(webFontSize);
    }
    
    /**
     * 更新左右按鈕的啟用狀態
     */
    private void updatePageButtons()
    {
    	if(GlobalConfig.buildNumber == 3)
    	{
    		stage3PrevButton.setEnabled(true);
        	stage3PrevButton.setVisibility(View.VISIBLE);
        	stage3NextButton.setEnabled(true);
        	stage3NextButton.setVisibility(View.VISIBLE);
    		
        	// Both arrows start enabled, then the end ones are disabled. With a single item, index
        	// 0 is also the last index, so both are hidden.
        	if (newsIndex == 0)
            {
        		stage3PrevButton.setEnabled(false);
        		stage3PrevButton.setVisibility(View.INVISIBLE);
            }
        	
            if (newsIndex == newsList.size() - 1)
            {
            	stage3NextButton.setEnabled(false);
            	stage3NextButton.setVisibility(View.INVISIBLE);
            }
    	}
    	else
    	{
    		pageUpButton.setEnabled(true);
            pageDownButton.setEnabled(true);
            
            if (newsIndex == 0)
            {
                pageDownButton.setEnabled(false);
            }

            // The listeners change newsIndex without bounds checks, so these disabled states are
            // what keep it inside the list.
            if (newsIndex == newsList.size() - 1)
            {
                pageUpButton.setEnabled(false);
            }
    	}
    }

    /**
     * stage3 設置頁面字型大小
     */
    private void buildFontSizeCommand(){
        // Produces {"cmd":"newsbody.setfontsize","size":n}, which the stage-3 page receives
        // through its execjs function.
        fontSizeJson = new JSONObject();
        try
        {
            fontSizeJson.put("cmd", "newsbody.setfontsize");
            fontSizeJson.put("size", stage3TextSize);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * 初始化
     */
    private void buildInitCommand()
    {
        // The init command carries title, time, body and size together, so one call fills the
        // stage-3 page after it loads.
        initJson = new JSONObject();
        try
        {
            initJson.put("cmd", "newsbody.init");
            initJson.put("title", newsTitle);
            initJson.put("time", newsTime);
            initJson.put("body", newsContent);
            initJson.put("size", stage3TextSize);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
    * 更新字體放大和縮小按鈕的啟用狀態
    */
    private void updateZoomButtons()
    {
    	// Stage 3 has no text zoom buttons, so this only applies to other builds. Bounds are
    	// matched by equality: from 0, five steps of 2 reach exactly 10 or -10.
    	if(GlobalConfig.buildNumber != 3)
    	{
    		zoomUpButton.setEnabled(true);
            zoomDownButton.setEnabled(true);

            if (zoomLevel == minZoom)
            {
                zoomDownButton.setEnabled(false);
            }

            if (zoomLevel == maxZoom)
            {
                zoomUpButton.setEnabled(false);
            }
    	}
    }

    @Override
    protected void onQuoteUpdate(TelegramEvent e)
    {
        super.onQuoteUpdate(e);

        // A status-0 event from server "S" reloads the current item, which covers both first
        // connection and reconnection.
        if (e.status == 0 && e.serverName.equals("S"))
        {
            loadNewsContent();
        }
    }
    
    // 請求新聞 Telegram
    private void loadNewsContent()
    {
    	// Shows the progress bar first; every exit path below posts message 2 to hide it again.
    	messageHandler.sendEmptyMessage(3);
    	
        String sb;

        try
        {
            // The query is keyed by the item's id string; a bad index or missing strings hides the
            // progress bar and aborts without sending.
            sb = RequestBuilder.getInstance().buildQuery("STK", newsList.get(newsIndex).getStrings()[1]);
        }
        catch (Exception e)
        {
            e.printStackTrace();

            messageHandler.sendEmptyMessage(2);
            return;
        }

        // Both callbacks only post messages or show toasts, leaving view updates to
        // messageHandler.
        int ret = PublishTelegram.getInstance().send("S", sb, new TelegramCallback()
        {
            @Override
            public void onTimeout()
            {
            	ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            	messageHandler.sendEmptyMessage(2);
            }
            
            @Override
            public void onResponse(TelegramResponse data)
            {
            	messageHandler.sendEmptyMessage(2);
            	
            	if (data.status == 0 && data.errorCode == 0)
            	{
                    Message msg = new Message();
                    msg.what = 0;
                    // Successful responses are decoded and posted as message 0, where they are
                    // rendered.
                    msg.obj = FunctionUtil.decodeContent(data.content);
                    messageHandler.sendMessage(msg);
            	}
            	else
            	{
            		ToastUtil.show(activity, data.message);
            		messageHandler.sendEmptyMessage(2);
            	}
            }
        });

        // A negative return means the send failed immediately. The code is turned into resource
        // text for a toast and the host handles the error.
        if (ret < 0)
        {
            String log = getResourceText(ret);
            ToastUtil.show(activity, log);
            host.handleSendError();
        }
    }

    /**
     * 更新新聞內文
     */
    private View.OnClickListener nextPageListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // This advances without a bounds check; updatePageButtons disables the button at the
            // last item.
            newsIndex++;
            updatePageButtons();
            updateNewsHeader();
            
            // Non-stage-3 builds blank the WebView first so the previous article is not shown
            // while the new one loads.
            if(GlobalConfig.buildNumber != 3)
            	webView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);
            
            loadNewsContent();
        }
    };

    private View.OnClickListener prevPageListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            newsIndex--;
            updatePageButtons();
            updateNewsHeader();
            
            if(GlobalConfig.buildNumber != 3)
            	webView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);
            
            loadNewsContent();
        }
    };

    /**
     * 更改文字大小
     */
    private View.OnClickListener zoomUpListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Stage 3 caps the size at 5 and sends the command to the page. Other builds raise
            // zoomLevel and webFontSize by 2 together, persist the level, refresh the buttons and
            // reapply the font size.
            if(GlobalConfig.buildNumber == 3)
        	{
            	if (stage3TextSize < 5)
                {
            		stage3TextSize += 1;
            		
            		PreferenceStore pref = new PreferenceStore(activity);
                    pref.open();
                    pref.putInt("NewsDetailStage3Textsize", stage3TextSize);
                    
                    buildFontSizeCommand();
                    // The JSON is wrapped in single quotes, so the page receives it as a string
                    // argument.
                    webView.loadUrl("javascript: execjs('"+fontSizeJson.toString()+"')");
                }
        	}
            else
            {
            	zoomLevel += 2;
                webFontSize += 2;

                PreferenceUtil.put(activity, "NEWS_FONT_SIZE", String.valueOf(zoomLevel));

                updateZoomButtons();
                applyTextSize();
            }
        }
    };

    private View.OnClickListener zoomDownListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
        	if(GlobalConfig.buildNumber == 3)
        	{
        		// The stage-3 size has a lower limit of 1; other builds lower both values by 2 and
        		// rely on updateZoomButtons to stop at minZoom.
        		if (stage3TextSize > 1)
                {
        			stage3TextSize -= 1;
        			
        			PreferenceStore pref = new PreferenceStore(activity);
                    pref.open();
                    pref.putInt("NewsDetailStage3Textsize", stage3TextSize);
                    
                    buildFontSizeCommand();
                    webView.loadUrl("javascript: execjs('"+fontSizeJson.toString()+"')");
                }
        	}
        	else
        	{
        		zoomLevel -= 2;
                webFontSize -= 2;

                PreferenceUtil.put(activity, "NEWS_FONT_SIZE", String.valueOf(zoomLevel));

                updateZoomButtons();
                applyTextSize();
        	}
        }
    };

    /**
     * 關閉視窗
     *
     * @param isProgarmCall
     *            為 true 且視窗狀態已改變時，通知視窗狀態變更
     */
    private void closeWindow(boolean isProgarmCall)
    {
        // In composite build 1, every back-stack entry is popped by id, inclusive. Other composite
        // builds announce a window change only when the close is programmatic and the status
        // differs from the one to restore, and report request 100 with result 100 to the parent.
        // Both composite paths then pop once more.
        if (composite)
        {
            if (GlobalConfig.buildNumber == 1 )
            {
                int count =  getFragmentManager().getBackStackEntryCount();
                for ( int i = 0; i < count; i++ )
                {
                    int id = getFragmentManager().getBackStackEntryAt(i).getId();
                    getFragmentManager().popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            
                StockNewsListFragment newsListFragment = new StockNewsListFragment();
                Bundle bundle = new Bundle();

                bundle.putString("FRAME", config.getString("FRAME"));
                bundle.putParcelable("stkItem", stockItem);
            }
            else
            {
                if (isProgarmCall && (restoreWindowState != windowStatus))
                {
                    notifyWindowChange();
                }

                getParentFragment().onActivityResult(100, 100, null);
            }

            getFragmentManager().popBackStack();
        }
        else
        {
            getFragmentManager().popBackStack();
        }
    }

    private View.OnClickListener stage3ZoomListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Cycles through 1 to 5: pressing at 5 wraps back to 1. The new size is persisted
            // before being sent to the page.
            if (stage3TextSize < 5)
            {
            	stage3TextSize += 1;
            }
            else
            {
            	stage3TextSize = 1;
            }
            
            PreferenceStore pref = new PreferenceStore(activity);
            pref.open();
            pref.putInt("NewsDetailStage3Textsize", stage3TextSize);
            
            buildFontSizeCommand();
            
            webView.loadUrl("javascript: execjs('"+fontSizeJson.toString()+"')");
        }
    };
    
    private class PageFinishedClient extends WebViewClient
    {
        @Override
        public void onPageFinished(WebView view, String url)
        {
        	super.onPageFinished(view, url);
        	
        	// Sends the init command after every page load, including reloads after switching
        	// item, so the page always gets the current title, time, body and size.
        	pageLoaded = true;
        	buildInitCommand();
        	
        	// From KitKat on, evaluateJavascript runs the code directly. Older versions go through
        	// a javascript: URL, which is URL-decoded, so each "%" is escaped as "%25" to survive.
        	if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT)
        	{
        		String javaScriptCode = initJson.toString();
        		webView.evaluateJavascript("execjs("+javaScriptCode+")", null);
        	}
        	else
        	{
        		String javaScriptCode = initJson.toString().replace("%", "%25");
        		webView.loadUrl("javascript: execjs("+javaScriptCode+")");
        	}
        }
    }
    
    
    
    private View.OnClickListener shareListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Shares newsContent as received, which is only filled once a response has arrived.
            FunctionUtil.shareText(activity, textProperties.getProperty("SHARE_DIALOG_TITLE"), newsContent);
        }
    };

	/**
	 * Data updates are ignored here; content arrives only through loadNewsContent.
	 */
	@Override
	public void onDataUpdate(String data[], String code)
	{
		
	}
}
