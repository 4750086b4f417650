package com.drateto.securities.object;

import android.view.View;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.CryptoUtil;

/**
 * Builds the texts a futures / option order is signed with from the order set in current (the
 * style-3 order pages set it right before build).
 */
public final class OrderSignHolder {

    /** The order the next build signs. */
    public static OrderSignInfo current;

    private OrderSignHolder() {
    }

    /**
     * [0] the text to sign: the order's fields, the broker, the function type and the time taken
     * with the server's time margin (ms), then the confirm text the user saw (TV_Data of header);
     * [1] that text encrypted, as hex (Decryptor turns it back).
     */
    public static String[] build(View header, String broker, String type, long timeMargin) {
        OrderSignInfo info = current != null ? current : new OrderSignInfo();
        StringBuilder b = new StringBuilder(info.toSignText());
        b.append('|').append(broker == null ? "" : broker)
                .append('|').append(type == null ? "" : type)
                .append('|').append(System.currentTimeMillis() + timeMargin);
        if (header != null) {
            View data = header.findViewById(com.dralavia.R.id.TV_Data);
            if (data instanceof TextView) {
                b.append('|').append(((TextView) data).getText());
            }
        }
        String text = b.toString();
        return new String[]{text, toHex(CryptoUtil.encrypt(text))};
    }

    private static String toHex(byte[] data) {
        StringBuilder b = new StringBuilder(data.length * 2);
        for (byte d : data) {
            b.append(Character.forDigit((d >> 4) & 0xf, 16)).append(Character.forDigit(d & 0xf, 16));
        }
        return b.toString();
    }
}
