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
            // the futures / options speed order with the product and month a jump hands it (FODATA)
            {"FuturesSpeedOrder", "fodata:TW_FUTURES:MXF:L6", "FuturesSpeedOrderFragment", "小台指12月 *MXFL6"},
            {"OptionSpeedOrder", "fodata:TW_OPTIONS:TXO:17300L6", "FuturesSpeedOrderFragment", "108.0"},
            // the overseas futures speed order with the contract a jump hands it (EODATA[8]); its ladder
            {"OverSeasSpeedOrder", "eodata:CME/ES2603", "SpeedOrderOsfFragment", "6055.25"},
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
        } else if (p[0].equals("fodata")) {
            // "fodata:MARKET:product:month": the speed order market and the FODATA {product, month}
            String[] f = p[1].split(":");
            b.putParcelable("marketType", SpeedOrderMarket.valueOf(f[0]));
            b.putStringArray("FODATA", new String[] { f[1], f[2] });
        } else if (p[0].equals("eodata")) {
            // "eodata:code": the overseas speed order market and the EODATA whose item 8 is the contract
            String[] eo = new String[9];
            Arrays.fill(eo, "");
            eo[8] = p[1];
            b.putParcelable("marketType", SpeedOrderMarket.OVERSEAS_FUTURES);
            b.putStringArray("EODATA", eo);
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
