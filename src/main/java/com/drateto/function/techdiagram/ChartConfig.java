package com.drateto.function.techdiagram;

import android.content.Context;
import android.content.SharedPreferences;

import com.drateto.finance.chart.LayerFactory;
import com.drateto.finance.chart.layer.IndicatorData;

import java.util.ArrayList;

/**
 * The technical diagram's settings, kept in the app's preferences: the main chart's type and
 * indicator, the sub charts' indicators and count, the overview chart, the refresh interval, the
 * bar width and chart heights, and each indicator's parameters per frequency.
 */
public class ChartConfig {

    /** One choice of the menus: an id, its name, the layer it draws and where its data comes from. */
    public static class Entry implements PopupMenu.MenuItem {
        public final byte id;
        public final String name;
        public final int layerType;
        /** 0: computed from the K bars; others: asked from the server by code. */
        public final int source;
        public final String code;
        /** Number of values of a server indicator. */
        public final int type;

        public Entry(int id, String name, int layerType, int source, String code, int type) {
            this.id = (byte) id;
            this.name = name;
            this.layerType = layerType;
            this.source = source;
            this.code = code;
            this.type = type;
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }
    }

    private static final Entry[] MAIN_TYPES = {
            new Entry(0, "K線", LayerFactory.CANDLE, 0, "K", 4),
            new Entry(1, "美國線", LayerFactory.OHLC, 0, "OHLC", 4),
            new Entry(2, "收盤線", LayerFactory.LINE, 0, "CLOSE", 1),
    };
    private static final Entry[] MAIN_INDICATORS = {
            new Entry(10, "MA", LayerFactory.MA, 0, "MA", 3),
            new Entry(11, "布林通道", LayerFactory.BBAND, 0, "BBAND", 3),
    };
    private static final Entry[] SUB_INDICATORS = {
            new Entry(20, "成交量", LayerFactory.VOLUME, 0, "VOL", 3),
            new Entry(21, "KD", LayerFactory.KD, 0, "KD", 2),
            new Entry(22, "RSI", LayerFactory.RSI, 0, "RSI", 2),
            new Entry(23, "MACD", LayerFactory.MACD, 0, "MACD", 3),
            new Entry(24, "威廉指標", LayerFactory.WR, 0, "WR", 1),
            new Entry(25, "乖離率", LayerFactory.BIAS, 0, "BIAS", 2),
    };

    /** [0][0] the main chart types, [1][0] the main chart indicators, [2][0] the sub chart indicators. */
    public static final Entry[][][] ALL_ENTRIES = {{MAIN_TYPES}, {MAIN_INDICATORS}, {SUB_INDICATORS}};

    /** Refresh intervals offered (index into the page's intervals: 5, 10, 20, 30 s, never). */
    public static final int REFRESH_CHOICES = 5;

    private static final String PREFS = "TechDiagramConfig";

    private final Context context;

    public byte mainType = 0;
    public byte mainIndicator = 10;
    public byte sub1Indicator = 20;
    public byte sub2Indicator = 21;
    public byte sub3Indicator = 23;
    /** Sub charts shown besides the first (0 to 2). */
    public int subCount = 1;
    public boolean showFullChart = false;
    public int refreshIntervalIndex = 0;
    /** [0] the favourite main chart indicators, [1] the favourite sub chart indicators. */
    @SuppressWarnings("unchecked")
    public ArrayList<Entry>[] favorites = new ArrayList[]{new ArrayList<Entry>(), new ArrayList<Entry>()};

    private int unitWidth = 0;
    private int landscapeHeight = -1;
    private int portraitHeight = -1;

    public ChartConfig(Context context) {
        this.context = context;
        setDefaultFavorites();
    }

    private void setDefaultFavorites() {
        favorites[0].clear();
        for (Entry e : MAIN_INDICATORS) {
            favorites[0].add(e);
        }
        favorites[1].clear();
        for (int i = 0; i < 4; i++) {
            favorites[1].add(SUB_INDICATORS[i]);
        }
    }

