package app.core.trade;

/** R.id under another name (the trade pages' table). */
public final class ViewIds {

    public static final int account_number = R.id.account_number;
    public static final int account_name = R.id.account_name;
    public static final int account_ca_state = R.id.account_ca_state;
    public static final int account_sign_in_button = R.id.account_sign_in_button;
    private ViewIds() {
    }
}
