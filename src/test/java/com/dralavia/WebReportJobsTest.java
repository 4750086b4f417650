package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.event;
import static com.dralavia.DetailOptionsStockInfoPagesTest.quote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The web report pages (TDATA answers filled into the page's .lst template). */
@RunWith(RobolectricTestRunner.class)
public class WebReportJobsTest extends AppJobsBase {

    /** WebAfterViewV2 as the stock information menu sends it (StockInfoMenuFragment4: a row's function). */
    private void openStockInfo(String code, String id, String name) throws Exception {
        Bundle config = new Bundle();
        config.putString("functionItem", id);
        config.putString("functionID", id);
        config.putString("functionName", name);
        config.putString("stkID", code);
        config.putParcelable("stkItem", quote(code));
        ShadowToast.reset();
        AppRunner.open(main, event("WebAfterViewV2", config));
    }

    /**
     * 個股資訊's 支撐壓力 (WebAfterViewV2, a stock's own menu): the function's template filled with
     * the stand-in's figures of each stock; a stock without figures ends in the page's own notice.
     */
    @Test
    public void stockInfoShowsTheFunctionsReport() throws Exception {
        openStockInfo("2330", "n01", "支撐壓力");
        String page = waitForReport("560.00");
        assertTrue(page, page.contains("台積電(2330) 支撐壓力") && page.contains("<tr><td>2026/12/14</td><td>575.50</td><td>20日均線</td></tr>"));
        openStockInfo("2317", "n01", "支撐壓力");
        page = waitForReport("98.50");
        assertTrue(page, page.contains("鴻海(2317) 支撐壓力") && page.contains("<tr><td>2026/12/14</td><td>105.50</td><td>月線壓力</td></tr>"));
        // 2454 has no figures: the stand-in answers 查無資料, which the page reports as its failure
        openStockInfo("2454", "n01", "支撐壓力");
        waitForReport("2454");
        assertEquals("取得資料失敗", ShadowToast.getTextOfLatestToast());
    }

    private String report() {
        android.webkit.WebView web = StandInJobsTest.webIn(main.getWindow().getDecorView());
        if (web == null) {
            return "";
        }
        org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL page = org.robolectric.Shadows.shadowOf(web).getLastLoadDataWithBaseURL();
        return page == null || page.data == null ? "" : page.data;
    }


    private String waitForReport(String text) throws Exception {
        for (int i = 0; i < 50 && !report().contains(text) && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(100);
            AppRunner.idle();
        }
        return report();
    }
}
