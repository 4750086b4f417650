package com.drateto.securities.object;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.drateto.jni.JniCrypto;
import com.drateto.securities.utility.BundleHelper;
import com.drateto.securities.utility.JsonUtility;
import com.drateto.securities.utility.TickInfoUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Hashtable;
import org.json.JSONObject;

public class ACCInfo implements Serializable, Parcelable {
	
	/**
	 * saveState reads instance fields through this reference, so it must be assigned before
	 * saving.
	 */
	private static ACCInfo instance = null;
	/**
	 * These tables are static, so they are shared by every ACCInfo, and Java serialization of an
	 * object skips them. saveState writes both into the bundle explicitly.
	 */
	public static Hashtable<String, String> accountsSaveSelect = new Hashtable<String, String>();
	public static Hashtable<String, Integer> accountsSaveSelectOld = new Hashtable<String, Integer>();
	private boolean enforceLoginType = false;
	private boolean PassMothed = true;
	private int loginMode = -1;
	private boolean TWCA = false;
	private boolean multiAccountManage = false;
	private boolean orderTurnStatus = true;
	private boolean openGetCA = false;
	private String VAR = "";
	private String VARCOMM = "";
	/**
	 * These hold the strings "N" by default rather than booleans, and the setters accept any
	 * string.
	 */
	private String W9904 = "N";
	private String W9905 = "N";
	private boolean EMSTATE = false;
	private boolean HIDEID = false;
	private boolean HIDE_PERSONAL_ID = false;
	private boolean PW_KEY_LIMIT = true;
	private boolean PW_LIMIT = false;
	/**
	 * The defaults are 6 and 10. setPwLimitMin and setPwLimitMax store whatever they are given, so
	 * nothing here keeps min at or below max.
	 */
	private int PW_LIMIT_MIN = 6;
	private int PW_LIMIT_MAX = 10;
	private boolean CA_PW_LIMIT = false;
	/**
	 * The same 6 and 10 defaults as the login password. The setters likewise do no range check.
	 */
	private int CA_PW_LIMIT_MIN = 6;
	private int CA_PW_LIMIT_MAX = 10;
	private int CA_PW_INPUT_TYPE = 0;
	private String inputUserID = "";
	private boolean isTendyInfo = false;
	private boolean multiAccountManage_CAP = false;
	private boolean TWGETCA = true;
	private String CATYPE = "F";
	private boolean CAPW = true;
	private boolean PWDMD5 = false;
	private boolean PNUM = false;
	private boolean SIGNSPACE = true;
	private boolean TWCA_GENKEY = false;
	private boolean TWCA_REG = false;
	private boolean TWCA_SINGLE = false;
	private boolean SIGNFLAG = false;
	private boolean CA_ACTIVE_MSG = true;
	private String[] VOICE_ORDER_NAME = null;
	private String[] VOICE_ORDER_TEL = null;
	private String URL_ORDER_TYPE = "";
	private boolean ACTIVE_MSG_ORDER = true;
	private boolean ACTIVE_MSG_DEAL = true;
	/**
	 * This default holds until setCaKeySize replaces it. The setter stores any int, including zero
	 * or negative values.
	 */
	private int CA_KEY_SIZE = 1024;
	private boolean TWCA_GENKEY_LOGINPW = false;
	private boolean TWCA_GENKEY_LOGINPW_BIRTHDAY = false;
	private String PW_RULE = "";
	private boolean CA_BIRTHDAY = false;
	private int CA_GENKEY_INPUT_MODE = 0;
	private String LOGIN_TRY_URL = "";
	private boolean Use_New_FSCA_DB = false;
	private boolean PRSInfo = false;
	private boolean loginOpenAPP = false;
	private boolean isTW_GENKEY_ACCOUNT_HIDE = false;
	private boolean isCHTCA = false;
	public boolean isGenkeyMode = false;
	public String productName = "";
	private int preventFastClickInterval = 1000;
	public String CTY_ELECBILL_URL = "";
	
