/*
 * Builds request telegrams as plain strings. Each public builder first adds the shared header from
 * buildHeader, then its own key=value fields, each introduced by "|>", and ends with a trailing
 * "|>". Every method is static and keeps no state. The long request time is formatted by
 * AppUtils.formatTime(reqTime, true) and feeds both SNO and TIME. Besides their arguments, the
 * builders read two shared sources at call time: the GENKEY flag on the ACCInfo singleton for the
 * E2001, F2001 and S2001 telegrams, and the ORG code from TelegramBuilder2 for every header. The
 * three speed-order query helpers only delegate to the S3083, S3086 and S3087 builders.
 */
package com.drateto.securities.object;

import android.text.TextUtils;

import com.drateto.securities.utility.AppUtils;

public class TelegramBuilder {

    public TelegramBuilder() {
    }

    /**
     * The body here matches F2001 and S2001 field for field, and only FUN differs, so a layout
     * change has to be made in all three. userInfo and tradeInfo must be non-null, because their
     * getters are called directly.
     */
    public static String buildE2001Request(String bId, String ac, String tempPW,
                                               long reqTime, UserInfo userInfo, TradeInfo tradeInfo) {

        StringBuffer sb = new StringBuffer();
        sb.append(buildHeader("E2001", bId, ac,
                AppUtils.formatTime(reqTime, true), userInfo));
        sb.append("|>ORDERNO=").append(nullToEmpty(tradeInfo.getOrderNo()));
        sb.append("|>RAWDATA=").append(nullToEmpty(tradeInfo.getRawData()));
        sb.append("|>SIGN=").append(nullToEmpty(tradeInfo.getSign()));
        sb.append("|>CN=").append(nullToEmpty(tradeInfo.getCn()));
        sb.append("|>SN=").append(nullToEmpty(tradeInfo.getSn()));
        // CATYPE is appended as-is, and StringBuffer.append writes a null String as the text null,
        // unlike the fields wrapped in nullToEmpty.
        sb.append("|>CATYPE=").append(userInfo.getCaType());
        // The ACCInfo singleton's flag is read at this call, so the value in force when the string
        // is built decides between Y and N.
        sb.append("|>GENKEY=").append(
                ACCInfo.getInstance().isGenkeyMode ? "Y" : "N");
        sb.append("|>SIGNDATE=").append(nullToEmpty(tradeInfo.signDate));
        sb.append("|>B1=").append(nullToEmpty(tempPW));
        // With the header starting at "|>FUN=", every telegram both starts and ends with "|>".
        sb.append("|>");

        return sb.toString();
    }

    public static String buildE3083Request(String bId, String ac,
                                                long reqTime, String productId, String date, UserInfo userInfo) {

        StringBuffer sb = new StringBuffer();
        sb.append(buildHeader("E3083", bId, ac,
                AppUtils.formatTime(reqTime, true), userInfo));
        sb.append("|>STOCKID=").append(productId);
        sb.append("|>DATE=").append(date);
        // E3083 and E3084 differ only in FUN. Both keep the STPRICE and CAPU keys but always leave
        // them empty, whereas E3085 fills them from its arguments.
        sb.append("|>STPRICE=").append("");
        sb.append("|>CAPU=").append("");
        sb.append("|>");

        return sb.toString();
    }

    public static String buildE3084Request(String bId, String ac,
                                                long reqTime, String productId, String date, UserInfo userInfo) {

        StringBuffer sb = new StringBuffer();
        sb.append(buildHeader("E3084", bId, ac,
                AppUtils.formatTime(reqTime, true), userInfo));
        sb.append("|>STOCKID=").append(productId);
        sb.append("|>DATE=").append(date);
        sb.append("|>STPRICE=").append("");
        sb.append("|>CAPU=").append("");
        sb.append("|>");

        return sb.toString();
    }

