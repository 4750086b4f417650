// Stand-in for androidx.core.widget.ScrollerCompat (AndroidX core), on a platform OverScroller.
package androidx.core.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

public class ScrollerCompat {

    final OverScroller scroller;

    ScrollerCompat(Context context, Interpolator interpolator) {
        scroller = interpolator != null ? new OverScroller(context, interpolator) : new OverScroller(context);
    }

    public static ScrollerCompat create(Context context) {
        return new ScrollerCompat(context, null);
    }

    public void abortAnimation() {
        scroller.abortAnimation();
    }

    public boolean computeScrollOffset() {
        return scroller.computeScrollOffset();
    }

    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY,
            int overX, int overY) {
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
    }

    public int getCurrX() {
        return scroller.getCurrX();
    }

    public int getFinalX() {
        return scroller.getFinalX();
    }

    public boolean isFinished() {
        return scroller.isFinished();
    }

    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        scroller.startScroll(startX, startY, dx, dy, duration);
    }

    /** getCurrX under the name the finance tables use (the shared sideways offset of their rows). */
    public int getScrollPosition() {
        // AndroidX's ScrollerCompat has no getScrollPosition; only this stub offers it.
        return getCurrX();
    }

    /** Same as getScrollPosition. */
    public int getCurrentScrollX() {
        // AndroidX's ScrollerCompat has no getCurrentScrollX either; it exists only in this stub.
        return getCurrX();
    }

    public static ScrollerCompat create(Context context, Interpolator interpolator) {
        return new ScrollerCompat(context, interpolator);
    }

    public int getCurrY() {
        return scroller.getCurrY();
    }

    public void startScroll(int startX, int startY, int dx, int dy) {
        scroller.startScroll(startX, startY, dx, dy);
    }

    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    }
}
