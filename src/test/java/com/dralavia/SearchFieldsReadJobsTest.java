package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.util.CustomListDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The search fields, 服務據點's rows, 顯示模式's value and 自選 → 編輯's 選取 boxes read. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchFieldsReadJobsTest extends AppJobsBase {

    /** The field's hint, drawn in its place, on what is drawn behind it. */
    private static float hintContrast(EditText field) {
        int typed = field.getCurrentTextColor();
        field.setTextColor(field.getCurrentHintTextColor());
        float contrast = AppRunner.contrastOnScreen(field);
        field.setTextColor(typed);
        return contrast;
    }

    /**
     * 陸股報價 (600519), 期貨報價 (MXF), 國際行情 → 港股 (700) and 服務據點 (新竹): the hint and the typed text read whole
     * on the field and the search finds its row, which reads (服務據點's address and phone too).
     */
    @Test
    public void searchFieldsReadAndFindTheirRows() throws Exception {
        String[][] searches = {{"0", "陸股報價", "600519", "貴州茅台"}, {"0", "期貨報價", "MXF", "小台指12月"},
                {"0", "國際行情 → 港股", "700", "騰訊控股"},
                {"3", "服務據點", "新竹", "新竹分公司", "新竹市東區光復路一段50號", "03-523-4567"}};
        for (String[] search : searches) {
            main.showMainMenu();
            AppRunner.idle();
            String[] page = search[1].split(" → ");
            ConfigReachTest.tap(main, Integer.parseInt(search[0]), page[0]);
            if (page.length > 1) {
                ConfigReachTest.tapText(main, page[1]);
            }
            EditText field = TradeJobsBase.find(main.getCurrentFragment().getView(), EditText.class);
            assertTrue(search[1] + " hint " + hintContrast(field), hintContrast(field) >= 4.5f);
            field.setText(search[2]);
            AppRunner.idle();
            float typed = AppRunner.contrastOnScreen(field);
            assertTrue(search[1] + " typed " + typed, typed >= 4.5f && AppRunner.readsWhole(field));
            View button = main.findViewById(R.id.search_btn);
            if (button != null) {
                button.performClick();
            }
            for (int i = 3; i < search.length; i++) {
                assertTrue(texts(main), waitForText(main, search[i]));
                TextView found = (TextView) ToolsSmartJobsTest.find(main.getWindow().getDecorView(), search[i]);
                assertTrue(search[i] + " " + AppRunner.contrastOnScreen(found), AppRunner.contrastOnScreen(found) >= 4.5f);
            }
        }
    }

    /** 期貨報價 → MXF → 搜尋, then 9999 (無搜尋結果) and MXF on the result page: 小台指12月 shows again. */
    @Test
    public void futureSearchRowsShowAfterNoResult() throws Exception {
        ConfigReachTest.tap(main, 0, "期貨報價");
        String[][] searches = {{"MXF", "小台指12月"}, {"9999", "無搜尋結果"}, {"MXF", "小台指12月"}};
        for (String[] search : searches) {
            View page = main.getCurrentFragment().getView();
            TradeJobsBase.find(page, EditText.class).setText(search[0]);
            page.findViewById(R.id.search_btn).performClick();
            assertTrue(texts(main), waitForText(main, search[1]));
        }
    }

    /** 行情報價 → 分類報價: the field's edge shows on the black page, its hint and typed 2330 / 2317 read whole, 搜尋 lists 台積電 / 鴻海. */
    @Test
    public void typeQuoteFieldShowsAndReads() throws Exception {
        ConfigReachTest.tap(main, 0, "分類報價");
        EditText field = main.findViewById(R.id.search_edittext);
        // the edge on the black page: 3:1 or more
        int edge = AppRunner.drawn(field).getPixel(0, field.getHeight() / 2);
        assertTrue("edge " + Integer.toHexString(edge), Color.luminance(edge) >= 0.1f);
        assertTrue("hint " + hintContrast(field), hintContrast(field) >= 4.5f);
        field.setText(field.getHint());
        assertTrue("hint whole", AppRunner.readsWhole(field));
        String[][] searches = {{"2330", "台積電"}, {"2317", "鴻海"}};
        for (String[] search : searches) {
            field.setText(search[0]);
            AppRunner.idle();
            float typed = AppRunner.contrastOnScreen(field);
            assertTrue(search[0] + " typed " + typed, typed >= 4.5f && AppRunner.readsWhole(field));
            main.findViewById(R.id.search_btn).performClick();
            assertTrue(texts(main), waitForText(main, search[1]));
        }
    }

    /** 系統設定 → 顯示模式: its value (標準模式) is whole in its row. */
    @Test
    public void showModeValueIsWhole() throws Exception {
        ConfigReachTest.tap(main, 3, "系統設定");
        ConfigReachTest.waitFor(main, "標準模式");
        assertTrue(AppRunner.readsWhole((TextView) ToolsSmartJobsTest.find(main.getWindow().getDecorView(), "標準模式")));
    }

    /** 自選1 (台積電, 鴻海) → 編輯: the 選取 boxes read on their rows, clear and ticked; 刪除 removes the ticked 鴻海. */
    @Test
    public void editBoxesShowBothStates() throws Exception {
        WatchListJobsTest.add(main, 0);
        try {
            WatchListJobsTest.add(main, 1);
            WatchListJobsTest.openGroup(main);
            ConfigReachTest.tapText(main, "編輯");
            ListView rows = DetailOptionsRulesTest.listIn(main.getCurrentFragment().getView());
            rows.getChildAt(1).findViewWithTag("ImageDelete").performClick();
            AppRunner.idle();
            for (int i = 0; i < 2; i++) {
                android.graphics.Bitmap box = AppRunner.drawn(rows.getChildAt(i).findViewWithTag("ImageDelete"));
                float face = Color.luminance(AppRunner.mostDrawn(box, 0, 0, box.getWidth(), box.getHeight()));
                float row = Color.luminance(((ColorDrawable) rows.getChildAt(i).getBackground()).getColor());
                float contrast = (Math.max(face, row) + 0.05f) / (Math.min(face, row) + 0.05f);
                assertTrue("row " + i + ": " + contrast, contrast >= 3f);
            }
            ConfigReachTest.tapText(main, "刪除");
            assertTrue(texts(main), TradeJobsBase.waitFor(() -> !texts(main).contains("鴻海")));
        } finally {
            // the list database outlives the test
            CustomListDb.saveContent(main, "1", "");
        }
    }
}
