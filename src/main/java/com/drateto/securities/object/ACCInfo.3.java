package com.drateto.securities.object;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.drateto.securities.utility.BundleHelper;
import com.drateto.securities.utility.TickInfoUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Login and account settings, plus per-market selections. The public static tables and
 * goSaveMarketType are shared by every instance, and restoreFields writes into the static
 * instance.
 */
public class ACCInfo implements Serializable, Parcelable {
    private Context activity;

    private boolean loginOpenAPP = false;
    /**
     * restoreFields can also set this from JSON without the 0/1 check that setLoginMode applies.
     */
    private int loginMode = -1; // -1 直到設定為 0 或 1

    /**
     * Static, so one table is shared by all instances. restoreFields can replace it as a whole, so
     * a reference held elsewhere can go stale.
     */
    public static Hashtable<String, String> accountsSaveSelect = new Hashtable<String, String>(); // 存各市場使用者登入的帳號
    public static Hashtable<String, Integer> accountsSaveSelectOld = new Hashtable<String, Integer>(); // 舊存各市場使用者登入的帳號(存Index)
    /**
     * Target object for the non-static fields set in restoreFields. It must be set before that
     * method runs, or those fields are skipped.
     */
    private static ACCInfo instance;

    private int MULTI_ACCOUNTS_MAX; // 多帳號數
    private String[] ACCOUNT_AUTO_REQUERY;
    private boolean multiAccountManage = false; // 是否開啟多帳號
    private boolean ACTIVE = true; // 判斷是否登入active
    private boolean ShowBranchName = false; // 判斷是否顯示分公司名稱
    private boolean ShowAccName = false; // 紀錄帳號條顯示 ，true 顯示姓名
    public static String goSaveMarketType; // 記錄登入帳號的市場種類
    private boolean CostPrice = false; // 庫存限價/原始成本選單
    private boolean MULTI_SECURITIES = false; // 是否包含多分公司
    private String securitiesName; // 最主要分公司名稱
    private String phoneIP;
    private String clientIP;
    private Hashtable<String, String> areaList;
    // 以下為為分公司資訊
    private Hashtable<String, String[][]> branch = null; // 各分公司不同市場開戶資訊
    private String[][] securitiesBranchCity; // 以城市區分分公司
    public Hashtable<String, String[][]> securitiesBranchInfo;// 以分公司代號區分分公司
    // 以下為換密碼回應要顯示訊息
    private String changePassWordState;
    private boolean EMORDER_ESTIMATE = false; // 電子單電子商務選項
    private boolean EMSTATE = false; // 電子單是否有開狀態設定
    private int securitiesAccountLength = 7;
    private boolean PW_KEY_LIMIT = true;
    private boolean PW_LIMIT = false; // 密碼限制開關
    private int PW_LIMIT_MIN = 6; // 密碼限制最小長度
    private int PW_LIMIT_MAX = 10; // 密碼限制最大長度
    private boolean multiAccountManage_CAP = false; // 多帳號查詢是否走CAP
    private String FTIME = ""; // 帳號條顯示時間服務,若有帶參數則顯示帳號條時間
    private boolean FO_POPULAR = false; // 是否啟用期權簡單單
    private String RE_QUERY_FUNC = ""; // 例 : drateto.ui.orderdeal.StockOrderDeal,
    // drateto.ui.mlgorderdeal.MLGOrderDeal
    private boolean FO_ORDER_TOUCH = false; // 是否啟用觸價
    private boolean Login_7005 = false; // 進app打SD
    private boolean MAM_SINGLE = false; // 單帳號多市場
    private String APSOURCE = "";
    private String APID = "";
    private boolean AC_SEQUENCE = false; // 帳戶資訊排序服務
    private boolean ACTIVE_MSG_ORDER = true; // 委託回報即時訊息搭配Active
    private boolean ACTIVE_MSG_DEAL = true; // 成交回報及時訊息搭配Active
    private boolean Future_Short = true; // 是否開啟期貨7x9回報補0
    private String[] ACC_QUERY_SAVE = null; // 供帳戶條服務儲存各市場使用者登入的帳號
    private boolean STOCK_HIDE_INPUT = true; // true:隱藏輸入鍵盤,false:正常,預設為true
    private String PW_RULE = ""; // 密碼規則
    private boolean isEOUseTPWD = false; // 電子單是否使用交易密碼
    private int FSCA_GENKEY_MODE = 0; // 期權電子單螢幕亂數鍵盤用, 0:不動作, 1:座標鍵盤, 2:列數字鍵盤
    private boolean ShowDayTradeInConfirm = false;// 是否要在委託確認頁顯示當沖註記
    private boolean FBSInfo = false;
    private boolean isFIRST_SELL = false;
    private boolean isFIRST_BUY = false;
    private boolean isFORCE_FIRST_SELL_FLAG = false;
    private boolean SHOW_FIRST_SELL_ALERT = true;
    private boolean isGO_SAVE_TEMP = false; // 交易下單帳號暫存
    public String productName = "";
    private int preventFastClickInterval = 1000; // 防止快速連點功能 間隔時間 (毫秒)
    private Hashtable<String, String> MapAuctionCode = new Hashtable<String, String>();

