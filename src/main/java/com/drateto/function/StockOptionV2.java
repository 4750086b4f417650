/*
 * Lists the stock-option menu entries named in the MENU_I18_Name2 property and dispatches a tap by
 * the matching entry in MENU_I18_Code2. SOS opens a broker picker, and every other code sends a
 * host event with the entry's name as title. The picker reads SOS_Code and SOS_Name from the
 * config properties once and caches them in fields. A pick sends StockOptionListV2 with a
 * WarrantParameter for that broker. onCreate loads the property sets that onCreateView and
 * showOptionList then read.
 */
package com.drateto.function;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drateto.skin.theme.color.ThemeColors;
import com.drateto.variable.object.WarrantParameter;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.ActionDialog;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SearchResultAdapter;
import com.drateto.widget.dialog.DialogHelper;

public class StockOptionV2 extends BaseFragment {
	
	/**
	 * Menu codes are converted with valueOf, so each code in MENU_I18_Code2 must be one of these
	 * exact names; any other throws IllegalArgumentException when tapped.
	 */
	enum FunctionList {
		SOS,
		SOT,
		WARRANT_FILTER,
		WARRANT_CALCULATOR,
		WARRANT_HOT,
		RISK_HEDGING
	};
	
	private LinearLayout root;
	private ListView list;
	/**
	 * The two arrays are parallel: a list position indexes both, so they need the same length and
	 * order.
	 */
	private String[] menuNames;
	private String[] menuCodes;
	private int selected;
	/**
	 * Filled lazily by showOptionList and null until the first SOS tap.
	 */
	protected String[] sosCodes;
	protected String[] sosNames;
	protected String[] sosDefaults;
	protected ActionDialog optionDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		textProperties = PropertyLoader.getTextProperties(activity);
		configProperties = PropertyLoader.getConfigProperties(activity);
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		host.setMenuEnabled(true);
		menuNames = getPropertyArray("MENU_I18_Name2");
		menuCodes = getPropertyArray("MENU_I18_Code2");
		
		for (int i = 0; i < menuNames.length; i++) {
			
		}
		
		root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(ColorUtil.resolveColor(ThemeColors.BACKGROUND));
		
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		root.setLayoutParams(p);
		
		
		
		View v = inflater.inflate(LayoutRes.actionbar_style_simple, container, false);
		
		// 16 is ActionBar.DISPLAY_SHOW_CUSTOM; passing only that flag shows the custom view and
		// clears the home and title display.
		getActionBar().setDisplayOptions(16);
		getActionBar().setCustomView(v);
		
		DratetoTextView mtv = (DratetoTextView) v.findViewById(IdRes.actionbar_title);
		mtv.setTextSize(ViewUtil.scaleSize(activity, 20));
		mtv.setGravity(Gravity.CENTER);
		mtv.setText(textProperties.getProperty("STOCK_INFO_TITLE"));
		DratetoActionBarButton left = (DratetoActionBarButton) v.findViewById(IdRes.actionbar_left);		
	
		left.setText(textProperties.getProperty("BACK", ""));
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pops this fragment off the back stack instead of going through the activity's
				// back handling.
				getFragmentManager().popBackStack();
			}
		});
		
		LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		p1.weight = 1;
		
		SearchResultAdapter srAdapter = new SearchResultAdapter(activity, menuNames);
		list = new ListView(activity);
		list.setBackgroundColor(ColorUtil.resolveColor(ThemeColors.BACKGROUND));
		list.setContentDescription("ListView");
		list.setAdapter(srAdapter);
		// A transparent cache color hint keeps the themed background visible while scrolling.
		list.setCacheColorHint(0);
		list.setDividerHeight(1);		
		list.setDivider(activity.getResources().getDrawable(android.R.drawable.divider_horizontal_bright));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				selected = position;
				String fc = menuCodes[position];
				String fn = menuNames[position];
				
				switch (FunctionList.valueOf(fc)) {
				case SOS:
					showOptionList(fn, fc);
					break;
				case SOT:
					{
						Bundle b = new Bundle();
						b.putString("title", fn);
						sendEvent("StockOptionTarget", b);
					}					
					break;
				case WARRANT_FILTER:
					{
						Bundle b = new Bundle();
						b.putString("title", fn);
						sendEvent("WarrantFilter", b);
					}
					break;
				case WARRANT_CALCULATOR:
					{
						Bundle b = new Bundle();
						b.putString("title", fn);
						sendEvent("StockOptionCalculator", b);						
					}
					break;
				case WARRANT_HOT:
					{
						Bundle b = new Bundle();
						b.putString("title", fn);
						sendEvent("WarrantPopularRank", b);						
					}
					break;
				case RISK_HEDGING:
					{
						Bundle b = new Bundle();
						b.putString("title", fn);
						sendEvent("StockWarrantRiskHedging", b);
					}
					break;
				}
			}
		});
		
		root.addView(list, p1);
		
		return root;
	}

	public void showOptionList(String title, String code) {
		// For each array, a String value is split on commas; otherwise an object stored under the
		// key is cast to String[], which only get reaches because getProperty returns null for
		// non-String values. If neither exists, the field stays null and is tried again on the
		// next call.
		if (sosCodes == null) {
			if (configProperties.getProperty("SOS_Code") != null) {
				sosCodes = configProperties.getProperty("SOS_Code").split(",");
			} else if (configProperties.get("SOS_Code") != null) {
				sosCodes = (String[]) configProperties.get("SOS_Code");
			}
		}
		if (sosNames == null) {
			if (configProperties.getProperty("SOS_Name") != null) {
				sosNames = configProperties.getProperty("SOS_Name").split(",");
			} else if (configProperties.get("SOS_Name") != null) {
				sosNames = (String[]) configProperties.get("SOS_Name");
			}
		}

		if (sosDefaults == null) {
			if (configProperties.getProperty("SOS_DEFAULT") != null) {
				sosDefaults = configProperties.getProperty("SOS_DEFAULT").split(",");
			} else if (configProperties.get("SOS_DEFAULT") != null) {
				sosDefaults = (String[]) configProperties.get("SOS_DEFAULT");
			}
		}

		int step = -1;
		if (sosDefaults != null && !sosDefaults[0].equals("")) {
			for (int i = 0; i < sosCodes.length; i++) {
				if (sosCodes[i].equals(sosDefaults[0])) {
					step = i;
					break;
				}
			}
		}
		
		// Rows show sosNames, but the tapped position indexes sosCodes, so the two lists must
		// align.
		optionDialog = DialogHelper.createListDialog(activity, title, sosNames, true, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {				
				// The dialog title is a fixed label followed by the broker code.
				String title = "發行券商：" + sosCodes[position];
				WarrantParameter param = new WarrantParameter();
				param.setBrokerCode(sosCodes[position]);
				param.setQueryType(1);

				Bundle data = new Bundle();				
				data.putSerializable("StockOptionParam", param);
				data.putString("StockOptionListTitle", title);
				sendEvent("StockOptionListV2", data);
				
				// optionDialog is a field so that this listener can dismiss the dialog created
				// around it.
				optionDialog.dismiss();
			}
		});

		optionDialog.show();
	}
	
}
