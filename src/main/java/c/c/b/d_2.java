package c.c.b;

import com.drateto.network.http.HttpCallback;
import com.drateto.network.http.HttpResult;

/**
 * An HttpCallback under the shrunk names the forum's hot-topic page uses: b receives the answer
 * (as b_2), a a failure (code, message).
 */
public abstract class d_2 extends HttpCallback {

    public abstract void a(int code, String message);

    public abstract void b(b_2 result);

    @Override
    public void onResult(HttpResult result) {
        b(b_2.of(result));
    }

    @Override
    public void onError(int code, String message) {
        a(code, message);
    }
}
