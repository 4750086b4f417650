package com.drateto.function.object;

import android.view.View;
import android.widget.TextView;

/**
 * The views of one news list row (layout news_row): the date ("TextDate") and the headline
 * ("TextContent"). Kept in the row's tag so a recycled row skips the lookups.
 */
public class NewsRowHolder {
    private TextView dateView;
    private TextView contentView;

    public NewsRowHolder(View row) {
        bindViews(row);
    }

    /** Looks the row's views up again (the row was inflated anew). */
    public void bindViews(View row) {
        dateView = (TextView) row.findViewWithTag("TextDate");
        contentView = (TextView) row.findViewWithTag("TextContent");
    }

    public TextView getDateView() {
        return dateView;
    }

    public TextView getContentView() {
        return contentView;
    }
}
