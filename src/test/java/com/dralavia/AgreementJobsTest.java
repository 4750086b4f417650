package com.dralavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.variable.object.trade.TradeManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The declaration agreements the sign-in asks (agree_DRT_MapTable.txt, a setting file the login
 * flow downloads), as a user meets them: each pending one in turn, then none once accepted.
 */
@RunWith(RobolectricTestRunner.class)
public class AgreementJobsTest extends TradeJobsBase {

    @After
    public void signOut() {
        TradeManager.instance.signOut();
    }

    /** 交易專區 / 變更密碼 of a signed-out user: the sign-in flow, its notice, back to its login dialog. */
    private Dialog loginDialog() throws Exception {
        Bundle menu = new Bundle();
        menu.putString("FunctionType", "EventManager");
        menu.putString("FunctionEvent", "Menu");
        AppRunner.open(main, menu);
        assertTrue(LoginRulesTest.click(main.getWindow().getDecorView(), "交易專區"));
        AppRunner.idle();
        GridView items = main.findViewById(R.id.menu_item_grid);
        for (int i = 0; i < items.getCount(); i++) {
            List<TextView> texts = new ArrayList<>();
            LoginRulesTest.collect(items.getChildAt(i), TextView.class, texts);
            if (texts.stream().anyMatch(t -> "變更密碼".equals(t.getText().toString()))) {
                items.performItemClick(items.getChildAt(i), i, items.getItemIdAtPosition(i));
            }
        }
        assertTrue(screen(), waitFor(() -> "WebPageFragment".equals(page())));
        assertTrue(LoginRulesTest.click(main.getWindow().getDecorView(), "返回"));
        assertTrue(screen(), waitFor(() -> dialogText().contains("密碼中心") && ShadowDialog.getLatestDialog().isShowing()));
        return ShadowDialog.getLatestDialog();
    }

    private void login(Dialog dialog, String id, String password) throws Exception {
        List<EditText> fields = new ArrayList<>();
        LoginRulesTest.collect(dialog.getWindow().getDecorView(), EditText.class, fields);
        fields.get(0).setText(id);
        fields.get(1).setText(password);
        assertTrue(LoginRulesTest.click(dialog.getWindow().getDecorView(), ACCInfo.translate("LOGIN_OK")));
        waitFor(() -> TradeManager.loginState.isLoggedIn() || ShadowDialog.getLatestDialog() != dialog);
    }

    /** The agreement page's title and the text its web view shows. */
    private String agreement() {
        List<WebView> views = new ArrayList<>();
        LoginRulesTest.collect(main.getWindow().getDecorView(), WebView.class, views);
        return ((TextView) main.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_title)).getText()
                + "\n" + shadowOf(views.get(views.size() - 1)).getLastLoadDataWithBaseURL().data;
    }

    /** Signs in through the flow and waits for the page it goes on to. */
    private void signIn() throws Exception {
        login(loginDialog(), "A123456789", "1234");
        assertTrue(screen(), waitFor(() -> !"LoginManager".equals(page())));
    }

    /** 閱讀並同意 on the agreement shown; waits for the page after it. */
    private void agree() throws Exception {
        Object shown = main.getCurrentFragment();
        String before = agreement();
        assertTrue(LoginRulesTest.click(main.getWindow().getDecorView(), "閱讀並同意"));
        assertTrue(screen(), waitFor(() -> main.getCurrentFragment() != shown || !agreement().equals(before)));
    }

    @Test
    public void signInAsksEachPendingAgreementInTurnThenGoesHome() throws Exception {
        // a wrong password first: refused, the flow still waits for the login
        login(loginDialog(), "A123456789", "9999");
        assertTrue(dialogText(), dialogText().contains(ACCInfo.translate("LOGIN_FAIL")));
        assertTrue(LoginRulesTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ACCInfo.translate("LOGIN_OK")));
        AppRunner.idle();
        login(ShadowDialog.getLatestDialog(), "A123456789", "1234");
        assertTrue(screen(), waitFor(() -> "AgreementFragment".equals(page())));
        assertTrue(agreement(), agreement().startsWith("電子交易風險預告書\n") && agreement().contains("網路下單可能因線路壅塞"));
        agree();
        // its acceptance is sent in the background: let it reach the server before the next one is
        assertTrue(waitFor(() -> servers.http.accepted.size() == 1));
        // another one was pending: the same page shows it
        assertEquals("AgreementFragment", page());
        assertTrue(agreement(), agreement().startsWith("個人資料蒐集告知聲明\n") && agreement().contains("個人資料保護法"));
        agree();
        // the last one: back to the flow, which goes home
        assertTrue(screen(), waitFor(() -> "ThemedMenu".equals(page())));
        assertEquals("[DRT;DRT;risk.txt, DRT;DRT;privacy.txt]", servers.http.accepted.toString());
    }

    /**
     * Once the sign-in flow has its server, 權限說明's 同意 opens the start-up charge choice: 連線 saves the
     * billing channel chosen and goes on to server selection; the settings' 計費方式 row opens its page.
     */
    @Test
    public void agreeOpensTheChargeChoiceAndTheSettingsRowItsPage() throws Exception {
        signIn();
        agree();
        agree();
        assertTrue(screen(), waitFor(() -> "ThemedMenu".equals(page())));
        ConfigReachTest.tap(main, 3, "權限說明");
        ConfigReachTest.tapText(main, "同意");
        assertTrue(screen(), waitFor(() -> screen().contains("請選擇計費方式") && screen().contains("離開程式")));
        find(main.getWindow().getDecorView(), android.widget.Spinner.class).setSelection(1);
        ConfigReachTest.tapText(main, "連線");
        assertTrue(screen(), waitFor(() -> "LoginManager".equals(page()) || "WebPageFragment".equals(page())));
        assertEquals("1", com.drateto.finance.sqlite.util.PreferenceStore.getString(main, "charge"));
        assertEquals(1, com.drateto.loginflow.LoginChecker.getCharge());
        // the paid state the sign-in checks stays unpaid
        assertEquals(1, com.drateto.loginflow.LoginChecker.getLoginType());
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.tap(main, 3, "系統設定");
        ConfigReachTest.tapText(main, "計費方式");
        assertEquals("ChargeSettingFragment", page());
    }

    @Test
    public void acceptedAgreementsAreNotAskedAtTheNextSignIn() throws Exception {
        signIn();
        assertEquals("AgreementFragment", page());
        agree();
        agree();
        TradeManager.instance.signOut();
        signIn();
        assertEquals("ThemedMenu", page());
        AppRunner.idle();
        assertEquals("ThemedMenu", page());
        assertEquals(2, servers.http.accepted.size());
    }
}
