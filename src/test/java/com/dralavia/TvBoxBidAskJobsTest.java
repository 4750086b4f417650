/*
 * Checks, with native graphics, that the TV price box of two watch-list items shows its 買進 and 賣出
 * labels and prices whole, inside the visible area, with enough contrast and no overlap, and its
 * time on one line. Two tests run one routine, on the default phone and on an 800 × 1280 dp
 * screen. The routine writes group 1 of the list database directly, opens it from the TV menu and
 * visits each item's 個股詳細 page; the After method empties the group again.
 */
package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.widget.TextView;

import com.drateto.function.util.CustomListDb;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The TV price box's 買進 / 賣出 prices and its header's time, on the phone and on an 800 × 1280 dp screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TvBoxBidAskJobsTest extends AppJobsBase {

    @After
    public void emptyGroup() {
        // the list database outlives the test
        CustomListDb.saveContent(main, "1", "");
    }

    /** Phone: 主選單(TV) → 自選群組一 → 台積電, then 台指期12月 → 個股詳細: each box shows its bid and ask whole. */
    @Test
    public void bidAndAskShowOnThePhone() throws Exception {
        bidAndAskShow();
    }

    /** The same on an 800 × 1280 dp screen. */
    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void bidAndAskShowOnAWideScreen() throws Exception {
        bidAndAskShow();
    }

    private void bidAndAskShow() throws Exception {
        // Writes the group straight into the list database, so no add-to-list flow is needed
        // before the menu is opened.
        CustomListDb.saveContent(main, "1", "2330,TXFL6,");
        ConfigReachTest.tap(main, 1, "主選單(TV)");
        KernelJobsTest.press(main, "首頁", "自選群組一");
        // Each row holds the name pressed in the group, then the expected bid and ask text: two
        // decimals for the stock, whole points for the futures contract.
        String[][] items = {{"台積電", "587.00", "588.00"}, {"台指期12月", "17289", "17290"}};
        for (String[] item : items) {
            KernelJobsTest.press(main, item[0], "個股詳細");
            TextView time = main.findViewById(R.id.tv_item_time);
            assertTrue(time.getText() + " " + time.getLineCount(), time.getLineCount() == 1 && AppRunner.readsWhole(time));
            TextView[] texts = {main.findViewById(R.id.tv_buy_txt), main.findViewById(R.id.tv_buy_price),
                main.findViewById(R.id.tv_sell_txt), main.findViewById(R.id.tv_sell_price)};
            // Waits on the bid price because the quote fills in after the page opens; the ask is
            // then read at once.
            assertTrue(texts(main), TradeJobsBase.waitFor(() -> item[1].contentEquals(texts[1].getText())));
            assertEquals(item[2], texts[3].getText().toString());
            for (int i = 0; i < texts.length; i++) {
                Rect shown = new Rect();
                assertTrue(item[0] + " " + texts[i].getText(), texts[i].getGlobalVisibleRect(shown)
                        && shown.contains(textBox(texts[i])) && AppRunner.readsWhole(texts[i])
                        && AppRunner.contrastOnScreen(texts[i]) >= 3f);
                // Compares each text only with earlier ones, so each of the 6 pairs among 4 texts
                // is checked once.
                for (int j = 0; j < i; j++) {
                    assertFalse(texts[i].getText() + " over " + texts[j].getText(), Rect.intersects(textBox(texts[i]), textBox(texts[j])));
                }
            }
        }
    }

    /** Where a text's glyphs are drawn, in the window. */
    private static Rect textBox(TextView text) {
        int[] at = new int[2];
        text.getLocationInWindow(at);
        int left = at[0] + text.getCompoundPaddingLeft();
        int top = at[1] + text.getExtendedPaddingTop();
        // Width is the measured text rounded up and height the layout's, so the box covers drawn
        // glyphs, not the whole view.
        return new Rect(left, top, left + (int) Math.ceil(text.getPaint().measureText(text.getText().toString())),
                top + text.getLayout().getHeight());
    }
}
