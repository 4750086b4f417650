package com.dralavia;

import static com.dralavia.DetailOptionsRulesTest.listIn;
import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.drateto.variable.object.GlobalConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Config keys whose jobs a user runs from the main menu (start page, classic detail menu, stock info). */
@RunWith(RobolectricTestRunner.class)
public class ConfigKeysAuditTest extends AppJobsBase {

    private void tap(String text) throws Exception {
        ConfigReachTest.tapText(main, text);
    }

    /** Picks the entry labelled label of the latest list dialog (by its adapter: the list lays out only what fits). */
    static void pick(String label) {
        ListView list = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
                AppRunner.idle();
                return;
            }
        }
        throw new AssertionError("no " + label);
    }

    /** 行情報價 → 上市類股 → 台積電: the classic detail. */
    private void classicDetail() throws Exception {
        openListedRow(0);
        assertEquals("ClassicalStockDetailFragment", main.getCurrentFragment().getClass().getSimpleName());
    }

    private Fragment classicPage() {
        return main.getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.classic_stock_main_fragment);
    }

    /** 開啟畫面設定: a title's row opens no sub page of other menus' items (行情報價's threw); the title chosen is the start page. */
    @Test
    public void startPageTitleIsOpenedAtStart() throws Exception {
        ConfigReachTest.tap(main, 3, "偏好設定");
        tap("開啟畫面設定");
        ListView rows = main.findViewById(R.id.add_excute__listview);
        for (int row = 0; row < 2; row++) {
            rows.getChildAt(row).findViewById(R.id.itemGoToNextFragmentLayout).performClick();
            AppRunner.idle();
            assertEquals("AppExecuteSettingFragment", main.getCurrentFragment().getClass().getSimpleName());
        }
        tap("選單功能");
        tap("完成");
        main = AppRunner.launch();
        assertTrue(texts(main), waitForText(main, "主選單(TV)"));
    }

    /**
     * The classic detail's menu offers 股市論壇: the shown stock's bar's posts from the stand-in (台積電's, then
     * 鴻海's).
     */
    @Test
    public void classicDetailMenuOpensTheStockForum() throws Exception {
        classicDetail();
        tap("個股總覽");
        pick("股市論壇");
        assertEquals("GubaFragment", classicPage().getClass().getSimpleName());
        assertTrue(texts(main), waitForText(main, "先進製程需求強，明年看好"));
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.tap(main, 0, "上市類股");
        ConfigReachTest.waitFor(main, "鴻海");
        listIn(main.getCurrentFragment().getView()).performItemClick(null, 1, 1);
        AppRunner.idle();
        tap("個股總覽");
        pick("股市論壇");
        assertTrue(texts(main), waitForText(main, "雲端產品出貨帶動營收"));
        assertTrue(texts(main), !texts(main).contains("先進製程"));
    }

    /** The chart page's 功能 choice comes back to the classic detail by its index: 個股新聞 shows the news, 取消 of the chart nothing. */
    @Test
    public void chartMenuChoiceOpensThatClassicPage() throws Exception {
        classicDetail();
        tap("個股總覽");
        pick("技術分析");
        assertTrue(LoginRulesTest.click(main.getSupportActionBar().getCustomView(), "功能"));
        AppRunner.idle();
        pick("個股新聞");
        assertEquals("ClassicalStockDetailFragment", main.getCurrentFragment().getClass().getSimpleName());
        assertEquals("StockNewsListFragment", classicPage().getClass().getSimpleName());
        assertTrue(texts(main), waitForText(main, "台積電法說會釋出正向展望"));
    }

    /** 簡易模式: the detail frame's 個股資訊 page's row opens the native stock info pager (IS_NATIVE_STOCK_INFO). */
    @Test
    public void stockInfoRowOpensTheNativePager() throws Exception {
        ConfigReachTest.showMode(main, "簡易模式");
        openListedRow(0);
        assertTrue(texts(main), waitForText(main, "590.00"));
        Fragment frame = main.getCurrentFragment();
        assertEquals("StockDetailFrame", frame.getClass().getSimpleName());
        androidx.viewpager.widget.ViewPager pager = main.findViewById(R.id.stock_detail_frame_view_page);
        Fragment page = null;
        for (int i = 0; i < pager.getAdapter().getCount() && !(page instanceof com.drateto.function.StockInfoFragment); i++) {
            pager.setCurrentItem(i);
            AppRunner.idle();
            page = frame.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + i);
        }
        assertTrue(ConfigReachTest.click(page.getView(), "營收分析"));
        AppRunner.idle();
        assertEquals("StockInfoViewPagerFragment", frame.getChildFragmentManager().findFragmentById(R.id.stock_info_view).getClass().getSimpleName());
        // 2330's revenue of the stand-in's tables
        assertTrue(texts(main), waitForText(main, "1,563,220"));
    }

    /** 系統設定 from the main menu. */
    private void settings() throws Exception {
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.tap(main, 3, "系統設定");
        ConfigReachTest.waitFor(main, "顯示模式");
    }

    /** Turns the switch of the settings row with this code, then confirms its notice when it asks. */
    private void turnSwitch(String code) {
        java.util.List<com.drateto.widget.SwitchButton> switches = new java.util.ArrayList<>();
        LoginRulesTest.collect(main.getWindow().getDecorView().findViewWithTag(code), com.drateto.widget.SwitchButton.class, switches);
        switches.get(0).performClick();
        AppRunner.idle();
        android.app.Dialog notice = ShadowDialog.getLatestDialog();
        if (notice != null && notice.isShowing()) {
            assertTrue(LoginRulesTest.click(notice.getWindow().getDecorView(), "確定"));
            AppRunner.idle();
        }
    }

    /** 股名閃爍 and 個股註記標籤 (the quote lists read them) turn on after their notice; 螢幕截圖 lets the window be captured, also after a restart. */
    @Test
    public void settingsSwitchRowsKeepTheirChoice() throws Exception {
        settings();
        turnSwitch("FlashingItemNameSetting");
        turnSwitch("StockDescriptionTagSetting");
        assertTrue(texts(main), waitForText(main, "股名閃爍已開啟") && waitForText(main, "個股註記標籤已開啟"));
        int secure = android.view.WindowManager.LayoutParams.FLAG_SECURE;
        assertEquals(secure, main.getWindow().getAttributes().flags & secure);
        turnSwitch("ScreenshotSetting");
        assertEquals(0, main.getWindow().getAttributes().flags & secure);
        main = AppRunner.launch();
        assertEquals(0, main.getWindow().getAttributes().flags & secure);
        settings();
        assertTrue(texts(main), waitForText(main, "允許螢幕截圖"));
    }

    /** 專利聲明 lists the configured patents. */
    @Test
    public void patentRowOpensThePatents() throws Exception {
        settings();
        tap("專利聲明");
        assertEquals("PatentInfoFragment", main.getCurrentFragment().getClass().getSimpleName());
        assertTrue(texts(main), waitForText(main, "中華民國專利 第I000002號 個股資訊頁籤顯示方法"));
    }

    /** 業務專線 shows the default number; an empty entry clears it, a typed one is shown and kept. */
    @Test
    public void saleTelRowKeepsTheNumberTyped() throws Exception {
        settings();
        assertTrue(texts(main), waitForText(main, "02-2345-6780"));
        for (String number : new String[] {"", "02-8765-4321"}) {
            tap("業務專線");
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            ((android.widget.EditText) dialog.findViewById(R.id.editText)).setText(number);
            assertTrue(LoginRulesTest.click(dialog.getWindow().getDecorView(), "確定"));
            AppRunner.idle();
            settings();
            assertTrue(texts(main), !texts(main).contains("02-2345-6780"));
        }
        assertTrue(texts(main), waitForText(main, "02-8765-4321"));
    }

    /** After the close the TV market information lists the after-hours tabs (AFTER_HOUR_DATA_MENU_*). */
    @Test
    public void afterHoursMarketInfoListsItsSession() throws Exception {
        GlobalConfig.setAfterHour(true);
        try {
            android.os.Bundle bundle = new android.os.Bundle();
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "ActionMenu");
            AppRunner.open(main, bundle);
            String shown = AppRunner.screenText(main);
            assertTrue(shown, shown.contains("盤後資訊") && shown.contains("盤後成交"));
        } finally {
            GlobalConfig.setAfterHour(null);
        }
    }
}
