package com.dralavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.trade.order.FuturesOrderPage;
import com.drateto.trade.order.FuturesOrderPage2;
import com.drateto.trade.order.OptionOrderPage2;
import com.drateto.trade.order.StockOrderTrade;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.trade.TradeManager;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/**
 * Orders placed through the trade pages' own controls reach the trade stand-in: the stock speed
 * order ladder (order and cancel), the futures stop page (W1012), the order frame's option and
 * futures tabs (W1011) and its stock tab (its input check and W1001).
 */
@RunWith(RobolectricTestRunner.class)
public class TradeRulesTest extends TradeJobsBase {


    @Test
    public void speedOrderLadderOrdersAndCancels() throws Exception {
        LoginRulesTest.signIn(main);
        AppRunner.open(main, TradePagesTest.event("StockSpeedOrder", TradePagesTest.config("sodata:2330")));
        assertTrue(screen(), waitFor(() -> ladderRow("588") != null));

        // tap buy at 588 and confirm
        TextView buy = (TextView) ladderRow("588").getChildAt(0);
        assertEquals("買", buy.getText().toString());
        Dialog before = ShadowDialog.getLatestDialog();
        buy.performClick();
        confirmDialog(before);
        assertTrue("order not kept: " + servers.orders(), waitFor(() -> servers.orders().size() == 1));
        Map<String, String> order = servers.orders().get(0);
        assertEquals("2330", order.get("CODE"));
        assertEquals("B", order.get("SIDE"));
        assertEquals(0, new BigDecimal("588").compareTo(new BigDecimal(order.get("PRICE"))));
        assertEquals("1234567", order.get("ACCOUNT"));
        // the page lists the resting order back: its lots in the buy cell of that price
        assertTrue(screen(), waitFor(() -> "1".equals(((TextView) ladderRow("588").getChildAt(0)).getText().toString())));

        // tap the resting order to cancel it
        before = ShadowDialog.getLatestDialog();
        ((TextView) ladderRow("588").getChildAt(0)).performClick();
        confirmDialog(before);
        assertTrue("not cancelled: " + servers.orders(),
                waitFor(() -> "CANCELLED".equals(servers.orders().get(0).get("STATUS"))));
        assertEquals(1, servers.orders().size());
        // the cancelled order leaves the ladder
        assertTrue(screen(), waitFor(() -> "買".equals(((TextView) ladderRow("588").getChildAt(0)).getText().toString())));

        // an empty count: the page refuses the tap; then sell one at 590
        EditText count = (EditText) main.findViewById(R.id.speedorder_count);
        count.setText("");
        ladderRow("590").getChildAt(2).performClick();
        AppRunner.idle();
        assertEquals(1, servers.orders().size());
        count.setText("1");
        before = ShadowDialog.getLatestDialog();
        ladderRow("590").getChildAt(2).performClick();
        confirmDialog(before);
        assertTrue("order not kept: " + servers.orders(), waitFor(() -> servers.orders().size() == 2));
        assertEquals("1234567 2330 S 590 1", servers.orders().get(1).get("ACCOUNT") + " " + servers.orders().get(1).get("CODE")
                + " " + servers.orders().get(1).get("SIDE") + " " + new BigDecimal(servers.orders().get(1).get("PRICE")).stripTrailingZeros().toPlainString()
                + " " + servers.orders().get(1).get("QTY"));

        // the page's item search: a second stock (2317, its ladder on the price steps from its limits), bought at 103.5
        lookUp("2317", "2317  鴻海");
        assertTrue(screen(), waitFor(() -> ladderRow("103.5") != null && ladderRow("114.5") != null));
        before = ShadowDialog.getLatestDialog();
        ladderRow("103.5").getChildAt(0).performClick();
        confirmDialog(before);
        assertTrue("order not kept: " + servers.orders(), waitFor(() -> servers.orders().size() == 3));
        assertEquals("2317 B 103.5", servers.orders().get(2).get("CODE") + " " + servers.orders().get(2).get("SIDE")
                + " " + servers.orders().get(2).get("PRICE"));
        assertTrue(screen(), waitFor(() -> "1".equals(((TextView) ladderRow("103.5").getChildAt(0)).getText().toString())));
    }

