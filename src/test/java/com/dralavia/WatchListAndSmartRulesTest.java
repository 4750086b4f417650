package com.dralavia;

import com.drateto.telegram.publish.PublishTelegram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServers;

/** A watch list saved from the add page is read back; a smart pick lists the stand-in's codes. */
@RunWith(RobolectricTestRunner.class)
public class WatchListAndSmartRulesTest {

    private StandInServers servers;

    @Before
    public void start() throws Exception {
        servers = StandInServers.start();
    }

    @After
    public void stop() {
        // drop the app's connections first, so closing the servers calls back no page
        PublishTelegram.getInstance().reset();
        servers.stop();
    }

    private static void openAddCustom(MyDrateto main) {
        ArrayList<STKItem> items = new ArrayList<>();
        items.add(new STKItem("2330", "台積電"));
        items.add(new STKItem("2317", "鴻海"));
        Bundle config = new Bundle();
        config.putParcelableArrayList("ItemSet", items);
        Bundle b = new Bundle();
        b.putString("FunctionType", "EventManager");
        b.putString("FunctionEvent", "AddCustomList");
        b.putBundle("Config", config);
        AppRunner.open(main, b);
    }

    @Test
    public void watchListSavedIsReadBack() throws Exception {
        MyDrateto main = AppRunner.launch();
        openAddCustom(main);
        assertTrue(AppRunner.screenText(main), AppRunner.screenText(main).contains("自選1 (0)"));
        click(main, "全部選取");
        click(main, "完成");
        ToolsEasyQuoteListsPagesTest.waitForText(main, "__none__");
        openAddCustom(main);
        assertTrue(AppRunner.screenText(main), ToolsEasyQuoteListsPagesTest.waitForText(main, "自選1 (2)"));
    }

    @Test
    public void smartPickListsTheStandInCodes() throws Exception {
        MyDrateto main = AppRunner.launch();
        Bundle b = new Bundle();
        b.putString("FunctionType", "EventManager");
        b.putString("FunctionEvent", "SmartGroupChangeFram");
        b.putBundle("Config", ToolsEasyQuoteListsPagesTest.smartChangeConfig());
        AppRunner.open(main, b);
        boolean shown = false;
        for (int i = 0; i < 3 && !shown; i++) {
            shown = ToolsEasyQuoteListsPagesTest.waitForText(main, "元大台灣50");
        }
        String screen = AppRunner.screenText(main);
        // condition 1 of smart.csv: 2330;2317;2454;0050 today, 2603 dropped out
        assertTrue(screen, shown && screen.contains("台積電") && screen.contains("聯發科") && screen.contains("588.00"));
        assertFalse(screen, screen.contains("長榮"));
        assertEquals("SmartEditFragment", main.getCurrentFragment().getClass().getSimpleName());
    }

