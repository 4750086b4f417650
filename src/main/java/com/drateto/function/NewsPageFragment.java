/*
 * Shows a paged news list of name-value pairs, ten rows per page, with the name as the row's date
 * and the value as its headline. The list is filled through getNewsAdapter().setItems,
 * setTotalPages and setItemCount, and loading starts in the onViewCreated() hook, which onStart
 * runs once after each new view. The page buttons change currentPage and post message 8, on which
 * the handler refreshes the adapter so getView reads the new page's slice of the shared items list
 * and, at either end, moves focus to the button that still applies. Two key-event callbacks move
 * focus between the list and the page buttons, and a one-time layout listener sizes those buttons
 * from the measured width of their layout.
 */
package com.drateto.function;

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
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.object.ActionCallback;
import com.drateto.function.object.AppState;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;

import java.util.List;

import org.apache.http.NameValuePair;

public class NewsPageFragment extends BaseFragment {

    /**
     * Heading text; setTitle stores it and updates the view, and onCreateView fits it again
     * whenever a new view is built.
     */
    private String title = "";
    private TextView whatsNewTitle;

    protected RelativeLayout progressBarLayout;
    private View rootView;

    protected NewsAdapter newsAdapter;
    private ListView listView;

    private LinearLayout pageChangeLayout;
    private TextView pageUpButton;
    private TextView pageDownButton;
    private TextView currentPageText;
    private TextView totalPageText;

    /**
     * Measured width and height of pageChangeLayout, read once after its first layout; message 9
     * sizes the page buttons from the width.
     */
    private int listWidth;
    private int listHeight;

    private int screenWidth;

    /**
     * One-based page number; the rows on screen show items starting at offset (currentPage - 1) *
     * 10.
     */
    protected int currentPage = 1;
    private int totalPages = 1;

    /**
     * Row height in pixels, one thirteenth of the screen height: a 1920-pixel screen gives 147.
     */
    private int itemHeight;
    /**
     * Rows on the last page; getCount returns it when currentPage equals totalPages.
     */
    private int itemCount;

    /**
     * When true the adapter reports itself empty for a null or empty item list, which lets the
     * ListView show its empty view; when false the list never counts as empty.
     */
    protected boolean hideEmptyState = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Runs only in composite mode, with GlobalConfig.buildNumber equal to 3 and the Medium flag
     * set. In that case this screen's FunctionCode is passed on through getParentFragment().onActivityResult.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (composite) {
            if (GlobalConfig.buildNumber == 3) {
                if (config.getBoolean("Medium")) {
                    Intent action = new Intent();
                    action.putExtra("FunctionCode", config.getString("FunctionCode"));
                    getParentFragment().onActivityResult(1, 0, action);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Properties are reloaded with every new view, and textProperties must be ready before the
        // empty-view text is read below.
        configProperties = PropertyLoader.loadConfig(activity);
        textProperties = PropertyLoader.loadMessages(activity);

        itemHeight = (int) (ViewUtil.getScreenHeight(activity) / 13.0f);
        screenWidth = (int) ViewUtil.getScreenWidth(activity);

        rootView = inflater.inflate(LayoutIds.tv_finance_newslist_layout, container, false);

        progressBarLayout = (RelativeLayout) rootView.findViewWithTag("ProgressBar");

        rootView.setId(getId());

        pageChangeLayout = (LinearLayout) rootView.findViewById(IdRes.change_page_layout);
        whatsNewTitle = (TextView) rootView.findViewById(IdRes.tv_whatsnews);
        // The heading is fitted to the full screen width at 12 scaled units; title is still empty
        // unless setTitle ran before this view was built.
        ViewUtil.setFittedText(whatsNewTitle, title, (int) ViewUtil.getScreenWidth(activity), ViewUtil.getScaledSize(activity, 12));

        listView = (ListView) rootView.findViewById(IdRes.tv_news_listview);
        // The view with the platform empty id must be a TextView, since it is cast and styled as
        // one.
        View emptyView = rootView.findViewById(android.R.id.empty);
        TextView emptyViewText = (TextView) emptyView;
        emptyViewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getScaledSize(activity, 18));
        emptyViewText.setText(textProperties.getProperty("LISTVIEW_NO_DATA"));

        listView.setEmptyView(emptyView);

        newsAdapter = new NewsAdapter();
        listView.setAdapter(newsAdapter);

        pageUpButton = (TextView) rootView.findViewById(IdRes.newspage_up_btn);
        pageUpButton.setOnClickListener(prevPageListener);

        pageDownButton = (TextView) rootView.findViewById(IdRes.newspage_down_btn);
        pageDownButton.setOnClickListener(nextPageListener);

        currentPageText = (TextView) rootView.findViewById(IdRes.page_countA_txt);
        currentPageText.setText("" + currentPage);

        totalPageText = (TextView) rootView.findViewById(IdRes.page_countC_txt);
        totalPageText.setText("" + totalPages);

        // Initial button state: on page 1 only the up button is disabled, so with a single page
        // the down button stays enabled, though its listener does nothing while currentPage is not
        // below totalPages.
        if (currentPage == 1) {
            pageUpButton.setEnabled(false);
        } else if (currentPage == totalPages) {
            pageDownButton.setEnabled(false);
        }

        // Widths are zero until the layout has been measured, so the sizes are read on the first
        // global layout and the listener removes itself so it runs once; below Jelly Bean the
        // older removal method is used.
        pageChangeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    pageChangeLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                else
                    pageChangeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                listWidth = pageChangeLayout.getWidth();
                listHeight = pageChangeLayout.getHeight();
                // Message 9 resizes both page buttons from listWidth on the handler's thread.
                handler.sendEmptyMessage(9);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the adapter and listeners stops the old ListView from calling into the
        // fragment, whose fields getView reads, after its view is gone.
        listView.setOnScrollListener(null);
        listView.setOnItemClickListener(null);
        listView.setAdapter(null);
    }

