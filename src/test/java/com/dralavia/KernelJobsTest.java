package com.dralavia;

import static com.dralavia.ToolsEasyQuoteListsPagesTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.drateto.function.KeyEventHub;
import com.drateto.function.NewsDetailFragment2;
import com.drateto.function.NewsListFragment;
import com.drateto.function.NewsListFragment5;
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

/** The kernel's jobs (issue 19), each tried from the main menu through the main activity's dispatch. */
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

    private static void clickRow(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        AppRunner.idle();
    }

    /** 主選單(TV) opens the TV main menu with its left menu; its news pages report to the hub. */
    @Test
    public void tvMainMenuShowsLeftMenuAndItsPagesReportToTheHub() throws Exception {
        MyDrateto main = AppRunner.launch();
        ViewGroup titles = main.findViewById(R.id.menu_title_layout);
        titles.getChildAt(1).performClick();
        AppRunner.idle();
        GridView items = main.findViewById(R.id.menu_item_grid);
        items.performItemClick(items.getChildAt(0), 0, items.getItemIdAtPosition(0));
        AppRunner.idle();
        KeyEventHub hub = (KeyEventHub) main.getCurrentFragment();
        ListView left = hub.q1().findViewById(R.id.leftmain_listview);
        assertTrue(AppRunner.screenText(main), AppRunner.screenText(main).contains("理財消息"));
        // 理財消息: the finance news list in the hub's center area
        clickRow(left, 3);
        assertTrue(AppRunner.screenText(main), waitForText(main, "台積電法說會釋出正向展望"));
        assertEquals(NewsListFragment5.class, hub.Q0().Y(R.id.tv_Center_layout).getClass());
        // the watch list's 個股新聞 entry hands the hub the stock; its news list reports a tap to the hub
        Intent news = new Intent();
        Bundle b = new Bundle();
        b.putBoolean("isToStocksNews", true);
        b.putString("EventType", "TVStocksNews");
        STKItem item = new STKItem();
        item.code = "2330";
        item.name = "台積電";
        item.marketType = "01";
        b.putParcelable("stkItem", item);
        news.putExtra("EventChange", b);
        hub.H1(0, 1, news);
        AppRunner.idle();
        Fragment list = hub.Q0().Y(R.id.tv_Center_layout);
        assertEquals(NewsListFragment.class, list.getClass());
        assertTrue(AppRunner.screenText(main), waitForText(main, "2026/12/14 08:30"));
        java.util.List<ListView> lists = new java.util.ArrayList<>();
        LoginRulesTest.collect(list.q1(), ListView.class, lists);
        clickRow(lists.get(0), 0);
        assertEquals(NewsDetailFragment2.class, hub.Q0().Y(R.id.tv_Center_layout).getClass());
        assertTrue(AppRunner.screenText(main), waitForText(main, "12/14 08:30"));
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
        android.view.View bar = main.h1().getCustomView();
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
        assertTrue(main.h1().getCustomView() != null);
        back(main);
        assertEquals(ThemedMenu.class, main.getCurrentFragment().getClass());
        assertEquals(null, main.h1().getCustomView());
        openMenuItem(main, 3, 1);
        assertTrue(main.h1().getCustomView() != null);
        AppRunner.open(main, event("Menu", new Bundle()));
        assertEquals(ThemedMenu.class, main.getCurrentFragment().getClass());
        assertEquals(null, main.h1().getCustomView());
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
        LoginRulesTest.collect(main.getCurrentFragment().q1(), android.webkit.WebView.class, views);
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
        main.h1().getCustomView().findViewById(R.id.actionbar_right).performClick();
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

    private static void back(MyDrateto main) {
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
