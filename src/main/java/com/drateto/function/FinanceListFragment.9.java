/*
 * Feeds an expandable list of alert rows. Groups come from a custom bundle keyed by itemKeys when
 * the config flag "Custom" is true, and from a list of stock items otherwise. Child counts come
 * from the "PUSH_DATA" bundle in AppState.statusStore, looked up by the same itemKeys entry as the
 * group. getChildView builds or recycles a row, sizes its columns from columnWidth, fills in type,
 * message and time text, and forwards taps to uiHandler as messages carrying the group and child
 * positions.
 */
package com.drateto.function;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.drateto.function.object.AppState;
import com.drateto.function.util.FunctionUtil;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoTextView;
import com.drateto.skin.theme.color.ThemeColors;

import java.util.ArrayList;

public class FinanceListFragment extends BaseFragment{
	
	/**
	 * Base unit for row column widths: the name column is this minus the scaled font size, the
	 * status column is three times it and the date column is 2.75 times it.
	 */
	private int columnWidth;
	private ImageView iconView;
    private Bundle customItemBundle;
	/**
	 * Indexed by group position in custom mode, both for group lookups and for push-data lists, so
	 * it must hold at least getGroupCount entries in matching order.
	 */
	private String[] itemKeys;
	private int firstVisibleIndex = 0;
	private int childIndex = 0;
	private boolean dirty = false;
	
    
    /**
     * Caches a row's text views in the row's tag so recycled rows skip findViewById.
     */
    private class AlertViewHolder {
		DratetoTextView firstView;
		DratetoTextView centerView;
		DratetoTextView changeView;
	} 
    private class AlertExpandableAdapter extends BaseExpandableListAdapter {
		private ArrayList<STKItem> items;
		private ArrayList<NCData> ncDataList;

		 /**
		  * A null source in either mode yields zero groups rather than throwing.
		  */
		 @Override
		    public int getGroupCount() {
			    int age = 0;
		        if (config.getBoolean("Custom", false)) {
		        	if (customItemBundle != null) {
		        		return customItemBundle.size();
		        	}
		        }	else {
		        	if (items != null) {
		        		return items.size();
		        	}
		        }
		        
		        return age;
		    }

