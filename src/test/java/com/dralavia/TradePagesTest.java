package com.dralavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.drateto.securities.object.UserGroup;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.PushManager;
import com.drateto.variable.object.trade.SpeedOrderMarket;

import java.util.Arrays;
import java.util.Collection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import stubs.server.StandInServers;

/**
 * Opens each order page of the part "trade" by its FunctionEvent, with the config its senders pass:
 * the event, the config ("market:X" the speed order market the accounts page passes, "sodata:code"
 * the order data a page jumping here passes), the fragment shown and a text it shows.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class TradePagesTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0} {1}")
    public static Collection<Object[]> pages() {
        return Arrays.asList(new Object[][] {
            // the main activity supplies the stock order page itself (MyDrateto.createFragment)
            {"SO_Order", null, "OPOrderFragment", "買進"},
            // the accounts page opens the stock speed order with its market; a jump hands the item
            {"StockSpeedOrder", "sodata:2330", "StockSpeedOrderFragment", "台積電 2330"},
            // the accounts page opens the conditional futures order (stop / touch); the first product's
            // nearest month is quoted from the stand-in (小台指 202612)
            {"FO_Order_Stop", null, "FuturesOptionStopPage", "17291"},
            {"FO_Order_Touch", null, "FuturesOptionStopPage", "202612"},
        });
    }

    /** The config a sender builds. */
    static Bundle config(String spec) {
        Bundle b = new Bundle();
        if (spec == null) {
            return b;
        }
        String[] p = spec.split(":", 2);
        if (p[0].equals("market")) {
            b.putParcelable("marketType", SpeedOrderMarket.valueOf(p[1]));
        } else if (p[0].equals("sodata")) {
            b.putParcelable("marketType", SpeedOrderMarket.STOCK);
            b.putStringArray("SODATA", new String[] { p[1] });
        }
        return b;
    }

    static Bundle event(String event, Bundle config) {
        Bundle b = new Bundle();
        b.putString("FunctionType", "EventManager");
        b.putString("FunctionEvent", event);
        b.putBundle("Config", config);
        return b;
    }

    private final String event;
    private final String config;
    private final String fragment;
    private final String text;
    private StandInServers servers;

    public TradePagesTest(String event, String config, String fragment, String text) {
        this.event = event;
        this.config = config;
        this.fragment = fragment;
        this.text = text;
    }

    @Before
    public void start() throws Exception {
        PushManager.getInstance().release();
        UserGroup.getInstance().clear();
        servers = StandInServers.start();
    }

    @After
    public void stop() {
        PushManager.getInstance().release();
        // drop the app's connections first, so closing the servers calls back no page
        PublishTelegram.getInstance().reset();
        servers.stop();
    }

    @Test
    public void opensPage() throws Exception {
        MyDrateto main = AppRunner.launch();
        AppRunner.open(main, event(event, config(config)));
        assertEquals(fragment, main.getCurrentFragment().getClass().getSimpleName());
        assertTrue(DetailOptionsStockInfoPagesTest.texts(main),
                DetailOptionsStockInfoPagesTest.waitForText(main, text));
    }
}
