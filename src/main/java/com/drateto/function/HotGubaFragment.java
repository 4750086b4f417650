/*
 * Shows a pull-down list of hot stock boards, hot topic boards or placeholder posts, chosen by
 * pageType from the config, with row icons loaded lazily into a shared cache. onCreateView sets a
 * custom action bar, builds 25 placeholder posts into friendData, sizes the pull header and list,
 * and starts a thread that sends the board request. The request callback parses the reply into
 * stockData or topicData. View updates go through one Handler: message 10 rebuilds the adapter and
 * expands every group, 7 ends a refresh, and 8 collapses the header after a cancelled pull.
 * GubaListAdapter reads pageType on each bind to pick its list, and DownloadImageTask fills
 * BitmapCache so later binds of the same icon URL skip the network.
 */
package com.drateto.function;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.collection.LruCache;
import com.drateto.network.http.HttpCallback;
import com.drateto.network.http.HttpRequest;
import com.drateto.network.http.HttpResult;
import com.drateto.network.http.HttpTask;

import com.drateto.telegram.parser.ResponseParser;
import com.drateto.variable.object.GroupData;
import com.drateto.variable.object.GubaItem;
import com.drateto.variable.object.GubaList;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.FinanceListExpanableListView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HotGubaFragment extends BaseFragment {
    /**
     * Selects what the page loads and shows: 2 for stock boards, 3 for topic boards (the default)
     * and 1 for the placeholder posts in friendData; onCreate replaces it with any non-zero config
     * value.
     */
    private int pageType = 3;
    private FinanceListExpanableListView listView;
    private LinearLayout headerLayout;
    private View rootView;
    /**
     * Half the screen width in pixels, set in initHeader; the header is twice this wide, and the
     * list also gets this as its column name width.
     */
    private int headerWidth;
    /**
     * Upper limit in pixels that onPullDown clamps the header to, set in initListView from the
     * screen height.
     */
    private int maxPullDistance = 0;

    /**
     * Header bottom margin, in pixels, above which updateHeaderText treats the pull as past the
     * trigger; set in initListView.
     */
    private int refreshTriggerOffset = 0;

    /**
     * True from onRefresh until message 7 arrives; while it is set, onPullDown ignores drags so
     * the header stays at its refresh height.
     */
    private boolean refreshing = false;
    /**
     * Written by the scroll listener: the first visible position when scrolling stops, and the top
     * pixel of the first child on every state change.
     */
    private int savedFirstPosition;
    private int savedTopOffset;

    private GubaListAdapter adapter;

    /**
     * Placeholder posts from initFriendData; they fill group 1 only when pageType is 1.
     */
    private GroupData friendData;

    // 個股吧
    private GubaList stockData;
    // 主題吧
    private GubaList topicData;
    /**
     * getGroupCount returns its length, so the adapter has exactly two groups: group 0, which has
     * no children, and group 1, which holds the page's list.
     */
    private final String[] groupTitles = new String[] {
            "search_title","熱門帖子,更多"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing config or a value of 0 keeps the default of 3, so 0 can never select a page
        // type.
        if (this.config != null && this.config.getInt("groupPosition") != 0) {
            pageType = this.config.getInt("groupPosition");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View globalSetHeadView = inflater.inflate(
                R.layout.actionbar_normal, container, false);

        // Only this second inflation becomes the action bar, and its views are looked up by tag
        // rather than by id.
        globalSetHeadView = inflater.inflate(
                R.layout.actionbar_normal_v3, container, false);
        final Button globalSetLeft = (Button) globalSetHeadView.findViewWithTag("BtnLeft");
        globalSetLeft.setText(textProperties.getProperty("BACK", ""));
        View globalSetRight = globalSetHeadView.findViewWithTag("BtnRight");
        globalSetRight.setVisibility(View.GONE);
        TextView globalSetHeadTxt = (TextView) globalSetHeadView.findViewWithTag("Text");
        globalSetLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back leaves the page by popping the fragment back stack.
                getFragmentManager().popBackStack();
            }
        });
        globalSetHeadTxt.setTextColor(Color.WHITE);
        // Any pageType other than 1, 2 or 3 leaves the title text as inflated.
        if (pageType == 2) {
            globalSetHeadTxt.setText("熱門個股吧");
        } else if (pageType == 1) {
            globalSetHeadTxt.setText("熱門帖子");
        } else if (pageType == 3) {
            globalSetHeadTxt.setText("熱門主題吧");
        }
        // Hides the home icon and the default background so only the custom header view shows.
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(globalSetHeadView);

        rootView = inflater.inflate(R.layout.fragment_home_guba, null);
        FinanceListExpanableListView list = (FinanceListExpanableListView) rootView.findViewById(R.id.listview);
        // The order matters because initListView reads headerLayout's layout params and
        // headerWidth, which initHeader sets. initFriendData only queues message 10. When the
        // handler's looper is this thread, that message is handled after this method returns, once
        // listView has been assigned.
        initFriendData();
        initHeader();
        initListView();
        initExtra();

        // requestHotData and its HttpTask run on this new thread, off the UI thread; parsed
        // results reach the views only through message 10.
        new Thread(loadRunnable).start();
        return rootView;
    }

    private void initFriendData() {
        friendData = new GroupData();
        friendData.items = new ArrayList<GubaItem>();
        // Builds 25 fixed entries with hit counts 0 to 24. They are what the list shows when
        // pageType is 1, because the callback parses nothing for that type.
        for (int i = 0; i < 25; i++) {
            GubaItem friendItem = new GubaItem();
            friendItem.title = "小明好帥";
            friendItem.hitCount = String.valueOf(i);
            friendItem.content = "小明說的";
            friendData.items.add(friendItem);
        }
        handler.sendEmptyMessage(10);
    }

    private void initHeader() {
        headerLayout = (LinearLayout) rootView.findViewById(R.id.finance_list_manager_header);
        // Makes the header an eighth of the screen high and the full screen wide. For example, a
        // 1080 by 1920 screen gives headerWidth 540, a 1080 by 240 pixel header and a 270 pixel
        // square progress bar.
        headerLayout.getLayoutParams().height = (int) (ViewUtil
                .getScreenHeight(activity) / 8f);
        headerWidth = (int) (ViewUtil
                .getScreenWidth(activity) / 2f);
        headerLayout.getLayoutParams().width = headerWidth * 2;
        ProgressBar headerBar = (ProgressBar) headerLayout
                .findViewById(R.id.finance_list_maamger_header_progressbar);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerBar
                .getLayoutParams();
        lp.width = headerWidth / 2;
        lp.height = headerWidth / 2;
        headerBar.setLayoutParams(lp);
        TextView headerText = ((TextView) headerLayout
                .findViewById(R.id.finance_list_maamger_header_text));
        ViewUtil
                .setTextFitWidth(headerText,
                        textProperties
                                .getProperty(
                                        "PULL_REFRESH_HEADER_PULL_TO_UPDATE",
                                        "下拉可刷新"), headerWidth * 2,
                        ViewUtil.getScaledSize(activity,
                                14));
    }

    /**
     * Handler(Callback) binds to the looper of the thread that creates the fragment. Returning
     * false lets Handler.handleMessage run afterwards, and by default that does nothing.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    // A new adapter is set on every message 10, so the rows re-read stockData,
                    // topicData and friendData as they are at that moment.
                    adapter = new GubaListAdapter();
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    // Consuming every group click keeps groups from collapsing; with the expand
                    // loop below, both groups stay open.
                    listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                        @Override
                        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                            return true;
                        }
                    });
                    if (listView != null && adapter != null) {
                        for (int i = 0; i < adapter.getGroupCount(); i++)
                            listView.expandGroup(i);
                    }
                    break;
                case 7:
                    refreshing = false;
                    // Drops every pending message and callback on this handler, including a queued
                    // 10 from a data load, before collapsing the header.
                    handler.removeCallbacksAndMessages(null);
                    headerLayout
                            .setVisibility(View.GONE);
                    RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams) headerLayout
                            .getLayoutParams();
                    headerParams.height = 0;
                    headerParams.bottomMargin = 0;
                    listView.setRefreshingStatus(false);
                    break;
                // Collapses the header after a cancelled pull but leaves refreshing unchanged.
                case 8:
                    headerLayout
                            .setVisibility(View.GONE);
                    RelativeLayout.LayoutParams headerParams2 = (RelativeLayout.LayoutParams) headerLayout
                            .getLayoutParams();
                    headerParams2.height = 0;
                    headerParams2.bottomMargin = 0;
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    final Runnable loadRunnable = new Runnable() {
        public void run() {
            requestHotData();
        }
    };

    private HttpCallback callback = new HttpCallback() {
        @Override
        public void onException(int code, String message) {
            // Failures are only logged; the list keeps whatever it showed before.
            Log. d("GubaHomeHotFragment", " exception code " +
                    code + " message " + message);
        }

        @Override
        public void onSuccess(HttpResult httpData) {
            // Null or empty data changes nothing and sends no message. For pageType 1 nothing is
            // parsed, but message 10 is still sent, which rebuilds the adapter.
            if (httpData.data != null && !"".equals(httpData.data)) {
                Log.d("GubaHomeHotFragment", "home_callback  httpData.data " + httpData.data);
                if (pageType == 2) {
                    stockData = ResponseParser.parseGubaList(httpData.data);
                } else if (pageType == 3) {
                    topicData = ResponseParser.parseGubaList(httpData.data);
                }
                handler.sendEmptyMessage(10);
            }
        }
    };

    /**
     * Sends one JSON body, for example
     * {"action":"getGuba","param":{"type":"topic","sub_type":"hot"}} when pageType is 3. pageType
     * 2 sends "stock" as the type, and pageType 1 omits type.
     */
    private void requestHotData() {
        HttpRequest params = new HttpRequest();
        params.url = "http://10.1.99.149/action/noLogin";
        params.headers = new String[2][2];
        params.headers[0][0] = "platform";
        params.headers[0][1] = "android";
        params.headers[1][0] = "device";
        params.headers[1][1] = "phone";
        try {
            JSONObject json = new JSONObject();
            json.put("action", "getGuba");
            JSONObject param = new JSONObject();
            if (pageType == 2) {
                param.put("type","stock");
            } else if (pageType == 3) {
                param.put("type","topic");
            }
            param.put("sub_type", "hot");
            json.put("param", param);
            // getBytes() with no argument encodes with the platform default charset.
            params.body = json.toString().getBytes();
            // The reply goes to callback, which picks stockData or topicData by pageType.
            params.callback = callback;
            params.requestType = 1;
            params.responseType = 2;
            Log.d("GubaHomeHotFragment", "AAAAA params " + params.toString());
            HttpTask request = new HttpTask(params);
            // run() is invoked directly on the thread started in onCreateView rather than being
            // handed to a new thread here.
            request.run();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initListView() {
        listView = (FinanceListExpanableListView) rootView.findViewById(R.id.expanablelistview);
        RelativeLayout guba_finance_list_manager_main_body = (RelativeLayout) rootView.findViewById(R.id.guba_finance_list_manager_main_body);
        // Hands the list the header's own layout params object, so both sides see one shared
        // height and bottom margin.
        listView.setPullDownHeaderLayoutParams((RelativeLayout.LayoutParams) headerLayout
                .getLayoutParams());
        listView.setColumnNameWidth(headerWidth);
        // On a 1920 pixel high screen this gives a trigger offset of 80 pixels and a maximum pull
        // of 128.
        refreshTriggerOffset = (int) (ViewUtil
                .getScreenHeight(activity) / 24f);
        maxPullDistance = (int) (ViewUtil
                .getScreenHeight(activity) / 15f);
        listView.setPullListener(activity, new FinanceListExpanableListView.PullListener() {

            @Override
            public void onPullDown(int scrollY, String text) {
                if (refreshing) {
                    return;
                }

                RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams) headerLayout
                        .getLayoutParams();
                int bottomMargin = headerParams.bottomMargin;
                // The header grows by the negative of scrollY, and height is kept equal to
                // bottomMargin. For example, a margin of 50 with scrollY -30 gives 80; the clamp
                // below then caps the value at maxPullDistance or floors it at 0.
                headerParams.height = bottomMargin - scrollY;
                headerParams.bottomMargin = bottomMargin - scrollY;
                // This runs before the clamp, so it judges the raw margin: a margin of 150 over a
                // 128 limit still counts as past the trigger.
                updateHeaderText(text);
                if (headerParams.bottomMargin > maxPullDistance) {
                    headerParams.height = maxPullDistance;
                    headerParams.bottomMargin = maxPullDistance;
                } else if (headerParams.bottomMargin <= 0) {
                    headerParams.height = 0;
                    headerParams.bottomMargin = 0;
                }
            }

            // Picks the header state from bottomMargin. At or below 0, the header is hidden and
            // its text cleared. Any positive margin shows the header with the given text. The
            // progress bar stays hidden in every branch; only onRefresh shows it.
            private void updateHeaderText(String text) {
                RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams) headerLayout
                        .getLayoutParams();
                if (headerParams.bottomMargin > refreshTriggerOffset) {
                    headerLayout
                            .setVisibility(View.VISIBLE);
                    ((ProgressBar) headerLayout
                            .findViewById(
                                    R.id.finance_list_maamger_header_progressbar))
                            .setVisibility(View.GONE);
                    ((TextView) headerLayout
                            .findViewById(R.id.finance_list_maamger_header_text))
                            .setText(text);
                } else if (headerParams.bottomMargin <= 0) {
                    headerLayout
                            .setVisibility(View.GONE);
                    ((ProgressBar) headerLayout
                            .findViewById(
                                    R.id.finance_list_maamger_header_progressbar))
                            .setVisibility(View.GONE);
                    ((TextView) headerLayout
                            .findViewById(R.id.finance_list_maamger_header_text))
                            .setText("");
                } else {
                    headerLayout
                            .setVisibility(View.VISIBLE);
                    ((ProgressBar) headerLayout
                            .findViewById(
                                    R.id.finance_list_maamger_header_progressbar))
                            .setVisibility(View.GONE);
                    ((TextView) headerLayout
                            .findViewById(R.id.finance_list_maamger_header_text))
                            .setText(text);
                }
            }

            // This hook and the ones below are required by PullListener but do nothing on this
            // page.
            @Override
            public void onFooterReset() {
            }

            @Override
            public void onVisibilityChanged(int headerVisibility, int listVisibility,
                          int headerTextVisibility, int loadVisibility,
                          int quoteHeaderVisibility,
                          int quoteTopStockTitleVisibility, int searchVisibility,
                          int addButtonVisibility, int menuVisibility,
                          int extraButtonVisibility) {
            }

            @Override
            public void onItemSizeChanged(float item, float subItem) {
            }

            @Override
            public void onHeaderReset() {
            }

            @Override
            public void onModeChanged(int mode) {
            }

            @Override
            public void onItemScroll(float upItem, float bottomItem) {
            }

            // Pins the header at the list's pullDown height and shows the spinner. The refresh
            // ends by message 7 after a fixed 3000 ms and sends no new request.
            @Override
            public void onRefresh(int pullDown, String text) {
                refreshing = true;
                RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
                headerParams.height = pullDown;
                headerParams.bottomMargin = pullDown;
                ((ProgressBar) headerLayout.findViewById(R.id.finance_list_maamger_header_progressbar))
                        .setVisibility(View.VISIBLE);
                ((TextView) headerLayout.findViewById(R.id.finance_list_maamger_header_text)).setText(text);
                handler.sendEmptyMessageDelayed(7, 3000);
            }

            @Override
            public void onPullCancel() {
                handler.sendEmptyMessage(8);
            }

        });
        // Passes the list the same limit that onPullDown clamps the header to.
        listView.setMaxPullDownDistance(maxPullDistance);
        listView.setPullDownEnable(true);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {
                // The parameter named listView shadows the field, hence
                // HotGubaFragment.this.listView. Position is saved only when scrolling stops, but
                // the top offset is saved on every state change, falling back to 0 when no child
                // is visible.
                if (scrollState == SCROLL_STATE_IDLE) {
                    savedFirstPosition = HotGubaFragment.this.listView.getFirstVisiblePosition();// 记录位置
                }
                if (HotGubaFragment.this.listView != null) {
                    View v = HotGubaFragment.this.listView
                            .getChildAt(0);
                    savedTopOffset = v == null ? 0 : v.getTop();// 顶点距离顶部的距离
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
            }

        });
        // Removes the default expand arrow and cache colour hint; the group rows themselves are
        // blanked in getGroupView.
        listView.setGroupIndicator(null);
        listView.setCacheColorHint(0);
        listView.setOnGroupExpandListener(null);
    }

    private void initExtra() {
    }

    /**
     * Holds no data of its own: each call reads pageType and the three data fields, so those must
     * be set before message 10 creates the adapter.
     */
    private class GubaListAdapter extends BaseExpandableListAdapter {

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Returns every group row with its title layout, texts and first layout hidden, so groups
         * act only as containers. The holder in the view's tag saves the lookups on recycled
         * views.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final HeaderHolder holder;
            if(convertView == null){
                convertView = activity.getLayoutInflater().inflate(R.layout.head_view_guba,
                        parent,false);
                holder = new HeaderHolder();
                holder.firstLayout = (LinearLayout) convertView.findViewById(R.id.first_layout);
                holder.titleText = (TextView) convertView.findViewById(R.id.title_topic);
                holder.moreText = (TextView) convertView.findViewById(R.id.more_change);
                convertView.setTag(holder);
            }else{
                holder = (HeaderHolder) convertView.getTag();
            }
            convertView.setId(groupPosition);
            RelativeLayout titleLayout =(RelativeLayout) convertView.findViewById(R.id.title_layout);
            titleLayout.setVisibility(View.GONE);
            holder.moreText.setVisibility(View.GONE);
            holder.titleText.setVisibility(View.GONE);
            holder.firstLayout.setVisibility(View.GONE);
            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Reuses the holder from a recycled row's tag, resizes the row, then fills it from the
            // list that pageType selects. childPosition must be below the size getChildrenCount
            // reported for group 1.
            FriendHolder holder;
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.listview_guba_home_item,
                        parent, false);
                holder = new FriendHolder();
                // Only this friend item layout is kept as the row, and the holder's fields are
                // found in it.
                convertView = activity.getLayoutInflater().inflate(R.layout.listview_guba_friend_item,
                        parent, false);
                holder.iconImage = (ImageView) convertView.findViewById(R.id.user_icon_image);
                holder.nameText = (TextView) convertView.findViewById(R.id.text_friend_name);
                holder.contentText = (TextView) convertView.findViewById(R.id.text_friend_content);
                holder.arrowImage = (ImageView) convertView.findViewById(R.id.img_btn_arrow);
                holder.hitText = (TextView) convertView.findViewById(R.id.text_friend_hit);

                convertView.setTag(holder);
            } else {
                holder = (FriendHolder) convertView.getTag();
            }
            convertView.setBackgroundColor(Color.WHITE);
            // The default click only logs; topic rows replace this listener below.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FriendHolder holder = (FriendHolder) v.getTag();
                    Log.d("GubaHomeHotFragment", " childonclick v.getTAG " + holder.toString() +
                            " childPostiton " + childPosition);
                }
            });

            // Sizes are recomputed and applied in pixels on every bind, so recycled rows always
            // match.
            int mImageSize = (int) ViewUtil.getScaledSize(activity, 30);
            int mTitleSize = (int) ViewUtil.getScaledSize(activity, 14);//标题字体
            int mContentSize = (int) ViewUtil.getScaledSize(activity, 10);//内容字体
            int mImageSize1 = (int) ViewUtil.getScaledSize(activity, 15);//箭头大小
            holder.iconImage.getLayoutParams().height = mImageSize;
            holder.iconImage.getLayoutParams().width = mImageSize;
            holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleSize);
            holder.contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContentSize);
            holder.hitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContentSize);
            holder.arrowImage.getLayoutParams().width = mImageSize1;
            holder.arrowImage.getLayoutParams().height = mImageSize1;

            String key;
            Bitmap bitmap;
            if (pageType == 2) {
                holder.nameText.setText(stockData.items.get(childPosition).name);
                // The cache key depends on iconUrl, not on the row position. For example, icon
                // "u" uses "u_friend".
                key = stockData.items.get(childPosition).iconUrl + "_friend";
                bitmap = BitmapCache.getInstance().get(key);
                // The tag is set before any download starts; DownloadImageTask checks it in
                // onPostExecute so a recycled row does not get another row's icon.
                holder.iconImage.setTag(key);
                // An empty icon URL uses the bundled default head image and never reaches the
                // cache or the network.
                if ("".equals(stockData.items.get(childPosition).iconUrl)) {
                    holder.iconImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.img_head_m));
                } else {
                    // Each bind that misses the cache starts its own download, even if one for the
                    // same key is still running.
                    if (bitmap == null) {
                        String imageUrl = stockData.items.get(childPosition).iconUrl;
                        holder.iconImage.setTag(key);
                        new DownloadImageTask(imageUrl, holder.iconImage, key).execute();
                    } else {
                        holder.iconImage.setImageBitmap(bitmap);
                    }
                }
                holder.contentText.setVisibility(View.GONE);
                holder.arrowImage.setVisibility(View.VISIBLE);
            } else if (pageType == 1) {
                // Placeholder posts show only title and hit count, with no icon lookup.
                holder.nameText.setText(friendData.items.get(childPosition).title);
                holder.hitText.setText(friendData.items.get(childPosition).hitCount);
                holder.arrowImage.setVisibility(View.GONE);
                holder.contentText.setVisibility(View.GONE);
            } else if (pageType == 3) {
                holder.nameText.setText(topicData.items.get(childPosition).name);
                key = topicData.items.get(childPosition).iconUrl + "_friend";
                bitmap = BitmapCache.getInstance().get(key);
                holder.iconImage.setTag(key);
                if ("".equals(topicData.items.get(childPosition).iconUrl)) {
                    holder.iconImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.img_head_m));
                } else {
                    if (bitmap == null) {
                        String imageUrl = topicData.items.get(childPosition).iconUrl;
                        holder.iconImage.setTag(key);
                        new DownloadImageTask(imageUrl, holder.iconImage, key).execute();
                    } else {
                        holder.iconImage.setImageBitmap(bitmap);
                    }
                }
                holder.contentText.setVisibility(View.GONE);
                holder.arrowImage.setVisibility(View.VISIBLE);
                // Topic rows replace the logging listener with one that hands a Gubahotbar event
                // to the host.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "Gubahotbar");
                        Bundle eventConfig = new Bundle();
                        bundle.putBundle("Config", eventConfig);
                        host.doFunctionEvent(bundle);
                    }
                });
            }
            return convertView;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Every id is 0; hasStableIds returns false, so the list does not rely on them.
            return 0;
        }

        /**
         * Group 0 has none. Group 1 maps to friendData for pageType 1, topicData for pageType 3
         * and stockData otherwise. Groups 2 and 3 map to friendData and topicData, and missing
         * data counts as 0.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            if (groupPosition == 0) {
                return 0;
            } else if (groupPosition == 1) {
                // These branches must stay in step with getChildView, which indexes the same list
                // with childPosition.
                if (pageType == 1) {
                    if (null != friendData && null != friendData.items) {
                        return friendData.items.size();
                    }
                } else if (pageType == 3) {
                    if (null != topicData && null != topicData.items) {
                        return topicData.items.size();
                    }
                } else if (null != stockData && null != stockData.items) {
                    return stockData.items.size();
                }
            } else if (groupPosition == 2) {
                if (null != friendData && null != friendData.items) {
                    return friendData.items.size();
                }
            } else if (groupPosition == 3) {
                if (null != topicData && null != topicData.items) {
                    return topicData.items.size();
                }
            }
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Only positions 0 and 1 are valid; any other position throws
            // ArrayIndexOutOfBoundsException.
            return groupTitles[groupPosition];
        }

        @Override
        public int getGroupCount() {
            return groupTitles.length;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // getChildView reads the data fields directly rather than going through this method.
            if (groupPosition == 0) {
                return null;
            } else if (groupPosition == 1) {
                return stockData.items.get(childPosition);
            } else if (groupPosition == 2) {
                return friendData.items.get(childPosition);
            } else {
                return topicData.items.get(childPosition);
            }
        }
    }

    private class HeaderHolder {
        LinearLayout firstLayout;
        TextView titleText;
        TextView moreText;
    }

    private class FriendHolder {
        ImageView iconImage;
        TextView nameText;
        TextView contentText;
        ImageView arrowImage;
        TextView hitText;
    }

    /**
     * A single lazily created instance shared by every fragment instance, so icons cached on one
     * visit are found on the next.
     */
    public static class BitmapCache {
        private LruCache<String, Bitmap> cache;

        private static BitmapCache instance;

        private BitmapCache() {
            // maxMemory is converted to kilobytes, and a quarter of it becomes the LruCache
            // maxSize. For example, a 256 MB heap gives 262144 and a limit of 65536.
            int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

            int cacheSize = maxMemory / 4;
            cache = new LruCache<String, Bitmap>(cacheSize);
        }

        public static BitmapCache getInstance() {
            if (instance == null) {
                instance = new BitmapCache();
            }
            return instance;
        }

        /**
         * Keeps the first bitmap stored under a key and ignores later puts for that key; the get
         * check also marks the key as most recently used.
         */
        public void put(String key, Bitmap bitmap) {
            if (get(key) == null) {
                cache.put(key, bitmap);
            }
        }

        public Bitmap get(String key) {
            return cache.get(key);
        }
    }

    /**
     * Fetches the single URL given to the constructor; the varargs passed to execute() are not
     * read.
     */
    private class DownloadImageTask extends AsyncTask<URL, Integer, Long> {
        private String url;
        private ImageView imageView;
        private Bitmap bitmap;
        private String imageTag;

        public DownloadImageTask(String url, ImageView imageView, String imageTag) {
            this.url = url;
            this.imageView = imageView;
            this.imageTag = imageTag;
        }

        // 后台执行的耗时操作，不可修改UI
        @Override
        protected Long doInBackground(URL... params) {
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection) new URL(url).openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                // Only a 200 response is decoded; any other status or an IOException leaves bitmap
                // null.
                if (urlConnection.getResponseCode() == 200) {
                    InputStream is = urlConnection.getInputStream();
                    bitmap = BitmapFactory.decodeStream(is);
                    Log.d("GubaHomeHotFragment", " do in background position "
                            + imageTag + " bitmap " + bitmap +
                            " bitmap.size() " + (bitmap != null ? bitmap.getByteCount() : 0));

                    is.close();

                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The connection is closed whether decoding succeeded or failed.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            // The Long result carries nothing; onPostExecute reads the bitmap field instead.
            return null;
        }

        // 更新进度
        @Override
        protected void onProgressUpdate(Integer... params) {
        }

        // doInBackground(Params... params)方法执行后回调此方法，可修改UI
        @Override
        protected void onPostExecute(Long result) {
            // Runs on the UI thread. The bitmap is applied only if the view's tag is still this
            // task's key object, so a row rebound to another item keeps its own image. The result
            // is cached under imageTag either way.
            String s = (String) imageView.getTag();
            if (s == imageTag) {
                imageView.setImageBitmap(bitmap);
                imageView.invalidate();
            }
            BitmapCache.getInstance().put(imageTag, bitmap);
        }

    }

}
