package c.c.b;

import com.drateto.network.http.HttpResult;

/**
 * An HTTP answer under the shrunk names the forum's hot-topic page uses: d the response text,
 * a the header rows ({name, value}, the token header first). The same answer as HttpResult.
 */
public class b_2 extends HttpResult {
    /** The response text (HttpResult.data). */
    public String d;
    /** The header rows (HttpResult.headers). */
    public String[][] a = new String[0][2];

    /** The answer r under these names. */
    public static b_2 of(HttpResult r) {
        b_2 result = new b_2();
        result.url = r.url;
        result.statusCode = r.statusCode;
        result.code = r.code;
        result.data = r.data;
        result.body = r.body;
        result.bytes = r.bytes;
        result.headers = r.headers;
        result.pairs = r.headers;
        result.table = r.headers;
        result.tag = r.tag;
        result.d = r.data;
        result.a = r.headers;
        return result;
    }
}
