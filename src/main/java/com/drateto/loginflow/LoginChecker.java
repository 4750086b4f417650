package com.drateto.loginflow;

/**
 * The paid-service (charge) check: pages with paid content ask the user before they show it unless
 * getLoginType() is 0 (no charge) or 5 (paid). Nothing in the app sets that state, so the answer is
 * unpaid (1). The charge option of the app's configuration and the start-up charge choice ("charge":
 * 0 internet, 1 CHT, 2 FET) is the billing channel, not that state.
 */
public final class LoginChecker {

    private static final int charge = 1;

    private LoginChecker() {
    }

    /** The billing channel (the "charge" option); same as setChargeType. */
    public static void setCharge(int value) {
        chargeType = value;
    }

    /** The charge state: 0 free, 5 paid, anything else unpaid. */
    public static int getLoginType() {
        return charge;
    }

    private static volatile int chargeType = 0;

    /** The charge state under the names the news and web pages use; same as getLoginType. */
    public static int getLoginState() {
        return charge;
    }

    public static int getLoginLevel() {
        return charge;
    }

    /** The billing channel; same as getChargeType. */
    public static int getCharge() {
        return chargeType;
    }

    /**
     * True while the charge check applies: the state is neither free (0) nor paid (5), so paid
     * content needs the user's consent first.
     */
    public static boolean needChargeNotice() {
        return charge != 0 && charge != 5;
    }

    /** The billing channel chosen in the charge settings (0 internet, 1 CHT, 2 FET). */
    public static void setChargeType(int type) {
        chargeType = type;
    }

    public static int getChargeType() {
        return chargeType;
    }

    /**
     * A server has been chosen for this run: the login flow holds the server data it got (step
     * 68000), which names its server (ServerIP; "N" none).
     */
    public static boolean isServerSelected(android.content.Context context) {
        GetServerBackData data = FlowManager.getInstance().getServerData();
        String host = data == null || data.getServerInfo() == null ? null : data.getServerInfo().getString("ServerIP");
        return host != null && !host.equals("N");
    }

    /**
     * Forgets the sign-in of this run so that the next start signs in again; with clearServer the
     * chosen server is forgotten too, and the saved server choice removed.
     */
    public static void resetLogin(android.content.Context context, boolean clearServer) {
        com.drateto.variable.object.GlobalConfig.isLogined = false;
        com.drateto.variable.object.GlobalConfig.isLogIn = false;
        if (clearServer) {
            com.drateto.variable.object.GlobalConfig.serverAddress = "";
            com.drateto.finance.sqlite.util.PreferenceStore.remove(context, "ServerIP");
        }
    }

    /**
     * The login state that decides which optional inputs a page offers (the charge state); the
     * pages read it under several names.
     */
    public static int getLoginConfig() {
        return charge;
    }

    public static int getCurrent() {
        return getLoginConfig();
    }

    public static int getLoginInfo() {
        return getLoginConfig();
    }

    public static int getSite() {
        return getLoginConfig();
    }

    public static int getConfig() {
        return getLoginConfig();
    }

    /** Same as getLoginConfig. */
    public static int getCurrentKey() {
        return getLoginConfig();
    }

    /** True while paid content needs the user's consent first (same as needChargeNotice). */
    public static boolean isLoginRequired() {
        return needChargeNotice();
    }

    /** How the login flow gets its server: 0 from the server data, other values by telecom authorization. */
    private static volatile int authType = 0;
    /** A server address the authorization chose, replacing GlobalConfig.serverAddress (null none). */
    private static volatile String serverAddress;

    public static int getAuthType() {
        return authType;
    }

    public static void setAuthType(int type) {
        authType = type;
    }

    public static String getServerAddress() {
        return serverAddress;
    }

    public static void setServerAddress(String address) {
        serverAddress = address;
    }
}
