package com.drateto.securities.utility;

import com.drateto.finance.sqlite.util.CryptoUtil;

/** Turns the encrypted sign text of an order (OrderSignHolder's part [1]) back into its text. */
public class Decryptor {

    /** The text CryptoUtil.encrypt made of data; "" when it does not decrypt. */
    public String decrypt(byte[] data) {
        return CryptoUtil.decrypt(data);
    }
}
