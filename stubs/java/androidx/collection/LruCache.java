// Stand-in for androidx.collection.LruCache (AndroidX collection): the platform
// android.util.LruCache, which has the same contract.
package androidx.collection;

public class LruCache<K, V> extends android.util.LruCache<K, V> {

    public LruCache(int maxSize) {
        super(maxSize);
    }
}
