package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.drateto.widget.BestFiveView;
import com.drateto.widget.SimpleDetailPriceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 經典模式's V3 detail (行情報價 → 上市類股 → a stock): a switch by its title's list, and its 選單 → 五檔. */
@RunWith(RobolectricTestRunner.class)
public class ClassicDetailV3SwitchJobsTest extends AppJobsBase {

    @Before
    public void classicMode() throws Exception {
        ConfigReachTest.showMode(main, "經典模式");
        ConfigReachTest.tap(main, 0, "上市類股");
        assertTrue(texts(main), waitForText(main, "鴻海"));
        ConfigReachTest.tapRow(main, "2330");
        assertTrue(texts(main), waitForText(main, "總量\n4196\n"));
    }

    /** Five levels' top row: 買量 買價 賣價 賣量. */
    private static String top(BestFiveView five) {
        return five.getBuyVolume(0) + " " + five.getBuyPrice(0) + " " + five.getSellPrice(0) + " " + five.getSellVolume(0);
    }

    /** 台積電's title → its list's 鴻海 tab: the top shows 鴻海's price box and five levels, 報價 its 總量. */
    @Test
    public void titleListSwitchShowsTheNewStock() throws Exception {
        main.h1().getCustomView().findViewById(R.id.text).performClick();
        AppRunner.idle();
        assertTrue(ConfigReachTest.click(main.findViewById(R.id.tabs_list), "鴻海"));
        AppRunner.idle();
        SimpleDetailPriceView price = main.findViewById(R.id.quote_price_simple_detail_price_view);
        assertTrue(price.getPriceText(), TradeJobsBase.waitFor(() -> "103.00".equals(price.getPriceText())));
        assertEquals("-1.50 (-1.44%)", price.getChangeText());
        assertEquals("536 102.50 103.00 594", top(main.findViewById(R.id.quote_price_simple_five_price_view)));
        assertTrue(texts(main), waitForText(main, "總量\n4720\n"));
    }

    /** 台積電's 選單 → 五檔: its five levels and its 分價 block (壓力線, 現價, 支撐線). */
    @Test
    public void menuBestFiveShowsLevelsAndMinutePrices() throws Exception {
        main.findViewById(R.id.right).performClick();
        AppRunner.idle();
        assertTrue(ConfigReachTest.click(com.drateto.widget.MenuPanel.of(main), "五檔"));
        AppRunner.idle();
        assertTrue(texts(main), waitForText(main, "壓力線\n590.00\n量:380\n現價\n588.00\n量:1,210\n支撐線\n582.00\n量:1,520\n"));
        java.util.List<BestFiveView> fives = new java.util.ArrayList<>();
        LoginRulesTest.collect(main.findViewById(R.id.layout_content), BestFiveView.class, fives);
        assertEquals("852 587.00 588.00 685", top(fives.get(0)));
    }
}
