/*
 * Adds a custom action bar to the inherited funds-flow page. Its back button pops the fragment
 * back stack, and its rotate button asks the host to open the landscape index funds-flow function.
 * attachActivity reads the function title from config before onCreateView runs, so the title is
 * ready when the bar is built. The bar layout depends on the global build number, and every resume
 * refetches the data.
 */
package com.drateto.function;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateto.skin.theme.color.ThemeColors;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class ScreenRotateFragment extends FundsFlowFragment {
	
	private View backButton;
	private ImageView rotateButton;
	private String functionTitle;
	
	@Override
	public void attachActivity(Activity activity) {
		super.attachActivity(activity);
		functionTitle = config.getString("FunctionName");
		useDefaultActionBar = false;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		// The base view is built first and returned unchanged; this method only installs the
		// action bar alongside it.
		View v = super.onCreateView(inflater, container, savedState);
		View actionBarView = null;
		// Build number 3 uses the image-button bar layout with a white title. Every other build
		// uses the styled image bar, with a text back button and a centred 20dp title.
		if(GlobalConfig.buildNumber == 3){
			actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2_image_button, container, false);
			backButton = actionBarView.findViewById(IdRes.left);
			TextView tx = (TextView) actionBarView.findViewById(IdRes.text);
			backButton.setBackgroundResource(DrawableRes.btn_back_2);
			rotateButton = (ImageButton) actionBarView.findViewById(IdRes.right);
			rotateButton.setImageResource(DrawableRes.ic_screen_rotate);
			rotateButton.setBackgroundResource(ColorUtil.resolveAttribute(ThemeColors.buttonBackground));
			tx.setTextColor(Color.WHITE);
			tx.setText(functionTitle);
		}else{
			actionBarView = inflater.inflate(LayoutIds.actionbar_style_image, container, false);
			backButton = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_left);
			((DratetoActionBarButton) backButton).setText(textProperties.getProperty("BACK",""));
			rotateButton = (ImageView) actionBarView.findViewById(IdRes.actionbar_right);
			rotateButton.setImageResource(DrawableRes.ic_screen_rotate);
			rotateButton.setBackgroundResource(ColorUtil.resolveAttribute(ThemeColors.buttonBackground));
			rotateButton.setContentDescription("旋轉按鈕");
			// For build 0 this replaces the theme button background set just above with a
			// transparent selector.
			if(GlobalConfig.buildNumber == 0){
				rotateButton.setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
			}
			DratetoTextView tv = ((DratetoTextView)actionBarView.findViewById(IdRes.actionbar_title));
			tv.setTextSize(ViewUtil.dpToPx(activity, 20));
			tv.setGravity(Gravity.CENTER);
			tv.setText(functionTitle);
		}
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		// The event bundle names the EventManager function type and the IndexFundsFlowLandscape
		// event. The market type and a title are nested under Config, so the landscape page opens
		// for the same market.
		rotateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle data = new Bundle();
				data.putString("FunctionType", "EventManager");
				
				Bundle bundle = new Bundle();
				bundle.putString("MarketType", marketType);
				String title = "";
				// The POW_FUNDS_FLOW title is used when marketType equals "01ZZ"; any other market
				// type gets OTC_FUNDS_FLOW.
				if(marketType.equals("01ZZ")){
					title = textProperties.getProperty("POW_FUNDS_FLOW");
				}else{
					title = textProperties.getProperty("OTC_FUNDS_FLOW");
				}
				bundle.putString("FunctionName", title);
				data.putString("FunctionEvent", "IndexFundsFlowLandscape");
				data.putBundle("Config", bundle);
				host.doFunctionEvent(data);
			}
		});
		getActionBar().setDisplayOptions(Gravity.CENTER_VERTICAL);
		getActionBar().setCustomView(actionBarView);
		return v;
	}
	
	 @Override
	 public void onResumeRefresh () {
		 super.onResumeRefresh();
		 // After the inherited resume refresh, the data is fetched again, so the page reloads its
		 // figures on every resume.
		 refreshData();
	 }

}
