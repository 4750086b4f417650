/*
 * Adds a tappable title to the stock option list that chooses the warrant type. createContentView
 * reads the type names from the comma-separated WF_TYPE_Name config, inflates and styles the
 * panel, and shows the first name. Once the types are loaded, tapping the title opens a list
 * dialog of those names. Picking a different row sets the type on warrantParameter, resets it to
 * page 0, updates the title and requests the list again.
 */
package com.drateto.function;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.skin.theme.color.ThemeColors;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.ActionDialog;
import com.drateto.widget.dialog.DialogHelper;

public class WarrantTypeFilterFragment extends BaseStockOptionList {

	/**
	 * Kept in a field so the dialog's own item handler can dismiss it.
	 */
	protected ActionDialog filterDialog;

	@Override
	protected void configureTitleParams(LinearLayout.LayoutParams params) {
		// The title height is scaled from 32.
		params.height = (int) ViewUtil.scaleSize(activity, 32);
	}

	@Override
	protected void onWfTypesLoaded() {
		titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				filterDialog = DialogHelper.Factory.createTitledListDialog(activity,
						wfTypeNames, "篩選列別", true,
						new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// Tapping the row that is already selected just closes the dialog
								// without reloading.
								if (position == listOffset) {
									filterDialog.dismiss();
									return;
								}
								listOffset = position;
								warrantParameter.setType(listOffset);
								// The page is reset so the new type's list starts at its first
								// page.
								warrantParameter.setPage(0);
								titleView
										.setText(wfTypeNames[warrantParameter
												.getType()]);
								requestOptionList();
								filterDialog.dismiss();

							}
						});
				filterDialog.show();

			}
		});
	}

	@Override
	protected void createContentView(LayoutInflater inflater, ViewGroup container) {
		// An absent entry splits into one empty name, so wfTypeNames[0] below still exists.
		wfTypeNames = configProperties.getProperty("WF_TYPE_Name", "").split(",");
		rootView = inflater.inflate(LayoutRes.fragment_warrant_layout_v3, container, false);
		LinearLayout panel = (LinearLayout) rootView.findViewById(IdRes.panel);
		panel.setBackgroundColor(ColorUtil.getColor(ThemeColors.panelBackground));		
		// The panel gets a scaled height of 48 and is stretched to full width.
		panel.getLayoutParams().height = (int) ViewUtil.scaleSize(activity, 48);
		panel.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		titleView = (TextView) rootView.findViewById(IdRes.Stock_type_list);
		titleView.setText(wfTypeNames[0]);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.scaleSize(activity, 18));
		titleView.setBackgroundColor(ColorUtil.getColor(ThemeColors.selectorBackground));
		titleView.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
		TextView typeText = (TextView) rootView.findViewById(IdRes.textView1);
		typeText.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
	}
}
