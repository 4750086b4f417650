package com.dralavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.drateto.function.IdRes;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs of the main menu's 選單功能 title in the classic show mode, tapped as a user does. */
@RunWith(RobolectricTestRunner.class)
public class ClassicFunctionSweepJobsTest extends AppJobsBase {

    @Before
    public void classicMode() throws Exception {
        ConfigReachTest.showMode(main, "經典模式");
    }

    /** 財經新聞 > 台股新聞: an article opens in the classic bar and its page gets the stand-in's news body. */
    @Test
    public void classicNewsArticleShowsItsBody() throws Exception {
        ConfigReachTest.tap(main, 1, "財經新聞");
        ((ViewGroup) main.findViewById(IdRes.menu_stage3_listview)).getChildAt(0).performClick();
        AppRunner.idle();
        article("台股早盤震盪走高", "加權指數早盤在電子股帶動下走高");
        main.onBackPressed();
        AppRunner.idle();
        article("鴻海十一月營收年增", "鴻海公布十一月營收");
    }

    /** 財經新聞's bar shows its menu button and no unused right one; 台股新聞's back button reads 返回, in another colour than the menu button. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void classicNewsBarsTellTheBackFromTheMenu() throws Exception {
        ConfigReachTest.tap(main, 1, "財經新聞");
        android.view.View bar = main.getSupportActionBar().getCustomView(), menu = bar.findViewById(R.id.left);
        assertTrue(!bar.findViewById(R.id.right).getGlobalVisibleRect(new android.graphics.Rect()));
        int menuColour = AppRunner.drawn(menu).getPixel(2, menu.getHeight() / 2);
        ((ViewGroup) main.findViewById(IdRes.menu_stage3_listview)).getChildAt(0).performClick();
        AppRunner.idle();
        android.view.View back = main.getSupportActionBar().getCustomView().findViewById(R.id.left);
        assertTrue(AppRunner.whitePixels(back) > 20);
        assertTrue(menuColour != AppRunner.drawn(back).getPixel(2, back.getHeight() / 2));
    }

    private void article(String title, String body) throws Exception {
        ConfigReachTest.waitFor(main, title);
        assertTrue(title, ConfigReachTest.click(main.getWindow().getDecorView(), title));
        AppRunner.idle();
        assertEquals("FinanceNewsDetailFragment", main.getCurrentFragment().getClass().getSimpleName());
        assertTrue(AppRunner.screenText(main), AppRunner.screenText(main).contains("台股新聞"));
        List<WebView> views = new ArrayList<>();
        LoginRulesTest.collect(main.getWindow().getDecorView(), WebView.class, views);
        WebView page = views.stream().filter(WebView::isShown).findFirst().get();
        // the template is loaded once the article's answer has come
        assertTrue(TradeJobsBase.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null));
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/news_content.htm"));
        // signed out too, the template is there, with the execjs that shows the article's title, time and body
        java.net.URI template = java.net.URI.create(shadowOf(page).getLastLoadedUrl());
        assertTrue(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(template))).contains("function execjs"));
        // the classic page is a template: once loaded, it is sent the article
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        String sent = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(sent, sent.contains("\"title\":\"" + title) && sent.contains(body));
    }
}
