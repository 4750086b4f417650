package app.dravatec;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.drateto.securities.certificate.ICAOrder;
import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.model.TelegramResult;
import com.drateto.securities.object.ActionCallback;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.ITPNotification;
import com.drateto.securities.phone.login.LoginResultListener;
import com.drateto.securities.phone.login.LoginTask;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.trade.account.AccountEditorFragment;
import com.drateto.trade.account.FloatingWindow;
import com.drateto.trade.order.BaseTrade;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;

import java.util.List;

/**
 * 交易外掛宿主的代理類別
 */

public interface TradeHost {
    /**
     * 登出完成後呼叫
     */
    void clearSession();

    /**
     * 指紋登入連線接收登入結果
     * @param result 連線結果
     */
    void onLoginResult(TelegramResult result);

    /**
     * 建立委託交易單
     * @param type 委託訂單類別
     * @return 委託訂單
     */
    BaseTrade createTradeOrder(EnumSet.EventType type);
    /**
     * 建立帳號下拉選單
     * @param activity App主要的activity
     * @return 帳號下拉選單
     */
    FloatingWindow createAccountView(Activity activity);

    /**
     * 建立Dialog
     * @return Dialog
     */
    Dialog createDialog();

    /**
     * 顯示註冊流程step3的dialog, 讓使用者輸入短密
     * @param tpLoginHelper
     * @param loginResultListener
     * @param notification
     * @param tpLoginInfo
     * @param frontCall
     * @return 交易外掛的dialog
     */
    TPLoginDialog createLoginDialog(ITPLoginHelper tpLoginHelper, LoginResultListener loginResultListener,
                                    ITPNotification notification, TPLoginInfo tpLoginInfo, ActionCallback frontCall);

    /**
     * 建立連線
     * @param tpLoginHelper
     * @param tpLoginInfo
     * @param userInfo
     * @param actionCallback 交易外掛接到連線回應呼叫
     *
     * @return LoginTask
     */
    LoginTask createLoginTask(ITPLoginHelper tpLoginHelper, TPLoginInfo tpLoginInfo, UserInfo userInfo, ActionCallback actionCallback);

    /**
     * 顯示個股下單or閃電下單
     * @param iconView
     * @param itemCode
     * @param sbIndex
     * @param flags
     * @param orderType
     */
    boolean showStockDetail(View iconView, String[] itemCode, STKItem sbIndex, Object flags, int orderType);

    /**
     * 偏好設定
     * @param key 設定的key值
     * @param value 設定的value
     */
    void putPreference(String key, String value);

    /**
     * 取得圖片
     * @param name 圖片的檔名
     * @return 圖片的drawable
     */
    Drawable getIconDrawable(String name);

    /**
     * 處理App傳進來的data
     * @param app App呼叫的app id
     * @param path App呼叫的路徑
     * @param value App呼叫的參數
     * @return 如果要顯示的view在交易插件內, 回傳true; 否則回傳false
     */
    boolean handleEvent(String app, String path, Object value);

    /**
     * 取得額外的Data
     * @param key 顯示區域
     * @return 對應顯示區域的Data
     */
    Bundle getExtras(String key);

    /**
     * 對應的顯示區域的key(被)支援的key
     * @param key 顯示區域
     * @return 如果支援的回傳true; 否則回傳false
     */
    boolean isSupportedKey(String key);

    /**
     * 顯示Activity畫面
     * @param context Activity的activity
     * @param action App要顯示的動作
     * @param flag 設定travel/order
     * @param extras 額外的Data
     * @return 如果有顯示要的view回傳true; 否則回傳false
     */
    boolean startActivityFor(Context context, String action, int flag, Bundle extras);

    /**
     * 取得Layout的id
     * @param activity App主要的activity
     * @return layout的id
     */
    int getLayoutId(Activity activity);

    /**
     * 檢查帳號是否是有效的帳號
     * @param account 帳號
     * @return 如果是有效的帳號回傳true; 否則回傳false
     */
    boolean isAccountValid(String account);

    /**
     * 取得登入的方式
     * @return TPLoginAction 登入的方式
     */
    TPLoginAction getLoginAction();

    /**
     * 顯示錯誤訊息
     * @param msg 錯誤訊息
     */
    void showMessage(String msg);

    /**
     * 取得目前的裝置是否支援指紋
     * @return 如果支援指紋回傳true; 否則回傳false
     */
    boolean isFingerprintAvailable();

    /**
     * 取得委託順序
     * @return CAOrderHandler 交易順序的回報
     */
    com.drateto.securities.certificate.ICAOrder.CAOrderHandler getOrderCallback();

    /**
     * 取得App登入的狀態(是否註銷過)
     * @return true: 重新登入過(沒註銷); false: 註銷過(沒重新登)
     */
    boolean isAppReady();

    /**
     * 取得交易帳號List
     * @return 交易帳號List
     */
    List<String> getAccountNames();

    /**
     * 取得委託種類
     * @return 委託種類
     */
    ICAOrder.CAStatusCode getOrderType();

    /**
     * Unlike the other members it has no doc. It answers a yes or no question about the given
     * AccountEditorFragment, and what counts as a trade account is left to the implementation.
     */
    boolean isTradeAccount(AccountEditorFragment fragment);

    /**
     * Binds a page to the trade side's stock list: the trade action the host resolves for it (a
     * MessageListener host's resolveTradeAction).
     */
    default com.drateto.variable.object.trade.TradeRegistration addObserver(com.drateto.variable.object.trade.TradeObserver observer) {
        com.drateto.variable.object.trade.TradeAction action = this instanceof com.drateto.securities.message.MessageListener
                ? ((com.drateto.securities.message.MessageListener) this).resolveTradeAction(observer) : null;
        return new com.drateto.variable.object.trade.TradeRegistration(observer, action);
    }
}
