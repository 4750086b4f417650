package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A detail opened after a page with the shortcut toolbar shows no toolbar and its bottom rows whole. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FooterHiddenDetailJobsTest extends AppJobsBase {

    /** 指數報價 (toolbar shown) → 行情報價 → 上市類股 → 台積電 / 鴻海, in 標準 (個股總覽) and 經典 (the V3 detail's 報價) modes. */
    @Test
    public void detailAfterToolbarPageShowsItsBottomRowsWhole() throws Exception {
        for (String mode : new String[] {"標準模式", "經典模式"}) {
            ConfigReachTest.showMode(main, mode);
            for (String code : new String[] {"2330", "2317"}) {
                ConfigReachTest.tap(main, 0, "指數報價");
                assertTrue(main.getFooterView().isShown());
                toolbarQuoteDetailRowsWhole(this, mode, code);
                assertFalse(mode + " " + code, main.getFooterView().isShown());
                main.showMainMenu();
                AppRunner.idle();
            }
        }
    }

    /** The toolbar's 行情報價 → 上市類股 → code's detail, then its 最低 / 最高 / 均價 (標準) or 報價 area's 單量 / 總量 / 昨收 (經典) row: each label drawn whole. */
    static void toolbarQuoteDetailRowsWhole(AppJobsBase test, String mode, String code) throws Exception {
        assertTrue(ConfigReachTest.click(test.main.getFooterView(), "行情報價"));
        AppRunner.idle();
        if (mode.equals("標準模式")) {
            test.openListedRow(code.equals("2330") ? 0 : 1);
        } else {
            ConfigReachTest.tap(test.main, 0, "上市類股");
            assertTrue(texts(test.main), waitForText(test.main, "鴻海"));
            ConfigReachTest.tapRow(test.main, code);
        }
        String[] row = mode.equals("標準模式") ? new String[] {"最低", "最高", "均價"} : new String[] {"單量", "總量", "昨收"};
        assertTrue(texts(test.main), waitForText(test.main, row[2]));
        for (String word : row) {
            TextView label = DetailOptionsRulesTest.withText(test.main.getWindow().getDecorView(), word);
            Rect shown = new Rect();
            label.getGlobalVisibleRect(shown);
            assertEquals(mode + " " + code + " " + word, label.getHeight(), shown.height());
        }
    }
}
