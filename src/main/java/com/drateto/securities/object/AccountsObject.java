/*
 * Holds the parsed pieces of one answer for the account and order pages: text fields, named
 * String[][] tables, a tag-to-data map, named sub-tables, a menu helper and a list of web buttons.
 * Callers fill it through setters, putLinkFunc, putSubList and setWebButtons, then read it through
 * getters and the alias methods at the end, which return the same fields under the names
 * particular pages call. The state moves between components three ways: Java serialization, an
 * Android Bundle through toBundle and readFromBundle, which must agree on keys, and a Parcel
 * through writeToParcel and the Parcel constructor, which must agree on order. The five boolean
 * flags and HOLDFLAG are carried by neither the Bundle nor the Parcel.
 */
package com.drateto.securities.object;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.drateto.securities.utility.BundleHelper;
import com.drateto.securities.utility.ParcelUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Implements both Serializable and Parcelable, so any field added must be handled in toBundle,
 * readFromBundle, writeToParcel and the Parcel constructor, or it silently drops out of the forms
 * that use those paths.
 */
public class AccountsObject implements Serializable, android.os.Parcelable {

    /**
     * Fixed so that a serialized form stays readable after fields are added; changing it makes
     * older serialized copies fail to load.
     */
    private static final long serialVersionUID = 7313758132825851458L;

    /**
     * Not written to the Bundle or the Parcel, so a copy restored from either has this as null.
     */
    private String HOLDFLAG;

    public String PWCENTER;
    /**
     * These flags and isMenu are only written by their setters and are not in the Bundle or
     * Parcel, so a restored copy has all of them false.
     */
    private boolean isHtml;
    private boolean isPtn;
    private boolean isList;
    private boolean isStkList;

    private boolean isMenu;

    /**
     * Created eagerly, but readFromBundle overwrites it with whatever the Bundle holds, which is
     * null when the key is missing.
     */
    private AccountMenuHelper mAccountMenuHelper = new AccountMenuHelper();

    /**
     * Created lazily by putLinkFunc; null until the first non-blank tag is stored, which is why
     * its readers check for null.
     */
    private Hashtable<String, String> Link_Func = null;
    /**
     * Each table is an array of rows, each row a String[]; all stay null until set or restored,
     * and getTableByName returns that null as is.
     */
    private String[][] LIST,
            NLIST,
            NFOLIST,
            NGLIST,
            NELIST,
            TLIST,
            FOLIST,
            GLIST,
            ELIST,
            STKLIST,
            BTN,
            MENU,
            FUND,
            HKSTK,
            TGLIST,
            ILIST,
            TILIST,
            TFOLIST,
            TELIST;
    /**
     * Sub-tables by name, created lazily by putSubList; Hashtable rejects null keys and values.
     */
    private Hashtable<String, String[][]> SUBLIST;

    private String CAP,
            CSS,
            CODE,
            HTML,
            AGREESIGN,
            MSG,
            MSGACT,
            PTN,
            DATA,
            NEWPAGE,
            RELOAD,
            ACCInfo,
            TCOMMAND;
    private String[] DLG;
    private String STKLST,
            VART,
            VARB,
            ARELOAD,
            ARELOADURL,
            ARELOADSCRIPT,
            URL,
            URLMODE;
    /**
     * Starts as an empty string rather than null, but readFromBundle replaces it with null if the
     * key is absent.
     */
    private String IBT = "";
    /**
     * Default until a Bundle or Parcel restores it; Bundle.getInt returns 0 for a missing key, so
     * readFromBundle can turn 99 into 0.
     */
    private int SHOWTYPE = 99;
    private List<WebButton> mWebButtonGroup = new ArrayList<WebButton>();

    /**
     * Held as text, not a number; readFromBundle sets it to null if the Bundle lacks the key.
     */
    private String RELOADSEC = "2500";

    /**
     * Changed only through setMsgActSecs, which parses text, or by restoring; a missing Bundle key
     * gives 0.
     */
    private int MSGACTSECS = 100;

    private String DLGMODE;

