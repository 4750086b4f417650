package com.dralavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.GlobalConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Entry pages of the stock detail and the forum, each by taps from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class DetailEntryJobsTest extends AppJobsBase {

    @After
    public void resetLayout() {
        GlobalConfig.retryCount = 0;
        CommonInfo.layoutStyle = 0;
        com.drateto.variable.object.trade.TradeManager.instance.signOut();
    }

    /** Taps title:item of the main menu, then each shown text in turn, waiting for it first. */
    private void taps(String path) throws Exception {
        String[] steps = path.split(">");
        ConfigReachTest.tap(main, Integer.parseInt(steps[0].substring(0, 1)), steps[0].substring(2));
        for (int i = 1; i < steps.length; i++) {
            if (steps[i].startsWith("?")) {
                // a wait for the page's data before the next tap
                ConfigReachTest.waitFor(main, steps[i].substring(1));
                continue;
            }
            ConfigReachTest.waitFor(main, steps[i]);
            assertTrue(steps[i] + "\n" + AppRunner.screenText(main), ConfigReachTest.click(main.getWindow().getDecorView(), steps[i]));
            AppRunner.idle();
        }
    }

    /** Waits until the screen shows the text. */
    private void see(String text) throws Exception {
        assertTrue(text + "\n" + AppRunner.screenText(main), ToolsEasyQuoteListsPagesTest.waitForText(main, text));
    }

    /** Signs in, picks the classic show mode in 系統設定 > 顯示模式, and opens 台積電 from 上市類股. */
    private void classicDetail() throws Exception {
        LoginRulesTest.signIn(main);
        main.showMainMenu();
        AppRunner.idle();
        taps("3:系統設定>顯示模式>經典模式>完成");
        main.showMainMenu();
        AppRunner.idle();
        taps("0:上市類股>?鴻海");
        ConfigReachTest.tapRow(main, "2330");
        see("590.00");
    }

    /**
     * In the classic mode a signed-in user's stock opens the V3 detail; its side menu's 法人 opens
     * the area's pages full (FunctionPagerFrame) at the legal persons, then the fund and buy/sell pages.
     */
    @Test
    public void classicDetailOpensLegalPersonsFundAndBuySell() throws Exception {
        classicDetail();
        assertEquals("StockDetailFragment4", page());
        tapMenu("LegalPerson");
        androidx.fragment.app.Fragment pager = main.getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.layout_content);
        assertEquals("FunctionPagerFrame", pager.getClass().getSimpleName());
        see("13,721");
        String shown = AppRunner.screenText(main);
        assertTrue(shown, shown.contains("法人買賣超") && shown.contains("股票型"));
        ((androidx.viewpager.widget.ViewPager) pager.getView().findViewById(R.id.viewpager)).setCurrentItem(3);
        AppRunner.idle();
        see("平均買賣力");
        assertTrue(AppRunner.screenText(main), AppRunner.screenText(main).contains("52.4"));
    }

    /**
     * The V3 detail's side menu F10 lists the F10 groups: 公司公告 the stock's announcements, 個股新聞 its news
     * (news.csv's SUB ANNOUNCE, or none), for 台積電 and 鴻海. The pages send their group (GROUP) for the
     * app id 100002 only, set once signed in (it also picks the sign-in's server).
     */
    @Test
    public void classicDetailF10ListsItsGroups() throws Exception {
        classicDetail();
        GlobalConfig.retryCount = 100002;
        String[][] stocks = {{"台積電董事會決議每股配發現金股利4.5元", "台積電法說會釋出正向展望"}, {"鴻海公告取得子公司有價證券", "鴻海十一月營收年增"}};
        for (String[] stock : stocks) {
            if (stock == stocks[1]) {
                main.showMainMenu();
                AppRunner.idle();
                taps("0:上市類股>?鴻海");
                ConfigReachTest.tapRow(main, "2317");
                see("103.00");
            }
            tapMenu("FullOpen_F10");
            see("公司公告");
            ConfigReachTest.click(main.getWindow().getDecorView(), "公司公告");
            AppRunner.idle();
            see(stock[0]);
            assertFalse(AppRunner.screenText(main), AppRunner.screenText(main).contains(stock[1]));
            ConfigReachTest.click(main.getWindow().getDecorView(), "個股新聞");
            AppRunner.idle();
            see(stock[1]);
            assertFalse(AppRunner.screenText(main), AppRunner.screenText(main).contains(stock[0]));
        }
    }

    /** Opens the detail's side menu and taps its row of this function. */
    private void tapMenu(String code) {
        main.findViewById(R.id.right).performClick();
        AppRunner.idle();
        com.drateto.widget.MenuPanel p = com.drateto.widget.MenuPanel.of(main);
        android.widget.ListView menu = p.findViewWithTag("ListView");
        for (int i = 0; i < menu.getCount(); i++) {
            if (code.equals(menu.getAdapter().getItem(i))) {
                menu.performItemClick(null, i, i);
                AppRunner.idle();
                return;
            }
        }
        throw new AssertionError("no menu row " + code);
    }


    /**
     * 專業模式: 台積電's 功能 → 搜尋 → 2317 → 鴻海 opens 鴻海's detail; the old detail is closed before the
     * new one fills the shared bundle (closed after, it emptied it and the new one's chart page threw).
     */
    @Test
    public void proModeSearchPickOpensTheStock() throws Exception {
        ConfigReachTest.showMode(main, "專業模式");
        openListedRow(0);
        see("590.00");
        assertTrue(LoginRulesTest.click(main.getSupportActionBar().getCustomView(), "功能"));
        AppRunner.idle();
        pickFoxconn();
        assertEquals("StockDetailFrame", page());
    }

    /** From the shown 功能 menu: 搜尋 → 2317 → 鴻海, then waits for 鴻海's quote. */
    private void pickFoxconn() throws Exception {
        assertTrue(AppRunner.screenText(main), ConfigReachTest.click(main.getWindow().getDecorView(), "搜尋"));
        AppRunner.idle();
        android.view.View search = com.drateto.function.SearchPopup.activeSearch.getContentView();
        TradeJobsBase.find(search, android.widget.EditText.class).setText("2317");
        assertTrue(ConfigReachTest.click(search, "搜尋"));
        for (int i = 0; i < 50 && !ConfigReachTest.click(search, "2317  鴻海"); i++) {
            Thread.sleep(100);
            AppRunner.idle();
        }
        AppRunner.idle();
        see("103.00");
    }

    /**
     * 專業模式: 台積電's 功能 → 技術分析 → 功能 → 搜尋 → 鴻海, twice: the pick closes the chart page
     * and the detail under it (it closed the chart page only, and the 台積電 detail left under 鴻海's threw on 返回).
     */
    @Test
    public void searchPickFromTheChartPageReplacesTheDetail() throws Exception {
        ConfigReachTest.showMode(main, "專業模式");
        openListedRow(0);
        see("590.00");
        for (int pick = 0; pick < 2; pick++) {
            assertTrue(LoginRulesTest.click(main.getSupportActionBar().getCustomView(), "功能"));
            AppRunner.idle();
            assertTrue(ConfigReachTest.click(main.getWindow().getDecorView(), "技術分析"));
            AppRunner.idle();
            assertEquals("ChartPage", page());
            assertTrue(LoginRulesTest.click(main.getSupportActionBar().getCustomView(), "功能"));
            AppRunner.idle();
            pickFoxconn();
        }
        assertTrue(LoginRulesTest.click(main.getSupportActionBar().getCustomView(), "<"));
        AppRunner.idle();
        assertEquals("FinanceListManager", page());
    }

    /** 熱門股吧 lists the forum's hot bars, most posts first, from the stand-in's posts. */
    @Test
    public void hotBarsListTheForumsBars() throws Exception {
        taps("1:熱門股吧");
        see("2330吧");
        assertEquals("HotGubaFragment", page());
        String shown = AppRunner.screenText(main);
        assertTrue(shown, shown.indexOf("2330吧") < shown.indexOf("2317吧"));
    }
}
