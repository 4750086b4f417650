package com.drateto.network;

import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.PushManager;

/**
 * The connection state and push listeners seen from the screens that name them through the
 * network layer; it keeps no state of its own (PublishTelegram holds the connections, PushManager
 * the listeners).
 */
public class NetworkManager {
    private static NetworkManager instance;

    public static synchronized NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        instance.loginId = com.drateto.loginflow.LoginHelper.getLoginId();
        instance.serverInfo = instance.loginId;
        return instance;
    }

    /** The signed-in login's id (as at the last getInstance), "" when none. */
    public String loginId = "";

    /** loginId under the finance list's name (the key its custom groups are saved under). */
    public String serverInfo = "";

    /** An empty channel name means the overseas query channel "E". */
    public boolean isConnected(String channel) {
        String ch = channel == null || channel.length() == 0 ? PublishTelegram.CHANNEL_OVERSEAS_QUERY : channel;
        return PublishTelegram.getInstance().isConnected(ch);
    }

    public boolean isConnect(String channel) {
        return isConnected(channel);
    }

    public void addPushListener(PushListener listener) {
        PushManager.getInstance().addListener(listener);
    }

    public void removePushListener(PushListener listener) {
        PushManager.getInstance().removeListener(listener);
    }

    public boolean hasPushListener(PushListener listener) {
        return PushManager.getInstance().isRegistered(listener);
    }

    public boolean containsPushListener(PushListener listener) {
        return hasPushListener(listener);
    }

    /** Bytes the app has sent and received over its telegram connections in this run. */
    public volatile double dataSize = 0;

    /** Counts bytes sent or received (PublishTelegram calls it for every frame). */
    public synchronized void addDataSize(long bytes) {
        dataSize += bytes;
    }

    /** The servers of the app: quote, push, overseas quote and push, trade. */
    public app.common.network.ServerInfo[] getServers() {
        return new app.common.network.ServerInfo[] {
                new app.common.network.ServerInfo(PublishTelegram.CHANNEL_QUERY, "QUOTE"),
                new app.common.network.ServerInfo(PublishTelegram.CHANNEL_PUSH, "PUSH"),
                new app.common.network.ServerInfo(PublishTelegram.CHANNEL_OVERSEAS_QUERY, "OVERSEAS_QUOTE"),
                new app.common.network.ServerInfo(PublishTelegram.CHANNEL_OVERSEAS_PUSH, "OVERSEAS_PUSH"),
                new app.common.network.ServerInfo(ServerSettings.TRADE_CHANNEL, "TRADE")
        };
    }

    /** "host:port" of the server of a channel, as the server settings give it. */
    public String getHostName(String channel) {
        java.net.InetSocketAddress a = ServerSettings.addressFor(channel);
        return a.getHostString() + ":" + a.getPort();
    }
}