    /**
     * Reverses toBundle key by key; savedInstanceState must be non-null since its getters are
     * called directly. Missing keys give null objects and 0 ints rather than the field defaults,
     * and the flags and HOLDFLAG keep their current values.
     */
    public void readFromBundle(Bundle savedInstanceState) {
        Link_Func = BundleHelper.getStringMap(savedInstanceState, "Link_Func");

        LIST = BundleHelper.getStringTable(savedInstanceState,"LIST");
        NLIST = BundleHelper.getStringTable(savedInstanceState,"NLIST");
        NFOLIST = BundleHelper.getStringTable(savedInstanceState,"NFOLIST");
        TLIST = BundleHelper.getStringTable(savedInstanceState,"TLIST");
        FOLIST = BundleHelper.getStringTable(savedInstanceState,"FOLIST");
        GLIST = BundleHelper.getStringTable(savedInstanceState,"GLIST");
        ELIST = BundleHelper.getStringTable(savedInstanceState,"ELIST");
        SUBLIST = BundleHelper.getTableMap(savedInstanceState,"SUBLIST");
        STKLIST = BundleHelper.getStringTable(savedInstanceState,"STKLIST");
        BTN = BundleHelper.getStringTable(savedInstanceState,"BTN");
        MENU = BundleHelper.getStringTable(savedInstanceState,"MENU");
        FUND = BundleHelper.getStringTable(savedInstanceState,"FUND");
        HKSTK = BundleHelper.getStringTable(savedInstanceState,"HKSTK");
        TGLIST = BundleHelper.getStringTable(savedInstanceState,"TGLIST");

        CAP = savedInstanceState.getString("CAP");
        CSS = savedInstanceState.getString("CSS");
        CODE = savedInstanceState.getString("CODE");
        HTML = savedInstanceState.getString("HTML");
        AGREESIGN = savedInstanceState.getString("AGREESIGN");
        MSG = savedInstanceState.getString("MSG");
        MSGACT = savedInstanceState.getString("MSGACT");
        PTN = savedInstanceState.getString("PTN");
        DATA = savedInstanceState.getString("DATA");
        NEWPAGE = savedInstanceState.getString("NEWPAGE");
        RELOAD = savedInstanceState.getString("RELOAD");
        ACCInfo = savedInstanceState.getString("ACCInfo");
        TCOMMAND = savedInstanceState.getString("TCOMMAND");
        DLG = savedInstanceState.getStringArray("DLG");
        SHOWTYPE = savedInstanceState.getInt("SHOWTYPE");
        STKLST = savedInstanceState.getString("STKLST");
        VART = savedInstanceState.getString("VART");
        VARB = savedInstanceState.getString("VARB");
        ARELOAD = savedInstanceState.getString("ARELOAD");
        ARELOADURL = savedInstanceState.getString("ARELOADURL");
        ARELOADSCRIPT = savedInstanceState.getString("ARELOADSCRIPT");
        URL = savedInstanceState.getString("URL");
        URLMODE = savedInstanceState.getString("URLMODE");
        IBT = savedInstanceState.getString("IBT");

        // Null when the Bundle has no helper, replacing the eagerly built one.
        mAccountMenuHelper = savedInstanceState.getParcelable("mAccountMenuHelper");
        // Read with getParcelableArrayList, matching the last put under this key in toBundle; a
        // missing key leaves the list null, which getWebButtons guards against.
        mWebButtonGroup = savedInstanceState.getParcelableArrayList("mWebButtonGroup");

        ILIST = BundleHelper.getStringTable(savedInstanceState,"ILIST");
        TILIST = BundleHelper.getStringTable(savedInstanceState,"TILIST");
        TFOLIST = BundleHelper.getStringTable(savedInstanceState,"TFOLIST");
        TELIST = BundleHelper.getStringTable(savedInstanceState,"TELIST");
        NGLIST = BundleHelper.getStringTable(savedInstanceState,"NGLIST");
        NELIST = BundleHelper.getStringTable(savedInstanceState,"NELIST");
        RELOADSEC = savedInstanceState.getString("RELOADSEC");
        MSGACTSECS = savedInstanceState.getInt("MSGACTSECS");
        DLGMODE = savedInstanceState.getString("DLGMODE");
    }

