package com.drateto.securities.certificate;

import android.content.Context;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.network.ServerSettings;
import com.drateto.securities.object.UserInfo;
import com.drateto.telegram.publish.PublishTelegram;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signs the user's certificate data once the account form has been confirmed: the SHA-256 of
 * the certificate serial, user key, start time and account id is kept on the device (under
 * "CA_SIGN_" and the account id) and sent to the trade server (function CASIGN). mode 0 signs
 * for a login, other modes for an order.
 */
public class CertificateSignTask {

    public CertificateSignTask(Context context, UserInfo user, CertificateInfo info, int mode) {
        String accountId = user == null || user.getAccountId() == null ? "" : user.getAccountId();
        String signature = sign(info.certNo + "|" + info.userKey + "|" + info.startTime + "|" + accountId);
        PreferenceStore.put(context, "CA_SIGN_" + accountId, signature);
        String request = "|>FUN=CASIGN|>ID=" + accountId + "|>PRODID=" + nz(info.prodId) + "|>CERTNO=" + nz(info.certNo)
                + "|>MODE=" + mode + "|>SIGN=" + signature + "|>";
        PublishTelegram.getInstance().send(ServerSettings.TRADE_CHANNEL, request, null);
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    static String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
