package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.AccountsObject;

import java.util.Hashtable;
import java.util.Map;

/**
 * The stock order page's answers: W1001 (the order; an answer with CAP or HTML is the account page
 * of that function and keeps its field map) becomes an AccountsObject with the answer's
 * message (MSG, with the order number when there is one) and its confirm questions (DLG, '^'
 * between questions); WARN, W3007 and W4001 keep their fields in a Hashtable, as the page reads
 * them (TITLE / MESSAGE, HTML / loan fields, SIMPLE).
 */
public class StockOrderParser extends TelegramParser {

    @Override
    protected void parseBody(Context context, TPTelegramData data, Hashtable<String, Object> params, byte[] body) {
        super.parseBody(context, data, params, body);
        @SuppressWarnings("unchecked")
        Map<String, String> fields = (Map<String, String>) data.tp;
        if ("W1001".equals(data.funcID) && !fields.containsKey("CAP") && !fields.containsKey("HTML")) {
            AccountsObject result = new AccountsObject();
            String msg = fields.get("MSG");
            String orderNo = fields.get("ORDERNO");
            if (msg != null && !msg.isEmpty()) {
                result.setMsg(orderNo == null || orderNo.isEmpty() ? msg : msg + " " + orderNo);
            }
            String dlg = fields.get("DLG");
            if (dlg != null && !dlg.isEmpty()) {
                result.setDlg(dlg.split("\\^"));
            }
            data.tp = result;
        } else if (!"W1001".equals(data.funcID)) {
            data.tp = new Hashtable<String, String>(fields);
        }
    }
}
