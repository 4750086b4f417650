/*
 * Shows detail pages for a list of stock items: a header with the item's name and code, a quote
 * row for time, deal, up/down and range, and a ViewPager with one child StockDetailFragment per
 * item. Whenever the page changes, by swipe or through the dropdown list, the current index and
 * item are written into the bundle from FunctionUtil.getSharedBundle. A Handler waits 500 ms after
 * the pager settles, then rebuilds the header and may tell the parent fragment with request code
 * 104. Request codes sent to onActivityResult are stored as flags or passed to the pages on either
 * side of the current one.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.function.classical.StockColorUtil;
import com.drateto.function.object.AppState;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.function.object.StockItemListener;
import com.drateto.function.util.ActivityNavigator;
import com.drateto.function.util.BlinkUtil;
import com.drateto.function.util.FunctionUtil;
import com.drateto.variable.object.EnumSet.ObserverType;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoViewPager;

import java.util.ArrayList;

/**
 * 個股詳細資訊頁面: 上方顯示商品名稱與報價列, 下方以 ViewPager 切換清單中的商品
 */

public class StockDetailFragment2 extends BaseFragment implements StockItemListener {
    
    /**
     * Dropdown list of all items, anchored under the name row; choosing a row jumps the pager to
     * that position.
     */
    private ListPopupWindow popupWindow;
    
    /**
     * Created only if still null in onCreateView; it reads the enclosing fragment's items field
     * directly.
     */
    protected PopupItemAdapter popupAdapter;
    
    /**
     * Derived from screenWidth as screenWidth * 0.042; the name row is 1.5 times this. For
     * example, 1920 gives 80, so the name row is 120 px high.
     */
    private int headerHeight;
    
    /**
     * Position in items of the page on screen; used to find the child fragment by tag, to pick the
     * neighbours for relayed codes and to highlight the popup row.
     */
    private int currentIndex;
    
    private View rootView;
    
    /**
     * Last state reported by the pager; 0 is ViewPager's idle state.
     */
    private int pageScrollState = 0;
    
    private TextView nameCodeText;
    
    private LinearLayout firstRowLayout;
    
    private Button addCustomButton;
    
    private Button settingButton;
    
    private ImageView menuIcon;
    
    private ImageView daytradeIcon;
    
    /**
     * In composite mode this comes from the shared bundle and is the same list object the pager
     * adapter holds; when it stays null the pager and the popup both have zero rows.
     */
    private ArrayList<STKItem> items;
    
    /**
     * Set when a settle is scheduled and cleared as soon as scrolling starts again; DELAY_SCROLL
     * notifies the parent only while it is still true.
     */
    private boolean zoomPending;
    
    /**
     * Loaded from preferences in onCreate and overwritten by request code 101.
     */
    private int zoomLevel;
    
    private View timeUnderline;
    
    private View dealUnderline;
    
    private DratetoViewPager viewPager;
    
    private DetailPagerAdapter pagerAdapter;
    
    private STKItem currentItem;
    
    /**
     * Keeps the deal and updnPrice seen by the last updateChangedMarkers pass. setupHeaderViews
     * replaces it with an empty item, so the first comparison after a rebuild finds null values
     * and flashes nothing.
     */
    private STKItem previousItem;
    
    /**
     * Last "hour:minute:second" string seen. It starts empty, so the first marker pass after
     * creation always flashes the time underline. setupHeaderViews does not reset it.
     */
    private String lastStockKey = "";
    
    /**
     * Holds the value from ViewUtil.getScreenHeight and is used only to derive headerHeight.
     */
    private int screenWidth;
    
    private DratetoTextView timeText;
    
    private DratetoTextView dealText;
    
    private DratetoTextView updnText;
    
    private DratetoTextView rangeText;
    
    private View updnUnderline;
    
    /**
     * Toggled by the menu icon and forced back to false by the popup's dismiss listener.
     */
    private boolean menuOpen;
    
    /**
     * When false, the next onDestroyView leaves PAGING_STATE untouched once, then sets this back
     * to true.
     */
    private boolean pagingAllowedByFragment = true;
    
    /**
     * Same pattern as pagingAllowedByFragment, but for DETAIL_SCROLL_STATE.
     */
    private boolean detailScrollAllowedByFragment = true;
    
    /**
     * 接受啟動APP的第一次記錄
     */
    private boolean firstLaunch = true;
    
