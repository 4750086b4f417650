/*
 * Asks the quote channel of PublishTelegram for a code, waits for the answer, parses it with
 * ParserTelegram and checks it against the data of StandInServers. The push test subscribes,
 * changes a quote on the server and waits for the pushed DEAL. Holds await, which HttpTaskTest and
 * TradeSignInTest also use.
 */
package com.drateto.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.variable.object.PushManager;
import com.drateto.variable.object.STKItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubs.server.StandInServers;

/** A quote asked of the stand-in quote server comes back parsed, and a change in its data arrives by push. */
@RunWith(RobolectricTestRunner.class)
public class QuoteFlowTest {

    private StandInServers servers;

    @Before
    public void startServers() throws Exception {
        servers = StandInServers.start();
    }

    @After
    public void stopServers() {
        PublishTelegram.getInstance().reset();
        servers.stop();
    }

    /**
     * Loops for up to 10000 ms. Each round runs what is posted to the main looper, so callbacks
     * posted there fire, then sleeps 20 ms. The last check fails the test if done is still false.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("no answer in time", done.getAsBoolean());
    }

    /**
     * Wraps the reference in a TelegramCallback that stores the response for await to poll.
     */
    static TelegramCallback keep(AtomicReference<TelegramResponse> answer) {
        return new TelegramCallback() {
            @Override
            public void onResponse(TelegramResponse response) {
                answer.set(response);
            }
        };
    }

    private STKItem query(String code) throws Exception {
        AtomicReference<TelegramResponse> answer = new AtomicReference<>();
        int id = PublishTelegram.getInstance().send(PublishTelegram.CHANNEL_QUERY,
                RequestBuilder.getInstance().buildStockQuery(code), keep(answer));
        // send gives a positive id once the request is out; zero or less fails here, with the id
        // in the message.
        assertTrue("request not sent: " + id, id > 0);
        await(() -> answer.get() != null);
        return ParserTelegram.parse(ParserTelegram.ParserType.QUERY, answer.get().data).items.get(0);
    }

    @Test
    public void queryReturnsTheDataFilesQuote() throws Exception {
        STKItem item = query("2330");
        assertEquals("2330", item.code);
        assertEquals("台積電", item.name);
        // DEAL is compared with the server's own data, so the test holds for whatever price the
        // data file has.
        assertEquals(servers.quoteOf("2330").get("DEAL"), item.deal);
        assertNull(item.error);
    }

    @Test
    public void unknownCodeComesBackAsAnError() throws Exception {
        STKItem item = query("NOSUCH");
        assertNotNull(item.error);
    }

    @Test
    public void changedQuoteIsPushedToListeners() throws Exception {
        AtomicReference<STKItem> pushed = new AtomicReference<>();
        PushListener listener = new PushListener() {
            @Override
            public void onPush(String channel, String key, byte[] data) {
                STKItem item = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, data).items.get(0);
                // Other codes and pushes without a DEAL are ignored, so only the change made below
                // is caught.
                if ("2330".equals(item.code) && item.deal != null) {
                    pushed.set(item);
                }
            }
        };
        PushManager.getInstance().addListener(listener);
        try {
            AtomicReference<TelegramResponse> ack = new AtomicReference<>();
            PublishTelegram.getInstance().subscribe(PublishTelegram.CHANNEL_PUSH, new String[]{"2330"}, false, keep(ack));
            // Waiting for the subscribe answer first puts the change below after the subscription.
            await(() -> ack.get() != null);
            servers.updateQuote("2330", "DEAL", "601.00");
            await(() -> pushed.get() != null);
            assertEquals("601.00", pushed.get().deal);
        } finally {
            // PushManager is a shared instance, so the listener is taken off even when an
            // assertion fails.
            PushManager.getInstance().removeListener(listener);
        }
    }
}
