package com.drateto.variable.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One quoted item (stock, index, future, option, foreign stock) as the quote service sends it.
 * Every value is kept as the text the server sent (prices keep their decimals); a field the
 * server did not send stays null. error is set when the server has no data for the code (the
 * screens then show their own message), errorMessage is the text a screen chose to show for it.
 *
 * a and q are the code and name under the names some screens read them by; ParserTelegram and
 * setCode / setName keep each pair equal.
 *
 * Codes: domestic codes as they are ("2330", index "POW00"); foreign codes with their market
 * suffix ("AAPL.US", "00700.HK", "600000.SH", "000001.SZ"); overseas futures with "/"; odd-lot
 * quotes of a code with ".OD".
 */
public class STKItem implements Parcelable, Cloneable {
    /** Codes always drawn as a dot diagram (no continuous trading); filled from the code table. */
    public static String[] tickCodes = new String[0];

    public String code;
    /** The code under the name the stock information menu reads; setCode keeps it equal to code. */
    public String id;
    public String name;
    /** The name as list rows show it; setName keeps it equal to name. */
    public String itemName;
    /** Further names of the item (e.g. an English name), when the quote carries them. */
    public String[] name2;
    /**
     * Fields a push changed and a list has not yet flashed (DEAL, RANGE -> new value); lists
     * remove a key once they showed it. The same map under the names the list pages use.
     */
    public java.util.HashMap<String, String> changedFields = new java.util.HashMap<String, String>();
    public java.util.HashMap<String, String> changedKeys = changedFields;
    public java.util.HashMap<String, String> updateKeys = changedFields;
    /** The name under which the international lists keep an item (setName keeps it equal to name). */
    public String symbol;
    /** Market name: TW, SH, SZ, HK, US. */
    public String market;
    /** Market type code: "01" listed, "02" OTC, "03" futures, "04" options, "CN", "HK", "US". */
    public String marketType;
    /** Sub type; "ZZ" marks an index. */
    public String subType;
    public String type;
    public String itemType;
    public String productType;
    /** The order kind the trade side uses for the item (the news pages' trade buttons). */
    public String tradeType;
    /** The trading unit the trade side orders the item in. */
    public String tradeUnit;
    /** The item's report data as the report page loaded it (TDATA text); null until loaded. */
    public String detail;
    public String currencyName;
    public String unit;

    public String deal;
    public String dealPrice;
    public String yClose;
    public String yesterdayClose;
    public String refPrice;
    public String referencePrice;
    public String open;
    public String high;
    public String low;
    public String buy;
    public String sell;
    public String volume;
    public String singleVolume;
    public String amount;
    /** Change against yClose, signed text ("+5.00", "-1.50", "0.00"). */
    public String updnPrice;
    public String upDownPrice;
    /** Change in percent of yClose, signed text with two decimals. */
    public String range;
    /** "+" up, "-" down, " " unchanged; "U"/"D" at the limit. */
    public String upDnFlag;
    public String updnFlag;
    public String upPrice;
    public String upLimit;
    /** The best bid / ask and their volumes (the order pages' names; set with buy / sell). */
    public String buyPrice;
    public String sellPrice;
    public String buyVolume;
    public String sellVolume;
    /** Overseas contracts: the contract's name, its short code and its price scale (decimal places). */
    public String contractName;
    public String shortCode;
    public String scale;
    public String downPrice;
    public String downLimit;
    public String oddLotDeal;
    /** Derivatives: the underlying's value, the index value and the unit ratio (UA, INDEX, RATIO). */
    public String uaValue;
    public String indexValue;
    public String unitRatio;

    /** yyyyMMdd of the quote. */
    public String date;
    public String hour;
    public String minute;
    public String second;
    /** HHmmss of the quote. */
    public String time;

    public String error;
    public String errorMessage;