    // 記載各市場可否報單時間(開始/結束)
    private Hashtable<String, String> ACCOUNTS_SAVED_DATE = new Hashtable<String, String>();
    // 記載各市場是否有專屬的可否報單時間(開始/結束)設定
    private boolean isAccountSaveDatePeriod = false;
    // 電腦選取交易帳號指紋功能(指紋優先)
    public boolean FINGER_TOUCH = false;
    // 電腦選取交易帳號指紋功能(三星)
    public boolean FINGER_TOUCH_Samsung = false;
    private boolean SALE_TEL_ORDER = true;
    private boolean MOVE_OLD_CATALBE_TO_NEW_CATABLE = false; // 把舊設定轉移到新設定
    private boolean STOCK_ORDER_BUTTONS = false;
    private boolean LOGIN_COMBINE_ACCOUNT_ID = false;
    public String[] dontConnectList;
    private boolean ACTIVE_POP_MSG = false; // 下單成功後，快訊查詢以彈跳方式顯示
    private int ACTIVE_POP_MSG_DURATION = 2500; // 快訊查詢彈跳頁面的顯示時間(毫秒)
    private String[] autoLogoutItem = null;
    private long[] autoLogoutTime = null;
    private boolean openAutoLogout = false;     // 是否開啟自動登出功能
    private Hashtable<String, String> FOIDTRAN = null;
    private boolean FO_ORDER_TOUCH_FUTURES = false;
    private boolean FO_ORDER_TOUCH_OPTION = false;  // 期權觸價單
    private int HALF_TRANSPARENT_TIME = 5000; //用於設置半透明鍵盤消失時間
    private boolean STOCK_FO_OPTION_ORDER_BUTTONS = false;
    private boolean STOCK_GO_ORDER_BUTTONS = false;
    private boolean isLoginPwdExpired = false; // 標記是否已變更登入密碼
    private int loginType;

    private boolean sendCostExplanationLog;
    private boolean enableVIP; // 是否開啟VIP
    private boolean FBS_OpenOTP = true; // 是否開啟Open OTP功能 ， true : 開啟 ， false : 不開啟
    private String FBS_robot_url;
    private String CaTypeForOrder;
    public String ESUN_NewsUrl;
    public String ESUN_forgetMPUrl;

    private String[] MARGIN_TYPE_ENABLE;//所支援的融券類型
    private String[] MARGIN_TYPE_PARAM;//用來記錄需要用來排序的委託種類

    public void setDontConnectList(String[] list) {
        dontConnectList = list;
    }

