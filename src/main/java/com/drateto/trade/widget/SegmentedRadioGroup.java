/*
 * Colours a horizontal radio group as a segmented control: the checked radio button gets a blue
 * background and white text, the rest dark grey with light grey text. The group keeps its own
 * change listener on RadioGroup, which repaints every segment and then passes the change on to the
 * listener a caller set. Segments are also painted once after inflation.
 */
package com.drateto.trade.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A horizontal RadioGroup drawn as a segmented control (the order pages' side, position and time
 * in force choices): the checked segment is highlighted, the others are dimmed.
 */
public class SegmentedRadioGroup extends RadioGroup {

    private static final int CHECKED_BACKGROUND = 0xFF3A6EA5;
    private static final int UNCHECKED_BACKGROUND = 0xFF2B2B2B;

    /**
     * The caller's listener, or null. The overridden setter stores it here rather than replacing
     * the internal listener, so repainting always runs first.
     */
    private OnCheckedChangeListener userListener;

    public SegmentedRadioGroup(Context context) {
        this(context, null);
    }

    public SegmentedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // This must go through super: the override below would only store it as userListener, and
        // no repainting would happen.
        super.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                paintSegments();
                if (userListener != null) {
                    userListener.onCheckedChanged(group, checkedId);
                }
            }
        });
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        userListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Paints the segments once after inflation, so they start out coloured even if no check
        // change occurs.
        paintSegments();
    }

    /** Colours each segment by whether it is checked. */
    private void paintSegments() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children that are not RadioButtons keep their own colours.
            if (child instanceof RadioButton) {
                boolean checked = ((RadioButton) child).isChecked();
                child.setBackgroundColor(checked ? CHECKED_BACKGROUND : UNCHECKED_BACKGROUND);
                ((RadioButton) child).setTextColor(checked ? Color.WHITE : Color.LTGRAY);
            }
        }
    }
}
