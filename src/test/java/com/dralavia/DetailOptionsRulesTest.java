package com.dralavia;

import com.drateto.telegram.publish.PublishTelegram;

import static com.dralavia.DetailOptionsStockInfoPagesTest.event;
import static com.dralavia.DetailOptionsStockInfoPagesTest.itemSet;
import static com.dralavia.DetailOptionsStockInfoPagesTest.quote;
import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.drateto.variable.object.PushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServers;

/** The rules of the parts "detail" and "options": pushed quotes, the calculators, the notebook. */
@RunWith(RobolectricTestRunner.class)
public class DetailOptionsRulesTest {

    private StandInServers servers;
    private MyDrateto main;

    @Before
    public void start() throws Exception {
        PushManager.getInstance().release();
        servers = StandInServers.start();
        main = AppRunner.launch();
    }

    @After
    public void stop() {
        PushManager.getInstance().release();
        // drop the app's connections first, so closing the servers calls back no page
        PublishTelegram.getInstance().reset();
        servers.stop();
    }

    /** The first shown view of the page holding exactly this text. */
    static TextView withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void quoteChangeReachesOpenTickList() throws Exception {
        android.os.Bundle config = new android.os.Bundle();
        config.putParcelable("stkItem", quote("2330"));
        AppRunner.open(main, event("TransactionDetail", config));
        assertTrue(texts(main), waitForText(main, "590.00"));
        servers.updateQuote("2330", "DEAL", "612.00");
        assertTrue(texts(main), waitForText(main, "612.00"));
    }

    @Test
    public void warrantCalculatorSendsEnteredUnderlyingPrice() throws Exception {
        AppRunner.open(main, event("StockOptionCalculator", null));
        View root = main.getWindow().getDecorView();
        ((TextView) root.findViewById(R.id.warrant_calculator_search_title_edit)).setText("030101");
        root.findViewById(R.id.warrant_calculator_search_button).performClick();
        TextView strike = root.findViewById(R.id.warrant_calculator_input_edit2);
        for (int i = 0; i < 50 && !"600.00".equals(strike.getText().toString()); i++) {
            Thread.sleep(100);
            AppRunner.idle();
        }
        assertEquals("600.00", strike.getText().toString());
        // the underlying at 700 against the strike 600, 0.1 share a warrant: intrinsic value 10
        ((TextView) root.findViewById(R.id.warrant_calculator_input_edit4)).setText("700");
        root.findViewById(R.id.warrant_calculator_button_submit).performClick();
        assertTrue(texts(main), waitForText(main, "10.00"));
        assertEquals("WarrantResultFragment", main.getCurrentFragment().getClass().getSimpleName());
    }

    @Test
    public void drcReferencePriceSnapsToTick() throws Exception {
        AppRunner.open(main, event("ExcludeDRCalculatorV3", null));
        View root = main.getWindow().getDecorView();
        ((EditText) root.findViewById(R.id.androidcht_ui_calculating_tabcontent1_last_closing_price)).setText("100");
        ((EditText) root.findViewById(R.id.androidcht_ui_calculating_tabcontent1_stock_dividends)).setText("1");
        ((EditText) root.findViewById(R.id.androidcht_ui_calculating_tabcontent1_cash_dividends)).setText("2");
        root.findViewById(R.id.androidcht_ui_calculating_tabcontent1_calculating).performClick();
        AppRunner.idle();
        // (100 - 2) / 1.1 = 89.0909, on the 0.1 tick of the 50-100 band
        String price = ((TextView) root.findViewById(R.id.androidcht_ui_calculating_tabcontent1_reference_price)).getText().toString();
        assertEquals(89.1, Double.parseDouble(price), 1e-9);
    }

    @Test
    public void savedNoteIsListedBack() throws Exception {
        AppRunner.open(main, event("NoteBook", itemSet(quote("2330"))));
        withText(main.getWindow().getDecorView(), "新增").performClick();
        AppRunner.idle();
        assertEquals("NoteEditFragment", main.getCurrentFragment().getClass().getSimpleName());
        ((EditText) main.getWindow().getDecorView().findViewWithTag("NoteEdit")).setText("法說會後加碼");
        main.getWindow().getDecorView().findViewWithTag("Save").performClick();
        AppRunner.idle();
        assertEquals("StockNoteFragment", main.getCurrentFragment().getClass().getSimpleName());
        assertTrue(texts(main), waitForText(main, "法說會後加碼"));
    }
}