    /** Runs once the page's view exists (its list can be filled); subclasses start loading here. */
    public void onViewCreated() {
        viewCreated = true;
    }

    /** A new view waits for onViewCreated() until the page has read its config and starts. */
    private boolean viewPending = false;

    @Override
    public void onStart() {
        super.onStart();
        // The flag is cleared first so a later stop and start of the same view does not run the
        // hook again.
        if (viewPending) {
            viewPending = false;
            onViewCreated();
        }
    }

    protected NewsAdapter getNewsAdapter() {
        return newsAdapter;
    }

    protected ListView getListView() {
        return listView;
    }

    /**
     * Only redraws the list; it does not ask the adapter for new rows, which notifyDataSetChanged
     * in message 8 does.
     */
    protected void refreshList() {
        listView.invalidate();
    }

    /**
     * Stores the count at once and posts the label change to the UI thread, so it can be called
     * from a loading thread; it does not change the button states.
     */
    protected void setTotalPages(final int totalPages) {
        this.totalPages = totalPages;
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                totalPageText.setText("" + totalPages);
            }
        });
    }

    /**
     * Read by getCount; nothing is posted here, so the new count shows on the next adapter
     * refresh.
     */
    protected void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    /**
     * Needs the view to exist, because the posted runnable writes to whatsNewTitle.
     */
    protected void setTitle(final String title) {
        this.title = title;
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                whatsNewTitle.setText(title);
            }
        });
    }

    /**
     * Marks paging as user-driven in AppState even on page 1, where nothing else happens.
     */
    protected View.OnClickListener prevPageListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            AppState.autoPaging = false;
            AppState.userPaging = true;

            if (currentPage > 1) {
                currentPage -= 1;

                // Click listeners already run on the UI thread, where runOnUiThread runs the label
                // update at once.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        currentPageText.setText("" + currentPage);
                    }
                });

                updatePageButtons();

                // Message 8 makes the adapter rebuild its rows for the new page and moves focus.
                handler.sendEmptyMessage(8);
            }
        }
    };

    /**
     * Same steps as prevPageListener, moving forward and stopping at totalPages.
     */
    protected View.OnClickListener nextPageListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {


            AppState.autoPaging = false;
            AppState.userPaging = true;

            if (currentPage < totalPages) {
                currentPage += 1;

                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        currentPageText.setText("" + currentPage);

                    }
                });

                updatePageButtons();
                handler.sendEmptyMessage(8);
            }
        }
    };

    /**
     * Built in the field initializer, so it uses the Looper of the thread that creates the
     * fragment. Message 6 clears the background of the View in msg.obj, 7 forwards the Bundle in
     * msg.obj to the observer center as a notification-window change, 8 refreshes the page and 9
     * sizes the page buttons; any other code is returned as unhandled.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 6:
                    ((View) msg.obj).setBackgroundColor(Color.TRANSPARENT);
                    return true;
                case 7:
                    AppState.observerCenter.notifyObservers(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, (Bundle) msg.obj, null);
                    return true;
                case 8:
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            newsAdapter.notifyDataSetChanged();
                            // At either end focus goes to the one button that still leads
                            // somewhere: page 1 to down, the last page to up; on middle pages
                            // focus stays where it is.
                            if (currentPage == 1) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pageDownButton.setFocusable(true);
                                        pageDownButton.requestFocus();
                                    }
                                });
                            } else if (currentPage == totalPages) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pageUpButton.setFocusable(true);
                                        pageUpButton.requestFocus();
                                    }
                                });
                            }
                        }
                    });
                    return true;

                case 9:
                    ViewGroup.LayoutParams params = pageUpButton.getLayoutParams();
                    // Buttons are two thirds of the layout width wide and twice its width tall,
                    // with text half its width: a width of 60 gives 40 by 120 pixels and 30-pixel
                    // text.
                    params.width = listWidth * 2 / 3;
                    params.height = listWidth * 2;
                    pageUpButton.setLayoutParams(params);
                    // The newlines stack the label one character per line to fit the tall, narrow
                    // button.
                    pageUpButton.setText("上\n一\n頁");
                    pageUpButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, listWidth / 2);

                    params = pageDownButton.getLayoutParams();
                    params.width = listWidth * 2 / 3;
                    params.height = listWidth * 2;
                    pageDownButton.setLayoutParams(params);
                    pageDownButton.setText("下\n一\n頁");
                    pageDownButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, listWidth / 2);
                    return true;
            }
            return false;
        }
    });

    /**
     * Page 1 is checked before the last page, so with a single page the up button is disabled and
     * the down button enabled.
     */
    protected void updatePageButtons() {
        if (currentPage == 1) {
            pageUpButton.setEnabled(false);
            pageDownButton.setEnabled(true);
        } else if (currentPage == totalPages) {
            pageUpButton.setEnabled(true);
            pageDownButton.setEnabled(false);
        } else {
            pageUpButton.setEnabled(true);
            pageDownButton.setEnabled(true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // the pages read their config in onActivityCreated, which runs after this: they load
        // when the page starts (onStart)
        viewPending = true;
        // focus handling for the news list
        KeyEventHub.setCallback(1, new ActionCallback() {

            @Override
            public void onFocus() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        /**
                         * 開啟listView焦點
                         * */
                        NewsPageFragment.this.listView.setFocusable(true);
                        NewsPageFragment.this.listView.requestFocus();
                    }
                });
            }

            @Override
            public void onReturn() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        /**
                         * 開啟listView焦點
                         * */
                        NewsPageFragment.this.listView.setFocusable(true);
                        NewsPageFragment.this.listView.requestFocus();
                    }
                });
            }

            @Override
            public void onClose() {
            }

            @Override
            public void onPrevious() {
            }

            // Runs directly on the calling thread, unlike onFocus and onReturn, which post to the
            // UI thread.
            @Override
            public void onBlur() {
                NewsPageFragment.this.listView.setFocusable(false);
            }

            @Override
            public void onNext() {
            }
        });

        // focus handling for the page buttons
        KeyEventHub.setCallback(2, new ActionCallback() {

            // The first page sends focus to the down button, any other page to the up button.
            @Override
            public void onFocus() {
                /**
                 * 在第一頁
                 * */
                if (currentPage == 1) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            /**
                             * 重設焦點至下一頁
                             * */
                            pageDownButton.setFocusable(true);
                            pageDownButton.requestFocus();
                        }
                    });
                }
                else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            /**
                             * 重設焦點至上一頁
                             * */
                            pageUpButton.setFocusable(true);
                            pageUpButton.requestFocus();
                        }
                    });
                }
            }

            @Override
            public void onReturn() {
            }

            @Override
            public void onClose() {
            }

            @Override
            public void onPrevious() {
                /**
                 * 上一頁未在第一頁
                 * */
                if (currentPage != 1) {
                    /**
                     * 重設焦點至上一頁
                     * */
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pageUpButton.setFocusable(true);
                            pageUpButton.requestFocus();
                        }
                    });
                }

            }

            @Override
            public void onBlur() {
                /**
                 * 將上下頁焦點反灰
                 * */
                pageUpButton.setFocusable(false);
                pageDownButton.setFocusable(false);
            }

            @Override
            public void onNext() {
                /**
                 * 下一頁未在最後一頁
                 * */
                if (currentPage != totalPages) {
                    /**
                     * 重設焦點至下一頁
                     * */
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pageDownButton.setFocusable(true);
                            pageDownButton.requestFocus();
                        }
                    });

                }
            }
        });

    }

    /**
     * Shows one page of items: getCount gives the row count, and getItem and getView add the page
     * offset to the row position to index the full list.
     */
    protected class NewsAdapter extends BaseAdapter {

        /**
         * All pages' items in one list; null gives blank rows.
         */
        List<NameValuePair> items;

        public void setItems(List<NameValuePair> items) {
            this.items = items;
        }

        /** setItems under the name the market news list calls it by. */
        public void setData(List<NameValuePair> items) {
            setItems(items);
        }

        /**
         * Every page before the last has ten rows; the last has itemCount, except that ten pages
         * with a full last page show nine rows there, capping the list at 99. With totalPages 3
         * and itemCount 4, page 3 shows 4 rows.
         */
        @Override
        public int getCount() {

            if (currentPage != totalPages)
                return 10;
            else {
                if (totalPages == 10) {
                    if (itemCount == 10)
                        return 9;
                    else
                        return itemCount;
                } else
                    return itemCount;
            }
        }

        @Override
        public Object getItem(int position) {

            // Row 2 of page 3 maps to index 2 + 20 = 22.
            final int index = position + ((currentPage - 1) * 10);
            return items.get(index);
        }

        @Override
        public long getItemId(int position) {

            // Ids are page-relative, so rows on different pages share ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final int index = position + ((currentPage - 1) * 10);
            ViewHolder viewHolder;

            LinearLayout listObject;
            View singleRow;

            // A new row is inflated once and its three TextViews are cached in a ViewHolder tag;
            // recycled rows reuse that holder.
            if (convertView == null) {
                viewHolder = new ViewHolder();

                singleRow = activity.getLayoutInflater().inflate(LayoutIds.tv_list_news_adapter_view, parent, false);
                singleRow.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));

                listObject = (LinearLayout) singleRow;
                RelativeLayout listContainerLayout = (RelativeLayout) listObject.findViewById(IdRes.news_number);

                viewHolder.countView = (TextView) listObject.findViewById(IdRes.tv_item_count);
                viewHolder.dateView = (TextView) listObject.findViewWithTag("TVTextDate");
                viewHolder.contentView = (TextView) listObject.findViewWithTag("TVTextContent");

                singleRow.setTag(viewHolder);
            } else {
                singleRow = convertView;
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.position = position;

            // Sizes are reapplied on every bind, so new and recycled rows look the same.
            ViewGroup.LayoutParams layout = viewHolder.countView.getLayoutParams();
            layout.width = (int) ViewUtil.getScaledSize(activity, 14);
            layout.height = (int) ViewUtil.getScaledSize(activity, 14);

            viewHolder.countView.setLayoutParams(layout);

            viewHolder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.getScaledSize(activity, 8));
            viewHolder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.getScaledSize(activity, 10));
            viewHolder.countView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.getScaledSize(activity, 10));

            viewHolder.contentView.setSingleLine(true);
            // Platform ellipsizing is off because the headline is cut by hand below with an
            // appended ellipsis.
            viewHolder.contentView.setEllipsize(null);

            if (items != null) {
                // The number shown is the one-based index across all pages: index 22 shows 23.
                viewHolder.countView.setText("" + (index + 1));
                viewHolder.dateView.setText(items.get(index).getName());
                // The room is taken as 52.5% of the screen width and the headline width is
                // estimated as character count times text size in pixels; only headlines over 26
                // characters that exceed the room are cut. With a 1080-pixel screen, 20-pixel text
                // and a 40-character headline, 40 × 20 = 800 exceeds 567, so it is cut.
                if (items.get(index).getValue().length() > 26 && items.get(index).getValue().length() * viewHolder.contentView.getTextSize() > (screenWidth * 525) / 1000) {
                    // If 26 characters leave more than one twenty-eighth of the screen width free,
                    // a longer cut is tried: in the example 567 - 26 × 20 = 47 exceeds 1080 / 28 =
                    // 38.
                    if ((screenWidth * 525) / 1000 - (items.get(index).getValue().substring(0, 26).length() * viewHolder.contentView.getTextSize()) > (screenWidth / 28)) {
                        // The longest cut the headline's length allows, from 31 down to 28
                        // characters, is kept if its estimate fits; otherwise it drops back to 28,
                        // or to 26 in the 28 case. In the example 31 × 20 = 620 exceeds 567, so 28
                        // characters are shown.
                        if (items.get(index).getValue().length() > 31) {
                            if ((screenWidth * 525) / 1000 - (items.get(index).getValue().substring(0, 31).length() * viewHolder.contentView.getTextSize()) > 0) {
                                viewHolder.contentView.setText(items.get(index).getValue().substring(0, 31) + "...");
                            } else {
                                viewHolder.contentView.setText(items.get(index).getValue().substring(0, 28) + "...");
                            }
                        } else if (items.get(index).getValue().length() > 30) {
                            if ((screenWidth * 525) / 1000 - (items.get(index).getValue().substring(0, 30).length() * viewHolder.contentView.getTextSize()) > 0) {
                                viewHolder.contentView.setText(items.get(index).getValue().substring(0, 30) + "...");
                            } else {
                                viewHolder.contentView.setText(items.get(index).getValue().substring(0, 28) + "...");
                            }
                        } else if (items.get(index).getValue().length() > 29) {
                            if ((screenWidth * 525) / 1000 - (items.get(index).getValue().substring(0, 29).length() * viewHolder.contentView.getTextSize()) > 0) {
                                viewHolder.contentView.setText(items.get(index).getValue().substring(0, 29) + "...");
                            } else {
                                viewHolder.contentView.setText(items.get(index).getValue().substring(0, 28) + "...");
                            }
                        } else if (items.get(index).getValue().length() > 28) {
                            if ((screenWidth * 525) / 1000 - (items.get(index).getValue().substring(0, 28).length() * viewHolder.contentView.getTextSize()) > 0) {
                                viewHolder.contentView.setText(items.get(index).getValue().substring(0, 28) + "...");
                            } else {
                                viewHolder.contentView.setText(items.get(index).getValue().substring(0, 26) + "...");
                            }
                        } else if (items.get(index).getValue().length() > 27) {
                            viewHolder.contentView.setText(items.get(index).getValue().substring(0, 27) + "...");
                        }

                    } else {
                        // Too little room is left after 26 characters, so 26 are shown.
                        viewHolder.contentView.setText(items.get(index).getValue().substring(0, 26) + "...");
                    }
                } else {
                    // Headlines of 26 characters or fewer, or whose estimate fits, are shown
                    // whole.
                    viewHolder.contentView.setText(items.get(index).getValue());
                }
            } else {
                // Without items the row's old text is cleared, so a recycled row shows nothing
                // stale.
                viewHolder.countView.setText("");
                viewHolder.dateView.setText("");
                viewHolder.contentView.setText("");
            }

            return singleRow;
        }

        @Override
        public boolean isEmpty() {
            if (hideEmptyState) {
                if (items == null || items.size() == 0) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Caches a row's three TextViews; position is the row index within the page, set on each bind.
     */
    public class ViewHolder {

        TextView countView;
        TextView dateView;
        TextView contentView;

        int position;
    }

}
