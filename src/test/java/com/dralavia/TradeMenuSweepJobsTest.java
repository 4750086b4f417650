package com.dralavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.variable.object.trade.TradeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * 交易專區's 帳戶總覽 (the one-list account page) as users of accounts.csv run it: reached through the
 * sign-in flow from the menu (a wrong password first), its rows; and a user with two securities
 * accounts, whose account picked on the page is the one the speed order trades and the query lists;
 * 閃電下單設定's per-tap limit on the speed order.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeMenuSweepJobsTest extends TradeJobsBase {

    @Test
    public void accountPageAfterTheMenusSignInShowsItsRows() throws Exception {
        menu("交易專區", "帳戶總覽");
        assertTrue(screen(), waitFor(() -> "WebPageFragment".equals(page())));
        assertTrue(LoginRulesTest.click(main.getWindow().getDecorView(), "返回"));
        assertTrue(screen(), waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && dialogText().contains("密碼中心")));
        // a wrong password is refused, the right one signs in
        Dialog login = ShadowDialog.getLatestDialog();
        login(login, "B223456789", "abce");
        assertTrue(screen(), waitFor(() -> ShadowDialog.getLatestDialog() != login
                && dialogText().contains(ACCInfo.translate("LOGIN_FAIL"))));
        assertFalse(TradeManager.loginState.isLoggedIn());
        assertTrue(LoginRulesTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ACCInfo.translate("LOGIN_OK")));
        AppRunner.idle();
        login(ShadowDialog.getLatestDialog(), "B223456789", "abcd");
        assertTrue(screen(), waitFor(() -> TradeManager.loginState.isLoggedIn() && "AgreementFragment".equals(page())));
        // the declarations the sign-in asks, then the flow ends on the menu
        while ("AgreementFragment".equals(page())) {
            String before = screen();
            assertTrue(LoginRulesTest.click(main.getWindow().getDecorView(), "閱讀並同意"));
            assertTrue(before, waitFor(() -> !before.equals(screen())));
        }
        menu("交易專區", "帳戶總覽");
        assertEquals("AccountsFragment2", page());
        // the page, not the sign-in's status, fills the screen: its rows are there to tap
        assertFalse(screen(), screen().contains("程式初始化完成"));
        assertTrue(screen(), tapRow("帳戶資料"));
        assertTrue(screen(), waitFor(() -> queryPage().contains("<td>0002</td><td>7654321</td><td>陳美麗</td>")));
    }

    @Test
    public void speedOrderAndQueryFollowTheAccountPickedOnThePage() throws Exception {
        LoginRulesTest.submitLogin(main, "A123456789", "1234");
        // the first account buys 2330 from the 證券 tab's speed order
        accountTab("證券");
        assertTrue(screen(), tapRow("證券閃電下單"));
        assertTrue(screen(), waitFor(() -> "StockSpeedOrderFragment".equals(page())));
        lookUp("2330", "2330  台積電");
        assertTrue(screen(), waitFor(() -> ladderRow("588") != null));
        place(() -> ladderRow("588").getChildAt(0).performClick(), 1);
        // the second account picked on the page: the speed order trades it
        accountTab("證券");
        assertTrue(LoginRulesTest.click(main.getWindow().getDecorView(), "0001-1234567"));
        AppRunner.idle();
        ListView accounts = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        accounts.performItemClick(null, 1, 1);
        AppRunner.idle();
        assertTrue(screen(), tapRow("證券閃電下單"));
        assertTrue(screen(), waitFor(() -> "StockSpeedOrderFragment".equals(page())));
        assertEquals("1234568", ((TextView) main.findViewById(R.id.speedorder_account)).getText().toString());
        lookUp("2317", "2317  鴻海");
        assertTrue(screen(), waitFor(() -> ladderRow("104") != null));
        place(() -> ladderRow("104").getChildAt(2).performClick(), 2);
        Map<String, String> o = servers.orders().get(1);
        assertEquals("1234568 2317 S", o.get("ACCOUNT") + " " + o.get("CODE") + " " + o.get("SIDE"));
        // its 委託查詢 lists that account's order alone
        main.onBackPressed();
        AppRunner.idle();
        assertTrue(screen(), tapRow("委託查詢"));
        assertTrue(screen(), waitFor(() -> queryPage().contains("<td>2317</td><td>賣出</td><td>104</td>")));
        assertFalse(queryPage(), queryPage().contains("2330"));
    }

    @Test
    public void speedOrderSettingsLimitTheLotsOfATap() throws Exception {
        // 閃電下單設定: a stock volume over the range is refused and reset, 3 is saved
        menu("交易專區", "閃電下單設定");
        assertEquals("SpeedOrderPreferenceFragment", page());
        EditText stock = find(main.getCurrentFragment().getView(), EditText.class);
        stock.setText("600");
        assertTrue(LoginRulesTest.click(main.getWindow().getDecorView(), "儲存"));
        assertTrue(screen(), waitFor(() -> dialogText().contains("超過最大範圍 1~499")));
        assertEquals("1", stock.getText().toString());
        stock.setText("3");
        assertTrue(LoginRulesTest.click(main.getWindow().getDecorView(), "儲存"));
        assertTrue(screen(), waitFor(() -> dialogText().contains("已儲存設定!")));
        // the stock speed order takes at most 3 lots a tap
        LoginRulesTest.signIn(main);
        AppRunner.open(main, TradePagesTest.event("StockSpeedOrder", TradePagesTest.config("sodata:2330")));
        assertTrue(screen(), waitFor(() -> ladderRow("588") != null));
        EditText count = (EditText) main.findViewById(R.id.speedorder_count);
        count.setText("5");
        ladderRow("588").getChildAt(0).performClick();
        assertTrue(screen(), waitFor(() -> dialogText().contains("委託數量超過上限3")));
        count.setText("3");
        place(() -> ladderRow("588").getChildAt(0).performClick(), 1);
        assertEquals("2330 B 3", servers.orders().get(0).get("CODE") + " " + servers.orders().get(0).get("SIDE")
                + " " + servers.orders().get(0).get("QTY"));
    }

    @Test
    public void speedOrderSettingsAskBeforeATypedVolumeIsLeft() throws Exception {
        // 閃電下單設定: a typed stock volume of 0, then 返回: the page asks to save; 儲存 refuses the 0 and stays
        menu("交易專區", "閃電下單設定");
        assertEquals("SpeedOrderPreferenceFragment", page());
        EditText stock = find(main.getCurrentFragment().getView(), EditText.class);
        stock.setText("0");
        Dialog before = ShadowDialog.getLatestDialog();
        assertTrue(LoginRulesTest.click(main.getWindow().getDecorView(), "返回"));
        assertTrue(screen(), waitFor(() -> ShadowDialog.getLatestDialog() != before && dialogText().contains("設定已變更，是否儲存？")));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(LoginRulesTest.click(prompt.getWindow().getDecorView(), "儲存"));
        assertTrue(screen(), waitFor(() -> ShadowDialog.getLatestDialog() != prompt && dialogText().contains("超過最大範圍 1~499")));
        assertEquals("SpeedOrderPreferenceFragment", page());
    }

    // ------------------------------------------------------------------ helpers

    private void login(Dialog dialog, String id, String password) {
        List<EditText> fields = new ArrayList<>();
        LoginRulesTest.collect(dialog.getWindow().getDecorView(), EditText.class, fields);
        fields.get(0).setText(id);
        fields.get(1).setText(password);
        assertTrue(LoginRulesTest.click(dialog.getWindow().getDecorView(), ACCInfo.translate("LOGIN_OK")));
    }

}
