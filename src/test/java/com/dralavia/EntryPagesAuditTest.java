package com.dralavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.drateto.function.IdRes;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.PushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StandInServers;

/** Jobs of the main menu's entry pages that only a row of their own reaches. */
@RunWith(RobolectricTestRunner.class)
public class EntryPagesAuditTest {

    private StandInServers servers;
    private MyDrateto main;

    @Before
    public void setUp() throws Exception {
        servers = StandInServers.start();
        main = AppRunner.launch();
    }

    @After
    public void tearDown() {
        PushManager.getInstance().release();
        PublishTelegram.getInstance().reset();
        servers.stop();
    }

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
}
