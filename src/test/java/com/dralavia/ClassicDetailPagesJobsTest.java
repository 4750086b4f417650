package com.dralavia;

import static com.dralavia.DetailOptionsRulesTest.listIn;
import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.ClassicTransactionDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The classic stock detail's menu pages (行情報價 → 上市類股 → a stock, its title-bar menu). */
@RunWith(RobolectricTestRunner.class)
public class ClassicDetailPagesJobsTest extends AppJobsBase {

    private void tap(String text) throws Exception {
        ConfigReachTest.tapText(main, text);
    }

    private void openDetail(int row) throws Exception {
        openListedRow(row);
        assertEquals("ClassicalStockDetailFragment", main.getCurrentFragment().getClass().getSimpleName());
    }

    private void choose(String title, String page) throws Exception {
        tap(title);
        assertTrue(ConfigReachTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), page));
        AppRunner.idle();
    }

    /** A finger's tap on the row showing text (the composite news rows take taps by their gesture detector). */
    static boolean touch(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            View row = (View) v.getParent();
            long t = SystemClock.uptimeMillis();
            row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
            ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout() + 100, TimeUnit.MILLISECONDS);
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (touch(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The shown WebView's html, or "" when none is shown. */
    private static String shownBody(View v) {
        if (v instanceof WebView && v.isShown() && shadowOf((WebView) v).getLastLoadDataWithBaseURL() != null) {
            return shadowOf((WebView) v).getLastLoadDataWithBaseURL().data;
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.append(shownBody(((ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }

    /** 成交明細 puts the classic tick list in the detail's container, its first rows from the stand-in's ticks, for 台積電 and then 鴻海. */
    @Test
    public void transactionDetailShowsTheStocksTicks() throws Exception {
        openDetail(0);
        choose("個股總覽", "成交明細");
        assertTrue(main.getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.classic_stock_main_fragment) instanceof ClassicTransactionDetailFragment);
        // 13:30:00 588.00 x 1210 lots, total 4196
        assertTrue(texts(main), waitForText(main, "587.00 588.00 588.00 4196 133000 1210"));
        assertTrue(texts(main), waitForText(main, "581.00 582.00 582.00 1520 090000 1520"));
        main.onBackPressed();
        AppRunner.idle();
        assertTrue(texts(main), waitForText(main, "鴻海"));
        ListView rows = listIn(main.getCurrentFragment().getView());
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        AppRunner.idle();
        choose("個股總覽", "成交明細");
        assertTrue(texts(main), waitForText(main, "102.50 103.00 103.00 4720 133000 1890"));
        assertFalse(texts(main), texts(main).contains("133000 1210"));
    }

    /** 個股新聞 lists the stock's news from the stand-in at once; a tapped article shows its body; a stock without news lists none. */
    @Test
    public void stockNewsListsTheStocksNewsAndShowsAnArticle() throws Exception {
        openDetail(0);
        choose("個股總覽", "個股新聞");
        assertTrue(texts(main), waitForText(main, "台積電法說會釋出正向展望"));
        tap("下一檔");
        assertTrue(texts(main), waitForText(main, "鴻海十一月營收年增"));
        assertFalse(texts(main), texts(main).contains("台積電法說會釋出正向展望"));
        assertTrue(touch(main.getWindow().getDecorView(), "鴻海十一月營收年增"));
        AppRunner.idle();
        assertEquals("NewsDetailFragment", main.getCurrentFragment().getClass().getSimpleName());
        assertTrue(shownBody(main.getWindow().getDecorView()),
                shownBody(main.getWindow().getDecorView()).contains("鴻海公布十一月營收，雲端產品出貨增加"));
        main.onBackPressed();
        AppRunner.idle();
        // 聯發科 has no news: its list stays empty
        tap("下一檔");
        assertTrue(texts(main), waitForText(main, "聯發科"));
        Thread.sleep(500);
        AppRunner.idle();
        assertFalse(texts(main), texts(main).contains("鴻海十一月營收年增"));
    }

    /** 零股's 走勢 grid shows the odd-lot quote (the stand-in's ".OD" ticks), for 台積電 and then 鴻海. */
    @Test
    public void oddLotGridShowsTheOddLotQuote() throws Exception {
        openDetail(0);
        tap("個股總覽");
        ConfigKeysAuditTest.pick("零股");
        tap("走勢");
        // 2330.OD: 150 @ 583.00, 88 @ 589.00, 523 @ 587.00 (at the bid: inside) against the close of 580.00
        assertTrue(texts(main), waitForText(main, "零股漲跌\n+7.00\n零股幅度\n+1.21\n盤中零股\n523\n零股成交量\n761\n零股均價\n586.44\n"
                + "零股內盤\n523\n零股外盤\n238\n零股振幅\n1.03\n零股最低\n583.00\n零股最高\n589.00\n零股開盤\n583.00"));
        tap("下一檔");
        assertTrue(texts(main), waitForText(main, "零股漲跌\n-1.00\n零股幅度\n-0.96\n盤中零股\n1200\n零股成交量\n1500\n零股均價\n103.70\n"
                + "零股內盤\n0\n零股外盤\n1500\n零股振幅\n0.96\n零股最低\n103.50\n零股最高\n104.50\n零股開盤\n104.50"));
        // 聯發科 has no odd-lot trade: no price (not the board lot's 1015.00) and no shares
        tap("下一檔");
        assertTrue(texts(main), waitForText(main, "聯發科(2454)"));
        assertTrue(texts(main), waitForText(main, "零股漲跌\n--\n零股幅度\n--\n盤中零股\n--\n零股成交量\n0\n"));
    }
}
