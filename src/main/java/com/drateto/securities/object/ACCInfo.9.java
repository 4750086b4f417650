package com.drateto.securities.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.drateto.securities.utility.ParcelUtil;
import com.drateto.securities.utility.TickInfoUtil;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * A settings object with flags, strings, arrays and tables that can travel either in an Android
 * Parcel or through Java serialization. The Parcel form is purely positional, so the read order in
 * the Parcel constructor is the format.
 */
public class ACCInfo implements Serializable, Parcelable {
    /**
     * Static, so it is shared by every instance. The Parcel constructor still assigns it, which
     * means unparceling any ACCInfo replaces the value for the whole process.
     */
    public static String goSaveMarketType;

    /**
     * Static, so Java serialization never writes it. It is instead replaced from the parcel when
     * an instance is rebuilt, and every other instance then sees the new table.
     */
    public static Hashtable<String, String> accountParams = new Hashtable<>();

    /**
     * Shared and replaced on unparceling in the same way as accountParams.
     */
    public static Hashtable<String, String> accountValues = new Hashtable<>();

    /**
     * Static and replaced from the parcel; values are read back as String.
     */
    public static Hashtable<String, String> accountsSaveSelect = new Hashtable<>();

    /**
     * Unlike accountsSaveSelect, values here are read back as Integer. A change of value type must
     * be made on both the write and read side.
     */
    public static Hashtable<String, Integer> accountsSaveSelectOld = new Hashtable<>();

    /**
     * Every instance field declared from here on is overwritten by the Parcel constructor. These
     * initial values therefore hold only for instances built without a parcel.
     */
    private boolean NeedChackCA = true;
    private boolean PassMothed = true;

    private boolean enforceLoginType = false;

    private boolean menuBackButton = false;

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
    private boolean ACTIVE = true;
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

    private int securitiesAccountLength = 7;

    private boolean HIDEID = false;

    /**
     * Public and mutable, so any caller can change it directly; it is also restored from the
     * parcel as an int.
     */
    public int HIDEID_COUNT = 4;

    public boolean HIDEID_REMOVE_ALL = false;

    private boolean HIDE_PERSONAL_ID = false;

    private boolean PW_KEY_LIMIT = true;

    private boolean PW_LIMIT = false;

    /**
     * Default bounds of 6 and 10. Both are restored from the parcel independently, so nothing here
     * keeps the minimum below the maximum.
     */
    private int PW_LIMIT_MIN = 6;

    private int PW_LIMIT_MAX = 10;

    private boolean CA_PW_LIMIT = false;

    /**
     * Same 6 and 10 defaults as PW_LIMIT_MIN and PW_LIMIT_MAX, kept separately and restored from
     * the parcel separately.
     */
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
    public int Login_7005_Mode = 0 ;

    private boolean EO_PUSH = false;

    private boolean CustomList_Show = false;

    private boolean Option_Short = false;

    private boolean PNUM = false;

    private boolean SIGNSPACE = true;

    /**
     * Starts as null rather than an empty string, and readString can restore null again. Callers
     * cannot assume a non-null value.
     */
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

    /**
     * Arrays start as null, and createStringArray gives back null when a null array was written.
     * Check for null before reading a length.
     */
    private String VOICE_ORDER_NAME[] = null;

    private String VOICE_ORDER_TEL[] = null;

    private String LOGIN_OPTION_DATA[] = null;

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
     * Default of 1024; restored from the parcel as a plain int with no range check.
     */
    private int CA_KEY_SIZE = 1024;

    private boolean LOGIN_CHECKCA = true;

    private boolean Account_TradeMenu = true;
    private boolean Future_Short = true;

    private boolean TWCA_SN_TRANS = false;

    private boolean TWCA_GENKEY_LOGINPW = false;
    /**
     * Declared next to TWCA_GENKEY_LOGINPW but read much later in the parcel. Parcel position
     * follows the write order, not the declaration order.
     */
    private boolean TWCA_GENKEY_LOGINPW_BIRTHDAY = false;
    private String NEARBASE_URL = "";
    private boolean NEW_TECH_DIAGRAM = false;
    private String ACC_QUERY_SAVE[] = null;

