package com.dralavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.drateto.securities.object.ACCInfo;
import com.drateto.variable.object.trade.TradeManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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
            assertEquals(row[1], String.valueOf(main.getCurrentFragment().P0().getParcelable("marketType")));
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

    private void tab(String name) {
        assertTrue(screen(), LoginRulesTest.click(main.getWindow().getDecorView(), name));
        AppRunner.idle();
    }

    /** 帳戶總覽 of a signed-out user leads through the sign-in flow: its notice, then its login dialog. */
    private void signInFromTheMenu(String id, String password) throws Exception {
        menu("交易專區", "帳戶總覽");
        assertTrue(screen(), waitFor(() -> "WebPageFragment".equals(page())));
        assertTrue(LoginRulesTest.click(main.getWindow().getDecorView(), "返回"));
        assertTrue(screen(), waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && dialogText().contains("密碼中心")));
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<EditText> fields = new ArrayList<>();
        LoginRulesTest.collect(dialog.getWindow().getDecorView(), EditText.class, fields);
        fields.get(0).setText(id);
        fields.get(1).setText(password);
        assertTrue(LoginRulesTest.click(dialog.getWindow().getDecorView(), ACCInfo.translate("LOGIN_OK")));
        assertTrue(screen(), waitFor(() -> TradeManager.loginState.isLoggedIn()
                && !"LoginManager".equals(page())));
    }
}
