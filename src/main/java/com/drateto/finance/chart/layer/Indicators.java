package com.drateto.finance.chart.layer;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.data.ChartDataSet;

import java.util.Arrays;

/**
 * The technical indicators the charts compute from bars. Every result has one value per bar and
 * NaN where the period is not yet filled.
 */
public final class Indicators {

    private Indicators() {
    }

    public static float[] series(ChartData data, int s) {
        float[] v = new float[data.getSize()];
        for (int i = 0; i < v.length; i++) {
            v[i] = data.getValue(s, i);
        }
        return v;
    }

    private static float[] nan(int n) {
        float[] r = new float[n];
        Arrays.fill(r, Float.NaN);
        return r;
    }

    /** Simple moving average of period n. */
    public static float[] sma(float[] v, int n) {
        float[] r = nan(v.length);
        if (n <= 0) {
            return r;
        }
        double sum = 0;
        int count = 0;
        for (int i = 0; i < v.length; i++) {
            if (Float.isNaN(v[i])) {
                sum = 0;
                count = 0;
                continue;
            }
            sum += v[i];
            count++;
            if (count > n) {
                sum -= v[i - n];
                count = n;
            }
            if (count == n) {
                r[i] = (float) (sum / n);
            }
        }
        return r;
    }

    /** Exponential moving average of period n, seeded with the first value. */
    public static float[] ema(float[] v, int n) {
        float[] r = nan(v.length);
        double k = 2.0 / (n + 1), e = Double.NaN;
        for (int i = 0; i < v.length; i++) {
            if (Float.isNaN(v[i])) {
                continue;
            }
            e = Double.isNaN(e) ? v[i] : e + k * (v[i] - e);
            r[i] = (float) e;
        }
        return r;
    }

    /** Bollinger bands: middle (SMA n), upper and lower at k standard deviations. */
    public static float[][] bollinger(float[] close, int n, int k) {
        float[] mid = sma(close, n), up = nan(close.length), dn = nan(close.length);
        for (int i = n - 1; i < close.length; i++) {
            if (Float.isNaN(mid[i])) {
                continue;
            }
            double s = 0;
            for (int j = i - n + 1; j <= i; j++) {
                s += (close[j] - mid[i]) * (close[j] - mid[i]);
            }
            double sd = Math.sqrt(s / n);
            up[i] = (float) (mid[i] + k * sd);
            dn[i] = (float) (mid[i] - k * sd);
        }
        return new float[][]{mid, up, dn};
    }

    /** KD (stochastic) of period n, K and D smoothed over k and d bars (the usual 9, 3, 3). */
    public static float[][] kd(ChartData data, int n, int k, int d) {
        int size = data.getSize();
        float[] kv = nan(size), dv = nan(size);
        double lastK = 50, lastD = 50;
        for (int i = 0; i < size; i++) {
            if (i < n - 1) {
                continue;
            }
            float hi = -Float.MAX_VALUE, lo = Float.MAX_VALUE;
            for (int j = i - n + 1; j <= i; j++) {
                hi = Math.max(hi, data.getValue(ChartDataSet.HIGH, j));
                lo = Math.min(lo, data.getValue(ChartDataSet.LOW, j));
            }
            float c = data.getValue(ChartDataSet.CLOSE, i);
            double rsv = hi == lo ? 50 : (c - lo) / (hi - lo) * 100.0;
            lastK = ((k - 1) * lastK + rsv) / k;
            lastD = ((d - 1) * lastD + lastK) / d;
            kv[i] = (float) lastK;
            dv[i] = (float) lastD;
        }
        return new float[][]{kv, dv};
    }

    /** RSI of period n (Wilder's smoothing). */
    public static float[] rsi(float[] close, int n) {
        float[] r = nan(close.length);
        double up = 0, down = 0;
        for (int i = 1; i < close.length; i++) {
            double ch = close[i] - close[i - 1];
            double u = Math.max(ch, 0), dn = Math.max(-ch, 0);
            if (i <= n) {
                up += u / n;
                down += dn / n;
            } else {
                up = (up * (n - 1) + u) / n;
                down = (down * (n - 1) + dn) / n;
            }
            if (i >= n) {
                r[i] = up + down == 0 ? 50f : (float) (up / (up + down) * 100.0);
            }
        }
        return r;
    }

    /** MACD: DIF (EMA fast - EMA slow), the signal (EMA of DIF) and their difference. */
    public static float[][] macd(float[] close, int fast, int slow, int signal) {
        float[] f = ema(close, fast), s = ema(close, slow), dif = nan(close.length);
        for (int i = 0; i < close.length; i++) {
            if (!Float.isNaN(f[i]) && !Float.isNaN(s[i])) {
                dif[i] = f[i] - s[i];
            }
        }
        float[] dem = ema(dif, signal), osc = nan(close.length);
        for (int i = 0; i < close.length; i++) {
            if (!Float.isNaN(dif[i]) && !Float.isNaN(dem[i])) {
                osc[i] = dif[i] - dem[i];
            }
        }
        return new float[][]{dif, dem, osc};
    }

    /** Williams %R of period n (0 at the high, -100 at the low). */
    public static float[] williams(ChartData data, int n) {
        int size = data.getSize();
        float[] r = nan(size);
        for (int i = n - 1; i < size; i++) {
            float hi = -Float.MAX_VALUE, lo = Float.MAX_VALUE;
            for (int j = i - n + 1; j <= i; j++) {
                hi = Math.max(hi, data.getValue(ChartDataSet.HIGH, j));
                lo = Math.min(lo, data.getValue(ChartDataSet.LOW, j));
            }
            float c = data.getValue(ChartDataSet.CLOSE, i);
            r[i] = hi == lo ? -50f : (hi - c) / (hi - lo) * -100f;
        }
        return r;
    }

    /** Bias: distance of the close from its SMA n, in percent. */
    public static float[] bias(float[] close, int n) {
        float[] ma = sma(close, n), r = nan(close.length);
        for (int i = 0; i < close.length; i++) {
            if (!Float.isNaN(ma[i]) && ma[i] != 0) {
                r[i] = (close[i] - ma[i]) / ma[i] * 100f;
            }
        }
        return r;
    }
}
