package com.drateto.securities.object;

import java.io.Serializable;

/**
 * One row of the accounts table: a trading account of a user of the UserGroup, with its
 * certificate state (N none, E expired, R revoked, D about to expire, Y valid) and whether its
 * user is signed in.
 */
public class AccountInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String branchCode;
    private String accountNumber = "";
    private String accountName = "";
    private String caState = "N";
    private String certId = "";
    private boolean signedIn;
    private int userInfoIndex;

    public AccountInfo(String branchCode, String accountNumber, String accountName, String caState,
                       String certId, boolean signedIn, int userInfoIndex) {
        this.branchCode = branchCode;
        this.accountNumber = accountNumber == null ? "" : accountNumber;
        this.accountName = accountName == null ? "" : accountName;
        this.caState = caState == null ? "N" : caState;
        this.certId = certId == null ? "" : certId;
        this.signedIn = signedIn;
        this.userInfoIndex = userInfoIndex;
    }

    /** The row of the index-th user's account udi. */
    public static AccountInfo of(UserInfo user, UserDetailInfo udi, int userInfoIndex) {
        String cert = user.getCertStatus();
        return new AccountInfo(udi.getBranchId(), udi.getAccountNo(), user.getNameTest(),
                cert == null || cert.length() == 0 ? "N" : cert, user.getCaCode(), user.isLogin(), userInfoIndex);
    }

    /** The branch, or null when the account number is shown without one. */
    public String getBranchCode() {
        return branchCode;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getCaState() {
        return caState;
    }

    /** The id of the account's certificate, "" when it has none. */
    public String getCertId() {
        return certId;
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    /** The position of the account's user in the UserGroup. */
    public int getUserInfoIndex() {
        return userInfoIndex;
    }
}
