/*
 * Gives the trade pages the R.string ids they use under the same names: five ca_ texts plus the
 * sign_in and sign_out labels; each field holds an id, not the text.
 */
package app.core.trade;

/** R.string under another name (the trade pages' table). */
public final class StringRes {

    public static final int ca_null = R.string.ca_null;
    public static final int ca_overdue = R.string.ca_overdue;
    public static final int ca_recorded = R.string.ca_recorded;
    public static final int ca_short_life = R.string.ca_short_life;
    public static final int ca_ok = R.string.ca_ok;
    public static final int sign_in = R.string.sign_in;
    public static final int sign_out = R.string.sign_out;
    private StringRes() {
    }
}
