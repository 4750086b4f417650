/*
 * Shows a stock detail pane in a child container and lets the user step through a list of stock
 * items with previous and next buttons in the action bar. onCreate loads the current item, its
 * position and the list either from the shared stock bundle or from saved state, and
 * onSaveInstanceState writes the same keys back. Each page button reads the position from the
 * shared bundle and steps it with wrap-around. It then writes the position and item back into that
 * bundle and hands the item to the detail pane, which it refreshes. onResume attaches the detail
 * pane when the container is empty.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.function.util.FunctionUtil;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoButton;

import java.util.ArrayList;

public class StockInfoPagerFragment extends BaseFragment {

	/**
	 * Set in onCreate from either source. The page listeners index into it with itemPosition.
	 */
	protected ArrayList<STKItem> stockItems;
	/**
	 * Index of currentItem within stockItems. The listeners reread it from the shared bundle
	 * before stepping, so the bundle's value is the one that moves.
	 */
	protected int itemPosition;
	private STKItem currentItem;
	private View contentView;
	/**
	 * Starts as true and is then overwritten in onCreate from config or saved state.
	 */
	private boolean showStockMenu = true;
	private OnClickListener pageUpListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// With one item or none there is nothing to page to, so the click does nothing.
			if (stockItems.size() > 1) {
				Bundle bundle = FunctionUtil.getStockBundle();
				itemPosition = bundle
						.getInt(ArgumentKeys.BundleKeys.KEY_ITEM_POSITION);
				// wrap around to the last item when moving back from the first
				itemPosition = (itemPosition == 0 ? stockItems.size()
						: itemPosition) - 1;
				// With 5 items, position 0 becomes 4 and position 3 becomes 2. Writing it back
				// keeps the shared bundle in step with the item on screen.
				bundle.putInt(ArgumentKeys.BundleKeys.KEY_ITEM_POSITION,
						itemPosition);

				currentItem = stockItems.get(itemPosition);
				// The new item is stored in the bundle as well, so anything reading the shared
				// bundle sees the same stock as the pane.
				bundle.putParcelable(ArgumentKeys.BundleKeys.KEY_STK_ITEM,
						currentItem);

				BaseFragment fragment = (StockDetailFragment3) getChildFragmentManager()
						.findFragmentById(IdRes.stockinfo_root);
				// If no pane is attached yet, only the shared bundle is updated.
				if (fragment != null) {
					fragment.setStkItem(currentItem);
					fragment.refresh();
				}
			}
		}
	};
	private OnClickListener pageDownListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (stockItems.size() > 1) {
				Bundle bundle = FunctionUtil.getStockBundle();
				itemPosition = bundle
						.getInt(ArgumentKeys.BundleKeys.KEY_ITEM_POSITION);
				// With 5 items, position 4 wraps to 0 and position 2 becomes 3.
				itemPosition = itemPosition == stockItems.size() - 1 ? 0
						: itemPosition + 1;
				bundle.putInt(ArgumentKeys.BundleKeys.KEY_ITEM_POSITION,
						itemPosition);

				currentItem = stockItems.get(itemPosition);
				bundle.putParcelable(ArgumentKeys.BundleKeys.KEY_STK_ITEM,
						currentItem);

				BaseFragment fragment = (StockDetailFragment3) getChildFragmentManager()
						.findFragmentById(IdRes.stockinfo_root);
				if (fragment != null) {
					fragment.setStkItem(currentItem);
					fragment.refresh();
				}
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActionBar().show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh start takes the item, position and list from the shared bundle and the flags
		// from config. A restore takes them from the keys written in onSaveInstanceState. The menu flag defaults to
		// true only on the fresh path.
		if (savedInstanceState == null) {
			Bundle bundle = FunctionUtil.getStockBundle();
			currentItem = bundle
					.getParcelable(ArgumentKeys.BundleKeys.KEY_STK_ITEM);
			itemPosition = bundle
					.getInt(ArgumentKeys.BundleKeys.KEY_ITEM_POSITION);
			stockItems = bundle
					.getParcelableArrayList(ArgumentKeys.BundleKeys.KEY_ITEM_SET);
			// Both flags come from the config bundle. isshowStockmenu is true when the key is
			// absent.
			newStockDetail = config.getBoolean("isNewStockDetail");
			showStockMenu = config.getBoolean("isshowStockmenu", true);
		} else {
			currentItem = savedInstanceState
					.getParcelable("stkItem");
			itemPosition = savedInstanceState
					.getInt("ItemPosition");
			stockItems = savedInstanceState
					.getParcelableArrayList("ItemSet");
			newStockDetail = savedInstanceState
					.getBoolean("isNewStockDetail");
			showStockMenu = savedInstanceState
					.getBoolean("isshowStockmenu");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View actionBarView = inflater.inflate(LayoutRes.actionbar_normal,
				container, false);
		Button btnLeft = (DratetoButton) actionBarView
				.findViewById(IdRes.BtnLeft);
		btnLeft.setText(getTextProperties(activity).getProperty("BACK"));
		btnLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		TextView title = (TextView) actionBarView
				.findViewById(IdRes.headerName);
		title.setGravity(Gravity.CENTER);
		title.setTextColor(Color.WHITE);
		title.setText(getTextProperties(activity).getProperty(
				"STOCK_INFO_MENU"));
		// The right button is hidden because this screen's controls sit in the page bar instead.
		actionBarView.findViewById(IdRes.BtnRight).setVisibility(View.GONE);
		getActionBar().setDisplayOptions(Gravity.CENTER_VERTICAL);
		getActionBar().setCustomView(actionBarView);

		// The page bar and its buttons are looked up by tag inside the action bar layout, not by
		// id.
		if (showStockMenu) {
			View pageControlBar = actionBarView.findViewWithTag("PageControlBar");
			pageControlBar.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) pageControlBar
					.getLayoutParams();
			p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			// Passing 0 clears the centering rule, so the bar stays pinned to the right edge.
			p.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
			Button btnPageUp = (DratetoButton) actionBarView.findViewWithTag("BtnPageUp");
			btnPageUp.setOnClickListener(pageUpListener);
			// Button width is 78 and text size is 14, both scaled to the device by
			// ViewUtil.scaleSize.
			ViewUtil.setupButton(
					btnPageUp, activity.getResources().getString(StringRes.menu_header_pre), (int) ViewUtil.scaleSize(activity, 78), ViewUtil.scaleSize(activity, 14), Color.WHITE);

			Button btnPageDown = (DratetoButton) actionBarView.findViewWithTag("BtnPageDown");
			ViewUtil.setupButton(
					btnPageDown, getResources().getString(StringRes.menu_header_next), (int) ViewUtil.scaleSize(activity, 78), ViewUtil.scaleSize(activity, 14), Color.WHITE);
			btnPageDown.setOnClickListener(pageDownListener);

			// INVISIBLE keeps the buttons' space in the bar. The listeners also ignore clicks in
			// this case.
			if (stockItems.size() <= 1) {
				btnPageUp.setVisibility(View.INVISIBLE);
				btnPageDown.setVisibility(View.INVISIBLE);
			}
		}
		// Only the container is inflated here. The detail pane is attached later, in onResume.
		contentView = inflater.inflate(LayoutRes.nativeafterview_v3,
				container, false);
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The detail pane is added only when the container is empty, so coming back here does not
		// stack a second one. Otherwise the existing pane's class name goes to instantiate with the config,
		// and any exception is printed and ignored.
		Fragment fragment = getChildFragmentManager().findFragmentById(IdRes.stockinfo_root);
		if (fragment == null) {
			fragment = new StockDetailFragment5();
			((StockDetailFragment5) fragment).setArguments(config);
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			ft.add(IdRes.stockinfo_root, fragment,
					StockDetailFragment5.class.getName());
			// Allowing state loss lets the add go through even after state has been saved. If the
			// add is lost, the empty-container check adds the pane again on the next resume.
			ft.commitAllowingStateLoss();
		}else {
			try {
				instantiate(activity, fragment.getClass().getName(), config);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in onCreate's restore branch.
		outState.putBoolean("isNewStockDetail", newStockDetail);
		outState.putParcelable("stkItem", currentItem);
		outState.putInt("ItemPosition", itemPosition);
		outState.putParcelableArrayList("ItemSet",
				stockItems);
		outState.putBoolean("isshowStockmenu", showStockMenu);
	}
}
