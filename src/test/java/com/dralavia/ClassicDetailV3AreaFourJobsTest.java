package com.dralavia;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** 經典模式's V3 detail (StockDetailFragment4): area 4's titles, headers, values and headline read whole at 3:1 or more. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClassicDetailV3AreaFourJobsTest extends AppJobsBase {

    /** 經典模式 → 上市類股 → the code's V3 detail. */
    private void openDetail(String code) throws Exception {
        ConfigReachTest.showMode(main, "經典模式");
        ConfigReachTest.tap(main, 0, "上市類股");
        ConfigReachTest.waitFor(main, "鴻海");
        ConfigReachTest.tapRow(main, code);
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
        openDetail("2330");
        View page = main.getCurrentFragment().q1();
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

    /** 鴻海's 選單 → 法人: the periods' values read at 3:1 or more on the chosen and the other tabs. */
    @Test
    public void legalPersonPeriodValuesRead() throws Exception {
        openDetail("2317");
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
}
