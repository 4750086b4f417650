/*
 * Lets the user reorder accounts and mark them hidden or shown, with one tab per account type,
 * then writes the result to encrypted storage. onCreateView adds a tab for each account group that
 * is non-null and restores the last chosen tab. createTabContent loads that type's accounts into
 * detailInfos and a parallel hiddenFlags array, both indexed by the type number held in
 * currentTab, and binds them through SequenceAdapter. Dragging reorders both arrays together and
 * the row checkbox updates both. finishEditing loads any types not yet opened, clears the stored
 * hidden list and sequence, rebuilds them entry by entry in array order, and then has UserGroup
 * apply the saved sequence.
 */
package com.drateto.trade.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.StringRes;
import com.drateto.function.ViewIds;

import com.drateto.finance.sqlite.util.CryptoUtil;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountStyle;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.SecurityStorage;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.TabHost;
import com.drateto.widget.TouchInterceptorListView;

import java.util.ArrayList;
import java.util.List;

public class AccountSequenceEditFragment extends BaseFragment implements TabHost.TabContentFactory,
		TabHost.OnTabChangedListener {
	/**
	 * Host activity captured in onCreate; every inflater, toast, preference and storage call below
	 * uses it, so nothing here may run before onCreate.
	 */
	protected Activity activity;
	protected UserGroup userGroup;
	private TouchInterceptorListView listView = null;

	protected TabHost tabHost;

	protected ViewGroup mainView;
	private View rootView;

	private SequenceAdapter sequenceAdapter;
	private LinearLayout.LayoutParams itemLayoutParams;

	/**
	 * Accounts per type, indexed by type number 0 to 6; tabs use 0, 1, 2, 3 and 6, and a slot
	 * stays null until that type is first loaded.
	 */
	protected UserDetailInfo[][] detailInfos;
	/**
	 * Parallel to detailInfos: the same index holds that row's hidden state, so any reorder must
	 * move both arrays identically.
	 */
	protected boolean[][] hiddenFlags;

	/**
	 * Type number of the tab being shown, not the tab's position; the fund tab uses 6, so it
	 * indexes the size-7 arrays directly.
	 */
	private int currentTab = 0;

	/**
	 * First visible row and its pixel offset, recorded when scrolling state changes and reapplied
	 * when tab content is rebuilt; the one pair is shared by all tabs.
	 */
	private int savedFirstPosition = 0;
	private int savedFirstTop = 0;

	/**
	 * Prefix joined to the storage keys for the hidden list and the sequence.
	 */
	protected String accountKey;

	// Cleared while a row's check state is set, so check changes made while binding are ignored
	private boolean listReady = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		itemLayoutParams.weight = 1;

		// Read here so the storage keys built in finishEditing and the save helpers share one
		// prefix for the fragment's lifetime.
		accountKey = ACCInfo.getInstance().getAccountPrefix();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ACCInfo.getInstance();
		userGroup = UserGroup.getInstance();

		LayoutInflater localinflater = activity.getLayoutInflater();
		itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		itemLayoutParams.weight = 1;

		// Both arrays are recreated on each view creation, so edits not yet finished are dropped
		// when the view is rebuilt.
		hiddenFlags = new boolean[7][];
		detailInfos = new UserDetailInfo[7][];

		if (rootView == null) {
			tabHost = (TabHost) LayoutInflater.from(activity)
					.inflate(LayoutRes.account_sequence_edit, null);

			tabHost.setup();

			// A tab is added only when its account list is non-null, and each tab uses this
			// fragment as its content factory, so createTabContent receives the tag.
			if (userGroup.getAccountGroups().getSecuritiesAccounts() != null) {
				TabHost.TabSpec tabSpec = tabHost.newTabSpec("證券");
				tabSpec.setIndicator(createTabIndicator("證券"));
				tabSpec.setContent(this);
				tabHost.addTab(tabSpec);
			}

			if (userGroup.getAccountGroups().getOptionAccounts() != null) {
				TabHost.TabSpec tabSpec = tabHost.newTabSpec("期權");
				tabSpec.setIndicator(createTabIndicator("期權"));
				tabSpec.setContent(this);
				tabHost.addTab(tabSpec);
			}

			if (userGroup.getAccountGroups().getProxyAccounts() != null) {
				TabHost.TabSpec tabSpec = tabHost.newTabSpec("複委託");
				tabSpec.setIndicator(createTabIndicator("複委託"));
				tabSpec.setContent(this);
				tabHost.addTab(tabSpec);
			}

			if (userGroup.getAccountGroups().getOverseasAccounts() != null) {
				TabHost.TabSpec tabSpec = tabHost.newTabSpec("海期");
				tabSpec.setIndicator(createTabIndicator("海期"));
				tabSpec.setContent(this);
				tabHost.addTab(tabSpec);
			}

			if (userGroup.getAccountGroups().getFundAccounts() != null) {
				TabHost.TabSpec tabSpec = tabHost.newTabSpec("基金");
				tabSpec.setIndicator(createTabIndicator("基金"));
				tabSpec.setContent(this);
				tabHost.addTab(tabSpec);
			}

			tabHost.setOnTabChangedListener(this);
		}

		// The TabHost is placed inside the main layout's content area below, filling its width
		// with weight 1.
		mainView = (ViewGroup) localinflater.inflate(LayoutRes.account_sequence_main, null);
		ViewGroup contentLayout = (ViewGroup) mainView.findViewById(ViewIds.account_manager_content_layout);

		View actionBarCompat = localinflater.inflate(LayoutRes.trade_actionbar_normal, container,
				false);
		// The custom action bar view supplies its own title and back and finish buttons, so the
		// default title and icon are turned off.
		getActionBarCompat().setDisplayHomeAsUpEnabled(true);
		getActionBarCompat().setDisplayShowTitleEnabled(false);
		getActionBarCompat().setIcon(null);
		getActionBarCompat().setCustomView(actionBarCompat);

		TextView titleTextView = (TextView) actionBarCompat.findViewWithTag("Text");
		titleTextView.setText(activity.getString(StringRes.account_editor));

		((Button) actionBarCompat.findViewWithTag("BtnLeft")).setText(languageProperties.getProperty("BACK"));

		actionBarCompat.findViewWithTag("BtnLeft").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});

		((Button) actionBarCompat.findViewWithTag("BtnRight")).setText(languageProperties.getProperty("FINISH"));
		actionBarCompat.findViewWithTag("BtnRight").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing writes storage and then leaves the screen; the back button leaves
				// without writing anything.
				finishEditing();
			}
		});


		contentLayout.addView(tabHost, itemLayoutParams);

		setFunctionActive(true);

		// Only one of the five known tags is restored; any other stored text leaves the tab host
		// on its default tab.
		String savedTab = getSavedTab();
		if (savedTab.equals("證券")
				|| savedTab.equals("期權")
				|| savedTab.equals("海期")
				|| savedTab.equals("複委託")
				|| savedTab.equals("基金")) {
			tabHost.setCurrentTabByTag(getSavedTab());
		}

		return mainView;
	}

	@Override
	public View createTabContent(String tag) {
		if (tag.equals("證券")) {
			currentTab = 0;
			if (this.detailInfos[0] == null) this.detailInfos[0] = getDetailInfos(0);
			listView = (TouchInterceptorListView) tabHost.findViewById(ViewIds.ListView_SO);

		} else if (tag.equals("期權")) {
			currentTab = 1;
			if (this.detailInfos[1] == null) this.detailInfos[1] = getDetailInfos(1);
			listView = (TouchInterceptorListView) tabHost.findViewById(ViewIds.ListView_FO);

		} else if (tag.equals("複委託")) {
			currentTab = 2;
			if (this.detailInfos[2] == null) this.detailInfos[2] = getDetailInfos(2);
			listView = (TouchInterceptorListView) tabHost.findViewById(ViewIds.ListView_GO);

		} else if (tag.equals("海期")) {
			currentTab = 3;
			if (this.detailInfos[3] == null) this.detailInfos[3] = getDetailInfos(3);
			listView = (TouchInterceptorListView) tabHost.findViewById(ViewIds.ListView_EO);

		} else if (tag.equals("基金")) {
			currentTab = 6;
			if (this.detailInfos[6] == null) this.detailInfos[6] = getDetailInfos(6);
			listView = (TouchInterceptorListView) tabHost.findViewById(ViewIds.ListView_IO);
		}

		// Hidden flags are seeded from each account's own state only the first time, so later
		// toggles in this array survive switching tabs.
		if (hiddenFlags[currentTab] == null && detailInfos[currentTab] != null) {

			hiddenFlags[currentTab] = new boolean[detailInfos[currentTab].length];
			for (int i = 0; i < detailInfos[currentTab].length; i++) {
				hiddenFlags[currentTab][i] = detailInfos[currentTab][i].isHidden();
			}
		}

		sequenceAdapter = new SequenceAdapter(activity);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setAdapter(sequenceAdapter);

		// Position is recorded only when the scroll state changes, which covers the end of a fling
		// or a drag.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				savedFirstPosition = view.getFirstVisiblePosition();

				View firstChild = view.getChildAt(0);
				savedFirstTop = (firstChild == null) ? 0 : firstChild.getTop();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		// Dropping clears the highlighted drop row with -100, a value no row position can match,
		// and redraws only when the row moved.
		listView.setDropListener(new TouchInterceptorListView.DropListener() {

			@Override
			public void drop(int from, int to) {
				sequenceAdapter.dropIndex = -100;
				if (from != to) {
					sequenceAdapter.notifyDataSetChanged();
				}
			}
		});

		listView.setDragListener(new TouchInterceptorListView.DragListener() {

			@Override
			public void drag(int from, int to) {
				// Each drag step moves the row at once in both parallel arrays so row indices stay
				// aligned with their hidden flags.
				if (from != to) {
					moveObject(detailInfos[currentTab], from, to);
					moveBoolean(hiddenFlags[currentTab], from, to);
					sequenceAdapter.dropIndex = to;
					sequenceAdapter.notifyDataSetChanged();
				}
			}

			// Removes the element at from and reinserts it at to, shifting the rest; for [A,B,C,D]
			// with from 0 and to 2, removal gives [B,C,D] and insertion gives [B,C,A,D], which is
			// copied back in place.
			private void moveObject(Object[] array, int from, int to) {
				List<Object> buffer = new ArrayList<Object>();
				for (int i = 0; i < array.length; i++) {
					buffer.add(array[i]);
				}

				buffer.add(to, buffer.remove(from));

				for (int i = 0; i < array.length; i++) {
					array[i] = buffer.get(i);
				}
			}

			// Same move as moveObject, applied to the hidden flags so both arrays keep the same
			// order.
			private void moveBoolean(boolean[] array, int from, int to) {
				List<Boolean> buffer = new ArrayList<Boolean>();
				for (int i = 0; i < array.length; i++) {
					buffer.add(array[i]);
				}

				buffer.add(to, buffer.remove(from));

				for (int i = 0; i < array.length; i++) {
					array[i] = buffer.get(i);
				}
			}
		});

		// API 21 and later restore the saved pixel offset of the first row as well; older versions
		// restore only its position.
		if (Build.VERSION.SDK_INT >= 21) {
			listView.setSelectionFromTop(savedFirstPosition, savedFirstTop);

		} else {
			listView.setSelection(savedFirstPosition);
		}
		listView.requestLayout();

		return listView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				activity.onBackPressed();
				return true;

			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		if (tabId.equals("證券")) {
			if (detailInfos[currentTab] == null) {
				detailInfos[currentTab] = getDetailInfos(0);
			}

			currentTab = 0;

		} else if (tabId.equals("期權")) {
			if (detailInfos[currentTab] == null) {
				detailInfos[currentTab] = getDetailInfos(1);
			}

			currentTab = 1;

		} else if (tabId.equals("海期")) {
			if (detailInfos[currentTab] == null) {
				detailInfos[currentTab] = getDetailInfos(3);
			}

			currentTab = 3;

		} else if (tabId.equals("複委託")) {
			if (detailInfos[currentTab] == null) {
				detailInfos[currentTab] = getDetailInfos(2);
			}

			currentTab = 2;

		} else if (tabId.equals("基金")) {
			if (detailInfos[currentTab] == null) {
				detailInfos[currentTab] = getDetailInfos(6);
			}

			currentTab = 6;
		}

		createTabContent(tabId);
		saveCurrentTab(tabId);
	}

	/**
	 * Reads rows straight from the current type's arrays, so changing currentTab and calling
	 * notifyDataSetChanged switches which accounts are shown.
	 */
	private class SequenceAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		/**
		 * Position of the row being dragged over; the shown code sets and resets it but does not
		 * read it.
		 */
		private int dropIndex;

		public SequenceAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Returns zero when the current type has no loaded array, which leaves the list empty
			// instead of failing.
			return detailInfos != null && detailInfos[currentTab] != null ? detailInfos[currentTab].length
					: 0;
		}

		@Override
		public Object getItem(int position) {
			return detailInfos[currentTab] == null || detailInfos[currentTab].length == 0 ? null
					: detailInfos[currentTab][position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup group) {
			SequenceItemHolder holder;

			// Row views are recycled: a new row is inflated only when none is offered, and its
			// child views are cached in a holder on the tag.
			if (view == null) {
				view = inflater.inflate(LayoutRes.account_sequence_list_edit_item, null);

				holder = new SequenceItemHolder((CheckBox) view.findViewById(ViewIds.check_box),
						(TextView) view.findViewById(ViewIds.TV_NAME_SEQ),
						(TextView) view.findViewById(ViewIds.TV_ID_SEQ));

				view.setTag(holder);
			} else {
				holder = (SequenceItemHolder) view.getTag();
			}

			UserDetailInfo userDetailInfo = (UserDetailInfo) getItem(position);

			// Row text is branch, a dash, account number, a space and account name; a null item
			// gives empty text.
			String accountName = userDetailInfo != null ? userDetailInfo.getBranchNo() + "-"
					+ userDetailInfo.getAccountNo() + " "
					+ userDetailInfo.getAccountName() : "";

			String accountId = userDetailInfo != null ? userDetailInfo.getDisplayId() : "";

			holder.nameView.setText(accountName);
			AccountStyle.apply(activity, holder.nameView);
			holder.idView.setText(accountId);

			if (hiddenFlags[currentTab] != null) {
				// A recycled row still carries the listener from its earlier binding, so
				// setChecked below would fire it. Clearing the flag makes that call do nothing
				// until the row's check state is set.
				listReady = false;
				if (hiddenFlags[currentTab][position]) {
					holder.checkBox.setChecked(true);
					holder.checkBox.setButtonDrawable(DrawableRes.checkbox_on);
					holder.checkBox.setText("隱藏");
					holder.checkBox.setTextColor(Color.RED);

				} else {
					holder.checkBox.setChecked(false);
					holder.checkBox.setButtonDrawable(DrawableRes.checkbox_off);
					holder.checkBox.setText("顯示");
					holder.checkBox.setTextColor(Color.GREEN);
				}
				listReady = true;
			}

			// The tag is set to the current position before the listener is attached, so a toggle
			// on a recycled row acts on the row now shown.
			holder.checkBox.setTag(position);
			holder.checkBox.setOnCheckedChangeListener(checkChangeListener);

			// Binding the last row sets the flag as well, covering a tab whose hidden flags were
			// never built.
			if (detailInfos[currentTab].length == position + 1) {
				listReady = true;
			}

			return view;
		}

		private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				// Changes arriving while the flag is cleared, i.e. during binding, are ignored, so
				// only user taps change state.
				int position = ((Integer) button.getTag()).intValue();
				if (listReady) {
					UserDetailInfo userDetailInfo = (UserDetailInfo) getItem(position);

					if (userDetailInfo != null) {
						if (button.isChecked()) {
							// Before hiding, the limit check runs on the flags as they were before
							// this tap; when it refuses, nothing is recorded.
							if (cannotHideMore()) {
								return;
							}

							button.setButtonDrawable(DrawableRes.checkbox_on);
							button.setText("隱藏");
							button.setTextColor(Color.RED);

							if (hiddenFlags[currentTab] != null) {
								hiddenFlags[currentTab][position] = true;
								// The hidden state is kept both in the flag array and on the
								// account object itself, and updateHiddenState later reads the
								// object's value.
								userDetailInfo.setHiddenFlag("Y");
							}
						} else {
							button.setButtonDrawable(DrawableRes.checkbox_off);
							button.setText("顯示");
							button.setTextColor(Color.GREEN);

							if (hiddenFlags[currentTab] != null) {
								hiddenFlags[currentTab][position] = false;
								userDetailInfo.setHiddenFlag("N");
							}
						}
					}
				}
			}
		};
	}

	/**
	 * Caches one row's checkbox and two text views so a recycled row is bound without searching
	 * its views again.
	 */
	class SequenceItemHolder {
		CheckBox checkBox;
		TextView nameView;
		TextView idView;

		public SequenceItemHolder(CheckBox checkBox, TextView nameView,
				TextView idView) {
			this.checkBox = checkBox;
			this.nameView = nameView;
			this.idView = idView;
		}
	}

	private UserDetailInfo[] getDetailInfos(int type) {
		// Returns an empty array, never null, when the loader gives null or no accounts, so
		// callers can read length safely.
		UserDetailInfo[] userDetailInfos = new UserDetailInfo[0];

		List<UserDetailInfo> userDetailInfoList = userGroup.loadDetailInfos(activity, type);
		if (userDetailInfoList != null && !userDetailInfoList.isEmpty()) {
			userDetailInfos = new UserDetailInfo[userDetailInfoList.size()];
			for (int i = 0; i < userDetailInfoList.size(); i++) {
				userDetailInfos[i] = userDetailInfoList.get(i);
			}
		}

		return userDetailInfos;
	}

	// Rebuilds the stored hidden list and sequence from the edited order, then leaves the screen
	protected void finishEditing() {
		// The owner id of the first detail info is part of the hidden list's storage key.
		String ownerID = userGroup.getDetailInfo(0).getOwnerId();
		// Tabs not opened yet are loaded before clearing, so their stored state is written back.
		for (int i = 0; i < detailInfos.length; i++) {
			// Types 4 and 5 have no tab and are skipped; every other unopened type is loaded from
			// storage so its accounts are rewritten after the clear below.
			if (detailInfos[i] == null && i != 4 && i != 5) {
				detailInfos[i] = getDetailInfos(i);
			}
		}
		// Both stored strings are cleared first because the save helpers only append to them; the
		// loop below then rebuilds them from scratch in type order 0, 1, 2, 3, 6 and, within a
		// type, in the edited row order.
		SecurityStorage.remove(activity, accountKey+ ownerID + "AccountHidden");
		SecurityStorage.remove(activity, accountKey + "AccountSequence");

		for (int i = 0; i < detailInfos.length; i++) {
			if (detailInfos[i] != null && detailInfos[i].length > 0) {
				applyInfoUpdates(i, detailInfos[i]);
			}
		}

		// Runs after all entries are written so it reads the complete new sequence.
		applySavedSequence(UserGroup.getInstance());

		Toast.makeText(activity, languageProperties.getProperty("ALREADY_FINISHED"), Toast.LENGTH_SHORT).show();

		activity.onBackPressed();
	}

	/**
	 * For each edited account, each loaded account of the same type that matches it has its hidden
	 * and sequence entries written, so a match against two loaded accounts writes two entries.
	 */
	protected void applyInfoUpdates(int type, UserDetailInfo[] userDetailInfos) {
		if (userDetailInfos != null && userDetailInfos.length != 0) {
			List<UserDetailInfo> userDetailInfoList = userGroup.loadDetailInfos(activity, type);

			for (UserDetailInfo detailInfo : userDetailInfos) {
				for (int j = 0; j < userDetailInfoList.size(); j++) {
					UserDetailInfo userDetailInfo = userDetailInfoList.get(j);
					if (userDetailInfo.isSameAccount(detailInfo)) {
						updateHiddenState(userDetailInfo, detailInfo);
					}
				}
			}
		}
	}

	/**
	 * Copies the edited hidden state onto the loaded account and appends or removes its stored
	 * entries, keyed by market code, branch and account number.
	 */
	private void updateHiddenState(UserDetailInfo userDetailInfo, UserDetailInfo detailInfo) {
		boolean isHidden = detailInfo.isHidden();
		String exChange = detailInfo.getMarketCode();
		String branchNo = detailInfo.getBranchNo();
		String account = detailInfo.getAccountNo();

		saveHiddenAccounts(isHidden, exChange, branchNo, account);
		saveSequence(exChange, branchNo, account);

		userDetailInfo.setHiddenFlag(isHidden ? "Y" : "N");
	}

	// Hidden accounts are stored as a comma-separated list of market + branch + account
	private void saveHiddenAccounts(boolean isHiddenAccount, String exChange, String branchNo, String account) {

		// Hiding appends the key and a comma to the decrypted stored text; showing removes the
		// first matching key along with its comma.
		StringBuffer hiddenAccount = new StringBuffer();
		String onwerID = userGroup.getDetailInfo(0).getOwnerId();
		byte[] account_info = SecurityStorage.readBytes(activity, accountKey  + onwerID + "AccountHidden");

		if (true == isHiddenAccount) {

			if (account_info != null) {
				hiddenAccount.append(CryptoUtil.decrypt(account_info));
			}
			hiddenAccount.append(exChange);
			hiddenAccount.append(branchNo);
			hiddenAccount.append(account);
			hiddenAccount.append(",");

		} else {

			hiddenAccount.append(CryptoUtil.decrypt(account_info));

			String temp = exChange + branchNo + account;
			int start = hiddenAccount.indexOf(temp);

			if (start > -1) {
				// Deletes the key and the one following comma; for stored text "X1A,X2B," and key
				// "X1A", indexOf gives 0 and delete(0, 4) leaves "X2B,".
				hiddenAccount.delete(start, temp.length() + start + 1);
			}
		}

		// Appending a null String to a StringBuffer writes the text "null", so it is stripped here
		// before the text is encrypted and stored.
		String accountStr = hiddenAccount.toString().replace("null", "");
		SecurityStorage.writeBytes(activity, accountKey + onwerID + "AccountHidden", CryptoUtil.encrypt(accountStr));
	}

	// At least one account of the current tab has to stay visible
	private boolean cannotHideMore() {
		// Counts the rows whose flag is true, that is the rows already hidden.
		int shownAccount = 0;
		for (int i = 0; i < hiddenFlags[currentTab].length; i++) {
			shownAccount += hiddenFlags[currentTab][i]? 1: 0;
		}

		// Refuses when the tab has one row, or when every row but one is hidden; with 4 rows and 3
		// hidden, 4 equals 3 plus 1, so the tap is refused with a message.
		if (hiddenFlags[currentTab].length == 1) {
			Toast.makeText(activity, languageProperties.getProperty("CAN_NOT_HIDDEN"), Toast.LENGTH_SHORT).show();

			return true;
		} else {
			if (hiddenFlags[currentTab].length == shownAccount + 1) {
				Toast.makeText(activity, languageProperties.getProperty("CAN_NOT_HIDDEN"), Toast.LENGTH_SHORT).show();

				return true;
			}
		}

		return false;
	}

	// The sequence is stored as a semicolon-separated list of market + branch + account
	private void saveSequence(String exChange, String branchNo, String account) {

		StringBuffer seq_str = new StringBuffer();
		byte[] byte_seq = SecurityStorage.readBytes(activity, accountKey+ "AccountSequence");

		if (byte_seq != null) {

			seq_str.append(CryptoUtil.decrypt(byte_seq));
		}

		// Each call appends one entry followed by a semicolon, so the order of calls from
		// finishEditing becomes the stored sequence.
		seq_str.append(exChange).append(branchNo).append(account).append(";");

		String seqStr = seq_str.toString().replace("null", "");

		SecurityStorage.writeBytes(activity, accountKey+ "AccountSequence", CryptoUtil.encrypt(seqStr));
	}

	protected void applySavedSequence(UserGroup userGroup) {
		// Splits the stored sequence on semicolons and groups entries by first letter S, F, G or E
		// into four lists; entries with any other first letter are dropped.
		byte[] sequenceData = SecurityStorage.readBytes(activity, accountKey + "AccountSequence");
		if (sequenceData != null) {
			String[] sequenceItem = CryptoUtil.decrypt(sequenceData).split(";");

			@SuppressWarnings("unchecked")
			List<String>[] accountType = new List[4];

			for (int i = 0; i < 4; i++) {
				if (accountType[i] == null) {
					accountType[i] = new ArrayList<String>();
				}
			}

			for (int i = 0; i < sequenceItem.length; i++) {
				if (sequenceItem[i].startsWith("S")) {
					accountType[0].add(sequenceItem[i]);
				} else if (sequenceItem[i].startsWith("F")) {
					accountType[1].add(sequenceItem[i]);
				} else if (sequenceItem[i].startsWith("G")) {
					accountType[2].add(sequenceItem[i]);
				} else if (sequenceItem[i].startsWith("E")) {
					accountType[3].add(sequenceItem[i]);
				}

			}

			// For each group with at least one entry, the sequence item at that index is fetched
			// from UserGroup and added back to it.
			for (int i = 0; i < 4; i++) {
				if (accountType[i] != null && !accountType[i].isEmpty()) {
					userGroup.addSequenceItem(userGroup.getSequenceItem(i));
				}
			}
		}
	}

	public void saveCurrentTab(String tag) {
		// The tag is stored under the key "seq" and the view is refreshed; getSavedTab reads the
		// same key.
		PreferenceStore store = new PreferenceStore(activity);
		store.putInt("seq", 0);
		store.putString("seq", tag);

		refreshView();
	}

	public String getSavedTab() {
		PreferenceStore store = new PreferenceStore(activity);
		// Falls back to the tag used for type 0 when no tab has been saved.
		String tag = store.getString("seq", "證券");
		return tag;
	}

	/**
	 * Builds a white, centered text label for a tab, styled by ViewUtil from the screen width and
	 * 16 converted to pixels, on the tab indicator background.
	 */
	public View createTabIndicator(String tabName) {
		TextView t = new TextView(activity);
		t.setTextColor(Color.WHITE);
		t.setText(tabName);
		ViewUtil.applyLabelStyle(t, tabName, (int) ViewUtil.getScreenWidth(activity), ViewUtil.toPixel(activity, 16));
		t.setGravity(Gravity.CENTER);
		t.setBackgroundResource(DrawableRes.cht_tab_indicator_background);
		return t;
	}
}
