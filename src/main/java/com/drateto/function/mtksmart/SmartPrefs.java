package com.drateto.function.mtksmart;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.network.SessionInfo;
import com.drateto.variable.object.FaceInfo;
import com.drateto.variable.object.SmartFace;
import com.drateto.variable.utility.PropertyLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

/**
 * State shared by the smart stock picking pages.
 *
 * The condition catalogue (id to FaceInfo, under the names the pages use: faceInfoTable,
 * faceInfoMap, faceInfos, conditionMap) is read from the configuration: SMART_FACE_IDS lists the
 * ids and SMART_FACE_<id> = name|type|subType|hintType|badge|colour|description|figure title.
 *
 * A user's own groups of conditions are kept in the preferences under keys of that user (load /
 * save choose the user): groupDataKey holds "name:id,id@name:id@..." (groupKey is the same key, under
 * the name the edit page, the main page and the watch list use), groupCountKey how many groups
 * there are.
 */
public final class SmartPrefs {

    public static Hashtable<String, FaceInfo> faceInfoTable;
    public static Hashtable<String, FaceInfo> faceInfoMap;
    public static Hashtable<String, FaceInfo> faceInfos;
    public static Hashtable<String, FaceInfo> conditionMap;
    /** Drawable of a strategy drawn as a picture, by condition id. */
    public static HashMap<String, Integer> imageMap;

    /** Preference keys of the current user's groups (see load / save). */
    public static String groupKey = "SMART_GROUP_DATA_guest";
    public static String groupDataKey = "SMART_GROUP_DATA_guest";
    public static String groupCountKey = "SMART_GROUP_COUNT_guest";
    public static String tabCodeKey = "SMART_TAB_CODE_guest";

    /** Set when a group changed, so the custom page reloads its counts when shown again. */
    public static boolean refreshFlag = false;
    /** Set by a page that wants the main page to open on the custom groups tab once. */
    public static boolean jumpToCustomPage = false;

    private static String user = "guest";

    static {
        loadCatalogue(appContext());
    }

    private SmartPrefs() {
    }

    private static Context appContext() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return (Context) app;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** Reads the condition catalogue from the configuration; without a context it stays null. */
    public static synchronized void loadCatalogue(Context context) {
        if (context == null) {
            return;
        }
        Properties config = PropertyLoader.loadConfig(context);
        Hashtable<String, FaceInfo> table = new Hashtable<String, FaceInfo>();
        HashMap<String, Integer> images = new HashMap<String, Integer>();
        for (String id : config.getProperty("SMART_FACE_IDS", "").split(",")) {
            id = id.trim();
            String value = config.getProperty("SMART_FACE_" + id);
            if (id.length() == 0 || value == null) {
                continue;
            }
            String[] p = value.split("\\|", -1);
            FaceInfo info = new FaceInfo(id, part(p, 0), part(p, 1), part(p, 2), part(p, 3), part(p, 4),
                    part(p, 5), part(p, 6));
            info.otherPriceTitles = new String[]{part(p, 7)};
            info.titles = info.otherPriceTitles;
            table.put(id, info);
            if ("圖".equals(info.type)) {
                images.put(id, com.drateto.function.R.drawable.shape_smart_level2);
            }
        }
        faceInfoTable = table;
        faceInfoMap = table;
        faceInfos = table;
        conditionMap = table;
        imageMap = images;
    }

    private static String part(String[] parts, int i) {
        return i < parts.length ? parts[i] : "";
    }

    /** Chooses the user whose groups the keys refer to; a null or empty user is "guest". */
    private static void setUser(String id) {
        user = id == null || id.length() == 0 ? "guest" : id;
        groupKey = "SMART_GROUP_DATA_" + user;
        groupDataKey = "SMART_GROUP_DATA_" + user;
        groupCountKey = "SMART_GROUP_COUNT_" + user;
        tabCodeKey = "SMART_TAB_CODE_" + user;
        if (faceInfoTable == null) {
            loadCatalogue(appContext());
        }
    }

