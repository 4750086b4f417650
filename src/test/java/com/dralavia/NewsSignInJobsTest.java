package com.dralavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.drateto.function.IdRes;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.PushManager;
import com.drateto.variable.object.trade.TradeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StandInServers;

/** News articles, forum posts, the web pages of the trade and login events, and the sign-in jobs, as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class NewsSignInJobsTest {

    private StandInServers servers;
    private MyDrateto main;

    @Before
    public void setUp() throws Exception {
        PushManager.getInstance().release();
        UserGroup.getInstance().clear();
        TradeManager.instance.signOut();
        servers = StandInServers.start();
        main = AppRunner.launch();
    }

    @After
    public void tearDown() {
        GlobalConfig.buildNumber = GlobalConfig.showMode = 0;
        TradeManager.instance.signOut();
        // a sign-in through the flow that ends on its agreements leaves the flow's return flag set (a static)
        com.drateto.function.object.AppState.pendingRuleDeclaration = false;
        PushManager.getInstance().release();
        // drop the app's connections first, so closing the servers calls back no page
        PublishTelegram.getInstance().reset();
        servers.stop();
    }

    private static Bundle event(String name, Bundle config) {
        Bundle b = new Bundle();
        b.putString("FunctionType", "EventManager");
        b.putString("FunctionEvent", name);
        if (config != null) {
            b.putBundle("Config", config);
        }
        return b;
    }

    private void settle(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }

    private WebView webView() {
        List<WebView> views = new ArrayList<>();
        LoginRulesTest.collect(main.getWindow().getDecorView(), WebView.class, views);
        for (WebView v : views) {
            if (v.isShown()) {
                return v;
            }
        }
        return null;
    }

    /** The main menu's title, then its item, as a user taps them. */
    private void menu(String title, String item) throws Exception {
        AppRunner.open(main, event("Menu", null));
        assertTrue(LoginRulesTest.click(main.getWindow().getDecorView(), title));
        AppRunner.idle();
        GridView items = main.findViewById(R.id.menu_item_grid);
        for (int i = 0; i < items.getCount(); i++) {
            View row = items.getChildAt(i);
            if (row != null && AppRunner.screenText(main).contains(item) && textOf(row).contains(item)) {
                items.performItemClick(row, i, items.getItemIdAtPosition(i));
                AppRunner.idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + item + ": " + AppRunner.screenText(main));
    }

    private static String textOf(View v) {
        StringBuilder s = new StringBuilder();
        List<TextView> views = new ArrayList<>();
        LoginRulesTest.collect(v, TextView.class, views);
        for (TextView t : views) {
            s.append(t.getText()).append('\n');
        }
        return s.toString();
    }

    /** Fills the login dialog that is showing and taps its login button; returns the dialog shown after it. */
    private Dialog login(Dialog dialog, String id, String password) throws Exception {
        List<EditText> fields = new ArrayList<>();
        LoginRulesTest.collect(dialog.getWindow().getDecorView(), EditText.class, fields);
        fields.get(0).setText(id);
        fields.get(1).setText(password);
        assertTrue(LoginRulesTest.click(dialog.getWindow().getDecorView(), ACCInfo.translate("LOGIN_OK")));
        for (int i = 0; i < 60 && !TradeManager.loginState.isLoggedIn() && ShadowDialog.getLatestDialog() == dialog; i++) {
            settle(1);
        }
        settle(5);
        return ShadowDialog.getLatestDialog();
    }

    /** 變更密碼 of a signed-out user: the sign-in flow up to its security notice. */
    private void toTheNotice() throws Exception {
        menu("交易專區", "變更密碼");
        for (int i = 0; i < 60 && !"WebPageFragment".equals(main.getCurrentFragment().getClass().getSimpleName()); i++) {
            settle(1);
        }
        assertEquals("WebPageFragment", main.getCurrentFragment().getClass().getSimpleName());
    }

    /** From the notice, back to the flow, which shows the login dialog. */
    private Dialog toTheLoginDialog() throws Exception {
        toTheNotice();
        assertTrue(LoginRulesTest.click(main.getWindow().getDecorView(), "返回"));
        for (int i = 0; i < 60 && (ShadowDialog.getLatestDialog() == null
                || !LoginRulesTest.dialogText(ShadowDialog.getLatestDialog()).contains("密碼中心")); i++) {
            settle(1);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(LoginRulesTest.dialogText(dialog), dialog.isShowing() && LoginRulesTest.dialogText(dialog).contains("密碼中心"));
        return dialog;
    }

    @Test
    public void stockNewsArticlesShowTheirBodyAndAnUnknownOneTheServersMessage() throws Exception {
        ArrayList<com.drateto.variable.object.ParcelStringArray> rows = new ArrayList<>();
        rows.add(new com.drateto.variable.object.ParcelStringArray(new String[] {"12/14 08:30", "N0001", "TW", "2330", "台積電法說會釋出正向展望", "財經日報"}));
        rows.add(new com.drateto.variable.object.ParcelStringArray(new String[] {"12/14 09:15", "N0002", "TW", "2317", "鴻海十一月營收年增", "財經日報"}));
        rows.add(new com.drateto.variable.object.ParcelStringArray(new String[] {"12/14 09:30", "N9999", "TW", "2317", "不存在的新聞", "財經日報"}));
        Bundle config = new Bundle();
        config.putParcelable("stkItem", NewsChartsPagesTest.tsmc());
        config.putParcelableArrayList("NewsData", rows);
        config.putInt("NewsDataPosition", 0);
        config.putString("TitleName", "台積電");
        // as the stock news list sends an article
        AppRunner.open(main, event("StockNewsDetail", config));
        settle(10);
        String body = shadowOf(webView()).getLastLoadDataWithBaseURL().data;
        assertTrue(body, body.contains("先進製程需求強勁"));
        // the next article of the list
        View root = main.getWindow().getDecorView();
        assertTrue(clickNext(root));
        settle(10);
        body = shadowOf(webView()).getLastLoadDataWithBaseURL().data;
        assertTrue(body, body.contains("鴻海"));
        assertTrue(clickNext(root));
        settle(10);
        assertEquals("no news N9999", ShadowToast.getTextOfLatestToast());
    }

    private boolean clickNext(View root) {
        // the page's "page up" button shows the next article of its list
        View next = root.findViewWithTag("BtnPageUp");
        return next != null && next.performClick();
    }

    /** 財經新聞 > 台股新聞: the headlines are drawn light on the black page. */
    @Test
    public void financeNewsHeadlinesAreReadable() throws Exception {
        ConfigReachTest.tap(main, 1, "財經新聞");
        ConfigReachTest.waitFor(main, "台股新聞");
        assertTrue(ConfigReachTest.click(main.getWindow().getDecorView(), "台股新聞"));
        AppRunner.idle();
        assertTrue(ToolsEasyQuoteListsPagesTest.waitForText(main, "鴻海十一月營收年增"));
        List<TextView> texts = new ArrayList<>();
        LoginRulesTest.collect(main.getCurrentFragment().getView(), TextView.class, texts);
        for (String headline : new String[] {"台股早盤震盪走高", "鴻海十一月營收年增"}) {
            TextView row = texts.stream().filter(t -> headline.contentEquals(t.getText())).findFirst().get();
            assertTrue(headline, android.graphics.Color.red(row.getCurrentTextColor()) > 0x80);
        }
    }

    /** A 台股新聞 article (標準模式): its title shows light, its bar's 放大 enlarges it and 下一頁 shows the next article. */
    @Test
    public void financeNewsArticleBarZoomsAndPages() throws Exception {
        ConfigReachTest.tap(main, 1, "財經新聞");
        ConfigReachTest.tapText(main, "台股新聞");
        ConfigReachTest.tapText(main, "台股早盤震盪走高");
        TextView title = main.getWindow().getDecorView().findViewWithTag("TextTitle");
        assertTrue(onScreen(title) && android.graphics.Color.red(title.getCurrentTextColor()) > 0x80);
        float size = title.getTextSize();
        barTap("放大");
        assertTrue(title.getTextSize() > size);
        barTap("下一頁");
        assertTrue(ToolsEasyQuoteListsPagesTest.waitForText(main, "2/3"));
        assertEquals("鴻海十一月營收年增", title.getText().toString());
    }

    /** 美股新聞's only article (標準模式): its bar's 下一頁 can't be tapped, as there is no next article. */
    @Test
    public void singleFinanceNewsArticleHasNoNextPage() throws Exception {
        ConfigReachTest.tap(main, 1, "財經新聞");
        ConfigReachTest.tapText(main, "美股新聞");
        ConfigReachTest.tapText(main, "蘋果新品帶動股價");
        TextView next = DetailOptionsRulesTest.withText(main.getSupportActionBar().getCustomView(), "下一頁");
        assertTrue(next != null && onScreen(next));
        assertFalse(next.isEnabled());
    }

    private static boolean onScreen(View v) {
        return v.getGlobalVisibleRect(new android.graphics.Rect());
    }

    private void barTap(String word) {
        TextView button = DetailOptionsRulesTest.withText(main.getSupportActionBar().getCustomView(), word);
        assertTrue(word, button != null && onScreen(button) && button.performClick());
        AppRunner.idle();
    }

    /** A stock's 個股新聞 article shows its bar buttons' words; in 經典模式 a 財經新聞 article's bar shows its zoom and share. */
    @Test
    public void newsDetailBarButtonsAreNotBlank() throws Exception {
        ConfigReachTest.tap(main, 0, "上市類股");
        ConfigReachTest.waitFor(main, "鴻海");
        android.widget.ListView rows = DetailOptionsRulesTest.listIn(main.getCurrentFragment().getView());
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        ConfigReachTest.tapText(main, "個股總覽");
        assertTrue(ConfigReachTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "個股新聞"));
        ConfigReachTest.waitFor(main, NewsChartsPagesTest.TSMC_NEWS);
        ClassicDetailPagesJobsTest.touch(main.getWindow().getDecorView(), NewsChartsPagesTest.TSMC_NEWS);
        for (String tag : new String[] {"BtnBack", "BtnZoomDown", "BtnZoomUp", "BtnPageDown", "BtnPageUp"}) {
            TextView button = main.getWindow().getDecorView().findViewWithTag(tag);
            assertTrue(tag, button.getText().length() > 0 && onScreen(button));
        }
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.showMode(main, "經典模式");
        ConfigReachTest.tap(main, 1, "財經新聞");
        ((ViewGroup) main.findViewById(IdRes.menu_stage3_listview)).getChildAt(0).performClick();
        ConfigReachTest.tapText(main, "台股早盤震盪走高");
        for (int id : new int[] {IdRes.stage3_zoom_button, IdRes.stage3_share_button}) {
            android.widget.ImageButton button = main.getSupportActionBar().getCustomView().findViewById(id);
            assertTrue(button.getDrawable() != null && onScreen(button));
        }
    }

    @Test
    public void forumPostsOpenWithReadableRows() throws Exception {
        Bundle config = new Bundle();
        config.putParcelable("stkItem", NewsChartsPagesTest.tsmc());
        AppRunner.open(main, event("Gubastock", config));
        assertTrue(ToolsEasyQuoteListsPagesTest.waitForText(main, "今年填息速度應該不慢"));
        for (String read : new String[] {"閱讀120", "閱讀86"}) {
            assertTrue(LoginRulesTest.click(main.getWindow().getDecorView(), read));
            settle(5);
            assertEquals("GubaContentFragment", main.getCurrentFragment().getClass().getSimpleName());
            // the post's topic row, the page's first row
            assertTrue(AppRunner.screenText(main), ToolsEasyQuoteListsPagesTest.waitForText(main, "2015/11/10"));
            List<TextView> texts = new ArrayList<>();
            LoginRulesTest.collect(main.getCurrentFragment().getView(), TextView.class, texts);
            for (TextView t : texts) {
                assertTrue(t.getText() + " is dark on black", t.getCurrentTextColor() != 0xFF202020);
            }
            main.onBackPressed();
            settle(3);
        }
        // the topic rows fetch their author's picture in the background: it lands before the servers stop
        settle(10);
    }

    @Test
    public void securitiesNoticeOfTheSignInShowsTheServersNoticePage() throws Exception {
        toTheNotice();
        assertTrue(AppRunner.screenText(main), AppRunner.screenText(main).contains("證券商公告"));
        assertEquals("https://pda.broker-host.example/notice.html", shadowOf(webView()).getLastLoadedUrl());
    }

    /** The notice's bar gives its zoom buttons no text: they take no room on screen, and its title shows. */
    @Test
    public void securitiesNoticeBarShowsNoBlankZoomButtons() throws Exception {
        toTheNotice();
        View bar = main.getSupportActionBar().getCustomView();
        assertTrue(bar.findViewWithTag("Text").getGlobalVisibleRect(new android.graphics.Rect()));
        for (String tag : new String[] {"BtnZoomDown", "BtnZoomUp"}) {
            assertFalse(tag, bar.findViewWithTag(tag).getGlobalVisibleRect(new android.graphics.Rect()));
        }
    }

    @Test
    public void startUpLoginRefusesAWrongPasswordThenSignsInAndTheFlowGoesOn() throws Exception {
        Dialog dialog = toTheLoginDialog();
        Dialog error = login(dialog, "A123456789", "9999");
        assertTrue(!TradeManager.loginState.isLoggedIn());
        assertTrue(LoginRulesTest.dialogText(error), LoginRulesTest.dialogText(error).contains(ACCInfo.translate("LOGIN_FAIL")));
        // the flow still waits for the login
        assertEquals("LoginManager", main.getCurrentFragment().getClass().getSimpleName());
        assertTrue(LoginRulesTest.click(error.getWindow().getDecorView(), ACCInfo.translate("LOGIN_OK")));
        AppRunner.idle();
        login(ShadowDialog.getLatestDialog(), "A123456789", "1234");
        assertEquals("A123456789", TradeManager.loginState.getUserId());
        // the login reported done: the flow left its page
        assertTrue(!"LoginManager".equals(main.getCurrentFragment().getClass().getSimpleName()));
    }

    @Test
    public void startUpLoginCancelledLetsTheFlowGoOnSignedOut() throws Exception {
        Dialog dialog = toTheLoginDialog();
        assertTrue(LoginRulesTest.click(dialog.getWindow().getDecorView(), ACCInfo.translate("LOGIN_CANCEL")));
        settle(20);
        assertTrue(!dialog.isShowing());
        assertTrue(!TradeManager.loginState.isLoggedIn());
        assertTrue(!"LoginManager".equals(main.getCurrentFragment().getClass().getSimpleName()));
    }

    /**
     * 交易專區 → 變更密碼 of two users: the page's form posts old and new password to the trade stand-in; a wrong
     * old one is refused, the right one changes it: the next sign-in refuses the old password and takes the new.
     */
    @Test
    public void changePasswordKeepsTheNewPasswordForTheNextSignIn() throws Exception {
        String[][] users = {{"B223456789", "abcd", "陳美麗", "DRT-0002-7654321"}, {"A123456789", "1234", "王小明", "DRT-0001-1234568"}};
        for (String[] u : users) {
            UserGroup.getInstance().clear();
            LoginRulesTest.submitLogin(main, u[0], u[1]);
            menu("交易專區", "變更密碼");
            settle(10);
            assertEquals("ShowWebView", main.getCurrentFragment().getClass().getSimpleName());
            String page = shadowOf(webView()).getLastLoadDataWithBaseURL().data;
            assertTrue(page, page.contains(u[2]) && page.contains(u[3]));
            assertTrue(post(page, "wrong", "new" + u[1]).contains("密碼變更失敗"));
            assertTrue(post(page, u[1], "new" + u[1]).contains("密碼變更成功"));
            TradeManager.instance.signOut();
            LoginRulesTest.submitLogin(main, u[0], u[1]);
            assertTrue(!TradeManager.loginState.isLoggedIn());
            LoginRulesTest.submitLogin(main, u[0], "new" + u[1]);
            assertTrue(TradeManager.loginState.isLoggedIn());
            TradeManager.instance.signOut();
        }
    }

    /**
     * After 變更密碼 of two users, the forum's sign-in (上市類股 → 台積電 → 股市論壇 → 發文 → 馬上登入註冊) refuses
     * each old password and takes the new one: only then does it keep the user's token.
     */
    @Test
    public void forumSignInTakesTheChangedPassword() throws Exception {
        String[][] users = {{"B223456789", "abcd"}, {"A123456789", "1234"}};
        for (String[] u : users) {
            UserGroup.getInstance().clear();
            LoginRulesTest.submitLogin(main, u[0], u[1]);
            menu("交易專區", "變更密碼");
            settle(10);
            assertTrue(post(shadowOf(webView()).getLastLoadDataWithBaseURL().data, u[1], "new" + u[1]).contains("密碼變更成功"));
            TradeManager.instance.signOut();
        }
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.tap(main, 0, "上市類股");
        ConfigReachTest.tapText(main, "台積電\n2330");
        ConfigReachTest.tapText(main, "個股總覽");
        ConfigKeysAuditTest.pick("股市論壇");
        // the detail shows the forum page inside itself
        assertTrue(AppRunner.screenText(main), TradeJobsBase.waitFor(() -> main.findViewById(R.id.post_layout) != null));
        main.findViewById(R.id.post_layout).performClick();
        AppRunner.idle();
        assertTrue(LoginRulesTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "馬上登入註冊"));
        AppRunner.idle();
        assertEquals("LoginFragment", main.getCurrentFragment().getClass().getSimpleName());
        com.drateto.finance.sqlite.util.PreferenceStore store = new com.drateto.finance.sqlite.util.PreferenceStore(main);
        store.open();
        String kept = "";
        for (String[] u : users) {
            for (String password : new String[] {u[1], "new" + u[1]}) {
                ((EditText) main.findViewById(R.id.edit_name)).setText(u[0]);
                ((EditText) main.findViewById(R.id.edit_pw)).setText(password);
                main.findViewById(R.id.btn_login).performClick();
                String before = kept;
                for (int i = 0; i < 30 && before.equals(kept); i++) {
                    settle(1);
                    kept = store.get("GUBA_id_pw_token", "");
                }
                assertEquals(password + ": " + kept, password.startsWith("new"), kept.startsWith(u[0] + "\n" + password + "\n") && kept.split("\n").length == 3);
            }
        }
    }

    /** What the web view does with the password page's form: posts its fields to its action, the answer page. */
    private static String post(String page, String old, String next) throws Exception {
        java.util.regex.Matcher form = java.util.regex.Pattern.compile("<form method='post' action='([^']+)'>.*name='PERSONALID' value='([^']+)'").matcher(page);
        assertTrue(page, form.find() && page.contains("name='OLDPWD'") && page.contains("name='NEWPWD'"));
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(form.group(1)).openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(("PERSONALID=" + form.group(2) + "&OLDPWD=" + old + "&NEWPWD=" + next).getBytes(StandardCharsets.UTF_8));
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void accountManagerListsTheAccountOfTheSignInItsDialogRan() throws Exception {
        // the page is open while its login dialog signs in: its list shows the accounts at once
        LoginRulesTest.submitLogin(main, "B223456789", "abcd");
        assertEquals("AccountEditorFragment", main.getCurrentFragment().getClass().getSimpleName());
        assertTrue(AppRunner.screenText(main), ToolsEasyQuoteListsPagesTest.waitForText(main, "陳美麗"));
    }

    @Test
    public void changePasswordShowsTheTradeServersRefusal() throws Exception {
        LoginRulesTest.signIn(main);
        // the trade server starts over and no longer knows the sign-in of this app
        PublishTelegram.getInstance().reset();
        servers.stop();
        servers = StandInServers.start();
        menu("交易專區", "變更密碼");
        settle(10);
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertTrue(refusal instanceof AlertDialog && refusal.isShowing());
        assertTrue(LoginRulesTest.dialogText(refusal), LoginRulesTest.dialogText(refusal).contains("請先登入"));
    }

    @Test
    public void tradeWebUrlAndHtmlPageLoadTheAddressTheirSendersGive() throws Exception {
        // as the one-list account page sends an account function's web page
        Bundle trade = new Bundle();
        trade.putString("webviewtitle", "帳戶資料");
        trade.putString("webviewrul", "https://pda.broker-host.example/index.html");
        AppRunner.open(main, event("ShowTradeWebUrl", trade));
        assertEquals("帳戶資料", ((TextView) main.getWindow().getDecorView().findViewWithTag("Text")).getText().toString());
        assertEquals("https://pda.broker-host.example/index.html", shadowOf(webView()).getLastLoadedUrl());
        // SKIS: the address before '?', the query as the POST body; posted, not loaded by GET
        // (Robolectric's web view records GET loads only)
        trade.putString("webviewrul", "https://pda.broker-host.example/W1001");
        trade.putBoolean("UsePostMethod", true);
        trade.putString("postData", "ACCOUNT=1234567");
        AppRunner.open(main, event("ShowTradeWebUrl", trade));
        assertNull(shadowOf(webView()).getLastLoadedUrl());
        // the account web page's pending link: the sign-in flow sends ShowHtmlPage with an empty config once signed in
        ACCInfo.getInstance().setPendingUrl("https://pda.broker-host.example/W1002?ACCOUNT=1234567");
        // the agreements the sign-in asks first (agree_DRT_MapTable.txt) were accepted before
        for (String file : new String[] {"risk.txt", "privacy.txt"}) {
            com.drateto.finance.sqlite.util.PreferenceStore.putString(main, "agree_DRT_DRT_" + file, "1");
        }
        try {
            login(toTheLoginDialog(), "A123456789", "1234");
            settle(10);
            assertEquals("ShowWebView", main.getCurrentFragment().getClass().getSimpleName());
            assertEquals("https://pda.broker-host.example/W1002?ACCOUNT=1234567", shadowOf(webView()).getLastLoadedUrl());
        } finally {
            ACCInfo.getInstance().setPendingUrl("");
            // set by the sign-in flow for its return from this page (a static: later tests)
            com.drateto.function.object.AppState.pendingRuleDeclaration = false;
        }
        // the agreements' empty config with no pending link: the page says there is nothing to show
        AppRunner.open(main, event("ShowHtmlPage", new Bundle()));
        assertTrue(AppRunner.screenText(main), AppRunner.screenText(main).contains("查無資料!!"));
    }

    @Test
    public void ruleConfirmV2ShowsTheDisclaimerThatTheAppCarries() throws Exception {
        AppRunner.open(main, event("RuleConfirmV2", null));
        assertEquals("file:///android_asset/taiwanvix_disclaimer.html", shadowOf(webView()).getLastLoadedUrl());
        try (InputStream in = main.getAssets().open("taiwanvix_disclaimer.html")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(text, text.contains("投資人應自行判斷並承擔投資風險"));
        }
    }
}
