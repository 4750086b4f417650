package com.drateto.trade.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.variable.object.STKItem;

/**
 * The detail dialog of a query row's order: the row's fields under their titles, the account the
 * order goes to and the item's quote once it is looked up. 確定 hands the fields to the callback.
 */
public class VerifyDialog {

    /** The page that opened the dialog hears what the user does in it. */
    public interface Callback {
        /** The user confirmed the row (its fields). */
        void onItemsSelected(String[] selectedData);

        void onShowColumns(View anchor, String[] columnNames);

        void onColumnsSelected(String[] columnNames, View anchor);

        void onShowDetail(Context context, View anchor, String[] columnNames);

        void onItemToggled(View view, String item, boolean checked);
    }

    private Callback callback;
    private Activity activity;
    private Dialog dialog;
    private LinearLayout rows;
    private TextView accountView;
    private TextView quoteView;
    private String[] fields = new String[0];
    private View rootView;

    public static VerifyDialog newInstance() {
        return new VerifyDialog();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Builds the dialog for the row's fields, each under the title of the same position. */
    public void init(Activity activity, String[] stockInfo, String[] titles) {
        this.activity = activity;
        this.fields = stockInfo == null ? new String[0] : stockInfo.clone();
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        accountView = new TextView(activity);
        content.addView(accountView);
        rows = new LinearLayout(activity);
        rows.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < fields.length; i++) {
            String title = titles != null && i < titles.length ? titles[i] : "";
            if (title == null || title.isEmpty()) {
                continue;
            }
            TextView row = new TextView(activity);
            row.setText(title + " " + (fields[i] == null ? "" : fields[i]));
            rows.addView(row);
        }
        content.addView(rows);
        quoteView = new TextView(activity);
        quoteView.setVisibility(View.GONE);
        content.addView(quoteView);
        Button ok = new Button(activity);
        ok.setText("確定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onItemsSelected(fields.clone());
                }
                dialog.dismiss();
            }
        });
        content.addView(ok, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(content);
    }

    /** The account ("branch-account") the order goes to. */
    public void setAccount(String account) {
        if (accountView != null) {
            accountView.setText(account);
        }
    }

    /** The view the dialog belongs to; the dialog is not shown once it has left its window. */
    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public void show() {
        if (dialog == null || activity.isFinishing()) {
            return;
        }
        // the page the dialog belongs to has left its window: nothing to verify for
        if (rootView != null && rootView.getWindowToken() == null) {
            return;
        }
        dialog.show();
    }

    /** The row's item was looked up: its name and deal show under the fields. */
    public void setStockItem(final STKItem item) {
        if (quoteView == null || item == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                quoteView.setText((item.name == null ? item.code : item.name + " " + item.code)
                        + (item.deal == null ? "" : " " + item.deal));
                quoteView.setVisibility(View.VISIBLE);
            }
        });
    }
}
