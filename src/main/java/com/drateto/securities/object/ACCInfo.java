/*
 * Keeps the app's login results and broker switches in one shared object that getInstance creates
 * on first use. Login handling fills it through setters, and pages read it through getters. The
 * same state crosses screens and processes by three routes that must stay in step with each other.
 * toBundle and readFromBundle match by string keys. writeToParcel and the Parcel constructor match
 * by strict write order. saveState and restoreFields reflect over every declared field and keep
 * the tables in a nested bundle. Static tables (accountParams, accountValues, accountsSaveSelect,
 * accountsSaveSelectOld, goSaveMarketType) sit outside the instance, so restoring replaces them
 * for the whole process, and the Message and TickInfoUtil singletons travel with each route. The
 * end of the class adds alias getters and a Properties table of "Y"/"N" order switches with
 * per-switch defaults.
 */
package com.drateto.securities.object;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.drateto.jni.JniCrypto;
import com.drateto.securities.phone.login.LoginObserver;
import com.drateto.securities.utility.BundleHelper;
import com.drateto.securities.utility.JsonUtility;
import com.drateto.securities.utility.ParcelUtil;
import com.drateto.securities.utility.TickInfoUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serializable for Java streams and Parcelable for Android. The Parcel route builds a separate
 * object through CREATOR, while readFromBundle and restoreFields fill an object that already
 * exists. Fields fall into three groups: broker and login switches with initializers, login
 * results that start as null, false or 0, and the order-feature table near the end, which answers
 * through feature.
 */
public class ACCInfo implements Serializable, Parcelable {

	/**
	 * The one object getInstance hands out. reset sets it to null, so the next getInstance builds
	 * a fresh one with constructor defaults. saveState and restoreFields read and write non-static
	 * fields through this reference rather than through this, so they act on the singleton even
	 * when called on another object.
	 */
	private static ACCInfo instance;

	public static String sharedValue;

	/**
	 * Fixed stream id for Java serialization; changing it makes objects serialized under the old
	 * id unreadable.
	 */
	private static final long serialVersionUID = 4480091708441092086L;

	private List<Object> observers;

	private LoginObserver observer;
	/**
	 * Set by setActivity and returned by getActivity; neither toBundle nor writeToParcel carries
	 * it, so a restored object starts with no context until one is set again.
	 */
	private Context activity;
	/**
	 * Static, so every ACCInfo shares it. writeToParcel writes it and the Parcel constructor
	 * replaces it, while reset leaves its entries in place.
	 */
	public static Hashtable<String,String> accountParams = new Hashtable<>();//帳號清單參數
	/**
	 * Same sharing rules as accountParams: it is replaced by unparceling and is not touched by
	 * reset.
	 */
	public static Hashtable<String,String> accountValues = new Hashtable<>();//上次登入帳號的資料
	/**
	 * Cleared by reset. readFromBundle and restoreFields swap in the saved table only when the
	 * bundle holds one, so a bundle without it keeps the selections already in memory.
	 */
	public static Hashtable<String,String> accountsSaveSelect = new Hashtable<>();//功能頁選的帳號儲存
	/**
	 * Values are Integer, not String. The JSON branch of restoreFields only rebuilds tables whose
	 * first value is a string, so this table comes back only through the nested bundle or a
	 * parcel.
	 */
	public static Hashtable<String,Integer> accountsSaveSelectOld = new Hashtable<>();//功能頁選的帳號儲存(會為最後一次選的帳號，從0~4連續，為讀取舊版拋存檔錯誤)

	/**
	 * Android calls createFromParcel to rebuild a parceled object. The result is a new ACCInfo,
	 * not the singleton, but the Parcel constructor it runs also overwrites the static tables and
	 * the Message and TickInfoUtil state for the whole process.
	 */
	public static final Parcelable.Creator<ACCInfo> CREATOR = new Parcelable.Creator<ACCInfo>() {
		@Override
		public ACCInfo createFromParcel(Parcel source) {
			return new ACCInfo(source);
		}

		@Override
		public ACCInfo[] newArray(int size) {
			return new ACCInfo[size];
		}
	};

	private boolean pwdCenterStatus;

	/**如果需要CA登入,則為true*/
	private boolean NeedChackCA = true;
	private boolean PassMothed = true;// true為舊的;false為新的(功能表)
	private boolean enforceLoginType = false;// true 登入時強制檢測,
												// false登入成功跳轉時檢測(Properties.getInstance().isNeedLogin)
	private boolean menuBackButton = false;// 功能表畫面是否顯示
	/**
	 * -1 until a valid mode arrives. setLoginMode accepts only 0 or 1, whereas readFromBundle and
	 * the Parcel constructor copy whatever int was saved, including -1.
	 */
	private int loginMode = -1; //0:九大登入模式  1: 單一登入模式
	/**是否自動取ca*/
	private boolean autoGetCA = false;
	/**是否可取ca*/
	private boolean canGetCA = true;
	/**是否取台灣CA*/
	private boolean TWCA = false;
	/**是否直接跳轉下單畫面**/
	private boolean intoInputOrderMode = false;

	private boolean multiAccountManage = false;

	private boolean orderTurnStatus = true;

	private boolean dealTurnStatus = true;

	/**是否开啟ca申請功能*/
	private boolean openGetCA = false;

	/**登入參數**/
	private String VAR = "";
	private String VARCOMM = "";
	private String HTML = "";
	private String BSMODE = "0";//多帳號登入資料 /** 單一登入指定index */
    private boolean SMFLAG = false;//判斷RTN 0x19 是否需要重登
    private boolean ACTIVE = true;//判斷RTN 0x19 是否需要重登

	private boolean OVERDAY = false;// 判斷是否當日沖銷模式//判斷香港國內證券下單//登入後選擇組合商品下單

	private boolean ShowBranchName = false;//是否顯示分行名 預設為false
	private boolean ShowAccName = false;//是否顯示帳號別名 預設為false

	private boolean CostPrice = false;//是否可使用均價 預設為false

	private boolean MULTI_SECURITIES = false;//是否是多證券登入

	private boolean securitySingle = true;//整個系統中是單證券(否則為多證券)

	private int LASTMYVIEW = 0;

	private String W9904 = "N";//上次確認版本

	private String W9905 = "N";//是否布林url為機器人 N不是

	/**金控下單功能*/
	private boolean EMORDER_ESTIMATE = false;
	/**畫面有多的狀況*/
	private boolean EMSTATE = false;
	/** 證券多選項功能鎖(大,小可選) */
	private boolean SEC_OPTION = false;

	/**期貨停損停利**/
	private boolean FO_STOP = false;

	/**證券帳號長度**/
	private int securitiesAccountLength = 7;

	/**hideID*/
	private boolean HIDEID = false;
	/**
	 * The number of trailing account characters left readable when HIDEID masks the account in
	 * formatAccountLabel. It is capped at the account's length, so a short account is shown whole.
	 */
	public int HIDEID_COUNT = 4;

	/**
	 * When true, formatAccountLabel masks every character of the account and HIDEID_COUNT is
	 * ignored.
	 */
	public boolean HIDEID_REMOVE_ALL = false;

	private boolean HIDE_PERSONAL_ID = false;//隱藏個人資訊系統
	private boolean PW_KEY_LIMIT = true;//修改密碼是否強制需要輸入英文
	private boolean PW_LIMIT = false;// 密碼長度限制
	private int PW_LIMIT_MIN = 6;// 密碼長度限制 最小值
	private int PW_LIMIT_MAX = 10;// 密碼長度限制 最大值
	private boolean CA_PW_LIMIT = false;// CA密碼長度限制
	private int CA_PW_LIMIT_MIN = 6;// CA密碼長度限制 最小值
	private int CA_PW_LIMIT_MAX = 10;// CA密碼長度限制 最大值
	private int CA_PW_INPUT_TYPE = 0;//0:原本 1:改版 2:hash碼加密

	private boolean isMenuSecFun = false;//預設為false

	private String inputUserID = "";

	private boolean isTendyInfo = false;

	private boolean isCAEX = false;

	private boolean isNEWCG = false;

	/** 多帳號對應cap 是否顯示 (default 預設) */
	private boolean multiAccountManage_CAP = false;

	private boolean isAccountManage = true;//不使用多帳號管理

	private boolean TWGETCA = true;

	private String CATYPE = "F";

	private boolean isOPENCA = false;

	private String MC_Defalut = "01";//var->MC 客路下單

	private String FTIME = "";//rtn 0x20 的FTIME

	private boolean CAPW = true;//登入 使用ca密碼或交易密碼 true-ca pw false-login pw

	public int AC_Mode = 2;

	private boolean PWDMD5 = false;//驗證密碼是否 MD5

	/**期貨熱門**/
	private boolean FO_POPULAR = false;

	/**新版下單**/
	private String ORDER_STYLE = "";//null 舊版   0:新版 Dsort 1: 新版 optDsort  2.非Window mobile 版

	private String RE_QUERY_FUNC = "";//委託異常查詢 /** 權證重新查詢鈕事件改為與查詢鈕相同 */

	private boolean FO_ORDER_TOUCH = false;//預設為false 2.非Window mobile 版 手機版 期貨觸價

	/**登入7005新機制**/
	private boolean Login_7005 = false;
	public int Login_7005_Mode = 0;//0:無 1:舊OTP 2:Model Token

	private boolean EO_PUSH = false;

	private boolean CustomList_Show = false;

	private boolean Option_Short = false;
	/**只顯示數字**/
	private boolean PNUM = false;

	/**允許空白鍵 預設為TURE **/
	private boolean SIGNSPACE = true;

	/**
	 * Starts null, not "". getKeyInBid can therefore return null until setKeyInBID, readFromBundle
	 * or the parcel gives it a value, and the same holds for keyInAC below.
	 */
	private String keyInBID = null;

	private String keyInAC = null;

	private boolean TWCA_GENKEY = false;

	private boolean TWCA_REG = false;
	/**只有單一CA帳號**/
	private boolean TWCA_SINGLE = false;

	private boolean SIGNFLAG = false;

	/**只有單一主動回報帳號**/
	private boolean MAM_SINGLE = false;

	/**是否有存檔**/
	private boolean SAVEPW = false;

	/**是否使用上次委託**/
	private boolean KEEP_ORDER = true;

	/**是否開啟CA服务快过期提示**/
	private boolean CA_ACTIVE_MSG = true;

	/**語音下單股市文字**/
	private String[] VOICE_ORDER_NAME = null;
	/**語音下單股市電話**/
	private String[] VOICE_ORDER_TEL = null;

	private String[] LOGIN_OPTION_DATA = null;

	/** 服務鏈結電話**/
	private String SERVICE_SETUP_TEL = "";
	/** 下載作業鏈結網址**/
	private String URL_ORDER_TYPE = "";

	/** 證券個人化設定**/
	private String ORDER_SETUP_STATUS = "";

	private String ORDER_SETUP_MODE = "0";

	/**客路個人化設定: RTN 0x03  ORDER_SETUP_PARAM T1V2:0/1 **/
	private boolean ORDER_SETUP_FLAG = false;
	/**是否使用 8206 拿電子交割單**/
	public boolean USE_SUN_NEW_FIRST_LOGIN = false;

	private String APSOURCE = "";//WINZU,SDK

	private String APID = "";

	private String APACCOUNT = "";

	private boolean AC_SEQUENCE = false;

	private boolean ACTIVE_MSG_ORDER = true;

	private boolean ACTIVE_MSG_DEAL = true;

	private boolean WLS_INFO = false;

	private boolean SO_ORDER_FIVE_BS = false;
	private boolean FO_ORDER_FIVE_BS = false;

	/** CA KEY_SIZE 預設1024 */
	private int CA_KEY_SIZE = 1024;
	/** 是否登入產生ca 預設ture*/
	private boolean LOGIN_CHECKCA = true;

	private boolean Account_TradeMenu = true;//登入認定為單帳號後是否顯示功能表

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

	private boolean CA_BIRTHDAY = false;

	private int CA_GENKEY_INPUT_MODE = 0;// 0:原本含認證證號 1:ca改寫

	private boolean isEOUseTPWD = false;//true判斷用交易密碼還是網路服務密碼接受通知下單

	private boolean BTN_CADEL_STATE = false;//刪除金鑰

	public boolean BTN_CAUPLOAD_STATE = false;//上傳金鑰

	public boolean BTN_CADOWNLOAD_STATE = false;//下傳金鑰

	private boolean BTN_CAPW_STATE = false;//金鑰變更

	private String LOGIN_TRY_URL = "";//Email通知功能之體驗版註冊，Url請設定

    private int FSCA_GENKEY_MODE = 0;//0:CA改寫

	private int FSCA_GENKEY_HASH = 0;//0:MD5 ,1:SHA1

	private boolean LOGIN_TRY_SHOW = false;//Email通知功能之體驗版註冊，Url請設定

	private boolean isOldCA = false;

	private boolean isShowDayTradeMsg = false;//是否提醒當沖下單

	private boolean isShowMsgBySymbol = true;//根據特例股(預設為true ,證交所會在當日通報google)

	private boolean ShowDayTradeInConfirm = false;//確認下單時提醒當沖下單

	private String DayTradeMsgInConfirm = "";//當沖下單提醒訊息

	private boolean Use_New_FSCA_DB = false;//GenKey的DB格式改變，原本是檔案，改為DB存資料

	private boolean FBSInfo = false;//F or BS專用資訊

	private boolean PRSInfo = false;//P or R or S專用資訊

	private boolean isFIRST_SELL = false;//融券 專用資訊

	private boolean isFIRST_BUY = false;//先賣後買 專用資訊

	private boolean isFORCE_FIRST_SELL_FLAG = false;//先賣後買 專用資訊

	private String DayTradeFirstSellPic = "bsinst";//當沖下單圖示

	private String DayTradePic = "binst";//當沖下單圖示

	private boolean DAY_TRADE_ANOTHER_TEXT = false;//當沖額外文字，文字在第一行，第二行才是電話

	/**先賣後買風險說明提醒*/
	private boolean SHOW_FIRST_SELL_ALERT = true;
	/**先買後賣風險說明提醒*/
	private boolean SHOW_FIRST_BUY_ALERT = true;

	/** 是否在secondService登入 */
	private boolean loginOpenAPP = false;

	private boolean isNEWCGNoGK = false;

	private boolean isTW_GENKEY_ACCOUNT_HIDE = false;

	private boolean isGO_SAVE_TEMP = false;

	private boolean isCHTCA = false;//中華憑證

	public boolean isCHTCANOGK = false;//中華憑證不產生金鑰

	private boolean checkOverseasConnectionWithAccount = true;//確認看期貨是否活話用新帳號來登入找期網

	public boolean isV3Map = false;//V3map串流

	public boolean subscription_caaply = false;//ca到效期功能 true  為開放功能

	public boolean isGenkeyMode = false;//產生金鑰模式

	public boolean isTrimZero = false;//Order TWD去0

	public boolean isPwShow = false;//登入密碼查看功能

	public boolean isOrderPwShow = false;//下單密碼查看功能

	public boolean use7003Name = false;

	public boolean use7005Name = false;

	public boolean isEstimateCost = false;

	/**
	 * Stored as a fraction (0.001425 by default). readFromBundle reads it without a default, so a
	 * bundle lacking "charge" sets it to 0.0. The Parcel constructor reads the saved double.
	 */
	public double charge = 0.001425;

	/**
	 * Only MinCharge travels through toBundle and the parcel. MinCharge50 and transferTax keep
	 * their initializer values on those routes and come back only through restoreFields, which
	 * reflects over every int and double field.
	 */
	public int MinCharge = 20;

	public int MinCharge50 = 50;

	public double transferTax = 0.003;//證交稅

	public boolean LOGIN_PW_LIMIT = false;// 密碼長度限制
	public int LOGIN_PW_LIMIT_MIN = 6;// 密碼長度限制 最小值
	public int LOGIN_PW_LIMIT_MAX = 12;// 密碼長度限制 最大值

	/**
	 * Eight zeros by default. readFromBundle replaces the array with the bundle's copy, which is
	 * null when the key is absent. restoreFields replaces it only with a non-empty JSON array, so
	 * a saved [] keeps the current array.
	 */
	public int[] estimateSetting=new int[]{0,0,0,0,0,0,0,0};

	public boolean forceCleanGOFault = false;

	/**直接修改登入結果ORDER_PASSWORD_STATUS為S，解決下單密碼失效問題**/
	public boolean isORDER_PASSWORD_STATUS_CHANGE = false;

	/**民國100年以前的生日也傳給guide**/
	public boolean isROC_CA_BIRTHDAY = false;

	/**FSCA是否開放**/
	public boolean isFSCAState = false;

	/** 新聞標題訪問條數 */
	public int  getNewsCount = 100;

	/**cloud 圖文功能透傳ignoreBase64 **/
	public boolean isCGIgnoreBase64 = false;

	/**登入RTN0x20 後長按兩秒直接顯示密碼 **/
	public boolean isLongTouchShowPw = false;

	/**App版本名稱，並非Androidmanifest.xml內的versionName**/
	public String productName = "";

	/**上次登入資料的CSKEY**/
	public String CSKEY = "";

	/**添加选择多证券营业分部后，当ORDER_SETUP_FLAG为false时，直接直接跳转下单screen**/
	public boolean isORDER_SETUP_FLAG_new = false;

	/**SUBCHART 0(K)1(VOLUME)4個全開 2(VOLUME)1(K)全開 3(K)-1255全開(依區代碼) 4(VOLUME)1(VOLUME)1(K)全開**/
	public int TechDiagramSubChart = 2;

	/** 技術面及附加圖 0: 一.二.三.四及五六 1:一.二.三 所有選項一次排序**/
	public int TechDiagramHasFull = 0;

	/**隱藏未開通功能列表**/
	public boolean hideUnusePersonalList = false;

	/**登入為true，僅顯示個人資訊**/
	public boolean isOnlyShowPersonalInfo = false;

	/**是否顯示個人資訊**/
	public boolean showPersonalInfo = false;

	/**是否金鑰只能更新**/
	public boolean isUpdateGenkeyBirthday = false;

	/**第一次ETF子類別一般限價盤 特別提示 **/
	public boolean isFirst_ETF_limit = false;

	/**每天新增帳號要在message加話**/
	public boolean isMessageAddAccount = false;

	/**是否兩邊都呼叫成功才叫被踢，目前是單邊就會被踢**/
	public boolean isActiveBackNew = false;

	/**防連點間隔時間(單位:毫秒)**/
	private int preventFastClickInterval = 1000;

	/**下単先賣後買直接傳張數不要顯示就好**/
	private String orderVol = "";

	/**為了要修改下單各類別順序才需要加這二個欄位**/
	private int orderText_FKIND = 0;

	private int orderText_FSELECT = 0;

	/**推薦看盤圖上標題怕太長 其他都縣市前面八個字**/
	public boolean isInSystem = false;

	/**投票歷史的debug模式**/
	public boolean isVoteDebug = false;

	/**未成交帳務項目可以帶回報**/
	public int notTradedClickItemName = 0;

	/**顯示custom list**/
	public boolean isShowCustomList = true;

	/**控制DateDialog**/
	public int dateShowMode = 0;//0:目前極光DateDialog，1:FSTradeDateDialog

	/**顯示策略單保證金**/
	public boolean isShowSOTradeLoanInfo =  true;

	/**上傳限制長度*/
	public int FSCA_UPLOAD_PassLengthLimit = 1;//1：限制長度(預設) 2：不足後補滿 3：不足於後續補零

	public boolean isAccountsToPersonalInfo = false;//將細項另做個人資訊跳出，而非原下單账务畫面

	/**銀行證書註冊的憑証網址**/
	public String CTY_ELECBILL_URL = "";

