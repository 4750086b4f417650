package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The classic detail's quote panel (DetailQuoteFragment2), opened from 行情報價 → 上市類股. */
@RunWith(RobolectricTestRunner.class)
public class DetailQuoteFieldsJobsTest extends AppJobsBase {

    private String cell(String key) {
        ViewGroup cell = (ViewGroup) main.getWindow().getDecorView().findViewWithTag(key);
        return ((TextView) cell.getChildAt(1)).getText().toString();
    }

    /**
     * 2330's 振幅 ((590 - 578) / 580), 均價 (its ticks' volume-weighted price) and 內盤 / 外盤 (its
     * ticks at the bid / at the ask) as the stand-in works them out.
     */
    @Test
    public void stockPanelShowsSwingAverageAndInsideOutside() throws Exception {
        openListedRow(0);
        assertTrue(texts(main), waitForText(main, "584.61"));
        assertEquals("2.07", cell("FLAP"));
        assertEquals("584.61", cell("ADV_PRICE"));
        assertEquals("402", cell("INSIDE"));
        assertEquals("3794", cell("OUTSIDE"));
    }

    /** A trade pushed for the shown stock shows in the panel with its change; after 下一檔 the panel follows the next stock's pushes. */
    @Test
    public void panelShowsPushedTradesOfTheShownStock() throws Exception {
        openListedRow(0);
        assertTrue(texts(main), waitForText(main, "584.61"));
        assertEquals("588.00", cell("DEAL"));
        servers.updateQuote("2330", "DEAL", "589.00");
        assertEquals("589.00", waitForCell("DEAL", "589.00"));
        assertEquals("+9.00", cell("UPDN_PRICE"));

        // the detail opens on 個股總覽 (K / 盤後 in place of paging): its 個股報價 page pages the stocks
        assertTrue(ConfigReachTest.click(main.getWindow().getDecorView(), "個股總覽"));
        AppRunner.idle();
        assertTrue(ConfigReachTest.click(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "個股報價"));
        AppRunner.idle();
        ConfigReachTest.waitFor(main, "下一檔");
        assertTrue(ConfigReachTest.click(main.getWindow().getDecorView(), "下一檔"));
        AppRunner.idle();
        assertTrue(texts(main), waitForText(main, "鴻海(2317)"));
        assertEquals("103.00", waitForCell("DEAL", "103.00"));
        // the quote can come before the new stock's subscription reaches the server: push only once it has
        awaitSubscription("2317");
        // the old stock's trade no longer reaches the panel; the shown one's does
        servers.updateQuote("2330", "DEAL", "590.00");
        servers.updateQuote("2317", "DEAL", "104.00");
        assertEquals("104.00", waitForCell("DEAL", "104.00"));
        assertEquals("-0.50", cell("UPDN_PRICE"));
        assertFalse(texts(main), texts(main).contains("590.00"));
    }

    /**
     * 經典模式: 鴻海's detail (V3) on 技術, whose chart took one more push listener for each push it was handed;
     * the 報價 panel (under the chart) shows each pushed trade's 單量 / 總量.
     */
    @Test
    public void classicPanelFollowsPushedTradesAndPushesAddNoListener() throws Exception {
        ConfigReachTest.showMode(main, "經典模式");
        ConfigReachTest.tap(main, 0, "上市類股");
        assertTrue(texts(main), waitForText(main, "鴻海"));
        ConfigReachTest.tapRow(main, "2317");
        assertTrue(texts(main), waitForText(main, "總量\n4720\n"));
        ConfigReachTest.tapText(main, "技術");
        awaitSubscription("2317");
        int listeners = com.drateto.variable.object.PushManager.getInstance().getListenerCount();
        // a trade's fields, its time last
        String[] fields = {"DEAL", "TVOL", "VOL", "TIME"};
        String[][] trades = {{"103.50", "7", "4727", "133010"}, {"104.00", "3", "4730", "133020"}};
        for (int t = 0; t < 2; t++) {
            for (int f = 0; f < 4; f++) {
                servers.updateQuote("2317", fields[f], trades[t][f]);
            }
            assertEquals(trades[t][2], waitForCell("VOLUME", trades[t][2]));
            assertEquals(trades[t][1], cell("STARTDAY"));
            assertEquals(listeners, com.drateto.variable.object.PushManager.getInstance().getListenerCount());
        }
    }

    private String waitForCell(String key, String value) throws Exception {
        for (int i = 0; i < 50 && !value.equals(cell(key)); i++) {
            Thread.sleep(100);
            AppRunner.idle();
        }
        return cell(key);
    }
}
