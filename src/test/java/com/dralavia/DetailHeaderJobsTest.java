package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.drateto.widget.SimpleDetailPriceView;
import com.drateto.widget.SimpleFivePriceView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** 鴻海's detail header in each show mode, and the TV 個股詳細 panel: their texts laid out whole and readable. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class DetailHeaderJobsTest extends AppJobsBase {

    /** The shown view of this id on the screen (the pager's page in view, not its neighbours). */
    private <T extends View> T onScreen(int id) {
        List<View> views = new ArrayList<>();
        LoginRulesTest.collect(main.getWindow().getDecorView(), View.class, views);
        int[] at = new int[2];
        for (View v : views) {
            v.getLocationInWindow(at);
            if (v.getId() == id && v.isShown() && at[0] >= 0 && at[0] < main.getWindow().getDecorView().getWidth()) {
                @SuppressWarnings("unchecked")
                T found = (T) v;
                return found;
            }
        }
        throw new AssertionError("no view " + id + "\n" + texts(main));
    }

    /** A text reads: it fits its box on one line and stands out from what is drawn behind it. */
    private void reads(TextView text, String shown) {
        assertEquals(shown, text.getText().toString());
        assertTrue(shown + " in " + text.getWidth() + " px", AppRunner.readsWhole(text));
        assertTrue(shown + " contrast " + AppRunner.contrastOnScreen(text), AppRunner.contrastOnScreen(text) >= 4.5f);
    }

    /** 行情報價 → 上市類股 → 鴻海 in the mode: the header's four small titles and their values read. */
    private void openHonHaiHeaderWithItsTitles(String mode) throws Exception {
        ConfigReachTest.showMode(main, mode);
        openListedRow(1);
        assertTrue(texts(main), waitForText(main, "102.50"));
        int[][] pairs = {{R.id.buyTitle, R.id.buyPrice}, {R.id.sellTitle, R.id.sellPrice},
            {R.id.startDayTitle, R.id.startDay}, {R.id.totalTitle, R.id.totalVol}};
        String[][] shown = {{"買進", "102.50"}, {"賣出", "103.00"}, {"單量", "5"}, {"總量", "4720"}};
        for (int i = 0; i < 4; i++) {
            reads(onScreen(pairs[i][0]), shown[i][0]);
            reads(onScreen(pairs[i][1]), shown[i][1]);
        }
    }

    @Test
    public void simpleHeaderTitlesAndValuesRead() throws Exception {
        openHonHaiHeaderWithItsTitles("簡易模式");
    }

    /** 專業模式 also hides the add button (GONE): the price, change and range still have their room. */
    @Test
    public void proHeaderShowsPriceChangeAndRange() throws Exception {
        openHonHaiHeaderWithItsTitles("專業模式");
        reads(onScreen(R.id.quotePrice), "103.00");
        reads(onScreen(R.id.upDnPrice), "-1.50");
        reads(onScreen(R.id.range), "-1.44");
    }

    /** Whether any pixel drawn in the columns from x0 to x1 (not incl.) passes the test. */
    private static boolean drawnIn(Bitmap bitmap, int x0, int x1, java.util.function.IntPredicate ink) {
        for (int x = Math.max(x0, 0); x < Math.min(x1, bitmap.getWidth()); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (ink.test(bitmap.getPixel(x, y))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** 經典模式 (its V3 detail's top): the price box draws the change whole inside the box; the five prices keep each text in its quarter. */
    @Test
    public void classicPriceBoxesKeepTheirTextsInside() throws Exception {
        ConfigReachTest.showMode(main, "經典模式");
        ConfigReachTest.tap(main, 0, "上市類股");
        assertTrue(texts(main), waitForText(main, "鴻海"));
        ConfigReachTest.tapRow(main, "2317");
        assertTrue(texts(main), waitForText(main, "總量\n4720\n"));
        SimpleDetailPriceView price = onScreen(R.id.quote_price_simple_detail_price_view);
        TradeJobsBase.waitFor(() -> "-1.50 (-1.44%)".equals(price.getChangeText()));
        assertEquals("-1.50 (-1.44%)", price.getChangeText());
        // the white text leaves the box's rounded edges (4 px each side) clear
        Bitmap box = AppRunner.drawn(price);
        java.util.function.IntPredicate white = p -> android.graphics.Color.luminance(p) > 0.8f;
        assertTrue(!drawnIn(box, 0, 4, white) && !drawnIn(box, box.getWidth() - 4, box.getWidth(), white));

        SimpleFivePriceView five = onScreen(R.id.quote_price_simple_five_price_view);
        assertEquals("102.50", five.getBuyPrice(0));
        // no text is drawn on the columns' borders (only the dark lines): each text stays in its quarter
        Bitmap levels = AppRunner.drawn(five);
        java.util.function.IntPredicate text = p -> android.graphics.Color.alpha(p) / 255f * android.graphics.Color.luminance(p) > 0.1f;
        for (int border = 1; border < 4; border++) {
            int x = levels.getWidth() * border / 4;
            assertTrue("border " + border, !drawnIn(levels, x - 1, x + 1, text));
        }
    }

    /** 選單功能 → 主選單(TV) → 自選群組一 (2330, 2317) → 鴻海 → page. */
    static void openTvHonHai(MyDrateto main, String page) throws Exception {
        com.drateto.function.util.CustomListDb.saveContent(main, "1", "2330,2317,");
        ConfigReachTest.tap(main, 1, "主選單(TV)");
        KernelJobsTest.press(main, "首頁", "自選群組一", "鴻海", page);
    }

    /** 主選單(TV) → 自選群組一 → 鴻海 → 個股詳細: the panel's values read on its dark page. */
    @Test
    public void tvStockDetailValuesRead() throws Exception {
        openTvHonHai(main, "個股詳細");
        assertTrue(texts(main), waitForText(main, "4720"));
        int[] values = {R.id.tv_total_value, R.id.tv_average_value, R.id.tv_range_value, R.id.tv_highest_value,
            R.id.tv_lowest_value, R.id.tv_open_value, R.id.tv_yesterday_value, R.id.tv_inner_value, R.id.tv_outer_value};
        for (int id : values) {
            TextView value = onScreen(id);
            assertTrue(value.getText() + " contrast " + AppRunner.contrastOnScreen(value), AppRunner.contrastOnScreen(value) >= 4.5f);
        }
    }
}
