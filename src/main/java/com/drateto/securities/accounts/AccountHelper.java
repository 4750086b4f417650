package com.drateto.securities.accounts;

import android.text.TextUtils;

import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.UserGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The tabs of the account pages and what each may do: their names, the accounts that may trade
 * in them, their floating menus, and the account menu the trade login sends.
 */
public final class AccountHelper {

    /** The tab of overseas (sub-brokerage) stocks. */
    public static String overseasStockTabName = "複委託";
    /** The tab of overseas futures; brokers rename it (ACCOUNT_TAB_OSF_NAME). */
    public static String overseasFuturesTabName = "海期";
    /** The overseas futures tab under the name the tabbed account page uses. */
    public static String overseasTabName = "海期";
    /** The overseas stock tab under the name the tabbed account page uses. */
    public static final String ACCOUNT_TAB_GO_NAME = "複委託";

    /** The overseas stock and futures tabs under the names the one-list account page uses. */
    public static String overseasStockTab = "複委託";
    public static String overseasFuturesTab = "海期";

    private AccountHelper() {
    }

    /** The user's account kind of a tab (UserGroup.getAccountList), -1 for a tab without one. */
    static int accountKind(String tab) {
        if ("證券".equals(tab)) {
            return 0;
        } else if ("期權".equals(tab)) {
            return 1;
        } else if (overseasStockTabName.equals(tab) || ACCOUNT_TAB_GO_NAME.equals(tab) || overseasStockTab.equals(tab)) {
            return 2;
        } else if (overseasFuturesTabName.equals(tab) || overseasTabName.equals(tab) || overseasFuturesTab.equals(tab)) {
            return 3;
        } else if ("基金".equals(tab)) {
            return 6;
        }
        return -1;
    }

    /** True when the signed-in user has an account that may trade in the tab. */
    public static boolean canTrade(String tab) {
        int kind = accountKind(tab);
        return kind >= 0 && !UserGroup.getInstance().getAccountList(kind).isEmpty();
    }

    /** The key of the tab's floating menu in the account page's menus, null for a tab without one. */
    public static String getMenuKey(String tab) {
        switch (accountKind(tab)) {
            case 0:
                return "STOCK";
            case 1:
                return "FUTURE";
            case 2:
                return "GSTOCK";
            case 3:
                return "EFUTURE";
            case 6:
                return "FUND";
            default:
                return null;
        }
    }

    /**
     * How many kinds of trading the page offers: one for each of its stock, futures, overseas
     * stock and overseas futures lists; the fund and Hong Kong pages (100057, 100058) offer one.
     */
    public static int getTradeTypeCount(int accountTypeCode, AccountsObject accountsObject) {
        if (accountTypeCode == 100057 || accountTypeCode == 100058) {
            return 1;
        }
        int count = 0;
        if (accountsObject.getList() != null) {
            count++;
        }
        if (accountsObject.getFolist() != null) {
            count++;
        }
        if (accountsObject.getGlist() != null) {
            count++;
        }
        if (accountsObject.getElist() != null) {
            count++;
        }
        return count;
    }

    /**
     * The account page of a trade login's account menu: entries separated by ';', each
     * "LIST,title,function,url" where LIST names the tab's list (LIST securities, FOLIST futures,
     * GLIST overseas stocks, ELIST overseas futures, ILIST funds, TLIST and TILIST the floating
     * menus' rows, MENU:key a floating menu item "MENU:STOCK,title,TLIST", FORM the page of adding
     * an account "FORM,title,function,html").
     */
    public static AccountsObject parseMenu(String text) {
        AccountsObject page = new AccountsObject();
        if (TextUtils.isEmpty(text)) {
            return page;
        }
        Map<String, List<String[]>> lists = new LinkedHashMap<String, List<String[]>>();
        for (String entry : text.split(";")) {
            String[] f = entry.split(",", -1);
            if (f.length < 3) {
                continue;
            }
            if (f[0].equals("FORM")) {
                // the page of adding an account: its title and html form
                page.setCap(f[1]);
                page.setHtml(f.length > 3 ? f[3] : "");
                continue;
            }
            if (f[0].startsWith("MENU:")) {
                page.getAccountMenuHelper().addMenuItem(f[0].substring(5), f[1], f[2]);
                continue;
            }
            List<String[]> rows = lists.get(f[0]);
            if (rows == null) {
                rows = new ArrayList<String[]>();
                lists.put(f[0], rows);
            }
            rows.add(new String[]{f[1], f[2], f.length > 3 ? f[3] : ""});
        }
        for (Map.Entry<String, List<String[]>> e : lists.entrySet()) {
            String[][] rows = e.getValue().toArray(new String[0][]);
            switch (e.getKey()) {
                case "LIST":
                    page.setList(rows);
                    break;
                case "FOLIST":
                    page.setFolist(rows);
                    break;
                case "GLIST":
                    page.setGlist(rows);
                    break;
                case "ELIST":
                    page.setElist(rows);
                    break;
                case "ILIST":
                    page.setIlist(rows);
                    break;
                case "TLIST":
                    page.setTlist(rows);
                    break;
                case "TILIST":
                    page.setTilist(rows);
                    break;
                // the query tabs of the order frame: futures / options, sub-brokerage, overseas futures
                case "TFOLIST":
                    page.setTfolist(rows);
                    break;
                case "TGLIST":
                    page.setTglist(rows);
                    break;
                case "TELIST":
                    page.setTelist(rows);
                    break;
                default:
                    break;
            }
        }
        return page;
    }

    /** Same as canTrade: the user has an account of the tab's kind. */
    public static boolean hasAccountOf(String tab) {
        return canTrade(tab);
    }

    /** Same as canTrade, under the name the one-list account page uses. */
    public static boolean hasAccountOfType(String tab) {
        return canTrade(tab);
    }

    /** Same as getMenuKey, under the name the one-list account page uses. */
    public static String getMenuKeyByName(String tab) {
        return getMenuKey(tab);
    }
}
