package com.dralavia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.variable.object.STKItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.StandInServers;

/**
 * What the start command runs inside Robolectric: start the stand-in servers, launch, optionally open a page, print
 * and screenshot it, on a common phone's screen (411 × 731 dp at xxhdpi).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    @Test
    public void run() throws Exception {
        StandInServers servers = StandInServers.start();
        try {
            show();
        } finally {
            // drop the app's connections first, so closing the servers calls back no page
            PublishTelegram.getInstance().reset();
            servers.stop();
        }
    }

    private void show() throws Exception {
        MyDrateto main = AppRunner.launch();
        String event = System.getProperty("start.event");
        if (event != null) {
            Bundle bundle = new Bundle();
            bundle.putString("FunctionEvent", event);
            String code = System.getProperty("start.code");
            if (code != null) {
                // as a list page hands a stock on: the item set and its position (some pages read "stkItem")
                Bundle config = new Bundle();
                STKItem item = quote(code);
                ArrayList<STKItem> set = new ArrayList<>();
                set.add(item);
                config.putParcelableArrayList("ItemSet", set);
                config.putInt("ItemPosition", 0);
                config.putParcelable("stkItem", item);
                config.putString("Code", code);
                bundle.putBundle("Config", config);
                // the detail that a list opens shares its items with the pages it opens (a page opened
                // on its own, such as NewStockDetail_StockInfoMenu, reads them there)
                com.drateto.function.util.FunctionUtil.prepareArguments(config);
            }
            AppRunner.open(main, bundle);
            // answers from the stand-in servers arrive on the main looper
            for (int i = 0; i < 20; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        }
        System.out.println("=== screen: " + (event == null ? "main menu" : event) + " ===");
        System.out.print(AppRunner.screenText(main));
        File shot = AppRunner.screenshot(main, new File("target/screenshots/" + (event == null ? "start" : event) + ".png"));
        System.out.println("=== screenshot: " + shot.getPath());
    }

    /** The stock's quote, asked through the app's own request and parser, as a list page has it before it opens a stock. */
    private static STKItem quote(String code) throws Exception {
        AtomicReference<TelegramResponse> answer = new AtomicReference<>();
        PublishTelegram.getInstance().send(PublishTelegram.CHANNEL_QUERY, RequestBuilder.getInstance().buildStockQuery(code),
                new TelegramCallback() {
                    @Override
                    public void onResponse(TelegramResponse response) {
                        answer.set(response);
                    }
                });
        for (int i = 0; i < 100 && answer.get() == null; i++) {
            Thread.sleep(50);
            AppRunner.idle();
        }
        STKItem item = answer.get() == null ? null
                : ParserTelegram.parse(ParserTelegram.ParserType.QUERY, answer.get().data).items.get(0);
        if (item == null) {
            item = new STKItem();
            item.code = code;
        }
        return item;
    }
}
