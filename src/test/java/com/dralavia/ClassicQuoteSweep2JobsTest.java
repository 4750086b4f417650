package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** 行情報價's futures, options and warrant items in the classic show mode (系統設定 > 顯示模式 > 經典模式). */
@RunWith(RobolectricTestRunner.class)
public class ClassicQuoteSweep2JobsTest extends AppJobsBase {

    @Before
    public void classicMode() throws Exception {
        ConfigReachTest.showMode(main, "經典模式");
    }

    private void tap(String text) throws Exception {
        ConfigReachTest.tapText(main, text);
    }

    /** The bar's title is on screen, clear of every button shown on the bar (text measured as drawn: native graphics). */
    private static void assertTitleClear(android.view.View bar, android.view.View title) {
        android.graphics.Rect t = new android.graphics.Rect();
        android.graphics.Rect b = new android.graphics.Rect();
        assertTrue(title.getGlobalVisibleRect(t));
        java.util.List<android.widget.Button> buttons = new java.util.ArrayList<>();
        LoginRulesTest.collect(bar, android.widget.Button.class, buttons);
        for (android.widget.Button button : buttons) {
            boolean shown = button.getGlobalVisibleRect(b);
            assertTrue(button.getTag() + " " + b + " over " + t, !shown || !android.graphics.Rect.intersects(b, t));
        }
    }

    /** Runs job under the build-3 bar, then again from the main menu after 顯示模式 → 標準模式. */
    private void underEitherBar(org.junit.function.ThrowingRunnable job) throws Throwable {
        for (String next : new String[] {"標準模式", null}) {
            job.run();
            main.showMainMenu();
            AppRunner.idle();
            if (next != null) {
                ConfigReachTest.showMode(main, next);
            }
        }
    }

    /** 海外選擇權's products open their chains under the build-3 title bar, then the standard one; its arrows step through the products. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void overseaOptionChainsOpenUnderEitherBar() throws Throwable {
        underEitherBar(() -> {
            ConfigReachTest.tap(main, 0, "海外選擇權");
            tap("指數選擇權");
            tap("恆生指數選擇權");
            assertEquals("OptionTitleFrame", page());
            assertTrue(texts(main), waitForText(main, "恆生指數選擇權202612月"));
            assertTrue(texts(main), texts(main).contains("19800\n20000\n20200"));
            // the bar's zoom buttons carry the page buttons' words, on screen
            android.view.View bar = main.getSupportActionBar().getCustomView();
            for (String tag : new String[] {"BtnZoomDown", "BtnZoomUp"}) {
                assertTrue(tag, bar.findViewWithTag(tag).getGlobalVisibleRect(new android.graphics.Rect()));
            }
            assertTitleClear(bar, bar.findViewById(R.id.actionbar_title));
            // 上一頁 is grey at the first product, 下一頁 at the last
            android.widget.TextView up = bar.findViewWithTag("BtnZoomDown"), down = bar.findViewWithTag("BtnZoomUp");
            assertTrue(android.graphics.Color.luminance(up.getCurrentTextColor()) < android.graphics.Color.luminance(down.getCurrentTextColor()));
            // the first product has no previous one: the chain stays
            tap("上一頁");
            assertTrue(texts(main), waitForText(main, "恆生指數選擇權202612月"));
            tap("下一頁");
            assertTrue(texts(main), waitForText(main, "小型標普500選擇權202603月"));
            assertTrue(texts(main), texts(main).contains("6000\n6050"));
            assertTrue(android.graphics.Color.luminance(up.getCurrentTextColor()) > android.graphics.Color.luminance(down.getCurrentTextColor()));
            tap("返回");
            assertEquals("OverseaSubMenuFragment", page());
        });
    }

    /** 選擇權 → 台指選擇權's chain, under the build-3 bar, then the standard one: its back and month buttons leave the title readable. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void optionChainMonthButtonLeavesTheTitleClear() throws Throwable {
        underEitherBar(() -> {
            ConfigReachTest.tap(main, 0, "選擇權");
            tap("台指選擇權");
            assertEquals("OptionTFrameV3", page());
            assertTrue(texts(main), waitForText(main, "17300"));
            android.view.View bar = main.getSupportActionBar().getCustomView();
            assertEquals("202612月", ((android.widget.TextView) bar.findViewWithTag("BtnRight")).getText().toString());
            assertTitleClear(bar, bar.findViewWithTag("Text"));
            android.view.View back = bar.findViewWithTag("BtnLeft");
            assertTrue(back.getGlobalVisibleRect(new android.graphics.Rect()));
            // it reads 返回: white strokes on its box
            assertTrue(AppRunner.whitePixels(back) > 20);
            back.performClick();
            AppRunner.idle();
            assertEquals("SimpleListFragment", page());
        });
    }

    /**
     * A warrant of 權證專區's broker list (the issuers of warrants.csv, no stock) shows its classic quote:
     * the average price's row is titled 均價, not a second 振幅.
     */
    @Test
    public void warrantQuoteTitlesItsAveragePrice() throws Exception {
        ConfigReachTest.tap(main, 0, "權證專區");
        tap("發行券商");
        android.view.View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        String offered = DetailOptionsRulesTest.pageText(dialog, new StringBuilder());
        assertTrue(offered, offered.contains("元大證券\n凱基證券\n群益金鼎證券\n統一證券") && !offered.contains("台積電"));
        assertTrue(ConfigReachTest.click(dialog, "元大證券"));
        AppRunner.idle();
        // 元大's two warrants on 2330, not 凱基's
        assertTrue(texts(main), waitForText(main, "台積電元大5A售01") && !texts(main).contains("台積電凱基5B購02"));
        String[][] warrants = {{"台積電元大5A購01", "4.10", "7.32"}, {"台積電元大5A售01", "1.95", "10.26"}};
        for (String[] warrant : warrants) {
            assertTrue(texts(main), waitForText(main, warrant[0]));
            // the name opens the warrant's menu
            assertTrue(LoginRulesTest.click(main.getWindow().getDecorView(), warrant[0]));
            assertTrue(ConfigReachTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "個股報價"));
            assertTrue(texts(main), waitForText(main, "振幅\n" + warrant[2]));
            assertEquals("StockDetailFragment4", page());
            assertTrue(texts(main), texts(main).contains("昨收\n" + warrant[1] + "\n均價\n--\n振幅\n" + warrant[2]));
            main.onBackPressed();
            AppRunner.idle();
        }
    }

    /** The warrant list takes the bar of the mode chosen while the app runs: 返回 in the standard mode, build 3's back icon in the classic one. */
    @Test
    public void warrantListFollowsTheShowModeChosen() throws Exception {
        ConfigReachTest.showMode(main, "標準模式");
        String[] modes = {"標準模式", "經典模式"};
        for (String mode : modes) {
            if (mode.equals("經典模式")) {
                ConfigReachTest.showMode(main, mode);
            }
            ConfigReachTest.tap(main, 0, "權證專區");
            tap("發行券商");
            assertTrue(ConfigReachTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "統一證券"));
            AppRunner.idle();
            assertTrue(texts(main), waitForText(main, "聯發科統一5D購01"));
            assertEquals(mode, mode.equals("標準模式"), texts(main).contains("返回\n"));
            assertTrue(texts(main), texts(main).contains("發行券商：統一\n功能"));
            main.showMainMenu();
            AppRunner.idle();
        }
    }
}
