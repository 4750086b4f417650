/*
 * Shows a stock's traded volume per price level as a short list of rows, each with a price, a
 * status label and a volume bar. The class keeps full per-price lists and a small window of them
 * for display. Standalone, loadData fetches a quote and then the deal table; inside a composite
 * view it asks for the deal table directly, and either path may then run a tick query. Deal
 * replies fill the full lists, and pushed or queried ticks are merged in by adding each new volume
 * to its price row or by adding a row. Network callbacks reach the views only through uiHandler
 * messages, chiefly 7, which sorts, rebuilds the window around the last deal price and redraws.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.TickData;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.function.object.AppState;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.function.object.StockItemListener;
import com.drateto.function.util.FunctionUtil;
import com.drateto.widget.FinanceTickView;
import com.drateto.widget.DratetoTextView;
import com.drateto.network.PushListener;
import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.skin.theme.color.ThemeColors;

import java.util.ArrayList;

/**
 * The four full lists (price text, volume text, price, volume) are parallel, and so are the four
 * display lists. Every swap and append touches all four of a set, so that index i in each refers
 * to the same price level. Any change that grows or reorders one list must do the same to its
 * three partners.
 */
public class DealVolumeFragment2 extends BaseFragment implements StockItemListener{
	
	//	元件
	protected View rootView;
    /**
     * Exactly one of the main, progress and error panels is made visible at a time, by the
     * uiHandler cases and by showStatus.
     */
    protected RelativeLayout mainLayout;
	protected RelativeLayout progressLayout;
	protected RelativeLayout errorLayout;
	protected ListView listView;
	/**
	 * First visible row and the top offset of that row in pixels. Both are saved in
	 * onSaveInstanceState and put back through setSelectionFromTop.
	 */
	protected int scrollPos, scrollTop;

	//	逐筆相關與儲存用變數
	ArrayList<String> timeList = new ArrayList<String>();
	/**
	 * timeList above holds formatted price strings. These lists run parallel to it, and the
	 * display lists mirror all four for the rows actually shown.
	 */
	ArrayList<String> volumeTextList = new ArrayList<String>();
	ArrayList<Double> priceList = new ArrayList<Double>();
	ArrayList<Long> volumeList = new ArrayList<Long>();
	ArrayList<String> displayTimeList = new ArrayList<String>();
	ArrayList<String> displayVolumeTextList = new ArrayList<String>();
	ArrayList<Double> displayPriceList = new ArrayList<Double>();
	ArrayList<Long> displayVolumeList = new ArrayList<Long>();
	/**
	 * Largest volume of any row, used as every bar's maximum; it stays -1 until loadTickData or
	 * mergeTickData sets it.
	 */
	long maxVolume = -1;
	/**
	 * Result of the last deal query, which loadTickData copies into the full lists.
	 */
	TickData latestTick;
	/**
	 * Ticks waiting for mergeTickData. Each tick is a string array: index 3 is its price, index 4
	 * is compared with totalVolume, and index 6 is its own volume.
	 */
	protected TickData pendingTick;
	protected TickAdapter tickAdapter;
	/**
	 * Row height in pixels, shared by every row and every column view in getView.
	 */
	int rowHeight;
	/**
	 * Accumulated volume already reflected in the lists. In mergeTickData, ticks whose index-4
	 * value exceeds it count as new.
	 */
	long totalVolume;
	/**
	 * Volume shown in the row at the last deal price. It is set from singleVolume in
	 * parseStockFields and from the sum of new tick volumes in mergeTickData.
	 */
	double combineVolume;
	/**
	 * Accumulated volume from before the latest quote or push; it is 0 until parseStockFields
	 * first seeds it.
	 */
	long prevTotalVolume = 0;
	
	//	排序相關變數
	// 0->按照價格遞減排序、1->價格遞增排序、2->量遞減排序、3->量遞增排序
	protected int sortType = 0, tmpSort;
	/**
	 * Filled by parseStockFields, which falls back to 0 on unparsable input, and by uiHandler
	 * message 5, which has no such fallback.
	 */
	protected double referencePrice, highPrice, lowPrice, openPrice,
		upperLimitHint, upLimitPrice, downLimitPrice;
	/**
	 * sortKey is sent with every deal query and is flipped between "D" and "d" by toggleSortOrder.
	 * sortTypeName mirrors it and is the value saved with the instance state.
	 */
	String sortKey = "D", sortTypeName;
	
	//	商品項目相關變數
	STKItem currentItem;//	商品項目變數
	
	//	APIID相關變數
	protected int tickRequestId = -999;
	/**
	 * Ids returned by publish. Each callback drops replies whose requestId differs from the stored
	 * id. A negative id means the publish was not sent, and reset puts all three back to -999 so
	 * late replies no longer match.
	 */
	protected int dealRequestId = -999;
	protected int latestRequestId = -999;
	
	/**
	 * Set by showStatus. While it is true, onStockPush and the STOCK_PUSH observer ignore pushes;
	 * reset clears it.
	 */
	protected boolean stopped = false;
	
	/**
	 * Unregisters the window observers, removes telegramListener from PushManager and drops queued
	 * uiHandler messages, so no case runs against views of a destroyed fragment.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(composite){
			 AppState.observerManager.unregister(this, EnumSet.ObserverType.WINDOW_CHANGE);
  		   AppState.observerManager.unregister(this, EnumSet.ObserverType.WINDOW_TOUCH);
		}
		PushManager.getInstance().removeListener(telegramListener);
		uiHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/**
	 * Each price field is parsed on its own, so one bad value only zeroes that field and the rest
	 * are still read. Nothing here is drawn; callers must refresh afterwards.
	 */
	protected void parseStockFields()
	{
		if(currentItem == null) return;
		try{
			referencePrice = Double.parseDouble(currentItem.reference);
		}catch(Exception e){
			referencePrice = 0;
		}
		try{
			highPrice = Double.parseDouble(currentItem.high);
		}catch(Exception e){
			highPrice = 0;
		}
		try{
			lowPrice = Double.parseDouble(currentItem.low);
		}catch(Exception e){
			lowPrice = 0;
		}
		try{
			upperLimitHint = Double.parseDouble(currentItem.yesterdayClose);
		}catch(Exception e){
			upperLimitHint = 0;
		}
		try{
			upLimitPrice = Double.parseDouble(currentItem.upLimit);
		}catch(Exception e){
			upLimitPrice = 0;
		}
		try{
			downLimitPrice = Double.parseDouble(currentItem.downLimit);
		}catch(Exception e){
			downLimitPrice = 0;
		}
		// Market "06" always multiplies by 1000 here and does not read volumeUnit, so "2.5"
		// becomes 2500. Other markets must hold an integer string, or Integer.parseInt throws.
		if(currentItem != null && currentItem.accumulatedVolume != null){
		   if(currentItem.marketType.equals("06")){
		      totalVolume = (int)(Double.parseDouble(currentItem.accumulatedVolume) * 1000);
		   }else{
		      totalVolume = Integer.parseInt(currentItem.accumulatedVolume);
		   }
		}
		// Seeds prevTotalVolume only while it is still 0, which is the first parse after
		// construction or reset.
		if(prevTotalVolume == 0) prevTotalVolume = totalVolume;
		if (currentItem != null) {
           if (currentItem.singleVolume != null) {
              combineVolume = Double.parseDouble(currentItem.singleVolume);
           }
        }
	}
	
	/**
	 * In a composite view of build 3 with the Medium flag, reports this fragment's function code
	 * back to the target fragment with request code 1.
	 */
	@Override
	public void onActivityCreated(Bundle outState) {
		super.onActivityCreated(outState);
		if(composite)
	      if(GlobalConfig.buildNumber == 3)
	         if(config.getBoolean("Medium")){
	            Intent intent = new Intent();
	            intent.putExtra("FunctionCode", config.getString("FunctionCode"));
	            getTargetFragment().onActivityResult(1, 0, intent);
	         }
	}
	
