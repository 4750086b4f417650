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
import com.drateto.trade.order.StockOrderTrade;
import com.drateto.variable.object.PushManager;
import com.drateto.variable.object.trade.TradeManager;

import java.util.List;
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
 * Each order job from the main activity's dispatch, signed in through the app's own login with the
 * accounts of accounts.csv: the order the trade stand-in keeps carries what was entered, and an
 * empty price or quantity is refused with the page's own message.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeOrderJobsTest extends TradeJobsBase {


    @Test
    public void stockOrderSendsEachEnteredStock() throws Exception {
        LoginRulesTest.submitLogin(main, "A123456789", "1234");
        AppRunner.open(main, TradePagesTest.event("SO_Order", new Bundle()));
        assertEquals("OPOrderFragment", main.getCurrentFragment().getClass().getSimpleName());
        View page = framePage(StockOrderTrade.class);
        assertEquals("2330 B 585 2", order(stockBuyOrder(page, "2330", "台積電", "585", "2", 1)));
        // the second stock goes out as itself; an empty price is refused first
        ((EditText) page.findViewById(R.id.ET_Price)).setText("");
        assertTrue(LoginRulesTest.click(page, "下單"));
        assertTrue(screen(), waitFor(() -> dialogText().contains("請輸入價格")));
        assertEquals(1, servers.orders().size());
        assertEquals("2317 B 103.5 1", order(stockBuyOrder(page, "2317", "鴻海", "103.5", "1", 2)));
    }

    @Test
    public void stockTabOpensAsAResetLeavesIt() throws Exception {
        signInFromTheMenu("A123456789", "1234");
        menu("交易專區", "證券下單");
        assertTrue(screen(), waitFor(() -> "OPOrderFragment".equals(page())));
        View page = framePage(StockOrderTrade.class);
        // 整股/零股 and 現股/融資/融券 untapped: the form's own 整股 and 現股 go out, the confirm names them
        String[][] stocks = {{"2330", "台積電", "585", "2"}, {"2317", "鴻海", "103.5", "1"}};
        for (int i = 0; i < stocks.length; i++) {
            Map<String, String> o = stockBuyOrder(page, stocks[i][0], stocks[i][1], stocks[i][2], stocks[i][3], "委託：現買", i + 1);
            assertEquals(stocks[i][0] + " B " + stocks[i][2] + " " + stocks[i][3] + " C 0",
                    order(o) + " " + o.get("CREDIT") + " " + o.get("TRADETYPE"));
        }
    }

    /** 張大衛 holds an overseas (9900001), a sub-brokerage and a stock account (9900003): the stock order goes out on the stock one. */
    @Test
    public void stockOrderOfAUserWithSeveralAccountsGoesOutOnTheStockAccount() throws Exception {
        signInFromTheMenu("D423456789", "efgh");
        menu("交易專區", "證券下單");
        assertTrue(screen(), waitFor(() -> "OPOrderFragment".equals(page())));
        Map<String, String> o = stockBuyOrder(framePage(StockOrderTrade.class), "2330", "台積電", "588", "1", 1);
        assertEquals("9900003 2330 B 588 1", o.get("ACCOUNT") + " " + order(o));
    }

    @Test
    public void orderItemsOfAnAccountKindTheUserLacksShowNoAccount() throws Exception {
        // 林大同 has a futures account only: each item answers as 帳戶總覽's rows do, the menu stays
        signInFromTheMenu("C323456789", "5678");
        for (String[] item : new String[][] {{"海外期權", "海期下單"}, {"海外期權", "海外選擇權下單"}, {"交易專區", "證券下單"}}) {
            Dialog before = ShadowDialog.getLatestDialog();
            menu(item[0], item[1]);
            assertTrue(screen(), waitFor(() -> ShadowDialog.getLatestDialog() != before && dialogText().contains("查無可使用之帳號")));
            assertEquals("ThemedMenu", page());
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void signedOutOrderFrameLeadsToSignIn() throws Exception {
        // signed out, the odd-lot order frame has no account to trade for: the sign-in flow opens
        AppRunner.open(main, TradePagesTest.event("ODDLOT_Order", new Bundle()));
        // its first page: the login flow (LoginManager) at once, or its notice once the flow's server data is in
        assertTrue(screen(), "LoginManager".equals(page()) || waitFor(() -> "WebPageFragment".equals(page())));
    }

    @Test
    public void oddLotOrderSendsShares() throws Exception {
        LoginRulesTest.submitLogin(main, "A123456789", "1234");
        AppRunner.open(main, TradePagesTest.event("ODDLOT_Order", new Bundle()));
        View page = framePage(StockOrderTrade.class);
        ((EditText) page.findViewById(R.id.ET_ITEMID_INPUT)).setText("2454");
        page.findViewById(R.id.But_Change).performClick();
        assertTrue(screen(), waitFor(() -> "聯發科".equals(((TextView) page.findViewById(R.id.StockNameTextView)).getText().toString())));
        // 零股, sell, a price and no quantity: the page's own check refuses it
        page.findViewById(R.id.RB_Share).performClick();
        page.findViewById(R.id.s_rb_sell).performClick();
        ((EditText) page.findViewById(R.id.ET_Price)).setText("1016");
        ((EditText) page.findViewById(R.id.ET_VOL)).setText("");
        assertTrue(LoginRulesTest.click(page, "下單"));
        assertTrue(screen(), waitFor(() -> dialogText().contains("請輸入數量")));
        // two shares: the confirm shows the price and the shares, the order carries them
        ((EditText) page.findViewById(R.id.ET_VOL)).setText("2");
        Dialog before = ShadowDialog.getLatestDialog();
        assertTrue(LoginRulesTest.click(page, "下單"));
        assertTrue(screen(), waitFor(() -> dialogText().contains("價格：1016\n數量：2股")));
        confirmDialog(before);
        assertTrue("order not kept: " + servers.orders() + screen(), waitFor(() -> servers.orders().size() == 1));
        Map<String, String> o = servers.orders().get(0);
        assertEquals("2454 S 1016 2 2", order(o) + " " + o.get("SHARES"));
        // a second stock, bought: the confirm's cost is the two shares' price
        assertTrue(screen(), waitFor(() -> dialogText().contains("委託成功")));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        touch(page.findViewById(R.id.ET_ITEMID_INPUT));
        ((EditText) page.findViewById(R.id.ET_ITEMID_INPUT)).setText("2330");
        page.findViewById(R.id.But_Change).performClick();
        assertTrue(screen(), waitFor(() -> "台積電".equals(((TextView) page.findViewById(R.id.StockNameTextView)).getText().toString())));
        page.findViewById(R.id.RB_Share).performClick();
        page.findViewById(R.id.s_rb_buy).performClick();
        ((EditText) page.findViewById(R.id.ET_Price)).setText("585.5");
        ((EditText) page.findViewById(R.id.ET_VOL)).setText("2");
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(LoginRulesTest.click(page, "下單"));
        assertTrue(screen(), waitFor(() -> dialogText().contains("成本預估(不含費用):1171元")));
        confirmDialog(second);
        assertTrue("order not kept: " + servers.orders() + screen(), waitFor(() -> servers.orders().size() == 2));
        o = servers.orders().get(1);
        assertEquals("2330 B 585.5 2 2", order(o) + " " + o.get("SHARES"));
    }

    /** 交易專區 > 證券下單: 成交回報 lists the orders whose price meets the stock's ask (stocks.csv's SELL), 委託回報 every order. */
    @Test
    public void orderPageReportsListTheOrder() throws Exception {
        LoginRulesTest.submitLogin(main, "A123456789", "1234");
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.tap(main, 2, "證券下單");
        View page = framePage(StockOrderTrade.class);
        // 聯發科 asks 1015, 台積電 588, 鴻海 103: the third buy (at 100) stays unfilled
        stockBuyOrder(page, "2454", "聯發科", "1015", "3", 1);
        stockBuyOrder(page, "2330", "台積電", "590", "2", 2);
        stockBuyOrder(page, "2317", "鴻海", "100", "1", 3);
        // 成交回報, then back and 委託回報
        assertTrue(LoginRulesTest.click(page, "成交回報"));
        assertTrue(screen(), waitFor(() -> "AccountsDetail".equals(main.getCurrentFragment().getClass().getSimpleName())));
        assertTrue(screen(), screen().contains("成交回報"));
        assertTrue(webText(), webText().contains("<td>2454</td><td>買進</td><td>1015</td><td>3</td>"));
        assertTrue(webText(), webText().contains("<td>2330</td><td>買進</td><td>590</td><td>2</td>") && !webText().contains("2317"));
        main.onBackPressed();
        AppRunner.idle();
        assertTrue(LoginRulesTest.click(framePage(StockOrderTrade.class), "委託回報"));
        assertTrue(screen(), waitFor(() -> "AccountsDetail".equals(main.getCurrentFragment().getClass().getSimpleName())));
        assertTrue(screen(), screen().contains("委託查詢"));
        assertTrue(webText(), webText().contains("<td>A00001</td><td>2454</td>") && webText().contains("<td>A00003</td><td>2317</td>"));
    }

    /** 證券下單: 成交回報 and back, the form comes back with the stock and the count typed in, not one lot. */
    @Test
    public void stockOrderKeepsItsCountPastTheReportsPage() throws Exception {
        signInFromTheMenu("A123456789", "1234");
        menu("交易專區", "證券下單");
        assertTrue(screen(), waitFor(() -> "OPOrderFragment".equals(page())));
        View page = framePage(StockOrderTrade.class);
        EditText codeField = (EditText) page.findViewById(R.id.ET_ITEMID_INPUT);
        touch(codeField);
        codeField.setText("2330");
        page.findViewById(R.id.But_Change).performClick();
        assertTrue(screen(), waitFor(() -> "台積電".equals(((TextView) page.findViewById(R.id.StockNameTextView)).getText().toString())));
        ((EditText) page.findViewById(R.id.ET_VOL)).setText("5");
        assertTrue(LoginRulesTest.click(page, "成交回報"));
        assertTrue(screen(), waitFor(() -> "AccountsDetail".equals(page())));
        main.onBackPressed();
        AppRunner.idle();
        View back = framePage(StockOrderTrade.class);
        assertTrue(screen(), waitFor(() -> "台積電".equals(((TextView) back.findViewById(R.id.StockNameTextView)).getText().toString())));
        assertEquals("5", ((EditText) back.findViewById(R.id.ET_VOL)).getText().toString());
    }

    /** 期貨下單's 複式 month list: leg one bought on the near month leaves the far month's leg-two sell to tap. */
    @Test
    public void futuresSpreadMonthsPickAdjacentLegs() throws Exception {
        View page = futuresOrderPage();
        page.findViewById(R.id.RB_MULT).performClick();
        EditText price = (EditText) page.findViewById(R.id.ET_Price);
        assertTrue(screen(), waitFor(() -> "35".equals(price.getText().toString())));
        Dialog before = ShadowDialog.getLatestDialog();
        page.findViewById(R.id.tv_month).performClick();
        assertTrue(screen(), waitFor(() -> ShadowDialog.getLatestDialog() != before));
        AppRunner.idle();
        android.widget.ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.ListView.class);
        assertTrue(screen(), waitFor(() -> list.getChildCount() == 2));
        // each row's buttons: leg one's buy and sell, then leg two's (the page numbers them by row)
        List<android.widget.Button> near = new java.util.ArrayList<>();
        List<android.widget.Button> far = new java.util.ArrayList<>();
        LoginRulesTest.collect(list.getChildAt(0), android.widget.Button.class, near);
        LoginRulesTest.collect(list.getChildAt(1), android.widget.Button.class, far);
        near.get(0).performClick();
        AppRunner.idle();
        assertTrue("near buy not marked", near.get(0).isSelected());
        assertTrue("far leg-two sell disabled", far.get(3).isEnabled());
        far.get(3).performClick();
        assertTrue(LoginRulesTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "確認"));
        AppRunner.idle();
        ((EditText) page.findViewById(R.id.ET_VOL)).setText("1");
        place(() -> assertTrue(LoginRulesTest.click(page, "下單")), 1);
        Map<String, String> o = servers.orders().get(0);
        assertEquals("202612 B 202701 S", o.get("MONTH") + " " + o.get("SIDE") + " " + o.get("MONTH2") + " " + o.get("SIDE2"));
    }

    @Test
    public void menuBankBalanceOpensTheAccountsBalance() throws Exception {
        LoginRulesTest.submitLogin(main, "A123456789", "1234");
        main.openMenu("MENU_BANK_BALENCE", 0, null);
        assertTrue(screen(), waitFor(() -> "AccountsDetail".equals(main.getCurrentFragment().getClass().getSimpleName())));
        assertTrue(screen(), screen().contains("銀行餘額"));
        assertTrue(webText(), webText().contains("可用餘額 1250000元"));
    }

    @Test
    public void optionOrderCarriesPickedContract() throws Exception {
        LoginRulesTest.submitLogin(main, "C323456789", "5678");
        AppRunner.open(main, TradePagesTest.event("FO_Order_Option", new Bundle()));
        assertTrue(screen(), waitFor(() -> screen().contains("262.0/240.0")));
        View page = framePage(com.drateto.trade.order.OptionOrderPage2.class);
        // the option chooser: the month, then the strike and put, then the side
        page.findViewById(R.id.option_tr_item).performClick();
        pickItem(null);
        pickItem("17300 PUT");
        pickItem("賣出");
        EditText price = (EditText) page.findViewById(R.id.ET_Price);
        assertTrue(screen(), waitFor(() -> "103.0".equals(price.getText().toString())));
        // sell four with the price cleared: the page's own check refuses it
        price.setText("");
        ((EditText) page.findViewById(R.id.ET_VOL)).setText("4");
        assertTrue(LoginRulesTest.click(page, "下單"));
        assertTrue(screen(), waitFor(() -> dialogText().contains(ACCInfo.translate("FO_P_EMPTY"))));
        price.setText("108.0");
        Dialog before = ShadowDialog.getLatestDialog();
        assertTrue(LoginRulesTest.click(page, "下單"));
        assertTrue(screen(), waitFor(() -> dialogText().contains("月份：202612(履約價格:17300)")
                && dialogText().contains("價格：108.0")));
        confirmDialog(before);
        assertTrue("order not kept: " + servers.orders() + screen(), waitFor(() -> servers.orders().size() == 1));
        Map<String, String> o = servers.orders().get(0);
        assertEquals("TXO17300X6 202612 17300 P S 108.0 4", o.get("CODE") + " " + o.get("MONTH") + " " + o.get("STRIKE")
                + " " + o.get("CP") + " " + o.get("SIDE") + " " + o.get("PRICE") + " " + o.get("QTY"));
        // a second contract, the 17200 call, bought; the frame's 委回 tab lists both
        assertTrue(screen(), waitFor(() -> dialogText().contains("委託成功")));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        page.findViewById(R.id.option_tr_item).performClick();
        pickItem(null);
        pickItem("17200 CALL");
        pickItem("買進");
        assertTrue(screen(), waitFor(() -> "170.0".equals(price.getText().toString())));
        ((EditText) page.findViewById(R.id.ET_VOL)).setText("3");
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(LoginRulesTest.click(page, "下單"));
        confirmDialog(second);
        assertTrue("order not kept: " + servers.orders() + screen(), waitFor(() -> servers.orders().size() == 2));
        Map<String, String> o2 = servers.orders().get(1);
        assertEquals("TXO17200L6 202612 17200 C B 170.0 3", o2.get("CODE") + " " + o2.get("MONTH") + " " + o2.get("STRIKE")
                + " " + o2.get("CP") + " " + o2.get("SIDE") + " " + o2.get("PRICE") + " " + o2.get("QTY"));
        assertTrue(LoginRulesTest.click(main.getCurrentFragment().getView(), "委回"));
        assertTrue(screen(), waitFor(() -> screen().contains("A00001 TXO17300X6 賣出 108.0 4 OK")
                && screen().contains("A00002 TXO17200L6 買進 170.0 3 OK")));
    }

    @Test
    public void overseasFuturesOrderKeepsStopInputOverAnAccountPage() throws Exception {
        LoginRulesTest.submitLogin(main, "D423456789", "efgh");
        AppRunner.open(main, TradePagesTest.event("EO_Order_Future", new Bundle()));
        View page = framePage(com.drateto.trade.order.FuturesOrderFragment.class);
        eoItem(page, "CME/ES2603", "6028.50");
        // 停損限價 with a price and a trigger typed, then 委託回報 and back
        Dialog kinds = ShadowDialog.getLatestDialog();
        page.findViewById(R.id.btn_price_type0).performClick();
        assertTrue(screen(), waitFor(() -> ShadowDialog.getLatestDialog() != kinds));
        pickItem("停損限價");
        ((EditText) page.findViewById(R.id.eo_et_price)).setText("6030.25");
        ((EditText) page.findViewById(R.id.eo_et_touch_price)).setText("6025");
        page.findViewById(R.id.Btn_Account_entrust).performClick();
        assertTrue(screen(), waitFor(() -> "AccountsDetail".equals(page())));
        main.onBackPressed();
        // the page asks the contract's quote again and shows the input kept
        assertTrue(screen(), waitFor(() -> "NewOrderFrame".equals(page()) && "6030.25 6025".equals(
                ((EditText) framePage(com.drateto.trade.order.FuturesOrderFragment.class).findViewById(R.id.eo_et_price)).getText() + " "
                + ((EditText) framePage(com.drateto.trade.order.FuturesOrderFragment.class).findViewById(R.id.eo_et_touch_price)).getText())));
    }

    /** Taps the entry of the list dialog just shown whose text is label (null: the first). */
    private void pickItem(String label) throws Exception {
        AppRunner.idle();
        Dialog d = ShadowDialog.getLatestDialog();
        List<android.widget.ListView> lists = new java.util.ArrayList<>();
        LoginRulesTest.collect(d.getWindow().getDecorView(), android.widget.ListView.class, lists);
        android.widget.ListView list = lists.get(0);
        int at = 0;
        for (int i = 0; label != null && i < list.getCount(); i++) {
            if (label.equals(String.valueOf(list.getItemAtPosition(i)))) {
                at = i;
            }
        }
        list.performItemClick(null, at, at);
        AppRunner.idle();
    }

    @Test
    public void futuresOrderCarriesPriceAsPrice() throws Exception {
        LoginRulesTest.submitLogin(main, "C323456789", "5678");
        AppRunner.open(main, TradePagesTest.event("FO_Order_Future", new Bundle()));
        View page = framePage(com.drateto.trade.order.FuturesOrderPage2.class);
        EditText price = (EditText) page.findViewById(R.id.ET_Price);
        assertTrue(screen(), waitFor(() -> "17291".equals(price.getText().toString())));
        // sell two with the price cleared: the page's own check refuses it
        price.setText("");
        page.findViewById(R.id.f_rb_sell).performClick();
        ((EditText) page.findViewById(R.id.ET_VOL)).setText("2");
        assertTrue(LoginRulesTest.click(page, "下單"));
        assertTrue(screen(), waitFor(() -> dialogText().contains(ACCInfo.translate("FO_P_EMPTY"))));
        price.setText("17300");
        Dialog before = ShadowDialog.getLatestDialog();
        assertTrue(LoginRulesTest.click(page, "下單"));
        confirmDialog(before);
        assertTrue("order not kept: " + servers.orders() + screen(), waitFor(() -> servers.orders().size() == 1));
        // the contract's session was asked under its own code (no "no data for L6")
        assertEquals(null, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        Map<String, String> o = servers.orders().get(0);
        assertEquals("MXF 202612 S 17300 L 2", o.get("CODE") + " " + o.get("MONTH") + " " + o.get("SIDE") + " "
                + o.get("PRICE") + " " + o.get("PRICETYPE") + " " + o.get("QTY"));
        // the next month, bought one lot; the frame's 委回 tab lists both
        assertTrue(screen(), waitFor(() -> dialogText().contains("委託成功")));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dialog months = ShadowDialog.getLatestDialog();
        page.findViewById(R.id.tv_month).performClick();
        assertTrue(screen(), waitFor(() -> ShadowDialog.getLatestDialog() != months));
        pickItem("202701");
        assertTrue(screen(), waitFor(() -> "17326".equals(price.getText().toString())));
        page.findViewById(R.id.f_rb_buy).performClick();
        price.setText("17250");
        ((EditText) page.findViewById(R.id.ET_VOL)).setText("1");
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(LoginRulesTest.click(page, "下單"));
        confirmDialog(second);
        assertTrue("order not kept: " + servers.orders() + screen(), waitFor(() -> servers.orders().size() == 2));
        Map<String, String> o2 = servers.orders().get(1);
        assertEquals("MXF 202701 B 17250 1", o2.get("CODE") + " " + o2.get("MONTH") + " " + o2.get("SIDE") + " "
                + o2.get("PRICE") + " " + o2.get("QTY"));
        assertTrue(LoginRulesTest.click(main.getCurrentFragment().getView(), "委回"));
        assertTrue(screen(), waitFor(() -> screen().contains("A00001 MXF 賣出 17300 2 OK")
                && screen().contains("A00002 MXF 買進 17250 1 OK")));
    }

    @Test
    public void serviceMenuBranchesListAndMap() throws Exception {
        // the main menu's 系統服務 → 服務據點: the branches the build ships, searchable
        ((android.view.ViewGroup) main.findViewById(R.id.menu_title_layout)).getChildAt(3).performClick();
        AppRunner.idle();
        android.widget.GridView items = main.findViewById(R.id.menu_item_grid);
        items.performItemClick(items.getChildAt(6), 6, items.getItemIdAtPosition(6));
        // its classes, then a class's branches
        assertTrue(screen(), waitFor(() -> screen().contains("中區")));
        assertTrue(LoginRulesTest.click(main.getWindow().getDecorView(), "中區"));
        assertTrue(screen(), waitFor(() -> screen().contains("台中分公司") && screen().contains("台中市西區台灣大道二段200號")));
        assertTrue(screen(), !screen().contains("高雄分公司"));
        // back to the classes; a search over all of them
        ((com.drateto.trade.secarea.BranchListFragment) main.getCurrentFragment()).backToClassList();
        EditText search = (EditText) main.getCurrentFragment().getView().findViewById(R.id.search_branch);
        search.setText("新竹");
        assertTrue(screen(), waitFor(() -> screen().contains("新竹分公司") && !screen().contains("台中分公司")));
        // the branch's map: 看地圖 opens the map page at its location
        android.widget.ListView rows = main.getCurrentFragment().getView().findViewById(R.id.showData);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        pickItem("看地圖");
        assertTrue(screen(), waitFor(() -> "WebMapFragment".equals(main.getCurrentFragment().getClass().getSimpleName())));
        assertTrue(screen(), screen().contains("新竹分公司"));
        List<android.webkit.WebView> webs = new java.util.ArrayList<>();
        LoginRulesTest.collect(main.getCurrentFragment().getView(), android.webkit.WebView.class, webs);
        String url = org.robolectric.Shadows.shadowOf(webs.get(0)).getLastLoadedUrl();
        assertTrue(url, url.contains("googlemap.asp?lat=24.7860&lon=120.9970"));
    }

    @Test
    public void overseasFuturesOrderSendsEnteredOrder() throws Exception {
        // 帳戶總覽's 海期 tab: its 海外期貨下單, the contract typed in
        signInFromTheMenu("D423456789", "efgh");
        menu("交易專區", "帳戶總覽");
        assertTrue(LoginRulesTest.click(main.getWindow().getDecorView(), "海期"));
        AppRunner.idle();
        assertTrue(screen(), tapRow("海外期貨下單"));
        assertTrue(screen(), waitFor(() -> "NewOrderFrame".equals(page())));
        View page = framePage(com.drateto.trade.order.FuturesOrderFragment.class);
        EditText price = (EditText) page.findViewById(R.id.eo_et_price);
        eoItem(page, "CME/ES2603", "6028.50");
        // sell two with the price cleared: the page's own check refuses it
        page.findViewById(R.id.eo_rb_sell).performClick();
        price.setText("");
        ((EditText) page.findViewById(R.id.eo_et_vol)).setText("2");
        page.findViewById(R.id.trade_confirm).performClick();
        assertTrue(screen(), waitFor(() -> dialogText().contains(ACCInfo.translate("FO_P_EMPTY"))));
        price.setText("6030.25");
        Dialog before = ShadowDialog.getLatestDialog();
        page.findViewById(R.id.trade_confirm).performClick();
        assertTrue(screen(), waitFor(() -> dialogText().contains("價格：限價 6030.25")));
        confirmDialog(before);
        assertTrue("order not kept: " + servers.orders() + screen(), waitFor(() -> servers.orders().size() == 1));
        Map<String, String> o = servers.orders().get(0);
        // the price kind goes out as its code: 限價 L
        assertEquals("E2001 9900001 CME/ES2603 S 6030.25 2 L", o.get("FUN") + " " + o.get("ACCOUNT") + " " + order(o) + " " + o.get("PRICETYPE"));
        assertTrue(screen(), waitFor(() -> dialogText().contains("委託成功 " + o.get("ORDERNO"))));
        // a second contract, the Hang Seng future, bought; the frame's 委回 tab lists both
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        eoItem(page, "HKF/HSI2612", "19966");
        page.findViewById(R.id.eo_rb_buy).performClick();
        ((EditText) page.findViewById(R.id.eo_et_vol)).setText("1");
        // at market (市價, code M)
        Dialog kinds = ShadowDialog.getLatestDialog();
        page.findViewById(R.id.btn_price_type0).performClick();
        assertTrue(screen(), waitFor(() -> ShadowDialog.getLatestDialog() != kinds));
        pickItem("市價");
        Dialog second = ShadowDialog.getLatestDialog();
        page.findViewById(R.id.trade_confirm).performClick();
        assertTrue(screen(), waitFor(() -> dialogText().contains("價格：市價\n數量：1口")));
        confirmDialog(second);
        assertTrue("order not kept: " + servers.orders() + screen(), waitFor(() -> servers.orders().size() == 2));
        assertEquals("HKF/HSI2612 B  1 202612 M", order(servers.orders().get(1)) + " " + servers.orders().get(1).get("MONTH")
                + " " + servers.orders().get(1).get("PRICETYPE"));
        assertTrue(LoginRulesTest.click(main.getCurrentFragment().getView(), "委回"));
        assertTrue(screen(), waitFor(() -> screen().contains("A00001 CME/ES2603 賣出 6030.25 2 OK")
                && screen().contains("A00002 HKF/HSI2612 買進")));
    }

    @Test
    public void futuresSpeedOrderBuysAndSells() throws Exception {
        LoginRulesTest.submitLogin(main, "C323456789", "5678");
        AppRunner.open(main, TradePagesTest.event("FuturesSpeedOrder", TradePagesTest.config("fodata:TW_FUTURES:MXF:L6")));
        assertTrue(screen(), waitFor(() -> ladderRow("17290") != null));
        // an empty count: refused with the trade's message for a missing futures count
        EditText count = (EditText) main.findViewById(R.id.speedorder_count);
        count.setText("");
        ladderRow("17290").getChildAt(0).performClick();
        AppRunner.idle();
        assertEquals("請輸入口數", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        count.setText("1");
        // buy at 17290, sell at 17295 from the ladder; each confirmed
        Dialog before = ShadowDialog.getLatestDialog();
        ladderRow("17290").getChildAt(0).performClick();
        confirmDialog(before);
        assertTrue("order not kept: " + servers.orders() + screen(), waitFor(() -> servers.orders().size() == 1));
        // the ladder lists the resting buy back
        assertTrue(screen(), waitFor(() -> "1".equals(((TextView) ladderRow("17290").getChildAt(0)).getText().toString())));
        before = ShadowDialog.getLatestDialog();
        ladderRow("17295").getChildAt(2).performClick();
        confirmDialog(before);
        assertTrue("order not kept: " + servers.orders() + screen(), waitFor(() -> servers.orders().size() == 2));
        assertEquals("8800001 MXFL6 B 17290", servers.orders().get(0).get("ACCOUNT") + " " + servers.orders().get(0).get("CODE") + " " + servers.orders().get(0).get("SIDE")
                + " " + new java.math.BigDecimal(servers.orders().get(0).get("PRICE")).stripTrailingZeros().toPlainString());
        assertEquals("S 17295", servers.orders().get(1).get("SIDE")
                + " " + new java.math.BigDecimal(servers.orders().get(1).get("PRICE")).stripTrailingZeros().toPlainString());
    }

    @Test
    public void overseasSpeedOrderBuysAndSells() throws Exception {
        LoginRulesTest.submitLogin(main, "D423456789", "efgh");
        AppRunner.open(main, TradePagesTest.event("OverSeasSpeedOrder", TradePagesTest.config("eodata:CME/ES2603")));
        assertTrue(screen(), waitFor(() -> ladderRow("6055.25") != null));
        // an empty count: the page refuses the tap
        EditText count = (EditText) main.findViewById(R.id.speedorder_count);
        count.setText("");
        ladderRow("6055.25").getChildAt(0).performClick();
        AppRunner.idle();
        assertEquals(0, servers.orders().size());
        count.setText("1");
        // buy at 6055.25, sell at 6050.25; each confirmed with the contract's exchange and month
        Dialog before = ShadowDialog.getLatestDialog();
        ladderRow("6055.25").getChildAt(0).performClick();
        assertTrue(screen(), waitFor(() -> ShadowDialog.getLatestDialog() != before && dialogText().contains("交易所：CME")));
        confirmDialog(before);
        assertTrue("order not kept: " + servers.orders() + screen(), waitFor(() -> servers.orders().size() == 1));
        // the ladder lists the resting buy back before the next tap
        assertTrue(screen(), waitFor(() -> "1".equals(((TextView) ladderRow("6055.25").getChildAt(0)).getText().toString())));
        Dialog before2 = ShadowDialog.getLatestDialog();
        ladderRow("6050.25").getChildAt(2).performClick();
        confirmDialog(before2);
        assertTrue("order not kept: " + servers.orders() + screen(), waitFor(() -> servers.orders().size() == 2));
        assertEquals("9900001 CME/ES2603 B 6055.25 1 202603", servers.orders().get(0).get("ACCOUNT") + " " + order(servers.orders().get(0))
                + " " + servers.orders().get(0).get("MONTH"));
        assertEquals("CME/ES2603 S 6050.25 1", order(servers.orders().get(1)));
    }

    @Test
    public void overseasSpeedOrderLeftEndsItsQuotePushes() throws Exception {
        LoginRulesTest.submitLogin(main, "D423456789", "efgh");
        AppRunner.open(main, TradePagesTest.event("OverSeasSpeedOrder", TradePagesTest.config("eodata:CME/ES2603")));
        assertTrue(screen(), waitFor(() -> ladderRow("6055.25") != null && servers.quote.subscriptionCount("CME/ES2603") == 1));
        // back from the page: the quote stand-in no longer pushes the contract to the app
        main.onBackPressed();
        assertTrue(screen(), waitFor(() -> servers.quote.subscriptionCount("CME/ES2603") == 0));
    }

    /** The speed order ladder's row (buy, price, sell cells) of the price, scrolled onto the screen. */

    /** Code, side, price and quantity of an order the stand-in keeps. */
    static String order(Map<String, String> o) {
        return o.get("CODE") + " " + o.get("SIDE") + " " + o.get("PRICE") + " " + o.get("QTY");
    }


    // ------------------------------------------------------------------ helpers

    /** The html the current page's web view shows. */
    private String webText() {
        List<android.webkit.WebView> webs = new java.util.ArrayList<>();
        LoginRulesTest.collect(main.getCurrentFragment().getView(), android.webkit.WebView.class, webs);
        return webs.isEmpty() ? "" : String.valueOf(org.robolectric.Shadows.shadowOf(webs.get(0)).getLastLoadDataWithBaseURL().data);
    }
}
