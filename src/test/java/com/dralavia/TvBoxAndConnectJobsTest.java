package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.util.CustomListDb;
import com.drateto.variable.object.PushManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The TV price box of an integer-priced item; the login page and the session giving up on the quote server. */
@RunWith(RobolectricTestRunner.class)
public class TvBoxAndConnectJobsTest extends AppJobsBase {

    @After
    public void emptyGroup() {
        // the list database outlives the test
        CustomListDb.saveContent(main, "1", "");
        PushManager.getInstance().blocked = false;
    }

    /**
     * 期貨報價 → 台指期 → 台指期12月 加入自選; 主選單(TV) → 自選群組一 → 台指期12月 → 個股詳細: the box reads
     * +50(+0.29), as the row does, and follows a pushed trade.
     */
    @Test
    public void tvBoxOfAFuturesContract() throws Exception {
        ConfigReachTest.tap(main, 0, "期貨報價");
        ConfigReachTest.tapText(main, "台指期");
        assertTrue(texts(main), waitForText(main, "台指期12月"));
        ListView rows = DetailOptionsRulesTest.listIn(main.getCurrentFragment().getView());
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        AppRunner.idle();
        assertTrue(ConfigReachTest.clickInLastWindow("加入自選"));
        AppRunner.idle();
        ConfigReachTest.tapText(main, "全部選取");
        ConfigReachTest.tapText(main, "完成");
        // the add page saves, then leaves, on a worker thread
        waitForText(main, "__none__");
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.tap(main, 1, "主選單(TV)");
        KernelJobsTest.press(main, "首頁", "自選群組一", "台指期12月", "個股詳細");
        TextView change = main.findViewById(R.id.tv_upDnPrice);
        assertTrue(change.getText().toString(), TradeJobsBase.waitFor(() -> "+50(+0.29)".contentEquals(change.getText())));
        awaitSubscription("TXFL6");
        servers.updateQuote("TXFL6", "DEAL", "17300");
        assertTrue(change.getText().toString(), TradeJobsBase.waitFor(() -> "+60(+0.35)".contentEquals(change.getText())));
    }

    /** 主選單(TV) → 自選群組一 → 鴻海 → 個股詳細 on the phone: the box's change, 買進 and 賣出 read whole at 10 dp or more, and so does its price. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tvBoxTextsReadWhole() throws Exception {
        DetailHeaderJobsTest.openTvHonHai(main, "個股詳細");
        assertTrue(texts(main), waitForText(main, "-1.50(-1.44)"));
        for (int id : new int[] {R.id.tv_upDnPrice, R.id.tv_buy_txt, R.id.tv_sell_txt, R.id.tv_quotePrice}) {
            TextView text = main.findViewById(id);
            float dp = text.getTextSize() / main.getResources().getDisplayMetrics().density;
            assertTrue(text.getText() + " " + dp + " dp", dp >= 10 && AppRunner.readsWhole(text));
        }
    }

    /**
     * 交易專區 → 變更密碼 of a signed-out user runs the sign-in flow; with the quote stand-in stopped at its notice,
     * 返回 (the flow connects the quote server) ends, after the 12 failures the login page counts, in
     * 無法連線至127.0.0.1，請稍後再試, whose button exits; no login dialog.
     */
    @Test
    public void lostQuoteServerEndsInCanNotConnect() throws Exception {
        ConfigReachTest.tapText(main, "交易專區");
        ConfigReachTest.tapText(main, "變更密碼");
        assertTrue(texts(main), TradeJobsBase.waitFor(() -> "WebPageFragment".equals(page())));
        servers.quote.stop();
        ConfigReachTest.tapText(main, "返回");
        canNotConnectExits();
    }

    /**
     * 上市類股 with the quote stand-in running: no dialog however long the user waits; stopped, the session's
     * failures end in 無法連線至127.0.0.1，請稍後再試 as the login page's do, and its button exits.
     */
    @Test
    public void quoteServerLostInTheSession() throws Exception {
        ConfigReachTest.tap(main, 0, "上市類股");
        assertTrue(texts(main), waitForText(main, "鴻海"));
        for (int i = 0; i < 80; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        }
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        servers.quote.stop();
        canNotConnectExits();
    }

    /** Waits, one attempt each 5 s, for the failures' dialog 無法連線至127.0.0.1，請稍後再試, and presses its button: the app exits. */
    private void canNotConnectExits() throws Exception {
        Dialog dialog = null;
        for (int i = 0; i < 200 && !((dialog = ShadowDialog.getLatestDialog()) instanceof AlertDialog && dialog.isShowing()); i++) {
            // one attempt each 5 s, each reporting its failure
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        String text = dialog == null ? texts(main) : LoginRulesTest.dialogText(dialog);
        assertTrue(text, text.contains("無法連線至127.0.0.1，請稍後再試"));
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppRunner.idle();
        } catch (SecurityException exited) {
            assertTrue(main.isFinishing());
            return;
        } finally {
            System.setSecurityManager(previous);
        }
        assertFalse("the button did not exit", true);
    }
}
