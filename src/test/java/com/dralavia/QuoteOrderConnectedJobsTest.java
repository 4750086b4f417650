package com.dralavia;

import static com.dralavia.SimpleChartTabJobsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.trade.TradeManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 121 item 1: the 簡易 / 專業 price box's 買進 / 賣出 go on while the quote server is connected. */
@RunWith(RobolectricTestRunner.class)
public class QuoteOrderConnectedJobsTest extends TradeJobsBase {

    @After
    public void signOut() {
        TradeManager.instance.signOut();
        GlobalConfig.buildNumber = GlobalConfig.showMode = 0;
    }

    /** In the show mode: 行情報價 → 上市類股 → the row (0 台積電, 1 鴻海), then the price box's 買進 (buy) or 賣出. */
    private void tapPriceBox(int row, boolean buy) throws Exception {
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.tap(main, 0, "上市類股");
        ConfigReachTest.waitFor(main, "鴻海");
        ListView rows = DetailOptionsRulesTest.listIn(main.getCurrentFragment().q1());
        rows.performItemClick(rows.getChildAt(row), row, 0);
        AppRunner.idle();
        assertTrue(screen(), waitFor(() -> shown(main.getWindow().getDecorView(), buy ? R.id.buy : R.id.sell) != null));
        shown(main.getWindow().getDecorView(), buy ? R.id.buy : R.id.sell).performClick();
        AppRunner.idle();
    }

    /**
     * 簡易 → 台積電 → 買進, signed out: the sign-in flow, as 證券下單; signed in, 專業 → 鴻海 → 賣出 opens the order page;
     * with the quote stand-in stopped, 買進 says 尚未連線至伺服器.
     */
    @Test
    public void priceBoxBuyReachesSignInWhenConnected() throws Exception {
        ConfigReachTest.showMode(main, "簡易模式");
        tapPriceBox(0, true);
        signInThroughTheFlow("A123456789", "1234");
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.showMode(main, "專業模式");
        tapPriceBox(1, false);
        assertTrue(screen(), waitFor(() -> "OPOrderFragment".equals(page())));
        servers.quote.stop();
        assertTrue(waitFor(() -> !GlobalConfig.isConnected));
        main.onBackPressed();
        AppRunner.idle();
        shown(main.getWindow().getDecorView(), R.id.buy).performClick();
        AppRunner.idle();
        assertEquals("尚未連線至伺服器，請稍後再試", ShadowToast.getTextOfLatestToast());
    }
}
