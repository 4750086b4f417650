/*
 * Collects an account, a password, its confirmation and a nickname, and posts them as a JSON "add"
 * request along with fixed default values for every other profile field. If the server accepts the
 * request, the account, the password and a value from the response are stored, and the screen
 * leaves. The register button checks the confirmation on the UI thread, then starts a new thread
 * that runs registerTask; doRegister builds the request and calls HttpTask.run directly on that
 * thread. registerCallback parses the reply and posts showFailTask or showSuccessTask through
 * handler. The account, password, nickname and errorMessage fields are shared across these
 * threads.
 */
package com.drateto.function;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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

public class GubaRegisterFragment extends BaseFragment {
	
	private View rootView ;
	
	private String nameHint = "請輸入英文4~8個字元" ;
	private String passwordHint = "請輸入英文6~10個字元" ;
	private String confirmPasswordHint = "請再次輸入密碼" ;
	private String nickHint = "請輸入您的暱稱" ;
	
	private EditText nameEdit ;
	private EditText passwordEdit ;
	private EditText nickEdit ;
	private EditText confirmPasswordEdit ;
	
	/**
	 * This Handler binds to the looper of the thread that constructs the fragment, and the
	 * callback posts through it so that the toast, the dialog and the field edits happen there
	 * rather than on the registration thread.
	 */
	private Handler handler = new Handler() ;
	
	
	/**
	 * Holds the most recent failure dialog, which is replaced each time showFailTask runs.
	 */
	private AlertDialog confirmDialog ;
	
	/**
	 * 客戶代碼
	 */
	private String account = "" ;
	
	/**
	 * 暱稱
	 */
	private String nickname = "" ;
	
	/**
	 * 密碼
	 */
	private String password = "" ;
	
	/**
	 * 權限
	 */
	private String role = "user" ;
	
	/**
	 * 頭像
	 */
	private String photo = "" ;
	
	/**
	 * 性別
	 */
	private String sex = "N" ;
	
	/**
	 * 生日
	 */
	private String birthday = "1978/03/15" ;
	
	/**
	 * 手機
	 */
	private String mobile = "1300000000" ;
	
	/***
	 * email
	 */
	private String email = "service@company.example" ;
	
	/**
	 * QQ
	 */
	private String qq = "" ;
	
	/**
	 * 微博
	 */
	private String weibo = "" ;
	
	/**
	 * 省份
	 */
	private String province = "0" ;
	
	/**
	 * 城市
	 */
	private String city = "01" ;
	
	/**
	 * 地址
	 */
	private String address = "XXXXXX" ;
	
	/**
	 * 工作
	 */
	private String job = "12" ;
	
	/**
	 * 安全問題
	 */
	private String question = "XXXXXX" ;
	
	/**
	 * 安全問題答案
	 */
	private String answer = "XXXXXX" ;
	
	/**
	 * 隱私
	 */
	private String privacy = "0" ;
	
	/**
	 * 評論提醒
	 */
	private String remindComment = "0" ;
	
	/**
	 * 評論我提醒
	 */
	private String remindTalkMe = "0" ;
	
	/**
	 * 加關注提醒
	 */
	private String remindAddFans = "0" ;
	
	/**
	 * 錯誤訊息
	 */
	private String errorMessage = "" ;
	
	/**
	 * Pops two back-stack entries, which leaves both this form and the screen beneath it; the
	 * callback posts this task with a 3000 ms delay.
	 */
	private Runnable showSuccessTask = new Runnable() {
		
		@Override
		public void run() {
			Toast.makeText(activity, "註冊完成！", 0).show() ;
			
			getFragmentManager().popBackStack() ;
			getFragmentManager().popBackStack() ;
		}
	} ;
	
	
	/**
	 * Reads errorMessage, which the callback sets just before posting this task, and clears all
	 * four input fields after the dialog is shown.
	 */
	private Runnable showFailTask = new Runnable() {
		
		@Override
		public void run() {			
			confirmDialog = buildAlertDialog("註冊失敗", errorMessage + "請重新註冊！") ;
			confirmDialog.show() ;
			nameEdit.setText("") ;		
			passwordEdit.setText("") ;	
			nickEdit.setText("") ;	
			confirmPasswordEdit.setText("") ;	
			
		}
	} ;
	
	
	
