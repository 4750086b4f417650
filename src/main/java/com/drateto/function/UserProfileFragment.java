/*
 * Shows a user profile screen filled from a remote user service. prefs holds one newline-separated
 * record of ID, password and token. onCreateView builds the labels and starts a worker thread that
 * posts a getUserInfoByToken request carrying the token. If the reply's message mentions a token,
 * a login request with the stored ID and password runs instead; the value of its reply's first
 * header becomes the new token, and then the fetch runs again. Parsed results go through handler,
 * which fills the text fields and, when a photo URL is present, starts AvatarLoader to download
 * the image.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import com.drateto.network.http.HttpCallback;
import com.drateto.network.http.HttpRequest;
import com.drateto.network.http.HttpResult;
import com.drateto.network.http.HttpTask;
import com.drateto.telegram.parser.ResponseParser;
import com.drateto.variable.object.UserInfo2;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;

public class UserProfileFragment extends BaseFragment {

    /**
     * Nothing in this class reassigns it, so the Edit button and the isuser layout stay visible.
     */
    private boolean editable = true;
    /**
     * Opened in onCreate; both request methods read the stored record from it on worker threads.
     */
    private com.drateto.finance.sqlite.util.SqlitePreference prefs;
    private View userView;
    /**
     * Written by the fetch callback and read by handler when it fills the views.
     */
    UserInfo2 userInfo = null;

    /**
     * Wraps a request so it can be started on its own Thread; the callbacks start these again to
     * chain fetch, login and refetch.
     */
    final Runnable fetchUserInfoTask = new Runnable() {
        public void run() {
            fetchUserInfo();
        }
    };

    final Runnable loginTask = new Runnable() {
        public void run() {
            login();
        }
    };

    /**
     * Handles the login reply. A non-empty message field raises the Gubalogin event through host.
     * An empty message makes the first response header's value replace the token line of the
     * stored record, and then a new fetch starts.
     */
    private HttpCallback loginCallback = new HttpCallback() {
        @Override
        public void onException(int i, String s) {
            Log.d("GubaAuthorData", " exception code " + i
                    + " message " + s);
        }

        @Override
        public void onResponse(HttpResult httpData) {
            String token;

            // Proceeds when data is present and either the body or the first header value is
            // non-empty; a body without a message key throws JSONException, which is only logged.
            if (httpData.data != null && (!"".equals(httpData.data) || !"".equals(httpData.headers[0][1]))) {

                Log.d("GubaAuthorData", " callback  httpData.data " + httpData.data);

                try {
                    JSONObject jsonObj = new JSONObject(httpData.data);

                    if (!"".equals(jsonObj.getString("message"))) {
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "Gubalogin");
                        bundle.putBundle("Config", new Bundle());
                        host.doFunctionEvent(bundle);
                    } else {
                        String oakey = prefs.getValue("GUBA_id_pw_token", "");
                        token = httpData.headers[0][1];

                        // The record is split on newlines into ID, password and token; the first
                        // two lines are kept and the token line is replaced. Example: id, pw, old
                        // on three lines becomes id, pw, new.
                        String[] oaKeyParts = (oakey.split("\n"));
                        String newToken = oaKeyParts[0] + "\n" + oaKeyParts[1] + "\n" + token;

                        prefs.setValue("GUBA_id_pw_token", newToken);

                        new Thread(fetchUserInfoTask).start();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    };

    /**
     * Builds a JSON body with action login and a param object holding the stored ID, the password
     * and a fixed code, and sends it with retryCount 2; the reply goes to loginCallback. The
     * stored record needs at least two lines, ID then password.
     */
    private void login() {
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.url = "https://203.0.113.10/action/user";
        httpRequest.headers = new String[2][2];
        httpRequest.headers[0][0] = "platform";
        httpRequest.headers[0][1] = "android";
        httpRequest.headers[1][0] = "device";
        httpRequest.headers[1][1] = "phone";

        String str;
        String userID;
        String userPW;
        String[] userData = prefs.getValue("GUBA_id_pw_token", "").split("\n");
        userID = userData[0];
        userPW = userData[1];

        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("action", "login");

            JSONObject jsonParam = new JSONObject();
            jsonParam.put("ma", userID);
            jsonParam.put("mp", userPW);
            jsonParam.put("code", "LOGIN_CODE_PLACEHOLDER");
            jsonObj.put("param", jsonParam);

            str = String.valueOf(jsonObj);
            httpRequest.body = str
                    .getBytes();

            httpRequest.callback = loginCallback;
            httpRequest.method = 1;
            httpRequest.retryCount = 2;
            HttpTask jz = new HttpTask(httpRequest);
            jz.run();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A reply whose message is empty or lacks the substring token is parsed as user data.
     * Otherwise a login starts on a new thread, which stores a fresh token and fetches again.
     */
    private HttpCallback userInfoCallback = new HttpCallback() {

        @Override
        public void onException(int i, String s) {
            Log.d("GubaAuthorData", " exception code " + i
                    + " message " + s);
        }

        @Override
        public void onResponse(HttpResult httpData) {
            if (httpData.data != null && !"".equals(httpData.data)) {

                Log.d("GubaAuthorData", "user_detial_callback  httpData.data "
                        + httpData.data);
                try {
                    JSONObject jsonObj = new JSONObject(httpData.data);

                    if ("".equals(jsonObj.getString("message")) || jsonObj.getString("message").indexOf("token") < 0) {

                        userInfo = ResponseParser.parseUserInfo(httpData.data);

                        // load the avatar only when a photo URL is present
                        if (null != userInfo && null != userInfo.photoUrl && !"".equals(userInfo.photoUrl)) {
                            // Message 0 also queues message 1, so both branches end with the text
                            // fields filled.
                            handler.sendEmptyMessage(0);
                        } else if (null != userInfo) {
                            handler.sendEmptyMessage(1);
                        }

                    } else {
                        new Thread(loginTask).start();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Sends action getUserInfoByToken with an empty param object and passes the third line of the
     * stored record as the drateto-token header. The record must already hold three lines, as it
     * does after a successful login.
     */
    private void fetchUserInfo() {
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.url = "https://203.0.113.10/action/user";
        httpRequest.headers = new String[2][2];
        httpRequest.headers[0][0] = "platform";
        httpRequest.headers[0][1] = "android";
        httpRequest.headers[1][0] = "drateto-token";
        String[] userData = prefs.getValue("GUBA_id_pw_token", "").split("\n");
        httpRequest.headers[1][1] = userData[2];
        String str;

        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("action", "getUserInfoByToken");

            JSONObject jsonParam = new JSONObject();

            jsonObj.put("param", jsonParam);

            str = String.valueOf(jsonObj);
            httpRequest.body = str
                    .getBytes();

            httpRequest.callback = userInfoCallback;
            httpRequest.method = 1;
            httpRequest.retryCount = 2;
            HttpTask jz = new HttpTask(httpRequest);
            jz.run();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it runs messages on the looper of the
     * thread that creates the fragment; the network callbacks reach the views only through it.
     * Message 0 starts the avatar download and then queues message 1; message 1 copies the
     * userInfo fields into the text views.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 0:
                    ImageView userImage = (ImageView) userView.findViewById(IdRes.user_img);

                    //通过AsyncTask去异步的下载头像图片

                    String adsURL = userInfo.photoUrl;
                    AvatarLoader adsTask = new AvatarLoader(adsURL, userImage);
                    adsTask.execute();

                    // Queued rather than handled inline, so the text fields are filled in a later
                    // pass while the image downloads.
                    handler.sendEmptyMessage(1);

                    break;
                case 1:

                    TextView userName = (TextView) userView.findViewById(IdRes.text_nickname);
                    userName.setText(userInfo.nickname);

                    TextView userCome = (TextView) userView.findViewById(IdRes.text_addr);
                    // An address equal to this literal is shown as --.
                    if("XXXXXX".equals(userInfo.address)){
                        userCome.setText("--");
                    } else {
                        userCome.setText(userInfo.address);
                    }

                    TextView userSex = (TextView) userView.findViewById(IdRes.text_sex);
                    // Sex code N or F selects its own label; any other value, including null,
                    // falls to the last label.
                    if ("N".equals(userInfo.sex)) {
                        userSex.setText("保密");
                    } else if ("F".equals(userInfo.sex)) {
                        userSex.setText("女");
                    } else {
                        userSex.setText("男");
                    }

                    TextView userAbout = (TextView) userView.findViewById(IdRes.text_about);
                    userAbout.setText(userInfo.about);

                    TextView userRegTime = (TextView) userView.findViewById(IdRes.text_creationdate);
                    userRegTime.setText(userInfo.creationDate);

                    TextView userWeiBo = (TextView) userView.findViewById(IdRes.text_weibo);
                    userWeiBo.setText(userInfo.weibo);

                    TextView userQQ = (TextView) userView.findViewById(IdRes.text_qq);
                    userQQ.setText(userInfo.qq);

                    TextView userBirthday = (TextView) userView.findViewById(IdRes.text_birthday);
                    userBirthday.setText(userInfo.birthday);

                    TextView userMobile = (TextView) userView.findViewById(IdRes.text_mobile);
                    userMobile.setText(userInfo.mobile);

                    break;
            }

            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loads the message and config properties before onCreateView reads textProperties for the
        // button labels.
        textProperties = PropertyLoader.getMessageProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);

        // Opened once per fragment creation, before onCreateView starts the first request that
        // reads it.
        prefs = new com.drateto.finance.sqlite.util.SqlitePreference(activity);
        prefs.open();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Custom ActionBar
        View container_6 = inflater.inflate(LayoutIds.actionbar_normal_v3, container, false);
        Button btnLeft = (Button) container_6.findViewWithTag("BtnLeft"); // 返回
        btnLeft.setText(textProperties.getProperty("BACK", ""));

        Button btnRight = (Button) container_6.findViewWithTag("BtnRight");
        btnRight.setText("編輯");
        if (!editable) {
            btnRight.setVisibility(View.GONE);
        }

        btnRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        TextView tv = (TextView) container_6.findViewWithTag("Text");
        btnLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        tv.setTextColor(Color.WHITE);
        tv.setText("使用者資料");

        // The action bar shows only the custom view, with no home icon and no background.
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(container_6);

        // Kept in a field because handler looks up its text views again when data arrives.
        userView = inflater.inflate(LayoutIds.guba_author_detial_data, null);
        int size;

        ImageView userImage = (ImageView) userView.findViewById(IdRes.user_img);
        userImage.setImageDrawable(getActivity().getResources().getDrawable(
                DrawableRes.img_head_m));
        // The avatar placeholder is forced to a square whose side is 80 dp, converted to pixels.
        int lengthV1 = (int) ViewUtil.dpToPx(activity, 80);
        userImage.getLayoutParams().height = lengthV1;
        userImage.getLayoutParams().width = lengthV1;


        TextView title_tv_nickname = (TextView) userView.findViewById(IdRes.text_tab_nickname);
        title_tv_nickname.setText("暱稱");
        title_tv_nickname.setTextColor(Color.WHITE);
        // One pixel size from 14 dp is shared by every title and value view; it is set with
        // COMPLEX_UNIT_PX so it is not scaled again.
        size = (int) ViewUtil.dpToPx(activity, 14);
        title_tv_nickname.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        TextView tv_nickname = (TextView) userView.findViewById(IdRes.text_nickname);
        tv_nickname.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

        TextView title_city = (TextView) userView.findViewById(IdRes.text_tab_addr);
        title_city.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        title_city.setText("地址");
        TextView tv_city = (TextView) userView.findViewById(IdRes.text_addr);
        tv_city.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

        TextView title_sex = (TextView) userView.findViewById(IdRes.text_tab_sex);
        title_sex.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        title_sex.setText("性別");
        TextView tv_sex = (TextView) userView.findViewById(IdRes.text_sex);
        tv_sex.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

        TextView title_about = (TextView) userView.findViewById(IdRes.text_tab_about);
        title_about.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        title_about.setText("個人簡介");
        LinearLayout llayout_isuser = (LinearLayout) userView.findViewById(IdRes.isuser_layout);
        if (!editable) {
            llayout_isuser.setVisibility(View.GONE);
        } else {
            llayout_isuser.setVisibility(View.VISIBLE);
        }
        TextView tv_about = (TextView) userView.findViewById(IdRes.text_about);
        tv_about.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

        TextView title_mobile = (TextView) userView.findViewById(IdRes.text_tab_mobile);
        title_mobile.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        title_mobile.setText("電話號碼");
        TextView tv_mobile = (TextView) userView.findViewById(IdRes.text_mobile);
        tv_mobile.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

        TextView title_birthday = (TextView) userView.findViewById(IdRes.text_tab_birthday);
        title_birthday.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

        title_birthday.setText("生日");
        TextView tv_birthday = (TextView) userView.findViewById(IdRes.text_birthday);
        tv_birthday.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

        TextView title_qq = (TextView) userView.findViewById(IdRes.text_tab_qq);
        title_qq.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        title_qq.setText("QQ號");
        TextView tv_qq = (TextView) userView.findViewById(IdRes.text_qq);
        tv_qq.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

        TextView title_weibo = (TextView) userView.findViewById(IdRes.text_tab_weibo);
        title_weibo.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        title_weibo.setText("微博");
        TextView tv_weibo = (TextView) userView.findViewById(IdRes.text_weibo);
        tv_weibo.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

        TextView title_creationdate = (TextView) userView.findViewById(IdRes.text_tab_creationdate);
        title_creationdate.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        title_creationdate.setText("創帳日期");
        TextView tv_creationdate = (TextView) userView.findViewById(IdRes.text_creationdate);

        tv_creationdate.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

        // The fetch starts only after all views exist, because handler writes into userView.
        new Thread(fetchUserInfoTask).start();

        return userView;
    }

    /**
     * Downloads one image with a GET on a background thread and sets it on the given ImageView
     * when done. The URL comes from the constructor, not from execute's arguments, so execute is
     * called with none.
     */
    private class AvatarLoader extends AsyncTask<URL, Integer, Long> {

        private String url;
        private ImageView imageView;
        private Bitmap avatorBitmap;

        public AvatarLoader(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }

        @Override
        protected Long doInBackground(URL... params) {
            HttpURLConnection httpURLConnection = null;
            try {
                URL url = new URL(this.url);

                httpURLConnection = (HttpURLConnection)url.openConnection();
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.connect();

                // Only a 200 response is decoded. Any other code or an IO error leaves
                // avatorBitmap null, and onPostExecute still sets that null.
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = httpURLConnection.getInputStream();
                    avatorBitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (httpURLConnection != null) {
                    // Releases the connection in finally, whether or not the download worked.
                    httpURLConnection.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(Long aLong) {
            imageView.setImageBitmap(avatorBitmap);
            imageView.invalidate();
        }

    }

}
