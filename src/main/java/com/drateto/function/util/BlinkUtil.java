package com.drateto.function.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.drateto.widget.object.FinanceRow;

/** Marks a changed quote: the row's marker view blinks and fades out over a given time. */
public final class BlinkUtil {

    private BlinkUtil() {
    }

    /**
     * Shows the delayed-quote hint in view when the item's flags (a decimal number) carry the
     * delayed-quote bit 0x1000, hides it otherwise; returns whether it is shown.
     */
    public static boolean applyDelayBlink(android.app.Activity activity, String flags, android.widget.TextView view) {
        long value = 0L;
        try {
            value = flags == null ? 0L : Long.parseLong(flags.trim());
        } catch (NumberFormatException e) {
            value = 0L;
        }
        boolean delayed = (value & 0x1000L) != 0;
        if (view != null) {
            view.setVisibility(delayed ? View.VISIBLE : View.GONE);
        }
        return delayed;
    }

    /**
     * Shows the day-trade mark for an item that may be day traded (its trade flags carry "D"),
     * hides it otherwise.
     */
    public static void setDayTradeIcon(com.drateto.variable.object.STKItem item, android.widget.ImageView icon) {
        if (icon == null) {
            return;
        }
        boolean dayTrade = item != null && item.tradeFlags != null && item.tradeFlags.contains("D");
        icon.setVisibility(dayTrade ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows view and fades it out within durationMs counted from the row's last update (the whole
     * duration when the row has none), then hides it again.
     */
    public static void blink(FinanceRow row, final View view, long durationMs) {
        if (view == null) {
            return;
        }
        long elapsed = row == null || row.updateTime == 0 ? 0 : System.currentTimeMillis() - row.updateTime;
        long remaining = Math.max(1, durationMs - Math.max(0, elapsed));
        view.setVisibility(View.VISIBLE);
        AlphaAnimation fade = new AlphaAnimation(1f, 0f);
        fade.setDuration(remaining);
        fade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // the marker is already shown
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // a single fade
            }
        });
        view.startAnimation(fade);
        if (row != null) {
            row.changed = false;
        }
    }
}
