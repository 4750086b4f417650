package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.drateto.telegram.request.RequestBuilder;

import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** 簡易模式's stock detail frame (行情報價 → 上市類股 → a stock): its price alert, its bar and its tabs. */
@RunWith(RobolectricTestRunner.class)
public class SimpleFrameJobsTest extends AppJobsBase {

    @Before
    public void simpleMode() throws Exception {
        ConfigReachTest.showMode(main, "簡易模式");
    }

    /** From the main menu: 上市類股, then the row (0 台積電, 1 鴻海). */
    private void openRow(int row) throws Exception {
        main.showMainMenu();
        AppRunner.idle();
        openListedRow(row);
    }

    /**
     * On the shown alert page: 條件 → 成交價高於, 600 → 加入; the quote stand-in keeps the alert of code, with the
     * configured default count 通知一次 (code 1).
     */
    private void addAlert(Supplier<View> page, String code) throws Exception {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        page.get().findViewsWithText(found, "TextConditionSelect", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        AppRunner.idle();
        ConfigReachTest.tapText(main, "成交價高於 (元)");
        assertTrue(texts(main), page.get().isShown());
        ((android.widget.EditText) page.get().findViewById(R.id.EditConditionValue)).setText("600");
        assertTrue(ConfigReachTest.click(page.get(), "加入"));
        AppRunner.idle();
        String account = RequestBuilder.getInstance().getAlertCondition(code).split("ACCOUNT=")[1].split("\\|")[0];
        for (int i = 0; i < 50 && servers.alerts.conditions(account, code).isEmpty(); i++) {
            Thread.sleep(100);
            AppRunner.idle();
        }
        assertEquals(LoginRulesTest.dialogText(ShadowDialog.getLatestDialog()), "[0:600:1]", servers.alerts.conditions(account, code).toString());
    }

    /** 台積電's alert from the frame's last tab (到價提醒), 鴻海's from 功能 → 到價提醒. */
    @Test
    public void priceAlertIsAddedFromTheTabAndTheMenu() throws Exception {
        openRow(0);
        androidx.viewpager.widget.ViewPager pager = main.findViewById(R.id.stock_detail_frame_view_page);
        int last = pager.getAdapter().getCount() - 1;
        pager.setCurrentItem(last);
        AppRunner.idle();
        assertTrue(texts(main), waitForText(main, "新增警示條件"));
        addAlert(() -> main.getCurrentFragment().getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.stock_detail_frame_view_page + ":" + last).getView(), "2330");
        openRow(1);
        assertTrue(LoginRulesTest.click(main.getSupportActionBar().getCustomView(), "功能"));
        AppRunner.idle();
        ConfigKeysAuditTest.pick("到價提醒");
        AppRunner.idle();
        addAlert(() -> main.findViewById(R.id.fragment_stock_detail_old), "2317");
    }

    /** 台積電 → 功能 → 到價提醒, then a swipe of the bar's name to 鴻海: the alert page adds 鴻海's alert. */
    @Test
    public void menuAlertPageFollowsTheBarSwipe() throws Exception {
        openMenuPage("到價提醒");
        AppRunner.idle();
        assertEquals(texts(main), "鴻海", swipeName(main, -1));
        addAlert(() -> main.findViewById(R.id.fragment_stock_detail_old), "2317");
    }

    /** 台積電 → 功能 → 技術分析, then a swipe of the bar's name to 鴻海: the 功能 chart draws 鴻海's bars. */
    @Test
    public void menuChartFollowsTheBarSwipe() throws Exception {
        openMenuPage("技術分析");
        assertEquals("MA5 577", menuChartMean("MA5 577"));
        assertEquals(texts(main), "鴻海", swipeName(main, -1));
        assertEquals("MA5 103.0", menuChartMean("MA5 103.0"));
    }

    /** 台積電 → 功能 → 最佳五檔: the tick rows' 總量 (VOLUME) reads the day's running totals of ticks.csv, not each trade's lots. */
    @Test
    public void bestFiveTotalVolumeIsTheDayTotal() throws Exception {
        openMenuPage("最佳五檔");
        assertEquals("4196 2986 2756", totalVolumes(main, "4196"));
    }

    /** 台積電 → 功能 → 成交明細: 即時 / 全部 / 最初 read whole on one line; the chosen mode (即時, then 全部) is drawn apart from the others. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void tickBarWordsReadAndTheChosenModeStandsOut() throws Exception {
        openMenuPage("成交明細");
        AppRunner.idle();
        String[] words = {"即時", "全部", "最初"};
        int[] box = new int[3];
        int chosen = 0;
        for (int c = 0; c < 2; c++) {
            for (int i = 0; i < 3; i++) {
                android.widget.TextView mode = DetailOptionsRulesTest.withText(main.getWindow().getDecorView().findViewWithTag("ViewBottom"), words[i]);
                assertEquals(words[i] + " lines", 1, mode.getLineCount());
                assertEquals(words[i] + " ellipsized", 0, mode.getLayout().getEllipsisCount(0));
                box[i] = AppRunner.drawn(mode).getPixel(mode.getWidth() / 2, 4);
            }
            // the chosen one apart from the two others, and 全部 chosen by a tap looks as 即時 chosen on opening
            assertTrue(words[c] + " " + java.util.Arrays.toString(box), box[c] != box[1 - c] && box[1 - c] == box[2] && (c == 0 || box[c] == chosen));
            chosen = box[c];
            ConfigReachTest.tapText(main, "全部");
        }
    }

    /** The shown tick rows' cells under 總量 (the last column), once the first reads first or 20 s on. */
    static String totalVolumes(MyDrateto main, String first) throws Exception {
        return cells(main, 1, first);
    }

