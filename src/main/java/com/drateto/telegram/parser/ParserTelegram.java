package com.drateto.telegram.parser;

import android.os.Bundle;

import com.drateto.variable.object.ItemListResult;
import com.drateto.variable.object.STKItem;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns the quote service's answers into the app's objects.
 *
 * Item answers (QUERY, PAGE, SEARCH and every PUSH) are UTF-8 text, one item a line, each line
 * "KEY=value" pairs joined by ';'. A first line starting with '#' is the header of the answer
 * ("#COUNT=2;TOTAL=40;PAGE=0;DATE=20260102;TIME=133000"). Item keys: CODE, NAME, MARKET, MT
 * (market type), SUB (sub type), TYPE, CUR, UNIT, DEAL, YCLOSE, OPEN, HIGH, LOW, BUY, SELL, VOL,
 * TVOL (volume of the last trade), AMOUNT, UP / DOWN (limits), ODD (odd-lot price; ODDOPEN, ODDHIGH, ODDLOW,
 * ODDVOL, ODDTVOL, ODDTIME, ODDFLAGS the rest of the odd-lot quote), DATE, TIME,
 * CNT (trades), AVG / BAVG / SAVG (average prices), IN / OUT (volume at bid / ask), FLAP (the day's swing), DENOM, FLAGS,
 * TFLAGS, SFLAGS, MONTH, DAY, I_* (extras), ERROR (the server has no data for the code). UPDN, RANGE and FLAG are taken as sent, and worked
 * out from DEAL and YCLOSE when absent.
 *
 * Row answers (ticks, daily bars, news) use the same line form; parseRows keeps every pair.
 * File answers are a header line "|>STATUS=..|>VER=..|>NAME=..|>" then CR LF and the file bytes.
 */
public class ParserTelegram {

    public enum ParserType {
        QUERY, PUSH, PAGE, SEARCH
    }

    // ------------------------------------------------------------------ items

    public static ParseResult parse(ParserType type, byte[] data) {
        return parse(type, data == null ? "" : new String(data, StandardCharsets.UTF_8));
    }

    /**
     * QUERY, PAGE and SEARCH answers give every item of the text; a PUSH gives the pushed items,
     * holding only the fields that changed plus CODE.
     */
    public static ParseResult parse(ParserType type, String text) {
        ParseResult result = new ParseResult();
        if (text == null) {
            return result;
        }
        for (String line : text.split("\r?\n")) {
            if (line.trim().length() == 0) {
                continue;
            }
            Map<String, String> pairs = parsePairs(line.startsWith("#") ? line.substring(1) : line);
            if (line.startsWith("#")) {
                result.totalCount = toInt(pairs.get("TOTAL"), 0);
                result.total = result.totalCount;
                int size = toInt(pairs.get("SIZE"), 0);
                // without SIZE the page size is the page's own COUNT (a full page)
                int count = toInt(pairs.get("COUNT"), 0);
                result.totalPage = size > 0 ? (result.totalCount + size - 1) / size
                        : count > 0 ? (Math.max(result.totalCount, count) + count - 1) / count : 1;
                result.date = pairs.get("DATE");
                result.time = pairs.get("TIME");
                if (pairs.get("MSG") != null) {
                    result.message = pairs.get("MSG");
                }
                continue;
            }
            STKItem parsed = toItem(pairs, type != ParserType.PUSH);
            if (type == ParserType.PUSH) {
                pushedTick(parsed, pairs);
            } else if (type == ParserType.QUERY) {
                // the stock order page of order style 2 reads a QUERY item's short-named order fields
                parsed.fillOrderFields();
            }
            result.items.add(parsed);
        }
        result.count = result.items.size();
        result.resultCount = result.count;
        result.itemCount = result.count;
        if (result.totalCount < result.count) {
            result.totalCount = result.count;
            result.total = result.count;
        }
        return result;
    }

    /**
     * A QUERY answer; a table answer (LEGALPERSON, the legal persons' days of a code) is read
     * into the StockData part too: the header's DAYS and V1..V16, one row per line with a DATE.
     */
    public static com.drateto.variable.object.StockData parse(byte[] data) {
        String text = data == null ? "" : new String(data, StandardCharsets.UTF_8);
        com.drateto.variable.object.StockData result = new com.drateto.variable.object.StockData();
        result.setItems(parse(ParserType.QUERY, text));
        Map<String, String> header = new LinkedHashMap<String, String>();
        for (String line : text.split("\r?\n")) {
            if (line.startsWith("#")) {
                header = parsePairs(line.substring(1));
                break;
            }
        }
        result.setTable(header, parseRows(text));
        return result;
    }

    public static STKItem parseItem(String line) {
        return toItem(parsePairs(line), true);
    }

    /** Items of a list page or search answer. */
    /** A list page's items; an answer that lists none leaves items null (no result), as the pages check. */
    public static ItemListResult parseItemList(String text) {
        ItemListResult result = parseSearchResult(text);
        if (result.count == 0) {
            result.items = null;
            result.list = null;
        }
        return result;
    }

    public static ItemListResult parseItemList(byte[] data) {
        return parseItemList(data == null ? "" : new String(data, StandardCharsets.UTF_8));
    }

    /** A search's matches, an empty list when none. */
    public static ItemListResult parseSearchResult(String text) {
        ParseResult parsed = parse(ParserType.PAGE, text);
        ItemListResult result = new ItemListResult();
        for (STKItem item : parsed.items) {
            result.add(item);
        }
        result.totalCount = Math.max(parsed.totalCount, result.count);
        result.message = parsed.message;
        return result;
    }

    public static ItemListResult parseSearchResult(byte[] data) {
        return parseSearchResult(data == null ? "" : new String(data, StandardCharsets.UTF_8));
    }

    /**
     * One line of pairs into an item. With derive, the change, percent and flag missing from the
     * line are worked out from DEAL and YCLOSE.
     */
    static STKItem toItem(Map<String, String> p, boolean derive) {
        STKItem item = new STKItem();
        item.setCode(p.get("CODE"));
        if (p.containsKey("NAME")) {
            item.setName(p.get("NAME"));
        }
        item.market = p.get("MARKET");
        item.marketType = p.get("MT");
        item.subType = p.get("SUB");
        item.type = p.get("TYPE");
        item.itemType = item.type;
        item.productType = item.type;
        item.currencyName = p.get("CUR");
        item.unit = p.get("UNIT");
        item.deal = p.get("DEAL");
        item.dealPrice = item.deal;
        item.yClose = p.get("YCLOSE");
        item.yesterdayClose = item.yClose;
        item.refPrice = item.yClose;
        item.referencePrice = item.yClose;
        item.open = p.get("OPEN");
        item.high = p.get("HIGH");
        item.low = p.get("LOW");
        item.buy = p.get("BUY");
        item.sell = p.get("SELL");
        item.buyPrice = item.buy;
        item.sellPrice = item.sell;
        item.volume = p.get("VOL");
        item.singleVolume = p.get("TVOL");
        item.amount = p.get("AMOUNT");
        item.upPrice = p.get("UP");
        item.upLimit = item.upPrice;
        item.downPrice = p.get("DOWN");
        item.downLimit = item.downPrice;
        item.limitUp = item.upPrice;
        item.limitDown = item.downPrice;
        item.pushFlags = new Bundle();
        for (String key : p.keySet()) {
            item.pushFlags.putBoolean(key, true);
        }
        item.oddLotDeal = p.get("ODD");
        // the intraday odd-lot quote: price, open, high, low, shares traded, the last trade's shares, flags
        item.oddDeal = item.oddLotDeal;
        item.oddOpen = p.get("ODDOPEN");
        item.oddHigh = p.get("ODDHIGH");
        item.oddLow = p.get("ODDLOW");
        item.oddVolume = p.get("ODDVOL");
        item.oddSingleVolume = p.get("ODDTVOL");
        item.oddLotFlags = p.get("ODDFLAGS");
        item.reference = item.yClose;
        item.currentPrice = item.deal;
        item.dealVolume = item.singleVolume;
        item.accumulatedVolume = item.volume;
        item.dealCount = p.get("CNT");
        item.averagePrice = p.get("AVG");
        item.buyAverage = p.get("BAVG");
        item.sellAverage = p.get("SAVG");
        item.insideVolume = p.get("IN");
        item.outsideVolume = p.get("OUT");
        item.flap = p.get("FLAP");
        item.marketSubType = item.subType;
        item.marketCode = item.marketType;
        item.stockType = item.type;
        item.category = item.market;
        item.denominator = p.get("DENOM");
        item.flags = p.get("FLAGS");
        item.tradeFlags = p.get("TFLAGS");
        item.statusFlags = p.get("SFLAGS");
        item.status = p.get("STATUS");
        item.signalCode = p.get("SIGNAL");
        item.notice = p.get("NOTICE");
        // the same under the names the futures order page of order style 2 reads
        item.message = item.notice;
        item.attribute = item.flags;
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (e.getKey().startsWith("I_")) {
                item.extras.putString(e.getKey(), e.getValue());
            }
        }
        item.bestBuyPrices = levels(p, "B");
        item.bestBuyVolumes = levels(p, "BV");
        item.bestSellPrices = levels(p, "S");
        item.bestSellVolumes = levels(p, "SV");
        item.askPrice = item.sell;
        item.bidPrice = item.buy;
        item.currencyCode = item.currencyName;
        item.limitUpPrice = item.upPrice;
        item.limitDownPrice = item.downPrice;
        item.profile = p.get("FLAGS");
        item.priceList = priceRows(p);
        item.buyVolume = p.get("BV1");
        item.sellVolume = p.get("SV1");
        item.inVolume = item.insideVolume;
        item.outVolume = item.outsideVolume;
        item.insideVolume = item.insideVolume;
        item.outsideVolume = item.outsideVolume;
        item.marketType = item.marketType;
        item.stockSubType = item.subType;
        com.drateto.variable.utility.StockItemUtil.refreshItemData(null, item);
        item.dealStatus = p.get("STATUS");
        // the item's function flags (bit 14: odd-lot trading), as the status flags carry them
        item.supportFlags = item.statusFlags != null ? item.statusFlags : item.flags;
        item.buyValue = item.buy == null ? "-" : item.buy;
        item.sellValue = item.sell == null ? "-" : item.sell;
        String oddTime = p.get("ODDTIME");
        if (oddTime != null && oddTime.replace(":", "").length() >= 6) {
            String t = oddTime.replace(":", "");
            item.oddLotHour = t.substring(0, 2);
            item.oddLotMinute = t.substring(2, 4);
            item.oddLotSecond = t.substring(4, 6);
        }
        item.closePrice = p.get("CLOSE");
        item.limitMark = p.get("LIMIT");
        if (p.get("ALERT_TYPE") != null) {
            item.alertType = p.get("ALERT_TYPE");
            item.alertMessage = p.get("ALERT_MSG");
            item.alertFlags = p.get("ALERT_FLAGS");
        }
        item.exchange = item.subType;
        item.flag = item.subType;
        item.buyCount = p.get("BCNT");
        item.sellCount = p.get("SCNT");
        item.openInterest = p.get("OI");
        item.settlement = p.get("SETTLE");
        item.capital = p.get("CAPITAL");
        item.date = p.get("DATE");
        if (p.get("TIME") != null) {
            item.setTime(p.get("TIME"));
        }
        item.uaValue = p.get("UA");
        item.indexValue = p.get("INDEX");
        item.unitRatio = p.get("RATIO");
        item.error = p.get("ERROR");
        item.errorCode = item.error;
        item.updnPrice = p.get("UPDN");
        item.range = p.get("RANGE");
        item.upDnFlag = p.get("FLAG");
        if (derive && item.deal != null && item.yClose != null) {
            fillChange(item);
        }
        item.upDownPrice = item.updnPrice;
        item.change = item.updnPrice;
        item.changePercent = item.range;
        item.changeSign = item.upDnFlag;
        item.errorState = item.error;
        item.statusCode = p.get("STATUS");
        item.volumeUnit = item.unit;
        item.updnFlag = item.upDnFlag;
        item.price = item.deal;
        item.upDown = item.updnPrice;
        item.upDnPrice = item.updnPrice;
        item.basePrice = item.yClose;
        item.dealAmount = item.amount;
        item.typeCode = item.type;
        item.upDownRange = item.range;
        item.upDownFlag = item.upDnFlag;
        item.upDownSign = item.upDnFlag;
        item.openPrice = item.open;
        item.highPrice = item.high;
        item.lowPrice = item.low;
        item.upLimitPrice = item.upPrice;
        item.downLimitPrice = item.downPrice;
        item.upperLimit = item.upPrice;
        item.lowerLimit = item.downPrice;
        if (item.date != null && item.date.length() >= 8) {
            item.month = item.date.substring(4, 6);
            item.day = item.date.substring(6, 8);
        }
        item.month = item.month;
        item.day = item.day;
        item.hour = item.hour;
        item.minute = item.minute;
        item.second = item.second;
        return item;
    }

    /**
     * Change = deal - yClose with the deal's decimals, "+" / "-" sign; percent of yClose with two
     * decimals; flag "+", "-" or " ", and "U" / "D" when the deal is at the up / down limit.
     * A deal or yClose that is not a number ("--" before the open) leaves the fields unset.
     */
    public static void fillChange(STKItem item) {
        try {
            BigDecimal deal = new BigDecimal(item.deal.trim());
            BigDecimal yClose = new BigDecimal(item.yClose.trim());
            BigDecimal change = deal.subtract(yClose);
            int sign = change.signum();
            String prefix = sign > 0 ? "+" : "";
            if (item.updnPrice == null) {
                item.updnPrice = prefix + change.setScale(Math.max(deal.scale(), yClose.scale()), RoundingMode.HALF_UP).toPlainString();
            }
            if (item.range == null) {
                item.range = yClose.signum() == 0 ? "0.00"
                        : prefix + change.multiply(BigDecimal.valueOf(100)).divide(yClose, 2, RoundingMode.HALF_UP).toPlainString();
            }
            if (item.upDnFlag == null) {
                String flag = sign > 0 ? "+" : (sign < 0 ? "-" : " ");
                if (item.upPrice != null && isNumber(item.upPrice) && deal.compareTo(new BigDecimal(item.upPrice.trim())) == 0) {
                    flag = "U";
                } else if (item.downPrice != null && isNumber(item.downPrice) && deal.compareTo(new BigDecimal(item.downPrice.trim())) == 0) {
                    flag = "D";
                }
                item.upDnFlag = flag;
            }
        } catch (NumberFormatException e) {
            // no trade yet: change stays unset
        }
    }

    // ------------------------------------------------------------------ rows (ticks, bars, news)

    /** The five levels prefix1..prefix5 of a line as a comma list, or null when it has none. */
    /** The best five as rows {price, bid volume, ask volume}: asks from the fifth level down, then bids; null when none. */
    static java.util.ArrayList<String[]> priceRows(Map<String, String> p) {
        java.util.ArrayList<String[]> rows = new java.util.ArrayList<String[]>();
        for (int i = 5; i >= 1; i--) {
            if (p.get("S" + i) != null) {
                rows.add(new String[]{p.get("S" + i), "", p.get("SV" + i) == null ? "" : p.get("SV" + i)});
            }
        }
        for (int i = 1; i <= 5; i++) {
            if (p.get("B" + i) != null) {
                rows.add(new String[]{p.get("B" + i), p.get("BV" + i) == null ? "" : p.get("BV" + i), ""});
            }
        }
        return rows.isEmpty() ? null : rows;
    }

    static String levels(Map<String, String> p, String prefix) {
        StringBuilder sb = new StringBuilder();
        boolean any = false;
        for (int i = 1; i <= 5; i++) {
            String v = p.get(prefix + i);
            if (v != null) {
                any = true;
            }
            if (i > 1) {
                sb.append(',');
            }
            sb.append(v == null ? "" : v);
        }
        return any ? sb.toString() : null;
    }

    /**
     * A TICK answer as TickData: the rows newest first (see TickData for the columns), the
     * accumulated volume the day's total up to the tick as the answer gives it (ACCVOL). oddLot marks the
     * odd-lot ticks of a code (their volumes are shares, not lots).
     */
    public static com.drateto.variable.object.TickData parseTick(String text, boolean oddLot) {
        com.drateto.variable.object.TickData data = new com.drateto.variable.object.TickData();
        if (text == null) {
            return data;
        }
        Map<String, String> head = null;
        ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (String line : text.split("\r?\n")) {
            if (line.startsWith("#")) {
                head = parsePairs(line.substring(1));
            } else if (line.trim().length() > 0) {
                Map<String, String> row = parsePairs(line);
                if (row.containsKey("ERROR")) {
                    continue;
                }
                rows.add(row);
            }
        }
        int from = 0;
        if (head != null) {
            from = toInt(head.get("FROM"), 0);
            data.pageTotal = toInt(head.get("TOTAL"), rows.size());
        }
        data.count = rows.size();
        data.lastIndex = from - 1;
        ArrayList<String[]> ticks = new ArrayList<String[]>();
        for (int i = 0; i < rows.size(); i++) {
            Map<String, String> r = rows.get(i);
            long vol = toLong(r.get("VOL"));
            data.maxVolume = Math.max(data.maxVolume, vol);
            String[] tick = new String[8];
            tick[com.drateto.variable.object.TickData.SERIAL] = String.valueOf(from + i);
            tick[com.drateto.variable.object.TickData.BUY] = nz(r.get("BUY"));
            tick[com.drateto.variable.object.TickData.SELL] = nz(r.get("SELL"));
            tick[com.drateto.variable.object.TickData.PRICE] = nz(r.get("PRICE"));
            tick[com.drateto.variable.object.TickData.TOTAL_VOLUME] = String.valueOf(toLong(r.get("ACCVOL")));
            tick[com.drateto.variable.object.TickData.TIME] = nz(r.get("TIME"));
            tick[com.drateto.variable.object.TickData.VOLUME] = String.valueOf(vol);
            tick[com.drateto.variable.object.TickData.CHANGE] = nz(r.get("UPDN"));
            ticks.add(0, tick);
        }
        data.ticks = ticks;
        data.rows = ticks;
        data.totalCount = data.pageTotal;
        data.total = data.pageTotal;
        return data;
    }

    public static com.drateto.variable.object.TickData parseTick(byte[] data, boolean oddLot) {
        return parseTick(data == null ? null : new String(data, StandardCharsets.UTF_8), oddLot);
    }

    /** The ticks of an index (the same answer; an index's volumes are amounts). */
    public static com.drateto.variable.object.TickData parseETick(byte[] data) {
        return parseTick(data, false);
    }

    public static com.drateto.variable.object.TickData parseETick(String text) {
        return parseTick(text, false);
    }

    private static long toLong(String v) {
        try {
            return v == null ? 0 : new BigDecimal(v.trim()).longValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A pushed quote whose accumulated volume (VOL) moved is a trade: it becomes the item's one
     * new tick row (see TickData), in tickList (oddLotTickList for a ".OD" code) and ticks.
     */
    static void pushedTick(STKItem item, Map<String, String> p) {
        if (p.get("VOL") == null || item.code == null) {
            return;
        }
        String[] tick = new String[8];
        tick[com.drateto.variable.object.TickData.SERIAL] = "";
        tick[com.drateto.variable.object.TickData.BUY] = nz(p.get("BUY"));
        tick[com.drateto.variable.object.TickData.SELL] = nz(p.get("SELL"));
        tick[com.drateto.variable.object.TickData.PRICE] = nz(p.get("DEAL"));
        tick[com.drateto.variable.object.TickData.TOTAL_VOLUME] = String.valueOf(toLong(p.get("VOL")));
        tick[com.drateto.variable.object.TickData.TIME] = nz(p.get("TIME"));
        tick[com.drateto.variable.object.TickData.VOLUME] = nz(p.get("TVOL"));
        tick[com.drateto.variable.object.TickData.CHANGE] = nz(p.get("UPDN"));
        ArrayList<String[]> list = new ArrayList<String[]>();
        list.add(tick);
        if (item.code.endsWith(".OD")) {
            item.oddLotTickList = list;
        } else {
            item.tickList = list;
        }
        if (item.ticks == null) {
            item.ticks = list;
        }
    }

    /** Every non-header line as its pairs, in order. */
    public static ArrayList<Map<String, String>> parseRows(String text) {
        ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        if (text == null) {
            return rows;
        }
        for (String line : text.split("\r?\n")) {
            if (line.trim().length() > 0 && !line.startsWith("#")) {
                rows.add(parsePairs(line));
            }
        }
        return rows;
    }

    public static ArrayList<Map<String, String>> parseRows(byte[] data) {
        return parseRows(data == null ? "" : new String(data, StandardCharsets.UTF_8));
    }

    /**
     * A fund analysis answer (SpNewFund): the header's DATE, then one row per line with NAME,
     * WEIGHT (the shown share), VALUE and RATIO (the numeric share, "0" when missing).
     */
    public static com.drateto.variable.object.FundAnalysisData parseFundAnalysis(byte[] data) {
        String text = data == null ? "" : new String(data, StandardCharsets.UTF_8);
        com.drateto.variable.object.FundAnalysisData result = new com.drateto.variable.object.FundAnalysisData();
        for (String line : text.split("\r?\n")) {
            if (line.startsWith("#")) {
                result.date = parsePairs(line.substring(1)).get("DATE");
            } else if (line.trim().length() > 0) {
                Map<String, String> row = parsePairs(line);
                com.drateto.variable.object.FundAnalysisItem item = new com.drateto.variable.object.FundAnalysisItem();
                item.name = row.get("NAME") == null ? "" : row.get("NAME");
                item.weight = row.get("WEIGHT") == null ? "" : row.get("WEIGHT");
                item.value = row.get("VALUE") == null ? "" : row.get("VALUE");
                item.ratio = row.get("RATIO") == null || row.get("RATIO").length() == 0 ? "0" : row.get("RATIO");
                result.items.add(item);
            }
        }
        return result;
    }

    /**
     * A finance analysis answer of kind 1 (SpNewFinAnalysis): per line YQ the period, a..d the four
     * header figures, e..h this period's ability scores and i..l the previous period's.
     */
    public static com.drateto.variable.object.AnalysisData parseAnalysis(byte[] data) {
        com.drateto.variable.object.AnalysisData result = new com.drateto.variable.object.AnalysisData();
        for (Map<String, String> row : parseRows(data)) {
            com.drateto.variable.object.AnalysisData.Row item = new com.drateto.variable.object.AnalysisData.Row();
            item.period = row.get("YQ");
            item.lineOneLeftText = orDash(row, "a");
            item.lineOneRightText = orDash(row, "b");
            item.lineTwoLeftText = orDash(row, "c");
            item.lineTwoRightText = orDash(row, "d");
            item.currentScoreOne = orDash(row, "e");
            item.currentScoreTwo = orDash(row, "f");
            item.currentScoreThree = orDash(row, "g");
            item.currentScoreFour = orDash(row, "h");
            item.previousScoreOne = orDash(row, "i");
            item.previousScoreTwo = orDash(row, "j");
            item.previousScoreThree = orDash(row, "k");
            item.previousScoreFour = orDash(row, "l");
            result.rows.add(item);
        }
        return result;
    }

    /** Kind 2: the first line's period (YQ) and its figures a, b, c ... in order ("--" where missing). */
    public static com.drateto.variable.object.FinanceDetail parseFinance(byte[] data) {
        com.drateto.variable.object.FinanceDetail result = new com.drateto.variable.object.FinanceDetail();
        ArrayList<Map<String, String>> rows = parseRows(data);
        if (!rows.isEmpty()) {
            Map<String, String> row = rows.get(0);
            result.period = row.get("YQ");
            for (char c = 'a'; c <= 'r'; c++) {
                result.values.add(orDash(row, String.valueOf(c)));
            }
        }
        return result;
    }

    /** Kind 3: one company of the industry per line, a its name, b its score, c..j its eight figures. */
    public static com.drateto.variable.object.TypeData parseTypeData(byte[] data) {
        com.drateto.variable.object.TypeData result = new com.drateto.variable.object.TypeData();
        for (Map<String, String> row : parseRows(data)) {
            com.drateto.variable.object.FinanceItem item = new com.drateto.variable.object.FinanceItem();
            item.name = orDash(row, "a");
            item.time = orDash(row, "b");
            item.valueOne = orDash(row, "c");
            item.valueTwo = orDash(row, "d");
            item.valueThree = orDash(row, "e");
            item.valueFour = orDash(row, "f");
            item.valueFive = orDash(row, "g");
            item.valueSix = orDash(row, "h");
            item.valueSeven = orDash(row, "i");
            item.valueEight = orDash(row, "j");
            result.items.add(item);
        }
        result.count = result.items.size();
        return result;
    }

    /** The value of key in a parsed line, "--" when it has none. */
    private static String orDash(Map<String, String> row, String key) {
        return row.get(key) == null || row.get(key).length() == 0 ? "--" : row.get(key);
    }

    /**
     * The buy/sell ability list (BUYSELL): one row per line in the answer's order, TIME its time and
     * the three order classes' averages (AC, AS, AT), totals (TC, TS, TT) and counts (NC, NS, NT).
     */
    public static com.drateto.variable.object.BuySellAbilityData parseBuySellAbility(byte[] data) {
        com.drateto.variable.object.BuySellAbilityData result = new com.drateto.variable.object.BuySellAbilityData();
        for (Map<String, String> row : parseRows(data)) {
            if (row.get("TIME") == null) {
                continue;
            }
            com.drateto.variable.object.BuySellRow item = new com.drateto.variable.object.BuySellRow();
            String time = row.get("TIME");
            item.date = time.length() == 4 ? time.substring(0, 2) + ":" + time.substring(2) : time;
            item.avgCircle = numberOr0(row, "AC");
            item.avgSquare = numberOr0(row, "AS");
            item.avgStar = numberOr0(row, "AT");
            item.totalCircle = numberOr0(row, "TC");
            item.totalSquare = numberOr0(row, "TS");
            item.totalStar = numberOr0(row, "TT");
            item.numCircle = numberOr0(row, "NC");
            item.numSquare = numberOr0(row, "NS");
            item.numStar = numberOr0(row, "NT");
            result.items.add(item);
        }
        return result;
    }

    /** The value of key in a parsed line, "0" when it has none (the list compares them as numbers). */
    private static String numberOr0(Map<String, String> row, String key) {
        return row.get(key) == null || row.get(key).trim().length() == 0 ? "0" : row.get(key).trim();
    }

    /** Ticks as {time HHmmss, price, volume, buy, sell} rows, oldest first. */
    public static ArrayList<String[]> parseTicks(byte[] data) {
        ArrayList<String[]> ticks = new ArrayList<String[]>();
        for (Map<String, String> row : parseRows(data)) {
            ticks.add(new String[]{row.get("TIME"), row.get("PRICE"), row.get("VOL"), row.get("BUY"), row.get("SELL")});
        }
        return ticks;
    }

    /** Daily bars as {date yyyyMMdd, open, high, low, close, volume} rows, oldest first. */
    public static ArrayList<String[]> parseDaily(byte[] data) {
        ArrayList<String[]> bars = new ArrayList<String[]>();
        for (Map<String, String> row : parseRows(data)) {
            bars.add(new String[]{row.get("DATE"), row.get("OPEN"), row.get("HIGH"), row.get("LOW"), row.get("CLOSE"), row.get("VOL")});
        }
        return bars;
    }

    /**
     * News rows, newest first, each {date-time yyyyMMddHHmmss, id, category, code, title, source}.
     */
    public static String[][] parseNews(byte[] data) {
        return parseNews(data == null ? "" : new String(data, StandardCharsets.UTF_8));
    }

    public static String[][] parseNews(String text) {
        ArrayList<Map<String, String>> rows = parseRows(text);
        String[][] news = new String[rows.size()][];
        for (int i = 0; i < news.length; i++) {
            Map<String, String> r = rows.get(i);
            news[i] = new String[]{nz(r.get("DATETIME")), nz(r.get("ID")), nz(r.get("CAT")), nz(r.get("CODE")),
                    nz(r.get("TITLE")), nz(r.get("SOURCE"))};
        }
        return news;
    }

    // ------------------------------------------------------------------ files

    /**
     * A file answer as a Bundle: STATUS (byte; 0 the app's version is current, 1 new DATA
     * follows, 2 the file does not exist on the server), VER (the server's version; VERSION the
     * same as "VERSION=..." properties bytes), NAME and DATA (the file bytes, only with STATUS 1).
     */
    public static Bundle parseFileResponse(byte[] data) {
        Bundle b = new Bundle();
        if (data == null) {
            b.putByte("STATUS", (byte) 2);
            return b;
        }
        int split = indexOfCrLf(data);
        String header = new String(data, 0, split < 0 ? data.length : split, StandardCharsets.UTF_8);
        Map<String, String> fields = parseTelegramFields(header);
        byte status = (byte) toInt(fields.get("STATUS"), 2);
        b.putByte("STATUS", status);
        b.putString("VER", nz(fields.get("VER")));
        b.putByteArray("VERSION", ("VERSION=" + nz(fields.get("VER"))).getBytes(StandardCharsets.UTF_8));
        b.putString("NAME", nz(fields.get("NAME")));
        if (status == 1 && split >= 0) {
            byte[] body = new byte[data.length - split - 2];
            System.arraycopy(data, split + 2, body, 0, body.length);
            b.putByteArray("DATA", body);
        }
        return b;
    }

    public static Bundle parseFileResponse(String text) {
        return parseFileResponse(text == null ? null : text.getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ result codes

    /**
     * The function's result code of an answer: the RESULT field of its header line
     * ("#RESULT=000;..." or "|>RESULT=000|>"); "000" means done. An answer without one gives "".
     */
    public static String parseResultCode(String text) {
        if (text == null) {
            return "";
        }
        if (text.trim().startsWith("{")) {
            // the JSON answers of the company-data pages carry it as root.rc
            try {
                org.json.JSONObject root = new org.json.JSONObject(text.trim()).optJSONObject("root");
                return root == null ? "" : root.optString("rc", "").trim();
            } catch (org.json.JSONException e) {
                return "";
            }
        }
        String first = text.split("\r?\n", 2)[0];
        Map<String, String> fields = first.startsWith("|>") ? parseTelegramFields(first)
                : parsePairs(first.startsWith("#") ? first.substring(1) : first);
        String code = fields.get("RESULT");
        return code == null ? "" : code.trim();
    }

    public static String parseResultCode(byte[] data) {
        return parseResultCode(data == null ? null : new String(data, StandardCharsets.UTF_8));
    }

    public static ParseResult parseStockItems(ParserType type, byte[] data) {
        return parse(type, data);
    }

    public static ParseResult parseSTKItems(ParserType type, byte[] data) {
        return parse(type, data);
    }

    public static ParseResult parseStock(ParserType type, String text) {
        return parse(type, text);
    }

    public static ParseResult parseSTKItem(ParserType type, String text) {
        return parse(type, text);
    }

    public static ParseResult parseStockList(ParserType type, String text) {
        return parse(type, text);
    }

    public static ParseResult parseQuery(ParserType type, String text) {
        return parse(type, text);
    }

    /** A file answer's Bundle (see parseFileResponse). */
    public static Bundle parseFile(byte[] data) {
        return parseFileResponse(data);
    }

    public static Bundle parseFileData(byte[] data) {
        return parseFileResponse(data);
    }

    /** The body as UTF-8 text, without its result header line when it has one. */
    public static String parseText(byte[] data) {
        if (data == null) {
            return "";
        }
        String text = new String(data, StandardCharsets.UTF_8);
        if (text.startsWith("#") || text.startsWith("|>")) {
            int nl = text.indexOf('\n');
            return nl < 0 ? "" : text.substring(nl + 1);
        }
        return text;
    }

    /** parseText under the name the style-3 futures order page uses (the product status list). */
    public static String parseStatus(byte[] data) {
        return parseText(data);
    }

    /** parseText under the name the futures order page of order style 2 uses (the product status list). */
    public static String parseString(byte[] data) {
        return parseText(data);
    }

    /**
     * A TDATA answer (a report's data) as a Bundle of its fields: every KEY=value pair of every
     * row, as text (a later row's key overrides an earlier one).
     */
    public static Bundle parse(String text) {
        Bundle bundle = new Bundle();
        for (Map<String, String> row : parseRows(text)) {
            for (Map.Entry<String, String> e : row.entrySet()) {
                bundle.putString(e.getKey(), e.getValue());
            }
        }
        return bundle;
    }

    // ------------------------------------------------------------------ subscriptions

    /**
     * A SUBSCRIPTION answer: one row per subscription (CODE, NAME, STATUS, DATE, DEAL, SELLPRICE,
     * CANBUY, TOTALSELL). The price difference (DEAL - SELLPRICE) and the premium (that difference
     * in percent of SELLPRICE, 2 decimals) are worked out here; "--" where a price is missing.
     */
    public static com.drateto.variable.object.SubscriptionData parseSubscriptionData(String text) {
        com.drateto.variable.object.SubscriptionData data = new com.drateto.variable.object.SubscriptionData();
        for (Map<String, String> r : parseRows(text)) {
            com.drateto.variable.object.SubscriptionData.Item item = new com.drateto.variable.object.SubscriptionData.Item();
            item.code = nz(r.get("CODE"));
            item.name = nz(r.get("NAME"));
            item.status = r.get("STATUS") == null ? com.drateto.variable.object.SubscriptionData.STATUS_ENDED : r.get("STATUS");
            item.date = nz(r.get("DATE"));
            item.deal = dash(r.get("DEAL"));
            item.sellPrice = dash(r.get("SELLPRICE"));
            item.canBuyCount = dash(r.get("CANBUY"));
            item.totalSellCount = dash(r.get("TOTALSELL"));
            if (isNumber(item.deal) && isNumber(item.sellPrice) && new BigDecimal(item.sellPrice.trim()).signum() != 0) {
                BigDecimal deal = new BigDecimal(item.deal.trim());
                BigDecimal sell = new BigDecimal(item.sellPrice.trim());
                BigDecimal diff = deal.subtract(sell);
                item.priceDifference = diff.toPlainString();
                item.premium = diff.multiply(BigDecimal.valueOf(100)).divide(sell, 2, RoundingMode.HALF_UP).toPlainString();
            }
            data.items.add(item);
        }
        data.count = data.items.size();
        return data;
    }

    /**
     * The detail of one subscription: the fields of the answer's first row, one detail row each,
     * in their order. The date rows START, END and DRAW carry the alerts 34, 35 and 36
     * (SubscriptionDetail.ALERT_KEYS).
     */
    public static com.drateto.variable.object.SubscriptionDetail parseSubscriptionDetail(String text) {
        com.drateto.variable.object.SubscriptionDetail detail = new com.drateto.variable.object.SubscriptionDetail();
        ArrayList<Map<String, String>> rows = parseRows(text);
        if (!rows.isEmpty()) {
            for (Map.Entry<String, String> e : rows.get(0).entrySet()) {
                com.drateto.variable.object.SubscriptionDetail.Item item = new com.drateto.variable.object.SubscriptionDetail.Item();
                item.key = e.getKey();
                item.title = e.getKey();
                item.value = dash(e.getValue());
                String[] keys = com.drateto.variable.object.SubscriptionDetail.ALERT_KEYS;
                if (e.getKey().equals("START") || e.getKey().equals("END") || e.getKey().equals("DRAW")) {
                    item.hasAlert = true;
                    item.alertKey = e.getKey().equals("START") ? keys[0] : e.getKey().equals("END") ? keys[1] : keys[2];
                }
                detail.items.add(item);
            }
        }
        detail.count = detail.items.size();
        return detail;
    }

    /**
     * An ALERTQUERY answer as the subscription pages read it: one group per code, each row (CODE,
     * TYPE, VALUE) one alert (stockId / stockCode, functionId / alertKey, state / value; VALUE
     * "0" is off). code is "200" when the server answered RESULT 000, "255" when the account has
     * none (RESULT 005); enabled says whether any alert is on.
     */
    public static com.drateto.variable.object.AlertData parseAlertStatus(String text) {
        com.drateto.variable.object.AlertData data = new com.drateto.variable.object.AlertData();
        String result = parseResultCode(text);
        data.code = result.equals("000") ? "200" : result.equals("005") ? "255" : result;
        data.message = result.equals("000") || result.equals("005") ? "" : "alert query failed (" + result + ")";
        Map<String, ArrayList<com.drateto.variable.object.AlertItem>> byCode =
                new LinkedHashMap<String, ArrayList<com.drateto.variable.object.AlertItem>>();
        for (Map<String, String> r : parseRows(text)) {
            com.drateto.variable.object.AlertItem item = new com.drateto.variable.object.AlertItem();
            item.stockId = nz(r.get("CODE"));
            item.stockCode = item.stockId;
            item.functionId = nz(r.get("TYPE"));
            item.alertKey = item.functionId;
            item.value = r.get("VALUE") == null || r.get("VALUE").isEmpty() ? "0" : r.get("VALUE");
            item.state = item.value;
            item.date = nz(r.get("DATE"));
            ArrayList<com.drateto.variable.object.AlertItem> group = byCode.get(item.stockId);
            if (group == null) {
                group = new ArrayList<com.drateto.variable.object.AlertItem>();
                byCode.put(item.stockId, group);
            }
            group.add(item);
            if (!"0".equals(item.value)) {
                data.enabled = true;
            }
        }
        data.groups.addAll(byCode.values());
        data.count = data.groups.size();
        return data;
    }

    /** The alerts list of the subscription alert page; same as parseAlertStatus. */
    public static com.drateto.variable.object.AlertData parsePrefectureAlert(String text) {
        return parseAlertStatus(text);
    }

    private static String dash(String v) {
        return v == null || v.trim().isEmpty() ? "--" : v.trim();
    }

    /** The news rows of a NEWS answer's text; same as parseNews. */
    public static String[][] parseNewsRows(String text) {
        return parseNews(text);
    }

    public static String[][] parseNewsList(byte[] data) {
        return parseNews(data);
    }

    public static String[][] parseNewsList(String text) {
        return parseNews(text);
    }

    // ------------------------------------------------------------------ helpers

    /** "K1=v1;K2=v2" into an ordered map. */
    public static Map<String, String> parsePairs(String line) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String pair : line.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq).trim(), pair.substring(eq + 1));
            }
        }
        return map;
    }

    /** "|>K1=v1|>K2=v2|>" into an ordered map. */
    public static Map<String, String> parseTelegramFields(String telegram) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String field : telegram.split("\\|>")) {
            int eq = field.indexOf('=');
            if (eq > 0) {
                map.put(field.substring(0, eq), field.substring(eq + 1));
            }
        }
        return map;
    }

    private static int indexOfCrLf(byte[] data) {
        for (int i = 0; i + 1 < data.length; i++) {
            if (data[i] == '\r' && data[i + 1] == '\n') {
                return i;
            }
        }
        return -1;
    }

    private static boolean isNumber(String s) {
        try {
            new BigDecimal(s.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static int toInt(String s, int def) {
        if (s == null) {
            return def;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    /**
     * An up/down ranking answer: one line per item with SIDE (L: risers, R: fallers), CODE, NAME
     * and RANGE, each side best first.
     */
    public static com.drateto.variable.object.RankingData parseRankingData(String text) {
        com.drateto.variable.object.RankingData data = new com.drateto.variable.object.RankingData();
        for (Map<String, String> row : parseRows(text)) {
            STKItem item = new STKItem();
            item.setCode(row.get("CODE"));
            item.setName(row.get("NAME") == null ? row.get("CODE") : row.get("NAME"));
            item.range = row.get("RANGE");
            item.deal = row.get("DEAL");
            if ("R".equals(row.get("SIDE"))) {
                data.rightList.add(item);
            } else {
                data.leftList.add(item);
            }
        }
        data.count = Math.min(data.leftList.size(), data.rightList.size());
        return data;
    }

    /**
     * The alerts of an ALERTQUERY answer: code -> its conditions, each a Bundle with
     * ConditionType, ConditionValue and ConditionCount.
     */
    public static Bundle parseAlertSettings(String text) {
        Bundle alerts = new Bundle();
        for (Map<String, String> row : parseRows(text)) {
            String code = row.get("CODE");
            if (code == null || row.get("TYPE") == null) {
                continue;
            }
            ArrayList<Bundle> conditions = alerts.getParcelableArrayList(code);
            if (conditions == null) {
                conditions = new ArrayList<Bundle>();
                alerts.putParcelableArrayList(code, conditions);
            }
            Bundle condition = new Bundle();
            condition.putString("ConditionType", row.get("TYPE"));
            condition.putString("ConditionValue", row.get("VALUE") == null ? "" : row.get("VALUE"));
            condition.putString("ConditionCount", row.get("COUNT") == null ? "" : row.get("COUNT"));
            conditions.add(condition);
        }
        return alerts;
    }

    /** The detail's top frame: code -> its alert conditions (parseAlertSettings of a GETALERT / ALERTQUERY answer). */
    public static Bundle parseAlert(String text) {
        return parseAlertSettings(text);
    }

    public static Bundle parseOverseasAlert(String text) {
        return parseAlertSettings(text);
    }

    public static Bundle parseForeignAlert(String text) {
        return parseAlertSettings(text);
    }

    public static Bundle parseAlertQuery(String text) {
        return parseAlertSettings(text);
    }

    public static Bundle parseAlertData(byte[] data) {
        return parseAlertSettings(data == null ? "" : new String(data, StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ price alerts

    /**
     * An alert list answer (one "CODE=..;NAME=..;TYPE=..;VALUE=..;COUNT=..;DATE=.." line per
     * condition) as a bundle: code -> ArrayList of conditions, each a Bundle with ItemCode,
     * ItemName, ConditionType, ConditionValue, ConditionCount and ConditionDate, and "CODE" /
     * "NAME" (String[]) the codes in order with their names. A code without conditions is not in
     * it.
     */
    public static Bundle parseAlertList(String text) {
        Bundle byCode = new Bundle();
        java.util.LinkedHashMap<String, ArrayList<Bundle>> lists = new java.util.LinkedHashMap<String, ArrayList<Bundle>>();
        for (Map<String, String> row : parseRows(text)) {
            String code = row.get("CODE");
            if (code == null || code.length() == 0 || row.get("TYPE") == null) {
                continue;
            }
            Bundle b = new Bundle();
            b.putString("ItemCode", code);
            b.putString("ItemName", row.get("NAME") == null ? "" : row.get("NAME"));
            b.putString("ConditionType", row.get("TYPE"));
            b.putString("ConditionValue", row.get("VALUE") == null ? "" : row.get("VALUE"));
            b.putString("ConditionCount", row.get("COUNT") == null ? "" : row.get("COUNT"));
            b.putString("ConditionDate", row.get("DATE") == null ? "" : row.get("DATE"));
            ArrayList<Bundle> list = lists.get(code);
            if (list == null) {
                list = new ArrayList<Bundle>();
                lists.put(code, list);
            }
            list.add(b);
        }
        ArrayList<String> codes = new ArrayList<String>();
        ArrayList<String> names = new ArrayList<String>();
        for (Map.Entry<String, ArrayList<Bundle>> e : lists.entrySet()) {
            // an ArrayList: read back with getSerializable or getParcelableArrayList alike
            byCode.putParcelableArrayList(e.getKey(), e.getValue());
            codes.add(e.getKey());
            names.add(e.getValue().get(0).getString("ItemName", e.getKey()));
        }
        if (!codes.isEmpty()) {
            byCode.putStringArray("CODE", codes.toArray(new String[0]));
            byCode.putStringArray("NAME", names.toArray(new String[0]));
        }
        return byCode;
    }

    /** Same as parseAlertList (futures conditions have the same lines). */
    public static Bundle parseFuturesAlertList(String text) {
        return parseAlertList(text);
    }

    /** Same as parseItemList. */
    public static ItemListResult parseProductList(String text) {
        return parseItemList(text);
    }

    /**
     * An alert list answer as the alert list page reads it: "CODE" and "NAME" (String[], one entry
     * per code in order) and, under each code, its conditions as a parcelable list of Bundles
     * (see parseAlertList). No codes gives an empty bundle.
     */
    public static Bundle parseAlertBundle(String text) {
        return parseAlertList(text);
    }

    public static Bundle parseAlertBundle(byte[] data) {
        return parseAlertBundle(data == null ? "" : new String(data, StandardCharsets.UTF_8));
    }

    /** Same as parseAlertBundle. */
    public static Bundle parseStockAlertBundle(String text) {
        return parseAlertBundle(text);
    }

    /** The alert list of the simple (text) mode; same lines as parseAlertList. */
    public static Bundle parseTextAlertList(String text) {
        return parseAlertList(text);
    }

    // ------------------------------------------------------------------ options

    /**
     * An OPTEX answer as an option table. The head line carries PRODUCT, MONTH (the month shown)
     * and MONTHS (the product's month codes "<product>Opt<month>", comma separated, "*" before
     * the month for all months); a line with ROLE=U is the underlying, then one ROLE=C (call) and
     * one ROLE=P (put) line per STRIKE in strike order. Row i's call is item 2i and its put item
     * 2i + 1. Null when the answer holds no option rows.
     */
    public static com.drateto.variable.object.OptionData parseOptionData(String text) {
        if (text == null) {
            return null;
        }
        com.drateto.variable.object.OptionData data = new com.drateto.variable.object.OptionData();
        java.util.List<String> strikes = new java.util.ArrayList<String>();
        java.util.List<String> calls = new java.util.ArrayList<String>();
        java.util.List<String> puts = new java.util.ArrayList<String>();
        for (String line : text.split("\r?\n")) {
            if (line.trim().length() == 0) {
                continue;
            }
            if (line.startsWith("#")) {
                Map<String, String> head = parsePairs(line.substring(1));
                data.setGroupCode(head.get("PRODUCT"));
                data.setUnderlying(head.get("MONTH") == null ? "" : head.get("MONTH"));
                String months = head.get("MONTHS");
                data.setCodeList(months == null || months.length() == 0 ? new String[0] : months.split(","));
                continue;
            }
            Map<String, String> pairs = parsePairs(line);
            String role = pairs.get("ROLE");
            STKItem item = toItem(pairs, true);
            if ("U".equals(role)) {
                data.setSelectedItem(item);
                continue;
            }
            String strike = pairs.get("STRIKE");
            int row = strikes.indexOf(strike);
            if (row < 0) {
                strikes.add(strike);
                calls.add(null);
                puts.add(null);
                row = strikes.size() - 1;
            }
            if ("C".equals(role)) {
                calls.set(row, item.code);
            } else if ("P".equals(role)) {
                puts.set(row, item.code);
            } else {
                continue;
            }
            data.putItem(item.code, item);
        }
        if (strikes.isEmpty()) {
            return null;
        }
        int rows = strikes.size();
        for (int i = 0; i < rows; i++) {
            data.putNameAt(i * 2, calls.get(i));
            data.putNameAt(i * 2 + 1, puts.get(i));
            if (calls.get(i) != null) {
                data.putCodeIndex(calls.get(i), i);
            }
            if (puts.get(i) != null) {
                data.putExpiryIndex(puts.get(i), i);
            }
        }
        data.setDateList(strikes.toArray(new String[rows]));
        data.setMonthList(calls.toArray(new String[rows]));
        data.setPriceList(puts.toArray(new String[rows]));
        data.setMultiplier(rows);
        if (data.getSelectedItem() == null) {
            data.setSelectedItem(new STKItem());
        }
        return data;
    }

    /** Same as parseAlertList. */
    public static Bundle parseAlarm(String text) {
        return parseAlertList(text);
    }

    /** Same as parseFuturesAlertList. */
    public static Bundle parseFuturesAlarm(String text) {
        return parseFuturesAlertList(text);
    }

    /**
     * The content of an answer whose first line holds its result code ("RESULT=000"): the text
     * after that line; "" for none.
     */
    public static String parseContent(byte[] data) {
        if (data == null) {
            return "";
        }
        String text = new String(data, StandardCharsets.UTF_8);
        String[] parts = text.split("\r?\n", 2);
        return parts.length > 1 ? parts[1] : "";
    }

    /** Same as parseAlertList. */
    public static Bundle parseAlertCondition(String text) {
        return parseAlertList(text);
    }

    /** The alert list of the simulated (demo) server; same lines as parseAlertList. */
    public static Bundle parseAlertConditionText(String text) {
        return parseAlertList(text);
    }

    /** Same as parseFuturesAlertList. */
    public static Bundle parseFuturesAlertCondition(String text) {
        return parseFuturesAlertList(text);
    }

    /**
     * An after-market table answer: one line per day, each cell under the QuoteRow field's name
     * in upper case with "_" between words (DATE, LEFT_UP, IN_OUT_FIRST, OFFSET_ALT_LEFT, ...).
     */
    public static com.drateto.variable.object.StockQuote parseStockQuote(byte[] data) {
        com.drateto.variable.object.StockQuote quote = new com.drateto.variable.object.StockQuote();
        for (Map<String, String> row : parseRows(data)) {
            com.drateto.variable.object.QuoteRow r = new com.drateto.variable.object.QuoteRow();
            for (java.lang.reflect.Field f : com.drateto.variable.object.QuoteRow.class.getFields()) {
                String key = f.getName().replaceAll("([A-Z])", "_$1").toUpperCase(java.util.Locale.ROOT);
                if (row.containsKey(key)) {
                    try {
                        f.set(r, row.get(key));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            if (quote.code == null) {
                quote.code = row.get("CODE");
            }
            if (r.offsetAltLeft != null || r.offsetAltCenter != null || r.proportionAltCenter != null) {
                quote.alternateFormat = true;
            }
            quote.rows.add(r);
        }
        return quote;
    }

    /** Same as parseStockQuote (the securities stock tables). */
    public static com.drateto.variable.object.StockQuote parseSecurities(byte[] data) {
        return parseStockQuote(data);
    }

    /** A simulated-mode tick answer (the same rows as parseTick). */
    public static com.drateto.variable.object.TickData parseSimulatedTick(byte[] data, STKItem item) {
        return parseTick(data, item != null && item.code != null && item.code.endsWith(".OD"));
    }

    // ------------------------------------------------------------------ charts

    /** The result code of an answer ("000": done); same as parseResultCode. */
    public static String parseStatusCode(byte[] data) {
        return parseResultCode(data);
    }

    /**
     * A TICK answer as the minute price statistics: the ticks (see parseTick) and, in items, the
     * traded volume per price, highest price first; count is the number of prices.
     */
    public static com.drateto.variable.object.TickData parseTickData(byte[] data, STKItem item) {
        boolean oddLot = item != null && item.code != null && item.code.endsWith(".OD");
        com.drateto.variable.object.TickData ticks = parseTick(data, oddLot);
        java.util.TreeMap<java.math.BigDecimal, long[]> levels = new java.util.TreeMap<java.math.BigDecimal, long[]>(java.util.Collections.reverseOrder());
        java.util.Map<java.math.BigDecimal, String> texts = new java.util.HashMap<java.math.BigDecimal, String>();
        for (String[] t : ticks.ticks) {
            String p = t[com.drateto.variable.object.TickData.PRICE];
            if (p == null || p.trim().isEmpty()) {
                continue;
            }
            java.math.BigDecimal price;
            try {
                price = new java.math.BigDecimal(p.trim());
            } catch (NumberFormatException e) {
                continue;
            }
            long[] v = levels.get(price);
            if (v == null) {
                v = new long[1];
                levels.put(price, v);
                texts.put(price, p.trim());
            }
            v[0] += toLong(t[com.drateto.variable.object.TickData.VOLUME]);
        }
        ticks.items = new ArrayList<com.drateto.variable.object.TickItem>();
        for (Map.Entry<java.math.BigDecimal, long[]> e : levels.entrySet()) {
            com.drateto.variable.object.TickItem ti = new com.drateto.variable.object.TickItem();
            ti.price = texts.get(e.getKey());
            ti.priceValue = e.getKey().toPlainString();
            ti.volume = String.valueOf(e.getValue()[0]);
            ti.volumeValue = ti.volume;
            ti.priceText = ti.price;
            ti.volumeText = ti.volume;
            ticks.items.add(ti);
        }
        ticks.count = ticks.items.size();
        return ticks;
    }

    /** A deal (TICK) answer as the minute price statistics; same as parseTickData. */
    public static com.drateto.variable.object.TickData parseDealData(byte[] data) {
        return parseTickData(data, null);
    }

    /** The items of a quote answer; same as parse, with the items also as stockList. */
    public static ParseResult parseStockData(ParserType type, byte[] data) {
        return parse(type, data);
    }

    /**
     * A DEAL answer (one PRICE / VOL line per traded price) as TickData's price and volume
     * lists; count is the number of prices.
     */
    public static com.drateto.variable.object.TickData parseDeal(String text) {
        com.drateto.variable.object.TickData data = new com.drateto.variable.object.TickData();
        for (Map<String, String> r : parseRows(text)) {
            String price = r.get("PRICE");
            String vol = r.get("VOL");
            if (price == null || vol == null) {
                continue;
            }
            long v = toLong(vol);
            data.prices.add(price);
            data.priceValues.add(price);
            data.volumeTexts.add(vol);
            data.volumeValues.add(String.valueOf(v));
            data.peakVolume = Math.max(data.peakVolume, v);
        }
        data.count = data.prices.size();
        return data;
    }

    /** A deal (TICK) answer of the item as the deal volume statistics; same as parseTickData. */
    public static com.drateto.variable.object.TickData parseDealData(byte[] data, STKItem item) {
        return parseTickData(data, item);
    }

    /** A deal (TICK) answer text as the deal volume statistics (parseTickData). */
    public static com.drateto.variable.object.TickData parseDealList(String text) {
        return parseTickData(text == null ? null : text.getBytes(StandardCharsets.UTF_8), null);
    }

    /** A TICK answer text as TickData (parseTick). */
    public static com.drateto.variable.object.TickData parseTickList(String text, boolean oddLot) {
        return parseTick(text, oddLot);
    }

    /**
     * The yearly dividends of an SpNewDividend answer, newest first: per line YQ the year, a the
     * cash dividend, b the surplus and c the reserve stock dividend, d their total (worked out
     * when the line has none). An answer without lines gives an empty list.
     */
    public static ArrayList<com.drateto.variable.object.nativeafter.NativeDividenditem> parseDividends(String text) {
        ArrayList<com.drateto.variable.object.nativeafter.NativeDividenditem> list =
                new ArrayList<com.drateto.variable.object.nativeafter.NativeDividenditem>();
        for (Map<String, String> row : parseRows(text)) {
            com.drateto.variable.object.nativeafter.NativeDividenditem item =
                    new com.drateto.variable.object.nativeafter.NativeDividenditem();
            item.rentYear = row.get("YQ") == null ? "" : row.get("YQ");
            item.date = row.get("DATE") != null ? row.get("DATE") : item.rentYear;
            item.cash = row.get("a") == null ? "" : row.get("a");
            item.surplus = row.get("b") == null ? "" : row.get("b");
            item.reserve = row.get("c") == null ? "" : row.get("c");
            String total = row.get("d");
            if (total == null || total.isEmpty()) {
                float sum = com.drateto.variable.object.nativeafter.NativeDividenditem.toFloat(item.cash)
                        + com.drateto.variable.object.nativeafter.NativeDividenditem.toFloat(item.surplus)
                        + com.drateto.variable.object.nativeafter.NativeDividenditem.toFloat(item.reserve);
                total = String.format(java.util.Locale.US, "%.2f", sum);
            }
            item.total = total;
            list.add(item);
        }
        return list;
    }

    public static ArrayList<com.drateto.variable.object.nativeafter.NativeDividenditem> parseDividends(byte[] data) {
        return parseDividends(data == null ? "" : new String(data, StandardCharsets.UTF_8));
    }

    /**
     * The company profile of an SpNewCompany answer: KIND C lines are the company data, M the
     * contacts (VALUE each, in order), T the industry rows (MARKET, NAMES and CODES split on "|").
     */
    public static com.drateto.variable.object.nativeafter.ADCompany parseCompany(String text) {
        com.drateto.variable.object.nativeafter.ADCompany company = new com.drateto.variable.object.nativeafter.ADCompany();
        for (Map<String, String> row : parseRows(text)) {
            String kind = row.get("KIND");
            String value = row.get("VALUE") == null ? "" : row.get("VALUE");
            if ("C".equals(kind)) {
                company.item_company.add(value);
            } else if ("M".equals(kind)) {
                company.item_communication.add(value);
            } else if ("T".equals(kind)) {
                com.drateto.variable.object.nativeafter.ADCompanyTypeQuoteItem item =
                        new com.drateto.variable.object.nativeafter.ADCompanyTypeQuoteItem();
                item.marketName = row.get("MARKET");
                if (row.get("NAMES") != null && row.get("NAMES").length() > 0) {
                    item.typeNames.addAll(java.util.Arrays.asList(row.get("NAMES").split("\\|")));
                }
                if (row.get("CODES") != null && row.get("CODES").length() > 0) {
                    item.typeQuoteCodes.addAll(java.util.Arrays.asList(row.get("CODES").split("\\|")));
                }
                company.item_type_quote.add(item);
            }
        }
        return company;
    }

    public static com.drateto.variable.object.nativeafter.ADCompany parseCompany(byte[] data) {
        return parseCompany(data == null ? "" : new String(data, StandardCharsets.UTF_8));
    }

    /**
     * The reinvestments of an SpNewInvest answer: per line DATE, NAME, THIS (recognised this
     * period), TOTAL (recognised in total), BOOK (book value), SHARES, RATE and METHOD; the date of
     * the answer is the first line's.
     */
    public static com.drateto.variable.object.nativeafter.NativeInvestInfo parseNativeInvestInfo(String text) {
        com.drateto.variable.object.nativeafter.NativeInvestInfo info = new com.drateto.variable.object.nativeafter.NativeInvestInfo();
        for (Map<String, String> row : parseRows(text)) {
            if (info.date.length() == 0 && row.get("DATE") != null) {
                info.date = row.get("DATE");
            }
            com.drateto.variable.object.nativeafter.NativeInvestInfoItem item =
                    new com.drateto.variable.object.nativeafter.NativeInvestInfoItem();
            item.name = valueOf(row, "NAME");
            item.this_invest_money = valueOf(row, "THIS");
            item.total_invest_money = valueOf(row, "TOTAL");
            item.surface_money = valueOf(row, "BOOK");
            item.stock_value = valueOf(row, "SHARES");
            item.stock_rate = valueOf(row, "RATE");
            item.evaluation = valueOf(row, "METHOD");
            info.item.add(item);
        }
        return info;
    }

    public static com.drateto.variable.object.nativeafter.NativeInvestInfo parseNativeInvestInfo(byte[] data) {
        return parseNativeInvestInfo(data == null ? "" : new String(data, StandardCharsets.UTF_8));
    }

    /** The value of key in a parsed line, "" when it has none. */
    private static String valueOf(Map<String, String> row, String key) {
        String v = row.get(key);
        return v == null ? "" : v;
    }

    /** The result code ("000" when the answer holds data) of an answer's text; same as parseResultCode. */
    public static String parseErrorId(String text) {
        return parseResultCode(text);
    }

    /**
     * The pledge changes of an SpNewPStk answer grouped by their PERIOD (in the order the answer
     * lists them): per line PERIOD, DATE, PLEDGED, RELEASED, PLEDGER, ROLE, TOTAL and PLEDGEE.
     */
    public static ArrayList<com.drateto.variable.object.nativeafter.NativeDirectorQualityList> parseDirectorQualityList(String text) {
        ArrayList<com.drateto.variable.object.nativeafter.NativeDirectorQualityList> list =
                new ArrayList<com.drateto.variable.object.nativeafter.NativeDirectorQualityList>();
        com.drateto.variable.object.nativeafter.NativeDirectorQualityList group = null;
        for (Map<String, String> row : parseRows(text)) {
            String period = valueOf(row, "PERIOD");
            if (group == null || !group.date.equals(period)) {
                group = new com.drateto.variable.object.nativeafter.NativeDirectorQualityList();
                group.date = period;
                list.add(group);
            }
            com.drateto.variable.object.nativeafter.NativeDirectorQuality item =
                    new com.drateto.variable.object.nativeafter.NativeDirectorQuality();
            item.date = valueOf(row, "DATE");
            item.setStockNumber = valueOf(row, "PLEDGED");
            item.reverStockNumber = valueOf(row, "RELEASED");
            item.setStockMan = valueOf(row, "PLEDGER");
            item.setStockManID = valueOf(row, "ROLE");
            item.totalsetStockNumber = valueOf(row, "TOTAL");
            item.ManAble = valueOf(row, "PLEDGEE");
            group.item.add(item);
        }
        return list;
    }

    public static ArrayList<com.drateto.variable.object.nativeafter.NativeDirectorQualityList> parseDirectorQualityList(byte[] data) {
        return parseDirectorQualityList(data == null ? "" : new String(data, StandardCharsets.UTF_8));
    }

    /** Same as parseResultCode. */
    public static String parseReturnCode(String text) {
        return parseResultCode(text);
    }

    /**
     * The events of an SpNewMJornalStk answer, in order: per line EVENT, DATE (empty when not
     * yet set) and DETAIL.
     */
    public static ArrayList<com.drateto.variable.object.nativeafter.ADJornal> parseADJornalList(String text) {
        ArrayList<com.drateto.variable.object.nativeafter.ADJornal> list =
                new ArrayList<com.drateto.variable.object.nativeafter.ADJornal>();
        for (Map<String, String> row : parseRows(text)) {
            com.drateto.variable.object.nativeafter.ADJornal jornal = new com.drateto.variable.object.nativeafter.ADJornal();
            jornal.event = valueOf(row, "EVENT");
            jornal.date = valueOf(row, "DATE");
            jornal.detail = valueOf(row, "DETAIL");
            list.add(jornal);
        }
        return list;
    }

    public static ArrayList<com.drateto.variable.object.nativeafter.ADJornal> parseADJornalList(byte[] data) {
        return parseADJornalList(data == null ? "" : new String(data, StandardCharsets.UTF_8));
    }

    /** Same as parseResultCode. */
    public static String parseReturnCode(byte[] data) {
        return parseResultCode(data);
    }

    /**
     * The top brokers of an SpNewDealer answer: per line SET the range in days (1, 5, 10, 20 one
     * month), YQ the trading day the range runs to, a the broker, b bought, c sold, d net, e the
     * share of the volume, f and g the average buying and selling prices.
     */
    public static com.drateto.variable.object.nativeafter.NativeSpNewDealer parseSpNewDealer(String text) {
        com.drateto.variable.object.nativeafter.NativeSpNewDealer dealer =
                new com.drateto.variable.object.nativeafter.NativeSpNewDealer();
        for (Map<String, String> row : parseRows(text)) {
            if (row.get("a") == null) {
                continue;
            }
            com.drateto.variable.object.nativeafter.NativeSpNewDealerItem item =
                    new com.drateto.variable.object.nativeafter.NativeSpNewDealerItem();
            item.Brokerage = row.get("a");
            item.buy = row.get("b") == null ? "--" : row.get("b");
            item.sell = row.get("c") == null ? "--" : row.get("c");
            item.buysell = row.get("d") == null ? "--" : row.get("d");
            item.rate = row.get("e") == null ? "--" : row.get("e");
            item.buyAvg = row.get("f") == null ? "--" : row.get("f");
            item.sellAvg = row.get("g") == null ? "--" : row.get("g");
            if (dealer.date.isEmpty() && row.get("YQ") != null) {
                dealer.date = row.get("YQ");
            }
            dealer.range(toInt(row.get("SET"), 20)).add(item);
        }
        return dealer;
    }

    public static com.drateto.variable.object.nativeafter.NativeSpNewDealer parseSpNewDealer(byte[] data) {
        return parseSpNewDealer(data == null ? "" : new String(data, StandardCharsets.UTF_8));
    }

    /** A list answer's body as its text lines (see StockListResult). */
    public static com.drateto.variable.object.StockListResult parseStockList(byte[] body) {
        return com.drateto.variable.object.StockListResult.parse(body == null ? null
                : new String(body, java.nio.charset.StandardCharsets.UTF_8));
    }

    /**
     * The directors' shareholding of an SpNewPHold answer: TOTALGET, TOTALRATE, TOTALSET and
     * RATESET (of the header or a line of their own) are the totals; per line a the holder, b the title, c held, d pledged,
     * e pledged %, f-h the same of the related parties.
     */
    public static com.drateto.variable.object.nativeafter.NativeSpNewPHold parseSpNewPHold(String text) {
        com.drateto.variable.object.nativeafter.NativeSpNewPHold hold =
                new com.drateto.variable.object.nativeafter.NativeSpNewPHold();
        if (text == null) {
            return hold;
        }
        String first = text.split("\r?\n", 2)[0];
        if (first.startsWith("#")) {
            Map<String, String> header = parsePairs(first.substring(1));
            hold.TotalGet = header.get("TOTALGET") == null ? "--" : header.get("TOTALGET");
            hold.TotalRate = header.get("TOTALRATE") == null ? "--" : header.get("TOTALRATE");
            hold.TotalSet = header.get("TOTALSET") == null ? "--" : header.get("TOTALSET");
            hold.RateSet = header.get("RATESET") == null ? "--" : header.get("RATESET");
        }
        for (Map<String, String> row : parseRows(text)) {
            if (row.get("TOTALGET") != null) {
                // the totals may also come as a line of their own
                hold.TotalGet = row.get("TOTALGET");
                hold.TotalRate = row.get("TOTALRATE") == null ? "--" : row.get("TOTALRATE");
                hold.TotalSet = row.get("TOTALSET") == null ? "--" : row.get("TOTALSET");
                hold.RateSet = row.get("RATESET") == null ? "--" : row.get("RATESET");
            }
            if (row.get("a") == null) {
                continue;
            }
            com.drateto.variable.object.nativeafter.NativeSpNewPHoldItem item =
                    new com.drateto.variable.object.nativeafter.NativeSpNewPHoldItem();
            item.name = row.get("a");
            item.title = row.get("b") == null ? "" : row.get("b");
            item.nowGetNumber = row.get("c") == null ? "--" : row.get("c");
            item.setStockNumber = row.get("d") == null ? "--" : row.get("d");
            item.setStockRate = row.get("e") == null ? "--" : row.get("e");
            item.RelationshipGetNumber = row.get("f") == null ? "--" : row.get("f");
            item.RelationshipSetNumber = row.get("g") == null ? "--" : row.get("g");
            item.RelationshipSetRate = row.get("h") == null ? "--" : row.get("h");
            hold.items.add(item);
        }
        return hold;
    }

    public static com.drateto.variable.object.nativeafter.NativeSpNewPHold parseSpNewPHold(byte[] data) {
        return parseSpNewPHold(data == null ? "" : new String(data, StandardCharsets.UTF_8));
    }

    /**
     * The supports and resistances of an SpNewStkRef answer: per line YQ the trading day, a the
     * price, b what marks it, c "1" on the last deal price's line.
     */
    public static com.drateto.variable.object.nativeafter.NativeSupportPress parseSupportPress(String text) {
        com.drateto.variable.object.nativeafter.NativeSupportPress press =
                new com.drateto.variable.object.nativeafter.NativeSupportPress();
        for (Map<String, String> row : parseRows(text)) {
            if (row.get("a") == null) {
                continue;
            }
            if (press.date.isEmpty() && row.get("YQ") != null) {
                press.date = row.get("YQ");
            }
            com.drateto.variable.object.nativeafter.NativeSupportPressItem item =
                    new com.drateto.variable.object.nativeafter.NativeSupportPressItem();
            item.value = row.get("a");
            item.describe = row.get("b") == null ? "" : row.get("b");
            item.isDeal = "1".equals(row.get("c"));
            press.item.add(item);
        }
        return press;
    }

    public static com.drateto.variable.object.nativeafter.NativeSupportPress parseSupportPress(byte[] data) {
        return parseSupportPress(data == null ? "" : new String(data, StandardCharsets.UTF_8));
    }


    /** The pairs of an answer's "#RESULT=..;KEY=.." header line (empty when there is none). */
    static Map<String, String> headerOf(String text) {
        if (text != null) {
            for (String line : text.split("\r?\n")) {
                if (line.startsWith("#")) {
                    return parsePairs(line.substring(1));
                }
            }
        }
        return new java.util.HashMap<String, String>();
    }

    /**
     * An NC (minute diagram) answer of item as its data; one NCData per answer (the list holds
     * it first). An answer for a code the server does not know has no points.
     */
    public static ArrayList<com.drateto.variable.object.NCData> parseNcData(STKItem item, byte[] data) {
        String text = data == null ? "" : new String(data, StandardCharsets.UTF_8);
        Map<String, String> header = headerOf(text);
        if (header.get("CODE") == null && item != null) {
            header.put("CODE", item.code);
        }
        ArrayList<com.drateto.variable.object.NCData> list = new ArrayList<com.drateto.variable.object.NCData>();
        list.add(com.drateto.variable.object.NCData.fromRows(header, parseRows(text)));
        return list;
    }

    /** Same as parseNcData (the name the RT diagram uses). */
    public static ArrayList<com.drateto.variable.object.NCData> parseNCData(STKItem item, byte[] data) {
        return parseNcData(item, data);
    }

    /** A CHART2 (long-range line) answer of item, as text. */
    public static com.drateto.variable.object.Chart2Data parseChartData(STKItem item, String text) {
        Map<String, String> header = headerOf(text);
        if (header.get("CODE") == null && item != null) {
            header.put("CODE", item.code);
        }
        return com.drateto.variable.object.Chart2Data.fromRows(header, parseRows(text));
    }

    /** Same as parseChartData (the name the RT diagram uses). */
    public static com.drateto.variable.object.Chart2Data parseChart2(STKItem item, String text) {
        return parseChartData(item, text);
    }

    /** A CHART2 answer as bytes (the simulated HTTP answer). */
    public static com.drateto.variable.object.Chart2Data parseChart2Text(STKItem item, byte[] data) {
        return parseChartData(item, data == null ? "" : new String(com.drateto.variable.utility.PropertyLoader.decode(data), StandardCharsets.UTF_8));
    }

    /**
     * The treasury-stock buybacks of an SpNewTreasStk answer, newest first: per line YQ the day of
     * the buyback, a a figure's label and b its value; the lines of one day form one buyback.
     */
    public static ArrayList<com.drateto.variable.object.nativeafter.NativeBuyTreasuryStockObject> parseBuyTreasuryStock(String text) {
        ArrayList<com.drateto.variable.object.nativeafter.NativeBuyTreasuryStockObject> list =
                new ArrayList<com.drateto.variable.object.nativeafter.NativeBuyTreasuryStockObject>();
        com.drateto.variable.object.nativeafter.NativeBuyTreasuryStockObject current = null;
        for (Map<String, String> row : parseRows(text)) {
            if (row.get("a") == null) {
                continue;
            }
            String date = row.get("YQ") == null ? "" : row.get("YQ");
            if (current == null || !current.date.equals(date)) {
                current = new com.drateto.variable.object.nativeafter.NativeBuyTreasuryStockObject();
                current.date = date;
                list.add(current);
            }
            com.drateto.variable.object.nativeafter.NativeBuyTreasuryStockItem item =
                    new com.drateto.variable.object.nativeafter.NativeBuyTreasuryStockItem();
            item.key = row.get("a");
            item.content = row.get("b") == null ? "" : row.get("b");
            current.item.add(item);
        }
        return list;
    }

    public static ArrayList<com.drateto.variable.object.nativeafter.NativeBuyTreasuryStockObject> parseBuyTreasuryStock(byte[] data) {
        return parseBuyTreasuryStock(data == null ? "" : new String(data, StandardCharsets.UTF_8));
    }

    /**
     * The revenue mix of an SpNewMthRev answer: per line YQ the period ("2026/11"), a the product,
     * b its revenue, c its share %; the lines of one period form one period, newest first. The
     * first period is the portfolio's date, written "2026年11月".
     */
    public static com.drateto.variable.object.nativeafter.PMPortfolio parsePMPortfolio(String text) {
        com.drateto.variable.object.nativeafter.PMPortfolio portfolio =
                new com.drateto.variable.object.nativeafter.PMPortfolio();
        com.drateto.variable.object.nativeafter.PMPortfolioPeriod period = null;
        String periodDate = null;
        for (Map<String, String> row : parseRows(text)) {
            if (row.get("a") == null) {
                continue;
            }
            String date = row.get("YQ") == null ? "" : row.get("YQ");
            if (period == null || !date.equals(periodDate)) {
                period = new com.drateto.variable.object.nativeafter.PMPortfolioPeriod();
                periodDate = date;
                portfolio.items.add(period);
                if (portfolio.date.isEmpty()) {
                    String[] ym = date.split("/");
                    portfolio.date = ym.length == 2 ? ym[0] + "年" + ym[1] + "月" : date;
                }
            }
            com.drateto.variable.object.nativeafter.PMPortfolioItem item =
                    new com.drateto.variable.object.nativeafter.PMPortfolioItem();
            item.date = date;
            item.itemName = row.get("a");
            item.money = row.get("b") == null ? "--" : row.get("b");
            item.rate = row.get("c") == null ? "--" : row.get("c");
            period.list.add(item);
        }
        return portfolio;
    }

    public static com.drateto.variable.object.nativeafter.PMPortfolio parsePMPortfolio(byte[] data) {
        return parsePMPortfolio(data == null ? "" : new String(data, StandardCharsets.UTF_8));
    }

    /**
     * The lines of a table answer (e.g. SpNewOwner, the shareholding distribution) as rows of their
     * columns a, b, c, ... in order, up to the first missing one; an answer without lines gives an
     * empty table.
     */
    public static String[][] parseTable(String text) {
        ArrayList<String[]> table = new ArrayList<String[]>();
        for (Map<String, String> row : parseRows(text)) {
            ArrayList<String> cells = new ArrayList<String>();
            for (char c = 'a'; c <= 'z' && row.get(String.valueOf(c)) != null; c++) {
                cells.add(row.get(String.valueOf(c)));
            }
            if (!cells.isEmpty()) {
                table.add(cells.toArray(new String[0]));
            }
        }
        return table.toArray(new String[0][]);
    }

    public static String[][] parseTable(byte[] data) {
        return parseTable(data == null ? "" : new String(data, StandardCharsets.UTF_8));
    }

    /**
     * Fills a by-period finance table from its answer: per line SET 1 a single quarter, 2 the
     * year to date (lines without SET are single quarters), YQ the period, a, b, c, ... its figures
     * in subject order. The chart and the list get the same periods, newest first. withUnits keeps
     * the unit a figure carries after its number ("1,234億" gives "億"); otherwise units stay "".
     */
    private static void fillFinanceTable(com.drateto.variable.object.nativeafter.NativeProfitLoss table,
                                         String text, boolean withUnits) {
        for (Map<String, String> row : parseRows(text)) {
            ArrayList<String> values = new ArrayList<String>();
            for (char c = 'a'; c <= 'z' && row.get(String.valueOf(c)) != null; c++) {
                values.add(row.get(String.valueOf(c)));
            }
            if (values.isEmpty()) {
                continue;
            }
            com.drateto.variable.object.nativeafter.NativeProfitLossItem item =
                    new com.drateto.variable.object.nativeafter.NativeProfitLossItem();
            item.quarter = row.get("YQ") == null ? "" : row.get("YQ");
            item.data = new String[values.size()];
            item.dataUnitStr = new String[values.size()];
            for (int i = 0; i < values.size(); i++) {
                String v = values.get(i);
                String unit = "";
                if (withUnits) {
                    int end = v.length();
                    while (end > 0 && !Character.isDigit(v.charAt(end - 1))) {
                        end--;
                    }
                    unit = v.substring(end);
                    v = v.substring(0, end);
                }
                item.data[i] = v;
                item.dataUnitStr[i] = unit;
            }
            if ("2".equals(row.get("SET"))) {
                table.pic_total.add(item);
                table.list_total.add(item);
            } else {
                table.pic_unit_q.add(item);
                table.list_unit_q.add(item);
            }
        }
    }

    /** An income statement, cash flow or ratio answer (SpNewProfit, SpNewCashFlow, SpNewFinRatio1..3). */
    public static com.drateto.variable.object.nativeafter.NativeProfitLoss parseProfitLoss(String text) {
        com.drateto.variable.object.nativeafter.NativeProfitLoss table =
                new com.drateto.variable.object.nativeafter.NativeProfitLoss();
        fillFinanceTable(table, text, false);
        return table;
    }

    public static com.drateto.variable.object.nativeafter.NativeProfitLoss parseProfitLoss(byte[] data) {
        return parseProfitLoss(data == null ? "" : new String(data, StandardCharsets.UTF_8));
    }

    /** A balance sheet answer (SpNewAsset); withUnits keeps the units the figures carry. */
    public static com.drateto.variable.object.nativeafter.NativeBalanceSheet parseBalanceSheet(String text, boolean withUnits) {
        com.drateto.variable.object.nativeafter.NativeBalanceSheet table =
                new com.drateto.variable.object.nativeafter.NativeBalanceSheet();
        fillFinanceTable(table, text, withUnits);
        table.rate_unit_q.addAll(table.list_unit_q);
        table.rate_total.addAll(table.list_total);
        return table;
    }

    public static com.drateto.variable.object.nativeafter.NativeBalanceSheet parseBalanceSheet(byte[] data, boolean withUnits) {
        return parseBalanceSheet(data == null ? "" : new String(data, StandardCharsets.UTF_8), withUnits);
    }

    /** A by-period table answer read as a balance sheet (e.g. SpNewFinRatio3), without units. */
    public static com.drateto.variable.object.nativeafter.NativeBalanceSheet parseBalanceSheet(String text) {
        return parseBalanceSheet(text, false);
    }

    public static com.drateto.variable.object.nativeafter.NativeBalanceSheet parseBalanceSheet(byte[] data) {
        return parseBalanceSheet(data, false);
    }
    /** parse for the stock order page: the items also get the short-named order fields (STKItem.fillOrderFields). */
    public static ParseResult parseWithOrderFields(ParserType type, String text) {
        ParseResult result = parse(type, text);
        for (STKItem item : result.items) {
            item.fillOrderFields();
        }
        return result;
    }

    // ---- futures / options speed order

    /** Bytes of an answer as UTF-8 text ("" for null). */
    public static String readString(byte[] data) {
        return data == null ? "" : new String(data, java.nio.charset.StandardCharsets.UTF_8).trim();
    }

    /**
     * The monthly revenues of an SpNewRev answer by year, newest year first: per line a (or YQ) the
     * month "yyyy/MM", b the revenue, c the year to date, d the month-on-month %, e the
     * year-on-year %, f the year-to-date change %, h the month's closing price.
     */
    public static ArrayList<com.drateto.variable.object.nativeafter.NativeMISMonthIncome> parseMonthIncome(String text) {
        ArrayList<com.drateto.variable.object.nativeafter.NativeMISMonthIncome> years =
                new ArrayList<com.drateto.variable.object.nativeafter.NativeMISMonthIncome>();
        com.drateto.variable.object.nativeafter.NativeMISMonthIncome current = null;
        for (Map<String, String> row : parseRows(text)) {
            String date = row.get("a") != null ? row.get("a") : row.get("YQ");
            if (date == null || date.length() < 4) {
                continue;
            }
            String year = date.substring(0, 4);
            if (current == null || !current.year.equals(year)) {
                current = new com.drateto.variable.object.nativeafter.NativeMISMonthIncome();
                current.year = year;
                years.add(current);
            }
            com.drateto.variable.object.nativeafter.NativeMISMonthIncomeItem item =
                    new com.drateto.variable.object.nativeafter.NativeMISMonthIncomeItem();
            item.date = date;
            item.income = row.get("b") == null ? "--" : row.get("b");
            item.total_income = row.get("c") == null ? "--" : row.get("c");
            item.add_rate = row.get("d") == null ? "--" : row.get("d");
            item.year_rate = row.get("e") == null ? "--" : row.get("e");
            item.total_rate = row.get("f") == null ? "--" : row.get("f");
            item.month_price = row.get("h");
            current.items.add(item);
        }
        return years;
    }

    public static ArrayList<com.drateto.variable.object.nativeafter.NativeMISMonthIncome> parseMonthIncome(byte[] data) {
        return parseMonthIncome(data == null ? "" : new String(data, StandardCharsets.UTF_8));
    }

    /**
     * The products related to a stock of an SpNewStock answer: the header's FEATURE (the futures
     * feature list) and OPT (the stock options) codes, then per line a the warrant's code, b its
     * name, c its kind, d the exercise price, e the expiry date.
     */
    public static com.drateto.variable.object.nativeafter.NativeRelateWarrantsList parseRelateWarrants(String text) {
        com.drateto.variable.object.nativeafter.NativeRelateWarrantsList relate =
                new com.drateto.variable.object.nativeafter.NativeRelateWarrantsList();
        if (text == null) {
            return relate;
        }
        String first = text.split("\r?\n", 2)[0];
        if (first.startsWith("#")) {
            Map<String, String> header = parsePairs(first.substring(1));
            relate.feature_code = header.get("FEATURE") == null ? "" : header.get("FEATURE");
            relate.Opt_code = header.get("OPT") == null ? "" : header.get("OPT");
        }
        for (Map<String, String> row : parseRows(text)) {
            if (row.get("FEATURE") != null) {
                relate.feature_code = row.get("FEATURE");
            }
            if (row.get("OPT") != null) {
                relate.Opt_code = row.get("OPT");
            }
            if (row.get("a") == null) {
                continue;
            }
            com.drateto.variable.object.nativeafter.NativeRelateWarrants w =
                    new com.drateto.variable.object.nativeafter.NativeRelateWarrants();
            w.stock_code = row.get("a");
            w.stock_name = row.get("b") == null ? "" : row.get("b");
            w.type = row.get("c") == null ? "" : row.get("c");
            w.price = row.get("d") == null ? "" : row.get("d");
            w.expire_date = row.get("e") == null ? "" : row.get("e");
            relate.list.add(w);
        }
        return relate;
    }

    public static com.drateto.variable.object.nativeafter.NativeRelateWarrantsList parseRelateWarrants(byte[] data) {
        return parseRelateWarrants(data == null ? "" : new String(data, StandardCharsets.UTF_8));
    }

    /** A quote answer's items (QUERY form) from its text. */
    public static ParseResult parseStockItems(String text) {
        return parseStockItems(ParserType.QUERY, text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8));
    }

    /** A quote or push answer's items of the given form from its text. */
    public static ParseResult parseStocks(ParserType type, String text) {
        return parseStockItems(type, text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8));
    }

    /** Same as parseStockItems(type, data). */
    public static ParseResult parseStocksFromBytes(ParserType type, byte[] data) {
        return parseStockItems(type, data);
    }
}
