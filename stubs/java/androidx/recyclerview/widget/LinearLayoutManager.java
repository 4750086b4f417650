// Stand-in for androidx.recyclerview.widget.LinearLayoutManager (AndroidX RecyclerView): item views
// one after another, top to bottom (VERTICAL) or left to right (HORIZONTAL), each with its
// decoration offsets and margins.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    int orientation;
    boolean reverseLayout;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
        this.reverseLayout = reverseLayout;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        // Any value is taken and all but VERTICAL lay out horizontally, while the library throws
        // for anything but HORIZONTAL or VERTICAL.
        this.orientation = orientation;
        if (recyclerView != null) {
            recyclerView.requestLayout();
        }
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // The library returns WRAP_CONTENT for both sides whatever the orientation, while here the
        // cross axis gets MATCH_PARENT.
        return orientation == VERTICAL
                ? new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                : new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    boolean canScrollVertically() {
        return orientation == VERTICAL;
    }

    static int childSpec(int available, int size) {
        if (size >= 0) {
            return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
        }
        if (available < 0) {
            return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        if (size == ViewGroup.LayoutParams.MATCH_PARENT) {
            return View.MeasureSpec.makeMeasureSpec(Math.max(0, available), View.MeasureSpec.EXACTLY);
        }
        return View.MeasureSpec.makeMeasureSpec(Math.max(0, available), View.MeasureSpec.AT_MOST);
    }

    @Override
    int[] layoutChildren(int width, int height, boolean measureOnly) {
        RecyclerView rv = recyclerView;
        int count = rv.getChildCount();
        int along = 0;
        int across = 0;
        int left0 = rv.getPaddingLeft();
        int top0 = rv.getPaddingTop();
        for (int k = 0; k < count; k++) {
            // reverseLayout only flips the order and still stacks from the top or left, while the
            // library also starts from the bottom or right end.
            View child = rv.getChildAt(reverseLayout ? count - 1 - k : k);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            Rect insets = rv.decorInsets(child);
            int hExtra = insets.left + insets.right + lp.leftMargin + lp.rightMargin;
            int vExtra = insets.top + insets.bottom + lp.topMargin + lp.bottomMargin;
            if (orientation == VERTICAL) {
                child.measure(childSpec(width < 0 ? -1 : width - hExtra, lp.width), childSpec(-1, lp.height));
            } else {
                child.measure(childSpec(-1, lp.width), childSpec(height < 0 ? -1 : height - vExtra, lp.height));
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (orientation == VERTICAL) {
                if (!measureOnly) {
                    int l = left0 + insets.left + lp.leftMargin;
                    int t = top0 + along + insets.top + lp.topMargin;
                    child.layout(l, t, l + w, t + h);
                }
                along += h + vExtra;
                across = Math.max(across, w + hExtra);
            } else {
                if (!measureOnly) {
                    int l = left0 + along + insets.left + lp.leftMargin;
                    int t = top0 + insets.top + lp.topMargin;
                    child.layout(l, t, l + w, t + h);
                }
                along += w + hExtra;
                across = Math.max(across, h + vExtra);
            }
        }
        return orientation == VERTICAL ? new int[] {across, along} : new int[] {along, across};
    }

    public void scrollToPositionWithOffset(int position, int offset) {
        if (recyclerView != null) {
            recyclerView.scrollToPositionWithOffset(position, offset);
        }
    }

    public int findFirstVisibleItemPosition() {
        return recyclerView == null ? RecyclerView.NO_POSITION : recyclerView.firstVisiblePosition();
    }

    public int findLastVisibleItemPosition() {
        return recyclerView == null ? RecyclerView.NO_POSITION : recyclerView.lastVisiblePosition();
    }
}
