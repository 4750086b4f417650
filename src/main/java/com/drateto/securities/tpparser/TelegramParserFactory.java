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
        return new TelegramParser();
    }
}
