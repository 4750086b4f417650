package com.drateto.telegram.request;

/** Requests of the smart service by number: 101 the featured strategies, 102 the index conditions. */
public final class CommandFactory {

    private CommandFactory() {
    }

    public static String create(int type) {
        return SmartRequestBuilder.buildFacesRequest(type);
    }
}
