package app.trade.setup;

import android.app.Activity;
import android.os.Bundle;

import com.drateto.variable.object.IFunction;

/**
 * Turns the trade plugin's actions and events into page requests ("FunctionEvent" bundles) of the
 * host activity, which opens the named page or says that it is not part of this build.
 */
public class ActionDispatcher {

    private static ActionDispatcher instance;

    private final Activity host;

    private ActionDispatcher(Activity host) {
        this.host = host;
    }

    /** The dispatcher of host; a new host replaces the earlier one. */
    public static synchronized ActionDispatcher getInstance(Activity host) {
        if (instance == null || instance.host != host) {
            instance = new ActionDispatcher(host);
        }
        return instance;
    }

    /**
     * The account function each button names: the order report (委託回報, also the list that 刪改單
     * changes orders from), the deal report (成交回報) of the stock, futures (Fo) and overseas futures
     * (Eo) accounts, and the bank balance (銀行餘額).
     */
    private static final String[][] BUTTON_FUNCTIONS = {
            {"Btn_Account_entrust", "@W1001"}, {"Btn_Account_modify", "@W1001"}, {"Btn_Account_deal", "@W1005"},
            {"Btn_Fo_Account_entrust", "@W2001"}, {"Btn_Fo_Account_modify", "@W2001"}, {"Btn_Fo_Account_deal", "@W2005"},
            {"Btn_Eo_Account_entrust", "@W3001"}, {"Btn_Eo_Account_modify", "@W3001"}, {"Btn_Eo_Account_deal", "@W3005"},
            {"Btn_BANK_BALANCE", "@W1004"},
    };

    /**
     * Opens the account function a trade button names (e.g. "Btn_BANK_BALANCE") from the account
     * menu list mode ("LIST"): its row's link is asked of the trade server and the answer shown as
     * the account page of that function (AccountsDetail with its args). Other actions open as pages.
     */
    public void dispatchAction(String action, String mode) {
        for (String[] button : BUTTON_FUNCTIONS) {
            if (button[0].equals(action)) {
                openAccountFunction(button[1], mode);
                return;
            }
        }
        Bundle config = new Bundle();
        config.putString("Action", action);
        config.putString("Mode", mode);
        send(action, config);
    }

    /** The row (title, function, link) of function in the account menu: list mode first, then any list. */
    private static String[] menuRow(com.drateto.securities.object.AccountsObject menu, String function, String mode) {
        String[] lists = { mode, "LIST", "FOLIST", "ELIST", "GLIST", "TLIST", "TFOLIST", "TELIST", "TGLIST" };
        for (String list : lists) {
            String[][] rows = menu == null || list == null ? null : menu.getMenuArray(list);
            for (int i = 0; rows != null && i < rows.length; i++) {
                if (rows[i] != null && rows[i].length > 2 && function.equals(rows[i][1])) {
                    return rows[i];
                }
            }
        }
        return null;
    }

    private void openAccountFunction(String function, String mode) {
        com.drateto.securities.object.AccountsObject menu = com.drateto.securities.object.UserGroup.getInstance().getAccountsObject();
        String[] row = menuRow(menu, function, mode);
        final com.drateto.trade.account.AccountsDetail.Parameter parameter = new com.drateto.trade.account.AccountsDetail.Parameter(
                function + "=" + (row == null ? "" : row[2]));
        parameter.title = row == null ? "" : row[0];
        final com.drateto.securities.accounts.AccountVariable variable = new com.drateto.securities.accounts.AccountVariable();
        variable.brokerGroup = "G:" + com.drateto.securities.object.ACCInfo.getInstance().getPropertyArray()
                + com.drateto.variable.object.GlobalConfig.getBrokerSuffix();
        variable.deviceId = com.drateto.variable.object.DeviceInfo.deviceId;
        com.drateto.securities.accounts.AccountRequester requester = new com.drateto.securities.accounts.AccountRequester(
                com.drateto.trade.account.TPLibAdapter.getInstance(host).tpHelper, menu, variable);
        requester.setEventListener(new com.drateto.securities.accounts.AccountRequester.AccountEventListener() {
            @Override
            public void onTelegramResponse(final com.drateto.securities.tpparser.TPTelegramData data) {
                host.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (data.peterCode != 0 || data.gatewayCode != 0
                                || !(data.tp instanceof com.drateto.securities.object.AccountsObject)) {
                            showMessage((IFunction) host, data.message);
                            return;
                        }
                        Bundle config = new Bundle();
                        config.putBundle("args", new com.drateto.trade.account.PassArguments(
                                (com.drateto.securities.object.AccountsObject) data.tp, variable, parameter).toBundle());
                        send("AccountsDetail", config);
                    }
                });
            }

