/*
 * Tests sign-in through the login dialog reached from the account page. setUp starts the servers,
 * clears users and signs out, because login state is static and carries over between tests in one
 * run. submitLogin opens the settings page and then the account page, taps 加入帳號, fills the
 * dialog's first two EditText fields and presses its confirm button. It then polls until the user
 * is signed in or another AlertDialog appears. signIn and the static view helpers (click, collect,
 * dialogText) are reused by other test classes. The tests cover a good login, the trade session's
 * auto logout timing and the messages for empty and wrong passwords.
 */
package com.dralavia;

import com.drateto.telegram.publish.PublishTelegram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.variable.object.trade.TradeManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StandInServers;

/** Sign-in through the login dialog that the account page opens, against the trade stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    /**
     * Started anew in setUp for each test and stopped in tearDown.
     */
    private StandInServers servers;
    private MyDrateto main;

    @Before
    public void setUp() throws Exception {
        servers = StandInServers.start();
        // nobody signed in from an earlier test of the same run
        UserGroup.getInstance().clear();
        TradeManager.instance.signOut();
        // Launched only after the state is cleared, so the activity starts with no signed-in user.
        main = AppRunner.launch();
    }

    @After
    public void tearDown() {
        // drop the app's connections first, so closing the servers calls back no page
        PublishTelegram.getInstance().reset();
        servers.stop();
    }

    /** Opens the account page, taps its add-account row and fills the login dialog it shows. */
    static Dialog submitLogin(MyDrateto main, String id, String password) throws Exception {
        // reached from the settings page, which shows the action bar the account page fills
        Bundle settings = new Bundle();
        settings.putString("FunctionEvent", "SystemSettingCustom");
        AppRunner.open(main, settings);
        Bundle b = new Bundle();
        b.putString("FunctionType", "EventManager");
        b.putString("FunctionEvent", "AccountManager");
        AppRunner.open(main, b);
        // click returns false when no visible view has this text, and the assertion message then
        // shows the screen's text.
        assertTrue(AppRunner.screenText(main), click(main.getWindow().getDecorView(), "加入帳號"));
        AppRunner.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no login dialog", dialog);
        List<EditText> fields = new ArrayList<>();
        // Fields are gathered in tree order, so the first is taken as the id and the second as the
        // password; fewer than two fields fails with an index error.
        collect(dialog.getWindow().getDecorView(), EditText.class, fields);
        fields.get(0).setText(id);
        fields.get(1).setText(password);
        View root = dialog.getWindow().getDecorView();
        // Tries the translated login label first and falls back to 新增.
        assertTrue(click(root, ACCInfo.translate("LOGIN_OK")) || click(root, "新增"));
        // Ends on a sign-in, on an AlertDialog other than the login dialog (an error message), or
        // after 100 rounds of 50 ms sleep. The != dialog check stops the login dialog itself from
        // ending the loop.
        for (int i = 0; i < 100 && !TradeManager.loginState.isLoggedIn()
                && !(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != dialog); i++) {
            AppRunner.idle();
            Thread.sleep(50);
        }
        AppRunner.idle();
        // Returns the login dialog, not any error dialog; callers read errors through
        // ShadowDialog.getLatestDialog.
        return dialog;
    }

    /** Signs in with the stand-in's first account (A123456789 / 1234). */
    static void signIn(MyDrateto main) throws Exception {
        submitLogin(main, "A123456789", "1234");
        assertTrue("sign-in failed", TradeManager.loginState.isLoggedIn());
    }

    static boolean click(View view, String text) {
        // An INVISIBLE or GONE view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // Text is trimmed before the exact match. If performClick returns false, the search goes
        // on with the next sibling.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (click(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static <T> void collect(View view, Class<T> type, List<T> out) {
        // Pre-order: a matching parent is added before its children.
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), type, out);
            }
        }
    }

    private String errorText() {
        Dialog shown = ShadowDialog.getLatestDialog();
        // Empty when no dialog was ever shown; otherwise it joins screen and dialog text for use
        // as an assertion message.
        return shown == null ? "" : AppRunner.screenText(main) + "\n" + dialogText(shown);
    }

    static String dialogText(Dialog d) {
        List<TextView> views = new ArrayList<>();
        collect(d.getWindow().getDecorView(), TextView.class, views);
        StringBuilder s = new StringBuilder();
        for (TextView v : views) {
            // EditText is a TextView, so typed field text also appears, one line per view.
            s.append(v.getText()).append('\n');
        }
        return s.toString();
    }

    @Test
    public void accountOfTheStandInSignsIn() throws Exception {
        signIn(main);
        assertEquals("A123456789", TradeManager.loginState.getUserId());
        assertTrue("a signed-in login starts a trade session", TradeManager.TradeSession.isActive());
    }

    @Test
    public void tradeSessionSurvivesAPageResumeAndEndsAfterTheAutoLogoutTime() throws Exception {
        signIn(main);
        long idle = TradeManager.getAutoLogoutMillis(TradeManager.TradeSession);
        // Moves the clock to one minute before the auto logout time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(idle - 60000));
        // a trade account page comes back: the session stays and its idle countdown starts over
        Bundle b = new Bundle();
        b.putString("FunctionType", "EventManager");
        b.putString("FunctionEvent", "AccountManager");
        AppRunner.open(main, b);
        AppRunner.idle();
        // The clock ends a minute past the first deadline: for idle = 600000, it stands at 540000
        // on resume and 660000 here. A live session therefore shows that the countdown restarted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(120000));
        assertTrue("signed out by a page resume", TradeManager.loginState.isLoggedIn());
        assertTrue(TradeManager.TradeSession.isActive());
        // A full idle period after the restart passes the new deadline.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(idle));
        assertTrue("still signed in after the auto logout time", !TradeManager.loginState.isLoggedIn());
        assertTrue(!TradeManager.TradeSession.isActive());
    }

    @Test
    public void emptyPasswordShowsTheAppsMessage() throws Exception {
        submitLogin(main, "A123456789", "");
        assertTrue(!TradeManager.loginState.isLoggedIn());
        // The message is looked up through ACCInfo.translate, so the check follows the app's own
        // wording.
        assertTrue(errorText(), dialogText(ShadowDialog.getLatestDialog()).contains(ACCInfo.translate("LOGIN_PW_EMPTY")));
    }

    @Test
    public void wrongPasswordShowsTheAppsMessage() throws Exception {
        submitLogin(main, "A123456789", "9999");
        assertTrue(!TradeManager.loginState.isLoggedIn());
        // A failed login must not add a user to UserGroup.
        assertTrue(UserGroup.getInstance().getUsers().isEmpty());
        assertTrue(errorText(), dialogText(ShadowDialog.getLatestDialog()).contains(ACCInfo.translate("LOGIN_FAIL")));
    }
}
