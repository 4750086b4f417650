package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The stock detail's 分價量表 and charts, opened from the main menu (行情報價 → 上市類股 → a row), in the show modes. */
@RunWith(RobolectricTestRunner.class)
public class DetailChartsJobsTest extends AppJobsBase {

    /** From the main menu: 上市類股, then the row of code. */
    private void openRow(int row) throws Exception {
        main.showMainMenu();
        AppRunner.idle();
        openListedRow(row);
    }

    private void tap(android.view.View root, String text) throws Exception {
        assertTrue(text + "\n" + AppRunner.screenText(main), ConfigReachTest.click(root, text));
        AppRunner.idle();
    }

    /** The 分價量表 page's lines (壓力, 現價, 支撐: price and volume), "" while none shows. */
    private String levels() {
        java.util.List<android.widget.TextView> cells = new java.util.ArrayList<>();
        android.view.View data = main.getWindow().getDecorView().findViewById(R.id.dataLayout);
        if (data != null && data.isShown()) {
            LoginRulesTest.collect(data, android.widget.TextView.class, cells);
        }
        StringBuilder out = new StringBuilder();
        cells.forEach(v -> out.append(v.getText()).append(' '));
        return out.toString().trim();
    }

    private String waitForLevels(String text) throws Exception {
        for (int i = 0; i < 50 && !levels().contains(text); i++) {
            Thread.sleep(100);
            AppRunner.idle();
        }
        return levels();
    }

    /** 標準模式: the classic detail's 分價量表 shows 台積電's price lines from the stand-in's deals, then 鴻海's after 下一檔. */
    @Test
    public void classicMinutePriceShowsTheStocksLines() throws Exception {
        openRow(0);
        tap(main.getWindow().getDecorView(), "個股總覽");
        ConfigKeysAuditTest.pick("分價量表");
        assertEquals("壓力線 590.00 量:380 現價 588.00 量:1,210 支撐線 582.00 量:1,520", waitForLevels("588.00"));
        tap(main.getWindow().getDecorView(), "下一檔");
        assertEquals("壓力線 104.00 量:2,100 現價 103.00 量:1,890 支撐線 -- 量:--", waitForLevels("103.00"));
    }

