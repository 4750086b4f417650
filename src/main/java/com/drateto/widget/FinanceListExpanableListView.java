/*
 * Splits each touch on an expandable list into horizontal or vertical once it moves past the touch
 * slop. Vertical moves and plain taps go to the list as usual. Horizontal drags and flings, and
 * the row under a tap or long press, go to every listener that is set: up to five listener
 * families, each with its own method names, all called from the same points. The same touch stream
 * also drives a pull-to-refresh at the top and a swipe over the name column that opens or closes a
 * left menu. `direction`, `downX` and `downY` are set on each down and read by the gesture
 * detector's callbacks. That detector exists only after one of the listener setters has run; until
 * then the list handles its touches as a plain ExpandableListView, apart from the pull and swipe
 * tracking.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.drateto.variable.object.STKItem;

/**
 * The expandable list of a quote-style table whose data columns scroll sideways. Vertical moves
 * scroll the list as usual; horizontal drags and flings are handed to the page's listener, which
 * moves the header and every row's data columns together. A tap on a row reports its group.
 */
public class FinanceListExpanableListView extends ExpandableListView {

    /**
     * Horizontal scrolling of the columns, with row taps. Every event has a default that does
     * nothing, so a page overrides the ones it uses (the quote lists and the option T table use
     * different ones: onTouchStart / onTouchDown, onTouchUp() / onTouchUp(x, y), ...).
     */
    public interface ScrollListener {
        default void onTouchStart(float xStart, float yStart) {
        }

        /**
         * dxConsumed is the rounded pixel distance of one move, positive when the finger moves
         * left, e.g. a move from x 300 to x 290 gives 10.
         */
        void onScroll(int dxConsumed);

        /**
         * The arguments follow the order of a scroller's fling call. Only velocityX varies; the
         * start is always 0, the x range is 0 to Integer.MAX_VALUE and the y values are all 0, so
         * the receiver has to clamp the result itself.
         */
        void onFling(int scrollX, int scrollY, int velocityX, int velocityY, int xMin, int xMax,
                     int yMin, int yMax, int fromX, int fromY);

        default void onStopFling(float velocityX, float velocityY) {
        }

        default void onTouchUp() {
        }

        default void onTouchCancel() {
        }

        /**
         * targetCode is the group's code when the adapter's group object is an STKItem, otherwise
         * null; a tap on a child row reports its parent group.
         */
        default void onItemClick(int groupPosition, String targetCode) {
        }

        default void onItemLongClick(int groupPosition, String targetCode) {
        }

        default void onRefresh() {
        }

        // the option T table's names
        default void onTouchDown(float x, float y) {
        }

        default void onTouchUp(float x, float y) {
        }

        default void onScrollStart() {
        }

        default void onScrollEnd() {
        }

        default void onGroupClick(int groupPosition, String code) {
        }

        default void onGroupLongClick(int groupPosition, String code) {
        }
    }

    /** The same events under the names of the newer pages. */
    public interface OnTouchScrollListener {
        void onDown(float x, float y);

        void onHorizontalScroll(int dx);

        void onFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
                     int minY, int maxY, int overX, int overY);

        void onTouchUp();

        /**
         * Called on each single tap up, before the tapped row is reported through onItemClick.
         */
        void onSingleTap(float x, float y);

        void onDoubleTap();

        void onItemClick(int position, String code);

        void onItemLongClick(int position, String code);

