package com.drateto.securities.utility;

/**
 * The random sign of an order from the encrypted part of its sign texts (OrderSigner's [1]),
 * under the name the option order page uses: encode gives the text back (Decryptor).
 */
public class Encoder extends Decryptor {

    public String encode(byte[] data) {
        return decrypt(data);
    }
}
