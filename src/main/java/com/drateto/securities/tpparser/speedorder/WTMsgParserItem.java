package com.drateto.securities.tpparser.speedorder;


/**
 * The answer of a speed order account query (S3083 inventory, S3086 unrealized, S3087 realized
 * profit): whether it succeeded, the server's error code and message, and its rows (the parser's
 * Item type).
 */
public class WTMsgParserItem extends SpeedOrderResult {
    // the answer under the name the stock speed order page uses; its fields and rows are SpeedOrderResult's
}
