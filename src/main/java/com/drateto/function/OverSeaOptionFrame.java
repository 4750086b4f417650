/*
 * Shows overseas option menus in a two-tab pager and loads the OLIST menu from the server or a
 * local copy before filling the first tab. onCreate and tab selection call loadMenu, which either
 * reuses MenuCache or fetches the file by telegram, stores it, and posts the menu names to a
 * Handler. The Handler fills the first tab's list adapter or shows a toast, so list updates run on
 * the Handler's thread. A tapped row reads names, values and markets for that position from the
 * OLIST cache and sends them on as an OverSeaOptionSubMenu event.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.MenuCache;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

public class OverSeaOptionFrame extends BaseFragment{
	
	private View overSeaFrameView;
	
	private ViewPager viewPager;
	
	private ArrayList<View> pageViews;
	
	private ArrayList<String> pageTitles;

	private TabPagerAdapter pagerAdapter;
	
	private View actionBarView;
	
	private Button leftButton;
	
	private Button rightButton;
	
	private TextView titleText;

	/**
	 * Message 1 carries MenuName in its data and fills page 0; message 0 carries toast text in
	 * obj; any other what is left unhandled by returning false.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A message that arrives while pageViews is still null, or after onDestroyView
				// cleared it, is dropped by the guard below.
				Bundle bundle = msg.getData();
				bundle.getString("File");

				// One list page is built per tab title; only page 0 (依交易所) has a menu, so the
				// menu names always go into page 0.
				if (pageViews == null || pageViews.isEmpty())
					return true;
				ListView listView = (ListView) pageViews.get(0);
				MenuListAdapter adapter = (MenuListAdapter) listView.getAdapter();
				adapter.setItems(bundle.getStringArray("MenuName"));
				adapter.notifyDataSetChanged();

				return true;

			case 0:
				Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();

				return true;

				default:
					return false;
			}
		}
	});
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// ELIST is selected in the shared MenuCache first; onTabSelected(0) then starts loading
		// OLIST, which happens before onCreateView has built any page.
		MenuCache.getInstance().select("ELIST");
		onTabSelected(0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
		host.setActionBarVisible(true);
		
		textProperties = PropertyLoader.loadTextProperties(activity);
		configProperties = PropertyLoader.loadConfigProperties(activity);
		
		actionBarView = inflater.inflate(LayoutIds.actionbar_normal, container, false);
		// buildNumber 3 swaps in the v3 action bar layout; the tag lookups below expect BtnLeft,
		// BtnRight and Text tags in whichever layout was chosen.
		if (GlobalConfig.buildNumber == 3
			)
			actionBarView =
					inflater.inflate(LayoutIds.actionbar_normal_v3, container, false);

		leftButton = (Button) actionBarView.findViewWithTag("BtnLeft");
		leftButton.setText(textProperties.getProperty("BACK", ""));
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				activity.onBackPressed();
			}
		});

		rightButton = (Button) actionBarView.findViewWithTag("BtnRight");
		// INVISIBLE hides the right button but keeps its space in the bar.
		rightButton.setVisibility(View.INVISIBLE);

		titleText = (TextView) actionBarView.findViewWithTag("Text");
		titleText.setTextColor(android.graphics.Color.WHITE);
		titleText.setText(textProperties.getProperty("OVER_SEA_OPTION_FRAME", ""));
		
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		getActionBar().setCustomView(actionBarView);
		
		overSeaFrameView = inflater.inflate(LayoutIds.fragment_over_sea_frame, container, false);

		viewPager = (ViewPager) overSeaFrameView.findViewById(IdRes.viewpager);
		pageViews = new ArrayList<>();

		pageTitles = new ArrayList<>();
		pageTitles.add("依交易所");
		pageTitles.add("依商品");

		int pageCount = pageTitles.size();
		// One ListView and adapter per title, so pageViews and pageTitles stay the same length and
		// TabPagerAdapter can index both by position; every list shares the same click handling.
		for (int i = 0; i < pageCount; i++) {

			ListView path = new ListView(activity);
			path.setCacheColorHint(android.graphics.Color.TRANSPARENT);
			MenuListAdapter adapter = new MenuListAdapter();
			path.setAdapter(adapter);
			path.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {

					// Selecting OLIST before reading makes the lookups use that menu whatever was
					// selected earlier, such as ELIST from onCreate.
					MenuCache menuCache = MenuCache.getInstance();
					menuCache.select("OLIST");

					String[] name = menuCache.getNames(position);
					String[] value = menuCache.getValues(position);
					String[] market = menuCache.getMarkets(position);
					
					Bundle bundle = new Bundle();
					
					bundle.putStringArray("Name", name);
					bundle.putStringArray("Value", value);
					bundle.putStringArray("Market", market);
					
					// TitleName is added only when the menu names exist and reach this position;
					// the other three arrays are passed as MenuCache returns them.
					if(menuCache.getMenuNames() != null &&menuCache.getMenuNames().length > position)
					bundle.putString("TitleName", menuCache.getMenuNames()[position]);
					
					sendEvent("OverSeaOptionSubMenu", bundle);
				}
			});
			pageViews.add(path);
		}

		pagerAdapter = new TabPagerAdapter(pageViews, pageTitles);
		viewPager.setAdapter(pagerAdapter);

		final PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) overSeaFrameView.findViewById(IdRes.tabs);
		tabs.setViewPager(viewPager);
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageSelected(int arg0) {
				
				onTabSelected(arg0);
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});

		// A names message posted while pageViews was still null is dropped by the Handler; when
		// OLIST is already cached, this call reposts page 0's names from MenuCache without a
		// network request.
		if (MenuCache.olistLoaded)
			onTabSelected(0);

		return overSeaFrameView;
	}
	
	@Override
	public void onDestroyView() {
		
		super.onDestroyView();
		// Clearing pageViews makes later Handler messages hit the empty-list guard instead of
		// touching the destroyed lists.
		if (pageViews != null)
			pageViews.clear();
	}

	private void loadMenu(String menuFileName) {

		// Only OLIST is ever fetched, and only until olistLoaded is set; any other name, or OLIST
		// once loaded, goes straight to the cached branch below.
		boolean checkMenuCache = MenuCache.olistLoaded;
		boolean needUpdate = false;

		if (menuFileName.equals("OLIST") && !checkMenuCache) {

			needUpdate = true;
		}

		if (needUpdate) {

			host.showProgress();
			final String fileName = menuFileName;

			// The request path is built from the menu name, its cached file code, a fixed folder
			// and the .txt suffix.
			String filePath = RequestBuilder.getInstance().buildPath(menuFileName,
					MenuCache.getInstance().getFileCode(menuFileName), "PCOMS\\KGI", ".txt");
			int ret = PublishTelegram.getInstance().send("E", filePath, new TelegramCallback() {

				@Override
				public void onResponse(TelegramResponse o) {

					// Code and subCode must both be 0; any other pair shows the server message and
					// hides the progress.
					if (o.code == 0 && o.subCode == 0) {
						byte[] payload = o.payload;
						payload = PropertyLoader.decodePayload(payload);

						Bundle bundle = ParserTelegram.parseFileResponse(payload);

						String filename = fileName + ".txt";
						MenuCache cache = MenuCache.getInstance();
						byte status = bundle.getByte("STATUS");
						byte menuData[] = null;
						boolean needReadFromFile = false;
						// Status 0 and 2 keep the local copy, status 1 delivers new data
						switch (status) {
						case 0:
						case 2:
							needReadFromFile = true;
							break;
						case 1:
							menuData = bundle.getByteArray("DATA");
							if (menuData == null)
								needReadFromFile = true;
							break;
						}
						// A status outside 0 to 2 leaves needReadFromFile false but menuData null,
						// so the check below still falls back to the local file; for example
						// status 5 reads OLIST.txt.
						try {
							if (needReadFromFile || menuData == null) {

								menuData = PropertyLoader.readFile(activity, filename);
							}

							// No server data and no local file ends with a NO_MATCH_PRODUCT toast;
							// the return still runs the finally block, so the progress is hidden.
							if (menuData == null) {

								Message msg = new Message();
								msg.what = 0;
								msg.obj = textProperties.getProperty("NO_MATCH_PRODUCT", "");
								handler.sendMessage(msg);

								return;
							}

							cache.saveData(PropertyLoader.toText(menuData), fileName);

							// Only fresh server data is written to disk together with its version;
							// data read back from the file is not rewritten.
							if (status == 1 && needReadFromFile == false) {

								PropertyLoader.writeFile(activity, filename, menuData);
								cache.saveVersion(fileName, PropertyLoader.toText(bundle.getByteArray("VERSION")));
							}
							
							// olistLoaded is set only after the data is saved, so a failed load
							// leaves it false and the next call fetches again.
							if(fileName.equals("OLIST"))
								MenuCache.olistLoaded = true;
							
							cache.select(fileName);

							Message msg = new Message();
							msg.what = 1;

							Bundle data = new Bundle();
							data.putString("File", fileName);
							data.putStringArray("MenuName", cache.getMenuNames());
							msg.setData(data);

							handler.sendMessage(msg);
						} catch (Exception e) {

							// Any exception while reading, saving or writing produces the same
							// toast as missing data.
							e.printStackTrace();

							Message msg = new Message();
							msg.what = 0;
							msg.obj = textProperties.getProperty("NO_MATCH_PRODUCT", "");
							handler.sendMessage(msg);
						} finally {
							
							host.hideProgress();
						}

					} else {

						ToastUtil.show(activity, o.message);
						host.hideProgress();
					}
				}

				@Override
				public void onTimeout() {

					ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
					host.hideProgress();
				}
			});
			// A negative return from send is shown as a text looked up by getResourceText, and the
			// progress is hidden here.
			if (ret < 0) {

				ToastUtil.show(activity, getResourceText(ret));
				host.hideProgress();
			}
		} else {

			// Cached branch: select the menu and post its names the same way as a successful
			// fetch, with no progress shown.
			MenuCache cache = MenuCache.getInstance();
			cache.select(menuFileName);

			Message msg = new Message();
			msg.what = 1;

			Bundle data = new Bundle();
			data.putString("File", menuFileName);
			data.putStringArray("MenuName", cache.getMenuNames());
			msg.setData(data);

			handler.sendMessage(msg);
		}
	}

	/**
	 * Only index 0 loads a menu; selecting the second tab does nothing, and its list stays empty
	 * because only page 0's adapter ever receives items.
	 */
	private void onTabSelected(int index) {

		switch (index) {
		case 0:
			loadMenu("OLIST");
			break;
		}
	}
	
	/**
	 * Serves the prebuilt list views by position and returns each view itself as the page key,
	 * which isViewFromObject compares by identity.
	 */
	private class TabPagerAdapter extends PagerAdapter {

		private ArrayList<View> views;

		private ArrayList<String> titles;

		public TabPagerAdapter(ArrayList<View> views, ArrayList<String> titles) {

			this.views = views;
			this.titles = titles;
		}

		@Override
		public int getCount() {

			// The count is the title count whenever views is set, relying on both lists having
			// equal length.
			return views == null ? 0 : titles.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {

			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			container.removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// The page view is inserted at index 0 of the container, and destroyItem removes the
			// same view by position.
			container.addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {

			return titles.get(position);
		}
	}

	private class MenuListAdapter extends BaseAdapter {

		private String[] items;

		public MenuListAdapter() {

		}

		/**
		 * Only stores the array; the caller must then call notifyDataSetChanged, as the Handler
		 * does.
		 */
		public void setItems(String[] items) {

			this.items = items;
		}

		@Override
		public int getCount() {

			// A null array counts as zero rows, which is the state before the first menu arrives.
			return items == null ? 0 : items.length;
		}

		@Override
		public Object getItem(int position) {

			return items[position];
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// convertView is reused when given, so inflation happens only for new rows; styling
			// and text are reapplied every time because a reused row may carry old content.
			View itemView = convertView;

			if (itemView == null) {

				itemView = activity.getLayoutInflater().inflate(LayoutIds.item_menu_common, parent, false);
			}

			DratetoTextView textView = (DratetoTextView) itemView.findViewById(IdRes.item);
			// Row height is 36 converted by ViewUtil.toPixels, and the text size is the
			// list_font_size integer resource converted the same way.
			textView.getLayoutParams().height = (int) ViewUtil.toPixels(activity,
					36);
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(ViewUtil.toPixels(activity, getResources().getInteger(DimenRes.list_font_size)));
			textView.setTextColor(Color.BLACK);
			textView.setBackgroundColor(Color.LTGRAY);
			textView.setText(items[position]);
			textView.invalidate();

			return itemView;
		}
	}
}
