/*
 * Builds a small form in code: a title, a quantity field, a price field, a hidden message line and
 * a confirm/cancel row, with labels taken from the loaded text properties or built-in fallbacks.
 * setProduct fills the fields from one product. confirm, run by the confirm button or by callers
 * directly, trims both inputs and checks the quantity first, then the price. On the first failure
 * it shows that field's prompt and returns false; otherwise it passes the trimmed texts to the
 * single listener. confirm itself never dismisses the dialog.
 */
package com.drateto.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.variable.utility.PropertyLoader;
import com.drateto.widget.invest.InvestProductDataObject;

import java.util.Properties;

/**
 * Edits the quantity and the per-unit price of one open position. Confirm hands both texts to
 * the listener only when each is a positive number; otherwise the dialog says which is missing
 * and stays open.
 */
public class InvestProductEditDialog extends Dialog {

    /**
     * Receives the trimmed texts only after both have passed validation, so the quantity is a
     * positive whole number and the price a positive finite number.
     */
    public interface OnEditConfirmListener {
        void onConfirm(String quantity, String price);
    }

    private final EditText quantityInput;
    private final EditText priceInput;
    private final TextView titleView;
    private final TextView messageView;
    /**
     * Both setters write this one field, so the last call wins. While it is null, confirm still
     * validates and returns true but hands nothing on.
     */
    private OnEditConfirmListener listener;
    private final Properties texts;

    public InvestProductEditDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        texts = PropertyLoader.loadTextProperties(context);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels; for example, a display density of 2.0 gives 32 px of padding
        // on each side.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        titleView = new TextView(context);
        titleView.setText(texts.getProperty("INVESTCALCULATING_EDIT_TITLE", "修改"));
        root.addView(titleView);

        TextView quantityTitle = new TextView(context);
        quantityTitle.setText(texts.getProperty("INVESTCALCULATING_STOCK_COUNT_TITLE", "股數"));
        root.addView(quantityTitle);
        quantityInput = new EditText(context);
        // Without the decimal flag the keyboard offers whole numbers only, which matches the
        // isPositiveWhole check in confirm.
        quantityInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        quantityInput.setContentDescription("EditQuantity");
        root.addView(quantityInput);

        TextView priceTitle = new TextView(context);
        priceTitle.setText(texts.getProperty("INVESTCALCULATING_PRICE_TITLE", "價格"));
        root.addView(priceTitle);
        priceInput = new EditText(context);
        priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        priceInput.setContentDescription("EditPrice");
        root.addView(priceInput);

        // Stays hidden until showMessage. Nothing here hides it again, so after a failed confirm
        // the last prompt remains visible.
        messageView = new TextView(context);
        messageView.setVisibility(View.GONE);
        root.addView(messageView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button confirm = new Button(context);
        confirm.setText(texts.getProperty("CONFIRM", "確定"));
        confirm.setContentDescription("EditConfirm");
        Button cancel = new Button(context);
        cancel.setText(texts.getProperty("CANCEL", "取消"));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        buttons.addView(confirm, lp);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(root);
    }

    /** Shows the product's name, quantity and per-unit price. */
    public void setProduct(Activity activity, InvestProductDataObject product) {
        // A null product leaves whatever the fields already held.
        if (product == null) {
            return;
        }
        titleView.setText(texts.getProperty("INVESTCALCULATING_EDIT_TITLE", "修改") + " "
                + (product.getProductName() == null ? "" : product.getProductName()));
        quantityInput.setText(product.getStockAmount() == null ? "" : product.getStockAmount());
        double price = product.getPrice();
        // A price of 0 shows as empty, so confirming unchanged asks for a price. A price of 12.5
        // shows as "12.5".
        priceInput.setText(price == 0d ? "" : String.valueOf(price));
    }

    public void setOnEditConfirmListener(OnEditConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Does the same as setOnEditConfirmListener.
     */
    public void setOnConfirmListener(OnEditConfirmListener listener) {
        this.listener = listener;
    }

    public EditText getQuantityInput() {
        return quantityInput;
    }

    public EditText getPriceInput() {
        return priceInput;
    }

    /** Checks both inputs and hands them on; false when one is missing or not positive. */
    public boolean confirm() {
        String quantity = quantityInput.getText().toString().trim();
        String price = priceInput.getText().toString().trim();
        // Quantity is checked before price, so when both are invalid only the quantity prompt
        // appears.
        if (!isPositiveWhole(quantity)) {
            showMessage(texts.getProperty("INVESTCALCULATING_PLEASE_INPUT_STOCK_COUNT", "請輸入股數"));
            return false;
        }
        if (!isPositiveNumber(price)) {
            showMessage(texts.getProperty("INVESTCALCULATING_PLEASE_INPUT_PRICE", "請輸入價格"));
            return false;
        }
        // A null listener still yields true, so callers cannot tell from the return value whether
        // anyone received the values.
        if (listener != null) {
            listener.onConfirm(quantity, price);
        }
        return true;
    }

    private void showMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    /**
     * Accepts only text Long.parseLong can read that is above zero. "0", "-3", "1.5" and "" all
     * return false, and so does a number beyond the long range, because parseLong throws
     * NumberFormatException for it.
     */
    static boolean isPositiveWhole(String text) {
        try {
            return Long.parseLong(text) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * parseDouble turns "1e400" into infinity, which is rejected here. "NaN" parses but fails the
     * d > 0 test. "0.5" passes.
     */
    static boolean isPositiveNumber(String text) {
        try {
            double d = Double.parseDouble(text);
            return d > 0 && !Double.isInfinite(d);
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
