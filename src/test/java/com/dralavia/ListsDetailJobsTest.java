package com.dralavia;

import static com.dralavia.DetailOptionsRulesTest.listIn;
import static com.dralavia.DetailOptionsStockInfoPagesTest.event;
import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.ToolsEasyQuoteListsPagesTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.variable.object.GlobalConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The jobs of quote lists, stock detail and stock information, each from the main activity's dispatch. */
@RunWith(RobolectricTestRunner.class)
public class ListsDetailJobsTest extends AppJobsBase {

    @After
    public void resetLayout() {
        com.drateto.variable.object.CommonInfo.layoutStyle = 0;
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void click(String text) {
        View v = find(main.getWindow().getDecorView(), text);
        assertTrue("no view " + text + "\n" + texts(main), v != null);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        AppRunner.idle();
    }

    private void showMode(String mode) {
        AppRunner.open(main, event("ShowMode", null));
        click(mode);
        click("完成");
    }

    private static Bundle of(Object... kv) {
        Bundle b = new Bundle();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof String[]) {
                b.putStringArray((String) kv[i], (String[]) kv[i + 1]);
            } else if (kv[i + 1] instanceof Boolean) {
                b.putBoolean((String) kv[i], (Boolean) kv[i + 1]);
            } else {
                b.putString((String) kv[i], (String) kv[i + 1]);
            }
        }
        return b;
    }

    /** The listed market's list, a stock opened from it and back: the list asks its rows again. */
    @Test
    public void marketListShowsItsRowsAgainAfterAStock() throws Exception {
        AppRunner.open(main, event("FinanceListManager", of("MarketType", "01", "FunctionName", "上市")));
        assertTrue(texts(main), waitForText(main, "鴻海"));
        ListView rows = listIn(main.getCurrentFragment().getView());
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        AppRunner.idle();
        assertEquals("ClassicalStockDetailFragment", page());
        assertTrue(texts(main), waitForText(main, "103.00"));
        main.onBackPressed();
        AppRunner.idle();
        assertEquals("FinanceListManager", page());
        assertTrue(texts(main), waitForText(main, "588.00"));
        assertFalse(texts(main), texts(main).contains("無資料"));
    }

    /** The item menu (the order page's stock picker) of a market with no items says so. */
    @Test
    public void itemMenuOfAnEmptyMarketSaysNoResult() throws Exception {
        AppRunner.open(main, event("ItemMenu", of("MarketType", "06", "FunctionName", "興櫃")));
        assertEquals("ItemMenuFragment", page());
        assertTrue(texts(main), waitForText(main, "無搜尋結果"));
    }

    /** 海外期貨's menu entry lists its futures; a row opens their quotes as an overseas list. */
    @Test
    public void overseaFuturesMenuOpensTheFuturesList() throws Exception {
        AppRunner.open(main, event("OverSeaSubMenu", of("TitleName", "指數期貨",
                "Name", new String[] {"小型標普500期貨 2603", "恆生指數期貨 2612"},
                "Value", new String[] {"CME/ES2603", "HKF/HSI2612"}, "Market", new String[] {"OSF", "OSF"})));
        assertEquals("OverSeaSubMenuFragment", page());
        ListView rows = listIn(main.getCurrentFragment().getView());
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        AppRunner.idle();
        assertEquals("FinanceListManager", page());
        assertTrue(texts(main), waitForText(main, "19966"));
    }

    /** A fresh install's classic list shows the first watch group without a group being picked. */
    @Test
    public void classicListShowsTheFirstGroupOnAFreshInstall() throws Exception {
        // two stocks added to the add page's first group, no group picked in any menu
        java.util.ArrayList<com.drateto.variable.object.STKItem> items = new java.util.ArrayList<>();
        items.add(new com.drateto.variable.object.STKItem("2330", "台積電"));
        items.add(new com.drateto.variable.object.STKItem("2317", "鴻海"));
        Bundle add = new Bundle();
        add.putParcelableArrayList("ItemSet", items);
        AppRunner.open(main, event("AddCustomList", add));
        try {
            click("全部選取");
            click("完成");
            waitForText(main, "__none__");
            showMode("經典模式");
            AppRunner.open(main, event("FinanceListManager", of("Custom", true)));
            assertEquals("FinanceListManagerViewPager", page());
            assertTrue(texts(main), waitForText(main, "鴻海"));
            assertTrue(texts(main), texts(main).contains("台積電"));
        } finally {
            com.drateto.function.util.CustomListDb.saveContent(main, "1", "");
        }
    }

    /** 完成 on an add page with no stocks leaves its 返回 working (Mend AddCustomListFragment). */
    @Test
    public void emptyAddPageStillGoesBackAfterDone() throws Exception {
        Bundle add = new Bundle();
        add.putParcelableArrayList("ItemSet", new java.util.ArrayList<com.drateto.variable.object.STKItem>());
        AppRunner.open(main, event("AddCustomList", add));
        assertEquals("AddCustomListFragment", page());
        click("完成");
        click("返回");
        assertFalse(texts(main), "AddCustomListFragment".equals(page()));
    }

    /** The easy market tab: each grid holds the market and side its title names. */
    @Test
    public void easyMarketGridsShowTheirOwnRankings() throws Exception {
        AppRunner.open(main, event("EasyPrice", null));
        assertTrue(texts(main), waitForText(main, "長榮"));
        View root = main.getWindow().getDecorView();
        // the listed risers, strongest first (長榮 +10.00 %), and fallers, weakest first (the put warrant 03011P -5.13 %, 鴻海 -1.44 %); OTC has one faller
        String strong = gridNames(root.findViewById(R.id.onmarket_strong_gridview));
        for (int i = 0; i < 50 && !strong.startsWith("長榮"); i++) {
            waitForText(main, "長榮");
            strong = gridNames(root.findViewById(R.id.onmarket_strong_gridview));
        }
        assertTrue(strong, strong.startsWith("長榮\n") && strong.contains("\n台積電\n") && !strong.contains("鴻海"));
        String weak = gridNames(root.findViewById(R.id.onmarket_weak_gridview));
        assertTrue(weak, weak.contains("鴻海\n") && !weak.contains("長榮"));
        assertEquals("", gridNames(root.findViewById(R.id.oncabinet_strong_gridview)));
        assertEquals("環球晶\n", gridNames(root.findViewById(R.id.oncabinet_weak_gridview)));
    }

    private static String gridNames(android.widget.GridView grid) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            out.append(((com.drateto.variable.object.STKItem) grid.getAdapter().getItem(i)).name).append('\n');
        }
        return out.toString();
    }

    /** In the simple mode (build 1) a stock picked from the list opens its chart page. */
    @Test
    public void simpleModeOpensAStock() throws Exception {
        showMode("簡易模式");
        AppRunner.open(main, event("FinanceListManager", of("MarketType", "01", "FunctionName", "上市")));
        assertTrue(texts(main), waitForText(main, "鴻海"));
        ListView rows = listIn(main.getCurrentFragment().getView());
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        AppRunner.idle();
        assertTrue(texts(main), waitForText(main, "103.00"));
    }
    /** A stock picked in the list editor's search and added to the group shows its name on the editor at once. */
    @Test
    public void stockAddedFromSearchShowsItsNameOnTheEditor() throws Exception {
        Bundle config = new Bundle();
        config.putString("Gid", "1");
        config.putString("GroupName", "自選1");
        config.putStringArray("GroupItemCode", new String[] {"2330"});
        Bundle data = new Bundle();
        data.putParcelable("2330", DetailOptionsStockInfoPagesTest.quote("2330"));
        config.putParcelable("GroupItemData", data);
        com.drateto.function.util.CustomListDb.saveContent(main, "1", "2330,");
        AppRunner.open(main, event("FinanceListEditManager", config));
        try {
            main.findViewById(R.id.androidcht_ui_finance_edit_confirm_button).performClick();
            AppRunner.idle();
            // the search popup's pick of 2454
            com.drateto.function.t9.StockSearchHelper.getListener().onItemSelected(DetailOptionsStockInfoPagesTest.quote("2454"), 0);
            AppRunner.idle();
            assertEquals("AddCustomListFragment", page());
            click("全部選取");
            click("完成");
            // the add page saves, then leaves, on a worker thread
            for (int i = 0; i < 50 && !"FinanceListEditFragment".equals(page()); i++) {
                Thread.sleep(100);
                AppRunner.idle();
            }
            assertEquals("FinanceListEditFragment", page());
            assertTrue(AppRunner.screenText(main), waitForText(main, "聯發科"));
        } finally {
            com.drateto.function.util.CustomListDb.saveContent(main, "1", "");
        }
    }

    /** The list editor with a stock marked for deletion: its back button saves the group and leaves the editor (Mend FinanceListEditFragment). */
    @Test
    public void editorBackWithAnEditSavesAndLeaves() throws Exception {
        Bundle config = new Bundle();
        config.putString("Gid", "1");
        config.putString("GroupName", "自選1");
        config.putStringArray("GroupItemCode", new String[] {"2330", "2317"});
        Bundle data = new Bundle();
        data.putParcelable("2330", DetailOptionsStockInfoPagesTest.quote("2330"));
        data.putParcelable("2317", DetailOptionsStockInfoPagesTest.quote("2317"));
        config.putParcelable("GroupItemData", data);
        com.drateto.function.util.CustomListDb.saveContent(main, "1", "2330,2317,");
        AppRunner.open(main, event("FinanceListEditManager", config));
        try {
            main.getWindow().getDecorView().findViewWithTag("ImageDelete").performClick();
            main.getSupportActionBar().getCustomView().findViewWithTag("BtnLeft").performClick();
            for (int i = 0; i < 50 && "FinanceListEditFragment".equals(page()); i++) {
                Thread.sleep(100);
                AppRunner.idle();
            }
            assertFalse(texts(main), "FinanceListEditFragment".equals(page()));
        } finally {
            com.drateto.function.util.CustomListDb.saveContent(main, "1", "");
        }
    }

    /** Columns chosen in the column setting (成交 moved after 漲幅) show in the market list with their values. */
    @Test
    public void marketListShowsTheSavedColumns() throws Exception {
        AppRunner.open(main, event("FinanceListColumn", null));
        ListView columns = main.findViewById(android.R.id.list);
        int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            columns.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, actions[i], columns.getWidth() * 0.9f,
                    columns.getChildAt(i == 0 ? 0 : 2).getTop() + 1, 0));
        }
        click("儲存");
        AppRunner.open(main, event("FinanceListManager", of("MarketType", "01", "FunctionName", "上市")));
        assertTrue(texts(main), waitForText(main, "鴻海"));
        assertTrue(texts(main), texts(main).contains("名稱\n漲跌\n漲幅\n成交\n總量\n1/3\n"));
        // 鴻海: -1.50, -1.44 %, then its deal 103.00
        assertTrue(texts(main), texts(main).contains("鴻海\n2317\n-1.50\n-1.44%\n103.00\n"));
    }
    /** 報價欄位設定 with three columns kept: 儲存, then 恢復預設 saves the ten default columns (Mend FinanceColumnSettingFragment). */
    @Test
    public void columnSettingResetsAfterSavingFewerColumns() throws Exception {
        com.drateto.variable.utility.StockItemUtil.saveColumnSetting(main, 0, "0,1,2");
        AppRunner.open(main, event("FinanceListColumn", null));
        click("儲存");
        click("恢復預設");
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        assertEquals(10, com.drateto.variable.utility.StockItemUtil.loadColumnSetting(main, 0).length);
    }
    /** 江波圖 draws the listed market's up/down counts of the stand-in's ticks. */
    @Test
    public void jiangBoDiagramDrawsTheMarketsCounts() throws Exception {
        AppRunner.open(main, event("JiangBoDiagram", of("FunctionTitle", "漲跌家數")));
        com.drateto.widget.DiagramView diagram = null;
        for (int i = 0; i < 50 && diagram == null; i++) {
            waitForText(main, "漲跌家數");
            diagram = diagramIn(main.getWindow().getDecorView());
            Thread.sleep(100);
        }
        assertTrue(texts(main), diagram != null);
        assertTrue(diagram.getData().count > 0);
        // its lines (the up and the down counts) are drawn through the points
        java.util.List<android.graphics.Path> lines = new java.util.ArrayList<>();
        diagram.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(10, 10, android.graphics.Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(android.graphics.Path path, android.graphics.Paint paint) {
                if (!path.isEmpty()) {
                    lines.add(path);
                }
            }
        });
        assertEquals(2, lines.size());
    }

    static com.drateto.widget.DiagramView diagramIn(View v) {
        if (v instanceof com.drateto.widget.DiagramView) {
            return (com.drateto.widget.DiagramView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                com.drateto.widget.DiagramView found = diagramIn(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
    /** The stock information menu inside the detail frame: a second tab loads its own page. */
    @Test
    public void stockInfoMenuInTheFrameLoadsAnotherTab() throws Exception {
        // the show mode 1 (as the mode switch page sets it) before the stock opens
        GlobalConfig.buildNumber = 1;
        try {
            AppRunner.open(main, event("StockDetail", DetailOptionsStockInfoPagesTest.itemSet(DetailOptionsStockInfoPagesTest.quote("2330"))));
            assertTrue(texts(main), waitForText(main, "588.00"));
            com.drateto.function.StockDetailFragment3 frame = (com.drateto.function.StockDetailFragment3) main.getCurrentFragment();
            frame.showDetailMenu(main, DetailOptionsStockInfoPagesTest.quote("2330"));
            AppRunner.idle();
            ListView choices = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            int info = 0;
            while (!"個股資訊".equals(String.valueOf(choices.getAdapter().getItem(info)))) {
                info++;
            }
            choices.performItemClick(null, info, info);
            AppRunner.idle();
            assertTrue(AppRunner.screenText(main), waitForText(main, "26,902"));
            click("個股記事");
            assertTrue(AppRunner.screenText(main), waitForText(main, "股東常會"));
        } finally {
            GlobalConfig.buildNumber = 0;
        }
    }
    /** The web stock information of a function opened on its own shows that function's group; its 返回 goes back. */
    @Test
    public void webStockInfoShowsTheFunctionsGroupAndGoesBack() throws Exception {
        AppRunner.open(main, event("FinanceListManager", of("MarketType", "01", "FunctionName", "上市")));
        String before = page();
        Bundle config = new Bundle();
        config.putString("stkID", "2454");
        // 月營收, of the group 財務報表 (not the first group, 基本資料)
        config.putString("functionID", "n15");
        config.putParcelable("stkItem", DetailOptionsStockInfoPagesTest.quote("2454"));
        AppRunner.open(main, event("WebAfterViewV2", config));
        assertTrue(AppRunner.screenText(main), waitForText(main, "資產負債表"));
        assertTrue(AppRunner.screenText(main), AppRunner.screenText(main).contains("財務報表"));
        assertFalse(AppRunner.screenText(main), AppRunner.screenText(main).contains("轉投資"));
        // the function's page answer (here the stand-in's refusal, shown as a notice) arrives first
        for (int i = 0; i < 30 && org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(100);
            AppRunner.idle();
        }
        click("返回");
        assertEquals(before, page());
    }

    /** The native stock information opened on its own: its 返回 goes back to the page that opened it. */
    @Test
    public void nativeStockInfoGoesBack() throws Exception {
        AppRunner.open(main, event("FinanceListManager", of("MarketType", "01", "FunctionName", "上市")));
        String before = page();
        Bundle config = new Bundle();
        config.putString("stkID", "2330");
        config.putString("functionID", "n20");
        config.putParcelable("stkItem", DetailOptionsStockInfoPagesTest.quote("2330"));
        AppRunner.open(main, event("NativeAfterViewV2", config));
        assertTrue(AppRunner.screenText(main), waitForText(main, "台灣積體電路製造股份有限公司"));
        click("返回");
        assertEquals(before, page());
    }
    /** Swiped from 2330 to 2317 in the detail frame: the odd-lot page shows 2317's odd-lot price. */
    @Test
    public void detailFrameFollowsTheSwipedStock() throws Exception {
        // a fling on the stock name asks for the next stock
        DetailSwipeJobsTest.openAndSwipe(main);
        assertTrue(texts(main), waitForText(main, "103.00"));
        androidx.viewpager.widget.ViewPager pager = main.getWindow().getDecorView().findViewById(R.id.stock_detail_frame_view_page);
        pager.setCurrentItem(3);
        AppRunner.idle();
        assertTrue(AppRunner.screenText(main), waitForText(main, "103.50"));
        // the best five's tick list and the price-volume page: 2317's ticks (105.50 a trade price of 2317 only)
        pager.setCurrentItem(4);
        AppRunner.idle();
        assertTrue(texts(main), waitForText(main, "105.50"));
        pager.setCurrentItem(6);
        AppRunner.idle();
        assertTrue(texts(main), waitForText(main, "105.50"));
    }
    /** The stock information page of the detail frame for a US and a HK stock lists their menu. */
    @Test
    public void stockInfoPageOfUsAndHkStocks() throws Exception {
        for (String code : new String[] {"AAPL.US", "00700.HK"}) {
            AppRunner.open(main, event("NewStockDetail", DetailOptionsStockInfoPagesTest.itemSet(DetailOptionsStockInfoPagesTest.quote(code))));
            androidx.fragment.app.Fragment frame = main.getCurrentFragment();
            androidx.viewpager.widget.ViewPager pager = main.getWindow().getDecorView().findViewById(R.id.stock_detail_frame_view_page);
            androidx.fragment.app.Fragment page = null;
            for (int i = 0; i < pager.getAdapter().getCount() && !(page instanceof com.drateto.function.StockInfoFragment); i++) {
                pager.setCurrentItem(i);
                AppRunner.idle();
                page = frame.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + i);
            }
            assertTrue(code, page instanceof com.drateto.function.StockInfoFragment);
            assertTrue(AppRunner.screenText(main), waitForText(main, "支撐壓力"));
            main.onBackPressed();
            AppRunner.idle();
        }
    }
}
