package com.dralavia;

import static com.dralavia.ToolsEasyQuoteListsPagesTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;


import com.drateto.function.KeyEventHub;
import com.drateto.function.NewsDetailFragment2;
import com.drateto.function.object.AppState;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.PushManager;
import com.drateto.variable.object.STKItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServers;

/** The kernel's jobs, each tried from the main menu through the main activity's dispatch. */
@RunWith(RobolectricTestRunner.class)
public class KernelJobsTest {

    private StandInServers servers;

    @Before
    public void start() throws Exception {
        PushManager.getInstance().release();
        servers = StandInServers.start();
    }

    @After
    public void stop() {
        // a new process starts without the last test's push message
        AppState.store.remove(ArgumentKeys.BundleKeys.NOTIFICATION);
        AppState.pendingLoginEvent = false;
        PushManager.getInstance().release();
        PublishTelegram.getInstance().reset();
        servers.stop();
    }

    /**
     * 主選單(TV)'s left area shows its sub-lists: 理財消息's news kinds (美股新聞), 首頁's watch groups, whose stocks
     * (2330, 2317) give the stock menu (個股新聞 and its article, 選股雷達, 國際市場編輯); 理財's rows give the
     * stock's menu, a second row's replacing the first's (back returns to 理財's markets).
     */
    @Test
    public void tvMainMenuLeftAreaShowsItsSubPages() throws Exception {
        MyDrateto main = AppRunner.launch();
        com.drateto.function.util.CustomListDb.saveContent(main, "1", "2330,2317,");
        ConfigReachTest.tap(main, 1, "主選單(TV)");
        KeyEventHub hub = (KeyEventHub) main.getCurrentFragment();
        press(main, "理財消息", "美股新聞");
        assertTrue(AppRunner.screenText(main), waitForText(main, "蘋果新品帶動股價"));
        back(main);
        press(main, "首頁", "自選群組一", "台積電", "個股新聞", "2026/12/14 08:30");
        assertEquals(NewsDetailFragment2.class, hub.getChildFragmentManager().findFragmentById(R.id.tv_Center_layout).getClass());
        assertTrue(AppRunner.screenText(main), AppRunner.screenText(main).contains("下\n一\n則"));
        back(main);
        press(main, "自選群組一", "鴻海", "個股新聞");
        assertTrue(AppRunner.screenText(main), waitForText(main, "2026/12/14 09:15\n鴻海十一月營收年增\n上"));
        press(main, "選股雷達");
        assertEquals("TvComplexFragment", hub.getChildFragmentManager().findFragmentById(R.id.tv_Center_forComplex_layout).getClass().getSimpleName());
        press(main, "國際市場編輯");
        assertTrue(AppRunner.screenText(main), waitForText(main, "刪除\n01\n02\n台積電\n鴻海"));
        back(main);
        back(main);
        press(main, "理財", "道瓊工業指數", "日經225指數");
        assertTrue(AppRunner.screenText(main), AppRunner.screenText(main).startsWith("個股詳細\n技術線圖\n加入自選股\n"));
        back(main);
        assertTrue(AppRunner.screenText(main), AppRunner.screenText(main).startsWith("美股\n港股"));
    }

    /** 主選單(TV) → 首頁 → 自選群組一 → 鴻海 → 個股新聞: its only article offers no 下一則. */
    @Test
    public void tvSingleNewsArticleHasNoNext() throws Exception {
        MyDrateto main = AppRunner.launch();
        com.drateto.function.util.CustomListDb.saveContent(main, "1", "2317,");
        ConfigReachTest.tap(main, 1, "主選單(TV)");
        press(main, "首頁", "自選群組一", "鴻海", "個股新聞", "2026/12/14 09:15");
        assertFalse(main.findViewById(R.id.detailpage_down_btn).isEnabled());
    }

    /** Taps each shown text in turn, once it shows. */
    static void press(MyDrateto main, String... texts) throws Exception {
        for (String text : texts) {
            waitForText(main, text + "\n");
            assertTrue(text + "\n" + AppRunner.screenText(main), ConfigReachTest.click(main.getWindow().getDecorView(), text));
            AppRunner.idle();
        }
    }

