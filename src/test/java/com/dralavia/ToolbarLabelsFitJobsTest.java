package com.dralavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The shortcut toolbar's labels read whole and apart, its icons within their cells. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolbarLabelsFitJobsTest extends AppJobsBase {

    /** 捷徑編輯's ten slots; 交易專區 and 海外期權 put into two blank slots → 完成: the 7 cells on 指數報價, also after a restart. */
    @Test
    public void labelsFitEditorSlotsAndSevenCells() throws Exception {
        ConfigReachTest.tap(main, 3, "捷徑編輯");
        ShortCutToolbarJobsTest.dropIntoSlot(main, "MENU_I5", 4);
        ShortCutToolbarJobsTest.dropIntoSlot(main, "MENU_I204", 5);
        fits(main.findViewById(R.id.main_cell_toolbar), 10);
        ConfigReachTest.tapText(main, "完成");
        ConfigReachTest.tap(main, 0, "指數報價");
        fits((ViewGroup) ((ViewGroup) main.getFooterView()).getChildAt(0), 7);
        main.finish();
        main = AppRunner.launch();
        ConfigReachTest.tap(main, 0, "指數報價");
        fits((ViewGroup) ((ViewGroup) main.getFooterView()).getChildAt(0), 7);
    }

    /** Each cell's icon within the cell; each label reads (whole, 3:1 or more) and ends before the next label starts. */
    private static void fits(ViewGroup bar, int count) {
        assertEquals(count, bar.getChildCount());
        int end = Integer.MIN_VALUE;
        for (int i = 0; i < count; i++) {
            ViewGroup cell = (ViewGroup) bar.getChildAt(i);
            View icon = cell.getChildAt(0);
            assertTrue(i + ": icon", icon.getLeft() >= 0 && icon.getRight() <= cell.getWidth());
            TextView label = (TextView) cell.getChildAt(1);
            if (label.length() > 0) {
                WatchListReadsJobsTest.reads(label);
                int[] at = new int[2];
                label.getLocationOnScreen(at);
                assertTrue(label.getText() + " touches the label before it", at[0] > end);
                end = at[0] + label.getWidth();
            }
        }
    }
}
