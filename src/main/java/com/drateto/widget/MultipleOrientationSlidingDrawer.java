package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

/**
 * A drawer with a handle: its first child is the handle, the others are the content, shown
 * beside the handle while the drawer is open (on the side the direction names) and hidden while
 * it is closed. animateOpen / animateClose fade the content; open / close switch at once.
 * Listeners hear when the drawer has opened or closed.
 */
public class MultipleOrientationSlidingDrawer extends LinearLayout {

    public enum Direction {
        LEFT, RIGHT, TOP, BOTTOM
    }

    public interface OnDrawerOpenListener {
        void onDrawerOpened();
    }

    public interface OnDrawerCloseListener {
        void onDrawerClosed();
    }

    private static final long ANIMATION_MS = 200L;

    private Direction direction = Direction.LEFT;
    private int contentSize = 1;
    private boolean opened = false;
    private OnDrawerOpenListener openListener;
    private OnDrawerCloseListener closeListener;

    public MultipleOrientationSlidingDrawer(Context context) {
        super(context);
    }

    public MultipleOrientationSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        applyDirection();
        showContent(false);
    }

    /** How many parts of the drawer the content takes against the handle's one. */
    public void setContentSize(int size) {
        contentSize = Math.max(1, size);
        View handle = getHandle();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) == handle) {
                continue;
            }
            LayoutParams lp = (LayoutParams) getChildAt(i).getLayoutParams();
            lp.weight = contentSize;
            getChildAt(i).setLayoutParams(lp);
        }
    }

    public int getContentSize() {
        return contentSize;
    }

    /** The side the content opens to from the handle. */
    public void setDirection(Direction direction) {
        this.direction = direction;
        applyDirection();
    }

    public Direction getDirection() {
        return direction;
    }

    private void applyDirection() {
        boolean horizontal = direction == Direction.LEFT || direction == Direction.RIGHT;
        setOrientation(horizontal ? HORIZONTAL : VERTICAL);
        View handle = getHandle();
        if (handle == null) {
            return;
        }
        // the handle sits on the side away from where the content opens
        boolean handleFirst = direction == Direction.RIGHT || direction == Direction.BOTTOM;
        if (handleFirst != (indexOfChild(handle) == 0)) {
            removeView(handle);
            if (handleFirst) {
                addView(handle, 0);
            } else {
                addView(handle);
            }
        }
    }

    /** The handle: the child with id "handle" if there is one, else the first child. */
    public View getHandle() {
        View handle = findViewWithTag("handle");
        if (handle == null) {
            int id = getResources().getIdentifier("handle", "id", getContext().getPackageName());
            handle = id != 0 ? findViewById(id) : null;
        }
        if (handle == null || handle.getParent() != this) {
            handle = getChildCount() > 0 ? getChildAt(0) : null;
        }
        return handle;
    }

    private void showContent(boolean show) {
        View handle = getHandle();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != handle) {
                child.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }

    public boolean isOpened() {
        return opened;
    }

    public void open() {
        if (!opened) {
            opened = true;
            showContent(true);
            if (openListener != null) {
                openListener.onDrawerOpened();
            }
        }
    }

    public void close() {
        if (opened) {
            opened = false;
            showContent(false);
            if (closeListener != null) {
                closeListener.onDrawerClosed();
            }
        }
    }

    public void animateOpen() {
        if (opened) {
            return;
        }
        open();
        Animation fade = new AlphaAnimation(0f, 1f);
        fade.setDuration(ANIMATION_MS);
        View handle = getHandle();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != handle) {
                getChildAt(i).startAnimation(fade);
            }
        }
    }

    public void animateClose() {
        close();
    }

    public void toggle() {
        if (opened) {
            animateClose();
        } else {
            animateOpen();
        }
    }

    public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
        openListener = listener;
    }

    public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
        closeListener = listener;
    }
}
