package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Words the first-commit pages read from message.properties: the TV 個股詳細 panel's titles and a 功能 list's title;
 * 偏好設定's hints and 報價欄位設定's title.
 */
@RunWith(RobolectricTestRunner.class)
public class MissingWordsJobsTest extends AppJobsBase {

    /** 選單功能 → 主選單(TV) → 自選群組一 → 鴻海 → 個股詳細: each of the ten numbers has its title. */
    @Test
    public void tvStockDetailTitlesRead() throws Exception {
        DetailHeaderJobsTest.openTvHonHai(main, "個股詳細");
        assertTrue(texts(main), waitForText(main, "4720"));
        int[] titles = {R.id.tv_simple_txt, R.id.tv_total_txt, R.id.tv_average_txt, R.id.tv_range_txt, R.id.tv_highest_txt,
            R.id.tv_lowest_txt, R.id.tv_open_txt, R.id.tv_yesterday_txt, R.id.tv_inner_txt, R.id.tv_outer_txt};
        String[] words = {"單量", "總量", "均價", "振幅", "最高", "最低", "開盤", "昨收", "內盤", "外盤"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(texts(main), words[i], ((TextView) main.findViewById(titles[i])).getText().toString());
        }
    }

    /** 簡易模式 → 鴻海 → 功能: the list is titled 功能選項. */
    @Test
    public void simpleDetailFunctionListTitled() throws Exception {
        ConfigReachTest.showMode(main, "簡易模式");
        openListedRow(1);
        assertTrue(texts(main), LoginRulesTest.click(main.getSupportActionBar().getCustomView(), "功能"));
        AppRunner.idle();
        assertNotNull(AppRunner.screenText(main), DetailOptionsRulesTest.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "功能選項"));
    }

    /** 偏好設定: each row has its hint; 系統設定 → 報價欄位設定: the page is titled. */
    @Test
    public void settingsHintsAndColumnPageTitleRead() throws Exception {
        ConfigReachTest.tap(main, 3, "偏好設定");
        for (String hint : new String[] {"設定程式啟動後開啟的頁面", "設定報價列表顯示的欄位與順序", "設定個股頁面各區塊顯示的功能"}) {
            assertTrue(texts(main), waitForText(main, hint));
        }
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.tap(main, 3, "系統設定");
        ConfigReachTest.tapText(main, "報價欄位設定");
        assertEquals("FinanceColumnSettingFragment", main.getCurrentFragment().getClass().getSimpleName());
        assertEquals("報價欄位設定", ((TextView) main.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_title)).getText().toString());
    }
}
