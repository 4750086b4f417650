/*
 * Builds an FCM receive intent with fixed extras, runs FirebaseMessageReceiveService through
 * create and startCommand under Robolectric, destroys it, and returns the next activity intent the
 * application started. One test checks the extras passed on to MyDrateto; the other shows that a
 * message without text starts no activity.
 */
package com.dralavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** An FCM message delivered to the registered service opens the app with the message. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseMessageTest {

    /**
     * Returns null when the service started no activity.
     */
    private Intent deliver(String text) {
        Intent fcm = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "1234567890")
                .putExtra("msgid", "M42")
                .putExtra("msgtype", "1")
                .putExtra("stkid", "2330")
                .putExtra("ctime", "20261214");
        // A null text leaves the message extra out entirely, the case messageWithoutTextIsDropped
        // checks.
        if (text != null) {
            fcm.putExtra("message", text);
        }
        ServiceController<FirebaseMessageReceiveService> service =
                Robolectric.buildService(FirebaseMessageReceiveService.class, fcm).create().startCommand(0, 1);
        service.destroy();
        // The started intent is read from the application's shadow, where Robolectric records
        // startActivity calls.
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void messageOpensTheMainActivityWithIt() {
        Intent opened = deliver("台積電到價通知");
        assertNotNull("the message reached no activity", opened);
        assertEquals(MyDrateto.class.getName(), opened.getComponent().getClassName());
        assertEquals("MAIL", opened.getStringExtra("MESSAGE_TYPE"));
        assertEquals("台積電到價通知", opened.getStringExtra("MESSAGE"));
        // The service renames keys: msgid M42 comes back as SN and stkid 2330 as ITEM_CODE.
        assertEquals("M42", opened.getStringExtra("SN"));
        assertEquals("2330", opened.getStringExtra("ITEM_CODE"));
        // The default is false, so true shows the service set LOGIN itself.
        assertEquals(true, opened.getBooleanExtra("LOGIN", false));
    }

    @Test
    public void messageWithoutTextIsDropped() {
        assertNull(deliver(null));
    }
}
