package com.dralavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.drateto.function.IdRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs of the main menu's entry pages that only a row of their own reaches. */
@RunWith(RobolectricTestRunner.class)
public class EntryPagesAuditTest extends AppJobsBase {

    /** 權證專區 > 風險對沖 (RiskHedgingFragment, sent only by StockOptionV2's row): a holding's hedge warrants. */
    @Test
    public void warrantMenuHedgesAHolding() throws Exception {
        ConfigReachTest.tap(main, 0, "權證專區");
        assertTrue(ConfigReachTest.click(main.getWindow().getDecorView(), "風險對沖"));
        AppRunner.idle();
        assertEquals("RiskHedgingFragment", main.getCurrentFragment().getClass().getSimpleName());
        // no stock code: the page asks for one
        assertTrue(ConfigReachTest.click(main.getWindow().getDecorView(), "試算"));
        AppRunner.idle();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("請輸入現股代碼", shadowOf(notice).getMessage().toString());
        notice.dismiss();
        hedge("2330", "持有現股", "03011P");
        main.onBackPressed();
        AppRunner.idle();
        hedge("2317", "融券放空", "030201");
    }

    private void hedge(String code, String strategy, String warrant) throws Exception {
        ((EditText) main.findViewById(IdRes.ItemID_Input)).setText(code);
        assertTrue(ConfigReachTest.click(main.getWindow().getDecorView(), strategy));
        assertTrue(ConfigReachTest.click(main.getWindow().getDecorView(), "試算"));
        ConfigReachTest.waitFor(main, warrant);
        assertEquals("RiskHedgingFragment2", main.getCurrentFragment().getClass().getSimpleName());
        assertTrue(AppRunner.screenText(main), AppRunner.screenText(main).contains(warrant + "\n"));
    }

    /** In the classic mode 權證試算 is the V3 calculator: a warrant searched by code is computed. */
    @Test
    public void classicWarrantCalculatorComputesSearchedWarrants() throws Exception {
        ConfigReachTest.showMode(main, "經典模式");
        ConfigReachTest.tap(main, 0, "權證專區");
        assertTrue(ConfigReachTest.click(main.getWindow().getDecorView(), "權證試算"));
        AppRunner.idle();
        assertEquals("WarrantCalculatorFragmentV3", main.getCurrentFragment().getClass().getSimpleName());
        String shown = AppRunner.screenText(main);
        assertTrue(shown, shown.contains("權證代碼/名稱\n") && shown.contains("標的價格\n"));
        // 試算 before a search: the page asks for a warrant first
        assertTrue(ConfigReachTest.click(main.getWindow().getDecorView(), "試算"));
        AppRunner.idle();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        compute("030101", "台積電元大5A購01");
        main.onBackPressed();
        AppRunner.idle();
        compute("030201", "鴻海群益5C購01");
    }

    private void compute(String code, String name) throws Exception {
        ((EditText) main.findViewById(IdRes.warrant_calculator_search_title_edit)).setText(code);
        main.findViewById(IdRes.warrant_calculator_search_button).performClick();
        ConfigReachTest.waitFor(main, name);
        assertTrue(ConfigReachTest.click(main.getWindow().getDecorView(), "試算"));
        ConfigReachTest.waitFor(main, "理論價格：");
        assertEquals("WarrantResultFragment", main.getCurrentFragment().getClass().getSimpleName());
        assertTrue(AppRunner.screenText(main), AppRunner.screenText(main).contains(code + name));
    }

    /** In the classic mode 財經新聞 lists its news groups in the classic rows. */
    @Test
    public void classicNewsMenuListsItsGroups() throws Exception {
        ConfigReachTest.showMode(main, "經典模式");
        ConfigReachTest.tap(main, 1, "財經新聞");
        assertEquals("NewsListFragment2", main.getCurrentFragment().getClass().getSimpleName());
        String shown = AppRunner.screenText(main);
        assertTrue(shown, shown.contains("台股新聞\n美股新聞"));
        // the classic list's rows take their own clicks
        ((android.view.ViewGroup) main.findViewById(IdRes.menu_stage3_listview)).getChildAt(0).performClick();
        AppRunner.idle();
        ConfigReachTest.waitFor(main, "台股早盤震盪走高");
        assertEquals("NewsListFragment4", main.getCurrentFragment().getClass().getSimpleName());
    }
}
