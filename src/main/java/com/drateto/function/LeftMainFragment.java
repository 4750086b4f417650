/*
 * Shows a vertical menu of theme labels from the text properties and turns each click into an
 * Intent whose "EventChange" bundle goes to the parent fragment's onActivityResult, with request
 * code 0 and result code 0 for the child page or 1 for the target page. ThemeAdapter colors the
 * row at the list's selected position, and it reads the shared AppState flags so no row is
 * highlighted while the bottom area has focus. Key moves arrive through a callback registered on
 * KeyEventHub and shift focus between the list, the content to its right and the bottom area,
 * which is reached through the static BottomReachedListener. A Handler runs two UI actions:
 * refocusing the first row and showing the exit confirmation popup. onCreate must run before
 * onCreateView, since the adapter and arrays it builds are used by the list and its click handler.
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
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.object.ActionCallback;
import com.drateto.function.object.AppState;
import com.drateto.function.object.BottomReachedListener;
import com.drateto.function.object.ItemClickListener;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;

public class LeftMainFragment extends BaseFragment {
	private View rootView ;
	private ListView listView ;
	private Button yesButton ;
	private Button noButton ;
	private ThemeAdapter adapter ;
	private int textSize ;
	/**
	 * Menu labels, one per row; their count is the adapter's count, so click positions 4 and 5 are
	 * reachable only when at least five or six labels are configured.
	 */
	private String [] themeNames ;
	/**
	 * Parallel comma-split arrays from the config properties; only index 0 of the market or news
	 * pair is read, when row 2 or row 3 is clicked.
	 */
	private String marketCodes [] ;
	private String marketNames [] ;
	private String newsCodes [] ;
	private String newsNames [] ;
	private PopupWindow exitPopup ;
	private View exitPopupView ;
	/**
	 * Static, so one listener is shared by every instance of this fragment; while it is null,
	 * clicks still dispatch their events but nobody is told.
	 */
	private static ItemClickListener itemClickListener ;
	private static BottomReachedListener bottomListener ;
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// Only codes 0 and 1 are handled; any other message returns false.
			switch (msg.what) {
			// Gives focus back to the list and selects the first row; sent with a 500 ms delay
			// from the layout listener.
			case 0:
				listView.setFocusable(true);
				listView.requestFocus();
				listView.setSelection(0);
				return true ;
			case 1:				
				if(exitPopup != null){				
					exitPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0) ;
					// The popup is built without a size, so it is sized after showing: a 1920 by
					// 1080 screen gives 1920*3/8 = 720 wide and 1080*2/7 = 308 tall, the cast
					// dropping the fraction.
					exitPopup.update((int)(ViewUtil.getScreenWidth(activity) * 3.0F / 8.0F), (int)(ViewUtil.getScreenHeight(activity) * 2.0F / 7.0F)) ;
				}
				return true ;
			}
			return false ;
		}
	}) ;
	
	public static void setItemClickListener(ItemClickListener itemClickListener){
		LeftMainFragment.itemClickListener = itemClickListener ;
	}
	
	public static void setBottomListener(BottomReachedListener bottomListener){
		LeftMainFragment.bottomListener = bottomListener ;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState) ;
		getActionBar().hide() ;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		textProperties = PropertyLoader.getTextProperties(activity) ;
		configProperties = PropertyLoader.getConfigProperties(activity) ;
		// Each getProperty result is split directly, so these keys must exist; a value such as
		// "A,B,C" gives three labels.
		themeNames = textProperties.getProperty("TV_LEFT_MAIN_THEME").split(",") ;
		adapter = new ThemeAdapter() ;
		marketCodes = configProperties.getProperty("TW_Code").split(",") ;
		marketNames = configProperties.getProperty("TW_Name").split(",") ;
		
		// Without NewsKey the NEWS lists are used; a NewsKey equal to CHARATERISTIC in any letter
		// case picks those lists, and any other value picks the MESSAGE lists.
		if(!config.containsKey("NewsKey")){
			newsCodes = configProperties.getProperty("NEWS_Code").split(",") ;
			newsNames = configProperties.getProperty("NEWS_Name").split(",") ;	
		}else{
			if(config.getString("NewsKey").equalsIgnoreCase("CHARATERISTIC")){
				newsCodes = configProperties.getProperty("CHARATERISTIC_Code").split(",") ;
				newsNames = configProperties.getProperty("CHARATERISTIC_Name").split(",") ;
			}else{
				newsCodes = configProperties.getProperty("MESSAGE_Code").split(",") ;
				newsNames = configProperties.getProperty("MESSAGE_Name").split(",") ;
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The screen width in pixels is passed to ViewUtil.setAutoSizeText for every row.
		textSize = (int) ViewUtil.getScreenWidth(activity) ;

		getActionBar().hide() ;
		rootView = inflater.inflate(LayoutIds.tv_leftmain_layout, container, false) ;
		rootView.setBackgroundResource(DrawableRes.main_menu_bg_mid) ;
		
		listView = (ListView)rootView.findViewById(IdRes.leftmain_listview) ;
		listView.setFocusable(true) ;
		listView.requestFocus() ;
		// A transparent cache color hint keeps the background visible while the list scrolls.
		listView.setCacheColorHint(0) ;
		listView.setAdapter(adapter) ;
		// The selector is transparent and drawn on top, so the visible highlight comes only from
		// the text color set in the adapter.
		listView.setSelector(DrawableRes.tv_for_transparent_drawable) ;
		listView.setDrawSelectorOnTop(true) ;
		listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Each selection change resets the shared focusIndex and repaints every row so
				// only the new position gets the highlight color.
				AppState.focusIndex = 0 ;
				adapter.setSelectedPosition(position) ;
				adapter.notifyDataSetChanged() ;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		}) ;
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The listener is told before any event is sent; the focus flags are then reset so
				// the list, not the content, counts as focused.
				if(itemClickListener != null){
					itemClickListener.onLeftItemClick() ;
				}
				AppState.isContentFocused = false ;
				AppState.focusIndex = 0 ;
				Bundle leftItemClickBundle = null ;
				
				// Positions 0 to 3 send LeftChild with ChildPage equal to the position through
				// onActivityResult(0, 0, ...). Positions 1 to 3 also send a page through onActivityResult(0, 1, ...). Position
				// 4 sends only that page, 5 opens the exit popup, and higher positions do nothing.
				if(position == 0){
					leftItemClickBundle = new Bundle();
					leftItemClickBundle.putBoolean("isLeftItemClick",true) ;
					
					// Rows 0 to 3 move focusColumn to 1; row 4 leaves it unchanged.
					AppState.focusColumn = 1 ;
					Intent leftChildIntent = new Intent() ;
					leftItemClickBundle.putString("EventType","LeftChild") ;
					leftItemClickBundle.putInt("ChildPage", 0);
					leftChildIntent.putExtra("EventChange",leftItemClickBundle);
					getParentFragment().onActivityResult(0, 0, leftChildIntent);		
					
				}else if(position == 1){ //理財 + 理財頁面
					AppState.focusColumn = 1 ;
					Intent leftChildIntent = new Intent() ;
					leftItemClickBundle = new Bundle();
					leftItemClickBundle.putBoolean("isLeftItemClick",true) ;
					leftItemClickBundle.putString("EventType","LeftChild") ;
					leftItemClickBundle.putInt("ChildPage", 1);
					leftChildIntent.putExtra("EventChange",leftItemClickBundle);
					getParentFragment().onActivityResult(0, 0, leftChildIntent);		
					
					Intent targetIntent = new Intent() ;
					Bundle financeBundle = new Bundle() ;
					financeBundle.putString("EventType", "TVFinanceList") ;
					financeBundle.putBoolean("isFinanceList",true) ; 
					financeBundle.putBoolean("isLeftItemClick",true) ; 
					targetIntent.putExtra("EventChange", financeBundle) ;
					getParentFragment().onActivityResult(0, 1, targetIntent); 
				}else if(position == 2){ //股市行情 + 股市行情頁面
					AppState.focusColumn = 1 ;
					Intent leftChildIntent = new Intent() ;
					leftItemClickBundle = new Bundle();
					leftItemClickBundle.putBoolean("isLeftItemClick",true) ;
					leftItemClickBundle.putString("EventType","LeftChild") ;
					leftItemClickBundle.putInt("ChildPage", 2);
					leftChildIntent.putExtra("EventChange",leftItemClickBundle);
					getParentFragment().onActivityResult(0, 0, leftChildIntent);		
					
					Intent targetIntent = new Intent() ;
					Bundle stockOfferBundle = new Bundle() ;
					stockOfferBundle.putString("EventType", "TVStockOffers") ;
					stockOfferBundle.putBoolean("isFromStockOffer", true) ;
					stockOfferBundle.putString("tabID", "TW") ;
					// Opens the first configured market, for example TW_Code "A,B" gives
					// MarketType "A".
					stockOfferBundle.putString("MarketType", marketCodes[0]) ;
					stockOfferBundle.putString("FunctionName", marketNames[0]) ;
					stockOfferBundle.putBoolean("isLeftItemClick",true) ; 
					targetIntent.putExtra("EventChange", stockOfferBundle) ;
					getParentFragment().onActivityResult(0, 1, targetIntent) ;
				}else if(position == 3){   	// 理財消息
					AppState.focusColumn = 1 ;
					Intent leftChildIntent = new Intent() ;
					leftItemClickBundle = new Bundle();
					leftItemClickBundle.putBoolean("isLeftItemClick",true) ;
					leftItemClickBundle.putString("EventType","LeftChild") ;
					leftItemClickBundle.putInt("ChildPage", 3);
					leftChildIntent.putExtra("EventChange",leftItemClickBundle);
					getParentFragment().onActivityResult(0, 0, leftChildIntent);		
					
					Intent targetIntent = new Intent() ;
					Bundle newsBundle = new Bundle() ;
					newsBundle.putBoolean("isToNews", true) ;
					newsBundle.putString("EventType", "TVFinanceNewsList") ;
					// Opens the first news entry from whichever code and name lists onCreate
					// chose.
					newsBundle.putString("FunctionID", newsCodes[0]) ;
					newsBundle.putString("FunctionName", newsNames[0]) ;
					newsBundle.putBoolean("isLeftItemClick",true) ; 
					targetIntent.putExtra("EventChange", newsBundle) ;
					getParentFragment().onActivityResult(0, 1, targetIntent); 
				}else if(position == 4){   // 手機認證
					Intent stockOfferIntent = new Intent() ;
					leftItemClickBundle = new Bundle();
					leftItemClickBundle.putBoolean("isLeftItemClick",true) ;
					leftItemClickBundle.putString("EventType","TVMobileAuthorize") ;
					leftItemClickBundle.putBoolean("isLeftItemClick",true) ;
					stockOfferIntent.putExtra("EventChange",leftItemClickBundle);
					
					getParentFragment().onActivityResult(0 , 1, stockOfferIntent) ;
				}else if(position == 5){
					// The popup is shown through the handler, so it appears after this click
					// callback returns.
					handler.sendEmptyMessage(1);	
				}
			}
		});
		
		// Inflated without a parent because the PopupWindow holds this view.
		exitPopupView = inflater.inflate(LayoutIds.exitapp_popupwindow_layout, null) ;
		yesButton = (Button)exitPopupView.findViewById(IdRes.yes_for_exit_app) ;
		yesButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ends the whole process at once.
				System.exit(0) ;
				exitPopup.dismiss() ;
			}
		});
		noButton = (Button)exitPopupView.findViewById(IdRes.no_for_exit_app) ;
		noButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exitPopup.dismiss() ;
			}
		});
		exitPopup = new PopupWindow(exitPopupView) ;
		// Focusable so the popup takes key input for its two buttons; touches outside do not
		// dismiss it.
		exitPopup.setFocusable(true) ;
		exitPopup.setOutsideTouchable(false);
		
		// Registers the key callback in slot 0; each onCreateView call registers a fresh one that
		// uses this view's list.
		KeyEventHub.setCallback(0, new ActionCallback() {
			
			@Override
			public void onMoveDown() {
				// leaving the last list item hands focus to the bottom area
				if(adapter.getSelectedPosition() == adapter.getCount() - 1){
					// Without a bottom listener the move is ignored and isBottomFocused stays
					// false.
					if(bottomListener != null){
						AppState.isBottomFocused = true ;
						bottomListener.onBottomReached() ;
						adapter.notifyDataSetChanged() ;
					}
				}
			}
			
			@Override
			public void onMoveRight() {
				// Making the list unfocusable lets focus pass to the content on the right.
				listView.setFocusable(false) ;
			}
			@Override
			public void onMoveUp() {
				// Up only acts while the bottom area has focus; the flag is cleared first so the
				// repaint below highlights the last row again.
				if(AppState.isBottomFocused){
					AppState.isBottomFocused = false  ;
					// View calls are posted to the UI thread, so they work from whichever thread
					// KeyEventHub calls.
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							listView.setFocusable(true) ;
							listView.requestFocus() ;
							listView.setSelection(adapter.getCount() - 1) ;
							adapter.notifyDataSetChanged() ;
						}
					});
					
					// The same onBottomReached call is made on the way back up, with
					// isBottomFocused already false, so the listener must use that flag to tell
					// the two moves apart.
					if(bottomListener != null){
						bottomListener.onBottomReached() ;
					}
				}
			}
			@Override
			public void onMoveLeft() {
				// While the bottom area has focus, left is passed to the bottom listener;
				// otherwise the list takes focus back.
				if(AppState.isBottomFocused){
					if(bottomListener != null){
						bottomListener.onBottomReached() ;
					}					
				}else{
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							listView.setFocusable(true) ;
							listView.requestFocus() ;
						}
					});
					
				}
			}
			@Override
			public void onCancel() {
				
			}
			@Override
			public void onConfirm() {
				
			}
		}) ;
		// Runs once after the first layout, then removes itself, to set the list's starting focus
		// state.
		listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				if(AppState.isContentFocused){
					listView.setFocusable(false) ;
				}else{
					if(!AppState.isBottomFocused){
						// With nothing else focused, the first row is selected half a second later
						// through the handler.
						handler.sendEmptyMessageDelayed(0, 500) ;						
					}else{
						adapter.notifyDataSetChanged() ;
					}
				}				
				// The removal method was renamed in API 16, so the older name is used on earlier
				// versions.
				if(android.os.Build.VERSION.SDK_INT < 16)
					listView.getViewTreeObserver().removeGlobalOnLayoutListener(this) ;
				else
					listView.getViewTreeObserver().removeOnGlobalLayoutListener(this) ;
			}
		}) ;
		
		return rootView ;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState) ;
	}	
	/**
	 * Builds the rows from themeNames and colors the row at selectedPosition, which the selection
	 * listener updates.
	 */
	private class ThemeAdapter extends BaseAdapter {
		
		/**
		 * Starts at 0, so the first row is highlighted before any selection event arrives.
		 */
		private int selectedPosition ;
		
		public int getSelectedPosition(){
			return selectedPosition ;
		}
		public void setSelectedPosition(int selectedPosition){
			this.selectedPosition = selectedPosition ;
		}
		
		@Override
		public int getCount() {
			return themeNames.length ;
		}
		@Override
		public Object getItem(int position) {
			// Returns an empty string when no labels exist, though getCount reads
			// themeNames.length first.
			return themeNames == null ? new String() : themeNames[position] ;
		}
		@Override
		public long getItemId(int position) {
			return position ;
		}		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder ;
			
			if(convertView == null){					
				holder = new ViewHolder() ;
				convertView = activity.getLayoutInflater().inflate(LayoutIds.leftmain_listview_adapter, parent, false) ;
				// Every row is 15 dp tall, whatever the inflated layout asks for.
				convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)ViewUtil.dpToPx(activity, 15))) ;
				RelativeLayout linearEach = (RelativeLayout)convertView.findViewById(IdRes.theme_each_layout) ;					
				holder.label = (TextView)convertView.findViewById(IdRes.theme_each_txt) ;
				convertView.setTag(holder) ;
			}else{
				holder = (ViewHolder)convertView.getTag() ;
			}
			// An empty label array leaves the row text unset.
			if(themeNames.length != 0){
				ViewUtil.setAutoSizeText(holder.label, 
						themeNames[position],
						textSize,
						ViewUtil.dpToPx(activity, 10)) ;
			}
			// While the bottom area has focus every row is white; otherwise only the selected row
			// gets the 0xFFFFCE41 color.
			if(AppState.isBottomFocused){
				holder.label.setTextColor(Color.WHITE) ;	
			}else{
				if(selectedPosition == position){
					holder.label.setTextColor(0xFFFFCE41) ;
				}else{
					holder.label.setTextColor(Color.WHITE) ;		
				}				
			}
			
			return convertView ;
		}
	}
	
	/**
	 * Caches the row's label so recycled views skip findViewById.
	 */
	private class ViewHolder {
		TextView label ;
	}
}
