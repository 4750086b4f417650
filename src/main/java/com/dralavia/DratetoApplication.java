/*
 * Sets up process-wide state once per app start. MultiDex is installed in attachBaseContext so
 * classes in secondary dex files can load by the time onCreate runs. onCreate then copies resource
 * strings, booleans and one integer into static GlobalConfig fields and the ACCInfo singleton,
 * loads the native crypto layer, runs the database check and finally marks Properties initialized.
 * Later code reads these statics, so the order of steps inside onCreate matters.
 */
package com.dralavia;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.drateto.finance.sqlite.util.DatabaseUtil;
import com.drateto.jni.JniCrypto;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.Properties;
import com.drateto.variable.object.GlobalConfig;

public class DratetoApplication extends MultiDexApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        GlobalConfig.account = getString(R.string.app_pid);
        // the chosen watch group's key: "GID_<appCode>_<userId>" on the classic list is the group menus' "GID_<account>_<serverAddress>"
        GlobalConfig.appCode = GlobalConfig.account;
        GlobalConfig.setUserId(GlobalConfig.serverAddress);
        // and the start page's: "APP_EXCUTE_CODE_<productId>_<userId>" (開啟畫面設定) is its sub page's "APP_EXCUTE_CODE_<account>_<serverAddress>"
        GlobalConfig.productId = GlobalConfig.account;
        GlobalConfig.LANGUAGE = getString(R.string.app_name);
        GlobalConfig.appName = getString(R.string.setting_directory);
        // Integer.parseInt throws NumberFormatException if product_type is not a plain integer,
        // which stops startup.
        GlobalConfig.PRODUCT_TYPE = Integer.parseInt(getString(R.string.product_type));
        GlobalConfig.setMarketCode(getString(R.string.app_sn));
        GlobalConfig.serverType = getString(R.string.develop_show_mode);
        GlobalConfig.ifPadUI = 2;
        GlobalConfig.enableAutoUpdate = true;
        // the broker's order features, whose rows the account page offers: stop, touch and odd-lot orders
        ACCInfo.getInstance().setFoStop(getResources().getBoolean(R.bool.fo_stop));
        ACCInfo.getInstance().setFoOrderTouch(getResources().getBoolean(R.bool.fo_order_touch));
        ACCInfo.getInstance().setFoOrderTouchFutures(getResources().getBoolean(R.bool.fo_order_touch_futures));
        ACCInfo.getInstance().setFoOrderTouchOption(getResources().getBoolean(R.bool.fo_order_touch_option));
        ACCInfo.getInstance().setOpenOddLotTrading(getResources().getBoolean(R.bool.open_odd_lot_trading));
        // For product type 100001 the app starts marked as logged in and stop orders are switched
        // off, overriding the resource value set just above, so this check must come after those
        // setters.
        if (GlobalConfig.PRODUCT_TYPE == 100001) {
            GlobalConfig.isLogIn = true;
            ACCInfo.getInstance().setFoStop(false);
        }
        ACCInfo.getInstance().setActivity(this);
        ACCInfo.getInstance().setTpProdId(GlobalConfig.account);
        GlobalConfig.ifFromLoginView = true;

        // UnsatisfiedLinkError is an Error, not an Exception, so only it reaches the second catch
        // and aborts startup; any other exception is only logged and startup goes on.
        try {
            JniCrypto.initialize(this);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (UnsatisfiedLinkError e) {
            throw new RuntimeException("Load Jni Error");
        }
        DatabaseUtil.checkDelayTransfer(this, getResources().getBoolean(R.bool.encrypt));
        // Set last, so it stays false if any step above throws.
        Properties.getInstance().initialized = true;
    }
}
