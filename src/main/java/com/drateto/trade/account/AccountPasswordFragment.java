/*
 * Collects the account's login password and a watch PIN typed twice, checks them, and stores the
 * PIN for one trading account in the local database. onCreate splits the INFO argument into the
 * action string and, except when adding, the single account being edited. onCreateView then loads
 * the account names, wires the action bar and calls initViews, which fills the spinner and sets
 * the PIN length. The right action-bar button runs submitForm, which validates the fields before
 * saveAccount inserts or updates the row and the screen goes back.
 */
package com.drateto.trade.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;

import com.drateto.finance.sqlite.DratetoDatabase;
import com.drateto.finance.sqlite.util.DebugLog;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.AppUtils;
import com.drateto.widget.dialog.DialogUtility;
import com.drateto.variable.object.GlobalConfig;

public class AccountPasswordFragment extends BaseFragment {

    private ViewGroup rootView;
    private EditText pwdEdit;
    private EditText watchPwdEdit;
    private EditText confirmPwdEdit;
    private Spinner accountSpinner;
    private ACCInfo accInfo;
    private UserGroup userGroup;
    /**
     * accountNames holds every account the user can pick; accountList is set only outside the add
     * action and holds the one account parsed from INFO.
     */
    private String[] accountNames, accountList;
    private String actionType;
    /**
     * Default PIN length. initViews may replace it from config before the input filters, the hint
     * and the minimum-length check in submitForm read it.
     */
    private int pinMaxLength = 4;
    /**
     * One Toast is reused by showToast, so a new message replaces the current text instead of
     * queuing another toast.
     */
    private Toast toast = null;

