package com.drateto.securities.object;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.drateto.jni.JniCrypto;
import com.drateto.securities.phone.login.LoginObserver;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;

/**
 * Holds the login settings, flags and login results as one shared object reached through
 * getInstance(). Static fields are never part of the serialized or parcelled form, so they must be
 * carried separately.
 */
public class ACCInfo implements Serializable, Parcelable {

	private static ACCInfo instance;

	/**
	 * Static, so it lives outside any ACCInfo instance and is neither serialized nor cleared by
	 * reset().
	 */
	public static String sharedValue;

	/**
	 * Objects stored in serialized form only read back while this number stays the same; changing
	 * it makes older stored copies fail to deserialize.
	 */
	private static final long serialVersionUID = 4480091708441092086L;

	private List<Object> observers;

	private LoginObserver observer;
	private Context activity;
	/**
	 * These tables are static, so every instance and every reset shares them. Hashtable rejects
	 * null keys and null values with a NullPointerException, and putting an existing key replaces
	 * the older entry.
	 */
	public static Hashtable<String,String> accountParams = new Hashtable<>();//帳號清單參數
	public static Hashtable<String,String> accountValues = new Hashtable<>();//上次登入帳號的資料
	public static Hashtable<String,String> accountsSaveSelect = new Hashtable<>();//功能頁選的帳號儲存
	/**
	 * Values here are Integer, unlike the String-valued tables above. A value saved in one table
	 * type cannot be read back through the other.
	 */
	public static Hashtable<String,Integer> accountsSaveSelectOld = new Hashtable<>();//功能頁選的帳號儲存(會為最後一次選的帳號，從0~4連續，為讀取舊版拋存檔錯誤)

	/**
	 * Rebuilds an instance through the Parcel constructor. It does not go through getInstance(),
	 * so a parcelled copy is a separate object from the shared instance.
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
	 * -1 is the starting value and matches neither of the two listed modes, so it marks that no
	 * login mode has been chosen yet.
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
	/**
	 * Kept as text, with "0" as the starting value.
	 */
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
	public int HIDEID_COUNT = 4;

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
	/**
	 * Only 0, 1 and 2 are listed; the field is public, so it can be changed without going through
	 * this class.
	 */
	public int Login_7005_Mode = 0;//0:無 1:舊OTP 2:Model Token

	private boolean EO_PUSH = false;

	private boolean CustomList_Show = false;

	private boolean Option_Short = false;
	/**只顯示數字**/
	private boolean PNUM = false;

	/**允許空白鍵 預設為TURE **/
	private boolean SIGNSPACE = true;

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

	/**
	 * Only 0 and 1 are listed as hash choices.
	 */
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

	public double charge = 0.001425;

	public int MinCharge = 20;

	public int MinCharge50 = 50;

	public double transferTax = 0.003;//證交稅

	public boolean LOGIN_PW_LIMIT = false;// 密碼長度限制
	public int LOGIN_PW_LIMIT_MIN = 6;// 密碼長度限制 最小值
	public int LOGIN_PW_LIMIT_MAX = 12;// 密碼長度限制 最大值

	/**
	 * Eight slots, all starting at zero.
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

	public boolean isXOREncrypt;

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
		// The lock on this static method makes the null check and the creation one step, so two
		// threads asking at once still get a single instance.
		if (instance == null)
			instance = new ACCInfo();
		return instance;
	}

	/**
	 * Empties the two selection tables and drops the shared instance, so the next getInstance()
	 * call builds a fresh object with every field back at its declared default. accountParams,
	 * accountValues and sharedValue are not touched and keep their contents across a reset.
	 */
	public static void reset(){
		accountsSaveSelect.clear();
		accountsSaveSelectOld.clear();
		// This assignment runs outside the lock that getInstance() holds. A thread already holding
		// the old reference keeps using the old object after the reset.
		instance = null;
	}

	/**
	 * Static, so message text can be looked up without creating an ACCInfo instance; the lookup is
	 * done entirely by the Message singleton.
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

	/**
	 * Null is accepted and is also the starting value, so readers must handle an unset account.
	 */
	public void setKeyInAC(String keyInAC) {
		this.keyInAC = keyInAC;
	}

	public void setSecOption(boolean sECOPTION) {
		SEC_OPTION = sECOPTION;
	}

	/**
	 * Returns the input unchanged unless isXOREncrypt is set. When it is set, a null input throws
	 * a NullPointerException, while with the flag off null is passed straight back. Both the
	 * getBytes() call and the String constructor use the platform default charset, so bytes that
	 * do not form valid text in that charset may not survive the round trip.
	 */
	public String convertXor(String xorInput) {
		if (isXOREncrypt) {
			// The null and 0 arguments are passed to JniCrypto as they stand; the result bytes are
			// turned back into text without any length or charset check.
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

	/**
	 * Stores the flag as given, with no check against MULTI_ACCOUNTS_MAX.
	 */
	public void setDeleteOverMaxAccounts(boolean deleteOverMAXACCOUNTSisOverMax) {
		DELETE_OVER_MAX_ACCOUNTS = deleteOverMAXACCOUNTSisOverMax;
	}

	/**
	 * Null is accepted and is also the starting value, as with keyInAC.
	 */
	public void setKeyInBID(String keyInBID) {
		this.keyInBID = keyInBID;
	}

	/**
	 * Stored as given, with no format check on the number.
	 */
	public void setServiceSetupTel(String serviceSetupTel) {
		SERVICE_SETUP_TEL = serviceSetupTel;
	}

	/**
	 * Returns the stored array itself, not a copy, so a caller that changes its elements changes
	 * the settings held here. It is null until something assigns it.
	 */
	public String[] getOrderSetupParam() {
		return ORDER_SETUP_PARAM;
	}

	public boolean isAutoGetCA() {
		return autoGetCA;
	}

	/**
	 * Keyed by market code, so a second code for the same market replaces the first. A null market
	 * or code throws a NullPointerException from Hashtable.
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

	/**
	 * Replaces any earlier observer; passing null clears it.
	 */
	public void setObserver(LoginObserver observer) {
		this.observer = observer;
	}

	public void setDayTradeFirstSellPic(String dayTradeFirstSellPic) {
		DayTradeFirstSellPic = dayTradeFirstSellPic;
	}

	/**
	 * Keeps the caller's array reference, so later changes to that array by the caller show up
	 * here.
	 */
	public void setLoginOptionData(String[] loginOptionData) {
		LOGIN_OPTION_DATA = loginOptionData;
	}

	/**
	 * The flag is written in two places, here and in Properties. Setting the SMFLAG field any
	 * other way would leave the Properties copy holding the old value.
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

	/**
	 * Writes into the shared Message singleton, not into this object, so the text stays after
	 * reset() clears the ACCInfo instance.
	 */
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

	/**
	 * Releases the shared Message object for every user of Message, not just for this ACCInfo
	 * instance.
	 */
	public void releaseMessage() {
		Message.release();
	}

	public void setDayTradePic(String dayTradePic) {
		DayTradePic = dayTradePic;
	}

	/**
	 * Stored as given; LOGIN_TRY_SHOW is a separate flag and is not changed here.
	 */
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

}
