/*
 * Shows a tabbed pager of function menus for the selected stock, built from configuration
 * properties, and opens an after-view page when a row is tapped. refreshMenu chooses a key prefix
 * from the market, access level, login type and simulated mode. resolveMenuKey then maps each key
 * to its most specific configured variant, and one ListView per page is filled through
 * MenuAdapter. Row clicks read the parallel functionIds, functionNames and functionItems arrays at
 * [currentPage][position], so currentPage must track the visible tab. Rebuilds after the first go
 * through the handler: onItemBound queues a page-0 select and then, through onDataLoaded, a
 * rebuild, in that order. With build number 0 a header with the stock name and a popup of
 * stockItems lets the user switch stock.
 */
package com.drateto.function;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.skin.theme.color.ThemeColors;
import com.drateto.function.classical.ClassicalStockDetailFragment;
import com.drateto.function.object.AppState;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.function.util.AppEventDispatcher;
import com.drateto.function.util.FunctionUtil;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.KBarHelper;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

public class StockInfoMenuFragment4 extends StockDetailFragment3 {
    /**
     * Page keys in display order, rebuilt by each refresh; menuNames holds the tab title for the
     * same index.
     */
    private String[] menuKeys;
    private String[] menuNames;
    /**
     * Indexed [page][row]; these three arrays are read together on a click, so row j of page i
     * uses entry j of each.
     */
    protected String[][] functionNames;
    protected String[][] functionIds;
    protected String[][] functionItems;
    /**
     * Visible page index, saved across restarts, reset to 0 by onItemBound and clamped by
     * refreshMenu when the page list gets shorter.
     */
    protected int currentPage;

    private ArrayList<MenuAdapter> menuAdapters;
    private ArrayList<View> pageViews;
    private ArrayList<String> pageTitles;
    /**
     * True only when KBarHelper reports the stock's market as native; passed on as "IsOld" in
     * click bundles.
     */
    protected boolean isOld;
    /**
     * Last result of hasStockInfoMenu, saved across restarts under "isSupportStockInfoMenu".
     */
    private boolean supportsStockInfoMenu;

    private View rootView;
    private View notSupportView;
    private DratetoViewPager viewPager;
    private PageAdapter pagerAdapter;
    private PagerSlidingTabStrip tabStrip;

    protected STKItem currentItem;

    private ListPopupWindow stockPopup;
    private TextView nameCodeText;
    private ImageView menuButton;
    private PopupMenuAdapter popupAdapter2;

    /**
     * Rebuilt from the base value at the start of every refresh so a version suffix is never
     * appended twice.
     */
    private String menuPrefix = "DETAIL_MENU";
    /**
     * Used in place of menuPrefix only in simulated mode.
     */
    private String menuPrefixV3 = "DETAIL_MENU_V3";

    /**
     * Compared with "true" and "false" to pick native or web after-views; when accessLevel is 1 or
     * less on a non-native stock, refreshMenu leaves the previous value in place.
     */
    protected String nativeFlag = "false";
    /**
     * Flipped by the menu button and cleared by the popup's dismiss listener, so the next tap
     * shows the popup again.
     */
    private boolean popupShown = false;

