package com.drateto.securities.certificate;

import android.os.Bundle;

/**
 * A certificate (CA) order of the trade login: applying for, or renewing, the electronic trading
 * certificate. The host app answers the order's states through CAStatusCode and CAOrderHandler.
 */
public interface ICAOrder {

    /** The states a certificate order reports to the host. */
    enum Status {
        /** The user has no certificate: ask whether to apply for one now. */
        showCaDialog,
        /** The user turned the application down. */
        cancelCaApply
    }

    /** Which states the host handles itself. */
    interface CAStatusCode {

        /** True when the host wants to handle status itself instead of the library's default. */
        boolean shouldHandleCaStatus(Status status);

        /** True when the host has already handled status. */
        boolean isCaStatusHandled(Status status);
    }

    /** The host's answers to a certificate order. */
    interface CAOrderHandler {

        /**
         * A new state of the order; data is the CertApplyFlow of the order (or null), extras its
         * details. True when the host took over (e.g. shows its own dialog).
         */
        boolean onCaStatusChanged(Status status, Object data, Bundle extras);

        /** The order was reset: nothing is pending any more. */
        void onCaReset();

        /** The user chose action in the host's certificate screen for status; true when handled. */
        boolean onCaActionResult(Status status, String action);
    }
}
