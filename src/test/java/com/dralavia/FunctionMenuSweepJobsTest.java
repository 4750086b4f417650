package com.dralavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.drateto.function.KeyEventHub;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** Jobs of the main menu's 選單功能 title, tapped from the main menu as a user does. */
@RunWith(RobolectricTestRunner.class)
public class FunctionMenuSweepJobsTest extends AppJobsBase {

    /** The main menu, then 選單功能's item. */
    private void menu(String item) {
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.tap(main, 1, item);
    }

    private void tap(String text) throws Exception {
        assertTrue(text + "\n" + AppRunner.screenText(main), ToolsEasyQuoteListsPagesTest.waitForText(main, text));
        assertTrue(text, ConfigReachTest.click(main.getWindow().getDecorView(), text));
        AppRunner.idle();
    }

    /**
     * 主選單(TV)'s left menu: 理財 lists the world indexes, 股市行情 the markets, whose 上市股票 lists the listed
     * stocks; 手機認證 offers to authorize the phone (no number stored yet).
     */
    @Test
    public void tvLeftMenuRowsOpenTheirPages() throws Exception {
        menu("主選單(TV)");
        KeyEventHub hub = (KeyEventHub) main.getCurrentFragment();
        tap("理財");
        assertTrue(AppRunner.screenText(main), ToolsEasyQuoteListsPagesTest.waitForText(main, "道瓊工業指數"));
        assertEquals("FinanceListFragment4", hub.getChildFragmentManager().findFragmentById(R.id.tv_Center_layout).getClass().getSimpleName());
        // each row's markets show in the left area: back to the left menu
        KernelJobsTest.back(main);
        tap("股市行情");
        assertEquals("StockOfferFragment", hub.getChildFragmentManager().findFragmentById(R.id.tv_Center_layout).getClass().getSimpleName());
        tap("上市股票");
        assertTrue(AppRunner.screenText(main), ToolsEasyQuoteListsPagesTest.waitForText(main, "台積電"));
        String screen = AppRunner.screenText(main);
        assertTrue(screen, screen.contains("台積電\n588.00\n+8.00") && screen.contains("鴻海\n103.00\n-1.50"));
        KernelJobsTest.back(main);
        tap("手機認證");
        assertEquals("MobileAuthorizeSettingFragment", hub.getChildFragmentManager().findFragmentById(R.id.tv_Center_layout).getClass().getSimpleName());
        assertTrue(AppRunner.screenText(main), AppRunner.screenText(main).contains("手機號碼\n取消手機認證\n手機認證"));
    }

    /**
     * 新增選股 starts a new group: nothing picked, 下一步 is refused; the picked conditions are saved as one and
     * 智慧選股 lists it.
     */
    @Test
    public void addPickFromTheMenuStartsANewGroup() throws Exception {
        menu("新增選股");
        assertTrue(AppRunner.screenText(main), ToolsEasyQuoteListsPagesTest.waitForText(main, "多頭排列"));
        String screen = AppRunner.screenText(main);
        assertTrue(screen, screen.contains("新增選股") && screen.contains("已選\n0\n條件，\n0\n檔符合"));
        // nothing picked yet: 下一步 is refused
        ToolsSmartJobsTest.click(main, "下一步");
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused != null && LoginRulesTest.dialogText(refused).contains("選股條件不得為空"));
        refused.dismiss();
        AppRunner.idle();
        // conditions 1 and 11 of smart.csv: 2330 and 2454 meet both
        for (String pick : new String[] {"多頭排列", "指標", "突破整理"}) {
            ToolsSmartJobsTest.click(main, pick);
            ToolsEasyQuoteListsPagesTest.waitForText(main, "__none__");
        }
        assertTrue(AppRunner.screenText(main), AppRunner.screenText(main).contains("已選\n2\n條件，\n2\n檔符合"));
        ToolsSmartJobsTest.click(main, "下一步");
        assertTrue(AppRunner.screenText(main), ToolsEasyQuoteListsPagesTest.waitForText(main, "聯發科"));
        ToolsSmartJobsTest.click(main, "儲存");
        menu("智慧選股");
        assertTrue(AppRunner.screenText(main), ToolsEasyQuoteListsPagesTest.waitForText(main, "選股群組1"));
        assertTrue(AppRunner.screenText(main), AppRunner.screenText(main).contains("選股群組1\n2\n檔\n共\n多頭排列、突破整理"));
    }

    /** 策略選股's 外資買超 (基本選股 tab) and 選股策略's KD黃金交叉 list the stocks meeting them (smart.csv's 21 and 31). */
    @Test
    public void strategyItemsListTheirStocks() throws Exception {
        menu("策略選股");
        tap("基本選股");
        tap("外資買超");
        String page = strategyPage();
        assertTrue(page, page.contains("長榮</a></td><td>15000") && !page.contains("聯發科"));
        main.onBackPressed();
        AppRunner.idle();
        menu("選股策略");
        tap("KD黃金交叉");
        page = strategyPage();
        assertTrue(page, page.contains("元大台灣50</a></td><td>28") && page.contains("長榮"));
    }

    /** The template that the shown strategy page loaded, once filled. */
    private String strategyPage() throws Exception {
        for (int i = 0; i < 50; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            List<WebView> views = new ArrayList<>();
            LoginRulesTest.collect(main.getWindow().getDecorView(), WebView.class, views);
            for (WebView v : views) {
                ShadowWebView.LoadDataWithBaseURL data = shadowOf(v).getLastLoadDataWithBaseURL();
                if (v.isShown() && data != null) {
                    return data.data;
                }
            }
            Thread.sleep(100);
        }
        return AppRunner.screenText(main);
    }
}