    private void setupActionBar(final View actionBar) {
        getActionBarCompat().setDisplayShowCustomEnabled(true);
        getActionBarCompat().setDisplayShowHomeEnabled(false);
        getActionBarCompat().setBackgroundDrawable(null);
        getActionBarCompat().setCustomView(actionBar);
        ((TextView) actionBar.findViewWithTag("Text")).setText(actionType);
        ((Button) actionBar.findViewWithTag("BtnLeft")).setText(languageProperties.getProperty("CANCEL", "取消"));

        if (GlobalConfig.buildNumber == 0) {
            actionBar.findViewWithTag("BtnLeft").setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
        }

        actionBar.findViewWithTag("BtnLeft").setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hostActivity.onBackPressed();
            }

        });

        ((Button) actionBar.findViewWithTag("BtnRight")).setText(languageProperties.getProperty("OK", "確認"));
        actionBar.findViewWithTag("BtnRight").setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitForm();
            }

        });
    }

    private void showToast(String message) {
        if (toast == null) {
            toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
        }
        toast.show();
    }

    /**
     * Looks up the account parsed from INFO in accountNames using unformatted strings, e.g.
     * accountNames {"A","B"} and accountList {"B"} gives 1. When adding, accountList is null, and
     * with no match it falls back to the spinner position.
     */
    private int getSelectedAccountIndex() {
        if (accountList != null && accountNames != null) {
            for (int i = 0; i < accountNames.length; i++) {
                if (accountNames[i].equals(accountList[0])) {
                    return i;
                }
            }
        }
        return accountSpinner.getSelectedItemPosition();
    }

    /**
     * Adding inserts a row with the account number, that account's stored login password and the
     * new PIN. Change and unlock both update the existing row with the new PIN and "0", the status
     * for which the manager list shows a change button rather than unlock.
     */
    private void saveAccount() {

        DratetoDatabase dratetoDatabase = new DratetoDatabase(hostActivity);
        boolean status;

        if (actionType.equals("新增交易登入帳號")) {
            status = dratetoDatabase.insertWatchAccount(accInfo.getUserId(),
                    userGroup.getAccount(accountSpinner.getSelectedItemPosition()).getAccountNo(),
                    userGroup.getAccount(accountSpinner.getSelectedItemPosition()).getPassword(), watchPwdEdit.getText().toString());
        } else {
            status = dratetoDatabase.updateWatchAccount(accInfo.getUserId(),
                    userGroup.getAccount(getSelectedAccountIndex()).getAccountNo(), watchPwdEdit.getText().toString(), "0");
        }

        // An actionType matching none of the three cases shows no toast at all.
        if (status) {
            switch (actionType) {
                case "新增交易登入帳號":
                    showToast("新增成功！");
                    break;
                case "解鎖交易登入帳號":
                    showToast("解鎖成功！");
                    break;
                case "變更手錶密碼":
                    showToast("變更成功！");
                    break;
            }
        } else {
            switch (actionType) {
                case "新增交易登入帳號":
                    showToast("新增失敗！");
                    break;
                case "解鎖交易登入帳號":
                    showToast("解鎖失敗！");
                    break;
                case "變更手錶密碼":
                    showToast("變更失敗！");
                    break;
            }
        }

    }

    /**
     * Joins the formatted names with commas and splits them again, giving one entry per name as
     * long as no formatted name contains a comma. An empty input yields a single empty string,
     * since splitting an empty string in Java returns it as the only element.
     */
    private String[] encodeAccountNames(String[] accountNames){
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < accountNames.length; i++) {
            if (builder.length() == 0) {
                builder.append(AppUtils.formatAccount(accountNames[i]));
            } else {
                builder.append(",").append(AppUtils.formatAccount(accountNames[i]));
            }
        }
        return builder.toString().split(",");
    }

    private void submitForm() {

        // With the LengthFilter set in initViews, both PIN fields must hold exactly pinMaxLength
        // characters (exactly 4 by default); the login password only has to be non-empty.
        if (pwdEdit.length() != 0 && watchPwdEdit.length() >= pinMaxLength && confirmPwdEdit.length() >= pinMaxLength) {
            // The typed login password must equal the stored password of the account chosen
            // through getSelectedAccountIndex.
            if (pwdEdit.getText().toString().equals(userGroup.getAccount(getSelectedAccountIndex()).getPassword())) {
                if (watchPwdEdit.getText().toString().equals(confirmPwdEdit.getText().toString())) {
                    // The screen goes back whatever the database returned; saveAccount's toast is
                    // the only sign of failure.
                    saveAccount();
                    hideKeyboard(hostActivity);
                    hostActivity.onBackPressed();
                } else {
                    DialogUtility.showSimpleAlertDialog(hostActivity, "兩組手錶密碼不相符，請重新輸入");
                }
            } else {
                DialogUtility.showSimpleAlertDialog(hostActivity, "登入密碼錯誤，請重新輸入");
            }
        } else {
            DialogUtility.showSimpleAlertDialog(hostActivity, "尚有資料未輸入完畢");
        }
    }

    /**
     * When nothing has focus, a new detached View is used, and its window token is null.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void initViews() {

        // Adding offers every account in an enabled spinner. Change and unlock show only the
        // parsed account, in a disabled spinner with white text.
        if (actionType.equals("新增交易登入帳號")) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(hostActivity, LayoutRes.watch_spinner_textview, encodeAccountNames(accountNames));
            adapter.setDropDownViewResource(LayoutRes.spinner_drop_textview);
            accountSpinner = (Spinner) rootView.findViewById(ViewIds.ID_spinner);
            accountSpinner.setAdapter(adapter);
        } else {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(hostActivity, LayoutRes.watch_spinner_textview, encodeAccountNames(accountList)) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    ((TextView) v.findViewById(ViewIds.text1)).setTextColor(Color.WHITE);
                    return v;
                }
            };
            adapter.setDropDownViewResource(LayoutRes.spinner_drop_textview);
            accountSpinner = (Spinner) rootView.findViewById(ViewIds.ID_spinner);
            accountSpinner.setAdapter(adapter);
            accountSpinner.setEnabled(false);
        }

        pwdEdit = (EditText) rootView.findViewById(ViewIds.ED_UserPW);
        watchPwdEdit = (EditText) rootView.findViewById(ViewIds.ED_WatchPW);
        confirmPwdEdit = (EditText) rootView.findViewById(ViewIds.ED_CWatchPW);

        // A PINCODE_MAX_LENGTH entry overrides the default with the first element of its String
        // array, parsed as an integer. A non-numeric value throws NumberFormatException. This must
        // run before the filters and hint below read pinMaxLength.
        if (TPLibAdapter.getInstance(hostActivity).config.containsKey("PINCODE_MAX_LENGTH")) {
            pinMaxLength = Integer.valueOf(((String[]) TPLibAdapter.getInstance(hostActivity).config.getValue("PINCODE_MAX_LENGTH"))[0]);
        }
        watchPwdEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(pinMaxLength)});
        watchPwdEdit.setHint("請輸入" + pinMaxLength + "位數字密碼");

        confirmPwdEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(pinMaxLength)});
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = getActivity();
        userGroup = UserGroup.getInstance();
        accInfo = ACCInfo.getInstance();

        // Without arguments or INFO, actionName stays empty and actionType stays null.
        String actionName = "";
        if (getArguments() != null) {
            actionName = getArguments().getString("INFO", "");
        }
        DebugLog.log(actionName);

        // INFO holds "action,account"
        if (!TextUtils.isEmpty(actionName)) {
            // For example, "解鎖交易登入帳號,123" gives actionType "解鎖交易登入帳號" and accountList {"123"}. The
            // add action arrives with a trailing comma, which split drops, so index 1 is never
            // read for it.
            actionType = actionName.split(",")[0];

            if (!actionType.equals("新增交易登入帳號")) {
                accountList = actionName.split(",")[1].split(",");
            }
        }

        // With no accounts, an error is shown and the screen goes back, and onCreateView then
        // returns null instead of building views.
        if (userGroup.getAccountList() == null) {
            DialogUtility.showSimpleAlertDialog(hostActivity, ACCInfo.translate("NO_ACCOUNT_ERROR_MESSAGE"));
            hostActivity.onBackPressed();
        }

    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (userGroup.getAccountList() == null) {
            return null;
        }
        LayoutInflater actionBarInflater = hostActivity.getLayoutInflater();
        rootView = (ViewGroup) actionBarInflater.inflate(LayoutRes.add_watch_account, null);

        View actionBar = actionBarInflater.inflate(LayoutRes.trade_actionbar_normal, container, false);

        // When getLogin7005 is true, all account numbers arrive as one comma-separated string on
        // the first account; otherwise the group's account list is used.
        if (accInfo.getLogin7005()) {
            accountNames = userGroup.getAccount(0).getAccountNo().split(",");
        } else {
            accountNames = userGroup.getAccountList();
        }

        // This reads actionType set in onCreate. initViews then needs accountNames from just above.
        setupActionBar(actionBar);

        initViews();

        setMenuVisibility(true);
        return rootView;
    }
}
