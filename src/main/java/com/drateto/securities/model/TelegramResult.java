package com.drateto.securities.model;

/**
 * The outcome of one trade telegram: its function, the server's result code (0 is success), the
 * server's message and the returned data.
 */
public class TelegramResult {

    public final String funcId;
    public final int resultCode;
    public final String message;
    public final String data;

    public TelegramResult(String funcId, int resultCode, String message, String data) {
        this.funcId = funcId;
        this.resultCode = resultCode;
        this.message = message;
        this.data = data;
    }

    public boolean isSuccess() {
        return resultCode == 0;
    }
}