    /** 簡易模式: the frame's 功能 menu opens 分價量表 of the shown stock (鴻海, then 台積電). */
    @Test
    public void frameMinutePriceShowsTheStocksLines() throws Exception {
        ConfigReachTest.showMode(main, "簡易模式");
        String[] shown = {"現價 588.00 量:1,210", "現價 103.00 量:1,890"};
        for (int row : new int[] {1, 0}) {
            openRow(row);
            assertEquals("StockDetailFrame", main.getCurrentFragment().getClass().getSimpleName());
            assertTrue(LoginRulesTest.click(main.getSupportActionBar().getCustomView(), "功能"));
            AppRunner.idle();
            tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "分價量表");
            assertTrue(levels(), waitForLevels(shown[row]).contains(shown[row]));
        }
    }

    /**
     * 專業模式: the frame's side menu (功能) opens 分價量表 of the shown stock (台積電, then 鴻海) in the
     * detail; its 最佳五檔 shows 鴻海's best bid, its 成交明細 鴻海's last tick.
     */
    @Test
    public void proModeSideMenuOpensTheStocksPages() throws Exception {
        ConfigReachTest.showMode(main, "專業模式");
        String[] shown = {"現價 588.00 量:1,210", "現價 103.00 量:1,890"};
        for (int row : new int[] {0, 1}) {
            openRow(row);
            sideMenu("分價量表");
            assertTrue(levels(), waitForLevels(shown[row]).contains(shown[row]));
        }
        sideMenu("最佳五檔");
        android.view.View five = main.findViewById(R.id.fragment_stock_detail_old).findViewById(R.id.best_five_view);
        assertEquals("102.50", ((com.drateto.widget.BestFiveView) five).getBuyPrice(0));
        sideMenu("成交明細");
        assertTrue(texts(main), waitForText(main, "102.50 103.00 103.00 4720 133000 1890"));
    }

    private void sideMenu(String entry) throws Exception {
        assertTrue(LoginRulesTest.click(main.getSupportActionBar().getCustomView(), "功能"));
        AppRunner.idle();
        tap(main.getWindow().getDecorView(), entry);
    }

    /**
     * The chart page's sub-chart label opens its selector (常用, 價量): 標準模式's classic detail 技術分析 of
     * 台積電 turns KD into RSI; 簡易模式's frame keeps that choice and turns 鴻海's back into KD.
     */
    @Test
    public void subChartSelectorSwitchesTheSubChart() throws Exception {
        openRow(0);
        tap(main.getWindow().getDecorView(), "個股總覽");
        ConfigKeysAuditTest.pick("技術分析");
        assertTrue(texts(main), waitForText(main, "K9 79.71"));
        tap(main.getWindow().getDecorView(), "KD");
        tap(main.getWindow().getDecorView(), "RSI");
        assertTrue(texts(main), waitForText(main, "RSI6 68.81"));
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.showMode(main, "簡易模式");
        openRow(1);
        assertTrue(texts(main), waitForText(main, "RSI6 74.70"));
        tap(main.getWindow().getDecorView(), "RSI");
        tap(main.getWindow().getDecorView(), "KD");
        assertTrue(texts(main), waitForText(main, "K9 57.68"));
    }

    /** 標準模式: 台積電's 技術分析 (the chart page) left for the main menu at once: the stock's late answer finds the page closed. */
    @Test
    public void chartLeftBeforeItsAnswer() throws Exception {
        openRow(0);
        tap(main.getWindow().getDecorView(), "個股總覽");
        android.widget.ListView menu = DetailOptionsRulesTest.listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals("技術分析", menu.getAdapter().getItem(2));
        menu.performItemClick(null, 2, 2);
        ToolsSmartJobsTest.leaveOnceUp(main, "ChartPage");
        Thread.sleep(1000);
        AppRunner.idle();
        assertTrue(texts(main), texts(main).contains("上市類股"));
    }

    /** 專業模式: the frame's compact chart draws each stock's MA values under its quote header; its crosshair shows while a bar is picked. */
    @Test
    public void proModeFrameChartShowsTheStocksValues() throws Exception {
        ConfigReachTest.showMode(main, "專業模式");
        String[][] shown = {{"588.00", "MA5 576.60"}, {"103.00", "MA5 103.00"}};
        for (int row : new int[] {0, 1}) {
            openRow(row);
            assertEquals("StockDetailFrame", main.getCurrentFragment().getClass().getSimpleName());
            assertTrue(texts(main), waitForText(main, shown[row][1]) && texts(main).contains(shown[row][0]));
            assertEquals(android.view.View.INVISIBLE, main.getWindow().getDecorView().findViewById(R.id.pnl_crosshair).getVisibility());
        }
        // 查價 picks a bar (鴻海's first, 2026/10/08, volume 25000): the crosshair shows
        tap(main.getWindow().getDecorView(), "查價");
        assertTrue(texts(main), waitForText(main, "VOL 25000"));
        assertEquals(android.view.View.VISIBLE, main.getWindow().getDecorView().findViewById(R.id.pnl_crosshair).getVisibility());
    }

    /** 專業模式: the frame's bar shows its 功能 button by its word; a tap opens the side menu of the shown stock's pages. */
    @Test
    public void frameMenuButtonShowsItsWord() throws Exception {
        ConfigReachTest.showMode(main, "專業模式");
        for (int row : new int[] {0, 1}) {
            openRow(row);
            assertTrue(texts(main), waitForText(main, row == 0 ? "台積電" : "鴻海"));
            assertTrue(AppRunner.screenText(main), LoginRulesTest.click(main.getSupportActionBar().getCustomView(), "功能"));
            AppRunner.idle();
            assertTrue(texts(main), waitForText(main, "記事本"));
        }
    }
}
