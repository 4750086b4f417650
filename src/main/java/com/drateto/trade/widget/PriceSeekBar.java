package com.drateto.trade.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.drateto.securities.object.TickInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The order pages' price bar: a seek bar over every tick price from limit down to limit up, with
 * a limit-down button on its left and a limit-up button on its right (mode 0), or "-" / "+"
 * steppers there (any other mode). The bar and its buttons take the side colour of the order.
 * Pages use it under several names for the same thing (setPrice / g / setValue, D / moveToMax /
 * selectLimitUp, C / setSide / setSideColor, ...).
 */
public class PriceSeekBar extends LinearLayout {

    private final Button leftButton;
    private final Button rightButton;
    private final SeekBar seekBar;
    private int mode;
    private String market = "";
    private String key = "";
    private String refPrice = "";
    private String upPrice = "";
    private String downPrice = "";
    /** Tick prices from limit down to limit up; the bar's progress indexes them. */
    private final List<String> prices = new ArrayList<>();
    /** Tick prices above and below the reference price (nearest first), when a range is set. */
    public List<String> upPrices;
    public List<String> downPrices;
    public List<String> upperPrices;
    public List<String> lowerPrices;
    private View.OnClickListener upListener;
    private View.OnClickListener downListener;
    private View.OnClickListener addListener;
    private View.OnClickListener decListener;
    private View.OnTouchListener addTouchListener;
    private View.OnTouchListener decTouchListener;

    public PriceSeekBar(Context context) {
        this(context, null);
    }

