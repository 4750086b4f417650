package com.drateto.securities.object;

import java.util.ArrayList;
import java.util.List;

/**
 * The option strategies (spreads and combinations) the trade server offers, read from the
 * "strategy.txt" file: one shared list of lines "code,name,legs".
 */
public final class StrategyInfo {

    private static final List<String[]> strategies = new ArrayList<String[]>();

    private StrategyInfo() {
    }

    /** Empties the list before it is read again. */
    public static synchronized void reset() {
        strategies.clear();
    }

    public static synchronized void clear() {
        reset();
    }

    /** The live list (readers add their lines to it). */
    public static List<String[]> getList() {
        return strategies;
    }

    public static List<String[]> getStrategies() {
        return strategies;
    }

    /** The name of strategy code, or the code itself when unknown. */
    public static synchronized String getName(String code) {
        for (String[] s : strategies) {
            if (s.length > 1 && s[0].equals(code)) {
                return s[1];
            }
        }
        return code;
    }
}