	public boolean isCTY_Token = false;

	/**銀行證書註冊的TOKEN網址**/
	public String CTYTokenUrl = "";


	/**集合競價代碼 <市場代碼,代碼>**/
	private Hashtable<String,String> MapAuctionCode = new Hashtable<String,String>();
        
    /**紀錄帳號資料儲存日期，格式為 <帳號,日期> (有效期限機制用)**/
    private Hashtable<String, String> ACCOUNTS_SAVED_DATE = new Hashtable<>();//資料格式為 YYYY-MM-DD

    private boolean isAccountSaveDatePeriod = false;

    /**查詢 轉送搜尋畫面的市場代號 0上市 value = Stock.SEARCH_STOCK 1上櫃 value = Stock.SEARCH_STOCK_OTC 2全部 value = Stock.SEARCH_STOCK_ALL 預設0**/
    public int goSearchMarketSelect = 0;

    /**查詢 轉送搜尋畫面的關鍵字  SearchData**/
    public String goSearchItemText = "";

    /**指紋驗證 true為使用原生功能, false為自訂**/
    public boolean FINGER_TOUCH = false;

    /**三星手機只走自訂指紋驗證**/
    public boolean FINGER_TOUCH_Samsung = false;

    /**選單是否要改AB**/
    private boolean ORDER_VOICE = true;
    private boolean SALE_TEL_ORDER = true;

    /**是否要將舊ca金鑰個案搬到新ca**/
	private boolean MOVE_OLD_CATALBE_TO_NEW_CATABLE = false;

	/**是否開啟帳戶管理快捷按鈕**/
	private boolean STOCK_ORDER_BUTTONS = false;

    /**開啟多帳號登入流程**/
    private boolean multiAccountLoginProcess = false;

    /**帳號ID合併功能**/
    private boolean LOGIN_COMBINE_ACCOUNT_ID = false;

    /**控制CheckList開關**/
    public boolean MatchWithCHKCODE = true;

    /**自選股模式 0 舊軟體 5檔 1 穿戴裝置3檔 2 穿戴裝置不帶五檔*/
    private int WearCustomListMode = 0;

    /**判斷編輯項使否有CaCheckView*/
    private boolean ACTIVE_POP_MSG = false;

    private int ACTIVE_POP_MSG_DURATION = 2500;

    private boolean IS_SHOW_ALERT_ROOT_MSG = false;

    /**供單選器使用的自動登出預設選項，若該值非-1，則ACCInfo.getInstance()會忽略原int[] autoLogoutSecond所選定的選項
     * 常數值取自 ValueText.logoutTime.TIME_*
     * note: 這不是用來判斷是否開啟自動登出，若要在應用層上實現開戶自動登出功能請見 openAutoLogout*/
    private int DEFAULT_AUTO_LOGOUT_INDEX = -1;

    private String []autoLogoutItem = null;

    /** 自動登出時間 */
    private long[] autoLogoutTime = null;
    /** App 進入背景時間 */
    private long intoBGTime = 0;

    /** App是否進入背景 */
    private boolean intoBG = false;

    /** 是否開啟自動登出連鎖反應功能 */
    private boolean openAutoLogout = false;

    /**true開啟已帶床網址 已內補瀏覽器**/
    public boolean isVoteWeb = true;

    private boolean hasSellStockForRepayment = false;

    /** 證券商取得shift keys的url */
    private String HNS_FC_URL = "";

    /** 證券商connect到E-Counter的url */
    private String HNS_ECounter_URL = "";

    /** 下完單後隔一段時間才呼叫查詢畫面 */
    private int ORDER_EDIT_SIZE = 16;

    /** 是否顯示傳來的 withdraw message */
    private boolean show_withdraw_MSG = false;

    /** 是否要在 account list 顯示 Alert ? */
    private boolean needShowAlertText = true;

    /** 是否要在 account list 和 main account 顯示現價 */
    private boolean needShowPriceText = true;

    /** Hashtable utility */
    private Hashtable<String, String> FOIDTRAN = null;

    /** 新版推播 */
    private boolean isNewActiveMessage = false;

    /** 期貨 是否開放觸價功能 */
    private boolean FO_ORDER_TOUCH_FUTURES = false;
    /** 選擇權 是否開放觸價功能 */
    private boolean FO_ORDER_TOUCH_OPTION = false;

    /** 是否啟用自訂字體 */
    private boolean isUseCustomFonts = false;

    /** 是否顯示確認下單切換帳號 */
    private boolean showConfirmViewSwitch = false;

    /** 是否開放成交比對功能 */
    private boolean openStockMatching = false;

    private boolean newAccountPopupWindow = true;//民眾帳號跳出視窗 功能選單

    public boolean isUsingAccountsV2 = false;//版本控制 true 功能表跟帳戶都用v2

    /** 卷商顯示即時帳務查詢書面的時間 */
    private int HALF_TRANSPARENT_TIME = 5000;
    /** 卷商顯示即時成交查詢書面的時間 */
    private int HALF_TRANSPARENT_TIME_DEAL = 8000;

    /** 期貨常用下單 */
    private boolean STOCK_FO_FUTURE_ORDER_BUTTONS = false;

    /** 選擇權常用下單 */
    private boolean STOCK_FO_OPTION_ORDER_BUTTONS = false;

    /** 金融常用下單 */
    private boolean STOCK_EO_ORDER_BUTTONS = false;

    /** 海期常用下單 */
    private boolean STOCK_GO_ORDER_BUTTONS = false;

    /** 帳戶管理
     * true顯示登入圖標
     * false顯示個人化圖標
     * */
    public boolean accountListUseNewIcon = true;

    /** 在登入資料開啟時不去確認CA帳戶 */
    public boolean dontCheckCADate = false;

    /** 是否啟動此防範機制 */
    public boolean enableFakeAppValidate = false;

    /** win7重要公告客製化 查看登入RTN 0x47 結果顯示在app內**/
    private boolean isLoginPwdExpired = false;

    /** 奇股開關 */
    public boolean openOddLotTrading = false;

    /**提供開關選單齒輪的截圖選項，預設為true**/
    private boolean isScreenshotSetting = true;

	/** 香港策略單 顯示策略單按鈕 (香港) */
	private boolean isSoOpenSmartorder = false;

	/** 香港期權策略單 顯示策略單按鈕 (香港) */
	private boolean isFoOpenSmartorder = false;

	/** 是否開啟 輪證認購權證投資人注意 */
	private boolean isOpenWarning_US = false;

	/** RTN 0x03 USO207_0_1[7]:0->登入給的密碼改完密碼後會跑登入 1->登入給的密碼改完後不會跑登入(這樣就沒有櫃台OTP) */
	private String FBS_LoginMode = "0";

	/**RTN 0x03 USO207_0_1[6]:1-> 雙因子登入, 0-> 不使用OTP */
	private boolean FBS_OpenOTP = true;

	/**RTN 0x03 USO207_0_1[6]:1-> 雙因子登入, 3-> 忙別證+SMS OTP, 1-> 機器人+SMS OTP, 2-> 忙別證 + Mobile OTP */
	private boolean HNS_OpenOTP = true;

    /**期貨選擇權是否要合併再不同張華面*/
    public boolean isMergeOverseasFutureAndOptionList;

	/**是否使用損益試算的 同步自動 或 同步手動 */
	public boolean isUSE_W9907_SYNC;
    public boolean isUSE_W9907_AUTOSYNC;
	/**損益試算時是否需要檢查子證券商帳號*/
	public boolean checkSubBrokerageAccount;

	/** 是否存信用交易資訊在ACCInfo */
	private String[] MARGIN_TYPE_ENABLE;

    /** 信用交易訊息 */
    private String[] MARGIN_TYPE_PARAM;

	/** RTN0x20 傳送過來的 TPProdID */
	private String TPProdID;

	/** RTN0x20 傳送過來的 TPUniqueID */
	private String TPUniqueID;

	/** 憑証識別代碼 3 個連續之英文字 2 個數字熱血 */
	private String simpleSN;

	public String TPUniqueAccount;

	/** 上次輸入的是不是用TWCA登入 */
	private int loginType;

	/**
	 * Maps a key to a string matrix. getBranch reads it without a null check, so setBranch,
	 * readFromBundle, restoreFields or the parcel must fill it before any getBranch call.
	 */
	private Hashtable<String, String[][]> branch;

	/**--------- Login 結果 ----------*/

	private String directoryName;

	private boolean orderVideo;

	private boolean orderVibrate;

	private boolean dealVideo;

	private boolean dealVibrate;

	private boolean openStockInfo;

	private boolean isTPHttpsProtocol;

	private String[] checkTelegram;

	private long[] beforeSendTime;

	private long checkTelegramTime;

	private boolean relogin;

	private String subscribeAccount;

	private String filename;

	private String headername;

	private String securitiesName;

	private String clientIP;

	private String[] secFunCode;

	private String secHeaderName;

	/**
	 * 委託設定項目啟用狀態 RTN 0x03 ORDER_SETUP_STATUS StockOrderSetupResponseData-->
	 * private String ORDER_SETUP_STATUS;
	 */
	private String[] ORDER_SETUP_ENABLE;// 欄目啟用狀態

	/**
	 * 預設委託設定值 RTN 0x03 ORDER_SETUP_PARAM StockOrderSetupResponseData --> private
	 * String ORDER_SETUP_PARAM;
	 */
	private String[] ORDER_SETUP_PARAM;

	/**
	 * 下載作業鏈結網址 RTN 0x03 URL_ORDER_TYPE StockOrderSetupResponseData --> private
	 * String URL_ORDER_TYPE;
	 */
	private String[] URL_ORDER_DATA;

	/**
	 * 欲隱藏於歷史帳務結果的項目 RTN 0x03 HIDE_ACC_QUERY FUTURESRresponseData --> private String
	 * HIDE_ACC_QUERY;
	 */
	private String[] HIDE_ACC_QUERY;

	/**
	 * 各項查詢需自動更新 RTN 0x03 ACCOUNT_AUTO_REQUERY FUTURESRresponseData --> private String
	 * ACCOUNT_AUTO_REQUERY;
	 */
	private String[] ACCOUNT_AUTO_REQUERY;

	private String[] TEMPDATA;

	private int MULTI_ACCOUNTS_MAX;

	private boolean DELETE_OVER_MAX_ACCOUNTS;

	/**
	 * 大陸多證券支援 string array [][] branch name, branch code
	 */
	private String[][] securitiesBranchCity;

	/** 大陸多證券分行資訊 */
	public Hashtable<String, String[][]> securitiesBranchInfo;

	private boolean hasOverseasAccounts;

	private String overseasFuturesName;

	private String accountOsfTabName;

	private String singleBID;

	private String singleAC;

	private String phoneIP;

	public boolean isTrail;

	/**
	 * Switches convertXor and decryptString between the JniCrypto routines and returning the text
	 * unchanged. initEncrypt turns it on, and bundle and parcel restores copy the saved value.
	 */
	public boolean isXOREncrypt;

	/**
	 * Stored in bundles under the key AREA_CODE, not under its field name. toBundle,
	 * readFromBundle, saveState and restoreFields all use that key.
	 */
	private Hashtable<String, String> areaList;

	public boolean isW7006;

	public boolean FUNTINVEST_ENABLE;

	public boolean isPayExplain;

	public boolean is_ETF_Goup;

	public boolean SCREEN_ON;

	public boolean isShowMPMsg;

	public String CTY_SignOnlineUrl;

	public String CTY_EditProfileUrl;

	public String CTY_OrderServiceUrl;

	public String ESUN_forgetMPUrl;

	public String ESUN_NewsUrl;

	/**客製發送主機*/
	private String urlcallappCode;

	private String urlcallappPARAM;



    /**增加ACCInfo的變數，用來記錄server回傳的CHECKCODE*/
	public String CHKCODE;
	public String ServerCHKCODE;


	/**是否便利貼下單從編輯頁面跳轉**/
	private boolean isFromEditorAdd;
	/**上次編輯完金鑰後原要呼叫上雲端，提示會卡住，所以是不要上雲端還是不好使**/
	private boolean isCloundnotdownAfterEditorAdd;


	/**下単設定後特殊處理*/
	private String FBS_robot_url;

	/**盤中禁止電話下單金融*/
	private boolean disableTelOrder;
	/**盤中禁止下單ca*/
	private String CaTypeForOrder;
	/**盤後禁止下境外期貨登入期貨在跑轉換功能*/
	private String forwardFuncId;

    /**隱藏生日*/
    private boolean hideBirthday;

    /**Connect失敗時不打CHKCODE*/
    public String[] dontConnectList;

    /**IPx*/
    private String[] ipxMap;

    /**下單確認時要打LOG*/
    private boolean sendCostExplanationLog;

	/**功能表是否顯示旗標*/
	private boolean openFlagView;
    /**權益說明可看*/
    private boolean isSHOW_Permission_Description;

    /**修改密碼0代是原檔邏輯 1 只有push msg 2有輸入舊密碼*/
    private String changePassWordState;


    /**控制register push是會送VIP去server require 0x1B*/
    private boolean isVIPconnect;

    /**啟動強制升級多少版本*/
    private boolean enableVIP;

    private boolean muitiFinger;

    /**OTP說明文字*/
    private String otpAuthNotesText;
    private String otpAuthNotes2Text;

    private String CAAPPLY_MSG;

	// get instance
	public static synchronized ACCInfo getInstance() {
		// The check and the creation run under the class lock, so two threads calling at once
		// cannot each build their own instance.
		if (instance == null)
			instance = new ACCInfo();
		return instance;
	}

	/**
	 * Empties only the two select tables and drops the singleton. accountParams, accountValues,
	 * primaryTable, secondaryTable and goSaveMarketType are static and keep their contents for the
	 * next instance. The Message and TickInfoUtil singletons are not touched.
	 */
	public static void reset(){
		accountsSaveSelect.clear();
		accountsSaveSelectOld.clear();
		instance = null;
	}

	/**
	 * Static lookup in the Message singleton with no fallback argument. getTranslatedOrDefault
	 * calls checkMessage first so that its caller's default applies when the key is absent.
	 */
	public static String translate(String key) {
		return Message.getInstance().getMessage(key);
	}

	public boolean isOrderSetupFlag() { return ORDER_SETUP_FLAG;}

	public boolean isActivePopMsg(){ return ACTIVE_POP_MSG; }

	public boolean isOpenFlagView() {
		return openFlagView;
	}

	public void setDefaultAutoLogoutIndex(int DEFAULT_AUTO_LOGOUT_INDEX) {
		this.DEFAULT_AUTO_LOGOUT_INDEX = DEFAULT_AUTO_LOGOUT_INDEX;
	}

	public void setKeyInAC(String keyInAC) {
		this.keyInAC = keyInAC;
	}

	public void setSecOption(boolean sECOPTION) {
		SEC_OPTION = sECOPTION;
	}

	/**
	 * Takes the string's bytes in the platform default charset and builds the result from the
	 * returned bytes the same way. When isXOREncrypt is off, the input comes back unchanged, so a
	 * null input only throws when encryption is on.
	 */
	public String convertXor(String xorInput) {
		if (isXOREncrypt) {
			byte[] xorS = JniCrypto.xorBytes(null, xorInput.getBytes(), 0);
			String output = new String(xorS);
			return output;
		} else {
			return xorInput;
		}
	}

	public int getActivePopMsgDuration(){ return ACTIVE_POP_MSG_DURATION; }

	public boolean isFoStop(){ return FO_STOP; }

	public String getOrderSetupMode() {
		return ORDER_SETUP_MODE;
	}

	public boolean isAccountTradeMenu() {
		return Account_TradeMenu;
	}

	public boolean isOpenGetCA() {
		return openGetCA;
	}

	public void setDeleteOverMaxAccounts(boolean deleteOverMAXACCOUNTSisOverMax) {
		DELETE_OVER_MAX_ACCOUNTS = deleteOverMAXACCOUNTSisOverMax;
	}

	public void setKeyInBID(String keyInBID) {
		this.keyInBID = keyInBID;
	}

	public void setServiceSetupTel(String serviceSetupTel) {
		SERVICE_SETUP_TEL = serviceSetupTel;
	}

	public String[] getOrderSetupParam() {
		return ORDER_SETUP_PARAM;
	}

	public boolean isAutoGetCA() {
		return autoGetCA;
	}

	/**
	 * MapAuctionCode is a Hashtable, so a null market or code throws NullPointerException.
	 * getMapAuctionCode reads the same table by market.
	 */
	public void putAuctionCode(String ex, String code){
		MapAuctionCode.put(ex, code);
	}

	public void setDayTradeAnotherText(boolean isdayTradeAnotherText) {
		this.DAY_TRADE_ANOTHER_TEXT = isdayTradeAnotherText;
	}

	public void setLoginCombineAccountId(boolean isLoginCombineAccountId) {
		this.LOGIN_COMBINE_ACCOUNT_ID = isLoginCombineAccountId;
	}

	public void setSignSpace(boolean isSignSpace) {
		this.SIGNSPACE = isSignSpace;
	}

	public boolean isAcSequence() {
		return AC_SEQUENCE;
	}

	public String[] getOrderStopMarketType() {
		return ORDER_STOP_MARKETTYPE;
	}

	public boolean isCaActiveMsg() {
		return CA_ACTIVE_MSG;
	}

	public void setObserver(LoginObserver observer) {
		this.observer = observer;
	}

	public void setDayTradeFirstSellPic(String dayTradeFirstSellPic) {
		DayTradeFirstSellPic = dayTradeFirstSellPic;
	}

	public void setLoginOptionData(String[] loginOptionData) {
		LOGIN_OPTION_DATA = loginOptionData;
	}

	/**
	 * Also copies the flag into the Properties singleton, so code reading Properties.smFlag sees
	 * the same value. readFromBundle and the Parcel constructor assign SMFLAG directly and leave
	 * that copy as it was.
	 */
	public void setSmFlag(boolean sMFlag) {
		SMFLAG = sMFlag;
		Properties.getInstance().smFlag = sMFlag;
	}

	public boolean isOrderVoice() {
		return ORDER_VOICE;
	}

	public boolean isDealTurnStatus() {
		return dealTurnStatus;
	}

	public void putMessage(String key, String msg) {
		Message.getInstance().putMessage(key, msg);
	}

	public void setDayTradeMsgInConfirm(String dayTradeMsgInConfirm) {
		DayTradeMsgInConfirm = dayTradeMsgInConfirm;
	}

	public void setLoginTryShow(boolean lOGINTRYSHOW) {
		LOGIN_TRY_SHOW = lOGINTRYSHOW;
	}

	public void setStockEoOrderButtons(boolean STOCKEOORDERBUTTONS) {
		this.STOCK_EO_ORDER_BUTTONS = STOCKEOORDERBUTTONS;
	}

	public boolean isCHTCA() {
		return isCHTCA;
	}

	public boolean isOverday() {
		return OVERDAY;
	}

	public boolean isDealVibrate() {
		return dealVibrate;
	}

	public void releaseMessage() {
		Message.release();
	}

	public void setDayTradePic(String dayTradePic) {
		DayTradePic = dayTradePic;
	}

	public void setLoginTryUrl(String l) {
		LOGIN_TRY_URL = l;
	}

	public void setStockFoFutureOrderButtons(boolean STOCKFOFUTUREORDERBUTTONS) {
		this.STOCK_FO_FUTURE_ORDER_BUTTONS = STOCKFOFUTUREORDERBUTTONS;
	}

	public String getApid() {
		return APID;
	}

	public int getFsCaGenkeyHash() {
		return FSCA_GENKEY_HASH;
	}

	public boolean isOldCA() {
		return isOldCA;
	}

