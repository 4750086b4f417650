package lib.network.core;

import com.drateto.network.TelegramEvent;

/**
 * A server channel's state change as the watch list receives it (BaseFragment hands every
 * TelegramEvent on as one): state 0 connected, anything else not.
 */
public class NetworkStatusEvent extends TelegramEvent {

    public NetworkStatusEvent(TelegramEvent event) {
        super(event == null ? "" : event.channel, event == null ? -1 : event.state, event == null ? "" : event.message);
    }
}
