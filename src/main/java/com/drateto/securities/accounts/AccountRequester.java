package com.drateto.securities.accounts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.drateto.network.ServerSettings;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.JSONCollection;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TPRequestHelper;

import org.json.JSONException;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends the account pages' functions to the trade server and hands the answers to the page.
 *
 * A function link is "FUNCTION?KEY=value&KEY=value" (or just "FUNCTION"); "[ID]", "[AC]" and
 * "[BRANCH]" in it stand for the signed-in user's id, account and branch. The request carries
 * the function as FUN, the link's fields, and the user, account, broker group and device. The
 * answer becomes a TPTelegramData: its codes and message, and as tp an AccountsObject (CAP the
 * page's title, the body its html, MSG, MSGACT, URL, DLG) or, for CAP's WJIP, a JSONCollection.
 */
public class AccountRequester {

    /**
     * The page that shows the answers. The pages name the other calls differently; each name
     * defaults to its twin, so a page overrides the ones it handles.
     */
    public interface AccountEventListener extends com.drateto.securities.phone.login.LoginListener {
        /** The answer of a request; pages override this or onTelegramResponse. */
        @Override
        default void onTelegramReceived(TPTelegramData tpTelegramData) {
            onTelegramResponse(tpTelegramData);
        }

        /** onTelegramReceived under the name the one-list account page (AccountsFragment2) uses. */
        default void onTelegramResponse(TPTelegramData tpTelegramData) {
        }

        /** A telegram (tp) of function funcId is prepared; the page sends it (TPRequestHelper.showAlert). */
        default void onTelegramReady(String funcId, String tp) {
        }

        /** A page of the trade server (type) answered with s. */
        default void onPageResult(String s, String type) {
        }

        /** A notice the server sent with its answer. */
        void onShowMessage(String interfaceMessage);

        /** A link of the page names another function (funcId) of source. */
        default void onLinkFunction(String funcId, String source) {
        }

        /** A link of the page asks for url. */
        default void onOpenLink(String funcId, String url) {
        }

        /** Same as onOpenLink. */
        default void onLinkSelected(String linkFunc, String url) {
            onOpenLink(linkFunc, url);
        }

        /** No answer came for funcId (url the request); pages override this or onRequestTimeout. */
        default void onTimeout(String funcId, String url) {
            onRequestTimeout(funcId, url);
        }

        default void onRequestTimeout(String funcId, String message) {
        }

        /** The server named the account an answer is about (ACCOUNTNAME) and its result. */
        default void onAccountResult(String accountName, String result) {
        }
    }

    /** Told when a dialog the server asked for is closed (reset: the page starts over). */
    public interface AccountDialogListener {
        default void onDialogDismiss(DialogInterface dialog, boolean reset) {
            onDialogCancelled(dialog, reset);
        }

        default void onDialogCancelled(DialogInterface dialog, boolean cancelled) {
            onDialogResult(dialog, cancelled);
        }

        /** onDialogCancelled under the name the one-list account page uses. */
        default void onDialogResult(DialogInterface dialog, boolean isConfirmed) {
        }
    }

    private final TPRequestHelper helper;
    private final AccountsObject accountsObject;
    private AccountVariable variable;
    private AccountEventListener eventListener;
    private AccountDialogListener dialogListener;

    public AccountRequester(TPRequestHelper helper, AccountsObject accountsObject, AccountVariable variable) {
        this.helper = helper;
        this.accountsObject = accountsObject;
        this.variable = variable;
    }

    public void setEventListener(AccountEventListener listener) {
        eventListener = listener;
    }

    public void setDialogListener(AccountDialogListener listener) {
        dialogListener = listener;
    }

    /**
     * Asks for a function of a list row: its link when it has one, else the function itself
     * (without its "@" mark). fields are sent with it (null for none); title names the page.
     */
    public void requestFunction(String funcId, String url, Map<String, String> fields, String title) {
        String link = url;
        if (TextUtils.isEmpty(link) && accountsObject != null && accountsObject.getLinkFunc() != null) {
            // the page's own link of the function, when it names one
            link = accountsObject.getLinkFunc().get(funcId);
        }
        if (TextUtils.isEmpty(link)) {
            link = funcId.replace("@", "");
        }
        Map<String, String> form = new LinkedHashMap<String, String>();
        String filled = buildUrl(link, form);
        if (fields != null) {
            form.putAll(fields);
        }
        send(functionOf(filled), form, filled);
    }

    /**
     * Asks for function of another account (a query row's link to an account page): the account,
     * the kind of request and the branch go with it as ACCOUNT, TYPE and BID.
     */
    public void navigate(String account, String function, String type, String bidNo) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("ACCOUNT", account == null ? "" : account);
        fields.put("TYPE", type == null ? "" : type);
        fields.put("BID", bidNo == null ? "" : bidNo);
        requestFunction(function, null, fields, null);
    }

    /** Sends a function whose fields are JSON (json as the JSON field). */
    public void requestJson(String funcId, String json, Map<String, String> fields) {
        Map<String, String> form = new LinkedHashMap<String, String>();
        if (fields != null) {
            form.putAll(fields);
        }
        form.put("JSON", json);
        String function = funcId.replace("@", "");
        send(function, form, function);
    }

    /**
     * The link with the user's values filled in; its fields ("KEY=value" after '?', joined by
     * '&') are put into formData.
     */
    public String buildUrl(String url, HashMap<String, String> formData) {
        return buildUrl(url, (Map<String, String>) formData);
    }

    String buildUrl(String url, Map<String, String> formData) {
        UserInfo user = UserGroup.getInstance().getCurrentUser();
        // the account of the row's market (the tab whose rows hold the link), else of the market last picked
        UserDetailInfo account = user == null ? null : user.getUDI(marketOf(url, user.currentType));
        String filled = (url == null ? "" : url)
                .replace("[ID]", user == null ? "" : user.getAccountId())
                .replace("[AC]", account == null ? "" : account.getAccountNo())
                .replace("[BRANCH]", account == null ? "" : account.getBranchId());
        int q = filled.indexOf('?');
        if (q >= 0) {
            for (String pair : filled.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    formData.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return filled;
    }

    /** The market (account type of UserInfo.getUDI) of the account page's tab whose rows hold link; type when none does. */
    private int marketOf(String link, int type) {
        if (accountsObject != null) {
            String[][][] tabs = {accountsObject.getStockMenus(), accountsObject.getFuturesMenus(),
                    accountsObject.getOverseasStockMenus(), accountsObject.getOverseasFuturesMenus(), accountsObject.getFundMenus()};
            int[] types = {0, 1, 2, 3, 6};
            for (int i = 0; i < tabs.length; i++) {
                for (String[] row : tabs[i] == null ? new String[0][] : tabs[i]) {
                    if (row.length > 2 && row[2].equals(link)) {
                        return types[i];
                    }
                }
            }
        }
        return type;
    }

    /** Sends a link built by buildUrl; showProgress shows the loading dialog until the page dismisses it. */
    public void sendRequest(String url, boolean showProgress) {
        if (showProgress) {
            helper.showProgressDialog(ACCInfo.translate("A_PAGE_DATA_LOADING"));
        }
        Map<String, String> form = new LinkedHashMap<String, String>();
        String filled = buildUrl(url, form);
        send(functionOf(filled), form, filled);
    }

    /** requestFunction under the name the tabbed account page uses: code its function, command its link. */
    public void requestAccount(String code, String command, Map<String, String> fields, String title) {
        requestFunction(code, command, fields, title);
    }

    /** requestJson under the name the tabbed account page uses. */
    public void requestWithArgs(String command, String json, Map<String, String> fields) {
        requestJson(command, json, fields);
    }

    /** buildUrl under the name the tabbed account page uses. */
    public String parseLinkParams(String url, HashMap<String, String> formData) {
        return buildUrl(url, formData);
    }

    /** sendRequest under the name the tabbed account page uses. */
    public void requestUrl(String url, boolean showProgress) {
        sendRequest(url, showProgress);
    }

    /** requestFunction under the name the one-list account page uses: code its function, command its link. */
    public void requestWithParams(String code, String command, Map<String, String> fields, String title) {
        requestFunction(code, command, fields, title);
    }

    /** requestJson under the name the one-list account page uses. */
    public void sendJsonCommand(String command, String json, Map<String, String> fields) {
        requestJson(command, json, fields);
    }

    /** buildUrl under the name the one-list account page uses. */
    public String parseCommand(String url, HashMap<String, String> formData) {
        return buildUrl(url, formData);
    }

    /** sendRequest under the name the one-list account page uses. */
    public void sendTelegram(String url, boolean showProgress) {
        sendRequest(url, showProgress);
    }

    /** The values the requests carry. */
    public AccountVariable getVariable() {
        return variable;
    }

    public void setVariable(AccountVariable variable) {
        this.variable = variable;
    }

    static String functionOf(String url) {
        int q = url.indexOf('?');
        return (q >= 0 ? url.substring(0, q) : url).replace("@", "").trim();
    }

    private void send(final String function, Map<String, String> fields, final String url) {
        send(function, fields, url, eventListener, this);
    }

    /** Sends function with fields and the request's identity; the answer goes to listener. */
    public static void send(final String function, Map<String, String> fields, final String url,
                            final AccountEventListener listener, final AccountRequester requester) {
        UserInfo user = UserGroup.getInstance().getCurrentUser();
        UserDetailInfo account = user == null ? null : user.getUDI(user.currentType);
        StringBuilder sb = new StringBuilder("|>FUN=").append(function);
        sb.append("|>ID=").append(user == null ? "" : user.getAccountId());
        if (!fields.containsKey("ACCOUNT")) {
            sb.append("|>ACCOUNT=").append(account == null ? "" : account.getAccountNo());
        }
        if (requester != null && requester.variable != null) {
            AccountVariable v = requester.variable;
            String broker = v.brokerGroup == null || v.brokerGroup.isEmpty() ? v.keyPrefix : v.brokerGroup;
            sb.append("|>BROKER=").append(broker == null ? "" : broker);
            sb.append("|>DEVICE=").append(v.deviceId == null ? "" : v.deviceId);
        }
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (!"ID".equals(e.getKey()) && !"FUN".equals(e.getKey())) {
                sb.append("|>").append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
            }
        }
        sb.append("|>");
        PublishTelegram.getInstance().send(ServerSettings.TRADE_CHANNEL, sb.toString(), new TelegramCallback() {
            @Override
            public void onResponse(TelegramResponse response) {
                TPTelegramData data = toData(function, response);
                if (requester != null) {
                    requester.onAnswer(data);
                }
                if (listener != null) {
                    if (response.get("NOTICE") != null && response.get("NOTICE").length() > 0) {
                        listener.onShowMessage(response.get("NOTICE"));
                    }
                    if (response.get("ACCOUNTNAME") != null) {
                        listener.onAccountResult(response.get("ACCOUNTNAME"), data.message);
                    }
                    listener.onTelegramReceived(data);
                }
            }

            @Override
            public void onTimeout() {
                if (listener != null) {
                    listener.onTimeout(function, url);
                }
            }
        });
    }

    /** Shows the dialog an answer asks for (DLG: its message, then its button). */
    private void onAnswer(final TPTelegramData data) {
        if (!(data.tp instanceof AccountsObject)) {
            return;
        }
        final String[] dlg = ((AccountsObject) data.tp).getDlg();
        final Activity activity = helper.getActivity();
        if (dlg == null || dlg.length == 0 || activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setMessage(dlg[0])
                        .setPositiveButton(dlg.length > 1 ? dlg[1] : ACCInfo.translate("OK"), null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (dialogListener != null) {
                                    dialogListener.onDialogDismiss(dialog, false);
                                }
                            }
                        })
                        .show();
            }
        });
    }

    static TPTelegramData toData(String function, TelegramResponse response) {
        TPTelegramData data = new TPTelegramData();
        data.funcID = function;
        data.parse_funcID = response.funcId == null ? function : response.funcId;
        data.gatewayCode = response.statusCode;
        data.peterCode = response.subCode;
        data.message = response.message == null ? "" : response.message;
        String body = response.text == null ? "" : response.text;
        if ("CAP".equals(ACCInfo.getInstance().getPropertyArray()) && "WJIP".equals(function)) {
            try {
                data.tp = new JSONCollection(body);
            } catch (JSONException e) {
                data.gatewayCode = -1;
                data.message = e.getMessage();
            }
            return data;
        }
        AccountsObject page = new AccountsObject();
        page.setCap(response.get("CAP"));
        if (body.length() > 0 && !body.startsWith("|>")) {
            page.setHtml(body);
        }
        page.setMsg(response.get("MSG"));
        page.setMsgAct(response.get("MSGACT"));
        page.setUrl(response.get("URL"));
        if (response.get("DLG") != null && response.get("DLG").length() > 0) {
            page.setDlg(response.get("DLG").split(","));
        }
        data.tp = page;
        return data;
    }
}