		    @Override
		    public Object getGroup(final int index) {
		        // A missing container yields an empty Bundle or a fresh STKItem, but a key absent
		        // from the bundle still makes getParcelable return null.
		        if (config.getBoolean("Custom", false)) {
		        	if (customItemBundle == null) {
		        		return new Bundle();
		        	}  else {
		        		return customItemBundle.getParcelable(itemKeys[index]);
		        	}
		        }  else {
		        	 if (items == null) {
		        		 STKItem itemDefault = new STKItem();
		        		 return itemDefault;
		        	 }  else {
		        		 return items.get(index);
		        	 }
		        }
		    }

		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				final boolean isLastChild, View view, ViewGroup parent) {
			
			// Each child must be a Bundle whose text fields are read by key below.
			final Bundle post = (Bundle) getChild(groupPosition, childPosition);
	        AlertViewHolder holder;
	        // Sizing and styling run only for newly inflated rows; recycled rows keep the layout
	        // set here.
	        if (view == null) {
	            view = activity.getLayoutInflater().inflate(LayoutIds.list_item_alert_v2, parent, false);
	            view.setBackgroundResource(android.R.drawable.list_selector_background);
	            holder = new AlertViewHolder();
	            
	            DratetoTextView name = (DratetoTextView)view.findViewById(IdRes.text_alert_name);
	            holder.firstView = name;
	            name.setGravity(Gravity.CENTER);
				name.setTextSize(ViewUtil.scaleDimension(activity, resources().getInteger(DimenRes2.list_font_size)));
				name.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
				RelativeLayout.LayoutParams nameParam = (RelativeLayout.LayoutParams)name.getLayoutParams();
				float f = columnWidth;
				// The name width leaves room for the delete icon, which is a square of the same
				// scaled size, so name and icon share one column; for example, columnWidth 120 and
				// a scaled size of 20 give a name width of 100 and a 20x20 icon.
				nameParam.width = (int) (f - ViewUtil.scaleDimension(activity, resources().getInteger(DimenRes2.list_font_size)));
				nameParam.height = (int) ViewUtil.scaleDimension(activity, resources().getInteger(DimenRes2.list_data_height));
				name.setLayoutParams(nameParam);
	            
	            RelativeLayout.LayoutParams deleteParam = (RelativeLayout.LayoutParams) ((ImageView)view.findViewById(IdRes.ic_alert_delete)).getLayoutParams();
	            deleteParam.width = (int) ViewUtil.scaleDimension(activity, resources().getInteger(DimenRes2.list_font_size));
	            deleteParam.height = (int) ViewUtil.scaleDimension(activity, resources().getInteger(DimenRes2.list_font_size));
	            ((ImageView)view.findViewById(IdRes.ic_alert_delete)).setLayoutParams(deleteParam);
	            
	            DratetoTextView stateText = (DratetoTextView)view.findViewById(IdRes.text_alert_status);
	            holder.centerView = stateText;
	            stateText.setGravity(Gravity.LEFT);
	            stateText.setTextSize(ViewUtil.scaleDimension(activity, resources().getInteger(DimenRes2.list_font_size)));
	            stateText.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
				// These casts must match the parent layout type in the row XML, or a
				// ClassCastException is thrown.
				LinearLayout.LayoutParams stateParam = (LinearLayout.LayoutParams)stateText.getLayoutParams();
				stateParam.width = columnWidth * 3;
				stateParam.height = (int) ViewUtil.scaleDimension(activity, resources().getInteger(DimenRes2.list_data_height));
				stateText.setLayoutParams(stateParam);
				
				DratetoTextView changeText = (DratetoTextView)view.findViewById(IdRes.text_alert_date);
				holder.changeView = changeText;
				changeText.setGravity(Gravity.LEFT);
				changeText.setTextSize(ViewUtil.scaleDimension(activity, resources().getInteger(DimenRes2.list_font_size)));
				changeText.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
				LinearLayout.LayoutParams changeParam = (LinearLayout.LayoutParams)changeText.getLayoutParams();
				// For example, columnWidth 120 gives a date column 330 wide.
				changeParam.width = (int)(columnWidth * 2.75);
				changeParam.height = (int) ViewUtil.scaleDimension(activity, resources().getInteger(DimenRes2.list_data_height));
				changeText.setLayoutParams(changeParam);
	            // The row spans the screen width at one data-row height, and it uses AbsListView
	            // params because the list is its parent.
	            view.setLayoutParams(new AbsListView.LayoutParams((int)ViewUtil.getScreenWidth(activity), 
	            		(int)ViewUtil.scaleDimension(activity, resources().getInteger(DimenRes2.list_data_height))));
	            view.setTag(holder);
	        }  else {
	            holder = (AlertViewHolder)view.getTag();
	        }

	        // The tag records the position as group_child; for example, group 2, child 0 gives
	        // "2_0".
	        holder.firstView.setTag(groupPosition + "_" + childPosition);
	        holder.centerView.setTag(groupPosition + "_" + childPosition);

	        holder.firstView.setText("");
	        holder.firstView.invalidate();
	        holder.centerView.setText("");
	        holder.centerView.invalidate();
	        
			holder.firstView.setText(FunctionUtil.getTypeName(activity, post.getString("TYPE")));
			holder.firstView.invalidate();
			
			
			view.findViewById(IdRes.alert_name_layout).setBackgroundResource(android.R.drawable.list_selector_background);
			// Listeners are set on every bind because the captured positions change as rows are
			// recycled.
			view.findViewById(IdRes.alert_name_layout).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final Message message = new Message();
	                // Code 5 marks a tap on the name area and code 13 a tap on the message area;
	                // arg1 and arg2 carry the positions.
	                message.what = 5;
	                message.arg1 = groupPosition;
	                message.arg2 = childPosition;
	                uiHandler.sendMessage(message);
				}
			});
			
			view.findViewById(IdRes.text_alert).setBackgroundResource(android.R.drawable.list_selector_background);

			holder.centerView.setText(String.format("%s",  post.getString("MESSAGE")));
			
			// With MONTH "3", DAY "14", HOUR "9", MINUTE "05" and SECOND "07" this shows "3/14
			// 9:05:07"; a missing key prints "null".
			holder.changeView.setText(String.format("%s/%s %s:%s:%s",  post.getString("MONTH"),  post.getString("DAY"), 
						post.getString("HOUR"), post.getString("MINUTE"), post.getString("SECOND")));
	        
	        view.findViewById(IdRes.text_alert).setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(final View view) {
	                final Message message = new Message();
	                message.what = 13;
	                message.arg1 = groupPosition;
	                message.arg2 = childPosition;
	                uiHandler.sendMessage(message);
	            }
	        });
	       
	        holder.centerView.invalidate();

	        
	        return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			int age = 0;
			// Only custom mode has children; in other modes every group reports zero.
			if (config.getBoolean("Custom", false)) {
	        	Bundle arrivals = AppState.statusStore.getBundle("PUSH_DATA");
				// A missing PUSH_DATA bundle or a missing list for the key leaves the count at
				// zero.
				if (arrivals != null) {
			        String key = itemKeys[groupPosition];
			        ArrayList<Bundle> postList = arrivals.getParcelableArrayList(key);
			        if (postList != null) {
			        	age = postList.size();
			        }
				}
	        }
			return age;
		}
		
    }

}
