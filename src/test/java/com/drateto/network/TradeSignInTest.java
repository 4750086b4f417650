package com.drateto.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.drateto.securities.model.TPLoginAction;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TPLoginHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServers;

/** The trade-channel sign-in accepts an account of accounts.csv and refuses a wrong password. */
@RunWith(RobolectricTestRunner.class)
public class TradeSignInTest {

    private StandInServers servers;

    @Before
    public void startServers() throws Exception {
        servers = StandInServers.start();
    }

    @After
    public void stopServers() {
        PublishTelegram.getInstance().reset();
        servers.stop();
    }

    private TPLoginHelper signIn(String id, String password) throws Exception {
        TPLoginHelper helper = new TPLoginHelper(Robolectric.buildActivity(Activity.class).setup().get());
        helper.setPassword(password);
        helper.requestLogin(id, null);
        QuoteFlowTest.await(() -> !helper.hasPendingLogin());
        return helper;
    }

    @Test
    public void accountOfTheDataFileSignsIn() throws Exception {
        TPLoginHelper helper = signIn("B223456789", "abcd");
        assertEquals(TPLoginAction.Status.SUCCESS, helper.getLoginStatus());
        assertNotNull(helper.getSessionToken());
        assertFalse(helper.getSessionToken().isEmpty());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        TPLoginHelper helper = signIn("B223456789", "wrong");
        assertEquals(TPLoginAction.Status.FAIL, helper.getLoginStatus());
        assertEquals("", helper.getSessionToken());
    }
}
