/*
 * Builds the action bar and function menu for an option quote screen, on top of the shared
 * behaviour in BaseOptionTFrame. onCreate loads showMenu, the current function name and the
 * parallel function ID and name lists, either from mSetting on first creation or from the saved
 * state. setupVerticalTitles then wires the back button, the month dialog on the right button, the
 * toggling centre text and one button per function. The centre text toggle and the function
 * buttons share the expanded flag. loadOptionData and refreshDisplay rely on rightButton and
 * monthSelectText, which setupVerticalTitles assigns, so setupVerticalTitles must run first.
 */
package com.drateto.function;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.util.FunctionUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.dialog.DialogHelper;
import com.drateto.widget.DratetoButton;

import com.drateto.skin.theme.color.ThemeColors;

import java.util.ArrayList;

public class OptionTFrameV3 extends BaseOptionTFrame {

	/**
	 * Layout resource handed to the base class through getMiddleColumnBackground.
	 */
	private final int titleBackground = R.drawable.bg_option_t_frame_v3_title;

	/**
	 * True while option_t_header_group is shown. mToggleClickListener flips it, and
	 * setupVerticalTitles flips it once when showMenu is set. refreshDisplay reads it to pick the
	 * arrow, and onSaveInstanceState stores it under "mFgroup".
	 */
	private boolean expanded = false;
	private Button rightButton;
	private int defaultTextColor;
	/**
	 * Function buttons put true here in the config they send, so a frame opened from the menu
	 * starts with its header group expanded.
	 */
	private boolean showMenu = false;
	/**
	 * Parallel to functionNames2: index i in both lists describes the same function, and both
	 * lists are passed on unchanged to the next frame.
	 */
	private ArrayList<String> functionIds2;
	private ArrayList<String> functionNames2;
	private String functionName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Text Color
		defaultTextColor = ColorUtil.resolve(ThemeColors.normalText);

