// Stand-in for the shrunk androidx.core.widget.i: AndroidX core's ScrollerCompat under the name the
// first commit was compiled against (ScrollerCompat extends it). A platform OverScroller.
package androidx.core.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

public class i {

    final OverScroller scroller;

    i(Context context, Interpolator interpolator) {
        scroller = interpolator != null ? new OverScroller(context, interpolator) : new OverScroller(context);
    }

    /** Shrunk create. */
    public static i c(Context context) {
        return new ScrollerCompat(context, null);
    }

    /** Shrunk abortAnimation. */
    public void a() {
        scroller.abortAnimation();
    }

    /** Shrunk computeScrollOffset. */
    public boolean b() {
        return scroller.computeScrollOffset();
    }

    /** Shrunk fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY). */
    public void e(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY,
            int overX, int overY) {
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
    }

    /** Shrunk getCurrX. */
    public int f() {
        return scroller.getCurrX();
    }

    /** Shrunk getFinalX. */
    public int h() {
        return scroller.getFinalX();
    }

    /** Shrunk isFinished. */
    public boolean i() {
        return scroller.isFinished();
    }

    /** Shrunk startScroll(startX, startY, dx, dy, duration). */
    public void k(int startX, int startY, int dx, int dy, int duration) {
        scroller.startScroll(startX, startY, dx, dy, duration);
    }

    /** getCurrX under the name the finance tables use (the shared sideways offset of their rows). */
    public int getScrollPosition() {
        return f();
    }

    /** Same as getScrollPosition. */
    public int getCurrentScrollX() {
        return f();
    }
}
