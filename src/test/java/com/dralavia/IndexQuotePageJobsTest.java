package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 行情報價 > 指數報價: the index page's own title bar, its two indexes, and back from an index's detail. */
@RunWith(RobolectricTestRunner.class)
public class IndexQuotePageJobsTest extends AppJobsBase {

    /** The index page shows its own title bar (返回, 指數報價) over 加權指數 and 櫃買指數 and the bottom menu it asks for, and has them again after back from an index. */
    @Test
    public void indexPageShowsItsTitleBarAgainAfterBack() throws Exception {
        ConfigReachTest.tap(main, 0, "指數報價");
        assertEquals("IndexQuoteFragment", main.getCurrentFragment().getClass().getSimpleName());
        assertTrue(texts(main), waitForText(main, "加權指數\n櫃買指數\n上市江波圖\n上櫃江波圖\n臺指選擇權波動率指數\n上市資金流向\n上櫃資金流向\n行情報價\n選單功能\n自選\n系統服務\n更多\n返回\n指數報價\n"));
        assertTrue(ConfigReachTest.click(main.getWindow().getDecorView(), "櫃買指數"));
        AppRunner.idle();
        assertTrue(texts(main), waitForText(main, "櫃買指數(OTC00)"));
        main.onBackPressed();
        AppRunner.idle();
        assertEquals("IndexQuoteFragment", main.getCurrentFragment().getClass().getSimpleName());
        assertTrue(texts(main), waitForText(main, "加權指數\n櫃買指數\n上市江波圖\n上櫃江波圖\n臺指選擇權波動率指數\n上市資金流向\n上櫃資金流向\n行情報價\n選單功能\n自選\n系統服務\n更多\n返回\n指數報價\n"));
    }

    /** 上市江波圖 and 上櫃江波圖 draw the points of their market's ticks. */
    @Test
    public void jiangBoDiagramsOfBothMarketsHavePoints() throws Exception {
        for (String item : new String[] {"上市江波圖", "上櫃江波圖"}) {
            main.showMainMenu();
            AppRunner.idle();
            ConfigReachTest.tap(main, 0, "指數報價");
            assertTrue(texts(main), waitForText(main, item));
            assertTrue(ConfigReachTest.click(main.getWindow().getDecorView(), item));
            assertTrue(item, TradeJobsBase.waitFor(() -> {
                com.drateto.widget.DiagramView diagram = ListsDetailJobsTest.diagramIn(main.getCurrentFragment().getView());
                return diagram != null && diagram.getData().count > 0;
            }));
        }
    }
}
