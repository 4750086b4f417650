package com.drateto.securities.utility;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The order certificate of an account at a broker. The certificate (its serial in part A, its
 * key in part B) is kept in the secure store under "CERT_<broker>_<account>_A/B" once applied
 * for; orders of accounts that need a certificate are signed with it.
 */
public final class CertUtil {

    private CertUtil() {
    }

    private static String key(String broker, String account, String part) {
        return "CERT_" + broker + "_" + account + "_" + part;
    }

    private static String read(Context context, String broker, String account, String part) {
        byte[] data = SecurityStorage.readBytes(context, key(broker, account, part));
        return data == null ? "" : new String(data, StandardCharsets.UTF_8);
    }

    /** Keeps a certificate (serial, key) for the account. */
    public static void save(Context context, String broker, String account, String serial, String certKey) {
        SecurityStorage.writeBytes(context, key(broker, account, "A"), serial.getBytes(StandardCharsets.UTF_8));
        SecurityStorage.writeBytes(context, key(broker, account, "B"), certKey.getBytes(StandardCharsets.UTF_8));
    }

    /** Whether the account has a certificate. */
    public static boolean isCertValid(Context context, String broker, String account) {
        return !read(context, broker, account, "A").isEmpty() && !read(context, broker, account, "B").isEmpty();
    }

    /** isCertValid under the name the futures order page of order style 2 uses. */
    public static boolean hasCert(Context context, String broker, String account) {
        return isCertValid(context, broker, account);
    }

    /** getCertA under the name the futures order page of order style 2 uses: the serial. */
    public static String getSerial(Context context, String broker, String account) {
        return getCertA(context, broker, account);
    }

    /** getCertB under the name the futures order page of order style 2 uses: the public part. */
    public static String getSubject(Context context, String broker, String account) {
        return getCertB(context, broker, account);
    }

    /** The certificate's serial. */
    public static String getCertA(Context context, String broker, String account) {
        return read(context, broker, account, "A");
    }

    /** The certificate's public part: the digest of its key (the key itself never leaves the store). */
    public static String getCertB(Context context, String broker, String account) {
        return digest(read(context, broker, account, "B"));
    }

    /**
     * The signature of data with the account's certificate: HMAC-SHA256 of data keyed with the key,
     * Base64; withProcedure adds the serial in front, as the second sign procedure wants.
     */
    public static String sign(Context context, String broker, String account, String data, boolean withProcedure)
            throws Exception {
        if (!isCertValid(context, broker, account)) {
            throw new IllegalStateException("no certificate for " + account);
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(read(context, broker, account, "B").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String signature = Base64.encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        return withProcedure ? getCertA(context, broker, account) + ":" + signature : signature;
    }

    static String digest(String text) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(d, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
