/*
 * Abstract tabbed menu screen that builds one page per configured menu, each a ListView of item
 * names read from configuration. The menu keys come from either the after-hours set or the day
 * set, chosen by GlobalConfig. A tab strip drives the ViewPager, and selecting a tab loads that
 * menu's function ids and items and stores the tab index. A row click sends the host an event
 * bundle built from those arrays. Subclasses provide the row layout, divider and colours through
 * the abstract hooks.
 */
package com.drateto.function;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

public abstract class TvListFragment extends 
	BaseFragment {

    private ArrayList<String> tabTitles;

	private ViewPager viewPager;

	private ViewPageAdapter pageAdapter;

	protected ArrayList<View> pageViews;

	private ArrayList<MenuListAdapter> listAdapters;

	protected View rootView;

	private String[] menuNames, menuCodes, functionIds, functionItems;

	private String[][] itemNames;

	private int currentTab;

	private String menuNameKey = "";

	private String menuCodeKey = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (GlobalConfig.isAfterHour()) {
			menuNameKey = "AFTER_HOUR_DATA_MENU_NAME";
			menuCodeKey = "AFTER_HOUR_DATA_MENU_CODE";
		} else {
			menuNameKey = "MARKET_DETAIL_MENU_Name";
			menuCodeKey = "MARKET_DETAIL_MENU_Code";
		}

		// getProperty returns null for a missing key or a non-String value, and in that case the
		// raw entry is read with get.
		if (configProperties.getProperty(menuCodeKey) != null
				&& configProperties.getProperty(menuNameKey) != null) {
			// Each value is a comma list, so "A,B,C" yields three tabs; the loop below indexes
			// menuCodes by menuNames' length, so menuCodes must be at least as long.
			menuCodes = configProperties.getProperty(menuCodeKey).split(",");
			menuNames = configProperties.getProperty(menuNameKey).split(",");
		} else {
			menuCodes = ((String) configProperties.get(menuCodeKey))
					.split(",");
			menuNames = ((String) configProperties.get(menuNameKey))
					.split(",");
		}

		itemNames = new String[menuNames.length][];
		// get market list item from configProperties
		for (int i = 0; i < menuNames.length; i++) {

			String[] itemTable;

			try {
				// Reads the "<code>_Name" comma list; if getProperty gives null, the split throws
				// and the entry is taken as a stored String[] instead.
				itemTable = configProperties.getProperty(menuCodes[i] + "_Name")
						.split(",");
			} catch (Exception e) {
				itemTable = (String[]) configProperties.get(menuCodes[i] + "_Name");
			}

			itemNames[i] = itemTable;

		}

		PreferenceStore s = new PreferenceStore(activity);
		s.load();
		// Restores the last selected tab, defaulting to 0.
		currentTab = s.getInt("AFTER_MARKET_INFO_TAB_INDEX",
				0);
		// The index is shared by the day and after-hours menus, which differ in length.
		if (currentTab >= menuCodes.length)
			currentTab = 0;
		listAdapters = new ArrayList<MenuListAdapter>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Turns the host's bottom menu on while this list is shown.
		host.setBottomMenuEnabled(true);
		rootView = inflater.inflate(
				LayoutIds.fragment_common_list,
				container, false);

		viewPager = (ViewPager) rootView.findViewById(IdRes.viewpager);
		pageViews = new ArrayList<View>();
		// onCreateView can run again on the same instance, and adapters are looked up by tab
		// index, so the old adapters are cleared to stay in step with the new ListViews.
		listAdapters.clear();

		for (int i = 0; i < menuCodes.length; i++) {
			ListView listView = new ListView(activity);
			// A transparent cache colour hint stops the list from painting a solid colour behind
			// rows while scrolling.
			listView.setCacheColorHint(0x00000000);
			MenuListAdapter listAdapter = new MenuListAdapter();
			listAdapter.setTabIndex(i);

			listView.setDivider(getDivider());
			listView.setDividerHeight(getDividerHeight());

			listAdapters.add(listAdapter);
			listView.setAdapter(listAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					Bundle eventBundle = new Bundle();
					eventBundle.putString("FunctionType", "EventManager");
					eventBundle.putString("FunctionEvent", "WebAfterViewV2");

					Bundle configBundle = new Bundle();
					// functionItems and functionIds are the current tab's arrays loaded by
					// selectTab, and the row position indexes them along with itemNames, so each
					// "_Code" and "_Item" list needs at least as many entries as "_Name".
					configBundle.putString("functionItem",
							functionItems[position]);
					configBundle.putString("functionID", functionIds[position]);
					configBundle.putString("functionName",
							itemNames[currentTab][position]);
					configBundle.putString("eventFrom", "BaseAfterMarketInfo");

					eventBundle.putBundle("Config", configBundle);

					host.doFunctionEvent(eventBundle);

				}
			});

			listView.setContentDescription("ListView");

			pageViews.add(listView);

		}
		tabTitles = new ArrayList<String>();
		for (int i = 0; i < menuNames.length; i++) {
			tabTitles.add(menuNames[i]);
		}

		// The pager's page count comes from the titles, while its pages come from menuCodes, so
		// the two lists must be the same length.
		pageAdapter = new ViewPageAdapter(pageViews, tabTitles);
		viewPager.setAdapter(pageAdapter);

		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView
				.findViewById(IdRes.tabs);
		tabs.setViewPager(viewPager);

		// Swiping or tapping a tab goes through selectTab, which loads that menu's arrays before
		// any row can be clicked.
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int position) {

			}

			@Override
			public void onPageSelected(int position) {
				selectTab(position);

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}
		});

		// Applies the restored tab, loading its arrays and moving the pager there.
		selectTab(currentTab);

		return rootView;
	}

	/**
	 * Adapter bound to one tab's row of itemNames; the tab index is fixed when its ListView is
	 * built.
	 */
	private class MenuListAdapter extends BaseAdapter {
		private int tabIndex = 0;

		public void setTabIndex(int position) {
			this.tabIndex = position;
		}

		@Override
		public int getCount() {
			return itemNames == null ? 0 : itemNames[tabIndex].length;
		}

		@Override
		public Object getItem(int position) {
			return itemNames[tabIndex][position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			// Only new rows are inflated, using the subclass's layout and params; reused rows keep
			// their layout.
			if (view == null) {
				int layoutID = getItemLayoutId();

				view = activity.getLayoutInflater().inflate(layoutID, parent,
						false);

				view.setLayoutParams(createItemLayoutParams());
			}

			// Height, gravity, colours, size and text are set on every bind because a reused row
			// still holds the values of its previous position.
			DratetoTextView infoText = (DratetoTextView) view.findViewById(IdRes.item);
			infoText.getLayoutParams().height = (int) ViewUtil
					.dpToPx(activity, 36);
			infoText.setGravity(Gravity.CENTER);
			infoText.setTextColor(getTextColor());
			infoText.setBackgroundColor(getTextBackgroundColor(position));
			infoText.setTextSize(
					ViewUtil.dpToPx(activity, getResources().getInteger(DimenRes.list_font_size)));
			infoText.setText((String) getItem(position));

			ImageView arrowImageView = (ImageView) view.findViewById(IdRes.arrow);
			arrowImageView.getLayoutParams().height = (int) ViewUtil
					.dpToPx(activity, 16);
			arrowImageView.getLayoutParams().width = (int) ViewUtil
					.dpToPx(activity, 16);

			view.setBackgroundColor(getRowBackgroundColor(position));

			infoText.invalidate();
			return view;
		}

	}

	protected abstract AbsListView.LayoutParams createItemLayoutParams();

	protected abstract int getItemLayoutId();

	protected abstract Drawable getDivider();

	protected abstract int getDividerHeight();

	protected abstract int getRowBackgroundColor(int pos);

	protected abstract int getTextBackgroundColor(int pos);

	protected abstract int getTextColor();

	/**
	 * Adapter over the prebuilt list views; each page's view is its own key object, so
	 * isViewFromObject compares by identity.
	 */
	private class ViewPageAdapter extends PagerAdapter {
		private ArrayList<View> views;

		private ArrayList<String> titles;

		public ViewPageAdapter(ArrayList<View> views, ArrayList<String> titles) {
			super();
			this.views = views;
			this.titles = titles;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView(views.get(position));

		}

		@Override
		public int getCount() {
			if (views == null) {
				return 0;
			} else {
				return titles.size();
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the page's view to the container at position 0 and returns that view as the
			// page key.
			container.addView(views.get(position), 0);
			return views.get(position);

		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

	/**
	 * Makes position the current tab, loads its "_Code" and "_Item" arrays with the same
	 * getProperty/get fallback, moves the pager, refreshes that tab's list and writes the index
	 * under the key onCreate reads.
	 */
	private void selectTab(int position) {
		currentTab = position;
			
		try {
			functionIds = configProperties.getProperty(menuCodes[position]
					+ "_Code").split(",");
		} catch (Exception e) {
			functionIds = (String[]) configProperties.get(menuCodes[position] + "_Code");
		}

		try {
			functionItems = configProperties.getProperty(menuCodes[position]
					+ "_Item").split(",");
		} catch (Exception e) {
			functionItems = (String[]) configProperties.get(menuCodes[position] + "_Item");
		}

		viewPager.setCurrentItem(position);
		listAdapters.get(position).notifyDataSetChanged();

		PreferenceStore s = new PreferenceStore(activity);
		s.load();
		s.putInt("AFTER_MARKET_INFO_TAB_INDEX", position);
	}
}
