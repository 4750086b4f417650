package com.drateto.securities.object;

import android.content.Context;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Holds one securities firm's login, certificate and order settings as flags and strings, read
 * through the getters and setters below. Several setters also switch on isGenkeyMode, so the order
 * in which they are called matters.
 */
public class ACCInfo implements Serializable,Parcelable{
	private static ACCInfo instance = null;
	/**
	 * Static, so every ACCInfo shares this table, and Java serialization leaves it out of an
	 * instance's saved state. The same applies to secondaryTable.
	 */
	public static Hashtable<String, String> primaryTable = new Hashtable<String,String>();
	public static Hashtable<String, String> secondaryTable = new Hashtable<String,String>();
	private Context activity = null;
	private boolean NeedChackCA = true;
	/**
	 * Defaults to true, which selects the MD5 password path described in the note beside it.
	 */
	private boolean PassMothed = true;//true : 以MD5 方式做密碼加密
	private boolean autoGetCA = false;
	private boolean canGetCA = true;
	private boolean TWCA = false;
	private boolean orderTurnStatus = true;
	private boolean dealTurnStatus = true;
	/**
	 * The buy/sell mode is kept as a string code, not a number; the default is "0".
	 */
	private String BSMODE = "0";
	private boolean SMFLAG = false; //是否使用手机条款
	private boolean OVERDAY = false;
	private boolean ShowBranchName = false;
	private boolean ShowAccName = false;
	private boolean MULTI_SECURITIES = false;
	/**
	 * 判斷此用戶是否為單一券商帳號
	 * 依照logData中的user_data值來決定
	 *
	 */
	private boolean securitySingle = true;
	private int LASTMYVIEW = 0;
	private boolean SEC_OPTION = false;

	private boolean FO_STOP = false;
	/**
	 * 預設為7碼
	 */
	private int securitiesAccountLength = 7;
	private boolean HIDEID = false;

	/**
	 * 若為true，則在帳號轉換處 將個人ID改為 X
	 * true 改成 X that account id/ false 不用改
	 */
	private boolean HIDE_PERSONAL_ID = false;
	/**
	 * 保存log in 時輸入的 ID
	 */
	private String inputUserID = "";
	private boolean isCAEX = false;
	private boolean isNEWCG = false;
	/**
	 * The default "F" is one of the three CA type codes listed in the comment beside it.
	 */
	private String CATYPE = "F"; // F:正卡 T:文卡 D:下单盒
	private boolean isOPENCA = false;
	private String FTIME = "";
	private boolean CAPW = true;
	private boolean PWDMD5 = false;
	private boolean FO_POPULAR = false;
	private boolean FO_ORDER_TOUCH = false;
	private boolean PNUM = false;
	private String keyInBID =null;
	private String keyInAC = null;
	private boolean TWCA_GENKEY = false;
	private boolean SAVEPW = false; // 非MARMITAKE CA 是否記住密碼
	private String[] LOGIN_OPTION_DATA = null;
	private String SERVICE_SETUP_TEL = "";
	private String ORDER_SETUP_STATUS = "";
	private boolean ORDER_SETUP_FLAG = false;
	private boolean Account_TradeMenu = true;
	/**
	 * 是否要使用 CA check 時 要加密 登入密碼的生日，true 表示XCA Check 時要加密, false 表示XCA Check 時不用加密生日
	 */
	private boolean TWCA_GENKEY_LOGINPW = false;
	private String[] ORDER_STOP_MARKETTYPE = null;
	/**
	 * 是否顯示iMAC 登入px 卡文警語
	 */
	private boolean BTN_CADEL_STATE = false;
	/**
	 * 是否顯示iMAC 專用pxw 卡文警語
	 */
	private boolean BTN_CAPW_STATE = false;
	/**
	 * S3ip 填入的Fscagenkey value
	 * 決定要產生幾碼genkey
	 */
	private int FSCA_GENKEY_MODE = 0;

	private int FSCA_GENKEY_HASH = 0;

	/**
	 * 是否顯示登入背景登入試算按鈕
	 */
	private boolean LOGIN_TRY_SHOW = false;

	/**
	 * 是否做舊CA shaw 相關流程
	 */
	private boolean isOldCA = false;

	/**
	 * 是否有當沖交易限制
	 */
	private boolean isShowDayTradeMsg = false;

	/**
	 * 是否需要顯示市場別資訊
	 */
	private boolean isShowMsgBySymbol = true;

	/**
	 * 是否確認頁需要顯示當沖訊息
	 */
	private boolean ShowDayTradeInConfirm = false;

