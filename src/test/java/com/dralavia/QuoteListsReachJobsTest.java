package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Quote lists and configured pages reached by taps from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class QuoteListsReachJobsTest extends AppJobsBase {

    private void tap(String... texts) throws Exception {
        for (String text : texts) {
            ConfigReachTest.tapText(main, text);
        }
    }

    /**
     * An overseas list's row opens its stock's detail, HK and US; the detail's 個股資訊 shows them its
     * not-supported page (right 100054 is only listed / OTC items', RIGHTS_01 / RIGHTS_02).
     */
    @Test
    public void overseasRowsOpenTheirDetailAndStockInfo() throws Exception {
        String[][] rows = {{"港股", "香港主板", "騰訊控股\n00700.HK", "騰訊控股(00700.HK)\n16:08:00\n成交\n325.00"},
            {"美股", "那斯達克", "那斯達克個股", "微軟\nMSFT.US", "微軟(MSFT.US)\n16:00:00\n成交\n406.22"}};
        for (String[] row : rows) {
            main.showMainMenu();
            AppRunner.idle();
            ConfigReachTest.tap(main, 0, "國際行情");
            tap(java.util.Arrays.copyOf(row, row.length - 1));
            assertEquals("ClassicalStockDetailFragment", page());
            assertTrue(texts(main), waitForText(main, row[row.length - 1]));
            assertEquals("1", row[0].equals("港股") ? CommonInfo.hkQuoteStatus : CommonInfo.usQuoteStatus);
            tap("個股總覽");
            ConfigKeysAuditTest.pick("個股資訊");
            assertTrue(texts(main), waitForText(main, "個股資訊\n此商品不支援此功能"));
        }
        // the quote connection closed: the overseas rows are not connected again
        PublishTelegram.getInstance().disconnect();
        assertTrue(TradeJobsBase.waitFor(() -> "0".equals(CommonInfo.cnQuoteStatus)));
    }

    /** An overseas stock's 盤後 offers 技術分析's 支撐壓力: its supports and resistances, HK and US. */
    @Test
    public void overseasAfterHoursShowsSupportAndResistance() throws Exception {
        String[][] rows = {{"港股", "香港主板", "騰訊控股\n00700.HK", "騰訊控股(00700.HK) 支撐壓力", "<td>328.60</td><td>月線壓力</td>"},
            {"美股", "那斯達克", "那斯達克個股", "微軟\nMSFT.US", "微軟(MSFT.US) 支撐壓力", "<td>406.22</td><td>成交價</td>"}};
        for (String[] row : rows) {
            main.showMainMenu();
            AppRunner.idle();
            ConfigReachTest.tap(main, 0, "國際行情");
            tap(java.util.Arrays.copyOf(row, row.length - 2));
            tap("個股總覽");
            ConfigKeysAuditTest.pick("個股總覽");
            tap("盤後", "支撐壓力");
            assertTrue(report(main), TradeJobsBase.waitFor(() -> report(main).contains(row[row.length - 2]) && report(main).contains(row[row.length - 1])));
        }
    }

    /** After 報價欄位設定's 儲存 the standard list shows the saved columns a page at a time: 上市類股's 台積電 and 鴻海. */
    @Test
    public void savedColumnsShowAPageAtATime() throws Exception {
        ConfigReachTest.tap(main, 3, "系統設定");
        tap("報價欄位設定", "儲存");
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.tap(main, 0, "上市類股");
        assertTrue(texts(main), waitForText(main, "鴻海"));
        assertTrue(texts(main), texts(main).startsWith("名稱\n成交\n漲跌\n漲幅\n總量\n1/3\n台積電\n2330\n588.00\n+8.00\n+1.38%\n4196\n"));
        // its page cell shows the next columns of the saved order
        tap("1/3");
        assertTrue(texts(main), texts(main).startsWith("名稱\n買進\n賣出\n開盤\n最高\n2/3\n台積電\n2330\n587.00\n588.00\n582.00\n590.00\n"
                + "鴻海\n2317\n102.50\n103.00\n104.00\n105.50\n"));
        tap("2/3", "3/3");
        assertTrue(texts(main), texts(main).startsWith("名稱\n成交\n"));
    }

    /** The top and height on screen of the shown text view with this text. */
    private int[] onScreen(String text) {
        java.util.List<android.widget.TextView> cells = new java.util.ArrayList<>();
        LoginRulesTest.collect(main.getWindow().getDecorView(), android.widget.TextView.class, cells);
        for (android.widget.TextView t : cells) {
            if (t.isShown() && text.contentEquals(t.getText())) {
                int[] at = new int[2];
                t.getLocationOnScreen(at);
                return new int[] {at[1], t.getHeight()};
            }
        }
        throw new AssertionError(text);
    }

    /** The classic mode's 上市類股 / 上櫃類股 show their title in the bar above the list, beside 返回. */
    @Test
    public void classicMarketListsShowTheirTitle() throws Exception {
        ConfigReachTest.showMode(main, "經典模式");
        for (String list : new String[] {"上市類股", "上櫃類股"}) {
            main.showMainMenu();
            AppRunner.idle();
            ConfigReachTest.tap(main, 0, list);
            assertTrue(texts(main), waitForText(main, list.equals("上市類股") ? "2330" : "6488"));
            int[] title = onScreen(list);
            int[] back = onScreen("返回");
            int[] page = new int[2];
            main.getCurrentFragment().getView().getLocationOnScreen(page);
            // the title is whole (a line high) beside 返回, and above the list
            assertTrue(java.util.Arrays.toString(title), title[1] > 20 && title[0] < back[0] + back[1] && title[0] + title[1] <= page[1]);
        }
    }

    /** 指數報價's JiangBo diagram and funds flow (上市, 上櫃) open, and the VIX through its notice, once. */
    @Test
    public void indexPageOpensJiangBoFundsFlowAndTheVix() throws Exception {
        String[][] items = {{"上市江波圖", "JbDiagramFragment", "上漲家數 / 下跌家數"}, {"上櫃資金流向", "ScreenRotateFragment", "環球晶\n910.52M\n100.00%"},
            {"臺指選擇權波動率指數", "DisclaimerFragment", "閱讀並同意"}};
        for (String[] item : items) {
            main.showMainMenu();
            AppRunner.idle();
            ConfigReachTest.tap(main, 0, "指數報價");
            tap(item[0]);
            assertTrue(texts(main), waitForText(main, item[2]));
            assertEquals(item[1], page());
        }
        tap("閱讀並同意");
        assertTrue(texts(main), waitForText(main, "臺指選擇權波動率指數(TAIWANVIX)\n13:30:00\n成交\n18.87\n漲跌\n+0.35"));
        // agreed, the VIX opens its quote directly
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.tap(main, 0, "指數報價");
        tap("臺指選擇權波動率指數");
        assertEquals("ClassicalStockDetailFragment", page());
    }

    /** The detail opens on 個股總覽 (100252): K opens 台積電's chart; 鴻海's frame page and 盤後 its stock information; 盤後 → 公司資料 from the default page, each stock's. */
    @Test
    public void detailOverviewOffersKAndAfterHours() throws Exception {
        ConfigReachTest.tap(main, 0, "上市類股");
        tap("台積電\n2330", "K");
        assertEquals("ChartPage", page());
        assertTrue(texts(main), waitForText(main, "台積電\n日線"));
        main.onBackPressed();
        AppRunner.idle();
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.tap(main, 0, "上市類股");
        tap("鴻海\n2317", "個股總覽");
        ConfigKeysAuditTest.pick("個股總覽");
        assertTrue(texts(main), waitForText(main, "2317\n12/14 13:30:00\n"));
        tap("盤後");
        assertEquals("StockInfoMenuFragment2", page());
        assertTrue(texts(main), waitForText(main, "鴻海(2317)\n基本資料"));
        tap("公司資料");
        assertEquals("StockInfoPageFrame", page());
        // straight from the default page, 盤後's 公司資料 shows the shown stock's company data
        for (String[] stock : new String[][] {{"台積電\n2330", "2330) 公司資料", "台灣積體電路製造股份有限公司"}, {"鴻海\n2317", "2317) 公司資料", "鴻海精密工業股份有限公司"}}) {
            main.showMainMenu();
            AppRunner.idle();
            ConfigReachTest.tap(main, 0, "上市類股");
            tap(stock[0], "盤後", "公司資料");
            assertTrue(report(main), TradeJobsBase.waitFor(() -> report(main).contains(stock[1]) && report(main).contains(stock[2])));
        }
    }

    /** 權證專區 → 熱門權證: each rank list's last row, 跌幅排行 and 認售權證排行, is whole in its list and opens its rank. */
    @Test
    public void hotWarrantListsShowTheirLastRanks() throws Exception {
        for (String rank : new String[] {"跌幅排行", "認售權證排行"}) {
            main.showMainMenu();
            AppRunner.idle();
            ConfigReachTest.tap(main, 0, "權證專區");
            tap("熱門權證");
            android.view.View row = ToolsSmartJobsTest.find(main.getWindow().getDecorView(), rank);
            assertTrue(texts(main), row != null && row.getBottom() <= ((android.view.View) row.getParent()).getHeight());
            tap(rank);
            assertEquals("WebPageFragment2", page());
        }
    }

    /** The page the shown web view last loaded ("" before any). */
    static String report(MyDrateto main) {
        android.webkit.WebView web = StandInJobsTest.webIn(main.getWindow().getDecorView());
        org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL page = web == null ? null : org.robolectric.Shadows.shadowOf(web).getLastLoadDataWithBaseURL();
        return page == null ? "" : String.valueOf(page.data);
    }
}
