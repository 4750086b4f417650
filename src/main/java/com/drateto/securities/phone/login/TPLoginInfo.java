package com.drateto.securities.phone.login;

import java.io.Serializable;

/**
 * The device facts a trade login sends along: the app's cache key (SN), when the app started
 * (TimeMargin, ms since the epoch), the phone model and its IMEI.
 */
public class TPLoginInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String SN = "";
    public long TimeMargin;
    public String PhoneModel = "";
    public String PhoneIMEI = "";
}
