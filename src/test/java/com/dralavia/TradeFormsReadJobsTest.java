package com.dralavia;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Issue 108: 期權交易's forms read and reach their 下單 on a 320 × 470 screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TradeFormsReadJobsTest extends TradeJobsBase {

    /** 期貨下單 scrolls to 下單, which sends 小台指 and 台指期; 委回 lists both readable; 限價 reads on 期貨下單 and 選擇權下單. */
    @Test
    public void futuresOrderScrollsToItsOrderAndListsIt() throws Exception {
        View page = futuresOrderPage();
        assertReads((TextView) scrolledTo(page.findViewById(R.id.btn_f_setprice)));
        page.findViewById(R.id.f_rb_sell).performClick();
        ((EditText) page.findViewById(R.id.ET_VOL)).setText("2");
        place(() -> scrolledTo(page.findViewById(R.id.trade_confirm)).performClick(), 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 台指期 from the product field's list, bought at its quote
        scrolledTo(page.findViewById(R.id.ET_ITEMID_INPUT)).performClick();
        ListView products = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < products.getCount(); i++) {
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
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        AppRunner.idle();
        Rect shown = new Rect();
        boolean onScreen = v.getGlobalVisibleRect(shown);
        assertTrue(shown + " of " + v.getHeight() + " px", onScreen && shown.height() == v.getHeight() && v.getHeight() >= v.getMinimumHeight());
        return v;
    }

    /** The text's contrast on the colour drawn most in its box is at least 4.5. */
    private static void assertReads(TextView text) {
        float contrast = AppRunner.contrastOnScreen(text);
        assertTrue(text.getText() + ": " + contrast, contrast >= 4.5f);
    }
}
