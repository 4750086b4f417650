// Stand-in for androidx.legacy.widget.Space (AndroidX legacy-support): an empty view that only
// takes room, as the platform android.widget.Space (final, so not extended) does.
package androidx.legacy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class Space extends View {

    public Space(Context context) {
        this(context, null);
    }

    public Space(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getVisibility() == VISIBLE) {
            setVisibility(INVISIBLE);
        }
    }

    /** Draws nothing. */
    @Override
    public void draw(Canvas canvas) {
    }

    private static int defaultSize(int size, int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (mode) {
            case MeasureSpec.AT_MOST:
                return Math.min(size, specSize);
            case MeasureSpec.EXACTLY:
                return specSize;
            default:
                return size;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(defaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                defaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }
}
