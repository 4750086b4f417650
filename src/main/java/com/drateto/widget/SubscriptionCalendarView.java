package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A calendar sheet showing a subscription's date: a header band in the status colour with the
 * status text (setCalendarText, or the style's own word) and the date below.
 */
public class SubscriptionCalendarView extends View {

    public static final int STYLE_NOT_STARTED = 0;
    public static final int STYLE_CAN_BUY = 1;
    public static final int STYLE_ENDED = 2;
    public static final int STYLE_END = STYLE_ENDED;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int widthPx;
    private int heightPx;
    private String dateText = "";
    private float dateSizePx;
    private int color = 0xFFE3E3E3;
    private float headSizePx;
    private int style = STYLE_NOT_STARTED;
    private String calendarText;

    public SubscriptionCalendarView(Context context) {
        super(context);
    }

    public SubscriptionCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** width / height in dp, the date and its size (dp), the header colour and size, the style. */
    public void setData(int widthDp, int heightDp, String date, int dateSizeDp, int color, int headSizeDp, int style) {
        this.widthPx = (int) dp(widthDp);
        this.heightPx = (int) dp(heightDp);
        this.dateText = date == null ? "" : date;
        this.dateSizePx = dp(dateSizeDp);
        this.color = color;
        this.headSizePx = dp(headSizeDp);
        this.style = style;
        requestLayout();
        invalidate();
    }

    /** The header's text; empty or null shows the style's own word. */
    public void setCalendarText(String text) {
        this.calendarText = text;
        invalidate();
    }

    /** The header text shown: the one set, else 未開始 / 可申購 / 已截止 by style. */
    public String getHeaderText() {
        if (calendarText != null && calendarText.length() > 0) {
            return calendarText;
        }
        return style == STYLE_CAN_BUY ? "可申購" : style == STYLE_NOT_STARTED ? "未開始" : "已截止";
    }

    public String getDateText() {
        return dateText;
    }

    public int getStyle() {
        return style;
    }

    private float dp(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (widthPx > 0 && heightPx > 0) {
            setMeasuredDimension(widthPx, heightPx);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float head = getHeight() / 3f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawRect(0, 0, getWidth(), head, paint);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(0xFF202020);
        paint.setTextSize(headSizePx);
        canvas.drawText(getHeaderText(), getWidth() / 2f, head - headSizePx / 3f, paint);
        paint.setTextSize(dateSizePx);
        canvas.drawText(dateText, getWidth() / 2f, head + (getHeight() - head) / 2f + dateSizePx / 3f, paint);
    }
}
