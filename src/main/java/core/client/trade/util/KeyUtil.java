package core.client.trade.util;

/** Keys of the values the trade pages keep per user (e.g. the trade password "TWPD_<user>"). */
public final class KeyUtil {

    private KeyUtil() {
    }

    /** The key of name for user: name + "_" + user. */
    public static String buildKey(String name, String user) {
        return name + "_" + (user == null ? "" : user);
    }
}
