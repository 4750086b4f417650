package com.drateto.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * The settings pages' on/off switch. A tap flips it and tells the CheckedChangeListener; setOn /
 * setOff (turnOn, switchOn, ...) change it from code and tell the listener when the state
 * changes; revertState puts it back without telling anyone. While it is disabled (setenable
 * false) a tap leaves it as it is and goes to the LockedClickListener.
 */
public class SwitchButton extends TextView {

    /** Told of every change of the state, with the new state. */
    public interface CheckedChangeListener {
        void onCheckedChanged(boolean isChecked);
    }

    /** Told of taps while the switch is disabled. */
    public interface LockedClickListener {
        void onLockedClick(View v);
    }

    private static final int ON_COLOR = 0xFF2E9E4F;
    private static final int OFF_COLOR = 0xFF6B7378;
    private static final int DISABLED_COLOR = 0xFF3A4044;

    private boolean checked = false;
    private boolean switchEnabled = true;
    private boolean largeTitle = false;
    private CheckedChangeListener checkedChangeListener;
    private LockedClickListener lockedClickListener;

    public SwitchButton(Context context) {
        super(context);
        setupView();
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    /** Builds the switch's look for its current state. */
    public void setupView() {
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, largeTitle ? 16 : 14);
        int padH = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics()));
        int padV = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
        setPadding(padH, padV, padH, padV);
        setClickable(true);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!switchEnabled) {
                    if (lockedClickListener != null) {
                        lockedClickListener.onLockedClick(v);
                    }
                    return;
                }
                setChecked(!checked, true);
            }
        });
        refresh();
    }

    /** Same as setupView. */
    public void init() {
        setupView();
    }

    /** Same as setupView. */
    public void initStyle() {
        setupView();
    }

    /** Larger state text, for switches that stand beside a title. */
    public void setTitleSize(boolean large) {
        largeTitle = large;
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, largeTitle ? 16 : 14);
    }

    private void refresh() {
        setText(checked ? "ON" : "OFF");
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics()));
        bg.setColor(!switchEnabled ? DISABLED_COLOR : checked ? ON_COLOR : OFF_COLOR);
        setBackground(bg);
        setContentDescription(checked ? "ON" : "OFF");
    }

    private void setChecked(boolean value, boolean notify) {
        if (checked == value) {
            return;
        }
        checked = value;
        refresh();
        if (notify && checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(value);
        }
    }

    public void setOn() {
        setChecked(true, true);
    }

    public void setOff() {
        setChecked(false, true);
    }

    /** Same as setOn. */
    public void turnOn() {
        setOn();
    }

    /** Same as setOff. */
    public void turnOff() {
        setOff();
    }

    /** Same as setOn. */
    public void switchOn() {
        setOn();
    }

    /** Same as setOff. */
    public void switchOff() {
        setOff();
    }

    /** Puts the switch back to the state before the last change, without telling the listener. */
    public void revertState() {
        setChecked(!checked, false);
    }

    public boolean isOn() {
        return checked;
    }

    /** Same as isOn. */
    public boolean isChecked() {
        return checked;
    }

    /** Lets taps change the switch (true) or hands them to the LockedClickListener (false). */
    public void setenable(boolean enabled) {
        switchEnabled = enabled;
        refresh();
    }

    public boolean isSwitchEnabled() {
        return switchEnabled;
    }

    public void setOnCheckedChangeListener(CheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    public void setLockedClickedListener(LockedClickListener listener) {
        lockedClickListener = listener;
    }

    /** Same as revertState. */
    public void restoreState() {
        revertState();
    }

    /** Same as setupView. */
    public void initView() {
        setupView();
    }
}