	/**
	 * 確認頁要顯示的當沖訊息
	 */
	private String DayTradeMsgInConfirm = "";

	/**
	 * 是否有買超
	 */
	private boolean isFIRST_SELL = false;

	private boolean isFIRST_BUY = false;

	/**
	 * 是否有沖銷
	 */
	private boolean isFORCE_FIRST_SELL_FLAG = false;
	private String DayTradeFirstSellPic = "bsinst";
	private String DayTradePic = "binst";
	/**
	 * 忘記密碼正卡沖銷流程，是否改成當日沖銷?
	 * false=當日沖銷flow
	 * true=再查詢FO_0006S，再判斷是否當日沖銷?再走當日沖銷 or 下首賣flow
	 */
	private boolean DAY_TRADE_ANOTHER_TEXT = false;

	/**
	 * 是否顯示首次賣出的popup alert
	 * 客戶還是會受alert控制
	 */
	private boolean SHOW_FIRST_SELL_ALERT = true;

	/**
	 * 是否顯示首次買進的popup alert
	 * 客戶還是會受alert控制
	 */
	private boolean SHOW_FIRST_BUY_ALERT = true;

	private boolean isNEWCGNoGK = false;//是否走CECS OR CECS+HW

	private boolean isGO_SAVE_TEMP = false;//是否走apply_main flow

	/**
	 * 是否登录后每次判断是否监听行情
	 * true 根据用户是否签定过“跨境交易转换颗阅协议”来控制
	 * false不需要跟用户是否签署协议挂钩
	 * 预设true
	 */
	private boolean checkOverseasConnectionWithAccount = true;

	/**
	 * 判断用户是否gen过key
	 * 如果曾经是gen过key的，之后登入就还是用gen过的方式判断，不受登入及IPX等立约规则影响。
	 */
	public boolean isGenkeyMode = false;
	/**
	 * 依照券商的android版本上架时间，自动更新存在日期是否要伴随软件的开启而存在
	 * key = 客戶的itemcode及brancheID的组合 EX: 8890039
	 */
	private Hashtable<String, String> ACCOUNTS_SAVED_DATE = new Hashtable<String,String>();

	/**
	 * 存在日期是否套用券商设定的上架时间
	 */
	private boolean isAccountSaveDatePeriod = false;

	private boolean ORDER_VOICE = true;

	private boolean multiAccountLoginProcess = false;

	private boolean IS_SHOW_ALERT_ROOT_MSG = false;
	/**
	 * 預設自動登出方式
	 */
	private int DEFAULT_AUTO_LOGOUT_INDEX = -1;
	/**
	 *  自動登出時間選單
	 */
	private String[] autoLogoutItem = null;
	/**
	 * 分別對應登出時間選單中的 time
	 */
	private long[] autoLogoutTime = null;
	/**
	 * 將帳戶進入背景的時間
	 */
	private long intoBGTime = 0;
	/**
	 * 在(帳戶)出金、入金 成功後是否顯示提示訊息
	 */
	private boolean show_withdraw_MSG = false;
	/**
	 * 期貨帳號轉換碼
	 */
	private Hashtable<String, String> FOIDTRAN = null;
	private boolean isNewActiveMessage = false; // 新版活頁簿

	/**
	 * 是否開啟股票款项划拨
	 */
	private boolean openStockMatching = false;

	/**
	 * 以一般彈跳視窗來產生所有帳號清單
	 */
	private boolean newAccountPopupWindow = true;

	/**
	 * 交易按鈕半透明時間，單位毫秒
	 * 時間若為負值，代表不要做半透明
	 */
	private int HALF_TRANSPARENT_TIME_DEAL = 8000;

	/**
	 * 是否開啟盤後零股交易
	 */
	public boolean openOddLotTrading = false;

	/**
	 * 期現(S32)、權證(S67)的 smartorder 開關
	 */
	private boolean isSoOpenSmartorder = false;

	/**
	 * 期貨的 smartorder 開關
	 */
	private boolean isFoOpenSmartorder = false;

	private String TPProdID;

	private String TPUniqueID;

	private String simpleSN;

	private Hashtable<String, String[][]> branch;
	private boolean orderVideo;
	private boolean orderVibrate;
	private boolean dealVideo;
	private boolean dealVibrate;
	private boolean isTPHttpsProtocol;
	private String subscribeAccount;

	private String securitiesName;

