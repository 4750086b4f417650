package com.drateto.securities.object;
import android.os.Parcel;
import android.os.Parcelable;

import com.drateto.securities.utility.ParcelUtil;
import com.drateto.securities.utility.TickInfoUtil;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Holds account, login and CA settings so they can cross Android component boundaries. The static
 * tables and goSaveMarketType are left out by Java serialization, because static fields are never
 * serialized, but writeToParcel still writes them.
 */
public class ACCInfo implements Serializable, Parcelable{

	/**
	 * Shared by every instance, so a change made through one object is seen by all. As a Hashtable
	 * it rejects null keys and null values; a put with either throws NullPointerException.
	 */
	public static Hashtable<String, String> accountParams = new Hashtable<String, String>();
	public static Hashtable<String, String> accountValues = new Hashtable<String, String>();
	
	/**
	 * Maps a key to a saved selection string, while accountsSaveSelectOld below keeps an Integer
	 * per key. Both are written to the parcel, so each must keep its own value type when read
	 * back.
	 */
	public static Hashtable<String,String> accountsSaveSelect = new Hashtable<String,String>();
	public static Hashtable<String, Integer> accountsSaveSelectOld = new Hashtable<String, Integer>();
	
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
	private int LASTMYVIEW = 0;//最後的畫面
	private String W9904 = "N";
	private String W9905 = "N";
	private boolean EMORDER_ESTIMATE = false;
	private boolean EMSTATE = false;
	
	private boolean SEC_OPTION = false;
	private boolean FO_STOP = false;
	private int securitiesAccountLength = 7;
	private boolean HIDEID = false;		//是否需要隱藏股票代碼
	public int HIDEID_COUNT = 4;//隱藏幾碼的股票代號
	public boolean HIDEID_REMOVE_ALL = false;//隱藏所有股票代號
	private boolean HIDE_PERSONAL_ID = false;	//是否需要隱藏ID
	private boolean PW_KEY_LIMIT = true;	//是否需要限制可輸入的key
	private boolean PW_LIMIT = false;	//是否需要限制密碼輸入長度
	private int PW_LIMIT_MIN = 6;		//密碼輸入最短長度
	private int PW_LIMIT_MAX = 10;	//密碼輸入最長長度
	private boolean CA_PW_LIMIT = false;	//CA密碼是否需要限制輸入長度
	private int CA_PW_LIMIT_MIN = 6;		//CA密碼輸入最短長度
	private int CA_PW_LIMIT_MAX = 10;	//CA密碼輸入最長長度
	private int CA_PW_INPUT_TYPE = 0;	//CA密碼輸入型態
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
	/**
	 * Starts as null, unlike most string fields here, which start as "". writeString accepts null,
	 * so a reader gets null back and must handle it.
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
	 * These arrays stay null until set. writeStringArray(null) writes a length of -1, which the
	 * reader turns back into null rather than an empty array.
	 */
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
	private int CA_KEY_SIZE = 1024;
	
	private boolean LOGIN_CHECKCA = true;
	private boolean Account_TradeMenu = true;
	private boolean Future_Short = true;
    
	private boolean TWCA_SN_TRANS = false;
    private boolean TWCA_GENKEY_LOGINPW = false;
    private boolean TWCA_GENKEY_LOGINPW_BIRTHDAY = false;
	private String  NEARBASE_URL = "";
	private boolean NEW_TECH_DIAGRAM = false;
	private String[] ACC_QUERY_SAVE = null;
	private String PW_RULE = "";
	
	/**
	 * Static and null until assigned. It is written into each parcel at its fixed slot even though
	 * it is not per-instance state.
	 */
	public static String goSaveMarketType;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(TPProdID);
		dest.writeString(TPUniqueID);
		dest.writeString(simpleSN);
		dest.writeString(TPUniqueAccount);
		// Static tables are written here too, so a parcel captures class-wide state and not only
		// this object's fields.
		ParcelUtil.writeHashtable(dest, flags, accountParams);
		ParcelUtil.writeHashtable(dest, flags, accountValues);
		// writeValue on a boolean autoboxes it and stores a type tag before the value. These slots
		// must be read with readValue and cast to Boolean, not with readInt.
		dest.writeValue(NeedChackCA);
		dest.writeValue(PassMothed);
		dest.writeValue(enforceLoginType);
		dest.writeValue(menuBackButton);
		// Plain ints are written without a type tag. Reading this slot with readValue instead of
		// readInt would misalign every later field.
		dest.writeInt(loginType);
		dest.writeInt(loginMode);
		dest.writeValue(autoGetCA);
		dest.writeValue(canGetCA);
		// branch goes through ParcelUtil.writeMap, but the Hashtables above use writeHashtable.
		// The reader must use the counterpart that matches each helper.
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
		// checkTelegram and beforeSendTime may be null, and each array's length travels with it.
		// The reader should not assume the two arrays have equal lengths.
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
		// EMSTATE is written before EMORDER_ESTIMATE, the reverse of their declaration order. The
		// parcel order, not the field order, is what the reader has to follow.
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
		// The account-selection tables are static. They sit at this slot in every parcel, between
		// ACCOUNT_AUTO_REQUERY and APSOURCE.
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
		// HIDE_PERSONAL_ID was already written earlier in the sequence. This second slot holds the
		// same value and still has to be consumed, or every later field shifts by one.
		dest.writeValue(HIDE_PERSONAL_ID);
		dest.writeValue(use7003Name);
		dest.writeValue(isEstimateCost);
		// charge is a double and needs readDouble. MinCharge after it is a plain int.
		dest.writeDouble(charge);
		dest.writeInt(MinCharge);
		// writeIntArray accepts null and records it as length -1, like the string arrays.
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
		// This value is written here, well after TWCA_GENKEY_LOGINPW, so it is read at this late
		// position and not next to its related flag.
		dest.writeValue(TWCA_GENKEY_LOGINPW_BIRTHDAY);
		dest.writeString(CTY_SignOnlineUrl);
		dest.writeString(CTY_EditProfileUrl);
		dest.writeString(CTY_OrderServiceUrl);
		// The static goSaveMarketType is written through the instance. A null value is stored as a
		// null string.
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
		// writeParcelable stores the object's class name before its contents, so the reader needs
		// a class loader that can resolve it. The value comes from the singleton at write time,
		// not from a field of this object.
		dest.writeParcelable(TickInfoUtil.getInstance(), flags);
		// The same applies to Message.getInstance(). Its contents follow the TickInfoUtil block
		// directly, so both must be read in this order.
		dest.writeParcelable(Message.getInstance(), flags);
		dest.writeValue(checkSubBrokerageAccount);
		dest.writeValue(needShowPriceText);
		dest.writeValue(needShowAlertText);
		dest.writeValue(isNewActiveMessage);
		dest.writeString(forwardFuncId);
		dest.writeValue(isUseCustomFonts);
		// FOIDTRAN goes through the same Hashtable helper as the account tables. The reader must
		// read back the same key and value types.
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
		// Last entry written. A field added after it needs a matching read added after the
		// reader's last read.
		dest.writeString(CAAPPLY_MSG);

	}
}
