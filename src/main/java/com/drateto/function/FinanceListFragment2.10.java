/*
 * Builds and binds the group rows of an expandable quote list, where each row shows one STKItem as
 * a name column, a code and description area, a horizontally scrolling block of quote values, and
 * a sliding drawer of action buttons (voice, alert, note, chart and detail). A row is inflated and
 * sized from columnWidth only when no recycled view is passed in, and its child views are cached
 * in an ItemViewHolder stored as the view's tag; every call then resets and rebinds those views
 * for the requested position. Row scroll positions follow the shared scrollers dataScroller and
 * leftRefreshLayout, so all rows slide together. Click handlers pack the item list and position
 * into a nested Bundle and hand it to host.doFunctionEvent. Fragment fields such as firstLoad,
 * slidingDrawer, drawerOwnerId, pressedGroup and scrollOffset are read and written by these
 * handlers across all rows.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.drateto.finance.sqlite.record.NoteRecord;
import com.drateto.function.util.AccountUtils;
import com.drateto.function.util.BlinkUtil;
import com.drateto.function.util.FunctionUtil;
import com.drateto.function.object.AppState;
import com.drateto.function.object.BundleKeys;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.TradeCallback;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.dialog.DialogHelper;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.FinanceTextView;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.MultipleOrientationSlidingDrawer;
import com.drateto.widget.NoteDialog;
import com.drateto.skin.theme.color.ThemeColors;

import java.util.ArrayList;

/**
 * List fragment that also implements TradeCallback; the adapter below reads its fields directly,
 * so any change to them shows up on the next rebind of every row.
 */
