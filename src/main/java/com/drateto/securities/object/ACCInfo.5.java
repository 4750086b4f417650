package com.drateto.securities.object;
import android.os.Bundle;
import android.os.Parcelable;

import com.drateto.securities.utility.BundleHelper;
import com.drateto.securities.utility.TickInfoUtil;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Holds per-broker login, certificate and order settings with their defaults. Java serialization
 * skips static fields, so a serialized instance never carries accountsSaveSelect,
 * accountsSaveSelectOld or goSaveMarketType. toBundle writes them explicitly.
 */
public class ACCInfo implements Serializable, Parcelable {
    /**
     * Static and shared by all instances. It starts as null, so until it is set toBundle stores a
     * null string under its key.
     */
    public static String goSaveMarketType;
    /**
     * Static and shared by all instances. Hashtable throws NullPointerException on a null key or
     * value, so an entry must never be put with null on either side.
     */
    public static Hashtable<String, String> accountsSaveSelect = new Hashtable<>();
    /**
     * Same sharing and null rules as accountsSaveSelect, but the values are Integer. toBundle
     * writes it under its own key through putIntegerTable.
     */
    public static Hashtable<String, Integer> accountsSaveSelectOld = new Hashtable<>();
    /**
     * 是否做CA比對
     */
    private boolean NeedChackCA = true;
    private boolean PassMothed = true;
    /**
     * 是否開啟強制登入方式(有大小寫 數字)
     */
    private boolean enforceLoginType = false;
    /**
     * 是否開啟強制回退鈕
     */
    private boolean menuBackButton = false;
    /**
     * 登入模式
     */
    private int loginMode = -1;
    /**
     * 判斷是否需要自動憑證下載
     */
    private boolean autoGetCA = false;
    /**
     * 判斷是否還可以下載憑證
     */
    private boolean canGetCA = true;
    /**
     * 判斷是否要驗證憑證(安全驗證模式)
     */
    private boolean TWCA = false;
    /**
     * 從點擊歡迎登入並且未寫完登入時有資料先清空
     */
    private boolean intoInputOrderMode = false;
    /**
     * 多帳號管理
     */
    private boolean multiAccountManage = false;
    /**
     * 委託委託查詢開關
     */
    private boolean orderTurnStatus = true;
    /**
     * 成交回報開關
     */
    private boolean dealTurnStatus = true;
    /**
     * 委託完畢後是否需下載憑證
     */
    private boolean openGetCA = false;
    /**
     * These strings default to "" rather than null, so an untouched instance gives readers a
     * non-null string for each key. BSMODE is the string "0", not an int, and must be read back
     * with getString.
     */
    private String VAR = "";
    private String VARCOMM = "";
    private String HTML = "";
    private String BSMODE = "0";
    private boolean SMFLAG = false;
    /**
     * 國內當沖判斷 當SYSTEMTIME未到,國內當沖判斷為false
     */
    private boolean OVERDAY = false;
    /**
     * 從FT3K 讀當掛中文名稱
     */
    private boolean ShowBranchName = false;
    /**
     * 從FT3K 讀取 帳號中文名稱
     */
    private boolean ShowAccName = false;
    /**
     * 是否要收成本價格
     */
    private boolean CostPrice = false;
    private boolean MULTI_SECURITIES = false;
    /**
     * 僅登入一家證券
     */
    private boolean securitySingle = true;
    /**
     * 自選股最後一次選擇的畫面
     */
    private int LASTMYVIEW = 0;
    /**
     * 有無當沖註記
     */
    private String W9904 = "N";
    /**
     * 非當沖註記
     */
    private String W9905 = "N";
    /**
     * 判斷急難是否開啟首頁功能
     */
    private boolean EMORDER_ESTIMATE = false;
    /**
     * 判斷是否急難開啟功能
     */
    private boolean EMSTATE = false;
    /**
     * 委託分頁是否顯示選擇權
     */
    private boolean SEC_OPTION = false;
    /**
     * 是否出現暫時停止功能
     */
    private boolean FO_STOP = false;
    /**
     * 證券帳號的長度
     */
    private int securitiesAccountLength = 7;
    private boolean HIDEID = false;
    /**
     * 隱藏ID在盲打的次數
     */
    public int HIDEID_COUNT = 4;
    /**
     * 點選ID顯示後，是否將輔助ID也顯示出來
     */
    public boolean HIDEID_REMOVE_ALL = false;
    /**
     * 是否要隱藏個人資訊
     */
    private boolean HIDE_PERSONAL_ID = false;
    /**
     * 密碼長度(TPW_KEY)
     */
    private boolean PW_KEY_LIMIT = true;
    /**
     * 密碼長度限制
     */
    private boolean PW_LIMIT = false;
    /**
     * 密碼長度限制
     */
    private int PW_LIMIT_MIN = 6;
    /**
     * 密碼長度限制
     */
    private int PW_LIMIT_MAX = 10;
    /**
     * CA密碼長度限制
     */
    private boolean CA_PW_LIMIT = false;
    /**
     * CA密碼長度限制
     */
    private int CA_PW_LIMIT_MIN = 6;
    /**
     * CA密碼長度限制
     */
    private int CA_PW_LIMIT_MAX = 10;
    /**
     * 密碼英數輸入方式
     */
    private int CA_PW_INPUT_TYPE = 0;
    private boolean isMenuSecFun = false;
    /**
     * 使用者輸入的身分證字號
     */
    private String inputUserID = "";
    private boolean isTendyInfo = false;
    private boolean isCAEX = false;
    /**
     * CA使用NewCG查詢KEY
     */
    private boolean isNEWCG = false;
    /**
     * 原有long_CA密碼比對password,multiAccountManage改其他用途
     */
    private boolean multiAccountManage_CAP = false;
    /**
     * 選單是否開啟帳號管理
     */
    private boolean isAccountManage = true;
    /**
     * 判斷是否要去下載CA
     */
    private boolean TWGETCA = true;
    /**
     * 判斷是使用哪種CA下載方式
     */
    private String CATYPE = "F";
    /**
     * 是否開啟條碼掃描開戶
     */
    private boolean isOPENCA = false;
    /**
     * 預設MC版本
     */
    private String MC_Defalut = "01";
    private String FTIME = "";
    /**
     * 密碼自動儲存，啟動CA配合更改儲存新CA密碼(true:使用新CA舊方式存檔
     * :false:使用舊CA及CA_GET)
     */
    private boolean CAPW = true;
    /**
     * 狀態模式切換
     */
    public int AC_Mode = 2;
    /**
     * 特殊登入詢問原有帳號密碼PWD使用，需為MD5加密用
     */
    private boolean PWDMD5 = false;
    /**
     * 登入使用選單是否需要自選股及市場行情可切換
     */
    private boolean FO_POPULAR = false;
    /**
     * 下單輸入模式
     */
    private String ORDER_STYLE = "";
    /**
     * 再查詢功能是否執行
     */
    private String RE_QUERY_FUNC = "";
    /**
     * 期貨點選訂單列表是否啟動下單為true，否則為改刪單
     */
    private boolean FO_ORDER_TOUCH = false;
    /**
     * 國內期權板新功能登入使用是7005真的帳號登入，帳號如果為在全部設定時變成假資料或其他帳號
     */
    private boolean Login_7005 = false;
    /**
     * 國內期權板新功能登入使用是7005真的帳號登入 0: 顯示登入畫面 1:送出登入
     */
    public int Login_7005_Mode = 0;
    /**
     * 判斷國內期權板是否有提供即時回報
     */
    private boolean EO_PUSH = false;
    /**
     * 是否要呼叫此券商才能使用的CustomList功能
     */
    private boolean CustomList_Show = false;
    /**
     * 選擇權是否要有下空單功能
     */
    private boolean Option_Short = false;
    /**
     * 手機電話登入
     */
    private boolean PNUM = false;
    /**
     * 一般登入預設簽章不要空白
     */
    private boolean SIGNSPACE = true;
    /**
     * 一般登輸入憑證分公司/帳號
     */
    private String keyInBID = null;
    /**
     * Defaults to null like keyInBID, unlike most string fields here, which default to "". A
     * reader of "keyInAC" gets null until a value is set.
     */
    private String keyInAC = null;
    /**
     * 是否開啟一般登入中的憑證註冊功能
     */
    private boolean TWCA_GENKEY = false;
    /**
     * 註冊憑證
     */
    private boolean TWCA_REG = false;
    /**
     * 檢查單一帳號註記
     */
    private boolean TWCA_SINGLE = false;
    /**
     * 第一次登入後是否已產生簽章
     */
    private boolean SIGNFLAG = false;
    /**
     * 統一服務料號,判斷是登入後要先選券商還是直接DL810 true = 選券商後dl810
     */
    private boolean MAM_SINGLE = false;
    private boolean SAVEPW = false;
    /**
     * 公告保留成交
     */
    private boolean KEEP_ORDER = true;
    /**
     * 啟動CA顯示重要通知視窗
     */
    private boolean CA_ACTIVE_MSG = true;
    /**
     * 語音下單代理人資訊
     */
    private String[] VOICE_ORDER_NAME = null;
    /**
     * 語音下單代理人資訊
     */
    private String[] VOICE_ORDER_TEL = null;
    /**
     * 存放一般登入的下拉選單
     */
    private String[] LOGIN_OPTION_DATA = null;
    /**
     * 一般登入服務設定電話
     */
    private String SERVICE_SETUP_TEL = "";
    /**
     * 公告連結TYPE
     */
    private String URL_ORDER_TYPE = "";
    /**
     * 一般登入服務設定狀態:Y=錨定網址，N=參考網址
     */
    private String ORDER_SETUP_STATUS = "";
    /**
     * 一般登入服務設定模式:S=以連線模式，D=離線模式
     */
    private String ORDER_SETUP_MODE = "0";
    /**
     * 一般登入服務設定模式:是否再次收到W9998
     */
    private boolean ORDER_SETUP_FLAG = false;
    /**
     * 判斷舊流程的驗證
     */
    private String APSOURCE = "";
    /**
     * 判斷舊流程的驗證
     */
    private String APID = "";
    /**
     * 判斷舊流程的驗證
     */
    private String APACCOUNT = "";
    /**
     * 證券期貨帳號是否要有連貫(委託成交回報連動)
     */
    private boolean AC_SEQUENCE = false;
    /**
     * 是否啟動重要公告訊息
     */
    private boolean ACTIVE_MSG_ORDER = true;
    /**
     * 是否啟動重要公告訊息
     */
    private boolean ACTIVE_MSG_DEAL = true;
    /**
     * 盤勢分析的連線
     */
    private boolean WLS_INFO = false;
    /**
     * 證券五檔開關
     */
    private boolean SO_ORDER_FIVE_BS = false;
    /**
     * 期貨五檔開關
     */
    private boolean FO_ORDER_FIVE_BS = false;
    private int CA_KEY_SIZE = 1024;
    private boolean LOGIN_CHECKCA = true;
    /**
     * 交易功能關閉
     */
    private boolean Account_TradeMenu = true;
    /**
     * 國內期權輸入單位可切換口數or金額
     */
    private boolean Future_Short = true;
    /**
     * 網路下單憑證交換問題(憑證原序號轉換base64呼叫登入)
     */
    private boolean TWCA_SN_TRANS = false;
    /**
     * 下單密碼以登入密碼註冊金鑰
     */
    private boolean TWCA_GENKEY_LOGINPW = false;
    private boolean TWCA_GENKEY_LOGINPW_BIRTHDAY = false;
    private String NEARBASE_URL = "";
    /**
     * 新技術線圖啟動
     */
    private boolean NEW_TECH_DIAGRAM = false;
    private String[] ACC_QUERY_SAVE = null;
    private boolean STOCK_HIDE_INPUT = true;
    /**
     * 選擇權跟期貨下單一般停損條件市場別代碼
     */
    private String[] ORDER_STOP_MARKETTYPE = null;
    /**
     * 下單密碼規則設定
     */
    private String PW_RULE = "";
    private boolean isEOUseTPWD = false;

