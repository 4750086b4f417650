/*
 * Shows a stock information menu inside a custom action bar, reusing the content view and menu
 * data built by StockInfoMenuFragment4. stockInfoType and newStockDetail come from config on first
 * creation and from saved state after recreation; onSaveInstanceState writes the same keys. When
 * stockInfoType is 0, the stock name/code area is shown and page-up/page-down buttons step to the
 * previous or next item and then refresh; otherwise that area is hidden. Tapping a menu entry
 * records it and opens the chosen function for the current stock, either as a native event or as a
 * web view.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.widget.DratetoButton;

public class StockInfoMenuFragment2 extends StockInfoMenuFragment4 {
	/**Stock Info type*/
	int stockInfoType = 0;
	/**inner view*/
	View innerView;

	/**
	 * Paired with onDestroyView, which hides the action bar again, so the bar is shown only while
	 * this fragment's view exists.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.getActionBar().show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A null state means first creation, so the values come from the config arguments. On
		// recreation they come back from the keys written in onSaveInstanceState.
		if (savedInstanceState == null) {
			this.newStockDetail = this.config.getBoolean("isNewStockDetail");
			this.stockInfoType = this.config.getInt("Stockinfo_Type");
		} else {
			this.newStockDetail = savedInstanceState.getBoolean("isNewStockDetail");
			this.stockInfoType = savedInstanceState.getInt("Stockinfo_Type");

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View actionbarView = (View) inflater.inflate(LayoutIds.actionbar_normal, container, false);
		DratetoButton btnLeft = (DratetoButton) actionbarView
				.findViewById(IdRes.BtnLeft);
		// The BACK label is read without a default, so a missing key gives null text.
		btnLeft.setText(this.getTextProperties(activity).getProperty("BACK"));
		btnLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getFragmentManager().popBackStack();
			}
		});
		TextView txtCenter = (TextView) actionbarView
				.findViewById(IdRes.headerName);
		txtCenter.setGravity(Gravity.CENTER);
		txtCenter.setTextColor(Color.WHITE);
		txtCenter
				.setText(this.getTextProperties(activity).getProperty("STOCK_INFO_MENU"));
		// The right-hand button is removed from the layout; in type 0 the page control bar is
		// shown in its place at the right.
		actionbarView.findViewById(IdRes.BtnRight).setVisibility(View.GONE);

		// The superclass supplies the scrolling content and menu. This method only adjusts
		// visibility inside it and sets its own action bar.
		innerView = (View) super.onCreateView(inflater, container,
				savedInstanceState);

		// Type 0 is the only case with the stock name/code area and paging. For example, a
		// Stockinfo_Type of 1 hides the name/code root and leaves the page control bar untouched.
		if(this.stockInfoType == 0){
			innerView.findViewById(IdRes.stock_detail_name_code_root).setVisibility(View.VISIBLE);
			innerView.findViewById(IdRes.stock_detail_name_code_menu).setVisibility(View.VISIBLE);

			// Makes the page control bar visible and pins it to the right edge of the action bar's
			// RelativeLayout.
			actionbarView.findViewWithTag("PageControlBar")
			.setVisibility(View.VISIBLE);
			((RelativeLayout.LayoutParams) actionbarView.findViewWithTag("PageControlBar")
					.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			DratetoButton btnPre = (DratetoButton) actionbarView
					.findViewWithTag("BtnPageUp");
			btnPre.setText(this.getResources().getString(StringIds.menu_header_pre));
			btnPre.setTextColor(Color.WHITE);
			btnPre.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// onRefresh runs after the step, so it sees the new current item; the next
					// button below follows the same order.
					StockInfoMenuFragment2.this.showPreviousItem();
					
					StockInfoMenuFragment2.this.onRefresh();
				}
			});

			DratetoButton btnNext = (DratetoButton) actionbarView
					.findViewWithTag("BtnPageDown");
			btnNext.setText(this.getResources().getString(StringIds.menu_header_next));
			btnNext.setTextColor(Color.WHITE);
			btnNext.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					StockInfoMenuFragment2.this.showNextItem();
					
					StockInfoMenuFragment2.this.onRefresh();
				}
			});
		}else{
			innerView.findViewById(IdRes.stock_detail_name_code_root).setVisibility(View.GONE);
		}

		// 16: show custom view
		this.getActionBar().setDisplayOptions(16);
		this.getActionBar().setCustomView(actionbarView);
		
		// Sliding on the host is turned off while this menu's view is created.
		this.host.setSlidingEnabled(false);
		return innerView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		this.getActionBar().hide();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean("isNewStockDetail", this.newStockDetail);
		outState.putInt("Stockinfo_Type", this.stockInfoType);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back pops the back stack and returns true, marking the key as handled; other keys go to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			getFragmentManager().popBackStack();

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void bindItemClick(ListView listView) {
		// Gives each list passed in itemClickListener2 in place of the superclass's item-click
		// handling.
		listView.setOnItemClickListener(this.itemClickListener2);
	}

	private AdapterView.OnItemClickListener itemClickListener2= new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Every tap is recorded first, using the ID at [currentPage][position]. For example,
			// page 1, row 2 records functionIds[1][2], and the same indices pick the item and name
			// below.
			com.drateto.function.util.AppEventDispatcher.getInstance().recordEntry(activity, functionIds[currentPage][position]);

			// Comparing with the literal keeps a null nativeFlag on the web path.
			if ("true".equals(nativeFlag)) {
				// The native path nests the function details, page, position, stock ID and the
				// current isOld value in a Config bundle inside an EventManager event, then hands
				// it to the host.
				Bundle bundle = new Bundle();
				bundle.putString("FunctionEvent",
						"NewStockDetail_NativeAfterViewV2");
				bundle.putString("FunctionType",
						"EventManager");
				Bundle b = new Bundle();

				b.putString("functionItem",
						functionItems[currentPage][position]);
				b.putString("functionID",
						functionIds[currentPage][position]);
				b.putString("functionName",
						functionNames[currentPage][position]);
				b.putInt("NativeCurrentPage", currentPage);
				b.putInt("NativePosition", position);
				// currentItem must be non-null when a row is tapped, because its id is read on
				// both paths.
				b.putString("stkID", currentItem.id);
				b.putBoolean("IsOld", isOld);				
				b.putBoolean("isNeedCreateSlidingView", false);
				b.putBoolean("isshowStockmenu", true);
				b.putBoolean("back", true);
				bundle.putBundle("Config", b);

				host.dispatchFunctionEvent(bundle);
			} else {
				// The web path builds a flat bundle with IsOld forced to false.
				Bundle bundle = new Bundle();
				bundle.putString("functionItem",
						functionItems[currentPage][position]);
				bundle.putString("functionID",
						functionIds[currentPage][position]);
				bundle.putString("functionName",
						functionNames[currentPage][position]);
				bundle.putString("stkID", currentItem.id);
				bundle.putBoolean("IsOld", false);
				if ("true".equals(nativeFlag)) {
					bundle.putInt("NativeCurrentPage", currentPage);
					bundle.putInt("NativePosition", position);
				}

				// With buildNumber 0, the WebAfterViewV2 screen is shown directly in content_frame
				// through FinanceGroupAdapter, carrying the composite flag. Any other build number
				// passes the bundle to sendEvent under the WebAfterViewV2 name.
				if (GlobalConfig.buildNumber == 0) {
					if ("true".equals(nativeFlag)) {
						Bundle b = new Bundle();
						b.putString("FunctionEvent",
								"NewStockDetail_NativeAfterViewV2");
						b.putString("FunctionType",
								"EventManager");
						bundle.putBoolean("back", true);						
						bundle.putBoolean("isNeedCreateSlidingView", false);
						bundle.putBoolean("isshowStockmenu", true);
						b.putBundle("Config", bundle);

						host.dispatchFunctionEvent(b);
					} else {
						EnumSet.EventType evtTp = EnumSet.EventType.WEB_AFTER_VIEW_V2;
						bundle.putString("FunctionEvent",
								"WebAfterViewV2");
						bundle.putString("FunctionType",
								"EventManager");
						bundle.putBoolean("Composite", composite);

						FinanceGroupAdapter.showFragment(activity, getFragmentManager(), evtTp, bundle, IdRes.content_frame);
					}

				} else {
					if ("true".equals(nativeFlag)) {
						sendEvent("NativeAfterViewV2", bundle);
					} else {
						sendEvent("WebAfterViewV2", bundle);
					}
				}
			}
		}
	};
}
