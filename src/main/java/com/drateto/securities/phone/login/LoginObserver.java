package com.drateto.securities.phone.login;

/**
 * Marks the object that follows the trade login of the shared ACCInfo (ACCInfo.setObserver).
 */
public interface LoginObserver {
}
