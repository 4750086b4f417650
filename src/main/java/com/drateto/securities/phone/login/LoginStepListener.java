package com.drateto.securities.phone.login;

import android.os.Handler;
import android.os.Message;

import com.drateto.network.ServerSettings;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.CertUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.request.RequestBuilder;

/**
 * Follows the steps of the trade login that ITPLoginHelper.initialize starts; as a step of its
 * own (start), it applies for the order certificate of the signed-in account at the trade server
 * (CAAPPLY with the login info's serial, time margin, phone model and IMEI), keeps the certificate
 * the server issues (CertUtil) and reports to the given handler (MSG_CA_APPLIED).
 */
public class LoginStepListener {

    /** Sent to the report handler when the apply step ended: arg1 1 stored, 0 refused (obj the message). */
    public static final int MSG_CA_APPLIED = 0x4341;

    /** The trade service the step runs for (TPLibAdapter's; it knows the signed-in user). */
    private final Object service;
    private final TPLoginInfo info;
    private final Object reportTo;

    public LoginStepListener() {
        this(null, null, null);
    }

    public LoginStepListener(Object service, TPLoginInfo info, Object reportTo) {
        this.service = service;
        this.info = info;
        this.reportTo = reportTo;
    }

    /** Sends the certificate application; the answer is handled on the main thread. */
    public void start() {
        final UserInfo user = UserGroup.getInstance().getCurrentUser();
        if (user == null || info == null) {
            report(false, ACCInfo.translate("CAN_NOT_GET_ACCOUNTS"));
            return;
        }
        String request = RequestBuilder.getInstance().telegram("CAAPPLY", "ID", user.getAccountId(),
                "SN", info.SN, "TIME", String.valueOf(info.TimeMargin), "MODEL", info.PhoneModel,
                "IMEI", info.PhoneIMEI);
        PublishTelegram.getInstance().send(ServerSettings.TRADE_CHANNEL, request, new TelegramCallback() {
            @Override
            public void onResponse(TelegramResponse response) {
                String serial = response.get("CERTSN");
                String key = response.get("CERTKEY");
                if (response.isSuccess() && serial != null && key != null) {
                    CertUtil.save(com.drateto.variable.utility.ColorUtil.appContext(), ACCInfo.getInstance().getBrokerCode(),
                            user.getAccountId(), serial, key);
                    report(true, "");
                } else {
                    report(false, response.message);
                }
            }

            @Override
            public void onTimeout() {
                report(false, ACCInfo.translate("TIMEOUT"));
            }
        });
    }

    private void report(boolean stored, String message) {
        if (reportTo instanceof Handler) {
            Handler handler = (Handler) reportTo;
            handler.sendMessage(Message.obtain(handler, MSG_CA_APPLIED, stored ? 1 : 0, 0, message));
        }
    }
}