	private Hashtable<String, String> MapAuctionCode = new Hashtable<String, String>();
	private Hashtable<String,String> ACCOUNTS_SAVED_DATE = new Hashtable<String, String>();
	private String[] ipxMap;
	public boolean FINGER_TOUCH = false;
	private boolean STOCK_ORDER_BUTTONS = false;
	private boolean IS_SHOW_ALERT_ROOT_MSG = false;
	private long intoBGTime = 0;
	private boolean intoBG = false; 
	private boolean hasSellStockForRepayment = false;
	private String HNS_FC_URL = "";
	private String HNS_ECounter_URL = "";
    /**
     * Null by default, unlike the other tables, which start empty. saveState passes it through as
     * it is.
     */
    private Hashtable<String, String> FOIDTRAN = null;
    private boolean isUseCustomFonts = false;
    private boolean showConfirmViewSwitch = false;
    private boolean STOCK_FO_FUTURE_ORDER_BUTTONS = false;
    private boolean STOCK_FO_OPTION_ORDER_BUTTONS = false;
    private boolean STOCK_EO_ORDER_BUTTONS = false;
    private boolean STOCK_GO_ORDER_BUTTONS = false;
    public boolean dontCheckCADate = false;
    private boolean isOpenWarning_US = false;
    private String FBS_LoginMode = "0";
    private String otpAuthNotesText;
    private boolean HNS_OpenOTP = true;
    public String[] dontConnectList;
    private String[] MARGIN_TYPE_ENABLE;
    private String[] MARGIN_TYPE_PARAM;
    private String TPProdID;
    private String TPUniqueID;
    private int loginType;
    /**
     * These fields start as null and stay null until assigned. saveState passes them to the bundle
     * as they are.
     */
    private Hashtable<String, String[][]> branch;
    private String[] URL_ORDER_DATA;
    private String[] HIDE_ACC_QUERY;
    private String[] ACCOUNT_AUTO_REQUERY;
    private String[] TEMPDATA;
    private int MULTI_ACCOUNTS_MAX;
    private String[][] securitiesBranchCity;
    public Hashtable<String, String[][]> securitiesBranchInfo;
    private boolean hasOverseasAccounts;
    private String phoneIP;
    public boolean isXOREncrypt;
    private Hashtable<String, String> areaList;
    public String CTY_SignOnlineUrl;
    public String CTY_EditProfileUrl;
    public String CTY_OrderServiceUrl;
    private boolean hideBirthday;
    private boolean muitiFinger;

    /**
     * Returns the stored array itself, so changes made by a caller are seen by every later reader.
     */
    public String[] getDontConnectList(){
        return dontConnectList;
    }

    public String getLoginTryUrl(){
        return LOGIN_TRY_URL;
    }

    /**
     * Delegates to the UserGroup singleton and does not use this object's state.
     */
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
     * Fills data with a nested bundle as a side effect and returns the JSON separately. The caller
     * has to keep both.
     */
    public JSONObject saveState(Bundle data){
        // Write every declared field into the JSON object, then pack the collections into a nested bundle
        JSONObject jsonData = new JSONObject();
        // getDeclaredFields covers every field declared here, static and private alike, but none
        // inherited, and in no set order. Private fields can be read without setAccessible because
        // the reflective caller is ACCInfo itself.
        Field[] fs = ACCInfo.class.getDeclaredFields();
        for(int i=0; i<fs.length; i++) {
            Field f = fs[i];
            try {
                // A static field has no receiver, so it is read with null. Passing the instance
                // there would also work, but null keeps static fields readable when instance is
                // unset.
                if(Modifier.isStatic(f.getModifiers())){
                    JsonUtility.putValue( f.get(null), f.getType(), jsonData, f.getName() );
                }else{
                    // Instance fields are read from the shared static instance, not from this
                    // object. If instance is null, every non-static read throws and is skipped by
                    // the empty catch, so only static fields reach the JSON.
                    JsonUtility.putValue( f.get(instance), f.getType(), jsonData, f.getName() );
                }
            } catch (Exception e) {}
        }

        // Tables, 2D arrays and the two singletons go into this nested bundle rather than the
        // JSON. Each key here names one entry, so renaming a key changes the saved layout.
        Bundle bundle = new Bundle();
        BundleHelper.putStringArrayTable(bundle, "branch", branch);
        BundleHelper.putStringTable(bundle, "ACCOUNTS_SAVE_SELECT", accountsSaveSelect);
        BundleHelper.putIntegerTable(bundle, "ACCOUNTS_SAVE_SELECT_OLD", accountsSaveSelectOld);
        BundleHelper.putStringArray2D(bundle, "securitiesBranchCity", securitiesBranchCity);
        BundleHelper.putStringArrayTable(bundle, "securitiesBranchInfo", securitiesBranchInfo);
        BundleHelper.putStringTable(bundle, "MapAuctionCode", MapAuctionCode);
        BundleHelper.putStringTable(bundle, "AREA_CODE", areaList);
        BundleHelper.putStringTable(bundle, "ACCOUNTS_SAVED_DATE", ACCOUNTS_SAVED_DATE);
        // The TickInfoUtil and Message singletons are saved in the same bundle, so their state is
        // captured together with this object's.
        bundle.putParcelable("TickInfoUtil", TickInfoUtil.getInstance());
        bundle.putParcelable("Message", Message.getInstance());
        BundleHelper.putStringMap(bundle,"FOIDTRAN",FOIDTRAN);
        // The bundle is stored under this class's simple name, so renaming the class changes the
        // key. Any bundle already under that key in data is replaced.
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

    /**
     * Returns null when the key is absent. A null key throws, because Hashtable rejects null keys.
     */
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
     * Turning CHTCA on also forces isGenkeyMode on. Turning it off leaves isGenkeyMode as it was.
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
     * The message lookups here delegate to the Message singleton, so they give the same result on
     * any ACCInfo.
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

    /**
     * The background flag and its time are set by separate calls, so one can change without the
     * other.
     */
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

    public void setIntoBgTime(long value){
        this.intoBGTime = value;
    }

    public void setProductName(String str){
        productName = str;
    }

    /**
     * The flag is set before the native init runs. Both depend on the given context only through
     * JniCrypto.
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
}
