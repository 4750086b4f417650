package com.drateto.function.util;

import android.app.Activity;
import android.os.Bundle;
import android.widget.PopupWindow;

import com.drateto.function.SearchPopup;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.ItemActionListener;
import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

/** Opens the pages and popups that several pages lead to. */
public final class ActivityNavigator {

    private ActivityNavigator() {
    }

    /**
     * Opens the stock's detail page ("StockDetail" with the item as the one-item ItemSet); extra
     * goes into its config. asRoot makes it the only page (no way back).
     */
    public static void openStockPage(Activity activity, IFunction host, Bundle extra, STKItem item, boolean asRoot) {
        Bundle config = extra == null ? new Bundle() : new Bundle(extra);
        ArrayList<STKItem> set = new ArrayList<STKItem>();
        set.add(item);
        config.putParcelableArrayList("ItemSet", set);
        config.putInt("ItemPosition", 0);
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", "StockDetail");
        if (asRoot) {
            bundle.putBoolean("Back", false);
        }
        bundle.putBundle("Config", config);
        host.doFunctionEvent(bundle);
    }

    /** openStockPage with the arguments in the order the subscription pages give them. */
    public static void openStockDetail(Activity activity, STKItem item, IFunction host, Bundle extra) {
        openStockPage(activity, host, extra, item, false);
    }

    // The forum's reply composer
    /** The reply composer shown over the page (openReport), closed by goBack. */
    private static PopupWindow reportPopup;

