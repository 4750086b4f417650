package com.drateto.securities.certificate;

import com.drateto.securities.object.UserInfo;
import com.drateto.trade.account.TPFormHandler;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Asks the trade server for a certificate (function funcId) for user: the product, certificate
 * serial, user key, start time and device of info. The answer goes to the page that sent the
 * handler's last form.
 */
public class CertificateRequest {

    public CertificateRequest(TPFormHandler handler, UserInfo user, CertificateInfo info, String funcId) {
        handler.request(funcId, fields(user, info), null);
    }

    static Map<String, String> fields(UserInfo user, CertificateInfo info) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("ID", user == null ? "" : user.getAccountId());
        fields.put("PRODID", info.prodId);
        fields.put("CERTNO", info.certNo);
        fields.put("USERKEY", info.userKey);
        fields.put("STARTTIME", String.valueOf(info.startTime));
        fields.put("DEVICETYPE", info.deviceType);
        fields.put("DEVICEVERSION", info.deviceVersion);
        return fields;
    }
}
