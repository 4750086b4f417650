/*
 * Lets the user choose manual or automatic widget refresh and, for automatic mode, an interval in
 * seconds. onCreate loads both values from PreferenceStore, onCreateView builds an action bar with
 * back and save buttons plus a body with a mode spinner, a seconds field that is visible only in
 * automatic mode, and description text. Spinner changes and typing set dirty, and a stored save
 * clears it. Back with dirty set raises a confirm dialog through messageHandler, and confirming
 * saves first. The rate is stored in milliseconds but shown and entered in seconds.
 */
package com.drateto.function;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.drateto.variable.object.GlobalConfig;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.dialog.DialogHelper;
import com.drateto.widget.DratetoEditText;
import com.drateto.function.util.FunctionUtil;

public class WidgetSettingFragment extends BaseFragment {

    /**
     * Action bar custom view holding the back and save buttons and the title; the returned content
     * view is a separate layout.
     */
    private View rootView = null;
    /**
     * Kept so dismissProgress can close it and drop the reference.
     */
    private ProgressDialog progressDialog = null;

    /** Setting Variable **/

    private boolean manualRefresh = true;

    /**
     * Interval in seconds shown in the field; loadSettings replaces the default of 30 with the
     * stored value.
     */
    private int refreshSeconds = 30;

    /** UI Controller **/

    private LinearLayout intervalLayout;

    /**
     * Null until onCreateView runs, which is why saveSettings checks it before reading.
     */
    private DratetoEditText secondsInput;

    private Button backButton, saveButton;

    private TextView titleText;

    /** Basic Variable **/

    private boolean dirty;

    /**
     * Starts false so the spinner's first selection callback, caused by the initial setSelection,
     * only flips it and leaves dirty and manualRefresh alone.
     */
    private boolean spinnerReady;

    /** Handler **/

