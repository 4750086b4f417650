/*
 * Maps a trade-server function code to a new parser that fillData then runs. FILE gets the file
 * parser, and the stock order page codes get StockOrderParser. The speed order queries (S, F and E
 * codes) each get their row parser, and the futures order answers get OrderAnswerParser. Every
 * call builds a fresh instance, so a parser's silent flag belongs to that one caller.
 */
package com.drateto.securities.tpparser;

/**
 * The parser for a trade-server function: FILE answers get FileTelegramParser, every other
 * function the field parser (TelegramParser). A null function has no parser.
 */
public class TelegramParserFactory {

    public static TelegramParser create(String funcId) {
        // A null code returns null, so callers must check the result before calling fillData on
        // it.
        if (funcId == null) {
            return null;
        }
        if (funcId.equals("FILE")) {
            return new FileTelegramParser();
        }
        if (funcId.equals("W1001") || funcId.equals("WARN") || funcId.equals("W3007") || funcId.equals("W4001")) {
            return new StockOrderParser();
        }
        if (funcId.equals("S3083")) {
            return new com.drateto.securities.tpparser.speedorder.StockInventoryParser();
        }
        if (funcId.equals("S3086")) {
            return new com.drateto.securities.tpparser.speedorder.UnrealizedProfitParser();
        }
        if (funcId.equals("S3087")) {
            return new com.drateto.securities.tpparser.speedorder.RealizedProfitParser();
        }
        if (funcId.equals("F3083")) {
            return new com.drateto.securities.tpparser.speedorder.PositionParser();
        }
        if (funcId.equals("F3087")) {
            return new com.drateto.securities.tpparser.speedorder.ProfitParser();
        }
        if (funcId.equals("F3184")) {
            return new com.drateto.securities.tpparser.speedorder.TotalsParser();
        }
        if (funcId.equals("E3083")) {
            return new com.drateto.securities.tpparser.speedorder.SpeedOrderPage1Data();
        }
        if (funcId.equals("E3087")) {
            return new com.drateto.securities.tpparser.speedorder.SpeedOrderPage2Data();
        }
        // Only this code is matched ignoring case, so "e3084" also gets the overseas offsets
        // parser; every other code must match exactly.
        if (funcId.equalsIgnoreCase("E3084")) {
            return new com.drateto.securities.tpparser.speedorder.SpeedOrderPage3Data();
        }
        if (funcId.equals("W1011") || funcId.equals("W1012")) {
            return new OrderAnswerParser();
        }
        // Any code not listed falls back to the base parser, which keeps each text field in a map
        // in tp.
        return new TelegramParser();
    }
}
