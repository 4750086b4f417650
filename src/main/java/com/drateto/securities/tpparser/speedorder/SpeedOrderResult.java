package com.drateto.securities.tpparser.speedorder;

/**
 * The answer of a speed order account query under the name the futures page uses; its fields and
 * rows are SpeedOrderParseResult's.
 */
public class SpeedOrderResult extends SpeedOrderParseResult {
}
