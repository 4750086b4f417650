package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.drateto.function.util.CustomListDb;
import com.drateto.widget.FinanceTickView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** 主選單(TV) → 首頁 → 自選群組一 → a stock's 分時走勢 (its 分價 table) and 成交明細 (its tick rows). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TvMinuteTickJobsTest extends AppJobsBase {

    @After
    public void emptyGroup() {
        // the list database outlives the test
        CustomListDb.saveContent(main, "1", "");
    }

    /**
     * Phone, after 上市類股 → 鴻海's detail: the TV 台積電's 分時走勢 lists 台積電's volumes by price from its ticks, then
     * 鴻海's lists 鴻海's, and still does after a trade pushed through the stand-in.
     */
    @Test
    public void minutePriceTableListsTheStocksTicks() throws Exception {
        openListedRow(1);
        assertTrue(texts(main), waitForText(main, "103.00"));
        KernelJobsTest.back(main);
        KernelJobsTest.back(main);
        CustomListDb.saveContent(main, "1", "2330,2317,");
        ConfigReachTest.tap(main, 1, "主選單(TV)");
        KernelJobsTest.press(main, "首頁", "自選群組一", "台積電", "分時走勢");
        levels("590.00 高 380\n588.00 現 1210\n587.00  230\n");
        KernelJobsTest.press(main, "鴻海", "分時走勢");
        String hon = "105.50 高 310\n104.00  2100\n103.50  420\n103.00 現 1890\n";
        levels(hon);
        pushHonHaiTrade();
        Thread.sleep(500);
        levels(hon);
    }

    /**
     * 800 dp: 台積電's and 鴻海's 成交明細 list time, bid, ask, price, change and volume, newest first, each text drawn
     * within its cell (no ink on the row's edges or between two cells).
     */
    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void tickRowsKeepEachTextInItsCell() throws Exception {
        CustomListDb.saveContent(main, "1", "2330,2317,");
        ConfigReachTest.tap(main, 1, "主選單(TV)");
        KernelJobsTest.press(main, "首頁", "自選群組一");
        String[][] stocks = {{"台積電", "13:30:00 587.00 588.00 588.00 +8.00 1210"}, {"鴻海", "13:30:00 102.50 103.00 103.00 -1.50 1890"}};
        for (String[] stock : stocks) {
            KernelJobsTest.press(main, stock[0], "成交明細");
            List<FinanceTickView> rows = new ArrayList<>();
            assertTrue(TradeJobsBase.waitFor(() -> {
                rows.clear();
                LoginRulesTest.collect(main.getWindow().getDecorView(), FinanceTickView.class, rows);
                rows.removeIf(row -> !row.isShown() || row.getTickData() == null);
                return rows.size() > 1 && stock[1].equals(cells(rows.get(0)));
            }));
            String last = "99:99:99";
            for (FinanceTickView row : rows) {
                String time = row.getCellText("TIME");
                assertTrue(time + " after " + last, time.compareTo(last) < 0);
                last = time;
                Bitmap drawn = AppRunner.drawn(row);
                int back = drawn.getPixel(0, 0);
                int keys = row.getColumnKey().length;
                for (int i = 0; i <= keys; i++) {
                    int x = Math.min(Math.round(drawn.getWidth() * i / (float) keys), drawn.getWidth() - 1);
                    for (int y = 0; y < drawn.getHeight(); y++) {
                        assertEquals(cells(row) + ": ink at " + x + "," + y + " of " + drawn.getWidth(), back, drawn.getPixel(x, y));
                    }
                }
            }
        }
    }

    /** The row's cells, time to volume. */
    private static String cells(FinanceTickView row) {
        StringBuilder out = new StringBuilder();
        for (String key : row.getColumnKey()) {
            out.append(out.length() > 0 ? " " : "").append(row.getCellText(key));
        }
        return out.toString();
    }

    /** Waits up to 5 s for the shown 分價 rows to hold these. */
    private void levels(String rows) throws Exception {
        TradeJobsBase.waitFor(() -> DetailPushPagesJobsTest.levels(main).contains(rows));
        assertTrue(DetailPushPagesJobsTest.levels(main), DetailPushPagesJobsTest.levels(main).contains(rows));
    }
}