    /**
     * Shows the forum's reply composer (RePostView) for config's "content_code" / "report_code"
     * over the whole page; goBack closes it.
     */
    public static PopupWindow openReport(Activity activity, IFunction host, Bundle config) {
        goBack();
        com.drateto.function.RePostView view = new com.drateto.function.RePostView(activity, host, config);
        final PopupWindow popup = new PopupWindow(view.getView(), android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, true);
        popup.setOutsideTouchable(false);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (reportPopup == popup) {
                    reportPopup = null;
                }
            }
        });
        popup.showAtLocation(activity.getWindow().getDecorView(), android.view.Gravity.BOTTOM, 0, 0);
        reportPopup = popup;
        return popup;
    }

    /** Closes the reply composer openReport showed; nothing when none is shown. */
    public static void goBack() {
        PopupWindow popup = reportPopup;
        reportPopup = null;
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /** Shows a stock search over the page; a picked item goes to listener. */
    public static PopupWindow showSearchPopup(Activity activity, IFunction host, Bundle config, ItemActionListener listener) {
        return new SearchPopup(activity, listener).showOver(activity);
    }

    /**
     * Opens the order page for the item (a buy at the order page's own price); oddLot orders odd
     * lots.
     */
    public static void goTrade(Activity activity, IFunction host, Bundle config, STKItem item, boolean oddLot) {
        com.drateto.variable.object.trade.TradeManager.instance.openOrder(activity, item, oddLot ? 18 : 2, "");
    }

    /**
     * Shows a guide of images (drawable ids) over the page, one under the other; a tap closes it
     * and then runs onDismiss (may be null). cancelable lets the back key close it too.
     */
    public static android.app.Dialog showHintGuide(Activity activity, int[] images, android.view.View anchor,
                                                   final android.view.View.OnClickListener onDismiss, boolean cancelable) {
        final android.app.Dialog dialog = new android.app.Dialog(activity);
        final android.widget.LinearLayout content = guideImages(activity, images, null);
        content.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                dialog.dismiss();
                if (onDismiss != null) {
                    onDismiss.onClick(v);
                }
            }
        });
        dialog.setContentView(content);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    /** Shows a guide of images under a title; a tap closes it. */
    public static android.app.Dialog showImageGuide(Activity activity, int[] images, String title) {
        final android.app.Dialog dialog = new android.app.Dialog(activity);
        android.widget.LinearLayout content = guideImages(activity, images, title);
        content.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(content);
        dialog.show();
        return dialog;
    }

    private static android.widget.LinearLayout guideImages(Activity activity, int[] images, String title) {
        android.widget.LinearLayout content = new android.widget.LinearLayout(activity);
        content.setOrientation(android.widget.LinearLayout.VERTICAL);
        content.setBackgroundColor(0xE0000000);
        if (title != null) {
            android.widget.TextView text = new android.widget.TextView(activity);
            text.setText(title);
            text.setTextColor(0xFFFFFFFF);
            text.setGravity(android.view.Gravity.CENTER);
            content.addView(text);
        }
        if (images != null) {
            for (int image : images) {
                android.widget.ImageView view = new android.widget.ImageView(activity);
                view.setImageResource(image);
                view.setAdjustViewBounds(true);
                content.addView(view, new android.widget.LinearLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        return content;
    }

    /** Same as showSearchPopup (the stock detail's menu search). */
    public static PopupWindow openSearchWindow(Activity activity, IFunction host, Bundle config, ItemActionListener listener) {
        return showSearchPopup(activity, host, config, listener);
    }

    /** Same as showSearchPopup. */
    public static PopupWindow showStockSearch(Activity activity, IFunction host, Bundle config, ItemActionListener listener) {
        return showSearchPopup(activity, host, config, listener);
    }

    /**
     * Opens the add-to-custom-list page for the item ("AddCustomList" with ItemSet [item]);
     * withPrompt is passed on as its config "ShowPrompt".
     */
    public static void showAddCustom(Activity activity, IFunction host, Bundle config, STKItem item, boolean withPrompt) {
        ArrayList<STKItem> items = new ArrayList<STKItem>();
        items.add(item);
        // the add page's items: its save stores their names with their codes
        CustomListDb.itemCache = items;
        Bundle pageConfig = new Bundle();
        pageConfig.putParcelableArrayList("ItemSet", items);
        pageConfig.putBoolean("ShowPrompt", withPrompt);
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", "AddCustomList");
        bundle.putBundle("Config", pageConfig);
        host.doFunctionEvent(bundle);
    }

    /** Same as showAddCustom (the stock detail's quote page's name). */
    public static void openAddCustomList(Activity activity, IFunction host, Bundle config, STKItem item, boolean withPrompt) {
        showAddCustom(activity, host, config, item, withPrompt);
    }

    /** Same as showAddCustom (the smart lists' name). */
    public static void addToSelfChoose(Activity activity, IFunction host, Bundle config, STKItem item, boolean withPrompt) {
        showAddCustom(activity, host, config, item, withPrompt);
    }

    /** Same as showAddCustom. */
    public static void addSelfChoose(Activity activity, IFunction host, Bundle config, STKItem item, boolean withPrompt) {
        showAddCustom(activity, host, config, item, withPrompt);
    }

    /** Same as showAddCustom. */
    public static void addCustomStock(Activity activity, IFunction host, Bundle config, STKItem item, boolean withPrompt) {
        showAddCustom(activity, host, config, item, withPrompt);
    }

    /**
     * The stock search popup of the alert pages: a pick goes to StockSelector's listener when one
     * is set (the page sets it after opening the popup), else to listener.
     */
    public static PopupWindow showStockPopup(Activity activity, IFunction host, Bundle config, final ItemActionListener listener) {
        com.drateto.function.selector.StockSelector.setListener(null);
        return showSearchPopup(activity, host, config, new ItemActionListener() {
            @Override
            public void onItemSelected(STKItem item, int status) {
                com.drateto.function.selector.StockSelector.select(item, status, listener);
            }
        });
    }

    /** Same as openStockPage. */
    public static void navigate(Activity activity, IFunction host, Bundle extra, STKItem item, boolean asRoot) {
        openStockPage(activity, host, extra, item, asRoot);
    }


    /** The long-press menu's entries when the configuration names none: function and label. */
    static final String[][] DEFAULT_STOCK_MENU = {
            {"StockDetail", "個股報價"},
            {"AddCustomList", "加入自選"},
            {"DeleteCustom", "移出群組"},
            {"AlertNotification", "到價提醒"},
    };

    /**
     * A stock's long-press menu: the entries of the configuration's "LONGCLICK_SUBMENU_CODE" /
     * "LONGCLICK_SUBMENU_NAME" lists (else the default entries; "DeleteCustom" only on custom
     * groups, config "Custom"); the entry picked goes to listener with the item's product type.
     */
    public static com.drateto.widget.ActionDialog openStockMenu(Activity activity, final STKItem item, IFunction host,
                                                                Bundle config, final com.drateto.function.object.MenuActionListener listener) {
        java.util.Properties settings = com.drateto.variable.utility.PropertyLoader.loadConfig(activity);
        final ArrayList<String> ids = new ArrayList<String>();
        ArrayList<String> labels = new ArrayList<String>();
        String codes = settings.getProperty("LONGCLICK_SUBMENU_CODE");
        String names = settings.getProperty("LONGCLICK_SUBMENU_NAME");
        if (codes != null && names != null) {
            String[] c = codes.split(",");
            String[] n = names.split(",");
            for (int i = 0; i < c.length && i < n.length; i++) {
                ids.add(c[i].trim());
                labels.add(n[i].trim());
            }
        } else {
            boolean custom = config != null && config.getBoolean("Custom", false);
            for (String[] entry : DEFAULT_STOCK_MENU) {
                if ("DeleteCustom".equals(entry[0]) && !custom) {
                    continue;
                }
                ids.add(entry[0]);
                labels.add(entry[1]);
            }
        }
        String title = item == null ? "" : (item.name == null ? item.code : item.name + " " + item.code);
        final com.drateto.widget.ActionDialog[] dialog = new com.drateto.widget.ActionDialog[1];
        dialog[0] = new com.drateto.widget.ActionDialog(activity, title, labels.toArray(new String[0]), true,
                new android.widget.AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
                        dialog[0].dismiss();
                        int productType = 0;
                        if (item != null && item.productType != null) {
                            try {
                                productType = Integer.parseInt(item.productType.trim());
                            } catch (NumberFormatException e) {
                                productType = 0;
                            }
                        }
                        listener.onMenuAction(ids.get(position), productType);
                    }
                });
        dialog[0].show();
        return dialog[0];
    }


    /**
     * The full finance report of a stock (report the report's name, e.g.
     * "Stockinfo_financial_income_statement") in a web page over the whole screen: the config's
     * NATIVE_REPORT_URL (default "https://www.drateto.com/stockinfo/") with the report's name and
     * "?stk=" the code, sent to the app's HTTP service (ServerSettings); its title bar names the
     * statement (the text of the report's name) and a tap on it closes the page.
     */
    public static PopupWindow showFullReportPopup(Activity activity, String stockId, String report) {
        java.util.Properties config = com.drateto.variable.utility.PropertyLoader.getConfigProperties(activity);
        String base = config == null ? null : config.getProperty("NATIVE_REPORT_URL");
        if (base == null || base.isEmpty()) {
            base = "https://www.drateto.com/stockinfo/";
        }
        android.widget.LinearLayout layout = new android.widget.LinearLayout(activity);
        layout.setOrientation(android.widget.LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFF111416);
        android.widget.TextView title = new android.widget.TextView(activity);
        title.setText(com.drateto.variable.utility.PropertyLoader.getTextProperties(activity).getProperty(report, report));
        title.setTextColor(0xFFE1E1E1);
        title.setGravity(android.view.Gravity.CENTER);
        layout.addView(title, new android.widget.LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                com.drateto.variable.utility.ViewUtil.dpToPx(activity, 40)));
        android.webkit.WebView web = new android.webkit.WebView(activity);
        web.setWebViewClient(new android.webkit.WebViewClient());
        layout.addView(web, new android.widget.LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        web.loadUrl(com.drateto.network.ServerSettings.rewriteUrl(base + report + "?stk=" + (stockId == null ? "" : stockId)));
        final PopupWindow popup = new PopupWindow(layout, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, true);
        title.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                popup.dismiss();
            }
        });
        popup.showAtLocation(activity.getWindow().getDecorView(), android.view.Gravity.BOTTOM, 0, 0);
        return popup;
    }

    /** Same as showFullReportPopup. */
    public static PopupWindow showAllItemsPopup(Activity activity, String stockId, String report) {
        return showFullReportPopup(activity, stockId, report);
    }

    /** Same as showFullReportPopup. */
    public static PopupWindow showFinanceDetail(Activity activity, String stockId, String report) {
        return showFullReportPopup(activity, stockId, report);
    }

    /** Same as showFullReportPopup. */
    public static PopupWindow showAllDataWindow(Activity activity, String stockId, String report) {
        return showFullReportPopup(activity, stockId, report);
    }

    /** Same as showFullReportPopup. */
    public static PopupWindow showInfoPopup(Activity activity, String stockId, String report) {
        return showFullReportPopup(activity, stockId, report);
    }

    /** Same as showFullReportPopup. */
    public static PopupWindow openFinancialDetail(Activity activity, String stockId, String report) {
        return showFullReportPopup(activity, stockId, report);
    }

    /** Same as showFullReportPopup. */
    public static PopupWindow showDetailPopup(Activity activity, String stockId, String report) {
        return showFullReportPopup(activity, stockId, report);
    }

    /** Same as showQuarterPopup (the balance sheet's name). */
    public static PopupWindow showDetailPopup(Activity activity, IFunction host, Bundle config,
                                              java.util.List<com.drateto.variable.object.nativeafter.NativeProfitLossItem> periods,
                                              int[] selection, int column,
                                              com.drateto.function.object.SelectionCallback callback) {
        return showQuarterPopup(activity, host, config, periods, selection, column, callback);
    }

    /** Same as showQuarterPopup. */
    public static PopupWindow showSelectPopup(Activity activity, IFunction host, Bundle config,
                                              java.util.List<com.drateto.variable.object.nativeafter.NativeProfitLossItem> periods,
                                              int[] selection, int column,
                                              com.drateto.function.object.SelectionCallback callback) {
        return showQuarterPopup(activity, host, config, periods, selection, column, callback);
    }

    /** Same as showQuarterPopup. */
    public static PopupWindow showItemSelectWindow(Activity activity, IFunction host, Bundle config,
                                                   java.util.List<com.drateto.variable.object.nativeafter.NativeProfitLossItem> periods,
                                                   int[] selection, int column,
                                                   com.drateto.function.object.SelectionCallback callback) {
        return showQuarterPopup(activity, host, config, periods, selection, column, callback);
    }

    /** Same as showQuarterPopup. */
    public static PopupWindow showItemSelectPopup(Activity activity, IFunction host, Bundle config,
                                                  java.util.List<com.drateto.variable.object.nativeafter.NativeProfitLossItem> periods,
                                                  int[] selection, int column,
                                                  com.drateto.function.object.SelectionCallback callback) {
        return showQuarterPopup(activity, host, config, periods, selection, column, callback);
    }

    /**
     * The periods of a finance table to choose one column's period from: selection holds the
     * period index of each column; choosing a period sets selection[column] to it, closes the list
     * and hands selection to the callback.
     */
    public static PopupWindow showQuarterPopup(Activity activity, IFunction host, Bundle config,
                                               java.util.List<com.drateto.variable.object.nativeafter.NativeProfitLossItem> periods,
                                               final int[] selection, final int column,
                                               final com.drateto.function.object.SelectionCallback callback) {
        final java.util.ArrayList<String> names = new java.util.ArrayList<String>();
        for (int i = 0; periods != null && i < periods.size(); i++) {
            names.add(periods.get(i).quarter);
        }
        android.widget.ListView list = new android.widget.ListView(activity);
        list.setBackgroundColor(0xFF2C3235);
        list.setAdapter(new android.widget.ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names));
        if (column >= 0 && column < selection.length) {
            list.setItemChecked(selection[column], true);
        }
        final PopupWindow popup = new PopupWindow(list, com.drateto.variable.utility.ViewUtil.getScreenWidth(activity) / 2,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
        list.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
                if (column >= 0 && column < selection.length) {
                    selection[column] = position;
                }
                popup.dismiss();
                if (callback != null) {
                    callback.onSelectionChanged(selection);
                }
            }
        });
        popup.showAtLocation(activity.getWindow().getDecorView(), android.view.Gravity.CENTER, 0, 0);
        return popup;
    }

    // ---------------------------------------------------------------- finance lists

    /** Where the entry picked in the menu showItemMenu opened goes (setOnMenuActionListener). */
    private static com.drateto.function.object.MenuActionListener menuActionListener;

    /** The listener of the item menu (showItemMenu); the finance lists set it right after opening it. */
    public static void setOnMenuActionListener(com.drateto.function.object.MenuActionListener listener) {
        menuActionListener = listener;
    }

    /** setOnMenuActionListener under the viewpager list's name. */
    public static void setMenuListener(com.drateto.function.object.MenuActionListener listener) {
        setOnMenuActionListener(listener);
    }

    /**
     * The long-press menu of a list item (openStockMenu); the entry picked goes to the listener
     * set with setOnMenuActionListener.
     */
    public static com.drateto.widget.ActionDialog showItemMenu(Activity activity, STKItem item, IFunction host, Bundle config) {
        return openStockMenu(activity, item, host, config, new com.drateto.function.object.MenuActionListener() {
            @Override
            public void onMenuAction(String menuId, int productType) {
                if (menuActionListener != null) {
                    menuActionListener.onMenuAction(menuId, productType);
                }
            }
        });
    }

    /** showItemMenu under the viewpager list's name. */
    public static com.drateto.widget.ActionDialog prepareMenu(Activity activity, STKItem item, IFunction host, Bundle config) {
        return showItemMenu(activity, item, host, config);
    }

    /**
     * The web sign-in of the login flow as a full-screen popup over the activity's content; the
     * callback dismisses it once it has the answer.
     */
    public static PopupWindow showAuthDialog(Activity activity, IFunction host, Bundle config,
                                             com.drateto.function.clipboard.AuthWebView.Callback callback) {
        com.drateto.function.clipboard.AuthWebView web = new com.drateto.function.clipboard.AuthWebView(activity, callback);
        PopupWindow popup = new PopupWindow(web, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, true);
        android.view.View anchor = activity.getWindow().getDecorView();
        popup.showAtLocation(anchor, android.view.Gravity.CENTER, 0, 0);
        web.start();
        return popup;
    }

    /** Same as showAddCustom (the stock detail (style 3)'s add button). */
    public static void addToPortfolio(Activity activity, IFunction host, Bundle config, STKItem item, boolean withPrompt) {
        showAddCustom(activity, host, config, item, withPrompt);
    }

    /** goTrade under the name the double stock detail frame opens the order page by. */
    public static void openOrder(Activity activity, IFunction host, Bundle config, STKItem item, boolean oddLot) {
        goTrade(activity, host, config, item, oddLot);
    }
}
