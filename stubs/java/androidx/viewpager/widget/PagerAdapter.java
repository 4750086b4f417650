// Stand-in for androidx.viewpager.widget.PagerAdapter (AndroidX ViewPager). The first commit names
// it also by its shrunk name androidx.viewpager.widget.a, which extends this class with nothing
// new; so each member carries both names. ViewPager calls the shrunk names (i, b, e, f, g, j, p,
// ...), which hand on to the plain ones; getCount/e and isViewFromObject/j call each other, so a
// subclass overrides either name of each (one of the two is required, as in the library).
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

    public int getCount() {
        return e();
    }

    /** Shrunk getCount. */
    public int e() {
        return getCount();
    }

    // ---- pages ------------------------------------------------------------------------------

    public Object instantiateItem(ViewGroup container, int position) {
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    /** Shrunk instantiateItem. */
    public Object i(ViewGroup container, int position) {
        return instantiateItem(container, position);
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    /** Shrunk destroyItem. */
    public void b(ViewGroup container, int position, Object object) {
        destroyItem(container, position, object);
    }

    public boolean isViewFromObject(View view, Object object) {
        return j(view, object);
    }

    /** Shrunk isViewFromObject. */
    public boolean j(View view, Object object) {
        return isViewFromObject(view, object);
    }

    public int getItemPosition(Object object) {
        return POSITION_UNCHANGED;
    }

    /** Shrunk getItemPosition. */
    public int f(Object object) {
        return getItemPosition(object);
    }

    public CharSequence getPageTitle(int position) {
        return null;
    }

    /** Shrunk getPageTitle. */
    public CharSequence g(int position) {
        return getPageTitle(position);
    }

    public float getPageWidth(int position) {
        return 1.0f;
    }

    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    }

    /** Shrunk setPrimaryItem. */
    public void p(ViewGroup container, int position, Object object) {
        setPrimaryItem(container, position, object);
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
        observable.notifyChanged();
    }

    /** Shrunk notifyDataSetChanged. */
    public void k() {
        notifyDataSetChanged();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