    @Test
    public void speedOrderLoadedWhileAwayOrdersCash() throws Exception {
        LoginRulesTest.signIn(main);
        // the user opens the speed order and leaves the app before its quote is in; the ladder loads meanwhile
        main.doFunctionEvent(TradePagesTest.event("StockSpeedOrder", TradePagesTest.config("sodata:2330")));
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnStop(main);
        assertTrue(screen(), waitFor(() -> ladderRow("588") != null));
        instrumentation.callActivityOnRestart(main);
        instrumentation.callActivityOnStart(main);
        instrumentation.callActivityOnResume(main);
        AppRunner.idle();
        // back in the app, buy at 588 with the type the panel shows (現股): the confirm names it and the order goes
        Dialog before = ShadowDialog.getLatestDialog();
        ladderRow("588").getChildAt(0).performClick();
        assertTrue(screen(), waitFor(() -> ShadowDialog.getLatestDialog() != before && dialogText().contains("委託：現買")));
        confirmDialog(before);
        assertTrue("order not kept: " + servers.orders(), waitFor(() -> servers.orders().size() == 1));
        assertEquals("2330 B C", servers.orders().get(0).get("CODE") + " " + servers.orders().get(0).get("SIDE")
                + " " + servers.orders().get(0).get("TYPE"));
    }

    @Test
    public void futuresStopOrderSendsW1012() throws Exception {
        LoginRulesTest.submitLogin(main, "C323456789", "5678");
        assertTrue("sign-in failed", TradeManager.loginState.isLoggedIn());
        AppRunner.open(main, TradePagesTest.event("FO_Order_Stop", new Bundle()));
        assertTrue(screen(), waitFor(() -> screen().contains("17291")));
        View page = main.getCurrentFragment().getView();

        // trigger price, buy, two lots (the order price is the deal the page filled in); 送出, then 確定
        ((EditText) page.findViewById(R.id.ET_PRICE_FUTURE)).setText("17300");
        page.findViewById(R.id.f_rb_buy).performClick();
        ((EditText) page.findViewById(R.id.ET_VOL)).setText("2");
        Map<String, String> order = orderAndConfirm(page, "送出");
        assertEquals("W1012", order.get("FUN"));
        assertEquals("8800001", order.get("ACCOUNT"));
        assertEquals("MXF", order.get("CODE"));
        assertEquals("B", order.get("SIDE"));
        assertEquals("2", order.get("QTY"));
        assertTrue(screen(), waitFor(() -> dialogText().contains("委託成功")));
    }

    @Test
    public void optionOrderFrameSendsW1011() throws Exception {
        LoginRulesTest.submitLogin(main, "C323456789", "5678");
        assertTrue("sign-in failed", TradeManager.loginState.isLoggedIn());
        AppRunner.open(main, TradePagesTest.event("FO_Order_Option", new Bundle()));
        assertTrue(screen(), waitFor(() -> screen().contains("262.0/240.0")));
        View page = framePage(OptionOrderPage2.class);

        // the order frame's option tab (TXO from the quote): price, buy, three lots; 下單, then 確定
        ((EditText) page.findViewById(R.id.ET_Price)).setText("250.0");
        page.findViewById(R.id.rb_buy).performClick();
        ((EditText) page.findViewById(R.id.ET_VOL)).setText("3");
        Map<String, String> order = orderAndConfirm(page, "下單");
        assertEquals("W1011", order.get("FUN"));
        assertEquals("8800001", order.get("ACCOUNT"));
        assertEquals("TXO", order.get("CODE"));
        assertEquals("B", order.get("SIDE"));
        assertEquals(0, new BigDecimal("250").compareTo(new BigDecimal(order.get("PRICE"))));
        assertEquals("3", order.get("QTY"));
    }

