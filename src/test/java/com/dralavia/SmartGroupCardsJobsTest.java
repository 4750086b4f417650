package com.dralavia;

import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drateto.function.IdRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Issue 104 item 7: 選單功能 → 智慧選股 → 自訂 with two saved groups; the cards and the 選股說明 hint read whole. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmartGroupCardsJobsTest extends AppJobsBase {

    /** Each card's name at 12 dp at least and 共 N 檔 in that order on one row, and the hint's two lines, read whole. */
    @Test
    public void groupCardsReadWhole() throws Exception {
        ConfigReachTest.tap(main, 1, "智慧選股");
        ToolsSmartJobsTest.addGroup(main, "多頭排列");
        ToolsSmartJobsTest.saveGroup(main, "台積電");
        ToolsSmartJobsTest.addGroup(main, "外資連買");
        ((EditText) main.findViewById(IdRes.name_to_enternumber)).setText("外資群組");
        ToolsSmartJobsTest.saveGroup(main, "長榮");
        ConfigReachTest.tapText(main, "自訂");
        ConfigReachTest.waitFor(main, "外資群組");
        // smart.csv: 外資連買 2330, 2603, 6488; 多頭排列 2330, 2317, 2454, 0050
        for (String[] card : new String[][] {{"外資群組", "3"}, {"選股群組1", "4"}}) {
            TextView name = (TextView) ToolsSmartJobsTest.find(main.getWindow().getDecorView(), card[0]);
            View row = (View) name.getParent();
            TextView total = row.findViewById(IdRes.count_total_txt);
            TextView count = row.findViewById(IdRes.choose_self_stocks_count);
            TextView stocks = row.findViewById(IdRes.count_stocks_txt);
            String seen = card[0] + " " + name.getTextSize() + " " + total.getText() + count.getText() + stocks.getText() + " "
                    + total.getLeft() + "," + total.getTop() + " " + count.getLeft() + "," + count.getTop() + " " + stocks.getLeft() + "," + stocks.getTop();
            assertTrue(seen, name.getTextSize() >= 12 * main.getResources().getDisplayMetrics().density && whole(name)
                    && "共".contentEquals(total.getText()) && card[1].contentEquals(count.getText()) && "檔".contentEquals(stocks.getText())
                    && whole(total) && whole(count) && whole(stocks) && total.getRight() <= count.getLeft() && count.getRight() <= stocks.getLeft()
                    && total.getTop() < count.getBottom() && count.getTop() < total.getBottom()
                    && stocks.getTop() < count.getBottom() && count.getTop() < stocks.getBottom());
        }
        for (String hint : new String[] {"選股說明", "點選條件後可查看符合條件的個股，最多可選5個條件"}) {
            TextView text = (TextView) ToolsSmartJobsTest.find(main.getWindow().getDecorView(), hint);
            assertTrue(hint + " " + text.getHeight(), whole(text));
        }
    }

    /** The whole string on a line within the box, the box as tall as its line and not cut by what holds it. */
    private static boolean whole(TextView text) {
        Rect seen = new Rect();
        return AppRunner.readsWhole(text) && text.getGlobalVisibleRect(seen) && seen.height() == text.getHeight()
                && text.getHeight() - text.getCompoundPaddingTop() - text.getCompoundPaddingBottom() >= text.getLayout().getHeight();
    }
}
