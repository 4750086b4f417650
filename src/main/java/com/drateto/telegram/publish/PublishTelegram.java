package com.drateto.telegram.publish;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.drateto.network.ServerSettings;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramConnection;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PushManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends request telegrams (built by RequestBuilder / TelegramBuilder) to the server of a channel
 * and calls the request's TelegramCallback on the main thread with the answer, or onTimeout when
 * none came in time. Keeps the push subscriptions of each channel (re-sent after a reconnect) and
 * hands pushed data and connection changes to PushManager.
 *
 * Channels: "S" quote query and "P" quote push for domestic codes, "E" / "e" for overseas codes,
 * "p" (TP_SERVER) the trade server, other names ("DSSQ", "SSQ", ...) further quote services. The
 * address of each comes from ServerSettings.
 *
 * The send methods return the request id (> 0), or a negative code when the telegram was not
 * sent: ERROR_EMPTY_REQUEST or ERROR_NO_CHANNEL.
 */
public class PublishTelegram {
    private static final String TAG = "PublishTelegram";

    public static final int ERROR_EMPTY_REQUEST = -1;
    public static final int ERROR_NO_CHANNEL = -2;

    public static final String CHANNEL_QUERY = "S";
    public static final String CHANNEL_PUSH = "P";
    public static final String CHANNEL_OVERSEAS_QUERY = "E";
    public static final String CHANNEL_OVERSEAS_PUSH = "e";

    public enum MarketName {
        TW, CN, HK, US, OSF
    }

    private static PublishTelegram instance;