    @Test
    public void futuresOrderFrameSendsW1011() throws Exception {
        LoginRulesTest.submitLogin(main, "C323456789", "5678");
        assertTrue("sign-in failed", TradeManager.loginState.isLoggedIn());
        AppRunner.open(main, TradePagesTest.event("FO_Order_Future", new Bundle()));
        View page = framePage(FuturesOrderPage2.class);
        // the default futures tab quotes the product's nearest month (MXFL6) into its price field
        assertTrue(screen(), waitFor(() -> "17291".equals(((EditText) page.findViewById(R.id.ET_Price)).getText().toString())));

        // price, sell, two lots; 下單, then 確定
        ((EditText) page.findViewById(R.id.ET_Price)).setText("17300");
        page.findViewById(R.id.f_rb_sell).performClick();
        ((EditText) page.findViewById(R.id.ET_VOL)).setText("2");
        Map<String, String> order = orderAndConfirm(page, "下單");
        assertEquals("W1011", order.get("FUN"));
        assertEquals("8800001", order.get("ACCOUNT"));
        assertEquals("MXF", order.get("CODE"));
        assertEquals("S", order.get("SIDE"));
        assertEquals(0, new BigDecimal("17300").compareTo(new BigDecimal(order.get("PRICE"))));
        assertEquals("2", order.get("QTY"));
    }

    @Test
    public void futuresSpreadOrderSendsBothLegs() throws Exception {
        LoginRulesTest.submitLogin(main, "C323456789", "5678");
        AppRunner.open(main, TradePagesTest.event("FO_Order_Future", new Bundle()));
        View page = framePage(FuturesOrderPage2.class);
        EditText price = (EditText) page.findViewById(R.id.ET_Price);
        assertTrue(screen(), waitFor(() -> "17291".equals(price.getText().toString())));

        // 複式: the product's spread (stocks.csv's MXFL6/A7) gives both legs' months and its price
        page.findViewById(R.id.RB_MULT).performClick();
        assertTrue(screen(), waitFor(() -> "35".equals(price.getText().toString())));
        assertEquals("202701", ((TextView) page.findViewById(R.id.tv_month2)).getText().toString());
        ((EditText) page.findViewById(R.id.ET_VOL)).setText("1");
        Map<String, String> order = orderAndConfirm(page, "下單");
        assertEquals("202612 S 202701 B", order.get("MONTH") + " " + order.get("SIDE") + " "
                + order.get("MONTH2") + " " + order.get("SIDE2"));
    }

