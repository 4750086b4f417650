/*
 * Sends a daily-bars request for the shown item when the fragment is created and resumed and when
 * a new item is selected, then fills one shared list from the reply for the adapter to draw. The
 * item comes from the arguments in onCreate and from onItemSelected2 afterwards. requestedCode
 * keeps a code from being asked twice. A failed reply or a timeout clears requestedCode so the
 * next resume or selection asks again. A reply whose code is no longer shown is ignored.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ViewUtil;

import java.util.ArrayList;

/**
 * Bottom-right panel of the TV complex page: the shown item's latest daily bars (DAILY request),
 * newest first, as date / close / volume rows.
 */
public class BottomRightPanelFragment extends BaseFragment {

    /**
     * Passed as the bar count to buildDailyQuery; the panel itself never trims the parsed list to
     * this size.
     */
    static final int BAR_COUNT = 20;

    private STKItem shown;
    /**
     * Written only in the reply callback and read directly by BarAdapter, so it is the single
     * source of the rows; on a failed reply it is emptied.
     */
    private final ArrayList<String[]> bars = new ArrayList<String[]>();
    private BarAdapter adapter;
    /**
     * Code of the last request sent; requestBars skips a code equal to it, and failure or timeout
     * resets it to null to allow a retry.
     */
    private String requestedCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null; requestBars then sends nothing until onItemSelected2 supplies an item.
        shown = TopLeftPanelFragment.PanelItems.currentItem(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(activity);
        list.setBackgroundColor(0xFF202020);
        list.setContentDescription("daily");
        adapter = new BarAdapter();
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks again on every resume, but only if the code differs from requestedCode or a failure
        // or timeout has reset it.
        requestBars();
    }

    @Override
    public void onItemSelected2(STKItem item) {
        super.onItemSelected2(item);
        // Set before the request so a still-pending reply for the previous code fails the code
        // check in onResponse and is dropped.
        shown = item;
        requestBars();
    }

    @Override
    public void onDataLoaded() {
        // The adapter is null until onCreateView runs.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** The bars shown, newest first, each {date, open, high, low, close, volume}. */
    public ArrayList<String[]> getBars() {
        return bars;
    }

    private void requestBars() {
        // Example: after "A" is requested, a resume with "A" still shown returns here; after a
        // timeout on "A" it sends again.
        if (shown == null || shown.code == null || shown.code.equals(requestedCode)) {
            return;
        }
        final String code = shown.code;
        // Recorded before sending so a second call made before the reply arrives does not send a
        // duplicate request.
        requestedCode = code;
        PublishTelegram publish = PublishTelegram.getInstance();
        publish.send(publish.getServerName(code, true), RequestBuilder.getInstance().buildDailyQuery(code, BAR_COUNT),
                new TelegramCallback() {
                    @Override
                    public void onResponse(TelegramResponse response) {
                        // A reply for an item no longer shown is ignored without touching bars or
                        // requestedCode.
                        if (shown == null || !code.equals(shown.code)) {
                            return;
                        }
                        // Any non-zero result or server code empties the list and resets
                        // requestedCode so a later resume retries.
                        if (response.resultCode != 0 || response.serverCode != 0) {
                            requestedCode = null;
                            bars.clear();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            return;
                        }
                        ArrayList<String[]> daily = ParserTelegram.parseDaily(response.content);
                        bars.clear();
                        // Copies the parsed list in reverse order; for example, parsed [b0, b1,
                        // b2] becomes bars [b2, b1, b0].
                        for (int i = daily.size() - 1; i >= 0; i--) {
                            bars.add(daily.get(i));
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onTimeout() {
                        // The bars already shown stay in place; only the guard is reset so the
                        // same code can be requested again.
                        requestedCode = null;
                    }
                });
    }

    /** "yyyyMMdd" as "MM/dd". */
    static String shortDate(String date) {
        // A null date gives "--", and a string shorter than 8 characters is returned unchanged;
        // otherwise characters 4–5 and 6–7 are joined, so "abcdefgh" gives "ef/gh".
        if (date == null || date.length() < 8) {
            return date == null ? "--" : date;
        }
        return date.substring(4, 6) + "/" + date.substring(6, 8);
    }

    private class BarAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return bars.size();
        }

        @Override
        public Object getItem(int position) {
            return bars.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A reused row is always one of the three-cell LinearLayouts built below, so the cast
            // and getChildAt(0..2) hold.
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(activity);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewUtil.dpToPx(activity, 24)));
                // Three equal-weight cells hold the date (bar[0]), the close (bar[4]) and the
                // volume (bar[5]).
                for (int i = 0; i < 3; i++) {
                    TextView cell = new TextView(activity);
                    cell.setTextColor(Color.WHITE);
                    // The size is converted from 12 dp to pixels and set in px units, so it scales
                    // with screen density.
                    cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 12));
                    cell.setGravity(Gravity.CENTER);
                    row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
                }
            }
            // Each bar needs at least six entries, because indices 4 and 5 are read; a null close
            // or volume is shown as "--".
            String[] bar = bars.get(position);
            ((TextView) row.getChildAt(0)).setText(shortDate(bar[0]));
            ((TextView) row.getChildAt(1)).setText(bar[4] == null ? "--" : bar[4]);
            ((TextView) row.getChildAt(2)).setText(bar[5] == null ? "--" : bar[5]);
            return row;
        }
    }
}
