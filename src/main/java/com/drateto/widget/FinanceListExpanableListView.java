package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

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

        void onScroll(int dxConsumed);

        void onFling(int scrollX, int scrollY, int velocityX, int velocityY, int xMin, int xMax,
                     int yMin, int yMax, int fromX, int fromY);

        default void onStopFling(float velocityX, float velocityY) {
        }

        default void onTouchUp() {
        }

        default void onTouchCancel() {
        }

        default void onItemClick(int groupPosition, String targetCode) {
        }

        default void onItemLongClick(int groupPosition, String targetCode) {
        }

        default void onRefresh() {
        }

        // the option T table's names (part "options")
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

        void onChildEvent(int childPosition, String code);

        void onRelease();

        void onCancel();

        void onTap(float x, float y);

        void onFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
                     int minY, int maxY, int overX, int overY);

        void onScrollHorizontal(int dx);

        void onTouchDown(float x, float y);
    }

    /** The same events under the names of the option tables (part "options"). */
    public interface SlideListener {
        void onScrollEnd();

        void onDown(float touchDownX, float touchDownY);

        void onSliding(int moveDistanceX);

        void onItemClick(int position, String code);

        void onItemLongClick(int position, String code);

        void onCancel();

        void onFlingStart(float touchDownX, float touchDownY);

        void onFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
                     int minY, int maxY, int overX, int overY);

        void onUp();
    }

    private SlideListener slideListener;

    /** The same events under the names of the warrant list (part "options"). */
    public interface Callback {
        void onTouchCancel();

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
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setScrollListener(Context context, ScrollListener listener) {
        scrollListener = listener;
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
                return false;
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

    // ---------------------------------------------------------------- pull to refresh (part "news")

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
    private int maxPullDownDistance = 200;
    private int columnNameWidth;
    private android.widget.RelativeLayout.LayoutParams pullDownHeaderParams;
    private float pullStartY = -1;
    private float pullLastY;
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
        if (!refreshing && pullListener != null) {
            pullListener.onHeaderReset();
        }
    }

    public boolean isRefreshing() {
        return refreshingStatus;
    }

    /** How far (px) a pull goes at most; a pull of half of it refreshes. */
    public void setMaxPullDownDistance(int distance) {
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
        if (!pullDownEnable || pullListener == null || refreshingStatus) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                boolean atTop = getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
                pullStartY = atTop ? ev.getY() : -1;
                pullLastY = ev.getY();
                pulled = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (pullStartY < 0 || ev.getY() - pullStartY <= 0) {
                    return false;
                }
                int step = (int) (ev.getY() - pullLastY);
                pullLastY = ev.getY();
                pulled = Math.min(maxPullDownDistance, (int) (ev.getY() - pullStartY));
                pullListener.onPullDown(-step, pulled >= maxPullDownDistance / 2 ? "放開以更新" : "下拉以更新");
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pullStartY < 0 || pulled <= 0) {
                    pullStartY = -1;
                    return false;
                }
                pullStartY = -1;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulled >= maxPullDownDistance / 2) {
                    refreshingStatus = true;
                    pullListener.onRefresh(pulled, "更新中…");
                } else {
                    pullListener.onPullCancel();
                }
                pulled = 0;
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (gestureDetector == null) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                direction = 0;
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
                if (direction == 0) {
                    float dx = Math.abs(ev.getX() - downX);
                    float dy = Math.abs(ev.getY() - downY);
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
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (handlePull(ev)) {
            return true;
        }
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
            int action = ev.getActionMasked();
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
            if (direction == 1) {
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }
}
