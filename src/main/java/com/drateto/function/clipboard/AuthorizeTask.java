package com.drateto.function.clipboard;

import android.app.Activity;
import android.os.Bundle;

import com.drateto.loginflow.LoginHelper;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.OnAuthorizeListener;

import java.util.Map;
import java.util.Properties;

/**
 * Checks this device's mobile authorization with the quote server: sends the authorized mobile
 * number and code with the device id ("AUTHORIZE") and reports the answer to the listener —
 * onResult(0, fields of the answer) when the server accepts the device, onResult(error code,
 * "Message") when it does not, onResult(-1, ...) when no answer came.
 */
public class AuthorizeTask {

    public static final String FUNCTION = "AUTHORIZE";

    private final Activity activity;
    private final Properties textProperties;
    private final Properties configProperties;
    private final OnAuthorizeListener listener;

    public AuthorizeTask(Activity activity, Properties textProperties, Properties configProperties,
                         OnAuthorizeListener listener) {
        this.activity = activity;
        this.textProperties = textProperties;
        this.configProperties = configProperties;
        this.listener = listener;
    }

    /** The request the task sends. */
    public String buildRequest() {
        return RequestBuilder.getInstance().telegram(FUNCTION,
                "PHONE", LoginHelper.getMobileNumber(),
                "CODE", LoginHelper.getCode(),
                "DEVICE", DeviceInfo.hardwareId,
                "PRODUCT", configProperties == null ? "" : configProperties.getProperty("PRODUCT_ID", ""));
    }

    public void execute() {
        final String timeoutText = textProperties == null ? "" : textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", "");
        int id = PublishTelegram.getInstance().send(PublishTelegram.CHANNEL_QUERY, buildRequest(), new TelegramCallback() {
            @Override
            public void onResponse(TelegramResponse response) {
                Bundle bundle = new Bundle();
                for (Map.Entry<String, Object> e : response.params.entrySet()) {
                    if (e.getValue() instanceof String) {
                        bundle.putString(e.getKey(), (String) e.getValue());
                    }
                }
                bundle.putString("Message", response.message);
                int type = response.isSuccess() ? 0 : (response.errorCode != 0 ? response.errorCode : response.resultCode);
                listener.onResult(type, bundle);
            }

            @Override
            public void onTimeout() {
                Bundle bundle = new Bundle();
                bundle.putString("Message", timeoutText);
                listener.onResult(-1, bundle);
            }
        });
        if (id < 0) {
            Bundle bundle = new Bundle();
            bundle.putString("Message", timeoutText);
            listener.onResult(id, bundle);
        }
    }

    /** execute under the name some pages use. */
    public void start() {
        execute();
    }

    public Activity getActivity() {
        return activity;
    }
}
