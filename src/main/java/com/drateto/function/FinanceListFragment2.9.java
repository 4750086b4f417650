/*
 * Builds the rows of an expandable alert list in a fragment that also acts as a TradeCallback. The
 * inner adapter picks its data source from the "Custom" config flag: when it is set, groups come
 * from itemBundle keyed through itemCodes and child counts come from the "PUSH_DATA" bundle in
 * AppState.statusStore; otherwise groups come from the alerts list and every group reports zero
 * children. Child rows are recycled through AlertViewHolder. Taps on a row are posted to uiHandler
 * as messages that carry the group and child positions.
 */
package com.drateto.function;

import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.drateto.skin.theme.color.ThemeColors;
import com.drateto.function.object.AppState;
import com.drateto.function.util.FunctionUtil;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.TradeCallback;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;

public class FinanceListFragment2 extends BaseFragment implements TradeCallback {
	private int scrollYTop = 0, scrollOffset = 0;
	private int tabIndex = 0;
	/**
	 * Width unit for the child row columns: the name column gets 1.25 units minus the delete icon,
	 * and the status and date columns get 2.75 units each.
	 */
	private int columnWidth;

	private int totalPages = 0;

	private boolean crossExchangeEnabled = false;
	private Bundle itemBundle;
	/**
	 * Read by group position in custom mode, so it needs at least as many entries as itemBundle
	 * holds, because getGroupCount reports itemBundle.size().
	 */
	private String[] itemCodes;
	private ImageView arrowUp;

	private class AlertListAdapter extends BaseExpandableListAdapter {
		private ArrayList<STKItem> alerts;

		/**
		 * Inflates and sizes a row only when no recycled view is given, and caches its text views
		 * in the holder. Every call then rebinds the text and click listeners for the current
		 * positions.
		 */
		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			AlertViewHolder holder;
			Bundle alert = (Bundle) getChild(groupPosition, childPosition);

			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(LayoutIds.list_item_alert_v2, parent, false);
				convertView.setBackgroundResource(android.R.drawable.list_selector_background);
				holder = new AlertViewHolder();

				holder.alertNameView = (DratetoTextView) convertView.findViewById(IdRes.text_alert_name);
				holder.alertNameView.setGravity(Gravity.CENTER);
				holder.alertNameView.setTextSize(ViewUtil.dp(activity,
						getAppResources().getInteger(DimenRes.list_font_size)));
				holder.alertNameView.setTextColor(ColorUtil.getColor(ThemeColors.listTextColor));
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.alertNameView
						.getLayoutParams();
				// For example, a columnWidth of 200 and an icon size of 40 px leave 200 * 1.25 -
				// 40 = 210 px for the name, so the name and the icon together fill 1.25 units.
				layoutParams.width = (int) (columnWidth * 1.25 - ViewUtil.dp(
						activity,
						getAppResources().getInteger(DimenRes.list_Alert_Pic_size)));
				layoutParams.height = (int) ViewUtil.dp(activity, getAppResources().getInteger(
						DimenRes.list_data_height));
				holder.alertNameView.setLayoutParams(layoutParams);

				layoutParams = (RelativeLayout.LayoutParams) ((ImageView) convertView
						.findViewById(IdRes.ic_alert_delete)).getLayoutParams();
				layoutParams.width = (int) ViewUtil.dp(activity,
						getAppResources().getInteger(DimenRes.list_Alert_Pic_size));
				layoutParams.height = (int) ViewUtil.dp(activity,
						getAppResources().getInteger(DimenRes.list_Alert_Pic_size));
				((ImageView) convertView.findViewById(IdRes.ic_alert_delete)).setLayoutParams(layoutParams);
				
				holder.alertStatusView = (DratetoTextView) convertView
						.findViewById(IdRes.text_alert_status);
				holder.alertStatusView.setGravity(Gravity.LEFT);
				holder.alertStatusView.setTextSize(ViewUtil.dp(activity,
						getAppResources().getInteger(DimenRes.list_font_size)));
				holder.alertStatusView.setTextColor(ColorUtil.getColor(ThemeColors.listTextColor));
				LinearLayout.LayoutParams linearParams = (android.widget.LinearLayout.LayoutParams) holder.alertStatusView
						.getLayoutParams();
				// With a columnWidth of 200 this gives 550 px.
				linearParams.width = (int) (columnWidth * 2.75);
				linearParams.height = (int) ViewUtil.dp(activity,
						getAppResources().getInteger(DimenRes.list_data_height));
				holder.alertStatusView.setLayoutParams(linearParams);
				
