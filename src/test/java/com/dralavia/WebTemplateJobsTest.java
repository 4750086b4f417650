package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.event;
import static com.dralavia.DetailOptionsStockInfoPagesTest.quote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The web function pages whose templates are read from files/web (WebPageFragment2 for
 * WebAfterView and CSCenter, StockInfoContentFragment for a non-stock item): the templates the app
 * ships, put there at start, filled with the stand-in's TDATA answer.
 */
@RunWith(RobolectricTestRunner.class)
public class WebTemplateJobsTest extends AppJobsBase {

    /**
     * Main menu → 權證專區 → 熱門權證: each rank lists the warrants of the quotes, in its order; a pushed quote
     * reorders them, and a rank that no warrant meets ends in the failure notice.
     */
    @Test
    public void hotWarrantRanksRankTheWarrantsQuotes() throws Exception {
        ConfigReachTest.tap(main, 0, "權證專區");
        assertTrue(ConfigReachTest.click(main.getWindow().getDecorView(), "熱門權證"));
        AppRunner.idle();
        String page = rank("成交量排行", "980");
        assertTrue(page, page.contains("權證成交量排行") && page.indexOf("鴻海群益5C購01") < page.indexOf("台積電元大5A購01")
                && page.contains("<td>1.30</td><td>5120</td>"));
        page = rank("跌幅排行", "030201");
        assertTrue(page, page.contains("權證跌幅排行") && page.indexOf("台積電元大5A售01") < page.indexOf("鴻海群益5C購01")
                && page.contains("<td>1.85</td><td>-5.13％</td>") && !page.contains("030101"));
        page = rank("認售權證排行", "2210");
        assertTrue(page, page.contains("台積電元大5A售01") && !page.contains("購01"));
        page = rank("認購權證排行", "980");
        assertTrue(page, page.indexOf("030201") < page.indexOf("030101") && !page.contains("03011P"));
        // the market moves: 聯發科統一5D購01 trades most, and no warrant is down any more
        servers.updateQuote("030301", "VOL", "9000");
        servers.updateQuote("030201", "DEAL", "1.40");
        servers.updateQuote("03011P", "DEAL", "2.00");
        page = rank("認購權證排行", "9000");
        assertTrue(page, page.indexOf("030301") < page.indexOf("030201"));
        page = rank("漲幅排行", "1.40");
        assertTrue(page, page.indexOf("<td>1.40</td><td>+3.70％</td>") < page.indexOf("<td>4.20</td><td>+2.44％</td>"));
        rank("跌幅排行", "--never--");
        assertEquals("取得資料失敗", ShadowToast.getTextOfLatestToast());
    }

    /** A rank's report from the hot warrant page, then back to it. */
    private String rank(String name, String text) throws Exception {
        tapRow(name);
        String page = waitForReport(text);
        back();
        return page;
    }

    /** Main menu → 選股策略: each strategy's item lists the stocks of its condition with their figures. */
    @Test
    public void strategiesShowTheirStocks() throws Exception {
        ConfigReachTest.tap(main, 1, "選股策略");
        assertTrue(AppRunner.screenText(main), ConfigReachTest.click(main.getWindow().getDecorView(), "突破整理"));
        String page = waitForReport("425");
        assertTrue(page, page.contains("策略選股") && page.contains("<a href='02,2454'>聯發科</a></td><td>1030</td>"));
        back();
        assertTrue(ConfigReachTest.click(main.getWindow().getDecorView(), "W底"));
        page = waitForReport("146.2");
        assertTrue(page, page.contains("<a href='02,2317'>鴻海</a></td><td>105.5</td>") && !page.contains("聯發科"));
    }

    /** 系統設定 → 客服中心 (CSCenter, as SystemSettingCustomFragment sends it). */
    @Test
    public void customerCenterShowsItsNumbers() throws Exception {
        Bundle config = new Bundle();
        config.putString("functionName", "客服中心");
        config.putString("functionID", "CSCenter");
        AppRunner.open(main, event("CSCenter", config));
        String page = waitForReport("08:00");
        assertTrue(page, page.contains("<a href='tel:0800-000-123'>0800-000-123</a>") && page.contains("02-2345-6789"));
    }

    /** 個股資訊 of a warrant (not a stock: its page reads files/web): 權證價格 of two warrants, none of a third. */
    @Test
    public void warrantInformationShowsItsTerms() throws Exception {
        openStockInfo("030101");
        String page = waitForReport("2027/03/16");
        assertTrue(page, page.contains("台積電(2330)") && page.contains("<td>履約價</td><td>600.00</td>"));
        openStockInfo("030201");
        page = waitForReport("2027/01/18");
        assertTrue(page, page.contains("鴻海(2317)") && page.contains("<td>行使比例</td><td>0.500</td>"));
        openStockInfo("030102");
        waitForReport("--never--");
        assertEquals("取得資料失敗", ShadowToast.getTextOfLatestToast());
    }

    /** WebAfterViewV2 as the stock information menu sends it (StockInfoMenuFragment4: a row's function). */
    private void openStockInfo(String code) throws Exception {
        Bundle config = new Bundle();
        config.putString("functionItem", "S2");
        config.putString("functionID", "S2");
        config.putString("functionName", "權證價格");
        config.putString("stkID", code);
        config.putParcelable("stkItem", quote(code));
        ShadowToast.reset();
        AppRunner.open(main, event("WebAfterViewV2", config));
    }

    private void back() {
        main.onBackPressed();
        AppRunner.idle();
    }

    /** Taps the row of a shown list that shows the text. */
    private void tapRow(String text) {
        ShadowToast.reset();
        ListView list = listWith(main.getWindow().getDecorView(), text);
        assertNotNull(text, list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                list.performItemClick(list, i, list.getAdapter().getItemId(i));
                AppRunner.idle();
                return;
            }
        }
    }

    private static ListView listWith(View view, String text) {
        if (view instanceof ListView && view.isShown()) {
            ListView list = (ListView) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                    return list;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listWith(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    private String report() {
        WebView web = webIn(main.getWindow().getDecorView());
        if (web == null) {
            return "";
        }
        ShadowWebView.LoadDataWithBaseURL page = Shadows.shadowOf(web).getLastLoadDataWithBaseURL();
        return page == null || page.data == null ? "" : page.data;
    }

    private static WebView webIn(View view) {
        if (view instanceof WebView && view.isShown()) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private String waitForReport(String text) throws Exception {
        for (int i = 0; i < 50 && !report().contains(text) && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(100);
            AppRunner.idle();
        }
        return report();
    }
}