	public boolean isDealVideo() {
		return dealVideo;
	}
    /**
     * Static, so each process holds a single value. Bundles store it under GOSaveMarketype, and
     * getLoginAccountKey, getAccountKey, getAccountPrefix and getFilePrefix all return it.
     */
    public static String goSaveMarketType;

    /**
     * Reads back every key toBundle writes, so both methods must keep identical key strings and
     * types, including keys that differ from the field name: ProductName, GOSaveMarketype,
     * AREA_CODE, HIDE_BIRTHDAY, CloundnotdownAfterEditorAdd and FromEditorAdd. Reads without a
     * default give false, 0 or null for a missing key instead of the field's initializer. For
     * example, an empty bundle turns isShowCustomList from true to false and
     * ACTIVE_POP_MSG_DURATION from 2500 to 0.
     */
    public void readFromBundle(final Bundle bundle) {
        TPProdID = bundle.getString("TPProdID");
        TPUniqueID = bundle.getString("TPUniqueID");
        simpleSN = bundle.getString("simpleSN");
        TPUniqueAccount = bundle.getString("TPUniqueAccount");
        NeedChackCA = bundle.getBoolean("NeedChackCA");
        PassMothed = bundle.getBoolean("PassMothed");
        enforceLoginType = bundle.getBoolean("enforceLoginType");
        menuBackButton = bundle.getBoolean("menuBackButton");
        loginType = bundle.getInt("loginType");
        loginMode = bundle.getInt("loginMode");
        autoGetCA = bundle.getBoolean("autoGetCA");
        canGetCA = bundle.getBoolean("canGetCA");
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

        // The static table is replaced only when the bundle held one. A bundle without
        // ACCOUNTS_SAVE_SELECT keeps the selections already in memory instead of dropping them.
        java.util.Hashtable<String, String> accountsSaveSelect = BundleHelper.getStringTable(bundle, "ACCOUNTS_SAVE_SELECT");
        if (accountsSaveSelect != null)
            ACCInfo.accountsSaveSelect = accountsSaveSelect;

        // Same guard for the Integer-valued table, which toBundle writes with putIntegerTable.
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
        charge = bundle.getDouble("charge");
        MinCharge = bundle.getInt("MinCharge");
        estimateSetting = bundle.getIntArray("estimateSetting");
        forceCleanGOFault = bundle.getBoolean("forceCleanGOFault");
        getNewsCount = bundle.getInt("getNewsCount");
        isCGIgnoreBase64 = bundle.getBoolean("isCGIgnoreBase64");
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
        // Unlike the select tables, these three are assigned whatever BundleHelper returns for
        // their keys, with no guard, and readers such as getMapAuctionCode and getAccountSavedDate
        // use them directly.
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
        TWCA_GENKEY_LOGINPW_BIRTHDAY = bundle.getBoolean("TWCA_GENKEY_LOGINPW_BIRTHDAY");
        CTY_SignOnlineUrl = bundle.getString("CTY_SignOnlineUrl");
        CTY_EditProfileUrl = bundle.getString("CTY_EditProfileUrl");
        CTY_OrderServiceUrl = bundle.getString("CTY_OrderServiceUrl");
        // Assigns the static goSaveMarketType, so restoring any bundle changes the key returned by
        // getLoginAccountKey everywhere in the process.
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
        // Puts back the TickInfoUtil and Message state that toBundle stored as parcelables. Both
        // are global singletons, so this affects every page, not just this object.
        TickInfoUtil.restore(bundle.getParcelable("TickInfoUtil"));
        Message.restore(bundle.getParcelable("Message"));
        // From here most reads pass an explicit default, so a bundle without the key yields that
        // default rather than false or 0.
        checkSubBrokerageAccount = bundle.getBoolean("checkSubBrokerageAccount", false);
        needShowPriceText = bundle.getBoolean("needShowPriceText", true);
        needShowAlertText = bundle.getBoolean("needShowAlertText", true);
        isNewActiveMessage = bundle.getBoolean("isNewActiveMessage", false);
        forwardFuncId = bundle.getString("forwardFuncId");
        isUseCustomFonts = bundle.getBoolean("isUseCustomFonts", false);
        FOIDTRAN = BundleHelper.getStringTable(bundle, "FOIDTRAN");
        FO_ORDER_TOUCH_FUTURES = bundle.getBoolean("FO_ORDER_TOUCH_FUTURES", false);
        FO_ORDER_TOUCH_OPTION = bundle.getBoolean("FO_ORDER_TOUCH_OPTION", false);
        STOCK_FO_FUTURE_ORDER_BUTTONS = bundle.getBoolean("STOCK_FO_FUTURE_ORDER_BUTTONS");
        STOCK_FO_OPTION_ORDER_BUTTONS = bundle.getBoolean("STOCK_FO_OPTION_ORDER_BUTTONS");
        STOCK_EO_ORDER_BUTTONS = bundle.getBoolean("STOCK_EO_ORDER_BUTTONS");
        hideBirthday = bundle.getBoolean("HIDE_BIRTHDAY", false);
        showConfirmViewSwitch = bundle.getBoolean("showConfirmViewSwitch", false);
        openStockMatching = bundle.getBoolean("openStockMatching", false);
        isUsingAccountsV2 = bundle.getBoolean("isUsingAccountsV2", false);
        // Example: a bundle without HALF_TRANSPARENT_TIME yields 5000 here. getInt without a
        // default would have yielded 0.
        HALF_TRANSPARENT_TIME = bundle.getInt("HALF_TRANSPARENT_TIME", 5000);
        HALF_TRANSPARENT_TIME_DEAL = bundle.getInt("HALF_TRANSPARENT_TIME_DEAL", 8000);
        dontCheckCADate = bundle.getBoolean("dontCheckCADate", false);
        dontConnectList = bundle.getStringArray("dontConnectList");
        ipxMap = bundle.getStringArray("ipxMap");
        isLoginPwdExpired = bundle.getBoolean("isLoginPwdExpired", false);
        enableFakeAppValidate = bundle.getBoolean("enableFakeAppValidate", false);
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
        // A missing FBS_OpenOTP key reads as false, while a missing HNS_OpenOTP key reads as true.
        FBS_OpenOTP = bundle.getBoolean("FBS_OpenOTP", false);
        HNS_OpenOTP = bundle.getBoolean("HNS_OpenOTP", true);
        // The OTP texts and CAAPPLY_MSG fall back to "" instead of null when their keys are
        // absent.
        otpAuthNotesText = bundle.getString("otpAuthNotesText", "");
        otpAuthNotes2Text = bundle.getString("otpAuthNotes2Text", "");
        CAAPPLY_MSG = bundle.getString("CAAPPLY_MSG", "");
    }

    public void setDontConnectList(String[] list) {
        dontConnectList = list;
    }

    /**
     * Values other than 0 and 1 are dropped silently. For example, setLoginMode(2) leaves
     * loginMode at its previous value, which is -1 until a valid mode arrives.
     */
    public void setLoginMode(int loginMode) {
        if (loginMode == 0 || loginMode == 1)
            this.loginMode = loginMode;
    }

    public void setStockFoOptionOrderButtons(boolean stockFoOptionOrderButtons) {
        ACCInfo.this.STOCK_FO_OPTION_ORDER_BUTTONS = stockFoOptionOrderButtons;
    }


    public String getApSource() {
        return APSOURCE;
    }

    public boolean getOpenAutoLogout() {
        return this.openAutoLogout;
    }

    public boolean getEOUseTPWD() {
        return isEOUseTPWD;
    }

