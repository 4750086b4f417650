/*
 * Parses an option product file into two ordered maps keyed by contract month: the strike texts as
 * written, and each month's lowest and highest strike. The constructor fills both maps once, and
 * every getter of the four interfaces returns one of those same two maps without copying, so a
 * change through one getter shows in all the others. Months keep the order of their first line.
 */
package com.drateto.securities.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The option file: one line per contract month, "month=strike,strike,...", lines starting with
 * "#" and blank lines skipped.
 */
public class ParsedFileImpl implements ParsedFile, OptionTableModel, OptionModel, OptionListModel {

    private final LinkedHashMap<String, String[]> details = new LinkedHashMap<String, String[]>();
    private final LinkedHashMap<String, BigDecimal[]> priceLimits = new LinkedHashMap<String, BigDecimal[]>();

    public ParsedFileImpl(String content) {
        // A null file leaves both maps empty.
        if (content == null) {
            return;
        }
        for (String raw : content.split("\r?\n")) {
            String line = raw.trim();
            int eq = line.indexOf('=');
            // eq <= 0 also drops a line that starts with '=', since it names no month.
            if (line.isEmpty() || line.startsWith("#") || eq <= 0) {
                continue;
            }
            String month = line.substring(0, eq).trim();
            List<String> strikes = new ArrayList<String>();
            BigDecimal low = null;
            BigDecimal high = null;
            for (String s : line.substring(eq + 1).split(",")) {
                String strike = s.trim();
                if (strike.isEmpty()) {
                    continue;
                }
                // Text that is not a number is left out of both the strikes and the range:
                // "2403=100, 95,x" gives strikes ["100","95"] and range [95,100].
                try {
                    BigDecimal v = new BigDecimal(strike);
                    low = low == null || v.compareTo(low) < 0 ? v : low;
                    high = high == null || v.compareTo(high) > 0 ? v : high;
                } catch (NumberFormatException e) {
                    continue;
                }
                strikes.add(strike);
            }
            // A month with no numeric strike still gets an empty strike list but no range entry,
            // so getPriceLimits can lack months that getDetails has.
            details.put(month, strikes.toArray(new String[0]));
            if (low != null) {
                priceLimits.put(month, new BigDecimal[]{low, high});
            }
        }
    }

    /** The months in the file's order. */
    public String[] getNames() {
        return details.keySet().toArray(new String[0]);
    }

    @Override
    public String[] getOptions() {
        return getNames();
    }

    @Override
    public String[] getOptionList() {
        return getNames();
    }

    @Override
    public Map<String, BigDecimal[]> getPriceTable() {
        return priceLimits;
    }

    @Override
    public Map<String, String[]> getOptionTable() {
        return details;
    }

    @Override
    public Map<String, BigDecimal[]> getPriceMap() {
        return priceLimits;
    }

    @Override
    public Map<String, String[]> getDetailMap() {
        return details;
    }

    @Override
    public Map<String, BigDecimal[]> getPriceLimits() {
        return priceLimits;
    }

    @Override
    public Map<String, String[]> getDetails() {
        return details;
    }
}
