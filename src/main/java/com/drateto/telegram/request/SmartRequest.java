package com.drateto.telegram.request;

/** Page requests of the smart service by condition id(s); see SmartRequestBuilder. */
public final class SmartRequest {

    private SmartRequest() {
    }

    /** One page of the codes meeting all the conditions. */
    public static String getPageRequest(int[] ids, int page, int size) {
        return SmartRequestBuilder.buildPageRequest(ids, 'M', page, size);
    }

    /** One page of the codes of one condition with quotes; kind 'D' for those that left it. */
    public static String getDetailPageRequest(int id, char kind, int page, int size) {
        return SmartRequestBuilder.buildDetailRequest(new int[]{id}, kind, page, size);
    }
}
