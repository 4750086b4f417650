package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A price in fractions (see PriceFormatUtils.formatFraction): the whole part in the number size,
 * the fraction after it in a smaller size, e.g. "101" and "8/32".
 */
public class FuturesNumberView extends LinearLayout {

    private final TextView wholeView;
    private final TextView fractionView;
    private String text = "";

    public FuturesNumberView(Context context) {
        this(context, null);
    }

    public FuturesNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        wholeView = new TextView(context);
        fractionView = new TextView(context);
        addView(wholeView);
        addView(fractionView);
    }

    /** Shows "whole numerator/denominator" (or a plain number). */
    public void setText(String value) {
        text = value == null ? "" : value;
        int space = text.indexOf(' ');
        if (space > 0) {
            wholeView.setText(text.substring(0, space));
            fractionView.setText(" " + text.substring(space + 1));
        } else {
            wholeView.setText(text);
            fractionView.setText("");
        }
    }

    public String getText() {
        return text;
    }

    /** The numerator of the fraction shown ("16" of "123 16/32"), "" for a plain number. */
    public String getNumeratorString() {
        int space = text.indexOf(' ');
        int slash = text.indexOf('/');
        return space > 0 && slash > space ? text.substring(space + 1, slash) : "";
    }

    public void setTextColor(int color) {
        wholeView.setTextColor(color);
        fractionView.setTextColor(color);
    }

    /** The whole part's size; the fraction is drawn at two thirds of it. */
    public void setNumberTextSize(int unit, float size) {
        wholeView.setTextSize(unit, size);
        fractionView.setTextSize(unit, size * 2 / 3);
    }

    public void setNumberTextSize(float sizePx) {
        setNumberTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
    }
}
