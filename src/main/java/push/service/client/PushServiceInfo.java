package push.service.client;

/**
 * One service of the push client: a server channel the app keeps open for pushes. id is the
 * channel; aliasId, when set, is the channel the service's state is kept under; name is shown.
 */
public class PushServiceInfo {

    public final String id;
    public final String aliasId;
    public final String name;

    public PushServiceInfo(String id, String aliasId, String name) {
        this.id = id;
        this.aliasId = aliasId;
        this.name = name;
    }
}
