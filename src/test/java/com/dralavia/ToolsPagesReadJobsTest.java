package com.dralavia;

import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Rect;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drateto.function.IdRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The texts of the tools pages (權證試算, 風險對沖, 偏好設定, 智慧選股, 新增選股) read on the start command's screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolsPagesReadJobsTest extends AppJobsBase {

    /**
     * 行情報價 → 權證專區 → 權證試算: its labels, the date and the '%' stand out from the black page; 風險對沖:
     * 不限, 張, the quantity 1 and the description (white, as the labels beside it) too.
     */
    @Test
    public void warrantToolsTextsRead() throws Exception {
        warrantPage("權證試算");
        for (String text : new String[] {"權證代碼/名稱", "權證價格", "標的波動率", "%", "無風險利率", "試算日期"}) {
            reads(shown(text));
        }
        reads((TextView) main.findViewById(IdRes.warrant_calculator_input_edit7));
        warrantPage("風險對沖");
        for (String text : new String[] {"不限", "張", "1"}) {
            reads(shown(text));
        }
        TextView note = shown("依持有部位試算以權證避險所需張數與成本，僅供參考。");
        ForegroundColorSpan[] colour = ((Spanned) note.getText()).getSpans(0, note.length(), ForegroundColorSpan.class);
        assertTrue(note.getText().toString(), colour.length == 1 && Color.luminance(colour[0].getForegroundColor()) > 0.5f
                && AppRunner.readsWhole(note));
    }

    /** 系統服務 → 偏好設定: the tabs 常用 and 全部 show their whole glyphs (their box is as tall as their line). */
    @Test
    public void preferenceTabsRead() throws Exception {
        ConfigReachTest.tap(main, 3, "偏好設定");
        ConfigReachTest.waitFor(main, "全部");
        reads(shown("常用"));
        reads(shown("全部"));
    }

    /**
     * 選單功能 → 智慧選股: nothing of its bar lies over 返回, which reads; 新增選股: the condition names are drawn
     * at 12 dp at least and whole, the hint is whole, 取消 reads.
     */
    @Test
    public void smartChoosePagesRead() throws Exception {
        ConfigReachTest.tap(main, 1, "智慧選股");
        ConfigReachTest.waitFor(main, "精選");
        TextView back = shown("返回");
        reads(back);
        Rect backBox = box(back);
        ViewGroup bar = (ViewGroup) back.getParent();
        for (int i = 0; i < bar.getChildCount(); i++) {
            View v = bar.getChildAt(i);
            assertTrue(v + " over 返回", v == back || !v.isShown() || !Rect.intersects(backBox, box(v)));
        }
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.tap(main, 1, "新增選股");
        ConfigReachTest.waitFor(main, "營收創新高");
        float dp = main.getResources().getDisplayMetrics().density;
        for (String name : new String[] {"多頭排列", "外資連買", "營收創新高"}) {
            TextView text = shown(name);
            assertTrue(name + " " + text.getTextSize(), text.getTextSize() >= 12 * dp && whole(text));
        }
        reads(shown("點選條件後可查看符合條件的個股，最多可選5個條件"));
        reads(shown("取消"));
    }

    /** From the main menu: 行情報價 → 權證專區, then its item. */
    private void warrantPage(String item) throws Exception {
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.tap(main, 0, "權證專區");
        ConfigReachTest.tapText(main, item);
    }

    /** The text stands out from what is drawn behind it (contrast 4.5 at least) and is whole in its box. */
    private static void reads(TextView text) {
        float contrast = AppRunner.contrastOnScreen(text);
        assertTrue(text.getText() + " " + contrast, contrast >= 4.5f && whole(text));
    }

    /** The whole string on one line in its box, and the box as tall as the line. */
    private static boolean whole(TextView text) {
        return AppRunner.readsWhole(text) && text.getLayout() != null
                && text.getHeight() - text.getCompoundPaddingTop() - text.getCompoundPaddingBottom() >= text.getLayout().getHeight();
    }

    /** The view's box in the window. */
    private static Rect box(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
    }

    /** The shown text view with this text inside the screen's width (not on a pager's page beside it). */
    private TextView shown(String text) {
        TextView found = shown(main.getWindow().getDecorView(), text);
        assertTrue(text + "\n" + AppRunner.screenText(main), found != null);
        return found;
    }

    private static TextView shown(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            Rect r = box(v);
            if (r.left >= 0 && r.right <= v.getRootView().getWidth() && r.bottom <= v.getRootView().getHeight()) {
                return (TextView) v;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = shown(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
