package com.drateto.securities.object;

import android.os.Parcelable;
import com.drateto.jni.JniCrypto;

import java.io.Serializable;
import java.util.Hashtable;

public class ACCInfo implements Serializable, Parcelable{
    /**
     * Static, so every instance shares these tables and serialization does not carry them. Being
     * Hashtables, they reject null keys and values with a NullPointerException.
     */
    public static Hashtable<String, String> accountParams = new Hashtable<>();
    public static Hashtable<String, String> accountValues = new Hashtable<>();
    private boolean CostPrice;
    private boolean relogin;
    private int CA_PW_LIMIT_MIN;
    private int CA_PW_LIMIT_MAX;
    private boolean isOPENCA;
    private String RE_QUERY_FUNC;
    private boolean SAVEPW;
    private boolean KEEP_ORDER;
    private boolean isNEWCGNoGK;
    public boolean isVoteDebug;
    public boolean isVoteWeb;
    private boolean hasSellStockForRepayment;
    private boolean needShowAlertText;
    private boolean needShowPriceText;
    private String urlcallappCode;
    private String urlcallappPARAM;
    private String clientIP;
    private String changePassWordState;
    private Hashtable<String, String> FOIDTRAN;
    private boolean isOpenWarning_US;
    private boolean hasOverseasAccounts;
    public boolean isXOREncrypt;
    public boolean isMergeOverseasFutureAndOptionList;
    public boolean isUSE_W9907_SYNC;
    public boolean isUSE_W9907_AUTOSYNC;
    public boolean checkSubBrokerageAccount;
    private String[] ORDER_SETUP_ENABLE;
    private String[] MARGIN_TYPE_ENABLE;
    private String[] MARGIN_TYPE_PARAM;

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
        // The flag is read on each call, so changing it changes how later values come back. A null
        // originCode throws only when the flag is set; otherwise null is returned as is.
        if (isXOREncrypt) {
            // Both this conversion and the new String below use the platform default charset.
            byte[] decodeZeroChatByte = originCode.getBytes();
            byte[] check = JniCrypto.d(decodeZeroChatByte,null,0);
            return new String(check);
        }else {
            return originCode;
        }
    }

    /**
     * Private, so instances can only be created from within this class.
     */
    private ACCInfo() {
        this.CostPrice = false;
        // Defaults give a CA password length range of 6 to 10.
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
        // With this default, getFoidTran returns null, so callers must check before reading it.
        this.FOIDTRAN = null;
        this.isOpenWarning_US = false;
        // Replaces the shared static tables, so creating any instance drops the entries stored
        // through earlier ones.
        this.accountParams = new Hashtable<>();
        this.accountValues = new Hashtable<>();
        this.isMergeOverseasFutureAndOptionList = false;
        this.isUSE_W9907_SYNC = false;
        this.isUSE_W9907_AUTOSYNC = false;
        this.checkSubBrokerageAccount = false;
        // The margin arrays start empty, but ORDER_SETUP_ENABLE keeps its default null, so
        // getOrderSetupEnable can return null.
        this.MARGIN_TYPE_ENABLE = new String[0];
        this.MARGIN_TYPE_PARAM = new String[0];
    }
}
