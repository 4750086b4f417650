/*
 * Shows a news feed in two stages: a list of headlines fetched from the server, then the text of
 * one item fetched when its row is tapped. onCreateView sends the list request and builds an empty
 * black vertical layout. The reply is parsed into newsRows, and uiHandler message 0x1 has
 * showContent add a ListView to that layout. Tapping a row saves the scroll position, requests
 * that item's content and, through message 0x2, hands it to the host as an event bundle. Zoom
 * buttons in the custom action bar move a font step that is kept in PreferenceStore and applied to
 * whichever view is showing.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.object.NewsRowHolder;
import com.drateto.function.util.FunctionUtil;
import com.drateto.loginflow.LoginChecker;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.dialog.DialogHelper;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;

public class NewsFragment extends BaseFragment {
    private String newsType, subType, category, newsFunctionName;
    /**
     * fontSizePx is always recomputed as baseFontSize + fontStep * fontStepPx. With the base of 18
     * and steps of 4, the zoom buttons stop raising it at step 5 (38) and stop lowering it at step
     * -2 (10).
     */
    private int fontSizePx, baseFontSize, fontStep = 0, scrollPosition, fontStepPx = 4;
    /**
     * One String[] per headline. Column 0 holds the timestamp digits, column 1 the key sent in the
     * content request, and column 4 the headline text, which is also used as the detail title.
     */
    private String[][] newsRows;
    private String detailTitle = null, detailContent = null;
    private String functionId;
    private WebView webView;
    private View rootLayout = null;
    private View actionBarView = null;
    /**
     * showList is true while the list is the current view: loadNewsList sets it and a row tap
     * clears it. It decides what zoom resizes and what showContent builds, and it is sent as
     * isTitle. chargeConfirmed is set when the user accepts the charge dialog.
     */
    private boolean showList = true, chargeConfirmed;
    /**
     * Handler(Callback) binds to the Looper of the thread that constructs the fragment. The
     * network callbacks post here instead of touching views themselves.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            // Sent after the list reply has been parsed into newsRows.
            case 0x1:
                showContent();
                return true;
            // Sent after a tapped item's content is decoded. Rather than drawing the detail here,
            // it passes the content, title, function name, category and showList to the host,
            // which restores state from the bundle and reloads.
            case 0x2:
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "L_MB_MTK_CONTENT");

                Bundle config = new Bundle();
                config.putString("newsContent", detailContent);
                config.putString("detailTitle", detailTitle);
                config.putString("functionName", newsFunctionName);
                // The feed's category: "W" has the detail page show the content as HTML.
                config.putString("contentType", category);
                config.putBoolean("isTitle", showList);

                bundle.putBundle("Config", config);

                host.restoreState(bundle);
                host.reloadPage();
                return true;
            }
            return false;
        }
    });

    /**
     * Restores the zoom step saved by an earlier session. For example, a stored "2" gives 18 + 2 *
     * 4 = 26.
     */
    private void initFontSize() {
        baseFontSize = 18;
        fontSizePx = baseFontSize;
        String fontstepStr = PreferenceStore.get(activity, "NEWS_FONT_SIZE");
        if (fontstepStr != null) {
            // The stored text is always written with Integer.toString in this class; text that is
            // not an integer would make parseInt throw NumberFormatException.
            fontStep = Integer.parseInt(fontstepStr);
            fontSizePx = baseFontSize + (fontStep * fontStepPx);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        textProperties = PropertyLoader.loadProperties(activity);
        configProperties = PropertyLoader.loadConfigProperties(activity);
        newsFunctionName = config.getString("functionName");
        functionId = config.getString("functionID");
        // functionID must split on "_" into at least three parts, or the indexing throws
        // ArrayIndexOutOfBoundsException; any extra parts are ignored. For example, "W_a_b" gives
        // category W, newsType a and subType b.
        String[] parts = functionId.split("_");
        category = parts[0];
        newsType = parts[1];
        subType = parts[2];

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The list request goes out before rootLayout is built further down. The reply reaches
        // rootLayout only through a queued uiHandler message.
        loadNewsList();
        initFontSize();

        // Build 3 uses the two-button bar and the other builds use the zoom-style bar. Both tag
        // their zoom buttons "btnSmall" and "btnBig", which is what zoomClickListener dispatches
        // on.
        if (GlobalConfig.buildNumber == 3) {
            actionBarView = inflater.inflate(R.layout.actionbar_normal_v2_two_button, container, false);
            Button left = (Button) actionBarView.findViewById(R.id.left);

            left.setBackgroundResource(R.drawable.btn_back_2);
            TextView tv = (TextView) actionBarView.findViewById(R.id.text);

            Button btnLeft = (Button) actionBarView.findViewById(R.id.button_left);
            Button btnRight = (Button) actionBarView.findViewById(R.id.button_right);
            btnLeft.setTag("btnSmall");
            btnLeft.setText(R.string.BtnZoomDown);
            btnRight.setTag("btnBig");
            btnRight.setText(R.string.BtnZoomUp);
            btnLeft.setOnClickListener(zoomClickListener);
            btnRight.setOnClickListener(zoomClickListener);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getNavigator().back();
                }
            });

            tv.setTextColor(Color.WHITE);

            tv.setText(newsFunctionName);

        }
        else {
            actionBarView = inflater.inflate(R.layout.actionbar_style_zoom, container, false);

            DratetoActionBarButton back = (DratetoActionBarButton) actionBarView.findViewById(R.id.actionbar_left);
            back.setText(textProperties.getProperty("BACK", ""));
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getNavigator().back();
                }
            });

            DratetoTextView title = (DratetoTextView) actionBarView.findViewById(R.id.actionbar_title);
            title.setTextSize(ViewUtil.getScaledTextSize(activity, 20));
            title.setGravity(Gravity.CENTER);
            title.setText(newsFunctionName);

            DratetoActionBarButton right = (DratetoActionBarButton) actionBarView.findViewById(R.id.actionbar_zoom_right);

            DratetoActionBarButton left = (DratetoActionBarButton) actionBarView.findViewById(R.id.actionbar_zoom_left);
            left.setText(activity.getResources().getString(R.string.BtnZoomDown));
            right.setText(activity.getResources().getString(R.string.BtnZoomUp));

            left.setTag("btnSmall");
            right.setTag("btnBig");
            left.setOnClickListener(zoomClickListener);
            right.setOnClickListener(zoomClickListener);
        }
        getActionBar().setShowHomeEnabled(true);
        getActionBar().setShowTitleEnabled(false);

        getActionBar().setBackground(null);
        getActionBar().setCustomView(actionBarView);

        // Starts empty; showContent appends either the list or the detail layout to it.
        LinearLayout ll = new LinearLayout(activity);
        ll.setOrientation(LinearLayout.VERTICAL);

        ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        rootLayout = ll;
        rootLayout.setBackgroundColor(Color.BLACK);
        return rootLayout;
    }

    /**
     * Dispatches on the button tag, moves fontStep by one within its bounds, resizes the visible
     * text and saves the step. A click at a bound changes nothing and saves nothing.
     */
    private View.OnClickListener zoomClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            String tag = (String) v.getTag();
            if (tag.equals("btnBig")) {
                // The step rises only while the next step is below 6, so its largest value is 5.
                if ((fontStep + 1) < 6) {
                    fontStep++;
                    fontSizePx = (baseFontSize + (fontStep * fontStepPx));
                    if (showList) {
                        // Finds the list by the id showContent gave it. Before the list exists,
                        // only the step changes, and the new size takes effect when showContent
                        // builds the adapter from fontSizePx.
                        ListView newsList = (ListView) activity.findViewById(0x7BC);
                        if (newsList != null) {
                            NewsAdapter adapter = (NewsAdapter) newsList.getAdapter();
                            adapter.setFontSize(fontSizePx);
                            adapter.notifyDataSetChanged();
                            newsList.setAdapter(adapter);

                        }
                    }
                    else {
                        // The detail views are found by their layout ids in the activity; the
                        // title and the content both get the new size in dip.
                        TextView detailTitle = (TextView) activity.findViewById(R.id.news_details_title);
                        TextView detailContent = (TextView) activity.findViewById(R.id.news_details_content);
                        if (detailTitle != null && detailContent != null) {
                            detailTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizePx);
                            detailContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizePx);
                        }
                    }
                    // Saves the step on every change, so the size survives leaving the page.
                    PreferenceStore.put(activity, "NEWS_FONT_SIZE", Integer.toString(fontStep));
                }
            }
            else if (tag.equals("btnSmall")) {
                // The step falls only while the next step is above -3, so its smallest value is
                // -2.
                if ((fontStep - 1) > -3) {
                    fontStep--;
                    fontSizePx = (baseFontSize + (fontStep * fontStepPx));
                    if (showList) {
                        ListView newsList = (ListView) activity.findViewById(0x7BC);
                        if (newsList != null) {
                            NewsAdapter adapter = (NewsAdapter) newsList.getAdapter();
                            adapter.setFontSize(fontSizePx);
                            adapter.notifyDataSetChanged();
                            newsList.setAdapter(adapter);

                        }
                    }
                    else {
                        TextView detailTitle = (TextView) activity.findViewById(R.id.news_details_title);
                        TextView detailContent = (TextView) activity.findViewById(R.id.news_details_content);
                        if (detailTitle != null && detailContent != null) {
                            detailTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizePx);
                            detailContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizePx);
                        }
                    }
                    PreferenceStore.put(activity, "NEWS_FONT_SIZE", Integer.toString(fontStep));
                }
            }
            else {
                Log.e("L_MB_MTK", "onClick->tag Error!");
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        PreferenceStore.put(activity, "NEWS_FONT_SIZE", Integer.toString(fontStep));
    }

    /**
     * Sends the headline list request for newsType and subType. Success fills newsRows and posts
     * message 0x1; an error or a timeout shows a toast instead.
     */
    public void loadNewsList() {
        host.updateUi();
        showList = true;
        String command = RequestBuilder.getInstance().buildListRequest(newsType, subType, "50");
        int token = PublishTelegram.getInstance().send("S", command, new TelegramCallback() {

            @Override
            public void onResponse(TelegramResponse response) {
                // Success needs both statusCode and errorCode to be 0. Otherwise the server's
                // errorMessage is shown and newsRows keeps its old value.
                if (response.statusCode == 0 && response.errorCode == 0) {
                    newsRows = ParserTelegram.parseNewsRows(PropertyLoader.toText(response.payload));
                    uiHandler.sendEmptyMessage(0x1);
                }
                else {
                    ToastUtil.showToast(activity, response.errorMessage);
                }
                // Every outcome ends with host.reloadPage(): success, error, timeout, and a
                // negative token from send.
                host.reloadPage();
            }

            @Override
            public void onTimeout() {
                ToastUtil.showToast(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                host.reloadPage();
            }
        });

        // A negative token means send failed at once; getResourceText turns the token into a
        // message.
        if (token < 0) {
            ToastUtil.showToast(activity, getResourceText(token));
            host.reloadPage();
        }
    }

    /**
     * Appends a view to rootLayout: the headline list while showList is true, otherwise the detail
     * layout for detailTitle and detailContent.
     */
    public void showContent() {
        if (showList) {
            // Cache hint 0 is transparent, so the black root background shows while scrolling. The
            // id lets zoomClickListener find this list with activity.findViewById.
            ListView newsList = new ListView(activity);
            newsList.setCacheColorHint(0);
            newsList.setId(0x7BC);
            newsList.setAdapter(new NewsAdapter(fontSizePx));
            newsList.setOnItemClickListener(itemClickListener);
            newsList.setOnItemLongClickListener(itemLongClickListener);

            newsList.requestFocus();
            ((ViewGroup) rootLayout).addView(newsList);

            // Returns to the first visible row saved by itemClickListener; it is 0 before any row
            // is tapped.
            newsList.setSelection(scrollPosition);
        }
        else {
            LayoutInflater inflater = activity.getLayoutInflater();
            View newsDetailLayout = inflater.inflate(R.layout.news_details, null);
            TextView detailTitle = (TextView) newsDetailLayout.findViewById(R.id.news_details_title);
            detailTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (fontSizePx));
            detailTitle.setText(this.detailTitle);
            TextView detailContent = (TextView) newsDetailLayout.findViewById(R.id.news_details_content);
            webView = (WebView) newsDetailLayout.findViewById(R.id.news_detail_html);
            // Category "W" renders the content as HTML in the WebView, with NewsWebViewClient
            // screening links. Any other category shows plain wrapped text in the scroll view.
            if (category != null && category.equals("W")) {
                webView.setVisibility(View.VISIBLE);

                webView.setWebViewClient(new NewsWebViewClient());

                // 支援javascript
                webView.getSettings().setJavaScriptEnabled(true);
                // 支援内置缩放
                webView.getSettings().setBuiltInZoomControls(true);
                // VERSION.SDK is the API level as a string; the wide viewport is turned on only
                // above level 8.
                if (Integer.parseInt(android.os.Build.VERSION.SDK) > 8) {
                    webView.getSettings().setUseWideViewPort(true);
                }
                webView.requestFocus();
                // The local TextView named detailContent hides the field, so the field is reached
                // through NewsFragment.this. The HTML is loaded with "about:blank" as the base.
                webView.loadDataWithBaseURL("about:blank", NewsFragment.this.detailContent, "text/html", "utf-8", null);

            }
            else {
                // Wraps the text to the full screen width at the current font size, scaled by
                // ViewUtil.
                newsDetailLayout.findViewById(R.id.news_details_scroll).setVisibility(View.VISIBLE);
                ViewUtil.setWrappedText(detailContent, NewsFragment.this.detailContent, (int) ViewUtil.getScreenWidth(activity),
                        ViewUtil.getScaledTextSize(activity, (fontSizePx)));
            }

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            ((ViewGroup) rootLayout).addView(newsDetailLayout, lp);
        }
    }

    /**
     * Decides which links inside HTML content may load. Returning true stops the WebView from
     * loading the link itself.
     */
    private class NewsWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // A charge prompt applies only when the URL is longer than 5 characters, has no
            // "free;" tag, and LoginChecker.getLoginState() is nonzero.
            if (url.length() > 5 && url.indexOf("free;") < 0 && LoginChecker.getLoginState() != 0) {
                if (!chargeConfirmed) {

                    DialogHelper.showConfirm(activity, android.R.drawable.ic_dialog_alert,
                            textProperties.getProperty("MSG_NOTIFICATION"), textProperties.getProperty("TO_SAY_CHARGE"),
                            textProperties.getProperty("OK"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // On OK the flag is set before loading, so the next navigation
                                    // this client sees passes without the dialog. Cancel only
                                    // closes the dialog and the link is not opened.
                                    chargeConfirmed = true;

                                    view.loadUrl(stripFreeTag(url));

                                }
                            }, textProperties.getProperty("CANCEL"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                }
                            }).show();

                    return true;
                }
            }
            // A tagged URL is loaded with the tag and everything before it removed, and the
            // original navigation is cancelled.
            if (true == hasFreeTag(url)) {
                String newurl = stripFreeTag(url);

                view.loadUrl(newurl);
                chargeConfirmed = false;
                return true;
            }
            // Clearing the flag here means one confirmation covers only one navigation.
            chargeConfirmed = false;
            return false;
        }

        /**
         * 是否含有免费标记
         * 
         * @param url
         */
        private boolean hasFreeTag(String url) {
            // Needs more than 5 characters, so a URL that is exactly "free;" does not count; the
            // tag may appear anywhere in the URL.
            return (url.length() > 5 && url.indexOf("free;") > -1);
        }

        /**
         * 移除免费标记
         * 
         * @param url
         */
        private String stripFreeTag(String url) {
            String newUrl = url;

            if (true == hasFreeTag(url)) {
                // Keeps what follows the first "free;", since 5 is the tag's length. For example,
                // "abcfree;page" becomes "page".
                newUrl = newUrl.substring(url.indexOf("free;") + 5);
            }
            return newUrl;
        }
    }

    /**
     * Builds headline rows from newsRows at the font size it was last given; zoomClickListener
     * updates that size and redraws.
     */
    private class NewsAdapter extends BaseAdapter {
        private float fontSize;

        public NewsAdapter(float fontSize) {
            this.fontSize = fontSize;
        }

        public void setFontSize(int fontSize) {
            this.fontSize = fontSize;
        }

        @Override
        public int getCount() {
            // Shows no rows until a list reply has filled newsRows.
            return newsRows != null ? newsRows.length : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself (boxed), not the row data.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            NewsRowHolder holder;

            // Inflates a row only when no recycled view is offered; the holder kept in the tag
            // saves repeating the lookups.
            if (convertView == null) {

                convertView = activity.getLayoutInflater().inflate(R.layout.news_row, parent, false);
                holder = new NewsRowHolder(convertView);
                convertView.setTag(holder);
                holder.bindViews(convertView);
            }
            else {
                holder = (NewsRowHolder) convertView.getTag();
            }

            TextView date = holder.getDateView();
            TextView contentView = holder.getContentView();

            date.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

            // Column 0 must have at least 12 characters, or substring throws. Characters 0–3 are
            // skipped; for example, "ABCDEFGHIJKL" is shown as "EF/GH IJ:KL".
            String newsDate = newsRows[position][0];

            // newsDate holds the timestamp digits; shown as MM/dd HH:mm
            date.setText(newsDate.substring(4, 6) + "/" + newsDate.substring(6, 8) + " " + newsDate.substring(8, 10) + ":"
                    + newsDate.substring(10, 12));
            contentView.setText(newsRows[position][4]);
            return convertView;
        }
    }

    /**
     * Opens a tapped headline by requesting its content. Success stores the text in detailContent
     * and posts message 0x2; an error or a timeout shows a toast instead.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // showList is cleared before the request, so zoom now targets the detail views and the
            // 0x2 bundle carries isTitle false.
            showList = false;
            // Saves the list position so that showContent can scroll back to it with setSelection.
            scrollPosition = parent.getFirstVisiblePosition();
            detailTitle = newsRows[position][4];
            host.updateUi();

            // The content is requested by the row's column 1 key within the current newsType.
            String command = RequestBuilder.getInstance().buildContentRequest(newsType, newsRows[position][1]);
            int token = PublishTelegram.getInstance().send("S", command, new TelegramCallback() {

                @Override
                public void onResponse(TelegramResponse response) {
                    if (response.statusCode == 0 && response.errorCode == 0) {
                        // Decodes the whole payload; uiHandler reads the result from the
                        // detailContent field.
                        detailContent = FunctionUtil.decodeBytes(response.payload, 0, response.payload.length);
                        uiHandler.sendEmptyMessage(0x2);
                    }
                    else {
                        ToastUtil.showToast(activity, response.errorMessage);
                    }
                    host.reloadPage();
                }

                @Override
                public void onTimeout() {
                    ToastUtil.showToast(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    host.reloadPage();
                }
            });

            if (token < 0) {
                ToastUtil.showToast(activity, getResourceText(token));
                host.reloadPage();
            }

        }

    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Returning false leaves the long press unhandled.
            return false;
        }
    };
}
