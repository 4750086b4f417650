package com.dralavia;

import static com.dralavia.DetailOptionsRulesTest.listIn;
import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs of the main menu's 行情報價, by taps from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class QuoteMenuSweepJobsTest extends AppJobsBase {

    private void tap(String text) throws Exception {
        ConfigReachTest.tapText(main, text);
    }

    /** 海外期貨 by product lists the overseas futures; a product's contracts open with the menu closed, and back returns. */
    @Test
    public void overseaFuturesByProductListsItsContracts() throws Exception {
        ConfigReachTest.tap(main, 0, "海外期貨");
        assertTrue(texts(main), waitForText(main, "CME 芝加哥商業交易所"));
        tap("依商品");
        tap("恆生指數期貨");
        assertEquals("OverSeaSubMenuFragment", page());
        assertTrue(texts(main), waitForText(main, "恆生指數期貨 2612"));
        // the side menu stays closed over the contracts
        assertEquals(View.GONE, main.findViewById(R.id.kernel_side_menu).getVisibility());
        main.onBackPressed();
        AppRunner.idle();
        assertEquals("MenuPageFragment", page());
    }

    /** A listed stock's detail shows its title bar: its values readable, the menu's 最佳五檔, and 下一檔 the list's next stock. */
    @Test
    public void listedStockDetailPagesThroughItsTitleBar() throws Exception {
        ConfigReachTest.tap(main, 0, "上市類股");
        assertTrue(texts(main), waitForText(main, "鴻海"));
        ListView rows = listIn(main.getCurrentFragment().getView());
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        AppRunner.idle();
        assertEquals("ClassicalStockDetailFragment", page());
        assertTrue(texts(main), waitForText(main, "580.00"));
        // 昨收 580.00 is drawn white on the black panel
        TextView yClose = find(main.getWindow().getDecorView(), "580.00");
        assertEquals(0xFFFFFFFF, yClose.getCurrentTextColor());
        // the title names the page shown and opens the detail's menu; 最佳五檔 shows 2330's best five
        tap("個股總覽");
        assertTrue(ConfigReachTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "最佳五檔"));
        AppRunner.idle();
        assertTrue(texts(main), waitForText(main, "587.00 588.00 588.00 4196"));
        tap("下一檔");
        assertTrue(texts(main), waitForText(main, "鴻海(2317)"));
        assertFalse(texts(main), texts(main).contains("台積電(2330)"));
    }

    private static TextView find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return (TextView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
