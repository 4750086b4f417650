/*
 * Shows a menu list of names from the fragment's config and, when a row is tapped, asks the host
 * to open a follow-up screen for that row. onCreate loads three parallel arrays (names, values,
 * markets) and restores the saved row index. onCreateView builds a custom action bar with a back
 * button and a two-line title, then binds the list to the inner adapter. The adapter draws only
 * the names array, while the click handler puts the names and markets arrays and the tapped
 * position into a nested Bundle for host.doFunctionEvent.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoTextView;

public class OverseaSubMenuFragment extends BaseFragment {

	/**
	 * The three arrays share list positions, so itemValues and itemMarkets must be at least as
	 * long as itemNames, which alone sets the row count.
	 */
	private String[] itemNames;
	private String[] itemValues;
	private String[] itemMarkets;
	private NameListAdapter adapter;
	private ListView listView;
	/**
	 * Index of the first visible row, kept current by the scroll listener; it is 0 on a fresh
	 * create and is saved and restored under the "Select" key.
	 */
	private int selectedIndex;

	/**
	 * When true, a row tap logs that row's value and market entries.
	 */
	private boolean debugEnabled = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		itemNames = config.getStringArray("Name");
		itemValues = config.getStringArray("Value");
		itemMarkets = config.getStringArray("Market");

		if (savedInstanceState == null) {
			selectedIndex = 0;
		} else {
			selectedIndex = savedInstanceState.getInt("Select");
		}
	}

	private View actionBarView;
	private TextView titleView;
	private Button leftButton;
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		host.setActionBarEnabled(true);

		textProperties = PropertyLoader.loadTextProperties(activity);
		configProperties = PropertyLoader.loadConfigProperties(activity);

		actionBarView = inflater.inflate(LayoutIds.actionbar_normal, container, false);

		// Build 3 uses its own action bar layout, and the first inflated view is dropped.
		if (GlobalConfig.buildNumber == 3) {
			actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v3, container, false);
		}

		leftButton = (Button) actionBarView.findViewWithTag("BtnLeft");
		leftButton.setText(textProperties.getProperty("BACK", ""));
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
		View rightButton = actionBarView.findViewWithTag("BtnRight");
		// INVISIBLE, unlike GONE, keeps the right button's space in the action bar layout.
		rightButton.setVisibility(View.INVISIBLE);

		titleView = (TextView) actionBarView.findViewWithTag("Text");
		titleView.setTextColor(Color.WHITE);
		titleView.setText(config.getString("TitleName"));
		titleView.setLines(2);

		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		getActionBar().setCustomView(actionBarView);

		rootView = inflater.inflate(LayoutIds.fragment_over_sea_submenu, container, false);
		listView = (ListView) rootView.findViewById(IdRes.listview);

		adapter = new NameListAdapter();
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (debugEnabled) {
					Log.d("OverSeaSubMenu", "ID=" + itemValues[position]);
					Log.d("OverSeaSubMenu", "Market=" + itemMarkets[position]);
				}

				Bundle data = new Bundle();
				data.putString("FunctionType", "EventManager");
				// This local Bundle shadows the fragment's config field inside the click handler.
				Bundle config = new Bundle();
				// IDs come from the market array, not the value array: tapping row 2 sends
				// itemMarkets[2] and itemNames[2] with selected set to 2.
				config.putStringArray("functionIDs", itemMarkets);
				config.putStringArray("functionNames", itemNames);
				config.putString("functionID", itemMarkets[position]);
				config.putString("functionName", itemNames[position]);
				config.putInt("selected", position);

				data.putString("FunctionEvent", "OverSeaOptionTFrame");
				data.putBundle("Config", config);
				host.doFunctionEvent(data);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				selectedIndex = firstVisibleItem;
			}
		});

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("Select", selectedIndex);
	}

	private class NameListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A missing Name array gives an empty list instead of a null dereference in getView.
			return itemNames == null ? 0 : itemNames.length;
		}

		@Override
		public Object getItem(int position) {
			return itemNames[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Rows are recycled, so a view is inflated only when none can be reused, and all the
			// styling below runs again on every bind.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(
						LayoutIds.item_menu_common, parent, false);
			}

			DratetoTextView item = (DratetoTextView) convertView.findViewById(IdRes.item);
			item.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 36);
			item.setGravity(Gravity.CENTER);
			item.setTextSize(ViewUtil.dpToPx(activity, getResources().getInteger(DimenRes.list_font_size)));

			item.setTextColor(Color.BLACK);
			item.setBackgroundColor(Color.LTGRAY);
			item.setText(itemNames[position]);
			item.invalidate();
			return convertView;
		}
	}
}