    /**
     * Turns pager events into a delayed header refresh, so fast swipes through several pages end
     * in a single refresh of the page where the pager stops.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
        

        @Override
        public void onPageScrollStateChanged(int scrollState) {
            // The new state is stored first so that onPageSelected, which may run during a scroll,
            // can tell whether the pager is already idle.
            pageScrollState = scrollState;
            if (scrollState == 0) {
                // userScrolled stays true from onPageSelected until a notifying DELAY_SCROLL
                // clears it, so only a settle that follows a page selection schedules a refresh.
                if (userScrolled) {
                    zoomPending = true;
                    // Every pending message is dropped, not only DELAY_SCROLL, so only the latest
                    // settle counts. For example, settles 300 ms apart produce one refresh 500 ms
                    // after the second.
                    handler.removeCallbacksAndMessages(null);
                    handler.sendEmptyMessageDelayed(DELAY_SCROLL, 500L);
                }
            } else {
                // A message that is already queued still rebuilds the header, but with zoomPending
                // false it no longer notifies the parent.
                zoomPending = false;
            }
        }
        

        @Override
        public void onPageSelected(int position) {
            userScrolled = true;
            currentIndex = position;
            // The header and the shared bundle follow the newly selected page right away; the full
            // header rebuild waits for the delayed message.
            currentItem = items.get(currentIndex);
            updateNameText();
            //re-broadcast
            Bundle args = FunctionUtil.getSharedBundle();
            args.putInt(ArgumentKeys.BundleKeys.CURRENT_INDEX, currentIndex);
            STKItem item = items.get(currentIndex);
            args.putParcelable(ArgumentKeys.BundleKeys.CURRENT_ITEM, item);
            // If the state is already 0, as after a jump without dragging, no later change to 0
            // may arrive in onPageScrollStateChanged to schedule the refresh, so it is scheduled here.
            if (pageScrollState == 0) {
                zoomPending = true;
                handler.removeCallbacksAndMessages(null);
                handler.sendEmptyMessageDelayed(DELAY_SCROLL, 500L);
            }
        }
    };
    
    private boolean userScrolled;
    
    /**
     * Bound to the looper of the thread that builds the fragment; every header update from
     * observers and pager events goes through it.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        
        @Override
        public boolean handleMessage(Message msg) {

            // After the fragment is marked destroyed, every message is declined and no view is
            // touched.
            if (destroyed) {
                return false;
            }
            switch (msg.what) {
                // These codes are consumed with no action.
                case MESSAGE_CHANGE_DETAIL:
                case 7:
                    break;
                case DELAY_SCROLL:
                    // Rebuilds the header for currentItem, then compares quotes against the fresh
                    // previousItem, then sets the name text.
                    setupHeaderViews();
                    updateChangedMarkers();
                    updateNameText();
                    // The first DELAY_SCROLL only rebuilds the header and does not notify getParentFragment().
                    // The flag is saved under "First" in onSaveInstanceState, so a restore does not skip again.
                    if(firstLaunch){
                        firstLaunch = false;
                        break;
                    }
                    // zoomPending is cleared in onPageScrollStateChanged whenever scrolling restarts, so getParentFragment() is
                    // notified only for a page that stayed settled for the whole delay. Both flags
                    // are reset before the call so a later settle without a page change does not
                    // notify again.
                    if (zoomPending) {
                        zoomPending = false;
                        userScrolled = false;
                        Fragment fragment = StockDetailFragment2.this.getParentFragment();
                        if (fragment != null) {
                            // Request code 104 carries the settled page index as the result code.
                            fragment.onActivityResult(104, currentIndex, null);
                        }
                    }
                    break;
                case MESSAGE_SET_SCROLLABLE_ENABLED:
                    // msg.obj is the observer's extra bundle; a missing "IsScroll" value enables
                    // paging.
                    Bundle data = (Bundle) msg.obj;
                    //update pager scrollabit
                    viewPager.setPagingEnabled(data.getBoolean("IsScroll", true));
                    break;
                case MESSAGE_DATA_LOADED:
                    updateChangedMarkers();
                    break;
                // Any other code, MESSAGE_SYNC from WINDOW_TOUCH among them, returns false, so the
                // Handler's own handleMessage is left to run.
                default:
                    return false;
            } // end switch
            return true;
        } // end handle message
    });
    
    /**
     * Message codes for the handler. DELAY_SCROLL is sent from the page listener and from
     * showFirstPage; the others come from observer and data callbacks.
     */
    private static final int DELAY_SCROLL = 8;
    
    private static final int MESSAGE_CHANGE_DETAIL = 0;
    
    private static final int MESSAGE_SET_SCROLLABLE_ENABLED = 2;
    
    private static final int MESSAGE_SYNC = 3;
    
    private static final int MESSAGE_DATA_LOADED = 5;
    
    /**
     * Height of the change underlines in raw pixels, not dp.
     */
    private int underlineHeight = 5;

    /**
     * Decides whether the add-custom button is shown; this class returns false, so a subclass must
     * override it to show the button.
     */
    protected boolean shouldShowAddButton() {

        return false;
    }
    
    public StockDetailFragment2() {
    }
    