    public static String buildE3085Request(String bId, String ac,
                                                long reqTime, String productId, String date, String strikePrice,
                                                String capu, String q14, UserInfo userInfo) {

        StringBuffer sb = new StringBuffer();
        sb.append(buildHeader("E3085", bId, ac,
                AppUtils.formatTime(reqTime, true), userInfo));
        sb.append("|>STOCKID=").append(productId);
        sb.append("|>DATE=").append(date);
        // TextUtils.isEmpty turns both null and "" into an empty value. For example, strikePrice
        // null with capu "C" gives "|>STPRICE=|>CAPU=C". capu is sent raw here, while the F
        // builders pass it through toOptionType.
        sb.append("|>STPRICE=").append(TextUtils.isEmpty(strikePrice) ? "" : strikePrice);
        sb.append("|>CAPU=").append(TextUtils.isEmpty(capu) ? "" : capu);
        sb.append("|>Q14=").append(q14);
        sb.append("|>");

        return sb.toString();
    }

    public static String buildE3087Request(String bId, String ac,
                                                long reqTime, UserInfo userInfo) {

        StringBuffer sb = new StringBuffer();
        sb.append(buildHeader("E3087", bId, ac,
                AppUtils.formatTime(reqTime, true), userInfo));
        // E3087 has no body fields: the telegram is just the header plus the closing marker.
        sb.append("|>");

        return sb.toString();
    }

    /**
     * Same body as E2001 and S2001, under FUN F2001.
     */
    public static String buildF2001Request(String bId, String ac, String tempPW,
                                               long reqTime, UserInfo userInfo, TradeInfo tradeInfo) {

        StringBuffer sb = new StringBuffer();
        sb.append(buildHeader("F2001", bId, ac,
                AppUtils.formatTime(reqTime, true), userInfo));
        sb.append("|>ORDERNO=").append(nullToEmpty(tradeInfo.getOrderNo()));
        sb.append("|>RAWDATA=").append(nullToEmpty(tradeInfo.getRawData()));
        sb.append("|>SIGN=").append(nullToEmpty(tradeInfo.getSign()));
        sb.append("|>CN=").append(nullToEmpty(tradeInfo.getCn()));
        sb.append("|>SN=").append(nullToEmpty(tradeInfo.getSn()));
        sb.append("|>CATYPE=").append(userInfo.getCaType());
        sb.append("|>GENKEY=").append(
                ACCInfo.getInstance().isGenkeyMode ? "Y" : "N");
        sb.append("|>SIGNDATE=").append(nullToEmpty(tradeInfo.signDate));
        sb.append("|>B1=").append(nullToEmpty(tempPW));
        sb.append("|>");

        return sb.toString();
    }

    public static String buildF3083Request(String bId, String ac,
                                                long reqTime, String futureId, UserInfo userInfo, TradeInfo tradeInfo) {

        StringBuffer sb = new StringBuffer();
        sb.append(buildHeader("F3083", bId, ac,
                AppUtils.formatTime(reqTime, true), userInfo));
        sb.append("|>STOCKID=").append(futureId);
        // Date, price and option side come from tradeInfo rather than from arguments. getCapu()
        // must be non-null, because toOptionType calls equals on it.
        sb.append("|>DATE=").append(tradeInfo.getDate());
        sb.append("|>STPRICE=").append(tradeInfo.getPrice());
        // For example, "C" or "c" gives CAPU=1, "P" gives CAPU=2, and "F" gives an empty CAPU.
        sb.append("|>CAPU=").append(toOptionType(tradeInfo.getCapu()));
        sb.append("|>");

        return sb.toString();
    }

