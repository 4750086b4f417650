/*
 * Shows one item from a news list in a WebView, with previous and next buttons and a scroll-bar
 * button that the arrow keys move in steps. onCreate parses the list from the config bytes and
 * picks the current index. onResume sends a request for that item's content. A successful response
 * is decoded and posted to scrollHandler as message 0, which loads the HTML and refreshes the
 * date, title, page count and scroll bar. When the page finishes loading, checkContentHeight polls
 * through message 5 until the content height is known, then message 4 sets the scroll limits that
 * the key-driven messages 2 and 3 step through in fifths.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.function.object.ActionCallback;
import com.drateto.function.object.AppState;
import com.drateto.function.object.FunctionObject;
import com.drateto.function.util.FunctionUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.NewsDetailWebView;

public class NewsDetailFragment2 extends BaseFragment {

    // 上
    private TextView upButton;
    // 下
    private TextView downButton;
    private TextView categoryText;
    // 日期
    private TextView dateText;
    // 標題
    private TextView titleText;
    private NewsDetailWebView webView;
    /**
     * Parsed news rows. Column 0 is a time string sliced by updateNewsInfo, column 1 is the key
     * sent in the content request, and column 4 is the title shown.
     */
    private String[][] newsRows;
    private View rootView;
    /**
     * Index into newsRows of the item on screen. When the list has 100 or more rows, only indexes
     * 0 to 98 are reachable.
     */
    private int newsIndex;
    private String newsTitle;
    private int pageCountTextSize;
    /**
     * Passed to WebSettings.setDefaultFontSize in onCreateView.
     */
    private int fontSize = 30;
    private String htmlBody = "";
    private String newsContentHtml = null;
    private LinearLayout pageChangeLayout;
    /**
     * Width of the page-change layout, captured once by the global layout listener and used by
     * message 1 to size the arrow buttons.
     */
    private int contentWidth;

    private Button scrollBarButton;
    private RelativeLayout scrollBarLayout;

    /**
     * Set by message 3, which moves toward the end. Message 2 reads it to detect a change of
     * direction and then clears it. scrollingDown does the same in the other direction.
     */
    private boolean scrollingUp = false;
    private boolean scrollingDown = false;

    /**
     * Largest top margin for the scroll-bar button, computed by message 4 as layout height minus
     * button height.
     */
    private int maxScrollTop;
    /**
     * Largest vertical scroll of the WebView, computed by message 4. The clicks reset it to 0 when
     * the item changes.
     */
    private int maxScrollY;
    /**
     * Each offset holds the next value to apply, one step ahead of what is on screen in the last
     * direction moved. The remainders are the scroll limits modulo 5.
     */
    private int topRemainder, scrollRemainder, buttonTopOffset = 0, webScrollOffset = 0;
    /**
     * Checked by checkContentHeight. When false, the first poll skips reading the height and sets
     * it back to true.
     */
    private boolean firstLoad = true;

    private TextView pageNumberText;
    private TextView pageTotalText;

    public static void setFunctionObject(FunctionObject functionObject){

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActionBar().hide();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // newsRows is always parsed from the config. A restore reads the index and title from the
        // saved state.
        byte[] byteArray = config.getByteArray("rawData");
        newsRows = ParserTelegram.parseNewsList(byteArray);
        if (savedInstanceState == null) {
            newsIndex = config.getInt("NewsDataPosition");
            newsTitle = config.getString("TitleName");

        } else {
            newsIndex = savedInstanceState.getInt("NewsDataPosition");
            newsTitle = savedInstanceState.getString("TitleName");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        textProperties = PropertyLoader.getTextProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);

        // Six percent of the screen width, truncated. For example, a width of 1080 gives 64 px,
        // used as the fit width for the page number texts.
        pageCountTextSize = (int) ((ViewUtil.getScreenWidth(activity)) * 6 / 100);

        // 動態取得螢幕高度
        screenHeight = (int) ViewUtil.getScreenHeight(activity);

        getActionBar().hide();

        rootView = inflater.inflate(LayoutIds.tv_news_detail_content, container, false);

        pageChangeLayout = (LinearLayout) rootView.findViewById(IdRes.change_page_layout);

        scrollBarLayout = (RelativeLayout) rootView.findViewById(IdRes.web_scrollview_bar_layout);

        categoryText = (TextView) rootView.findViewById(IdRes.news_categoryTitle);

        ViewUtil.setFitText(categoryText, newsTitle, (int) ViewUtil.getScreenWidth(activity),  ViewUtil.getTextSize(activity, 12));

        dateText = (TextView) rootView.findViewWithTag("TextDate");

        dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.getTextSize(activity, 14));

        titleText = (TextView) rootView.findViewWithTag("TextTitle");

        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.getTextSize(activity, 18));

        scrollBarButton = (Button) rootView.findViewById(IdRes.web_scroll_bar_img);
        // 啟動新聞時新聞捲軸先設為可聚焦
        scrollBarButton.setFocusable(true);
        ViewGroup.LayoutParams scrollBarButtonParams = scrollBarButton.getLayoutParams();
        // The scroll-bar button is a quarter of the screen tall. For example, a height of 1920
        // gives 480.
        scrollBarButtonParams.height = screenHeight / 4;
        scrollBarButton.setLayoutParams(scrollBarButtonParams);

        upButton = (TextView) rootView.findViewById(IdRes.detailpage_up_btn);
        upButton.setOnClickListener(upClickListener);

        downButton = (TextView) rootView.findViewById(IdRes.detailpage_down_btn);
        downButton.setOnClickListener(downClickListener);

        // Only 99 items can be reached from a list of 100 or more rows, so index 98 acts as the
        // last item there. Otherwise the real last index is used.
        if (newsRows.length >= 100) {
            if (newsIndex == 0) {
                upButton.setEnabled(false);
            } else if (newsIndex == 98) {
                downButton.setEnabled(false);
            }
        } else {
            if (newsIndex == 0) {
                upButton.setEnabled(false);
            }
            if (newsIndex == newsRows.length - 1) {
                downButton.setEnabled(false);
            }
        }

        // 新聞頁碼
        pageNumberText = (TextView) rootView.findViewById(IdRes.page_countA_txt);
        pageTotalText = (TextView) rootView.findViewById(IdRes.page_countC_txt);
        webView = (NewsDetailWebView) rootView.findViewWithTag("Webview");
        webView.setFocusable(false);
        webView.setBackgroundColor(3223857);
        webView.setWebViewClient(new NewsWebViewClient());
        // The value comes from the fontSize field (30), in CSS pixels.
        webView.getSettings().setDefaultFontSize(fontSize);
        /**
         * 取得切換頁面 layout 的寬度
         * 作為上一則/下一則按鈕尺寸的依據
         */
        pageChangeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the sizing runs only once.
                // Below Jelly Bean only the older method name exists.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    pageChangeLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    pageChangeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                contentWidth = pageChangeLayout.getWidth();
                // Message 1 sizes the arrow buttons from contentWidth on the handler's thread.
                scrollHandler.sendEmptyMessage(1);
            }
        });

        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();

        // The current item is requested again on every resume, not only the first.
        requestNewsContent();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys are the ones onCreate reads back when savedInstanceState is not null.
        outState.putInt("NewsDataPosition", newsIndex);
        outState.putString("TitleName", newsTitle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Two key callbacks are registered with KeyEventHub: id 1 drives the scroll-bar button,
        // and id 2 moves focus between the arrow buttons.
        super.onViewCreated(view, savedInstanceState);

        // 新聞捲軸的方向鍵處理
        KeyEventHub.setCallback(1, new ActionCallback() {
            @Override
            public void onMoveDown() {
                if (scrollBarButton.isFocused()) {
                    // Message 3 moves the scroll bar and the page toward the end. It does nothing
                    // unless the scroll-bar button has focus.
                    scrollHandler.sendEmptyMessage(3);
                }
            }

            @Override
            public void onLeave() {
                // Making the button unfocusable on leave keeps it from taking focus until onEnter
                // or onRestoreFocus makes it focusable again.
                scrollBarButton.setFocusable(false);
            }

            @Override
            public void onMoveUp() {
                if (scrollBarButton.isFocused()) {
                    // Message 2 moves the scroll bar and the page back toward the top.
                    scrollHandler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onRestoreFocus() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        scrollBarButton.setFocusable(true);
                        scrollBarButton.requestFocus();
                    }
                });
            }

            @Override
            public void onEnter() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        scrollBarButton.setFocusable(true);
                        scrollBarButton.requestFocus();
                    }
                });
            }

            @Override
            public void onSelect() {
            }
        });

        // 上一則/下一則按鈕的方向鍵處理
        KeyEventHub.setCallback(2, new ActionCallback() {
            // Down moves focus to the next button unless the current item is the last reachable
            // one (98 in a capped list), where the down button is disabled.
            @Override
            public void onMoveDown() {
                if (newsRows.length >= 100) {
                    if (newsIndex != 98) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                downButton.setFocusable(true);
                                downButton.requestFocus();
                            }
                        });
                    }
                } else if (newsIndex != newsRows.length - 1) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downButton.setFocusable(true);
                            downButton.requestFocus();
                        }
                    });
                }
            }

            @Override
            public void onLeave() {
                upButton.setFocusable(false);
                downButton.setFocusable(false);
            }

            @Override
            public void onMoveUp() {
                // Up focuses the previous button only when there is an earlier item.
                if (newsIndex != 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            upButton.setFocusable(true);
                            upButton.requestFocus();
                        }
                    });
                }
            }

            @Override
            public void onEnter() {
                // On entry, focus goes to the up button, except at index 0, where the up button is
                // disabled and the down button takes focus.
                if (newsIndex == 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downButton.setFocusable(true);
                            downButton.requestFocus();
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            upButton.setFocusable(true);
                            upButton.requestFocus();
                        }
                    });
                }
            }

            @Override
            public void onRestoreFocus() {
            }

            @Override
            public void onSelect() {
            }
        });
    }

    /**
     * 重新設定footer 左右箭頭
     */
    protected void updateArrowButtons() {

        // Sets both arrows from newsIndex using the same limits as onCreateView. For example, with
        // 50 rows, index 49 enables up and disables down, and index 10 enables both.
        if (newsRows.length >= 100) {
            if (newsIndex == 0) {
                upButton.setEnabled(false);
                downButton.setEnabled(true);
            } else if (newsIndex == 98) {
                upButton.setEnabled(true);
                downButton.setEnabled(false);
            } else {
                upButton.setEnabled(true);
                downButton.setEnabled(true);
            }
        } else {
            if (newsIndex == 0) {
                upButton.setEnabled(false);
                downButton.setEnabled(true);
            } else if (newsIndex == newsRows.length - 1) {
                upButton.setEnabled(true);
                downButton.setEnabled(false);
            } else {
                upButton.setEnabled(true);
                downButton.setEnabled(true);
            }
        }
    }

    /**
     * 點選上一則時的動作
     */
    private View.OnClickListener upClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 重設狀態旗標
            AppState.showing = false;
            // showing false makes onPageFinished leave the scroll bar unfocusable after the item
            // changes, so focus stays on the arrow buttons.
            AppState.pageChanged = true;

            // Zeroing contentHeight makes checkContentHeight poll again for the new page. Zeroing
            // maxScrollY clears the old scroll limit.
            contentHeight = 0;
            maxScrollY = 0;

            // No bounds check here; the disabled up button at index 0 keeps the index from going
            // below zero.
            newsIndex--;

            updateArrowButtons();

            // The index is changed before the request, because requestNewsContent reads
            // newsRows[newsIndex].
            requestNewsContent();

            // 當 newsRows >= 100 最多只會顯示 99 則
            // 所以要多做 downButton 的處理
            if (newsRows.length >= 100) {
                // 如果為新聞第一則時
                // 希望 down button 能夠可以用
                if (newsIndex == 0) {
                    // At index 0 the up button has just been disabled, so focus moves to the down
                    // button.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downButton.setFocusable(true);
                            downButton.requestFocus();
                        }
                    });
                    // 最後一則時 down button 已停用，改聚焦 up button
                } else if (newsIndex == 98) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            upButton.setFocusable(true);
                            upButton.requestFocus();
                        }
                    });
                }
            } else {
                // 如果為新聞第一則時
                // 希望 down button 能夠可以用
                if (newsIndex == 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downButton.setFocusable(true);
                            downButton.requestFocus();
                        }
                    });
                    // 最後一則時 down button 已停用，改聚焦 up button
                } else if (newsIndex == newsRows.length - 1) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            upButton.setFocusable(true);
                            upButton.requestFocus();
                        }
                    });
                }
            }

            scrollingUp = false;
            scrollingDown = false;
            // With firstLoad false, the next checkContentHeight call skips one height read, giving
            // the new page one more 200 ms poll.
            firstLoad = false;

            // Both offsets restart from the top for the new item, matching the reset margin from
            // resetScrollBar.
            buttonTopOffset = 0;
            webScrollOffset = 0;
        }
    };

    private View.OnClickListener downClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 重設狀態旗標
            AppState.showing = false;
            AppState.pageChanged = true;

            contentHeight = 0;
            maxScrollY = 0;

            // The down button is disabled at the last reachable item, which keeps this increment
            // within the list.
            newsIndex++;

            updateArrowButtons();

            upButton.setEnabled(true);

            requestNewsContent();

            // 當 newsRows >= 100 最多只會顯示 99 則
            // 所以要多做 downButton 的處理
            if (newsRows.length >= 100) {
                // 如果為新聞第一則時
                // 希望 down button 能夠可以用
                if (newsIndex == 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downButton.setFocusable(true);
                            downButton.requestFocus();
                        }
                    });
                    // 最後一則時 down button 已停用，改聚焦 up button
                } else if (newsIndex == 98) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            upButton.setFocusable(true);
                            upButton.requestFocus();
                        }
                    });
                }
            } else {
                // 如果為新聞第一則時
                // 希望 down button 能夠可以用
                if (newsIndex == 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downButton.setFocusable(true);
                            downButton.requestFocus();
                        }
                    });
                    // 最後一則時 down button 已停用，改聚焦 up button
                } else if (newsIndex == newsRows.length - 1) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            upButton.setFocusable(true);
                            upButton.requestFocus();
                        }
                    });
                }
            }

            scrollingUp = false;
            scrollingDown = false;
            firstLoad = false;

            buttonTopOffset = 0;
            webScrollOffset = 0;
        }
    };

    private class NewsWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Measuring starts only after loading, because getContentHeight reflects the loaded
            // page.
            checkContentHeight();

            // The scroll bar takes focus after a load only when AppState.showing is set. The arrow
            // clicks clear this flag.
            if (AppState.showing) {
                scrollBarButton.setFocusable(true);
                scrollBarButton.requestFocus();
            } else {
                scrollBarButton.setFocusable(false);
            }
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);

        }
    }

    private void requestNewsContent() {

        String requestData = "";

        try {
            // 組電文字串
            requestData = RequestBuilder.getInstance().buildRequest("STK", newsRows[newsIndex][1]);

        } catch (Exception e) {

            // If the request cannot be built, the progress indicator is dismissed and nothing is
            // sent.
            e.printStackTrace();

            // 移除等待 message
            host.dismissProgress();

            // 立即返回
            return;
        }

        // 送電文查詢新聞內容
        int transactionCode = PublishTelegram.getInstance().send("S", requestData,
                new TelegramCallback() {
                    // On timeout, a message is shown and the progress indicator is dismissed. The
                    // view keeps the previous content.
                    @Override
                    public void onTimeout() {
                        ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

                        // 移除等待 message
                        host.dismissProgress();
                    }

                    @Override
                    public void onResponse(TelegramResponse response) {
                        // 移除等待 message
                        host.dismissProgress();

                        // Content is shown only when both the status code and the result code are
                        // 0. Otherwise the response's own message is shown.
                        if (response.statusCode == 0
                                && response.resultCode == 0) {
                            // 解析新聞詳細資料
                            Message message = new Message();
                            message.what = 0;
                            message.obj = FunctionUtil.decodeContent(
                                    response.content);

                            // Posting to scrollHandler runs the WebView work on the looper the
                            // handler was bound to, not on the callback's thread.
                            scrollHandler.sendMessage(message);

                        } else {
                            // 公告訊息
                            ToastUtil.show(activity,
                                    response.message);
                            // 移除等待 message
                            host.dismissProgress();
                        }
                    }
                });

        // 判斷是否發送成功
        if (transactionCode < 0) {

            // A negative code from send means the request was not sent, so the callbacks will not
            // dismiss the progress indicator. It is dismissed here.
            ToastUtil.show(activity, getErrorMessage(transactionCode));

            // 移除等待 message
            host.dismissProgress();
        }
    }

    /**
     * Messages: 0 shows content, 1 sizes the arrow buttons, 2 and 3 step the scroll bar up and
     * down, 4 computes scroll limits, and 5 re-runs the height poll. Any other value returns
     * false, so the message is not handled.
     */
    private Handler scrollHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The decoded HTML body from the response is the payload.
                    htmlBody = (String) msg.obj;
                    newsContentHtml = (String) msg.obj;

                    // 模式 3 直接載入已產生的 news_content.htm
                    if (GlobalConfig.newsContentMode == 3) {
                        // Mode 3 loads a file that already exists in the app's files directory.
                        // This branch skips updateNewsInfo and resetScrollBar.
                        try {
                            String baseFileDirectory = activity.getFilesDir().getPath();
                            String filePath = "file://" + baseFileDirectory + "/news_content.htm";
                            webView.loadUrl(filePath);
                        } catch (Exception e) {
                        }
                    } else {
                        // An optional stylesheet file is prepended to the body. If it cannot be
                        // read, an empty string is used.
                        byte[] subBody = PropertyLoader.readFile(activity, "news_content.css");
                        String tableText = "";
                        if (subBody != null)
                            tableText = new String(subBody);

                        // The page is built as "<html>", then the CSS text, then the body, then
                        // "</body></html>". Any head or body tags must come from the CSS file or
                        // the body.
                        StringBuffer content = new StringBuffer().append("<html>").append(tableText).append(htmlBody).append("</body></html>");

                        String baseFileDirectory = activity.getFilesDir().getPath();
                        // The files directory is the base URL, so relative links in the HTML
                        // resolve against it.
                        webView.loadDataWithBaseURL("file://" + baseFileDirectory + "/", content.toString(), "text/html", "UTF-8", null);


                        updateNewsInfo();

                        resetScrollBar();
                    }
                    break;
                case 1:
                    // Sizes come from contentWidth. For example, 60 gives buttons 40 px wide and
                    // 120 px tall, with 30 px text stacked one character per line.
                    upButton.getLayoutParams().width = contentWidth * 2 / 3;
                    upButton.getLayoutParams().height = contentWidth * 2;
                    upButton.setLayoutParams(upButton.getLayoutParams());

                    upButton.setText("上\n一\n則");
                    upButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentWidth / 2);


                    downButton.getLayoutParams().width = contentWidth * 2 / 3;
                    downButton.getLayoutParams().height = contentWidth * 2;
                    downButton.setLayoutParams(downButton.getLayoutParams());
                    downButton.setText("下\n一\n則");
                    downButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentWidth / 2);
                    break;
                case 2:
                    // Stepping happens only when the scaled content is taller than the bottom of
                    // the visible area.
                    if (scaledContentHeight > viewportBottom) {
                        scrollingDown = true;

                        // A limit that is a multiple of 5 is moved in exact fifths. Otherwise each
                        // step is (limit - remainder) / 5 + 1, so five steps pass the end and are
                        // clamped.
                        topRemainder = maxScrollTop % 5;
                        scrollRemainder = maxScrollY % 5;

                        // The button and the page both move only while the button is below the
                        // top. At margin 0, the whole step is skipped.
                        if (((ViewGroup.MarginLayoutParams) scrollBarButton.getLayoutParams()).topMargin > 0) {
                            if (topRemainder == 0) {
                                // After moving toward the end, the offset is one step past what is
                                // shown. Subtracting two steps lands one step above the current
                                // margin. For example, with limit 100, margin 60 and offset 80,
                                // this gives 40.
                                if (scrollingUp && buttonTopOffset != maxScrollTop) {
                                    buttonTopOffset = buttonTopOffset - (maxScrollTop / 5) * 2;
                                }

                                // Starting from the bottom limit, the first step applies the
                                // margin one fifth above it. For example, 100 gives 80.
                                if (buttonTopOffset == maxScrollTop) {
                                    buttonTopOffset = maxScrollTop - (maxScrollTop / 5);
                                }

                                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) scrollBarButton.getLayoutParams();
                                params.topMargin = buttonTopOffset;
                                scrollBarButton.setLayoutParams(params);

                                // The offset is moved one step ahead after the margin is applied,
                                // ready for the next press.
                                if (buttonTopOffset != 0) {
                                    buttonTopOffset = buttonTopOffset - (maxScrollTop / 5);
                                }
                            } else if (topRemainder != 0) {
                                if (scrollingUp && buttonTopOffset != maxScrollTop) {
                                    // This is the same reversal with the rounded-up step. For
                                    // example, with limit 103 and a step of 21, an offset of 84
                                    // becomes 42.
                                    buttonTopOffset = buttonTopOffset - (((maxScrollTop - topRemainder) / 5) + 1) * 2;
                                }

                                if (buttonTopOffset == maxScrollTop) {
                                    buttonTopOffset = maxScrollTop - (((maxScrollTop - topRemainder) / 5) + 1);
                                }

                                // A step that would go to 0 or below sets the margin to 0 and pins
                                // the offset there.
                                if (buttonTopOffset > 0) {
                                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) scrollBarButton.getLayoutParams();
                                    params.topMargin = buttonTopOffset;
                                    scrollBarButton.setLayoutParams(params);

                                    buttonTopOffset = buttonTopOffset - (((maxScrollTop - topRemainder) / 5) + 1);
                                } else {
                                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) scrollBarButton.getLayoutParams();
                                    params.topMargin = 0;
                                    scrollBarButton.setLayoutParams(params);

                                    buttonTopOffset = 0;
                                }
                            }

                            // The page scroll follows the same stepping as the button, using
                            // maxScrollY in place of maxScrollTop.
                            if (scrollRemainder == 0) {
                                if (scrollingUp) {
                                    if (webScrollOffset != maxScrollY) {

                                        webScrollOffset = webScrollOffset - (maxScrollY / 5) * 2;
                                    }

                                    // The reversal is consumed here, not in the button part, so
                                    // later presses in this direction step normally.
                                    scrollingUp = false;
                                }

                                if (webScrollOffset == maxScrollY) {

                                    webScrollOffset = maxScrollY - (maxScrollY / 5);
                                }

                                // webScrollOffset is applied, then moved one step toward 0 for the
                                // next press.
                                webView.scrollTo(0, webScrollOffset);

                                if (webScrollOffset != 0) {

                                    webScrollOffset = webScrollOffset - (maxScrollY / 5);
                                }
                            } else if (scrollRemainder != 0) {
                                if (scrollingUp) {
                                    if (webScrollOffset != maxScrollY) {

                                        webScrollOffset = webScrollOffset - (((maxScrollY - scrollRemainder) / 5) + 1) * 2;
                                    }

                                    scrollingUp = false;
                                }

                                if (webScrollOffset == maxScrollY) {

                                    webScrollOffset = maxScrollY - (((maxScrollY - scrollRemainder) / 5) + 1);
                                }

                                // Clamped as for the button: an offset of 0 or below scrolls to
                                // the top and stays at 0.
                                if (webScrollOffset > 0) {

                                    webView.scrollTo(0, webScrollOffset);

                                    webScrollOffset = webScrollOffset - (((maxScrollY - scrollRemainder) / 5) + 1);
                                } else {

                                    webView.scrollTo(0, 0);

                                    webScrollOffset = 0;
                                }
                            }
                        }
                    }
                    break;
                case 3:
                    // This mirrors message 2 toward the limits. It sets scrollingUp so that a
                    // later message 2 can detect the reversal.
                    if (scaledContentHeight > viewportBottom) {
                        scrollingUp = true;

                        topRemainder = maxScrollTop % 5;
                        scrollRemainder = maxScrollY % 5;

                        // Nothing moves once the button margin has reached maxScrollTop, including
                        // the page scroll.
                        if (((ViewGroup.MarginLayoutParams) scrollBarButton.getLayoutParams()).topMargin < maxScrollTop) {
                            if (topRemainder == 0) {
                                // After moving toward the top, the offset is one step short of
                                // what is shown. Adding two steps lands one step below the current
                                // margin.
                                if (scrollingDown && buttonTopOffset != 0) {

                                    buttonTopOffset = buttonTopOffset + (maxScrollTop / 5) * 2;
                                }

                                // From the top, the first press applies one fifth. For example, a
                                // limit of 100 gives margins 20, 40, 60, 80 and then 100.
                                if (buttonTopOffset == 0) {
                                    buttonTopOffset = maxScrollTop / 5;
                                }

                                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) scrollBarButton.getLayoutParams();
                                params.topMargin = buttonTopOffset;
                                scrollBarButton.setLayoutParams(params);

                                if (buttonTopOffset != maxScrollTop) {

                                    buttonTopOffset = buttonTopOffset + (maxScrollTop / 5);
                                }
                            } else if (topRemainder != 0) {
                                if (scrollingDown && buttonTopOffset != 0) {

                                    buttonTopOffset = buttonTopOffset + (((maxScrollTop - topRemainder) / 5) + 1) * 2;
                                }

                                if (buttonTopOffset == 0) {
                                    // With a remainder, the first step is rounded up. For example,
                                    // a limit of 103 gives margins 21, 42, 63, 84 and then a clamp
                                    // to 103.
                                    buttonTopOffset = ((maxScrollTop - topRemainder) / 5) + 1;
                                }

                                // A next margin at or past the limit is clamped to maxScrollTop
                                // and held there.
                                if (buttonTopOffset < maxScrollTop) {
                                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) scrollBarButton.getLayoutParams();
                                    params.topMargin = buttonTopOffset;
                                    scrollBarButton.setLayoutParams(params);

                                    buttonTopOffset = buttonTopOffset + ((maxScrollTop - topRemainder) / 5) + 1;
                                } else {
                                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) scrollBarButton.getLayoutParams();
                                    params.topMargin = maxScrollTop;
                                    scrollBarButton.setLayoutParams(params);

                                    buttonTopOffset = maxScrollTop;
                                }
                            }

                            // The page scroll steps like the button. For example, a maxScrollY of
                            // 500 scrolls to 100, 200, 300, 400 and 500.
                            if (scrollRemainder == 0) {
                                if (scrollingDown) {
                                    if (webScrollOffset != 0) {
                                        webScrollOffset = webScrollOffset + (maxScrollY / 5) * 2;
                                    }

                                    scrollingDown = false;
                                }

                                // From the top of the page, the first press scrolls one fifth
                                // down.
                                if (webScrollOffset == 0) {

                                    webScrollOffset = maxScrollY / 5;
                                }

                                webView.scrollTo(0, webScrollOffset);

                                if (webScrollOffset != maxScrollY) {

                                    webScrollOffset = webScrollOffset + (maxScrollY / 5);
                                }
                            } else if (scrollRemainder != 0) {
                                if (scrollingDown) {
                                    if (webScrollOffset != 0) {
                                        webScrollOffset = webScrollOffset + (((maxScrollY - scrollRemainder) / 5) + 1) * 2;
                                    }

                                    scrollingDown = false;
                                }

                                if (webScrollOffset == 0) {
                                    webScrollOffset = ((maxScrollY - scrollRemainder) / 5) + 1;
                                }

                                // Once past the limit, the page scrolls exactly to maxScrollY and
                                // the offset stays there.
                                if (webScrollOffset < maxScrollY) {

                                    webView.scrollTo(0, webScrollOffset);

                                    webScrollOffset = webScrollOffset + ((maxScrollY - scrollRemainder) / 5) + 1;
                                } else {

                                    webView.scrollTo(0, maxScrollY);

                                    webScrollOffset = maxScrollY;
                                }
                            }
                        }
                    }
                    break;
                case 4:
                    // For example, a layout 400 px tall with a button 100 px tall lets the
                    // button's top margin range from 0 to 300.
                    maxScrollTop = scrollBarLayout.getHeight() - scrollBarButton.getHeight();

                    // This uses the viewport bottom captured in checkContentHeight, which includes
                    // the scroll position at that moment.
                    maxScrollY = scaledContentHeight - viewportBottom;
                    break;
                case 5:
                    // This re-enters the height poll scheduled by checkContentHeight.
                    checkContentHeight();
                    break;
                default:
                    return false;
            }
            return true;
        }
    });

    protected void resetScrollBar() {

        // Returns the button to the top. Posting to the UI thread makes the call valid from any
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) scrollBarButton.getLayoutParams();
                params.topMargin = 0;
                scrollBarButton.setLayoutParams(params);
            }
        });
    }

    private int contentHeight, scaledContentHeight, viewportBottom;
    private int screenHeight;

    private void checkContentHeight() {

        // While contentHeight is 0, the method reads it (or first clears firstLoad) and polls
        // again 200 ms later. The limits are computed only on a later call, after a nonzero height
        // has been stored, so at least two passes are needed.
        if (contentHeight == 0) {

            if (firstLoad)
                contentHeight = webView.getContentHeight();
            else
                firstLoad = true;

            // Polling continues every 200 ms for as long as the WebView reports a height of 0.
            scrollHandler.sendEmptyMessageDelayed(5, 200l);
        } else {

            // The height is read again here, because the page may have grown since the value that
            // ended polling.
            contentHeight = webView.getContentHeight();

            // The content height is multiplied by a scale and the product truncated to int:
            // webView.getScale() below API 18, otherwise the display density. Example: a content
            // height of 500 with a factor of 2 gives 1000.
            if (Build.VERSION.SDK_INT < 18) {
                scaledContentHeight = (int) (contentHeight * webView.getScale());
            } else {
                scaledContentHeight = (int) (contentHeight * getResources().getDisplayMetrics().density);
            }

            // This is the bottom edge of the visible area in content pixels. Messages 2 and 3
            // compare it with scaledContentHeight to decide whether scrolling is possible.
            viewportBottom = webView.getHeight() + webView.getScrollY();

            // Message 4 turns these values into the button and page scroll limits.
            scrollHandler.sendEmptyMessage(4);
        }
    }

    private void updateNewsInfo() {
        StringBuffer dateBuffer = new StringBuffer();
        // Characters 4 to 11 of column 0 are formatted as two-character groups. For example,
        // "abcdefgh" at those positions becomes "ab/cd ef:gh". Values shorter than 12 characters
        // throw StringIndexOutOfBoundsException.
        dateBuffer.append(newsRows[newsIndex][0].substring(4, 6)).append("/").
                append(newsRows[newsIndex][0].substring(6, 8)).append(" ").
                append(newsRows[newsIndex][0].substring(8, 10)).append(":").
                append(newsRows[newsIndex][0].substring(10, 12));

        dateText.setText(dateBuffer.toString());

        // The page number is 1-based. For example, index 0 shows "1".
        ViewUtil.setFitTextColor(pageNumberText, "" + (newsIndex + 1), pageCountTextSize, ViewUtil.getTextSize(activity, 10), Color.WHITE);
        // 當 newsRows >= 100 最多只會顯示 99 則
        if (newsRows.length >= 100) {
            // The total shown is capped at 99, matching the largest reachable index of 98.
            ViewUtil.setFitTextColor(pageTotalText, "99", pageCountTextSize, ViewUtil.getTextSize(activity, 10), Color.WHITE);
        } else {
            ViewUtil.setFitTextColor(pageTotalText, "" + newsRows.length, pageCountTextSize, ViewUtil.getTextSize(activity, 10), Color.WHITE);
        }

        // Column 4 of the row is used as the headline.
        titleText.setText(newsRows[newsIndex][4]);
    }
}
