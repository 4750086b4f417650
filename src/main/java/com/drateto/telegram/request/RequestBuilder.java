package com.drateto.telegram.request;

import java.nio.charset.StandardCharsets;

/**
 * Builds the request telegrams of the quote service. Every request is written like the trade
 * telegrams of TelegramBuilder: "|>FUN=<function>" followed by its fields as "|>KEY=value" and a
 * closing "|>", e.g. buildQuery("2330") gives "|>FUN=QUERY|>CODE=2330|>". Values are written as
 * they are; a null value is written empty.
 *
 * Functions: QUERY (quotes of codes), PAGE (a market's item list), SEARCH (codes / names
 * containing a keyword), TICK (trade ticks), DAILY (daily bars), NEWS (news list), NEWSCONTENT,
 * FILE (a downloadable file with its version), SUBSCRIBE / UNSUBSCRIBE (push).
 */
public class RequestBuilder {
    private static RequestBuilder instance;

    public static synchronized RequestBuilder getInstance() {
        if (instance == null) {
            instance = new RequestBuilder();
        }
        return instance;
    }

    /** Same instance as getInstance (name used by some screens). */
    public static RequestBuilder M() {
        return getInstance();
    }

    /**
     * "|>FUN=fun|>K1=v1|>K2=v2|>" from alternating keys and values.
     */
    public String telegram(String fun, String... keyValues) {
        StringBuilder sb = new StringBuilder("|>FUN=").append(fun);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            sb.append("|>").append(keyValues[i]).append('=')
                    .append(keyValues[i + 1] == null ? "" : keyValues[i + 1]);
        }
        return sb.append("|>").toString();
    }

    // ---------------------------------------------------------------- quotes

    /** Quote of one code or of several comma-separated codes. */
    public String buildQuery(String code) {
        return telegram("QUERY", "CODE", code);
    }

    /** Quote of codes limited to the given field set (null for all fields). */
    public String buildQuery(String codes, String fields) {
        return telegram("QUERY", "CODE", codes, "FIELDS", fields);
    }

    /** One page of a quote query over comma-separated codes. */
    public String buildQuery(String codes, String fields, int offset, int count) {
        return telegram("QUERY", "CODE", codes, "FIELDS", fields,
                "OFFSET", String.valueOf(offset), "COUNT", String.valueOf(count));
    }

    public String queryStock(String code) {
        return buildQuery(code);
    }

    public String queryItems(String codes) {
        return buildQuery(codes);
    }

    public String queryStkItem(String code) {
        return buildQuery(code);
    }

    public String buildStockRequest(String code) {
        return buildQuery(code);
    }

    public String buildQueryRequest(String code) {
        return buildQuery(code);
    }

    public String getStockQuery(String code) {
        return buildQuery(code);
    }

    public String getStockTelegram(String code) {
        return buildQuery(code);
    }

    public String buildStockQuery(String code) {
        return buildQuery(code);
    }

    public String buildStockQuery(String[] codes) {
        return buildQuery(join(codes));
    }

    public String buildQuoteQuery(String code) {
        return buildQuery(code);
    }

    public String buildQuoteRequest(String code) {
        return buildQuery(code);
    }

    /** Quote of one code (the request of the quote / trade pages that name it buildRequest). */
    public String buildRequest(String code) {
        return buildQuery(code);
    }

    /** The full quote (every field) of one code, for the detail pages. */
    public String buildDetailQuery(String code) {
        return buildQuery(code, null);
    }

    // ---------------------------------------------------------------- custom groups

    /**
     * Saves the account's custom groups on the server: groupData is the account's groups as
     * GroupUtil.buildGroupData writes them ("gid:name:code,code;gid:name:..."), symbolData the
     * codes just removed from a group ("gid:code,code", empty when none). The answer carries the
     * saved groups back.
     */
    public String updateGroup(android.content.Context context, String account, String token,
                              String groupData, String symbolData) {
        return telegram("UPDATEGROUP", "ACCOUNT", account, "TOKEN", token, "GROUP", groupData,
                "SYMBOL", symbolData);
    }

    /** The account's custom groups as the server keeps them. */
    public String queryGroup(String account) {
        return telegram("GETGROUP", "ACCOUNT", account);
    }

    // ---------------------------------------------------------------- lists and search

    /**
     * One page of a market's items (market code as in the menus, e.g. "01" listed, "02" OTC,
     * "HK", "US", "SH", "SZ"), fields the wanted field set.
     */
    public String buildPageQuery(String market, String fields, int page, int pageSize) {
        return telegram("PAGE", "MARKET", market, "FIELDS", fields,
                "PAGE", String.valueOf(page), "SIZE", String.valueOf(pageSize));
    }

    public String queryMarket(String market, int page, int pageSize) {
        return buildPageQuery(market, null, page, pageSize);
    }

    public String buildMarketQuery(String market, int page, int pageSize) {
        return buildPageQuery(market, null, page, pageSize);
    }

    public String buildMarketList(String market, int page, int pageSize) {
        return buildPageQuery(market, null, page, pageSize);
    }

    public String buildListQuery(String market, int page, int pageSize) {
        return buildPageQuery(market, null, page, pageSize);
    }

    public String searchItems(String keyword, String fields, int offset, String markets) {
        return buildSearchQuery(keyword, fields, offset, markets);
    }

    public String buildSearchRequest(String keyword, String fields, int offset, String markets) {
        return buildSearchQuery(keyword, fields, offset, markets);
    }

    /** Items whose code or name contains keyword, from offset, in the comma-separated markets. */
    public String buildSearchQuery(String keyword, String fields, int offset, String markets) {
        return telegram("SEARCH", "KEY", keyword, "FIELDS", fields,
                "OFFSET", String.valueOf(offset), "MARKET", markets);
    }

    public String createSearch(String keyword, String fields, int offset, String markets) {
        return buildSearchQuery(keyword, fields, offset, markets);
    }

    public byte[] buildSearch(String keyword, String fields, int offset, String markets) {
        return buildSearchQuery(keyword, fields, offset, markets).getBytes(StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- ticks and bars

    /**
     * Ticks of a code: fun is the tick function ("GETTICK" all ticks, others as the server
     * names them), from the first index, at most count.
     */
    public String buildTickQuery(String fun, String marketType, String code, int first, int count) {
        return telegram("TICK", "TYPE", fun, "MARKET", marketType, "CODE", code,
                "FROM", String.valueOf(first), "COUNT", String.valueOf(count));
    }

    public String getTick(String fun, String marketType, String code, int first, int count) {
        return buildTickQuery(fun, marketType, code, first, count);
    }

    public String buildTickRequest(String fun, String marketType, String code, int first, int count) {
        return buildTickQuery(fun, marketType, code, first, count);
    }

    /** The last count ticks of a code (count 100: the latest hundred). */
    public String buildRequest(String code, int count) {
        return telegram("TICK", "TYPE", "GETTICK", "CODE", code, "FROM", "-1", "COUNT", String.valueOf(count));
    }

    /** Daily bars of a code, the latest count. */
    public String buildDailyQuery(String code, int count) {
        return telegram("DAILY", "CODE", code, "COUNT", String.valueOf(count));
    }

    // ---------------------------------------------------------------- news

    /**
     * A list query of a function for an account, e.g. ("A1", "NEWS", category, code, "100"):
     * the latest 100 news of the category (or of the code).
     */
    public String buildRequest(String account, String fun, String category, String code, String count) {
        return telegram(fun, "ACCOUNT", account, "CATEGORY", category, "CODE", code, "COUNT", count);
    }

    public String getNewsContentRequest(String category, String newsId) {
        return telegram("NEWSCONTENT", "CATEGORY", category, "ID", newsId);
    }

    // ---------------------------------------------------------------- files

    /**
     * A downloadable file: name (without extension for menus), the version the app holds
     * ("00000000000000" for none; the server answers STATUS 0 when it is current), the folder on
     * the server (e.g. "COM", "PCOMS\A12") and the extension (".txt", or "" when name has one).
     */
    public String buildFileRequest(String name, String version, String path, String extension) {
        return telegram("FILE", "NAME", name, "VER", version, "PATH", path, "EXT", extension);
    }

    public String getFileRequest(String name, String version, String path, String extension) {
        return buildFileRequest(name, version, path, extension);
    }

    // ---------------------------------------------------------------- push

    /** Push subscription for comma-separated codes; replace drops the connection's earlier ones. */
    public String buildSubscribeRequest(String codes, boolean replace) {
        return telegram("SUBSCRIBE", "CODE", codes, "REPLACE", replace ? "Y" : "N");
    }

    /** Ends the push of comma-separated codes; empty codes end every subscription. */
    public String buildUnsubscribeRequest(String codes) {
        return telegram("UNSUBSCRIBE", "CODE", codes);
    }

    private static String join(String[] codes) {
        StringBuilder sb = new StringBuilder();
        for (String c : codes) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