	private String[] ORDER_SETUP_ENABLE;
	/**
	 * 設定有流程中跳出的對話窗時，操作時需要先打哪個電文
	 */
	private String[] ORDER_SETUP_PARAM;
	/**
	 * 配合ORDER_SETUP_STATUS 設定要滿足哪些條件時才可以進入某個登入後的第一個功能
	 */
	private String[] HIDE_ACC_QUERY;
	private String[] TEMPDATA;
	/**
	 * 是否要控制最大帳戶呼叫數量，並刪除超過MAX_ACCOUNTS的帳戶
	 */
	private boolean DELETE_OVER_MAX_ACCOUNTS;

	private String singleBID;
	private String singleAC;
	private Hashtable<String, String> areaList;

	private String forwardFuncId;

	private boolean hideBirthday;

	private String[] ipxMap;

	private boolean sendCostExplanationLog;

	/**
	 * 若定義有ENABLED_VIP=true
	 * 收到後台true代表要使用vip連線
	 * 收到後台false則為不使用vip低網速連線。
	 * 預設false
	 * 用來強制關閉VIP連線
	 */
	private boolean isVIPconnect;

	/**
	 * 是否由client端控制啟用VIP（需要配合後台一起做決定）
	 * 預設false
	 */
	private boolean enableVIP;


	/**
	 * Milliseconds; the default 8000 is 8 seconds. A negative value means the trade button does
	 * not turn half-transparent.
	 */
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


	/**
	 * Stores the caller's table itself, so later changes the caller makes to that table show up
	 * here. setAreaList and setBranch do the same.
	 */
	public void setFoIdTran(Hashtable<String, String> fOIDTRAN) {
		FOIDTRAN = fOIDTRAN;
	}


	/**
	 * Passing true also switches on isGenkeyMode. Passing false leaves isGenkeyMode as it was, so
	 * this setter can never clear it.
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


	public void putAccountSavedDate(String key, String value) {

		// Hashtable accepts no null key or value, so a null key or value throws
		// NullPointerException. After the call, the key maps to the new value whether or not it
		// was already present.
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
		// The string needs at least eight comma-separated fields, or an index below throws
		// ArrayIndexOutOfBoundsException. split drops trailing empty fields, so an empty eighth
		// field also throws. A null string throws NullPointerException. Fields 1 and 5 are never
		// read.
		String[] settingArray = settings.split(",");

		// Only the exact text "1" turns a setting on; any other value, including " 1" or "true",
		// turns it off. Example: "1,x,1,0,1,x,0,1" sets order turn and order video on and order
		// vibrate off. It then sets deal turn on, deal video off and deal vibrate on.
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

		// Unlike parseTurnSettings, this takes six contiguous entries with no skipped slots. Fewer
		// than six entries throws ArrayIndexOutOfBoundsException. A null entry throws
		// NullPointerException.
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
	 * Turns securitySingle into the one-letter text form, "Y" for a single-firm account and "N"
	 * otherwise.
	 */
	public String getSecuritySingleFlagText() {

		// Reads only the field's current value; nothing in this class changes securitySingle.
		if (securitySingle)
			return "Y";
		else
			return "N";
	}


	public boolean isOpenOddLotTrading() {
		return openOddLotTrading;
	}


	/**
	 * The Context is kept by reference. The class is Serializable and Parcelable, and a Context
	 * does not implement Serializable.
	 */
	public void setActivity(Context activity) {
		this.activity = activity;
	}


	/**
	 * Only a mode above zero switches on isGenkeyMode. Zero or a negative mode is still stored,
	 * but leaves isGenkeyMode as it was.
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


	/**
	 * Keep this array in step with setAutoLogoutTime, since the same index picks both an item and
	 * its time.
	 */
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
	 * Both flags must be true for a VIP connection. With enableVIP false the result is false
	 * whatever isVIPconnect holds, so enableVIP acts as the overriding switch.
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
	 * As with setNewCG, true also sets isGenkeyMode, and false does not reset it. Once any of
	 * these three setters turns genkey mode on, it stays on until something assigns the public
	 * field directly.
	 */
	public void setTwcaGenkey(boolean tWCA_GENKEY) {
		TWCA_GENKEY = tWCA_GENKEY;
		if(tWCA_GENKEY)
			isGenkeyMode = true;
	}


	/**
	 * Clears the state held by the shared Message instance rather than anything stored in this
	 * object. Every caller of checkMessage sees the result.
	 */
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
	 * Looks the text up in the shared Message instance. The answer depends on what other code has
	 * put there since the last clearMessageState.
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
	 * Always passes false to formatAccountLabel.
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

}
