/*
 * Robolectric tests that settings chosen on the app's pages are kept and read back: the
 * auto-logout time across a new trade session, the 螢幕恆亮 and 離線推播 switches across a relaunch, the
 * keep-screen-on window flag after 重新啟動, and the 個股頁面設定 regions from the preference store. Pages
 * open either from a Bundle of function keys passed to AppRunner.open or by tapping menus.
 * switchOf finds a row's switch by walking up from its title. Tests that relaunch replace the
 * inherited main, so later lookups use the new activity.
 */
package com.dralavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.widget.SwitchButton;

import com.drateto.loginflow.LoginChecker;
import com.drateto.variable.object.trade.TradeManager;
import com.drateto.variable.object.trade.TradeSessionInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest extends AppJobsBase {

    /**
     * Opens the auto-logout page from its event keys and returns the first Spinner under the decor
     * view; if the page shows none, get(0) throws and the test fails here.
     */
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
        // Position 0 is the default, so choosing 2 means the value seen on reopening can only come
        // from the saved choice.
        assertEquals(0, spinner.getSelectedItemPosition());
        spinner.setSelection(2);
        AppRunner.idle();
        // a new session: the page must take the choice from what it saved
        TradeManager.TradeSession = new TradeSessionInfo();
        // The settings page is opened before openAutoLogout, so the page and its spinner are built
        // again rather than reused.
        AppRunner.open(main, settingsPage());
        assertEquals(2, openAutoLogout().getSelectedItemPosition());
    }

    /**
     * Holds only FunctionEvent; unlike openAutoLogout, no FunctionType is set.
     */
    private static Bundle settingsPage() {
        Bundle b = new Bundle();
        b.putString("FunctionEvent", "SystemSettingCustom");
        return b;
    }

    /** The switch of the settings row titled title (the row holds the title and its switch). */
    private static SwitchButton switchOf(View root, String title) {
        List<TextView> texts = new ArrayList<>();
        LoginRulesTest.collect(root, TextView.class, texts);
        for (TextView t : texts) {
            // A SwitchButton can itself be collected as a TextView and may carry the same text, so
            // only plain labels count as titles.
            if (title.equals(t.getText().toString()) && !(t instanceof SwitchButton)) {
                // Walks up one parent at a time. The first ancestor holding exactly one
                // SwitchButton is the row. Once an ancestor holds more than one, wider containers
                // can only hold more, so the walk stops and the next matching label is tried.
                for (View v = t; v.getParent() instanceof ViewGroup; v = (View) v.getParent()) {
                    List<SwitchButton> switches = new ArrayList<>();
                    LoginRulesTest.collect((View) v.getParent(), SwitchButton.class, switches);
                    if (switches.size() == 1) {
                        return switches.get(0);
                    }
                    if (switches.size() > 1) {
                        break;
                    }
                }
            }
        }
        // Reached when no label matched or every match met a multi-switch ancestor first. The cast
        // assumes the root view's context is an Activity.
        throw new AssertionError("no switch for " + title + " in\n" + AppRunner.screenText((android.app.Activity) root.getContext()));
    }

    @Test
    public void twoSwitchesChangedOnTheSettingsPageAreKeptAfterARestart() throws Exception {
        AppRunner.open(main, settingsPage());
        View root = main.getWindow().getDecorView();
        SwitchButton screenOn = switchOf(root, "螢幕恆亮");
        SwitchButton offlinePush = switchOf(root, "離線推播");
        // Expects the stored defaults, screen-on off and offline push on; other stored states fail
        // the test before anything changes.
        assertTrue(!screenOn.isOn() && offlinePush.isOn());
        // keeping the screen on asks first; the confirmed choice is saved
        screenOn.performClick();
        AppRunner.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        // turning offline push off is saved at once
        offlinePush.performClick();
        AppRunner.idle();
        // Both switches show the changed state before the restart, so a later failure points at
        // saving, not at the click.
        assertTrue(screenOn.isOn() && !offlinePush.isOn());

        // the app started again: a new launch, a new main activity, the settings page read anew
        main.finish();
        main = AppRunner.launch();
        AppRunner.open(main, settingsPage());
        root = main.getWindow().getDecorView();
        assertTrue("screen on kept", switchOf(root, "螢幕恆亮").isOn());
        assertTrue("offline push off kept", !switchOf(root, "離線推播").isOn());
        // With screen-on kept, the page also shows the notice 螢幕恆亮已開啟.
        assertTrue(AppRunner.screenText(main), AppRunner.screenText(main).contains("螢幕恆亮已開啟"));
    }

    /** 系統設定 → 螢幕恆亮 on → 確定, then 系統服務 → 重新啟動: the new window keeps the screen on. */
    @Test
    public void screenOnIsAppliedAfterRestartProgram() throws Exception {
        ConfigReachTest.tap(main, 3, "系統設定");
        switchOf(main.getWindow().getDecorView(), "螢幕恆亮").performClick();
        AppRunner.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.tap(main, 3, "重新啟動");
        // The new activity is built from the intent the old one started on 重新啟動, so the flag
        // checked below comes from the relaunched window.
        main = Robolectric.buildActivity(MyDrateto.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AppRunner.idle();
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        ConfigReachTest.tap(main, 3, "系統設定");
        assertTrue(switchOf(main.getWindow().getDecorView(), "螢幕恆亮").isOn());
    }

    /** 偏好設定 → 個股頁面設定 shows the layout saved before (走勢 moved down), not the defaults. */
    @Test
    public void savedStockDetailLayoutIsShownWhenItsPageOpens() throws Exception {
        // Writes both regions straight to the store before the page opens. Each value is a
        // comma-terminated list of names, so region 1 holds 1 item and region 2 holds 3, the
        // counts asserted below.
        PreferenceStore store = new PreferenceStore(main);
        store.open();
        store.putString("StockDetailLayoutEditRegion_1_DefaultFunctions", "TechniqueDiagram,");
        store.putString("StockDetailLayoutEditRegion_2_DefaultFunctions", "DetailQuoteFrame,OddLot,RTDiagram,");
        ConfigReachTest.tap(main, 3, "偏好設定");
        ConfigReachTest.tapText(main, "個股頁面設定");
        assertEquals(1, ((GridView) main.findViewById(R.id.region_1_drag_grid)).getAdapter().getCount());
        assertEquals(3, ((GridView) main.findViewById(R.id.region_2_drag_grid)).getAdapter().getCount());
    }

    /** 偏好設定 → 個股頁面設定: 走勢 tapped in the upper region moves down, and 確定 keeps the move for the next visit. */
    @Test
    public void stockDetailLayoutMoveIsSavedByOk() throws Exception {
        ConfigReachTest.tap(main, 3, "偏好設定");
        ConfigReachTest.tapText(main, "個股頁面設定");
        GridView upper = main.findViewById(R.id.region_1_drag_grid);
        GridView lower = main.findViewById(R.id.region_2_drag_grid);
        // Taps the first cell of the upper grid, 走勢 in this test's expected layout.
        upper.performItemClick(upper.getChildAt(0), 0, 0);
        // the cell flies down (50 ms, then 300 ms)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(1, upper.getAdapter().getCount());
        assertEquals(3, lower.getAdapter().getCount());
        // The moved cell lands third in the lower grid and is visible once the animation ends.
        assertEquals(View.VISIBLE, lower.getChildAt(2).getVisibility());
        // BtnRight in the custom action bar is the 確定 that saves the move.
        main.getSupportActionBar().getCustomView().findViewWithTag("BtnRight").performClick();
        AppRunner.idle();
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.tap(main, 3, "偏好設定");
        ConfigReachTest.tapText(main, "個股頁面設定");
        // The grids are looked up again because the page was opened anew.
        upper = main.findViewById(R.id.region_1_drag_grid);
        lower = main.findViewById(R.id.region_2_drag_grid);
        assertEquals("技術", ((TextView) upper.getChildAt(0).findViewById(R.id.text_item)).getText().toString());
        assertEquals(1, upper.getAdapter().getCount());
        assertEquals("走勢", ((TextView) lower.getChildAt(2).findViewById(R.id.text_item)).getText().toString());
    }

    @Test
    public void chargeCheckAnswersUnpaidByDefault() {
        // With no login set up, the check asks for the charge notice, and the login type is
        // neither 0 nor 5.
        assertTrue(LoginChecker.needChargeNotice());
        int state = LoginChecker.getLoginType();
        assertTrue("state " + state, state != 0 && state != 5);
    }
}
