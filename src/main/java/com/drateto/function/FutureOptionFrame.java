/*
 * Builds a fragment that shows function menu entries grouped into swipeable tabs, above a search
 * bar with optional voice input. onCreate builds a Bundle that maps each function id to its
 * display name from the comma-separated 03_Code and 03_Name properties, or restores that Bundle
 * from saved state. onCreateView reads common_FUTCATN.txt, parses it into per-tab id and name
 * lists, and builds one ListView per tab inside a ViewPager that a PagerSlidingTabStrip drives.
 * Tapping a row, or submitting a search that passes validation, hands an event Bundle to
 * host.doFunctionEvent. Subclasses supply the header, the row layout, colors and visibilities
 * through the abstract hooks. tabIndex is shared by the pager listener, the row click handler and
 * the saved state.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.PagerSlidingTabStrip;

import com.drateto.skin.theme.color.ThemeColors;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.function.util.FunctionUtil;
import com.drateto.function.util.InputRuleUtil;
import com.drateto.loginflow.LoginChecker;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.SettingKeys;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;

import java.util.ArrayList;

public abstract class FutureOptionFrame extends BaseFragment{
	
	protected View rootView;
	/**
	 * inflateHeader must assign this, because onCreateView casts it and sets its text right after
	 * that call.
	 */
	protected View titleView;
	private ViewPager viewPager;

	/**
	 * Visibility constant applied to each row's arrow image, once, when the row view is first
	 * inflated.
	 */
	protected abstract int getArrowVisibility();
	/**
	 * Called on every bind with the row position; the result becomes the title's background color.
	 */
	protected abstract int getItemBackgroundColor(int position);
	protected abstract int getItemLayoutRes();
	/**
	 * Called on every bind; it replaces the 48 dp height set at inflation, so this value decides
	 * the row size.
	 */
	protected abstract AbsListView.LayoutParams getItemLayoutParams();
	protected abstract int getItemTextColor();
	/**
	 * Visibility applied to the whole upper search layout.
	 */
	protected abstract int getSearchVisibility();


    /**
     * Function id to display name, filled in onCreate or restored from the saved Bundle; an id
     * mapped to an empty name is treated as absent when tabs are built.
     */
    private Bundle idNameMapping;

    /**
     * Kept only so that onSaveInstanceState can write them back out.
     */
    private String[] functionIds;
    private String[] menuNames;
	private ArrayList<FunctionListAdapter> listAdapters;
	protected abstract void inflateHeader(LayoutInflater inflater, ViewGroup container);
	protected abstract void styleItemView(View rowView, int position);
	private EditText searchEditText;
	protected String[] tabNames;
	private ArrayList<View> listViews;

	/**
	 * Index of the visible tab; the row click handler also reads it to pick the tab's id list, so
	 * it must follow the pager's page.
	 */
	private int tabIndex = 0;
	/**
	 * Parallel per-tab lists: entry i of each holds the ids and names kept for tab i, in config
	 * order; both stay null until parseTabConfig gets past its parsing loop.
	 */
	private ArrayList<ArrayList<String>> tabFunctionIds;
	private ArrayList<ArrayList<String>> tabFunctionNames;
	private TabPagerAdapter pagerAdapter;
	private ArrayList<String> tabTitles;
	private TextView errorText;

	/**
	 * Moves the pager and stores the position under SAVED_TAB_KEY; the page-change listener calls
	 * it, and so does the end of onCreateView.
	 */
	private void selectTab(int position) {
		tabIndex = position;
		viewPager.setCurrentItem(position);

		PreferenceStore ps = new PreferenceStore(activity);
		ps.load();
		ps.putInt(SettingKeys.SAVED_TAB_KEY, position);
	}


	// Each line reads "tabName=id1,id2,..."; ids without a menu name are skipped.
	private void parseTabConfig(String config) {
		// Only CRLF separates lines; text after a second '=' on a line is ignored.
		String[] lines = config.split("\r\n");
		int length = lines.length;

		tabNames = new String[length];
		String[][] tabs = new String[length][];
		String[][] keys = new String[length][];

		// A line without '=' makes split("=")[1] throw; the catch clears tabNames, so onCreateView
		// returns before building any pager. For example "Index=A1,B2" gives tab name Index with
		// ids A1 and B2.
		try {
			for (int i = 0; i < length; i++) {
				tabNames[i] = lines[i].split("=")[0];
				ArrayList<String> tab = new ArrayList<>();
				tabs[i] = lines[i].split("=")[1].split(",");
				keys[i] = lines[i].split("=")[1].split(",");
			}
		} catch (Exception ex){
			tabNames = null;
			ex.printStackTrace();
			return;
		}

		// A restored index beyond the new tab count falls back to the first tab.
		if(this.tabIndex >= this.tabNames.length)
			this.tabIndex = 0;

		tabFunctionIds = new ArrayList<>();
		tabFunctionNames = new ArrayList<>();

		for(int i = 0; i < length; i++) {
			ArrayList<String> ids = new ArrayList<>();
			ArrayList<String> names = new ArrayList<>();

			// With mapping {A1: "Name1", B2: ""} and ids A1,B2,C3, only A1 is kept: B2 has an
			// empty name and C3 is unmapped.
			for(int j = 0; j < keys[i].length; j++) {
				if(keys[i][j] != null &&
						this.idNameMapping.containsKey(keys[i][j]) &&
						!this.idNameMapping.getString(keys[i][j]).isEmpty()) {
					ids.add(keys[i][j]);
					names.add(this.idNameMapping.getString(keys[i][j]));
				}
			}

			tabFunctionIds.add(ids);
			tabFunctionNames.add(names);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 1001 is the request code used when the speech button starts the recognizer.
		switch (requestCode) {
			case 1001:
				if (resultCode == Activity.RESULT_OK && null != data) {
					ArrayList<String> param = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

					// The result list is forwarded to speechHandler as message 0, which writes it
					// into the search box.
					Message completeMassage = Message.obtain();
					completeMassage.what = 0;
					completeMassage.obj = param;
					speechHandler.sendMessage(completeMassage);
				}
				else {
					// A cancelled recognition or a missing result Intent shows the speech error
					// toast.
					ToastUtil.showMessage(activity,
							textProperties.getProperty("SPEECH_TO_TEXT_ERROR"));
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Handles message 0 only, putting the first recognition candidate in the search box; that
	 * setText also fires the TextWatcher and hides any shown error. Other codes return false, so
	 * they are not consumed.
	 */
	private Handler speechHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					if (msg.obj != null) {
						ArrayList<String> stockNumArray = (ArrayList<String>) msg.obj;
						searchEditText.setText(stockNumArray.get(0));
					}
					else
						ToastUtil.showMessage( activity,
								textProperties.getProperty("SPEECH_TO_TEXT_ERROR"));
					return true;
			}

			return false;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A fresh start builds the mapping from properties; a recreated fragment takes every value
		// from the Bundle written by onSaveInstanceState, under the same keys.
		if(savedInstanceState == null) {
			this.functionIds = this.configProperties.getProperty("03_Code").split(",");
			this.menuNames = this.configProperties.getProperty("03_Name").split(",");

			int length = functionIds.length;
			
			this.idNameMapping = new Bundle();
			// Ids and names pair by position; a repeated id keeps the name from its last
			// occurrence.
			for(int i = 0; i < length; i++) {
				this.idNameMapping.putString(functionIds[i], menuNames[i]);
			}

			PreferenceStore ps = new PreferenceStore(activity);
			ps.load();
			// the stored index is read, but the tabs always start at the first one
			this.tabIndex = ps.getInt(SettingKeys.INITIAL_TAB_KEY, 0);
			this.tabIndex = 0;
		}
		else {
			this.functionIds = savedInstanceState.getStringArray("olderFunctionIDs");
			this.menuNames = savedInstanceState.getStringArray("olderMenuNames");
			this.idNameMapping = savedInstanceState.getBundle("idNameMapping");
			this.tabIndex = savedInstanceState.getInt("tabIndex");
			this.tabNames = savedInstanceState.getStringArray("tabNames");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		host.setActive(true);

		// The tab config is re-read on every view creation, so a successful parse replaces the
		// tabNames restored in onCreate. If loading or decoding fails, the error is swallowed, the
		// restored tabNames stay, tabFunctionIds stays null and every list reports zero rows.
		byte[] configs = PropertyLoader.loadFile(activity, "common_FUTCATN.txt");
		
		if(configs != null) {
			String configContent = null;
			
			try {
				configContent = FunctionUtil.bytesToString(configs);
			} catch(Exception ex) {
			}
			
			if(configContent != null) {
				this.parseTabConfig(configContent);
			}
		}

		this.inflateHeader(inflater, container);
		
		// The isOrderPageV2 argument replaces the usual title with SELECT_PLEASE, falling back to
		// the built-in default text.
		if (getArguments() != null && getArguments().getBoolean("isOrderPageV2", false)) {
			((TextView) titleView).setText(textProperties.getProperty("SELECT_PLEASE", "請選擇"));
		}
		else {
			// Build 3 supplies a plain TextView as the title; other builds supply a
			// DratetoTextView.
			if(GlobalConfig.buildNumber == 3)
				((TextView) titleView).setText(textProperties.getProperty("FUTURE_TITLE"));
			else
				((DratetoTextView) titleView).setText(textProperties.getProperty("FUTURE_TITLE"));
		}

		this.listAdapters = new ArrayList<>();

		rootView = inflater.inflate(LayoutIds.fragment_option_frame_list_v3, container, false);
		rootView.findViewById(IdRes.upper_search_layout).setVisibility(this.getSearchVisibility());

		errorText = (TextView) rootView.findViewById(IdRes.error_text);
		errorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 12));
		// The cast requires the layout's search view to be a DratetoEditText.
		searchEditText = (DratetoEditText) rootView.findViewById(IdRes.search_edittext);
		searchEditText.setHint(textProperties.getProperty("SEARCH_HINT", ""));
		searchEditText.setText("");
		searchEditText.setSingleLine();
		searchEditText.getLayoutParams().height =  (int) ViewUtil.dpToPx(activity, 36);
		// Any edit made after a failed validation hides the error line and restores the normal
		// input color.
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
						      int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
						  int count) {

				if(errorText.getVisibility() == View.VISIBLE) {
					errorText.setVisibility(View.GONE);
					searchEditText.setTextColor(ColorUtil.resolve(ThemeColors.INPUT_TEXT));
				}
			}
		});

		((Button) rootView.findViewById(IdRes.search_btn)).getLayoutParams().height =  (int) ViewUtil.dpToPx(activity,36);
		((Button) rootView.findViewById(IdRes.search_btn)).setBackgroundResource(ColorUtil.resolve(ThemeColors.SEARCH_BUTTON_BACKGROUND));
		// Button text is fitted to a fifth of the screen width, e.g. 216 px on a 1080 px screen,
		// at 16 dp.
		ViewUtil.setButtonText( (Button) rootView.findViewById(IdRes.search_btn),
				textProperties.getProperty("SEARCH", ""),
				(int) (ViewUtil.getScreenWidth(activity) / 5f),
				ViewUtil.dpToPx(activity, 16),
				ColorUtil.resolve(ThemeColors.SEARCH_BUTTON_TEXT));

		((Button) rootView.findViewById(IdRes.search_btn)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FunctionUtil.hideKeyboard( activity, v );
				// Input that is blank after trimming shows a prompt toast instead of searching.
				if ( searchEditText.getText().toString().trim().length() > 0 ) {

					// The trimmed text is checked against the KEY_IN_RULE3 and INPUT_RULE3
					// property pair; on failure the text turns to the error color, errorText is
					// shown, and no event is sent.
					if (!InputRuleUtil.isValid(searchEditText.getText().toString().trim(),
							configProperties.getProperty("KEY_IN_RULE3"),
							configProperties.getProperty("INPUT_RULE3"))) {

						searchEditText.setTextColor(ColorUtil.resolve(ThemeColors.ERROR_TEXT));
						errorText.setVisibility(View.VISIBLE);
						return;
					}

					// A search event carries FunctionEvent FutureSearchFrame, with the trimmed
					// query under Config's "in" key.
					Bundle data = new Bundle();
					data.putString("FunctionType", "EventManager");
					data.putString("FunctionEvent", "FutureSearchFrame");
					Bundle config = new Bundle();
					config.putString("in", searchEditText.getText().toString().trim());
					data.putBundle("Config", config);
					host.doFunctionEvent(data);
				} else {
					ToastUtil.makeToast(activity, textProperties.getProperty("PROMPT_INPOUT_PRODUCT_INFO")).show();
				}
			}
		});
        // Voice input is wired only when PropertyLoader allows it for the current login; otherwise
        // the speech button is left as the layout defines it, and the search text gets the larger
        // 16 dp size.
        if(PropertyLoader.isSpeechEnabled( activity,
				LoginChecker.getLoginInfo()))
        {
			ImageButton speak_now = (ImageButton) rootView.findViewById(IdRes.speak_now);
			speak_now.setBackgroundResource(ColorUtil.resolve(ThemeColors.SPEECH_BUTTON_BACKGROUND));
			// The speech button is a square whose side is buttonHeightDp.
			speak_now.getLayoutParams().height = speak_now.getLayoutParams().width =  (int) ViewUtil.dpToPx(activity, buttonHeightDp);
			speak_now.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
					try {
						// The box is cleared once the recognizer starts. A device without a
						// recognizer throws ActivityNotFoundException before the clear and gets a
						// toast instead.
						startActivityForResult(intent, 1001);
						searchEditText.setText("");
					} catch (ActivityNotFoundException ex) {
						ToastUtil.showMessage(activity,
								textProperties.getProperty("DIVICE_NOT_SUPPORT_SPEECH_TO_TEXT"));
					}
				}
			});

			speak_now.setVisibility(View.VISIBLE);
			searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 14));
			searchEditText.setPrivateImeOptions("nm");
        }
        else {
			searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 16));
		}


		// Without parsed tabs the view keeps only the search bar, and viewPager stays null.
		if(this.tabNames == null)
			return rootView;

		viewPager = (ViewPager) rootView.findViewById(IdRes.viewpager);
		this.listViews = new ArrayList<>();

		int length = this.tabNames.length;
		// One ListView and one adapter per tab; setTab fixes which tab's data each adapter reads.
		for(int i = 0; i < length; i++) {
			ListView listView = new ListView(activity);
			listView.setCacheColorHint(  0);
			listView.setDividerHeight(0);
			FunctionListAdapter listAdapter = new FunctionListAdapter();
			listAdapter.setTab(i);
			listAdapters.add(listAdapter);

			listView.setAdapter(listAdapter);
			// The handler reads ids and names through tabIndex, not the loop index, so it relies
			// on selectTab having updated tabIndex for the visible page. On tab 1, row 2, it sends
			// MarketType = tabFunctionIds[1][2] and FunctionName = that id's display name.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Bundle data = new Bundle();
					data.putString("FunctionType", "EventManager");

					Bundle additionBundle = new Bundle();
					additionBundle.putString("MarketType", FutureOptionFrame.this.tabFunctionIds.get(FutureOptionFrame.this.tabIndex).get(position));
					additionBundle.putString("FunctionName", (String) listAdapters.get(tabIndex).getItem(position));
					data.putString("FunctionEvent", "FinanceListManager");
					data.putBundle("Config", additionBundle);
					FutureOptionFrame.this.host.doFunctionEvent(data);
				}
			});

			listView.setContentDescription("ListView");
			listViews.add(listView);
		}

		this.tabTitles = new ArrayList<>();

		for(int i = 0; i < this.tabNames.length; i++) {
			this.tabTitles.add(this.tabNames[i]);
		}

		// The pager adapter receives the same list instances built above.
		pagerAdapter = new TabPagerAdapter(listViews, tabTitles);

		viewPager.setAdapter(pagerAdapter);

		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView
				.findViewById(IdRes.tabs);
		tabs.setVisibility(View.VISIBLE);
		tabs.setViewPager(viewPager);
		// Each page change goes through selectTab, which keeps tabIndex and the stored preference
		// in step with the pager.
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				selectTab(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
		});

		// Shows the restored or default tab once the pager is built.
		this.selectTab(this.tabIndex);
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Hides the keyboard on every resume, using the search button as the anchor view.
		FunctionUtil.hideKeyboard(	activity, rootView.findViewById( IdRes.search_btn ) );
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These keys must match the ones onCreate reads back.
		super.onSaveInstanceState(outState);
		outState.putStringArray("olderFunctionIDs", this.functionIds);
		outState.putStringArray("olderMenuNames", this.menuNames);
		outState.putBundle("idNameMapping", this.idNameMapping);
		outState.putInt("tabIndex", this.tabIndex);
		outState.putStringArray("tabNames", this.tabNames);
	}
	
	/**
	 * Side length, in dp, of the speech button.
	 */
	static private int buttonHeightDp = 36;
	
	/**
	 * Lists the ids of one tab, chosen by setTab; each item's name is looked up again in
	 * idNameMapping.
	 */
	protected class FunctionListAdapter extends BaseAdapter {

		private int selectedTab = 0;

		public void setTab(int selectedTab) {
			this.selectedTab = selectedTab;
		}

		@Override
		public int getCount() {
			// Reports zero rows while tabFunctionIds is null.
			return FutureOptionFrame.this.tabFunctionIds == null ? 0 : FutureOptionFrame.this.tabFunctionIds.get(this.selectedTab).size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the display name String that the click handler and getView cast back.
			return FutureOptionFrame.this.idNameMapping.getString(
					FutureOptionFrame.this.tabFunctionIds.get(this.selectedTab).get(position));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder holder;

			// The holder pattern inflates and sets up a row once, then reuses it through the view
			// tag.
			if (convertView == null) {
				holder = new ItemViewHolder();
				int id = getItemLayoutRes();
				convertView = activity.getLayoutInflater().inflate(id, parent, false);
				convertView.setLayoutParams(
						new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)ViewUtil.dpToPx(activity, 48)));
				holder.titleView = (TextView) convertView.findViewById(IdRes.item);
				holder.titleView.setTextColor(getItemTextColor());

				holder.arrowView = (ImageView) convertView.findViewById(IdRes.arrow);
				holder.arrowView.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 16);
				holder.arrowView.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 16);
				holder.arrowView.setVisibility(getArrowVisibility());

				convertView.setTag(holder);


			}
			else {
				holder = (ItemViewHolder) convertView.getTag();
			}

			// The text is cleared, then fitted to half the screen width minus 10 dp: on a 1080 px
			// screen where 10 dp is 30 px, that is 510 px.
			convertView.setVisibility(View.VISIBLE);
			holder.titleView.setText("");
			ViewUtil.fitText(holder.titleView,
					(String)getItem(position),
					(int) (ViewUtil.getScreenWidth(activity) / 2f - ViewUtil.dpToPx(activity, 10)),
					ViewUtil.dpToPx(activity, getResources().getInteger(DimenRes.list_font_size)));

			
			holder.titleView.setContentDescription((String) getItem(position));
			holder.titleView.setBackgroundColor(getItemBackgroundColor(position));
			
			// Subclass styling runs after the defaults above, so it can override them; then the
			// subclass layout params replace the 48 dp height.
			styleItemView(convertView, position);
			convertView.setLayoutParams(getItemLayoutParams());
			return convertView;

		}

	}

	/**
	 * Its pages are the prebuilt ListViews, each returned as its own key object, so
	 * isViewFromObject is an identity test.
	 */
	private class TabPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

		private ArrayList<View> views;
		private ArrayList<String> titles;

		public TabPagerAdapter(ArrayList<View> views, ArrayList<String> titles) {
			this.views = views;
			this.titles = titles;
		}

		@Override
		public int getCount() {
			// The count comes from titles; onCreateView builds both lists with one entry per tab
			// name.
			return views == null ? 0 : titles.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page view is inserted at child index 0 of the container.
			container.addView(views.get(position), 0);

			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			// The view is only detached from the container; it stays in the list and is added
			// again when its page returns.
			container.removeView(views.get(position));
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}
	}

	/**
	 * Cached in each row's tag so getView can skip repeated findViewById calls.
	 */
	private class ItemViewHolder {
		
        TextView titleView;
        ImageView arrowView;
    }

}
