package com.dralavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.trade.order.StockOrderTrade;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The one-list account page (AccountsFragment2, 交易專區's 帳戶總覽), signed in through the app's own
 * sign-in flow: its market tabs' speed orders and its account rows.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsOneListJobsTest extends TradeJobsBase {

    @Test
    public void speedOrdersOfTheOptionsTabOpenAndBackReturnsToTheList() throws Exception {
        signInFromTheMenu("C323456789", "5678");
        menu("交易專區", "帳戶總覽");
        tab("期權");
        for (String[] row : new String[][] {{"期貨閃電下單", "TW_FUTURES"}, {"選擇權閃電下單", "TW_OPTIONS"}}) {
            assertTrue(screen(), tapRow(row[0]));
            assertTrue(screen(), waitFor(() -> "FuturesSpeedOrderFragment".equals(page())));
            assertEquals(row[1], String.valueOf(main.getCurrentFragment().getArguments().getParcelable("marketType")));
            main.onBackPressed();
            AppRunner.idle();
            assertEquals("AccountsFragment2", page());
        }
        // this user has no securities account: the 證券 tab's speed order says so and the list stays
        tab("證券");
        assertTrue(screen(), tapRow("證券閃電下單"));
        assertTrue(screen(), waitFor(() -> dialogText().contains(ACCInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE"))));
        assertEquals("AccountsFragment2", page());
    }

    @Test
    public void subBrokerageOrderQueryListsTheSubBrokerageAccountsOrders() throws Exception {
        signInFromTheMenu("D423456789", "efgh");
        menu("交易專區", "帳戶總覽");
        tab("複委託");
        assertTrue(screen(), tapRow("複委託閃電下單"));
        assertTrue(screen(), waitFor(() -> "StockSpeedOrderFragment".equals(page())));
        lookUp("AAPL", "AAPL.US  蘋果");
        assertTrue(screen(), waitFor(() -> ladderRow("196.7") != null));
        Dialog before = ShadowDialog.getLatestDialog();
        ladderRow("196.7").getChildAt(0).performClick();
        confirmDialog(before);
        assertTrue(screen(), waitFor(() -> servers.orders().size() == 1));
        main.onBackPressed();
        AppRunner.idle();
        assertEquals("AccountsFragment2", page());
        // the row asks for the orders of the tab's account (9900002): the one bought
        tab("複委託");
        assertTrue(screen(), tapRow("複委託委託查詢"));
        assertTrue(screen(), waitFor(() -> queryPage().contains("<td>AAPL.US</td><td>買進</td><td>196.7</td><td>1</td>")));
        main.onBackPressed();
        AppRunner.idle();
        // the overseas futures tab's query asks for that tab's account (9900001), which has none
        tab("海期");
        assertTrue(screen(), tapRow("海期委託查詢"));
        assertTrue(screen(), waitFor(() -> queryPage().contains("查無委託")));
    }

    @Test
    public void stopAndTouchOrderRowsOpenTheConditionalOrder() throws Exception {
        signInFromTheMenu("C323456789", "5678");
        menu("交易專區", "帳戶總覽");
        // the broker's stop and touch orders: each row opens the conditional order page, which sends W1012
        String[][] rows = {{"期權停損下單", "17300", "1"}, {"期權條件下單", "17280", "2"}, {"期貨條件下單", "17290", "3"},
                {"選擇權條件下單", "17270", "4"}};
        for (int i = 0; i < rows.length; i++) {
            tab("期權");
            assertTrue(screen(), tapRow(rows[i][0]));
            assertTrue(screen(), waitFor(() -> "FuturesOptionStopPage".equals(page()) && screen().contains("17291")));
            View page = main.getCurrentFragment().getView();
            ((EditText) page.findViewById(R.id.ET_PRICE_FUTURE)).setText(rows[i][1]);
            page.findViewById(R.id.f_rb_buy).performClick();
            ((EditText) page.findViewById(R.id.ET_VOL)).setText(rows[i][2]);
            place(() -> LoginRulesTest.click(page, "送出"), i + 1);
            Map<String, String> o = servers.orders().get(i);
            assertEquals("W1012 8800001 MXF B " + rows[i][2], o.get("FUN") + " " + o.get("ACCOUNT") + " " + o.get("CODE")
                    + " " + o.get("SIDE") + " " + o.get("QTY"));
            main.onBackPressed();
            AppRunner.idle();
        }
    }

    /** 期貨下單's orders of MXF 202612 are judged against that contract's quote (MXFL6: ask 17291, bid 17290). */
    @Test
    public void futuresDealsListTheOrdersThatMeetTheContractsQuote() throws Exception {
        View page = futuresOrderPage();
        EditText price = (EditText) page.findViewById(R.id.ET_Price);
        String[][] orders = {{"17400", "1", "買進"}, {"17000", "2", "賣出"}};
        for (int i = 0; i < orders.length; i++) {
            price.setText(orders[i][0]);
            page.findViewById(i == 0 ? R.id.f_rb_buy : R.id.f_rb_sell).performClick();
            ((EditText) page.findViewById(R.id.ET_VOL)).setText(orders[i][1]);
            place(() -> LoginRulesTest.click(page, "下單"), i + 1);
            assertEquals("W1011 MXF 202612", servers.orders().get(i).get("FUN") + " " + servers.orders().get(i).get("CODE")
                    + " " + servers.orders().get(i).get("MONTH"));
            assertTrue(screen(), waitFor(() -> dialogText().contains("委託成功")));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        menu("交易專區", "帳戶總覽");
        tab("期權");
        assertTrue(screen(), tapRow("期貨成交查詢"));
        assertTrue(screen(), waitFor(() -> queryPage().contains("<td>MXF</td><td>買進</td><td>17400</td><td>1</td>")
                && queryPage().contains("<td>MXF</td><td>賣出</td><td>17000</td><td>2</td>")));
    }

    /** 期權停損下單's stop orders deal once MXFL6's deal (17291) has reached their trigger: a buy's at or below it, a sell's at or above it. */
    @Test
    public void futuresDealsListAStopOrderOnceTheQuoteReachedItsTrigger() throws Exception {
        optionsTabRow("期權停損下單");
        assertTrue(screen(), waitFor(() -> "FuturesOptionStopPage".equals(page()) && screen().contains("17291")));
        View page = main.getCurrentFragment().getView();
        // side, trigger, price, lots: the sell's and the first buy's triggers are not reached, the second buy's is
        String[][] orders = {{"S", "17250", "17200", "1"}, {"B", "17350", "17300", "2"}, {"B", "17280", "17300", "3"}};
        for (int i = 0; i < orders.length; i++) {
            page.findViewById("S".equals(orders[i][0]) ? R.id.f_rb_sell : R.id.f_rb_buy).performClick();
            ((EditText) page.findViewById(R.id.ET_PRICE_FUTURE)).setText(orders[i][1]);
            ((EditText) page.findViewById(R.id.ET_Price)).setText(orders[i][2]);
            ((EditText) page.findViewById(R.id.ET_VOL)).setText(orders[i][3]);
            place(() -> LoginRulesTest.click(page, "送出"), i + 1);
            Map<String, String> o = servers.orders().get(i);
            assertEquals(String.join(" ", orders[i]), o.get("SIDE") + " " + o.get("TRIGGER") + " " + o.get("PRICE") + " " + o.get("QTY"));
        }
        menu("交易專區", "帳戶總覽");
        tab("期權");
        assertTrue(screen(), tapRow("期貨成交查詢"));
        assertTrue(screen(), waitFor(() -> queryPage().contains("<td>MXF</td><td>買進</td><td>17300</td><td>3</td>")));
        assertTrue(queryPage(), !queryPage().contains("<td>17200</td>") && !queryPage().contains("<td>2</td>"));
    }

    @Test
    public void oddLotRowOpensTheOddLotOrder() throws Exception {
        signInFromTheMenu("A123456789", "1234");
        menu("交易專區", "帳戶總覽");
        tab("證券");
        assertTrue(screen(), tapRow("零股下單"));
        assertTrue(screen(), waitFor(() -> "NewOrderFrame".equals(page())));
        // the frame opens with 零股 chosen: the orders go out in shares
        View page = framePage(StockOrderTrade.class);
        String[][] stocks = {{"2454", "聯發科", "1016", "3"}, {"2330", "台積電", "585.5", "2"}};
        for (int i = 0; i < stocks.length; i++) {
            Map<String, String> o = stockBuyOrder(page, stocks[i][0], stocks[i][1], stocks[i][2], stocks[i][3], i + 1);
            assertEquals(stocks[i][0] + " B " + stocks[i][2] + " " + stocks[i][3] + " 1",
                    o.get("CODE") + " " + o.get("SIDE") + " " + o.get("PRICE") + " " + o.get("SHARES") + " " + o.get("TRADETYPE"));
        }
    }

    @Test
    public void stockSpeedOrderRefusesAnEmptyCountWithItsMessage() throws Exception {
        signInFromTheMenu("A123456789", "1234");
        menu("交易專區", "帳戶總覽");
        tab("證券");
        assertTrue(screen(), tapRow("證券閃電下單"));
        assertTrue(screen(), waitFor(() -> "StockSpeedOrderFragment".equals(page())));
        lookUp("2330", "2330  台積電");
        assertTrue(screen(), waitFor(() -> ladderRow("588") != null));
        // an empty count: the tap is refused with the trade's message for a missing count
        EditText count = (EditText) main.findViewById(R.id.speedorder_count);
        count.setText("");
        ladderRow("588").getChildAt(0).performClick();
        AppRunner.idle();
        assertEquals("請輸入數量", ShadowToast.getTextOfLatestToast());
        assertEquals(0, servers.orders().size());
        // one lot: bought at 588, sold at 590
        count.setText("1");
        place(() -> ladderRow("588").getChildAt(0).performClick(), 1);
        place(() -> ladderRow("590").getChildAt(2).performClick(), 2);
        for (int i = 0; i < 2; i++) {
            Map<String, String> o = servers.orders().get(i);
            assertEquals(i == 0 ? "2330 B 588 1" : "2330 S 590 1", o.get("CODE") + " " + o.get("SIDE") + " "
                    + new java.math.BigDecimal(o.get("PRICE")).stripTrailingZeros().toPlainString() + " " + o.get("QTY"));
        }
    }

    /** The 海期 tab offers the overseas option order (MENU_Code holds MENU_I204), as does that menu title: each opens the order frame on the 海期 account. */
    @Test
    public void overseasFuturesTabOffersTheOptionOrder() throws Exception {
        signInFromTheMenu("D423456789", "efgh");
        menu("交易專區", "帳戶總覽");
        tab("海期");
        assertTrue(screen(), tapRow("海外選擇權下單"));
        assertTrue(screen(), waitFor(() -> "NewOrderFrame".equals(page()) && screen().contains("海期\n0004-9900001")));
        menu("海外期權", "海外選擇權下單");
        assertTrue(screen(), waitFor(() -> "NewOrderFrame".equals(page()) && screen().contains("海期\n0004-9900001")));
    }
}
