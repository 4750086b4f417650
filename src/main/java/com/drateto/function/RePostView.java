/*
 * Builds a reply-compose panel and sends the typed reply as a JSON POST, logging in again when the
 * server rejects the stored token. The send button stores the text in content and starts
 * sendRunnable on a new thread. sendPost reads a newline-separated id, password and token
 * preference and posts with the token in a header. postCallback shows a success toast and goes
 * back, shows the server message in a dialog, or starts login when the message mentions a token.
 * loginCallback saves the new token from the first response header and resends, or opens the login
 * function when login fails.
 */
package com.drateto.function;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.function.util.ActivityNavigator;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.utility.ViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

import com.drateto.network.http.HttpCallback;
import com.drateto.network.http.HttpRequest;
import com.drateto.network.http.HttpResult;
import com.drateto.network.http.HttpTask;

public class RePostView extends View {
	private Activity activity;
	private IFunction function;

	private String contentCode;
	private String reportCode;
	private String content = "";
	private String errorMessage = "";
	private EditText editText;
	private View layoutView;
	/**
	 * The handler is bound to the looper of the thread that constructs the view; the post callback
	 * sends its success and error runnables through it, so the toast and dialog run on that thread
	 * and not on the request thread.
	 */
	private Handler handler = new Handler();

	/** 發送post 的runable */
	final Runnable sendRunnable = new Runnable() {
		@Override
		public void run() {
			sendPost();
		}
	};

	/** 登入的runable */
	final Runnable loginRunnable = new Runnable() {
		@Override
		public void run() {
			login();
		}
	};

	/** 發表成功 更新畫面的的runable */
	private Runnable successRunnable = new Runnable() {
		@Override
		public void run() {
			// After the toast, goBack leaves the compose screen.
			Toast.makeText(activity, "發文完成！", Toast.LENGTH_SHORT).show();

			ActivityNavigator.goBack();
		}
	};

	/** 發表錯誤 更新畫面的的runable */
	private Runnable errorRunnable = new Runnable() {
		@Override
		public void run() {
			// errorMessage is read when the runnable runs; each callback assigns it immediately
			// before posting this runnable.
			buildAlertDialog("送出錯誤", "錯誤原因：" + errorMessage).show();
		}
	};

