/*
 * Runs a two-step phone authorization screen driven by an on-screen numeric keypad. The user
 * enters a phone number, and the confirm key sends it to the server. Depending on the reply, a
 * 4-digit code field is revealed or a message popup appears. The isPhoneInputMode flag decides
 * which field the keypad and confirm key act on; it starts true and only message 3 of
 * messageHandler sets it false. Server callbacks never touch views themselves: they post numbered
 * messages to messageHandler, which shows popups, reveals the code row or reports a timeout.
 * onCreateView builds the views, popups and listeners, and sizes the keys only after the keypad's
 * first layout pass.
 */
package com.drateto.function;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.clipboard.AuthorizeTask;
import com.drateto.function.object.AppState;
import com.drateto.function.util.FunctionUtil;
import com.drateto.function.util.GroupUtil;
import com.drateto.function.util.PhoneValidator;
import com.drateto.loginflow.LoginHelper;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.OnAuthorizeListener;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramConfig;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;

public class MobileAuthorizeFragment extends BaseFragment {
    /**
     * Labels sized in onCreateView through ViewUtil.setTextAndSize; their widths are fractions of
     * screenWidth.
     */
    private TextView titleText, exampleText1, exampleText2, exampleText3, exampleText4, exampleText5, confirmHintText,
            telephoneText;
    /**
     * contentLayout and keyboardOutsideLayout both get 3/7 of the screen width and 5/7 of its
     * height; keyboardLayout is the measured keypad area.
     */
    private LinearLayout contentLayout, keyboardLayout;
    private RelativeLayout keyboardOutsideLayout, confirmLayout;
    private ImageView logoImage;
    private EditText phoneEditText, confirmEditText;
    /**
     * Delete and confirm are TextViews, not Buttons, but they share the keypad drawable and are
     * made focusable so key navigation can reach them.
     */
    private TextView deleteButton, confirmButton, confirmNumberText;
    private Button digitButton1, digitButton2, digitButton3, digitButton4, digitButton5, digitButton6, digitButton7, digitButton8,
            digitButton9, digitButton0;
    /**
     * rootView is the anchor for every popup's showAtLocation, so popups can only be shown once
     * onCreateView has run.
     */
    private View rootView, exitView, phoneView, codeView;
    private Button yesExitButton, noExitButton, phoneOkButton, codeOkButton;
    private TextView phoneMessageText, codeMessageText;
    /**
     * All three popups are created in onCreateView, and every show path checks them for null
     * first.
     */
    private PopupWindow exitPopup, phonePopup, codePopup;

    /**
     * screenWidth and screenHeight are read once at the start of onCreateView. keyboardWidth stays
     * 0 until the global layout listener records the measured keypad size.
     */
    private int screenWidth, screenHeight, keyboardWidth, keyboardHeight;

    /**
     * True while the keypad edits the phone field (at most 13 digits), false while it edits the
     * code field (at most 4 digits).
     */
    private boolean isPhoneInputMode = true;