	/**
	 * Pressing OK clears only the two password fields, so the account and nickname survive the
	 * mismatch reminder.
	 */
	private AlertDialog buildAlertDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity) ;
		builder.setTitle(title) ;
		builder.setMessage(message) ;
		builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				passwordEdit.setText("") ;	
				confirmPasswordEdit.setText("") ;					
			}
		});
		return builder.create() ;
	}
	
	/**
	 * Runs on the worker thread that the register button starts, never on the UI thread.
	 */
	final Runnable registerTask = new Runnable() {
		@Override
		public void run() {
			doRegister() ;
		}
	};
	
	private void doRegister() {
		HttpRequest request = new HttpRequest() ;
		 request.url = "https://10.1.99.149/action/user";
		 // Two header name/value pairs, one per row: row 0 holds "platform", row 1 holds "device".
		 request.headers = new String[2][2];
       request.headers[0][0] = "platform";
       request.headers[0][1] = "android";
       request.headers[1][0] = "device";
       request.headers[1][1] = "phone";
       JSONObject obj = new JSONObject() ;
      
		try {
			// The body has the form {"action":"add","param":{...}}, with the account under "ma"
			// and the password under "mp", and every other value taken from the default fields.
			obj.put("action", "add");
		
			JSONObject objWidget = new JSONObject();
		  
			objWidget.put("ma", account);
			objWidget.put("mp", password);
			objWidget.put("nick_name", nickname);
			objWidget.put("role", role);
			objWidget.put("photo", photo);
			objWidget.put("sex", sex);
			objWidget.put("birthday", birthday);
			objWidget.put("mobile", mobile);
			objWidget.put("email", email);
			objWidget.put("qq", qq);
			objWidget.put("weibo", weibo);
			objWidget.put("province", province);
			objWidget.put("city", city);
			objWidget.put("address", address);
			objWidget.put("job", job);
			objWidget.put("question", question);
			objWidget.put("answer", answer);
			objWidget.put("privacy", privacy);
			objWidget.put("remind_comment", remindComment);
			objWidget.put("remind_talk_me", remindTalkMe);
			objWidget.put("remind_add_fans", remindAddFans);
			obj.put("param", objWidget);
			
			// the password is left out of the log
			JSONObject logObj = new JSONObject(obj.toString());
			logObj.getJSONObject("param").remove("mp");
			Log.d("Guba_Register", " send Tele obj = " + logObj.toString());
			
			// The serialized JSON is converted to bytes with the platform default charset.
			request.body = String.valueOf(obj).getBytes() ;
			
			
			request.callback = registerCallback ;
			request.type = 1 ;
			request.priority = 2 ;
			new HttpTask(request).run() ;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}
	
	private HttpCallback registerCallback = new HttpCallback() {
		
		@Override
		public void onResponse(HttpResult httpData) {
			// A null or empty body, or an empty table[0][1], ends processing with nothing shown.
			// table[0][1] is the value that gets appended to the stored credentials.
			if(httpData.data ==null || "".equals(httpData.data) || "".equals(httpData.table[0][1]) ){
				return ;
			}
			
			Log.d("Guba_Register", " callback  httpData.data " + httpData.data);
			String guba_id_pw_token = "" ;
			// Example: account "abcd", password "secret1" and table value "T9" are stored as
			// "abcd\nsecret1\nT9".
			guba_id_pw_token = account + '\n' + password + '\n'  + httpData.table[0][1];
				
			try {
				
				JSONObject newId = new JSONObject(httpData.data);
				// A non-empty "message" means the request failed; for example "X" becomes
				// errorMessage, and the dialog shows "X" followed by the retry text. A missing key
				// throws and is caught below, with nothing shown.
				String status = newId.getString("message");
				if("".equals(status) == false){
					errorMessage = status ;
					handler.post(showFailTask) ;				
					return  ;
				}
				// open is called before putValue, and the combined string is stored under the key
				// "GUBA_id_pw_token".
				PreferenceStore prefStore = new PreferenceStore(activity) ;
				prefStore.open();
				prefStore.putValue("GUBA_id_pw_token",
						guba_id_pw_token);				
			
				
				handler.postDelayed(showSuccessTask, 3000) ;
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		
		// Transport errors are only logged, so the form gets no dialog or toast.
		@Override
		public void onError(int retryCount, String message) {
			Log.d("Guba_Register", " exception code " + retryCount + " message " + message);
		}
	};
	
		/**
		 * Both property sets are loaded here because onCreateView reads the "BACK" label.
		 */
		@Override
	  public void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState) ;
	     textProperties = PropertyLoader.loadTextProperties(activity) ;
	     configProperties = PropertyLoader.loadConfigProperties(activity) ;
	  }
	  
	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	  	View actionBarView_v1 = (View) inflater.inflate(LayoutIds.actionbar_normal, container, false);
	  	View actionBarView_v3 = (View) inflater.inflate(LayoutIds.actionbar_normal_v3, container, false);

	  	// Views are looked up by tag, so the layout must tag them "BtnLeft", "BtnRight" and
	  	// "Text".
	  	Button left = (Button) actionBarView_v3.findViewWithTag("BtnLeft");
	  	left.setText(textProperties.getProperty("BACK", ""));
	  	Button right = (Button) actionBarView_v3.findViewWithTag("BtnRight");
	  	right.setVisibility(View.GONE);
	  	
	  	TextView title = (TextView) actionBarView_v3.findViewWithTag("Text");
	  	left.setOnClickListener(new View.OnClickListener() {

	  		@Override
	  		public void onClick(View v) {
	  			getFragmentManager().popBackStack() ;
	  		}
	  		
	  	});
	  	
	  	title.setTextColor(Color.WHITE);
	  	title.setText("快速註冊");

			// Shows the custom view, hides the home element and removes the bar background before
			// v3 is set as the custom view.
			getActionBar().setDisplayShowCustomEnabled(true) ;
			getActionBar().setDisplayShowHomeEnabled(false) ;
			getActionBar().setBackgroundDrawable(null) ;
			
			getActionBar().setCustomView(actionBarView_v3);
			
			rootView = inflater.inflate(LayoutIds.guba_register, null) ;
			
			TextView name = (TextView)rootView.findViewById(IdRes.text_name) ;
			name.setText("帳號") ;
			name.setTextColor(Color.WHITE);
			
			TextView pw = (TextView)rootView.findViewById(IdRes.text_pw) ;
			pw.setText("密碼") ;
			pw.setTextColor(Color.WHITE);
			
			TextView pw2 = (TextView)rootView.findViewById(IdRes.text_pw2) ;
			pw2.setText("密碼") ;
			pw2.setTextColor(Color.GRAY);
			
			TextView id = (TextView)rootView.findViewById(IdRes.text_id) ;
			id.setText("暱稱") ;
			id.setTextColor(Color.WHITE);
			
			nameEdit = (EditText)rootView.findViewById(IdRes.edit_name) ;
			nameEdit.setHint(nameHint);
			nameEdit.setHintTextColor(Color.GRAY);
			nameEdit.setTextColor(Color.GRAY);
			
			nickEdit = (EditText)rootView.findViewById(IdRes.edit_id) ;
			nickEdit.setHint(nickHint);
			nickEdit.setHintTextColor(Color.GRAY);
			nickEdit.setTextColor(Color.GRAY);
			
			passwordEdit = (EditText)rootView.findViewById(IdRes.edit_pw) ;
			passwordEdit.setHint(passwordHint);
			passwordEdit.setHintTextColor(Color.GRAY);
			passwordEdit.setTextColor(Color.GRAY);
			
			confirmPasswordEdit = (EditText)rootView.findViewById(IdRes.edit_pw2) ;
			confirmPasswordEdit.setHint(confirmPasswordHint);
			confirmPasswordEdit.setHintTextColor(Color.GRAY);
			confirmPasswordEdit.setTextColor(Color.GRAY);
			
			// The size is converted to pixels once and applied with COMPLEX_UNIT_PX, so TextView
			// does not scale it a second time.
			int size = (int)ViewUtil.toPixels(activity, 16) ;
			nameEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					size);
			nickEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					size);
			passwordEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					size);
			confirmPasswordEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					size);
			nameEdit.setSingleLine() ;  
			nickEdit.setSingleLine() ;  
			passwordEdit.setSingleLine();
			
			confirmPasswordEdit.setSingleLine();
			// Both password fields mask their input.
			confirmPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());  
			passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());   
			Button confirm = (Button)rootView.findViewById(IdRes.btn_reg) ;

			confirm.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int)ViewUtil.toPixels(activity, 18));
			
			int w = (int) ViewUtil.toPixels(activity,200) ;
			confirm.getLayoutParams().width = w ;
			
			confirm.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
										
					// The inputs are copied into shared fields before the thread starts, so
					// doRegister sends the values from this click.
					String confirmPassword = confirmPasswordEdit.getText().toString();					
					account = nameEdit.getText().toString();		
					password = passwordEdit.getText().toString();		
					nickname = nickEdit.getText().toString();
					
					if (confirmPassword != null) {
						// Example: "abc123" against "abc124" shows the reminder and returns before
						// any thread is started.
						if (confirmPassword.equals(password) == false) {
							AlertDialog dialog = buildAlertDialog("小提醒", "您第二次密碼輸入錯誤，請再確認密碼！！") ;
							dialog.show() ;
							return ;
						}
					}
		        
		        // Each accepted click starts a new registration thread.
		        Thread login = new Thread(registerTask);
		        Log.d("Guba_Register", " btn_reg 註冊鈕 mtk_nick_n " + nickname);
		        login.start();		        
					
				}
			});
			
			
		return rootView ;
		
		
	}


}
