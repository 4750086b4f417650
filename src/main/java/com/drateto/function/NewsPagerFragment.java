/*
 * Shows a tabbed set of news lists, one list per code in a comma-separated configuration property,
 * and fetches a tab's list from the server when that tab is selected. The config key NewsKey picks
 * which property pair supplies the codes and names, and which preference key remembers the last
 * tab. selectPage handles every tab change: it records currentIndex, starts loadNews and saves the
 * index. loadNews sends a request whose callback parses the reply into the shared newsItems and
 * rawData fields, then hands off to uiHandler, which binds the list to the tab that is still
 * current. Successful quote updates of type S trigger the same reload.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.EnumSet;
import com.drateto.widget.PagerSlidingTabStrip;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.SettingKeys;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.function.object.ObserverRegistry;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.skin.theme.color.ThemeColors;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NewsPagerFragment extends BaseFragment{
	/**
	 * Tab codes and display names, split from same-indexed comma-separated properties. names needs
	 * at least as many entries as codes, and each code needs at least three underscore-separated
	 * parts because loadNews reads the third.
	 */
	private String[] codes;
	private String[] names;
	private ImageButton fontSizeButton;
	private boolean isCompact = false;
	/**
	 * Text size step from 1 to 5, starting at 3. The normal row layout adds (level*2-4) dp to base
	 * sizes of 16 and 18, so level 1 gives 14/16 dp, level 3 gives 18/20 dp and level 5 gives
	 * 22/24 dp.
	 */
	private int textSizeLevel = 3;
	
	private View rootView;
	private ViewPager pager;
	protected ArrayList<View> pageViews;
	private ArrayList<String> pageTitles;
	private ArrayList<NewsAdapter> newsAdapters;
	private PageAdapter pagerAdapter;
	/**
	 * Index of the selected tab. loadNews, the item click handler, the font button and uiHandler
	 * all read it, and responses for any other index are dropped.
	 */
	private int currentIndex;
	/**
	 * Set once a load ends with a list, an error or a timeout. NewsAdapter.isEmpty reports empty
	 * only after this, so the empty state is not shown while the first request is pending.
	 */
	protected boolean dataLoaded = false;
	
	/**
	 * Results of the last successful reply, written by the response callback and read by uiHandler
	 * and the item click handler. rawData is passed on to the detail event as received.
	 */
	private List<NameValuePair> newsItems;
	private String[][] newsRows;
	private byte[] rawData;
	
	/**
	 * Loads before moving the pager so the request for the tab is sent even when setCurrentItem
	 * does not change the page. The index is saved under the same NewsKey-chosen preference key
	 * that onCreate reads, so the tab is restored next time.
	 */
	private void selectPage(int index) {
		this.currentIndex = index;
		loadNews();
		pager.setCurrentItem(index);
		newsAdapters.get(index).notifyDataSetChanged();
		PreferenceStore pStore = new PreferenceStore(activity);
		pStore.load();
		if (!config.containsKey("NewsKey"))
			pStore.putInt(SettingKeys.NEWS_TAB_INDEX, index);
		else {
			if (config.getString("NewsKey").equalsIgnoreCase("CHARATERISTIC"))
				pStore.putInt(SettingKeys.CHARACTERISTIC_TAB_INDEX, index);
			else
				pStore.putInt(SettingKeys.MESSAGE_TAB_INDEX, index);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataLoaded = false;
		// The restored index must be below the number of configured codes, because onCreateView
		// passes it straight to selectPage and its list lookups.
		PreferenceStore pStore = new PreferenceStore(activity);
		pStore.load();
		if (!config.containsKey("NewsKey"))
			currentIndex = pStore.getInt(SettingKeys.NEWS_TAB_INDEX, 0);
		else {
			if (config.getString("NewsKey").equalsIgnoreCase("CHARATERISTIC"))
				currentIndex = pStore.getInt(SettingKeys.CHARACTERISTIC_TAB_INDEX, 0);
			else
				currentIndex = pStore.getInt(SettingKeys.MESSAGE_TAB_INDEX, 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		host.setMenuEnabled(true);
		// The dialog stays up until a reply, an error or a timeout dismisses it, or until the view
		// is destroyed.
		host.showProgressDialog();
		View customView = inflater.inflate(LayoutIds.actionbar_normal_v2_image_button, container, false);
		TextView title = (TextView)customView.findViewById(IdRes.text);
		title.setTextColor(Color.WHITE);
		if (!config.containsKey("NewsKey"))
			title.setText(textProperties.getProperty("NEWS_TITLE", ""));
		else
			title.setText(config.getString("TitleName", ""));
		Button btnMenu = (Button)customView.findViewById(IdRes.left);
		btnMenu.setBackgroundResource(DrawableRes.btn_menu);
		
		btnMenu.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				NewsPagerFragment.this.host.toggleMenu();
			}
		});
		
		fontSizeButton = (ImageButton)customView.findViewById(IdRes.right);
        fontSizeButton.setBackgroundColor(Color.TRANSPARENT);
        ViewGroup.LayoutParams lp = fontSizeButton.getLayoutParams();
        lp.height = DimenIds.actionbar_button_height;
        fontSizeButton.setLayoutParams(lp);
        fontSizeButton.setImageDrawable(getResources().getDrawable(DrawableRes.tbar_fsize_n));
        fontSizeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cycles the text size level through 1..5
                    if (textSizeLevel < 5)
                        textSizeLevel++;
                    else
                        textSizeLevel = 1;
                    // The new level is stored and the current tab is redrawn; getView reads
                    // textSizeLevel on every row bind.
                    PreferenceStore pStore = new PreferenceStore(activity);
                    pStore.load();
                    pStore.putInt("NewsDetailStage3Textsize", textSizeLevel);
                    NewsPagerFragment.this.newsAdapters.get(NewsPagerFragment.this.currentIndex).notifyDataSetChanged();
                }
            });
        
        getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		getActionBar().setCustomView(customView);
		
		// Same NewsKey choice as in onCreate: if the key is absent the NEWS properties are used,
		// CHARATERISTIC in any letter case uses its own pair, and any other value uses MESSAGE.
		if (!config.containsKey("NewsKey")) {
			codes = configProperties.getProperty("NEWS_Code").split(",");
			names = configProperties.getProperty("NEWS_Name").split(",");
		}
		else {
			if (config.getString("NewsKey").equalsIgnoreCase("CHARATERISTIC")) {
				codes = configProperties.getProperty("CHARATERISTIC_Code").split(",");
				names = configProperties.getProperty("CHARATERISTIC_Name").split(",");
			}
			else {
				codes = configProperties.getProperty("MESSAGE_Code").split(",");
				names = configProperties.getProperty("MESSAGE_Name").split(",");
			}
		}
		
		rootView = inflater.inflate(LayoutIds.fragment_news_v3, container, false);
		pager = (ViewPager)rootView.findViewById(IdRes.viewpager);
		pageViews = new ArrayList<View>();
		newsAdapters = new ArrayList<NewsAdapter>();
		// Builds one ListView and one adapter per code, kept at the same index in pageViews and
		// newsAdapters so that currentIndex addresses both.
		for (int i=0, length=codes.length;i<length;i++) {
			ListView newsListView = new ListView(activity);
			newsListView.setCacheColorHint(Color.TRANSPARENT);
			NewsAdapter adapter = new NewsAdapter();
			adapter.setIndex(i);
			newsListView.setDividerHeight(1);
			newsAdapters.add(adapter);
			newsListView.setAdapter(adapter);
			newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(
					AdapterView<?> parent, View view, int position, long id) {
					// Opens the detail event for the tapped row, passing the current tab's name
					// and code, the row position and the raw bytes of the last successful reply.
					Bundle data = new Bundle();
					Bundle config = new Bundle();
					config.putString("TitleName", names[currentIndex]);
					config.putString("functionID", codes[currentIndex]);
					config.putInt("newsIndex", position);
					config.putByteArray("rawData", rawData);
					data.putString("FunctionEvent", "FinanceNewsDetail");
					data.putString("FunctionType", "EventManager");
					data.putBundle("Config", config);
					host.doFunctionEvent(data);
				}
			});
			pageViews.add(newsListView);
		}
		pageTitles = new ArrayList<String>();
		for (int i=0, length=codes.length;i<length;i++)
			pageTitles.add(names[i]);
		pagerAdapter = new PageAdapter(pageViews, pageTitles);
		pager.setAdapter(pagerAdapter);
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip)rootView.findViewById(IdRes.tabs);
		tabs.setViewPager(pager);
		// onPageSelected reloads the page and stores its index through selectPage. The other two callbacks do
		// nothing.
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				selectPage(arg0);
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
		});
		// Loads the restored tab right away, since onPageSelected does not fire for the page shown
		// first.
		selectPage(currentIndex);
		return rootView;
	}
	
	/**
	 * Serves the prebuilt views directly. Each page object is the view itself, so isViewFromObject
	 * compares identity, and pages are only added to and removed from the container, never
	 * inflated.
	 */
	private class PageAdapter extends androidx.viewpager.widget.PagerAdapter {
		
		private ArrayList<View> pageViews;
		private ArrayList<String> pageTitles;
		
		public PageAdapter(ArrayList<View> pageViews, ArrayList<String> pageTitles) {
			this.pageViews = pageViews;
			this.pageTitles = pageTitles;
		}
		
		@Override
		public int getCount() {
			// The count follows pageTitles; onCreateView builds both lists to the same length.
			if (pageViews == null)
				return 0;
			else
				return pageTitles.size();
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pageViews.get(position), 0);
			return pageViews.get(position);
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pageViews.get(position));
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return pageTitles.get(position);
		}
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closes any dialog left open by a request still in flight when the view goes away.
		host.dismissProgressDialog();
	}
	
	/**
	 * Built without an explicit looper, so it runs on the looper of the thread that creates the
	 * fragment; network callbacks post here to reach the views. Message 0 clears a row's
	 * background, 1 binds a finished list and 2 reloads the current tab.
	 */
	private Handler uiHandler = new Handler(new Handler.Callback() {
		
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				((View)msg.obj).setBackgroundColor(Color.TRANSPARENT);
				break;
				
			case 1:
				// A list that arrives after its tab stopped being current is dropped.
				if (msg.arg1 != NewsPagerFragment.this.currentIndex)
					break;
				// Binding the shared newsItems and calling notifyDataSetInvalidated makes the
				// ListView rebuild every row of the current tab.
				NewsPagerFragment.this.dataLoaded = true;
				// The list goes to the tab that requested it.
				NewsPagerFragment.this.newsAdapters.get(NewsPagerFragment.this.currentIndex).setItems(NewsPagerFragment.this.newsItems);
				NewsPagerFragment.this.newsAdapters.get(NewsPagerFragment.this.currentIndex).notifyDataSetInvalidated();
				NewsPagerFragment.this.pageViews.get(NewsPagerFragment.this.currentIndex).invalidate();
				NewsPagerFragment.this.host.dismissProgressDialog();
				break;
				
			case 2:
				NewsPagerFragment.this.loadNews();
				break;
			}
			return false;
		}
	});
	
	/**
	 * Builds a NEWS request from the third underscore-separated part of the current tab's code.
	 * When GlobalConfig.retryCount equals 100002, that part goes in the fourth argument instead of
	 * the third. index is captured so a reply for a tab the user has left is ignored. A negative
	 * result from send is shown as text through getResourceText, and the dialog is closed.
	 */
	private void loadNews() {
		this.host.showProgressDialog();
		String[] strs = this.codes[this.currentIndex].split("_");
		final int index = this.currentIndex;
		String request = GlobalConfig.retryCount == 100002
			? RequestBuilder.getInstance().buildRequest(GlobalConfig.account, "NEWS", "", strs[2], "100")
			: RequestBuilder.getInstance().buildRequest(GlobalConfig.account, "NEWS", strs[2], "", "100");
		int result = PublishTelegram.getInstance().send(
			"S", 
			request, 
			new TelegramCallback() {
				@Override
				public void onResponse(TelegramResponse resp) {
					// First filter against tab switches; uiHandler checks again because
					// currentIndex can change before the message runs.
					if (index != currentIndex)
						return;
					if (resp.statusCode == 0 && resp.resultCode == 0) {
						rawData = resp.content;
						// Each parsed row needs at least five columns: column 0 holds a 12-digit
						// timestamp and column 4 holds the text shown as row content.
						newsRows = ParserTelegram.parseNewsList(resp.content);
						StringBuffer stringBuffer = new StringBuffer();
						newsItems = new ArrayList<NameValuePair>(newsRows.length);
						for (int i=0;i<newsRows.length;i++) {
							// Reformats yyyyMMddHHmm as " yyyy/MM/dd HH:mm"
							stringBuffer.delete(0, stringBuffer.length());
							stringBuffer.append(" ");
							// Column 0 must have at least 12 characters. Digits 0–3, 4–5 and 6–7
							// are joined by '/', then a space, then 8–9 and 10–11 joined by ':',
							// so 12 digits become a 17-character string with a leading space.
							stringBuffer.append(newsRows[i][0].substring(0, 4)).append("/");
							stringBuffer.append(newsRows[i][0].substring(4, 6)).append("/");
							stringBuffer.append(newsRows[i][0].substring(6, 8)).append(" ");
							stringBuffer.append(newsRows[i][0].substring(8, 10)).append(":");
							stringBuffer.append(newsRows[i][0].substring(10, 12));
							// The formatted text replaces column 0 of newsRows and also becomes
							// the item name.
							newsRows[i][0] = stringBuffer.toString();
							NameValuePair item = new BasicNameValuePair(stringBuffer.toString(), newsRows[i][4]);
							newsItems.add(item);
						}
						// Passes the index in arg1 so the handler can repeat the tab check on its
						// own thread.
						uiHandler.sendMessage(uiHandler.obtainMessage(1, index, 0));
					} else {
						// Marks loading done without setting items, so the current adapter's
						// isEmpty turns true if it never received a list.
						dataLoaded = true;
						ToastUtil.showMessage(activity, resp.message);
						host.dismissProgressDialog();
					}
				}
				
				@Override
				public void onTimeout() {
					dataLoaded = true;
					ToastUtil.showMessage(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
					host.dismissProgressDialog();
				}
			});
		if (result < 0) {
			ToastUtil.showMessage(activity, getResourceText(result));
			host.dismissProgressDialog();
		}
	}
	
	@Override
	protected void onQuoteUpdate(TelegramEvent event) {
		super.onQuoteUpdate(event);
		// Only a successful event of type S, the request type loadNews uses, causes a reload,
		// posted through uiHandler so it runs on that handler's looper.
		if (event.type.equals("S") && event.status == 0)
			uiHandler.sendEmptyMessage(2);
	}
	
	/**
	 * Holds the list for one tab. items stays null until uiHandler binds a reply, and until then
	 * getCount reports zero.
	 */
	private class NewsAdapter extends BaseAdapter {
		
		private List<NameValuePair> items;
		
		public void setIndex(int index)
		{			
		}
		
		public void setItems(List<NameValuePair> items) {
			this.items = items;
		}

		@Override
		public boolean isEmpty() {
			return dataLoaded && this.items == null;
		}

		@Override
		public int getCount() {
			if (this.items == null)
				return 0;
			else
				return this.items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			NewsViewHolder holder;
			// Recycles rows: a new row caches its two TextViews, found by tag, in a holder stored
			// as the row's tag.
			if (convertView == null) {
				holder = new NewsViewHolder();
				convertView = activity.getLayoutInflater().inflate(
					LayoutIds.list_news_list_stage3, parent, false);
				holder.dateView = (TextView)convertView.findViewWithTag("TextDate");
				holder.dateView.setTextColor(ColorUtil.getColor(ThemeColors.listDateColor));
				holder.contentView = (TextView)convertView.findViewWithTag("TextContent");
				convertView.setTag(holder);
			} else {
				holder = (NewsViewHolder)convertView.getTag();
			}
			holder.position = position;
			// The background is reset to black on every bind because touch handling turns rows
			// transparent and rows are reused.
			convertView.setBackgroundColor(Color.BLACK);
			holder.dateView.setBackgroundColor(Color.BLACK);
			
			// Compact mode fixes the row height at 48 dp and sizes text in pixels converted from
			// 12 and 14 dp, ignoring textSizeLevel. Normal mode wraps the height, scales text with
			// textSizeLevel and cuts the content to two lines with an ellipsis at the end.
			if (isCompact) {
				convertView.setLayoutParams(
					new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, 
						(int)ViewUtil.dpToPx(activity, 48)));
				holder.dateView.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					(int)ViewUtil.dpToPx(activity, 12));
				holder.contentView.setTextSize(
					TypedValue.COMPLEX_UNIT_PX, 
					(int)ViewUtil.dpToPx(activity, 14));
				holder.contentView.setSingleLine(false);
				holder.contentView.setEllipsize(null);
			}
			else {
				convertView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, 
					AbsListView.LayoutParams.WRAP_CONTENT));
				holder.dateView.setTextSize(
					TypedValue.COMPLEX_UNIT_DIP, 
					(textSizeLevel*2-4)+16);
				holder.contentView.setTextSize(
					TypedValue.COMPLEX_UNIT_DIP, 
					(textSizeLevel*2-4)+18);
				holder.contentView.setEllipsize(TextUtils.TruncateAt.END);
				holder.contentView.setMaxLines(2);
			}
			
			if (this.items != null) {
				holder.dateView.setText(this.items.get(position).getName());
				holder.contentView.setText(this.items.get(position).getValue());
			} else {
				holder.dateView.setText("");
				holder.contentView.setText("");
			}
			
			// When composite is set, each bind builds a new GestureDetector for this row and
			// position. On release, cancel or an outside touch the row turns transparent, and the
			// detector's answer decides whether the touch is consumed.
			if (composite) {
				final GestureDetector detector = new GestureDetector(activity, new NewsGestureListener(convertView, position));
				final View row = convertView;
				convertView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_OUTSIDE:
							row.setBackgroundColor(Color.TRANSPARENT);
							break;
						}
						return detector.onTouchEvent(event);
					}
				});
			}
			
			return convertView;
		}
	}	
	public class NewsViewHolder {
		TextView dateView;
		TextView contentView;
		int position;
	}
	
	/**
	 * onDown returns true so the touch listener claims the down event and keeps receiving the
	 * gesture; without that, the tap and double-tap callbacks would never fire.
	 */
	private class NewsGestureListener extends GestureDetector.SimpleOnGestureListener {
		
		View row;
		int position;
		
		private NewsGestureListener(View row, int position) {
			this.position = position;
			this.row = row;
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}
		
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// A double tap hands control up the chain. With build number 3 it reports to the
			// parent fragment with code 100 and the Area value when Simple is set, and with code
			// 101 otherwise. In other builds it broadcasts a window-change notice carrying FRAME,
			// and when FRAME is absent it only consumes the tap.
			if (NewsPagerFragment.this.composite) {
				String frame = NewsPagerFragment.this.config.getString("FRAME");
				if (GlobalConfig.buildNumber == 3) {
					if (NewsPagerFragment.this.config.getBoolean("Simple")) {
						NewsPagerFragment.this.getParentFragment().onActivityResult(100, NewsPagerFragment.this.config.getInt("Area"), null);
					} else {
						NewsPagerFragment.this.getParentFragment().onActivityResult(101, 0, null);
					}
				} else {
					if (frame == null)
						return true;
					Bundle bdl = new Bundle();
					bdl.putString("FRAME", frame);
					ObserverRegistry.instance.notifyObservers(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bdl, null);
				}
				return true;
			}
			return false;
		}
		
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			// Claims the follow-up events of a double tap whenever composite is set.
			return NewsPagerFragment.this.composite;
		}
		
        @Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
        	// GestureDetector confirms a single tap only after the double-tap timeout passes, so a
        	// double tap never reaches this handler too.
        	NewsPagerFragment.this.onNewsTapped(position);
        	return true;
		}
	}
	
	private void onNewsTapped(int position)
	{
	}
}
