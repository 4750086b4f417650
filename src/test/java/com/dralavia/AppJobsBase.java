package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.PushManager;

import org.junit.After;
import org.junit.Before;

import stubs.server.StandInServers;

/** What the app's test classes share: the stand-ins and a launched app per test, the standard show mode after it. */
abstract class AppJobsBase {

    protected StandInServers servers;
    protected MyDrateto main;

    @Before
    public void start() throws Exception {
        // pages that earlier tests left open in this JVM stay registered for quote events; a fresh start has none
        PushManager.getInstance().release();
        // nor list pages that hear of a custom group's change
        java.lang.reflect.Field listeners = com.drateto.function.GroupChangeNotifier.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((java.util.List<?>) listeners.get(null)).clear();
        servers = StandInServers.start();
        main = AppRunner.launch();
    }

    @After
    public void stop() {
        // the show mode chosen stays in static state; the next test starts in the standard one
        GlobalConfig.buildNumber = 0;
        GlobalConfig.showMode = 0;
        PushManager.getInstance().release();
        // drop the app's connections first, so closing the servers calls back no page
        PublishTelegram.getInstance().reset();
        servers.stop();
    }

    /** The shown page's class name. */
    protected String page() {
        return main.getCurrentFragment().getClass().getSimpleName();
    }

    /** From the shown main menu: 行情報價 → 上市類股, then its row (0 台積電, 1 鴻海). */
    protected void openListedRow(int row) throws Exception {
        ConfigReachTest.tap(main, 0, "上市類股");
        assertTrue(texts(main), waitForText(main, "鴻海"));
        ListView rows = DetailOptionsRulesTest.listIn(main.getCurrentFragment().getView());
        rows.performItemClick(rows.getChildAt(row), row, 0);
        AppRunner.idle();
    }

    /** Waits up to 5 s for the app's subscription of code to reach the stand-in (a push before it is lost). */
    protected void awaitSubscription(String code) throws Exception {
        for (int i = 0; i < 50 && servers.quote.subscriptionCount(code) == 0; i++) {
            Thread.sleep(100);
            AppRunner.idle();
        }
    }

    /** Once the stand-in holds the app's subscription of 鴻海: its trade 13:30:10 of 7 at 103.50 (總量 4720 → 4727) pushed through it. */
    protected void pushHonHaiTrade() throws Exception {
        awaitSubscription("2317");
        servers.updateQuote("2317", "TIME", "133010");
        servers.updateQuote("2317", "DEAL", "103.50");
        servers.updateQuote("2317", "TVOL", "7");
        servers.updateQuote("2317", "VOL", "4727");
    }
}
