/*
 * Lets the user reorder, remove and add trading accounts in a list whose first row, the logged-in
 * account, never moves and cannot be checked. AccountListAdapter builds one AccountRow per user
 * from the shared UserGroup. Dragging a row moves both the row array and the UserGroup entry, and
 * a checked box marks that row for removal. Finishing, by the button or the back key, deletes
 * checked users, rebuilds the subscription text, may prune the stored account sequence and passes
 * the remaining users to the account refresh before leaving. Refreshes go through a Handler that
 * rebuilds all rows from UserGroup.
 */
package com.drateto.trade.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.dravatec.TradeHost;

import com.drateto.function.LayoutRes;
import com.drateto.function.StringRes;
import com.drateto.function.ViewIds;

import com.drateto.finance.sqlite.util.CryptoUtil;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountStyle;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.LoginResultListener;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.utility.AppUtils;
import com.drateto.securities.utility.PreferenceUtil;
import com.drateto.variable.object.trade.TradeManager;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.TouchInterceptor;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter's rows array and UserGroup's user list must stay in the same order, because
 * saveAccounts reads selection flags by index from one and users by the same index from the other.
 */
public class AccountEditorFragment extends BaseFragment implements LoginResultListener {

	protected ACCInfo accInfo;
	private String accountKey = "";
	protected String accountId = "";
	private TouchInterceptor listView;
	private AccountListAdapter adapter;
	private UserGroup userGroup;
	protected Button addButton;
	protected TPLibAdapter libAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hostActivity = this.getActivity();
		userGroup = UserGroup.getInstance();

		accInfo = ACCInfo.getInstance();
		// Key and id are captured once here and reused later as the preference key prefix and as
		// arguments to the account refresh.
		accountKey = accInfo.getAccountKey();
		accountId = accInfo.getAccountId();

