package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** 個股資訊's pages at the start screen: their 30 dp buttons, the 查看更多 stock strip, the bar's stock name; the wide detail's bars. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StockInfoPagesReadJobsTest extends AppJobsBase {

    /** The shown text view with this word within the window's width (the pager's other pages lie beside it). */
    static TextView onScreen(MyDrateto main, String word) {
        List<TextView> all = new ArrayList<>();
        LoginRulesTest.collect(main.getWindow().getDecorView(), TextView.class, all);
        int[] at = new int[2];
        for (TextView t : all) {
            t.getLocationInWindow(at);
            if (t.isShown() && word.equals(t.getText().toString()) && at[0] >= 0 && at[0] < main.getWindow().getDecorView().getWidth()) {
                return t;
            }
        }
        throw new AssertionError("no " + word + "\n" + texts(main));
    }

    /** 資訊's item (the simple frame's tab), its buttons read whole at 4.5:1; back to the menu with 返回. */
    private void itemButtonsRead(String item, String... words) throws Exception {
        ConfigReachTest.tapText(main, item);
        waitForText(main, "@none");
        for (String word : words) {
            DetailTabsReadJobsTest.readsInItsBox(onScreen(main, word));
        }
        if (item.equals("月營收")) {
            onScreen(main, "全部").performClick();
            AppRunner.idle();
            List<View> windows = android.view.WindowManagerGlobal.getInstance().getWindowViews();
            assertNotNull(DetailOptionsRulesTest.withText(windows.get(windows.size() - 1), "月營收"));
            assertTrue(ConfigReachTest.clickInLastWindow("月營收"));
            AppRunner.idle();
        }
        ConfigReachTest.tapText(main, "返回");
    }

    /** 簡易模式 → 上市類股 → 台積電 → 資訊: 全部 (which opens its report) and the 30 dp tabs of 月營收, 損益表, 法人買賣, 相關權證 read. */
    @Test
    public void infoPagesButtonsRead() throws Exception {
        ConfigReachTest.showMode(main, "簡易模式");
        openListedRow(0);
        assertTrue(ConfigReachTest.click(main.findViewById(R.id.stock_detail_frame_tab), "　資訊　"));
        AppRunner.idle();
        itemButtonsRead("月營收", "營收走勢", "年度走勢", "全部");
        itemButtonsRead("損益表", "全部");
        itemButtonsRead("法人買賣", "進出", "持股");
        itemButtonsRead("相關權證", "權證", "期貨", "選擇權");
    }

    private String barName() {
        return ((TextView) main.getSupportActionBar().getCustomView().findViewWithTag("SlidingView")).getText().toString();
    }

    /** 功能 → 個股資訊 of the row: the bar names its stock over its 法人買賣 (its newest day's foreign figure). */
    private void stockInfoNamed(int row, String name, String figure) throws Exception {
        openListedRow(row);
        assertTrue(LoginRulesTest.click(main.getSupportActionBar().getCustomView(), "功能"));
        AppRunner.idle();
        ConfigKeysAuditTest.pick("個股資訊");
        assertTrue(texts(main), waitForText(main, figure));
        assertEquals(name, barName());
    }

    /**
     * 簡易模式 → 上市類股 → 台積電 / 鴻海 → 功能 → 個股資訊: the bar names the stock shown, also after 下一檔 (a swipe of
     * the name); 法人買賣's 查看更多 shows its stock strip at 3:1 or more.
     */
    @Test
    public void stockInfoBarNamesTheStockAndStripReads() throws Exception {
        ConfigReachTest.showMode(main, "簡易模式");
        stockInfoNamed(0, "台積電", "26,902");
        assertEquals(texts(main), "鴻海", SimpleFrameJobsTest.swipeName(main, -1));
        assertTrue(texts(main), waitForText(main, "-2,963"));
        main.onBackPressed();
        AppRunner.idle();
        main.showMainMenu();
        AppRunner.idle();
        stockInfoNamed(1, "鴻海", "-2,963");
        View more = onScreen(main, "查看更多");
        while (!more.hasOnClickListeners()) {
            more = (View) more.getParent();
        }
        more.performClick();
        AppRunner.idle();
        assertTrue(texts(main), waitForText(main, "　鴻海　"));
        for (String tab : new String[] {"　鴻海　", "　台積電　"}) {
            TextView t = DetailOptionsRulesTest.withText(main.findViewById(R.id.stock_detail_frame_tab), tab);
            assertTrue(tab + " " + AppRunner.contrastOnScreen(t), AppRunner.contrastOnScreen(t) >= 3f);
        }
    }

    /**
     * On an 800 × 1280 dp screen, 標準模式 → 上市類股 → 台積電: the detail's section bars, the chart's range hint and the
     * expand / collapse labels show their words (最佳五檔's bar is for type ZZ only).
     */
    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void wideDetailBarsShowTheirWords() throws Exception {
        openListedRow(0);
        assertTrue(texts(main), waitForText(main, "588.00"));
        String shown = texts(main);
        for (String word : new String[] {"詳細報價", "分價", "個股資訊", "短期走勢", "收合", "展開"}) {
            assertTrue(word + "\n" + shown, shown.contains(word + "\n"));
        }
    }
}
