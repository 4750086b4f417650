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

    // ---------------------------------------------------------------- quote list rows
    // (FinanceListManagerFragment, classical.FinanceListManagerViewPager)

    /** The item is in its pre-market matching (its quote state, else its status, is "B"). */
    public static boolean isBeforeMatch(com.drateto.variable.object.STKItem item) {
        if (item == null) {
            return false;
        }
        String state = item.quoteState != null ? item.quoteState : item.status;
        return "B".equals(state);
    }

    /** The row's in/out bar shows the item's inner (insideVolume) and outer (outsideVolume) volumes. */
    public static void updateInOutBar(android.app.Activity activity, com.drateto.widget.InOutBar bar,
                                      com.drateto.variable.object.STKItem item) {
        if (bar == null) {
            return;
        }
        if (item == null) {
            bar.setVolumes(null, null);
        } else {
            bar.setVolumes(item.insideVolume, item.outsideVolume);
        }
    }

    /**
     * The row's K bar shows the item's day range (reference, deal, open, high, low and limits);
     * its layout shows only while the item has a deal.
     */
    public static void updateKBar(android.app.Activity activity, com.drateto.variable.object.STKItem item,
                                  com.drateto.widget.KBar kBar, android.widget.LinearLayout layout) {
        if (kBar == null) {
            return;
        }
        if (item == null) {
            kBar.setPrices(null, null, null, null, null, null, null);
            return;
        }
        kBar.setPrices(item.reference != null ? item.reference : item.yClose, item.deal, item.open,
                item.high, item.low, item.upLimit, item.downLimit);
        if (layout != null) {
            boolean dealt = item.deal != null && item.deal.length() > 0 && !item.deal.startsWith("-");
            layout.setVisibility(dealt ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * The row's name lines: the name, the sub name (second line) and the state icons: the first
     * shows the day-trade mark, the second the pre-market matching mark (descriptionTag: the
     * list shows state tags at all).
     */
    public static void updateStateIcons(android.app.Activity activity, com.drateto.variable.object.STKItem item,
                                        android.widget.TextView nameText, android.widget.TextView subText1,
                                        android.widget.TextView subText2, android.widget.ImageView stateImage1,
                                        android.widget.ImageView stateImage2, boolean descriptionTag) {
        if (item == null) {
            return;
        }
        if (nameText != null) {
            nameText.setText(item.name == null ? item.code : item.name);
        }
        if (subText1 != null) {
            subText1.setText(item.subName == null ? "" : item.subName);
            subText1.setVisibility(item.subName == null || item.subName.length() == 0 ? View.GONE : View.VISIBLE);
        }
        if (subText2 != null && subText2 != subText1) {
            subText2.setText(item.code == null ? "" : item.code);
        }
        if (stateImage1 != null) {
            if (descriptionTag) {
                setDayTradeIcon(item, stateImage1);
            } else {
                stateImage1.setVisibility(View.GONE);
            }
        }
        if (stateImage2 != null) {
            stateImage2.setVisibility(descriptionTag && isBeforeMatch(item) ? View.VISIBLE : View.GONE);
        }
    }

    /** updateStateIcons under the viewpager list's name. */
    public static void updateName(android.app.Activity activity, com.drateto.variable.object.STKItem item,
                                  android.widget.TextView nameText, android.widget.TextView subText1,
                                  android.widget.TextView subText2, android.widget.ImageView stateImage1,
                                  android.widget.ImageView stateImage2, boolean descriptionTag) {
        updateStateIcons(activity, item, nameText, subText1, subText2, stateImage1, stateImage2, descriptionTag);
    }

    /**
     * A row of a list that shows the pre-market matching: in the matching the K bar and the
     * matching mark show, otherwise the name lines as usual.
     */
    public static void updateBeforeMatch(android.app.Activity activity, com.drateto.variable.object.STKItem item,
                                         com.drateto.widget.KBar kBar, android.widget.LinearLayout layout,
                                         android.widget.TextView nameText, android.widget.TextView subText1,
                                         android.widget.TextView subText2, android.widget.ImageView stateImage) {
        updateKBar(activity, item, kBar, layout);
        updateStateIcons(activity, item, nameText, subText1, subText2, null, stateImage, true);
        if (layout != null && item != null && isBeforeMatch(item)) {
            layout.setVisibility(View.VISIBLE);
        }
    }

    /** updateBeforeMatch under the viewpager list's name. */
    public static void updateNameWithKBar(android.app.Activity activity, com.drateto.variable.object.STKItem item,
                                          com.drateto.widget.KBar kBar, android.widget.LinearLayout layout,
                                          android.widget.TextView nameText, android.widget.TextView subText1,
                                          android.widget.TextView subText2, android.widget.ImageView stateImage) {
        updateBeforeMatch(activity, item, kBar, layout, nameText, subText1, subText2, stateImage);
    }

    /** Shows the delayed-quote bubble with text over the row, fading out within durationMs. */
    public static void showDelayBubble(com.drateto.variable.object.STKItem item, final android.widget.TextView bubble,
                                       String text, long durationMs) {
        if (bubble == null) {
            return;
        }
        bubble.setText(text);
        bubble.setVisibility(View.VISIBLE);
        AlphaAnimation fade = new AlphaAnimation(1f, 0f);
        fade.setDuration(Math.max(1, durationMs));
        fade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bubble.setVisibility(View.GONE);
                bubble.setAnimation(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        bubble.startAnimation(fade);
    }

    /** setDayTradeIcon under the name the double stock detail frame uses. */
    public static void updateDayTradeIcon(com.drateto.variable.object.STKItem item, android.widget.ImageView icon) {
        setDayTradeIcon(item, icon);
    }
}
