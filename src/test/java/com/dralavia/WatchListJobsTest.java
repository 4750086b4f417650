package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.drateto.function.util.CustomListDb;
import com.drateto.variable.object.trade.MessageReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** 自選: 加入自選 by a long-press in 上市類股, the main menu's 自選 → 自選1, its 編輯 and 到價通知. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchListJobsTest extends AppJobsBase {

    @After
    public void emptyGroup() {
        // the list database outlives the test
        CustomListDb.saveContent(main, "1", "");
    }

    /** Main menu → 行情報價 → 上市類股, a long-press on the row, then the menu's entry. */
    static void longPress(MyDrateto main, int row, String entry) throws Exception {
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.tap(main, 0, "上市類股");
        assertTrue(texts(main), waitForText(main, "鴻海"));
        ListView rows = DetailOptionsRulesTest.listIn(main.getCurrentFragment().getView());
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(row), row, row);
        AppRunner.idle();
        assertTrue(entry, ConfigReachTest.clickInLastWindow(entry));
        AppRunner.idle();
    }

    /** 加入自選 on the row, into the add page's group (自選1). */
    static void add(MyDrateto main, int row) throws Exception {
        longPress(main, row, "加入自選");
        ConfigReachTest.tapText(main, "全部選取");
        ConfigReachTest.tapText(main, "完成");
        // the add page saves, then leaves, on a worker thread
        waitForText(main, "__none__");
    }

    /** Main menu → 自選 → 自選1: the group's list, with its quotes. */
    static void openGroup(MyDrateto main) throws Exception {
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.tap(main, 5, "自選1");
        assertEquals("FinanceListManager", main.getCurrentFragment().getClass().getSimpleName());
        assertTrue(texts(main), waitForText(main, "588.00"));
    }

    private ViewPager editorPages() {
        return TradeJobsBase.find(main.getWindow().getDecorView(), ViewPager.class);
    }

    /** 台積電, 鴻海 and 台積電 again fill 自選1 with two rows; 編輯 deletes 鴻海 and shows 到價通知; the list then shows 台積電 alone. */
    @Test
    public void addOpenAndEditTheWatchList() throws Exception {
        add(main, 0);
        add(main, 1);
        add(main, 0);
        openGroup(main);
        String list = texts(main);
        assertTrue(list, list.contains("台積電\n2330\n588.00\n+8.00") && list.contains("鴻海\n2317\n103.00\n-1.50"));
        assertEquals(list, list.indexOf("2330"), list.lastIndexOf("2330"));
        ConfigReachTest.tapText(main, "編輯");
        editorPages().setCurrentItem(1);
        AppRunner.idle();
        assertTrue(texts(main), texts(main).contains("自選1 : 到價通知"));
        editorPages().setCurrentItem(0);
        AppRunner.idle();
        ListView rows = DetailOptionsRulesTest.listIn(editorPages().getChildAt(0));
        rows.getChildAt(1).findViewWithTag("ImageDelete").performClick();
        ConfigReachTest.tapText(main, "刪除");
        assertTrue(texts(main), TradeJobsBase.waitFor(() -> !texts(main).contains("鴻海")));
        openGroup(main);
        list = texts(main);
        assertTrue(list, list.contains("台積電\n2330\n588.00") && !list.contains("鴻海"));
    }

    /** The 自選 bar's 返回, 編輯 and 模式, the editor's 警示 count and long name read (an alert added by the row's 到價提醒). */
    @Test
    public void barAndEditorTextsRead() throws Exception {
        longPress(main, 0, "到價提醒");
        assertTrue(texts(main), waitForText(main, "新增警示條件"));
        main.findViewById(R.id.TextConditionSelect).performClick();
        AppRunner.idle();
        ConfigReachTest.tapText(main, "成交價高於 (元)");
        ((TextView) main.findViewById(R.id.EditConditionValue)).setText("600");
        main.getWindow().getDecorView().findViewWithTag("BtnJoin").performClick();
        AppRunner.idle();
        add(main, 0);
        add(main, 7);
        openGroup(main);
        View bar = main.getSupportActionBar().getCustomView();
        QuoteMenusReadJobsTest.assertReads(main, bar, "返回");
        QuoteMenusReadJobsTest.assertReads(main, bar, "編輯");
        QuoteMenusReadJobsTest.assertReads(main, bar, "模式");
        ConfigReachTest.tapText(main, "編輯");
        assertTrue(texts(main), TradeJobsBase.waitFor(() -> ToolsSmartJobsTest.find(editorPages(), "1") != null));
        QuoteMenusReadJobsTest.assertReads(main, editorPages(), "1");
        // the long name: whole on at most two lines within its 48 dp row
        TextView name = (TextView) ToolsSmartJobsTest.find(editorPages(), "台積電凱基5B購02");
        assertTrue(name.getLineCount() + " lines", name.getLineCount() <= 2 && name.getLayout().getHeight() <= ((View) name.getParent()).getHeight());
    }

    /** The trade account's list (MyStock) of a TW and a US stock: one reply a market, both stocks shown. */
    @Test
    public void myStockListOfTwoMarketsShowsBoth() throws Exception {
        add(main, 0);
        openGroup(main);
        main.getMyStockQuery((MessageReceiver) main.getCurrentFragment()).setStockCodes("2317,MSFT.US");
        // each market's reply, in either order
        waitForText(main, "微軟");
        waitForText(main, "鴻海");
        String list = texts(main);
        assertTrue(list, list.contains("鴻海\n2317\n103.00") && list.contains("微軟") && !list.contains("台積電"));
    }
}