    /** The classic show mode picked in the settings lists a saved watch group in the pager; its group menu switches group. */
    @Test
    public void classicShowModeListSwitchesToTheChosenGroup() throws Exception {
        MyDrateto main = AppRunner.launch();
        openAddCustom(main);
        // the pager lists the group last chosen (GID_<account>_<server>): pick 自選1 in the add page's group menu
        main.findViewById(R.id.add_custom_list_group_btn).performClick();
        DetailOptionsRulesTest.listIn(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .performItemClick(null, 0, 0);
        AppRunner.idle();
        click(main, "全部選取");
        click(main, "完成");
        // the add page saves, then leaves, on a worker thread
        ToolsEasyQuoteListsPagesTest.waitForText(main, "__none__");
        try {
            Bundle b = new Bundle();
            b.putString("FunctionType", "EventManager");
            b.putString("FunctionEvent", "ShowMode");
            AppRunner.open(main, b);
            click(main, "經典模式");
            click(main, "完成");
            Bundle config = new Bundle();
            config.putBoolean("Custom", true);
            b.putString("FunctionEvent", "FinanceListManager");
            b.putBundle("Config", config);
            AppRunner.open(main, b);
            assertEquals("FinanceListManagerViewPager", main.getCurrentFragment().getClass().getSimpleName());
            assertTrue(AppRunner.screenText(main), ToolsEasyQuoteListsPagesTest.waitForText(main, "鴻海"));
            click(main, "自選1");
            android.widget.ListView groups = DetailOptionsRulesTest.listIn(
                    org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
            groups.performItemClick(null, 1, 1);
            assertTrue(AppRunner.screenText(main), ToolsEasyQuoteListsPagesTest.waitForText(main, "自選2"));
            assertFalse(AppRunner.screenText(main), AppRunner.screenText(main).contains("鴻海"));
        } finally {
            com.drateto.variable.object.GlobalConfig.buildNumber = 0;
            // the list database outlives the test (its helper is static): leave 自選1 empty again
            com.drateto.function.util.CustomListDb.saveContent(main, "1", "");
        }
    }

    /**
     * The watch list job: an empty group's edit page searches a code the stand-in lacks (the app's own message),
     * two added stocks show their prices, and a column moved in the column setting is kept.
     */
    @Test
    public void watchListSearchPricesAndColumnKept() throws Exception {
        MyDrateto main = AppRunner.launch();
        com.drateto.function.util.CustomListDb.saveContent(main, "1", "");
        Bundle custom = new Bundle();
        custom.putBoolean("Custom", true);
        Bundle b = new Bundle();
        b.putString("FunctionType", "EventManager");
        b.putString("FunctionEvent", "FinanceListManager");
        b.putBundle("Config", custom);
        try {
            AppRunner.open(main, b);
            click(main, "編輯");
            main.findViewById(R.id.androidcht_ui_finance_edit_confirm_button).performClick();
            AppRunner.idle();
            ViewGroup popup = (ViewGroup) com.drateto.function.SearchPopup.activeSearch.getContentView();
            ((TextView) ((ViewGroup) popup.getChildAt(0)).getChildAt(0)).setText("9999");
            ((ViewGroup) popup.getChildAt(0)).getChildAt(1).performClick();
            for (int i = 0; i < 50 && find(popup, "查無符合的商品") == null; i++) {
                Thread.sleep(100);
                AppRunner.idle();
            }
            assertTrue(find(popup, "查無符合的商品") != null);
            com.drateto.function.SearchPopup.activeSearch.dismiss();
            openAddCustom(main);
            click(main, "全部選取");
            click(main, "完成");
            // the add page leaves by itself once saved (its own onBackPressed): the list's edit page is back, no dialog asks again
            ToolsEasyQuoteListsPagesTest.waitForText(main, "__none__");
            assertTrue(String.valueOf(main.getCurrentFragment()), main.getCurrentFragment() instanceof com.drateto.function.FinanceListEditFragment
                    && (org.robolectric.shadows.ShadowDialog.getLatestDialog() == null || !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()));
            AppRunner.open(main, b);
            assertTrue(AppRunner.screenText(main), ToolsEasyQuoteListsPagesTest.waitForText(main, "103.00"));
            assertTrue(AppRunner.screenText(main), AppRunner.screenText(main).contains("588.00"));
            b.putString("FunctionEvent", "FinanceListColumn");
            AppRunner.open(main, b);
            // drag the first column (成交) by its right-hand grip onto the third row, then save
            android.widget.ListView columns = main.findViewById(android.R.id.list);
            float x = columns.getWidth() * 0.9f;
            int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP};
            for (int i = 0; i < 3; i++) {
                float y = columns.getChildAt(i == 0 ? 0 : 2).getTop() + 1;
                columns.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, actions[i], x, y, 0));
            }
            click(main, "儲存");
            AppRunner.open(main, b);
            assertTrue(AppRunner.screenText(main), AppRunner.screenText(main).contains("漲跌\n漲幅\n成交\n總量"));
        } finally {
            com.drateto.function.util.CustomListDb.saveContent(main, "1", "");
        }
    }

    /** A column moved in the column setting shows in the classic list: its titles and its row's cells follow the new order. */
    @Test
    public void classicListShowsTheChosenColumns() throws Exception {
        MyDrateto main = AppRunner.launch();
        com.drateto.function.util.CustomListDb.saveContent(main, "1", "2317,");
        // the pager lists the group last chosen in a group menu
        com.drateto.finance.sqlite.util.PreferenceStore.putString(main, "GID_" + com.drateto.variable.object.GlobalConfig.account
                + "_" + com.drateto.variable.object.GlobalConfig.serverAddress, "1");
        Bundle b = new Bundle();
        b.putString("FunctionType", "EventManager");
        b.putString("FunctionEvent", "FinanceListColumn");
        try {
            AppRunner.open(main, b);
            // drag the first column (成交) by its right-hand grip onto the third row, then save
            android.widget.ListView columns = main.findViewById(android.R.id.list);
            int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP};
            for (int i = 0; i < 3; i++) {
                columns.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, actions[i], columns.getWidth() * 0.9f,
                        columns.getChildAt(i == 0 ? 0 : 2).getTop() + 1, 0));
            }
            click(main, "儲存");
            b.putString("FunctionEvent", "ShowMode");
            AppRunner.open(main, b);
            click(main, "經典模式");
            click(main, "完成");
            Bundle config = new Bundle();
            config.putBoolean("Custom", true);
            b.putString("FunctionEvent", "FinanceListManager");
            b.putBundle("Config", config);
            AppRunner.open(main, b);
            assertTrue(AppRunner.screenText(main), ToolsEasyQuoteListsPagesTest.waitForText(main, "鴻海"));
            assertTrue(AppRunner.screenText(main), AppRunner.screenText(main).contains("漲跌\n漲幅\n成交\n"));
            // the edit button's text is a message (FINANCE_LIST_MANAGER_EDIT)
            assertTrue(AppRunner.screenText(main), AppRunner.screenText(main).contains("編輯"));
            // the row's cells are drawn, not held as text: record what the list's cells draw
            StringBuilder drawn = new StringBuilder();
            android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(10, 10, android.graphics.Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawText(String text, float x, float y, android.graphics.Paint paint) {
                    drawn.append(text).append(' ');
                }
            };
            drawCells(main.getWindow().getDecorView(), canvas);
            assertTrue(drawn.toString(), drawn.toString().contains("-1.50 -1.44 103.00 "));
        } finally {
            com.drateto.variable.object.GlobalConfig.buildNumber = 0;
            com.drateto.function.util.CustomListDb.saveContent(main, "1", "");
        }
    }

    private static void drawCells(View v, android.graphics.Canvas canvas) {
        if (v instanceof com.drateto.widget.FinanceTextView) {
            v.draw(canvas);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                drawCells(((ViewGroup) v).getChildAt(i), canvas);
            }
        }
    }

    /** An order edited in the easy information manager is kept: the information page hands it back to the manager. */
    @Test
    public void easyNewsListEditIsKept() throws Exception {
        MyDrateto main = AppRunner.launch();
        Bundle b = new Bundle();
        b.putString("FunctionType", "EventManager");
        b.putString("FunctionEvent", "EasyInformation");
        AppRunner.open(main, b);
        main.findViewById(R.id.manager_btn).performClick();
        AppRunner.idle();
        android.widget.ListView rows = (android.widget.ListView) main.getWindow().getDecorView().findViewWithTag("ListviewDrag");
        rows.measure(1080, 1920);
        rows.layout(0, 0, 1080, 1920);
        rows.getChildAt(2).findViewWithTag("TextTop").performClick();
        AppRunner.idle();
        main.findViewById(R.id.easy_left).performClick();
        AppRunner.idle();
        main.findViewById(R.id.manager_btn).performClick();
        AppRunner.idle();
        rows = (android.widget.ListView) main.getWindow().getDecorView().findViewWithTag("ListviewDrag");
        assertEquals("N3", rows.getAdapter().getItem(0));
        assertEquals("N1", rows.getAdapter().getItem(1));
    }

    /** 簡易版 → 資訊 → 管理: N5 and N6 ticked and left out (<); 資訊 again still opens its last tab, 股市新聞. */
    @Test
    public void easyNewsListShortenedKeepsEveryTab() throws Exception {
        MyDrateto main = AppRunner.launch();
        ConfigReachTest.tap(main, 1, "簡易版");
        ConfigReachTest.tapText(main, "資訊");
        main.findViewById(R.id.manager_btn).performClick();
        AppRunner.idle();
        android.widget.ListView rows = (android.widget.ListView) main.getWindow().getDecorView().findViewWithTag("ListviewDrag");
        rows.getChildAt(4).findViewWithTag("ImageDelete").performClick();
        rows.getChildAt(5).findViewWithTag("ImageDelete").performClick();
        main.findViewById(R.id.easy_left).performClick();
        AppRunner.idle();
        ConfigReachTest.tapText(main, "資訊");
        ConfigReachTest.tapText(main, "股市新聞");
        assertEquals(4, ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.viewpagerCenter_self)).getCurrentItem());
    }

    private static void click(MyDrateto main, String text) {
        View v = find(main.getWindow().getDecorView(), text);
        assertTrue("no view " + text, v != null);
        // a tab's text sits in its clickable tab view
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        AppRunner.idle();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
