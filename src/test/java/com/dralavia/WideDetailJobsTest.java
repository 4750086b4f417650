package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drateto.widget.FinanceTickView;
import com.drateto.widget.StockDetailScrollView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The wide detail (800 × 1280 dp) of 標準模式's 上市類股: its section bars and its 明細 section. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WideDetailJobsTest extends AppJobsBase {

    /** The shown page's scroll of sections (the pager's other pages lie beside it). */
    private StockDetailScrollView shownSections() {
        List<StockDetailScrollView> all = new ArrayList<>();
        LoginRulesTest.collect(main.getWindow().getDecorView(), StockDetailScrollView.class, all);
        int[] at = new int[2];
        for (StockDetailScrollView view : all) {
            view.getLocationInWindow(at);
            if (view.isShown() && at[0] >= 0 && at[0] < main.getWindow().getDecorView().getWidth()) {
                return view;
            }
        }
        throw new AssertionError("no sections\n" + texts(main));
    }

    /** The 明細 section's rows, top first, each as its tick's 總量 and 時間. */
    private List<String> tickRows(StockDetailScrollView sections) {
        List<FinanceTickView> rows = new ArrayList<>();
        LoginRulesTest.collect(sections.findViewById(R.id.Func_3), FinanceTickView.class, rows);
        List<String> out = new ArrayList<>();
        for (FinanceTickView row : rows) {
            if (row.isShown() && row.getTickData() != null) {
                out.add(row.getTickData()[4] + " " + row.getTickData()[5]);
            }
        }
        return out;
    }

    private List<String> waitForTopRow(StockDetailScrollView sections, String top) throws Exception {
        for (int i = 0; i < 50 && (tickRows(sections).isEmpty() || !tickRows(sections).get(0).equals(top)); i++) {
            Thread.sleep(100);
            AppRunner.idle();
        }
        return tickRows(sections);
    }

    /**
     * 上市類股 → 鴻海 on 800 dp: the 走勢, 詳細報價 and 明細 bars, the range hint and 明細's 成交 / 單量 / 漲跌 read at 3:1 or
     * more with their words; 明細 lists 鴻海's ticks newest first and tops them with a trade pushed through the stand-in.
     */
    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void wideDetailBarsReadAndTickSectionFollowsTrades() throws Exception {
        openListedRow(1);
        StockDetailScrollView sections = shownSections();
        List<String> rows = waitForTopRow(sections, "4720 133000");
        assertTrue(rows + "\n" + texts(main), rows.size() == 5 && Long.parseLong(rows.get(1).split(" ")[0]) < 4720);
        List<String> words = new ArrayList<>();
        for (int id : new int[] {R.id.Title_1, R.id.Title_2, R.id.Title_3}) {
            List<TextView> bar = new ArrayList<>();
            LoginRulesTest.collect(sections.findViewById(id), TextView.class, bar);
            for (TextView text : bar) {
                assertTrue("a bar without its word: " + words, text.length() > 0);
                Rect box = new Rect();
                text.getDrawingRect(box);
                ((ViewGroup) sections).offsetDescendantRectToMyCoords(text, box);
                sections.scrollTo(0, box.top);
                AppRunner.idle();
                WatchListReadsJobsTest.reads(text);
                words.add(text.getText().toString());
            }
        }
        assertEquals("[走勢, 短期走勢, 詳細報價, 明細, 漲跌, 單量, 成交]", words.toString());
        pushHonHaiTrade();
        rows = waitForTopRow(sections, "4727 133010");
        assertEquals("4720 133000", rows.get(1));
    }
}