    /**
     * 將帳號設定資料打包成 Bundle
     */
    public Bundle toBundle() {
        // A Bundle is a key-value map, so the order of the put calls below has no effect, except
        // that a later put under a key already used replaces the earlier value. Each call builds a
        // new Bundle and leaves this object's fields unchanged.
        Bundle bundle = new Bundle();
        bundle.putString("TPProdID", TPProdID);
        bundle.putString("TPUniqueID", TPUniqueID);
        bundle.putString("simpleSN", simpleSN);
        bundle.putString("TPUniqueAccount", TPUniqueAccount);
        bundle.putBoolean("NeedChackCA", NeedChackCA);
        bundle.putBoolean("PassMothed", PassMothed);
        bundle.putBoolean("enforceLoginType", enforceLoginType);
        bundle.putBoolean("menuBackButton", menuBackButton);
        bundle.putInt("loginType", loginType);
        // loginMode defaults to -1, so an untouched instance stores -1 here.
        bundle.putInt("loginMode", loginMode);
        bundle.putBoolean("autoGetCA", autoGetCA);
        bundle.putBoolean("canGetCA", canGetCA);
        BundleHelper.putValue(bundle, "branch", branch);
        bundle.putString("directoryName", directoryName);
        bundle.putBoolean("TWCA", TWCA);
        bundle.putBoolean("intoInputOrderMode", intoInputOrderMode);
        bundle.putBoolean("multiAccountManage", multiAccountManage);
        bundle.putBoolean("orderTurnStatus", orderTurnStatus);
        bundle.putBoolean("orderVideo", orderVideo);
        bundle.putBoolean("orderVibrate", orderVibrate);
        bundle.putBoolean("dealTurnStatus", dealTurnStatus);
        bundle.putBoolean("dealVideo", dealVideo);
        bundle.putBoolean("dealVibrate", dealVibrate);
        bundle.putBoolean("openGetCA", openGetCA);
        bundle.putBoolean("openStockInfo", openStockInfo);
        bundle.putBoolean("isTPHttpsProtocol", isTPHttpsProtocol);
        bundle.putStringArray("checkTelegram", checkTelegram);
        bundle.putLongArray("beforeSendTime", beforeSendTime);
        bundle.putLong("checkTelegramTime", checkTelegramTime);
        bundle.putBoolean("relogin", relogin);
        bundle.putString("subscribeAccount", subscribeAccount);
        bundle.putString("VAR", VAR);
        bundle.putString("VARCOMM", VARCOMM);
        bundle.putString("HTML", HTML);
        bundle.putString("BSMODE", BSMODE);
        bundle.putBoolean("SMFLAG", SMFLAG);
        bundle.putBoolean("OVERDAY", OVERDAY);
        bundle.putBoolean("ShowBranchName", ShowBranchName);
        bundle.putBoolean("ShowAccName", ShowAccName);
        bundle.putBoolean("CostPrice", CostPrice);
        bundle.putString("filename", filename);
        bundle.putString("headername", headername);
        bundle.putString("securitiesName", securitiesName);
        bundle.putBoolean("MULTI_SECURITIES", MULTI_SECURITIES);
        bundle.putBoolean("securitySingle", securitySingle);
        bundle.putInt("LASTMYVIEW", LASTMYVIEW);
        bundle.putString("W9904", W9904);
        bundle.putString("W9905", W9905);
        bundle.putString("clientIP", clientIP);
        bundle.putBoolean("EMSTATE", EMSTATE);
        bundle.putBoolean("EMORDER_ESTIMATE", EMORDER_ESTIMATE);
        bundle.putBoolean("SEC_OPTION", SEC_OPTION);
        bundle.putBoolean("FO_STOP", FO_STOP);
        bundle.putInt("securitiesAccountLength", securitiesAccountLength);
        bundle.putBoolean("HIDEID", HIDEID);
        bundle.putInt("HIDEID_COUNT", HIDEID_COUNT);
        bundle.putBoolean("HIDEID_REMOVE_ALL", HIDEID_REMOVE_ALL);
        bundle.putBoolean("HIDE_PERSONAL_ID", HIDE_PERSONAL_ID);
        bundle.putBoolean("PW_KEY_LIMIT", PW_KEY_LIMIT);
        bundle.putBoolean("PW_LIMIT", PW_LIMIT);
        bundle.putInt("PW_LIMIT_MIN", PW_LIMIT_MIN);
        bundle.putInt("PW_LIMIT_MAX", PW_LIMIT_MAX);
        bundle.putBoolean("CA_PW_LIMIT", CA_PW_LIMIT);
        bundle.putInt("CA_PW_LIMIT_MIN", CA_PW_LIMIT_MIN);
        bundle.putInt("CA_PW_LIMIT_MAX", CA_PW_LIMIT_MAX);
        bundle.putInt("CA_PW_INPUT_TYPE", CA_PW_INPUT_TYPE);
        bundle.putStringArray("secFunCode", secFunCode);
        bundle.putString("secHeaderName", secHeaderName);
        bundle.putBoolean("isMenuSecFun", isMenuSecFun);
        bundle.putString("inputUserID", inputUserID);
        bundle.putBoolean("isTendyInfo", isTendyInfo);
        bundle.putBoolean("isCAEX", isCAEX);
        bundle.putBoolean("isNEWCG", isNEWCG);
        bundle.putBoolean("multiAccountManage_CAP", multiAccountManage_CAP);
        bundle.putBoolean("isAccountManage", isAccountManage);
        bundle.putBoolean("TWGETCA", TWGETCA);
        bundle.putString("CATYPE", CATYPE);
        bundle.putBoolean("isOPENCA", isOPENCA);
        bundle.putString("MC_Defalut", MC_Defalut);
        bundle.putString("FTIME", FTIME);
        bundle.putBoolean("CAPW", CAPW);
        bundle.putInt("AC_Mode", AC_Mode);
        bundle.putBoolean("PWDMD5", PWDMD5);
        bundle.putBoolean("FO_POPULAR", FO_POPULAR);
        bundle.putString("ORDER_STYLE", ORDER_STYLE);
        bundle.putString("RE_QUERY_FUNC", RE_QUERY_FUNC);
        bundle.putBoolean("FO_ORDER_TOUCH", FO_ORDER_TOUCH);
        bundle.putBoolean("Login_7005", Login_7005);
        bundle.putInt("Login_7005_Mode", Login_7005_Mode);
        bundle.putBoolean("EO_PUSH", EO_PUSH);
        bundle.putBoolean("CustomList_Show", CustomList_Show);
        bundle.putBoolean("Option_Short", Option_Short);
        bundle.putBoolean("PNUM", PNUM);
        bundle.putBoolean("SIGNSPACE", SIGNSPACE);
        bundle.putString("keyInBID", keyInBID);
        bundle.putString("keyInAC", keyInAC);
        bundle.putBoolean("TWCA_GENKEY", TWCA_GENKEY);
        bundle.putBoolean("TWCA_REG", TWCA_REG);
        bundle.putBoolean("TWCA_SINGLE", TWCA_SINGLE);
        bundle.putBoolean("SIGNFLAG", SIGNFLAG);
        bundle.putBoolean("MAM_SINGLE", MAM_SINGLE);
        bundle.putStringArray("ORDER_SETUP_ENABLE", ORDER_SETUP_ENABLE);
        bundle.putStringArray("ORDER_SETUP_PARAM", ORDER_SETUP_PARAM);
        bundle.putStringArray("MARGIN_TYPE_ENABLE", MARGIN_TYPE_ENABLE);
        bundle.putStringArray("MARGIN_TYPE_PARAM", MARGIN_TYPE_PARAM);
        bundle.putBoolean("SAVEPW", SAVEPW);
        bundle.putBoolean("KEEP_ORDER", KEEP_ORDER);
        bundle.putBoolean("CA_ACTIVE_MSG", CA_ACTIVE_MSG);
        // VOICE_ORDER_NAME, VOICE_ORDER_TEL and LOGIN_OPTION_DATA default to null and are passed
        // through as they stand. getStringArray on these keys can return null for an untouched
        // instance.
        bundle.putStringArray("VOICE_ORDER_NAME", VOICE_ORDER_NAME);
        bundle.putStringArray("VOICE_ORDER_TEL", VOICE_ORDER_TEL);
        bundle.putStringArray("LOGIN_OPTION_DATA", LOGIN_OPTION_DATA);
        bundle.putString("SERVICE_SETUP_TEL", SERVICE_SETUP_TEL);
        bundle.putString("URL_ORDER_TYPE", URL_ORDER_TYPE);
        bundle.putStringArray("URL_ORDER_DATA", URL_ORDER_DATA);
        bundle.putString("ORDER_SETUP_STATUS", ORDER_SETUP_STATUS);
        bundle.putString("ORDER_SETUP_MODE", ORDER_SETUP_MODE);
        bundle.putBoolean("ORDER_SETUP_FLAG", ORDER_SETUP_FLAG);
        bundle.putStringArray("HIDE_ACC_QUERY", HIDE_ACC_QUERY);
        bundle.putStringArray("ACCOUNT_AUTO_REQUERY", ACCOUNT_AUTO_REQUERY);
        // These two tables are static, so every bundle built from any instance carries the same
        // shared contents. They belong to no single account object.
        BundleHelper.putStringTable(bundle, "ACCOUNTS_SAVE_SELECT", accountsSaveSelect);
        BundleHelper.putIntegerTable(bundle, "ACCOUNTS_SAVE_SELECT_OLD", accountsSaveSelectOld);
        bundle.putString("APSOURCE", APSOURCE);
        bundle.putString("APID", APID);
        bundle.putString("APACCOUNT", APACCOUNT);
        bundle.putStringArray("TEMPDATA", TEMPDATA);
        bundle.putBoolean("AC_SEQUENCE", AC_SEQUENCE);
        bundle.putBoolean("ACTIVE_MSG_ORDER", ACTIVE_MSG_ORDER);
        bundle.putBoolean("ACTIVE_MSG_DEAL", ACTIVE_MSG_DEAL);
        bundle.putBoolean("WLS_INFO", WLS_INFO);
        bundle.putBoolean("SO_ORDER_FIVE_BS", SO_ORDER_FIVE_BS);
        bundle.putBoolean("FO_ORDER_FIVE_BS", FO_ORDER_FIVE_BS);
        bundle.putInt("CA_KEY_SIZE", CA_KEY_SIZE);
        bundle.putBoolean("LOGIN_CHECKCA", LOGIN_CHECKCA);
        bundle.putBoolean("Account_TradeMenu", Account_TradeMenu);
        bundle.putBoolean("Future_Short", Future_Short);
        bundle.putBoolean("TWCA_SN_TRANS", TWCA_SN_TRANS);
        bundle.putBoolean("TWCA_GENKEY_LOGINPW", TWCA_GENKEY_LOGINPW);
        bundle.putString("NEARBASE_URL", NEARBASE_URL);
        bundle.putBoolean("NEW_TECH_DIAGRAM", NEW_TECH_DIAGRAM);
        bundle.putStringArray("ACC_QUERY_SAVE", ACC_QUERY_SAVE);
        bundle.putBoolean("STOCK_HIDE_INPUT", STOCK_HIDE_INPUT);
        bundle.putStringArray("ORDER_STOP_MARKETTYPE", ORDER_STOP_MARKETTYPE);
        bundle.putString("PW_RULE", PW_RULE);
        bundle.putBoolean("CA_BIRTHDAY", CA_BIRTHDAY);
        bundle.putInt("CA_GENKEY_INPUT_MODE", CA_GENKEY_INPUT_MODE);
        bundle.putBoolean("isEOUseTPWD", isEOUseTPWD);
        bundle.putBoolean("BTN_CADEL_STATE", BTN_CADEL_STATE);
        bundle.putBoolean("BTN_CAUPLOAD_STATE", BTN_CAUPLOAD_STATE);
        bundle.putBoolean("BTN_CADOWNLOAD_STATE", BTN_CADOWNLOAD_STATE);
        bundle.putString("LOGIN_TRY_URL", LOGIN_TRY_URL);
        bundle.putString("HNS_FC_URL", HNS_FC_URL);
        bundle.putString("HNS_ECounter_URL", HNS_ECounter_URL);
        bundle.putInt("FSCA_GENKEY_MODE", FSCA_GENKEY_MODE);
        bundle.putInt("FSCA_GENKEY_HASH", FSCA_GENKEY_HASH);
        bundle.putBoolean("LOGIN_TRY_SHOW", LOGIN_TRY_SHOW);
        bundle.putBoolean("isOldCA", isOldCA);
        bundle.putBoolean("isShowDayTradeMsg", isShowDayTradeMsg);
        bundle.putBoolean("ShowDayTradeInConfirm", ShowDayTradeInConfirm);
        bundle.putString("DayTradeMsgInConfirm", DayTradeMsgInConfirm);
        bundle.putBoolean("Use_New_FSCA_DB", Use_New_FSCA_DB);
        bundle.putBoolean("PRSInfo", PRSInfo);
        bundle.putBoolean("isFIRST_SELL", isFIRST_SELL);
        bundle.putBoolean("isFORCE_FIRST_SELL_FLAG", isFORCE_FIRST_SELL_FLAG);
        bundle.putString("DayTradeFirstSellPic", DayTradeFirstSellPic);
        bundle.putString("DayTradePic", DayTradePic);
        bundle.putBoolean("DAY_TRADE_ANOTHER_TEXT", DAY_TRADE_ANOTHER_TEXT);
        bundle.putBoolean("SHOW_FIRST_SELL_ALERT", SHOW_FIRST_SELL_ALERT);
        bundle.putBoolean("loginOpenAPP", loginOpenAPP);
        bundle.putBoolean("isNEWCGNoGK", isNEWCGNoGK);
        bundle.putBoolean("isTW_GENKEY_ACCOUNT_HIDE", isTW_GENKEY_ACCOUNT_HIDE);
        bundle.putBoolean("isGO_SAVE_TEMP", isGO_SAVE_TEMP);
        bundle.putInt("MULTI_ACCOUNTS_MAX", MULTI_ACCOUNTS_MAX);
        bundle.putBoolean("DELETE_OVER_MAX_ACCOUNTS", DELETE_OVER_MAX_ACCOUNTS);
        BundleHelper.putCityArray(bundle, "securitiesBranchCity", securitiesBranchCity);
        BundleHelper.putValue(bundle, "securitiesBranchInfo", securitiesBranchInfo);
        bundle.putBoolean("isCHTCA", isCHTCA);
        bundle.putBoolean("isCHTCANOGK", isCHTCANOGK);
        bundle.putBoolean("checkOverseasConnectionWithAccount", checkOverseasConnectionWithAccount);
        bundle.putBoolean("hasOverseasAccounts", hasOverseasAccounts);
        bundle.putString("overseasFuturesName", overseasFuturesName);
        bundle.putString("accountOsfTabName", accountOsfTabName);
        bundle.putString("singleBID", singleBID);
        bundle.putString("singleAC", singleAC);
        bundle.putString("phoneIP", phoneIP);
        bundle.putBoolean("isV3Map", isV3Map);
        bundle.putBoolean("subscription_caaply", subscription_caaply);
        bundle.putBoolean("isGenkeyMode", isGenkeyMode);
        bundle.putBoolean("isTrimZero", isTrimZero);
        bundle.putBoolean("isPwShow", isPwShow);
        bundle.putBoolean("isOrderPwShow", isOrderPwShow);
        bundle.putBoolean("use7003Name", use7003Name);
        bundle.putBoolean("use7005Name", use7005Name);
        bundle.putBoolean("isEstimateCost", isEstimateCost);
        bundle.putDouble("charge", charge);
        bundle.putInt("MinCharge", MinCharge);
        bundle.putIntArray("estimateSetting", estimateSetting);
        bundle.putBoolean("forceCleanGOFault", forceCleanGOFault);
        bundle.putBoolean("isORDER_PASSWORD_STATUS_CHANGE", isORDER_PASSWORD_STATUS_CHANGE);
        bundle.putBoolean("isROC_CA_BIRTHDAY", isROC_CA_BIRTHDAY);
        bundle.putBoolean("isFSCAState", isFSCAState);
        bundle.putInt("getNewsCount", getNewsCount);
        bundle.putBoolean("isCGIgnoreBase64", isCGIgnoreBase64);
        bundle.putBoolean("isLongTouchShowPw", isLongTouchShowPw);
        // Keys do not always match field names: productName is stored as "ProductName",
        // hideBirthday as "HIDE_BIRTHDAY", and goSaveMarketType as "GOSaveMarketype". Code that
        // reads this Bundle must use the literal key strings, and renaming a field must not change
        // its key.
        bundle.putString("ProductName", productName);
        bundle.putString("CSKEY", CSKEY);
        bundle.putBoolean("showPersonalInfo", showPersonalInfo);
        bundle.putBoolean("hideUnusePersonalList", hideUnusePersonalList);
        bundle.putBoolean("isUpdateGenkeyBirthday", isUpdateGenkeyBirthday);
        bundle.putBoolean("isFirst_ETF_limit", isFirst_ETF_limit);
        bundle.putBoolean("isMessageAddAccount", isMessageAddAccount);
        bundle.putBoolean("isTrail", isTrail);
        bundle.putBoolean("isXOREncrypt", isXOREncrypt);
        bundle.putBoolean("isActiveBackNew", isActiveBackNew);
        bundle.putBoolean("isVoteDebug", isVoteDebug);
        bundle.putBoolean("isVoteWeb", isVoteWeb);
        bundle.putInt("notTradedClickItemName", notTradedClickItemName);
        bundle.putBoolean("isShowCustomList", isShowCustomList);
        bundle.putInt("dateShowMode", dateShowMode);
        bundle.putBoolean("isShowSOTradeLoanInfo", isShowSOTradeLoanInfo);
        bundle.putInt("FSCA_UPLOAD_PassLengthLimit", FSCA_UPLOAD_PassLengthLimit);
        bundle.putBoolean("isAccountsToPersonalInfo", isAccountsToPersonalInfo);
        bundle.putBoolean("FINGER_TOUCH", FINGER_TOUCH);
        bundle.putBoolean("FINGER_TOUCH_Samsung", FINGER_TOUCH_Samsung);
        bundle.putBoolean("ORDER_VOICE", ORDER_VOICE);
        bundle.putBoolean("MOVE_OLD_CATALBE_TO_NEW_CATABLE", MOVE_OLD_CATALBE_TO_NEW_CATABLE);
        bundle.putBoolean("STOCK_ORDER_BUTTONS", STOCK_ORDER_BUTTONS);
        bundle.putBoolean("LOGIN_COMBINE_ACCOUNT_ID", LOGIN_COMBINE_ACCOUNT_ID);
        bundle.putInt("WearCustomListMode", WearCustomListMode);
        BundleHelper.putStringTable(bundle, "ACCOUNTS_SAVE_SELECT", MapAuctionCode);
        BundleHelper.putStringTable(bundle, "AREA_CODE", areaList);
        BundleHelper.putStringTable(bundle, "ACCOUNTS_SAVED_DATE", ACCOUNTS_SAVED_DATE);
        bundle.putBoolean("isAccountSaveDatePeriod", isAccountSaveDatePeriod);
        bundle.putBoolean("LOGIN_PW_LIMIT", LOGIN_PW_LIMIT);
        bundle.putInt("LOGIN_PW_LIMIT_MIN", LOGIN_PW_LIMIT_MIN);
        bundle.putInt("LOGIN_PW_LIMIT_MAX", LOGIN_PW_LIMIT_MAX);
        bundle.putBoolean("isW7006", isW7006);
        bundle.putBoolean("FUNTINVEST_ENABLE", FUNTINVEST_ENABLE);
        bundle.putBoolean("isPayExplain", isPayExplain);
        bundle.putBoolean("isUSE_W9907_SYNC", isUSE_W9907_SYNC);
        bundle.putBoolean("isUSE_W9907_AUTOSYNC", isUSE_W9907_AUTOSYNC);
        bundle.putBoolean("is_ETF_Goup", is_ETF_Goup);
        bundle.putBoolean("SCREEN_ON", SCREEN_ON);
        bundle.putBoolean("isShowMPMsg", isShowMPMsg);
        bundle.putBoolean("isOnlyShowPersonalInfo", isOnlyShowPersonalInfo);
        bundle.putString("CTY_ELECBILL_URL", CTY_ELECBILL_URL);
        bundle.putBoolean("isCTY_Token", isCTY_Token);
        bundle.putString("CTYTokenUrl", CTYTokenUrl);
        bundle.putBoolean("TWCA_GENKEY_LOGINPW_BIRTHDAY", TWCA_GENKEY_LOGINPW_BIRTHDAY);
        bundle.putString("CTY_SignOnlineUrl", CTY_SignOnlineUrl);
        bundle.putString("CTY_EditProfileUrl", CTY_EditProfileUrl);
        bundle.putString("CTY_OrderServiceUrl", CTY_OrderServiceUrl);
        // goSaveMarketType is static, so this is the one value shared by every instance. Its key
        // spelling differs from the field name.
        bundle.putString("GOSaveMarketype", goSaveMarketType);
        bundle.putString("ESUN_NewsUrl", ESUN_NewsUrl);
        bundle.putString("ESUN_forgetMPUrl", ESUN_forgetMPUrl);
        bundle.putBoolean("isFIRST_BUY", isFIRST_BUY);
        bundle.putBoolean("SHOW_FIRST_BUY_ALERT", SHOW_FIRST_BUY_ALERT);
        bundle.putBoolean("ACTIVE_POP_MSG", ACTIVE_POP_MSG);
        bundle.putInt("ACTIVE_POP_MSG_DURATION", ACTIVE_POP_MSG_DURATION);
        bundle.putBoolean("IS_SHOW_ALERT_ROOT_MSG", IS_SHOW_ALERT_ROOT_MSG);
        // These values come from process-wide getInstance() calls rather than from this object's
        // fields. Two bundles built one after the other reflect whatever state those singletons
        // hold at each call.
        bundle.putParcelable("TickInfoUtil", TickInfoUtil.getInstance());
        bundle.putParcelable("Message", Message.getInstance());
        bundle.putInt("DEFAULT_AUTO_LOGOUT_INDEX", DEFAULT_AUTO_LOGOUT_INDEX);
        bundle.putStringArray("autoLogoutItem", autoLogoutItem);
        bundle.putLongArray("autoLogoutTime", autoLogoutTime);
        bundle.putBoolean("hasSellStockForRepayment", hasSellStockForRepayment);
        bundle.putString("urlcallappCode", urlcallappCode);
        bundle.putString("urlcallappPARAM", urlcallappPARAM);
        // These stored keys drop the field's "is" prefix. Read them back as
        // "CloundnotdownAfterEditorAdd" and "FromEditorAdd".
        bundle.putBoolean("CloundnotdownAfterEditorAdd", isCloundnotdownAfterEditorAdd);
        bundle.putBoolean("FromEditorAdd", isFromEditorAdd);
        bundle.putBoolean("SALE_TEL_ORDER", SALE_TEL_ORDER);
        bundle.putString("FBS_robot_url", FBS_robot_url);
        bundle.putString("CHKCODE", CHKCODE);
        bundle.putString("ServerCHKCODE", ServerCHKCODE);
        bundle.putBoolean("MatchWithCHKCODE", MatchWithCHKCODE);
        bundle.putBoolean("checkSubBrokerageAccount", checkSubBrokerageAccount);
        bundle.putBoolean("disableTelOrder", disableTelOrder);
        bundle.putLong("intoBGTime", intoBGTime);
        bundle.putBoolean("intoBG", intoBG);
        bundle.putBoolean("show_withdraw_MSG", show_withdraw_MSG);
        bundle.putString("CaTypeForOrder", CaTypeForOrder);
        bundle.putBoolean("needShowPriceText", needShowPriceText);
        bundle.putBoolean("needShowAlertText", needShowAlertText);
        bundle.putBoolean("isNewActiveMessage", isNewActiveMessage);
        bundle.putString("forwardFuncId", forwardFuncId);
        bundle.putBoolean("isUseCustomFonts", isUseCustomFonts);
        BundleHelper.putIdTable(bundle, "FOIDTRAN", FOIDTRAN);
        bundle.putBoolean("FO_ORDER_TOUCH_FUTURES", FO_ORDER_TOUCH_FUTURES);
        bundle.putBoolean("FO_ORDER_TOUCH_OPTION", FO_ORDER_TOUCH_OPTION);
        bundle.putBoolean("STOCK_FO_FUTURE_ORDER_BUTTONS", STOCK_FO_FUTURE_ORDER_BUTTONS);
        bundle.putBoolean("STOCK_FO_OPTION_ORDER_BUTTONS", STOCK_FO_OPTION_ORDER_BUTTONS);
        bundle.putBoolean("STOCK_EO_ORDER_BUTTONS", STOCK_EO_ORDER_BUTTONS);
        bundle.putBoolean("HIDE_BIRTHDAY", hideBirthday);
        bundle.putBoolean("showConfirmViewSwitch", showConfirmViewSwitch);
        bundle.putBoolean("openStockMatching", openStockMatching);
        bundle.putBoolean("isUsingAccountsV2", isUsingAccountsV2);
        bundle.putInt("HALF_TRANSPARENT_TIME", HALF_TRANSPARENT_TIME);
        bundle.putInt("HALF_TRANSPARENT_TIME_DEAL", HALF_TRANSPARENT_TIME_DEAL);
        bundle.putBoolean("dontCheckCADate", dontCheckCADate);
        bundle.putStringArray("dontConnectList", dontConnectList);
        bundle.putStringArray("ipxMap", ipxMap);
        bundle.putBoolean("enableFakeAppValidate", enableFakeAppValidate);
        bundle.putBoolean("isLoginPwdExpired", isLoginPwdExpired);
        bundle.putBoolean("newAccountPopupWindow", newAccountPopupWindow);
        bundle.putBoolean("sendCostExplanationLog", sendCostExplanationLog);
        bundle.putBoolean("openOddLotTrading", openOddLotTrading);
        bundle.putBoolean("openFlagView", openFlagView);
        bundle.putBoolean("isSHOW_Permission_Description", isSHOW_Permission_Description);
        bundle.putBoolean("isScreenshotSetting", isScreenshotSetting);
        bundle.putString("changePassWordState", changePassWordState);
        bundle.putBoolean("isOpenWarning_US", isOpenWarning_US);
        bundle.putBoolean("isVIPconnect", isVIPconnect);
        bundle.putBoolean("enableVIP", enableVIP);
        bundle.putBoolean("muitiFinger", muitiFinger);
        bundle.putBoolean("isSoOpenSmartorder", isSoOpenSmartorder);
        bundle.putBoolean("isFoOpenSmartorder", isFoOpenSmartorder);
        bundle.putBoolean("FBS_OpenOTP", FBS_OpenOTP);
        bundle.putBoolean("HNS_OpenOTP", HNS_OpenOTP);
        bundle.putString("otpAuthNotesText", otpAuthNotesText);
        bundle.putString("otpAuthNotes2Text", otpAuthNotes2Text);
        bundle.putString("CAAPPLY_MSG", CAAPPLY_MSG);
        return bundle;
    }
}
