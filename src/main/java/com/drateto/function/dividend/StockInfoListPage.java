/*
 * Reuses the SpNewMDealerFragment page as a compact list. The chart is hidden, the list shows at
 * most seven rows, and a footer opens the full stock-info view. onCreateView lets the superclass
 * build the layout, then replaces its adapter with LimitedListAdapter and adds the see-more
 * footer. initTitles supplies the five column labels the superclass header uses.
 */
package com.drateto.function.dividend;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;

public class StockInfoListPage extends SpNewMDealerFragment {
	
	private String functionId;
	
	/**
	 * Reports code 1002 to the grandparent fragment, then asks the host to open the stock-info
	 * event. The config carries the stock id, the stock item, this page's fun_id and the see-more
	 * and back flags.
	 */
	private OnClickListener seeMoreListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			getParentFragment().getParentFragment().onActivityResult(1002, 0, null);
			
			Bundle event = new Bundle();	
			event.putString("FunctionEvent", "NewStockDetail_NativeStockInfo_V2");
			event.putString("FunctionType", "EventManager");
			
			Bundle config = new Bundle();
			config.putString("stkID", stockId);
			config.putParcelable("stkItem", stockItem);
			config.putBoolean("isSeeMore", true);
			config.putBoolean("NewStockDetail", false);
			config.putBoolean("back", true);
			config.putString("fun_id", functionId);
			
			event.putBundle("Config", config);
			
			host.doFunctionEvent(event);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fun_id is read before the superclass builds the view, and is later passed on by the
		// footer event.
		functionId = functionConfig.getString("fun_id");
		super.onCreateView(inflater, container, savedInstanceState);
		
		this.chartShown = false;
		this.chartView.setVisibility(View.GONE);
		this.chartLayout.setVisibility(View.GONE);

		listView = (ListView) rootView.findViewById(IdRes.basedata_listview);
		// Replaces the adapter the superclass may have created, so the seven-row cap applies.
		adapter = new LimitedListAdapter();
		
		LayoutInflater inflaterTop = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footerView = inflaterTop.inflate(LayoutIds.diagram_footer, null, false);
		footerView.setOnClickListener(seeMoreListener);
		
		footerView.findViewById(IdRes.notification_patent_text)
				.setVisibility(View.GONE);
		TextView footerHint = (TextView) footerView.findViewById(IdRes.hint_message);
		
		footerHint.getLayoutParams().width = LayoutParams.FILL_PARENT;
		footerHint.getLayoutParams().height = (int) ViewUtil.dpToPixel(activity, 30);
		footerHint.setGravity(Gravity.CENTER);
		footerHint.setTextColor(0xFF848F93);
		footerHint.setText(PropertyLoader.loadTextProperties(activity).getProperty("SEE_MORE"));
		footerHint.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) ViewUtil.dpToPixel(activity, 12));

		// The footer is added before setAdapter, since older ListView versions only accept footers
		// before an adapter is set.
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		listView.setFocusable(false);
		listView.setFocusableInTouchMode(false);
		
		this.secondTitle.setTextColor(0xFF777E81);
		this.thirdTitle.setTextColor(0xFF777E81);
		this.fourthTitle.setTextColor(0xFF777E81);

		return rootView;
	}
	
	@Override
	public void initTitles() {
		// Five labels, one per column, in row order: the date first and the price range last.
		titles[0] = new String[] { "日期", 
				"主力增減", "10日累計",
				"收盤價",
				"股價幅度" };
	}
	
	
	private class LimitedListAdapter extends DataAdapter {
		
		@Override
		public int getCount() {
			// Caps the list at seven rows. For example, a 20-item array shows 7 rows, while a
			// 5-item array shows all 5 through the superclass count.
			if (items != null && items.length() > 7) {
				return 7;
			} else {
				return super.getCount();
			}
			
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup rootView) {
			convertView = super.getView(position, convertView, rootView);
			// Each row takes one eighth of the current list height, leaving room for seven rows
			// plus the footer. An 800 px list gives 100 px rows.
			convertView.getLayoutParams().height = listView.getHeight() / 8;
			return convertView;
		}

	}


}
