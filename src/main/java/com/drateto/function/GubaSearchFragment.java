/*
 * Builds a search screen with three tabs over stock discussion data: a board list, a post list and
 * an author list. Each list has its own adapter, and only one list is visible at a time. onCreate
 * reads the stock code and name from the config bundle; onCreateView inflates the layout, fills
 * the adapters from loadTestData and wires the tab, back and clear buttons. Row images are fetched
 * by ImageLoadTask and kept in the shared ImageCache under position-based keys. Tapping a post's
 * good button checks the stored credential string and sends a laud request on a worker thread; a
 * token error in the reply triggers a login whose success stores the new token and resends the
 * laud for the same pendingPosition.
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
import android.os.Handler;
import android.os.Message;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.collection.LruCache;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.object.GubaFriend;
import com.drateto.variable.object.GubaFriendList;
import com.drateto.variable.object.GubaPost;
import com.drateto.variable.object.GubaTopic;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.OnLoadMoreListener;
import com.drateto.widget.OnRefreshListener;
import com.drateto.widget.XListView;

import com.drateto.network.http.HttpRequest;
import com.drateto.network.http.HttpCallback;
import com.drateto.network.http.HttpResult;
import com.drateto.network.http.HttpTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the base class fields activity, config, host, textProperties and configProperties. config
 * may be null, in which case the default stock code and name stay in place.
 */
public class GubaSearchFragment extends BaseFragment {

    private View rootView;
    private EditText searchEdit;
    /**
     * Defaults used when the config bundle has no code or name. Both values end up in the click
     * events as "stock_"+code and name+"吧", for example "stock_2330" and "台積電吧".
     */
    private String stockCode ="2330";
    private String stockName ="台積電";

    private XListView barListView;
    private FriendBarAdapter barAdapter;
    private TextView barTab;

    private XListView contentListView;
    private GubaContentAdapter contentAdapter;

    private XListView authorListView;
    private FriendAuthorAdapter authorAdapter;
    private TextView contentTab;
    private TextView authorTab;

    /**
     * Index of the visible tab: 0 is the bar list, 1 the content list and 2 the author list.
     * onCreateView leaves only the bar list visible, which matches the initial value 0.
     */
    private int currentTab = 0;

    /**
     * Filled by loadTestData before the adapters are created. The adapters' setData methods store
     * these same references rather than copies.
     */
    private GubaTopic gubaTopic;
    private GubaFriendList friendList;

