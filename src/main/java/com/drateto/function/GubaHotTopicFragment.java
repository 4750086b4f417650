/*
 * Shows a discussion board page as a scrolling list. onCreate reads the board name and starting
 * row from the fragment's config, and onCreateView installs a custom action bar, fills a GubaPage
 * with fixed values from loadSampleData and hands it to TopicListAdapter. The adapter draws row 0
 * as a board header, row 1 as a pinned entry and every later row as a reply with avatar, counts
 * and text. Row images are downloaded off the main thread by ImageLoadTask and kept in the
 * process-wide BitmapCache under position-based keys, which getView and buildHeaderView check
 * before starting a download. ItemHolder keeps each recycled row's child views and the position it
 * last showed, so header and pinned children can be cleared before the row is reused.
 */
package com.drateto.function;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.collection.LruCache;
import com.drateto.network.http.HttpCallback;
import com.drateto.network.http.HttpResult;

import com.drateto.variable.object.GubaPage;
import com.drateto.variable.object.GubaReply;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.XListView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * onCreate must run before onCreateView, because the title and starting selection come from fields
 * that onCreate sets.
 */
public class GubaHotTopicFragment extends BaseFragment {


    private View rootView;
    private XListView listView;
    private TopicListAdapter adapter;
    /**
     * Starts as a fixed label, but onCreateView overwrites it with barName when it sets the action
     * bar title.
     */
    private String defaultTitle = "台電吧";
    /**
     * Row index to scroll to once the adapter is attached; read from the config key selectItem.
     */
    private int selectedIndex = 0;
    /**
     * Stays empty unless the config supplies a name; shown as the action bar title.
     */
    private String barName = "";
    /**
     * Filled by loadSampleData; the adapter holds its own reference to this same object.
     */
    private GubaPage topicInfo;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The property sets are loaded here so onCreateView can read labels such as BACK from
        // textProperties.
        textProperties = PropertyLoader.getTextProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);

        if(this.config != null && this.config.getString("code") != null)
        {
            this.config.getString("code");
        }

        if(this.config != null && this.config.getString("name") != null)
        {
            this.barName = this.config.getString("name");
        }

        if(this.config != null)
        {
            // Read whenever config exists; onCreateView passes the value to listView.setSelection
            // after the adapter is attached.
            this.selectedIndex = this.config.getInt("selectItem");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        inflater.inflate(R.layout.actionbar_normal,container,false);

        View v2 = inflater.inflate(R.layout.actionbar_guba,container,false);// 取代上面一行


        // Buttons and title are found by view tag rather than id, so actionbar_guba must carry the
        // tags BtnLeft, Text, BtnRight_reflash and BtnRight_setting, or these lookups return null.
        Button leftButton = (Button) v2.findViewWithTag("BtnLeft");
        // Uses an empty string when BACK is missing from textProperties.
        leftButton.setText(textProperties.getProperty("BACK",""));
        TextView barNameTextview = (TextView) v2.findViewWithTag("Text");

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back is handed to the hosting main activity.
                getMainActivity().goBack();
            }
        });

        Button rightRefreshButton = (Button) v2.findViewWithTag("BtnRight_reflash");
        rightRefreshButton.setBackground(getContextActivity().getResources().getDrawable(R.drawable.guba_process_bar));

        rightRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        Button rightPostButton = (Button) v2.findViewWithTag("BtnRight_setting");
        rightPostButton.setBackground(getContextActivity().getResources().getDrawable(R.drawable.guba_post));

        rightPostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });



        barNameTextview.setTextColor(Color.WHITE);
        // The assignment stores barName in defaultTitle and shows that same value as the title.
        barNameTextview.setText(defaultTitle = this.barName);


        // Custom display is turned on and home is hidden, so the action bar shows only v2; its
        // background is cleared.
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(v2);


        rootView = inflater.inflate(R.layout.guba_hot_topic,null);
        listView = (XListView) rootView.findViewById(R.id.content_listview);
        // Must run before the adapter is built, because setTopicInfo copies the current topicInfo
        // reference; called later, it would leave the adapter holding null, and getCount would
        // return 0.
        loadSampleData();

        View footer = inflater.inflate(R.layout.fragment_stock_guba_footer, null, false);

        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("GubaHotTopicList"," 點擊查看更多，但是還沒做，沒電文");
            }
        });

        adapter = new TopicListAdapter();
        adapter.setTopicInfo(topicInfo);

        listView.setAdapter(adapter);

        // The selection is applied after setAdapter so that the index refers to rows the adapter
        // already reports.
        listView.setSelection(selectedIndex);

        initListeners();

        return rootView;
    }

    /**
     * Builds an in-memory GubaPage with 21 replies. Index 0 is a blank GubaReply that occupies the
     * header row, and indices 1 to 20 carry the same reply text, count, date and image URL.
     */
    private void loadSampleData()
    {
        topicInfo = new GubaPage();
        topicInfo.replies = new ArrayList<>();

        topicInfo.titleNumber = "title_number";
        topicInfo.status = "OK";
        topicInfo.totalCount = "123";
        topicInfo.pageCount = "7";
        topicInfo.pageSize = "20";
        topicInfo.replyCount = "123";

        topicInfo.age = "1個月";
        topicInfo.source = "阿明說的";
        topicInfo.tag = "爆";

        topicInfo.imageUrl = "https://www.creativefreedom.co.uk/wp-content/uploads/2013/03/00-android-4-0_icons.png";
        topicInfo.pid = "pidpid";
        topicInfo.author = "ming";
        topicInfo.date = "2015/11/10";
        topicInfo.title = "為什麼阿明會這麼帥呢！！";
        topicInfo.likeCount = "100";
        topicInfo.contentHtml = "<html><body>阿明就是好帥 <b>超級帥</b> points.</body></html>";

        GubaReply firstReply = new GubaReply();

        // The blank reply keeps reply indices aligned with list rows, since getCount counts every
        // reply and getView draws row 0 as the header.
        topicInfo.replies.add(firstReply);

        for(int i=0;i<20;i++)
        {
            GubaReply reply = new GubaReply();
            reply.content = "帥帥的阿明";
            reply.author = "ming超帥";
            reply.count = "20";
            reply.date = "2015/11/10";
            reply.imageUrl = "https://www.creativefreedom.co.uk/wp-content/uploads/2013/03/00-android-4-0_icons.png";
            topicInfo.replies.add(reply);
        }

    }

    private void initListeners()
    {


    }


    /**
     * Logs the outcome of an HTTP request. On a result it reads headers[0][1] for the log line, so
     * the response needs at least one header pair.
     */
    private HttpCallback loginCallback = new HttpCallback() {
        @Override
        public void onError(int code, String message) {
            Log.d("GubaHotTopicList", " exception code "+code+" message "+message);
        }

        @Override
        public void onResult(HttpResult httpResult) {

            String res = httpResult.data;

            if(res != null ||!"".equals(res) || !"".equals( httpResult.headers[0][1]))
            {
                Log.d("GubaHotTopicList","login callback  httpData.data "+httpResult.data+"  token "+httpResult.headers[0][1]);
            }

        }
    };




    /**
     * Adapter over topicInfo.replies in which list row n maps to reply n. Rows 0 and 1 are drawn
     * by the builder methods, and only later rows bind the reply fields directly.
     */
    private class TopicListAdapter extends BaseAdapter
    {
        private GubaPage topicInfo;
        private String joinText = "  加入關注";
        private String topText = "置頂";

        @Override
        public int getCount() {

            // A null page gives an empty list; with the values from loadSampleData the count is
            // 21, so rows 2 to 20 are reply rows.
            if(topicInfo == null)
            {
                return 0;
            }
            return topicInfo.replies.size();
        }

        @Override
        public Object getItem(int position) {
            return topicInfo.replies.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so ids are not stable if replies are inserted or
            // removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v;
            ItemHolder holder;

            // A new row inflates guba_listview_content and keeps its child views in an ItemHolder
            // stored as the view's tag; a recycled row reads that holder back.
            if(convertView == null)
            {
                holder = new ItemHolder();
                v = activity.getLayoutInflater().inflate(R.layout.guba_listview_content,parent,false);

                holder.firstLayout = (LinearLayout)v.findViewById(R.id.first_layout);
                holder.secondLayout = (LinearLayout)v.findViewById(R.id.second_layout);
                holder.thirdLayout = (LinearLayout)v.findViewById(R.id.third_layout);
                holder.thirdColumn = (LinearLayout)v.findViewById(R.id.third_colum);

                holder.authorImage = (ImageView)v.findViewById(R.id.report_author_img);
                holder.authorName = (TextView) v.findViewById(R.id.report_author_name);
                holder.laudButton = (ImageButton) v.findViewById(R.id.report_laud);
                TextView reply = (TextView) v.findViewById(R.id.text_replys);
                holder.laudsText = (TextView) v.findViewById(R.id.text_lauds);
                holder.replyButton = (ImageButton) v.findViewById(R.id.report_reply);
                holder.barAgeText = (TextView) v.findViewById(R.id.text_gubarage);
                holder.updateText = (TextView) v.findViewById(R.id.title_update);
                holder.contentText = (TextView) v.findViewById(R.id.guba_content);
                holder.contentImage = (ImageView) v.findViewById(R.id.content_image);
                holder.bottomLine = v.findViewById(R.id.bottom_line);


                // -1 marks a fresh row that has no header or pinned child to clear.
                holder.position = -1;

                v.setTag(holder);
            }
            else
            {
                v = convertView;
                holder = (ItemHolder) convertView.getTag();
            }

            // Header and pinned rows add a newly built child on every bind, so a recycled view
            // that last showed row 0 or 1 has that child removed first; otherwise children would
            // pile up in the same container.
            if(holder.position == 0)
            {
                holder.firstLayout.removeAllViews();
            }
            if(holder.position == 1)
            {
                holder.secondLayout.removeAllViews();
            }

            // Row 0 shows only firstLayout with the header built from topicInfo, and it returns
            // early, skipping the reply binding below.
            if(position == 0)
            {
                holder.firstLayout.setVisibility(View.VISIBLE);
                holder.secondLayout.setVisibility(View.GONE);
                holder.thirdColumn.setVisibility(View.GONE);
                holder.firstLayout.addView(buildHeaderView());
                holder.bottomLine.setVisibility(View.GONE);
                holder.position = position;

                holder.firstLayout.invalidate();
                holder.secondLayout.invalidate();
                holder.thirdColumn.invalidate();
                return v;
            }
            else if(position == 1)
            {
                // Row 1 shows only secondLayout with the pinned entry, and it also returns early.
                holder.firstLayout.setVisibility(View.GONE);
                holder.secondLayout.setVisibility(View.VISIBLE);
                holder.thirdColumn.setVisibility(View.GONE);
                holder.secondLayout.addView(buildTopView());
                holder.bottomLine.setVisibility(View.GONE);
                holder.position = position;

                holder.firstLayout.invalidate();
                holder.secondLayout.invalidate();
                holder.thirdColumn.invalidate();
                return v;
            }
            else
            {
                // Every row from index 2 on hides the header container and shows the reply column.
                holder.firstLayout.setVisibility(View.GONE);
                holder.thirdColumn.setVisibility(View.VISIBLE);
                holder.thirdLayout.setVisibility(View.VISIBLE);
            }


            // Cache keys join the row position and a suffix; for example, row 5 gives 5_report for
            // the avatar and 5_content for the content image. A cached bitmap is therefore tied to
            // the row index, not to the URL.
            String key = String.valueOf(position);
            key +="_report";

            Bitmap bitmap = BitmapCache.getInstance().get(key);

            // The avatar is forced square by using the same ViewUtil.toPixels value for both
            // height and width.
            int h = (int) ViewUtil.toPixels(activity,30);
            holder.authorImage.getLayoutParams().height = h;
            holder.authorImage.getLayoutParams().width = h;

            // An empty imageUrl shows the bundled default head image and starts no download.
            if("".equals(this.topicInfo.replies.get(position).imageUrl))
            {
                holder.authorImage.setImageDrawable(getContextActivity().getResources().getDrawable(R.drawable.img_head_m));
            }
            else
            {
                if (bitmap != null) {
                    // The tag is updated even on a cache hit, so a download still running for an
                    // earlier row bound to this view no longer matches in onPostExecute.
                    holder.authorImage.setTag(key);
                    holder.authorImage.setImageBitmap(bitmap);

                } else {
                    String mUrl = this.topicInfo.replies.get(position).imageUrl;
                    String tag = key;

                    // The same String object is set as the tag and given to the task, which
                    // compares the two by reference when it finishes.
                    holder.authorImage.setTag(tag);

                    new ImageLoadTask(mUrl, holder.authorImage, tag).execute();
                }
            }

            holder.authorName.setText(topicInfo.replies.get(position).author);
            int tSize = (int) ViewUtil.toPixels(activity,12);
            // Sizes from ViewUtil.toPixels are applied with COMPLEX_UNIT_PX, so they are used as
            // raw pixels without further scaling.
            holder.authorName.setTextSize(TypedValue.COMPLEX_UNIT_PX,tSize);

            // 更新 年/月/日時間
            holder.updateText.setText(topicInfo.replies.get(position).date);
            tSize = (int) ViewUtil.toPixels(activity,10);
            holder.updateText.setTextSize(TypedValue.COMPLEX_UNIT_PX,tSize);

            // 喜歡鈕
            tSize = (int) ViewUtil.toPixels(activity,17);
            holder.laudButton.getLayoutParams().height =  tSize;
            holder.laudButton.getLayoutParams().width = tSize;
            holder.laudButton.setImageDrawable(getContextActivity().getResources().getDrawable(R.drawable.goods));

            // 回文鈕
            holder.replyButton.getLayoutParams().height =  tSize;
            holder.replyButton.getLayoutParams().width = tSize;
            holder.replyButton.setImageDrawable(getContextActivity().getResources().getDrawable(R.drawable.guba_discuss));

            // The like count text comes from the reply's count field.
            holder.laudsText.setText(topicInfo.replies.get(position).count);
            tSize = (int) ViewUtil.toPixels(activity,10);
            holder.laudsText.setTextSize(TypedValue.COMPLEX_UNIT_PX,tSize);

            holder.barAgeText.setText("吧齡 1天");
            tSize = (int) ViewUtil.toPixels(activity,10);
            holder.barAgeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,tSize);

            holder.contentText.setText(topicInfo.replies.get(position).content);
            tSize = (int) ViewUtil.toPixels(activity,12);
            holder.contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX,tSize);


            String key2 = String.valueOf(position);
            key2 +="_content";
            Bitmap bitmapContent = BitmapCache.getInstance().get(key2);
            // The content image uses the same imageUrl as the avatar but its own _content cache
            // key, so one row can start a second download of the same address.
            if("".equals(this.topicInfo.replies.get(position).imageUrl))
            {
                holder.contentImage.setVisibility(View.GONE);
            }
            else
            {
                if (bitmapContent != null) {
                    holder.contentImage.setImageBitmap(bitmapContent);

                } else {
                    String mUrl = this.topicInfo.replies.get(position).imageUrl;
                    String tag = key2;

                    holder.contentImage.setTag(tag);

                    new ImageLoadTask(mUrl, holder.contentImage, tag).execute();
                }
            }
            holder.contentImage.setVisibility(View.GONE);
            holder.bottomLine.setVisibility(View.VISIBLE);


            // Recorded last, so the next bind of this recycled view knows whether a header or
            // pinned child needs clearing.
            holder.position = position;

            holder.firstLayout.invalidate();
            holder.thirdColumn.invalidate();
            return v;
        }

        /**
         * Builds the board header from scratch on each call: a bar with full width and a height
         * from ViewUtil.toPixels of 50, holding the board image, name, follow label and counts. It
         * reads replies.get(1), so the page needs at least two replies.
         */
        private View buildHeaderView()
        {
            View vHead = activity.getLayoutInflater().inflate(R.layout.guba_hot_topic_title,null,false);

            int h = (int)ViewUtil.toPixels(activity,50);
            vHead.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT ,h));

            ImageView imageTitleView = (ImageView)vHead.findViewById(R.id.img_title_pic);
            h = (int) ViewUtil.toPixels(activity,30);
            imageTitleView.getLayoutParams().height = h;
            imageTitleView.getLayoutParams().width = h;

            // The header image always uses the key 0_bar, so only one header image is cached,
            // whatever page is shown.
            String key = String.valueOf(0);
            key += "_bar";

            Bitmap bitmap = BitmapCache.getInstance().get(key);

            if("".equals(topicInfo.imageUrl))
            {
                imageTitleView.setImageDrawable(getContextActivity().getResources().getDrawable(R.drawable.img_head_m));
            }
            else
            {
                if (bitmap != null) {
                    imageTitleView.setImageBitmap(bitmap);

                } else {
                    String mUrl = topicInfo.imageUrl;
                    String tag = key;

                    imageTitleView.setTag(tag);

                    new ImageLoadTask(mUrl, imageTitleView, tag).execute();
                }
            }

            // 吧名
            TextView barNameTextview = (TextView) vHead.findViewById(R.id.text_bar_name);
            // The board name, the fan count and the post count all come from reply index 1, not
            // from fields of the page.
            barNameTextview.setText(topicInfo.replies.get(1).author);
            int t = (int)ViewUtil.toPixels(activity,18);
            barNameTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX,t);

            // 加入關注
            TextView attentionTextview = (TextView) vHead.findViewById(R.id.text_add_attention);
            attentionTextview.setText(this.joinText);
            t = (int)ViewUtil.toPixels(activity,10);
            attentionTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX,t);

            // The follow label gets a fixed size from ViewUtil.toPixels, 15 high and 50 wide, set
            // on its existing layout params.
            h = (int) ViewUtil.toPixels(activity,15);
            attentionTextview.getLayoutParams().height = h;
            t = (int)ViewUtil.toPixels(activity,50);
            attentionTextview.getLayoutParams().width = t;


            // 粉絲
            TextView fansTextview = (TextView) vHead.findViewById(R.id.text_fans_number);
            fansTextview.setText("粉絲 "+topicInfo.replies.get(1).count);
            t = (int)ViewUtil.toPixels(activity,10);
            fansTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX,t);

            // 帖子
            TextView discusTextview= (TextView) vHead.findViewById(R.id.text_discuss_number);
            discusTextview.setText("帖子 "+topicInfo.replies.get(1).count);
            t = (int)ViewUtil.toPixels(activity,10);
            discusTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX,t);



            return vHead;
        }

        /**
         * Builds the pinned row from the fixed topText label and the author and date of reply
         * index 1; like the header, it is rebuilt on every bind of row 1.
         */
        private View buildTopView()
        {
            View vTop = activity.getLayoutInflater().inflate(R.layout.guba_hot_topic_ontop,null,false);

            TextView topTextview = (TextView) vTop.findViewById(R.id.text_top_tab);
            topTextview.setText(this.topText);
            int t = (int)ViewUtil.toPixels(activity,12);
            topTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX,t);

            // 置頂標題
            TextView titleTextview = (TextView) vTop.findViewById(R.id.text_top_title);
            titleTextview.setText(topicInfo.replies.get(1).author);
            t = (int)ViewUtil.toPixels(activity,18);
            titleTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX,t);

            // 置頂日期
            TextView dateTextview = (TextView) vTop.findViewById(R.id.text_top_date);
            dateTextview.setText(topicInfo.replies.get(1).date);
            t = (int)ViewUtil.toPixels(activity,12);
            dateTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX,t);


            return vTop;
        }

        /**
         * Stores the reference without copying, so later edits to the page's replies show up the
         * next time the list redraws.
         */
        public void setTopicInfo(GubaPage info) {
            this.topicInfo = info;
        }

    }

    /**
     * Per-row view holder; position holds the list row the view last drew, or -1 before its first
     * bind.
     */
    private class ItemHolder
    {
        LinearLayout firstLayout;
        LinearLayout secondLayout;
        LinearLayout thirdLayout;
        LinearLayout thirdColumn;
        ImageView authorImage;
        TextView authorName;
        ImageButton laudButton;
        ImageButton replyButton;
        TextView laudsText;
        TextView barAgeText;
        TextView updateText;
        TextView contentText;
        ImageView contentImage;
        View bottomLine;
        int position;
    }

    /**
     * Process-wide LruCache of bitmaps shared by all list rows and downloads; the single instance
     * is created on the first getInstance call.
     */
    public static class BitmapCache {
        private static BitmapCache instance;
        private LruCache<String, Bitmap> cache;

        private BitmapCache() {
            // maxSize is heap kilobytes divided by four, with a floor of 1024 * 1024. Since sizeOf
            // is not overridden, LruCache counts entries rather than bytes. For a 256 MB heap:
            // 268435456 / 1024 = 262144, divided by four = 65536, and the floor raises the limit
            // to 1048576 entries.
            int maxMemery = (int) (Runtime.getRuntime().maxMemory() / 1024);
            int maxSize = maxMemery / 4;
            if (maxSize < 1024 * 1024)
                maxSize = 1024 * 1024;
            this.cache = new LruCache<>(maxSize);
        }

        public static BitmapCache getInstance() {
            // Both callers in this class, getView and onPostExecute, run on the main thread.
            if (instance == null) {
                instance = new BitmapCache();
            }
            return instance;
        }

        public void put(String key, Bitmap bitmap) {
            // The first bitmap stored under a key is kept; later puts for the same key are
            // ignored.
            if (get(key) == null) {
                cache.put(key, bitmap);
            }
        }

        public Bitmap get(String key) {
            return cache.get(key);
        }
    }

    /**
     * Downloads one image for a view. Back on the main thread it shows the image if the view's tag
     * is still the same String object, then caches it under that tag.
     */
    private class ImageLoadTask extends AsyncTask<URL, Integer, Long> {
        private ImageView imageView;
        private String url;
        private String tag;
        private Bitmap bitmap;

        public ImageLoadTask(String url, ImageView imageView, String tag) {
            this.url = url;
            this.imageView = imageView;
            this.tag = tag;
        }

        @Override
        protected Long doInBackground(URL... params) {
            try {
                URL aURL = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
                try {
                    conn.setRequestMethod("GET");
                    conn.connect();
                    // Only a 200 response is decoded. Any other status or an IOException leaves
                    // bitmap null, and BitmapFactory also returns null for data it cannot decode.
                    if (conn.getResponseCode() == 200) {
                        InputStream is = conn.getInputStream();
                        try {
                            bitmap = BitmapFactory.decodeStream(is);
                        } finally {
                            // The stream and the connection are closed in finally blocks, so they
                            // are released even when decoding throws.
                            is.close();
                        }
                    }
                } finally {
                    conn.disconnect();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Long result) {
            // only apply when the view still shows the item this task was started for
            if ((String) imageView.getTag() == tag) {
                imageView.setImageBitmap(bitmap);
                imageView.invalidate();
            }
            // The bitmap is cached whether or not the view still matches, so a later bind of that
            // row can use it without downloading again.
            BitmapCache.getInstance().put(tag, bitmap);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }
    }
}