    private Handler messageHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // what 0 shows msg.obj in a message dialog, using an empty string when obj is null; 2
            // shows the confirm dialog; other values return false as unhandled.
            switch (msg.what) {
                case 0:
                    DialogHelper.createMessageDialog(activity, msg.obj != null ? msg.obj
                            .toString() : "").show();
                    break;
                case 2:
                    // Confirm saves and leaves the screen once the save succeeds. Cancel only closes the dialog and
                    // keeps the edits on screen.
                    DialogHelper.createAlertDialog(activity, android.R.drawable.ic_dialog_alert,
                            textProperties.getProperty("MSG_NOTIFICATION", ""),
                            msg.obj != null ? msg.obj.toString() : "",
                            textProperties.getProperty("CONFIRM", ""),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    saveSettings();
                                    // saveSettings clears dirty only when it stores the values; a
                                    // rejected interval leaves dirty set, so the screen stays and
                                    // the range message dialog appears.
                                    if (!dirty)
                                        activity.onBackPressed();
                                }
                            }, textProperties.getProperty("CANCEL", ""),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                    break;
                default:
                    return false;
            }
            return true;
        }
    });

    public WidgetSettingFragment() {
        new Handler() {

            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case 22:
                        dismissProgress();
                        String inputData[] = (String[]) msg.obj;
                        LayoutInflater inflater = LayoutInflater.from(activity);
                        View view = inflater.inflate(LayoutIds.dialog_custom_progress, null);

                        TextView tv = (TextView) view.findViewById(IdRes.progressTitle);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
                        tv.setText(inputData[1]);
                        progressDialog = new ProgressDialog(activity);
                        Window w = progressDialog.getWindow();
                        synchronized (progressDialog) {
                            progressDialog.show();
                            try {
                                progressDialog.setCancelable(inputData[0] != null
                                                && inputData[0].equals("Y")
                                );
                                w.getDecorView().getLayoutParams().width = ViewGroup.LayoutParams.FILL_PARENT;
                                w.getDecorView().getLayoutParams().height = ViewGroup.LayoutParams.FILL_PARENT;
                                w.getWindowManager().updateViewLayout(w.getDecorView(),
                                        w.getDecorView().getLayoutParams());
                                if (progressDialog != null) {
                                    progressDialog.setContentView(view,
                                            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                                    ViewGroup.LayoutParams.FILL_PARENT));
                                }
                            } catch (Exception e) {
                                dismissProgress();
                            }
                        }
                        break;
                }
            }
        };
    }

    /** Operation Function **/

    private void loadSettings() {
        // The stored rate is in milliseconds and is cut to whole seconds by integer division:
        // "45000" and "45500" both give 45. With no stored value the interval is 30.
        String wigetRefreashSecondJR = PreferenceStore.getValue(activity, "WidgetRefreshRate");
        if (wigetRefreashSecondJR == null)
            refreshSeconds = 30;
        else
            refreshSeconds = Integer.parseInt(wigetRefreashSecondJR) / 1000;

        // A missing value means manual; any stored value other than "Y" means automatic.
        String manualRefreshStr = PreferenceStore.getValue(activity, "WidgetManualRefresh");

        if (manualRefreshStr == null)
            manualRefresh = true;
        else
            manualRefresh = manualRefreshStr.equals("Y");
    }

    /**
     * Checks the field, then stores both settings, shows a completion toast and clears dirty; an
     * out-of-range interval in automatic mode stores nothing and shows the range message instead.
     */
    private void saveSettings() {
        int refreshSecond = -1;
        // An empty or unparsable field counts as 0, which the range check rejects in auto mode.
        if (secondsInput != null && secondsInput.getText().length() > 0) {
            try {
                // InputType limits the field to digits, but a value too large for int, such as
                // "99999999999", still throws and becomes 0.
                refreshSecond = Integer.parseInt(secondsInput.getText().toString());
            } catch (NumberFormatException e) {
                refreshSecond = 0;
            }
        } else
            refreshSecond = 0;


        // Automatic mode accepts 10 to 120 seconds inclusive: 5 or 121 are rejected, while 10 and
        // 120 pass.
        if ((false == manualRefresh) && (refreshSecond < 10 || refreshSecond > 120)) {
            Message msg = new Message();
            msg.what = 0;
            msg.obj = textProperties.getProperty("WIDGET_UPDATE_DESCRIPTION", "");
            messageHandler.sendMessage(msg);
        } else {
            // Manual mode ignores the field and always stores 30 seconds.
            refreshSecond = (true == manualRefresh) ? 30 : refreshSecond;

            // Seconds are turned into milliseconds for storage: 60 becomes "60000", the format
            // loadSettings divides by 1000.
            PreferenceStore.setValue(activity, "WidgetRefreshRate", Integer.toString(refreshSecond * 1000));
            PreferenceStore.setValue(activity, "WidgetManualRefresh", manualRefresh ? "Y" : "N");
            dirty = false;

            ToastUtil.makeToast(activity, textProperties.getProperty("WIDGET_UPDATE_CYCLE_COMPLETE", "")).show();
        }
    }

    /** Life-Circle **/

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The properties must be loaded before onCreateView, which reads textProperties for every
        // label.
        textProperties = PropertyLoader.loadTextProperties(activity);
        configProperties = PropertyLoader.loadConfigProperties(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Settings are loaded before the views are built, so the spinner and field start from
        // stored values.
        loadSettings();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.actionbar_normal, container, false);

        // With buildNumber 3 the v3 layout replaces the one just inflated; both are searched with
        // the same view tags below.
        if (GlobalConfig.buildNumber == 3) {
            rootView = inflater.inflate(LayoutIds.actionbar_normal_v3, container, false);
        }

        backButton = (Button) rootView.findViewWithTag("BtnLeft");
        backButton.setText(textProperties.getProperty("BACK", ""));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without unsaved changes back leaves at once; otherwise message 2 asks for
                // confirmation first.
                if (dirty) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = textProperties.getProperty("CONFIRM_ADD_CUSTOMER", "");
                    messageHandler.sendMessage(msg);
                } else
                    activity.onBackPressed();
            }
        });

        saveButton = (Button) rootView.findViewWithTag("BtnRight");
        saveButton.setText(textProperties.getProperty("SAVE", ""));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save stays on the screen; only the confirm path of the back dialog leaves after
                // a stored save.
                saveSettings();
            }
        });

        titleText = (TextView) rootView.findViewWithTag("Text");
        titleText.setTextColor(Color.WHITE);
        titleText.setText(textProperties.getProperty("WIDGET_UPDATE_SETTING_TITLE", ""));


        // The inflated bar becomes the action bar's custom view, with no home icon and no
        // background drawable.
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(rootView);

        // The body is built in code as a vertical black layout filling its parent.
        LinearLayout parentView = new LinearLayout(activity);
        parentView.setOrientation(LinearLayout.VERTICAL);
        parentView.setBackgroundColor(Color.BLACK);
        parentView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

        TextView decription = new TextView(activity);
        decription.setTextColor(Color.WHITE);
        ViewUtil.setAutoText(decription,
				textProperties.getProperty("PLEASE_CHOICE_WIDGET_UPDATE_MODE", ""),
				(int) ViewUtil.getScreenWidth(activity),
				ViewUtil.getTextSize(activity, 18));
        parentView.addView(decription);

        // The order matters: index 0 is manual and index 1 is automatic, which the spinner
        // listener and initial selection depend on.
        String array[] = new String[2];

        array[0] = textProperties.getProperty("WIDGET_MANUAL_UPDATE_MODE", "");
        array[1] = textProperties.getProperty("WIDGET_AUTO_UPDATE_MODE", "");

        ArrayAdapter<String> typeAdapter = null;


        // Tablets use the pad variants of the spinner item and drop-down layouts.
        if (FunctionUtil.isTablet(activity)) {
            typeAdapter = new ArrayAdapter<String>(activity, LayoutIds.spinner_textview_pad, array);
            typeAdapter.setDropDownViewResource(LayoutIds.spinner_drop_textview_pad);
        } else {
            typeAdapter = new ArrayAdapter<String>(activity, LayoutIds.spinner_textview, array);
            typeAdapter.setDropDownViewResource(LayoutIds.spinner_drop_textview);
        }



        Spinner typeSpinner = new Spinner(activity);
        typeSpinner.setAdapter(typeAdapter);

        // The initial selection follows the loaded mode and triggers the one callback that
        // spinnerReady skips.
        if (true == manualRefresh)
            typeSpinner.setSelection(0);
        else
            typeSpinner.setSelection(1);


        // The first selection callback comes from the initial setSelection and is skipped.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A real change marks the screen dirty, stores the chosen mode and shows the
                // interval row only for automatic mode.
                if (true == spinnerReady) {
                    dirty = true;
                    manualRefresh = (position == 0) ? true : false;
                    if (true == manualRefresh)
                        intervalLayout.setVisibility(View.GONE);
                    else
                        intervalLayout.setVisibility(View.VISIBLE);
                } else
                    spinnerReady = true;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        parentView.addView(typeSpinner);

        // Initial visibility follows the loaded mode, matching what the spinner listener sets on
        // later changes.
        intervalLayout = new LinearLayout(activity);
        intervalLayout.setOrientation(LinearLayout.VERTICAL);
        if (true == manualRefresh)
            intervalLayout.setVisibility(View.GONE);
        else
            intervalLayout.setVisibility(View.VISIBLE);

        // The row reads label, input, unit from left to right, in the order the views are added
        // below.
        LinearLayout secondLayout = new LinearLayout(activity);
        secondLayout.setOrientation(LinearLayout.HORIZONTAL);
        TextView secondsText = new TextView(activity);
        secondsText.setTextColor(Color.WHITE);
        ViewUtil.setAutoText(secondsText,
				textProperties.getProperty("WIDGET_UPDATE_SECOND", ""),
				(int) (ViewUtil.getScreenWidth(activity) / 3.0F),
				ViewUtil.getTextSize(activity, 18));

        TextView secondText = new TextView(activity);
        secondText.setTextColor(Color.WHITE);
        ViewUtil.setAutoText(secondText,
				textProperties.getProperty("SECOND", ""),
				(int) (ViewUtil.getScreenWidth(activity) / 3.0F),
				ViewUtil.getTextSize(activity, 18));

        // add input blank
        secondsInput = new DratetoEditText(activity);
        secondsInput.setSingleLine();
        // The text is set before the watcher is added, so filling in the loaded interval does not
        // mark the screen dirty.
        secondsInput.setText(Integer.toString(refreshSeconds));
        secondsInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        secondsInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit, even one that restores the original value, marks the screen dirty.
                dirty = true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        secondsInput.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout.LayoutParams rowParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

        secondLayout.addView(secondsText);
        secondLayout.addView(secondsInput, rowParams);
        secondLayout.addView(secondText);

        intervalLayout.addView(secondLayout);

        // Red text under the seconds row, shown and hidden with the rest of intervalLayout.
        TextView descriptionText = new TextView(activity);
        descriptionText.setTextColor(Color.RED);
        ViewUtil.setAutoText(descriptionText,
				textProperties.getProperty("WIDGET_UPDATE_CYCLE_DESCRIPTION", ""),
				(int) ViewUtil.getScreenWidth(activity),
				ViewUtil.getTextSize(activity, 18));
        intervalLayout.addView(descriptionText);

        parentView.addView(intervalLayout);


        TextView decriptionLabelText = new TextView(activity);
        decriptionLabelText.setTextColor(Color.WHITE);
        ViewUtil.setAutoText(decriptionLabelText,
				textProperties.getProperty("DESCRIPTION", "") + ":",
				(int) (ViewUtil.getScreenWidth(activity) / 3.0F),
				ViewUtil.getTextSize(activity, 18));

        TextView decriptionText = new TextView(activity);
        decriptionText.setTextColor(Color.WHITE);
        decriptionText.setTextSize(ViewUtil.getTextSize(activity, 14));
        // Two ideographic spaces indent the first line of the description.
        decriptionText.setText("　　" + textProperties.getProperty("WIDGET_UPDATE_DESCRIPTION", ""));
        decriptionText.setGravity(Gravity.TOP);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        params.weight = 1;

        parentView.addView(decriptionLabelText);
        parentView.addView(decriptionText);

        // The content view is the code-built layout, while rootView sits in the action bar.
        return parentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /** Useful Function **/
    public void dismissProgress() {
        // The null check and reset let this be called again without effect once the dialog is
        // gone.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
