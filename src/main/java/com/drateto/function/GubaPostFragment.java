/*
 * Lets the user write a titled post for a Guba board and submit it over HTTP. The post button
 * checks that both fields are filled, then starts a worker thread that runs sendPost. sendPost
 * reads the stored id/password/token record, sends a JSON request carrying the token as a header,
 * and passes the response to postCallback. postCallback does not touch views itself: it sets
 * errorMessage or picks a runnable and posts it to handler, which then shows a toast and leaves
 * the screen, shows an error dialog, or asks the host to run the Gubalogin event. loginCallback
 * stores a new token from a response header and then runs sendPost again.
 */
package com.drateto.function;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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

public class GubaPostFragment extends BaseFragment {
    private View postView;
    private EditText postContentEdit;
    private EditText postTitleEdit;

    private String postTitle = "";
    private String postContent = ""; // Content of the Post

    private String errorMessage = "";
    /**
     * Board id sent as guba_id; onCreate replaces it with the config's code when one is given.
     */
    private String gubaId = "stock_2330";

    /**
     * Created together with the fragment, so it posts to the looper of the thread that constructs
     * it; the callbacks use it to run toast, dialog and navigation work there.
     */
    private Handler handler = new Handler();

    /**
     * Started on a new Thread by the post button and by loginCallback, so sendPost and its request
     * run on a worker thread.
     */
    final Runnable loginRunnable = new Runnable() {
        @Override
        public void run() {
            sendPost();
        }
    };

