/*
 * Builds the custom login dialog as a vertical stack of rows: title, account, password, hint and
 * buttons, plus an icon row in mode 0. In mode 0 the rows sit on translucent black; in other modes
 * they sit on opaque dark grey. createDialog assembles the rows and shows the window. The account
 * and password watchers reject a disallowed final character, and the account row can mask the id
 * on focus loss and restore the real id once the masked text is edited. The OK button checks the
 * password length against the configured limits, then calls the inherited login with the autoLogin
 * flag that createDialog saved. A long press on the title opens a picker that writes the chosen
 * server index and URL into the shared Properties instance.
 */
package com.dralavia;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.ActionCallback;
import com.drateto.securities.object.Properties;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.ITPNotification;
import com.drateto.securities.phone.login.LoginIcons;
import com.drateto.securities.phone.login.LoginResultListener;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.utility.AppUtils;

/**
 * Fields such as passwordField, accountField, loginMode, savedAccount, passwordValue and activity
 * are not declared here, so they come from TPLoginDialog and are shared between the row builders
 * and their listeners.
 */
public class LoginDialog extends TPLoginDialog
{
    /**
     * Set by createDialog and dismissed by the OK and cancel handlers, so it stays null until
     * createDialog has run.
     */
    private AlertDialog dialog;
    /**
     * Copy of the flag passed to createDialog, read when the OK button calls login.
     */
    private boolean autoLogin;

    public LoginDialog(
            ITPLoginHelper helper, LoginResultListener resultListener,
            ITPNotification loginNotification, TPLoginInfo loginInfo,
            ActionCallback callback)
    {
        // All arguments go to the superclass; the helper is also kept in loginHelper for this
        // class's own calls.
        super(helper,resultListener,loginNotification,loginInfo,callback);
        this.loginHelper = helper;
    }

    /**
     * Set in the constructor and used for text size, session values, notices and the host
     * activity.
     */
    private ITPLoginHelper loginHelper;

    /**
     * 登入填寫欄位的背景顏色
     */
    private int backgroundColor = Color.BLACK;

