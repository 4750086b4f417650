/*
 * Shows a left-side menu list whose rows and click behaviour are chosen by the ChildPage value in
 * config: custom groups, international markets, stock offers, news, per-stock actions or
 * tech-diagram frequencies. A row click builds an Intent carrying an "EventChange" bundle and
 * hands it to the parent fragment's onActivityResult, where the second argument picks the target
 * pane. Remote-control keys arrive through KeyEventHub slot 0 and move the selection, or hand
 * focus off through reachEndListener, coordinating with static AppState flags. A popup lets the
 * user add the current stock to one of five groups; addProductToGroup sends the new code list and
 * saves it locally once the server confirms. onCreate must run before onCreateView, because it
 * fills groupNames and creates the adapter that the list is bound to.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.object.ActionCallback;
import com.drateto.function.object.AppState;
import com.drateto.function.object.BottomReachedListener;
import com.drateto.function.object.ItemClickListener;
import com.drateto.function.util.CustomListDb;
import com.drateto.function.util.FunctionUtil;
import com.drateto.function.util.GroupUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;

import java.util.ArrayList;

public class SelfChooseFragment extends BaseFragment{
	/**
	 * Adapter over groupNames; its selectedPosition drives both the row highlight and the key
	 * navigation in the KeyEventHub callback.
	 */
	private GroupListAdapter groupAdapter ;
	private ListView listView;
	private String[] groupNames;
	private View rootView;
	/**
	 * Parallel code/name arrays read by row position on click: newsCodes/newsNames on page 3,
	 * twCodes/twNames on page 2, internationalCodes on page 1, so each needs an entry for every
	 * displayed row.
	 */
	private String[] newsCodes,newsNames,twCodes,twNames,internationalCodes;
	/**
	 * Read from config in onCreate; values 0, 1, 2, 3, 6, 7, 8 and 9 load a names list, and any
	 * other value leaves groupNames unset.
	 */
	private int childPage ;
	/**
	 * Static, so the listener is shared by every instance of this fragment and the last call to
	 * setReachEndListener wins.
	 */
	private static BottomReachedListener reachEndListener;//底線 bar 事件
	/**
	 * Static like reachEndListener; bindItemClick notifies it before handling any row click.
	 */
	private static ItemClickListener itemClickListener;
	private int screenWidth;
	//自選群組使用變數
	private String[] buttonLabels = { "自選群組一","自選群組二","自選群組三", "自選群組四", "自選群組五","取消"};
	private Button groupButton1,groupButton2,groupButton3,groupButton4,groupButton5,groupButton6;
	private PopupWindow groupPopup;//自選股點擊選取popup
	private View popupView;
	private RelativeLayout popupTitleLayout;
	private TextView leftTitle,productNameView;//left title : 加入自選群組
	/**
	 * groupNo is set to "1"–"5" by the popup buttons just before addProductToGroup reads it;
	 * groupCodesValue is kept in a field so the asynchronous send callback saves exactly the value
	 * that was sent.
	 */
	private String groupNo,groupCodesValue;//指定加入群組號碼, 重新回傳的加入群組代碼
	/**
	 * Filled in onCreateView from CustomListDb; on page 0 a click on row i selects groupIds[i].
	 */
	private String[] groupIds;//顯示自選群號
	/**
	 * groupDisplayNames[i] is the name stored under groupIds[i] in customListNames.
	 */
	private String[] groupDisplayNames;//顯示自選群組所命名的群名
	private Bundle customListNames;//所有群名
	/**
	 * Last group picked on page 0, also written to the "GID_<account>_<server>" preference.
	 */
	private String selectedGroupId;
	/**
	 * accountId is set in addProductToGroup and read again in its send callback; currentGid is
	 * read from the GID preference in onCreateView and sent as "Gid" by the add-stock rows.
	 */
	private String accountId,currentGid;
	/**
	 * Stock list passed in through config "ItemSet"; when that key is absent the list is empty and
	 * itemPosition stays 0.
	 */
	private ArrayList<STKItem> stockItems;
	private int itemPosition;//選取的位置

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Hides the action bar once the activity is ready; onCreateView hides it again when the
		// view is built.
		getActionBar().hide();
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		textProperties = PropertyLoader.loadMessages(activity);
		configProperties = PropertyLoader.loadConfig(activity);
		// The config bundle decides the whole layout of this fragment: ChildPage picks the list,
		// ItemSet/ItemPosition name the current stock, and NewsKey picks the news source.
		childPage = config.getInt("ChildPage");
		if(config.containsKey("ItemSet")){
			stockItems = config.getParcelableArrayList("ItemSet");
			itemPosition = config.getInt("ItemPosition");
		}else{
			stockItems = new ArrayList<STKItem>();
		}
		// Without NewsKey the NEWS_ lists are used; "CHARATERISTIC", compared ignoring case,
		// selects those lists, and any other value selects the MESSAGE_ lists.
		if( ! config.containsKey("NewsKey") ){
			newsCodes = configProperties.getProperty("NEWS_Code").split(",");
			newsNames = configProperties.getProperty("NEWS_Name").split(",");
		}else {
			if( config.getString("NewsKey").equalsIgnoreCase("CHARATERISTIC") ){
				newsCodes = configProperties.getProperty("CHARATERISTIC_Code").split(",");
				newsNames = configProperties.getProperty("CHARATERISTIC_Name").split(",");
			}else {
				newsCodes = configProperties.getProperty("MESSAGE_Code").split(",");
				newsNames = configProperties.getProperty("MESSAGE_Name").split(",");
			}
		}
		// Each page splits a comma-separated property into row captions, so a property such as
		// "a,b,c" gives three rows. Page 3 reuses newsNames, which keeps row i aligned with
		// newsCodes[i].
		if( childPage==0 ){
			groupNames =  textProperties.getProperty("TV_SELF_GROUOP").split(",");	//自選
		}else if( childPage==1 ){
			groupNames = textProperties.getProperty("TV_INTERNATION_GROUP").split(",");
		}else if( childPage==2 ){
			groupNames = textProperties.getProperty("TV_STOCKS_OFFER_GROUP").split(",");
		}else if( childPage==3 ){
			groupNames = newsNames;
		}else if( childPage==6 ){
			groupNames = textProperties.getProperty("FINANCE_LIST_DETAIL").split(",");
		}else if( childPage==7 ){
			groupNames = textProperties.getProperty("SELF_CHOOSE_LIST_ITEM_01").split(",");
		}else if( childPage==8 ){
			groupNames = textProperties.getProperty("SELF_CHOOSE_LIST_ITEM_ELSE").split(",");
		}else if( childPage==9 ){
			groupNames = textProperties.getProperty("TV_TECH_DIAGRAM_LIST").split(",");
		}
		// Created here, before any view exists, so onCreateView can attach it and key callbacks
		// can query getCount.
		groupAdapter = new GroupListAdapter();
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflate, ViewGroup container,Bundle savedInstanceState) {
		// Used as the maximum width for the auto-sized texts of rows and popup buttons.
		screenWidth = (int) ViewUtil.getScreenWidth(activity);
		getActionBar().hide();
		rootView = inflate.inflate(R.layout.tv_self_choose_fram_layout, container, false);
		rootView.setBackgroundResource(R.drawable.main_menu_bg_mid);
		listView = (ListView) rootView.findViewById(R.id.leftchild_listview);
		listView.setAdapter(groupAdapter);
		// The selector is transparent; the chosen row is instead marked by the adapter's text
		// colour.
		listView.setSelector(R.drawable.tv_for_transparent_drawable);
		listView.setDrawSelectorOnTop(true);//設定為false則 selected view 會被設成透明
		// Moving the selection stores the position in the adapter and redraws, so getView colours
		// the new row and the key handlers read the current position.
		listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View view,int position, long id) {
				groupAdapter.setSelectedPosition(position);//selected position
				groupAdapter.notifyDataSetChanged();
			}
			@Override public void onNothingSelected(AdapterView<?> adpter) {}
		});
		bindItemClick();
		// Loaded for every page, although only pages 1 and 2 read them, and only by clicked row
		// index.
		twCodes = configProperties.getProperty("TW_Code").split(",");
		twNames = configProperties.getProperty("TW_Name").split(",");
		internationalCodes = configProperties.getProperty("INTERNATIONAL_Code").split(",");
		// The key combines account and server address, the same key page 0 writes when a group is
		// picked.
		currentGid = PreferenceStore.getString(activity,"GID_" + GlobalConfig.account + "_" +GlobalConfig.serverAddress);
		
		//自選群組
		customListNames = CustomListDb.getGroupNameBundle(activity, EnumSet.CustomListType.ALL);
		// Converted to an array so a page 0 row position indexes a group id directly.
		ArrayList<String> ids = CustomListDb.getGroupIds(activity, EnumSet.CustomListType.ALL);
		groupIds = ids.toArray(new String[ids.size()]);
		groupDisplayNames = new String[groupIds.length];
        for (int i = 0; i < groupDisplayNames.length; i++) {
        	groupDisplayNames[i] = customListNames.getString(groupIds[i]);
		}
		// Inflated without a parent, so the title and button sizes are set explicitly below.
		popupView = inflate.inflate(R.layout.addselfchoose_popupwindow_layout, null);
		popupTitleLayout = (RelativeLayout) popupView.findViewById(R.id.addgroup_popuptitle);//左上角標題
		LayoutParams params = popupTitleLayout.getLayoutParams();
		// Title bar fixed at 25dp high, full width.
		params.height = (int)ViewUtil.dpToPx(activity, 25);
		params.width = LayoutParams.MATCH_PARENT;
		popupTitleLayout.setLayoutParams(params);
		leftTitle = (TextView) popupView.findViewById(R.id.left_title);
		// Title width is an eighth of the screen width, for example 1920 gives 240.
		ViewUtil.setAutoText(leftTitle, "加入自選群組 :",(int)(ViewUtil.getScreenWidth(activity)/8F), (int)ViewUtil.dpToPx(activity, 20));
		productNameView = (TextView) popupView.findViewById(R.id.would_add_productname);
		// The product name is shown only when a stock list was passed; it names
		// stockItems[itemPosition].
		if (config.containsKey("ItemSet")) {//若是選中商品了
			ViewUtil.setAutoText(productNameView, stockItems.get(itemPosition).name,(int)(ViewUtil.getScreenWidth(activity)/12F),(int)ViewUtil.dpToPx(activity, 12));
		}
		groupButton1 = (Button) popupView.findViewById(R.id.btn_1);
		// Each button gets its own LayoutParams object, 25dp high and full width.
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)ViewUtil.dpToPx(activity,25));
		groupButton1.setLayoutParams(btnParams);
		groupButton2 = (Button) popupView.findViewById(R.id.btn_2);
		btnParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)ViewUtil.dpToPx(activity,25));
		groupButton2.setLayoutParams(btnParams);
		groupButton3 = (Button) popupView.findViewById(R.id.btn_3);
		btnParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)ViewUtil.dpToPx(activity,25));
		groupButton3.setLayoutParams(btnParams);
		groupButton4 = (Button) popupView.findViewById(R.id.btn_4);
		btnParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)ViewUtil.dpToPx(activity,25));
		groupButton4.setLayoutParams(btnParams);
		groupButton5 = (Button) popupView.findViewById(R.id.btn_5);
		btnParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)ViewUtil.dpToPx(activity,25));
		groupButton5.setLayoutParams(btnParams);
		groupButton6 = (Button) popupView.findViewById(R.id.btn_6);
		btnParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)ViewUtil.dpToPx(activity,25));
		groupButton6.setLayoutParams(btnParams);
		// All six captions are drawn in black, sized against screenWidth and 12dp.
		ViewUtil.setAutoText(groupButton1, buttonLabels[0],screenWidth,ViewUtil.dpToPx(activity, 12), Color.BLACK);
		ViewUtil.setAutoText(groupButton2, buttonLabels[1],screenWidth,ViewUtil.dpToPx(activity, 12), Color.BLACK);
		ViewUtil.setAutoText(groupButton3, buttonLabels[2],screenWidth,ViewUtil.dpToPx(activity, 12), Color.BLACK);
		ViewUtil.setAutoText(groupButton4, buttonLabels[3],screenWidth,ViewUtil.dpToPx(activity, 12), Color.BLACK);
		ViewUtil.setAutoText(groupButton5, buttonLabels[4],screenWidth,ViewUtil.dpToPx(activity, 12), Color.BLACK);
		ViewUtil.setAutoText(groupButton6, buttonLabels[5],screenWidth,ViewUtil.dpToPx(activity, 12), Color.BLACK);
		// Buttons 1 to 5 set groupNo before calling addProductToGroup, which reads that field,
		// then close the popup.
		groupButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				groupNo = "1";
				addProductToGroup();
				groupPopup.dismiss();
			}
		});
		groupButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				groupNo = "2";
				addProductToGroup();
				groupPopup.dismiss();
			}
		});
		groupButton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				groupNo = "3";
				addProductToGroup();
				groupPopup.dismiss();
			}
		});
		groupButton4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				groupNo = "4";
				addProductToGroup();
				groupPopup.dismiss();
			}
		});
		groupButton5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				groupNo = "5";
				addProductToGroup();
				groupPopup.dismiss();
			}
		});
		// Cancel: closes the popup without changing any group.
		groupButton6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				groupPopup.dismiss();
			}
		});
		// Created with content only; its size is set when it is shown, in showPopupHandler.
		groupPopup = new PopupWindow(popupView);
		// Focusable so remote-control keys reach the popup buttons while it is open.
		groupPopup.setFocusable(true);
		groupPopup.setOutsideTouchable(false);//groupPoup 在 touch 到非 popup 元件時不消失
		
		// Key events from MainFrameFragment reach this list through callback slot 0. AppState.focusPassedOn
		// records that focus left the list at its last row.
		KeyEventHub.setCallback(0,new ActionCallback(){
			@Override
			public void onDownKeyPressed() {
				// Down key. With more than 10 rows the selection moves down one row at a time.
				// With 10 or fewer rows only reaching the last row is handled here. In both cases,
				// being on the last row sets AppState.focusPassedOn and notifies reachEndListener.
				if ( groupAdapter.getCount() > 10 ){
					// With more than 10 rows: for example with 12 rows and row 5 selected, row 6
					// is selected; with row 11 selected, focus is handed off instead.
					if ( groupAdapter.getSelectedPosition() != groupAdapter.getCount()-1 ) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The new selection fires onItemSelected, which updates the
								// adapter's selectedPosition for the next key press.
								listView.setSelection(groupAdapter.getSelectedPosition()+1);
							}
						});
					}else if( groupAdapter.getSelectedPosition() == groupAdapter.getCount()-1 ){//已是底部
						if( reachEndListener!=null ){
							AppState.focusPassedOn = true;
							reachEndListener.notifyBottomReached();
						}
					}
				}else {
					// With 10 or fewer rows and the selection above the last row, this key does
					// nothing here.
					if( groupAdapter.getSelectedPosition() == groupAdapter.getCount()-1){
						if( reachEndListener!=null ){
							AppState.focusPassedOn = true;
							reachEndListener.notifyBottomReached();
						}
					}
				}
			}
		
			@Override public void onFocusOut(){
				// Stops the list from taking focus, leaving it to whichever area now holds it.
				listView.setFocusable(false);
			}
			
			@Override public void onUpKeyPressed() {
				// If focus had left at the bottom row, this brings it back to the last row, clears
				// AppState.focusPassedOn and notifies reachEndListener again.
				if( AppState.focusPassedOn ){
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listView.setFocusable(true);
							listView.requestFocus();
							// Focus returns to the last row, the row it left from.
							listView.setSelection(groupAdapter.getCount()-1);
						}
					});
					// Cleared at once on the calling thread, while restoring focus is posted to
					// the UI thread.
					AppState.focusPassedOn = false;
					if( reachEndListener!=null ) reachEndListener.notifyBottomReached();
				}else{//向上按鍵
					// Moves up one row only with more than 10 rows and not on row 0; in shorter
					// lists the up key does nothing here.
					if ( ( groupAdapter.getCount() > 10 ) && (groupAdapter.getSelectedPosition()!=0)) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								listView.setSelection(groupAdapter.getSelectedPosition()-1);
							}
						});
					}
				}
			}
			
			@Override
			public void onLeftKeyPressed() {//返回鍵
				// While focus is handed off, only reachEndListener is told. Otherwise AppState.leftListFocusOff
				// is cleared and the list takes focus again.
				if( AppState.focusPassedOn ){
					if( reachEndListener!=null ) reachEndListener.notifyBottomReached();
				}else{
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Cleared inside the posted runnable, together with taking focus back.
							AppState.leftListFocusOff = false;
							listView.setFocusable(true);
							listView.requestFocus();
						}
					});
				}
			}
			
			@Override public void onRightKeyPressed() {
				// AppState.frequencyListShown is set only on the tech-diagram frequency list.
				if( childPage == 9){AppState.frequencyListShown = true;}
			}
			@Override public void onBackKeyPressed() {
				// Back always gives focus back to this list, whatever the AppState flags say.
				listView.setFocusable(true);
				listView.requestFocus();
			}
		});
		
		// Decides the initial focus after the first layout, then removes itself so it runs only
		// once.
		listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// The list takes focus and selects row 0 only when AppState.focusArea is 0 and AppState.leftListFocusOff
				// is false. The tech-diagram entries clear G before reopening a left list, so that
				// list does take focus.
				if ( AppState.focusArea == 0 ){
					if( AppState.leftListFocusOff ){
						listView.setFocusable(false);
					}else{
						listView.setFocusable(true);
						listView.requestFocus();
						listView.setSelection(0);
					}
				}else{
					// When another area holds focus (AppState.focusArea not 0), this list never
					// takes it on layout.
					listView.setFocusable(false);
				}
				// Below API 16 only the older removeGlobalOnLayoutListener name exists;
				// removeOnGlobalLayoutListener was added in 16.
				if (Build.VERSION.SDK_INT < 16) {
					listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}else{
					listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		});
		return rootView;
	}
	
