package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertTrue;

import android.text.Layout;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.util.CustomListDb;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** 自選: the 加入自選 page's buttons, the editor's 刪除 and the lists' long names read. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchListReadsJobsTest extends AppJobsBase {

    @After
    public void emptyGroup() {
        // the list database outlives the test
        CustomListDb.saveContent(main, "1", "");
    }

    /** The text is shown whole on one line at 3:1 or more on what is drawn behind it. */
    static void reads(TextView view) {
        float contrast = AppRunner.contrastOnScreen(view);
        assertTrue(view.getText() + ": " + contrast, contrast >= 3f && AppRunner.readsWhole(view));
    }

    /** 上市類股 → long-press 台積電元大5A購01 → 加入自選: the group button, 全部選取 and 全部取消 read. */
    @Test
    public void addPageButtonsRead() throws Exception {
        WatchListJobsTest.longPress(main, 6, "加入自選");
        assertTrue(texts(main), waitForText(main, "全部取消"));
        reads(main.findViewById(R.id.add_custom_list_group_btn));
        reads(main.findViewById(R.id.add_custom_list_selectall_btn));
        reads(main.findViewById(R.id.add_custom_list_cancelall_btn));
    }

    /** 自選 → 自選1 (台積電 in it) → 編輯: 刪除 reads. */
    @Test
    public void editorDeleteReads() throws Exception {
        WatchListJobsTest.add(main, 0);
        WatchListJobsTest.openGroup(main);
        ConfigReachTest.tapText(main, "編輯");
        assertTrue(texts(main), waitForText(main, "刪除"));
        reads(main.findViewById(R.id.androidcht_ui_finance_edit_delete_button));
    }

    /**
     * The row of code in the shown list: its name, on at most two lines above its code, whole in its cell at 12 dp at
     * least and 3:1; the row's other columns whole on their line.
     */
    private void nameReads(String code, int position) throws Exception {
        ListView list = DetailOptionsRulesTest.listIn(main.getCurrentFragment().getView());
        list.setSelection(position);
        AppRunner.idle();
        ViewGroup row = null;
        for (int i = 0; i < list.getChildCount() && row == null; i++) {
            TextView cell = (TextView) ((ViewGroup) list.getChildAt(i)).getChildAt(0);
            row = cell.getText().toString().endsWith("\n" + code) ? (ViewGroup) list.getChildAt(i) : null;
        }
        assertTrue(code + "\n" + texts(main), row != null);
        TextView name = (TextView) row.getChildAt(0);
        Layout layout = name.getLayout();
        String what = name.getText() + " " + name.getTextSize() + "px, " + name.getLineCount() + " lines";
        assertTrue(what, name.getTextSize() >= 12 * main.getResources().getDisplayMetrics().density
                && name.getLineCount() <= 3 && layout.getLineEnd(name.getLineCount() - 1) == name.length()
                && layout.getHeight() <= name.getHeight());
        assertTrue(what + ": " + AppRunner.contrastOnScreen(name), AppRunner.contrastOnScreen(name) >= 3f);
        for (int c = 1; c < row.getChildCount(); c++) {
            TextView cell = (TextView) row.getChildAt(c);
            assertTrue(cell.getText() + " in " + cell.getWidth(), AppRunner.readsWhole(cell) && cell.getLineCount() == 1);
        }
    }

    /** 上市類股's and then 自選1's rows of 030101 台積電元大5A購01 and 030102 台積電凱基5B購02: their names read. */
    @Test
    public void longNamesRead() throws Exception {
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.tap(main, 0, "上市類股");
        assertTrue(texts(main), waitForText(main, "4.20"));
        nameReads("030101", 6);
        nameReads("030102", 7);
        WatchListJobsTest.add(main, 0);
        WatchListJobsTest.add(main, 6);
        WatchListJobsTest.add(main, 7);
        WatchListJobsTest.openGroup(main);
        assertTrue(texts(main), waitForText(main, "6.35"));
        nameReads("030101", 1);
        nameReads("030102", 2);
    }
}
