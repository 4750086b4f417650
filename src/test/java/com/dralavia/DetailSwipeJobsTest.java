package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.event;
import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.ToolsEasyQuoteListsPagesTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import com.drateto.variable.object.STKItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The stock detail frame after a swipe to the second stock, and the detail menu in build 0. */
@RunWith(RobolectricTestRunner.class)
public class DetailSwipeJobsTest extends AppJobsBase {

    /** Opens the detail frame (build 0: NewStockDetail) on 2330 of 2330 and 2317 and swipes its stock name to 2317. */
    static void openAndSwipe(MyDrateto main) throws Exception {
        ArrayList<STKItem> items = new ArrayList<>();
        items.add(DetailOptionsStockInfoPagesTest.quote("2330"));
        items.add(DetailOptionsStockInfoPagesTest.quote("2317"));
        Bundle config = new Bundle();
        config.putParcelableArrayList("ItemSet", items);
        config.putInt("ItemPosition", 0);
        AppRunner.open(main, event("NewStockDetail", config));
        assertTrue(texts(main), waitForText(main, "588.00"));
        java.lang.reflect.Field field = com.drateto.function.StockDetailFragment3.class.getDeclaredField("slidingView");
        field.setAccessible(true);
        View sliding = (View) field.get(main.getCurrentFragment());
        java.lang.reflect.Field listener = sliding.getClass().getDeclaredField("listener");
        listener.setAccessible(true);
        ((com.drateto.widget.SlidingView.SlidingListener) listener.get(sliding)).onNextRequested();
        AppRunner.idle();
    }

    /** The text of the frame's page at index, once it shows text. */
    private String pageText(int index, String text) throws Exception {
        androidx.viewpager.widget.ViewPager pager = main.getWindow().getDecorView().findViewById(R.id.stock_detail_frame_view_page);
        pager.setCurrentItem(index);
        String shown = "";
        for (int i = 0; i < 50 && !shown.contains(text); i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(100);
            View page = main.getCurrentFragment().getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + index).getView();
            StringBuilder out = new StringBuilder();
            collect(page, out);
            shown = out.toString();
        }
        return shown;
    }

    private static void collect(View v, StringBuilder out) {
        if (v instanceof android.widget.TextView && v.isShown()) {
            out.append(((android.widget.TextView) v).getText()).append('|');
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** After the swipe, the quote panel shows 2317 and a pushed deal of 2317. */
    @Test
    public void quotePanelTakesThePushOfTheSwipedStock() throws Exception {
        openAndSwipe(main);
        String panel = pageText(2, "鴻海(2317)");
        assertTrue(panel, panel.contains("鴻海(2317)") && panel.contains("103.00"));
        servers.updateQuote("2317", "DEAL", "107.50");
        panel = pageText(2, "107.50");
        assertTrue(panel, panel.contains("107.50"));
    }

    /** Picks the entry labelled label of the latest list dialog. */
    private static void pick(String label) {
        android.widget.ListView list = DetailOptionsRulesTest.listIn(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
                AppRunner.idle();
                return;
            }
        }
        throw new AssertionError("no " + label);
    }

    /**
     * Build 0: a stock of a list opens the classic detail; its 技術分析 page's 功能 menu hands the
     * choice (最佳五檔) back to it, which shows that page of the same stock.
     */
    @Test
    public void classicDetailTakesTheChartMenuChoice() throws Exception {
        ArrayList<STKItem> items = new ArrayList<>();
        items.add(DetailOptionsStockInfoPagesTest.quote("2330"));
        items.add(DetailOptionsStockInfoPagesTest.quote("2317"));
        Bundle config = new Bundle();
        config.putParcelableArrayList("ItemSet", items);
        config.putInt("ItemPosition", 1);
        AppRunner.open(main, event("StockDetail", config));
        assertEquals("ClassicalStockDetailFragment", main.getCurrentFragment().getClass().getSimpleName());
        View title = main.getWindow().getDecorView().findViewWithTag("Text");
        title.performClick();
        AppRunner.idle();
        pick("技術分析");
        assertTrue(main.getCurrentFragment() instanceof com.drateto.function.StockDetailFragment3);
        assertTrue(texts(main), waitForText(main, "鴻海"));
        // its quote answer in (MA lines asked) before the page is left, as in ClassicQuoteSweepJobsTest
        assertTrue(texts(main), waitForText(main, "MA5 103.00"));
        // 取消 leaves the chart page as it is
        assertTrue(LoginRulesTest.click(main.getSupportActionBar().getCustomView(), "功能"));
        AppRunner.idle();
        pick("取消");
        assertTrue(main.getCurrentFragment() instanceof com.drateto.function.StockDetailFragment3);
        assertTrue(LoginRulesTest.click(main.getSupportActionBar().getCustomView(), "功能"));
        AppRunner.idle();
        pick("最佳五檔");
        assertEquals("ClassicalStockDetailFragment", main.getCurrentFragment().getClass().getSimpleName());
        assertTrue(texts(main), waitForText(main, "102.50"));
    }

    /** The TV detail pages opened on the second stock of a list show it in their header and quote. */
    @Test
    public void tvDetailHeadersShowTheChosenStock() throws Exception {
        for (String event : new String[] {"TVStockDetail", "TVTransactionDetail", "TVMinutePrice"}) {
            ArrayList<STKItem> items = new ArrayList<>();
            items.add(DetailOptionsStockInfoPagesTest.quote("2330"));
            items.add(DetailOptionsStockInfoPagesTest.quote("2317"));
            Bundle config = new Bundle();
            config.putParcelableArrayList("ItemSet", items);
            config.putInt("ItemPosition", 1);
            AppRunner.open(main, event(event, config));
            assertTrue(event + texts(main), waitForText(main, "102.50"));
            android.widget.TextView code = main.getWindow().getDecorView().findViewById(R.id.tv_item_code);
            assertEquals(event, "2317", code.getText().toString());
            assertTrue(event + texts(main), !texts(main).contains("588.00"));
        }
    }
}
