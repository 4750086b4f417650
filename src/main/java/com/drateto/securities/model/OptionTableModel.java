package com.drateto.securities.model;

import java.math.BigDecimal;
import java.util.Map;

/** An option product file under the names the two-leg option page reads: strike range and strikes per month. */
public interface OptionTableModel extends ParsedFile {

    Map<String, BigDecimal[]> getPriceTable();

    Map<String, String[]> getOptionTable();
}
