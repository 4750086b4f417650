package com.drateto.securities.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * One trade account of a user: its market type (S securities, F futures, G sub-brokerage, E EVD,
 * I 國內共制, T trust, anything else other), broker, branch, account number, label and whether it
 * is disabled ("Y"). UserInfo files it under the market key that getMarketIndex gives.
 */
public class UserDetailInfo implements Serializable, Parcelable, Comparable<UserDetailInfo> {

    private static final long serialVersionUID = 1L;

    private String marketType = "";
    private String brokerCode = "";
    private String branchId = "";
    private String branchName = "";
    private String account = "";
    private String accountLabel = "";
    private String disabled = "N";
    private String suffix = "";
    private String hidden = "N";
    private String ownerId = "";
    /** The notice of a futures account shown before its orders ("" for none). */
    private String ftime = "";
    private transient String password = "";

    public UserDetailInfo(String marketType, String brokerCode, String branchId, String branchName,
                          String account, String accountLabel) {
        this.marketType = nonNull(marketType);
        this.brokerCode = nonNull(brokerCode);
        this.branchId = nonNull(branchId);
        this.branchName = nonNull(branchName);
        this.account = nonNull(account);
        this.accountLabel = nonNull(accountLabel);
    }

    protected UserDetailInfo(Parcel in) {
        marketType = in.readString();
        brokerCode = in.readString();
        branchId = in.readString();
        branchName = in.readString();
        account = in.readString();
        accountLabel = in.readString();
        disabled = in.readString();
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    public String getMarketType() {
        return marketType;
    }

    public String getBrokerCode() {
        return brokerCode;
    }

    /** The broker id of the account (its broker code). */
    public String getBrokerId() {
        return brokerCode;
    }

    public String getBranchId() {
        return branchId;
    }

    public String getBranchName() {
        return branchName;
    }

    public String getAccount() {
        return account;
    }

    public String getAccountLabel() {
        return accountLabel;
    }

    /** Branch and account as one string, the form the trade server takes an account in. */
    public String getAccountString() {
        return branchId + account;
    }

    /** "branch-account", followed by the given name when that is not empty. */
    public String getDisplayName(String name) {
        String text = branchId + "-" + account;
        return TextUtils.isEmpty(name) ? text : text + " " + name;
    }

    /** The market key of UserInfo's account groups for this account's market type. */
    public int getMarketIndex() {
        String type = marketType.toUpperCase();
        if (type.equals("S")) {
            return 0;
        } else if (type.equals("F")) {
            return 1;
        } else if (type.equals("G")) {
            return 2;
        } else if (type.equals("E")) {
            return 3;
        } else if (type.equals("I")) {
            return 6;
        } else if (type.equals("T")) {
            return 7;
        }
        return 5;
    }

    /** The account number (without branch). */
    public String getAccountNo() {
        return account;
    }

    /** What goes before the account number in a stored account sequence: market type and branch. */
    public String getPrefix() {
        return marketType + branchId;
    }

    /** The sub-account code after the account number, "" for a plain account. */
    public String getSuffix() {
        return suffix;
    }

    /** getSuffix under another name. */
    public String getSubAccount() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = nonNull(suffix);
    }

