package com.drateto.securities.object;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import com.drateto.variable.utility.ViewUtil;

/**
 * How the trade screens draw an account's name or number: one line, at the screen-scaled account
 * text size, made smaller until it fits half the screen width.
 */
public final class AccountStyle {

    /** The account text size before scaling to the screen. */
    public static final float TEXT_SIZE = 18f;

    private AccountStyle() {
    }

    public static void applyStyle(Context context, TextView view) {
        view.setSingleLine(true);
        adjustTextSize(context, view);
    }

    public static void apply(Context context, TextView view) {
        applyStyle(context, view);
    }

    public static void applyTextStyle(Context context, TextView view) {
        applyStyle(context, view);
    }

    /** Sets the scaled account text size, smaller where the text would not fit half the screen. */
    public static void adjustTextSize(Context context, TextView view) {
        float size = ViewUtil.getScaledSize(context, TEXT_SIZE);
        int maxWidth = ViewUtil.getScreenWidth(context) / 2;
        String text = view.getText() == null ? "" : view.getText().toString();
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        while (size > 8 && maxWidth > 0 && view.getPaint().measureText(text) > maxWidth) {
            size -= 1;
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    // ---- futures/options order pages

    /** The CA style an order of user carries: the user's certificate kind ("" when none). */
    public static String resolveStyle(Context context, com.drateto.securities.object.UserInfo user) {
        if (user == null) {
            return "";
        }
        String type = user.getCaType();
        return type == null ? "" : type;
    }

    /** resolveStyle under the name the style-3 option page uses. */
    public static String build(android.app.Activity activity, com.drateto.securities.object.UserInfo user) {
        return resolveStyle(activity, user);
    }

    /** resolveStyle under the name the stop-order page (v4) uses. */
    public static String getExtraInfo(android.app.Activity activity, com.drateto.securities.object.UserInfo user) {
        return resolveStyle(activity, user);
    }

    // ---- the stock order page (StockOrderPage)

    /** Whether the trade server leaves an item kind (market + stock type) out of the account's orders. */
    public static boolean isRestricted(String marketAndType) {
        return marketAndType != null && com.drateto.securities.utility.TPParameters.getInstance()
                .getSupportedItems().contains("RESTRICT_" + marketAndType);
    }

    /** The user's securities accounts, comma separated, that an order names. */
    public static String getAccountList(android.app.Activity activity, com.drateto.securities.object.UserInfo user) {
        if (user == null) {
            return "";
        }
        StringBuilder list = new StringBuilder();
        for (UserDetailInfo account : user.getScList()) {
            if (list.length() > 0) {
                list.append(',');
            }
            list.append(account.getAccount());
        }
        return list.toString();
    }
}
