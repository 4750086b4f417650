package com.dralavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;


import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The sub-brokerage speed order (複委託閃電下單, SubBrokerageSpeedOrder) from the account page's
 * 複委託 tab, signed in with the sub-brokerage account of accounts.csv: foreign stocks looked up
 * on the page go out from the ladder as the sub-brokerage order W1601, and the account's order
 * report lists them.
 */
@RunWith(RobolectricTestRunner.class)
public class SubBrokerageSpeedOrderJobsTest extends TradeJobsBase {

    @Test
    public void speedOrderBuysAndSellsForeignStocks() throws Exception {
        openFromTab("複委託", "複委託閃電下單");
        assertEquals("9900002", ((TextView) main.findViewById(R.id.speedorder_account)).getText().toString());
        // a US stock bought at 196.7, a Hong Kong stock sold at 61.15 (one lot each, the settings' limit)
        lookUp("AAPL", "AAPL.US  蘋果");
        assertTrue(screen(), waitFor(() -> ladderRow("196.7") != null));
        // the confirm's lot is the stock's own: 1 share (a Hong Kong lot 400)
        place(() -> ladderRow("196.7").getChildAt(0).performClick(), "數量：1單位(1單位1股)", 1);
        lookUp("00005", "00005.HK  匯豐控股");
        assertTrue(screen(), waitFor(() -> ladderRow("61.15") != null));
        place(() -> ladderRow("61.15").getChildAt(2).performClick(), "數量：1單位(1單位400股)", 2);
        assertEquals("W1601 9900002 AAPL.US US B 196.7 1 C", order(servers.orders().get(0)));
        assertEquals("W1601 9900002 00005.HK HK S 61.15 1 C", order(servers.orders().get(1)));
        // the tab's 複委託下單 (the sub-brokerage order frame): its 委回 tab, the account's order report, lists both
        accountTab("複委託");
        assertTrue(screen(), tapRow("複委託下單"));
        assertTrue(screen(), waitFor(() -> LoginRulesTest.click(main.getCurrentFragment().getView(), "委回")));
        assertTrue(screen(), waitFor(() -> screen().contains("A00001 AAPL.US 買進 196.7 1 OK")
                && screen().contains("A00002 00005.HK 賣出 61.15 1 OK")));
    }

    @Test
    public void eachSpeedOrderRefusesTheOtherMarket() throws Exception {
        // the sub-brokerage speed order refuses a Taiwan stock with the page's message
        openFromTab("複委託", "複委託閃電下單");
        Dialog before = ShadowDialog.getLatestDialog();
        lookUp("2330", "2330  台積電");
        assertTrue(screen(), waitFor(() -> ShadowDialog.getLatestDialog() != before && dialogText().contains("此商品不提供閃電下單")));
        assertEquals(null, ladderRow("588"));
        // the stock speed order of the 證券 tab still refuses a foreign stock
        openFromTab("證券", "證券閃電下單");
        Dialog before2 = ShadowDialog.getLatestDialog();
        lookUp("AAPL", "AAPL.US  蘋果");
        assertTrue(screen(), waitFor(() -> ShadowDialog.getLatestDialog() != before2 && dialogText().contains("此商品不提供閃電下單")));
        assertEquals(0, servers.orders().size());
    }

    // ------------------------------------------------------------------ helpers

    /** Signed in with the sub-brokerage user, the main menu's 帳戶總覽, its tab and its row. */
    private void openFromTab(String tab, String row) throws Exception {
        if (!com.drateto.variable.object.trade.TradeManager.loginState.isLoggedIn()) {
            signInFromTheMenu("D423456789", "efgh");
        }
        menu("交易專區", "帳戶總覽");
        assertTrue(screen(), LoginRulesTest.click(main.getWindow().getDecorView(), tab));
        AppRunner.idle();
        assertTrue(screen(), tapRow(row));
        assertTrue(screen(), waitFor(() -> "StockSpeedOrderFragment".equals(page())));
    }

    private static String order(Map<String, String> o) {
        return o.get("FUN") + " " + o.get("ACCOUNT") + " " + o.get("CODE") + " " + o.get("MARKET") + " " + o.get("SIDE")
                + " " + o.get("PRICE") + " " + o.get("QTY") + " " + o.get("CREDIT");
    }
}
