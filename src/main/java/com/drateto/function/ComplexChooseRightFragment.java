/*
 * Shows the stocks of one saved custom group as a paged list of ten rows. A bar above the list
 * switches it into a five-row group picker, and two buttons page through the stocks. onCreate
 * loads the current group id and its parallel name, code and market type arrays, either from the
 * local store or from saved state. onCreateView sizes the layout and wires the click and key
 * listeners. onActivityCreated calls requestGroupData, whose responses refresh the stored names
 * and then post messages to uiHandler, which recomputes the page counts, rebuilds mItemSet and
 * redraws. The adapter reads the shared fields currentPage, lastPage, lastPageItemCount and
 * isGroupSelectMode. Tapping a stock passes mItemSet and the absolute index to the parent fragment
 * through onActivityResult.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.object.KeyActionListener;
import com.drateto.function.object.SharedData;
import com.drateto.function.util.CustomListDb;
import com.drateto.function.util.GroupUtil;
import com.drateto.telegram.parser.ParseResult;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.EnumSet.CustomListType;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;

import java.util.ArrayList;

/**
 * 功能選單-複合報價-右邊清單
 *
 */
public class ComplexChooseRightFragment extends BaseFragment {

	/** 複合報價自選股清單ItemSet **/
	private ArrayList<STKItem> mItemSet;
	private RelativeLayout leftContentLayout;
	private LinearLayout pageChangeLayout;
	private RelativeLayout groupChangeLayout;
	private TextView nowGroupText;
	private ListView productListView;
	/** 上一頁按鈕 **/
	private TextView pageUpButton;
	/** 下一頁按鈕 **/
	private TextView pageDownButton;
	private TextView pageCountAText;
	private TextView pageCountCText;
	/** 群組選擇模式用 **/
	private boolean isGroupSelectMode = false;
	/** 清單為空時，焦點是否停在群組列 **/
	private boolean isEmptyListFocused = false;
	private int screenWidth;
	private int screenHeight;
	private Drawable arrowIcon;
	/* 群組名稱, 代碼, 市場別 */
	private String[] groupSymbols;
	/**
	 * Parallel arrays for the current group: entry i of nameArray, codeArray and marketTypeArray
	 * describes the same stock. All three are reloaded when a group is picked, and nameArray and
	 * codeArray are replaced after a query that returns records.
	 */
	private String currentGid, nameArray[], codeArray[], marketTypeArray[];
	private Bundle groupNames;
	/** 自選股清單內所有的商品數量,配合頁碼用 **/
	private int itemTotal = 0;
	/**
	 * Row height in pixels, set to a twelfth of the screen height in onCreateView, so a 1080 px
	 * screen gives 90 px rows.
	 */
	private int itemHeight;
	/** 當前頁碼 **/
	private int currentPage = 1;
	/** 自選股清單末頁頁碼 **/
	private int lastPage = 1;
	/** 自選股清單末頁item的個數 **/
	private int lastPageItemCount = 0;
	/** 換頁區的高寬 **/
	private int layoutWidth, layoutHeight;
	private View rootView;
	private ProductListAdapter productAdapter;
	/**
	 * Group ids in the order the store returns them; tapping picker row n selects gidArray[n].
	 */
	private String[] gidArray;
	/** 依群組商品分組的查詢資料 **/
	private String[][] queryResults;
	/**
	 * Filled from the latest query response: pageCount is the total record count divided by
	 * pageSize and rounded up.
	 */
	private int pageSize;
	private int totalRecords = 0;
	private int resultCount = 0;
	private int pageCount;
	/**
	 * Message codes: 0 and 1 refresh the list, 2 recomputes paging and mItemSet, 3 refreshes and
	 * moves focus to the group bar when there are no names, 4 sets the page labels, 5 sizes the
	 * page buttons and 6 returns focus to the list. Messages are handled on the thread that built
	 * the fragment; 3, 4 and 6 also post their work to the UI thread.
	 */
	private Handler uiHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				productAdapter.notifyDataSetChanged();
				return true;
			case 1:
				if (productAdapter != null)
					productAdapter.notifyDataSetChanged();
				return true;
			case 2:
				// 塞ArrayList 給詳細報價顯示
				mItemSet = new ArrayList<STKItem>();
				if (groupNames != null) {
					ViewUtil.setAutoSizeText(nowGroupText, SharedData.customGroupNames.getString(currentGid), screenWidth / 10, (int) ViewUtil.getScaledSize(activity, 10));
				}
				if (nameArray != null) {
					itemTotal = nameArray.length;
				} else {
					itemTotal = 0;
				}
				// Worked example: 23 items give a quotient of 2 and a remainder of 3, so lastPage
				// becomes 3 and the last page holds 3 rows. 5 items give 0 and 5, so lastPage is
				// raised to 1.
				lastPage = itemTotal / 10;
				lastPageItemCount = itemTotal % 10;
				if (lastPageItemCount != 0) {// 有無餘數
					if (lastPage < 1) {
						lastPage = 1;
					} else {
						lastPage += 1;
					}
				} else if (lastPageItemCount == 0) {
					// An exact multiple of ten marks the last page as full: 20 items give lastPage
					// 2 with 10 rows. With no items lastPage stays 0, and the adapter shows no
					// rows because nameArray is empty.
					lastPageItemCount = 10;
				}
				// currentPage is left unchanged here, so a reload keeps the user's page. A group
				// pick resets it to 1 before it requests data.
				ViewUtil.setAutoSizeText(pageCountAText, currentPage + "", screenWidth * 35 / 1000, ViewUtil.getScaledSize(activity, 10));
				ViewUtil.setAutoSizeText(pageCountCText, lastPage + "", screenWidth * 35 / 1000, ViewUtil.getScaledSize(activity, 10));
				// nameArray is read at the same index as codeArray; where no name exists, the code
				// stands in as the name.
				if (codeArray != null) {
					for (int i = 0; i < codeArray.length; i++) {
						STKItem AASSporder = new STKItem();
						AASSporder.code = codeArray[i];
						AASSporder.name = (nameArray != null && i < nameArray.length) ? nameArray[i] : codeArray[i];
						// marketTypeArray 有時null
						try {
							// A null or too short marketTypeArray throws here. The catch leaves
							// marketType unset, and the item is still added.
							AASSporder.marketType = marketTypeArray[i];
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Every code adds one item, so positions in mItemSet match codeArray and
						// the absolute index sent when a stock is tapped.
						mItemSet.add(AASSporder);
					}
				}
				return true;
			case 3:
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						productAdapter.notifyDataSetChanged();
						// Focus moves to the group bar only when the group has no names.
						// isEmptyListFocused lets a later down key send focus back to the list.
						if (nameArray == null) {
							isEmptyListFocused = true;
							groupChangeLayout.setFocusable(true);
							groupChangeLayout.requestFocus();
							productListView.setFocusable(false);
						} else {
							if (nameArray.length == 0) {
								isEmptyListFocused = true;
								groupChangeLayout.setFocusable(true);
								groupChangeLayout.requestFocus();
								productListView.setFocusable(false);
							}
						}
					}
				});
				return true;
			case 4:
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The five picker rows fit on one page, so both labels show 1 while
						// picking a group.
						if (isGroupSelectMode) {
							ViewUtil.setAutoSizeText(pageCountAText, "1", screenWidth * 35 / 1000, ViewUtil.getScaledSize(activity, 10));
							ViewUtil.setAutoSizeText(pageCountCText, "1", screenWidth * 35 / 1000, ViewUtil.getScaledSize(activity, 10));
						} else {
							ViewUtil.setAutoSizeText(pageCountAText, "" + currentPage, screenWidth * 35 / 1000, ViewUtil.getScaledSize(activity, 10));
							ViewUtil.setAutoSizeText(pageCountCText, "" + lastPage, screenWidth * 35 / 1000, ViewUtil.getScaledSize(activity, 10));
						}
					}
				});
				return true;
			case 5:
				// 依換頁區寬度設定上下頁按鈕大小
				ViewGroup.LayoutParams pageUpLp = pageUpButton.getLayoutParams();
				// Button width is two thirds of the page column width and height is twice that
				// width. The text size is in pixels. A 30 px column gives 20 by 60 buttons with
				// 15 px text.
				pageUpLp.width = (layoutWidth) * 2 / 3;
				pageUpLp.height = layoutWidth * 2;
				pageUpButton.setLayoutParams(pageUpLp);
				pageUpButton.setText("上\n一\n頁");
				pageUpButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutWidth / 2);
				ViewGroup.LayoutParams pageDownLp = pageDownButton.getLayoutParams();
				pageDownLp.width = (layoutWidth) * 2 / 3;
				pageDownLp.height = layoutWidth * 2;
				pageDownButton.setLayoutParams(pageDownLp);
				pageDownButton.setText("下\n一\n頁");
				pageDownButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutWidth / 2);
				return true;
			case 6:
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						productListView.setFocusable(true);
						productListView.requestFocus();
					}
				});
				return true;
			}
			return false;
		}
	});

	/**
	 * Splits groupSymbols into batches, where column 0 picks the server and column 1 holds the
	 * symbols, and sends one query for each non-empty batch. Each response dismisses the progress
	 * dialog. If it returned records, it saves them for currentGid and reloads nameArray and
	 * codeArray. It then always posts 2 and 3, so paging and focus are redone even on an error
	 * status. With no symbols, only the dialog is dismissed.
	 */
	private void requestGroupData(boolean reloadAdapter) {
		if (groupSymbols != null) {
			PublishTelegram pt = PublishTelegram.getInstance();
			queryResults = pt.splitSymbols(groupSymbols);
			int errorCode = 0;
			for (int i = 0; i < queryResults.length; i++) {
				if (queryResults[i][1].length() > 0) {
					errorCode = pt.send(pt.getServerName(queryResults[i][0], true),
							RequestBuilder.getInstance().buildQuery(queryResults[i][1], null), new TelegramCallback() {
						@Override
						public void onResponse(TelegramResponse response) {
							host.dismissProgress();
							if (0 == response.statusCode && 0 == response.errorCode) {
								ParseResult result = ParserTelegram.parse(
										ParserTelegram.ParserType.QUERY, PropertyLoader.decodeData(response.content));
								totalRecords = result.totalCount;
								resultCount = result.resultCount;
								// Rounded up, so 23 records at 10 per page give 3.
								pageCount = (int) Math.ceil((double) totalRecords / pageSize);
								if (resultCount > 0) {
									CustomListDb.saveQueryResult(activity, currentGid, result.data);
									nameArray = CustomListDb.getNameArray(activity, currentGid);
									codeArray = GroupUtil.getCodeArray(activity, currentGid);
								}
							}
							// Both messages go through the same handler queue in order, so
							// lastPageItemCount is recomputed by 2 before 3 makes the adapter
							// recount its rows.
							uiHandler.sendEmptyMessage(2);
							uiHandler.sendEmptyMessage(3);
						}

						@Override
						public void onTimeout() {
							// A timeout only shows a message and posts nothing, so the list keeps
							// the arrays loaded locally.
							ToastUtil.showMessage(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
							host.dismissProgress();
						}
					});
				}
			}
			// errorCode holds only the return value of the last send. A negative value shows its
			// resource text and dismisses the progress dialog.
			if (errorCode < 0) {
				String res = getResourceText(errorCode);
				ToastUtil.showMessage(activity, res);
				host.dismissProgress();
			}
		} else {
			host.dismissProgress();
		}
		// The delayed refresh fires after 500 ms whether or not a response has arrived.
		if (true == reloadAdapter) {
			uiHandler.sendEmptyMessageDelayed(0, 500);
		}
	}

	/**
	 * Serves either the five group names or one page of stock names. Its row count and text depend
	 * on isGroupSelectMode, currentPage, lastPage and lastPageItemCount, so any change to these
	 * needs a notifyDataSetChanged through message 0, 1 or 3.
	 */
	private class ProductListAdapter extends BaseAdapter {
		/**
		 * Row last reported by the list's selection listener. The up key leaves the list for the
		 * group bar only when this is 0.
		 */
		private int selectedPosition = 0;

		public int getSelectedPosition() {
			return selectedPosition;
		}

		public void setSelectedPosition(int pos) {
			selectedPosition = pos;
		}

		@Override
		public int getCount() {
			if (isGroupSelectMode) {
				// State group bar
				return 5;
			} else {
				// Every page but the last holds ten rows. Until message 2 first runs, lastPage is
				// 1 and lastPageItemCount is 0, so page 1 shows no rows.
				if (nameArray == null || nameArray.length == 0) {
					return 0;
				} else {
					//動態修改幾筆
					if (currentPage != lastPage) {
						return 10;
					} else {
						return lastPageItemCount;
					}
				}
			}
		}

		@Override
		public Object getItem(int position) {
			String name = "";
			if (isGroupSelectMode) {
				name = SharedData.customGroupNames.getString("" + (position + 1));
			} else {
				// 計算放進自定清單集合的position
				int index = position + (currentPage - 1) * 10;
				// index is the absolute position in nameArray, so row 2 on page 3 reads entry 22.
				// getView uses the same offset.
				if (nameArray != null) {
					name = nameArray[index];
				}
			}
			return name;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ProductViewHolder holder;
			View itemView = null;
			// 計算放進自定清單集合的position
			int index = position + (currentPage - 1) * 10;
			// Reuses a recycled row and its holder; only new rows are inflated and given the fixed
			// itemHeight.
			if (convertView == null) {
				holder = new ProductViewHolder();
				itemView = activity.getLayoutInflater()
						.inflate(LayoutRes.tv_choose_group_showproduct, parent, false);
				itemView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
				holder.productNameView = (TextView) itemView.findViewById(IdRes.show_product_name);
				itemView.setTag(holder);
			} else {
				itemView = convertView;
				holder = (ProductViewHolder) itemView.getTag();
			}
			if (isGroupSelectMode) {
				// Picker rows are labelled by the keys "1" to "5" set in onCreate, one key per
				// row.
				ViewUtil.setAutoSizeText(holder.productNameView, SharedData.customGroupNames.getString("" + (position + 1)), screenWidth / 10,
						(int) ViewUtil.getScaledSize(activity, 10));
			} else {
				if (nameArray != null) {
					if (nameArray.length != 0) {
						ViewUtil.setAutoSizeText(holder.productNameView, nameArray[index], screenWidth / 10,
								(int) ViewUtil.getScaledSize(activity, 10));
					}
				}
			}
			return itemView;
		}
	}

	/**
	 * Caches the name view so a recycled row skips findViewById.
	 */
	private class ProductViewHolder {
		TextView productNameView;
	}

	/**
	 * 讀取群組的股票
	 */
	private void loadGroupItems() {
		// Reads the symbol list of currentGid only when a group bundle exists. Otherwise
		// groupSymbols becomes null and requestGroupData sends no query.
		if (GroupUtil.peekGroupBundle(activity) != null)
			groupSymbols = GroupUtil.getGroupBundle(activity).getStringArray(currentGid);
		else
			groupSymbols = null;

		// Builds one STKItem per symbol and names it from nameArray at the same index, or from the
		// symbol itself when there are no names.
		if (groupSymbols != null) {
			for (int i = 0; i < groupSymbols.length; i++) {
				STKItem groupSymbol = new STKItem();
				groupSymbol.code = groupSymbols[i];
				if (nameArray == null) {
					groupSymbol.name = groupSymbols[i];
				} else {
					try {
						groupSymbol.name = nameArray[i];
						if(marketTypeArray!=null && i < marketTypeArray.length)
							groupSymbol.typeInfo = PropertyLoader.resolveType(nameArray[i],
									marketTypeArray[i], groupSymbol);
					} catch (IndexOutOfBoundsException ex) {
						// When nameArray is shorter than groupSymbols the read throws and
						// nameArray is set to null. The remaining symbols then use their code as
						// name, and the adapter shows no rows until a query refills nameArray.
						ex.printStackTrace();
						if (nameArray != null)
							nameArray = null;
						groupSymbol.typeInfo = null;
					}
				}
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActionBar().refresh();
		// Runs after onCreateView, so the adapter and views that the response messages use already
		// exist. Passing true also schedules a list refresh.
		requestGroupData(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		textProperties = PropertyLoader.loadTextProperties(activity);
		configProperties = PropertyLoader.loadConfigProperties(activity);

		// groupNames is only checked for null before the group label is set. The label text comes
		// from SharedData.customGroupNames, where the keys "1" to "5" set below back both the five
		// picker rows and the lookup by currentGid; putString overwrites any earlier values.
		groupNames = CustomListDb.getGroupNameBundle(activity, CustomListType.ALL);
		ArrayList<String> groupNamesList = CustomListDb.getGroupIdList(activity, CustomListType.ALL);

		// On first creation the group id comes from preferences under the app and user key, the
		// same key written when a group is picked. On re-creation everything comes from the keys
		// written in onSaveInstanceState.
		if (savedInstanceState == null) {
			currentGid = PreferenceStore.getString(activity, "GID_" + GlobalConfig.appCode + "_" + GlobalConfig.userCode);
			gidArray = groupNamesList.toArray(new String[groupNamesList.size()]);
			nameArray = CustomListDb.getNameArray(activity, currentGid);
			codeArray = GroupUtil.getCodeArray(activity, currentGid);
			marketTypeArray = CustomListDb.getMarketTypeArray(activity, currentGid);
		} else {
			currentGid = savedInstanceState.getString("gid");
			gidArray = savedInstanceState.getStringArray("mGidArray");
			nameArray = savedInstanceState.getStringArray("nameArray");
			codeArray = savedInstanceState.getStringArray("codeArray");
			marketTypeArray = savedInstanceState.getStringArray("marketTypeArray");
		}
		// 群組索引和名字的連結。
		SharedData.customGroupNames.putString("1", "自選一");
		SharedData.customGroupNames.putString("2", "自選二");
		SharedData.customGroupNames.putString("3", "自選三");
		SharedData.customGroupNames.putString("4", "自選四");
		SharedData.customGroupNames.putString("5", "自選五");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		screenWidth = (int) ViewUtil.getScreenWidth(activity);
		screenHeight = (int) ViewUtil.getScreenHeight(activity);
		// 傳入item高度
		itemHeight = (int) (ViewUtil.getScreenHeight(activity) / 12f);
		arrowIcon = getResources().getDrawable(DrawableRes.large_icons_w_down);
		arrowIcon.setBounds(0, 0, (int) ViewUtil.getScaledSize(activity, 7), (int) ViewUtil.getScaledSize(activity, 7));
		// Runs before any view exists. It only reads the group bundle and the arrays, so it relies
		// on currentGid having been set in onCreate.
		loadGroupItems();

		getActionBar().refresh();

		rootView = inflater.inflate(LayoutRes.tv_complexchoose_rightlayout, container, false);
		rootView.setBackgroundColor(-13092808);

		leftContentLayout = (RelativeLayout) rootView.findViewById(IdRes.cpleft_content_layout);
		pageChangeLayout = (LinearLayout) rootView.findViewById(IdRes.cpchange_page_layout);
		groupChangeLayout = (RelativeLayout) rootView.findViewById(IdRes.change_group_layout);

		nowGroupText = (TextView) rootView.findViewById(IdRes.now_group_choose);
		nowGroupText.setCompoundDrawablePadding(-50);
		nowGroupText.setCompoundDrawables(arrowIcon, null, null, null);
		// 由群組編號取得群組名導入自訂義群組名稱
		if (groupNames != null) {
			ViewUtil.setAutoSizeText(nowGroupText, SharedData.customGroupNames.getString(currentGid), screenWidth / 10, (int) ViewUtil.getScaledSize(activity, 10));
		}

		productAdapter = new ProductListAdapter();
		productListView = (ListView) rootView.findViewById(IdRes.show_all_product_listView);
		// The list starts unfocusable. It gets focus through the key callbacks or message 6.
		productListView.setFocusable(false);
		productListView.setCacheColorHint(0);
		productListView.setSelector(DrawableRes.tv_for_transparent_drawable);
		productListView.setDrawSelectorOnTop(true);
		productListView.setAdapter(productAdapter);

		productListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				productAdapter.setSelectedPosition(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		productListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// In picker mode a tap selects gidArray[position] and stores it under the same
				// preference key that onCreate reads. It then reloads the three arrays and the
				// symbols and requests fresh quotes. The return skips the stock path below.
				if (isGroupSelectMode) {
					isGroupSelectMode = false;
					currentPage = 1;
					currentGid = gidArray[position];
					PreferenceStore.putString(activity, "GID_" + GlobalConfig.appCode + "_" + GlobalConfig.userCode, currentGid);
					nameArray = CustomListDb.getNameArray(activity, currentGid);
					codeArray = GroupUtil.getCodeArray(activity, currentGid);
					marketTypeArray = CustomListDb.getMarketTypeArray(activity, currentGid);
					groupSymbols = GroupUtil.getGroupBundle(activity).getStringArray(currentGid);
					// 由群組編號取得群組名導入自訂義群組名稱
					if (groupNames != null) {
						ViewUtil.setAutoSizeText(nowGroupText, SharedData.customGroupNames.getString(currentGid), screenWidth / 10,
								(int) ViewUtil.getScaledSize(activity, 10));
					}
					loadGroupItems();
					requestGroupData(true);
					return;
				}

				// Same absolute index as the adapter, so row 0 on page 2 is item 10 of mItemSet.
				int index = position + (currentPage - 1) * 10;
				Bundle bundle;
				Intent intent = new Intent();
				// 點個股換右側畫面FragmentContainer
				bundle = new Bundle();
				// ChildPage is 7 only when the stock's market type is "01" and its code is not
				// "POW00". A null or too short marketTypeArray gives 8.
				bundle.putString("EventType", "LeftChild");
				// 個股
				if (marketTypeArray != null && index < marketTypeArray.length
						&& marketTypeArray[index].equals("01") && !codeArray[index].equals("POW00"))
					bundle.putInt("ChildPage", 7);
				else
					bundle.putInt("ChildPage", 8);
				bundle.putBoolean("isFromFinanceList", true);
				bundle.putParcelableArrayList("ItemSet", mItemSet);
				bundle.putInt("ItemPosition", index);
				intent.putExtra("EventChange", bundle);
				// The parent receives two events in order: a page change with result code 0, then
				// the complex price view with result code 4. Both carry mItemSet and the index.
				if (getParentFragment() != null) {
					getParentFragment().onActivityResult(0, 0, intent);
				}

				Intent complexIntent = new Intent();
				bundle = new Bundle();
				bundle.putBoolean("isToComplex", true);
				bundle.putString("EventType", "TVComplexPrice");
				bundle.putParcelableArrayList("ItemSet", mItemSet);
				bundle.putInt("ItemPosition", index);
				complexIntent.putExtra("EventChange", bundle);
				if (getParentFragment() != null) {
					getParentFragment().onActivityResult(0, 4, complexIntent);
				}

				// 延遲讓清單重新取得焦點
				uiHandler.sendEmptyMessageDelayed(6, 1000);
			}
		});
		pageUpButton = (TextView) rootView.findViewById(IdRes.cppage_up_btn);
		pageDownButton = (TextView) rootView.findViewById(IdRes.cppage_down_btn);
		pageCountAText = (TextView) rootView.findViewById(IdRes.cppage_countA_txt);
		pageCountCText = (TextView) rootView.findViewById(IdRes.cppage_countC_txt);
		// 設定版面位置
		ViewGroup.LayoutParams layoutParams = leftContentLayout.getLayoutParams();
		// Sizes are fractions of the screen. On a 1920 by 1080 screen the left column is 192 px
		// wide, the page column 67 px wide and the group bar 77 px tall.
		layoutParams.width = screenWidth / 10;
		layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		leftContentLayout.setLayoutParams(layoutParams);
		layoutParams = pageChangeLayout.getLayoutParams();
		layoutParams.width = screenWidth * 35 / 1000;
		layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		pageChangeLayout.setLayoutParams(layoutParams);
		layoutParams = groupChangeLayout.getLayoutParams();
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.height = screenHeight / 14;
		groupChangeLayout.setLayoutParams(layoutParams);

		// Toggles between the stock list and the group picker. Message 3 recounts the rows (5 in
		// picker mode) and message 4 resets the page labels.
		groupChangeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isGroupSelectMode) {
					isGroupSelectMode = false;
				} else {
					isGroupSelectMode = true;
				}
				uiHandler.sendEmptyMessage(3);
				uiHandler.sendEmptyMessage(4);
			}
		});

		pageUpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops at page 1. The label is set here and again by message 4.
				if (currentPage > 1) {
					currentPage--;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pageCountAText.setText("" + currentPage);
						}
					});
					uiHandler.sendEmptyMessage(3);
					uiHandler.sendEmptyMessage(4);
				}
			}
		});

		pageDownButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops at lastPage. Only message 3 is sent, so the label is set only here.
				if (currentPage < lastPage) {
					currentPage++;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pageCountAText.setText("" + currentPage);
						}
					});
					uiHandler.sendEmptyMessage(3);
				}
			}
		});

		// The listener registered under 4 moves focus between the group bar and the stock list.
		KeyEventHub.setCallback(4, new KeyActionListener() {
			@Override
			public void onDown() {
				// Down leaves the group bar only in the state that isEmptyListFocused marks, which
				// is set when the bar took focus from an empty list or from the up key.
				if (isEmptyListFocused == true) {
					isEmptyListFocused = false;
					groupChangeLayout.setFocusable(false);
					productListView.setFocusable(true);
					productListView.requestFocus();
				}
			}

			@Override
			public void onBlur() {
				productListView.setFocusable(false);
			}

			@Override
			public void onUp() {
				// Up from the first row on the page hands focus to the group bar.
				if (productAdapter.getSelectedPosition() == 0) {
					isEmptyListFocused = true;
					groupChangeLayout.setFocusable(true);
					groupChangeLayout.requestFocus();
					productListView.setFocusable(false);
				}
			}

			@Override
			public void onLeft() {
				// Left and right give focus to the list when it has names, and otherwise to the
				// group bar.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (nameArray == null) {
							isEmptyListFocused = true;
							groupChangeLayout.setFocusable(true);
							groupChangeLayout.requestFocus();
							productListView.setFocusable(false);
						} else {
							if (nameArray.length == 0) {
								isEmptyListFocused = true;
								groupChangeLayout.setFocusable(true);
								groupChangeLayout.requestFocus();
								productListView.setFocusable(false);
							} else {
								productListView.setFocusable(true);
								productListView.requestFocus();
							}
						}
					}
				});
			}

			@Override
			public void onRight() {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (nameArray == null) {
							isEmptyListFocused = true;
							groupChangeLayout.setFocusable(true);
							groupChangeLayout.requestFocus();
							productListView.setFocusable(false);
						} else {
							if (nameArray.length == 0) {
								isEmptyListFocused = true;
								groupChangeLayout.setFocusable(true);
								groupChangeLayout.requestFocus();
								productListView.setFocusable(false);
							} else {
								productListView.setFocusable(true);
								productListView.requestFocus();
							}
						}
					}
				});
			}

			@Override
			public void onCenter() {

			}
		});
		// The listener registered under 5 moves focus between the page buttons. It skips a button
		// that cannot act: next on the last page, previous on page 1.
		KeyEventHub.setCallback(5, new KeyActionListener() {
			@Override
			public void onDown() {
				if (currentPage == lastPage) {
					// 不動作
				} else {// 動作
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pageDownButton.setFocusable(true);
							pageDownButton.requestFocus();
						}
					});
				}
			}

			@Override
			public void onBlur() {
				pageUpButton.setFocusable(false);
				pageDownButton.setFocusable(false);
			}

			@Override
			public void onUp() {
				if (currentPage != 1) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pageUpButton.setFocusable(true);
							pageUpButton.requestFocus();
						}
					});
				}
			}

			@Override
			public void onLeft() {
			}

			@Override
			public void onRight() {
				// Right focuses the next-page button on page 1 and the previous-page button on any
				// other page.
				if (currentPage == 1) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pageDownButton.setFocusable(true);
							pageDownButton.requestFocus();
						}
					});
				} else {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pageUpButton.setFocusable(true);
							pageUpButton.requestFocus();
						}
					});
				}
			}

			@Override
			public void onCenter() {

			}
		});

		// Message 5 sizes the buttons from the measured page column width, which is zero until the
		// first layout pass. The listener removes itself first so it runs once, using the older
		// method name below API 16.
		pageChangeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					pageChangeLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					pageChangeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
				layoutWidth = pageChangeLayout.getWidth();
				layoutHeight = pageChangeLayout.getHeight();
				uiHandler.sendEmptyMessage(5);
			}
		});

		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// currentPage and mItemSet are not saved, so a re-created fragment opens at page 1 and
		// rebuilds mItemSet on the next response.
		super.onSaveInstanceState(outState);
		// Keys must match those read in onCreate.
		outState.putString("gid", currentGid);
		outState.putStringArray("mGidArray", gidArray);
		outState.putStringArray("nameArray", nameArray);
		outState.putStringArray("codeArray", codeArray);
		outState.putStringArray("marketTypeArray", marketTypeArray);
	}
}
