package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 個股總覽's 盤後 (行情報價 → 上市類股 → 台積電 → 盤後): its 上一檔 / 下一檔, its rows and its bar. */
@RunWith(RobolectricTestRunner.class)
public class AfterHoursInfoJobsTest extends AppJobsBase {

    private void tap(String... texts) throws Exception {
        for (String text : texts) {
            ConfigReachTest.tapText(main, text);
        }
    }

    /** The page's own left edge in the window. */
    private static int left(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return at[0];
    }

    /**
     * 盤後 shows its title clear of its 上一檔 / 下一檔 (white on a dark box) and light row labels; 下一檔 twice moves 台積電 →
     * 鴻海 → 聯發科, 上一檔 back to 鴻海, whose 公司資料 shows.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void nextAndPreviousMoveTheStockAndItsRowsOpen() throws Exception {
        ConfigReachTest.tap(main, 0, "上市類股");
        tap("台積電\n2330", "盤後");
        assertTrue(texts(main), waitForText(main, "台積電(2330)"));
        View bar = main.getSupportActionBar().getCustomView();
        View title = bar.findViewById(R.id.headerName);
        assertEquals("個股資訊", ((TextView) title).getText().toString());
        assertTrue(left(bar.findViewWithTag("PageControlBar")) + " over " + left(title),
                left(bar.findViewWithTag("PageControlBar")) > left(title) + title.getWidth() / 2);
        java.util.List<TextView> cells = new java.util.ArrayList<>();
        LoginRulesTest.collect(DetailOptionsRulesTest.listIn(main.getCurrentFragment().getView()), TextView.class, cells);
        for (TextView label : cells) {
            assertTrue(label.getText() + " " + Integer.toHexString(label.getCurrentTextColor()), Color.luminance(label.getCurrentTextColor()) > 0.5f);
        }
        // 上一檔 / 下一檔: white words on a dark box
        for (String tag : new String[] {"BtnPageUp", "BtnPageDown"}) {
            View button = bar.findViewWithTag(tag);
            int box = AppRunner.drawn(button).getPixel(button.getPaddingLeft() / 2, button.getHeight() / 2);
            assertTrue(tag + " " + Integer.toHexString(box), Color.alpha(box) == 255 && Color.luminance(box) < 0.3f);
        }
        tap("下一檔");
        assertTrue(texts(main), waitForText(main, "鴻海(2317)"));
        tap("下一檔");
        assertTrue(texts(main), waitForText(main, "聯發科(2454)"));
        tap("上一檔");
        assertTrue(texts(main), waitForText(main, "鴻海(2317)"));
        seeFoxconnCompanyReport();
    }

    /**
     * 盤後's list button beside the name picks 鴻海; its 公司資料 shows 鴻海's (the page was handed a
     * code-only item of the shared 台積電 entry, and every row threw).
     */
    @Test
    public void listButtonPickOpensTheStocksRows() throws Exception {
        ConfigReachTest.tap(main, 0, "上市類股");
        tap("台積電\n2330", "盤後");
        assertTrue(texts(main), waitForText(main, "台積電(2330)"));
        main.findViewById(R.id.stock_detail_name_code_menu).performClick();
        AppRunner.idle();
        // the popup list is a window of its own, the last one shown
        assertTrue(ConfigReachTest.clickInLastWindow("鴻海"));
        AppRunner.idle();
        assertTrue(texts(main), waitForText(main, "鴻海(2317)"));
        seeFoxconnCompanyReport();
    }

    /** 公司資料 shows 鴻海's report. */
    private void seeFoxconnCompanyReport() throws Exception {
        tap("公司資料");
        assertTrue(QuoteListsReachJobsTest.report(main), TradeJobsBase.waitFor(() -> QuoteListsReachJobsTest.report(main).contains("2317) 公司資料")
                && QuoteListsReachJobsTest.report(main).contains("鴻海精密工業股份有限公司")));
    }
}
