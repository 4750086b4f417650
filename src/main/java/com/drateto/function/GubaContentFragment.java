/*
 * Shows one forum thread. The action bar gets back, refresh and panel-toggle buttons, and an
 * XListView shows the thread, where row 0 is a header for the topic itself and later rows are
 * replies. onCreate reads the content code, board name and starting row from config. onCreateView
 * builds every view, fills gubaPage through loadSampleData and hands it to GubaAdapter before
 * returning. Two panels sit above the list: the settings button toggles titleLayout, and the page
 * button opens bottomLayout, where a clamped page number is typed and stored in currentPage.
 * Avatars are fetched by ImageLoadTask on worker threads and kept in the process-wide ImageCache,
 * keyed by row position and role.
 */
package com.drateto.function;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.collection.LruCache;
import com.drateto.function.util.ActivityNavigator;
import com.drateto.variable.object.GubaPage;
import com.drateto.variable.object.GubaReply;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.OnLoadMoreListener;
import com.drateto.widget.XListView;

import com.drateto.network.http.HttpCallback;
import com.drateto.network.http.HttpResult;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Uses the inherited fields activity, host, config, textProperties and configProperties.
 */
public class GubaContentFragment extends BaseFragment {

    private static final String TAG = "GubaContentFragment";

    /**
     * Overwritten with gubaName in onCreateView; the board tab in createTopicHeader reads the
     * overwritten value.
     */
    private String title = "台電吧";
    /**
     * Row the list scrolls to once its adapter is set; it comes from the config key selectItem,
     * and Bundle.getInt yields 0 when that key is absent.
     */
    private int selectedItem = 0;

    private LinearLayout titleLayout;
    private RelativeLayout bottomLayout;
    private View contentView;

    /**
     * Board name from config key name, shown as the action bar title; stays empty when config has
     * no name.
     */
    private String gubaName = "";
    private XListView listView;
    private GubaAdapter adapter;

    /**
     * Sent as content_code when the report text is tapped; config key code replaces this default.
     */
    private String contentCode = "10001";

    /**
     * Upper bound for the number typed into pageEdit and the denominator of the current-page
     * label.
     */
    private int totalPages = 7;
    /**
     * 1-based page number; the OK button overwrites it with the typed number, which the key
     * listener has already limited to 1..totalPages.
     */
    private int currentPage = 1;
    private EditText pageEdit;

    /**
     * Mirrors titleLayout's visibility so the settings button can toggle it; the page button also
     * resets it when it hides titleLayout.
     */
    private boolean pageInputVisible = false;
    /**
     * Filled by loadSampleData and passed to the adapter; its replies list reserves index 0 for
     * the topic header row.
     */
    private GubaPage gubaPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded before onCreateView runs, which reads BACK from textProperties for the back
        // button label.
        textProperties = PropertyLoader.loadTextProperties(activity);
        configProperties = PropertyLoader.loadConfigProperties(activity);

