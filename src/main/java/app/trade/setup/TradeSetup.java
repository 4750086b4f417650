/*
 * Wires the trade plug-in into the app. initAdapters first calls TPLibAdapter.init, then assigns
 * six TradeManager static fields, each a new adapter built from the host activity, replacing
 * earlier ones on repeated calls. FingerTouchFragment reads TradeManager.accountNotifier, so this
 * must run before it builds multi-broker rows.
 */
package app.trade.setup;

import android.app.Activity;
import android.content.Context;

import app.dravatec.AccountNotifier;
import app.dravatec.AccountPreferences;
import app.dravatec.AccountSettingsStore;
import app.dravatec.LoginSessionManager;
import app.dravatec.LoginSettings;
import app.dravatec.TradeAccountHelper;

import com.drateto.trade.account.MyStockList;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.variable.object.trade.StockList;
import com.drateto.variable.object.trade.StockListListener;
import com.drateto.variable.object.trade.TradeManager;

/**
 * 交易插件初始化
 *
 */

public class TradeSetup {
    public static StockList createStockList(Context context, StockListListener impl){
        // Returns a new MyStockList for each call; nothing is cached.
        return new MyStockList(context, impl);
    }

    /**
     * 初始化交易插件
     * @param tradeHost 交易插件宿主
     */
    public static void initAdapters(Activity tradeHost) {
        TPLibAdapter.init(tradeHost);
        TradeManager.accountInfo = new AccountSettingsStore(tradeHost);
        TradeManager.loginSession = new LoginSessionManager(tradeHost);
        TradeManager.accountNotifier = new AccountNotifier(tradeHost);
        TradeManager.accountPreferences = new AccountPreferences(tradeHost);
        TradeManager.loginSettings = new LoginSettings(tradeHost);
        TradeManager.accountHelper = new TradeAccountHelper(tradeHost);
    }
}
