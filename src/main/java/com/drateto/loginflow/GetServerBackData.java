package com.drateto.loginflow;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * The server data the login flow asks for at start (the JSON answer of GetServerData): the
 * server's hosts and IP table per connection type, the trade hosts, the security notice, push and
 * SMI settings, the accounts and menus allowed, and the server time. Absent parts read as null.
 */
public class GetServerBackData {

    private final String rawData;
    private final JSONObject json;

    public GetServerBackData(String rawData) throws JSONException {
        this.rawData = rawData == null ? "" : rawData;
        this.json = new JSONObject(this.rawData);
    }

    public String getRawData() {
        return rawData;
    }

    /** The server's own entries (ServerIP, ...) as texts. */
    public Bundle getServerInfo() {
        JSONObject info = json.optJSONObject("ServerInfo");
        if (info == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        Iterator<String> keys = info.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            bundle.putString(key, info.optString(key));
        }
        return bundle;
    }

    private String text(String key) {
        return json.isNull(key) || !json.has(key) ? null : json.optString(key);
    }

    private String[] texts(String key) {
        List<String> list = list(key);
        return list == null ? null : list.toArray(new String[0]);
    }

    private List<String> list(String key) {
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return null;
        }
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /** The server time (ms since 1970), 0 when not sent. */
    public long getServerTime() {
        return json.optLong("ServerTime", 0L);
    }

    public String[] getHosts() {
        return texts("Hosts");
    }

    public String[] getProxyHosts() {
        return texts("ProxyHosts");
    }

    public String[] getBackupHosts() {
        return texts("BackupHosts");
    }

    public String getPrimaryHost() {
        return text("PrimaryHost");
    }

    public String getSecondaryHost() {
        return text("SecondaryHost");
    }

    public String[] getTradeHosts() {
        return texts("TradeHosts");
    }

    public String getResourceUrl() {
        return text("ResourceUrl");
    }

    public String getOfflineMessage() {
        return text("OfflineMessage");
    }

    public String getPushInfo() {
        return text("PushInfo");
    }

    public List<String> getAccounts() {
        return list("Accounts");
    }

    public List<String> getMenus() {
        return list("Menus");
    }

    public String getQacIp() {
        return text("QacIP");
    }

    public List getSmiList() {
        return list("SMI");
    }

    public String getDefaultHost() {
        return text("DefaultHost");
    }

    /** The security notice's page (its address): the notice page (LoginManager, Param[0]) loads it. */
    public String getNoticeTitle() {
        return text("NoticeUrl");
    }

    /** The security notice's title, the notice page's title (Param[1]). */
    public String getNoticeContent() {
        return text("NoticeTitle");
    }

    /** The hosts per connection type ("S", "P", "p", ...); null when the server sent none. */
    public Hashtable<String, ArrayList<String>> getIpTable() {
        JSONObject table = json.optJSONObject("IpTable");
        if (table == null) {
            return null;
        }
        Hashtable<String, ArrayList<String>> result = new Hashtable<>();
        Iterator<String> keys = table.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONArray hosts = table.optJSONArray(key);
            ArrayList<String> list = new ArrayList<>();
            if (hosts != null) {
                for (int i = 0; i < hosts.length(); i++) {
                    list.add(hosts.optString(i));
                }
            } else {
                list.add(table.optString(key));
            }
            result.put(key, list);
        }
        return result;
    }
}
