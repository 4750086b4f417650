package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The list and option pages that read the build's look (CommonInfo) across the show modes of 系統設定 > 顯示模式. */
@RunWith(RobolectricTestRunner.class)
public class ClassicListBarsJobsTest extends AppJobsBase {

    private void tap(String text) throws Exception {
        ConfigReachTest.tapText(main, text);
    }

    /** A contract list of 海外期貨 in the classic mode, then in the standard one: each shows its own contract's quote. */
    @Test
    public void overseaContractsListAfterTheClassicMode() throws Exception {
        ConfigReachTest.showMode(main, "經典模式");
        ConfigReachTest.tap(main, 0, "海外期貨");
        tap("CME 芝加哥商業交易所");
        tap("小型標普500期貨 2603");
        assertEquals("FinanceListManagerViewPager", page());
        assertTrue(texts(main), waitForText(main, "小型標普500期貨 2603\nCME/ES2603"));
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.showMode(main, "標準模式");
        // each contract's list holds that contract only (not the other exchange's, nor the options)
        String[][] contracts = {{"CME 芝加哥商業交易所", "小型標普500期貨 2603", "CME/ES2603\n6028.50\n+18.25\n+0.30%", "HKF/"},
            {"HKF 香港期貨交易所", "恆生指數期貨 2612", "HKF/HSI2612\n19966\n+116", "CME/"}};
        for (String[] contract : contracts) {
            ConfigReachTest.tap(main, 0, "海外期貨");
            tap(contract[0]);
            tap(contract[1]);
            assertEquals("FinanceListManager", page());
            assertTrue(texts(main), waitForText(main, contract[2]));
            assertTrue(texts(main), !texts(main).contains(contract[3]) && !texts(main).contains("HKO/") && !texts(main).contains("CMO/"));
            main.showMainMenu();
            AppRunner.idle();
        }
    }

    /** 權證專區's 標的查詢 takes the look of the mode chosen: its own title in the standard mode, build 3's 權證專區 in the classic one. */
    @Test
    public void warrantTargetSearchFollowsTheShowMode() throws Exception {
        ConfigReachTest.tap(main, 0, "權證專區");
        tap("標的查詢");
        assertEquals("StockOptionTargetFragment", page());
        assertTrue(texts(main), texts(main).endsWith("標的查詢\n"));
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.showMode(main, "經典模式");
        ConfigReachTest.tap(main, 0, "權證專區");
        tap("標的查詢");
        assertTrue(texts(main), texts(main).endsWith("權證專區\n"));
        // 搜尋 with nothing typed asks for a code
        tap("搜尋");
        assertEquals("請輸入商品代碼或名稱", ShadowToast.getTextOfLatestToast());
        ((EditText) main.findViewById(R.id.search_text)).setText("2330");
        tap("搜尋");
        // the search's answer comes from the quote stand-in: its pick dialog shows once it is in
        boolean picked = false;
        for (int i = 0; i < 50 && !picked; i++) {
            AppRunner.idle();
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            picked = dialog != null && dialog.isShowing() && ConfigReachTest.click(dialog.getWindow().getDecorView(), "台積電");
            if (!picked) {
                Thread.sleep(100);
            }
        }
        assertTrue(picked);
        AppRunner.idle();
        assertTrue(texts(main), waitForText(main, "台積電元大5A購01"));
        assertTrue(texts(main), texts(main).contains("現貨標的：台積電"));
    }
}
