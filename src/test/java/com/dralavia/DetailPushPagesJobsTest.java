package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Detail pages that draw a pushed trade with no reload: 分價, 警示 and 專業模式's 報價. */
@RunWith(RobolectricTestRunner.class)
public class DetailPushPagesJobsTest extends AppJobsBase {

    /** 經典模式, 鴻海's 分價 (its V3 detail's area): after the pushed trade of 7 at 103.50, 現 marks 103.50 and its level grows from 420 to 427. */
    @Test
    public void dealVolumeTabFollowsAPushedTrade() throws Exception {
        ConfigReachTest.showMode(main, "經典模式");
        ConfigReachTest.tap(main, 0, "上市類股");
        assertTrue(texts(main), waitForText(main, "鴻海"));
        ConfigReachTest.tapRow(main, "2317");
        ConfigReachTest.tapText(main, "分價");
        waitFor(() -> minuteLevels(main), "103.50 420\n103.00 現 1890\n");
        pushHonHaiTrade();
        waitFor(() -> minuteLevels(main), "103.50 現 427\n103.00 1890\n");
        assertTrue(texts(main), waitForText(main, "現價\n103.50\n量:427\n"));
    }

    /** The V3 分價's levels drawn: price, 現 on the current price's, and volume, one a line. */
    private static String minuteLevels(MyDrateto main) {
        List<com.drateto.widget.MinutePriceView> views = new ArrayList<>();
        LoginRulesTest.collect(main.getWindow().getDecorView(), com.drateto.widget.MinutePriceView.class, views);
        StringBuilder out = new StringBuilder();
        List<com.drateto.widget.object.PriceLevel> levels = views.get(0).getLevels();
        for (int i = 0; i < levels.size(); i++) {
            out.append(levels.get(i).price).append(i == views.get(0).getAllLinePositions()[1] ? " 現 " : " ").append(levels.get(i).volume).append('\n');
        }
        return out.toString();
    }

    /**
     * 簡易模式, 鴻海's 警示 tab: 商品's price, 漲跌 and 漲幅 turn from 103.00 -1.50 -1.44 to the pushed trade's
     * 103.50 -1.00 -0.96; the same page from 功能 → 到價提醒 follows the next trade, at 104.00.
     */
    @Test
    public void alertPageFollowsPushedTrades() throws Exception {
        ConfigReachTest.showMode(main, "簡易模式");
        openListedRow(1);
        ConfigReachTest.tapText(main, "\u3000警示\u3000");
        assertTrue(texts(main), waitForText(main, "商品\n103.00\n-1.50\n-1.44\n"));
        pushHonHaiTrade();
        assertTrue(texts(main), waitForText(main, "商品\n103.50\n-1.00\n-0.96\n"));
        assertTrue(LoginRulesTest.click(main.getSupportActionBar().getCustomView(), "功能"));
        AppRunner.idle();
        ConfigKeysAuditTest.pick("到價提醒");
        Supplier<String> menuPage = () -> shownIn(main.findViewById(R.id.fragment_stock_detail_old));
        waitFor(menuPage, "商品\n103.50\n-1.00\n-0.96\n");
        servers.updateQuote("2317", "DEAL", "104.00");
        waitFor(menuPage, "商品\n104.00\n-0.50\n-0.48\n");
    }

    /** 專業模式, 台積電's 報價 tab: after a pushed trade at 589.00, 跌停 / 漲停 still read 522.00 / 638.00. */
    @Test
    public void proQuoteTabKeepsTheLimitsAfterAPush() throws Exception {
        ConfigReachTest.showMode(main, "專業模式");
        openListedRow(0);
        ConfigReachTest.tapText(main, "\u3000報價\u3000");
        Supplier<String> cells = () -> cell("DEAL") + " " + cell("DOWN_PRICE") + " " + cell("UP_PRICE") + "\n";
        waitFor(cells, "588.00 522.00 638.00\n");
        awaitSubscription("2330");
        servers.updateQuote("2330", "DEAL", "589.00");
        waitFor(cells, "589.00 522.00 638.00\n");
    }

    /** What shown gives comes to contain text within 5 s. */
    private static void waitFor(Supplier<String> shown, String text) throws Exception {
        for (int i = 0; i < 50 && !shown.get().contains(text); i++) {
            Thread.sleep(100);
            AppRunner.idle();
        }
        assertTrue(shown.get(), shown.get().contains(text));
    }

    /** The shown texts under root, one a line. */
    private static String shownIn(View root) {
        List<TextView> views = new ArrayList<>();
        LoginRulesTest.collect(root, TextView.class, views);
        StringBuilder out = new StringBuilder();
        views.stream().filter(View::isShown).forEach(v -> out.append(v.getText()).append('\n'));
        return out.toString();
    }

    /** The text of the 報價 cell of key. */
    private String cell(String key) {
        View cell = main.getWindow().getDecorView().findViewWithTag(key);
        return cell == null ? "" : ((TextView) ((android.view.ViewGroup) cell).getChildAt(1)).getText().toString();
    }

    /** The 分價 rows shown: price, its mark (現, 高, 開 or none) and volume, one row a line. */
    static String levels(MyDrateto main) {
        List<View> rows = new ArrayList<>();
        LoginRulesTest.collect(main.getWindow().getDecorView(), View.class, rows);
        StringBuilder out = new StringBuilder();
        for (View row : rows) {
            if (row.getId() == R.id.minute_price_main && row.isShown() && row.getParent() instanceof android.widget.ListView) {
                out.append(((TextView) row.findViewById(R.id.minute_price_dealText)).getText()).append(' ')
                        .append(((TextView) row.findViewById(R.id.minute_price_statusText)).getText()).append(' ')
                        .append(((com.drateto.widget.FinanceTickView) row.findViewById(R.id.minute_price_volumeText)).getText()).append('\n');
            }
        }
        return out.toString();
    }
}
