package com.dralavia;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command: `./start.sh [FunctionEvent [stock code]]`. Starts the stand-in servers, then runs the app under
 * Robolectric (see {@link StartScreen}), prints what the screen shows and saves a screenshot.
 */
public final class Start {

    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("start.event", args[0]);
        }
        if (args.length > 1) {
            System.setProperty("start.code", args[1]);
        }
        Result result = new JUnitCore().run(StartScreen.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
