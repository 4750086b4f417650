package com.dralavia;

import com.drateto.telegram.publish.PublishTelegram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.Spinner;

import com.drateto.loginflow.LoginChecker;
import com.drateto.variable.object.trade.TradeManager;
import com.drateto.variable.object.trade.TradeSessionInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {

    private StandInServers servers;
    private MyDrateto main;

    @Before
    public void setUp() throws Exception {
        servers = StandInServers.start();
        main = AppRunner.launch();
    }

    @After
    public void tearDown() {
        // drop the app's connections first, so closing the servers calls back no page
        PublishTelegram.getInstance().reset();
        servers.stop();
    }

    private Spinner openAutoLogout() {
        Bundle b = new Bundle();
        b.putString("FunctionType", "EventManager");
        b.putString("FunctionEvent", "AutoLogout");
        AppRunner.open(main, b);
        List<Spinner> spinners = new ArrayList<>();
        LoginRulesTest.collect(main.getWindow().getDecorView(), Spinner.class, spinners);
        return spinners.get(0);
    }

    @Test
    public void autoLogoutTimeChosenOnThePageIsReadBackWhenReopened() throws Exception {
        LoginRulesTest.signIn(main);
        Spinner spinner = openAutoLogout();
        assertEquals(0, spinner.getSelectedItemPosition());
        spinner.setSelection(2);
        AppRunner.idle();
        // a new session: the page must take the choice from what it saved
        TradeManager.TradeSession = new TradeSessionInfo();
        AppRunner.open(main, settingsPage());
        assertEquals(2, openAutoLogout().getSelectedItemPosition());
    }

    private static Bundle settingsPage() {
        Bundle b = new Bundle();
        b.putString("FunctionEvent", "SystemSettingCustom");
        return b;
    }

    @Test
    public void chargeCheckAnswersUnpaidByDefault() {
        assertTrue(LoginChecker.needChargeNotice());
        int state = LoginChecker.getLoginType();
        assertTrue("state " + state, state != 0 && state != 5);
    }
}
