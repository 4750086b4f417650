package com.drateto.securities.utility;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;
import com.drateto.variable.object.DeviceInfo;

/** The client facts a stock order carries (device type, model, device id, phone ip, broker, user). */
public final class OrderHelper {

    private OrderHelper() {
    }

    public static String getClientInfo(Context context, String broker, String userId) {
        String ip = ACCInfo.getInstance().getPhoneIp();
        return DeviceInfo.deviceType + ";" + DeviceInfo.model + ";" + DeviceInfo.deviceId + ";"
                + (ip == null ? "" : ip) + ";" + (broker == null ? "" : broker) + ";" + (userId == null ? "" : userId);
    }
}
