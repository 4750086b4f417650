/*
 * Shows a screen where the user switches the certification notice message on or off, and saves the
 * choice as a setting. onCreate opens the preference store and reads the saved mode, and it must
 * run before onCreateView, because the spinner listener writes through that store and the saved
 * index picks the first selection. The spinner position is the stored value: index 0 is the "on"
 * label and index 1 the "off" label. A toast confirms each real change, and the screen also shows
 * a prompt and a description text.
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
import com.drateto.function.util.FunctionUtil;
import com.drateto.variable.object.SettingKeys;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.CenteredArrayAdapter;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class CertificationNoticeFragment extends BaseFragment {
	
	/**
	 * Opened in onCreate and used by the spinner listener to persist the mode. It is never closed
	 * in this class.
	 */
	private PreferenceStore settingsDb;
	/**
	 * Mirrors the stored mode as a spinner position (0 = on, 1 = off). It is compared in the
	 * listener so that only actual changes are written.
	 */
	private int selectedIndex = 0;
	private int titleTextSize, spinnerTextSize;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settingsDb = new PreferenceStore(activity);
		settingsDb.open();

		// The mode is stored as a decimal string, and "0" (on) is the default when nothing is
		// saved yet. For example, a stored "1" makes selectedIndex 1, so the "off" label is
		// preselected.
		selectedIndex = Integer.parseInt(settingsDb.getValue(SettingKeys.CERTIFICATION_NOTICE_MODE, "0"));
		
		FunctionUtil.getDimensionSize(activity,
				DimenRes.charge_setting_frame_content_text_size);
		titleTextSize = FunctionUtil.getDimensionSize(activity,
				DimenRes.charge_setting_frame_choice_title_text_size);
		spinnerTextSize = FunctionUtil.getDimensionSize(activity,
				DimenRes.charge_setting_frame_spinner_text_size);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View actionbar = inflater.inflate(LayoutIds.actionbar_style_simple,
				container, false);
		DratetoActionBarButton left = (DratetoActionBarButton) actionbar
				.findViewById(IdRes.actionbar_left);
		left.setText(textProperties.getProperty("BACK", ""));
		DratetoActionBarButton right = (DratetoActionBarButton) actionbar
				.findViewById(IdRes.actionbar_right);
		DratetoTextView title = (DratetoTextView) actionbar
				.findViewById(IdRes.actionbar_title);
		title.setTextColor(Color.WHITE);
		title.setText(textProperties
				.getProperty("CERTIFICATION_NOTICE_MESSAGE_TITLE"));
		// Title size is fixed here rather than read from a dimension resource like the other
		// texts.
		title.setTextSize(ViewUtil.toPixelSize(activity, 20));
		title.setGravity(Gravity.CENTER);
		
		// The simple action bar has no right-hand action on this screen.
		right.setVisibility(View.GONE);

		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});

		// Replaces the activity's action bar with the custom view and hides the home icon and
		// background.
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		getActionBar().setCustomView(actionbar);

		View content = inflater.inflate(LayoutIds.fragment_system_setting_combine,
				container, false);
		content.setBackgroundColor(Color.BLACK);
		
		Spinner spinner = (Spinner) content.findViewById(IdRes.spinner1);
		// Array order defines the meaning of each spinner position and must match the stored
		// values: position 0 is on and position 1 is off.
		String[] notices = new String[] {
				textProperties
						.getProperty("CERTIFICATION_NOTICE_MESSAGE_ON"),
				textProperties
						.getProperty("CERTIFICATION_NOTICE_MESSAGE_OFF")};
		CenteredArrayAdapter spinnerAdapter = new CenteredArrayAdapter(
				activity, notices);
		// The dimension value read in onCreate is converted to pixels before it is handed to the
		// adapter.
		spinnerAdapter.setTextSize((int) ViewUtil.toPixelSize(activity, spinnerTextSize));
		spinnerAdapter.setTextColor(Color.WHITE);
		spinnerAdapter.setGravity(Gravity.CENTER);
		spinner.setAdapter(spinnerAdapter);
		spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The spinner calls back with its initial position once it is laid out. Because
				// setSelection uses the saved index, that first callback matches selectedIndex, so
				// nothing is written and no toast appears. For example, if the stored value is 0
				// and the user picks 1, then "1" is saved and the "off complete" toast is shown.
				if (selectedIndex != position) {
					selectedIndex = position;
					settingsDb.setValue(SettingKeys.CERTIFICATION_NOTICE_MODE, Integer
							.toString(selectedIndex));
					
					if(selectedIndex == 0) {
						ToastUtil.makeToast(activity 
								,textProperties.getProperty("CERTIFICATION_NOTICE_MESSAGE_ON_COMPLETE")).show();
					}else {
						ToastUtil.makeToast(activity
								,textProperties.getProperty("CERTIFICATION_NOTICE_MESSAGE_OFF_COMPLETE")).show();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Called after the listener is attached, and relies on the equality guard above to avoid
		// rewriting the stored value.
		spinner.setSelection(selectedIndex);
		
		TextView textView = (TextView) content.findViewById(IdRes.textView1);
		textView.setTextColor(Color.WHITE);
		textView.setPadding(5, 5, 5, 5);
		// Fits the prompt into the full screen width, starting from the title size in pixels.
		ViewUtil.setFittedText(textView, textProperties.getProperty("PLEASE_CHOICE_CERTIFICATION_NOTICE_MESSAGE_MODE"),
						(int) ViewUtil.getScreenWidth(activity), ViewUtil.toPixelSize(activity, titleTextSize));
		
		textView = (TextView) content.findViewById(IdRes.textView2);
		textView.setTextColor(Color.WHITE);
		textView.setPadding(5, 5, 5, 5);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.toPixelSize(
				activity, 14));
		// Builds a two-line text: a generic "description" heading, then the notice-specific
		// explanation.
		StringBuffer desc = new StringBuffer();
		desc.append(textProperties.getProperty("DESCRIPTION"));
		desc.append("\n");
		desc.append(textProperties
				.getProperty("CERTIFICATION_NOTICE_MESSAGE_DESCRIPTION"));
		textView.setText(desc.toString());

		return content;
	}
}