    // 0: rebuild the menu pages, 1: jump to the current page
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages run in the order they were sent, so a select (1) queued before a rebuild
            // (0) acts on the old adapter first; unknown codes return false so the Handler's own
            // handleMessage gets them.
            switch (msg.what) {
                case 0:
                    refreshMenu();
                    return true;
                case 1:
                    selectPage(currentPage);
                    return true;
            }
            return false;
        }

    });

    /**
     * Jumps without animation; used for restores and resets rather than user swipes.
     */
    private void selectPage(int page) {
        int realPage = page;
        scrollToPage(realPage, false);

    }

    private void scrollToPage(int pageIndex, boolean smoothScroll) {
        viewPager.setCurrentItem(pageIndex, smoothScroll);
    }

    /**
     * Scans the menus listed for this stock's market and code and becomes true only if one entry
     * equals "StockInfoMenu", stopping at the first match; a null stock or a null list gives
     * false.
     */
    private boolean hasStockInfoMenu() {
        if (currentItem != null) {
            supportsStockInfoMenu = false;
            String[] menus = FunctionUtil.getStockMenus(activity, currentItem.marketType, currentItem.marketCode, currentItem.code);
            if (menus == null) {
                supportsStockInfoMenu = false;
                return supportsStockInfoMenu;
            }

            for (String s : menus) {
                if (s.equals("StockInfoMenu")) {
                    supportsStockInfoMenu = true;
                    break;
                } else {
                    supportsStockInfoMenu = false;
                }
            }
        } else {
            supportsStockInfoMenu = false;
        }
        return supportsStockInfoMenu;
    }

    /**
     * Returns the first key that exists in the config, most specific first: stock code, then
     * market type joined to market code, then market code alone, then market type, else var
     * unchanged. Example with code 123, marketType 5, marketCode 7 and var DETAIL_MENU_Code: it
     * tries 123_DETAIL_MENU_Code, 57_DETAIL_MENU_Code, _7_DETAIL_MENU_Code, 5_DETAIL_MENU_Code,
     * then returns DETAIL_MENU_Code.
     */
    private String resolveMenuKey(STKItem stkItem, String var) {
        if (hasConfigKey(stkItem.code + "_" + var)) {
            return stkItem.code + "_" + var;
        } else if (hasConfigKey(stkItem.marketType + stkItem.marketCode + "_" + var)) {
            return stkItem.marketType + stkItem.marketCode + "_" + var;
        } else if (hasConfigKey("_" + stkItem.marketCode + "_" + var)) {
            return "_" + stkItem.marketCode + "_" + var;
        } else if (hasConfigKey("_" + stkItem.marketCode + "_" + var)) {
            return "_" + stkItem.marketCode + "_" + var;
        } else if (hasConfigKey(stkItem.marketType + "_" + var)) {
            return stkItem.marketType + "_" + var;
        } else {
            return var;
        }
    }

    /**
     * Rebuilds every page from config for the current currentItem. It expects viewPager, tabStrip
     * and notSupportView to be found already, and currentItem to be set before resolveMenuKey runs.
     */
    private void refreshMenu() {
        menuPrefix = "DETAIL_MENU";

        try {
            // Empties every existing page list so it shows no rows while the pages are rebuilt;
            // any failure is only logged.
            if (menuAdapters != null) {
                int length = menuAdapters.size();
                for (int i = 0; i < length; i++) {
                    menuAdapters.get(i).setItems(null);
                    ((MenuAdapter) menuAdapters.get(i)).notifyDataSetChanged();
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            // An adapter with null titles reports zero pages, so the pager drops its old pages
            // before new ones are made; this is skipped on the first build, when pagerAdapter is
            // still null.
            if (pagerAdapter != null && viewPager != null) {
                pagerAdapter = new PageAdapter(pageViews, null);
                viewPager.setAdapter(pagerAdapter);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        // Native-market stocks keep plain DETAIL_MENU. With accessLevel above 1, "_V2" is used
        // only when LoginType's first entry is "Y" and IS_NATIVE_STOCK_INFO is exactly "false";
        // otherwise "_V3" when the flag is "true", else "_V" plus the level, so level 4 with no
        // flag gives DETAIL_MENU_V4.
        if (currentItem != null && currentItem.marketCode != null && KBarHelper.isNativeStock(activity, currentItem.marketCode)) {
            isOld = true;
            nativeFlag = (String) configProperties.getProperty("IS_NATIVE_STOCK_INFO");
        } else {
            if (AppState.accessLevel > 1) {
                isOld = false;
                String[] isV2 = getPropertyArray("LoginType");
                nativeFlag = (String) configProperties.getProperty("IS_NATIVE_STOCK_INFO");
                if (isV2 == null || isV2.length <= 0 || !isV2[0].equals("Y") || !"false".equals(nativeFlag)) {
                    if ("true".equals(nativeFlag)) {
                        menuPrefix += "_V3";
                    } else {
                        menuPrefix += "_V" + Integer.toString(AppState.accessLevel);
                    }
                } else {
                    menuPrefix += "_V2";
                }
            } else {
                isOld = false;
            }
        }

        String[] menuKeysTemp = getPropertyArray(resolveMenuKey(currentItem, menuPrefix + "_Code"));
        String[] menuNamesTemp = getPropertyArray(resolveMenuKey(currentItem, menuPrefix + "_Name"));

        // Simulated mode overrides whichever prefix was chosen above with the fixed V3 key names.
        if (GlobalConfig.isSimulatedMode()) {
            menuKeysTemp = getPropertyArray(resolveMenuKey(currentItem, menuPrefixV3 + "_Code"));
            menuNamesTemp = getPropertyArray(resolveMenuKey(currentItem, menuPrefixV3 + "_Name"));
        }

        // Both arrays take their length from the code list; the name list is read at the same
        // indexes.
        menuKeys = new String[menuKeysTemp.length];
        menuNames = new String[menuKeysTemp.length];

        // With several menus the first configured one is shown last
        if (menuKeysTemp.length == 1) {
            menuKeys[0] = menuKeysTemp[0];
            menuNames[0] = menuNamesTemp[0];
        } else {
            // Example: configured codes A, B, C become pages B, C, A, with their names moved the
            // same way.
            menuKeys[0] = menuKeysTemp[1];
            menuKeys[1] = menuKeysTemp[2];
            menuKeys[2] = menuKeysTemp[0];

            menuNames[0] = menuNamesTemp[1];
            menuNames[1] = menuNamesTemp[2];
            menuNames[2] = menuNamesTemp[0];
        }

        // Keeps a saved or earlier index valid, e.g. page 2 with a single page becomes 0.
        if (this.currentPage >= menuKeys.length) {
            this.currentPage = 0;
        }

        // The visibility changes in both branches need the views looked up in onCreateView before
        // the first call.
        if (hasStockInfoMenu()) {
            pageTitles = new ArrayList<>();
            viewPager.setVisibility(View.VISIBLE);
            tabStrip.setVisibility(View.VISIBLE);
            notSupportView.setVisibility(View.GONE);

            int pageCount = menuKeys.length;
            this.functionNames = new String[pageCount][];
            this.functionIds = new String[pageCount][];
            this.functionItems = new String[pageCount][];

            // Each page key K reads K_Name, K_Code and K_Item through resolveMenuKey: row labels,
            // the id recorded on click, and the item string passed to the opened page.
            for (int i = 0; i < pageCount; i++) {
                this.functionNames[i] = getPropertyArray(resolveMenuKey(this.currentItem, menuKeys[i] + "_Name"));
                this.functionIds[i] = getPropertyArray(resolveMenuKey(this.currentItem, menuKeys[i] + "_Code"));
                this.functionItems[i] = getPropertyArray(resolveMenuKey(this.currentItem, menuKeys[i] + "_Item"));
            }

            this.pageViews = new ArrayList<>();

            menuAdapters = new ArrayList<>();
            pageCount = menuKeys.length;

            // Every list shares itemClickListener, which finds its page through currentPage rather
            // than through the list it came from.
            for (int i = 0; i < pageCount; i++) {
                ListView listView = new ListView(activity);

                // A transparent cache hint and no divider leave the alternating row backgrounds
                // from MenuAdapter as the only separators.
                listView.setCacheColorHint(0);
                listView.setDividerHeight(0);
                listView.setContentDescription("個股盤後-" + menuNames[i]);

                MenuAdapter adapter = new MenuAdapter();
                adapter.setItems(this.functionNames[i]);

                bindItemClick(listView);

                listView.setAdapter(adapter);
                menuAdapters.add(adapter);
                this.pageViews.add(listView);
                this.pageTitles.add(menuNames[i]);
            }

            // Titles decide the page count, so this adapter shows one page per menu key.
            pagerAdapter = new PageAdapter(pageViews, pageTitles);
            viewPager.setAdapter(pagerAdapter);
            tabStrip.setViewPager(viewPager);
            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int page) {
                    currentPage = page;
                    scrollToPage(page, true);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            // Shows the kept or clamped page without animation once the new adapter is attached.
            selectPage(currentPage);
        } else {
            // Clearing the shared titles list also zeroes the count of any adapter still holding
            // it, and only the not-supported text stays visible.
            if (pageTitles != null) {
                pageTitles.clear();
            }
            notSupportView.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            tabStrip.setVisibility(View.GONE);

        }
    }

    @Override
    public void onItemSelected2(STKItem stkItem) {
        this.currentItem = stkItem;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (GlobalConfig.buildNumber == 0) {
            getActionBar().show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start begins on the first page with both flags false; a restore reads the keys
        // written by onSaveInstanceState.
        if (savedInstanceState == null) {
            currentPage = 0;
            isOld = false;
            supportsStockInfoMenu = false;
        } else {
            currentPage = savedInstanceState.getInt("currentPage");
            isOld = savedInstanceState.getBoolean("isOld");
            supportsStockInfoMenu = savedInstanceState.getBoolean("isSupportStockInfoMenu");
        }
    }

    @Override
    public void onRefresh() {
        onItemBound(currentItem);
        nameCodeText.setText(currentItem.name + "(" + currentItem.code + ")");
        Bundle bundle = FunctionUtil.getStorage();
        selectedIndex = bundle.getInt(ArgumentKeys.BundleKeys.selectedIndexKey);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same string hasStockInfoMenu looks for in the stock's menu list.
        this.functionCode = "StockInfoMenu";
        this.menuPrefix = "DETAIL_MENU";

        // The superclass result is discarded because this fragment inflates its own layout below.
        // All three branches must leave currentItem set before refreshMenu runs.
        if (config.getBoolean("IsStockDetailFrame")) {
            stockDetailEnabled = true;
            super.onCreateView(inflater, container, savedInstanceState);
            currentItem = stockItems.get(selectedIndex);
        } else if (composite) {
            Bundle bundle = FunctionUtil.getStorage();
            currentItem = bundle.getParcelable(ArgumentKeys.BundleKeys.stockItemKey);
        } else {
            // Otherwise the index kept in the shared bundle selects the stock from stockItems.
            Bundle bundle = FunctionUtil.getStorage();
            selectedIndex = bundle.getInt(ArgumentKeys.BundleKeys.selectedIndexKey);
            currentItem = stockItems.get(selectedIndex);
        }

        // Inflated without a parent, so no layout params come from container.
        rootView = inflater.inflate(LayoutIds.fragment_stock_info_v2, null);

        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(IdRes.tabs);
        viewPager = (DratetoViewPager) rootView.findViewById(IdRes.viewpager);
        notSupportView = rootView.findViewById(IdRes.view_not_support);
        ((TextView) notSupportView.findViewById(IdRes.text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 16));
        ((TextView) notSupportView.findViewById(IdRes.text)).setText(textProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));
        // The first build runs synchronously once the views it toggles exist; later rebuilds go
        // through handler message 0.
        refreshMenu();
        if (GlobalConfig.buildNumber == 0) {
            ((RelativeLayout)rootView.findViewById(IdRes.stock_detail_name_code_root)).setVisibility(View.VISIBLE);
            RelativeLayout nameRoot = (RelativeLayout)rootView.findViewById(IdRes.stock_detail_name_code_root);
            // The header is 1.5 times the 4.2%-of-screen-height size of the square menu button,
            // e.g. a 2000 px screen gives an 84 px button and a 126 px header.
            nameRoot.getLayoutParams().height = (int)((float) ViewUtil.getScreenHeight(activity) * 0.042f * 1.5f);
            nameCodeText = ((TextView)rootView.findViewById(IdRes.stock_detail_name_code));
            nameCodeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 16));
            nameCodeText.setText(currentItem.name + "(" + currentItem.code + ")");
            menuButton = ((ImageView)rootView.findViewById(IdRes.stock_detail_name_code_menu));
            ViewGroup.LayoutParams layoutParams = menuButton.getLayoutParams();
            layoutParams.width = (int)((float) ViewUtil.getScreenHeight(activity) * 0.042f);
            layoutParams.height = (int)((float)ViewUtil.getScreenHeight(activity) * 0.042f);
            // The popup adapter reads the fragment's stockItems on every call, so a kept instance
            // follows later changes to that list.
            if (popupAdapter2 == null) {
                popupAdapter2 = new PopupMenuAdapter();
                popupAdapter2.setItems(stockItems);
            }
            stockPopup = new ListPopupWindow(activity);
            stockPopup.setAdapter(popupAdapter2);
            stockPopup.setModal(true);
            stockPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Tapping the stock already shown does nothing; another row updates
                    // selectedIndex, currentItem and both storage keys before onRefresh reads them
                    // back.
                    if (selectedIndex != i) {
                        stockPopup.dismiss();
                        selectedIndex = i;
                        currentItem = stockItems.get(selectedIndex);

                        Bundle bundle = FunctionUtil.getStorage();
                        bundle.putInt(ArgumentKeys.BundleKeys.selectedIndexKey, selectedIndex);
                        bundle.putParcelable(ArgumentKeys.BundleKeys.stockItemKey, stockItems.get(selectedIndex));
                        onRefresh();
                    }
                }
            });
            ColorDrawable dr = new ColorDrawable(-263172016);
            stockPopup.setBackgroundDrawable(dr);

            // Each tap flips popupShown; show() must come before the list styling because
            // ListPopupWindow creates its ListView only when shown.
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupShown = !popupShown;
                    if (popupShown) {
                        nameCodeText.setTextColor(-15954993);
                        menuButton.setImageResource(DrawableRes.btn_tbar_itemlist_pressed);
                        popupAdapter2.notifyDataSetChanged();
                        if(stockPopup != null) {
                            // The popup covers the right third of the screen, e.g. at 1080 px
                            // width it is offset 720 px and is 360 px wide.
                            stockPopup.setHorizontalOffset((int) (ViewUtil.getScreenWidth(activity) * 2 / 3f));
                            stockPopup.setWidth( (int)((float) ViewUtil.getScreenWidth(activity) / 3f) );
                            stockPopup.setAnchorView(rootView.findViewById(IdRes.stock_detail_name_code_root));
                            stockPopup.show();
                            // Scrolls the list so the current stock's row is visible.
                            stockPopup.getListView().setSelection(selectedIndex);
                            stockPopup.getListView().setDivider(new ColorDrawable(Color.BLACK));
                            stockPopup.getListView().setDividerHeight((int) ViewUtil.dpToPx(activity, 1));
                            stockPopup.getListView().setCacheColorHint(0);
                            stockPopup.getListView().setPadding((int) ViewUtil.dpToPx(activity, 5), 0, (int) ViewUtil.dpToPx(activity, 5), 0);
                        }
                    } else {
                        nameCodeText.setTextColor(-1);
                        menuButton.setImageResource(DrawableRes.btn_tbar_itemlist_normal);
                        stockPopup.dismiss();
                    }
                }
            });
            // Dismissal by selection or an outside touch resets the toggle and header look, so the
            // next tap opens the popup rather than trying to close it.
            stockPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popupShown = false;
                    nameCodeText.setTextColor(-1);
                    menuButton.setImageResource(DrawableRes.btn_tbar_itemlist_normal);
                }
            });
        } else {
            ((RelativeLayout)rootView.findViewById(IdRes.stock_detail_name_code_root)).setVisibility(View.GONE);
        }

        // In composite mode the containing detail fragment takes its title from FunctionName; any
        // exception, including a cast failure, is swallowed.
        if (GlobalConfig.buildNumber == 0 && composite) {
            try {
                if (config.containsKey("FunctionName")) {
                    ClassicalStockDetailFragment classicalStockDetailFragment = (ClassicalStockDetailFragment)getCurrentFragment();
                    String title = config.getString("FunctionName");
                    classicalStockDetailFragment.setTitle(title);
                }
            } catch(Exception e) {}
        }

        return rootView;
    }

    @Override
    public void onItemBound(STKItem item) {
        // Drops every pending select or rebuild so none can run against the new stock, then queues
        // a page-0 select ahead of the rebuild that onDataLoaded sends.
        handler.removeCallbacksAndMessages(null);

        this.currentItem = item;
        this.currentPage = 0;
        handler.sendEmptyMessage(1);

        host.reset();
        onDataLoaded();
    }

    @Override
    public void onDataLoaded() {
        // Posted rather than run, so the rebuild happens after this call returns and after any
        // message queued before it.
        handler.sendEmptyMessage(0);
        host.refresh();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keys must match the ones onCreate reads back.
        outState.putInt("currentPage", currentPage);
        outState.putBoolean("isOld", isOld);
        outState.putBoolean("isSupportStockInfoMenu", supportsStockInfoMenu);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            int realPosition = position;
            // Arrays are read at [currentPage][position], so a row count above that page's id or
            // item list length would run past its end.
            AppEventDispatcher.getInstance().recordFunction(activity, functionIds[currentPage][realPosition]);
            Bundle bundle = new Bundle();
            bundle.putString("functionItem", functionItems[currentPage][realPosition]);
            bundle.putString("functionID", functionIds[currentPage][realPosition]);
            bundle.putString("functionName", functionNames[currentPage][realPosition]);
            bundle.putString("stkID", currentItem.code);

            bundle.putBoolean("IsOld", isOld);
            // Native after-views also receive the page and row so they can locate the same entry.
            if ("true".equals(nativeFlag)) {
                bundle.putInt("NativeCurrentPage", currentPage);
                bundle.putInt("NativePosition", realPosition);

            }

            // With build number 0, native mode opens a page through host with the click bundle
            // nested under "Config", while web mode launches into the classic stock container;
            // other builds send a named event instead.
            if (GlobalConfig.buildNumber == 0) {
                if ("true".equals(nativeFlag)) {
                    Bundle argument = new Bundle();
                    argument.putString("FunctionEvent", "NewStockDetail_NativeAfterViewV2");
                    argument.putString("FunctionType", "EventManager");
                    bundle.putBoolean("back", true);
                    bundle.putBoolean("isNeedCreateSlidingView", false);
                    bundle.putBoolean("isshowStockmenu", true);
                    argument.putBundle("Config", bundle);
                    host.openPage(argument);

                } else {
                    EnumSet.EventType eventType = EnumSet.EventType.WEB_AFTER_VIEW_V2;

                    bundle.putString("FunctionEvent", "WebAfterViewV2");
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putBoolean("Composite", composite);

                    FinanceGroupAdapter.launch(activity, getContainer(), eventType, bundle, IdRes.classic_stock_main_fragment);
                }
            } else {
                if ("true".equals(nativeFlag)) {
                    sendEvent("NativeAfterViewV2", bundle);
                } else {
                    sendEvent("WebAfterViewV2", bundle);
                }
            }
        }
    };

    public void bindItemClick(ListView listView) {
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Lists one page's function names; setItems(null) empties it, which refreshMenu uses to clear
     * old pages.
     */
    private class MenuAdapter extends BaseAdapter {
        private String[] items;
        private int itemCount;

        public MenuAdapter() {
        }

        /**
         * Count is cached here so getCount does not recompute it; null becomes zero rows.
         */
        public void setItems(String[] items) {
            this.items = items;

            if (this.items == null) {
                itemCount = 0;
            } else {
                itemCount = this.items.length;
            }
        }

        @Override
        public int getCount() {
            if (items == null) {
                return 0;
            } else {
                return this.itemCount;
            }
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused through the holder tag, so sizing and colours are set only when a
            // row is inflated, while text and background are reset on every call.
            MenuItemHolder itemHolder;
            if (convertView == null) {
                itemHolder = new MenuItemHolder();

                convertView = activity.getLayoutInflater().inflate(LayoutIds.item_menu_common_v3, parent, false);
                convertView.setLayoutParams(new ListView.LayoutParams(-1, (int) ViewUtil.dpToPx(activity, 48)));
                itemHolder.itemText = (TextView) (convertView.findViewById(IdRes.item));
                itemHolder.itemText.setTextColor(ColorUtil.resolveColor(ThemeColors.menuText));
                itemHolder.arrowImage = (ImageView) convertView.findViewById(IdRes.arrow);
                itemHolder.arrowImage.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 16);
                itemHolder.arrowImage.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 16);
                itemHolder.arrowImage.setVisibility(View.VISIBLE);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (MenuItemHolder) convertView.getTag();
            }

            // Clearing first stops a reused row from briefly showing its previous label.
            itemHolder.itemText.setText("");

            // Fits the label into half the screen width minus 10 dp, starting from the
            // list_font_size dimension in dp.
            ViewUtil.setFittedText(itemHolder.itemText, (String) getItem(position), (int) (ViewUtil.getScreenWidth(
                    activity) / 2f - ViewUtil.dpToPx(activity, 10)), ViewUtil.dpToPx(activity, getResources().getInteger(DimenRes.list_font_size)));

            // Even and odd rows alternate theme backgrounds; both the text and the row are set so
            // the label area matches the row.
            if (position % 2 == 0) {
                itemHolder.itemText.setBackgroundColor(ColorUtil.resolveColor(ThemeColors.evenRowBackground));
                convertView.setBackgroundColor(ColorUtil.resolveColor(ThemeColors.evenRowBackground));
            } else {
                itemHolder.itemText.setBackgroundColor(ColorUtil.resolveColor(ThemeColors.oddRowBackground));
                convertView.setBackgroundColor(ColorUtil.resolveColor(ThemeColors.oddRowBackground));
            }

            return convertView;
        }
    }

    private class MenuItemHolder {
        TextView itemText;
        ImageView arrowImage;
    }

    /**
     * Serves the prebuilt page views. The count comes from the titles list, so a null titles list
     * gives zero pages even when views exist.
     */
    private class PageAdapter extends PagerAdapter {

        private ArrayList<View> pageViews;
        private ArrayList<String> pageTitles;

        public PageAdapter(ArrayList<View> pageViews, ArrayList<String> pageTitles) {
            super();
            this.pageViews = pageViews;
            this.pageTitles = pageTitles;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            if (pageTitles == null) {
                return 0;
            } else {
                return pageTitles.size();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // instantiateItem returns the view itself, which is why isViewFromObject can compare
            // by identity.
            container.addView(pageViews.get(position), 0);
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    private class PopupItemHolder {
        DratetoTextView nameText;
    }

    /**
     * Reads the fragment's stockItems directly instead of holding a list of its own, and returns 0
     * for every item id.
     */
    private class PopupMenuAdapter extends BaseAdapter {

        public void setItems(ArrayList<STKItem> items) {
        }

        @Override
        public int getCount() {
            return stockItems == null ? 0 : stockItems.size();
        }

        @Override
        public Object getItem(int position) {
            return stockItems == null ? null : stockItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0l;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PopupItemHolder holder;
            if (convertView == null) {
                holder = new PopupItemHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutIds.list_stock_detail_popup, parent, false);
                holder.nameText = (DratetoTextView) convertView.findViewWithTag("TextName");
                holder.nameText.setTextSize(ViewUtil.dpToPx(activity, 16));
                holder.nameText.setGravity(Gravity.CENTER);
                holder.nameText.setStkItemKey("NAME");
                convertView.setLayoutParams(new AbsListView.LayoutParams(-1, (int) ViewUtil.dpToPx(activity, 48)));
                convertView.setTag(holder);
            } else {
                holder = (PopupItemHolder) convertView.getTag();
            }

            holder.nameText.setStkItemKey("NAME");
            // The row at selectedIndex gets a different highlight from the others.
            holder.nameText.setHighlight(selectedIndex == position ? -256 : -1, true);
            // Shows the code instead of the name when the name is null, when the market type is
            // 11, 12 or 13, or when the check throws, for example on a null market type; otherwise
            // it shows the name.
            try {
                if (((STKItem) (getItem(position))).name == null) {
                    holder.nameText.setStkItemKey("CODE");
                } else {
                    if (((STKItem) (getItem(position))).marketType.equals("11")
                            || ((STKItem) (getItem(position))).marketType.equals("12")
                            || ((STKItem) (getItem(position))).marketType.equals("13")) {
                        holder.nameText.setStkItemKey("CODE");
                    } else {
                        holder.nameText.setStkItemKey("NAME");
                    }
                }
            } catch (Exception e) {
                holder.nameText.setStkItemKey("CODE");
            }

            // The stock is bound after the display key is chosen, so the text uses that key.
            holder.nameText.setSTKItem(((STKItem) (getItem(position))));
            holder.nameText.invalidate();
            return convertView;
        }
    }
}
