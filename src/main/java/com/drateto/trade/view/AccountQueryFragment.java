package com.drateto.trade.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.securities.accounts.AccountRequester;
import com.drateto.securities.accounts.AccountTelegramSender;
import com.drateto.securities.model.ForwardId;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.variable.object.IFunction;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One account query page of the order frame (委回, 成回, ...): it asks the trade server for its
 * function for the frame's account and shows the answer. The page is named by a file: its first
 * line is the function link ("W2001?DATE=&CODE="), or, when the file is not there, the file's name
 * is the function. Link fields without a value are the page's filter, which the user fills in.
 * Actions of the page (a confirm's telegram) go through the frame (the callback); a row's order
 * goes to the frame's order page through the forward listener.
 */
public class AccountQueryFragment extends Fragment {

    /** Told when the page forwards a row to an order page. */
    public interface OnForwardListener {
        void onForward(ForwardId id, String responseOnTelegram);
    }

    /** The page's query fields: the account the frame picked (IDNO, BID, ACC, PWD) and the filter's. */
    public static class QueryFilter {
        private final HashMap<String, String> filterResult = new HashMap<String, String>();
        private final String config;

        QueryFilter(String config) {
            this.config = config;
        }

        public HashMap<String, String> getFilterResult() {
            return filterResult;
        }

        /** The names of the fields the user fills in, comma separated ("" for none). */
        public String getConfig() {
            return config;
        }
    }

    private static final Set<String> ACCOUNT_FIELDS = new LinkedHashSet<String>();

    static {
        ACCOUNT_FIELDS.add("IDNO");
        ACCOUNT_FIELDS.add("BID");
        ACCOUNT_FIELDS.add("ACC");
        ACCOUNT_FIELDS.add("PWD");
    }

    private String url = "";
    private String function = "";
    private final Map<String, String> linkFields = new HashMap<String, String>();
    private int accountType;
    private IFunction functionHost;
    private AccountTelegramSender.AccountSubPageCallback callback;
    private OnForwardListener forwardListener;
    private ImageView filterButton;
    private QueryFilter filter = new QueryFilter("");
    private AccountTelegramSender.AccountSubPageCallback.AccountSubPageRequest lastRequest;
    private boolean needReload;
    private boolean requeried;
    private boolean shown;
    private boolean loading;
    private String html = "";
    private String[] selectedColumns;
    private final Set<String> checkedItems = new LinkedHashSet<String>();

    private TextView accountText;
    private TextView secondAccountText;
    private TextView accountInfoText;

    private ScrollView scrollView;
    private TextView contentView;
    private ProgressBar progressBar;

    /**
     * Names the page (url: "file://" and the path of its file) for the account type the frame
     * trades (0 securities, 1 futures, 2 sub-brokerage, 3 overseas futures).
     */
    public void load(String url, int accountType, IFunction functionHost) {
        this.url = url == null ? "" : url;
        this.accountType = accountType;
        this.functionHost = functionHost;
        String path = this.url.startsWith("file://") ? this.url.substring(7) : this.url;
        File file = new File(path);
        String link = file.getName();
        if (file.isFile()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String first = reader.readLine();
                if (!TextUtils.isEmpty(first)) {
                    link = first.trim();
                }
            } catch (IOException e) {
                // the file's name stays the function
            }
        }
        int q = link.indexOf('?');
        function = (q >= 0 ? link.substring(0, q) : link).replace("@", "").trim();
        linkFields.clear();
        StringBuilder config = new StringBuilder();
        if (q >= 0) {
            for (String pair : link.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                String key = eq > 0 ? pair.substring(0, eq) : pair;
                String value = eq > 0 ? pair.substring(eq + 1) : "";
                if (key.isEmpty()) {
                    continue;
                }
                linkFields.put(key, value);
                if (value.isEmpty() && !ACCOUNT_FIELDS.contains(key)) {
                    config.append(config.length() > 0 ? "," : "").append(key);
                }
            }
        }
        filter = new QueryFilter(config.toString());
        fillAccount();
    }

    /** The account fields of the filter from the signed-in user's account of this page's type. */
    private void fillAccount() {
        UserInfo user = UserGroup.getInstance().getUserInfo();
        UserDetailInfo account = user == null ? null : user.getAccount(accountType);
        HashMap<String, String> result = filter.getFilterResult();
        result.put("IDNO", user == null ? "" : user.getId());
        result.put("BID", account == null ? "" : account.getBid());
        result.put("ACC", account == null ? "" : account.getAccountNumber());
        result.put("PWD", user == null ? "" : user.getPassword());
    }

    public void setFilterButton(ImageView filterButton) {
        this.filterButton = filterButton;
    }

    public void setCallback(AccountTelegramSender.AccountSubPageCallback callback) {
        this.callback = callback;
    }

    public void setForwardListener(OnForwardListener listener) {
        this.forwardListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        root.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        scrollView = new ScrollView(context);
        contentView = new TextView(context);
        contentView.setTextColor(Color.WHITE);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        contentView.setPadding(padding, padding, padding, padding);
        scrollView.addView(contentView);
        root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        showHtml();
        return root;
    }

    /** The page's query as the trade server takes it: the function with the link's and the filter's fields. */
    private String buildQuery() {
        Map<String, String> fields = new java.util.LinkedHashMap<String, String>(linkFields);
        for (Map.Entry<String, String> e : filter.getFilterResult().entrySet()) {
            fields.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        // the account the stand-in and the server list orders by
        fields.put("ACCOUNT", filter.getFilterResult().get("ACC") == null ? "" : filter.getFilterResult().get("ACC"));
        StringBuilder sb = new StringBuilder(function);
        char sep = '?';
        for (Map.Entry<String, String> e : fields.entrySet()) {
            sb.append(sep).append(e.getKey()).append('=').append(e.getValue());
            sep = '&';
        }
        return sb.toString();
    }

    /** Asks the trade server for the page again with the current filter. */
    public void reload() {
        if (TextUtils.isEmpty(function)) {
            return;
        }
        String query = buildQuery();
        lastRequest = new AccountTelegramSender.AccountSubPageCallback.AccountSubPageRequest(query, null);
        setLoading(true);
        TPLibAdapter.getInstance().service.requestUrl(new AccountRequester.AccountEventListener() {
            @Override
            public void onTelegramReceived(TPTelegramData data) {
                String text;
                if (data.gatewayCode == 0 && data.peterCode == 0) {
                    AccountsObject page = data.tp instanceof AccountsObject ? (AccountsObject) data.tp : null;
                    text = page == null || page.getHtml() == null ? "" : page.getHtml();
                    if (page != null && !TextUtils.isEmpty(page.getMsg())) {
                        text = page.getMsg() + "<br/>" + text;
                    }
                } else {
                    text = TextUtils.htmlEncode(data.message == null ? "" : data.message);
                }
                final String shownText = text;
                Activity activity = getActivity();
                Runnable show = new Runnable() {
                    @Override
                    public void run() {
                        html = shownText;
                        showHtml();
                        finishLoading();
                        if (callback != null) {
                            callback.onRequestFinished(lastRequest);
                        }
                    }
                };
                if (activity != null) {
                    activity.runOnUiThread(show);
                }
            }

            @Override
            public void onShowMessage(String interfaceMessage) {
            }

            @Override
            public void onRequestTimeout(String funcId, String message) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            html = "發送帳務電文逾時!";
                            showHtml();
                            finishLoading();
                        }
                    });
                }
            }
        }, query);
    }

    /** Asks again after a failed answer (the frame's retry). */
    public void retry() {
        reload();
    }

    private void showHtml() {
        if (contentView != null) {
            contentView.setText(TextUtils.isEmpty(html) ? "" : Html.fromHtml(html.replace("</th>", " </th>")
                    .replace("</td>", " </td>").replace("</tr>", "</tr><br/>")));
        }
    }

    private void setLoading(boolean loading) {
        this.loading = loading;
        if (progressBar != null) {
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    /** The answer is in (or failed): the progress goes. */
    public void finishLoading() {
        setLoading(false);
    }

    /**
     * Sends the telegram of a confirm's button (id the button's, text its telegram with the id
     * in front) through the frame.
     */
    public void sendConfirm(String id, String text) {
        if (TextUtils.isEmpty(text) || callback == null) {
            return;
        }
        if (ForwardId.StockOrder.name().equals(id) && forwardListener != null) {
            forwardListener.onForward(ForwardId.StockOrder, text.substring(text.indexOf(']') + 1));
            return;
        }
        callback.onSendRequest(new AccountTelegramSender.AccountSubPageCallback.AccountSubPageRequest(text, "處理中..."));
    }

    /** The frame shows this page. */
    public void onPageEnter() {
        shown = true;
        if (TextUtils.isEmpty(html) && !loading) {
            reload();
        }
    }

    /** The frame leaves this page. */
    public void onPageLeave() {
        shown = false;
        finishLoading();
    }

    public boolean isShown() {
        return shown;
    }

    /** Scrolls to the row position (0 the top). */
    public void setSelection(int position) {
        if (scrollView != null && contentView != null && contentView.getLayout() != null) {
            int line = Math.min(position, contentView.getLineCount() - 1);
            scrollView.scrollTo(0, line <= 0 ? 0 : contentView.getLayout().getLineTop(line));
        }
    }

    /** The names of the fields the user fills in (comma separated), "" when the page has none. */
    public String getFilterConfig() {
        return filter.getConfig();
    }

    public QueryFilter getFilter() {
        return filter;
    }

    /** Lets the user fill in the filter's fields; the page is asked for again with them. */
    public void showFilter() {
        Activity activity = getActivity();
        if (activity == null || TextUtils.isEmpty(filter.getConfig())) {
            return;
        }
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        final List<EditText> inputs = new ArrayList<EditText>();
        final String[] names = filter.getConfig().split(",");
        for (String name : names) {
            EditText input = new EditText(activity);
            input.setHint(name);
            String value = filter.getFilterResult().get(name);
            input.setText(value == null ? "" : value);
            inputs.add(input);
            form.addView(input);
        }
        new AlertDialog.Builder(activity).setTitle("查詢條件").setView(form)
                .setPositiveButton("查詢", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (int i = 0; i < names.length; i++) {
                            filter.getFilterResult().put(names[i], inputs.get(i).getText().toString().trim());
                        }
                        reload();
                    }
                }).setNegativeButton("取消", null).show();
    }

    /** The filter's own fields are emptied (the account fields stay). */
    public void clearInput() {
        for (String name : filter.getConfig().split(",")) {
            if (!name.isEmpty()) {
                filter.getFilterResult().put(name, "");
            }
        }
    }

    /** The account views of the frame, which the page's rows name. */
    public void setAccountViews(TextView accountText, TextView secondAccountText, TextView accountInfoText) {
        this.accountText = accountText;
        this.secondAccountText = secondAccountText;
        this.accountInfoText = accountInfoText;
        fillAccount();
    }

    /** The page's last query (its telegram the function link). */
    public AccountTelegramSender.AccountSubPageCallback.AccountSubPageRequest getLastRequest() {
        if (lastRequest == null) {
            lastRequest = new AccountTelegramSender.AccountSubPageCallback.AccountSubPageRequest(buildQuery(), null);
        }
        return lastRequest;
    }

    /** The page's data changed on the server (an action was taken): it is asked for again. */
    public void setNeedReload(boolean needReload) {
        this.needReload = needReload;
    }

    /**
     * True once after the page was marked: the frame asks the server again and the page reloads
     * itself; the answer of that re-query (marked again by the frame) is not re-queried.
     */
    public boolean needsRequery() {
        boolean requery = needReload && !requeried;
        requeried = requery;
        needReload = false;
        if (requery) {
            reload();
        }
        return requery;
    }

    /** Shows the names of the page's columns next to anchor; the checked ones stay shown. */
    public void showColumns(View anchor, final String[] columnNames) {
        Activity activity = getActivity();
        if (activity == null || columnNames == null) {
            return;
        }
        final boolean[] checked = new boolean[columnNames.length];
        for (int i = 0; i < columnNames.length; i++) {
            checked[i] = selectedColumns == null || java.util.Arrays.asList(selectedColumns).contains(columnNames[i]);
        }
        new AlertDialog.Builder(activity).setTitle("顯示欄位")
                .setMultiChoiceItems(columnNames, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<String> names = new ArrayList<String>();
                        for (int i = 0; i < columnNames.length; i++) {
                            if (checked[i]) {
                                names.add(columnNames[i]);
                            }
                        }
                        selectColumns(names.toArray(new String[0]), null);
                    }
                }).show();
    }

    /** The columns to show (null: all). */
    public void selectColumns(String[] columnNames, View anchor) {
        selectedColumns = columnNames == null ? null : columnNames.clone();
    }

    public String[] getSelectedColumns() {
        return selectedColumns == null ? null : selectedColumns.clone();
    }

    /** Shows a row's fields in a dialog. */
    public void showDetail(Context context, View anchor, String[] columnNames) {
        if (context == null || columnNames == null) {
            return;
        }
        new AlertDialog.Builder(context).setTitle("明細").setMessage(TextUtils.join("\n", columnNames))
                .setPositiveButton("確定", null).show();
    }

    /** A row's check box (item: its key) was ticked or cleared. */
    public void toggleItem(View view, String item, boolean checked) {
        if (checked) {
            checkedItems.add(item);
        } else {
            checkedItems.remove(item);
        }
    }

    public Set<String> getCheckedItems() {
        return new LinkedHashSet<String>(checkedItems);
    }
}
