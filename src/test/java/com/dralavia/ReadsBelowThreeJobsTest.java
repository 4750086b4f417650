/*
 * Drives the app in the named show modes through taps and checks that chosen texts reach a
 * contrast on what is drawn behind them. The checks use ReadsQuoteToolsJobsTest.assertReads, or a
 * direct 3:1 bound for the pro quote rows. One test signs in and then checks that the F10 rows sit
 * below the price box, with the sign-in undone after every test. Each loop reopens the main menu
 * first, so every pass starts from the same page.
 */
package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Texts below 3:1 on what is behind them, and the V3 detail's F10 rows under its price box (item 6). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadsBelowThreeJobsTest extends AppJobsBase {

    @After
    public void signOut() {
        // Sign-in is shared app state, so the test that signs in must not leave it set for later
        // tests.
        com.drateto.variable.object.trade.TradeManager.instance.signOut();
    }

    /**
     * 經典模式 → 權證專區 → 發行券商 → 元大證券 / 凱基證券: 全部 reads on its selector; the warrant's 技術分析
     * (TrendAnalysisFragment2): the section bars' 多空趨勢, 趨勢強度 and 更新時間 read on their dark grey.
     */
    @Test
    public void warrantFilterAndTrendBarsRead() throws Exception {
        ConfigReachTest.showMode(main, "經典模式");
        String[][] issuers = {{"元大證券", "台積電元大5A購01"}, {"凱基證券", "台積電凱基5B購02"}};
        for (String[] issuer : issuers) {
            main.showMainMenu();
            AppRunner.idle();
            ConfigReachTest.tap(main, 0, "權證專區");
            ConfigReachTest.tapText(main, "發行券商");
            // The issuer is picked in the dialog that 發行券商 opens, and the list then filters to
            // that issuer's warrant.
            assertTrue(ConfigReachTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), issuer[0]));
            AppRunner.idle();
            assertTrue(texts(main), waitForText(main, issuer[1]));
            ReadsQuoteToolsJobsTest.assertReads(main, "全部");
            // Tapping the warrant opens a dialog of its functions, from which 技術分析 is picked.
            assertTrue(LoginRulesTest.click(main.getWindow().getDecorView(), issuer[1]));
            AppRunner.idle();
            assertTrue(ConfigReachTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "技術分析"));
            AppRunner.idle();
            assertTrue(texts(main), waitForText(main, "多空趨勢"));
            for (String text : new String[] {"多空趨勢", "趨勢強度", "更新時間"}) {
                ReadsQuoteToolsJobsTest.assertReads(main, text);
            }
        }
    }

    /** 上市類股 → 台積電 / 鴻海 long-pressed → 到價提醒: the bar's 新聞訂閱 reads on its box. */
    @Test
    public void alertBarNewsSubscribeReads() throws Exception {
        for (int row = 0; row < 2; row++) {
            WatchListJobsTest.longPress(main, row, "到價提醒");
            assertTrue(texts(main), waitForText(main, "新增警示條件"));
            ReadsQuoteToolsJobsTest.assertReads(main, "新聞訂閱");
        }
    }

    /** 專業模式 → 上市類股 → 台積電 / 鴻海 → 報價: the first row's 成交, 漲跌 and 漲幅 read on its grey. */
    @Test
    public void proQuoteFirstRowReads() throws Exception {
        ConfigReachTest.showMode(main, "專業模式");
        String[][] stocks = {{"588.00", "+8.00", "+1.38"}, {"103.00", "-1.50", "-1.44"}};
        for (String[] stock : stocks) {
            main.showMainMenu();
            AppRunner.idle();
            // The reference test picks row 0 for the first stock and row 1 for the second.
            openListedRow(stock == stocks[0] ? 0 : 1);
            // The tab's label is padded with ideographic spaces, and tapText matches the whole
            // text, so the padding is part of it.
            ConfigReachTest.tapText(main, "\u3000報價\u3000");
            // The grandparent of the YCLOSE_2 view is taken as the rows' container, so the values
            // are looked up only there and not in other parts of the page.
            View rows = (View) main.getWindow().getDecorView().findViewWithTag("YCLOSE_2").getParent().getParent();
            assertTrue(TradeJobsBase.waitFor(() -> ToolsSmartJobsTest.find(rows, stock[2]) != null));
            for (String value : stock) {
                TextView view = (TextView) ToolsSmartJobsTest.find(rows, value);
                // Each value only has to reach 3:1, and contrastOnScreen is computed once for the
                // message and once for the check.
                assertTrue(value + ": " + AppRunner.contrastOnScreen(view), AppRunner.contrastOnScreen(view) >= 3f);
            }
        }
    }

    /** 經典模式, signed in → 上市類股 → 台積電 / 鴻海 → side menu → F10: 個股新聞 and 公司公告 show below the price box and read. */
    @Test
    public void f10RowsShowBelowThePriceBox() throws Exception {
        LoginRulesTest.signIn(main);
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.showMode(main, "經典模式");
        for (String code : new String[] {"2330", "2317"}) {
            main.showMainMenu();
            AppRunner.idle();
            ConfigReachTest.tap(main, 0, "上市類股");
            assertTrue(texts(main), waitForText(main, "鴻海"));
            ConfigReachTest.tapRow(main, code);
            // The right view of the title bar opens the side menu that holds F10.
            main.findViewById(R.id.right).performClick();
            AppRunner.idle();
            assertTrue(ConfigReachTest.click(com.drateto.widget.MenuPanel.of(main), "F10"));
            AppRunner.idle();
            assertTrue(texts(main), waitForText(main, "公司公告"));
            int[] box = new int[2];
            View top = main.findViewById(R.id.layout_top);
            top.getLocationInWindow(box);
            for (String text : new String[] {"個股新聞", "公司公告"}) {
                // The parent row is checked rather than the label, so the whole row must start
                // below the price box.
                View row = (View) ToolsSmartJobsTest.find(main.getWindow().getDecorView(), text).getParent();
                int[] at = new int[2];
                row.getLocationInWindow(at);
                // Both positions are in window coordinates; a box at y 200 and 300 high requires
                // the row's top to be at 500 or more.
                assertTrue(text + " at " + at[1] + ", the price box to " + (box[1] + top.getHeight()), at[1] >= box[1] + top.getHeight());
                ReadsQuoteToolsJobsTest.assertReads(main, text);
            }
        }
    }
}
