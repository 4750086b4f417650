package com.drateto.securities.phone.login;

/**
 * LoginStepListener under the name the futures order page of order style 2 uses: sends the
 * certificate application for info and reports the answer to the given handler.
 */
public class CertApplyHelper extends LoginStepListener {

    public CertApplyHelper(Object service, TPLoginInfo info, Object reportTo) {
        super(service, info, reportTo);
    }
}
