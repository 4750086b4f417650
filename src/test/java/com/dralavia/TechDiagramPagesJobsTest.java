package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static com.dralavia.SimpleChartTabJobsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * 簡易's 功能 → 技術分析 gives the K-line chart at least the room of 標準's 技術分析 page, with 成交量
 * below it inside the page; the bar's 日線 / K線 / MA and 放大 read whole there and on the 技術 tab's 放大 page;
 * 標準's 技術分析 shows no button without a word; 經典's 放大 opens the full 技術分析 signed out and in; 明細欄位設定's
 * 返回 and 儲存 read and act.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TechDiagramPagesJobsTest extends AppJobsBase {

    @After
    public void signOut() {
        com.drateto.variable.object.trade.TradeManager.instance.signOut();
    }

    /** From the main menu: 上市類股, then the row (0 台積電, 1 鴻海). */
    private void openRow(int row) throws Exception {
        main.showMainMenu();
        AppRunner.idle();
        openListedRow(row);
    }

    /** The bar's words of ids shown under root read whole. */
    private static void readWhole(View root, int... ids) {
        for (int id : ids) {
            TextView word = (TextView) shown(root, id);
            assertTrue(word.getText() + " " + word.getWidth() + "x" + word.getHeight(), AppRunner.readsWhole(word));
        }
    }

    /**
     * 標準 (the start's mode): 個股總覽 → 技術分析 of 台積電 and 鴻海 shows no wordless button; then 簡易: the 技術 tab's
     * 放大 page's bar reads, and 功能 → 技術分析's K-line chart has no less than 標準's with 成交量 below it in the
     * page, its bar reads and 放大 opens the stock's 技術分析 page.
     */
    private void chartPages() throws Exception {
        View screen = main.getWindow().getDecorView();
        int[] standard = new int[2];
        for (int row : new int[] {0, 1}) {
            openRow(row);
            ConfigReachTest.tapText(main, "個股總覽");
            ConfigKeysAuditTest.pick("技術分析");
            assertTrue(texts(main), waitForText(main, "MA5"));
            standard[row] = shown(screen, R.id.chart_main).getHeight();
            java.util.List<Button> buttons = new java.util.ArrayList<>();
            LoginRulesTest.collect(screen, Button.class, buttons);
            buttons.removeIf(b -> !b.isShown() || !b.getText().toString().matches("[\\[\\] ]*"));
            assertEquals("shown buttons without a word", 0, buttons.size());
        }
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.showMode(main, "簡易模式");
        String[] means = {"MA5 577", "MA5 103.0"};
        for (int row : new int[] {0, 1}) {
            openRow(row);
            ConfigReachTest.tapText(main, "\u3000技術\u3000");
            assertTrue(texts(main), waitForText(main, "MA5"));
            shown(screen, R.id.btnZoomToFullStage3).performClick();
            AppRunner.idle();
            assertEquals("TechDiagramFragment", page());
            assertTrue(texts(main), waitForText(main, "MA5"));
            readWhole(screen, R.id.btn_frequency, R.id.btn_chart_main, R.id.btn_chart_main_point, R.id.btnZoomToFull);
            openRow(row);
            assertTrue(LoginRulesTest.click(main.getSupportActionBar().getCustomView(), "功能"));
            AppRunner.idle();
            ConfigKeysAuditTest.pick("技術分析");
            View page = main.findViewById(R.id.fragment_stock_detail_old);
            assertTrue(texts(main), TradeJobsBase.waitFor(() -> DetailOptionsRulesTest.withText(page, means[row]) != null));
            View chart = shown(page, R.id.chart_main);
            View volume = shown(page, R.id.chart_sub1);
            int[] c = new int[2], v = new int[2], p = new int[2];
            chart.getLocationInWindow(c);
            volume.getLocationInWindow(v);
            page.getLocationInWindow(p);
            String sizes = chart.getHeight() + " px (標準 " + standard[row] + ") from " + c[1] + ", 成交量 " + v[1] + ".." + (v[1] + volume.getHeight()) + ", page to " + (p[1] + page.getHeight());
            assertTrue(sizes, chart.getHeight() >= standard[row] && volume.getHeight() > 0
                    && v[1] >= c[1] + chart.getHeight() && v[1] + volume.getHeight() <= p[1] + page.getHeight());
            readWhole(page, R.id.btn_frequency, R.id.btn_chart_main, R.id.btnZoomToFull);
            TextView zoom = (TextView) shown(page, R.id.btnZoomToFull);
            assertEquals("放大", zoom.getText().toString());
            zoom.performClick();
            AppRunner.idle();
            assertEquals("ChartPage", page());
            assertTrue(texts(main), waitForText(main, new String[] {"MA5 576.60", "MA5 103.00"}[row]));
        }
    }

    /** On the phone's screen: 標準's 技術分析, then 簡易's 技術 tab 放大 and 功能 → 技術分析, for 台積電 and 鴻海. */
    @Test
    @Config(qualifiers = "w411dp-h731dp-xxhdpi")
    public void simpleMenuChartHasRoomAndItsBarReads() throws Exception {
        chartPages();
    }

    /** The same on 320 × 470. */
    @Test
    public void simpleMenuChartOnTheSmallScreen() throws Exception {
        chartPages();
    }

    /** The shown page's view with text. */
    private TextView word(String text) {
        return DetailOptionsRulesTest.withText(main.getWindow().getDecorView(), text);
    }

    /** 成交明細's 設定 opens 明細欄位設定. */
    private void openSetting() throws Exception {
        ConfigReachTest.tapText(main, "設定");
        assertTrue(texts(main), waitForText(main, "明細欄位設定"));
        assertEquals("ColumnSettingFragment", page());
    }

    /** 系統設定 → 顯示模式 → 標準 → 上市類股 → 台積電 → 成交明細 → 設定: 返回 / 儲存 read whole at 4.5:1; 返回 goes back, 儲存 saves. */
    @Test
    public void backAndSaveReadAndAct() throws Exception {
        ConfigReachTest.showMode(main, "標準模式");
        openListedRow(0);
        ConfigReachTest.tapText(main, "個股總覽");
        ConfigKeysAuditTest.pick("成交明細");
        assertTrue(texts(main), waitForText(main, "588.00"));
        openSetting();
        for (String name : new String[] {"返回", "儲存"}) {
            float contrast = AppRunner.contrastOnScreen(word(name));
            assertTrue(name + " " + contrast + ":1", contrast >= 4.5f && AppRunner.readsWhole(word(name)));
        }
        word("返回").performClick();
        AppRunner.idle();
        assertEquals("ClassicalStockDetailFragment", page());
        openSetting();
        word("儲存").performClick();
        AppRunner.idle();
        assertEquals("明細欄位設定完成", ShadowToast.getTextOfLatestToast());
        assertEquals("ClassicalStockDetailFragment", page());
    }

    /** 經典模式 → 上市類股 → the stock → 選單 → 技術 → 放大: the full 技術分析 page of the stock, with its MA5. */
    private void zoom(String code, String ma5) throws Exception {
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.tap(main, 0, "上市類股");
        assertTrue(texts(main), waitForText(main, "鴻海"));
        ConfigReachTest.tapRow(main, code);
        assertEquals("StockDetailFragment4", page());
        main.findViewById(R.id.right).performClick();
        assertTrue(texts(main), waitForText(main, "F10"));
        assertTrue(ConfigReachTest.click(com.drateto.widget.MenuPanel.of(main), "技術"));
        AppRunner.idle();
        assertTrue(texts(main), waitForText(main, "放大"));
        ConfigReachTest.tapText(main, "放大");
        assertEquals("ChartPage", main.getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.layout_full_content).getClass().getSimpleName());
        assertTrue(texts(main), waitForText(main, ma5));
    }

    @Test
    public void zoomOpensTheFullChartSignedOutAndIn() throws Exception {
        ConfigReachTest.showMode(main, "經典模式");
        zoom("2330", "MA5 576.60");
        zoom("2317", "MA5 103");
        LoginRulesTest.signIn(main);
        zoom("2330", "MA5 576.60");
    }
}