    public static String buildF3085Request(String bId, String ac,
                                                long reqTime, String stockId, String date, String strikePrice,
                                                String capu, String optionsType, String q14, UserInfo userInfo) {

        StringBuffer sb = new StringBuffer();
        sb.append(buildHeader("F3085", bId, ac,
                AppUtils.formatTime(reqTime, true), userInfo));
        sb.append("|>STOCKID=").append(stockId);
        sb.append("|>DATE=").append(date);
        sb.append("|>STPRICE=").append(strikePrice);
        // Unlike E3085, STPRICE is sent unchecked, and a null strike price would appear as the
        // text null. The side code is converted here, and TYPE carries optionsType.
        sb.append("|>CAPU=").append(toOptionType(capu));
        sb.append("|>TYPE=").append(optionsType);
        sb.append("|>Q14=").append(q14);
        sb.append("|>");

        return sb.toString();
    }

    public static String buildF3087Request(String bId, String ac,
                                                long reqTime, String optionsType, UserInfo userInfo) {

        StringBuffer sb = new StringBuffer();
        sb.append(buildHeader("F3087", bId, ac,
                AppUtils.formatTime(reqTime, true), userInfo));
        // TYPE is the only body field of F3087.
        sb.append("|>TYPE=").append(optionsType);
        sb.append("|>");

        return sb.toString();
    }

    public static String buildF3184Request(String bId, String ac,
                                                long reqTime, String optionsId, UserInfo userInfo, TradeInfo tradeInfo) {

        StringBuffer sb = new StringBuffer();
        sb.append(buildHeader("F3184", bId, ac,
                AppUtils.formatTime(reqTime, true), userInfo));
        // Apart from FUN, the body matches F3083.
        sb.append("|>STOCKID=").append(optionsId);
        sb.append("|>DATE=").append(tradeInfo.getDate());
        sb.append("|>STPRICE=").append(tradeInfo.getPrice());
        sb.append("|>CAPU=").append(toOptionType(tradeInfo.getCapu()));
        sb.append("|>");

        return sb.toString();
    }

    public static String buildS2001Request(String bId, String ac, String tempPW,
                                           long reqTime, UserInfo userInfo, TradeInfo tradeInfo) {

        StringBuffer sb = new StringBuffer();

        // Same body as E2001 and F2001, under FUN S2001.
        sb.append(buildHeader("S2001", bId, ac,
                AppUtils.formatTime(reqTime, true), userInfo));
        sb.append("|>ORDERNO=").append(nullToEmpty(tradeInfo.getOrderNo()));
        sb.append("|>RAWDATA=").append(nullToEmpty(tradeInfo.getRawData()));
        sb.append("|>SIGN=").append(nullToEmpty(tradeInfo.getSign()));
        sb.append("|>CN=").append(nullToEmpty(tradeInfo.getCn()));
        sb.append("|>SN=").append(nullToEmpty(tradeInfo.getSn()));
        sb.append("|>CATYPE=").append(userInfo.getCaType());
        sb.append("|>GENKEY=").append(
                ACCInfo.getInstance().isGenkeyMode ? "Y" : "N");
        sb.append("|>SIGNDATE=").append(nullToEmpty(tradeInfo.signDate));
        sb.append("|>B1=").append(nullToEmpty(tempPW));
        sb.append("|>");

        return sb.toString();
    }


    public static String buildS3083Request(String bId, String ac,
                                           long reqTime, String stockId, UserInfo userInfo) {

        StringBuffer sb = new StringBuffer();
        sb.append(buildHeader("S3083", bId, ac,
                AppUtils.formatTime(reqTime, true), userInfo));
        sb.append("|>STOCKID=").append(stockId);
        // Null and empty keys both become an empty KEY value.
        sb.append("|>KEY=").append(TextUtils.isEmpty(userInfo.getKey()) ? "": userInfo.getKey());
        sb.append("|>");

        return sb.toString();
    }

    /** The speed order's inventory query of one stock (S3083). */
    public static String buildInventoryQuery(String bId, String ac, long key, String stockId, UserInfo userInfo) {
        // key is passed on as reqTime, so it is formatted into TIME and SNO rather than sent as a
        // field. The KEY field of S3083 comes from userInfo instead.
        return buildS3083Request(bId, ac, key, stockId, userInfo);
    }

