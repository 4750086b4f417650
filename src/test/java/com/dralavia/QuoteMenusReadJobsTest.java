package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Texts of 行情報價's menus and the detail's 筆記 tab read on what is drawn behind them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuoteMenusReadJobsTest extends AppJobsBase {

    /** assertReads on the whole window. */
    private void assertReads(String text) {
        assertReads(main, main.getWindow().getDecorView(), text);
    }

    /** The shown text view with this text in root reads: it is there, whole on its line, and its contrast on screen is at least 4.5. */
    static void assertReads(MyDrateto main, android.view.View root, String text) {
        TextView view = (TextView) ToolsSmartJobsTest.find(root, text);
        assertTrue("no " + text + "\n" + texts(main), view != null);
        float contrast = AppRunner.contrastOnScreen(view);
        assertTrue(text + ": " + contrast, contrast >= 4.5f && AppRunner.readsWhole(view));
    }

    /** 陸股報價's 上海 / 深圳, 期貨行情's futures rows and 國際行情's bar title read. */
    @Test
    public void quoteMenusRowsAndTitleRead() throws Exception {
        String[][] menus = {{"陸股報價", "上海", "深圳"}, {"期貨行情", "台指期", "小台指", "電子期", "金融期"}, {"國際行情", "國際行情", "美股"}};
        for (String[] menu : menus) {
            main.showMainMenu();
            AppRunner.idle();
            ConfigReachTest.tap(main, 0, menu[0]);
            assertTrue(texts(main), waitForText(main, menu[2]));
            for (int i = 1; i < menu.length; i++) {
                assertReads(menu[i]);
            }
        }
    }

    /** 專業模式's detail → 筆記: its 編輯 and 新增 buttons read. */
    @Test
    public void noteTabButtonsRead() throws Exception {
        ConfigReachTest.showMode(main, "專業模式");
        openListedRow(0);
        ConfigReachTest.tapText(main, "\u3000筆記\u3000");
        assertTrue(texts(main), waitForText(main, "筆記本"));
        assertReads("編輯");
        assertReads("新增");
    }
}
