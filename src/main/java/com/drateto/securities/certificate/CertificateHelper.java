package com.drateto.securities.certificate;

/**
 * Certificate work of the login helper (ITPLoginHelper.getCertificateHelper).
 */
public class CertificateHelper {

    /** True when info names a product, a certificate and a user key. */
    public boolean isComplete(CertificateInfo info) {
        return info != null && notEmpty(info.prodId) && notEmpty(info.certNo) && notEmpty(info.userKey);
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }
}
