// Stand-in for androidx.gridlayout.widget.GridLayout (AndroidX gridlayout): the platform
// android.widget.GridLayout, whose children carry this class's LayoutParams.
package androidx.gridlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class GridLayout extends android.widget.GridLayout {

    public static class LayoutParams extends android.widget.GridLayout.LayoutParams {
        public LayoutParams() {
            super();
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams params) {
            super(params);
        }
    }

    public GridLayout(Context context) {
        super(context);
    }

    public GridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams();
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Only the width and height of p carry over, unlike the library, which also copies margins
        // and row and column specs from grid or margin params.
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }
}
