package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.PushManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServers;

/** The classic stock detail's side menu (經典模式, 行情報價 → 上市類股 → a stock): the pages it opens on their own. */
@RunWith(RobolectricTestRunner.class)
public class ClassicDetailSideMenuJobsTest {

    private StandInServers servers;
    private MyDrateto main;

    @Before
    public void start() throws Exception {
        PushManager.getInstance().release();
        servers = StandInServers.start();
        main = AppRunner.launch();
        ConfigReachTest.showMode(main, "經典模式");
    }

    @After
    public void stop() {
        GlobalConfig.buildNumber = 0;
        GlobalConfig.showMode = 0;
        PushManager.getInstance().release();
        PublishTelegram.getInstance().reset();
        servers.stop();
    }

    /** From the main menu: 上市類股, the stock's row, then the detail's side menu item. */
    private void sideMenu(String code, String item) throws Exception {
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.tap(main, 0, "上市類股");
        assertTrue(texts(main), waitForText(main, "鴻海"));
        List<TextView> cells = new ArrayList<>();
        LoginRulesTest.collect(main.getWindow().getDecorView(), TextView.class, cells);
        View row = cells.stream().filter(v -> v.isShown() && code.contentEquals(v.getText())).findFirst().get();
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        AppRunner.idle();
        assertEquals("StockDetailFrame", main.getCurrentFragment().getClass().getSimpleName());
        main.getWindow().getDecorView().findViewWithTag("BtnMenu").performClick();
        AppRunner.idle();
        assertTrue(texts(main), waitForText(main, item));
        assertTrue(ConfigReachTest.click(main.getWindow().getDecorView(), item));
        AppRunner.idle();
    }

    /** 個股資訊 opens the stock's information menu; its 技術分析 tab lists 支撐壓力, which shows the stock's figures (none for 2454). */
    @Test
    public void stockInfoTabsOpenTheStocksReports() throws Exception {
        supportAndResistance("2330");
        assertTrue(report(), report().contains("台積電(2330) 支撐壓力")
                && report().contains("<td>第一支撐</td><td>578.00</td>"));
        supportAndResistance("2317");
        assertTrue(report(), report().contains("<td>第二支撐</td><td>99.50</td>"));
        // 2454 has no figures: the page reports its failure
        supportAndResistance("2454");
        assertEquals("取得資料失敗", ShadowToast.getTextOfLatestToast());
    }

    private void supportAndResistance(String code) throws Exception {
        sideMenu(code, "個股資訊");
        assertEquals("StockInfoMenuFragment3", main.getCurrentFragment().getClass().getSimpleName());
        assertTrue(texts(main), waitForText(main, "基本資料\n股利股權\n財務報表\n籌碼分析\n技術分析\n"));
        // a tap on the 技術分析 tab (the tab bar selects it in the tab host)
        android.widget.TabHost tabs = main.getCurrentFragment().q1().findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(5);
        AppRunner.idle();
        ShadowToast.reset();
        assertTrue(texts(main), ConfigReachTest.click(main.getCurrentFragment().q1(), "支撐壓力"));
        for (int i = 0; i < 50 && !report().contains(code) && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(100);
            AppRunner.idle();
        }
    }

    /** The html the shown report page loaded, or "". */
    private String report() {
        android.webkit.WebView web = StandInJobsTest.webIn(main.getWindow().getDecorView());
        if (web == null) {
            return "";
        }
        org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL page = org.robolectric.Shadows.shadowOf(web).getLastLoadDataWithBaseURL();
        return page == null || page.data == null ? "" : page.data;
    }

    /** 個股新聞 lists the shown stock's news: 台積電's, then 鴻海's; 聯發科 has none. */
    @Test
    public void stockNewsListsTheShownStocksNews() throws Exception {
        sideMenu("2330", "個股新聞");
        assertEquals("StockNewsListFragment", main.getCurrentFragment().getClass().getSimpleName());
        assertTrue(texts(main), waitForText(main, "台積電法說會釋出正向展望"));
        sideMenu("2317", "個股新聞");
        assertTrue(texts(main), waitForText(main, "鴻海十一月營收年增"));
        sideMenu("2454", "個股新聞");
        waitForText(main, "@none");
        String shown = texts(main);
        assertTrue(shown, !shown.contains("此商品不支援") && !shown.contains("鴻海十一月營收年增"));
    }
}
