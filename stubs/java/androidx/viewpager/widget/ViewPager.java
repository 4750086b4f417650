// Stand-in for androidx.viewpager.widget.ViewPager (AndroidX ViewPager). A plain ViewGroup: the
// adapter's pages around the current one (offscreen page limit) are instantiated as children (from
// the pager's first measure on, again after setAdapter, the current page first, as the library's
// pager does), each laid out one pager width to the side of the current page, so the current page
// fills the pager. Its saved view state keeps the current page (and the adapter's state), which a
// rebuilt view gets back as the library's pager does. A horizontal drag moves the pages with the
// finger; letting go past a third of the width (or with a fling) turns to the next or previous page.
// No scroll animation.
package androidx.viewpager.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends ViewGroup {

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    /**
     * The callbacks have empty defaults in this stub, so a listener may implement only some of
     * them. In the library all three are abstract, and SimpleOnPageChangeListener supplies the
     * empty ones.
     */
    public interface OnPageChangeListener {
        default void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        default void onPageSelected(int position) {
        }

        default void onPageScrollStateChanged(int state) {
        }
    }

    public static class SimpleOnPageChangeListener implements OnPageChangeListener {
    }

    private static final class ItemInfo {
        Object object;
        int position;
    }

    private PagerAdapter adapter;
    private final ArrayList<ItemInfo> items = new ArrayList<>();
    private int curItem;
    private int offscreenPageLimit = 1;
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private OnPageChangeListener onPageChangeListener;
    private DataSetObserver observer;
    private int scrollState = SCROLL_STATE_IDLE;
    /** Until its first layout (again after setAdapter) the pager makes no pages but in measure. */
    private boolean firstLayout = true;
    private boolean measuring;
    /** A saved page (and adapter state) restored before the adapter came, for setAdapter. */
    private int restoredCurItem = -1;
    private Parcelable restoredAdapterState;

    private final int touchSlop;
    private final int minFlingVelocity;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;
    private int dragOffset;
    private VelocityTracker velocityTracker;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
    }

    // ---- adapter ------------------------------------------------------------------------------

    public void setAdapter(PagerAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
            adapter.startUpdate(this);
            for (ItemInfo ii : items) {
                adapter.destroyItem(this, ii.position, ii.object);
            }
            adapter.finishUpdate(this);
            items.clear();
            removeAllViews();
        }
        adapter = newAdapter;
        curItem = 0;
        firstLayout = true;
        if (adapter != null) {
            if (observer == null) {
                observer = new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        dataSetChanged();
                    }

                    @Override
                    public void onInvalidated() {
                        dataSetChanged();
                    }
                };
            }
            adapter.registerDataSetObserver(observer);
            if (restoredCurItem >= 0) {
                adapter.restoreState(restoredAdapterState, getClass().getClassLoader());
                setCurrentItem(restoredCurItem, false);
                restoredCurItem = -1;
                restoredAdapterState = null;
            }
            populate();
        }
        requestLayout();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    void dataSetChanged() {
        int count = adapter.getCount();
        boolean updating = false;
        int newCurItem = curItem;
        for (int i = 0; i < items.size(); i++) {
            ItemInfo ii = items.get(i);
            int newPos = adapter.getItemPosition(ii.object);
            if (newPos == PagerAdapter.POSITION_UNCHANGED) {
                continue;
            }
            if (!updating) {
                adapter.startUpdate(this);
                updating = true;
            }
            if (newPos == PagerAdapter.POSITION_NONE) {
                items.remove(i);
                i--;
                adapter.destroyItem(this, ii.position, ii.object);
                if (curItem == ii.position) {
                    newCurItem = Math.max(0, Math.min(curItem, count - 1));
                }
                continue;
            }
            if (ii.position != newPos) {
                if (ii.position == curItem) {
                    newCurItem = newPos;
                }
                ii.position = newPos;
            }
        }
        if (updating) {
            adapter.finishUpdate(this);
        }
        curItem = count == 0 ? 0 : Math.max(0, Math.min(newCurItem, count - 1));
        populate();
        requestLayout();
    }

    /** Makes the pages within the offscreen limit of the current one exist, and drops the rest. */
    void populate() {
        if (adapter == null || (firstLayout && !measuring)) {
            return;
        }
        int count = adapter.getCount();
        adapter.startUpdate(this);
        int start = Math.max(0, curItem - offscreenPageLimit);
        int end = Math.min(count - 1, curItem + offscreenPageLimit);
        for (int i = items.size() - 1; i >= 0; i--) {
            ItemInfo ii = items.get(i);
            if (ii.position < start || ii.position > end || ii.position >= count) {
                items.remove(i);
                adapter.destroyItem(this, ii.position, ii.object);
            }
        }
        // the current page first, then the others, as the library's pager adds them
        for (int k = 0; k <= end - start; k++) {
            int pos = k == 0 ? curItem : (start + k - 1 < curItem ? start + k - 1 : start + k);
            if (infoForPosition(pos) == null) {
                ItemInfo ii = new ItemInfo();
                ii.position = pos;
                ii.object = adapter.instantiateItem(this, pos);
                items.add(ii);
            }
        }
        ItemInfo cur = infoForPosition(curItem);
        adapter.setPrimaryItem(this, curItem, cur != null ? cur.object : null);
        adapter.finishUpdate(this);
        requestLayout();
        invalidate();
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : items) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    private ItemInfo infoForChild(View child) {
        if (adapter == null) {
            return null;
        }
        for (ItemInfo ii : items) {
            if (adapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    // ---- current item -------------------------------------------------------------------------

    public int getCurrentItem() {
        return curItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    /**
     * With smoothScroll true this still jumps at once, while the library animates the move. The
     * stub also reports onPageScrolled when the item is unchanged; the library returns without
     * callbacks once its pages exist.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        int count = adapter.getCount();
        item = Math.max(0, Math.min(item, count - 1));
        boolean changed = item != curItem;
        curItem = item;
        populate();
        // A page change settles onto the new page and then comes to rest, as the scroll does
        if (changed) {
            setScrollState(SCROLL_STATE_SETTLING);
            for (OnPageChangeListener l : new ArrayList<>(listeners)) {
                l.onPageSelected(item);
            }
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageSelected(item);
            }
        }
        dispatchScrolled(item, 0f, 0);
        setScrollState(SCROLL_STATE_IDLE);
    }

    public int getOffscreenPageLimit() {
        return offscreenPageLimit;
    }

    public void setOffscreenPageLimit(int limit) {
        if (limit < 1) {
            limit = 1;
        }
        if (limit != offscreenPageLimit) {
            offscreenPageLimit = limit;
            populate();
        }
    }

    // ---- saved state --------------------------------------------------------------------------

    /** The pager's saved view state: its current page and its adapter's own state. */
    public static class SavedState extends BaseSavedState {
        int position;
        Parcelable adapterState;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in, ClassLoader loader) {
            super(in, loader);
            position = in.readInt();
            adapterState = in.readParcelable(loader != null ? loader : getClass().getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(position);
            out.writeParcelable(adapterState, flags);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.ClassLoaderCreator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in, ClassLoader loader) {
                return new SavedState(in, loader);
            }

            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in, null);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState ss = new SavedState(super.onSaveInstanceState());
        ss.position = curItem;
        if (adapter != null) {
            ss.adapterState = adapter.saveState();
        }
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        if (adapter != null) {
            adapter.restoreState(ss.adapterState, getClass().getClassLoader());
            setCurrentItem(ss.position, false);
        } else {
            restoredCurItem = ss.position;
            restoredAdapterState = ss.adapterState;
        }
    }

    // ---- listeners ----------------------------------------------------------------------------

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        listeners.remove(listener);
    }

    public void clearOnPageChangeListeners() {
        listeners.clear();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        onPageChangeListener = listener;
    }

    private void dispatchScrolled(int position, float offset, int offsetPixels) {
        for (OnPageChangeListener l : new ArrayList<>(listeners)) {
            l.onPageScrolled(position, offset, offsetPixels);
        }
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrolled(position, offset, offsetPixels);
        }
    }

    private void setScrollState(int state) {
        if (scrollState == state) {
            return;
        }
        scrollState = state;
        for (OnPageChangeListener l : new ArrayList<>(listeners)) {
            l.onPageScrollStateChanged(state);
        }
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrollStateChanged(state);
        }
    }

    // ---- measure and layout -------------------------------------------------------------------

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (firstLayout) {
            measuring = true;
            populate();
            measuring = false;
        }
        // When the height spec is not EXACTLY, the height here follows the tallest page. The
        // library's pager takes its default size for both dimensions, so wrap_content does not
        // follow its pages.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        int childWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int childHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        int maxChildHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int hSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                    ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    : MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
            child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY), hSpec);
            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int wanted = maxChildHeight + getPaddingTop() + getPaddingBottom();
            height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST
                    ? Math.min(wanted, MeasureSpec.getSize(heightMeasureSpec)) : wanted;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Places each page relative to the current one, plus the drag offset, and leaves scrollX
        // at zero. The library lays its pages out side by side and scrolls the pager itself.
        int width = r - l;
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            ItemInfo ii = infoForChild(child);
            int offset = ii == null ? 0 : (ii.position - curItem) * width;
            int childLeft = left + offset + dragOffset;
            child.layout(childLeft, top, childLeft + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        firstLayout = false;
    }

    // ---- swiping ------------------------------------------------------------------------------

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && canPage(dx)) {
                    startDrag(ev);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    float dx = ev.getX() - downX;
                    if (Math.abs(dx) > touchSlop && canPage(dx)) {
                        startDrag(ev);
                    }
                }
                if (dragging) {
                    lastX = ev.getX();
                    dragOffset = (int) (lastX - downX);
                    int width = Math.max(1, getWidth());
                    int count = adapter.getCount();
                    // No pulling past the first or last page.
                    if (curItem == 0 && dragOffset > 0 || curItem == count - 1 && dragOffset < 0) {
                        // The drag stops flat at either end in this stub. The library shows an
                        // edge effect there.
                        dragOffset = 0;
                    }
                    requestLayout();
                    int position = dragOffset > 0 ? curItem - 1 : curItem;
                    float fraction = dragOffset > 0 ? 1f - dragOffset / (float) width : -dragOffset / (float) width;
                    int pixels = dragOffset > 0 ? width - dragOffset : -dragOffset;
                    dispatchScrolled(position, fraction, pixels);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float vx = velocityTracker.getXVelocity();
                    int width = Math.max(1, getWidth());
                    int target = curItem;
                    boolean fling = Math.abs(vx) > minFlingVelocity && Math.abs(dragOffset) > touchSlop;
                    // Here a turn needs a third of the width or a fling, and the new page appears
                    // with no settle animation. The library weighs the page offset together with
                    // fling velocity and distance, and animates the settle.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP
                            && (Math.abs(dragOffset) > width / 3 || fling) && dragOffset != 0) {
                        target = dragOffset < 0 ? curItem + 1 : curItem - 1;
                    }
                    dragOffset = 0;
                    dragging = false;
                    setScrollState(SCROLL_STATE_SETTLING);
                    setCurrentItem(target, true);
                    setScrollState(SCROLL_STATE_IDLE);
                    requestLayout();
                }
                velocityTracker.recycle();
                velocityTracker = null;
                return true;
            default:
                return true;
        }
    }

    private boolean canPage(float dx) {
        if (adapter == null) {
            return false;
        }
        return dx < 0 ? curItem < adapter.getCount() - 1 : curItem > 0;
    }

    private void startDrag(MotionEvent ev) {
        dragging = true;
        downX = ev.getX();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        setScrollState(SCROLL_STATE_DRAGGING);
    }
}
