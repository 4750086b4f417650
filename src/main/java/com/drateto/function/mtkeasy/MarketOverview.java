/*
 * Draws one horizontal bar that grows out of the view's horizontal centre: to the right in red
 * when the direction flag is up, otherwise to the left in green. update stores the item's volume
 * and the largest value in the given list, then invalidates. onDraw scales the volume to half the
 * width, so the maximum volume reaches the right edge. Callers set the direction separately
 * through setUpperOrDown.
 */
package com.drateto.function.mtkeasy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

public class MarketOverview extends View {
    private Paint paint;
    private int width;
    private int height;
    private int centerPoint;// 畫中間外線的X軸
    private int barTop = 0;
    /**
     * Starts at -1 and is only ever raised, never reset. It therefore holds the largest volume
     * passed to any setData call on this view, including calls made for earlier rows bound to a
     * recycled view.
     */
    private double maxVolume = -1;
    private float volumePoint = 0;
    private double currentVolume = -1;
    private boolean upperOrDown = true;

    // Debug mode
    private boolean debugLog = false;
    private static String TAG = MarketOverview.class.getSimpleName();

    public MarketOverview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    private void setup(Context context) {
        // Clearing the will-not-draw flag makes sure the framework calls onDraw for this view.
        setWillNotDraw(false);
        paint = new Paint();
        Paint paint2 = new Paint();
    }

    public void setData(STKItem item, ArrayList<Double> volumes) {
        // Scans the whole list for its largest value. An empty list leaves maxVolume as it was.
        for (int i = 0; i < volumes.size(); i++) {
            if (maxVolume < volumes.get(i)) {
                maxVolume = volumes.get(i);
            }
        }
        currentVolume = Double.valueOf(item.volume);
    }

    public void update(STKItem item, ArrayList<Double> volumes) {
        setData(item, volumes);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        width = getWidth();
        height = getHeight();
        centerPoint = (int) getWidth() / 2;
        // Example: width 300 gives centerPoint 150; a volume of 70 against a maximum of 120 gives
        // 87.5 px, and -20 gives -25 px. Before any setData both values are -1, so the ratio is 1
        // and the bar spans half the width.
        volumePoint = (float) ((double) centerPoint * (currentVolume / maxVolume));

        if (debugLog) {
            Log.d(TAG, "!! width = " + width + " barTop = " + barTop + " centerPoint = " + centerPoint + " volumePoint = " + volumePoint + " maxVolume = " + maxVolume);
        }

        paint.reset();
        if (upperOrDown) {
            // red
            paint.setColor(0xFFAF0000);
            // barTop is 0, so the rectangle fills the full view height from the centre rightwards.
            canvas.drawRect(centerPoint, barTop, centerPoint + volumePoint, barTop + height, paint);
        } else {
            // green
            paint.setColor(0xFF008400);
            // Here the left edge is centre plus a negative offset. For -25 px on a 300 px view,
            // the bar runs from 125 to 150.
            canvas.drawRect(centerPoint + volumePoint, barTop, centerPoint, barTop + height, paint);
        }
    }

    public void setUpperOrDown(boolean upperOrDown) {
        this.upperOrDown = upperOrDown;
    }
}
