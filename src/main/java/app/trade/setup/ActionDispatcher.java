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

    /** Opens the page of a trade action (e.g. "Btn_BANK_BALANCE") in the given mode ("LIST"). */
    public void dispatchAction(String action, String mode) {
        Bundle config = new Bundle();
        config.putString("Action", action);
        config.putString("Mode", mode);
        send(action, config);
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
    // ---- short names the stock order page (StockOrderTrade) calls

    /** The dispatcher of the host page manager (an activity implementing IFunction). */
    public static ActionDispatcher i(com.drateto.variable.object.IFunction host) {
        return getInstance((Activity) host);
    }

    /** dispatchAction under its short name. */
    public void k(String action, String mode) {
        dispatchAction(action, mode);
    }

    /** Opens the account query page (AccountsDetail) with the menu's request code and value. */
    public void p(int requestCode, String data) {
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

    /** Opens the account query page (AccountsDetail) with the menu's request code and value; same as p. */
    public void dispatch(int requestCode, String data) {
        p(requestCode, data);
    }
}
