package com.dralavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.trade.order.StockOrderTrade;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The trade pages read as a user signing in meets them, and 期權交易's forms reach their 下單 on a 320 × 470 screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TradeOrdersReadJobsTest extends TradeJobsBase {

    /** On the start's screen: 閱讀並同意 reads; 證券下單's image buttons say and draw what they do and work; 委託確認 reads on a buy and a sell. */
    @Test
    @Config(qualifiers = "w411dp-h731dp-xxhdpi")
    public void agreementStockOrderButtonsAndConfirmRead() throws Exception {
        signInFromTheMenu("A123456789", "1234");
        // Signing in must land on the agreement page before any text on it can be checked.
        assertTrue(screen(), waitFor(() -> "AgreementFragment".equals(page())));
        List<TextView> texts = new ArrayList<>();
        LoginRulesTest.collect(main.getWindow().getDecorView(), TextView.class, texts);
        assertReads(texts.stream().filter(t -> "閱讀並同意".equals(t.getText().toString())).findFirst().get());
        // The agreement is accepted twice, and each click waits until the server's accepted list
        // has grown to that click's number, so the second click never races the first.
        for (int i = 1; i <= 2; i++) {
            // The wait's lambda needs an effectively final copy of i.
            int accepted = i;
            assertTrue(LoginRulesTest.click(main.getWindow().getDecorView(), "閱讀並同意"));
            assertTrue(screen(), waitFor(() -> servers.http.accepted.size() == accepted));
        }
        assertTrue(screen(), waitFor(() -> "ThemedMenu".equals(page())));
        menu("交易專區", "證券下單");
        assertTrue(screen(), waitFor(() -> "OPOrderFragment".equals(page())));
        // Every lookup below is scoped to the StockOrderTrade page inside the frame, so ids that
        // other pages also use cannot match here.
        View page = framePage(StockOrderTrade.class);
        // each image button says what it does and draws its mark (dark strokes on its grey face): + more than −
        int[] ids = {R.id.But_Change, R.id.Price_Dec, R.id.Price_In, R.id.IV_VOL_DEC, R.id.IV_VOL_ADD};
        List<String> said = new ArrayList<>();
        int[] marks = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            said.add(String.valueOf(page.findViewById(ids[i]).getContentDescription()));
            // The button is rendered to a bitmap, and every pixel whose luminance is under 0.05
            // counts as one mark pixel for that button.
            Bitmap face = AppRunner.drawn(page.findViewById(ids[i]));
            for (int x = 0; x < face.getWidth(); x++) {
                for (int y = 0; y < face.getHeight(); y++) {
                    marks[i] += Color.luminance(face.getPixel(x, y)) < 0.05f ? 1 : 0;
                }
            }
        }
        assertEquals("[查詢, 價格減一檔, 價格加一檔, 數量減一, 數量加一]", said.toString());
        // The plus buttons must draw more dark pixels than their matching minus buttons, since a
        // plus has the extra stroke.
        assertTrue(java.util.Arrays.toString(marks), marks[0] > 0 && marks[1] > 0 && marks[2] > marks[1] && marks[3] > 0 && marks[4] > marks[3]);
        // they still work: a lookup, the price a tick up and down, the quantity one up; a buy and a sell confirm read
        confirmReads(page, "2330", "台積電", R.id.s_rb_buy, 1);
        confirmReads(page, "2317", "鴻海", R.id.s_rb_sell, 2);
    }

    /**
     * Runs one stock order end to end: look up the code, pick the side, nudge price and quantity,
     * place the order, read and confirm the dialog, then dismiss the success dialog. The count is
     * the server's running total after this call, so the calls must run in order with counts 1 and
     * then 2.
     */
    private void confirmReads(View page, String code, String name, int side, int count) throws Exception {
        EditText codeField = (EditText) page.findViewById(R.id.ET_ITEMID_INPUT);
        touch(codeField);
        codeField.setText(code);
        page.findViewById(R.id.But_Change).performClick();
        // The name only appears once the lookup returns, which proves the lookup button still
        // works.
        assertTrue(screen(), waitFor(() -> name.equals(((TextView) page.findViewById(R.id.StockNameTextView)).getText().toString())));
        page.findViewById(side).performClick();
        EditText price = (EditText) page.findViewById(R.id.ET_Price);
        EditText qty = (EditText) page.findViewById(R.id.ET_VOL);
        // Quantity starts at 1, so one press of the add button must give 2.
        qty.setText("1");
        String start = price.getText().toString();
        touch(page.findViewById(R.id.Price_In));
        // Prices are compared as numbers, so a field showing 600 and one showing 600.0 count as
        // equal.
        assertTrue(price.getText() + " from " + start, Double.parseDouble(price.getText().toString()) > Double.parseDouble(start));
        touch(page.findViewById(R.id.Price_Dec));
        // One tick up followed by one tick down must land back on the starting price, within
        // 0.001.
        assertEquals(Double.parseDouble(start), Double.parseDouble(price.getText().toString()), 0.001);
        touch(page.findViewById(R.id.IV_VOL_ADD));
        assertEquals("2", qty.getText().toString());
        // The dialog open before the order is kept, so the wait can tell the new confirmation from
        // any older dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        assertTrue(LoginRulesTest.click(page, "下單"));
        assertTrue(screen(), waitFor(() -> ShadowDialog.getLatestDialog() != before && dialogText().contains("商品：" + code + name)));
        assertReads(ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.TV_Data));
        confirmDialog(before);
        // The server must hold exactly count orders, so a second order sent by one click would
        // fail this check.
        assertTrue("order not kept: " + servers.orders() + screen(), waitFor(() -> servers.orders().size() == count));
        assertTrue(screen(), waitFor(() -> dialogText().contains("委託成功")));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dismissal settle before the next call touches the page.
        AppRunner.idle();
    }

    /** 期貨下單 scrolls to 下單, which sends 小台指 and 台指期; 委回 lists both readable; 限價 reads on 期貨下單 and 選擇權下單. */
    @Test
    public void futuresOrderScrollsToItsOrderAndListsIt() throws Exception {
        View page = futuresOrderPage();
        assertReads((TextView) scrolledTo(page.findViewById(R.id.btn_f_setprice)));
        page.findViewById(R.id.f_rb_sell).performClick();
        ((EditText) page.findViewById(R.id.ET_VOL)).setText("2");
        // A sell of 2 is placed from the order button, which is first scrolled fully into view.
        place(() -> scrolledTo(page.findViewById(R.id.trade_confirm)).performClick(), 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 台指期 from the product field's list, bought at its quote
        scrolledTo(page.findViewById(R.id.ET_ITEMID_INPUT)).performClick();
        // Tapping the product field opens a popup whose content is the product list.
        ListView products = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < products.getCount(); i++) {
            // Each row reading 台指期 is clicked. If no row matches, the price wait below fails.
            if ("台指期".equals(products.getItemAtPosition(i))) {
                products.performItemClick(null, i, i);
            }
        }
        assertTrue(screen(), waitFor(() -> "17290".equals(((EditText) page.findViewById(R.id.ET_Price)).getText().toString())));
        page.findViewById(R.id.f_rb_buy).performClick();
        ((EditText) page.findViewById(R.id.ET_VOL)).setText("1");
        place(() -> scrolledTo(page.findViewById(R.id.trade_confirm)).performClick(), 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tab("委回");
        // Both orders must show in 委回 with their side, price and quantity, and both must read OK.
        assertTrue(screen(), waitFor(() -> screen().contains("A00001 MXF 賣出 17291 2 OK") && screen().contains("A00002 TXF 買進 17290 1 OK")));
        List<TextView> texts = new ArrayList<>();
        LoginRulesTest.collect(main.getWindow().getDecorView(), TextView.class, texts);
        assertReads(texts.stream().filter(t -> t.getText().toString().contains("A00002")).findFirst().get());
        tab("選擇權下單");
        View option = framePage(com.drateto.trade.order.OptionOrderPage2.class);
        assertReads((TextView) scrolledTo(option.findViewById(R.id.btn_o_setprice)));
    }

    /** v scrolled on the screen as a finger brings it there: drawn whole, at least its least height. */
    private View scrolledTo(View v) {
        // Passing true scrolls at once without animation, and the idle call lets layout finish
        // before the view is measured.
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        AppRunner.idle();
        Rect shown = new Rect();
        boolean onScreen = v.getGlobalVisibleRect(shown);
        // The visible rectangle's height must equal the view's own height, so a view that is even
        // partly clipped fails.
        assertTrue(shown + " of " + v.getHeight() + " px", onScreen && shown.height() == v.getHeight() && v.getHeight() >= v.getMinimumHeight());
        return v;
    }

    /** The text's contrast on the colour drawn most in its box is at least 4.5. */
    private static void assertReads(TextView text) {
        float contrast = AppRunner.contrastOnScreen(text);
        assertTrue(text.getText() + ": " + contrast, contrast >= 4.5f);
    }
}
