package com.dralavia;

import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.drateto.function.IdRes;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * On the start command's screen: 風險對沖's tabs and its 試算 result, the 指標 conditions of
 * 新增選股 / 智慧選股 and the bar of 除權息計算機's 投資試算 read (contrast 3 at least, whole).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadsCalcSmartJobsTest extends AppJobsBase {

    /** 權證專區 → 風險對沖: the unselected tab (融券放空, then 持有現股) and the 試算 result's 持有 line read. */
    @Test
    public void riskHedgingReads() throws Exception {
        ConfigReachTest.tap(main, 0, "權證專區");
        ConfigReachTest.tapText(main, "風險對沖");
        reads(shown("融券放空"));
        hedge("2330", "1", "持有:台積電(1)");
        ConfigReachTest.tapText(main, "融券放空");
        reads(shown("持有現股"));
        hedge("2317", "3", "持有:鴻海(3)");
    }

    /** 選單功能 → 新增選股 and 智慧選股 → 指標: 型態's and 籌碼's condition names at 12 dp at least, and the hint, read whole. */
    @Test
    public void indexFlagConditionsRead() throws Exception {
        for (String page : new String[] {"新增選股", "智慧選股"}) {
            main.showMainMenu();
            AppRunner.idle();
            ConfigReachTest.tap(main, 1, page);
            ConfigReachTest.tapText(main, "指標");
            float dp = main.getResources().getDisplayMetrics().density;
            for (String name : new String[] {"突破整理", "W底", "籌碼", "外資買超", "投信買超"}) {
                if ("籌碼".equals(name)) {
                    ConfigReachTest.tapText(main, name);
                    continue;
                }
                TextView text = shown(name);
                assertTrue(name + " " + text.getTextSize(), text.getTextSize() >= 12 * dp);
                reads(text);
            }
            reads(shown("點選條件後可查看符合條件的個股，最多可選5個條件"));
        }
    }

    /** 理財工具 → 除權息計算機 → tab 投資試算: the bar's 新增 reads. */
    @Test
    public void investTabAddReads() throws Exception {
        ConfigReachTest.tap(main, 1, "理財工具");
        ConfigReachTest.tapText(main, "除權息計算機");
        ConfigReachTest.tapText(main, "投資試算");
        reads(shown("新增"));
    }

    /** With the code and the holding typed in, 試算; the result's line reads. */
    private void hedge(String code, String count, String line) throws Exception {
        ((EditText) main.findViewById(IdRes.ItemID_Input)).setText(code);
        ((EditText) main.findViewById(IdRes.ItemUnit_Input)).setText(count);
        main.getWindow().getDecorView().findViewWithTag("BtnRight").performClick();
        reads(shown(line));
        main.onBackPressed();
        AppRunner.idle();
    }

    /** Contrast 3 at least, the whole string on a line, the box as tall as its lines and not cut by what holds it. */
    static void reads(TextView text) {
        float contrast = AppRunner.contrastOnScreen(text);
        Rect box = new Rect(0, 0, text.getWidth(), text.getHeight());
        boolean inside = ((ViewGroup) text.getParent()).getChildVisibleRect(text, box, null)
                && box.height() == text.getHeight();
        assertTrue(text.getText() + " " + contrast + " " + box + " " + text.getHeight(), contrast >= 3 && AppRunner.readsWhole(text) && inside
                && text.getLayout() != null && text.getHeight() - text.getCompoundPaddingTop() - text.getCompoundPaddingBottom() >= text.getLayout().getHeight());
    }

    /** The shown text view with this text within the window's width (not on a pager's page beside it). */
    private TextView shown(String text) throws Exception {
        assertTrue(text + "\n" + AppRunner.screenText(main), TradeJobsBase.waitFor(() -> find(text) != null));
        return find(text);
    }

    private TextView find(String text) {
        List<TextView> views = new ArrayList<>();
        LoginRulesTest.collect(main.getWindow().getDecorView(), TextView.class, views);
        return views.stream().filter(v -> v.isShown() && v.getHeight() > 0 && text.contentEquals(v.getText()) && inWindow(v))
                .findFirst().orElse(null);
    }

    static boolean inWindow(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return at[0] >= 0 && at[0] + v.getWidth() <= v.getRootView().getWidth();
    }
}
