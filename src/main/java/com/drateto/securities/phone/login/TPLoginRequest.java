package com.drateto.securities.phone.login;

import com.drateto.network.ServerSettings;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.securities.object.UserInfo;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TPService;

/**
 * One request of the login service (e.g. 100103, the password page of a user) sent to the trade
 * server as "|>FUN=code|>KEY=value...|>" with the user's id and the device facts of the login.
 * The fields of the answer are put into the trade service, each split at commas into a String[];
 * the page it answers (CAP its title, the body its html) opens on the login's activity, a refusal
 * is shown there.
 */
public class TPLoginRequest {

    private final TPService service;
    private final TPLoginInfo loginInfo;
    private final UserInfo user;
    private int requestCode;

    public TPLoginRequest(TPService service, TPLoginInfo loginInfo, UserInfo user) {
        this.service = service;
        this.loginInfo = loginInfo;
        this.user = user;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /** The telegram start() sends. */
    public String buildRequest() {
        return "|>FUN=" + requestCode
                + "|>PERSONALID=" + user.getAccountId()
                + "|>SN=" + loginInfo.SN
                + "|>TIME=" + loginInfo.TimeMargin
                + "|>MODEL=" + loginInfo.PhoneModel
                + "|>IMEI=" + loginInfo.PhoneIMEI
                + "|>";
    }

    /** Sends the request; returns the request id, negative when it could not be sent. */
    public int start() {
        return PublishTelegram.getInstance().send(ServerSettings.TRADE_CHANNEL, buildRequest(), new TelegramCallback() {
            @Override
            public void onResponse(TelegramResponse response) {
                service.putResult(String.valueOf(requestCode), response);
                android.app.Activity activity = com.drateto.trade.account.TPLibAdapter.getInstance().tradeApi.getActivity();
                if (response.isSuccess()) {
                    android.os.Bundle config = new android.os.Bundle();
                    config.putString("webviewtitle", response.get("CAP"));
                    config.putString("webviewrul", response.text);
                    android.os.Bundle bundle = new android.os.Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "ShowWebView");
                    bundle.putBundle("Config", config);
                    ((com.drateto.variable.object.IFunction) activity).doFunctionEvent(bundle);
                } else {
                    new android.app.AlertDialog.Builder(activity).setTitle(com.drateto.securities.object.ACCInfo.translate("MSG_NOTIFICATION"))
                            .setMessage(response.message).setPositiveButton(com.drateto.securities.object.ACCInfo.translate("OK"), null).show();
                }
            }
        });
    }
}
