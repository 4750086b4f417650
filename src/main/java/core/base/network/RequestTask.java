package core.base.network;

import com.drateto.network.http.HttpRequest;
import com.drateto.network.http.HttpTask;

/**
 * One HTTP request for NetworkClient to send: an HttpTask under the name the agreement pages use.
 */
public class RequestTask extends HttpTask {

    public RequestTask(HttpRequest request) {
        super(request);
    }
}