    private final ExecutorService io = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "telegram-send");
        t.setDaemon(true);
        return t;
    });
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "telegram-timeout");
        t.setDaemon(true);
        return t;
    });
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final Map<Integer, Pending> pending = new HashMap<Integer, Pending>();
    private final Map<String, TelegramConnection> connections = new HashMap<String, TelegramConnection>();
    /** channel -> subscribed codes, in subscription order. */
    private final Map<String, Set<String>> subscriptions = new LinkedHashMap<String, Set<String>>();

    private static final class Pending {
        final int id;
        final String channel;
        final TelegramCallback callback;
        ScheduledFuture<?> timeout;

        Pending(int id, String channel, TelegramCallback callback) {
            this.id = id;
            this.channel = channel;
            this.callback = callback;
        }
    }

    public static synchronized PublishTelegram getInstance() {
        if (instance == null) {
            instance = new PublishTelegram();
        }
        return instance;
    }

    // ------------------------------------------------------------------ sending

    public int send(String channel, String request, TelegramCallback callback) {
        return request == null ? ERROR_EMPTY_REQUEST : send(channel, request.getBytes(StandardCharsets.UTF_8), callback);
    }

    public int send(String channel, byte[] request, TelegramCallback callback) {
        if (request == null || request.length == 0) {
            return ERROR_EMPTY_REQUEST;
        }
        if (channel == null) {
            return ERROR_NO_CHANNEL;
        }
        final int id = nextId.getAndIncrement();
        final Pending p = new Pending(id, channel, callback);
        synchronized (pending) {
            pending.put(id, p);
        }
        p.timeout = timer.schedule(new Runnable() {
            @Override
            public void run() {
                if (take(id) != null && p.callback != null) {
                    postTimeout(p.callback);
                }
            }
        }, ServerSettings.timeoutMillis(), TimeUnit.MILLISECONDS);
        final byte[] bytes = request;
        com.drateto.network.NetworkManager.getInstance().addDataSize(request.length);
        final String ch = channel;
        io.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    connection(ch).write(id, ch, bytes);
                } catch (IOException e) {
                    Pending gone = take(id);
                    if (gone != null && gone.callback != null) {
                        postResponse(gone.callback, TelegramResponse.failure(id, ch,
                                TelegramResponse.RC_NOT_CONNECTED, e.getMessage()));
                    }
                }
            }
        });
        return id;
    }

    /** A request on the domestic quote channel "S". */
    public int send(String request, TelegramCallback callback) {
        return send(CHANNEL_QUERY, request, callback);
    }

    public int send(byte[] request, TelegramCallback callback) {
        return send(CHANNEL_QUERY, request, callback);
    }

    /**
     * A request to a named server of a channel, e.g. ("p", "TP_SERVER", brokerServer, telegram).
     * The server name and address the code gives are carried to the server as fields, while the
     * connection goes to the address that ServerSettings gives for the channel.
     */
    public int send(String channel, String serverName, String server, String request, TelegramCallback callback) {
        if (request == null) {
            return ERROR_EMPTY_REQUEST;
        }
        String ch = ServerSettings.isTradeChannel(serverName) ? ServerSettings.TRADE_CHANNEL : channel;
        StringBuilder sb = new StringBuilder(request);
        if (!request.startsWith("|>")) {
            sb.insert(0, "|>");
        }
        if (!request.endsWith("|>")) {
            sb.append("|>");
        }
        sb.append("SERVERNAME=").append(serverName == null ? "" : serverName)
                .append("|>SERVER=").append(server == null ? "" : server).append("|>");
        return send(ch, sb.toString(), callback);
    }

    /**
     * send to a named server with extra bytes after the request (the one-list account page's sub
     * page commands): data, when given, goes as the request's DATA field (UTF-8 text).
     */
    public int sendTelegram(String channel, String serverName, String server, String request, byte[] data,
                            TelegramCallback callback) {
        if (request == null) {
            return ERROR_EMPTY_REQUEST;
        }
        if (data != null && data.length > 0) {
            request = request + (request.endsWith("|>") ? "" : "|>") + "DATA=" + new String(data, StandardCharsets.UTF_8) + "|>";
        }
        return send(channel, serverName, server, request, callback);
    }

    public int sendTo(String channel, String serverName, String server, String request, TelegramCallback callback) {
        return send(channel, serverName, server, request, callback);
    }

    public int sendTo(String channel, String request, TelegramCallback callback) {
        return send(channel, request, callback);
    }

    public int sendRequest(String channel, String request, TelegramCallback callback) {
        return send(channel, request, callback);
    }

    public int sendRequest(String request, TelegramCallback callback) {
        return send(CHANNEL_QUERY, request, callback);
    }

    public int sendToServer(String channel, String request, TelegramCallback callback) {
        return send(channel, request, callback);
    }

    /** Sends a request whose answer body is taken as it comes (e.g. JSON): same as send. */
    public int sendRaw(String channel, String request, TelegramCallback callback) {
        return send(channel, request, callback);
    }

    public int sendQuery(String request, TelegramCallback callback) {
        return send(CHANNEL_QUERY, request, callback);
    }

    public int sendQuery(String channel, String request, TelegramCallback callback) {
        return send(channel, request, callback);
    }

    public int sendTypedRequest(String channel, String request, TelegramCallback callback) {
        return send(channel, request, callback);
    }

    public int sendByType(String channel, String request, TelegramCallback callback) {
        return send(channel, request, callback);
    }

    public int sendWithType(String channel, String request, TelegramCallback callback) {
        return send(channel, request, callback);
    }

    public int requestWithType(String channel, String request, TelegramCallback callback) {
        return send(channel, request, callback);
    }

    public int publishToServer(String channel, String request, TelegramCallback callback) {
        return send(channel, request, callback);
    }

    public int publishWithType(String channel, String request, TelegramCallback callback) {
        return send(channel, request, callback);
    }

    public int publishQuery(String channel, String request, TelegramCallback callback) {
        return send(channel, request, callback);
    }

    public int sendStock(String channel, String request, TelegramCallback callback) {
        return send(channel, request, callback);
    }

    public int request(String request, TelegramCallback callback) {
        return send(CHANNEL_QUERY, request, callback);
    }

    public int query(String request, TelegramCallback callback) {
        return send(CHANNEL_QUERY, request, callback);
    }

    public int publish(String channel, String request, TelegramCallback callback) {
        return send(channel, request, callback);
    }

    public int publish(String request, TelegramCallback callback) {
        return send(CHANNEL_QUERY, request, callback);
    }

    /**
     * A request of function fun on a channel with send options: a request that does
     * not name its function yet gets "FUN=fun" in front. The options' timeout is the channel's.
     */
    public int publish(String channel, String request, String fun, TelegramCallback callback,
                       com.drateto.network.TelegramConfig options) {
        if (request == null) {
            return ERROR_EMPTY_REQUEST;
        }
        if (fun != null && !request.contains("FUN=")) {
            request = "|>FUN=" + fun + (request.startsWith("|>") ? request : "|>" + request);
        }
        return send(channel, request, callback);
    }

    /** publish under the name the mobile authorization and report pages use. */
    public int send(String channel, String request, String fun, TelegramCallback callback,
                    com.drateto.network.TelegramConfig options) {
        return publish(channel, request, fun, callback, options);
    }

    /**
     * Sends the push subscription of code again (its key lost its pushes); the key names the
     * server it goes to (getKey(code, false)).
     */
    public int resend(String key, String code) {
        return send(key, getPushCommand(code, false), null);
    }

    /** A function page's data by API name (simulated mode), on the query channel. */
    public int publishByApiName(String apiName, TelegramCallback callback) {
        return send(CHANNEL_QUERY, RequestBuilder.getInstance().buildApiRequest(apiName), callback);
    }

    // The smart pages' names

    /** A request on the given channel; same as send(channel, request, callback). */
    public int query(String channel, String request, TelegramCallback callback) {
        return send(channel, request, callback);
    }

    /** A push subscription request (see getPushCommand) sent on the push channel "P". */
    public int publish(String request) {
        return send(CHANNEL_PUSH, request, null);
    }

    /** Subscribes code to pushes on the push channel channel (getServerName(code, false)), adding to the earlier ones. */
    public int publish(String channel, String code) {
        return subscribe(channel, code);
    }

    /** The request that subscribes code to pushes (replace: drop the earlier subscriptions). */
    public String getPushCommand(String code, boolean replace) {
        return RequestBuilder.getInstance().buildSubscribeRequest(code, replace);
    }

    /**
     * Codes grouped by the channel that answers them (getServerName with query): one row per
     * channel, {first code of the group, "code,code,"}, in the order the channels first occur.
     */
    public String[][] groupByServer(String[] codes, boolean query) {
        java.util.LinkedHashMap<String, String[]> groups = new java.util.LinkedHashMap<String, String[]>();
        if (codes != null) {
            for (String code : codes) {
                if (code == null || code.trim().length() == 0) {
                    continue;
                }
                String c = code.trim();
                String channel = getServerName(c, query);
                String[] row = groups.get(channel);
                if (row == null) {
                    row = new String[]{c, ""};
                    groups.put(channel, row);
                }
                row[1] = row[1] + c + ",";
            }
        }
        return groups.values().toArray(new String[0][]);
    }

    /** groupByServer for quotes under the TV group list's name: {first code, "code,code,"} per channel. */
    public String[][] splitSymbols(String[] codes) {
        return groupByServer(codes, true);
    }

    /**
     * Drops every request still waiting on the channel; their callbacks are not called.
     */
    public void cancel(String channel) {
        synchronized (pending) {
            Iterator<Pending> it = pending.values().iterator();
            while (it.hasNext()) {
                Pending p = it.next();
                if (p.channel.equals(channel)) {
                    if (p.timeout != null) {
                        p.timeout.cancel(false);
                    }
                    it.remove();
                }
            }
        }
    }

    /** Drops one waiting request; its callback is not called. */
    public void cancel(int requestId) {
        Pending p = take(requestId);
        if (p != null && p.timeout != null) {
            p.timeout.cancel(false);
        }
    }

    /** Drops every waiting request of every channel. */
    public void cancelAll() {
        synchronized (pending) {
            for (Pending p : pending.values()) {
                if (p.timeout != null) {
                    p.timeout.cancel(false);
                }
            }
            pending.clear();
        }
    }

    // ------------------------------------------------------------------ push subscriptions

    /**
     * Subscribes the push channel to one code (or several, comma separated); the server then pushes
     * each change of those items to PushManager's listeners.
     */
    public int subscribe(String channel, String code) {
        if (code == null || code.length() == 0) {
            return ERROR_EMPTY_REQUEST;
        }
        return subscribe(channel, code.split(","), false, null);
    }

    /**
     * Subscribes to the codes. With replace, the channel's earlier codes are dropped first.
     * The callback (may be null) gets the server's acknowledgement.
     */
    /**
     * Queries an item with request (as RequestBuilder builds it: "|>FUN=QUERY|>CODE=..|>") and
     * subscribes its code on channel for pushes; callback gets the query's answer.
     */
    public int subscribe(String channel, String request, TelegramCallback callback) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\|>CODE=([^|]*)").matcher(request == null ? "" : request);
        if (m.find() && m.group(1).length() > 0) {
            subscribe(channel, m.group(1).split(","), false, null);
        }
        return send(channel, request, callback);
    }

    public int subscribe(String channel, String[] codes, boolean replace, TelegramCallback callback) {
        if (channel == null) {
            return ERROR_NO_CHANNEL;
        }
        List<String> added = new ArrayList<String>();
        synchronized (subscriptions) {
            Set<String> set = subscriptions.get(channel);
            if (set == null) {
                set = new LinkedHashSet<String>();
                subscriptions.put(channel, set);
            }
            if (replace) {
                set.clear();
            }
            for (String c : codes) {
                if (c != null && c.trim().length() > 0) {
                    set.add(c.trim());
                    added.add(c.trim());
                }
            }
        }
        if (added.isEmpty()) {
            return ERROR_EMPTY_REQUEST;
        }
        return send(channel, RequestBuilder.getInstance().buildSubscribeRequest(join(added), replace),
                callback == null ? ACK : callback);
    }

    /** Subscribes the channel's kept codes again (e.g. after its server came back or a page left). */
    public int subscribe(String channel) {
        String[] codes;
        synchronized (subscriptions) {
            Set<String> set = subscriptions.get(channel);
            codes = set == null ? new String[0] : set.toArray(new String[0]);
        }
        return subscribe(channel, codes, false, null);
    }

    /** subscribe(channel, codes, replace, callback) with the codes comma separated (the classic detail's name). */
    public int requestPushOptions(String channel, String codes, boolean replace, TelegramCallback callback) {
        return subscribe(channel, codes == null ? new String[0] : codes.split(","), replace, callback);
    }

    public int subscribePush(String channel, String codes) {
        return subscribe(channel, codes);
    }

    public int subscribeCodes(String channel, String codes) {
        return subscribe(channel, codes);
    }

    public int subscribeStocks(String channel, String codes) {
        return subscribe(channel, codes);
    }

    public int requestPush(String channel, String codes) {
        return subscribe(channel, codes);
    }

    public int registerPush(String channel, String codes) {
        return subscribe(channel, codes);
    }

    public int subscribeItems(String channel, String[] codes) {
        return subscribe(channel, codes, false, null);
    }

    /** subscribeMarket under the name the finance list pages use (push of codes on channel). */
    public int publish(String channel, String[] codes) {
        return subscribeMarket(channel, codes);
    }

    public int subscribeMarket(String channel, String[] codes) {
        return subscribe(channel, codes, false, null);
    }

    /** Subscribes to comma-separated codes; replace drops the channel's earlier codes first. */
    public int subscribeDetail(String channel, String codes, boolean replace, TelegramCallback callback) {
        return subscribe(channel, codes == null ? new String[0] : codes.split(","), replace, callback);
    }

    /** unsubscribe under the name the style-3 option page uses. */
    public int clear(String channel) {
        return unsubscribe(channel);
    }

    /** send to a named server under the name the style-3 option page uses (the trade server). */
    public int sendTrade(String channel, String serverName, String server, String request, TelegramCallback callback) {
        return send(channel, serverName, server, request, callback);
    }

    /** Ends every push subscription of the channel. */
    public int unsubscribe(String channel) {
        synchronized (subscriptions) {
            subscriptions.remove(channel);
        }
        return send(channel, RequestBuilder.getInstance().buildUnsubscribeRequest(""), ACK);
    }

    /** Ends the push subscription of the channel for these codes (comma separated). */
    public int unsubscribe(String channel, String code) {
        synchronized (subscriptions) {
            Set<String> set = subscriptions.get(channel);
            if (set != null) {
                for (String c : code.split(",")) {
                    set.remove(c.trim());
                }
            }
        }
        return send(channel, RequestBuilder.getInstance().buildUnsubscribeRequest(code), ACK);
    }

    public boolean isSubscribed(String channel, String code) {
        synchronized (subscriptions) {
            Set<String> set = subscriptions.get(channel);
            return set != null && set.contains(code);
        }
    }

    public List<String> getSubscribedCodes(String channel) {
        synchronized (subscriptions) {
            Set<String> set = subscriptions.get(channel);
            return set == null ? new ArrayList<String>() : new ArrayList<String>(set);
        }
    }

    /** Ends every subscription of every channel. */
    public void unsubscribeAll() {
        List<String> channels;
        synchronized (subscriptions) {
            channels = new ArrayList<String>(subscriptions.keySet());
        }
        for (String ch : channels) {
            unsubscribe(ch);
        }
    }

    private static final TelegramCallback ACK = new TelegramCallback() {
        @Override
        public void onResponse(TelegramResponse response) {
            if (!response.isSuccess()) {
                Log.w(TAG, "subscription refused: " + response);
            }
        }

        @Override
        public void onTimeout() {
            Log.w(TAG, "subscription not acknowledged");
        }
    };

    // ------------------------------------------------------------------ channel names

    /**
     * The channel for a code: query ("S", or "E" for overseas codes) when query is true, push
     * ("P", or "e") otherwise. Overseas codes carry a market suffix (.US, .HK, .SH, .SZ) or are
     * overseas futures ("/" in the code).
     */
    public String getServerName(String code, boolean query) {
        boolean overseas = isOverseasCode(code);
        if (query) {
            return overseas ? CHANNEL_OVERSEAS_QUERY : CHANNEL_QUERY;
        }
        return overseas ? CHANNEL_OVERSEAS_PUSH : CHANNEL_PUSH;
    }

    /** getServerName under the finance list page's name: the channel of an exchange's codes. */
    public String buildQuery(String code, boolean query) {
        return getServerName(code, query);
    }

    /** getServerName under the name the second finance list page uses. */
    public String getPublishType(String code, boolean query) {
        return getServerName(code, query);
    }

    public String getChannel(String code, boolean query) {
        return getServerName(code, query);
    }

    public String getServerType(String code, boolean query) {
        return getServerName(code, query);
    }

    public String getServerId(String code, boolean query) {
        return getServerName(code, query);
    }

    /** getServerName under the name the TV price page uses: the channel a code's request goes to. */
    public String buildRequest(String code, boolean query) {
        return getServerName(code, query);
    }

    public String getServerKey(String code, boolean query) {
        return getServerName(code, query);
    }

    public String getServerCode(String code, boolean query) {
        return getServerName(code, query);
    }

    public String buildTopic(String code, boolean query) {
        return getServerName(code, query);
    }

    public String getTopic(String code, boolean query) {
        return getServerName(code, query);
    }

    public String getPushKey(String code, boolean query) {
        return getServerName(code, query);
    }

    public String buildKey(String code, boolean query) {
        return getServerName(code, query);
    }

    public String getRequestKey(String code, boolean query) {
        return getServerName(code, query);
    }

    public String getTelegramKey(String code, boolean query) {
        return getServerName(code, query);
    }

    public String getKey(String code, boolean query) {
        return getServerName(code, query);
    }

    public String getServer(String code, boolean query) {
        return getServerName(code, query);
    }

    public String resolveServer(String code, boolean query) {
        return getServerName(code, query);
    }

    /** getServerName under the name the order frame uses. */
    public String getTarget(String code, boolean query) {
        return getServerName(code, query);
    }

    public String getRoutingKey(String code, boolean query) {
        return getServerName(code, query);
    }

    public String getTelegramId(String code, boolean query) {
        return getServerName(code, query);
    }

    /** The channel of a market: overseas markets use "E" / "e", Taiwan "S" / "P". */
    public String getMarketServer(MarketName market, boolean query) {
        boolean overseas = market != MarketName.TW;
        if (query) {
            return overseas ? CHANNEL_OVERSEAS_QUERY : CHANNEL_QUERY;
        }
        return overseas ? CHANNEL_OVERSEAS_PUSH : CHANNEL_PUSH;
    }

    public String getMarketServerName(MarketName market, boolean query) {
        return getMarketServer(market, query);
    }

    public static boolean isOverseasCode(String code) {
        if (code == null) {
            return false;
        }
        String c = code.toUpperCase();
        return c.endsWith(".US") || c.endsWith(".HK") || c.endsWith(".SH") || c.endsWith(".SZ")
                || c.contains("/");
    }

    // ------------------------------------------------------------------ connections

    /**
     * True when the channel's server is connected; when it is not, one connect attempt is made.
     */
    public boolean isConnected(String channel) {
        try {
            return connection(channel == null || channel.length() == 0 ? CHANNEL_QUERY : channel).isOpen();
        } catch (IOException e) {
            return false;
        }
    }

    /** The channel's connection is open already (isConnected opens it, and its opening is reported as an event). */
    public boolean isOpen(String channel) {
        InetSocketAddress address = ServerSettings.addressFor(channel == null || channel.length() == 0 ? CHANNEL_QUERY : channel);
        synchronized (connections) {
            TelegramConnection c = connections.get(address.getHostString() + ":" + address.getPort());
            return c != null && c.isOpen();
        }
    }

    /** Opens the quote and trade connections ahead of the first request. */
    public void connect() {
        io.execute(new Runnable() {
            @Override
            public void run() {
                isConnected(CHANNEL_QUERY);
                isConnected(ServerSettings.TRADE_CHANNEL);
            }
        });
    }

    /** Closes every connection; waiting requests fail, subscriptions are kept for the next one. */
    public void disconnect() {
        List<TelegramConnection> list;
        synchronized (connections) {
            list = new ArrayList<TelegramConnection>(connections.values());
            connections.clear();
        }
        for (TelegramConnection c : list) {
            c.close();
        }
    }

    private TelegramConnection connection(String channel) throws IOException {
        InetSocketAddress address = ServerSettings.addressFor(channel);
        String key = address.getHostString() + ":" + address.getPort();
        TelegramConnection c;
        synchronized (connections) {
            c = connections.get(key);
            if (c == null) {
                c = new TelegramConnection(address, frameListener);
                connections.put(key, c);
            }
        }
        if (!c.isOpen()) {
            try {
                c.connect(3000);
            } catch (IOException e) {
                postEvent(new TelegramEvent(channel, TelegramEvent.STATE_FAILED, e.getMessage()));
                throw e;
            }
            overseasStatus(address, "1");
            for (String ch : channelsOf(address)) {
                postEvent(new TelegramEvent(ch, TelegramEvent.STATE_CONNECTED, "connected"));
            }
            resubscribe(c, address);
        }
        return c;
    }

    /** The US / HK / CN quote links' status (CommonInfo): "1" while the connection serving the overseas channels is open. */
    private static void overseasStatus(InetSocketAddress address, String status) {
        if (address.equals(ServerSettings.addressFor(CHANNEL_OVERSEAS_QUERY))) {
            CommonInfo.usQuoteStatus = CommonInfo.hkQuoteStatus = CommonInfo.cnQuoteStatus = status;
        }
    }

    /** The channels with subscriptions or waiting requests on this address, and the main one. */
    private List<String> channelsOf(InetSocketAddress address) {
        Set<String> names = new LinkedHashSet<String>();
        boolean trade = address.getPort() == ServerSettings.tradePort()
                && ServerSettings.tradePort() != ServerSettings.quotePort();
        if (trade) {
            names.add(ServerSettings.TRADE_CHANNEL);
        } else {
            names.add(CHANNEL_QUERY);
            names.add(CHANNEL_PUSH);
        }
        synchronized (subscriptions) {
            for (String ch : subscriptions.keySet()) {
                if (ServerSettings.addressFor(ch).equals(address)) {
                    names.add(ch);
                }
            }
        }
        return new ArrayList<String>(names);
    }

    private void resubscribe(TelegramConnection c, InetSocketAddress address) {
        Map<String, List<String>> copy = new LinkedHashMap<String, List<String>>();
        synchronized (subscriptions) {
            for (Map.Entry<String, Set<String>> e : subscriptions.entrySet()) {
                if (!e.getValue().isEmpty() && ServerSettings.addressFor(e.getKey()).equals(address)) {
                    copy.put(e.getKey(), new ArrayList<String>(e.getValue()));
                }
            }
        }
        for (Map.Entry<String, List<String>> e : copy.entrySet()) {
            try {
                c.write(0, e.getKey(), RequestBuilder.getInstance()
                        .buildSubscribeRequest(join(e.getValue()), false).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ex) {
                Log.w(TAG, "resubscribe failed: " + ex);
            }
        }
    }

    private final TelegramConnection.Listener frameListener = new TelegramConnection.Listener() {
        @Override
        public void onFrame(TelegramConnection connection, int kind, int requestId, String channel,
                            Map<String, String> header, byte[] body) {
            com.drateto.network.NetworkManager.getInstance().addDataSize(body == null ? 0 : body.length);
            if (kind == TelegramConnection.KIND_RESPONSE) {
                Pending p = take(requestId);
                if (p != null && p.callback != null) {
                    postResponse(p.callback, TelegramResponse.create(requestId, p.channel, header, body));
                }
            } else if (kind == TelegramConnection.KIND_PUSH) {
                final String ch = channel;
                final String key = header.get("KEY");
                final byte[] data = body;
                mainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        PushManager.getInstance().dispatchPush(ch, key, data);
                    }
                });
            } else if (kind == TelegramConnection.KIND_STATUS) {
                final String ch = channel;
                final String msg = header.get("MSG");
                mainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        PushManager.getInstance().dispatchStatus(ch, msg);
                    }
                });
            }
        }

        @Override
        public void onClosed(TelegramConnection connection, String reason) {
            InetSocketAddress address = connection.getAddress();
            List<Pending> failed = new ArrayList<Pending>();
            synchronized (pending) {
                Iterator<Pending> it = pending.values().iterator();
                while (it.hasNext()) {
                    Pending p = it.next();
                    if (ServerSettings.addressFor(p.channel).equals(address)) {
                        if (p.timeout != null) {
                            p.timeout.cancel(false);
                        }
                        failed.add(p);
                        it.remove();
                    }
                }
            }
            for (Pending p : failed) {
                if (p.callback != null) {
                    postResponse(p.callback, TelegramResponse.failure(p.id, p.channel,
                            TelegramResponse.RC_CONNECTION_LOST, reason));
                }
            }
            overseasStatus(address, "0");
            for (String ch : channelsOf(address)) {
                postEvent(new TelegramEvent(ch, TelegramEvent.STATE_DISCONNECTED, reason));
            }
        }
    };

    /** The main thread's handler, looked up for each delivery (test runs may replace the looper). */
    private static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    /**
     * Forgets every waiting request, subscription and connection (a new session, or a test that
     * starts its own servers).
     */
    public void reset() {
        cancelAll();
        synchronized (subscriptions) {
            subscriptions.clear();
        }
        disconnect();
    }

    private Pending take(int id) {
        synchronized (pending) {
            Pending p = pending.remove(id);
            if (p != null && p.timeout != null) {
                p.timeout.cancel(false);
            }
            return p;
        }
    }

    private void postResponse(final TelegramCallback callback, final TelegramResponse response) {
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(response);
            }
        });
    }

    private void postTimeout(final TelegramCallback callback) {
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onTimeout();
            }
        });
    }

    private void postEvent(final TelegramEvent event) {
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                PushManager.getInstance().dispatchEvent(event);
            }
        });
    }

    private static String join(List<String> codes) {
        StringBuilder sb = new StringBuilder();
        for (String c : codes) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /** Subscribes to the codes, keeping the channel's earlier ones. */
    public int subscribe(String channel, String[] codes) {
        return subscribe(channel, codes, false, null);
    }

    /**
     * The codes split by the channel that answers them: {first code of the group, the group's
     * codes comma separated, the request's state} for the domestic codes, then for the overseas
     * codes; a group without codes has "" in the first two places. The state is "YES" until the
     * caller drops the request ("NO").
     */
    public String[][] splitRequests(String[] codes) {
        StringBuilder domestic = new StringBuilder();
        StringBuilder overseas = new StringBuilder();
        String firstDomestic = "";
        String firstOverseas = "";
        for (String code : codes == null ? new String[0] : codes) {
            if (code == null || code.length() == 0) {
                continue;
            }
            if (isOverseasCode(code)) {
                if (overseas.length() == 0) {
                    firstOverseas = code;
                } else {
                    overseas.append(',');
                }
                overseas.append(code);
            } else {
                if (domestic.length() == 0) {
                    firstDomestic = code;
                } else {
                    domestic.append(',');
                }
                domestic.append(code);
            }
        }
        return new String[][]{{firstDomestic, domestic.toString(), "YES"}, {firstOverseas, overseas.toString(), "YES"}};
    }

    /**
     * Subscribes to the codes; with replace the channel's earlier codes are dropped first, except
     * keepCode (the stock a detail page still shows), which stays subscribed.
     */
    public int subscribe(String channel, String[] codes, boolean replace, Object keepCode) {
        if (!replace || !(keepCode instanceof String) || ((String) keepCode).length() == 0) {
            return subscribe(channel, codes, replace, (TelegramCallback) null);
        }
        java.util.LinkedHashSet<String> all = new java.util.LinkedHashSet<String>(java.util.Arrays.asList(codes));
        all.add((String) keepCode);
        return subscribe(channel, all.toArray(new String[0]), true, (TelegramCallback) null);
    }

    /** subscribe(channel, code) under the name the best-five page uses. */
    public int register(String channel, String code) {
        return subscribe(channel, code);
    }

    /** A text request to the quote server (the simulated mode's channel "S"). */
    public int sendText(String request, TelegramCallback callback) {
        return send(CHANNEL_QUERY, request, callback);
    }

    /** subscribe(key, code) under the name the best-five frame uses (the key's pushes resumed). */
    public int request(String key, String code) {
        return subscribe(key, code);
    }

    /** A request of the simulated (offline) mode: answered by the quote channel as send does. */
    public int sendLocal(String request, TelegramCallback callback) {
        return send(request, callback);
    }

    /** A company-data request to server channel (e.g. "S"); same as sendRaw. */
    public int sendWithServer(String channel, String request, TelegramCallback callback) {
        return sendRaw(channel, request, callback);
    }

    /** A company-data request of the web form (buildWebQuery) to server channel; same as sendRaw. */
    /** A request of the simulated-trading quote service, sent to the quote server ("S"). */
    public int sendHttp(String request, TelegramCallback callback) {
        return sendHttp("S", request, callback);
    }

        public int sendHttp(String channel, String request, TelegramCallback callback) {
        return sendRaw(channel, request, callback);
    }


    /** Subscribes the channel to the comma-separated codes (same as subscribePush). */
    public int sendPush(String channel, String codes) {
        return subscribe(channel, codes);
    }

    /** Ends the channel's push subscriptions and drops its waiting requests. */
    public void cancelRequests(String channel) {
        boolean subscribed;
        synchronized (subscriptions) {
            subscribed = subscriptions.containsKey(channel);
        }
        if (subscribed) {
            unsubscribe(channel);
        }
        cancel(channel);
    }

    // ---- futures/options order pages

    /** An order telegram to the trade server serverName of broker (send with the server fields). */
    public int sendOrder(String channel, String serverName, String broker, String order, TelegramCallback callback) {
        return send(channel, serverName, broker, order, callback);
    }

    /** A request to server channel (e.g. "S"); same as sendRaw. */
    public int sendRequestWithType(String channel, String request, TelegramCallback callback) {
        return sendRaw(channel, request, callback);
    }

    /** A company-data request to server channel (e.g. "S"); same as sendRaw. */
    public int publishTo(String channel, String request, TelegramCallback callback) {
        return sendRaw(channel, request, callback);
    }

    /**
     * Codes grouped as groupByServer gives them, each row with a third column "NO" (the watch list
     * marks "YES" once the row's alert sounds are set up): {first code, "code,code,", "NO"}.
     */
    public String[][] groupByMarket(String[] codes, boolean query) {
        String[][] groups = groupByServer(codes, query);
        String[][] rows = new String[groups.length][];
        for (int i = 0; i < groups.length; i++) {
            rows[i] = new String[]{groups[i][0], groups[i][1], "NO"};
        }
        return rows;
    }

    /** A company-data request to server channel (e.g. "S"); same as sendRaw. */
    public int sendByServer(String channel, String request, TelegramCallback callback) {
        return sendRaw(channel, request, callback);
    }
    // ---- what the stock order page (StockOrderTrade) calls

    /** A company-data request on the quote channel (its answers as they come): same as send. */
    public int subscribe(String request, TelegramCallback callback) {
        return send(request, callback);
    }

    /** A company-data request on the quote channel: same as send. */
    public int publishSp(String request, TelegramCallback callback) {
        return send(request, callback);
    }

    /** A request to the named server of a channel (send with the server fields) under the name the overseas page uses. */
    public int publish(String channel, String serverName, String server, String request, TelegramCallback callback) {
        return send(channel, serverName, server, request, callback);
    }

    /** A request to the quote channel's RDX service (related products, quote lists): same as send. */
    public int sendToRdx(String request, TelegramCallback callback) {
        return send(request, callback);
    }

    /** groupByMarket for quotes (the finance list's one-argument name). */
    public String[][] groupByMarket(String[] codes) {
        return groupByMarket(codes, true);
    }

    /** The channel of code's quotes (query) or pushes: getServerType. */
    public String getServerTypeByCode(String code, boolean query) {
        return getServerType(code, query);
    }

    /** groupByMarket under the viewpager list's name (its rows carry the "NO" / "YES" sound mark). */
    public String[][] splitByServer(String[] codes, boolean query) {
        return groupByMarket(codes, query);
    }
}
