package com.dralavia;

import com.drateto.telegram.publish.PublishTelegram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.drateto.function.object.AppState;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.function.util.FunctionUtil;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.PushManager;
import com.drateto.variable.object.ParcelStringArray;
import com.drateto.variable.object.STKItem;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import stubs.server.StandInServers;

/** Opens each news and chart page by its FunctionEvent, with the config its senders pass. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class NewsChartsPagesTest {

    static final String TSMC_NEWS = "台積電法說會釋出正向展望";

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> pages() {
        return Arrays.asList(new Object[][] {
            // the stock pages share their item; the news list asks the stand-in for the stock's news
            {"NewsList", composite(), "StockNewsListFragment", TSMC_NEWS},
            {"StockNewsList", composite(), "StockNewsListFragment", TSMC_NEWS},
            {"StockNewsDetail", stockNewsDetail(), "NewsDetailFragment", TSMC_NEWS},
            {"FinanceNewsList", of("FunctionID", "NEWS_TW_TW", "FunctionName", "台股新聞"), "NewsListFragment4", "鴻海十一月營收年增"},
            {"FinanceNewsDetail", financeNewsDetail(), "FinanceNewsDetailFragment", TSMC_NEWS},
            {"F10", f10(), "NewsListFragment6", "公司基本資料"},
            // the TV main menu's news pages, as KeyEventHub passes them on to its center area
            {"TVFinanceNewsList", of("FunctionID", "NEWS_TW_TW", "FunctionName", "台股新聞"), "NewsListFragment5", "鴻海十一月營收年增"},
            {"TVNewsDetail", tvNewsDetail(), "NewsDetailFragment4", TSMC_NEWS},
            {"TVStocksNews", tvStocksNews(), "NewsListFragment", TSMC_NEWS},
            {"TVStockNewsDetail", tvStockNewsDetail(), "NewsDetailFragment2", TSMC_NEWS},
            {"Gubastock", guba(), "GubaFragment", "先進製程需求強，明年看好"},
            // the topic page still shows its own sample rows; its title is the bar the sender names
            {"Gubacontent", guba(), "GubaContentFragment", "台積電吧"},
            {"Gubapost", guba(), "GubaPostFragment", "發表文章"},
            {"Gubaregister", null, "GubaRegisterFragment", "快速註冊"},
            {"ShowHtmlPage", web("/index.html", "網頁"), "ShowWebView", "網頁"},
            {"ShowWebView", web("/index.html", "網頁"), "ShowWebView", "網頁"},
            {"ShowWebUrl", web("/index.html", "網頁"), "ShowWebView", "網頁"},
            {"ShowTradeWebUrl", web("/index.html", "網頁"), "ShowWebView", "網頁"},
            {"SECURITIES_NOTIFICATION", securities(), "WebPageFragment", "登入公告"},
            {"CooperationAreaDetail", of("Title", "合作券商專區", "Url", "https://pda.broker-host.example/coop/broker.html"), "CooperationAreaDetail", "合作券商專區"},
            {"CooperationAreaSubMenu", of("Title", "基金專區", "Code", "FUND"), "CooperationSubMenuFragment", "境內基金"},
            {"OverSeaSubMenu", oversea(), "OverSeaSubMenuFragment", "美國股市"},
            {"MinutePrice", composite(), "MinutePriceFragment", "582.00"},
            {"JiangBoDiagram", of("FunctionTitle", "漲跌家數"), "JbDiagramFragment", "漲跌家數"},
            // the item the sender passes is shared first; the diagram shows its name
            {"TechniqueDiagram", tvStocksNews(), "TechDiagramFragment", "台積電"},
            {"RTDiagram", tvStocksNews(), "RTDiagramFragment", "台積電"},
            // as BaseStockOptionList sends it: the stock as "stkItem"
            {"TrendAnalysis", tvStocksNews(), "TrendAnalysisFragment", "趨勢分析"},
            {"FinanceKBar", null, "SystemSettingCustomFragment", "系統設定"},
            {"FinanceInOut", null, "SystemSettingCustomFragment", "系統設定"},
            // as SystemSettingCustomFragment sends it: the setting item's name is the title
            {"CSCenter", of("functionName", "客服中心", "functionID", "CSCenter"), "WebPageFragment2", "客服中心"},
        });
    }

    static Bundle of(String... kv) {
        Bundle b = new Bundle();
        for (int i = 0; i < kv.length; i += 2) {
            b.putString(kv[i], kv[i + 1]);
        }
        return b;
    }

    /** The stock detail pages open their sub pages inside themselves, as "Composite" ones. */
    static Bundle composite() {
        Bundle b = new Bundle();
        b.putBoolean("Composite", true);
        return b;
    }

    static STKItem tsmc() {
        STKItem item = new STKItem("2330", "台積電");
        item.marketType = "01";
        item.yesterdayClose = "580.00";
        item.deal = "588.00";
        item.volume = "25431";
        return item;
    }

    static Bundle stockNewsDetail() {
        ArrayList<ParcelStringArray> rows = new ArrayList<>();
        rows.add(new ParcelStringArray(new String[] {"12/14 08:30", "N0001", "TW", "2330", TSMC_NEWS, "財經日報"}));
        Bundle b = new Bundle();
        b.putParcelable("stkItem", tsmc());
        b.putParcelableArrayList("NewsData", rows);
        b.putInt("NewsDataPosition", 0);
        b.putString("TitleName", "台積電");
        return b;
    }

    static Bundle financeNewsDetail() {
        Bundle b = of("TitleName", "台股新聞", "functionID", "NEWS_TW_TW");
        b.putInt("newsIndex", 0);
        b.putByteArray("rawData", ("#RESULT=000;COUNT=1;TOTAL=1\nDATETIME=20261214083000;ID=N0001;CAT=TW;CODE=2330;TITLE="
                + TSMC_NEWS + ";SOURCE=財經日報").getBytes(StandardCharsets.UTF_8));
        return b;
    }

    static Bundle tvNewsDetail() {
        Bundle b = financeNewsDetail();
        b.putString("NewsMarket", "NEWS_TW_TW");
        return b;
    }

    static Bundle tvStocksNews() {
        Bundle b = new Bundle();
        b.putParcelable("stkItem", tsmc());
        return b;
    }

    static Bundle tvStockNewsDetail() {
        Bundle b = financeNewsDetail();
        b.putInt("NewsDataPosition", 0);
        return b;
    }

    static Bundle f10() {
        Bundle b = new Bundle();
        b.putStringArray("F10_Code", new String[] {"F10_01", "F10_02"});
        b.putStringArray("F10_Name", new String[] {"公司基本資料", "財務資料"});
        return b;
    }

    static Bundle guba() {
        Bundle b = of("code", "stock_2330", "name", "台積電吧");
        b.putInt("selectItem", 0);
        return b;
    }

    static Bundle web(String path, String title) {
        return of("webviewrul", "https://pda.broker-host.example" + path, "webviewtitle", title);
    }

    static Bundle securities() {
        Bundle b = new Bundle();
        b.putStringArray("Param", new String[] {"https://pda.broker-host.example/index.html", "登入公告"});
        return b;
    }

    static Bundle oversea() {
        Bundle b = of("TitleName", "海外市場");
        b.putStringArray("Name", new String[] {"美國股市", "香港股市"});
        b.putStringArray("Value", new String[] {"US", "HK"});
        b.putStringArray("Market", new String[] {"US", "HK"});
        return b;
    }

    private final String event;
    private final Bundle config;
    private final String fragment;
    private final String text;
    private StandInServers servers;

    public NewsChartsPagesTest(String event, Bundle config, String fragment, String text) {
        this.event = event;
        this.config = config;
        this.fragment = fragment;
        this.text = text;
    }

    @Before
    public void start() throws Exception {
        // pages that earlier tests left open in this JVM stay registered for quote events; a fresh start has none
        PushManager.getInstance().release();
        servers = StandInServers.start();
    }

    @After
    public void stop() throws InterruptedException {
        if ("Gubacontent".equals(event)) {
            // the topic row fetches its author's picture in the background: it lands before the servers stop
            for (int i = 0; i < 20; i++) {
                Thread.sleep(50);
                AppRunner.idle();
            }
        }
        PushManager.getInstance().release();
        // drop the app's connections first, so closing the servers calls back no page
        PublishTelegram.getInstance().reset();
        servers.stop();
    }

    @Test
    public void opensPage() throws Exception {
        MyDrateto main = AppRunner.launch();
        // as the stock detail pages do before they open their sub pages
        FunctionUtil.getSharedArguments().putParcelable(ArgumentKeys.Keys.STOCK_ITEM, tsmc());
        FunctionUtil.getSharedData().putParcelable(ArgumentKeys.BundleKeys.STK_ITEM, tsmc());
        Bundle b = new Bundle();
        b.putString("FunctionType", "EventManager");
        b.putString("FunctionEvent", event);
        if (config != null) {
            b.putBundle("Config", new Bundle(config));
        }
        AppRunner.open(main, b);
        if (config != null && config.getBoolean("Composite")) {
            // the stock detail page tells the pages inside it that their window is set
            AppState.observers.notifyObservers(EnumSet.ObserverType.WINDOW_CHANGE, new Bundle(), null);
        }
        assertEquals(fragment, main.getCurrentFragment().getClass().getSimpleName());
        assertTrue(AppRunner.screenText(main), ToolsEasyQuoteListsPagesTest.waitForText(main, text));
    }
}
