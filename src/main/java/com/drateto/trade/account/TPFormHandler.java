package com.drateto.trade.account;

import com.drateto.network.ServerSettings;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.securities.certificate.ICACallBack;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.telegram.publish.PublishTelegram;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends the trade server the forms of the account pages and the certificate requests, and hands
 * each answer to the page that sent it as a TPTelegramData (its tp an AccountsObject with the
 * answer's MSG, MSGACT and DLG).
 */
public class TPFormHandler {

    /** The page the answers go to: the one that sent the last form. */
    private ICACallBack listener;

    /**
     * Sends a form: "FUNCID,KEY=value,KEY=value..." (the function first, then its fields), and
     * answers callback.
     */
    public void handle(ICACallBack callback, String formData) {
        listener = callback;
        String[] parts = formData == null ? new String[0] : formData.split(",");
        String funcId = parts.length > 0 ? parts[0].trim() : "";
        Map<String, String> fields = new LinkedHashMap<String, String>();
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            if (eq > 0) {
                fields.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1));
            } else if (parts[i].length() > 0) {
                fields.put("P" + i, parts[i]);
            }
        }
        request(funcId, fields, callback);
    }

    /** The page that sent the last form, which answers without a callback go to. */
    public ICACallBack getListener() {
        return listener;
    }

    /** Sends funcId with fields; the answer goes to callback, or to the last page that sent a form. */
    public void request(final String funcId, Map<String, String> fields, ICACallBack callback) {
        final ICACallBack target = callback != null ? callback : listener;
        StringBuilder sb = new StringBuilder("|>FUN=").append(funcId);
        for (Map.Entry<String, String> e : fields.entrySet()) {
            sb.append("|>").append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
        }
        sb.append("|>");
        PublishTelegram.getInstance().send(ServerSettings.TRADE_CHANNEL, sb.toString(), new TelegramCallback() {
            @Override
            public void onResponse(TelegramResponse response) {
                if (target != null) {
                    target.callback(toData(funcId, response));
                }
            }
        });
    }

    static TPTelegramData toData(String funcId, TelegramResponse response) {
        TPTelegramData data = new TPTelegramData();
        data.funcID = funcId;
        data.gatewayCode = response.statusCode;
        data.peterCode = response.subCode;
        data.message = response.message == null ? "" : response.message;
        AccountsObject tp = new AccountsObject();
        if (response.get("MSG") != null) {
            tp.setMsg(response.get("MSG"));
        }
        if (response.get("MSGACT") != null) {
            tp.setMsgAct(response.get("MSGACT"));
        }
        if (response.get("DLG") != null) {
            tp.setDlg(response.get("DLG").split("\\|"));
        }
        data.tp = tp;
        return data;
    }
}
