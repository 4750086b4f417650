package com.drateto.variable.object;

import android.util.Log;

import app.core.network.FunctionEventCallback;

import com.drateto.network.PushListener;
import com.drateto.network.TelegramEvent;
import com.drateto.telegram.publish.PublishTelegram;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands what the servers push to the screens, on the main thread: item updates to every
 * PushListener (addListener / register(listener)), channel state changes as TelegramEvents to
 * every FunctionEventCallback registered under a key (register(key, callback), one per key).
 * Subscribing to codes is PublishTelegram.subscribe.
 */
public class PushManager {
    /**
     * The server's time as "yyyyMMddHHmmss" (the subscription pages compare dates with it): the
     * device clock, which the stand-in servers share.
     */
    /** When each key's data was last asked for (requestUpdate). */
    private final Map<String, Long> lastRequests = new java.util.concurrent.ConcurrentHashMap<String, Long>();

    /**
     * Whether a page should ask for key's data now: true unless it was asked for less than a
     * second ago (two pages of one screen then share one request). Records the request.
     */
    public boolean requestUpdate(String key) {
        long now = System.currentTimeMillis();
        Long last = lastRequests.get(key == null ? "" : key);
        lastRequests.put(key == null ? "" : key, now);
        return last == null || now - last >= 1000;
    }

