package com.dralavia;

import com.drateto.telegram.publish.PublishTelegram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import androidx.fragment.app.Fragment;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.function.object.AppState;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.function.util.FunctionUtil;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.PushManager;
import com.drateto.variable.object.DiagramData;
import com.drateto.widget.DiagramView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StandInServers;

/** The rules under the forum post page, the minute-price page and the JiangBo diagram. */
@RunWith(RobolectricTestRunner.class)
public class NewsChartsRulesTest {

    private StandInServers servers;
    private MyDrateto main;

    @Before
    public void start() throws Exception {
        // pages that earlier tests left open in this JVM stay registered for quote events; a fresh start has none
        PushManager.getInstance().release();
        servers = StandInServers.start();
        main = AppRunner.launch();
    }

    @After
    public void stop() {
        PushManager.getInstance().release();
        // drop the app's connections first, so closing the servers calls back no page
        PublishTelegram.getInstance().reset();
        servers.stop();
    }

    private void open(String event, Bundle config) {
        Bundle b = new Bundle();
        b.putString("FunctionType", "EventManager");
        b.putString("FunctionEvent", event);
        b.putBundle("Config", config);
        AppRunner.open(main, b);
    }

    /** Writes a post on the post page of a bar and presses its send button. */
    private void post(String title, String content) {
        open("Gubapost", NewsChartsPagesTest.guba());
        ((EditText) main.findViewById(R.id.edit_post_title)).setText(title);
        ((EditText) main.findViewById(R.id.edit_post)).setText(content);
        main.getWindow().getDecorView().findViewWithTag("BtnRight_setting").performClick();
        AppRunner.idle();
    }

    private void signIn() throws Exception {
        // the forum login page keeps id, password and the token it got, one a line
        String token = servers.http.forum.handle("/action/user", "login", "{\"ma\":\"A123456789\",\"mp\":\"1234\"}", null).token;
        PreferenceStore store = new PreferenceStore(main);
        store.open();
        store.putString("GUBA_id_pw_token", "A123456789\n1234\n" + token);
    }

    @Test
    public void postIsKeptByTheForumAndListedBack() throws Exception {
        signIn();
        post("除息行情", "今年填息機會高");
        for (int i = 0; i < 50 && servers.http.forum.sentPosts().isEmpty(); i++) {
            Thread.sleep(100);
            AppRunner.idle();
        }
        List<Map<String, String>> sent = servers.http.forum.sentPosts();
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).toString(), sent.get(0).toString().contains("今年填息機會高"));

        open("Gubastock", NewsChartsPagesTest.guba());
        assertTrue(AppRunner.screenText(main), ToolsEasyQuoteListsPagesTest.waitForText(main, "今年填息機會高"));
    }

    @Test
    public void emptyPostIsRefused() throws Exception {
        signIn();
        post("除息行情", "");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("您尚未填入內容，請打入內容", shadowOf(dialog).getMessage().toString());
        Thread.sleep(300);
        assertTrue(servers.http.forum.sentPosts().isEmpty());
    }

    /** 2330 trades at 588 (stocks.csv); its ticks put 380 lots at 590, the only price above, and the most below, 1520, at 582. */
    @Test
    public void minutePriceLinesAreTheBusiestPricesAboveAndBelowTheDeal() throws Exception {
        // the stock detail page shares its item (stocks.csv's 2330), opens the page inside itself and
        // tells it the window is set
        FunctionUtil.getSharedData().putParcelable(ArgumentKeys.BundleKeys.STK_ITEM, NewsChartsPagesTest.tsmc());
        open("MinutePrice", NewsChartsPagesTest.composite());
        AppState.observers.notifyObservers(EnumSet.ObserverType.WINDOW_CHANGE, new Bundle(), null);
        ToolsEasyQuoteListsPagesTest.waitForText(main, "590.00");
        assertEquals("590.00", ((TextView) main.findViewById(R.id.pressureLinePrice)).getText().toString());
        assertEquals("588.00", ((TextView) main.findViewById(R.id.nowPricePrice)).getText().toString());
        assertEquals("582.00", ((TextView) main.findViewById(R.id.supportLinePrice)).getText().toString());
    }

    /** At 13:30 of the listed market's ticks: 2330 above, 2317 below its close; 10 trades at the ask, 2 at the bid. */
    @Test
    public void jiangBoBreadthComesFromTheTicks() throws Exception {
        open("JiangBoDiagram", new Bundle());
        Fragment page = main.getCurrentFragment();
        Field views = page.getClass().getDeclaredField("diagramViews");
        views.setAccessible(true);
        for (int i = 0; i < 50 && views.get(page) == null; i++) {
            Thread.sleep(100);
            AppRunner.idle();
        }
        DiagramData data = ((DiagramView[]) views.get(page))[0].getData();
        int last = data.count - 1;
        assertEquals(8, data.count);
        assertEquals(1.0, data.valueList.get(last)[0], 0);       // up
        assertEquals(1.0, data.secondValueList.get(last)[0], 0); // down
        assertEquals(10.0, data.valueList.get(last)[1], 0);      // trades at the ask or above
        assertEquals(2.0, data.secondValueList.get(last)[1], 0); // at the bid or below
    }
}
