/*
 * Launches the app once per row of pages(), sends it an EventManager bundle carrying the row's
 * FunctionEvent and, when present, its Config bundle, then checks the current fragment's simple
 * class name and waits for the row's text to show. Every run starts its own StandInServers in
 * start() and stops them in stop(), after the app's telegram connections are reset. The static
 * builders make the Config bundles that some pages read. waitForText alternates moving the main
 * looper's clock with real sleeps, so answers from the network thread can land.
 */
package com.dralavia;

import com.drateto.telegram.publish.PublishTelegram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.drateto.variable.object.SmartFace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import stubs.server.StandInServers;

/** Opens each easy-mode, tool and quote list page by its FunctionEvent, as its senders do. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ToolsEasyQuoteListsPagesTest {

    /**
     * Each row is {event, config or null, expected fragment simple name, text that must show}; the
     * "{0}" name labels each run by its event.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> pages() {
        // A row with a null config gets no "Config" entry at all in opensPage, rather than an
        // empty bundle.
        return Arrays.asList(new Object[][] {
            {"EasyMenu", null, "MenuFragment", "大盤籌碼總覽"},
            {"HomePage", null, "HomePageFragment", "三大法人"},
            {"SelfChoose", null, "EasySelfChooseFragment", "自選"},
            // the market tab's grids: the listed stocks' quotes of the stand-in's stocks.csv
            {"EasyPrice", null, "EasyPriceFragment", "588.00"},
            {"EasyInformation", null, "InformationFragment", "最新新聞"},
            {"AboutMe", null, "EasyHomeFragment", "主題顏色"},
            {"SelfEditEasyFram", null, "EasyHomeFragment2", "自選管理"},
            {"EditEasyManager", null, "EasyEditFragment", "資訊管理"},
            {"L_MB_MTK1", news("L_MB_MTK1"), "NewsFragment", "公司公告：年終系統維護時間"},
            {"L_MB_MTK2", news("L_MB_MTK2"), "NewsFragment", "公司公告：新增海外市場報價"},
            {"L_MB_MTK_CONTENT", article(), "NewsDetailFragment3", "本公司將於十二月二十日"},
            {"InvestCalculating", null, "InvestCalculatingFragment", "投資試算"},
            {"InvestCalculatingV3", null, "InvestCalculatingFragment2", "除權息計算機"},
            {"InvestAddProduct", null, "InvestCalcFragment", "買進"},
            {"InvestClosePosition", closeConfig(), "InvestCalculatingAddProductFragment", "台積電"},
            {"InvestRealizeColumn", null, "RealizeColumnSettingFragment", "已實現損益欄位"},
            {"InvestUnrealizeColumn", null, "UnrealizeColumnSettingFragment", "未實現損益欄位"},
            {"InvestSearch", null, "InvestSearchFrame", "商品搜尋"},
            {"FinanceTools", null, "FinanceToolsFragment", "理財工具"},
            {"SmartCustomPage", null, "SmartChooseFragment", "選股策略"},
            {"SmartFeaturedPage", null, "SmartChooseFragment2", "選股說明"},
            {"SmartIndexFlagPage", null, "SmartIndexFlagFragment", "籌碼"},
            {"SmartChooseAdd", null, "SmartAddChooseFragment", "選股名稱"},
            {"SmartChooseEdit", smartEditConfig(), "SmartEditGroup", "選股群組"},
            {"SmartGroupChangeFram", smartChangeConfig(), "SmartEditFragment", "多頭排列"},
            {"SmartGroupHistoryFragment", null, "SmartHistoryFragment", "汰除"},
            {"SmartChooseStockV3", null, "SmartChooseStockFragment", "策略選股"},
            {"SmartChooseStockV4", null, "SmartChooseStockFragment2", "策略選股"},
            {"TypeQuoteHK", null, "ServiceMenuFragment", "香港主板"},
            {"TypeQuoteUS", null, "QuoteMenuFragment", "那斯達克"},
            {"TypeQuoteCN", null, "QuoteMenuPage", "深圳"},
            {"TypeQuoteListFrame", null, "QuoteListFragment2", "搜尋"},
            {"TypeQuoteFrameStageThree", stageThreeConfig(), "TypeQuoteFragment2", "上證A股"},
            {"FinanceListEditManager", listEditConfig(), "FinanceListEditFragment", "台積電"},
            {"InternationalListEditManager", internationalConfig(), "InternationalEditFragment", "道瓊"},
            {"FinanceListColumn", null, "FinanceColumnSettingFragment", "恢復預設"},
            {"AddCustomList", null, "AddCustomListFragment", "加入自選"},
            {"CrossExchangeV2", null, "CrossExchangeFragment", "美元"},
            {"OddFinanceListManager", oddConfig(), "FinanceListManagerV2", "台積電"},
            {"FinanceListManager", marketListConfig(), "FinanceListManager", "台積電"},
            {"SmartChooseMain", null, "SmartChooseMainPage", "選股策略"},
            {"TVComplexPrice", tvConfig(), "TvComplexFragment", "588.00"},
            // SelfChooseFragment sends it with no config; the page reads the group from the preferences
            {"TVFinanceListEdit", null, "TvFinanceListEdit", "排序"},
        });
    }

    /**
     * Sent as the bundle's "FunctionEvent", so the EventManager picks the page by this string.
     */
    private final String event;
    /**
     * Nested under "Config" only when non-null.
     */
    private final Bundle config;
    private final String fragment;
    private final String text;
    /**
     * Set afresh by start() for each run and closed by stop().
     */
    private StandInServers servers;

    /**
     * The runner passes each row's four values in this order.
     */
    public ToolsEasyQuoteListsPagesTest(String event, Bundle config, String fragment, String text) {
        this.event = event;
        this.config = config;
        this.fragment = fragment;
        this.text = text;
    }

    /**
     * Both announcement rows share functionName "公告"; only functionID differs, and that alone must
     * lead L_MB_MTK1 and L_MB_MTK2 to their different titles.
     */
    static Bundle news(String id) {
        Bundle b = new Bundle();
        b.putString("functionName", "公告");
        b.putString("functionID", id);
        return b;
    }

    /**
     * Title and content go in directly; the row's expected text "本公司將於十二月二十日" is the opening of
     * newsContent, so changing one means changing the other.
     */
    static Bundle article() {
        Bundle b = new Bundle();
        b.putString("functionName", "公告");
        b.putString("detailTitle", "公司公告：年終系統維護時間");
        b.putString("newsContent", "本公司將於十二月二十日進行系統維護，期間暫停服務。");
        b.putBoolean("isTitle", false);
        return b;
    }

    /**
     * A single product, serialized under "EditProduct"; the row expects its product name 台積電 to
     * show.
     */
    static Bundle closeConfig() {
        com.drateto.widget.invest.InvestProductDataObject p = new com.drateto.widget.invest.InvestProductDataObject();
        p.setProductId("2330");
        p.setProductName("台積電");
        p.setType("1");
        p.setCostPrice("500");
        p.setCurrPrice("588.00");
        p.setStockAmount("1000");
        p.setTotalCost("500713");
        Bundle b = new Bundle();
        b.putSerializable("EditProduct", p);
        return b;
    }

    /**
     * A one-element list with a single group; each call builds a new list, so the two configs
     * using it share no objects.
     */
    static ArrayList<SmartFace> faces() {
        SmartFace f = new SmartFace();
        f.id = "1";
        f.code = "1";
        f.name = "我的群組";
        f.stockCount = "4";
        ArrayList<SmartFace> list = new ArrayList<>();
        list.add(f);
        return list;
    }

    /**
     * Carries the face list under "EditAllData"; the row expects the group page's "選股群組" heading.
     */
    static Bundle smartEditConfig() {
        Bundle b = new Bundle();
        b.putParcelableArrayList("EditAllData", faces());
        return b;
    }

    /**
     * SmartEditPosition 0 indexes the only face from faces(); any larger value would point past
     * the list.
     */
    static Bundle smartChangeConfig() {
        Bundle b = new Bundle();
        b.putParcelableArrayList("SmartEditConditionList", faces());
        b.putInt("SmartEditPosition", 0);
        b.putBoolean("SMART_SAVED_GROUP_BOL", true);
        b.putBoolean("SMART_IS_SHOW_TOOLBAR", true);
        return b;
    }

    /**
     * The second-layer flag is set, and the row expects "上證A股" on the opened page.
     */
    static Bundle stageThreeConfig() {
        Bundle b = new Bundle();
        b.putString("MarketType", "0701");
        b.putString("FunctionName", "上海");
        b.putBoolean("isSecondLayer", true);
        b.putString("Market", "07");
        return b;
    }

    /**
     * GroupItemCode lists the codes in order, and GroupItemData holds one STKItem per code keyed
     * by that same code, so every code in the array has its item in the nested bundle.
     */
    static Bundle listEditConfig() {
        Bundle b = new Bundle();
        b.putString("Gid", "1");
        b.putString("GroupName", "自選1");
        b.putStringArray("GroupItemCode", new String[] {"2330", "2317"});
        Bundle items = new Bundle();
        for (String[] s : new String[][] {{"2330", "台積電"}, {"2317", "鴻海"}}) {
            com.drateto.variable.object.STKItem item = new com.drateto.variable.object.STKItem(s[0], s[1]);
            item.marketType = "01";
            items.putParcelable(s[0], item);
        }
        b.putParcelable("GroupItemData", items);
        return b;
    }

    /** As OddSectionTabFragment sends it: the odd-lot ranking tab, its second list picked. */
    static Bundle oddConfig() {
        Bundle b = new Bundle();
        b.putString("FunctionName", "盤中零股總量排行");
        b.putString("FunctionCode", "1");
        b.putString("FunctionType", "OddRanking");
        b.putBoolean("Custom", false);
        b.putStringArray("GroupCodeArray", new String[] {"0", "1", "2", "3"});
        b.putStringArray("GroupNameArray", new String[] {"盤中零股單量排行", "盤中零股總量排行", "盤中零股成交價差排行", "盤中零股成交價差%排行"});
        b.putInt("position", 1);
        return b;
    }

    /** As QuoteListFragment2 sends it: the listed market's stocks. */
    static Bundle marketListConfig() {
        Bundle b = new Bundle();
        b.putString("MarketType", "01");
        b.putString("FunctionName", "上市");
        return b;
    }

    /** As SelfChooseFragment sends it (選股雷達): the list and the shown stock. */
    static Bundle tvConfig() {
        // ItemPosition 0 points at the only item in ItemSet, 台積電, whose quote 588.00 the row
        // expects.
        ArrayList<com.drateto.variable.object.STKItem> items = new ArrayList<>();
        com.drateto.variable.object.STKItem item = new com.drateto.variable.object.STKItem("2330", "台積電");
        item.marketType = "01";
        items.add(item);
        Bundle b = new Bundle();
        b.putParcelableArrayList("ItemSet", items);
        b.putInt("ItemPosition", 0);
        b.putBoolean("isToComplex", true);
        return b;
    }

    /**
     * The original and shown name arrays are identical, so the editor starts with nothing renamed.
     */
    static Bundle internationalConfig() {
        Bundle b = new Bundle();
        b.putStringArray("OrignalInternationalName", new String[] {"道瓊", "那斯達克"});
        b.putStringArray("ShowInternationalName", new String[] {"道瓊", "那斯達克"});
        b.putString("InternationalGroupCode", "0501");
        return b;
    }

    /**
     * Servers are up before the app launches in opensPage, so its first requests find them.
     */
    @Before
    public void start() throws Exception {
        servers = StandInServers.start();
    }

    @After
    public void stop() {
        // drop the app's connections first, so closing the servers calls back no page
        PublishTelegram.getInstance().reset();
        servers.stop();
    }

    @Test
    public void opensPage() throws Exception {
        // Each run launches a new app instance against this run's servers.
        MyDrateto main = AppRunner.launch();
        Bundle b = new Bundle();
        b.putString("FunctionType", "EventManager");
        b.putString("FunctionEvent", event);
        if (config != null) {
            b.putBundle("Config", config);
        }
        // The outer bundle's FunctionType "EventManager" routes it, and FunctionEvent chooses the
        // page.
        AppRunner.open(main, b);
        // Only the simple class name is compared, and it is checked right after open returns,
        // before any waiting, so the page must already be current then.
        assertEquals(fragment, main.getCurrentFragment().getClass().getSimpleName());
        assertTrue(AppRunner.screenText(main), waitForText(main, text));
    }

    /** Lets the stand-in's answers arrive (they come on the network thread) until the text shows. */
    static boolean waitForText(MyDrateto main, String text) throws InterruptedException {
        // Up to 50 rounds of a 100 ms clock step plus a 100 ms sleep: about 5 s of page time and 5
        // s of wall time before returning false. The check follows the idle, so even a text
        // already shown costs one step.
        for (int i = 0; i < 50; i++) {
            // delayed steps of a page (e.g. a list's 100 ms request) run as the clock moves
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (AppRunner.screenText(main).contains(text)) {
                return true;
            }
            // Real time lets the network thread post its answers, which the next clock step then
            // runs.
            Thread.sleep(100);
        }
        return false;
    }
}