    // Further quote fields, as the quote service names them (ParserTelegram fills the aliases).
    /** Reference price (= yClose). */
    public String reference;
    /** Last price (= deal). */
    public String currentPrice;
    /** Volume of the last trade (= singleVolume). */
    public String dealVolume;
    /** Volume of the day (= volume). */
    public String accumulatedVolume;
    /** Number of trades of the day. */
    public String dealCount;
    public String averagePrice;
    public String buyAverage;
    public String sellAverage;
    /** Volume traded at the bid / at the ask. */
    public String insideVolume;
    public String outsideVolume;
    /** Sub type under its other names (= subType). */
    public String marketSubType;
    public String marketCode;
    public String stockType;
    public String category;
    public String alertType;
    /** Price scale denominator (fractional prices), null for decimal prices. */
    public String denominator;
    /** Bit fields sent as decimal text (read with Long.valueOf). */
    public String flags;
    public String tradeFlags;
    public String statusFlags;
    /** The quote status bits of an option (0x100: before the match), as a number text. */
    public String status;
    /** Warning signal of the item ("0" or empty: none). */
    public String signalCode;
    /** Warning text of the item (e.g. an attention notice), null when none. */
    public String warning;
    /** Text a TV list shows for the item's name (name with its show type), null for the name. */
    public String displayText;
    // further names of quote fields some lists read (ParserTelegram keeps them equal)
    public String upDownRange;
    public String upDownFlag;
    public String upDownSign;
    public String openPrice;
    public String highPrice;
    public String lowPrice;
    public String upLimitPrice;
    public String downLimitPrice;
    public String upperLimit;
    public String lowerLimit;
    /** yyyyMMddHHmmss of the quote; tradeTime HHmmss of the last trade. */
    public String dateTime;
    public String tradeTime;
    public String timeHour;
    public String timeMinute;
    public String timeSecond;

    /** Extra per-market values (I_E2, I_E3, ...); extraData is the same Bundle. */
    public android.os.Bundle extras = new android.os.Bundle();

    /** The name split over two lines for narrow rows, or null to show the name as it is. */
    public String[] nameLines;

    /** The limit prices under the names the classical pages use (set with upPrice / downPrice). */
    public String limitUp;
    public String limitDown;

    /** The quote keys the last telegram of this item brought (true for each), e.g. DEAL. */
    public android.os.Bundle pushFlags;
    public android.os.Bundle extraData = extras;
    /** Ticks as {time, price, volume, buy, sell} rows (ParserTelegram.parseTicks). */
    public java.util.ArrayList<String[]> ticks;
    public java.util.ArrayList<String[]> oddTicks;

    // Names the easy and TV pages read the same values by (ParserTelegram fills them).
    /** The deal price (deal). */
    public String price;
    /** The change (updnPrice). */
    public String upDown;
    public String upDnPrice;
    /** The reference price (yClose). */
    public String basePrice;
    /** Month and day of date ("MM", "dd"). */
    public String month;
    public String day;
    /** Traded amount as shown (amount). */
    public String dealAmount;
    /** The item's type (type). */
    public String typeCode;
    /** Volume as a share of the largest volume shown, in tenths of a percent (0 to 1000). */
    public String volumeRatio;

    // Best five, in/out volume and the names the detail pages read
    /** Best five bid prices, best first, comma separated (B1..B5). */
    public String bestBuyPrices;
    /** Volumes of the best five bids (BV1..BV5). */
    public String bestBuyVolumes;
    /** Best five ask prices, best first (S1..S5). */
    public String bestSellPrices;
    /** Volumes of the best five asks (SV1..SV5). */
    public String bestSellVolumes;
    /** Volume traded at the bid (inside) and at the ask (outside). */
    public String inVolume;
    public String outVolume;
    /** The sub type (SUB, "ZZ" an index) as the order page and the in/out bar read it ("" after fillOrderFields when none). */
    public String stockSubType;
    /** The detail quote's names: the error (ERROR), the trade date (DATE), the count of trades an index row shows (CNT) and a future's open interest (OI). */
    public String errorInfo;
    public String tradeDate;
    public String calCount;
    public String noEqValue;
    /** The detail information a detail page fetched for the item (null until it did). */
    public String detailInfo;
    /** The time of the last odd-lot trade (ODDTIME, "HHmmss"), split. */
    public String oddLotHour;
    public String oddLotMinute;
    public String oddLotSecond;
    /** The item's function flags under the odd-lot page's name (FLAGS; bit 14 = odd-lot trading). */
    public String supportFlags;
    /** The bid and ask under the piecemeal-deal page's names ("-" when the quote has none). */
    public String buyValue;
    /** The item's type as the TV group list resolved it (PropertyLoader.resolveType). */
    public String typeInfo;
    public String sellValue;
    /** The price alerts set on the item (code -> its conditions, as ParserTelegram.parseAlert gives them), null until asked. */
    public java.io.Serializable alertData;
    /** A triggered alert's text and its flags (ALERT_MSG, ALERT_FLAGS of a push); null when none. */
    public String alertMessage;
    public String alertFlags;
    /** The quote's status code under the quote page's name ("999999": redraw whole). */
    public String dealStatus;
    /** The closing price (the deal once the market closed; CLOSE). */
    public String closePrice;
    /** The best price mark of a limit quote ("*" the bid is at the up limit, "/" the ask at the down limit). */
    public String limitMark;
    /** Volume the day is expected to reach at the current pace (worked out by StockItemUtil). */
    public String forecastVolume;
    /** Orders (counts) at the bid and at the ask. */
    public String buyCount;
    public String sellCount;
    /** Futures' open interest and settlement price; a company's capital. */
    public String openInterest;
    public String settlement;
    public String capital;
    /** The item's kind flag ("ZZ": an index, which has no best five). */
    public String flag;
    /** The exchange code (the market's "ZZ" marks an index). */
    public String exchange;
    /** A notice the page shows instead of the item (e.g. why it has no quote). */
    public String displayName;
    /** Why the item cannot be ordered now (e.g. a trading halt), null or empty when it can. */
    public String notice;

