/*
 * Shows information pages for one stock item: a two-level menu of groups and entries read from
 * configuration properties, and a WebView showing the selected page. loadMenuData picks the menu
 * key for the current item and fills groupNames plus the parallel nameGroups, codeGroups and
 * itemGroups tables. updateSelection then finds functionId2 in them and copies the selected row
 * into menuNames, menuIds and menuItems. A tap on a strip entry, a new group chosen in the title
 * popup, or onDataLoaded sends handler message 0, which updates the function fields, requests data
 * and dispatches a stockInfoContent event. saveStockInfo stores received text in params,
 * getCachedFile fills a template's placeholders from params, and onDataLoaded relies on the popup,
 * title and adapter that createView builds.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.function.object.AppState;
import com.drateto.function.util.AppEventDispatcher;
import com.drateto.function.util.FunctionUtil;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.KBarHelper;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoWebView;

import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramEvent;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class StockInfoContentFragment extends WebFunctionFragment {
    private LinearLayout webViewLayout;
    private RelativeLayout actionLayout;
    private RecyclerView recyclerView;

    private TextView backButton, titleView, noSupportText;
    /**
     * Pixel text size converted from 14 in createView and shared by the back button (one pixel
     * smaller), the title, the strip cells and the popup rows.
     */
    private int textSize;

    private View rootView;

    private ListPopupWindow functionPopup;

    private Drawable openIcon, closeIcon;

    /**
     * stkId follows the current item's code; functionId2 is the code of the selected menu entry,
     * the value updateSelection searches for and the strip highlights.
     */
    private String stkId = "", functionId2; // 商品代碼、類股代號
    /**
     * The item whose menus are shown; resolveKey reads its code, market type and type, so it must
     * be set before loadMenuData runs.
     */
    private STKItem currentItem;

    /**
     * selectedGroup indexes groupNames and the rows of the group tables; selectedIndex indexes
     * entries inside that group's row.
     */
    private int selectedGroup = 0, selectedIndex = 0;

    /**
     * Copies of the selected group's rows, parallel by index: position i in each list describes
     * the same menu entry.
     */
    private ArrayList<String> menuNames, menuIds, menuItems;

    private String[] groupNames; // 可點選的類股
    /**
     * Row i of each table comes from the properties named after the i-th group code with _Name,
     * _Code and _Item appended.
     */
    private String[][] nameGroups, codeGroups, itemGroups;

    private MenuAdapter menuAdapter;

    private DratetoWebView webView;

    /**
     * Set by loadMenuData when KBarHelper knows the item's type; it picks the parsing in
     * saveStockInfo and the template source in getCachedFile.
     */
    private boolean isStockMenu;

    @Override
    public void onItemSelected(STKItem stkItem) {
        // Only records the item; the menus are rebuilt from it the next time onDataLoaded runs.
        this.currentItem = stkItem;
        this.stkId = stkItem.code;
    }

    @Override
    public void restoreArguments(Bundle savedInstanceState) {
        super.restoreArguments(savedInstanceState);
        // A null bundle leaves the current values; the keys match those written by saveArguments.
        if (savedInstanceState != null) {
            currentItem = savedInstanceState.getParcelable("stkItem");
            functionItem = savedInstanceState.getString("functionItem");
            functionName = savedInstanceState.getString("functionName");
            this.functionId2 = savedInstanceState.getString("functionID");
            stkId = savedInstanceState.getString("stkID");
        }
    }

    @Override
    protected void loadWebPage(String result) {
        // result is a whole HTML string, so it is loaded as data with getBaseUrl as base, letting
        // relative links in it resolve against that address; no history URL is given.
        webView.loadDataWithBaseURL(getBaseUrl(), result,
                "text/html", "utf-8", null);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        useCustomLayout = true;
        super.createView(inflater, container, savedInstanceState);

        textSize = (int) ViewUtil.toPixels(activity, 14);
        rootView = inflater.inflate(LayoutIds.stockinfo_content, container,
                false);
        recyclerView = (RecyclerView) rootView.findViewById(IdRes.Recyclerview);

        actionLayout = (RelativeLayout) rootView.findViewById(IdRes.action_layout);
        webViewLayout = (LinearLayout) rootView.findViewById(IdRes.webViewLayout);

        noSupportText = (TextView) rootView.findViewById(IdRes.function_no_support);
        noSupportText.setText(textProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));

        // Menus must be loaded and the selection resolved here, because the title text and the
        // strip adapter below read groupNames, menuNames and menuIds.
        loadMenuData();

        updateSelection();

        actionLayout.getLayoutParams().height = (int) ViewUtil.toPixels(activity, 28);
        backButton = (TextView) rootView.findViewById(IdRes.Text_Back);
        backButton.setContentDescription("返回");
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize - 1);
        backButton.setText(getTextProperties(activity).getProperty("BACK"));
        // The back button takes a sixth of the screen width.
        backButton.getLayoutParams().width = (int) ViewUtil.getScreenWidth(activity) / 6;
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back is reported to the parent fragment as request code 1026 with result code 0
                // and no data; the parent decides what follows.
                getParentFragment().onActivityResult(1026, 0, null);
            }
        });

        titleView = (TextView) rootView.findViewById(IdRes.center_bar);
        // setCompoundDrawables draws with the drawable's own bounds, so both icons get a fixed
        // square of toPixels(15) before use.
        openIcon = getResources().getDrawable(DrawableRes.stockinfo_btn_open);
        openIcon.setBounds(0, 0, (int) ViewUtil.toPixels(activity, 15), (int) ViewUtil.toPixels(activity, 15));
        closeIcon = getResources().getDrawable(DrawableRes.stockinfo_btn_close);
        closeIcon.setBounds(0, 0, (int) ViewUtil.toPixels(activity, 15), (int) ViewUtil.toPixels(activity, 15));

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        titleView.setText(groupNames[selectedGroup]);
        titleView.setCompoundDrawables(null, null, openIcon, null);
        titleView.setCompoundDrawablePadding((int) ViewUtil.toPixels(activity, 5));

        titleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The arrow shows the close icon while the popup is open; the dismiss listener
                // below puts the open icon back.
                functionPopup.show();
                titleView.setCompoundDrawables(null, null, closeIcon, null);
            }
        });

        functionPopup = new ListPopupWindow(activity);
        // The popup is two thirds of the screen wide.
        functionPopup.setWidth((int) ViewUtil.getScreenWidth(activity) * 2 / 3);
        functionPopup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        functionPopup.setModal(true);
        functionPopup.setAnchorView(titleView);
        // Offset is half the title width plus toPixels(15) minus a third of the screen width; e.g.
        // a 1080-pixel screen, 300-pixel title and 45-pixel icon give 150 + 45 − 360 = −165,
        // moving the popup left of the anchor.
        functionPopup.setHorizontalOffset(titleView.getWidth() / 2
                + (int) ViewUtil.toPixels(activity, 15) - (int) ViewUtil.getScreenWidth(activity) / 3);
        functionPopup.setAdapter(new PopupMenuAdapter(groupNames));
        functionPopup
                .setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        titleView.setCompoundDrawables(null, null, openIcon,
                                null);
                    }
                });

        // The strip scrolls horizontally and starts at the selected entry.
        recyclerView.getLayoutParams().height = (int) ViewUtil.toPixels(activity, 28);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity,
                LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        menuAdapter = new MenuAdapter(menuNames, menuIds);
        recyclerView.setAdapter(menuAdapter);
        recyclerView.scrollToPosition(selectedIndex);

        webView = new DratetoWebView(activity);
        webView.setBackgroundColor(Color.BLACK);
        // 設定 web view 是否顯示網頁控制項
        if (!GlobalConfig.resourceUrl.equals("1")) {

            // 不顯示WebView縮放鈕
            webView.getSettings().setBuiltInZoomControls(false);

            // 取消WebView中滾動條
            webView.setVerticalScrollBarEnabled(false);

            webView.setHorizontalScrollBarEnabled(false);

        } else {

            // 讓WebView顯示縮放鈕
            webView.getSettings().setBuiltInZoomControls(true);

            // 顯示WebView中滾動條
            webView.setVerticalScrollBarEnabled(true);

            webView.setHorizontalScrollBarEnabled(true);

        }

        // JavaScript and DOM storage are both switched on; ContentWebViewClient handles link taps
        // and ProgressWebChromeClient drives the host's progress indicator.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new ContentWebViewClient());
        webView.setWebChromeClient(new ProgressWebChromeClient());

        webView.getSettings().setDomStorageEnabled(true);

        // The WebView fills webViewLayout, which onDataLoaded hides when the item lacks the
        // StockInfoMenu module.
        webViewLayout.addView(webView,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));

        return rootView;
    }



    @Override
    protected void saveStockInfo(String result) {
        // Stock-menu data is read as key=value lines; other menus carry a single result= payload.
        if(this.isStockMenu) {
            String[] list = result.split(String.valueOf('\n'));

            for (int i = 0; i < list.length; i++) {
                // Everything up to and including the last NUL character on a line is dropped, so a
                // line "ab", NUL, "PRICE=12" keeps "PRICE=12".
                int first = list[i].lastIndexOf((char) 0);
                if(first != -1) {
                    list[i] = list[i].substring(first + 1);
                }
                // Split at the first '=' only, so values may contain '='. A line without '=' or
                // with an empty value stores "--": "VOL=" and "VOL" both give VOL → --, while
                // "A=b=c" gives A → b=c.
                String[] s = list[i].trim().split("=", 2);
                if (s.length < 2) {
                    params.put(s[0], "--");
                } else {
                    if (s[1].equals(""))
                        s[1] = "--";
                    params.put(s[0], s[1]);
                }
            }

            // String.split returns at least one element, so info is set to the push token whenever
            // this branch runs.
            if (list.length > 0) {
                params.put("info", GlobalConfig.pushToken);
            }
        }else{
            // Everything after the first "result=" is kept, trimmed: "x result= <p>1</p> " stores
            // "<p>1</p>".
            if (result.length()>0&&result.indexOf("result=") > -1) {
                String s = result.substring(result.indexOf("result=")+7).trim();
                params.put("result", s);
                params.put("info", GlobalConfig.pushToken);
            }else if(result.length()>0&&result.indexOf("result") > -1){
                params.put("result", result);
                params.put("info", GlobalConfig.pushToken);
            }
        }
    }

    @Override
    protected String getCachedFile(String fileName) {
        // Both branches fill the same template format; they differ in where the file comes from,
        // the value used for missing keys, and whether html tags wrap the result.
        if(this.isStockMenu) {
            // A null from readFile means there is no template, and null is returned.
            byte[] bf = PropertyLoader.readFile(activity, fileName);

            if (bf == null)
                return null;

            StringBuffer sb = new StringBuffer();
            // Every '#' is stripped before parsing.
            String s = new String(bf).replaceAll("#", "");
            String[] group = new String[2];

            int head = 0;

            // Character 31, the ASCII unit separator, delimits placeholders: text between a pair
            // is a params key replaced by its value. For "A", separator, "price", separator, "B"
            // with price = 10%, the output is "A10％B".
            int tail = s.indexOf((char) 31), next = 0;

            while (tail != -1) {
                next = s.indexOf((char) 31, tail + 1);
                if (next != -1) {
                    group[0] = s.substring(head, tail);
                    group[1] = s.substring(tail + 1, next);

                    // Keys missing from params become an empty string here; the other branch uses
                    // "--".
                    if (params.containsKey(group[1])) {
                        group[1] = params.get(group[1]).toString();
                    } else {
                        group[1] = "";
                    }

                    sb.append(group[0]);
                    // Percent signs in values are turned into the full-width ％.
                    sb.append(group[1].replaceAll("%", "％"));

                    // 開始找下一組的起點
                    head = next + 1;

                    tail = s.indexOf((char) 31, head);

                    continue;
                } else {
                    // An unpaired last separator: the text before and after it is copied
                    // literally, the separator itself is dropped, and head jumps to the end so the
                    // loop stops.
                    group[0] = s.substring(head, tail);
                    group[1] = s.substring(tail + 1);
                    sb.append(group[0]);
                    sb.append(group[1]);
                    head = s.length();

                    tail = s.indexOf((char) 31, head);
                }
            }

            // Copies the plain text after the last placeholder pair.
            if (head < s.length())
                sb.append(s.substring(head));

            String html = "", css = "";
            byte[] bf_css = PropertyLoader.readFile(activity, "CSS.lst");
            if (bf_css != null)
                css = new String(bf_css);

            // The page is "<html>", then the text of CSS.lst (empty if it can't be read), then the
            // filled template and "</body></html>"; no body start tag is added here.
            html = "<html>" + css;

            return html + sb.toString() + "</body></html>";
        }else{
            // Non-stock templates come from fileName inside the "web" entry of app file storage;
            // if opening fails, the exception is printed, bf stays null and null is returned.
            byte[] bf = null;
            try {

                File myFilesDir = activity.getFileStreamPath("web");
                File serverDir = new File(myFilesDir.getAbsolutePath(),
                        fileName);

                FileInputStream fis = new FileInputStream(serverDir);
                bf = new byte[fis.available()];

                fis.read(bf);
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (bf == null) {
                return null;
            }
            StringBuffer sb = new StringBuffer();
            String s = new String(bf).replaceAll("#", "");
            String[] group = new String[2];

            int head = 0;

            int tail = s.indexOf((char) 31), next = 0;

            while (tail != -1) {
                next = s.indexOf((char) 31, tail + 1);
                if (next != -1) {
                    group[0] = s.substring(head, tail);
                    group[1] = s.substring(tail + 1, next);

                    if (params.containsKey(group[1])) {
                        group[1] = params.get(group[1]).toString();
                    } else {
                        // Missing keys become "--" in this branch.
                        group[1] = "--";
                    }

                    sb.append(group[0]);
                    sb.append(group[1].replaceAll("%", "％"));

                    // 開始找下一組的起點
                    head = next + 1;

                    tail = s.indexOf((char) 31, head);

                    continue;
                } else {
                    group[0] = s.substring(head, tail);
                    group[1] = s.substring(tail + 1);
                    sb.append(group[0]);
                    sb.append(group[1]);
                    head = s.length();

                    tail = s.indexOf((char) 31, head);
                }
            }

            if (head < s.length())
                sb.append(s.substring(head));

            // Returned without the html wrapper and CSS that the stock-menu branch adds.
            return sb.toString();

        }
    }

    private void updateSelection() {
        // Scans every group for functionId2. break leaves only the inner loop, so when a code
        // occurs in several groups the last one found wins; when it occurs in none, or functionId2
        // is null, the previous selection stays.
        for (int i = 0; i < codeGroups.length; i++) {
            for (int j = 0; j < codeGroups[i].length; j++) {
                if (codeGroups[i][j].equals(this.functionId2)) {
                    selectedGroup = i;
                    selectedIndex = j;

                    break;
                }
            }
        }

        // After the tables are reloaded with fewer groups the old selection can point past the
        // end; it then falls back to the first entry of the first group.
        if (selectedGroup > (codeGroups.length - 1)) {
            selectedIndex = 0;
            selectedGroup = 0;
        }

        // New lists are built each time; MenuAdapter keeps its old ones until updateData hands it
        // these.
        menuIds = new ArrayList<String>(
                Arrays.asList(codeGroups[selectedGroup]));
        menuNames = new ArrayList<String>(Arrays.asList(nameGroups[selectedGroup]));
        menuItems = new ArrayList<String>(
                Arrays.asList(itemGroups[selectedGroup]));
    }

    @Override
    public void onDataLoaded() {
        // Rebuilds tables, selection, popup adapter, title and strip in that order, since each
        // step reads what the one before set.
        loadMenuData();

        updateSelection();
        functionPopup.setAdapter(new PopupMenuAdapter(groupNames));

        if (selectedGroup > groupNames.length)
            selectedGroup = 0;
        titleView.setText(groupNames[selectedGroup]);

        menuAdapter.updateData(menuNames, menuIds);

        // Modules come from FunctionUtil for the current item; only items listing StockInfoMenu
        // get the menu and page.
        String[] infoModule = FunctionUtil.getInfoModules(activity, currentItem);

        if (Arrays.asList(infoModule).contains("StockInfoMenu")) {
            updateSelection();
            titleView.setVisibility(View.VISIBLE);

            webViewLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            noSupportText.setVisibility(View.GONE);

            // Reselecting the current entry uses the same message as a tap, so function fields,
            // data request and event are all refreshed; the message is queued and runs after this
            // method returns.
            Message msg = handler.obtainMessage();
            msg.what = 0;
            msg.obj = selectedIndex;
            handler.sendMessage(msg);
        } else {
            // Otherwise the menus and page are hidden and only the not-supported text shows.
            titleView.setVisibility(View.GONE);
            webViewLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            noSupportText.setVisibility(View.VISIBLE);
        }
    }

    private void loadMenuData() {
        // An item whose type KBarHelper knows is a stock menu keyed DETAIL_MENU. Otherwise version
        // above 1 uses DETAIL_MENU_V plus the version unless the first LoginType value is "Y",
        // which forces DETAIL_MENU_V2, and version 1 or less uses DETAIL_MENU. E.g. version 3
        // gives DETAIL_MENU_V3, or DETAIL_MENU_V2 with LoginType Y.
        String key = "";
        if (currentItem != null && currentItem.type != null && KBarHelper.contains(activity, currentItem.type)) {
            this.isStockMenu = true;
            key = "DETAIL_MENU";
        } else {
            if (AppState.version > 1) {
                this.isStockMenu = false;

                String[] infoModule = getPropertyArray("LoginType");
                if(infoModule == null || infoModule.length == 0 || !infoModule[0].equals("Y")) {
                    key = "DETAIL_MENU_V" + Integer.toString(AppState.version);
                }else{
                    key = "DETAIL_MENU_V2";
                }
            } else {
                this.isStockMenu = false;
                key = "DETAIL_MENU";
            }
        }

        // Codes and names are resolved for the item from key_Code and key_Name; both must be
        // non-empty and equally long, since index i of each names the same group.
        String[] classCodes = getPropertyArray(resolveKey(currentItem, key + "_Code"));
        String[] classList = getPropertyArray(resolveKey(currentItem, key + "_Name"));
        if(this.isStockMenu) {
            //保留分類代號
            groupNames = classList;
        }else{
            // 第一個分類移到最後
            ArrayList<String> tempCodeGroups = new ArrayList<String>(
                    Arrays.asList(classCodes));
            // Codes and names are rotated alike so they stay aligned: [A, B, C] becomes [B, C, A].
            tempCodeGroups.add(classCodes[0]);
            tempCodeGroups.remove(0);
            classCodes = tempCodeGroups.toArray(new String[tempCodeGroups.size()]);
            tempCodeGroups.clear();

            ArrayList<String> tempNameGroups = new ArrayList<String>(
                    Arrays.asList(classList));
            tempNameGroups.add(classList[0]);
            tempNameGroups.remove(0);
            groupNames = new String[tempNameGroups.size()];
            groupNames = tempNameGroups.toArray(groupNames);
        }
        nameGroups = new String[classCodes.length][];
        codeGroups = new String[classCodes.length][];
        itemGroups = new String[classCodes.length][];

        // Each group code c yields rows from c_Name, c_Code and c_Item, resolved for the item; the
        // three rows are read by one index, so their lengths must match.
        for (int i = 0; i < classCodes.length; i++) {

            nameGroups[i] = getPropertyArray(resolveKey(currentItem, classCodes[i] + "_Name"));

            codeGroups[i] = getPropertyArray(resolveKey(currentItem, classCodes[i] + "_Code"));

            itemGroups[i] = getPropertyArray(resolveKey(currentItem, classCodes[i] + "_Item"));
        }
    }

    /**
     * Property Key 嵌套機制
     * @param stkItem 商品
     * @param key 原始key值
     * @return 該商品所要讀的key值
     */
    private String resolveKey(STKItem stkItem, String key) {
        String key_temp = "";
        // Most specific key first: item code, then market type plus type, then "_" plus type, then
        // market type, then the key itself. E.g. code 2330, market 01, type 10 and key X try
        // 2330_X, 0110_X, _10_X, 01_X, and finally X.
        if (hasConfigKey(stkItem.code + "_" + key)) {
            key_temp = stkItem.code + "_" + key;
        } else if (hasConfigKey(stkItem.marketType + stkItem.type + "_" + key)) {
            key_temp = stkItem.marketType + stkItem.type + "_" + key;
        } else if (hasConfigKey("_" + stkItem.type + "_" + key)) {
            key_temp = "_" + stkItem.type + "_" + key;
        } else if (hasConfigKey(stkItem.marketType + "_" + key)) {
            key_temp = stkItem.marketType + "_" + key;
        } else {
            key_temp = key;
        }
        return key_temp;
    }

    /**
     * Built with the fragment, so messages run on the looper of the constructing thread. Message 0
     * carries a position that must lie within menuItems, menuNames and menuIds.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                case 0:
                    final int pos = (Integer) msg.obj;

                    functionItem = menuItems.get(pos);
                    functionName = menuNames.get(pos);
                    functionId2 = menuIds.get(pos);

                    selectedIndex = pos;

                    // Rebinding every cell moves the highlight, which follows functionId2.
                    recyclerView.scrollToPosition(selectedIndex);

                    menuAdapter.notifyDataSetChanged();
                    // Data is requested only while PushManager reports "S" connected; the event
                    // below is dispatched either way.
                    if (PushManager.getInstance().isConnected("S")) {
                        requestFunctionData(stkId, functionType, functionId2);
                    }

                    // Listeners of stockInfoContent receive the selected code and the stock id.
                    JSONObject object = new JSONObject();
                    try {
                        object.put("code", functionId2);
                        object.put("stk_id", stkId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AppEventDispatcher.getInstance().dispatch("stockInfoContent", object);

                    return true;
                default:
                    return false;
            }
        }
    });

    @Override
    public void saveArguments(Bundle outState) {
        // These keys are read back by restoreArguments and restoreFromBundle.
        super.saveArguments(outState);
        outState.putParcelable("stkItem", currentItem);
        outState.putString("functionItem", functionItem);
        outState.putString("functionName", functionName);
        outState.putString("functionID", functionId2);
        outState.putString("stkID", stkId);
    }

    public void restoreFromBundle(Bundle savedInstanceState) {
        // The bundle itself becomes config; fields are restored and the event dispatched, but
        // menus aren't rebuilt and no data is requested.
        this.config = savedInstanceState;
        currentItem = savedInstanceState.getParcelable("stkItem");
        functionItem = savedInstanceState.getString("functionItem");
        functionName = savedInstanceState.getString("functionName");
        this.functionId2 = savedInstanceState.getString("functionID");
        stkId = savedInstanceState.getString("stkID");

        JSONObject object = new JSONObject();
        try {
            object.put("code", functionId2);
            object.put("stk_id", stkId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppEventDispatcher.getInstance().dispatch("stockInfoContent", object);
    }

    @Override
    protected void onQuoteUpdate(TelegramEvent e) {
        // Status 0 re-requests the current function's data; any other status only clears the
        // progress indicator.
        if (e.status == 0) {
            requestFunctionData(stkId, functionType, functionId2);
        } else {
            host.dismissProgress();
        }
    }

    private class ProgressWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress stays shown while the reported progress is below 100 and is dismissed once
            // it reaches 100.
            host.showProgress();
            if (newProgress < 100) {
                host.showProgress();
            } else if (newProgress >= 100) {
                host.dismissProgress();
            }

            super.onProgressChanged(view, newProgress);
        }
    }

    private class ContentWebViewClient extends WebViewClient {
        /**
         * True while a URL is being handled; a load arriving then is left to the WebView by
         * returning false. Each handled path clears it before returning.
         */
        private boolean urlFlag = false;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (urlFlag) {
                return false;
            } else {
                urlFlag = true;

                // A tel: link opens the dialer with the trimmed text after tel: instead of loading
                // in the WebView.
                if (url.indexOf("tel:") > -1) {
                    urlFlag = false;

                    String unNumber = url.substring(url.indexOf("tel:") + 4);

                    unNumber = unNumber.trim();

                    Activity act = activity;

                    Intent callIntent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + unNumber));

                    act.startActivity(callIntent);

                    return true;
                }
                // Other links are commands: the last path segment split on commas, the first field
                // a code. E.g. ".../08,ABC,Name%20X" gives [08, ABC, Name%20X]. Codes 01 and 02
                // read two fields, 07 and 08 read three.
                String[] arr = url.substring(url.lastIndexOf("/")+1).split(",");

                // 02 opens StockDetail through EventManager for a one-item list holding the code
                // from arr[1]; progress is shown and not dismissed here.
                if(arr[0].equals("02")){
                    host.showProgress();
                    Bundle config = new Bundle();
                    config.putString("FunctionType", "EventManager");
                    config.putString("FunctionEvent", "StockDetail");
                    Bundle eventConfig = new Bundle();
                    ArrayList<STKItem> items = new ArrayList<STKItem>();
                    STKItem item = new STKItem();
                    item.code = arr[1];
                    items.add(item);
                    eventConfig.putParcelableArrayList("ItemSet", items);
                    eventConfig.putInt("ItemPosition", 0);
                    config.putBundle("Config", eventConfig);

                    host.doFunctionEvent(config);
                }else if(arr[0].equals("01")){
                    host.showProgress();
                    Bundle config = new Bundle();
                    // 01 packs both values into arr[1]: the first four characters are the market
                    // type and the rest, URL-decoded with the platform default charset, the
                    // function name; "0001Foo%20Bar" gives 0001 and "Foo Bar".
                    config.putString("MarketType", arr[1].substring(0,4));
                    config.putString("FunctionName", URLDecoder.decode(arr[1].substring(4)));
                    sendEvent("FinanceListManager", config);
                    host.dismissProgress();
                }else if(arr[0].equals("07")){
                    host.showProgress();
                    Bundle config = new Bundle();
                    config.putString("MarketType", arr[1]);
                    config.putString("FunctionName", URLDecoder.decode(arr[2]));
                    sendEvent("FinanceListManager", config);
                    host.dismissProgress();
                }else if(arr[0].equals("08")){
                    host.showProgress();
                    Bundle config = new Bundle();
                    ArrayList<String> codeGroup = new ArrayList<String>();
                    codeGroup.add(arr[1]);
                    config.putStringArrayList("functionIDs", codeGroup);
                    ArrayList<String> nameGroup = new ArrayList<String>();
                    nameGroup.add(URLDecoder.decode(arr[2]));
                    config.putStringArrayList("functionNames", nameGroup);

                    sendEvent("OptionTFrame", config);

                    host.dismissProgress();
                }

                // Unknown codes reach here too; returning true keeps the WebView from loading any
                // non-tel link.
                urlFlag = false;
                return true;
            }
        }
    }

    /**
     * Binds menu names to strip cells; the lists are held as given, not copied.
     */
    private class MenuAdapter extends
            RecyclerView.Adapter<MenuViewHolder> {

        ArrayList<String> menuNames, menuIds;

        public MenuAdapter(ArrayList<String> menuNames, ArrayList<String> menuIds) {
            this.menuNames = menuNames;
            this.menuIds = menuIds;
        }

        @Override
        public void onBindViewHolder(MenuViewHolder holder, final int position) {
            String name = this.menuNames.get(position);

            holder.titleText.setText(name);

            // The entry whose id equals functionId2 gets the highlight colours, every other entry
            // the plain ones.
            if (menuIds.get(position).equals(functionId2)) {
                holder.titleText.setBackgroundColor(0xFF5B6164);
                holder.titleText.setTextColor(0xFFE0E0E0);
            } else {
                holder.titleText.setBackgroundColor(0xFF1A2125);
                holder.titleText.setTextColor(0xFF848F93);
            }

            // A tap posts message 0 with the bound position, the same path onDataLoaded uses.
            holder.titleText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.obj = position;

                    handler.sendMessage(msg);
                }
            });
        }

        @Override
        public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    LayoutIds.stockinfomenu_item, parent, false);
            MenuViewHolder vh = new MenuViewHolder(v);
            return vh;
        }

        /**
         * Swaps in new lists and rebinds every cell.
         */
        public void updateData(ArrayList<String> menuNames, ArrayList<String> menuIds) {
            this.menuNames = menuNames;
            this.menuIds = menuIds;

            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return menuNames.size();
        }
    }

    public class MenuViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        /**
         * Padding of toPixels(6) on each side; the cell wraps its text width, fills the strip
         * height and centres the text.
         */
        int padding = (int) ViewUtil.toPixels(StockInfoContentFragment.this.activity, 6);

        public MenuViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(IdRes.text);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            titleText.setLayoutParams(lp);
            titleText.setGravity(Gravity.CENTER);

            titleText.setPadding(padding, padding, padding, padding);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    /**
     * Lists group names in the title popup; row positions equal group indices.
     */
    private class PopupMenuAdapter extends BaseAdapter {
        String[] names;

        public PopupMenuAdapter(String[] names) {
            this.names = names;
        }

        @Override
        public int getCount() {
            return names.length;
        }

        @Override
        public Object getItem(int position) {
            return names[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // Recycled row views are reused; only a missing one is inflated.
            if (convertView == null) {
                LayoutInflater inflater = activity.getLayoutInflater();

                // 把VIEW 弄出來variable
                convertView = inflater.inflate(LayoutIds.listpopup_item,
                        parent, false);
            }
            TextView text_view = (TextView) convertView
                    .findViewById(IdRes.textview_item);
            text_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            text_view.setText(names[position]);

            // The current group's row is highlighted.
            if (position == selectedGroup)
                text_view.setBackgroundColor(0xFF0C8BCE);
            else
                text_view.setBackgroundColor(0xFF2D3236);

            text_view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Picking the group already selected only closes the popup.
                    if (selectedGroup != position) {
                        selectedGroup = position;

                        // Setting functionId2 to the group's first code lets updateSelection land
                        // on that group at index 0 before the strip is refreshed.
                        functionId2 = codeGroups[position][0];

                        titleView.setText(groupNames[position]);
                        selectedIndex = 0;

                        updateSelection();
                        menuAdapter.updateData(menuNames, menuIds);

                        // 建議分類號碼與子選單名稱都要一對一
                        Message msg = handler.obtainMessage();
                        // Selecting index 0 through the handler loads the new group's first page.
                        msg.what = 0;
                        msg.obj = 0;
                        handler.sendMessage(msg);
                    }

                    functionPopup.dismiss();
                }
            });
            return convertView;
        }
    }

    /**
     * Shows the stock information that args name (the double stock detail frame's overlay): the
     * arguments the page starts from, or, once it is shown, its menu read again with them.
     */
    public void showContent(Bundle args) {
        // When added, args are merged into config, which is created if absent, and everything
        // reloads through onDataLoaded; otherwise they are stored with setArguments.
        if (isAdded()) {
            if (config == null) {
                config = new Bundle();
            }
            config.putAll(args);
            onDataLoaded();
        } else {
            setArguments(args);
        }
    }
}