    /**
     * Builds a fresh Bundle each call; keys are the field names and must match those in
     * readFromBundle exactly, or the value comes back null or 0.
     */
    public Bundle toBundle() {
        Bundle savedInstanceState = new Bundle();
        BundleHelper.putStringMap(savedInstanceState,"Link_Func", Link_Func);

        BundleHelper.putStringTable(savedInstanceState, "LIST", LIST);
        BundleHelper.putStringTable(savedInstanceState, "NLIST", NLIST);
        BundleHelper.putStringTable(savedInstanceState, "NFOLIST", NFOLIST);
        BundleHelper.putStringTable(savedInstanceState, "TLIST", TLIST);
        BundleHelper.putStringTable(savedInstanceState, "FOLIST", FOLIST);
        BundleHelper.putStringTable(savedInstanceState, "GLIST", GLIST);
        BundleHelper.putStringTable(savedInstanceState, "ELIST", ELIST);
        BundleHelper.putTableMap(savedInstanceState, "SUBLIST", SUBLIST);
        BundleHelper.putStringTable(savedInstanceState, "STKLIST", STKLIST);
        BundleHelper.putStringTable(savedInstanceState, "BTN", BTN);
        BundleHelper.putStringTable(savedInstanceState, "MENU", MENU);
        BundleHelper.putStringTable(savedInstanceState, "FUND", FUND);
        BundleHelper.putStringTable(savedInstanceState, "HKSTK", HKSTK);
        BundleHelper.putStringTable(savedInstanceState, "TGLIST", TGLIST);

        // The same key is written again below with putParcelableArrayList; a Bundle keeps only the
        // last value put under a key, and that later form is what readFromBundle reads.
        BundleHelper.putList(savedInstanceState,"mWebButtonGroup",mWebButtonGroup);
        savedInstanceState.putString("CAP", CAP);
        savedInstanceState.putString("CSS", CSS);
        savedInstanceState.putString("CODE", CODE);
        savedInstanceState.putString("HTML", HTML);
        savedInstanceState.putString("AGREESIGN", AGREESIGN);
        savedInstanceState.putString("MSG", MSG);
        savedInstanceState.putString("MSGACT", MSGACT);
        savedInstanceState.putString("PTN", PTN);
        savedInstanceState.putString("DATA", DATA);
        savedInstanceState.putString("NEWPAGE", NEWPAGE);
        savedInstanceState.putString("RELOAD", RELOAD);
        savedInstanceState.putString("ACCInfo", ACCInfo);
        savedInstanceState.putString("TCOMMAND", TCOMMAND);
        savedInstanceState.putStringArray("DLG", DLG);
        savedInstanceState.putInt("SHOWTYPE", SHOWTYPE);
        savedInstanceState.putString("STKLST", STKLST);
        savedInstanceState.putString("VART", VART);
        savedInstanceState.putString("VARB", VARB);
        savedInstanceState.putString("ARELOAD", ARELOAD);
        savedInstanceState.putString("ARELOADURL", ARELOADURL);
        savedInstanceState.putString("ARELOADSCRIPT", ARELOADSCRIPT);
        savedInstanceState.putString("URL", URL);
        savedInstanceState.putString("URLMODE", URLMODE);
        savedInstanceState.putString("IBT", IBT);

        savedInstanceState.putParcelable("mAccountMenuHelper",mAccountMenuHelper);
        // Raw cast: the list must really be an ArrayList of Parcelable WebButtons for this cast
        // and the Bundle write to work.
        savedInstanceState.putParcelableArrayList("mWebButtonGroup", (ArrayList) mWebButtonGroup);

        BundleHelper.putStringTable(savedInstanceState,"ILIST", ILIST);
        BundleHelper.putStringTable(savedInstanceState,"TILIST", TILIST);
        BundleHelper.putStringTable(savedInstanceState,"TFOLIST", TFOLIST);
        BundleHelper.putStringTable(savedInstanceState,"TELIST", TELIST);
        BundleHelper.putStringTable(savedInstanceState,"NGLIST", NGLIST);
        BundleHelper.putStringTable(savedInstanceState,"NELIST", NELIST);
        savedInstanceState.putString("RELOADSEC", RELOADSEC);
        savedInstanceState.putInt("MSGACTSECS", MSGACTSECS);
        savedInstanceState.putString("DLGMODE",DLGMODE);
        return savedInstanceState;
    }

    public String[][] getTilist() {
        return TILIST;
    }

    public void setTilist(String[][] tilist) {
        this.TILIST = tilist;
    }

    /**
     * Never null: a missing stylesheet gives "", so callers can concatenate it directly.
     */
    public String getCss() {
        if (CSS == null) {
            return "";
        }
        return CSS;
    }

    public void setIsList(boolean isList) {
        this.isList = isList;

    }

    public void setTlist(String[][] tlist) {
        this.TLIST = tlist;
    }

    public void setUrl(String url) {
        this.URL = url;
    }

    public String getData() {
        return DATA;
    }

    public void setUrlMode(String urlmode) {
        this.URLMODE = urlmode;

    }

    public String getReload() {
        return RELOAD;
    }

