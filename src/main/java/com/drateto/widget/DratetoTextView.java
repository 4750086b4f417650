package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's text view: a TextView that does not pad the font's ascent and descent, so text sized
 * in pixels fits the rows it is measured for. It is a Button in the platform's text view style (a
 * Button is a TextView with the button style), so that DratetoButton, and the action bar buttons,
 * are DratetoTextViews too: TypeQuoteFragment reads the simple action bar's right button as one.
 */
public class DratetoTextView extends Button {

    public DratetoTextView(Context context) {
        this(context, null);
    }

    public DratetoTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public DratetoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIncludeFontPadding(false);
    }

    /** The text size set (pixels), the size shown last, and the width measure it was fitted to (onMeasure). */
    private float setSize, fittedSize;
    private int widthSpec;

    /** A value with no line break of its own that is wider than its room shows on one line, shrunk from the set size to fit. */
    private void fitText() {
        if (getTextSize() != fittedSize) {
            setSize = getTextSize();
        }
        float room = MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED ? 0 : MeasureSpec.getSize(widthSpec) - getCompoundPaddingLeft() - getCompoundPaddingRight();
        fittedSize = setSize;
        if (android.text.TextUtils.indexOf(getText(), '\n') < 0) {
            // glyph widths are whole pixels, not quite in proportion to the size: fit again until the text fits
            float size;
            do {
                size = fittedSize;
                fittedSize = com.drateto.variable.utility.ViewUtil.fitTextSize(this, getText(), size, room);
            } while (fittedSize != size);
        }
        setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, fittedSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        widthSpec = widthMeasureSpec;
        fitText();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText();
    }

    // ---------------------------------------------------------------- quote fields

    /** The quote field this view shows from an item (NAME, CODE, DEAL, RANGE, ...); null for none. */
    private String stkItemKey;
    /** The kind of list the view sits in (e.g. "Portfolio"), which names may be styled for. */
    private String stkItemType;

    public void setStkItemKey(String key) {
        stkItemKey = key;
    }

    public String getStkItemKey() {
        return stkItemKey;
    }

    public void setStkItemKeyAndType(String key, String type) {
        stkItemKey = key;
        stkItemType = type;
    }

    /** setStkItemKeyAndType under the viewpager list's name (the key and the list it shows). */
    public void setKeyAndSource(String key, String source) {
        setStkItemKeyAndType(key, source);
    }

    public void setStkItemKeyWithStyle(String key, String type) {
        setStkItemKeyAndType(key, type);
    }

    public void setStkItemKeyWithType(String key, String type) {
        setStkItemKeyAndType(key, type);
    }

    public String getStkItemType() {
        return stkItemType;
    }

    /** The item bound last (setSTKItem): a cell whose text was cleared redraws from it, as pushes merge into it. */
    private com.drateto.variable.object.STKItem boundItem;

    @Override
    public void invalidate() {
        if (boundItem != null && stkItemKey != null && getText().length() == 0) {
            setSTKItem(boundItem);
        }
        super.invalidate();
    }

    /**
     * Shows the item's field named by the key: NAME, CODE, DEAL (the price) or RANGE (the change
     * percent), with prices and changes red when up and green when down. An item without the
     * field shows "--"; with no key the view is left as it is.
     */
    public void setSTKItem(com.drateto.variable.object.STKItem item) {
        if (item == null || stkItemKey == null) {
            return;
        }
        boundItem = item;
        String value;
        switch (stkItemKey) {
            case "NAME":
                value = item.name;
                break;
            case "CODE":
                value = item.code;
                break;
            case "DEAL":
                value = item.deal;
                break;
            case "RANGE":
                value = item.range;
                break;
            case "UPDN":
                value = item.updnPrice;
                break;
            case "VOLUME":
                value = item.volume;
                break;
            // the detail pages' keys
            case "DEAL_LAND":
                value = item.deal;
                break;
            case "UPDN_PRICE_LAND":
            case "UPDN_PRICE":
                value = item.updnPrice;
                break;
            case "BUY":
                value = item.buy;
                break;
            case "SELL":
                value = item.sell;
                break;
            case "STARTDAY":
            case "SINGLE_VOLUME":
                value = item.singleVolume;
                break;
            case "ADV_PRICE":
                value = item.averagePrice;
                break;
            case "OPEN":
                value = item.open;
                break;
            case "HIGH":
            case "HI":
                value = item.high;
                break;
            case "LOW":
                value = item.low;
                break;
            case "YCLOSE":
            case "YCLOSE_2":
                value = item.yClose;
                break;
            case "INSIDE":
                value = item.insideVolume;
                break;
            case "OUTSIDE":
                value = item.outsideVolume;
                break;
            case "FLAP":
                value = item.flap;
                break;
            case "DATE":
                value = item.hour != null && item.minute != null && item.second != null
                        ? item.hour + ":" + item.minute + ":" + item.second : item.date;
                break;
            case "ODD_INTRA_DEAL":
                value = item.oddLotDeal;
                break;
            case "ODD_INTRA_STARTDAY":
                value = item.oddSingleVolume;
                break;
            case "ODD_INTRA_VOLUME":
                value = item.oddVolume;
                break;
            case "ODD_INTRA_UPDN_PRICE_RANGE":
                // the odd-lot price's change from the reference price, and in percent
                value = change(item.oddLotDeal, item.yClose, true);
                break;
            case "ODD_INTRA_SPREAD":
                // the odd-lot price less the board lot's
                value = change(item.oddLotDeal, item.deal, false);
                break;
            // the odd-lot grid's cells: the odd-lot quote (code + ".OD") merged into the item
            case "ODD_INTRA_UPDN_PRICE":
            case "ODD_INTRA_UPDN_PRICE_LAND":
                value = item.oddUpdn;
                break;
            case "ODD_INTRA_RANGE":
                value = item.oddRange;
                break;
            case "ODD_INTRA_ADV_PRICE":
                value = item.oddAverage;
                break;
            case "ODD_INTRA_INSIDE":
                value = item.oddInside;
                break;
            case "ODD_INTRA_OUTSIDE":
                value = item.oddOutside;
                break;
            case "ODD_INTRA_FLAP":
                value = item.oddFlap;
                break;
            case "ODD_INTRA_OPEN":
                value = item.oddOpen;
                break;
            case "ODD_INTRA_HI":
                value = item.oddHigh;
                break;
            case "ODD_INTRA_LOW":
                value = item.oddLow;
                break;
            default:
                value = null;
                break;
        }
        setText(value == null || value.length() == 0 ? "--" : value);
        if (showUpDnArrow && value != null && value.length() > 0) {
            String v = value.trim();
            if (v.startsWith("-")) {
                setText("\u25BC" + v.substring(1));
            } else if (v.startsWith("+") || (!v.startsWith("0") && !v.equals("--") && !v.startsWith("."))) {
                setText("\u25B2" + (v.startsWith("+") ? v.substring(1) : v));
            }
        }
        if (!colorFixed && ("DEAL".equals(stkItemKey) || "RANGE".equals(stkItemKey) || "UPDN".equals(stkItemKey)
                || "DEAL_LAND".equals(stkItemKey) || "UPDN_PRICE_LAND".equals(stkItemKey) || "UPDN_PRICE".equals(stkItemKey))) {
            String flag = item.upDnFlag;
            if ("+".equals(flag) || "U".equals(flag)) {
                setTextColor(0xFFFF3B30);
            } else if ("-".equals(flag) || "D".equals(flag)) {
                setTextColor(0xFF34C759);
            } else {
                setTextColor(0xFFFFFFFF);
            }
        }
    }

    /**
     * Shows a label spread to the width of count characters, so labels of different lengths line
     * up: "損益" at 3 becomes "損　益". Labels of count characters or more show as they are.
     */
    public void setAlignedText(String text, int count) {
        if (text == null || text.length() <= 1 || text.length() >= count) {
            setText(text);
            return;
        }
        int gaps = text.length() - 1;
        int spaces = count - text.length();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            sb.append(text.charAt(i));
            if (i < gaps) {
                int n = spaces / gaps + (i < spaces % gaps ? 1 : 0);
                for (int k = 0; k < n; k++) {
                    sb.append('\u3000');
                }
            }
        }
        setText(sb.toString());
    }

    /** The text size in pixels, as the app's code gives it (ViewUtil.dpToPx, getTextSize, ...), whole or not. */
    @Override
    public void setTextSize(float px) {
        setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, px);
    }

    /** The text size in pixels. */
    public void setPaintTextSize(int px) {
        setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, px);
    }


    /** Left and right padding (pixels) around the text of a quote cell. */
    public void setTextMargin(int margin) {
        setPadding(margin, getPaddingTop(), margin, getPaddingBottom());
    }

    private boolean stockDetailTopQuoteFrame;

    /** The view is the detail's top quote frame (its text is drawn bold). */
    public void setIsStockDetailTopQuoteFrame(boolean topQuoteFrame) {
        stockDetailTopQuoteFrame = topQuoteFrame;
        setTypeface(topQuoteFrame ? getTypeface() : android.graphics.Typeface.create(getTypeface(), android.graphics.Typeface.NORMAL),
                topQuoteFrame ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
    }

    public boolean isStockDetailTopQuoteFrame() {
        return stockDetailTopQuoteFrame;
    }

    /** Whether the colour set last stays when an item is bound (setSTKItem). */
    private boolean colorFixed;

    /** Sets the text colour; fixed keeps it over the colours an item would give. */
    public void setTextColor(int color, boolean fixed) {
        setTextColor(color);
        colorFixed = fixed;
    }

    /** setTextColor(color, fixed) under the name the stock detail's stock list (style 3) uses. */
    public void setFixedTextColor(int color, boolean fixed) {
        setTextColor(color, fixed);
    }

    /** Whether the text is framed by a thin bar at its left and right edges (the detail's change percent). */
    private boolean showLeftRightRect;

    public void setIsShowLeftRightRect(boolean show) {
        showLeftRightRect = show;
        invalidate();
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        super.onDraw(canvas);
        if (showLeftRightRect && getText().length() > 0) {
            android.graphics.Paint bar = new android.graphics.Paint();
            bar.setColor(getCurrentTextColor());
            float w = Math.max(1f, getResources().getDisplayMetrics().density);
            float top = getPaddingTop();
            float bottom = getHeight() - getPaddingBottom();
            canvas.drawRect(0, top, w, bottom, bar);
            canvas.drawRect(getWidth() - w, top, getWidth(), bottom, bar);
        }
    }

    /** setTextColor(color, fixed) under the name the stock pickers use to mark the chosen row. */
    public void setHighlight(int color, boolean fixed) {
        setTextColor(color, fixed);
    }

    /** The colours of the value (the first is its text colour, kept over an item's colours). */
    private int[] colorArray;

    public void setTextColorArray(int[] colors) {
        colorArray = colors;
        if (colors != null && colors.length > 0) {
            setTextColor(colors[0], true);
        }
    }

    public int[] getTextColorArray() {
        return colorArray;
    }

    public boolean isColorFixed() {
        return colorFixed;
    }

    // ---------------------------------------------------------------- finance list (big quote)

    /** A change value bound with setSTKItem is drawn with an up or down arrow in place of its sign. */
    private boolean showUpDnArrow;

    public void setIsShowUpDnArrow(boolean show) {
        showUpDnArrow = show;
    }

    /** The name stays on one line, cut with an ellipsis when too long. */
    public void setIsOneLineName(boolean oneLine) {
        setSingleLine(oneLine);
        setEllipsize(oneLine ? android.text.TextUtils.TruncateAt.END : null);
    }

    /**
     * price less base with its sign ("+7.00"), with the percent of base after it when percent is
     * set ("+7.00 +1.21%"); null when either is no number.
     */
    private static String change(String price, String base, boolean percent) {
        try {
            java.math.BigDecimal p = new java.math.BigDecimal(price.trim());
            java.math.BigDecimal b = new java.math.BigDecimal(base.trim());
            java.math.BigDecimal d = p.subtract(b);
            String sign = d.signum() > 0 ? "+" : "";
            String text = sign + d.toPlainString();
            if (percent && b.signum() != 0) {
                text += " " + sign + d.multiply(java.math.BigDecimal.valueOf(100))
                        .divide(b, 2, java.math.RoundingMode.HALF_UP).toPlainString() + "%";
            }
            return text;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
