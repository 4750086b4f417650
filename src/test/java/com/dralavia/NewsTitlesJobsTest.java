package com.dralavia;

import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drateto.function.IdRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bars' titles of 財經新聞 and 權證專區, and the news rows of 經典模式 on their black page. */
@RunWith(RobolectricTestRunner.class)
public class NewsTitlesJobsTest extends AppJobsBase {

    private boolean barReads(String title) {
        return DetailOptionsRulesTest.withText(main.getSupportActionBar().getCustomView(), title) != null;
    }

    private static void light(TextView text) {
        assertTrue(text.getText() + " " + Integer.toHexString(text.getCurrentTextColor()), Color.luminance(text.getCurrentTextColor()) > 0.5f);
    }

    /** 經典模式 → 權證專區 → 熱門權證: the group headings stand out from their black rows (contrast at least 4.5). */
    @Test
    public void classicHotWarrantHeadingsRead() throws Exception {
        ConfigReachTest.showMode(main, "經典模式");
        ConfigReachTest.tap(main, 0, "權證專區");
        ConfigReachTest.tapText(main, "熱門權證");
        for (String heading : new String[] {"熱門權證", "權證排行"}) {
            TextView text = DetailOptionsRulesTest.withText(main.getCurrentFragment().getView(), heading);
            float fg = Color.luminance(text.getCurrentTextColor());
            float bg = Color.luminance(((android.graphics.drawable.ColorDrawable) text.getBackground()).getColor());
            assertTrue(heading + " " + fg + " on " + bg, (Math.max(fg, bg) + 0.05f) / (Math.min(fg, bg) + 0.05f) >= 4.5f);
        }
    }

    /** 國際行情 → 港股 → 香港主板 → 騰訊控股 → 個股總覽 → 個股新聞: its not-supported message is light on the black page. */
    @Test
    public void hkStockNewsNotSupportedReads() throws Exception {
        ConfigReachTest.tap(main, 0, "國際行情");
        for (String text : new String[] {"港股", "香港主板", "騰訊控股\n00700.HK", "個股總覽"}) {
            ConfigReachTest.tapText(main, text);
        }
        ConfigKeysAuditTest.pick("個股新聞");
        ConfigReachTest.waitFor(main, "此商品不支援個股新聞");
        light(DetailOptionsRulesTest.withText(main.getWindow().getDecorView(), "此商品不支援個股新聞"));
    }

    /** 財經新聞's menu reads 財經新聞 in its bar, in the standard mode, then in 經典模式. */
    @Test
    public void newsMenuBarReadsItsTitle() throws Exception {
        ConfigReachTest.tap(main, 1, "財經新聞");
        assertTrue(barReads("財經新聞"));
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.showMode(main, "經典模式");
        ConfigReachTest.tap(main, 1, "財經新聞");
        assertTrue(barReads("財經新聞"));
    }

    /** 權證專區's menu (standard mode) and its 熱門權證 in 經典模式 read 權證專區 in their bars. */
    @Test
    public void warrantPagesBarsReadTheirMenuName() throws Exception {
        ConfigReachTest.tap(main, 0, "權證專區");
        assertTrue(barReads("權證專區"));
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.showMode(main, "經典模式");
        ConfigReachTest.tap(main, 0, "權證專區");
        ConfigReachTest.tapText(main, "熱門權證");
        assertTrue(barReads("權證專區") && !barReads("個股資訊"));
    }

    /** 經典模式: 財經新聞's rows, its list's headlines and the detail's 選單 → 新聞's title and headline are light; no row shows a stripe. */
    @Test
    public void classicNewsRowsAreReadable() throws Exception {
        ConfigReachTest.showMode(main, "經典模式");
        ConfigReachTest.tap(main, 1, "財經新聞");
        ViewGroup rows = main.findViewById(IdRes.menu_stage3_listview);
        View row = rows.getChildAt(0);
        light(row.findViewById(IdRes.itemName));
        assertTrue(row.findViewById(IdRes.stage3_common_item).getHeight() < row.getHeight() / 10);
        row.performClick();
        AppRunner.idle();
        ConfigReachTest.waitFor(main, "台股早盤震盪走高");
        light(DetailOptionsRulesTest.withText(main.getCurrentFragment().getView(), "台股早盤震盪走高"));
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.tap(main, 0, "上市類股");
        ConfigReachTest.waitFor(main, "鴻海");
        ConfigReachTest.tapRow(main, "2330");
        main.findViewById(R.id.right).performClick();
        AppRunner.idle();
        assertTrue(ConfigReachTest.click(com.drateto.widget.MenuPanel.of(main), "新聞"));
        ConfigReachTest.waitFor(main, NewsChartsPagesTest.TSMC_NEWS);
        View page = main.getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.layout_content).getView();
        light(page.findViewWithTag("TextNewsList"));
        light(DetailOptionsRulesTest.withText(page, NewsChartsPagesTest.TSMC_NEWS));
    }
}
