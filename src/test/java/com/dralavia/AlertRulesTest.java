package com.dralavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.EditText;

import com.drateto.network.NetworkManager;
import com.drateto.network.PushListener;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.variable.object.STKItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A price alert set on the alert page is kept by the quote stand-in and pushed when the price meets it. */
@RunWith(RobolectricTestRunner.class)
public class AlertRulesTest extends AppJobsBase {

    /**
     * Polls up to 100 times, 50 ms apart, so about 5 s. The final assert puts the whole screen
     * text into the failure message.
     */
    private void waitFor(String text) throws InterruptedException {
        for (int i = 0; i < 100 && !AppRunner.screenText(main).contains(text); i++) {
            AppRunner.idle();
            Thread.sleep(50);
        }
        assertTrue(AppRunner.screenText(main), AppRunner.screenText(main).contains(text));
    }

    /** Opens the alert page of 2330 as the stock pages do, picks "deal at or above" and adds it with value. */
    private String addPriceAlert(String value) throws Exception {
        Bundle config = new Bundle();
        config.putParcelable("stkItem", new STKItem("2330", "台積電"));
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", "AlertNotification");
        bundle.putBundle("Config", config);
        AppRunner.open(main, bundle);
        // 588.00 is the stock's quote on the page, so the quote has loaded before the condition
        // picker is used.
        waitFor("588.00");
        main.findViewById(R.id.TextConditionSelect).performClick();
        AppRunner.idle();
        assertTrue(LoginRulesTest.click(main.getWindow().getDecorView(), "成交價高於 (元)"));
        AppRunner.idle();
        ((EditText) main.findViewById(R.id.EditConditionValue)).setText(value);
        main.getWindow().getDecorView().findViewWithTag("BtnJoin").performClick();
        AppRunner.idle();
        return RequestBuilder.getInstance().getAlertCondition("2330").split("ACCOUNT=")[1].split("\\|")[0];
    }

    @Test
    public void alertWithAnEmptyPriceIsRefused() throws Exception {
        String account = addPriceAlert("");
        assertTrue(LoginRulesTest.dialogText(ShadowDialog.getLatestDialog()).contains("請輸入警示數值"));
        Thread.sleep(300);
        assertTrue(servers.alerts.conditions(account, "2330").isEmpty());
    }

    /** The alert page with no alerts, left and come back to, holds one 目前沒有警示商品 hint and nothing else. */
    @Test
    public void emptyAlertListShowsOneHintAfterReturn() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", "AlertSetting");
        AppRunner.open(main, bundle);
        waitFor("目前沒有警示商品");
        // performPause and performResume stand in for the user leaving the page and coming back.
        // The resume path must not add the hint a second time.
        org.robolectric.shadows.ActivityReflector app = org.robolectric.util.reflector.Reflector.reflector(org.robolectric.shadows.ActivityReflector.class, main);
        app.performPause();
        app.performResume(false, "back");
        for (int i = 0; i < 20; i++) {
            AppRunner.idle();
            Thread.sleep(50);
        }
        // Exactly one child means the hint alone, so a duplicated hint or a stray row fails here.
        assertEquals(1, ((android.view.ViewGroup) main.findViewById(R.id.listview_layout)).getChildCount());
    }

    /** News turned on and off again on the alert list keeps the stock's price alert (Mend AlertConditionSettingFragment2). */
    @Test
    public void newsOffOnTheAlertListKeepsThePriceAlert() throws Exception {
        String account = addPriceAlert("590");
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", "AlertSetting");
        AppRunner.open(main, bundle);
        waitFor("台積電");
        main.findViewById(R.id.add_delete_news_imgview).performClick();
        // Turning news on adds a second condition beside the 590 price alert, so the loop waits
        // for two.
        for (int i = 0; i < 100 && servers.alerts.conditions(account, "2330").size() < 2; i++) {
            AppRunner.idle();
            Thread.sleep(50);
        }
        assertEquals(2, servers.alerts.conditions(account, "2330").size());
        // Lets the list settle after the first toggle before the second tap, so the second tap
        // acts on the updated state.
        for (int i = 0; i < 20; i++) {
            AppRunner.idle();
            Thread.sleep(50);
        }
        main.findViewById(R.id.add_delete_news_imgview).performClick();
        // Waits until the count leaves 2, then checks that only the news condition went and the
        // price alert stayed.
        for (int i = 0; i < 100 && servers.alerts.conditions(account, "2330").size() == 2; i++) {
            AppRunner.idle();
            Thread.sleep(50);
        }
        List<String> kept = servers.alerts.conditions(account, "2330");
        assertEquals(kept.toString(), 1, kept.size());
        assertTrue(kept.toString(), kept.get(0).contains("590"));
    }

    @Test
    public void priceAlertIsKeptAndFiresOnAQuoteChange() throws Exception {
        String account = addPriceAlert("590");
        for (int i = 0; i < 100 && servers.alerts.conditions(account, "2330").isEmpty(); i++) {
            AppRunner.idle();
            Thread.sleep(50);
        }
        List<String> kept = servers.alerts.conditions(account, "2330");
        assertEquals(kept.toString(), 1, kept.size());
        assertTrue(kept.toString(), kept.get(0).contains("590"));

        final List<String> pushed = new ArrayList<>();
        // Keeps only payloads that carry ALERT_TYPE, so ordinary quote pushes on the same channel
        // don't count.
        NetworkManager.getInstance().addPushListener(new PushListener() {
            @Override
            public void onPush(String channel, String key, byte[] data) {
                String text = new String(data, java.nio.charset.StandardCharsets.UTF_8);
                if (text.contains("ALERT_TYPE")) {
                    pushed.add(key + " " + text);
                }
            }
        });
        // 589 is below the 590 threshold, so no alert may fire within the next second.
        servers.updateQuote("2330", "DEAL", "589.00");
        for (int i = 0; i < 20; i++) {
            AppRunner.idle();
            Thread.sleep(50);
        }
        assertTrue("below the alert price nothing fires: " + pushed, pushed.isEmpty());
        // 591 crosses 590, so exactly one alert must be pushed.
        servers.updateQuote("2330", "DEAL", "591.00");
        for (int i = 0; i < 100 && pushed.isEmpty(); i++) {
            AppRunner.idle();
            Thread.sleep(50);
        }
        assertEquals(1, pushed.size());
        // Each entry is key + " " + text, so this checks that the push's key is the stock code
        // 2330.
        assertTrue(pushed.get(0), pushed.get(0).startsWith("2330 "));
    }
}