		if (savedInstanceState == null) {
			showMenu = mSetting.getBoolean("showMenu", false);
			functionName = mSetting.getString("functionName", "--");
			functionIds2 = mSetting.getStringArrayList("functionIDs");
			functionNames2 = mSetting.getStringArrayList("functionNames");
		} else {
			showMenu = savedInstanceState.getBoolean("showMenu", false);
			functionName = savedInstanceState.getString("functionName", "--");
			// setupVerticalTitles flips the flag once when showMenu is set, so pre-invert it here.
			expanded = savedInstanceState.getBoolean("mFgroup", false) != showMenu;
			functionIds2 = savedInstanceState.getStringArrayList("functionIDs");
			functionNames2 = savedInstanceState.getStringArrayList("functionNames");
		}
	}

	@Override
	public void setupVerticalTitles() {
		Button btnLeft = (Button) mActionBarView.findViewWithTag("BtnLeft");
		btnLeft.setBackgroundResource(R.drawable.btn_back_2);
		ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) btnLeft.getLayoutParams();
		p.width = mActivity.getResources().getDimensionPixelSize(R.dimen.actionbar_button_width);
		p.height = mActivity.getResources().getDimensionPixelSize(R.dimen.actionbar_button_height);
		btnLeft.setLayoutParams(p);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancels the "P" publish and drops every pending message and runnable on the
				// three handlers before leaving, so nothing queued runs after back navigation.
				PublishTelegram.getInstance().cancel("P");
				mainHandler.removeCallbacksAndMessages(null);
				callUpdateHandler.removeCallbacksAndMessages(null);
				putUpdateHandler.removeCallbacksAndMessages(null);
				mActivity.onBackPressed();
			}
		});

		rightButton = (Button) mActionBarView.findViewWithTag("BtnRight");
		// The function name is fitted into half the screen width.
		ViewUtil.setTextFit(rightButton, functionName, (int) (ViewUtil.getScreenWidth(mActivity) / 2f), subTitleTextSize, ColorUtil.resolve(ThemeColors.normalText));
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				monthDialog = DialogHelper.ListDialog.create(mActivity, monthNames,
						textProperties.getProperty("CHANGE_MONTH_DIALOG_TITLE", ""),
						true, new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// split takes its argument as a regular expression, and index 0 is
								// the text before the first MONTH_NAME match. For example, if
								// MONTH_NAME is "M", then "06M" gives "06", which matches how
								// loadOptionData builds the button text.
								inMonth = monthNames[position].split(
										textProperties.getProperty("MONTH_NAME"))[0];

								mActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Stays disabled until loadOptionData re-enables it once
										// the query result arrives.
										rightButton.setEnabled(false);
									}
								});
								queryOptionEx();
								monthDialog.dismiss();
							}
						});
				monthDialog.show();
			}
		});

		addFunctionButtons();

		monthSelectText = (TextView) mActionBarView.findViewWithTag("Text");
		monthSelectText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the press colour is set here. Returning false lets the event continue, so
				// the click listener still receives the click.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					monthSelectText.setTextColor(ColorUtil.resolve(ThemeColors.highlightText));
				return false;
			}
		});
		// With zero or one month there is nothing to switch, so the toggle is removed. A null
		// monthNames falls to the else branch and keeps the toggle.
		if (monthNames != null && monthNames.length <= 1) {
			monthSelectText.setOnClickListener(null);
		} else {
			monthSelectText.setOnClickListener(mToggleClickListener);
		}

		RelativeLayout.LayoutParams p2 = (RelativeLayout.LayoutParams) monthSelectText.getLayoutParams();
		p2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		// Anchored to the left with a 35dp margin so the text sits clear of the back button.
		p2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		p2.leftMargin = (int) ViewUtil.dpToPx(mActivity, 35);
		ViewUtil.setTextFit(monthSelectText, "--", (int) (ViewUtil.getScreenWidth(mActivity) / 2f), subTitleTextSize, ColorUtil.resolve(ThemeColors.normalText));

		// Hide Zoom Button
		mActionBarView.findViewWithTag("ZoomBtnRight").setVisibility(View.GONE);
		// The arrow buttons are only looked up and stored here; the base class is expected to use
		// these fields.
		leftArrowView = (DratetoButton) mActionBarView.findViewWithTag("BtnZoomDown");
		rightArrowView = (DratetoButton) mActionBarView.findViewWithTag("BtnZoomUp");

		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);

		// Applies the starting header state with the same steps mToggleClickListener uses, after
		// onCreate's pre-inversion of expanded.
		if (showMenu) {
			expanded = !expanded;
			if (expanded) {
				final Drawable d = mActivity.getResources().getDrawable(R.drawable.btn_more_up_v3);
				d.setBounds(0, 0, (int) ViewUtil.dpToPx(mActivity, 16), (int) ViewUtil.dpToPx(mActivity, 16));
				monthSelectText.setCompoundDrawables(null, null, d, null);
				monthSelectText.setTextColor(ColorUtil.resolve(ThemeColors.highlightText));
				rootView.findViewById(R.id.option_t_header_group).setVisibility(View.VISIBLE);
			} else {
				final Drawable d = mActivity.getResources().getDrawable(R.drawable.btn_more_down_v3);
				d.setBounds(0, 0, (int) ViewUtil.dpToPx(mActivity, 16), (int) ViewUtil.dpToPx(mActivity, 16));
				monthSelectText.setCompoundDrawables(null, null, d, null);
				monthSelectText.setTextColor(ColorUtil.resolve(ThemeColors.normalText));
				rootView.findViewById(R.id.option_t_header_group).setVisibility(View.GONE);
			}
		}
	}

	private void addFunctionButtons() {
		LinearLayout optionTHeader2 = (LinearLayout) rootView
				.findViewById(R.id.option_t_header_group2);
		// Each button is a third of the screen wide and 48dp tall with a 1dp right gap. One
		// LayoutParams instance is shared by every button.
		int w = (int) (ViewUtil.getScreenWidth(mActivity) / 3f);
		int h = (int) ViewUtil.dpToPx(mActivity, 48);
		LinearLayout.LayoutParams mLP = new LinearLayout.LayoutParams(w, h);
		mLP.rightMargin = (int) ViewUtil.dpToPx(mActivity, 1);

		for (int i = 0; i < functionIds2.size(); i++) {
			TextView mTv = new TextView(mActivity);
			mTv.setLayoutParams(mLP);
			// The tag carries the index, because the click listener reads the position back from
			// the view instead of the loop variable.
			mTv.setTag(i);
			mTv.setGravity(Gravity.CENTER);
			mTv.setBackgroundResource(ColorUtil.resolve(ThemeColors.menuItemBackground));
			ViewUtil.setTextFit(mTv, functionNames2.get(i), (int) (ViewUtil.getScreenWidth(mActivity) / 3f),
					ViewUtil.dpToPx(mActivity, 20), getResources().getColor(
							R.color.color_menu_scrollview_text));
			mTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Pops this frame, then asks the host to open a new OptionTFrame for the
					// chosen function. The new frame receives the full lists, the selection and
					// showMenu true.
					getFragmentManager().popBackStack();
					int i = Integer.parseInt(v.getTag().toString());
					Bundle b = new Bundle();
					b.putString("FunctionType", "EventManager");
					Bundle config = new Bundle();
					config.putStringArrayList("functionIDs", functionIds2);
					config.putStringArrayList("functionNames", functionNames2);
					config.putString("functionID", functionIds2.get(i));
					config.putString("functionName", functionNames2.get(i));
					config.putInt("selected", i);
					config.putBoolean("showMenu", true);
					b.putString("FunctionEvent", "OptionTFrame");
					b.putBundle("Config", config);
					host.doFunctionEvent(b);
				}
			});
			optionTHeader2.addView(mTv);
		}
	}

	private final View.OnClickListener mToggleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each click inverts the header group: an up arrow with highlight text when shown, and
			// a down arrow with normal text when hidden.
			expanded = !expanded;
			if (expanded) {
				final Drawable d = mActivity.getResources().getDrawable(R.drawable.btn_more_up_v3);
				d.setBounds(0, 0, (int) ViewUtil.dpToPx(mActivity, 16), (int) ViewUtil.dpToPx(mActivity, 16));
				monthSelectText.setCompoundDrawables(null, null, d, null);
				monthSelectText.setTextColor(ColorUtil.resolve(ThemeColors.highlightText));
				rootView.findViewById(R.id.option_t_header_group).setVisibility(View.VISIBLE);
			} else {
				final Drawable d = mActivity.getResources().getDrawable(R.drawable.btn_more_down_v3);
				d.setBounds(0, 0, (int) ViewUtil.dpToPx(mActivity, 16), (int) ViewUtil.dpToPx(mActivity, 16));
				monthSelectText.setCompoundDrawables(null, null, d, null);
				monthSelectText.setTextColor(ColorUtil.resolve(ThemeColors.normalText));
				rootView.findViewById(R.id.option_t_header_group).setVisibility(View.GONE);
			}
		}
	};

	@Override
	public View.OnClickListener getMonthClickListener() {
		return mToggleClickListener;
	}

	@Override
	public void loadOptionData(String mName, String mMonth, boolean isLoad) {
		// Re-enables the button the month dialog disabled. The label is the month followed by the
		// MONTH_NAME suffix.
		rightButton.setEnabled(true);
		rightButton.setText(String.format("%s%s", mMonth, textProperties.getProperty("MONTH_NAME")));
		monthSelectText.setText(mName);
	}

	@Override
	public void refreshDisplay() {
		Drawable d;
		// The arrow direction here follows the current expanded state.
		if (expanded) {
			d = FunctionUtil.getThemeResources(mActivity).getDrawable(R.drawable.btn_more_up_v3);
		} else {
			d = FunctionUtil.getThemeResources(mActivity).getDrawable(R.drawable.btn_more_down_v3);
		}
		// The arrow is sized to 16dp square, with 5dp padding from the text.
		d.setBounds(0, 0, (int) ViewUtil.dpToPx(mActivity, 16), (int) ViewUtil.dpToPx(mActivity, 16));
		monthSelectText.setCompoundDrawablePadding((int) ViewUtil.dpToPx(mActivity, 5));
		// The arrow is hidden when there is at most one month, matching the removed toggle in
		// setupVerticalTitles.
		if (monthNames != null && monthNames.length <= 1) {
			monthSelectText.setCompoundDrawables(null, null, null, null);
		} else {
			monthSelectText.setCompoundDrawables(null, null, d, null);
		}

		// Reinstalls the action bar view so the drawable changes appear in the action bar.
		getActionBar().setCustomView(mActionBarView);
	}

	@Override
	public int getMiddleColumnBackground() {
		return titleBackground;
	}

	@Override
	public void resetColumnScroll() {
		// Both the vertical sub-title area and the time title area are hidden rather than
		// scrolled.
		rootView.findViewById(R.id.option_t_frame_vertical_sub_title_main_layout).setVisibility(View.GONE);
		rootView.findViewById(R.id.option_t_frame_title_time_layout).setVisibility(View.GONE);
	}

	@Override
	public TextView getTitleView() {
		return rightButton;
	}

	@Override
	public int getTitleBackgroundColor() {
		// These are fixed opaque ARGB constants, whereas getNormalTextColor follows the theme
		// colour resolved in onCreate.
		return 0xFF090A0B;
	}

	@Override
	public int getTitleTextColor() {
		return 0xFF777E81;
	}

	@Override
	public int getHighlightTextColor() {
		return 0xFFE9DD14;
	}

	@Override
	public int getNormalTextColor() {
		return defaultTextColor;
	}

	@Override
	public int getCallPutLayoutHeight() {
		// The call/put row is 32dp tall, converted to pixels for the current display.
		return (int) ViewUtil.dpToPx(mActivity, 32);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Uses the same keys that onCreate reads back, with expanded stored under "mFgroup".
		outState.putBoolean("showMenu", showMenu);
		outState.putString("functionName", functionName);
		outState.putBoolean("mFgroup", expanded);
		outState.putStringArrayList("functionIDs", functionIds2);
		outState.putStringArrayList("functionNames", functionNames2);
	}

}