	/**
	 * A fresh start takes the item from the arguments when standalone, or from the composite
	 * bundle, and begins with price-descending order and no scroll. A restore reads sort and
	 * scroll from the saved state, and the standalone view also reads its item from it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		if(savedInstanceState == null){
			if(!composite){
				currentItem = (STKItem)config.getParcelable("stkItem");
			}else{
         currentItem = (STKItem)FunctionUtil.getCompositeBundle().getParcelable(ArgumentKeys.Composite.STOCK_ITEM);
			}
			sortType = tmpSort = 0;
			sortTypeName = "D";
			sortKey = "D";
			scrollPos = 0;
			scrollTop = 0;
		}else{
			if(composite){
				currentItem = (STKItem)FunctionUtil.getCompositeBundle().getParcelable(ArgumentKeys.Composite.STOCK_ITEM);
	         sortType = tmpSort = savedInstanceState.getInt("tmpSort");
	         sortKey = sortTypeName = savedInstanceState.getString("tmpSortType");
	         scrollPos = savedInstanceState.getInt("scrollPos");
	         scrollTop = savedInstanceState.getInt("scrollTop");
			}else{
				currentItem = (STKItem)savedInstanceState.getParcelable("stkItem");
				sortType = tmpSort = savedInstanceState.getInt("tmpSort");
	         sortKey = sortTypeName = savedInstanceState.getString("tmpSortType");
	         scrollPos = savedInstanceState.getInt("scrollPos");
	         scrollTop = savedInstanceState.getInt("scrollTop");
			}
		}
		// Both tick holders start empty, so loadTickData and mergeTickData have an object to read
		// before the first reply.
		latestTick = new TickData();
		pendingTick = new TickData();
		textProperties = PropertyLoader.getLanguageProperties(activity);
      configProperties = PropertyLoader.getConfigProperties(activity);
		
		// 從language拿到價量欄位的標題
		textProperties.getProperty("DEAL_VOL_PRICE_H_L", "價 大->小");
		textProperties.getProperty("DEAL_VOL_PRICE_L_H", "價 小->大");
		textProperties.getProperty("DEAL_VOL_VOL_H_L", "量 大->小");
		textProperties.getProperty("DEAL_VOL_VOL_L_H", "量 小->大");
		
		// One twenty-fifth of the screen height; a 2000-pixel screen gives 80-pixel rows.
		rowHeight = (int)(ViewUtil.getScreenHeight(activity)/25);
	}
	
	/**
	 * inflateView must run first: it sets pendingListener and calls the base onCreateView. This
	 * method then inflates its own layout, binds the three panels and gives the list its adapter,
	 * its scroll tracking and double-tap detection.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		textProperties = PropertyLoader.getLanguageProperties(activity);
      configProperties = PropertyLoader.getConfigProperties(activity);
      inflateView(inflater,container,savedInstanceState);
	  // Window observers are registered only for composite views outside build 3. onDestroy
	  // unregisters them for every composite view.
	  if(composite){
		  if(GlobalConfig.buildNumber != 3){
		     AppState.observerManager.register(this, EnumSet.ObserverType.WINDOW_CHANGE);
		     AppState.observerManager.register(this, EnumSet.ObserverType.WINDOW_TOUCH);
		  }
	  }		
	  rootView = inflater.inflate(R.layout.fragment_deal_vol, container, false);
      mainLayout = (RelativeLayout)rootView.findViewById(R.id.minute_price_main);	
      // Subclass hook, run once mainLayout is bound but before the progress, error and list views
      // are looked up.
      onLayoutReady();
	  progressLayout = (RelativeLayout)rootView.findViewById(R.id.minute_price_progress);
	  errorLayout = (RelativeLayout)rootView.findViewById(R.id.minute_price_error);
	  listView = (ListView)rootView.findViewById(R.id.minute_price_listview);
	  listView.requestFocus();
	  listView.setClipChildren(false);
	  listView.setDividerHeight(0);
	  tickAdapter = new TickAdapter(activity);
	  tickAdapter.setStockItem(currentItem);
	  listView.setAdapter(tickAdapter);
	  // The saved position is applied here and again just before returning, after the listeners
	  // are attached.
	  listView.setSelectionFromTop(scrollPos, scrollTop);
	  listView.setOnScrollListener(new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// State 0 is the idle state, so the first visible row is stored only once scrolling
			// stops. The top offset of the first child is taken on every state change.
			if(scrollState == 0) scrollPos = listView.getFirstVisiblePosition();
			if(timeList != null){
				View v = listView.getChildAt(0);
				scrollTop = (v == null) ? 0 : v.getTop();
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {}
	  });
	  listView.setVerticalScrollBarEnabled(false);
	  listView.setSelector(R.drawable.null_list_selector);
	  // The detector turns double taps on the list area into DoubleTapListener calls. The touch
	  // counts as handled only when the detector says so.
	  final GestureDetector gestureDetector = new GestureDetector(activity, new DoubleTapListener());
	  listView.setOnTouchListener(new View.OnTouchListener() {
			
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return gestureDetector.onTouchEvent(event);
		}
	  });
	  listView.setSelectionFromTop(scrollPos, scrollTop);
      return rootView;
	}
	/**
	 * A double tap asks the host to switch windows. Build 3 reports to the target fragment with
	 * request 100 and the configured area for simple layouts, and otherwise with request 101.
	 * Build 2 broadcasts NOTIFICATION_WINDOW_CHANGE carrying the FRAME name. Any other build does
	 * nothing but still consumes the tap.
	 */
	protected class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
      
	     @Override
         public boolean onDoubleTap(MotionEvent e) {
            if(GlobalConfig.buildNumber == 3){
               if(config.getBoolean("Simple"))
                  getTargetFragment().onActivityResult(100, config.getInt("Area"), null);
               else
                  getTargetFragment().onActivityResult(101, 0, null);
            }else if(GlobalConfig.buildNumber == 2){
               String FrameName = config.getString("FRAME");
            
               // Without a FRAME name there is no window to name, so the tap is consumed with no
               // notification.
               if(null == FrameName)
                  return true;
            
               Bundle bundle = new Bundle();

               bundle.putString("FRAME", FrameName);
               AppState.observerManager.notifyObservers(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE,
                                   bundle, null);
            }
            return true; 
         };

         @Override
         public boolean onDoubleTapEvent(MotionEvent arg0) {
                   return true; 
         }

         @Override
         public boolean onScroll(MotionEvent e1, MotionEvent e2,
                    float distanceX, float distanceY) {
                   return super.onScroll(e1, e2, distanceX, distanceY);
         };

