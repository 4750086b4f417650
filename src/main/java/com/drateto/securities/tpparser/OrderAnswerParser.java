package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.AccountsObject;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/**
 * The answer to a futures / options order (W1011, or W1012 conditional): an AccountsObject with the answer's status
 * (CODE, "0" when the order was taken), its message (MSG) and the order number (DATA).
 */
public class OrderAnswerParser extends TelegramParser {

    @Override
    protected void parseBody(Context context, TPTelegramData data, Hashtable<String, Object> params, byte[] body) {
        data.content = new String(body, StandardCharsets.UTF_8);
        data.data = body;
        AccountsObject answer = new AccountsObject();
        answer.setCode(String.valueOf(toInt(params.get("EC"))));
        Object message = params.get("MSG");
        answer.setMsg(message instanceof String ? (String) message : "");
        Object orderNo = params.get("ORDERNO");
        answer.setData(orderNo instanceof String ? (String) orderNo : "");
        data.tp = answer;
    }
}
