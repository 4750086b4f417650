package com.drateto.variable.object.trade.info;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * The trade information panel that floats over the activity's content while a trade session
 * runs. It is a view tagged TAG inside the activity's window.
 */
public final class TradeInfoDialog {

    public static final String TAG = "TradeInfoDialog";

    private TradeInfoDialog() {
    }

    /** The panel in the activity's window, or null when there is none. */
    public static Object find(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        return activity.getWindow().getDecorView().findViewWithTag(TAG);
    }

    /** Whether the panel found by find() is attached and visible. */
    public static boolean isShowing(Object panel) {
        if (!(panel instanceof View)) {
            return false;
        }
        View view = (View) panel;
        return view.getVisibility() == View.VISIBLE && view.getParent() != null;
    }

    /** Sets the panel's margins in pixels; -1 keeps that side as it is. */
    public static void setMargins(Activity activity, int left, int top, int right, int bottom) {
        Object panel = find(activity);
        if (!(panel instanceof View)) {
            return;
        }
        View view = (View) panel;
        if (!(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (left != -1) {
            params.leftMargin = left;
        }
        if (top != -1) {
            params.topMargin = top;
        }
        if (right != -1) {
            params.rightMargin = right;
        }
        if (bottom != -1) {
            params.bottomMargin = bottom;
        }
        view.setLayoutParams(params);
    }

    /** Fingerprint sign-in can be offered: the device supports it (TradeManager.fingerprintManager). */
    public static boolean isAvailable() {
        return com.drateto.variable.object.trade.TradeManager.fingerprintManager.isAvailable()
                && com.drateto.variable.object.trade.TradeManager.tradeInfoDialog.isSupported();
    }

    /** The user has fingerprint sign-in on (TradeManager.tradeInfoDialog). */
    public static boolean isFingerTouchEnabled() {
        return com.drateto.variable.object.trade.TradeManager.tradeInfoDialog.isEnabled();
    }
}
