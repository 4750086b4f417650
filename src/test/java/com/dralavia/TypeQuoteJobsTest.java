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
 * 行情報價's 分類報價 (TypeQuoteFragment): its market tabs are the quote markets that the login flow's
 * server data names (DefaultHost), so they show once the sign-in flow has run.
 */
@RunWith(RobolectricTestRunner.class)
public class TypeQuoteJobsTest extends TradeJobsBase {

    private void tap(String text) throws Exception {
        ConfigReachTest.waitFor(main, text);
        assertTrue(screen(), ConfigReachTest.click(main.getWindow().getDecorView(), text));
        AppRunner.idle();
    }

    /** The TW tab's rows open their category lists, and a category its stocks from the quote stand-in. */
    @Test
    public void twTabRowsOpenTheirListsAfterTheSignInFlow() throws Exception {
        // 帳戶總覽 of a signed-out user: the sign-in flow (server data, notice, login dialog)
        menu("交易專區", "帳戶總覽");
        assertTrue(screen(), waitFor(() -> "WebPageFragment".equals(page())));
        tap("返回");
        assertTrue(screen(), waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains("密碼中心")));
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<EditText> fields = new ArrayList<>();
        LoginRulesTest.collect(dialog.getWindow().getDecorView(), EditText.class, fields);
        fields.get(0).setText("C323456789");
        fields.get(1).setText("5678");
        assertTrue(LoginRulesTest.click(dialog.getWindow().getDecorView(), ACCInfo.translate("LOGIN_OK")));
        assertTrue(screen(), waitFor(() -> TradeManager.loginState.isLoggedIn() && !"LoginManager".equals(page())));

        menu("行情報價", "分類報價");
        assertEquals("TypeQuoteFragment", page());
        ConfigReachTest.waitFor(main, "台股");
        // each row of the TW tab opens its list, and the list's row the market's stocks
        String[][] rows = {{"上市", "上市股票", "台積電"}, {"上櫃", "上櫃股票", "環球晶"}};
        for (String[] row : rows) {
            tap(row[0]);
            assertEquals("QuoteListFragment2", page());
            tap(row[1]);
            assertEquals("FinanceListManager", page());
            ConfigReachTest.waitFor(main, row[2]);
            main.onBackPressed();
            main.onBackPressed();
            AppRunner.idle();
            assertEquals("TypeQuoteFragment", page());
        }
    }
}
