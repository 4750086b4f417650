package com.drateto.securities.tpparser;

/**
 * The parser for a trade-server function: FILE answers get FileTelegramParser, every other
 * function the field parser (TelegramParser). A null function has no parser.
 */
public class TelegramParserFactory {

    public static TelegramParser create(String funcId) {
        if (funcId == null) {
            return null;
        }
        if (funcId.equals("FILE")) {
            return new FileTelegramParser();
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
        return new TelegramParser();
    }
}
