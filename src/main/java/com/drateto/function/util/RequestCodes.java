package com.drateto.function.util;

/** Request codes the stock detail frames hand their pages (through onActivityResult). */
public final class RequestCodes {

    private RequestCodes() {
    }

    /** The page shows its (new) item afresh; the same code the pages' event refresh uses. */
    public static final int REFRESH = AppEventDispatcher.REFRESH_REQUEST_CODE;
}
