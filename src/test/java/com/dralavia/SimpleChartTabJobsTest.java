package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * 簡易's 技術 tab gives its K-line chart the room 專業's has, with 成交量 and KD still shown; the chart
 * bar's words (日線, MA, 放大, 縮小) and 標準 成交明細's 設定 read whole; 放大 opens the stock's full 技術分析 page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class SimpleChartTabJobsTest extends AppJobsBase {

    /** The shown view of id, or null. */
    private View shown(int id) {
        return shown(main.getWindow().getDecorView(), id);
    }

    /** The first shown view of id under root, or null. */
    static View shown(View root, int id) {
        java.util.List<View> views = new java.util.ArrayList<>();
        LoginRulesTest.collect(root, View.class, views);
        return views.stream().filter(v -> v.getId() == id && v.isShown()).findFirst().orElse(null);
    }

    /** In the show mode: 上市類股 → the row (0 台積電, 1 鴻海) → 技術, once its MA values show; the K-line chart's height. */
    private int mainChart(int row) throws Exception {
        main.showMainMenu();
        AppRunner.idle();
        openListedRow(row);
        ConfigReachTest.tapText(main, "\u3000技術\u3000");
        assertTrue(texts(main), waitForText(main, "MA5"));
        return shown(R.id.chart_main).getHeight();
    }

    /** 標準's 成交明細 of 台積電 (its title menu): 設定 reads whole. */
    private void settingReads() throws Exception {
        openListedRow(0);
        ConfigReachTest.tapText(main, "個股總覽");
        ConfigKeysAuditTest.pick("成交明細");
        assertTrue(texts(main), waitForText(main, "588.00"));
        TextView setting = DetailOptionsRulesTest.withText(main.getWindow().getDecorView(), "設定");
        assertTrue(setting.getWidth() + "x" + setting.getHeight(), AppRunner.readsWhole(setting));
    }

    /** From the page shown, the main menu's 系統設定 → 顯示模式 → mode. */
    private void showMode(String mode) throws Exception {
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.showMode(main, mode);
    }

    /**
     * 設定 reads; 簡易's 技術 of 台積電 and 鴻海: the K-line chart is no less than 4/5 of 專業's (its two sub charts'
     * labels apart), 成交量 and KD drawn; the bar's words read; 放大 opens 鴻海's full 技術分析 page.
     */
    @Test
    public void simpleTabChartHasRoomAndZoomOpensTheFullPage() throws Exception {
        settingReads();
        showMode("專業模式");
        int pro = mainChart(0);
        showMode("簡易模式");
        for (int row : new int[] {0, 1}) {
            int simple = mainChart(row);
            assertTrue(simple + " px, 專業 " + pro, simple >= pro * 4 / 5);
            assertTrue(shown(R.id.chart_sub1).getHeight() > 0 && shown(R.id.chart_sub2).getHeight() > 0);
            for (int id : new int[] {R.id.btn_frequency, R.id.btn_chart_main_point, R.id.btnZoomToFullStage3}) {
                TextView word = (TextView) shown(id);
                assertTrue(word.getText() + " " + word.getWidth() + "x" + word.getHeight(), AppRunner.readsWhole(word));
            }
        }
        assertEquals("放大", ((TextView) shown(R.id.btnZoomToFullStage3)).getText().toString());
        assertTrue(AppRunner.readsWhole(DetailOptionsRulesTest.withText(shown(R.id.pnl_zoom), "縮小")));
        shown(R.id.btnZoomToFullStage3).performClick();
        AppRunner.idle();
        assertEquals("TechDiagramFragment", page());
        assertTrue(texts(main), waitForText(main, "MA5 103"));
    }

    /** On 320 × 470: 設定 reads; 簡易's K-line chart of 台積電 and 鴻海 is no smaller than 專業's. */
    @Test
    @Config(qualifiers = "w320dp-h470dp-mdpi")
    public void simpleTabChartOnTheSmallScreen() throws Exception {
        settingReads();
        showMode("專業模式");
        int pro = mainChart(0);
        showMode("簡易模式");
        for (int row : new int[] {0, 1}) {
            int simple = mainChart(row);
            assertTrue(simple + " px, 專業 " + pro, simple >= pro && pro > 0);
        }
    }
}
