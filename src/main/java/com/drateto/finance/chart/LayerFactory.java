package com.drateto.finance.chart;

import com.drateto.finance.chart.layer.ChartLayer;
import com.drateto.finance.chart.layer.IndicatorLayer;
import com.drateto.finance.chart.layer.PriceLayer;

/**
 * Makes the layer of a layer type (ChartConfig's entries name the types): 0 to 2 the price
 * drawings, 10 and 11 the indicators over the price, 20 to 25 the indicators of the sub charts.
 */
public final class LayerFactory {

    public static final int CANDLE = 0;
    public static final int OHLC = 1;
    public static final int LINE = 2;
    public static final int MA = IndicatorLayer.MA;
    public static final int BBAND = IndicatorLayer.BBAND;
    public static final int VOLUME = IndicatorLayer.VOLUME;
    public static final int KD = IndicatorLayer.KD;
    public static final int RSI = IndicatorLayer.RSI;
    public static final int MACD = IndicatorLayer.MACD;
    public static final int WR = IndicatorLayer.WR;
    public static final int BIAS = IndicatorLayer.BIAS;

    private LayerFactory() {
    }

    /** The layer of type; an unknown type gives the candles (price) or the volume (others). */
    public static ChartLayer create(int layerType) {
        switch (layerType) {
            case CANDLE:
                return new PriceLayer("K線", PriceLayer.CANDLE);
            case OHLC:
                return new PriceLayer("美國線", PriceLayer.OHLC);
            case LINE:
                return new PriceLayer("收盤線", PriceLayer.LINE);
            case MA:
                return new IndicatorLayer("MA", IndicatorLayer.MA);
            case BBAND:
                return new IndicatorLayer("布林通道", IndicatorLayer.BBAND);
            case VOLUME:
                return new IndicatorLayer("成交量", IndicatorLayer.VOLUME);
            case KD:
                return new IndicatorLayer("KD", IndicatorLayer.KD);
            case RSI:
                return new IndicatorLayer("RSI", IndicatorLayer.RSI);
            case MACD:
                return new IndicatorLayer("MACD", IndicatorLayer.MACD);
            case WR:
                return new IndicatorLayer("威廉指標", IndicatorLayer.WR);
            case BIAS:
                return new IndicatorLayer("乖離率", IndicatorLayer.BIAS);
            default:
                return layerType < MA ? new PriceLayer("K線", PriceLayer.CANDLE) : new IndicatorLayer("成交量", IndicatorLayer.VOLUME);
        }
    }
}
