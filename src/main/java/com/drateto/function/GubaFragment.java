/*
 * Shows the discussion board for one stock in three tabs (all posts, hot posts, friends), each a
 * ListView with its own adapter. onCreateView fills the adapters with sample data and then starts
 * loadDetailTask on a new thread. detailCallback parses the reply into postData and posts message
 * 0 to updateHandler, which hands the page to the adapter of the tab currently showing. Tapping a
 * post's good button stores its row in pendingGoodId and starts goodTask. If that reply's message
 * mentions "token", loginTask logs in again, and loginCallback saves the new token and restarts
 * goodTask. Friend icons are fetched by ImageLoadTask and kept in the process-wide ImageCache,
 * keyed by row position.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.LruCache;

import com.drateto.network.http.HttpCallback;
import com.drateto.network.http.HttpRequest;
import com.drateto.network.http.HttpResult;
import com.drateto.network.http.HttpTask;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.telegram.parser.ResponseParser;
import com.drateto.variable.object.FriendItem;
import com.drateto.variable.object.FriendList;
import com.drateto.variable.object.PostItem;
import com.drateto.variable.object.PostPage;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GubaFragment extends BaseFragment {

    private ListView allListView, hotListView, friendListView;
    private StockGubaAdapter allAdapter;
    private StockGubaAdapter hotAdapter;
    private FriendAdapter friendAdapter;

    /**
     * One page object shared by the all and hot adapters; detailCallback replaces it, and only the
     * current tab's adapter is then pointed at the new page.
     */
    private PostPage postData;
    /**
     * Set only by initSampleData, so the friend tab shows that list.
     */
    private FriendList friendData;
    private TextView allTab, hotTab, friendTab;

    /**
     * Defaults used until onCreate finds "code" and "name" in the config, or onItemChanged
     * supplies a new item. The code is sent as guba_id and is prefixed with "stock_" in the events
     * sent to host.
     */
    private String stockCode = "2330";
    private String stockName = "台積電";
    /**
     * 0 = all, 1 = hot, 2 = friends; it picks which adapter updateHandler refreshes and which
     * adapter requestGoodTheme reads the theme id from.
     */
    private int currentTab = 0;

    /**
     * Sent as the page parameter; nothing in this class changes it from 0.
     */
    private int currentPage = 0;
    /**
     * Row index of the post whose good button was tapped. It is set on the UI thread before
     * goodTask's thread starts and set to -1 once a good reply carries no token error.
     */
    private int pendingGoodId;
    private View rootView;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment. The HTTP callbacks therefore never touch the adapters directly; they send
     * message 0 here.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // For the friend tab only friendData is re-bound, which detail replies do not
                // change.
                if (currentTab == 0) {
                    allAdapter.setPosts(postData);
                } else if (currentTab == 1) {
                    hotAdapter.setPosts(postData);
                } else {
                    friendAdapter.setFriends(friendData);
                }
            }
        }
    };

    /**
     * Each request method runs on a fresh Thread through one of these wrappers, because the
     * request methods call HttpTask.run() on their own thread.
     */
    final Runnable loadDetailTask = new Runnable() {
        public void run() {
            requestGubaDetail();
        }
    };

    final Runnable goodTask = new Runnable() {
        public void run() {
            requestGoodTheme();
        }
    };

    final Runnable loginTask = new Runnable() {
        public void run() {
            requestLogin();
        }
    };

    /**
     * Handles the reply to requestLogin. On success it saves the returned token and starts the
     * good request again.
     */
    private HttpCallback loginCallback = new HttpCallback() {
        public void onError(int error, String exception) {
            Log.d("GubaFragment", " exception code " + error + " message " + exception);
        }

        public void onResult(HttpResult httpData) {
            // Passes when there is a body, and either the body or the first value in pairs is
            // non-empty; that first pair's value is read below as the new token.
            if (httpData.data != null && (!"".equals(httpData.data) || !"".equals(httpData.pairs[0][1]))) {
                Log.d("GubaFragment", " login_callback  httpData.data " + httpData.data);

                try {
                    JSONObject obj2 = new JSONObject(httpData.data);
                    // getString throws JSONException when "message" is absent; the catch below
                    // only prints it, so nothing else happens.
                    String error_msg = obj2.getString("message"); //報錯誤訊息
                    // A non-empty message means the stored credentials were refused, so the host
                    // is asked to open the login screen.
                    if (!"".equals(error_msg)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "Gubalogin");
                        bundle.putBundle("Config", new Bundle());
                        host.sendEvent(bundle);
                    } else {
                        PreferenceStore store = new PreferenceStore(activity);
                        store.open();
                        // stored as "mp\npw\ntoken"
                        String mp_pw_token = store.get("GUBA_id_pw_token", "");
                        String token = httpData.pairs[0][1];
                        // Keeps the first two lines and swaps only the third. For example, stored
                        // "m\np\nold" with token "abc" becomes "m\np\nabc". The stored value must
                        // have at least two lines.
                        String[] splitArr = mp_pw_token.split("\n");
                        mp_pw_token = splitArr[0] + "\n" + splitArr[1] + "\n" + token;
                        store.put("GUBA_id_pw_token", mp_pw_token);

                        // Retries the good request for the same pendingGoodId, now with the fresh
                        // token in its header.
                        new Thread(goodTask).start();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Handles the reply to requestGoodTheme. A message containing "token" is taken as a rejected
     * token and triggers loginTask. Any other result, including another non-empty message, ends
     * the attempt by resetting pendingGoodId to -1.
     */
    private HttpCallback goodCallback = new HttpCallback() {

        public void onError(int error, String exception) {
            Log.d("GubaFragment", " exception code " + error + " message " + exception);
        }

        public void onResult(HttpResult httpData) {
            if (httpData.data != null && !"".equals(httpData.data)) {
                Log.d("GubaFragment", " good_callback  httpData.data " + httpData.data);
                try {
                    JSONObject obj2 = new JSONObject(httpData.data);
                    String error_msg = obj2.getString("message"); //報錯誤訊息
                    if (!"".equals(error_msg) && error_msg.indexOf("token") >= 0) {
                        new Thread(loginTask).start();
                    } else {
                        pendingGoodId = -1;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Parses a detail reply into postData, then sends message 0 so the adapter is updated on
     * updateHandler's thread instead of the thread the callback arrives on.
     */
    private HttpCallback detailCallback = new HttpCallback() {

        public void onError(int error, String exception) {
            Log.d("GubaFragment", " exception code " + error + " message " + exception);
        }

        public void onResult(HttpResult httpData) {
            if (httpData.data != null && !"".equals(httpData.data)) {
                Log.d("GubaFragment", " callback  httpData.data " + httpData.data);
                postData = ResponseParser.parse(httpData.data);
                updateHandler.sendEmptyMessage(0);
            }
        }
    };

    /**
     * Builds but does not show the prompt; callers call show(). The positive button sends the same
     * Gubalogin event that loginCallback sends, and the negative button only lets the dialog
     * close.
     */
    private AlertDialog showLoginDialog(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton("馬上登入註冊", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "Gubalogin");
                bundle.putBundle("Config", new Bundle());
                host.sendEvent(bundle);
            }
        });
        builder.setNegativeButton("先不要好了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        return builder.create();
    }

    /**
     * Placeholder content, so all three lists have rows before the first detail reply arrives. The
     * all and hot lists both receive this same PostPage.
     */
    private void initSampleData() {
        postData = new PostPage();
        postData.posts = new ArrayList<PostItem>();
        postData.title = "guba test";
        postData.message = "guba msg test";

        PostItem temp = new PostItem();
        for (int i = 0; i < 20; i++) {
            temp.goodFlag = "1";
            temp.readCount = "50";
            temp.replyCount = "20";
            temp.content = "測試貼文";
            temp.updateTime = "更新  今天 08：25";
            temp.postDate = "發表  11-03";
            temp.author = "sampleuser";
            postData.posts.add(temp);
        }

        friendData = new FriendList();
        friendData.items = new ArrayList<FriendItem>();
        for (int i = 0; i < 50; i++) {
            FriendItem item = new FriendItem();
            item.name = "sampleuser";
            item.watchCount = "50";
            item.talkCount = "100";
            item.fansCount = "5000";
            item.iconUrl = "https://www.creativefreedom.co.uk/wp-content/uploads/2013/03/00-android-4-0_icons.png";
            friendData.items.add(item);
        }
    }

    /**
     * Asks for one page of posts for stockCode. Example body for the defaults:
     * {"action":"getGubaDetail","param":{"page":"0","guba_id":"2330","has_quote":"n"}}. The reply
     * goes to detailCallback.
     */
    private void requestGubaDetail() {
        HttpRequest request = new HttpRequest();
        request.url = "http://203.0.113.10/action/noLogin";
        request.headers = new String[2][2];
        request.headers[0][0] = "platform";
        request.headers[0][1] = "android";
        request.headers[1][0] = "device";
        request.headers[1][1] = "phone";

        try {
            JSONObject object = new JSONObject();
            object.put("action", "getGubaDetail");
            JSONObject param = new JSONObject();
            param.put("page", String.valueOf(currentPage));
            param.put("guba_id", stockCode);
            param.put("has_quote", "n");

            object.put("param", param);

            request.body = String.valueOf(object).getBytes();
            request.callback = detailCallback;
            request.requestType = 1;
            request.priority = 2;
            Log.d("GubaFragment", " sendTelegram obj = " + object.toString());
            HttpTask task = new HttpTask(request);
            // run() is called directly, so the request starts on whichever thread called this
            // method. Every caller reaches it through loadDetailTask on a new Thread.
            task.run();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the good action for the post at pendingGoodId. The token is the third line of the
     * stored "GUBA_id_pw_token" value, so that value must have three lines; the one the good
     * button checks is only known to be non-empty. The reply goes to goodCallback.
     */
    private void requestGoodTheme() {
        PreferenceStore store = new PreferenceStore(activity);
        store.open();
        String mp_pw_token = store.get("GUBA_id_pw_token", "");
        String[] splitArr = mp_pw_token.split("\n");

        HttpRequest request = new HttpRequest();
        request.url = "https://203.0.113.10/action/theme";
        request.headers = new String[2][2];
        request.headers[0][0] = "platform";
        request.headers[0][1] = "android";
        request.headers[1][0] = "drateto-token";
        request.headers[1][1] = splitArr[2];

        try {
            JSONObject object = new JSONObject();
            object.put("action", "laud");
            JSONObject param = new JSONObject();
            // the post whose good button was tapped, in the list of the tab it was tapped on
            param.put("theme_id", ((PostItem) (currentTab == 1 ? hotAdapter : allAdapter).getItem(pendingGoodId)).themeId);

            object.put("param", param);

            request.body = String.valueOf(object).getBytes();
            request.callback = goodCallback;
            request.requestType = 1;
            request.priority = 2;
            Log.d("GubaFragment", "tele good  params " + request.toString());
            HttpTask task = new HttpTask(request);
            task.run();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs in with the first two stored lines as mp and pw. The stored string must have at least
     * two lines. The reply goes to loginCallback.
     */
    private void requestLogin() {
        PreferenceStore store = new PreferenceStore(activity);
        store.open();

        HttpRequest request = new HttpRequest();
        request.url = "https://203.0.113.10/action/user";
        request.headers = new String[2][2];
        request.headers[0][0] = "platform";
        request.headers[0][1] = "android";
        request.headers[1][0] = "device";
        request.headers[1][1] = "phone";


        String mp_pw_token = store.get("GUBA_id_pw_token", "");
        String[] splitArr = mp_pw_token.split("\n");

        try {
            JSONObject object = new JSONObject();
            object.put("action", "login");
            JSONObject param = new JSONObject();
            param.put("mp", splitArr[0]);
            param.put("pw", splitArr[1]);
            param.put("code", "LOGIN_CODE");

            object.put("param", param);

            request.body = String.valueOf(object).getBytes();
            request.callback = loginCallback;
            request.requestType = 1;
            request.priority = 2;
            HttpTask task = new HttpTask(request);
            task.run();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holders keep the child views found when a row is first inflated, so recycled rows skip
     * findViewById on each bind.
     */
    private class FriendViewHolder {
        ImageView iconImage;
        TextView nameText, contentText;
    }

    private class PostViewHolder {
        LinearLayout clickLayout, secLayout;
        ImageView titleImage, contentImage;
        TextView titleName, titleDate, titleSource, titleType, titleUpdate, contentText, contentTitle;
        TextView shareButton, reviewsButton, goodButton, readButton;
    }

    /**
     * Lists friends. getCount is 0 until setFriends gives a non-null list, while getItem expects
     * one to have been set.
     */
    private class FriendAdapter extends BaseAdapter {

        private FriendList friends;

        public void setFriends(FriendList posts) {
            this.friends = posts;
            notifyDataSetChanged();
        }

        /**
         * Treats a null FriendList as empty; a list whose items field is null is not covered.
         */
        public int getCount() {
            return friends == null ? 0 : friends.items.size();
        }

        public Object getItem(int i) {
            return friends.items.get(i);
        }

        public long getItemId(int i) {
            return i;
        }

        public View getView(final int position, View listview, ViewGroup parent) {
            FriendViewHolder holder;

            // A null convertView means a new row is inflated and its holder stored as the tag;
            // otherwise the holder saved on the recycled view is reused.
            if (listview == null) {
                holder = new FriendViewHolder();
                listview = activity.getLayoutInflater().inflate(LayoutIds.listview_guba_friend_item, parent, false);
                holder.iconImage = (ImageView) listview.findViewById(IdRes.user_icon_image);
                holder.nameText = (TextView) listview.findViewById(IdRes.text_friend_name);
                holder.contentText = (TextView) listview.findViewById(IdRes.text_friend_content);
                listview.setTag(holder);
            } else {
                holder = (FriendViewHolder) listview.getTag();
            }
            // Sizes are converted from dp on each bind, so rows keep the same physical size on any
            // screen density.
            int titleImageWH = (int) ViewUtil.dpToPx(activity, 30);
            int nameSize = (int) ViewUtil.dpToPx(activity, 14);
            int contentSize = (int) ViewUtil.dpToPx(activity, 10);

            holder.iconImage.getLayoutParams().height = titleImageWH;
            holder.iconImage.getLayoutParams().width = titleImageWH;
            holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameSize);
            holder.contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize);

            // The key comes from the row position, not the URL; for example row 3 becomes
            // "3_friend". Any icon cached under a position is shown for whatever item is later at
            // that position.
            String key = String.valueOf(position) + "_friend";
            Bitmap bmp = ImageCache.getInstance().get(key);

            // An empty iconUrl shows the bundled default head image and starts no download.
            if ("".equals(((FriendItem) getItem(position)).iconUrl)) {
                holder.iconImage.setImageDrawable(GubaFragment.this.getContext().getResources().getDrawable(DrawableRes.img_head_m));
            } else {
                if (bmp == null) {

                    String url = ((FriendItem) getItem(position)).iconUrl;
                    // The key is put on the view before the download starts, so ImageLoadTask can
                    // later check that the view still belongs to this row.
                    holder.iconImage.setTag(key);
                    new ImageLoadTask(url, holder.iconImage, key).execute();
                } else {
                    holder.iconImage.setTag(key);
                    holder.iconImage.setImageBitmap(bmp);
                }
            }

            holder.nameText.setText(((FriendItem) getItem(position)).name);

            String watch = ((FriendItem) getItem(position)).watchCount;
            String talk = ((FriendItem) getItem(position)).talkCount;
            String fans = ((FriendItem) getItem(position)).fansCount;
            // Each count that is empty or "0" is left out. The sample friend (talk 100, fans 5000,
            // watch 50) reads "討論 100條 , 粉絲 5000個 , 關注 50人". If watch is left out, the text ends
            // with the " , " separator.
            String msg = "";
            if (!"".equals(talk) && !"0".equals(talk)) {
                msg += ("討論 " + talk + "條 , ");
            }
            if (!"".equals(fans) && !"0".equals(fans)) {
                msg += ("粉絲 " + fans + "個 , ");
            }
            if (!"".equals(watch) && !"0".equals(watch)) {
                msg += ("關注 " + watch + "人");
            }
            holder.contentText.setText(msg);


            return listview;
        }
    }

    /**
     * Shared by the all and hot tabs; each instance shows whatever PostPage it was last given
     * through setPosts.
     */
    private class StockGubaAdapter extends BaseAdapter {
        private PostPage posts;

        public void setPosts(PostPage posts) {
            this.posts = posts;
            notifyDataSetChanged();
        }

        public int getCount() {
            return posts == null ? 0 : posts.posts.size();
        }

        public Object getItem(int i) {
            return posts.posts.get(i);
        }

        public long getItemId(int i) {
            return i;
        }

        /**
         * Binds one post row: author, date, content title and the good, reply and read buttons.
         * Every button and the row layout send events to host or start the good request.
         */
        public View getView(final int position, View listview, ViewGroup parent) {
            PostViewHolder holder;

            if (listview == null) {
                holder = new PostViewHolder();
                listview = activity.getLayoutInflater().inflate(LayoutIds.fragment_stock_guba_list, parent, false);
                holder.clickLayout = (LinearLayout) listview.findViewById(IdRes.click_layout);

                holder.titleImage = (ImageView) listview.findViewById(IdRes.title_image);
                holder.titleName = (TextView) listview.findViewById(IdRes.title_name);
                holder.titleDate = (TextView) listview.findViewById(IdRes.title_date);
                holder.titleSource = (TextView) listview.findViewById(IdRes.title_source);

                holder.secLayout = (LinearLayout) listview.findViewById(IdRes.sec_layout);
                holder.titleType = (TextView) listview.findViewById(IdRes.title_type);
                holder.titleUpdate = (TextView) listview.findViewById(IdRes.title_update);
                holder.contentText = (TextView) listview.findViewById(IdRes.guba_content);
                holder.contentImage = (ImageView) listview.findViewById(IdRes.content_image);
                holder.contentTitle = (TextView) listview.findViewById(IdRes.guba_content_title);
                holder.shareButton = (TextView) listview.findViewById(IdRes.btn_share);
                holder.goodButton = (TextView) listview.findViewById(IdRes.btn_good);
                holder.readButton = (TextView) listview.findViewById(IdRes.btn_read);
                holder.reviewsButton = (TextView) listview.findViewById(IdRes.btn_reviews);
                listview.setTag(holder);
            } else {
                holder = (PostViewHolder) listview.getTag();
            }

            int titleImageWH = (int) ViewUtil.dpToPx(activity, 30);
            int nameSize = (int) ViewUtil.dpToPx(activity, 14);
            int contentImageWH = (int) ViewUtil.dpToPx(activity, 30);
            int typeSize = (int) ViewUtil.dpToPx(activity, 10);
            int contentSize = (int) ViewUtil.dpToPx(activity, 12);
            int contentTitleSize = (int) ViewUtil.dpToPx(activity, 10);
            int btnWH = (int) ViewUtil.dpToPx(activity, 25);

            holder.titleImage.getLayoutParams().height = titleImageWH;
            holder.titleImage.getLayoutParams().width = titleImageWH;

            holder.titleName.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameSize);
            holder.titleSource.setTextSize(TypedValue.COMPLEX_UNIT_PX, typeSize);
            holder.titleType.setTextSize(TypedValue.COMPLEX_UNIT_PX, typeSize);
            holder.contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize);
            holder.contentTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize);
            holder.titleDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, typeSize);
            holder.titleUpdate.setTextSize(TypedValue.COMPLEX_UNIT_PX, typeSize);

            holder.contentImage.getLayoutParams().height = contentImageWH;
            holder.contentImage.getLayoutParams().width = contentImageWH;

            holder.shareButton.getLayoutParams().width = btnWH;
            holder.shareButton.getLayoutParams().height = btnWH;
            holder.readButton.getLayoutParams().width = btnWH;
            holder.readButton.getLayoutParams().height = btnWH;
            holder.goodButton.getLayoutParams().width = btnWH;
            holder.goodButton.getLayoutParams().height = btnWH;
            holder.reviewsButton.getLayoutParams().width = btnWH;
            holder.reviewsButton.getLayoutParams().height = btnWH;

            // The title image, second line, content body and share button are hidden for every
            // row; the post text appears through contentTitle only.
            holder.titleImage.setVisibility(View.GONE);
            holder.titleName.setText(((PostItem) getItem(position)).author);
            holder.titleDate.setText(((PostItem) getItem(position)).postDate);

            holder.secLayout = (LinearLayout) listview.findViewById(IdRes.sec_layout);
            holder.secLayout.setVisibility(View.GONE);
            holder.titleUpdate.setText(((PostItem) getItem(position)).updateTime);
            holder.contentText.setText(((PostItem) getItem(position)).content);
            holder.contentText.setVisibility(View.GONE);
            holder.contentTitle.setText(((PostItem) getItem(position)).content);

            holder.shareButton.setVisibility(View.GONE);
            // The leading space is the character the ImageSpan covers over [0,1), so the button
            // shows the icon and then the label.
            String str = " 讚";
            SpannableString spannableString = new SpannableString(str);
            Drawable d = GubaFragment.this.getResources().getDrawable(DrawableRes.goods);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
            spannableString.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.goodButton.setText(spannableString);
            // The position stored on the button is what the click handler copies into
            // pendingGoodId.
            holder.goodButton.setTag(position);
            // "0" paints white and "1" yellow. Any other value leaves whatever background the
            // recycled view already had.
            if (((PostItem) getItem(position)).goodFlag.equals("0")) {
                holder.goodButton.setBackgroundColor(Color.WHITE);
            } else if (((PostItem) getItem(position)).goodFlag.equals("1")) {
                holder.goodButton.setBackgroundColor(Color.YELLOW);
            }
            // The leading space is again the character replaced by the discuss icon. A count of
            // "20" becomes " 20" (icon, then 20); "0" becomes the icon followed by the label.
            String replyCount = "";
            if (!((PostItem) getItem(position)).replyCount.equals("0")) {
                replyCount += (" " + ((PostItem) getItem(position)).replyCount);
            } else {
                replyCount += " 評論";
            }
            SpannableString spannableString2 = new SpannableString(replyCount);
            Drawable d2 = GubaFragment.this.getResources().getDrawable(DrawableRes.guba_discuss);
            d2.setBounds(0, 0, d2.getIntrinsicWidth(), d2.getIntrinsicHeight());
            ImageSpan span2 = new ImageSpan(d2, ImageSpan.ALIGN_BASELINE);
            spannableString2.setSpan(span2, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.reviewsButton.setText(spannableString2);


            String readCount = "閱讀" + ((PostItem) getItem(position)).readCount;
            SpannableStringBuilder ssBuilder = new SpannableStringBuilder(readCount);
            // Index 2 skips the two-character prefix, so only the number is red; "閱讀50" turns just
            // "50" red.
            ssBuilder.setSpan(
                    new ForegroundColorSpan(Color.RED),
                    2,
                    readCount.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            holder.readButton.setText(ssBuilder);
            holder.readButton.setTag(position);
            holder.clickLayout.setTag(position);
            holder.reviewsButton.setTag(position);
            holder.shareButton.setTag(position);
            // The row, content text and read button all open the post view with selectItem 0,
            // while the reviews button uses selectItem 2. Each sends code "stock_"+stockCode and
            // the stock name with "吧" added.
            holder.clickLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "Gubacontent");
                    Bundle menuBundle = new Bundle();
                    menuBundle.putInt("selectItem", 0);
                    menuBundle.putString("code", "stock_" + stockCode);
                    menuBundle.putString("name", stockName + "吧");
                    bundle.putBundle("Config", menuBundle);
                    host.sendEvent(bundle);
                }
            });
            holder.contentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "Gubacontent");
                    Bundle menuBundle = new Bundle();
                    menuBundle.putInt("selectItem", 0);
                    menuBundle.putString("code", "stock_" + stockCode);
                    menuBundle.putString("name", stockName + "吧");
                    bundle.putBundle("Config", menuBundle);
                    host.sendEvent(bundle);
                }
            });
            holder.reviewsButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "Gubacontent");
                    Bundle menuBundle = new Bundle();
                    menuBundle.putInt("selectItem", 2);
                    menuBundle.putString("code", "stock_" + stockCode);
                    menuBundle.putString("name", stockName + "吧");
                    bundle.putBundle("Config", menuBundle);
                    host.sendEvent(bundle);
                }
            });

            holder.readButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "Gubacontent");
                    Bundle menuBundle = new Bundle();
                    menuBundle.putInt("selectItem", 0);
                    menuBundle.putString("code", "stock_" + stockCode);
                    menuBundle.putString("name", stockName + "吧");
                    bundle.putBundle("Config", menuBundle);
                    host.sendEvent(bundle);
                }
            });

            // Needs a stored login string: an empty one shows the login prompt. Otherwise
            // pendingGoodId is set before start(), so goodTask's thread sees this row's index.
            holder.goodButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PreferenceStore store = new PreferenceStore(activity);
                    store.open();
                    String token = store.get("GUBA_id_pw_token", "");

                    if ("".equals(token)) {
                        AlertDialog dialog = showLoginDialog("小提醒", "您必須先登錄才能進此操作，請問您是否要進行登入？");
                        dialog.show();
                    } else {
                        Thread t = new Thread(GubaFragment.this.goodTask);
                        pendingGoodId = (Integer) ((TextView) view).getTag();
                        t.start();
                    }
                }
            });

            return listview;
        }
    }

    private void initListeners() {

    }

    /**
     * Bundle.getString returns null for a missing key, so each default stays unless the config
     * provides that key.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.textProperties = PropertyLoader.loadText(activity);
        this.configProperties = PropertyLoader.loadConfig(activity);

        if (this.config != null && this.config.getString("code") != null) {
            stockCode = this.config.getString("code");
        }

        if (this.config != null && this.config.getString("name") != null) {
            stockName = this.config.getString("name");
        }
    }

    @Override
    public void onItemChanged(STKItem item) {
        // the detail moved to another stock (onItemSelected2): its bar's posts are asked
        stockCode = item.code;
        stockName = item.name;
        // currentPage is not reset here, so the same page number is asked for the new stock. The
        // reply reaches whichever tab is current.
        new Thread(loadDetailTask).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater.inflate(LayoutIds.actionbar_normal, container, false);
        View actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v3, container, false);

        // The action bar layout is expected to have child views tagged "BtnLeft", "BtnRight" and
        // "Text"; the back button text comes from textProperties under "BACK".
        Button backButton = (Button) actionBarView.findViewWithTag("BtnLeft");
        backButton.setText(this.textProperties.getProperty("BACK", ""));
        View rightButton = actionBarView.findViewWithTag("BtnRight");
        rightButton.setVisibility(View.GONE);

        final TextView tv = (TextView) actionBarView.findViewWithTag("Text");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getController().goBack();
            }
        });

        tv.setTextColor(Color.WHITE);
        tv.setText("自選股股吧");

        getActionBar().setShowCustom(true);
        getActionBar().setShowHome(false);
        getActionBar().setTitle(null);
        getActionBar().setCustomView(actionBarView);

        // Inflated without a parent; the lists, tabs and post bar below are all looked up in this
        // root.
        rootView = inflater.inflate(LayoutIds.fragment_stock_guba, null);
        allListView = (ListView) rootView.findViewById(IdRes.listview_all);

        // Must run before the adapters are made, so they start with non-null data.
        initSampleData();

        allAdapter = new StockGubaAdapter();
        allAdapter.setPosts(postData);


        // The footer click only logs for now. Footers are added before setAdapter, which ListView
        // required before Android 4.4.
        View tempFooter = inflater.inflate(LayoutIds.fragment_stock_guba_footer, null, false);
        tempFooter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Log.d("GubaFragment", " 點擊加載更多，但是還沒做");
            }
        });
        allListView.addFooterView(tempFooter);
        allListView.setAdapter(allAdapter);
        allListView.setDividerHeight(20);

        hotListView = (ListView) rootView.findViewById(IdRes.listview_hot);
        hotAdapter = new StockGubaAdapter();
        hotAdapter.setPosts(postData);
        View tempFooter2 = inflater.inflate(LayoutIds.fragment_stock_guba_footer, null, false);
        tempFooter2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("GubaFragment", " 點擊加載更多，但是還沒做");
            }
        });
        hotListView.addFooterView(tempFooter2);
        hotListView.setAdapter(hotAdapter);
        hotListView.setDividerHeight(20);
        // The hot and friend lists start hidden, matching currentTab 0, so only the all list is
        // visible.
        hotListView.setVisibility(View.GONE);

        friendListView = (ListView) rootView.findViewById(IdRes.listview_friend);
        friendAdapter = new FriendAdapter();
        friendAdapter.setFriends(friendData);

        View tempFooter3 = inflater.inflate(LayoutIds.fragment_stock_guba_footer, null, false);
        tempFooter3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Log.d("GubaFragment", " 點擊加載更多，但是還沒做");
            }
        });
        friendListView.addFooterView(tempFooter3);
        friendListView.setAdapter(friendAdapter);
        friendListView.setDividerHeight(20);
        friendListView.setVisibility(View.GONE);

        int tabSize = (int) ViewUtil.dpToPx(activity, 16);
        allTab = (TextView) rootView.findViewById(IdRes.text_all);
        allTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabSize);
        // Each tab's handler returns at once if it is already current. Otherwise it marks itself
        // gray on white, turns the other two tabs black with gray text and shows only its own
        // list. Switching tabs loads no new data.
        allTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (currentTab == 0) {
                    return;
                }

                currentTab = 0;
                TextView tempTv = (TextView) view;
                tempTv.setBackgroundColor(Color.GRAY);
                tempTv.setTextColor(Color.WHITE);
                hotTab.setBackgroundColor(Color.BLACK);
                hotTab.setTextColor(Color.GRAY);
                friendTab.setBackgroundColor(Color.BLACK);
                friendTab.setTextColor(Color.GRAY);
                allListView.setVisibility(View.VISIBLE);
                hotListView.setVisibility(View.GONE);
                friendListView.setVisibility(View.GONE);
            }
        });
        hotTab = (TextView) rootView.findViewById(IdRes.text_hot);
        hotTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabSize);
        hotTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (currentTab == 1) {
                    return;
                }
                currentTab = 1;
                TextView tempTv = (TextView) view;
                tempTv.setBackgroundColor(Color.GRAY);
                tempTv.setTextColor(Color.WHITE);
                allTab.setBackgroundColor(Color.BLACK);
                allTab.setTextColor(Color.GRAY);
                friendTab.setBackgroundColor(Color.BLACK);
                friendTab.setTextColor(Color.GRAY);
                allListView.setVisibility(View.GONE);
                hotListView.setVisibility(View.VISIBLE);
                friendListView.setVisibility(View.GONE);
            }
        });

        friendTab = (TextView) rootView.findViewById(IdRes.text_stock_friend);
        friendTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabSize);
        friendTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (currentTab == 2) {
                    return;
                }
                currentTab = 2;
                TextView tempTv = (TextView) view;
                tempTv.setBackgroundColor(Color.GRAY);
                tempTv.setTextColor(Color.WHITE);
                hotTab.setBackgroundColor(Color.BLACK);
                hotTab.setTextColor(Color.GRAY);
                allTab.setBackgroundColor(Color.BLACK);
                allTab.setTextColor(Color.GRAY);
                allListView.setVisibility(View.GONE);
                hotListView.setVisibility(View.GONE);
                friendListView.setVisibility(View.VISIBLE);
            }
        });

        LinearLayout layout1 = (LinearLayout) rootView.findViewById(IdRes.post_layout);
        int postLayoutHeight = (int) ViewUtil.dpToPx(activity, 40);
        layout1.getLayoutParams().height = postLayoutHeight;
        TextView tvTrans = (TextView) rootView.findViewById(IdRes.text_trans);
        TextView tvPort = (TextView) rootView.findViewById(IdRes.text_port);
        int fontSize = (int) ViewUtil.dpToPx(activity, 14);
        tvTrans.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        tvPort.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        // Opening the new-post screen needs a stored login string; an empty one shows the login
        // prompt instead.
        layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreferenceStore store = new PreferenceStore(activity);
                store.open();
                String token = store.get("GUBA_id_pw_token", "");

                if ("".equals(token)) {
                    AlertDialog dialog = showLoginDialog("小提醒", "您必須先登錄才能進此操作，請問您是否要進行登入？");
                    dialog.show();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "Gubapost");
                    Bundle menuBundle = new Bundle();
                    menuBundle.putInt("selectItem", 0);
                    menuBundle.putString("code", "stock_" + stockCode);
                    menuBundle.putString("name", stockName + "吧");
                    bundle.putBundle("Config", menuBundle);
                    host.sendEvent(bundle);
                }
            }
        });


        initListeners();
        // Started only after all adapters exist, because detailCallback's message makes
        // updateHandler call into them.
        Thread t = new Thread(loadDetailTask);
        t.start();
        return rootView;
    }

    /**
     * Downloads one icon with a plain GET. The URL comes from the constructor, so execute() is
     * called with no arguments and doInBackground ignores its parameters.
     */
    private class ImageLoadTask extends AsyncTask<URL, Integer, Long> {
        private Bitmap bitmap;
        private String url;
        private ImageView imageView;
        private String tag;

        public ImageLoadTask(String urlString, ImageView imageView, String tag) {
            this.url = urlString;
            this.imageView = imageView;
            this.tag = tag;
        }

        protected Long doInBackground(URL... urls) {

            HttpURLConnection httpconn = null;
            InputStream inputStream = null;
            try {
                URL aURL = new URL(url);
                URLConnection conn = aURL.openConnection();
                httpconn = (HttpURLConnection) conn;
                httpconn.setRequestMethod("GET");
                httpconn.connect();

                // Any status other than 200, or a stream the decoder cannot read, leaves bitmap
                // null.
                if (httpconn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = httpconn.getInputStream();
                    bitmap = BitmapFactory.decodeStream(inputStream);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The stream and connection are released in finally, so this happens on success,
                // on a non-200 status and when an exception is thrown.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (httpconn != null) {
                    httpconn.disconnect();
                }
            }

            return null;
        }

        /**
         * Runs on the UI thread. If the tag still matches, the view is set to the result even when
         * bitmap is null. Only non-null bitmaps are cached.
         */
        protected void onPostExecute(Long result) {
            // the view may have been recycled for another row meanwhile
            if ((String) imageView.getTag() == tag) {
                imageView.setImageBitmap(bitmap);
                imageView.invalidate();
            }

            if (bitmap != null) {
                ImageCache.getInstance().put(tag, bitmap);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }
    }

    /**
     * A single bitmap cache shared by every adapter, created on first use. Its callers (getView
     * and onPostExecute) both run on the UI thread.
     */
    public static class ImageCache {
        private static ImageCache instance;
        private LruCache<String, Bitmap> cache;

        private ImageCache() {
            // Sizes are counted in kilobytes, matching sizeOf. For example, a 256 MiB heap gives
            // 262144 KB, a quarter is 65536 KB, and that is below the floor, so the limit becomes
            // 1048576 KB.
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            int cacheSize = maxMemory / 4;
            if (cacheSize < 1024 * 1024) {
                cacheSize = 1024 * 1024;
            }

            cache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // The cost of one entry in kilobytes; a 100x100 ARGB_8888 bitmap is 40000
                    // bytes, which counts as 39.
                    return value.getByteCount() / 1024;
                }
            };
        }

        public static ImageCache getInstance() {
            if (instance == null) {
                instance = new ImageCache();
            }
            return instance;
        }

        /**
         * The first bitmap stored under a key is kept, and later puts for that key are ignored
         * while it stays cached. The get call also marks the key as recently used.
         */
        public void put(String i, Bitmap image) {
            if (this.get(i) == null) {
                cache.put(i, image);
            }
        }

        public Bitmap get(String id) {
            return cache.get(id);
        }
    }
}
