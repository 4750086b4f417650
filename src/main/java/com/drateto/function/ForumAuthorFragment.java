/*
 * Shows one forum author's page as a list whose first row is a profile header and whose other rows
 * are posts, all read from the GubaTopic that onCreateView builds and hands to TopicAdapter.
 * Avatars and post images are fetched by ImageLoadTask and kept in the process-wide ImageCache
 * under keys made from the row position. Taps are turned into Bundles with FunctionType
 * "EventManager" and passed to host.doFunctionEvent. The like button runs sendLike on a worker
 * thread. When the reply's message mentions "token", requestLogin logs in again with the stored
 * credentials, saves the new token and repeats the like, with replyId carrying the post position
 * across that chain.
 */
package com.drateto.function;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.LruCache;

import com.drateto.network.http.HttpCallback;
import com.drateto.network.http.HttpRequest;
import com.drateto.network.http.HttpResult;
import com.drateto.network.http.HttpTask;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.object.GubaPost;
import com.drateto.variable.object.GubaTopic;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.OnLoadMoreListener;
import com.drateto.widget.XListView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ForumAuthorFragment extends BaseFragment {

    /**
     * Initial title; onCreateView replaces it with author_name before showing it in the action
     * bar.
     */
    private String titleText = "台電吧";
    private XListView author_data_content;
    private View view;
    private TopicAdapter m_TopicAdapter;
    private int selectItem = 0;
    private GubaTopic topic;
    /**
     * This default stays only when the config Bundle has no "code"; every navigation Bundle below
     * sends the value as "stock_" + author_code.
     */
    private String author_code = "XXX的主頁";
    /**
     * Stays empty when config has no "name", which gives an empty action bar title and a
     * navigation name of just "吧".
     */
    private String author_name = "";

	/**
	 * Position of the post whose like request is in flight. It is written by the good-button click
	 * on the UI thread, read by sendLike on a worker thread, and set to -1 by likeCallback when
	 * the reply needs no new login. The re-login path leaves it untouched, so the repeated like
	 * targets the same post.
	 */
	private int replyId;

    /**
     * Process-wide LRU memory cache of decoded bitmaps, shared by every ImageLoadTask and by the
     * adapter's lookups. Keys are strings such as "3_user" built from the row position, not from
     * the URL.
     */
    public static class ImageCache {
        private LruCache<String , Bitmap> mMemoryCache;
        private static ImageCache instance;
        private ImageCache(){
            // Heap limit converted from bytes to kilobytes, the same unit sizeOf returns, so
            // cacheSize and entry sizes are comparable.
            final int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);
            int cacheSize = maxMemory / 4;
            // Below 1048576 KB the budget is raised to 1048576 KB. With a 256 MB heap, 262144 KB /
            // 4 = 65536 KB, which is under that floor, so the cache is created with 1048576.
            if(cacheSize < 1024 * 1024) {
                cacheSize = 1024 * 1024;
            }
            mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Each entry weighs its pixel byte count in kilobytes: a 256x256 ARGB_8888
                    // bitmap is 262144 bytes, counted as 256.
                    return value.getByteCount() / 1024;
                }
            };
        }
        /**
         * Created lazily on the first call and reused afterwards; the shown callers run on the UI
         * thread, from getView, addGubaAuthor and onPostExecute.
         */
        public static ImageCache getInstance(){
            if(instance ==null) {
                instance = new ImageCache();
            }

            return instance;
        }


        public void put(String key , Bitmap bitmap){
            // Keeps the first bitmap stored under a key and drops a later bitmap for the same key,
            // so a row position keeps its first image for as long as that image stays in the
            // cache.
            if (get(key) == null) {
                mMemoryCache.put(key , bitmap);
            }

        }

        public Bitmap get(String key){
            return mMemoryCache.get(key);
        }
    }
    /**
     * Downloads one image from mUrl on a background thread, then on the UI thread shows it in
     * mView and stores it in ImageCache under key. The execute() calls pass no URL arguments, so
     * the task relies only on its constructor fields.
     */
    private class ImageLoadTask extends AsyncTask<URL, Integer, Long> {

        private String mUrl;
        private ImageView mView;
        private Bitmap bitmap;
        private String key;

        public ImageLoadTask(String url , ImageView view , String key){
            mUrl = url;
            mView = view;
            this.key = key;
        }
        /**
         * Opens a GET connection and decodes the body into bitmap only on HTTP 200. Any other
         * status, a malformed URL or an I/O error leaves bitmap null after the stack trace is
         * printed.
         */
        @Override
        protected Long doInBackground(URL... params) {

            HttpURLConnection connection = null;
            InputStream  input = null;
            try {
                URL url = new URL(mUrl);
                connection = (HttpURLConnection)
                        url.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    input = connection.getInputStream();
                    bitmap = BitmapFactory.decodeStream(input);
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on every path: it closes the stream if one was opened, then releases the
                // connection.
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // The Long result carries nothing; onPostExecute reads the bitmap field instead.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Long result) {

            // Compares by reference. Callers pass the same String object to setTag and to this
            // task, so the check holds only if no later bind has retagged the view with another
            // key string, and a recycled ImageView rebound to another row keeps its new image.
            // When the download failed but the tag still matches, setImageBitmap(null) clears the
            // view.
            if(mView.getTag() == key) {
                mView.setImageBitmap(bitmap);
                mView.invalidate();
            }
            // A failed download is not cached, so the next bind for that key starts another task.
            if (bitmap != null) {
                ImageCache.getInstance().put(key , bitmap);
            }
        }
    }

    /**
     * Per-row view lookups, stored as the row's tag so that recycled rows skip findViewById.
     */
    private class RowHolder{
        LinearLayout first_layout_author;
        LinearLayout sec_layout_author;
        LinearLayout click_layout;

        ImageView title_image;
        TextView title_name;

        LinearLayout sec_layout;
        TextView title_date , title_source , title_update , title_type;
        TextView guba_content_title , guba_content;
        ImageView content_image;
        TextView btn_share;
        TextView btn_reviews;
        TextView btn_good , btn_read;

        /**
         * Is -1 for a freshly inflated row and is set to 0 once the row has held the profile
         * header. It is never set back, so a row that once showed the header clears its header
         * container on every later bind.
         */
        int position;

    }

    /**
     * Binds topic.posts to the list. Position 0 renders the profile header from addGubaAuthor
     * using post 0's fields, and every other position renders its post with counters and click
     * handlers.
     */
    private class TopicAdapter extends BaseAdapter{

    	private GubaTopic topic;
    	/**
    	 * Chooses the header label between add_attention and cancel_attention; nothing shown here
    	 * changes it from true.
    	 */
    	private boolean attention = true;
    	private String add_attention = "加入關注";
    	private String cancel_attention = "取消關注";
    	private String table = "吧齡";
        /**
         * View ids of the five rating images inside sec_layout, indexed 0 to 4 by the rating loop
         * in getView.
         */
        private int[] start_image = new int[]{IdRes.start1, IdRes.start2, IdRes.start3, IdRes.start4, IdRes.start5};

        /**
         * Inflates a fresh profile header on each call and fills it from topic.posts.get(0), so
         * the topic must hold at least one post. getView calls it only for position 0, which
         * exists only when getCount is at least 1.
         */
        private View addGubaAuthor(){
                LayoutInflater inflater = activity.getLayoutInflater();
                // With a null root, the layout params of the inflated root are not applied; the
                // sizes below are set on its children.
                View layout = inflater.inflate(LayoutIds.guba_author_data, null, false);

            /**個人資料點下去的監聽**/
            RelativeLayout author_click_layout = (RelativeLayout)layout.findViewById(IdRes.content_author);
            // Opens the user detail event for the page's author_code and author_name, not for the
            // post shown.
            author_click_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "Gubauser_detial");
                    Bundle extra = new Bundle();
                    extra.putInt("selectItem", 0);
                    extra.putString("code", "stock_" + author_code);
                    extra.putString("name", author_name + "吧");
                    bundle.putBundle("Config", extra);
                    host.doFunctionEvent(bundle);
                }
            });


            ImageView pic = (ImageView) layout.findViewById(IdRes.guba_author_pic);
            android.view.ViewGroup.LayoutParams lp = pic.getLayoutParams();
            // The avatar is made square at the int-truncated value that ViewUtil.scaleSize returns
            // for 60.
            float a = ViewUtil.scaleSize(activity, 60);
            lp.width = (int)a;
            lp.height = (int)a;

            // The key "0_topic" differs from the row keys such as "1_user" or "1_content", so the
            // header and the post rows never share a cache entry.
            String keyImg = String.valueOf(0)+"_topic";
            Bitmap bitmap = ImageCache.getInstance().get(keyImg);
            // An empty avatarUrl shows the bundled img_head_m drawable and starts no download. A
            // null avatarUrl falls to the download branch because "".equals(null) is false.
            if("".equals(topic.posts.get(0).avatarUrl)) {

                pic.setImageDrawable(
                        getActivity().getResources().getDrawable(DrawableRes.img_head_m)
                );

            }else{
                if(bitmap == null) {

                    String url = topic.posts.get(0).avatarUrl;
                    // The tag is set to this exact String object before the task runs, which is
                    // what the reference comparison in ImageLoadTask matches against.
                    pic.setTag(keyImg);
                    new ImageLoadTask(url, pic, keyImg).execute();
                }else{
                    pic.setImageBitmap(bitmap);
                }
            }

            TextView sec_title_name = (TextView)layout.findViewById(IdRes.text_first_user_name);
            sec_title_name.setText("  "+ topic.posts.get(0).userName);
            sec_title_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.scaleSize(activity, 18));

            TextView table_text = (TextView)layout.findViewById( IdRes.text_tab_bar_age);
            table_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.scaleSize(activity, 10));
            table_text.setText(table);

            TextView table_number = (TextView)layout.findViewById( IdRes.text_bar_age);
            table_number.setText(topic.posts.get(0).barAge);
            table_number.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.scaleSize(activity, 10));

            TextView add_the_attention = (TextView)layout.findViewById( IdRes.text_add_attention);
            // This updateTime text is immediately replaced by the attention label chosen below.
            add_the_attention.setText(topic.posts.get(0).updateTime);
            add_the_attention.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.scaleSize(activity, 10));

            if(this.attention){
                add_the_attention.setText(this.add_attention);
            }else{
                add_the_attention.setText(this.cancel_attention);
            }

            LinearLayout layout_select = (LinearLayout)layout.findViewById(IdRes.layout_select);
            lp = layout_select.getLayoutParams();
            int lay_height = (int)ViewUtil.scaleSize(activity, 30);
            lp.height = lay_height;

            /**自選吧的監聽**/
            layout_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("GubaAuthorContent", " 自選吧");
                }
            });

            TextView self_election_text = (TextView)layout.findViewById(IdRes.text_sel);
            self_election_text.setText("自選吧");
            self_election_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.scaleSize(activity, 10));

            TextView self_election_number = (TextView)layout.findViewById(IdRes.text_sel_num);
            // The header counters come from post 0: likeCount under 自選吧, readCount under 關注的人,
            // shareCount under 粉絲數, and reviewCount in the total line.
            self_election_number.setText(topic.posts.get(0).likeCount);
            self_election_number.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.scaleSize(activity, 10));

            LinearLayout layout_attention = (LinearLayout)layout.findViewById(IdRes.layout_attention);
            lp = layout_attention.getLayoutParams();
            int attent_height = (int)ViewUtil.scaleSize(activity, 30);
            lp.height = attent_height;

            /**關注的人監聽**/
            layout_attention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("GubaAuthorContent", " 關注的人");
                }
            });

            TextView attention_text = (TextView)layout.findViewById(IdRes.text_attention);
            attention_text.setText("關注的人");
            attention_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.scaleSize(activity, 10));

            TextView attention_number = (TextView)layout.findViewById(IdRes.text_attention_num);
            attention_number.setText(topic.posts.get(0).readCount);
            attention_number.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.scaleSize(activity, 10));

            LinearLayout layout_fans = (LinearLayout)layout.findViewById(IdRes.layout_fans);
            lp = layout_fans.getLayoutParams();
            int fans_height = (int)ViewUtil.scaleSize(activity, 30);
            lp.height = fans_height;

            /**粉絲數監聽**/
            layout_fans.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("GubaAuthorContent", " 粉絲數");
                }
            });

            TextView fans_text = (TextView)layout.findViewById(IdRes.text_fans);
            fans_text.setText("粉絲數");
            fans_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.scaleSize(activity, 10));

            TextView fans_number = (TextView)layout.findViewById(IdRes.text_fans_num);
            fans_number.setText(topic.posts.get(0).shareCount);
            fans_number.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.scaleSize(activity, 10));

            TextView have_post = (TextView)layout.findViewById(IdRes.text_total);
            // For a reviewCount of "20" this reads 共有20條帖子.
            have_post.setText("共有"+topic.posts.get(0).reviewCount+"條帖子");
            have_post.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.scaleSize(activity, 10));

            return layout;
        }

        /**
         * Only stores the reference and does not notify observers; onCreateView calls it before
         * setAdapter, so the first layout already sees the data.
         */
        public void setData(GubaTopic gubaTopic){
            this.topic = gubaTopic;
        }
        @Override
        public int getCount() {
            // A null topic gives an empty list; otherwise there is one row per post, with the
            // first post's row used as the header.
            if(this.topic == null)
                return 0;
            else
                return this.topic.posts.size();
        }

        @Override
        public Object getItem(int position) {
            // Requires a non-null topic and 0 <= position < posts.size(); getView casts the result
            // to GubaPost for each field it reads.
            return this.topic.posts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView through its RowHolder tag, shows either the header container or the
         * post container, and returns early for position 0. For other positions it sizes the
         * views, starts image loads for the avatar and content, fills text and counters, and
         * installs new click listeners on every bind.
         */
        @Override
        public View getView(int position , View convertView , ViewGroup parent){
            RowHolder rowHolder;

            View row = convertView;

            if(row == null){
                rowHolder = new RowHolder();
                LayoutInflater inflater = activity.getLayoutInflater();
                row = inflater.inflate(LayoutIds.guba_author_content, parent, false);

                rowHolder.first_layout_author = (LinearLayout)row.findViewById(IdRes.first_layout_author);
                rowHolder.sec_layout_author = (LinearLayout)row.findViewById(IdRes.sec_layout_author);
                rowHolder.click_layout = (LinearLayout)row.findViewById(IdRes.click_layout);

                rowHolder.title_image = (ImageView)row.findViewById(IdRes.title_image);
                rowHolder.title_name = (TextView)row.findViewById(IdRes.title_name);
                rowHolder.title_date = (TextView)row.findViewById(IdRes.title_date);
                rowHolder.title_source = (TextView)row.findViewById(IdRes.title_source);

                rowHolder.sec_layout    = (LinearLayout)row.findViewById(IdRes.sec_layout);
                rowHolder.title_type    = (TextView)row.findViewById(IdRes.title_type);
                rowHolder.title_update  = (TextView)row.findViewById(IdRes.title_update);
                rowHolder.guba_content  = (TextView)row.findViewById(IdRes.guba_content);
                rowHolder.content_image = (ImageView)row.findViewById(IdRes.content_image);
                rowHolder.guba_content_title  = (TextView)row.findViewById(IdRes.guba_content_title);
                rowHolder.btn_share = (TextView)row.findViewById(IdRes.btn_share);
                rowHolder.btn_good  = (TextView)row.findViewById(IdRes.btn_good);
                rowHolder.btn_read  = (TextView)row.findViewById(IdRes.btn_read);
                rowHolder.btn_reviews   = (TextView)row.findViewById(IdRes.btn_reviews);
                // Marks the row as never having held the header, so the clearing step below skips
                // it.
                rowHolder.position = -1;
                row.setTag(rowHolder);
            }else {
                rowHolder = (RowHolder) row.getTag();
            }
            // A recycled row that held the header still has the old header view inside
            // first_layout_author. Removing it first keeps position 0 from stacking a second
            // header next to the first.
            if( rowHolder.position == 0 ){
                rowHolder.first_layout_author.removeAllViews();
            }
            if(position == 0){
                rowHolder.first_layout_author.setVisibility(View.VISIBLE);
                rowHolder.sec_layout_author.setVisibility(View.GONE);

                // A new header view is built on every bind of position 0 rather than reused.
                View rowAuthorData = addGubaAuthor();
                rowHolder.first_layout_author.addView(rowAuthorData);

                rowHolder.position = position;
                rowHolder.first_layout_author.invalidate();
                rowHolder.sec_layout_author.invalidate();

                // Position 0 stops here, so none of the post bindings below touch the header row.
                return row;

            }else{
                rowHolder.first_layout_author.setVisibility(View.GONE);
                rowHolder.sec_layout_author.setVisibility(View.VISIBLE);
            }

            // The avatar is first requested under the "N_report" key. The "N_user" request further
            // down retags title_image, so when this task finishes its tag no longer matches and it
            // only fills the cache.
            String key = String.valueOf(position)+"_report";
            Bitmap  bitmap = ImageCache.getInstance().get(key);
            float   guba_logo_img_height = (int) ViewUtil.scaleSize(activity, 30);
            rowHolder.title_image.getLayoutParams().height = (int)guba_logo_img_height;
            rowHolder.title_image.getLayoutParams().width  = (int)guba_logo_img_height;
            // An empty avatarUrl shows the bundled default head image instead of downloading.
            if("".equals(topic.posts.get(position).avatarUrl)) {
                rowHolder.title_image.setImageDrawable(
                        getActivity().getResources().getDrawable(DrawableRes.img_head_m)
                );
            }else {
                if(bitmap == null) {
                    String url = topic.posts.get(position).avatarUrl;
                    rowHolder.title_image.setTag(key);
                    new ImageLoadTask(url, rowHolder.title_image , key).execute();
                }else{
                    rowHolder.title_image.setImageBitmap(bitmap);
                }
            }



            // These sizes come from ViewUtil.scaleSize and are truncated to int pixels, the unit
            // that setTextSize receives with COMPLEX_UNIT_PX.
            guba_logo_img_height = (int) ViewUtil.scaleSize(activity, 30);
            float guba_first_name_text = ViewUtil.scaleSize(activity, 18);
            float guba_Picture_height = ViewUtil.scaleSize(activity, 30);
            float guba_two_name_text = ViewUtil.scaleSize(activity, 10);
            float guba_contentText = ViewUtil.scaleSize(activity, 12);
            float guba_start_img_height = ViewUtil.scaleSize(activity, 10);

            float btn_width = ViewUtil.scaleSize(activity, 25);

            rowHolder.title_image.getLayoutParams().height = (int) guba_logo_img_height;
            rowHolder.title_image.getLayoutParams().width = (int) guba_logo_img_height;
            rowHolder.title_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) guba_first_name_text);
            rowHolder.title_source.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) guba_two_name_text);
            rowHolder.title_type.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) guba_two_name_text);
            rowHolder.guba_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) guba_contentText);
            rowHolder.guba_content_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) guba_contentText);
            rowHolder.title_date.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) guba_two_name_text);
            rowHolder.title_update.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) guba_two_name_text);

            rowHolder.content_image.getLayoutParams().height = (int) guba_Picture_height;
            rowHolder.content_image.getLayoutParams().width = (int) guba_Picture_height;
            rowHolder.btn_share.getLayoutParams().width = (int) btn_width;
            rowHolder.btn_share.getLayoutParams().height = (int) btn_width;
            rowHolder.btn_read.getLayoutParams().width = (int) btn_width;
            rowHolder.btn_read.getLayoutParams().height = (int) btn_width;
            rowHolder.btn_good.getLayoutParams().width = (int) btn_width;
            rowHolder.btn_good.getLayoutParams().height = (int) btn_width;
            rowHolder.btn_reviews.getLayoutParams().width = (int) btn_width;
            rowHolder.btn_reviews.getLayoutParams().height = (int) btn_width;


            // Second avatar lookup for this row; the tag set here is the one the eventual image
            // must match to be displayed.
            key = String.valueOf(position)+"_user";
            bitmap = ImageCache.getInstance().get(key);

            if("".equals(((GubaPost) getItem(position)).avatarUrl)) {
                rowHolder.title_image.setImageDrawable(
                        getActivity().getResources().getDrawable(DrawableRes.img_head_m)
                );
            }else {
                if(bitmap == null) {
                    String url =  ((GubaPost) getItem(position)).avatarUrl;
                    rowHolder.title_image.setTag(key);
                    new ImageLoadTask(url, rowHolder.title_image , key).execute();
                }else{
                    rowHolder.title_image.setImageBitmap(bitmap);
                }

            }


            rowHolder.title_name.setText(((GubaPost) getItem(position)).userName);
            rowHolder.title_date.setText(((GubaPost) getItem(position)).publishTime);



            String TitleReportSoyrce = "來自 "+((GubaPost) getItem(position)).source;
            rowHolder.title_source.setText(TitleReportSoyrce);


            rowHolder.sec_layout = (LinearLayout)row.findViewById(IdRes.sec_layout);
            // An empty rating shows title_type and hides the rating block. Any other value
            // switches to sec_layout with the bar age and five rating images. The rating must not
            // be null, since equals is called on it.
            if(((GubaPost) getItem(position)).rating.equals("")) {
                rowHolder.title_type.setVisibility(View.VISIBLE);
                rowHolder.sec_layout.setVisibility(View.GONE);

            }else{
                rowHolder.title_type.setVisibility(View.GONE);
                rowHolder.sec_layout.setVisibility(View.VISIBLE);

                TextView age_old = (TextView)rowHolder.sec_layout.findViewById(IdRes.title_age_old);
                age_old.setText(((GubaPost) getItem(position)).barAge);

                // The rating must parse as a float; otherwise Float.parseFloat throws
                // NumberFormatException during binding.
                float e = Float.parseFloat(((GubaPost) getItem(position)).rating);
                String average = ((GubaPost) getItem(position)).rating;

                TextView effect_text = (TextView)rowHolder.sec_layout.findViewById(IdRes.effect_text);
                effect_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) guba_two_name_text);


                // For e = 3.5, i = 0, 1 and 2 satisfy i <= 2.5 and get
                // btn_menu_alert_setting_normal_v2. i = 3 fails that test, but "3.5" has a '.' and
                // 3 < 3.5, so it gets btn_menu_alert_setting_pressed. i = 4 finds no '.' because
                // average was cleared, so it gets btn_menu_alert_setting_pressed_v2. A whole
                // rating such as "4" gives four of the first kind and one of the last.
                for(int i=0; i<5; i++){

                    ImageView view = (ImageView)rowHolder.sec_layout.findViewById(start_image[i]);
                    if(i<= (e-1)){
                        view.setImageDrawable(getActivity().getResources().getDrawable(DrawableRes.btn_menu_alert_setting_normal_v2));
                    }else{
                        int j = average.indexOf(".");
                        if(j >= 0 && i < e){
                            view.setImageDrawable(getActivity().getResources().getDrawable(DrawableRes.btn_menu_alert_setting_pressed));
                            // Clearing average makes indexOf return -1 on later passes, so at most
                            // one image gets the middle drawable.
                            average = "";
                        }else{
                            view.setImageDrawable(getActivity().getResources().getDrawable(DrawableRes.btn_menu_alert_setting_pressed_v2));
                        }
                    }
                    view.getLayoutParams().height = (int)guba_start_img_height;
                    view.getLayoutParams().width = (int)guba_start_img_height;
                }
            }


            rowHolder.title_update.setText(((GubaPost) getItem(position)).updateTime);
            rowHolder.guba_content.setText(((GubaPost) getItem(position)).content);

            key = String.valueOf(position)+"_content";
            bitmap = ImageCache.getInstance().get(key);

            // The content image is hidden when imageUrl is empty; otherwise it comes from the
            // cache under "N_content" or from a new download.
            if("".equals(((GubaPost) getItem(position)).imageUrl)) {
                rowHolder.content_image.setVisibility(View.GONE);
            }else {
                rowHolder.content_image.setVisibility(View.VISIBLE);
                if(bitmap == null) {
                    String url = ((GubaPost) getItem(position)).imageUrl;
                    rowHolder.content_image.setTag(key);
                    new ImageLoadTask(url, rowHolder.content_image , key).execute();
                }else{
                    rowHolder.content_image.setImageBitmap(bitmap);
                }
            }
            rowHolder.guba_content_title.setText(((GubaPost) getItem(position)).title);

            String copy_num;
            // A count of exactly "0" shows the word 轉發 instead of a number. The leading space in
            // either text is the character that the ImageSpan below replaces with the transfer
            // icon.
            if(!((GubaPost) getItem(position)).shareCount.equals("0")) {
                copy_num = " " + ((GubaPost) getItem(position)).shareCount;
            }else{
                copy_num = " 轉發";
            }
            SpannableString ss = new SpannableString(copy_num);
            Drawable d = getResources().getDrawable(DrawableRes.guba_transfer);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
            // The span covers index 0 only, the leading space, so the icon appears before the
            // count; without that space the icon would cover the first digit instead.
            ss.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            rowHolder.btn_share.setText(ss);

            String post_good;
            if(!((GubaPost) getItem(position)).likeCount.equals("0")) {
                post_good = " " + ((GubaPost) getItem(position)).likeCount;
            }else{
                post_good = " 讚";
            }
            SpannableString ssg = new SpannableString(post_good);
            d = getResources().getDrawable(DrawableRes.goods);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
            ssg.setSpan(span, 0, 1,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            rowHolder.btn_good.setText(ssg);
            // Tags carry the adapter position; the good-button listener reads this Integer to set
            // replyId.
            rowHolder.btn_good.setTag(position);

            String post_Reviews;
            if(!((GubaPost) getItem(position)).reviewCount.equals("0")) {
                post_Reviews = " " + ((GubaPost) getItem(position)).reviewCount;
            }else{
                post_Reviews = " 評論";
            }

            SpannableString ssb = new SpannableString(post_Reviews);
            d = getResources().getDrawable(DrawableRes.guba_discuss);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
            ssb.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            rowHolder.btn_reviews.setText(ssb);

            // For a readCount of "50" the text is 閱讀50, and the red span runs from index 2, just
            // after the two label characters, to index 4, coloring only the number.
            String post_Read = "閱讀"+((GubaPost) getItem(position)).readCount;
            SpannableStringBuilder style= new SpannableStringBuilder(post_Read);
            style.setSpan(
                    new ForegroundColorSpan(Color.RED),
                    2,
                    post_Read.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            rowHolder.btn_read.setText(style);
            rowHolder.btn_read.setTag(position);

            rowHolder.click_layout.setTag(position);
            rowHolder.btn_reviews.setTag(position);
            rowHolder.btn_share.setTag(position);

            // The row, the content text and the read button all send the same Gubacontent event
            // with selectItem 0 for the page author, not for the tapped post; only btn_reviews
            // differs.
            rowHolder.click_layout.setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View v){

                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "Gubacontent");
                    Bundle extra = new Bundle();
                    extra.putInt("selectItem", 0);
                    extra.putString("code", "stock_" + author_code);
                    extra.putString("name", author_name + "吧");
                    bundle.putBundle("Config", extra);
                    host.doFunctionEvent(bundle);
                }
            });

            rowHolder.guba_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "Gubacontent");
                    Bundle extra = new Bundle();
                    extra.putInt("selectItem", 0);
                    extra.putString("code", "stock_" + author_code);
                    extra.putString("name", author_name + "吧");
                    bundle.putBundle("Config", extra);
                    host.doFunctionEvent(bundle);
                }
            });

            // Same event as a row tap, but with selectItem 2.
            rowHolder.btn_reviews.setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View v){

                    Bundle bundle = new Bundle();
            		bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "Gubacontent");
                    Bundle extra = new Bundle();
                    extra.putInt("selectItem", 2);
                    extra.putString("code", "stock_" + author_code);
                    extra.putString("name", author_name + "吧");
                    bundle.putBundle("Config", extra);
                    host.doFunctionEvent(bundle);
                }
            });

            rowHolder.btn_read.setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View v) {

                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "Gubacontent");
                    Bundle extra = new Bundle();
                    extra.putInt("selectItem", 0);
                    extra.putString("code", "stock_" + author_code);
                    extra.putString("name", author_name + "吧");
                    bundle.putBundle("Config", extra);
                    host.doFunctionEvent(bundle);
                }
            });

            // A like requires a stored login. An empty GUBA_id_pw_token shows the login prompt;
            // any other value starts likeTask on a new thread.
            rowHolder.btn_good.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The stored value is expected to hold newline-separated parts, which sendLike
                    // and requestLogin index as 0, 1 and 2.
                    PreferenceStore store = new PreferenceStore(activity);
                    store.open();
                    String token = store.getString("GUBA_id_pw_token", "");

                    if("".equals(token)) {
                        showLoginDialog("小提醒" , "您必須先登錄才能進此操作，請問您是否要進行登入？").show();
                    }else {
                        Thread like = new Thread(likeTask);
                        // replyId is assigned before start(), so the worker's sendLike reads this
                        // position; the Thread is created first but does nothing until it is
                        // started.
                        replyId = (Integer) ((TextView) view).getTag();
                        like.start();
                    }
                }
            });
            return row;
        }
    }

    /**
     * Only logs when the list reports a pull past its end; no further posts are fetched.
     */
    private OnLoadMoreListener mOnLoadMoreListener = new OnLoadMoreListener() {

        @Override
        public void onLoadMore() {
            Log.d("GubaAuthorContent" , "上拉到底更新");
        }
    };

    private void initViews( ) {

    }

    /**
     * Loads the text and config properties, then takes code, name and selectItem from the config
     * Bundle when one is present. Bundle.getString returns null for a missing key, so the defaults
     * stay in that case.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        textProperties = PropertyLoader.loadTextProperties(activity);
        configProperties = PropertyLoader.loadConfigProperties( activity );
        if( config != null  ) {
            if(config.getString("code") != null){
                author_code = config.getString("code");

            }
            if (config.getString("name") != null) {
                author_name = config.getString("name");
            }
            // Bundle.getInt yields 0 for a missing key, which scrolls to the header row.
            selectItem = config.getInt("selectItem");
        }
    }

    /**
     * Builds the custom action bar and the list, fills topic and attaches the adapter, so the list
     * content is ready before the view is returned.
     */
    @Override
    public View onCreateView( LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState ) {
        View actionbar = inflater.inflate( LayoutIds.actionbar_normal , container , false );
        // Only this second inflated action bar is used. Its layout must contain views tagged
        // BtnLeft, Text, BtnRight_reflash and BtnRight_setting, since each lookup result is
        // dereferenced.
        actionbar = inflater.inflate(LayoutIds.actionbar_guba, container, false);

        Button btnLeft =(Button) actionbar.findViewWithTag( "BtnLeft" );
        btnLeft.setText( textProperties.getProperty( "BACK" , "" ) );
        TextView headText=(TextView) actionbar.findViewWithTag("Text");
        btnLeft.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Back pops the top transaction from the fragment back stack.
                getFragmentManager().popBackStack();
            }
        });

        Button btnRight_reflash = (Button) actionbar.findViewWithTag( "BtnRight_reflash" );
        Drawable drawable = getActivity().getResources().getDrawable(DrawableRes.guba_process_bar);
        btnRight_reflash.setBackground(drawable);
        btnRight_reflash.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

            }
        });

        Button btnRight_setting = (Button)actionbar.findViewWithTag("BtnRight_setting");
        btnRight_setting.setVisibility(View.GONE);


        headText.setTextColor(Color.WHITE);
        // Also stores author_name into titleText.
        headText.setText( titleText = author_name);


        getCustomActionBar().show();
        getCustomActionBar().setDisplayShowCustomEnabled( true );
        getCustomActionBar().setDisplayShowHomeEnabled( false );
        getCustomActionBar().setBackgroundDrawable( null );
        getCustomActionBar().setCustomView( actionbar );

        view = inflater.inflate(LayoutIds.guba_hot_topic, null);
        view.setBackgroundColor(Color.BLACK);

        author_data_content = (XListView)view.findViewById(IdRes.content_listview);

        // Must run before the adapter is created, since setData receives the topic field that this
        // method assigns.
        loadSampleData();

        View footer=inflater.inflate(LayoutIds.fragment_stock_guba_footer,null,false);
        footer.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Log.d("GubaAuthorContent"," 問點加載更多");
            }
        });
        // A new adapter is created each time the view is created, and it holds the topic reference
        // directly.
        m_TopicAdapter = new TopicAdapter();
        m_TopicAdapter.setData(topic);
        author_data_content.setAdapter(m_TopicAdapter);
        // Scrolls to the selectItem position from the config; 0 is the header.
        author_data_content.setSelection(selectItem);
        author_data_content.setPullLoadEnable(mOnLoadMoreListener);


        initViews();

        return view;

    }

    /**
     * Builds the prompt but does not show it; the caller calls show(). The positive button opens
     * the Gubalogin event with an empty Config Bundle, and the negative button adds no action
     * beyond the dialog closing.
     */
    private AlertDialog showLoginDialog(String title , String message) {
         android.app.AlertDialog.Builder halfLoginTag = new android.app.AlertDialog.Builder(activity);
         halfLoginTag.setTitle(title);
         halfLoginTag.setMessage(message);
        halfLoginTag.setPositiveButton("馬上登入註冊",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog , int which) {

                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "Gubalogin");
                        Bundle extra = new Bundle();
                        bundle.putBundle("Config", extra);
                        host.doFunctionEvent(bundle);
                    }

                });
        halfLoginTag.setNegativeButton("先不要好了",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog , int which) {

                    }
                });
        return halfLoginTag.create();
    }

    /**
     * Wraps sendLike so it can run on a new Thread, both from the good button and after a
     * re-login.
     */
    final Runnable likeTask = new Runnable() {
        @Override
        public void run() {
            sendLike();
        }
    };

    /**
     * Wraps requestLogin for the thread that likeCallback starts.
     */
    final Runnable loginTask = new Runnable() {
        @Override
        public void run() {
            requestLogin();
        }
    };


    /**
     * Handles the re-login reply, which needs a non-empty body and a non-empty first response
     * header value. A non-empty message opens the login screen. An empty message stores the first
     * header value as the new token and retries the like.
     */
    private HttpCallback loginCallback = new HttpCallback(){
        @Override
        public void onException  (  int      type ,  String    msg ) {
            Log.d("GubaAuthorContent"," exception code "+type+" message " +msg);
        }

        @Override
        public void onResponse ( HttpResult httpData ) {

            if(!(httpData.data == null || "".equals(httpData.data) || "".equals(httpData.headers[0][1]))) {
                Log.d("GubaAuthorContent" , " login_callback " +
                        " httpData.data " + httpData.data
                );

                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(httpData.data);
                    String jsonString = jsonObject.getString("message");
                    if(!"".equals(jsonString)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "Gubalogin");
                        Bundle extra = new Bundle();
                        bundle.putBundle("Config", extra);
                        host.doFunctionEvent(bundle);
                    }else{

                        PreferenceStore store = new PreferenceStore(activity);
                        store.open();
                        String token = store.getString("GUBA_id_pw_token", "");

                        // headers[0][1] is taken as the new token. For example, a stored
                        // "a\nb\nold" with a header value of "new" is saved as "a\nb\nnew".
                        String new_token = httpData.headers[0][1];

                        String[] guba_token_message = token.split("\n");


                        String user_data = guba_token_message[0] + "\n" +
                                guba_token_message[1] + "\n" +
                                new_token;

                        store.putString("GUBA_id_pw_token", user_data);

                        // Retries the like, with replyId still holding the position from the
                        // original tap.
                        Thread Gubalogin = new Thread(likeTask);
                        Gubalogin.start();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    };



    /**
     * Handles the like reply. An empty message, or one without the substring "token", ends the
     * attempt and resets replyId to -1. A message containing "token" starts a re-login on a new
     * thread. A body without a "message" key throws JSONException, which is printed and ends the
     * chain.
     */
    private HttpCallback likeCallback = new HttpCallback(){
        @Override
        public void onException  (  int      type ,  String    msg ) {
            Log.d("GubaAuthorContent"," exception code "+type+" message " +msg);
        }

        @Override
        public void onResponse ( HttpResult httpData ) {


            if(!(httpData.data == null || "".equals(httpData.data) )) {
                Log.d("GubaAuthorContent" , " good_callback " +
                        " httpData.data " + httpData.data);



                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(httpData.data);
                    String jsonString = jsonObject.getString("message");
                    // For example, "invalid token" contains "token" and triggers requestLogin,
                    // while "" or "ok" ends with replyId = -1.
                    if("".equals(jsonString) || jsonString.indexOf("token") < 0) {
                        replyId = -1;
                    }else{
                        Thread loginTask = new Thread(ForumAuthorFragment.this.loginTask);
                        loginTask.start();
                    }



                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    };


    /**
     * Only logs the response and exceptions.
     */
    private HttpCallback callback = new HttpCallback(){
        @Override
        public void onException  (  int      type ,  String    msg ) {
            Log.d("GubaAuthorContent"," exception code "+type+" message " +msg);
        }

        @Override
        public void onResponse ( HttpResult httpData ) {

            if(httpData.data != null || !"".equals(httpData.data) || !"".equals(httpData.headers[0][1])) {
                Log.d("GubaAuthorContent" , " callback " +
                        " httpData.data " + httpData.data
                );
            }


        }
    };


    //模擬資料
    private void loadSampleData(){

        // Builds the topic shown by the adapter directly in code, with no network request.
        topic = new GubaTopic();
        topic.posts = new ArrayList<GubaPost>();
        topic.title = "guba test";
        topic.message = "guba msg test";

        // One GubaPost instance is filled on each pass and added twenty times, so all twenty list
        // entries refer to the same object; a change to one entry shows in every row.
        GubaPost subtopic = new GubaPost();

        for(int i = 0; i<20; i++){
            subtopic.barAge = "10個月";
            subtopic.content = "哇哇哇哇~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\n"+
                    "阿明好帥~~~~\n"+
                    "啦啦啦啦~~~~~\n";
            subtopic.rating = "3.5";
            subtopic.likeCount = "100";
            subtopic.readCount = "50";
            subtopic.source = "股吧網頁版";
            subtopic.reviewCount = "20";
            subtopic.shareCount = "10";
            subtopic.title = "阿明好帥";
            subtopic.updateTime = "更新  今天 08：25";
            subtopic.publishTime = "發表  11-03";
            subtopic.userName = "demouser";
            subtopic.avatarUrl = "https://www.creativefreedom.co.uk/wp-content/uploads/2013/03/00-android-4-0_icons.png";
            subtopic.imageUrl = "https://duckduckgo.com/assets/icons/meta/DDG-icon_256x256.png";
            topic.posts.add(subtopic);
        }


    }

    /**
     * Sends the like for topic.posts.get(replyId), using the third stored line as the
     * drateto-token header. It runs on the thread started from the good button or from
     * loginCallback, and its reply goes to likeCallback.
     */
    private void sendLike(){
        PreferenceStore store = new PreferenceStore(activity);
        store.open();
        String s = store.getString("GUBA_id_pw_token", "");
        // The stored value needs at least three newline-separated parts, or indexing [2] throws
        // ArrayIndexOutOfBoundsException.
        String[] guba_token_message = s.split("\n");
        HttpRequest request = new HttpRequest();
        request.url = "https://10.1.99.149/action/theme";
        request.headers = new String[2][2];
        request.headers[0][0] = "platform";
        request.headers[0][1] = "android";
        request.headers[1][0] = "drateto-token";
        request.headers[1][1] = guba_token_message[2];


        JSONObject obj = null;
        try {

            obj = new JSONObject();
            obj.put("action" , "laud" );
            // The body is {"action":"laud","param":{"theme_id":<id>}}, encoded by getBytes() with
            // the platform default charset.
            JSONObject params = new JSONObject();
            // the post whose good button was tapped
            params.put("theme_id", topic.posts.get(replyId).id);
            obj.put("param", params);
            request.body = String.valueOf(obj).getBytes();
            request.callback = likeCallback;
            request.requestType = 1;
            request.responseType = 2;
            Log.d("GubaAuthorContent", " obj "+obj.toString());
            HttpTask httpTask = new HttpTask(request);
            httpTask.run();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs in with the first two stored lines sent as ma and mp, plus a fixed code, under the
     * headers platform=android and device=phone; the reply goes to loginCallback.
     */
    private void requestLogin(){
        HttpRequest request = new HttpRequest();
        request.url = "https://10.1.99.149/action/user";
        request.headers = new String[2][2];
        request.headers[0][0] = "platform";
        request.headers[0][1] = "android";
        request.headers[1][0] = "device";
        request.headers[1][1] = "phone";

        PreferenceStore store = new PreferenceStore(activity);
        store.open();
        String s = store.getString("GUBA_id_pw_token", "");
        // Uses the same stored value as sendLike; at least two parts are needed here.
        String[] guba_token_message = s.split("\n");

        JSONObject obj = null;
        try {

            obj = new JSONObject();
            obj.put("action" , "login" );
            JSONObject params = new JSONObject();
            params.put("ma", guba_token_message[0]);
            params.put("mp", guba_token_message[1]);
            params.put("code", "YOUR_APP_CODE");

            obj.put("param", params);
            request.body = String.valueOf(obj).getBytes();
            request.callback = loginCallback;
            request.requestType = 1;
            request.responseType = 2;

            HttpTask httpTask = new HttpTask(request);
            httpTask.run();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
