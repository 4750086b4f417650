/*
 * Turns a network TelegramResponse into TPTelegramData, using a parser chosen by function id to
 * fill in the payload. If building fails with any exception, it prints the stack trace and returns
 * a copy of the response's status fields instead.
 */
package com.drateto.trade.account;

import android.content.Context;

import com.drateto.network.TelegramResponse;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.tpparser.TelegramParser;
import com.drateto.securities.tpparser.TelegramParserFactory;

public class TelegramDataFactory {
    /**
     * Copies only the status and check fields and no parsed payload.
     */
    private static TPTelegramData buildBasicTelegram(TelegramResponse response) {
        TPTelegramData tpTelegramData = new TPTelegramData();
        tpTelegramData.peterCode = response.peterCode;
        tpTelegramData.gatewayCode = response.gatewayCode;
        tpTelegramData.message = response.message;
        tpTelegramData.funcID = response.funcId;
        tpTelegramData.checkCode = response.checkCode;
        tpTelegramData.clientSendCheckCode = response.clientSendCheckCode;
        return tpTelegramData;
    }

    /**
     * isAccountLogin is true for account types 5, 6 and 8. With no parser for the id, only the id,
     * product and login flag are set. The check codes are copied only when checkCode is non-null.
     */
    private static TPTelegramData buildTelegram(Context context, TelegramResponse response) {
        ACCInfo accInfo = ACCInfo.getInstance();
        TelegramParser parser = TelegramParserFactory.create(response.funcId);
        TPTelegramData tpTelegramData = new TPTelegramData();
        tpTelegramData.funcID = response.funcId;
        tpTelegramData.prodID = ACCInfo.getInstance().getProdId();
        tpTelegramData.isAccountLogin = accInfo.getAccountType() == 8
                || accInfo.getAccountType() == 5
                || accInfo.getAccountType() == 6;
        if (parser != null) {
            parser.setSilent(false);
            parser.fillData(context, tpTelegramData, response.params);
        }
        String checkCode = response.checkCode;
        if (checkCode != null) {
            tpTelegramData.checkCode = checkCode;
            tpTelegramData.clientSendCheckCode = response.clientSendCheckCode;
        }
        return tpTelegramData;
    }

    public static TPTelegramData createTelegram(Context context, TelegramResponse response) {
        TPTelegramData tpTelegramData = null;
        try {
            tpTelegramData = buildTelegram(context, response);
        } catch (Exception ex) {
            ex.printStackTrace();
            tpTelegramData = buildBasicTelegram(response);
        }
        return tpTelegramData;
    }
}
