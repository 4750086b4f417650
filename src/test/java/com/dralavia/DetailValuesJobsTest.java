package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drateto.widget.FinanceTickView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Detail and TV values that were wrong, stale or cut: 專業 報價's 昨收, the TV price box and tick list, 最佳五檔's 價, 經典's five prices. */
@RunWith(RobolectricTestRunner.class)
public class DetailValuesJobsTest extends AppJobsBase {

    /** 專業模式, 台積電's 報價 tab: 昨收 (the YCLOSE_2 cell) reads 580.00. */
    @Test
    public void proQuoteTabShowsYesterdayClose() throws Exception {
        ConfigReachTest.showMode(main, "專業模式");
        openListedRow(0);
        ConfigReachTest.tapText(main, "\u3000報價\u3000");
        View cell = main.getWindow().getDecorView().findViewWithTag("YCLOSE_2");
        assertTrue(TradeJobsBase.waitFor(() -> "580.00".contentEquals(((TextView) ((ViewGroup) cell).getChildAt(1)).getText())));
    }

    /** 主選單(TV) → 自選群組一 → 鴻海 → 成交明細: the price box's change is -1.50(-1.44); a pushed trade moves it and tops the tick list. */
    @Test
    public void tvPriceBoxAndTickListFollowAPush() throws Exception {
        DetailHeaderJobsTest.openTvHonHai(main, "成交明細");
        TextView change = main.findViewById(R.id.tv_upDnPrice);
        assertTrue(change.getText().toString(), TradeJobsBase.waitFor(() -> "-1.50(-1.44)".contentEquals(change.getText())));
        assertTrue(TradeJobsBase.waitFor(() -> topTick().startsWith("13:30:00 103.00")));
        pushHonHaiTrade();
        assertTrue(topTick(), TradeJobsBase.waitFor(() -> topTick().equals("13:30:10 103.50 7")));
        assertEquals("-1.00(-0.96)", change.getText().toString());
    }

    /** The top shown tick row's 時間, 成交 and 單量. */
    private String topTick() {
        List<FinanceTickView> rows = new ArrayList<>();
        LoginRulesTest.collect(main.getWindow().getDecorView(), FinanceTickView.class, rows);
        for (FinanceTickView row : rows) {
            if (row.isShown() && row.getTickData() != null) {
                return row.getCellText("TIME") + " " + row.getCellText("DEAL") + " " + row.getCellText("STARTDAY");
            }
        }
        return "";
    }

    /** 標準模式 → 台積電 → title menu → 最佳五檔: 價: turns from 588.00 to a pushed 589.00 (the page's first push). */
    @Test
    public void bestFivePriceFollowsAPush() throws Exception {
        openListedRow(0);
        main.getWindow().getDecorView().findViewWithTag("Text").performClick();
        AppRunner.idle();
        assertTrue(ConfigReachTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "最佳五檔"));
        AppRunner.idle();
        TextView price = main.findViewById(R.id.tv_deal);
        assertTrue(texts(main), TradeJobsBase.waitFor(() -> price != null && "588.00".contentEquals(price.getText())));
        awaitSubscription("2330");
        servers.updateQuote("2330", "DEAL", "589.00");
        assertTrue(price.getText().toString(), TradeJobsBase.waitFor(() -> "589.00".contentEquals(price.getText())));
    }

    /** 經典模式 → 鴻海: the five prices end within the top frame that holds them (the V3 detail's). */
    @Test
    public void classicFivePricesFitTheTopFrame() throws Exception {
        ConfigReachTest.showMode(main, "經典模式");
        ConfigReachTest.tap(main, 0, "上市類股");
        assertTrue(texts(main), waitForText(main, "鴻海"));
        ConfigReachTest.tapRow(main, "2317");
        assertTrue(texts(main), waitForText(main, "總量\n4720\n"));
        View five = main.findViewById(R.id.quote_price_simple_five_price_view);
        View frame = main.findViewById(R.id.layout_top);
        int[] fiveAt = new int[2];
        int[] frameAt = new int[2];
        five.getLocationOnScreen(fiveAt);
        frame.getLocationOnScreen(frameAt);
        assertTrue(fiveAt[1] + five.getHeight() + " > " + (frameAt[1] + frame.getHeight()),
                fiveAt[1] + five.getHeight() <= frameAt[1] + frame.getHeight());
    }
}
