// Stand-in for androidx.viewpager.widget.PagerAdapter (AndroidX ViewPager). A subclass gives
// getCount and isViewFromObject, as in the library.
package androidx.viewpager.widget;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {

    public static final int POSITION_UNCHANGED = -1;
    public static final int POSITION_NONE = -2;

    private final DataSetObservable observable = new DataSetObservable();

    // ---- count ------------------------------------------------------------------------------

    public abstract int getCount();

    // ---- pages ------------------------------------------------------------------------------

    public Object instantiateItem(ViewGroup container, int position) {
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    public abstract boolean isViewFromObject(View view, Object object);

    public int getItemPosition(Object object) {
        return POSITION_UNCHANGED;
    }

    public CharSequence getPageTitle(int position) {
        return null;
    }

    public float getPageWidth(int position) {
        return 1.0f;
    }

    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    }

    public void startUpdate(ViewGroup container) {
    }

    public void finishUpdate(ViewGroup container) {
    }

    public Parcelable saveState() {
        return null;
    }

    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    // ---- observers --------------------------------------------------------------------------

    public void notifyDataSetChanged() {
        // Only observers registered through this adapter are told here; the library's PagerAdapter
        // also first notifies, through a separate internal observer, the ViewPager it is attached
        // to.
        observable.notifyChanged();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
