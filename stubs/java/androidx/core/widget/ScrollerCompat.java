// Stand-in for androidx.core.widget.ScrollerCompat (AndroidX core): the plain names of the shrunk
// i, on a platform OverScroller.
package androidx.core.widget;

import android.content.Context;
import android.view.animation.Interpolator;

public class ScrollerCompat extends i {

    ScrollerCompat(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public static ScrollerCompat create(Context context) {
        return new ScrollerCompat(context, null);
    }

    public static ScrollerCompat create(Context context, Interpolator interpolator) {
        return new ScrollerCompat(context, interpolator);
    }

    public void abortAnimation() {
        a();
    }

    public boolean computeScrollOffset() {
        return b();
    }

    public boolean isFinished() {
        return i();
    }

    public int getCurrX() {
        return f();
    }

    public int getCurrY() {
        return scroller.getCurrY();
    }

    public int getFinalX() {
        return h();
    }

    public void startScroll(int startX, int startY, int dx, int dy) {
        scroller.startScroll(startX, startY, dx, dy);
    }

    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        k(startX, startY, dx, dy, duration);
    }

    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    }

    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY,
            int overX, int overY) {
        e(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
    }
}