    /**
     * A single instance is handed to all three list views through setPullLoadEnable.
     */
    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore() {

        }
    };

    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {

        }
    };

    /**
     * Hides the action bar once the activity exists. onCreateView hides it again on every view
     * creation, and onStop shows it, so leaving this screen restores the bar.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActionBar().hide();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both property sets are loaded here, before onCreateView, which reads the BACK label from
        // textProperties.
        this.textProperties = PropertyLoader.getMessageProperties(this.activity);
        this.configProperties = PropertyLoader.getConfigProperties(this.activity);
        // Each key is checked on its own, so a config with only a code keeps the default name. The
        // null check on config avoids calling getString on a missing bundle.
        if (this.config != null && this.config.getString("code") != null) {
            this.stockCode = this.config.getString("code");
        }

        if (this.config != null && this.config.getString("name") != null) {
            this.stockName = this.config.getString("name");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        getActionBar().hide();

        this.rootView = inflater.inflate(LayoutRes.guba_search_page, null);

        // The header buttons are found by tag rather than by id. Back pops the fragment back
        // stack, returning to the previous screen.
        Button back = (Button) this.rootView.findViewWithTag("BtnLeft");
        back.setText(this.textProperties.getProperty("BACK", ""));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });

        Button menu = (Button) this.rootView.findViewWithTag("BtnRight");
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


        View search_icon =(View) this.rootView.findViewById(IdRes.search_icon);

        // dpToPx converts 20 dp to pixels for the current density. The search icon and the clear
        // button share this square size.
        int search_icon_height =(int) ViewUtil.dpToPx(this.activity,20);

        search_icon.setBackground(this.activity.getResources().getDrawable(DrawableRes.btn_gray_search_normal));
        search_icon.getLayoutParams().height=search_icon_height;
        search_icon.getLayoutParams().width=search_icon_height;

        ImageButton search_cancel =(ImageButton) this.rootView.findViewById(IdRes.search_cancel);

        search_cancel.setBackground(this.activity.getResources().getDrawable(DrawableRes.guba_search_cencel));
        search_cancel.getLayoutParams().height=search_icon_height;
        search_cancel.getLayoutParams().width=search_icon_height;

        // The listener reads the searchEdit field at click time, so it works even though
        // searchEdit is assigned further down.
        search_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("GubaSearchListFragment","取消edit");
                searchEdit.setText("");
            }
        });


        this.searchEdit = (EditText) this.rootView.findViewById(IdRes.search_edit);

        // Sizes are computed in pixels and passed with COMPLEX_UNIT_PX so they are not scaled a
        // second time as sp. The same pattern is used for every text size in this class.
        int search_edit_size =(int) ViewUtil.dpToPx(this.activity,10);
        this.searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, search_edit_size);

        // The width is set in the layout params, as the minimum width and through setWidth, so the
        // field stays at 150 dp whatever its content.
        int search_edit_width =(int) ViewUtil.dpToPx(this.activity,150);
        this.searchEdit.getLayoutParams().width=search_edit_width;
        this.searchEdit.setMinimumWidth(search_edit_width);
        this.searchEdit.setWidth(search_edit_width);


        this.searchEdit.setTextColor(Color.GRAY);
        this.searchEdit.setBackgroundColor(Color.TRANSPARENT);


        this.barListView = (XListView) this.rootView.findViewById(IdRes.listview_guba_bar);

        // Must run before the adapters get their data. setData only stores the reference, and a
        // null list makes getCount return 0.
        this.loadTestData();

        // The bar and author adapters receive the same friendList object, so both lists show the
        // same friends in the same order.
        this.barAdapter = new FriendBarAdapter();
        this.barAdapter.setData(this.friendList);
        this.barListView.setAdapter(this.barAdapter);
        this.barListView.setDividerHeight(20);

        this.contentListView = (XListView) this.rootView.findViewById(IdRes.listview_guba_content);

        this.contentAdapter = new GubaContentAdapter();
        this.contentAdapter.setData(this.gubaTopic);
        this.contentListView.setAdapter(this.contentAdapter);
        this.contentListView.setDividerHeight(20);
        // The content and author lists start hidden, so that currentTab 0 shows only the bar list.
        this.contentListView.setVisibility(View.GONE);

        this.authorListView = (XListView) this.rootView.findViewById(IdRes.listview_guba_author);

        this.authorAdapter = new FriendAuthorAdapter();
        this.authorAdapter.setData(this.friendList);
        this.authorListView.setAdapter(this.authorAdapter);
        this.authorListView.setDividerHeight(20);
        this.authorListView.setVisibility(View.GONE);

        int txt_size = (int) ViewUtil.dpToPx(this.activity,16);

        barTab = (TextView) this.rootView.findViewById(IdRes.search_guba_bar);
        barTab.setTextSize(TypedValue.COMPLEX_UNIT_PX,txt_size);

        // A click on the tab that is already current does nothing. Otherwise the clicked tab gets
        // a gray background and white text, the other two get black backgrounds and gray text, and
        // only its list is made visible. contentTab and authorTab are fields read at click time,
        // so they are assigned by then.
        barTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentTab!=0){
                    currentTab=0;
                    TextView txt = (TextView) v;
                    txt.setBackgroundColor(Color.GRAY);
                    txt.setTextColor(Color.WHITE);

                    contentTab.setBackgroundColor(Color.BLACK);
                    contentTab.setTextColor(Color.GRAY);

                    authorTab.setBackgroundColor(Color.BLACK);
                    authorTab.setTextColor(Color.GRAY);


                    barListView.setVisibility(View.VISIBLE);
                    contentListView.setVisibility(View.GONE);
                    authorListView.setVisibility(View.GONE);
                }
            }
        });

        contentTab = (TextView) this.rootView.findViewById(IdRes.search_guba_content);
        contentTab.setTextSize(TypedValue.COMPLEX_UNIT_PX,txt_size);

        // Same switch as the bar tab, for index 1 and the content list.
        contentTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentTab!=1){
                    currentTab=1;
                    TextView txt = (TextView) v;
                    txt.setBackgroundColor(Color.GRAY);
                    txt.setTextColor(Color.WHITE);

                    barTab.setBackgroundColor(Color.BLACK);
                    barTab.setTextColor(Color.GRAY);

                    authorTab.setBackgroundColor(Color.BLACK);
                    authorTab.setTextColor(Color.GRAY);


                    barListView.setVisibility(View.GONE);
                    contentListView.setVisibility(View.VISIBLE);
                    authorListView.setVisibility(View.GONE);
                }
            }
        });

        authorTab = (TextView) this.rootView.findViewById(IdRes.search_guba_author);
        authorTab.setTextSize(TypedValue.COMPLEX_UNIT_PX,txt_size);

        // Same switch as the bar tab, for index 2 and the author list.
        authorTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentTab!=2){
                    currentTab=2;
                    TextView txt = (TextView) v;
                    txt.setBackgroundColor(Color.GRAY);
                    txt.setTextColor(Color.WHITE);

                    contentTab.setBackgroundColor(Color.BLACK);
                    contentTab.setTextColor(Color.GRAY);

                    barTab.setBackgroundColor(Color.BLACK);
                    barTab.setTextColor(Color.GRAY);


                    barListView.setVisibility(View.GONE);
                    contentListView.setVisibility(View.GONE);
                    authorListView.setVisibility(View.VISIBLE);
                }
            }
        });

        // All three lists share the same load-more and refresh listeners, so a pull on any list
        // calls the same callbacks.
        this.authorListView.setPullLoadEnable(loadMoreListener);
        this.barListView.setPullLoadEnable(loadMoreListener);
        this.contentListView.setPullLoadEnable(loadMoreListener);

        this.contentListView.setPullRefreshEnable(refreshListener);
        this.authorListView.setPullRefreshEnable(refreshListener);
        this.barListView.setPullRefreshEnable(refreshListener);

        this.loadData();
        return this.rootView;
    }

    /**
     * Restores the action bar that onActivityCreated and onCreateView hide.
     */
    @Override
    public void onStop() {
        super.onStop();
        this.getActionBar().show();
    }

    private void loadData() {

    }

    /**
     * Builds the dialog without showing it; the caller must call show(). The positive button
     * dispatches a Gubalogin event to the host with an empty Config bundle. The negative button
     * only closes the dialog, since AlertDialog buttons dismiss it by default.
     */
    private AlertDialog showLoginDialog(String title ,String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton("馬上登入註冊",
        new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "Gubalogin");
                bundle.putBundle("Config", new Bundle());
                GubaSearchFragment.this.host.dispatchEvent(bundle);
            }
        });
        builder.setNegativeButton("先不要好了",
        new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        return builder.create();
    }

    /**
     * Adapter for the post list. Each row shows the author, the source, either rating stars or a
     * type label, the body, an optional image and four counter buttons. Most taps open the post
     * through a Gubacontent event.
     */
    private class GubaContentAdapter extends BaseAdapter {

        private GubaTopic topics;

        /**
         * 星等 id
         */
        private int[] sectionIds = new int[]{
                IdRes.start1,
                IdRes.start2,
                IdRes.start3,
                IdRes.start4,
                IdRes.start5
        };

        /**
         * Stores the reference only. A null topic makes getCount return 0, so the list shows no
         * rows.
         */
        public void setData(GubaTopic to) {
            this.topics = to;
        }

        @Override
        public int getCount() {
            if (this.topics == null)
                return 0;
            else
                return this.topics.posts.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns a GubaPost. getView casts it back to GubaPost on every field access.
            return this.topics.posts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position itself, so an id follows the row slot rather than a
            // particular post.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // View holder reuse. A new row is inflated and its child views are looked up once,
            // then stored in the row's tag. A recycled convertView gives its holder back through
            // getTag.
            GubaContentHolder holder = null;
            View itemView = null;

            if (convertView == null) {

                holder = new GubaContentHolder();
                convertView=GubaSearchFragment.this.activity.getLayoutInflater().inflate(
                LayoutRes.fragment_stock_guba_list,
                parent, false);

                holder.clickLayout = (LinearLayout)
                convertView.findViewById(IdRes.click_layout);

                holder.titleImage = (ImageView)convertView.findViewById(IdRes.title_image);
                holder.titleName = (TextView)convertView.findViewById(IdRes.title_name);
                holder.titleDate = (TextView)convertView.findViewById(IdRes.title_date);
                holder.titleSource = (TextView)convertView.findViewById(IdRes.title_source);
                holder.secLayout = (LinearLayout)convertView.findViewById(IdRes.sec_layout);

                holder.titleType = (TextView)convertView.findViewById(IdRes.title_type);
                holder.titleUpdate = (TextView)convertView.findViewById(IdRes.title_update);
                holder.gubaContent= (TextView)convertView.findViewById(IdRes.guba_content);
                holder.contentImage =(ImageView)convertView.findViewById(IdRes.content_image);
                holder.gubaContentTitle= (TextView)convertView.findViewById(IdRes.guba_content_title);

                holder.shareButton =(TextView)convertView.findViewById(IdRes.btn_share);
                holder.goodButton  =(TextView)convertView.findViewById(IdRes.btn_good);
                holder.readButton = (TextView)convertView.findViewById(IdRes.btn_read);
                holder.reviewsButton =(TextView)convertView.findViewById(IdRes.btn_reviews);


                convertView.setTag(holder);
            }else {
                holder=   (GubaContentHolder)convertView.getTag();
            }
            itemView = convertView;

            // Pixel sizes are recomputed from dp on every call and applied to new and recycled
            // rows alike, so every row ends up with the same dimensions.
            int user_icon_width =(int) ViewUtil.dpToPx(GubaSearchFragment.this.activity,30);
            int primary_text_size =(int) ViewUtil.dpToPx(GubaSearchFragment.this.activity,14);
            int title_image_width =(int) ViewUtil.dpToPx(GubaSearchFragment.this.activity,30);
            int secondary_text_size =(int) ViewUtil.dpToPx(GubaSearchFragment.this.activity,10);
            int msg_text_size =(int) ViewUtil.dpToPx(GubaSearchFragment.this.activity,12);
            int effect_start_width =(int) ViewUtil.dpToPx(GubaSearchFragment.this.activity,10);
            int button_image_width =(int) ViewUtil.dpToPx(GubaSearchFragment.this.activity,25);

            holder.titleImage.getLayoutParams().height=user_icon_width;
            holder.titleImage.getLayoutParams().width=user_icon_width;

            holder.titleName.setTextSize(TypedValue.COMPLEX_UNIT_PX,primary_text_size);
            holder.titleSource.setTextSize(TypedValue.COMPLEX_UNIT_PX,secondary_text_size);
            holder.titleType.setTextSize(TypedValue.COMPLEX_UNIT_PX,secondary_text_size);
            holder.gubaContent.setTextSize(TypedValue.COMPLEX_UNIT_PX,msg_text_size);
            holder.gubaContentTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,msg_text_size);
            holder.titleDate.setTextSize(TypedValue.COMPLEX_UNIT_PX,secondary_text_size);
            holder.titleUpdate.setTextSize(TypedValue.COMPLEX_UNIT_PX,secondary_text_size);

            holder.contentImage.getLayoutParams().height=title_image_width;
            holder.contentImage.getLayoutParams().width=title_image_width;

            holder.shareButton.getLayoutParams().width=button_image_width;
            holder.shareButton.getLayoutParams().height=button_image_width;

            holder.readButton.getLayoutParams().width=button_image_width;
            holder.readButton.getLayoutParams().height=button_image_width;

            holder.goodButton.getLayoutParams().width=button_image_width;
            holder.goodButton.getLayoutParams().height=button_image_width;

            holder.reviewsButton.getLayoutParams().width=button_image_width;
            holder.reviewsButton.getLayoutParams().height=button_image_width;




            // The cache key depends only on the row position; row 3, for example, uses "3_user". A
            // bitmap cached for position 3 is therefore shown for whatever post sits at position
            // 3.
            String title_user_tag= String.valueOf(position)+"_user";

            Bitmap user_cache_bitmap =ImageCache.getInstance().get(title_user_tag);

            // An empty icon URL shows the default head drawable. Otherwise a cached bitmap is used
            // if present, or else an ImageLoadTask is started for the URL.
            if(("").equals(((GubaPost) this.getItem(position)).userIconUrl))
            {
                holder.titleImage.setImageDrawable(GubaSearchFragment.this.getActivity().getResources().getDrawable(DrawableRes.img_head_m));

            }else {
                if(user_cache_bitmap==null){
                    String user_url = ((GubaPost) this.getItem(position)).userIconUrl;

                    // Setting the tag before execute lets onPostExecute detect a rebind. Any later
                    // getView call for this view replaces the tag with a new String object.
                    holder.titleImage.setTag(title_user_tag);

                    ImageLoadTask task =new ImageLoadTask(user_url, holder.titleImage, title_user_tag);

                    task.execute();
                }else{
                    holder.titleImage.setTag(title_user_tag);
                    holder.titleImage.setImageBitmap(user_cache_bitmap);
                }
            }

            holder.titleName.setText(((GubaPost) this.getItem(position)).author);

            holder.titleDate.setText(((GubaPost) this.getItem(position)).postTime);

            String source_text = "來自 "+((GubaPost) this.getItem(position)).source;

            holder.titleSource.setText(source_text);


            holder.secLayout = (LinearLayout)
            convertView.findViewById(IdRes.sec_layout);

            // An empty rating shows the type label and hides the star section. Any other rating
            // must parse as a float, because Float.parseFloat throws NumberFormatException
            // otherwise.
            if(((GubaPost) this.getItem(position)).rating.equals("")){
                holder.titleType.setVisibility(View.VISIBLE);
                holder.secLayout.setVisibility(View.GONE);

            }else {
                holder.titleType.setVisibility(View.GONE);
                holder.secLayout.setVisibility(View.VISIBLE);

                TextView tx =(TextView)holder.secLayout.findViewById(IdRes.title_age_old);
                tx.setText(((GubaPost) this.getItem(position)).age);
                float start_rating = Float.parseFloat(((GubaPost) this.getItem(position)).rating);

                String rating_text = ((GubaPost) this.getItem(position)).rating;
                TextView effect_text = (TextView)holder.secLayout.findViewById(IdRes.effect_text);
                effect_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondary_text_size);

                // Fills five star slots. Slot i gets the normal_v2 drawable while i+1 is at most
                // the rating. The first slot past that gets the pressed drawable if the rating
                // text contains a dot, and later slots get pressed_v2. For "3.5", slots 0 to 2 get
                // normal_v2, slot 3 gets pressed and slot 4 gets pressed_v2. For "3", slots 3 and
                // 4 both get pressed_v2.
                for(int i = 0;i<5;i++){
                    ImageView img = (ImageView)holder.secLayout.findViewById(this.sectionIds[i]) ;
                    if(i+1<=start_rating){
                        img.setImageDrawable(GubaSearchFragment.this.getActivity().getResources().getDrawable(DrawableRes.btn_menu_alert_setting_normal_v2));

                    }else {
                        if(rating_text.indexOf(".")>=0){
                            img.setImageDrawable(GubaSearchFragment.this.getActivity().getResources().getDrawable(DrawableRes.btn_menu_alert_setting_pressed));
                            // Clearing the text makes indexOf return -1 for the remaining slots,
                            // so at most one slot gets the pressed drawable.
                            rating_text="";
                        }else {
                            img.setImageDrawable(GubaSearchFragment.this.getActivity().getResources().getDrawable(DrawableRes.btn_menu_alert_setting_pressed_v2));
                        }
                    }
                    img.getLayoutParams().height=effect_start_width;
                    img.getLayoutParams().width=effect_start_width;
                }
            }

            holder.titleUpdate.setText(((GubaPost) this.getItem(position)).updateTime);

            holder.gubaContent.setText(((GubaPost) this.getItem(position)).content);

            // Same position-based caching as the user icon. The separate "_content" suffix keeps
            // the two images of a row in different entries.
            String content_tag= String.valueOf(position)+"_content";

            Bitmap content_cache_bitmap =ImageCache.getInstance().get(content_tag);

            // An empty content image URL hides the image view. The other branch sets VISIBLE
            // explicitly because a recycled row may still be GONE from an earlier post.
            if(("").equals(((GubaPost) this.getItem(position)).contentImageUrl))
            {
               holder.contentImage.setVisibility(View.GONE);
            }else{
                holder.contentImage.setVisibility(View.VISIBLE);
                if(content_cache_bitmap==null){
                    String content_url = ((GubaPost) this.getItem(position)).contentImageUrl;

                    holder.contentImage.setTag(content_tag);

                    ImageLoadTask task =new ImageLoadTask(content_url, holder.contentImage, content_tag);
                    task.execute();
                }else{
                    holder.contentImage.setTag(content_tag);
                    holder.contentImage.setImageBitmap(content_cache_bitmap);
                }
            }
            holder.gubaContentTitle.setText(((GubaPost) this.getItem(position)).title);

            // A count of "0" shows a word instead of the number. Both forms start with a space
            // because the ImageSpan over index 0 to 1 replaces that first character with the icon;
            // " 10" displays the icon followed by 10.
            String share_text ="";
            if(!((GubaPost) this.getItem(position)).shareCount.equals("0")){
                share_text =" "+((GubaPost) this.getItem(position)).shareCount;
            }else {
                share_text =" 轉發";
            }
            SpannableString share_msg= new SpannableString(share_text);
            Drawable share_d = GubaSearchFragment.this.getResources().getDrawable(DrawableRes.guba_transfer);
            // ImageSpan draws nothing sensible without bounds, so the intrinsic size is set to
            // draw the icon at its natural size.
            share_d.setBounds(0, 0, share_d.getIntrinsicWidth(), share_d.getIntrinsicHeight());
            ImageSpan share_span = new ImageSpan(share_d, ImageSpan.ALIGN_BASELINE);
            share_msg.setSpan(share_span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.shareButton.setText(share_msg);


            // Same icon-plus-count scheme as the share button, using the goods drawable.
            String good_text="";
            if(!((GubaPost) this.getItem(position)).goodCount.equals("0")){
                good_text =" "+((GubaPost) this.getItem(position)).goodCount;
            }else {
                good_text =" 讚";
            }

            SpannableString span= new SpannableString(good_text);
            Drawable d = GubaSearchFragment.this.getResources().getDrawable(DrawableRes.goods);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            ImageSpan span2 = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
            span.setSpan(span2, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.goodButton.setText(span);
            // The good button's listener reads this tag back to set pendingPosition, so it must be
            // refreshed to the current position on every bind.
            holder.goodButton.setTag(position);


            // Same icon-plus-count scheme, for the reviews counter with the discuss drawable.
            String reviews_text = "";
            if(!(((GubaPost) this.getItem(position)).reviewCount).equals("0")){
                reviews_text =" "+((GubaPost) this.getItem(position)).reviewCount;
            }else{
                reviews_text =" 評論";
            }

            SpannableString reviews_span= new SpannableString(reviews_text);
            Drawable reviews_d = GubaSearchFragment.this.getResources().getDrawable(DrawableRes.guba_discuss);
            reviews_d.setBounds(0, 0, reviews_d.getIntrinsicWidth(), reviews_d.getIntrinsicHeight());
            ImageSpan reviews_span2 = new ImageSpan(reviews_d, ImageSpan.ALIGN_BASELINE);
            reviews_span.setSpan(reviews_span2, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.reviewsButton.setText(reviews_span);


            // The red span starts at index 2, just after the two-character label, so only the
            // count is colored. For readCount "50" the text is "閱讀50", and "50" is red.
            String read_text="閱讀"+((GubaPost) this.getItem(position)).readCount;
            SpannableStringBuilder ssb = new SpannableStringBuilder(read_text);
            ssb.setSpan(new ForegroundColorSpan(Color.RED), 2, read_text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.readButton.setText(ssb);
            holder.readButton.setTag(position);

            holder.clickLayout.setTag(position);
            holder.reviewsButton.setTag(position);
            holder.shareButton.setTag(position);
            // The row area, the body text, and the read and reviews buttons all dispatch a
            // Gubacontent event. The event built here carries only selectItem, the fragment's
            // stock code prefixed with "stock_" and the stock name followed by "吧".
            holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "Gubacontent");

                    Bundle initBundle = new Bundle();
                    initBundle.putInt("selectItem", 0);
                    initBundle.putString("code", "stock_"+stockCode);
                    initBundle.putString("name", stockName+"吧");
                    bundle.putBundle("Config", initBundle);
                    GubaSearchFragment.this.host.dispatchEvent(bundle);
                }
            });

            holder.gubaContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "Gubacontent");

                    Bundle initBundle = new Bundle();
                    initBundle.putInt("selectItem", 0);
                    initBundle.putString("code", "stock_"+stockCode);
                    initBundle.putString("name", stockName+"吧");
                    bundle.putBundle("Config", initBundle);
                    GubaSearchFragment.this.host.dispatchEvent(bundle);
                }
            });

            // Passes selectItem 2 where the other open-post handlers pass 0.
            holder.reviewsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "Gubacontent");

                    Bundle initBundle = new Bundle();
                    initBundle.putInt("selectItem", 2);
                    initBundle.putString("code", "stock_"+stockCode);
                    initBundle.putString("name", stockName+"吧");
                    bundle.putBundle("Config", initBundle);
                    GubaSearchFragment.this.host.dispatchEvent(bundle);
                }
            });

            holder.readButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "Gubacontent");

                    Bundle initBundle = new Bundle();
                    initBundle.putInt("selectItem", 0);
                    initBundle.putString("code", "stock_"+stockCode);
                    initBundle.putString("name", stockName+"吧");
                    bundle.putBundle("Config", initBundle);
                    GubaSearchFragment.this.host.dispatchEvent(bundle);
                }
            });

            // An empty GUBA_id_pw_token value means no saved login, so the login dialog is shown.
            // Otherwise the tapped row's position is stored in pendingPosition and a worker thread
            // runs sendGoodRequest.
            holder.goodButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                PreferenceStore pstore = new PreferenceStore(
                GubaSearchFragment.this.activity);

                    pstore.open();
                    String id_pw_token =pstore.getString("GUBA_id_pw_token", "");
                    if("".equals(id_pw_token)){
                        showLoginDialog("小提醒","您必須先登錄才能進此操作，請問您是否要進行登入？").show();
                    }else {
                        Thread t = new Thread(fetchGoodRunnable);
                        // pendingPosition is assigned before t.start(). Thread.start makes earlier
                        // writes visible to the new thread, so sendGoodRequest reads this
                        // position.
                        pendingPosition=  (Integer)((TextView)v).getTag();
                        t.start();
                    }
                }
            });

            return itemView;
        }

        /**
         * Caches the child views of one post row, so findViewById runs only when a row is first
         * inflated.
         */
        private class GubaContentHolder
        {
            LinearLayout clickLayout;
            ImageView titleImage;
            TextView titleName;
            TextView titleDate;
            TextView titleSource;
            LinearLayout secLayout;
            TextView titleType;
            TextView titleUpdate;
            TextView gubaContent;
            ImageView contentImage;
            TextView gubaContentTitle;
            TextView shareButton;
            TextView goodButton;
            TextView readButton;
            TextView reviewsButton;

        }
    }

    /**
     * Adapter for the author list. Each row shows a friend's icon, name and a one-line summary of
     * the topic, fan and watch counts.
     */
    private class FriendAuthorAdapter extends BaseAdapter {

        private GubaFriendList friends;

        public void setData(GubaFriendList fs) {
            this.friends = fs;
        }

        @Override
        public int getCount() {
            if (this.friends == null)
                return 0;
            else
                return this.friends.friends.size();
        }

        @Override
        public Object getItem(int position) {
            return this.friends.friends.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Same holder pattern as the post adapter, using the friend item layout.
            FriendAuthorHolder holder = null;
            View itemView = null;

            if (convertView == null) {

                holder = new FriendAuthorHolder();
                convertView=GubaSearchFragment.this.activity.getLayoutInflater().inflate(
                LayoutRes.listview_guba_friend_item,
                parent, false);

                holder.userIcon = (ImageView)convertView.findViewById(IdRes.user_icon_image);
                holder.friendName = (TextView)convertView.findViewById(IdRes.text_friend_name);
                holder.friendContent = (TextView)convertView.findViewById(IdRes.text_friend_content);
                convertView.setTag(holder);
            }else {
                holder=(FriendAuthorHolder)convertView.getTag();
            }
            itemView = convertView;

            int user_icon_width =(int) ViewUtil.dpToPx(GubaSearchFragment.this.activity,30);
            int primary_text_size =(int) ViewUtil.dpToPx(GubaSearchFragment.this.activity,14);
            int secondary_text_size =(int) ViewUtil.dpToPx(GubaSearchFragment.this.activity,10);

            holder.userIcon.getLayoutParams().height=user_icon_width;
            holder.userIcon.getLayoutParams().width=user_icon_width;

            holder.friendName.setTextSize(TypedValue.COMPLEX_UNIT_PX,primary_text_size);
            holder.friendContent.setTextSize(TypedValue.COMPLEX_UNIT_PX,secondary_text_size);

            // The key is the position plus "_friend", the same form FriendBarAdapter uses. An icon
            // cached for position n in either list is reused by the other.
            String user_tag=String.valueOf(position)+"_friend";

            Bitmap user_cache_bitmap =ImageCache.getInstance().get(user_tag);
            if(("").equals(((GubaFriend)this.getItem(position)).iconUrl))
            {
                holder.userIcon.setImageDrawable(GubaSearchFragment.this.getActivity().getResources().getDrawable(DrawableRes.img_head_m));

            }else {
                    if(user_cache_bitmap==null){
                    String user_url = ((GubaFriend)this.getItem(position)).iconUrl;

                    holder.userIcon.setTag(user_tag);

                    ImageLoadTask task =new ImageLoadTask(user_url, holder.userIcon, user_tag);

                    task.execute();
                    }else{
                    holder.userIcon.setTag(user_tag);
                    holder.userIcon.setImageBitmap(user_cache_bitmap);
                    }
            }

            holder.friendName.setText(((GubaFriend)this.getItem(position)).name);

            // Builds the summary from counts that are neither empty nor "0", in the order topics,
            // fans, watchers. With topic 100, fans 5000 and watch 50 it yields "討論 100條 , 粉絲 5000個
            // , 關注 50人". If watch is "0", the text ends with the " , " of the fans part. If all
            // three are empty or zero, the text is empty.
            String follow_text="";
            String watch_text=((GubaFriend)this.getItem(position)).watchCount;

            String topic_text=((GubaFriend)this.getItem(position)).topicCount;
            String fans_text=((GubaFriend)this.getItem(position)).fansCount;
            if("".equals(topic_text)||"0".equals(topic_text)){
                topic_text="";
            }else {
                follow_text="討論 " +topic_text+"條 , ";
            }
            if("".equals(fans_text)||"0".equals(fans_text)){
                fans_text="";
            }
            else {
                follow_text=follow_text+"粉絲 "+fans_text+"個 , ";
            }

            if("".equals(watch_text)||"0".equals(watch_text)){
                watch_text="";
            }else {
                follow_text=follow_text+"關注 "+watch_text+"人";
            }

            holder.friendContent.setText(follow_text);

            return itemView;
        }
        /**
         * Holds the icon, name and summary views of one author row.
         */
        private class FriendAuthorHolder
        {
            ImageView userIcon;
            TextView friendName;
            TextView friendContent;

        }
    }


    /**
     * Adapter for the bar list. It uses the same friend item layout and data as the author list,
     * but hides the summary text and shows the arrow button with an add icon.
     */
    private class FriendBarAdapter extends BaseAdapter {

        private GubaFriendList friends;

        public void setData(GubaFriendList fs) {
            this.friends = fs;
        }

        @Override
        public int getCount() {
            if (this.friends == null)
                return 0;
            else
                return this.friends.friends.size();
        }

        @Override
        public Object getItem(int position) {
            return this.friends.friends.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FriendBarHolder holder = null;
            View itemView = null;

            if (convertView == null) {

                holder = new FriendBarHolder();
                convertView=GubaSearchFragment.this.activity.getLayoutInflater().inflate(
                LayoutRes.listview_guba_friend_item,
                parent, false);

                holder.userIcon = (ImageView)convertView.findViewById(IdRes.user_icon_image);
                holder.friendName = (TextView)convertView.findViewById(IdRes.text_friend_name);
                holder.friendContent = (TextView)convertView.findViewById(IdRes.text_friend_content);

                // Hidden only at inflation. A list view reuses rows only within its own adapter,
                // so the summary stays hidden even though its text is still set on every bind.
                holder.friendContent.setVisibility(View.GONE);

                holder.arrowButton = (ImageButton)convertView.findViewById(IdRes.img_btn_arrow);
                holder.arrowButton.setVisibility(View.VISIBLE);

                convertView.setTag(holder);
            }else {
                holder=(FriendBarHolder)convertView.getTag();
            }
            itemView = convertView;

            int user_icon_width =(int) ViewUtil.dpToPx(GubaSearchFragment.this.activity,30);
            int primary_text_size =(int) ViewUtil.dpToPx(GubaSearchFragment.this.activity,14);
            int secondary_text_size =(int) ViewUtil.dpToPx(GubaSearchFragment.this.activity,10);

            holder.userIcon.getLayoutParams().height=user_icon_width;
            holder.userIcon.getLayoutParams().width=user_icon_width;

            holder.friendName.setTextSize(TypedValue.COMPLEX_UNIT_PX,primary_text_size);
            holder.friendContent.setTextSize(TypedValue.COMPLEX_UNIT_PX,secondary_text_size);

            // The icon and size are reapplied on every bind, matching the user icon's 30 dp
            // square.
            holder.arrowButton.setImageDrawable(GubaSearchFragment.this.activity.getResources().getDrawable(DrawableRes.guba_search_add));
            holder.arrowButton.getLayoutParams().height=user_icon_width;
            holder.arrowButton.getLayoutParams().width=user_icon_width;

            holder.arrowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            // Same "_friend" key as the author list, so an icon fetched for position n in either
            // list is reused by the other.
            String user_tag=String.valueOf(position)+"_friend";

            Bitmap user_cache_bitmap =ImageCache.getInstance().get(user_tag);
            if(("").equals(((GubaFriend)this.getItem(position)).iconUrl))
            {

                holder.userIcon.setImageDrawable(GubaSearchFragment.this.getActivity().getResources().getDrawable(DrawableRes.img_head_m));

            }else {
                if(user_cache_bitmap==null){
                    String user_url = ((GubaFriend)this.getItem(position)).iconUrl;

                    holder.userIcon.setTag(user_tag);

                    ImageLoadTask task =new ImageLoadTask(user_url, holder.userIcon, user_tag);

                    task.execute();
                }else{
                    holder.userIcon.setTag(user_tag);
                    holder.userIcon.setImageBitmap(user_cache_bitmap);
                }
            }

            holder.friendName.setText(((GubaFriend)this.getItem(position)).name);

            // Same summary text as the author list. It is set even though friendContent is GONE in
            // these rows.
            String follow_text="";
            String watch_text=((GubaFriend)this.getItem(position)).watchCount;

            String topic_text=((GubaFriend)this.getItem(position)).topicCount;
            String fans_text=((GubaFriend)this.getItem(position)).fansCount;
            if("".equals(topic_text)||"0".equals(topic_text)){
                topic_text="";
            }else {
                follow_text="討論 " +topic_text+"條 , ";
            }
            if("".equals(fans_text)||"0".equals(fans_text)){
                fans_text="";
            }
            else {
                follow_text=follow_text+"粉絲 "+fans_text+"個 , ";
            }

            if("".equals(watch_text)||"0".equals(watch_text)){
                watch_text="";
            }else {
                follow_text=follow_text+"關注 "+watch_text+"人";
            }


            holder.friendContent.setText(follow_text);

            return itemView;
        }

        private class FriendBarHolder
        {
            ImageView userIcon;
            TextView friendName;
            TextView friendContent;
            ImageButton arrowButton;
        }
    }

    /**
     * Downloads one image in the background. On the main thread it sets the image on the view only
     * if the view's tag is still this task's key, then caches it. The URL comes from the
     * constructor rather than from the execute parameters.
     */
    private class ImageLoadTask extends AsyncTask<URL, Integer, Long>
    {
        private String url;
        private ImageView imageView;
        private String tag;
        private Bitmap bitmap;

        public ImageLoadTask(String url, ImageView imageView,String tag)
        {
            this.url = url;
            this.imageView = imageView;
            this.tag=tag;
        }

        /**
         * Opens a GET connection and decodes the body only for a 200 response. Any other status, a
         * MalformedURLException or an IOException leaves bitmap null. The stream is closed in its
         * own finally, and the connection is disconnected in the outer finally on every path.
         */
        @Override
        protected Long doInBackground(URL... params)
        {
            HttpURLConnection conn = null;
            try
            {
                URL realUrl = new URL(this.url);
                conn = (HttpURLConnection) realUrl.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();
                if (conn.getResponseCode() == 200) {
                    InputStream input = conn.getInputStream();

                    try {
                        // decodeStream returns null when the data cannot be decoded as an image,
                        // which also leaves bitmap null.
                        this.bitmap = BitmapFactory.decodeStream(input);
                    } finally {
                        input.close();
                    }
                }
            }
            catch (MalformedURLException mue)
            {
                mue.printStackTrace();
            }
            catch (IOException ie)
            {
                ie.printStackTrace();
            }
            finally
            {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            // Always returns null. The downloaded result travels to onPostExecute in the bitmap
            // field instead.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress)
        {

        }

        @Override
        protected void onPostExecute(Long result)
        {
            // only set the bitmap if the view has not been recycled for another row
            String this_imgView_tag= (String)this.imageView.getTag();
            // == compares references, not contents. It matches only while the view still holds the
            // same String object that getView set before execute, because each later bind creates
            // a new String for the tag.
            if(this_imgView_tag == this.tag){
                this.imageView.setImageBitmap(this.bitmap);
                this.imageView.invalidate();
            }
            // The bitmap is cached even when the view has been rebound, so the next bind for this
            // key finds it without another download.
            ImageCache.getInstance().put(this.tag,this.bitmap);
        }
    }

    /**
     * Process-wide bitmap cache shared by every adapter in this fragment through getInstance. Its
     * keys are position-based tags such as "0_user" or "0_content".
     */
    public static class ImageCache
    {
        private LruCache<String, Bitmap> bitmapCache;

        private ImageCache() {

            // maxMemory is in bytes, so dividing by 1024 gives kilobytes. A quarter of that is
            // used, with a floor of 1024 * 1024. For a 256 MB heap, 262144 / 4 = 65536, which is
            // below 1048576, so es becomes 1048576.
            final int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);

            final int cacheSize =maxMemory / 4;
            final int cacheMinSize = 1024 * 1024;

           final int es = (cacheSize < cacheMinSize) ?cacheMinSize:cacheSize;

           // sizeOf is not overridden, so LruCache counts each entry as 1 and es acts as the
           // maximum number of bitmaps kept.
           this.bitmapCache = new LruCache<String, Bitmap>(es);

        }
        /**
         * Held in a static field, so cached bitmaps stay for the life of the process, beyond this
         * fragment.
         */
        private static ImageCache instance = null;

        /**
         * Creates the single instance on first use. All callers shown here, getView and
         * onPostExecute, run on the main thread.
         */
        public static ImageCache getInstance()
        {
            if (instance == null)
            {
                instance = new ImageCache();
            }
            return instance;
        }

        /**
         * Stores the bitmap only when the key has no entry yet, so the first bitmap cached for a
         * key is kept and later ones are ignored. The get call also marks an existing entry as
         * recently used.
         */
        public void put(String key, Bitmap bitmap){
            Bitmap old_bitmap = get(key);

            if(old_bitmap==null){
                this.bitmapCache.put(key, bitmap);
            }
        }

        /**
         * Returns null when the key was never stored or has been evicted. A hit moves the entry to
         * most recently used.
         */
        public Bitmap get(String key){
            return this.bitmapCache.get(key);
        }
    }

    /**
     * Fills gubaTopic with 20 post entries and friendList with 50 friends, all using fixed sample
     * values. Any lists held before are replaced.
     */
    private void loadTestData(){
        this.gubaTopic =new GubaTopic();

        this.gubaTopic.posts=new ArrayList<GubaPost>();
        this.gubaTopic.title = "guba test";
        this.gubaTopic.message = "guba msg test";
        GubaPost gb = new GubaPost();

        for(int i =0 ;i<20;i++){
            gb.age="10個月";
            gb.content="哇哇哇哇~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\n小明好帥~~~~\n啦啦啦啦~~~~~\n";
            gb.rating="3.5";
            gb.goodCount="100";
            gb.readCount="50";
            gb.source="股吧網頁版";
            gb.reviewCount="20";
            gb.shareCount="10";
            gb.title="小明好帥";
            gb.updateTime="更新  今天 08：25";
            gb.postTime="發表  11-03";
            gb.author="demo_user";
            gb.userIconUrl="https://www.creativefreedom.co.uk/wp-content/uploads/2013/03/00-android-4-0_icons.png";
            gb.contentImageUrl="https://duckduckgo.com/assets/icons/meta/DDG-icon_256x256.png";

            gubaTopic.posts.add(gb);
        }

        this.friendList =new GubaFriendList();

        this.friendList.friends=new ArrayList<GubaFriend>();

        for(int i =0 ;i<50;i++){
            // Each friend is a new object with nonzero sample counts, so every row shows the full
            // three-part summary.
            GubaFriend des =new GubaFriend();
            des.name="demo_user";
            des.watchCount="50";
            des.topicCount="100";
            des.fansCount="5000";
            des.iconUrl="https://www.creativefreedom.co.uk/wp-content/uploads/2013/03/00-android-4-0_icons.png";

            this.friendList.friends.add(des);
        }
    }

    /**
     * Dispatches on msg.what. Code 0 breaks without action, and any other code falls through the
     * switch.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 0:

                    break;
            }
        }
    };

    /**
     * Index into contentAdapter of the post being lauded. The good button sets it before the
     * worker starts, it is kept across the login retry, and goodCallback resets it to -1 after a
     * reply without a token error.
     */
    private int pendingPosition;
    /**
     * Runs on a plain Thread started by the good button or by loginCallback, so the request built
     * in sendGoodRequest starts off the main thread.
     */
    final Runnable fetchGoodRunnable = new Runnable() {
        @Override
        public void run() {
            GubaSearchFragment.this.sendGoodRequest();
        }
    };

    /**
     * Started by goodCallback when the laud reply mentions a token, to log in again with the
     * stored id and password.
     */
    final Runnable fetchLoginRunnable = new Runnable() {
        @Override
        public void run() {
            GubaSearchFragment.this.sendLoginRequest();
        }
    };

    /**
     * Handles the login reply. A nonempty message in the JSON sends the user to the login screen.
     * An empty message means success: the new token from the first response header replaces the
     * third part of the stored value, and the laud is resent.
     */
    private HttpCallback loginCallback = new HttpCallback() {
        @Override
        public void onError(int e, String message) {
            Log.d("GubaSearchListFragment", " exception code " + e + " message " + message);
        }

        @Override
        public void onResponse(HttpResult httpData) {

            String d = httpData.data;
            // Proceeds when data is non-null and either the body or the first header value is
            // nonempty. An empty body with a header still makes new JSONObject throw, which lands
            // in the JSONException catch. A missing message key ends there too.
            if (d != null && (!"".equals(d) || !"".equals(httpData.headers[0][1]))) {
                Log.d("GubaSearchListFragment", "login_callback  httpData.data " + httpData.data);


                try {
                    JSONObject obj = new JSONObject(httpData.data);
                    String msg = obj.getString("message");
                    if(!"".equals(msg)){
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "Gubalogin");
                        bundle.putBundle("Config", new Bundle());
                        GubaSearchFragment.this.host.dispatchEvent(bundle);

                    }else {
                        PreferenceStore pstore =new PreferenceStore(GubaSearchFragment.this.activity);

                        pstore.open();
                        String id_pw_token = pstore.getString("GUBA_id_pw_token", "");

                        // The stored value is id, password and token joined by newlines, and only
                        // the token part changes. For "a\nb\nold" and a header token "new", the
                        // result is "a\nb\nnew". The stored string needs at least two parts, or
                        // id_pw[1] throws ArrayIndexOutOfBoundsException.
                        String token = httpData.headers[0][1];
                        String[] id_pw = id_pw_token.split("\n");
                        pstore.putString("GUBA_id_pw_token", id_pw[0]+"\n"+id_pw[1]+"\n"+token);

                        // pendingPosition still holds the tapped row, so the resent laud targets
                        // the same post.
                        Thread t = new Thread(fetchGoodRunnable);
                        t.start();
                    }

                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Handles the laud reply. A message containing "token" starts a login on a new thread, which
     * resends the laud on success. Any other parsed reply, including an empty message, resets
     * pendingPosition to -1.
     */
    private HttpCallback goodCallback = new HttpCallback() {
        @Override
        public void onError(int e, String message) {
            Log.d("GubaSearchListFragment", " exception code " + e + " message " + message);
        }

        @Override
        public void onResponse(HttpResult httpData) {
            String d = httpData.data;
            if (d != null && !"".equals(d)) {
                Log.d("GubaSearchListFragment", "good_callback  httpData.data " + httpData.data);
                try {
                    JSONObject obj = new JSONObject(d);
                    String msg = obj.getString("message");
                    // indexOf matches "token" anywhere in the message text, not only as the whole
                    // message.
                    if(!"".equals(msg)&& msg.indexOf("token")>=0){
                        Thread t = new Thread(fetchLoginRunnable);
                        t.start();

                    }else {
                        GubaSearchFragment.this.pendingPosition=-1;
                    }

                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Reads the stored credentials, builds a laud request for the post at pendingPosition and
     * calls HttpTask.run directly. The call therefore starts on the calling thread, which is the
     * worker started through fetchGoodRunnable.
     */
    private void sendGoodRequest(){
        PreferenceStore pstore =new PreferenceStore(GubaSearchFragment.this.activity);

        pstore.open();
        String id_pw_token = pstore.getString("GUBA_id_pw_token", "");

        // The third part is the token sent in the drateto-token header. A stored value with fewer
        // than three parts makes id_pw[2] throw ArrayIndexOutOfBoundsException, which is not
        // caught here.
        String[] id_pw = id_pw_token.split("\n");

        HttpRequest request = new HttpRequest();

        request.url ="https://10.1.99.149/action/theme";
        request.headers= new String[2][2];
        request.headers[0][0]="platform";
        request.headers[0][1]="android";
        request.headers[1][0]= "drateto-token";
        request.headers[1][1]= id_pw[2];

        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("action", "laud");
            JSONObject param = new JSONObject();
            // the post whose good button was tapped
            param.put("theme_id", ((GubaPost) GubaSearchFragment.this.contentAdapter.getItem(GubaSearchFragment.this.pendingPosition)).id);
            obj.put("param", param);
            // The body is the JSON text {"action":"laud","param":{"theme_id":...}}, encoded with
            // the platform default charset by getBytes().
            request.body = String.valueOf(obj).getBytes();

            request.callback = goodCallback;
            request.method = 1;
            request.format = 2;
            Log.d("GubaSearchListFragment"," send good obj " + obj.toString());
            HttpTask task = new HttpTask(request);
            task.run();
        }catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Logs in again with the first two parts of the stored value and hands the reply to
     * loginCallback, which stores the new token and resends the laud.
     */
    private void sendLoginRequest(){

        PreferenceStore pstore =new PreferenceStore(GubaSearchFragment.this.activity);

        pstore.open();

        HttpRequest request = new HttpRequest();
        request.url ="https://10.1.99.149/action/user";


        request.headers= new String[2][2];
        request.headers[0][0]="platform";
        request.headers[0][1]="android";
        request.headers[1][0]= "device";
        request.headers[1][1]= "phone";

        String id_pw_token = pstore.getString("GUBA_id_pw_token", "");
        // The value must hold at least two newline-separated parts, so that id_pw[0] and id_pw[1]
        // exist for the id and password fields.
        String[] id_pw = id_pw_token.split("\n");

        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("action", "login");
            JSONObject param = new JSONObject();
            param.put("ma", id_pw[0]);
            param.put("mp",  id_pw[1]);
            param.put("code", "YOUR_APP_CODE");
            obj.put("param", param);
            request.body = String.valueOf(obj).getBytes();
            Log.d("GubaSearchListFragment"," send login obj");
            request.callback = loginCallback;
            request.method = 1;
            request.format = 2;
            HttpTask task = new HttpTask(request);
            task.run();
        }catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
