package com.drateto.securities.phone.login;

/**
 * Receives the result of a trade login that a login dialog or task ran.
 */
public interface LoginResultListener {
}