/**
 * Static setter; replaces the listener for every instance.
 */
public static void setReachEndListener(BottomReachedListener listener){
	reachEndListener = listener;
}

/**
 * Static setter; replaces the click listener for every instance.
 */
public static void setItemClickListener(ItemClickListener listener){
	itemClickListener = listener;
}

/**
 * Inner class, so it reads the fragment's groupNames, screenWidth and activity; the row count
 * always equals groupNames.length.
 */
public class GroupListAdapter extends BaseAdapter {
	private int selectedPosition;	
	public int getSelectedPosition(){
		return selectedPosition;
	}	
	public void setSelectedPosition(int selectedPosition){
		this.selectedPosition = selectedPosition;
	}	
	
	@Override public int getCount() {
		return groupNames.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns an empty string instead of indexing when groupNames is null.
		return groupNames == null? new String():groupNames[position];
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the positions themselves.
		return position;
	}

	@Override
	public View getView(int position, View convert_view, ViewGroup parent) {
		// View-holder reuse: a new row is inflated and its TextView stored in the tag; recycled
		// rows take the holder back from that tag.
		ItemHolder item_holder = null;
		if(convert_view == null ){
			item_holder = new ItemHolder();
			convert_view = activity.getLayoutInflater().inflate(R.layout.leftmain_listview_adapter, parent, false);
			// Every row is fixed at 15dp high and full width.
			convert_view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,(int)ViewUtil.dpToPx(activity, 15)));//高度
			RelativeLayout layout = (RelativeLayout) convert_view.findViewById(R.id.theme_each_layout);
			item_holder.titleView = (TextView) convert_view.findViewById(R.id.theme_each_txt);
			convert_view.setTag(item_holder);
		}else{
			item_holder = (ItemHolder)convert_view.getTag();
		}
		// Captions are set only when there is at least one name.
		if( groupNames.length != 0 )
			ViewUtil.setAutoText(item_holder.titleView, groupNames[position],screenWidth,ViewUtil.dpToPx(activity, 10));
		
		// Both colours are set on every call because recycled rows keep the colour from their
		// previous position.
		if( this.selectedPosition == position){
			item_holder.titleView.setTextColor(0xFFFFCE41);//被選到時變色
		}else{
			item_holder.titleView.setTextColor(Color.WHITE);
		}
		return convert_view;
	}
	
}
/**
 * Cached caption view for one list row.
 */
