package com.drateto.telegram.request;

/** The smart service's check of chosen conditions (SMART ACTION=MATCH). */
public final class SmartCommand {

    private SmartCommand() {
    }

    public static String build(int[] ids) {
        return SmartRequestBuilder.buildMatchRequest(ids);
    }
}
