/*
 * Main activity that hosts the trade library: it implements TradeHost and the CA, message and
 * stock callback interfaces, and most of these callbacks return null or false, or do nothing.
 * onCreate registers the trade adapters and AppInit before the base activity starts. Real work
 * happens in a few paths: menu actions open a link, dispatch a bank balance query or send a
 * password-change login request; CA status changes show a certificate dialog or fall back to
 * startLoginFlow, which reads the charge setting off the UI thread and then opens the login
 * manager page in content_frame; buildLaunchView draws the splash content.
 */
package com.dralavia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.core.init.AppInit;
import app.dravatec.TradeHost;
import app.trade.setup.ActionDispatcher;
import app.core.trade.setup.ActiveMessageHelper;
import app.trade.setup.TradeSetup;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.function.FinanceGroupAdapter;
import com.drateto.function.kernal.TradeMainActivity;
import com.drateto.function.object.AppState;
import com.drateto.loginflow.LoginChecker;
import com.drateto.securities.certificate.CertApplyFlow;
import com.drateto.securities.certificate.ICAOrder;
import com.drateto.securities.message.MessageListener;
import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.model.TelegramResult;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.ActionCallback;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.ITPNotification;
import com.drateto.securities.phone.login.LoginResultListener;
import com.drateto.securities.phone.login.LoginTask;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.phone.login.TPLoginRequest;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.AppUtils;
import com.drateto.trade.account.AccountEditorFragment;
import com.drateto.trade.account.FloatingWindow;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.order.BaseTrade;
import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SettingKeys;
import com.drateto.variable.object.trade.TradeAction;
import com.drateto.variable.object.trade.TradeManager;
import com.drateto.variable.object.trade.TradeObserver;
import com.drateto.variable.utility.ConfigUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.ActionDialog;

import java.util.List;