    /** The option order pages' names: best ask / bid, currency, limit prices, the function flags (FLAGS). */
    public String askPrice;
    public String bidPrice;
    public String currencyCode;
    public String limitUpPrice;
    public String limitDownPrice;
    public String profile;
    /** The contract month as the option chooser shows it (null: the month itself). */
    public String displayMonth;
    /** The best five as price rows, asks from the fifth down, then bids: {price, bid volume, ask volume}. */
    public java.util.ArrayList<String[]> priceList;

    /** Indexes show their name alone (their code means nothing to the user). */
    public static boolean showsNameOnly(STKItem item) {
        return isIndex(item);
    }

    /** Overseas futures (codes with "/") hide their code. */
    public static boolean hidesCode(STKItem item) {
        return item != null && item.code != null && item.code.contains("/");
    }

    /** Items without a code of their own (an empty code) leave it out. */
    public static boolean omitsCode(STKItem item) {
        return item != null && (item.code == null || item.code.length() == 0);
    }

    /** Ticks a push carried for the item (tick rows, see TickData), newest first; null when none. */
    public java.util.ArrayList<String[]> tickList;
    public java.util.ArrayList<String[]> oddLotTickList;
    /** Price / volume rows a push carried for the deal-volume page; null when none. */
    public java.util.ArrayList<String[]> dealList;
    /** Shares per lot of the item ("1000" for TW stocks); same as unit when the server sends it. */
    public String volumeUnit;
    /** A special quote (e.g. a broker's own) the item carries; null for an ordinary quote. */
    public String specialData;

    /** The item in one line for logs (code, name, market, type). */
    public String describe() {
        return code + " " + name + " " + marketType + "/" + type;
    }

    /** The change, its percent and its sign ("+", "-", " ") under the price frame's names. */
    public String change;
    public String changePercent;
    public String changeSign;
    /** The error the quote came with (ERROR), under the price frame's name; null for a quote. */
    public String errorState;
    /** The status code of the quote (e.g. "999999": the frame is redrawn whole). */
    public String statusCode;
    /** The value the detail's top frame shows instead of the price (an index's points); "0" or null for none. */
    public String topQuoteValue;
    /** The price step the change is shown in; null for the market's own. */
    public String priceUnit;

    /** The best five bid prices (empty entries for missing levels), never null. */
    public String[] getBestBuyPrices() {
        return splitLevels(bestBuyPrices);
    }

    public String[] getBestBuyVolumes() {
        return splitLevels(bestBuyVolumes);
    }

    public String[] getBestSellPrices() {
        return splitLevels(bestSellPrices);
    }

    public String[] getBestSellVolumes() {
        return splitLevels(bestSellVolumes);
    }

    /** The odd-lot quote's best five bid prices (as getBestBuyPrices), never null. */
    public String[] getOddBestBuyPrices() {
        return splitLevels(oddBestBuyPrices);
    }

    public String[] getOddBestBuyVolumes() {
        return splitLevels(oddBestBuyVolumes);
    }

    public String[] getOddBestSellPrices() {
        return splitLevels(oddBestSellPrices);
    }

