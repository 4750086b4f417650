package com.drateto.securities.phone.login;

/**
 * Receives the answers to the requests a login screen sends through ITPLoginHelper.
 */
public interface LoginListener {
}
