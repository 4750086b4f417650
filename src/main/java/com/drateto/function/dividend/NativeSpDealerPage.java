/*
 * Shows a stock's dealer list in a short form, reusing the base fragment's list view, dealer
 * adapter and title row. Rows are capped at five. A see-more footer tells the grandparent fragment
 * about the click, then passes an event bundle to the host to open the full dealer list.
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
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.variable.object.nativeafter.NativeSpNewDealer;
import com.drateto.variable.utility.PropertyUtility;
import com.drateto.variable.utility.ScreenUtility;

public class NativeSpDealerPage extends BrokerageFragment {

	/**
	 * Read from the config when the view is built and passed on unchanged in the see-more bundle.
	 */
	private String funId;

	private OnClickListener seeMoreListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// The grandparent is notified with request code 1002 before the event is sent. The
			// event's nested Config bundle carries the stock id and item that the base class
			// holds.
			getParentFragment().getParentFragment().onActivityResult(1002, 0,
					null);

			Bundle data = new Bundle();
			data.putString("FunctionEvent", "NewStockDetail_NativeSpBroker");
			data.putString("FunctionType", "EventManager");

			Bundle bundle = new Bundle();
			bundle.putString("stkID", stkId);
			bundle.putParcelable("stkItem", stockItem);
			bundle.putBoolean("isSeeMore", true);
			bundle.putBoolean("NewStockDetail", false);
			bundle.putBoolean("back", true);
			bundle.putString("fun_id", funId);
			data.putBundle("Config", bundle);

			host.handleEvent(data);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		funId = config.getString("fun_id");

		super.onCreateView(inflater, container, savedInstanceState);

		listView = (ListView) rootView.findViewById(IdRes.basedata_listview);
		dealerAdapter = new DealerListAdapter();

		LayoutInflater mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footView = mInflater.inflate(LayoutIds.diagram_footer, null,
				false);

		footView.setOnClickListener(seeMoreListener);
		footView.findViewById(IdRes.notification_patent_text).setVisibility(View.GONE);
		TextView hintMsg = ((TextView) footView
				.findViewById(IdRes.hint_message));
		hintMsg.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		hintMsg.getLayoutParams().height = (int) ScreenUtility.toPixel(activity, 32);
		hintMsg.setGravity(Gravity.CENTER);
		hintMsg.setTextColor(-8089709);
		hintMsg.setText(PropertyUtility.getMessageProperties(activity).getProperty("SEE_MORE"));
		hintMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ScreenUtility.toPixel(activity, 12));
		// The footer is added before setAdapter, which older Android versions require for footers
		// to show.
		listView.addFooterView(footView);

		listView.setAdapter(dealerAdapter);
		listView.setFocusable(false);
		listView.setFocusableInTouchMode(false);
		return rootView;
	}

	@Override
	public void showDealerTitle(NativeSpNewDealer praDealer) {
		// The dealer's date is shown right-aligned in the second header label.
		item2Label.setText(praDealer.date);
		item2Label.setGravity(Gravity.RIGHT);
	}

	private class DealerListAdapter extends
			BrokerageFragment.DealerAdapter {

		@Override
		public int getCount() {
			// More than five items shows five, so 8 items gives 5 rows and 3 items gives 3.
			if (items != null && items.size() > 5)
				return 5;
			else
				return super.getCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = super.getView(position, convertView, parent);
			// Each row is one sixth of the list's current height; a 600 px list gives 100 px rows.
			convertView.getLayoutParams().height = listView.getHeight() / 6;
			return convertView;
		}
	}
}
