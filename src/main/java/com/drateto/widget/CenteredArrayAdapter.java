/*
 * Wraps ArrayAdapter so that every row view it hands out, new or recycled, is restyled by style()
 * with the page's text size, gravity and colour; drop-down rows get black text instead.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * The settings spinners' adapter: plain text rows whose size (pixels) and gravity the page sets,
 * and whose colour it sets in the spinner; the drop-down list keeps black text on its light rows.
 */
public class CenteredArrayAdapter extends ArrayAdapter<String> {

    /**
     * 0 keeps the text size from the row layout, because style() overrides it only when the value
     * is positive.
     */
    private int textSize = 0;
    private int textColor = 0xFFFFFFFF;
    private int gravity = Gravity.CENTER;

    public CenteredArrayAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    public void setTextSize(int pixels) {
        textSize = pixels;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    private View style(View view, boolean dropDown) {
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            if (textSize > 0) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            // The colour is set on every call, so a recycled row always shows the current colour
            // for its mode.
            tv.setTextColor(dropDown ? 0xFF000000 : textColor);
            tv.setGravity(gravity);
        }
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return style(super.getView(position, convertView, parent), false);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return style(super.getDropDownView(position, convertView, parent), true);
    }
}