    @Test
    public void style2FuturesMarketOrderCarriesTimeInForceAndPriceType() throws Exception {
        int[] style = { GlobalConfig.orderStyle, GlobalConfig.columnCount };
        GlobalConfig.orderStyle = 2;
        GlobalConfig.columnCount = 2;
        try {
            LoginRulesTest.submitLogin(main, "C323456789", "5678");
            AppRunner.open(main, TradePagesTest.event("FO_Order_Future", new Bundle()));
            View page = framePage(FuturesOrderPage.class);
            assertTrue(screen(), waitFor(() -> screen().contains("202612")));

            // the price kind 市價 (which makes the order IOC), sell, two lots; 送出, then 確定
            Dialog kinds = ShadowDialog.getLatestDialog();
            page.findViewById(R.id.btn_f_setprice).performClick();
            assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != kinds));
            ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
            list.performItemClick(null, 1, 1);
            page.findViewById(R.id.f_rb_sell).performClick();
            ((EditText) page.findViewById(R.id.ET_VOL)).setText("2");
            Dialog before = ShadowDialog.getLatestDialog();
            assertTrue(click(page, "送出"));
            confirmDialog(before);
            // that was the page's one-time price reminder over its 委託確認 window: 確定 there too
            Dialog confirm = ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).findFirst().get();
            assertTrue(click(confirm.getWindow().getDecorView(), ACCInfo.translate("OK")));
            assertTrue("order not kept: " + servers.orders(), waitFor(() -> servers.orders().size() == 1));
            Map<String, String> order = servers.orders().get(0);
            assertEquals("W1011", order.get("FUN"));
            assertEquals("S", order.get("SIDE"));
            assertEquals("M", order.get("PRICETYPE"));
            assertEquals("2", order.get("TIF"));
        } finally {
            GlobalConfig.orderStyle = style[0];
            GlobalConfig.columnCount = style[1];
        }
    }

    @Test
    public void stockOrderFrameChecksPriceAndSendsW1001() throws Exception {
        LoginRulesTest.submitLogin(main, "A123456789", "1234");
        AppRunner.open(main, TradePagesTest.event("SO_Order", new Bundle()));
        View page = framePage(StockOrderTrade.class);
        EditText price = (EditText) page.findViewById(R.id.ET_Price);
        ((EditText) page.findViewById(R.id.ET_ITEMID_INPUT)).setText("2330");
        page.findViewById(R.id.But_Change).performClick();
        assertTrue(screen(), waitFor(() -> "588.00".equals(price.getText().toString())));
        assertEquals("台積電", ((TextView) page.findViewById(R.id.StockNameTextView)).getText().toString());

        // buy two with the price cleared: the page's own check refuses it
        page.findViewById(R.id.s_rb_buy).performClick();
        price.setText("");
        ((EditText) page.findViewById(R.id.ET_VOL)).setText("2");
        assertTrue(click(page, "下單"));
        assertTrue(screen(), waitFor(() -> dialogText().contains("請輸入價格")));
        assertTrue(servers.orders().isEmpty());

        price.setText("585");
        // the confirm's cost: two lots of 1000 shares
        Dialog before = ShadowDialog.getLatestDialog();
        assertTrue(click(page, "下單"));
        assertTrue(screen(), waitFor(() -> dialogText().contains("成本預估(不含費用):1170000元")));
        confirmDialog(before);
        assertTrue("order not kept: " + servers.orders(), waitFor(() -> servers.orders().size() == 1));
        Map<String, String> order = servers.orders().get(0);
        assertEquals("W1001", order.get("FUN"));
        assertEquals("2330", order.get("CODE"));
        assertEquals("B", order.get("SIDE"));
        assertEquals("585", order.get("PRICE"));
        assertEquals("2 2000", order.get("QTY") + " " + order.get("SHARES"));
    }

    @Test
    public void stockOrderTakesOnlyTheRightTradePassword() throws Exception {
        // the trade server asks for the trade password with every order
        com.drateto.securities.utility.TPParameters.getInstance().setOrderParameter("TPWD_REQUIRED", "1");
        try {
            LoginRulesTest.submitLogin(main, "A123456789", "1234");
            AppRunner.open(main, TradePagesTest.event("SO_Order", new Bundle()));
            View page = framePage(StockOrderTrade.class);
            ((EditText) page.findViewById(R.id.ET_ITEMID_INPUT)).setText("2330");
            page.findViewById(R.id.But_Change).performClick();
            assertTrue(screen(), waitFor(() -> "588.00".equals(((EditText) page.findViewById(R.id.ET_Price)).getText().toString())));
            page.findViewById(R.id.s_rb_buy).performClick();
            ((EditText) page.findViewById(R.id.ET_VOL)).setText("1");
            for (String password : new String[] { "0000", "1234" }) {
                Dialog before = ShadowDialog.getLatestDialog();
                assertTrue(click(page, "下單"));
                confirmDialog(before);
                assertTrue(screen(), waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && dialogText().contains("交易密碼")));
                android.app.AlertDialog asked = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
                find(asked.getWindow().getDecorView(), EditText.class).setText(password);
                asked.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
                AppRunner.idle();
            }
            // the wrong one is refused; the right one goes with the order
            assertTrue("order not kept: " + servers.orders(), waitFor(() -> servers.orders().size() == 1));
            assertEquals("1234", servers.orders().get(0).get("TPWD"));
        } finally {
            com.drateto.securities.utility.TPParameters.getInstance().setOrderParameter("TPWD_REQUIRED", null);
        }
    }

    // ------------------------------------------------------------------ helpers

    /** The view of the order frame's tab page of that class. */

    /** Presses the page's order button and 確定 in its confirmation; the one order the stand-in then keeps. */
    private Map<String, String> orderAndConfirm(View page, String button) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        assertTrue(click(page, button));
        confirmDialog(before);
        assertTrue("order not kept: " + servers.orders(), waitFor(() -> servers.orders().size() == 1));
        return servers.orders().get(0);
    }

    private static boolean click(View root, String text) {
        return LoginRulesTest.click(root, text);
    }
}
