/*
 * Shows a settings screen for the offline push mode. It has a custom action bar with a back button
 * and a title, and a spinner offering off at position 0 and on at position 1. onAttach reads the
 * function name and id from config, and onCreateView builds the views, restores the saved choice
 * into the spinner and fills the descriptive labels. The spinner listener compares each selection
 * with the selectedIndex field. On a change it stores the new mode in two preference keys and
 * through DBUtility, then shows a toast. Most of this behaviour runs only when the function id is
 * "OfflinePushSetting".
 */
package com.drateto.function;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.DBUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.utility.PropertiesUtility;
import com.drateto.variable.utility.UICalculator;

public class OfflinePushSettingFragment extends BaseFragment {

    private Button backButton, rightButton;
    private TextView titleText;
    private String functionName, functionId;
    private View contentView = null, actionBarView = null;
    private Spinner modeSpinner;
    /**
     * Position of the chosen mode as a decimal string, "0" for off and "1" for on.
     * loadSelectedIndex overwrites it before the spinner's first selection callback, so the
     * default "1" survives only when the function id does not match.
     */
    private String selectedIndex = "1"; // index starts from 0
    /**
     * Set by the spinner listener and read by applyOfflinePushChange; false means the latest
     * selection equals the stored index, so nothing is written.
     */
    private boolean changed = false;
    private ArrayAdapter<String> adapter = null;
    private TextView promptView, descriptionLabel, descriptionView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        textProperties = PropertiesUtility.getTextProperties(activity);
        configProperties = PropertiesUtility.getConfigProperties(activity);

        // Both values come from the config held by BaseFragment; functionId decides whether the
        // adapter, the stored index and the labels are set up at all.
        functionName = this.config.getString("functionName");
        functionId = this.config.getString("functionID");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        actionBarView = inflater.inflate(Layouts.actionbar_normal, container, false);
        // The version-3 action bar replaces the one just inflated, so only one of the two is used.
        if (CommonInfo.layoutVersion == 3) {
            actionBarView = inflater.inflate(Layouts.actionbar_normal_v3, container, false);
        }

        backButton = (Button) actionBarView.findViewWithTag("BtnLeft");
        backButton.setText(textProperties.getProperty("BACK", ""));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        rightButton = (Button) actionBarView.findViewWithTag("BtnRight");
        rightButton.setVisibility(View.INVISIBLE);

