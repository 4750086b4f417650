package com.drateto.securities.certificate;

/**
 * Receives the results of certificate work (signing, applying) for one kind of certificate.
 */
public interface ICACallBack {

    /** The answer of the trade server to the work this page asked for (a TPTelegramData). */
    void callback(Object obj);

    /** The certificate authorities the trade login works with. */
    enum CAType {
        /** The broker's own certificate (FSCA). */
        FSCA,
        /** The Taiwan CA certificate. */
        TWCA,
        /** The Chunghwa Telecom certificate. */
        CHTCA
    }
}