    public String[] getDlg() {
        return DLG;
    }

    public void setIsMenu(boolean isMenu) {
        this.isMenu = isMenu;

    }

    public String getDlgMode() {
        return DLGMODE;
    }

    public String[][] getElist() {
        return ELIST;
    }

    public void setIsPtn(boolean isPtn) {
        this.isPtn = isPtn;

    }

    public String getReloadSec() {
        return RELOADSEC;
    }

    public void setIsStkList(boolean isStkList) {
        this.isStkList = isStkList;
    }

    public String[][] getFolist() {
        return FOLIST;
    }

    public String[][] getStkList() {
        return STKLIST;
    }

    public void setAccInfo(String accInfo) {
        this.ACCInfo = accInfo;

    }

    public String[][] getFund() {
        return FUND;
    }

    public String getStkLst() {
        return STKLST;
    }

    public void setAgreeSign(String agreeSign) {
        this.AGREESIGN = agreeSign;

    }

    public void setAreload(String areload) {
        this.ARELOAD = areload;

    }

    public String[][] getGlist() {
        return GLIST;
    }

    public void setAreloadScript(String areloadScript) {
        this.ARELOADSCRIPT = areloadScript;

    }

    public void setAreloadUrl(String areloadUrl) {
        this.ARELOADURL = areloadUrl;

    }

    public String[][] getHkStk() {
        return HKSTK;
    }

    public void setBtn(String[][] btn) {
        this.BTN = btn;

    }

    public String getHoldFlag() {
        return HOLDFLAG;
    }

    /**
     * Returns null, not an empty enumeration, when no sub-table was ever stored, so callers must
     * check before iterating.
     */
    public Enumeration<String[][]> getSubListValues() {
        if (SUBLIST != null) {
            return SUBLIST.elements();
        }
        return null;

    }

    public void setCap(String cap) {
        this.CAP = cap;

    }

    public void setCode(String code) {
        this.CODE = code;

    }

    public String getHtml() {
        if (HTML == null) {
            return "";
        }
        return HTML;
    }

    /**
     * Null both when there is no map and when the name is absent; the name must be non-null once
     * the map exists, since Hashtable.containsKey throws on null.
     */
    public String[][] getSubList(String name) {
        if (SUBLIST != null) {
            if (SUBLIST.containsKey(name)) {
                return SUBLIST.get(name);
            }
        }
        return null;
    }

    public void setCss(String css) {
        this.CSS = css;

    }

    public String getIbt() {
        return IBT;
    }

    public void setData(String data) {
        this.DATA = data;

    }

    public String[][] getTelist() {
        return TELIST;
    }

    public void setDlg(String[] dlg) {
        this.DLG = dlg;

    }

    public void setDlgMode(String dlgmode) {
        this.DLGMODE = dlgmode;

    }

    public String[][] getTfolist() {
        return TFOLIST;
    }

    public void setElist(String[][] elist) {
        this.ELIST = elist;

    }

    public void setFolist(String[][] folist) {
        this.FOLIST = folist;

    }

    /**
     * Blank or whitespace-only tags are ignored, and a null value is stored as "" because
     * Hashtable throws on null values; a repeated tag replaces the earlier data.
     */
    public void putLinkFunc(String tag, String data) {
        if (tag == null || tag.trim().equals("")) {
            return;
        }
        if (Link_Func == null) {
            Link_Func = new Hashtable<String, String>();
        }
        if (data == null) {
            data = "";
        }
        Link_Func.put(tag, data);
    }

    public String[][] getIlist() {
        return ILIST;
    }

    public void setFund(String[][] fund) {
        this.FUND = fund;

    }

    /**
     * Appends without checking for duplicates or null; the list must exist, which holds unless
     * readFromBundle restored it as null.
     */
    public void addWebButton(WebButton webButton) {
        mWebButtonGroup.add(webButton);
    }

    public String[][] getList() {
        return LIST;
    }

    public String[][] getTglist() {
        return TGLIST;
    }

    public void setGlist(String[][] glist) {
        this.GLIST = glist;

    }

    public void setHkStk(String[][] hkStk) {
        this.HKSTK = hkStk;

    }

    public void setHoldFlag(String holdFlag) {
        this.HOLDFLAG = holdFlag;

    }

