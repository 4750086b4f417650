package com.dralavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.variable.object.PushManager;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.widget.FinanceTickView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import stubs.server.StandInServers;

/** Opens each detail, option and stock information page by its FunctionEvent, with the config its senders pass. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class DetailOptionsStockInfoPagesTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> pages() {
        return Arrays.asList(new Object[][] {
            // list pages hand the quoted item as ItemSet / ItemPosition
            // the transaction rows under the best five: time and volume of 2330's newest tick
            {"BestFiveFrame", "itemSet", "BestFiveFragment2", "133000 1210"},
            // the stock detail page opens its sub pages inside itself ("Composite"), on its item
            {"DealVolFrame", "composite", "DealVolumeFragment", "588.00"},
            {"TransactionDetail", "composite", "TransactionDetailFragment2", "590.00"},
            {"StockDetail", "itemSet", "ClassicalStockDetailFragment", "588.00"},
            {"NewStockDetail", "itemSet", "StockDetailFrame", "588.00"},
            {"NoteBook", "itemSet", "StockNoteFragment", "筆記本"},
            // the TV frame's right-hand detail pages: price with detail quote, with ticks, with deal volumes
            {"TVStockDetail", "itemSet", "StockDetailPriceFragment", "588.00"},
            {"TVTransactionDetail", "itemSet", "StockPriceFragment", "588.00"},
            {"TVMinutePrice", "itemSet", "QuotesPriceFragment", "588.00"},
            // the detail quote frame (chart over the detail quote grid)
            {"DetailQuoteFrame", "itemSet", "DetailQuoteFrame2", "580.00"},
            {"AddNote", "itemSet", "NoteEditFragment", "新增筆記"},
            {"StockDetailLayoutEdit", "itemSet", "StockDetailLayoutEditFragment", "版面設定"},
            // a web page's "08" link opens the T table of one product
            {"OptionTFrame", "option:TXO", "OptionTFrameV3", "17300"},
            {"OverSeaOptionTFrame", "option:TXO", "OptionTitleFrame", "17301.88"},
            // the option / future menus' search boxes send the typed text as "in"
            {"OptionSearchFrame", "sent:in:TXO", "StockSearchFragment", "台指選12月17300買權"},
            {"FutureSearchFrame", "sent:in:TXF", "StockSearchFragment", "台指期12月"},
            // the warrant targets / filters send their WarrantParameter; the hedging query its rows
            {"StockOptionListV2", "sent:warrant:2330", "WarrantOptionListFragment", "台積電元大5A購01"},
            {"StockWarrantRiskHedgingTable", "sent:hedge:2330", "RiskHedgingFragment2", "588.00"},
            // the warrant underlyings come from the stand-in's WTARGET
            {"StockOptionTarget", null, "StockOptionTargetFragment", "半導體"},
            {"StockWarrantRiskHedging", null, "RiskHedgingFragment", "風險對沖"},
            {"ExcludeDRCalculatorV3", null, "ExcludeDrcCalculatorFragment2", "除權息參考價"},
            {"WarrantFilter", null, "WarrantFilterFragment", "發行券商"},
            {"WarrantPopularRank", null, "WarrantHotRankFragment", "成交量排行"},
            {"StockOptionCalculator", null, "WarrantCalculatorFragment", "權證代碼/名稱"},
            {"PATENT", null, "PatentInfoFragment", "行動裝置即時報價系統"},
            // the stock information menu names the company-data page by its functionID: the native
            // pager opens at that page, in its menu group
            {"NativeAfterViewV2 n20", "native:n20", "StockInfoPageFrame", "台灣積體電路製造股份有限公司"},
            {"NativeAfterViewV2 n02", "native:n02", "StockInfoPageFrame", "18.00"},
            {"NativeAfterViewV2 n03", "native:n03", "StockInfoPageFrame", "2026/12/17"},
            {"NativeAfterViewV2 n05", "native:n05", "StockInfoPageFrame", "TSMC Global Ltd."},
            {"NativeAfterViewV2 n24", "native:n24", "StockInfoPageFrame", "2027/06/08"},
            {"NativeAfterViewV2 S2", "native:S2:030101", "StockInfoPageFrame", "1.85"},
            {"NativeAfterViewV2 S11", "native:S11", "StockInfoPageFrame", "摩根大通"},
            // The company-data pages of the native stock information (shown on
            // their own as the full page), a stock without such data, and the "see more" pagers
            {"NativeAfterViewV2 n13", "native:n13", "StockInfoPageFrame", "摩根大通"},
            {"NativeAfterViewV2 n26", "native:n26", "StockInfoPageFrame", "總發行張數 25,930,380"},
            {"NativeAfterViewV2 n26 2454", "native:n26:2454", "StockInfoPageFrame", "查無資料"},
            {"NativeAfterViewV2 n21", "native:n21", "StockInfoPageFrame", "集保資料"},
            {"NativeAfterViewV2 n27", "native:n27", "StockInfoPageFrame", "國家發展基金管理會"},
            {"NativeAfterViewV2 n09", "native:n09", "StockInfoPageFrame", "何麗梅"},
            {"NativeAfterViewV2 n25", "native:n25", "StockInfoPageFrame", "台積電元大5A購01"},
            {"NativeAfterViewV2 n01", "native:n01", "StockInfoPageFrame", "20日均線"},
            {"NativeAfterViewV2 n11", "native:n11", "StockInfoPageFrame", "轉讓股份予員工"},
            {"NativeAfterViewV2 n07", "native:n07", "StockInfoPageFrame", "594.90"},
            {"NativeAfterViewV2 n14", "native:n14", "StockInfoPageFrame", "1,203,412"},
            {"NativeAfterViewV2 n16", "native:n16", "StockInfoPageFrame", "402,635"},
            {"NativeAfterViewV2 n18", "native:n18", "StockInfoPageFrame", "-288811"},
            {"NativeAfterViewV2 n17", "native:n17", "StockInfoPageFrame", "136884"},
            {"NativeAfterViewV2 n15", "native:n15", "StockInfoPageFrame", "179464"},
            {"NativeAfterViewV2 n04", "native:n04", "StockInfoPageFrame", "金額(千)"},
            {"NativeAfterViewV2 n04 data", "native:n04", "StockInfoPageFrame", "1,563,220"},
            {"NativeAfterViewV2 n22", "native:n22", "StockInfoPageFrame", "流動比率"},
            {"NativeAfterViewV2 n19", "native:n19", "StockInfoPageFrame", "58.91"},
            {"NativeAfterViewV2 n23", "native:n23", "StockInfoPageFrame", "7.46"},
            {"NativeAfterViewV2 S5", "native:S5:030101", "StockInfoPageFrame", "2026/12/11"},
            {"NativeAfterViewV2 S8", "native:S8:030101", "StockInfoPageFrame", "元大證券"},
            // the web stock information (the menu group of the function, over its web page) of the stock
            {"WebAfterViewV2 n20", "native:n20", "StockInfoPageFrame", "營收分析"},
            // a warrant rank / smart-choose row opens its function's web page (no stock)
            {"WebAfterView", "sent:web:VOLUME:WR01:成交量排行", "WebPageFragment2", "成交量排行"},
            {"NewStockDetail_NativeSpCorp", "itemSet", "InstitutionalInvestorsFragment", "26,902"},
            {"NewStockDetail_NativeSpBroker", "itemSet", "BrokerEntryExitFragment", "摩根大通"},
            {"NewStockDetail_NativeStockInfo_V2", "itemSet", "StockDetailPager", "602.40"},
            // as BaseStockOptionList sends it: the stock as "stkItem"
            {"FinanceAnalysis", "stkItem", "FinanceAnalysisFragment", "財務分析"},
            // the stock detail's stock information menu (its side menu item, shown inside the detail)
            {"NewStockDetail_StockInfoMenu", "composite", "StockInfoMenuFragment2", "公司資料"},
            // the stock detail's area pager ("ViewPage") with the legal persons page; no item handed yet: no figures
            {"StockDetailV3Page", "pager:LegalPerson", "FunctionPagerFrame", "20日\n-\n60日\n-\n"},
        });
    }

    /** The item as a list page holds it: the stand-in's answer to the app's own QUERY. */
    static STKItem quote(String code) throws Exception {
        AtomicReference<STKItem> out = new AtomicReference<>();
        PublishTelegram p = PublishTelegram.getInstance();
        p.send(p.getTopic(code, true), RequestBuilder.getInstance().buildStockQuery(code, "cdehirsC"), new TelegramCallback() {
            @Override
            public void onResponse(TelegramResponse response) {
                out.set(ParserTelegram.parse(ParserTelegram.ParserType.QUERY, PropertyLoader.decodeString(response.content)).items.get(0));
            }
        });
        for (int i = 0; i < 100 && out.get() == null; i++) {
            Thread.sleep(50);
            AppRunner.idle();
        }
        return out.get();
    }

    /** Lets the page's clock run (its delayed messages, e.g. the tick list shown 500 ms after the reply) until text shows. */
    static boolean waitForText(MyDrateto main, String text) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (texts(main).contains(text)) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /** The shown texts, with the rows of the tick lists (drawn by FinanceTickView, one line a row). */
    static String texts(MyDrateto main) {
        StringBuilder out = new StringBuilder(AppRunner.screenText(main));
        ticks(main.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void ticks(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof FinanceTickView && ((FinanceTickView) view).getTickData() != null) {
            out.append(String.join(" ", ((FinanceTickView) view).getTickData())).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ticks(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The config a sender builds: "in:text" (search boxes), "warrant:code" (a target's warrants), "hedge:code" (a hedging result). */
    static Bundle sent(String spec) {
        String[] p = spec.split(":", 2);
        Bundle b = new Bundle();
        if (p[0].equals("in")) {
            b.putString("in", p[1]);
        } else if (p[0].equals("warrant")) {
            b.putString("StockOptionListTitle", "現貨標的：" + p[1]);
            b.putSerializable("StockOptionParam", new com.drateto.variable.object.WarrantParameter("", p[1], "", 0, 0, 0, 0, 0, 0, 100));
        } else if (p[0].equals("web")) {
            String[] w = p[1].split(":");
            b.putString("functionItem", w[0]);
            b.putString("functionID", w[1]);
            b.putString("functionName", w[2]);
        } else if (p[0].equals("hedge")) {
            ArrayList<String[]> rows = new ArrayList<>();
            rows.add("03011P_台積電元大5A售01_1.85_3_5550_5.1_120".split("_"));
            b.putString("itemID", p[1]);
            b.putString("type", "2");
            b.putString("date", "0");
            b.putString("trade_unit", "0");
            b.putString("item_unit", "1");
            b.putSerializable("hedgeItem", rows);
            b.putInt("hedgCount", rows.size());
        }
        return b;
    }

    static Bundle itemSet(STKItem item) {
        ArrayList<STKItem> set = new ArrayList<>();
        set.add(item);
        Bundle b = new Bundle();
        b.putParcelableArrayList("ItemSet", set);
        b.putInt("ItemPosition", 0);
        return b;
    }

    static Bundle event(String event, Bundle config) {
        Bundle b = new Bundle();
        b.putString("FunctionType", "EventManager");
        b.putString("FunctionEvent", event);
        if (config != null) {
            b.putBundle("Config", config);
        }
        return b;
    }

    private final String event;
    private final String config;
    private final String fragment;
    private final String text;
    private StandInServers servers;

    public DetailOptionsStockInfoPagesTest(String event, String config, String fragment, String text) {
        this.event = event;
        this.config = config;
        this.fragment = fragment;
        this.text = text;
    }

    @Before
    public void start() throws Exception {
        // pages that earlier tests left open in this JVM stay registered for quote events
        PushManager.getInstance().release();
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
        if ("composite".equals(config)) {
            AppRunner.open(main, event("NewStockDetail", itemSet(quote("2330"))));
            Bundle composite = new Bundle();
            composite.putBoolean("Composite", true);
            AppRunner.open(main, event(event, composite));
        } else if (config != null && config.startsWith("option:")) {
            Bundle b = new Bundle();
            b.putStringArrayList("functionIDs", new ArrayList<>(Arrays.asList(config.substring(7))));
            b.putStringArrayList("functionNames", new ArrayList<>(Arrays.asList("台指選擇權")));
            AppRunner.open(main, event(event, b));
        } else if (config != null && config.startsWith("pager:")) {
            // the stock detail's "ViewPage": the area's function codes, the page to start at, the area
            Bundle b = new Bundle();
            b.putStringArray("FunctionArray", config.substring(6).split(","));
            b.putInt("ViewPagerPosition", 0);
            b.putInt("Area", 0);
            b.putBoolean("Medium", true);
            b.putBoolean("Composite", true);
            AppRunner.open(main, event(event, b));
        } else if (config != null && config.startsWith("sent:")) {
            AppRunner.open(main, event(event, sent(config.substring(5))));
        } else if (config != null && config.startsWith("native:")) {
            Bundle b = new Bundle();
            String[] part = (config + ":2330").split(":");
            b.putString("functionID", part[1]);
            b.putString("functionItem", part[1]); // as the menus send it: the item names its template
            b.putString("functionName", event);
            b.putString("stkID", part[2]);
            // the stock as the detail page that sends the event holds it (its market type picks the menu)
            STKItem item = quote(part[2]);
            if (item != null) {
                b.putParcelable("stkItem", item);
            }
            AppRunner.open(main, event(event.split(" ")[0], b));
        } else if ("stkItem".equals(config)) {
            Bundle b = new Bundle();
            b.putParcelable("stkItem", quote("2330"));
            AppRunner.open(main, event(event, b));
        } else {
            AppRunner.open(main, event(event, config == null ? null : itemSet(quote("2330"))));
        }
        assertEquals(fragment, main.getCurrentFragment().getClass().getSimpleName());
        assertTrue(texts(main), waitForText(main, text));
    }
}