    public String getServerTime() {
        return new java.text.SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.US).format(new java.util.Date());
    }

    private static final String TAG = "PushManager";
    private static PushManager instance;

    private final CopyOnWriteArrayList<PushListener> listeners = new CopyOnWriteArrayList<PushListener>();
    private final Map<String, FunctionEventCallback> eventCallbacks = new LinkedHashMap<String, FunctionEventCallback>();
    private final Map<String, TelegramEvent> lastEvents = new LinkedHashMap<String, TelegramEvent>();

    /** The signed-in account whose pushes (alerts, group changes) the app receives. */
    public String userAccount = "";

    /** The kind of pushes the shown page follows ("S": stock quotes); set by the stock info pages. */
    public String pushType = "";

    public void setPushType(String type) {
        this.pushType = type == null ? "" : type;
    }

    /** The device's push token (as the messaging service handed it over), empty before one. */
    public String pushToken = "";

    /** The push channel's session id once the server gave one; empty before (pages then use pushToken). */
    public String sessionId = "";

    /** The push channel's user (the account its group and alert messages belong to). */
    public String user = "";

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    // ---------------------------------------------------------------- push listeners

    public void addListener(PushListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void register(PushListener listener) {
        addListener(listener);
    }

    public void addPushListener(PushListener listener) {
        addListener(listener);
    }

    public void removeListener(PushListener listener) {
        listeners.remove(listener);
    }

    public void removePushListener(PushListener listener) {
        removeListener(listener);
    }

    public void unregister(PushListener listener) {
        removeListener(listener);
    }

    public boolean isRegistered(PushListener listener) {
        return listeners.contains(listener);
    }

    public boolean hasListener(PushListener listener) {
        return isRegistered(listener);
    }

    private final java.util.concurrent.atomic.AtomicLong serial = new java.util.concurrent.atomic.AtomicLong(
            System.currentTimeMillis() % 100000L);

    /** A new serial number (keys of trade queries: each call gives the next number). */
    public long nextSerial() {
        return serial.incrementAndGet();
    }

    public boolean containsListener(PushListener listener) {
        return isRegistered(listener);
    }

    public boolean hasPushListener(PushListener listener) {
        return isRegistered(listener);
    }

    public boolean contains(PushListener listener) {
        return isRegistered(listener);
    }

    public int getListenerCount() {
        return listeners.size();
    }

    // ---------------------------------------------------------------- event callbacks

    /** Registers (or replaces) the connection-event callback kept under key. */
    public void register(String key, FunctionEventCallback callback) {
        synchronized (eventCallbacks) {
            eventCallbacks.put(key, callback);
        }
    }

    public void unregister(String key) {
        synchronized (eventCallbacks) {
            eventCallbacks.remove(key);
        }
    }

    /** register(key, callback) under the name the trade pages use. */
    public void addListener(String key, FunctionEventCallback callback) {
        register(key, callback);
    }

    /** unregister(key) under the name the trade pages use. */
    public void removeListener(String key) {
        unregister(key);
    }

    /** A callback is kept under key, or key is a channel ("S", as getPushKey names it) whose connection is open. */
    public boolean isRegistered(String key) {
        synchronized (eventCallbacks) {
            if (eventCallbacks.containsKey(key)) {
                return true;
            }
        }
        return PublishTelegram.getInstance().isOpen(key);
    }

    // ---------------------------------------------------------------- state

    /**
     * True when the channel's server is connected (PublishTelegram tries once to connect when it
     * is not).
     */
    public boolean isConnected(String channel) {
        return PublishTelegram.getInstance().isConnected(channel);
    }

    public boolean isSubscribed(String channel, String code) {
        return PublishTelegram.getInstance().isSubscribed(channel, code);
    }

    /**
     * The addresses ("host:port") that serve a channel type ("S", "P", "E", "e", "p", ...), as the
     * server-address settings list them.
     */
    public String[] getServerIps(String type) {
        java.net.InetSocketAddress a = com.drateto.network.ServerSettings.addressFor(type);
        return new String[]{a.getHostString() + ":" + a.getPort()};
    }

    /** The last state event seen for the channel, or null before any. */
    public TelegramEvent getLastEvent(String channel) {
        synchronized (lastEvents) {
            return lastEvents.get(channel);
        }
    }

    /** The push client's services (getServices) as the phone status page lists them. */
    public com.push.client.PushItem[] getPushItems() {
        push.service.client.PushServiceInfo[] services = getServices();
        com.push.client.PushItem[] items = new com.push.client.PushItem[services.length];
        for (int i = 0; i < services.length; i++) {
            items[i] = new com.push.client.PushItem(services[i].name, services[i].aliasId, services[i].id);
        }
        return items;
    }

    /** "CONNECTED" or "DISCONNECTED": whether the channel's server is connected now. */
    public String getStatus(String channel) {
        return isConnected(channel) ? "CONNECTED" : "DISCONNECTED";
    }

    /** Stops every push: all subscriptions of every channel are ended. Listeners stay. */
    public void stop() {
        PublishTelegram.getInstance().unsubscribeAll();
    }

    /** Same as stop (the classic detail's name). */
    public void stopAll() {
        stop();
    }

    /** Stops every push and drops all listeners and callbacks. */
    public void release() {
        stop();
        listeners.clear();
        synchronized (eventCallbacks) {
            eventCallbacks.clear();
        }
    }

    // ---------------------------------------------------------------- delivery (main thread)

    public void dispatchPush(String channel, String key, byte[] data) {
        for (PushListener l : listeners) {
            try {
                l.onPush(channel, key, data);
            } catch (RuntimeException e) {
                Log.e(TAG, "push listener failed on " + channel + "/" + key, e);
            }
        }
    }

    public void dispatchStatus(String channel, String message) {
        for (PushListener l : listeners) {
            l.onError(channel, message);
        }
    }

    public void dispatchEvent(TelegramEvent event) {
        List<FunctionEventCallback> copy;
        synchronized (lastEvents) {
            lastEvents.put(event.channel, event);
        }
        if ("S".equals(event.channel)) {
            // the quote server's connection, as the pages read it (GlobalConfig.isConnected)
            GlobalConfig.isConnected = event.status == TelegramEvent.STATE_CONNECTED;
        }
        synchronized (eventCallbacks) {
            copy = new ArrayList<FunctionEventCallback>(eventCallbacks.values());
        }
        for (FunctionEventCallback c : copy) {
            c.onEvent(event);
        }
        if ("S".equals(event.channel) && event.status == TelegramEvent.STATE_FAILED) {
            retryQuote();
        }
    }

    private android.os.Handler retryHandler;
    private final Runnable quoteRetry = () -> connect("S");

    /** The quote server is kept for the session: a lost or failed "S" is tried again in 5 s, until the app gives up (blocked). */
    private void retryQuote() {
        if (retryHandler == null || retryHandler.getLooper() != android.os.Looper.getMainLooper()) {
            retryHandler = new android.os.Handler(android.os.Looper.getMainLooper());
        }
        retryHandler.removeCallbacks(quoteRetry);
        if (!blocked) {
            retryHandler.postDelayed(quoteRetry, 5000);
        }
    }

    // ---------------------------------------------------------------- push message settings

    /**
     * One kind of message the user may have pushed (e.g. deal reports, price alerts): its type
     * number, its name, whether the user has it on, and whether it may be switched at all.
     */
    public static class PushSettingItem {
        public String type;
        /** The type under the name the alert pages use (e.g. "02" price alerts). */
        public String code;
        public String name;
        public boolean open;
        /** Whether the user has it on, as the alert pages keep it (set with open when loaded). */
        public boolean checked;
        /** type, name and enabled under the names the newer settings page uses. */
        public String key;
        /** The type under the name the older alert page uses. */
        public String id;
        public String value;
        public boolean available;
        public boolean enabled = true;

        public PushSettingItem(String type, String name, boolean open, boolean enabled) {
            this.type = type;
            this.code = type;
            this.name = name;
            this.open = open;
            this.checked = open;
            this.key = type;
            this.id = type;
            this.value = name;
            this.available = enabled;
            this.enabled = enabled;
        }
    }

    private final List<PushSettingItem> settingItems = new ArrayList<PushSettingItem>();
    private boolean settingsLoaded = false;
    /** The master switch of pushes while the app is closed (offline push). */
    private boolean offlinePushEnabled = true;
    private int chargeOption = 0;
    private int chargeType = 0;

    private static android.content.Context appContext() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return (android.content.Context) app;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * Reads the push message kinds from the configuration ("PUSH_MESSAGE_TYPE" and
     * "PUSH_MESSAGE_NAME", comma lists of equal length; "PUSH_MESSAGE_DISABLED" lists the types
     * that cannot be switched) and the user's choices from the settings: "pushMessageStatus"
     * ("type,Y;type,N;"; a kind not listed there is on) and "offlinePushStatus" ("true"/"false").
     */
    public synchronized void loadSettings(android.content.Context context) {
        settingItems.clear();
        java.util.Properties config = com.drateto.variable.utility.PropertyLoader.loadConfig(context);
        String[] types = config.getProperty("PUSH_MESSAGE_TYPE", "").split(",");
        String[] names = config.getProperty("PUSH_MESSAGE_NAME", "").split(",");
        List<String> disabled = java.util.Arrays.asList(config.getProperty("PUSH_MESSAGE_DISABLED", "").split(","));
        Map<String, Boolean> opened = new LinkedHashMap<String, Boolean>();
        String status = com.drateto.finance.sqlite.util.PreferenceStore.getString(context, "pushMessageStatus");
        if (status != null) {
            for (String pair : status.split(";")) {
                String[] kv = pair.split(",");
                if (kv.length == 2) {
                    opened.put(kv[0].trim(), "Y".equals(kv[1].trim()));
                }
            }
        }
        for (int i = 0; i < types.length && i < names.length; i++) {
            String type = types[i].trim();
            if (type.length() == 0) {
                continue;
            }
            Boolean open = opened.get(type);
            // created as PushSettings.Item, so the classical pages can iterate them under that name
            settingItems.add(new PushSettings.Item(type, names[i].trim(), open == null || open, !disabled.contains(type)));
        }
        String offline = com.drateto.finance.sqlite.util.PreferenceStore.getString(context, "offlinePushStatus");
        offlinePushEnabled = offline == null || !"false".equals(offline);
        settingsLoaded = true;
        // price alerts the push server sends are received from now on
        AlertMonitor.install(context);
    }

    private synchronized void ensureSettings() {
        if (!settingsLoaded) {
            android.content.Context context = appContext();
            if (context != null) {
                loadSettings(context);
            }
        }
    }

    /** The push message kinds, in the configuration's order. */
    public synchronized List<PushSettingItem> getItems() {
        ensureSettings();
        return new ArrayList<PushSettingItem>(settingItems);
    }

    public synchronized int getItemCount() {
        ensureSettings();
        return settingItems.size();
    }

    /** Same as getItemCount. */
    public int getCount() {
        return getItemCount();
    }

    public synchronized PushSettingItem getItem(int index) {
        ensureSettings();
        return settingItems.get(index);
    }

    /** The master push switch (offline push) is on. */
    public synchronized boolean isEnabled() {
        ensureSettings();
        return offlinePushEnabled;
    }

    /** Same as isEnabled. */
    public boolean isPushEnabled() {
        return isEnabled();
    }

    public synchronized void setOfflinePushEnabled(boolean enabled) {
        ensureSettings();
        offlinePushEnabled = enabled;
    }

    /** The charge option chosen on the charge page (0 internet, 1 CHT, 2 FET). */
    public synchronized void setChargeOption(int option) {
        chargeOption = option;
    }

    public synchronized int getChargeOption() {
        return chargeOption;
    }

    /** The charge type chosen in the charge settings; pushes are billed by it. */
    public synchronized void setChargeType(int type) {
        chargeType = type;
    }

    public synchronized int getChargeType() {
        return chargeType;
    }

    /**
     * Sends the combined push status (the master digit followed by the sum of 2^type of the kinds
     * that are on) for the signed-in account to the push server.
     */
    public int sendPushStatus(String status) {
        String request = com.drateto.telegram.request.RequestBuilder.getInstance().telegram("PUSHSETTING",
                "ACCOUNT", userAccount, "STATUS", status);
        return PublishTelegram.getInstance().send(PublishTelegram.CHANNEL_PUSH, request, null);
    }

    /** The push client's services: one per server channel the app keeps open. */
    public push.service.client.PushServiceInfo[] getServices() {
        return new push.service.client.PushServiceInfo[] {
                new push.service.client.PushServiceInfo(PublishTelegram.CHANNEL_QUERY, null, "QUOTE"),
                new push.service.client.PushServiceInfo(PublishTelegram.CHANNEL_PUSH, null, "PUSH"),
                new push.service.client.PushServiceInfo(PublishTelegram.CHANNEL_OVERSEAS_QUERY, null, "OVERSEAS_QUOTE"),
                new push.service.client.PushServiceInfo(PublishTelegram.CHANNEL_OVERSEAS_PUSH, null, "OVERSEAS_PUSH")
        };
    }

    /** The push message kinds (same objects as getItems); pages switch them and save with FunctionUtil.savePushSettings. */
    public synchronized List<PushSettingItem> getSettings() {
        ensureSettings();
        return settingItems;
    }

    public void addObserver(PushListener listener) {
        addListener(listener);
    }

    public void removeObserver(PushListener listener) {
        removeListener(listener);
    }

    public boolean hasObserver(PushListener listener) {
        return isRegistered(listener);
    }

    /** Some code of the channel is subscribed. */
    public boolean isSubscribed(String channel) {
        return !PublishTelegram.getInstance().getSubscribedCodes(channel).isEmpty();
    }

    /** The channel's server is connected, so its pages may ask for data; same as isConnected. */
    public boolean isEnabled(String channel) {
        return isConnected(channel);
    }

    // ---- futures/options order pages

    /** register under the names the futures/options order pages use. */
    public void subscribe(PushListener listener) {
        if (!isRegistered(listener)) {
            addListener(listener);
        }
    }

    public void unsubscribe(PushListener listener) {
        removeListener(listener);
    }

    public boolean isSubscribed(PushListener listener) {
        return isRegistered(listener);
    }

    /** Drops every code subscribed on the channel (the stock order page's name). */
    public void unsubscribe(String channel) {
        PublishTelegram.getInstance().unsubscribe(channel);
    }


    /** Same as isRegistered: a page's listener waits on the key's events (the odd-lot diagram's name). */
    public boolean isPending(String key) {
        return isRegistered(key);
    }
    // ---- futures speed order

    /** The server's time in ms (getServerTime as a number; the quote server's clock is this device's). */
    public long getServerTimeMillis() {
        return System.currentTimeMillis();
    }

    /** The server's date, yyyyMMdd. */
    public String getDateString() {
        return getServerTime().substring(0, 8);
    }

    /** The server's time in ms (the overseas speed order stamps its queries with it). */
    public long getTimestamp() {
        return getServerTimeMillis();
    }

    // ---------------------------------------------------------------- servers of the login's server data

    /** The server clock minus this device's (ms); the stand-in servers share the device clock. */
    public volatile long serverTimeOffset;
    /** No more connection attempts after the app gave up on the quote server (the login page or the session watch). */
    public volatile boolean blocked;
    /** The quote connection was opened by the start-up login (flow 5). */
    public volatile boolean startedFromLogin;
    /** Debug logging of the connections (the manual IP dialog's ShowDebug). */
    public volatile boolean debugEnabled;
    /** The trade connection goes over TLS (the TLS hosts of the manual IP dialog). */
    public volatile boolean tlsEnabled;

    private final Map<String, ArrayList<String>> ipTable = new java.util.concurrent.ConcurrentHashMap<String, ArrayList<String>>();
    private volatile String[] serverHosts = new String[0];
    private volatile String[] proxyHosts = new String[0];
    private volatile String[] backupHosts = new String[0];
    private volatile String primaryHost;
    private volatile String secondaryHost;
    private volatile String defaultHost;
    private volatile String pushMode = "";
    private final Map<String, String> services = new java.util.concurrent.ConcurrentHashMap<String, String>();

    /** The hosts, proxy hosts and backup hosts the server data lists (null keeps none). */
    public void setServerIps(String[] hosts, String[] proxies, String[] backups) {
        serverHosts = hosts == null ? new String[0] : hosts.clone();
        proxyHosts = proxies == null ? new String[0] : proxies.clone();
        backupHosts = backups == null ? new String[0] : backups.clone();
        long serverTime = DeviceInfo.serverTime;
        serverTimeOffset = serverTime > 0 ? serverTime - System.currentTimeMillis() : 0L;
    }

    public void setPrimaryHost(String host) {
        primaryHost = host;
    }

    public void setSecondaryHost(String host) {
        secondaryHost = host;
    }

    public String getPrimaryHost() {
        return primaryHost;
    }

    public String getSecondaryHost() {
        return secondaryHost;
    }

    /** The hosts per connection type the server data gave (replacing earlier ones). */
    public void setIpTable(java.util.Hashtable<String, ArrayList<String>> table) {
        ipTable.clear();
        if (table != null) {
            for (Map.Entry<String, ArrayList<String>> e : table.entrySet()) {
                ipTable.put(e.getKey(), new ArrayList<String>(e.getValue()));
            }
        }
    }

    /** The hosts chosen by hand in the login page's IP dialog; they replace the types they name. */
    public void updateIpList(java.util.Hashtable<String, ArrayList<String>> table) {
        if (table != null) {
            for (Map.Entry<String, ArrayList<String>> e : table.entrySet()) {
                ipTable.put(e.getKey(), new ArrayList<String>(e.getValue()));
            }
        }
    }

    /** The hosts the server data gave for a type (empty when none). */
    public List<String> getIpTable(String type) {
        ArrayList<String> hosts = ipTable.get(type);
        return hosts == null ? new ArrayList<String>() : new ArrayList<String>(hosts);
    }

    /** The quote markets the server data names (DefaultHost), comma joined. */
    public void setDefaultHost(String symbol) {
        defaultHost = symbol;
    }

    public String getDefaultHost() {
        return defaultHost;
    }

    /** The server a connection type goes to: the first host of the IP table, else the settings'. */
    public core.common.network.HostInfo getHost(String type) {
        ArrayList<String> hosts = ipTable.get(type);
        String address = hosts != null && !hosts.isEmpty() ? hosts.get(0) : getServerIps(type)[0];
        return new core.common.network.HostInfo(type, address);
    }

    /** The host part of an address ("host:port" gives "host"). */
    public String getHostAddress(String address) {
        if (address == null) {
            return "";
        }
        int colon = address.lastIndexOf(':');
        return colon > 0 && address.indexOf(':') == colon ? address.substring(0, colon) : address;
    }

    /**
     * Opens the channel's connection off the main thread and reports the result to the pages
     * (dispatchEvent: STATE_CONNECTED or STATE_DISCONNECTED); a connection that opens now is
     * reported by PublishTelegram itself (connected or failed).
     */
    public void connect(final String channel) {
        if (blocked) {
            return;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                if (!PublishTelegram.getInstance().isOpen(channel)) {
                    // a failure is reported (STATE_FAILED), and "S" is tried again (retryQuote)
                    isConnected(channel);
                    return;
                }
                final boolean open = isConnected(channel);
                new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dispatchEvent(new TelegramEvent(channel, open ? TelegramEvent.STATE_CONNECTED
                                : TelegramEvent.STATE_DISCONNECTED, open ? "" : "connect failed"));
                    }
                });
            }
        }, "push-connect-" + channel);
        t.setDaemon(true);
        t.start();
    }

    /** Registers a server-side service the app subscribes to (name and the service's id). */
    public void registerService(String name, String serviceId) {
        services.put(name, serviceId);
    }

    public String getService(String name) {
        return services.get(name);
    }

    /** The channel type pushes come over ("p" the trade channel, "P" the push server). */
    public void setPushMode(String mode) {
        pushMode = mode == null ? "" : mode;
    }

    public String getPushMode() {
        return pushMode;
    }

    /**
     * The app serves an overseas market: the server data's quote markets (DefaultHost, comma
     * joined, e.g. "01,02,03,04") hold no Taiwan market 01 - 04.
     */
    public boolean isOverseas() {
        String symbol = defaultHost;
        if (symbol == null || symbol.length() == 0) {
            return false;
        }
        for (String market : symbol.split(",")) {
            if (market.equals("01") || market.equals("02") || market.equals("03") || market.equals("04")) {
                return false;
            }
        }
        return true;
    }

    /** Drops every quote subscription of the app (the stock detail that made them is closed). */
    public void clearSubscriptions() {
        PublishTelegram.getInstance().unsubscribeAll();
    }
}
