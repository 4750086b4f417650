package com.dralavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.trade.TradeManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs of the main menu's 系統服務 (MENU_I4) as a user runs them from the menu. */
@RunWith(RobolectricTestRunner.class)
public class SystemMenuSweepJobsTest extends TradeJobsBase {

    @After
    public void signOut() {
        TradeManager.instance.signOut();
        // the show mode lives in static state; the next test starts in the standard one
        GlobalConfig.buildNumber = GlobalConfig.showMode = 0;
    }

    /** 系統設定 from the main menu. */
    private void settings() throws Exception {
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.tap(main, 3, "系統設定");
        ConfigReachTest.waitFor(main, "顯示模式");
        assertEquals("SystemSettingCustomFragment", page());
    }

    /** 系統設定's row named row, from the main menu. */
    private void settingsRow(String row) throws Exception {
        settings();
        assertTrue(screen(), ConfigReachTest.click(main.getWindow().getDecorView(), row));
        AppRunner.idle();
    }

    /** The show mode chosen in 顯示模式 is the mode the app starts in next time. */
    @Test
    public void showModeChosenIsKeptAfterARestart() throws Exception {
        settingsRow("顯示模式");
        assertTrue(screen(), ConfigReachTest.click(main.getWindow().getDecorView(), "專業模式"));
        assertTrue(screen(), ConfigReachTest.click(main.getWindow().getDecorView(), "完成"));
        AppRunner.idle();
        // a new process: the static state starts over, the saved settings stay
        GlobalConfig.buildNumber = GlobalConfig.showMode = 0;
        main.finish();
        main = AppRunner.launch();
        assertEquals(2, GlobalConfig.buildNumber);
        // the settings' mode row shows the mode
        settings();
        assertTrue(screen(), screen().contains("專業模式"));
    }

    /** 客服電話 of the menu dials the service phone that the settings' 客服電話 row shows. */
    @Test
    public void servicePhoneDialsTheSettingsServiceNumber() throws Exception {
        ConfigReachTest.tap(main, 3, "客服電話");
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        settings();
        assertTrue(screen(), screen().contains("客服電話\n" + dial.getData().getSchemeSpecificPart() + "\n"));
    }

    /** 活動專區 opens the broker's activities page in the browser: the page the stand-in serves. */
    @Test
    public void activitiesOpenTheBrokersActivitiesPage() throws Exception {
        ConfigReachTest.tap(main, 3, "活動專區");
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        HttpURLConnection http = (HttpURLConnection) new URL(view.getDataString()).openConnection();
        assertEquals(view.getDataString(), 200, http.getResponseCode());
        try (InputStream in = http.getInputStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("活動專區"));
        }
    }

    /**
     * 自動登出時間 of a signed-out user leads through the sign-in (its notice, then its login
     * dialog; the account editor it opened before had no account to save back and threw on leaving);
     * signed in, the row opens the page of the choice.
     */
    @Test
    public void autoLogoutSignedOutSignsInFirst() throws Exception {
        settingsRow("自動登出時間");
        signInThroughTheFlow("A123456789", "1234");
        settingsRow("自動登出時間");
        assertEquals("OfflineSettingFragment", page());
        assertTrue(screen(), screen().contains("請選擇自動登出時間"));
    }
}
