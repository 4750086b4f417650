// Stand-in for the shrunk b.e.e_2: AndroidX collection's LruCache under the name the first commit
// was compiled against (c evictAll, d get, e put). Built on the platform's android.util.LruCache.
package b.e;

public class e_2<K, V> extends android.util.LruCache<K, V> {

    public e_2(int maxSize) {
        super(maxSize);
    }

    /** Shrunk evictAll. */
    public final void c() {
        evictAll();
    }

    /** Shrunk get. */
    public final V d(K key) {
        return get(key);
    }

    /** Shrunk put. */
    public final V e(K key, V value) {
        return put(key, value);
    }
}
