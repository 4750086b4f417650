package com.dralavia;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** What the start command runs inside Robolectric: launch, optionally open a page, print and screenshot it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    @Test
    public void run() throws Exception {
        MyDrateto main = AppRunner.launch();
        String event = System.getProperty("start.event");
        if (event != null) {
            Bundle bundle = new Bundle();
            bundle.putString("FunctionEvent", event);
            String code = System.getProperty("start.code");
            if (code != null) {
                bundle.putString("Code", code);
            }
            AppRunner.open(main, bundle);
        }
        System.out.println("=== screen: " + (event == null ? "main menu" : event) + " ===");
        System.out.print(AppRunner.screenText(main));
        File shot = AppRunner.screenshot(main, new File("target/screenshots/" + (event == null ? "start" : event) + ".png"));
        System.out.println("=== screenshot: " + shot.getPath());
    }
}
