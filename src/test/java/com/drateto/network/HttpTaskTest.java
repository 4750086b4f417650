/*
 * Sends one news query for code 2330 through HttpTask to the servers of StandInServers and waits
 * for its callback. It then checks for status 200, a non-empty JSON array and one known headline.
 */
package com.drateto.network;

import com.drateto.telegram.publish.PublishTelegram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drateto.network.http.HttpCallback;
import com.drateto.network.http.HttpRequest;
import com.drateto.network.http.HttpResult;
import com.drateto.network.http.HttpTask;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import stubs.server.StandInServers;

/** An HTTP request made through HttpTask reaches the HTTP stand-in and calls back with its data. */
@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {

    private StandInServers servers;

    @Before
    public void startServers() throws Exception {
        servers = StandInServers.start();
    }

    @After
    public void stopServers() {
        // drop the app's connections first, so closing the servers calls back no page
        PublishTelegram.getInstance().reset();
        servers.stop();
    }

    @Test
    public void newsRequestReturnsTheStandInsNews() throws Exception {
        // Whichever thread runs the callback, an AtomicReference hands the result over, and its
        // get sees a value set by any thread.
        AtomicReference<HttpResult> answer = new AtomicReference<>();
        HttpRequest request = new HttpRequest("https://news.example.com/news?cat=TW&code=2330", new HttpCallback() {
            @Override
            public void onResult(HttpResult result) {
                answer.set(result);
            }
        });
        new HttpTask(request).start();
        // QuoteFlowTest.await idles the main looper until the result is set, and fails after ten
        // seconds.
        QuoteFlowTest.await(() -> answer.get() != null);
        assertEquals(200, answer.get().statusCode);
        JSONArray news = new JSONArray(answer.get().data);
        assertTrue("no news for 2330", news.length() > 0);
        // The body is the assertion message, so a failure shows what came back.
        assertTrue(answer.get().data, answer.get().data.contains("台積電法說會釋出正向展望"));
    }
}
