package app.core.trade;

/** R.layout under another name (the trade pages' table). */
public final class LayoutRes {

    public static final int account_tablerow = R.layout.account_tablerow;
    private LayoutRes() {
    }
}
