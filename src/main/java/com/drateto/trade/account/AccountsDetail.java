package com.drateto.trade.account;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drateto.function.LayoutRes;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.JSONCollection;
import com.drateto.widget.DratetoWebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The page of one account function (event AccountsDetail with Config "args" from PassArguments):
 * the answer's title, then its html page, or its JSON rows as a table of "key: value" lines.
 */
public class AccountsDetail extends BaseFragment {

    /** The row of the account list the page was asked for. */
    public static class Parameter {
        /** "FUNCTION=link" of the row. */
        public String function;
        public String title = "";
        public String url = "";
        public int position;
        public String[][] rows;
        /** 1 when the row came from a floating menu's list. */
        public int sourceType;
        public boolean fromTList;
        /** The rows of the list the row belongs to (tabbed page). */
        public String[][] tableData;
        /** 1 when a floating menu's item asked for the page. */
        public int mode;
        public boolean isMenuItem;
        public com.drateto.securities.object.AccountMenuHelper.MenuItem menuItem;
        /** The one-list account page: the row came from a menu item, the rows of its list, the telegram sent. */
        public boolean fromList;
        public String[][] menuList;
        public String data;

        public Parameter(String function) {
            this.function = function;
        }

        public void setFunction(String function) {
            this.function = function;
        }

        /** Same as setFunction. */
        public void setCommand(String command) {
            setFunction(command);
        }
    }

    private Bundle args;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        args = configBundle == null ? null : configBundle.getBundle("args");
        if (args == null) {
            args = new Bundle();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AccountsObject page = args.getParcelable("accountsObject");
        String title = page != null && !TextUtils.isEmpty(page.getCap()) ? page.getCap() : args.getString("title", "");

        View bar = inflater.inflate(LayoutRes.trade_actionbar_normal, container, false);
        ((TextView) bar.findViewWithTag("Text")).setText(title);
        Button back = (Button) bar.findViewWithTag("BtnLeft");
        back.setText(textProperties.getProperty("BACK", "返回"));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hostActivity.onBackPressed();
            }
        });
        bar.findViewWithTag("BtnRight").setVisibility(View.INVISIBLE);
        getActionBarCompat().setCustomView(bar);
        getActionBarCompat().show();

        LinearLayout content = new LinearLayout(hostActivity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        TextView heading = new TextView(hostActivity);
        heading.setText(title);
        heading.setTextColor(Color.BLACK);
        heading.setTextSize(18);
        heading.setPadding(16, 16, 16, 16);
        content.addView(heading);

        if (page != null && !TextUtils.isEmpty(page.getHtml())) {
            DratetoWebView web = new DratetoWebView(hostActivity);
            web.loadDataWithBaseURL("file://" + hostActivity.getFilesDir().getPath() + "/",
                    "<html><body>" + page.getHtml() + "</body></html>", "text/html", "utf-8", null);
            content.addView(web, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        } else if (args.getString("json") != null) {
            ScrollView scroll = new ScrollView(hostActivity);
            LinearLayout table = new LinearLayout(hostActivity);
            table.setOrientation(LinearLayout.VERTICAL);
            addJsonRows(table, args.getString("json"));
            scroll.addView(table);
            content.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        return content;
    }

    private void addJsonRows(LinearLayout table, String json) {
        try {
            JSONArray rows = new JSONCollection(json).getRows();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                if (row == null) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                Iterator<String> keys = row.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    sb.append(sb.length() > 0 ? "\n" : "").append(key).append(": ").append(row.optString(key));
                }
                TextView line = new TextView(hostActivity);
                line.setText(sb.toString());
                line.setTextColor(Color.BLACK);
                line.setPadding(16, 8, 16, 8);
                table.addView(line);
            }
        } catch (JSONException e) {
            TextView line = new TextView(hostActivity);
            line.setText(e.getMessage());
            table.addView(line);
        }
    }
    /**
     * The query the page opens with when a page sends it there directly (the stock order page after
     * an order): tabIndex the row mode (0 the plain list), functionCode the function ("@W3005" the
     * day's orders).
     */
    public static int tabIndex = 0;
    public static String functionCode = "";
}
