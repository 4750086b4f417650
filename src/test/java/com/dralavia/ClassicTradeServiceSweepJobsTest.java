package com.dralavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drateto.variable.object.GlobalConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs of the main menu's 交易專區 and 系統服務 in the classic show mode (build 3). */
@RunWith(RobolectricTestRunner.class)
public class ClassicTradeServiceSweepJobsTest extends TradeJobsBase {

    @After
    public void standardMode() {
        // the show mode lives in static state; the next test starts in the standard one
        GlobalConfig.buildNumber = GlobalConfig.showMode = 0;
    }

    /**
     * 系統設定 > 行動認證 in the classic mode: the page under the build-3 bar titled by its row (it threw
     * there), a user with no synced number can't cancel; 手機認證 opens the number page, and the bar's
     * back returns to the settings.
     */
    @Test
    public void classicMobileAuthorizeOpensUnderItsBar() throws Exception {
        ConfigReachTest.showMode(main, "經典模式");
        ConfigReachTest.tap(main, 3, "系統設定");
        assertTrue(ConfigReachTest.click(main.getWindow().getDecorView(), "行動認證"));
        AppRunner.idle();
        assertEquals("MobileAuthorizeFragment", page());
        assertTrue(screen(), screen().contains("手機號碼\n尚未認證\n"));
        assertEquals("行動認證", ((android.widget.TextView) main.findViewById(R.id.text)).getText().toString());
        assertFalse(main.findViewById(R.id.mobile_authorize_setting_left_button).isEnabled());
        main.findViewById(R.id.mobile_authorize_setting_right_button).performClick();
        AppRunner.idle();
        assertEquals("MobileAuthorizeChangeNumberFragment", page());
        main.onBackPressed();
        AppRunner.idle();
        main.findViewById(R.id.left).performClick();
        AppRunner.idle();
        assertEquals("SystemSettingCustomFragment", page());
    }
}
