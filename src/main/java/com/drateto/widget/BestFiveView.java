package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.STKItem;

import java.math.BigDecimal;

/**
 * The best five bids and asks of one item: a title row, then five rows of
 * {bid volume, bid price | ask price, ask volume}, best first. Prices are coloured against the
 * item's reference price. A tap on a bid or ask price reports it (onBuyClick / onSellClick with
 * requestType 0 for a price cell, 1 for a volume cell); a double tap reports onDoubleClick.
 * A virtual (simulated, pre-open) quote shows its prices in the virtual text size.
 */
public class BestFiveView extends View {

    public interface OnDoubleClickListener {
        void onDoubleClick();
    }

    public interface OnBuySellClickListener {
        /** A tapped bid; listeners implement it or onBidPriceClick. */
        default void onBuyClick(STKItem stkItem, int requestType, String priceText) {
            onBidPriceClick(stkItem, requestType, priceText);
        }

        /** A tapped ask; listeners implement it or onAskPriceClick. */
        default void onSellClick(STKItem stkItem, int requestType, String priceText) {
            onAskPriceClick(stkItem, requestType, priceText);
        }

        /** onBuyClick / onSellClick under the names the stock order page (StockOrderPage) implements; ignored otherwise. */
        default void onBidPriceClick(STKItem stkItem, int requestType, String priceText) {
        }

        default void onAskPriceClick(STKItem stkItem, int requestType, String priceText) {
        }
    }

    private static final int ROWS = 5;

    private STKItem item;
    private boolean virtual;
    private boolean oddLotView;
    private boolean newStockDetail;
    private boolean orderPage;
    private boolean showTradeTip;
    private int stageMode;
    private float textSize = 30f;
    private float virtualTextSize = 24f;
    private float topTextSize = 24f;
    private float topHeight = 30f;
    private OnDoubleClickListener doubleClickListener;
    private OnBuySellClickListener buySellClickListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final GestureDetector gestures;

    public BestFiveView(Context context) {
        this(context, null);
    }

