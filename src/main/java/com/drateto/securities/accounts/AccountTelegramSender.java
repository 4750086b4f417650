package com.drateto.securities.accounts;

import android.view.View;

import com.drateto.securities.model.ForwardId;
import com.drateto.securities.model.ForwardModel;

import java.util.List;

/**
 * Sends the requests of the account sub-pages (the query pages of the order frame and the account
 * list) to the trade server; the page that shows them hears them through AccountSubPageCallback.
 */
public class AccountTelegramSender {

    /**
     * The page hosting an account sub-page: it sends the sub-page's requests and follows its links.
     * A host overrides the calls it handles; the others do nothing (a send reports false).
     */
    public interface AccountSubPageCallback {

        /** One request of a sub-page: its telegram (a function link), the progress text (null: none). */
        class AccountSubPageRequest {
            public String telegram;
            public String loadingMessage;

            public AccountSubPageRequest(String telegram, String loadingMessage) {
                this.telegram = telegram;
                this.loadingMessage = loadingMessage;
                this.command = telegram;
            }

            /** The one-list account page's request: its command (the telegram), html and broker. */
            public String command;
            public String html;
            public String brokerCode;
            /** Extra bytes sent after the command (null for none). */
            public byte[] data;
            /** The sub page's kind (redirect header TYPE), "" when not named. */
            public String type = "";
            /** The server the command goes to (header SERVER), "" for the trade server ("p"). */
            public String forwardServer = "";
            /** A page to open for a bracketed command instead of sending it (header URL). */
            public String forwardUrl = "";

            public AccountSubPageRequest(String command, String html, String brokerCode) {
                this(command, (String) null);
                this.html = html;
                this.brokerCode = brokerCode;
            }
        }

        /** A row links to a function of another account. */
        default void onAccountNavigate(String account, String requestFunction, String requestType, String requestBidNo) {
        }

        default void onPassword(String password) {
        }

        default void onGroupChanged(String groupId) {
        }

        /** Sends telegram; loadingMessage null shows no progress. True when it was sent. */
        default boolean onSendTelegram(String telegram, String loadingMessage) {
            return onSendCommand(telegram, null);
        }

        /** A row's order asks for the detail (verify) dialog. */
        default void onShowVerifyDialog(String[] stockInfo, List<View> viewList, String[] tabTitles, Boolean isAccountChangeable) {
            onShowImages(stockInfo, viewList, tabTitles, isAccountChangeable);
        }

        /** Sends a request; true when it was sent. */
        default boolean onSendRequest(AccountSubPageRequest request) {
            return onSendSubPageCommand(request);
        }

        default void onBack() {
        }

        /** A view for a row's fields, or null for the page's own. */
        default View createView(String[] data) {
            return null;
        }

        default void onRequestFinished(AccountSubPageRequest request) {
            onSubPageRequest(request);
        }

        default void onTitleChanged(String tabTitle) {
            onTitle(tabTitle);
        }

        default void onBidChanged(String bid) {
        }

        default void onDataReceived(String[] data) {
            onFields(data);
        }

        default void onForwardModel(String originalString, ForwardModel model) {
            onPutModel(originalString, model);
        }

        default void onQueryModel(String originalString, ForwardModel model) {
        }

        default void onRowSelected(String[] data) {
        }

        /** A row forwards to an order page (data: the order fields) or to the quote actions (data: a code). */
        default void onForward(ForwardId forwardId, Object data) {
        }

        /** A row asks for its item's quote (stockInfo: the row's fields). */
        default void onQueryStock(String[] stockInfo) {
        }

        // ---- the one-list account page's names (AccountsFragment2.SubPageCallback); each ends
        // where the order frame's twin above hands on to it

        /** A link of the page: its title, image, parameter and url. */
        default void onOpenLink(String title, String imgUrl, String param, String url) {
        }

        /** Sends a command of the page (onSendRequest's twin); true when a page was opened for it. */
        default boolean onSendSubPageCommand(AccountSubPageRequest request) {
            return false;
        }

        default void onSetTitles(String[] titles) {
        }

        default void onMainPage(String mainPage) {
        }

        /** onForwardModel's twin: hands model on under key. */
        default void onPutModel(String key, ForwardModel model) {
        }

        default void onData(String data) {
        }

        /** fields: internal flag ("N" external), type, title, url, optional post data. */
        default void onOpenUrl(String[] fields) {
        }

