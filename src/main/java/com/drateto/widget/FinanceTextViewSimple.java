package com.drateto.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * The plain form of a finance list's text cell: a FinanceTextView kept to one line, cut at the
 * end when the text is wider than the cell.
 */
public class FinanceTextViewSimple extends FinanceTextView {

    public FinanceTextViewSimple(Context context) {
        super(context);
        setOneLine();
    }

    public FinanceTextViewSimple(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOneLine();
    }

    private void setOneLine() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
