package com.drateto.securities.accounts;

/** A notice of the trade server with the link its OK button opens (null for none). */
public class AccountMessage {

    public final String message;
    public final String link;
    /** The link under the name the tabbed account page uses. */
    public final String url;
    /** The link under the name the one-list account page uses (the redirect data of the OK button). */
    public final String data;

    public AccountMessage(String message, String link) {
        this.message = message;
        this.link = link;
        this.url = link;
        this.data = link;
    }
}