    /**
     * Wires every keypad key. It must run after the buttons are looked up in onCreateView, because
     * each setOnClickListener call dereferences a field that is null before then. The ten digit
     * listeners are identical except for the digit they append.
     */
    private void bindKeyListeners() {
        digitButton0.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isPhoneInputMode) {
                    // Digits are appended only below the cap: 13 for a phone number, 4 for a code.
                    // At the cap a toast is shown and the text is left unchanged.
                    if (phoneEditText.getText().length() < 13) {
                        // Concatenating the Editable with a String produces a plain String.
                        // setText then puts the caret back at 0, so setSelection moves it to the
                        // end: "0935" becomes "09350" with the caret at 5.
                        String afterText = phoneEditText.getText() + "0";
                        phoneEditText.setText(afterText);
                        phoneEditText.setSelection(afterText.length());
                    } else {
                        ToastUtil.show(activity, "超過可輸入的長度");
                    }
                } else {
                    if (confirmEditText.getText().length() < 4) {
                        String afterText = confirmEditText.getText() + "0";
                        confirmEditText.setText(afterText);
                        confirmEditText.setSelection(afterText.length());
                    } else {
                        ToastUtil.show(activity, "超過可輸入的長度");
                    }
                }
            }
        });

        // Same capped append as digit 0, with "1".
        digitButton1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isPhoneInputMode) {
                    if (phoneEditText.getText().length() < 13) {
                        String afterText = phoneEditText.getText() + "1";
                        phoneEditText.setText(afterText);
                        phoneEditText.setSelection(afterText.length());
                    } else {
                        ToastUtil.show(activity, "超過可輸入的長度");
                    }
                } else {
                    if (confirmEditText.getText().length() < 4) {
                        String afterText = confirmEditText.getText() + "1";
                        confirmEditText.setText(afterText);
                        confirmEditText.setSelection(afterText.length());
                    } else {
                        ToastUtil.show(activity, "超過可輸入的長度");
                    }
                }
            }
        });

        // Same capped append, with "2".
        digitButton2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isPhoneInputMode) {
                    if (phoneEditText.getText().length() < 13) {
                        String afterText = phoneEditText.getText() + "2";
                        phoneEditText.setText(afterText);
                        phoneEditText.setSelection(afterText.length());
                    } else {
                        ToastUtil.show(activity, "超過可輸入的長度");
                    }
                } else {
                    if (confirmEditText.getText().length() < 4) {
                        String afterText = confirmEditText.getText() + "2";
                        confirmEditText.setText(afterText);
                        confirmEditText.setSelection(afterText.length());
                    } else {
                        ToastUtil.show(activity, "超過可輸入的長度");
                    }
                }
            }
        });

        // Same capped append, with "3".
        digitButton3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isPhoneInputMode) {
                    if (phoneEditText.getText().length() < 13) {
                        String afterText = phoneEditText.getText() + "3";
                        phoneEditText.setText(afterText);
                        phoneEditText.setSelection(afterText.length());
                    } else {
                        ToastUtil.show(activity, "超過可輸入的長度");
                    }
                } else {
                    if (confirmEditText.getText().length() < 4) {
                        String afterText = confirmEditText.getText() + "3";
                        confirmEditText.setText(afterText);
                        confirmEditText.setSelection(afterText.length());
                    } else {
                        ToastUtil.show(activity, "超過可輸入的長度");
                    }
                }
            }
        });

        // Same capped append, with "4".
        digitButton4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (isPhoneInputMode) {
                    if (phoneEditText.getText().length() < 13) {
                        String afterText = phoneEditText.getText() + "4";
                        phoneEditText.setText(afterText);
                        phoneEditText.setSelection(afterText.length());
                    } else {
                        ToastUtil.show(activity, "超過可輸入的長度");
                    }
                } else {
                    if (confirmEditText.getText().length() < 4) {
                        String afterText = confirmEditText.getText() + "4";
                        confirmEditText.setText(afterText);
                        confirmEditText.setSelection(afterText.length());
                    } else {
                        ToastUtil.show(activity, "超過可輸入的長度");
                    }
                }
            }
        });

        // Same capped append, with "5".
        digitButton5.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isPhoneInputMode) {
                    if (phoneEditText.getText().length() < 13) {
                        String afterText = phoneEditText.getText() + "5";
                        phoneEditText.setText(afterText);
                        phoneEditText.setSelection(afterText.length());
                    } else {
                        ToastUtil.show(activity, "超過可輸入的長度");
                    }
                } else {
                    if (confirmEditText.getText().length() < 4) {
                        String afterText = confirmEditText.getText() + "5";
                        confirmEditText.setText(afterText);
                        confirmEditText.setSelection(afterText.length());
                    } else {
                        ToastUtil.show(activity, "超過可輸入的長度");
                    }
                }
            }
        });

        // Same capped append, with "6".
        digitButton6.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isPhoneInputMode) {
                    if (phoneEditText.getText().length() < 13) {
                        String afterText = phoneEditText.getText() + "6";
                        phoneEditText.setText(afterText);
                        phoneEditText.setSelection(afterText.length());
                    } else {
                        ToastUtil.show(activity, "超過可輸入的長度");
                    }
                } else {
                    if (confirmEditText.getText().length() < 4) {
                        String afterText = confirmEditText.getText() + "6";
                        confirmEditText.setText(afterText);
                        confirmEditText.setSelection(afterText.length());
                    } else {
                        ToastUtil.show(activity, "超過可輸入的長度");
                    }
                }
            }
        });

        // Same capped append, with "7".
        digitButton7.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isPhoneInputMode) {
                    if (phoneEditText.getText().length() < 13) {
                        String afterText = phoneEditText.getText() + "7";
                        phoneEditText.setText(afterText);
                        phoneEditText.setSelection(afterText.length());
                    } else {
                        ToastUtil.show(activity, "超過可輸入的長度");
                    }
                } else {
                    if (confirmEditText.getText().length() < 4) {
                        String afterText = confirmEditText.getText() + "7";
                        confirmEditText.setText(afterText);
                        confirmEditText.setSelection(afterText.length());
                    } else {
                        ToastUtil.show(activity, "超過可輸入的長度");
                    }
                }
            }
        });

        // Same capped append, with "8".
        digitButton8.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isPhoneInputMode) {
                    if (phoneEditText.getText().length() < 13) {
                        String afterText = phoneEditText.getText() + "8";
                        phoneEditText.setText(afterText);
                        phoneEditText.setSelection(afterText.length());
                    } else {
                        ToastUtil.show(activity, "超過可輸入的長度");
                    }
                } else {
                    if (confirmEditText.getText().length() < 4) {
                        String afterText = confirmEditText.getText() + "8";
                        confirmEditText.setText(afterText);
                        confirmEditText.setSelection(afterText.length());
                    } else {
                        ToastUtil.show(activity, "超過可輸入的長度");
                    }
                }
            }
        });

        // Same capped append, with "9".
        digitButton9.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isPhoneInputMode) {
                    if (phoneEditText.getText().length() < 13) {
                        String afterText = phoneEditText.getText() + "9";
                        phoneEditText.setText(afterText);
                        phoneEditText.setSelection(afterText.length());
                    } else {
                        ToastUtil.show(activity, "超過可輸入的長度");
                    }
                } else {
                    if (confirmEditText.getText().length() < 4) {
                        String afterText = confirmEditText.getText() + "9";
                        confirmEditText.setText(afterText);
                        confirmEditText.setSelection(afterText.length());
                    } else {
                        ToastUtil.show(activity, "超過可輸入的長度");
                    }
                }
            }
        });

        // Delete clears the whole active field rather than removing the last digit, then resets
        // the caret to 0.
        deleteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isPhoneInputMode) {
                    phoneEditText.setText("");
                    phoneEditText.setSelection(0);
                } else {
                    confirmEditText.setText("");
                    confirmEditText.setSelection(0);
                }
            }
        });

        // Confirm does two different things depending on isPhoneInputMode. In phone mode it
        // validates and sends the number. In code mode it checks the code length and sends the
        // number together with the code.
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isPhoneInputMode) {
                    FunctionUtil.hideKeyboard(activity, v);
                    String phoneNo = phoneEditText.getText().toString();
                    // A rejected number never reaches the server. The error text goes into the
                    // shared phone popup, sized to 3/8 by 2/7 of the screen; on a 1920x1080 screen
                    // that is 720x308.
                    if (!PhoneValidator.isValid(phoneNo)) {
                        phoneMessageText.setText(textProperties.getProperty("MOBILE_AUTHORIZE_PHONE_NO_ERROR", ""));
                        if (phonePopup != null) {
                            phonePopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                            phonePopup.update(
                                    (int) (ViewUtil.getScreenWidth(activity) * 3 / 8),
                                    (int) (ViewUtil.getScreenHeight(activity) * 2 / 7));
                        }
                    } else {
                        // send returns at once. A negative result means the request was not sent,
                        // which is handled below. Results arrive later through the callback, which
                        // posts to messageHandler so that all view changes happen on the handler's
                        // thread.
                        int val = PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().buildPhoneRequest(activity, phoneNo),
                                "AUTH", new TelegramCallback() {
                                    @Override
                                    public void onResponse(TelegramResponse response) {
                                        // Success requires both resultCode and subCode to be 0;
                                        // any other pair falls to the error branch.
                                        if (response.resultCode == 0 && response.subCode == 0) {
                                            String content = FunctionUtil.decodeResponse(response.payload);
                                            String[] mainResult = content.split("\n");
                                            // Cutting at "\r" keeps a CRLF-terminated first line
                                            // from carrying the carriage return into the
                                            // comparison below.
                                            mainResult[0] = mainResult[0].split("\r")[0];

                                            // The first two characters of the first line are
                                            // skipped and the rest is compared to "0". For
                                            // example, "ab0\r" gives "ab0", then "0", so message 3
                                            // opens the code step. A first line shorter than two
                                            // characters makes subSequence throw.
                                            boolean needSMSRegister = mainResult[0].subSequence(2, mainResult[0].length()).toString()
                                                    .equals("0");
                                            if (needSMSRegister) {
                                                messageHandler.sendEmptyMessage(3);
                                            } else {
                                                Message getMsg = new Message();
                                                getMsg.what = 4;
                                                getMsg.obj = mainResult[1].subSequence(2, mainResult[1].length());
                                                messageHandler.sendMessage(getMsg);
                                            }
                                        } else {
                                            // Server-side errors reuse message 4. Case 4 ignores a
                                            // null obj, so a null errorMessage shows nothing.
                                            Message errorMsg = new Message();
                                            errorMsg.what = 4;
                                            errorMsg.obj = response.errorMessage;
                                            messageHandler.sendMessage(errorMsg);
                                        }

                                    }

                                    @Override
                                    public void onTimeout() {
                                        // A timeout in the phone step posts message 2, which
                                        // dismisses the progress dialog, drops queued messages and
                                        // shows a toast.
                                        messageHandler.sendEmptyMessage(2);
                                    }
                                }, TelegramConfig.DEFAULT);
                        // A negative send result is mapped to text by getResourceText and shown at
                        // once; no callback follows, so the progress dialog is dismissed here.
                        if (val < 0) {
                            ToastUtil.show(activity, getResourceText(val));
                            host.dismissProgressDialog();
                        }
                    }
                } else {
                    // Code step. This branch is reachable only after message 3 has switched the
                    // mode.
                    FunctionUtil.hideKeyboard(activity, v);
                    String authCode = confirmEditText.getText().toString();
                    // Only the length is checked locally, and since the keypad caps input at 4,
                    // this means exactly 4 digits are needed. The code error reuses phonePopup and
                    // phoneMessageText, not codePopup.
                    if (authCode.length() < 4) {
                        phoneMessageText.setText(textProperties.getProperty("MOBILE_AUTHORIZE_CODE_ERROR", ""));
                        if (phonePopup != null) {
                            phonePopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                            phonePopup.update(
                                    (int) (ViewUtil.getScreenWidth(activity) * 3 / 8),
                                    (int) (ViewUtil.getScreenHeight(activity) * 2 / 7));
                        }
                    } else {
                        // Group and branch names default to "" when the stored value is null or
                        // empty, so the request builder never receives null. getGroupInfo is
                        // called once for each value.
                        String groupName = "";
                        String tmpGroupNo = GroupUtil.getGroupInfo(activity).primary;
                        if (tmpGroupNo != null)
                            if (!tmpGroupNo.equals(""))
                                groupName = tmpGroupNo;

                        String branchName = "";
                        String tmpBranchNo = GroupUtil.getGroupInfo(activity).secondary;
                        if (tmpBranchNo != null)
                            if (!tmpBranchNo.equals(""))
                                branchName = tmpBranchNo;

                        // The auth request re-reads the phone field. That field is made
                        // unfocusable in code mode but still holds the number entered in step one.
                        int val = PublishTelegram.getInstance().send("S", RequestBuilder.getInstance()
                                        .buildAuthRequest(activity, phoneEditText.getText().toString(), authCode, groupName, branchName),
                                "AUTH", new TelegramCallback() {
                                    @Override
                                    public void onResponse(TelegramResponse response) {
                                        if (response.resultCode == 0 && response.subCode == 0) {
                                            String content = FunctionUtil.decodeResponse(response.payload);
                                            String[] mainResult = content.split("\n");
                                            mainResult[0] = mainResult[0].split("\r")[0];

                                            // Uses the same reply layout as the phone step: "0"
                                            // after the first two characters of the first line
                                            // means the code was accepted.
                                            boolean isConfirm = mainResult[0].subSequence(2, mainResult[0].length()).toString()
                                                    .equals("0");
                                            if (isConfirm) {
                                                // On acceptance the login is saved with the phone
                                                // number and the current server address, group info
                                                // is reset, and message 6 shows the success popup
                                                // whose OK button continues the flow.
                                                LoginHelper.saveLogin(activity, phoneEditText.getText().toString(),
                                                        GlobalConfig.serverAddress);
                                                GroupUtil.saveInfo(activity, "00000000000000", null, null);
                                                messageHandler.sendEmptyMessage(6);
                                            } else {
                                                // A refusal shows the second line, minus its first
                                                // two characters, through message 5, which also
                                                // makes the code field focusable again.
                                                Message getMsg = new Message();
                                                getMsg.what = 5;
                                                getMsg.obj = mainResult[1].subSequence(2, mainResult[1].length());
                                                messageHandler.sendMessage(getMsg);
                                            }
                                        } else {
                                            Message errorMsg = new Message();
                                            errorMsg.what = 5;
                                            errorMsg.obj = response.errorMessage;
                                            messageHandler.sendMessage(errorMsg);
                                        }

                                    }

                                    @Override
                                    public void onTimeout() {
                                        // Unlike the phone step, a timeout here posts message 5
                                        // with no obj, so the timeout text appears in the popup
                                        // instead of as a toast, and queued messages are kept.
                                        messageHandler.sendEmptyMessage(5);
                                    }
                                }, TelegramConfig.DEFAULT
                        );
                        if (val < 0) {
                            ToastUtil.show(activity, getResourceText(val));
                            host.dismissProgressDialog();
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs AuthorizeTask with the loaded text and config properties. On success it hands the host
     * a Bundle holding a nested "Config" bundle with "Back" set to false, plus "FunctionType" and
     * "FunctionEvent" strings, for host.doFunctionEvent. A failure does nothing, so the user stays
     * on this screen.
     */
    private void openMainMenu() {
        new AuthorizeTask(activity, textProperties, configProperties, new OnAuthorizeListener() {
            @Override
            public void onAuthorizeSuccess(int responseCode, Bundle data) {
                W0().J0(null, 1);
                Bundle footerMaps = new Bundle();
                Bundle footerConfig = new Bundle();
                footerConfig.putBoolean("Back", false);
                footerMaps.putBundle("Config", footerConfig);
                footerMaps.putString("FunctionType", "EventManager");
                footerMaps.putString("FunctionEvent", "TVMainMenu");
                host.doFunctionEvent(footerMaps);
            }

            @Override
            public void onAuthorizeFailure(int responseCode, Bundle data) {

            }
        }).execute();
    }

    /**
     * Back-key handling. When a phone number is stored and AppState.canGoBack is set, the flag is
     * cleared before anything else, so that path is taken at most once until something sets the
     * flag again. Otherwise message 0 shows the exit confirmation popup.
     */
    private void handleExitRequest() {
        if (LoginHelper.getPhoneNumber().length() > 0 && AppState.canGoBack) {
            AppState.canGoBack = false;
            W0().H0();
        } else {
            messageHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Sizes the keypad from the measured keyboardWidth, so it only runs from message 1, after
     * layout. Each key is (keyboardWidth − 28 × one dimension unit) / 3 wide. For example, with a
     * width of 384 and a unit of 1.5: (384 − 42) / 3 = 114. Before measurement the width is 0 and
     * the result would be negative.
     */
    private void layoutKeypad() {
        //keyboard
        int keyWidth = (keyboardWidth - (int) (ViewUtil.getDimension(activity, 1) * 28.0F)) / 3;
        ViewUtil.setTextAndSize(digitButton0, "0", keyWidth, ViewUtil.getDimension(activity, 14), Color.BLACK);
        ViewUtil.setTextAndSize(digitButton1, "1", keyWidth, ViewUtil.getDimension(activity, 14), Color.BLACK);
        ViewUtil.setTextAndSize(digitButton2, "2", keyWidth, ViewUtil.getDimension(activity, 14), Color.BLACK);
        ViewUtil.setTextAndSize(digitButton3, "3", keyWidth, ViewUtil.getDimension(activity, 14), Color.BLACK);
        ViewUtil.setTextAndSize(digitButton4, "4", keyWidth, ViewUtil.getDimension(activity, 14), Color.BLACK);
        ViewUtil.setTextAndSize(digitButton5, "5", keyWidth, ViewUtil.getDimension(activity, 14), Color.BLACK);
        ViewUtil.setTextAndSize(digitButton6, "6", keyWidth, ViewUtil.getDimension(activity, 14), Color.BLACK);
        ViewUtil.setTextAndSize(digitButton7, "7", keyWidth, ViewUtil.getDimension(activity, 14), Color.BLACK);
        ViewUtil.setTextAndSize(digitButton8, "8", keyWidth, ViewUtil.getDimension(activity, 14), Color.BLACK);
        ViewUtil.setTextAndSize(digitButton9, "9", keyWidth, ViewUtil.getDimension(activity, 14), Color.BLACK);
        // Delete and confirm labels use the dimension-10 size rather than 14, so the two-character
        // labels fit the same key width as the digits.
        ViewUtil.setTextAndSize(deleteButton, "刪除", keyWidth, ViewUtil.getDimension(activity, 10), Color.BLACK);
        ViewUtil.setTextAndSize(confirmButton, "確認", keyWidth, ViewUtil.getDimension(activity, 10), Color.BLACK);
    }

    /**
     * Bridges server callbacks and layout events to the views. 0 shows the exit popup, 1 lays out
     * the keypad, 2 handles a phone-step timeout, 3 opens the code step, 4 and 5 show phone-step
     * and code-step messages, and 6 shows success. It returns true for 0–6 and false for any other
     * code.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (exitPopup != null) {
                        exitPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                        exitPopup.update(
                                (int) (ViewUtil.getScreenWidth(activity) * 3 / 8),
                                (int) (ViewUtil.getScreenHeight(activity) * 2 / 7));
                    }
                    return true;
                case 1:
                    layoutKeypad();
                    return true;
                case 2:
                    host.dismissProgressDialog();
                    // Clears every pending callback and message on this handler, so anything
                    // already queued behind the timeout is dropped.
                    messageHandler.removeCallbacksAndMessages(null);
                    ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    return true;
                case 3:
                    // Switches to code mode. The code row is revealed and focused, and the phone
                    // field is made unfocusable. This case is the only place isPhoneInputMode
                    // becomes false, and nothing shown sets it back.
                    confirmLayout.setVisibility(View.VISIBLE);
                    confirmEditText.setText("");
                    confirmEditText.setFocusable(true);
                    confirmEditText.requestFocus();
                    phoneEditText.setFocusable(false);
                    isPhoneInputMode = false;
                    return true;
                case 4:
                    if (msg.obj != null) {
                        phoneMessageText.setText(msg.obj.toString());
                        if (phonePopup != null) {
                            phonePopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                            phonePopup.update(
                                    (int) (ViewUtil.getScreenWidth(activity) * 3 / 8),
                                    (int) (ViewUtil.getScreenHeight(activity) * 2 / 7));
                        }
                    }
                    return true;
                case 5:
                    // Both focus flags are restored so the user can re-enter a rejected code. A
                    // null obj, which a timeout produces, falls back to the timeout text.
                    confirmEditText.setFocusableInTouchMode(true);
                    confirmEditText.setFocusable(true);
                    if (msg.obj != null) {
                        phoneMessageText.setText(msg.obj.toString());
                        if (phonePopup != null) {
                            phonePopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                            phonePopup.update(
                                    (int) (ViewUtil.getScreenWidth(activity) * 3 / 8),
                                    (int) (ViewUtil.getScreenHeight(activity) * 2 / 7));
                        }
                    } else {
                        phoneMessageText.setText(textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", ""));
                        if (phonePopup != null) {
                            phonePopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                            phonePopup.update(
                                    (int) (ViewUtil.getScreenWidth(activity) * 3 / 8),
                                    (int) (ViewUtil.getScreenHeight(activity) * 2 / 7));
                        }
                    }
                    return true;
                case 6:
                    // Success uses codePopup, whose OK button decides between going back and
                    // opening the main menu.
                    codeMessageText.setText(textProperties.getProperty("PHONE_NUMBER_AUTHORIZE_SUCCESS", ""));
                    if (codePopup != null) {
                        codePopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                        codePopup.update(
                                (int) (ViewUtil.getScreenWidth(activity) * 3 / 8),
                                (int) (ViewUtil.getScreenHeight(activity) * 2 / 7));
                    }
                    return true;
            }
            return false;
        }
    });

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Repeated in onCreateView; this call runs again once the hosting activity has been
        // created.
        getActionBar().m();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Text and config properties are loaded on attach, before onCreateView, because popups,
        // confirm handling and openMainMenu all read them.
        textProperties = PropertyLoader.loadText(activity);
        configProperties = PropertyLoader.loadConfig(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Screen size is read first because every layout size below is a fraction of it.
        screenWidth = (int) ViewUtil.getScreenWidth(activity);
        screenHeight = (int) ViewUtil.getScreenHeight(activity);

        getActionBar().m();
        // The layout is inflated with attachToRoot false; the fragment framework attaches the
        // returned rootView itself.
        rootView = inflater.inflate(LayoutIds.tv_mobileauthorize_changenumber_layout, container, false);

        rootView.setBackgroundResource(DrawableRes.logo);

        confirmLayout = (RelativeLayout) rootView.findViewById(IdRes.tv_confirm_layout);
        // INVISIBLE rather than GONE keeps the code row's space reserved, so revealing it in
        // message 3 does not shift the layout.
        confirmLayout.setVisibility(View.INVISIBLE);

        contentLayout = (LinearLayout) rootView.findViewById(IdRes.number_change_content_layout);
        LayoutParams contentParams = contentLayout.getLayoutParams();
        // On a 1920x1080 screen this gives 1920×3/7 = 822 and 1080×5/7 = 771 after integer
        // division.
        contentParams.width = screenWidth * 3 / 7;
        contentParams.height = screenHeight * 5 / 7;
        contentLayout.setLayoutParams(contentParams);

        keyboardOutsideLayout = (RelativeLayout) rootView.findViewById(IdRes.keyboard_outside_layout);
        LayoutParams outsideParams = keyboardOutsideLayout.getLayoutParams();
        outsideParams.width = screenWidth * 3 / 7;
        outsideParams.height = screenHeight * 5 / 7;
        keyboardOutsideLayout.setLayoutParams(outsideParams);

        keyboardLayout = (LinearLayout) rootView.findViewById(IdRes.for_keyboard_layout);
        LayoutParams keyboardParams = keyboardLayout.getLayoutParams();
        // The keypad area is a fifth of the width and half of the height, 384x540 on 1920x1080.
        // Its real size is read back later by the layout listener.
        keyboardParams.width = screenWidth / 5;
        keyboardParams.height = screenHeight / 2;
        keyboardLayout.setLayoutParams(keyboardParams);

        titleText = (TextView) rootView.findViewById(IdRes.telephone_number_title);
        ViewUtil.setTextAndSize(titleText, "行動電話認證", screenWidth * 3 / 7, (int) ViewUtil.getDimension(activity, 14), Color.WHITE);

        logoImage = (ImageView) rootView.findViewById(IdRes.tv_logo);
        logoImage.setImageResource(DrawableRes.for_tv_logo_drateto);
        LayoutParams logoParams = logoImage.getLayoutParams();
        logoParams.width = screenWidth / 10;
        logoParams.height = screenHeight / 10;
        logoImage.setLayoutParams(logoParams);

        telephoneText = (TextView) rootView.findViewById(IdRes.telephone_text);
        ViewUtil.setTextAndSize(telephoneText, "行動電話", screenWidth * 6 / 35, (int) ViewUtil.getDimension(activity, 12), Color.WHITE);

        phoneEditText = (EditText) rootView.findViewById(IdRes.telephone_number_edittext);
        phoneEditText.setTextColor(Color.BLACK);
        // Tapping the phone field reveals the keypad overlay. The runOnUiThread wrapper posts or
        // runs the change on the UI thread.
        phoneEditText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        keyboardOutsideLayout.setVisibility(View.VISIBLE);
                    }
                });
            }
        });

        exampleText1 = (TextView) rootView.findViewById(IdRes.example1);
        exampleText2 = (TextView) rootView.findViewById(IdRes.example2);
        exampleText3 = (TextView) rootView.findViewById(IdRes.example3);
        exampleText4 = (TextView) rootView.findViewById(IdRes.example4);
        exampleText5 = (TextView) rootView.findViewById(IdRes.example5);
        // Example labels share a 9/35-of-width box, about 493 pixels on a 1920-wide screen.
        ViewUtil.setTextAndSize(exampleText1, "範例:", screenWidth * 9 / 35, (int) ViewUtil.getDimension(activity, 10), Color.WHITE);
        ViewUtil.setTextAndSize(exampleText2, "臺灣 0935999999 (共10碼)", screenWidth * 9 / 35, (int) ViewUtil.getDimension(activity, 10), Color.WHITE);
        ViewUtil.setTextAndSize(exampleText3, "大陸 8613999999999 (共13碼)", screenWidth * 9 / 35, (int) ViewUtil.getDimension(activity, 10), Color.WHITE);
        ViewUtil.setTextAndSize(exampleText4, "香港 85299999999 (共11碼)", screenWidth * 9 / 35, (int) ViewUtil.getDimension(activity, 10), Color.WHITE);
        ViewUtil.setTextAndSize(exampleText5, "其他國家 國碼加行動電話號碼", screenWidth * 9 / 35, (int) ViewUtil.getDimension(activity, 10), Color.WHITE);

        confirmNumberText = (TextView) rootView.findViewById(IdRes.confirm_number_txt);
        confirmEditText = (EditText) rootView.findViewById(IdRes.tv_confirm_edittext);
        confirmHintText = (TextView) rootView.findViewById(IdRes.confirm_ps1);
        // The cast requires confirmNumberText's parent to give it margin-capable layout params;
        // otherwise it throws ClassCastException.
        MarginLayoutParams params = (MarginLayoutParams) confirmNumberText.getLayoutParams();
        params.leftMargin = (int) ViewUtil.getDimension(activity, 12);
        confirmNumberText.setLayoutParams(params);
        ViewUtil.setTextAndSize(confirmNumberText, "認證碼", screenWidth * 6 / 35, (int) ViewUtil.getDimension(activity, 12), Color.WHITE);
        confirmEditText.setTextColor(Color.BLACK);
        ViewUtil.setTextAndSize(confirmHintText, "請檢查行動電話簡訊內容", screenWidth * 9 / 35, (int) ViewUtil.getDimension(activity, 10), Color.WHITE);

        digitButton1 = (Button) rootView.findViewById(IdRes.tv_button1);
        digitButton1.setBackgroundResource(DrawableRes.tv_keyboard_btn);
        digitButton2 = (Button) rootView.findViewById(IdRes.tv_button2);
        digitButton2.setBackgroundResource(DrawableRes.tv_keyboard_btn);
        digitButton3 = (Button) rootView.findViewById(IdRes.tv_button3);
        digitButton3.setBackgroundResource(DrawableRes.tv_keyboard_btn);
        digitButton4 = (Button) rootView.findViewById(IdRes.tv_button4);
        digitButton4.setBackgroundResource(DrawableRes.tv_keyboard_btn);
        digitButton5 = (Button) rootView.findViewById(IdRes.tv_button5);
        digitButton5.setBackgroundResource(DrawableRes.tv_keyboard_btn);
        digitButton6 = (Button) rootView.findViewById(IdRes.tv_button6);
        digitButton6.setBackgroundResource(DrawableRes.tv_keyboard_btn);
        digitButton7 = (Button) rootView.findViewById(IdRes.tv_button7);
        digitButton7.setBackgroundResource(DrawableRes.tv_keyboard_btn);
        digitButton8 = (Button) rootView.findViewById(IdRes.tv_button8);
        digitButton8.setBackgroundResource(DrawableRes.tv_keyboard_btn);
        digitButton9 = (Button) rootView.findViewById(IdRes.tv_button9);
        digitButton9.setBackgroundResource(DrawableRes.tv_keyboard_btn);
        digitButton0 = (Button) rootView.findViewById(IdRes.tv_button0);
        digitButton0.setBackgroundResource(DrawableRes.tv_keyboard_btn);
        deleteButton = (TextView) rootView.findViewById(IdRes.tv_button_delete);
        deleteButton.setBackgroundResource(DrawableRes.tv_keyboard_btn);
        deleteButton.setFocusable(true);
        confirmButton = (TextView) rootView.findViewById(IdRes.tv_button_confirm);
        confirmButton.setBackgroundResource(DrawableRes.tv_keyboard_btn);
        confirmButton.setFocusable(true);

        // Listeners are bound only here, after every keypad field has been assigned.
        bindKeyListeners();

        // The popup views are inflated without a parent, so their root layout params are dropped;
        // each popup's size comes from the update call made when it is shown.
        exitView = inflater.inflate(LayoutIds.exitapp_popupwindow_layout, null);
        exitView.setBackgroundColor(0xfff2f2f2);

        ((TextView) exitView.findViewById(IdRes.exit_text)).setTextColor(Color.DKGRAY);
        ((TextView) exitView.findViewById(IdRes.really_want_to_exitapp)).setTextColor(Color.DKGRAY);

        yesExitButton = (Button) exitView.findViewById(IdRes.yes_for_exit_app);
        yesExitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Finishes the activity, dismisses the popup and then ends the whole process with
                // System.exit(0).
                activity.finish();
                MobileAuthorizeFragment.this.exitPopup.dismiss();
                System.exit(0);
            }
        });

        noExitButton = (Button) exitView.findViewById(IdRes.no_for_exit_app);
        noExitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MobileAuthorizeFragment.this.exitPopup.dismiss();
            }
        });

        // The exit popup is focusable so it receives keys, and touches outside it do not close it,
        // so one of its two buttons must be pressed.
        exitPopup = new PopupWindow(exitView);
        exitPopup.setFocusable(true);
        exitPopup.setOutsideTouchable(false);

        // The phone and code popups inflate the same layout separately, so each has its own
        // message text and OK button.
        phoneView = inflater.inflate(LayoutIds.suretoadd_popupwindow, null);
        phoneView.setBackgroundColor(0xfff2f2f2);
        // Dismisses on back key-down and returns false, so the event still propagates. The Log
        // call uses an empty tag.
        phoneView.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.d("", " hello in popupwindow event'");
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    MobileAuthorizeFragment.this.phonePopup.dismiss();
                }
                return false;
            }
        });
        phoneMessageText = (TextView) phoneView.findViewById(IdRes.popupwindow_productname);
        phoneMessageText.setTextColor(Color.DKGRAY);
        phoneOkButton = (Button) phoneView.findViewById(IdRes.sure_to_addstock_btn);
        LayoutParams suretoaddParams = phoneOkButton.getLayoutParams();
        // OK button is an eighth of the width wide and an eighteenth tall: 240x106 on a 1920-wide
        // screen.
        suretoaddParams.width = screenWidth / 8;
        suretoaddParams.height = screenWidth / 18;
        phoneOkButton.setLayoutParams(suretoaddParams);
        ViewUtil.setTextAndSize(phoneOkButton, "確認", screenWidth * 3 / 16, ViewUtil.getDimension(activity, 12), Color.WHITE);
        phoneOkButton.setBackgroundResource(DrawableRes.popupwindow_btn_drawable);
        phoneOkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MobileAuthorizeFragment.this.phonePopup.dismiss();
            }
        });
        phonePopup = new PopupWindow(phoneView);
        phonePopup.setFocusable(true);
        phonePopup.setOutsideTouchable(true);
        // Giving a PopupWindow a background drawable lets outside touches and the back key dismiss
        // it on older Android releases; setOutsideTouchable(true) relies on that.
        phonePopup.setBackgroundDrawable(new BitmapDrawable());

        codeView = inflater.inflate(LayoutIds.suretoadd_popupwindow, null);
        codeView.setBackgroundColor(0xfff2f2f2);
        codeView.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    MobileAuthorizeFragment.this.codePopup.dismiss();
                }
                return false;
            }
        });
        codeMessageText = (TextView) codeView.findViewById(IdRes.popupwindow_productname);
        codeMessageText.setTextColor(Color.DKGRAY);
        codeOkButton = (Button) codeView.findViewById(IdRes.sure_to_addstock_btn);
        LayoutParams codeSuretoaddParams = codeOkButton.getLayoutParams();
        codeSuretoaddParams.width = screenWidth / 8;
        codeSuretoaddParams.height = screenWidth / 18;
        codeOkButton.setLayoutParams(codeSuretoaddParams);
        ViewUtil.setTextAndSize(codeOkButton, "確認", screenWidth * 3 / 16, ViewUtil.getDimension(activity, 12), Color.WHITE);
        codeOkButton.setBackgroundResource(DrawableRes.popupwindow_btn_drawable);
        // After a successful authorization, OK either returns to the previous screen, when
        // AppState.backAfterAuthorize is set, or runs openMainMenu.
        codeOkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MobileAuthorizeFragment.this.codePopup.dismiss();
                if (AppState.backAfterAuthorize) {
                    activity.onBackPressed();
                } else {
                    openMainMenu();
                }

            }
        });
        codePopup = new PopupWindow(codeView);
        codePopup.setFocusable(true);
        codePopup.setOutsideTouchable(true);
        codePopup.setBackgroundDrawable(new BitmapDrawable());

        // One-shot listener: it removes itself first so later layout passes do not resize the keys
        // again. The removal call differs by API level because removeOnGlobalLayoutListener exists
        // only from API 16.
        keyboardLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < 16) {
                    keyboardLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this); // 當layout中view的樹狀層次改變時,removeGlobalOnLayoutListener
                } else {
                    keyboardLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                keyboardWidth = keyboardLayout.getWidth(); // 更新寬度高度
                keyboardHeight = keyboardLayout.getHeight();

                // Sizing is posted to messageHandler instead of being done here, so the key
                // changes run after the current layout callback returns.
                messageHandler.sendEmptyMessage(1);
            }
        });
        return rootView;
    }

    /**
     * Back is always consumed, returning true, and routed to handleExitRequest; every other key
     * goes to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handleExitRequest();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