        // The string keys replace the field defaults only when present, while selectItem is always
        // read and becomes 0 if missing.
        if(config != null) {
            if(config.getString("code") != null) {
                contentCode = config.getString("code");
            }

            if(config.getString("name") != null) {
                gubaName =  config.getString("name");
            }
            if(config != null) {
                selectedItem = config.getInt("selectItem");
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater.inflate(LayoutIds.actionbar_normal, container, false);
        // Custom action bar layout; its children are found by view tag, not by id.
        View actionbar_guba = inflater.inflate(LayoutIds.actionbar_guba, container, false);

        // leftbutton
        Button leftButton = (Button)actionbar_guba.findViewWithTag("BtnLeft");
        // Falls back to an empty label when BACK is missing from textProperties.
        leftButton.setText(textProperties.getProperty("BACK", ""));//回上頁

        TextView actionText = (TextView) actionbar_guba.findViewWithTag("Text");

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the fragment back stack, returning to the previous screen.
                getFragmentManager().popBackStack();
            }
        });

        //重新整理
        Button refreshButton = (Button)actionbar_guba.findViewWithTag("BtnRight_reflash");
        refreshButton.setBackground(getActivity().getResources()
                .getDrawable(DrawableRes.guba_process_bar));
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //開啟或關閉特別下拉畫面
        Button pageSettingButton = (Button)actionbar_guba.findViewWithTag("BtnRight_setting");
        pageSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG,"顯示特別下拉的畫面");
                // Toggles the options panel at the top; whichever state results, the page-number
                // panel at the bottom is closed, so only one panel shows at a time.
                if (!pageInputVisible) {
                    titleLayout.setVisibility(View.VISIBLE);
                    pageInputVisible = true;
                } else {
                    titleLayout.setVisibility(View.GONE);
                    pageInputVisible = false;
                }
                bottomLayout.setVisibility(View.GONE);
            }
        });

        // set middle text
        actionText.setTextColor(Color.WHITE);
        // title is reassigned here, so createTopicHeader later labels its board tab with the same
        // gubaName.
        title = gubaName;
        actionText.setText(title);
        // Replaces the action bar content with actionbar_guba, hiding the home icon and the
        // background.
        getActionBar().show();
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionbar_guba);

        contentView = inflater.inflate(LayoutIds.guba_content_fragment, null);
        titleLayout = (LinearLayout)contentView.findViewById(IdRes.title_layout);
        // Starts hidden, matching pageInputVisible's initial false.
        titleLayout.setVisibility(View.GONE);

        LinearLayout trans_report = (LinearLayout)contentView.findViewById(IdRes.trans_report);
        // Every size in this method is a dp value converted by ViewUtil.dpToPx and applied as
        // pixels, so text sizes use COMPLEX_UNIT_PX and are not scaled a second time as sp.
        int laytoutHeight = (int)ViewUtil.dpToPx(activity, 40);
        trans_report.getLayoutParams().height = laytoutHeight;

        TextView trans = (TextView)contentView.findViewById(IdRes.text_trans);
        TextView report = (TextView)contentView.findViewById(IdRes.text_report);
        int textSize = (int)ViewUtil.dpToPx(activity, 14);
        trans.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        report.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();

                // report_code is sent empty, so contentCode alone identifies what is reported.
                bundle.putString("content_code", contentCode);
                bundle.putString("report_code", "");

                ActivityNavigator.openReport(activity, host, bundle);
            }
        });

        LinearLayout collect = (LinearLayout)contentView.findViewById(IdRes.layout_collect);
        //收藏
        ImageView img_collect = (ImageView)collect.findViewById(IdRes.img_collect);
        img_collect.setImageDrawable(getResources().
                getDrawable(DrawableRes.guba_collect));
        // picSize (20dp) is reused for every icon width and height below, including the OK and
        // cancel buttons.
        int picSize = (int)ViewUtil.dpToPx(activity, 20);
        img_collect.getLayoutParams().height = picSize;
        img_collect.getLayoutParams().width = picSize;
        TextView collectText = (TextView)collect.findViewById(IdRes.text_collect);
        collectText.setText("收藏");
        int smallTextSize = (int)ViewUtil.dpToPx(activity, 12);
        collectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);

        collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG," 點下收藏要做的事");

            }
        });

        LinearLayout changePage = (LinearLayout)contentView.findViewById(IdRes.layout_change_page);
        //翻頁
        ImageView img_chg_page = (ImageView)contentView.findViewById(IdRes.img_chg_page);
        img_chg_page.setImageDrawable(getActivity().getResources()
                .getDrawable(DrawableRes.guba_change_page));
        img_chg_page.getLayoutParams().height = picSize;
        img_chg_page.getLayoutParams().width = picSize;
        TextView pageText = (TextView)contentView.findViewById(IdRes.text_chg_page);
        pageText.setText("翻頁");
        pageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        changePage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG," 點下翻頁要做的事");
                // Opening the page-number panel closes the top panel and clears stale digits, so
                // the key listener starts from an empty field.
                titleLayout.setVisibility(View.GONE);
                pageInputVisible = false;
                pageEdit.setText("");
                bottomLayout.setVisibility(View.VISIBLE);
            }
        });

        //只看樓主
        LinearLayout author = (LinearLayout)contentView.findViewById(IdRes.layout_author);
        ImageView img_author = (ImageView)contentView.findViewById(IdRes.img_author);
        img_author.setImageDrawable(getActivity().getResources()
                .getDrawable(DrawableRes.guba_author));
        img_author.getLayoutParams().height = picSize;
        img_author.getLayoutParams().width = picSize;
        TextView authorText = (TextView)contentView.findViewById(IdRes.text_author);
        authorText.setText("只看樓主");
        authorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        author.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG," 點下只看樓主要做的事");

            }
        });

        // Clicks are handled on the UI thread after this method returns, so listeners registered
        // earlier find titleLayout, bottomLayout and pageEdit already assigned.
        bottomLayout = (RelativeLayout)contentView.findViewById(IdRes.bottom_layout);
        bottomLayout.setVisibility(View.GONE);

        ImageButton cancelButton = (ImageButton)contentView.findViewById(IdRes.button_cancel);
        cancelButton.setImageDrawable(getActivity().getResources()
                .getDrawable(DrawableRes.btn_close_pressed));
        cancelButton.getLayoutParams().height = picSize;
        cancelButton.getLayoutParams().width = picSize;

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG," 點下取消要做的事");
                // Cancel discards the typed number and leaves currentPage unchanged.
                bottomLayout.setVisibility(View.GONE);
                pageEdit.setText("");
            }
        });

        ImageButton okButton = (ImageButton)contentView.findViewById(IdRes.button_ok);
        okButton.setImageDrawable(getActivity().getResources()
                .getDrawable(DrawableRes.btn_check_on));
        okButton.getLayoutParams().height = picSize;
        okButton.getLayoutParams().width = picSize;
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG," 點下確定要做的事");
                bottomLayout.setVisibility(View.GONE);
                // An empty field leaves currentPage as it was. Otherwise this relies on the key
                // listener having reduced the text to digits within 1..totalPages, e.g. typing 9
                // with totalPages 7 stores 7.
                if(!"".equals(pageEdit.getText().toString())) {
                    currentPage = Integer.parseInt(pageEdit.getText().toString().toString());
                }
                pageEdit.setText("");
            }
        });

        TextView theTextPage = (TextView)contentView.findViewById(IdRes.text_the_page);
        theTextPage.setText("第");
        int textPageSize = (int)ViewUtil.dpToPx(activity, 18);
        theTextPage.setTextSize(TypedValue.COMPLEX_UNIT_PX, textPageSize);

        TextView pageNumber = (TextView)contentView.findViewById(IdRes.text_page_number);
        pageNumber.setText("頁");
        pageNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, textPageSize);

        pageEdit = (EditText)contentView.findViewById(IdRes.edit_page);
        // The field is 20dp high and 40dp wide; laytoutHeight is reused for both values.
        laytoutHeight = (int)ViewUtil.dpToPx(activity, 20);
        pageEdit.getLayoutParams().height = laytoutHeight;
        laytoutHeight = (int)ViewUtil.dpToPx(activity, 40);
        pageEdit.getLayoutParams().width = laytoutHeight;
        // 將輸入的頁碼限制在 1 到總頁數之間，非數字時刪去最後一個字元
        pageEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                try {
                    // Runs after each key event on the field. With totalPages 7, text 12 is
                    // rewritten to 7, 0 or -3 becomes 1, and 5 stays as typed.
                    int keyValue = Integer.parseInt(pageEdit.getText().toString());
                    Log.d(TAG," keyvalue " + keyValue);
                    if (keyValue > totalPages) {
                        pageEdit.setText(String.valueOf(totalPages));
                    } else if (keyValue <= 0) {
                        pageEdit.setText(String.valueOf(1));
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure trims one trailing character: 5a becomes 5, while a single
                    // bad character or an empty field (length-1 not above 0) leaves the field
                    // empty.
                    if(pageEdit.getText().toString().length()-1 <= 0) {
                        pageEdit.setText("");
                    } else {
                        pageEdit.setText(pageEdit.getText().toString().substring(0,
                                pageEdit.getText().toString().length()-1));
                    }

                }
                // The cursor moves to the end after any rewrite; returning false lets the key
                // event continue to the EditText's normal handling.
                pageEdit.setSelection(pageEdit.getText().toString().length());
                return false;
            }
        });

        TextView textCurrPage = (TextView)contentView.findViewById(IdRes.text_tottal_page);
        // Composed once here from currentPage and totalPages, giving 1/7 inside the label with the
        // defaults.
        textCurrPage.setText("當前" + String.valueOf(currentPage) + "/"
                + String.valueOf(totalPages) + "頁");
        textSize = (int)ViewUtil.dpToPx(activity, 12);
        textCurrPage.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        listView = (XListView) contentView.findViewById(IdRes.content_listview);

        // gubaPage has to be filled before it is given to the adapter below.
        loadSampleData();

        View footerView = inflater.inflate(
                LayoutIds.fragment_stock_guba_footer, null, false);
        footerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG," add more for all guba");
            }
        });


        // config list
        adapter = new GubaAdapter();
        adapter.setData(gubaPage);
        listView.setAdapter(adapter);
        // Scrolls to the row passed in config; row 0 is the topic header.
        listView.setSelection(selectedItem);

        // Registers loadMoreListener, whose onLoadMore only writes to the log.
        listView.setPullLoadEnable(loadMoreListener);
        setupExtras();
        return contentView;
    }

    private void loadSampleData() {

        // Builds the page in memory with fixed values and no network request. The page-level
        // fields feed the header row, and replies gets one blank GubaReply at index 0 followed by
        // 20 filled ones, 21 entries in all.
        gubaPage = new GubaPage();
        gubaPage.replies = new ArrayList<>();

        gubaPage.titleNumber = "title_number";
        gubaPage.status = "OK";
        gubaPage.code = "123";
        gubaPage.pageCount = "7";
        gubaPage.pageSize = "20";
        gubaPage.commentCount = "123";
        gubaPage.age = "1個月";
        gubaPage.source = "小明說的";
        gubaPage.goodCount = "爆";
        gubaPage.imageUrl = "https://www.creativefreedom.co.uk/wp-content/uploads/2013/03/00-android-4-0_icons.png";
        gubaPage.pid = "pidpid";
        gubaPage.authorName = "ming";
        gubaPage.date = "2015/11/10";
        gubaPage.title = "為什麼小明會這麼帥呢！！";
        gubaPage.readCount = "100";
        gubaPage.content = "<html><body>小明就是好帥 <b>超級帥</b> points.</body></html>";

        GubaReply rp = new GubaReply();
        // This blank entry only pads index 0 so that replies start at list position 1; getView
        // never reads its fields because position 0 returns early with the header.
        gubaPage.replies.add(rp);

        for(int i = 0 ; i < 20 ; i++) {

            GubaReply guba = new GubaReply();
            guba.content = "帥帥的小明";
            guba.authorName = "ming超帥";
            guba.laudCount = "20";
            guba.date = "2015/11/10";
            guba.imageUrl = "https://www.creativefreedom.co.uk/wp-content/uploads/2013/03/00-android-4-0_icons.png";
            gubaPage.replies.add(guba);

        }
    }

    private void setupExtras() {
    }

    /**
     * Cached child views of one recycled row, stored as the row's tag. position is the row last
     * bound: -1 before any binding, and 0 tells getView that firstLayout still holds a header it
     * must remove before reuse.
     */
    private class ViewHolder {
        LinearLayout firstLayout;
        LinearLayout thirdColumn;
        ImageView reportAuthorImage;
        TextView reportAuthorName;
        ImageButton reportLaudButton;
        ImageButton reportReplyButton;
        TextView laudCountText;
        TextView gubarageText;
        TextView titleUpdateText;
        TextView contentText;
        ImageView contentImage;
        View bottomLine;
        int position;

    }

    /**
     * Adapts a GubaPage to the list. Position 0 renders a header built from the page's own fields,
     * and every later position renders data.replies at the same index. setData must be called
     * before the list asks for rows.
     */
    private class GubaAdapter extends BaseAdapter {

        private GubaPage data;

        /**
         * Decides which sort label the header shows.
         */
        private boolean newestFirst = true;
        private String sortNewestText = "由新到舊";
        private String sortOldestText = "由舊到新";

        /**
         * Inflates a new header on every call rather than recycling one, and fills it from data's
         * page-level fields; getView adds the result to firstLayout of row 0.
         */
        private View createTopicHeader() {
            /* topic */
            LayoutInflater inflater = activity.getLayoutInflater();
            View convertView = (View) inflater.inflate(
                    LayoutIds.guba_listview_firstcolume, null, false);

            //topic 大項目
            RelativeLayout topicLayout = (RelativeLayout)convertView.findViewById(IdRes.content_author);

            //圖片頭
            ImageView topicImage = (ImageView)convertView.findViewById(IdRes.topic_image);
            int picSize = (int)ViewUtil.dpToPx(activity, 30);
            topicImage.getLayoutParams().width = picSize;
            topicImage.getLayoutParams().height = picSize;
            // The key 0_topic is separate from the _report and _content keys used by reply rows,
            // so the header avatar has its own cache slot.
            String tag = String.valueOf(0) + "_topic";
            Bitmap bitmap = ImageCache.getInstance().get(tag);

            // Only an empty URL selects the default avatar; a null imageUrl is not equal to "" and
            // takes the download path.
            if("".equals(data.imageUrl)) {
                topicImage.setImageDrawable(getActivity().getResources()
                        .getDrawable(DrawableRes.img_head_m));

            } else {
                if(bitmap == null) {
                    String url = data.imageUrl;
                    // Tagging the view before the task starts lets onPostExecute tell whether this
                    // ImageView still belongs to the request.
                    topicImage.setTag(tag);
                    new ImageLoadTask(url, topicImage, tag).execute();
                } else{

                    topicImage.setImageBitmap(bitmap);
                }
            }

            //姓名
            TextView topicName = (TextView)convertView.findViewById(IdRes.topic_name);
            topicName.setText("  " + data.authorName);
            picSize = (int)ViewUtil.dpToPx(activity, 18);
            topicName.setTextSize(TypedValue.COMPLEX_UNIT_PX, picSize);

            //辦識用帳號
            TextView accounts = (TextView)convertView.findViewById(IdRes.text_lock_account);
            // Hidden, but still given a text size.
            accounts.setVisibility(View.GONE);
            picSize = (int)ViewUtil.dpToPx(activity, 10);
            accounts.setTextSize(TypedValue.COMPLEX_UNIT_PX, picSize);

            //bar
            TextView maohao = (TextView)convertView.findViewById(IdRes.bartext);
            picSize = (int)ViewUtil.dpToPx(activity, 10);
            maohao.setTextSize(TypedValue.COMPLEX_UNIT_PX, picSize);

            //姓名後的文字 (ex.1個月)
            TextView titlAge = (TextView)convertView.findViewById(IdRes.title_age_old);
            titlAge.setText(data.age);
            picSize = (int)ViewUtil.dpToPx(activity, 10);
            titlAge.setTextSize(TypedValue.COMPLEX_UNIT_PX, picSize);


            //日期
            TextView date = (TextView)convertView.findViewById(IdRes.topic_date);
            date.setText(data.date);
            picSize = (int)ViewUtil.dpToPx(activity, 10);
            date.setTextSize(TypedValue.COMPLEX_UNIT_PX, picSize);


            //在哪發表
            TextView topicName2 = (TextView)convertView.findViewById(IdRes.topic_source);
            topicName2.setText(data.source);
            picSize = (int)ViewUtil.dpToPx(activity, 10);
            topicName2.setTextSize(TypedValue.COMPLEX_UNIT_PX, picSize);
            
            //吧名稱
            TextView pageTab =(TextView)convertView.findViewById(IdRes.topic_guba_tab);
            int pageTabPicSize = (int)ViewUtil.dpToPx(activity, 20);
            pageTab.getLayoutParams().height = pageTabPicSize;
            pageTabPicSize = (int)ViewUtil.dpToPx(activity, 70);
            pageTab.getLayoutParams().width = pageTabPicSize;
            // Shows title, which onCreateView set to gubaName.
            pageTab.setText(title);

            //回復留言
            TextView txtReply = (TextView)convertView.findViewById(IdRes.text_reply);
            txtReply.setText("評論 " + data.commentCount);
            picSize = (int)ViewUtil.dpToPx(activity, 12);
            txtReply.setTextSize(TypedValue.COMPLEX_UNIT_PX, picSize);


            //閱讀
            TextView txtRead = (TextView)convertView.findViewById(IdRes.text_read);
            txtRead.setText(" 閱讀 " + data.readCount);
            picSize = (int)ViewUtil.dpToPx(activity, 12);
            txtRead.setTextSize(TypedValue.COMPLEX_UNIT_PX, picSize);



            //內容與圖片
            LinearLayout contentPage = (LinearLayout)convertView.findViewById(IdRes.text_report);


            WebView webView = (WebView)convertView.findViewById(IdRes.guba_content_webview);
            //WebView文字內容
            webView.loadDataWithBaseURL(null, data.content, "text/html",  "utf-8", null);
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // URLs to another app.
            webView.setWebViewClient(new WebViewClient());

            webView.getSettings().setJavaScriptEnabled(true);


            ImageView imgContent = (ImageView)convertView.findViewById(IdRes.webview_img);
            imgContent.setImageDrawable(getActivity().getResources()
                    .getDrawable(DrawableRes.guba_content_good));
            TextView txtGoodNumber = (TextView)convertView.findViewById(IdRes.text_good_numbers);
            int pedding  = (int)ViewUtil.dpToPx(activity, 17);
            txtGoodNumber.setPadding(0, 0, 0, pedding);
            txtGoodNumber.setText(data.goodCount);
            picSize = (int)ViewUtil.dpToPx(activity, 12);
            txtGoodNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, picSize);

            RelativeLayout bottomLayout = (RelativeLayout)convertView.findViewById(IdRes.guba_content_ftab);
            int size = (int)ViewUtil.dpToPx(activity, 40);
            // Replaces the layout params with LinearLayout ones at full width and 40dp height.
            bottomLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, size));



            View first = convertView.findViewById(IdRes.view_arrow);
            // Both arrow views share this 5dp size.
            picSize = (int)ViewUtil.dpToPx(activity, 5);
            first.getLayoutParams().height = picSize;
            first.getLayoutParams().width = picSize;

            View second = convertView.findViewById(IdRes.trans_arrow);
            second.getLayoutParams().height = picSize;
            second.getLayoutParams().width = picSize;

            //評論數
            TextView discuss = (TextView)convertView.findViewById(IdRes.text_discuss);
            discuss.setText(data.commentCount +" 評論");
            picSize = (int)ViewUtil.dpToPx(activity, 12);
            discuss.setTextSize(TypedValue.COMPLEX_UNIT_PX, picSize);

            //轉發
            TextView transPage = (TextView)convertView.findViewById(IdRes.text_trans_page);
            transPage.setText("25 轉發");
            picSize = (int)ViewUtil.dpToPx(activity, 12);
            transPage.setTextSize(TypedValue.COMPLEX_UNIT_PX, picSize);



            //由新到舊，由舊到新排序
            TextView textSort = (TextView)convertView.findViewById(IdRes.text_sort);
            if(newestFirst) {
                textSort.setText(sortNewestText);
            } else {
                textSort.setText(sortOldestText);
            }
            // picSize still holds the 12dp value set for the forward text.
            textSort.setTextSize(TypedValue.COMPLEX_UNIT_PX, picSize);


            return convertView;
        }

        public void setData(GubaPage data) {
            this.data = data;
        }

        @Override
        public int getCount() {

            // Counts every entry of replies, including the padding entry at index 0, so
            // loadSampleData's page gives 21; returns 0 before setData.
            return data == null ? 0 : data.replies.size();
        }

        @Override
        public Object getItem(int position) {
            // Indexes replies directly, so position 0 yields the padding GubaReply, not the topic.
            return data.replies.get(position);
        }


        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = activity.getLayoutInflater();
                convertView = (View) inflater.inflate(LayoutIds.guba_listview_content,
                        parent, false);
                holder.firstLayout = (LinearLayout) convertView.findViewById(IdRes.first_layout);
                holder.thirdColumn = (LinearLayout) convertView.findViewById(IdRes.third_colum);
                holder.reportAuthorImage = (ImageView) convertView.findViewById(IdRes.report_author_img);
                holder.reportAuthorName = (TextView) convertView.findViewById(IdRes.report_author_name);
                holder.laudCountText = (TextView) convertView.findViewById(IdRes.text_lauds);
                holder.reportLaudButton = (ImageButton) convertView.findViewById(IdRes.report_laud);
                TextView replyCountText = (TextView) convertView.findViewById(IdRes.text_replys);
                holder.reportReplyButton = (ImageButton) convertView.findViewById(IdRes.report_reply);
                holder.gubarageText = (TextView) convertView.findViewById(IdRes.text_gubarage);
                holder.titleUpdateText = (TextView) convertView.findViewById(IdRes.title_update);
                holder.contentText = (TextView) convertView.findViewById(IdRes.guba_content);
                holder.contentImage = (ImageView) convertView.findViewById(IdRes.content_image);
                holder.bottomLine = (View) convertView.findViewById(IdRes.bottom_line);
                holder.position = -1;

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // 重用時先清掉之前加入的 topic 畫面
            if (holder.position == 0) {
                holder.firstLayout.removeAllViews();
            }
            // Example: a row that last showed position 0 and is reused for position 5 has its
            // header removed above, firstLayout hidden and thirdColumn shown; reused again for
            // position 0, it gets a fresh header from createTopicHeader.
            if (position == 0) {
                holder.firstLayout.setVisibility(View.VISIBLE);
                holder.thirdColumn.setVisibility(View.GONE);
                View topic = createTopicHeader();
                holder.firstLayout.addView(topic);
                holder.bottomLine.setVisibility(View.GONE);
                // Recording 0 makes the next binding of this row remove the header just added.
                holder.position = position;
                holder.firstLayout.invalidate();
                holder.thirdColumn.invalidate();
                return convertView;
            }

            holder.firstLayout.setVisibility(View.GONE);
            holder.thirdColumn.setVisibility(View.VISIBLE);

            // Cache keys combine position and role, e.g. position 5 uses 5_report for the avatar
            // and 5_content for the content image.
            String tag = String.valueOf(position) + "_report";
            Bitmap bitmap = ImageCache.getInstance().get(tag);

            int picSize = (int)ViewUtil.dpToPx(activity, 30);
            holder.reportAuthorImage.getLayoutParams().height = picSize;
            holder.reportAuthorImage.getLayoutParams().width = picSize;
            // An empty URL shows the default avatar without re-tagging the view.
            if("".equals(data.replies.get(position).imageUrl)) {
                holder.reportAuthorImage.setImageDrawable(getActivity().getResources()
                        .getDrawable(DrawableRes.img_head_m));
            } else {
                if(bitmap == null) {
                    String url = data.replies.get(position).imageUrl;
                    holder.reportAuthorImage.setTag(tag);
                    // The tag set just before is the same String instance the task holds, which is
                    // what onPostExecute compares.
                    new ImageLoadTask(url, holder.reportAuthorImage, tag).execute();
                } else{

                    // A cached bitmap is set directly, and the view's tag is updated to this row.
                    holder.reportAuthorImage.setTag(tag);
                    holder.reportAuthorImage.setImageBitmap(bitmap);
                }
            }

            holder.reportAuthorName.setText(data.replies.get(position).authorName);
            picSize = (int)ViewUtil.dpToPx(activity, 12);
            holder.reportAuthorName.setTextSize(TypedValue.COMPLEX_UNIT_PX, picSize);

            holder.titleUpdateText.setText(data.replies.get(position).date);
            picSize = (int)ViewUtil.dpToPx(activity, 10);
            holder.titleUpdateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, picSize);

            picSize = (int)ViewUtil.dpToPx(activity, 17);
            holder.reportLaudButton.getLayoutParams().height = picSize;
            holder.reportLaudButton.getLayoutParams().width = picSize;
            holder.reportLaudButton.setImageDrawable(getActivity().getResources()
                    .getDrawable(DrawableRes.goods));

            holder.reportReplyButton.getLayoutParams().height = picSize;
            holder.reportReplyButton.getLayoutParams().width = picSize;
            holder.reportReplyButton.setImageDrawable(getActivity().getResources()
                    .getDrawable(DrawableRes.guba_discuss));

            holder.laudCountText.setText(data.replies.get(position).laudCount);
            picSize = (int)ViewUtil.dpToPx(activity, 10);
            holder.laudCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, picSize);

            holder.gubarageText.setText("吧齡 1天");
            picSize = (int)ViewUtil.dpToPx(activity, 10);
            holder.gubarageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, picSize);

            holder.contentText.setText(data.replies.get(position).content);
            picSize = (int)ViewUtil.dpToPx(activity, 12);
            holder.contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, picSize);
            String imgTag = String.valueOf(position) + "_content";
            Bitmap imgBitmap = ImageCache.getInstance().get(imgTag);

            //若無圖片不顯示出來
            if("".equals(data.replies.get(position).imageUrl)) {
                holder.contentImage.setVisibility(View.GONE);
            } else {
                // The download still runs and caches its bitmap under imgTag, although
                // contentImage is hidden below for every reply row.
                if(imgBitmap == null) {
                    String url = data.replies.get(position).imageUrl;
                    holder.contentImage.setTag(imgTag);
                    new ImageLoadTask(url, holder.contentImage, imgTag).execute();
                } else{

                    holder.contentImage.setImageBitmap(imgBitmap);
                }
            }

            //不顯示子評論的圖片
            holder.contentImage.setVisibility(View.GONE);
            holder.bottomLine.setVisibility(View.VISIBLE);
            // A non-zero position means the next binding of this row skips removeAllViews.
            holder.position = position;
            holder.firstLayout.invalidate();
            holder.thirdColumn.invalidate();
            return convertView;
        }

    }

    /**
     * Process-wide bitmap store shared by every row and ImageLoadTask, created on the first
     * getInstance call. Its callers, getView and onPostExecute, both run on the main thread.
     */
    public static class ImageCache {

        private static ImageCache instance;

        public static ImageCache getInstance() {

            if (instance == null) {
                instance = new ImageCache();
            }
            return instance;
        }

        private LruCache<String, Bitmap> cache;

        private ImageCache() {

            // Runtime.maxMemory is in bytes, so this is the heap limit in KB.
            int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            // 取最大記憶體（KB）的四分之一作為快取大小，最少 1024 * 1024
            int cacheSize = maxMemory / 4;
            if(cacheSize < 1024 * 1024) {
                cacheSize = 1024 * 1024;
            }

            // sizeOf is not overridden, so LruCache counts each entry as 1 and cacheSize caps the
            // number of bitmaps, not kilobytes.
            cache = new LruCache<String, Bitmap>(cacheSize);
        }

        public void put(String key, Bitmap value) {

            // Keeps the first bitmap stored for a key and ignores later puts for it; this get also
            // marks an existing entry as recently used.
            if (get(key) == null) {
                cache.put(key, value);
            }
        }

        public Bitmap get(String key) {

            return cache.get(key);
        }
    }

    /**
     * Downloads one image for one ImageView. doInBackground fetches and decodes on a worker
     * thread; onPostExecute then draws the result if the view still carries this task's tag and
     * stores it in ImageCache under that tag. The address comes from the url field, not the
     * AsyncTask parameters.
     */
    private class ImageLoadTask extends AsyncTask<URL, Integer, Long> {

        private String url;
        private ImageView imageView;
        private Bitmap bitmap;
        private String tag;

        public ImageLoadTask(String url, ImageView imageView, String tag) {
            this.url = url;
            this.imageView = imageView;
            this.tag = tag;
        }

        @Override
        protected Long doInBackground(URL... params) {
            HttpURLConnection  connection = null;
            try {
                // This local url shadows the field and is parsed from the field's string.
                URL url = new URL(this.url);
                connection = (HttpURLConnection )url
                        .openConnection();
                connection.setRequestMethod("GET");
                connection.connect();
                // Only a 200 response is decoded; any other code, an IOException, or a stream
                // BitmapFactory cannot decode leaves bitmap null.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = connection.getInputStream();
                    try {
                        bitmap = BitmapFactory.decodeStream(inputStream);
                    } finally {
                        // The stream is closed even if decoding throws, and the outer finally
                        // releases the connection.
                        inputStream.close();
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Long result) {
            // 只有在 ImageView 仍屬於此次請求時才顯示圖片
            if (((String) imageView.getTag()) == tag) {
                imageView.setImageBitmap(bitmap);
                imageView.invalidate();
            }
            // Stored even when the view has moved on, so the bitmap can serve the next binding
            // that uses this key.
            ImageCache.getInstance().put(tag, bitmap);
        }
    }

    /**
     * Invoked by XListView on pull-up at the end of the list; it only logs.
     */
    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {

        @Override
        public void onLoadMore() {
            Log.d(TAG,"上拉到底更新");
        }

    };

    /**
     * Writes HTTP results to the log; neither callback changes the list or the page fields.
     */
    private HttpCallback callback = new HttpCallback() {
        @Override
        public void onError(int code, String msg) {
            Log.d(TAG, " exception code " + code + " message " + msg);
        }

        @Override
        public void onResponse(HttpResult httpData) {
            String data = httpData.data;
            if ((data != null) || (!"".equals(data)) || (!"".equals(httpData.headers[0][1]))) {
                Log.d(TAG, " callback "
                        + " httpData.data " + httpData.data);
            }
        }

    };

}