    /** The smart-pick next-step page keeps its bar (儲存), and 儲存 returns to the smart-pick main page. */
    @Test
    public void smartPickNextStepSavesBackToItsMainPage() throws Exception {
        MyDrateto main = AppRunner.launch();
        openMenuItem(main, 1, 4);
        assertEquals("SmartChooseMainPage", main.getCurrentFragment().getClass().getSimpleName());
        // 下一步 of the add page (SmartAddChooseFragment) sends the new group's conditions
        com.drateto.variable.object.SmartFace face = new com.drateto.variable.object.SmartFace();
        face.name = "我的選股";
        face.id = "1";
        java.util.ArrayList<com.drateto.variable.object.SmartFace> faces = new java.util.ArrayList<>();
        faces.add(face);
        Bundle config = new Bundle();
        config.putParcelableArrayList("SmartEditConditionList", faces);
        config.putInt("SMART_SAVED_GROUP_COUNT", 0);
        config.putBoolean("SMART_SAVED_GROUP_BOL", false);
        config.putBoolean("SMART_OTHER_PAGE_ENTER", false);
        config.putBoolean("isAddStock", true);
        AppRunner.open(main, event("SmartGroupChangeFram", config));
        assertEquals("SmartEditFragment", main.getCurrentFragment().getClass().getSimpleName());
        assertTrue(AppRunner.screenText(main), waitForText(main, "台積電"));
        assertTrue(AppRunner.screenText(main), LoginRulesTest.click(main.getWindow().getDecorView(), "儲存"));
        AppRunner.idle();
        assertEquals("SmartChooseMainPage", main.getCurrentFragment().getClass().getSimpleName());
        assertTrue(AppRunner.screenText(main), waitForText(main, "我的選股"));
    }

    /** The stock detail frame keeps the bar it set (back, stock, 功能); 功能 lists the frame's pages. */
    @Test
    public void stockDetailFrameKeepsItsBarAndMenu() throws Exception {
        MyDrateto main = AppRunner.launch();
        java.util.ArrayList<STKItem> set = new java.util.ArrayList<>();
        set.add(new STKItem("2330", "台積電"));
        set.add(new STKItem("2317", "鴻海"));
        for (STKItem item : set) {
            item.marketType = "01";
        }
        Bundle config = new Bundle();
        config.putParcelableArrayList("ItemSet", set);
        config.putInt("ItemPosition", 1);
        config.putParcelable("stkItem", set.get(1));
        AppRunner.open(main, event("NewStockDetail", config));
        android.view.View bar = main.getSupportActionBar().getCustomView();
        assertTrue(bar != null && bar.findViewWithTag("BtnMenu") != null);
        assertTrue(LoginRulesTest.click(bar, "功能"));
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView choices = DetailOptionsRulesTest.listIn(menu.getWindow().getDecorView());
        assertEquals("最佳五檔", choices.getAdapter().getItem(3));
        assertEquals("個股資訊", choices.getAdapter().getItem(6));
    }

    /** Back from 系統設定, or its Menu event, shows the main menu without the page's bar. */
    @Test
    public void mainMenuDropsThePageBar() throws Exception {
        MyDrateto main = AppRunner.launch();
        openMenuItem(main, 3, 1);
        assertTrue(AppRunner.screenText(main), AppRunner.screenText(main).contains("系統設定"));
        assertTrue(main.getSupportActionBar().getCustomView() != null);
        back(main);
        assertEquals(ThemedMenu.class, main.getCurrentFragment().getClass());
        assertEquals(null, main.getSupportActionBar().getCustomView());
        openMenuItem(main, 3, 1);
        assertTrue(main.getSupportActionBar().getCustomView() != null);
        AppRunner.open(main, event("Menu", new Bundle()));
        assertEquals(ThemedMenu.class, main.getCurrentFragment().getClass());
        assertEquals(null, main.getSupportActionBar().getCustomView());
    }

    /** GetServer from the running app asks the server list again and goes on past 程式初始化中…. */
    @Test
    public void getServerGoesOnInARunningApp() throws Exception {
        MyDrateto main = AppRunner.launch();
        AppRunner.open(main, event("GetServer", new Bundle()));
        // the login flow's security check passes and the flow reaches the notice page
        assertTrue(AppRunner.screenText(main), waitForText(main, "證券商公告"));
        assertEquals("WebPageFragment", main.getCurrentFragment().getClass().getSimpleName());
    }

    /** A push message opens its detail page, on a cold start and on the running app. */
    @Test
    public void pushMessageOpensItsPage() throws Exception {
        org.robolectric.android.controller.ActivityController<MyDrateto> app =
                Robolectric.buildActivity(MyDrateto.class, message("M0001", "01")).setup();
        // the login flow shows its notice, then the message
        assertTrue(AppRunner.screenText(app.get()), waitForText(app.get(), "證券商公告"));
        back(app.get());
        assertTrue(messageShown(app.get(), "行動下單服務將於週六凌晨進行系統維護"));
        // the running app brought forward with another message opens it at once
        back(app.get());
        app.newIntent(message("M0003", "02"));
        assertTrue(messageShown(app.get(), "買進 1 張已成交"));
    }

