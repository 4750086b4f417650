/*
 * Builds a paged menu of stock screening items from comma-separated configuration strings.
 * SMART_ITEM_CODE2 lists one code per page, and each page code names its sub-tab categories, whose
 * own codes list the items as template@code entries; entries containing "$" are dropped at every
 * level. Tapping a page or sub-tab button saves the choice in PreferenceStore, re-targets that
 * page's list adapter and restyles the buttons, while tapping an item sends a function event to
 * the host. The page build, the listeners and buildItemArgs share the categories, currentPage,
 * currentSubPage and adapters fields, so onCreate must fill itemCodes and adapters before
 * onCreateView runs.
 */
package com.drateto.function;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.object.SettingKeys;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

import com.drateto.skin.theme.color.ThemeColors;

public class SmartChooseStockFragment2 extends BaseFragment {
	private android.view.View contentView;
	private androidx.viewpager.widget.ViewPager viewPager ;
	private ArrayList<android.view.View> pageViews;
	private ArrayList<String> pageTitles;
	private SmartPagerAdapter pagerAdapter;
	/**
	 * Page index that onCreateView passes to selectPage once the pager is wired.
	 */
	private int startPage = 0;
	/**
	 * One adapter per page, in the same order as pageViews; a sub-tab click replaces the entry for
	 * its page.
	 */
	private ArrayList<StockListAdapter> adapters;
	/**
	 * Holds the categories of whichever page was parsed last; the build loop and every listener
	 * reassign it, and buildItemArgs reads it.
	 */
	private ArrayList<StockCategory> categories;
	/**
	 * Page and sub-tab last chosen; the item click handler builds its event keys from these rather
	 * than from the list that was tapped.
	 */
	private int currentPage = 0;
	private int currentSubPage = 0;
	/**
	 * Page codes from SMART_ITEM_CODE2; their count sets how many pages are built.
	 */
	private String[] itemCodes;
	/**
	 * Page titles from SMART_ITEM_MENU2; the pager's count comes from this list.
	 */
	private String[] menuNames;
	
	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PreferenceStore preferenceStore = new PreferenceStore(activity);
		preferenceStore.load();
		itemCodes = configProperties.getProperty("SMART_ITEM_CODE2").split(",");
		menuNames = configProperties.getProperty("SMART_ITEM_MENU2").split(",");
		new android.os.Bundle();
		adapters = new ArrayList<StockListAdapter>();
		// The stored value is read here, but the next line sets startPage to 0 whatever was
		// stored.
		startPage = preferenceStore.getInt(SettingKeys.SMART_CHOOSE_STOCK_TAB, 0);
		startPage = 0;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		
		host.setMenuEnabled(true);
		