    /**
     * Posted through handler after an empty server message; shows the toast, then pops this
     * fragment off the back stack.
     */
    private Runnable successRunnable = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(activity, "發文完成！", Toast.LENGTH_SHORT).show();
            getFragmentManager().popBackStack();
        }
    };

    /**
     * Reads errorMessage when it runs, so each caller sets that field before posting this
     * runnable.
     */
    private Runnable errorRunnable = new Runnable() {
        @Override
        public void run() {
            showAlertDialog("送出錯誤","錯誤原因："+errorMessage).show();
        }
    };

    /**
     * Builds the dialog but does not show it; each caller calls show() on the result. The positive
     * button's listener is empty, so the button only closes the dialog.
     */
    private AlertDialog showAlertDialog(String protReason, String info) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(protReason);
        builder.setMessage(info);

        builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        return builder.create();
    }

    private HttpCallback postCallback = new HttpCallback() {
        @Override
        public void onException(int ex, String msg) {
            Log.d ("XXXXXXXXx", " exception code " + ex + " message " + msg);
            errorMessage = msg;
            handler.post(errorRunnable);
        }

        @Override
        public void onResult(HttpResult httpData) {
            String json = httpData.data;
            String messageItem = "";
            JSONObject jsonObject;
            // Parsing happens only when data is non-null and either the body or the first response
            // header's value is non-empty; otherwise nothing happens.
            if (json != null && (!"".equals(json) || !"".equals(httpData.headers[0][1]))) {
                try {
                    jsonObject = new JSONObject(httpData.data);
                    messageItem = jsonObject.getString("message");
                    // An empty message field means the post was accepted.
                    if ("".equals(messageItem)) {
                        handler.post(successRunnable);

                    } else {
                        // Any non-empty message containing "token" goes to the Gubalogin event on
                        // the handler's thread instead of being shown as an error.
                        if (!"".equals(messageItem) && messageItem.indexOf("token") >= 0) {
                            // token problem: ask the user to log in again
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("FunctionType", "EventManager");
                                    bundle.putString("FunctionEvent","Gubalogin");
                                    bundle.putBundle("Config", new Bundle());

                                    host.doFunctionEvent(bundle);
                                }
                            });

                        } else {
                            errorMessage = messageItem;
                            handler.post(errorRunnable);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage();
                    handler.post(errorRunnable);
                }
            }
        }
    };

    private HttpCallback loginCallback = new HttpCallback() {
        @Override
        public void onException(int ex, String msg) {
            // Failures are only logged here; no dialog is shown.
            Log.d ("XXXXXXXXx", " exception code " + ex + " message " + msg);
        }

        @Override
        public void onResult(HttpResult httpData) {
            String json = httpData.data;
            String messageItem = "";
            JSONObject jsonObject;
            if (json != null || !"".equals(json) || !"".equals(httpData.headers[0][1])) {
                Log.d("Guba_Login", "XXXXXXXXXXXXXXX callback  httpData.data " + json);
                try {
                    jsonObject = new JSONObject(httpData.data);
                    messageItem = jsonObject.getString("message");

                    // A non-empty message starts the Gubalogin event directly from this callback,
                    // without going through handler.
                    if (!"".equals(messageItem)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent","Gubalogin");
                        bundle.putBundle("Config", new Bundle());

                        host.doFunctionEvent(bundle);
                    } else {

                        PreferenceStore preferenceStore = new PreferenceStore(activity);
                        preferenceStore.open();
                        String keyData = preferenceStore.getString("GUBA_id_pw_token", "");

                        String GubaTokenID = httpData.headers[0][1];

                        // stored as id, password and token separated by line breaks
                        String[] data = keyData.split("\n");
                        // The first response header's value replaces the stored third line, e.g.
                        // "id\npw\nold" becomes "id\npw\nnew"; the stored record needs at least
                        // two lines, or data[1] throws ArrayIndexOutOfBoundsException.
                        String updateData = data[0] + "\n" + data[1] + "\n" + GubaTokenID;

                        preferenceStore.putString("GUBA_id_pw_token", updateData);

                        // Send POST
                        new Thread(loginRunnable).start();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * Reads the stored record on the calling thread and sends the current postTitle and
     * postContent fields. The record's third line is used as the token, so it needs at least three
     * lines; the empty default splits into a single element, and gubaInfo[2] then throws.
     */
    private void sendPost() {
        PreferenceStore preferenceStore;

        // Read Login Information
        preferenceStore = new PreferenceStore(activity);
        preferenceStore.open();
        String keyData = preferenceStore.getString("GUBA_id_pw_token", "");
        String[] gubaInfo = keyData.split("\n");

        // Set HTTP request
        HttpRequest request = new HttpRequest();

        request.url = "https://203.0.113.10/action/theme";
        // Two headers: the platform name, and the token taken from the stored record.
        request.headers = new String[2][2];
        request.headers[0][0] = "platform";
        request.headers[0][1] = "android";
        request.headers[1][0] = "drateto-token";
        request.headers[1][1] = gubaInfo[2];

        // The body is the JSON
        // {"action":"add","param":{"guba_id":…,"title":…,"content":…,"type":"1"}}, turned into
        // bytes with the platform default charset by getBytes().
        try {
            JSONObject httpMessage = new JSONObject();
            // action
            httpMessage.put("action", "add");
            // param
            JSONObject param = new JSONObject();

            param.put("guba_id", gubaId);
            param.put("title", postTitle);
            param.put("content", postContent);
            param.put("type", "1");

            Log.d ("Guba_Login", "XXXXXXXXX post_title "+postTitle+" post_content "+postContent);
            httpMessage.put("param", param);

            request.body = String.valueOf(httpMessage).getBytes();

            // Responses to this request are handled by postCallback.
            request.callback = postCallback;

            request.method = 1;
            request.dataType = 2;
            // run() is called directly rather than on a new Thread, so the request runs on the
            // thread that called sendPost.
            new HttpTask(request).run();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        textProperties = PropertyLoader.getTextProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);
        // config may be null; a code in it replaces the default board id.
        if (config != null && config.getString("code") != null) {
            gubaId = config.getString("code");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // ActionBar
        View view = inflater.inflate(R.layout.actionbar_guba, container, false);
        // Action bar: the left button goes back, the refresh button is hidden and the settings
        // button becomes the post button.
        Button button = (Button) view.findViewWithTag("BtnLeft");
        button.setText(textProperties.getProperty("BACK",""));

        TextView title_textview = (TextView)view.findViewWithTag("Text");
        title_textview.setText("發表文章");

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        button = (Button) view.findViewWithTag("BtnRight_reflash");
        button.setVisibility(View.GONE);

        button = (Button) view.findViewWithTag("BtnRight_setting");
        button.setText("發表");

        // The post button is four times 14dp wide, e.g. 112px when 14dp converts to 28px.
        int textSize = (int)ViewUtil.dpToPixel(activity, 14);
        button.getLayoutParams().width = textSize*4;

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These assignments reach the String fields: the TextView locals with the same
                // names are declared further down, so they are not in scope inside this listener.
                postContent = postContentEdit.getText().toString();
                postTitle = postTitleEdit.getText().toString();
                // An empty title or body shows an alert and nothing is sent; otherwise sendPost
                // runs on a new thread.
                if("".equals(postContent) || "".equals(postTitle)){
                    showAlertDialog("錯誤", "您尚未填入內容，請打入內容").show();
                }else{
                    new Thread(loginRunnable).start();
                }

            }
        });

        title_textview.setTextColor(Color.WHITE);

        // The inflated bar replaces the default action bar content, with no home icon and no
        // background drawable.
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(view);

        //context Layout
        postView = inflater.inflate(R.layout.guba_post_fragment, null);

        // The labels and the title field use 16dp text and the body field 14dp, each converted to
        // pixels for setTextSize.
        int size = (int)ViewUtil.dpToPixel(activity, 16);

        // From here to the end of the method, postTitle and postContent name these TextViews and
        // hide the String fields.
        TextView postTitle = (TextView)postView.findViewById(R.id.text_post_title);
        postTitle.setText("標題");
        postTitle.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, size);

        TextView postContent = (TextView)postView.findViewById(R.id.text_post_content);
        postContent.setText("內容");
        postContent.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, size);

        postContentEdit = (EditText)postView.findViewById(R.id.edit_post);
        postTitleEdit = (EditText)postView.findViewById(R.id.edit_post_title);
        postTitleEdit.setSingleLine();
        postTitleEdit.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, size);
        int size2 = (int)ViewUtil.dpToPixel(activity, 14);
        postContentEdit.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, size2);

        LinearLayout layoutBTN = (LinearLayout)postView.findViewById(R.id.function_layout);
        // The row holding the image buttons is fixed at 30dp tall.
        int height = (int)ViewUtil.dpToPixel(activity, 30);
        layoutBTN.getLayoutParams().height = height;
        ImageButton imgBtn1 = (ImageButton)postView.findViewById(R.id.btn_img_1);
        ImageButton imgBtn2 = (ImageButton)postView.findViewById(R.id.btn_img_2);
        ImageButton imgBtn3 = (ImageButton)postView.findViewById(R.id.btn_img_3);
        ImageButton imgBtn4 = (ImageButton)postView.findViewById(R.id.btn_img_4);
        ImageButton imgBtn5 = (ImageButton)postView.findViewById(R.id.btn_img_5);
        return postView;
    }
}