    private String PW_RULE = "";

    /**
     * Reads fields strictly in the order they were written. Inserting, removing or reordering one
     * read shifts every later field and mixes up types. Any new field must be appended at the same
     * position on both sides.
     */
    private ACCInfo(Parcel parcel){
        // Runs the no-argument constructor first, so its setup happens before the parcel values
        // overwrite the fields.
        this();
        this.TPProdID = parcel.readString();
        this.TPUniqueID = parcel.readString();
        this.simpleSN =parcel.readString() ;
        this.TPUniqueAccount =parcel.readString() ;
        // These four assignments target static tables through this. Rebuilding one instance
        // replaces the tables for all instances.
        this.accountParams = ParcelUtil.readHashtable(parcel,String.class,String.class);
        this.accountValues = ParcelUtil.readHashtable(parcel,String.class,String.class);
        // readValue returns a boxed Boolean, and the cast unboxes it. If a null was written at
        // this position, unboxing throws NullPointerException. A null loader is enough here
        // because Boolean is a platform class.
        this.NeedChackCA =  (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.PassMothed = (Boolean)parcel.readValue(boolean.class.getClassLoader());
        this.enforceLoginType = (Boolean)parcel.readValue(boolean.class.getClassLoader());
        this.menuBackButton = (Boolean)parcel.readValue(boolean.class.getClassLoader());
        // The int reads carry no type tag, unlike the readValue reads around them. A type mismatch
        // at this position does not fail cleanly; it just misaligns the stream.
        this.loginType = parcel.readInt();
        this.loginMode = parcel.readInt();
        this.autoGetCA = (Boolean)parcel.readValue(boolean.class.getClassLoader());
        this.canGetCA = (Boolean)parcel.readValue(boolean.class.getClassLoader());
        // Uses readMap, not readHashtable, so the matching write must use the map form of
        // ParcelUtil as well.
        this.branch = ParcelUtil.readMap(parcel,String.class,String.class);
        this.directoryName = parcel.readString();
        this.TWCA = (Boolean)parcel.readValue(boolean.class.getClassLoader());
        this.intoInputOrderMode = (Boolean)parcel.readValue(boolean.class.getClassLoader());
        this.multiAccountManage = (Boolean)parcel.readValue(boolean.class.getClassLoader());
        this.orderTurnStatus = (Boolean)parcel.readValue(boolean.class.getClassLoader());
        this.orderVideo = (Boolean)parcel.readValue(boolean.class.getClassLoader());
        this.orderVibrate = (Boolean)parcel.readValue(boolean.class.getClassLoader());
        this.dealTurnStatus = (Boolean)parcel.readValue(boolean.class.getClassLoader());
        this.dealVideo = (Boolean)parcel.readValue(boolean.class.getClassLoader());
        this.dealVibrate = (Boolean)parcel.readValue(boolean.class.getClassLoader());
        this.openGetCA = (Boolean)parcel.readValue(boolean.class.getClassLoader());
        this.openStockInfo = (Boolean)parcel.readValue(boolean.class.getClassLoader());
        this.isTPHttpsProtocol = (Boolean)parcel.readValue(boolean.class.getClassLoader());
        // createStringArray reads a length and then the elements. A negative length yields null
        // rather than an empty array.
        this.checkTelegram = parcel.createStringArray();
        // A long array followed by a single long. Both must be written in this order.
        this.beforeSendTime= parcel.createLongArray();
        this.checkTelegramTime= parcel.readLong();
        this.relogin = (Boolean)parcel.readValue(boolean.class.getClassLoader());
        this.subscribeAccount =parcel.readString() ;
        this.VAR = parcel.readString();
        this.VARCOMM = parcel.readString();
        this.HTML = parcel.readString();
        this.BSMODE = parcel.readString();
        this.SMFLAG = (Boolean)parcel.readValue(boolean.class.getClassLoader());
        this.ACTIVE = (Boolean)parcel.readValue(boolean.class.getClassLoader());
        this.OVERDAY = (Boolean)parcel.readValue(boolean.class.getClassLoader());
        this.ShowBranchName = (Boolean)parcel.readValue(boolean.class.getClassLoader());
        this.ShowAccName = (Boolean)parcel.readValue(boolean.class.getClassLoader());
        this.CostPrice = (Boolean)parcel.readValue(boolean.class.getClassLoader());
        this.filename = parcel.readString();
        this.headername =parcel.readString() ;
        this.securitiesName = parcel.readString();
        this.MULTI_SECURITIES = (Boolean)parcel.readValue(boolean.class.getClassLoader());
        this.securitySingle = (Boolean)parcel.readValue(boolean.class.getClassLoader());
        this.LASTMYVIEW = parcel.readInt();
        this.W9904 = parcel.readString();
        this.W9905 = parcel.readString();
        this.clientIP = parcel.readString();
        this.EMSTATE = (Boolean)parcel.readValue(boolean.class.getClassLoader());
        this.EMORDER_ESTIMATE = (Boolean)parcel.readValue(boolean.class.getClassLoader());
        this.SEC_OPTION = (Boolean)parcel.readValue(boolean.class.getClassLoader());
        this.FO_STOP = (Boolean)parcel.readValue(boolean.class.getClassLoader());
        this.securitiesAccountLength = parcel.readInt();
        this.HIDEID = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.HIDEID_COUNT = parcel.readInt();
        this.HIDEID_REMOVE_ALL = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        // HIDE_PERSONAL_ID is read here and again later in the constructor. The later value wins,
        // but both positions consume a value, so neither read can be dropped on its own.
        this.HIDE_PERSONAL_ID = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.PW_KEY_LIMIT =(Boolean)parcel.readValue(boolean.class.getClassLoader());
        this.PW_LIMIT = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.PW_LIMIT_MIN = parcel.readInt();
        this.PW_LIMIT_MAX = parcel.readInt();
        this.CA_PW_LIMIT =(Boolean)parcel.readValue(boolean.class.getClassLoader());
        this.CA_PW_LIMIT_MIN = parcel.readInt();
        this.CA_PW_LIMIT_MAX = parcel.readInt();
        this.CA_PW_INPUT_TYPE = parcel.readInt();
        this.secFunCode = parcel.createStringArray();
        this.secHeaderName =parcel.readString();
        this.isMenuSecFun =(Boolean)parcel.readValue(boolean.class.getClassLoader());
        this.inputUserID =parcel.readString();
        this.isTendyInfo = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.isCAEX =(Boolean)parcel.readValue(boolean.class.getClassLoader());
        this.isNEWCG = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.multiAccountManage_CAP = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.isAccountManage = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.TWGETCA = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.CATYPE = parcel.readString();
        this.isOPENCA =(Boolean)parcel.readValue(boolean.class.getClassLoader());
        this.MC_Defalut = parcel.readString();
        this.FTIME = parcel.readString();
        this.CAPW =(Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.AC_Mode = parcel.readInt();
        this.PWDMD5 = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.FO_POPULAR = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.ORDER_STYLE = parcel.readString();
        this.RE_QUERY_FUNC = parcel.readString();
        this.FO_ORDER_TOUCH = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.Login_7005 = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.Login_7005_Mode = parcel.readInt();
        this.EO_PUSH = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.CustomList_Show = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.Option_Short = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.PNUM =(Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.SIGNSPACE = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.keyInBID = parcel.readString();
        this.keyInAC = parcel.readString();
        this.TWCA_GENKEY = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.TWCA_REG =(Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.TWCA_SINGLE =(Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.SIGNFLAG = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.MAM_SINGLE = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.ORDER_SETUP_ENABLE = parcel.createStringArray();
        this.ORDER_SETUP_PARAM = parcel.createStringArray();
        this.MARGIN_TYPE_ENABLE =parcel.createStringArray();
        this.MARGIN_TYPE_PARAM = parcel.createStringArray();
        this.SAVEPW = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.KEEP_ORDER = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.CA_ACTIVE_MSG = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.VOICE_ORDER_NAME = parcel.createStringArray();
        this.VOICE_ORDER_TEL = parcel.createStringArray();
        this.LOGIN_OPTION_DATA = parcel.createStringArray();
        this.SERVICE_SETUP_TEL =parcel.readString();
        this.URL_ORDER_TYPE = parcel.readString();
        this.URL_ORDER_DATA = parcel.createStringArray();
        this.ORDER_SETUP_STATUS =parcel.readString();
        this.ORDER_SETUP_MODE = parcel.readString();
        this.ORDER_SETUP_FLAG =(Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.HIDE_ACC_QUERY = parcel.createStringArray();
        this.ACCOUNT_AUTO_REQUERY = parcel.createStringArray();
        // The value class passed here decides how entries come back. This table uses String
        // values; the next one uses Integer.
        this.accountsSaveSelect = ParcelUtil.readHashtable(parcel,String.class,String.class);
        this.accountsSaveSelectOld = ParcelUtil.readHashtable(parcel,String.class,Integer.class);
        this.APSOURCE = parcel.readString();
        this.APID =parcel.readString();
        this.APACCOUNT =parcel.readString();
        this.TEMPDATA =parcel.createStringArray();
        this.AC_SEQUENCE = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.ACTIVE_MSG_ORDER = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.ACTIVE_MSG_DEAL = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.WLS_INFO = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.SO_ORDER_FIVE_BS =(Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.FO_ORDER_FIVE_BS =(Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.CA_KEY_SIZE = parcel.readInt();
        this.LOGIN_CHECKCA = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.Account_TradeMenu =(Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.Future_Short =(Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.TWCA_SN_TRANS =(Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.TWCA_GENKEY_LOGINPW = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.NEARBASE_URL = parcel.readString();
        this.NEW_TECH_DIAGRAM = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.ACC_QUERY_SAVE = parcel.createStringArray();
        this.STOCK_HIDE_INPUT = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.ORDER_STOP_MARKETTYPE = parcel.createStringArray();
        this.PW_RULE =parcel.readString();
        this.CA_BIRTHDAY = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.CA_GENKEY_INPUT_MODE = parcel.readInt();
        this.isEOUseTPWD =(Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.BTN_CADEL_STATE = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.BTN_CAUPLOAD_STATE =(Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.BTN_CADOWNLOAD_STATE =(Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.LOGIN_TRY_URL = parcel.readString();
        this.HNS_FC_URL = parcel.readString();
        this.HNS_ECounter_URL = parcel.readString();
        this.FSCA_GENKEY_MODE = parcel.readInt();
        this.FSCA_GENKEY_HASH = parcel.readInt();
        this.LOGIN_TRY_SHOW =(Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.isOldCA = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.isShowDayTradeMsg = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.isShowMsgBySymbol =(Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.ShowDayTradeInConfirm =(Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.DayTradeMsgInConfirm = parcel.readString();
        this.Use_New_FSCA_DB = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.PRSInfo = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.isFIRST_SELL =(Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.isFORCE_FIRST_SELL_FLAG = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.DayTradeFirstSellPic =parcel.readString() ;
        this.DayTradePic = parcel.readString();
        this.DAY_TRADE_ANOTHER_TEXT = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.SHOW_FIRST_SELL_ALERT = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.loginOpenAPP =(Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.isNEWCGNoGK = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.isTW_GENKEY_ACCOUNT_HIDE = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.isGO_SAVE_TEMP = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.MULTI_ACCOUNTS_MAX = parcel.readInt();
        this.DELETE_OVER_MAX_ACCOUNTS = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        // Read through ParcelUtil rather than directly from the parcel, so its encoding must match
        // ParcelUtil's writer, not Parcel.writeString.
        this.securitiesBranchCity = ParcelUtil.readString(parcel);
        this.securitiesBranchInfo = ParcelUtil.readMap(parcel,String.class,String.class);
        this.isCHTCA = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.isCHTCANOGK =(Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.checkOverseasConnectionWithAccount = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.hasOverseasAccounts = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.overseasFuturesName =parcel.readString();
        this.accountOsfTabName =parcel.readString();
        this.singleBID =parcel.readString();
        this.singleAC =parcel.readString();
        this.phoneIP =parcel.readString();
        this.isV3Map = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.subscription_caaply = (Boolean) parcel.readValue(boolean.class.getClassLoader());

        this.isGenkeyMode = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.isTrimZero =(Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.isPwShow = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.isOrderPwShow = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.isORDER_PASSWORD_STATUS_CHANGE =(Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.isROC_CA_BIRTHDAY = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.isFSCAState = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.isLongTouchShowPw =(Boolean) parcel.readValue(boolean.class.getClassLoader());
        // Second read of HIDE_PERSONAL_ID, which overrides the one taken earlier in the same
        // stream.
        this.HIDE_PERSONAL_ID =(Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.use7003Name = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.isEstimateCost = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        // Read as a double, while the next field MinCharge is read as an int. The writer must use
        // the same widths.
        this.charge = parcel.readDouble();
        this.MinCharge = parcel.readInt();
        this.estimateSetting = parcel.createIntArray();
        this.forceCleanGOFault = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.getNewsCount = parcel.readInt();
        this.isCGIgnoreBase64 = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.productName = parcel.readString();
        this.CSKEY = parcel.readString();
        this.showPersonalInfo = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.hideUnusePersonalList = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.isUpdateGenkeyBirthday = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.isFirst_ETF_limit = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.isMessageAddAccount = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.isTrail =(Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.isXOREncrypt = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.isActiveBackNew = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.isVoteDebug = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.isVoteWeb = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.isMergeOverseasFutureAndOptionList = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.preventFastClickInterval = parcel.readInt();
        this.notTradedClickItemName = parcel.readInt();
        this.isShowCustomList = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.dateShowMode = parcel.readInt();
        this.isShowSOTradeLoanInfo = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.FSCA_UPLOAD_PassLengthLimit = parcel.readInt();
        this.isAccountsToPersonalInfo = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.FINGER_TOUCH = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.FINGER_TOUCH_Samsung = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.ORDER_VOICE = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.MOVE_OLD_CATALBE_TO_NEW_CATABLE = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.STOCK_ORDER_BUTTONS = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.LOGIN_COMBINE_ACCOUNT_ID = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.MapAuctionCode = ParcelUtil.readHashtable(parcel,String.class,String.class);
        this.areaList = ParcelUtil.readHashtable(parcel,String.class,String.class);
        this.ACCOUNTS_SAVED_DATE = ParcelUtil.readHashtable(parcel,String.class,String.class);
        this.isAccountSaveDatePeriod = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.LOGIN_PW_LIMIT = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.LOGIN_PW_LIMIT_MIN = parcel.readInt();
        this.LOGIN_PW_LIMIT_MAX = parcel.readInt();
        this.isW7006 = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.FUNTINVEST_ENABLE = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.isPayExplain = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.isUSE_W9907_SYNC = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.isUSE_W9907_AUTOSYNC = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.is_ETF_Goup =(Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.SCREEN_ON = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.isShowMPMsg = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.isOnlyShowPersonalInfo = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.CTY_ELECBILL_URL = parcel.readString();
        this.isCTY_Token = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.CTYTokenUrl =parcel.readString();
        // Read here, far from TWCA_GENKEY_LOGINPW, because this is where it sits in the written
        // stream.
        this.TWCA_GENKEY_LOGINPW_BIRTHDAY = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.CTY_SignOnlineUrl = parcel.readString();
        this.CTY_EditProfileUrl = parcel.readString();
        this.CTY_OrderServiceUrl = parcel.readString();
        // Assigns the static goSaveMarketType, so unparceling changes it for every instance.
        this.goSaveMarketType =parcel.readString();
        this.WearCustomListMode = parcel.readInt();
        this.ESUN_forgetMPUrl = parcel.readString();
        this.ESUN_NewsUrl = parcel.readString();
        this.isFIRST_BUY = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.SHOW_FIRST_BUY_ALERT = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.ACTIVE_POP_MSG = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.ACTIVE_POP_MSG_DURATION = parcel.readInt();
        this.IS_SHOW_ALERT_ROOT_MSG = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.DEFAULT_AUTO_LOGOUT_INDEX = parcel.readInt();
        this.autoLogoutItem = parcel.createStringArray();
        this.autoLogoutTime = parcel.createLongArray();
        this.hasSellStockForRepayment = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.urlcallappCode = parcel.readString();
        this.urlcallappPARAM = parcel.readString();
        this.isCloundnotdownAfterEditorAdd = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.isFromEditorAdd =(Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.use7005Name = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.SALE_TEL_ORDER = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.FBS_robot_url =parcel.readString() ;
        this.CHKCODE = parcel.readString();
        this.ServerCHKCODE =parcel.readString();
        this.MatchWithCHKCODE = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.disableTelOrder =  (Boolean) parcel.readValue(boolean.class.getClassLoader());
        // A long followed by a boxed Boolean. These two slots have different encodings and cannot
        // be swapped.
        this.intoBGTime = parcel.readLong();
        this.intoBG = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.show_withdraw_MSG = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.CaTypeForOrder =parcel.readString();
        // These two nested parcelables are not kept on this object. They are handed to
        // TickInfoUtil.restoreInstance and Message.restoreInstance, so building an ACCInfo from a
        // parcel also has those side effects. Each uses its own class loader so the nested type
        // can be found.
        TickInfoUtil.restoreInstance(parcel.readParcelable(TickInfoUtil.class.getClassLoader()));
        Message.restoreInstance(parcel.readParcelable(Message.class.getClassLoader()));
        this.checkSubBrokerageAccount = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.needShowPriceText = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.needShowAlertText = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.isNewActiveMessage =(Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.forwardFuncId =parcel.readString();
        this.isUseCustomFonts = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.FOIDTRAN =ParcelUtil.readHashtable(parcel,String.class,String.class);
        this.FO_ORDER_TOUCH_FUTURES = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.FO_ORDER_TOUCH_OPTION =  (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.STOCK_FO_FUTURE_ORDER_BUTTONS =   (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.STOCK_FO_OPTION_ORDER_BUTTONS =   (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.STOCK_EO_ORDER_BUTTONS =   (Boolean) parcel.readValue(boolean.class.getClassLoader());

        this.hideBirthday = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.showConfirmViewSwitch = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.openStockMatching = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.isUsingAccountsV2 = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.HALF_TRANSPARENT_TIME = parcel.readInt();
        this.HALF_TRANSPARENT_TIME_DEAL = parcel.readInt();
        this.dontCheckCADate = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.dontConnectList = parcel.createStringArray();
        this.ipxMap = parcel.createStringArray();
        this.isLoginPwdExpired = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.enableFakeAppValidate = (Boolean) parcel.readValue(boolean.class.getClassLoader());

        this.newAccountPopupWindow = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.sendCostExplanationLog = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.openOddLotTrading = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.openFlagView = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.isSHOW_Permission_Description = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.isScreenshotSetting = (Boolean) parcel.readValue(boolean.class.getClassLoader());

        this.changePassWordState = parcel.readString();
        this.isVIPconnect =  (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.enableVIP =  (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.muitiFinger =  (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.isSoOpenSmartorder =  (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.isFoOpenSmartorder =  (Boolean) parcel.readValue(boolean.class.getClassLoader());
        // Uses Boolean.class instead of boolean.class for the loader. Both resolve to the platform
        // loader, which is enough for a Boolean.
        this.isOpenWarning_US =  (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        this.FBS_OpenOTP = (Boolean)parcel.readValue( boolean.class.getClassLoader());
        this.HNS_OpenOTP = (Boolean)parcel.readValue( boolean.class.getClassLoader());
        this.otpAuthNotesText =  parcel.readString();
        this.otpAuthNotes2Text =  parcel.readString();
        // Last value read. Anything written after it is ignored, and a shorter stream makes these
        // final reads return defaults or fail the unboxing casts above.
        this.CAAPPLY_MSG =  parcel.readString();
    }

}
