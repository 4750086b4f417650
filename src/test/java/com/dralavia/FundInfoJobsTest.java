package com.dralavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.EditText;

import com.drateto.securities.object.ACCInfo;
import com.drateto.variable.object.trade.TradeManager;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** 分類報價's TW tab: its 基金 row (TYPE_MENU_I16, Custom_TW_*) opens the fund page (FundationInfoFragment). */
@RunWith(RobolectricTestRunner.class)
public class FundInfoJobsTest extends TradeJobsBase {

    private void tap(String text) throws Exception {
        ConfigReachTest.waitFor(main, text);
        assertTrue(screen(), ConfigReachTest.click(main.getWindow().getDecorView(), text));
        AppRunner.idle();
    }

    /** Signed in, 分類報價 → 台股 → 基金: the page loads the stand-in's fund list for the app and user; its 返回 goes to the main menu. */
    @Test
    public void fundRowOpensTheFundPageForTheSignedInUser() throws Exception {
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
        tap("台股");
        tap("基金");
        assertEquals("FundationInfoFragment", page());
        WebView web = find(main.getCurrentFragment().getView(), WebView.class);
        // FUNDATION_URL2 plus the app id, version (GlobalConfig.buildCacheKey), user and device
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://pda.broker-host.example/fundation/index.html?aid=DRT&ver=G:DRTTW&uid="));
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, http.getResponseCode());
        String html;
        try (InputStream in = http.getInputStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // fundation.csv's funds with their change; the app's own user id is empty here (no app login sets it)
        assertTrue(html, html.contains("<td>元大台灣50</td><td>152.35</td><td>+0.55</td>")
                && html.contains("<td>國泰永續高股息</td><td>22.18</td><td>-0.07</td>") && html.contains("訪客"));

        // the page's script bridge: a command it can't parse leaves the page, 返回's FUN=BACK; opens the main menu
        Object bridge = shadowOf(web).getJavascriptInterface("external");
        Method notify = bridge.getClass().getMethod("notify", String.class);
        notify.setAccessible(true);
        notify.invoke(bridge, "FUN=NEXT;");
        AppRunner.idle();
        assertEquals("FundationInfoFragment", page());
        notify.invoke(bridge, "FUN=BACK;");
        AppRunner.idle();
        assertEquals("ThemedMenu", page());
    }
}
