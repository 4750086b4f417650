package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs of 行情報價's quote items in the classic show mode (build 3), by taps from the main menu; the detail frame's own ones in 專業模式. */
@RunWith(RobolectricTestRunner.class)
public class ClassicQuoteSweepJobsTest extends AppJobsBase {

    /** Taps the classic list's row of code (its code cell's row takes the tap). */
    /** A listed stock's detail names its quote cells: 均價 (the ticks' average) beside 振幅, for 台積電 and then 鴻海. */
    @Test
    public void listedStockDetailLabelsItsAveragePrice() throws Exception {
        ConfigReachTest.showMode(main, "經典模式");
        ConfigReachTest.tap(main, 0, "上市類股");
        assertTrue(texts(main), waitForText(main, "鴻海"));
        ConfigReachTest.tapRow(main, "2330");
        assertEquals("StockDetailFragment4", main.getCurrentFragment().getClass().getSimpleName());
        assertTrue(texts(main), waitForText(main, "均價\n584.61\n振幅\n2.07\n"));
        main.onBackPressed();
        AppRunner.idle();
        assertTrue(texts(main), waitForText(main, "2317"));
        ConfigReachTest.tapRow(main, "2317");
        assertTrue(texts(main), waitForText(main, "均價\n103.65\n振幅\n2.39\n"));
    }

    /** 陸股報價's search lists the stocks found (one opens its detail) and says so when a code matches none. */
    @Test
    public void chinaQuoteSearchSaysWhenNothingMatches() throws Exception {
        ConfigReachTest.showMode(main, "經典模式");
        ConfigReachTest.tap(main, 0, "陸股報價");
        search("600519");
        assertTrue(texts(main), waitForText(main, "貴州茅台"));
        search("999999");
        assertTrue(texts(main), waitForText(main, "查無符合的商品"));
        search("600000");
        assertTrue(texts(main), waitForText(main, "浦發銀行"));
        assertTrue(ConfigReachTest.click(main.getWindow().getDecorView(), "浦發銀行"));
        AppRunner.idle();
        assertEquals("StockDetailFragment4", main.getCurrentFragment().getClass().getSimpleName());
        // the V3 detail names the stock in its title, over its quote
        assertTrue(texts(main), waitForText(main, "開盤\n7.21\n"));
        assertEquals("浦發銀行", ((TextView) main.getSupportActionBar().getCustomView().findViewById(R.id.text)).getText().toString());
    }

    private void search(String code) {
        ((TextView) main.findViewById(R.id.search_edittext)).setText(code);
        main.findViewById(R.id.search_btn).performClick();
        AppRunner.idle();
    }

    /** 下一檔 / 上一檔 (the detail's stock name swiped) in 專業模式's detail frame: its code, top panel and quote page follow. */
    @Test
    public void listedStockDetailFollowsNextAndPreviousStock() throws Exception {
        ConfigReachTest.showMode(main, "專業模式");
        openListedRow(0);
        assertTrue(texts(main), waitForText(main, "584.61"));
        androidx.viewpager.widget.ViewPager pager = main.findViewById(R.id.stock_detail_frame_view_page);
        pager.setCurrentItem(2);
        AppRunner.idle();
        swipe(true);
        assertTrue(texts(main), waitForText(main, "均價\n103.65\n"));
        assertShows("2317");
        swipe(false);
        assertTrue(texts(main), waitForText(main, "均價\n584.61\n"));
        assertShows("2330");
    }

    private void swipe(boolean next) throws Exception {
        java.lang.reflect.Field field = com.drateto.function.StockDetailFragment3.class.getDeclaredField("slidingView");
        field.setAccessible(true);
        View sliding = (View) field.get(main.getCurrentFragment());
        java.lang.reflect.Field listener = sliding.getClass().getDeclaredField("listener");
        listener.setAccessible(true);
        com.drateto.widget.SlidingView.SlidingListener slide = (com.drateto.widget.SlidingView.SlidingListener) listener.get(sliding);
        if (next) {
            slide.onNextRequested();
        } else {
            slide.onPreviousRequested();
        }
        AppRunner.idle();
    }

    private void assertShows(String code) {
        assertEquals(code, ((TextView) main.findViewById(R.id.stock_detail_frame_text_stock_id)).getText().toString());
        // the top panel (the frame's quote pages)
        com.drateto.function.BaseFragment top = (com.drateto.function.BaseFragment) main.getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.stock_detail_frame_view_top);
        assertEquals(code, top.getStkItem().code);
    }

    /** 專業模式: the detail frame's side menu opens 技術分析 (the chart page), which offers the same menu; back on the detail, it still does. */
    @Test
    public void detailSideMenuStaysAfterTheChartPage() throws Exception {
        ConfigReachTest.showMode(main, "專業模式");
        openListedRow(0);
        assertTrue(texts(main), waitForText(main, "584.61"));
        String menu = "搜尋\n技術分析\n最佳五檔\n成交明細\n分價量表\n個股新聞\n個股資訊\n記事本\n到價提醒\n";
        openMenu(menu);
        assertTrue(ConfigReachTest.click(main.getWindow().getDecorView(), "技術分析"));
        AppRunner.idle();
        assertEquals("ChartPage", main.getCurrentFragment().getClass().getSimpleName());
        // the chart's quote answer (which asks the MA lines) is in before the page is left: one
        // coming after the page is gone finds its list dropped (StockDetailFragment3.onDestroy)
        assertTrue(texts(main), waitForText(main, "MA5 576.60"));
        openMenu(menu);
        main.onBackPressed();
        AppRunner.idle();
        assertEquals("StockDetailFrame", main.getCurrentFragment().getClass().getSimpleName());
        openMenu(menu);
    }

    private void openMenu(String menu) throws Exception {
        main.getWindow().getDecorView().findViewWithTag("BtnMenu").performClick();
        AppRunner.idle();
        assertTrue(texts(main), waitForText(main, menu));
    }
}
