/*
 * Shows a paged, three-column grid of stock names, 30 per page, and sends page changes and stock
 * picks to the target fragment instead of handling them here. onAttach must run first: it reads
 * the market type and the requested page from config, then loads the parallel stockCodes and
 * stockNames arrays from configProperties. onCreateView works out the page counts from stockNames,
 * builds the grid and the page buttons, and puts key focus on a page button when the static
 * AppState.fromPageClick flag is set. Each click packs an "EventChange" bundle into an Intent and
 * calls the target fragment's onActivityResult(0, 1, ...). The KeyEventHub callbacks and
 * pageHandler move focus and size the page buttons once the layout has been measured.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.object.ActionCallback;
import com.drateto.function.object.AppState;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;

public class StockOfferFragment extends BaseFragment {
    private GridView gridView;

    /**
     * Parallel arrays: index i in stockCodes and index i in stockNames describe the same entry.
     * onAttach fills them from a comma-separated property or from a String[] stored directly in
     * configProperties.
     */
    private String[] stockCodes, stockNames;
    private String marketType, functionName;
    /**
     * currentPage is 1-based. totalPages and lastPageCount are set in onCreateView. lastPageCount
     * is how many items the final page holds.
     */
    private int currentPage = 1, totalPages = 1, lastPageCount = 0;
    private StockOfferAdapter adapter;

    private LinearLayout pageLayout;
    private TextView prevPageButton, nextPageButton, pageCountText;
    /**
     * layoutWidth and layoutHeight are the measured size of the page-button column. They are set
     * by the global layout listener and read by pageHandler case 3.
     */
    private int itemWidth, itemHeight, layoutWidth, layoutHeight;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Both item sizes come from the screen height. For example, a height of 1080 px gives
        // itemWidth 64 and itemHeight 90.
        itemWidth = (int) (ViewUtil.getScreenHeight(activity) * 6f / 100f);
        itemHeight = (int) (ViewUtil.getScreenHeight(activity) / 12f);
        getActionBar().hide();
        rootView = inflater.inflate(LayoutRes.tv_stock_offer_mainlayout, container, false);
        rootView.setBackgroundColor(Color.BLACK);
        pageLayout = (LinearLayout) rootView.findViewById(IdRes.change_page_layout);
        prevPageButton = (TextView) rootView.findViewById(IdRes.stockpage_up_btn);
        nextPageButton = (TextView) rootView.findViewById(IdRes.stockpage_down_btn);
        pageCountText = (TextView) rootView.findViewById(IdRes.stockpage_count_txt);
        // Example: 65 names gives 65 / 30 = 2 full pages with a remainder of 5, so totalPages
        // becomes 3 and the last page shows 5 items. With 60 names the remainder is 0, totalPages
        // stays 2 and lastPageCount is set to 30.
        totalPages = stockNames.length / 30;
        lastPageCount = stockNames.length % 30;
        if (lastPageCount != 0) {
            totalPages = totalPages + 1;
        } else if (lastPageCount == 0) {
            lastPageCount = 30;
        }
        // The indicator stacks current and total pages on three lines, for example "2\n/\n3" on
        // page 2 of 3.
        ViewUtil.fitText(pageCountText, currentPage + "\n/\n" + totalPages, (int) itemWidth,
                ViewUtil.dpToPx(activity, 10));
        // The button does not change currentPage itself. It asks the target fragment for page
        // currentPage - 1 through the "stockOfferNowPage" key, which onAttach reads back from
        // config.
        prevPageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flags are set before the page check, so they change even when no request is
                // sent. onCreateView reads fromPageClick to decide where focus lands.
                AppState.fromGridItemClick = false;
                AppState.fromPageClick = true;
                if (currentPage != 1) {
                    Intent it = new Intent();
                    Bundle data = new Bundle();
                    data.putString("EventType",
                            "TVStockOffers");
                    data.putBoolean("isFromStockOffer", true);
                    data.putInt("stockOfferNowPage",
                            currentPage - 1);
                    data.putString("tabID", "TW");
                    data.putString("MarketType", marketType);
                    data.putString("FunctionName", functionName);
                    data.putBoolean("isPageClick",
                            true);
                    it.putExtra("EventChange", data);
                    // Request code 0 and result code 1 carry the bundle under "EventChange".
                    // getTargetFragment returns null unless a target fragment was set.
                    getTargetFragment().onActivityResult(0, 1, it);
                }

            }
        });
        nextPageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppState.fromGridItemClick = false;
                AppState.fromPageClick = true;
                // On the last page no request is sent.
                if (currentPage != totalPages) {
                    Intent it = new Intent();
                    Bundle data = new Bundle();
                    data.putString("EventType",
                            "TVStockOffers");
                    data.putBoolean("isFromStockOffer", true);
                    data.putInt("stockOfferNowPage",
                            currentPage + 1);
                    data.putString("tabID", "TW");
                    data.putString("MarketType", marketType);
                    data.putString("FunctionName", functionName);
                    data.putBoolean("isPageClick",
                            true);
                    it.putExtra("EventChange", data);
                    getTargetFragment().onActivityResult(0, 1, it);
                }
            }
        });
        gridView = (GridView) rootView.findViewById(IdRes.stock_offers_contents);
        // The grid starts unfocusable. KeyEventHub callback 1 (onEnter or onReturn) or pageHandler
        // message 2 makes it focusable again.
        gridView.setFocusable(false);
        adapter = new StockOfferAdapter();
        gridView.setSelector(DrawableRes.tv_for_transparent_drawable);
        gridView.setDrawSelectorOnTop(true);
        gridView.setAdapter(adapter);
        gridView.setCacheColorHint(0);
        // Three columns of a 30-item page give 10 rows on a full page.
        gridView.setNumColumns(3);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppState.fromGridItemClick = true;
                AppState.fromPageClick = false;
                // Turns the page-relative cell into an index into stockCodes. For example, the
                // third cell (position 2) on page 2 becomes 2 + 30 = 32.
                position = position + (currentPage - 1) * 30;
                Intent it = new Intent();
                Bundle data = new Bundle();
                // A pick uses a different event type and passes the stock code, not the name,
                // under "FinanceMarketType".
                data.putString("EventType", "TVFinanceList");
                data.putBoolean("isFinanceList", true);
                data.putBoolean("isFromStockOffer", true);
                data.putString("FinanceMarketType",
                        stockCodes[position]);
                it.putExtra("EventChange", data);
                getTargetFragment().onActivityResult(0, 1, it);
            }
        });
        // After a page request, focus goes to the next button on page 1, where there is no
        // previous page. On any other page it goes to the previous button.
        if (AppState.fromPageClick == true) {
            if (currentPage == 1) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        nextPageButton.setFocusable(true);
                        nextPageButton.requestFocus();
                    }
                });
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        prevPageButton.setFocusable(true);
                        prevPageButton.requestFocus();
                    }
                });
            }
        }
        // The column's width is only known after layout. The listener removes itself on its first
        // call, so it runs once. Below API 16 the older method name is used.
        pageLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT < 16) {
                            pageLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            pageLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        layoutWidth = pageLayout.getWidth();
                        layoutHeight = pageLayout.getHeight();
                        // Message 3 makes pageHandler size and label both page buttons from the
                        // measured width.
                        pageHandler.sendEmptyMessage(3);
                    }
                });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActionBar().hide();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Properties and config values are read here because onCreateView uses stockNames.length
        // right away.
        textProperties = PropertyLoader.getTextProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);
        config.getString("tabID");
        marketType = config.getString("MarketType");
        functionName = config.getString("FunctionName");
        // Without the key, currentPage keeps its current value, which is 1 for a new instance.
        if (config.containsKey("stockOfferNowPage")) {
            currentPage = config.getInt("stockOfferNowPage", 1);
        }
        // A string property holds a comma-separated list, for example "A,B,C" gives three entries.
        // If only one of the two keys exists, the other reads as "", and splitting that gives a
        // one-element array holding an empty string.
        if (configProperties.getProperty((marketType + "_" + "Code")) != null
                || configProperties.getProperty((marketType + "_" + "Name")) != null) {
            stockCodes = configProperties.getProperty((marketType + "_" + "Code"), "")
                    .split(",");
            stockNames = configProperties.getProperty((marketType + "_" + "Name"),
                    "").split(",");
        } else if ((String[]) configProperties.get(marketType + "_" + "Code") != null
                || (String[]) configProperties.get(marketType + "_" + "Name") != null) {
            stockCodes = (String[]) configProperties.get(marketType + "_" + "Code");
            stockNames = (String[]) configProperties.get(marketType + "_" + "Name");
        }
    }

    @Override
    public void onCreateFragment(Bundle savedInstanceState) {
        super.onCreateFragment(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceType) {
        super.onViewCreated(view, savedInstanceType);
        // focus handling for the grid
        KeyEventHub.setCallback(1, new ActionCallback() {
            @Override
            public void onNext() {

            }

            @Override
            public void onLeave() {
                // Making the grid unfocusable lets key focus leave it.
                gridView.setFocusable(false);

            }

            @Override
            public void onPrevious() {

            }

            @Override
            public void onReturn() {
                // Focus changes are posted to the UI thread because this callback may be invoked
                // from elsewhere.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        gridView.setFocusable(true);
                        gridView.requestFocus();

                    }
                });

            }

            @Override
            public void onEnter() {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        gridView.setFocusable(true);
                        gridView.requestFocus();
                    }
                });
            }

            @Override
            public void onCancel() {

            }
        });
        // focus handling for the page buttons
        KeyEventHub.setCallback(2, new ActionCallback() {
            @Override
            public void onNext() {
                // Focus moves to the next button only when there is a next page.
                if (currentPage != totalPages) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            nextPageButton.setFocusable(true);
                            nextPageButton.requestFocus();
                        }
                    });
                }
            }

            @Override
            public void onLeave() {
                // Both buttons become unfocusable so focus can leave the page column.
                prevPageButton.setFocusable(false);
                nextPageButton.setFocusable(false);

            }

            @Override
            public void onPrevious() {
                // Focus moves to the previous button only when currentPage is above 1.
                if (currentPage != 1) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            prevPageButton.setFocusable(true);
                            prevPageButton.requestFocus();
                        }
                    });
                }
            }

            @Override
            public void onReturn() {

            }

            @Override
            public void onEnter() {
                // Uses the same rule as the focus step in onCreateView: the next button on page 1,
                // otherwise the previous button.
                if (currentPage == 1) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            nextPageButton.setFocusable(true);
                            nextPageButton.requestFocus();
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            prevPageButton.setFocusable(true);
                            prevPageButton.requestFocus();
                        }
                    });
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }


    /**
     * Shows only the current page's slice. Positions are page-relative and are shifted by
     * (currentPage - 1) * 30 before indexing the arrays.
     */
    public class StockOfferAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Every page except the last shows exactly 30 cells.
            if (currentPage != totalPages) {
                return 30;
            } else {
                return lastPageCount;
            }
        }

        @Override
        public Object getItem(int position) {
            position = position + (currentPage - 1) * 30;
            // When stockNames is null, a new empty String is returned instead.
            return stockNames == null ? new String() : stockNames[position];
        }

        @Override
        public long getItemId(int position) {

            // The id is the page-relative position, not the absolute array index.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            position = position + (currentPage - 1) * 30;
            // A cell is inflated only when there is no recycled view. Its height is fixed to
            // itemHeight and its width fills the column.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(
                        LayoutRes.tv_gridview_layout, parent, false);
                convertView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
            }
            TextView textView = (TextView) convertView.findViewById(IdRes.item);
            float size = ViewUtil.dpToPx(activity, 12);
            // Text is fitted to a third of the screen width less 10 dp, to match the three
            // columns, starting from a 12 dp size.
            ViewUtil.fitText(textView, stockNames[position],
                    (int) ViewUtil.getScreenWidth(activity) / 3 - (int) ViewUtil.dpToPx(activity, 10),
                    size);
            // The tag joins code and name as "code_name".
            textView.setTag(stockCodes[position] + "_" + stockNames[position]);
            return convertView;
        }

    }

    /**
     * Message 2 focuses the grid and message 3 sizes the page buttons. Any other message returns
     * false, so it is left unhandled.
     */
    private Handler pageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 2:
                    gridView.setFocusable(true);
                    gridView.requestFocus();
                    break;

                case 3:
                    ViewGroup.LayoutParams prevParams = prevPageButton.getLayoutParams();
                    // Example: with layoutWidth 90, each button is 60 px wide and 180 px tall with
                    // 45 px text. All of these use integer division.
                    prevParams.width = layoutWidth * 2 / 3;
                    prevParams.height = layoutWidth * 2;
                    prevPageButton.setLayoutParams(prevParams);
                    // Newlines stack the label one character per line to fit the narrow column.
                    prevPageButton.setText("上\n一\n頁");
                    prevPageButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutWidth / 2);
                    ViewGroup.LayoutParams nextParams = nextPageButton.getLayoutParams();
                    nextParams.width = layoutWidth * 2 / 3;
                    nextParams.height = layoutWidth * 2;
                    nextPageButton.setLayoutParams(nextParams);
                    nextPageButton.setText("下\n一\n頁");
                    nextPageButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutWidth / 2);
                    break;
                default:
                    return false;
            }
            return true;
        }
    });

}