            @Override
            public void onShowMessage(String interfaceMessage) {
            }
        });
        requester.requestFunction(function, row == null ? null : row[2], null, parameter.title);
    }

    /** Opens the page of an event with the menu's request code and value. */
    public void dispatchEvent(String event, int requestCode, String data) {
        Bundle config = new Bundle();
        config.putInt("RequestCode", requestCode);
        config.putString("Value", data);
        send(event, config);
    }

    private void send(String event, Bundle config) {
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", event);
        bundle.putBundle("Config", config);
        ((IFunction) host).doFunctionEvent(bundle);
    }
    // ---- what the stock order page (StockOrderTrade) calls

    /** The dispatcher of the host page manager (an activity implementing IFunction). */
    public static ActionDispatcher forHost(com.drateto.variable.object.IFunction host) {
        return getInstance((Activity) host);
    }

    /** Opens the account query page (AccountsDetail) with the menu's request code and value. */
    public void dispatch(int requestCode, String data) {
        dispatchEvent("AccountsDetail", requestCode, data);
    }

    // ---- names the one-list account page (AccountsFragment2) uses

    /** The dispatcher of the host page manager (an activity implementing IFunction). */
    public static ActionDispatcher getInstance(IFunction host) {
        return getInstance((Activity) host);
    }

    /** The dispatcher of the main activity (both an Activity and the IFunction host). */
    public static ActionDispatcher getInstance(com.drateto.function.kernal.TradeMainActivity host) {
        return getInstance((Activity) host);
    }

    /** getInstance under the name the futures order page of order style 2 uses. */
    public static ActionDispatcher from(IFunction host) {
        return getInstance(host);
    }

    /** dispatchAction under the name the futures order page of order style 2 uses. */
    public void dispatch(String action, String mode) {
        dispatchAction(action, mode);
    }

    /** dispatchAction under the name the overseas futures order page uses. */
    public void doAction(String action, String mode) {
        dispatchAction(action, mode);
    }

    /** Opens the page of event (a page name or a menu's "%" action) with request code and value. */
    public void dispatch(String event, int requestCode, String data) {
        dispatchEvent(event, requestCode, data);
    }

    /**
     * Fills the placeholders of a command: each "\u0002KEY\u0002" becomes the signed-in user's
     * value of KEY (ID the user id, AC the account, BRANCH its branch; account / branchId, when
     * given, replace the picked account's). An unknown key becomes "".
     */
    public static String prepareCommand(android.content.Context context, String command, String account, String branchId) {
        if (command == null || command.indexOf('\u0002') < 0) {
            return command;
        }
        com.drateto.securities.object.UserInfo user = com.drateto.securities.object.UserGroup.getInstance().getCurrentUser();
        com.drateto.securities.object.UserDetailInfo udi = user == null ? null : user.getUDI(user.currentType);
        StringBuilder sb = new StringBuilder();
        String[] parts = command.split("\u0002", -1);
        for (int i = 0; i < parts.length; i++) {
            if (i % 2 == 0) {
                sb.append(parts[i]);
                continue;
            }
            String key = parts[i].trim().toUpperCase();
            if (key.equals("ID")) {
                sb.append(user == null ? "" : user.getAccountId());
            } else if (key.equals("AC")) {
                sb.append(account != null ? account : udi == null ? "" : udi.getAccountNo());
            } else if (key.equals("BRANCH")) {
                sb.append(branchId != null ? branchId : udi == null ? "" : udi.getBranchId());
            }
        }
        return sb.toString();
    }

    // ---- names the stock order page (StockOrderPage) uses

    /** Shows text to the user on the host page (a message dialog with OK). */
    public static void showMessage(IFunction host, String text) {
        if (host instanceof Activity && !((Activity) host).isFinishing()) {
            new android.app.AlertDialog.Builder((Activity) host).setMessage(text)
                    .setPositiveButton(com.drateto.securities.object.ACCInfo.translate("OK"), null).show();
        }
    }

    public static ActionDispatcher with(IFunction host) {
        return getInstance(host);
    }

    /** dispatchAction under the name the stock order page's report buttons use. */
    public void launch(String action, String mode) {
        dispatchAction(action, mode);
    }

}
