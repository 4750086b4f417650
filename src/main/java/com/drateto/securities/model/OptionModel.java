package com.drateto.securities.model;

import java.math.BigDecimal;
import java.util.Map;

/** An option product file under the names the option page reads: strike range and strikes per month. */
public interface OptionModel extends ParsedFile {

    Map<String, BigDecimal[]> getPriceMap();

    Map<String, String[]> getDetailMap();
}
