/*
 * Lets the user choose the automatic logout time from a spinner. onCreate loads a PreferenceStore,
 * reads the stored option index (falling back to TradeSession's current value) and resolves pixel
 * text sizes. onCreateView sets a custom action bar with a back button, fills the spinner with the
 * time options, and sets the title and description texts. Picking a different option saves its
 * index, pushes it to TradeSession and shows a toast naming the option.
 */
package com.drateto.function;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.object.SettingKeys;
import com.drateto.variable.object.trade.TradeManager;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.function.util.FunctionUtil;
import com.drateto.widget.CenteredArrayAdapter;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class OfflineSettingFragment extends BaseFragment
{
    private PreferenceStore settingsStore;

    private int spinnerTextSize;
    private int choiceTitleTextSize;

    /**
     * A position in the spinner's option list, not a number of minutes; it is stored as a decimal
     * string.
     */
    private int selectedIndex = 0;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        settingsStore = new PreferenceStore(activity);
        settingsStore.load();
        // The stored string is parsed as an int; a non-numeric stored value makes parseInt throw.
        // With nothing stored, TradeSession's current time index is used.
        selectedIndex = Integer.parseInt(settingsStore.getString(SettingKeys.AUTO_LOGOUT_TIME, String.valueOf(TradeManager.TradeSession.getAutoLogoutTime())));

        FunctionUtil.getDimensionPx(activity, R.dimen.charge_setting_frame_content_text_size);
        // Dimension values resolved to pixels; each is scaled again through ViewUtil.scaledSize
        // when applied.
        choiceTitleTextSize = FunctionUtil.getDimensionPx(activity, R.dimen.charge_setting_frame_choice_title_text_size);
        spinnerTextSize = FunctionUtil.getDimensionPx(activity, R.dimen.charge_setting_frame_spinner_text_size);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View head = inflater.inflate(R.layout.actionbar_style_simple, container, false);
        DratetoActionBarButton left = (DratetoActionBarButton) head.findViewById(R.id.actionbar_left);
        left.setText(textProperties.getProperty("BACK", ""));

        DratetoTextView midTextView = (DratetoTextView) head.findViewById(R.id.actionbar_title);
        midTextView.setTextColor(Color.WHITE);
        midTextView.setText(textProperties.getProperty("OFFLINE_SETTING_TITLE"));
        midTextView.setTextSize(ViewUtil.scaledSize(activity, 20));
        midTextView.setGravity(Gravity.CENTER);

        DratetoActionBarButton right = (DratetoActionBarButton) head.findViewById(R.id.actionbar_right);
        right.setVisibility(View.GONE);

        left.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Back goes through the activity's normal back handling.
                activity.onBackPressed();
            }
        });

        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(head);

        View root = inflater.inflate(R.layout.fragment_system_setting_combine, container, false);
        root.setBackgroundColor(Color.BLACK);

        Spinner spinner1 = (Spinner) root.findViewById(R.id.spinner1);
        // Default labels, used only when TradeSession supplies no options; a stored index refers
        // to a position in whichever list is shown.
        String[] value = new String[]{"15分鐘", "30分鐘", "1小時","2小時"};

        if (TradeManager.TradeSession.getTimeOptions() != null)
        {
            value = TradeManager.TradeSession.getTimeOptions();
        }

        final CenteredArrayAdapter adapter = new CenteredArrayAdapter(activity, value);

        adapter.setTextSize((int) ViewUtil.scaledSize(activity, spinnerTextSize));
        adapter.setTextColor(Color.WHITE);
        adapter.setGravity(Gravity.CENTER);
        spinner1.setAdapter(adapter);

        // Selects the saved option first. Spinner then reports this position to the listener, and
        // the check against selectedIndex stops that report from saving again or showing a toast.
        spinner1.setSelection(selectedIndex);
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Only a real change is saved, so reselecting the current option does nothing.
                if (position != selectedIndex)
                {
                    selectedIndex = position;

                    // Saved as a string because onCreate reads it with getString and parses it.
                    settingsStore.putString(SettingKeys.AUTO_LOGOUT_TIME, Integer.toString(selectedIndex));
                    TradeManager.TradeSession.setAutoLogoutTime(selectedIndex);

                    // Every "M0" in the message is replaced with the chosen option's text.
                    String alertMsg = textProperties.getProperty("OFFLINE_AUTO_LOGOUT_TIME_COMPLETE").replaceAll("M0", (String) adapter.getItem(position));
                    ToastUtil.makeToast(activity, alertMsg).show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        TextView textView1 = (TextView) root.findViewById(R.id.textView1);
        textView1.setTextColor(Color.WHITE);
        textView1.setPadding(5, 5, 5, 5);
        // Sets the title text and lets ViewUtil size it against the full screen width.
        ViewUtil.setTextAndWidth(textView1, textProperties.getProperty("PLEASE_CHOICE_OFFLINE_AUTO_LOGOUT_TIME"), (int) ViewUtil.getScreenWidth(activity), ViewUtil.scaledSize(activity, choiceTitleTextSize));

        TextView textView2 = (TextView) root.findViewById(R.id.textView2);
        textView2.setTextColor(Color.WHITE);
        textView2.setPadding(5, 5, 5, 5);
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.scaledSize(activity, 14));

        // The description combines two text properties on separate lines.
        textView2.setText(textProperties.getProperty("DESCRIPTION") + "\n" +
        textProperties.getProperty("OFFLINE_AUTO_LOGOUT_TIME_DESCRIPTION"));

        return root;
    }
}
