package com.drateto.securities.certificate;

import java.io.Serializable;

/**
 * What a certificate request is about: product, certificate serial number, the user's key, when
 * the app started and the device it runs on.
 */
public class CertificateInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String prodId;
    public String certNo;
    public String userKey;
    public long startTime;
    public String deviceType;
    public String deviceVersion;
}
