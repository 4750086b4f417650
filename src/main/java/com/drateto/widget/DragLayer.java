package com.drateto.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The layer over a page on which a picked-up cell is dragged: startDrag shows a copy of the cell
 * that follows the finger; lifting the finger drops it on the DropTarget under it (any view of
 * the window that implements DropTarget), with the cell's key.
 */
public class DragLayer extends FrameLayout {

    /** A view that takes dropped cells. */
    public interface DropTarget {
        /** True when the drop at the screen point was taken. */
        boolean onDrop(View source, String key, int screenX, int screenY);
    }

    private View dragSource;
    private String dragKey;
    private ImageView dragImage;
    private float offsetX;
    private float offsetY;

    public DragLayer(Context context) {
        super(context);
    }

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isDragging() {
        return dragSource != null;
    }

    /** Picks up source (carrying key) at its current place. */
    public void startDrag(View source, String key) {
        cancelDrag();
        dragSource = source;
        dragKey = key;
        dragImage = new ImageView(getContext());
        if (source.getWidth() > 0 && source.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            source.draw(new Canvas(bitmap));
            dragImage.setImageBitmap(bitmap);
        }
        dragImage.setAlpha(0.8f);
        int[] layer = new int[2];
        int[] src = new int[2];
        getLocationOnScreen(layer);
        source.getLocationOnScreen(src);
        LayoutParams lp = new LayoutParams(Math.max(1, source.getWidth()), Math.max(1, source.getHeight()));
        addView(dragImage, lp);
        dragImage.setX(src[0] - layer[0]);
        dragImage.setY(src[1] - layer[1]);
        offsetX = source.getWidth() / 2f;
        offsetY = source.getHeight() / 2f;
    }

    /** Moves the dragged copy so that its centre is at the screen point. */
    public void moveToScreen(float screenX, float screenY) {
        if (dragImage == null) {
            return;
        }
        int[] layer = new int[2];
        getLocationOnScreen(layer);
        dragImage.setX(screenX - layer[0] - offsetX);
        dragImage.setY(screenY - layer[1] - offsetY);
    }

    public void cancelDrag() {
        if (dragImage != null) {
            removeView(dragImage);
        }
        dragImage = null;
        dragSource = null;
        dragKey = null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isDragging() || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isDragging()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragImage.setX(ev.getX() - offsetX);
                dragImage.setY(ev.getY() - offsetY);
                return true;
            case MotionEvent.ACTION_UP:
                drop((int) ev.getRawX(), (int) ev.getRawY());
                return true;
            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                return true;
            default:
                return true;
        }
    }

    /** Drops the dragged cell on the target under the screen point; true when it was taken. */
    public boolean drop(int screenX, int screenY) {
        boolean taken = false;
        if (isDragging()) {
            DropTarget target = findTarget(getRootView(), screenX, screenY);
            if (target != null) {
                taken = target.onDrop(dragSource, dragKey, screenX, screenY);
            }
        }
        cancelDrag();
        return taken;
    }

    private static DropTarget findTarget(View view, int x, int y) {
        if (view == null || view.getVisibility() != VISIBLE) {
            return null;
        }
        Rect rect = new Rect();
        if (!view.getGlobalVisibleRect(rect) || !rect.contains(x, y)) {
            return null;
        }
        if (view instanceof DropTarget) {
            return (DropTarget) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                DropTarget t = findTarget(group.getChildAt(i), x, y);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
