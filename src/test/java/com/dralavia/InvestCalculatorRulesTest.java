/*
 * Drives the invest calculator inside MyDrateto against servers that StandInServers starts before
 * each test and stops after it. openAddPage launches the app, fires the InvestCalculating event,
 * clears open dialogs, taps 新增 and submits a code, price and quantity. Each test then reads the
 * screen text, the current fragment or the latest dialog. find returns the first shown TextView
 * with matching text in a depth-first walk, while collect gathers all TextView text of a dialog.
 * The tests cover a buy's unrealized result, its realized result once closed, and the refusal of
 * an empty quantity.
 */
package com.dralavia;

import com.drateto.telegram.publish.PublishTelegram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.drateto.function.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StandInServers;

/** The invest calculator: a holding is priced with the stand-in's deal price; an empty quantity is refused. */
@RunWith(RobolectricTestRunner.class)
public class InvestCalculatorRulesTest {

    /**
     * start replaces this for every test, so no server state carries from one test to the next.
     */
    private StandInServers servers;

    @Before
    public void start() throws Exception {
        servers = StandInServers.start();
    }

    @After
    public void stop() {
        // drop the app's connections first, so closing the servers calls back no page
        PublishTelegram.getInstance().reset();
        servers.stop();
    }

    private MyDrateto openAddPage(String code, String price, String amount) throws Exception {
        MyDrateto main = AppRunner.launch();
        Bundle b = new Bundle();
        b.putString("FunctionType", "EventManager");
        b.putString("FunctionEvent", "InvestCalculating");
        AppRunner.open(main, b);
        // Dismisses the latest dialog and reads the latest again, until none is showing. A dialog
        // raised on opening would otherwise be taken for the refusal dialog that tests read later.
        for (Dialog d = ShadowDialog.getLatestDialog(); d != null && d.isShowing(); d = ShadowDialog.getLatestDialog()) {
            d.dismiss();
        }
        AppRunner.idle();
        clickText(main, "新增");
        // 新增 must lead to InvestCalcFragment, the form whose fields are filled next.
        assertEquals("InvestCalcFragment", main.getCurrentFragment().getClass().getSimpleName());
        ((EditText) main.findViewById(R.id.androidcht_ui_invest_calculating_add_product_prodinput)).setText(code);
        ((EditText) main.findViewById(R.id.androidcht_ui_invest_calculating_add_product_price)).setText(price);
        ((EditText) main.findViewById(R.id.androidcht_ui_invest_calculating_add_product_stock_amount)).setText(amount);
        ((Button) main.findViewById(R.id.androidcht_ui_invest_calculating_add_product_confirm_button)).performClick();
        // Idling runs the work posted by the confirm click, so the page change or refusal dialog
        // is in place before the caller checks it.
        AppRunner.idle();
        return main;
    }

    private static void clickText(MyDrateto main, String text) {
        android.view.View v = find(main.getWindow().getDecorView(), text);
        assertTrue("no view " + text, v != null);
        v.performClick();
        AppRunner.idle();
    }

    private static android.view.View find(android.view.View v, String text) {
        // contentEquals compares any CharSequence by its characters, and views that are not shown
        // are skipped, so hidden copies of the same text never match.
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())
                && v.isShown()) {
            return v;
        }
        // Children are searched in index order and the first hit returns, so the earliest match in
        // depth-first order wins.
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.view.View f = find(g.getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    @Test
    public void holdingIsPricedWithStandInDeal() throws Exception {
        MyDrateto main = openAddPage("2330", "500", "1000");
        // buy 1000 at 500: fee 713, cost 500713; at the stand-in's 588.00 the sale nets
        // 588000 * (1 - 0.003) - fee 838 = 585398, so the unrealized result is 84685
        assertTrue(AppRunner.screenText(main), ToolsEasyQuoteListsPagesTest.waitForText(main, "台積電"));
        assertEquals("InvestCalculatingFragment", main.getCurrentFragment().getClass().getSimpleName());
        String screen = AppRunner.screenText(main);
        // The screen text is accepted with or without a thousands separator.
        assertTrue(screen, screen.contains("84,685") || screen.contains("84685"));
    }

    @Test
    public void closingTheHoldingGivesItsRealizedResult() throws Exception {
        MyDrateto main = openAddPage("2330", "500", "1000");
        assertTrue(AppRunner.screenText(main), ToolsEasyQuoteListsPagesTest.waitForText(main, "台積電"));
        android.view.View row = find(main.getWindow().getDecorView(), "台積電");
        // The matched text view may have no click listener of its own, so the loop climbs its
        // parents until one has a listener and taps that row.
        while (!row.hasOnClickListeners()) {
            row = (android.view.View) row.getParent();
        }
        row.performClick();
        AppRunner.idle();
        // The first control button of the dialog opened by the row leads to
        // InvestCalculatingAddProductFragment, as the next line checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.androidcht_ui_custom_bottom_dialog_button_view_control1).performClick();
        AppRunner.idle();
        assertEquals("InvestCalculatingAddProductFragment", main.getCurrentFragment().getClass().getSimpleName());
        ((EditText) main.findViewById(R.id.androidcht_ui_invest_calculating_add_product_price)).setText("600");
        ((EditText) main.findViewById(R.id.androidcht_ui_invest_calculating_add_product_stock_amount)).setText("1500");
        ((Button) main.findViewById(R.id.androidcht_ui_invest_calculating_add_product_confirm_button)).performClick();
        AppRunner.idle();
        // 1500 of the 1000 held: asked for a count again, nothing is closed
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains("請輸入股數"));
        // The page stays open after the refusal, so the quantity field can be corrected in place.
        assertEquals("InvestCalculatingAddProductFragment", main.getCurrentFragment().getClass().getSimpleName());
        ((EditText) main.findViewById(R.id.androidcht_ui_invest_calculating_add_product_stock_amount)).setText("1000");
        ((Button) main.findViewById(R.id.androidcht_ui_invest_calculating_add_product_confirm_button)).performClick();
        AppRunner.idle();
        // Entering 1000, the full holding, is accepted and returns to the list page. There the
        // 已實現損益 tab shows the closed result.
        assertEquals("InvestCalculatingFragment", main.getCurrentFragment().getClass().getSimpleName());
        clickText(main, "已實現損益");
        // sold 1000 at 600: 600000 * (1 - 0.003) - fee 855 - cost 500713 = 96632
        String screen = AppRunner.screenText(main);
        assertTrue(screen, screen.contains("96,632") || screen.contains("96632"));
    }

    @Test
    public void emptyQuantityIsRefused() throws Exception {
        // The quantity field is left blank when confirm is pressed.
        MyDrateto main = openAddPage("2330", "500", "");
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
        assertTrue(AppRunner.screenText(main), dialogText(d).contains("請輸入股數"));
        // Staying on InvestCalcFragment shows that the entry was not added.
        assertEquals("InvestCalcFragment", main.getCurrentFragment().getClass().getSimpleName());
    }

    private static String dialogText(Dialog d) {
        StringBuilder out = new StringBuilder();
        collect(d.getWindow().getDecorView(), out);
        return out.toString();
    }

    /**
     * Appends every TextView's text, hidden or not, one per line in depth-first order. This lets
     * dialogText match a message anywhere in a dialog.
     */
    private static void collect(android.view.View v, StringBuilder out) {
        if (v instanceof android.widget.TextView) {
            out.append(((android.widget.TextView) v).getText()).append('\n');
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
