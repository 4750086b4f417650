package com.drateto.function.techdiagram;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The common part of the technical diagram's menus and dialogs: a panel with a title that is shown
 * either inside a container of the page (filling it) or as a popup window at an anchor.
 */
public abstract class ChartPopup {

    protected final Activity activity;
    protected final float density;
    private ViewGroup container;
    private PopupWindow window;
    private View content;

    protected ChartPopup(Activity activity) {
        this.activity = activity;
        this.density = activity.getResources().getDisplayMetrics().density;
    }

    /** The panel's content (built once). */
    protected abstract View createContent();

    protected int dp(float v) {
        return (int) (v * density + 0.5f);
    }

    protected TextView text(String s, float sp, int color) {
        TextView t = new TextView(activity);
        t.setText(s);
        t.setTextSize(sp);
        t.setTextColor(color);
        t.setPadding(dp(8), dp(6), dp(8), dp(6));
        return t;
    }

    protected LinearLayout panel(String title) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xF0303030);
        root.setPadding(dp(4), dp(4), dp(4), dp(4));
        if (title != null && title.length() > 0) {
            TextView t = text(title, 16, Color.WHITE);
            t.setGravity(Gravity.CENTER);
            root.addView(t, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return root;
    }

    private View content() {
        if (content == null) {
            content = createContent();
        }
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        return content;
    }

    /** Shows the panel inside container (a page's popup area), over what it holds. */
    public void showInContainer(View container) {
        if (!(container instanceof ViewGroup)) {
            return;
        }
        this.container = (ViewGroup) container;
        this.container.removeAllViews();
        this.container.addView(content(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.container.setVisibility(View.VISIBLE);
        this.container.bringToFront();
    }

    /** Shows the panel as a popup window of width by height centred on anchor's window. */
    public void showAsPopup(View anchor, int width, int height) {
        window = new PopupWindow(content(), Math.max(width, dp(200)), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        window.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    public boolean isShowing() {
        return (window != null && window.isShowing()) || (container != null && content != null && content.getParent() == container);
    }

    public void dismiss() {
        if (window != null) {
            window.dismiss();
            window = null;
        }
        if (container != null) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
            container = null;
        }
    }
}
