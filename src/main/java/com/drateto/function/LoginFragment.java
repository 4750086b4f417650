/*
 * Builds a login screen and sends its credentials to a server. onCreateView fills a custom action
 * bar and the form. A tap on the login button copies both fields into account and password, then
 * starts a new thread that runs doLogin. doLogin posts a JSON body through HttpTask with
 * loginCallback. On a non-empty reply, the callback stores the credentials with a value from the
 * response headers in PreferenceStore; on error it shows a toast on the main thread. The
 * registration row hands an event bundle to host instead of logging in.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import com.drateto.network.http.HttpCallback;
import com.drateto.network.http.HttpRequest;
import com.drateto.network.http.HttpResult;
import com.drateto.network.http.HttpTask;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;

public class LoginFragment extends BaseFragment {
    private View loginView;
    private EditText accountEdit;
    private EditText passwordEdit;
    private String accountHint = "請輸入帳號";
    private String passwordHint = "請輸入密碼";
    /**
     * Written on the UI thread in the login click handler, then read by doLogin and onResponse on
     * other threads.
     */
    private String account = "";
    private String password = "";

    /**
     * Only started from the login button's click handler, on a fresh Thread each tap, so doLogin's
     * network work stays off the UI thread.
     */
    final Runnable loginRunnable = new Runnable() {

        @Override
        public void run() {
            doLogin();
        }
    };

    private HttpCallback loginCallback = new HttpCallback() {

        @Override
        public void onResponse(HttpResult httpData) {
            // Saving needs a non-null, non-empty body and a non-empty first header value;
            // otherwise nothing is stored and no message is shown.
            if(httpData.data != null && !"".equals(httpData.data)
                    && !"".equals(httpData.headers[0][1])){
                Log.d("Guba_Login","XXXXXXXXXXXXXXX callback  httpData.data "+httpData.data);
                // stored as account, password and token separated by line breaks
                String id_pw = account+"\n"+password+"\n"+httpData.headers[0][1];
                // With account "amy", password "pw1" and header value "abc", the stored string is
                // "amy\npw1\nabc", so a reader must split on line breaks in that order.
                PreferenceStore mPhoneStoreData = new PreferenceStore(activity);
                mPhoneStoreData.open();
                mPhoneStoreData.put("GUBA_id_pw_token", id_pw);
            }

        }

        @Override
        public void onError(int stsCode, String desc) {
            Log.d("XXXXXXXXx", " exception code " + stsCode + " message " + desc);
            // The callback may run on the worker thread, which has no Looper, so the toast is
            // posted to the main Looper instead of shown directly.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "登入失敗", Toast.LENGTH_SHORT).show();
                }
            });
        }
    };


    /**
     * Sends headers platform=android and device=phone, and a body of the form
     * {"action":"login","param":{"ma":account,"mp":password,"code":...}}. It reads the fields
     * captured at click time and never touches views.
     */
    private void doLogin() {
        HttpRequest request = new HttpRequest();
        request.url = "https://203.0.113.149/action/user";
        request.headers = new String[2][2];
        request.headers[0][0] = "platform";
        request.headers[0][1] = "android";
        request.headers[1][0] = "device";
        request.headers[1][1] = "phone";

        try{
            JSONObject subParam = new JSONObject();
            subParam.put("action", "login");

            JSONObject mainParam = new JSONObject();
            mainParam.put("ma", account);
            mainParam.put("mp", password);
            mainParam.put("code", "APP_CODE_PLACEHOLDER");
            Log.d("Guba_Login", "XXXXXXXXX mtk_n "+account);
            subParam.put("param",mainParam);

            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            request.body = subParam.toString().getBytes();

            request.callback = loginCallback;
            request.requestType = 1;
            request.dataType = 2;

            HttpTask task = new HttpTask(request);
            // run() is called directly rather than on a new Thread, so the request executes on the
            // caller's thread, the one started by the login button.
            task.run();

        }catch(JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle bundle){
        super.onCreate(bundle);
        textProperties = PropertyLoader.getMessageProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View localActionbar = inflater.inflate(LayoutIds.actionbar_normal, container, false);
        View actionbar = inflater.inflate(LayoutIds.actionbar_normal_v3, container, false);
        // The action bar layout must contain views tagged BtnLeft, BtnRight and Text, or these
        // casts and calls fail with a null reference.
        Button bLeft = (Button) actionbar.findViewWithTag("BtnLeft");
        bLeft.setText(textProperties.getProperty("BACK", ""));
        View bRight = actionbar.findViewWithTag("BtnRight");
        bRight.setVisibility(View.GONE);
        TextView title = (TextView) actionbar.findViewWithTag("Text");

        bLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        title.setTextColor(Color.WHITE);
        title.setText("登入");
        // Turning off the home display and clearing the background leaves only the custom view
        // inflated above.
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionbar);

        loginView = inflater.inflate(LayoutIds.guba_login, null);
        ImageView accountImg = (ImageView) loginView.findViewById(IdRes.image_name);
        accountImg.setImageDrawable(activity.getResources().getDrawable(DrawableRes.guba_login_name));
        ImageView pwImg = (ImageView) loginView.findViewById(IdRes.image_pw);
        pwImg.setImageDrawable(activity.getResources().getDrawable(DrawableRes.guba_login_pw));

        // Converts 30 dp to pixels, for example 60 px at density 2.0; the same size is used for
        // all three icons.
        int size = (int) ViewUtil.dpToPx(activity, (float)  30);
        accountImg.getLayoutParams().height = size;
        accountImg.getLayoutParams().width = size;
        pwImg.getLayoutParams().width = size;
        pwImg.getLayoutParams().height = size;

        accountEdit = (EditText) loginView.findViewById(IdRes.edit_name);
        accountEdit.setHint(accountHint);
        accountEdit.setHintTextColor(Color.GRAY);
        accountEdit.setTextColor(Color.GRAY);

        passwordEdit = (EditText) loginView.findViewById(IdRes.edit_pw);
        passwordEdit.setHint(passwordHint);
        passwordEdit.setHintTextColor(Color.GRAY);
        passwordEdit.setTextColor(Color.GRAY);
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // The size is converted to pixels and applied with COMPLEX_UNIT_PX, so it follows screen
        // density but not the user's font scale. For example, 16 dp at density 3.0 gives 48 px.
        int textSize = (int) ViewUtil.dpToPx(activity, (float) 16);
        accountEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        accountEdit.setSingleLine();
        passwordEdit.setSingleLine();
        passwordEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);

        Button loginBtn = (Button) loginView.findViewById(IdRes.btn_login);
        loginBtn.setText("登入");
        int btnTextSize = (int) ViewUtil.dpToPx(activity, (float) 18);
        loginBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,btnTextSize);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read here on the UI thread, so the background thread never has to
                // touch the EditText views.
                account = accountEdit.getText().toString();
                password = passwordEdit.getText().toString();
                new Thread(loginRunnable).start();
            }
        });

        TextView forgetPwTxt = (TextView) loginView.findViewById(IdRes.text_forget_pw);
        forgetPwTxt.setText("忘記密碼");
        // The 12 dp size is shared by the forgot-password text and the chooser caption.
        int font = (int) ViewUtil.dpToPx(activity, (float) 12 );
        forgetPwTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, font);

        TextView chooseTxt = (TextView) loginView.findViewById(IdRes.choose_item);
        chooseTxt.setText("——————    選擇註冊方式    ——————");
        chooseTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, font);

        RelativeLayout reglayout = (RelativeLayout) loginView.findViewById(IdRes.layout_item1);
        reglayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks host to run the Gubaregister event through EventManager, with an empty
                // Config bundle.
                Bundle sendBundle = new Bundle();
                sendBundle.putString("FunctionType", "EventManager");
                sendBundle.putString("FunctionEvent", "Gubaregister");
                Bundle reg = new Bundle();
                sendBundle.putBundle("Config", reg);
                host.doFunctionEvent(sendBundle);
            }
        });

        ImageView iconImg1 = (ImageView) loginView.findViewById(IdRes.image_reg_icon1);
        TextView regTxt1 = (TextView) loginView.findViewById(IdRes.text_reg_dec1);

        iconImg1.setImageDrawable(activity.getResources().getDrawable(DrawableRes.guba_reg_icon1));
        // The registration icon reuses the 30 dp size, and its caption reuses the 16 dp field text
        // size.
        iconImg1.getLayoutParams().height = size;
        iconImg1.getLayoutParams().width = size;
        regTxt1.setText("快速註冊");
        regTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        return loginView;
    }

}
