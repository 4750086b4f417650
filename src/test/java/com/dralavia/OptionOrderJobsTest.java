package com.dralavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.speedorder.model.Price;
import com.drateto.variable.object.PushManager;
import com.drateto.variable.object.trade.SpeedOrderMarket;
import com.drateto.variable.object.trade.TradeManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StandInServers;

/** The option order jobs (OptionSpeedOrder, EO_Order_Option) opened as their first-commit senders open them. */
@RunWith(RobolectricTestRunner.class)
public class OptionOrderJobsTest extends TradeJobsBase {


    @Test
    public void optionSpeedOrderBuysAndSells() throws Exception {
        LoginRulesTest.submitLogin(main, "C323456789", "5678");
        Bundle config = new Bundle();
        config.putParcelable("marketType", SpeedOrderMarket.TW_OPTIONS);
        AppRunner.open(main, TradePagesTest.event("OptionSpeedOrder", config));
        // 商品: the option product, then its contract
        main.findViewById(R.id.speedorder_search).performClick();
        pickItem("台指選擇權");
        assertTrue(screen(), waitFor(() -> listed().contains("台指選12月17300買權")));
        pickItem("台指選12月17300買權");
        assertTrue(screen(), waitFor(() -> ladderRow("108") != null));
        // an empty count: the page refuses the tap
        EditText count = (EditText) main.findViewById(R.id.speedorder_count);
        count.setText("");
        ladderRow("108").getChildAt(0).performClick();
        AppRunner.idle();
        assertEquals(0, servers.orders().size());
        // two lots: over the speed order setting's one-lot limit, refused with its message
        count.setText("2");
        ladderRow("108").getChildAt(0).performClick();
        AppRunner.idle();
        assertEquals("委託數量超過上限1", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(0, servers.orders().size());
        // buy a call at 108, then sell a put at 104; each confirmed
        count.setText("1");
        confirm(() -> ladderRow("108").getChildAt(0).performClick());
        assertTrue("order not kept: " + servers.orders() + screen(), waitFor(() -> servers.orders().size() == 1));
        // the ladder lists the resting buy back
        assertTrue(screen(), waitFor(() -> "1".equals(((TextView) ladderRow("108").getChildAt(0)).getText().toString())));
        main.findViewById(R.id.speedorder_search).performClick();
        pickItem("台指選擇權");
        assertTrue(screen(), waitFor(() -> listed().contains("台指選12月17300賣權")));
        pickItem("台指選12月17300賣權");
        // the put's ladder (103 and below, past the call's) is up
        assertTrue(screen(), waitFor(() -> screen().contains("*TXO17300X6") && ladderRow("98") != null));
        confirm(() -> ladderRow("104").getChildAt(2).performClick());
        assertTrue("order not kept: " + servers.orders() + screen(), waitFor(() -> servers.orders().size() == 2));
        assertEquals("8800001 TXO17300L6 B 108 1", servers.orders().get(0).get("ACCOUNT") + " " + TradeOrderJobsTest.order(servers.orders().get(0)));
        assertEquals("8800001 TXO17300X6 S 104 1", servers.orders().get(1).get("ACCOUNT") + " " + TradeOrderJobsTest.order(servers.orders().get(1)));
    }

    @Test
    public void overseasOptionOrderSendsEnteredOrder() throws Exception {
        LoginRulesTest.submitLogin(main, "D423456789", "efgh");
        AppRunner.open(main, TradePagesTest.event("EO_Order_Option", new Bundle()));
        View page = framePage(com.drateto.trade.order.FuturesOrderFragment.class);
        // buy two HSI calls with the price cleared: the page's own check refuses it
        eoItem(page, "HKO/HSI2612C20000", "166");
        EditText price = (EditText) page.findViewById(R.id.eo_et_price);
        page.findViewById(R.id.eo_rb_buy).performClick();
        price.setText("");
        ((EditText) page.findViewById(R.id.eo_et_vol)).setText("2");
        page.findViewById(R.id.trade_confirm).performClick();
        assertTrue(screen(), waitFor(() -> dialogText().contains(ACCInfo.translate("FO_P_EMPTY"))));
        price.setText("165");
        confirm(() -> page.findViewById(R.id.trade_confirm).performClick());
        assertTrue("order not kept: " + servers.orders() + screen(), waitFor(() -> servers.orders().size() == 1));
        // the answer closed, then sell one E-mini S&P put at 38.25
        assertTrue(screen(), waitFor(() -> dialogText().contains("委託成功")));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        eoItem(page, "CMO/ES2603P6000", "38.50");
        page.findViewById(R.id.eo_rb_sell).performClick();
        price.setText("38.25");
        ((EditText) page.findViewById(R.id.eo_et_vol)).setText("1");
        confirm(() -> page.findViewById(R.id.trade_confirm).performClick());
        assertTrue("order not kept: " + servers.orders() + screen(), waitFor(() -> servers.orders().size() == 2));
        // each with its own contract month
        assertEquals("E2001 9900001 HKO/HSI2612C20000 B 165 2 202612", servers.orders().get(0).get("FUN") + " "
                + servers.orders().get(0).get("ACCOUNT") + " " + TradeOrderJobsTest.order(servers.orders().get(0))
                + " " + servers.orders().get(0).get("MONTH"));
        assertEquals("CMO/ES2603P6000 S 38.25 1 202603", TradeOrderJobsTest.order(servers.orders().get(1))
                + " " + servers.orders().get(1).get("MONTH"));
        // the frame's 委回 tab lists both
        assertTrue(LoginRulesTest.click(main.getCurrentFragment().getView(), "委回"));
        assertTrue(screen(), waitFor(() -> screen().contains("A00001 HKO/HSI2612C20000 買進 165 2 OK")
                && screen().contains("A00002 CMO/ES2603P6000 賣出 38.25 1 OK")));
    }

    /** 期貨下單's product picker: 台指期 picked orders as TXF, not as the 小台指 the page opened with. */
    @Test
    public void futuresOrderPickerOrdersThePickedProduct() throws Exception {
        View page = futuresOrderPage();
        EditText price = (EditText) page.findViewById(R.id.ET_Price);
        // the six products, each to order as itself
        assertEquals("[小台指, 台指期, 電子期, 金融期, 黃金期, 台幣黃金期]", pickProduct(page, "台指期").toString());
        // TXFL6's quote (17290) in place of MXFL6's (17291)
        assertTrue(screen(), waitFor(() -> "17290".equals(price.getText().toString())));
        price.setText("17300");
        page.findViewById(R.id.f_rb_buy).performClick();
        ((EditText) page.findViewById(R.id.ET_VOL)).setText("1");
        place(() -> LoginRulesTest.click(page, "下單"), 1);
        assertEquals("W1011 TXF 202612 B 17300", servers.orders().get(0).get("FUN") + " " + servers.orders().get(0).get("CODE")
                + " " + servers.orders().get(0).get("MONTH") + " " + servers.orders().get(0).get("SIDE")
                + " " + servers.orders().get(0).get("PRICE"));
    }

    /** 電子期 picked in 期貨下單 gets this month's contract and its quote. */
    @Test
    public void futuresOrderPickerGivesElectronicsFuturesItsMonth() throws Exception {
        View page = futuresOrderPage();
        pickProduct(page, "電子期");
        assertTrue(screen(), waitFor(() -> "202612".equals(((TextView) page.findViewById(R.id.tv_month)).getText().toString())
                && "845.60".equals(((EditText) page.findViewById(R.id.ET_Price)).getText().toString())));
    }

    /** 期權停損下單's price + / − step a futures contract by its product's tick: 電子期 .05, 金融期 .2, 台指期 1; the price shows whole; 限價 / 市價 / 基準價 / 送出 read on their grey buttons. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void stopOrderPriceStepsByTheProductsTick() throws Exception {
        optionsTabRow("期權停損下單");
        assertTrue(screen(), waitFor(() -> "FuturesOptionStopPage".equals(page()) && screen().contains("17291")));
        View page = main.getCurrentFragment().getView();
        EditText price = (EditText) page.findViewById(R.id.ET_Price);
        for (String[] p : new String[][] {{"電子期", "845.60", "845.65", "845.55"}, {"金融期", "1748.6", "1748.8", "1748.4"},
                {"台指期", "17290", "17291", "17289"}}) {
            page.findViewById(R.id.btn_select).performClick();
            pickItem(p[0]);
            assertTrue(p[0] + screen(), waitFor(() -> p[1].equals(price.getText().toString())));
            page.findViewById(R.id.Price_In).performClick();
            assertEquals(p[0], p[2], price.getText().toString());
            // the whole price shows: its text fits the field's width
            assertTrue(p[2] + " in " + price.getWidth() + " px", price.getPaint().measureText(p[2])
                    <= price.getWidth() - price.getTotalPaddingLeft() - price.getTotalPaddingRight());
            page.findViewById(R.id.Price_Dec).performClick();
            page.findViewById(R.id.Price_Dec).performClick();
            assertEquals(p[0], p[3], price.getText().toString());
        }
        // 限價 and the 市價 of 停損委託 / 停利委託 read on the buttons' light grey face: contrast at least 4.5
        java.util.Map<Integer, Integer> drawn = new java.util.HashMap<>();
        android.graphics.Bitmap b = AppRunner.drawn(page.findViewById(R.id.btn_price));
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                if (android.graphics.Color.alpha(b.getPixel(x, y)) == 255) {
                    drawn.merge(b.getPixel(x, y), 1, Integer::sum);
                }
            }
        }
        float face = android.graphics.Color.luminance(java.util.Collections.max(drawn.entrySet(), java.util.Map.Entry.comparingByValue()).getKey());
        for (int id : new int[] {R.id.btn_price, R.id.btn_price1, R.id.btn_price2, R.id.btn_f_move_price, R.id.trade_confirm}) {
            float text = android.graphics.Color.luminance(((TextView) page.findViewById(id)).getCurrentTextColor());
            assertTrue(text + " on " + face, (Math.max(text, face) + 0.05f) / (Math.min(text, face) + 0.05f) >= 4.5f);
        }
    }

    /** 期權停損下單 from 帳戶總覽's 期權 tab, switched to 選擇權觸價單: each product opens on its first contract's quote (台指選擇權 17100 call). */
    private View optionTouchOrderPage() throws Exception {
        optionsTabRow("期權停損下單");
        assertTrue(screen(), waitFor(() -> "FuturesOptionStopPage".equals(page()) && screen().contains("17291")));
        View page = main.getCurrentFragment().getView();
        page.findViewById(R.id.fo_layout_type).performClick();
        pickItem("選擇權觸價單");
        assertTrue(screen(), waitFor(() -> "245.0".equals(((EditText) page.findViewById(R.id.ET_Price)).getText().toString())));
        return page;
    }

    /** 期權停損下單's 選擇權觸價單 for 電子選擇權: the contract row's chooser lists its 845 put; the order kept names it, also in 期貨委託查詢. */
    @Test
    public void optionStopOrderPicksAndKeepsItsContract() throws Exception {
        View page = optionTouchOrderPage();
        EditText price = (EditText) page.findViewById(R.id.ET_Price);
        page.findViewById(R.id.option_tr_item1).performClick();
        assertEquals("[202612, 202701]", listed().toString());
        ShadowDialog.getLatestDialog().dismiss();
        page.findViewById(R.id.btn_select).performClick();
        pickItem("電子選擇權");
        assertTrue(screen(), waitFor(() -> "5.60".equals(price.getText().toString())));
        page.findViewById(R.id.option_tr_item1).performClick();
        pickItem("202612");
        pickItem("845 PUT");
        pickItem("買進");
        assertTrue(screen(), waitFor(() -> "5.00".equals(price.getText().toString())));
        ((EditText) page.findViewById(R.id.ET_PRICE_FUTURE)).setText("5.50");
        ((EditText) page.findViewById(R.id.ET_VOL)).setText("1");
        place(() -> LoginRulesTest.click(page, "送出"), 1);
        java.util.Map<String, String> o = servers.orders().get(0);
        assertEquals("W1012 TEO00845X6 202612 845 P B 5.00 5.50", String.join(" ", o.get("FUN"), o.get("CODE"), o.get("MONTH"),
                o.get("STRIKE"), o.get("CP"), o.get("SIDE"), o.get("PRICE"), o.get("TRIGGER")));
        menu("交易專區", "帳戶總覽");
        tab("期權");
        assertTrue(screen(), tapRow("期貨委託查詢"));
        assertTrue(screen(), waitFor(() -> queryPage().contains("<td>TEO00845X6</td><td>買進</td><td>5.00</td><td>1</td>")));
    }

    /** 期權停損下單's 選擇權觸價單: 黃金選擇權's 2040 call picked to sell shows 賣出 in its row and its confirm, and is kept as a sell. */
    @Test
    public void optionStopOrderSellsThePickedSide() throws Exception {
        View page = optionTouchOrderPage();
        EditText price = (EditText) page.findViewById(R.id.ET_Price);
        page.findViewById(R.id.btn_select).performClick();
        pickItem("黃金選擇權");
        assertTrue(screen(), waitFor(() -> "9.5".equals(price.getText().toString())));
        // no 買賣 radios beside the contract row's side: the chooser asks it
        assertTrue(!page.findViewById(R.id.f_rb_sell).isShown());
        page.findViewById(R.id.option_tr_item1).performClick();
        pickItem("202612");
        pickItem("2040 CALL");
        pickItem("賣出");
        assertTrue(screen(), waitFor(() -> "賣出".equals(((TextView) page.findViewById(R.id.tv_bs)).getText().toString())));
        ((EditText) page.findViewById(R.id.ET_PRICE_FUTURE)).setText("9.0");
        ((EditText) page.findViewById(R.id.ET_VOL)).setText("1");
        place(() -> LoginRulesTest.click(page, "送出"), "買賣：賣", 1);
        java.util.Map<String, String> o = servers.orders().get(0);
        assertEquals("GTO02040L6 C S", String.join(" ", o.get("CODE"), o.get("CP"), o.get("SIDE")));
    }

    /** 選擇權下單's product picker: each option product opens on this month's call and quotes it; 電子選擇權's put ordered; 台指選擇權 again shows its call. */
    @Test
    public void optionOrderPickerOrdersThePickedProduct() throws Exception {
        optionsTabRow("選擇權下單");
        assertTrue(screen(), waitFor(() -> "NewOrderFrame".equals(page())));
        View page = framePage(com.drateto.trade.order.OptionOrderPage2.class);
        EditText price = (EditText) page.findViewById(R.id.ET_Price);
        TextView cp = (TextView) page.findViewById(R.id.tv_cp);
        for (String[] p : new String[][] {{"台指選擇權", "245.0"}, {"金融選擇權", "10.2"}, {"黃金選擇權", "9.5"}, {"電子選擇權", "5.60"}}) {
            if (!p[0].equals("台指選擇權")) {
                pickProduct(page, p[0]);
            }
            assertTrue(p[0] + screen(), waitFor(() -> p[1].equals(price.getText().toString()) && "CALL".equals(cp.getText().toString())));
        }
        // 電子選擇權's 845 put from the chooser, sold at its quote
        page.findViewById(R.id.option_tr_item).performClick();
        pickItem("202612");
        pickItem("845 PUT");
        pickItem("賣出");
        assertTrue(screen(), waitFor(() -> "5.00".equals(price.getText().toString()) && "PUT".equals(cp.getText().toString())));
        ((EditText) page.findViewById(R.id.ET_VOL)).setText("1");
        place(() -> LoginRulesTest.click(page, "下單"), 1);
        java.util.Map<String, String> o = servers.orders().get(0);
        assertEquals("TEO00845X6 202612 845 P S 5.00", o.get("CODE") + " " + o.get("MONTH") + " " + o.get("STRIKE")
                + " " + o.get("CP") + " " + o.get("SIDE") + " " + o.get("PRICE"));
        pickProduct(page, "台指選擇權");
        assertTrue(screen(), waitFor(() -> "245.0".equals(price.getText().toString()) && "CALL".equals(cp.getText().toString())));
    }

    /** 選擇權下單's price + / − step the contract by its tick: 台指選 245.0 → 246 → 244, 電子選 5.60 → 5.7 → 5.5. */
    @Test
    public void optionOrderPriceStepsByTheTick() throws Exception {
        optionsTabRow("選擇權下單");
        assertTrue(screen(), waitFor(() -> "NewOrderFrame".equals(page())));
        View page = framePage(com.drateto.trade.order.OptionOrderPage2.class);
        EditText price = (EditText) page.findViewById(R.id.ET_Price);
        for (String[] p : new String[][] {{"台指選擇權", "245.0", "246", "244"}, {"電子選擇權", "5.60", "5.7", "5.5"}}) {
            if (!p[0].equals("台指選擇權")) {
                pickProduct(page, p[0]);
            }
            assertTrue(p[0] + screen(), waitFor(() -> p[1].equals(price.getText().toString())));
            touch(page.findViewById(R.id.Price_In));
            assertEquals(p[0], p[2], price.getText().toString());
            touch(page.findViewById(R.id.Price_Dec));
            touch(page.findViewById(R.id.Price_Dec));
            assertEquals(p[0], p[3], price.getText().toString());
        }
    }

    /** 期貨閃電下單's 商品 台指期12月, then 電子期12月: each ladder holds its quote's price, a tap there orders at it. */
    @Test
    public void futuresSpeedOrderLadderHoldsThePickedProductsQuote() throws Exception {
        optionsTabRow("期貨閃電下單");
        assertTrue(screen(), waitFor(() -> "FuturesSpeedOrderFragment".equals(page())));
        String[][] picks = {{"台指期", "台指期12月", "17290", "TXFL6"}, {"電子期", "電子期12月", "845.6", "EXFL6"}};
        for (String[] pick : picks) {
            main.findViewById(R.id.speedorder_search).performClick();
            pickItem(pick[0]);
            assertTrue(screen(), waitFor(() -> listed().contains(pick[1])));
            pickItem(pick[1]);
            assertTrue(screen(), waitFor(() -> ladderRow(pick[2]) != null));
            int sent = servers.orders().size();
            confirm(() -> ladderRow(pick[2]).getChildAt(0).performClick());
            assertTrue("order not kept: " + servers.orders() + screen(), waitFor(() -> servers.orders().size() == sent + 1));
            java.util.Map<String, String> o = servers.orders().get(sent);
            assertEquals(pick[3] + " B " + pick[2], o.get("CODE") + " " + o.get("SIDE") + " "
                    + new java.math.BigDecimal(o.get("PRICE")).stripTrailingZeros().toPlainString());
        }
    }

    /** Taps the page's product field, then the product named label in the list it drops down; the products offered. */
    private static List<String> pickProduct(View page, String label) {
        page.findViewById(R.id.ET_ITEMID_INPUT).performClick();
        ListView list = (ListView) org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            offered.add(String.valueOf(list.getItemAtPosition(i)));
        }
        assertTrue(label + " not in " + offered, offered.contains(label));
        list.performItemClick(null, offered.indexOf(label), offered.indexOf(label));
        AppRunner.idle();
        return offered;
    }

    /** Taps, then OK on the confirm it brings up. */
    private void confirm(Runnable tap) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        tap.run();
        confirmDialog(before);
    }

    /** The entries of the list dialog just shown. */
    private static List<String> listed() {
        List<ListView> lists = new ArrayList<>();
        LoginRulesTest.collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, lists);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < lists.get(0).getCount(); i++) {
            labels.add(String.valueOf(lists.get(0).getItemAtPosition(i)));
        }
        return labels;
    }

    /** Taps the entry of the list dialog just shown whose text is label. */
    private static void pickItem(String label) throws Exception {
        AppRunner.idle();
        List<ListView> lists = new ArrayList<>();
        LoginRulesTest.collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, lists);
        int at = listed().indexOf(label);
        assertTrue(label + " not in " + listed(), at >= 0);
        lists.get(0).performItemClick(null, at, at);
        AppRunner.idle();
    }
}
