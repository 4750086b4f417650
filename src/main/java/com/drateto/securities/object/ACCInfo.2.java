package com.drateto.securities.object;
import android.os.Bundle;
import android.os.Parcelable;

import com.drateto.securities.utility.BundleHelper;
import com.drateto.securities.utility.TickInfoUtil;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Settings and flags for one login session, carried between components as a Bundle. The three
 * static fields are shared by every instance, so restoring any one instance replaces them for all
 * of them.
 */
public class ACCInfo implements Serializable, Parcelable {
    public static String goSaveMarketType;
    /**
     * Static and shared. readFromBundle swaps in the table from the Bundle only when that key is
     * present. Otherwise the existing contents stay as they are.
     */
    public static Hashtable<String, String> accountsSaveSelect = new Hashtable<String, String>();
    public static Hashtable<String, Integer> accountsSaveSelectOld = new Hashtable<String, Integer>();
    private boolean NeedChackCA = true;
    private boolean PassMothed = true;
    private boolean enforceLoginType = false;
    private boolean menuBackButton = false;
    /**
     * Starts at -1 here, but readFromBundle sets it to 0 when "loginMode" is missing, because
     * Bundle.getInt returns 0 for an absent key.
     */
    private int loginMode = -1;
    private boolean autoGetCA = false;
    private boolean canGetCA = true;
    private boolean TWCA = false;
    private boolean intoInputOrderMode = false;
    private boolean multiAccountManage = false;
    private boolean orderTurnStatus = true;
    private boolean dealTurnStatus = true;
    private boolean openGetCA = false;
    private String VAR = "";
    private String VARCOMM = "";
    private String HTML = "";
    private String BSMODE = "0";
    private boolean SMFLAG = false;
    private boolean OVERDAY = false;
    private boolean ShowBranchName = false;
    private boolean ShowAccName = false;
    private boolean CostPrice = false;
    private boolean MULTI_SECURITIES = false;
    private boolean securitySingle = true;
    private int LASTMYVIEW = 0;
    private String W9904 = "N";
    private String W9905 = "N";
    private boolean EMORDER_ESTIMATE = false;
    private boolean EMSTATE = false;
    private boolean SEC_OPTION = false;
    private boolean FO_STOP = false;
    /**
     * This default of 7, like every initializer in this list, lasts only until readFromBundle
     * runs. A missing key then sets the field to 0, false or null.
     */
    private int securitiesAccountLength = 7;
    private boolean HIDEID = false;
    public int HIDEID_COUNT = 4;
    public boolean HIDEID_REMOVE_ALL = false;
    private boolean HIDE_PERSONAL_ID = false;
    private boolean PW_KEY_LIMIT = true;
    private boolean PW_LIMIT = false;
    private int PW_LIMIT_MIN = 6;
    private int PW_LIMIT_MAX = 10;
    private boolean CA_PW_LIMIT = false;
    private int CA_PW_LIMIT_MIN = 6;
    private int CA_PW_LIMIT_MAX = 10;
    private int CA_PW_INPUT_TYPE = 0;
    private boolean isMenuSecFun = false;
    private String inputUserID = "";
    private boolean isTendyInfo = false;
    private boolean isCAEX = false;
    private boolean isNEWCG = false;
    private boolean multiAccountManage_CAP = false;
    private boolean isAccountManage = true;
    private boolean TWGETCA = true;
    private String CATYPE = "F";
    private boolean isOPENCA = false;
    private String MC_Defalut = "01";
    private String FTIME = "";
    private boolean CAPW = true;
    public int AC_Mode = 2;
    private boolean PWDMD5 = false;
    private boolean FO_POPULAR = false;
    private String ORDER_STYLE = "";
    private String RE_QUERY_FUNC = "";
    private boolean FO_ORDER_TOUCH = false;
    private boolean Login_7005 = false;
    public int Login_7005_Mode = 0;
    private boolean EO_PUSH = false;
    private boolean CustomList_Show = false;
    private boolean Option_Short = false;
    private boolean PNUM = false;
    private boolean SIGNSPACE = true;
    private String keyInBID = null;
    private String keyInAC = null;
    private boolean TWCA_GENKEY = false;
    private boolean TWCA_REG = false;
    private boolean TWCA_SINGLE = false;
    private boolean SIGNFLAG = false;
    private boolean MAM_SINGLE = false;
    private boolean SAVEPW = false;
    private boolean KEEP_ORDER = true;
    private boolean CA_ACTIVE_MSG = true;
    private String[] VOICE_ORDER_NAME = null;
    private String[] VOICE_ORDER_TEL = null;
    private String[] LOGIN_OPTION_DATA = null;
    private String SERVICE_SETUP_TEL = "";
    private String URL_ORDER_TYPE = "";
    private String ORDER_SETUP_STATUS = "";
    private String ORDER_SETUP_MODE = "0";
    private boolean ORDER_SETUP_FLAG = false;
    private String APSOURCE = "";
    private String APID = "";
    private String APACCOUNT = "";
    private boolean AC_SEQUENCE = false;
    private boolean ACTIVE_MSG_ORDER = true;
    private boolean ACTIVE_MSG_DEAL = true;
    private boolean WLS_INFO = false;
    private boolean SO_ORDER_FIVE_BS = false;
    private boolean FO_ORDER_FIVE_BS = false;
    /**
     * After readFromBundle this is 0, not 1024, if "CA_KEY_SIZE" was never written to the Bundle.
     */
    private int CA_KEY_SIZE = 1024;
    private boolean LOGIN_CHECKCA = true;
    private boolean Account_TradeMenu = true;
    private boolean Future_Short = true;
    private boolean TWCA_SN_TRANS = false;
    private boolean TWCA_GENKEY_LOGINPW = false;
    private boolean TWCA_GENKEY_LOGINPW_BIRTHDAY = false;
    private String NEARBASE_URL = "";
    private boolean NEW_TECH_DIAGRAM = false;
    private String[] ACC_QUERY_SAVE = null;
    private boolean STOCK_HIDE_INPUT = true;
    private String[] ORDER_STOP_MARKETTYPE = null;
    private String PW_RULE = "";
    private boolean isEOUseTPWD = false;

