/*
 * Lets the user reorder the columns of a finance list by dragging rows, then saves the order or
 * restores a default order. Each column is known by a code string, and stored as its index in the
 * default code list, joined by commas. columnNames holds the codes in current order and is the
 * single array that the adapter, the drag handler and saveColumnOrder all read and change.
 * Dragging sets columnsChanged. Leaving by the action bar back button or the back key then asks
 * whether to save first. Save and restore-default both go through saveColumnOrder, which clears
 * the flag.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.function.util.FunctionUtil;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.TouchInterceptor;
import com.drateto.widget.dialog.DialogHelper;

import com.drateto.skin.theme.color.ThemeAttr;

import java.util.ArrayList;
import java.util.List;

public class FinanceColumnSettingFragment extends BaseFragment {
	private static boolean DEBUG = false;
	private View rootView = null;
	
	private TouchInterceptor listView;
	private DratetoButton recoveryButton;
	
	/**
	 * Codes in default order. A code's position in this array is the number written to storage for
	 * it.
	 */
	private String[] defaultColumnCodes;
	
	private String[] columnNames;
	private ColumnAdapter adapter;

	/**
	 * Holds the codes while columnNames is overwritten with index strings during a save, so the
	 * on-screen list can be put back afterwards.
	 */
	private String[] backupColumnNames;

	/**
	 * Set by every drag and cleared by each save. It decides whether leaving the screen first
	 * shows the save prompt.
	 */
	private boolean columnsChanged = false;
	
	/**
	 * Turns columnNames into index strings in place, builds the stored text, and saves it. It then
	 * shows a confirmation toast and copies the codes back from backupColumnNames, so the list
	 * still shows names.
	 */
	private void saveColumnOrder() {
		columnsChanged = false;
		
		// The copy is allocated when it is still null or shorter than columnNames and is reused
		// otherwise, so its length is at least columnNames.length.
		for (int i = 0 ; i < columnNames.length ; i++) {
			if (backupColumnNames == null || backupColumnNames.length < columnNames.length) {
				backupColumnNames = new String[columnNames.length];
			}
			backupColumnNames[i] = columnNames[i];
		}
		
		// Columns are stored as their index in the default column order
		for (int i=0; i<columnNames.length; i++) {
			// Example: with default codes A,B,C and columnNames B,A, the array becomes "1","0". A
			// code not in the default list is kept as its own text.
			for(int j=0; j<defaultColumnCodes.length; j++) {
				if(columnNames[i].equals(defaultColumnCodes[j])){
					columnNames[i] = Integer.toString(j);
				}
			}
		}

		StringBuffer cols = new StringBuffer();
		for (int i=0; i<columnNames.length; i++) {
			cols.append(columnNames[i]);
			if(i < columnNames.length-1)
				cols.append(",");
		}

		if(DEBUG)
			Log.d("TEXT", "cols.toString() : "+cols.toString());

		// Uses the same setting index 0 that onCreate loads from, so a saved order is what the
		// screen shows next time.
		StockItemUtil.saveColumnSetting(activity, 0, cols.toString());
		
		if(textProperties == null)
			textProperties   = PropertyLoader.loadTextProperties(this.activity);
		
		Toast.makeText(this.activity, textProperties.getProperty("LIST_COLUMN_SETTING_OK"), Toast.LENGTH_SHORT).show();
		
		// Only the first columnNames.length backup entries are copied back. A backup left longer
		// by an earlier, longer list does no harm.
		for (int i=0; i<columnNames.length; i++) {
			columnNames[i] = backupColumnNames[i];
		}
		adapter.notifyDataSetChanged();
	}
	
	
	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		// Split yields one empty code when the property is missing, not an empty array.
		defaultColumnCodes = textProperties.getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SORT", "").split(",");

		String MUTI_COLUMN_SET_KEY = GlobalConfig.appCode + "_ColumnSetting_MutipleMode";
		String customSetting = PreferenceStore.getString(this.activity, MUTI_COLUMN_SET_KEY);
		
		if(DEBUG) Log.d("FinanceListColumnSetting", "customSetting:" + customSetting);
		
		if (customSetting == null || customSetting.equals("")) {
			columnNames = textProperties.getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN", "").split(",");
			if(DEBUG) Log.d("FinanceListColumnSetting", "if mColumnName:" + columnNames);
		} else {
			try {
				// Each stored entry is an index into defaultColumnCodes, with semicolons treated
				// as commas. For example, "2;0" selects defaultColumnCodes[2] then
				// defaultColumnCodes[0]. A non-number or out-of-range index throws here, and only
				// NullPointerException is caught.
				customSetting = customSetting.replaceAll(";", ",");
				String regularExpression = customSetting;
				String[] temp2 = regularExpression.split(",");
				columnNames = null;
				columnNames = new String[temp2.length];
				
				backupColumnNames = null;
				backupColumnNames = new String[temp2.length];

				for (int i = 0; i < temp2.length; i++) {
					columnNames[i] = defaultColumnCodes[Integer.parseInt(temp2[i])];
					backupColumnNames[i] = columnNames[i];
				}
				
				if(DEBUG) Log.d("FinanceListColumnSetting", "else mColumnName:" + columnNames);
				
			} catch (NullPointerException e) {
				if(DEBUG) Log.e("FinanceListColumnSetting", "regularExpression == null->" + e.toString());
			}

			// A 12-column setting is extended with three more columns
			if(columnNames.length == 12)
			{
				String[] temp = new String[15];
				System.arraycopy( columnNames, 0, temp, 0, columnNames.length);
				temp[12] = "STKITEM_BUY_VOLUM1";
				temp[13] = "STKITEM_SELL_VOLUM1";
				temp[14] = "STKITEM_YCLOSE";
				columnNames = temp;
			}
		}
		
		
		// The list shown and edited is the array returned for setting index 0, the same index
		// saveColumnOrder writes.
		columnNames = StockItemUtil.loadColumnSetting(activity, 0);
	}

	@Override
	public void onDestroyView(){
		super.onDestroyView();
		if (adapter != null) {
			adapter = null;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View actionbarView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
		DratetoActionBarButton menuButton = (DratetoActionBarButton) actionbarView.findViewById(IdRes.actionbar_left);
		menuButton.setText(textProperties.getProperty("BACK", ""));
		
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Yes saves and then leaves. No or cancelling the dialog leaves without saving,
				// and the drag changes are dropped.
				if (columnsChanged) {
					DialogHelper.createConfirmDialog(activity, textProperties.getProperty("CONFIRM_ADD_CUSTOMER", ""), textProperties.getProperty("YES", "是"), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, int which) {
									dialog.dismiss();
									saveColumnOrder();
									getFragmentManager().popBackStack();
								}
							}, textProperties.getProperty("NO", "否"), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, int which) {
									dialog.dismiss();
									getFragmentManager().popBackStack();
								}
							}, new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(
										DialogInterface dialog) {
									dialog.dismiss();
									getFragmentManager().popBackStack();
									
								}
							}
						).show();
				} else {
					if(DEBUG) Log.d("FinanceListColumnSetting", textProperties.getProperty("BACK", ""));
		        	getFragmentManager().popBackStack();
				}
			}
		});
		
		DratetoActionBarButton rightButton = (DratetoActionBarButton) actionbarView.findViewById(IdRes.actionbar_right);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(textProperties.getProperty("SAVE", "儲存"));

		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(DEBUG) Log.d("FinanceListColumnSetting", textProperties.getProperty("SAVE", ""));
				// Saving stays on this screen. Only the back paths pop the fragment.
				saveColumnOrder();
			}
		});
		
		DratetoTextView title = (DratetoTextView) actionbarView.findViewById(IdRes.actionbar_title);
		title.setText(textProperties.getProperty("FINANCE_LIST_COLUMN_TITLE", ""));
		title.setTextSize(ViewUtil.dpToPx(activity, 20));
		title.setGravity(Gravity.CENTER);
		
		getActionBarCompat().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBarCompat().setCustomView(actionbarView);
		
		rootView = inflater.inflate(LayoutIds.fragment_finance_list_col_edit_view,container, false);

		TextView col_name_text = (TextView) rootView.findViewById(IdRes.title_0);
		ViewUtil.fitText(col_name_text, textProperties.getProperty("COLUMN_NAME"), (int) ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, 18));

		TextView col_move_text = (TextView) rootView.findViewById(IdRes.title_1);
		ViewUtil.fitText(col_move_text, textProperties.getProperty("MOVE"), (int) ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, 18));
		
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		
		recoveryButton = (DratetoButton) rootView.findViewById(IdRes.btnRecovery);
		ViewUtil.fitText(recoveryButton, textProperties.getProperty("RECOVERY_DEFAULT"), (int) ViewUtil.getScreenWidth(activity) / 4, ViewUtil.dpToPx(activity,12));
		recoveryButton.getLayoutParams().height= (int) ViewUtil.dpToPx(activity, 36);
		recoveryButton.setTextColor(ColorUtil.resolve(ThemeAttr.textSecondary));
		recoveryButton.getLayoutParams().width= (int) ViewUtil.getScreenWidth(activity) / 4;
		
		// The transparent selector background is applied only when styleType is 0. Otherwise the
		// layout's own background stays.
		if(GlobalConfig.styleType==0)
		{
			recoveryButton.setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
		}
		
		recoveryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(DEBUG) Log.d("FinanceListColumnSetting", textProperties.getProperty("RECOVERY_DEFAULT"));
	        	
				DialogHelper.createAlertDialog(activity,
	                    android.R.drawable.ic_dialog_alert, textProperties.getProperty("MSG_NOTIFICATION"),
	                    textProperties.getProperty("FINANCE_LIST_COLUMN_CONFIGM_RECOVERY"), textProperties.getProperty("OK"),
	                    new DialogInterface.OnClickListener() {
	                        @Override
	                        public void onClick(DialogInterface dialog, int which) {
	                            dialog.dismiss();
	                            // A fresh default array replaces columnNames. The adapter reads
	                            // the field on each call, so notifyDataSetChanged in
	                            // saveColumnOrder shows the new order.
	                            columnNames = null;
	            				columnNames = textProperties.getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN", "").split(",");
	                            saveColumnOrder();
	                        }
	                    }, textProperties.getProperty("CANCEL"), new DialogInterface.OnClickListener() {
	                        @Override
	                        public void onClick(DialogInterface dialog, int which) {
	                        	if(DEBUG) Log.d("FinanceListColumnSetting", textProperties.getProperty("CANCEL"));
	                        	dialog.dismiss();
	                        }
	                    }).show();
			}
		});
		
		listView = (TouchInterceptor) rootView.findViewById(android.R.id.list);
		listView.setCacheColorHint(0);
		this.adapter = new ColumnAdapter();
		listView.setAdapter(adapter);
		listView.setDropListener(new TouchInterceptor.DropListener() {
			@Override
			public void drop(int from, int to) {
				// -100 matches no row position, so after a drop every row is visible again.
				adapter.dragPosition = -100;
				adapter.notifyDataSetChanged();
			}
		});
		listView.setDragListener(new TouchInterceptor.DragListener() {

			// Moves one entry within the same array, which keeps the adapter's reference valid.
			// Example: A,B,C with from 0 and to 2 removes A to give B,C, then inserts it at index
			// 2, giving B,C,A.
			private void moveItem(String[] array, int from, int to) {
				List<String> temp = new ArrayList<String>();
				for (int i = 0; i < array.length; i++) {
					temp.add(array[i]);
				}

				temp.add(to, temp.remove(from));

				for (int i = 0; i < array.length; i++) {
					array[i] = temp.get(i);
				}
			}

			@Override
			public void drag(int from, int to) {
				// The dragged row's new position is hidden, leaving a gap where the row is being
				// carried.
				columnsChanged = true;
				moveItem(columnNames, from, to);
				adapter.dragPosition = to;
				adapter.notifyDataSetChanged();
			}
		});

		rootView.setBackgroundColor(Color.BLACK);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key code, so all keys are reported as handled. Only the back key
		// acts, using the same prompt logic as the action bar back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (DEBUG) Log.d("FinanceListColumnSetting", "KEYCODE_BACK");
			if (columnsChanged) {
				DialogHelper.createConfirmDialog(activity, textProperties.getProperty("CONFIRM_ADD_CUSTOMER", ""), textProperties.getProperty("YES", "是"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, int which) {
								dialog.dismiss();
								saveColumnOrder();
								getFragmentManager().popBackStack();
							}
						}, textProperties.getProperty("NO", "否"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, int which) {
								dialog.dismiss();
								getFragmentManager().popBackStack();
							}
						}, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(
									DialogInterface dialog) {
								dialog.dismiss();
								getFragmentManager().popBackStack();
							}
						}
					).show();
			} else {
				if (DEBUG) Log.d("FinanceListColumnSetting", "no change!");
				getFragmentManager().popBackStack();
			}
		} else {
			if (DEBUG) Log.d("FinanceListColumnSetting", "onKeyDown:" + Integer.toString(keyCode));
		}

		return true;
	}

	/**
	 * Rows are taken by position from the fragment's columnNames field, so reassigning or
	 * reordering that array is picked up on the next notifyDataSetChanged.
	 */
	private class ColumnAdapter extends BaseAdapter {		
		private int dragThreshold;
		private final LayoutInflater inflater;
		
		/**
		 * -1 hides no row until the first drag sets a real position.
		 */
		private int dragPosition = -1;

		private final int layoutResId;

		public ColumnAdapter() {
			this.inflater = LayoutInflater.from(activity);

			if (FunctionUtil.isAlternateLayout(activity))
				this.layoutResId = LayoutIds.fragment_finance_list_col_item2;
			else
				this.layoutResId = LayoutIds.fragment_finance_list_col_item;

			// 7 dp converted to pixels by screen density. For example, a density of 2.0 gives 14.
			dragThreshold = 7;
			final Resources res = activity.getResources();
			DisplayMetrics metrics = res.getDisplayMetrics();
			dragThreshold = (int) (dragThreshold * metrics.density);
		}

		@Override
		public int getCount() {
			return columnNames.length;
		}

		@Override
		public Object getItem(int position) {
			return columnNames[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on each call, and its visibility is set below from
			// dragPosition every time.
			View rowView = inflater.inflate(this.layoutResId, null);

			TextView text = (TextView) rowView.findViewById(IdRes.text);

			// The column code is the property key for its display name. An unknown code shows
			// empty text.
			text.setText(textProperties.getProperty(columnNames[position], ""));

			// The row being dragged is hidden
			if (dragPosition == position) {
				rowView.setVisibility(View.INVISIBLE);
			} else {
				rowView.setVisibility(View.VISIBLE);
			}

			return rowView;
		}
	}
}
