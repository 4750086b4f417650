package com.dralavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PropertyLoader;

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

/** Opens each page of the parts "detail", "options" and "stockinfo" by its FunctionEvent, with the config its senders pass. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class DetailOptionsStockInfoPagesTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> pages() {
        return Arrays.asList(new Object[][] {
            // list pages hand the quoted item as ItemSet / ItemPosition
            {"BestFiveFrame", "itemSet", "BestFiveFragment2", "台積電(2330)"},
            {"StockDetail", "itemSet", "BestFiveFragment2", "台積電(2330)"},
            {"NewStockDetail", "itemSet", "BestFiveFragment2", "台積電(2330)"},
            {"NoteBook", "itemSet", "StockNoteFragment", "筆記本"},
            {"AddNote", "itemSet", "NoteEditFragment", "新增筆記"},
            {"StockDetailLayoutEdit", "itemSet", "StockDetailLayoutEditFragment", "版面設定"},
            // the warrant underlyings come from the stand-in's WTARGET
            {"StockOptionTarget", null, "StockOptionTargetFragment", "半導體"},
            {"StockWarrantRiskHedging", null, "RiskHedgingFragment", "風險對沖"},
            {"ExcludeDRCalculatorV3", null, "ExcludeDrcCalculatorFragment2", "除權息參考價"},
            {"WarrantFilter", null, "WarrantFilterFragment", "發行券商"},
            {"WarrantPopularRank", null, "WarrantHotRankFragment", "成交量排行"},
            {"StockOptionCalculator", null, "WarrantCalculatorFragment", "權證代碼/名稱"},
            {"PATENT", null, "PatentInfoFragment", "行動裝置即時報價系統"},
            {"FinanceAnalysis", "itemSet", "FinanceAnalysisFragment", "財務分析"},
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
        servers = StandInServers.start();
    }

    @After
    public void stop() {
        servers.stop();
    }

    @Test
    public void opensPage() throws Exception {
        MyDrateto main = AppRunner.launch();
        AppRunner.open(main, event(event, config == null ? null : itemSet(quote("2330"))));
        assertEquals(fragment, main.getCurrentFragment().getClass().getSimpleName());
        assertTrue(AppRunner.screenText(main), ToolsEasyQuoteListsPagesTest.waitForText(main, text));
    }
}
