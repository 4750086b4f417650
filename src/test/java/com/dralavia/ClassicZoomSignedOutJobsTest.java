package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 114 item 3: 經典's detail (V3), signed out and signed in: the side menu's 技術 → 放大 opens the stock's full 技術分析. */
@RunWith(RobolectricTestRunner.class)
public class ClassicZoomSignedOutJobsTest extends AppJobsBase {

    @After
    public void signOut() {
        com.drateto.variable.object.trade.TradeManager.instance.signOut();
    }

    /** 經典模式 → 上市類股 → the stock → 選單 → 技術 → 放大: the full 技術分析 page of the stock, with its MA5. */
    private void zoom(String code, String ma5) throws Exception {
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.tap(main, 0, "上市類股");
        assertTrue(texts(main), waitForText(main, "鴻海"));
        ConfigReachTest.tapRow(main, code);
        assertEquals("StockDetailFragment4", page());
        main.findViewById(R.id.right).performClick();
        assertTrue(texts(main), waitForText(main, "F10"));
        android.view.View menu = DetailOptionsRulesTest.withText(main.getWindow().getDecorView(), "F10");
        while (!(menu instanceof android.widget.ListView)) {
            menu = (android.view.View) menu.getParent();
        }
        assertTrue(ConfigReachTest.click(menu, "技術"));
        AppRunner.idle();
        assertTrue(texts(main), waitForText(main, "放大"));
        ConfigReachTest.tapText(main, "放大");
        assertEquals("TechDiagramFragment", main.getCurrentFragment().Q0().Y(R.id.layout_full_content).getClass().getSimpleName());
        assertTrue(texts(main), waitForText(main, ma5));
    }

    @Test
    public void zoomOpensTheFullChartSignedOutAndIn() throws Exception {
        ConfigReachTest.showMode(main, "經典模式");
        zoom("2330", "MA5 577");
        zoom("2317", "MA5 103");
        LoginRulesTest.signIn(main);
        zoom("2330", "MA5 577");
    }
}
