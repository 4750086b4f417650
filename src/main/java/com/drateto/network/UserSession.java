package com.drateto.network;

import com.drateto.variable.object.GlobalConfig;

/**
 * The signed-in user as the list pages read it: rawUserId is the user id the login answered with
 * (GlobalConfig.userId), empty before sign-in.
 */
public final class UserSession {

    private static final UserSession INSTANCE = new UserSession();

    public String rawUserId = "";

    private UserSession() {
    }

    public static UserSession getInstance() {
        INSTANCE.rawUserId = GlobalConfig.userId == null ? "" : GlobalConfig.userId;
        return INSTANCE;
    }
}
