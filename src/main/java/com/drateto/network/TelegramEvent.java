package com.drateto.network;

/**
 * A change of state of one server channel ("S" quote query, "P" quote push, "E"/"e" overseas, "p"
 * trade, ...). The channel is given under every name the screens read it by (serverName, channel,
 * type, topic, key, ...), and the state likewise (status, state, resultCode, statusCode):
 * STATE_CONNECTED (0) when the channel is up, STATE_DISCONNECTED (1) when it went down and
 * STATE_FAILED, also 1, when a connect attempt failed: the login page counts both as failures.
 */
public class TelegramEvent {
    public static final int STATE_CONNECTED = 0;
    public static final int STATE_DISCONNECTED = 1;
    public static final int STATE_FAILED = 1;

    public String serverName;
    public String channel;
    public String type;
    public String topic;
    public String key;
    public String serverType;
    public String server;
    public String serverId;
    public String serverKey;
    public String telegramKey;
    public String code;

    public int status;
    public int state;
    public int resultCode;
    public int statusCode;

    public int requestId;
    public int telegramId;
    public String message;
    public String content;

    public TelegramEvent() {
    }

    public TelegramEvent(String channel, int state, String message) {
        this.serverName = channel;
        this.channel = channel;
        this.type = channel;
        this.topic = channel;
        this.key = channel;
        this.serverType = channel;
        this.server = channel;
        this.serverId = channel;
        this.serverKey = channel;
        this.telegramKey = channel;
        this.code = channel;
        this.status = state;
        this.state = state;
        this.resultCode = state;
        this.statusCode = state;
        this.message = message;
        this.content = message;
    }

    public boolean isConnected() {
        return status == STATE_CONNECTED;
    }

    @Override
    public String toString() {
        return "TelegramEvent[" + channel + ", state=" + state + ", " + message + "]";
    }
}
