/*
 * Lets the user pick one of three charge options, shows the texts for that option and then hands
 * off to server selection. onAttachActivity must run before onCreateView, because it loads the
 * saved option (default "0"), the text properties and the scaled padding and text size that the
 * view code uses. When no server is selected yet, onCreateView applies the saved option and
 * requests server login at once, with no view. Otherwise the spinner updates the option and its
 * texts. The OK button commits the option to LoginChecker, PushManager and PreferenceStore before
 * the same login request, and Cancel or Back asks to exit the process.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.drateto.variable.object.PushManager;

import com.drateto.function.clipboard.CopyLongClickListener;
import com.drateto.loginflow.LoginChecker;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.CenteredArrayAdapter;
import com.drateto.widget.dialog.DialogHelper;

public class ChargeFragment extends BaseFragment {

    private TextView titleView;
    private Spinner chargeSpinner;
    private TextView hintView;
    private TextView descriptionView;
    private TextView methodView;
    private TextView pushView;
    /**
     * Padding and text size in pixels, scaled once in onAttachActivity from 5 and 18 units and
     * reused for every styled view.
     */
    private int padding;
    private int textSize;

    /**
     * Selected option as a decimal string from "0" to "2", equal to the spinner position; it is
     * read from the "charge" preference and written back only by the OK button.
     */
    private String chargeOption;
    private View rootView = null;
    private View actionBarView = null;

    /**
     * Looks up and restyles the three text views on each call, so rootView must already be
     * inflated; it is called only from onCreateView and the spinner listener. An option other than
     * "0", "1" or "2" restyles the views but leaves their texts as they were.
     */
    private void updateChargeOption(String option) {

        descriptionView = (TextView) rootView.findViewById(IdRes.textView2);
        descriptionView.setTextColor(Color.WHITE);
        descriptionView.setPadding(padding, padding, padding, padding);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        methodView = (TextView) rootView.findViewById(IdRes.textView3);
        methodView.setTextColor(Color.WHITE);
        methodView.setPadding(padding, padding, padding, padding);
        methodView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        pushView = (TextView) rootView.findViewById(IdRes.textView4);
        pushView.setTextColor(Color.WHITE);
        pushView.setPadding(padding, padding, padding, padding);
        pushView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // Option "0" has no method text, so that view is removed from layout; the other two
        // options show it again and fill it from their own properties.
        if (option.equals("0")) {
            descriptionView.setText(textProperties.getProperty("INTERNET_DESCRIPTION"));
            methodView.setVisibility(View.GONE);

            pushView.setText(textProperties.getProperty("OFFLINE_PUSH_SERVICE_DESCRIPTION"));
        } else if (option.equals("1")) {
            descriptionView.setText(textProperties.getProperty("CHT_DESCRIPTION"));
            methodView.setVisibility(View.VISIBLE);
            methodView.setText(textProperties.getProperty("CHT_METHOD"));

            pushView.setText(textProperties.getProperty("OFFLINE_PUSH_SERVICE_DESCRIPTION"));
        } else if (option.equals("2")) {
            descriptionView.setText(textProperties.getProperty("FET_DESCRIPTION"));
            methodView.setVisibility(View.VISIBLE);
            methodView.setText(textProperties.getProperty("FET_METHOD"));

            pushView.setText(textProperties.getProperty("OFFLINE_PUSH_SERVICE_DESCRIPTION"));
        }
        // postInvalidate queues a redraw, so the call works from any thread.
        methodView.postInvalidate();
        descriptionView.postInvalidate();
        pushView.postInvalidate();
    }

    /**
     * Builds a nested request for the host: FunctionType "LoginManager" with event "GetServer",
     * plus a Config bundle whose "Back" flag is false. What happens next is up to
     * host.doFunctionEvent.
     */
    private void requestServerLogin() {
        Bundle managerFunction = new Bundle();
        Bundle config = new Bundle();
        config.putBoolean("Back", false);

        managerFunction.putBundle("Config", config);
        managerFunction.putString("FunctionType", "LoginManager");
        managerFunction.putString("FunctionEvent", "GetServer");

        host.doFunctionEvent(managerFunction);
    }

    @Override
    public void onAttachActivity(Activity activity) {
        super.onAttachActivity(activity);

        // A missing preference falls back to "0", the first spinner entry, so later parsing always
        // has a value.
        chargeOption = PreferenceStore.getString(activity, "charge");
        if (chargeOption == null) {
            chargeOption = "0";
        }
        textProperties = PropertyLoader.loadProperties(activity);
        configProperties = PropertyLoader.loadConfig(activity);
        padding = (int) ViewUtil.getScaledSize(activity, 5);
        textSize = (int) ViewUtil.getScaledSize(activity, 18);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // no server selected yet: apply the saved charge and go straight to server selection
        if (!LoginChecker.isServerSelected(activity)) {
            // Returning null means this fragment shows no layout of its own and control goes
            // straight to the login request. Here the stored string is parsed with no fallback;
            // only the OK handler catches NumberFormatException.
            LoginChecker.setCharge(Integer.parseInt(chargeOption));
            requestServerLogin();
            return null;
        }

        actionBarView = inflater.inflate(LayoutRes.actionbar_normal, container, false);

        // For build 3 the first inflation is discarded and the v3 action bar layout is used
        // instead.
        if (GlobalConfig.buildNumber == 3){
            actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v3, container, false);
        }
        actionBarView.setBackgroundResource(DrawableRes.bg_title_charge);

        // Both action bar layouts are searched by tag ("Text", "BtnLeft", "BtnRight"), so each
        // layout must carry these tags.
        titleView = (TextView) actionBarView.findViewWithTag("Text");
        titleView.setTextColor(Color.WHITE);

        titleView.setText(textProperties.getProperty("CHARGE_TITLE", ""));

        titleView.setOnLongClickListener(new CopyLongClickListener(activity));
        Button leftButton = (Button) actionBarView.findViewWithTag("BtnLeft");
        // INVISIBLE rather than GONE keeps the side buttons' space, so the title stays where the
        // layout puts it.
        leftButton.setVisibility(View.INVISIBLE);

        Button rightButton = (Button) actionBarView.findViewWithTag("BtnRight");
        rightButton.setVisibility(View.INVISIBLE);

        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayShowTitle(false);
        getActionBar().setTitleView(null);
        getActionBar().setCustomView(actionBarView);


        rootView = inflater.inflate(LayoutRes.fragment_charge, container, false);

        rootView.setBackgroundColor(Color.BLACK);


        chargeSpinner = (Spinner) rootView.findViewById(IdRes.spinner1);

        // The order of entries must match the option codes, because the listener stores the
        // position as the option: position 0 is "0" (INTERNET), 1 is "1", 2 is "2".
        String[] items = new String[3];
        items[0] = textProperties.getProperty("INTERNET");
        items[1] = textProperties.getProperty("CHT_INTERNET");
        items[2] = textProperties.getProperty("FET_INTERNET");

        CenteredArrayAdapter adapter2 = new CenteredArrayAdapter(activity, items);
        adapter2.setTextSize(textSize);
        adapter2.setTextColor(Color.WHITE);
        adapter2.setGravity(Gravity.CENTER);
        chargeSpinner.setAdapter(adapter2);
        chargeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For example, picking the third entry gives position 2, stores "2" and shows the
                // FET_DESCRIPTION and FET_METHOD texts.
                chargeOption = Integer.toString(position);
                updateChargeOption(Integer.toString(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
        // The listener is attached before this call, so the restored selection is reported through
        // it like a user choice.
        chargeSpinner.setSelection(Integer.valueOf(chargeOption));

        hintView = (TextView) rootView.findViewById(IdRes.textView1);
        hintView.setTextColor(Color.WHITE);
        hintView.setPadding(padding, padding, padding, padding);

        int width = (int) ViewUtil.getScreenWidth(activity);

        ViewUtil.setWrappedText(hintView, textProperties.getProperty("PLEASE_CHOICE_CHARGE"), width, textSize);
        // Fills the texts at once rather than waiting for the spinner callback.
        updateChargeOption(chargeOption);

        LinearLayout mBottomLayout = (LinearLayout) rootView.findViewById(IdRes.buttonGroup);
        mBottomLayout.setVisibility(View.VISIBLE);

        Button mOkButton = (Button) rootView.findViewById(IdRes.ok);
        mOkButton.setText(textProperties.getProperty("CHARGE_CONNECT", "Connect"));
        mOkButton.setContentDescription("確定連線");
        mOkButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parses the option and applies the same value to LoginChecker and PushManager; a
                // non-numeric value sets both to 0. The value saved is read back from
                // LoginChecker, so the preference holds what LoginChecker reports. For example,
                // "1" saves "1" and then requests server login.
                PushManager pushManager = PushManager.getInstance();
                try {
                    int charge = Integer.parseInt(chargeOption);
                    LoginChecker.setCharge(charge);
                    pushManager.setChargeOption(charge);
                } catch (NumberFormatException e) {
                    LoginChecker.setCharge(0);
                    pushManager.setChargeOption(0);
                }
                PreferenceStore.putString(activity, "charge", Integer.toString(LoginChecker.getCharge()));

                requestServerLogin();
            }
        });

        Button mCancelButton = (Button) rootView.findViewById(IdRes.cancel);
        mCancelButton.setText(textProperties.getProperty("EXIT_PROGRAM", "Exit"));
        mCancelButton.setContentDescription("離開系統");
        mCancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirmation with id -999; confirming finishes the activity and then ends the
                // whole process with System.exit(0).
                DialogHelper.showConfirm(activity, -999, textProperties.getProperty("MSG_NOTIFICATION")
                        , textProperties.getProperty("THANK_USE_SYSTEM"), textProperties.getProperty("EXIT_PROGRAM")
                        , new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.finish();
                                System.exit(0);
                            }

                        }, false).show();
            }
        });


        return rootView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back shows the same exit confirmation as the Cancel button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DialogHelper.showConfirm(activity, -999, textProperties.getProperty("MSG_NOTIFICATION"), textProperties.getProperty("THANK_USE_SYSTEM"), textProperties.getProperty("EXIT_PROGRAM")
                    , new DialogInterface.OnClickListener() {


                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.finish();
                            System.exit(0);
                        }
                    }, false).show();
        }
        // Returns true for every key, not only Back, so this fragment consumes all key-down events
        // it receives.
        return true;
    }

}