public class MyDrateto extends TradeMainActivity implements TradeHost, MessageListener, ICAOrder.CAStatusCode, ICAOrder.CAOrderHandler,
        com.drateto.variable.object.trade.StockActionHandler {

    @Override
    public void onLoginResult(TelegramResult result) {

    }

    @Override
    public BaseTrade createTradeOrder(EnumSet.EventType event) {
        return null;
    }

    /** A quote action of the order frame adds the item to the watch list (the add-to-list page). */
    @Override
    public void addStock(String code, String productType, Activity activity) {
        // Only code and productType are filled; every other STKItem field keeps its default.
        STKItem item = new STKItem();
        item.code = code;
        item.productType = productType;
        // An empty Bundle is passed, and this activity is handed over together with the caller's
        // activity.
        com.drateto.function.util.ActivityNavigator.addCustomStock(activity, this, new Bundle(), item, true);
    }

    @Override
    protected void updateSecureFlag() {
        // Preferences are reloaded on every call, so a changed screenshot setting takes effect the
        // next time this runs.
        PreferenceStore preferenceStore = new PreferenceStore(this);
        preferenceStore.load();
        boolean isAllow = false;
        // If the key was never saved, isAllow stays false and the window is marked secure.
        if (preferenceStore.contains(SettingKeys.SCREENSHOT_ALLOWED)) {
            isAllow = preferenceStore.getBoolean(SettingKeys.SCREENSHOT_ALLOWED, false);
        }
        // Screen capture is blocked unless the setting allows it
        if (isAllow) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Restarts the trade session's auto logout idle countdown (a signed-in session stays signed
     * in) and reads the charge config on a worker thread, then opens the login manager on the UI
     * thread, where fragment work must run.
     */
    private void startLoginFlow(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The reset runs on the worker thread, before the UI thread opens the login page.
                TradeManager.instance.reset();
                String chargeString = ConfigUtil.getValue(MyDrateto.this, "charge");
                try{
                    // A missing or non-numeric charge value makes parseInt throw, and the catch
                    // then sets charge to 0. For example, "3" gives 3, while "" or null gives 0.
                    int charge = Integer.parseInt(chargeString);
                    LoginChecker.setCharge(charge);
                }catch (Exception e){
                    LoginChecker.setCharge(0);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("Back", false);
                        bundle.putInt("startFlow", 5);
                        // Back navigation is turned off both by the Back flag in the bundle and by
                        // AppState.backAllowed before the login manager opens.
                        AppState.backAllowed = false;
                        FinanceGroupAdapter.openEvent(MyDrateto.this, getSupportFragmentManager(), EnumSet.EventType.LOGIN_MANAGER, bundle, R.id.content_frame);
                        // The library adapter is refreshed after the login manager event is
                        // opened.
                        TPLibAdapter.with(MyDrateto.this).refresh();
                    }
                });
            }

        }).start();
    }

    @Override
    public boolean handleMenuAction(String action, String value, Bundle extra) {
        Bundle bundle = new Bundle();
        // Action names are compared with equals, so they are case-sensitive, and a null action
        // throws NullPointerException.
        if (action.equals("MENU_SUS"))
        {
            String link = "";
            // The activities link comes from the first entry of the ACTIVITIES_URL array when the
            // trade service holds that key; otherwise a fixed address is used.
            if (TPLibAdapter.getInstance().tpService.hasKey("ACTIVITIES_URL")) {
                String[] commands = (String[]) TPLibAdapter.getInstance().tpService.getObject("ACTIVITIES_URL");
                link = commands[0];
            } else {
                link = "http://www.broker.example/activities/good.html";
            }
            AppUtils.openUrl(TPLibAdapter.getInstance().getContext(), link);
            return true;
        } else if (action.equals("MENU_BANK_BALENCE")) // 查詢銀行帳戶餘額
        {
            // The bank balance query is not run here; it is dispatched as the Btn_BANK_BALANCE
            // action with LIST.
            ActionDispatcher.getInstance(this).dispatchAction("Btn_BANK_BALANCE", "LIST");
            return true;
        } else if (action.equals("MENU_PASSWORD"))
        {
            // The first user in UserGroup becomes the service's user and account before the
            // request is built, since the request is created from that same service.
            UserInfo ui = UserGroup.getInstance().getUser(0);
            TPLibAdapter.getInstance().tpService.setUser(ui);
            TPLibAdapter.getInstance().tpService.setAccount(ui.getAccount());

            TPLoginInfo loginInfo = new TPLoginInfo();
            // The login info carries the cache key, the stored start time as the time margin, and
            // the device model and IMEI.
            loginInfo.SN = GlobalConfig.buildCacheKey();
            loginInfo.TimeMargin = GlobalConfig.startTime;
            loginInfo.PhoneModel = DeviceInfo.model;
            loginInfo.PhoneIMEI = DeviceInfo.imei;

            TPLoginRequest tpLoginRequest =
                    new TPLoginRequest(TPLibAdapter.getInstance().tpService, loginInfo, ui);
            tpLoginRequest.setRequestCode(100103);
            tpLoginRequest.start();
            return true;
        }
        return false;
    }

    @Override
    public boolean shouldHandleCaStatus(ICAOrder.Status status) {
        return false;
    }

    @Override
    public boolean isCaStatusHandled(ICAOrder.Status status) {
        return false;
    }

    @Override
    public boolean onCaStatusChanged(ICAOrder.Status status, Object data, Bundle extras) {
        ACCInfo accInfo = ACCInfo.getInstance();
        // data is cast to CertApplyFlow before status is checked, so for any status a non-null
        // data of another type throws ClassCastException.
        CertApplyFlow callback = (CertApplyFlow) data;
        if (status == ICAOrder.Status.showCaDialog) {
            // The dialog cannot be dismissed with the back key or an outside tap, so the user must
            // pick a button. The positive button starts the certificate application, and the
            // negative button restarts the login flow.
            new AlertDialog.Builder(this)
                    .setTitle(accInfo.getMessage("TWCA_ORDER_TITLE", "行動下單憑證申請"))
                    .setMessage(accInfo.getMessage("TWCA_NOCN_RELOGIN_MSG", "為保證您的電子交易安全，未申請電子交易憑證將無法登入，您是否要離開?"))
                    .setPositiveButton("馬上申請", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.apply();
                        }
                    })
                    .setNegativeButton("離開APP", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startLoginFlow();
                        }
                    })

                    .setCancelable(false)
                    .show();
            // True is returned only when the dialog is shown; cancelCaApply restarts the login
            // flow but still returns false.
            return true;
        } else if (status == ICAOrder.Status.cancelCaApply) {
            startLoginFlow();
        }
        return false;
    }

    @Override
    public void onCaReset() {

    }

    @Override
    public ICAOrder.CAStatusCode getOrderType() {
        return null;
    }

    @Override
    public ICAOrder.CAOrderHandler getOrderCallback() {
        return null;
    }

    @Override
    public void showMessage(String message) {

    }

    @Override
    public void showMessage2(String message) {
        // Messages are anchored to this activity's activity_root view.
        ActiveMessageHelper.showMessage(this, findViewById(R.id.activity_root), message);
    }

    @Override
    public void showActiveMessage(ActiveMessage msg) {
        ActiveMessageHelper.show(this, msg);
    }

    @Override
    public void showActiveMessageDialog(Activity host, ActiveMessage msg) {
        // The dialog is shown on the given host activity, but its anchor view is still looked up
        // in this activity's layout.
        ActiveMessageHelper.showDialog(host, findViewById(R.id.activity_root), msg);
    }

    @Override
    public boolean isFingerprintAvailable() {
        return false;
    }

    @Override
    public FloatingWindow createAccountView(Activity activity) {
        return null;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void sendEvent(String event, int requestCode, String data) {
        // Events are not handled here; they go to the ActionDispatcher instance that getInstance
        // returns for this activity.
        ActionDispatcher.getInstance(this).dispatchEvent(event, requestCode, data);
    }

    @Override
    public boolean startActivityFor(Context about, String key, int event, Bundle extra) {
        return false;
    }

    @Override
    public Bundle getExtras(String key) {
        return null;
    }

    @Override
    public boolean isAppReady() {
        return false;
    }

    @Override
    public Dialog createDialog() {
        return null;
    }

    @Override
    public boolean onTelegramResult(TPTelegramData data, ICAOrder order) {
        return false;
    }

    @Override
    public boolean onCaActionResult(ICAOrder.Status status, String action) {
        return false;
    }

    @Override
    public Intent getHomeIntent() {
        // A plain explicit intent to this activity, with no flags or extras.
        Intent intent = new Intent(this, MyDrateto.class);
        return intent;
    }

    @Override
    public boolean isTradeAccount(AccountEditorFragment fragment) {
        return false;
    }

    @Override
    public Fragment createFragment(String page) {
        // Only SO_Order builds a page, a new OPOrderFragment on each call. MENU_SUS and unknown
        // names get null, and a null page throws NullPointerException.
        if (page.equals("MENU_SUS")) {
            return null;
        } else if (page.equals("SO_Order")) {
            return new OPOrderFragment();
        } else {
            return null;
        }
    }

    @Override
    public Fragment createDefaultFragment() {
        // A new ThemedMenu is created on each call.
        return new ThemedMenu();
    }

    @Override
    public int getLayoutId(Activity activity) {
        return 0;
    }

    @Override
    public TradeAction resolveTradeAction(TradeObserver observer) {
        // Trade actions come from TradeSetup's stock list, bound to this activity and the given
        // observer.
        return TradeSetup.createStockList(this, observer);
    }

    @Override
    public boolean showStockDetail(View anchorView, String[] bids, STKItem item, Object tag, int AD) {
        return false;
    }

    @Override
    public Drawable getIconDrawable(String iconName) {
        return null;
    }

    @Override
    public boolean handleEvent(String eventName, String command, final Object action) {
        return false;
    }

    @Override
    public boolean showUsagePermissionDescription() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("Back", false);

        // The usage permission page is a RiskAgreementFragment opened into content_frame with Back
        // set to false; the method always reports true.
        FinanceGroupAdapter.openFragment(this, getSupportFragmentManager(), EnumSet.EventType.USAGE_PERMISSION_DESCRIPTION, new RiskAgreementFragment(), bundle,
                null, 0, R.id.content_frame);
        return true;
    }

    @Override
    public boolean isAccountValid(String account) {
        return false;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The adapters and AppInit are registered before super.onCreate, so they are already in
        // place when the base activity's onCreate runs.
        TradeSetup.initAdapters(this);
        AppInit.register(this);
        super.onCreate(bundle);
    }

    @Override
    public List<String> getAccountNames() {
        return null;
    }

    @Override
    public boolean isSupportedKey(String key) {
        return false;
    }

    @Override
    public void putPreference(String key, String value) {

    }

    @Override
    public void clearSession() {

    }

    @Override
    public void onDialogAction(ActionDialog dialog, String action) {

    }

    @Override
    public TPLoginAction getLoginAction() {
        return null;
    }

    @Override
    public TPLoginDialog createLoginDialog(ITPLoginHelper helper, LoginResultListener listener,
                                           ITPNotification notification, TPLoginInfo info, ActionCallback callback) {
        // Login dialogs use this app's LoginDialog, built from exactly the arguments received.
        return new LoginDialog(helper, listener, notification, info, callback);
    }

    @Override
    public LoginTask createLoginTask(ITPLoginHelper helper, TPLoginInfo info, UserInfo user, ActionCallback callback) {
        return null;
    }

    @Override
    public void buildLaunchView(LinearLayout view, String style) {
        // The splash is laid out top to bottom: the logo background, a spacer, the info text from
        // style, and a version line.
        view.setBackgroundResource(R.drawable.logo);

        TextView marginView = new TextView(this);
        // A text view holding only newlines acts as a vertical spacer that pushes the info text
        // down.
        marginView.setText("\n\n\n\n\n\n\n\n\n\n\n\n");
        view.addView(marginView);

        TextView infoView = new TextView(this);
        infoView.setTextColor(Color.BLACK);
        infoView.setId(1100);
        // Text sizes go through ViewUtil.toPx and are then applied in raw pixels, cut to an int.
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.toPx(this, 18));
        infoView.setText(style);
        view.addView(infoView);

        TextView version = new TextView(this);
        version.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.toPx(this, 12));
        version.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        // The version line shows the version code and the user id joined by a slash. It fills the
        // remaining space, so its bottom-right gravity places it in the corner.
        version.setText(GlobalConfig.getVersionCode() + "/" + GlobalConfig.getUserId());
        view.addView(version, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }


}
