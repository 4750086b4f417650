/*
 * Robolectric checks that pages which fetch their content from the test servers show the right
 * rows, pages and reports: board lists, paging, announcement feeds, warrant underlyings, overseas
 * option chains, odd-lot quotes and analysis reports. Each test builds a config bundle, with
 * helpers such as openBoard, announcements or itemConfig, opens the page on the inherited main
 * activity with AppRunner.open and event(), and then polls. Polling mixes Thread.sleep with idling
 * the main looper, because the answers arrive asynchronously; most loops stop after 50 rounds of
 * 100 ms, and the following assertion then decides. pickIndustry, pageName, webIn and report dig
 * the needed list, dialog, fragment or web view out of the window's view tree.
 */
package com.dralavia;

import static com.dralavia.DetailOptionsRulesTest.listIn;
import static com.dralavia.DetailOptionsRulesTest.withText;
import static com.dralavia.DetailOptionsStockInfoPagesTest.event;
import static com.dralavia.DetailOptionsStockInfoPagesTest.itemSet;
import static com.dralavia.DetailOptionsStockInfoPagesTest.quote;
import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.variable.utility.PropertyLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs whose answers the stand-ins compute: board lists, paging, announcements, warrants, overseas options, odd lots, reports. */
@RunWith(RobolectricTestRunner.class)
public class StandInJobsTest extends AppJobsBase {

    /** The market list as the China / international menus (FunctionListFragment) open it. */
    private void openBoard(String code, String name) {
        // The market code picks the board and the name becomes its title; isCNQuote is set to true
        // for every board opened here, international ones included.
        Bundle config = new Bundle();
        config.putString("MarketType", code);
        config.putString("FunctionName", name);
        config.putBoolean("isCNQuote", true);
        AppRunner.open(main, event("FinanceListManager", config));
    }

