package com.drateto.finance.sqlite.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Ids that tell this installation apart at a server. */
public final class UniqueIdUtil {

    private UniqueIdUtil() {
    }

    /**
     * The installation's id at the given server: the hex SHA-256 of the device id
     * (DeviceInfo.imei) and the server, so that each server sees its own id for the device.
     */
    public static String buildUniqueId(String server) {
        String source = com.drateto.variable.object.DeviceInfo.imei + "@" + (server == null ? "" : server);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(source.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte d : digest) {
                b.append(String.format("%02x", d & 0xff));
            }
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString(source.hashCode());
        }
    }
}
