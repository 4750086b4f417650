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
import com.drateto.trade.order.SubBrokerageOrderPage;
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

/**
 * The sub-brokerage order (複委託, GO_Order) from the main activity's dispatch, signed in with the
 * sub-brokerage account of accounts.csv: a foreign stock's order goes to that account with what
 * was entered, and the account's order report lists it.
 */
@RunWith(RobolectricTestRunner.class)
public class SubBrokerageJobsTest extends TradeJobsBase {


    /**
     * Two orders are placed in turn, AAPL.US bought and 00005.HK sold, and both are then looked
     * for in the 委回 report.
     */
    @Test
    public void subBrokerageOrderSendsEachForeignStock() throws Exception {
        LoginRulesTest.submitLogin(main, "D423456789", "efgh");
        AppRunner.open(main, TradePagesTest.event("GO_Order", new Bundle()));
        // The page found is a SubBrokerageOrderPage whose concrete class is
        // SubBrokerageOrderPage3.
        assertEquals("SubBrokerageOrderPage3", framePageFragment().getClass().getSimpleName());
        View page = framePageFragment().getView();
        lookUp(page, "AAPL.US", "蘋果");
        // buy with the price cleared: the page's own message
        page.findViewById(R.id.s_rb_buy).performClick();
        // The payment option is picked for each order before 下單.
        page.findViewById(R.id.RB_PayAll).performClick();
        ((EditText) page.findViewById(R.id.ET_Price)).setText("");
        ((EditText) page.findViewById(R.id.ET_VOL)).setText("10");
        assertTrue(LoginRulesTest.click(page, "下單"));
        // The empty price is refused by the page itself, so the server still holds 0 orders.
        assertTrue(screen(), waitFor(() -> dialogText().contains(ACCInfo.translate("O_P_EMPTY"))));
        assertEquals(0, servers.orders().size());
        ((EditText) page.findViewById(R.id.ET_Price)).setText("196.50");
        // The confirm shows the lot size of the stock: for AAPL.US one unit is 1 share.
        place(page, 1, "商品：AAPL.US蘋果\n委託：現買\n價格：196.50\n數量：10單位(1單位1股)");
        // a Hong Kong stock, sold
        lookUp(page, "00005.HK", "匯豐控股");
        page.findViewById(R.id.s_rb_sell).performClick();
        page.findViewById(R.id.RB_PayAll).performClick();
        ((EditText) page.findViewById(R.id.ET_Price)).setText("61.25");
        ((EditText) page.findViewById(R.id.ET_VOL)).setText("2");
        // For 00005.HK one unit is 400 shares, so a quantity of 2 means 800 shares.
        place(page, 2, "商品：00005.HK匯豐控股\n委託：現賣\n價格：61.25\n數量：2單位(1單位400股)");
        // In this format the price stays as it was typed, so 196.50 keeps its trailing zero.
        assertEquals("W1601 9900002 AAPL.US US B 196.50 10 C", order(servers.orders().get(0)));
        assertEquals("W1601 9900002 00005.HK HK S 61.25 2 C", order(servers.orders().get(1)));
        // the frame's 委回 tab (the account's order report) lists both
        assertTrue(LoginRulesTest.click(main.getCurrentFragment().getView(), "委回"));
        // The report is filled in asynchronously, so the test waits until both rows, A00001 and
        // A00002, show together.
        assertTrue(screen(), waitFor(() -> screen().contains("A00001 AAPL.US 買進 196.50 10 OK")
                && screen().contains("A00002 00005.HK 賣出 61.25 2 OK")));
    }

    @Test
    public void subBrokeragePageRefusesTaiwanStock() throws Exception {
        LoginRulesTest.submitLogin(main, "D423456789", "efgh");
        AppRunner.open(main, TradePagesTest.event("GO_Order", new Bundle()));
        View page = framePageFragment().getView();
        EditText codeField = (EditText) page.findViewById(R.id.ET_ITEMID_INPUT);
        // No touch and no name wait here: a Taiwan code is expected to give a message dialog
        // instead of a name.
        codeField.setText("2330");
        page.findViewById(R.id.But_Change).performClick();
        assertTrue(screen(), waitFor(() -> dialogText().contains(ACCInfo.translate("O_STOCK_UNAVAILBLE"))));
    }

    // ------------------------------------------------------------------ helpers

    private void lookUp(View page, String code, String name) throws Exception {
        // Unlike the style 2 helper, no touch events are sent before the code is typed.
        EditText codeField = (EditText) page.findViewById(R.id.ET_ITEMID_INPUT);
        codeField.setText(code);
        page.findViewById(R.id.But_Change).performClick();
        TextView nameView = (TextView) page.findViewById(R.id.StockNameTextView);
        assertTrue(screen(), waitFor(() -> name.equals(nameView.getText().toString())));
    }

    /** 下單, the confirm showing confirmText and 確定, then the answer's 委託成功 with its order number. */
    private void place(View page, int count, String confirmText) throws Exception {
        // Kept so the wait below only accepts a confirm dialog that opened after this tap.
        Dialog before = ShadowDialog.getLatestDialog();
        assertTrue(LoginRulesTest.click(page, "下單"));
        assertTrue(screen(), waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(dialogText(), dialogText().contains(confirmText));
        // If no view in the dialog is labelled with the OK text, the dialog's positive button is
        // tried; clickPositive runs only in that case.
        assertTrue(dialogText(), LoginRulesTest.click(confirm.getWindow().getDecorView(), ACCInfo.translate("OK"))
                || clickPositive(confirm));
        assertTrue("order not kept: " + servers.orders() + screen(), waitFor(() -> servers.orders().size() == count));
        // The order number comes from the order the server kept, and the success dialog must show
        // that same number.
        String no = servers.orders().get(count - 1).get("ORDERNO");
        assertTrue(screen(), waitFor(() -> dialogText().contains("委託成功 " + no)));
        // The result is ignored; if the dialog has no positive button, it stays open.
        clickPositive(ShadowDialog.getLatestDialog());
    }

    private static boolean clickPositive(Dialog d) {
        // Returns false instead of failing, so place can use this as a fallback.
        if (!(d instanceof AlertDialog) || ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE) == null) {
            return false;
        }
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        return true;
    }

    private static String order(Map<String, String> o) {
        // Fields are joined with spaces in a fixed order: function, account, code, market, side,
        // price, quantity and credit flag.
        return o.get("FUN") + " " + o.get("ACCOUNT") + " " + o.get("CODE") + " " + o.get("MARKET") + " " + o.get("SIDE")
                + " " + o.get("PRICE") + " " + o.get("QTY") + " " + o.get("CREDIT");
    }

    private androidx.fragment.app.Fragment framePageFragment() {
        // get() throws if no child fragment is a SubBrokerageOrderPage, for example before the
        // frame has attached its page.
        return main.getCurrentFragment().getChildFragmentManager().getFragments().stream().filter(SubBrokerageOrderPage.class::isInstance)
                .findFirst().get();
    }
}
