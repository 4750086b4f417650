package com.drateto.securities.phone.login;

/**
 * The certificate application an order page starts when the account needs a certificate it does
 * not hold (REDIRECT_CAAPPLY "Y"): LoginStepListener's apply step, reporting to the given handler.
 */
public class CaApplyHelper extends LoginStepListener {

    public CaApplyHelper(Object service, TPLoginInfo info, Object reportTo) {
        super(service, info, reportTo);
    }
}
