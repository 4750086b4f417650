package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static com.dralavia.SimpleChartTabJobsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drateto.trade.order.StockOrderTrade;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.trade.TradeManager;
import com.drateto.widget.BestFiveView;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Orders from a quote: the order page opens filled with the stock, the price tapped, the side and 現股. */
@RunWith(RobolectricTestRunner.class)
public class QuoteOrderEntryJobsTest extends TradeJobsBase {

    @After
    public void standardMode() {
        GlobalConfig.buildNumber = 0;
        GlobalConfig.showMode = 0;
        TradeManager.instance.signOut();
    }

    /** Signed in, 簡易模式 → 上市類股 → the row (0 台積電, 1 鴻海). */
    private void openRow(int row) throws Exception {
        ConfigReachTest.showMode(main, "簡易模式");
        signInFromTheMenu("A123456789", "1234");
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.tap(main, 0, "上市類股");
        assertTrue(texts(main), waitForText(main, "鴻海"));
        ListView rows = DetailOptionsRulesTest.listIn(main.getCurrentFragment().getView());
        rows.performItemClick(rows.getChildAt(row), row, 0);
        AppRunner.idle();
    }

    /** A finger's tap on the best five's price cell of its fifth level: bid (buy) or ask. */
    private String tapPrice(BestFiveView five, boolean bid) {
        String price = bid ? five.getBuyPrice(4) : five.getSellPrice(4);
        float x = five.getWidth() * (bid ? 0.375f : 0.625f);
        float y = five.getHeight() - 2;
        long t = SystemClock.uptimeMillis();
        five.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        five.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout() + 100, TimeUnit.MILLISECONDS);
        AppRunner.idle();
        return price;
    }

    /** The order page of class page: its code, name, price and side once looked up, 現股 ticked. */
    private View filledOrder(Class<?> type, String code, String name, String price, boolean buy) throws Exception {
        assertTrue(screen(), waitFor(() -> main.getCurrentFragment().getChildFragmentManager() != null
                && main.getCurrentFragment().getChildFragmentManager().getFragments().stream().anyMatch(type::isInstance)));
        View page = framePage(type);
        TextView shown = page.findViewById(R.id.StockNameTextView);
        assertTrue(screen(), waitFor(() -> name.equals(shown.getText().toString())));
        assertEquals(code, ((EditText) page.findViewById(R.id.ET_ITEMID_INPUT)).getText().toString());
        assertEquals(price, ((EditText) page.findViewById(R.id.ET_Price)).getText().toString());
        assertTrue(((RadioButton) page.findViewById(buy ? R.id.s_rb_buy : R.id.s_rb_sell)).isChecked());
        assertTrue(((RadioButton) page.findViewById(R.id.RB_PayAll)).isChecked());
        return page;
    }

    /** 簡易 → 台積電 → 功能 → 最佳五檔, its best bid tapped: the order page holds 2330 台積電 at that price, a 現股 buy, and 下單 places it. */
    @Test
    public void bestFivePriceOpensTheFilledOrder() throws Exception {
        openRow(0);
        assertTrue(texts(main), waitForText(main, "588.00"));
        assertTrue(LoginRulesTest.click(main.getSupportActionBar().getCustomView(), "功能"));
        AppRunner.idle();
        ConfigKeysAuditTest.pick("最佳五檔");
        BestFiveView five = find(main.getWindow().getDecorView(), BestFiveView.class);
        assertTrue(screen(), waitFor(() -> !five.getBuyPrice(0).isEmpty()));
        String price = tapPrice(five, true);
        View page = filledOrder(StockOrderTrade.class, "2330", "台積電", price, true);
        ((EditText) page.findViewById(R.id.ET_VOL)).setText("2");
        place(() -> assertTrue(LoginRulesTest.click(page, "下單")), "委託：現買", 1);
        Map<String, String> o = servers.orders().get(0);
        assertEquals("2330 B " + price + " 2 C 0", TradeOrderJobsTest.order(o) + " " + o.get("CREDIT") + " " + o.get("TRADETYPE"));
    }

    /** 簡易 → 鴻海 → 零股 → 五檔, a bid of its grid tapped (the odd-lot quote's, 2317.OD's 103.00 down; the board lot's 102.50 down): the odd-lot page holds 2317 鴻海 at that price, a buy, and 下單 places it in shares. */
    @Test
    public void oddLotBestFivePriceOpensTheFilledOddLotOrder() throws Exception {
        openRow(1);
        assertTrue(texts(main), waitForText(main, "103.00"));
        ConfigReachTest.tapText(main, "　零股　");
        assertTrue(texts(main), waitForText(main, "零股成交價(a)\n103.50"));
        View odd = main.findViewById(R.id.odd_info_layout);
        while (find(odd, BestFiveView.class) == null) {
            odd = (View) odd.getParent();
        }
        BestFiveView five = find(odd, BestFiveView.class);
        assertTrue(screen(), waitFor(() -> !five.getBuyPrice(4).isEmpty()));
        assertEquals("103.00 103.50", five.getBuyPrice(0) + " " + five.getSellPrice(0));
        String price = tapPrice(five, true);
        assertEquals("101.00", price);
        View page = filledOrder(com.drateto.trade.order.OddLotOrderPage.class, "2317", "鴻海", price, true);
        ((EditText) page.findViewById(R.id.ET_VOL)).setText("30");
        place(() -> assertTrue(LoginRulesTest.click(page, "下單")), "委託", 1);
        Map<String, String> o = servers.orders().get(0);
        assertEquals("2317 B " + price + " 30", o.get("CODE") + " " + o.get("SIDE") + " " + o.get("PRICE") + " " + o.get("SHARES"));
    }

    /** In the show mode: 行情報價 → 上市類股 → the row (0 台積電, 1 鴻海), then the price box's 買進 (buy) or 賣出. */
    private void tapPriceBox(int row, boolean buy) throws Exception {
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.tap(main, 0, "上市類股");
        ConfigReachTest.waitFor(main, "鴻海");
        ListView rows = DetailOptionsRulesTest.listIn(main.getCurrentFragment().getView());
        rows.performItemClick(rows.getChildAt(row), row, 0);
        AppRunner.idle();
        assertTrue(screen(), waitFor(() -> shown(main.getWindow().getDecorView(), buy ? R.id.buy : R.id.sell) != null));
        shown(main.getWindow().getDecorView(), buy ? R.id.buy : R.id.sell).performClick();
        AppRunner.idle();
    }

    /**
     * The quote server connected (item 1): 簡易 → 台積電 → 買進, signed out, leads to the sign-in flow, as 證券下單;
     * signed in, 專業 → 鴻海 → 賣出 opens the order page on 2317 鴻海 at its 103.00, a 現股 sell placed as 現賣; with the quote stand-in
     * stopped, 買進 says 尚未連線至伺服器.
     */
    @Test
    public void priceBoxOpensTheFilledOrderWhenConnected() throws Exception {
        ConfigReachTest.showMode(main, "簡易模式");
        tapPriceBox(0, true);
        signInThroughTheFlow("A123456789", "1234");
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.showMode(main, "專業模式");
        tapPriceBox(1, false);
        View page = filledOrder(StockOrderTrade.class, "2317", "鴻海", "103.00", false);
        ((EditText) page.findViewById(R.id.ET_VOL)).setText("1");
        place(() -> assertTrue(LoginRulesTest.click(page, "下單")), "委託：現賣", 1);
        Map<String, String> o = servers.orders().get(0);
        assertEquals("2317 S 103.00 1 C 0", TradeOrderJobsTest.order(o) + " " + o.get("CREDIT") + " " + o.get("TRADETYPE"));
        servers.quote.stop();
        assertTrue(waitFor(() -> !GlobalConfig.isConnected));
        main.onBackPressed();
        AppRunner.idle();
        shown(main.getWindow().getDecorView(), R.id.buy).performClick();
        AppRunner.idle();
        assertEquals("尚未連線至伺服器，請稍後再試", ShadowToast.getTextOfLatestToast());
    }
}
