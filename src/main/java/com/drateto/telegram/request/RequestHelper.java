package com.drateto.telegram.request;

import java.util.ArrayList;
import java.util.List;

/**
 * Splitting of code lists by the server that answers them, and the push and relate requests.
 * The split always has five rows, {market, "code,code,"}: Taiwan, China (.SH / .SZ), Hong Kong
 * (.HK), US (.US) and the rest (overseas futures); a row without codes has "" as its list.
 */
public final class RequestHelper {

    public static final String[] MARKETS = {"TW", "CN", "HK", "US", "OSF"};

    private RequestHelper() {
    }

    static int marketOf(String code) {
        if (code.endsWith(".SH") || code.endsWith(".SZ")) {
            return 1;
        }
        if (code.endsWith(".HK")) {
            return 2;
        }
        if (code.endsWith(".US")) {
            return 3;
        }
        if (code.indexOf('/') >= 0) {
            return 4;
        }
        return 0;
    }

    /** Codes given as "a,b,c" (or as an array) split by market. */
    public static String[][] splitStockIds(String codes) {
        return splitCodes(codes == null ? new String[0] : codes.split(","));
    }

    public static String[][] splitCodes(String codes) {
        return splitStockIds(codes);
    }

    public static String[][] splitStockIds(String[] codes) {
        return splitCodes(codes);
    }

    public static String[][] splitCodes(String[] codes) {
        List<StringBuilder> lists = new ArrayList<StringBuilder>();
        for (int i = 0; i < MARKETS.length; i++) {
            lists.add(new StringBuilder());
        }
        if (codes != null) {
            for (String code : codes) {
                if (code == null || code.trim().length() == 0) {
                    continue;
                }
                lists.get(marketOf(code.trim())).append(code.trim()).append(',');
            }
        }
        String[][] split = new String[MARKETS.length][2];
        for (int i = 0; i < MARKETS.length; i++) {
            split[i][0] = MARKETS[i];
            split[i][1] = lists.get(i).toString();
        }
        return split;
    }

    /** Subscribes the codes of a query answer's key to pushes (codes null: the key's own list). */
    public static String buildPushRequest(String key, String codes) {
        return RequestBuilder.getInstance().telegram("SUBSCRIBE", "KEY", key, "CODE", codes);
    }

    /** Items related to a code (type "1" the same group, "2" its derivatives). */
    public static String buildRelateQuery(String code, String type) {
        return RequestBuilder.getInstance().telegram("RELATE", "CODE", code, "TYPE", type);
    }
}
