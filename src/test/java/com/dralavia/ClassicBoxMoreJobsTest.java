package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.drateto.widget.SimpleDetailPriceView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The 經典 detail's falling price box, 查看更多 after 全部, and the wide detail's 分價 strip after a trade. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClassicBoxMoreJobsTest extends AppJobsBase {

    @After
    public void signOut() {
        com.drateto.variable.object.trade.TradeManager.instance.signOut();
    }

    /** The contrast ratio of the white text on the colour the price box is drawn in most. */
    private static float boxContrast(SimpleDetailPriceView price) {
        Bitmap drawn = AppRunner.drawn(price);
        int back = AppRunner.mostDrawn(drawn, 0, 0, drawn.getWidth(), drawn.getHeight());
        return 1.05f / (Color.luminance(back) + 0.05f);
    }

    /** Signed in, 經典模式 → 上市類股 → 鴻海, and 台積電 after a trade below its close: the falling box reads at 3:1 or more. */
    @Test
    public void fallingPriceBoxReads() throws Exception {
        LoginRulesTest.signIn(main);
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.showMode(main, "經典模式");
        for (String[] stock : new String[][] {{"2317", "-1.50 (-1.44%)"}, {"2330", "-5.00 (-0.86%)"}}) {
            main.showMainMenu();
            AppRunner.idle();
            ConfigReachTest.tap(main, 0, "上市類股");
            assertTrue(texts(main), waitForText(main, "鴻海"));
            ConfigReachTest.tapRow(main, stock[0]);
            if (stock[0].equals("2330")) {
                awaitSubscription("2330");
                servers.updateQuote("2330", "DEAL", "575.00");
            }
            SimpleDetailPriceView price = main.findViewById(R.id.quote_price_simple_detail_price_view);
            assertTrue(price.getChangeText(), TradeJobsBase.waitFor(() -> stock[1].equals(price.getChangeText())));
            assertTrue(stock[0] + " " + boxContrast(price), boxContrast(price) >= 3f);
        }
    }

    /** 功能 → 個股資訊 → 查看更多 on the shown detail: no loading dialog, 台積電's rows; 返回 keeps 台積電. */
    private void seeMore() throws Exception {
        assertTrue(LoginRulesTest.click(main.getSupportActionBar().getCustomView(), "功能"));
        AppRunner.idle();
        ConfigKeysAuditTest.pick("個股資訊");
        assertTrue(texts(main), waitForText(main, "查看更多"));
        View more = DetailOptionsRulesTest.withText(main.getWindow().getDecorView(), "查看更多");
        while (!more.hasOnClickListeners()) {
            more = (View) more.getParent();
        }
        more.performClick();
        assertFalse("a loading dialog over 查看更多", main.isProgressDialogShowing());
        AppRunner.idle();
        assertTrue(texts(main), waitForText(main, "26,902"));
        assertFalse(main.isProgressDialogShowing());
        ConfigReachTest.tapText(main, "返回");
        assertEquals(texts(main), "台積電",
                ((TextView) main.getSupportActionBar().getCustomView().findViewWithTag("SlidingView")).getText().toString());
    }

    /** 簡易模式 → 台積電's 查看更多, then 資訊 → 月營收 → 全部 (closed) → 走勢 and its 查看更多 again. */
    @Test
    public void seeMoreLeavesNoDialog() throws Exception {
        ConfigReachTest.showMode(main, "簡易模式");
        openListedRow(0);
        seeMore();
        assertTrue(ConfigReachTest.click(main.findViewById(R.id.stock_detail_frame_tab), "　資訊　"));
        AppRunner.idle();
        ConfigReachTest.tapText(main, "月營收");
        waitForText(main, "@none");
        ConfigReachTest.tapText(main, "全部");
        List<View> windows = android.view.WindowManagerGlobal.getInstance().getWindowViews();
        DetailOptionsRulesTest.withText(windows.get(windows.size() - 1), "月營收").performClick();
        AppRunner.idle();
        ConfigReachTest.tapText(main, "\u3000走勢\u3000");
        seeMore();
    }

    /** On 800 dp, 上市類股 → 鴻海: after the pushed trade 13:30:10 at 103.50, the 分價 strip reads 13:30:10, 103.50 and -1.00. */
    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void wideDealVolumeStripTakesThePushedPrice() throws Exception {
        openListedRow(1);
        assertTrue(texts(main), waitForText(main, "時:\n13:30:00\n價:\n103.00\n-1.50\n"));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        pushHonHaiTrade();
        assertTrue(texts(main), waitForText(main, "時:\n13:30:10\n價:\n103.50\n-1.00\n"));
    }
}
