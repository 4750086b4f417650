/*
 * Shows a detail screen for one stock chosen from a list: a top summary fragment, four tabbed
 * areas of function pages, a swipeable card strip for changing stock, a sliding right menu of
 * functions, a stock popup and a bottom bar. requestQuotes sends a query through PublishTelegram,
 * and its callback merges the results into stkItems, rebuilds the area pages for the shown stock,
 * updates whichever child page is in front and subscribes to pushes. Pushed data is merged in
 * pushListener and reaches the pages through uiHandler. currentIndex, stkItems, positionBundle and
 * selectedFunction are shared by every handler here. onActivityResult acts as a command channel:
 * child fragments pass request codes that switch stock, open or close function layers, or move
 * pagers. The views built in onCreateView must exist before onActivityCreated fills the areas and
 * onResume attaches the page listeners.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.network.PushListener;
import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.skin.theme.color.ThemeColors;

import com.drateto.function.tracker.AnalyticsTracker;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.function.object.DetailSharedState;
import com.drateto.function.search.SearchResultDispatcher;
import com.drateto.function.util.ActivityNavigator;
import com.drateto.function.util.FunctionUtil;
import com.drateto.telegram.parser.ParseResult;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.ItemActionListener;
import com.drateto.variable.object.ItemSelection;
import com.drateto.variable.object.PageCallback;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.TradeManager;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.ObservableScrollView;
import com.drateto.widget.ScrollableLayout;
import com.drateto.widget.SlidingMenuHost;
import com.drateto.widget.SlidingTabLayout;
import com.drateto.widget.StockCardView;
import com.drateto.widget.dialog.DialogHelper;
import com.drateto.widget.object.ScrollViewListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class StockDetailFragment4 extends BaseFragment {
	/**
	 * Message "what" values for uiHandler; UI_SHOW_MESSAGE carries a message string and
	 * HTTP_UPDATE_DATA carries a pushed STKItem.
	 */
	private static final int UI_SHOW_MESSAGE = 4;
	private static final int HTTP_UPDATE_DATA = 5;
	private static final int RELOAD_RIGHT_MENU_ITEMS = 6;
	private static final int DONE_FETCH_FUNCTION_ITEMS = 7;
	private static final int UPDATE_RIGHT_MENU = 8;
	
	/**
	 * Area numbers, also passed to FunctionUtil.getAreaFunctionCodes and sent back as resultCode
	 * with request code 100 or in the "Area" extra.
	 */
	private static final int LAYOUT_AREA_1_INDEX = 1;
	private static final int LAYOUT_AREA_2_INDEX = 2;
	private static final int LAYOUT_AREA_3_INDEX = 3;
	private static final int LAYOUT_AREA_4_INDEX = 4;

	/**
	 * A zero delay still queues the message, so UPDATE_RIGHT_MENU runs after the menu work that
	 * reloadMenuItems has already posted to the same handler.
	 */
	private static final int UPDATE_RIGHT_MENU_DELAY_TIME = 0;

	/**
	 * Index into stkItems of the stock on screen; every refresh path reads the item at this index.
	 */
	protected int currentIndex;
	protected ArrayList<STKItem> stkItems;
	/**
	 * Maps a stock code to its index in stkItems, so that query and push results can be merged
	 * into the matching entry.
	 */
	protected Bundle positionBundle;

	private BaseFragment topFragment;
	private StockCardView stockCardView;
	private ObservableScrollView scrollView;
	private HorizontalScrollView topItemScroll;
	
	private View contentLayout;
	private View fullContentLayout;
	
	private TextView titleView;
	private Button menuButton;
	private ListView rightMenuList;
	private RightMenuAdapter rightMenuAdapter;
	/**
	 * Function code highlighted in the right menu; null means no function page is open over the
	 * scroll view.
	 */
	private String selectedFunction;
	
	/**
	 * Function codes per area; entry i is the code of page i in that area's pager and gives its
	 * tab title.
	 */
	private String[] area1Codes;
	private String[] area2Codes;
	private String[] area3Codes;
	private String[] area4Codes;
	
	private View rootView;
	private View actionBarView;
	/**
	 * Whether the stock chooser (card pager, top scroll strip or popup list) is open; saved under
	 * "IsClickName".
	 */
	private boolean nameExpanded;

	private DratetoViewPager viewPager1;
	private DratetoViewPager viewPager2;
	private DratetoViewPager viewPager3;
	private DratetoViewPager viewPager4;
	private DratetoViewPager listViewPager;
	private SlidingTabLayout tabs1;
	private SlidingTabLayout tabs2;
	private SlidingTabLayout tabs3;
	private SlidingTabLayout tabs4;
	private SlidingTabLayout listTabs;
	/**
	 * Page lists per area, cleared and rebuilt by resetPageLists; a page's list position equals
	 * its pager position.
	 */
	private ArrayList<PageCallback> area1Pages = new ArrayList<PageCallback>();
	private ArrayList<PageCallback> area2Pages = new ArrayList<PageCallback>();
	private ArrayList<PageCallback> area3Pages = new ArrayList<PageCallback>();
	private ArrayList<PageCallback> area4Pages = new ArrayList<PageCallback>();
	/**
	 * Reset to four null entries each time the view is created.
	 */
	private ArrayList<ViewGroup> placeholderViews = new ArrayList<ViewGroup>();
	private SubPagerAdapter pagerAdapter1;
	private SubPagerAdapter pagerAdapter2;
	private SubPagerAdapter pagerAdapter3;
	private SubPagerAdapter pagerAdapter4;
	private StockCardPagerAdapter cardPagerAdapter;

	/**
	 * Created in onCreateView and attached to the tab strips in onResume; listener 5 belongs to
	 * the stock card pager.
	 */
	private ViewPager.OnPageChangeListener pageListener1;
	private ViewPager.OnPageChangeListener pageListener2;
	private ViewPager.OnPageChangeListener pageListener3;
	private ViewPager.OnPageChangeListener pageListener4;
	private ViewPager.OnPageChangeListener pageListener5;

	private PopupWindow searchPopup;
	/**
	 * Handles a pick from the search popup: pops this fragment, fires a StockDetail event whose
	 * item set holds only the picked stock at position 0, then dismisses the popup and closes the
	 * sliding menu.
	 */
	private ItemActionListener searchItemListener = new ItemActionListener() {
		@Override
		public void onItemSelected(STKItem item, int position) {
			getFragmentManager().popBackStack();
			Bundle bundle = new Bundle();
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "StockDetail");
			Bundle configbundle = new Bundle();
			ArrayList<STKItem> objArrayList = new ArrayList<STKItem>();
			objArrayList.add(item);
			configbundle.putParcelableArrayList("ItemSet", objArrayList);
			configbundle.putInt("ItemPosition", 0);
			bundle.putBundle("Config", configbundle);
			host.doFunctionEvent(bundle);
			searchPopup.dismiss();
			((SlidingMenuHost) host.getSlidingMenuView()).closeMenu();
		}

		@Override
		public boolean onItemLongSelected(STKItem item, ItemSelection type, int position) {
			return false;
		}
		
	};
	private PopupWindow stockPopup;
	private ListView stockPopupList;
	private PopupStockListAdapter stockPopupAdapter;
	private Drawable upDrawable;
	private Drawable upPressedDrawable;
	private Drawable downDrawable;

	/**
	 * Function codes read from config in onCreate.
	 */
	private HashSet<String> defaultFunctions;

	/**
	 * Serial returned by the latest sendQuery; a response with any other serial is dropped, so a
	 * late reply for a stock no longer shown cannot overwrite the screen.
	 */
	private int requestSerial;
	private TelegramCallback telegramCallback;

	/**
	 * Set from config in onAttach. While true, UPDATE_RIGHT_MENU clicks the TechniqueDiagram menu
	 * entry, and that click clears the flag instead of closing the menu.
	 */
	private boolean techDiagramOnLongClick;
	
	/**
	 * Pager positions recorded in onStop and applied again in onResume and onActivityCreated.
	 */
	private int savedPage1;
	private int savedPage2;
	private int savedPage3;
	private int savedPage4;

	/**
	 * True while the host's bottom menu is open, which hides this screen's bottom bar; saved under
	 * "IsMenuOpen".
	 */
	private boolean menuOpen;
	/**
	 * Height for the area-3 pager in the special cases of the quote callback; set in onCreateView.
	 */
	private int fullChartHeight;
	/**
	 * Market types whose title also shows the stock code; built on first use by updateTitleInfo.
	 */
	private HashSet<String> showItemCodes;

	private Button bottomMenuButton;
	private Button bottomShareButton;
	private Button bottomAddButton;
	
	private Button backButton;
	private TextView moreText;
	/**
	 * Set from config "isCMENU1"; the first quote request that sees it queries all stocks in one
	 * call and then clears it.
	 */
	private boolean requestAllOnStart;
	/**
	 * Keeps the back stack listener from being added again when the view is recreated.
	 */
	private boolean backStackListenerAdded;
	
	/**
	 * Opens a function in the medium content layer that covers the scroll view.
	 */
	private void openFunctionPage(String functionCode, int area, int position) {
		openFunction(functionCode, area, position, LayoutIds.layout_content);
	}

	/**
	 * Maps a function code to an EventType and opens it in the given layout through
	 * FinanceGroupAdapter.showFunction. Unknown codes leave the type null, and then nothing is
	 * shown and no visibility changes.
	 */
	private void openFunction(String functionCode, int area, int position, int layoutId) {
		final Bundle bundle = new Bundle();
		EnumSet.EventType type = null;
		// FullOpen codes carry a sub code after an underscore, e.g. "FullOpen_F10" splits to
		// "F10"; a code without an underscore has no index 1 to read.
		if (functionCode.startsWith("FullOpen")) {
			String subCode = functionCode.split("_")[1];
			if (subCode.equals("F10")) {
				String[] f10Codes = FunctionUtil.getF10Codes(activity, stkItems.get(currentIndex));
				// F10 opens only when the current stock has F10 codes; with none, type stays null
				// and nothing opens.
				if (f10Codes != null && f10Codes.length > 0) {
					type = EnumSet.EventType.F10;
					String[] f10Names = new String[f10Codes.length];
					for (int i = 0; i < f10Codes.length; i++) {
						// Each tab name is looked up under "StockNewsList_" plus the F10 code, so
						// codes and names stay in the same order.
						f10Names[i] = textProperties.getProperty("StockNewsList_" + f10Codes[i]);
					}
					bundle.putStringArray("F10_Code", f10Codes);
					bundle.putStringArray("F10_Name", f10Names);
				}
			}
		} else {
			if (functionCode.equals("DetailQuoteFrame")) {
				type = EnumSet.EventType.DETAIL_QUOTE_FRAME;
			} else if (functionCode.equals("RTDiagram")) {
				type = EnumSet.EventType.RT_DIAGRAM;
			} else if (functionCode.equals("TechniqueDiagram")) {
				type = EnumSet.EventType.TECHNIQUE_DIAGRAM;
			} else if (functionCode.equals("AlertNotification")) {
				type = EnumSet.EventType.ALERT_NOTIFICATION;
			} else if (functionCode.equals("TransactionDetail")) {
				type = EnumSet.EventType.TRANSACTIONDETAIL;
			} else if (functionCode.equals("DealVolFrame")) {
				type = EnumSet.EventType.MINUTE_PRICE;
			} else if (functionCode.equals("BestFiveFrame")) {
				type = EnumSet.EventType.BEST_FIVE_FRAME;
			} else if (functionCode.equals("NewsList")) {
				type = EnumSet.EventType.STOCK_NEWS_LIST;
			} else if (functionCode.equals("TrendAnalysis")) {
				type = EnumSet.EventType.TREND_ANALYSIS;
			} else if (functionCode.equals("FinanceAnalysis")) {
				type = EnumSet.EventType.FINANCE_ANALYSIS;
			} else if (functionCode.equals("NoteBook")) {
				type = EnumSet.EventType.STOCK_NOTE;
			} else if (functionCode.equals("ViewPage")) {
				type = EnumSet.EventType.STOCK_DETAIL_V3_PAGE;
			}
		}

		if (type != null) {
			bundle.putBoolean("Composite", true);
			// The full layer hides both the content layer and the scroll view; the content layer
			// hides only the scroll view.
			if (layoutId == LayoutIds.layout_full_content) {
				fullContentLayout.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.INVISIBLE);
				scrollView.setVisibility(View.INVISIBLE);
				bundle.putBoolean("Full", true);
			} else {
				contentLayout.setVisibility(View.VISIBLE);
				scrollView.setVisibility(View.INVISIBLE);
				// For ViewPage the opened page gets the whole code list of the area and the
				// position, so it can show the same tabs starting at the page the user was on.
				if (functionCode.equals("ViewPage")) {
					if (area == LAYOUT_AREA_1_INDEX) {
						bundle.putStringArray("FunctionArray", area1Codes);
					} else if (area == LAYOUT_AREA_2_INDEX) {
						bundle.putStringArray("FunctionArray", area2Codes);
					} else if (area == LAYOUT_AREA_3_INDEX) {
						bundle.putStringArray("FunctionArray", area3Codes);
					} else if (area == LAYOUT_AREA_4_INDEX) {
						bundle.putStringArray("FunctionArray", area4Codes);
					}
					bundle.putInt("ViewPagerPosition", position);
					bundle.putInt("Area", area);
					bundle.putBoolean("Medium", true);
				}
			}
			// Tells showFunction whether the container is still empty ("AddFragment") or already
			// holds a fragment ("Back" false).
			BaseFragment fragment = (BaseFragment) getChildFragmentManager().findFragmentById(layoutId);
			if (fragment == null) {
				bundle.putBoolean("AddFragment", true);
			} else {
				bundle.putBoolean("Back", false);
			}
			FinanceGroupAdapter.showFunction(activity, getChildFragmentManager(), type, bundle, layoutId);
		}
	}

	/**
	 * Builds the embedded fragment for one area tab from its function code. Codes with no match
	 * get a plain BaseFragment, and every fragment gets Composite, Simple, its area and its code
	 * as arguments.
	 */
	private BaseFragment createFunctionFragment(String code, int area) {
		Bundle bundle = new Bundle();
		BaseFragment fragment = null;
		// "StockNewsList_X" passes X as SubClass; as in openFunction, the part after the
		// underscore must exist.
		if (code.startsWith("StockNewsList")) {
			String subCode = code.split("_")[1];
			fragment = new StockNewsListFragment();
			bundle.putString("SubClass", subCode);
		} else {
			if (code.equals("DetailQuoteFrame")) {
				fragment = new DetailQuoteFragment2();
			} else if (code.equals("AlertNotification")) {
				fragment = new AlertConditionFragment2();
			} else if (code.equals("TransactionDetail")) {
				fragment = new TransactionDetailFragment2();
			} else if (code.equals("DealVolFrame")) {
				// DealVolFrame picks its fragment class by GlobalConfig.buildNumber.
				if (GlobalConfig.buildNumber == 3) {
					fragment = new MinutePriceFragment();
				} else {
					fragment = new DealVolumeFragment3();
				}
			} else if (code.equals("BestFiveFrame")) {
				fragment = new BestFiveFragment();
			} else if (code.equals("NewsList")) {
				fragment = new StockNewsListFragment();
			} else if (code.equals("TrendAnalysis")) {
				fragment = new TrendAnalysisFragment2();
			} else if (code.equals("FinanceAnalysis")) {
				fragment = new FinanceAnalysisFragment2();
			} else if (code.equals("Fund")) {
				fragment = new FundAnalysisFragment();
			} else if (code.equals("SecuritiesStock")) {
				fragment = new SecuritiesStockFragment();
			} else if (code.equals("SecuritiesIndex")) {
				fragment = new SecuritiesIndexFragment();
			} else if (code.equals("LegalPerson")) {
				fragment = new LegalPersonFragment();
			} else if (code.equals("BuySellAbility")) {
				fragment = new BuySellAbilityFragment();
			} else if (code.equals("TechniqueDiagram")) {
				fragment = new ChartPage();
			} else if (code.equals("RTDiagram")) {
				fragment = new RTDiagramFragment();
			} else if (code.equals("NoteBook")) {
				fragment = new StockNoteFragment();
			} else if (code.equals("PiecemealDeal")) {
				fragment = new ItemDetailFragment();
			} else if (code.equals("UpDownRank")) {
				fragment = new RankingFragment();
				bundle.putString("RankTabCode", code);
			} else if (code.equals("UpDownFiveMinute")) {
				fragment = new RankingFragment();
				bundle.putString("RankTabCode", code);
			} else {
				fragment = new BaseFragment();
			}
		}
		bundle.putBoolean("Composite", true);
		bundle.putBoolean("Simple", true);
		bundle.putInt("Area", area);
		bundle.putString("FunctionCode", code);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Moves to the next stock with wrap-around, e.g. with 3 stocks index 2 goes to 0; with one
	 * stock nothing happens.
	 */
	private void showNextItem() {
		if (stkItems.size() > 1) {
			currentIndex++;
			if (currentIndex >= stkItems.size()) {
				currentIndex = 0;
			}
			switchItem();
		}
	}
	
	/**
	 * Moves to the previous stock with wrap-around, e.g. with 3 stocks index 0 goes to 2.
	 */
	private void showPreviousItem() {
		if (stkItems.size() > 1) {
			currentIndex--;
			if (currentIndex < 0) {
				currentIndex = stkItems.size() - 1;
			}
			switchItem();
		}
	}

	/**
	 * Queries quotes for the current stock, or for all stocks when isAll is true, and rebuilds the
	 * screen when the reply arrives.
	 */
	private void requestQuotes(boolean isAll) {
		String stockNumber = "";
		if (isAll) {
			// Joins the codes with commas, e.g. codes A, B and C give "A,B,C".
			for (int i = 0; i < stkItems.size(); i++) {
				if (i == 0) {
					stockNumber = stkItems.get(i).code;
				} else {
					stockNumber += "," + stkItems.get(i).code;
				}
			}
		} else {
			stockNumber = stkItems.get(currentIndex).code;
		}
		String content = RequestBuilder.getInstance().buildStockQuery(stockNumber);
		// The progress dialog is dismissed in onResponse, and also in onFinish.
		host.showProgressDialog();
		telegramCallback = new TelegramCallback() {
			@Override
			public void onResponse(TelegramResponse response) {
				if (response.serial != requestSerial) {
					return;
				}
				
				// Only status 0 with result code 0 counts as success; anything else shows
				// response.message in a dialog through uiHandler.
				if ((response.status == 0) && (response.resultCode == 0)) {
					ParseResult parseResult = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
							PropertyLoader.decodeContent(response.content));
					for (int i = 0; i < parseResult.count; i++) {
						STKItem item = parseResult.items.get(i);
						// Each parsed item is merged into the list entry that positionBundle maps
						// its code to, so a multi-stock reply updates every listed stock in place.
						STKItem uiItem = stkItems.get(positionBundle.getInt(item.code));
						StockItemUtil.mergeItem(uiItem, item);
					}
					// The item at currentIndex becomes the selected stock, also after a
					// comma-joined query for all items.
					final STKItem selected = stkItems.get(currentIndex);
					stkItems.set(positionBundle.getInt(selected.code), selected);
					Bundle bundle = new Bundle();
					bundle.putBoolean("IsStockDetailFrame", true);

					// The view work runs on the UI thread because the response callback may arrive
					// on another thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ViewGroup.MarginLayoutParams viewPager3LayoutParams;

							// Under this GlobalConfig value the "more" text and the area-3 pager
							// height depend on the stock. Example: market type "07", sub type "ZZ"
							// and code "000001.SH" give fullChartHeight; "07" with "ZZ" and
							// another code gives 192 dp; any other stock gets 192 dp.
							if (GlobalConfig.retryCount == 100002) {
								if (selected != null && selected.marketType != null) {
									if ((selected.marketType.equals("07") || selected.marketType.equals("08")) && selected.subType != null && selected.subType.equals("ZZ")) {
										moreText.setVisibility(View.GONE);
									} else {
										moreText.setVisibility(View.VISIBLE);
									}
									// Market type "09" hides the more text, whatever the check
									// above chose.
									if (selected.marketType.equals("09")) {
										moreText.setVisibility(View.GONE);
									}
								} else {
									moreText.setVisibility(View.GONE);
								}
								viewPager3LayoutParams = (ViewGroup.MarginLayoutParams) viewPager3.getLayoutParams();
								STKItem stkItem = stkItems.get(currentIndex);
								if (stkItem != null && stkItem.marketType != null) {
									if ((stkItem.marketType.equals("07") || stkItem.marketType.equals("08")) && stkItem.subType != null && stkItem.subType.equals("ZZ")) {
										if (stkItem.marketType.equals("07") && stkItem.code.equals("000001.SH")) {
											viewPager3LayoutParams.height = fullChartHeight;
										} else if (stkItem.marketType.equals("08") && stkItem.code.equals("399001.SZ")) {
											viewPager3LayoutParams.height = fullChartHeight;
										} else {
											viewPager3LayoutParams.height = (int) ViewUtil.dpToPx(activity, 192);
										}
									} else {
										viewPager3LayoutParams.height = (int) ViewUtil.dpToPx(activity, 192);
									}
								} else {
									viewPager3LayoutParams.height = (int) ViewUtil.dpToPx(activity, 192);
								}
								viewPager3.setLayoutParams(viewPager3LayoutParams);
							} else {
								viewPager3LayoutParams = (ViewGroup.MarginLayoutParams) viewPager3.getLayoutParams();
								viewPager3LayoutParams.height = (int) ViewUtil.dpToPx(activity, 192);
								viewPager3.setLayoutParams(viewPager3LayoutParams);
							}
							// The title and top fragment get the stock first; the areas are then
							// rebuilt for it.
							updateTitleInfo();
							topFragment.onItemSelected2(selected);
							topFragment.onDataLoaded();
							
							// The full-layer fragment is looked up before the pages are rebuilt,
							// so the front-most page can be chosen below.
							BaseFragment childFragment = (BaseFragment) getChildFragmentManager().findFragmentById(LayoutIds.layout_full_content);
							// Rebuilds the code lists and new page fragments for the current
							// stock; each adapter's resetPages then removes the old fragments and
							// takes the new list.
							resetPageLists();
							if (!area1Pages.isEmpty()) {
								pagerAdapter1.resetPages(area1Pages, area1Codes);
								tabs1.setViewPager(viewPager1);
								tabs1.setViewPager(viewPager1);
								pagerAdapter1.notifyDataSetChanged();
							}
							
							if (!area2Pages.isEmpty()) {
								pagerAdapter2.resetPages(area2Pages, area2Codes);
								tabs2.setViewPager(viewPager2);
								pagerAdapter2.notifyDataSetChanged();
							}
							if (!area3Pages.isEmpty()) {
								pagerAdapter3.resetPages(area3Pages, area3Codes);
								tabs3.setViewPager(viewPager3);
								pagerAdapter3.notifyDataSetChanged();
							} else {
								// area 3 became empty: drop the pages the adapter still holds
								if (pagerAdapter3 != null && pagerAdapter3.pages.size() > 0) {
									pagerAdapter3.resetPages(area3Pages, area3Codes);
									tabs3.setViewPager(viewPager3);
									pagerAdapter3.notifyDataSetChanged();
								}
							}
							if (!area4Pages.isEmpty()) {
								pagerAdapter4.resetPages(area4Pages, area4Codes);
								tabs4.setViewPager(viewPager4);
								pagerAdapter4.notifyDataSetChanged();
							}
							// Only the front-most layer is updated: the full layer if present,
							// else the content layer, else the visible page of each area.
							if (childFragment == null) {
								BaseFragment f1 = (BaseFragment) getChildFragmentManager().findFragmentById(LayoutIds.layout_content);
								if (f1 == null) {
									refreshSubFragments();
								} else {
									f1.onItemSelected2(selected);
									f1.onDataLoaded();
								}
							} else {
								childFragment.onItemSelected2(selected);
								childFragment.onDataLoaded();
							}
						}
					});
					// The menu items are set and the list is notified later through uiHandler.
					reloadMenuItems();
					// The push listener is registered once; later replies find it already
					// registered.
					if (!PushManager.getInstance().isRegistered(pushListener)) {
						PushManager.getInstance().register(pushListener);
					}
					PublishTelegram telegram = PublishTelegram.getInstance();
					// Subscribes to the current stock's topic built with false; onQuoteUpdate
					// subscribes again when that topic's event comes.
					telegram.subscribe(telegram.getTopic(selected.code, false), selected.code);
				} else {
					Message message = new Message();
					message.what = UI_SHOW_MESSAGE;
					message.obj = response.message;
					uiHandler.sendMessage(message);
				}
				// Runs on success and failure alike, then queues UPDATE_RIGHT_MENU behind the menu
				// reload.
				host.dismissProgressDialog();
				uiHandler.sendEmptyMessageDelayed(UPDATE_RIGHT_MENU, UPDATE_RIGHT_MENU_DELAY_TIME);
			}

			@Override
			public void onFinish() {
				host.dismissProgressDialog();
			}
			
		};
		PublishTelegram.getInstance();
		// The serial stored here is what onResponse compares with, so only the newest request's
		// reply is applied.
		requestSerial = PublishTelegram.getInstance().sendQuery(content, telegramCallback);
	}
	
	/**
	 * Passes the current stock to the page on show in each non-empty area. Area 3 uses the
	 * adapter's current fragment, which is null after resetPages until the pager sets a primary
	 * item again.
	 */
	private void refreshSubFragments() {
		STKItem item = stkItems.get(currentIndex);
		if (!area1Pages.isEmpty()) {
			area1Pages.get(viewPager1.getCurrentItem()).onItemSelected2(item);
			area1Pages.get(viewPager1.getCurrentItem()).onDataLoaded();
		}
		if (!area2Pages.isEmpty()) {
			area2Pages.get(viewPager2.getCurrentItem()).onItemSelected2(item);
			area2Pages.get(viewPager2.getCurrentItem()).onDataLoaded();
		}
		if (!area3Pages.isEmpty() && pagerAdapter3.currentFragment != null) {
			pagerAdapter3.currentFragment.onItemSelected2(item);
			pagerAdapter3.currentFragment.onDataLoaded();
		}
		if (!area4Pages.isEmpty()) {
			area4Pages.get(viewPager4.getCurrentItem()).onItemSelected2(item);
			area4Pages.get(viewPager4.getCurrentItem()).onDataLoaded();
		}
	}

	/**
	 * Reloads the right menu entries for the current stock on the UI thread and redraws the list.
	 */
	private void refreshMenuAdapter() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String marketType = stkItems.get(currentIndex).marketType;
				String topicType = stkItems.get(currentIndex).subType;
				rightMenuAdapter.setMenuItems(FunctionUtil.getRightMenuItems(activity, stkItems.get(currentIndex)));
				rightMenuAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Recomputes the code lists and builds new page fragments for all four areas from the current
	 * stock. The lists must be cleared first because setupPageArea only fills an empty list.
	 */
	private void resetPageLists() {
		area1Pages.clear();
		area2Pages.clear();
		area3Pages.clear();
		area4Pages.clear();

		// Clears the stale area-3 fragment so refreshSubFragments skips area 3 until a new primary
		// item is set.
		if (pagerAdapter3 != null) {
			pagerAdapter3.currentFragment = null;
		}
		STKItem item = stkItems.get(currentIndex);
		area1Codes = FunctionUtil.getAreaFunctionCodes(activity, 1, item);
		setupPageArea(area1Codes, LAYOUT_AREA_1_INDEX);
		area2Codes = FunctionUtil.getAreaFunctionCodes(activity, 2, item);
		setupPageArea(area2Codes, LAYOUT_AREA_2_INDEX);
		area3Codes = FunctionUtil.getAreaFunctionCodes(activity, 3, item);
		setupPageArea(area3Codes, LAYOUT_AREA_3_INDEX);
		area4Codes = FunctionUtil.getAreaFunctionCodes(activity, 4, item);
		setupPageArea(area4Codes, LAYOUT_AREA_4_INDEX);
	}

	/**
	 * Makes currentIndex the shown stock: writes index and item into the shared stock detail
	 * bundle, refreshes title, popup list and menu, then queries one quote; the reply rebuilds the
	 * areas.
	 */
	private void switchItem() {
		Bundle bundle = FunctionUtil.getStockDetailBundle();
		bundle.putInt(ArgumentKeys.BundleKeys.CURRENT_POSITION, currentIndex);
		STKItem item = stkItems.get(currentIndex);
		bundle.putParcelable(ArgumentKeys.BundleKeys.CURRENT_ITEM, item);
		updateTitleInfo();

		stockPopupAdapter.notifyDataSetChanged();
		refreshMenuAdapter();

		requestQuotes(false);
	}
	
	/**
	 * Fills one area's page list from its codes when empty, shows or hides its pager and tabs, and
	 * creates and attaches the adapter only the first time. Later changes of stock go through
	 * resetPages in the quote callback, not through this method.
	 */
	private void setupPageArea(String[] codes, int layout) {
		if (layout == LAYOUT_AREA_1_INDEX) {
			if (area1Pages.isEmpty() && codes != null) {
				for (int i = 0; i < codes.length; i++) {
					area1Pages.add(createFunctionFragment(codes[i], 1));
				}
			}
			if (area1Pages.isEmpty()) {
				viewPager1.setVisibility(View.GONE);
				tabs1.setVisibility(View.GONE);
			} else {
				viewPager1.setVisibility(View.VISIBLE);
				tabs1.setVisibility(View.VISIBLE);
				if (pagerAdapter1 == null) {
					// The adapter copies the list in its constructor, so later changes to
					// area1Pages reach it only through resetPages.
					pagerAdapter1 = new SubPagerAdapter(getChildFragmentManager(), area1Pages, codes);
				}
				if (viewPager1.getAdapter() == null) {
					viewPager1.setAdapter(pagerAdapter1);
					tabs1.setViewPager(viewPager1);
				}
			}
		} else if (layout == LAYOUT_AREA_2_INDEX) {
			if (area2Pages.isEmpty() && codes != null) {
				for (int i = 0; i < codes.length; i++) {
					area2Pages.add(createFunctionFragment(codes[i], 2));
				}
			}
			if (area2Pages.isEmpty()) {
				viewPager2.setVisibility(View.GONE);
				tabs2.setVisibility(View.GONE);
			} else {
				viewPager2.setVisibility(View.VISIBLE);
				tabs2.setVisibility(View.VISIBLE);
				if (pagerAdapter2 == null) {
					pagerAdapter2 = new SubPagerAdapter(getChildFragmentManager(), area2Pages, codes);
				}
				if (viewPager2.getAdapter() == null) {
					viewPager2.setAdapter(pagerAdapter2);
					tabs2.setViewPager(viewPager2);
				}
			}
		} else if (layout == LAYOUT_AREA_3_INDEX) {
			if (area3Pages.isEmpty() && codes != null) {
				for (int i = 0; i < codes.length; i++) {
					area3Pages.add(createFunctionFragment(codes[i], 3));
				}
			}
			if (area3Pages.isEmpty()) {
				viewPager3.setVisibility(View.GONE);
				tabs3.setVisibility(View.GONE);

				// Area 3 gets an empty adapter even without pages, so the quote callback and
				// refreshSubFragments always have an adapter to reset or read.
				if (pagerAdapter3 == null) {
					pagerAdapter3 = new SubPagerAdapter(getChildFragmentManager(), null, null);
				}
				if (viewPager3.getAdapter() == null) {
					viewPager3.setAdapter(pagerAdapter3);
					tabs3.setViewPager(viewPager3);
				}
			} else {
				viewPager3.setVisibility(View.VISIBLE);
				tabs3.setVisibility(View.VISIBLE);

				if (pagerAdapter3 == null) {
					pagerAdapter3 = new SubPagerAdapter(getChildFragmentManager(), area3Pages, codes);
				}
				if (viewPager3.getAdapter() == null) {
					viewPager3.setAdapter(pagerAdapter3);
					tabs3.setViewPager(viewPager3);
				}
			}
			// Market types "09" and "05" hide all of area 3, including its tab row and the more
			// text.
			if (stkItems != null
					&& stkItems.get(currentIndex) != null
					&& stkItems.get(currentIndex).marketType != null
					&& (stkItems.get(currentIndex).marketType.equals("09") || stkItems.get(currentIndex).marketType.equals("05"))) {

				rootView.findViewById(LayoutIds.layout_tab_3).setVisibility(View.GONE);
				moreText.setVisibility(View.GONE);
				tabs3.setVisibility(View.GONE);
				viewPager3.setVisibility(View.GONE);
			}
		} else if (layout == LAYOUT_AREA_4_INDEX) {
			if (area4Pages.isEmpty() && codes != null) {
				for (int i = 0; i < codes.length; i++) {
					area4Pages.add(createFunctionFragment(codes[i], 4));
				}
			}
			if (area4Pages.isEmpty()) {
				viewPager4.setVisibility(View.GONE);
				tabs4.setVisibility(View.GONE);
			} else {
				viewPager4.setVisibility(View.VISIBLE);
				tabs4.setVisibility(View.VISIBLE);
				if (pagerAdapter4 == null) {
					pagerAdapter4 = new SubPagerAdapter(getChildFragmentManager(), area4Pages, codes);
				}
				if (viewPager4.getAdapter() == null) {
					viewPager4.setAdapter(pagerAdapter4);
					tabs4.setViewPager(viewPager4);
				}
			}
		}
	}

	/**
	 * Sets up the right sliding menu: its width, the list of functions, and the search field. The
	 * menu items themselves are filled when DONE_FETCH_FUNCTION_ITEMS is handled.
	 */
	private void initActionBar() {
		View rightLayout = ((SlidingMenuHost) host.getSlidingMenuView())
				                   .setRightMenu(LayoutResources.sliding_menu_stock_detail);

		ViewGroup.LayoutParams layoutParams = rightLayout.getLayoutParams();
		// The menu is as wide as the screen minus the back button and 5 dp, e.g. 1080 − 144 − 15 =
		// 921 px at a density of 3.
		layoutParams.width = (int) (ViewUtil.getScreenWidth(activity)
										           - actionBarView.findViewById(LayoutIds.left)
												             .getLayoutParams().width
										           - ViewUtil.dpToPx(activity, 5)
		);
		rightLayout.setLayoutParams(layoutParams);
		host.getSlidingMenuView()
				.requestLayout();

		rightMenuList = (ListView) rightLayout.findViewWithTag("ListView");
		rightMenuList.setBackgroundColor(getResources().getColor(ColorResources.actionbar_normal_v2_bg));
		rightMenuList.setDivider(activity.getApplication().getResources().getDrawable(DrawableResources.bg_sepa_hori));
		rightMenuList.setOnItemClickListener(menuItemClickListener);

		String marketType = stkItems.get(currentIndex).marketType;
		String topicType = stkItems.get(currentIndex).subType;

		View searchIcon = rightLayout.findViewById(LayoutIds.search_icon);
		searchIcon.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 32);
		searchIcon.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 32);

		TextView search = (TextView) rightLayout.findViewById(LayoutIds.search_text);
		String searchText = textProperties.getProperty("SEARCH");
		ViewUtil.setFitTextWithColor(search,
				 searchText,
				 (int) (ViewUtil.getScreenWidth(activity) - ViewUtil.dpToPx(activity, 40)),
                ViewUtil.dpToPx(activity, 20),
                ColorUtil.getColor(ThemeColors.searchText));
		// A search tap shows the search popup and registers with SearchResultDispatcher a listener
		// that opens the picked stock the same way searchItemListener does.
		rightLayout.findViewById(LayoutIds.search_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchPopup = ActivityNavigator.showSearchPopup(activity, host, config, searchItemListener);
				SearchResultDispatcher.setListener(new ItemActionListener() {
					@Override
					public void onItemSelected(STKItem stkItem, int pageId) {
						getFragmentManager().popBackStack();
						Bundle bundle = new Bundle();
						bundle.putString("FunctionType", "EventManager");
						bundle.putString("FunctionEvent", "StockDetail");
						Bundle configbundle = new Bundle();
						ArrayList<STKItem> objArrayList = new ArrayList<STKItem>();
						objArrayList.add(stkItem);
						configbundle.putParcelableArrayList("ItemSet", objArrayList);
						configbundle.putInt("ItemPosition", 0);
						bundle.putBundle("Config", configbundle);
						host.doFunctionEvent(bundle);
						searchPopup.dismiss();
						((SlidingMenuHost) host.getSlidingMenuView()).closeMenu();
					}

					@Override
					public boolean onItemLongSelected(STKItem stkItem, ItemSelection type, int pageId) {
						return false;
					}
				});
			}
		});

		// The adapter must exist before the queued DONE_FETCH_FUNCTION_ITEMS message is handled,
		// because that handler fills it and sets it on the list.
		rightMenuAdapter = new RightMenuAdapter();
		uiHandler.sendEmptyMessage(DONE_FETCH_FUNCTION_ITEMS);
	}
	
	/**
	 * Sets the action bar title to the stock name, followed by its code when the market type is
	 * listed in config.
	 */
	private void updateTitleInfo() {
		// "".split(",") yields one empty string, so an empty config entry gives a set holding only
		// "".
		if (showItemCodes == null) {
			showItemCodes = new HashSet<String>();
			String[] itemCodes = configProperties.getProperty("STOCK_DETAIL_FRAME_V3_SHOW_ITEM_CODE", "")
					                     .split(",");
			for (int i = 0; i < itemCodes.length; i++) {
				showItemCodes.add(itemCodes[i]);
			}
		}
		String title;
		STKItem item = stkItems.get(currentIndex);
		if (item.name == null) {
			title = "";
		} else {
			// Example: name "Foo" and code "1234" whose market type is in the set give "Foo1234";
			// any other market type gives "Foo"; a null name gives "".
			title = item.name + (item.marketType == null ? "" : (showItemCodes.contains(
					item.marketType) ? item.code : ""));
		}
		titleView.setText(item.name == null ? "" : item.name + (item.marketType == null ? "" : (showItemCodes.contains(item.marketType) ? item.code : "")));
		// Width passed to setFitText: screen width minus two action bar buttons minus 25 dp, times
		// 5; e.g. (1080 − 2·144 − 75)·5 = 3585 px.
		int fixedLeft = (int) (ViewUtil.getScreenWidth(activity) - activity.getResources().getDimensionPixelSize(DimenIds.actionbar_button_width) * 2 - ViewUtil.dpToPx(activity, 25));
		fixedLeft *= 5;
		ViewUtil.setFitText(titleView,
				title,
				fixedLeft, activity.getResources()
						.getDimensionPixelSize(DimenIds.actionbar_title_name_text_size));
	}
	
	/**
	 * Queues the new menu items and then the notify message on the same handler, so the list is
	 * told of the change only after the items are set.
	 */
	private void reloadMenuItems() {
		String marketType = stkItems.get(currentIndex).marketType;
		String topicType = stkItems.get(currentIndex).subType;
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				rightMenuAdapter.setMenuItems(FunctionUtil.getRightMenuItems(activity, stkItems.get(currentIndex)));
			}
		});
		uiHandler.sendEmptyMessage(RELOAD_RIGHT_MENU_ITEMS);
	}
	
	/**
	 * Adds the top fragment once, tagged by class name, builds the area pages, restores the saved
	 * pager positions and sends the first quote request.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle bundle = new Bundle();
		bundle.putSerializable("stkItem", stkItems);
		bundle.putInt("currentPosition", currentIndex);
		if (config.getBoolean("Custom")) {
			bundle.putBoolean("Custom", true);
		} else {
			bundle.putBoolean("Custom", false);
		}
		topFragment = (BaseFragment) getChildFragmentManager().findFragmentByTag(StockDetailTopFragment.class.getName());
		if (topFragment == null) {
			topFragment = new StockDetailTopFragment();
			topFragment.setArguments(bundle);
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.add(LayoutIds.layout_top, topFragment, topFragment.getClass()
					                                                 .getName());
			transaction.commitAllowingStateLoss();
		} else {
			Fragment.instantiate(activity, topFragment.getClass()
					                      .getName(), bundle);
		}

		// The area pagers were created in onCreateView, so their pages can be built here.
		resetPageLists();

		if (!area1Pages.isEmpty()) {
			viewPager1.setCurrentItem(savedPage1);
		}
		if (!area2Pages.isEmpty()) {
			viewPager2.setCurrentItem(savedPage2);
		}
		if (!area3Pages.isEmpty()) {
			viewPager3.setCurrentItem(savedPage3);
		}
		if (!area4Pages.isEmpty()) {
			viewPager4.setCurrentItem(savedPage4);
		}
		// The first request covers all stocks when config asked for it; the flag is cleared so
		// later requests cover one stock.
		if (requestAllOnStart) {
			requestQuotes(true);
			requestAllOnStart = false;
		} else {
			requestQuotes(false);
		}
	}
	
	/**
	 * Child fragments send commands here: each request code selects an action, and resultCode or
	 * the intent carries its argument.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 100) {
			// Code 100: resultCode names the area whose current page opens as a ViewPage in the
			// content layer and is highlighted in the menu.
			if (resultCode == LAYOUT_AREA_1_INDEX) {
				selectedFunction = area1Codes[viewPager1.getCurrentItem()];
				uiHandler.sendEmptyMessage(RELOAD_RIGHT_MENU_ITEMS);
				openFunctionPage("ViewPage", LAYOUT_AREA_1_INDEX, viewPager1.getCurrentItem());
			} else if (resultCode == LAYOUT_AREA_2_INDEX) {
				selectedFunction = area2Codes[viewPager2.getCurrentItem()];
				uiHandler.sendEmptyMessage(RELOAD_RIGHT_MENU_ITEMS);
				openFunctionPage("ViewPage", LAYOUT_AREA_2_INDEX, viewPager2.getCurrentItem());
			} else if (resultCode == LAYOUT_AREA_3_INDEX) {
				selectedFunction = area3Codes[viewPager3.getCurrentItem()];
				uiHandler.sendEmptyMessage(RELOAD_RIGHT_MENU_ITEMS);
				openFunctionPage("ViewPage", LAYOUT_AREA_3_INDEX, viewPager3.getCurrentItem());
			} else if (resultCode == LAYOUT_AREA_4_INDEX) {
				selectedFunction = area4Codes[viewPager4.getCurrentItem()];
				uiHandler.sendEmptyMessage(RELOAD_RIGHT_MENU_ITEMS);
				openFunctionPage("ViewPage", LAYOUT_AREA_4_INDEX, viewPager4.getCurrentItem());
			}
		} else if (requestCode == 101) {
			// Code 101 closes the content layer and returns to the scroll view with fresh data in
			// its pages.
			getChildFragmentManager().popBackStack();
			contentLayout.setVisibility(View.INVISIBLE);
			scrollView.setVisibility(View.VISIBLE);
			refreshSubFragments();
		} else if (requestCode == 102) {
			// Code 102 turns swiping on or off in one area; a missing Area extra gives 0, which
			// matches no area.
			int area = intent.getIntExtra("Area", 0);
			boolean b = intent.getBooleanExtra("ScrollStatus", true);
			if (area == LAYOUT_AREA_1_INDEX) {
				viewPager1.setPagingEnabled(b);
			} else if (area == LAYOUT_AREA_2_INDEX) {
				viewPager2.setPagingEnabled(b);
			} else if (area == LAYOUT_AREA_3_INDEX) {
				viewPager3.setPagingEnabled(b);
			} else if (area == LAYOUT_AREA_4_INDEX) {
				viewPager4.setPagingEnabled(b);
			}
		} else if (requestCode == 103) {
			// Code 103 opens the technique diagram in the full layer.
			openFunction("TechniqueDiagram", 0, 0, LayoutIds.layout_full_content);
		} else if (requestCode == 104) {
			// Code 104 closes the full layer and shows the content layer if it holds a fragment,
			// else the scroll view.
			fullContentLayout.setVisibility(View.INVISIBLE);
			BaseFragment childFragment = (BaseFragment) getChildFragmentManager().findFragmentById(LayoutIds.layout_content);
			if (childFragment == null) {
				selectedFunction = null;
				uiHandler.sendEmptyMessage(RELOAD_RIGHT_MENU_ITEMS);
				refreshSubFragments();
				contentLayout.setVisibility(View.INVISIBLE);
				scrollView.setVisibility(View.VISIBLE);
			} else {
				childFragment.onItemSelected2(stkItems.get(currentIndex));
				childFragment.onDataLoaded();
				contentLayout.setVisibility(View.VISIBLE);
			}
			getChildFragmentManager().popBackStack();
		} else if (requestCode == 105) {
			// Codes 105 and 106 step to the next or previous stock.
			showNextItem();
		} else if (requestCode == 106) {
			showPreviousItem();
		} else if (requestCode == 107) {
			// Code 107 jumps to the stock whose index is in resultCode.
			if (currentIndex != resultCode) {
				currentIndex = resultCode;
				switchItem();
			}
		} else if (requestCode == 108) {
			// Code 108: the host's bottom menu was closed, so this screen's bottom bar shows
			// again.
			menuOpen = false;
			rootView.findViewById(LayoutIds.layout_bottom)
					.setVisibility(View.VISIBLE);

		} else if (requestCode == 109) {
			// Code 109 moves an area pager to a given page; both extras must be present.
			if (intent.hasExtra("Area") && intent.hasExtra("ViewPagerPosition")) {
				int area = intent.getIntExtra("Area", 0);
				int position = intent.getIntExtra("ViewPagerPosition", 0);
				if (area == LAYOUT_AREA_1_INDEX) {
					viewPager1.setCurrentItem(position);
					pagerAdapter1.notifyDataSetChanged();
				} else if (area == LAYOUT_AREA_2_INDEX) {
					viewPager2.setCurrentItem(position);
					pagerAdapter2.notifyDataSetChanged();
				} else if (area == LAYOUT_AREA_3_INDEX) {
					viewPager3.setCurrentItem(position);
					pagerAdapter3.notifyDataSetChanged();
				} else if (area == LAYOUT_AREA_4_INDEX) {
					viewPager4.setCurrentItem(position);
					pagerAdapter4.notifyDataSetChanged();
				}
			}
		} else if (requestCode == 110) {
			// forwarded to every page as request code 11
			if (contentLayout.getVisibility() == View.VISIBLE
					|| fullContentLayout.getVisibility() == View.VISIBLE) {
				// While a function layer is open, the result goes to every page of every area as
				// request code 11.
				if (!area1Pages.isEmpty()) {
					for (PageCallback pageCallback : area1Pages) {
						pageCallback.getDetailFragment().onActivityResult(11, resultCode, intent);
					}
				}

				if (!area2Pages.isEmpty()) {
					for (PageCallback pageCallback : area2Pages) {
						pageCallback.getDetailFragment().onActivityResult(11, resultCode, intent);
					}
				}

				if (!area3Pages.isEmpty()) {
					for (PageCallback pageCallback : area3Pages) {
						pageCallback.getDetailFragment().onActivityResult(11, resultCode, intent);
					}
				}

				if (!area4Pages.isEmpty()) {
					for (PageCallback pageCallback : area4Pages) {
						pageCallback.getDetailFragment().onActivityResult(11, resultCode, intent);
					}
				}
			}
			// With the full layer on screen, the content-layer fragment also gets the code 11
			// result.
			if (fullContentLayout.getVisibility() == View.VISIBLE) {
				BaseFragment childFragment = (BaseFragment) getChildFragmentManager().findFragmentById(LayoutIds.layout_content);
				if (childFragment != null) {
					childFragment.onActivityResult(11, resultCode, intent);
				}
			}
		} else if (requestCode == 111) {
			// Code 111 refreshes the area-3 page on show, but only when the sender's function code
			// is that page's code.
			STKItem item = stkItems.get(currentIndex);
			if (resultCode == LAYOUT_AREA_3_INDEX && intent.getStringExtra("FunctionCode").equals(area3Codes[viewPager3.getCurrentItem()])) {
				if (pagerAdapter3.currentFragment != null) {
					pagerAdapter3.currentFragment.onItemSelected2(item);
					pagerAdapter3.currentFragment.onDataLoaded();
				}
			}
		} else if (requestCode == 112) {
			// Code 112 closes the stock chooser if it is open.
			if (nameExpanded) {
				nameExpanded = !nameExpanded;
				if (config.getBoolean("Custom")) {
					topItemScroll.setVisibility(View.GONE);
					titleView.setCompoundDrawables(null, null, downDrawable, null);
					titleView.setTextColor(Color.WHITE);
				} else {
					stockPopup.dismiss();
				}
			}
		} else if (requestCode == 113) {
			// Code 113 opens the stock chooser if it is closed.
			if (!nameExpanded) {
				nameExpanded = !nameExpanded;
				titleView.setTextColor(0xff00aeff);
				titleView.setCompoundDrawables(null, null, upDrawable, null);
				if (config.getBoolean("Custom")) {
					// Cards are a quarter of the screen wide, so this puts the current card at the
					// left edge, e.g. index 5 on 1080 px gives 1350.
					topItemScroll.scrollTo((int) (currentIndex * ViewUtil.getScreenWidth(activity) / 4.0f), 0);
					topItemScroll.setVisibility(View.VISIBLE);
				} else {
					stockPopupList.setSelection(currentIndex);
					stockPopup.showAsDropDown(actionBarView, 0, 0);
					// The popup is a third of the screen wide; -2 is
					// ViewGroup.LayoutParams.WRAP_CONTENT for its height.
					stockPopup.update((int) (ViewUtil.getScreenWidth(activity) / 3.0f), -2);
				}
			}
		}
	}
	
	/**
	 * Prepares the stock detail data for STOCK_DETAIL events; onDetach clears it for the same event
	 * type.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (config.getInt("EventType") == EnumSet.EventType.STOCK_DETAIL.ordinal()) {
			FunctionUtil.prepareStockDetailData(config);
		}
		if (config.getBoolean("isLongClickTechDiagram", false)) {
			techDiagramOnLongClick = true;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read before any view exists so that the first quote request of the screen can use it.
		requestAllOnStart = config.getBoolean("isCMENU1");

		textProperties = PropertyLoader.loadTextProperties(activity);
		configProperties = PropertyLoader.loadConfigProperties(activity);
		String[] items = configProperties.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_DEFAULT_ALL_FUNCTIONS", "")
						                 .split(",");
		defaultFunctions = new HashSet<String>();
		// The split always returns at least one element, so this branch is always taken.
		if (items.length > 0) {
			Collections.addAll(defaultFunctions, items);
		}

		// Keys match those written in onSaveInstanceState.
		if (savedInstanceState != null) {
			nameExpanded = savedInstanceState.getBoolean("IsClickName");
			menuOpen = savedInstanceState.getBoolean("IsMenuOpen");
		}

		// setCompoundDrawables uses each drawable's bounds, so every arrow gets a 15 × 10 dp box
		// before use.
		upDrawable = getResources().getDrawable(DrawableResources.btn_more_up_v3);
		upDrawable.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 15), (int) ViewUtil.dpToPx(activity, 10));
		upPressedDrawable = getResources().getDrawable(DrawableResources.btn_more_up_v3_p);
		upPressedDrawable.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 15), (int) ViewUtil.dpToPx(activity, 10));
		downDrawable = getResources().getDrawable(DrawableResources.btn_more_down_v3);
		downDrawable.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 15), (int) ViewUtil.dpToPx(activity, 10));
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		pendingListener = true;
		super.onCreateView(inflater, container, savedInstanceState);

		// (int) dpToPx(30) · 21 + 20, e.g. 60 · 21 + 20 = 1280 px at a density of 2.
		fullChartHeight = (int) ViewUtil.dpToPx(activity, 30) * 21 + 20;

		// The stock list, start index and code-to-index map come from the shared stock detail
		// bundle, which onAttach prepares for STOCK_DETAIL events.
		Bundle args = FunctionUtil.getStockDetailBundle();
		stkItems = args.getParcelableArrayList(ArgumentKeys.BundleKeys.ITEM_LIST);
		currentIndex = args.getInt(ArgumentKeys.BundleKeys.CURRENT_POSITION);
		positionBundle = args.getBundle(ArgumentKeys.BundleKeys.CODE_POSITIONS);

		if (!backStackListenerAdded) {
			backStackListenerAdded = true;
		// After any change to the child back stack, the stock is passed to the front-most function
		// fragment: the full layer first, then the content layer.
		getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				BaseFragment childFragment = (BaseFragment) getChildFragmentManager().findFragmentById(LayoutIds.layout_full_content);
				if (childFragment != null) {
					childFragment.onItemSelected2(stkItems.get(currentIndex));
					childFragment.onDataLoaded();
				} else {
					childFragment = (BaseFragment) getChildFragmentManager().findFragmentById(LayoutIds.layout_content);
					if (childFragment != null) {
						childFragment.onItemSelected2(stkItems.get(currentIndex));
						childFragment.onDataLoaded();
					}
				}
			}
		});
		}

		host.setMenuEnabled(false);

		actionBarView = inflater.inflate(LayoutResources.actionbar_normal_v2, container, false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		getActionBar().setCustomView(actionBarView);


		backButton = (Button) actionBarView.findViewById(LayoutIds.left);
		backButton.setBackgroundResource(DrawableResources.btn_back_2);
		// Closes layers one at a time, as onKeyDown does, but with a synthetic key event.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (getChildFragmentManager().getBackStackEntryCount() > 0) {
					if (fullContentLayout.getVisibility() == View.VISIBLE) {
						// The full-layer fragment may consume the back press itself, e.g. to close
						// something of its own.
						boolean handled = ((BaseFragment) getChildFragmentManager().findFragmentById(LayoutIds.layout_full_content)).onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_UNKNOWN));
						if (handled) {
							return;
						} else {
							BaseFragment childFragment = (BaseFragment) getChildFragmentManager().findFragmentById(LayoutIds.layout_content);
							// If the content fragment exists and does not handle back, the full
							// layer closes and the content layer stays; if it is absent or handles
							// back, the full layer closes below and the view goes back to the
							// scroll view.
							if (childFragment != null && !childFragment.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_UNKNOWN))) {
								fullContentLayout.setVisibility(View.INVISIBLE);
								childFragment = (BaseFragment) getChildFragmentManager().findFragmentById(LayoutIds.layout_content);
								if (childFragment == null) {
									selectedFunction = null;
									rightMenuAdapter.notifyDataSetChanged();
									refreshSubFragments();
									contentLayout.setVisibility(View.INVISIBLE);
									scrollView.setVisibility(View.VISIBLE);
								} else {
									childFragment.onItemSelected2(stkItems.get(currentIndex));
									childFragment.onDataLoaded();
									contentLayout.setVisibility(View.VISIBLE);
								}
								getChildFragmentManager().popBackStack();
								return;
							}
						}
						fullContentLayout.setVisibility(View.INVISIBLE);
						selectedFunction = null;
						rightMenuAdapter.notifyDataSetChanged();
						getChildFragmentManager().popBackStack();
						refreshSubFragments();
						contentLayout.setVisibility(View.INVISIBLE);
						scrollView.setVisibility(View.VISIBLE);
					} else {
						selectedFunction = null;
						rightMenuAdapter.notifyDataSetChanged();
						getChildFragmentManager().popBackStack();
						refreshSubFragments();
						contentLayout.setVisibility(View.INVISIBLE);
						scrollView.setVisibility(View.VISIBLE);
					}
				} else {
					// With no layers open, back leaves this screen: a "Menu" event at the root of
					// the parent back stack, otherwise a pop.
					if (getFragmentManager().getBackStackEntryCount() == 0) {
						Bundle readBundle = new Bundle();
						readBundle.putBoolean("Back", false);
						sendEvent("Menu", readBundle);
					} else {
						getFragmentManager().popBackStack();
					}
				}
			}
		});

		titleView = (TextView) actionBarView.findViewById(LayoutIds.text);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources()
				                                                  .getDimensionPixelSize(DimenIds.actionbar_title_name_text_size));

		// The title acts as a chooser only when there is more than one stock.
		if (stkItems.size() > 1) {
			titleView.setCompoundDrawables(null, null, downDrawable, null);
			titleView.setCompoundDrawablePadding((int) ViewUtil.dpToPx(activity, 10));
			titleView.setEnabled(true);
		} else {
			titleView.setCompoundDrawables(null, null, null, null);
			titleView.setEnabled(false);
		}
		titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each tap toggles the card pager and its tabs and switches the title's colour and
				// arrow.
				nameExpanded = !nameExpanded;
				if (nameExpanded) {
					titleView.setTextColor(0xff00aeff);
					titleView.setCompoundDrawables(null, null, upPressedDrawable, null);
					backButton.setBackgroundResource(DrawableResources.btn_back_2_p);
					listViewPager.setVisibility(View.VISIBLE);
					listTabs.setVisibility(View.VISIBLE);
				} else {
					backButton.setBackgroundResource(DrawableResources.btn_back_2);
					titleView.setCompoundDrawables(null, null, downDrawable, null);
					titleView.setTextColor(Color.WHITE);
					listViewPager.setVisibility(View.GONE);
					listTabs.setVisibility(View.GONE);
				}
			}
		});

		menuButton = (Button) actionBarView.findViewById(LayoutIds.right);
		menuButton.setVisibility(View.VISIBLE);
		menuButton.setBackgroundResource(DrawableResources.btn_actionbar_menu);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				STKItem stkItem = stkItems.get(currentIndex);
				// The menu only opens for stocks that have a menu config; otherwise a toast says
				// the function is not supported.
				if (FunctionUtil.findMenuConfig(activity, stkItem.marketType, stkItem.subType, stkItem.code) == null) {
					ToastUtil.show(activity, textProperties.getProperty("FUNCTION_NOT_SUPPORT_2", ""));
				} else if (((SlidingMenuHost) host.getSlidingMenuView()).isMenuShowing()) {
					((SlidingMenuHost) host.getSlidingMenuView()).closeMenu();
				} else {
					((SlidingMenuHost) host.getSlidingMenuView()).showMenu();
				}
			}
		});

		rootView = inflater.inflate(LayoutResources.fragment_stock_detail_frame_v3, container, false);

		scrollView = (ObservableScrollView) rootView.findViewById(LayoutIds.layout_body);
		scrollView.setScrollViewListener(scrollListener);

		topItemScroll = (HorizontalScrollView) rootView.findViewById(LayoutIds.layout_top_item);
		topItemScroll.setBackgroundColor(ColorUtil.getColor(ThemeColors.topItemBackground));

		stockCardView = (StockCardView) rootView.findViewById(LayoutIds.stock_card_view);
		stockCardView.setStkItem(stkItems);
		stockCardView.setTextSizeName(ViewUtil.dpToPx(activity, 14));
		stockCardView.setTextSizePrice(ViewUtil.dpToPx(activity, 18));
		// Four cards fit across the screen.
		stockCardView.setCardWidth((int) (ViewUtil.getScreenWidth(activity) / 4.0f));
		stockCardView.setOnSelectListener(new StockCardView.SelectListener() {
			@Override
			public void onCardSelected(int position) {
				// A tap on another card switches stock, collapses the chooser by clicking the
				// title and queries quotes, honouring requestAllOnStart.
				if (currentIndex != position) {
					currentIndex = position;
					Bundle bundle = FunctionUtil.getStockDetailBundle();
					bundle.putInt(ArgumentKeys.BundleKeys.CURRENT_POSITION, currentIndex);
					STKItem item = stkItems.get(currentIndex);
					bundle.putParcelable(ArgumentKeys.BundleKeys.CURRENT_ITEM, item);
					updateTitleInfo();

					stockPopupAdapter.notifyDataSetChanged();
					refreshMenuAdapter();

					// collapses the card list again
					titleView.performClick();

					if (requestAllOnStart) {
						requestQuotes(true);
						requestAllOnStart = false;
					} else {
						requestQuotes(false);
					}
				}
			}
		});

		contentLayout = rootView.findViewById(LayoutIds.layout_content);
		fullContentLayout = rootView.findViewById(LayoutIds.layout_full_content);

		viewPager1 = (DratetoViewPager) rootView.findViewById(LayoutIds.viewpager1);
		tabs1 = (SlidingTabLayout) rootView.findViewById(LayoutIds.tabs1);
		tabs1.setIsFillScreen(true);
		tabs1.setTabViewTextSize(ViewUtil.dpToPx(activity, 14));
		viewPager2 = (DratetoViewPager) rootView.findViewById(LayoutIds.viewpager2);
		tabs2 = (SlidingTabLayout) rootView.findViewById(LayoutIds.tabs2);
		tabs2.setIsFillScreen(true);
		tabs2.setTabViewTextSize(ViewUtil.dpToPx(activity, 14));
		viewPager3 = (DratetoViewPager) rootView.findViewById(LayoutIds.viewpager3);
		tabs3 = (SlidingTabLayout) rootView.findViewById(LayoutIds.tabs3);
		tabs3.setIsFillScreen(true);
		tabs3.setTabViewTextSize(ViewUtil.dpToPx(activity, 14));
		viewPager4 = (DratetoViewPager) rootView.findViewById(LayoutIds.viewpager4);
		tabs4 = (SlidingTabLayout) rootView.findViewById(LayoutIds.tabs4);
		tabs4.setIsFillScreen(true);
		tabs4.setTabViewTextSize(ViewUtil.dpToPx(activity, 14));

		listViewPager = (DratetoViewPager) rootView.findViewById(LayoutIds.viewpager_list);
		listTabs = (SlidingTabLayout) rootView.findViewById(LayoutIds.tabs_list);
		listTabs.setTabViewTextSize(ViewUtil.dpToPx(activity, 16));
		// The card adapter is kept when the view is recreated and set on the new pager.
		if (cardPagerAdapter == null) {
			cardPagerAdapter = new StockCardPagerAdapter();
		}
		listViewPager.setAdapter(cardPagerAdapter);
		listTabs.setViewPager(listViewPager);

		placeholderViews.clear();
		for (int i = 0; i < 4; i++) {
			placeholderViews.add(null);
		}

		View v = rootView.findViewById(LayoutIds.layout_top);
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
		// Fixed heights: 72 dp top area, 1 dp separator, 36 dp for the card tabs and the card
		// pager.
		layoutParams.height = (int) ViewUtil.dpToPx(activity, 72);
		v.setLayoutParams(layoutParams);

		v = rootView.findViewById(LayoutIds.line);
		layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
		layoutParams.height = (int) ViewUtil.dpToPx(activity, 1);
		v.setLayoutParams(layoutParams);
		v.setBackgroundColor(ColorUtil.getColor(ThemeColors.separator));

		layoutParams = (ViewGroup.MarginLayoutParams) listTabs.getLayoutParams();
		layoutParams.height = (int) ViewUtil.dpToPx(activity, 36);
		listTabs.setLayoutParams(layoutParams);

		layoutParams = (ViewGroup.MarginLayoutParams) listViewPager.getLayoutParams();
		layoutParams.height = (int) ViewUtil.dpToPx(activity, 36);
		listViewPager.setLayoutParams(layoutParams);

		moreText = (TextView) rootView.findViewById(LayoutIds.text_more);
		moreText.setTextColor(ColorUtil.getColor(ThemeColors.moreText));
		moreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 14));
		moreText.setBackgroundColor(ColorUtil.getColor(ThemeColors.moreBackground));
		moreText.setText(textProperties.getProperty("MORE"));
		// The more text opens F10 in the full layer only under this GlobalConfig value.
		if (GlobalConfig.retryCount == 100002) {
			moreText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openFunction("FullOpen_F10", 0, 0, LayoutIds.layout_full_content);
				}
			});
		}

		// The area heights are set once, after the scroll view has been laid out and has a height.
		scrollView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

		// A menu left open before recreation keeps the bottom bar hidden.
		rootView.findViewById(LayoutIds.layout_bottom).setVisibility(menuOpen ? View.GONE : View.VISIBLE);
		host.setBottomMenuOpen(menuOpen);
		bottomMenuButton = (Button) rootView.findViewById(LayoutIds.layout_bottom_menu);
		bottomMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				menuOpen = true;
				rootView.findViewById(LayoutIds.layout_bottom)
						.setVisibility(View.GONE);
				host.setBottomMenuOpen(true);
			}
		});

		bottomShareButton = (Button) rootView.findViewById(LayoutIds.layout_bottom_share);
		bottomShareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The screenshot is shared only if saving it worked; otherwise an alert with a
				// button that does nothing is shown.
				boolean saveStatus = FunctionUtil.saveScreenshot(rootView, "screenshot");
				if (true == saveStatus) {
					String shareTitle = textProperties.getProperty("SHARE_DIALOG_TITLE");
					FunctionUtil.shareScreenshot(activity, shareTitle, "screenshot");
				} else {
					String title = textProperties.getProperty("SCREENSHOT_FAIL");
					DialogHelper.createAlertDialog(activity, title, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}, false).show();
				}
			}
		});
		bottomAddButton = (Button) rootView.findViewById(LayoutIds.layout_bottom_add);

		Button pinButton = (Button) rootView.findViewById(LayoutIds.layout_bottom_pin);

		updateTitleInfo();

		bottomAddButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivityNavigator.addToPortfolio(activity, host, config, stkItems.get(currentIndex), false);
			}
		});

		// The popup list is built in code and starts with the current stock selected.
		stockPopupList = new ListView(activity);
		stockPopupList.setPadding((int) ViewUtil.dpToPx(activity, 5), 0, (int) ViewUtil.dpToPx(activity, 5), 0);
		stockPopupList.setDivider(new ColorDrawable(Color.BLACK));
		stockPopupList.setDividerHeight((int) ViewUtil.dpToPx(activity, 1));
		stockPopupList.setCacheColorHint(Color.TRANSPARENT);
		stockPopupList.setSelection(currentIndex);
		stockPopupList.setOnItemClickListener(stockPopupItemClickListener);
		stockPopupAdapter = new PopupStockListAdapter();
		stockPopupList.setAdapter(stockPopupAdapter);

		// Runs after the popup adapter exists and before the popup window is built around the
		// list.
		initActionBar();

		stockPopup = new PopupWindow(stockPopupList);
		stockPopup.setFocusable(true);
		stockPopup.setOutsideTouchable(false);
		// Closing the popup by any path resets the chooser flag and the title's look.
		stockPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				nameExpanded = false;
				titleView.setCompoundDrawables(null, null, downDrawable, null);
				titleView.setTextColor(Color.WHITE);
			}
		});
		ColorDrawable cd = new ColorDrawable(0xf0505050);
		stockPopup.setBackgroundDrawable(cd);

		// On a page change in an area, the newly selected page gets the current stock and is told
		// its data is loaded.
		pageListener1 = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (!area1Pages.isEmpty()) {
					PageCallback pageCallback = area1Pages.get(position);
					pageCallback.onItemSelected2(stkItems.get(currentIndex));
					area1Pages.get(position).onDataLoaded();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}
		};
		pageListener2 = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (!area2Pages.isEmpty()) {
					PageCallback pageCallback = area2Pages.get(position);
					pageCallback.onItemSelected2(stkItems.get(currentIndex));
					area2Pages.get(position).onDataLoaded();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}
		};
		pageListener3 = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (!area3Pages.isEmpty()) {
					PageCallback pageCallback = area3Pages.get(position);
					pageCallback.onItemSelected2(stkItems.get(currentIndex));
					area3Pages.get(position).onDataLoaded();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}
		};
		pageListener4 = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (!area4Pages.isEmpty()) {
					PageCallback pageCallback = area4Pages.get(position);
					pageCallback.onItemSelected2(stkItems.get(currentIndex));
					area4Pages.get(position).onDataLoaded();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}
		};
		// Updates the index, title, popup and menu, and requests the new stock's quote. When onResume only brings
		// the pager to the shown stock, nothing changes and nothing is asked.
		pageListener5 = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (currentIndex == position) {
					return;
				}
				currentIndex = position;
				Bundle bundle = FunctionUtil.getStockDetailBundle();
				bundle.putInt(ArgumentKeys.BundleKeys.CURRENT_POSITION, currentIndex);
				STKItem item = stkItems.get(currentIndex);
				bundle.putParcelable(ArgumentKeys.BundleKeys.CURRENT_ITEM, item);
				updateTitleInfo();

				stockPopupAdapter.notifyDataSetChanged();
				refreshMenuAdapter();
				requestQuotes(false);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}
		};

		// After recreation, the layer on screen follows the child fragments that still exist: full
		// layer, else content layer, else scroll view.
		if (getChildFragmentManager().findFragmentById(LayoutIds.layout_full_content) == null) {
			fullContentLayout.setVisibility(View.INVISIBLE);
			if (getChildFragmentManager().findFragmentById(LayoutIds.layout_content) == null) {
				contentLayout.setVisibility(View.INVISIBLE);
				scrollView.setVisibility(View.VISIBLE);
			} else {
				contentLayout.setVisibility(View.VISIBLE);
				scrollView.setVisibility(View.INVISIBLE);
			}
		} else {
			fullContentLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.INVISIBLE);
			scrollView.setVisibility(View.INVISIBLE);
		}

		// A chooser left open before recreation opens again: the top scroll strip in Custom mode,
		// otherwise the popup.
		if (nameExpanded) {
			titleView.setTextColor(0xff00aeff);
			titleView.setCompoundDrawables(null, null, upDrawable, null);
			if (config.getBoolean("Custom")) {
				topItemScroll.setVisibility(View.VISIBLE);
			} else {
				stockPopupList.setSelection(currentIndex);
				stockPopup.showAsDropDown(actionBarView, 0, 0);
				stockPopup.update((int) (ViewUtil.getScreenWidth(activity) / 3.0f), -2);
			}
		}

		// If the current stock's topic built with true is already subscribed, quotes are queried
		// here as well.
		if (PushManager.getInstance()
				    .isSubscribed(PublishTelegram.getInstance()
						        .getTopic(stkItems.get(currentIndex).code, true))) {
			if (requestAllOnStart) {
				requestQuotes(true);
				requestAllOnStart = false;
			} else {
				requestQuotes(false);
			}
		}

		return rootView;
	}
	
	/**
	 * Drops queued handler work so no menu or update message reaches destroyed views, stops pushes
	 * and clears DetailSharedState.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		host.setBottomMenuOpen(false);

		uiHandler.removeCallbacksAndMessages(null);
		PushManager.getInstance()
				.unregister(pushListener);
		PushManager.getInstance()
				.clearSubscriptions();
		DetailSharedState.source = null;
		DetailSharedState.target = null;
		DetailSharedState.extra = null;
		DetailSharedState.enabled = false;
		DetailSharedState.payload = null;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();

		// Matches the prepareStockDetailData call in onAttach.
		if (config.getInt("EventType") == EnumSet.EventType.STOCK_DETAIL.ordinal()) {
			FunctionUtil.clearStockDetailData();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();

		// Analytics tracking is on only while this screen is resumed.
		AnalyticsTracker.getInstance().setEnabled(false);
	}
	
	/**
	 * Listeners are attached, and the page positions saved in onStop are restored, each time this
	 * runs.
	 */
	@Override
	public void onResume() {
		super.onResume();

		AnalyticsTracker.getInstance().setEnabled(true);
		// The listeners go on the tab strips, so swipes and tab taps both reach them.
		tabs1.setOnPageChangeListener(pageListener1);
		tabs2.setOnPageChangeListener(pageListener2);
		tabs3.setOnPageChangeListener(pageListener3);
		tabs4.setOnPageChangeListener(pageListener4);
		listTabs.setOnPageChangeListener(pageListener5);
		viewPager1.setCurrentItem(savedPage1);
		viewPager2.setCurrentItem(savedPage2);
		viewPager3.setCurrentItem(savedPage3);
		viewPager4.setCurrentItem(savedPage4);
		// Moving the card pager to currentIndex fires no quote request, since pageListener5
		// returns when the index is unchanged.
		listViewPager.setCurrentItem(currentIndex);
		
		// The overlay is created only while a trade session is active.
		if (TradeManager.TradeSession.isActive()) {
			createOverlay();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Read back in onCreate under the same keys.
		outState.putBoolean("IsClickName", nameExpanded);
		outState.putBoolean("IsMenuOpen", menuOpen);
	}
	
	/**
	 * Saved positions are restored by onResume and onActivityCreated.
	 */
	@Override
	public void onStop() {
		super.onStop();
		// Recorded so that onResume can return each pager to the page last seen.
		savedPage1 = viewPager1.getCurrentItem();
		savedPage2 = viewPager2.getCurrentItem();
		savedPage3 = viewPager3.getCurrentItem();
		savedPage4 = viewPager4.getCurrentItem();
	}
	
	/**
	 * Shows or hides the bottom bar by scroll position.
	 */
	private ScrollViewListener scrollListener = new ScrollViewListener() {
		@Override
		public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY) {
			// bottom bar is shown only at the top or the end of the scroll range
			if (y == 0) {
				if (rootView.findViewById(LayoutIds.layout_bottom).getVisibility() != View.VISIBLE) {
					rootView.findViewById(LayoutIds.layout_bottom).setVisibility(View.VISIBLE);
				}
			} else if (y == scrollView.getChildAt(0).getHeight() - scrollView.getHeight()) {
				if (rootView.findViewById(LayoutIds.layout_bottom).getVisibility() != View.VISIBLE) {
					rootView.findViewById(LayoutIds.layout_bottom).setVisibility(View.VISIBLE);
				}
			} else {
				if (rootView.findViewById(LayoutIds.layout_bottom).getVisibility() != View.GONE) {
					rootView.findViewById(LayoutIds.layout_bottom).setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onLayoutScrollChanged(ScrollableLayout state, int x, int y, int oldX, int oldY) {

		}
	};

	/**
	 * Picking another stock in the popup switches to it and closes the popup; picking the current
	 * one leaves the popup open.
	 */
	private AdapterView.OnItemClickListener stockPopupItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			if (currentIndex != position) {
				currentIndex = position;
				switchItem();
				stockPopup.dismiss();
			}
		}
	};
	
	/**
	 * Places a translucent icon (alpha 120 of 255) at the top right, 960 px down; tapping it shows
	 * trade info for the current stock's code.
	 */
	@Override
	protected void initOverlayView() {
		overlayView.setImageResource(DrawableResources.tendy_info);
		overlayView.setAlpha(120);
		overlayView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String id = stkItems.get(currentIndex).code;
				TradeManager.TradeInfoDialog.show(activity, 1, id);
			}
		});
		overlayParams.gravity = Gravity.TOP | Gravity.RIGHT;
		overlayParams.y = 960;
	}
	
	/**
	 * Opens the tapped menu function, closing an open full layer first.
	 */
	private AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			if (getChildFragmentManager().findFragmentById(LayoutIds.layout_full_content) != null) {
				fullContentLayout.setVisibility(View.INVISIBLE);
				getChildFragmentManager().popBackStack();
			}

			// The long-click flag closes the menu only once: the first click after it keeps the
			// menu open and clears it.
			if (techDiagramOnLongClick) {
				techDiagramOnLongClick = false;
			} else {
				((SlidingMenuHost) host.getSlidingMenuView()).closeMenu();
			}
			String functionCode = rightMenuAdapter.getMenuItems()[position];
			// FullOpen codes go to the full layer; other codes are highlighted and opened through
			// their area.
			if (functionCode.startsWith("FullOpen")) {
				openFunction(functionCode, 0, 0, LayoutIds.layout_full_content);
			} else {
				selectedFunction = functionCode;
				rightMenuAdapter.notifyDataSetChanged();

				boolean b = false;
				int pageId = 0;
				int area = 0;
				// Areas are searched 1 to 4 and the first match wins; e.g. a code at index 3 of
				// area 2 moves viewPager2 to page 3 and opens a ViewPage for area 2 at position 3.
				// A code found in no area stays highlighted but opens nothing.
				for (int i = 0; i < area1Codes.length; i++) {
					if (area1Codes[i].equals(selectedFunction)) {
						b = true;
						pageId = i;
						area = 1;
						break;
					}
				}
				if (!b) {
					for (int i = 0; i < area2Codes.length; i++) {
						if (area2Codes[i].equals(selectedFunction)) {
							b = true;
							pageId = i;
							area = 2;
							break;
						}
					}
				}
				if (!b) {
					for (int i = 0; i < area3Codes.length; i++) {
						if (area3Codes[i].equals(selectedFunction)) {
							b = true;
							pageId = i;
							area = 3;
							break;
						}
					}
				}
				if (!b) {
					for (int i = 0; i < area4Codes.length; i++) {
						if (area4Codes[i].equals(selectedFunction)) {
							b = true;
							pageId = i;
							area = 4;
							break;
						}
					}
				}
				if (b) {
					if (area == 1) {
						viewPager1.setCurrentItem(pageId);
					} else if (area == 2) {
						viewPager2.setCurrentItem(pageId);
					} else if (area == 3) {
						viewPager3.setCurrentItem(pageId);
					} else if (area == 4) {
						viewPager4.setCurrentItem(pageId);
					}
					openFunctionPage("ViewPage", area, pageId);
				}
			}
		}
	};
	
	/**
	 * Every back press is consumed: it closes the sliding menu, then the full layer, then the
	 * content layer, and only then leaves the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (((SlidingMenuHost) host.getSlidingMenuView()).isMenuShowing()) {
				((SlidingMenuHost) host.getSlidingMenuView()).closeMenu();
			} else {
				if (getChildFragmentManager().getBackStackEntryCount() > 0) {
					if (fullContentLayout.getVisibility() == View.VISIBLE) {
						boolean handled = ((BaseFragment) getChildFragmentManager().findFragmentById(LayoutIds.layout_full_content)).onKeyDown(keyCode, event);
						if (handled) {
							return true;
						}
						fullContentLayout.setVisibility(View.INVISIBLE);
						BaseFragment childFragment = (BaseFragment) getChildFragmentManager().findFragmentById(LayoutIds.layout_content);
						if (childFragment == null) {
							selectedFunction = null;
							rightMenuAdapter.notifyDataSetChanged();
							refreshSubFragments();
							contentLayout.setVisibility(View.INVISIBLE);
							scrollView.setVisibility(View.VISIBLE);
						} else {
							childFragment.onItemSelected2(stkItems.get(currentIndex));
							childFragment.onDataLoaded();
							contentLayout.setVisibility(View.VISIBLE);
						}
						getChildFragmentManager().popBackStack();
					} else {
						selectedFunction = null;
						rightMenuAdapter.notifyDataSetChanged();
						getChildFragmentManager().popBackStack();
						refreshSubFragments();
						contentLayout.setVisibility(View.INVISIBLE);
						scrollView.setVisibility(View.VISIBLE);
					}
				} else {
					if (getFragmentManager().getBackStackEntryCount() == 0) {
						Bundle bundle = new Bundle();
						bundle.putBoolean("Back", false);
						sendEvent("Menu", bundle);
					} else {
						getFragmentManager().popBackStack();
					}
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * A status-0 event on the current stock's topic built with true triggers a new quote query;
	 * one on the topic built with false renews that subscription.
	 */
	@Override
	protected void onQuoteUpdate(TelegramEvent event) {
		PublishTelegram pt = PublishTelegram.getInstance();
		if (event.status == 0) {
			STKItem stkItem = stkItems.get(currentIndex);
			if (event.topic.equals(pt.getTopic(stkItem.code, true))) {
				if (requestAllOnStart) {
					requestQuotes(true);
					requestAllOnStart = false;
				} else {
					requestQuotes(false);
				}
			} else if (event.topic.equals(pt.getTopic(stkItem.code, false))) {
				pt.subscribe(pt.getTopic(stkItem.code, false), stkItem.code);
			}
		}
	}
	
	/**
	 * Splits half of the scroll view height into a 24 dp tab row and a pager for each area, e.g.
	 * 1600 / 2 − 72 = 728 px at a density of 3.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			// The listener removes itself first, so the sizing runs once; the older method name is
			// used below API 16.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				scrollView.getViewTreeObserver()
						  .removeOnGlobalLayoutListener(this);
			} else {
				scrollView.getViewTreeObserver()
						  .removeGlobalOnLayoutListener(this);
			}
			// each area takes half of the scroll view height
			int height = scrollView.getHeight() / 2;
			int tabHeight = (int) ViewUtil.dpToPx(activity, 24);
			int viewPagerHeight = height - tabHeight;
			ViewGroup.MarginLayoutParams layoutParams;

			layoutParams = (ViewGroup.MarginLayoutParams) tabs1.getLayoutParams();
			layoutParams.height = tabHeight;
			tabs1.setLayoutParams(layoutParams);
			layoutParams = (ViewGroup.MarginLayoutParams) viewPager1.getLayoutParams();
			layoutParams.height = viewPagerHeight;
			viewPager1.setLayoutParams(layoutParams);

			layoutParams = (ViewGroup.MarginLayoutParams) tabs2.getLayoutParams();
			layoutParams.height = tabHeight;
			tabs2.setLayoutParams(layoutParams);
			layoutParams = (ViewGroup.MarginLayoutParams) viewPager2.getLayoutParams();
			layoutParams.height = viewPagerHeight;
			viewPager2.setLayoutParams(layoutParams);

			layoutParams = (ViewGroup.MarginLayoutParams) rootView.findViewById(LayoutIds.layout_tab_3).getLayoutParams();
			layoutParams.height = tabHeight;
			rootView.findViewById(LayoutIds.layout_tab_3).setLayoutParams(layoutParams);
			layoutParams = (ViewGroup.MarginLayoutParams) viewPager3.getLayoutParams();
			layoutParams.height = viewPagerHeight;
			viewPager3.setLayoutParams(layoutParams);
			
			layoutParams = (ViewGroup.MarginLayoutParams) tabs4.getLayoutParams();
			layoutParams.height = tabHeight;
			tabs4.setLayoutParams(layoutParams);
			layoutParams = (ViewGroup.MarginLayoutParams) viewPager4.getLayoutParams();
			layoutParams.height = viewPagerHeight;
			viewPager4.setLayoutParams(layoutParams);
		}
	};

	/**
	 * Bound to the looper of the thread that creates the fragment; all menu, dialog and push
	 * updates pass through it.
	 */
	private Handler uiHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case UI_SHOW_MESSAGE: {
					DialogHelper.createMessageDialog(activity, (String) msg.obj).show();
					return true;
				}
				case RELOAD_RIGHT_MENU_ITEMS: {
					rightMenuAdapter.notifyDataSetChanged();
					return true;
				}
				// Sends the merged list entry and the raw pushed item to the top fragment, then to
				// the content fragment if present, otherwise to the page on show in each area.
				case HTTP_UPDATE_DATA: {
					BaseFragment fragment = (BaseFragment) getChildFragmentManager().findFragmentById(LayoutIds.layout_content);
					STKItem oldItem = stkItems.get(currentIndex);
					topFragment.onPairSelected(oldItem, (STKItem) msg.obj);
					if (fragment == null) {
						if (!area1Pages.isEmpty()) {
							area1Pages.get(viewPager1.getCurrentItem())
									  .onPairSelected(oldItem, (STKItem) msg.obj);
						}
						if (!area2Pages.isEmpty()) {
							area2Pages.get(viewPager2.getCurrentItem())
									  .onPairSelected(oldItem, (STKItem) msg.obj);
						}
						if (!area3Pages.isEmpty()) {
							area3Pages.get(viewPager3.getCurrentItem())
									  .onPairSelected(oldItem, (STKItem) msg.obj);
						}
						if (!area4Pages.isEmpty()) {
							area4Pages.get(viewPager4.getCurrentItem())
									  .onPairSelected(oldItem, (STKItem) msg.obj);
						}
					} else {
						fragment.onPairSelected(oldItem, (STKItem) msg.obj);
					}
					return true;
				}
				// The adapter is set on the list only here, after initActionBar has built it.
				case DONE_FETCH_FUNCTION_ITEMS: {
					rightMenuAdapter.setMenuItems(FunctionUtil.getRightMenuItems(activity, stkItems.get(currentIndex)));
					rightMenuList.setAdapter(rightMenuAdapter);
					return true;
				}
				case UPDATE_RIGHT_MENU: {
					// opened by a long click on the technique diagram: select that menu entry
					if (techDiagramOnLongClick) {
						String[] items = ((RightMenuAdapter) rightMenuList.getAdapter()).getMenuItems();
						int technicalDiagramPosition = -1;
						for (int i = 0; i < items.length; i++) {
							if (items[i].equals("TechniqueDiagram")) {
								technicalDiagramPosition = i;
								break;
							}
						}
						if (technicalDiagramPosition > -1) {
							// performItemClick runs menuItemClickListener as a tap on that entry
							// would.
							rightMenuList.performItemClick(rightMenuList.getChildAt(technicalDiagramPosition), technicalDiagramPosition, rightMenuList.getAdapter()
									.getItemId(technicalDiagramPosition));
						}
					}
					return true;
				}
				default: {
					return false;
				}
			}
		}
	});
	
	/**
	 * Merges pushed data into the stock list and, for the stock on screen, hands the pushed item
	 * to uiHandler.
	 */
	private PushListener pushListener = new PushListener() {
		@Override
		public void onPush(String topicType, String marketType, byte[] pData) {
			ParseResult parseResult = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, pData);
			STKItem upData = parseResult.items.get(0);
			// Pushes for any stock other than the shown one are ignored.
			if ((stkItems == null) || !stkItems.get(currentIndex).code.equals(upData.code)) {
				return;
			}
			STKItem fullData = stkItems.get(positionBundle.getInt(upData.code));
			StockItemUtil.mergeItem(fullData, upData);
			stkItems.set(positionBundle.getInt(upData.code), fullData);
			// The -1 default makes a code missing from positionBundle stop here.
			if (positionBundle.getInt(upData.code, -1) != currentIndex) {
				return;
			}

			Message message = new Message();
			message.what = HTTP_UPDATE_DATA;
			message.obj = upData;
			uiHandler.sendMessage(message);
		}

		@Override
		public void onPushEnd(String topicType, String marketType) {

		}
	};

	/**
	 * Right menu entries: each item is a function code, shown with its text from textProperties
	 * and its icon from FunctionUtil, and highlighted when it is selectedFunction.
	 */
	private class RightMenuAdapter extends BaseAdapter {
		private String[] menuItems;

		public String[] getMenuItems() {
			return menuItems;
		}

		public void setMenuItems(String[] menuItems) {
			this.menuItems = menuItems;
		}

		@Override
		public int getCount() {
			// No items set yet gives an empty list.
			return menuItems == null ? 0 : menuItems.length;
		}

		@Override
		public Object getItem(int position) {
			return menuItems[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = activity.getLayoutInflater()
						               .inflate(LayoutResources.list_stock_detail_right_menu, parent, false);
				TextView textView = (TextView)
						                    convertView.findViewWithTag("Text");
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
				layoutParams.leftMargin = (int) ViewUtil.dpToPx(activity, 10);
				textView.setLayoutParams(layoutParams);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 20));
				ImageView icon = (ImageView) convertView.findViewById(LayoutIds.icon);
				icon.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 20);
				icon.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 20);
				icon.setVisibility(View.VISIBLE);

				int height = (int) ViewUtil.dpToPx(activity, 48);
				convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						height));
			}
			// Properties are loaded again if they are missing when a row is drawn.
			if (configProperties == null || textProperties == null) {
				configProperties = PropertyLoader.loadConfigProperties(activity);
				textProperties = PropertyLoader.loadTextProperties(activity);
			}
			TextView textView = (TextView) convertView.findViewWithTag("Text");
			textView.setText(textProperties.getProperty(String.valueOf(getItem(position))));

			ImageView icon = (ImageView) convertView.findViewById(LayoutIds.icon);

			icon.setImageResource(FunctionUtil.getFunctionIconResource(String.valueOf(getItem(position))));

			// Rows are reused, so the background is always reset for entries that are not
			// selected.
			if (selectedFunction != null && selectedFunction.equals(getItem(position))) {
				convertView.setBackgroundColor(0xff0c233a);
			} else {
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}
			return convertView;
		}
	}

	/**
	 * Rows of the stock popup; the current stock's name is drawn in a different colour.
	 */
	private class PopupStockListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return stkItems == null ? 0 : stkItems.size();
		}

		@Override
		public Object getItem(int position) {
			return stkItems == null ? null : stkItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PopupItemHolder holder;
			if (convertView == null) {
				holder = new PopupItemHolder();
				convertView = activity.getLayoutInflater()
						              .inflate(LayoutResources.list_stock_detail_popup, parent, false);
				holder.nameText = (DratetoTextView) convertView.findViewWithTag("TextName");
				holder.nameText.setTextSize(ViewUtil.dpToPx(activity, 16));
				holder.nameText.setGravity(Gravity.CENTER);
				holder.nameText.setStkItemKey("NAME");

				int height = (int) ViewUtil.dpToPx(activity, 48);
				convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
				convertView.setTag(holder);
			} else {
				holder = (PopupItemHolder) convertView.getTag();
			}

			holder.nameText.setFixedTextColor(position == currentIndex ? 0xffffff00
							            : 0xffffffff, true);
			holder.nameText.setSTKItem((STKItem) getItem(position));
			holder.nameText.invalidate();
			return convertView;
		}
	}

	/**
	 * Keeps the name view of a reused popup row.
	 */
	private class PopupItemHolder {
		DratetoTextView nameText;
	}

	/**
	 * One page per stock. Every child of the inflated card must be a DratetoTextView, and only the
	 * first three get a key.
	 */
	private class StockCardPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return stkItems.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			if (stkItems == null || stkItems.size() == 0) {
				return "";
			}
			return stkItems.get(position).name;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * A new card is inflated for every page and removed in destroyItem; the first three
		 * children show deal, change and range of that page's stock.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			ViewGroup p = (ViewGroup) inflater.inflate(LayoutResources.include_card_view_v2, null);
			p.setBackgroundColor(ColorUtil.getColor(ThemeColors.cardBackground));
			container.addView(p);
			DratetoTextView textView;
			for (int i = 0; i < p.getChildCount(); i++) {
				textView = (DratetoTextView) p.getChildAt(i);
				if (i == 0) {
					textView.setStkItemKey("DEAL");
				} else if (i == 1) {
					textView.setStkItemKey("TRIANGLE_AND_UPDN_PRICE");
				} else if (i == 2) {
					textView.setStkItemKey("RANGE");
				}
				textView.setSTKItem(stkItems.get(position));
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(ViewUtil.dpToPx(activity, 20));
				textView.invalidate();
			}
			return p;
		}
	}

	/**
	 * Pager adapter for one area's page fragments. It keeps its own copy of the page list, and
	 * resetPages swaps that copy.
	 */
	private class SubPagerAdapter extends FragmentPagerAdapter {
		private FragmentManager fragmentManager;
		private ArrayList<PageCallback> pages;
		private String[] titles;
		private BaseFragment currentFragment;

		public SubPagerAdapter(FragmentManager fm, ArrayList<PageCallback> pages, String[] titles) {
			super(fm);
			fragmentManager = fm;
			this.pages = new ArrayList<PageCallback>();
			if (pages != null) {
				for (PageCallback page : pages) {
					this.pages.add(page);
				}
			}
			this.titles = titles;
		}

		/**
		 * Removes the old page fragments from the fragment manager in one transaction before
		 * taking the new list, so stale fragments do not remain attached.
		 */
		public void resetPages(ArrayList<PageCallback> pages, String[] titles) {
			this.titles = titles;
			if (this.pages != null) {
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				for (PageCallback page : this.pages) {
					transaction.remove(page.getDetailFragment());
				}
				transaction.commitAllowingStateLoss();
			}
			this.pages.clear();
			this.pages.addAll(pages);
			currentFragment = null;
		}

		@Override
		public int getCount() {
			return pages == null ? 0 : pages.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Tab titles are text keys "Simple_" plus the code, e.g. "Simple_RTDiagram"; missing
			// keys give "".
			return textProperties.getProperty("Simple_" + titles[position], "");
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			if (currentFragment != object) {
				currentFragment = (BaseFragment) object;
			}
		}

		@Override
		public Fragment getItem(int position) {
			if (pages == null) {
				return null;
			} else {
				return pages.get(position)
						.getDetailFragment();
			}
		}

		@Override
		public int getItemPosition(Object object) {
			return -2;
		}
	}
}
