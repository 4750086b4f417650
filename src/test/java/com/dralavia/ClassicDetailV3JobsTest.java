package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.drateto.widget.BestFiveView;
import com.drateto.widget.SimpleDetailPriceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * 經典's V3 detail (行情報價 → 上市類股 → the stock, StockDetailFragment4): 放大's full 技術分析 of the stock
 * shown and its ways back, a switch by the title's list, 選單 → 五檔, area 4's texts, and 分享's chooser; also
 * a side page over another closes back to the detail, 五檔's 分價 block after paging, and 買賣力's spinner label.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClassicDetailV3JobsTest extends AppJobsBase {

    @Before
    public void classicMode() throws Exception {
        ConfigReachTest.showMode(main, "經典模式");
    }

    /** From the main menu: 上市類股, then the stock's row (its V3 detail). */
    private void openStock(String code) throws Exception {
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.tap(main, 0, "上市類股");
        assertTrue(texts(main), waitForText(main, "鴻海"));
        ConfigReachTest.tapRow(main, code);
        assertEquals("StockDetailFragment4", page());
    }

    /** The page in the V3 detail's full content area, or null. */
    private androidx.fragment.app.Fragment full() {
        return main.getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.layout_full_content);
    }

    /** 選單 → 技術 → 放大 shows the stock's full 技術分析; the back key, 縮小 and 返回 each bring back the detail's 技術. */
    @Test
    public void zoomShowsTheStockAndClosesBackToTheDetail() throws Exception {
        String[] codes = {"2330", "2317", "2330"};
        String[] means = {"MA5 576.60", "MA5 103.00", "MA5 576.60"};
        String[] closes = {"back", "縮小", "返回"};
        for (int i = 0; i < codes.length; i++) {
            openStock(codes[i]);
            main.findViewById(R.id.right).performClick();
            assertTrue(texts(main), waitForText(main, "F10"));
            assertTrue(ConfigReachTest.click(com.drateto.widget.MenuPanel.of(main), "技術"));
            AppRunner.idle();
            ConfigReachTest.tapText(main, "放大");
            assertEquals("ChartPage", full().getClass().getSimpleName());
            View chart = full().getView();
            String mean = means[i];
            assertTrue(texts(main), TradeJobsBase.waitFor(() -> DetailOptionsRulesTest.withText(chart, mean) != null));
            if (closes[i].equals("back")) {
                KernelJobsTest.back(main);
            } else if (closes[i].equals("返回")) {
                main.findViewById(R.id.left).performClick();
                AppRunner.idle();
            } else {
                ConfigReachTest.tapText(main, closes[i]);
            }
            assertNull(closes[i], full());
            assertEquals(closes[i], View.INVISIBLE, main.findViewById(R.id.layout_full_content).getVisibility());
            assertEquals("StockDetailFragment4", page());
            assertTrue(texts(main), waitForText(main, "放大"));
        }
    }

    /** 選單 → 五檔 then → 技術, its 放大 then the full chart's own 放大, 縮小: back closes 技術 to the areas, again to the list. */
    @Test
    public void secondSidePageClosesBackToTheDetail() throws Exception {
        openStock("2330");
        for (String side : new String[] {"五檔", "技術"}) {
            main.findViewById(R.id.right).performClick();
            AppRunner.idle();
            assertTrue(ConfigReachTest.click(com.drateto.widget.MenuPanel.of(main), side));
            AppRunner.idle();
        }
        ConfigReachTest.tapText(main, "放大");
        ConfigReachTest.tapText(main, "放大");
        ConfigReachTest.tapText(main, "縮小");
        assertNull(full());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_content).getVisibility());
        KernelJobsTest.back(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_body).getVisibility());
        KernelJobsTest.back(main);
        assertEquals("FinanceListManagerViewPager", page());
    }

    /** The bottom bar's 分享 saves the screen and opens the chooser with it (image/png, a content:// stream). */
    @Test
    public void shareOpensTheChooser() throws Exception {
        openStock("2317");
        assertTrue(texts(main), waitForText(main, "103.00"));
        ConfigReachTest.tapText(main, "分享");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertTrue(ShadowToast.getTextOfLatestToast() + " " + chooser, chooser != null && Intent.ACTION_CHOOSER.equals(chooser.getAction()));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertTrue(String.valueOf(send.getExtras()), String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM)).startsWith("content://"));
    }

    /** Five levels' top row: 買量 買價 賣價 賣量. */
    private static String top(BestFiveView five) {
        return five.getBuyVolume(0) + " " + five.getBuyPrice(0) + " " + five.getSellPrice(0) + " " + five.getSellVolume(0);
    }

    /** 台積電's title → its list's 鴻海 tab: the top shows 鴻海's price box and five levels, 報價 its 總量. */
    @Test
    public void titleListSwitchShowsTheNewStock() throws Exception {
        openStock("2330");
        assertTrue(texts(main), waitForText(main, "總量\n4196\n"));
        main.getSupportActionBar().getCustomView().findViewById(R.id.text).performClick();
        AppRunner.idle();
        assertTrue(ConfigReachTest.click(main.findViewById(R.id.tabs_list), "鴻海"));
        AppRunner.idle();
        SimpleDetailPriceView price = main.findViewById(R.id.quote_price_simple_detail_price_view);
        assertTrue(price.getPriceText(), TradeJobsBase.waitFor(() -> "103.00".equals(price.getPriceText())));
        assertEquals("-1.50 (-1.44%)", price.getChangeText());
        assertEquals("536 102.50 103.00 594", top(main.findViewById(R.id.quote_price_simple_five_price_view)));
        assertTrue(texts(main), waitForText(main, "總量\n4720\n"));
    }

    /** 選單 → 五檔: its five levels and its 分價 block (壓力線, 現價, 支撐線), filled again once paged to 分價 and back. */
    @Test
    public void menuBestFiveShowsLevelsAndMinutePrices() throws Exception {
        String[] codes = {"2330", "2317"};
        String[] blocks = {"壓力線\n590.00\n量:380\n現價\n588.00\n量:1,210\n支撐線\n582.00\n量:1,520\n",
            "壓力線\n104.00\n量:2,100\n現價\n103.00\n"};
        String[] tops = {"852 587.00 588.00 685", "536 102.50 103.00 594"};
        for (int i = 0; i < codes.length; i++) {
            openStock(codes[i]);
            main.findViewById(R.id.right).performClick();
            AppRunner.idle();
            assertTrue(ConfigReachTest.click(com.drateto.widget.MenuPanel.of(main), "五檔"));
            AppRunner.idle();
            assertTrue(texts(main), waitForText(main, blocks[i]));
            java.util.List<BestFiveView> fives = new java.util.ArrayList<>();
            LoginRulesTest.collect(main.findViewById(R.id.layout_content), BestFiveView.class, fives);
            assertEquals(tops[i], top(fives.get(0)));
            java.util.List<ViewPager> pagers = new java.util.ArrayList<>();
            LoginRulesTest.collect(main.findViewById(R.id.layout_content), ViewPager.class, pagers);
            for (int page : new int[] {2, 0}) {
                pagers.get(0).setCurrentItem(page);
                AppRunner.idle();
            }
            assertTrue(texts(main), waitForText(main, blocks[i]));
        }
    }

    /** The text shown in view reads whole, at least 3:1 on what is drawn under it. */
    private static void reads(View view, String text) {
        TextView shown = DetailOptionsRulesTest.withText(view, text);
        assertTrue(text + " " + shown.getHeight(), AppRunner.readsWhole(shown));
        assertTrue(text + " " + AppRunner.contrastOnScreen(shown), AppRunner.contrastOnScreen(shown) >= 3f);
    }

    /** 台積電's detail scrolled to area 4: 新聞's headline, 法人's, 資金's and 買賣力's sub-tabs, 資金's header and values. */
    @Test
    public void areaFourReadsWhole() throws Exception {
        openStock("2330");
        View page = main.getCurrentFragment().getView();
        ViewPager area4 = page.findViewById(R.id.viewpager4);
        String[][] shown = {{NewsChartsPagesTest.TSMC_NEWS}, {"法人買賣超", "法人持股"},
            {"趨勢分析", "資金流向", "類型分析", "基金類別", "報酬差", "45.2%", "28.6"}, {"平均買賣力", "累計買賣力"}};
        for (int tab = 0; tab < shown.length; tab++) {
            area4.setCurrentItem(tab);
            ConfigReachTest.waitFor(main, shown[tab][shown[tab].length - 1]);
            page.findViewById(R.id.layout_body).scrollTo(0, page.getHeight());
            AppRunner.idle();
            for (String text : shown[tab]) {
                reads(area4, text);
            }
        }
    }

    /** 鴻海's area 4 → 買賣力: the spinner's 當日 reads whole at 3:1 or more, and so does 近10日 once chosen. */
    @Test
    public void buySellAbilitySpinnerLabelReads() throws Exception {
        openStock("2317");
        View page = main.getCurrentFragment().getView();
        ViewPager area4 = page.findViewById(R.id.viewpager4);
        area4.setCurrentItem(3);
        ConfigReachTest.waitFor(main, "累計買賣力");
        page.findViewById(R.id.layout_body).scrollTo(0, page.getHeight());
        AppRunner.idle();
        reads(area4, "當日");
        ((android.widget.Spinner) DetailOptionsRulesTest.withText(area4, "當日").getParent()).setSelection(2);
        AppRunner.idle();
        reads(area4, "近10日");
    }

    /** 鴻海's 選單 → 法人: the periods' values read at 3:1 or more on the chosen and the other tabs. */
    @Test
    public void legalPersonPeriodValuesRead() throws Exception {
        openStock("2317");
        ConfigReachTest.waitFor(main, "103.00");
        main.findViewById(R.id.right).performClick();
        AppRunner.idle();
        android.widget.ListView menu = com.drateto.widget.MenuPanel.of(main).findViewWithTag("ListView");
        for (int i = 0; i < menu.getCount(); i++) {
            if ("LegalPerson".equals(menu.getAdapter().getItem(i))) {
                menu.performItemClick(null, i, i);
                AppRunner.idle();
            }
        }
        ConfigReachTest.waitFor(main, "36272");
        View root = main.getWindow().getDecorView();
        reads(root, "11202");
        reads(root, "36272");
    }

    /** Signed in, 台積電's news headline, the auto logout (20 idle minutes) there, back, the headline again: the news opens. */
    @Test
    public void newsOpensAgainAfterTheAutoLogout() throws Exception {
        LoginRulesTest.signIn(main);
        openStock("2330");
        ConfigReachTest.tapText(main, NewsChartsPagesTest.TSMC_NEWS);
        assertEquals("NewsDetailFragment", page());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(21));
        assertTrue("still signed in", !com.drateto.variable.object.trade.TradeManager.loginState.isLoggedIn());
        KernelJobsTest.back(main);
        assertEquals("StockDetailFragment4", page());
        ConfigReachTest.tapText(main, NewsChartsPagesTest.TSMC_NEWS);
        assertEquals("NewsDetailFragment", page());
    }
}
