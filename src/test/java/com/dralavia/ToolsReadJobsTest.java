package com.dralavia;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Pages of 選單功能 and 帳戶總覽 → 期權 whose texts must read: their contrast on what is drawn behind
 * them, and the whole text in its box.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolsReadJobsTest extends TradeJobsBase {

    /** 選單功能 → 合作專區's rows and 熱門股吧's bars read. */
    @Test
    public void menuListRowsRead() throws Exception {
        menu("選單功能", "合作專區");
        for (String row : new String[] {"合作券商專區", "基金專區"}) {
            assertReads(shown(row));
        }
        menu("選單功能", "熱門股吧");
        assertTrue(screen(), waitFor(() -> AppRunner.screenText(main).contains("2317吧")));
        for (String bar : new String[] {"2330吧", "2317吧"}) {
            assertReads(shown(bar));
        }
    }

    /** 期權 → 期貨閃電下單 / 選擇權閃電下單: the 倉別 and 條件 choices read; 期貨下單's high / low reads whole. */
    @Test
    public void optionOrderPagesRead() throws Exception {
        optionsTabRow("期貨閃電下單");
        for (String row : new String[] {"期貨閃電下單", "選擇權閃電下單"}) {
            if (!"期貨閃電下單".equals(row)) {
                assertTrue(screen(), tapRow(row));
            }
            assertTrue(screen(), waitFor(() -> "FuturesSpeedOrderFragment".equals(page())));
            assertReads(shown("自動"));
            assertReads(shown("ROD"));
            main.onBackPressed();
            AppRunner.idle();
        }
        assertTrue(screen(), tapRow("期貨下單"));
        assertTrue(screen(), waitFor(() -> "NewOrderFrame".equals(page())));
        assertTrue(screen(), waitFor(() -> texts(main.getWindow().getDecorView(), "17322/17196") != null));
        assertReads(shown("17322/17196"));
    }

    /** 理財工具 → 除權息計算機: the tab 投資試算, the sub-tabs, the result title and the inputs' hint read. */
    @Test
    public void dividendCalculatorReads() throws Exception {
        menu("選單功能", "理財工具");
        assertTrue(ConfigReachTest.click(main.getWindow().getDecorView(), "除權息計算機"));
        AppRunner.idle();
        assertReads(shown("投資試算"));
        assertReads(shown("除權息損益試算"));
        TextView title = texts(main.findViewById(R.id.androidcht_ui_calculating_tabcontent1), "除權息參考價");
        assertReads(title);
        EditText input = main.findViewById(R.id.androidcht_ui_calculating_tabcontent1_last_closing_price);
        assertTrue(screen(), "請輸入數字".contentEquals(input.getHint()) && input.getText().length() == 0);
        // the empty input draws its hint: the hint's colour is given to the text, which the contrast reads
        input.setTextColor(input.getHintTextColors());
        assertReads(input);
        tab("除權息損益試算");
        assertReads(texts(main.findViewById(R.id.sub_tab_layout), "除權息參考價"));
        // the 損益 page's labels and its button read too
        assertReads(shown("買進均價"));
        assertReads(shown("現金股利(元)"));
        assertReads(shown("試算"));
    }

    private TextView shown(String text) throws Exception {
        assertTrue(screen(), waitFor(() -> texts(main.getWindow().getDecorView(), text) != null));
        return texts(main.getWindow().getDecorView(), text);
    }

    /** The shown text view under root whose text is text, null without one. */
    private static TextView texts(View root, String text) {
        List<TextView> views = new ArrayList<>();
        LoginRulesTest.collect(root, TextView.class, views);
        return views.stream().filter(v -> v.isShown() && v.getHeight() > 0 && text.contentEquals(v.getText()))
                .findFirst().orElse(null);
    }

    private static void assertReads(TextView text) {
        String what = text.getText() + " / " + text.getHint() + ": contrast " + AppRunner.contrastOnScreen(text)
                + ", " + text.getWidth() + " x " + text.getHeight();
        assertTrue(what, AppRunner.contrastOnScreen(text) >= 4.5f);
        assertTrue(what, AppRunner.readsWhole(text) && text.getHeight() >= text.getLineHeight());
    }
}