private class ItemHolder {
	TextView titleView;
}
/**
 * Attaches the row click handler; each page sends different bundles to the parent fragment.
 */
private void bindItemClick(){
	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@SuppressWarnings("deprecation")
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// The listener is told before the event for the row is built.
			if( itemClickListener!=null ){
				itemClickListener.onLeftItemClick();
			}
			Intent intent;
			Bundle b;
			// The second argument to onActivityResult picks the target: 0 a new left list, 1 to 6
			// the different right-hand screens used below.
			switch (childPage) {
			case 0:
			// Page 0: the clicked group becomes the current group and is saved under the same GID
			// key read in onCreateView.
			selectedGroupId = groupIds[position];
			PreferenceStore.putString(activity, "GID_" + GlobalConfig.account + "_" +GlobalConfig.serverAddress, selectedGroupId);
			intent = new Intent();
			b = new Bundle();
			b.putString("EventType", "TVSelfChoose");
			b.putBoolean("isSelfChoose", true);//啟動右方自選頁面
			intent.putExtra("EventChange", b);
			getParentFragment().onActivityResult(0, 1, intent);
				break;
			case 1:
			intent = new Intent();
			b = new Bundle();
			b.putString("EventType", "TVFinanceList");//開啟國際市場
			b.putBoolean("isFinanceList", true);
			// Page 1: the market type is internationalCodes[position], so the row order must match
			// that property.
			b.putString("FinanceMarketType", internationalCodes[position]);
			intent.putExtra("EventChange", b);
			getParentFragment().onActivityResult(0, 1, intent);
				break;
			case 2:
			intent = new Intent();
			b = new Bundle();
			b.putString("EventType", "TVStockOffers");
			b.putBoolean("isFromStockOffer", true);
			b.putString("tabID", "TW");
			// Page 2: code and name come from TW_Code and TW_Name at the same index as the row.
			b.putString("MarketType", twCodes[position]);
			b.putString("FunctionName",twNames[position]);
			intent.putExtra("EventChange",b);
			getParentFragment().onActivityResult(0, 1, intent);
				break;
			case 3:
			intent = new Intent();
			b = new Bundle();
			b.putBoolean("isToNews", true);
			b.putString("EventType","TVFinanceNewsList");
			// Page 3: row i sends newsCodes[i] and newsNames[i] from the lists picked in onCreate.
			b.putString("FunctionID", newsCodes[position]);
			b.putString("FunctionName", newsNames[position]);
			b.putBoolean("isLeftItemClick", true);
			intent.putExtra("EventChange", b);
			getParentFragment().onActivityResult(0, 1, intent);
				break;
			case 6:
			if( position == 0){//個股詳細
				// Marks that the stock detail was opened from this left list; the stock-radar rows
				// clear it.
				AppState.detailOpenedFromLeftList = true;
				intent = new Intent();
				b = new Bundle();
				b.putString("EventType","TVStockDetail");
				b.putParcelableArrayList("ItemSet", stockItems);
				b.putInt("ItemPosition", itemPosition );
				b.putBoolean("isLeftItemClick", true);
				intent.putExtra("EventChange", b);
				getParentFragment().onActivityResult(0, 2, intent);
			}else if( position == 1){//技術線圖
				// Clearing AppState.leftListFocusOff lets the child page 9 list that opens next take focus on its
				// first layout.
				AppState.leftListFocusOff = false;
				intent = new Intent();//開啟右邊技術線圖
				b = new Bundle();
				b.putString("EventType","TVTechDiagram");
				b.putBoolean("isTechDiagram", true);
				b.putParcelableArrayList("ItemSet", stockItems);
				b.putInt("ItemPosition", itemPosition );
				// The tech diagram also gets the current stock itself as "stkItem".
				b.putParcelable("stkItem", stockItems.get(itemPosition));
				intent.putExtra("EventChange", b);
				getParentFragment().onActivityResult(0, 3, intent);
				// The second event replaces the left list with page 9 for the same stock, after
				// the diagram has been opened.
				intent = new Intent();
				b = new Bundle();
				b.putString("EventType","LeftChild");
				b.putInt("ChildPage",9);
				b.putParcelableArrayList("ItemSet", stockItems);
				b.putInt("ItemPosition", itemPosition );
				b.putBoolean("isTechDiagram", true);
				b.putBoolean("isLeftItemClick", true);
				intent.putExtra("EventChange", b);
				getParentFragment().onActivityResult(0, 0, intent);
			}else if( position == 2){//加入自選股
				// The popup is shown through the handler with message 0.
				showPopupHandler.sendEmptyMessage(0);
			}
				break;
			case 7:
			// On page 7 one bundle is shared by rows 0 to 3; rows 4 and up create their own.
			b = new Bundle();
			if( position == 0 ){//個股詳細
				AppState.detailOpenedFromLeftList = true;
				intent = new Intent();
				b.putString("EventType","TVStockDetail");
				b.putParcelableArrayList("ItemSet", stockItems);
				b.putInt("ItemPosition", itemPosition );
				b.putBoolean("isLeftItemClick", true);
				intent.putExtra("EventChange", b);
				getParentFragment().onActivityResult(0, 2, intent);
			}else if( position == 1){//五檔
				intent = new Intent();
				b.putString("EventType","TVBestFive");
				b.putParcelableArrayList("ItemSet", stockItems);
				b.putInt("ItemPosition", itemPosition );
				b.putBoolean("isLeftItemClick", true);
				intent.putExtra("EventChange", b);
				getParentFragment().onActivityResult(0, 2, intent);
			}else if( position == 2){//成交明細
				intent = new Intent();
				b.putString("EventType","TVTransactionDetail");
				b.putParcelableArrayList("ItemSet", stockItems);
				b.putInt("ItemPosition", itemPosition );
				b.putBoolean("isLeftItemClick", true);
				intent.putExtra("EventChange", b);
				getParentFragment().onActivityResult(0, 2, intent);
			}else if( position == 3){//分時走勢
				intent = new Intent();
				b.putString("EventType","TVMinutePrice");
				b.putParcelableArrayList("ItemSet", stockItems);
				b.putInt("ItemPosition", itemPosition );
				b.putBoolean("isLeftItemClick", true);
				intent.putExtra("EventChange", b);
				getParentFragment().onActivityResult(0, 2, intent);
			}else if( position == 4){//技術線圖
				AppState.leftListFocusOff = false;
				intent = new Intent();//開啟右邊技術線圖
				b = new Bundle();
				// Unlike page 6, this diagram event carries no "stkItem".
				b.putString("EventType","TVTechDiagram");
				b.putBoolean("isTechDiagram", true);
				b.putParcelableArrayList("ItemSet", stockItems);
				b.putInt("ItemPosition", itemPosition );
				intent.putExtra("EventChange", b);
				getParentFragment().onActivityResult(0, 3, intent);
				intent = new Intent();
				b = new Bundle();
				b.putString("EventType","LeftChild");
				b.putInt("ChildPage", 9);
				b.putBoolean("isTechDiagram", true);
				b.putParcelableArrayList("ItemSet", stockItems);
				b.putInt("ItemPosition", itemPosition );
				intent.putExtra("EventChange", b);
				getParentFragment().onActivityResult(0, 0, intent);
			}else if( position == 5){//選股雷達
				// The stock radar opens two screens: the chooser in slot 5, then the price view in
				// slot 4. AppState.detailOpenedFromLeftList is cleared here and set again by the stock-detail entries.
				AppState.detailOpenedFromLeftList = false;
				intent = new Intent();
				b = new Bundle();
				b.putBoolean("isToComplex", true);
				b.putString("EventType","TVComplexChoose");
				intent.putExtra("EventChange", b);
				getParentFragment().onActivityResult(0, 5, intent);
				intent = new Intent();
				b = new Bundle();
				b.putString("EventType","TVComplexPrice");
				b.putBoolean("isToComplex", true);
				b.putParcelableArrayList("ItemSet", stockItems);
				b.putInt("ItemPosition", itemPosition );
				intent.putExtra("EventChange", b);
				getParentFragment().onActivityResult(0, 4, intent);
			}else if( position == 6){//個股新聞
				intent = new Intent();
				b = new Bundle();
				b.putBoolean("isToStocksNews", true);
				b.putString("EventType","TVStocksNews");
				// Stock news needs only the current stock, not the whole list.
				b.putParcelable("stkItem", stockItems.get(itemPosition));
				intent.putExtra("EventChange", b);
				getParentFragment().onActivityResult(0, 1, intent);
			}else if( position == 7){//國際市場編輯
				intent = new Intent();
				b = new Bundle();
				b.putBoolean("isFinanceListEdit", true);
				b.putString("EventType","TVFinanceListEdit");
				intent.putExtra("EventChange", b);
				getParentFragment().onActivityResult(0, 1, intent);
			}else if( position == 8){//加入自選股
				intent = new Intent();
				b = new Bundle();
				b.putBoolean("isAddStock", true);
				b.putString("EventType", "TVAddStock");
				// Adds to the group saved under the GID preference when the view was built.
				b.putString("Gid", currentGid);
				intent.putExtra("EventChange", b);
				getParentFragment().onActivityResult(0, 6, intent);
			}
				break;
			case 8:
				// Page 8 offers a subset of page 7's actions with different row positions: 0
				// detail, 1 transactions, 2 diagram, 3 radar, 4 market edit, 5 add stock.
				if( position == 0 ){//個股詳細
					AppState.detailOpenedFromLeftList = true;
					intent = new Intent();
					b = new Bundle();
					b.putString("EventType","TVStockDetail");
					b.putParcelableArrayList("ItemSet", stockItems);
					b.putInt("ItemPosition", itemPosition );
					b.putBoolean("isLeftItemClick", true);
					intent.putExtra("EventChange", b);
					getParentFragment().onActivityResult(0, 2, intent);
				}else if( position == 1 ){//成交明細
					intent = new Intent();
					b = new Bundle();
					b.putString("EventType","TVTransactionDetail");
					b.putParcelableArrayList("ItemSet", stockItems);
					b.putInt("ItemPosition", itemPosition );
					b.putBoolean("isLeftItemClick", true);
					intent.putExtra("EventChange", b);
					getParentFragment().onActivityResult(0, 2, intent);
				}else if( position == 2 ){//技術線圖
					AppState.leftListFocusOff = false;
					intent = new Intent();
					b = new Bundle();
					b.putString("EventType","TVTechDiagram");
					b.putBoolean("isTechDiagram", true);
					b.putParcelableArrayList("ItemSet", stockItems);
					b.putInt("ItemPosition", itemPosition );
					intent.putExtra("EventChange", b);
					getParentFragment().onActivityResult(0, 3, intent);
					intent = new Intent();
					b = new Bundle();
					b.putString("EventType","LeftChild");
					b.putInt("ChildPage", 9);
					b.putBoolean("isTechDiagram", true);
					b.putParcelableArrayList("ItemSet", stockItems);
					b.putInt("ItemPosition", itemPosition );
					intent.putExtra("EventChange", b);
					getParentFragment().onActivityResult(0, 0, intent);
				}else if ( position == 3 ){//選股雷達
					AppState.detailOpenedFromLeftList = false;
					intent = new Intent();
					b = new Bundle();
					b.putBoolean("isToComplex", true);
					b.putString("EventType","TVComplexChoose");
					// Unlike page 7, both radar events here carry isLeftItemClick.
					b.putBoolean("isLeftItemClick", true);
					intent.putExtra("EventChange", b);
					getParentFragment().onActivityResult(0, 5, intent);
					intent = new Intent();
					b = new Bundle();
					b.putString("EventType","TVComplexPrice");
					b.putBoolean("isToComplex", true);
					b.putParcelableArrayList("ItemSet", stockItems);
					b.putInt("ItemPosition", itemPosition );
					b.putBoolean("isLeftItemClick", true);
					intent.putExtra("EventChange", b);
					getParentFragment().onActivityResult(0, 4, intent);
				}else if ( position == 4 ){//國際市場編輯
					intent = new Intent();
					b = new Bundle();
					b.putBoolean("isFinanceListEdit", true);
					b.putString("EventType","TVFinanceListEdit");
					intent.putExtra("EventChange", b);
					getParentFragment().onActivityResult(0, 1, intent);
				}else if ( position == 5 ){//加入自選股
					intent = new Intent();
					b = new Bundle();
					b.putBoolean("isAddStock", true);
					b.putString("EventType", "TVAddStock");
					b.putString("Gid", currentGid);
					intent.putExtra("EventChange", b);
					getParentFragment().onActivityResult(0, 6, intent);
				}
				break;
			case 9://技術線圖
				intent = new Intent();
				b = new Bundle();
				b.putBoolean("isTechDiagram", true);
				b.putString("EventType","TVTechDiagram");
				// Page 9: the clicked row is passed as the frequency index, so row i selects
				// frequency i.
				b.putInt("FrequencyPos", position );
				b.putParcelableArrayList("ItemSet", stockItems);
				b.putInt("ItemPosition", itemPosition );
				b.putBoolean("isLeftItemClick", true);
				intent.putExtra("EventChange", b);
				getParentFragment().onActivityResult(0, 3, intent);
				break;
			default:
				break;
			}
		}
	});
}

