/*
 * Draws the day's price line of the shown item against its reference price. onResume and a change
 * of selected item send a tick request for the item's code. The answer replaces prices with the
 * parsed tick prices, and each pushed deal appends one price. requestedCode records the code last
 * asked for, so repeated resumes do not resend it; a failure or timeout clears it so the next call
 * retries. TrendView scales every price and the reference into the view height and redraws on each
 * change.
 */
package com.drateto.function;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

/**
 * Bottom-left panel of the TV complex page: the day's trend of the shown item, a line through the
 * prices of its trade ticks (TICK request) against the reference price (dashed). Pushed deals are
 * added to the end of the line.
 */
public class BottomLeftPanelFragment extends BaseFragment {

    /**
     * shown is the item drawn; requestedCode stays set after a successful answer, so only a change
     * of code or a failed request lets requestTicks send again.
     */
    private STKItem shown;
    private final ArrayList<Double> prices = new ArrayList<Double>();
    private TrendView trendView;
    private String requestedCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shown = TopLeftPanelFragment.PanelItems.currentItem(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        trendView = new TrendView(activity);
        trendView.setBackgroundColor(0xFF202020);
        trendView.setContentDescription("trend");
        return trendView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped inside requestTicks when this code was already requested.
        requestTicks();
    }

    @Override
    public void onItemSelected2(STKItem item) {
        super.onItemSelected2(item);
        // A missing item or code on either side counts as a change; for the same code the prices
        // are kept and only redrawn.
        boolean changed = shown == null || item == null || shown.code == null || !shown.code.equals(item.code);
        shown = item;
        if (changed) {
            // Cleared at once so the previous item's line is not drawn while the new ticks are
            // awaited.
            prices.clear();
            if (trendView != null) {
                trendView.invalidate();
            }
            requestTicks();
        } else if (trendView != null) {
            trendView.invalidate();
        }
    }

    @Override
    public void onItemPushed(STKItem current, STKItem pushed) {
        super.onItemPushed(current, pushed);
        shown = current;
        // A null or non-numeric deal adds nothing, but the view is still redrawn.
        Double price = parse(pushed == null ? null : pushed.deal);
        if (price != null) {
            prices.add(price);
        }
        if (trendView != null) {
            trendView.invalidate();
        }
    }

    @Override
    public void onDataLoaded() {
        if (trendView != null) {
            trendView.invalidate();
        }
    }

    /** The prices the line is drawn through, oldest first. */
    public ArrayList<Double> getPrices() {
        return prices;
    }

    private void requestTicks() {
        if (shown == null || shown.code == null || shown.code.equals(requestedCode)) {
            return;
        }
        final String code = shown.code;
        // Set before sending, so a call made while the answer is pending returns early.
        requestedCode = code;
        PublishTelegram publish = PublishTelegram.getInstance();
        publish.send(publish.getServerName(code, true), RequestBuilder.getInstance().buildLastTicks(code, 500),
                new TelegramCallback() {
                    @Override
                    public void onResponse(TelegramResponse response) {
                        // Cleared only when it still names this code, so a request sent since for
                        // another item keeps its mark.
                        if (response.resultCode != 0 || response.serverCode != 0) {
                            if (code.equals(requestedCode)) {
                                requestedCode = null;
                            }
                            return;
                        }
                        // An answer for an item that is no longer shown is dropped.
                        if (shown == null || !code.equals(shown.code)) {
                            return;
                        }
                        // Replaces the list, so deals pushed before the answer arrived are
                        // discarded; tick[1] is read as the price.
                        prices.clear();
                        for (String[] tick : ParserTelegram.parseTicks(response.content)) {
                            Double price = parse(tick[1]);
                            if (price != null) {
                                prices.add(price);
                            }
                        }
                        if (trendView != null) {
                            trendView.invalidate();
                        }
                    }

                    @Override
                    public void onTimeout() {
                        requestedCode = null;
                    }
                });
    }

    /**
     * Leading and trailing blanks are trimmed; null or text that is not a number gives null.
     */
    static Double parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Double.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private class TrendView extends View {
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint basePaint = new Paint();

        TrendView(Context context) {
            super(context);
            linePaint.setColor(Color.YELLOW);
            linePaint.setStrokeWidth(2f);
            basePaint.setColor(Color.GRAY);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            Double base = parse(shown == null ? null : shown.yClose);
            if (prices.isEmpty() && base == null) {
                return;
            }
            double min = Double.MAX_VALUE;
            double max = -Double.MAX_VALUE;
            for (Double p : prices) {
                min = Math.min(min, p);
                max = Math.max(max, p);
            }
            if (base != null) {
                min = Math.min(min, base);
                max = Math.max(max, base);
            }
            // A flat line, such as every price and the reference at 10, gives a span of 1, which
            // avoids dividing by zero and puts everything on the bottom edge.
            double span = max - min == 0 ? 1 : max - min;
            float h = getHeight();
            float w = getWidth();
            if (base != null) {
                // y grows downward: min 10, max 20, base 15 and height 100 give y = 100 - 0.5 *
                // 100 = 50.
                float y = (float) (h - (base - min) / span * h);
                // A 6px dash every 12px; the last dash is cut at the view width.
                for (float x = 0; x < w; x += 12) {
                    canvas.drawLine(x, y, Math.min(x + 6, w), y, basePaint);
                }
            }
            for (int i = 1; i < prices.size(); i++) {
                // Points are spread evenly over the width: three prices in a 200px view sit at x
                // 0, 100 and 200; a single price draws no segment.
                float x0 = w * (i - 1) / Math.max(1, prices.size() - 1);
                float x1 = w * i / Math.max(1, prices.size() - 1);
                float y0 = (float) (h - (prices.get(i - 1) - min) / span * h);
                float y1 = (float) (h - (prices.get(i) - min) / span * h);
                canvas.drawLine(x0, y0, x1, y1, linePaint);
            }
        }
    }
}
