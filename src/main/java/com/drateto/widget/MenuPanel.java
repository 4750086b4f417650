package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The side menu panel of an activity (one per activity): menu layouts are inflated into it by
 * findView, and open() lays it over the activity's content (on the right, over a dimmed screen);
 * close() hides it, a tap on the dimmed part closes it, and so does reset().
 */
public class MenuPanel extends FrameLayout implements SlidingMenuHost {

    private static final Map<Activity, WeakReference<MenuPanel>> PANELS =
            new WeakHashMap<Activity, WeakReference<MenuPanel>>();

    private final Activity activity;
    private boolean open = false;

    /** The panel of activity, made the first time it is asked for. */
    public static synchronized MenuPanel of(Activity activity) {
        WeakReference<MenuPanel> ref = PANELS.get(activity);
        MenuPanel panel = ref == null ? null : ref.get();
        if (panel == null) {
            panel = new MenuPanel(activity);
            PANELS.put(activity, new WeakReference<MenuPanel>(panel));
        }
        return panel;
    }

    public MenuPanel(Activity activity) {
        super(activity);
        this.activity = activity;
        setBackgroundColor(0x80000000);
        setVisibility(View.GONE);
        setClickable(true);
    }

    /**
     * The menu layout layoutId in the panel, inflated (at the panel's right edge) for the page that
     * asks: it replaces the one an earlier page was given, so that page's cleanup when its view
     * goes (the menu list's adapter dropped) leaves the shown page's menu alone.
     */
    public View findView(int layoutId) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (Integer.valueOf(layoutId).equals(child.getTag(layoutId))) {
                removeViewAt(i);
                break;
            }
        }
        View view = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        view.setTag(layoutId, Integer.valueOf(layoutId));
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.width,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT);
        if (view.getBackground() == null) {
            view.setBackgroundColor(Color.BLACK);
        }
        view.setClickable(true);
        addView(view, params);
        return view;
    }

    public boolean isOpen() {
        return open;
    }

    /** Lays the panel over the activity's content and shows it. */
    public void open() {
        if (getParent() == null) {
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            if (content != null) {
                content.addView(this, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        bringToFront();
        setVisibility(View.VISIBLE);
        open = true;
    }

    public void close() {
        setVisibility(View.GONE);
        open = false;
    }

    /**
     * Closes the panel (the page that showed it is gone). Its menu layouts stay: a detail frame's
     * chart page going keeps the frame's own menu.
     */
    public void reset() {
        close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // a tap outside the menu layouts (on the dimmed screen) closes the panel
        if (open && event.getAction() == MotionEvent.ACTION_UP) {
            close();
        }
        return true;
    }

    /** The context the panel was made for. */
    public Context getHostContext() {
        return activity;
    }
    // the stock detail (style 3) drives the panel as its SlidingMenuHost

    @Override
    public View setRightMenu(int layoutId) {
        return findView(layoutId);
    }

    @Override
    public void showMenu() {
        open();
    }

    @Override
    public void closeMenu() {
        close();
    }

    @Override
    public boolean isMenuShowing() {
        return isOpen();
    }
}
