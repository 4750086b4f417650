package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PriceFormatUtils;

/**
 * The price block of the detail's simple top frame: a rounded box in the colour of the change
 * (red up, green down, grey level) with the deal price in large text on top and the change with
 * its percent below. An item without a deal shows "--".
 */
public class SimpleDetailPriceView extends View {

    private static final int LEVEL_COLOR = 0xFF505050;
    private static final int DOWN_BOX_COLOR = 0xFF189018;

    private STKItem item;
    private float topTextSize = 40f;
    private float bottomTextSize = 30f;
    private float radius = 8f;
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();

    public SimpleDetailPriceView(Context context) {
        this(context, null);
    }

    public SimpleDetailPriceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleDetailPriceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setStkItem(STKItem item) {
        this.item = item;
    }

    public STKItem getStkItem() {
        return item;
    }

    public void setTopTextSize(float size) {
        this.topTextSize = size;
    }

    public void setBottomTextSize(float size) {
        this.bottomTextSize = size;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    /** The deal price as shown ("--" without one). */
    public String getPriceText() {
        if (item == null || isEmpty(item.deal)) {
            return "--";
        }
        return PriceFormatUtils.formatPrice(item.marketType, item.deal);
    }

    /** The change and its percent as shown ("-- (--%)" without them). */
    public String getChangeText() {
        String change = item == null || isEmpty(item.updnPrice) ? "--" : item.updnPrice;
        String range = item == null || isEmpty(item.range) ? "--" : item.range;
        return change + " (" + range + "%)";
    }

    private int boxColor() {
        if (item == null || isEmpty(item.deal) || isEmpty(item.yClose)) {
            return LEVEL_COLOR;
        }
        int color = PriceFormatUtils.getPriceColor(item.yClose, item.deal);
        return color == PriceFormatUtils.EVEN_COLOR ? LEVEL_COLOR : color == PriceFormatUtils.DOWN_COLOR ? DOWN_BOX_COLOR : color;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = (int) (topTextSize + bottomTextSize + radius * 4);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        box.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
        boxPaint.setColor(boxColor());
        canvas.drawRoundRect(box, radius, radius, boxPaint);
        // a box lower than the two text sizes (the V3 detail's 72 dp top) shrinks both alike
        float shrink = Math.min(1f, box.height() * 0.8f / (topTextSize + bottomTextSize));
        fitText(getChangeText(), bottomTextSize * shrink);
        float bottom = textPaint.getTextSize();
        fitText(getPriceText(), topTextSize * shrink);
        float gap = (box.height() - textPaint.getTextSize() - bottom) / 3f;
        canvas.drawText(getPriceText(), box.centerX(), box.top + gap + textPaint.getTextSize(), textPaint);
        textPaint.setTextSize(bottom);
        canvas.drawText(getChangeText(), box.centerX(), box.bottom - gap - textPaint.descent(), textPaint);
    }

    /** Sets the text size, shrunk so that the text fits the box within its rounded corners. */
    private void fitText(String text, float size) {
        textPaint.setTextSize(size);
        float room = box.width() - radius * 2;
        float wide = textPaint.measureText(text);
        if (room > 0 && wide > room) {
            textPaint.setTextSize(size * room / wide);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
