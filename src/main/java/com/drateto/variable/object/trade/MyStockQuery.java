package com.drateto.variable.object.trade;

import android.os.Message;

/**
 * The trade account's stock list ("MyStock") for a watch list page: the host hands it the codes
 * the account holds (setStockCodes, comma separated) for the account asked (request); the page is
 * told through MessageReceiver (what 1, obj the codes). It is enabled once the account's codes
 * are known.
 */
public class MyStockQuery {

    private final MessageReceiver receiver;
    private MyStockParams params;
    private String stockCodes;

    public MyStockQuery(MessageReceiver receiver) {
        this.receiver = receiver;
    }

    public boolean isEnabled() {
        return stockCodes != null && stockCodes.length() > 0;
    }

    public MyStockParams getParams() {
        return params;
    }

    /** The account's codes, comma separated, or null when none are known. */
    public String getStockCodes() {
        return stockCodes;
    }

    /** The codes the account holds (comma separated); the page shows them at once. */
    public void setStockCodes(String codes) {
        stockCodes = codes == null || codes.length() == 0 ? null : codes;
        reload();
    }

    /** Asks the account's list for params; the page is told when its codes are known. */
    public void request(MyStockParams params) {
        this.params = params;
        if (isEnabled()) {
            reload();
        }
    }

    /** Tells the page the codes again. */
    public void reload() {
        if (receiver != null) {
            receiver.onMessage(Message.obtain(null, 1, stockCodes));
        }
    }

    /** Forgets the codes and the account asked. */
    public void clear() {
        stockCodes = null;
        params = null;
    }
}