    /** The speed order's unrealized profit query of one stock (S3086). */
    public static String buildUnrealizedProfitQuery(String bId, String ac, long key, String stockId,
            UserInfo userInfo) {
        // As above, key becomes the request time of the S3086 telegram.
        return buildS3086Request(bId, ac, key, stockId, userInfo);
    }

    /** The speed order's realized profit query of one stock (S3087). */
    public static String buildRealizedProfitQuery(String bId, String ac, long key, String stockId,
            UserInfo userInfo) {
        // key becomes the request time of the S3087 telegram.
        return buildS3087Request(bId, ac, key, stockId, userInfo);
    }

    public static String buildS3085Request(String bId, String ac,
                                           long reqTime, String stockid, String type, UserInfo userInfo) {

        StringBuffer sb = new StringBuffer();
        sb.append(buildHeader("S3085", bId, ac,
                AppUtils.formatTime(reqTime, true), userInfo));
        sb.append("|>STOCKID=").append(stockid);
        // type is sent under Q14.
        sb.append("|>Q14=").append(type);
        sb.append("|>");

        return sb.toString();
    }


    public static String buildS3086Request(String bId, String ac,
                                           long reqTime,String cityId, UserInfo userInfo) {

        StringBuffer sb = new StringBuffer();
        sb.append(buildHeader("S3086", bId, ac,
                AppUtils.formatTime(reqTime, true), userInfo));
        // S3086 and S3087 share this one-field body and differ only in FUN.
        sb.append("|>STOCKID=").append(cityId);
        sb.append("|>");

        return sb.toString();
    }

    public static String buildS3087Request(String bId, String ac,
                                           long reqTime,String tid, UserInfo userInfo) {

        StringBuffer sb = new StringBuffer();
        sb.append(buildHeader("S3087", bId, ac,
                AppUtils.formatTime(reqTime, true), userInfo));
        sb.append("|>STOCKID=").append(tid);
        sb.append("|>");

        return sb.toString();
    }


    /**
     * Maps "F" to an empty code, "C" to "1" and "P" to "2"; other values pass through.
     */
    private static String toOptionType(String buySell) {
        String t = buySell;
        // "F" must match exactly, while "C" and "P" match in either case, so "f" passes through
        // unchanged but "c" becomes "1". A null argument throws NullPointerException here.
        if (buySell.equals("F")) {
            t = "";
        } else if (buySell.equalsIgnoreCase("C")) {
            t = "1";
        } else if (buySell.equalsIgnoreCase("P")) {
            t = "2";
        }

        return t;
    }

    /**
     * Builds the header fields shared by every request.
     */
    private static String buildHeader(String funId, String bId, String ac, String time,
                                           UserInfo userInfo){

        StringBuffer sb = new StringBuffer();
        sb.append("|>FUN=").append(funId);
        // SNO is plain concatenation. For example, account A1, funId S3086 and time T give
        // A1S3086T. A null time would show up here as the text null, while TIME below maps it to
        // empty.
        sb.append("|>SNO=").append(userInfo.getAccountId() + funId + time);
        sb.append("|>BID=").append(bId);
        sb.append("|>AC=").append(ac);
        sb.append("|>PERSONALID=").append(userInfo.getAccountId());
        sb.append("|>PWD=").append(userInfo.getMP());
        sb.append("|>CLIENTIP=").append(userInfo.getIp());
        sb.append("|>TIME=").append(nullToEmpty(time));
        // Fetched from TelegramBuilder2 on every call, not cached.
        sb.append("|>ORG=").append(TelegramBuilder2.getOrgCode());
        return sb.toString();
    }

    /**
     * Turns a missing optional value into an empty one instead of the text null that
     * StringBuffer.append would write.
     */
    private static String nullToEmpty(String string) {
        return (string == null) ? "" : string;
    }
}
