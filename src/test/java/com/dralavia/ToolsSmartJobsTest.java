package com.dralavia;

import com.drateto.telegram.publish.PublishTelegram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.IdRes;
import com.drateto.function.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StandInServers;

/**
 * The tools and smart stock picking jobs, from the main menu's events, on the stand-in's data: the ex-rights
 * calculator's results, closing a whole holding or part of one in the V3 calculator, smart groups saved and listed (自訂 keeps its buttons on return), their stocks,
 * deleted count and history, the option / futures search and the risk-hedging table.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsSmartJobsTest {

    private StandInServers servers;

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
    public void exRightsCalculatorShowsItsResults() throws Exception {
        MyDrateto main = AppRunner.launch();
        open(main, "ExcludeDRCalculatorV3", null);
        click(main, "除權息損益試算");
        ListView results = main.findViewById(R.id.androidcht_ui_calculating_tabcontent2_listview);
        // buy 1000 at 50, 1 元 stock and 2 元 cash dividend, sell at 60: 50071 paid, 1100 shares at 43.64,
        // 65708 from the sale and 2000 in cash, 17637 gained
        drc(main, "50", "1000", "60", "1", "2");
        assertTrue(results.getLayoutParams().height > 0);
        String screen = AppRunner.screenText(main);
        assertTrue(screen, screen.contains("50071") && screen.contains("1100") && screen.contains("43.64")
                && screen.contains("65708") && screen.contains("損益：\n17637"));
        // 2000 at 100 sold at 90 without dividends: 179204 - 200285
        drc(main, "100", "2000", "90", "", "");
        assertTrue(AppRunner.screenText(main), AppRunner.screenText(main).contains("損益：\n-21081"));
        drc(main, "100", "", "90", "", "");
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains("請輸入買進股數"));
    }

    private static void drc(MyDrateto main, String buyPrice, String count, String sellPrice, String stock, String cash) {
        ((EditText) main.findViewById(R.id.androidcht_ui_calculating_tabcontent2_buy_average_price)).setText(buyPrice);
        ((EditText) main.findViewById(R.id.androidcht_ui_calculating_tabcontent2_buy_stock_amount)).setText(count);
        ((EditText) main.findViewById(R.id.androidcht_ui_calculating_tabcontent2_sell_average_price)).setText(sellPrice);
        ((EditText) main.findViewById(R.id.androidcht_ui_calculating_tabcontent2_stock_dividends)).setText(stock);
        ((EditText) main.findViewById(R.id.androidcht_ui_calculating_tabcontent2_cash_dividends)).setText(cash);
        main.findViewById(R.id.androidcht_ui_calculating_tabcontent2_calculating).performClick();
        AppRunner.idle();
    }

    @Test
    public void v3CalculatorClosesAWholeHolding() throws Exception {
        MyDrateto main = AppRunner.launch();
        open(main, "InvestCalculatingV3", null);
        dismissDialogs();
        addHolding(main, "2330", "500", "1000");
        addHolding(main, "2317", "100", "");
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains("請輸入股數"));
        ShadowDialog.getLatestDialog().dismiss();
        click(main, "返回");
        addHolding(main, "2317", "100", "2000");
        assertTrue(AppRunner.screenText(main), ToolsEasyQuoteListsPagesTest.waitForText(main, "鴻海"));
        close(main, "台積電", "600", "1000");
        click(main, "已實現損益");
        // sold 1000 at 600: 600000 * (1 - 0.003) - fee 855 - cost 500713 = 96632; 2317 alone stays open:
        // 2000 at 103.00 against 100.14 gives 4803
        String screen = AppRunner.screenText(main);
        assertTrue(screen, screen.contains("台積電\n多 1000 500.71 600.00 +96632") && screen.contains("損　益\n4,803"));
    }

    /**
     * 理財工具 → 除權息計算機 → 投資試算: 2317 long 2000 @100, 2330 short 1000 @580; 2317 closed whole @110, then
     * 2330 500 @570: each realized row (latest close first) is named by its own stock.
     */
    @Test
    public void v3CalculatorNamesItsClosedRows() throws Exception {
        MyDrateto main = AppRunner.launch();
        openDividendCalculator(main);
        click(main, "投資試算");
        addHolding(main, "2317", "100", "2000");
        click(main, "新增");
        ((EditText) main.findViewById(R.id.androidcht_ui_invest_calculating_add_product_prodinput)).setText("2330");
        main.findViewById(R.id.androidcht_ui_invest_calculating_add_product_toolbar_sell).performClick();
        ((EditText) main.findViewById(R.id.androidcht_ui_invest_calculating_add_product_price)).setText("580");
        ((EditText) main.findViewById(R.id.androidcht_ui_invest_calculating_add_product_stock_amount)).setText("1000");
        main.findViewById(R.id.androidcht_ui_invest_calculating_add_product_confirm_button).performClick();
        assertTrue(AppRunner.screenText(main), ToolsEasyQuoteListsPagesTest.waitForText(main, "台積電"));
        close(main, "鴻海", "110", "2000");
        // closed a second later: 台積電's row comes first, ahead of the code order
        Thread.sleep(1000);
        close(main, "台積電", "570", "500");
        click(main, "已實現損益");
        String screen = AppRunner.screenText(main);
        assertTrue(screen, screen.contains("台積電\n空 500 570.00 576.97 +3079") && screen.contains("鴻海\n多 2000 100.14 110.00 +18741"));
    }

    /**
     * 理財工具 → 除權息計算機 → 投資試算: 2330 long 1000 @580, 2317 long 2000 @100; 600 of 鴻海 (the first row) closed
     * @110: one realized 鴻海 row, and 1400 鴻海 left open, also when the page is opened again.
     */
    @Test
    public void v3CalculatorClosesPartOfTheFirstHolding() throws Exception {
        MyDrateto main = AppRunner.launch();
        for (int i = 0; i < 2; i++) {
            openDividendCalculator(main);
            click(main, "投資試算");
            if (i == 0) {
                addHolding(main, "2330", "580", "1000");
                addHolding(main, "2317", "100", "2000");
                close(main, "鴻海", "110", "600");
            }
            // the quotes' answer is in (its progress is gone) and the rows recalculated
            assertTrue(TradeJobsBase.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
            click(main, "已實現損益");
            // both lists: sold 600 at 110, 66000 * (1 - 0.003) - fee 94 - cost 600 * 100.14 = 5623
            String screen = AppRunner.screenText(main);
            assertTrue(screen, screen.contains("鴻海\n多 1400") && screen.contains("台積電\n多 1000")
                    && screen.contains("鴻海\n多 600 100.14 110.00 +5623") && screen.indexOf("多 600") == screen.lastIndexOf("多 600"));
        }
    }

    /** 理財工具 → 除權息計算機 → 投資試算 with a 台積電 holding, left at once: the quotes' late answer finds the page closed. */
    @Test
    public void v3CalculatorLeftBeforeItsQuotes() throws Exception {
        MyDrateto main = AppRunner.launch();
        for (int i = 0; i < 2; i++) {
            openDividendCalculator(main);
            assertTrue(ConfigReachTest.click(main.getWindow().getDecorView(), "投資試算"));
            if (i == 0) {
                AppRunner.idle();
                addHolding(main, "2330", "580", "1000");
            }
        }
        // the second time the page is left as soon as it has asked the holding's quote
        leaveOnceUp(main, "InvestCalculatingFragment2");
        Thread.sleep(1000);
        AppRunner.idle();
        assertTrue(AppRunner.screenText(main), AppRunner.screenText(main).contains("上市類股"));
    }

    /** 理財工具 → 除權息計算機 from the main menu, its notice dismissed. */
    private static void openDividendCalculator(MyDrateto main) {
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.tap(main, 1, "理財工具");
        assertTrue(ConfigReachTest.click(main.getWindow().getDecorView(), "除權息計算機"));
        AppRunner.idle();
        dismissDialogs();
    }

    /** Runs the tapped page up to its start (its request sent), then leaves it for the main menu before the answer is in. */
    static void leaveOnceUp(MyDrateto main, String page) {
        while (main.getCurrentFragment() == null || !main.getCurrentFragment().isResumed()
                || !page.equals(main.getCurrentFragment().getClass().getSimpleName())) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        main.showMainMenu();
        main.getSupportFragmentManager().executePendingTransactions();
    }

    /** Closes amount of the listed holding name at price (its row's first dialog action). */
    private static void close(MyDrateto main, String name, String price, String amount) {
        View row = find(main.getWindow().getDecorView(), name);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        AppRunner.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.androidcht_ui_custom_bottom_dialog_button_view_control1).performClick();
        AppRunner.idle();
        ((EditText) main.findViewById(R.id.androidcht_ui_invest_calculating_add_product_price)).setText(price);
        ((EditText) main.findViewById(R.id.androidcht_ui_invest_calculating_add_product_stock_amount)).setText(amount);
        main.findViewById(R.id.androidcht_ui_invest_calculating_add_product_confirm_button).performClick();
        AppRunner.idle();
        assertEquals("InvestCalculatingFragment2", main.getCurrentFragment().getClass().getSimpleName());
    }

    private static void addHolding(MyDrateto main, String code, String price, String amount) throws Exception {
        click(main, "新增");
        ((EditText) main.findViewById(R.id.androidcht_ui_invest_calculating_add_product_prodinput)).setText(code);
        ((EditText) main.findViewById(R.id.androidcht_ui_invest_calculating_add_product_price)).setText(price);
        ((EditText) main.findViewById(R.id.androidcht_ui_invest_calculating_add_product_stock_amount)).setText(amount);
        main.findViewById(R.id.androidcht_ui_invest_calculating_add_product_confirm_button).performClick();
        AppRunner.idle();
        if (amount.length() > 0) {
            assertTrue(AppRunner.screenText(main), ToolsEasyQuoteListsPagesTest.waitForText(main, "2330".equals(code) ? "台積電" : "鴻海"));
        }
    }

    /**
     * 智慧選股: two groups made on the add page (a featured and an index condition; a featured one) are listed under
     * 自訂, which 儲存 returns to with its 「+」 and 編輯.
     */
    @Test
    public void smartGroupsAreSavedAndListed() throws Exception {
        MyDrateto main = AppRunner.launch();
        ConfigReachTest.tap(main, 1, "智慧選股");
        // conditions 1 and 11 of smart.csv: 2330 and 2454 meet both
        addGroup(main, "多頭排列", "指標", "突破整理");
        assertTrue(AppRunner.screenText(main), AppRunner.screenText(main).contains("已選\n2\n條件，\n2\n檔符合"));
        String group = saveGroup(main, "台積電");
        assertTrue(group, group.contains("台積電") && group.contains("聯發科") && !group.contains("鴻海"));
        assertTrue(actionBarButton(main, IdRes.actionbar_smart_edit).isShown());
        addGroup(main, "外資連買");
        ((EditText) main.findViewById(IdRes.name_to_enternumber)).setText("外資群組");
        saveGroup(main, "長榮");
        assertTrue(actionBarButton(main, IdRes.actionbar_smart_edit).isShown());
        ToolsEasyQuoteListsPagesTest.waitForText(main, "外資群組");
        String custom = AppRunner.screenText(main);
        assertTrue(custom, custom.contains("外資群組\n3\n檔\n共\n外資連買") && custom.contains("選股群組1\n2\n檔\n共\n多頭排列、突破整理"));
    }

    /** A group's page counts its deleted stocks; its history lists the group's stocks. */
    @Test
    public void smartGroupDeletedCountAndHistory() throws Exception {
        MyDrateto main = AppRunner.launch();
        open(main, "SmartChooseMain", null);
        // condition 1: 2330, 2317, 2454, 0050 today; 2603 left it
        addGroup(main, "多頭排列");
        saveGroup(main, "台積電");
        open(main, "SmartChooseMain", null);
        ToolsEasyQuoteListsPagesTest.waitForText(main, "選股群組1");
        click(main, "選股群組1");
        ToolsEasyQuoteListsPagesTest.waitForText(main, "台積電");
        assertTrue(AppRunner.screenText(main), AppRunner.screenText(main).contains("汰除\n1\n檔"));
        main.findViewById(IdRes.overday_already_outitem).performClick();
        assertTrue(AppRunner.screenText(main), ToolsEasyQuoteListsPagesTest.waitForText(main, "元大台灣50"));
        assertEquals("SmartHistoryFragment", main.getCurrentFragment().getClass().getSimpleName());
        assertTrue(AppRunner.screenText(main), AppRunner.screenText(main).contains("聯發科"));
    }

    /** 精選 → 多頭排列's history (跨日已汰除) left for another window and back still follows 鴻海's pushed trade. */
    @Test
    public void smartHistoryFollowsQuotesAfterReturn() throws Exception {
        MyDrateto main = AppRunner.launch();
        ConfigReachTest.tap(main, 1, "智慧選股");
        ConfigReachTest.tapText(main, "精選");
        ConfigReachTest.tapText(main, "多頭排列");
        ConfigReachTest.tapText(main, "跨日已汰除");
        assertTrue(AppRunner.screenText(main), ToolsEasyQuoteListsPagesTest.waitForText(main, "元大台灣50"));
        assertEquals("SmartHistoryFragment", main.getCurrentFragment().getClass().getSimpleName());
        for (int i = 0; i < 50 && servers.quote.subscriptionCount("2317") == 0; i++) {
            Thread.sleep(100);
            AppRunner.idle();
        }
        org.robolectric.shadows.ActivityReflector app = org.robolectric.util.reflector.Reflector.reflector(org.robolectric.shadows.ActivityReflector.class, main);
        app.performPause();
        app.performResume(false, "back");
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            AppRunner.idle();
        }
        servers.updateQuote("2317", "DEAL", "103.50");
        assertTrue(AppRunner.screenText(main), ToolsEasyQuoteListsPagesTest.waitForText(main, "103.50"));
    }

    /** 自訂's 編輯 (SmartEditGroup) on two groups: the second dragged above the first, then the first deleted; 自訂 lists the rest. */
    @Test
    public void smartGroupsAreReorderedAndDeleted() throws Exception {
        MyDrateto main = AppRunner.launch();
        open(main, "SmartChooseMain", null);
        addGroup(main, "多頭排列");
        saveGroup(main, "台積電");
        open(main, "SmartChooseMain", null);
        addGroup(main, "外資連買");
        ((EditText) main.findViewById(IdRes.name_to_enternumber)).setText("外資群組");
        saveGroup(main, "長榮");
        open(main, "SmartChooseMain", null);
        ToolsEasyQuoteListsPagesTest.waitForText(main, "選股群組1");
        String custom = AppRunner.screenText(main);
        assertTrue(custom, custom.indexOf("外資群組") < custom.indexOf("選股群組1"));
        // a drag from the lower row's handle to the upper row, then 返回 saves the order
        editGroups(main);
        ListView list = (ListView) main.getWindow().getDecorView().findViewWithTag("ListviewDrag");
        View upper = list.getChildAt(0), lower = list.getChildAt(1);
        touch(list, MotionEvent.ACTION_DOWN, lower);
        touch(list, MotionEvent.ACTION_MOVE, upper);
        touch(list, MotionEvent.ACTION_UP, upper);
        String edit = AppRunner.screenText(main);
        assertTrue(edit, edit.indexOf("選股群組1") < edit.indexOf("外資群組"));
        click(main, "返回");
        open(main, "SmartChooseMain", null);
        ToolsEasyQuoteListsPagesTest.waitForText(main, "外資群組");
        custom = AppRunner.screenText(main);
        assertTrue(custom, custom.indexOf("選股群組1\n2\n檔") < custom.indexOf("外資群組\n3\n檔"));
        // 選股群組1 ticked and 刪除d: 自訂 keeps 外資群組 alone
        editGroups(main);
        list = (ListView) main.getWindow().getDecorView().findViewWithTag("ListviewDrag");
        list.getChildAt(0).findViewWithTag("ImageDelete").performClick();
        AppRunner.idle();
        click(main, "刪除");
        assertTrue(AppRunner.screenText(main), !AppRunner.screenText(main).contains("選股群組1"));
        click(main, "返回");
        open(main, "SmartChooseMain", null);
        ToolsEasyQuoteListsPagesTest.waitForText(main, "外資群組");
        custom = AppRunner.screenText(main);
        assertTrue(custom, custom.contains("外資群組\n3\n檔") && !custom.contains("選股群組1"));
    }

    /** Back on 自訂 from 編輯 (返回), from a group's page (back) and from 新增選股 (取消): its 「+」 and 編輯 are shown again. */
    @Test
    public void smartCustomKeepsItsButtonsOnReturn() throws Exception {
        MyDrateto main = AppRunner.launch();
        ConfigReachTest.tap(main, 1, "智慧選股");
        addGroup(main, "多頭排列");
        saveGroup(main, "台積電");
        addGroup(main, "外資連買");
        saveGroup(main, "長榮");
        editGroups(main);
        click(main, "返回");
        assertCustomButtons(main);
        ToolsEasyQuoteListsPagesTest.waitForText(main, "選股群組1");
        click(main, "選股群組1");
        ToolsEasyQuoteListsPagesTest.waitForText(main, "台積電");
        main.onBackPressed();
        AppRunner.idle();
        assertCustomButtons(main);
        main.findViewById(IdRes.actionbar_smart_addnewcondition_home).performClick();
        ToolsEasyQuoteListsPagesTest.waitForText(main, "多頭排列");
        click(main, "取消");
        assertCustomButtons(main);
    }

    /** 新增選股's name holds 20 characters: one typed into the middle of a full name is cut, the name's end kept. */
    @Test
    public void smartGroupFullNameKeepsItsEnd() throws Exception {
        MyDrateto main = AppRunner.launch();
        ConfigReachTest.tap(main, 1, "智慧選股");
        addGroup(main, "外資連買");
        EditText name = main.findViewById(IdRes.name_to_enternumber);
        name.setText("外資連買群組一二三四五六七八九十甲乙丙丁");
        name.getText().insert(4, "長");
        assertEquals("外資連買群組一二三四五六七八九十甲乙丙丁", name.getText().toString());
    }

    private static void assertCustomButtons(MyDrateto main) throws Exception {
        assertEquals("SmartChooseMainPage", main.getCurrentFragment().getClass().getSimpleName());
        View plus = main.findViewById(IdRes.actionbar_smart_addnewcondition_home);
        assertTrue(plus != null && plus.isShown() && actionBarButton(main, IdRes.actionbar_smart_edit).isShown());
    }

    static void editGroups(MyDrateto main) throws Exception {
        actionBarButton(main, IdRes.actionbar_smart_edit).performClick();
        AppRunner.idle();
        assertEquals("SmartEditGroup", main.getCurrentFragment().getClass().getSimpleName());
    }

    /** A touch at the right-hand edge (the move handle) of a row of the list. */
    private static void touch(ListView list, int action, View row) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, list.getWidth() - 2, row.getTop() + row.getHeight() / 2f, 0);
        list.dispatchTouchEvent(e);
        e.recycle();
        AppRunner.idle();
    }

    /** From the 自訂 tab's 「+」: the named conditions (a tab name switches the add page's tab), then 下一步. */
    static void addGroup(MyDrateto main, String... picks) throws Exception {
        View plus = main.findViewById(IdRes.actionbar_smart_addnewcondition_home);
        assertTrue(plus != null && plus.isShown());
        plus.performClick();
        ToolsEasyQuoteListsPagesTest.waitForText(main, "多頭排列");
        for (String pick : picks) {
            click(main, pick);
            ToolsEasyQuoteListsPagesTest.waitForText(main, "__none__");
        }
    }

    /** 下一步 shows the picked group's stocks (the screen is returned once the first is shown); 儲存 saves the group. */
    static String saveGroup(MyDrateto main, String firstStock) throws Exception {
        click(main, "下一步");
        assertTrue(AppRunner.screenText(main), ToolsEasyQuoteListsPagesTest.waitForText(main, firstStock));
        String picked = AppRunner.screenText(main);
        actionBarButton(main, IdRes.actionbar_smart_condition_edit).performClick();
        AppRunner.idle();
        return picked;
    }

    @Test
    public void optionAndFuturesSearch() throws Exception {
        MyDrateto main = AppRunner.launch();
        open(main, "FutureSearchFrame", DetailOptionsStockInfoPagesTest.sent("in:TXF"));
        assertTrue(AppRunner.screenText(main), ToolsEasyQuoteListsPagesTest.waitForText(main, "台指期12月"));
        open(main, "OptionSearchFrame", DetailOptionsStockInfoPagesTest.sent("in:TXO"));
        assertTrue(AppRunner.screenText(main), ToolsEasyQuoteListsPagesTest.waitForText(main, "台指選12月17300買權"));
        open(main, "OptionSearchFrame", DetailOptionsStockInfoPagesTest.sent("in:QQQ"));
        assertTrue(AppRunner.screenText(main), ToolsEasyQuoteListsPagesTest.waitForText(main, "無搜尋結果"));
    }

    @Test
    public void riskHedgingTableShowsWarrantCodes() throws Exception {
        MyDrateto main = AppRunner.launch();
        // a long holding of 2330 is hedged with its put 03011P, a short one of 2317 with its call 030201
        hedge(main, "2330", "持有現股");
        String screen = AppRunner.screenText(main);
        assertTrue(screen, screen.contains("權證代碼\n成交價\n避險張數\n權證名稱") && screen.contains("03011P\n")
                && screen.indexOf("03011P\n") < screen.indexOf("台積電元大5A售01") && !screen.contains("030101"));
        hedge(main, "2317", "融券放空");
        screen = AppRunner.screenText(main);
        assertTrue(screen, screen.contains("030201\n") && screen.indexOf("030201\n") < screen.indexOf("鴻海群益5C購01"));
    }

    private static void hedge(MyDrateto main, String code, String strategy) throws Exception {
        open(main, "StockWarrantRiskHedging", null);
        ((EditText) main.findViewById(IdRes.ItemID_Input)).setText(code);
        click(main, strategy);
        main.getWindow().getDecorView().findViewWithTag("BtnRight").performClick();
        assertTrue(AppRunner.screenText(main), ToolsEasyQuoteListsPagesTest.waitForText(main, "權證代碼"));
        assertEquals("RiskHedgingFragment2", main.getCurrentFragment().getClass().getSimpleName());
    }

    private static void open(MyDrateto main, String event, Bundle config) {
        AppRunner.open(main, DetailOptionsStockInfoPagesTest.event(event, config));
    }

    private static void dismissDialogs() {
        for (Dialog d = ShadowDialog.getLatestDialog(); d != null && d.isShowing(); d = ShadowDialog.getLatestDialog()) {
            d.dismiss();
        }
        AppRunner.idle();
    }

    /**
     * A button of the page's action bar. The group page inside the pager clears the bar's custom view
     * (host.resetActionBar, mended on the kernel branch); until then the button is taken from the page's bar layout.
     */
    static View actionBarButton(MyDrateto main, int id) throws Exception {
        View v = main.findViewById(id);
        if (v == null) {
            java.lang.reflect.Field f = main.getCurrentFragment().getClass().getDeclaredField("actionBarLayout");
            f.setAccessible(true);
            v = ((View) f.get(main.getCurrentFragment())).findViewById(id);
        }
        return v;
    }

    private static String dialogText(Dialog d) {
        StringBuilder out = new StringBuilder();
        collect(d.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    static void click(MyDrateto main, String text) {
        View v = find(main.getWindow().getDecorView(), text);
        assertTrue("no view " + text, v != null);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        AppRunner.idle();
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
