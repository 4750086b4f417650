package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list that refreshes when pulled down at its top (a header shows the state) and asks for the
 * next page when scrolled to its end (a footer shows the state; a tap on it asks too).
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    private static final float PULL_DISTANCE_DP = 60f;

    private final TextView header;
    private final TextView footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean noMoreData;
    private float downY = -1;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public XListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        header = makeBar(context);
        footer = makeBar(context);
        header.setVisibility(View.GONE);
        footer.setVisibility(View.GONE);
        addHeaderView(header, null, false);
        addFooterView(footer, null, false);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /** Reaching the last row asks for the next page. */
    @Override
    public void onScroll(AbsListView view, int first, int visible, int total) {
        if (visible > 0 && first + visible >= total && total > getHeaderViewsCount() + getFooterViewsCount()) {
            startLoadMore();
        }
    }

    private static TextView makeBar(Context context) {
        TextView bar = new TextView(context);
        bar.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        bar.setPadding(pad, pad, pad, pad);
        return bar;
    }

    /** Pulling down at the top calls listener; null turns pull-to-refresh off. */
    public void setPullRefreshEnable(OnRefreshListener listener) {
        refreshListener = listener;
        header.setVisibility(listener == null ? View.GONE : View.VISIBLE);
        header.setText(listener == null ? "" : "下拉更新");
    }

    /** Reaching the end calls listener for the next page. */
    public void setPullLoadEnable(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        noMoreData = false;
        footer.setVisibility(listener == null ? View.GONE : View.VISIBLE);
        footer.setText(listener == null ? "" : "載入更多");
    }

    /** No further pages are asked for. */
    public void disablePullLoad() {
        loadMoreListener = null;
        footer.setVisibility(View.GONE);
    }

    /** The end of the data is reached: the footer says so and asks for nothing. */
    public void setNoMoreData() {
        noMoreData = true;
        loadingMore = false;
        footer.setVisibility(View.VISIBLE);
        footer.setText("沒有更多資料");
    }

    /** The refresh has ended; time, when not empty, is shown as the last update. */
    public void stopRefresh(String time) {
        refreshing = false;
        if (refreshListener != null) {
            header.setText(time == null || time.length() == 0 ? "下拉更新" : "最後更新：" + time);
        }
    }

    /** The page asked for has arrived (or failed). */
    public void stopLoadMore() {
        loadingMore = false;
        if (loadMoreListener != null && !noMoreData) {
            footer.setText("載入更多");
        }
    }

    /** The refresh has ended. */
    public void stopRefresh() {
        stopRefresh("");
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** A page asked for has not arrived yet. */
    public boolean isLoading() {
        return loadingMore;
    }

    /** Asks the listener for the next page, unless one is under way or there is no more data. */
    public void startLoadMore() {
        if (loadMoreListener == null || loadingMore || noMoreData || refreshing) {
            return;
        }
        loadingMore = true;
        footer.setText("載入中…");
        loadMoreListener.onLoadMore();
    }

    /** Asks the listener to refresh the list, unless a refresh is under way. */
    public void startRefresh() {
        if (refreshListener == null || refreshing) {
            return;
        }
        refreshing = true;
        header.setText("更新中…");
        refreshListener.onRefresh();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                float distance = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
                if (downY >= 0 && ev.getY() - downY > distance && getFirstVisiblePosition() == 0) {
                    startRefresh();
                }
                downY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
