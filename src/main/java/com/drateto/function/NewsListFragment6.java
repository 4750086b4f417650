/*
 * Lists a stock's news categories as two index-aligned arrays, codes and display names, and opens
 * the chosen category. In build 3, a themed ListView commits a StockNewsList child fragment into
 * the f10_list container when an item is clicked. Other builds use a one-column GridView that
 * passes a FinanceNewsList request to host.restoreState instead. The arrays come from config or
 * saved state in onCreate and are replaced by setStkItem. A back-stack listener hands the current
 * stock to whichever child fragment is on top, and onKeyDown pops child entries before letting the
 * key fall through.
 */
package com.drateto.function;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.drateto.function.util.FunctionUtil;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoTextView;

import com.drateto.skin.theme.color.ThemeColors;

public class NewsListFragment6 extends BaseFragment {
	private STKItem stockItem;
	/**
	 * names[i] is the label for codes[i]; every click handler indexes both arrays with the same
	 * position, while the adapter's row count follows names.
	 */
	private String[] codes;
	private String[] names;
	private View rootView = null;
	private GridView gridView;
	private ListView stage3ListView;
	private View listContainer;

	private NewsAdapter adapter;

	/**
	 * The listener is created and registered only once per fragment instance, so recreating the
	 * view does not register it again.
	 */
	private FragmentManager.OnBackStackChangedListener backStackListener;

