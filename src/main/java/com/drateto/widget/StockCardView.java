/*
 * Draws a horizontal strip of fixed-width cards, card i starting at x = i × cardWidth, each
 * showing the item's name (or its code) over its deal price, coloured by DiagramBase against
 * yClose. A GestureDetector turns a tap's x into a card index, stores it as the selection,
 * redraws, and passes the index to the SelectListener. The text-size and card-width setters don't
 * redraw, so their values show on the next draw.
 */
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

import java.util.ArrayList;

/**
 * A strip of cards, one per item of the page's list: the name over the price, the price coloured
 * by its change. A tap on a card selects that item.
 */
public class StockCardView extends View {

    /**
     * onSelect hands over to onCardSelected, so a listener that overrides neither method only logs
     * the tap.
     */
    public interface SelectListener {
        /** A card was tapped; a listener overrides this or onCardSelected. */
        default void onSelect(int position) {
            onCardSelected(position);
        }

        /** onSelect under the name the stock detail (style 3) implements. */
        default void onCardSelected(int position) {
            android.util.Log.d("StockCardView", "card " + position + " selected, no handler: " + getClass().getName());
        }
    }

    private ArrayList<STKItem> items = new ArrayList<STKItem>();
    private float nameSize = 28f;
    private float priceSize = 36f;
    private int cardWidth = 200;
    /**
     * -1 highlights no card; setSelected takes any value, and a value outside 0..size-1 also
     * highlights nothing.
     */
    private int selected = -1;
    private SelectListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector detector;

    public StockCardView(Context context) {
        this(context, null);
    }

    public StockCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown keeps the detector receiving the gesture, so it can
                // report the tap-up.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // For example, with cardWidth 200 a tap at x 450 gives 2, the third card; taps
                // past the last card fail the range check.
                int position = (int) (e.getX() / Math.max(1, cardWidth));
                if (position >= 0 && position < items.size()) {
                    selected = position;
                    invalidate();
                    if (listener != null) {
                        listener.onSelect(position);
                    }
                }
                // Consumes the tap even when it hits no card.
                return true;
            }
        });
    }

    /** The items shown (a null list shows none). */
    public void setStkItem(ArrayList<STKItem> list) {
        items = list == null ? new ArrayList<STKItem>() : list;
        invalidate();
    }

    public void setTextSizeName(float size) {
        nameSize = size;
    }

    public void setTextSizePrice(float size) {
        priceSize = size;
    }

    public void setCardWidth(int width) {
        // Kept at 1 or more so drawing and the tap division never use a zero width.
        cardWidth = Math.max(1, width);
    }

    public void setOnSelectListener(SelectListener listener) {
        this.listener = listener;
    }

    public void setSelected(int position) {
        selected = position;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super only handles the event when the detector did not consume it.
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < items.size(); i++) {
            STKItem it = items.get(i);
            float x = i * cardWidth;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(i == selected ? 0xFF404040 : 0xFF202020);
            // The one-pixel inset on each side leaves a two-pixel gap between neighbouring cards.
            canvas.drawRect(x + 1, 0, x + cardWidth - 1, getHeight(), paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(nameSize);
            // The name baseline sits at nameSize + 4 and the price baseline at nameSize +
            // priceSize + 8; the defaults give 32 and 72.
            canvas.drawText(it.name == null ? (it.code == null ? "" : it.code) : it.name, x + 8, nameSize + 4, paint);
            double deal = DiagramBase.parse(it.deal), ref = DiagramBase.parse(it.yClose);
            // If either price doesn't parse (NaN), the price is drawn white.
            paint.setColor(Double.isNaN(deal) || Double.isNaN(ref) ? Color.WHITE : DiagramBase.colorOf(deal, ref));
            paint.setTextSize(priceSize);
            canvas.drawText(it.deal == null ? "--" : it.deal, x + 8, nameSize + priceSize + 8, paint);
        }
    }
}
