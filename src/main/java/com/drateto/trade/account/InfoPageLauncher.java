/*
 * Builds the page URL and dialog text for one of five info pages, chosen by an integer type, then
 * asks the user before opening it through the host context. init must run first. It stores the
 * context, type and code, reads whether login is required, and calls buildPageUrl to fill
 * dialogTitle, dialogMessage and pageUrl. showResultDialog then shows either a notice with only a
 * close button, when isCharge is true, or a confirm dialog whose OK sends a ShowWebView event
 * bundle to the context.
 */
package com.drateto.trade.account;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.drateto.loginflow.LoginChecker;
import com.drateto.securities.accounts.AccountVariable;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.AppUtils;
import com.drateto.securities.utility.TendyEncoder;
import com.drateto.variable.object.IFunction;
import com.drateto.widget.dialog.DialogUtility;

public class InfoPageLauncher {
    private Context context;
    /**
     * Only values 0 to 4 match a branch in buildPageUrl. Any other value leaves the title and
     * message empty and pageUrl "".
     */
    private int infoType = 0;
    private String stockCode = "";
    private String dialogTitle = "";
    private String dialogMessage = "";
    private String pageUrl = "";
    private String baseUrl = "";
    private boolean isCharge = false;
    AccountVariable accountVariable = new AccountVariable();
    protected IFunction functionCallback;

    /**
     * Takes the first 8 characters of the encoded keySeed, adds the fixed text and the argument,
     * and encodes the result again. The encoded seed must be at least 8 characters long. The
     * callers here pass the stock code.
     */
    private String buildTendyKey(String accountId) {
        String key = AppUtils.encodeKey(accountVariable.keySeed).substring(0, 8);
        TendyEncoder encoder = new TendyEncoder();
        return encoder.encode(key + "ibts_iphone_" + accountId);
    }

    /**
     * Types 0 to 2 build the same query (uid, sids and key), and type 0 also adds "&n=s". Type 3
     * adds the account as branch and account number joined by "-", so branch "123" with account
     * "4567" gives "123-4567". Type 4 uses a fixed address.
     */
    private void buildPageUrl() {
        StringBuffer sb = new StringBuffer();
        UserInfo userInfo = UserGroup.getInstance().getUser(0);
        if (infoType == 0) {
            dialogTitle = "\u81ea\u9078\u795e\u63a2";
            dialogMessage = ACCInfo.getInstance().translate("INFO_FINANCELIST_MSG");
            sb.append("http://info-portal.example/index.php?uid=");
            sb.append(userInfo.getAccountId());
            sb.append("&sids=");
            sb.append(stockCode);
            String key = buildTendyKey(stockCode);
            sb.append("&ap=ibts&tendykey=");
            sb.append(key);
            sb.append("&n=s");
        } else if (infoType == 1) {
            dialogTitle = "\u500b\u80a1\u795e\u63a2";
            dialogMessage = ACCInfo.getInstance().translate("INFO_STOCK_MSG");
            sb.append("http://info-portal.example/index.php?uid=");
            sb.append(userInfo.getAccountId());
            sb.append("&sids=");
            sb.append(stockCode);
            String key = buildTendyKey(stockCode);
            sb.append("&ap=ibts&tendykey=");
            sb.append(key);
        } else if (infoType == 2) {
            dialogTitle = "\u5eab\u5b58\u795e\u63a2";
            dialogMessage = ACCInfo.getInstance().translate("INFO_BLISK_MSG");
            sb.append("http://info-portal.example/index.php?uid=");
            sb.append(userInfo.getAccountId());
            sb.append("&sids=");
            sb.append(stockCode);
            String key = buildTendyKey(stockCode);
            sb.append("&ap=ibts&tendykey=");
            sb.append(key);
        } else if (infoType == 3) {
            dialogTitle = "\u946b\u8c50\u7cbe\u9078";
            dialogMessage = ACCInfo.getInstance().translate("INFO_PRS_MSG");
            if (baseUrl.equals("")) {
                sb.append(ACCInfo.getInstance().translate("INFO_PRS_URL"));
                sb.append(stockCode);
                sb.append("&ap=prostock_detail&account=");
                sb.append(UserGroup.getInstance().getCurrentUserInfo().getScUDI().getBranch() + "-" + UserGroup.getInstance().getCurrentUserInfo().getScUDI().getAccountNo());
            } else {
                sb.append(baseUrl);
                sb.append("sids=");
                sb.append(stockCode);
                sb.append("&ap=prostock_detail&account=");
                sb.append(UserGroup.getInstance().getCurrentUserInfo().getScUDI().getBranch() + "-" + UserGroup.getInstance().getCurrentUserInfo().getScUDI().getAccountNo());
            }
        } else if (infoType == 4) {
            dialogTitle = "\u7e3e\u6548\u7d71\u8a08";
            dialogMessage = ACCInfo.getInstance().translate("INFO_PRS_MSG");
            sb.append("http://203.0.113.4/pdaweb/ICC/RPT_ICC.asp");
        }

        // Runs after the type branch, so a required login replaces the message for every type.
        if (isCharge) {
            dialogMessage = ACCInfo.getInstance().translate("INFO_CHARGE_MSG");
        }
        pageUrl = sb.toString();
    }

    /**
     * Wraps the page settings in a "Config" bundle inside an EventManager/ShowWebView request and
     * passes it to the host. The context given to init must implement IFunction, or
     * functionCallback is null here.
     */
    private void openWebViewEvent() {
        Bundle bundle = new Bundle();
        Bundle param = new Bundle();
        bundle.putString("webviewtitle", dialogTitle);
        bundle.putString("webviewrul", pageUrl);
        bundle.putBoolean("webviewonlyrul", true);
        param.putString("FunctionType", "EventManager");
        param.putString("FunctionEvent", "ShowWebView");
        param.putBundle("Config", bundle);
        functionCallback.restoreState(param);
    }

    /**
     * The title and message bundle is used only for the confirm dialog. Only its OK button opens
     * the page, and both cancel and close just dismiss.
     */
    public void showResultDialog() {

        Bundle param = new Bundle();
        param.putString("title", dialogTitle);
        param.putString("message", dialogMessage);
        if(isCharge){
            DialogUtility.createAlertDialog(context,
                    android.R.drawable.ic_dialog_alert,
                    "\u63d0\u793a\u8a0a\u606f",
                    dialogMessage,
                    ACCInfo.getInstance().translate("CLOSE"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                          dialog.dismiss();
                        }
                    },false).show();
        }else{
            DialogUtility.createConfirmDialog(context, param,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openWebViewEvent();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                          dialog.dismiss();
                        }
                    }).show();
        }

    }

    /**
     * Assign the fields before buildPageUrl runs, since it reads the type, the code and isCharge.
     * A context that is not an IFunction sets functionCallback to null through the caught
     * ClassCastException.
     */
    public void init(Context context, int type, String defaultCode) {
        this.context = context;
        infoType = type;
        stockCode = defaultCode;
        isCharge = LoginChecker.isLoginRequired();
        try {
            functionCallback = (IFunction) context;
        } catch (ClassCastException ex) {
            functionCallback = null;
        }
        buildPageUrl();
    }
}
