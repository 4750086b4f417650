package com.dralavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.drateto.securities.object.UserGroup;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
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
 * Opens each order page by its FunctionEvent, with the config its senders pass:
 * the event, the config ("market:X" the speed order market the accounts page passes, "sodata:code"
 * the order data a page jumping here passes), the fragment shown and a text it shows.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class TradePagesTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0} {1}")
    public static Collection<Object[]> pages() {
        return Arrays.asList(new Object[][] {
            // the main activity supplies the stock order frame itself (MyDrateto.createFragment)
            {"SO_Order", "user:A123456789:1234", "OPOrderFragment", "0001-1234567"},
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
            // the order frame (NewOrderFrame) for a signed-in user ("user:ID:PASSWORD" of accounts.csv): the
            // futures frame holds the futures and option order pages (the month quoted from the stand-in)
            // and the query tab of the stand-in's TFOLIST; the overseas frames the overseas futures page
            {"FO_Order_Future", "user:C323456789:5678", "NewOrderFrame", "202612"},
            // a broker of order style 2 (":style:2", built for the two-column layout): the futures frame holds
            // FuturesOrderPage, the product's nearest month quoted from the stand-in
            {"FO_Order_Future", "user:C323456789:5678:style:2", "NewOrderFrame", "202612"},
            {"FO_Order_Option", "user:C323456789:5678", "NewOrderFrame", "0003-8800001"},
            // its option order page (OptionOrderPage2, order style 3) loads the product's option file and first
            // contract from the stand-in: TXO17100L6's high / low
            {"FO_Order_Option", "user:C323456789:5678", "NewOrderFrame", "262.0/240.0"},
            {"EO_Order_Future", "user:D423456789:efgh", "NewOrderFrame", "0004-9900001"},
            // the overseas futures order page (FuturesOrderFragment) in that frame, with the contract a jump
            // hands it (EODATA[8]): its price field takes the stand-in's last price
            {"EO_Order_Future", "user:D423456789:efgh:eodata:CME/ES2603", "NewOrderFrame", "6028.50"},
            {"EO_Order_Option", "user:D423456789:efgh", "NewOrderFrame", "海期"},
            {"EO_Order", "user:D423456789:efgh", "NewOrderFrame", "委回"},
            // the sub-brokerage frame orders for the user's sub-brokerage account; the odd-lot frame in shares
            {"GO_Order", "user:D423456789:efgh", "NewOrderFrame", "9900002"},
            {"ODDLOT_Order", "user:A123456789:1234", "NewOrderFrame", "0001-1234567"},
        });
    }

    /** The config a sender builds. */
    static Bundle config(String spec) {
        Bundle b = new Bundle();
        if (spec == null) {
            return b;
        }
        String[] p = spec.split(":", 2);
        if (p[0].equals("user") && spec.contains(":eodata:")) {
            // a signed-in user's order frame with the contract a jump hands it (EODATA[8])
            String[] eo = new String[9];
            Arrays.fill(eo, "");
            eo[8] = spec.substring(spec.indexOf(":eodata:") + ":eodata:".length());
            b.putStringArray("EODATA", eo);
        } else if (p[0].equals("market")) {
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
    /** The order style and column count a ":style:" row replaced, put back after it. */
    private int[] styleBefore;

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
        if (styleBefore != null) {
            GlobalConfig.orderStyle = styleBefore[0];
            GlobalConfig.columnCount = styleBefore[1];
        }
        PushManager.getInstance().release();
        // drop the app's connections first, so closing the servers calls back no page
        PublishTelegram.getInstance().reset();
        servers.stop();
    }

    @Test
    public void opensPage() throws Exception {
        MyDrateto main = AppRunner.launch();
        if (config != null && config.startsWith("user:")) {
            // the order frame trades for the signed-in user's account
            String[] user = config.split(":");
            LoginRulesTest.submitLogin(main, user[1], user[2]);
        }
        if (config != null && config.contains(":style:")) {
            // the broker's order style (GlobalConfig); style 2's order pages are built for two columns
            styleBefore = new int[] { GlobalConfig.orderStyle, GlobalConfig.columnCount };
            GlobalConfig.orderStyle = Integer.parseInt(config.substring(config.indexOf(":style:") + ":style:".length()));
            if (GlobalConfig.orderStyle == 2) {
                GlobalConfig.columnCount = 2;
            }
        }
        AppRunner.open(main, event(event, config(config)));
        assertEquals(fragment, main.getCurrentFragment().getClass().getSimpleName());
        assertTrue(DetailOptionsStockInfoPagesTest.texts(main),
                DetailOptionsStockInfoPagesTest.waitForText(main, text));
    }
}
