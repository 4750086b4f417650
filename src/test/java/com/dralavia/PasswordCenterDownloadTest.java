package com.dralavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TPLoginHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.server.StandInServers;

/** From the login dialog of the started app, the password-center dialog lists the trade stand-in's COM files, downloads them and unpacks the zip. */
@RunWith(RobolectricTestRunner.class)
public class PasswordCenterDownloadTest {

    private StandInServers servers;

    @Before
    public void startServers() throws Exception {
        servers = StandInServers.start();
    }

    @After
    public void stopServers() {
        // The publisher is a process-wide singleton, so it is reset here to keep this test's state
        // out of the next one.
        PublishTelegram.getInstance().reset();
        servers.stop();
    }

    /**
     * Depth-first walk for a Button whose text equals text exactly; a click returning true ends
     * the search, while one returning false counts as not found and the walk goes on.
     */
    private static boolean tap(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void downloadsTheListedFilesIntoAppStorage() throws Exception {
        // the login dialog of the launched app opens the password center with its third button
        Activity activity = AppRunner.launch();
        new TPLoginHelper(activity).showLoginDialog(null, null);
        AppRunner.idle();
        assertTrue("no 密碼中心 button", tap(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "密碼中心"));
        AppRunner.idle();
        // The tap must have made a DralaViaDialog the latest dialog, or this cast fails.
        DralaViaDialog dialog = (DralaViaDialog) ShadowDialog.getLatestDialog();
        File com = activity.getFileStreamPath("com");
        File codeTable = new File(com, "codetable.txt");
        File index = new File(com, "pwdcenter/index.html");
        // Each round idles the main looper so posted work runs, then sleeps 20 ms, until the count
        // reaches 2 or 15 s pass; on timeout the assertion below reports the count reached.
        long end = System.currentTimeMillis() + 15000;
        while (dialog.pendingCount < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(2, dialog.pendingCount);
        assertTrue("code table not stored", codeTable.isFile());
        assertTrue("zip not unpacked", index.isFile());
        File data = new File("stubs/data/files/COM");
        assertEquals(new String(Files.readAllBytes(new File(data, "pwdcenter/index.html").toPath()), StandardCharsets.UTF_8),
                new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8));
        assertTrue("zip left behind", !new File(com, "pwdcenter.zip").exists());
    }
}