    /**
     * The user of the session: the groups are kept under the session's user id, whichever pair of
     * the session's ids a page passes (user id and access key, session key and user id, user id
     * and account); the session key changes with every start and the account with the trade login.
     */
    public static void load(String uid, String key) {
        setUser(SessionInfo.getInstance().getUserId());
    }

    /** Same as load (see there). */
    public static void save(String id, String account) {
        setUser(SessionInfo.getInstance().getUserId());
    }

    public static String getUser() {
        return user;
    }

    /**
     * Fills in the names of a group's condition ids that the faces a page is opened with lack
     * (SmartEditConditionList, SmartItem; see SmartFace). The edit page (EditAllData) gets a row of
     * each group whose "code:name" is the group's stored "name:ids" entry, row id its position.
     */
    public static void joinFaces(Bundle config) {
        if (config == null) {
            return;
        }
        ArrayList<SmartFace> faces = config.getParcelableArrayList("SmartEditConditionList");
        for (int i = 0; faces != null && i < faces.size(); i++) {
            join(faces.get(i));
        }
        join((SmartFace) config.getParcelable("SmartItem"));
        ArrayList<SmartFace> groups = config.getParcelableArrayList("EditAllData");
        if (groups != null) {
            ArrayList<SmartFace> rows = new ArrayList<SmartFace>();
            for (SmartFace group : groups) {
                SmartFace row = new SmartFace();
                row.index = group.index;
                row.code = group.name;
                row.name = join(group);
                rows.add(row);
            }
            config.putParcelableArrayList("EditAllData", rows);
        }
    }

    private static String join(SmartFace face) {
        if (face == null) {
            return null;
        }
        String ids = face.id != null ? face.id : face.conditionIds != null ? face.conditionIds
                : face.uid != null ? face.uid : face.faceIds;
        face.id = face.uid = face.conditionIds = face.faceIds = ids;
        return ids;
    }

    /** Remembers the group code and market symbol the main page shows, for the current user. */
    public static void saveTabCode(String group, String symbol) {
        Context context = appContext();
        if (context == null) {
            return;
        }
        PreferenceStore store = new PreferenceStore(context);
        store.load();
        store.putString(tabCodeKey, (group == null ? "" : group) + "@" + (symbol == null ? "" : symbol));
    }

    /**
     * Faces in the order of their numeric ids (non-numeric ids last); the same list, sorted. A face
     * the add page put in as chosen (kind 1) is marked chosen under the flags the tab pages read
     * (checkState on the featured page, checked on the index page).
     */
    public static ArrayList<SmartFace> sortFaces(ArrayList<SmartFace> faces) {
        if (faces == null) {
            return new ArrayList<SmartFace>();
        }
        for (SmartFace face : faces) {
            if (face.kind == 1) {
                face.checkState = 1;
                face.checked = 1;
            }
        }
        Collections.sort(faces, new Comparator<SmartFace>() {
            @Override
            public int compare(SmartFace a, SmartFace b) {
                return Long.compare(number(a.id), number(b.id));
            }
        });
        return faces;
    }

    private static long number(String id) {
        try {
            return Long.parseLong(id.trim());
        } catch (RuntimeException e) {
            return Long.MAX_VALUE;
        }
    }

    /** A colour given as "#RRGGBB" / "#AARRGGBB" (or a colour name); grey when unreadable. */
    public static int parseColor(String color) {
        if (color == null || color.length() == 0) {
            return 0xffa3aeb2;
        }
        try {
            return Color.parseColor(color.matches("[0-9a-fA-F]{6}|[0-9a-fA-F]{8}") ? "#" + color : color);
        } catch (IllegalArgumentException e) {
            return 0xffa3aeb2;
        }
    }

    /** Same as parseColor. */
    public static int getColor(String color) {
        return parseColor(color);
    }
}
