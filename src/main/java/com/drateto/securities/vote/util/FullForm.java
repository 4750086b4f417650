package com.drateto.securities.vote.util;

/**
 * Half-width to full-width conversion for the names the TDCC e-vote service compares: printable
 * ASCII becomes its full-width form (U+FF01..U+FF5E) and a space becomes the ideographic space.
 */
public class FullForm {

    public static String getFullFormWord(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == ' ') {
                sb.append('\u3000');
            } else if (c >= '!' && c <= '~') {
                sb.append((char) (c + 0xFEE0));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