    public String[] getOddBestSellVolumes() {
        return splitLevels(oddBestSellVolumes);
    }

    private static String[] splitLevels(String list) {
        String[] out = new String[] {"", "", "", "", ""};
        if (list != null) {
            String[] parts = list.split(",", -1);
            for (int i = 0; i < parts.length && i < out.length; i++) {
                out[i] = parts[i].trim();
            }
        }
        return out;
    }

    public STKItem() {
    }

    public STKItem(String code, String name) {
        setCode(code);
        setName(name);
    }

    public void setCode(String code) {
        this.code = code;
        this.id = code;
    }

    public void setName(String name) {
        this.name = name;
        this.symbol = name;
        this.itemName = name;
    }

    /** Fills hour, minute, second and time from "HHmmss" or "HH:mm:ss". */
    public void setTime(String hhmmss) {
        if (hhmmss == null) {
            return;
        }
        String t = hhmmss.replace(":", "");
        this.time = t;
        this.tradeTime = t;
        if (t.length() >= 6) {
            hour = t.substring(0, 2);
            minute = t.substring(2, 4);
            second = t.substring(4, 6);
        } else if (t.length() >= 4) {
            hour = t.substring(0, 2);
            minute = t.substring(2, 4);
            second = "00";
        }
        timeHour = hour;
        timeMinute = minute;
        timeSecond = second;
        if (date != null) {
            dateTime = date + t;
        }
    }

    public boolean hasError() {
        return error != null && error.length() > 0;
    }

    // ------------------------------------------------------------ market rules

    private static String upperCode(STKItem item) {
        return item == null || item.code == null ? "" : item.code.toUpperCase();
    }

    public static boolean isShMarket(STKItem item) {
        return upperCode(item).endsWith(".SH") || (item != null && "SH".equals(item.market));
    }

    public static boolean isSzMarket(STKItem item) {
        return upperCode(item).endsWith(".SZ") || (item != null && "SZ".equals(item.market));
    }

    public static boolean isHkMarket(STKItem item) {
        return upperCode(item).endsWith(".HK") || (item != null && "HK".equals(item.market));
    }

    public static boolean isUsMarket(STKItem item) {
        return upperCode(item).endsWith(".US") || (item != null && "US".equals(item.market));
    }

    public static boolean isShStock(STKItem item) {
        return isShMarket(item) && !isIndex(item);
    }

    public static boolean isHkStock(STKItem item) {
        return isHkMarket(item) && !isIndex(item);
    }

    /** Overseas futures: their codes carry the exchange and contract joined by "/". */
    public static boolean isOsf(STKItem item) {
        return upperCode(item).contains("/");
    }

    public static boolean isOverseasFutures(STKItem item) {
        return isOsf(item);
    }

    public static boolean isOverseas(STKItem item) {
        return isShMarket(item) || isSzMarket(item) || isHkMarket(item) || isUsMarket(item) || isOsf(item);
    }

    public static boolean isIndex(STKItem item) {
        return item != null && ("ZZ".equals(item.subType)
                || (item.marketType != null && item.marketType.endsWith("ZZ")));
    }

    /** A sector index of the exchange (an index whose code is not a market's main index). */
    public static boolean isSectorIndex(STKItem item) {
        return isIndex(item) && item.code != null && !item.code.equals("POW00") && !item.code.equals("OTC00")
                && !isOverseas(item);
    }

    /** A foreign market's index (an index with a foreign code). */
    public static boolean isForeignIndex(STKItem item) {
        return isIndex(item) && isOverseas(item);
    }

    public static boolean isFutures(STKItem item) {
        return item != null && "03".equals(item.marketType);
    }

    public static boolean isOptions(STKItem item) {
        return item != null && "04".equals(item.marketType);
    }

    // ------------------------------------------------------------ copy / parcel

    private static final java.lang.reflect.Field[] FIELDS = textFields();

    private static java.lang.reflect.Field[] textFields() {
        java.util.List<java.lang.reflect.Field> list = new java.util.ArrayList<java.lang.reflect.Field>();
        for (java.lang.reflect.Field f : STKItem.class.getDeclaredFields()) {
            if (f.getType() == String.class && !java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                list.add(f);
            }
        }
        java.util.Collections.sort(list, new java.util.Comparator<java.lang.reflect.Field>() {
            @Override
            public int compare(java.lang.reflect.Field x, java.lang.reflect.Field y) {
                return x.getName().compareTo(y.getName());
            }
        });
        return list.toArray(new java.lang.reflect.Field[list.size()]);
    }