    /**
     * Replaces the web buttons with those parsed from the given text,
     * an optional "BTN=" prefix followed by ';'-separated button definitions.
     */
    public void setWebButtons(String buttons) {
        // Cleared first, so null or blank input leaves the object with no buttons rather than the
        // old ones.
        mWebButtonGroup.clear();
        if (buttons == null || buttons.trim().equals("")) {
            return;
        }
        // The prefix check is case-sensitive: "btn=a" is not stripped and becomes a single button
        // text "btn=a".
        if (buttons.startsWith("BTN=")) {
            // Everything after the first '=' is kept: "BTN=a;b" gives "a;b", and "BTN=a=b" gives
            // "a=b". "BTN=" leaves an empty string and so no buttons.
            String[] parts = buttons.split("=", 2);
            if (parts.length <= 1) {
                return;
            }
            buttons = parts[1];
        }
        if (buttons != null && !buttons.trim().equals("")) {
            // String.split drops trailing empty pieces, so "a;b;" makes two buttons, but "a;;b"
            // makes three, the middle built from an empty string.
            for (String button : buttons.split(";")) {
                addWebButton(new WebButton(button));
            }
        }
    }

    public void setHtml(String html) {
        this.HTML = html;

    }

    public String[][] getTlist() {
        return TLIST;
    }

    public void setIbt(String ibt) {
        this.IBT = ibt;

    }

    public String[][] getMenu() {
        return MENU;
    }

    public void setIlist(String[][] ilist) {
        this.ILIST = ilist;

    }

    /** The Hong Kong stock list (HKLIST). */
    public String[][] getHklist() {
        return HKSTK;
    }

    /** Same as getHklist. */
    public String[][] getHkStockList() {
        return HKSTK;
    }

    public Hashtable<String, String> getLinkFunc() {
        return Link_Func;
    }

    public String getAreload() {
        return ARELOAD;
    }

    public String getAreloadScript() {
        return ARELOADSCRIPT;
    }

    public String getAreloadUrl() {
        return ARELOADURL;
    }

    public String getUrl() {
        return URL;
    }

    public void setList(String[][] list) {
        this.LIST = list;

    }

    public AccountMenuHelper getAccountMenuHelper() {
        return mAccountMenuHelper;
    }

    public void setMenu(String[][] menu) {
        this.MENU = menu;

    }

    public void setMsg(String msg) {
        this.MSG = msg;

    }