		libAdapter = TPLibAdapter.getInstance(hostActivity);
	}

	protected ViewGroup rootView;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final LayoutInflater	lyInflater;
		View						veActionBar;

		lyInflater = hostActivity.getLayoutInflater();
		rootView = (ViewGroup)lyInflater.inflate(LayoutRes.account_editor, null);

		veActionBar = lyInflater.inflate(LayoutRes.trade_actionbar_normal, container, false);
		getActionBarCompat().setHomeEnabled(true);
    	getActionBarCompat().setTitleEnabled(false);
    	getActionBarCompat().setTitle(null);
    	getActionBarCompat().setCustomView(veActionBar);

		((TextView)veActionBar.findViewWithTag("Text")).setText(hostActivity.getString(StringRes.account_editor));

		((Button)veActionBar.findViewWithTag("BtnLeft")).setText(languageProperties.getProperty("ADD_ACCOUNT", "加入帳號"));
		addButton = ((Button)veActionBar.findViewWithTag("BtnLeft"));
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openAddAccount();
			}
		});

		((Button)veActionBar.findViewWithTag("BtnRight")).setText(languageProperties.getProperty("FINISH", "完成"));
		veActionBar.findViewWithTag("BtnRight").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onFinishPressed();
			}
		});

		// The list is found inside the content layout and cast to TouchInterceptor so it can take
		// the drag and drop listeners.
		listView = (TouchInterceptor) ((ViewGroup) rootView.findViewById(ViewIds.account_editor_content_layout)).findViewById(ViewIds.account_editor_list);
		
		TextView txvDelete;
		TextView txvAccount;

		txvDelete = (TextView)rootView.findViewById(ViewIds.title_delete);
		txvAccount = (TextView)rootView.findViewById(ViewIds.title_account);

		// Each header is fitted into half the screen width, starting from a scaled size of 18.
		ViewUtil.setFitText(txvDelete, txvDelete.getText().toString(), (int)(ViewUtil.getScreenWidth(hostActivity) / 2.0F), ViewUtil.getScaledSize(hostActivity, 18));
		ViewUtil.setFitText(txvAccount, txvAccount.getText().toString(), (int)(ViewUtil.getScreenWidth(hostActivity) / 2.0F), ViewUtil.getScaledSize(hostActivity, 18));

		adapter = new AccountListAdapter();
		// A cache colour hint of 0 lets the list background show through while scrolling.
		listView.setCacheColorHint(0);
		listView.setAdapter(adapter);
		listView.setDropListener(new TouchInterceptor.DropListener() {

			@Override
			public void drop(int from, int to) {
				// Clearing the selection when the drop ends makes the hidden dragged row visible
				// again.
				adapter.clearSelection();
	            adapter.notifyDataSetChanged();
			}

		});
		listView.setDragListener(new TouchInterceptor.DragListener() {

			// Rotates one element inside the fixed-size array through a temporary list, e.g.
			// [A,B,C,D] with from 1 and to 3 becomes [A,C,D,B].
			private void moveItem(Object[] array, int from, int to) {
				ArrayList list = new ArrayList();
				for (int i = 0; i < array.length; i++) {
					list.add(array[i]);
	            }
				list.add(to, list.remove(from));
	    		for (int i = 0; i < array.length; i++) {
	    			array[i] = list.get(i);
	            }
	    		
	    		// UserGroup gets the same move as the rows, so positions still line up when
	    		// saveAccounts pairs them by index.
	    		UserInfo user = userGroup.getUser(from);
	    		userGroup.removeUser(user);
	    		userGroup.insertUser(to, user);
			}

			@Override
			public void drag(int from, int to) {
				// the first row is the logged-in account and stays in place
				if(from!=0&&to!=0){
				moveItem(adapter.getRows(), from, to);
				// The target position is stored as selected, so getView hides that row while the
				// drag goes on.
				adapter.setSelectedPosition(to);
	            adapter.notifyDataSetChanged();
				}
			}

		});

		setFunctionActive(true);

		// The add-account help panel is shown only when ACCInfo sets this flag.
		if (accInfo.isMessageAddAccount) {
			showAddAccountMessage();
		}
		return rootView;
	}

	private void showAddAccountMessage() {
		LinearLayout panel;
		panel = (LinearLayout)rootView.findViewById(ViewIds.account_editor_footer_layout);
		// The footer is made visible before parsing, so it stays visible but empty when the
		// message has one line or none.
		panel.setVisibility(View.VISIBLE);

		String message = ACCInfo.translate("MESSAGE_ADD_ACCOUNT");
		
		message = toHalfWidth(message);
		// A message such as "1.Open<br>2.Enter" gives the lines "1.Open" and "2.Enter".
		String[] messages = message.split("<br>");
		String[] messages2 = new String[messages.length];
		// split each line into its "N." prefix and the text after it
		for (int i = 0; i < messages.length; i++) {
			// Text up to and including the first dot becomes the title, e.g. "1." and "Open".
			// Without a dot, indexOf gives -1, so the title is empty and the whole line stays as
			// the message.
			messages2[i] = messages[i].substring(0, messages[i].indexOf(".") + 1);
			messages[i] = messages[i].substring(messages[i].indexOf(".") + 1);
		}
		if (messages.length > 1) {
			AddAccountMessageAdapter addAccountMessageAdapter = new AddAccountMessageAdapter(hostActivity, messages2, messages);
			ListView listView = new ListView(hostActivity);
			listView.setAdapter(addAccountMessageAdapter);
			listView.setDivider(null);
			panel.setOrientation(LinearLayout.VERTICAL);
			panel.addView(listView);
		}
	}

	/**
	 * Shows one row per help line, pairing a title and its message by index; both arrays come from
	 * the same split, so their lengths match.
	 */
	class AddAccountMessageAdapter extends BaseAdapter {
		String[] messages;
		String[] titles;
		private LayoutInflater inflater;

		/**
		 * The first array holds the titles and the second the message texts.
		 */
		public AddAccountMessageAdapter(Context context, String[] messages1, String[] messages2) {
			inflater = LayoutInflater.from(context);

			this.titles = messages1;
			this.messages = messages2;
		}

		@Override
		public int getCount() {
			return messages.length;
		}

		@Override
		public Object getItem(int position) {
			return messages[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(LayoutRes.add_account_message, null);
			TextView title = (TextView) view.findViewById(ViewIds.tv_add_account_message);
			TextView message = (TextView) view.findViewById(ViewIds.tv_add_account_message2);
			title.setText(titles[position]);
			title.setTextSize(22);
			message.setText(messages[position]);
			message.setTextSize(22);
			return view;
		}

	}

	@SuppressWarnings({ "unchecked", "static-access" })
	private void onFinishPressed() {
		saveAccounts();
		hostActivity.onBackPressed();
	}

	// removes the checked accounts and saves the resulting account list
	@SuppressWarnings("static-access")
	private void saveAccounts() {
		List<UserInfo> userList = userGroup.getUserList();
		AccountRow[] rows = adapter.getRows();
		ArrayList<UserInfo> userToDelete = new ArrayList<UserInfo>();
		// The scan starts at 1 because row 0 is the logged-in account, which cannot be checked.
		for (int i = 1; i < userList.size(); i++) {
			if (rows[i].isSelected()) {
				userToDelete.add(userList.get(i));
			}
		}
		// Removal happens after the scan, so deleting users does not shift the indices still being
		// read.
		for (UserInfo user : userToDelete) {
			userGroup.removeUser(user);
		}
		List<UserInfo> users = userGroup.getUserList();
		// The authenticated list is every remaining user except the first, e.g. users [X,Y,Z] give
		// [Y,Z].
		UserInfo[] authenticatedUsers = new UserInfo[users.size() - 1];
		for (int i = 0; i < users.size() - 1; i++) {
			authenticatedUsers[i] = users.get(i + 1);
		}
		if (accInfo.isAcSequence()) {
			restoreAccountSequence(userGroup);
		}

		// Each user adds its account id line, then one line per detail made of account number plus
		// suffix. A user "A1" with detail "001" and suffix "X" gives "A1\r\n001X\r\n", and the
		// text ends with "MSG\r\n".
		StringBuffer subscribeAccount = new StringBuffer();
		for (int i = 0; i < users.size(); i++) {
			subscribeAccount.append(users.get(i).getAccountId());
			subscribeAccount.append("\r\n");
			List<UserDetailInfo> detailList = users.get(i).getAllList();
			for (int j = 0; j < detailList.size(); j++) {
				subscribeAccount.append(detailList.get(j).getAccountNo());
				subscribeAccount.append(detailList.get(j).getSuffix());
				subscribeAccount.append("\r\n");
			}
		}
		subscribeAccount.append("MSG").append("\r\n");

		accInfo.setSubscribeAccount(subscribeAccount.toString());
		// The API is told to update using the current account label after the subscription text is
		// stored.
		libAdapter.tradeApi.updateAccountInfo(accInfo.getAccountLabel());
		AppUtils.refreshAccounts(hostActivity, accountKey, accountId, authenticatedUsers);
	}

	/**
	 * refresh() posts to this handler instead of rebuilding directly, so the reload and redraw run
	 * on the handler's thread.
	 */
	public Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			adapter.reload();
			adapter.notifyDataSetChanged();
			listView.postInvalidate();
		}
	};

	protected void openAddAccount() {
		// When logged in, an AddAccount event is sent through functionHost. Otherwise a login
		// dialog opens, with this fragment passed as its listener.
		if (TradeManager.loginState.isLoggedIn()) {
			Bundle reqParams = new Bundle();
			reqParams.putString("FunctionType", "EventManager");
			reqParams.putString("FunctionEvent", "AddAccount");
			reqParams.putBundle("Config", new Bundle());
			functionHost.dispatchEvent(reqParams);
		} else {
			//call login dialog
			TPLoginDialog loginDialog = libAdapter.tradeApi.createLoginDialog(this, null, null);
			loginDialog.setDialogType(1);
			loginDialog.show();
		}
	}

	public void handleBack() {
		// The list reloads unless the host is a TradeHost that reports this fragment as a trade
		// account.
		if (hostActivity instanceof TradeHost) {
			if (!((TradeHost)hostActivity).isTradeAccount(this)) {
				refresh();
			}
		} else {
			refresh();
		}
	}

	protected void restoreAccountSequence(UserGroup userGroup) {

		// Pruning happens only when sequence saving is on and a stored sequence exists; otherwise
		// nothing changes.
		if (true == accInfo.isSequenceSave()) {
			// Eight buckets indexed by detail type. Buckets 4 and 5 are created but never filled.
			List<String>[] userList = (List<String>[]) new List[8];
			byte[] sequenceBytes = PreferenceUtil.getBytes(hostActivity, accountKey + "AccountSequence");
			if (sequenceBytes != null) {
				// The stored bytes are decrypted and split on ";" into separate account entries.
				String[] str = CryptoUtil.decrypt(sequenceBytes).split(";");
				for (int i = 0; i < 8; i++) {
					if (userList[i] == null) {
						userList[i] = new ArrayList<String>();
					}
	            }
				// keep only the stored entries that still match an existing account
				StringBuffer strbuffer = new StringBuffer();
				// Each entry goes to the first bucket whose letter it contains, checked in the
				// order S, F, G, E, I, T. An entry holding both S and F therefore counts as type
				// 0.
				for (int j = 0; j < str.length; j++) {

					if (str[j].contains("S")) {

						if (hasDetailMatch(0, str[j])) {
							strbuffer.append(str[j]).append(";");
						}
						// Every entry goes into its bucket, but only entries that match an
						// existing detail are written back.
						userList[0].add(str[j]);

					} else if (str[j].contains("F")) {

						if (hasDetailMatch(1, str[j])) {
							strbuffer.append(str[j]).append(";");
						}
						userList[1].add(str[j]);

					} else if (str[j].contains("G")) {

						if (hasDetailMatch(2, str[j])) {
							strbuffer.append(str[j]).append(";");
						}
						userList[2].add(str[j]);

					} else if (str[j].contains("E")) {

						if (hasDetailMatch(3, str[j])) {
							strbuffer.append(str[j]).append(";");
						}
						userList[3].add(str[j]);

					} else if (str[j].contains("I")) {

						if (hasDetailMatch(6, str[j])) {
							strbuffer.append(str[j]).append(";");
						}
						userList[6].add(str[j]);

					} else if (str[j].contains("T")) {

						if (hasDetailMatch(7, str[j])) {
							strbuffer.append(str[j]).append(";");
						}
						userList[7].add(str[j]);
					}
				}
				// The stored sequence is overwritten with only the matched entries, each still
				// ending in ";".
				PreferenceUtil.putBytes(hostActivity, accountKey + "AccountSequence", CryptoUtil.encrypt(strbuffer.toString()));
				
				// The full bucket lists, unmatched entries included, are handed to the selected
				// user to restore its selections.
				userGroup.getSelectedUser().restoreSelections(userList);
			}
		}
	}

	protected AccountRow createRow(UserInfo user, int position, int length) {
		// Default row uses the user's name as the account text and the account id as the label,
		// unchecked; subclasses may override this.
		return new AccountRow(user.getNameTest(), user.getAccountId(), false, user.isLogin());

	}

	public void refresh() {
		// The message content is ignored; any message makes the handler reload.
		refreshHandler.sendEmptyMessage(0);
	}

	private boolean hasDetailMatch(int type, String accountNo) {
		List<UserDetailInfo> details = userGroup.getDetailList(type);
		for (int i = 0; i < details.size(); i++) {
			UserDetailInfo detail = (UserDetailInfo) details.get(i);
			// The stored entry must equal prefix, account number and suffix joined, e.g. "S" +
			// "12" + "" matches "S12".
			if ((detail.getPrefix() + detail.getAccountNo() + detail.getSuffix()).equals(accountNo)) {
				return true;
			}
		}
		return false;
	}

	// converts full-width characters to their half-width forms
	public static String toHalfWidth(String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			// The ideographic space maps to an ASCII space.
			if (chars[i] == 12288) {
				chars[i] = ' ';
			} else if ((chars[i] > 65280) && (chars[i] < 65375)) {
				chars[i] = ((char) (chars[i] - 65248));
			}
		}
		return new String(chars);
	}

	public class AccountListAdapter extends BaseAdapter {

		private UserInfo[] users;
		private AccountRow[] rows;
		private LayoutInflater inflater;
		/**
		 * -100 matches no row position, so no row is hidden until a drag sets a real index.
		 */
		private int selectedPosition = -100;

		public AccountListAdapter() {
			inflater = hostActivity.getLayoutInflater();

			List<UserInfo> userList = userGroup.getUserList();
			users = new UserInfo[userList.size()];

			for (int i = 0; i < userList.size(); i++) {
				users[i] = userList.get(i);
			}

			// Rows are built from the users array copied just above, so getCount matches the user
			// count at that time.
			rows = buildRows();
		}

		private int countUsers() {
			return users.length;
		}

		private AccountRow[] buildRows() {
			AccountRow[] rows = new AccountRow[countUsers()];
			boolean isLogin;

			for (int i = 0; i < countUsers(); i++) {
				// For account types 5 and 6 the label comes from the user's first detail as
				// "number-suffix", e.g. "12345-6"; other types use createRow.
				if(accInfo.getAccountType()==5||accInfo.getAccountType()==6){
					isLogin = users[i].isLogin();
					UserDetailInfo detail = users[i].getAllList().get(0);
					rows[i] = new AccountRow(users[i].getNameTest(), detail.getAccountNo()+"-"+detail.getSuffix(), false, isLogin);
				}else{
					rows[i] = createRow(users[i], i, users.length);
				}
			}

			return rows;
		}

		public void clearSelection() {
			selectedPosition = -100;
		}

		@Override
		public AccountRow getItem(int i) {
			return rows[i];
		}

		public AccountRow[] getRows() {
			return rows;
		}

		public void setSelectedPosition(int index) {
			selectedPosition = index;
		}

		@Override
		public int getCount() {
			return rows.length;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@SuppressWarnings({ "deprecation", "static-access" })
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View rowView;
			CheckBox cbSelect;
			TextView txvNumber;
			TextView txvName;
			RowHolder holder;

			// A new row is inflated only when none is recycled, and a RowHolder on its tag saves
			// repeated findViewById calls.
			if (convertView == null) {
				rowView = (ViewGroup) inflater.inflate(LayoutRes.account_editor_row, null);
				cbSelect = (CheckBox) rowView.findViewById(ViewIds.account_editor_row_cheack_box);
				txvNumber = (TextView) rowView.findViewById(ViewIds.account_editor_row_number);
				txvName = (TextView) rowView.findViewById(ViewIds.account_editor_row_name);
				// -1 is the opaque white colour value.
				txvNumber.setTextColor(-1);
				txvName.setTextColor(-1);

				
				holder = new RowHolder();
				holder.bind(txvNumber, txvName, cbSelect);
				rowView.setTag(holder);
			} else {
				rowView = convertView;
				holder = (RowHolder) rowView.getTag();
				txvName = holder.getName();
				txvNumber = holder.getNumber();
				cbSelect = holder.getCheckBox();
			}

			// The label is masked when personal ids are to be hidden; both texts are fitted into
			// half the screen width.
			ViewUtil.setFittedText(txvNumber, (accInfo.isHidePersonalId() ? AppUtils.maskId(rows[position].getLabel()) : rows[position].getLabel()), (int)(ViewUtil.getScreenWidth(hostActivity) / 2.0F), ViewUtil.getScaledSize(hostActivity, 18));
			ViewUtil.setFittedText(txvName, rows[position].getAccount(), (int)(ViewUtil.getScreenWidth(hostActivity) / 2.0F), ViewUtil.getScaledSize(hostActivity, 18));

			AccountStyle.applyStyle(hostActivity, txvName);

			// The old listener is removed before setting the checked state, so a recycled view
			// does not write this row's state into the row it showed before.
			cbSelect.setOnCheckedChangeListener(null);
			cbSelect.setChecked(rows[position].isSelected());
			cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The final position is captured, so each listener updates only the row it was
					// bound for.
					rows[position].setSelected(isChecked);
				}
			});
			
			
			// the row being dragged is hidden
			if (selectedPosition == position) {
				rowView.setVisibility(View.INVISIBLE);

			} else {

				rowView.setVisibility(View.VISIBLE);

			}
			// Row 0 gets a disabled checkbox, no drag icon and a disabled view, so it can be
			// neither removed nor moved.
			if (position == 0) {
				cbSelect.setEnabled(false);
				(rowView.findViewById(android.R.id.icon)).setVisibility(View.GONE);
				rowView.setEnabled(false);
			} else {
				cbSelect.setEnabled(true);
				(rowView.findViewById(android.R.id.icon)).setVisibility(View.VISIBLE);
				rowView.setEnabled(true);
			}
              return rowView;
		}

		/**
		 * Recopies users from UserGroup and rebuilds every row, which drops any checked state set
		 * before.
		 */
		public void reload() {
			List<UserInfo> userList = userGroup.getUserList();
			users = new UserInfo[userList.size()];
			for (int i = 0; i < userList.size(); i++) {
				users[i] = userList.get(i);
			}

			rows = buildRows();
		}
	}

	/**
	 * Holds the display texts and the removal flag of one list row.
	 */
	public class AccountRow {

		private String account;
		private String label;
		private boolean selected;

		public AccountRow(String account, String label, boolean selected, boolean login) {
			this.account = account;
			this.label = label;
			this.selected = selected;
		}

		public String getAccount() {
			return account;
		}

		public String getLabel() {
			return label;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

	}

	/**
	 * Caches a row's child views; it is stored on the row view's tag.
	 */
	public class RowHolder {

		private TextView name;
		private TextView number;
		private CheckBox checkBox;

		private void setName(TextView name) {
			this.name = name;
		}

		private void setNumber(TextView number) {
			this.number = number;
		}

		private void setCheckBox(CheckBox checkBox) {
			this.checkBox = checkBox;
		}

		public TextView getName() {
			return name;
		}

		public TextView getNumber() {
			return number;
		}

		public CheckBox getCheckBox() {
			return checkBox;
		}

		/**
		 * The number view comes before the name view, as in getView's call.
		 */
		public void bind(TextView number, TextView name, CheckBox checkBox) {
			setNumber(number);
			setName(name);
			setCheckBox(checkBox);
		}

	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key saves and leaves like the finish button, and returning true consumes
			// the event.
			onFinishPressed();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
}
