package com.dralavia;

import com.drateto.telegram.publish.PublishTelegram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.drateto.variable.object.STKItem;

import java.util.Arrays;
import java.util.Collection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import stubs.server.StandInServers;

/**
 * Each login and settings page opened by its FunctionEvent through the main
 * activity's dispatch, with the config its callers pass; "*" rows are reached signed in.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class LoginSettingsScreensTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> pages() {
        return Arrays.asList(new Object[][] {
                {"RuleConfirm", null, "AgreementFragment", "注意事項"},
                {"RuleConfirmV2", null, "DisclaimerFragment", "注意事項"},
                {"TVRuleConfirm", null, "RuleAuthorizeFragment", "軟體暨資訊使用服務協議"},
                {"SYSTEM_AGREEMENT", null, "DeclarationFragment", "證券商聲明"},
                {"CertificationNoticeMessage", null, "CertificationNoticeFragment", "憑證到期通知"},
                {"MobileAuthorize", null, "MobileAuthorizeFragment", "手機認證"},
                {"MobileAuthorizeChangeNumber", config("functionName", "MobileAuthorize"),
                        "MobileAuthorizeChangeNumberFragment", "手機號碼認證"},
                {"Gubalogin", null, "LoginFragment", "快速註冊"},
                // the list comes from the stand-in's messages.csv
                {"PersonalMessageList", null, "PersonalMessageFragment", "系統公告：行動下單服務時間調整"},
                {"UsagePermissionDescription", null, "RiskAgreementFragment", "本程式需要下列權限以提供服務："},
                // the signed-in accounts of the stand-in's accounts.csv
                {"*AccountManager", null, "AccountEditorFragment", "1234567"},
                {"*WatchTradeAccount", null, "WatchAccountManagerFragment", "交易登入清單"},
                {"*AddWatchTradeAccount", config("INFO", "新增交易登入帳號,"), "AccountPasswordFragment", "新增交易登入帳號"},
                {"FingerTouchAccount", null, "FingerTouchFragment", "指紋登入"},
                // the account menu the trade stand-in sends with the sign-in (account_pages.csv)
                {"*AccountsDetail", null, "AccountsFragment", "委託查詢"},
                // the one-list account page (its own name; AccountsDetail opens it for "v2" brokers)
                {"*AccountsV2", null, "AccountsFragment2", "委託查詢"},
                {"*AddAccount", config(), "AccountWebFragment", "新增交易帳號"},
                // the message itself shows in a web view; the page's own notification line is text
                {"PersonalMessageDetail", config("Act", "01", "Sn", "M0001"), "PersonalMessageDetailFragment", "推播通知設定"},
                {"SystemSettingCustom", null, "SystemSettingCustomFragment", "0800-000-123"},
                // the old settings menu's "Screen" row: the page that holds the screen-on switch
                {"Screen", null, "SystemSettingCustomFragment", "螢幕恆亮"},
                {"AppExcuteSetting", null, "AppExecuteSettingFragment", "啟動頁面設定"},
                {"AppExcuteSettingSub", config("MenuCode", "MENU_I2", "MenuName", "國內行情", "IsSame", "N"),
                        "AppExecuteSettingFragment2", "國內行情"},
                {"OfflinePushDescription", null, "OfflinePushDescriptionFragment", "離線推播說明"},
                {"OfflinePushSetting", null, "OfflinePushSettingFragment", "請選擇離線推播模式"},
                {"PushMessageSetting", null, "PushMessageSettingFragment", "推播訊息設定"},
                {"Charge", null, "ChargeSettingFragment", "計費方式"},
                {"*AutoLogout", null, "OfflineSettingFragment", "請選擇自動登出時間"},
                {"SYSTEM_VERSION", null, "SystemInfoFragment", "使用條款"},
                // one tab per show mode of the config's SHOW_MODE_LIST (GlobalConfig.indexes)
                {"ShowMode", null, "StockDetailModeSwitchFragment", "專業模式"},
                // the deal price of the stand-in's stocks.csv
                {"AlertNotification", stock("2330", "台積電"), "AlertNotificationFragment", "588.00"},
                {"AlertCondition", null, "AlertConditionFragment", "請選擇警示條件"},
                {"AlertSetting", null, "AlertConditionSettingFragment2", "目前沒有警示商品"},
                // the funds flow ranking comes from the quote stand-in
                {"IndexFundsFlowPortrait", config("MarketType", "01ZZ", "FunctionName", "上市資金流向"),
                        "ScreenRotateFragment", "台積電"},
        });
    }

    private final String event;
    private final Bundle config;
    private final String fragment;
    private final String text;
    private StandInServers servers;

    public LoginSettingsScreensTest(String event, Bundle config, String fragment, String text) {
        this.event = event;
        this.config = config;
        this.fragment = fragment;
        this.text = text;
    }

    static Bundle config(String... pairs) {
        Bundle b = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            b.putString(pairs[i], pairs[i + 1]);
        }
        return b;
    }

    static Bundle stock(String code, String name) {
        Bundle b = new Bundle();
        b.putParcelable("stkItem", new STKItem(code, name));
        return b;
    }

    @After
    public void tearDown() {
        // the row's sign-in lives in static state; sign out so the next row starts signed out
        com.drateto.variable.object.trade.TradeManager.instance.signOut();
        if (servers != null) {
            // drop the app's connections first, so closing the servers calls back no page
            PublishTelegram.getInstance().reset();
            servers.stop();
        }
    }

    @Test
    public void opensAndShowsItsContent() throws Exception {
        servers = StandInServers.start();
        MyDrateto main = AppRunner.launch();
        String name = event;
        if (name.startsWith("*")) {
            name = name.substring(1);
            LoginRulesTest.signIn(main);
        }
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", name);
        if (config != null) {
            bundle.putBundle("Config", config);
        }
        AppRunner.open(main, bundle);
        for (int i = 0; i < 40 && !AppRunner.screenText(main).contains(text); i++) {
            Thread.sleep(50);
            AppRunner.idle();
        }
        assertEquals(fragment, main.getCurrentFragment().getClass().getSimpleName());
        String shown = AppRunner.screenText(main);
        assertTrue(shown, shown.contains(text));
    }
}
