package com.dralavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * 智慧選股's pages, reached by taps from the main menu. Each control with a click handler shows its word
 * (3:1 at least, whole) or, where the code takes it as an image, a described face 3:1 clear of what is around it;
 * 上一頁 / 下一頁 look disabled on a group's one page; 自訂's cards read whole; and each control still does its job.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmartPagesFacesJobsTest extends AppJobsBase {

    /** 精選 → 多頭排列: its name once in its bar on first open, 進階篩選, the bottom row, the rows' 自選; 自選, 跨日已汰除 and 返回 work. */
    @Test
    public void strategyPageShowsItsControls() throws Exception {
        ConfigReachTest.tap(main, 1, "智慧選股");
        ConfigReachTest.tapText(main, "精選");
        ConfigReachTest.tapText(main, "多頭排列");
        ConfigReachTest.waitFor(main, "鴻海");
        // the name shows once in the bar, before any change of group
        List<TextView> title = new ArrayList<>();
        for (View v : shown(View.NO_ID)) {
            if (v instanceof TextView && "多頭排列".contentEquals(((TextView) v).getText())) {
                title.add((TextView) v);
            }
        }
        assertEquals(1, title.size());
        ReadsCalcSmartJobsTest.reads(title.get(0));
        word(R.id.actionbar_smart_condition_edit, "進階篩選");
        TextView out = word(R.id.overday_already_outitem, "跨日已汰除");
        // 跨日已汰除 is clear of 上一頁
        assertFalse(Rect.intersects(box(out), box(word(R.id.pre_content_page, "上一頁"))));
        pagesDisabled();
        List<View> adds = shown(R.id.adapter_selfchoose_textview);
        assertEquals(4, adds.size());
        for (View add : adds) {
            image(add);
        }
        // 鴻海's 自選 opens 加入自選 for it
        adds.get(1).performClick();
        AppRunner.idle();
        assertEquals("AddCustomListFragment", page());
        assertTrue(AppRunner.screenText(main), AppRunner.screenText(main).contains("鴻海"));
        main.onBackPressed();
        AppRunner.idle();
        // 跨日已汰除 opens the history (長榮 left 多頭排列), which has the same page buttons
        out.performClick();
        ConfigReachTest.waitFor(main, "長榮");
        assertEquals("SmartHistoryFragment", page());
        pagesDisabled();
        main.onBackPressed();
        AppRunner.idle();
        word(R.id.actionbar_left, "返回").performClick();
        AppRunner.idle();
        assertEquals("SmartChooseMainPage", page());
    }

    /**
     * 自訂: 「+」 opens 新增選股, whose clear button empties the name; with two groups, 編輯 and 「+」 show, and the
     * groups' cards and the 選股說明 hint read whole; 設定's 返回
     * and check boxes show, a ticked box changes colour and 刪除 takes its group.
     */
    @Test
    public void customPagesShowTheirControls() throws Exception {
        ConfigReachTest.tap(main, 1, "智慧選股");
        ToolsSmartJobsTest.addGroup(main, "多頭排列");
        assertEquals("SmartAddChooseFragment", page());
        // 「+」 (addGroup) opened 新增選股; its clear button empties the name
        View clear = shown(R.id.deletecontent_number_imgview).get(0);
        image(clear);
        clear.performClick();
        EditText name = main.findViewById(R.id.name_to_enternumber);
        assertEquals("", name.getText().toString());
        name.setText("均線群組");
        ToolsSmartJobsTest.saveGroup(main, "台積電");
        ToolsSmartJobsTest.addGroup(main, "外資連買");
        ToolsSmartJobsTest.saveGroup(main, "長榮");
        image(shown(R.id.actionbar_smart_addnewcondition_home).get(0));
        word(R.id.actionbar_smart_edit, "編輯");
        // item 7: each card's name at 12 dp at least and 共 N 檔 in that order on one row, and the hint's two lines,
        // read whole (smart.csv: 外資連買 2330, 2603, 6488; 多頭排列 2330, 2317, 2454, 0050)
        for (String[] card : new String[][] {{"選股群組2", "3"}, {"均線群組", "4"}}) {
            TextView title = (TextView) ToolsSmartJobsTest.find(main.getWindow().getDecorView(), card[0]);
            View row = (View) title.getParent();
            TextView total = row.findViewById(R.id.count_total_txt);
            TextView count = row.findViewById(R.id.choose_self_stocks_count);
            TextView stocks = row.findViewById(R.id.count_stocks_txt);
            String seen = card[0] + " " + title.getTextSize() + " " + total.getText() + count.getText() + stocks.getText() + " "
                    + total.getLeft() + "," + total.getTop() + " " + count.getLeft() + "," + count.getTop() + " " + stocks.getLeft() + "," + stocks.getTop();
            assertTrue(seen, title.getTextSize() >= 12 * main.getResources().getDisplayMetrics().density && whole(title)
                    && "共".contentEquals(total.getText()) && card[1].contentEquals(count.getText()) && "檔".contentEquals(stocks.getText())
                    && whole(total) && whole(count) && whole(stocks) && total.getRight() <= count.getLeft() && count.getRight() <= stocks.getLeft()
                    && total.getTop() < count.getBottom() && count.getTop() < total.getBottom()
                    && stocks.getTop() < count.getBottom() && count.getTop() < stocks.getBottom());
        }
        for (String hint : new String[] {"選股說明", "點選條件後可查看符合條件的個股，最多可選5個條件"}) {
            TextView text = (TextView) ToolsSmartJobsTest.find(main.getWindow().getDecorView(), hint);
            assertTrue(hint + " " + text.getHeight(), whole(text));
        }
        ToolsSmartJobsTest.editGroups(main);
        word(R.id.edit_back_btn, "返回");
        // 選股群組2 (the first row) ticked and 刪除d; 均線群組 stays
        ListView list = (ListView) main.getWindow().getDecorView().findViewWithTag("ListviewDrag");
        View ticked = list.getChildAt(0).findViewWithTag("ImageDelete");
        View unticked = list.getChildAt(1).findViewWithTag("ImageDelete");
        assertTrue(face(ticked) >= 3 && face(unticked) >= 3);
        ticked.performClick();
        AppRunner.idle();
        assertTrue(face(ticked) >= 3 && colour(ticked) != colour(unticked));
        ToolsSmartJobsTest.click(main, "刪除");
        String screen = AppRunner.screenText(main);
        assertTrue(screen, !screen.contains("選股群組2") && screen.contains("均線群組"));
    }

    /** The whole string on a line within the box, the box as tall as its line and not cut by what holds it. */
    private static boolean whole(TextView text) {
        Rect seen = new Rect();
        return AppRunner.readsWhole(text) && text.getGlobalVisibleRect(seen) && seen.height() == text.getHeight()
                && text.getHeight() - text.getCompoundPaddingTop() - text.getCompoundPaddingBottom() >= text.getLayout().getHeight();
    }

    /** 上一頁 and 下一頁 (a group of four has one page): each reads, disabled, flat on its row, its word grey. */
    private void pagesDisabled() throws Exception {
        for (TextView page : new TextView[] {word(R.id.pre_content_page, "上一頁"), word(R.id.next_content_page, "下一頁")}) {
            assertTrue(page.getText() + " " + face(page), !page.isEnabled() && face(page) < 1.5f
                    && Color.luminance(page.getCurrentTextColor()) < 0.5f);
        }
    }

    /** The shown text view with this id holds word, reading whole at 3:1 at least. */
    private TextView word(int id, String word) throws Exception {
        List<View> views = shown(id);
        assertTrue(word + "\n" + AppRunner.screenText(main), views.size() == 1);
        TextView text = (TextView) views.get(0);
        assertEquals(word, text.getText().toString());
        ReadsCalcSmartJobsTest.reads(text);
        return text;
    }

    /** An image-only control: described, its face 3:1 at least against what is around it. */
    private static void image(View v) {
        assertTrue(v.getContentDescription() + " " + face(v), v.getContentDescription() != null
                && v.getContentDescription().length() > 0 && face(v) >= 3);
    }

    /** The shown views in the window (not on a pager's page beside it) with this id (any id: View.NO_ID). */
    private List<View> shown(int id) {
        List<View> all = new ArrayList<>();
        List<View> views = new ArrayList<>();
        LoginRulesTest.collect(main.getWindow().getDecorView(), View.class, all);
        for (View v : all) {
            if ((id == View.NO_ID || v.getId() == id) && v.isShown() && v.getWidth() > 0 && ReadsCalcSmartJobsTest.inWindow(v)) {
                views.add(v);
            }
        }
        return views;
    }

    /** The contrast of the colour drawn most on v with the colour drawn most around it (its nearest ancestor four times its size). */
    private static float face(View v) {
        View around = (View) v.getParent();
        while (around.getWidth() * around.getHeight() < 4 * v.getWidth() * v.getHeight()) {
            around = (View) around.getParent();
        }
        float a = Color.luminance(colour(v));
        float b = Color.luminance(colour(around));
        return (Math.max(a, b) + 0.05f) / (Math.min(a, b) + 0.05f);
    }

    /** The colour drawn most in v's box on the window. */
    private static int colour(View v) {
        Bitmap window = AppRunner.drawn(v.getRootView());
        Rect box = box(v);
        return AppRunner.mostDrawn(window, box.left, box.top, box.right, box.bottom);
    }

    private static Rect box(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
    }
}
