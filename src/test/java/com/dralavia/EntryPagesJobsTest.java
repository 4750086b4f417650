package com.dralavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.PushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServers;

/** Entry pages that the main menu reaches last: the quotes by class (分類報價). */
@RunWith(RobolectricTestRunner.class)
public class EntryPagesJobsTest {

    private StandInServers servers;

    @Before
    public void setUp() throws Exception {
        // A fresh set of servers per test, stopped again in tearDown.
        servers = StandInServers.start();
    }

    @After
    public void tearDown() {
        // Both objects come from getInstance, so their state would outlive the test unless it is
        // released and reset here.
        PushManager.getInstance().release();
        PublishTelegram.getInstance().reset();
        servers.stop();
    }

    /**
     * Sets the box's text, taps the button found by its 搜尋 label, then idles so the page's answer
     * is handled before the caller asserts.
     */
    private static void search(MyDrateto main, String text) {
        ((EditText) main.findViewById(R.id.search_edittext)).setText(text);
        assertTrue(ConfigReachTest.click(main.getWindow().getDecorView(), "搜尋"));
        AppRunner.idle();
    }

    /** 分類報價 searches the quote service by name and opens the stock found; an empty search asks for a name, an unknown code finds nothing. */
    @Test
    public void typeQuoteSearchFindsAndOpensAStock() throws Exception {
        MyDrateto main = AppRunner.launch();
        ConfigReachTest.tap(main, 0, "分類報價");
        assertEquals("TypeQuoteFragment", main.getCurrentFragment().getClass().getSimpleName());

        // A single space counts as empty: the page shows a toast instead of searching.
        search(main, " ");
        assertEquals("請輸入商品代碼或名稱", ShadowToast.getTextOfLatestToast());

        // An unknown code still gets an answer, shown as the 無搜尋結果 text.
        search(main, "9999");
        ConfigReachTest.waitFor(main, "無搜尋結果");

        search(main, "台積");
        ConfigReachTest.waitFor(main, "台積電");
        // Tapping the found name opens that stock's classic detail page, whose code 2330 is
        // awaited.
        assertTrue(ConfigReachTest.click(main.getWindow().getDecorView(), "台積電"));
        AppRunner.idle();
        ConfigReachTest.waitFor(main, "2330");
        assertEquals("ClassicalStockDetailFragment", main.getCurrentFragment().getClass().getSimpleName());
    }
}
