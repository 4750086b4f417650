/*
 * Shows the mobile number tied to the current login and offers two buttons, one to remove the
 * mobile authorization and one to change or add the number, plus a short description. onAttach
 * loads the text and config properties and reads functionName, so it has to run before
 * onCreateView, which uses them for labels and for the change-number event. The view is built in
 * onCreateView: each label is fitted to a fraction of the screen width, and each click packs a
 * Bundle and hands it to host.doFunctionEvent. Key callbacks registered with KeyEventHub under
 * indexes 1 and 2 move focus between the two buttons.
 */
package com.drateto.function;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drateto.skin.theme.color.ThemeColors;
import com.drateto.function.object.ActionCallback;
import com.drateto.function.object.AppState;
import com.drateto.function.util.GroupUtil;
import com.drateto.loginflow.LoginHelper;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoButton;

public class MobileAuthorizeSettingFragment extends BaseFragment {
    private View rootView = null;
    private TextView mobileNumberTitle, phoneNumberView;
    private DratetoButton leftButton, rightButton;
    private TextView descriptionTitle, descriptionContent;

    /**
     * Unscaled sizes set by initTextSizes; each passes through ViewUtil.getScaledSize before it is
     * applied to a view.
     */
    private int buttonTextSize, contentTextSize;
    /**
     * Read from the config bundle in onAttach and forwarded as the title of the change-number
     * event.
     */
    private String functionName;
    private int titleTextSize, descriptionTitleTextSize;

    /**
     * Called first in onCreateView so that every size is set before the first setAutoText call
     * uses it.
     */
    private void initTextSizes() {
        buttonTextSize = 14;
        titleTextSize = 12;
        contentTextSize = 10;
        descriptionTitleTextSize = 12;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().hide();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        textProperties = PropertyLoader.getTextProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);
        // Must be set before the right button can be clicked, because its listener copies this
        // value into the outgoing Config bundle.
        functionName = config.getString("functionName");
        config.getString("functionID");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hidden again here as well as in onCreate, so the bar is also hidden each time the view
        // is rebuilt.
        getActionBar().hide();
        initTextSizes();
        rootView = inflater.inflate(LayoutIds.tv_fragment_mobile_authorize_setting, container, false);
        rootView.setBackgroundColor(ColorUtil.getColor(ThemeColors.backgroundColor));

        //MobileNumberTitle
        mobileNumberTitle = (TextView) rootView.findViewById(IdRes.mobile_authorize_setting_title);
        // setAutoText takes the text, a width limit and a scaled size; on a 1080 px wide screen
        // the title is limited to 1080 / 4 = 270 px.
        ViewUtil.setAutoText(mobileNumberTitle, textProperties.getProperty("MOBILE_NO"),
                (int) (ViewUtil.getScreenWidth(activity) / 4f), ViewUtil.getScaledSize(activity, titleTextSize));
        mobileNumberTitle.setTextColor(ColorUtil.getColor(ThemeColors.textColor));

        //MobileNumber
        phoneNumberView = (TextView) rootView.findViewById(IdRes.mobile_authorize_phone_number);
        // The number comes from LoginHelper, is limited to a third of the screen width, and uses a
        // literal size of 12 rather than one of the size fields.
        ViewUtil.setAutoText(phoneNumberView, LoginHelper.getMobileNumber(), (int) (ViewUtil.getScreenWidth(activity) / 3f),
                ViewUtil.getScaledSize(activity, 12));
        phoneNumberView.setTextColor(ColorUtil.getColor(ThemeColors.textColor));

