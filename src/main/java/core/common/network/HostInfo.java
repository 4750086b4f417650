package core.common.network;

/** One server a connection type uses: its type ("S", "P", "p", ...) and address ("host:port"). */
public class HostInfo {
    public final String type;
    public final String address;

    public HostInfo(String type, String address) {
        this.type = type;
        this.address = address;
    }

    @Override
    public String toString() {
        return type + "=" + address;
    }
}