		// Inflates a custom action bar whose left button is sized to 30dp with a 5dp left margin
		// and toggles the host menu.
		android.view.View actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
		Button btnLeft = (Button) actionBarView.findViewById(IdRes.left);
		btnLeft.setBackgroundResource(DrawableRes.btn_menu);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) btnLeft.getLayoutParams();
		params.leftMargin = (int) ViewUtil.dpToPx(activity, 5);
		params.width = (int) ViewUtil.dpToPx(activity, 30);
		params.height = (int) ViewUtil.dpToPx(activity, 30);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				host.toggleMenu();
			}
		});

		TextView textView = (TextView) actionBarView
				.findViewById(IdRes.text);
		textView.setText(
				textProperties.getProperty("SMART_CHOOSE_STOCK_TITLE", ""));

		// The custom view is shown in place of the home icon, and the bar's background is cleared
		// so only the inflated layout draws.
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);

		getActionBar().setBackgroundDrawable(null);
		getActionBar().setCustomView(actionBarView);

		contentView = inflater.inflate(LayoutIds.fragment_smart_choose_stock_v4, container, false);
		
		// 初始化View列表
		pageViews = new ArrayList<android.view.View>();
		// Clearing first lets the add() in the loop below line up adapter index i with page i when
		// the view is created again.
		adapters.clear();

		// A single params object, reused by every sub-tab button; weight 1 splits the row evenly
		// at a height of 32dp.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int) ViewUtil.dpToPx(activity, 32));
		layoutParams.weight = 1;
		layoutParams.gravity = Gravity.CENTER;

		//設定上方按鈕與兩邊及ListView的間距
		int verticalMiddle_margin =(int) ViewUtil.dpToPx(activity, 3);
		int horizontal_margin = (int) ViewUtil.dpToPx(activity, 5);

		for (int i = 0; i < itemCodes.length; i++) {
			android.view.View pageView = inflater.inflate(LayoutIds.fragment_smart_choose_stock_content, container, false);
			pageView.setBackgroundColor(ColorUtil.getColor(ThemeColors.background));

			ListView listView = (ListView) pageView
					.findViewById(IdRes.listview);
			// refreshPage finds this list again by the tag "page=listView", for example
			// "2=listView".
			listView.setTag(i+"=listView");

			LinearLayout linearLayout = (LinearLayout) pageView
					.findViewById(IdRes.sub_tab_layout);
			((LinearLayout.LayoutParams) linearLayout.getLayoutParams())
					.setMargins(horizontal_margin, verticalMiddle_margin,
							horizontal_margin, 0);

			// <code>_NAME2 holds the sub-tab titles and <code>_CODE2 the category codes;
			// parseCategories pairs them by index.
			String name = configProperties.getProperty(itemCodes[i]+"_NAME2");
			String nameArray[] = filterEmptyNames(name.split(","));
			String code = configProperties.getProperty(itemCodes[i]+"_CODE2");
			String codeArray[] = filterEmptyNames(code.split(","));
			categories = parseCategories(nameArray, codeArray);

			int size = categories.size();
			for (int j = 0; j < size; j++) {

				TextView textView2 = new TextView(activity);
				textView2.setGravity(Gravity.CENTER);
				textView2.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
				textView2.setTextColor(ColorUtil.getColor(ThemeColors.textHighlight));
				// Tags such as "1=0" mean page 1, sub-tab 0; the click handler parses them and
				// refreshPage looks the buttons up by them.
				textView2.setTag(i + "=" + j);
				textView2.setText(categories.get(j).title);

				textView2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The tag "1=2", for example, splits into page 1 and sub-tab 2.
						currentPage = Integer.parseInt(arg0.getTag().toString().split("=")[0]);
						currentSubPage = Integer.parseInt(arg0.getTag().toString().split("=")[1]);

						// Categories are parsed again because the field may still hold a later
						// page's data from the build loop.
						String name = configProperties.getProperty(itemCodes[currentPage]+"_NAME2");
						String nameArray[] = filterEmptyNames(name.split(","));
						String code = configProperties.getProperty(itemCodes[currentPage]+"_CODE2");
						String codeArray[] = filterEmptyNames(code.split(","));
						categories = parseCategories(nameArray, codeArray);

						// A new adapter holding this sub-tab's items replaces the page's entry;
						// refreshPage then sets its page and sub-tab and attaches it to the list.
						StockListAdapter adapter = new StockListAdapter(buildItemArgs(currentPage, currentSubPage));
						adapter.setCount(categories.get(currentSubPage).itemNames.length);
						adapters.set(currentPage, adapter);

						refreshPage(currentPage, currentSubPage);
						
					}
				});

				linearLayout.addView(textView2, layoutParams);
			}

			// Restores the saved sub-tab for this page; pages 0 to 2 each have their own key, and
			// every later page shares SUB_TAB_3.
			PreferenceStore preferenceStore = new PreferenceStore(activity);
			preferenceStore.load();
			int selectSub = 0;

			if (i == 0) {
				selectSub = preferenceStore.getInt(SettingKeys.SMART_CHOOSE_STOCK_SUB_TAB_0, 0);
			} else if (i == 1) {
				selectSub = preferenceStore.getInt(SettingKeys.SMART_CHOOSE_STOCK_SUB_TAB_1, 0);
			} else if (i == 2) {
				selectSub = preferenceStore.getInt(SettingKeys.SMART_CHOOSE_STOCK_SUB_TAB_2, 0);
			} else {
				selectSub = preferenceStore.getInt(SettingKeys.SMART_CHOOSE_STOCK_SUB_TAB_3, 0);
			}

			// The adapter needs its position, so that getItem builds keys matching buildItemArgs,
			// and its count, taken from the chosen category's item names.
			StockListAdapter adapter = new StockListAdapter(buildItemArgs(i, selectSub));
			adapter.setPosition(i, selectSub);
			adapter.setCount(categories.get(selectSub).itemNames.length);
			adapters.add(adapter);
			listView.setAdapter(adapter);
			listView.setDividerHeight(0);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
										int position, long arg3) {
					// The event is built from currentPage and currentSubPage, so the categories
					// are parsed again for that page before buildItemArgs reads them.
					String name = configProperties.getProperty(itemCodes[currentPage]+"_NAME2");
					String nameArray[] = filterEmptyNames(name.split(","));
					String code = configProperties.getProperty(itemCodes[currentPage]+"_CODE2");
					String codeArray[] = filterEmptyNames(code.split(","));
					categories = parseCategories(nameArray, codeArray);

					new Bundle();
					// For page 0, sub-tab 1, row 2, the keys read are "0=1=2",
					// "0=1=2=itemTemplate" and "0=1=2=itemsCode", giving the item's name, template
					// and code.
					Bundle args = buildItemArgs(currentPage, currentSubPage);

					Bundle extra = new Bundle();
					extra.putString("FunctionType", "EventManager");
					extra.putString("FunctionEvent", "WebAfterView");
					Bundle config = new Bundle();
					config.putString("functionItem", args.getString(
							currentPage + "=" + currentSubPage + "=" + position
									+ "=itemTemplate"));
					config.putString("functionID", args.getString(
							currentPage + "=" + currentSubPage + "=" + position
									+ "=itemsCode"));
					config.putString("functionName", args.getString(
							currentPage + "=" + currentSubPage + "=" + position));
					config.putString("eventFrom", "SmartChooseStockV4");
					extra.putBundle("Config", config);
					host.doFunctionEvent(extra);
				}
			});

			pageViews.add(pageView);
		
		}

		// The pager's count is the number of titles, so menuNames must not list more entries than
		// there are item codes, or instantiateItem would index past pageViews.
		pageTitles = new ArrayList<String>();
		for (int i = 0; i < menuNames.length; i++) {
			pageTitles.add(menuNames[i]);
		}
		pagerAdapter = new SmartPagerAdapter(pageViews, pageTitles);
		viewPager = (ViewPager) contentView.findViewById(IdRes.viewpager);
		viewPager.setAdapter(pagerAdapter);
		
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) contentView.findViewById(IdRes.tabs);
        tabs.setViewPager(viewPager);
        
        // Page changes, whether from swiping or from tapping a tab, go through selectPage so that
        // the saved sub-tab is restored and the buttons are restyled.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageSelected(int arg0) {

				selectPage(arg0);

			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		selectPage(startPage);
        return contentView;
	}

	/**
	 * Moves the pager to the page, loads the saved sub-tab for it using the same key mapping as
	 * the build loop, records both as current and refreshes.
	 */
	private void selectPage(int arg0) {
		int selectSub = 0;
		PreferenceStore preferenceStore = new PreferenceStore(activity);
		preferenceStore.load();
		viewPager.setCurrentItem(arg0);

		if (arg0 == 0) {
			selectSub = preferenceStore.getInt(SettingKeys.SMART_CHOOSE_STOCK_SUB_TAB_0, 0);
		} else if (arg0 == 1) {
			selectSub = preferenceStore.getInt(SettingKeys.SMART_CHOOSE_STOCK_SUB_TAB_1, 0);
		} else if (arg0 == 2) {
			selectSub = preferenceStore.getInt(SettingKeys.SMART_CHOOSE_STOCK_SUB_TAB_2, 0);
		} else {
			selectSub = preferenceStore.getInt(SettingKeys.SMART_CHOOSE_STOCK_SUB_TAB_3, 0);
		}

		currentPage = arg0;
		currentSubPage = selectSub;
		refreshPage(currentPage, currentSubPage);
	}
	
	/**
	 * Saves the page, re-targets and reattaches that page's adapter, then saves the sub-tab and
	 * highlights its button. Pages 0 to 2 expect exactly the buttons tagged "p=0" and "p=1", while
	 * later pages expect "p=0" to "p=2". Each of these views must exist, because the result of
	 * findViewWithTag is used without a check.
	 */
	private void refreshPage(int page, int sub) {
		PreferenceStore preferenceStore = new PreferenceStore(activity);
		preferenceStore.load();
		preferenceStore.putInt(SettingKeys.SMART_CHOOSE_STOCK_TAB, page);

		android.view.View choose = pageViews.get(page);
		
		// Calling setAdapter again makes the list rebuild its rows with the new page and sub-tab
		// keys.
		if (adapters != null && adapters.get(page) != null) {
			ListView listView = (ListView) choose.findViewWithTag(page + "=listView");
			StockListAdapter adapter = adapters.get(page);
			adapter.setPosition(page, sub);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		
		//子頁籤的選取狀態
		if (page == 0) {
			// The chosen button gets the highlight text colour and the pressed background; the
			// other button is reset to normal.
			preferenceStore.putInt(SettingKeys.SMART_CHOOSE_STOCK_SUB_TAB_0, sub);
			if (sub == 0) {
				((TextView) choose.findViewWithTag("0=0")).setTextColor(ColorUtil.getColor(ThemeColors.textHighlight));
				((TextView) choose.findViewWithTag("0=1")).setTextColor(ColorUtil.getColor(ThemeColors.textNormal));
				choose.findViewWithTag("0=0").setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
				choose.findViewWithTag("0=1").setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
			} else {
				((TextView) choose.findViewWithTag("0=0")).setTextColor(ColorUtil.getColor(ThemeColors.textNormal));
				((TextView) choose.findViewWithTag("0=1")).setTextColor(ColorUtil.getColor(ThemeColors.textHighlight));
				choose.findViewWithTag("0=0").setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
				choose.findViewWithTag("0=1").setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
			}
		} else if (page == 1) {
			// Same styling as page 0, using the buttons tagged "1=0" and "1=1".
			preferenceStore.putInt(SettingKeys.SMART_CHOOSE_STOCK_SUB_TAB_1, sub);
			if (sub == 0) {
				((TextView) choose.findViewWithTag("1=0")).setTextColor(ColorUtil.getColor(ThemeColors.textHighlight));
				((TextView) choose.findViewWithTag("1=1")).setTextColor(ColorUtil.getColor(ThemeColors.textNormal));
				choose.findViewWithTag("1=0").setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
				choose.findViewWithTag("1=1").setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
			} else {
				((TextView) choose.findViewWithTag("1=0")).setTextColor(ColorUtil.getColor(ThemeColors.textNormal));
				((TextView) choose.findViewWithTag("1=1")).setTextColor(ColorUtil.getColor(ThemeColors.textHighlight));
				choose.findViewWithTag("1=0").setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
				choose.findViewWithTag("1=1").setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
			}
		} else if (page == 2) {
			// Same styling as page 0, using the buttons tagged "2=0" and "2=1".
			preferenceStore.putInt(SettingKeys.SMART_CHOOSE_STOCK_SUB_TAB_2, sub);
			if (sub == 0) {
				((TextView) choose.findViewWithTag("2=0")).setTextColor(ColorUtil.getColor(ThemeColors.textHighlight));
				((TextView) choose.findViewWithTag("2=1")).setTextColor(ColorUtil.getColor(ThemeColors.textNormal));
				choose.findViewWithTag("2=0").setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
				choose.findViewWithTag("2=1").setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
			} else {
				((TextView) choose.findViewWithTag("2=0")).setTextColor(ColorUtil.getColor(ThemeColors.textNormal));
				((TextView) choose.findViewWithTag("2=1")).setTextColor(ColorUtil.getColor(ThemeColors.textHighlight));
				choose.findViewWithTag("2=0").setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
				choose.findViewWithTag("2=1").setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
			}
		} else {
			// Every page from 3 up stores its sub-tab under the shared SUB_TAB_3 key and expects
			// three buttons; any sub value other than 0 or 1 highlights the third button.
			preferenceStore.putInt(SettingKeys.SMART_CHOOSE_STOCK_SUB_TAB_3, sub);
			if (sub == 0) {
				((TextView) choose.findViewWithTag(page + "=0")).setTextColor(ColorUtil.getColor(ThemeColors.textHighlight));
				((TextView) choose.findViewWithTag(page + "=1")).setTextColor(ColorUtil.getColor(ThemeColors.textNormal));
				((TextView) choose.findViewWithTag(page + "=2")).setTextColor(ColorUtil.getColor(ThemeColors.textNormal));
				choose.findViewWithTag(page + "=0").setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
				choose.findViewWithTag(page + "=1").setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
				choose.findViewWithTag(page + "=2").setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
			} else if (sub == 1) {
				((TextView) choose.findViewWithTag(page + "=0")).setTextColor(ColorUtil.getColor(ThemeColors.textNormal));
				((TextView) choose.findViewWithTag(page + "=1")).setTextColor(ColorUtil.getColor(ThemeColors.textHighlight));
				((TextView) choose.findViewWithTag(page + "=2")).setTextColor(ColorUtil.getColor(ThemeColors.textNormal));
				choose.findViewWithTag(page + "=0").setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
				choose.findViewWithTag(page + "=1").setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
				choose.findViewWithTag(page + "=2").setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
			} else {
				((TextView) choose.findViewWithTag(page + "=0")).setTextColor(ColorUtil.getColor(ThemeColors.textNormal));
				((TextView) choose.findViewWithTag(page + "=1")).setTextColor(ColorUtil.getColor(ThemeColors.textNormal));
				((TextView) choose.findViewWithTag(page + "=2")).setTextColor(ColorUtil.getColor(ThemeColors.textHighlight));
				choose.findViewWithTag(page + "=0").setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
				choose.findViewWithTag(page + "=1").setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
				choose.findViewWithTag(page + "=2").setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
			}
		}

	}

	/********** parse data **********/

	private Bundle buildItemArgs(int page, int sub) {
		// Reads this.categories and not the categories of page, so the caller must have parsed
		// page's categories first. For page 1, sub-tab 0 and two items, this writes "1=0=0",
		// "1=0=1" and their =itemTemplate and =itemsCode variants.
		StockCategory categories = this.categories.get(sub);

		Bundle data = new Bundle();
		for (int i = 0; i < categories.itemNames.length; i++) {
			data.putString(page + "=" + sub + "=" + i, categories.itemNames[i]);
			data.putString(page + "=" + sub + "=" + i + "=itemTemplate", categories.itemTemplates[i]);
			data.putString(page + "=" + sub + "=" + i + "=itemsCode", categories.itemCodes[i]);
		}
		return data;
	}

	/**
	 * Builds one category per code: codes[i] supplies the item names and the template@code
	 * entries, and names[i] supplies the tab title, so names needs at least as many entries as
	 * codes. An entry such as "tpl@123" splits at the first "@" into template "tpl" and code
	 * "123"; an entry without "@" makes substring(0, -1) throw.
	 */
	private ArrayList<StockCategory> parseCategories(String[] names, String[] codes) {

		// A null codes array yields a null list.
		if (codes == null) {
			return null;
		}

		ArrayList<StockCategory> result = new ArrayList<>();
		for (int i = 0; i < codes.length; i++) {
			String[] itemNames = filterEmptyNames(
					configProperties.getProperty(codes[i] + "_NAME2").split(","));
			String[] itemCodes = configProperties.getProperty(codes[i] + "_CODE2").split(",");
			StockCategory category = new StockCategory();
			category.title = names[i];
			category.itemNames = itemNames;
			String[] filterdCodes = filterEmptyNames(itemCodes);
			// Both arrays are sized after "$" entries are removed, so index j matches the j-th
			// kept entry, not the j-th raw one.
			String[] itemCodeArray = new String[filterdCodes.length];
			String[] itemTemplateArray = new String[filterdCodes.length];
			if (filterdCodes.length > 0) {
				for (int j = 0; j < filterdCodes.length; j++) {
					String regStringTemp = filterdCodes[j];
					// 格式為 template@code
					int keyTemp = regStringTemp.indexOf("@");

					itemTemplateArray[j] = regStringTemp.substring(0, keyTemp);
					itemCodeArray[j] = regStringTemp.substring(keyTemp + 1);
				}
			}

			category.itemCodes = itemCodeArray;
			category.itemTemplates = itemTemplateArray;
			result.add(category);
		}
		return result;
	}

	// 移除含有 "$" 的項目
	private String[] filterEmptyNames(String[] itemNames) {
		// Null or zero-length input is returned as it is; otherwise a new array keeps the
		// remaining entries in order. For example ["a","b$","c"] becomes ["a","c"]. An empty
		// string contains no "$", so it is kept.
		if (itemNames == null || itemNames.length == 0) {
			return itemNames;
		}

		ArrayList<String> temp = new ArrayList<>();
		for (int i = 0; i < itemNames.length; i++) {
			String s = itemNames[i];
			if (!s.contains("$")) {
				temp.add(s);
			}
		}

		itemNames = temp.toArray(new String[temp.size()]);
		return itemNames;

	}
	
	/**
	 * A list adapter whose rows are looked up in a Bundle by the key "page=subPage=index"; the
	 * count is set from outside and is not derived from the bundle.
	 */
	private class StockListAdapter extends BaseAdapter {
		
		private Bundle itemArgs;

		private int page = 0;
		private int subPage = 0;
		private int count = 0;

		public StockListAdapter(Bundle itemArgs) {
			if (this.itemArgs == null) {
				this.itemArgs = new Bundle();
			} else {
				this.itemArgs.clear();
			}
			
			// The list reads the bundle passed by the caller.
			this.itemArgs = itemArgs;
		}

		/**
		 * Sets the key prefix that getItem uses; it must match the page and sub-tab that
		 * buildItemArgs used to fill the bundle.
		 */
		public void setPosition(int p, int s) {
			page = p;
			subPage = s;
		}

		public void setCount(int count) {
			this.count = count;
		}
		
		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int arg0) {
			// Returns null when no string is stored under the key, for example when the position
			// does not match the bundle's contents.
			return itemArgs.getString(page + "=" + subPage + "=" + arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A holder is created only for a freshly inflated row; recycled rows reuse the holder
			// stored in their tag.
			ItemViewHolder holder = new ItemViewHolder();
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(LayoutIds.item_menu_common_v3,
						parent, false);
				// Rows are fixed at 48dp high and the arrow icon at 16dp square.
				convertView.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 48);

				holder.label = (TextView) convertView.findViewById(IdRes.item);
				
				holder.arrow = (ImageView) convertView.findViewById(IdRes.arrow);
				holder.arrow.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 16);
				holder.arrow.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 16);
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}

			// The text is cleared, then fitted to the screen width minus 16dp, starting from 18dp.
			holder.label.setText("");
			ViewUtil.setAutoFitText(holder.label, (String) getItem(position),
					(int)(ViewUtil.getScreenWidth(activity)-ViewUtil.dpToPx(activity, 16)), ViewUtil.dpToPx(activity, 18),
					ColorUtil.getColor(ThemeColors.textHighlight));
			
			// Even rows use backgroundEven and odd rows use background, giving alternating
			// stripes.
			if (position % 2 == 0) {
				convertView.setBackgroundColor(ColorUtil.getColor(ThemeColors.backgroundEven));
			} else {
				convertView.setBackgroundColor(ColorUtil.getColor(ThemeColors.background));
			}

			return convertView;
		}

	}
	
	/**
	 * Caches the row's label and arrow views so recycled rows skip findViewById.
	 */
	private class ItemViewHolder {
		TextView label;
		ImageView arrow;
	}
	
	/**
	 * Pager adapter over views that are built in advance: instantiateItem attaches the stored view
	 * and returns it as the page key, and destroyItem detaches it.
	 */
	private class SmartPagerAdapter extends PagerAdapter {

        private ArrayList<android.view.View> pageViews ;
        private ArrayList<String> titles ;
        public SmartPagerAdapter(ArrayList<android.view.View> pageViews, ArrayList<String> titles) {
            this.pageViews = pageViews;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            // The list is non-null only after construction, but the count itself comes from the
            // titles.
            if (pageViews == null) {
                return 0;
            }
            return titles.size();
        }

        @Override
        public boolean isViewFromObject(android.view.View arg0, Object arg1) {
            // instantiateItem returns the view itself as the key, so a plain identity check
            // matches a page to its key.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(android.view.ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(android.view.ViewGroup container, int position) {
            container.addView(pageViews.get(position), 0);
            return pageViews.get(position);
        }
		
		
		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

    }
	
	/**
	 * One sub-tab: itemNames, itemCodes and itemTemplates are read by the same index, but the
	 * names are filtered separately from the codes, so they stay aligned only if "$" entries line
	 * up in both configuration lists.
	 */
	private class StockCategory {
		public String title;
		public String[] itemNames;
		public String[] itemCodes;
		public String[] itemTemplates;
	}
}
