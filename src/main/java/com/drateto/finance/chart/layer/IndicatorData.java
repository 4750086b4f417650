package com.drateto.finance.chart.layer;

/**
 * The parameters of an indicator (e.g. the periods of moving averages), saved per indicator key.
 */
public class IndicatorData {

    private final String key;
    private final String[] paramNames;
    private final int[] defaults;
    private int[] params;

    public IndicatorData(String key, String[] paramNames, int[] defaults) {
        this.key = key;
        this.paramNames = paramNames;
        this.defaults = defaults.clone();
        this.params = defaults.clone();
    }

    public String getKey() {
        return key;
    }

    public int[] getParams() {
        return params.clone();
    }

    /** Sets the parameters; a missing or non-positive one keeps its default. */
    public void setParams(int[] values) {
        int[] p = defaults.clone();
        if (values != null) {
            for (int i = 0; i < p.length && i < values.length; i++) {
                if (values[i] > 0) {
                    p[i] = values[i];
                }
            }
        }
        params = p;
    }

    public String[] getParamNames() {
        return paramNames.clone();
    }

    public int[] getDefaults() {
        return defaults.clone();
    }

    public IndicatorData copy() {
        IndicatorData d = new IndicatorData(key, paramNames, defaults);
        d.params = params.clone();
        return d;
    }
}
