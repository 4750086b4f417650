package com.drateto.securities.utility;

/** EncodeUtil under the name the stock order page uses: the encrypted sign text (hex-decoded) back to its text. */
public class ByteEncoder extends EncodeUtil {
}
