/*
 * Runs a two-step phone-number verification screen. The user sends a number, and a successful
 * reply reveals a confirmation-code box; sending a code of at least four characters completes the
 * check. Both requests go through PublishTelegram under the tag "AUTH". Their callbacks report to
 * the screen only by posting numbered messages to uiHandler, which locks or unlocks the inputs and
 * shows dialogs. A reply counts as a success when its first line, after the first two characters,
 * reads 0. A verified code clears stored login and group data, saves the number and moves on.
 * Close and Back both leave through exitApp.
 */
package com.drateto.function;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.clipboard.AuthorizeTask;
import com.drateto.function.object.AppState;
import com.drateto.function.util.AppEventDispatcher;
import com.drateto.function.util.CustomListDb;
import com.drateto.function.util.FunctionUtil;
import com.drateto.function.util.GroupUtil;
import com.drateto.function.util.OnFinishService;
import com.drateto.function.util.PhoneValidator;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.loginflow.LoginFlowHelper;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.OnAuthorizeListener;
import com.drateto.variable.object.SettingKeys;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.dialog.DialogHelper;
import com.drateto.widget.InfoPopup;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;
import com.drateto.function.service.ServiceManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramConfig;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.skin.theme.color.ThemeColors;

public class MobileAuthorizeChangeNumberFragment extends
		BaseFragment {
	private String functionName;
	private int subtitleTextSize;
	private int buttonTextSize;
	private int sampleTextSize;
	private int editTextSize;
	/**
	 * Used only by handler message 7, which accepts an auto-filled code of exactly this length;
	 * the manual code send checks a fixed minimum of four characters instead.
	 */
	private int confirmCodeLength;
	/**
	 * The close button from whichever action bar layout was inflated; both variants get the same
	 * click handler below.
	 */
	private View leftButton;
	/**
	 * Stays null until onCreateView runs; handler messages and the reset button look up child
	 * views through it, so they depend on the view having been created.
	 */
	private View contentView = null;
	private TextView subTitleView;
	private TextView sampleTitleView;
	private TextView sampleContent1View;
	private TextView sampleContent2View;
	private TextView sampleContent3View;
	private DratetoEditText phoneEdit;
	private DratetoEditText confirmCodeEdit;
	private DratetoTextView resetButton;
	private DratetoTextView sendButton;
	private DratetoTextView sendCodeButton;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		textProperties = PropertyLoader.loadText(activity);
		configProperties = PropertyLoader.loadConfig(activity);
		functionName = config.getString("functionName");
		subtitleTextSize = FunctionUtil.getDimensionPixels(activity,
				DimenRes.mobile_authorize_change_number_subtitle_text_size);
		buttonTextSize = FunctionUtil.getDimensionPixels(activity,
				DimenRes.mobile_authorize_change_number_button_text_size);
		sampleTextSize = FunctionUtil.getDimensionPixels(activity,
				DimenRes.mobile_authorize_change_number_sample_text_size);
		editTextSize = FunctionUtil.getDimensionPixels(activity,
				DimenRes.mobile_authorize_change_edittext_text_size);
		try {
			// The first read casts the raw Properties value to String. If that throws or the text
			// is not a number, the fallback reads through getProperty. If that also gives no
			// number, parseInt throws out of onCreate.
			confirmCodeLength = Integer.parseInt((String) configProperties
					.get("AUTHORIZE_CONFIRM_CODE_LENGTH"));
		} catch (Exception exception) {
			confirmCodeLength = Integer
					.parseInt(configProperties
							.getProperty("AUTHORIZE_CONFIRM_CODE_LENGTH"));
		}
	}

	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater,
			ViewGroup paramViewGroup, Bundle paramBundle) {
		host.setSwipeEnabled(false);
		View actionbarCustomView;
		// build type 3 uses the v2 action bar
		if (GlobalConfig.buildNumber == 3) {
			actionbarCustomView = paramLayoutInflater.inflate(
					LayoutIds.actionbar_normal_v2, paramViewGroup, false);
			((TextView) actionbarCustomView.findViewById(IdRes.text))
					.setText(functionName);
			leftButton = actionbarCustomView.findViewById(IdRes.left);
			leftButton.setBackgroundResource(DrawableRes.btn_back_2);
			actionbarCustomView.setBackgroundResource(DrawableRes.background_black);
		} else {
			actionbarCustomView = paramLayoutInflater.inflate(
					LayoutIds.actionbar_style_simple, paramViewGroup, false);
			actionbarCustomView.setBackgroundColor(-855310);

			DratetoTextView actionBarTitle = (DratetoTextView) actionbarCustomView
					.findViewById(IdRes.actionbar_title);
			actionBarTitle.setTextSize(ViewUtil.toScaledSize(activity, 20));
			actionBarTitle.setTextColor(Color.BLACK);
			actionBarTitle.setGravity(Gravity.CENTER);
			actionBarTitle.setText(getTextProperties(activity).getProperty(
					"MOBILE_AUTHORIZE_PHONE_TITLE",""));

			leftButton = actionbarCustomView
					.findViewById(IdRes.actionbar_left);
			leftButton.setBackgroundColor(ColorUtil
					.getColorValue(ThemeColors.PRIMARY_COLOR));
			((DratetoActionBarButton) leftButton).setText(getTextProperties(activity).getProperty("CLOSE", "關閉"));
		}

		// The keyboard is hidden before exitApp because that call may finish the activity or end
		// the process.
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FunctionUtil.hideKeyboard(activity, phoneEdit);
				exitApp();
			}
		});

		// Passing only DISPLAY_SHOW_CUSTOM replaces all other display flags, so the custom view is
		// the whole action bar.
		getActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(actionbarCustomView);
		getActionBar().show();
		
		contentView = paramLayoutInflater.inflate(
				LayoutIds.fragment_mobile_authorize_change_number,
				paramViewGroup, false);
		contentView.setBackgroundColor(-855310);
		contentView.findViewById(IdRes.line)
				.setBackgroundColor(ColorUtil
						.getColorValue(ThemeColors.primaryColor));
		contentView.findViewById(IdRes.line).setClickable(false);
		((TextView) contentView.findViewById(IdRes.description)).setText(Html
				.fromHtml(getTextProperties(activity).getProperty("MOBILE_AUTHORIZE_PHONE_DESCRIPTION", "")));

		((TextView) contentView.findViewById(IdRes.authorizeText))
				.setText(getTextProperties(activity).getProperty("AUTHORIZE_TITLE",
						""));
		((TextView) contentView.findViewById(IdRes.authorizeDescText))
				.setText(getTextProperties(activity).getProperty(
						"AUTHORIZE_DESCRIPTION", ""));

		((TextView) contentView.findViewById(IdRes.description)).setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				ViewUtil.toScaledSize(activity, subtitleTextSize));
		subTitleView = (TextView) contentView.findViewById(IdRes.subTitle);
		// The subtitle wraps at a third of the screen width; on a 1080 px wide screen that is 360
		// px.
		ViewUtil.setWrappedText(
				subTitleView,
				getTextProperties(activity).getProperty(
						"MOBILE_AUTHORIZE_PHONE_NO",""),
				(int) (ViewUtil.getScreenWidth(activity) / 3f),
				ViewUtil.toScaledSize(activity, subtitleTextSize));

		phoneEdit = (DratetoEditText) contentView.findViewById(IdRes.mobile);
		phoneEdit.setHint(getTextProperties(activity).getProperty(
				"MOBILE_AUTHORIZE_PHONE_HINT",""));
		phoneEdit.setHintTextColor(Color.BLACK);
		phoneEdit.setTextColor(Color.BLACK);
		phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		// The phone field is sized to three quarters of the screen width, for example 810 px on a
		// 1080 px screen.
		ViewUtil.setEditTextStyle(phoneEdit, "",
				(int) (ViewUtil.getScreenWidth(activity) * 0.75f),
				ViewUtil.toScaledSize(activity, editTextSize), Color.BLACK);
		sendButton = (DratetoTextView) contentView.findViewById(IdRes.send);
		sendButton.setBackgroundColor(ColorUtil
				.getColorValue(ThemeColors.accentColor));
		sendButton.setText(getTextProperties(activity).getProperty(
				"MOBILE_AUTHORIZE_OK_SEND",""));
		sendButton.setGravity(Gravity.CENTER);
		sendButton.setTextSize(ViewUtil.toScaledSize(activity, buttonTextSize));
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
					// Message 1 locks the send button and phone field before validation, so a
					// second tap cannot start a second request. Every failure path unlocks them
					// again with message 2: the invalid-number dialog's OK, a negative send
					// status, and the callback's error and timeout branches. On success (message
					// 0) they stay locked until the reset button is pressed.
					uiHandler.sendEmptyMessage(1);
					FunctionUtil.hideKeyboard(activity, v);
					final String phoneNumber = phoneEdit.getText().toString();
					// For an invalid number the inputs stay locked until the dialog's button sends
					// message 2.
					if (!PhoneValidator.isValid(phoneNumber)) {
						DialogHelper.showMessage(
								activity,
								getTextProperties(activity).getProperty(
										"MOBILE_AUTHORIZE_PHONE_NO_ERROR",
										""),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										uiHandler.sendEmptyMessage(2);
										dialog.dismiss();
									}
								}).show();
					} else {
						// The reply goes to the shared telegramCallback field, which handles only
						// this phone step.
						int status = PublishTelegram.getInstance().send(
								"S",
								RequestBuilder.getInstance()
										.buildPhoneRequest(activity,
												phoneNumber), "AUTH",
								telegramCallback, TelegramConfig.DEFAULT);
						// A negative status means the request was not sent, so no callback will
						// arrive; the status text is shown, progress hidden and phone entry
						// unlocked here instead.
						if (status < 0) {
							ToastUtil.show(activity,
									getErrorMessage(status));
							host.hideProgress();
							uiHandler.sendEmptyMessage(2);
						}
					}
			}
		});

		sampleTitleView = (TextView) contentView.findViewById(IdRes.sample_title);
		ViewUtil.setWrappedText(
				sampleTitleView,
				getTextProperties(activity).getProperty("SAMPLE", ""),
				(int) (ViewUtil.getScreenWidth(activity) / 5f),
				ViewUtil.toScaledSize(activity, sampleTextSize));
		sampleContent1View = (TextView) contentView
				.findViewById(IdRes.sample_content1);
		ViewUtil.setWrappedText(
				sampleContent1View,
				getTextProperties(activity).getProperty(
						"MOBILE_AUTHORIZE_SAMPLE_CONTENT1",""),
				(int) ViewUtil.getScreenWidth(activity), ViewUtil.toScaledSize(
						activity, sampleTextSize));
		sampleContent2View = (TextView) contentView
				.findViewById(IdRes.sample_content2);
		ViewUtil.setWrappedText(
				sampleContent2View,
				getTextProperties(activity).getProperty(
						"MOBILE_AUTHORIZE_SAMPLE_CONTENT2",""),
				(int) ViewUtil.getScreenWidth(activity), ViewUtil.toScaledSize(
						activity, sampleTextSize));
		sampleContent3View = (TextView) contentView
				.findViewById(IdRes.sample_content3);
		ViewUtil.setWrappedText(
				sampleContent3View,
				getTextProperties(activity).getProperty(
						"MOBILE_AUTHORIZE_SAMPLE_CONTENT3",""),
				(int) ViewUtil.getScreenWidth(activity), ViewUtil.toScaledSize(
						activity, sampleTextSize));

		// Opens an InfoPopup anchored to the tapped icon, which is sized to 25 scaled units on
		// each side.
		final ImageView keyboard = (ImageView) contentView.findViewById(IdRes.info);
		keyboard.getLayoutParams().width = (int) ViewUtil.toScaledSize(
				activity, 25);
		keyboard.getLayoutParams().height = (int) ViewUtil.toScaledSize(
				activity, 25);
		keyboard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FunctionUtil.hideKeyboard(activity, phoneEdit);
				InfoPopup infoPopup = new InfoPopup(activity);
				infoPopup.show(v);
			}
		});

		resetButton = (DratetoTextView) contentView.findViewById(IdRes.resetMobile);
		resetButton.setBackgroundColor(ColorUtil
				.getColorValue(ThemeColors.primaryColor));
		resetButton.setTextColor(ColorUtil
				.getColorValue(ThemeColors.NAME_TEXT));
		resetButton.setGravity(Gravity.CENTER);
		resetButton.setText(getTextProperties(activity).getProperty(
				"MOBILE_AUTHORIZE_RESET_PHONE_NO",""));
		resetButton.setTextSize(ViewUtil.toScaledSize(activity, buttonTextSize));
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns to the phone step. It re-enables the send button, hides the code box,
				// and sends message 2 to make the phone field focusable again. The typed code is
				// not cleared here; message 0 clears it the next time the box is shown.
				FunctionUtil.hideKeyboard(activity, v);
				contentView.findViewById(IdRes.send).setEnabled(true);
				contentView.findViewById(IdRes.send).setClickable(true);
				contentView.findViewById(IdRes.inputConfirmCode).setVisibility(View.GONE);
				uiHandler.sendEmptyMessage(2);
			}
		});

		confirmCodeEdit = (DratetoEditText) contentView.findViewById(IdRes.confirmCode);
		confirmCodeEdit.setTextColor(Color.BLACK);
		confirmCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		confirmCodeEdit.setHint(getTextProperties(activity).getProperty(
				"MOBILE_AUTHORIZE_HINT", ""));
		confirmCodeEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ViewUtil.toScaledSize(activity, editTextSize));
		sendCodeButton = (DratetoTextView) contentView.findViewById(IdRes.sendConfirmCode);
		sendCodeButton.setBackgroundColor(ColorUtil
				.getColorValue(ThemeColors.accentColor));
		sendCodeButton.setTextColor(ColorUtil
				.getColorValue(ThemeColors.NAME_TEXT));
		sendCodeButton.setGravity(Gravity.CENTER);
		sendCodeButton.setText(getTextProperties(activity).getProperty(
				"MOBILE_AUTHORIZE_OK_SEND",""));
		sendCodeButton.setTextSize(ViewUtil.toScaledSize(activity, buttonTextSize));
		sendCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					FunctionUtil.hideKeyboard(activity, v);
					final String code = confirmCodeEdit.getText().toString();
					// The check is a fixed minimum, not confirmCodeLength. "123" is rejected,
					// while "1234" and longer codes are sent.
					if (code.length() < 4) {
						DialogHelper.showMessage(
								activity,
								getTextProperties(activity).getProperty(
										"MOBILE_AUTHORIZE_CODE_ERROR",
										""),
								new DialogInterface.OnClickListener() {
									@SuppressWarnings("unused")
									@SuppressLint("WrongViewCast")
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										LinearLayout progressBar = (LinearLayout) activity
												.findViewById(IdRes.progress1);
										dialog.dismiss();
									}
								}).show();
					} else {
						// Message 3 locks the code field, the code send button and the reset
						// button, so the phone number cannot be changed while the code request is
						// pending.
						uiHandler
								.sendEmptyMessage(3);
						// A null name or code from GroupUtil is turned into an empty string before
						// it goes into the request.
						String userId = GroupUtil.getInstance(activity).name;
						if (userId == null || userId.equals("")) {
							userId = "";
						}
						String accountId = GroupUtil.getInstance(activity).code;
						if (accountId == null || accountId.equals("")) {
							accountId = "";
						}
						int status = PublishTelegram
								.getInstance()
								.send("S",
										RequestBuilder
												.getInstance()
												.buildCodeRequest(
														activity,
														phoneEdit
																.getText()
																.toString(),
														code, userId,
														accountId),
										"AUTH", new TelegramCallback() {
											@Override
											public void onResponse(
													final TelegramResponse response) {
												if (response.status == 0
														&& response.errorCode == 0) {
													// This reply format matches the phone step: lines
													// split on \n, the first line cut at \r, its first
													// two characters skipped, and 0 meaning success.
													String[] telegramBody = FunctionUtil
															.decodeBody(
																	response.body)
															.split("\n");
													telegramBody[0] = telegramBody[0]
															.split("\r")[0];
													if (telegramBody[0]
															.subSequence(
																	2,
																	telegramBody[0]
																			.length())
															.toString().equals("0")) {
														// On success, the boolean under SettingKeys.loginKey
														// is set false, group data and custom lists are
														// cleared, and the phone number is saved for the
														// current server type. All of this happens before
														// message 5 shows the success dialog.
														PreferenceStore preferenceStore = new PreferenceStore(
																activity);
														preferenceStore
																.open();
														preferenceStore
																.setBoolean(
																		SettingKeys.loginKey,
																		false);

														GroupUtil
																.clear(activity);
														CustomListDb
																.clearAll();
														LoginFlowHelper.savePhoneNumber(
																activity,
																phoneEdit
																		.getText()
																		.toString(),
																GlobalConfig.serverType);
														uiHandler
																.sendEmptyMessage(5);
													} else {
														// The server's error text is the second line without
														// its first two characters, sent with message 4 so
														// code entry is unlocked as the dialog appears.
														Message message = new Message();
														message.what = 4;
														message.obj = telegramBody[1]
																.subSequence(
																		2,
																		telegramBody[1]
																				.length());
														uiHandler
																.sendMessage(message);
													}
												} else {
													Message message = new Message();
													message.what = 4;
													// If response.message is null, message 4 shows the
													// timeout text in its place.
													message.obj = response.message;
													uiHandler
															.sendMessage(message);
												}
											}

											@Override
											public void onTimeout() {
												// Message 4 without an object unlocks code entry and
												// shows the timeout text.
												uiHandler
														.sendEmptyMessage(4);
											}
										}, TelegramConfig.DEFAULT);
						// A negative status means no reply will come, so the progress indicator is
						// hidden here, and message 4 unlocks code entry and shows the status text.
						if (status < 0) {
							Message message = new Message();
							message.what = 4;
							message.obj = getErrorMessage(status);
							uiHandler.sendMessage(message);
							host.hideProgress();
						}
					}
			}
		});

		Button ignoreAuthorizeButton = (DratetoButton) contentView.findViewById(IdRes.ignore);
		// Sets a fixed accessibility label for the skip button.
		ignoreAuthorizeButton.setContentDescription("略過電話認證");
		// INVISIBLE hides the button but keeps its layout space when AppState.authorizeSkipped is
		// set.
		ignoreAuthorizeButton.setVisibility(AppState.authorizeSkipped ? View.INVISIBLE : View.VISIBLE);
		ignoreAuthorizeButton.setBackgroundColor(ColorUtil
				.getColorValue(ThemeColors.accentColor));
		ignoreAuthorizeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ViewUtil.toScaledSize(activity, buttonTextSize));
		ignoreAuthorizeButton.setText(getTextProperties(activity).getProperty(
				"MOBILE_AUTHORIZE_IGNORE",""));
		ignoreAuthorizeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skipping clears the login flag just as a verified code does, but leaves group
				// data and custom lists alone. It then takes the same branch as the success
				// dialog: main screen or the authorize flow.
				PreferenceStore preferenceStore = new PreferenceStore(activity);
				preferenceStore.open();
				preferenceStore.setBoolean(SettingKeys.loginKey, false);
				if (AppState.returnToMenu)
					getFunctionHost().openMain();
				else {
					startAuthorizeFlow();
				}
			}
		});

		return contentView;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed to exitApp and consumed; all other keys go to the base class.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		exitApp();
		return true;
	}

	@Override
	public boolean isAdjustResizeEnabled() {
		return false;
	}

	/**
	 * Handles the phone-number step. A success sends message 0, which shows the code box and
	 * leaves the phone section locked. A server error sends message 2 with the second reply line,
	 * a transport failure sends 2 with response.message, and a timeout sends 2 and then 8.
	 */
	private TelegramCallback telegramCallback = new TelegramCallback() {
		@Override
		public void onResponse(final TelegramResponse response) {
			if (response.status == 0
					&& response.errorCode == 0) {
				String[] telegramBody = FunctionUtil.decodeBody(response.body)
						.split("\n");
				// Lines ending in \r\n keep a trailing \r after the split on \n, so only the first
				// line is cut at \r. For example, body "AB0\r\nxyz" gives first line "AB0", whose
				// text from index 2 is "0", a success. The second line is not trimmed.
				telegramBody[0] = telegramBody[0].split("\r")[0];
				if (telegramBody[0].subSequence(2, telegramBody[0].length())
						.toString().equals("0")) {
					uiHandler.sendEmptyMessage(0);
				} else {
					Message message = new Message();
					message.what = 2;
					// For body "AB1\r\nCDbad number", the dialog text is "bad number".
					message.obj = telegramBody[1].subSequence(2,
							telegramBody[1].length());
					uiHandler.sendMessage(message);
				}
			} else {
				Message message = new Message();
				message.what = 2;
				message.obj = response.message;
				uiHandler.sendMessage(message);
			}
		}

		@Override
		public void onTimeout() {
			// Message 2 is queued first, so phone entry is unlocked with no dialog (its object is
			// null). Then message 8 hides progress, clears the rest of the queue and shows the
			// timeout toast.
			uiHandler.sendEmptyMessage(2);
			uiHandler.sendEmptyMessage(8);
		}
	};

	/**
	 * Runs an AuthorizeTask with the loaded text and config properties. On success the host first
	 * navigates with (null, 1), then opens the EventManager function with event "Menu" and a
	 * Config bundle whose Back entry is false. The failure callback does nothing, so the screen
	 * stays as it is.
	 */
	private void startAuthorizeFlow() {
		new AuthorizeTask(activity, getTextProperties(activity),
				configProperties, new OnAuthorizeListener() {
					@Override
					public void onSuccess(int id, Bundle bundle) {
						getFunctionHost().navigate(null, 1);
						Bundle argument = new Bundle();
						Bundle config = new Bundle();
						config.putBoolean("Back", false);
						argument.putBundle("Config", config);
						argument.putString("FunctionType",
								"EventManager");
						argument.putString("FunctionEvent",
								"Menu");
						host.openFunction(argument);
					}

					@Override
					public void onFailure(int id, Bundle bundle) {
					}
				}).execute();
	}

	/**
	 * When AppState.authorizeSkipped is set, the flag is cleared and the main screen opens, so the
	 * process stays alive. Otherwise the event dispatcher is shut down and all services are
	 * stopped. In full-screen mode OnFinishService is started. Then the activity finishes and
	 * System.exit(0) ends the process.
	 */
	private void exitApp() {
		if (AppState.authorizeSkipped) {
			AppState.authorizeSkipped = false;
			getFunctionHost().openMain();
		} else {
			AppEventDispatcher.getInstance().shutdown();
			ServiceManager.getInstance().stopAll();
			if (GlobalConfig.isFullScreen)
				activity.startService(new Intent(activity, OnFinishService.class));

			activity.finish();
			System.exit(0);
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the fragment, so
	 * network callbacks reach the views only through this queue. The codes are: 0 show the code
	 * box, 1 and 2 lock and unlock phone entry, 3 and 4 lock and unlock code entry, 5 success
	 * dialog, 7 auto-fill the code, 8 timeout cleanup.
	 */
	@SuppressWarnings("deprecation")
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				// Shows the code box with an empty field, so a code from an earlier attempt is not
				// resent.
				contentView.findViewById(IdRes.inputConfirmCode).setVisibility(View.VISIBLE);
				confirmCodeEdit.setText("");
			} else if (8 == msg.what) {
				// removeCallbacksAndMessages(null) drops every message and runnable still pending
				// on this handler, so anything queued after a timeout is discarded.
				host.hideProgress();
				uiHandler.removeCallbacksAndMessages(null);
				ToastUtil.show(
						activity,
						getTextProperties(activity).getProperty(
								"WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			} else if (1 == msg.what) {
				// Both focus flags are cleared so the phone field cannot be edited while its
				// request is pending.
				sendButton.setEnabled(false);
				sendButton.setClickable(false);
				phoneEdit.setFocusableInTouchMode(false);
				phoneEdit.setFocusable(false);
			} else if (2 == msg.what) {
				// Restores phone entry. A message object, if present, is the text shown in the
				// dialog; a null object unlocks silently.
				sendButton.setEnabled(true);
				sendButton.setClickable(true);
				phoneEdit.setFocusableInTouchMode(true);
				phoneEdit.setFocusable(true);
				if (msg.obj != null) {
					DialogHelper.showMessage(activity, msg.obj.toString(),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
				}
			} else if (3 == msg.what) {
				// Locks the code field, the code send button and the reset button during the code
				// request.
				sendCodeButton.setEnabled(false);
				resetButton.setEnabled(false);
				confirmCodeEdit.setFocusableInTouchMode(false);
				confirmCodeEdit.setFocusable(false);
			} else if (4 == msg.what) {
				// Unlocks code entry and always shows a dialog: the message text when present,
				// otherwise the timeout text.
				sendCodeButton.setEnabled(true);
				resetButton.setEnabled(true);
				confirmCodeEdit.setFocusableInTouchMode(true);
				confirmCodeEdit.setFocusable(true);
				if (msg.obj != null) {
					DialogHelper.showMessage(activity, msg.obj.toString(),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
				} else {
					DialogHelper.showMessage(
							activity,
							getTextProperties(activity).getProperty(
									"WITH_SERVER_EXCHANGE_DATA_TIMEOUT",""),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
				}
			} else if (5 == msg.what) {
				// The OK button makes the activity's progress1 layout visible before leaving. It
				// then opens the main screen when AppState.returnToMenu is set, or starts the
				// authorize flow otherwise.
				DialogHelper.showConfirm(activity,
						-999,
						getTextProperties(activity).getProperty("HINT", ""),
						getTextProperties(activity).getProperty("PHONE_NUMBER_AUTHORIZE_SUCCESS", ""),
						getTextProperties(activity).getProperty("OK", ""),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								((LinearLayout) activity
										.findViewById(IdRes.progress1)).setVisibility(View.VISIBLE);
								dialog.dismiss();
								if (AppState.returnToMenu) {
									getFunctionHost().openMain();
								} else {
									startAuthorizeFlow();
								}
							}
						}, false).show();
			} else if (7 == msg.what) {
				String code = "";
				if (msg.obj != null)
					code = msg.obj.toString();
				// Fills the code field only on an exact length match. With confirmCodeLength 6,
				// "123456" is filled in, while "12345" is ignored.
				if (code != null && code.length() == confirmCodeLength) {
					confirmCodeEdit.setText(code);
				}
			}
				}
			};
}
