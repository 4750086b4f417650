/*
 * Draws one horizontal bar across the view, split into segments sized by the shares of the first
 * period's items in a PMPortfolio. setdata copies that list, and onDraw works out the total again
 * on each draw. setdata also keeps the selected index in range, and onDraw frames that segment in
 * white on top of its fill.
 */
package com.drateto.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.drateto.variable.object.nativeafter.PMPortfolio;
import com.drateto.variable.object.nativeafter.PMPortfolioItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The revenue mix of the newest period as one horizontal bar split by product share (in the
 * palette's colours, the list's order); the selected product is framed.
 */
public class MonthBarView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<PMPortfolioItem> items = new ArrayList<PMPortfolioItem>();
    private int selectItem = -1;

    public MonthBarView(Context context) {
        super(context);
        paint.setTextSize(11 * getResources().getDisplayMetrics().density);
    }

    /**
     * Turns a rate such as "12.5%" or "1,234" into a float of at least 0. A null or unparsable
     * rate gives 0, because the RuntimeException catch covers both the NullPointerException and
     * the NumberFormatException. YearBarView reuses this method.
     */
    static float share(String rate) {
        try {
            return Math.max(0f, Float.parseFloat(rate.trim().replace("%", "").replace(",", "")));
        } catch (RuntimeException e) {
            return 0f;
        }
    }

    /** The newest period of the portfolio. */
    public void setdata(PMPortfolio portfolio) {
        // Takes a copy of the first period's list, so the view draws its own snapshot. A null
        // portfolio or one with no periods gives an empty list, which onDraw draws as nothing.
        items = portfolio == null || portfolio.items.isEmpty() ? new ArrayList<PMPortfolioItem>()
                : new ArrayList<PMPortfolioItem>(portfolio.items.get(0).list);
        if (selectItem >= items.size()) {
            selectItem = -1;
        }
        invalidate();
    }

    public int getSelectItem() {
        return selectItem;
    }

    public void setSelectItem(int index) {
        selectItem = index;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float total = 0f;
        for (PMPortfolioItem item : items) {
            total += share(item.rate);
        }
        // When every share is zero nothing is drawn, which also keeps the width division below
        // from dividing by zero.
        if (total <= 0f) {
            return;
        }
        // The bar fills the middle 40% of the view's height.
        float top = getHeight() * 0.3f;
        float bottom = getHeight() * 0.7f;
        float left = 0f;
        for (int i = 0; i < items.size(); i++) {
            // Each width is the item's share of the total, so the segments fill the width even
            // when the rates do not add up to 100: rates 30, 20 and 10 on 600 px give 300, 200 and
            // 100 px.
            float width = share(items.get(i).rate) / total * getWidth();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(CircleView.COLORS[i % CircleView.COLORS.length]);
            canvas.drawRect(left, top, left + width, bottom, paint);
            if (i == selectItem) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.WHITE);
                canvas.drawRect(left, top, left + width, bottom, paint);
            }
            left += width;
        }
    }
}
