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

    /** Same instance as getInstance (the buy/sell ability page's name). */
    public static RequestBuilder instance() {
        return getInstance();
    }

    /** The buy/sell ability (BUYSELL) of a code: its times with the order classes' figures. */
    public String withCode(String code) {
        return telegram("BUYSELL", "CODE", code);
    }

    /** The legal persons (institutional investors) table (LEGALPERSON) of a code: its days and period sums. */
    public String add(String code) {
        return telegram("LEGALPERSON", "CODE", code);
    }

    /** Same instance as getInstance (the finance analysis page's name). */
    public static RequestBuilder newRequest() {
        return getInstance();
    }

    /** The finance analysis (SpNewFinAnalysis) of a stock: kind 1 analysis, 2 finance figures, 3 its industry. */
    public String withParams(String kind, String code) {
        return telegram("SpNewFinAnalysis", "CODE", code, "KIND", kind);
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

    /**
     * Quote of codes limited to the given field set (null for all fields). The company-data pages
     * name their function first (buildQuery("SpNewWCorp", code)): that asks the function of the
     * code (buildSimulatedCommand); the stock news page names "STK" and a news id: that asks the
     * news item's content (buildRequest).
     */
    public String buildQuery(String codes, String fields) {
        if (codes != null && codes.startsWith("SpNew")) {
            return buildSimulatedCommand(codes, fields);
        }
        if ("STK".equals(codes)) {
            return buildRequest(codes, fields);
        }
        return telegram("QUERY", "CODE", codes, "FIELDS", fields);
    }

    /** One page of a quote query over comma-separated codes. */
    public String buildQuery(String codes, String fields, int offset, int count) {
        return telegram("QUERY", "CODE", codes, "FIELDS", fields,
                "OFFSET", String.valueOf(offset), "COUNT", String.valueOf(count));
    }

    /** buildQuery of one code under the name the TV price page uses. */
    public String buildSymbolParam(String code) {
        return buildQuery(code);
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

    /** The quote of a code as GETSTK (answered like QUERY), so its answer is told apart by name. */
    public String getStockTelegram(String code) {
        return telegram("GETSTK", "CODE", code);
    }

    /** The quote of a code as GETSTK: the style-2 stock order page reads its answer under that name. */
    public String buildStockQuery(String code) {
        return getStockTelegram(code);
    }

    public String buildStockQuery(String[] codes) {
        return buildQuery(join(codes));
    }

    /** The quote of a code as GETSTK (getStockTelegram): the style-3 option page reads its answer under that name. */
    public String buildQuoteQuery(String code) {
        return getStockTelegram(code);
    }

    /** GETSTK: the order pages that name it (futures, option) take its answer under that name. */
    public String buildQuoteRequest(String code) {
        return buildRequest(code);
    }

    /**
     * Quote of one code for ordering (the request of the quote / trade pages that name it
     * buildRequest): GETSTK, answered like QUERY under its own name.
     */
    public String buildRequest(String code) {
        return telegram("GETSTK", "CODE", code);
    }

    /** buildRequest under the name the order frame uses (a query row's item lookup). */
    public String queryStockInfo(String code) {
        return buildRequest(code);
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
     * "HK", "US", "0701"), fields the wanted field set; page is the offset of the page's first
     * item (the lists send page index * page size).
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

    /** The last count ticks of a code. */
    public String buildLastTicks(String code, int count) {
        return telegram("TICK", "TYPE", "GETTICK", "CODE", code, "FROM", "-1", "COUNT", String.valueOf(count));
    }

    /** The quote of a code under the name the classic detail asks it by (its field set 100: all fields). */
    public String buildRequest(String code, int fieldSet) {
        return buildQuery(code);
    }

    /** Daily bars of a code, the latest count. */
    public String buildDailyQuery(String code, int count) {
        return telegram("DAILY", "CODE", code, "COUNT", String.valueOf(count));
    }

    // ---------------------------------------------------------------- function data (web pages)

    /**
     * The data of a function page for a code: TDATA with the function id, the version the app
     * holds ("00000000000000" for none), a date ("" for the latest) and ALL "Y" for every field.
     */
    public String buildQuery(String code, String type, String version, String date, String functionId, String all) {
        return telegram("TDATA", "CODE", code, "TYPE", type, "VER", version, "DATE", date,
                "ID", functionId, "ALL", all);
    }

    /** The builder under the name the report page uses (the one instance). */
    public static RequestBuilder create() {
        return getInstance();
    }

    /** The function data request (TDATA) of a code; same as the six-argument buildQuery. */
    public String setParams(String code, String type, String version, String date, String functionId, String all) {
        return buildQuery(code, type, version, date, functionId, all);
    }

    /** The API name of an analysis page's data type ("ADTwAnaly", ...); "" for none. */
    public String getApiName(String typeName) {
        return typeName == null ? "" : typeName;
    }

    /** The API name of the option analysis pages 1 to 4 ("ADOption1" ...). */
    public String getOptionApiName(String number) {
        return "ADOption" + number;
    }

    /** The request of a function page's data by API name (simulated mode). */
    public String buildApiRequest(String apiName) {
        return telegram("TDATA", "API", apiName);
    }

    // ---------------------------------------------------------------- news

    /**
     * A list query of a function for an account, e.g. ("A1", "NEWS", category, code, "100"):
     * the latest 100 news of the category (or of the code).
     */
    public String buildRequest(String account, String fun, String category, String code, String count) {
        return telegram(fun, "ACCOUNT", account, "CATEGORY", category, "CODE", code, "COUNT", count);
    }

    /** The latest count news of a category (type) and its sub-category. */
    public String buildListRequest(String type, String subType, String count) {
        return telegram("NEWS", "CATEGORY", type, "SUBTYPE", subType, "COUNT", count);
    }

    /** The content of one news item of a category. */
    public String buildContentRequest(String type, String newsId) {
        return getNewsContentRequest(type, newsId);
    }

    /** The news of a stock code ("STK" category for any market) in a news group. */
    public String buildGroupNewsRequest(String type, String code, String groupId) {
        return telegram("NEWS", "CATEGORY", "STK".equals(type) ? "" : type, "CODE", code, "GROUP", groupId);
    }

    /** The news of a stock code ("STK" category for any market). */
    public String buildNewsRequest(String type, String code) {
        return telegram("NEWS", "CATEGORY", "STK".equals(type) ? "" : type, "CODE", code);
    }

    /** The news of several stock codes (comma-separated; "STK" category for any market). */
    public String buildStockNewsQuery(String type, String codes) {
        return buildNewsRequest(type, codes);
    }

    /** The quote of several codes with a field set ("012": name fields). */
    public String buildStockInfoQuery(String[] codes, String fields) {
        StringBuilder sb = new StringBuilder();
        for (String code : codes) {
            if (code != null && code.length() > 0) {
                sb.append(sb.length() > 0 ? "," : "").append(code);
            }
        }
        return telegram("QUERY", "CODE", sb.toString(), "FIELDS", fields);
    }

    /** buildRequest under the name the finance news list uses. */
    public String buildNewsListQuery(String account, String fun, String category, String code, String count) {
        return buildRequest(account, fun, category, code, count);
    }

    /** The news of a stock code in a news sub-class ("" for all). */
    public String getSubClassNewsCommand(String type, String code, String subClass) {
        return buildGroupNewsRequest(type, code, subClass);
    }

    /** The news of a stock code; same as buildNewsRequest. */
    public String getNewsCommand(String type, String code) {
        return buildNewsRequest(type, code);
    }

    /** The content of news item newsId ("STK": any category); same as getNewsContentRequest. */
    public String buildRequest(String type, String newsId) {
        return getNewsContentRequest("STK".equals(type) ? "" : type, newsId);
    }

    /** The content of news item newsId of a category; same as getNewsContentRequest. */
    public String buildNewsContent(String category, String newsId) {
        return getNewsContentRequest(category, newsId);
    }

    // ---------------------------------------------------------------- subscriptions

    /** The new-share subscriptions the server lists. */
    public String buildSubscriptionRequest() {
        return telegram("SUBSCRIPTION", "ACCOUNT", com.drateto.variable.object.GlobalConfig.account);
    }

    /** The account's alerts (all codes). */
    public String buildAlertQuery() {
        return telegram("ALERTQUERY", "ACCOUNT", com.drateto.variable.object.GlobalConfig.account);
    }

    /** The account's alerts of one code. */
    public String buildAlertQuery(String code) {
        return telegram("ALERTQUERY", "ACCOUNT", com.drateto.variable.object.GlobalConfig.account, "CODE", code);
    }

    /** Sets a code's alerts to items (COND "TYPE_VALUE,..."; VALUE 1 on, 0 off). */
    public String buildAlertUpdate(String code, java.util.List<com.drateto.variable.object.AlertItem> items) {
        StringBuilder cond = new StringBuilder();
        String target = code;
        for (com.drateto.variable.object.AlertItem item : items) {
            cond.append(cond.length() > 0 ? "," : "").append(item.functionId).append('_').append(item.value);
            if ((target == null || target.isEmpty()) && item.stockId != null) {
                target = item.stockId;
            }
        }
        return telegram("ALERTSET", "ACCOUNT", com.drateto.variable.object.GlobalConfig.account,
                "CODE", target, "COND", cond.toString());
    }

    /** Sets a subscription's alerts to the detail's flags (SubscriptionDetail.ALERT_KEYS). */
    public String buildAlertUpdate(String code, com.drateto.variable.object.SubscriptionDetail detail) {
        java.util.List<com.drateto.variable.object.AlertItem> items = new java.util.ArrayList<com.drateto.variable.object.AlertItem>();
        for (String key : com.drateto.variable.object.SubscriptionDetail.ALERT_KEYS) {
            com.drateto.variable.object.AlertItem item = new com.drateto.variable.object.AlertItem();
            item.stockId = code;
            item.functionId = key;
            item.value = detail.alertFlags.getBoolean(key) ? "1" : "0";
            items.add(item);
        }
        return buildAlertUpdate(code, items);
    }

    /** buildRequest under the name the market news list uses. */
    public String buildNews(String account, String fun, String category, String code, String count) {
        return buildRequest(account, fun, category, code, count);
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

    /**
     * A product file of the quote server (the style-3 option page's option file and popular
     * table): the file request as GETFILE, whose answer the page tells apart by that name.
     */
    public String buildFileQuery(String name, String version, String path, String extension) {
        return telegram("GETFILE", "NAME", name, "VER", version, "PATH", path, "EXT", extension);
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

    /** Same as buildSearchQuery. */
    public String buildSearchCommand(String keyword, String fields, int offset, String markets) {
        return buildSearchQuery(keyword, fields, offset, markets);
    }

    /** Same as updateGroup: groupContent the account's group data, removed the symbol data. */
    public String buildUpdateCustomList(android.content.Context context, String account, String token,
                                        String groupContent, String removed) {
        return updateGroup(context, account, token, groupContent, removed);
    }

    // ---------------------------------------------------------------- smart stock picking

    /** The smart service's conditions of a type (101 featured, 102 index); see SmartRequestBuilder. */
    public static String createRequest(int type) {
        return SmartRequestBuilder.buildFacesRequest(type);
    }

    /** One page of the codes that stopped meeting all the conditions. */
    public static String buildSmartDelete(int[] ids, int page, int size) {
        return SmartRequestBuilder.buildPageRequest(ids, 'D', page, size);
    }

    /** One page of the codes meeting all the conditions. */
    public static String buildSmartMatch(int[] ids, int page, int size) {
        return SmartRequestBuilder.buildPageRequest(ids, 'M', page, size);
    }

    /** One page of a strategy's codes with quotes and figures; kind 'D' for those that left it. */
    public static String buildSmartStrategy(int id, char kind, int page, int size) {
        return SmartRequestBuilder.buildDetailRequest(new int[]{id}, kind, page, size);
    }

    /**
     * The up/down ranking of the stocks in the markets of the index codes (comma separated);
     * mode "0" ranks by today's change, "1" by the change of the last five minutes.
     */
    public String buildUpDownRankQuery(String indexCodes, String mode) {
        return telegram("RANK", "CODE", indexCodes, "MODE", mode);
    }

    /** Same as buildPageQuery without a field set. */
    public String getQueryCommand(String market, int page, int pageSize) {
        return buildPageQuery(market, null, page, pageSize);
    }

    // ---------------------------------------------------------------- price alerts of the custom lists

    /**
     * Sets the alert conditions of a code for the account: conditions "type_value__count,..."
     * (e.g. "01_100__1,33_1__2147483647"); same as buildAddCondition.
     */
    public String setAlerts(String code, String conditions, String account) {
        return buildAddCondition(code, conditions, account);
    }

    /** Removes the alerts of the codes (comma separated, trailing comma allowed); same as buildDeleteAlert. */
    public String deleteAlerts(String codes, String account) {
        return buildDeleteAlert(codes, account);
    }

    /** The account's alerts, of one code or (empty code) all; same as buildAlertList. */
    public String queryAlerts(String code, String account) {
        return buildAlertList(code, account);
    }

    /** The signed-in account's alerts (the FE apps' form); same as buildStockAlertList. */
    public String queryFeAlerts(String code) {
        return buildStockAlertList(code);
    }

    /** Same as updateGroup, the user id as the account; app the app code the request comes from. */
    public String updateCustomList(android.content.Context context, String app, String userId,
                                   String groupData, String symbolData) {
        return telegram("UPDATEGROUP", "ACCOUNT", userId, "APP", app, "GROUP", groupData, "SYMBOL", symbolData);
    }

    // ---------------------------------------------------------------- price alerts

    /**
     * The account alerts are kept under: the signed-in account, else the push account, else the
     * device's id.
     */
    private static String alertAccount() {
        String account = com.drateto.loginflow.LoginHelper.getLoginAccount();
        if (account == null || account.length() == 0) {
            account = com.drateto.variable.object.GlobalConfig.account;
        }
        if (account == null || account.length() == 0) {
            account = com.drateto.variable.object.PushManager.getInstance().userAccount;
        }
        if (account == null || account.length() == 0) {
            account = com.drateto.variable.object.DeviceInfo.imei;
        }
        return account;
    }

    /**
     * Replaces the alert conditions of a code: conditions is every condition of the code, each
     * "\u0002type\u0002value\u0002count\u0002date\u0002\u0003".
     */
    public String setAlertCondition(String code, String appCode, String conditions, String name) {
        return telegram("SETALERT", "ACCOUNT", alertAccount(), "APP", appCode, "CODE", code, "NAME", name,
                "CONDITION", conditions);
    }

    /** setAlertCondition for an overseas item, with its price scale (e3) and denominator. */
    public String setOverseasAlertCondition(String code, String appCode, String conditions, String name,
                                            String e3, String denominator) {
        return telegram("SETALERT", "ACCOUNT", alertAccount(), "APP", appCode, "CODE", code, "NAME", name,
                "CONDITION", conditions, "E3", e3, "DE", denominator);
    }

    /** The alert conditions of a code (every code of the account for an empty code). */
    public String getAlertCondition(String code) {
        return telegram("GETALERT", "ACCOUNT", alertAccount(), "CODE", code);
    }

    /** getAlertCondition under the names the detail's top frame uses (whether the code has alerts). */
    public String getAlertCommand(String code) {
        return getAlertCondition(code);
    }

    /** The alerts of a code of the given sign-in (simulated mode), same as buildAlertList. */
    public String getAlertQuery(String code, String loginId) {
        return buildAlertList(code, loginId);
    }

    /** The alert conditions of a code kept by the foreign (overseas) alert service. */
    public String getForeignAlertCommand(String code) {
        return telegram("GETALERT", "ACCOUNT", alertAccount(), "CODE", code, "KIND", "E");
    }

    /** The overseas alert conditions of a code (getForeignAlertCommand under the quote page's name). */
    public String buildOverseasAlertQuery(String code) {
        return getForeignAlertCommand(code);
    }

    /** The futures alert conditions of a code. */
    public String getFuturesAlertCondition(String code) {
        return telegram("GETALERT", "ACCOUNT", alertAccount(), "CODE", code, "KIND", "F");
    }

    /** The quote of one code (same as buildQuery). */
    public String getStockInfo(String code) {
        return buildQuery(code);
    }

    // ---------------------------------------------------------------- mobile authorization

    /** Asks the server to send the confirmation code for the mobile number phone. */
    public String buildPhoneRequest(android.content.Context context, String phone) {
        return telegram("AUTHPHONE", "PHONE", phone,
                "DEVICE", com.drateto.variable.object.DeviceInfo.hardwareId);
    }

    /** Confirms the mobile number with the code the user received, for the user and account. */
    public String buildCodeRequest(android.content.Context context, String phone, String code, String userId,
                                   String accountId) {
        return telegram("AUTHCODE", "PHONE", phone, "CODE", code, "USERID", userId, "ACCOUNT", accountId,
                "DEVICE", com.drateto.variable.object.DeviceInfo.hardwareId);
    }

    /** buildUpdateCustomGroup under the screen detail's name. */
    public String buildGroupRequest(android.content.Context context, String account, String accountId,
                                    String groupData, String names) {
        return buildUpdateCustomGroup(context, account, accountId, groupData, names);
    }

    /** Same as updateGroup; names the user's group names ("@" entries) sent with the data. */
    public String buildUpdateCustomGroup(android.content.Context context, String account, String accountId,
                                         String groupData, String names) {
        return telegram("UPDATEGROUP", "ACCOUNT", account, "USER", accountId, "GROUP", groupData, "NAMES", names);
    }

    /** Same as buildSearchQuery: items whose code or name contains keyword, in the markets. */
    public String buildQueryProduct(String keyword, String fields, int offset, String markets) {
        return buildSearchQuery(keyword, fields, offset, markets);
    }

    private static String accountOr(String account) {
        return account == null || account.length() == 0 ? alertAccount() : account;
    }

    /**
     * Replaces the alert conditions of a code, given as "type_value__count" entries separated by
     * ',' or ';' (the alert list page's form).
     */
    public String buildAddCondition(String code, String conditions, String account) {
        StringBuilder records = new StringBuilder();
        for (String entry : conditions.split("[,;]")) {
            if (entry.trim().length() == 0) {
                continue;
            }
            int split = entry.indexOf("__");
            String head = split < 0 ? entry : entry.substring(0, split);
            String count = split < 0 ? "" : entry.substring(split + 2);
            int u = head.indexOf('_');
            String type = u < 0 ? head : head.substring(0, u);
            String value = u < 0 ? "" : head.substring(u + 1);
            records.append('\u0002').append(type).append('\u0002').append(value).append('\u0002').append(count)
                    .append('\u0002').append('\u0002').append('\u0003');
        }
        return telegram("SETALERT", "ACCOUNT", accountOr(account), "CODE", code, "CONDITION", records.toString());
    }

    /** Removes every alert condition of a code (all codes for an empty code). */
    public String buildDeleteAlert(String code, String account) {
        return telegram("DELALERT", "ACCOUNT", accountOr(account), "CODE", code);
    }

    /** The alert conditions of the account on a code (every code for an empty code). */
    public String buildAlertList(String code, String account) {
        return telegram("GETALERT", "ACCOUNT", accountOr(account), "CODE", code);
    }

    /** The alert conditions on a code over the stock channel (every code for an empty code). */
    public String buildStockAlertList(String code) {
        return telegram("GETALERT", "ACCOUNT", alertAccount(), "CODE", code);
    }

    /** Same as buildQuery. */
    public String build(String codes, String fields) {
        return buildQuery(codes, fields);
    }

    // ---------------------------------------------------------------- personal messages

    /**
     * A page of the account's personal messages of a category: offset "0" is the first page, size
     * the page's length.
     */
    public String queryMessageList(String account, String category, String offset, String size, String deviceId) {
        return telegram("MSGLIST", "ACCOUNT", account, "CATEGORY", category, "OFFSET", offset, "SIZE", size,
                "DEVICE", deviceId);
    }

    /** Marks every message of the category as read for the device. */
    public String setAllMessagesRead(String productId, String platform, String account, String osVersion,
                                     String deviceId, String versionName, String appName, String model, String category) {
        return telegram("MSGREAD", "PRODUCT", productId, "PLATFORM", platform, "ACCOUNT", account, "OS", osVersion,
                "DEVICE", deviceId, "VERSION", versionName, "APP", appName, "MODEL", model, "CATEGORY", category);
    }

    /** Deletes the messages of a category (serials null) or the messages of the ';'-separated serials. */
    public String deleteMessages(String appName, String category, String serials, String deviceId) {
        return telegram("MSGDELETE", "APP", appName, "CATEGORY", category, "SN", serials, "DEVICE", deviceId);
    }

    /** Quotes of the stocks of a custom group, given as comma-separated codes. */
    public String queryGroupItems(String codes) {
        return queryItems(codes);
    }

    /** The items of a category (a market page): count items from offset. */
    public String queryCategoryItems(String category, int offset, int count) {
        int size = count <= 0 ? 50 : count;
        return buildPageQuery(category, null, offset, size);
    }

    /** Replaces the alert conditions of a code for the account (empty conditions remove them). */
    public String updateAlert(String code, String account, String conditions, String name) {
        return telegram("SETALERT", "ACCOUNT", accountOr(account), "CODE", code, "NAME", name,
                "CONDITION", conditions);
    }

    /** Removes the alert conditions of an overseas futures code for the account. */
    public String deleteOsfAlert(String code, String account, String product, String month, String e3,
                                 String denominator) {
        return telegram("DELALERT", "ACCOUNT", accountOr(account), "CODE", code);
    }

    /** Every alert condition of the signed-in account on a code (all codes for an empty code). */
    public String getAllAlert(String code) {
        return telegram("GETALERT", "ACCOUNT", alertAccount(), "CODE", code);
    }

    /** getAllAlert for the list's simple (text) mode. */
    public String getAllTextAlert(String code) {
        return telegram("GETALERT", "ACCOUNT", alertAccount(), "CODE", code, "TEXT", "Y");
    }

    /** Quotes of the codes limited to the field set. */
    public String queryStocks(String[] codes, String fields) {
        return buildQuery(String.join(",", codes), fields);
    }

    /**
     * Removes the alert conditions of the codes (comma separated; every code for empty) for the
     * account.
     */
    public String deleteAllAlert(String kind, String codes, String account, String product, String extra) {
        return telegram("DELALERT", "ACCOUNT", accountOr(account), "CODE", codes);
    }

    // ---------------------------------------------------------------- options

    /**
     * The option table (T table) of a product: OPTEX with the product id ("TXO"; a leading "*"
     * asks for every month), the first row and the number of rows, and the month ("202612"; ""
     * for the nearest month).
     */
    public String buildOptionQuery(String productId, int offset, int count, String month) {
        return telegram("OPTEX", "ID", productId, "OFFSET", String.valueOf(offset),
                "COUNT", String.valueOf(count), "MONTH", month);
    }

    /** setAlertCondition under the name the classical page uses (productCode as the app code). */
    public String buildAlarmSetting(String code, String productCode, String conditions, String name) {
        return setAlertCondition(code, productCode, conditions, name);
    }

    /** setOverseasAlertCondition under the name the classical page uses. */
    public String buildOsfAlarmSetting(String code, String productCode, String conditions, String name,
                                       String e3, String denominator) {
        return setOverseasAlertCondition(code, productCode, conditions, name, e3, denominator);
    }

    /** Same as getAlertCondition. */
    public String buildAlarmQuery(String code) {
        return getAlertCondition(code);
    }

    /** Same as getFuturesAlertCondition. */
    public String buildFuturesAlarmQuery(String code) {
        return getFuturesAlertCondition(code);
    }

    /** The content of one personal message (notice) of a category for the account. */
    public String buildNoticeRequest(String account, String category, String serial) {
        return telegram("NOTICE", "ACCOUNT", account, "CATEGORY", category, "SN", serial);
    }

    /** The content of one personal message by its serial, with the session token. */
    public String buildNoticeDetailRequest(String serial, String token) {
        return telegram("NOTICEDETAIL", "SN", serial, "TOKEN", token);
    }

    /** Replaces the alert conditions of a code for the account (the simulated server's form). */
    public String updateAlertCondition(String code, String conditions, String account) {
        return telegram("SETALERT", "ACCOUNT", accountOr(account), "CODE", code, "CONDITION", conditions);
    }

    /** updateAlertCondition with the item's name. */
    public String updateAlertConditionLegacy(String code, String productCode, String conditions, String name) {
        return setAlertCondition(code, productCode, conditions, name);
    }

    /** Removes every alert condition of a code for the account. */
    public String deleteAlertCondition(String code, String account) {
        return telegram("DELALERT", "ACCOUNT", accountOr(account), "CODE", code);
    }

    /** The alert conditions of a code (the session given is the simulated server's; the account decides). */
    public String queryAlertCondition(String code, String session) {
        return telegram("GETALERT", "ACCOUNT", alertAccount(), "SESSION", session, "CODE", code);
    }

    /** Same as getAlertCondition. */
    public String queryAlertConditionLegacy(String code) {
        return getAlertCondition(code);
    }

    /** Same as getFuturesAlertCondition. */
    public String queryFuturesAlertCondition(String code) {
        return getFuturesAlertCondition(code);
    }

    /** A menu file's request; same as buildFileRequest. */
    public String buildPath(String name, String version, String path, String extension) {
        return buildFileRequest(name, version, path, extension);
    }

    /** The after-market table of a code ("A00" the market as a whole), newest day first. */
    public String buildSecuritiesRequest(String code) {
        return telegram("AFTERMARKET", "CODE", code);
    }

    /** Same as buildSecuritiesRequest. */
    public String build(String code) {
        return buildSecuritiesRequest(code);
    }

    // ---------------------------------------------------------------- chart data

    /**
     * The JiangBo breadth diagram of a market ("1" / "01" / "01ZZ" / "POW": listed, "2" / "02" /
     * "02ZZ" / "OTC": OTC), every minute of the day.
     */
    public String buildIndexRequest(String marketType) {
        return telegram("JBDIAGRAM", "MARKET", marketType);
    }

    /** The JiangBo breadth diagram of a market, the minutes after lastTime (HHmm; "" for all). */
    public String buildDiagramRequest(String lastTime, String marketType) {
        return telegram("JBDIAGRAM", "MARKET", marketType, "FROM", lastTime);
    }

    /** The ticks of a code in simulated mode: count ticks from first (never below 0). */
    public String buildSimulatedTickRequest(String code, int count, int first) {
        return buildTickQuery("GETTICK", "", code, Math.max(0, first), count);
    }

    // ---------------------------------------------------------------- warrants

    /** The warrant calculator's look-up of a warrant by code or name: WSEARCH. */
    public String buildQueryKey(String key) {
        return telegram("WSEARCH", "KEY", key);
    }

    /** Same as buildQueryKey. */
    public String buildSearchRequest(String key) {
        return buildQueryKey(key);
    }

    /**
     * The warrant calculation: WCALC with the warrant's code, its price, the underlying's price,
     * the underlying's volatility (%), the risk-free rate (%) and the days from the chosen date
     * to expiry.
     */
    public String buildCalculateRequest(String code, String warrantPrice, String underlyingPrice,
                                        String volatility, String rate, String days) {
        return telegram("WCALC", "CODE", code, "PRICE", warrantPrice, "SPRICE", underlyingPrice,
                "VOL", volatility, "RATE", rate, "DAYS", days);
    }

    /** Every tick of a code today (the minute price page adds them up per price); type names the data ("P"). */
    public String buildTickRequest(String code, String type) {
        return telegram("TICK", "TYPE", "GETTICK", "CODE", code, "KIND", type, "FROM", "0");
    }

    /** Every deal (tick) of a code of the market today; kind "D" for deals. */
    public String buildDealRequest(String code, String marketType, String kind) {
        return telegram("TICK", "TYPE", "GETTICK", "MARKET", marketType, "CODE", code, "KIND", kind, "FROM", "0");
    }

    // ---------------------------------------------------------------- company data

    /**
     * A company-data function (cash flow SpNewCashFlow, ratios SpNewFinRatio1..3, revenue SpNewRev,
     * balance sheet SpNewAsset, ...) of a stock: |>FUN=fun|>CODE=code|>. The live form asks the
     * server's cached tables (CACHE=Y).
     */
    public String buildCommand(String fun, String code) {
        return telegram(fun, "CODE", code, "CACHE", "Y");
    }

    /** The simulated (uncached) form of buildCommand. */
    public String buildSimulatedCommand(String fun, String code) {
        return telegram(fun, "CODE", code);
    }

    /** Same as buildCommand. */
    public String getCommand(String fun, String code) {
        return buildCommand(fun, code);
    }

    /** Same as buildSimulatedCommand. */
    public String getSimulatedCommand(String fun, String code) {
        return buildSimulatedCommand(fun, code);
    }

    /** Same as buildSimulatedCommand. */
    public String query(String fun, String code) {
        return buildSimulatedCommand(fun, code);
    }

    /** Same as buildCommand. */
    public String queryCached(String fun, String code) {
        return buildCommand(fun, code);
    }

    /** Same as buildSimulatedCommand. */
    public String buildSimulatedRequest(String fun, String code) {
        return buildSimulatedCommand(fun, code);
    }

    /** A company-data function with its kind (e.g. the balance sheet's subject set "1" / "2"). */
    public String getFinanceCommand(String fun, String code, String kind) {
        return telegram(fun, "CODE", code, "KIND", kind, "CACHE", "Y");
    }

    /** The simulated (uncached) form of getFinanceCommand. */
    public String getFinanceQuery(String fun, String code, String kind) {
        return telegram(fun, "CODE", code, "KIND", kind);
    }

    /**
     * The volume traded at each price of a code: sortKey "D" lists prices high to low, "d" low
     * to high (the deal-volume page's toggle).
     */
    public String buildDealQuery(String code, String marketType, String sortKey) {
        return telegram("DEAL", "CODE", code, "MARKET", marketType, "SORT", sortKey);
    }

    /** Every deal (tick) of a code today, for the deal volume page (sortType: the page's order). */
    public String buildDealQuery(String code, String sortType) {
        return telegram("TICK", "TYPE", "GETTICK", "CODE", code, "SORT", sortType, "FROM", "0");
    }

    /** Every deal (tick) of a code of the market today; same as buildDealQuery. */
    public String buildDealCommand(String code, String marketType, String sortType) {
        return telegram("TICK", "TYPE", "GETTICK", "MARKET", marketType, "CODE", code, "SORT", sortType, "FROM", "0");
    }

    /** count ticks of a code from index first. */
    public String buildTickQuery(String code, int count, int first) {
        return buildTickQuery("GETTICK", "", code, first, count);
    }

    /** Same as the five-argument buildTickQuery. */
    public String buildTickCommand(String fun, String marketType, String code, int first, int count) {
        return buildTickQuery(fun, marketType, code, first, count);
    }

    /**
     * The underlying stocks that have warrants (WTARGET): by industry code (null for none), by a
     * code or name part, in the given markets. The answer is one "code=name" line per stock.
     */
    public String buildSearchQuery(String industry, String key, String markets) {
        return telegram("WTARGET", "CAT", industry, "KEY", key, "MARKET", markets);
    }

    /**
     * One page of the warrant list (WLIST) for the query: SEC (the securities code: the
     * issuer's), STOCK (an underlying's code), CAT (the product type: an industry code or an
     * issuer's name), TYPE (0 all, 1 call, 2 put), SIDE (the filter's industry, 0 any), DAYS,
     * PRICE and LEVER (the filter's ranges of days left, price and leverage, 0 any), PAGE, SIZE
     * and QTYPE.
     */
    public String buildWarrantRequest(com.drateto.variable.object.WarrantParameter p) {
        return telegram("WLIST", "SEC", p.getSecurities(), "STOCK", p.getQueryStockName(),
                "CAT", p.getProductMarketType(), "TYPE", String.valueOf(p.getType()),
                "SIDE", String.valueOf(p.getSide()), "DAYS", String.valueOf(p.getDays()),
                "PRICE", String.valueOf(p.getLeverage()), "LEVER", String.valueOf(p.getRatio()),
                "PAGE", String.valueOf(p.getPage()), "SIZE", String.valueOf(p.getPCNT()),
                "QTYPE", String.valueOf(p.getSendQRYType()));
    }

    /** The quote of a code with the named fields (buildQuery under the best-five page's name). */
    public String buildStockQuery(String code, String fields) {
        return buildQuery(code, fields);
    }

    /**
     * Ticks of a code from index nextIdx (the classical dot diagram); nextCount 0 or "" for all the
     * rest, date / startTime the day and first time held ("" for today from the open).
     */
    public String buildTickRequest(String code, String marketType, boolean query, String nextIdx,
                                   String startTime, String date, String nextCount) {
        return telegram("TICK", "TYPE", "GETTICK", "MARKET", marketType, "CODE", code, "FROM", nextIdx,
                "COUNT", nextCount == null || nextCount.isEmpty() || nextCount.equals("0") ? null : nextCount,
                "DATE", date, "START", startTime);
    }

    /** Ticks of a code of the overseas markets (11 / 12 / 13); same as buildTickRequest. */
    public String buildMarketTickRequest(boolean query, String code, String marketType, String nextIdx,
                                         String startTime, String date, String nextCount) {
        return buildTickRequest(code, marketType, query, nextIdx, startTime, date, nextCount);
    }

    /**
     * The minute range diagram (RANGE) of a code from start to end (yyyyMMddHHmmss), at most
     * count minutes; kind "1" the minute diagram.
     */
    public String buildRangeRequest(String code, String marketType, String kind, String start, String end, String count) {
        return telegram("RANGE", "CODE", code, "MARKET", marketType, "KIND", kind, "START", start, "END", end, "COUNT", count);
    }

    /** A company-data function of a stock on the quote channel: same as buildSimulatedCommand. */
    public String buildTelegram(String fun, String code) {
        return buildSimulatedCommand(fun, code);
    }

    /** A company-data function of a stock for server "S": same as buildCommand. */
    public String buildServerTelegram(String fun, String code) {
        return buildCommand(fun, code);
    }

    // ---------------------------------------------------------------- risk hedging

    /**
     * The warrants that hedge a holding (WRNTHEDGE): the stock's code, the strategy (2 a long
     * holding, hedged with put warrants; 1 a short one, hedged with call warrants), the expiry
     * range index (0 any), the unit of the quantity (0 lots of 1000 shares, 1 shares), the
     * quantity, the rows per page and the page (from 0).
     */
    public String getRiskHedgingTelegram(String code, String strategy, String dateIndex, String unitIndex,
                                         String quantity, String pageSize, String page) {
        return telegram("WRNTHEDGE", "CODE", code, "TYPE", strategy, "DATE", dateIndex, "UNIT", unitIndex,
                "QTY", quantity, "SIZE", pageSize, "PAGE", page);
    }

    /** Same as getRiskHedgingTelegram. */
    public String getRiskHedgeQuery(String code, String strategy, String dateIndex, String unitIndex,
                                    String quantity, String pageSize, String page) {
        return getRiskHedgingTelegram(code, strategy, dateIndex, unitIndex, quantity, pageSize, page);
    }

    /** A company-data function of a stock for server "S" (published): same as buildCommand. */
    public String buildPayload(String fun, String code) {
        return buildCommand(fun, code);
    }

    /** A company-data function of a stock on the quote channel: same as buildSimulatedCommand. */
    public String createRequest(String fun, String code) {
        return buildSimulatedCommand(fun, code);
    }

    /** A company-data function of a stock for server "S": same as buildCommand. */
    public String createCheckedRequest(String fun, String code) {
        return buildCommand(fun, code);
    }

    /** A company-data function of a stock with a flag (e.g. the journal's "1": coming events). */
    public String buildRequestWithFlag(String fun, String code, String flag) {
        return telegram(fun, "CODE", code, "FLAG", flag);
    }

    /** The form of buildRequestWithFlag for server "S" (cached tables). */
    public String buildSideRequestWithFlag(String fun, String code, String flag) {
        return telegram(fun, "CODE", code, "FLAG", flag, "CACHE", "Y");
    }

    /** A company-data function of a stock for server "S" whose answer is JSON: same as buildCommand. */
    public String buildRawTelegram(String fun, String code) {
        return buildCommand(fun, code);
    }

    /** A company-data function of a stock with a kind for server "S": same as getFinanceCommand. */
    public String buildServerRequest(String fun, String code, String kind) {
        return getFinanceCommand(fun, code, kind);
    }

    /** A company-data function of a stock for server "S": same as buildCommand. */
    public String buildSideRequest(String fun, String code) {
        return buildCommand(fun, code);
    }

    /** A company-data function of a stock on the quote channel: same as buildSimulatedCommand. */
    public String getString(String fun, String code) {
        return buildSimulatedCommand(fun, code);
    }

    /** A company-data function of a stock for server "S": same as buildCommand. */
    public String getStringValue(String fun, String code) {
        return buildCommand(fun, code);
    }

    /** A company-data function of a stock on the quote channel (live): same as buildSimulatedCommand. */
    public String getRealtimeQuery(String fun, String code) {
        return buildSimulatedCommand(fun, code);
    }

    /** A company-data function of a stock for server "S" (cached tables): same as buildCommand. */
    public String getSnapshotQuery(String fun, String code) {
        return buildCommand(fun, code);
    }

    /** A company-data function of a stock for the web form of server "S": same as buildCommand. */
    public String buildWebQuery(String fun, String code) {
        return buildCommand(fun, code);
    }

    /** A company-data function of a stock for server "S": same as buildCommand. */
    public String buildServerQuery(String fun, String code) {
        return buildCommand(fun, code);
    }

    /** A company-data function of a stock on the quote channel (published): same as buildSimulatedCommand. */
    public String buildPublishQuery(String fun, String code) {
        return buildSimulatedCommand(fun, code);
    }

    /**
     * A page of the personal messages of a center (category): page counts from 1 (the service's
     * OFFSET is the page shown before it).
     */
    public String buildPageRequest(String category, String page, String size, String deviceId) {
        int offset;
        try {
            offset = Math.max(0, Integer.parseInt(page.trim()) - 1);
        } catch (RuntimeException e) {
            offset = 0;
        }
        return queryMessageList(com.drateto.variable.object.GlobalConfig.account, category, String.valueOf(offset), size, deviceId);
    }

    /**
     * Deletes the personal messages of a center (serials null) or the ';'-separated serials, for
     * this device and the signed-in session (token).
     */
    public String buildDeleteRequest(String category, String serials, String token) {
        return telegram("MSGDELETE", "CATEGORY", category, "SN", serials, "TOKEN", token,
                "DEVICE", com.drateto.variable.object.DeviceInfo.deviceId);
    }


    /**
     * K bars of a code for the technical diagram: market (market type + product type), frequency
     * N1/N5/N15/N30/N60 (minutes), D, W, M; REVERT "Y" for prices adjusted back for
     * dividends; END "" for the latest bars, else the bars from that bar time on (the update of
     * the bars the page holds, its last bar included); LIMIT the most bars, the latest ("" all).
     */
    public String getTechTelegram(String code, String market, String frequency, String revert, String endDate, String limit) {
        return telegram("TECH", "CODE", code, "MARKET", market, "FREQ", frequency, "REVERT", revert,
                "END", endDate, "LIMIT", limit);
    }

    /** getTechTelegram in the chart page's words: code, market, frequency, revert, end (the bars from then on) and limit. */
    public String buildChartQuery(String code, String market, String frequency, String revert, String end, String limit) {
        return getTechTelegram(code, market, frequency, revert, end, limit);
    }

    /** The simulated-trading service's form of buildChartQuery (the same TECH request; it has no market). */
    public String buildSimulatedQuery(String code, String frequency, String revert, String end, String limit,
                                      boolean compressed) {
        return getTechTelegram(code, "", frequency, revert, end, limit);
    }

    /** getIndicatorTelegram in the chart page's order: code, indicator, frequency, from and to bar time. */
    public String buildIndicatorQuery(String code, String indicator, String frequency, String from, String to) {
        return getIndicatorTelegram(code, indicator, frequency, from, to);
    }

    /**
     * An indicator of a code computed over the bars of a frequency, from one bar time to another
     * (as the K bars name them).
     */
    public String getIndicatorTelegram(String code, String indicator, String frequency, String from, String to) {
        return telegram("INDICATOR", "CODE", code, "ID", indicator, "FREQ", frequency, "FROM", from, "TO", to);
    }

    /**
     * A request of function fun with the parameters (key=value each, keys upper-cased when
     * upperKeys), e.g. ("SpPdaStkOddStay", {type=01}, true) gives "|>FUN=SpPdaStkOddStay|>TYPE=01|>".
     */
    public static String buildRequest(String fun, java.util.Map<String, String> params, boolean upperKeys) {
        java.util.List<String> keyValues = new java.util.ArrayList<String>();
        if (params != null) {
            for (java.util.Map.Entry<String, String> e : new java.util.TreeMap<String, String>(params).entrySet()) {
                keyValues.add(upperKeys ? e.getKey().toUpperCase(java.util.Locale.ROOT) : e.getKey());
                keyValues.add(e.getValue());
            }
        }
        return getInstance().telegram(fun, keyValues.toArray(new String[0]));
    }

    // ---- futures/options order pages

    /** The quotes of every contract of a product (its months, or an option's strikes), first..first+count. */
    public String buildRange(String product, int first, int count, String fields) {
        return telegram("GETRANGE", "CODE", product, "OFFSET", String.valueOf(first),
                "COUNT", String.valueOf(count), "FIELDS", fields);
    }

    /**
     * The style-3 option page's item load: GETSTK of a product, answered with its contracts (from
     * first, count of them, the fields asked) under the GETSTK name the page tells apart.
     */
    public String buildStockQuery(String product, int first, int count, String fields) {
        return telegram("GETSTK", "CODE", product, "OFFSET", String.valueOf(first),
                "COUNT", String.valueOf(count), "FIELDS", fields);
    }

    /** buildRange with every field: the contracts of a product (the futures order page's month list). */
    public String buildListRequest(String product, int first, int count) {
        return buildRange(product, first, count, "");
    }

    /** buildStockQuery under the name the option page uses: GETSTK of a product, answered with its contracts. */
    public String buildListRequest(String product, int first, int count, String fields) {
        return buildStockQuery(product, first, count, fields);
    }

    /** buildRange under the name the futures order page of order style 2 uses (the contracts of a product, fields asked). */
    public String getStockRangeRequest(String product, String fields, int first, int count) {
        return buildRange(product, first, count, fields);
    }

    /** getStockTelegram (GETSTK, its answer told apart by name) under the name the futures order page of order style 2 uses. */
    public String getStockRequest(String code) {
        return getStockTelegram(code);
    }

    /** A product file (name) of the quote server: the option months and strikes; version and date of the copy held. */
    public String buildValue(String name, String version, String date, String extra) {
        return telegram("GETFILE", "NAME", name, "VER", version, "DATE", date, "EXT", extra);
    }

    /** A company-data function of a stock on the quote channel: same as buildSimulatedCommand. */
    public String buildPublishCommand(String fun, String code) {
        return buildSimulatedCommand(fun, code);
    }

    /** A company-data function of a stock for server "S" (cached tables): same as buildCommand. */
    public String buildQueryCommand(String fun, String code) {
        return buildCommand(fun, code);
    }

    /**
     * The minute diagram (NC) of a code: all of today's minutes when times, date, count and from
     * are empty, else the minutes from point index from on (an update of the data the app holds,
     * whose session times, trade date and minute count it sends back). compressed asks for a
     * gzip body when the server can.
     */
    public String buildNcRequest(boolean compressed, String code, String market, String times, String date,
                                 String count, String from) {
        return telegram("NC", "CODE", code, "MARKET", market, "TIMES", times, "DATE", date, "COUNT", count,
                "FROM", from, "ZIP", compressed ? "Y" : "N");
    }

    /** Same as buildNcRequest (the name the RT diagram uses). */
    public String buildNCRequest(boolean compressed, String code, String market, String times, String date,
                                 String count, String from) {
        return buildNcRequest(compressed, code, market, times, date, count, from);
    }

    /** Same as buildNcRequest (the name the odd-lot diagram uses). */
    public String buildRequest(boolean compressed, String code, String market, String times, String date,
                               String count, String from) {
        return buildNcRequest(compressed, code, market, times, date, count, from);
    }

    /**
     * The long-range line chart (CHART2) of a code: type D / W / M points, revert "Y" for
     * adjusted prices, end ("" the latest) and range (e.g. 1M, 3M, 1Y).
     */
    public String buildChartRequest(String code, String market, String type, String revert, String end,
                                    String range, boolean compressed) {
        return telegram("CHART2", "CODE", code, "MARKET", market, "TYPE", type, "REVERT", revert, "END", end,
                "RANGE", range, "ZIP", compressed ? "Y" : "N");
    }

    /** Same as buildChartRequest (the name the RT diagram uses). */
    public String buildChart2Request(String code, String market, String type, String revert, String end,
                                     String range, boolean compressed) {
        return buildChartRequest(code, market, type, revert, end, range, compressed);
    }

    /**
     * The simulated-trading quote service's form of the diagram requests: kind "1" the minute
     * diagram from start (yyyyMMddHHmmss), "6" the long-range chart over range.
     */
    public String buildSimulatedRequest(String code, String kind, String revert, String start, String range,
                                        boolean compressed) {
        if ("6".equals(kind)) {
            return buildChartRequest(code, "", "D", revert, "", range, compressed);
        }
        return buildNcRequest(compressed, code, "", "", start.length() >= 8 ? start.substring(0, 8) : "", "", "");
    }

    /** Same as buildSimulatedRequest (the name the odd-lot diagram uses). */
    public String buildSpecialRequest(String code, String kind, String revert, String start, String range,
                                      boolean compressed) {
        return buildSimulatedRequest(code, kind, revert, start, range, compressed);
    }

    /** A company-data function of a stock for server "S" (its list form): same as buildCommand. */
    public String buildRequestList(String fun, String code) {
        return buildCommand(fun, code);
    }

    /** A company-data function of a stock with its kind, for server "S": same as getFinanceCommand. */
    public String getString(String fun, String code, String kind) {
        return getFinanceCommand(fun, code, kind);
    }

    /** A company-data function of a stock for server "S" (cached tables): same as buildCommand. */
    public String buildServerCommand(String fun, String code) {
        return buildCommand(fun, code);
    }

    /** Same as updateGroup, with the arguments in the watch list's order. */
    public String updateCustomGroup(android.content.Context context, String account, String token,
                                    String groupData, String symbolData) {
        return updateGroup(context, account, token, groupData, symbolData);
    }

    /** A company-data function of a stock with its kind, on the quote channel: same as getFinanceQuery. */
    public String buildCommand(String fun, String code, String kind) {
        return getFinanceQuery(fun, code, kind);
    }

    /** A company-data function of a stock with its kind, for server "S": same as getFinanceCommand. */
    public String buildDirectCommand(String fun, String code, String kind) {
        return getFinanceCommand(fun, code, kind);
    }

    /** The five-day trend (TREND) of a code. */
    public String buildTrendRequest(String code) {
        return telegram("TREND", "CODE", code, "DAYS", "5");
    }
    /** Quote of comma-separated codes limited to fields (null for all); same as buildQuery. */
    public String queryStocks(String codes, String fields) {
        return buildQuery(codes, fields);
    }

    /** A company-data function of a stock for server "S" (cached tables): same as buildCommand. */
    public String buildTypedCommand(String fun, String code) {
        return buildCommand(fun, code);
    }

    /** A company-data function of a stock with its kind, on the quote channel: same as getFinanceQuery. */
    public String buildSubscribeRequest(String fun, String code, String kind) {
        return getFinanceQuery(fun, code, kind);
    }

    /** A company-data function of a stock with its kind, for server "S": same as getFinanceCommand. */
    public String buildPublishRequest(String fun, String code, String kind) {
        return getFinanceCommand(fun, code, kind);
    }

    /** A company-data function of a stock on the quote channel: same as buildSimulatedCommand. */
    public String buildSpTelegram(String fun, String code) {
        return buildSimulatedCommand(fun, code);
    }

    // ---- overseas futures speed order

    /** A file of the trade server's folders (GETFILE; the answer carries the file under that name). */
    public String buildFilePath(String name, String version, String path, String extension) {
        return telegram("GETFILE", "NAME", name, "VER", version, "PATH", path, "EXT", extension);
    }

    /** The quote of one code, followed from now on (SUBSCRIBE, added to the codes followed). */
    public String buildSubscribeRequest(String code) {
        return buildSubscribeRequest(code, false);
    }

    /** Stops the pushes of comma-separated codes (the related products' quotes): buildUnsubscribeRequest. */
    public String buildUnregister(String codes) {
        return buildUnsubscribeRequest(codes);
    }

    /** The months of a stock's options (OPTEX of the product, from offset, count rows, month filter). */
    public String buildOptionMonths(String productId, int offset, int count, String month) {
        return buildOptionQuery(productId, offset, count, month);
    }

    /** A page of a feature (a market's futures list) as a quote list: buildMarketQuery. */
    public String buildFeatureList(String feature, int page, int pageSize) {
        return buildMarketQuery(feature, page, pageSize);
    }

    /** A company-data function of a stock with its kind, on the quote channel: same as getFinanceQuery. */
    public String buildTypedQuery(String fun, String code, String kind) {
        return getFinanceQuery(fun, code, kind);
    }

    /** Same as getStockInfo: the quote of a code. */
    public String buildStockInfo(String code) {
        return getStockInfo(code);
    }

    // ---------------------------------------------------------------- finance list (big quote)

    /** The quotes of codes ("2330,2317,") with the wanted field set (null: all): buildQuery. */
    public String queryQuotes(String codes, String fields) {
        return buildQuery(codes, fields);
    }

    /** A one-day diagram request (buildNcRequest) under the finance list's name. */
    public String queryNC(boolean compressed, String code, String market, String times, String date,
                          String count, String from) {
        return buildNcRequest(compressed, code, market, times, date, count, from);
    }

    /** One page of a market's items with the wanted field set (buildPageQuery). */
    public String queryMarketFields(String market, String fields, int page, int pageSize) {
        return buildPageQuery(market, fields, page, pageSize);
    }

    /** updateGroup under the viewpager list's name (the account's groups after an edit). */
    public String buildGroupUpdate(android.content.Context context, String account, String token,
                                   String groupData, String symbolData) {
        return updateGroup(context, account, token, groupData, symbolData);
    }

    /**
     * A setting file of the login flow: its code, the version held, the signature of the copy
     * held and the memo (FILE; the server answers STATUS 0 when the copy is current).
     */
    public String buildRequest(String fileCode, String version, String sign, String memo) {
        return telegram("FILE", "NAME", fileCode, "VER", version, "SIGN", sign, "MEMO", memo);
    }
}
