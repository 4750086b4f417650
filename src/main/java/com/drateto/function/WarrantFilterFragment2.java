/*
 * Shows a list of warrant filter criteria. Tapping a row opens a dialog with that criterion's
 * options, and the chosen position is stored in the WarrantFilterAdapter. The OK button builds a
 * WarrantParameter from the adapter's criteria and sends it with a "StockOptionListV2" event, or
 * shows a message when every selection is 0. The action bar layout and its wiring depend on
 * GlobalConfig.buildNumber, and onCreateView inflates the matching layout before calling
 * setupActionBar. Properties are loaded in onAttach so onCreate can read the title, and the list's
 * height is set to the sum of its row heights.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.WarrantParameter;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.ActionDialog;
import com.drateto.widget.dialog.DialogHelper;
import com.drateto.widget.WarrantFilterAdapter;

public class WarrantFilterFragment2 extends BaseFragment {
	private String pageTitle;
	private LinearLayout filterLayout;
	private WarrantFilterAdapter filterAdapter;
	private View actionBarView;
	private ActionDialog optionDialog;

	/**
	 * Returns a new array one element longer, with value at insertIdx and the later elements
	 * shifted right. For example, ["A","B"] with "X" at 0 gives ["X","A","B"]. insertIdx must lie
	 * between 0 and the length, or arraycopy throws.
	 */
	private String[] insertItem(String[] strArray, String value, int insertIdx) {
		String[] newArray = new String[strArray.length + 1];
		System.arraycopy(strArray, 0, newArray, 0, insertIdx);
		System.arraycopy(strArray, insertIdx, newArray, insertIdx + 1,
				strArray.length - insertIdx);
		newArray[insertIdx] = value;
		return newArray;
	}

	/**
	 * A zero entry counts as no choice for that filter, so an empty or all-zero array returns
	 * false.
	 */
	private boolean hasAnySelection(int[] selections) {
		for(int i = 0; i< selections.length; i++){
			if (selections[i] != 0) {
				return true;
			}
		}
		return false;
	}

	private void setupActionBar() {
		// The home icon and the background are removed so the custom view fills the bar.
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		getActionBar().setCustomView(actionBarView);

		TextView title;
		// buildNumber 3 uses the v2 action bar, with views found by id and a menu button on the
		// left. Other builds find views by tag and show a back button. onCreateView must inflate the layout
		// that matches this branch.
		if(GlobalConfig.buildNumber == 3){
			title = (TextView) actionBarView.findViewById(IdRes.text);
			Button btnLeft = (Button) actionBarView.findViewById(IdRes.left);
			btnLeft.setBackgroundResource(DrawableRes.btn_menu);
			
			Button btnRight = (Button) actionBarView.findViewById(IdRes.right);
			btnRight.setVisibility(View.INVISIBLE);
			
			((ViewGroup.MarginLayoutParams) btnLeft.getLayoutParams()).leftMargin = (int) ViewUtil.scaleSize(activity, 5);
			((ViewGroup.MarginLayoutParams) btnLeft.getLayoutParams()).width = (int) ViewUtil.scaleSize(activity, 30);
			((ViewGroup.MarginLayoutParams) btnLeft.getLayoutParams()).height = (int) ViewUtil.scaleSize(activity, 30);
			btnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					host.showMenu();
				}
			});
		}
		else{
			title = (TextView) actionBarView.findViewWithTag("Text");
			Button btnLeft = (Button) actionBarView.findViewWithTag("BtnLeft");
			btnLeft.setText(textProperties.getProperty("BACK", ""));
			Button btnRight = (Button) actionBarView.findViewWithTag("BtnRight");
			btnRight.setVisibility(View.INVISIBLE);
			
			btnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getFragmentManager().popBackStack();
				}
			});	
		}
		title.setTextColor(Color.WHITE);
		title.setText(pageTitle);
	}

	private void showOptionDialog(final int filterIndex, final String filterName, final WarrantFilterAdapter adapter) {
		// Options come from the property "<filterName>_Name". If there is none, no dialog opens.
		String[] optionNames = getPropertyArray(filterName + "_Name");
		if (optionNames != null) {
			// SOS and SOT get a catch-all entry at position 0, which shifts the real options down
			// by one. Since the raw position is stored, picking the catch-all stores 0, which
			// hasAnySelection treats as no choice. For example, if SOT_Name lists 3 industries,
			// the dialog shows 4 rows and picking the second industry stores 2.
			if(filterName.equals("SOS")) {
				optionNames = insertItem(optionNames, "不限", 0);
			}
			else if(filterName.equals("SOT")) {
				optionNames = insertItem(optionNames, "全部產業", 0);
			}
			// The field holds the dialog so its own click handler can dismiss it. It is replaced
			// each time a dialog opens.
			optionDialog = null;
			optionDialog = DialogHelper.Factory.createListDialog(activity, null, optionNames,
					true, new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							adapter.setSelectedOption(filterIndex, position);
							optionDialog.dismiss();
						}
					});
			optionDialog.show();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Loaded here so onCreate can read STOCK_INFO_TITLE, and onCreateView can build the
		// adapter from configProperties.
		textProperties = PropertyLoader.loadTextProperties(activity);
		configProperties = PropertyLoader.loadConfigProperties(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// pageTitle is saved in onSaveInstanceState under "title" and read back here on restore.
		if (savedInstanceState == null) {
			// On a fresh start, build 3 takes the title from the text properties and other builds
			// take it from the config bundle's "title".
			if(GlobalConfig.buildNumber == 3){
				pageTitle = textProperties.getProperty("STOCK_INFO_TITLE");
			} else {
				pageTitle = config.getString("title");
			}
		} else {
			pageTitle = savedInstanceState.getString("title");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This is the same buildNumber test as in setupActionBar, which runs next and looks up
		// views in this layout.
		if(GlobalConfig.buildNumber == 3){
			actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2,
					container, false);
		}
		else{
			actionBarView = inflater.inflate(LayoutRes.actionbar_normal,
					container, false);
		}
		setupActionBar();
		filterLayout = (LinearLayout) inflater.inflate(
				LayoutRes.fragment_warrant_filter_v3, container, false);

		Button btnOK = (Button) filterLayout.findViewById(IdRes.warrant_filter_button);
		// The text size is given in pixels, scaled from 17.
		btnOK.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.scaleSize(activity, 17));
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int[] selections = filterAdapter.getSelectedOptions();
				if (hasAnySelection(selections)) {
					// The criteria are read from the adapter when OK is tapped, so the latest
					// dialog choices are included.
					WarrantParameter warrantParameter = new WarrantParameter(filterAdapter.getFirstCriterion(),
							"", filterAdapter.getSecondCriterion(), filterAdapter.getThirdCriterion(),
							filterAdapter.getFourthCriterion(), filterAdapter.getFifthCriterion(),
							filterAdapter.getSixthCriterion(), filterAdapter.getSeventhCriterion(), 0, 100);
					Bundle bundle = new Bundle();
					bundle.putString("StockOptionListTitle", "權證篩選");
					bundle.putSerializable("StockOptionParam", warrantParameter);
					sendEvent("StockOptionListV2", bundle);
				} else {
					// The message is printed to stderr and also shown in a dialog.
					System.err.println(textProperties.getProperty("WARRANT_FILTER_NOTHING_SELECTED"));
					DialogHelper.Factory.createMessageDialog(activity,
							textProperties.getProperty("WARRANT_FILTER_NOTHING_SELECTED")).show();
				}
			}
		});

		// The adapter is created after the OK listener is set. That is fine because the listener
		// reads filterAdapter only when clicked.
		filterAdapter = new WarrantFilterAdapter(
				activity, configProperties);
		ListView list = (ListView) filterLayout.findViewById(IdRes.warrant_filter_list);
		list.setBackgroundColor(Color.WHITE);
		list.setCacheColorHint(Color.TRANSPARENT);
		list.setAdapter(filterAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				WarrantFilterAdapter adapter = (WarrantFilterAdapter) parent
						.getAdapter();
				// The row position is used as the filter index. The adapter's key for that row is
				// the prefix used to find its option names.
				showOptionDialog(position, (String) adapter.getFilterKey(position), adapter);
			}
		});

		if (filterAdapter != null) {
			int totalHeight = 0;
			// Each row is built from the adapter, measured with an unspecified height (spec 0),
			// and its height added to the total.
			int desiredWidth = View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.AT_MOST);
			for (int i = 0; i < filterAdapter.getCount(); i++) {
				View listItem = filterAdapter.getView(i, null, list);
				listItem.measure(desiredWidth, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			// The total adds one divider between each pair of rows. For example, 7 rows of 60 px
			// with 1 px dividers give 420 + 6 = 426.
			totalHeight = totalHeight + (list.getDividerHeight() * (filterAdapter.getCount() - 1));
			ViewGroup.LayoutParams params = list.getLayoutParams();
			params.height = totalHeight;
			list.setLayoutParams(params);
			list.requestLayout();
			list.invalidate();
		}
		return filterLayout;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate when state is restored.
		outState.putString("title", pageTitle);
	}
}
