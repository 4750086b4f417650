package com.drateto.securities.certificate;

import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.trade.account.TPFormHandler;

import java.util.Map;

/**
 * Certificate work of a certificate login: checks that the certificate is complete (unless the
 * check is skipped) and sends the request for a function to the trade server. Its answer goes to
 * callback, or to the page that sent the handler's last form when callback is null.
 */
public class CertificateProcess {

    private final TPFormHandler handler;
    private final ICACallBack callback;
    private final UserInfo user;
    private final CertificateInfo info;
    private boolean skipCheck;
    private boolean legacyMode;

    public CertificateProcess(TPFormHandler handler, ICACallBack callback, UserInfo user, CertificateInfo info) {
        this.handler = handler;
        this.callback = callback;
        this.user = user;
        this.info = info;
    }

    /** Sends the request without checking the certificate first. */
    public void setSkipCheck(boolean skipCheck) {
        this.skipCheck = skipCheck;
    }

    /** The server's older form of the request (without device fields). */
    public void setLegacyMode(boolean legacyMode) {
        this.legacyMode = legacyMode;
    }

    public void start(String funcId) {
        if (!skipCheck && !new CertificateHelper().isComplete(info)) {
            ICACallBack target = callback != null ? callback : handler.getListener();
            if (target != null) {
                TPTelegramData data = new TPTelegramData();
                data.funcID = funcId;
                data.gatewayCode = -1;
                data.message = "憑證資料不完整";
                target.callback(data);
            }
            return;
        }
        Map<String, String> fields = CertificateRequest.fields(user, info);
        if (legacyMode) {
            fields.remove("DEVICETYPE");
            fields.remove("DEVICEVERSION");
        }
        handler.request(funcId, fields, callback);
    }
}