        void onTouchCancel();
    }

    /** The same events under the names of the cross-exchange table. */
    public interface GestureCallback {
        void onReset();

        void onGroupEvent(int groupPosition, String code);

        /**
         * Called only for taps that land on a child row; childPosition is the index within its
         * group, while code still comes from the group object.
         */
        void onChildEvent(int childPosition, String code);

        void onRelease();

        void onCancel();

        void onTap(float x, float y);

        void onFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
                     int minY, int maxY, int overX, int overY);

        void onScrollHorizontal(int dx);

        void onTouchDown(float x, float y);
    }

    /** The same events under the names of the option tables. */
    public interface SlideListener {
        void onScrollEnd();

        void onDown(float touchDownX, float touchDownY);

        void onSliding(int moveDistanceX);

        void onItemClick(int position, String code);

        void onItemLongClick(int position, String code);

        void onCancel();

        /**
         * Receives the position where the flung gesture began and is called just before onFling.
         */
        void onFlingStart(float touchDownX, float touchDownY);

        void onFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
                     int minY, int maxY, int overX, int overY);

        void onUp();
    }

    private SlideListener slideListener;

    /** The same events under the names of the warrant list. */
    public interface Callback {
        void onTouchCancel();

        /**
         * Called once per gesture, at the moment the direction is decided as horizontal.
         */
        void onScrollStart();

        void onItemSelected(int position, String code);

        void onItemLongPressed(int position, String code);

        void onScrollEnd();

        void onTouchDown(float x, float y);

        void onScrollBy(int distance);

        void onTouchUp(float x, float y);

        void onFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
                     int minY, int maxY, int overX, int overY);
    }

    private Callback callback;

    /** Hands the horizontal drags, flings and taps of the rows to a warrant list. */
    public void setCallback(Context context, Callback callback) {
        this.callback = callback;
        // The detector's callbacks read the listener fields when each event arrives, so one
        // detector serves every listener set so far. Rebuilding it here drops any gesture the
        // previous detector was tracking.
        buildDetector(context);
    }

    /** Hands the horizontal slides and flings of the rows to an option table. */
    public void init(Context context, SlideListener listener) {
        slideListener = listener;
        buildDetector(context);
    }

    private GestureCallback gestureCallback;
    private ScrollListener scrollListener;
    private OnTouchScrollListener touchScrollListener;
    private GestureDetector gestureDetector;
    private int touchSlop;
    /**
     * Where the last down was seen by onInterceptTouchEvent; used to decide the direction and as
     * the fallback start for onFlingStart.
     */
    private float downX;
    private float downY;
    /** 0 undecided, 1 horizontal (columns), 2 vertical (list). */
    private int direction;

    public FinanceListExpanableListView(Context context) {
        super(context);
        init(context);
    }

    public FinanceListExpanableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FinanceListExpanableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Only the slop is read here; the detector is built later by a listener setter.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setScrollListener(Context context, ScrollListener listener) {
        scrollListener = listener;
        // The context is used only to build the detector.
        buildDetector(context);
    }

    public void setGestureCallback(Context context, GestureCallback callback) {
        gestureCallback = callback;
        buildDetector(context);
    }

    public void setTouchScrollListener(Context context, OnTouchScrollListener listener) {
        touchScrollListener = listener;
        buildDetector(context);
    }

    private void buildDetector(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Drags count only once the gesture has been decided as horizontal. Before that,
                // and for vertical gestures, this returns false and the list scrolls itself.
                // Rounding drops the fraction of each step: a move of 2.4 px passes 2.
                if (direction == 1) {
                    int dx = Math.round(distanceX);
                    if (scrollListener != null) {
                        scrollListener.onScroll(dx);
                    }
                    if (touchScrollListener != null) {
                        touchScrollListener.onHorizontalScroll(dx);
                    }
                    if (gestureCallback != null) {
                        gestureCallback.onScrollHorizontal(dx);
                    }
                    if (slideListener != null) {
                        slideListener.onSliding(dx);
                    }
                    if (callback != null) {
                        callback.onScrollBy(dx);
                    }
                    return true;
                }
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (direction != 1) {
                    return false;
                }
                // The fling velocity is negated to match the sign of a drag's dx. A finger flung
                // left at -1200 px/s becomes 1200, so a scroller's fling moves the columns the
                // same way a drag would.
                int vx = -Math.round(velocityX);
                if (scrollListener != null) {
                    scrollListener.onFling(0, 0, vx, 0, 0, Integer.MAX_VALUE, 0, 0, 0, 0);
                }
                if (touchScrollListener != null) {
                    touchScrollListener.onFling(0, 0, vx, 0, 0, Integer.MAX_VALUE, 0, 0, 0, 0);
                }
                if (gestureCallback != null) {
                    gestureCallback.onFling(0, 0, vx, 0, 0, Integer.MAX_VALUE, 0, 0, 0, 0);
                }
                if (slideListener != null) {
                    // e1 can be null, in which case the down position recorded at intercept stands
                    // in for the gesture's start.
                    slideListener.onFlingStart(e1 != null ? e1.getX() : downX, e1 != null ? e1.getY() : downY);
                    slideListener.onFling(0, 0, vx, 0, 0, Integer.MAX_VALUE, 0, 0, 0, 0);
                }
                if (callback != null) {
                    callback.onFling(0, 0, vx, 0, 0, Integer.MAX_VALUE, 0, 0, 0, 0);
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (touchScrollListener != null) {
                    touchScrollListener.onSingleTap(e.getX(), e.getY());
                }
                if (gestureCallback != null) {
                    gestureCallback.onTap(e.getX(), e.getY());
                }
                // Returning false leaves the tap to the list as well, so its own click handling
                // still runs.
                reportRow(e, false);
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Fires while the finger is still held. The cancel copy sent from
                // onInterceptTouchEvent stops it once a row's view ends the touch.
                reportRow(e, true);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (touchScrollListener != null) {
                    touchScrollListener.onDoubleTap();
                }
                return false;
            }
        });
    }

    /** Tells the listeners the row under a tap or long press: its group and, for a quote row, the code. */
    private void reportRow(MotionEvent e, boolean longPress) {
        // pointToPosition gives -1 where no row is under the point. A flat position before the
        // headers' end or at a footer maps to the null packed type, so empty space, headers and
        // footers report nothing.
        long packed = getExpandableListPosition(pointToPosition((int) e.getX(), (int) e.getY()));
        if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_NULL) {
            return;
        }
        int group = getPackedPositionGroup(packed);
        Object item = getExpandableListAdapter().getGroup(group);
        // The code is read only from STKItem groups; any other adapter object reports null.
        String code = item instanceof STKItem ? ((STKItem) item).code : null;
        // ScrollListener is called under both of its naming sets, so a page can override either
        // pair.
        if (scrollListener != null) {
            if (longPress) {
                scrollListener.onItemLongClick(group, code);
                scrollListener.onGroupLongClick(group, code);
            } else {
                scrollListener.onItemClick(group, code);
                scrollListener.onGroupClick(group, code);
            }
        }
        if (touchScrollListener != null) {
            if (longPress) {
                touchScrollListener.onItemLongClick(group, code);
            } else {
                touchScrollListener.onItemClick(group, code);
            }
        }
        // The cross-exchange callback hears taps only, never long presses, and it tells child rows
        // apart from group rows.
        if (gestureCallback != null && !longPress) {
            if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD) {
                gestureCallback.onChildEvent(getPackedPositionChild(packed), code);
            } else {
                gestureCallback.onGroupEvent(group, code);
            }
        }
        if (slideListener != null) {
            if (longPress) {
                slideListener.onItemLongClick(group, code);
            } else {
                slideListener.onItemClick(group, code);
            }
        }
        if (callback != null) {
            if (longPress) {
                callback.onItemLongPressed(group, code);
            } else {
                callback.onItemSelected(group, code);
            }
        }
    }

    // ---------------------------------------------------------------- pull to refresh

    /**
     * Told about a pull down at the list's top: onPullDown with each step (scrollY is the step's
     * negative distance) and the header text, onRefresh when the pull went far enough and was
     * let go (the list is then refreshing until setRefreshingStatus(false)), onPullCancel when it
     * was let go short of that. The other calls report the list's layout changes.
     */
    public interface PullListener {
        void onPullDown(int scrollY, String text);

        void onRefresh(int pullDown, String text);

        void onPullCancel();

        void onFooterReset();

        void onHeaderReset();

        void onVisibilityChanged(int headerVisibility, int listVisibility, int headerTextVisibility,
                                 int loadVisibility, int quoteHeaderVisibility, int quoteTopStockTitleVisibility,
                                 int searchVisibility, int addButtonVisibility, int menuVisibility,
                                 int extraButtonVisibility);

        void onItemSizeChanged(float item, float subItem);

        void onModeChanged(int mode);

        void onItemScroll(float upItem, float bottomItem);
    }

    private PullListener pullListener;
    private boolean pullDownEnable;
    private boolean refreshingStatus;
    /**
     * Pixels. With the default of 200, a pull of 100 or more refreshes.
     */
    private int maxPullDownDistance = 200;
    private int columnNameWidth;
    private android.widget.RelativeLayout.LayoutParams pullDownHeaderParams;
    /**
     * -1 means the current touch did not start with the list at its top, so it cannot become a
     * pull.
     */
    private float pullStartY = -1;
    private float pullLastY;
    /**
     * The current pull distance, clamped to maxPullDownDistance; 0 when no pull is under way.
     */
    private int pulled;

    public void setPullListener(Context context, PullListener listener) {
        pullListener = listener;
    }

    public void setPullDownEnable(boolean enable) {
        pullDownEnable = enable;
    }

    /** The list refreshes (true) or is done refreshing (false); the header is reset when done. */
    public void setRefreshingStatus(boolean refreshing) {
        refreshingStatus = refreshing;
        // Until this is called with false, handlePull ignores every touch, so no second refresh
        // can start. Finishing also resets the header through onHeaderReset.
        if (!refreshing && pullListener != null) {
            pullListener.onHeaderReset();
        }
    }

    public boolean isRefreshing() {
        return refreshingStatus;
    }

    /** How far (px) a pull goes at most; a pull of half of it refreshes. */
    public void setMaxPullDownDistance(int distance) {
        // The value is clamped to at least 1. With 1 the half threshold is 0 by integer division,
        // so any downward pull refreshes; with 201 it is 100.
        maxPullDownDistance = Math.max(1, distance);
    }

    /** The pull-down header's layout params (the page sizes the header through them). */
    public void setPullDownHeaderLayoutParams(android.widget.RelativeLayout.LayoutParams params) {
        pullDownHeaderParams = params;
    }

    public android.widget.RelativeLayout.LayoutParams getPullDownHeaderLayoutParams() {
        return pullDownHeaderParams;
    }

    /** Width (px) of the list's name column. */
    public void setColumnNameWidth(int width) {
        columnNameWidth = width;
    }

    public int getColumnNameWidth() {
        return columnNameWidth;
    }

    /** Follows a pull down at the top; true while the touch is a pull. */
    private boolean handlePull(MotionEvent ev) {
        // This check runs on every event, so setting the refreshing flag mid-gesture ends the pull
        // tracking at once.
        if (!pullDownEnable || pullListener == null || refreshingStatus) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The list is at its top when item 0 is the first visible one and its top edge is
                // not above the list's top; an empty list counts as at the top.
                boolean atTop = getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
                pullStartY = atTop ? ev.getY() : -1;
                pullLastY = ev.getY();
                pulled = 0;
                // The down itself is never consumed, so rows and the detector still see it.
                return false;
            case MotionEvent.ACTION_MOVE:
                // A move that returns above the start point is no longer a pull. If the pull had
                // grown, it is cancelled, and pullLastY goes back to the start so the next
                // downward step counts from there.
                if (pullStartY < 0 || ev.getY() - pullStartY <= 0) {
                    if (pullStartY >= 0 && pulled > 0) {
                        pulled = 0;
                        pullLastY = pullStartY;
                        pullListener.onPullCancel();
                    }
                    return false;
                }
                // The step is the move since the last event and goes to onPullDown negated: a
                // downward move of 12 px passes -12. pulled is measured from the start, so a
                // finger 250 px below it with the default maximum gives 200.
                int step = (int) (ev.getY() - pullLastY);
                pullLastY = ev.getY();
                pulled = Math.min(maxPullDownDistance, (int) (ev.getY() - pullStartY));
                // The release prompt shows at half the maximum or more, the pull prompt below it:
                // with 200, a pull of 99 shows the pull prompt and 100 the release prompt.
                pullListener.onPullDown(-step, pulled >= maxPullDownDistance / 2 ? "放開以更新" : "下拉以更新");
                // The moves of a pull are consumed, so neither the detector nor the list's own
                // scrolling sees them.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // An up with no pull is left alone, so taps and ordinary scrolls end normally.
                if (pullStartY < 0 || pulled <= 0) {
                    pullStartY = -1;
                    return false;
                }
                pullStartY = -1;
                // Only an up at half the maximum or more refreshes; a cancel always ends as
                // onPullCancel. The flag is set before onRefresh so the listener already sees the
                // list as refreshing.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulled >= maxPullDownDistance / 2) {
                    refreshingStatus = true;
                    pullListener.onRefresh(pulled, "更新中…");
                } else {
                    pullListener.onPullCancel();
                }
                pulled = 0;
                // The up that ends a pull is consumed here, so onTouchEvent passes it neither to
                // the detector nor to the touch-up listeners.
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (gestureDetector == null) {
            // With no detector built, the list intercepts exactly as a plain ExpandableListView
            // would.
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Each gesture starts undecided; a decision never carries over from the previous
                // touch.
                direction = 0;
                // The detector sees the down here even when a row's own view goes on to take the
                // touch, so taps and long presses on such rows are still tracked.
                gestureDetector.onTouchEvent(ev);
                if (scrollListener != null) {
                    scrollListener.onTouchStart(downX, downY);
                    scrollListener.onTouchDown(downX, downY);
                }
                if (touchScrollListener != null) {
                    touchScrollListener.onDown(downX, downY);
                }
                if (gestureCallback != null) {
                    gestureCallback.onTouchDown(downX, downY);
                }
                if (slideListener != null) {
                    slideListener.onDown(downX, downY);
                }
                if (callback != null) {
                    callback.onTouchDown(downX, downY);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Intercepting once the gesture turns horizontal sends the rest of the touch to
                // onTouchEvent, and the row's view receives a cancel.
                if (decideDirection(ev)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // a row's own view took the touch: its end also ends the long press the detector waits for
                MotionEvent end = MotionEvent.obtain(ev);
                end.setAction(MotionEvent.ACTION_CANCEL);
                gestureDetector.onTouchEvent(end);
                // Only the copy is recycled; ev itself goes on to the superclass unchanged.
                end.recycle();
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * While the direction is undecided, a move past the touch slop decides it; true when it has
     * just become horizontal (the scroll listeners are told it starts).
     */
    private boolean decideDirection(MotionEvent ev) {
        // Once decided, the direction holds for the rest of the gesture, even if the finger later
        // turns. This method runs from both intercept and onTouchEvent, but onScrollStart is sent
        // only once.
        if (direction != 0) {
            return false;
        }
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        // Horizontal needs dx beyond the slop and larger than dy. With a slop of 8: dx 12 and dy 5
        // is horizontal; dx 5 and dy 12 is vertical; dx 12 and dy 12 is vertical, because dy also
        // passes the slop; dx 6 and dy 4 stays undecided.
        if (dx > touchSlop && dx > dy) {
            direction = 1;
            if (callback != null) {
                callback.onScrollStart();
            }
            if (scrollListener != null) {
                scrollListener.onScrollStart();
            }
            return true;
        } else if (dy > touchSlop) {
            direction = 2;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A pull takes precedence: the events it claims never reach the detector, the listeners or
        // the list's scrolling.
        if (handlePull(ev)) {
            return true;
        }
        if (gestureDetector != null) {
            if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // Moves reach this point without passing through intercept when no row view took
                // the touch, so the direction is also decided here.
                decideDirection(ev);
            }
            gestureDetector.onTouchEvent(ev);
            int action = ev.getActionMasked();
            // Every up that gets here is reported, whether or not the columns moved, and the
            // scroll listeners always hear onScrollEnd after it.
            if (action == MotionEvent.ACTION_UP) {
                if (scrollListener != null) {
                    scrollListener.onTouchUp();
                    scrollListener.onTouchUp(ev.getX(), ev.getY());
                    scrollListener.onScrollEnd();
                }
                if (touchScrollListener != null) {
                    touchScrollListener.onTouchUp();
                }
                if (gestureCallback != null) {
                    gestureCallback.onRelease();
                }
                if (slideListener != null) {
                    slideListener.onUp();
                    slideListener.onScrollEnd();
                }
                if (callback != null) {
                    callback.onTouchUp(ev.getX(), ev.getY());
                    callback.onScrollEnd();
                }
            } else if (action == MotionEvent.ACTION_CANCEL) {
                if (scrollListener != null) {
                    scrollListener.onTouchCancel();
                }
                if (touchScrollListener != null) {
                    touchScrollListener.onTouchCancel();
                }
                if (gestureCallback != null) {
                    gestureCallback.onCancel();
                }
                if (slideListener != null) {
                    slideListener.onCancel();
                }
                if (callback != null) {
                    callback.onTouchCancel();
                }
            }
            // While horizontal, the list itself gets none of the events, so it neither scrolls
            // vertically nor clicks the row.
            if (direction == 1) {
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }

    // ---------------------------------------------------------------- finance list (big quote)

    /**
     * The pull-to-refresh events of the list (onPullDown, onRefresh, onPullCancel as PullListener
     * has them) together with the touches and over-scrolls the big-quote list draws its header by.
     */
    public interface PullDownListener {
        void onPullDown(int deltaY, String message);

        void onRefresh(int height, String message);

        void onPullCancel();

        void onTouchDown(float downX, float downY);

        void onScrollHeight(int height);

        void onTouchUp();

        void onTouchMove(float screenX, float screenY);

        void onOverScroll(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                          int maxOverScrollX, int maxOverScrollY, int bottomHeight, int topHeight);

        void onScrollEnd();
    }

    private PullDownListener pullDownListener;

    /** Hands the pull-downs, touches and over-scrolls of the list to listener. */
    public void init(Context context, final PullDownListener listener) {
        // Kept apart from the pull adapter below because dispatchTouchEvent and overScrollBy call
        // it directly for touches and over-scrolls.
        pullDownListener = listener;
        // Replaces any pull listener set before. The pull events pass straight through; the layout
        // reports are turned into onScrollHeight or onScrollEnd.
        setPullListener(context, new PullListener() {
            @Override
            public void onPullDown(int scrollY, String text) {
                listener.onPullDown(scrollY, text);
            }

            @Override
            public void onRefresh(int pullDown, String text) {
                listener.onRefresh(pullDown, text);
            }

            @Override
            public void onPullCancel() {
                listener.onPullCancel();
            }

            @Override
            public void onFooterReset() {
                listener.onScrollEnd();
            }

            @Override
            public void onHeaderReset() {
                listener.onScrollHeight(0);
            }

            @Override
            public void onVisibilityChanged(int headerVisibility, int listVisibility, int headerTextVisibility,
                                            int loadVisibility, int quoteHeaderVisibility, int quoteTopStockTitleVisibility,
                                            int searchVisibility, int addButtonVisibility, int menuVisibility,
                                            int extraButtonVisibility) {
                // While the header is visible, the height reported is the current pull distance;
                // otherwise 0.
                listener.onScrollHeight(headerVisibility == VISIBLE ? pulled : 0);
            }

            @Override
            public void onItemSizeChanged(float item, float subItem) {
                listener.onScrollHeight(getHeight());
            }

            @Override
            public void onModeChanged(int mode) {
                listener.onScrollEnd();
            }

            @Override
            public void onItemScroll(float upItem, float bottomItem) {
                // The span between the two item positions, truncated to whole pixels.
                listener.onScrollHeight((int) (bottomItem - upItem));
            }
        });
    }

    /**
     * The viewpager list's events: the pull-to-refresh ones (onPull, onRefresh, onPullCancel), the
     * touches and scrolls, and a horizontal swipe over the name column opening (to the right) or
     * closing (to the left) the left menu.
     */
    public interface OnPullListener {
        void onOpenLeftMenu();

        void onCloseLeftMenu();

        void onPull(int top, String pullDownMessage);

        void onRefresh(int nowPosition, String pullDownMessage);

        void onPullCancel();

        void onTouchStart(float x, float y);

        void onPositionChanged(int position);

        void onTouchMove(float x, float y);

        void onMotion(int x1, int x2, int xv1, int xv2, int y1, int y2, int yv1, int yv2, int oldX, int oldY);
    }

    private OnPullListener onPullListener;
    private float swipeStartX = -1;
    private float swipeStartY;

    public void setOnPullListener(Context context, final OnPullListener listener) {
        onPullListener = listener;
        // The listeners chain as this page's listener, then a PullDownListener, then a
        // PullListener. Calling this replaces both of the earlier pull listeners.
        init(context, new PullDownListener() {
            @Override
            public void onPullDown(int deltaY, String message) {
                listener.onPull(deltaY, message);
            }

            @Override
            public void onRefresh(int height, String message) {
                listener.onRefresh(height, message);
            }

            @Override
            public void onPullCancel() {
                listener.onPullCancel();
            }

            @Override
            public void onTouchDown(float downX, float downY) {
                listener.onTouchStart(downX, downY);
            }

            @Override
            public void onScrollHeight(int height) {
                // The height is ignored; each scroll report becomes the first visible position.
                listener.onPositionChanged(getFirstVisiblePosition());
            }

            @Override
            public void onTouchUp() {
                listener.onPositionChanged(getFirstVisiblePosition());
            }

            @Override
            public void onTouchMove(float screenX, float screenY) {
                listener.onTouchMove(screenX, screenY);
            }

            @Override
            public void onOverScroll(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                     int maxOverScrollX, int maxOverScrollY, int bottomHeight, int topHeight) {
                listener.onMotion(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
                        maxOverScrollY, bottomHeight, topHeight);
            }

            @Override
            public void onScrollEnd() {
                listener.onPositionChanged(getFirstVisiblePosition());
            }
        });
    }

    /** A horizontal swipe that began on the name column opens or closes the left menu. */
    private void trackLeftMenuSwipe(MotionEvent ev) {
        // The swipe is tracked only for the viewpager list; with no listener set, this does
        // nothing.
        if (onPullListener == null) {
            return;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A swipe counts only if its down lands inside the name column; -1 marks a touch
                // that started on the data columns.
                swipeStartX = ev.getX() < columnNameWidth ? ev.getX() : -1;
                swipeStartY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (swipeStartX >= 0) {
                    float dx = ev.getX() - swipeStartX;
                    float dy = ev.getY() - swipeStartY;
                    // The swipe must run more than three slops sideways and more than twice its
                    // vertical drift. With a slop of 8: dx 30 and dy 10 counts (30 > 24 and 30 >
                    // 20), while dx 30 and dy 16 does not (30 < 32). A rightward swipe opens the
                    // menu, a leftward one closes it.
                    if (Math.abs(dx) > touchSlop * 3 && Math.abs(dx) > Math.abs(dy) * 2) {
                        if (dx > 0) {
                            onPullListener.onOpenLeftMenu();
                        } else {
                            onPullListener.onCloseLeftMenu();
                        }
                    }
                }
                swipeStartX = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                swipeStartX = -1;
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // This runs before intercept and before any row view, so a swipe is seen even when a row
        // or the list's own scrolling takes the touch.
        trackLeftMenuSwipe(ev);
        if (pullDownListener != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    pullDownListener.onTouchDown(ev.getX(), ev.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves are reported in screen coordinates, downs in the list's own
                    // coordinates.
                    pullDownListener.onTouchMove(ev.getRawX(), ev.getRawY());
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Up and cancel are reported alike, each as a touch-up followed by a scroll
                    // end.
                    pullDownListener.onTouchUp();
                    pullDownListener.onScrollEnd();
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        if (pullDownListener != null) {
            // The top of the first visible child and the bottom of the last one, or 0 when nothing
            // is laid out; they are passed as topHeight and bottomHeight.
            int top = getChildCount() > 0 ? getChildAt(0).getTop() : 0;
            int bottom = getChildCount() > 0 ? getChildAt(getChildCount() - 1).getBottom() : 0;
            pullDownListener.onOverScroll(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                    maxOverScrollX, maxOverScrollY, bottom, top);
        }
        // The listener is only told about the over-scroll; the list still over-scrolls exactly as
        // its superclass does.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }
}
