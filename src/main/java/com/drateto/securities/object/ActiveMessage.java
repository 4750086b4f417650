package com.drateto.securities.object;

import java.io.Serializable;

/**
 * A report the trade server pushes on its own (主動回報): an order or deal report of one account,
 * or a notice, with the title and text shown to the user.
 */
public class ActiveMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    /** "O" order report, "D" deal report, anything else a notice. */
    public String type = "";
    public String market = "";
    public String title = "";
    public String content = "";
    private String account = "";

    public ActiveMessage(String type, String market, String account, String title, String content) {
        this.type = type == null ? "" : type;
        this.market = market == null ? "" : market;
        this.account = account == null ? "" : account;
        this.title = title == null ? "" : title;
        this.content = content == null ? "" : content;
    }

    public String getAccount() {
        return account;
    }

    /** True for order and deal reports. */
    public boolean isTradeMessage() {
        return "O".equals(type) || "D".equals(type);
    }

    /** What the report says about the order (its remark; speed orders carry none). */
    public final Detail detail = new Detail();

    public static class Detail implements Serializable {
        private static final long serialVersionUID = 1L;
        public String note = "";
    }

    /** Set once a page has acted on the report, so it is not acted on again. */
    private boolean handled;

    public void setHandled(boolean handled) {
        this.handled = handled;
    }

    public boolean isHandled() {
        return handled;
    }

    /** An order report. */
    public boolean isOrder() {
        return "O".equals(type) || "ORDER".equals(type);
    }

    /** A deal report. */
    public boolean isDeal() {
        return "D".equals(type) || "DEAL".equals(type);
    }
}
