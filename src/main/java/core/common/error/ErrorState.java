package core.common.error;

/**
 * The error that stopped the start of the app (set by the login flow), kept until the app shows
 * it: its code and its message.
 */
public final class ErrorState {

    private static String code;
    private static String message;

    private ErrorState() {
    }

    public static synchronized void setError(String errorCode, String errorMessage) {
        code = errorCode;
        message = errorMessage == null ? "" : errorMessage;
    }

    /** The code of the pending error, or null for none. */
    public static synchronized String hasError() {
        return code;
    }

    /** The pending error: {code, message}. */
    public static synchronized String[] getErrorInfo() {
        return new String[]{code == null ? "" : code, message == null ? "" : message};
    }

    public static synchronized void clear() {
        code = null;
        message = null;
    }
}
