package com.drateto.securities.certificate;

/**
 * The pending certificate application of a login, handed to the host with
 * ICAOrder.Status.showCaDialog: apply() starts the application.
 */
public interface CertApplyFlow {

    void apply();
}
