package com.drateto.securities.utility;

/**
 * The raw sign data of an order from the encrypted part of its sign texts (OrderSigner's [1]),
 * under the name the two-leg option page uses: encode gives the text back (Decryptor).
 */
public class SignEncoder extends Decryptor {

    public String encode(byte[] data) {
        return decrypt(data);
    }
}
