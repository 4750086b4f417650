package com.drateto.function;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

public class StockOptionFragment extends BaseFragment{
	public static boolean autoSelectTabs = true;
	/** Set while another screen keeps the action bar hidden; the tabs then leave it alone. */
	public static boolean hideActionBar = false;

	private String[] tabNames;
	private String[] tabCodes;
	private ArrayList<String> tabTitles;
	private ArrayList<Fragment> tabFragments;
	private TextView titleView;
	private View rootView;

	//info tab set
	private int selectedTab;
	private DratetoViewPager viewPager;
	private OptionPagerAdapter pagerAdapter;

	private Handler tabHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Request code 1500 reaches the page before it becomes current. msg.arg1 must be a
				// valid page index. A message arriving after onDestroyView is skipped.
				if (tabFragments == null)
					break;
				tabFragments.get(msg.arg1).onActivityResult(
						1500, 0, null);
				viewPager.setCurrentItem(msg.arg1);
				if(pagerAdapter != null)
					pagerAdapter.notifyDataSetChanged();
				break;
			default:
				// Any other message code is left unhandled.
				return false;
			}
			return true;
		}
	});

	private void selectTab(int index) {
		PreferenceStore preference = new PreferenceStore(activity);
		preference.open();
		// The index is saved so the next onCreate restores the same tab.
		preference.putInt("STOCK_OPTION_TAB_INDEX", index);

		selectedTab = index;

		// The tab change is posted rather than run directly. It runs on the looper of the thread
		// that created this fragment, after the current call returns, for example after onCreateView has
		// returned its view.
		Message msg = Message.obtain();
		msg.arg1 = index;
		msg.what = 1;
		tabHandler.sendMessage(msg);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tabNames = getPropertyArray("MENU_I18_Name2");
		tabCodes = getPropertyArray("MENU_I18_Code2");

		PreferenceStore preference = new PreferenceStore(activity);
		preference.open();
		// The stored index defaults to 0. onCreateView resets it to 0 when it is not below the page count,
		// because the handler reads tabFragments at that index.
		selectedTab = preference.getInt("STOCK_OPTION_TAB_INDEX", 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		host.setMenuEnabled(true);
		View title = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
		Button button = (Button) title.findViewById(IdRes.left);
		button.setBackgroundResource(DrawableRes.btn_menu);
		((ViewGroup.MarginLayoutParams) button.getLayoutParams()).leftMargin = (int) ViewUtil.dpToPx(activity, 5);
		((ViewGroup.MarginLayoutParams) button.getLayoutParams()).width = (int) ViewUtil.dpToPx(activity, 30);
		((ViewGroup.MarginLayoutParams) button.getLayoutParams()).height = (int) ViewUtil.dpToPx(activity, 30);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				host.toggleMenu();
			}
		});

		titleView = (TextView) title.findViewById(IdRes.text);
		titleView.setText(textProperties.getProperty("STOCK_INFO_TITLE", ""));
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		getActionBar().setCustomView(title);

		rootView = inflater.inflate(LayoutIds.fragment_stock_option_v3, container, false);
		viewPager = (DratetoViewPager) rootView.findViewById(IdRes.viewpager);

		tabFragments = new ArrayList<Fragment>();

		// Codes other than the five listed add no page. tabCodes and tabNames must therefore hold
		// matching recognised entries in the same order, or the titles will not match the pages.
		for (int index = 0; index < tabCodes.length; index++) {// 載入子頁面
			if (tabCodes[index].equals("SOS")) {
				tabFragments.add(new SosFragment());
			} else if (tabCodes[index].equals("SOT")) {
				tabFragments.add(new StockOptionTargetFragment());
			} else if (tabCodes[index].equals("WARRANT_FILTER")) {
				if (GlobalConfig.buildNumber == 3) {
					tabFragments.add(new WarrantFilterFragment2());
				}else {
					tabFragments.add(new WarrantFilterFragment());
				}
			} else if (tabCodes[index].equals("WARRANT_HOT")) {
				if (GlobalConfig.buildNumber == 3) {
					tabFragments.add(new WarrantHotRankFragment2());
				}else {
					tabFragments.add(new WarrantHotRankFragment());
				}
			} else if (tabCodes[index].equals("WARRANT_CALCULATOR")) {
				if (GlobalConfig.buildNumber == 3) {
					tabFragments.add(new WarrantCalculatorFragmentV3());
				}else {
					tabFragments.add(new WarrantCalculatorFragment());
				}
			}
		}

		pagerAdapter = new OptionPagerAdapter(getFragmentManager());
		viewPager.setAdapter(pagerAdapter);

		tabTitles = new ArrayList<String>();
		for (int index = 0; index < tabNames.length; index++) {// 頁面名稱
			tabTitles.add(tabNames[index]);
		}

		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(IdRes.tabs);
		tabs.setViewPager(viewPager);
		// Every page change goes through selectTab, which stores the index and notifies the page
		// again.
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});

		// The first selection uses the stored index, which also notifies that page.
		if (selectedTab >= tabFragments.size())
			selectedTab = 0;
		selectTab(selectedTab);

		return rootView;
	}

	private class OptionPagerAdapter extends FragmentPagerAdapter {

		public OptionPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public int getCount() {
			// The adapter reports no pages once onDestroyView has cleared the list.
			return tabFragments != null ? tabFragments.size() : 0;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles come from tabTitles by position. That list is filled only after the adapter
			// is attached, and until then each title is "".
			return tabTitles != null ? tabTitles.get(position) : "";
		}

		@Override
		public Fragment getItem(int position) {
			return tabFragments.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE: pages are always recreated
			return -2;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// From this point the adapter reports zero pages.
		tabFragments = null;
		pagerAdapter = null;
	}
}
