package com.drateto.securities.model;

import java.math.BigDecimal;
import java.util.Map;

/**
 * An option product file as the quote server sends it (GETFILE): per contract month its strikes
 * and the range of its strikes.
 */
public interface ParsedFile {

    /** Strike range (lowest, highest) per month. */
    Map<String, BigDecimal[]> getPriceLimits();

    /** The strikes per month, in the file's order. */
    Map<String, String[]> getDetails();
}
