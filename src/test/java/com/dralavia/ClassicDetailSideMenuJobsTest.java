package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The stock detail's side menu, 行情報價 → 上市類股 → a stock: in 經典模式 (the V3 detail) its 選單's 新聞 and its 明細 area; in
 * 專業模式 the detail frame's side menu (功能) pages it opens on their own and its 明細 tab.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassicDetailSideMenuJobsTest extends AppJobsBase {

    @Before
    public void classicMode() throws Exception {
        ConfigReachTest.showMode(main, "經典模式");
    }

    /** 專業模式, from the main menu: 上市類股, the stock's row, then the detail frame's side menu item. */
    private void sideMenu(String code, String item) throws Exception {
        openFrame(code);
        main.getWindow().getDecorView().findViewWithTag("BtnMenu").performClick();
        AppRunner.idle();
        assertTrue(texts(main), waitForText(main, item));
        assertTrue(ConfigReachTest.click(main.getWindow().getDecorView(), item));
        AppRunner.idle();
    }

    /** From the main menu: 上市類股, then the stock's row (its V3 detail). */
    private void openStock(String code) throws Exception {
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.tap(main, 0, "上市類股");
        assertTrue(texts(main), waitForText(main, "鴻海"));
        List<TextView> cells = new ArrayList<>();
        LoginRulesTest.collect(main.getWindow().getDecorView(), TextView.class, cells);
        View row = cells.stream().filter(v -> v.isShown() && code.contentEquals(v.getText())).findFirst().get();
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        AppRunner.idle();
        assertEquals("StockDetailFragment4", main.getCurrentFragment().getClass().getSimpleName());
    }

    /** 專業模式, from the main menu: 上市類股, then the stock's row (0 台積電, 1 鴻海, 2 聯發科): its detail frame. */
    private void openFrame(String code) throws Exception {
        main.showMainMenu();
        AppRunner.idle();
        openListedRow(java.util.Arrays.asList("2330", "2317", "2454").indexOf(code));
        assertEquals("StockDetailFrame", page());
    }

    /** From the main menu: the stock's V3 detail, then its 選單's item (its pages in the detail's content area). */
    private void classicMenu(String code, String item) throws Exception {
        openStock(code);
        main.findViewById(R.id.right).performClick();
        AppRunner.idle();
        assertTrue(ConfigReachTest.click(com.drateto.widget.MenuPanel.of(main), item));
        AppRunner.idle();
    }

    /** The page in the V3 detail's content area (its 選單's or a double-tapped area's pages), or null. */
    private androidx.fragment.app.Fragment content() {
        return main.getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.layout_content);
    }

    /** From the main menu: the stock's V3 detail, then its 明細 tab, once it lists the stock's last tick. */
    private void classicTicks(String code, String lastTick) throws Exception {
        openStock(code);
        assertTrue(ConfigReachTest.click(main.getWindow().getDecorView(), "明細"));
        assertTrue(texts(main), waitForText(main, lastTick));
    }

    /**
     * 個股資訊 opens the stock's information menu; each item of each tab shows its report, filled from the
     * stock's company data (the items without data of the stock, and an unknown stock, end in the failure notice).
     */
    @Test
    public void stockInfoTabsOpenTheStocksReports() throws Exception {
        ConfigReachTest.showMode(main, "專業模式");
        String[][] tabs = {{"權證價格", "發行公司", "法人買賣", "券商進出"}, {"公司資料", "營收分析", "轉投資", "個股記事", "相關權證", "庫藏股"},
                {"股利政策", "除權息", "股權分散", "董監持股", "申報轉讓", "董監質押"},
                {"月營收", "損益表", "資產負債表", "現金流量表", "獲利能力", "償債能力", "經營能力"},
                {"法人買賣", "主力進出", "券商進出", "融資融券", "集保資料", "籌碼分布"}, {"支撐壓力"}};
        StringBuilder shown = new StringBuilder();
        for (String code : new String[] {"2330", "2317"}) {
            sideMenu(code, "個股資訊");
            for (int tab = 0; tab < tabs.length; tab++) {
                for (int i = 0; i < tabs[tab].length; i++) {
                    String item = tabs[tab][i];
                    openReport(code, tab, i, item);
                    shown.append(code).append(' ').append(item).append(": ").append(report().contains(code + ") " + item)
                            ? report().replaceAll("(?s).*?</h3>", "").replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim()
                            : ShadowToast.getTextOfLatestToast()).append('\n');
                    main.onBackPressed();
                    AppRunner.idle();
                }
            }
        }
        String all = shown.toString();
        // a stock has no warrant prices and no warrant's legal persons (權證資訊's 法人買賣): the other 27 items show
        assertEquals(all, 4, all.split("取得資料失敗", -1).length - 1);
        assertTrue(all, all.contains("2330 權證價格: 取得資料失敗\n2330 發行公司: 公司名稱 台灣積體電路製造股份有限公司")
                && all.contains("2330 月營收: 月份 營收(百萬) 累計營收 月增率(%) 年增率(%) 累計年增率(%) 2026/11 179464 179464 -11.12")
                && all.contains("2330 支撐壓力: 資料日期 價位 說明 2026/12/14 612.00 前波高點 2026/12/14 600.00 月線壓力")
                && all.contains("2317 支撐壓力: 資料日期 價位 說明 2026/12/14 108.00 前波高點")
                && all.contains("2317 公司資料: 公司名稱 鴻海精密工業股份有限公司 董事長 劉揚偉")
                && all.contains("2317 相關權證: 代碼 名稱 類別 履約價 到期日 030201 鴻海群益5C購01 認購 200.00 2027/02/15\n")
                && all.contains("2317 籌碼分布: 持股類別 持股張數 比例(%) 外資 6,920,000 49.92"));
        // 2454 has no company data: the page reports its failure
        sideMenu("2454", "個股資訊");
        openReport("2454", 1, 0, "公司資料");
        assertEquals("取得資料失敗", ShadowToast.getTextOfLatestToast());
    }

    /** The information menu's tab, then its row (the item), and the wait for the item's report or failure. */
    private void openReport(String code, int tab, int row, String item) throws Exception {
        assertEquals("StockInfoMenuFragment3", main.getCurrentFragment().getClass().getSimpleName());
        assertTrue(texts(main), waitForText(main, "基本資料\n股利股權\n財務報表\n籌碼分析\n技術分析\n"));
        // a tap on the tab (the tab bar selects it in the tab host)
        android.widget.TabHost tabs = main.getCurrentFragment().getView().findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(tab);
        AppRunner.idle();
        ShadowToast.reset();
        android.widget.ListView list = tabs.getCurrentView().findViewById(R.id.list);
        assertTrue(list.performItemClick(null, row, row));
        AppRunner.idle();
        for (int i = 0; i < 50 && !report().contains(code + ") " + item) && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(100);
            AppRunner.idle();
        }
    }

    /** The html the shown report page loaded, or "". */
    private String report() {
        android.webkit.WebView web = StandInJobsTest.webIn(main.getWindow().getDecorView());
        if (web == null) {
            return "";
        }
        org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL page = org.robolectric.Shadows.shadowOf(web).getLastLoadDataWithBaseURL();
        return page == null || page.data == null ? "" : page.data;
    }

    /** 選單 → 新聞 lists the shown stock's news: 台積電's, then 鴻海's; 聯發科 has none. */
    @Test
    public void stockNewsListsTheShownStocksNews() throws Exception {
        classicMenu("2330", "新聞");
        // the content area shows the menu's pages, the news list first
        assertEquals("StockNewsListFragment", content().getChildFragmentManager().getFragments().get(0).getClass().getSimpleName());
        // its text-size button shows an image
        assertTrue(((android.widget.ImageButton) content().getView().findViewById(R.id.stage3_zoom_button)).getDrawable() != null);
        assertTrue(texts(main), waitForText(main, "台積電法說會釋出正向展望"));
        classicMenu("2317", "新聞");
        assertTrue(texts(main), waitForText(main, "鴻海十一月營收年增"));
        classicMenu("2454", "新聞");
        waitForText(main, "@none");
        String shown = texts(main);
        assertTrue(shown, !shown.contains("此商品不支援") && !shown.contains("鴻海十一月營收年增"));
    }

    /**
     * 選單 → 新聞's row, tapped by a finger, opens its article (a page of its own); 返回 (then the back key) leads back to
     * the list, with the bar it had (the detail's), whose row opens it again and whose 返回 leads back to the detail.
     */
    @Test
    public void stockNewsRowOpensItsArticle() throws Exception {
        classicMenu("2330", "新聞");
        for (int i = 0; i < 2; i++) {
            assertTrue(texts(main), waitForText(main, "台積電法說會釋出正向展望"));
            assertTrue(ClassicDetailPagesJobsTest.touch(main.getWindow().getDecorView(), "台積電法說會釋出正向展望"));
            assertEquals("NewsDetailFragment", page());
            android.webkit.WebView web = StandInJobsTest.webIn(main.getWindow().getDecorView());
            org.robolectric.shadows.ShadowWebView shadow = org.robolectric.Shadows.shadowOf(web);
            shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
            assertTrue(shadow.getLastEvaluatedJavascript(), shadow.getLastEvaluatedJavascript().contains("\"title\":\"台積電法說會釋出正向展望"));
            if (i == 0) {
                main.getWindow().getDecorView().findViewWithTag("BtnLeft").performClick();
            } else {
                KernelJobsTest.back(main);
            }
            AppRunner.idle();
            assertEquals("StockDetailFragment4", page());
            assertEquals("StockNewsListFragment", content().getChildFragmentManager().getFragments().get(0).getClass().getSimpleName());
            assertEquals("台積電", ((TextView) main.getSupportActionBar().getCustomView().findViewById(R.id.text)).getText().toString());
        }
        main.getSupportActionBar().getCustomView().findViewById(R.id.left).performClick();
        AppRunner.idle();
        assertEquals("StockDetailFragment4", page());
        assertNull(content());
    }

    /**
     * 鴻海's 明細 (271 ticks, 200 a page), opened whole by a double tap: 最初 lists the day from its first tick; 全部's ▶
     * shows the older page, ◀ the newest again.
     */
    @Test
    public void transactionDetailPagesThroughTheDay() throws Exception {
        classicTicks("2317", "4720 133000 1890");
        List<com.drateto.widget.FinanceTickView> rows = new ArrayList<>();
        LoginRulesTest.collect(main.getWindow().getDecorView(), com.drateto.widget.FinanceTickView.class, rows);
        View list = rows.stream().filter(r -> r.isShown() && r.getTickData() != null).findFirst().get();
        while (!(list instanceof android.widget.ListView)) {
            list = (View) list.getParent();
        }
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t + 120 * (i / 2), t + 60 * i,
                    i % 2 == 0 ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        }
        AppRunner.idle();
        assertEquals("FunctionPagerFrame", content().getClass().getSimpleName());
        View page = main.getWindow().getDecorView();
        assertTrue(ConfigReachTest.click(page, "最初"));
        assertTrue(texts(main), waitForText(main, "\n0 103.50 104.00 104.00 35 090000 35"));
        assertTrue(ConfigReachTest.click(page, "全部"));
        assertTrue(texts(main), waitForText(main, "001/002\n") && waitForText(main, "\n270 102.50 103.00 103.00 4720 133000 1890"));
        page.findViewWithTag("BtnPageDown").performClick();
        assertTrue(texts(main), waitForText(main, "002/002\n") && waitForText(main, "\n70 105.00 105.50 105.50 2133 101000 3"));
        page.findViewWithTag("BtnPageUp").performClick();
        assertTrue(texts(main), waitForText(main, "001/002\n") && waitForText(main, "\n270 102.50"));
    }

    /** 台積電's 總量 in the detail is its ticks' total: 內盤 + 外盤, and 明細's last 總量. */
    @Test
    public void totalVolumeIsTheTicksTotal() throws Exception {
        classicTicks("2330", "4196 133000 1210");
        assertTrue(texts(main), texts(main).contains("總量\n4196\n") && texts(main).contains("內盤\n402\n外盤\n3794\n"));
    }

    /** 經典模式, 鴻海's V3 明細 tab: a trade pushed through the stand-in tops the list, as in 專業模式. */
    @Test
    public void classicTickTabShowsThePushedTrade() throws Exception {
        classicTicks("2317", "4720 133000 1890");
        assertEquals("13:30:10 103.50 7 4727", pushTrade(main.getWindow().getDecorView()));
    }

    /** 專業模式, 鴻海's 明細 tab (即時): a trade pushed through the stand-in tops the list with its 時間, 成交, 單量 and 總量. */
    @Test
    public void tickTabShowsThePushedTrade() throws Exception {
        ConfigReachTest.showMode(main, "專業模式");
        openFrame("2317");
        assertTrue(ConfigReachTest.click(main.getWindow().getDecorView(), "　明細　"));
        assertEquals("13:30:10 103.50 7 4727", pushTrade(main.getWindow().getDecorView()));
    }

    /** 專業模式, 鴻海 → 功能 → 成交明細 (即時) shows the pushed trade on top; 全部, asked after it, lists it too. */
    @Test
    public void menuTickListShowsThePushedTrade() throws Exception {
        ConfigReachTest.showMode(main, "專業模式");
        sideMenu("2317", "成交明細");
        View page = main.findViewById(R.id.fragment_stock_detail_old);
        assertEquals("13:30:10 103.50 7 4727", pushTrade(page));
        assertTrue(ConfigReachTest.click(page, "全部"));
        assertTrue(texts(main), waitForText(main, "\n271 102.50 103.00 103.50 4727 133010 7"));
    }

    /**
     * An area's pages (StockDetailV3Page) with the after-market securities page, no stock (S00, the alternate format):
     * 比重's rows show that format's fields, 4.22 and OFFSET_ALT_LEFT 328, not the regular format's 2350.
     */
    @Test
    public void securitiesProportionRowsShowTheirFormatsFields() throws Exception {
        android.os.Bundle b = new android.os.Bundle();
        b.putStringArray("FunctionArray", new String[] {"SecuritiesStock"});
        b.putBoolean("Medium", true);
        b.putBoolean("Composite", true);
        AppRunner.open(main, DetailOptionsStockInfoPagesTest.event("StockDetailV3Page", b));
        assertTrue(texts(main), waitForText(main, "20261214"));
        assertTrue(ConfigReachTest.click(main.getWindow().getDecorView(), "比重"));
        AppRunner.idle();
        assertTrue(texts(main), waitForText(main, "20261214\n4.22\n328\n"));
    }

    /** Once root's list shows 鴻海's last tick and the stand-in has its subscription: the trade 13:30:10 of 7 at 103.50, then root's top row. */
    private String pushTrade(View root) throws Exception {
        assertTrue(texts(main), waitForText(main, "4720 133000 1890"));
        pushHonHaiTrade();
        java.util.function.Supplier<String> top = () -> {
            List<com.drateto.widget.FinanceTickView> rows = new ArrayList<>();
            LoginRulesTest.collect(root, com.drateto.widget.FinanceTickView.class, rows);
            com.drateto.widget.FinanceTickView row = rows.stream().filter(r -> r.getTickData() != null).findFirst().orElse(null);
            return row == null ? "" : String.join(" ", row.getCellText("TIME"), row.getCellText("DEAL"), row.getCellText("STARTDAY"), row.getCellText("TOTAL_VOLUME"));
        };
        for (int i = 0; i < 50 && !top.get().startsWith("13:30:10"); i++) {
            Thread.sleep(100);
            AppRunner.idle();
        }
        return top.get();
    }
}
