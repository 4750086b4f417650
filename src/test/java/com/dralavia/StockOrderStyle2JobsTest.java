package com.dralavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.order.SimpleStockOrderTrade;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.PushManager;
import com.drateto.variable.object.trade.TradeManager;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StandInServers;

/** The order frame's stock tab of order style 2 (SimpleStockOrderTrade), signed in. */
@RunWith(RobolectricTestRunner.class)
public class StockOrderStyle2JobsTest extends TradeJobsBase {

    /**
     * Read when the test instance is built, before the test sets the style to 2;
     * GlobalConfig.orderStyle is static, so without this a later test class would inherit style 2.
     */
    private final int style = GlobalConfig.orderStyle;

    /**
     * Runs even when the test fails, so the global style is always put back.
     */
    @After
    public void restoreStyle() {
        GlobalConfig.orderStyle = style;
    }

    @Test
    public void style2StockOrderSendsEachEnteredStock() throws Exception {
        LoginRulesTest.submitLogin(main, "A123456789", "1234");
        // Set after sign-in and before the page opens.
        GlobalConfig.orderStyle = 2;
        AppRunner.open(main, TradePagesTest.event("SO_Order", new Bundle()));
        View page = framePage(SimpleStockOrderTrade.class);
        // The expected string comes from TradeOrderJobsTest.order; count 1 means buy, which gives
        // B.
        assertEquals("2330 B 585 2", TradeOrderJobsTest.order(stockOrder(page, "2330", "台積電", "585", "2", 1)));
        // the second stock, with its price cleared first: the page's own check refuses it
        lookUp(page, "2317", "鴻海");
        // The sell side is picked so the later successful order matches the refused one.
        page.findViewById(R.id.s_rb_sell).performClick();
        ((EditText) page.findViewById(R.id.ET_Price)).setText("");
        ((EditText) page.findViewById(R.id.ET_VOL)).setText("1");
        assertTrue(LoginRulesTest.click(page, "下單"));
        // The refusal is the page's own dialog, not a server reply.
        assertTrue(screen(), waitFor(() -> dialogText().contains(ACCInfo.translate("FO_P_EMPTY"))));
        // Still one order: the empty price never reached the server, so the next successful order
        // must be count 2.
        assertEquals(1, servers.orders().size());
        assertEquals("2317 S 103.5 1", TradeOrderJobsTest.order(stockOrder(page, "2317", "鴻海", "103.5", "1", 2)));
    }


    /** Looks code up, then buys (or sells, for a count of 2) qty at priceText and confirms. */
    private Map<String, String> stockOrder(View page, String code, String stockName, String priceText, String qty, int count) throws Exception {
        lookUp(page, code, stockName);
        // Count 1 means buy and any other count means sell, so only the first order of a test can
        // buy.
        page.findViewById(count == 1 ? R.id.s_rb_buy : R.id.s_rb_sell).performClick();
        ((EditText) page.findViewById(R.id.ET_Price)).setText(priceText);
        ((EditText) page.findViewById(R.id.ET_VOL)).setText(qty);
        // Kept so the wait below only accepts a new confirm dialog, not the one already showing.
        Dialog before = ShadowDialog.getLatestDialog();
        assertTrue(LoginRulesTest.click(page, "下單"));
        assertTrue(screen(), waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()));
        assertTrue(dialogText(), dialogText().contains("商品：" + code + stockName) && dialogText().contains("數量：" + qty + "單位"));
        assertTrue(dialogText(), LoginRulesTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ACCInfo.translate("OK")));
        // The count is the total kept so far; 2 means both the first and this order reached the
        // server.
        assertTrue("order not kept: " + servers.orders() + screen(), waitFor(() -> servers.orders().size() == count));
        assertTrue(screen(), waitFor(() -> dialogText().contains("委託成功")));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        // The latest kept order is this one, at index count - 1.
        return servers.orders().get(count - 1);
    }

    /** The user touches the code field, types the code and taps the lookup button: the name shows. */
    private void lookUp(View page, String code, String stockName) throws Exception {
        EditText codeField = (EditText) page.findViewById(R.id.ET_ITEMID_INPUT);
        long t = android.os.SystemClock.uptimeMillis();
        // A down and an up at point (1, 1), both stamped with the same uptime, act as the user's
        // touch on the field before the code is typed.
        codeField.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        codeField.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        codeField.setText(code);
        // The name shows only after the lookup answers, so the wait below polls for it.
        page.findViewById(R.id.But_Change).performClick();
        assertTrue(screen(), waitFor(() -> stockName.equals(((TextView) page.findViewById(R.id.StockNameTextView)).getText().toString())));
    }
}