    /**
     * Rows for the dropdown list. Each row shows one item's name or code, and the current page's
     * row is yellow.
     */
    private class PopupItemAdapter extends BaseAdapter {
        
        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }
        
        @Override
        public long getItemId(int position) {
            // Every row id is 0; the click listener works from the position only.
            return 0;
        }
        
        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }
        
        /**
         * The body is empty; getCount and getItem read the enclosing fragment's items, so the list
         * always follows that field.
         */
        public void setItems(ArrayList<STKItem> items) {
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            PopupViewHolder holder;
            View view;
            if (convertView == null) {
                holder = new PopupViewHolder();
                view = activity.getLayoutInflater().inflate(LayoutIds.list_stock_detail_popup, parent, false);
                holder.nameView = (DratetoTextView) view.findViewWithTag("TextName");
                holder.nameView.setTextSize(ViewUtil.dpToPx(activity, 16));
                holder.nameView.setGravity(Gravity.CENTER);
                holder.nameView.setStkItemKey("NAME");
                // Each row is 48 dp high and as wide as the popup.
                view.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        (int) ViewUtil.dpToPx(activity, 48)));
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (PopupViewHolder) view.getTag();
            }
            // Rows are recycled, so the key is reset on every bind before the row's own choice is
            // made.
            holder.nameView.setStkItemKey("NAME");
            holder.nameView.setTextColor(
                    position == currentIndex?Color.YELLOW:Color.WHITE,
                    true);
            try{
                // Shows CODE when the name is null or marketType is "11", "12" or "13", otherwise
                // NAME. For example, marketType "12" shows the code even when a name exists. Any
                // exception also falls back to CODE.
                if(((STKItem) getItem(position)).name==null){
                    holder.nameView.setStkItemKey("CODE");
                }else if(((STKItem) getItem(position)).marketType!=null && (((STKItem) getItem(position)).marketType.equals("11") || ((STKItem) getItem(position)).marketType.equals("12") || ((STKItem) getItem(position)).marketType.equals("13"))){
                    holder.nameView.setStkItemKey("CODE");
                }else{
                    holder.nameView.setStkItemKey("NAME");
                }
            }catch(Exception e1){
                holder.nameView.setStkItemKey("CODE");
            }
            holder.nameView.setSTKItem((STKItem) getItem(position));
            holder.nameView.invalidate();
            return view;
        }
        
    }
    
    /**
     * Unbinds the four quote views from any item. The null checks cover calls made before
     * setupHeaderViews has looked the views up.
     */
    private void clearPriceTexts() {
        if (timeText != null) {
            timeText.setSTKItem(null);
        }
        if (dealText != null) {
            dealText.setSTKItem(null);
        }
        if (updnText != null) {
            updnText.setSTKItem(null);
        }
        if (rangeText != null) {
            rangeText.setSTKItem(null);
        }
    }
    
    /**
     * Primes page 0 by hand on a fresh start. It does the work onPageSelected would do, but with
     * userScrolled false, so no settle-driven notification follows.
     */
    private void showFirstPage() {
        if (items == null) {
            return;
        }
        userScrolled = false;
        currentIndex = 0;
        currentItem = items.get(currentIndex);
        
        // re-broadcast
        Bundle args = FunctionUtil.getSharedBundle();
        args.putInt(ArgumentKeys.BundleKeys.CURRENT_INDEX, currentIndex);
        STKItem item = items.get(currentIndex);
        args.putParcelable(ArgumentKeys.BundleKeys.CURRENT_ITEM, item);
        // On a fresh start firstLaunch is still true, so this first delayed message only rebuilds
        // the header and does not notify the parent.
        handler.sendEmptyMessageDelayed(DELAY_SCROLL,
                500L);
        // If no fragment is tagged for page 0 yet, only the shared bundle update and the delayed
        // refresh take effect.
        BaseFragment fragment = pagerAdapter.getFragmentAt(
                getChildFragmentManager(), currentIndex);
        if (fragment != null) {
            fragment.onItemSelected2(items.get(currentIndex));
            // The child gets request code 100 with the page index as the result code.
            fragment.onActivityResult(100,
                    currentIndex, null);
        }
    }

    /**
     * Looks up, sizes and binds every header view to currentItem. It runs from onCreateView, from
     * DELAY_SCROLL and from onDataLoaded, so each call redoes the whole layout and resets
     * previousItem.
     */
    private void setupHeaderViews() {
        // textProperties is loaded lazily on the first call and reused after that.
        if (this.textProperties == null) {
            this.textProperties = PropertyLoader.getProperties(activity);
        }
        daytradeIcon = (ImageView) rootView
                .findViewById(IdRes.daytrade_icon);
        RelativeLayout.LayoutParams daytradeParams = (RelativeLayout.LayoutParams) daytradeIcon.getLayoutParams();
        daytradeParams.width = (int) ViewUtil.dpToPx(activity, 10);
        daytradeParams.height = (int) ViewUtil.dpToPx(activity, 10);
        BlinkUtil.setDayTradeIcon(this.currentItem,this.daytradeIcon );
        
        nameCodeText = (TextView) rootView
                .findViewById(IdRes.stock_detail_name_code);
        nameCodeText.setSingleLine(true);
        nameCodeText.setMovementMethod(new ScrollingMovementMethod());
        nameCodeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 16));
        refreshNameColor();
        //
        firstRowLayout = ((LinearLayout) rootView
                .findViewById(IdRes.layout_firstview));
        
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) ViewUtil.dpToPx(activity, 25));
        firstRowLayout
                .setBackgroundResource(DrawableRes.shape_first_view_classic);
        firstRowLayout.setLayoutParams(params);
        firstRowLayout.invalidate();
       
        // set priceView at the second row
        ViewUtil.setTextWithWidth(
                ((TextView) rootView.findViewById(IdRes.tv_time_title)),
                textProperties.getProperty("OPTION_TIME", "時:"),
                (int) ViewUtil.getScreenWidth(activity) / 12,
                ViewUtil.dpToPx(activity, 16));
        ViewUtil.setTextWithWidth(
                ((TextView) rootView.findViewById(IdRes.tv_deal_title)),
                textProperties.getProperty("OPTION_PRICE", "價:"),
                (int) ViewUtil.getScreenWidth(activity) / 12,
                ViewUtil.dpToPx(activity, 16));
        timeText = (DratetoTextView) rootView.findViewById(IdRes.tv_time);
        timeText.setGravity(Gravity.CENTER_VERTICAL);
        timeText.setTextSize(ViewUtil.dpToPx(activity, 16));
        timeText.setStkItemKey("DATE");
        timeText.setSTKItem(currentItem);
        // The time value uses a fixed grey color, while the other values take their colors from
        // DratetoTextView.
        timeText.setTextColor(0xFF9CA6AA);
        dealText = (DratetoTextView) rootView.findViewById(IdRes.tv_deal);
        dealText.setGravity(Gravity.CENTER);
        dealText.setTextSize(ViewUtil.dpToPx(activity, 16));
        dealText.setStkItemKey("DEAL");
        dealText.setSTKItem(currentItem);
        updnText = (DratetoTextView) rootView.findViewById(IdRes.tv_updn);
        updnText.setGravity(Gravity.RIGHT);
        updnText.setTextSize(ViewUtil.dpToPx(activity, 16));
        updnText.setStkItemKey("UPDN_PRICE");
        updnText.setSTKItem(currentItem);
        rangeText = (DratetoTextView) rootView.findViewById(IdRes.tv_range);
        rangeText.setGravity(Gravity.RIGHT);
        rangeText.setTextSize(ViewUtil.dpToPx(activity, 16));
        rangeText.setStkItemKey("RANGE");
        rangeText.setSTKItem(currentItem);
        rangeText.setIsShowLeftRightRect(true);
        timeText.invalidate();
        dealText.invalidate();
        updnText.invalidate();
        rangeText.invalidate();

        //
        timeUnderline = (View) firstRowLayout
                .findViewById(IdRes.transaction_detail_title_time_val_under_line);
        timeUnderline.setVisibility(View.INVISIBLE);
        timeUnderline.setBackgroundColor(0xFFFF23FF);
        // Each underline is a quarter of the screen width, for example 270 px on a 1080 px screen,
        // and underlineHeight pixels high.
        RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(
                (int) ViewUtil.getScreenWidth(activity) / 4,
                underlineHeight);
        // -1 is RelativeLayout.TRUE, so the underline is pinned to the bottom of its parent.
        timeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        timeParams.addRule(RelativeLayout.RIGHT_OF,
                IdRes.tv_time_title);
        timeUnderline.setLayoutParams(timeParams);
        timeUnderline.invalidate();
        //
        dealUnderline = (View) firstRowLayout
                .findViewById(IdRes.transaction_detail_title_deal_val_under_line);
        dealUnderline.setVisibility(View.INVISIBLE);
        dealUnderline.setBackgroundColor(0xFFFF23FF);
        RelativeLayout.LayoutParams dealParams = new RelativeLayout.LayoutParams(
                (int) ViewUtil.getScreenWidth(activity) / 4,
                underlineHeight);
        dealParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        dealParams.addRule(RelativeLayout.ALIGN_RIGHT,
                IdRes.tv_deal);
        dealUnderline.setLayoutParams(dealParams);
        dealUnderline.invalidate();
        //
        updnUnderline = (View) firstRowLayout
                .findViewById(IdRes.transaction_detail_title_updnl_val_under_line);
        updnUnderline.setVisibility(View.INVISIBLE);
        updnUnderline.setBackgroundColor(0xFFFF23FF);
        RelativeLayout.LayoutParams diffParams = new RelativeLayout.LayoutParams(
                (int) ViewUtil.getScreenWidth(activity) / 4,
                underlineHeight);
        diffParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        diffParams.addRule(RelativeLayout.ALIGN_RIGHT,
                IdRes.updn_layout);
        updnUnderline.setLayoutParams(diffParams);
        updnUnderline.invalidate();

        // A fresh empty item makes the next deal and up/down comparisons skip, since their
        // previous values are null.
        previousItem = new STKItem();
    }

    /**
     * Flashes an underline and rebinds a value view for each quote field that changed since the
     * last pass, then stores the current values for the next pass. The time is compared as a
     * formatted string; deal and updnPrice are compared with equals and skipped while their
     * previous value is null.
     */
    private void updateChangedMarkers() {
        if (currentItem == null) {
            return;
        }

        // For example, hour 9, minute 30 and second 5 give "9:30:5".
        String now = String.format("%s:%s:%s", currentItem.hour, currentItem.minute,
                currentItem.second);
        if (!lastStockKey.equals(now)) {
            FunctionUtil.startAnimation(activity, timeUnderline, AnimationResources.push_fade_in_out);
            timeText.setSTKItem(currentItem);
            timeText.invalidate();
        }

        // For example, previous deal "10.5" and current "10.6" flash the deal underline; previous
        // null flashes nothing.
        if (previousItem.deal != null && !previousItem.deal.equals(currentItem.deal)) {
            FunctionUtil.startAnimation(activity, dealUnderline, AnimationResources.push_fade_in_out);
            dealText.setSTKItem(currentItem);
            dealText.invalidate();
        }

        if (previousItem.updnPrice != null && !previousItem.updnPrice.equals(currentItem.updnPrice)) {
            FunctionUtil.startAnimation(activity, updnUnderline, AnimationResources.push_fade_in_out);
            updnText.setSTKItem(currentItem);
            updnText.invalidate();
            // The range view is rebound together with the up/down view because both change with
            // updnPrice.
            rangeText.setSTKItem(currentItem);
            rangeText.invalidate();
        }

        // Stored only after all comparisons, so each field is compared against the previous pass.
        lastStockKey = now;
        previousItem.deal = currentItem.deal;
        previousItem.updnPrice = currentItem.updnPrice;
    }

    /**
     * Shows "name(code)", for example "Alpha(1234)", or only the code when the name is null or an
     * exception is thrown. It does nothing before the header views exist or while there is no
     * current item.
     */
    private void updateNameText() {
        if(nameCodeText!=null && currentItem!=null){
            try{
                if(currentItem.name==null){
                    nameCodeText.setText(currentItem.code);
                }else{
                    nameCodeText.setText(currentItem.name + "(" + currentItem.code + ")");
                }
            }catch(Exception e1){
                nameCodeText.setText(currentItem.code );
            }
            nameCodeText.invalidate();
        }
    }
    
    /**
     * Colors the name by StockColorUtil for the current item, or clears it to white when there is
     * none. nameCodeText must already be looked up, which setupHeaderViews does just before
     * calling this.
     */
    private void refreshNameColor() {
        if (currentItem != null) {
            updateNameText();
            nameCodeText.setTextColor(StockColorUtil.getStockColor(currentItem));
        } else {
            
            nameCodeText.setText("");
            nameCodeText.setTextColor(Color.WHITE);
        }
    }
    
    /**
     * Replaces the first entry with the same code by newItem, so the popup and the pager adapter,
     * which share the list, see the new data. It then forwards the item to the current page.
     * Failures while searching, such as a null list, are swallowed.
     */
    @Override
    public void onItemSelected2(STKItem newItem) {
        try {
            for (int i = 0; i < items.size(); i++) {
                if (newItem.code.equals(items.get(i).code)) {
                    items.set(i, newItem);
                    break;
                }
            }
        } catch (Exception ee) {

        }
        this.currentItem = newItem;
        if (pagerAdapter != null) {
            BaseFragment fragment = pagerAdapter.getFragmentAt(
                    getChildFragmentManager(), currentIndex);
            if (fragment != null) {
                fragment.onItemSelected2(currentItem);
            }
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        if (this.getActionBar() != null) {
            this.getActionBar().hide();
        }
    }
    
    /**
     * Routes codes between the parent and the pages. 100, 1003 and 1006 are passed to the pages at
     * currentIndex - 1 and + 1 as 101, 1004 and 1005 with the same result code; for example, index
     * 3 reaches pages 2 and 4, and pages not found are skipped. 101 stores the zoom level, while
     * 102 and 103 clear the onDestroyView flags.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            Fragment fragment1 = pagerAdapter.getFragmentAt(
                    getChildFragmentManager(),
                    currentIndex - 1);
            if (fragment1 != null) {
                fragment1.onActivityResult(
                        101, resultCode, null);
            }
            Fragment fragment2 = pagerAdapter.getFragmentAt(
                    getChildFragmentManager(), currentIndex + 1);
            if (fragment2 != null) {
                fragment2.onActivityResult(
                        101, resultCode, null);
            }
        } else if (requestCode == 101) {
            this.zoomLevel = resultCode;
        } else if (requestCode == 102) {
            // Codes 102 and 103 suppress exactly one reset in onDestroyView. onDestroyView then sets the flag back to
            // true.
            this.pagingAllowedByFragment = false;
        } else if (requestCode == 103) {
            this.detailScrollAllowedByFragment = false;
        } else if (requestCode == 1003) {
            Fragment fragment1 = pagerAdapter.getFragmentAt(
                    getChildFragmentManager(), currentIndex - 1);
            if (fragment1 != null) {
                fragment1.onActivityResult(
                        1004, resultCode, null);
            }
            Fragment fragment2 = pagerAdapter.getFragmentAt(
                    getChildFragmentManager(), currentIndex + 1);
            if (fragment2 != null) {
                fragment2.onActivityResult(
                        1004, resultCode, null);
            }
        } else if (requestCode == 1006) {
            Fragment fragment1 = pagerAdapter.getFragmentAt(
                    getChildFragmentManager(), currentIndex - 1);
            if (fragment1 != null) {
                fragment1.onActivityResult(
                        1005,
                        resultCode, null);
            }
            Fragment fragment2 = pagerAdapter.getFragmentAt(
                    getChildFragmentManager(), currentIndex + 1);
            if (fragment2 != null) {
                fragment2.onActivityResult(
                        1005,
                        resultCode, null);
            }
        }
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    
    /**
     * Restores firstLaunch from a saved state, so a recreated fragment does not skip its first
     * notification again. It also reads the stored zoom level and publishes it to
     * AppState.statusStore for other screens.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalConfig.isFromBackground = true;
        if (savedInstanceState != null) {
            this.firstLaunch = savedInstanceState.getBoolean("First",
                    true);
        }
        PreferenceStore preStore = new PreferenceStore(this.activity);
        preStore.open();
        this.zoomLevel = preStore.getInt(
                "NewStockDetail_RTDigram_Zoom", 0);
        AppState.statusStore.putInt(ArgumentKeys.BundleKeys.ZOOM_LEVEL,
                zoomLevel);
    }
    
    /**
     * After this, updateChangedMarkers returns early and refreshNameColor clears the name until a
     * new item arrives.
     */
    @Override
    public void onRefresh() {
        this.currentItem = null;
    }
    
    /**
     * Picks the source of currentItem, registers observers, builds the header, then sets up the
     * pager and the dropdown list. pendingListener is set before super.onCreateView is called.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        this.pendingListener = true;
        super.onCreateView(inflater, container, savedInstanceState);
        if (composite) {
            Bundle args = FunctionUtil.getSharedBundle();
            // In composite mode the item, the list and the index all come from the shared bundle
            // rather than from arguments or a saved state.
            currentItem = (STKItem) args.getParcelable( ArgumentKeys.BundleKeys.CURRENT_ITEM);
            try{
                // On failure the error is printed and items may stay null, which leaves the pager
                // and the popup empty.
                items = args.getParcelableArrayList(ArgumentKeys.BundleKeys.ITEM_LIST);
                currentIndex = args.getInt(ArgumentKeys.BundleKeys.CURRENT_INDEX);
            }catch(Exception ex){
                ex.printStackTrace();
            }
        } else {
            if (savedInstanceState == null) {
                currentItem = (STKItem) config.getParcelable("stkItem");
            } else {
                currentItem = (STKItem) savedInstanceState.getParcelable("stkItem");
            }
        }
        
        // STOCK_CHANGE and NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL events reach onObserverEvent.
        AppState.observerRegistry.register(
                this, ObserverType.STOCK_CHANGE);
        AppState.observerRegistry.register(
                this, ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL);
        this.rootView = inflater.inflate(LayoutIds.fragment_new_stock_detail_frame,
                container, false);
        this.rootView.setBackgroundColor(Color.BLACK);
        
        ViewUtil.getScreenWidth(activity);
        screenWidth = (int)ViewUtil.getScreenHeight(activity);
        headerHeight = (int) (screenWidth * 0.042f);
        
        // layout settings
        View nameCode = rootView
                .findViewById(IdRes.stock_detail_name_code_root);
        ViewGroup.LayoutParams nameCodeParams = nameCode
                .getLayoutParams();
        // The name row is 1.5 times headerHeight.
        nameCodeParams.height = (int) (headerHeight * 1.5f);
        
        menuIcon = (ImageView) rootView
                .findViewById(IdRes.stock_detail_name_code_menu);
        menuIcon.setContentDescription("詳細商品列表按鈕");
        /**
         * 設定add button是否display
         */
        if (shouldShowAddButton()) {
            addCustomButton = (Button) rootView.findViewById(IdRes.btn_add_custom);
            addCustomButton.setVisibility(View.VISIBLE);
            addCustomButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.addCustomStock(activity, host, config, currentItem,false );
                }
            });
        }
        // A tap sends request code 108 with result code 0 to the parent fragment.
        settingButton = (Button) rootView.findViewById(IdRes.btn_setting);
        settingButton.setContentDescription("詳細編輯");
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getParentFragment().onActivityResult(108, 0, null);
            }
        });
        // init layout
        setupHeaderViews();
        updateNameText();
        viewPager = (DratetoViewPager) rootView.findViewById(IdRes.viewpager);
        // The pager does not restore its own position; the page always comes from currentIndex.
        viewPager.setSaveEnabled(false);
        // The child fragment manager is used, so page fragments carry the tags that getFragmentAt
        // searches for.
        pagerAdapter = new DetailPagerAdapter(getChildFragmentManager());
        pagerAdapter.setItems(this.items);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(currentIndex);
        //Need FirstPage Refresh
        if (currentIndex == 0 && savedInstanceState == null) {
            // Setting the pager to page 0 when it is already on page 0 does not select a page, so
            // onPageSelected never runs for it. The first page is therefore primed by hand, and only on a
            // fresh start, not on restore.
            showFirstPage();
        }
        if (popupAdapter == null) {
            popupAdapter = new PopupItemAdapter();
            popupAdapter.setItems(this.items);
        }
        /**
         * 個股名稱右側下拉選單
         */
        popupWindow = new ListPopupWindow(activity);
        popupWindow.setAdapter(popupAdapter);
        popupWindow.setModal(true);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Choosing the row that is already current leaves the popup open and changes
                // nothing.
                if (currentIndex != position) {
                    popupWindow.dismiss();
                    currentIndex = position;
                    currentItem = items.get(currentIndex);
                    Bundle args = FunctionUtil.getSharedBundle();
                    args.putInt(ArgumentKeys.BundleKeys.CURRENT_INDEX, currentIndex);
                    STKItem item = items.get(currentIndex);
                    args.putParcelable(ArgumentKeys.BundleKeys.CURRENT_ITEM, item);
                    // Paging is enabled again before the jump, since an observer event may have
                    // turned it off. The selection also runs onPageSelected, which repeats the
                    // bundle writes and schedules the refresh.
                    viewPager.setPagingEnabled(true);
                    viewPager.setCurrentItem(position);
                }
            }
        });
        // A nearly opaque grey (alpha 0xF0) background for the popup.
        ColorDrawable cd = new ColorDrawable(0xF0505050);
        popupWindow.setBackgroundDrawable(cd);
        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuOpen = !menuOpen;
                if (menuOpen) {
                    nameCodeText.setTextColor(0xFF0C8BCF);
                    menuIcon.setImageResource(DrawableRes.btn_tbar_itemlist_pressed);
                    popupAdapter.notifyDataSetChanged();
                    if (popupWindow != null) {
                        // The popup is placed over the right third of the screen: on a 1080 px
                        // screen, offset 720 and width 360.
                        popupWindow.setHorizontalOffset((int) (ViewUtil
                                .getScreenWidth(activity) * 2.0f / 3.0f));
                        popupWindow.setWidth((int) (ViewUtil
                                .getScreenWidth(activity) / 3.0f));
                        popupWindow
                                .setAnchorView(rootView
                                        .findViewById(IdRes.stock_detail_name_code_root));
                        popupWindow.show();
                        // The list view exists only after show, so the selection and the list
                        // styling must follow it.
                        popupWindow.getListView().setSelection(currentIndex);
                        popupWindow.getListView().setDivider(
                                new ColorDrawable(Color.BLACK));
                        popupWindow.getListView().setDividerHeight(
                                (int) ViewUtil.dpToPx(activity, 1));
                        popupWindow.getListView().setCacheColorHint(0);
                        popupWindow.getListView().setPadding(
                                (int) ViewUtil.dpToPx(activity, 5), 0,
                                (int) ViewUtil.dpToPx(activity, 5), 0);
                    }
                } else {
                    // Closing by the icon restores the stock color and the normal icon before
                    // dismissing.
                    refreshNameColor();
                    menuIcon.setImageResource(DrawableRes.btn_tbar_itemlist_normal);
                    popupWindow.dismiss();
                }
            }
        });
        // Runs on every dismiss, whether from an outside tap, a row choice or the icon, so the
        // menu state, the name color and the icon always end up in the closed state.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            
            @Override
            public void onDismiss() {
                menuOpen = false;
                refreshNameColor();
                menuIcon.setImageResource(DrawableRes.btn_tbar_itemlist_normal);
            }
        });
        
        return rootView;
    }

    /**
     * Resets the shared paging, last index and detail scroll states to 0, except where request
     * codes 102 or 103 asked to keep them.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(this.pagingAllowedByFragment){
            AppState.statusStore.putInt(ArgumentKeys.BundleKeys.PAGING_STATE, 0);
        }else{
            pagingAllowedByFragment = true;
        }
        // LAST_INDEX is reset on every destroy, whatever the flags say.
        AppState.statusStore.putInt(ArgumentKeys.BundleKeys.LAST_INDEX, 0);
        if (this.detailScrollAllowedByFragment) {
            AppState.statusStore.putInt(ArgumentKeys.BundleKeys.DETAIL_SCROLL_STATE, 0);
        } else {
            
            this.detailScrollAllowedByFragment = true;
        }
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
    }
    
    /**
     * Takes item1 as the current item, posts a marker refresh through the handler and forwards
     * both items to the current page.
     */
    @Override
    public void onPairSelected(STKItem item1, STKItem item2) {
        this.currentItem = item1;
        handler.sendEmptyMessage(MESSAGE_DATA_LOADED);
        pagerAdapter.getFragmentAt(getChildFragmentManager(), currentIndex)
                .onPairSelected(item1, item2);
    }
    
    private class PopupViewHolder {
        
        DratetoTextView nameView;
        
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    /**
     * Clears the quote views, rebuilds the header for currentItem and compares quotes against the
     * fresh previousItem. Only a changed time flashes here, then the current page is told to
     * reload.
     */
    @Override
    public void onDataLoaded() {
        clearPriceTexts();
        updateNameText();
        setupHeaderViews();
        updateChangedMarkers();
        BaseFragment fragment = pagerAdapter.getFragmentAt(
                getChildFragmentManager(), currentIndex);
        if (fragment != null) {
            fragment.onDataLoaded();
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    /**
     * In composite mode the item is not saved, since onCreateView reads it from the shared bundle
     * instead.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (!this.composite) {
            savedInstanceState.putParcelable("stkItem", currentItem);
        }
        savedInstanceState.putBoolean("First", this.firstLaunch);
    }
    
    /**
     * Moves observer events onto the handler. WINDOW_TOUCH posts MESSAGE_SYNC with extra2 as data;
     * the paging event is passed on only when extra has a non-null "FRAME" string. Other types do
     * nothing.
     */
    @Override
    public void onObserverEvent(ObserverType observerType,
            Bundle extra, Bundle extra2) {
        if (observerType == ObserverType.WINDOW_CHANGE) {
        } else if (observerType == ObserverType.WINDOW_TOUCH) {
            Message msg = new Message();
            msg.what = MESSAGE_SYNC;
            msg.setData(extra2);
            handler.sendMessage(msg);
        } else if (observerType == ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL) {
            if (extra.getString("FRAME") == null) {
                return;
            }
            Message msg = new Message();
            msg.what = MESSAGE_SET_SCROLLABLE_ENABLED;
            msg.obj = extra;
            handler.sendMessage(msg);
        } else if (observerType == ObserverType.NOTIFICATION_WINDOW_CHANGE) {
        }
    }
    
    
    /**
     * Builds one composite StockDetailFragment per item. Pages are found again through the
     * adapter's tag, not by keeping references.
     */
    private class DetailPagerAdapter extends FragmentPagerAdapter {
        
        private ArrayList<STKItem> items;
        
        private FragmentManager fragmentManager;
        
        public DetailPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }
        
        // removes the page's fragment once the pager lets go of it
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // After the base class detaches the page, it is also removed at once, so coming back
            // to that position creates a new fragment through getItem. The commit is allowed even
            // after state is saved.
            super.destroyItem(container, position, object);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.remove((Fragment) object);
            ft.commitNowAllowingStateLoss();
        }
        
        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }
        
        @Override
        public Fragment getItem(int pos) {
            // The position is not used; every page is a new composite fragment.
            BaseFragment fragment = new StockDetailFragment();
            fragment.composite = true;
            return fragment;
        }
        
        public BaseFragment getFragmentAt(FragmentManager manager, int position) {
            // This follows FragmentPagerAdapter's tag format for the pager's view id; for example,
            // position 2 gives "android:switcher:<id>:2". It returns null when no fragment carries
            // the tag.
            String tag = "android:switcher:" + IdRes.viewpager + ":" + position;
            return (BaseFragment) manager.findFragmentByTag(tag);
        }
        
        /**
         * Keeps the reference it is given, so later set calls on that list through onItemSelected2
         * show up here.
         */
        public void setItems(ArrayList<STKItem> stockItems) {
            this.items = stockItems;
        }
        
    }
}