    /** The shown tick rows' cells of the column fromEnd from the last (1: the last), once the first reads first or 20 s on. */
    static String cells(MyDrateto main, int fromEnd, String first) throws Exception {
        Supplier<String> shown = () -> {
            StringBuilder sb = new StringBuilder();
            java.util.ArrayList<com.drateto.widget.FinanceTickView> rows = new java.util.ArrayList<>();
            LoginRulesTest.collect(main.getWindow().getDecorView(), com.drateto.widget.FinanceTickView.class, rows);
            for (com.drateto.widget.FinanceTickView row : rows) {
                String[] keys = row.getColumnKey();
                if (row.getId() == R.id.tick_column && row.getTickData() != null && keys.length > 1) {
                    sb.append(sb.length() > 0 ? " " : "").append(row.getCellText(keys[keys.length - fromEnd]));
                }
            }
            return sb.toString();
        };
        TradeJobsBase.waitFor(() -> shown.get().startsWith(first));
        return shown.get();
    }

    /** 台積電's frame, then its bar's 功能 → name. */
    private void openMenuPage(String name) throws Exception {
        openRow(0);
        assertTrue(texts(main), waitForText(main, "588.00"));
        assertTrue(LoginRulesTest.click(main.getSupportActionBar().getCustomView(), "功能"));
        AppRunner.idle();
        ConfigKeysAuditTest.pick(name);
    }

    /** The 功能 page's chart's first mean (MA5), once it reads text or 5 s on. */
    private String menuChartMean(String text) throws Exception {
        Supplier<String> shown = () -> ((android.widget.TextView) ((android.view.ViewGroup) main.findViewById(R.id.fragment_stock_detail_old).findViewById(R.id.pnl_chart_main_value)).getChildAt(0)).getText().toString();
        for (int i = 0; i < 50 && !text.equals(shown.get()); i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(100);
        }
        return shown.get();
    }

    /** The bar's stock name after a swipe of it (right: the list's previous stock, left: its next) once the name shows. */
    static String swipeName(MyDrateto main, int direction) throws Exception {
        View bar = main.getSupportActionBar().getCustomView();
        View name = bar.findViewWithTag("SlidingView");
        String before = ((android.widget.TextView) name).getText().toString();
        float x = name.getLeft() + name.getWidth() * (direction > 0 ? 0.2f : 0.8f);
        float y = name.getTop() + name.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i <= 5; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, x + direction * name.getWidth() * 0.12f * i, y, 0));
        }
        Supplier<String> shown = () -> ((android.widget.TextView) main.getSupportActionBar().getCustomView().findViewWithTag("SlidingView")).getText().toString();
        TradeJobsBase.waitFor(() -> !before.equals(shown.get()));
        return shown.get();
    }

    /** The tabs 零股, 資訊 and 警示 show their labels; a swipe left on the bar's name (台積電) moves to the next stock (鴻海). */
    @Test
    public void barNameSwipesAndTabsShowTheirLabels() throws Exception {
        openRow(0);
        assertTrue(texts(main), waitForText(main, "588.00"));
        for (String tab : new String[] {"　零股　", "　資訊　", "　警示　"}) {
            assertTrue(texts(main), texts(main).contains(tab));
        }
        assertEquals("台積電", ((android.widget.TextView) main.getSupportActionBar().getCustomView().findViewWithTag("SlidingView")).getText().toString());
        assertEquals(texts(main), "鴻海", swipeName(main, -1));
        assertTrue(texts(main), waitForText(main, "103.00"));
    }

    /** The frame's tab labels stand out on its black, the selected one in a colour of its own. */
    @Test
    public void tabLabelsAreReadable() throws Exception {
        openRow(0);
        assertTrue(texts(main), waitForText(main, "588.00"));
        java.util.List<android.widget.TextView> labels = new java.util.ArrayList<>();
        LoginRulesTest.collect(main.findViewById(R.id.stock_detail_frame_tab), android.widget.TextView.class, labels);
        java.util.Set<Integer> selected = new java.util.HashSet<>();
        java.util.Set<Integer> others = new java.util.HashSet<>();
        for (android.widget.TextView label : labels) {
            int colour = label.getCurrentTextColor();
            assertTrue(label.getText() + " #" + Integer.toHexString(colour), android.graphics.Color.alpha(colour) == 0xFF && android.graphics.Color.luminance(colour) > 0.175f);
            (label.isSelected() ? selected : others).add(colour);
        }
        assertEquals(1, selected.size());
        assertTrue(others.toString(), !others.isEmpty() && !others.containsAll(selected));
    }

    /** 台積電 opened, back, then 鴻海: the list keeps 台積電 before 鴻海, so a swipe right on the name shows it. */
    @Test
    public void secondStockSwipesBackToTheFirst() throws Exception {
        openRow(0);
        assertTrue(texts(main), waitForText(main, "588.00"));
        main.onBackPressed();
        AppRunner.idle();
        openRow(1);
        assertTrue(texts(main), waitForText(main, "103.00"));
        assertEquals(texts(main), "台積電", swipeName(main, 1));
        assertTrue(texts(main), waitForText(main, "588.00"));
    }
}