    /**
     * Restores every field from a Bundle written with the same keys. The single-argument getters
     * return false, 0 or null for a missing key, whatever the field initializer says. So a Bundle
     * lacking a key resets that field instead of keeping its current value. Only the getters given
     * an explicit default near the end, and the two null-checked static tables, keep a chosen
     * value when the key is absent.
     */
    public void readFromBundle(final Bundle bundle) {
        TPProdID = bundle.getString("TPProdID");
        TPUniqueID = bundle.getString("TPUniqueID");
        simpleSN = bundle.getString("simpleSN");
        TPUniqueAccount = bundle.getString("TPUniqueAccount");
        // NeedChackCA, PassMothed, orderTurnStatus, dealTurnStatus and the other fields declared
        // true become false here when their key is missing.
        NeedChackCA = bundle.getBoolean("NeedChackCA");
        PassMothed = bundle.getBoolean("PassMothed");
        enforceLoginType = bundle.getBoolean("enforceLoginType");
        menuBackButton = bundle.getBoolean("menuBackButton");
        loginType = bundle.getInt("loginType");
        loginMode = bundle.getInt("loginMode");
        autoGetCA = bundle.getBoolean("autoGetCA");
        canGetCA = bundle.getBoolean("canGetCA");
        // Branch data, branch cities and string tables are not plain Bundle types, so they go
        // through BundleHelper with their own key.
        branch = BundleHelper.getBranchData(bundle, "branch");
        directoryName = bundle.getString("directoryName");
        TWCA = bundle.getBoolean("TWCA");
        intoInputOrderMode = bundle.getBoolean("intoInputOrderMode");
        multiAccountManage = bundle.getBoolean("multiAccountManage");
        orderTurnStatus = bundle.getBoolean("orderTurnStatus");
        orderVideo = bundle.getBoolean("orderVideo");
        orderVibrate = bundle.getBoolean("orderVibrate");
        dealTurnStatus = bundle.getBoolean("dealTurnStatus");
        dealVideo = bundle.getBoolean("dealVideo");
        dealVibrate = bundle.getBoolean("dealVibrate");
        openGetCA = bundle.getBoolean("openGetCA");
        openStockInfo = bundle.getBoolean("openStockInfo");
        isTPHttpsProtocol = bundle.getBoolean("isTPHttpsProtocol");
        // Array getters return null for a missing key. Code that reads these arrays has to handle
        // null as well as empty.
        checkTelegram = bundle.getStringArray("checkTelegram");
        beforeSendTime = bundle.getLongArray("beforeSendTime");
        checkTelegramTime = bundle.getLong("checkTelegramTime");
        relogin = bundle.getBoolean("relogin");
        subscribeAccount = bundle.getString("subscribeAccount");
        VAR = bundle.getString("VAR");
        VARCOMM = bundle.getString("VARCOMM");
        HTML = bundle.getString("HTML");
        BSMODE = bundle.getString("BSMODE");
        SMFLAG = bundle.getBoolean("SMFLAG");
        OVERDAY = bundle.getBoolean("OVERDAY");
        ShowBranchName = bundle.getBoolean("ShowBranchName");
        ShowAccName = bundle.getBoolean("ShowAccName");
        CostPrice = bundle.getBoolean("CostPrice");
        filename = bundle.getString("filename");
        headername = bundle.getString("headername");
        securitiesName = bundle.getString("securitiesName");
        MULTI_SECURITIES = bundle.getBoolean("MULTI_SECURITIES");
        securitySingle = bundle.getBoolean("securitySingle");
        LASTMYVIEW = bundle.getInt("LASTMYVIEW");
        W9904 = bundle.getString("W9904");
        W9905 = bundle.getString("W9905");
        clientIP = bundle.getString("clientIP");
        EMSTATE = bundle.getBoolean("EMSTATE");
        EMORDER_ESTIMATE = bundle.getBoolean("EMORDER_ESTIMATE");
        SEC_OPTION = bundle.getBoolean("SEC_OPTION");
        FO_STOP = bundle.getBoolean("FO_STOP");
        securitiesAccountLength = bundle.getInt("securitiesAccountLength");
        HIDEID = bundle.getBoolean("HIDEID");
        HIDEID_COUNT = bundle.getInt("HIDEID_COUNT");
        HIDEID_REMOVE_ALL = bundle.getBoolean("HIDEID_REMOVE_ALL");
        HIDE_PERSONAL_ID = bundle.getBoolean("HIDE_PERSONAL_ID");
        PW_KEY_LIMIT = bundle.getBoolean("PW_KEY_LIMIT");
        PW_LIMIT = bundle.getBoolean("PW_LIMIT");
        PW_LIMIT_MIN = bundle.getInt("PW_LIMIT_MIN");
        PW_LIMIT_MAX = bundle.getInt("PW_LIMIT_MAX");
        CA_PW_LIMIT = bundle.getBoolean("CA_PW_LIMIT");
        CA_PW_LIMIT_MIN = bundle.getInt("CA_PW_LIMIT_MIN");
        CA_PW_LIMIT_MAX = bundle.getInt("CA_PW_LIMIT_MAX");
        CA_PW_INPUT_TYPE = bundle.getInt("CA_PW_INPUT_TYPE");
        secFunCode = bundle.getStringArray("secFunCode");
        secHeaderName = bundle.getString("secHeaderName");
        isMenuSecFun = bundle.getBoolean("isMenuSecFun");
        inputUserID = bundle.getString("inputUserID");
        isTendyInfo = bundle.getBoolean("isTendyInfo");
        isCAEX = bundle.getBoolean("isCAEX");
        isNEWCG = bundle.getBoolean("isNEWCG");
        multiAccountManage_CAP = bundle.getBoolean("multiAccountManage_CAP");
        isAccountManage = bundle.getBoolean("isAccountManage");
        TWGETCA = bundle.getBoolean("TWGETCA");
        CATYPE = bundle.getString("CATYPE");
        isOPENCA = bundle.getBoolean("isOPENCA");
        MC_Defalut = bundle.getString("MC_Defalut");
        FTIME = bundle.getString("FTIME");
        CAPW = bundle.getBoolean("CAPW");
        AC_Mode = bundle.getInt("AC_Mode");
        PWDMD5 = bundle.getBoolean("PWDMD5");
        FO_POPULAR = bundle.getBoolean("FO_POPULAR");
        ORDER_STYLE = bundle.getString("ORDER_STYLE");
        RE_QUERY_FUNC = bundle.getString("RE_QUERY_FUNC");
        FO_ORDER_TOUCH = bundle.getBoolean("FO_ORDER_TOUCH");
        Login_7005 = bundle.getBoolean("Login_7005");
        Login_7005_Mode = bundle.getInt("Login_7005_Mode");
        EO_PUSH = bundle.getBoolean("EO_PUSH");
        CustomList_Show = bundle.getBoolean("CustomList_Show");
        Option_Short = bundle.getBoolean("Option_Short");
        PNUM = bundle.getBoolean("PNUM");
        SIGNSPACE = bundle.getBoolean("SIGNSPACE");
        keyInBID = bundle.getString("keyInBID");
        keyInAC = bundle.getString("keyInAC");
        TWCA_GENKEY = bundle.getBoolean("TWCA_GENKEY");
        TWCA_REG = bundle.getBoolean("TWCA_REG");
        TWCA_SINGLE = bundle.getBoolean("TWCA_SINGLE");
        SIGNFLAG = bundle.getBoolean("SIGNFLAG");
        MAM_SINGLE = bundle.getBoolean("MAM_SINGLE");
        ORDER_SETUP_ENABLE = bundle.getStringArray("ORDER_SETUP_ENABLE");
        ORDER_SETUP_PARAM = bundle.getStringArray("ORDER_SETUP_PARAM");
        MARGIN_TYPE_ENABLE = bundle.getStringArray("MARGIN_TYPE_ENABLE");
        MARGIN_TYPE_PARAM = bundle.getStringArray("MARGIN_TYPE_PARAM");
        SAVEPW = bundle.getBoolean("SAVEPW");
        KEEP_ORDER = bundle.getBoolean("KEEP_ORDER");
        CA_ACTIVE_MSG = bundle.getBoolean("CA_ACTIVE_MSG");
        VOICE_ORDER_NAME = bundle.getStringArray("VOICE_ORDER_NAME");
        VOICE_ORDER_TEL = bundle.getStringArray("VOICE_ORDER_TEL");
        LOGIN_OPTION_DATA = bundle.getStringArray("LOGIN_OPTION_DATA");
        SERVICE_SETUP_TEL = bundle.getString("SERVICE_SETUP_TEL");
        URL_ORDER_TYPE = bundle.getString("URL_ORDER_TYPE");
        URL_ORDER_DATA = bundle.getStringArray("URL_ORDER_DATA");
        ORDER_SETUP_STATUS = bundle.getString("ORDER_SETUP_STATUS");
        ORDER_SETUP_MODE = bundle.getString("ORDER_SETUP_MODE");
        ORDER_SETUP_FLAG = bundle.getBoolean("ORDER_SETUP_FLAG");
        HIDE_ACC_QUERY = bundle.getStringArray("HIDE_ACC_QUERY");
        ACCOUNT_AUTO_REQUERY = bundle.getStringArray("ACCOUNT_AUTO_REQUERY");

        // This local has the same name as the static field. That is why the assignment below must
        // qualify it with ACCInfo; an unqualified name would assign the local to itself and leave
        // the shared table untouched.
        java.util.Hashtable<String, String> accountsSaveSelect = BundleHelper.getStringTable(bundle, "ACCOUNTS_SAVE_SELECT");
        // A null result leaves the previous static table in place instead of clearing it.
        if (accountsSaveSelect != null)
            ACCInfo.accountsSaveSelect = accountsSaveSelect;

        // Same rule as the table above. The ACCInfo qualifier is required because the local
        // shadows the static field, and a null result leaves the old table in place.
        java.util.Hashtable<String, Integer> accountsSaveSelectOld = BundleHelper.getIntegerTable(bundle, "ACCOUNTS_SAVE_SELECT_OLD");
        if (accountsSaveSelectOld != null)
            ACCInfo.accountsSaveSelectOld = accountsSaveSelectOld;

        APSOURCE = bundle.getString("APSOURCE");
        APID = bundle.getString("APID");
        APACCOUNT = bundle.getString("APACCOUNT");
        TEMPDATA = bundle.getStringArray("TEMPDATA");
        AC_SEQUENCE = bundle.getBoolean("AC_SEQUENCE");
        ACTIVE_MSG_ORDER = bundle.getBoolean("ACTIVE_MSG_ORDER");
        ACTIVE_MSG_DEAL = bundle.getBoolean("ACTIVE_MSG_DEAL");
        WLS_INFO = bundle.getBoolean("WLS_INFO");
        SO_ORDER_FIVE_BS = bundle.getBoolean("SO_ORDER_FIVE_BS");
        FO_ORDER_FIVE_BS = bundle.getBoolean("FO_ORDER_FIVE_BS");
        CA_KEY_SIZE = bundle.getInt("CA_KEY_SIZE");
        LOGIN_CHECKCA = bundle.getBoolean("LOGIN_CHECKCA");
        Account_TradeMenu = bundle.getBoolean("Account_TradeMenu");
        Future_Short = bundle.getBoolean("Future_Short");
        TWCA_SN_TRANS = bundle.getBoolean("TWCA_SN_TRANS");
        TWCA_GENKEY_LOGINPW = bundle.getBoolean("TWCA_GENKEY_LOGINPW");
        NEARBASE_URL = bundle.getString("NEARBASE_URL");
        NEW_TECH_DIAGRAM = bundle.getBoolean("NEW_TECH_DIAGRAM");
        ACC_QUERY_SAVE = bundle.getStringArray("ACC_QUERY_SAVE");
        STOCK_HIDE_INPUT = bundle.getBoolean("STOCK_HIDE_INPUT");
        ORDER_STOP_MARKETTYPE = bundle.getStringArray("ORDER_STOP_MARKETTYPE");
        PW_RULE = bundle.getString("PW_RULE");
        CA_BIRTHDAY = bundle.getBoolean("CA_BIRTHDAY");
        CA_GENKEY_INPUT_MODE = bundle.getInt("CA_GENKEY_INPUT_MODE");
        isEOUseTPWD = bundle.getBoolean("isEOUseTPWD");
        BTN_CADEL_STATE = bundle.getBoolean("BTN_CADEL_STATE");
        BTN_CAUPLOAD_STATE = bundle.getBoolean("BTN_CAUPLOAD_STATE");
        BTN_CADOWNLOAD_STATE = bundle.getBoolean("BTN_CADOWNLOAD_STATE");
        LOGIN_TRY_URL = bundle.getString("LOGIN_TRY_URL");
        HNS_FC_URL = bundle.getString("HNS_FC_URL");
        HNS_ECounter_URL = bundle.getString("HNS_ECounter_URL");
        FSCA_GENKEY_MODE = bundle.getInt("FSCA_GENKEY_MODE");
        FSCA_GENKEY_HASH = bundle.getInt("FSCA_GENKEY_HASH");
        LOGIN_TRY_SHOW = bundle.getBoolean("LOGIN_TRY_SHOW");
        isOldCA = bundle.getBoolean("isOldCA");
        isShowDayTradeMsg = bundle.getBoolean("isShowDayTradeMsg");
        ShowDayTradeInConfirm = bundle.getBoolean("ShowDayTradeInConfirm");
        DayTradeMsgInConfirm = bundle.getString("DayTradeMsgInConfirm");
        Use_New_FSCA_DB = bundle.getBoolean("Use_New_FSCA_DB");
        PRSInfo = bundle.getBoolean("PRSInfo");
        isFIRST_SELL = bundle.getBoolean("isFIRST_SELL");
        isFORCE_FIRST_SELL_FLAG = bundle.getBoolean("isFORCE_FIRST_SELL_FLAG");
        DayTradeFirstSellPic = bundle.getString("DayTradeFirstSellPic");
        DayTradePic = bundle.getString("DayTradePic");
        DAY_TRADE_ANOTHER_TEXT = bundle.getBoolean("DAY_TRADE_ANOTHER_TEXT");
        SHOW_FIRST_SELL_ALERT = bundle.getBoolean("SHOW_FIRST_SELL_ALERT");
        loginOpenAPP = bundle.getBoolean("loginOpenAPP");
        isNEWCGNoGK = bundle.getBoolean("isNEWCGNoGK");
        isTW_GENKEY_ACCOUNT_HIDE = bundle.getBoolean("isTW_GENKEY_ACCOUNT_HIDE");
        isGO_SAVE_TEMP = bundle.getBoolean("isGO_SAVE_TEMP");
        MULTI_ACCOUNTS_MAX = bundle.getInt("MULTI_ACCOUNTS_MAX");
        DELETE_OVER_MAX_ACCOUNTS = bundle.getBoolean("DELETE_OVER_MAX_ACCOUNTS");
        securitiesBranchCity = BundleHelper.getBranchCities(bundle, "securitiesBranchCity");
        securitiesBranchInfo = BundleHelper.getBranchData(bundle, "securitiesBranchInfo");
        isCHTCA = bundle.getBoolean("isCHTCA");
        isCHTCANOGK = bundle.getBoolean("isCHTCANOGK");
        checkOverseasConnectionWithAccount = bundle.getBoolean("checkOverseasConnectionWithAccount");
        hasOverseasAccounts = bundle.getBoolean("hasOverseasAccounts");
        overseasFuturesName = bundle.getString("overseasFuturesName");
        accountOsfTabName = bundle.getString("accountOsfTabName");
        singleBID = bundle.getString("singleBID");
        singleAC = bundle.getString("singleAC");
        phoneIP = bundle.getString("phoneIP");
        isV3Map = bundle.getBoolean("isV3Map");
        subscription_caaply = bundle.getBoolean("subscription_caaply");
        isGenkeyMode = bundle.getBoolean("isGenkeyMode");
        isTrimZero = bundle.getBoolean("isTrimZero");
        isPwShow = bundle.getBoolean("isPwShow");
        isOrderPwShow = bundle.getBoolean("isOrderPwShow");
        use7003Name = bundle.getBoolean("use7003Name");
        use7005Name = bundle.getBoolean("use7005Name");
        isEstimateCost = bundle.getBoolean("isEstimateCost");
        isORDER_PASSWORD_STATUS_CHANGE = bundle.getBoolean("isORDER_PASSWORD_STATUS_CHANGE");
        isROC_CA_BIRTHDAY = bundle.getBoolean("isROC_CA_BIRTHDAY");
        isFSCAState = bundle.getBoolean("isFSCAState");
        isLongTouchShowPw = bundle.getBoolean("isLongTouchShowPw");
        // getDouble returns 0.0 for a missing key, and getInt gives MinCharge 0, so any cost
        // estimate built from these two values starts from zero.
        charge = bundle.getDouble("charge");
        MinCharge = bundle.getInt("MinCharge");
        estimateSetting = bundle.getIntArray("estimateSetting");
        forceCleanGOFault = bundle.getBoolean("forceCleanGOFault");
        getNewsCount = bundle.getInt("getNewsCount");
        isCGIgnoreBase64 = bundle.getBoolean("isCGIgnoreBase64");
        // The key is "ProductName" with a capital P, unlike the field name. It must match, letter
        // for letter, whatever wrote the Bundle.
        productName = bundle.getString("ProductName");
        CSKEY = bundle.getString("CSKEY");
        showPersonalInfo = bundle.getBoolean("showPersonalInfo");
        hideUnusePersonalList = bundle.getBoolean("hideUnusePersonalList");
        isUpdateGenkeyBirthday = bundle.getBoolean("isUpdateGenkeyBirthday");
        isFirst_ETF_limit = bundle.getBoolean("isFirst_ETF_limit");
        isMessageAddAccount = bundle.getBoolean("isMessageAddAccount");
        isTrail = bundle.getBoolean("isTrail");
        isXOREncrypt = bundle.getBoolean("isXOREncrypt");
        isActiveBackNew = bundle.getBoolean("isActiveBackNew");
        isVoteDebug = bundle.getBoolean("isVoteDebug");
        isVoteWeb = bundle.getBoolean("isVoteWeb");
        notTradedClickItemName = bundle.getInt("notTradedClickItemName");
        isShowCustomList = bundle.getBoolean("isShowCustomList");
        dateShowMode = bundle.getInt("dateShowMode");
        isShowSOTradeLoanInfo = bundle.getBoolean("isShowSOTradeLoanInfo");
        FSCA_UPLOAD_PassLengthLimit = bundle.getInt("FSCA_UPLOAD_PassLengthLimit");
        isAccountsToPersonalInfo = bundle.getBoolean("isAccountsToPersonalInfo");
        FINGER_TOUCH = bundle.getBoolean("FINGER_TOUCH");
        FINGER_TOUCH_Samsung = bundle.getBoolean("FINGER_TOUCH_Samsung");
        ORDER_VOICE = bundle.getBoolean("ORDER_VOICE");
        MOVE_OLD_CATALBE_TO_NEW_CATABLE = bundle.getBoolean("MOVE_OLD_CATALBE_TO_NEW_CATABLE");
        STOCK_ORDER_BUTTONS = bundle.getBoolean("STOCK_ORDER_BUTTONS");
        LOGIN_COMBINE_ACCOUNT_ID = bundle.getBoolean("LOGIN_COMBINE_ACCOUNT_ID");
        // The key names differ from the field names here: areaList is stored under "AREA_CODE".
        MapAuctionCode = BundleHelper.getStringTable(bundle, "MapAuctionCode");
        areaList = BundleHelper.getStringTable(bundle, "AREA_CODE");
        ACCOUNTS_SAVED_DATE = BundleHelper.getStringTable(bundle, "ACCOUNTS_SAVED_DATE");
        isAccountSaveDatePeriod = bundle.getBoolean("isAccountSaveDatePeriod");
        LOGIN_PW_LIMIT_MIN = bundle.getInt("LOGIN_PW_LIMIT_MIN");
        LOGIN_PW_LIMIT_MAX = bundle.getInt("LOGIN_PW_LIMIT_MAX");
        isW7006 = bundle.getBoolean("isW7006");
        FUNTINVEST_ENABLE = bundle.getBoolean("FUNTINVEST_ENABLE");
        isPayExplain = bundle.getBoolean("isPayExplain");
        isUSE_W9907_SYNC = bundle.getBoolean("isUSE_W9907_SYNC");
        isUSE_W9907_AUTOSYNC = bundle.getBoolean("isUSE_W9907_AUTOSYNC");
        is_ETF_Goup = bundle.getBoolean("is_ETF_Goup");
        SCREEN_ON = bundle.getBoolean("SCREEN_ON");
        isShowMPMsg = bundle.getBoolean("isShowMPMsg");
        isOnlyShowPersonalInfo = bundle.getBoolean("isOnlyShowPersonalInfo");
        CTY_ELECBILL_URL = bundle.getString("CTY_ELECBILL_URL");
        isCTY_Token = bundle.getBoolean("isCTY_Token");
        CTYTokenUrl = bundle.getString("CTYTokenUrl");
        // Read separately from TWCA_GENKEY_LOGINPW above. A missing key still sets it to false.
        TWCA_GENKEY_LOGINPW_BIRTHDAY = bundle.getBoolean("TWCA_GENKEY_LOGINPW_BIRTHDAY");
        CTY_SignOnlineUrl = bundle.getString("CTY_SignOnlineUrl");
        CTY_EditProfileUrl = bundle.getString("CTY_EditProfileUrl");
        CTY_OrderServiceUrl = bundle.getString("CTY_OrderServiceUrl");
        // This assigns the static field directly with no null check. A Bundle without
        // "GOSaveMarketype" sets it to null for every instance. The key spelling must stay exactly
        // as written.
        goSaveMarketType = bundle.getString("GOSaveMarketype");
        ESUN_NewsUrl = bundle.getString("ESUN_NewsUrl");
        ESUN_forgetMPUrl = bundle.getString("ESUN_forgetMPUrl");
        WearCustomListMode = bundle.getInt("WearCustomListMode");
        isFIRST_BUY = bundle.getBoolean("isFIRST_BUY");
        SHOW_FIRST_BUY_ALERT = bundle.getBoolean("SHOW_FIRST_BUY_ALERT");
        ACTIVE_POP_MSG = bundle.getBoolean("ACTIVE_POP_MSG");
        ACTIVE_POP_MSG_DURATION = bundle.getInt("ACTIVE_POP_MSG_DURATION");
        IS_SHOW_ALERT_ROOT_MSG = bundle.getBoolean("IS_SHOW_ALERT_ROOT_MSG");
        DEFAULT_AUTO_LOGOUT_INDEX = bundle.getInt("DEFAULT_AUTO_LOGOUT_INDEX");
        autoLogoutItem = bundle.getStringArray("autoLogoutItem");
        autoLogoutTime = bundle.getLongArray("autoLogoutTime");
        hasSellStockForRepayment = bundle.getBoolean("hasSellStockForRepayment");
        urlcallappCode = bundle.getString("urlcallappCode");
        urlcallappPARAM = bundle.getString("urlcallappPARAM");
        // The keys drop the "is" prefix that both field names carry. Renaming either side breaks
        // the round trip silently, and the flag reads false.
        isCloundnotdownAfterEditorAdd = bundle.getBoolean("CloundnotdownAfterEditorAdd");
        isFromEditorAdd = bundle.getBoolean("FromEditorAdd");
        SALE_TEL_ORDER = bundle.getBoolean("SALE_TEL_ORDER");
        FBS_robot_url = bundle.getString("FBS_robot_url");
        CHKCODE = bundle.getString("CHKCODE");
        ServerCHKCODE = bundle.getString("ServerCHKCODE");
        MatchWithCHKCODE = bundle.getBoolean("MatchWithCHKCODE");
        disableTelOrder = bundle.getBoolean("disableTelOrder");
        intoBGTime = bundle.getLong("intoBGTime");
        intoBG = bundle.getBoolean("intoBG");
        show_withdraw_MSG = bundle.getBoolean("show_withdraw_MSG");
        CaTypeForOrder = bundle.getString("CaTypeForOrder");
        // Restores state kept by TickInfoUtil and Message from their own Parcelables, stored under
        // their class names. This happens as a side effect of restoring this object.
        TickInfoUtil.restore(bundle.getParcelable("TickInfoUtil"));
        Message.restore(bundle.getParcelable("Message"));
        // From here on, several getters pass an explicit default, so an older Bundle without these
        // keys gets the stated value instead of false or 0. For example, needShowPriceText and
        // needShowAlertText come out true.
        checkSubBrokerageAccount = bundle.getBoolean("checkSubBrokerageAccount", false);
        needShowPriceText = bundle.getBoolean("needShowPriceText", true);
        needShowAlertText = bundle.getBoolean("needShowAlertText", true);
        isNewActiveMessage = bundle.getBoolean("isNewActiveMessage", false);
        forwardFuncId = bundle.getString("forwardFuncId");
        isUseCustomFonts = bundle.getBoolean("isUseCustomFonts", false);
        FOIDTRAN = BundleHelper.getStringTable(bundle, "FOIDTRAN");
        FO_ORDER_TOUCH_FUTURES = bundle.getBoolean("FO_ORDER_TOUCH_FUTURES", false);
        FO_ORDER_TOUCH_OPTION = bundle.getBoolean("FO_ORDER_TOUCH_OPTION", false);
        // These three have no explicit default, so a missing key gives false, the same as the
        // default in the lines around them.
        STOCK_FO_FUTURE_ORDER_BUTTONS = bundle.getBoolean("STOCK_FO_FUTURE_ORDER_BUTTONS");
        STOCK_FO_OPTION_ORDER_BUTTONS = bundle.getBoolean("STOCK_FO_OPTION_ORDER_BUTTONS");
        STOCK_EO_ORDER_BUTTONS = bundle.getBoolean("STOCK_EO_ORDER_BUTTONS");
        // This field is stored under "HIDE_BIRTHDAY", not under its own name.
        hideBirthday = bundle.getBoolean("HIDE_BIRTHDAY", false);
        showConfirmViewSwitch = bundle.getBoolean("showConfirmViewSwitch", false);
        openStockMatching = bundle.getBoolean("openStockMatching", false);
        isUsingAccountsV2 = bundle.getBoolean("isUsingAccountsV2", false);
        // When these keys are absent, the values are 5000 and 8000 rather than 0.
        HALF_TRANSPARENT_TIME = bundle.getInt("HALF_TRANSPARENT_TIME", 5000);
        HALF_TRANSPARENT_TIME_DEAL = bundle.getInt("HALF_TRANSPARENT_TIME_DEAL", 8000);
        dontCheckCADate = bundle.getBoolean("dontCheckCADate", false);
        dontConnectList = bundle.getStringArray("dontConnectList");
        ipxMap = bundle.getStringArray("ipxMap");
        isLoginPwdExpired = bundle.getBoolean("isLoginPwdExpired", false);
        enableFakeAppValidate = bundle.getBoolean("enableFakeAppValidate", false);
        // The only flags in this group whose fallback is true are newAccountPopupWindow and,
        // further down, HNS_OpenOTP. The others fall back to false.
        newAccountPopupWindow = bundle.getBoolean("newAccountPopupWindow", true);
        sendCostExplanationLog = bundle.getBoolean("sendCostExplanationLog", false);
        openOddLotTrading = bundle.getBoolean("openOddLotTrading", false);
        openFlagView = bundle.getBoolean("openFlagView", false);
        isSHOW_Permission_Description = bundle.getBoolean("isSHOW_Permission_Description", false);
        isScreenshotSetting = bundle.getBoolean("isScreenshotSetting", false);
        changePassWordState = bundle.getString("changePassWordState");
        isVIPconnect = bundle.getBoolean("isVIPconnect", false);
        enableVIP = bundle.getBoolean("enableVIP", false);
        muitiFinger = bundle.getBoolean("muitiFinger", false);
        isSoOpenSmartorder = bundle.getBoolean("isSoOpenSmartorder", false);
        isFoOpenSmartorder = bundle.getBoolean("isFoOpenSmartorder", false);
        isOpenWarning_US = bundle.getBoolean("isOpenWarning_US", false);
        FBS_OpenOTP = bundle.getBoolean("FBS_OpenOTP", false);
        HNS_OpenOTP = bundle.getBoolean("HNS_OpenOTP", true);
        // getString with a default returns "" when the key is missing or maps to null. These three
        // strings therefore never end up null here, unlike the strings read earlier.
        otpAuthNotesText = bundle.getString("otpAuthNotesText", "");
        otpAuthNotes2Text = bundle.getString("otpAuthNotes2Text", "");
        CAAPPLY_MSG = bundle.getString("CAAPPLY_MSG", "");
    }

}
