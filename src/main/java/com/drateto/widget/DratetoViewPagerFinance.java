package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pager of the viewpager finance list: pages of data columns to the right of a fixed name
 * column (columnNameWidth pixels wide). A touch that starts on the name column does not page, nor
 * does any while the left menu (the widened name column) is open; the listener hears when that
 * menu opens or closes.
 */
public class DratetoViewPagerFinance extends DratetoViewPager {

    public interface LeftMenuListener {
        void onLeftMenuChanged();
    }

    private int columnNameWidth;
    private boolean leftMenuOpen;
    private boolean touchOnName;
    private LeftMenuListener leftMenuListener;

    public DratetoViewPagerFinance(Context context) {
        super(context);
    }

    public DratetoViewPagerFinance(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColumnNameWidth(int width) {
        columnNameWidth = width;
    }

    public void setLeftMenuListener(LeftMenuListener listener) {
        leftMenuListener = listener;
    }

    /** The left menu opened (true) or closed: paging stops while it is open. */
    public void setIsOpenLeftMenu(boolean open) {
        if (leftMenuOpen == open) {
            return;
        }
        leftMenuOpen = open;
        setPagingEnabled(!open);
        if (leftMenuListener != null) {
            leftMenuListener.onLeftMenuChanged();
        }
    }

    public boolean isOpenLeftMenu() {
        return leftMenuOpen;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchOnName = ev.getX() < columnNameWidth;
        }
        return !touchOnName && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchOnName = ev.getX() < columnNameWidth;
        }
        return !touchOnName && super.onTouchEvent(ev);
    }
}
