/*
 * Lets the user reorder a list of international entries by dragging and pick which ones are shown,
 * then stores both choices in preferences under keys chosen by the group code. onCreateView loads
 * the names and shown flags from config, builds the action bar and calls setupViews, which wires
 * the drag list, its listeners and the restore-defaults button. The names array is the one
 * ordering that both the adapter and the drag code read and change. A Bundle maps each name to its
 * shown flag. Redraws and saving go through a message Handler, and the finish button saves only
 * after something changed.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.variable.object.GlobalConfig;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.TouchInterceptorListView;
import com.drateto.widget.dialog.DialogHelper;

import java.util.ArrayList;

public class InternationalEditFragment extends BaseFragment {

	private View rootView, actionBarView, progressBar;

	/**
	 * Set by any drag, checkbox toggle or default restore; the finish button saves only when this
	 * is true.
	 */
	private boolean modified = false;
	private boolean isPaused = true;
	/**
	 * First visible row and its top offset, captured on scroll-state changes and in onPause, then
	 * restored in setupViews so a rebuilt view reopens at the same spot.
	 */
	private int scrollPosition = 0;
	private int scrollOffset = 0;
	/**
	 * Set just before saveChanges runs, so a second tap on finish goes straight back instead of
	 * saving again.
	 */
	private boolean saveRequested = false;

	private TouchInterceptorListView listView;
	private EditListAdapter adapter;

	/**
	 * Maps each entry name to whether it is shown; a name with no key reads as unchecked, and two
	 * equal names would share one flag.
	 */
	private Bundle checkedStates;
	/**
	 * originalNames holds every entry in display order and is reordered in place by drags;
	 * showNames only seeds the initial checked flags.
	 */
	private String[] originalNames, showNames;
	private String title;
	public String groupCode = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The group code picks the preference keys that the default list is read from and the save
		// writes to; only 0501, 0502 and 0504 are matched.
		groupCode=config.getString("InternationalGroupCode");
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			title = textProperties.getProperty("INTERNATIONAL_EDIT_TITLE");
			originalNames = config.getStringArray("OrignalInternationalName");
			showNames = config.getStringArray("ShowInternationalName");

			checkedStates = new Bundle();
		}
	}

	private void setupViews() {
		// The select and move columns are 60dp each, and the name column gets the screen width
		// minus four of them; e.g. a 1080px screen at 3px per dp gives 180px columns and a 360px
		// name column.
		int itemHeight = (int) ViewUtil.dpToPx(activity, getResources().getInteger(DimenRes.title_height));
		int checkWidth = (int) ViewUtil.dpToPx(activity, 60),

		editWidth = checkWidth * 4;
		float viewSize = ViewUtil.dpToPx(activity, 18);

		// title

		rootView.findViewWithTag("ViewTitle").setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(checkWidth, LayoutParams.MATCH_PARENT);
		TextView showTitle = (TextView) rootView.findViewWithTag("TextTitleSelect");
		TextView nameTitle = (TextView) rootView.findViewWithTag("TextTitleName");
		TextView moveTitle = (TextView) rootView.findViewWithTag("TextTitleMove");

		showTitle.setLayoutParams(param);
		param = new LinearLayout.LayoutParams((int) ViewUtil.getScreenWidth(activity) - editWidth, LayoutParams.MATCH_PARENT);
		nameTitle.setLayoutParams(param);

		ViewUtil.setTextInWidth(showTitle, textProperties.getProperty("INTERNATIONAL_LIST_MANAGER_EDIT_SHOW"), checkWidth, viewSize);

		ViewUtil.setTextInWidth(nameTitle, textProperties.getProperty("INTERNATIONAL_LIST_MANAGER_EDIT_NAME"), (int) ViewUtil.getScreenWidth(activity) - editWidth, viewSize);

		ViewUtil.setTextInWidth(moveTitle, textProperties.getProperty("INTERNATIONAL_LIST_MANAGER_EDIT_MOVE"), checkWidth, viewSize);

		listView = (TouchInterceptorListView) rootView.findViewWithTag("ListviewDrag");
		adapter = new EditListAdapter();
		listView.setAdapter(adapter);
		listView.setDivider(null);

		// Restores the scroll point saved before the view was torn down; both values are 0 on
		// first show.
		listView.setSelectionFromTop(scrollPosition, scrollOffset);
		listView.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The position is saved only when a row is attached, since an empty list has no
				// first child to measure.
				final View childAt = view.getChildAt(0);
				if (childAt != null) {
					scrollPosition = view.getFirstVisiblePosition();
					scrollOffset = childAt.getTop();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		listView.setDropListener(new TouchInterceptorListView.DropListener() {

			@Override
			public void drop(int from, int to) {
				// -100 matches no position, so after a drop getView makes every row visible again.
				adapter.highlightPosition = -100;

				// Skips the redraw when a drop lands where it started and nothing has changed yet.
				if (from != to || modified) {
					adapter.notifyDataSetChanged();
				}
			}
		});

		listView.setDragListener(new TouchInterceptorListView.DragListener() {

			// moves the element at "from" to "to" inside the array
			private void moveItem(Object[] list, int from, int to) {
				ArrayList<Object> mutableArray = new ArrayList<Object>();

				for (int i = 0; i < list.length; i++) {
					mutableArray.add(list[i]);
				}

				// Example: [A,B,C,D] with from 0 and to 2 removes A to leave [B,C,D], then inserts
				// it at index 2, giving [B,C,A,D]; the result is copied back so the passed array
				// itself changes and keeps its length.
				mutableArray.add(to, mutableArray.remove(from));

				for (int i = 0; i < list.length; i++) {
					list[i] = mutableArray.get(i);
				}
			}

			@Override
			public void drag(int from, int to) {
				// The item moves one reported step at a time, and its new row is hidden through
				// highlightPosition while it is dragged; checked flags are keyed by name, so they
				// follow the item.
				if (from != to) {
					modified = true;
					moveItem(originalNames, from, to);
					adapter.highlightPosition = to;
					adapter.notifyDataSetChanged();
				}
			}
		});

		Button defaultBtn = (Button) rootView.findViewById(R.id.internation_default);
		defaultBtn.setText(textProperties.getProperty("INTERNATIONAL_EDIT__RECOVERY"));
		defaultBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 18));

		defaultBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				modified = true;
				String[] defaultList ;
				String tmp ;
				// Reads the stored default list for the group as a comma-separated string; for any
				// other group code the empty string splits into one empty entry.
				tmp = "0502".equals(groupCode) ? PreferenceStore.getString(activity, "ORIGNALINTERNATIONLIST") : ("0501".equals(groupCode) ? PreferenceStore.getString(activity, "ORIGNALINTERNATIONLIST0501") : ("0504".equals(groupCode) ? PreferenceStore.getString(activity, "ORIGNALINTERNATIONLIST0504") : ""));
				defaultList = tmp.split(",");
				originalNames = defaultList;

				// Restoring defaults marks every default entry as shown and drops flags for names
				// that are no longer listed.
				checkedStates.clear();
				for (int i = 0; i < originalNames.length; i++) {
					checkedStates.putBoolean(originalNames[i], true);
				}

				// Message 0 is M_CHANGE_SHOW_LIST, which redraws the list from the new array.
				handler.sendEmptyMessage(0);
			}
		});
	}

	/**
	 * Writes the full order and the shown subset as comma-terminated strings; e.g. order [USD,
	 * JPY] with only USD checked stores "USD,JPY," and "USD,".
	 */
	private void saveChanges() {
		StringBuilder originalBuilder = new StringBuilder();
		StringBuilder customerBuilder = new StringBuilder();
		StringBuilder showBuilder = new StringBuilder();

		for (String name : originalNames) {
			originalBuilder.append(name).append(",");

			if (checkedStates.containsKey(name) && checkedStates.getBoolean(name)) {
				showBuilder.append(name).append(",");
			} else {
				customerBuilder.append(name).append(",");
			}
		}
		if ("0502".equals(groupCode)) PreferenceStore.putString(activity, "CUSTOMERINTERNATIONLIST", originalBuilder.toString());
		else if ("0501".equals(groupCode)) PreferenceStore.putString(activity, "CUSTOMERINTERNATIONLIST0501", originalBuilder.toString());
		else if ("0504".equals(groupCode)) PreferenceStore.putString(activity, "CUSTOMERINTERNATIONLIST0504", originalBuilder.toString());

		// With nothing checked, the shown key is set to an empty string rather than left as it
		// was.
		if (showBuilder.length() == 0) {
			if ("0502".equals(groupCode)) PreferenceStore.putString(activity, "SHOWINTERNATIONLIST", "");
			else if ("0501".equals(groupCode)) PreferenceStore.putString(activity, "SHOWINTERNATIONLIST0501", "");
			else if ("0504".equals(groupCode)) PreferenceStore.putString(activity, "SHOWINTERNATIONLIST0504", "");
		} else {
			if ("0502".equals(groupCode)) PreferenceStore.putString(activity, "SHOWINTERNATIONLIST", showBuilder.toString());
			else if ("0501".equals(groupCode)) PreferenceStore.putString(activity, "SHOWINTERNATIONLIST0501", showBuilder.toString());
			else if ("0504".equals(groupCode)) PreferenceStore.putString(activity, "SHOWINTERNATIONLIST0504", showBuilder.toString());
		}

		// Saving always ends by leaving the screen, even when the group code matched none of the
		// keys and nothing was written.
		activity.onBackPressed();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		host.setMenuVisible(false);
		textProperties = PropertyLoader.getMessageProperties(activity);
		configProperties = PropertyLoader.getConfigProperties(activity);
		// Reloaded from config on every view creation, so an unsaved drag order is replaced by the
		// config order when the view is rebuilt.
		originalNames = config.getStringArray("OrignalInternationalName");
		showNames = config.getStringArray("ShowInternationalName");

		// Every shown name starts checked; names found only in originalNames start unchecked.
		if (checkedStates == null)
			checkedStates = new Bundle();
		checkedStates.clear();
		for (int i = 0; i < showNames.length; i++) {
			checkedStates.putBoolean(showNames[i], true);
		}
		
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		
		// get action bar view
		actionBarView = inflater.inflate(LayoutIds.actionbar_normal, container, false);
		// Build 3 uses its own action bar layout, and the first inflation is discarded.
		if( GlobalConfig.buildNumber == 3){
			actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v3, container, false);
		}
		
		((TextView) actionBarView.findViewWithTag("Text")).setText(title);
		
		// setup right button
		actionBarView.findViewWithTag("BtnRight").setVisibility(View.VISIBLE);
		((TextView) actionBarView.findViewWithTag("BtnRight")).setTextColor( Color.WHITE);
		((TextView) actionBarView.findViewWithTag("BtnRight")).setText(textProperties.getProperty("FINISH", ""));
		
		actionBarView.findViewWithTag("BtnRight").setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When nothing has changed, or a save has already started, this just goes back
				// without writing preferences.
				if (modified && !saveRequested)
					handler.sendEmptyMessage(InternationalEditFragment.M_SAVE_CHANGES);
				else
					activity.onBackPressed();
			}
		});
		
		// setup left button
		((Button) actionBarView.findViewWithTag("BtnLeft")).setText(textProperties.getProperty("CANCEL", ""));
		actionBarView.findViewWithTag("BtnLeft").setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
		getActionBar().setCustomView(actionBarView);

		// The root must be inflated before setupViews, which finds all of its views by tag.
		rootView = inflater.inflate(LayoutIds.fragment_international_list_edit_manager, container, false);
		progressBar = (View) rootView.findViewWithTag("ProgressBar");
		setupViews();
		return rootView;
	}
	
	
	/**
	 * Draws one row per name in originalNames, reads each row's checked flag from checkedStates
	 * and hides the row at highlightPosition.
	 */
	private class EditListAdapter extends BaseAdapter {
		
		private int deleteWidth, nameWidth, highlightPosition, checkBoxSize;
		
		public EditListAdapter() {
			ViewUtil.dpToPx(activity, 40);
			checkBoxSize = (int) ViewUtil.dpToPx(activity, 24);
			deleteWidth = (int) ViewUtil.dpToPx(activity, 60);
			// Matches the header's name column: screen width minus four 60dp widths.
			nameWidth = (int) ViewUtil.getScreenWidth(activity) - deleteWidth * 4;
			// -1 means no row is hidden.
			highlightPosition = -1;
		}
		
		@Override
		public int getCount() {
			int size;

			if (originalNames == null)
				size = 0;
			else
				size = originalNames.length;
			
			return size;
		}
		
		@Override
		public Object getItem(int position) {
			return originalNames[position];
		}
		
		@Override
		public long getItemId(int id) {
			return 0;
		}
		
		@Override
		public View getView(final int position, View reuseView, ViewGroup parent) {
			ItemViewHolder holder;
			View retView;
			
			// New rows get fixed sizes once (a 24dp checkbox, a 35x10dp move icon, 48dp height);
			// recycled rows reuse them through the holder tag.
			if (reuseView == null) {
				holder = new ItemViewHolder();
				retView = activity.getLayoutInflater().inflate(LayoutIds.list_international_list_edit_manager_edit, parent, false);

				holder.checkBox = (DratetoCheckBox) retView.findViewWithTag("ImageDelete");
				holder.moveIcon = (ImageView) retView.findViewWithTag("ImageMove");
				holder.nameView = (TextView) retView.findViewWithTag("TextName");

				retView.findViewWithTag("ViewDelete").setLayoutParams(new LinearLayout.LayoutParams(deleteWidth, LayoutParams.MATCH_PARENT));
				retView.findViewWithTag("ViewName").setLayoutParams(new LinearLayout.LayoutParams(nameWidth, LayoutParams.MATCH_PARENT));
				
				// checkbox
				LayoutParams param = holder.checkBox.getLayoutParams();
				param.width = checkBoxSize;
				param.height = checkBoxSize;
				holder.checkBox.setLayoutParams(param);
				
				// move icon
				param = holder.moveIcon.getLayoutParams();
				param.width = (int) ViewUtil.dpToPx(activity, 35);
				param.height = (int) ViewUtil.dpToPx(activity, 10);
				holder.moveIcon.setLayoutParams(param);
				
				// item root
				retView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, (int) ViewUtil.dpToPx(activity, 48)));
				retView.setTag(holder);
			} else {
				retView = reuseView;
				holder = (ItemViewHolder) reuseView.getTag();
			}
			
			// The background alternates by position parity and is set on every call, because a
			// recycled row may land at a position of the other parity.
			retView.setBackgroundResource(position % 2 == 0 ? DrawableRes.selector_item2 : DrawableRes.selector_item1);
			
			// set listener
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					modified = true;
					// A missing flag counts as false, so the first tap on an unlisted name marks
					// it shown.
					checkedStates.putBoolean(originalNames[position], !checkedStates.getBoolean(originalNames[position], false));
				}
			});

			holder.checkBox.setChecked(checkedStates.getBoolean(originalNames[position], false));
			
			ViewUtil.setTextInWidth(holder.nameView, originalNames[position], nameWidth, ViewUtil.dpToPx(activity, 18));

			// The row is hidden rather than removed, so the list keeps its row count and spacing
			// during a drag.
			if (highlightPosition == position)
				retView.setVisibility(View.INVISIBLE);
			else
				retView.setVisibility(View.VISIBLE);

			return retView;
		}
	}
	
	private class ItemViewHolder {
		DratetoCheckBox checkBox;
		ImageView moveIcon;
		TextView nameView;
	}

	@Override
	public void onPause() {
		super.onPause();

		isPaused = true;
		// Saved here too, so the scroll point survives even when no scroll-state change was
		// reported.
		scrollPosition = listView.getFirstVisiblePosition();
		View childAt = listView.getChildAt(0);
		if (childAt != null)
			scrollOffset = childAt.getTop();

	}

	@Override
	public void onResume() {
		super.onResume();
		
		if (isPaused) {
			isPaused = false;
		}
	}
	
	/**
	 * Message codes for the handler; M_CHANGE_SHOW_LIST is 0, the value the default button sends.
	 */
	private static final byte M_CHANGE_SHOW_LIST = 0x00, M_DISMISS_CHECKING = 0x01, M_SHOW_CHECKING = 0x02, M_CHECK_ACCIDENT = 0x03, M_CHANGE_ORDER = 0x04, M_SHOW_END_MESSAGE = 0x06, M_CHECK_TIMEOUT = 0x07, M_SAVE_CHANGES = 0x08

