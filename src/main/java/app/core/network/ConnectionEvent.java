package app.core.network;

import com.drateto.network.TelegramEvent;

/**
 * A server channel's state changed (connected, lost, failed): the TelegramEvent of the change,
 * under the name pages that reload on reconnection take it.
 */
public class ConnectionEvent extends TelegramEvent {

    public ConnectionEvent() {
    }

    /** The event's channel, state, status and message. */
    public static ConnectionEvent of(TelegramEvent event) {
        if (event == null) {
            return null;
        }
        if (event instanceof ConnectionEvent) {
            return (ConnectionEvent) event;
        }
        ConnectionEvent e = new ConnectionEvent();
        e.serverName = event.serverName;
        e.channel = event.channel;
        e.type = event.type;
        e.topic = event.topic;
        e.key = event.key;
        e.serverType = event.serverType;
        e.server = event.server;
        e.serverId = event.serverId;
        e.code = event.code;
        e.status = event.status;
        e.state = event.state;
        e.resultCode = event.resultCode;
        e.statusCode = event.statusCode;
        e.requestId = event.requestId;
        e.message = event.message;
        e.content = event.content;
        return e;
    }
}
