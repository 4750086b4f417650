package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 119: 經典's V3 detail (行情報價 → 上市類股 → the stock): 選單 → 技術 → 放大 opens the full 技術分析 of the stock
 * shown, which the back key, 縮小 and 返回 close back to the detail; the bottom bar's 分享 opens the chooser.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClassicDetailV3ZoomShareJobsTest extends AppJobsBase {

    @Before
    public void classicMode() throws Exception {
        ConfigReachTest.showMode(main, "經典模式");
    }

    /** From the main menu: 上市類股, then the stock's row (its V3 detail). */
    private void openStock(String code) throws Exception {
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.tap(main, 0, "上市類股");
        assertTrue(texts(main), waitForText(main, "鴻海"));
        ConfigReachTest.tapRow(main, code);
        assertEquals("StockDetailFragment4", page());
    }

    /** The page in the V3 detail's full content area, or null. */
    private androidx.fragment.app.Fragment full() {
        return main.getCurrentFragment().Q0().Y(R.id.layout_full_content);
    }

    /** 選單 → 技術 → 放大 shows the stock's full 技術分析; the back key, 縮小 and 返回 each bring back the detail's 技術. */
    @Test
    public void zoomShowsTheStockAndClosesBackToTheDetail() throws Exception {
        String[] codes = {"2330", "2317", "2330"};
        String[] means = {"MA5 576.60", "MA5 103.00", "MA5 576.60"};
        String[] closes = {"back", "縮小", "返回"};
        for (int i = 0; i < codes.length; i++) {
            openStock(codes[i]);
            main.findViewById(R.id.right).performClick();
            assertTrue(texts(main), waitForText(main, "F10"));
            assertTrue(ConfigReachTest.click(com.drateto.widget.MenuPanel.of(main), "技術"));
            AppRunner.idle();
            ConfigReachTest.tapText(main, "放大");
            assertEquals("ChartPage", full().getClass().getSimpleName());
            View chart = full().q1();
            String mean = means[i];
            assertTrue(texts(main), TradeJobsBase.waitFor(() -> DetailOptionsRulesTest.withText(chart, mean) != null));
            if (closes[i].equals("back")) {
                KernelJobsTest.back(main);
            } else if (closes[i].equals("返回")) {
                main.findViewById(R.id.left).performClick();
                AppRunner.idle();
            } else {
                ConfigReachTest.tapText(main, closes[i]);
            }
            assertNull(closes[i], full());
            assertEquals(closes[i], View.INVISIBLE, main.findViewById(R.id.layout_full_content).getVisibility());
            assertEquals("StockDetailFragment4", page());
            assertTrue(texts(main), waitForText(main, "放大"));
        }
    }

    /** The bottom bar's 分享 saves the screen and opens the chooser with it (image/png, a content:// stream). */
    @Test
    public void shareOpensTheChooser() throws Exception {
        openStock("2317");
        assertTrue(texts(main), waitForText(main, "103.00"));
        ConfigReachTest.tapText(main, "分享");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertTrue(ShadowToast.getTextOfLatestToast() + " " + chooser, chooser != null && Intent.ACTION_CHOOSER.equals(chooser.getAction()));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertTrue(String.valueOf(send.getExtras()), String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM)).startsWith("content://"));
    }
}