;
	
	/**
	 * Built on the looper of the thread that constructs the fragment; each case sets handled to
	 * true except the timeout case, and unknown codes return false.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			boolean handled = false;
			switch (msg.what) {
			case M_SHOW_CHECKING:
				
				progressBar.setVisibility(View.VISIBLE);

				handled = true;
				break;
			case M_DISMISS_CHECKING:
				
				progressBar.setVisibility(View.INVISIBLE);

				handled = true;
				break;
			case M_SHOW_END_MESSAGE:
				
				// Confirm saves and leaves; cancel dismisses the dialog and leaves without saving.
				DialogHelper.createConfirmDialog(activity, android.R.drawable.ic_dialog_alert, textProperties.getProperty("MSG_NOTIFICATION", "訊息通知"), textProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_SAVE_MODIFY_NOTIFY", "是否儲存修改?"), textProperties.getProperty("CONFIRM", "確定"), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						saveRequested = true;
						saveChanges();
						return;
					}
				}, textProperties.getProperty("CANCEL", "取消"), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.onBackPressed();
						return;
					}
				}).show();

				handled = true;
				break;
			case M_CHECK_TIMEOUT:
				
				host.dismissProgressDialog();
				String message = textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT");
				DialogHelper.createAlertDialog(activity, message, null).show();
				// Drops every pending message and callback on this handler after the timeout
				// alert.
				handler.removeCallbacksAndMessages(null);

				break;
			// The order, show-list and accident codes all just redraw the list from the current
			// arrays.
			case M_CHANGE_ORDER:
				
				adapter.notifyDataSetChanged();

				handled = true;
				break;
			case M_SAVE_CHANGES:
				
				saveRequested = true;
				saveChanges();

				handled = true;
				break;
			case M_CHANGE_SHOW_LIST:
				adapter.notifyDataSetChanged();

				handled = true;
				break;
			case M_CHECK_ACCIDENT:
				adapter.notifyDataSetChanged();

				handled = true;
				break;
			}
			return handled;
		}
	});


}
