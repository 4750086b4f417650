package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drateto.function.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Long names read whole in their own room, beside the words and buttons around them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LongNamesFitJobsTest extends AppJobsBase {

    /** A group name of 20 characters, as many as 新增選股's name field takes. */
    private static final String LONG = "外資連買長期觀察群組一號二三四五六七八九";

    /** 簡易模式 → 指數報價 → 臺指選擇權波動率指數, 專業模式 → 上市類股 → 台積電元大5A購01: the bar's name at 12 px or more left of 功能. */
    @Test
    public void detailBarNamesRead() throws Exception {
        ConfigReachTest.showMode(main, "簡易模式");
        ConfigReachTest.tap(main, 0, "指數報價");
        ConfigReachTest.tapText(main, "臺指選擇權波動率指數");
        ConfigReachTest.tapText(main, "閱讀並同意");
        barName("臺指選擇權波動率指數");
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.showMode(main, "專業模式");
        openListedRow(6);
        barName("台積電元大5A購01");
    }

    private void barName(String name) throws Exception {
        View bar = main.getWindow().getDecorView();
        TextView title = bar.findViewWithTag("SlidingView");
        TextView menu = bar.findViewWithTag("BtnMenu");
        assertTrue(texts(main), TradeJobsBase.waitFor(() -> name.contentEquals(title.getText())));
        assertTrue(name + " at " + title.getTextSize() + " px to " + title.getRight() + ", 功能 from " + menu.getLeft(), title.getTextSize() >= 12
                && AppRunner.readsWhole(title) && AppRunner.readsWhole(menu) && title.getRight() <= menu.getLeft());
    }

    @Test
    public void groupNamesFit() throws Exception {
        groupNames();
    }

    @Test
    @Config(qualifiers = "w411dp-h731dp-xxhdpi")
    public void groupNamesFitOnAPhone() throws Exception {
        groupNames();
    }

    /**
     * 智慧選股 → 自訂, groups LONG and 選股群組2: each card's name reads whole on one line left of 共 (the short one at its
     * 16 dp); LONG's page names it whole in its bar between 返回 and 編輯.
     */
    private void groupNames() throws Exception {
        ConfigReachTest.tap(main, 1, "智慧選股");
        ToolsSmartJobsTest.addGroup(main, "多頭排列");
        ((EditText) main.findViewById(R.id.name_to_enternumber)).setText(LONG);
        ToolsSmartJobsTest.saveGroup(main, "台積電");
        ToolsSmartJobsTest.addGroup(main, "外資連買");
        ToolsSmartJobsTest.saveGroup(main, "長榮");
        ConfigReachTest.waitFor(main, "選股群組2");
        for (String name : new String[] {LONG, "選股群組2"}) {
            TextView title = (TextView) ToolsSmartJobsTest.find(main.getWindow().getDecorView(), name);
            View total = ((View) title.getParent()).findViewById(R.id.count_total_txt);
            assertTrue(name + " at " + title.getTextSize() + " px to " + title.getRight() + ", 共 from " + total.getLeft(),
                    AppRunner.readsWhole(title) && title.getLineCount() == 1 && title.getRight() <= total.getLeft()
                    && (name.equals(LONG) || title.getTextSize() == 16 * main.getResources().getDisplayMetrics().density));
        }
        ToolsSmartJobsTest.click(main, LONG);
        ConfigReachTest.waitFor(main, "台積電");
        View bar = main.getSupportActionBar().getCustomView();
        TextView title = bar.findViewWithTag("SlidingView");
        View back = bar.findViewById(R.id.actionbar_left);
        View edit = bar.findViewById(R.id.actionbar_smart_condition_edit);
        assertTrue(title.getText() + " at " + title.getTextSize() + " px, " + title.getLeft() + ".." + title.getRight() + " between "
                + back.getRight() + " and " + edit.getLeft(), LONG.contentEquals(title.getText()) && AppRunner.readsWhole(title)
                && back.getRight() <= title.getLeft() && title.getRight() <= edit.getLeft());
    }
}