    /**
     * Boards are opened one after another on the same activity, so each assertFalse checks that
     * the previous board's rows are gone, e.g. no 浦發銀行 once 國際指數 (0502) has replaced 上證A股 (0701).
     */
    @Test
    public void boardListsShowTheirOwnStocks() throws Exception {
        openBoard("0701", "上證A股");
        assertTrue(texts(main), waitForText(main, "浦發銀行"));
        assertTrue(texts(main), texts(main).contains("貴州茅台"));
        assertFalse(texts(main), texts(main).contains("雲賽B股"));
        openBoard("0502", "國際指數");
        assertTrue(texts(main), waitForText(main, "道瓊工業指數"));
        assertTrue(texts(main), texts(main).contains("日經225指數"));
        assertFalse(texts(main), texts(main).contains("浦發銀行"));
        // a board without stocks lists none
        openBoard("0703", "上證C股");
        // An empty board gives no text to wait for, so the answer simply gets 10 rounds of 100 ms
        // (about a second) before the check that no row of another board shows.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            AppRunner.idle();
        }
        assertFalse(texts(main), texts(main).contains("浦發銀行") || texts(main).contains("平安銀行"));
    }

    @Test
    public void nextPageListsTheFollowingStocks() throws Exception {
        // The list's page size is read from the ListCount property; setting it to 2 makes the four
        // stocks checked here span two pages, and the finally block puts the earlier value back
        // even when an assertion fails.
        java.util.Properties config = PropertyLoader.loadConfigProperties(main);
        String size = config.getProperty("ListCount");
        config.setProperty("ListCount", "2");
        try {
            Bundle b = new Bundle();
            b.putString("MarketType", "01");
            b.putString("FunctionName", "上市");
            AppRunner.open(main, event("FinanceListManager", b));
            assertTrue(texts(main), waitForText(main, "鴻海"));
            assertFalse(texts(main), texts(main).contains("聯發科"));
            // the action bar's 下一頁, shown as the list has more than a page
            main.getWindow().getDecorView().findViewById(R.id.actionbar_zoom_right).performClick();
            // the second page: the third and fourth listed stocks
            assertTrue(texts(main), waitForText(main, "聯發科"));
            // With two rows a page, 台積電 and 鴻海 belong to page one, so 台積電 must be gone once page
            // two shows 聯發科 and 長榮.
            assertTrue(texts(main), texts(main).contains("長榮"));
            assertFalse(texts(main), texts(main).contains("台積電"));
        } finally {
            config.setProperty("ListCount", size);
        }
    }

    private Bundle announcements(String id) {
        // The feed is chosen by functionID and not by the event name;
        // webFeedAnnouncementOpensInTheWebView relies on this when it opens event L_MB_MTK1 with
        // the id W_MB_MTK1.
        Bundle b = new Bundle();
        b.putString("functionName", "公告");
        b.putString("functionID", id);
        return b;
    }

    @Test
    public void brokerAnnouncementListsKeepTheirOwnRows() throws Exception {
        // Both feeds open on the same list page, so the second open must replace the first feed's
        // rows, not add to them.
        AppRunner.open(main, event("L_MB_MTK1", announcements("L_MB_MTK1")));
        assertTrue(texts(main), waitForText(main, "公司公告：行動下單操作說明"));
        assertTrue(texts(main), texts(main).contains("公司公告：年終系統維護時間"));
        assertFalse(texts(main), texts(main).contains("新增海外市場報價"));
        AppRunner.open(main, event("L_MB_MTK2", announcements("L_MB_MTK2")));
        assertTrue(texts(main), waitForText(main, "公司公告：新增海外市場報價"));
        assertFalse(texts(main), texts(main).contains("年終系統維護時間"));
    }

    /** An announcement of a "W" (web) feed opens as a page in the web view, not as its raw text. */
    @Test
    public void webFeedAnnouncementOpensInTheWebView() throws Exception {
        AppRunner.open(main, event("L_MB_MTK1", announcements("W_MB_MTK1")));
        ConfigReachTest.tapText(main, "公司公告：年終系統維護時間");
        // Tapping the row opens the detail page asynchronously; this polls for up to 50 rounds of
        // 100 ms until page() reports NewsDetailFragment3.
        for (int i = 0; i < 50 && !"NewsDetailFragment3".equals(page()); i++) {
            waitForText(main, "");
            Thread.sleep(100);
        }
        android.webkit.WebView web = main.findViewById(R.id.news_detail_html);
        assertEquals(View.VISIBLE, web.getVisibility());
        // The text is checked in the HTML passed to loadDataWithBaseURL, which shows that the
        // announcement body was rendered as a page and not put into a TextView.
        assertTrue(org.robolectric.Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data.contains("本公司將於十二月二十日"));
    }

    /** Taps the industry row of the warrant underlying page and returns the dialog's text. */
    private String pickIndustry(String industry) throws Exception {
        // The row index is found by comparing String.valueOf of each adapter item with the
        // industry name; the loop has no upper bound, so the name must be one of the rows.
        ListView list = listIn(main.getWindow().getDecorView());
        int row = 0;
        while (!industry.equals(String.valueOf(list.getAdapter().getItem(row)))) {
            row++;
        }
        // The newest dialog before the tap is remembered so that a dialog left over from an
        // earlier pick is not taken for the answer; names stays null until a different dialog that
        // holds a ListView is the latest.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        list.performItemClick(null, row, row);
        // the answer's underlyings come as a list dialog (after the progress one)
        ListView names = null;
        for (int i = 0; i < 50 && names == null; i++) {
            Thread.sleep(100);
            AppRunner.idle();
            android.app.Dialog latest = ShadowDialog.getLatestDialog();
            names = latest == null || latest == before ? null : listIn(latest.getWindow().getDecorView());
        }
        // If the loop timed out, names is still null and the count below throws, which fails the
        // test.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < names.getAdapter().getCount(); i++) {
            shown.append(names.getAdapter().getItem(i)).append('\n');
        }
        // The dialog is dismissed so that the industry list is reachable again and the next pick
        // waits for a new dialog.
        dialog.dismiss();
        AppRunner.idle();
        return shown.toString();
    }

    @Test
    public void warrantUnderlyingsByIndustry() throws Exception {
        AppRunner.open(main, event("StockOptionTarget", null));
        String semis = pickIndustry("半導體");
        assertTrue(semis, semis.contains("台積電") && semis.contains("聯發科"));
        assertFalse(semis, semis.contains("鴻海"));
        String parts = pickIndustry("電子零組件");
        assertTrue(parts, parts.contains("鴻海"));
        assertFalse(parts, parts.contains("台積電"));
    }

    @Test
    public void overseasOptionProductsShowTheirChains() throws Exception {
        // as the overseas option menu sends its first entry (OLIST's 指數選擇權)
        Bundle b = new Bundle();
        // The three arrays run in parallel by index: row 0 is 恆生指數選擇權 with value HKF/HSI and
        // market HSIO, and row 1 is 小型標普500選擇權 with CME/ES and ESO.
        b.putStringArray("Name", new String[] {"恆生指數選擇權", "小型標普500選擇權"});
        b.putStringArray("Value", new String[] {"HKF/HSI", "CME/ES"});
        b.putStringArray("Market", new String[] {"HSIO", "ESO"});
        b.putString("TitleName", "指數選擇權");
        AppRunner.open(main, event("OverSeaOptionSubMenu", b));
        ListView products = listIn(main.getWindow().getDecorView());
        products.performItemClick(null, 0, 0);
        AppRunner.idle();
        assertEquals("OptionTitleFrame", main.getCurrentFragment().getClass().getSimpleName());
        // the chain of HSIO (December) under the Hang Seng future; the second product has its own
        assertTrue(texts(main), waitForText(main, "恆生指數選擇權202612月"));
        // The strikes appear one per line, 200 apart for this product; the later check for 6000
        // and 6050 shows 50 steps for the second product.
        assertTrue(texts(main), texts(main).contains("19800\n20000\n20200"));
        assertTrue(texts(main), texts(main).contains("19966"));
        main.onBackPressed();
        AppRunner.idle();
        // After going back, the product list is looked up again instead of reusing products,
        // because the list view may be rebuilt.
        listIn(main.getWindow().getDecorView()).performItemClick(null, 1, 1);
        AppRunner.idle();
        assertTrue(texts(main), waitForText(main, "小型標普500選擇權202603月"));
        assertTrue(texts(main), texts(main).contains("6000\n6050"));
    }

    @Test
    public void oddLotGridShowsTheOddLotQuote() throws Exception {
        AppRunner.open(main, event("NewStockDetail", itemSet(quote("2330"))));
        androidx.viewpager.widget.ViewPager pager = main.getWindow().getDecorView().findViewById(R.id.stock_detail_frame_view_page);
        int odd = 0;
        // pageName moves the pager to each position so that its page fragment exists; the search
        // has no bound, so an OddLotFragment page must be present.
        while (!"OddLotFragment".equals(pageName(pager, odd))) {
            odd++;
        }
        // 2330.OD traded 150 + 88 + 523 shares, the last 523 at 587.00: 7.00 over the close of 580.00, 1.00 under the board lot
        assertTrue(texts(main), waitForText(main, "761"));
        assertTrue(texts(main), texts(main).contains("523"));
        assertTrue(texts(main), texts(main).contains("+7.00 +1.21%"));
        assertTrue(texts(main), texts(main).contains("-1.00"));
        // the 分價 tab of the odd lots
        withText(main.getWindow().getDecorView(), "分價").performClick();
        AppRunner.idle();
        // "android:switcher:<pager id>:<position>" is the tag that FragmentPagerAdapter gives its
        // pages, which makes the odd-lot page reachable in the detail's child fragment manager.
        androidx.fragment.app.Fragment oddLot = main.getCurrentFragment().getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + odd);
        String prices = "";
        // The 分價 tab is created asynchronously inside the odd-lot page, so until the tab and its
        // view exist, prices stays "" and the loop keeps waiting for 589.00.
        for (int i = 0; i < 50 && !prices.contains("589.00"); i++) {
            Thread.sleep(100);
            AppRunner.idle();
            androidx.fragment.app.Fragment tab = oddLot.getChildFragmentManager().findFragmentByTag(com.drateto.function.DealVolumeFragment3.class.getName());
            prices = tab == null || tab.getView() == null ? "" : DetailOptionsRulesTest.pageText(tab.getView(), new StringBuilder());
        }
        // its scale tops at the odd lots' high (the board lot's is 590.00)
        assertTrue(prices, prices.contains("589.00"));
    }

    private String pageName(androidx.viewpager.widget.ViewPager pager, int position) {
        pager.setCurrentItem(position);
        AppRunner.idle();
        // Uses the same FragmentPagerAdapter tag scheme as above; it returns "" when no page is
        // attached at that position yet.
        androidx.fragment.app.Fragment page = main.getCurrentFragment().getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
        return page == null ? "" : page.getClass().getSimpleName();
    }

    /** The page the report web view last loaded ("" before any). */
    private String report() {
        // getLastLoadDataWithBaseURL is null until the web view loads anything, which is why null
        // is mapped to "".
        android.webkit.WebView web = webIn(main.getWindow().getDecorView());
        org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL page = org.robolectric.Shadows.shadowOf(web).getLastLoadDataWithBaseURL();
        return page == null || page.data == null ? "" : page.data;
    }

    static android.webkit.WebView webIn(View view) {
        // View.isShown is true only when the view and all of its ancestors are visible, so web
        // views of hidden pages are skipped; the search is depth-first and returns the first
        // match, or null.
        if (view instanceof android.webkit.WebView && view.isShown()) {
            return (android.webkit.WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.webkit.WebView found = webIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private String waitForReport(String text) throws Exception {
        for (int i = 0; i < 50 && !report().contains(text); i++) {
            Thread.sleep(100);
            // idleFor advances the main looper's clock by 100 ms each round, so tasks delayed by
            // up to that much also run while the loop waits.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        return report();
    }

    @Test
    public void reportPagesShowTheStockReport() throws Exception {
        AppRunner.open(main, event("TrendAnalysis", itemConfig(quote("2330"))));
        // 595.00 appears in the report body only once the stock's data has been merged into the
        // template, so it serves as the signal to check the title and the trend row.
        String trend = waitForReport("595.00");
        assertTrue(trend, trend.contains("台積電(2330) 趨勢分析") && trend.contains("<td>長期趨勢</td><td>盤整</td>"));
        AppRunner.open(main, event("FinanceAnalysis", itemConfig(quote("2317"))));
        String finance = waitForReport("3.21");
        // the template turns the percent signs full width
        assertTrue(finance, finance.contains("鴻海(2317) 財務分析") && finance.contains("<td>負債比率</td><td>58.7％</td>"));
        // a stock without report data: the stand-in's message
        AppRunner.open(main, event("TrendAnalysis", itemConfig(quote("2454"))));
        // For 2454 no page is loaded; the only sign is the 查無資料 toast, which is polled for 50
        // rounds of 100 ms.
        for (int i = 0; i < 50 && !"查無資料".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(100);
            AppRunner.idle();
        }
        assertEquals("查無資料", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** The stock of a report page, as the stock pages' menus send it. */
    private static Bundle itemConfig(com.drateto.variable.object.STKItem item) {
        // The report pages read their stock from the stkItem key, as one parcelable STKItem and
        // not an item set.
        Bundle b = new Bundle();
        b.putParcelable("stkItem", item);
        return b;
    }
}
