package com.drateto.securities.utility;

/** Turns the encrypted sign text of an order (SignData part [1], hex-decoded) back into its text (Decryptor). */
public class EncodeUtil {

    private final Decryptor decryptor = new Decryptor();

    public String encode(byte[] data) {
        return decryptor.decrypt(data);
    }
}
