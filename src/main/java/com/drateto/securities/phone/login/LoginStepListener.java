package com.drateto.securities.phone.login;

/**
 * Follows the steps of the trade login that ITPLoginHelper.initialize starts.
 */
public interface LoginStepListener {
}