    public BestFiveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BestFiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // the default sizes are dp, in pixels of this screen
        float density = context.getResources().getDisplayMetrics().density;
        textSize *= density;
        virtualTextSize *= density;
        topTextSize *= density;
        topHeight *= density;
        linePaint.setColor(0xFF3A3F44);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return tapAt(e.getX(), e.getY());
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleClickListener != null) {
                    doubleClickListener.onDoubleClick();
                    return true;
                }
                return false;
            }
        });
    }

    public void setItemData(STKItem item) {
        this.item = item;
    }

    public STKItem getItemData() {
        return item;
    }

    public void setVirtual(boolean virtual) {
        this.virtual = virtual;
    }

    public boolean isVirtual() {
        return virtual;
    }

    public void setIsOddLotView(boolean oddLot) {
        this.oddLotView = oddLot;
    }

    public void setNewStockDetail(boolean newStockDetail) {
        this.newStockDetail = newStockDetail;
    }

    public void setIsOrderPage(boolean orderPage) {
        this.orderPage = orderPage;
    }

    public void setShowTradeTip(boolean show) {
        this.showTradeTip = show;
    }

    /** The look of the build (GlobalConfig.buildNumber): 3 draws the title row in gray. */
    public void setStageMode(int mode) {
        this.stageMode = mode;
    }

    public void setTextSize(float size) {
        this.textSize = size;
    }

    public void setVirtualTextSize(float size) {
        this.virtualTextSize = size;
    }

    public void setTopTextSize(float size) {
        this.topTextSize = size;
    }

    public void setTopHeight(float height) {
        this.topHeight = height;
    }

    public void setOnDoubleClick(OnDoubleClickListener listener) {
        this.doubleClickListener = listener;
    }

    public void setOnBuySellClick(OnBuySellClickListener listener) {
        this.buySellClickListener = listener;
    }

    /**
     * Whether the levels shown are the item's odd-lot quote's: an odd-lot view of a stock (an item
     * of code + ".OD" is that quote itself and shows its own levels).
     */
    private boolean oddLevels() {
        return oddLotView && item.code != null && !item.code.endsWith(".OD");
    }

    /** The price of bid level row (0 best), "" when missing. */
    public String getBuyPrice(int row) {
        return item == null ? "" : (oddLevels() ? item.getOddBestBuyPrices() : item.getBestBuyPrices())[row];
    }

    public String getSellPrice(int row) {
        return item == null ? "" : (oddLevels() ? item.getOddBestSellPrices() : item.getBestSellPrices())[row];
    }

    public String getBuyVolume(int row) {
        return item == null ? "" : (oddLevels() ? item.getOddBestBuyVolumes() : item.getBestBuyVolumes())[row];
    }

    public String getSellVolume(int row) {
        return item == null ? "" : (oddLevels() ? item.getOddBestSellVolumes() : item.getBestSellVolumes())[row];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /**
     * The title row's height as drawn: a view too low for its title row and five rows of its text
     * size (the V3 detail's 72 dp top) gives the title row only a row's share.
     */
    private float drawnTopHeight() {
        if ((getHeight() - topHeight) / ROWS * 0.8f < textSize && getHeight() / (ROWS + 1f) < topHeight) {
            return getHeight() / (ROWS + 1f);
        }
        return topHeight;
    }

    /** A tap: which row and column it hit; bids are the left half, asks the right. */
    boolean tapAt(float x, float y) {
        float topHeight = drawnTopHeight();
        if (item == null || buySellClickListener == null || y < topHeight) {
            return false;
        }
        float rowHeight = (getHeight() - topHeight) / ROWS;
        int row = (int) ((y - topHeight) / Math.max(1f, rowHeight));
        if (row < 0 || row >= ROWS) {
            return false;
        }
        float quarter = getWidth() / 4f;
        int column = (int) (x / Math.max(1f, quarter));
        if (column <= 1) {
            buySellClickListener.onBuyClick(item, column == 1 ? 0 : 1, getBuyPrice(row));
        } else {
            buySellClickListener.onSellClick(item, column == 2 ? 0 : 1, getSellPrice(row));
        }
        return true;
    }

    private int priceColor(String price) {
        if (item == null || item.yClose == null || price == null || price.length() == 0) {
            return Color.WHITE;
        }
        try {
            int cmp = new BigDecimal(price).compareTo(new BigDecimal(item.yClose));
            return cmp > 0 ? 0xFFFF3030 : cmp < 0 ? 0xFF20C020 : Color.WHITE;
        } catch (NumberFormatException e) {
            return Color.WHITE;
        }
    }

    /** Shrinks the paint's text size so that each of the texts fits in room (a column, less a gap). */
    private void fitText(float room, String... texts) {
        for (String text : texts) {
            float wide = paint.measureText(text);
            if (wide > room) {
                paint.setTextSize(paint.getTextSize() * room / wide);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float quarter = width / 4f;
        float topHeight = drawnTopHeight();
        float topTextSize = this.topTextSize;
        if (topHeight < this.topHeight) {
            topTextSize = Math.min(topTextSize, topHeight * 0.8f);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(topTextSize);
        paint.setColor(stageMode == 3 ? 0xFF777E81 : Color.LTGRAY);
        String[] titles = oddLotView ? new String[] {"買股", "買價", "賣價", "賣股"} : new String[] {"買量", "買價", "賣價", "賣量"};
        fitText(quarter * 0.9f, titles);
        for (int i = 0; i < 4; i++) {
            canvas.drawText(titles[i], quarter * i + quarter / 2f, topHeight * 0.8f, paint);
        }
        canvas.drawLine(0, topHeight, width, topHeight, linePaint);
        canvas.drawLine(width / 2f, topHeight, width / 2f, getHeight(), linePaint);
        if (item == null) {
            return;
        }
        float rowHeight = (getHeight() - topHeight) / ROWS;
        float size = virtual ? virtualTextSize : textSize;
        paint.setTextSize(Math.min(size, rowHeight * 0.8f));
        for (int r = 0; r < ROWS; r++) {
            fitText(quarter * 0.9f, getBuyVolume(r), getBuyPrice(r), getSellPrice(r), getSellVolume(r));
        }
        for (int r = 0; r < ROWS; r++) {
            float y = topHeight + rowHeight * r + (rowHeight - paint.ascent() - paint.descent()) / 2f;
            paint.setColor(0xFFFFCE41);
            canvas.drawText(getBuyVolume(r), quarter * 0.5f, y, paint);
            canvas.drawText(getSellVolume(r), quarter * 3.5f, y, paint);
            paint.setColor(priceColor(getBuyPrice(r)));
            canvas.drawText(getBuyPrice(r), quarter * 1.5f, y, paint);
            paint.setColor(priceColor(getSellPrice(r)));
            canvas.drawText(getSellPrice(r), quarter * 2.5f, y, paint);
        }
    }
}
