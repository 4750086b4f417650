package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/** 個股資訊's 全部 reports, 查看更多's stock and 分價's levels of the stock shown. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StockInfoReportJobsTest extends AppJobsBase {

    /** 資訊's item of the row's stock, its 全部: the page's title, and the page it loads as the HTTP stand-in answers it. */
    private String fullReport(int row, String item) throws Exception {
        main.showMainMenu();
        AppRunner.idle();
        openListedRow(row);
        assertTrue(ConfigReachTest.click(main.findViewById(R.id.stock_detail_frame_tab), "　資訊　"));
        AppRunner.idle();
        ConfigReachTest.tapText(main, item);
        waitForText(main, "@none");
        ConfigReachTest.tapText(main, "全部");
        List<View> windows = android.view.WindowManagerGlobal.getInstance().getWindowViews();
        View popup = windows.get(windows.size() - 1);
        TextView title = DetailOptionsRulesTest.withText(popup, item);
        assertNotNull(texts(main), title);
        WatchListReadsJobsTest.reads(title);
        String url = shadowOf(StandInJobsTest.webIn(popup)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:" + servers.httpPort + "/"));
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, 200, http.getResponseCode());
        try (InputStream in = http.getInputStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            title.performClick();
            AppRunner.idle();
            ConfigReachTest.tapText(main, "返回");
            return page;
        }
    }

    /** 簡易模式 → 台積電 → 資訊 → 月營收 → 全部, 鴻海's 損益表 → 全部: the statement's name over every period of that stock's figures. */
    @Test
    public void fullReportShowsTheStatementOfTheStock() throws Exception {
        ConfigReachTest.showMode(main, "簡易模式");
        String page = fullReport(0, "月營收");
        assertTrue(page, page.contains("台積電(2330) 月營收") && page.contains("<td>2026/11</td><td>179464</td>")
                && page.contains("<td>2026/01</td><td>157779</td>"));
        page = fullReport(1, "損益表");
        assertTrue(page, page.contains("鴻海(2317) 損益表") && page.contains("<td>2026Q3</td><td>1,850,000</td>")
                && page.contains("<td>2024Q4</td><td>1,461,500</td>"));
    }

    /** The shown text views within the window's width (a pager's other pages lie beside it). */
    private List<TextView> onScreen() {
        List<TextView> all = new ArrayList<>();
        LoginRulesTest.collect(main.getWindow().getDecorView(), TextView.class, all);
        int[] at = new int[2];
        all.removeIf(t -> {
            t.getLocationInWindow(at);
            return !t.isShown() || at[0] < 0 || at[0] >= main.getWindow().getDecorView().getWidth();
        });
        return all;
    }

    private String shown() {
        StringBuilder out = new StringBuilder("\n");
        onScreen().forEach(t -> out.append(t.getText()).append('\n'));
        return out.toString();
    }

    private String barName() {
        return ((TextView) main.getSupportActionBar().getCustomView().findViewWithTag("SlidingView")).getText().toString();
    }

    /** 簡易模式 → 鴻海 → 功能 → 個股資訊 → 法人買賣's 查看更多: 鴻海's figures, and the bar still names 鴻海 after 返回. */
    @Test
    public void seeMoreKeepsTheStock() throws Exception {
        ConfigReachTest.showMode(main, "簡易模式");
        openListedRow(1);
        assertTrue(LoginRulesTest.click(main.getSupportActionBar().getCustomView(), "功能"));
        AppRunner.idle();
        ConfigKeysAuditTest.pick("個股資訊");
        assertTrue(texts(main), waitForText(main, "-2,963"));
        View more = onScreen().stream().filter(t -> "查看更多".equals(t.getText().toString())).findFirst().get();
        while (!more.hasOnClickListeners()) {
            more = (View) more.getParent();
        }
        more.performClick();
        AppRunner.idle();
        assertTrue(texts(main), waitForText(main, "　鴻海　"));
        assertTrue(TradeJobsBase.waitFor(() -> shown().contains("\n-2,963\n")));
        assertTrue(shown(), !shown().contains("26,902"));
        ConfigReachTest.tapText(main, "返回");
        assertEquals(texts(main), "鴻海", barName());
    }


    /** 簡易模式 → 鴻海 → 分價, a swipe of the name to 聯發科: 聯發科's levels, none of 鴻海's. */
    @Test
    public void dealVolumeFollowsTheStock() throws Exception {
        ConfigReachTest.showMode(main, "簡易模式");
        openListedRow(1);
        ConfigReachTest.tapText(main, "\u3000分價\u3000");
        assertTrue(DetailPushPagesJobsTest.levels(main), TradeJobsBase.waitFor(() -> DetailPushPagesJobsTest.levels(main).contains("105.50")));
        assertEquals(texts(main), "聯發科", SimpleFrameJobsTest.swipeName(main, -1));
        // the price box tells the frame its stock once the name has rested 500 ms
        for (int i = 0; i < 50 && !DetailPushPagesJobsTest.levels(main).contains("1015.00"); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(DetailPushPagesJobsTest.levels(main), DetailPushPagesJobsTest.levels(main).contains("1015.00") && !DetailPushPagesJobsTest.levels(main).contains("105.50"));
    }
}
