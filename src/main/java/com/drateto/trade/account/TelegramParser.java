package com.drateto.trade.account;

import android.content.Context;

import com.drateto.network.TelegramResponse;
import com.drateto.securities.tpparser.TPTelegramData;

/** A trade server answer read into its function id and data (TelegramDataFactory) under the name the futures order page of order style 2 uses. */
public final class TelegramParser {

    private TelegramParser() {
    }

    public static TPTelegramData parse(Context context, TelegramResponse response) {
        return TelegramDataFactory.createTelegram(context, response);
    }
}
