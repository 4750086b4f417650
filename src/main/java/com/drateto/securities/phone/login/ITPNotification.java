package com.drateto.securities.phone.login;

/**
 * Receives the notices of the trade library during a login (messages, progress).
 */
public interface ITPNotification {
}
