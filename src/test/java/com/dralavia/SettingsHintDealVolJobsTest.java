package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** 偏好設定's row hints and 分價's notice of a product it does not support. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsHintDealVolJobsTest extends AppJobsBase {

    /** 系統服務 → 偏好設定, on the phone and on 800 × 1280 dp: the three row hints read on their rows. */
    @Test
    public void preferenceHintsRead() throws Exception {
        for (String screen : new String[] {"", "w800dp-h1280dp"}) {
            if (!screen.isEmpty()) {
                RuntimeEnvironment.setQualifiers(screen);
                main = AppRunner.launch();
            }
            ConfigReachTest.tap(main, 3, "偏好設定");
            for (String hint : new String[] {"設定程式啟動後開啟的頁面", "設定報價列表顯示的欄位與順序", "設定個股頁面各區塊顯示的功能"}) {
                assertTrue(texts(main), waitForText(main, hint));
                WatchListReadsJobsTest.reads(StockInfoPagesReadJobsTest.onScreen(main, hint));
            }
        }
    }

    /** 簡易模式 → 指數報價 → 臺指選擇權波動率指數 → 閱讀並同意 → 分價: 此商品不支援分價統計 reads; 台積電's 分價 lists its levels. */
    @Test
    public void vixDealVolumeShowsItsNotice() throws Exception {
        ConfigReachTest.showMode(main, "簡易模式");
        ConfigReachTest.tap(main, 0, "指數報價");
        ConfigReachTest.tapText(main, "臺指選擇權波動率指數");
        ConfigReachTest.tapText(main, "閱讀並同意");
        ConfigReachTest.tapText(main, "\u3000分價\u3000");
        assertTrue(texts(main), waitForText(main, "此商品不支援分價統計"));
        WatchListReadsJobsTest.reads(StockInfoPagesReadJobsTest.onScreen(main, "此商品不支援分價統計"));
        main.showMainMenu();
        AppRunner.idle();
        openListedRow(0);
        ConfigReachTest.tapText(main, "\u3000分價\u3000");
        assertTrue(DetailPushPagesJobsTest.levels(main), TradeJobsBase.waitFor(() -> DetailPushPagesJobsTest.levels(main).contains("588.00")));
    }
}
