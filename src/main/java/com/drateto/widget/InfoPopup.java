package com.drateto.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drateto.variable.utility.PropertyLoader;

/**
 * A small note under a view explaining what the mobile number is used for (the message
 * MOBILE_AUTHORIZE_INFO); a touch outside closes it.
 */
public class InfoPopup extends PopupWindow {

    public InfoPopup(Activity activity) {
        super(activity);
        TextView text = new TextView(activity);
        text.setPadding(16, 12, 16, 12);
        text.setTextColor(Color.WHITE);
        text.setText(PropertyLoader.loadMessages(activity).getProperty("MOBILE_AUTHORIZE_INFO", ""));
        setContentView(text);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0xE0333333));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    /** Shows the note below anchor. */
    public void show(View anchor) {
        showAsDropDown(anchor);
    }
}
