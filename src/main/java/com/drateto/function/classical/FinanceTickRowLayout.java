package com.drateto.function.classical;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.widget.ScrollerCompat;

/**
 * The sideways-scrolling columns of a classical tick row (or of the title row): while the shared
 * scroller runs a fling, the row follows its position.
 */
public class FinanceTickRowLayout extends LinearLayout {

    private ScrollerCompat scroller;
    private boolean title;

    public FinanceTickRowLayout(Context context) {
        super(context);
    }

    public FinanceTickRowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FinanceTickRowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScroller(ScrollerCompat scroller) {
        this.scroller = scroller;
    }

    /** The title row drives the fling (it advances the scroller); list rows only follow it. */
    public void setIsTitle(boolean title) {
        this.title = title;
    }

    public boolean isTitle() {
        return title;
    }

    @Override
    public void computeScroll() {
        if (scroller == null) {
            return;
        }
        if (title ? scroller.computeScrollOffset() : !scroller.isFinished()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }
}
