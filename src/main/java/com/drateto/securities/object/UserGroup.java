package com.drateto.securities.object;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The users signed in to the trade service on this device, in sign-in order, with the one the
 * screens currently act for. One shared instance.
 */
public class UserGroup {

    private static UserGroup instance;

    private final List<UserInfo> users = new ArrayList<>();
    private int currentIndex = -1;
    /** The account page the trade server sent last (its title, form and links). */
    private AccountsObject accountsObject = new AccountsObject();

    public static synchronized UserGroup getInstance() {
        if (instance == null) {
            instance = new UserGroup();
        }
        return instance;
    }

    /** Adds the user, or replaces the one with the same account id, and makes it current. */
    public synchronized void addUser(UserInfo user) {
        int index = indexOf(user.getAccountId());
        if (index >= 0) {
            users.set(index, user);
        } else {
            users.add(user);
            index = users.size() - 1;
        }
        currentIndex = index;
    }

    /** Throws IndexOutOfBoundsException for an index outside the group, as List.get does. */
    public synchronized UserInfo getUser(int index) {
        return users.get(index);
    }

    public synchronized List<UserInfo> getUsers() {
        return new ArrayList<>(users);
    }

    /** The current user, or null when nobody is signed in. */
    public synchronized UserInfo getCurrentUser() {
        return currentIndex >= 0 && currentIndex < users.size() ? users.get(currentIndex) : null;
    }

    /** The first user of the group (the one signed in first), or null when it is empty. */
    public synchronized UserInfo getDefaultUser() {
        return users.isEmpty() ? null : users.get(0);
    }

    public synchronized void setCurrentUser(int index) {
        currentIndex = index;
    }

    private int indexOf(String accountId) {
        for (int i = 0; i < users.size(); i++) {
            if (TextUtils.equals(users.get(i).getAccountId(), accountId)) {
                return i;
            }
        }
        return -1;
    }

    /** The user's position in the group as text, "-1" when it is not in the group. */
    public synchronized String getUserGroupInfo(UserInfo info) {
        return String.valueOf(info == null ? -1 : users.indexOf(info));
    }

    /**
     * The account ids of the users whose login state equals isLogin, comma-separated in group
     * order; "" when there are none.
     */
    public synchronized String getUserGroupText(boolean isLogin) {
        List<String> ids = new ArrayList<>();
        for (UserInfo user : users) {
            if (user.isLogin() == isLogin) {
                ids.add(user.getAccountId());
            }
        }
        return TextUtils.join(",", ids);
    }

    public synchronized void clear() {
        users.clear();
        currentIndex = -1;
    }

    /** The users in group order (a copy; change the group through its methods). */
    public synchronized List<UserInfo> getUserList() {
        return new ArrayList<>(users);
    }

    /** Puts user at index (moving the later ones back); the current user stays the same. */
    public synchronized void insertUser(int index, UserInfo user) {
        UserInfo current = getCurrentUser();
        users.add(Math.max(0, Math.min(index, users.size())), user);
        currentIndex = current == null ? -1 : users.indexOf(current);
    }

    /** Takes user out of the group; when it was the current user, the first one becomes current. */
    public synchronized void removeUser(UserInfo user) {
        UserInfo current = getCurrentUser();
        users.remove(user);
        if (current == null || current == user) {
            currentIndex = users.isEmpty() ? -1 : 0;
        } else {
            currentIndex = users.indexOf(current);
        }
    }

    /** The user whose accounts the screens show (the current user). */
    public synchronized UserInfo getSelectedUser() {
        return getCurrentUser();
    }

    /** The enabled accounts of market type (UserInfo.getListByType) of the selected user. */
    public synchronized List<UserDetailInfo> getDetailList(int type) {
        UserInfo user = getCurrentUser();
        return user == null ? new ArrayList<UserDetailInfo>() : user.getListByType(type);
    }