	@Override
	public void setStkItem(STKItem item) {
		// The codes come from FunctionUtil, and each label is read from textProperties under the
		// key "StockNewsList_" followed by the code, so code X is looked up as StockNewsList_X.
		String[] codes = FunctionUtil.getStockNewsCodes(activity, item);

		this.codes = codes;
		// names is cleared up front, so null or empty codes leave no stale labels from the
		// previous stock and the adapter then reports zero rows.
		names = null;

		stockItem = item;

		if (codes != null) {
			if (codes.length > 0) {
				names = new String[codes.length];

				for (int i = 0; i < this.codes.length; i++) {
					Object value = textProperties.getProperty("StockNewsList_"
							+ codes[i]);
					names[i] = (String) value;
				}
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// If a StockNewsList child already exists under its tag, the container is shown again and
		// a fresh StockNewsList fragment for the first category is committed; this relies on codes
		// and names holding at least one entry.
		BaseFragment detailFragment = (BaseFragment) this.getChildFragmentManager()
				.findFragmentByTag(EnumSet.EventType.STOCK_NEWS_LIST.name());

		if (detailFragment != null) {
			this.listContainer.setVisibility(View.VISIBLE);
			Bundle bundle = new Bundle();
			bundle.putString("FunctionType", "EventManager");
			Bundle data = new Bundle();
			bundle.putString("FunctionEvent", "StockNewsList");
			bundle.putString("FunctionType", "EventManager");
			data.putString("SubClass", codes[0]);
			data.putString("Title", names[0]);
			// This configuration bundle matches the one built by the build-3 item click, with
			// position fixed at 0.
			data.putBoolean("Composite", this.composite);
			data.putBoolean("Full", this.config
					.getBoolean("Full"));
			bundle.putBundle("Config", data);
			this.host.commitFragment(bundle, this.getChildFragmentManager(),
					IdRes.f10_list);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The properties are loaded on attach, which precedes onCreate and onCreateView, so the
		// lookups made later find them loaded.
		textProperties = PropertyLoader.loadTextProperties(activity);
		configProperties = PropertyLoader.loadConfigProperties(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On first creation the arrays come from the fragment's config. On recreation they are
		// restored from what onSaveInstanceState wrote, so arrays replaced by setStkItem survive.
		if (savedInstanceState == null) {
			codes = this.config.getStringArray("F10_Code");
			names = this.config.getStringArray("F10_Name");
		} else {
			codes = savedInstanceState.getStringArray("F10_Code");
			names = savedInstanceState.getStringArray("F10_Name");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Whenever the child back stack changes, the fragment now in f10_list is given the current
		// stock and refreshed; nothing happens until setStkItem has supplied a stock.
		if (backStackListener == null) {
		backStackListener =
				new FragmentManager.OnBackStackChangedListener() {

					@Override
					public void onBackStackChanged() {
						BaseFragment baseFragment = (BaseFragment) NewsListFragment6.this
								.getChildFragmentManager().findFragmentById(
										IdRes.f10_list);

						if (baseFragment != null) {
							if (stockItem != null) {
								baseFragment.setStkItem(stockItem);
								baseFragment.refresh();
							}
						}
					}
				};
		this.getChildFragmentManager().addOnBackStackChangedListener(backStackListener);
		}

		rootView = inflater.inflate(LayoutRes.fragment_f10, container, false);
		// listContainer hosts the child fragments. It is shown when a category opens and hidden by
		// onKeyDown just before the last child entry is popped.
		listContainer = rootView.findViewById(IdRes.f10_list);

		// Build 3 hides the grid held under IdRes.content and shows the stage-3 list in its place.
		if (GlobalConfig.buildNumber == 3) {
			rootView.findViewById(IdRes.content).setVisibility(View.GONE);

			stage3ListView = (ListView) rootView
					.findViewById(IdRes.menu_stage3_listview);
			stage3ListView.setVisibility(View.VISIBLE);

			adapter = new NewsAdapter();
			stage3ListView.setAdapter(adapter);

			stage3ListView
					.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(
								android.widget.AdapterView<?> parent, View view,
								int position, long id) {
							// The container is made visible before the commit, and the clicked
							// position selects both the category code and its title.
							listContainer.setVisibility(View.VISIBLE);
							Bundle bundle = new Bundle();
							bundle.putString("FunctionType", "EventManager");
							Bundle data = new Bundle();
							bundle.putString("FunctionEvent", "StockNewsList");
							bundle.putString("FunctionType", "EventManager");
							data.putString("SubClass",
									codes[position]);
							data.putString("Title",
									names[position]);
							data.putBoolean("Composite", composite);
							data.putBoolean("Full",
									config.getBoolean("Full"));
							bundle.putBundle("Config", data);
							host.commitFragment(bundle, getChildFragmentManager(),
									IdRes.f10_list);
						}
					});

		} else {
			gridView = (GridView) rootView.findViewById(IdRes.content);
			adapter = new NewsAdapter();
			gridView.setAdapter(adapter);
			// A cache colour hint of 0 is fully transparent.
			gridView.setCacheColorHint(0);
			gridView.setNumColumns(1);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {

					// This path commits no child fragment: the code and name of the tapped row go
					// into the request, and host.restoreState handles the navigation.
					Bundle bundleData = new Bundle();
					bundleData.putString("FunctionID", codes[position]);
					bundleData.putString("FunctionName", names[position]);
					Bundle bundle = new Bundle();
					bundle.putString("FunctionType", "EventManager");
					bundle.putString("FunctionEvent", "FinanceNewsList");
					bundle.putString("FunctionType", "EventManager");
					bundle.putBundle("Config", bundleData);
					host.restoreState(bundle);
				}
			});
		}

		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void refresh() {
		// The work is posted to the UI thread because it changes the child fragment manager and
		// the adapter. At most one child entry is popped, then the rows are redrawn.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (NewsListFragment6.this.getChildFragmentManager().getBackStackEntryCount() > 0) {
					NewsListFragment6.this.getChildFragmentManager().popBackStack();
				}

				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys are the ones onCreate reads back when savedInstanceState is present.
		outState.putStringArray("F10_Code", codes);
		outState.putStringArray("F10_Name", names);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With two child entries, back only pops one. With exactly one, the container is hidden
		// first because popping returns to the bare list. With none, the key goes to the
		// superclass and its result is returned.
		int stackEntryCount = this.getChildFragmentManager().getBackStackEntryCount();

		if (stackEntryCount > 0) {
			if (stackEntryCount == 1) {
				this.listContainer.setVisibility(View.INVISIBLE);
			}

			this.getChildFragmentManager().popBackStack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Caches the row's views for stage-3 rows; it is stored as the row view's tag and fetched
	 * again when the view is recycled.
	 */
	private class ViewHolder {
		int position;
		TextView itemName;
		ImageView arrowView;
	}

	private class NewsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null names array yields zero rows, so the list stays empty before any categories
			// are known.
			return names == null ? 0 : names.length;
		}

		@Override
		public Object getItem(int position) {
			return names[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (GlobalConfig.buildNumber == 3) {
				ViewHolder holder;
				View view;

				if (convertView == null) {
					holder = new ViewHolder();

					view = activity.getLayoutInflater().inflate(
							LayoutRes.item_listview_stage3_common_item, parent, false);
					// Stage-3 rows are fixed at 48dp high, and the arrow below is sized to 16dp
					// square.
					view.setLayoutParams(new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT, (int) ViewUtil
							.dpToPx(activity, 48)));

					holder.itemName = (TextView) view
							.findViewById(IdRes.itemName);
					holder.arrowView = (ImageView) view
							.findViewById(IdRes.itemGoToNextFragmentArrow);
					holder.arrowView.getLayoutParams().height =
							(int) ViewUtil.dpToPx(activity, 16);
					holder.arrowView.getLayoutParams().width =
							(int) ViewUtil.dpToPx(activity, 16);
					view.setTag(holder);
				} else {
					view = convertView;
					holder = (ViewHolder) view.getTag();
					holder.position = position;
				}

				ViewUtil.setStyledText(holder.itemName, names[position],
						(int) ViewUtil.getTextColor(activity),
						ViewUtil.dpToPx(activity, getResources().getInteger(
								DimenRes.list_font_size)));

				// Rows alternate by position parity: rows 0, 2, 4 get the even colour and rows 1,
				// 3 the odd one. The colour is set on every call because a recycled view may come
				// from a row of the other parity.
				if (position % 2 == 0) {
					view.findViewById(IdRes.stage3_common_item)
							.setBackgroundColor(
									ColorUtil.getColor(ThemeColors.EVEN_ROW));
				} else {
					view.findViewById(IdRes.stage3_common_item)
							.setBackgroundColor(
									ColorUtil.getColor(ThemeColors.ODD_ROW));
				}

				convertView = view;

			} else {
				DratetoTextView text;

				// A layout is inflated only when there is no view to recycle; height, gravity,
				// size, colours and text are reapplied on every call, since a recycled view may
				// come from any row.
				if (convertView == null) {
					convertView = activity.getLayoutInflater().inflate(
							LayoutRes.item_menu_common, parent, false);
				}

				text = (DratetoTextView) convertView.findViewById(IdRes.item);

				// 控制列高

				text.getLayoutParams().height = (int) ViewUtil.dpToPx(activity,
						36);
				text.setGravity(Gravity.CENTER);
				text.setTextSize(ViewUtil.dpToPx(activity, getResources()
						.getInteger(DimenRes.list_font_size)));
				text.setTextColor(Color.BLACK);

				// The row gets a fixed opaque grey background with black text, independent of the
				// theme colours used in build 3.
				text.setBackgroundColor(0xffcccccc);
				text.setText(names[position]);

				text.invalidate();
			}

			return convertView;
		}
	}

}
