/*
 * Three tests run on the launched app from the base class, with native graphics so drawn pixels
 * can be measured. The first test signs in, picks the second auto-logout choice, and moves the
 * main looper's clock forward by minutes to check when sign-out happens, across a second sign-in.
 * The second test searches the category quote page for an unknown code, measures the contrast of
 * the no-result message on the drawn window, and then finds two known codes. The third test opens
 * the technical chart for two listed rows and checks each label on its bar against its own box and
 * the screen's width.
 */
package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static com.dralavia.SimpleChartTabJobsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.drateto.variable.object.trade.TradeManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The 自動登出時間 chosen holds for the next sign-in; 分類報價's 無搜尋結果 reads 4.5:1; 標準's 技術分析 bar
 * reads whole on 320 dp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoLogoutAndSearchJobsTest extends AppJobsBase {

    /**
     * Signing out after every test, including the one that never signs in, ends any session held
     * in TradeManager's static state.
     */
    @After
    public void signOut() {
        TradeManager.instance.signOut();
    }

    /**
     * Moving the main looper's clock forward runs the delayed tasks due in that span, so idle
     * minutes pass without real waiting.
     */
    private static void idleMinutes(int minutes) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
    }

    /** Signed in, 系統設定 → 自動登出時間 → 30分鐘; after the auto logout, signed in again: out after 30 idle minutes, not 20. */
    @Test
    public void chosenAutoLogoutTimeHoldsForTheNextSignIn() throws Exception {
        LoginRulesTest.signIn(main);
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.tap(main, 3, "系統設定");
        ConfigReachTest.tapText(main, "自動登出時間");
        assertEquals("OfflineSettingFragment", page());
        Spinner times = (Spinner) shown(main.getWindow().getDecorView(), R.id.spinner1);
        assertEquals("30分鐘", times.getItemAtPosition(1));
        // Position 1 is the 30分鐘 item checked just above, and the toast naming it confirms that
        // the choice was taken.
        times.setSelection(1);
        AppRunner.idle();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("30分鐘"));
        // 31 minutes is one minute past the 30 chosen, enough for a 30-minute logout to fire.
        idleMinutes(31);
        assertTrue("still signed in after 30 idle minutes", !TradeManager.loginState.isLoggedIn());
        LoginRulesTest.signIn(main);
        // 20 minutes would already trip a 20-minute timer, so still being signed in shows the
        // choice held over the new sign-in. The 11 minutes that follow make 31 in all.
        idleMinutes(20);
        assertTrue("signed out before 20 idle minutes", TradeManager.loginState.isLoggedIn());
        idleMinutes(11);
        assertTrue("still signed in after 31 idle minutes", !TradeManager.loginState.isLoggedIn());
    }

    /** Searches keyword on 分類報價. */
    private void search(String keyword) {
        View page = main.getCurrentFragment().getView();
        ((EditText) page.findViewById(R.id.search_edittext)).setText(keyword);
        page.findViewById(R.id.search_btn).performClick();
        AppRunner.idle();
    }

    /** Signed in, 行情報價 → 分類報價 → 9999: 無搜尋結果 at 4.5:1, the typed text its colour; 2330 / 2317 find 台積電 / 鴻海. */
    @Test
    public void noSearchResultReadsAndCodesStillFindTheirStocks() throws Exception {
        LoginRulesTest.signIn(main);
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.tap(main, 0, "分類報價");
        assertEquals("TypeQuoteFragment", page());
        search("9999");
        assertTrue(texts(main), waitForText(main, "無搜尋結果"));
        TextView message = DetailOptionsRulesTest.withText(main.getWindow().getDecorView(), "無搜尋結果");
        // The ratio runs from 1 to 21. It comes from the text's colour blended over the colour
        // drawn most in its box.
        float contrast = AppRunner.contrastOnScreen(message);
        assertTrue("無搜尋結果 " + contrast + ":1", contrast >= 4.5f);
        EditText typed = main.findViewById(R.id.search_edittext);
        // The whole ARGB int is compared, so the alpha byte must be fully opaque as well.
        assertEquals(0xFF24ADF6, typed.getCurrentTextColor());
        // After the empty result, each known code must still bring up its stock's name.
        String[][] finds = {{"2330", "台積電"}, {"2317", "鴻海"}};
        for (String[] find : finds) {
            search(find[0]);
            assertTrue(texts(main), waitForText(main, find[1]));
        }
    }

    /** 標準 → 上市類股 → 台積電 / 鴻海 → 個股總覽 → 技術分析 on 320 dp: the bar's 日線 / K線 / MA, 查價 and 設定 read whole on the screen. */
    @Test
    public void standardTechBarReadsWholeOnTheSmallScreen() throws Exception {
        // The decor view's width is the screen edge that each label's right side is checked
        // against.
        View screen = main.getWindow().getDecorView();
        for (int row : new int[] {0, 1}) {
            main.showMainMenu();
            AppRunner.idle();
            openListedRow(row);
            ConfigReachTest.tapText(main, "個股總覽");
            ConfigKeysAuditTest.pick("技術分析");
            // MA5 showing means the technical chart is up before its bar is measured.
            assertTrue(texts(main), waitForText(main, "MA5"));
            for (int id : new int[] {R.id.btn_frequency, R.id.btn_chart_main, R.id.btn_chart_main_point,
                    R.id.pnl_inquiry_findprice, R.id.pnl_setup_setting}) {
                TextView word = (TextView) shown(screen, id);
                int[] at = new int[2];
                // readsWhole checks only inside the label's own box, so its window position plus
                // its width is checked against the screen as well.
                word.getLocationInWindow(at);
                assertTrue(word.getText() + " " + at[0] + "+" + word.getWidth() + " of " + screen.getWidth(),
                        AppRunner.readsWhole(word) && at[0] + word.getWidth() <= screen.getWidth());
            }
        }
    }
}
