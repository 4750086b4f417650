/*
 * Builds the order box settings dialog in code, prefilling a checkbox and a number field from the
 * settings stored for the current broker. The save button only writes and closes when the quantity
 * parses as a positive int; otherwise the field shows an error and the dialog stays open. Every
 * close, saved or not, reaches the listener set by setOnDismissListener, and show does nothing
 * when the page cannot host a dialog.
 */
package com.drateto.trade.setup;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.OrderBoxHelper;

/**
 * The order box settings (下單匣) of the order frame's menu: whether orders go to the box first and
 * the quantity a new order starts with, saved for the signed-in broker (OrderBoxHelper reads them).
 */
public class OrderBoxDialog {

    /** Told when the dialog closes, saved or not. */
    public interface OnDismissListener {
        void dismiss();
    }

    private final Activity activity;
    private final Dialog dialog;
    private OnDismissListener dismissListener;

    public OrderBoxDialog(Activity activity) {
        this.activity = activity;
        // Captured once, so the save writes under the broker the fields were read for, not
        // whichever broker is current when the button is tapped.
        final String brokerId = ACCInfo.getInstance().getBrokerId();
        OrderBoxHelper current = new OrderBoxHelper(activity, brokerId);
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts 12 dp to pixels with the screen density, e.g. a density of 2.0 gives 24 px on
        // every side.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(activity);
        title.setText("下單匣設定");
        title.setTextSize(18);
        content.addView(title);
        final CheckBox enabled = new CheckBox(activity);
        enabled.setText("委託先存入下單匣");
        enabled.setChecked(current.isEnabled());
        content.addView(enabled);
        TextView qtyLabel = new TextView(activity);
        qtyLabel.setText("預設數量");
        content.addView(qtyLabel);
        final EditText quantity = new EditText(activity);
        quantity.setInputType(InputType.TYPE_CLASS_NUMBER);
        quantity.setText(String.valueOf(current.getDefaultQuantity()));
        content.addView(quantity);
        Button save = new Button(activity);
        save.setText("確定");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int qty;
                try {
                    // Trimmed so stray spaces still parse; empty text or a value beyond the int
                    // range throws and leaves the dialog open with the error.
                    qty = Integer.parseInt(quantity.getText().toString().trim());
                } catch (NumberFormatException e) {
                    quantity.setError("請輸入數量");
                    return;
                }
                // Zero parses fine, so it is rejected here with the same message as unreadable
                // text.
                if (qty <= 0) {
                    quantity.setError("請輸入數量");
                    return;
                }
                OrderBoxHelper.save(OrderBoxDialog.this.activity, brokerId, enabled.isChecked(), qty);
                dialog.dismiss();
            }
        });
        content.addView(save);
        dialog.setContentView(content);
        // The listener field is read at dismiss time, so a listener set after construction still
        // hears the close.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (dismissListener != null) {
                    dismissListener.dismiss();
                }
            }
        });
    }

    /**
     * With false, the back key no longer closes the dialog; the save button still does.
     */
    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    /** Shows the dialog over the page whose view is anchor. */
    public void show(View anchor) {
        // Showing a dialog on a finishing activity or a detached window fails on Android, so the
        // call is skipped silently; a null anchor checks only the activity.
        if (activity.isFinishing() || (anchor != null && anchor.getWindowToken() == null)) {
            return;
        }
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }
}
