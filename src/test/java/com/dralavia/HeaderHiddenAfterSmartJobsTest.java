package com.dralavia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A detail opened after 智慧選股 (whose pages show the host's header) shows no header band and its rows whole. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeaderHiddenAfterSmartJobsTest extends AppJobsBase {

    /** 智慧選股 → 精選 → 多頭排列 (header shown) → toolbar's 行情報價 → 上市類股 → 台積電 / 鴻海, in 標準 (個股總覽) and 經典 (the V3 detail's 報價) modes. */
    @Test
    public void detailAfterSmartPickShowsNoHeader() throws Exception {
        for (String mode : new String[] {"標準模式", "經典模式"}) {
            ConfigReachTest.showMode(main, mode);
            for (String code : new String[] {"2330", "2317"}) {
                ConfigReachTest.tap(main, 1, "智慧選股");
                ConfigReachTest.waitFor(main, "精選");
                assertTrue(main.getHeaderView().isShown());
                assertTrue(ConfigReachTest.click(main.getWindow().getDecorView(), "精選"));
                ConfigReachTest.waitFor(main, "多頭排列");
                assertTrue(ConfigReachTest.click(main.getWindow().getDecorView(), "多頭排列"));
                ConfigReachTest.waitFor(main, "鴻海");
                assertTrue(main.getHeaderView().isShown());
                FooterHiddenDetailJobsTest.toolbarQuoteDetailRowsWhole(this, mode, code);
                assertFalse(mode + " " + code, main.getHeaderView().isShown());
                main.showMainMenu();
                AppRunner.idle();
            }
        }
    }
}
