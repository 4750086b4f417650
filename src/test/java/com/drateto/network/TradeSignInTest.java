/*
 * Signs in through TPLoginHelper on the trade channel of StandInServers with an account from
 * accounts.csv, once with its password and once with a wrong one, and checks the status and
 * session token. A third test runs a CertificateProcess with empty certificate data. It checks
 * that the refusal reaches the callback held by a TPFormHandler.
 */
package com.drateto.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.drateto.securities.certificate.CertificateInfo;
import com.drateto.securities.certificate.CertificateProcess;
import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TPFormHandler;
import com.drateto.trade.account.TPLoginHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StandInServers;

/**
 * The trade-channel sign-in accepts an account of accounts.csv and refuses a wrong password; a
 * certificate login without complete certificate data is refused to the page that sent the form.
 */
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
        // TPLoginHelper is given an Activity that Robolectric has built and taken through setup.
        TPLoginHelper helper = new TPLoginHelper(Robolectric.buildActivity(Activity.class).setup().get());
        helper.setPassword(password);
        helper.requestLogin(id, null);
        // The answer comes back from the server, so the test waits until no login is pending.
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
        // A refused login leaves the token as "" rather than null.
        assertEquals("", helper.getSessionToken());
    }

    @Test
    public void incompleteCertificateAnswersTheFormPage() {
        // a certificate login of an account page (no callback of its own) with no certificate yet
        List<Object> answers = new ArrayList<>();
        TPFormHandler handler = new TPFormHandler();
        // The handler keeps form page W1111 and its callback, and the process started from W2222
        // answers through that one callback.
        handler.handle(answers::add, "W1111");
        new CertificateProcess(handler, null, null, new CertificateInfo()).start("W2222");
        // There is no await here: the refusal arrives before start returns, exactly once, with
        // gatewayCode -1.
        assertEquals(1, answers.size());
        assertEquals(-1, ((TPTelegramData) answers.get(0)).gatewayCode);
    }
}