	/**
	 * post callback
	 */
	private HttpCallback postCallback = new HttpCallback() {

		@Override
		public void onException(int exceptionCode, String exceptionMessage) {
			Log.d("GubaRePostView", " exception code " + exceptionCode + " message " + exceptionMessage);
			errorMessage = exceptionMessage;
			handler.post(errorRunnable);
		}

		@Override
		public void onResult(HttpResult httpData) {

			// A response is handled only when data is non-null and either the body or the first
			// response header value is non-empty; otherwise nothing is shown at all.
			if (httpData.data != null
					&& (!"".equals(httpData.data)
					|| !"".equals(httpData.headers[0][1]))) {

				Log.d("GubaRePostView", "callback_post httpData.data  " + httpData.data);

				try {

					JSONObject jsonObj = new JSONObject(httpData.data);
					String message = jsonObj.getString("message");

					// The server's message decides the outcome: an empty message means success,
					// text containing "token" (for example "invalid token") triggers a login and
					// then a resend, and any other text is shown as the error.
					if ("".equals(message)){
						/*用post後的message來判斷post是否成功*/
						handler.post(successRunnable);
					}else if (!"".equals(message) && message.indexOf("token") >= 0){
						/*message 含 token，重新登入再發表一次*/
						new Thread(loginRunnable).start();
					}else {
						errorMessage = message;
						handler.post(errorRunnable);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					errorMessage = e.getMessage();
					handler.post(errorRunnable);
				}

			}

		}
	};


	/**
	 * login callback
	 */
	private HttpCallback loginCallback = new HttpCallback() {

		@Override
		public void onException(int exceptionCode, String exceptionMessage) {
			// Login exceptions are only logged, so the user sees no dialog for them.
			Log.d("GubaRePostView", " exception code " + exceptionCode + " message " + exceptionMessage);
		}

		@Override
		public void onResult(HttpResult httpData) {

			if (httpData.data != null
					&& (!"".equals(httpData.data)
					|| !"".equals(httpData.headers[0][1]))) {

				Log.d("GubaRePostView", "login_callback  httpData.data " + httpData.data);

				try {
					JSONObject jsonObj = new JSONObject(httpData.data);
					String message = jsonObj.getString("message");

					// A non-empty message means the login failed; the Gubalogin function is opened
					// with an empty config bundle.
					if ( !"".equals(message)){
						/*登入失敗，開啟登入功能*/

                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "Gubalogin");
                        Bundle data = new Bundle();
                        bundle.putBundle("Config", data);
                        function.restoreState(bundle);

					} else {
						/*login success*/
						PreferenceStore preferenceStore = new PreferenceStore(activity);
						preferenceStore.open();
						String idPWToken = preferenceStore.getString("GUBA_id_pw_token", "");
						String token = httpData.headers[0][1];
						String[] split = idPWToken.split("\n");
						preferenceStore.putString("GUBA_id_pw_token", split[0] + "\n" + split[1] + "\n" + token);

						new Thread(sendRunnable).start();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	};

	/**
	 * content_code and report_code become theme_id and parent_id in every reply. initView builds
	 * the layout that getView later returns.
	 */
	public RePostView(Activity activity, IFunction function, Bundle config) {
		super(activity);
		this.activity = activity;
		this.function = function;

		contentCode = config.getString("content_code");
		reportCode = config.getString("report_code");

		prepare();
		initView();
	}

	/**
	 * 修改功能開啟前的資料
	 */
	public void prepare() {
	}

	/**
	 * dialog
	 */
	private AlertDialog buildAlertDialog(String title, String msg) {


		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		return builder.create();
	}

	/**
	 * 留言 post
	 */
	private void sendPost(){

		// -> preference取出user id password token
		PreferenceStore preferenceStore = new PreferenceStore(activity);
		preferenceStore.open();
		String idPWToken = preferenceStore.getString("GUBA_id_pw_token", "");
		// The third line of the stored value is the token sent in the drateto-token header; the
		// first two lines are used only by login.
		String[] split = idPWToken.split("\n");

		HttpRequest httpRequest = new HttpRequest();
		httpRequest.url = "https://10.1.99.149/action/reply";
		httpRequest.headers = new String[2][2];
		httpRequest.headers[0][0] = "platform";
		httpRequest.headers[0][1] = "android";

		httpRequest.headers[1][0] = "drateto-token";
		httpRequest.headers[1][1] = split[2];

		try {
			JSONObject mainJson = new JSONObject();
			// The body has the form
			// {"action":"add","param":{"theme_id":…,"parent_id":…,"content":…}}, with content
			// taken from the text captured at the last send click.
			mainJson.put("action", "add");

			JSONObject paramJson = new JSONObject();
			paramJson.put("theme_id", contentCode);
			paramJson.put("parent_id", reportCode);
			paramJson.put("content", content);

			mainJson.put("param", paramJson);
			httpRequest.body = String.valueOf(mainJson).getBytes();
			Log.d("GubaRePostView", "sendTelPost  json " + mainJson.toString());

			httpRequest.callback = postCallback;
			httpRequest.requestMethod = 1;
			httpRequest.dataFormat = 2;
			// sendPost is started only through sendRunnable on a new Thread, so this direct run()
			// call executes on that thread.
			new HttpTask(httpRequest).run();

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}


	/**
	 * 重新登入
	 */
	private void login() {

		// -> preference
		PreferenceStore preferenceStore = new PreferenceStore(activity);
		preferenceStore.open();
		String idPWToken = preferenceStore.getString("GUBA_id_pw_token", "");
		String[] split = idPWToken.split("\n");

		HttpRequest httpRequest = new HttpRequest();
		httpRequest.url = "https://10.1.99.149/action/user";

		httpRequest.headers = new String[2][2];
		httpRequest.headers[0][0] = "platform";
		httpRequest.headers[0][1] = "android";

		httpRequest.headers[1][0] = "device";
		httpRequest.headers[1][1] = "phone";

		try {
			JSONObject mainJson = new JSONObject();
			mainJson.put("action", "login");

			JSONObject paramJson = new JSONObject();
			// The id and password are the first two lines of the stored value.
			paramJson.put("ma", split[0]);
			paramJson.put("mp", split[1]);

			paramJson.put("code", "APP_CODE_PLACEHOLDER");

			mainJson.put("param", paramJson);
			httpRequest.body = String.valueOf(mainJson).getBytes();

			httpRequest.callback = loginCallback;
			httpRequest.requestMethod = 1;
			httpRequest.dataFormat = 2;
			new HttpTask(httpRequest).run();

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public View getView() {
		return layoutView;
	}

	/**
	 * 初始化介面
	 */
	public View initView() {
		int fontSizeDp;
		float fontSize;
		layoutView = activity.getLayoutInflater().inflate(LayoutRes.guba_repost_view, null);
		CheckBox checkBox;

		//透明區域

		View view = layoutView.findViewById(IdRes.transparent_view);
		// The transparent upper area takes two thirds of the screen height and the reply area one
		// third; on a 1920px screen, that is 1280px and 640px.
		int afterHeight = (int) ((ViewUtil.getScreenHeight(activity) * 2) / 3f);
		view.getLayoutParams().height = afterHeight;

		//留言區域

		RelativeLayout releativePost = (RelativeLayout) layoutView.findViewById(IdRes.releative_post);
		int postViewHeight = (int) (ViewUtil.getScreenHeight(activity) / 3f);
		releativePost.getLayoutParams().height = postViewHeight;
		// The 14dp font size is converted to pixels here and applied with COMPLEX_UNIT_PX, so it
		// is not scaled a second time.
		fontSizeDp = (int)ViewUtil.dpToPx(activity, 14);

		checkBox = (CheckBox)layoutView.findViewById(IdRes.check_box_trans_my_page);
		checkBox.setText("");
		Button btnSend = (Button) layoutView.findViewById(IdRes.btn_send);
		btnSend.setText("發表");
		fontSize = fontSizeDp;
		checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		btnSend.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		btnSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is captured at click time into content. An empty text shows a dialog
				// and sends nothing.
				content = editText.getText().toString();
				if ("".equals(content)) {
					buildAlertDialog("錯誤", "您尚未填入內容，請打入內容").show();
				}else{
					// The request runs on a new thread, and its result comes back through
					// postCallback.
					new Thread(sendRunnable).start();
				}
			}
		});

		//發表留言輸入框
		editText = (EditText) layoutView.findViewById(IdRes.edit_repost);
        fontSizeDp = (int)ViewUtil.dpToPx(activity, 14);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeDp);

		// 功能區
		LinearLayout layoutFunction = (LinearLayout) layoutView.findViewById(IdRes.function_layout);
		int layoutFuncHeight = (int) ViewUtil.dpToPx(activity, 20);
		layoutFunction.getLayoutParams().height = layoutFuncHeight;

		ImageButton imageButton1 = (ImageButton)layoutView.findViewById(IdRes.btn_img_1);
		ImageButton imageButton2 = (ImageButton)layoutView.findViewById(IdRes.btn_img_2);
		ImageButton imageButton3 = (ImageButton)layoutView.findViewById(IdRes.btn_img_3);
		ImageButton imageButton4 = (ImageButton)layoutView.findViewById(IdRes.btn_img_4);
		ImageButton imageButton5 = (ImageButton)layoutView.findViewById(IdRes.btn_img_5);

		return layoutView;
	}


}