    private SharedPreferences prefs() {
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void load() {
        SharedPreferences p = prefs();
        if (p == null) {
            return;
        }
        mainType = checked((byte) p.getInt("mainType", mainType), MAIN_TYPES, mainType);
        mainIndicator = checked((byte) p.getInt("mainIndicator", mainIndicator), MAIN_INDICATORS, mainIndicator);
        sub1Indicator = checked((byte) p.getInt("sub1Indicator", sub1Indicator), SUB_INDICATORS, sub1Indicator);
        sub2Indicator = checked((byte) p.getInt("sub2Indicator", sub2Indicator), SUB_INDICATORS, sub2Indicator);
        sub3Indicator = checked((byte) p.getInt("sub3Indicator", sub3Indicator), SUB_INDICATORS, sub3Indicator);
        subCount = Math.max(0, Math.min(2, p.getInt("subCount", subCount)));
        showFullChart = p.getBoolean("showFullChart", showFullChart);
        refreshIntervalIndex = Math.max(0, Math.min(REFRESH_CHOICES - 1, p.getInt("refreshInterval", refreshIntervalIndex)));
        unitWidth = p.getInt("unitWidth", unitWidth);
        landscapeHeight = p.getInt("landscapeHeight", landscapeHeight);
        portraitHeight = p.getInt("portraitHeight", portraitHeight);
        String fav = p.getString("subFavorites", null);
        if (fav != null && fav.length() > 0) {
            favorites[1].clear();
            for (String id : fav.split(",")) {
                try {
                    Entry e = find(Byte.parseByte(id.trim()), SUB_INDICATORS);
                    if (e != null) {
                        favorites[1].add(e);
                    }
                } catch (NumberFormatException ignored) {
                }
            }
            if (favorites[1].isEmpty()) {
                setDefaultFavorites();
            }
        }
    }

    public void save() {
        SharedPreferences p = prefs();
        if (p == null) {
            return;
        }
        StringBuilder fav = new StringBuilder();
        for (Entry e : favorites[1]) {
            if (fav.length() > 0) {
                fav.append(',');
            }
            fav.append(e.id);
        }
        p.edit().putInt("mainType", mainType).putInt("mainIndicator", mainIndicator)
                .putInt("sub1Indicator", sub1Indicator).putInt("sub2Indicator", sub2Indicator)
                .putInt("sub3Indicator", sub3Indicator).putInt("subCount", subCount)
                .putBoolean("showFullChart", showFullChart).putInt("refreshInterval", refreshIntervalIndex)
                .putInt("unitWidth", unitWidth).putInt("landscapeHeight", landscapeHeight)
                .putInt("portraitHeight", portraitHeight).putString("subFavorites", fav.toString()).apply();
    }

    /** Saves only whether the overview chart is shown. */
    public void saveFullChartSetting() {
        SharedPreferences p = prefs();
        if (p != null) {
            p.edit().putBoolean("showFullChart", showFullChart).apply();
        }
    }

    private static Entry find(byte id, Entry[] entries) {
        for (Entry e : entries) {
            if (e.id == id) {
                return e;
            }
        }
        return null;
    }

    private static byte checked(byte id, Entry[] entries, byte fallback) {
        return find(id, entries) != null ? id : fallback;
    }

    /** The entry of id; an unknown id gives the first entry of its group (by range of ids). */
    public Entry getEntry(byte id) {
        for (Entry[][] group : ALL_ENTRIES) {
            Entry e = find(id, group[0]);
            if (e != null) {
                return e;
            }
        }
        if (id < 10) {
            return MAIN_TYPES[0];
        }
        return id < 20 ? MAIN_INDICATORS[0] : SUB_INDICATORS[0];
    }

    public int getUnitWidth() {
        return unitWidth;
    }

    public void setUnitWidth(int width) {
        unitWidth = width;
    }

    public int getLandscapeHeight() {
        return landscapeHeight;
    }

    public void setLandscapeHeight(int height) {
        landscapeHeight = height;
    }

    public int getPortraitHeight() {
        return portraitHeight;
    }

    public void setPortraitHeight(int height) {
        portraitHeight = height;
    }

    private static String paramKey(String key, String suffix) {
        return "Param_" + key + "_" + suffix;
    }

    /** Puts the saved parameters of indicator key (for suffix) into data; false when none are saved. */
    public boolean loadIndicatorParams(String key, String suffix, IndicatorData data) {
        SharedPreferences p = prefs();
        if (p == null || data == null) {
            return false;
        }
        String saved = p.getString(paramKey(key, suffix), null);
        if (saved == null || saved.length() == 0) {
            return false;
        }
        String[] parts = saved.split(",");
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            try {
                values[i] = Integer.parseInt(parts[i].trim());
            } catch (NumberFormatException e) {
                values[i] = 0;
            }
        }
        data.setParams(values);
        return true;
    }

    /** Saves parameters of indicator key for suffix; null removes them (back to the defaults). */
    public void saveIndicatorParams(String key, String suffix, int[] params) {
        SharedPreferences p = prefs();
        if (p == null) {
            return;
        }
        if (params == null) {
            p.edit().remove(paramKey(key, suffix)).apply();
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < params.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(params[i]);
        }
        p.edit().putString(paramKey(key, suffix), sb.toString()).apply();
    }

    /** Saves the parameters data holds for indicator key (for suffix). */
    public void saveIndicatorParams(String key, String suffix, IndicatorData data) {
        saveIndicatorParams(key, suffix, data == null ? null : data.getParams());
    }

    private static byte next(byte current, java.util.List<Entry> list) {
        if (list.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).id == current) {
                return list.get((i + 1) % list.size()).id;
            }
        }
        return list.get(0).id;
    }

    /** The first sub chart cycles through every sub indicator; -1 when there is none. */
    public byte nextFirstSubIndicator(byte current) {
        return next(current, java.util.Arrays.asList(SUB_INDICATORS));
    }

    /** The other sub charts cycle through the favourite sub indicators; -1 when there is none. */
    public byte nextSubIndicator(byte current) {
        return next(current, favorites[1]);
    }
}