        /** Sends cmd (passw: the password the dialog asked for, null for none); true when sent. */
        default boolean onSendCommand(String cmd, String passw) {
            return false;
        }

        /** onTitleChanged's twin. */
        default void onTitle(String title) {
        }

        default void onTelegram(String tp) {
        }

        /** onShowVerifyDialog's twin. */
        default void onShowImages(String[] img, List<View> views, String[] type, Boolean trigger) {
        }

        /** onDataReceived's twin. */
        default void onFields(String[] fields) {
        }

        /** onRequestFinished's twin: told of a command request. */
        default void onSubPageRequest(AccountSubPageRequest request) {
        }
    }

    // ---- the redirect data of the one-list account page's dialog buttons (AccountsFragment2)

    private android.app.Activity activity;
    private AccountVariable variable;
    private com.drateto.trade.account.TPRequestHelper viewer;
    private AccountSubPageCallback callback;

    public AccountTelegramSender(android.app.Activity activity, AccountVariable variable,
                                 com.drateto.trade.account.TPRequestHelper viewer, com.drateto.trade.account.TPLibAdapter adapter) {
        this.activity = activity;
        this.variable = variable;
        this.viewer = viewer;
    }

    public void setCallback(AccountSubPageCallback callback) {
        this.callback = callback;
    }

    /** The header's fields ("KEY=value" separated by ';' or ','), empty for a null header. */
    public static java.util.Map<String, String> parseHeader(String header) {
        java.util.Map<String, String> fields = new java.util.LinkedHashMap<String, String>();
        if (header != null) {
            for (String pair : header.split("[;,]")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(pair.substring(0, eq).trim().toUpperCase(), pair.substring(eq + 1).trim());
                }
            }
        }
        return fields;
    }

    /**
     * Carries out redirect data ("[header]rest", "{header}rest" or a plain telegram); header is
     * the text between its brackets (null for a plain telegram). Its fields ("KEY=value" separated
     * by ';' or ','): ACT says what to do (URL opens the rest as fields "internal,type,title,url[,post]",
     * LINK a link "title,image,param,url", TITLE sets the title, BACK goes back, MAIN opens the main
     * page, FORWARD forwards the fields "a,b,..." to page TO (a ForwardId), MODEL hands on the fields
     * "a&b&..." for TO under KEY); without ACT (or
     * ACT=CMD) the data is a command for the trade server, with TYPE, SERVER (the forward server) and
     * URL (a page to open instead). Returns true when the callback opened a page for it.
     */
    public boolean send(String header, String data) {
        if (callback == null) {
            throw new IllegalStateException("AccountTelegramSender has no callback");
        }
        if (data == null) {
            return false;
        }
        java.util.Map<String, String> fields = parseHeader(header);
        String rest = data;
        if (header != null) {
            int end = data.indexOf(data.startsWith("[") ? ']' : '}');
            rest = end >= 0 ? data.substring(end + 1) : "";
        }
        String act = fields.containsKey("ACT") ? fields.get("ACT").toUpperCase() : "CMD";
        switch (act) {
            case "URL":
                callback.onOpenUrl(rest.split(",", -1));
                return true;
            case "LINK": {
                String[] f = rest.split(",", -1);
                callback.onOpenLink(f[0], f.length > 1 ? f[1] : null, f.length > 2 ? f[2] : null, f.length > 3 ? f[3] : null);
                return true;
            }
            case "TITLE":
                callback.onTitle(rest);
                return false;
            case "BACK":
                callback.onBack();
                return true;
            case "MAIN":
                callback.onMainPage(rest);
                return true;
            case "FORWARD":
                callback.onForward(ForwardId.of(fields.get("TO")), rest.split(",", -1));
                return true;
            case "MODEL":
                callback.onPutModel(fields.containsKey("KEY") ? fields.get("KEY") : "",
                        new ForwardModel(ForwardId.of(fields.get("TO")), rest.split("&", -1)));
                return false;
            default: {
                AccountSubPageCallback.AccountSubPageRequest request = new AccountSubPageCallback.AccountSubPageRequest(
                        data, null, variable == null ? "" : variable.brokerCode);
                if (fields.containsKey("TYPE")) {
                    request.type = fields.get("TYPE");
                }
                if (fields.containsKey("SERVER")) {
                    request.forwardServer = fields.get("SERVER");
                }
                if (fields.containsKey("URL")) {
                    request.forwardUrl = fields.get("URL");
                }
                callback.onSubPageRequest(request);
                return callback.onSendSubPageCommand(request);
            }
        }
    }
}
