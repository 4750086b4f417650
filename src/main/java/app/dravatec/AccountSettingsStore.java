/*
 * Implements the AccountInfoAdapter contract by forwarding every overridden method to process-wide
 * singletons: ACCInfo for nearly all of them, UserGroup's default user for getFcList and
 * TPParameters for getSupportedItems. The class keeps no state of its own. A value set through it
 * is read back from ACCInfo, and any other holder of that singleton sees it too. Most members use
 * ACCInfo getters and setters, but a few read or assign ACCInfo's public fields directly, so no
 * setter logic runs for those.
 */
package app.dravatec;

import android.app.Activity;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.TPParameters;

import java.util.List;
import java.util.Set;

/**
 * ACCInfo的setter/getter
 * 解除ACCInfo的依賴
 */

public class AccountSettingsStore extends com.drateto.variable.object.trade.AccountInfoAdapter {
    /**
     * The Activity is accepted but neither stored nor used, so any number of instances behave
     * identically.
     */
    public AccountSettingsStore(Activity tradeHost) {    }

    @Override
    public void setDontSendList(String[] dontSendList) {
        // Joins the entries with commas and removes the trailing one: {"A","B"} gives "A,B". An
        // empty array gives an empty string.
        // A null entry is appended as the text "null".
        StringBuffer sb= new StringBuffer();
        // dontSendList must not be null, because its length is read without a check.
        for (int i = 0; i < dontSendList.length; i++) {
            sb.append(dontSendList[i]);
            sb.append(",");
        }
        // The length test keeps charAt from being called with index -1 when the array was empty
        // and nothing was appended.
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) == ',') {
            sb.deleteCharAt(sb.length() - 1);
        }
        // ACCInfo receives the joined string and parses it itself; the array is not stored here.
        ACCInfo.getInstance().parseTurnSettings(sb.toString());
    }

    @Override
    public String translate(String key) {
        // translate is a static member of ACCInfo, so the instance returned here is discarded and
        // only the getInstance call itself takes effect.
        ACCInfo.getInstance();
        return ACCInfo.translate(key);
    }

    @Override
    public String getGpMapName(String gpMapCode, String name) {
        return ACCInfo.getInstance().getGpMapName(gpMapCode, name);
    }

    @Override
    public String getApSource() {
        return ACCInfo.getInstance().getApSource();
    }

    @Override
    public boolean isNewActiveMessage() {
        return ACCInfo.getInstance().isNewActiveMessage();
    }

    @Override
    public List<UserDetailInfo> getFcList() {
        // Returns null, not an empty list, when UserGroup has no default user, so callers must
        // check for null before iterating.
        return UserGroup.getInstance().getDefaultUser() != null ? UserGroup.getInstance().getDefaultUser().getFcList() : null;
    }

    @Override
    public void setBackgroundTime(long time) {
        ACCInfo.getInstance().setBackgroundTime(time);
    }

    @Override
    public boolean isActiveBackNew() {
        // Reads ACCInfo's public field directly, so the result is whatever was last assigned to
        // isActiveBackNew.
        return ACCInfo.getInstance().isActiveBackNew;
    }

    @Override
    public String getApid() {
        return ACCInfo.getInstance().getApid();
    }

    @Override
    public Set<String> getSupportedItems() {
        return TPParameters.getInstance().getSupportedItems();
    }

    @Override
    public String[] getAutoLogoutItem() {
        return ACCInfo.getInstance().getAutoLogoutItem();
    }

    @Override
    public void setTpUniqueId(String accountSubid) {
        ACCInfo.getInstance().setTpUniqueId(accountSubid);
    }

    @Override
    public void setInSystem(boolean isInSystem) {
        // Assigns the public field directly, bypassing any ACCInfo setter.
        ACCInfo.getInstance().isInSystem = isInSystem;
    }

    @Override
    public String getSystemId() {
        return ACCInfo.getInstance().getSystemId();
    }

    @Override
    public boolean hasOverseasAccounts() {
        return ACCInfo.getInstance().hasOverseasAccounts();
    }

    @Override
    public long[] getTimeList() {
        return ACCInfo.getInstance().getTimeList();
    }

    @Override
    public void setBackToApp(boolean isBackToApp) {
        ACCInfo.getInstance().setBackToApp(isBackToApp);
    }

    @Override
    public void setUrlcallappCode(String urlcall) {
        ACCInfo.getInstance().setUrlcallappCode(urlcall);
    }

    @Override
    public boolean getOpenAutoLogout() {
        return ACCInfo.getInstance().getOpenAutoLogout();
    }

    @Override
    public boolean isAccountsToPersonalInfo() {
        return ACCInfo.getInstance().isAccountsToPersonalInfo;
    }

    @Override
    public String getAccountKey() {
        return ACCInfo.getInstance().getAccountKey();
    }

    @Override
    public String getCompanyId() {
        return ACCInfo.getInstance().getCompanyId();
    }

    @Override
    public String getServerTag() {
        return ACCInfo.getInstance().getServerTag();
    }

    @Override
    public String[] getFunctionList() {
        return ACCInfo.getInstance().getFunctionList();
    }

    @Override
    public String getServiceSetupTel() {
        return ACCInfo.getInstance().getServiceSetupTel();
    }

    @Override
    public String[] getIpxMap() {
        return ACCInfo.getInstance().getIpxMap();
    }

    @Override
    public void setMessageJson(String msgJson) {
        ACCInfo.getInstance().setMessageJson(msgJson);
    }

    @Override
    public boolean isMultiBrokerAccount() {
        return ACCInfo.getInstance().isMultiBrokerAccount();
    }

    @Override
    public String[] getTradeTypeList() {
        return ACCInfo.getInstance().getTradeTypeList();
    }

    @Override
    public boolean isShowCustomList() {
        return ACCInfo.getInstance().isShowCustomList;
    }

    @Override
    public int getLoginType() {
        return ACCInfo.getInstance().getLoginType();
    }

    @Override
    public long getIntoBgTime() {
        return ACCInfo.getInstance().getIntoBgTime();
    }

    @Override
    public void setSecuritiesName(String securityName) {
        ACCInfo.getInstance().setSecuritiesName(securityName);
    }

    @Override
    public void setDefaultAutoLogoutIndex(int index) {
        ACCInfo.getInstance().setDefaultAutoLogoutIndex(index);
    }

    @Override
    public int getDefaultAutoLogoutIndex() {
        return ACCInfo.getInstance().getDefaultAutoLogoutIndex();
    }

    @Override
    public void setUrlcallappParam(String parameter) {
        ACCInfo.getInstance().setUrlcallappParam(parameter);
    }

    @Override
    public void setSimpleSn(String macAddress) {
        ACCInfo.getInstance().setSimpleSn(macAddress);
    }

    @Override
    public boolean isSimpleMode() {
        return ACCInfo.getInstance().isSimpleMode();
    }

    @Override
    public String[] getOrderTypeList() {
        return ACCInfo.getInstance().getOrderTypeList();
    }

    @Override
    public boolean isUseW9907Sync() {
        // The ACCInfo field read here is isUSE_W9907_SYNC.
        return ACCInfo.getInstance().isUSE_W9907_SYNC;
    }

    @Override
    public String getVersionInfo() {
        return ACCInfo.getInstance().getVersionInfo();
    }

    @Override
    public boolean isFakeAppValidateEnabled() {
        // Reports the ACCInfo field enableFakeAppValidate.
        return ACCInfo.getInstance().enableFakeAppValidate;
    }

    @Override
    public void setTpProdId(String tpProdId) {
        ACCInfo.getInstance().setTpProdId(tpProdId);
    }

    @Override
    public void setDontConnectList(String[] donNotList) {
        // Unlike setDontSendList, the array is passed through as-is rather than joined into a
        // string.
        ACCInfo.getInstance().setDontConnectList(donNotList);
    }

    @Override
    public boolean isOpenOddLotTrading() {
        return ACCInfo.getInstance().isOpenOddLotTrading();
    }

    @Override
    public void setMultiSecurities(boolean enabled) {
        ACCInfo.getInstance().setMultiSecurities(enabled);
    }
}