         /**
          * Single taps and the events inside a double tap are all reported as handled, so the
          * detector keeps the whole gesture.
          */
         @Override
         public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
         }
     }

	/**
	 * Sets pendingListener before the base class creates its view. onCreateView ignores the view
	 * the base returns and inflates its own layout.
	 */
	protected void inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		pendingListener = true;
		super.onCreateView(inflater, container, savedInstanceState);
	}
	
	/**
	 * Reached from onTelegramEvent when the request topic reports ready.
	 */
	@Override
	public void onDataLoaded(){
		loadData();
	}
	
	/**
	 * Only the standalone view reloads on resume; a composite view waits for onDataLoaded.
	 */
	@Override
	public void onResume(){
	   super.onResume();
	   if(!composite){
	      loadData();
	   }
	}
	
	/**
	 * Returns the fragment to its just-created state for a new item. Stale request ids stop
	 * matching, pushes are accepted again, sort and scroll go back to their defaults, and
	 * prevTotalVolume is reseeded on the next parseStockFields.
	 */
	@Override
	public void reset(){
		tickRequestId = -999;
		dealRequestId = -999;
		latestRequestId = -999;
		stopped = false;
		resetState();
		prevTotalVolume = 0;
		uiHandler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Back to price-descending order with key "D", and back to the top of the list.
	 */
	protected void resetState()
	{
		tmpSort = 0;
		sortType = 0;
		sortTypeName = "D";
		sortKey = "D";
		scrollPos = 0;
		scrollTop = 0;
	}
	
	/**
	 * Picks one path per item. An error message, an unsupported product or an unsupported market
	 * goes to showStatus, which also sets stopped. Otherwise the composite view, which already has
	 * a quote, parses it and asks for deals at once. The standalone view shows progress and
	 * fetches a fresh quote first, and that reply goes on to requestDeal.
	 */
	protected void loadData(){
		if(currentItem == null)
			return;
		if(currentItem.errorMessage != null){
			showStatus("ERROR");
			return;
		}
		// Product "ZZ" and markets "05", "11", "12" and "13" are refused. Market "09" is refused
		// unless GlobalConfig.retryCount is 100002.
		if (currentItem.productType != null && currentItem.productType.equals("ZZ")){
			showStatus("05");	//	不支援商品功能碼
		}else if(currentItem.marketType != null && (
				(currentItem.marketType.equals("05"))
				||
				(currentItem.marketType.equals("09") && GlobalConfig.retryCount != 100002)
				||
				currentItem.marketType.equals("11")
				||
				currentItem.marketType.equals("12")
				||
				currentItem.marketType.equals("13"))){
			if(currentItem.marketType.equals("05")){
				showStatus("05");	//	不支援商品功能碼
			}else if(currentItem.marketType.equals("09")){
				showStatus("09");
			}else{
				 showStatus("11");
			}
		}else{
			if(composite){
				parseStockFields();
				requestDeal();
			}else{
				// Message 1 shows the progress panel while the quote is fetched.
				Message message = new Message();
	            message.what = 1;
	            uiHandler.sendMessage(message);
	            requestLatest();
			}
		}
	}
	
	/**
	 * A row at or above the up limit, or at or below the down limit, gets fixed colours when the
	 * item's limit is not "0". Otherwise an empty window uses the default text colour, and a
	 * filled one takes its colour from PriceFormatUtils by comparing the row's price text with
	 * yesterday's close. An exception leaves color at 0.
	 */
	protected void setPriceColor(STKItem item, int position, DratetoTextView view){
		if(item == null) return;
		int color = 0;
		int backgroundColor = 0;
		
		try{
			if(!displayPriceList.isEmpty() && 
					displayPriceList.get(position) >= upLimitPrice && !item.upLimit.equals("0")){
				color = ColorUtil.getColor(ThemeColors.DEFAULT_TEXT);
				backgroundColor = -6750208;
			}
			else if(!displayPriceList.isEmpty() && 
					displayPriceList.get(position) <= downLimitPrice && !item.downLimit.equals("0")){
				color = Color.WHITE;
				backgroundColor = -16738048;
			}else if(displayTimeList.isEmpty()){
			    color = ColorUtil.getColor(ThemeColors.DEFAULT_TEXT);
			}else{
	            color = PriceFormatUtils.getPriceColor(item.yesterdayClose, 
	                     displayTimeList.get(position));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		view.setTextColor(color);
		if(backgroundColor != -999){
		   view.setBackgroundColor(0);
		}
	}
	
	/**
	 * getView calls this once per newly inflated row. Every bind then sets the VOLUME_TEXT theme
	 * colour, which replaces the colour set here.
	 */
	void setVolumeColor(FinanceTickView view){

	      view.setTextColor(Color.WHITE);

	   }
	
	// Hooks for subclasses
	void onLayoutReady(){
		
	}
	/**
	 * Called after the bar's maximum and progress are set, so a subclass can restyle the bar for
	 * that row.
	 */
	void onBarBound(int position, ProgressBar progressBar){
		
	}
	/**
	 * Called before getView fills the status text. For the row at the deal price, getView then
	 * overwrites the text with the deal label.
	 */
	void onStatusBound(int position, DratetoTextView textView, int width){
		
	}
   
   /**
    * Ignores pushes while stopped and pushes that carry no deal list. The deal list is merged at
    * once. mergeTickData posts message 7 before this message 5, so the list redraws before the
    * prices are read again.
    */
   @Override
   public void onStockPush ( STKItem item, STKItem previousItem ) {
           if ( stopped )
              return;
           if ( item.dealList == null )
              return;
           currentItem = item;
           pendingTick.ticks = item.dealList;
           mergeTickData ();
           uiHandler.sendEmptyMessage(5);
   }
   
   /**
    * Only swaps the item; nothing is drawn until the next merge or refresh.
    */
   public void updateStockItem ( STKItem item ) {
      currentItem = item;
   }
   
   /**
    * A ready status on the request topic starts loading. On the push topic, a standalone view
    * subscribes for the item's code. Any nonzero status sends message 0, which shows the list
    * panel.
    */
   @Override
   protected void onTelegramEvent(TelegramEvent event){
	  if(event.status == 0){
		 PublishTelegram publishTelegram = PublishTelegram.getInstance();
		 String topic = publishTelegram.getTopic(currentItem.code, true);
		 if(event.topic.equals(topic))
		 {
		    onDataLoaded();
		 }else if(event.topic.equals(publishTelegram.getTopic(currentItem.code, false)) && !composite)
	     {
			publishTelegram.subscribe(publishTelegram.getTopic(currentItem.code, false), currentItem.code);
	     }
	  }	  
	  else{
		  Message message = new Message();
		  message.what = 0;
		  uiHandler.sendMessage(message);
	  }
   }
   
   /**
    * requestLatest registers this with PushManager for standalone views, and onDestroy removes it.
    */
   protected PushListener telegramListener = new PushListener(){
      
      @Override
	  public void onReceive(String topic, String type, byte[] byteArray) {
         // The standalone view takes its pushes as a detail hands them on: the stored item with
         // the pushed fields, and the pushed item.
         STKItem item = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, byteArray).items.get(0);
         // Only the first parsed item is checked, by code, so a push for another stock leaves
         // currentItem as it was.
         if(currentItem != null && currentItem.code.equals(item.code)){
            StockItemUtil.update(currentItem, item);
            pushUpdate(currentItem, item);
         }
      }

	  @Override
	  public void onStatusChanged(String topic, String type) {
	  }
	};
	
	/**
	 * WINDOW_CHANGE is ignored. STOCK_PUSH replaces the item from AppState.pushBundle and queues
	 * its deal list in pendingTick, then sends only message 5; unlike onStockPush, it does not
	 * merge here. WINDOW_TOUCH forwards its bundle as message 6, which the handler takes and does
	 * nothing with.
	 */
	@Override
	public void onObserverEvent(EnumSet.ObserverType observerType, Bundle user, Bundle tmp) {
		if(observerType != EnumSet.ObserverType.WINDOW_CHANGE){
			if(observerType == EnumSet.ObserverType.STOCK_PUSH){
				if(!stopped){
					STKItem stkItem = (STKItem)AppState.pushBundle.getParcelable(ArgumentKeys.Composite.STOCK_ITEM);
					currentItem = stkItem;
					pendingTick.ticks = stkItem.dealList;
					// prevTotalVolume keeps the old total before totalVolume moves to the pushed
					// accumulated volume.
					prevTotalVolume = totalVolume;
					// As in mergeTickData, market "06" volumes are scaled.
					totalVolume = scaledVolume(stkItem, stkItem.accumulatedVolume);
					uiHandler.sendEmptyMessage(5);
				}
			}else if(observerType == EnumSet.ObserverType.WINDOW_TOUCH){
				Message msg = new Message();
				msg.what = 6;
				msg.setData(tmp);
				uiHandler.sendMessage(msg);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Message codes are as follows: 0 shows the list, 1 the progress view, 4 reloads, and 5
	 * re-reads prices from currentItem. 6 does nothing, 7 re-sorts and shows the list, 8 shows the
	 * error view with msg.obj, and 9 toggles the sort key.
	 */
	protected Handler uiHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			
			// Callbacks and pushes reach the views only through these cases, which run on the
			// looper the handler was built with. Unknown codes return false.
			switch(msg.what){
			case 0:
				progressLayout.setVisibility(View.GONE);
				mainLayout.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);
				return true;
				
			case 1:
				mainLayout.setVisibility(View.GONE);
				progressLayout.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);
				return true;
				
			case 4:
				loadData();
				return true;
				
			case 5:
				// These parses have no catch, so a non-numeric price, deal or limit in currentItem
				// throws here.
				if(currentItem.errorMessage == null){
					referencePrice = Double.parseDouble(currentItem.reference);
					highPrice = Double.parseDouble(currentItem.high);
					lowPrice = Double.parseDouble(currentItem.low);
					openPrice = Double.parseDouble(currentItem.deal);
					upperLimitHint = Double.parseDouble(currentItem.yesterdayClose);
					upLimitPrice = Double.parseDouble(currentItem.upLimit);
					downLimitPrice = Double.parseDouble(currentItem.downLimit);
				}
				return true;
				
			case 6:
				return true;
				
            // Sorts the full lists, rebuilds the window and notifies the adapter, then shows the
            // list. mergeTickData ends by sending this.
            case 7:
            	refreshAdapter();
    			mainLayout.setVisibility(View.VISIBLE);
    			progressLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
            	return true;
            	
            // The object is a status key or a text with the gateway and peter codes. A null object
            // becomes an empty key, which falls to the last branch of showStatus.
            case 8:
               Object o = msg.obj;
               showStatus((o != null) ? o.toString() : "");
               progressLayout.setVisibility(View.GONE);
               mainLayout.setVisibility(View.GONE);
               errorLayout.setVisibility(View.VISIBLE);
               return true;
               
            case 9:
				toggleSortOrder();
				return true;
				
            default:
               return false;
            }
		}
	});
	
	/**
	 * Copies latestTick into the full lists after clearing all eight lists; a tick with count 0
	 * leaves everything untouched. The display lists stay empty until the next message 7 rebuilds
	 * them. Price values and volume values must parse as double and long, or the copy throws
	 * partway through.
	 */
	protected void loadTickData()
	{

		if (latestTick == null) return;
		
		if (latestTick.count > 0) {
			timeList.clear();
			volumeTextList.clear();
			priceList.clear();
			volumeList.clear();
			displayTimeList.clear();
			displayVolumeTextList.clear();
			displayPriceList.clear();
			displayVolumeList.clear();
			maxVolume = -1;
			if (latestTick.prices != null) {
				if (timeList == null) {
					timeList = new ArrayList<String>();
					displayTimeList = new ArrayList<String>();
				}
				for (int tickIndex = 0; tickIndex < latestTick.prices
						.size(); tickIndex++) {
					timeList.add(latestTick.prices.get(tickIndex));
				}
			}
			if (latestTick.volumeTexts != null) {
				if (volumeTextList == null) {
					volumeTextList = new ArrayList<String>();
					displayVolumeTextList = new ArrayList<String>();
				}
				for (int tickIndex = 0; tickIndex < latestTick.volumeTexts
						.size(); tickIndex++) {
					volumeTextList.add(latestTick.volumeTexts.get(tickIndex));
				}
			}
			if (latestTick.priceValues != null) {
				if (priceList == null) {
					priceList = new ArrayList<Double>();
					displayPriceList = new ArrayList<Double>();
				}
				for (int tickIndex = 0; tickIndex < latestTick.priceValues
						.size(); tickIndex++) {
					priceList.add(Double.parseDouble(latestTick.priceValues
							.get(tickIndex)));
				}
			}
			if (latestTick.volumeValues != null) {
				if (volumeList == null) {
					volumeList = new ArrayList<Long>();
					displayVolumeList = new ArrayList<Long>();
				}
				for (int tickIndex = 0; tickIndex < latestTick.volumeValues
						.size(); tickIndex++) {
					volumeList.add(Long.parseLong(latestTick.volumeValues
							.get(tickIndex)));
				}
			}
			// The maximum comes from the tick's peakVolume, not from scanning volumeList.
			maxVolume = latestTick.peakVolume;
		}
	}
	
	/**
	 * Binds the display lists row by row. It reports no rows until setStockItem has given it an
	 * item.
	 */
	private class TickAdapter extends BaseAdapter{
		
		private LayoutInflater inflater = null;
		private Activity activity = null;
		private int dealWidth;
		private int statusWidth;
		private int volumeWidth;
		private STKItem stkItem;
		
		private GestureDetector gestureDetector = null;
		
		public TickAdapter(Activity activity){
			this.activity = activity;
			inflater = LayoutInflater.from(activity);
			// The three widths split 31.5% of the screen width, less a scaled 10, into ninths: 2
			// for the deal and volume texts, 1 for status and 4 for the bar. A 2000-pixel screen
			// with a scaled 10 of 30 leaves 600, which gives 133, 66 and 266 pixels.
			dealWidth = (int)((ViewUtil.getScreenWidth(activity) * 315 / 1000 - ViewUtil.getScaledSize(activity, 10))* 2 / 9) ;
			statusWidth = (int)((ViewUtil.getScreenWidth(activity) * 315 / 1000 - ViewUtil.getScaledSize(activity, 10)) / 9);
			volumeWidth = (int)((ViewUtil.getScreenWidth(activity) * 315 / 1000 - ViewUtil.getScaledSize(activity, 10)) * 4 / 9);
		}
		
		public void setStockItem(STKItem item){
			stkItem = item;
		}
		
		@Override
		public int getCount(){
			if(stkItem == null){
				return 0;
			}
			// The row count follows the display window, not the full lists.
			return (displayTimeList == null) ? 0 : displayTimeList.size();
		}
		@Override
		public Object getItem(int position){
			return position;
		}
		@Override
		public long getItemId(int id){
			return id;
		}

		class ViewHolder{		
			private LinearLayout mainLayout;
			private DratetoTextView dealText;
			
			private DratetoTextView statusText;
			
			private FrameLayout progressFrame;
			private ProgressBar volumeBar;
			
			private LinearLayout singleVolumeLayout;
			private FinanceTickView volumeText;
			private FinanceTickView combineVolumeText;
		}
		
		/**
		 * A new row view is inflated (the v3 layout in build 3), sized from rowHeight and the
		 * column widths, and cached in a ViewHolder tag; recycled views skip this. Every bind then
		 * sets the price text and colour, the bar and both volume texts from the display lists at
		 * the same position, so those lists must be at least position+1 long.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			
			ViewHolder viewHolder;
			if(convertView == null){
				
				if(GlobalConfig.buildNumber == 3){
					convertView = inflater.inflate(R.layout.minute_price_list_item_v3, parent, false);	
				}else{
				   convertView = inflater.inflate(R.layout.minute_price_list_item, parent, false);
				}
				viewHolder = new ViewHolder();
				
				// Set main layout
				viewHolder.mainLayout = (LinearLayout)convertView.findViewById(R.id.
						minute_price_main);
				// Fixes every row to rowHeight, whatever height the layout file gives.
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						rowHeight);
				viewHolder.mainLayout.setLayoutParams(params);
				
				// Set deal text
				viewHolder.dealText = (DratetoTextView)convertView.findViewById(
						R.id.minute_price_dealText);
				
				
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
						dealWidth, rowHeight);
				viewHolder.dealText.setLayoutParams(params2);
				viewHolder.dealText.setTextMargin(0);
				viewHolder.dealText.setGravity(Gravity.RIGHT);
				viewHolder.dealText.setTextSize(ViewUtil.getScaledSize(activity, 12));
				
				// Set status text
				viewHolder.statusText = (DratetoTextView)convertView.findViewById(
						R.id.minute_price_statusText);
				
				
				LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
						statusWidth, rowHeight);
				viewHolder.statusText.setLayoutParams(params3);
				viewHolder.statusText.setTextMargin(0);
				viewHolder.statusText.setGravity(Gravity.CENTER);
				viewHolder.statusText.setTextSize(ViewUtil.getScaledSize(activity, 12));
				
				// Set progress frame
				viewHolder.progressFrame = (FrameLayout)convertView.findViewById(
						R.id.progressBarLayout);
			
				LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
						volumeWidth, rowHeight - 2);
				viewHolder.progressFrame.setLayoutParams(params4);
				
				// Set progress bar
				viewHolder.volumeBar = (ProgressBar)convertView.findViewById(
						R.id.volumeProgressBar);
				
				FrameLayout.LayoutParams params5 = new FrameLayout.LayoutParams(
						volumeWidth, rowHeight - 2);
				viewHolder.volumeBar.setLayoutParams(params5);
				
				viewHolder.singleVolumeLayout = (LinearLayout)convertView.findViewById(
                        R.id.singleVolumeLayout);           
				FrameLayout.LayoutParams params6 = new FrameLayout.LayoutParams(
						volumeWidth, rowHeight - 2);
				viewHolder.singleVolumeLayout.setLayoutParams(params6);           
				
				viewHolder.combineVolumeText = (FinanceTickView)convertView.findViewById(
		                  R.id.minute_price_combine_volumeText);
		        viewHolder.combineVolumeText.setColumnKey("COMBINE_VOLUME");
		              
		        viewHolder.combineVolumeText.setGravity(Gravity.LEFT);
		        viewHolder.combineVolumeText.setTextSize(ViewUtil.getScaledSize(activity, 12));
				
				// Set volume bar text
				viewHolder.volumeText = (FinanceTickView)convertView.findViewById(
						R.id.minute_price_volumeText);
				
				
				LinearLayout.LayoutParams params7 = new LinearLayout.LayoutParams(
						dealWidth, rowHeight);
				viewHolder.volumeText.setLayoutParams(params7);
				viewHolder.volumeText.setColumnKey("SIMPLE_VOLUME");
				
				viewHolder.volumeText.setGravity(Gravity.RIGHT);
				viewHolder.volumeText.setTextSize(ViewUtil.getScaledSize(activity, 12));
				setVolumeColor(viewHolder.volumeText);
				
				convertView.setTag(viewHolder);
			}
			else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			// Both volume views get the adapter's item on every bind, because a recycled view may
			// last have shown another item.
			viewHolder.volumeText.setSTKItem(stkItem);
			viewHolder.combineVolumeText.setSTKItem(stkItem);
                viewHolder.dealText.setText(PriceFormatUtils.formatPrice(stkItem.marketType,
                    displayTimeList.get(position)));
			setPriceColor(stkItem, position, viewHolder.dealText);
			viewHolder.dealText.invalidate();
			
			onStatusBound(position, viewHolder.statusText, statusWidth);
			
			// The maximum is maxVolume truncated to int, so each bar fills in proportion to the
			// largest row: with maxVolume 400, a row of 100 shows a quarter bar. Integer.parseInt
			// throws if a row volume goes past the int range.
			viewHolder.volumeBar.setMax((int)maxVolume);
			viewHolder.volumeBar.setProgress(Integer.parseInt(Long.toString(
					displayVolumeList.get(position))));
			onBarBound(position, viewHolder.volumeBar);
			
			// This local shadows the field and holds the adapter item's last deal price, with 0 if
			// it does not parse. Only the row whose price equals it exactly gets the combined
			// volume and the deal label; other rows clear the combined text.
			double referencePrice;
			try{
				referencePrice = Double.parseDouble(stkItem.deal);
			}catch(Exception e){
				e.printStackTrace();
				referencePrice = 0;
			}	
			if(displayPriceList.get(position) - referencePrice == 0){
				viewHolder.combineVolumeText.setText(String.valueOf((long)combineVolume));
				viewHolder.statusText.setText(textProperties.getProperty("DEAL_VOL_DEAL_NAME", "現"));
				viewHolder.statusText.setTextColor(Color.WHITE);
                viewHolder.statusText.invalidate();
			}else{
			   viewHolder.combineVolumeText.setText(null);
			}
			viewHolder.volumeText.setText(displayVolumeTextList.get(position));
	
			viewHolder.volumeText.setTextColor(ColorUtil.getColor(ThemeColors.VOLUME_TEXT));
			viewHolder.volumeText.invalidate();
			viewHolder.combineVolumeText.invalidate();
			
					
			// One detector per adapter is shared by all rows, so a double tap on a row reaches
			// DoubleTapListener just as on the list itself.
			if(gestureDetector == null){
				gestureDetector = new GestureDetector(activity, new DoubleTapListener());
			}
		
			convertView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			});
			
			return convertView;
		}
	}

	/**
	 * Bubble-sorts the full lists in place by sortType (0 price down, 1 price up, 2 volume down, 3
	 * volume up), moving all four lists together through swapEntries, then rebuilds the window.
	 * Only pairs that are strictly out of order are swapped, so equal keys keep their order.
	 * Prices 10, 12, 11 with sortType 0 become 12, 10, 11 after the first pass and 12, 11, 10
	 * after the second.
	 */
	protected void sortAll(){
		
		//	確保資料都已成功拿到
		if(priceList == null || volumeList == null){
			return;
		}
		
		if(sortType == 0 || sortType == 1){
			for(int i=0;i < priceList.size()-1;i++){
				for(int j=0;j < priceList.size()-i-1;j++){
					if(sortType == 0 && priceList.get(j+1) > priceList.get(j)){
						swapEntries(j);
					}
					else if(sortType == 1 && priceList.get(j+1) < priceList.get(j)){
						swapEntries(j);
					}
				}
			}
		} 
		else{
			for(int i=0;i < volumeList.size()-1;i++){
				for(int j=0;j < volumeList.size()-i-1;j++){
					if(sortType == 2 && volumeList.get(j+1) > volumeList.get(j)){
						swapEntries(j);
					}
					else if(sortType == 3 && volumeList.get(j+1) < volumeList.get(j)){
						swapEntries(j);
					}
				}
			}
		}
		buildDisplayList();
	}
	
	/**
	 * A market "06" volume is multiplied by volumeUnit, or by 1000 when it is null, and truncated
	 * to int, so "1.5" with no unit gives 1500. Other markets need an integer string or
	 * Long.parseLong throws.
	 */
	private static long scaledVolume(STKItem item, String volume) {
		return item.marketType.equals("06")
				? (int)(Double.parseDouble(volume) * ((item.volumeUnit == null) ? 1000 : Integer.parseInt(item.volumeUnit)))
				: Long.parseLong(volume);
	}

	/**
	 * Flips sortKey between "D" and "d" without changing sortType, so the local re-sort keeps its
	 * order and the new key is used by the next deal query. The state kept for saving takes the
	 * new key.
	 */
	protected void toggleSortOrder(){
		tmpSort = sortType;
		sortKey = "D".equals(sortKey) ? "d" : "D";
		sortTypeName = sortKey;
		sortAll();
		tickAdapter.setStockItem(currentItem);
		// runOnUiThread runs the notification at once when called on the UI thread and posts it
		// otherwise.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				tickAdapter.notifyDataSetChanged();		
			}
		});
	}
	
	/**
	 * Does nothing until onCreateView has created both the list and the adapter.
	 */
	protected void refreshAdapter(){
		if(listView == null)return;
		if(tickAdapter == null)return;
		if(tickAdapter != null){
			sortAll();
			tickAdapter.setStockItem(currentItem);
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					tickAdapter.notifyDataSetChanged();		
				}
			});
		}
	}
	
	/**
	 * Swaps rows index and index+1 in all four full lists; callers keep index+1 within bounds.
	 */
	protected void swapEntries(int index){
		
		String sTmp = timeList.get(index + 1);
		timeList.set(index + 1, timeList.get(index));
		timeList.set(index, sTmp);

		sTmp = volumeTextList.get(index + 1);
		volumeTextList.set(index + 1, volumeTextList.get(index));
		volumeTextList.set(index, sTmp);
		
		Double dTmp = priceList.get(index + 1);
		priceList.set(index + 1, priceList.get(index));
		priceList.set(index, dTmp);
		
		Long lTmp = volumeList.get(index + 1);
		volumeList.set(index + 1, volumeList.get(index));
		volumeList.set(index, lTmp);
	}
	
	/**
	 * The display-list twin of swapEntries, used only while sorting the window.
	 */
	protected void swapDisplayEntries(int index){
		
		String sTmp = displayTimeList.get(index + 1);
		displayTimeList.set(index + 1, displayTimeList.get(index));
		displayTimeList.set(index, sTmp);

		sTmp = displayVolumeTextList.get(index + 1);
		displayVolumeTextList.set(index + 1, displayVolumeTextList.get(index));
		displayVolumeTextList.set(index, sTmp);
		
		Double dTmp = displayPriceList.get(index + 1);
		displayPriceList.set(index + 1, displayPriceList.get(index));
		displayPriceList.set(index, dTmp);
		
		Long lTmp = displayVolumeList.get(index + 1);
		displayVolumeList.set(index + 1, displayVolumeList.get(index));
		displayVolumeList.set(index, lTmp);
	}
	
	/**
	 * Sets stopped, so pushes are ignored until reset, and shows only the error panel. The first
	 * child of errorLayout must be a TextView. Its text depends on the key: the item's error
	 * message, an unsupported-function text, a timeout text, a no-data text, or the key followed
	 * by an extra title. Failures while filling the text are printed and swallowed.
	 */
	private void showStatus(String status){
	    stopped = true;
	    mainLayout.setVisibility(View.GONE);
		progressLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
		try{
			TextView english = (TextView)errorLayout.getChildAt(0);
			
			// String concatenation turns a null status into the literal text null here.
			if(status == null){
				ViewUtil.setupTextEntry(english, status +
						textProperties.getProperty("DEAL_VOL_EXTRA_TITLE"), (int)ViewUtil.getScreenWidth(activity),
						 ViewUtil.getScaledSize(activity, 12), Color.WHITE);
			}
			else if(status.equals("ERROR")){
			    ViewUtil.setupTextEntry(english, currentItem.errorMessage +
                        textProperties.getProperty("DEAL_VOL_EXTRA_TITLE"), (int)ViewUtil.getScreenWidth(activity),
                         ViewUtil.getScaledSize(activity, 12), Color.WHITE);
			}
			else if(status.equals("05")){
				 ViewUtil.setupTextEntry(english, textProperties.getProperty("DEAL_VOL_NO_SUPPORT_PRODUCT_FUNCTION", ""), 
				 (int)ViewUtil.getScreenWidth(activity),  ViewUtil.getScaledSize(activity, 12), Color.WHITE);
			}
			else if(status.equals("09")){
			     ViewUtil.setupTextEntry(english, textProperties.getProperty("DEAL_VOL_NO_SUPPORT_PRODUCT_FUNCTION", ""), 
			     (int)ViewUtil.getScreenWidth(activity),  ViewUtil.getScaledSize(activity, 12), Color.WHITE);
		    }
			else if(status.equals("11") || status.equals("12") || status.equals("13")){
			     ViewUtil.setupTextEntry(english, textProperties.getProperty("DEAL_VOL_NO_SUPPORT_PRODUCT_FUNCTION", ""), 
			     (int)ViewUtil.getScreenWidth(activity),  ViewUtil.getScaledSize(activity, 12), Color.WHITE);
			}
			else if(status.equals("HANDLER_CALLBACK_TIMEOUT")){
			     ViewUtil.setupTextEntry(english, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", ""), 
			     (int)ViewUtil.getScreenWidth(activity),  ViewUtil.getScaledSize(activity, 12), Color.WHITE);
			}
			else if(status.equals("QUERY_DEAL_NO_DATA")){
				// Reached when the deal query returned no rows. The no-data text is used when
				// function 100054 is supported for this product and market, and the unsupported
				// text otherwise.
				String message;
				if(PropertyLoader.isFunctionSupported(activity, currentItem.productType, currentItem.marketType, "100054"))
				{
					message = textProperties.getProperty("DEAL_VOL_NO_DATA", "");
				}
				else 
				{
					message = textProperties.getProperty("DEAL_VOL_NO_SUPPORT_PRODUCT_FUNCTION", "");
				}
				 ViewUtil.setupTextEntry(english, message, (int)ViewUtil.getScreenWidth(activity), 
				 ViewUtil.getScaledSize(activity, 12), Color.WHITE);
		    }
			else if(status.equals("HANDLER_CALLBACK_PETER_CODE_ERROR")){
			    // This key puts a line break between the key and the title; the fallback branch
			    // below joins them directly.
			    ViewUtil.setupTextEntry(english, status + "\n"+
                        textProperties.getProperty("DEAL_VOL_EXTRA_TITLE"), (int)ViewUtil.getScreenWidth(activity),
                         ViewUtil.getScaledSize(activity, 12), Color.WHITE);
			}
			else{
			     ViewUtil.setupTextEntry(english, status +
                            textProperties.getProperty("DEAL_VOL_EXTRA_TITLE"), (int)ViewUtil.getScreenWidth(activity),
                             ViewUtil.getScaledSize(activity, 12), Color.WHITE);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Appends one price level to the full lists. It skips a row whose price is null or was marked
	 * "NO" by mergeTickData because that price already had a row. The lists are copied into new
	 * ArrayLists first, so other holders of the old list objects keep the old contents. Column 0
	 * is the price string and column 1 the raw volume, scaled for market "06".
	 */
	protected void addTickRow(String tickString[][],int index){
		if(tickString[index][0] == null) return;
		if(tickString[index][0].equals("NO")) return;
		
		ArrayList<String> timeList2 = timeList;
		ArrayList<String> volumeTextList2 = volumeTextList;
		ArrayList<Double> priceList2 = priceList;
		ArrayList<Long> volumeList2 = volumeList;
		
		// Each copy is sized for one more row than it holds, so the append below needs no growth.
		timeList = new ArrayList<String>(volumeList2.size() + 1);
		volumeTextList = new ArrayList<String>(volumeList2.size() + 1);
		priceList = new ArrayList<Double>(volumeList2.size() + 1);
		volumeList = new ArrayList<Long>(volumeList2.size() + 1);
		
		timeList.addAll(timeList2);
		volumeTextList.addAll(volumeTextList2);
		priceList.addAll(priceList2);
		volumeList.addAll(volumeList2);
		
		// Market "06" volumes are scaled, as scaledVolume describes.
		String volumeText = String.valueOf(scaledVolume(currentItem, tickString[index][1]));
		// _index is the length before the copy, so the new row lands right after the copied rows.
		int _index= timeList2.size();
		if(timeList.size() <= _index)
		{
			timeList.add(PriceFormatUtils.formatPrice(currentItem.marketType,tickString[index][0]));
			volumeTextList.add(PriceFormatUtils.formatVolume(activity, currentItem.marketType,volumeText));
		}
		else
		{
			timeList.set(_index, PriceFormatUtils.formatPrice(currentItem.marketType,tickString[index][0]));
			volumeTextList.set(_index, PriceFormatUtils.formatVolume(activity, currentItem.marketType,volumeText));
		}
		
		if(priceList.size() <= _index)
		{
			// priceList keeps the parsed price. volumeText parses back as a long because
			// scaledVolume returned a whole number.
			priceList.add(Double.parseDouble(tickString[index][0]));
			volumeList.add(Long.parseLong(volumeText));
		}
		else
		{
			priceList.set(_index, Double.parseDouble(tickString[index][0]));
			volumeList.set(_index, Long.parseLong(volumeText));

		}
		
	}
   
	/**
	 * Rebuilds the display lists as a window of the full rows centred on the row whose price
	 * equals currentItem.deal, then sorts that window by sortType. The window holds 13 rows when
	 * AppState.showMoreRows is set, otherwise 5.
	 */
	private void buildDisplayList(){
		displayTimeList.clear();
		displayVolumeTextList.clear();
		displayPriceList.clear();
		displayVolumeList.clear();
		
		double referencePrice = 0;
		if(currentItem!=null)
		{
		  try{
				referencePrice = Double.parseDouble(currentItem.deal);
			}catch(Exception e){
				e.printStackTrace();
			}	
		}
		// The last row whose price equals the deal price exactly wins. With no match the index
		// stays 0, and the first rows are shown.
		int referencePriceIndex = 0;
		for(int i=0; i < priceList.size(); i++){
			if((double)priceList.get(i) - referencePrice == 0.0){	
				referencePriceIndex = i;
			}
		}

		// The window holds 13 rows when AppState.showMoreRows is set and 5 otherwise. With fewer
		// rows than that, all rows are copied in order.
		if(AppState.showMoreRows){
			if(priceList.size() < 13){
				for(int loop = 0; loop < priceList.size(); loop++){
					displayTimeList.add(timeList.get(loop));
					displayVolumeTextList.add(volumeTextList.get(loop));
					displayPriceList.add(priceList.get(loop));
					displayVolumeList.add(volumeList.get(loop));
				}
			}else if(referencePriceIndex >= 6){
				if(priceList.size() - (referencePriceIndex+1) < 13){
					for(int loop = priceList.size() - 1; loop > priceList.size() - 14; loop--){
						displayTimeList.add(timeList.get(loop));
						displayVolumeTextList.add(volumeTextList.get(loop));
						displayPriceList.add(priceList.get(loop));
						displayVolumeList.add(volumeList.get(loop));
					}
				}else{
					for(int loop = referencePriceIndex - 6; loop <= referencePriceIndex + 6; loop++){
						displayTimeList.add(timeList.get(loop));
						displayVolumeTextList.add(volumeTextList.get(loop));
						displayPriceList.add(priceList.get(loop));
						displayVolumeList.add(volumeList.get(loop));
					}
				}
			}else{
				for(int loop = 0; loop < 13; loop++){
					displayTimeList.add(timeList.get(loop));
					displayVolumeTextList.add(volumeTextList.get(loop));
					displayPriceList.add(priceList.get(loop));
					displayVolumeList.add(volumeList.get(loop));
				}
			}
		}else{
			// The five-row window follows the same rule. With 12 rows and the deal at 4, 7 rows
			// follow, so rows 2 to 6 are taken. With 6 rows and the deal at 3, 2 rows follow, so
			// rows 5 down to 1 are taken.
			if(priceList.size() < 5){
				for(int loop = 0; loop < priceList.size(); loop++){
					displayTimeList.add(timeList.get(loop));
					displayVolumeTextList.add(volumeTextList.get(loop));
					displayPriceList.add(priceList.get(loop));
					displayVolumeList.add(volumeList.get(loop));
				}
			}else if(referencePriceIndex >= 2){
				if(priceList.size() - (referencePriceIndex+1) < 5){
					for(int loop = priceList.size() - 1; loop > priceList.size() - 6; loop--){
						displayTimeList.add(timeList.get(loop));
						displayVolumeTextList.add(volumeTextList.get(loop));
						displayPriceList.add(priceList.get(loop));
						displayVolumeList.add(volumeList.get(loop));
					}
				}else{
					for(int loop = referencePriceIndex - 2; loop <= referencePriceIndex + 2; loop++){
						displayTimeList.add(timeList.get(loop));
						displayVolumeTextList.add(volumeTextList.get(loop));
						displayPriceList.add(priceList.get(loop));
						displayVolumeList.add(volumeList.get(loop));
					}
				}
			}else{
				for(int loop = 0; loop < 5; loop++){
					displayTimeList.add(timeList.get(loop));
					displayVolumeTextList.add(volumeTextList.get(loop));
					displayPriceList.add(priceList.get(loop));
					displayVolumeList.add(volumeList.get(loop));
				}
			}
		}
		
		// The window is sorted by the same rules as sortAll, so the reversed tails taken above
		// also end up in sortType order.
		if(sortType == 0 || sortType == 1){
			for(int i=0;i < displayPriceList.size()-1;i++){
				for(int j=0;j < displayPriceList.size()-i-1;j++){
					if(sortType == 0 && displayPriceList.get(j+1) > displayPriceList.get(j)){
						swapDisplayEntries(j);
					}
					else if(sortType == 1 && displayPriceList.get(j+1) < displayPriceList.get(j)){
						swapDisplayEntries(j);
					}
				}
			}
		}
		else{
			for(int i=0;i < displayVolumeList.size()-1;i++){
				for(int j=0;j < displayVolumeList.size()-i-1;j++){
					if(sortType == 2 && displayVolumeList.get(j+1) > displayVolumeList.get(j)){
						swapDisplayEntries(j);
					}
					else if(sortType == 3 && displayVolumeList.get(j+1) < displayVolumeList.get(j)){
						swapDisplayEntries(j);
					}
				}
			}
		}    
	}
	
	/**
	 * Asks for ticks on the request topic with arguments 0 and 100. A good reply replaces
	 * pendingTick and merges it. A nonzero code shows both codes as an error, and a timeout shows
	 * the timeout text. A failed publish toasts the error and shows the list.
	 */
	private void requestTick(){
		PublishTelegram publishTelegram = PublishTelegram.getInstance();
		String topic = publishTelegram.getTopic(currentItem.code, true);
		tickRequestId = publishTelegram.publish(topic, RequestBuilder.getInstance().buildTickQuery("GETTICK", currentItem.marketType, currentItem.code, 0, 100), new TelegramCallback() {
			
			@Override
			public void onResponse(TelegramResponse response) {
				// Replies to an earlier request, or any reply after reset set the id to -999, fail
				// this check and are dropped.
				if(response.requestId == tickRequestId){
					
				   if(response.peterCode == 0 && response.gatewayCode == 0){
					   TickData resultTickData = new TickData();
					   TickData tickData = ParserTelegram.parseTick(PropertyLoader.readString(response.data), false);
					   if(tickData != null){
						   pendingTick = tickData; mergeTickData();
						   }
					   } 
				   else{
					   String msg = String.format("gatewayCode=%s\npeterCode=%s", Integer.toString(response.gatewayCode), Integer.toString(response.peterCode));
					   
					   Message message = new Message();
					   message.what = 8;
					   message.obj = msg;
					   uiHandler.sendMessage(message);
				   }
				}
			}
			
			@Override
			public void onPublishTimeout() {
				Message message = new Message();
				message.what = 8;
				message.obj = "HANDLER_CALLBACK_TIMEOUT";
				uiHandler.sendMessage(message);
			}
		});
		// A negative id means nothing was sent. The base class's text for that id is toasted and
		// the list panel is shown.
		if(tickRequestId < 0){
			ToastUtil.show(activity, getErrorMessage(tickRequestId));
			Message message = new Message();
		    message.what = 0;
		    uiHandler.sendMessage(message);
		}
	}
	
	/**
	 * Shows progress, then asks for the deal table with the current sortKey. A reply with rows
	 * fills the full lists through latestTick. If the item carries no deal list, a tick query
	 * follows; otherwise that list is merged right away. Either way mergeTickData posts message 7
	 * once it has ticks.
	 */
	protected void requestDeal(){
		Message message = new Message();
        message.what = 1;
        uiHandler.sendMessage(message);
		// A missing item shows the error panel with a null key. An item without a code or market
		// type sends nothing and leaves the progress panel up.
		if(currentItem == null){
			showStatus(null);
		}else if(currentItem.code != null && currentItem.marketType != null){
		PublishTelegram publishTelegram = PublishTelegram.getInstance();
		String topic = publishTelegram.getTopic(currentItem.code, true);
		dealRequestId = publishTelegram.publish(topic, RequestBuilder.getInstance().buildDealQuery(currentItem.code, currentItem.marketType, sortKey), new TelegramCallback() {
			
			@Override
			public void onResponse(TelegramResponse response) {
				if(response.requestId == dealRequestId){
					if(response.gatewayCode == 0 && response.peterCode == 0){
							TickData resultTickData = new TickData();
							TickData tickData = ParserTelegram.parseDeal(PropertyLoader.readString(response.data));
							// A reply that does not parse, or that has no rows, shows the no-data
							// status through message 8.
							if(tickData != null && tickData.count > 0){
								latestTick = tickData; loadTickData();
								if((currentItem == null) || (currentItem.dealList == null)){
									Message message = new Message();
								    message.what = 1;
									uiHandler.sendMessage(message);
									requestTick();
								}else{
									pendingTick.ticks = currentItem.dealList; mergeTickData();
								}
							}else{
								Message message = new Message();
							    message.what = 8;
								message.obj = "QUERY_DEAL_NO_DATA";
								uiHandler.sendMessage(message);
							}
						   } else{
							   String msg = String.format("gatewayCode=%s\npeterCode=%s", Integer.toString(response.gatewayCode), Integer.toString(response.peterCode));
							   Message message = new Message();
							   message.what = 8;
							   message.obj = msg;
							   uiHandler.sendMessage(message);
						   }
				}
			}
			
			@Override
			public void onPublishTimeout() {
				Message message = new Message();
				message.what = 8;
				message.obj = "HANDLER_CALLBACK_TIMEOUT";
				uiHandler.sendMessage(message);
			}
		});
		// As in requestTick, a failed publish toasts the error and shows the list panel.
		if(dealRequestId < 0){
			ToastUtil.show(activity, getErrorMessage(dealRequestId));
            Message message1 = new Message();
            message1.what = 0;
            uiHandler.sendMessage(message1);
		}
		}
	}
	
	/**
	 * Replaces currentItem with the first parsed quote. The standalone view also subscribes to the
	 * push topic and registers telegramListener. prevTotalVolume keeps the volume from before this
	 * quote.
	 */
	protected void requestLatest(){

		// Uses currentItem.code, so the item must already be set; loadData returns early when it
		// is null.
		PublishTelegram publishTelegram = PublishTelegram.getInstance();
		String topic = publishTelegram.getTopic(currentItem.code, true);
		latestRequestId = publishTelegram.publish(topic, RequestBuilder.getInstance().buildQuoteQuery(currentItem.code), new TelegramCallback() {
			
			@Override
			public void onResponse(TelegramResponse response) {
				if(response.requestId == latestRequestId){
					switch (response.gatewayCode) {
			           case 0:
			        	   switch (response.peterCode) {
			                case 0:
					           // Only the first parsed item is used. A null item skips the deal
					           // query, but message 0 still follows.
					           STKItem item = ParserTelegram.parseStockList(ParserTelegram.ParserType.QUERY, PropertyLoader.readString(response.data)).items.get(0);
					           if(item != null){
					           
					                 currentItem = item;
							         parseStockFields();
							         if(!composite){
							            PublishTelegram publishTelegram = PublishTelegram.getInstance();
							            publishTelegram.subscribe(
							                     publishTelegram.getTopic(currentItem.code, false),
	                        				           currentItem.code);
							            if(!PushManager.getInstance().containsListener(telegramListener)){
							               PushManager.getInstance().addListener(telegramListener);
							            }  
							         }
							         prevTotalVolume = totalVolume;
							         if(currentItem != null && currentItem.accumulatedVolume != null)
							            totalVolume = scaledVolume(currentItem, currentItem.accumulatedVolume);
							         // With the quote in hand, the deals are asked as in the composite view.
							         requestDeal();
					           }
					  		   break;
			                default:
				               String msg = String.format("gatewayCode=%s\npeterCode=%s", Integer.toString(response.gatewayCode), Integer.toString(response.peterCode));

				               Message message = new Message();
					           message.what = 8;
					           message.obj = msg;
					           uiHandler.sendMessage(message);
					           break;
			                }
					        break;
			           default:
				          String msg = String.format("gatewayCode=%s\npeterCode=%s", Integer.toString(response.gatewayCode), Integer.toString(response.peterCode));
						  
				          Message message = new Message();
				          message.what = 8;
				          message.obj = msg;
				          uiHandler.sendMessage(message);
				          break;
			        }
		  	    	
		  	    	// Message 0 follows every reply whose id matches, whether it succeeded or
		  	    	// failed.
		  	    	Message message = new Message();
		  			message.what = 0;
		  	    	uiHandler.sendMessage(message);
				}
			}
			
			@Override
			public void onPublishTimeout() {
				Message message = new Message();
				message.what = 8;
				message.obj = "HANDLER_CALLBACK_TIMEOUT";
				uiHandler.sendMessage(message);
			}
		});
		if(latestRequestId < 0){
			ToastUtil.show(activity, getErrorMessage(latestRequestId));

			Message message = new Message();
		    message.what = 0;
		    uiHandler.sendMessage(message);
		}
	}
	
	/**
	 * These keys match the ones onCreate reads back on restore.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("tmpSort", tmpSort);
		outState.putString("tmpSortType", sortTypeName);
		outState.putInt("scrollPos", scrollPos);
		outState.putInt("scrollTop", scrollTop);	
	}

	/**
	 * Folds newly arrived ticks into the full lists. Ticks are read from the front while their
	 * index-4 value exceeds totalVolume, so the newest must come first, and the first tick at or
	 * below it ends the scan. Each new tick's volume is added to the row with the same price or
	 * becomes a new row. totalVolume moves to the item's accumulated volume, combineVolume to the
	 * sum of new volumes, and maxVolume grows to the largest row.
	 */
	protected void mergeTickData() {

	   if(pendingTick == null) return;
	   if(pendingTick.ticks == null) return;
	   int tickCount = pendingTick.ticks.size();
	   int matchIndex = 0;
	   
	   //	we're gonna get only new coming tick's information, 
	   //  by comparing totalVolume with any tickData's volume on the tickList one by one
	   for(int index = 0; index < tickCount; index++){
		   // Index 4 must hold an integer string. With totalVolume 500 and values 530, 510, 500
		   // and 480, the scan stops at the third tick, so two ticks are new.
		   if(Long.parseLong(pendingTick.ticks.get(index)[4]) > totalVolume){
			   matchIndex++;
		   }else{
			   break;
		   }
	   }
	   
	   if(matchIndex > 0){
		   String tickTime = PriceFormatUtils.formatPrice(currentItem.marketType,
 				currentItem.deal);
 	   	   //	指定這一批逐筆資料最後累積的成交量了多少
 		   double tickDealSum = 0;
 		   // Column 0 holds the formatted price and column 1 the raw volume text from index 6.
 		   String[][] tagTickString = new String[matchIndex][2];
 		   for(int i=0; i<matchIndex; i++){
 			  tagTickString[i][0] = PriceFormatUtils.formatPrice(currentItem.marketType, pendingTick.ticks.get(i)[3]);
 			  tagTickString[i][1] = pendingTick.ticks.get(i)[6];
 			 // A volume of "NO" ends the merge here, before any list changes and without sending
 			 // message 7.
 			 if(tagTickString[i][1].equals("NO")) return;
 			  tickDealSum += Double.parseDouble(tagTickString[i][1]);
 		   }
 		   int totalVolumeFix;
    	   // Unlike parseStockFields, this reads volumeUnit for market "06": "2.5" with unit 100
    	   // gives 250, and with no unit gives 2500.
    	   if(currentItem.marketType.equals("06"))
            {
    		   int volume = 1000;
    		   if(currentItem.volumeUnit!=null)
    		   {
    		           volume = Integer.parseInt(currentItem.volumeUnit);  
    		   }
    		   totalVolumeFix = (int)(Double.parseDouble(currentItem.accumulatedVolume)*volume);		 
    	   }
    	   else
    		totalVolumeFix = Integer.parseInt(currentItem.accumulatedVolume);
 		   
 		   totalVolume = totalVolumeFix;
 		   String singleVolume = currentItem.singleVolume;

 		   // Two new ticks with volumes "10" and "20" make this 30, which getView shows on the
 		   // deal-price row.
 		   combineVolume = (double)tickDealSum;
		   
		   //	不是第一次拿取逐筆資料，代表目前已有逐筆資料
		   if(timeList != null){
			   int start = 0, end = tagTickString.length;
			   for(int index = start; index < end; index++){
				   int listSize = timeList.size();
				   int timeIndex = 0;
				   while(timeIndex<listSize){
					   if(Double.parseDouble(tagTickString[index][0])
							   == Double.parseDouble(timeList.get(timeIndex))){
						   
						   // Market "06" is scaled by volumeUnit, or by 1000 without one, and
						   // truncated to int; other markets must hold an integer string.
						   long addVolume = (currentItem.marketType.equals("06"))?(int)(Double.parseDouble(tagTickString[index][1]) * ((currentItem.volumeUnit == null)?1000 : Integer.parseInt(currentItem.volumeUnit))) : Integer.parseInt(tagTickString[index][1]);
						   if(timeIndex<= (volumeList.size() - 1)){
						      volumeList.set(timeIndex, (volumeList.get(timeIndex) + addVolume));
						      volumeTextList.set(timeIndex, 
								(currentItem.marketType.equals("06"))?PriceFormatUtils.formatVolume(activity, currentItem.marketType,
									Long.toString(volumeList.get(timeIndex))):
									PriceFormatUtils.formatVolume(activity, currentItem.marketType,
											Long.toString(volumeList.get(timeIndex))));
						   }else{
						      volumeList.add(volumeList.get(timeIndex) + addVolume);
						      volumeTextList.add(
							     (currentItem.marketType.equals("06"))?PriceFormatUtils.formatVolume(activity, currentItem.marketType,
									Long.toString(volumeList.get(timeIndex))):
									PriceFormatUtils.formatVolume(activity, currentItem.marketType,
											Long.toString(volumeList.get(timeIndex))));
						   }
						   tagTickString[index][0] = "NO";
						   break;
					   }
					   else{
						   timeIndex++;
					   }
				   }
				   addTickRow(tagTickString,index);
			   }
		   }else{

			   timeList = new ArrayList<String>();
			   volumeTextList = new ArrayList<String>();
			   priceList = new ArrayList<Double>();
			   volumeList = new ArrayList<Long>();
			   displayTimeList = new ArrayList<String>();
			   displayVolumeTextList = new ArrayList<String>();
			   displayPriceList = new ArrayList<Double>();
			   displayVolumeList = new ArrayList<Long>();
			   timeList.add(PriceFormatUtils.formatPrice(currentItem.marketType, tagTickString[0][0]));
			   volumeTextList.add(PriceFormatUtils.formatVolume(activity, currentItem.marketType,tagTickString[0][1]));
			   priceList.add(Double.parseDouble(tagTickString[0][0]));
			   volumeList.add(Long.parseLong(tagTickString[0][1]));
			   buildDisplayList();
			   int tickLength = tagTickString.length;
			   for(int index = 1; index < tickLength; index++) {
				   addTickRow(tagTickString,index);
			   }
		   }
		   
		   // maxVolume only grows here; only loadTickData sets it back down.
		   for(int index = 0; index < volumeList.size(); index++){
			   if(maxVolume < volumeList.get(index)){
				   maxVolume = volumeList.get(index);
			   }
		   }
	   }
	   
	   // Message 7 is posted even when no tick was new, so every merge that gets this far sorts
	   // and redraws the list.
	   uiHandler.sendEmptyMessage(7);
   }
}