public class FinanceListFragment2 extends BaseFragment implements
        TradeCallback {
	private String[] columnTitles;
    //報價 key
    private String[] columnKeys;
    /**
     * Column keys for an alternate set of quote fields, kept next to columnKeys.
     */
    private String[] columnKeys3;
    //商品報價代碼
    private String itemCodes[];
    /**
     * Item codes in list order for the Custom case; chart and detail navigation walk this array to
     * rebuild the ItemSet from itemBundle.
     */
    private String cachedItemCodes[];
	//商品報價 item
	private ArrayList<STKItem> stockItems;
    /**
     * Used to test whether a group position is among the currently visible children, so that the
     * on-screen horn icon can be updated directly.
     */
    private FinanceListExpanableListView financeList;
    //頭尾同步滑動
    private androidx.core.widget.i dataScroller,
			leftRefreshLayout;
    /**
     * Adapter that builds every row; handlers inside it call back through this field to read items
     * with getGroup.
     */
    private AlertListAdapter listAdapter;
    private ImageView arrowUp, arrowDown;
	/**
	 * itemBundle maps an item code to its parcelable STKItem; chart and detail navigation look up
	 * codes from cachedItemCodes in it.
	 */
	private Bundle savedBundle, itemBundle;
	/**
	 * Group key passed to AccountUtils, so the voice-item flags and their count are kept per
	 * group.
	 */
	private String groupId;
	/**
	 * Position of the row last touched, taken from the row view's id, which getGroupView sets to
	 * the group position.
	 */
	private int pressedGroup = -1;
	/**
	 * While true, long presses on rows are refused and fall through to other handlers.
	 */
	private boolean dataLoaded;
    /**
     * Base width unit in pixels: the name column, code column and drawer buttons are sized as
     * multiples or fractions of it.
     */
    private int columnWidth;
    /**
     * Chooses the initial horizontal scroll of each row's FinanceRowLayout: 0 when true, three
     * quarters of the screen width when false.
     */
    private boolean isTouchName = false;
	/**
	 * A nonzero scrollOffset overrides the shared scroller position when each row's data area is
	 * scrolled during binding.
	 */
	private int scrollYTop = 0, scrollOffset = 0, arrowSize;
    private boolean hasChanges;
    /**
     * While true, long presses on rows are ignored.
     */
    private boolean hasPendingScroll;
    /**
     * Together with drawerOwnerId it marks an open drawer; touching any other row while it is set
     * closes the drawer and consumes the touch.
     */
    private MultipleOrientationSlidingDrawer slidingDrawer;
    /**
     * Gates row-click navigation: the first click clears it, and it is set back only when the
     * clicked item carries delayText.
     */
    private boolean firstLoad = true;
    private int drawerOwnerId = -1;
    private boolean crossExchangeEnabled = false;
    private String selectedItemCode = "";
    private int currentPosition = 0;
    /**
     * Decides whether the horn and the two state icons start out visible or invisible in newly
     * inflated rows, and is passed to BlinkUtil.setNameViews.
     */
    private boolean isV3Layout = true;
    private int savedPosition = 0;
    private int savedOffset = 0;
    /**
     * When true, every row shows the item's CODE in the name column instead of NAME.
     */
    private boolean isUSQuote = false;

	/**
	 * Expandable adapter in which only group rows are built here; each group is one STKItem.
	 */
	private class AlertListAdapter extends BaseExpandableListAdapter {

        /**
         * Returns 0 for every group, and hasStableIds reports false, so the list cannot tell rows
         * apart by id.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
		public boolean hasStableIds() {
			return false;
		}

		/**
		 * Creates or reuses a row view, then rebinds all of its content, listeners and scroll
		 * state for groupPosition. Setup that depends only on columnWidth and screen size runs
		 * once per inflated view; everything that depends on the item runs on every call because
		 * recycled views still hold the previous item's state.
		 */
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
			ItemViewHolder holder = null;
			STKItem stkItem = (STKItem) getGroup(groupPosition);
			if (convertView == null) {
				convertView = (View) activity.getLayoutInflater().inflate(
						LayoutIds.list_item_v3, parent, false);
				FinanceRowLayout layout = ((FinanceRowLayout) convertView
						.findViewById(IdRes.finance_list_item_row_layout));
				// Ties the row's horizontal scroll to the shared dataScroller so that all rows and
				// the header move together.
				layout.setScroller(dataScroller);
				layout.setIsTitle(false);
                layout.setIsV3Version(true);
				layout.initialize();
				holder = new ItemViewHolder();
				// 名稱欄
				holder.descriptionText = ((TextView) convertView.findViewById(IdRes.finance_list_item_description));
                // Sizes are given in raw pixels (COMPLEX_UNIT_PX) after converting the dimension
                // resource from dp.
                holder.descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, f1().getInteger(DimenRes.list_two_line_font_size)));
				holder.descriptionText.setGravity(Gravity.LEFT);
                holder.descriptionText.setPadding((int) ViewUtil.dpToPx(activity, 5), 0, (int) ViewUtil.dpToPx(activity, 5), 0);
				// 編號欄
				holder.codeText = ((DratetoTextView) convertView.findViewById(IdRes.finance_list_item_code));
				holder.codeText.setTextColor(Color.WHITE);
				holder.codeText.setGravity(Gravity.CENTER);
				holder.codeText.setTextSize(ViewUtil.dpToPx(activity, f1().getInteger(DimenRes.list_font_size)));
                holder.codeText.setTextMargin((int) ViewUtil.dpToPx(activity, 10));
				holder.beforeMatchLayout =  convertView.findViewById(IdRes.view_before_match);
				holder.kBar = (KBar) convertView.findViewById(IdRes.view_kbar);
				holder.inOutBar = (InOutBar) convertView.findViewById(IdRes.view_inoutbar);
				holder.bgText = ((TextView) convertView
						.findViewById(IdRes.text_bg));
				// 名字
				holder.nameText = ((DratetoTextView) convertView
						.findViewById(IdRes.text_name));
                holder.nameText.setStkItemKey("NAME");
				holder.nameText.setGravity(Gravity.CENTER);
				holder.nameText.setTextSize(ViewUtil.dpToPx(activity, f1().getInteger(DimenRes.list_font_size)));
				holder.nameSubText1 = ((TextView) convertView.findViewById(IdRes.text_name_sub_1));
				holder.nameSubText2 = ((TextView) convertView.findViewById(IdRes.text_name_sub_2));
				holder.hornImage = ((ImageView) convertView.findViewById(IdRes.image_horn));
				holder.stateImage1 = (ImageView) convertView.findViewById(IdRes.image_product_states_1);
				holder.stateImage2 = (ImageView) convertView.findViewById(IdRes.image_product_states_2);
				
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.descriptionText.getLayoutParams();
				// Description spans two columns and the code text one column.
				params.width = columnWidth * 2;
				holder.descriptionText.setLayoutParams(params);
				
				params = (LinearLayout.LayoutParams) holder.codeText.getLayoutParams();
				params.width = columnWidth;
				holder.codeText.setLayoutParams(params);
				
				// Horn and both state icons are fixed at 12dp squares; the name views below
				// subtract the same 12dp from their width.
				RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) holder.hornImage.getLayoutParams();
				params2.width = (int) ViewUtil.dpToPx(activity, 12);
				params2.height = (int) ViewUtil.dpToPx(activity, 12);
				holder.hornImage.setLayoutParams(params2);

				params2 = (RelativeLayout.LayoutParams) holder.stateImage1.getLayoutParams();
				params2.width = (int) ViewUtil.dpToPx(activity, 12);
				params2.height = (int) ViewUtil.dpToPx(activity, 12);
				holder.stateImage1.setLayoutParams(params2);

				params2 = (RelativeLayout.LayoutParams) holder.stateImage2.getLayoutParams();
				params2.width = (int) ViewUtil.dpToPx(activity, 12);
				params2.height = (int) ViewUtil.dpToPx(activity, 12);
				holder.stateImage2.setLayoutParams(params2);

                if(isV3Layout){
                    holder.hornImage.setVisibility(View.VISIBLE);
                    holder.stateImage1.setVisibility(View.VISIBLE);
                    holder.stateImage2.setVisibility(View.VISIBLE);
                }else{
                    holder.hornImage.setVisibility(View.INVISIBLE);
                    holder.stateImage1.setVisibility(View.INVISIBLE);
                    holder.stateImage2.setVisibility(View.INVISIBLE);
                }

				params2 = (RelativeLayout.LayoutParams) holder.nameText.getLayoutParams();
				// Name width is columnWidth minus 12dp and height is the list row height minus
				// 3dp; for example a 300px column at density 3 gives 300 - 36 = 264px.
				params2.width = columnWidth - (int) ViewUtil.dpToPx(activity, 12);
				params2.height = (int) (ViewUtil.dpToPx(activity,
						f1().getInteger(DimenRes.list_data_height))
						- (int) ViewUtil.dpToPx(activity, 3));
				holder.nameText.setLayoutParams(params2);
				
				params2 = (RelativeLayout.LayoutParams) convertView.findViewById(IdRes.view_name).getLayoutParams();
				params2.width = columnWidth - (int) ViewUtil.dpToPx(activity, 12);
				params2.height = (int) (ViewUtil.dpToPx(activity,
						f1().getInteger(DimenRes.list_data_height))
						- (int) ViewUtil.dpToPx(activity, 3));
				convertView.findViewById(IdRes.view_name).setLayoutParams(params2);
				
				params2 = (RelativeLayout.LayoutParams) convertView.findViewById(IdRes.text_name_sub_layout).getLayoutParams();
				params2.width = columnWidth - (int) ViewUtil.dpToPx(activity, 12);
				params2.height = (int) (ViewUtil.dpToPx(activity,
						f1().getInteger(DimenRes.list_data_height))
						- (int) ViewUtil.dpToPx(activity, 3));
				convertView.findViewById(IdRes.text_name_sub_layout).setLayoutParams(params2);
				
				
				// In/out bar matches the width of the name text.
				params2 = (RelativeLayout.LayoutParams) holder.inOutBar.getLayoutParams();
				params2.width = columnWidth - (int) ViewUtil.dpToPx(activity, 12);
				holder.inOutBar.setLayoutParams(params2);
				
				// The quote data block scrolls with leftRefreshLayout, separately from the row
				// scroller set above.
				FinanceDataLayout layout2 = ((FinanceDataLayout) convertView.findViewById(IdRes.right_data2));
				layout2.setScroller(leftRefreshLayout);
				layout2.initialize();
				// 報價欄
				holder.quoteText = (FinanceTextView) layout2.findViewById(IdRes.right_data_textview);
				// The quote view is given the item, codes and keys here, but the item is set again
				// on every bind below, so a recycled row does not keep the first item.
				holder.quoteText.setStkItem(stkItem);
				holder.quoteText.setColumnWidth(columnWidth);
				holder.quoteText.setStkCode(itemCodes);
				holder.quoteText.setColumnKey(columnKeys);
				holder.quoteText.setTotalAnimationTime(1500);
				
				RelativeLayout relativeLayout = (RelativeLayout) convertView.findViewById(IdRes.right_data_relativy);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
				// The data area is never narrower than three columns: with 2 keys and a 300px
				// column it is 900px, with 5 keys it is 1500px.
				if(columnKeys.length<3){
					layoutParams.width = columnWidth*3;
				}else{
					layoutParams.width = columnWidth*columnKeys.length;
				}
				relativeLayout.setLayoutParams(layoutParams);
				
				// The inner data layout gets the same width rule as its parent so the two stay the
				// same size.
				RelativeLayout.LayoutParams dataLayoutParams = (RelativeLayout.LayoutParams) layout2.getLayoutParams();
				if(columnKeys.length<3){
					dataLayoutParams.width = columnWidth*3;
				}else{
					dataLayoutParams.width = columnWidth*columnKeys.length;
				}
				layout2.setLayoutParams(dataLayoutParams);
				
				LinearLayout.LayoutParams nameParams = (LinearLayout.LayoutParams) convertView.findViewById(IdRes.left_name).getLayoutParams();
				nameParams.width = columnWidth;
				convertView.findViewById(IdRes.left_name).setLayoutParams(nameParams);
				
				// Drawer covers the screen width minus the name column, opens toward the left and
				// starts closed on every new row.
				holder.drawer = (MultipleOrientationSlidingDrawer) convertView.findViewById(IdRes.finance_drawer);
				RelativeLayout.LayoutParams drawerParams = (RelativeLayout.LayoutParams) holder.drawer.getLayoutParams();
				drawerParams.width = (int) ViewUtil.getScreenWidth(activity) - columnWidth;
				drawerParams.height = (int) (ViewUtil.dpToPx(activity, f1().getInteger(DimenRes.list_data_height)) - (int) ViewUtil.dpToPx(activity, 3));
				holder.drawer.setLayoutParams(drawerParams);
				holder.drawer.setVisibility(View.VISIBLE);
				holder.drawer.setContentSize(1);
				holder.drawer.setDirection(MultipleOrientationSlidingDrawer.Direction.LEFT);
				holder.drawer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				holder.drawer.close();
				holder.handle = convertView.findViewById(IdRes.finance_handle);
				
				holder.handle.setVisibility(View.GONE);
				// Close button takes one fifth of a column and stays invisible in this layout.
				holder.closeButton = (ImageView) convertView.findViewById(IdRes.finance_content_0);
				holder.closeButton.getLayoutParams().width =(int) (columnWidth / 5);
				holder.closeButton.setVisibility(View.INVISIBLE);
				
				holder.voiceButton = (ImageView) convertView.findViewById(IdRes.finance_content_1);
				holder.alertButton = (ImageView) convertView.findViewById(IdRes.finance_content_2);
				// When Custom is set, the voice button is shown at four fifths of a column (300px
				// becomes 240px) and the alert button takes a full column; otherwise voice is
				// hidden and alert takes the four-fifths width.
				if(config.getBoolean("Custom", false)){
					holder.voiceButton.setVisibility(View.VISIBLE);
					holder.voiceButton.getLayoutParams().width = (int) (columnWidth - columnWidth / 5);
					holder.alertButton.getLayoutParams().width = (int) (columnWidth);
				}else{
					holder.voiceButton.setVisibility(View.GONE);
					holder.voiceButton.getLayoutParams().width = (int) (columnWidth);
					holder.alertButton.getLayoutParams().width = (int) (columnWidth - columnWidth / 5);
				}
				
				// Content3, note and detail buttons are hidden, leaving chart as the only one
				// always shown in the drawer.
				holder.content3Button = (ImageView) convertView.findViewById(IdRes.finance_content_3);
				holder.content3Button.getLayoutParams().width = (int) (columnWidth);
				holder.content3Button.setVisibility(View.GONE);
				
				holder.addNoteButton = (ImageView) convertView.findViewById(IdRes.finance_content_4);
				holder.addNoteButton.getLayoutParams().width = (int) (columnWidth);
				holder.addNoteButton.setVisibility(View.GONE);
				
				holder.chartButton = (ImageView) convertView.findViewById(IdRes.finance_content_5);
				holder.chartButton.getLayoutParams().width = (int) (columnWidth);
				holder.detailButton = (ImageView) convertView.findViewById(IdRes.finance_content_6);
				holder.detailButton.getLayoutParams().width = (int) (columnWidth);
				holder.detailButton.setVisibility(View.GONE);
				
				// Open and close callbacks are registered but do nothing.
				holder.drawer.setOnDrawerOpenListener(new MultipleOrientationSlidingDrawer.OnDrawerOpenListener() {
		
					@Override
					public void onDrawerOpened() {
						
					}
				});
				
				holder.drawer.setOnDrawerCloseListener(new MultipleOrientationSlidingDrawer.OnDrawerCloseListener() {
					@Override
					public void onDrawerClosed() {
					}
				});
						
				// 延遲文字
				holder.delayBubble = (TextView) convertView.findViewById(IdRes.text_delay_bubble);
				// Delay bubble is three quarters of a column wide and three quarters of a row
				// high.
				RelativeLayout.LayoutParams bubbleParams =  (RelativeLayout.LayoutParams) holder.delayBubble.getLayoutParams();
				bubbleParams.width = (int) columnWidth * 3 / 4;
				bubbleParams.height = (int) ViewUtil.dpToPx(activity, f1().getInteger(DimenRes.list_data_height)) * 3 / 4;
				holder.delayBubble.setLayoutParams(bubbleParams);
				// 錯誤訊息
				holder.errorText = (TextView) convertView.findViewById(IdRes.text_error);
				// Error text spans three columns.
				holder.errorText.getLayoutParams().width = (int) columnWidth * 3;
				// Caches the holder so later calls with this recycled view skip all the sizing
				// above.
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}
			
			// Final copy so the anonymous listeners below can reach the holder.
			final ItemViewHolder viewHolder = holder;
			((FinanceRowLayout) convertView.findViewById(IdRes.finance_list_item_row_layout)).setBackgroundColor(ColorUtil.getColor(groupPosition % 2 == 0 ? // 行交換顏色
					ThemeColors.listRowEven
					: ThemeColors.listRowOdd));
					
			// Looks up an alert value only when the item has an alertId; with no value the alert
			// button is hidden.
			String noteValue = null;
			if(((STKItem) listAdapter.getGroup(groupPosition)).alertId != null){
				noteValue = FunctionUtil.getAlertValue(activity, ((STKItem) listAdapter.getGroup(groupPosition)).alertId);
			}
			
			if(noteValue != null && GlobalConfig.marketCode != 100003){
				viewHolder.alertButton.setVisibility(View.VISIBLE);
			}else{
				viewHolder.alertButton.setVisibility(View.GONE);
			}
			
			// In Custom mode the voice button shows a pressed image for items already marked as
			// voice items in this group.
			if(config.getBoolean("Custom", false)){
				if(AccountUtils.isVoiceItem(activity, groupId, ((STKItem) listAdapter.getGroup(groupPosition)).code)){
					viewHolder.voiceButton.setImageResource(DrawableRes.btn_slide_vol_press);
				}else{
					viewHolder.voiceButton.setImageResource(DrawableRes.btn_slide_vol_normal);
				}
			}
			
			viewHolder.closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeDrawer();
				}
			});
			
			// Toggles the item's voice flag. For a visible row the real horn icon is updated; for
			// a row off screen a throwaway ImageView is used so the same calls still have a
			// target. Adding is refused with a message dialog once the group's voice-item count
			// reaches TTS_Max_Limit from configProperties; for example a limit of 20 with 20 items
			// already marked shows the dialog and changes nothing.
			viewHolder.voiceButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageView iconView = null;
					int position = groupPosition;
					if (position >= financeList.getFirstVisiblePosition() && position < financeList.getFirstVisiblePosition()+ financeList.getChildCount()) {
						iconView = viewHolder.hornImage;
					} else {
						iconView = new ImageView(activity);
					}

					if(AccountUtils.isVoiceItem(activity, groupId, ((STKItem) listAdapter.getGroup(groupPosition)).code)){
						iconView.setVisibility(View.INVISIBLE);
						((ImageView)v).setImageResource(DrawableRes.btn_slide_vol_normal);
						AccountUtils.setVoiceItem(activity, groupId, ((STKItem) listAdapter.getGroup(groupPosition)).code, false);
					}else{
						// TTS_Max_Limit is parsed on every click; Integer.parseInt throws
						// NumberFormatException if the property is missing or not a number.
						if(AccountUtils.getVoiceItemCount(activity, groupId) < Integer.parseInt(configProperties.getProperty("TTS_Max_Limit"))){
							((ImageView)v).setImageResource(DrawableRes.btn_slide_vol_press);
							
							if(GlobalConfig.voiceOn){
								iconView.setImageResource(DrawableRes.ic_voice_on);
							}else{
								iconView.setImageResource(DrawableRes.ic_voice_off);
							}
							iconView.setVisibility(View.VISIBLE);
							AccountUtils.setVoiceItem(activity, groupId, stkItem.code, true);
						}else{
							DialogHelper.builder.createMessageDialog(activity, String.format(textProperties.getProperty("TTS_REACH_MAX_LIMIT"), configProperties.getProperty("TTS_Max_Limit")), null).show();
						}
					}
				}
			});
			
			// Alert button forwards the item at this position to sendAlertNotification.
			viewHolder.alertButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendAlertNotification(((STKItem) listAdapter.getGroup(groupPosition)));
				}
			});
			///// 新增註記
			viewHolder.addNoteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Builds a NoteRecord for this item, account and server and opens the note
					// dialog anchored at the clicked button; only a failed result shows a toast.
					NoteDialog noteDialog = new NoteDialog(activity);
					NoteRecord note = new NoteRecord();
					note.setCode(((STKItem) listAdapter.getGroup(groupPosition)).code);
					note.setAccount(GlobalConfig.account);
					note.setServer(GlobalConfig.server);
					noteDialog.open(note, new NoteDialog.ResultCallback() {
						@Override
						public void onResult(Boolean success) {
							if (!success) {
								Toast.makeText(activity, textProperties.getProperty("ERROR_ADD_NOTE"), Toast.LENGTH_SHORT).show();
							}
						}
					}, true);
					noteDialog.show(v);
				}
			});
			///// 走勢圖
			viewHolder.chartButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AppState.state.putBoolean(BundleKeys.instance.techniqueFlag, true);
					Bundle bundle = new Bundle();
					bundle.putString("FunctionType", "EventManager");
					bundle.putString("FunctionEvent", "TechniqueDiagram");

					Bundle bundle2 = new Bundle();

                    if(config.getBoolean("Custom", false)){
                        ArrayList<STKItem> items = new ArrayList<STKItem>();
                        // In Custom mode the ItemSet is rebuilt in cachedItemCodes order from
                        // itemBundle; Bundle.getParcelable returns null for a code that has no
                        // entry.
                        for (String code : cachedItemCodes) {
                            items.add((STKItem)itemBundle.getParcelable(code));
                        }
                        bundle2.putParcelableArrayList("ItemSet", items);
                        bundle2.putBoolean("Custom", true);
                    }else{
                        bundle2.putParcelableArrayList("ItemSet", stockItems);
                    }

					bundle2.putParcelable("stkItem", ((STKItem) listAdapter.getGroup(groupPosition)));
					bundle2.putInt("ItemPosition", groupPosition);
					bundle2.putBoolean("IsStockDetailFrame", true);
                    // prepareStockDetailConfig runs on the inner bundle before it is nested under
                    // Config.
                    FunctionUtil.prepareStockDetailConfig(bundle2);
                    bundle.putBundle("Config", bundle2);

					host.doFunctionEvent(bundle);
				}
			});
			///// 個股資訊
			viewHolder.detailButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("FunctionType", "EventManager");
					bundle.putString("FunctionEvent", "StockDetail");

					Bundle bundle2 = new Bundle();

                    if(config.getBoolean("Custom", false)){
                        ArrayList<STKItem> items = new ArrayList<STKItem>();
                        for (String code : cachedItemCodes) {
                            items.add((STKItem)itemBundle.getParcelable(code));
                        }
                        bundle2.putParcelableArrayList("ItemSet", items);
                        bundle2.putBoolean("Custom", true);
                    }else{
                        bundle2.putParcelableArrayList("ItemSet", stockItems);
                    }

					bundle2.putInt("ItemPosition", groupPosition);
					bundle.putBundle("Config", bundle2);
					host.doFunctionEvent(bundle);
				}
			});
			
			// The view id carries the group position, and the touch listener reads it back into
			// pressedGroup.
			convertView.setId(groupPosition);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap that closes an open drawer does nothing else.
					if(closeDrawer()){
						return;
					}
					// Only the first tap while firstLoad is true opens stock detail; an item with
					// delayText puts the flag back and opens nothing.
					if(firstLoad){
						firstLoad = false;
						if (((STKItem) listAdapter.getGroup(groupPosition)).delayText != null) {
							firstLoad = true;
							return;
						}
						Bundle bundle = new Bundle();
						bundle.putString("FunctionType", "EventManager");
						bundle.putString("FunctionEvent", "StockDetail");

						Bundle bundle2 = new Bundle();

                        if(config.getBoolean("Custom", false)){
                            ArrayList<STKItem> items = new ArrayList<STKItem>();
                            for (String code : cachedItemCodes) {
                                items.add((STKItem)itemBundle.getParcelable(code));
                            }
                            bundle2.putParcelableArrayList("ItemSet", items);
                            bundle2.putBoolean("Custom", true);
                        }else{
                            bundle2.putParcelableArrayList("ItemSet", stockItems);
                        }

						bundle2.putInt("ItemPosition", groupPosition);
						bundle.putBundle("Config", bundle2);
						host.doFunctionEvent(bundle);
					}
				}
			});
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					// Long press is refused while data is loading, while a scroll is pending, or
					// while dataScroller.i() returns false; returning false lets the event
					// continue elsewhere.
					if (dataLoaded || hasPendingScroll	|| !dataScroller.i()) {
						return false;
					}
                    int position = groupPosition;
                    ImageView iconView = null;
					if (position >= financeList.getFirstVisiblePosition() && position < financeList.getFirstVisiblePosition()+ financeList.getChildCount()) {
						// view is the row itself, whose tag is the holder set at inflation.
						ItemViewHolder viewHolder = (ItemViewHolder) view.getTag();
						iconView = viewHolder.hornImage;
					} else {
						iconView = new ImageView(activity);
					}
					new ItemLongClickListener(((STKItem) listAdapter.getGroup(groupPosition)), iconView, groupPosition)
						.onLongClick(view);
					return true;
				}
			});
			convertView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Any touch on a row records its position; if a drawer belongs to another row,
					// it is closed and the touch is consumed so that row does not react.
					pressedGroup = v.getId();
					if (slidingDrawer != null && drawerOwnerId != pressedGroup) {
                         closeDrawer();
                        return true;
                    }
					return false;
				}
			});
			FinanceRowLayout scrollItem = (FinanceRowLayout) convertView
					.findViewById(IdRes.finance_list_item_row_layout);
			// Resets the row's horizontal scroll on each bind; with isTouchName false on a 1080px
			// screen it scrolls to 810px.
			scrollItem.scrollTo(isTouchName ? 0 : (int)(ViewUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0);

            // Each child view is re-tagged with the current position, because a recycled row may
            // have last shown another position.
            holder.beforeMatchLayout.setTag(groupPosition);
            holder.descriptionText.setTag(groupPosition);
            holder.codeText.setTag(groupPosition);
            holder.kBar.setTag(groupPosition);
            holder.inOutBar.setTag(groupPosition);
            holder.bgText.setTag(groupPosition);
            holder.nameText.setTag(groupPosition);
            holder.nameSubText1.setTag(groupPosition);
            holder.nameSubText2.setTag(groupPosition);
            holder.stateImage1.setTag(groupPosition);
            holder.stateImage2.setTag(groupPosition);
            holder.delayBubble.setTag(groupPosition);
            holder.errorText.setTag(groupPosition);
            holder.quoteText.setTag(groupPosition);

            // Clears the previous item's error text, description, code, delay bubble and
            // background animation before the new item is bound.
            convertView.findViewById(IdRes.right_data_textview).setVisibility(View.VISIBLE);
            holder.errorText.setText("");
            holder.errorText.setVisibility(View.GONE);
            holder.descriptionText.setText("");
            holder.descriptionText.invalidate();
            holder.codeText.setText("");
            holder.codeText.invalidate();
            holder.delayBubble.setVisibility(View.GONE);
            if (holder.bgText.getAnimation() != null) {
                holder.bgText.clearAnimation();
            }
            holder.bgText.setVisibility(View.INVISIBLE);

			// US quotes, or codes containing ".US", show the CODE field in the name column, and
			// every other item shows NAME.
			if(isUSQuote || stkItem.code.contains(".US")){
                holder.nameText.setStkItemKey("CODE");
            }else{
                holder.nameText.setStkItemKey("NAME");
            }

            holder.nameText.setSTKItem(stkItem);
            holder.nameText.invalidate();
			// Simple name style lets one BlinkUtil call fill the K bar and name views; otherwise
			// the K bar and the name views are set in separate calls.
			if(GlobalConfig.simpleNameStyle){
					BlinkUtil.setNameViewsSimple(activity, stkItem, holder.kBar, holder.beforeMatchLayout,
							holder.nameText, holder.nameSubText1, holder.nameSubText2,
							holder.stateImage2);
			} else {
				BlinkUtil.setKBar(activity, stkItem, holder.kBar, holder.beforeMatchLayout);
				BlinkUtil.setNameViews(activity, stkItem, holder.nameText, holder.nameSubText1, holder.nameSubText2,
						holder.stateImage1, holder.stateImage2, isV3Layout);
			}
			BlinkUtil.setInOutBar(activity, holder.inOutBar, stkItem);

			// The horn shows only when speech is enabled, Custom is set and the item is a voice
			// item in this group; its image follows GlobalConfig.voiceOn.
			if(GlobalConfig.speechEnabled) {
				if (config.getBoolean("Custom")) {
					if (AccountUtils.isVoiceItem(activity, groupId, stkItem.code)) {
						holder.hornImage.setVisibility(View.VISIBLE);
						holder.hornImage.setImageResource(GlobalConfig.voiceOn ?
								DrawableRes.ic_voice_on : DrawableRes.ic_voice_off);
					} else {
						holder.hornImage.setVisibility(View.INVISIBLE);
					}
				} else {
					holder.hornImage.setVisibility(View.INVISIBLE);
				}
			}else{
                holder.hornImage.setVisibility(View.INVISIBLE);
            }

				holder.codeText.setTextColor(Color.WHITE);
				holder.codeText.setText(stkItem.code);
				holder.codeText.setTextSize(ViewUtil.dpToPx(activity, f1().getInteger(DimenRes.list_font_size)));
				holder.codeText.invalidate();
			// The description is filled only when extraText is present; otherwise it keeps the
			// empty text from the reset above.
			if (stkItem.extraText != null) {
				holder.descriptionText.setText(FunctionUtil.getItemName(stkItem, textProperties));
				holder.descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, f1().getInteger(DimenRes.list_two_line_font_size)));
				holder.descriptionText.invalidate();
			}
			
			// Items without delayText show live quote values; items with delayText hide the quote
			// view and show that text in errorText, fitted to three quarters of the screen width.
			if (stkItem != null
					&& stkItem.delayText == null) {
				holder.quoteText.setStkItem(stkItem);
				holder.quoteText.invalidate();
				// Stops a leftover bubble animation when the current item does not require level
				// 2.
				if(holder.delayBubble != null && !GlobalConfig.requiresLevel2(stkItem)
						&& holder.delayBubble.getAnimation() != null){
					holder.delayBubble.clearAnimation();
				}
				// The delay bubble animates for 3000 ms only for level 2 items in Custom mode,
				// only if the item has not been shown before, and only if no animation is already
				// running.
				if (GlobalConfig.requiresLevel2(stkItem) && config.getBoolean("Custom", false)) {
					if(!stkItem.delayShown
							&& holder.delayBubble.getAnimation() == null){
						BlinkUtil.startDelayAnimation(stkItem,
								holder.delayBubble,
								textProperties
										.getProperty("DELAY_TEXT", ""),
								3000);
					}
				}else{
					holder.delayBubble.setVisibility(View.GONE);
				}
			} else {
				convertView.findViewById(IdRes.right_data_textview).setVisibility(View.GONE);
				holder.delayBubble.setVisibility(View.GONE);
				ViewUtil.setFitText(holder.errorText,
						stkItem.delayText,
						((int) ViewUtil.getScreenWidth(activity) * 3 / 4),
						ViewUtil.dpToPx(activity, f1().getInteger(DimenRes.list_font_size)));
				holder.errorText.setVisibility(View.VISIBLE);
			}
			// Marks the item as shown after its first bind, so its delay bubble can start at most
			// once.
			stkItem.delayShown = true;

			// Data area scroll uses scrollOffset when it is nonzero, and otherwise the current
			// position reported by leftRefreshLayout.f(), so a new or recycled row lines up with
			// the others.
			if(scrollOffset != 0)
				((FinanceDataLayout) convertView.findViewById(IdRes.right_data2)).scrollTo(scrollOffset, 0);
			else
				((FinanceDataLayout) convertView.findViewById(IdRes.right_data2)).scrollTo(leftRefreshLayout.f(), 0);

			return convertView;
		}

		/**
		 * Child ids are all 0, and every child is reported as selectable.
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}// END AlertListAdapter

	private class AlertViewHolder {
        DratetoTextView alertNameView;
		DratetoTextView alertStatusView;
		DratetoTextView alertDateView;
	}

	/**
	 * Caches the child views of one inflated row so rebinding does not repeat findViewById; one
	 * holder stays with its row view through recycling.
	 */
	private class ItemViewHolder {
        // 名稱欄
        TextView descriptionText;
        // 編號欄
        DratetoTextView codeText;
        LinearLayout beforeMatchLayout;
        KBar kBar;
        InOutBar inOutBar;
        TextView bgText;
        // 名字
		DratetoTextView nameText;
		TextView nameSubText1;
		TextView nameSubText2;
        // 小喇叭
        ImageView hornImage;
        ImageView stateImage1, stateImage2;
        // 報價
        FinanceTextView quoteText;
        MultipleOrientationSlidingDrawer drawer;
        View handle;
        ImageView closeButton;
        ImageView voiceButton;
        ImageView alertButton;
        ImageView content3Button;
        ImageView addNoteButton;
        ImageView chartButton;
        ImageView detailButton;
        TextView delayBubble;
        TextView errorText;
	}

}
