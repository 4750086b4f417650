package com.dralavia;

import static com.dralavia.ToolsEasyQuoteListsPagesTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.KeyEventHub;
import com.drateto.widget.BestFiveView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stock menu of 選單功能 → 主選單(TV) (a watch-list or 理財 row's left menu) and the TV news rows. */
@RunWith(RobolectricTestRunner.class)
public class TvStockMenuJobsTest extends AppJobsBase {

    private KeyEventHub hub;

    @Before
    public void openTvMenu() throws Exception {
        com.drateto.function.util.CustomListDb.saveContent(main, "1", "2330,2317,");
        ConfigReachTest.tap(main, 1, "主選單(TV)");
        hub = (KeyEventHub) main.getCurrentFragment();
    }

    /** The page class an area of the TV main menu shows. */
    private String area(int id) {
        return hub.getChildFragmentManager().findFragmentById(id).getClass().getSimpleName();
    }

    /** A watch-list stock's 五檔, 分時走勢, 加入自選股 and 選股雷達 open their pages, on that stock. */
    @Test
    public void watchListStockMenuOpensItsPages() throws Exception {
        KernelJobsTest.press(main, "首頁", "自選群組一");
        String[][] stocks = {{"台積電", "2330", "587.00"}, {"鴻海", "2317", "102.50"}};
        for (String[] stock : stocks) {
            KernelJobsTest.press(main, stock[0], "五檔");
            assertEquals("BestFiveFragment3", area(R.id.tv_Right_layout));
            BestFiveView five = hub.getChildFragmentManager().findFragmentById(R.id.tv_Right_layout).getView().findViewById(R.id.best_five_view);
            for (int i = 0; i < 50 && !stock[2].equals(five.getBuyPrice(0)); i++) {
                waitForText(main, "");
                Thread.sleep(100);
            }
            assertEquals(stock[2], five.getBuyPrice(0));
            KernelJobsTest.press(main, "分時走勢");
            assertEquals("QuotesPriceFragment", area(R.id.tv_Right_layout));
            TextView code = hub.getChildFragmentManager().findFragmentById(R.id.tv_Right_layout).getView().findViewById(R.id.tv_item_code);
            assertEquals(stock[1], code.getText().toString());
            KernelJobsTest.press(main, "加入自選股");
            assertEquals("StockKeyboardFragment", area(R.id.for_keyboard_layout));
            KernelJobsTest.press(main, "選股雷達");
            assertEquals("ComplexChooseRightFragment", area(R.id.tv_Right_forComplex_layout));
            // 個股詳細 returns to the list beside the stock's detail
            KernelJobsTest.press(main, "個股詳細");
        }
    }

    /** 自選群組一 → 鴻海 → 加入自選股 → 2454 確認 → 新增: the list reloads with 聯發科, and the stock menu still open opens 鴻海's pages. */
    @Test
    public void stockMenuOpensPagesAfterTheListReloads() throws Exception {
        KernelJobsTest.press(main, "首頁", "自選群組一", "鴻海", "加入自選股");
        android.view.View pad = hub.getChildFragmentManager().findFragmentById(R.id.for_keyboard_layout).getView();
        for (String key : new String[] {"2", "4", "5", "4", "確認"}) {
            ConfigReachTest.click(pad, key);
            AppRunner.idle();
        }
        boolean added = false;
        for (int i = 0; i < 50 && !added; i++) {
            waitForText(main, "");
            added = ConfigReachTest.clickInLastWindow("新增");
        }
        assertTrue(AppRunner.screenText(main), added && waitForText(main, "聯發科"));
        KernelJobsTest.press(main, "分時走勢");
        TextView code = hub.getChildFragmentManager().findFragmentById(R.id.tv_Right_layout).getView().findViewById(R.id.tv_item_code);
        assertEquals("2317", code.getText().toString());
        KernelJobsTest.press(main, "技術線圖");
        assertEquals("TechDiagramFragment", area(R.id.tv_fulllayout));
    }

    /**
     * 自選群組一 shown (its names kept), then the group's edit page (TVFinanceListEdit, as 國際市場編輯 sends it) and the
     * app's window re-created: 刪除 on 台積電 leaves 鴻海.
     */
    @Test
    public void listEditDeletesAfterTheAppIsRecreated() throws Exception {
        // an activity of its own, whose controller re-creates it
        org.robolectric.android.controller.ActivityController<MyDrateto> app =
                org.robolectric.Robolectric.buildActivity(MyDrateto.class).setup();
        main = app.get();
        ConfigReachTest.tap(main, 1, "主選單(TV)");
        KernelJobsTest.press(main, "首頁", "自選群組一");
        assertTrue(AppRunner.screenText(main), waitForText(main, "鴻海"));
        main.showMainMenu();
        AppRunner.idle();
        android.os.Bundle b = new android.os.Bundle();
        b.putString("FunctionType", "EventManager");
        b.putString("FunctionEvent", "TVFinanceListEdit");
        AppRunner.open(main, b);
        assertTrue(AppRunner.screenText(main), waitForText(main, "刪除\n01\n02\n台積電\n鴻海"));
        app.recreate();
        main = app.get();
        assertTrue(AppRunner.screenText(main), waitForText(main, "刪除\n01\n02\n台積電\n鴻海"));
        KernelJobsTest.press(main, "刪除");
        ListView deletes = main.findViewById(R.id.right_listview);
        deletes.performItemClick(deletes.getChildAt(0), 0, 0);
        AppRunner.idle();
        assertTrue(AppRunner.screenText(main), waitForText(main, "刪除\n01\n鴻海"));
    }

    /** 自選群組一 holding a TW and a US stock (one quote request per market) lists both in the center list. */
    @Test
    public void groupListShowsTheStocksOfEveryMarket() throws Exception {
        com.drateto.function.util.CustomListDb.saveContent(main, "1", "2330,AAPL.US,");
        KernelJobsTest.press(main, "首頁", "自選群組一");
        String center = "";
        for (int i = 0; i < 50 && !(center.contains("台積電") && center.contains("蘋果")); i++) {
            waitForText(main, "");
            List<TextView> views = new ArrayList<>();
            LoginRulesTest.collect(hub.getChildFragmentManager().findFragmentById(R.id.tv_Center_layout).getView(), TextView.class, views);
            StringBuilder texts = new StringBuilder();
            for (TextView v : views) {
                texts.append(v.getText()).append('\n');
            }
            center = texts.toString();
        }
        assertTrue(center, center.contains("台積電") && center.contains("蘋果"));
    }

    /** 理財 → an index → 技術線圖 draws that index's chart (its name over the chart), for a second index too. */
    @Test
    public void financeRowChartShowsTheRow() throws Exception {
        KernelJobsTest.press(main, "理財");
        for (String index : new String[] {"道瓊工業指數", "日經225指數"}) {
            KernelJobsTest.press(main, index, "技術線圖");
            assertEquals("TechDiagramFragment", area(R.id.tv_fulllayout));
            String screen = AppRunner.screenText(main);
            assertTrue(screen, screen.matches("(?s).*\n" + index + "\n[^\n]+\nK線\n.*"));
            KernelJobsTest.back(main);
        }
    }

    /** 理財消息's 台股新聞 rows draw their count, date and headline light on the TV's dark page. */
    @Test
    public void tvNewsRowsAreReadable() throws Exception {
        KernelJobsTest.press(main, "理財消息", "台股新聞");
        assertTrue(AppRunner.screenText(main), waitForText(main, "鴻海十一月營收年增"));
        List<TextView> views = new ArrayList<>();
        LoginRulesTest.collect(hub.getChildFragmentManager().findFragmentById(R.id.tv_Center_layout).getView(), TextView.class, views);
        int rows = 0;
        for (TextView v : views) {
            if (v.getText().length() == 0) {
                continue;
            }
            if ("TVTextContent".equals(v.getTag())) {
                rows++;
                assertEquals(0xFFE1E1E1, v.getCurrentTextColor());
            } else if ("TVTextDate".equals(v.getTag()) || v.getId() == R.id.tv_item_count) {
                assertTrue(v.getText().toString(), v.getCurrentTextColor() != 0xFF202020);
            }
        }
        assertTrue(AppRunner.screenText(main), rows >= 2);
    }

    /** The news bar under the TV main menu moves on one headline every five seconds, however often the news loads. */
    @Test
    public void newsBarMovesOneRowEveryFiveSeconds() throws Exception {
        assertTrue(AppRunner.screenText(main), waitForText(main, "台股早盤震盪走高"));
        // the news is asked for again once the quote channel is up
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            AppRunner.idle();
        }
        ListView news = main.findViewById(R.id.new_main_listview);
        for (int step = 0; step < 3; step++) {
            int row = news.getFirstVisiblePosition();
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals((row + 1) % news.getCount(), news.getFirstVisiblePosition());
        }
    }

    /** The news bar stands still while the app is paused and moves on again once it resumes. */
    @Test
    public void newsBarStandsStillWhilePaused() throws Exception {
        assertTrue(AppRunner.screenText(main), waitForText(main, "台股早盤震盪走高"));
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            AppRunner.idle();
        }
        ListView news = main.findViewById(R.id.new_main_listview);
        org.robolectric.shadows.ActivityReflector app = org.robolectric.util.reflector.Reflector.reflector(org.robolectric.shadows.ActivityReflector.class, main);
        // another window in front (the app paused, its screen still drawn)
        app.performPause();
        int row = news.getFirstVisiblePosition();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(row, news.getFirstVisiblePosition());
        // resumed: the news loads again and the bar moves on one headline every five seconds
        app.performResume(false, "back");
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            AppRunner.idle();
        }
        for (int step = 0; step < 2; step++) {
            row = news.getFirstVisiblePosition();
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals((row + 1) % news.getCount(), news.getFirstVisiblePosition());
        }
    }
}
