/*
 * Holds a signed-in user's profile and trading accounts, grouped by market, and remembers which
 * account is picked in each market. addDetail sorts each UserDetailInfo into a list keyed by its
 * market letter: 0 stock, 1 futures, 2, 3, 5 other, 6 and 7. Key 4 is not filled there; list
 * getters build it on demand from keys 0 and 1. Picks go through setCurrentUDI, the
 * set*Index/apply*Index pairs and selectDetail, which fill the eight-slot currentUDI array and the
 * per-market saved positions; the get*UDI getters read that array and fall back to a stored list.
 * State survives Java serialization through one keyed HashMap and Android parceling through a
 * fixed field order, and the methods at the end mostly forward to earlier ones under other names.
 */
package com.drateto.securities.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.drateto.finance.sqlite.util.CryptoUtil;
import com.drateto.securities.utility.ParcelUtil;
import com.drateto.securities.utility.PasswordEncoder;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo implements Serializable, Parcelable {

    /**
     * Fixed so streams written earlier by this same class still deserialize; changing it makes
     * every stored instance fail to read with InvalidClassException.
     */
    private static final long serialVersionUID = -6828575793103262180L;
    /**
     * Starts at -1 from the field initializer and is set to 2 by the no-arg constructor; the
     * Parcel constructor inherits that 2 through this().
     */
    public int classVersion = -1;
    private String ID = "";
    /**
     * Unlike most string fields this one defaults to null, so getLoginPassword and getPassword
     * turn null into "" before handing it out.
     */
    private String MP = null;
    private String MP_TYPE = "";
    private String Phone = "";
    private int selectSCIndex = 0;    // 證三當前選的帳號的index
    private int selectFCIndex = 0;    // 證五當前選的帳號的index
    private int selectGCIndex = 0;    // 證六當前選的帳號的index
    private int selectECIndex = 0;    // 證evd當前選的帳號的index
    private int selectOtherIndex = 0; // 其他市場當前選的帳號的index
    private int selectICIndex = 0; //國內共制帳號
    private int selectTrustAccountIndex = 0; //信託帳號
    private String MA_Count = "";
    private boolean isFirst = false;
    private boolean isAccountLogin = false;
    private String CertStatus = "";
    private String MSG = "";
    private String IP = "";
    private String Date = "";
    private String NameTest = "";
    private String Sex = "";
    private String PersonalID = "";
    private String KEY = "";
    private String CACODE = "";
    private String BIRTHDAY = "";
    /**
     * Default CA type; getCaType returns it only when ACCInfo has no order-level CA type set.
     */
    private String CATYPE = "FSCA";
    private String TOKEN = "";
    private String T_MP = "";
    private String CA_MP = "";
    private String CUR_MP = "";
    private boolean isSKISCanGetCA = false;

    /**
     * Set to "" by the constructor but read from the serialized map without a presence check, so
     * it can be null after readObject.
     */
    public String disableConditionOrderMsg;

    /**
     * Backing field of isLogin and setLogin.
     */
    private boolean isLoin = false;
    private String FAILEID = "";
    private String FAILEMSG = "";

    public boolean isFirstPeriodicFund = false; // 國內複委首次設定定期定額

    /**
     * 儲存各市場的UserDetailInfo
     */
    private Map<Integer, List<UserDetailInfo>> mUserInfoGroup;

    // 紀錄目前各市場所選的UserDetailInfo
    private UserDetailInfo[] currentUDI = new UserDetailInfo[8];

    /**
     * Market key of the last setCurrentUDI call; getAccount and its aliases resolve the current
     * account through it, so with no pick yet they look at market 0.
     */
    public int currentType = 0;
    private String[] currentUDIShowName = new String[8];//不記錄index屬於哪一個市場只記錄內容
    public String HKT = "";
    public String SST = "";
    public String UST = "";
    /**
     * Holds CryptoUtil.encodeToBytes output; setLoginAc writes it and getLoginAcString decodes it,
     * and the constructor starts it as an empty array rather than null.
     */
    private byte[] loginAC;
    private byte[] loginBID;

    public boolean InvestmentAdviserPermission = false; // 投顧權限
    private boolean CASTATUS = false; // 是否有CA

    /**
     * Resets every field to its default and builds empty lists for market keys 0, 1, 2, 3, 5, 6
     * and 7. The Parcel constructor runs this first, so fields the parcel does not carry (for
     * example selectTrustAccountIndex and the show names) keep these values.
     */
    public UserInfo() {
        super();

        ID = "";

        MP_TYPE = "";
        Phone = "";
        selectSCIndex = 0;
        selectFCIndex = 0;
        selectGCIndex = 0;
        selectECIndex = 0;
        selectOtherIndex = 0;
        selectICIndex = 0;
        MA_Count = "";
        isFirst = false;
        isAccountLogin = false;
        CertStatus = "";
        MSG = "";
        IP = "";
        Date = "";
        NameTest = "";
        Sex = "";
        PersonalID = "";

        KEY = "";

        CACODE = "";
        BIRTHDAY = "";
        CATYPE = "FSCA";
        T_MP = "";
        CA_MP = "";
        CUR_MP = "";
        isLoin = false;

        FAILEID = "";
        FAILEMSG = "";
        isFirstPeriodicFund = false;
        resetUDIGroups();

        currentType = 0;
        currentUDI = new UserDetailInfo[8];
        currentUDIShowName = new String[8];
        loginAC = new byte[0];
        loginBID = new byte[0];
        InvestmentAdviserPermission = false;
        isSKISCanGetCA = false;
        disableConditionOrderMsg = "";

        // Set last, after all other defaults, so a constructed instance reports version 2.
        classVersion = 2;
    }

    /**
     * Recreates an eight-slot array when the field is null, so setShowName can always index into
     * it with a market key from 0 to 7.
     */
    private String[] getShowNames() {
        if (currentUDIShowName == null) {
            currentUDIShowName = new String[8];
        }
        return currentUDIShowName;
    }

    /**
     * @param index 儲存在index中型別對應的帳號
     */
    private void applySelectIndex(int index, int type) {
        // Despite the parameter names, index is the market key and type is the list position
        // handed to the matching set*Index, which counts only enabled accounts. Keys 4 and 5 match
        // no case and change nothing.
        switch (index) {
            case 0:
                setScIndex(type);//證三帳號
                break;
            case 1:
                setFcIndex(type);//證五 (9A戶和期貨證號/帳號) 帳號
                break;
            case 2:
                setGcIndex(type);//證號/複委託帳號/證金帳號
                break;
            case 3:
                setEcIndex(type);//EVD
                break;
            case 6:
                setIcIndex(type);//國內共制帳號
                break;
            case 7:
                setTrustAccountIndex(type);//信託帳號
                break;
        }
    }

    /**
     * @param index 檢查儲存在index中型別是否有可用帳號 若有則選第一筆可用帳號
     */
    private void selectFirstValid(int index) {
        // hasItems is false for keys 4 and 5 and for empty or missing lists, so those markets keep
        // whatever is already picked.
        if (!hasItems(index)) {
            return;
        }
        // indexOfValid counts positions over the full list, disabled accounts included, which is
        // why the apply*Index methods below (full lists) are used here instead of set*Index.
        // Example: stock list [A disabled, B enabled] gives 1, and applyScIndex(1) puts B in slot
        // 0.
        int type = indexOfValid(index);
        if (type == -1) {
            return;
        }
        switch (index) {
            case 0:
                applyScIndex(type);//證三帳號
                break;
            case 1:
                applyFcIndex(type);//證五 (9A戶和期貨證號/帳號) 帳號
                break;
            case 2:
                applyGcIndex(type);//證號/複委託帳號/證金帳號
                break;
            case 3:
                applyEcIndex(type);//EVD
                break;
            case 6:
                applyIcIndex(type);//國內共制帳號
                break;
            case 7:
                setTrustAccountIndex(type);//信託帳號
                break;
        }
    }

    /**
     * 重置各市場帳號list
     */
    private void resetUDIGroups() {
        // An existing map is cleared in place rather than replaced, so the same map object stays
        // in use; the puts below then leave every market with an empty list.
        if (mUserInfoGroup == null) {
            mUserInfoGroup = new HashMap<>();
        } else {
            mUserInfoGroup.clear();
        }

        mUserInfoGroup.put(0, new ArrayList<>());    // 證券證三帳號
        mUserInfoGroup.put(1, new ArrayList<>());    // 證券證五9A戶帳號
        mUserInfoGroup.put(2, new ArrayList<>());    // 複委託帳號(證號/複委託帳號/證金帳號)
        mUserInfoGroup.put(3, new ArrayList<>());    // 國內複委託(EVD) 帳號
        // 國內證券&期貨          (KEY: 4 不用儲存 因為必為 0 & 1 的聯集)
        mUserInfoGroup.put(5, new ArrayList<>());    // 其他帳號
        mUserInfoGroup.put(6, new ArrayList<>());    // 國內共制帳號
        mUserInfoGroup.put(7, new ArrayList<>());    // 信託帳號
    }

    public void setNameTest(String NameTest) {
        this.NameTest = NameTest;
    }

    public String getCaMp() {
        return CA_MP;
    }

    /**
     * Writes one line per account from each group, separated by CRLF, following HashMap iteration
     * order rather than the sorted order of getAllList; disabled accounts are included, and no
     * accounts gives "".
     */
    public String buildDetailText(String qid) {
        StringBuilder builder = new StringBuilder();
        for (Iterator<Entry<Integer, List<UserDetailInfo>>> iterator = mUserInfoGroup.entrySet().iterator(); iterator.hasNext(); ) {
            Entry<Integer, List<UserDetailInfo>> entry = iterator.next();
            List<UserDetailInfo> tmpList = entry.getValue();
            if (tmpList != null) {
                for (UserDetailInfo uinfo : tmpList) {
                    builder.append(uinfo.toDetailString(qid));
                    builder.append("\r\n");
                }
            }
        }
        return builder.toString();
    }

    public void setMp(String mP) {
        MP = mP;
    }

    public void setMpType(String mPT) {
        MP_TYPE = mPT;
    }

    /**
     * A non-empty CA type from ACCInfo wins over the stored CATYPE, so setCaType has no visible
     * effect while ACCInfo holds one.
     */
    public String getCaType() {
        if (!TextUtils.isEmpty(ACCInfo.getInstance().getCaTypeForOrder())) {
            return ACCInfo.getInstance().getCaTypeForOrder();
        } else {
            return CATYPE;
        }
    }

    public void setPersonalId(String personalID) {
        // Only the encoded form is kept, and both the parcel and the serialized map carry it
        // encoded; getPersonalIdDecoded reverses it.
        PersonalID = CryptoUtil.encodeString(personalID);
    }

    /**
     * 設定最新user選的帳號
     *
     * @param index 在各市場的index
     * @param udi   帳號
     */
    public void setCurrentUDI(int index, UserDetailInfo udi) {
        // Index must be 0 to 7 or the array store throws. This only sets the slot and currentType;
        // the saved position and the show name are updated by selectDetail.
        currentType = index;//選到帳號對應的市場
        currentUDI[index] = udi;//目前選定的帳號儲存再依市場/firm_New值存入
    }

    public String getId() {
        return ID;
    }

    public void applyEcIndex(int index) {
        selectECIndex = index;
        List<UserDetailInfo> list = getEcList();
        // Unlike setEcIndex, this indexes the full stored list, disabled accounts included. An
        // empty list stores null; a position past the end of a non-empty list throws.
        currentUDI[3] = list.isEmpty() ? null : list.get(index);
    }

    public String getCurMp() {
        return CUR_MP;
    }

    /**
     * Always returns a fresh list of enabled accounts only, never the stored list itself. Type 4
     * concatenates stock then futures accounts; a key with no group gives an empty list.
     */
    public List<UserDetailInfo> getListByType(int type) {
        List<UserDetailInfo> list = new ArrayList<>();
        List<UserDetailInfo> tmpList;

        if (type != 4) {
            if (mUserInfoGroup.containsKey(type)) {
                tmpList = mUserInfoGroup.get(type);

                // A key that is present but holds a null list gives the empty result rather than
                // failing.
                if (tmpList == null) return list;

                for (UserDetailInfo uinfo : tmpList) {
                    if (!uinfo.isDisabled()) {
                        list.add(uinfo);
                    }
                }

            }
        } else if (mUserInfoGroup.containsKey(0) || mUserInfoGroup.containsKey(1)) {
            List<UserDetailInfo> list1 = mUserInfoGroup.get(0);// 證劵業帳號
            List<UserDetailInfo> list2 = mUserInfoGroup.get(1);// 期貨業帳號

            if (list1 != null) {
                for (UserDetailInfo uinfo : list1) {
                    if (!uinfo.isDisabled()) {
                        list.add(uinfo);
                    }
                }
            }

            if (list2 != null) {
                for (UserDetailInfo uinfo : list2) {
                    if (!uinfo.isDisabled()) {
                        list.add(uinfo);
                    }
                }
            }
        }

        return list;
    }

    /**
     * The position counts enabled accounts only. Example: EVD list [A disabled, B, C] with
     * setEcIndex(1) stores C in slot 3, while applyEcIndex(1) would store B.
     */
    public void setEcIndex(int index) {
        selectECIndex = index;
        List<UserDetailInfo> list = getListByType(3);
        currentUDI[3] = list.isEmpty() ? null : list.get(index);
    }

    public String getCertStatus() {
        return CertStatus;
    }

    public void applyFcIndex(int index) {
        selectFCIndex = index;
        List<UserDetailInfo> list = getFcList();
        currentUDI[1] = list.isEmpty() ? null : list.get(index);
    }

    /**
     * Routes each market key to its getter; any key outside 0 to 7 returns null.
     */
    public UserDetailInfo getUDI(int index) {
        UserDetailInfo udi;
        switch (index) {
            case 0:
                udi = getScUDI();
                break;
            case 1:
                udi = getFcUDI();
                break;
            case 2:
                udi = getGcUDI();
                break;
            case 3:
                udi = getEcUDI();
                break;
            case 4:
                udi = getStockFutureUDI();
                break;
            case 5:
                udi = getOtherUDI();
                break;
            case 6:
                udi = getIcUDI();
                break;
            case 7:
                udi = getTrustUDI();
                break;
            default:
                udi = null;
                break;
        }
        return udi;
    }

    /**
     * Only keys 0, 1, 2, 3, 6 and 7 are checked; keys 4, 5 and any other key report false.
     */
    public boolean hasItems(int index) {
        boolean flag = false;
        switch (index) {
            case 0:
                flag = hasScList();//證三帳號
                break;
            case 1:
                flag = hasFcList();//證五 (9A戶和期貨證號/帳號) 帳號
                break;
            case 2:
                flag = hasGcList();//證號/複委託帳號/證金帳號
                break;
            case 3:
                flag = hasEcList();//EVD
                break;
            case 6:
                flag = hasIcList();//國內共制帳號
                break;
            case 7:
                flag = hasTrustList();//信託帳號
                break;
        }
        return flag;
    }

    public void setFcIndex(int index) {
        selectFCIndex = index;
        List<UserDetailInfo> list = getListByType(1);
        currentUDI[1] = list.isEmpty() ? null : list.get(index);
    }

    /**
     * Returns the stored list itself, which can be null when key 5 was loaded without one.
     */
    public List<UserDetailInfo> getOtherList() {
        return mUserInfoGroup.get(5);
    }

    public boolean hasIcList() {
        List<UserDetailInfo> list = getIcList();
        return (list != null) && !list.isEmpty();
    }

    public void applyGcIndex(int index) {
        selectGCIndex = index;
        List<UserDetailInfo> list = getGcList();
        currentUDI[2] = list.isEmpty() ? null : list.get(index);
    }

    public void setGcIndex(int index) {
        selectGCIndex = index;
        List<UserDetailInfo> list = getListByType(2);
        currentUDI[2] = list.isEmpty() ? null : list.get(index);
    }

    public boolean hasFcList() {
        List<UserDetailInfo> list = getFcList();
        return (list != null) && !list.isEmpty();
    }

    public void applyIcIndex(int index) {
        selectICIndex = index;
        List<UserDetailInfo> list = getIcList();
        currentUDI[6] = list.isEmpty() ? null : list.get(index);
    }

    public String getDisplayName(int index) {
        // The user's name is passed to the account's display name only when ACCInfo asks for
        // account names to be shown; otherwise an empty name is passed.
        return getUDI(index).getDisplayName(ACCInfo.getInstance().isShowAccName() ? getNameTest() : "");
    }

    public String getMP() {
        return MP;
    }

    public boolean matchesOtherAccount(String otherAcctId) {
        List<UserDetailInfo> otherList = getOtherList();
        boolean flag = false;

        // An empty or null id turns this into a plain test of whether any other-market account
        // exists; getOtherUDI relies on that form.
        if (TextUtils.isEmpty(otherAcctId)) {
            return (otherList != null) && !otherList.isEmpty();
        }

        // Matching compares the id exactly against each account's market type, so case differences
        // do not match.
        for (UserDetailInfo uInfo : otherList) {
            if (uInfo.getMarketType().equals(otherAcctId)) {
                flag = true;
                break;
            }
        }

        return flag;
    }

    public void setIcIndex(int index) {
        selectICIndex = index;
        List<UserDetailInfo> list = getListByType(6);
        currentUDI[6] = list.isEmpty() ? null : list.get(index);
    }

    public String getMpType() {
        return MP_TYPE;
    }

    public boolean hasEcList() {
        List<UserDetailInfo> list = getEcList();
        return (list != null) && !list.isEmpty();
    }

    public void applyScIndex(int index) {
        selectSCIndex = index;
        List<UserDetailInfo> list = getScList();
        currentUDI[0] = list.isEmpty() ? null : list.get(index);
    }

    public boolean hasScList() {
        List<UserDetailInfo> list = getScList();
        return (list != null) && !list.isEmpty();
    }

    public void setScIndex(int index) {
        selectSCIndex = index;
        List<UserDetailInfo> list = getListByType(0);
        currentUDI[0] = list.isEmpty() ? null : list.get(index);
    }

    public String getDate() {
        return Date;
    }

    public boolean hasGcList() {
        List<UserDetailInfo> list = getGcList();
        return (list != null) && !list.isEmpty();
    }

    /**
     * Unlike the other set*Index methods this indexes the full stored key-7 list, disabled
     * accounts included, so applySelectIndex and selectFirstValid both hand it full-list
     * positions.
     */
    public void setTrustAccountIndex(int index) {
        selectTrustAccountIndex = index;
        List<UserDetailInfo> list = mUserInfoGroup.get(7);
        currentUDI[7] = list.isEmpty() ? null : list.get(index);
    }

    public boolean hasTrustList() {
        List<UserDetailInfo> list = mUserInfoGroup.get(7);
        return (list != null) && !list.isEmpty();
    }

    public List<UserDetailInfo> getEcList() {
        return mUserInfoGroup.get(3);
    }

    /**
     * 選到選不下去的市場 選第一帳號
     */
    public void clearUnavailable() {
        // Markets whose accounts are all disabled keep their current pick, and keys 4 and 5 are
        // never touched here.
        selectFirstValid(0);//證三帳號
        selectFirstValid(1);//證五 (9A戶和期貨證號/帳號) 帳號
        selectFirstValid(2);//證號/複委託帳號/證金帳號
        selectFirstValid(3);//EVD
        selectFirstValid(6);//國內共制帳號
        selectFirstValid(7);//信託帳號
    }

    public void setSex(String sex) {
        Sex = sex;
    }

    public String getFailMsg() {
        return FAILEMSG;
    }

    public String getPersonalIdDecoded() {
        return CryptoUtil.decodeString(PersonalID);
    }

    public void setToken(String string) {
        TOKEN = string;
    }

    public void setTMp(String string) {
        T_MP = string;
    }

    /** The kept trade password (T_MP; empty when none). */
    public String getTradePassword() {
        return T_MP == null ? "" : T_MP;
    }

    /** The kept CA password (CA_MP; empty when none). */
    public String getCaPassword() {
        return CA_MP == null ? "" : CA_MP;
    }

    /** getCaPassword under the name the futures order page of order style 2 uses. */
    public String getSavedPassword() {
        return getCaPassword();
    }

    /** getNameTest under another name. */
    public String getUserName() {
        return getNameTest();
    }

    /** The dynamic (one-time) password given for orders this session; "" when none. */
    private String dynamicPassword = "";

    public String getDynamicPassword() {
        return dynamicPassword;
    }

    public void setDynamicPassword(String password) {
        dynamicPassword = password == null ? "" : password;
    }

    /** getUserName under the name the option order page signs with. */
    public String getName() {
        return getUserName();
    }

    public List<UserDetailInfo> getFcList() {
        return mUserInfoGroup.get(1);
    }

    public List<UserDetailInfo> getScList() {
        return mUserInfoGroup.get(0);
    }

    /**
     * True when no group holds any account, disabled accounts counting as accounts.
     */
    public boolean hasNoLists() {
        List<UserDetailInfo> list = getAllList();
        return (list == null) || list.isEmpty();
    }

    public boolean isAccountLogin() {
        return isAccountLogin;
    }

    /**
     * A cached pick in slot 3 wins over the saved position; only with no cached pick is the slot
     * refilled from selectECIndex through setEcIndex.
     */
    public UserDetailInfo getEcUDI() {
        if (currentUDI[3] != null) {
            return currentUDI[3];
        } else if (hasEcList()) {
            setEcIndex(selectECIndex);
            return getEcList().get(0);
        }
        return null;
    }

    /**
     * Two users match when decoded ids, keys and the sorted account lists agree pairwise on market
     * type, branch id and account; a null argument gives false.
     */
    public boolean isSameAccount(UserInfo userInfo) {
        if (userInfo == null) {
            return false;
        }

        if (!userInfo.getAccountId().equals(getAccountId())) {
            return false;
        }

        if (!getKey().equals(userInfo.getKey())) {
            return false;
        }

        // getAllList sorts both lists, so the order in which accounts were added does not matter;
        // disabled accounts take part in the comparison.
        List<UserDetailInfo> oldList = userInfo.getAllList();
        List<UserDetailInfo> newList = getAllList();

        if (oldList.size() != newList.size()) {
            return false;
        }

        int size = newList.size();
        UserDetailInfo oUDI, nUDI;

        for (int i = 0; i < size; i++) {
            oUDI = oldList.get(i);
            nUDI = newList.get(i);

            // One field differing at any position is enough for false. Example: identical ids and
            // keys but one side holding an extra account already failed on the size check above.
            if (!oUDI.getMarketType().equals(nUDI.getMarketType())
                    || !oUDI.getBranchId().equals(nUDI.getBranchId())
                    || !oUDI.getAccount().equals(nUDI.getAccount())) {
                return false;
            }
        }

        return true;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public UserDetailInfo getFcUDI() {
        if (currentUDI[1] != null) {
            return currentUDI[1];
        } else if (hasFcList()) {
            setFcIndex(selectFCIndex);
            return getFcList().get(0);
        }
        return null;
    }

    public boolean isLogin() {
        return isLoin;
    }

    /**
     * Both tests must hold: the broker code from ACCInfo equals the fixed code exactly, and the
     * decoded account id contains the fixed substring.
     */
    public boolean isCapAccount() {
        return ACCInfo.getInstance().getBrokerCode().equals("CAP") && getAccountId().contains("AP");
    }

    /**
     * Adds without any duplicate check, so adding the same account twice stores it twice.
     */
    public void addDetail(UserDetailInfo udi) {
        int index;
        // The market letter is upper-cased first, so "s" and "S" both land in key 0; any letter
        // not listed goes to key 5, and key 4 is never used.
        if (udi.getMarketType().toUpperCase().equals("S")) {//證券
            index = 0;
        } else if (udi.getMarketType().toUpperCase().equals("F")) {//期貨
            index = 1;
        } else if (udi.getMarketType().toUpperCase().equals("G")) {//複委託
            index = 2;
        } else if (udi.getMarketType().toUpperCase().equals("E")) {//EVD
            index = 3;
        } else if (udi.getMarketType().toUpperCase().equals("I")) {//國內共制帳號
            index = 6;
        } else if (udi.getMarketType().toUpperCase().equals("T")) { // 證券信託
            index = 7;
        } else {//其他
            index = 5;
        }

        // Recreates a missing or null group, for example key 7 after readObject rebuilt the groups
        // from separate per-market lists.
        if (mUserInfoGroup.get(index) == null) {
            List<UserDetailInfo> tmpList = new ArrayList<>();
            mUserInfoGroup.put(index, tmpList);
        }

        mUserInfoGroup.get(index).add(udi);
    }

    /**
     * Returns the first non-empty account label in that market's list, or "" when none has one;
     * for stored keys disabled accounts are checked too.
     */
    public String getFirstDisplayName(int type) {
        List<UserDetailInfo> tempList = getListForType(type);
        for (UserDetailInfo tmpUDI : tempList) {
            if (!TextUtils.isEmpty(tmpUDI.getAccountLabel())) {
                return tmpUDI.getAccountLabel();
            }
        }
        return "";
    }

    /**
     * 依據udi重新儲存該udi所屬市場的帳號id
     *
     * @param udi
     */
    public void selectDetail(UserDetailInfo udi) {
        // A null account is ignored and leaves every pick unchanged.
        if (udi == null) return;

        // The market comes from the account itself, so the caller does not pass a market key.
        int index = udi.getMarketIndex();// udi代表的帳號所屬市場
        int selectedIndex = 0;
        setCurrentUDI(index, udi);

        // Positions here count enabled accounts only, the same way set*Index counts them, so the
        // position found below selects the same account again.
        List<UserDetailInfo> list = getListByType(index);//取得該市場的所有帳號

        UserDetailInfo u;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            u = list.get(i);
            // Accounts are matched by branch id and account number, not by identity; with no match
            // the saved position stays 0.
            if (u.getBranchId().equals(udi.getBranchId()) && u.getAccount().equals(udi.getAccount())) {//各市場儲存代表帳號的list中的第i個帳號"等於" 儲存在userinfo中最新帳號

                selectedIndex = i;
                break;

            }

        }

        applySelectIndex(index, selectedIndex);//儲存i到type,ex: 當前最新帳號prefixid = 1234 id = 5678 market = 2 則會在市場2中的帳號的list中找為第幾個帳號,假設儲存在第3個為3

        // Records the "branch-account" text for this market; see updateShowName for the format.
        updateShowName(index, udi.getBranchId(), udi.getAccount(), udi.getBranchName());
    }

    /**
     * Produces id, encoded password and an accounts object; a JSONException is printed and the
     * partly built object is still returned.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.putOpt("id", getAccountId());
            // putOpt adds nothing when its value is null, so "pwd" is absent when the encoder
            // returns null.
            PasswordEncoder mChecker = new PasswordEncoder();
            jsonObject.putOpt("pwd", mChecker.encode(MP));

            JSONObject accounts = new JSONObject();

            // Each array is null for an empty market, so only non-empty markets get a key in the
            // accounts object.
            if (!hasNoLists()) {
                JSONArray items0 = toJsonArray(0);
                JSONArray items1 = toJsonArray(1);
                JSONArray items2 = toJsonArray(2);
                JSONArray items3 = toJsonArray(3);
                JSONArray items6 = toJsonArray(6);
                JSONArray items7 = toJsonArray(7);

                if (items0 != null) {
                    accounts.put("STK", items0);
                }

                if (items1 != null) {
                    accounts.put("FUT", items1);
                }

                if (items2 != null) {
                    accounts.put("OSB", items2);
                }
            }

            // The accounts object is always present, empty when the user has no accounts.
            jsonObject.put("accounts", accounts);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public List<UserDetailInfo> getGcList() {
        return mUserInfoGroup.get(2);
    }

    public UserDetailInfo getGcUDI() {
        if (currentUDI[2] != null) {
            return currentUDI[2];
        } else if (hasGcList()) {
            setGcIndex(selectGCIndex);
            return getGcList().get(0);
        }
        return null;
    }

    /**
     * Only the account groups are reset; cached picks in currentUDI, saved positions and show
     * names remain.
     */
    public void clearUDIGroups() {
        resetUDIGroups();
    }

    public String getMaCount() {
        return MA_Count;
    }

    /**
     * Unlike the stock, futures, EVD and overseas getters, this one does not refill its slot when
     * empty; it returns the first stored account directly.
     */
    public UserDetailInfo getIcUDI() {
        if (currentUDI[6] != null) {
            UserDetailInfo localUDI = currentUDI[6];
            return localUDI;
        } else if (hasIcList()) {
            UserDetailInfo localUDI = getIcList().get(0);
            return localUDI;
        }
        return null;
    }

    /**
     * Each lists[i] holds account keys for market i, built as market type + branch id + account.
     * Example: market "S", branch "1234", account "5678" gives "S12345678". The loop index doubles
     * as the market key.
     */
    public void restoreSelections(List<String>[] lists) {
        for (int i = 0; i < lists.length; i++) {
            UserDetailInfo udi;
            // Null or empty key lists skip that market entirely.
            if ((lists[i] != null)
                    && !lists[i].isEmpty()) {
                // getUDI returns null for indexes past 7, so longer arrays only reach
                // applySelectIndex, which ignores such keys.
                udi = getUDI(i);

                // With no account available in this market, the saved position is reset to 0 and
                // the market is done.
                if (udi == null) {
                    applySelectIndex(i, 0);
                    continue;
                } else if (!udi.isDisabled()) {
                    String tmp = "";
                    tmp = udi.getMarketType() + udi.getBranchId() + udi.getAccount();
                    if (!TextUtils.isEmpty(tmp)) {
                        List<String> list = lists[i];
                        int size = list.size();
                        for (int j = 0; j < size; j++) {
                            if (tmp.equals(list.get(j))) {
                                setCurrentUDI(i, udi);
                                break;
                            }
                        }
                    }
                } else {
                    // A disabled pick is replaced by the first enabled account of the market, or
                    // by the first account when none is enabled.
                    udi = findDefaultUDI(i);

                    if (udi != null) {
                        setCurrentUDI(i, udi);
                    }
                }

                applySelectIndex(i, 0);
            }
        }
    }

    /**
     * Searches the full stored list. With every account disabled, it takes the first account and
     * passes "N" to its setDisabled, changing the stored account itself.
     */
    private UserDetailInfo findDefaultUDI(int type) {
        List<UserDetailInfo> list = getListForType(type);
        UserDetailInfo udi = null;

        if ((list != null) && !list.isEmpty()) {
            int size = list.size();
            UserDetailInfo tmp;
            for (int i = 0; i < size; i++) {
                tmp = list.get(i);
                if (!tmp.isDisabled()) {
                    udi = tmp;
                    break;
                }
            }

            // Only reached when the list is non-empty and none of its accounts is enabled.
            if (udi == null) {
                udi = list.get(0);
                udi.setDisabled("N");
            }
        }

        return udi;
    }

    public void setMaCount(String maCount) {
        MA_Count = maCount;
    }

    /**
     * Returns null, not an empty array, when the market has no list or no accounts; toJson relies
     * on that to leave the key out.
     */
    public JSONArray toJsonArray(int type) {
        List<UserDetailInfo> list = getListForType(type);
        JSONArray array = null;
        UserDetailInfo uinfo;

        if (list != null && list.size() > 0) {
            int size = list.size();
            array = new JSONArray();

            for (int i = 0; i < size; i++) {
                uinfo = list.get(i);

                // Null accounts and accounts with an empty account string are skipped, so a
                // non-null result can still be an empty array.
                if (uinfo != null && !TextUtils.isEmpty(uinfo.getAccountString())) {
                    array.put(uinfo.getAccountString());
                }
            }
        }

        return array;
    }

    public void setAccountLogin(boolean isAccountLogin) {
        this.isAccountLogin = isAccountLogin;
    }

    /**
     * Never returns null. Key 4 here includes disabled accounts, unlike getListByType(4), and any
     * key outside 0 to 7 returns every account, sorted.
     */
    public List<UserDetailInfo> getListOf(int index) {
        List<UserDetailInfo> list = new ArrayList<>();

        switch (index) {
            case 0:
                list = getScList();
                break;
            case 1:
                list = getFcList();
                break;
            case 2:
                list = getGcList();
                break;
            case 3:
                list = getEcList();
                break;
            case 4:
                list = getStockFutureList();
                break;
            case 5:
                list = getOtherList();
                break;
            case 6:
                list = getIcList();
                break;
            case 7:
                list = mUserInfoGroup.get(7);
                break;
            default:
                list = getAllList();
                break;
        }

        return list == null ? new ArrayList<>() : list;
    }

    public List<UserDetailInfo> getIcList() {
        return mUserInfoGroup.get(6);
    }

    /**
     * Keys 4, 5 and any unknown key return 0; selectOtherIndex is not reachable through this
     * method.
     */
    public int getSelectIndex(int index) {
        int i;
        switch (index) {
            case 0:
                i = selectSCIndex;
                break;
            case 1:
                i = selectFCIndex;
                break;
            case 2:
                i = selectGCIndex;
                break;
            case 3:
                i = selectECIndex;
                break;
            case 6:
                i = selectICIndex;
                break;
            case 7:
                i = selectTrustAccountIndex;
                break;
            default:
                i = 0;
                break;
        }

        return i;
    }

    public void setBirthday(String bIRTHDAY) {
        BIRTHDAY = bIRTHDAY;
    }

    /**
     * Flattens every group, disabled accounts included, into a fresh list and sorts it by
     * UserDetailInfo's natural ordering.
     */
    public List<UserDetailInfo> getAllList() {
        List<UserDetailInfo> list = new ArrayList<UserDetailInfo>();
        List<UserDetailInfo> tmpList;
        for (Iterator<Entry<Integer, List<UserDetailInfo>>> iterator = mUserInfoGroup.entrySet().iterator(); iterator.hasNext(); ) {
            Entry<Integer, List<UserDetailInfo>> entry = (Entry<Integer, List<UserDetailInfo>>) iterator.next();
            if (mUserInfoGroup.containsKey(entry.getKey())) {
                tmpList = mUserInfoGroup.get(entry.getKey());
                if (tmpList != null && !tmpList.isEmpty()) {
                    list.addAll(mUserInfoGroup.get(entry.getKey()));
                }
            }
        }
        Collections.sort(list);
        return list;
    }

    /**
     * The stored id is encoded; this returns it decoded, while getId returns the stored form.
     */
    public String getAccountId() {
        // A null id is normalized to "" in place, and an empty id returns "" without being
        // decoded.
        if (ID == null) {
            ID = "";
        }
        return TextUtils.isEmpty(ID) ? "" : CryptoUtil.decodeString(ID);
    }

    public void setCaStatus(boolean caStatus) {
        CASTATUS = caStatus;
    }

    /**
     * For a stored key this returns the live group list itself, disabled accounts included, so
     * changes made through it alter the group. It returns null when the key is present with a null
     * list.
     */
    public List<UserDetailInfo> getListForType(int type) {
        List<UserDetailInfo> list = new ArrayList<>();

        if (mUserInfoGroup.containsKey(type)) {
            list = mUserInfoGroup.get(type);
        } else if (type == 4) {
            if (mUserInfoGroup.containsKey(0) || mUserInfoGroup.containsKey(1)) {
                List<UserDetailInfo> list1 = mUserInfoGroup.get(0);// 證劵業帳號
                List<UserDetailInfo> list2 = mUserInfoGroup.get(1);// 期貨業帳號

                if (list1 != null) {
                    for (UserDetailInfo uinfo : list1) {
                        if (!uinfo.isDisabled()) {
                            list.add(uinfo);
                        }
                    }
                }

                if (list2 != null) {
                    for (UserDetailInfo uinfo : list2) {
                        if (!uinfo.isDisabled()) {
                            list.add(uinfo);
                        }
                    }
                }
            }
        }

        return list;
    }

    /**
     * Returns the cached pick, otherwise the first other-market account, otherwise null; it never
     * refills slot 5.
     */
    public UserDetailInfo getOtherUDI() {
        if (currentUDI[5] != null) {
            UserDetailInfo localUDI = currentUDI[5];
            return localUDI;
        } else if (matchesOtherAccount(null)) {
            UserDetailInfo localUDI = getOtherList().get(0);
            return localUDI;
        }
        return null;
    }

    public void setCaCode(String caCode) {
        CACODE = caCode;
    }

    /**
     * Fresh list with every stock account followed by every futures account, disabled ones
     * included.
     */
    public List<UserDetailInfo> getStockFutureList() {
        List<UserDetailInfo> list = new ArrayList<>();
        List<UserDetailInfo> list1, list2;

        list1 = mUserInfoGroup.get(0);// 證劵業帳號
        list2 = mUserInfoGroup.get(1);// 期貨業帳號

        if (list1 != null && !list1.isEmpty()) {
            list.addAll(list1);
        }

        if (list2 != null && !list2.isEmpty()) {
            list.addAll(list2);
        }

        return list;
    }

    public void setCaMp(String cA_MP) {
        CA_MP = cA_MP;
    }

    public void setCaType(String cATYPE) {
        CATYPE = cATYPE;
    }

    /**
     * Enabled accounts only, grouped in market order 0, 1, 2, 3, 5, 6, 7 and not sorted; key 4 is
     * skipped so stock and futures accounts appear once.
     */
    public List<UserDetailInfo> getAllUDIs() {
        List<UserDetailInfo> list = new ArrayList<>();
        int i;
        for (i = 0; i < 8; i++) {
            if (i != 4) {
                list.addAll(getListByType(i));
            }
        }
        return list;
    }

    /**
     * Slot 4 is filled only when selectDetail or setCurrentUDI is given market 4; otherwise the
     * stock pick comes first, then the futures pick.
     */
    public UserDetailInfo getStockFutureUDI() {
        if (currentUDI[4] != null) {
            UserDetailInfo localUDI = currentUDI[4];
            return localUDI;
        } else if (hasItems(0)) {
            UserDetailInfo localUDI = getScUDI();
            return localUDI;
        } else if (hasFcList()) {
            UserDetailInfo localUDI = getFcUDI();
            return localUDI;
        }
        return null;
    }

    public void setCurMp(String cUR_MP) {
        CUR_MP = cUR_MP;
    }

    public String getIp() {
        return IP;
    }

    /**
     * A cached pick in slot 0 wins; with none, the slot is refilled from selectSCIndex through
     * setScIndex.
     */
    public UserDetailInfo getScUDI() {
        if (currentUDI[0] != null) {
            return currentUDI[0];
        } else if (hasScList()) {
            setScIndex(selectSCIndex);
            return getScList().get(0);
        }
        return null;
    }

    public void setCertStatus(String certstatus) {
        CertStatus = certstatus;
    }

    /**
     * Index must be 0 to 7; the name is stored by slot only, with nothing recording its market.
     */
    public void setShowName(int index, String s) {
        getShowNames()[index] = s;
    }

    /**
     * Tries markets in a fixed order and returns the first non-null pick, or null when no market
     * has any account.
     */
    public UserDetailInfo getDefaultUDI() {
        UserDetailInfo udi = getScUDI();

        if (udi == null)
            udi = getFcUDI();

        if (udi == null)
            udi = getGcUDI();

        if (udi == null)
            udi = getEcUDI();

        // Reached only after the stock and futures getters returned null, so at this point it can
        // return only a cached slot-4 pick.
        if (udi == null)
            udi = getStockFutureUDI();

        if (udi == null)
            udi = getOtherUDI();

        if (udi == null)
            udi = getIcUDI();

        if (udi == null)
            udi = getTrustUDI();

        return udi;
    }

    public boolean isSkisCanGetCa() {
        return this.isSKISCanGetCA;
    }

    /**
     * Example: branch id "1234", account "5678" gives "1234-5678"; when ACCInfo asks for branch
     * names, the branch name replaces the id before the dash.
     */
    public void updateShowName(int index, String branchId, String account, String branchName) {
        setShowName(index, ACCInfo.getInstance().isShowBranchName() ?
                (branchName + "-" + account) : (branchId + "-" + account));
    }

    public void setDate(String date) {
        Date = date;
    }

    /**
     * A null key is returned as "", so callers such as isSameAccount can call equals on it
     * directly.
     */
    public String getKey() {
        return KEY == null ? "" : KEY;
    }

    public void setFailId(String fAILEID) {
        FAILEID = fAILEID;
    }

    public void setFailMsg(String fAILEMSG) {
        FAILEMSG = fAILEMSG;
    }

    public void setFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    /**
     * Stores the encoded id; getId, getUserId and getID return this encoded form, and getAccountId
     * decodes it.
     */
    public void setId(String ID) {
        this.ID = CryptoUtil.encodeString(ID);
    }

    public void setIp(String iP) {
        IP = iP;
    }

    /**
     * Decodes the bytes that setLoginAc stored.
     */
    public String getLoginAcString() {
        return CryptoUtil.decodeFromBytes(loginAC);
    }

    /**
     * Falls back to the first stored trust account even when it is disabled, and does not fill
     * slot 7.
     */
    public UserDetailInfo getTrustUDI() {
        if (currentUDI[7] != null) {
            return currentUDI[7];
        } else if (hasTrustList()) {
            return mUserInfoGroup.get(7).get(0);
        }
        return null;
    }

    public void setSkisCanGetCa(boolean isSKISCanGetCA) {
        this.isSKISCanGetCA = isSKISCanGetCA;
    }

    public String getBirthday() {
        return BIRTHDAY;
    }

    public void setKey(String kEY) {
        KEY = kEY;
    }

    public String getCaCode() {
        return CACODE;
    }

    public String getLoginBidString() {
        return CryptoUtil.decodeFromBytes(loginBID);
    }

    public void setLoginAc(String loginAc) {
        loginAC = CryptoUtil.encodeToBytes(loginAc);
    }

    /**
     * defaultReadObject first restores every non-transient field; the values read from the map
     * then overwrite the fields it names, so a map value, even null, wins.
     */
    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // The map is the second object in the stream and must be read after defaultReadObject,
        // mirroring writeObject's order.
        HashMap<String, Object> map = (HashMap<String, Object>) in.readObject();
        ID = (String) map.get("ki");
        MP = (String) map.get("kp");
        MP_TYPE = (String) map.get("kptype");
        Phone = (String) map.get("kphone");

        // These keys must be present: a missing value casts to a null Integer and unboxing it
        // throws NullPointerException.
        selectSCIndex = (Integer) map.get("kssi");
        selectFCIndex = (Integer) map.get("ksfi");
        selectGCIndex = (Integer) map.get("ksgi");
        selectECIndex = (Integer) map.get("ksei");
        selectOtherIndex = (Integer) map.get("ksoi");
        // Optional keys such as this one are checked first, so when absent the field keeps the
        // value defaultReadObject gave it.
        if (map.get("ksii") != null) {
            selectICIndex = (Integer) map.get("ksii");
        }
        MA_Count = (String) map.get("kac");
        isFirst = ((Boolean) map.get("kif"));
        if (map.get("kial") != null) {
            isAccountLogin = (Boolean) map.get("kial");
        }
        CertStatus = (String) map.get("kcs");
        MSG = (String) map.get("km");
        IP = (String) map.get("kip");
        Date = (String) map.get("kd");
        NameTest = (String) map.get("kn");
        Sex = (String) map.get("ks");
        PersonalID = (String) map.get("kpi");
        mUserInfoGroup = (Map<Integer, List<UserDetailInfo>>) map.get("userInfoGroup");
        if (mUserInfoGroup == null) {//舊版data序列output
            // Built only when the map has no group entry; each per-market list may itself be null,
            // and no key 7 is created here.
            mUserInfoGroup = new HashMap<Integer, List<UserDetailInfo>>();
            mUserInfoGroup.put(0, (List<UserDetailInfo>) map.get("ksul"));//證號/證券帳號/證金帳號
            mUserInfoGroup.put(1, (List<UserDetailInfo>) map.get("kful"));//9A戶和期貨證號/帳號
            mUserInfoGroup.put(2, (List<UserDetailInfo>) map.get("kgul"));//複委託帳號
            mUserInfoGroup.put(3, (List<UserDetailInfo>) map.get("keul"));//國內複委託帳號(EVD)
            mUserInfoGroup.put(5, (List<UserDetailInfo>) map.get("koul"));//其他帳號
            mUserInfoGroup.put(6, new ArrayList<>());//國內共制帳號
        }
        T_MP = (String) map.get("ktpwe");
        CA_MP = (String) map.get("kcapwd");
        CUR_MP = (String) map.get("kcurpwd");
        isLoin = (Boolean) map.get("kil");
        FAILEID = (String) map.get("kfid");
        FAILEMSG = (String) map.get("kfmsg");
        CACODE = (String) map.get("kcc");
        CATYPE = (String) map.get("kct");
        BIRTHDAY = (String) map.get("kbirth");
        // A missing array is replaced by eight empty slots, so the get*UDI getters can always
        // index it.
        currentUDI = (UserDetailInfo[]) map.get("keyCurrentUDI");
        if (currentUDI == null) {
            currentUDI = new UserDetailInfo[8];
        }
        if (map.get("isFirstPeriodicFund") != null) {
            isFirstPeriodicFund = (Boolean) map.get("isFirstPeriodicFund");
        }
        HKT = (String) map.get("HKT");
        SST = (String) map.get("SST");
        UST = (String) map.get("UST");
        loginAC = (byte[]) map.get("LOGINAC");
        loginBID = (byte[]) map.get("LOGINBID");
        if (map.get("InvestmentAdviserPermission") != null) {
            // The cast unboxes a Boolean, which is why the presence check is needed before it.
            InvestmentAdviserPermission = (boolean) map.get("InvestmentAdviserPermission");
        }
        if (map.get("isSKISCanGetCA") != null) {
            isSKISCanGetCA = (boolean) map.get("isSKISCanGetCA");
        }
        // Read without a presence check, so this field is null when the key is absent.
        disableConditionOrderMsg = (String) map.get("disableConditionOrderMsg");
    }

    /**
     * Position of the first enabled account in the full stored list, or -1 when the list is empty
     * or every account is disabled. Example: [A disabled, B disabled, C] gives 2.
     */
    private int indexOfValid(int type) {

        List<UserDetailInfo> list = getListForType(type);

        if (!list.isEmpty()) {

            int size = list.size();
            for (int i = 0; i < size; i++) {
                if (!list.get(i).isDisabled()) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Serializes twice over: defaultWriteObject writes every non-transient field, then the keyed
     * map follows, which readObject reads in that same order.
     */
    private void writeObject(java.io.ObjectOutputStream out) throws IOException {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("ki", ID);
        map.put("kp", MP);
        map.put("kptype", MP_TYPE);
        map.put("kphone", Phone);
        map.put("kssi", new Integer(selectSCIndex));
        map.put("ksfi", new Integer(selectFCIndex));
        map.put("ksgi", new Integer(selectGCIndex));
        map.put("ksei", new Integer(selectECIndex));
        map.put("ksoi", new Integer(selectOtherIndex));
        map.put("ksii", new Integer(selectICIndex));
        map.put("kac", MA_Count);
        map.put("kif", new Boolean(isFirst));
        map.put("kial", new Boolean(isAccountLogin));

        map.put("kcs", CertStatus);
        map.put("km", MSG);
        map.put("kip", IP);
        map.put("kd", Date);
        map.put("kn", NameTest);
        map.put("ks", Sex);
        map.put("kpi", PersonalID);

        map.put("userInfoGroup", mUserInfoGroup);

        map.put("ktpwe", T_MP);
        map.put("kcapwd", CA_MP);
        map.put("kcurpwd", CUR_MP);
        map.put("kil", new Boolean(isLoin));

        map.put("kfid", FAILEID);
        map.put("kfmsg", FAILEMSG);
        map.put("kcc", CACODE);
        map.put("kct", CATYPE);

        map.put("kbirth", BIRTHDAY);
        map.put("keyCurrentUDI", currentUDI);
        map.put("isFirstPeriodicFund", new Boolean(isFirstPeriodicFund));
        map.put("HKT", HKT);
        map.put("SST", SST);
        map.put("UST", UST);
        map.put("LOGINAC", loginAC);
        map.put("LOGINBID", loginBID);
        map.put("InvestmentAdviserPermission", new Boolean(InvestmentAdviserPermission));
        map.put("isSKISCanGetCA", new Boolean(isSKISCanGetCA));
        map.put("disableConditionOrderMsg", disableConditionOrderMsg);
        // Must come before writeObject(map) because readObject calls defaultReadObject before
        // reading the map.
        out.defaultWriteObject();
        out.writeObject(map);
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild instances, and it
     * delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel parcel) {
            return new UserInfo(parcel);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    /**
     * No file descriptors are written, so 0 is reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in UserInfo(Parcel) exactly; a field added to
     * one must be added at the same position in the other.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ID);
        dest.writeString(MP);
        dest.writeString(MP_TYPE);
        dest.writeString(Phone);
        dest.writeInt(selectSCIndex);//證號/證券帳號/證金帳號
        dest.writeInt(selectFCIndex);//9A戶和期貨證號/帳號
        dest.writeInt(selectGCIndex);//複委託帳號
        dest.writeInt(selectECIndex);//國內複委託帳號(EVD)
        dest.writeInt(selectOtherIndex);
        dest.writeString(MA_Count);
        // Booleans go through writeValue as boxed values and are read back with readValue then
        // unboxed, so both sides must keep that form.
        dest.writeValue(Boolean.valueOf(this.isFirst));
        dest.writeValue(Boolean.valueOf(this.isAccountLogin));
        dest.writeString(CertStatus);
        dest.writeString(MSG);
        dest.writeString(IP);
        dest.writeString(Date);
        dest.writeString(NameTest);
        dest.writeString(Sex);
        dest.writeString(PersonalID);
        dest.writeString(KEY);
        dest.writeString(CACODE);
        dest.writeString(BIRTHDAY);
        dest.writeString(CATYPE);
        // The account groups are written through ParcelUtil, and UserInfo(Parcel) reads them back
        // with ParcelUtil.readMap at the same position.
        ParcelUtil.writeMap(dest, flags, mUserInfoGroup);
        dest.writeString(T_MP);
        dest.writeString(CA_MP);
        dest.writeString(CUR_MP);
        dest.writeValue(Boolean.valueOf(isLoin));
        dest.writeString(FAILEID);
        dest.writeString(FAILEMSG);
        ParcelUtil.writeUDIArray(dest, currentUDI);
        dest.writeValue(Boolean.valueOf(isFirstPeriodicFund));
        dest.writeInt(selectICIndex);
        dest.writeString(HKT);
        dest.writeString(SST);
        dest.writeString(UST);
        dest.writeByteArray(loginAC);
        dest.writeByteArray(loginBID);
        dest.writeValue(Boolean.valueOf(InvestmentAdviserPermission));
        dest.writeValue(Boolean.valueOf(isSKISCanGetCA));
        dest.writeInt(currentType);
        dest.writeString(disableConditionOrderMsg);
    }

    /**
     * Reads fields in the exact order writeToParcel wrote them.
     */
    public UserInfo(Parcel in) {
        // Runs the no-arg constructor first, so fields not in the parcel, such as
        // selectTrustAccountIndex, keep their defaults.
        this();
        ID = in.readString();
        MP = in.readString();
        MP_TYPE = in.readString();
        Phone = in.readString();
        selectSCIndex = in.readInt();
        selectFCIndex = in.readInt();
        selectGCIndex = in.readInt();
        selectECIndex = in.readInt();
        selectOtherIndex = in.readInt();
        MA_Count = in.readString();
        isFirst = ((Boolean) in.readValue(Boolean.class.getClassLoader())).booleanValue();
        isAccountLogin = ((Boolean) in.readValue(Boolean.class.getClassLoader())).booleanValue();
        CertStatus = in.readString();
        MSG = in.readString();
        IP = in.readString();
        Date = in.readString();
        NameTest = in.readString();
        Sex = in.readString();
        PersonalID = in.readString();
        KEY = in.readString();
        CACODE = in.readString();
        BIRTHDAY = in.readString();
        CATYPE = in.readString();
        // Account groups come back keyed by Integer and rebuilt with UserDetailInfo.CREATOR,
        // mirroring ParcelUtil.writeMap.
        mUserInfoGroup = ParcelUtil.readMap(in, Integer.class, UserDetailInfo.CREATOR, false);
        T_MP = in.readString();
        CA_MP = in.readString();
        CUR_MP = in.readString();
        isLoin = ((Boolean) in.readValue(Boolean.class.getClassLoader())).booleanValue();
        FAILEID = in.readString();
        FAILEMSG = in.readString();
        currentUDI = ParcelUtil.readUDIArray(in);
        isFirstPeriodicFund = ((Boolean) in.readValue(Boolean.class.getClassLoader())).booleanValue();
        selectICIndex = in.readInt();
        HKT = in.readString();
        SST = in.readString();
        UST = in.readString();
        // createByteArray pairs with writeByteArray above.
        loginAC = in.createByteArray();
        loginBID = in.createByteArray();
        InvestmentAdviserPermission = ((Boolean) in.readValue(Boolean.class.getClassLoader())).booleanValue();
        isSKISCanGetCA = ((Boolean) in.readValue(Boolean.class.getClassLoader())).booleanValue();
        currentType = in.readInt();
        disableConditionOrderMsg = in.readString();
    }

    public String getMsg() {
        return MSG;
    }

    public void setLoginBid(String loginBid) {
        loginBID = CryptoUtil.encodeToBytes(loginBid);
    }

    public String getSex() {
        return Sex;
    }

    public void setLogin(boolean isLoin) {
        this.isLoin = isLoin;
    }

    public String getNameTest() {
        return NameTest;
    }

    public void setMsg(String msg) {
        MSG = msg;
    }

    /** The account currently picked in the current market (currentType), or null. */
    public UserDetailInfo getAccount() {
        // Resolves the account of market currentType, so it follows the last setCurrentUDI,
        // selectDetail or restoreSelections pick.
        return getUDI(currentType);
    }

    // ---- futures/options order pages

    /**
     * The sign-in password under the name the order pages use: MP when kept, else the password the
     * futures (else the current) account signed in with; "" when none is kept.
     */
    public String getPassword() {
        // A non-empty MP wins. Otherwise the futures pick's password is used, else the current
        // market account's; "" when neither exists or it has none.
        if (MP != null && !MP.isEmpty()) {
            return MP;
        }
        UserDetailInfo detail = getFcUDI() != null ? getFcUDI() : getAccount();
        String password = detail == null ? null : detail.getPassword();
        return password == null ? "" : password;
    }
    // ---- what the stock order page (StockOrderTrade) calls

    /** The password the user signed in with (the order pages check the trade password against it). */
    public String getLoginPassword() {
        // MP only, with no fallback to account passwords; null becomes "".
        String mp = getMP();
        return mp == null ? "" : mp;
    }

    /** The client's IP address as the trade server saw it. */
    public String getIpAddress() {
        // IP as stored, with null turned into "".
        String ip = getIp();
        return ip == null ? "" : ip;
    }

    public String getClientIp() {
        return getIpAddress();
    }

    // ---- the order frame

    /** The account picked in market type (getUDI under the name the order frame uses). */
    public UserDetailInfo getAccount(int type) {
        return getUDI(type);
    }

    /** Picks udi as the account of its market (selectDetail under the order frame's name). */
    public void setCurrentAccount(UserDetailInfo udi) {
        selectDetail(udi);
    }

    /** selectDetail under the name the one-list account page uses. */
    public void setSelectedDetail(UserDetailInfo udi) {
        selectDetail(udi);
    }

    // ---- the names the stock order page (StockOrderPage) uses

    public String getUserId() {
        // Returns the encoded id from getId, not the decoded one getAccountId gives.
        return getId();
    }

    public String getID() {
        return getId();
    }

    /** The user's personal id number. */
    public String getIdentityNo() {
        // Decodes the stored personal id on each call.
        return getPersonalIdDecoded();
    }

    public String getIdNumber() {
        return getPersonalIdDecoded();
    }

    /** The key of the signed-in session. */
    public String getSessionId() {
        // Same value as getKey, so a null key comes back as "".
        return getKey();
    }

    public UserDetailInfo getCurrentAccount() {
        return getAccount();
    }

    public UserDetailInfo getSelectedAccount() {
        return getAccount();
    }

    /** The order settings of the current account (CA required, quota query). */
    public UserDetailInfo getSettings() {
        return getAccount();
    }

    public UserDetailInfo getTradeSettings() {
        return getAccount();
    }
}