        leftButton = (DratetoButton) rootView.findViewById(IdRes.mobile_authorize_setting_left_button);
        ViewUtil.setAutoText(leftButton, textProperties.getProperty("DEL_MOBILE_AUTHORIZE"),
                (int) (ViewUtil.getScreenWidth(activity) / 2f), ViewUtil.getScaledSize(activity, buttonTextSize));
        leftButton.setBackgroundResource(DrawableRes.tv_mobile_vertify_btn);
        leftButton.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removal clears the stored authorization first and then saves the fixed code with
                // null extras, so both steps finish before any follow-up screen opens.
                LoginHelper.clearMobileAuthorize(activity);
                GroupUtil.saveAuthorizeCode(activity, "00000000000000", null, null);
                // Unless GlobalConfig.retryCount is 100001, removal is followed by the
                // TVRuleConfirm event, whose Config carries the PRECAUTION text as its title and
                // Back set to false.
                if (GlobalConfig.retryCount != 100001) {
                    Bundle config = new Bundle();
                    config.putString("functionName", textProperties.getProperty("PRECAUTION", ""));
                    config.putBoolean("Back", false);
                    Bundle args = new Bundle();
                    args.putBundle("Config", config);
                    args.putString("FunctionType", "EventManager");
                    args.putString("FunctionEvent", "TVRuleConfirm");
                    host.doFunctionEvent(args);
                }
            }
        });

        rightButton = (DratetoButton) rootView.findViewById(IdRes.mobile_authorize_setting_right_button);
        ViewUtil.setAutoText(rightButton, textProperties.getProperty("CHANGE_MOBILE_NO"),
                (int) (ViewUtil.getScreenWidth(activity) / 2f), ViewUtil.getScaledSize(activity, buttonTextSize));
        rightButton.setBackgroundResource(DrawableRes.tv_change_number_right_btn);
        rightButton.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared flag is set before the event is dispatched, so it is already in place
                // when the change-number function starts.
                AppState.changeMobileNumber = true;
                Bundle iBundle = new Bundle();
                iBundle.putString("FunctionType", "EventManager");
                iBundle.putString("FunctionEvent", "TvMobileAuthorizeChangeNumber");
                Bundle config = new Bundle();
                config.putString("functionName", functionName);
                iBundle.putBundle("Config", config);
                host.doFunctionEvent(iBundle);
            }
        });

        // The label chosen here overrides the one set at creation: with no number the remove
        // button is disabled and the right button asks to authorize a number, otherwise both
        // buttons work and the right one keeps the change label.
        if (phoneNumberView.getText().equals("")){    // no mobile number yet
            leftButton.setEnabled(false);
            ViewUtil.setAutoText(rightButton, textProperties.getProperty("AUTHORIZE_MOBILE_NO"),
                    (int) (ViewUtil.getScreenWidth(activity) / 2f), ViewUtil.getScaledSize(activity, buttonTextSize));
        } else {
            leftButton.setEnabled(true);
            ViewUtil.setAutoText(rightButton, textProperties.getProperty("CHANGE_MOBILE_NO"),
                    (int) (ViewUtil.getScreenWidth(activity) / 2f), ViewUtil.getScaledSize(activity, buttonTextSize));
        }

        //DescriptionTitle
        descriptionTitle = (TextView) rootView.findViewById(IdRes.mobile_authorize_setting_description_title);
        descriptionTitle.setText(textProperties.getProperty("DESCRIPTION"));
        // Replaces the text set on the line above with the same property plus a trailing colon,
        // fitted to a quarter of the screen width.
        ViewUtil.setAutoText(descriptionTitle, textProperties.getProperty("DESCRIPTION") + ":",
                (int) (ViewUtil.getScreenWidth(activity) / 4f), ViewUtil.getScaledSize(activity, descriptionTitleTextSize));
        descriptionTitle.setTextColor(Color.WHITE);

        descriptionContent = (TextView) rootView.findViewById(IdRes.mobile_authorize_setting_description_content);
        // Called with empty text and the full screen width only to apply the scaled size; the real
        // content is set on the next line.
        ViewUtil.setAutoText(descriptionContent, "",
                (int) (ViewUtil.getScreenWidth(activity)), ViewUtil.getScaledSize(activity, contentTextSize));
        // Each item is indented with two full-width spaces and the two items are separated by a
        // newline.
        descriptionContent.setText("　　" + textProperties.getProperty("MOBILE_AUTHORIZE_DESCRIPTION_ITEM1") +
                "\n　　" + textProperties.getProperty("MOBILE_AUTHORIZE_DESCRIPTION_ITEM2"));
        descriptionContent.setTextColor(Color.WHITE);

        // Auto refresh is turned on unless GlobalConfig.retryCount is 100015.
        if (GlobalConfig.retryCount != 100015) {
            setAutoRefresh(true);
        }
        // 1: left button, 2: right button
        KeyEventHub.setCallback(1, setMyActionCallback(1));
        KeyEventHub.setCallback(2, setMyActionCallback(2));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed and passed to the activity; every other key goes to the base
                // class.
                activity.onBackPressed();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Returns a callback for index 1 or 2 and null for any other value. For both buttons, onFocus
     * makes the button focusable and requests focus, and onBlur makes it unfocusable, so only the
     * button that currently holds focus can be reached by key navigation.
     */
    private ActionCallback setMyActionCallback(final int direction) {
        ActionCallback call = null;
        switch (direction) {
            case 1:
                call = new ActionCallback() {
                    @Override
                    public void onEnter() {
                    }

                    @Override
                    public void onBlur() {
                        // Taking focusability away keeps the button out of focus search until
                        // onFocus or onReturn restores it.
                        leftButton.setFocusable(false);
                    }

                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onReturn() {
                        // Coming back to this index restores focus to the left button, as onFocus
                        // does; for the right button onReturn does nothing.
                        leftButton.setFocusable(true);
                        leftButton.requestFocus();
                    }

                    @Override
                    public void onFocus() {
                        leftButton.setFocusable(true);
                        leftButton.requestFocus();
                    }

                    @Override
                    public void onExit() {

                    }
                };
                break;

            case 2:
                call = new ActionCallback() {
                    @Override
                    public void onEnter() {
                    }

                    @Override
                    public void onBlur() {
                        rightButton.setFocusable(false);
                    }

                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onReturn() {

                    }

                    @Override
                    public void onFocus() {
                        rightButton.setFocusable(true);
                        rightButton.requestFocus();
                    }

                    @Override
                    public void onExit() {

                    }
                };
                break;
        }
        return call;
    }
}
