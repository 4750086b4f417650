package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The classic detail's pages after 下一檔 (行情報價 → 上市類股 → 台積電, then 鴻海). */
@RunWith(RobolectricTestRunner.class)
public class ClassicDetailStockJobsTest extends AppJobsBase {

    private void tap(String text) throws Exception {
        ConfigReachTest.tapText(main, text);
    }

    /** 行情報價 → 上市類股 → 台積電. */
    private void openFirst() throws Exception {
        openListedRow(0);
    }

    /** 行情報價 → 上市類股 → 台積電, then the title menu's page. */
    private void open(String page) throws Exception {
        openFirst();
        choose(page);
    }

    /** The title menu picks page. */
    private void choose(String page) throws Exception {
        main.getWindow().getDecorView().findViewWithTag("Text").performClick();
        AppRunner.idle();
        android.widget.ListView list = DetailOptionsRulesTest.listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        int i = 0;
        while (!page.equals(String.valueOf(list.getAdapter().getItem(i)))) {
            i++;
        }
        list.performItemClick(null, i, i);
        AppRunner.idle();
    }

    /** Waits for the rows of one stock and checks those of the other are gone. */
    private void shows(String rows, String gone) throws Exception {
        assertTrue(texts(main), waitForText(main, rows));
        assertFalse(texts(main), texts(main).contains(gone));
    }

    /** 個股資訊 shows, on its tabs, 台積電's 法人買賣, 券商進出, 主力進出 and 個股記事; 下一檔 shows 鴻海's. */
    @Test
    public void stockInfoShowsEachStocksRows() throws Exception {
        open("個股資訊");
        // the first tab, 法人買賣, and 券商進出 follow 下一檔 / 上一檔
        shows("26,902", "5,615");
        tap("下一檔");
        shows("5,615", "26,902");
        tap("券商進出");
        shows("凱基台北\n5513", "11247");
        tap("上一檔");
        shows("統一\n11247", "5513");
        tap("主力進出");
        assertTrue(texts(main), waitForText(main, "10042"));
        tap("個股記事");
        shows("2027/06/08", "2027/05/29");
        tap("下一檔");
        shows("2027/05/29", "2027/06/08");
    }

    /** 成交明細, 最佳五檔 and 零股 list the ticks of the stock that 下一檔 / 上一檔 moved to. */
    @Test
    public void tickListsFollowTheNextStock() throws Exception {
        open("成交明細");
        shows("133000 1210", "133000 1890");
        tap("下一檔");
        shows("133000 1890", "133000 1210");
        choose("最佳五檔");
        shows("133000 1890", "133000 1210");
        tap("上一檔");
        shows("133000 1210", "133000 1890");
        choose("零股");
        shows("133000 523", "133000 1200");
        tap("下一檔");
        shows("133000 1200", "133000 523");
    }

    /** 最佳五檔's ticks after 下一檔 (asked LimitCount rows): 鴻海's 總量 is the day's running total (ticks.csv), not the answer's. */
    @Test
    public void bestFiveTotalVolumeAfterNextStock() throws Exception {
        open("最佳五檔");
        tap("下一檔");
        assertTrue(texts(main), waitForText(main, "133000 1890"));
        org.junit.Assert.assertEquals("4720 2830 2826", SimpleFrameJobsTest.totalVolumes(main, "4720"));
    }

    /** 成交明細 (標準模式) has a 單量 column between 漲跌 and 總量: each trade's lots of ticks.csv. */
    @Test
    public void tickListShowsEachTradesLots() throws Exception {
        open("成交明細");
        assertTrue(texts(main), waitForText(main, "漲跌\n單量\n總量\n"));
        org.junit.Assert.assertEquals("1210 230 99 402 145 380 210 1520", SimpleFrameJobsTest.cells(main, 2, "1210"));
    }

    /** The shown texts hold text and not the bar of the list the detail was opened from (返回 上市類股). */
    private void showsNoListBar(String text) throws Exception {
        assertTrue(texts(main), waitForText(main, text));
        assertFalse(texts(main), AppRunner.screenText(main).contains("上市類股"));
    }

    /** 個股資訊, 分價量表, 到價提醒 and its 條件 page, and a 個股新聞 article show no bar of the list; back at the list, its bar is back. */
    @Test
    public void detailPagesShowNoStaleBar() throws Exception {
        open("個股資訊");
        showsNoListBar("券商進出");
        choose("分價量表");
        showsNoListBar("分價量表");
        choose("到價提醒");
        showsNoListBar("新增警示條件");
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(found, "TextConditionSelect", android.view.View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        AppRunner.idle();
        showsNoListBar("請選擇警示條件");
        main.onBackPressed();
        AppRunner.idle();
        choose("個股新聞");
        assertTrue(texts(main), waitForText(main, "台積電法說會釋出正向展望"));
        ClassicDetailPagesJobsTest.touch(main.getWindow().getDecorView(), "台積電法說會釋出正向展望");
        AppRunner.idle();
        showsNoListBar("2026/12/14 08:30");
        main.onBackPressed();
        AppRunner.idle();
        main.onBackPressed();
        AppRunner.idle();
        assertTrue(texts(main), waitForText(main, "上市類股"));
    }

    /** 簡易模式: after a swipe from 台積電 to 鴻海, the frame's alert page (page 10) shows 鴻海's quote. */
    @Test
    public void frameAlertPageFollowsTheSwipe() throws Exception {
        ConfigReachTest.showMode(main, "簡易模式");
        openFirst();
        java.lang.reflect.Field field = com.drateto.function.StockDetailFragment3.class.getDeclaredField("slidingView");
        field.setAccessible(true);
        Object sliding = field.get(main.getCurrentFragment());
        field = sliding.getClass().getDeclaredField("listener");
        field.setAccessible(true);
        ((com.drateto.widget.SlidingView.SlidingListener) field.get(sliding)).onNextRequested();
        AppRunner.idle();
        assertTrue(texts(main), waitForText(main, "鴻海"));
        ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.stock_detail_frame_view_page)).setCurrentItem(10);
        shows("商品\n103.00", "商品\n588.00");
    }

    /** 鴻海's 成交明細: a trade pushed through the stand-in tops the list (13:30:10, 103.50, 7 lots, total 4727) and moves 價. */
    @Test
    public void tickListShowsAPushedTrade() throws Exception {
        openListedRow(1);
        choose("成交明細");
        assertTrue(texts(main), waitForText(main, "133000 1890"));
        // the page notes the shown 價 half a second after the ticks' answer; a trade moves it from there
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        pushHonHaiTrade();
        assertTrue(texts(main), SimpleFrameJobsTest.cells(main, 1, "4727 ").startsWith("4727 4720 "));
        java.util.List<com.drateto.widget.FinanceTickView> rows = new java.util.ArrayList<>();
        LoginRulesTest.collect(main.getWindow().getDecorView(), com.drateto.widget.FinanceTickView.class, rows);
        assertEquals("13:30:10 103.50 7", rows.get(1).getCellText("TIME") + " " + rows.get(0).getCellText("DEAL") + " " + rows.get(0).getCellText("STARTDAY"));
        assertEquals("103.50", ((android.widget.TextView) main.findViewById(R.id.tv_deal)).getText().toString());
    }
}
