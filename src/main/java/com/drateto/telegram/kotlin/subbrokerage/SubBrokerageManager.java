package com.drateto.telegram.kotlin.subbrokerage;

/**
 * Sub-brokerage (foreign market real-time quote) services. Each server type names one market; its
 * code is also the key under which the service's status ("EXPIRING", ...) is kept in the saved
 * state, and its name() is the query a list refreshes on.
 */
public final class SubBrokerageManager {

    private SubBrokerageManager() {
    }

    public enum ServerType {
        US("US"),
        HK("HK"),
        CN("CN");

        private final String code;

        ServerType(String code) {
            this.code = code;
        }

        /** The market code of the service. */
        public String getCode() {
            return code;
        }

        /** The key of the service's status in the saved state (its code). */
        public String getKey() {
            return code;
        }
    }
}
