package com.drateto.loginflow;

/**
 * Hosts chosen by hand in the login page's IP dialog that replace the server's: the trade host
 * (pHost, and tlsHost for its TLS connection) and the IPX host. Null keeps the server's.
 */
public final class HostOverride {

    public static volatile String pHost;
    public static volatile String tlsHost;
    public static volatile String ipxHost;

    private HostOverride() {
    }
}
