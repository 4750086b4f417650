package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drateto.function.IdRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** 國際行情's 美股 menus, the menus' 搜尋, 期貨行情's menu button and 權證試算's result read. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadsQuoteToolsJobsTest extends AppJobsBase {

    /** The shown text view with this text reads: contrast 3 at least on what is drawn behind it, whole on its line and in its height. */
    static void assertReads(MyDrateto main, String text) {
        TextView view = (TextView) ToolsSmartJobsTest.find(main.getWindow().getDecorView(), text);
        assertTrue("no " + text + "\n" + texts(main), view != null);
        float contrast = AppRunner.contrastOnScreen(view);
        int height = view.getHeight() - view.getCompoundPaddingTop() - view.getCompoundPaddingBottom();
        assertTrue(text + ": " + contrast + ", " + height + " px for " + view.getLayout().getHeight(), contrast >= 3f
                && AppRunner.readsWhole(view) && height >= view.getLayout().getHeight());
    }

    /** 國際行情 → 美股: 紐約證交所 and 那斯達克 read on their grey rows; 那斯達克 → 那斯達克個股 too. */
    @Test
    public void usMarketMenusRead() throws Exception {
        ConfigReachTest.tap(main, 0, "國際行情");
        ConfigReachTest.tapText(main, "美股");
        assertTrue(texts(main), waitForText(main, "美國證交所"));
        assertReads(main, "紐約證交所");
        assertReads(main, "那斯達克");
        ConfigReachTest.tapText(main, "那斯達克");
        assertTrue(texts(main), waitForText(main, "那斯達克個股"));
        assertReads(main, "那斯達克個股");
    }

    /** 陸股報價, 期貨報價 and 分類報價: their 搜尋 is whole in its 36 dp button. */
    @Test
    public void searchButtonsAreWhole() throws Exception {
        for (String menu : new String[] {"陸股報價", "期貨報價", "分類報價"}) {
            main.showMainMenu();
            AppRunner.idle();
            ConfigReachTest.tap(main, 0, menu);
            assertTrue(texts(main), waitForText(main, "搜尋"));
            assertReads(main, "搜尋");
        }
    }

    /** 期貨行情: the bar's menu button shows a white word. */
    @Test
    public void futuresMenuButtonHasAWord() throws Exception {
        ConfigReachTest.tap(main, 0, "期貨行情");
        assertTrue(texts(main), waitForText(main, "台指期"));
        View menu = main.getSupportActionBar().getCustomView().findViewById(R.id.left);
        assertTrue(AppRunner.whitePixels(menu) > 20);
    }

    /** 權證專區 → 權證試算 → 030101 → 試算: the section title and the labels of the result read. */
    @Test
    public void warrantResultLabelsRead() throws Exception {
        ConfigReachTest.tap(main, 0, "權證專區");
        ConfigReachTest.tapText(main, "權證試算");
        ((EditText) main.findViewById(IdRes.warrant_calculator_search_title_edit)).setText("030101");
        main.findViewById(IdRes.warrant_calculator_search_button).performClick();
        assertTrue(texts(main), waitForText(main, "台積電元大5A購01"));
        ConfigReachTest.tapText(main, "試算");
        assertTrue(texts(main), waitForText(main, "剩餘天數："));
        assertReads(main, "基本資料");
        assertReads(main, "權證名稱：");
        assertReads(main, "剩餘天數：");
    }
}