    /**
     * Only 0 and 1 are accepted. Any other value is ignored and the previous mode, -1 at start,
     * stays.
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
     * Copies saved settings back by reflection over every field declared here, matched by field
     * name against the JSON keys, and then reloads the table-shaped fields from the nested bundle.
     * Non-static fields are written into the shared static instance, not into the object this is
     * called on, so unless the two are the same object the receiver gets only the bundle-restored
     * fields. Any field whose key is absent or whose value does not fit keeps its current value.
     */
    public void restoreFields(JSONObject json, Bundle ACCInfoBundle) {
        Class c = ACCInfo.class;
        Field[] fields = c.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            try {
                Field f = fields[i];
                String name = f.getName();
                Class type = f.getType();
                // Only String[], int[] and long[] are filled. Other array types, such as the
                // String[][] branch tables, fall through and are restored from the bundle further
                // down.
                if (type.isArray()) {
                    JSONArray ja = null;
                    try {
                        ja = json.getJSONArray(name);
                    } catch (Exception ex) {
                        continue;  //若Json文件中無此欄位，則使用link設定的值
                    }

                    f.setAccessible(true);
                    // An empty JSON array leaves the current array in place rather than clearing
                    // it.
                    if (ja != null && ja.length() > 0) {
                        f.setAccessible(true);
                        if (type.getSimpleName().equals("String[]")) {
                            String[] strArray = new String[ja.length()];
                            for (int j = 0; j < ja.length(); j++) {
                                strArray[j] = ja.getString(j);
                            }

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
                    try {
                        if (Modifier.isStatic(f.getModifiers())) {
                            // The JSON number is read as a double and narrowed to float, so it can
                            // lose precision.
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

                            // Integer, String, Boolean and JSONArray values are copied, and arrays
                            // become String[]. Any other value type, such as Long, Double or a
                            // nested object, is not copied.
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
                    // Map fields are rebuilt only when the first value is a String. Every later
                    // value is cast to String as well, so one non-string value throws, the catch
                    // skips the field, and it keeps its old map. An empty JSON object also leaves
                    // the field untouched.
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
                                // Passing the instance here also works for a static field such as
                                // accountsSaveSelect, because reflection ignores the target object
                                // for static fields.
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

        // Needs a nested bundle stored under the simple class name, since b is dereferenced
        // directly for the parcelables below. These assignments run after the JSON loop, so for
        // branch and the other tables the bundle copy always wins.
        Bundle b = ACCInfoBundle.getBundle(ACCInfo.class.getSimpleName());
        branch = BundleHelper.getStringMatrixTable(b, "branch");
        // The two account selection tables are only replaced when the bundle holds a copy, so a
        // missing entry keeps whatever the JSON loop or earlier code put there.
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
        // This replaces the table initialised at declaration. If BundleHelper gives null,
        // getAccountSavedDate and the other lookups on these tables will throw.
        MapAuctionCode = BundleHelper.getStringTable(b, "MapAuctionCode");
        areaList = BundleHelper.getStringTable(b, "AREA_CODE");
        ACCOUNTS_SAVED_DATE = BundleHelper.getStringTable(b, "ACCOUNTS_SAVED_DATE");

        // TickInfoUtil and Message keep their own state, which is restored alongside this object's
        // fields.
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

    /**
     * The array reference is stored as given, not copied. The other array setters do the same.
     */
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
     * The market must not be null, because Hashtable rejects null keys. A market with no entry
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
     * The table is created on first use. Hashtable rejects null keys and values, so branchCode and
     * branchInfo must both be non-null. An existing code is overwritten.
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
     * True only for the codes listed here. loginType starts at 0, so before setLoginType is called
     * this is false.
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

    /**
     * Returns the stored array itself, so changes made by the caller show up here too. It is null
     * until restoreFields sets it.
     */
    public String[] getAutoLogoutItem() {
        return autoLogoutItem;
    }

    /**
     * Reads the static goSaveMarketType, so every instance returns the same value.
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

    /**
     * Same array sharing as getAutoLogoutItem. It is null until restoreFields loads a non-empty
     * array.
     */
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
     * branch is null until restoreFields loads it, and Hashtable rejects a null key, so both the
     * table and the key must exist. It returns null for a key with no entry.
     */
    public String[][] getBranch(String key) {
        return branch.get(key);
    }

    public boolean getCostPrice() {
        return CostPrice;
    }


}
