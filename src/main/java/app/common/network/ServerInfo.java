package app.common.network;

/**
 * One server the app keeps a connection to: its channel id and its name.
 */
public class ServerInfo {

    public final String id;
    public final String name;

    public ServerInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
