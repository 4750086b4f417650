package com.drateto.securities.utility;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * One-way encoding of a password for storage or comparison: a random salt (hex), ":", then the
 * PBKDF2 hash (HMAC-SHA1, which every Android level the app runs on has) of the password with that
 * salt as lower-case hex; matches re-derives it with the stored salt. A null password encodes to "".
 */
public class PasswordEncoder {

    public String encode(String password) {
        SecureRandom random = new SecureRandom();
        return encode(password, Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()));
    }

    private String encode(String password, String salt) {
        if (password == null) {
            return "";
        }
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), 100000,
                    256);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            StringBuilder sb = new StringBuilder(salt).append(':');
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean matches(String password, String encoded) {
        int sep = encoded == null ? -1 : encoded.indexOf(':');
        return sep <= 0 ? password == null && "".equals(encoded)
                : encode(password, encoded.substring(0, sep)).equals(encoded);
    }
}
