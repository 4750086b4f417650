/*
 * Supplies a deal-volume screen's layout and per-row status labels: onCreateView inflates the
 * layout before handing off to the parent, onLayoutReady paints the main layout black, and
 * onStatusBound labels a row whose price matches one of five tracked prices.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.widget.DratetoTextView;

public class DealVolumeFragment extends DealVolumeFragment2 {

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // rootView is assigned before super.onCreateView runs, so it is already set when the
        // parent's onCreateView executes; false leaves attaching to the container.
        rootView = inflater.inflate(LayoutIds.fragment_deal_vol,
                container, false);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    void onLayoutReady() {

        mainLayout.setBackgroundColor(Color.BLACK);
    }

    @Override
    void onStatusBound(int position, DratetoTextView textView, int index) {

        String text = null;
        int color = Color.BLACK;

        // Checks run in this order and the first match wins: if highPrice equals openPrice, the
        // row gets the DEAL_VOL_DEAL_NAME label in white, not the red one.
        if (displayPriceList.get(position) == openPrice) {

            text = textProperties.getProperty("DEAL_VOL_DEAL_NAME", "現");
            color = Color.WHITE;
        } else if (displayPriceList.get(position) == highPrice) {

            text = textProperties.getProperty("DEAL_VOL_HI_NAME", "高");
            color = Color.RED;
        } else if (displayPriceList.get(position) == lowPrice) {

            text = textProperties.getProperty("DEAL_VOL_LOW_NAME", "低");
            color = Color.GREEN;
        } else if (displayPriceList.get(position) == referencePrice) {

            text = textProperties.getProperty("DEAL_VOL_OPEN_NAME", "開");
            color = Color.CYAN;
        } else if (displayPriceList.get(position) == upperLimitHint) {

            text = textProperties.getProperty("DEAL_VOL_CLOSE_NAME", "收");
            color = Color.YELLOW;
        } else {

            // With no match, text stays null and color stays black, so the row shows no label and
            // its background is cleared.
            textView.setBackgroundColor(Color.TRANSPARENT);
        }

        textView.setText(text);
        textView.setTextColor(color);
        textView.invalidate();
    }
}