//加入自選群組
private void addProductToGroup(){
	// nameBuilder stays empty and is passed as is to buildGroupNames.
	StringBuilder idBuilder = new StringBuilder();
	StringBuilder nameBuilder = new StringBuilder();
	// A request is sent only when GroupUtil.getGroupSize reports fewer than 30 for the chosen group.
	// Otherwise only the group-full message is shown and nothing is sent.
	if ( GroupUtil.getGroupSize(groupNo) < 30) {
		// A null result means the group has no codes yet and goes to the else branch.
		String[] codes = GroupUtil.getStockCodes(this.activity, groupNo);
		if (codes != null) {
		    // Rebuild the codes without itself
		    for (int i = 0; i < codes.length; i++) {
		        if(stockItems.get(itemPosition).code.equals(codes[i]))
		        {}
		        else
		        {
			        idBuilder.append(codes[i]);
			        idBuilder.append(",");
		        }
		    }
		    // Both sides are wrapped in commas so only a whole code matches; in the example
		    // ",2317," lacks ",2330,", so the result becomes "2317,2330,", with the selected code
		    // moved to the end.
		    if(("," + idBuilder.toString()).indexOf("," + stockItems.get(itemPosition).code + ",")==-1)
		    {
		        idBuilder.append(stockItems.get(itemPosition).code);
		        idBuilder.append(",");
		    }
		} else {
		    // Place the current code to empty group
			idBuilder.append(stockItems.get(itemPosition).code);
			idBuilder.append(",");
		}
		// Saved in a field so the send callback stores exactly what was sent.
		this.groupCodesValue = GroupUtil.buildGroupCodes(this.activity, groupNo, idBuilder.toString());
		// Save the modified codes last
		this.accountId = FunctionUtil.getAccountId(PushManager.getInstance().user);
		// The call returns an int at once; the response or timeout arrives later through the
		// callback.
		final int iResult = PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().buildUpdateCustomGroup(this.activity,GlobalConfig.account, accountId, groupCodesValue, GroupUtil.buildGroupNames(this.activity, groupNo, nameBuilder.toString())),new TelegramCallback() {
			@Override public void callback(TelegramResponse response) {
				// Success needs both resultCode and errorCode equal to 0; anything else shows the
				// server's message.
				if (( response.resultCode == 0) && (response.errorCode == 0)) {
					// Saves to GroupUtil first, then updates CustomListDb for this account and
					// server, then notifies listeners of the change.
					GroupUtil.saveGroup(activity, accountId, groupCodesValue, null);
					CustomListDb.update(activity, GlobalConfig.account, GlobalConfig.serverAddress, groupCodesValue, null);
					CustomListDb.notifyChanged(activity);
					// Even after a successful save, a count above AppState.groupFullSize shows the group-full
					// message instead of the success message.
					if ( GroupUtil.getGroupSize(groupNo) > AppState.groupFullSize){
						ToastUtil.show(activity,textProperties.getProperty("CUSTOM_GROUP_SIZE_REACH_MAX", ""));
					}else{
						ToastUtil.show(activity,textProperties.getProperty("ADD_PRODUCT_TO_GROUP_COMPLETE",""));
					}
				} else {
					String errorString = response.message;
					ToastUtil.show(activity, errorString);
				}
			}

			@Override
			public void callbackTimeout() {
				// On timeout a message is shown and the host's progress dialog is closed.
				ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
				host.dismissProgressDialog();
			}
		});
		// A negative result from sending is turned into a message through getResourceText, and
		// host.dismissProgressDialog() is called, as on timeout.
		if (iResult < 0) {
			ToastUtil.show(activity, getResourceText(iResult));
			host.dismissProgressDialog();
		}
	} else {
		// The group-full message is read from a freshly loaded message set instead of
		// textProperties.
		ToastUtil.show(activity, PropertyLoader.loadMessages(activity).getProperty("CUSTOM_GROUP_SIZE_REACH_MAX", ""));
	}
}

/**
 * Built in a field initializer without a Looper, so it handles messages on the thread that
 * constructed the fragment.
 */
private Handler showPopupHandler = new Handler(new Handler.Callback() {
	@Override
	public boolean handleMessage(Message message) {
		switch (message.what) {
		case 0:
			// Skips showing when onCreateView has not yet created the popup.
			if(groupPopup != null) {
				groupPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
				// The width is a quarter of what ViewUtil.getScreenWidth returns, for example 1920 gives 480.
				groupPopup.update((int)(ViewUtil.getScreenWidth(activity)/4F), LayoutParams.WRAP_CONTENT);  
			}
			// Message 0 is consumed; any other message returns false.
			return true;
		default:
			break;
		}
		return false;
	}
});

}
