package com.dralavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drateto.trade.order.StockOrderTrade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** 證券下單 orders warrants; the − / + steps of 期貨下單, 選擇權下單 and 期權停損下單 show a minus and a plus and step. */
@RunWith(RobolectricTestRunner.class)
public class WarrantOrderStepsJobsTest extends TradeJobsBase {

    /** 交易專區 → 證券下單: a call warrant bought at 4.20 and a put warrant sold at its quote confirm, are kept and answered 委託成功. */
    @Test
    public void stockOrderSendsWarrants() throws Exception {
        signInFromTheMenu("A123456789", "1234");
        menu("交易專區", "證券下單");
        assertTrue(screen(), waitFor(() -> "OPOrderFragment".equals(page())));
        View page = framePage(StockOrderTrade.class);
        assertEquals("030101 B 4.20 1", TradeOrderJobsTest.order(stockBuyOrder(page, "030101", "台積電元大5A購01", "4.20", "1", "委託：現買", 1)));
        EditText code = (EditText) page.findViewById(R.id.ET_ITEMID_INPUT);
        touch(code);
        code.setText("03011P");
        page.findViewById(R.id.But_Change).performClick();
        assertTrue(screen(), waitFor(() -> "台積電元大5A售01".equals(((TextView) page.findViewById(R.id.StockNameTextView)).getText().toString())));
        page.findViewById(R.id.s_rb_sell).performClick();
        ((EditText) page.findViewById(R.id.ET_VOL)).setText("1");
        place(() -> assertTrue(LoginRulesTest.click(page, "下單")), "委託：現賣", 2);
        assertEquals("03011P S 1.85 1", TradeOrderJobsTest.order(servers.orders().get(1)));
    }

    /** 期貨下單, 選擇權下單 and 期權停損下單 from 帳戶總覽's 期權 tab: each − draws trade_step_minus, each + trade_step_plus; they step price and quantity. */
    @Test
    public void futuresAndOptionStepsShowMinusAndPlus() throws Exception {
        View future = futuresOrderPage();
        steps(future, "17291", "17292", "2");
        tab("選擇權下單");
        View option = framePage(com.drateto.trade.order.OptionOrderPage2.class);
        assertTrue(screen(), waitFor(() -> "245.0".equals(((EditText) option.findViewById(R.id.ET_Price)).getText().toString())));
        steps(option, "245.0", "246", "2");
        menu("交易專區", "帳戶總覽");
        tab("期權");
        assertTrue(screen(), tapRow("期權停損下單"));
        assertTrue(screen(), waitFor(() -> "FuturesOptionStopPage".equals(page()) && screen().contains("17291")));
        View stop = main.getCurrentFragment().getView();
        int[][] pairs = {{R.id.iv_fo_stop_dec, R.id.iv_fo_stop_add}, {R.id.iv_fo_stop_move_dec, R.id.iv_fo_stop_move_add},
                {R.id.iv_base_fo_stop_move_dec, R.id.iv_base_fo_stop_move_add}, {R.id.iv_fo_stop_two_dec1, R.id.iv_fo_stop_two_add1},
                {R.id.iv_fo_stop_two_dec2, R.id.iv_fo_stop_two_add2}, {R.id.IV_VOL_DEC2, R.id.IV_VOL_ADD2}};
        for (int[] pair : pairs) {
            assertMarks(stop, pair[0], pair[1]);
        }
        steps(stop, "17291", "17292", "2");
    }

    /** The page's price and quantity − / + draw their marks; + steps the price from start to up and back, the quantity to qty. */
    private void steps(View page, String start, String up, String qty) {
        assertMarks(page, R.id.Price_Dec, R.id.Price_In);
        assertMarks(page, R.id.IV_VOL_DEC, R.id.IV_VOL_ADD);
        EditText price = (EditText) page.findViewById(R.id.ET_Price);
        EditText vol = (EditText) page.findViewById(R.id.ET_VOL);
        assertEquals(start, price.getText().toString());
        press(page, R.id.Price_In);
        assertEquals(up, price.getText().toString());
        press(page, R.id.Price_Dec);
        assertEquals(Double.parseDouble(start), Double.parseDouble(price.getText().toString()), 0.001);
        vol.setText("1");
        press(page, R.id.IV_VOL_ADD);
        press(page, R.id.IV_VOL_ADD);
        press(page, R.id.IV_VOL_DEC);
        assertEquals(qty, vol.getText().toString());
    }

    /** A finger's tap on the page's button (down, up), as the step buttons' touch or click listeners take it. */
    private static void press(View page, int id) {
        touch(page.findViewById(id));
        AppRunner.idle();
    }

    private static void assertMarks(View page, int minus, int plus) {
        assertEquals(R.drawable.trade_step_minus, Shadows.shadowOf(((ImageButton) page.findViewById(minus)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.trade_step_plus, Shadows.shadowOf(((ImageButton) page.findViewById(plus)).getDrawable()).getCreatedFromResId());
    }
}
