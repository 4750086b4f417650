package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Issue 114: 標準 成交明細's 設定 → 明細欄位設定: 返回 and 儲存 read (white on their blue face, as 恢復預設) and still act. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColumnSettingReadsJobsTest extends AppJobsBase {

    /** The shown page's view with text. */
    private TextView word(String text) {
        return DetailOptionsRulesTest.withText(main.getWindow().getDecorView(), text);
    }

    /** 成交明細's 設定 opens 明細欄位設定. */
    private void openSetting() throws Exception {
        ConfigReachTest.tapText(main, "設定");
        assertTrue(texts(main), waitForText(main, "明細欄位設定"));
        assertEquals("ColumnSettingFragment", page());
    }

    /** 系統設定 → 顯示模式 → 標準 → 上市類股 → 台積電 → 成交明細 → 設定: 返回 / 儲存 read whole at 4.5:1; 返回 goes back, 儲存 saves. */
    @Test
    public void backAndSaveReadAndAct() throws Exception {
        ConfigReachTest.showMode(main, "標準模式");
        openListedRow(0);
        ConfigReachTest.tapText(main, "個股總覽");
        ConfigKeysAuditTest.pick("成交明細");
        assertTrue(texts(main), waitForText(main, "588.00"));
        openSetting();
        for (String name : new String[] {"返回", "儲存"}) {
            float contrast = AppRunner.contrastOnScreen(word(name));
            assertTrue(name + " " + contrast + ":1", contrast >= 4.5f && AppRunner.readsWhole(word(name)));
        }
        word("返回").performClick();
        AppRunner.idle();
        assertEquals("ClassicalStockDetailFragment", page());
        openSetting();
        word("儲存").performClick();
        AppRunner.idle();
        assertEquals("明細欄位設定完成", ShadowToast.getTextOfLatestToast());
        assertEquals("ClassicalStockDetailFragment", page());
    }
}
