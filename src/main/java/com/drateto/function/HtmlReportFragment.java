/*
 * Shows a per-stock report as HTML in a web view. requestStockData sends a "TDATA" telegram for
 * the current item and sidecCode, and parses the reply into the tdData bundle. Message 5 then
 * fills the template file sidecFile + ".lst" with those values and wraps it with the CSS text
 * before loading it. A handler turns callbacks and observer events into numbered messages so view
 * changes run on its looper. In composite mode the item comes from FunctionUtil.getArguments,
 * window observers are registered and double taps go to the owner fragment or the observer
 * registry. Standalone mode builds its own action bar with a back button and takes the item from
 * config or saved state.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramConfig;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;

import com.drateto.function.object.AppState;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.function.object.StockItemListener;
import com.drateto.function.util.FunctionUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoWebView;
import com.drateto.widget.dialog.DialogHelper;

public class HtmlReportFragment extends BaseFragment implements StockItemListener {
    private DratetoWebView webView;
    private RelativeLayout progressBar;
    private RelativeLayout notSupportView;
    /**
     * Stock whose report is shown; requestStockData does nothing but show the not-supported view
     * while it is null or has a detail.
     */
    private STKItem currentItem;
    /**
     * Contents of CSS.lst with every '#' removed, read once in onResumeFragment and kept for later
     * renders.
     */
    private String cssContent;
    /**
     * Values keyed by template placeholder names, from ParserTelegram.parse of the last successful
     * reply; fillTemplate reads it.
     */
    private Bundle tdData;
    protected String sidecFile;
    protected String sidecCode;
    protected String sidecName;
    protected String titleName;
    private String lastCode;
    private View rootView;
    private View actionBarView;
    /**
     * Bound to the looper of the thread that creates the fragment. Codes: 1 hides progress, 2
     * shows it, 3 shows msg.obj as a dialog, 4 clears the page and requests again, 5 renders the
     * template, 6 reacts to window touches, 0 is a no-op. Any other code returns false as
     * unhandled.
     */
    private Handler handler = new Handler(new Handler.Callback(){

        @Override
        public boolean handleMessage(Message msg) {
            boolean result = true;

            switch (msg.what) {
            case 0:
                break;
            case 3:
                DialogHelper.showMessage(activity, (String) msg.obj, null).show();
                break;

            case 6:
                // Only when the page stored in config differs from the current page index does a
                // touch-down hide the whole root view; any other touch state shows it again.
                if (config.getInt("PAGE ") != FunctionUtil.getPageIndex(config)) {
                    if (msg.getData().getString("TOUCH ").equals("TOUCH_DOWN ")) {
                        rootView.setVisibility(View.GONE);
                    } else {
                        rootView.setVisibility(View.VISIBLE);
                    }
                }

                break;
            case 1:
                host.dismissProgress();
                progressBar.setVisibility(View.INVISIBLE);
                break;
            case 4:
                clearWebView();
                requestStockData();
                break;
            case 5:
                loadSidecFile();
                break;
            case 2:
                progressBar.setVisibility(View.VISIBLE);
                break;
            default:
                result = false;
                break;
            }

            return result;
        }

    });

    /**
     * One handler is shared by the root view and the web view through a GestureDetector, so a
     * double tap on either is treated the same way.
     */
    private class DoubleTapHandler extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // On build 3 a double tap asks the owner fragment for result 100 with the "Area" value
            // in simple layouts, or 101 otherwise. Other builds notify a window change for this
            // fragment's frame, and with no "FRAME" in config the tap is consumed and nothing else
            // happens.
            if (GlobalConfig.buildNumber == 3) {
                if (config.getBoolean("Simple")) {
                    getOwnerFragment().dispatchResult(100, config.getInt("Area"), null);
                } else {
                    getOwnerFragment().dispatchResult(101, 0, null);
                }
            } else {
                String frameId = config.getString("FRAME");
                if (frameId == null) {
                    return true;
                }
                Bundle grid = new Bundle();
                grid.putString("FRAME", frameId);
                AppState.ObserverRegistry.notify(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, grid, null);
            }

            return true;
        }

    }

    /**
     * Returns null when the file cannot be read. After all '#' are removed, the text is scanned
     * for pairs of delimiter character 31: the text between a pair is a tdData key replaced by its
     * value, or by "--" when absent, with '%' turned into '％'. For example, "A", delimiter,
     * "PRICE", delimiter, "B" with PRICE mapped to "5%" gives "A5％B". A delimiter with no partner
     * is dropped and the rest is copied as is.
     */
    private String fillTemplate(String fileName) {
        byte[] data = PropertyLoader.readFile(activity, fileName);
        if (data == null) return null;
        StringBuilder builder = new StringBuilder();
        String text = new String(data).replaceAll("#", ""); // drop sharp signs (#)
        int start = 0, index = 0;
        String[] temp = new String[2];
        for (index = text.indexOf(31), start = 0; index != -1; index = text.indexOf(31, start)) {
            // 0x1f
            temp[0] = text.substring(start, index);
            int end = text.indexOf(31, index + 1);
            if (end != -1) {
                temp[1] = text.substring(index + 1, end);
                if (tdData.containsKey(temp[1])) {
                    temp[1] = tdData.getString(temp[1]);
                } else {
                    temp[1] = "--";
                }
                builder.append(temp[0]);
                builder.append(temp[1].replaceAll("%", "％")); // full-width percent sign
                // Scanning resumes after the closing delimiter, so the next opening delimiter is
                // searched from there.
                start = end + 1;
            } else {
                temp[0] = text.substring(start, index);
                temp[1] = text.substring(index + 1);
                builder.append(temp[0]);
                builder.append(temp[1]);
                // Setting start to the text length ends the loop, because indexOf from the end
                // returns -1, and also skips the tail copy below.
                start = text.length();
            }
        }
        // Copies any text after the last closing delimiter, or the whole text when it has no
        // delimiter.
        if (start < text.length()) {
            builder.append(text.substring(start));
        }

        return builder.toString();
    }

    private void clearWebView() {
        // Loads an empty document so an earlier report is not left showing while a new one is
        // requested.
        webView.loadDataWithBaseURL("about:blank", "", "text/html", "utf-8", null);
    }

    /**
     * Called from onResumeFragment because onPauseFragment removes both touch listeners.
     */
    private void attachTouchListeners() {
        final GestureDetector gestureDetector = new GestureDetector(activity, new DoubleTapHandler());
        View.OnTouchListener listener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };
        rootView.setOnTouchListener(listener);
        webView.setOnTouchListener(listener);
    }

    /**
     * Only the closing body tag is appended here, so any opening head and body markup must come
     * from cssContent or the template text.
     */
    private String wrapHtml(String text) {
        StringBuilder builder = new StringBuilder();
        builder.append("<html>");
        builder.append(cssContent);
        builder.append(text);
        builder.append("</body></html>");
        return builder.toString();
    }

    /**
     * Renders the template with the current tdData; a missing template file gives a toast naming
     * it and returns false, and the web view is left unchanged.
     */
    private boolean loadSidecFile() {
        String newText = fillTemplate(sidecFile + ".lst");
        if (newText == null) {
            ToastUtil.showToast(activity, "Read " + sidecFile + ".lst Fail");
            return false;
        }
        newText = wrapHtml(newText);
        webView.loadDataWithBaseURL("about:blank", newText, "text/html", "utf-8", null);
        return true;
    }

    private void requestStockData() {
        // Reports are sent only for markets "01" and "02" and never for sub type "ZZ"; every other
        // case, including a null item or one with a detail, shows the not-supported text instead.
        if (currentItem != null && currentItem.detail == null) {
            String market = (currentItem.marketType == null) ? "" : currentItem.marketType;
            String subMarket = (currentItem.subType == null) ? "" : currentItem.subType;
            if ((!market.equals("01") && !market.equals("02")) || subMarket.equals("ZZ")) {
            	TextView tv=(TextView)notSupportView.findViewWithTag("Text");
            	tv.setText(String.format(textProperties.getProperty("FUNCTION_NOT_SUPPORT_1"),titleName));
                notSupportView.setVisibility(View.VISIBLE);
            } else {
                notSupportView.setVisibility(View.INVISIBLE);
                if (composite) {
                    // Only composite mode drives the layout's own progress bar; both modes dismiss
                    // the host's progress when the request ends.
                    handler.sendEmptyMessage(2);
                }
                int result = PublishTelegram.getInstance().send("S", RequestBuilder.create().setParams(currentItem.code, "", "00000000000000", "", sidecCode, "Y"), "TDATA", new TelegramCallback() {

                    @Override
                    public void onResponse(TelegramResponse rsp) {
                        host.dismissProgress();

                        if (composite) {
                            handler.sendEmptyMessage(1);
                        }
                        // Success needs both result and sub code to be 0. Parsing is done here,
                        // but rendering is handed to the handler as message 5 rather than done
                        // inside the callback.
                        if (rsp.resultCode == 0 && rsp.subCode == 0) {
                            String buffer = PropertyLoader.decodeBytes(rsp.data);
                            tdData = ParserTelegram.parse(FunctionUtil.toText(buffer));
                            handler.sendEmptyMessage(5);
                        } else {
                            ToastUtil.showError(activity, rsp.message);
                        }
                    }

                    @Override
                    public void onTimeout() {
                        host.dismissProgress();

                        if (composite) {
                            handler.sendEmptyMessage(1);
                        }
                        // A timeout shows a dialog only in standalone mode; composite mode just
                        // hides its progress bar.
                        if (!composite) {
                            Message msg = new Message();
                            msg.what = 3;
                            msg.obj = textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT");
                            handler.sendMessage(msg);
                        }
                    }
                }, TelegramConfig.options);
                // A negative return means the request was not sent, so no callback will clear the
                // progress; it is cleared here and the code's resource text is shown.
                if (result < 0) {
                    ToastUtil.showError(activity, getResourceText(result));
                    host.dismissProgress();
                    if (composite) {
                        handler.sendEmptyMessage(1);
                    }
                }
            }
        } else {
        	TextView tv=(TextView)notSupportView.findViewWithTag("Text");
        	tv.setText(String.format(textProperties.getProperty("FUNCTION_NOT_SUPPORT_1"),titleName));
            notSupportView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemSelected2(STKItem item) {
        currentItem = item;
    }

    @Override
    public void onPairSelected(STKItem item1, STKItem item2) {

    }

    @Override
    public void onStartFragment(Bundle savedInstanceState) {
        super.onStartFragment(savedInstanceState);
        // Build 0 composite hides the action bar. In build 3 composite mode a "Medium" layout
        // reports result 1, and otherwise a "Simple" one reports 111 with "Area", both passing
        // "FunctionCode" in the intent.
        if (GlobalConfig.buildNumber == 0 && composite) {
            getActionBar().hide();
        }
        if (!composite || GlobalConfig.buildNumber != 3) {

        } else {
            if (config.getBoolean("Medium")) {
                Intent intent = new Intent();
                intent.putExtra("FunctionCode", config.getString("FunctionCode"));
                getOwnerFragment().dispatchResult(1, 0, intent);
            } else if (config.getBoolean("Simple")) {
                Intent intent = new Intent();
                intent.putExtra("FunctionCode", config.getString("FunctionCode"));
                getOwnerFragment().dispatchResult(111, config.getInt("Area"), intent);
            }

        }
        // Composite mode on builds other than 0 requests data here only when the fragment is shown
        // to the user.
        if (composite && GlobalConfig.buildNumber != 0 && isShownToUser()) {
            requestStockData();
        }
    }

    @Override
    public void onCreateFragment(Bundle savedInstanceState) {
        super.onCreateFragment(savedInstanceState);
        // On first creation a standalone fragment takes its item from config "stkItem", replacing
        // the new STKItem built just before, and tdData starts empty so fillTemplate has a bundle.
        // On restore, tdData and the title and sidec fields come from onSaveState, while composite
        // mode always reads the item from the arguments again.
        if (savedInstanceState == null) {
            if (composite) {
                currentItem = FunctionUtil.getArguments().getParcelable(ArgumentKeys.BundleKeys.STOCK_ITEM);
            } else {
                currentItem = new STKItem();
                currentItem = config.getParcelable("stkItem");
            }
            tdData = new Bundle();
        } else {
            if (composite) {
                currentItem = FunctionUtil.getArguments().getParcelable(ArgumentKeys.BundleKeys.STOCK_ITEM);
                tdData = savedInstanceState.getBundle("TDData");
            } else {
                currentItem = savedInstanceState.getParcelable("stkItem");
                tdData = savedInstanceState.getBundle("TDData");
            }
            titleName = savedInstanceState.getString("TitleName");
            sidecCode = savedInstanceState.getString("SIDECCode");
            sidecFile = savedInstanceState.getString("SIDECFile");
            sidecName = savedInstanceState.getString("SIDECName");
        }
    }

    @Override
    public void onRefresh() {
        // Drops every pending message, including a queued render, dialog or reload.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!composite) {
            // Standalone mode sets pendingListener before the base view setup runs.
            pendingListener = true;
            super.onCreateView(inflater, container, savedInstanceState);
        }
        textProperties = PropertyLoader.loadProperties(activity);

        if (composite) {

            config.getInt("STATUS", 0);
            AppState.ObserverRegistry.register(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppState.ObserverRegistry.register(this, EnumSet.ObserverType.WINDOW_TOUCH);
        } else {
            // action bar
            getActionBar().setDisplayOptions(16);

            View leftButton;
            if (GlobalConfig.buildNumber == 3) {
                actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);
                TextView titleView = (TextView) actionBarView.findViewById(IdRes.text);
                leftButton = actionBarView.findViewById(IdRes.left);

                // set left button
                leftButton.setBackgroundResource(DrawableRes.btn_back_2);


                // The title uses titleName as it is at this point, so it must be set before the
                // view is created.
                titleView.setText(titleName);
            } else {
                actionBarView = inflater.inflate(LayoutRes.actionbar_style_simple, container, false);
                DratetoTextView titleView = (DratetoTextView) actionBarView.findViewById(IdRes.actionbar_title);
                leftButton = actionBarView.findViewById(IdRes.actionbar_left);

                // set left button
                ((DratetoActionBarButton) leftButton).setText(textProperties.getProperty("BACK", ""));
                titleView.setTextSize(ViewUtil.getScaledSize(activity, 20));
                titleView.setGravity(android.view.Gravity.CENTER);


                titleView.setText(titleName);
            }

            leftButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The back button pops the host's back stack, so it works the same way on both
                    // action bar styles.
                    getFragmentHost().popBack();
                }
            });

            getActionBar().setCustomView(actionBarView);
            getActionBar().show();
        }

        rootView = inflater.inflate(LayoutRes.fragment_trend_and_finance_analysis, container, false);
        if (GlobalConfig.buildNumber == 3) {
            rootView.setBackgroundColor(Color.TRANSPARENT);
        } else {
        	if(GlobalConfig.buildNumber==0){
        		rootView.setBackgroundColor(0);
        	}
        }
        
        progressBar = (RelativeLayout) rootView.findViewWithTag("ProgressBar");
        notSupportView = (RelativeLayout) rootView.findViewWithTag("ViewNotSupport");
        ((TextView) (notSupportView.findViewWithTag("Text"))).setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getScaledSize(activity, 16));
        
        TextView tv=(TextView)notSupportView.findViewWithTag("Text");
    	// The not-supported text is filled here with titleName; requestStockData and
    	// onResumeFragment may replace it.
    	tv.setText(String.format(textProperties.getProperty("FUNCTION_NOT_SUPPORT_1"),titleName));
        
        webView = (DratetoWebView) rootView.findViewById(IdRes.webView);
        webView.setBackgroundColor(Color.BLACK);

        if (composite) {
            final GestureDetector gestureDetector = new GestureDetector(activity, new DoubleTapHandler());
            rootView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }

            });

            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
        }
        // Zoom controls and scroll bars are enabled together only when resourceUrl is "1".
        if (GlobalConfig.resourceUrl.equals("1")) {
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setVerticalScrollBarEnabled(true);
            webView.setHorizontalScrollBarEnabled(true);
        } else {
            webView.getSettings().setBuiltInZoomControls(false);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
        }
        if (GlobalConfig.buildNumber == 3) {
            rootView.setBackgroundColor(Color.TRANSPARENT);
        }

        if (GlobalConfig.buildNumber == 3 && config.getBoolean("Simple")) {
            // In the build 3 simple layout the web view cannot take focus.
            webView.setFocusable(false);
            webView.setFocusableInTouchMode(false);
        }

        return rootView;
    }

    @Override
    public void onPauseFragment() {
        super.onPauseFragment();
        if (composite) {
            AppState.ObserverRegistry.unregister(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppState.ObserverRegistry.unregister(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }
        // Touch listeners and pending messages are removed so no double tap, render or dialog runs
        // while paused; onResumeFragment attaches the listeners again.
        rootView.setOnTouchListener(null);
        webView.setOnTouchListener(null);

        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDataLoaded() {
        // Reloads when the fragment is not resumed, in composite mode, or on builds 1 and 2; a
        // resumed standalone fragment on build 0 or 3 does not reload here.
        if (!resumed || composite || GlobalConfig.buildNumber == 1 || GlobalConfig.buildNumber == 2) {
            requestStockData();
        }
    }

    @Override
    public void onResumeFragment() {
        super.onResumeFragment();
        if (composite) {
            AppState.ObserverRegistry.unregister(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppState.ObserverRegistry.unregister(this, EnumSet.ObserverType.WINDOW_TOUCH);
            AppState.ObserverRegistry.register(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppState.ObserverRegistry.register(this, EnumSet.ObserverType.WINDOW_TOUCH);
            attachTouchListeners();
        }
        // Without a sidec code there is nothing to request: composite mode shows the not-supported
        // text followed by the title in brackets, standalone mode a fixed text.
        if (sidecCode == null) {
            if (composite){
            	TextView tv=(TextView)notSupportView.findViewWithTag("Text");
            	tv.setText(String.format("%s(%s)", textProperties.getProperty("FUNCTION_NOT_SUPPORT"), titleName));
            }else{
            	TextView tv=(TextView)notSupportView.findViewWithTag("Text");
            	tv.setText(textProperties.getProperty("FUNCTION_NOT_SUPPORT_"));
            }
            	
            notSupportView.setVisibility(View.VISIBLE);
        } else {
            if (cssContent == null) {
                // CSS.lst is read only while cssContent is null; a missing file alerts only in
                // standalone mode, and no request is made until the file is read.
                byte[] data = PropertyLoader.readFile(activity, "CSS.lst");
                if (data == null) {
                    
                    if (!composite){
                        DialogHelper.showAlert(activity, textProperties.getProperty("NO_FIND_CSS_FILE")).show();
                    }
                } else {
                    cssContent = new String(data).replaceAll("#", "");
                }

            }

            if (cssContent != null) {
                // Requests in standalone mode, on build 0, or when config "Reload" is true; the
                // flag is cleared first so the next resume does not reload again.
                if (!composite || GlobalConfig.buildNumber == 0 || config.getBoolean("Reload")) {
                    if (config.containsKey("Reload")) {
                        config.putBoolean("Reload", false);
                    }
                    PushManager pm = PushManager.getInstance();
                    if (currentItem == null) {
                        // With no item this only shows the not-supported view, since
                        // requestStockData checks for null.
                        requestStockData();
                    } else {
                        String key = PublishTelegram.getInstance().getKey(currentItem.code, true);
                        // With an item, the request is sent only when PushManager.requestUpdate
                        // accepts its quote key.
                        if (pm.requestUpdate(key)) {
                            requestStockData();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onSaveState(Bundle savedInstanceState) {
        super.onSaveState(savedInstanceState);
        // Composite mode does not save the item, because onCreateFragment reads it from the
        // arguments again.
        if (composite) {
            savedInstanceState.putString("LastCode", lastCode);
        } else {
            savedInstanceState.putParcelable("stkItem", currentItem);
        }
        savedInstanceState.putBundle("TDData", tdData);
        savedInstanceState.putString("TitleName", titleName);
        savedInstanceState.putString("SIDECCode", sidecCode);
        savedInstanceState.putString("SIDECFile", sidecFile);
        savedInstanceState.putString("SIDECName", sidecName);
    }

    @Override
    public void onWindowEvent(EnumSet.ObserverType type, Bundle info, Bundle config) {
        if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
            if (composite) {
                info.getInt("AFTER_STATUS");
            }
        } else if (type == EnumSet.ObserverType.WINDOW_TOUCH) {
            // Touch events go through message 6 with the event's config bundle as data, so
            // visibility is changed on the handler's looper.
            Message msg = new Message();
            msg.what = 6;
            msg.setData(config);
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onQuoteUpdate(TelegramEvent event) {
        // Needs a non-null currentItem. A quote whose key matches the item's key built with true
        // reloads through onDataLoaded. One that matches the key built with false is resent only
        // in standalone mode. A non-zero status just hides the progress through message 1.
        if (event.status == 0) {
            PublishTelegram telegram = PublishTelegram.getInstance();
            String key = telegram.getKey(currentItem.code, true);
            if (event.key.equals(key)) {
                onDataLoaded();
            } else {
                key = telegram.getKey(currentItem.code, false);
                if (event.key.equals(key)) {
                    if (composite) {

                    } else {
                        telegram.resend(key, currentItem.code);
                    }
                }
            }
        } else {
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }

}
