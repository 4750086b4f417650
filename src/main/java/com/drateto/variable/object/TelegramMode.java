package com.drateto.variable.object;

/** How the company-data pages ask their data. */
public class TelegramMode {

    /**
     * True when they query the quote channel (simulated mode, GlobalConfig.isSimulatedMode); false
     * when they ask server "S".
     */
    public static boolean isQuery() {
        return GlobalConfig.isSimulatedMode();
    }
}