				holder.alertDateView = (DratetoTextView) convertView.findViewById(IdRes.text_alert_date);
				holder.alertDateView.setGravity(Gravity.LEFT);
				holder.alertDateView.setTextSize(ViewUtil.dp(activity,
						getAppResources().getInteger(DimenRes.list_font_size)));
				holder.alertDateView.setTextColor(ColorUtil.getColor(ThemeColors.listTextColor));
				linearParams = (android.widget.LinearLayout.LayoutParams) holder.alertDateView
						.getLayoutParams();
				linearParams.width = (int) (columnWidth * 2.75);
				linearParams.height = (int) ViewUtil.dp(activity,
						getAppResources().getInteger(DimenRes.list_data_height));
				holder.alertDateView.setLayoutParams(linearParams);

				// Makes the row span the full screen width at the list data height, replacing the
				// layout params the row got when it was inflated.
				convertView.setLayoutParams(new android.widget.AbsListView.LayoutParams(
						(int) ViewUtil.getScreenWidth(activity),
						(int) ViewUtil.dp(activity, getAppResources().getInteger(DimenRes.list_data_height))));
				convertView.setTag(holder);
			} else {
				holder = (AlertViewHolder) convertView.getTag();
			}

			// Tags the views with the positions as "group_child", for example "2_0" for the first
			// child of the third group.
			holder.alertNameView.setTag(groupPosition + "_" + childPosition);
			holder.alertStatusView.setTag(groupPosition + "_" + childPosition);
			// Clears the old text first so that a recycled row never shows values from the alert
			// it held before.
			holder.alertNameView.setText("");
			holder.alertNameView.invalidate();
			holder.alertStatusView.setText("");
			holder.alertStatusView.invalidate();
			
			holder.alertNameView.setText(FunctionUtil.getAlertType(activity,alert.getString("TYPE")));
			holder.alertNameView.invalidate();
			convertView.findViewById(IdRes.alert_name_layout).setBackgroundResource(
					android.R.drawable.list_selector_background);
			// The positions are captured as final values, so a new listener is set on every bind
			// to keep a recycled row from reporting its old positions. A tap on the name area
			// sends what = 5.
			convertView.findViewById(IdRes.alert_name_layout).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Message message = new Message();
					message.what = 5;
					message.arg1 = groupPosition;
					message.arg2 = childPosition;
					uiHandler.sendMessage(message);
				}
			});
			convertView.findViewById(IdRes.text_alert).setBackgroundResource(
					android.R.drawable.list_selector_background);
			holder.alertStatusView.setText(String.format("%s", alert.getString("MESSAGE")));
			// The alert bundle stores the time as separate strings. For example, MONTH "3", DAY
			// "14", HOUR "09", MINUTE "05" and SECOND "07" produce "3/14 09:05:07".
			holder.alertDateView.setText(String.format("%s/%s %s:%s:%s", alert.getString("MONTH"),
					alert.getString("DAY"), alert.getString("HOUR"),alert.getString("MINUTE"), alert.getString("SECOND")));
			// A tap on the text area sends what = 13 with the same positions.
			convertView.findViewById(IdRes.text_alert).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Message message = new Message();
					message.what = 13;
					message.arg1 = groupPosition;
					message.arg2 = childPosition;
					uiHandler.sendMessage(message);
				}
			});
			holder.alertStatusView.invalidate();

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// In custom mode the count is the size of the list stored under this group's item code
			// in "PUSH_DATA". It is 0 when the bundle or the list is missing.
			if (config.getBoolean("Custom", false)) {
				Bundle statusBundle = AppState.statusStore.getBundle("PUSH_DATA");

				if (statusBundle != null) {
					ArrayList<Parcelable> parcelableArrayList = statusBundle
							.getParcelableArrayList(itemCodes[groupPosition]);
					if (parcelableArrayList != null) return parcelableArrayList.size();
				}

				return 0;
			} else {
				return 0;
			}
		}

		/**
		 * Returns an empty Bundle or an empty STKItem when the backing data is null, so that case
		 * never yields null. In custom mode the value is whatever itemBundle holds under the
		 * group's code.
		 */
		@Override
		public Object getGroup(int groupPosition) {
			if (config.getBoolean("Custom", false)) {
				if (itemBundle == null) {
					return new Bundle();
				} else {
					return itemBundle.getParcelable(itemCodes[groupPosition]);
				}
			} else {
				if (alerts == null) {
					return new STKItem();
				} else {
					return alerts.get(groupPosition);
				}
			}
		}

		/**
		 * Uses the same "Custom" switch as getGroup, so both methods always read the same source.
		 */
		@Override
		public int getGroupCount() {
			if (config.getBoolean("Custom", false)) {
				if (itemBundle == null) {
					return 0;
				} else {
					return itemBundle.size();
				}
			} else {
				if (alerts == null) {
					return 0;
				} else {
					return alerts.size();
				}
			}
		}

	}

	/**
	 * Caches the three text views of a child row so that rebinding skips the findViewById lookups.
	 */
	private class AlertViewHolder {
		DratetoTextView alertNameView;
		DratetoTextView alertStatusView;
		DratetoTextView alertDateView;
	}
	
}
