package com.dralavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.drateto.function.Menu;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.PushManager;
import com.drateto.variable.object.trade.TradeManager;

import java.util.Arrays;
import java.util.Collection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import stubs.server.StandInServers;

/** Each entry page of the configuration opens by taps from the main menu and shows the stand-in's data. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ConfigReachTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> items() {
        return Arrays.asList(new Object[][] {
            // the index quotes open an index's detail
            {"0:指數報價>加權指數", "ClassicalStockDetailFragment", "17301.88"},
            // the exchange-rate market (0501) lists its rates and offers the cross-rate table
            {"0:國際行情>國際匯率", "FinanceListManager", "歐元"},
            {"0:國際行情>國際匯率>?日圓>交叉匯率", "CrossExchangeFragment", "日圓"},
            // the futures menus list a product's contracts; the options list opens its T table
            {"0:期貨報價>台指期", "FinanceListManager", "台指期12月"},
            {"0:期貨行情>小台指", "FinanceListManager", "小台指01月"},
            {"0:選擇權>台指選擇權", "OptionTFrameV3", "17300"},
            {"0:權證專區>熱門權證", "WarrantHotRankFragment", "成交量排行"},
            {"1:主選單(TV)", "KeyEventHub", "台股早盤震盪走高"},
            {"1:選股策略>突破整理", "WebPageFragment2", "突破整理"},
            {"1:合作專區>基金專區", "CooperationSubMenuFragment", "境內基金"},
            {"1:熱門股吧", "HotGubaFragment", "2330吧"},
            {"1:財經新聞>台股新聞", "NewsListFragment4", "台股早盤震盪走高"},
            {"3:偏好設定>軟體服務條款", "DeclarationFragment", "行情與資訊僅供參考"},
            {"3:偏好設定>個股頁面設定", "StockDetailLayoutEditFragment", "版面設定"},
            {"3:偏好設定>開啟畫面設定", "AppExecuteSettingFragment", "交易專區"},
            // the start page chosen there is what the app opens at its next start
            {"3:偏好設定>開啟畫面設定>系統設定>完成>@restart", "SystemSettingCustomFragment", "離線推播"},
            {"3:權限說明", "RiskAgreementFragment", "本程式需要下列權限以提供服務："},
            {"3:系統設定>顯示模式", "StockDetailModeSwitchFragment", "經典模式"},
            // the mode chosen there is the mode row's hint
            {"3:系統設定>顯示模式>專業模式>完成", "SystemSettingCustomFragment", "專業模式"},
            {"3:系統設定>背景通知設定", "MenuActionBarFragment", "成交回報"},
            {"3:系統設定>報價欄位設定", "FinanceColumnSettingFragment", "恢復預設"},
            {"3:系統設定>已實現損益欄位", "RealizeColumnSettingFragment", "已實現損益欄位"},
            {"3:系統設定>未實現損益欄位", "UnrealizeColumnSettingFragment", "未實現損益欄位"},
            {"3:系統設定>行動認證", "MobileAuthorizeFragment", "尚未認證"},
            {"3:系統設定>憑證通知", "CertificationNoticeFragment", "請選擇憑證到期通知模式"},
            {"3:系統設定>客服中心", "WebPageFragment2", "客服中心"},
            {"3:系統設定>行動版說明一", "NewsFragment", "公司公告：年終系統維護時間"},
            {"3:系統設定>登入頁面", "WebPageFragment", "登入頁面"},
            // the trade session's rows lead a signed-out user through the sign-in first (its notice)
            {"3:系統設定>自動登出時間", "WebPageFragment", "證券商公告"},
            {"3:系統設定>交易登入清單", "WebPageFragment", "證券商公告"},
            {"*3:系統設定>自動登出時間", "OfflineSettingFragment", "請選擇自動登出時間"},
            {"*3:系統設定>交易登入清單", "WatchAccountManagerFragment", "交易登入清單"},
        });
    }

    private final String taps;
    private final String fragment;
    private final String text;
    private StandInServers servers;
    private final int buildNumber = GlobalConfig.buildNumber;
    private final int showMode = GlobalConfig.showMode;

    public ConfigReachTest(String taps, String fragment, String text) {
        this.taps = taps;
        this.fragment = fragment;
        this.text = text;
    }

    @After
    public void tearDown() {
        TradeManager.instance.signOut();
        PushManager.getInstance().release();
        // the show mode a row chose stays in static state; the next test starts with the standard one
        GlobalConfig.buildNumber = buildNumber;
        GlobalConfig.showMode = showMode;
        if (servers != null) {
            PublishTelegram.getInstance().reset();
            servers.stop();
        }
    }

    /** Taps the title at position title, then the item named name, as a user does. */
    static void tap(MyDrateto main, int title, String name) {
        ViewGroup titles = main.findViewById(R.id.menu_title_layout);
        titles.getChildAt(title).performClick();
        AppRunner.idle();
        int position = Arrays.asList(((Menu) main.getCurrentFragment()).getItemNames()).indexOf(name);
        assertTrue(name, position >= 0);
        GridView items = main.findViewById(R.id.menu_item_grid);
        items.performItemClick(null, position, position);
        AppRunner.idle();
    }

    /** click in the window shown last (a popup's). */
    static boolean clickInLastWindow(String text) {
        java.util.List<View> windows = android.view.WindowManagerGlobal.getInstance().getWindowViews();
        return click(windows.get(windows.size() - 1), text);
    }

    /** Taps the shown view with this text: a list's row through its list, anything else by its click. */
    static boolean click(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
                if (v.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int position = list.getPositionForView(v);
                    return list.performItemClick(v, position, list.getItemIdAtPosition(position));
                }
                if (v.hasOnClickListeners()) {
                    return v.performClick();
                }
            }
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (click(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static void waitFor(MyDrateto main, String text) throws Exception {
        ToolsEasyQuoteListsPagesTest.waitForText(main, text);
    }

    /** Waits for the text on screen and taps it (the screen's text is the failure message). */
    static void tapText(MyDrateto main, String text) throws Exception {
        waitFor(main, text);
        assertTrue(text + "\n" + AppRunner.screenText(main), click(main.getWindow().getDecorView(), text));
        AppRunner.idle();
    }

    /** Taps the shown row holding the cell text (a classic list's code cell: the row with a click takes it). */
    static void tapRow(MyDrateto main, String text) {
        java.util.List<TextView> cells = new java.util.ArrayList<>();
        LoginRulesTest.collect(main.getWindow().getDecorView(), TextView.class, cells);
        for (View v : cells) {
            if (v.isShown() && text.contentEquals(((TextView) v).getText())) {
                while (!v.hasOnClickListeners()) {
                    v = (View) v.getParent();
                }
                v.performClick();
                AppRunner.idle();
                return;
            }
        }
        throw new AssertionError("no row " + text + "\n" + AppRunner.screenText(main));
    }

    /** Picks a show mode (經典模式, 標準模式, ...) in 系統設定 > 顯示模式 and goes back to the main menu. */
    static void showMode(MyDrateto main, String mode) throws Exception {
        tap(main, 3, "系統設定");
        for (String step : new String[] {"顯示模式", mode, "完成"}) {
            waitFor(main, step);
            assertTrue(step, click(main.getWindow().getDecorView(), step));
            AppRunner.idle();
        }
        main.showMainMenu();
        AppRunner.idle();
    }

    @Test
    public void menuItemOpensItsPage() throws Exception {
        servers = StandInServers.start();
        MyDrateto main = AppRunner.launch();
        String[] steps = taps.split(">");
        if (steps[0].startsWith("*")) {
            LoginRulesTest.signIn(main);
            main.showMainMenu();
            AppRunner.idle();
            steps[0] = steps[0].substring(1);
        }
        tap(main, Integer.parseInt(steps[0].substring(0, 1)), steps[0].substring(2));
        for (int i = 1; i < steps.length; i++) {
            if (steps[i].equals("@restart")) {
                main = AppRunner.launch();
                continue;
            }
            if (steps[i].startsWith("?")) {
                // a wait for the page's data before the next tap
                waitFor(main, steps[i].substring(1));
                continue;
            }
            waitFor(main, steps[i]);
            assertTrue(steps[i] + "\n" + AppRunner.screenText(main), click(main.getWindow().getDecorView(), steps[i]));
            AppRunner.idle();
        }
        waitFor(main, text);
        String shown = AppRunner.screenText(main);
        assertEquals(fragment, main.getCurrentFragment().getClass().getSimpleName());
        assertTrue(shown, shown.contains(text));
    }
}
