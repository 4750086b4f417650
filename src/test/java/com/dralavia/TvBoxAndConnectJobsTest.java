package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.util.CustomListDb;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Issue 80: the TV price box of an integer-priced item. */
@RunWith(RobolectricTestRunner.class)
public class TvBoxAndConnectJobsTest extends AppJobsBase {

    @After
    public void emptyGroup() {
        // the list database outlives the test
        CustomListDb.saveContent(main, "1", "");
    }

    /**
     * 期貨報價 → 台指期 → 台指期12月 加入自選; 主選單(TV) → 自選群組一 → 台指期12月 → 個股詳細: the box reads
     * +50(+0.29), as the row does, and follows a pushed trade.
     */
    @Test
    public void tvBoxOfAFuturesContract() throws Exception {
        ConfigReachTest.tap(main, 0, "期貨報價");
        ConfigReachTest.tapText(main, "台指期");
        assertTrue(texts(main), waitForText(main, "台指期12月"));
        ListView rows = DetailOptionsRulesTest.listIn(main.getCurrentFragment().q1());
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        AppRunner.idle();
        assertTrue(ConfigReachTest.clickInLastWindow("加入自選"));
        AppRunner.idle();
        ConfigReachTest.tapText(main, "全部選取");
        ConfigReachTest.tapText(main, "完成");
        // the add page saves, then leaves, on a worker thread
        waitForText(main, "__none__");
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.tap(main, 1, "主選單(TV)");
        KernelJobsTest.press(main, "首頁", "自選群組一", "台指期12月", "個股詳細");
        TextView change = main.findViewById(R.id.tv_upDnPrice);
        assertTrue(change.getText().toString(), TradeJobsBase.waitFor(() -> "+50(+0.29)".contentEquals(change.getText())));
        awaitSubscription("TXFL6");
        servers.updateQuote("TXFL6", "DEAL", "17300");
        assertTrue(change.getText().toString(), TradeJobsBase.waitFor(() -> "+60(+0.35)".contentEquals(change.getText())));
    }

    /** 主選單(TV) → 自選群組一 → 鴻海 → 個股詳細 on the phone: the box's change, 買進 and 賣出 read whole at 10 dp or more, and so does its price. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tvBoxTextsReadWhole() throws Exception {
        DetailHeaderJobsTest.openTvHonHai(main, "個股詳細");
        assertTrue(texts(main), waitForText(main, "-1.50(-1.44)"));
        for (int id : new int[] {R.id.tv_upDnPrice, R.id.tv_buy_txt, R.id.tv_sell_txt, R.id.tv_quotePrice}) {
            TextView text = main.findViewById(id);
            float dp = text.getTextSize() / main.getResources().getDisplayMetrics().density;
            assertTrue(text.getText() + " " + dp + " dp", dp >= 10 && AppRunner.readsWhole(text));
        }
    }
}