    /** A stock's pushed price alert, once its message is read, leaves that stock's unread pushes. */
    @Test
    public void pushMessageReadLeavesItsStocksPushes() throws Exception {
        Bundle alert = new Bundle();
        alert.putString("SN", "M0005");
        alert.putString("TYPE", "03");
        Bundle pushData = new Bundle();
        pushData.putParcelableArrayList("2454", new java.util.ArrayList<>(java.util.Collections.singletonList(alert)));
        AppState.data.putBundle("PUSH_DATA", pushData);
        try {
            org.robolectric.android.controller.ActivityController<MyDrateto> app =
                    Robolectric.buildActivity(MyDrateto.class).setup();
            app.newIntent(message("M0005", "03").putExtra("ITEM_CODE", "2454"));
            assertTrue(messageShown(app.get(), "已達您設定的價格"));
            assertEquals(0, pushData.getParcelableArrayList("2454").size());
        } finally {
            AppState.data.remove("PUSH_DATA");
        }
    }

    /** A message that needs the sign-in goes through the login flow on a running app that is not signed in. */
    @Test
    public void pushMessageNeedingSignInStartsTheLoginFlow() throws Exception {
        org.robolectric.android.controller.ActivityController<MyDrateto> app =
                Robolectric.buildActivity(MyDrateto.class).setup();
        assertEquals(ThemedMenu.class, app.get().getCurrentFragment().getClass());
        app.newIntent(message("M0003", "02").putExtra("LOGIN", true));
        assertTrue(AppRunner.screenText(app.get()), waitForText(app.get(), "證券商公告"));
        assertTrue(AppState.store.getBundle(ArgumentKeys.BundleKeys.NOTIFICATION).getBoolean("LOGIN"));
    }

    private static Intent message(String sn, String type) {
        return new Intent(RuntimeEnvironment.getApplication(), MyDrateto.class)
                .putExtra("MESSAGE_TYPE", "MAIL").putExtra("SN", sn).putExtra("TYPE", type)
                .putExtra("MESSAGE", "通知").putExtra("LOGIN", false);
    }

    /** The message's detail page shows the stand-in's text of the message. */
    private static boolean messageShown(MyDrateto main, String text) throws Exception {
        waitForText(main, "個人訊息");
        assertEquals("PersonalMessageDetailFragment", main.getCurrentFragment().getClass().getSimpleName());
        java.util.List<android.webkit.WebView> views = new java.util.ArrayList<>();
        LoginRulesTest.collect(main.getCurrentFragment().getView(), android.webkit.WebView.class, views);
        for (int i = 0; i < 30; i++) {
            org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL page = org.robolectric.Shadows.shadowOf(views.get(0)).getLastLoadDataWithBaseURL();
            if (page != null && page.data.contains(text)) {
                return true;
            }
            Thread.sleep(100);
            AppRunner.idle();
        }
        return false;
    }

    /** Events that had no row open the page their senders' config fits. */
    @Test
    public void eventsOpenTheirSendersPages() throws Exception {
        MyDrateto main = AppRunner.launch();
        // the portrait funds flow's rotate button
        Bundle flow = new Bundle();
        flow.putString("MarketType", "01ZZ");
        flow.putString("FunctionName", "上市資金流向");
        AppRunner.open(main, event("IndexFundsFlowPortrait", flow));
        main.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_right).performClick();
        AppRunner.idle();
        assertEquals("FundsFlowFragment", main.getCurrentFragment().getClass().getSimpleName());
        assertTrue(AppRunner.screenText(main), waitForText(main, "台積電"));
        // the classic detail's 詳細編輯
        AppRunner.open(main, event("NewStockDetailSetting", new Bundle()));
        assertEquals("StockDetailLayoutEditFragment", main.getCurrentFragment().getClass().getSimpleName());
        // a forum author's 個人資料
        Bundle author = new Bundle();
        author.putInt("selectItem", 0);
        author.putString("code", "stock_2330");
        author.putString("name", "台積電吧");
        AppRunner.open(main, event("Gubauser_detial", author));
        assertEquals("ForumAuthorFragment", main.getCurrentFragment().getClass().getSimpleName());
        assertTrue(AppRunner.screenText(main), waitForText(main, "關注的人"));
        // the quote menus' sub-brokerage order button, signed in
        LoginRulesTest.submitLogin(main, "D423456789", "efgh");
        AppRunner.open(main, event("SubBrokerageOrder", new Bundle()));
        assertEquals("NewOrderFrame", main.getCurrentFragment().getClass().getSimpleName());
        assertTrue(AppRunner.screenText(main), waitForText(main, "9900002"));
    }

    private static Bundle event(String name, Bundle config) {
        Bundle b = new Bundle();
        b.putString("FunctionType", "EventManager");
        b.putString("FunctionEvent", name);
        b.putBundle("Config", config);
        return b;
    }

    static void back(MyDrateto main) {
        main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
        AppRunner.idle();
    }

    /** Taps the main menu's item of a title. */
    private static void openMenuItem(MyDrateto main, int title, int item) {
        ViewGroup titles = main.findViewById(R.id.menu_title_layout);
        titles.getChildAt(title).performClick();
        AppRunner.idle();
        GridView items = main.findViewById(R.id.menu_item_grid);
        items.performItemClick(items.getChildAt(item), item, items.getItemIdAtPosition(item));
        AppRunner.idle();
    }
}