    /** The trade password the account was signed in with (kept in memory only). */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = nonNull(password);
    }

    /** The market type under the name the account order page uses. */
    public String getMarketCode() {
        return marketType;
    }

    /** The branch under the name the account order page uses. */
    public String getBranchNo() {
        return branchId;
    }

    /** The branch under the name the info pages use. */
    public String getBranch() {
        return branchId;
    }

    /** The name the account is shown with (its label). */
    public String getAccountName() {
        return accountLabel;
    }

    /** The account as shown in lists: "branch-account", masked when ACCInfo hides ids. */
    public String getDisplayId() {
        return com.drateto.securities.utility.AppUtils.formatAccount(branchId + "-" + account);
    }

    /** Same market, broker, branch and account. */
    public boolean isSameAccount(UserDetailInfo other) {
        return other != null && marketType.equals(other.marketType) && brokerCode.equals(other.brokerCode)
                && branchId.equals(other.branchId) && account.equals(other.account);
    }

    /** Whether the user hid the account from the account lists ("Y"). */
    public boolean isHidden() {
        return "Y".equalsIgnoreCase(hidden);
    }

    public void setHiddenFlag(String flag) {
        hidden = nonNull(flag);
    }

    /** The id of the user the account belongs to. */
    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = nonNull(ownerId);
    }

    public boolean isDisabled() {
        return "Y".equalsIgnoreCase(disabled);
    }

    /** "Y" disables the account, anything else enables it. */
    public void setDisabled(String flag) {
        disabled = nonNull(flag);
    }

    /** One comma-separated line: query id, market type, broker, branch, account, label, disabled flag. */
    public String toDetailString(String qid) {
        return TextUtils.join(",", new String[]{nonNull(qid), marketType, brokerCode, branchId, account, accountLabel, disabled});
    }

    @Override
    public int compareTo(UserDetailInfo other) {
        int c = Integer.compare(getMarketIndex(), other.getMarketIndex());
        if (c == 0) {
            c = branchId.compareTo(other.branchId);
        }
        if (c == 0) {
            c = account.compareTo(other.account);
        }
        return c;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(marketType);
        dest.writeString(brokerCode);
        dest.writeString(branchId);
        dest.writeString(branchName);
        dest.writeString(account);
        dest.writeString(accountLabel);
        dest.writeString(disabled);
    }

    public static final Creator<UserDetailInfo> CREATOR = new Creator<UserDetailInfo>() {
        @Override
        public UserDetailInfo createFromParcel(Parcel source) {
            return new UserDetailInfo(source);
        }

        @Override
        public UserDetailInfo[] newArray(int size) {
            return new UserDetailInfo[size];
        }
    };

    // ---- futures/options order pages

    /** Orders of this account need a certificate (the login answer's CA flag of the account). */
    private boolean caRequired = false;

    /** isCaRequired under the name the style-3 option page uses. */
    public boolean isCaEnabled() {
        return isCaRequired();
    }

    public boolean isCaRequired() {
        return caRequired;
    }

    /** isCaRequired under the name the futures order page of order style 2 uses. */
    public boolean needsCert() {
        return isCaRequired();
    }

    /** isCaRequired under the name the option order page uses. */
    public boolean isCaSign() {
        return isCaRequired();
    }

    /** The trader (sub-account) code the two-leg option page signs for some brokers: getSubAccount. */
    public String getTraderId() {
        return getSubAccount();
    }

    /** The account's market type (getMarketType) under the name the option order page signs it by. */
    public String getAccountType() {
        return getMarketType();
    }

    public void setCaRequired(boolean caRequired) {
        this.caRequired = caRequired;
    }

    public String getFtime() {
        return ftime;
    }

    public void setFtime(String ftime) {
        this.ftime = ftime == null ? "" : ftime;
    }

    /** The account's notice (getFtime) under the name the tabbed account page uses. */
    public String getMessage() {
        return getFtime();
    }
    // ---- what the stock order page (StockOrderTrade) calls

    /** The account kind: "1" cash, "2" margin, "3" margin and short; set by the account list. */
    private String accountKind = "1";
    /** Whether the account's orders must be signed with its certificate. */
    private boolean signRequired;
    /** The account's day-trade notice ("" for none). */
    private String dayTradeMessage = "";

    public void setOrderSettings(String accountKind, boolean signRequired, String dayTradeMessage) {
        this.accountKind = accountKind == null ? "1" : accountKind;
        this.signRequired = signRequired;
        this.dayTradeMessage = dayTradeMessage == null ? "" : dayTradeMessage;
    }

    /** Whether the account may order on margin (kinds "2" and "3"). */
    public boolean isCreditEnabled() {
        return "2".equals(accountKind) || "3".equals(accountKind);
    }

    public boolean isSignRequired() {
        return signRequired;
    }

    public String getDayTradeMessage() {
        return dayTradeMessage;
    }

    // ---- futures speed order

    /** The account number under the name the futures speed order uses. */
    public String getAccountNumber() {
        return account;
    }

    /** The branch under the name the overseas speed order uses. */
    public String getBranchCode() {
        return branchId;
    }

    /** The branch id (BID) under the name the order frame's query filter uses. */
    public String getBid() {
        return branchId;
    }

    /** The name shown after the account label: the branch's name. */
    public String getName() {
        return branchName;
    }

    /** The name shown after the account (getDisplayName): its label when ACCInfo shows names, else "". */
    public String getDisplayMode() {
        return ACCInfo.getInstance().isShowAccName() ? accountLabel : "";
    }

    // ---- the names the stock order page (StockOrderPage) uses

    public String getAccountId() {
        return getAccount();
    }

    public String getAccountKind() {
        return accountKind;
    }

    /** A sub-account, which orders on its parent account's share. */
    public boolean isShareAccount() {
        return getSubAccount() != null && getSubAccount().length() > 0;
    }

    /** The margin quota is queried before a margin order. */
    public boolean isQuotaQueryEnabled() {
        return isCreditEnabled();
    }

    /** "Y" when the broker offers futures / options stop orders. */
    public String isFoStop() {
        return ACCInfo.getInstance().isFoStop() ? "Y" : "N";
    }

    /** Accounts are kept under a login key (the broker keeps one). */
    public boolean getLoginAccountKey() {
        String key = ACCInfo.getInstance().getLoginAccountKey();
        return key != null && key.length() > 0;
    }
}