    /** The index-th trading account of the current user (all markets, in UserInfo's order). */
    public synchronized UserDetailInfo getAccount(int index) {
        UserInfo user = getCurrentUser();
        if (user == null) {
            throw new IndexOutOfBoundsException("nobody is signed in");
        }
        return user.getAllList().get(index);
    }

    /** getAccount under the name the option order page uses. */
    public synchronized UserDetailInfo getAccountAt(int index) {
        return getAccount(index);
    }

    /** The first enabled account of market type (getDetailList) of the current user; throws when it has none. */
    public synchronized UserDetailInfo getAccountByType(int type) {
        return getDetailList(type).get(0);
    }

    /** The account numbers of the current user's trading accounts, in getAccount order. */
    public synchronized String[] getAccountList() {
        UserInfo user = getCurrentUser();
        if (user == null) {
            return new String[0];
        }
        List<UserDetailInfo> list = user.getAllList();
        String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = list.get(i).getAccountNo();
        }
        return names;
    }

    /** The current user, under the name the account pages use. */
    public synchronized UserInfo getCurrentUserInfo() {
        return getCurrentUser();
    }

    /** getCurrentUser under the name the futures order page uses. */
    public synchronized UserInfo getUserInfo() {
        return getCurrentUser();
    }

    /** Every user of the group, in order, as an array. */
    public synchronized UserInfo[] getUserInfos() {
        return users.toArray(new UserInfo[0]);
    }

    /** The users that are signed in now, in group order. */
    public synchronized List<UserInfo> getLoggedInUsers() {
        List<UserInfo> list = new ArrayList<>();
        for (UserInfo user : users) {
            if (user.isLogin()) {
                list.add(user);
            }
        }
        return list;
    }

    /** The current user's accounts by market group, for the account order page. */
    public static final class AccountGroups {
        private final UserInfo user;

        AccountGroups(UserInfo user) {
            this.user = user;
        }

        private List<UserDetailInfo> group(int type) {
            List<UserDetailInfo> list = user == null ? null : user.getListForType(type);
            return list == null || list.isEmpty() ? null : list;
        }

        /** 證券 accounts, null when there are none. */
        public List<UserDetailInfo> getSecuritiesAccounts() {
            return group(0);
        }

        /** 期權 (futures and options) accounts, null when there are none. */
        public List<UserDetailInfo> getOptionAccounts() {
            return group(1);
        }

        /** 複委託 accounts, null when there are none. */
        public List<UserDetailInfo> getProxyAccounts() {
            return group(2);
        }

        /** 海期 accounts, null when there are none. */
        public List<UserDetailInfo> getOverseasAccounts() {
            return group(3);
        }

        /** Fund (國內共制) accounts, null when there are none. */
        public List<UserDetailInfo> getFundAccounts() {
            return group(6);
        }
    }

    public synchronized AccountGroups getAccountGroups() {
        return new AccountGroups(getCurrentUser());
    }

    /**
     * The current user's accounts of market type (all of them, hidden ones included), each marked
     * hidden as the device keeps it (prefix + owner + "AccountHidden", entries market + branch +
     * account separated by ',') and owned by the user.
     */
    public synchronized List<UserDetailInfo> loadDetailInfos(android.content.Context context, int type) {
        UserInfo user = getCurrentUser();
        List<UserDetailInfo> list = new ArrayList<>();
        if (user == null || user.getListForType(type) == null) {
            return list;
        }
        String owner = user.getAccountId();
        byte[] stored = com.drateto.securities.utility.SecurityStorage.readBytes(context,
                ACCInfo.getInstance().getAccountPrefix() + owner + "AccountHidden");
        String hidden = stored == null ? "" : com.drateto.finance.sqlite.util.CryptoUtil.decrypt(stored);
        java.util.Set<String> hiddenSet = new java.util.HashSet<>(java.util.Arrays.asList(hidden.split(",")));
        for (UserDetailInfo udi : user.getListForType(type)) {
            udi.setOwnerId(owner);
            udi.setHiddenFlag(hiddenSet.contains(udi.getMarketCode() + udi.getBranchNo() + udi.getAccountNo()) ? "Y" : "N");
            list.add(udi);
        }
        return list;
    }

    /** The index-th account of the current user (all markets), owned by the user. */
    public synchronized UserDetailInfo getDetailInfo(int index) {
        UserDetailInfo udi = getAccount(index);
        udi.setOwnerId(getCurrentUser().getAccountId());
        return udi;
    }

    /** The market groups whose account order the user arranged. */
    private final List<List<UserDetailInfo>> sequenceItems = new ArrayList<>();

    /** The current user's accounts of market group type (0 證券, 1 期權, 2 複委託, 3 海期). */
    public synchronized List<UserDetailInfo> getSequenceItem(int type) {
        UserInfo user = getCurrentUser();
        List<UserDetailInfo> list = user == null ? null : user.getListForType(type);
        return list == null ? new ArrayList<UserDetailInfo>() : list;
    }

    /** Marks a market group as ordered by the user (once). */
    public synchronized void addSequenceItem(List<UserDetailInfo> item) {
        if (!sequenceItems.contains(item)) {
            sequenceItems.add(item);
        }
    }

    public synchronized List<List<UserDetailInfo>> getSequenceItems() {
        return new ArrayList<>(sequenceItems);
    }

    public synchronized AccountsObject getAccountsObject() {
        return accountsObject;
    }

    public synchronized void setAccountsObject(AccountsObject accountsObject) {
        this.accountsObject = accountsObject == null ? new AccountsObject() : accountsObject;
    }

    /** The accounts picked for the request under way; a failed request clears them. */
    private final List<UserDetailInfo> selectedList = new ArrayList<>();

    public synchronized List<UserDetailInfo> getSelectedList() {
        return selectedList;
    }

    /** The current user (getCurrentUser). */
    public synchronized UserInfo getUser() {
        return getCurrentUser();
    }

    /**
     * The current user's enabled accounts of a kind (0 securities, 1 futures, 2 sub-brokerage,
     * 3 overseas futures, 6 funds), empty when nobody is signed in.
     */
    public synchronized List<UserDetailInfo> getAccountList(int type) {
        UserInfo user = getCurrentUser();
        return user == null ? new ArrayList<UserDetailInfo>() : user.getListByType(type);
    }

    /** Answers of the account queries kept for this sign-in, by request; an error empties it. */
    private final java.util.Map<String, Object> queryCache = new java.util.concurrent.ConcurrentHashMap<>();

    public java.util.Map<String, Object> getQueryCache() {
        return queryCache;
    }
    // ---- the order frame's account picker (type: the market key, see getAccountList)

    /** The current user's accounts of market type the picker lists (enabled ones, in list order). */
    public synchronized List<UserDetailInfo> getUserDetails(android.content.Context context, int type) {
        return getAccountList(type);
    }

    /** "branch-account" of each account of getUserDetails, in the same order. */
    public synchronized String[] getAccountCodes(android.content.Context context, int type) {
        List<UserDetailInfo> list = getUserDetails(context, type);
        String[] codes = new String[list.size()];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = list.get(i).getBranchId() + "-" + list.get(i).getAccount();
        }
        return codes;
    }

    /** The label of each account of getUserDetails, in the same order. */
    public synchronized String[] getAccountNames(android.content.Context context, int type) {
        List<UserDetailInfo> list = getUserDetails(context, type);
        String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++) {
            UserDetailInfo udi = list.get(i);
            names[i] = TextUtils.isEmpty(udi.getAccountLabel())
                    ? udi.getBranchId() + "-" + udi.getAccount() : udi.getAccountLabel();
        }
        return names;
    }

    /** The account picked in market type, or null when nobody is signed in or none is picked. */
    public synchronized UserDetailInfo getSelectedAccount(int type) {
        UserInfo user = getCurrentUser();
        return user == null ? null : user.getUDI(type);
    }

    /** Picks udi as the account of market type for the current user. */
    public synchronized void setSelectedAccount(int type, UserDetailInfo udi) {
        UserInfo user = getCurrentUser();
        if (user != null && udi != null) {
            user.selectDetail(udi);
        }
    }

    /** Position of the picked account of market type in getUserDetails (0 when out of range). */
    public synchronized int getDefaultAccountIndex(android.content.Context context, int type) {
        UserInfo user = getCurrentUser();
        if (user == null) {
            return 0;
        }
        int index = user.getSelectIndex(type);
        return index >= 0 && index < getUserDetails(context, type).size() ? index : 0;
    }

    /** Picks the account of market type with this branch and account number, when the user has it. */
    public synchronized void selectAccount(int type, String branchId, String account) {
        for (UserDetailInfo udi : getAccountList(type)) {
            if (TextUtils.equals(udi.getBranchId(), branchId) && TextUtils.equals(udi.getAccount(), account)) {
                setSelectedAccount(type, udi);
                return;
            }
        }
    }

    /** Requests waiting to be sent for the query pages; a failed answer drops them. */
    private final java.util.Queue<String> requestQueue = new java.util.concurrent.ConcurrentLinkedQueue<>();

    public java.util.Queue<String> getRequestQueue() {
        return requestQueue;
    }

    // ---- the one-list account page's account picker (AccountsFragment2)

    /** The picked account of market type of the current user, null when nobody is signed in. */
    public synchronized UserDetailInfo getDetail(int type) {
        UserInfo user = getCurrentUser();
        return user == null ? null : user.getUDI(type);
    }

    /**
     * The accounts of market type the picker offers: the current user's enabled ones that the
     * user did not hide on this device, in order.
     */
    public synchronized List<UserDetailInfo> getDetails(android.content.Context context, int type) {
        List<UserDetailInfo> list = new ArrayList<>();
        for (UserDetailInfo udi : loadDetailInfos(context, type)) {
            if (!udi.isDisabled() && !udi.isHidden()) {
                list.add(udi);
            }
        }
        return list;
    }

    /** The picker's accounts (getDetails) as "branch-account" codes. */
    public synchronized String[] getCodes(android.content.Context context, int type) {
        List<UserDetailInfo> list = getDetails(context, type);
        String[] codes = new String[list.size()];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = list.get(i).getBranchId() + "-" + list.get(i).getAccount();
        }
        return codes;
    }

    /** The picker's accounts (getDetails) as shown: "branch-account" and the shown name. */
    public synchronized String[] getNames(android.content.Context context, int type) {
        List<UserDetailInfo> list = getDetails(context, type);
        String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = list.get(i).getDisplayName(list.get(i).getDisplayMode());
        }
        return names;
    }

    /** Picks the current user's account of market type with that branch and account number. */
    public synchronized void setSelectedAccount(int type, String branchId, String account) {
        UserInfo user = getCurrentUser();
        if (user == null) {
            return;
        }
        for (UserDetailInfo udi : user.getListByType(type)) {
            if (udi.getBranchId().equals(branchId) && udi.getAccount().equals(account)) {
                user.setCurrentUDI(type, udi);
                return;
            }
        }
    }

    /** Picks udi as the current user's account of market type. */
    public synchronized void setSelectedDetail(int type, UserDetailInfo udi) {
        UserInfo user = getCurrentUser();
        if (user != null && udi != null) {
            user.setCurrentUDI(type, udi);
        }
    }

    /** All trade accounts of the current user (every market), empty when nobody is signed in. */
    public synchronized List<UserDetailInfo> getAllDetails() {
        UserInfo user = getCurrentUser();
        return user == null ? new ArrayList<UserDetailInfo>() : user.getAllList();
    }
}
