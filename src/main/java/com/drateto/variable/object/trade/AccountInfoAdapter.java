/*
 * Declares only abstract methods, with no fields or bodies, so every setting's storage, default
 * value and behaviour on null comes from a subclass. Callers depend on this type alone and never
 * on a concrete store. Setters and getters with matching names are not tied together here, so a
 * value only reads back as written if the subclass keeps it that way.
 */
package com.drateto.variable.object.trade;

import com.drateto.securities.object.UserDetailInfo;

import java.util.List;
import java.util.Set;

/**
 * The trade account settings the trade pages read and write, without depending on where they
 * are kept (the app's AccountSettingsStore keeps them in ACCInfo).
 */
public abstract class AccountInfoAdapter {

    /**
     * Takes the whole list as one array; whether it is copied or kept as given is up to the
     * subclass.
     */
    public abstract void setDontSendList(String[] dontSendList);

    /**
     * Maps a key to text; what comes back for an unknown key is decided by the subclass.
     */
    public abstract String translate(String key);

    public abstract String getGpMapName(String gpMapCode, String name);

    public abstract String getApSource();

    public abstract boolean isNewActiveMessage();

    public abstract List<UserDetailInfo> getFcList();

    public abstract void setBackgroundTime(long time);

    public abstract boolean isActiveBackNew();

    public abstract String getApid();

    public abstract Set<String> getSupportedItems();

    public abstract String[] getAutoLogoutItem();

    public abstract void setTpUniqueId(String accountSubid);

    public abstract void setInSystem(boolean isInSystem);

    public abstract String getSystemId();

    public abstract boolean hasOverseasAccounts();

    public abstract long[] getTimeList();

    public abstract void setBackToApp(boolean isBackToApp);

    public abstract void setUrlcallappCode(String urlcall);

    public abstract boolean getOpenAutoLogout();

    public abstract boolean isAccountsToPersonalInfo();

    public abstract String getAccountKey();

    public abstract String getCompanyId();

    public abstract String getServerTag();

    public abstract String[] getFunctionList();

    public abstract String getServiceSetupTel();

    public abstract String[] getIpxMap();

    public abstract void setMessageJson(String msgJson);

    public abstract boolean isMultiBrokerAccount();

    public abstract String[] getTradeTypeList();

    public abstract boolean isShowCustomList();

    public abstract int getLoginType();

    public abstract long getIntoBgTime();

    public abstract void setSecuritiesName(String securityName);

    /**
     * Pairs with getDefaultAutoLogoutIndex; a subclass must store the index for that getter to
     * return it, and the valid range of indexes is not checked here.
     */
    public abstract void setDefaultAutoLogoutIndex(int index);

    public abstract int getDefaultAutoLogoutIndex();

    public abstract void setUrlcallappParam(String parameter);

    public abstract void setSimpleSn(String macAddress);

    public abstract boolean isSimpleMode();

    public abstract String[] getOrderTypeList();

    public abstract boolean isUseW9907Sync();

    public abstract String getVersionInfo();

    public abstract boolean isFakeAppValidateEnabled();

    public abstract void setTpProdId(String tpProdId);

    public abstract void setDontConnectList(String[] donNotList);

    public abstract boolean isOpenOddLotTrading();

    public abstract void setMultiSecurities(boolean enabled);
}
