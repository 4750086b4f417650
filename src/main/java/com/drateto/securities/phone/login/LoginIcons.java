package com.drateto.securities.phone.login;

import android.graphics.drawable.Drawable;

/**
 * The images of the login dialog's icon row (open an account, ..., service line), loaded from the
 * session's ICON_LIST when the row is built and kept for the next dialog.
 */
public final class LoginIcons {

    public static Drawable[] icons = new Drawable[0];

    private LoginIcons() {
    }
}
