/*
 * Shows a two-column grid of items for one market, fetched by one page request when the view is
 * built, and in trade mode hands a tapped item's code back to the target fragment. onAttach reads
 * the market type, function name and trade flag from config, and onCreateView builds the action
 * bar and grid and then sends the request. The network callback stores the parsed list in
 * searchResult and posts message 0 or 1 to messageHandler, which refreshes the adapter or shows a
 * hint. The adapter and the click listener both read searchResult, so they always see the latest
 * response.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.function.util.FunctionUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.ItemListResult;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.TradeManager;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoTextView;

public class ItemMenuFragment extends BaseFragment {
	
	private View rootView = null;

	private LinearLayout searchLayout = null;

	private Button backButton;
	private Button rightButton;
	private View actionBarView = null;
	private TextView titleView;

	private LinearLayout pageLayout = null;
	private LinearLayout listContainer = null;

	private GridView gridView;

	/**
	 * marketCode is copied from marketType in onAttach and is the market sent in the page request.
	 */
	private String  marketType, functionName, marketCode = "";
	/**
	 * Null until the first successful reply, then replaced whole by each later one; the adapter's
	 * count and the click handler both index into its items.
	 */
	private ItemListResult searchResult;
	private ItemGridAdapter gridAdapter;
	private int pageIndex = 0;
	/**
	 * Read from config's "IsTrade"; when false, taps on grid items do nothing.
	 */
	private boolean isTrade = false;

	/**
	 * Shows msg as white, centered text on a black panel that fills listContainer. A null msg, or
	 * a container not yet found in onCreateView, leaves the screen unchanged.
	 */
	private void showMessage(String msg) {
		if (msg != null && listContainer != null) {

			if (listContainer != null) {
				// The container (the layout's empty "down" area) starts empty, so only a second
				// hint, at index 1, is replaced; the first one at index 0 stays.
				if (listContainer.getChildCount() == 2) {
					listContainer.removeViewAt(1);
				}
			}

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams
					(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			FrameLayout hintLayout = new FrameLayout(activity);
			hintLayout.setBackgroundColor(Color.BLACK);
			hintLayout.setLayoutParams(params);

			TextView hintTextView = new TextView(activity);
			hintTextView.setLayoutParams(new FrameLayout.LayoutParams
					(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			hintTextView.setGravity(Gravity.CENTER);
			// The text is laid out for the full screen width, at a font size scaled from 16.
			ViewUtil.setTextStyle(hintTextView, msg, (int)ViewUtil.getScreenWidth(activity), ViewUtil.getScaledSize(activity, 16), Color.WHITE);
			hintLayout.addView(hintTextView, params);

			LinearLayout.LayoutParams listParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			// Stretches the container in both directions so the hint panel gets the whole
			// remaining area.
			listContainer.setLayoutParams(listParam);
			listContainer.addView(hintLayout);
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The properties are loaded first because the market lookup below reads configProperties.
		textProperties = PropertyLoader.loadTextProperties(activity);
		configProperties = PropertyLoader.loadConfigProperties(activity);

		String tabId = config.getString("tabID");
		marketType = config.getString("MarketType");
		functionName = config.getString("FunctionName");
		isTrade = config.getBoolean("IsTrade");
		
		marketCode = marketType;

		String[] marketCodes = null;
		String[] marketNames = null;
		// Codes and names come from "<marketType>_Code" and "<marketType>_Name", first as
		// comma-separated strings, so "A,B" splits into {"A","B"}. If only one string exists, the
		// other defaults to "" and splits into one empty element. If neither string exists, the
		// raw values are cast to String arrays.
		if (configProperties.getProperty(marketType + "_Code") != null || configProperties.getProperty(marketType + "_Name") != null) {
			marketCodes = configProperties.getProperty(marketType + "_Code", "").split(",");
			marketNames = configProperties.getProperty(marketType + "_Name", "").split(",");
		} else if ((String[])configProperties.get(marketType + "_Code") != null || (String[])configProperties.get(marketType + "_Name")  != null) {
			marketCodes = (String[])configProperties.get(marketType + "_Code");
			marketNames = (String[])configProperties.get(marketType + "_Name");
		}

		// Falls back to 200 when "ListCount" is absent; a non-numeric value makes Integer.valueOf
		// throw NumberFormatException.
		int iListCount = Integer.valueOf(configProperties.getProperty("ListCount", "200"));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(LayoutIds.fragment_menu_common, container, false);

		//setTheme
		FunctionUtil.applyTheme(activity, rootView);

		pageLayout = (LinearLayout) rootView.findViewById(IdRes.btnPageLayout);
		listContainer = (LinearLayout) rootView.findViewById(IdRes.down);

		//設定ActionBar
		if(GlobalConfig.buildNumber == 3) {
			actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
			backButton =  (Button) actionBarView.findViewById(IdRes.left);
			backButton.setBackgroundResource(DrawableRes.btn_back_2);
			titleView = (TextView) actionBarView.findViewById(IdRes.text);
		} else {
			actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v3, container, false);
			backButton =  (Button) actionBarView.findViewWithTag("BtnLeft");
			backButton.setText(textProperties.getProperty("BACK", ""));
			rightButton =  (Button) actionBarView.findViewWithTag("BtnRight");
			rightButton.setVisibility(View.INVISIBLE);
			titleView = (TextView) actionBarView.findViewWithTag("Text");
		}
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		titleView.setTextColor(Color.WHITE);
		titleView.setText(functionName);
		
		// The bar's own title is cleared so that functionName in the custom titleView is the only
		// title shown.
		getActionBar().setBackVisible(true);
		getActionBar().setRightVisible(false);

		getActionBar().setTitle(null);
		getActionBar().setCustomView(actionBarView);
		getActionBar().setDisplayShowCustomEnabled(true);

		searchLayout = (LinearLayout) rootView.findViewById(IdRes.searchLayout);
		// The layout may lack a search row; when it has one, the row is hidden.
		if (searchLayout != null) {
			searchLayout.setVisibility(View.GONE);
		}

		// setupGrid must run first so that gridAdapter exists by the time message 0 calls
		// notifyDataSetChanged.
		setupGrid();
		requestMenuData();
		return rootView;
	}

	/**
	 * Handler(Callback) binds to the looper of the thread that constructs the fragment, so the
	 * network callbacks post here before touching views. what 0 means a parsed reply, 1 a timeout
	 * and 2 a prompt toast.
	 */
	private Handler messageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// A null result or a null item list counts as no result and shows the hint
					// instead of the grid.
					if (searchResult != null && searchResult.items != null) {
						if (listContainer != null && listContainer.getChildCount() == 2) {
							listContainer.removeViewAt(1);
						}
						hidePageButtons();
						StringBuffer code = new StringBuffer();
						for (int i = 0; i < searchResult.items.size(); i++) {
							code.append(searchResult.items.get(i).code).append(",");
						}
						// With zero items, the adapter is not notified and no hint is shown.
						if (searchResult.items.size() > 0) {
							gridAdapter.notifyDataSetChanged();
						}
						host.hideLoading();
					} else {
						showMessage(textProperties.getProperty("TYPE_QUOTE_FRAME_NO_SEARCH_ITEM", "無搜尋結果"));
						host.hideLoading();
					}
					break;
				case 1:
					showMessage(textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", "與伺服器交換資料逾時!"));
					host.hideLoading();
					// Drops messages still queued, so none is handled after the timeout hint.
					messageHandler.removeCallbacksAndMessages(null);
					break;
				case 2:
					Toast.makeText(activity, textProperties.getProperty("PROMPT_INPOUT_PRODUCT_INFO"), Toast.LENGTH_SHORT).show();
					host.hideLoading();
				default:
					break;
			}
			return false;
		}
	});


	/**
	 * Sends the page query under service "S". A successful reply is parsed and posts message 0, a
	 * timeout posts message 1, and a server error is shown as a toast.
	 */
	private void requestMenuData() {
		// Asks for page pageIndex of marketCode. onDetach resets pageIndex to 0.
		String code = RequestBuilder.getInstance().buildPageQuery(marketCode, "0123", pageIndex, 100);
		int resultCode = PublishTelegram.getInstance().send("S", code, new TelegramCallback() {
			@Override
			public void onResponse(final TelegramResponse data) {
				// Both resultCode and subCode must be 0, and the payload is decoded before it is
				// parsed.
				if (data.resultCode == 0 && data.subCode == 0) {
					if (searchResult == null) {
						searchResult = new ItemListResult();
					}
					searchResult = ParserTelegram.parseItemList(PropertyLoader.decode(data.payload));
					messageHandler.sendEmptyMessage(0);
				} else {
					ToastUtil.show(activity, data.errorMessage);
					host.hideLoading();
				}
			}

			@Override
			public void onTimeout() {
				messageHandler.sendEmptyMessage(1);
			}
		});

		// A negative return from send is turned into text by getResourceText and shown, and
		// loading is hidden.
		if (resultCode < 0) {
			ToastUtil.show(activity, getResourceText(resultCode));
			host.hideLoading();
		}
	}
	
	private void setupGrid() {
		gridView = (GridView) rootView.findViewById(IdRes.content);
		gridAdapter = new ItemGridAdapter();
		gridView.setAdapter(gridAdapter);
		gridView.setCacheColorHint(Color.TRANSPARENT);
		gridView.setNumColumns(2);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (isTrade) {
					// position indexes searchResult.items directly, because getCount is that
					// list's size.
					STKItem stockItem = searchResult.items.get(position);
					boolean flag = TradeManager.tradeInfo != null && TradeManager.tradeInfo.supports(stockItem);
					// Since && binds tighter than ||, the toast is shown in any of three cases:
					// the item is supported and on exchange "ZZ"; its type is "07", "08" or "09";
					// or it has a notice. Otherwise the item is handed back.
					if (flag && stockItem.exchange.equals("ZZ") || stockItem.type.equals("07") || stockItem.type.equals("08")
							|| stockItem.type.equals("09") || !TextUtils.isEmpty(stockItem.notice)) {

						String msg = TradeManager.session.getMessage("O_STOCK_UNAVAILBLE");
						if (!TextUtils.isEmpty(stockItem.notice)) {
							msg = stockItem.notice;
						}
						ToastUtil.show(activity, msg);
					} else {
						// Without a target fragment, nothing is handed back and the screen stays
						// open.
						Fragment targetFragment = getTargetFragment();
						if (targetFragment != null) {
							// The code fills slot 0 of a six-slot array sent under "sodata"; code
							// "A1" gives {"A1","","","","",""}. The target gets its own request
							// code and result code 0.
							String[] data = new String[]{searchResult.items.get(position).code, "", "", "", "", ""};
							Intent intent = new Intent();
							intent.putExtra("sodata", data);
							targetFragment.onActivityResult(getTargetRequestCode(), 0, intent);
							// With "TargetEventTypeName" set, popBackStack(name, 0) pops the
							// entries above that named entry and keeps the entry itself. Otherwise
							// only the top entry is popped.
							if (config.containsKey("TargetEventTypeName")) {
								getFragmentManager().popBackStack(config.getString("TargetEventTypeName"), 0);
							} else {
								getFragmentManager().popBackStack();
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * Reads searchResult each time it binds, so notifyDataSetChanged after a new reply redraws
	 * from the new list.
	 */
	class ItemGridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			if (searchResult == null || searchResult.items == null) {
				return 0;
			}
			return searchResult.items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not an item; the click handler reads searchResult itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused, and every style and text is set again, so nothing from
			// its old row shows.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(LayoutIds.item_menu_common, parent, false);
			}
			DratetoTextView textView = (DratetoTextView) convertView.findViewById(IdRes.item);

			textView.getLayoutParams().height = (int) ViewUtil.getScaledSize(activity, 36);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Color.BLACK);
			textView.setBackgroundColor(Color.LTGRAY);//set item background
			textView.setTextSize(ViewUtil.getScaledSize(activity, getResources().getInteger(DimenRes.list_font_size)));
			textView.setText(searchResult.items.get(position).name);
			// The tag joins code and name with "_"; code "A1" and name "B" give "A1_B".
			textView.setTag(searchResult.items.get(position).code + "_" + searchResult.items.get(position).name);
			textView.invalidate();
			return convertView;
		}
	}
	
	/**
	 * Applies the theme to the page-button row and then hides it; called once results arrive.
	 */
	protected void hidePageButtons() {
		//page buttons
        FunctionUtil.applyTheme(activity, pageLayout);
		pageLayout.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			getFragmentManager().popBackStack();
		}
		// Returns true for every key, so no key event reaches other handlers; back also pops the
		// back stack.
		return true;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		FunctionUtil.applyTheme(activity, pageLayout);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		pageIndex = 0;
	}
}