    /**
     * 創建Icon 圖片區塊
     */
    private View createIconBar(Context context) {
        ACCInfo.getInstance();

        LinearLayout layout;

		// The row comes entirely from createIconLayout, which gets its own context from
		// getActivityContext.
		layout = createIconLayout();

		return layout;
    }
    /**
     * 建立登入與取消按鈕區塊的view
     * @param context 環境參數
     * @return 包含登入與取消按鈕區塊的view
     */
    private View createButtonRow(final Context context)
    {
        // Builds one horizontal row of buttons: OK, cancel and password centre in mode 0,
        // otherwise add and cancel. Every button shares one LayoutParams with weight 1 and
        // 10-pixel margins, so they split the row width evenly.
        LinearLayout layout = new LinearLayout(context);

        Button[] buttons;

        LinearLayout.LayoutParams buttonParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

        buttonParams.weight = 1f;

        buttonParams.topMargin = 10;

        buttonParams.bottomMargin = 10;

        buttonParams.rightMargin = 10;

        buttonParams.leftMargin = 10;

        // Mode 0 gets a third slot, and index 2 falls to the final else branch below.
        if (0 == getMode()) {

            buttons = new Button[3];
        } else {
            buttons = new Button[2];
        }

        for (int index = 0; index < buttons.length; index++)
        {
            buttons[index] = new Button(context);

            if (index == 0)
            {
                // Mode 0 uses the translated OK label; any other mode shows a literal add label.
                buttons[index].setText(0 == getMode() ? ACCInfo.getInstance().translate("LOGIN_OK") : "新增");

                buttons[index].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // Taps are ignored while the superclass reports it is busy, so repeated
                        // taps do nothing until it is idle.
                        if(isBusy())
                        {
                            return ;
                        }
                        // The trimmed text is stored in passwordValue before any check, so leading
                        // and trailing spaces never count toward the length limits.
                        passwordValue = passwordField.getText().toString().trim();

                        if(ACCInfo.getInstance().LOGIN_PW_LIMIT) {
                            int MIN = ACCInfo.getInstance().LOGIN_PW_LIMIT_MIN;
                            int MAX = ACCInfo.getInstance().LOGIN_PW_LIMIT_MAX;


                            // A limit of 0 means no bound on that side. With MIN 6 and MAX 12, a
                            // 5-character password shows the range message and a 6 to 12 character
                            // one logs in; with both at 0, the final else logs in unchecked.
                            if (!(MIN == 0 || MAX == 0)) {
                                if (passwordValue.length() <= MAX && passwordValue.length() >= MIN) {
                                    login(autoLogin);
                                    // The field is cleared after each limit check, pass or fail,
                                    // so the typed password does not stay in the view.
                                    passwordField.setText("");
                                } else {
                                    showError(loginMode, ACCInfo.translate("LOGIN_PW_LIMIT_MSG"));
                                    passwordField.setText("");
                                }
                            } else if (MIN == 0 && MAX != 0) {
                                // Only an upper bound applies here: with MAX 8, a 9-character
                                // password gets the max-length message.
                                if (passwordValue.length() > MAX) {
                                    showError(loginMode, ACCInfo.translate("LOGIN_PW_LIMIT_MAX_MSG"));
                                    passwordField.setText("");
                                } else {
                                    login(autoLogin);
                                    passwordField.setText("");
                                }
                            }else if (MIN!= 0 && MAX == 0) {
                                // Only a lower bound applies here: with MIN 4, a 3-character
                                // password gets the min-length message.
                                if (passwordValue.length() < MIN) {
                                    showError(loginMode, ACCInfo.translate("LOGIN_PW_LIMIT_MIN_MSG"));
                                    passwordField.setText("");
                                } else {
                                    login(autoLogin);
                                    passwordField.setText("");
                                }
                            }else{
                                login(autoLogin);
                                passwordField.setText("");
                            }

                        }else{
                            // With limits turned off, the field keeps its text.
                            login(autoLogin);
                        }
                        // This runs after every branch past the busy check, so the dialog closes
                        // whether login started or an error was shown.
                        dialog.dismiss();
                    }
                });
            } else if (1 == index){
                buttons[index].setText(ACCInfo.getInstance().translate("LOGIN_CANCEL"));
                buttons[index].setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v)
                    {
                        // In multi-securities mode this tap does nothing; leaving the dialog then
                        // goes through the cancel listener set in createDialog.
                        if(!ACCInfo.getInstance().isMultiSecurities())
                        {
                            dismissDialog(dialog);
                        }

                    }
                });
            } else {
                // The third button exists only in mode 0 and opens DralaViaDialog on the host
                // activity.
                buttons[index].setText("密碼中心");
                buttons[index].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 跳到密碼中心
                        DralaViaDialog dralaViaDialog = new DralaViaDialog(activity);
                        dralaViaDialog.show();
                    }
                });
            }

            buttons[index].setGravity(Gravity.CENTER_HORIZONTAL);

            // TEXT_SIZE from the helper is applied in raw pixels, not scaled units, the same as
            // every row here.
            buttons[index].setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (loginHelper.parseResult("TEXT_SIZE")));


            // An opaque light grey fill keeps the buttons distinct from the translucent row
            // background.
            buttons[index].setBackgroundColor(0xFFE3E3E3);

            buttons[index].setTextColor(Color.BLACK);

            layout.addView(buttons[index], buttonParams);
        }
        return layout;
    }

    /**
     * 建立標題列Layout
     * @param context 環境參數
     * @return 標題列Layout
     */
    private View createTitleView(Context context)
    {
        // Builds the title bar: one white label, padded 20 pixels except on the right, whose long
        // press opens the server picker.
        LinearLayout titleView = new LinearLayout(context);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleView.setLayoutParams(params);
        TextView textView = new TextView(context);

        textView.setPadding(20,20,0,20);

        textView.setTextColor(Color.WHITE);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,loginHelper.parseResult("TEXT_SIZE"));
        textView.setLayoutParams(params);
        textView.setOnLongClickListener(longPressListener);

        // Multi-securities builds show the securities name; others show the app name. Each is
        // followed by a literal login suffix.
        if(ACCInfo.getInstance().isMultiSecurities())
        {
            textView.setText(ACCInfo.getInstance().getSecuritiesName()+"登入");
        }
        else
        {
            textView.setText(context.getString(R.string.app_name)+"登入");
        }
        titleView.addView(textView);
        return titleView;
    }


    /**
     * Long-press handler for the title that opens a small dialog for choosing one of three server
     * environments. The spinner position is stored 1-based as a string in Properties.serverIndex,
     * with the matching URL in Properties.serverUrl. A selection writes both at once, and the OK
     * button only closes the dialog.
     */
    private View.OnLongClickListener longPressListener =
            new View.OnLongClickListener()
    {
        @Override
        public boolean onLongClick(View v)
        {
            //set url
            Properties p = Properties.getInstance();
            final Dialog dialog = new Dialog(activity, R.style.WebSettingDialogStyle);

            dialog.setContentView(R.layout.web_setting_layout);

            dialog.setCanceledOnTouchOutside(false);

            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // Fixed 600-pixel width; the height follows the content.
            params.width = 600;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;

            dialog.getWindow().setAttributes(params);
            //Spinner
            Spinner spinner = (Spinner) dialog.findViewById(R.id.web_setting_spinner);
            Button okBtn = (Button) dialog.findViewById(R.id.btn_ok);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // URL order must match servDesc order, since one spinner position indexes both arrays.
            final String[] url = new String[] {
                    "https://pdatest.broker-host.example/stockapi/broker.asp",
                    "https://pdauat.broker-host.example/stockapi/broker.asp",
                    "https://pda.broker-host.example/stockapi/broker.asp" };

            String[] servDesc = new String[] { "開發環境", "ＵＡＴ環境", "正式環境" };

            // Defaults to the last entry, index 2.
            int psn = url.length - 1;

            // With no URL stored yet, the last entry becomes the default: serverIndex is set to
            // "3" and serverUrl to url[2].
            if (TextUtils.isEmpty(p.serverUrl))
            {
                p.serverIndex = String.valueOf(psn+1);
                p.serverUrl = url[psn];
            }
            else
            {
                try
                {
                    // Converts the stored 1-based index back to a position, so "2" gives 1, the
                    // second entry. A value that fails to parse leaves psn at 2.
                    psn = Integer.parseInt(p.serverIndex) - 1;
                } catch (Exception e)
                {

                }
            }

            ArrayAdapter aa = new ArrayAdapter(
                    activity,
                    R.layout.spinner_textview_small,
                    servDesc);

            spinner.setAdapter(aa);

            spinner.setSelection(psn);

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Properties p = Properties.getInstance();

                    // Written as position + 1 so the stored value stays 1-based, matching the
                    // parse above.
                    p.serverIndex = String.valueOf(position + 1);

                    p.serverUrl = url[position];
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            dialog.show();

            return true;
        }
    };

    /**
     * Stores autoLogin for the OK button, then adds the rows in order: title, account, password,
     * hint, buttons and, in mode 0 only, icons. It then creates the AlertDialog, keeps it in the
     * dialog field, shows it and positions it.
     */
    @Override
    protected AlertDialog createDialog(final Context context, final boolean autoLogin)
    {
        Builder builder =
                new Builder(context, R.style.dialog_translucent);

        this.autoLogin = autoLogin;

        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.removeAllViews();
        layout.setOrientation(LinearLayout.VERTICAL);

        View titleRow = createTitleView(context);
        titleRow.setBackgroundColor(backgroundColor);
        Drawable _d = titleRow.getBackground();
        // Each row gets the black background at alpha 220 of 255, about 86 percent opaque, so what
        // lies behind shows through slightly.
        _d.setAlpha(220);
        layout.addView(titleRow);
        //account
        ViewGroup accountRow = createAccountRow();
        accountRow.setBackgroundColor(backgroundColor);
        _d = accountRow.getBackground();
        _d.setAlpha(220);
        layout.addView(accountRow);
        //password
        ViewGroup passwordRow = createPasswordRow();
        passwordRow.setBackgroundColor(backgroundColor);
        _d = passwordRow.getBackground();
        _d.setAlpha(220);
        layout.addView(passwordRow);
        //hint
        View hintRow = createHintRow(context,loginMode);
        hintRow.setBackgroundColor(backgroundColor);
        _d = hintRow.getBackground();
        _d.setAlpha(220);
        layout.addView(hintRow);
        //button
        View buttonRow = createButtonRow(context);
        buttonRow.setBackgroundColor(backgroundColor);
        _d = buttonRow.getBackground();
        _d.setAlpha(220);
        layout.addView(buttonRow);
        //icon
        if(0 == getMode())
        {
            View iconRow = createIconBar(context);
            iconRow.setBackgroundColor(backgroundColor);
            _d = iconRow.getBackground();
            _d.setAlpha(220);
            layout.addView(iconRow);
        }
        else
        {
            // Outside mode 0 there is no icon row, and the rows switch to an opaque dark grey
            // instead of translucent black.
            titleRow.setBackgroundColor(0xFF282828);
            accountRow.setBackgroundColor(0xFF282828);
            passwordRow.setBackgroundColor(0xFF282828);
            hintRow.setBackgroundColor(0xFF282828);
            buttonRow.setBackgroundColor(0xFF282828);

        }

        // Back-key cancels arrive here because outside touches are ignored below. Multi-securities
        // builds exit the app; others show the exit notice.
        builder.setOnCancelListener(new OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                if (ACCInfo.getInstance().isMultiSecurities())
                {
                    exitApp();
                }
                else
                {
                    loginHelper.showNotice("DIALOG_EXIT",
                            ACCInfo.getInstance().translate("LOGIN_EXIT"));
                }

            }
        });

        // Kept in the field so the button handlers can dismiss it.
        dialog = builder.create();

        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
        // The content is set after show() because AlertDialog installs its own layout when first
        // shown, which would replace a view set earlier.
        dialog.setContentView(layout);
        // let the dialog take focus and the soft keyboard
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Moves the window 50 pixels from the position its gravity gives.
        params.y = 50;
        dialog.getWindow().setAttributes(params);
        return dialog;
    }

    /**
     * Builds the account label and field. The field starts with the masked id when masking is on
     * and one is stored; otherwise it starts with the saved account. Its watcher clears the field
     * on a bad final character and restores the real id once masked text is edited. With masking
     * on, losing focus swaps in the masked form.
     */
    @Override
    protected ViewGroup createAccountRow()
    {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        accountLabel = new TextView(activity);
        accountLabel.setTextColor(Color.WHITE);
        accountLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, tpLoginHelper.parseResult("TEXT_SIZE"));
        accountLabel.setPadding(20, 0, 0, 0);
        // Account types 5, 6, 8 and 10, or mode 1 with getMamSingle true, use the LOGIN2 label;
        // the password row applies the same test.
        if(accInfo.getAccountType() == 8 || accInfo.getAccountType() == 5 || accInfo.getAccountType()==10 || accInfo.getAccountType()==6
                || (loginMode == 1 &&accInfo.getMamSingle()))
            accountLabel.setText(ACCInfo.translate("LOGIN2_TITLE2"));
        else{
            // Turns literal backslash-n sequences in the translated text into real line breaks.
            accountLabel.setText(ACCInfo.translate("LOGIN_TITLE1").replace("\\n", "\n"));
        }
        layout.addView(accountLabel, labelParams);

        accountField = new EditText(activity);
        float size = tpLoginHelper.parseResult("TEXT_SIZE");
        accountField.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        accountField.setEms(12);//限制文字方塊可以顯示字元個數
        accountField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);

        // savedAccountUpper holds the masked id and must be non-null here; an empty string means
        // none is stored.
        if (accInfo.isHideId() && !savedAccountUpper.equals(""))
        {
            // 隱藏帳號
            accountField.setText(savedAccountUpper);
        }
        else
        {
            accountField.setText(savedAccount);
        }

        accountField.setSingleLine();

        accountField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2,
                                      int arg3) {
                // The flag is set just before this watcher's own setText, so the change that call
                // triggers is skipped once and the flag is cleared.
                if (suppressWatcher)
                {
                    suppressWatcher = false;
                    return;
                }

                // Detects an edited masked id: a real saved account exists, the text holds an
                // asterisk, and it no longer equals the masked value ignoring case and outer
                // spaces. For example, deleting one character from a masked id brings back the
                // full saved id, cursor at the end.
                String nowId = s.toString();

                //判斷帳號是否為隱藏過的帳號，且內容已被編輯
                if(savedAccount != null &&
                        savedAccount.length() > 0 &&
                        nowId.indexOf("*") >= 0 &&
                        !savedAccountUpper.equals(nowId.trim().toUpperCase()))
                {
                    //先載入原帳號
                    suppressWatcher = true;
                    accountField.setText(savedAccount);
                    accountField.setSelection(savedAccount.length());
                    // Clearing both saved values ends masking for this entry, so later edits go
                    // through the character check instead.
                    savedAccount = null;
                    savedAccountUpper = "";
                }
                else if(nowId.length() > 0)
                {
                    // Only the last character is tested.
                    String _check = nowId.substring(nowId.length()-1,
                            nowId.length());

                    // Rejects a character above 0xFF, one in the common CJK range, or any non-word
                    // character, meaning anything other than a letter, digit or underscore. Typing
                    // A12- ends in '-', so the whole field is cleared.
                    boolean _isErrorWord = (_check.matches("[^\\x00-\\xff]") ||
                            _check.matches("[\\u4e00-\\u9fa5]+") ||
                            _check.matches("[\\W]"));

                    if(_isErrorWord)
                    {
                        tpLoginHelper.setMessage("輸入格式有誤,請重新輸入!");

                        // The entire field is cleared, not just the bad character. The watcher
                        // call this triggers sees empty text and does nothing.
                        accountField.setText("");

                        accountField.setSelection(0);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

        if (accInfo.isHideId())
        {
            accountField.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {
                    // 當文字方塊沒Focus執行以下動作
                    if (!hasFocus)
                    {
                        // On losing focus the id is masked: the real id goes to savedAccount, and
                        // the masked form goes to savedAccountUpper and the field.
                        String id = getAccountText();

                        String idE = AppUtils.maskAccount(id);

                        // An empty mask result leaves the field as typed.
                        if (idE.length() > 0)
                        {
                            savedAccount = id;

                            savedAccountUpper = idE;

                            accountField.setText(savedAccountUpper);
                        }
                    }
                }
            });

            // With HIDEID_REMOVE_ALL, pressing delete while the text still holds an asterisk
            // clears the whole field.
            if (accInfo.HIDEID_REMOVE_ALL)
            {
                accountField.setOnKeyListener(new View.OnKeyListener()
                {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event)
                    {
                        if (keyCode == KeyEvent.KEYCODE_DEL)
                        {
                            String id = accountField.getText().toString();

                            if (id.indexOf("*") >= 0)
                            {
                                accountField.setText("");
                            }
                        }

                        // Returning false lets the field still handle the key itself.
                        return false;
                    }
                });
            }
        }

        // Caps input at 10 characters. The minimum width is measured from a 10-character sample
        // plus 10 pixels, so a full-length id fits.
        accountField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        String length = "A123456789";
        float width = AppUtils.measureTextWidth(length, size);
        accountField.setMinimumWidth((int)(width + 10));
        // Mode 2 locks the account. Resetting the text colour to the default stops the disabled
        // field from drawing in a greyed colour.
        if (loginMode == 2)
        {
            accountField.setEnabled(false);
            accountField.setTextColor(accountField.getTextColors().getDefaultColor());
        }
        layout.addView(accountField, fieldParams);
        return layout;
    }

    /**
     * Builds the password label and field, prefilled from passwordValue. Its watcher clears the
     * field when the last character is above 0xFF or CJK; unlike the account field, symbols are
     * allowed.
     */
    @Override
    protected ViewGroup createPasswordRow()
    {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        passwordLabel = new TextView(activity);
        passwordLabel.setTextColor(Color.WHITE);
        passwordLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, tpLoginHelper.parseResult("TEXT_SIZE"));
        passwordLabel.setPadding(20, 0, 0, 0);
        if(accInfo.getAccountType() == 8 || accInfo.getAccountType() == 5 || accInfo.getAccountType()==10|| accInfo.getAccountType()==6
                || (loginMode == 1 &&accInfo.getMamSingle()))
            passwordLabel.setText(ACCInfo.translate("LOGIN2_TITLE3"));
        else
            passwordLabel.setText(ACCInfo.translate("LOGIN_TITLE2"));
        layout.addView(passwordLabel, labelParams);

        passwordField = new EditText(activity);
        passwordField.setTextSize(TypedValue.COMPLEX_UNIT_PX, tpLoginHelper.parseResult("TEXT_SIZE"));
        passwordField.setInputType(
                InputType.TYPE_TEXT_VARIATION_PASSWORD |
                        InputType.TYPE_CLASS_TEXT);
        passwordField.setText(passwordValue);
        passwordField.setSingleLine();

        passwordField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                if(arg0.toString().length() > 0)
                {
                    String _c = arg0.toString().substring(arg0.toString().length()-1,
                            arg0.toString().length());

                    boolean _f = _c.matches("[^\\x00-\\xff]")||_c.matches("[\\u4e00-\\u9fa5]+");

                    if(_f)
                    {
                        tpLoginHelper.setMessage("輸入格式有誤,請重新輸入!");
                        passwordField.setText("");
                        passwordField.setSelection(0);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

        // isPassMothed switches the field to dot masking.
        if (accInfo.isPassMothed())
            passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // When a saved account is present, the password field takes focus because the account is
        // already filled in.
        if(savedAccount!=null)
        {
            passwordField.requestFocus();
        }

        layout.addView(passwordField, fieldParams);
        return layout;
    }
    /**
     * Builds the centred icon row under the buttons. Icon names come from the ICON_LIST session
     * value, and each is loaded from name.png into the static LoginIcons.icons array. Each icon is
     * a square ImageView sized from the screen width. Multi-securities builds get the empty row,
     * and a missing list gives no icons.
     */
    protected LinearLayout createIconLayout() {
        Context context = getActivityContext();
        ACCInfo accInfo = ACCInfo.getInstance();
        final LinearLayout layout = new LinearLayout(context);

        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams) layout.getLayoutParams()).
                setMargins(0, 0, 0, 20);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        layout.setGravity(Gravity.CENTER);

        if(accInfo.isMultiSecurities())
        {
            return layout;
        }

        String[] iname = (String[])loginHelper.getSessionValue("ICON_LIST");

        if(iname!=null){
            LoginIcons.icons = new Drawable[iname.length];
            for(int i=0;i<iname.length;i++){
                LoginIcons.icons[i] = AppUtils.loadDrawable(context, iname[i]+".png");
            }
        }
        ImageView[] images = new ImageView[iname != null ? iname.length : 0];

        DisplayMetrics metric = new DisplayMetrics();
        loginHelper.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Three icons share the screen width minus 200 pixels; on a 1080-pixel screen each is
        // (1080 - 200) / 3 = 293 pixels square.
        int imgW = ((metric.widthPixels-200)/3);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imgW,imgW);
        layoutParams.setMargins(5, 0, 5, 0);
        for (int index = 0; index < images.length; index++)
        {
            images[index] = new ImageView(context);
            images[index].setLayoutParams(layoutParams);
            images[index].setImageDrawable(LoginIcons.icons[index]);
            layout.addView(images[index]);
            // Copied to a final local so each click handler keeps its own index.
            final int position = index;
            images[index].setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Positions 0 and 1 open the first and second OPEN_ACCOUNT_URL entries.
                    // Position 2 asks before opening the dialer. Any later icon does nothing.
                    switch (position) {

                        case 0:
                            AppUtils.openUrl(loginHelper.getActivity(), ((String[])loginHelper.getSessionValue("OPEN_ACCOUNT_URL"))[0]);
                            break;

                        case 1:
                            AppUtils.openUrl(loginHelper.getActivity(), ((String[])loginHelper.getSessionValue("OPEN_ACCOUNT_URL"))[1]);
                            break;

                        case 2:
                            AlertDialog.Builder builder = new AlertDialog.Builder(loginHelper.getActivity());
                            builder.setTitle("外撥確認");
                            builder.setMessage("確認是否撥打『服務專線』\n02-55501234");
                            builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // ACTION_DIAL only opens the dialer with the number filled in;
                                    // the user still places the call.
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0255501234"));

                                    loginHelper.getActivity().startActivity(intent);
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            builder.show();
                            break;
                    }
                }
            }
            );
        }
        return layout;
    }
}
