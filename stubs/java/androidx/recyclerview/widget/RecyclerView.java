// Stand-in for androidx.recyclerview.widget.RecyclerView (AndroidX RecyclerView). A plain ViewGroup:
// on every data change it takes a holder for each item from the adapter (reusing the holders of the
// same view type it had before), binds it and adds its view; the layout manager places the item
// views one after another (LinearLayoutManager) or in span rows (GridLayoutManager), with the
// decorations' offsets. Content larger than the view scrolls by dragging and flinging (View scroll
// position), and scrollToPosition brings an item to the top.
package androidx.recyclerview.widget;

import android.content.Context;
import android.database.Observable;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecyclerView extends ViewGroup {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int NO_POSITION = -1;
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    // ---- nested types -------------------------------------------------------------------------

    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;
        int itemViewType;
        long itemId = NO_POSITION;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        /**
         * Both positions are the position of the last bind in this stub. The library can report
         * different adapter and layout positions while adapter changes wait for the next layout.
         */
        public final int getAdapterPosition() {
            return position;
        }

        public final int getLayoutPosition() {
            return position;
        }

        public final int getItemViewType() {
            return itemViewType;
        }

        public final long getItemId() {
            return itemId;
        }
    }

    public abstract static class AdapterDataObserver {
        public void onChanged() {
        }
    }

    static class AdapterDataObservable extends Observable<AdapterDataObserver> {
        void notifyChanged() {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onChanged();
            }
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private final AdapterDataObservable observable = new AdapterDataObservable();
        private boolean hasStableIds;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return NO_POSITION;
        }

        public void setHasStableIds(boolean hasStableIds) {
            this.hasStableIds = hasStableIds;
        }

        public final boolean hasStableIds() {
            return hasStableIds;
        }

        public final VH createViewHolder(ViewGroup parent, int viewType) {
            VH holder = onCreateViewHolder(parent, viewType);
            if (holder.itemView.getParent() != null) {
                throw new IllegalStateException("ViewHolder views must not be attached when created.");
            }
            holder.itemViewType = viewType;
            return holder;
        }

        public final void bindViewHolder(VH holder, int position) {
            holder.position = position;
            holder.itemId = hasStableIds ? getItemId(position) : NO_POSITION;
            onBindViewHolder(holder, position);
        }

        public final void notifyDataSetChanged() {
            observable.notifyChanged();
        }

        /**
         * Every item notification here rebuilds all holders with no animation. The library updates
         * only the affected range and animates the change.
         */
        public final void notifyItemChanged(int position) {
            observable.notifyChanged();
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount) {
            observable.notifyChanged();
        }

        public final void notifyItemInserted(int position) {
            observable.notifyChanged();
        }

        public final void notifyItemRemoved(int position) {
            observable.notifyChanged();
        }

        public final void notifyItemMoved(int fromPosition, int toPosition) {
            observable.notifyChanged();
        }

        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            observable.registerObserver(observer);
        }

        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            observable.unregisterObserver(observer);
        }
    }

    public static class State {
        int itemCount;

        public int getItemCount() {
            return itemCount;
        }
    }

    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }

        public void onDraw(Canvas c, RecyclerView parent, State state) {
        }

        public void onDrawOver(Canvas c, RecyclerView parent, State state) {
        }
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    /** Item change animations; this stand-in changes items without animating. */
    public abstract static class ItemAnimator {
    }

    public static class LayoutParams extends MarginLayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /** Places the item views. Subclasses: LinearLayoutManager, GridLayoutManager. */
    public abstract static class LayoutManager {
        RecyclerView recyclerView;

        public abstract LayoutParams generateDefaultLayoutParams();

        /** Lays the children out over the content area; returns the content extent {width, height}. */
        abstract int[] layoutChildren(int width, int height, boolean measureOnly);

        abstract boolean canScrollVertically();

        /**
         * Here the default is the opposite of vertical scrolling. The library's LayoutManager
         * returns false unless a subclass overrides it.
         */
        public boolean canScrollHorizontally() {
            return !canScrollVertically();
        }

        public int getChildCount() {
            return recyclerView == null ? 0 : recyclerView.getChildCount();
        }

        public View getChildAt(int index) {
            return recyclerView == null ? null : recyclerView.getChildAt(index);
        }

        public int getItemCount() {
            return recyclerView == null || recyclerView.adapter == null ? 0 : recyclerView.adapter.getItemCount();
        }

        public void scrollToPosition(int position) {
            if (recyclerView != null) {
                recyclerView.scrollToPositionWithOffset(position, 0);
            }
        }
    }

    // ---- state --------------------------------------------------------------------------------

    private Adapter adapter;
    private LayoutManager layoutManager;
    private final ArrayList<ItemDecoration> decorations = new ArrayList<>();
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private final ArrayList<ViewHolder> holders = new ArrayList<>();
    private final Map<View, ViewHolder> holderByView = new HashMap<>();
    private final State state = new State();
    private boolean hasFixedSize;
    /**
     * Starts as null and is never used in this stub. The library starts with a DefaultItemAnimator
     * and animates item changes with it.
     */
    private ItemAnimator itemAnimator;
    private int pendingScrollPosition = NO_POSITION;
    private int pendingScrollOffset;
    private int contentWidth;
    private int contentHeight;
    private int scrollState = SCROLL_STATE_IDLE;

    private final OverScroller flinger;
    private final int touchSlop;
    private final int minFling;
    private final int maxFling;
    private VelocityTracker velocityTracker;
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;
    private boolean dragging;

    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity();
        maxFling = vc.getScaledMaximumFlingVelocity();
        flinger = new OverScroller(context);
        setWillNotDraw(false);
    }

    // ---- adapter and layout manager -----------------------------------------------------------

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(observer);
        }
        this.adapter = adapter;
        removeAllViews();
        holders.clear();
        holderByView.clear();
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        scrollTo(0, 0);
        rebuild();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setLayoutManager(LayoutManager layout) {
        if (layoutManager != null) {
            layoutManager.recyclerView = null;
        }
        layoutManager = layout;
        if (layout != null) {
            layout.recyclerView = this;
        }
        rebuild();
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    /**
     * The flag is stored but never changes layout here. The library uses it to avoid a full
     * relayout when item changes arrive.
     */
    public void setHasFixedSize(boolean hasFixedSize) {
        this.hasFixedSize = hasFixedSize;
    }

    public boolean hasFixedSize() {
        return hasFixedSize;
    }

    public void setItemAnimator(ItemAnimator animator) {
        this.itemAnimator = animator;
    }

    public ItemAnimator getItemAnimator() {
        return itemAnimator;
    }

    /** Builds the item views again from the adapter, reusing holders of the same view type. */
    void rebuild() {
        // Creates, binds and attaches a view for every adapter item, not only for the visible ones
        // as the library does. Every item is therefore bound at once.
        Map<Integer, List<ViewHolder>> pool = new HashMap<>();
        for (ViewHolder h : holders) {
            pool.computeIfAbsent(h.itemViewType, t -> new ArrayList<>()).add(h);
        }
        removeAllViews();
        holders.clear();
        holderByView.clear();
        if (adapter == null || layoutManager == null) {
            requestLayout();
            return;
        }
        int count = adapter.getItemCount();
        state.itemCount = count;
        for (int pos = 0; pos < count; pos++) {
            int type = adapter.getItemViewType(pos);
            List<ViewHolder> free = pool.get(type);
            ViewHolder h = free != null && !free.isEmpty() ? free.remove(free.size() - 1) : adapter.createViewHolder(this, type);
            h.itemViewType = type;
            adapter.bindViewHolder(h, pos);
            ViewGroup.LayoutParams lp = h.itemView.getLayoutParams();
            if (lp == null) {
                lp = layoutManager.generateDefaultLayoutParams();
            } else if (!(lp instanceof LayoutParams)) {
                lp = new LayoutParams(lp);
            }
            addView(h.itemView, lp);
            holders.add(h);
            holderByView.put(h.itemView, h);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return layoutManager != null ? layoutManager.generateDefaultLayoutParams()
                : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    // ---- decorations and listeners ------------------------------------------------------------

    public void addItemDecoration(ItemDecoration decor) {
        decorations.add(decor);
        requestLayout();
    }

    public void removeItemDecoration(ItemDecoration decor) {
        decorations.remove(decor);
        requestLayout();
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void removeOnScrollListener(OnScrollListener listener) {
        scrollListeners.remove(listener);
    }

    /** The decoration offsets of one item view. */
    Rect decorInsets(View child) {
        Rect total = new Rect();
        Rect tmp = new Rect();
        for (ItemDecoration d : decorations) {
            tmp.set(0, 0, 0, 0);
            d.getItemOffsets(tmp, child, this, state);
            total.left += tmp.left;
            total.top += tmp.top;
            total.right += tmp.right;
            total.bottom += tmp.bottom;
        }
        return total;
    }

    // ---- positions ----------------------------------------------------------------------------

    public ViewHolder getChildViewHolder(View child) {
        return holderByView.get(child);
    }

    public int getChildAdapterPosition(View child) {
        ViewHolder h = holderByView.get(child);
        return h == null ? NO_POSITION : h.position;
    }

    public int getChildLayoutPosition(View child) {
        return getChildAdapterPosition(child);
    }

    /**
     * Returns a holder for any position in the adapter, since every item is attached here. The
     * library returns null for items that are not laid out.
     */
    public ViewHolder findViewHolderForAdapterPosition(int position) {
        return position >= 0 && position < holders.size() ? holders.get(position) : null;
    }

    /** The first item whose view reaches into the visible area, or NO_POSITION. */
    int firstVisiblePosition() {
        boolean vertical = layoutManager == null || layoutManager.canScrollVertically();
        for (ViewHolder h : holders) {
            View v = h.itemView;
            if (vertical ? v.getBottom() > getScrollY() : v.getRight() > getScrollX()) {
                return h.position;
            }
        }
        return NO_POSITION;
    }

    int lastVisiblePosition() {
        boolean vertical = layoutManager == null || layoutManager.canScrollVertically();
        int last = NO_POSITION;
        for (ViewHolder h : holders) {
            View v = h.itemView;
            if (vertical ? v.getTop() < getScrollY() + getHeight() : v.getLeft() < getScrollX() + getWidth()) {
                last = h.position;
            }
        }
        return last;
    }

    // ---- measure and layout -------------------------------------------------------------------

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (layoutManager == null) {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                    getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
            return;
        }
        int widthMode = MeasureSpec.getMode(widthSpec);
        int heightMode = MeasureSpec.getMode(heightSpec);
        int width = MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getSize(heightSpec);
        int innerW = widthMode == MeasureSpec.UNSPECIFIED ? -1 : width - getPaddingLeft() - getPaddingRight();
        int innerH = heightMode == MeasureSpec.UNSPECIFIED ? -1 : height - getPaddingTop() - getPaddingBottom();
        int[] extent = layoutManager.layoutChildren(innerW, innerH, true);
        if (widthMode != MeasureSpec.EXACTLY) {
            int wanted = extent[0] + getPaddingLeft() + getPaddingRight();
            width = widthMode == MeasureSpec.AT_MOST ? Math.min(wanted, width) : wanted;
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            int wanted = extent[1] + getPaddingTop() + getPaddingBottom();
            height = heightMode == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
        }
        setMeasuredDimension(Math.max(width, getSuggestedMinimumWidth()), Math.max(height, getSuggestedMinimumHeight()));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (layoutManager == null) {
            return;
        }
        int innerW = r - l - getPaddingLeft() - getPaddingRight();
        int innerH = b - t - getPaddingTop() - getPaddingBottom();
        int[] extent = layoutManager.layoutChildren(innerW, innerH, false);
        contentWidth = extent[0];
        contentHeight = extent[1];
        if (pendingScrollPosition != NO_POSITION) {
            int pos = pendingScrollPosition;
            pendingScrollPosition = NO_POSITION;
            applyScrollToPosition(pos, pendingScrollOffset);
        } else {
            scrollTo(clampX(getScrollX()), clampY(getScrollY()));
        }
    }

    private int maxScrollX() {
        return Math.max(0, contentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    private int maxScrollY() {
        return Math.max(0, contentHeight - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    private int clampX(int x) {
        return Math.max(0, Math.min(x, maxScrollX()));
    }

    private int clampY(int y) {
        return Math.max(0, Math.min(y, maxScrollY()));
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        for (ItemDecoration d : decorations) {
            d.onDraw(c, this, state);
        }
    }

    @Override
    public void draw(Canvas c) {
        super.draw(c);
        for (ItemDecoration d : decorations) {
            d.onDrawOver(c, this, state);
        }
    }

    // ---- scrolling ----------------------------------------------------------------------------

    public void scrollToPosition(int position) {
        scrollToPositionWithOffset(position, 0);
    }

    void scrollToPositionWithOffset(int position, int offset) {
        if (isLaidOut() && !isLayoutRequested()) {
            applyScrollToPosition(position, offset);
        } else {
            pendingScrollPosition = position;
            pendingScrollOffset = offset;
        }
    }

    private void applyScrollToPosition(int position, int offset) {
        if (position < 0 || position >= holders.size()) {
            return;
        }
        View v = holders.get(position).itemView;
        int oldX = getScrollX();
        int oldY = getScrollY();
        if (layoutManager == null || layoutManager.canScrollVertically()) {
            scrollTo(getScrollX(), clampY(v.getTop() - getPaddingTop() - offset));
        } else {
            scrollTo(clampX(v.getLeft() - getPaddingLeft() - offset), getScrollY());
        }
        dispatchScrolled(getScrollX() - oldX, getScrollY() - oldY);
    }

    /**
     * Jumps at once in this stub. The library animates the scroll through the layout manager's
     * smooth scroller.
     */
    public void smoothScrollToPosition(int position) {
        scrollToPosition(position);
    }

    /**
     * Moves the View scroll position here. The library keeps scrollX and scrollY at zero and
     * scrolls by offsetting the child views through the layout manager.
     */
    @Override
    public void scrollBy(int x, int y) {
        int oldX = getScrollX();
        int oldY = getScrollY();
        scrollTo(clampX(oldX + x), clampY(oldY + y));
        dispatchScrolled(getScrollX() - oldX, getScrollY() - oldY);
    }

    private void dispatchScrolled(int dx, int dy) {
        if (dx == 0 && dy == 0) {
            return;
        }
        for (OnScrollListener l : new ArrayList<>(scrollListeners)) {
            l.onScrolled(this, dx, dy);
        }
    }

    private void setScrollState(int newState) {
        if (scrollState == newState) {
            return;
        }
        scrollState = newState;
        for (OnScrollListener l : new ArrayList<>(scrollListeners)) {
            l.onScrollStateChanged(this, newState);
        }
    }

    public int getScrollState() {
        return scrollState;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return layoutManager != null && layoutManager.canScrollVertically()
                && (direction < 0 ? getScrollY() > 0 : getScrollY() < maxScrollY());
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return layoutManager != null && layoutManager.canScrollHorizontally()
                && (direction < 0 ? getScrollX() > 0 : getScrollX() < maxScrollX());
    }

    @Override
    public void computeScroll() {
        if (flinger.computeScrollOffset()) {
            int oldX = getScrollX();
            int oldY = getScrollY();
            scrollTo(clampX(flinger.getCurrX()), clampY(flinger.getCurrY()));
            dispatchScrolled(getScrollX() - oldX, getScrollY() - oldY);
            postInvalidateOnAnimation();
        } else if (scrollState == SCROLL_STATE_SETTLING) {
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                dragging = false;
                if (!flinger.isFinished()) {
                    flinger.abortAnimation();
                    dragging = true;
                    setScrollState(SCROLL_STATE_DRAGGING);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && passedSlop(ev)) {
                    dragging = true;
                    lastX = ev.getX();
                    lastY = ev.getY();
                    setScrollState(SCROLL_STATE_DRAGGING);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    private boolean passedSlop(MotionEvent ev) {
        if (layoutManager == null) {
            return false;
        }
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        return layoutManager.canScrollVertically() ? dy > touchSlop && dy > dx && maxScrollY() > 0
                : dx > touchSlop && dx > dy && maxScrollX() > 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (layoutManager == null) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                flinger.abortAnimation();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && passedSlop(ev)) {
                    dragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    setScrollState(SCROLL_STATE_DRAGGING);
                }
                if (dragging) {
                    int dx = (int) (lastX - ev.getX());
                    int dy = (int) (lastY - ev.getY());
                    if (layoutManager.canScrollVertically()) {
                        scrollBy(0, dy);
                    } else {
                        scrollBy(dx, 0);
                    }
                }
                lastX = ev.getX();
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFling);
                    int vx = (int) -velocityTracker.getXVelocity();
                    int vy = (int) -velocityTracker.getYVelocity();
                    boolean vertical = layoutManager.canScrollVertically();
                    if (Math.abs(vertical ? vy : vx) > minFling) {
                        flinger.fling(getScrollX(), getScrollY(), vertical ? 0 : vx, vertical ? vy : 0,
                                0, maxScrollX(), 0, maxScrollY());
                        setScrollState(SCROLL_STATE_SETTLING);
                        postInvalidateOnAnimation();
                    } else {
                        setScrollState(SCROLL_STATE_IDLE);
                    }
                }
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    setScrollState(SCROLL_STATE_IDLE);
                }
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                return true;
            default:
                return true;
        }
    }
}
