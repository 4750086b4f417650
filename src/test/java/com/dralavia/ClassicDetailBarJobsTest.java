package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The classic (V3) detail's bottom bar, side-menu button and price box; 行動認證's right button and its number page's 關閉. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClassicDetailBarJobsTest extends AppJobsBase {

    @After
    public void signOut() {
        com.drateto.variable.object.trade.TradeManager.instance.signOut();
    }

    /**
     * 經典模式, signed in → 上市類股 → 台積電 / 鴻海: 選單, 分享, 加入自選 and 釘選 read on the bar, the side-menu
     * button reads 選單, and the price box's change line ends above its bottom edge.
     */
    @Test
    public void barButtonsAndChangeLineRead() throws Exception {
        LoginRulesTest.signIn(main);
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.showMode(main, "經典模式");
        for (String[] stock : new String[][] {{"2330", "+8.00 (+1.38%)"}, {"2317", "-1.50 (-1.44%)"}}) {
            main.showMainMenu();
            AppRunner.idle();
            ConfigReachTest.tap(main, 0, "上市類股");
            assertTrue(texts(main), waitForText(main, "鴻海"));
            ConfigReachTest.tapRow(main, stock[0]);
            assertEquals("StockDetailFragment4", page());
            for (int id : new int[] {R.id.layout_bottom_menu, R.id.layout_bottom_share, R.id.layout_bottom_add, R.id.layout_bottom_pin}) {
                WatchListReadsJobsTest.reads(main.findViewById(id));
            }
            assertTrue(AppRunner.whitePixels(main.findViewById(R.id.right)) > 20);
            com.drateto.widget.SimpleDetailPriceView price = main.findViewById(R.id.quote_price_simple_detail_price_view);
            assertTrue(TradeJobsBase.waitFor(() -> stock[1].equals(price.getChangeText())));
            Bitmap drawn = AppRunner.drawn(price);
            for (int x = 0; x < drawn.getWidth(); x++) {
                assertTrue(stock[1] + " at the bottom edge, x " + x, Color.luminance(drawn.getPixel(x, drawn.getHeight() - 1)) < 0.5f);
            }
        }
    }

    /** 系統設定 → 行動認證 (標準, then 經典): 手機認證 reads on its button; in 標準 its number page's 關閉 reads on the bar. */
    @Test
    public void mobileAuthorizeButtonsRead() throws Exception {
        ConfigReachTest.tap(main, 3, "系統設定");
        ConfigReachTest.tapText(main, "行動認證");
        WatchListReadsJobsTest.reads(main.findViewById(R.id.mobile_authorize_setting_right_button));
        main.findViewById(R.id.mobile_authorize_setting_right_button).performClick();
        AppRunner.idle();
        assertEquals("MobileAuthorizeChangeNumberFragment", page());
        WatchListReadsJobsTest.reads(main.findViewById(R.id.actionbar_left));
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.showMode(main, "經典模式");
        ConfigReachTest.tap(main, 3, "系統設定");
        ConfigReachTest.tapText(main, "行動認證");
        WatchListReadsJobsTest.reads(main.findViewById(R.id.mobile_authorize_setting_right_button));
    }
}
