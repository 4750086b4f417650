// Stand-in for androidx.recyclerview.widget.GridLayoutManager (AndroidX RecyclerView): vertical rows
// of spanCount equal cells; an item takes as many cells as its SpanSizeLookup says and goes to the
// next row when it does not fit.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

public class GridLayoutManager extends LinearLayoutManager {

    public abstract static class SpanSizeLookup {
        public abstract int getSpanSize(int position);
    }

    public static final class DefaultSpanSizeLookup extends SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            return 1;
        }
    }

    private int spanCount;
    private SpanSizeLookup spanSizeLookup = new DefaultSpanSizeLookup();

    public GridLayoutManager(Context context, int spanCount) {
        super(context, VERTICAL, false);
        setSpanCount(spanCount);
    }

    public int getSpanCount() {
        return spanCount;
    }

    public void setSpanCount(int spanCount) {
        if (spanCount < 1) {
            throw new IllegalArgumentException("Span count should be at least 1. Provided " + spanCount);
        }
        this.spanCount = spanCount;
        if (recyclerView != null) {
            recyclerView.requestLayout();
        }
    }

    public void setSpanSizeLookup(SpanSizeLookup lookup) {
        spanSizeLookup = lookup != null ? lookup : new DefaultSpanSizeLookup();
        if (recyclerView != null) {
            recyclerView.requestLayout();
        }
    }

    public SpanSizeLookup getSpanSizeLookup() {
        return spanSizeLookup;
    }

    /**
     * Rows always run left to right and top to bottom because orientation and reverseLayout are
     * not read here, unlike the library, which also lays out horizontal and reversed grids.
     */
    @Override
    int[] layoutChildren(int width, int height, boolean measureOnly) {
        RecyclerView rv = recyclerView;
        int count = rv.getChildCount();
        // Integer division drops the remainder: width 100 over 3 spans gives 33-pixel cells and 1
        // pixel unused, which the library spreads over the cells.
        int cellWidth = width < 0 ? -1 : width / spanCount;
        int left0 = rv.getPaddingLeft();
        int top = rv.getPaddingTop();
        int contentHeight = 0;
        int maxRowWidth = 0;
        int k = 0;
        while (k < count) {
            // Collect one row.
            int rowStart = k;
            int used = 0;
            while (k < count) {
                View child = rv.getChildAt(k);
                // A span size above spanCount is cut to spanCount, while the library throws
                // instead.
                int span = Math.max(1, Math.min(spanCount, spanSizeLookup.getSpanSize(rv.getChildAdapterPosition(child))));
                if (used + span > spanCount && used > 0) {
                    break;
                }
                used += span;
                k++;
            }
            int rowHeight = 0;
            int x = 0;
            for (int c = rowStart; c < k; c++) {
                View child = rv.getChildAt(c);
                int span = Math.max(1, Math.min(spanCount, spanSizeLookup.getSpanSize(rv.getChildAdapterPosition(child))));
                if (child.getVisibility() == View.GONE) {
                    x += cellWidth < 0 ? 0 : cellWidth * span;
                    continue;
                }
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
                Rect insets = rv.decorInsets(child);
                int hExtra = insets.left + insets.right + lp.leftMargin + lp.rightMargin;
                int vExtra = insets.top + insets.bottom + lp.topMargin + lp.bottomMargin;
                int cell = cellWidth < 0 ? -1 : cellWidth * span;
                int wSpec = cell < 0 ? childSpec(-1, lp.width)
                        : View.MeasureSpec.makeMeasureSpec(Math.max(0, cell - hExtra), View.MeasureSpec.EXACTLY);
                child.measure(wSpec, childSpec(-1, lp.height));
                int w = child.getMeasuredWidth();
                int h = child.getMeasuredHeight();
                if (!measureOnly) {
                    int l = left0 + x + insets.left + lp.leftMargin;
                    int t = top + contentHeight + insets.top + lp.topMargin;
                    child.layout(l, t, l + w, t + h);
                }
                x += cell < 0 ? w + hExtra : cell;
                rowHeight = Math.max(rowHeight, h + vExtra);
            }
            maxRowWidth = Math.max(maxRowWidth, x);
            contentHeight += rowHeight;
        }
        return new int[] {width < 0 ? maxRowWidth : width, contentHeight};
    }
}