    /**
     * Maps a table name to its field: empty or unknown names give a zero-row array, while a known
     * name whose table was never set gives null, so callers must handle both.
     */
    public String[][] getTableByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return new String[0][];
        }

        // Only this name is matched ignoring case: "list" returns LIST, but "tlist" falls through
        // to the empty array.
        if (name.equalsIgnoreCase("LIST")) {
            return LIST;
        } else if (name.equals("TLIST")) {
            return TLIST;
        } else if (name.equals("FOLIST")) {
            return FOLIST;
        } else if (name.equals("TFOLIST")) {
            return TFOLIST;
        } else if (name.equals("GLIST")) {
            return GLIST;
        } else if (name.equals("TGLIST")) {
            return TGLIST;
        } else if (name.equals("ELIST")) {
            return ELIST;
        } else if (name.equals("TELIST")) {
            return TELIST;
        } else if (name.equals("ILIST")) {
            return ILIST;
        } else if (name.equals("TILIST")) {
            return TILIST;
        } else if (name.equals("FUND")) {
            return FUND;
        } else if (name.equals("HKLIST")) {
            return HKSTK;
        } else if (name.equals("STKLIST")) {
            return STKLIST;
        } else if (name.equals("NLIST")) {
            return NLIST;
        } else if (name.equals("NFOLIST")) {
            return NFOLIST;
        } else if (name.equals("NGLIST")) {
            return NGLIST;
        } else if (name.equals("NELIST")) {
            return NELIST;
        }

        // A new empty array each call, so writing into it changes nothing in this object.
        return new String[0][];
    }

    public String getUrlMode() {
        return URLMODE;
    }

    public void setMsgAct(String msgact) {
        this.MSGACT = msgact;

    }

    public String getMsg() {
        return MSG;
    }

    /**
     * Returns the live list, so adding or removing through it changes this object; the null case
     * returns a new empty list instead.
     */
    public List<WebButton> getWebButtons() {
        if (mWebButtonGroup == null) {
            return new ArrayList<WebButton>();
        }
        return mWebButtonGroup;
    }

    /**
     * Empty or null text keeps the current value; otherwise the text must be a plain integer,
     * since Integer.valueOf throws NumberFormatException for "abc" or "2.5". Example: "30" sets
     * MSGACTSECS to 30.
     */
    public void setMsgActSecs(String msgactsecs) {
        if (!TextUtils.isEmpty(msgactsecs)) {
            MSGACTSECS = Integer.valueOf(msgactsecs);
        }

    }

    public void setNelist(String[][] nelist) {
        this.NELIST = nelist;

    }

    public String[][] getBtn() {
        return BTN;
    }

    public String getMsgAct() {
        return MSGACT;
    }

    public void setNewPage(String newPage) {
        this.NEWPAGE = newPage;

    }

    public void setNfolist(String[][] nfolist) {
        this.NFOLIST = nfolist;

    }

    public String[][] getNelist() {
        return NELIST;
    }

    public void setNglist(String[][] nglist) {
        this.NGLIST = nglist;

    }

    public void setNlist(String[][] nlist) {
        this.NLIST = nlist;

    }

    public void setPtn(String ptn) {
        this.PTN = ptn;

    }

    public void setReload(String reload) {
        this.RELOAD = reload;

    }

    public void setReloadSec(String reloadsec) {
        this.RELOADSEC = reloadsec;

    }

    public String getNewPage() {
        return NEWPAGE;
    }

    /**
     * Null and empty tags give false without touching the map, which also avoids Hashtable's
     * exception on a null key.
     */
    public boolean hasLinkFunc(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return false;
        } else {
            return Link_Func != null && Link_Func.containsKey(tag);
        }
    }

    public void setStkList(String[][] list) {
        this.STKLIST = list;

    }

    public String getCap() {
        if (CAP == null) {
            return "";
        }
        return CAP;
    }

    public void setStkLst(String stklist) {
        this.STKLST = stklist;

    }

    public String getCode() {
        return CODE;
    }

    public String[][] getNfolist() {
        return NFOLIST;
    }

    /**
     * False both when no sub-table was ever stored and when the map exists but is empty.
     */
    public boolean hasSubLists() {
        if (SUBLIST != null) {
            return SUBLIST.size() > 0;
        } else {
            return false;
        }
    }

    /**
     * Creates the map on first use; key and data must be non-null, since Hashtable throws
     * NullPointerException for either, and a repeated key replaces the earlier table.
     */
    public void putSubList(String key, String[][] data) {
        if (SUBLIST == null) {
            SUBLIST = new Hashtable<String, String[][]>();
        }
        SUBLIST.put(key, data);
    }

    /**
     * Writes in a fixed order that the Parcel constructor reads back one for one; inserting,
     * removing or reordering a write here without the same change there shifts every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.mAccountMenuHelper, flags);
        ParcelUtil.writeStringMap(dest, flags, this.Link_Func);
        dest.writeTypedList(this.mWebButtonGroup);
        ParcelUtil.writeStringTable(dest, this.LIST);
        ParcelUtil.writeStringTable(dest, this.NLIST);
        ParcelUtil.writeStringTable(dest, this.NFOLIST);
        ParcelUtil.writeStringTable(dest, this.NGLIST);
        ParcelUtil.writeStringTable(dest, this.NELIST);
        ParcelUtil.writeStringTable(dest, this.TLIST);
        ParcelUtil.writeStringTable(dest, this.FOLIST);
        ParcelUtil.writeStringTable(dest, this.GLIST);
        ParcelUtil.writeStringTable(dest, this.ELIST);
        ParcelUtil.writeTableMap(dest, flags, this.SUBLIST);
        ParcelUtil.writeStringTable(dest, this.STKLIST);
        ParcelUtil.writeStringTable(dest, this.BTN);
        ParcelUtil.writeStringTable(dest, this.MENU);
        ParcelUtil.writeStringTable(dest, this.FUND);
        ParcelUtil.writeStringTable(dest, this.HKSTK);
        ParcelUtil.writeStringTable(dest, this.TGLIST);
        ParcelUtil.writeStringTable(dest, this.ILIST);
        ParcelUtil.writeStringTable(dest, this.TILIST);
        ParcelUtil.writeStringTable(dest, this.TFOLIST);
        ParcelUtil.writeStringTable(dest, this.TELIST);
        dest.writeString(this.CAP);
        dest.writeString(this.CSS);
        dest.writeString(this.CODE);
        dest.writeString(this.HTML);
        dest.writeString(this.AGREESIGN);
        dest.writeString(this.MSG);
        dest.writeString(this.MSGACT);
        dest.writeString(this.PTN);
        dest.writeString(this.DATA);
        dest.writeString(this.NEWPAGE);
        dest.writeString(this.RELOAD);
        dest.writeString(this.ACCInfo);
        dest.writeString(this.TCOMMAND);
        dest.writeStringArray(this.DLG);
        dest.writeInt(this.SHOWTYPE);
        dest.writeString(this.STKLST);
        dest.writeString(this.VART);
        dest.writeString(this.VARB);
        dest.writeString(this.ARELOAD);
        dest.writeString(this.ARELOADURL);
        dest.writeString(this.ARELOADSCRIPT);
        dest.writeString(this.URL);
        dest.writeString(this.URLMODE);
        dest.writeString(this.IBT);
        dest.writeString(this.RELOADSEC);
        dest.writeInt(this.MSGACTSECS);
        dest.writeString(this.DLGMODE);
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public AccountsObject() {
    }

    public String[][] getNglist() {
        return NGLIST;
    }

    public void setTelist(String[][] telist) {
        this.TELIST = telist;

    }

    public void setIsHtml(boolean isHtml) {
        this.isHtml = isHtml;

    }

    public void setTfolist(String[][] tfolist) {
        this.TFOLIST = tfolist;

    }

    public String[][] getNlist() {
        return NLIST;
    }

    public void setTglist(String[][] tglist) {
        this.TGLIST = tglist;

    }

    /**
     * Reads every value in exactly the order writeToParcel wrote it; the flags and HOLDFLAG are
     * not in the Parcel and stay at their defaults.
     */
    public AccountsObject(Parcel in) {
        this();
        // Needs the helper class's own class loader so the framework can find its creator when
        // unparcelling.
        this.mAccountMenuHelper = in.readParcelable(AccountMenuHelper.class
                .getClassLoader());
        this.Link_Func = ParcelUtil.readStringMap(in, String.class, String.class);
        // Builds a new list with WebButton's creator, matching the writeTypedList call on the
        // write side.
        this.mWebButtonGroup = in.createTypedArrayList(WebButton.CREATOR);
        this.LIST = ParcelUtil.readStringTable(in);
        this.NLIST = ParcelUtil.readStringTable(in);
        this.NFOLIST = ParcelUtil.readStringTable(in);
        this.NGLIST = ParcelUtil.readStringTable(in);
        this.NELIST = ParcelUtil.readStringTable(in);
        this.TLIST = ParcelUtil.readStringTable(in);
        this.FOLIST = ParcelUtil.readStringTable(in);
        this.GLIST = ParcelUtil.readStringTable(in);
        this.ELIST = ParcelUtil.readStringTable(in);
        this.SUBLIST = ParcelUtil.readTableMap(in, String.class, String.class);
        this.STKLIST = ParcelUtil.readStringTable(in);
        this.BTN = ParcelUtil.readStringTable(in);
        this.MENU = ParcelUtil.readStringTable(in);
        this.FUND = ParcelUtil.readStringTable(in);
        this.HKSTK = ParcelUtil.readStringTable(in);
        this.TGLIST = ParcelUtil.readStringTable(in);
        this.ILIST = ParcelUtil.readStringTable(in);
        this.TILIST = ParcelUtil.readStringTable(in);
        this.TFOLIST = ParcelUtil.readStringTable(in);
        this.TELIST = ParcelUtil.readStringTable(in);
        this.CAP = in.readString();
        this.CSS = in.readString();
        this.CODE = in.readString();
        this.HTML = in.readString();
        this.AGREESIGN = in.readString();
        this.MSG = in.readString();
        this.MSGACT = in.readString();
        this.PTN = in.readString();
        this.DATA = in.readString();
        this.NEWPAGE = in.readString();
        this.RELOAD = in.readString();
        this.ACCInfo = in.readString();
        this.TCOMMAND = in.readString();
        this.DLG = in.createStringArray();
        this.SHOWTYPE = in.readInt();
        this.STKLST = in.readString();
        this.VART = in.readString();
        this.VARB = in.readString();
        this.ARELOAD = in.readString();
        this.ARELOADURL = in.readString();
        this.ARELOADSCRIPT = in.readString();
        this.URL = in.readString();
        this.URLMODE = in.readString();
        this.IBT = in.readString();
        this.RELOADSEC = in.readString();
        this.MSGACTSECS = in.readInt();
        this.DLGMODE = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild the object from a Parcel; removing or
     * renaming it breaks unparcelling.
     */
    public static final Parcelable.Creator<AccountsObject> CREATOR = new Parcelable.Creator<AccountsObject>() {
        @Override
        public AccountsObject createFromParcel(Parcel source) {
            return new AccountsObject(source);
        }

        @Override
        public AccountsObject[] newArray(int size) {
            return new AccountsObject[size];
        }
    };

    // ---- futures/options order pages

    /** The server's message of the answer (MSG). */
    public String getMessage() {
        return MSG;
    }

    /** getMessage under the name the option order page uses. */
    public String getResultMessage() {
        return getMessage();
    }

    /** The answer's status code (CODE; "0" is success). */
    public String getStatus() {
        return CODE;
    }
    // ---- what the stock order page (StockOrderTrade) calls

    /** The telegrams the answer's buttons send, by button id (Link_Func). */
    public Hashtable<String, String> getLinkFuncs() {
        Hashtable<String, String> links = getLinkFunc();
        // Returns the live table when present, but a new empty one when absent, so entries put
        // into the returned table are kept only in the first case.
        return links == null ? new Hashtable<String, String>() : links;
    }

    // ---- the order frame (NewOrderFrame): its query tabs and the answers of its query pages

    /** The query tabs (title, page) of the stock order frame. */
    public String[][] getStockTabs() {
        return getTlist();
    }

    /** The query tabs of the futures / options order frame. */
    public String[][] getFuturesTabs() {
        return getTfolist();
    }

    /** The query tabs of the sub-brokerage order frame. */
    public String[][] getSubBrokerageTabs() {
        return getTglist();
    }

    /** The query tabs of the overseas futures order frame. */
    public String[][] getOverseasTabs() {
        return getTelist();
    }

    /** MSGACT under the name the order frame uses. */
    public String getAction() {
        return getMsgAct();
    }

    /** The telegrams of the answer's buttons by id (never null; empty when it has none). */
    public Hashtable<String, String> getForwardMap() {
        // Same live-versus-fresh rule as getLinkFuncs: a table returned for a missing map is not
        // stored back.
        return Link_Func == null ? new Hashtable<String, String>() : Link_Func;
    }

    /**
     * Unlike hasLinkFunc, an empty id is still looked up; only null is rejected before the lookup.
     */
    public boolean hasForward(String id) {
        return Link_Func != null && id != null && Link_Func.containsKey(id);
    }

    /** The confirm the answer asks for ("message:label,target;label,target"), or null. */
    public String[] getConfirmMessages() {
        // Treats an empty array the same as no array, so callers need only a null check before
        // showing a confirm.
        return DLG == null || DLG.length == 0 ? null : DLG;
    }

    // ---- names the one-list account page (AccountsFragment2) uses

    /** The rows of the list a menu item opens (getTableByName). */
    public String[][] getMenuArray(String menuType) {
        return getTableByName(menuType);
    }

    /** The securities tab's rows (LIST). */
    public String[][] getStockMenus() {
        return getList();
    }

    /** The futures / options tab's rows (FOLIST). */
    public String[][] getFuturesMenus() {
        return getFolist();
    }

    /** The overseas stock tab's rows (GLIST). */
    public String[][] getOverseasStockMenus() {
        return getGlist();
    }

    /** The overseas futures tab's rows (ELIST). */
    public String[][] getOverseasFuturesMenus() {
        return getElist();
    }

    /** The fund tab's rows (FUND, else ILIST). */
    public String[][] getFundMenus() {
        // FUND wins whenever it is non-null, even with zero rows; ILIST is used only when FUND was
        // never set.
        return getFund() != null ? getFund() : getIlist();
    }

    /** The buttons of a "%" row's bottom dialog (getSubList). */
    public String[][] getBottomMenus(String menuType) {
        // Null when there are no sub-tables or none under menuType.
        return getSubList(menuType);
    }

    /** The data of the answer's buttons by action (getLinkFunc), empty when none. */
    public Hashtable<String, String> getActionMap() {
        Hashtable<String, String> links = getLinkFunc();
        return links == null ? new Hashtable<String, String>() : links;
    }

    public boolean hasAction(String action) {
        return hasLinkFunc(action);
    }

    /** getAccountMenuHelper under the one-list page's name. */
    public AccountMenuHelper getMenuHelper() {
        return getAccountMenuHelper();
    }

    // ---- the names the stock order page (StockOrderPage) uses

    /** getMsg (the answer's message) under the name the stock order page uses. */
    public String getResultData() {
        return getMsg();
    }

    /** G (the answer's confirm questions) under the name the stock order page uses. */
    public String[] getCodes() {
        return getDlg();
    }
}