    /**
     * Copies every field that other holds (non-null) into this item; fields it lacks are kept.
     */
    public void mergeFrom(STKItem other) {
        try {
            for (java.lang.reflect.Field f : FIELDS) {
                Object v = f.get(other);
                if (v != null) {
                    f.set(this, v);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (other.extras != null && other.extras != extras) {
            extras.putAll(other.extras);
        }
        if (other.ticks != null) {
            ticks = other.ticks;
        }
        if (other.oddTicks != null) {
            oddTicks = other.oddTicks;
        }
        if (other.tickList != null) {
            tickList = other.tickList;
        }
        if (other.oddLotTickList != null) {
            oddLotTickList = other.oddLotTickList;
        }
    }

    @Override
    public STKItem clone() {
        STKItem c = new STKItem();
        c.mergeFrom(this);
        return c;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int parcelFlags) {
        try {
            for (java.lang.reflect.Field f : FIELDS) {
                dest.writeString((String) f.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        dest.writeBundle(extras);
        dest.writeSerializable(ticks);
        dest.writeSerializable(oddTicks);
        dest.writeSerializable(tickList);
        dest.writeSerializable(oddLotTickList);
    }

    @SuppressWarnings("unchecked")
    protected STKItem(Parcel in) {
        try {
            for (java.lang.reflect.Field f : FIELDS) {
                f.set(this, in.readString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        android.os.Bundle b = in.readBundle(STKItem.class.getClassLoader());
        extras = b == null ? new android.os.Bundle() : b;
        extraData = extras;
        extra = extras;
        ticks = (java.util.ArrayList<String[]>) in.readSerializable();
        oddTicks = (java.util.ArrayList<String[]>) in.readSerializable();
        tickList = (java.util.ArrayList<String[]>) in.readSerializable();
        oddLotTickList = (java.util.ArrayList<String[]>) in.readSerializable();
    }

    public static final Creator<STKItem> CREATOR = new Creator<STKItem>() {
        @Override
        public STKItem createFromParcel(Parcel in) {
            return new STKItem(in);
        }

        @Override
        public STKItem[] newArray(int size) {
            return new STKItem[size];
        }
    };

    @Override
    public String toString() {
        return "STKItem[" + code + " " + name + " " + deal + " " + updnPrice + " " + volume
                + (error != null ? " error=" + error : "") + "]";
    }

    /** The quote service's error of the item (e.g. an unsupported code); null for a good quote. */
    public String errorCode;
    /** Decimals the item's prices are shown with ("2": 12.30); null or "" to show them as sent. */
    public String priceFormat;
    /** The odd-lot (intraday odd lot) quote of the item: open, high, low, deal, volumes. */
    public String oddOpen;
    public String oddHigh;
    public String oddLow;
    public String oddDeal;
    public String oddVolume;
    public String oddSingleVolume;
    /** The odd-lot quote's change from the previous close (and in percent), average price, inside / outside volume and swing. */
    public String oddUpdn;
    public String oddRange;
    public String oddAverage;
    public String oddInside;
    public String oddOutside;
    public String oddFlap;
    /** The odd-lot quote's best five (its bestBuyPrices / bestBuyVolumes / bestSellPrices / bestSellVolumes). */
    public String oddBestBuyPrices;
    public String oddBestBuyVolumes;
    public String oddBestSellPrices;
    public String oddBestSellVolumes;
    /** Flags of the odd-lot quote as a number (256: the deal is the latest odd-lot tick's). */
    public String oddLotFlags;
    /** Divisor of the item's prices as sent (e.g. "100" for prices sent in cents); null or "1" for none. */
    public String priceScale;
    /** The year of the quote's date (with month and day). */
    public String year;
    /** A trading halt: its start time HHmmss and the resume time (HHmmss, "999999" not yet set). */
    public String haltStartTime;
    public String resumeTime;

    /** Text a list row shows instead of a quote (e.g. a note on a cloud group's row); such rows open no detail page. */
    public String extraInfo;

    /** extras under the name the watch list reads (the same bundle). */
    public android.os.Bundle extra = extras;

    /** The row shows this item marked (its price just changed); the list clears it once drawn. */
    public boolean highlight;

    // ---- the quote as the stock order page (StockOrderTrade) reads it; set from the fields above
    // by fillOrderFields (ParserTelegram.parseWithOrderFields and every QUERY answer do it)

    /** Reference (平盤) price, limit up (漲停) and limit down (跌停). */
    public String orderRefPrice;
    public String orderUpPrice;
    public String orderDownPrice;
    /** The day's low (the price to start stepping from when no limit is known). */
    public String orderLowPrice;
    /** Best bid and best ask. */
    public String orderBuyPrice;
    public String orderSellPrice;
    /** The currency code of a foreign-currency item. */
    public String orderCurrency;
    /** The futures order page of order style 2: the notice (warningMessage) and the trade flags. */
    public String message;
    public String attribute;
    /** The currency's name of a foreign-currency item. */
    public String orderCurrencyName;

    /** Copies the quote fields into the fields the order pages read. */
    public void fillOrderFields() {
        if (stockSubType == null) {
            // no sub type: a plain item (not "ZZ", an index)
            stockSubType = "";
        }
        orderRefPrice = refPrice != null && refPrice.length() > 0 ? refPrice : yClose;
        orderUpPrice = upPrice != null && upPrice.length() > 0 ? upPrice : limitUp;
        orderDownPrice = downPrice != null && downPrice.length() > 0 ? downPrice : limitDown;
        orderLowPrice = low;
        orderBuyPrice = buyPrice;
        orderSellPrice = sellPrice;
        lotSize = tradeUnit != null && tradeUnit.length() > 0 ? tradeUnit : (unit != null && unit.length() > 0 ? unit : "1000");
        featureFlags = flags != null && flags.matches("\\d+") ? flags : "0";
        statusMessage = error != null && error.length() > 0 ? (errorMessage != null && errorMessage.length() > 0 ? errorMessage : error) : null;
        orderCurrency = currencyName == null ? null : (currencyCode != null && currencyCode.length() > 0 ? currencyCode : marketCurrency());
        orderCurrencyName = currencyName;
        message = notice;
        attribute = flags;
        priceRows = priceList;
        warningMessage = notice;
        priceGroup = (marketType == null ? "" : marketType) + (stockType == null ? "" : stockType);
        tickSize = orderRefPrice;
        decimals = code;
        lastPrice = deal;
        attributes = featureFlags;
        maxVolume = lotSize;
        quoteTime = time;
    }

    // ---- the quote under the names the stock order page (StockOrderPage) reads; set by fillOrderFields

    /** The item's price rows (priceList) and sub-accounts / sections (code, name). */
    public java.util.ArrayList<String[]> priceRows;
    public String[][] sections;
    /** The notice to show before ordering, and why the item cannot be ordered (null when it can). */
    public String warningMessage;
    public String statusMessage;
    /** The price bar's key (market + stock type), its reference price, and the item code. */
    public String priceGroup;
    public String tickSize;
    public String decimals;
    /** The share count an odd-lot order must stay under (one trading unit, lotSize). */
    public String maxVolume;
    public String lastPrice;
    /** The trade flags as a number (0x80 day trade, 0x200 first sell, ...). */
    public String attributes;
    public String featureFlags;
    /** Shares in one trading unit. */
    public String lotSize;
    public String quoteTime;

    private String marketCurrency() {
        return market == null || "TW".equals(market) ? "TWD" : market;
    }

    // finance list pages (FinanceListManagerFragment, classical.FinanceListManagerViewPager)
    /** The row's second name line (e.g. the English name), built from the stored names. */
    public String subName;
    /** The market's trading state of the item (sorting and the state icons). */
    public String marketStatus;
    /** The quote's state (e.g. halted, before match) the state icons show. */
    public String quoteState;
    /** Buy / sell volumes of the convertible-bond columns. */
    public String cbVolume;
    public String csVolume;
    /** The day's swing, (high - low) / reference price in percent ("2.07"; the lists strip a "%"). */
    public String flap;
    /** The first trading day (listing date) column. */
    public String startDay;
    /** A price alert of the item fired since the list last drew it. */
    public boolean alertTriggered;
    /** An alarm setting of the item fired since the list last drew it. */
    public boolean alarmTriggered;
    /** The delayed-quote bubble was shown for the item. */
    public boolean delayShown;
}