    public PriceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        leftButton = new Button(context);
        rightButton = new Button(context);
        seekBar = new SeekBar(context);
        addView(leftButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(rightButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setMode(0);
    }

    /** Mode 0 shows limit-down / limit-up buttons; any other mode "-" / "+" steppers. */
    public void setMode(int mode) {
        this.mode = mode;
        if (mode == 0) {
            leftButton.setText("\u8dcc\u505c");
            rightButton.setText("\u6f32\u505c");
            leftButton.setOnClickListener(downListener);
            rightButton.setOnClickListener(upListener);
            leftButton.setOnTouchListener(null);
            rightButton.setOnTouchListener(null);
        } else {
            leftButton.setText("-");
            rightButton.setText("+");
            leftButton.setOnClickListener(decListener);
            rightButton.setOnClickListener(addListener);
            leftButton.setOnTouchListener(decTouchListener);
            rightButton.setOnTouchListener(addTouchListener);
        }
    }

    public int getMode() {
        return mode;
    }

    /**
     * Sets the range: market, the price key (product / price group), the reference price and the
     * limit-up and limit-down prices. The bar then holds every tick price between the limits.
     */
    public void setup(String market, String key, String refPrice, String upPrice, String downPrice, String code) {
        this.market = market == null ? "" : market;
        this.key = key == null ? "" : key;
        this.refPrice = refPrice == null ? "" : refPrice;
        this.upPrice = upPrice == null ? "" : upPrice;
        this.downPrice = downPrice == null ? "" : downPrice;
        prices.clear();
        upPrices = null;
        downPrices = null;
        BigDecimal low = parse(this.downPrice);
        BigDecimal high = parse(this.upPrice);
        if (low != null && high != null && low.compareTo(high) <= 0) {
            BigDecimal price = low;
            while (price.compareTo(high) <= 0 && prices.size() < 10000) {
                prices.add(price.stripTrailingZeros().toPlainString());
                price = price.add(new BigDecimal(TickInfo.of(this.market, code, price.toPlainString(), true).tick));
            }
            BigDecimal ref = parse(this.refPrice);
            if (ref != null) {
                upPrices = new ArrayList<>();
                downPrices = new ArrayList<>();
                for (String p : prices) {
                    int cmp = new BigDecimal(p).compareTo(ref);
                    if (cmp > 0) {
                        upPrices.add(p);
                    } else if (cmp < 0) {
                        downPrices.add(0, p);
                    }
                }
            }
        }
        upperPrices = upPrices;
        lowerPrices = downPrices;
        seekBar.setMax(Math.max(0, prices.size() - 1));
        setPrice(this.refPrice);
    }

    /** setup for an ETF (etf true): its prices step by the ETF ticks (0.01 under 50, else 0.05). */
    public void setup(String market, String key, String refPrice, String upPrice, String downPrice, String code,
            boolean etf) {
        setup(etf ? TickInfo.ETF : market, key, refPrice, upPrice, downPrice, code);
    }

    public void setData(String market, String key, String refPrice, String upPrice, String downPrice, String code) {
        setup(market, key, refPrice, upPrice, downPrice, code);
    }

    public void setPriceData(String market, String key, String refPrice, String upPrice, String downPrice,
            String code) {
        setup(market, key, refPrice, upPrice, downPrice, code);
    }

    public void setPriceRange(String market, String key, String refPrice, String upPrice, String downPrice,
            String code) {
        setup(market, key, refPrice, upPrice, downPrice, code);
    }

    private static BigDecimal parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The price key the range was set up with. */
    public String getKey() {
        return key;
    }

    /** True when a limit range is set (the bar has prices). */
    public boolean getLimitUpDown() {
        return !prices.isEmpty();
    }

    public boolean isRangeVisible() {
        return getVisibility() == VISIBLE && getLimitUpDown();
    }

    /** The price step at price: the one above it (up) or below it. */
    public TickInfo getTickInfo(String market, String key, String price, boolean up) {
        return TickInfo.of(market, price, up);
    }

    public TickInfo getTickInfo(String market, String key, String type, String price, boolean up) {
        return TickInfo.of(market, price, up);
    }

    /** Moves the bar to the tick price nearest to price. */
    public void setPrice(String price) {
        BigDecimal value = parse(price);
        if (value == null || prices.isEmpty()) {
            return;
        }
        int best = 0;
        BigDecimal bestDiff = null;
        for (int i = 0; i < prices.size(); i++) {
            BigDecimal diff = new BigDecimal(prices.get(i)).subtract(value).abs();
            if (bestDiff == null || diff.compareTo(bestDiff) < 0) {
                bestDiff = diff;
                best = i;
            }
        }
        seekBar.setProgress(best);
    }

    public void setValue(String price) {
        setPrice(price);
    }

    /** The price the bar points at, or "" when no range is set. */
    public String getPrice() {
        if (prices.isEmpty()) {
            return "";
        }
        return prices.get(Math.min(seekBar.getProgress(), prices.size() - 1));
    }

    /** Writes the bar's price into the field. */
    public void writePrice(EditText field) {
        String price = getPrice();
        if (field != null && !price.isEmpty()) {
            field.setText(price);
        }
    }

    public void syncPrice(EditText field) {
        writePrice(field);
    }

    public void applyProgress(EditText field) {
        writePrice(field);
    }

    public void updateFromProgress(EditText field) {
        writePrice(field);
    }

    /** Moves the bar to the field's price. */
    public void applyFromField(EditText field) {
        if (field != null) {
            setPrice(field.getText().toString());
        }
    }

    public void setSeerBarProgress(int progress) {
        seekBar.setProgress(progress);
    }

    /** Back to the reference price. */
    public void reset() {
        seekBar.setProgress(0);
        setPrice(refPrice);
    }

    public void resetProgress() {
        reset();
    }

    public void refresh() {
        setPrice(getPrice());
    }

    /** Forgets the range. */
    public void clearValue() {
        prices.clear();
        upPrices = null;
        downPrices = null;
        upperPrices = null;
        lowerPrices = null;
        seekBar.setMax(0);
        seekBar.setProgress(0);
    }

    public void close() {
        clearValue();
    }

    /** The bar to limit up. */
    public void moveToMax() {
        seekBar.setProgress(seekBar.getMax());
    }

    public void selectLimitUp() {
        moveToMax();
    }

    public void selectUpLimit() {
        moveToMax();
    }

    public void setLimitUp() {
        moveToMax();
    }

    public void setToUpperLimit() {
        moveToMax();
    }

    /** The bar to limit down. */
    public void moveToMin() {
        seekBar.setProgress(0);
    }

    public void selectLimitDown() {
        moveToMin();
    }

    public void selectDownLimit() {
        moveToMin();
    }

    public void setLimitDown() {
        moveToMin();
    }

    public void setToLowerLimit() {
        moveToMin();
    }

    /** Ticks one step of the bar moves (setTickSize); 1 unless a page says otherwise. */
    private int stepTicks = 1;

    public void setTickSize(int ticks) {
        stepTicks = Math.max(1, ticks);
    }

    /** One step (stepTicks ticks) up / down. */
    public void stepUp() {
        seekBar.setProgress(Math.min(seekBar.getMax(), seekBar.getProgress() + stepTicks));
    }

    public void stepDown() {
        seekBar.setProgress(Math.max(0, seekBar.getProgress() - stepTicks));
    }

    public void setEnable(boolean enable) {
        seekBar.setEnabled(enable);
        leftButton.setEnabled(enable);
        rightButton.setEnabled(enable);
    }

    /** Colours the bar for side (0 none, 1 buy, 2 sell) with the colour resource colorRes. */
    public void setSide(int side, int colorRes) {
        setBackgroundColor(getResources().getColor(colorRes, null));
        setTag(side);
    }

    public void setSideColor(int side, int colorRes) {
        setSide(side, colorRes);
    }

    public void setSideState(int side, int colorRes) {
        setSide(side, colorRes);
    }

    public void setSideStyle(int side, int colorRes) {
        setSide(side, colorRes);
    }

    public void setBsColor(int side, int colorRes) {
        setSide(side, colorRes);
    }

    public void setBarBackground(int side, int colorRes) {
        setSide(side, colorRes);
    }

    public void setOrderUPListener(View.OnClickListener listener) {
        upListener = listener;
        setMode(mode);
    }

    public void setOrderDNListener(View.OnClickListener listener) {
        downListener = listener;
        setMode(mode);
    }

    public void setOrderADDListener(View.OnClickListener listener) {
        addListener = listener;
        rightButton.setOnClickListener(listener);
    }

    public void setOrderDECListener(View.OnClickListener listener) {
        decListener = listener;
        leftButton.setOnClickListener(listener);
    }

    public void setPriceOnTouchAddListener(View.OnTouchListener listener) {
        addTouchListener = listener;
        setMode(mode);
    }

    public void setPriceOnTouchDecListener(View.OnTouchListener listener) {
        decTouchListener = listener;
        setMode(mode);
    }

    public void setOrderSeekListener(SeekBar.OnSeekBarChangeListener listener) {
        seekBar.setOnSeekBarChangeListener(listener);
    }
}