        titleText = (TextView) actionBarView.findViewWithTag("Text");
        titleText.setTextColor(0xFFFFFFFF);
        titleText.setText(functionName);

        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionBarView);

        contentView = inflater.inflate(Layouts.fragment_system_setting_combine, container, false);
        contentView.setBackgroundColor(Color.BLACK);
        modeSpinner = (Spinner)contentView.findViewById(ViewIds.spinner1);
        adapter = createModeAdapter();
        adapter.setDropDownViewResource(Layouts.spinner_drop_textview);
        modeSpinner.setAdapter(adapter);
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Compared as strings, so position 1 matches "1". The first callback after
                // setSelection reports the restored position, which already equals selectedIndex,
                // so opening the screen causes no write and no toast. Only picking the other entry
                // sets changed.
                if (selectedIndex.equals(Integer.toString(position))) {
                    changed = false;
                } else {
                    changed = true;
                    selectedIndex = Integer.toString(position);
                }
                applyOfflinePushChange();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // loadSelectedIndex runs here, before the listener fires, so the field and the spinner
        // agree. For example, a stored "true" gives "1" and selects the on entry.
        modeSpinner.setSelection(Integer.parseInt(loadSelectedIndex()));
        bindTextViews();
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Builds the two-entry list in spinner order, off then on, so list positions line up with the
     * stored "0"/"1" index; for any other function id it returns null.
     */
    private ArrayAdapter<String> createModeAdapter() {
        adapter = null;
        if (functionId.equals("OfflinePushSetting")) {
            adapter = new ArrayAdapter<String>(activity,
                    Layouts.spinner_textview, new String[] {
                    textProperties.getProperty("OFFLINE_PUSH_OFF",""),
                    textProperties.getProperty("OFFLINE_PUSH_ON","")
            });
        }
        return adapter;
    }

    private String loadSelectedIndex() {
        if (functionId.equals("OfflinePushSetting")) {
            // Both keys must be present and non-empty, otherwise the mode falls back to "0", which
            // is off.
            if (PreferenceStore.read(activity, "offlinePushStatus") != null && !PreferenceStore.read(activity, "offlinePushStatus").equals("") &&
                    PreferenceStore.read(activity, "OfflinePushSetting") != null && !PreferenceStore.read(activity, "OfflinePushSetting").equals("")){
                if (PreferenceStore.read(activity, "OfflinePushSetting") != null && PreferenceStore.read(activity, "OfflinePushSetting").equals("")){
                    selectedIndex = PreferenceStore.read(activity, "offlinePushStatus");
                } else {
                    selectedIndex = PreferenceStore.read(activity, "OfflinePushSetting");
                }
                // The stored text is "true" or "false". "true" maps to index "1", and any other
                // text, such as "false", maps to "0".
                if (selectedIndex.equals("true")) {
                    selectedIndex = "1";
                } else {
                    selectedIndex = "0";
                }
            } else {
                selectedIndex = "0";
            }
        }
        return selectedIndex;
    }

    /**
     * Does nothing unless the last selection changed. It writes the same "true"/"false" value to
     * both preference keys, so a later loadSelectedIndex finds both non-empty. It also calls
     * clearAll on the DBUtility helper before inserting the value under functionId.
     */
    private void applyOfflinePushChange() {
        if (changed) {
            if (functionId.equals("OfflinePushSetting")) {
                DBUtility helpper = new DBUtility(activity);
                helpper.clearAll();

                if (selectedIndex.equals("1")) {
                    PreferenceStore.write(activity, "offlinePushStatus", "true");
                    PreferenceStore.write(activity, "OfflinePushSetting", "true");
                    helpper.insert(functionId, "true");
                } else {
                    PreferenceStore.write(activity, "offlinePushStatus", "false");
                    PreferenceStore.write(activity, "OfflinePushSetting", "false");
                    helpper.insert(functionId, "false");
                }
                // The toast text follows the new index, so it confirms the mode that was just
                // stored.
                if (selectedIndex.equals("1")) {
                    com.drateto.variable.utility.ToastUtility.makeText(activity, textProperties.getProperty("OFFLINE_PUSH_MODE_ON")).show();
                } else {
                    com.drateto.variable.utility.ToastUtility.makeText(activity, textProperties.getProperty("OFFLINE_PUSH_MODE_OFF")).show();
                }
            }
        }
    }

    private void bindTextViews() {
        if (functionId.equals("OfflinePushSetting")) {
            promptView = (TextView) contentView.findViewById(ViewIds.textView1);
            promptView.setTextColor(Color.WHITE);
            promptView.setPadding(5, 5, 5, 5);
            // The prompt is fitted to the full screen width, with 18 passed to getPixelSize for
            // the text size.
            UICalculator.setTextFitWidth(promptView, textProperties.getProperty("PLEASE_CHOICE_OFFLINE_PUSH_MODE", ""), (int) UICalculator.getScreenWidth(activity),UICalculator.getPixelSize(activity, 18));
            descriptionLabel = (TextView)contentView.findViewById(ViewIds.textView2);
            descriptionLabel.setTextColor(Color.WHITE);
            descriptionLabel.setPadding(5, 5, 5, 5);
            UICalculator.setTextFitWidth(descriptionLabel, textProperties.getProperty("DESCRIPTION", "") + ":", (int) UICalculator.getScreenWidth(activity), UICalculator.getPixelSize(activity, 18));
            descriptionView = (TextView) contentView.findViewById(ViewIds.textView3);
            // The two full-width spaces indent the first line of the description.
            descriptionView.setText("　　" + textProperties.getProperty("SYSTEM_SETTING_OFFLINE_PUSH_MODE_DESCRIPTION",""));
            descriptionView.setTextColor(Color.WHITE);
            descriptionView.setPadding(5, 5, 5, 5);
            descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        }
    }

}
