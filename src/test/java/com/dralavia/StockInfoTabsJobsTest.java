package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** 個股資訊's tabs: the 30 dp tabs and 全部 of more pages, the chosen 法人買賣 tab, the 查看更多 stock strip. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StockInfoTabsJobsTest extends AppJobsBase {

    /** 資訊's item: its tabs read whole at 3:1 or more. */
    private void tabsRead(String item, String... words) throws Exception {
        ConfigReachTest.tapText(main, item);
        waitForText(main, "@none");
        for (String word : words) {
            WatchListReadsJobsTest.reads(StockInfoPagesReadJobsTest.onScreen(main, word));
        }
    }

    /**
     * 簡易模式 → 上市類股 → 台積電 → 資訊: the tabs and 全部 of 資產負債表, 融資融券, 券商進出 read whole; 法人買賣's chosen
     * 進出 looks unlike 持股.
     */
    @Test
    public void infoPageTabsReadAndTheChosenShows() throws Exception {
        ConfigReachTest.showMode(main, "簡易模式");
        openListedRow(0);
        assertTrue(ConfigReachTest.click(main.findViewById(R.id.stock_detail_frame_tab), "　資訊　"));
        AppRunner.idle();
        tabsRead("資產負債表", "走勢圖", "資料表", "變現比", "全部");
        tabsRead("融資融券", "進出", "資券餘額", "券資比");
        tabsRead("券商進出", "買超券商", "賣超券商");
        tabsRead("法人買賣", "進出", "持股");
        assertNotEquals(AppRunner.drawn(StockInfoPagesReadJobsTest.onScreen(main, "進出")).getPixel(1, 1), AppRunner.drawn(StockInfoPagesReadJobsTest.onScreen(main, "持股")).getPixel(1, 1));
    }

    /**
     * 簡易模式 → 上市類股 → 台積電 → 資訊 → 券商進出: 賣超券商, then back to 買超券商 before the sellers come; the
     * buyers (統一 bought 11247) stay under 買超券商, the late sellers (凱基台北 sold 10062) do not take their place.
     */
    @Test
    public void brokersSideSwitchedBackBeforeItsReplyKeepsItsRows() throws Exception {
        ConfigReachTest.showMode(main, "簡易模式");
        openListedRow(0);
        assertTrue(ConfigReachTest.click(main.findViewById(R.id.stock_detail_frame_tab), "　資訊　"));
        AppRunner.idle();
        ConfigReachTest.tapText(main, "券商進出");
        assertTrue(texts(main), waitForText(main, "11247"));
        StockInfoPagesReadJobsTest.onScreen(main, "賣超券商").performClick();
        StockInfoPagesReadJobsTest.onScreen(main, "買超券商").performClick();
        waitForText(main, "10062");
        assertTrue(texts(main), texts(main).contains("11247") && !texts(main).contains("10062"));
    }

    /** 簡易模式 → 上市類股 → 台積電 → 資訊 → 經營能力 (成長率): 累計合併 picked, the chart draws other figures than 當季合併's. */
    @Test
    public void operatingGrowthChartFollowsTheCumulativeUnit() throws Exception {
        ConfigReachTest.showMode(main, "簡易模式");
        openListedRow(0);
        assertTrue(ConfigReachTest.click(main.findViewById(R.id.stock_detail_frame_tab), "　資訊　"));
        AppRunner.idle();
        ConfigReachTest.tapText(main, "經營能力");
        assertTrue(texts(main), waitForText(main, "2026Q3"));
        java.util.List<com.drateto.widget.chart.TrendChartView> charts = new java.util.ArrayList<>();
        LoginRulesTest.collect(main.getWindow().getDecorView(), com.drateto.widget.chart.TrendChartView.class, charts);
        int[] at = new int[2];
        charts.removeIf(chart -> {
            chart.getLocationInWindow(at);
            return !chart.isShown() || at[0] < 0 || at[0] >= main.getWindow().getDecorView().getWidth();
        });
        assertEquals(1, charts.size());
        android.graphics.Bitmap quarterly = AppRunner.drawn(charts.get(0));
        StockInfoPagesReadJobsTest.onScreen(main, "當季合併").performClick();
        AppRunner.idle();
        java.util.List<View> windows = android.view.WindowManagerGlobal.getInstance().getWindowViews();
        ToolsSmartJobsTest.find(windows.get(windows.size() - 1), "累計合併").performClick();
        AppRunner.idle();
        assertTrue(texts(main), waitForText(main, "累計合併"));
        assertFalse(quarterly.sameAs(AppRunner.drawn(charts.get(0))));
    }

    /** 簡易模式 → 上市類股 → 台積電 → 資訊 → 損益表 → 資料表: 百分比 picked, a tap on the quarter column before its figures come keeps the page. */
    @Test
    public void profitLossQuarterTapWhilePercentLoads() throws Exception {
        ConfigReachTest.showMode(main, "簡易模式");
        openListedRow(0);
        assertTrue(ConfigReachTest.click(main.findViewById(R.id.stock_detail_frame_tab), "　資訊　"));
        AppRunner.idle();
        ConfigReachTest.tapText(main, "損益表");
        assertTrue(texts(main), waitForText(main, "402,635"));
        ConfigReachTest.tapText(main, "資料表");
        StockInfoPagesReadJobsTest.onScreen(main, "金額").performClick();
        AppRunner.idle();
        java.util.List<View> windows = android.view.WindowManagerGlobal.getInstance().getWindowViews();
        ToolsSmartJobsTest.find(windows.get(windows.size() - 1), "百分比").performClick();
        View quarter = main.findViewById(R.id.item_q1);
        assertTrue(quarter.isShown());
        quarter.performClick();
        AppRunner.idle();
        assertTrue(texts(main), waitForText(main, "百分比"));
    }

    /** 簡易模式 → 上市類股 → 鴻海 → 功能 → 個股資訊 → 查看更多: the stock strip's names read whole. */
    @Test
    public void moreStripNamesReadWhole() throws Exception {
        ConfigReachTest.showMode(main, "簡易模式");
        openListedRow(1);
        assertTrue(LoginRulesTest.click(main.getSupportActionBar().getCustomView(), "功能"));
        AppRunner.idle();
        ConfigKeysAuditTest.pick("個股資訊");
        assertTrue(texts(main), waitForText(main, "查看更多"));
        View more = StockInfoPagesReadJobsTest.onScreen(main, "查看更多");
        while (!more.hasOnClickListeners()) {
            more = (View) more.getParent();
        }
        more.performClick();
        AppRunner.idle();
        assertTrue(texts(main), waitForText(main, "　鴻海　"));
        for (String tab : new String[] {"　鴻海　", "　台積電　"}) {
            WatchListReadsJobsTest.reads(DetailOptionsRulesTest.withText(main.findViewById(R.id.stock_detail_frame_tab), tab));
        }
    }
}
