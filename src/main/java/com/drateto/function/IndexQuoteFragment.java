/*
 * Builds a one-column menu of market indexes for the base menu grid: codes and display names come
 * from the comma-separated config entries INDEX_Code2 and INDEX_Name2. When the TAIWANVIX config
 * flag is "Y", both arrays get an extra entry at index 4, so each code stays beside its name.
 * onCreateView installs a custom action bar with a back button and a centered title, then returns
 * the base class's view. Every item is full width with a light gray background and the theme menu
 * color for its text.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.drateto.skin.theme.color.ThemeColors;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 大盤指標
 */
public class IndexQuoteFragment extends MenuGridFragment {
	private static boolean DEBUG;
	private static final String TAG = "IndexQuoteFrameV2";

	@Override
	protected String[] getMarketTypes() {
		// Splitting keeps config order, so entry i here is paired with entry i of
		// getFunctionNames.
		String[] types = configProperties.getProperty("INDEX_Code2").split(",");
		// The flag comes from a freshly loaded config rather than configProperties, and only the
		// exact value "Y" turns it on.
		if (PropertyLoader.loadConfigProperties(activity).containsKey("TAIWANVIX")
				&& PropertyLoader.loadConfigProperties(activity).getProperty("TAIWANVIX").equals("Y")) {
			ArrayList<String> list = new ArrayList<String>(Arrays.asList(types));
			// The insert needs at least four codes, or ArrayList.add throws
			// IndexOutOfBoundsException. For example, codes A,B,C,D,E become
			// A,B,C,D,RD_TAIWANVIX,E.
			list.add(4, "RD_" + "TAIWANVIX");
			return list.toArray(new String[list.size()]);
		}
		// With the flag off or absent, the config entry is split again and returned as it is.
		return configProperties.getProperty("INDEX_Code2").split(",");
	}

	@Override
	public AbsListView.LayoutParams getItemLayoutParams() {
		return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View topbarView = inflater.inflate(LayoutRes.actionbar_style_simple,
				container, false);
		DratetoActionBarButton btnLeft = (DratetoActionBarButton) topbarView
				.findViewById(IdRes.actionbar_left);
		// A missing BACK text gives an empty label instead of null.
		btnLeft.setText(textProperties.getProperty("BACK", ""));
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (DEBUG) {
					Log.d(TAG, textProperties.getProperty("BACK", ""));
				}
				getFragmentManager().popBackStack();
			}
		});
		DratetoTextView textTitle = (DratetoTextView) topbarView
				.findViewById(IdRes.actionbar_title);
		textTitle.setTextSize(ViewUtil.scaleSize(activity, 20));
		textTitle.setGravity(Gravity.CENTER);
		textTitle.setText(textProperties.getProperty("INDEX_QUOTE_TITLE", ""));
		// The custom title bar is set up before the base class builds the grid view returned
		// below.
		getActionBar().setDisplayOptions(Gravity.CENTER_VERTICAL);
		getActionBar().setCustomView(topbarView);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public int getItemLayoutRes() {
		return LayoutRes.item_menu_common_v4;
	}

	@Override
	public int getItemTextColor() {
		return ColorUtil.getColor(ThemeColors.menuColor);
	}

	@Override
	protected int getBackgroundColor() {
		return ColorUtil.getColor(ThemeColors.menuColor);
	}

	@Override
	protected String[] getFunctionNames() {
		String[] names = configProperties.getProperty("INDEX_Name2").split(",");
		if (PropertyLoader.loadConfigProperties(activity).containsKey("TAIWANVIX")
				&& PropertyLoader.loadConfigProperties(activity).getProperty("TAIWANVIX").equals("Y")) {
			ArrayList<String> list = new ArrayList<String>(Arrays.asList(names));
			// This uses the same index 4 as getMarketTypes, so this name lines up with the
			// RD_TAIWANVIX code.
			list.add(4, "臺指選擇權波動率指數");
			return list.toArray(new String[list.size()]);
		}
		return configProperties.getProperty("INDEX_Name2").split(",");
	}

	@Override
	public int getNumColumns() {
		return 1;
	}

	@Override
	public int getItemBackgroundColor(int position) {
		// The position is ignored, so every row gets the same background.
		return Color.LTGRAY;
	}

	@Override
	protected void onBindItem(View container, int position) {

	}
}
