/*
 * Builds a title-less dialog in code with four decimal number fields filled from an
 * InvestProductChargeInfo, a hidden message line, and Save and Cancel buttons. Every label is read
 * from the text properties, with built-in fallbacks. Save runs save(), which trims and checks the
 * four texts. On a bad value it shows the message and stays open; otherwise it passes the strings
 * to OnChargeSetListener, hides the bound activity's keyboard and dismisses. Cancel dismisses
 * without calling the listener.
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
import com.drateto.widget.object.InvestProductChargeInfo;

import java.util.Properties;

/**
 * Edits the investment calculator's fee settings: fee rate, fee discount (tenths), trade tax and
 * loan rate. Save hands the four texts to the listener when each is a number not below zero
 * (the discount above zero) and closes the dialog.
 */
public class ChargeSettingDialog extends Dialog {

    public interface OnChargeSetListener {
        /**
         * The values arrive as the trimmed typed texts, in the order charge, discount, tax, loan;
         * the last parameter receives the loan rate field.
         */
        void onChargeSet(String charge, String chargeDiscount, String tax, String farmTax);
    }

    private final EditText chargeInput;
    private final EditText discountInput;
    private final EditText taxInput;
    private final EditText loanInput;
    private final TextView messageView;
    private final Properties texts;
    private OnChargeSetListener listener;
    private Activity activity;

    public ChargeSettingDialog(Context context, InvestProductChargeInfo info) {
        super(context);
        // This must run before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        texts = PropertyLoader.loadTextProperties(context);
        // A null info falls back to a new default object, so the fields then show whatever its
        // getters return.
        InvestProductChargeInfo current = info != null ? info : new InvestProductChargeInfo();

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels, e.g. 32 px at density 2.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(context);
        title.setText(texts.getProperty("CHARGE_SETTING", "費用設定"));
        root.addView(title);

        chargeInput = addField(context, root, texts.getProperty("CHARGE_SETTING_CHARGE", "手續費率"), current.getCharge());
        discountInput = addField(context, root, texts.getProperty("CHARGE_SETTING_DISCOUNT", "手續費折數"), current.getChargeDiscount());
        taxInput = addField(context, root, texts.getProperty("CHARGE_SETTING_TAX", "交易稅率"), current.getChargeTradeRate());
        loanInput = addField(context, root, texts.getProperty("CHARGE_SETTING_LOAN", "借券費率"), current.getChargeLoanRate());

        messageView = new TextView(context);
        messageView.setVisibility(View.GONE);
        root.addView(messageView);

        LinearLayout buttons = new LinearLayout(context);
        Button save = new Button(context);
        save.setText(texts.getProperty("SAVE", "儲存"));
        Button cancel = new Button(context);
        cancel.setText(texts.getProperty("CANCEL", "取消"));
        buttons.addView(save, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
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

    private static EditText addField(Context context, LinearLayout root, String label, String value) {
        TextView title = new TextView(context);
        title.setText(label);
        root.addView(title);
        EditText input = new EditText(context);
        // The input type asks for unsigned decimals, but save() still checks every value, since
        // the text can be pasted or set.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setText(value);
        root.addView(input);
        return input;
    }

    /** The activity whose soft keyboard closes with the dialog. */
    public void bindActivity(Activity activity) {
        this.activity = activity;
    }

    public void setOnChargeSetListener(OnChargeSetListener listener) {
        this.listener = listener;
    }

    /** Checks the four values and hands them on; false when one is not a valid number. */
    public boolean save() {
        String charge = chargeInput.getText().toString().trim();
        String discount = discountInput.getText().toString().trim();
        String tax = taxInput.getText().toString().trim();
        String loan = loanInput.getText().toString().trim();
        // Short-circuit order matters: parseDouble on the discount runs only after atLeastZero has
        // accepted it, so it cannot throw here. A discount of exactly zero is rejected, e.g. "0"
        // fails but "0.5" passes.
        if (!atLeastZero(charge) || !atLeastZero(tax) || !atLeastZero(loan) || !atLeastZero(discount)
                || Double.parseDouble(discount) == 0d) {
            messageView.setText(texts.getProperty("CHARGE_SETTING_INVALID", "請輸入正確的數值"));
            messageView.setVisibility(View.VISIBLE);
            return false;
        }
        // Without a listener the values are still checked and the dialog closes, but nothing
        // receives them.
        if (listener != null) {
            listener.onChargeSet(charge, discount, tax, loan);
        }
        if (activity != null) {
            PropertyLoader.hideSoftInput(activity);
        }
        dismiss();
        return true;
    }

    /**
     * Rejects empty or non-numeric text through NumberFormatException, negatives, overflow to
     * infinity such as "1e999", and NaN, since NaN >= 0 is false.
     */
    private static boolean atLeastZero(String text) {
        try {
            double d = Double.parseDouble(text);
            return d >= 0 && !Double.isInfinite(d);
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
