package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drateto.function.Menu;
import com.drateto.widget.CellLayout;
import com.drateto.widget.DragLayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The host's bottom menu is the shortcut toolbar, which 捷徑編輯 edits. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShortCutToolbarJobsTest extends AppJobsBase {

    @After
    public void signOut() {
        com.drateto.variable.object.trade.TradeManager.instance.signOut();
    }

    /**
     * 經典模式, signed in → 上市類股 → 台積電 / 鴻海 → 選單: the toolbar shows and its cells read; 選單功能 opens the
     * main menu on that title, 更多 the main menu.
     */
    @Test
    public void detailMenuShowsToolbarWhoseCellsOpen() throws Exception {
        LoginRulesTest.signIn(main);
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.showMode(main, "經典模式");
        for (String[] stock : new String[][] {{"2330", "選單功能"}, {"2317", "更多"}}) {
            main.showMainMenu();
            AppRunner.idle();
            ConfigReachTest.tap(main, 0, "上市類股");
            assertTrue(texts(main), waitForText(main, "鴻海"));
            ConfigReachTest.tapRow(main, stock[0]);
            main.findViewById(R.id.layout_bottom_menu).performClick();
            AppRunner.idle();
            assertTrue(main.getFooterView().isShown());
            assertEquals("[行情報價, 選單功能, 自選, 系統服務, 更多]", labels().toString());
            assertTrue(ConfigReachTest.click(main.getFooterView(), stock[1]));
            AppRunner.idle();
            assertEquals("ThemedMenu", page());
            assertEquals("更多".equals(stock[1]) ? "行情報價" : stock[1], ((Menu) main.getCurrentFragment()).getSelectedTitle());
        }
    }

    /**
     * 系統服務 → 捷徑編輯: 交易專區 put into a blank slot and 取消 leaves the toolbar as it was; put there again
     * and 完成 shows it on 指數報價's toolbar at once, and after a restart.
     */
    @Test
    public void editedToolbarShows() throws Exception {
        for (String button : new String[] {"取消", "完成"}) {
            main.showMainMenu();
            AppRunner.idle();
            ConfigReachTest.tap(main, 3, "捷徑編輯");
            dropIntoSlot(main, "MENU_I5", 4);
            ConfigReachTest.tapText(main, button);
            ConfigReachTest.tap(main, 0, "指數報價");
            assertTrue(main.getFooterView().isShown());
            assertEquals(button, "完成".equals(button), labels().contains("交易專區"));
        }
        main.finish();
        main = AppRunner.launch();
        ConfigReachTest.tap(main, 0, "指數報價");
        assertEquals("[行情報價, 選單功能, 自選, 系統服務, 交易專區, 更多]", labels().toString());
    }

    /** 捷徑編輯: the grid's item of that tag, long-pressed and dropped into the bar's slot. */
    static void dropIntoSlot(MyDrateto main, String tag, int slot) {
        CellLayout grid = main.findViewById(R.id.cell_layout);
        View item = grid.findViewWithTag(tag);
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, item.getLeft() + 1, item.getTop() + 1, 0));
        grid.performLongClick();
        int[] at = new int[2];
        ((ViewGroup) main.findViewById(R.id.main_cell_toolbar)).getChildAt(slot).getLocationOnScreen(at);
        assertTrue(((DragLayer) main.findViewById(R.id.dragLayer)).drop(at[0] + 1, at[1] + 1));
        AppRunner.idle();
    }

    /** The labels of the footer's cells, each read (whole, 3:1 or more). */
    private List<String> labels() {
        List<TextView> cells = new ArrayList<>();
        LoginRulesTest.collect(main.getFooterView(), TextView.class, cells);
        List<String> out = new ArrayList<>();
        for (TextView cell : cells) {
            WatchListReadsJobsTest.reads(cell);
            out.add(cell.getText().toString());
        }
        return out;
    }
}
