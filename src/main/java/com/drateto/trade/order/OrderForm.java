package com.drateto.trade.order;

import android.content.Context;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The order form: stock code, price and quantity, a buy and a sell button, and a line for the
 * answer. The listener hears which side was pressed with the entered texts.
 */
public class OrderForm extends LinearLayout {

    /** Hears an order: side "B" (buy) or "S" (sell) with the entered code, price and quantity. */
    public interface OnOrderListener {
        void onOrder(String side, String code, String price, String quantity);
    }

    private final EditText codeInput;
    private final EditText priceInput;
    private final EditText quantityInput;
    private final TextView resultText;
    private OnOrderListener listener;

    public OrderForm(Context context) {
        super(context);
        setOrientation(VERTICAL);
        codeInput = addInput(context, "股票代號", InputType.TYPE_CLASS_TEXT);
        priceInput = addInput(context, "價格", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        quantityInput = addInput(context, "張數", InputType.TYPE_CLASS_NUMBER);
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(addButton(context, "買進", "B"), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(addButton(context, "賣出", "S"), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(buttons);
        resultText = new TextView(context);
        addView(resultText);
    }

    private EditText addInput(Context context, String hint, int inputType) {
        EditText input = new EditText(context);
        input.setHint(hint);
        input.setInputType(inputType);
        input.setSingleLine(true);
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return input;
    }

    private Button addButton(Context context, String text, final String side) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onOrder(side, codeInput.getText().toString().trim(),
                        priceInput.getText().toString().trim(), quantityInput.getText().toString().trim());
            }
        });
        return button;
    }

    public void setOnOrderListener(OnOrderListener listener) {
        this.listener = listener;
    }

    public void setCode(String code) {
        codeInput.setText(code);
    }

    /** Shows the answer (or a problem with the input) under the buttons. */
    public void showResult(String text) {
        resultText.setText(text);
    }

    public String getResult() {
        return resultText.getText().toString();
    }
}