    /**
     * Rebuilds state from the JSON saveState produced plus the nested bundle it stored in
     * ACCInfoBundle. Each declared field is looked up by its exact name. Fields whose key is
     * missing or has another JSON type keep their current value. Non-static fields are written to
     * the singleton in instance, not to this. If instance is null, those sets throw, the catch
     * swallows the error, and the fields are skipped.
     */
    public void restoreFields(JSONObject json, Bundle ACCInfoBundle) {
        Class c = ACCInfo.class;
        // getDeclaredFields includes private and static members but no inherited ones. CREATOR,
        // instance, serialVersionUID, orderFeatures and Context or Properties fields match none of
        // the type branches below and are left alone.
        Field[] fields = c.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            try {
                Field f = fields[i];
                String name = f.getName();
                Class type = f.getType();
                // An array field is overwritten only by a non-empty JSON array of the same name.
                // An empty array keeps the current value, so a saved [] for estimateSetting leaves
                // the eight zeros in place.
                if (type.isArray()) {
                    JSONArray ja = null;
                    try {
                        ja = json.getJSONArray(name);
                    } catch (Exception ex) {
                        continue;  //若Json文件中無此欄位，則使用link設定的值
                    }

                    f.setAccessible(true);
                    if (ja != null && ja.length() > 0) {
                        f.setAccessible(true);
                        // Matched by simple type name, so only String[], int[] and long[] fields
                        // are restored here. A String[][] such as securitiesBranchCity comes from
                        // the nested bundle further down.
                        if (type.getSimpleName().equals("String[]")) {
                            String[] strArray = new String[ja.length()];
                            for (int j = 0; j < ja.length(); j++) {
                                strArray[j] = ja.getString(j);
                            }

                            // Static fields take a null target and belong to the class. Instance
                            // fields go to the singleton, so every array restored here lands on
                            // the object getInstance returns.
                            if (Modifier.isStatic(f.getModifiers())) {
                                f.set(null, strArray);
                            } else {
                                f.set(instance, strArray);
                            }

                        } else if (type.getSimpleName().equals("int[]")) {
                            int[] intArray = new int[ja.length()];
                            for (int j = 0; j < ja.length(); j++) {
                                intArray[j] = ja.getInt(j);
                            }

                            if (Modifier.isStatic(f.getModifiers())) {
                                f.set(null, intArray);
                            } else {
                                f.set(instance, intArray);
                            }

                        } else if (type.getSimpleName().equals("long[]")) {
                            long[] longArray = new long[ja.length()];
                            for (int j = 0; j < ja.length(); j++) {
                                longArray[j] = ja.getLong(j);
                            }

                            if (Modifier.isStatic(f.getModifiers())) {
                                f.set(null, longArray);
                            } else {
                                f.set(instance, longArray);
                            }

                        }
                    }

                } else if (type.equals(String.class)) {
                    // json.getString throws when the key is absent, and the catch turns that into
                    // keeping the field's current value.
                    try {
                        if (Modifier.isStatic(f.getModifiers())) {
                            f.set(null, json.getString(name));
                        } else {
                            f.set(instance, json.getString(name));
                        }
                    } catch (Exception ex) {
                        continue;
                    }

                } else if (type.equals(int.class)) {
                    try {
                        if (Modifier.isStatic(f.getModifiers())) {
                            f.setInt(null, json.getInt(name));
                        } else {
                            f.setInt(instance, json.getInt(name));
                        }
                    } catch (Exception ex) {
                        continue;
                    }


                } else if (type.equals(float.class)) {
                    // JSON has no float type, so the stored number is read as a double and
                    // narrowed to float.
                    try {
                        if (Modifier.isStatic(f.getModifiers())) {
                            f.setFloat(null, (float) json.getDouble(name));
                        } else {
                            f.setFloat(instance, (float) json.getDouble(name));
                        }
                    } catch (Exception ex) {
                        continue;
                    }


                } else if (type.equals(double.class)) {
                    try {
                        if (Modifier.isStatic(f.getModifiers())) {
                            f.setDouble(null, json.getDouble(name));
                        } else {
                            f.setDouble(instance, json.getDouble(name));
                        }
                    } catch (Exception ex) {
                        continue;
                    }


                }

                else if (type.equals(boolean.class)) {
                    try {
                        if (Modifier.isStatic(f.getModifiers())) {
                            f.setBoolean(null, json.getBoolean(name));
                        } else {
                            f.setBoolean(instance, json.getBoolean(name));
                        }
                    } catch (Exception ex) {
                        continue;
                    }

                } else if (type.equals(Bundle.class)) {
                    // Builds a Bundle from the object's Integer, String and Boolean values,
                    // converting each JSONArray value to a String[] element by element. Values of
                    // other types, such as doubles or nested objects, are not copied.
                    try {
                        JSONObject o = json.getJSONObject(name);
                        Bundle bundle = new Bundle();
                        Iterator<String> ks = o.keys();
                        String k = "";
                        Object v = null;
                        String[] strArray;
                        while (ks.hasNext()) {
                            k = ks.next();
                            v = o.get(k);

                            if (v instanceof Integer) {
                                bundle.putInt(k, (int) v);
                            } else if (v instanceof String) {
                                bundle.putString(k, (String) v);
                            } else if (v instanceof Boolean) {
                                bundle.putBoolean(k, (boolean) v);
                            } else if (v instanceof JSONArray) {
                                JSONArray ja = (JSONArray) v;
                                strArray = new String[ja.length()];
                                for (int j = 0; j < ja.length(); j++) {
                                    strArray[j] = ja.getString(j);
                                }
                                bundle.putStringArray(k, strArray);
                                if (Modifier.isStatic(f.getModifiers())) {
                                    f.set(null, bundle);
                                } else {
                                    f.set(instance, bundle);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        continue;
                    }

                } else if (type.equals(Hashtable.class)) {
                    // Only tables whose first value is a string are rebuilt, and every later value
                    // is cast to String. An empty JSON object leaves the field unchanged.
                    // f.set(instance, ...) also works for static Hashtables such as accountParams,
                    // because Java ignores the target object for static fields.
                    try {
                        JSONObject o = json.getJSONObject(name);
                        Iterator<String> ks = o.keys();
                        if (ks.hasNext()) {
                            String k = ks.next();
                            Object v = o.get(k);
                            if (v instanceof String) {
                                Hashtable ht = new Hashtable();
                                ht.put(k, (String) v);
                                while (ks.hasNext()) {
                                    k = ks.next();
                                    ht.put(k, (String) o.get(k));
                                }
                                f.set(instance, ht);
                            }
                        }
                    } catch (Exception ex) {
                        continue;
                    }
                } else if (type.equals(HashMap.class)) {
                    try {
                        JSONObject o = json.getJSONObject(name);
                        Iterator<String> ks = o.keys();
                        if (ks.hasNext()) {
                            String k = ks.next();
                            Object v = o.get(k);
                            if (v instanceof String) {
                                HashMap ht = new HashMap<>();
                                ht.put(k, (String) v);
                                while (ks.hasNext()) {
                                    k = ks.next();
                                    ht.put(k, (String) o.get(k));
                                }
                                f.set(instance, ht);
                            }
                        }
                    } catch (Exception ex) {
                        continue;
                    }
                } else if (type.equals(LinkedHashMap.class)) {
                    try {
                        JSONObject o = json.getJSONObject(name);
                        Iterator<String> ks = o.keys();
                        if (ks.hasNext()) {
                            String k = ks.next();
                            Object v = o.get(k);
                            if (v instanceof String) {
                                LinkedHashMap ht = new LinkedHashMap();
                                ht.put(k, (String) v);
                                while (ks.hasNext()) {
                                    k = ks.next();
                                    ht.put(k, (String) o.get(k));
                                }
                                f.set(instance, ht);
                            }
                        }
                    } catch (Exception ex) {
                        continue;
                    }
                }

            } catch (Exception ex) {
                // 格式不符的欄位維持原值
            }
        }

        // Tables that the JSON does not carry faithfully (string matrices, Integer tables,
        // parcelables) come from the nested bundle saveState stored under the key ACCInfo.
        // ACCInfoBundle must hold that bundle because b.getParcelable is called on it directly.
        // This part assigns to this, not to instance.
        Bundle b = ACCInfoBundle.getBundle(ACCInfo.class.getSimpleName());
        branch = BundleHelper.getStringMatrixTable(b, "branch");
        // The two select tables are replaced only when present. branch, securitiesBranchInfo,
        // MapAuctionCode, areaList, ACCOUNTS_SAVED_DATE and FOIDTRAN are assigned whatever
        // BundleHelper returns.
        Hashtable<String, String> backupAccountsSaveSelect = BundleHelper.getStringTable(b, "ACCOUNTS_SAVE_SELECT");
        if(null != backupAccountsSaveSelect){
            accountsSaveSelect = backupAccountsSaveSelect;
        }
        Hashtable<String, Integer> backupAccountsSaveSelectOld = BundleHelper.getIntegerTable(b, "ACCOUNTS_SAVE_SELECT_OLD");
        if(null != backupAccountsSaveSelectOld){
            accountsSaveSelectOld = backupAccountsSaveSelectOld;
        }
        securitiesBranchCity = BundleHelper.getStringMatrix(b, "securitiesBranchCity");
        securitiesBranchInfo = BundleHelper.getStringMatrixTable(b, "securitiesBranchInfo");
        MapAuctionCode = BundleHelper.getStringTable(b, "MapAuctionCode");
        areaList = BundleHelper.getStringTable(b, "AREA_CODE");
        ACCOUNTS_SAVED_DATE = BundleHelper.getStringTable(b, "ACCOUNTS_SAVED_DATE");

        // Restores the global TickInfoUtil and Message singletons from the parcelables saveState
        // put next to the tables.
        TickInfoUtil.restoreFromParcelable(b.getParcelable("TickInfoUtil"));

        Message.restoreFromParcelable(b.getParcelable("Message"));

        FOIDTRAN = BundleHelper.getStringTable(b, "FOIDTRAN");
    }

    public void setEmorderEstimate(boolean EMORDER_ESTIMATE) {
        this.EMORDER_ESTIMATE = EMORDER_ESTIMATE;
    }

    public void setLoginOpenApp(boolean openApp) {
        this.loginOpenAPP = openApp;
    }

    public void setStockGoOrderButtons(boolean stockGoOrderButtons) {
        ACCInfo.this.STOCK_GO_ORDER_BUTTONS = stockGoOrderButtons;
    }


    public boolean getAccountSaveDatePeriod() {
        return isAccountSaveDatePeriod;
    }

    public int getFscaGenkeyMode() {
        return FSCA_GENKEY_MODE;
    }

    public boolean getPwKeyLimit() {
        return PW_KEY_LIMIT;
    }

    public boolean getFoPopular() {
        return FO_POPULAR;
    }

    public void setAccountAutoRequery(String[] accountAutoRequery) {
        ACCOUNT_AUTO_REQUERY = accountAutoRequery;
    }

    public void setEmState(boolean emState) {
        EMSTATE = emState;
    }

    public void setLoginPwdExpired(boolean loginPwdExpired) {
        isLoginPwdExpired = loginPwdExpired;
    }

    public void setStockHideInput(boolean stockHideInput) {
        STOCK_HIDE_INPUT = stockHideInput;
    }

    public String getCaTypeForOrder() {
        return CaTypeForOrder;
    }

    public String getFtime() {
        return FTIME;
    }

    public boolean getPwLimit() {
        return PW_LIMIT;
    }

    public boolean getFoOrderTouch() {
        return FO_ORDER_TOUCH;
    }

    public void setAccQuerySave(String[] accQuerySave) {
        ACC_QUERY_SAVE = accQuerySave;
    }

    public void setEOUseTPWD(boolean EOUseTPWD) {
        isEOUseTPWD = EOUseTPWD;
    }

    public void setLoginType(int type) {
        loginType = type;
    }

    public void setStockOrderButtons(boolean stockOrderButtons) {
        STOCK_ORDER_BUTTONS = stockOrderButtons;
    }

    public int getPwLimitMax() {
        return PW_LIMIT_MAX;
    }

    public boolean getFoOrderTouchFutures() {
        return FO_ORDER_TOUCH_FUTURES;
    }

    public void setActive(boolean active) {
        ACTIVE = active;
    }

    public void setEsunNewsUrl(String url){
        this.ESUN_NewsUrl = url;
    }

    public void setLogin7005(boolean login) {
        Login_7005 = login;
    }

    public void setSecuritiesAccountLength(int securitiesAccountLength) {
        this.securitiesAccountLength = securitiesAccountLength;
    }

    public boolean getFirstBuy() {
        return isFIRST_BUY;
    }

    public int getPwLimitMin() {
        return PW_LIMIT_MIN;
    }

    public boolean getFoOrderTouchOption() {
        return FO_ORDER_TOUCH_OPTION;
    }

    public void setFoOrderTouchFutures(boolean foOrderTouchFutures) {
        FO_ORDER_TOUCH_FUTURES = foOrderTouchFutures;
    }

    public void setFoOrderTouchOption(boolean foOrderTouchOption) {
        FO_ORDER_TOUCH_OPTION = foOrderTouchOption;
    }

    public void setActiveMsgDeal(boolean msgDeal) {
        ACTIVE_MSG_DEAL = msgDeal;
    }

    public void setEsunForgetMPUrl(String url) {
        this.ESUN_forgetMPUrl = url;
    }

    public void setMultiAccountManage(boolean multiAccountManage) {
        this.multiAccountManage = multiAccountManage;
    }

    public void setSecuritiesBranchCity(String[][] securitiesBranchCity) {
        this.securitiesBranchCity = securitiesBranchCity;
    }

    /**
     * Hashtable.get throws on a null market. A market never stored through putAccountSavedDate
     * gives null.
     */
    public String getAccountSavedDate(String market) {
        return ACCOUNTS_SAVED_DATE.get(market);
    }

    public String getChangePassWordState() {
        return changePassWordState;
    }

    public boolean getShowFirstSellAlert() {
        return SHOW_FIRST_SELL_ALERT;
    }

    public String getPwRule() {
        return PW_RULE;
    }

    public boolean getFutureShort() {
        return Future_Short;
    }

    public void setActiveMsgOrder(boolean msgOrder) {
        ACTIVE_MSG_ORDER = msgOrder;
    }

    public void setEnableVIP(boolean enableVIP) {
        this.enableVIP = enableVIP;
    }

    public void setMultiAccountManageCap(boolean multiAccountManage_CAP) {
        this.multiAccountManage_CAP = multiAccountManage_CAP;
    }

    /**
     * Creates the table on first use because readFromBundle or the Parcel constructor can leave
     * securitiesBranchInfo null. A null branchCode or branchInfo throws, since Hashtable rejects
     * nulls.
     */
    public void putSecuritiesBranchInfo(String branchCode, String[][] branchInfo) {
        if (securitiesBranchInfo == null) {
            securitiesBranchInfo = new Hashtable<String, String[][]>();
        }
        securitiesBranchInfo.put(branchCode, branchInfo);
    }


    public Context getActivity() {
        return activity;
    }

    public String getClientIp() {
        return clientIP;
    }

    public boolean getFirstSell() {
        return isFIRST_SELL;
    }

    public String getPhoneIp() {
        return phoneIP;
    }

    public boolean getLoginCombineAccountId() {
        return LOGIN_COMBINE_ACCOUNT_ID;
    }

    public void setActivePopMsg(boolean activePopMsg) {
        ACTIVE_POP_MSG = activePopMsg;
    }

    public void setFbsInfo(boolean FBSInfo) {
        this.FBSInfo = FBSInfo;
    }

    public void setMarginTypeEnable(String[] MARGIN_TYPE_ENABLE) {
        this.MARGIN_TYPE_ENABLE = MARGIN_TYPE_ENABLE;
    }

    public void setSecuritiesName(String securitiesName) {
        this.securitiesName = securitiesName;
    }

    public boolean getForceFirstSellFlag() {
        return isFORCE_FIRST_SELL_FLAG;
    }

    public int getPreventFastClickInterval() {
        return preventFastClickInterval;
    }

    /**
     * True only for loginType 5, 6, 8, 9, 10 and 13. Any other value, including 0 before
     * setLoginType is called, gives false. For example, setLoginType(9) makes this true and
     * setLoginType(7) makes it false.
     */
    public boolean isOnlineLoginType() {
        return loginType == 5 ||
                loginType == 6 ||
                loginType == 8 ||
                loginType == 10 ||
                loginType == 9 ||
                loginType == 13;

    }

    public void setActivePopMsgDuration(int ACTIVE_POP_MSG_DURATION) {
        this.ACTIVE_POP_MSG_DURATION = ACTIVE_POP_MSG_DURATION;
    }

    public void setFbsOpenOtp(boolean FBS_OpenOTP) {
        this.FBS_OpenOTP = FBS_OpenOTP;
    }

    public void setMarginTypeParam(String[] MARGIN_TYPE_PARAM) {
        this.MARGIN_TYPE_PARAM = MARGIN_TYPE_PARAM;
    }

    public void setSendCostExplanationLog(boolean sendCostExplanationLog) {
        this.sendCostExplanationLog = sendCostExplanationLog;
    }

    public String[] getAutoLogoutItem() {
        return autoLogoutItem;
    }

    /**
     * Returns the static goSaveMarketType, not an instance field. getAccountKey, getAccountPrefix
     * and getFilePrefix all lead here, so one assignment changes all four.
     */
    public String getLoginAccountKey() {
        return goSaveMarketType;
    }

    public String getProductName() {
        return productName;
    }

    public boolean getLogin7005() {
        return Login_7005;
    }

    public void setAcSequence(boolean AC_SEQUENCE) {
        this.AC_SEQUENCE = AC_SEQUENCE;
    }

    public void setFbsRobotUrl(String FBS_robot_url) {
        this.FBS_robot_url = FBS_robot_url;
    }

    public void setMoveOldCatalbeToNewCatable(boolean moveOldCatalbeToNewCatable) {
        MOVE_OLD_CATALBE_TO_NEW_CATABLE = moveOldCatalbeToNewCatable;
    }

    public void setShowAccName(boolean showAccName) {
        this.ShowAccName = showAccName;
    }

    public boolean getGoSaveTemp() {
        return isGO_SAVE_TEMP;
    }

    public String getReQueryFunc() {
        return RE_QUERY_FUNC;
    }

    public boolean getMamSingle() {
        return MAM_SINGLE;
    }

    public void setApid(String APID) {
        this.APID = APID;
    }

    public void setFingerTouch(boolean _b) {
        this.FINGER_TOUCH = _b;
    }

    public void setMultiAccountsMax(int multiAccountsMax) {
        MULTI_ACCOUNTS_MAX = multiAccountsMax;
    }

    public void setShowBranchName(boolean showBranchName) {
        this.ShowBranchName = showBranchName;
    }

    public long[] getAutoLogoutTime() {
        return autoLogoutTime;
    }

    public int getHalfTransparentTime() {
        return this.HALF_TRANSPARENT_TIME;
    }

    public boolean getSaleTelOrder() {
        return SALE_TEL_ORDER;
    }

    public boolean getMoveOldCatalbeToNewCatable() {
        return MOVE_OLD_CATALBE_TO_NEW_CATABLE;
    }

    public void setApSource(String s) {
        this.APSOURCE = s;
    }

    public void setFingerTouchSamsung(boolean _b) {
        this.FINGER_TOUCH_Samsung = _b;
    }

    public void setMultiSecurities(boolean login) {
        this.MULTI_SECURITIES = login;
    }

    public void setShowDayTradeInConfirm(boolean _b) {
        this.ShowDayTradeInConfirm = _b;
    }

    /**
     * branch must be non-null and key must be non-null: the first throws NullPointerException on a
     * null table, and Hashtable.get throws on a null key. An unknown key gives null.
     */
    public String[][] getBranch(String key) {
        return branch.get(key);
    }

    public boolean getCostPrice() {
        return CostPrice;
    }
	/**
	 * Static tables that last for the whole process. reset leaves them, and toBundle and the
	 * parcel do not write them. saveState and restoreFields reach them because both reflect over
	 * static fields too.
	 */
	public static Hashtable<String, String> primaryTable = new Hashtable<String,String>();
	public static Hashtable<String, String> secondaryTable = new Hashtable<String,String>();


	public int getHalfTransparentTimeDeal() {
		return HALF_TRANSPARENT_TIME_DEAL;
	}


	public boolean isSecOption() {
		return SEC_OPTION;
	}


	public boolean isMultiAccountLoginProcess() {
		return multiAccountLoginProcess;
	}


	public void setAccountSaveDatePeriod(boolean isAccountSaveDatePeriod) {
		this.isAccountSaveDatePeriod = isAccountSaveDatePeriod;
	}


	public void setFoIdTran(Hashtable<String, String> fOIDTRAN) {
		FOIDTRAN = fOIDTRAN;
	}


	/**
	 * Turning the flag on also forces isGenkeyMode on. Turning it off leaves isGenkeyMode as it
	 * was, because setFsCaGenkeyMode, setTwcaGenkey and setChtca can each have switched it on
	 * independently.
	 */
	public void setNewCG(boolean isNEWCG) {
		this.isNEWCG = isNEWCG;
		if(isNEWCG){
			isGenkeyMode = true;
		}
	}


	public void setShowDayTradeMsg(boolean isShowDayTradeMsg) {
		this.isShowDayTradeMsg = isShowDayTradeMsg;
	}


	public boolean isHideId() {
		return HIDEID;
	}


	public String getServiceSetupTel() {
		return SERVICE_SETUP_TEL;
	}


	public boolean isMultiSecurities() {
		return MULTI_SECURITIES;
	}


	public void setAccountTradeMenu(boolean account_TradeMenu) {
		Account_TradeMenu = account_TradeMenu;
	}


	public void setFoPopular(boolean fO_POPULAR) {
		FO_POPULAR = fO_POPULAR;
	}


	public void setNewCGNoGk(boolean isNEWCGNoGK) {
		this.isNEWCGNoGK = isNEWCGNoGK;
	}


	public void setShowMsgBySymbol(boolean isShowMsgBySymbol) {
		this.isShowMsgBySymbol = isShowMsgBySymbol;
	}


	public String getBsMode() {
		return BSMODE;
	}


	public int getDefaultAutoLogoutIndex() {
		return DEFAULT_AUTO_LOGOUT_INDEX;
	}


	public String[] getHideAccQuery() {
		return HIDE_ACC_QUERY;
	}


	public boolean isSmFlag() {
		return SMFLAG;
	}


	public boolean isNeedChackCA() {
		return NeedChackCA;
	}


	/**
	 * Drops any existing entry first and then stores the new date, so the key ends up mapping to
	 * the last value given. Both key and value must be non-null, because Hashtable rejects nulls.
	 */
	public void putAccountSavedDate(String key, String value) {

		if(ACCOUNTS_SAVED_DATE.get(key)!=null) {
			ACCOUNTS_SAVED_DATE.remove(key);
		}

		ACCOUNTS_SAVED_DATE.put(key, value);
	}


	public void setFoStop(boolean fO_STOP) {
		FO_STOP = fO_STOP;
	}


	public void setNewAccountPopupWindow(boolean newAccountPopupWindow) {
		this.newAccountPopupWindow = newAccountPopupWindow;
	}


	public void setSimpleSn(String simpleSN) {
		this.simpleSN = simpleSN;
	}


	public boolean isBtnCadelState() {
		return BTN_CADEL_STATE;
	}


	public boolean isHidePersonalId() {
		return HIDE_PERSONAL_ID;
	}


	public int getSecuritiesAccountLength() {
		return securitiesAccountLength;
	}


	public boolean isNewAccountPopupWindow() {
		return newAccountPopupWindow;
	}

	/**
	 * 解析以逗號分隔的 委託/成交 設定字串
	 * @param settings [0=委託轉換狀態, 2=委託影音開關狀態, 3=委託震動開關狀態,
	 * 				   4=成交轉換狀態, 6=成交影音開關狀態, 7=成交震動開關狀態]
	 */
	public void parseTurnSettings(String settings) {
		// Needs at least eight comma-separated items and reads positions 0, 2, 3, 4, 6 and 7,
		// skipping 1 and 5. Any item other than exactly "1" counts as off. For example,
		// "1,0,1,0,0,0,1,1" sets the order turn and video flags on, order vibrate off, deal turn
		// off, and deal video and vibrate on.
		String[] settingArray = settings.split(",");

		// String.split drops trailing empty items, so "1,0,1,1,1,0,1," has only seven items and
		// reading index 7 below throws ArrayIndexOutOfBoundsException.
		this.orderTurnStatus = settingArray[0].equals("1")?true:false ;
		this.orderVideo = settingArray[2].equals("1")?true:false;
		this.orderVibrate = settingArray[3].equals("1")?true:false;

		this.dealTurnStatus = settingArray[4].equals("1")?true:false ;
		this.dealVideo = settingArray[6].equals("1")?true:false ;
		this.dealVibrate = settingArray[7].equals("1")?true:false ;
	}


	public void setFoOrderTouch(boolean fO_ORDER_TOUCH) {
		FO_ORDER_TOUCH = fO_ORDER_TOUCH;
	}


	public void setNewActiveMessage(boolean isNewActiveMessage) {
		this.isNewActiveMessage = isNewActiveMessage;
	}


	public void setSingleAc(String singleAC) {
		this.singleAC = singleAC;
	}


	public boolean isDeleteOverMaxAccounts() {
		return DELETE_OVER_MAX_ACCOUNTS;
	}


	public boolean isHideBirthday() {
		return hideBirthday;
	}


	public String getSecuritiesName() {
		return securitiesName;
	}


	public boolean isNewActiveMessage() {
		return isNewActiveMessage;
	}

	/**
	 * 解析帳戶的 委託/成交 的 影音/震動設定
	 * @param settings [0=委託轉換狀態, 1=委託影音開關狀態, 2=委託震動開關狀態,
	 * 				   3=成交轉換狀態, 4=成交影音開關狀態, 5=成交震動開關狀態]
	 */
	public void applyTurnStatusArray(String settings[]) {

		// Sets the same six flags as parseTurnSettings, but from consecutive positions 0 to 5 of
		// an array that is already split. For example, {"1","1","0","0","1","0"} sets the order
		// turn and video flags on, order vibrate off, deal turn off, deal video on and deal
		// vibrate off. A shorter array or a null entry throws.
		this.orderTurnStatus = settings[0].equals("1")?true:false ;
		this.orderVideo      = settings[1].equals("1")?true:false;
		this.orderVibrate		= settings[2].equals("1")?true:false;

		this.dealTurnStatus = settings[3].equals("1")?true:false ;
		this.dealVideo      = settings[4].equals("1")?true:false ;
		this.dealVibrate   = settings[5].equals("1")?true:false ;
	}


	public void setFsScaGenkeyHash(int fSCA_GENKEY_HASH) {
		FSCA_GENKEY_HASH = fSCA_GENKEY_HASH;
	}


	public void setOpenCa(boolean isOPENCA) {
		this.isOPENCA = isOPENCA;
	}


	public void setSingleBid(String singleBID) {
		this.singleBID = singleBID;
	}


	public String getInputUserID() {
		return inputUserID;
	}


	/**
	 * Maps securitySingle to the text "Y" or "N". It is the only place the flag is turned into
	 * text.
	 */
	public String getSecuritySingleFlagText() {

		if (securitySingle)
			return "Y";
		else
			return "N";
	}


	public boolean isOpenOddLotTrading() {
		return openOddLotTrading;
	}


	public void setActivity(Context activity) {
		this.activity = activity;
	}


	/**
	 * Any mode above 0 also switches isGenkeyMode on, while 0 or a negative mode leaves it
	 * unchanged. For example, setFsCaGenkeyMode(1) sets it true, and a later setFsCaGenkeyMode(0)
	 * does not clear it.
	 */
	public void setFsCaGenkeyMode(int fSCA_GENKEY_MODE) {
		FSCA_GENKEY_MODE = fSCA_GENKEY_MODE;
		if(fSCA_GENKEY_MODE >0)
			isGenkeyMode = true;
	}


	public void setOrderSetupEnable(String[] oRDER_SETUP_ENABLE) {
		ORDER_SETUP_ENABLE = oRDER_SETUP_ENABLE;
	}


	public void setSoOpenSmartorder(boolean isSoOpenSmartorder) {
		this.isSoOpenSmartorder = isSoOpenSmartorder;
	}


	public boolean isDayTradeAnotherText() {
		return DAY_TRADE_ANOTHER_TEXT;
	}


	public boolean isShowAccName() {
		return ShowAccName;
	}


	public boolean isOpenStockMatching() {
		return openStockMatching;
	}


	public void setAreaList(Hashtable<String, String> areaList) {
		this.areaList = areaList;
	}


	public void setFTime(String fTime) {
		FTIME = fTime;
	}


	public void setOrderSetupFlag(boolean oRDER_SETUP_FLAG) {
		ORDER_SETUP_FLAG = oRDER_SETUP_FLAG;
	}


	public void setSubscribeAccount(String subscribeAccount) {
		this.subscribeAccount = subscribeAccount;
	}


	public long getIntoBgTime() {
		return intoBGTime;
	}


	public boolean isShowBranchName() {
		return ShowBranchName;
	}


	public boolean isOrderTurnStatus() {
		return orderTurnStatus;
	}


	public void setAutoGetCa(boolean autoGetCA) {
		this.autoGetCA = autoGetCA;
	}


	public void setShowFirstBuyAlert(boolean sHOW_FIRST_BUY_ALERT) {
		SHOW_FIRST_BUY_ALERT = sHOW_FIRST_BUY_ALERT;
	}


	public void setOrderSetupParam(String[] oRDER_SETUP_PARAM) {
		ORDER_SETUP_PARAM = oRDER_SETUP_PARAM;
	}


	public void setTempData(String[] tEMPDATA) {
		TEMPDATA = tEMPDATA;
	}


	public boolean isSendCostExplanationLog() {
		return sendCostExplanationLog;
	}


	public boolean isBtnCapwState() {
		return BTN_CAPW_STATE;
	}


	public String[] getIpxMap() {
		return ipxMap;
	}


	public boolean isShowDayTradeInConfirm() {
		return ShowDayTradeInConfirm;
	}


	public boolean isOrderVibrate() {
		return orderVibrate;
	}


	public void setAutoLogoutItem(String[] autoLogoutItem) {
		this.autoLogoutItem = autoLogoutItem;
	}


	public void setFirstBuy(boolean isFIRST_BUY) {
		this.isFIRST_BUY = isFIRST_BUY;
	}


	public void setOrderStopMarketType(String[] oRDER_STOP_MARKETTYPE) {
		ORDER_STOP_MARKETTYPE = oRDER_STOP_MARKETTYPE;
	}


	public void setTpHttpsProtocol(boolean isTPHttpsProtocol) {
		this.isTPHttpsProtocol = isTPHttpsProtocol;
	}


	public boolean isCanGetCa() {
		return canGetCA;
	}


	public boolean isCaex() {
		return isCAEX;
	}


	public String getDayTradeFirstSellPic() {
		return DayTradeFirstSellPic;
	}


	/**
	 * isVIPconnect counts only while enableVIP is on. With enableVIP false the answer is false
	 * whatever isVIPconnect holds, and with it on the answer is isVIPconnect.
	 */
	public boolean isVipConnectEnabled() {
		if(enableVIP) {
			return isVIPconnect;
		}else {
			return false;
		}

	}


	public boolean isShowDayTradeMsg() {
		return isShowDayTradeMsg;
	}


	public boolean isOrderVideo() {
		return orderVideo;
	}


	public void setAutoLogoutTime(long[] autoLogoutTime) {
		this.autoLogoutTime = autoLogoutTime;
	}


	public void setShowFirstSellAlert(boolean sHOW_FIRST_SELL_ALERT) {
		SHOW_FIRST_SELL_ALERT = sHOW_FIRST_SELL_ALERT;
	}


	public void setOrderVoice(boolean oRDER_VOICE) {
		ORDER_VOICE = oRDER_VOICE;
	}


	public void setTpProdId(String tPProdID) {
		TPProdID = tPProdID;
	}


	public boolean isCheckOverseasConnectionWithAccount() {
		return checkOverseasConnectionWithAccount;
	}


	public String getDayTradeMsgInConfirm() {
		return DayTradeMsgInConfirm;
	}


	public String getKeyInAc() {
		return keyInAC;
	}


	public boolean isShowMsgBySymbol() {
		return isShowMsgBySymbol;
	}


	public boolean isPnum() {
		return PNUM;
	}


	public void setBranch(Hashtable<String, String[][]> branch) {
		this.branch = branch;
	}


	public void setFirstSell(boolean isFIRST_SELL) {
		this.isFIRST_SELL = isFIRST_SELL;
	}


	public void setOverday(boolean oVERDAY) {
		OVERDAY = oVERDAY;
	}


	public void setTpUniqueId(String tPUniqueID) {
		TPUniqueID = tPUniqueID;
	}


	public String getKeyInBid() {
		return keyInBID;
	}


	public boolean isShowWithdrawMsg() {
		return show_withdraw_MSG;
	}


	public boolean isPwdMd5() {
		return PWDMD5;
	}


	public void setBsMode(String bSMODE) {
		BSMODE = bSMODE;
	}


	public void setFoOpenSmartorder(boolean isFoOpenSmartorder) {
		this.isFoOpenSmartorder = isFoOpenSmartorder;
	}


	public void setOldCa(boolean isOldCA) {
		this.isOldCA = isOldCA;
	}


	public void setTwca(boolean tWCA) {
		TWCA = tWCA;
	}


	public int getLastMyView() {
		return LASTMYVIEW;
	}


	public String getSingleAc() {
		return singleAC;
	}


	public boolean isPassMothed() {
		return PassMothed;
	}


	public void setBtnCadelState(boolean bTN_CADEL_STATE) {
		BTN_CADEL_STATE = bTN_CADEL_STATE;
	}


	public void setForceFirstSellFlag(boolean isFORCE_FIRST_SELL_FLAG) {
		this.isFORCE_FIRST_SELL_FLAG = isFORCE_FIRST_SELL_FLAG;
	}


	public void setOpenOddLotTrading(boolean openOddLotTrading) {
		this.openOddLotTrading = openOddLotTrading;
	}


	/**
	 * As with setNewCG, true forces isGenkeyMode on and false leaves it unchanged.
	 */
	public void setTwcaGenkey(boolean tWCA_GENKEY) {
		TWCA_GENKEY = tWCA_GENKEY;
		if(tWCA_GENKEY)
			isGenkeyMode = true;
	}


	public void clearMessageState() {
		Message.getInstance().clear();
	}


	public boolean isCapw() {
		return CAPW;
	}


	public String getDayTradePic() {
		return DayTradePic;
	}


	public String[] getLoginOptionData() {
		return LOGIN_OPTION_DATA;
	}


	public String getSingleBid() {
		return singleBID;
	}


	public boolean isSavePw() {
		return SAVEPW;
	}


	public void setBtnCapwState(boolean bTN_CAPW_STATE) {
		BTN_CAPW_STATE = bTN_CAPW_STATE;
	}


	public void setForwardFuncId(String forwardFuncId) {
		this.forwardFuncId = forwardFuncId;
	}


	public void setOpenStockMatching(boolean openStockMatching) {
		this.openStockMatching = openStockMatching;
	}


	public void setTwcaGenkeyLoginPw(boolean tWCA_GENKEY_LOGINPW) {
		TWCA_GENKEY_LOGINPW = tWCA_GENKEY_LOGINPW;
	}


	/**
	 * Answers whether the Message singleton holds the key. getTranslatedOrDefault and hasMessage
	 * rely on it to decide between the message and a caller's fallback.
	 */
	public boolean checkMessage(String bit) {
		return Message.getInstance().contains(bit);
	}


	public String getCaType() {
		return CATYPE;
	}


	public boolean isLoginTryShow() {
		return LOGIN_TRY_SHOW;
	}


	/**
	 * formatAccountLabel without the user's name, so the result is just branch, hyphen and the
	 * possibly masked account, or "" when no user or account is current.
	 */
	public String getAccountLabel() {
		return formatAccountLabel(false);
	}


	public boolean isShowAlertRootMsg() {
		return IS_SHOW_ALERT_ROOT_MSG;
	}


	public void setCaex(boolean isCAEX) {
		this.isCAEX = isCAEX;
	}


	public void setGoSaveTemp(boolean isGO_SAVE_TEMP) {
		this.isGO_SAVE_TEMP = isGO_SAVE_TEMP;
	}


	public void setOrderSetupStatus(String oRDER_SETUP_STATUS) {
		ORDER_SETUP_STATUS = oRDER_SETUP_STATUS;
	}


	public void setTwcaGenkeyLoginPwBirthday(boolean tWCA_GENKEY_LOGINPW_BIRTHDAY) {
		TWCA_GENKEY_LOGINPW_BIRTHDAY = tWCA_GENKEY_LOGINPW_BIRTHDAY;
	}

    /**
     * 將帳號設定資料打包成 Bundle
     */
    public Bundle toBundle() {
        // Writes this object into a flat Bundle keyed mostly by field name. readFromBundle is its
        // reader, so a key added here needs a matching read there with the same spelling and type.
        // Tables and branch matrices go through BundleHelper, and the TickInfoUtil and Message
        // singletons go in as parcelables, so the bundle also captures global state.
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
        bundle.putInt("loginMode", loginMode);
        bundle.putBoolean("autoGetCA", autoGetCA);
        bundle.putBoolean("canGetCA", canGetCA);
        // branch and securitiesBranchInfo hold string matrices per key, so they go through
        // BundleHelper.putValue; readFromBundle reads both back with getBranchData.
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
        // The static select tables are saved in every bundle so that readFromBundle can put them
        // back. readFromBundle replaces them only when present.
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
        // securitiesBranchCity is a String[][], written with putCityArray and read back in
        // readFromBundle with getBranchCities.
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
        BundleHelper.putStringTable(bundle, "MapAuctionCode", MapAuctionCode);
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
        // The static goSaveMarketType goes in under the key GOSaveMarketype, the spelling
        // readFromBundle looks up.
        bundle.putString("GOSaveMarketype", goSaveMarketType);
        bundle.putString("ESUN_NewsUrl", ESUN_NewsUrl);
        bundle.putString("ESUN_forgetMPUrl", ESUN_forgetMPUrl);
        bundle.putBoolean("isFIRST_BUY", isFIRST_BUY);
        bundle.putBoolean("SHOW_FIRST_BUY_ALERT", SHOW_FIRST_BUY_ALERT);
        bundle.putBoolean("ACTIVE_POP_MSG", ACTIVE_POP_MSG);
        bundle.putInt("ACTIVE_POP_MSG_DURATION", ACTIVE_POP_MSG_DURATION);
        bundle.putBoolean("IS_SHOW_ALERT_ROOT_MSG", IS_SHOW_ALERT_ROOT_MSG);
        // These store the current global singletons, not fields of this object. Restoring the
        // bundle therefore resets Message texts and tick data process-wide.
        bundle.putParcelable("TickInfoUtil", TickInfoUtil.getInstance());
        bundle.putParcelable("Message", Message.getInstance());
        bundle.putInt("DEFAULT_AUTO_LOGOUT_INDEX", DEFAULT_AUTO_LOGOUT_INDEX);
        bundle.putStringArray("autoLogoutItem", autoLogoutItem);
        bundle.putLongArray("autoLogoutTime", autoLogoutTime);
        bundle.putBoolean("hasSellStockForRepayment", hasSellStockForRepayment);
        bundle.putString("urlcallappCode", urlcallappCode);
        bundle.putString("urlcallappPARAM", urlcallappPARAM);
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
        // FOIDTRAN is written with putIdTable here but with putStringMap in saveState;
        // readFromBundle and restoreFields both read it with getStringTable.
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

    public String[] getDontConnectList(){
        return dontConnectList;
    }

    public String getLoginTryUrl(){
        return LOGIN_TRY_URL;
    }

    public String getUserGroupInfo(UserInfo info){
        String groupId = UserGroup.getInstance().getUserGroupInfo(info);
        return groupId;
    }

    public boolean isSignFlag() {
        return SIGNFLAG;
    }

    public void setCapwEnabled(boolean switchOn){
        CAPW = switchOn;
    }

    public void setOpenGetCA(boolean switchOn){
        openGetCA = switchOn;
    }

    public void setOrderTurnStatus(boolean switchOn){orderTurnStatus = switchOn;}

    public void setTwcaReg(boolean switchOn) {
        TWCA_REG = switchOn;
    }


    /**
     * Produces the pair restoreFields consumes. Callers must keep the returned JSON and the data
     * bundle together. Non-static values are read from the singleton in instance, not from this,
     * so calling it on an object built by CREATOR still saves the singleton's state.
     */
    public JSONObject saveState(Bundle data){
        // Write every declared field into the JSON object, then pack the collections into a nested bundle
        JSONObject jsonData = new JSONObject();
        Field[] fs = ACCInfo.class.getDeclaredFields();
        for(int i=0; i<fs.length; i++) {
            Field f = fs[i];
            try {
                // Static fields are read with a null target. If instance is null, reading a
                // non-static field throws, the empty catch swallows it, and that field is left out
                // of the JSON.
                if(Modifier.isStatic(f.getModifiers())){
                    JsonUtility.putValue( f.get(null), f.getType(), jsonData, f.getName() );
                }else{
                    JsonUtility.putValue( f.get(instance), f.getType(), jsonData, f.getName() );
                }
            } catch (Exception e) {}
        }

        Bundle bundle = new Bundle();
        BundleHelper.putStringArrayTable(bundle, "branch", branch);
        BundleHelper.putStringTable(bundle, "ACCOUNTS_SAVE_SELECT", accountsSaveSelect);
        BundleHelper.putIntegerTable(bundle, "ACCOUNTS_SAVE_SELECT_OLD", accountsSaveSelectOld);
        BundleHelper.putStringArray2D(bundle, "securitiesBranchCity", securitiesBranchCity);
        BundleHelper.putStringArrayTable(bundle, "securitiesBranchInfo", securitiesBranchInfo);
        BundleHelper.putStringTable(bundle, "MapAuctionCode", MapAuctionCode);
        BundleHelper.putStringTable(bundle, "AREA_CODE", areaList);
        BundleHelper.putStringTable(bundle, "ACCOUNTS_SAVED_DATE", ACCOUNTS_SAVED_DATE);
        bundle.putParcelable("TickInfoUtil", TickInfoUtil.getInstance());
        bundle.putParcelable("Message", Message.getInstance());
        BundleHelper.putStringMap(bundle,"FOIDTRAN",FOIDTRAN);
        // The key is the class's simple name, ACCInfo, which is the key restoreFields uses with
        // getBundle.
        data.putBundle(ACCInfo.class.getSimpleName(), bundle);

        return jsonData;
    }

    public int getLoginMode(){
        return loginMode;
    }

    public String getUserGroupText(boolean isLogin){
        String groupId = UserGroup.getInstance().getUserGroupText(isLogin);
        return groupId;
    }

    public boolean isSignSpace() {
        return SIGNSPACE;
    }

    public boolean isEnforceLoginType() {
        return enforceLoginType;
    }

    public boolean isMultiAccountManage() {
        return multiAccountManage;
    }

    public void setCaType(String switchOn) {
        CATYPE = switchOn;
    }

    public void setHideId(boolean switchOn) {
        HIDEID = switchOn;
    }

    public void setOtpAuthNotesText(String txt) {
        otpAuthNotesText = txt;
    }

    public void setTwcaSingle(boolean switchOn) {
        TWCA_SINGLE = switchOn;
    }

    public boolean isLoginOpenApp(){
        return loginOpenAPP;
    }

    public String[] getTempData(){
        return TEMPDATA;
    }

    public boolean isStockEoOrderButtons(){
        return STOCK_EO_ORDER_BUTTONS;
    }

    public void setCaActiveMsg(boolean switchOn) {
        CA_ACTIVE_MSG = switchOn;
    }

    public void setHideAccQuery(String[] array) {
        HIDE_ACC_QUERY = array;
    }

    public void setPnum(boolean switchOn) {
        PNUM = switchOn;
    }

    public void setTwGetCa(boolean switchOn) {
        TWGETCA = switchOn;
    }

    public boolean isDontCheckCaDate() {
        return dontCheckCADate;
    }

    public boolean isEmState() {
        return EMSTATE;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getTpProdId() {
        return TPProdID;
    }
    public boolean isStockFoFutureOrderButtons(){
        return STOCK_FO_FUTURE_ORDER_BUTTONS;
    }

    public void setCaBirthday(boolean switchOn) {
        CA_BIRTHDAY = switchOn;
    }

    public void setHidePersonalId(boolean switchOn) {
        HIDE_PERSONAL_ID = switchOn;
    }

    public void setPrsInfo(boolean switchOn) {
        PRSInfo = switchOn;
    }

    public void setTwGenkeyAccountHide(boolean switchOn) {
        isTW_GENKEY_ACCOUNT_HIDE = switchOn;
    }

    public boolean isCaBirthday() {
        return CA_BIRTHDAY;
    }

    public boolean isTwcaSingle() {
        return TWCA_SINGLE;
    }

    public String getTpUniqueId() {
        return TPUniqueID;
    }

    public boolean isStockFoOptionOrderButtons(){
        return STOCK_FO_OPTION_ORDER_BUTTONS;
    }

    public void setCaGenkeyInputMode(int value) {
        CA_GENKEY_INPUT_MODE = value;
    }

    public void setHnsOpenOtp(boolean switchOn) {
        HNS_OpenOTP = switchOn;
    }

    public void setPwdMd5(boolean switchOn) {
        PWDMD5 = switchOn;
    }

    public void setUrlOrderData(String[] array) {
        URL_ORDER_DATA = array;
    }

    public boolean isMultiAccountManageCap() {
        return multiAccountManage_CAP;
    }

    public boolean isTwca() {
        return TWCA;
    }

    public boolean isStockGoOrderButtons(){
        return STOCK_GO_ORDER_BUTTONS;
    }

    public void setCaKeySize(int value) {
        CA_KEY_SIZE = value;
    }

    public void setHnsEcounterUrl(String url) {
        HNS_ECounter_URL = url;
    }

    public void setPwKeyLimit(boolean switchOn) {
        PW_KEY_LIMIT = switchOn;
    }

    public void setUrlOrderType(String array) {
        URL_ORDER_TYPE = array;
    }

    public String[] getAccountAutoRequery(){
        return ACCOUNT_AUTO_REQUERY;
    }

    public int getCaGenkeyInputMode() {
        return CA_GENKEY_INPUT_MODE;
    }

    public String getMapAuctionCode(String key){
        return MapAuctionCode.get(key);
    }

    public boolean isTwGetCa() {
        return TWGETCA;
    }

    public boolean isStockOrderButtons(){
        return STOCK_ORDER_BUTTONS;
    }


    public void setCaPwInputType(int value) {
        CA_PW_INPUT_TYPE = value;
    }

    public void setHnsFcUrl(String url) {
        HNS_FC_URL = url;
    }

    public void setPwLimit(boolean switchOn) {
        PW_LIMIT = switchOn;
    }

    public void setUseNewFscaDb(boolean switchOn) {
        Use_New_FSCA_DB = switchOn;
    }

    public String[] getMarginTypeEnable() {
        return MARGIN_TYPE_ENABLE;
    }

    public boolean isTwGenkeyAccountHide() {
        return isTW_GENKEY_ACCOUNT_HIDE;
    }

    public boolean isShowConfirmView(){
        return showConfirmViewSwitch;
    }

    public void setCaPwLimit(boolean switchOn) {
        CA_PW_LIMIT = switchOn;
    }

    public void setHasOverseasAccounts(boolean b){
        hasOverseasAccounts = b;
    }

    public void setPwLimitMax(int value) {
        PW_LIMIT_MAX = value;
    }

    public void setVar(String str) {
        VAR = str;
    }

    public int getCaKeySize() {
        return CA_KEY_SIZE;
    }

    public String[] getMarginTypeParam() {
        return MARGIN_TYPE_PARAM;
    }

    public boolean isTendyInfo() {
        return isTendyInfo;
    }

    public void setCaPwLimitMax(int value) {
        CA_PW_LIMIT_MAX = value;
    }

    public void setHasSellStockForRepayment(boolean switchOn){
        hasSellStockForRepayment = switchOn;
    }

    public void setPwLimitMin(int value) {
        PW_LIMIT_MIN = value;
    }

    public void setVarComm(String str) {
        VARCOMM = str;
    }

    public int getMultiAccountsMax() {
        return MULTI_ACCOUNTS_MAX;
    }

    public String[] getUrlOrderData() {
        return URL_ORDER_DATA;
    }

    public boolean isTwcaGenkey() {
        return TWCA_GENKEY;
    }

    public void setCaPwLimitMin(int value) {
        CA_PW_LIMIT_MIN = value;
    }

    public void setHideBirthday(boolean switchOn) {
        hideBirthday = switchOn;
    }

    public void setPwRule(String str) {
        PW_RULE = str;
    }

    public void setVoiceOrderName(String[] array) {
        VOICE_ORDER_NAME = array;
    }

    public String getUrlOrderType() {
        return URL_ORDER_TYPE;
    }

    public boolean isTwcaGenkeyLoginPw() {
        return TWCA_GENKEY_LOGINPW;
    }

    /**
     * As with setNewCG, enabling it forces isGenkeyMode on, while disabling it leaves isGenkeyMode
     * unchanged.
     */
    public void setChtca(boolean switchOn) {
        isCHTCA = switchOn;
        if(isCHTCA) {
            isGenkeyMode = true;
        }
    }

    public void setIpxMap(String[] array) {
        ipxMap = array;
    }

    public void setPassMothed(boolean switchOn) {
        PassMothed = switchOn;
    }

    public void setVoiceOrderTel(String[] array){
        VOICE_ORDER_TEL = array;
    }

    /**
     * The instance lookup behind the static getMessage(key), formatMessage,
     * formatMessageWithTwoArgs, buildMessage and getConfigString. Those pass "" or the key itself
     * as defaultText.
     */
    public String getMessage(String key, String defaultText) {
        return Message.getInstance().getMessage(key, defaultText);
    }

    public boolean isUseNewFscaDb() {
        return Use_New_FSCA_DB;
    }

    public boolean isTwcaGenkeyLoginPwBirthday() {
        return TWCA_GENKEY_LOGINPW_BIRTHDAY;
    }

    public void setCtyElecbillUrl(String url){
        CTY_ELECBILL_URL = url;
    }

    public void setShowAlertRootMsg(boolean switchOn){
        IS_SHOW_ALERT_ROOT_MSG = switchOn;
    }

    public void setPhoneIp(String str){
        phoneIP = str;
    }

    public void setW9904(String str) {
        W9904 = str;
    }

    public String getMessageWithArgs(String key, String arg1, String arg2) {
        return Message.getInstance().getMessageWithArgs(key, arg1, arg2);
    }

    public String getVar() {
        return VAR;
    }

    public boolean isTwcaReg() {
        return TWCA_REG;
    }

    public void setCtyEditProfileUrl(String url){
        CTY_EditProfileUrl = url;
    }

    public void setInputUserId(String str) {
        inputUserID = str;
    }

    public void setFbsLoginMode(String str){
        FBS_LoginMode = str;
    }

    public void setW9905(String str) {
        W9905 = str;
    }

    public int getCaPwInputType() {
        return CA_PW_INPUT_TYPE;
    }

    public boolean isFingerTouch(){
        return FINGER_TOUCH;
    }

    public String getMessageText(String key, String defaultText) {
        return Message.getInstance().getMessageText(key, defaultText);
    }

    public String[] getVoiceOrderTel(){
        return VOICE_ORDER_TEL;
    }

    public void setCtyOrderServiceUrl(String url){
        CTY_OrderServiceUrl = url;
    }

    public void setIntoBg(boolean value) {
        this.intoBG = value;
    }
	public void setPreventFastClickInterval(int value){
        preventFastClickInterval = value;
    }
	public void setOpenWarningUs(boolean switchOn){
        isOpenWarning_US = switchOn;
    }

    public boolean isActiveMsgDeal() {
        return ACTIVE_MSG_DEAL;
    }

    public boolean isMuitiFinger(){
        return muitiFinger;
    }

    public String getW9904(){
        return W9904;
    }

    public boolean isUseCustomFonts(){
        return isUseCustomFonts;
    }

    public void setCtySignOnlineUrl(String url){
        CTY_SignOnlineUrl = url;
    }

    /**
     * setBackgroundTime forwards here. intoBGTime travels through toBundle and the parcel as a
     * long, so a restored object keeps the saved value.
     */
    public void setIntoBgTime(long value){
        this.intoBGTime = value;
    }

    public void setProductName(String str){
        productName = str;
    }

    /**
     * The flag is set before JniCrypto.init. After this call, convertXor and decryptString route
     * text through the native routines instead of returning it unchanged.
     */
    public void initEncrypt(Context context) {
        isXOREncrypt = true;
        JniCrypto.init(context);
    }

    public boolean isActiveMsgOrder() {
        return ACTIVE_MSG_ORDER;
    }

    public boolean isCaPwLimit() {
        return CA_PW_LIMIT;
    }

    public boolean isFingerTouchSamsung(){
        return FINGER_TOUCH_Samsung;
    }

    public boolean isNewCg(){ return isNEWCG; }

    public String getUrlcallappCode(){
        return urlcallappCode;
    }

    /**
     * setMessageJson makes the same call, so both names feed the same Message singleton.
     */
    public void dispatchMessage(String msg){
        Message.getInstance().dispatchMessage(msg);
    }

    public void setCanGetCa(boolean value){
        canGetCA = value;
    }

    public void setIntoInputOrderMode(boolean value){
        intoInputOrderMode = value;
    }

    public void setPwdCenterStatus(boolean status){
        pwdCenterStatus = status;
    }

    public void setMcDefault(String name){
        MC_Defalut = name;
    }

	/**
	 * Writes fields in a fixed order that the Parcel constructor reads back one for one, so
	 * adding, removing or reordering a write here without the same change there shifts every later
	 * read. Booleans go through writeValue, which stores a type tag with each value, and come back
	 * through readValue with a cast to Boolean.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(TPProdID);
		dest.writeString(TPUniqueID);
		dest.writeString(simpleSN);
		dest.writeString(TPUniqueAccount);
		// The two static tables are written right after the identity strings, and the constructor
		// reads them back at the same position.
		ParcelUtil.writeHashtable(dest, flags, accountParams);
		ParcelUtil.writeHashtable(dest, flags, accountValues);
		dest.writeValue(NeedChackCA);
		dest.writeValue(PassMothed);
		dest.writeValue(enforceLoginType);
		dest.writeValue(menuBackButton);
		dest.writeInt(loginType);
		dest.writeInt(loginMode);
		dest.writeValue(autoGetCA);
		dest.writeValue(canGetCA);
		// Matrix tables go through ParcelUtil.writeMap, and the constructor reads them with
		// ParcelUtil.readMap at the same position.
		ParcelUtil.writeMap(dest, flags, branch);
		dest.writeString(directoryName);
		dest.writeValue(TWCA);
		dest.writeValue(intoInputOrderMode);
		dest.writeValue(multiAccountManage);
		dest.writeValue(orderTurnStatus);
		dest.writeValue(orderVideo);
		dest.writeValue(orderVibrate);
		dest.writeValue(dealTurnStatus);
		dest.writeValue(dealVideo);
		dest.writeValue(dealVibrate);
		dest.writeValue(openGetCA);
		dest.writeValue(openStockInfo);
		dest.writeValue(isTPHttpsProtocol);
		dest.writeStringArray(checkTelegram);
		dest.writeLongArray(beforeSendTime);
		dest.writeLong(checkTelegramTime);
		dest.writeValue(relogin);
		dest.writeString(subscribeAccount);
		dest.writeString(VAR);
		dest.writeString(VARCOMM);
		dest.writeString(HTML);
		dest.writeString(BSMODE);
		dest.writeValue(SMFLAG);
		dest.writeValue(ACTIVE);
		dest.writeValue(OVERDAY);
		dest.writeValue(ShowBranchName);
		dest.writeValue(ShowAccName);
		dest.writeValue(CostPrice);
		dest.writeString(filename);
		dest.writeString(headername);
		dest.writeString(securitiesName);
		dest.writeValue(MULTI_SECURITIES);
		dest.writeValue(securitySingle);
		dest.writeInt(LASTMYVIEW);
		dest.writeString(W9904);
		dest.writeString(W9905);
		dest.writeString(clientIP);
		dest.writeValue(EMSTATE);
		dest.writeValue(EMORDER_ESTIMATE);
		dest.writeValue(SEC_OPTION);
		dest.writeValue(FO_STOP);
		dest.writeInt(securitiesAccountLength);
		dest.writeValue(HIDEID);
		dest.writeInt(HIDEID_COUNT);
		dest.writeValue(HIDEID_REMOVE_ALL);
		dest.writeValue(HIDE_PERSONAL_ID);
		dest.writeValue(PW_KEY_LIMIT);
		dest.writeValue(PW_LIMIT);
		dest.writeInt(PW_LIMIT_MIN);
		dest.writeInt(PW_LIMIT_MAX);
		dest.writeValue(CA_PW_LIMIT);
		dest.writeInt(CA_PW_LIMIT_MIN);
		dest.writeInt(CA_PW_LIMIT_MAX);
		dest.writeInt(CA_PW_INPUT_TYPE);
		dest.writeStringArray(secFunCode);
		dest.writeString(secHeaderName);
		dest.writeValue(isMenuSecFun);
		dest.writeString(inputUserID);
		dest.writeValue(isTendyInfo);
		dest.writeValue(isCAEX);
		dest.writeValue(isNEWCG);
		dest.writeValue(multiAccountManage_CAP);
		dest.writeValue(isAccountManage);
		dest.writeValue(TWGETCA);
		dest.writeString(CATYPE);
		dest.writeValue(isOPENCA);
		dest.writeString(MC_Defalut);
		dest.writeString(FTIME);
		dest.writeValue(CAPW);
		dest.writeInt(AC_Mode);
		dest.writeValue(PWDMD5);
		dest.writeValue(FO_POPULAR);
		dest.writeString(ORDER_STYLE);
		dest.writeString(RE_QUERY_FUNC);
		dest.writeValue(FO_ORDER_TOUCH);
		dest.writeValue(Login_7005);
		dest.writeInt(Login_7005_Mode);
		dest.writeValue(EO_PUSH);
		dest.writeValue(CustomList_Show);
		dest.writeValue(Option_Short);
		dest.writeValue(PNUM);
		dest.writeValue(SIGNSPACE);
		dest.writeString(keyInBID);
		dest.writeString(keyInAC);
		dest.writeValue(TWCA_GENKEY);
		dest.writeValue(TWCA_REG);
		dest.writeValue(TWCA_SINGLE);
		dest.writeValue(SIGNFLAG);
		dest.writeValue(MAM_SINGLE);
		dest.writeStringArray(ORDER_SETUP_ENABLE);
		dest.writeStringArray(ORDER_SETUP_PARAM);
		dest.writeStringArray(MARGIN_TYPE_ENABLE);
		dest.writeStringArray(MARGIN_TYPE_PARAM);
		dest.writeValue(SAVEPW);
		dest.writeValue(KEEP_ORDER);
		dest.writeValue(CA_ACTIVE_MSG);
		dest.writeStringArray(VOICE_ORDER_NAME);
		dest.writeStringArray(VOICE_ORDER_TEL);
		dest.writeStringArray(LOGIN_OPTION_DATA);
		dest.writeString(SERVICE_SETUP_TEL);
		dest.writeString(URL_ORDER_TYPE);
		dest.writeStringArray(URL_ORDER_DATA);
		dest.writeString(ORDER_SETUP_STATUS);
		dest.writeString(ORDER_SETUP_MODE);
		dest.writeValue(ORDER_SETUP_FLAG);
		dest.writeStringArray(HIDE_ACC_QUERY);
		dest.writeStringArray(ACCOUNT_AUTO_REQUERY);
		// The static select tables are written here, so unparceling replaces them process-wide,
		// and reset clears them again.
		ParcelUtil.writeHashtable(dest, flags, accountsSaveSelect);
		ParcelUtil.writeHashtable(dest, flags, accountsSaveSelectOld);
		dest.writeString(APSOURCE);
		dest.writeString(APID);
		dest.writeString(APACCOUNT);
		dest.writeStringArray(TEMPDATA);
		dest.writeValue(AC_SEQUENCE);
		dest.writeValue(ACTIVE_MSG_ORDER);
		dest.writeValue(ACTIVE_MSG_DEAL);
		dest.writeValue(WLS_INFO);
		dest.writeValue(SO_ORDER_FIVE_BS);
		dest.writeValue(FO_ORDER_FIVE_BS);
		dest.writeInt(CA_KEY_SIZE);
		dest.writeValue(LOGIN_CHECKCA);
		dest.writeValue(Account_TradeMenu);
		dest.writeValue(Future_Short);
		dest.writeValue(TWCA_SN_TRANS);
		dest.writeValue(TWCA_GENKEY_LOGINPW);
		dest.writeString(NEARBASE_URL);
		dest.writeValue(NEW_TECH_DIAGRAM);
		dest.writeStringArray(ACC_QUERY_SAVE);
		dest.writeValue(STOCK_HIDE_INPUT);
		dest.writeStringArray(ORDER_STOP_MARKETTYPE);
		dest.writeString(PW_RULE);
		dest.writeValue(CA_BIRTHDAY);
		dest.writeInt(CA_GENKEY_INPUT_MODE);
		dest.writeValue(isEOUseTPWD);
		dest.writeValue(BTN_CADEL_STATE);
		dest.writeValue(BTN_CAUPLOAD_STATE);
		dest.writeValue(BTN_CADOWNLOAD_STATE);
		dest.writeString(LOGIN_TRY_URL);
		dest.writeString(HNS_FC_URL);
		dest.writeString(HNS_ECounter_URL);
		dest.writeInt(FSCA_GENKEY_MODE);
		dest.writeInt(FSCA_GENKEY_HASH);
		dest.writeValue(LOGIN_TRY_SHOW);
		dest.writeValue(isOldCA);
		dest.writeValue(isShowDayTradeMsg);
		dest.writeValue(isShowMsgBySymbol);
		dest.writeValue(ShowDayTradeInConfirm);
		dest.writeString(DayTradeMsgInConfirm);
		dest.writeValue(Use_New_FSCA_DB);
		dest.writeValue(PRSInfo);
		dest.writeValue(isFIRST_SELL);
		dest.writeValue(isFORCE_FIRST_SELL_FLAG);
		dest.writeString(DayTradeFirstSellPic);
		dest.writeString(DayTradePic);
		dest.writeValue(DAY_TRADE_ANOTHER_TEXT);
		dest.writeValue(SHOW_FIRST_SELL_ALERT);
		dest.writeValue(loginOpenAPP);
		dest.writeValue(isNEWCGNoGK);
		dest.writeValue(isTW_GENKEY_ACCOUNT_HIDE);
		dest.writeValue(isGO_SAVE_TEMP);
		dest.writeInt(MULTI_ACCOUNTS_MAX);
		dest.writeValue(DELETE_OVER_MAX_ACCOUNTS);
		// securitiesBranchCity goes through ParcelUtil.writeList, and the constructor reads it at
		// this position with ParcelUtil.readString.
		ParcelUtil.writeList(dest, securitiesBranchCity);
		ParcelUtil.writeMap(dest, flags, securitiesBranchInfo);
		dest.writeValue(isCHTCA);
		dest.writeValue(isCHTCANOGK);
		dest.writeValue(checkOverseasConnectionWithAccount);
		dest.writeValue(hasOverseasAccounts);
		dest.writeString(overseasFuturesName);
		dest.writeString(accountOsfTabName);
		dest.writeString(singleBID);
		dest.writeString(singleAC);
		dest.writeString(phoneIP);
		dest.writeValue(isV3Map);
		dest.writeValue(subscription_caaply);
		dest.writeValue(isGenkeyMode);
		dest.writeValue(isTrimZero);
		dest.writeValue(isPwShow);
		dest.writeValue(isOrderPwShow);
		dest.writeValue(isORDER_PASSWORD_STATUS_CHANGE);
		dest.writeValue(isROC_CA_BIRTHDAY);
		dest.writeValue(isFSCAState);
		dest.writeValue(isLongTouchShowPw);
		dest.writeValue(HIDE_PERSONAL_ID);
		dest.writeValue(use7003Name);
		dest.writeValue(isEstimateCost);
		dest.writeDouble(charge);
		dest.writeInt(MinCharge);
		dest.writeIntArray(estimateSetting);
		dest.writeValue(forceCleanGOFault);
		dest.writeInt(getNewsCount);
		dest.writeValue(isCGIgnoreBase64);
		dest.writeString(productName);
		dest.writeString(CSKEY);
		dest.writeValue(showPersonalInfo);
		dest.writeValue(hideUnusePersonalList);
		dest.writeValue(isUpdateGenkeyBirthday);
		dest.writeValue(isFirst_ETF_limit);
		dest.writeValue(isMessageAddAccount);
		dest.writeValue(isTrail);
		dest.writeValue(isXOREncrypt);
		dest.writeValue(isActiveBackNew);
		dest.writeValue(isVoteDebug);
		dest.writeValue(isVoteWeb);
		// This flag travels only through the parcel and restoreFields. toBundle and readFromBundle
		// do not carry it.
		dest.writeValue(isMergeOverseasFutureAndOptionList);
		dest.writeInt(preventFastClickInterval);
		dest.writeInt(notTradedClickItemName);
		dest.writeValue(isShowCustomList);
		dest.writeInt(dateShowMode);
		dest.writeValue(isShowSOTradeLoanInfo);
		dest.writeInt(FSCA_UPLOAD_PassLengthLimit);
		dest.writeValue(isAccountsToPersonalInfo);
		dest.writeValue(FINGER_TOUCH);
		dest.writeValue(FINGER_TOUCH_Samsung);
		dest.writeValue(ORDER_VOICE);
		dest.writeValue(MOVE_OLD_CATALBE_TO_NEW_CATABLE);
		dest.writeValue(STOCK_ORDER_BUTTONS);
		dest.writeValue(LOGIN_COMBINE_ACCOUNT_ID);
		// These three tables follow the same ParcelUtil.writeHashtable and readHashtable pairing
		// as the static tables above.
		ParcelUtil.writeHashtable(dest, flags, MapAuctionCode);
		ParcelUtil.writeHashtable(dest, flags, areaList);
		ParcelUtil.writeHashtable(dest, flags, ACCOUNTS_SAVED_DATE);
		dest.writeValue(isAccountSaveDatePeriod);
		dest.writeValue(LOGIN_PW_LIMIT);
		dest.writeInt(LOGIN_PW_LIMIT_MIN);
		dest.writeInt(LOGIN_PW_LIMIT_MAX);
		dest.writeValue(isW7006);
		dest.writeValue(FUNTINVEST_ENABLE);
		dest.writeValue(isPayExplain);
		dest.writeValue(isUSE_W9907_SYNC);
		dest.writeValue(isUSE_W9907_AUTOSYNC);
		dest.writeValue(is_ETF_Goup);
		dest.writeValue(SCREEN_ON);
		dest.writeValue(isShowMPMsg);
		dest.writeValue(isOnlyShowPersonalInfo);
		dest.writeString(CTY_ELECBILL_URL);
		dest.writeValue(isCTY_Token);
		dest.writeString(CTYTokenUrl);
		dest.writeValue(TWCA_GENKEY_LOGINPW_BIRTHDAY);
		dest.writeString(CTY_SignOnlineUrl);
		dest.writeString(CTY_EditProfileUrl);
		dest.writeString(CTY_OrderServiceUrl);
		// The static goSaveMarketType is written here, so a parcel round trip also carries the
		// login account key.
		dest.writeString(goSaveMarketType);
		dest.writeInt(WearCustomListMode);
		dest.writeString(ESUN_forgetMPUrl);
		dest.writeString(ESUN_NewsUrl);
		dest.writeValue(isFIRST_BUY);
		dest.writeValue(SHOW_FIRST_BUY_ALERT);
		dest.writeValue(ACTIVE_POP_MSG);
		dest.writeInt(ACTIVE_POP_MSG_DURATION);
		dest.writeValue(IS_SHOW_ALERT_ROOT_MSG);
		dest.writeInt(DEFAULT_AUTO_LOGOUT_INDEX);
		dest.writeStringArray(autoLogoutItem);
		dest.writeLongArray(autoLogoutTime);
		dest.writeValue(hasSellStockForRepayment);
		dest.writeString(urlcallappCode);
		dest.writeString(urlcallappPARAM);
		dest.writeValue(isCloundnotdownAfterEditorAdd);
		dest.writeValue(isFromEditorAdd);
		dest.writeValue(use7005Name);
		dest.writeValue(SALE_TEL_ORDER);
		dest.writeString(FBS_robot_url);
		dest.writeString(CHKCODE);
		dest.writeString(ServerCHKCODE);
		dest.writeValue(MatchWithCHKCODE);
		dest.writeValue(disableTelOrder);
		dest.writeLong(intoBGTime);
		dest.writeValue(intoBG);
		dest.writeValue(show_withdraw_MSG);
		dest.writeString(CaTypeForOrder);
		// Writes the current global singletons. The constructor restores them with
		// restoreInstance, which changes Message texts and tick data for the whole process.
		dest.writeParcelable(TickInfoUtil.getInstance(), flags);
		dest.writeParcelable(Message.getInstance(), flags);
		dest.writeValue(checkSubBrokerageAccount);
		dest.writeValue(needShowPriceText);
		dest.writeValue(needShowAlertText);
		dest.writeValue(isNewActiveMessage);
		dest.writeString(forwardFuncId);
		dest.writeValue(isUseCustomFonts);
		// FOIDTRAN may be null (the constructor sets it so). ParcelUtil writes it here, and the
		// constructor reads it back with readHashtable at the same position.
		ParcelUtil.writeHashtable(dest, flags, FOIDTRAN);
		dest.writeValue(FO_ORDER_TOUCH_FUTURES);
		dest.writeValue(FO_ORDER_TOUCH_OPTION);
		dest.writeValue(STOCK_FO_FUTURE_ORDER_BUTTONS);
		dest.writeValue(STOCK_FO_OPTION_ORDER_BUTTONS);
		dest.writeValue(STOCK_EO_ORDER_BUTTONS);
		dest.writeValue(hideBirthday);
		dest.writeValue(showConfirmViewSwitch);
		dest.writeValue(openStockMatching);
		dest.writeValue(isUsingAccountsV2);
		dest.writeInt(HALF_TRANSPARENT_TIME);
		dest.writeInt(HALF_TRANSPARENT_TIME_DEAL);
		dest.writeValue(dontCheckCADate);
		dest.writeStringArray(dontConnectList);
		dest.writeStringArray(ipxMap);
		dest.writeValue(isLoginPwdExpired);
		dest.writeValue(enableFakeAppValidate);
		dest.writeValue(newAccountPopupWindow);
		dest.writeValue(sendCostExplanationLog);
		dest.writeValue(openOddLotTrading);
		dest.writeValue(openFlagView);
		dest.writeValue(isSHOW_Permission_Description);
		dest.writeValue(isScreenshotSetting);
		dest.writeString(changePassWordState);
		dest.writeValue(isVIPconnect);
		dest.writeValue(enableVIP);
		dest.writeValue(muitiFinger);
		dest.writeValue(isSoOpenSmartorder);
		dest.writeValue(isFoOpenSmartorder);
		dest.writeValue(isOpenWarning_US);
		dest.writeValue(FBS_OpenOTP);
		dest.writeValue(HNS_OpenOTP);
		dest.writeString(otpAuthNotesText);
		dest.writeString(otpAuthNotes2Text);
		dest.writeString(CAAPPLY_MSG);

	}

    public int getCaPwLimitMax() {
        return this.CA_PW_LIMIT_MAX;
    }

    public boolean isNewCgNoGk() {
        return this.isNEWCGNoGK;
    }

    public String getUrlcallappParam() {
        return this.urlcallappPARAM;
    }

    public boolean isNeedShowAlertText() {
        return this.needShowAlertText;
    }

    public void setChangePassWordState(String changePassWordState) {
        this.changePassWordState = changePassWordState;
    }

    public void setVoteDebug(boolean isVoteDebug) {
        this.isVoteDebug = isVoteDebug;
    }

    public void setReQueryFunc(String reQueryFunc) {
        this.RE_QUERY_FUNC = reQueryFunc;
    }

    public void setUrlcallappCode(String urlcallappCode) {
        this.urlcallappCode = urlcallappCode;
    }

    public Hashtable<String, String> getFoidTran() {
        return this.FOIDTRAN;
    }

    public boolean isOpenCa() {
        return this.isOPENCA;
    }

    public boolean hasOverseasAccounts() {
        return this.hasOverseasAccounts;
    }

    public boolean isNeedShowPriceText() {
        return this.needShowPriceText;
    }

    public void setClientIp(String clientIP) {
        this.clientIP = clientIP;
    }

    public void setVoteWeb(boolean isVoteWeb) {
        this.isVoteWeb = isVoteWeb;
    }

    public void setRelogin(boolean relogin) {
        this.relogin = relogin;
    }

    public void setUrlcallappParam(String urlcallappPARAM) {
        this.urlcallappPARAM = urlcallappPARAM;
    }

    public int getCaPwLimitMin() {
        return this.CA_PW_LIMIT_MIN;
    }

    public String[] getOrderSetupEnable() {
        return this.ORDER_SETUP_ENABLE;
    }

    public boolean hasSellStockForRepayment() {
        return this.hasSellStockForRepayment;
    }

    public boolean isOpenWarningUs() {
        return this.isOpenWarning_US;
    }

    public void setCostPrice(boolean costPrice) {
        this.CostPrice = costPrice;
    }

    public void setKeepOrder(boolean keepOrder) {
        this.KEEP_ORDER = keepOrder;
    }

    public void setSavePw(boolean savePw) {
        this.SAVEPW = savePw;
    }

    // Decodes the value through the native XOR routine when XOR encryption is enabled.
    public String decryptString(String originCode){
        if (isXOREncrypt) {
            // Uses the platform default charset both to take the bytes and to build the result. A
            // null originCode throws only when XOR is on.
            byte[] decodeZeroChatByte = originCode.getBytes();
            byte[] check = JniCrypto.decode(decodeZeroChatByte,null,0);
            return new String(check);
        }else {
            return originCode;
        }
    }

    /**
     * Private, so objects come only from getInstance and, through CREATOR, from the Parcel
     * constructor. The margin arrays start empty instead of null so that getMarginTypeEnable,
     * getMarginTypeParam and getMarginTypes are non-null on a fresh object.
     */
    private ACCInfo() {
        this.CostPrice = false;
        this.CA_PW_LIMIT_MIN = 6;
        this.CA_PW_LIMIT_MAX = 10;
        this.isOPENCA = false;
        this.RE_QUERY_FUNC = "";
        this.SAVEPW = false;
        this.KEEP_ORDER = true;
        this.isNEWCGNoGK = false;
        this.isVoteDebug = false;
        this.isVoteWeb = true;
        this.hasSellStockForRepayment = false;
        this.needShowAlertText = true;
        this.needShowPriceText = true;
        this.FOIDTRAN = null;
        this.isOpenWarning_US = false;
        // Creates the shared static tables only when they are missing, so entries stored through
        // earlier instances are kept.
        if (this.accountParams == null)
            this.accountParams = new Hashtable<>();
        if (this.accountValues == null)
            this.accountValues = new Hashtable<>();
        this.isMergeOverseasFutureAndOptionList = false;
        this.isUSE_W9907_SYNC = false;
        this.isUSE_W9907_AUTOSYNC = false;
        this.checkSubBrokerageAccount = false;
        this.MARGIN_TYPE_ENABLE = new String[0];
        this.MARGIN_TYPE_PARAM = new String[0];
    }

    /**
     * Runs this() first, so fields not in the parcel start from constructor and initializer
     * defaults. It then reads in exactly writeToParcel's order. The this. prefix on static fields
     * such as accountParams, accountsSaveSelect and goSaveMarketType still assigns the class-wide
     * value, so building any ACCInfo from a parcel replaces them process-wide.
     */
    private ACCInfo(Parcel parcel){
        this();
        this.TPProdID = parcel.readString();
        this.TPUniqueID = parcel.readString();
        this.simpleSN =parcel.readString() ;
        this.TPUniqueAccount =parcel.readString() ;
        // Replaces the static tables rather than merging into them. Entries present before
        // unparceling but absent from the parcel are gone afterwards.
        this.accountParams = ParcelUtil.readHashtable(parcel,String.class,String.class);
        this.accountValues = ParcelUtil.readHashtable(parcel,String.class,String.class);
        // The cast unboxes the Boolean that writeValue stored. A read out of step with
        // writeToParcel would meet a value of another type here and fail with ClassCastException.
        this.NeedChackCA =  (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.PassMothed = (Boolean)parcel.readValue(boolean.class.getClassLoader());
        this.enforceLoginType = (Boolean)parcel.readValue(boolean.class.getClassLoader());
        this.menuBackButton = (Boolean)parcel.readValue(boolean.class.getClassLoader());
        this.loginType = parcel.readInt();
        this.loginMode = parcel.readInt();
        this.autoGetCA = (Boolean)parcel.readValue(boolean.class.getClassLoader());
        this.canGetCA = (Boolean)parcel.readValue(boolean.class.getClassLoader());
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
        this.checkTelegram = parcel.createStringArray();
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
        // Replaces the static select tables, the second one with Integer values to match how
        // writeToParcel stored accountsSaveSelectOld.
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
        // Reads the String[][] that writeToParcel wrote with ParcelUtil.writeList at the same
        // position.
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
        this.HIDE_PERSONAL_ID =(Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.use7003Name = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.isEstimateCost = (Boolean) parcel.readValue(boolean.class.getClassLoader());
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
        // Replaces the three tables with the parcel's copies; areaList is read here under its
        // field name, since parcels have no keys.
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
        this.TWCA_GENKEY_LOGINPW_BIRTHDAY = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.CTY_SignOnlineUrl = parcel.readString();
        this.CTY_EditProfileUrl = parcel.readString();
        this.CTY_OrderServiceUrl = parcel.readString();
        // Assigns the static goSaveMarketType through this, changing the login account key for
        // every caller.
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
        this.intoBGTime = parcel.readLong();
        this.intoBG = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.show_withdraw_MSG = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.CaTypeForOrder =parcel.readString();
        // Restores the global TickInfoUtil and Message state from the parcelables writeToParcel
        // put at this position, each read with its own class loader.
        TickInfoUtil.restoreInstance(parcel.readParcelable(TickInfoUtil.class.getClassLoader()));
        Message.restoreInstance(parcel.readParcelable(Message.class.getClassLoader()));
        this.checkSubBrokerageAccount = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.needShowPriceText = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.needShowAlertText = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.isNewActiveMessage =(Boolean) parcel.readValue(boolean.class.getClassLoader());
        this.forwardFuncId =parcel.readString();
        this.isUseCustomFonts = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        // FOIDTRAN comes back at the position writeToParcel used for it.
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
        this.isOpenWarning_US =  (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        this.FBS_OpenOTP = (Boolean)parcel.readValue( boolean.class.getClassLoader());
        this.HNS_OpenOTP = (Boolean)parcel.readValue( boolean.class.getClassLoader());
        this.otpAuthNotesText =  parcel.readString();
        this.otpAuthNotes2Text =  parcel.readString();
        this.CAAPPLY_MSG =  parcel.readString();
    }
	/**
	 * 0 declares that the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents () {
		return 0;
	}

	/**
	 * Returns false in every case; no field backs it.
	 */
	public boolean isEnabled() {
		return false;
	}

	/**
	 * The broker the app belongs to: the trade product id set at start-up (app_pid), "" while
	 * it is unset.
	 */
	public String getBrokerCode() {
		// getServerId, getBrokerId, getCertKey, loadStyleSheet and getPropertyArray all come back
		// to this method, so each of them also sees "" until TPProdID is set.
		return TPProdID == null ? "" : TPProdID;
	}

	/**
	 * The current user's current account as "branch-account", masked when IDs are hidden (all
	 * but the last HIDEID_COUNT characters, or all of them with HIDEID_REMOVE_ALL), followed by
	 * the user's name when withName is set. "" when nobody is signed in or no account is picked.
	 */
	public String formatAccountLabel(boolean withName) {
		UserInfo user = UserGroup.getInstance().getCurrentUser();
		// user.currentType selects which of the user's detail records is current. A missing user
		// or a missing record gives the empty label.
		UserDetailInfo udi = user == null ? null : user.getUDI(user.currentType);
		if (udi == null) {
			return "";
		}
		String account = udi.getAccount();
		if (HIDEID) {
			// Example: account "1234567" with HIDEID_COUNT 4 keeps four characters and gives
			// "***4567", while HIDEID_REMOVE_ALL makes keep 0 and gives "*******". Account "12"
			// keeps both characters, because keep is capped at the length, so nothing is masked.
			int keep = HIDEID_REMOVE_ALL ? 0 : Math.min(HIDEID_COUNT, account.length());
			StringBuilder masked = new StringBuilder();
			for (int i = 0; i < account.length() - keep; i++) {
				masked.append('*');
			}
			account = masked + account.substring(account.length() - keep);
		}
		// Branch id and account are joined by a hyphen. For example, branch "A1" with "***4567"
		// gives "A1-***4567".
		String label = udi.getBranchId() + "-" + account;
		// The name is appended, after a space, only when withName is true and the name is
		// non-empty. getNameTest must not return null here, since length() is called on it.
		return withName && user.getNameTest().length() > 0 ? label + " " + user.getNameTest() : label;
	}

	/** 系統代號 of the trade server the login answered from. */
	private String systemId = "";
	/** 公司代號 of the broker. */
	private String companyId = "";
	/** Tag of the trade server in use. */
	private String serverTag = "";
	/** Function ids the trade server offers. */
	private String[] functionList = new String[0];
	/** Trade types the trade server offers. */
	private String[] tradeTypeList = new String[0];
	/** Auto-logout choices in minutes. */
	private long[] timeList = new long[0];
	/** The app came back from an app that it had opened (URL call). */
	private boolean backToApp = false;
	/** Accounts of several brokers sign in through this app. */
	private boolean multiBrokerAccount = false;
	/** The simple (easy) trade mode is on. */
	private boolean simpleMode = false;

	public String getSystemId() {
		return systemId;
	}

	public void setSystemId(String systemId) {
		// A null id is stored as "", so getSystemId never returns null. The setters for companyId,
		// serverTag, certSerial and pendingUrl follow the same rule.
		this.systemId = systemId == null ? "" : systemId;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId == null ? "" : companyId;
	}

	public String getServerTag() {
		return serverTag;
	}

	public void setServerTag(String serverTag) {
		this.serverTag = serverTag == null ? "" : serverTag;
	}

	public String[] getFunctionList() {
		return functionList;
	}

	public void setFunctionList(String[] functionList) {
		// A null list becomes an empty array, so callers can loop without a null check. The
		// caller's array itself is stored, so later changes to it show through getFunctionList.
		this.functionList = functionList == null ? new String[0] : functionList;
	}

	public String[] getTradeTypeList() {
		return tradeTypeList;
	}

	public void setTradeTypeList(String[] tradeTypeList) {
		this.tradeTypeList = tradeTypeList == null ? new String[0] : tradeTypeList;
	}

	public long[] getTimeList() {
		return timeList;
	}

	public void setTimeList(long[] timeList) {
		// A null list becomes an empty long array, the same rule as the string lists above.
		this.timeList = timeList == null ? new long[0] : timeList;
	}

	public void setBackToApp(boolean backToApp) {
		this.backToApp = backToApp;
	}

	public boolean isBackToApp() {
		return backToApp;
	}

	public boolean isMultiBrokerAccount() {
		return multiBrokerAccount;
	}

	public void setMultiBrokerAccount(boolean multiBrokerAccount) {
		this.multiBrokerAccount = multiBrokerAccount;
	}

	public boolean isSimpleMode() {
		return simpleMode;
	}

	public void setSimpleMode(boolean simpleMode) {
		this.simpleMode = simpleMode;
	}

	/** The same time as setIntoBgTime: when the app went to the background. */
	public void setBackgroundTime(long time) {
		// Forwards to setIntoBgTime, so both names write the same intoBGTime field.
		setIntoBgTime(time);
	}

	/** The same key as getLoginAccountKey. */
	public String getAccountKey() {
		// Returns the static goSaveMarketType through getLoginAccountKey.
		return getLoginAccountKey();
	}

	/**
	 * The name of a 複委託 market code: the message "GPMAP_" + code (messages the server sent
	 * with setMessageJson), or name when there is none.
	 */
	public String getGpMapName(String gpMapCode, String name) {
		// The lookup key is "GPMAP_" followed by the code. For example, code "X1" is looked up as
		// "GPMAP_X1", with name passed as the fallback.
		return Message.getInstance().getMessage("GPMAP_" + gpMapCode, name);
	}

	/** Takes the messages the trade server sent as a JSON object of key and text. */
	public void setMessageJson(String msgJson) {
		// Makes the same Message call as dispatchMessage, so texts sent this way are what
		// getMessage, checkMessage and getGpMapName later read.
		Message.getInstance().dispatchMessage(msgJson);
	}

	/** The login type under the name the account screens use; 5, 6 and 8 are account logins. */
	public int getAccountType() {
		// Returns the same loginType that getLoginType, getLoginStatus and isOnlineLoginType use.
		return loginType;
	}

	/** The trade product id (TPProdID, from RTN0x20). */
	public String getProdId() {
		return TPProdID;
	}

	/** The trade server that "TP_SERVER" requests name: the tag of the server in use. */
	public String getTpServer() {
		return serverTag;
	}

	/** Order types the trade server offers. */
	private String[] orderTypeList = new String[0];

	public String[] getOrderTypeList() {
		return orderTypeList;
	}

	public void setOrderTypeList(String[] orderTypeList) {
		this.orderTypeList = orderTypeList == null ? new String[0] : orderTypeList;
	}

	/** The app version the user last confirmed (W9904, "N" until one is confirmed). */
	public String getVersionInfo() {
		return W9904;
	}

	/** The id of the user who signed in first (the group's default user), "" when nobody has. */
	public String getAccountId() {
		// Reads the group's default user, whereas getUserId and getLoginAccount read the current
		// user, so the two can differ after the user switches.
		UserInfo user = UserGroup.getInstance().getDefaultUser();
		return user == null ? "" : user.getAccountId();
	}

	/** Whether the account order the user arranged is saved (with AC_SEQUENCE). */
	public boolean isSequenceSave() {
		return AC_SEQUENCE;
	}

	/** The personal id of the current trade user, "" when nobody is signed in. */
	public String getUserId() {
		// The current user, not the default one. getLoginAccount returns this same value.
		UserInfo user = UserGroup.getInstance().getCurrentUser();
		return user == null ? "" : user.getAccountId();
	}

	/** The message for key, "" when there is none (static: pages call it on the class too). */
	public static String getMessage(String key) {
		// Static, but it goes through getInstance, so calling it creates the singleton if none
		// exists yet. The instance overload is given "" as the default.
		return getInstance().getMessage(key, "");
	}

	/** The message key with its "{0}" (or "%s") replaced by arg. */
	public String formatMessage(String key, String arg) {
		// Only one placeholder style is replaced. If the text has "{0}", every "{0}" is replaced
		// and any "%s" stays; otherwise every "%s" is replaced. For example, "Limit {0} (%s)" with
		// "5" gives "Limit 5 (%s)". A key with no message gives "" whatever arg is.
		String text = getMessage(key, "");
		return text.contains("{0}") ? text.replace("{0}", arg) : text.replace("%s", arg);
	}

	/** The trade server the order telegrams go to (the broker's TP server name). */
	public String getServerId() {
		// Gives the same value as getBrokerCode, which already turns a null TPProdID into "".
		String broker = getBrokerCode();
		return broker == null ? "" : broker;
	}

	/** Whether day trading (現股當沖) is offered, and whether its notice shows before an order. */
	public boolean isDayTradeEnabled() {
		return dayTradeEnabled;
	}

	public boolean isDayTradeAlertEnabled() {
		// The alert counts only while day trading itself is on. After setDayTradeEnabled(false,
		// true), for example, this returns false.
		return dayTradeEnabled && dayTradeAlertEnabled;
	}

	/**
	 * Both flags are set in one call, so the alert switch cannot be changed without restating
	 * whether day trading is on.
	 */
	public void setDayTradeEnabled(boolean enabled, boolean alert) {
		dayTradeEnabled = enabled;
		dayTradeAlertEnabled = alert;
	}

	/**
	 * Both start true, and bundles and parcels do not carry them. A restored object therefore has
	 * day trading and its alert on until setDayTradeEnabled runs.
	 */
	private boolean dayTradeEnabled = true;
	private boolean dayTradeAlertEnabled = true;

	/** Certificate states are worded by the broker's own messages (CA_NULL, CA_OK) instead of the app's. */
	private boolean customCaMode = false;

	public boolean isCustomCaMode() {
		return customCaMode;
	}

	public void setCustomCaMode(boolean customCaMode) {
		this.customCaMode = customCaMode;
	}

	/** The prefix of the account settings kept on the device (order, hidden accounts); same as getAccountKey. */
	public String getAccountPrefix() {
		return getAccountKey();
	}

	/**
	 * The device facts of the trade sign-in of the current user (serial, time margin, phone), or
	 * null when nobody is signed in to trade.
	 */
	public com.drateto.securities.phone.login.TPLoginInfo getLoginInfo() {
		// Builds a new TPLoginInfo on each call from the static GlobalConfig and DeviceInfo values
		// rather than from this object. Only the presence of a current user is checked.
		if (UserGroup.getInstance().getCurrentUser() == null) {
			return null;
		}
		com.drateto.securities.phone.login.TPLoginInfo info = new com.drateto.securities.phone.login.TPLoginInfo();
		info.SN = com.drateto.variable.object.GlobalConfig.buildCacheKey();
		info.TimeMargin = com.drateto.variable.object.GlobalConfig.startTime;
		info.PhoneModel = com.drateto.variable.object.DeviceInfo.model;
		info.PhoneIMEI = com.drateto.variable.object.DeviceInfo.imei;
		return info;
	}

	/** The prefix of the files downloaded for the signed-in account (e.g. branch lists): the account prefix. */
	public String getFilePrefix() {
		return getAccountPrefix();
	}

	/** The serial number of the certificate the trade user signs with ("" until one is set). */
	private String certSerial = "";

	public String getCertSerial() {
		return certSerial;
	}

	public void setCertSerial(String certSerial) {
		this.certSerial = certSerial == null ? "" : certSerial;
	}

	/** Whether the trade login is signed with the user's certificate (CAEX). */
	public boolean isCertificateLogin() {
		return isCAEX;
	}

	/** The account of the signed-in trade login, "" when nobody is signed in. */
	public String getLoginAccount() {
		// Returns getUserId, the current user's account id, or "" when nobody is signed in.
		return getUserId();
	}

	/** A link of an account page to open once the login check is answered. */
	private String pendingUrl = "";

	public void setPendingUrl(String url) {
		pendingUrl = url == null ? "" : url;
	}

	public String getPendingUrl() {
		return pendingUrl;
	}

	// ---- futures/options order pages

	/** The broker's code under the name the futures/options pages use. */
	public String getBrokerId() {
		// Returns getBrokerCode, so the futures and options pages see the trade product id, or ""
		// while it is unset.
		return getBrokerCode();
	}

	/** The side an order form starts with: "1" buy, "2" sell, "0" none (setting DEFAULT_BS). */
	private String defaultBsState = "0";

	public String getBsState() {
		return defaultBsState;
	}

	public void setBsState(String state) {
		// A null state is stored as "0", so getBsState, getDefaultSide and getDefaultBs never
		// return null.
		defaultBsState = state == null ? "0" : state;
	}

	/** Orders are signed even without a certificate requirement (broker setting AUTO_SIGN). */
	private boolean autoSign = false;
	/** The broker signs orders of accounts that need a certificate (setting CA_SIGN). */
	private boolean caSignRequired = false;

	public boolean isAutoSign() {
		return autoSign;
	}

	public void setAutoSign(boolean autoSign) {
		this.autoSign = autoSign;
	}

	public boolean isCaRequired() {
		return caSignRequired;
	}

	/**
	 * The only setter for caSignRequired. isCaRequired, isCaSignRequired and isNoSignMode all
	 * return its value.
	 */
	public void setCaRequired(boolean required) {
		this.caSignRequired = required;
	}

	/** The message of key with its line breaks ("\\n" in the texts) as lineBreak. */
	public String buildMessage(String key, String lineBreak) {
		// A key with no message falls back to the key itself. Then each two-character sequence of
		// backslash and n in the text is replaced with lineBreak. For example, a stored text A\nB
		// with lineBreak "<br>" becomes A<br>B.
		return getMessage(key, key).replace("\\n", lineBreak);
	}

	/** buildMessage with the limit put in for "{0}" (or "%s"). */
	public String buildRangeMessage(String key, String lineBreak, String limit) {
		// Unlike formatMessage, both "{0}" and "%s" are replaced, each wherever it appears. For
		// example, "Max {0}\nmin %s" with lineBreak " " and limit "10" gives "Max 10 min 10".
		return buildMessage(key, lineBreak).replace("{0}", limit).replace("%s", limit);
	}

	/** The broker's code that picks its variant of the account pages (the trade product id). */
	public String getPropertyArray() {
		// Returns the broker code from getBrokerCode, "" while TPProdID is unset.
		return getBrokerCode();
	}

	/** The login type under the name the tabbed account page uses (4: quote-only login). */
	public int getLoginStatus() {
		// Returns loginType through getLoginType, the same value isOnlineLoginType tests.
		return getLoginType();
	}

	/** The message of key, defaultText when the texts do not hold it. */
	public String getTranslatedOrDefault(String key, String defaultText) {
		// checkMessage runs first, so a key that exists wins over defaultText even when its stored
		// text is empty.
		return checkMessage(key) ? translate(key) : defaultText;
	}

	/** Same as getFoOrderTouch. */
	public boolean isFoOrderTouch() {
		// Returns FO_ORDER_TOUCH, the flag setFoOrderTouch changes.
		return getFoOrderTouch();
	}

	// ---- the broker's order-page switches the stock order page reads.
	// They are "Y" / "N" (or text) values of orderFeatures, set from the broker's settings
	// (setOrderFeature); each has the default the app uses when the broker says nothing.

	private final java.util.Properties orderFeatures = new java.util.Properties();
	/**
	 * Starts true and changes only through setMarginAvailable. toBundle and the parcel do not
	 * carry it, so a restored object starts with margin open.
	 */
	private boolean marginAvailable = true;

	/**
	 * java.util.Properties rejects null values, so null is stored as "", which feature reads as
	 * off. For example, setOrderFeature("STOCK_NOW_SELL", null) makes isStockNowSell false even
	 * though its default is true. A later call with the same key replaces the value.
	 */
	public void setOrderFeature(String key, String value) {
		orderFeatures.setProperty(key, value == null ? "" : value);
	}

	/**
	 * An unset key gives def. A set key is on only when its value is exactly "Y", so "y", "1" or
	 * "" all count as off. For example, with STOCK_EMERGING unset, isStockEmerging is true, and
	 * after setOrderFeature("STOCK_EMERGING", "N") it is false.
	 */
	private boolean feature(String key, boolean def) {
		String v = orderFeatures.getProperty(key);
		return v == null ? def : "Y".equals(v);
	}

	/** The broker code. */
	public String loadStyleSheet() {
		// Returns getBrokerCode, so the result is "" rather than null while TPProdID is unset.
		String broker = getBrokerCode();
		return broker == null ? "" : broker;
	}

	/** The message key with "{0}" / "{1}" replaced by the two args. */
	public String formatMessageWithTwoArgs(String key, String arg0, String arg1) {
		// Replaces every "{0}" with arg0 and then every "{1}" with arg1. For example, "A {0} B
		// {1}" with "x" and "y" gives "A x B y". If arg0 itself contains "{1}", that is replaced
		// by arg1 too. A key with no message gives "".
		return getMessage(key, "").replace("{0}", arg0).replace("{1}", arg1);
	}

	/** Order answers go to the page's result handling (true) instead of a plain alert. */
	public boolean isOrderResultPageEnabled() {
		return feature("ORDER_RESULT_PAGE", false);
	}

	/** The markets (market + stock type, comma separated) this broker does not take, or null. */
	public String getRestrictedMarkets() {
		String v = orderFeatures.getProperty("RESTRICTED_MARKETS");
		// An empty value is treated like an unset one, so callers only need to test for null.
		return v == null || v.isEmpty() ? null : v;
	}

	/** Whether margin orders are open for the account (set from the account's margin type). */
	public void setMarginAvailable(boolean available) {
		marginAvailable = available;
	}

	/**
	 * Reports the flag that setMarginAvailable last stored, true by default.
	 */
	public boolean isMarginAvailable() {
		return marginAvailable;
	}

	/** A cash buy is labelled with the broker's own "now buy" text. */
	public boolean isStockNowBuyLabel() {
		return feature("STOCK_NOW_BUY_LABEL", false);
	}

	/** The first-sell warning shows in the confirm. */
	public boolean isStockNowSellAlert() {
		// Defaults to on: with STOCK_NOW_SELL_ALERT unset the warning shows, and only an explicit
		// value other than "Y" turns it off.
		return feature("STOCK_NOW_SELL_ALERT", true);
	}

	/** First sell (現股先賣) is offered. */
	public boolean isStockNowSell() {
		// Defaults to on, like the alert above. Turning it off takes a setOrderFeature call with a
		// value other than "Y".
		return feature("STOCK_NOW_SELL", true);
	}

	/** First sell applies without the user ticking it. */
	public boolean isStockNowSellAuto() {
		// Defaults to off, so first sell is applied automatically only when the broker sets
		// STOCK_NOW_SELL_AUTO to "Y".
		return feature("STOCK_NOW_SELL_AUTO", false);
	}

	/** The confirm shows the estimated cost of a buy. */
	public boolean isStockCostEstimate() {
		return feature("STOCK_COST_ESTIMATE", true);
	}

	/** A modified order names its securities sub-account. */
	public boolean isStockSubAccount() {
		return feature("STOCK_SUB_ACCOUNT", false);
	}

	/** The side the order page starts with: "0" none, "1" buy, "2" sell. */
	public String getStockDefaultSide() {
		// An unset key gives "0". Unlike the feature switches, the raw text is returned without
		// any check on its value.
		return orderFeatures.getProperty("STOCK_DEFAULT_SIDE", "0");
	}

	/** Loan answers show as a web page. */
	public boolean isStockLoanHtml() {
		return feature("STOCK_LOAN_HTML", false);
	}

	/** Day-trade items get a suffix (getStockDaytradeSuffixText) after their name in the confirm. */
	public boolean isStockDaytradeSuffix() {
		return feature("STOCK_DAYTRADE_SUFFIX", false);
	}

	/**
	 * When unset, the suffix falls back to the built-in default text.
	 */
	public String getStockDaytradeSuffixText() {
		return orderFeatures.getProperty("STOCK_DAYTRADE_SUFFIX_TEXT", "(\u53ef\u7576\u6c96)");
	}

	/** Jump data may carry the broker's extra order fields. */
	public boolean isStockExtraFields() {
		return feature("STOCK_EXTRA_FIELDS", false);
	}

	/** Every order is signed, whatever the account says. */
	public boolean alwaysSign() {
		// Defaults to off, so the account's own signing rules apply unless FORCE_SIGN is "Y".
		return feature("FORCE_SIGN", false);
	}

	/** Emerging-market (興櫃, "06") items can be ordered. */
	public boolean isStockEmerging() {
		return feature("STOCK_EMERGING", true);
	}

	/** The order page shows the order / deal / modify list buttons. */
	public boolean isStockListButtons() {
		return feature("STOCK_LIST_BUTTONS", true);
	}

	/** The margin types (comma separated) an account has when none are stored, or null. */
	public String[] getStockMarginTypes() {
		String v = orderFeatures.getProperty("STOCK_MARGIN_TYPES");
		// Splits on commas. For example, "0,3" gives {"0","3"}, and "0,,3" keeps the inner empty
		// item and gives three entries. An empty or unset value gives null.
		return v == null || v.isEmpty() ? null : v.split(",");
	}

	/** The address of the broker's trade server the account queries go to (the trade stand-in's host). */
	public String getServerIp() {
		// Asks ServerSettings.host() on every call rather than storing the address, so a change
		// there is seen at once.
		return com.drateto.network.ServerSettings.host();
	}

	/** The message of key with its argument put in for "{0}" (or "%s"). */
	public String getConfigString(String key, String arg) {
		// Like buildRangeMessage but without line-break handling. A key with no message falls back
		// to the key itself, so getConfigString("ABC", "5") on an empty table returns "ABC".
		return getMessage(key, key).replace("{0}", arg).replace("%s", arg);
	}

	// ---- the names the style-3 futures / option order pages use

	/** getBsState under another name. */
	public String getDefaultSide() {
		return getBsState();
	}

	/** Whether the low-liquidity (POPU_F) warning is checked before futures orders (getFoPopular). */
	public boolean needsColdWarning() {
		// Returns FO_POPULAR through getFoPopular. setFoPopular changes this, usesHotProductCheck,
		// hasPopConfig and isPopupQueryEnabled together.
		return getFoPopular();
	}

	// ---- the names the futures order page of order style 2 uses

	/** needsColdWarning under another name. */
	public boolean usesHotProductCheck() {
		// Two calls down to FO_POPULAR, so it always matches needsColdWarning and getFoPopular.
		return needsColdWarning();
	}

	/** showsAccountsResult under another name. */
	public boolean showsOrderResult() {
		// Goes through showsAccountsResult to ACTIVE_POP_MSG. setActivePopMsg drives this,
		// showsAccountsResult, isShowAccounts and isShowOrderResult together.
		return showsAccountsResult();
	}

	/** hasFunctionButtons under another name. */
	public boolean showFuncButtons() {
		// Goes through hasFunctionButtons to Account_TradeMenu, so setAccountTradeMenu decides it.
		return hasFunctionButtons();
	}

	/** getBsState under another name: the side an order form starts with. */
	public String getDefaultBs() {
		// Returns defaultBsState through getBsState, "0" until setBsState stores another side.
		return getBsState();
	}

	/** buildRangeMessage under another name. */
	public String formatMessageWithArgs(String key, String lineBreak, String limit) {
		return buildRangeMessage(key, lineBreak, limit);
	}

	/** Whether an order's answer is shown on the accounts result page (isActivePopMsg). */
	public boolean showsAccountsResult() {
		return isActivePopMsg();
	}

	/** buildRangeMessage under another name. */
	public String translateFormat(String key, String lineBreak, String limit) {
		return buildRangeMessage(key, lineBreak, limit);
	}

	/** buildMessage under another name. */
	public String translateJoin(String key, String lineBreak) {
		return buildMessage(key, lineBreak);
	}

	/** buildRangeMessage under the name the style-3 option page uses. */
	public String formatMessage(String key, String lineBreak, String limit) {
		return buildRangeMessage(key, lineBreak, limit);
	}

	/** buildRangeMessage under the name the stop-order page (v4) uses. */
	public String translateWithArgs(String key, String lineBreak, String limit) {
		return buildRangeMessage(key, lineBreak, limit);
	}

	/** getBrokerId under the name the stop-order page (v4) uses: the key the certificate is kept under. */
	public String getCertKey() {
		// Goes through getBrokerId to getBrokerCode, so the certificate key is the trade product
		// id, or "" while it is unset.
		return getBrokerId();
	}

	/** isActivePopMsg under the name the style-3 option page uses. */
	public boolean isShowAccounts() {
		return isActivePopMsg();
	}

	/** getFoPopular under the name the style-3 option page uses (the POPU_O warning file). */
	public boolean hasPopConfig() {
		return getFoPopular();
	}

	/** isCaRequired under the name the style-3 option page uses. */
	public boolean isCaSignRequired() {
		// Returns caSignRequired through isCaRequired, the value setCaRequired stores.
		return isCaRequired();
	}

	// ---- the names the option order page (order style 2) uses

	/** isActivePopMsg: the order's result pops up. */
	public boolean isShowOrderResult() {
		return isActivePopMsg();
	}

	/** getFoPopular: the popular-products table (POPU_O) is asked for. */
	public boolean isPopupQueryEnabled() {
		return getFoPopular();
	}

	/** hasFunctionButtons under the name the style-4 option page uses. */
	public boolean isAccountButtonsEnabled() {
		return hasFunctionButtons();
	}

	/** isAccountTradeMenu: the order page shows the buttons to the account pages. */
	public boolean hasFunctionButtons() {
		// Returns Account_TradeMenu, true by default. setAccountTradeMenu changes this,
		// showFuncButtons, showFunctionButtons and isAccountButtonsEnabled at once.
		return isAccountTradeMenu();
	}

	// ---- the names the overseas futures order page uses

	/** hasFunctionButtons under another name. */
	public boolean showFunctionButtons() {
		return hasFunctionButtons();
	}

	/** The account number last chosen for trading (GlobalConfig.account), "" when none. */
	public String getCurrentAccount() {
		// Reads the static GlobalConfig.account on each call, returning "" when it is null, so
		// this object holds no copy.
		return com.drateto.variable.object.GlobalConfig.account == null ? "" : com.drateto.variable.object.GlobalConfig.account;
	}

	/** isCaRequired: orders are signed with the certificate. */
	public boolean isNoSignMode() {
		// Returns caSignRequired directly, the same value as isCaRequired and isCaSignRequired.
		return isCaRequired();
	}

	/**
	 * Another alias of buildRangeMessage: a key with no message falls back to the key itself, then
	 * line breaks and both placeholder styles are replaced.
	 */
	public String formatMessageWith(String key, String lineBreak, String limit) {
		return buildRangeMessage(key, lineBreak, limit);
	}

	// ---- the order frame (NewOrderFrame)

	/** A query page that answered "RELOAD" is reloaded at once and retried once more. */
	public boolean isRetryEnabled() {
		// Off unless ACCOUNT_QUERY_RETRY is exactly "Y".
		return feature("ACCOUNT_QUERY_RETRY", false);
	}

	/** The order box (下單匣 settings) may be opened from the order frame. */
	public boolean isOrderBoxAllowed() {
		// On unless the broker sets ORDER_BOX to a value other than "Y".
		return feature("ORDER_BOX", true);
	}

	/** A query row's order goes through the detail (verify) dialog instead of the order page. */
	public boolean isDetailDialogEnabled() {
		return feature("ORDER_DETAIL_DIALOG", false);
	}

	// ---- names the one-list account page (AccountsFragment2) uses

	/** getTranslatedOrDefault under the one-list account page's name. */
	public String getTextOrDefault(String key, String defaultText) {
		return getTranslatedOrDefault(key, defaultText);
	}

	/** Whether the texts hold a message for key (checkMessage). */
	public boolean hasMessage(String key) {
		// True only when the Message singleton holds the key, as checkMessage reports.
		return checkMessage(key);
	}

	/** Odd-lot orders are offered on the account page (isOpenOddLotTrading). */
	public boolean isOddLotOrderEnabled() {
		// Returns openOddLotTrading, which setOpenOddLotTrading and the bundle and parcel restores
		// set.
		return isOpenOddLotTrading();
	}

	/** The account mode the account requests carry: 0 multi-broker (MULTI_SECURITIES), 1 single broker. */
	public int getAccountMode() {
		// 0 when MULTI_SECURITIES is set, otherwise 1. For example, after setMultiSecurities(true)
		// account requests carry mode 0.
		return isMultiSecurities() ? 0 : 1;
	}

	/** The account picker lets the user tick several accounts. */
	private boolean multiChoice = false;

	public boolean isMultiChoice() {
		return multiChoice;
	}

	public void setMultiChoice(boolean multiChoice) {
		this.multiChoice = multiChoice;
	}

	// ---- the names the stock order page (StockOrderPage) uses

	/** A switch of the order features ("Y" on), def when it is not set. */
	public boolean isFeatureOn(String key, boolean def) {
		// The general form of the named switches: any order-feature key with a caller-chosen
		// default, read with the same exact-"Y" rule.
		return feature(key, def);
	}

	/** The trade type (cash / margin / short) is chosen with a spinner. */
	public boolean isSpinnerEnabled() {
		return feature("STOCK_TRADE_SPINNER", false);
	}

	/** The query icon of the stock order form (SM query) is hidden. */
	public boolean isQuerySmHidden() {
		return feature("STOCK_QUERY_SM_HIDE", false);
	}

	/** The margin types the broker offers (MARGIN_TYPE_ENABLE), null when none. */
	public String[] getMarginTypes() {
		// Returns the same array as getMarginTypeEnable. It is empty on a fresh object but can be
		// null after readFromBundle or the parcel when nothing was saved.
		return getMarginTypeEnable();
	}

	/** The item's message decides whether an order is confirmed. */
	public boolean useStockMessage() {
		return feature("STOCK_MESSAGE_CONFIRM", false);
	}

	/** translateJoin under the name the stock order page uses. */
	public String translateMessage(String key, String lineBreak) {
		return translateJoin(key, lineBreak);
	}

	/** Orders may name a section (Layout_SEC). */
	public boolean isSectionEnabled() {
		return feature("STOCK_SECTION", false);
	}

	/** Special trading (market "06") is offered. */
	public boolean isSpecialTradeEnabled() {
		return feature("STOCK_SPECIAL_TRADE", true);
	}

	/** A special-trading item switches the order to its own trade type. */
	public boolean shouldSwitchTradeType() {
		// Off unless STOCK_SPECIAL_SWITCH is exactly "Y", while isSpecialTradeEnabled above
		// defaults to on.
		return feature("STOCK_SPECIAL_SWITCH", false);
	}
}
