/*
 * Shows a paged list of personal messages for one category chosen from configured code and name
 * lists, fetched from server "S" through the telegram publisher. onCreate picks the starting
 * category, onCreateView builds the action bar, edit bar and list, and onActivityCreated sends the
 * first page-0 query. Each query response goes to refreshCallback or loadMoreCallback, which
 * decode the body and post it to handler as message 1 (replace the list) or 2 (append to it);
 * handler parses it and feeds MessageAdapter. pendingRequestId is shared by every request so that
 * a response older than the latest one is dropped, and editMode is shared with the adapter, whose
 * checked flags select what gets deleted.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;

import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.function.util.AppEventDispatcher;
import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.SettingKeys;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.ActionDialog;
import com.drateto.widget.dialog.DialogHelper;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.OnLoadMoreListener;
import com.drateto.widget.OnRefreshListener;
import com.drateto.widget.XListView;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 個人訊息列表
 */
public class PersonalMessageFragment extends BaseFragment {

	/**
	 * Static, so the chosen category carries over to the next instance of this fragment; onCreate
	 * falls back to the configured defaults only while it is still -1.
	 */
	private static int selectedCategoryIndex = -1;

	/**編輯訊息列表的ActionBar右按鈕**/
	private View actionRightButton;

	/**編輯狀態下顯示的刪除欄位**/
	private View editBar;

	/**訊息類別名稱列表**/
	private String[] categoryNames;

	/**訊息類別代碼列表**/
	private String[] categoryCodes;

	/**目前查詢類別**/
	private String currentCode;

	/***目前是否為編輯狀態**/
	private boolean editMode;

	/**
	 * Root of the inflated list layout; onCreateView looks the edit bar and list up in it and
	 * returns it.
	 */
	private View fragmentView;

	private View progressBar;

	/**顯示訊息的List**/
	private XListView listView;

	/**儲存個人訊息資料**/
	private Vector<String[]> messages = new Vector<String[]>();

	/**
	 * Created in onCreateView, so it is null before the view exists; hence the null checks in the
	 * click listeners.
	 */
	private MessageAdapter adapter;

	private TextView titleView;

	/**
	 * Taken from the first field of the last response header and sent unchanged as the page
	 * argument of the next load-more query; refresh queries always send "0" instead.
	 */
	private int currentPage = 1;

	/**
	 * Starts at 50 but is replaced by the server's header value after every non-empty page, so
	 * later queries ask for whatever size the server last reported.
	 */
	private int pageSize = 50;

	private int totalPages;

	private int totalRecords;

	/**是否正在更新資料**/
	private boolean loading;

	/**
	 * Singleton obtained in onCreate; builds the request strings handed to telegramPublisher.
	 */
	private RequestBuilder apiClient;

	/**
	 * Singleton obtained in onCreate; send returns a request id, and a negative value means the
	 * request was not sent and is shown as text through getResourceText.
	 */
	private PublishTelegram telegramPublisher;

	/**目前要求的requestID**/
	private int pendingRequestId;

	/**
	 * Kept in a field so the menu's item click can dismiss the dialog that created it.
	 */
	private ActionDialog categoryDialog;

	/**編輯欄的刪除按鈕**/
	private DratetoTextView deleteOkButton;

	/**編輯欄的取消按鈕**/
	private DratetoTextView cancelButton;

	/**編輯欄的全部刪除按鈕**/
	private DratetoTextView deleteAllButton;

	/**
	 * Last page parsed by handler, overwritten by both the replace and the append case.
	 */
	private PageResult result;

	/**
	 * Opens a menu of categoryNames; picking entry N makes categoryCodes[N] current, empties the
	 * list, relabels the right button and requests page 0 of the new category.
	 */
	private View.OnClickListener categoryClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Bundle data = new Bundle();
			// DialogHelper.createMenuDialog reads the "title" and "menu" keys from this bundle.
			data.putString("title", textProperties.getProperty("PERSONAL_MESSAGE_DIALOG_TITLE", ""));
			data.putStringArray("menu", categoryNames);

			categoryDialog = DialogHelper.createMenuDialog(activity, data, true, new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					categoryDialog.dismiss();
					// Written to the static field so a later instance of the fragment reopens on
					// this category.
					selectedCategoryIndex = position;
					currentCode = categoryCodes[position];
					titleView.setText(getCategoryName(categoryCodes[position]));

					// 將Adapter裡面的item全部清空
					if (adapter != null) {
						// Emptied at once so rows of the old category are not shown while the new
						// query is in flight.
						adapter.clearSelection();
						adapter.replaceItems(null); //null會清空ArrayList
					}

					// 類別"01"的右按鈕顯示"全部設定已讀"，其他顯示"編輯"
					if (categoryCodes[position].equals("01")) {
						// Build 3 inflates a plain Button and other builds a
						// DratetoActionBarButton, so each cast must match the layout inflated in
						// onCreateView.
						if (GlobalConfig.buildNumber == 3) {
							((Button) actionRightButton).setText(textProperties.getProperty("SET_ALL_MSG_READ"));
						} else {
							((DratetoActionBarButton) actionRightButton).setText(textProperties.getProperty("SET_ALL_MSG_READ"));
							actionRightButton.invalidate();
						}
						actionRightButton.setEnabled(true);
						editMode = false;
						editBar.setVisibility(View.GONE);
					} else {
						// Other categories only get the "EDIT" label here; editMode and the edit
						// bar keep their current state.
						if (GlobalConfig.buildNumber == 3) {
							((Button) actionRightButton).setText(textProperties.getProperty("EDIT"));
						} else {
							((DratetoActionBarButton) actionRightButton).setText(textProperties.getProperty("EDIT"));
							actionRightButton.invalidate();
						}
					}

					// Set before sending so pull-to-refresh and the edit button ignore input until
					// refreshCallback clears it.
					loading = true;
					// 顯示圈圈
					host.showProgressDialog();
					String request = apiClient.queryMessageList(GlobalConfig.account, currentCode, "0", String.valueOf(pageSize), DeviceInfo.uniqueId);
					pendingRequestId = telegramPublisher.send("S", request, refreshCallback);
					// A negative id means nothing was sent and no callback will come, so the flag
					// and the progress dialog are reset here.
					if (pendingRequestId < 0) {
						loading = false;
						ToastUtil.show(activity, getResourceText(pendingRequestId));
						host.dismissProgressDialog();
					}
				}
			});

			categoryDialog.show();
		}
	};

	// 刪除所有訊息
	private View.OnClickListener deleteAllClickListener = new View.OnClickListener() {

		// Asks for confirmation only when the list has rows; on confirm every message of the
		// current category is deleted through deleteCategory.
		@Override
		public void onClick(View v) {
			if (adapter != null && adapter.getCount() > 0) {

				Bundle data = new Bundle();
				data.putString("message", textProperties.getProperty("CONFIRM_DELETE_ALL"));
				// DialogHelper.createConfirmDialog reads "message" and "negative" from this
				// bundle.
				data.putString("negative", "取消");
				DialogHelper.createConfirmDialog(activity, data, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteCategory(currentCode); // 刪除所有訊息
						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			}
		}

	};

	// 個人消息列表滑倒底觸發event
	private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			// Neither reads nor sets loading, and replaces pendingRequestId, so a refresh still in
			// flight whose id is lower than this one is dropped when it returns.
			String request = apiClient.queryMessageList(GlobalConfig.account, currentCode, String.valueOf(currentPage), String.valueOf(pageSize), DeviceInfo.uniqueId);
			pendingRequestId = telegramPublisher.send("S", request, loadMoreCallback);
		}
	};

	// 個人消息列表下拉觸發event
	private OnRefreshListener pullRefreshListener = new OnRefreshListener() {

		@Override
		public void onRefresh() {
			// Skipped while another list request is marked as running; refreshCallback clears the
			// flag.
			if (!loading) {
				loading = true;
				String request = apiClient.queryMessageList(GlobalConfig.account, currentCode, "0", String.valueOf(pageSize),
						DeviceInfo.uniqueId);
				pendingRequestId = telegramPublisher.send("S", request, refreshCallback);
			}
		}
	};

	/**
	 * Handler(Callback) binds to the Looper of the thread that constructs the fragment, so every
	 * list and adapter change made below runs on that thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Emptied first because this case replaces the whole list, including the
				// empty-body case posted by deleteCategory.
				messages.clear();

				result = parseResult((String) msg.obj);

				// A non-empty page must carry a header with four numeric fields, or
				// Integer.parseInt throws on the null or non-numeric value.
				if (!result.items.isEmpty()) {
					currentPage = Integer.parseInt(result.currentPage);
					pageSize = Integer.parseInt(result.pageSize);
					totalPages = Integer.parseInt(result.totalPages);
					totalRecords = Integer.parseInt(result.totalRecords);
					messages = result.items;

					// A full page means more may follow: with pageSize 50, a page of 50 rows
					// enables load-more and a page of 30 marks the end of the list.
					if (result.items.size() >= pageSize) {
						listView.setPullLoadEnable(loadMoreListener);
					} else {
						listView.setNoMoreData(); // 代表沒有更多資料
					}
				} else {
					// For the "" posted by deleteCategory, parseResult gives no header and no
					// rows, so this branch runs and the adapter below is emptied.
					listView.setNoMoreData(); // 代表沒有更多資料
				}

				adapter.replaceItems(result.items);

				return true;
			// Appends a later page; unlike case 1, more data is decided by the header, so page 2
			// of 3 enables load-more and page 3 of 3 ends it.
			case 2:
				result = parseResult((String) msg.obj);

				if (!result.items.isEmpty()) {
					currentPage = Integer.parseInt(result.currentPage);
					pageSize = Integer.parseInt(result.pageSize);
					totalPages = Integer.parseInt(result.totalPages);
					totalRecords = Integer.parseInt(result.totalRecords);
					messages.addAll(result.items);

					if (Integer.parseInt(result.currentPage) < Integer.parseInt(result.totalPages)) {
						listView.setPullLoadEnable(loadMoreListener);
					} else {
						listView.setNoMoreData(); // 代表沒有更多資料
					}
				} else {
					listView.setNoMoreData(); // 代表沒有更多資料
				}

				adapter.appendItems(result.items);

				return true;
			}
			return false;
		}
	});

	// 整合畫面刷新的resposne
	private TelegramCallback refreshCallback = new TelegramCallback() {
		// Resets loading and the progress dialog before the stale check, so even a superseded
		// response releases the busy state.
		@Override
		public void onResponse(TelegramResponse response) {
			loading = false;
			host.dismissProgressDialog();

			// The refresh animation is stopped through runOnUiThread, so this callback does not
			// rely on running on the UI thread.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					listView.stopRefresh("");
				}
			});

			// Any response whose id is below the latest request id is dropped, so only the most
			// recent query changes the list.
			if (response.requestId < pendingRequestId) {
				host.dismissProgressDialog();
				return;
			}

			if (response.statusCode == 0 && response.errorCode == 0) {
				// The raw bytes are turned into a string and decoded by PropertyLoader before
				// being posted as message 1 for handler to parse.
				String text = PropertyLoader.decodeText(PropertyLoader.bytesToString(response.content));
				handler.obtainMessage(1, text).sendToTarget();
				host.dismissProgressDialog();
			} else {
				ToastUtil.show(activity, response.message);
				host.dismissProgressDialog();
			}
		}

		@Override
		public void onTimeout() {
			loading = false;
			ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			host.dismissProgressDialog();

			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					listView.stopRefresh("");
				}
			});
		}
	};

	// 列表滑到底要求下一頁的response
	private TelegramCallback loadMoreCallback = new TelegramCallback() {
		// Same flow as refreshCallback, but it ends the load-more footer and posts message 2 so
		// handler appends the page.
		@Override
		public void onResponse(TelegramResponse response) {
			loading = false;
			host.dismissProgressDialog();

			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					listView.stopLoadMore();
				}
			});

			// Stale pages are dropped here too, so a refresh sent after this load-more wins.
			if (response.requestId < pendingRequestId) {
				return;
			}

			if (response.statusCode == 0 && response.errorCode == 0) {
				String text = PropertyLoader.decodeText(PropertyLoader.bytesToString(response.content));
				handler.obtainMessage(2, text).sendToTarget();
			} else {
				ToastUtil.show(activity, response.message);
			}
		}

		@Override
		public void onTimeout() {
			loading = false;
			ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			host.dismissProgressDialog();

			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					listView.stopLoadMore();
				}
			});
		}
	};

	// 編輯訊息的按鈕
	private View.OnClickListener editClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Ignored while a list request is marked as running, so it cannot start a second
			// request or enter edit mode mid-load.
			if (loading) {
				return;
			}

			// 類別"01"時，按鈕為"全部設定已讀"
			if (currentCode.equals("01")) {
				// For category "01" the button marks all messages read; its response goes through
				// refreshCallback, so the body is parsed as a list page and replaces the rows.
				loading = true;
				host.showProgressDialog();
				String request = apiClient.setAllMessagesRead(
						GlobalConfig.productId, 
						GlobalConfig.platform, 
						GlobalConfig.account, 
						Build.VERSION.RELEASE.replaceAll(";", "@"), 
						DeviceInfo.uniqueId, 
						GlobalConfig.getVersionName(), 
						activity.getString(R.string.app_name),
						GlobalConfig.getDeviceModel(), "01"
						);
				pendingRequestId = telegramPublisher.send("S", request, refreshCallback);
			} else {
				// The button is disabled for as long as edit mode lasts; the cancel button in the
				// edit bar re-enables it.
				editMode = true;
				actionRightButton.setEnabled(false);
				editBar.setVisibility(View.VISIBLE);
				// Forces getView to rerun so every row swaps its icon for a checkbox.
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Deletes every message of one category by passing the category and a null serial list; on
	 * success it posts an empty body to handler, which empties the list without another query.
	 */
	private void deleteCategory(String category) {
		String request = apiClient.deleteMessages(activity.getString(R.string.app_name), category, null, DeviceInfo.uniqueId);
		host.showProgressDialog();// 顯示圈圈
		pendingRequestId = telegramPublisher.send("S", request, new TelegramCallback() {

			@Override
			public void onResponse(TelegramResponse response) {
				host.dismissProgressDialog();
				// Superseded responses are dropped after the progress dialog is closed, so the
				// dialog never stays up for them.
				if (response.requestId < pendingRequestId) {
					return;
				}
				if (response.errorCode == 0 && response.statusCode == 0) {
					ToastUtil.show(activity, "所有訊息已刪除。");
					handler.obtainMessage(1, "").sendToTarget();

				} else {
					ToastUtil.show(activity, response.message);
				}
			}

			@Override
			public void onTimeout() {
				ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
				host.dismissProgressDialog();
			}
		});

		// A negative id means the delete was not sent, so the dialog opened above is closed right
		// away.
		if (pendingRequestId < 0) {
			ToastUtil.show(activity, getResourceText(pendingRequestId));
			host.dismissProgressDialog();
		}
	}

	/**
	 * Exactly one checked row is deleted without asking, two or more need confirmation, and none
	 * shows an alert; nothing happens when the list is empty.
	 */
	private void confirmDelete() {
		if (adapter != null && adapter.getCount() > 0) {
			if (adapter.countSelected() == 1) {
				deleteSelected();
			} else if (adapter.countSelected() > 1) { 
				DialogHelper.createTwoButtonDialog(
						activity, 
						textProperties.getProperty("PERSONAL_MESSAGE_DELETE_CHECK"), 
						textProperties.getProperty("CONFIRM"), 
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								deleteSelected();
							}
						}, 
						textProperties.getProperty("CANCEL"), 
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			} else {
				DialogHelper.createAlertDialog(getActivity(), textProperties.getProperty("PERSONAL_MESSAGE_DELETE_ALERT")).show();
			}
		}
	}

	/**
	 * Deletes the checked rows by serial and, on success, chains a page-0 refresh, so the progress
	 * dialog stays up until refreshCallback closes it.
	 */
	private void deleteSelected() {
		// 取得刪除的sn
		String sn = adapter.getSelectedSerials();
		// The serial list is comma-joined with a trailing comma, e.g. rows "A" and "B" give
		// "A,B,".
		String request = apiClient.deleteMessages(activity.getString(R.string.app_name), null, sn, DeviceInfo.uniqueId);
		host.showProgressDialog(); // 顯示圈圈

		// Uses a local id and does not touch pendingRequestId, so this delete is never treated as
		// stale and its callback has no stale check.
		int r = telegramPublisher.send("S", request, new TelegramCallback() {

			@Override
			public void onResponse(TelegramResponse response) {
				if (response.errorCode == 0 && response.statusCode == 0) {

					// 刷新畫面
					String request = apiClient.queryMessageList(
							GlobalConfig.account, 
							currentCode, 
							"0", 
							String.valueOf(pageSize), 
							DeviceInfo.uniqueId);
					// 要求刷新畫面，以便取得最新狀況
					pendingRequestId = telegramPublisher.send("S", request, refreshCallback);
				} else {
					ToastUtil.show(activity, response.message);
					host.dismissProgressDialog();
				}
			}

			@Override
			public void onTimeout() {
				ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
				host.dismissProgressDialog();
			}
		});

		// A negative result means nothing was sent, so the dialog opened above is closed here.
		if (r < 0) {
			ToastUtil.show(activity, getResourceText(r));
			host.dismissProgressDialog();
		}
	}

	/**
	 * Linear lookup of a code's display name; returns "" for an unknown code and expects
	 * categoryNames to have an entry at every index of categoryCodes.
	 */
	private String getCategoryName(String category) {
		String result = "";
		for (int i = 0; i < categoryCodes.length; i++) {
			if (category.equals(categoryCodes[i])) {
				result = categoryNames[i];
				break;
			}
		}
		return result;
	}

	/**
	 * With an empty back stack, or when config flag "BackToMessageList" is set, it sends a "Menu"
	 * event with Back false; otherwise it pops the previous fragment.
	 */
	private void goBack() {
		if (getFragmentManager().getBackStackEntryCount() == 0) {
			Bundle data = new Bundle();
			data.putBoolean("Back", false);
			sendEvent("Menu", data);
		} else {
			if (config.getBoolean("BackToMessageList", false)) {
				Bundle data = new Bundle();
				data.putBoolean("Back", false);
				sendEvent("Menu", data);
			} else {
				getFragmentManager().popBackStack();
			}
		}
	}

	/**
	 * The body is CRLF-separated: the first line is a header
	 * "currentPage,pageSize,totalPages,totalRecords" and every other line is one row split on
	 * "@@".
	 */
	private PageResult parseResult(String data) {
		PageResult result = new PageResult();
		String[] lines = data.split("\r\n");

		// Headers of three characters or fewer are skipped and leave the fields null; a longer
		// header must hold four comma fields, e.g. "2,50,3,120" gives page "2", size "50", pages
		// "3", records "120".
		if (lines[0].length() > 3) {
			result.currentPage = lines[0].split(",")[0];
			result.pageSize = lines[0].split(",")[1];
			result.totalPages = lines[0].split(",")[2];
			result.totalRecords = lines[0].split(",")[3];
		}
		// split drops trailing empty strings, so a closing CRLF adds no empty row; an empty body
		// gives the single line "" and no rows.
		for (int i = 1; i < lines.length; i++) {
			String[] item = lines[i].split("@@");
			result.items.add(item);
		}

		return result;
	}

	/**
	 * Runs after onCreate has set currentCode and the request singletons, so the first page-0
	 * query can be built here.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		host.showProgressDialog();
		// Marked busy so pull-to-refresh and the edit button wait for this first response.
		loading = true;
		String request = apiClient.queryMessageList(
				GlobalConfig.account, 
				currentCode, 
				"0",
				String.valueOf(pageSize), 
				DeviceInfo.uniqueId);
		pendingRequestId = telegramPublisher.send("S", request, refreshCallback);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		apiClient = RequestBuilder.getInstance();
		telegramPublisher = PublishTelegram.getInstance();

		// The two config lists are parallel: the code at index i is shown with the name at index
		// i.
		categoryCodes = configProperties.getProperty("Mail_Center_Code").split(",");
		categoryNames = configProperties.getProperty("Mail_Center_Name").split(",");

		// 判斷有無指定項目
		String act = config.getString("Act", "");
		if (!act.equals("")) { // 若有指定項目
			for (int i = 0; i < categoryCodes.length; i++) {
				if (categoryCodes[i].equalsIgnoreCase(act)) {
					selectedCategoryIndex = i;
					break;
				}
			}
		}

		// Only when no category is known yet: defaults to the first one, unless the saved
		// MAIL_CENTER_STATE names a known code in its first comma field.
		if (selectedCategoryIndex == -1) {
			selectedCategoryIndex = 0;
			if (true == configProperties.containsKey(SettingKeys.MAIL_CENTER_STATE)) { // 有記錄上次停留的狀態
				String lastState = configProperties.getProperty(SettingKeys.MAIL_CENTER_STATE);
				String[] lastStates = lastState.split(",");
				for (int i = 0; i < categoryCodes.length; i++) {
					if (categoryCodes[i].equalsIgnoreCase(lastStates[0])) { //保留上次停留的位置
						selectedCategoryIndex = i;
						break;
					}
				}
			}

		}
		// The index must lie within categoryCodes, since it is used directly.
		currentCode = categoryCodes[selectedCategoryIndex];

		if (savedInstanceState != null) {
			// Restores the edit state saved in onSaveInstanceState, so onCreateView can disable
			// the right button and show the edit bar again.
			editMode = savedInstanceState.getBoolean("IsEditMode");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		pendingListener = true;
		super.onCreateView(inflater, container, savedInstanceState);
		host.setActionBarCustomMode(true);
		// Build 3 uses a layout whose left button toggles the side menu and whose right button is
		// a plain Button; other builds get a back button calling goBack and a
		// DratetoActionBarButton, and later casts must match.
		if (GlobalConfig.buildNumber == 3) {
			View view = inflater.inflate(LayoutIds.actionbar_normal_v2_long_button, container, false);
			/*************************************************************ActionBar左按鈕***********************************************************************/
			Button backButton = (Button) view.findViewById(IdRes.left);
			backButton.setBackgroundResource(DrawableRes.btn_menu);
			ViewGroup.MarginLayoutParams mParam = (ViewGroup.MarginLayoutParams)backButton.getLayoutParams();
			mParam.leftMargin = (int) ViewUtil.getScaledSize(activity, 5);
			mParam.width = (int) ViewUtil.getScaledSize(activity, 30);
			mParam.height = (int) ViewUtil.getScaledSize(activity, 30);
			backButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					host.toggleMenu();
				}
			});
			
			/*************************************************************ActionBar中間按鈕***********************************************************************/
			titleView = (TextView) view.findViewById(IdRes.text);
			// The icon gets explicit bounds because setCompoundDrawables, unlike its
			// WithIntrinsicBounds variant, draws a drawable at the bounds it already has.
			Drawable d = activity.getResources().getDrawable(DrawableRes.btn_more_down_v3);
			d.setBounds(0, 0, (int)ViewUtil.getScaledSize(activity, 15), (int)ViewUtil.getScaledSize(activity, 15));
			
			titleView.setText(getCategoryName(currentCode));
			titleView.setCompoundDrawablePadding((int)ViewUtil.getScaledSize(activity, 5));
			titleView.setCompoundDrawables(null, null, d, null);
			titleView.setOnClickListener(categoryClickListener);
			
			/*************************************************************ActionBar右按鈕***********************************************************************/
			actionRightButton = (Button) view.findViewById(IdRes.right);
			getActionBar().setDisplayShowCustomEnabled(true);
			getActionBar().setDisplayShowHomeEnabled(false);
			getActionBar().setBackgroundDrawable(null);
			getActionBar().setCustomView(view);

		} else {
			View actionBarView = inflater.inflate(LayoutIds.actionbar_personal_message_list, container, false);
			/*************************************************************ActionBar中間按鈕***********************************************************************/
			titleView = (TextView) actionBarView.findViewById(IdRes.actionbar_title);
			Drawable d = activity.getResources().getDrawable(DrawableRes.ic_link);
			d.setBounds(0, 0, (int)ViewUtil.getScaledSize(activity, 25), (int)ViewUtil.getScaledSize(activity, 25));
			
			titleView.setText(getCategoryName(currentCode));
			 titleView.setContentDescription("標題點選");
			titleView.setCompoundDrawablePadding((int)ViewUtil.getScaledSize(activity, 5));
			titleView.setCompoundDrawables(null, null, d, null);
			titleView.setOnClickListener(categoryClickListener);
			
			/*************************************************************ActionBar左按鈕***********************************************************************/
			DratetoActionBarButton backButton = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_left);
			backButton.setText(textProperties.getProperty("BACK", ""));
			backButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					goBack();
				}
			});
			
			/*************************************************************ActionBar右按鈕***********************************************************************/
			actionRightButton = (View) actionBarView.findViewById(IdRes.actionbar_right);
			getActionBar().setDisplayOptions(16);
			getActionBar().setCustomView(actionBarView);
		}

		if (GlobalConfig.buildNumber == 3) {
			((Button) actionRightButton).setText(textProperties.getProperty("FINANCE_LIST_MANAGER_EDIT", ""));
		} else {
			((DratetoActionBarButton) actionRightButton).setText(textProperties.getProperty("FINANCE_LIST_MANAGER_EDIT", ""));
		}
		// Category "01" labels the right button "mark all read" and every other category "EDIT",
		// matching the branch chosen in editClickListener.
		if (currentCode.equals("01")) {
			if (GlobalConfig.buildNumber == 3) {
				((Button) actionRightButton).setText(textProperties.getProperty("SET_ALL_MSG_READ", ""));
			} else {
				((DratetoActionBarButton) actionRightButton).setText(textProperties.getProperty("SET_ALL_MSG_READ", ""));
			}
		} else {
			if (GlobalConfig.buildNumber == 3) {
				((Button) actionRightButton).setText(textProperties.getProperty("EDIT", ""));
			} else {
				((DratetoActionBarButton) actionRightButton).setText(textProperties.getProperty("EDIT", ""));
			}
		}
		actionRightButton.setOnClickListener(editClickListener);
		// Kept disabled while a restored edit mode is active, as it is while editing.
		actionRightButton.setEnabled(!editMode);

		fragmentView = inflater.inflate(LayoutIds.fragment_personal_message_list, container, false);

		progressBar = fragmentView.findViewById(IdRes.progress_bar);

		editBar = fragmentView.findViewById(IdRes.personal_message_edit_bar);
		// The edit bar height is rescaled from 48 through ViewUtil.getScaledSize.
		editBar.getLayoutParams().height = (int) ViewUtil.getScaledSize(activity, 48);

		listView = (XListView) fragmentView.findViewById(IdRes.personal_message_listview);
		listView.setPullRefreshEnable(pullRefreshListener);

		/* 個人訊息刪除列表 ***********************************************************************************************************************/

		/*************************************************************編輯欄的刪除按鈕***********************************************************************/
		deleteOkButton = (DratetoTextView) editBar.findViewById(IdRes.personal_message_delete_ok);
		ViewGroup.MarginLayoutParams deleteOkButton_margin = (ViewGroup.MarginLayoutParams)deleteOkButton.getLayoutParams();
		deleteOkButton_margin.leftMargin = (int) ViewUtil.getScaledSize(activity, 5);
		deleteOkButton_margin.topMargin = (int) ViewUtil.getScaledSize(activity, 5);
		deleteOkButton_margin.bottomMargin = (int) ViewUtil.getScaledSize(activity, 5);
		deleteOkButton.setLayoutParams(deleteOkButton_margin);  
		deleteOkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {  //移除
				confirmDelete();
			}
		});

		/*************************************************************編輯欄的取消按鈕***********************************************************************/
		cancelButton = (DratetoTextView) editBar.findViewById(IdRes.personal_message_cancel);
		ViewGroup.MarginLayoutParams cancelButton_margin = (ViewGroup.MarginLayoutParams)cancelButton.getLayoutParams();
		cancelButton_margin.leftMargin = (int) ViewUtil.getScaledSize(activity, 5);
		cancelButton_margin.rightMargin = (int) ViewUtil.getScaledSize(activity, 5);
		cancelButton_margin.topMargin = (int) ViewUtil.getScaledSize(activity, 5);
		cancelButton_margin.bottomMargin = (int) ViewUtil.getScaledSize(activity, 5);
		cancelButton.setLayoutParams(cancelButton_margin);
		cancelButton.setOnClickListener(new View.OnClickListener() { //取消

			@Override
			public void onClick(View v) {
				editMode = false;
				actionRightButton.setEnabled(true);
				editBar.setVisibility(View.GONE);
				adapter.clearSelection();
				adapter.notifyDataSetChanged();
			}
		});

		/*************************************************************編輯欄的全部刪除按鈕***********************************************************************/
		deleteAllButton = (DratetoTextView) editBar.findViewById(IdRes.personal_message_delete_all);
		ViewGroup.MarginLayoutParams deleteAllButton_margin = (ViewGroup.MarginLayoutParams)deleteAllButton.getLayoutParams();
		deleteAllButton_margin.rightMargin = (int) ViewUtil.getScaledSize(activity, 5);
		deleteAllButton_margin.topMargin = (int) ViewUtil.getScaledSize(activity, 5);
		deleteAllButton_margin.bottomMargin = (int) ViewUtil.getScaledSize(activity, 5);
		deleteAllButton.setLayoutParams(deleteAllButton_margin);
		deleteAllButton.setOnClickListener(deleteAllClickListener);

		/*************************************************************編輯欄的刪除按鈕設定********************************************************************/
		deleteOkButton.setText(textProperties.getProperty("PERSONAL_MESSAGE_DELETE_OK", ""));
		deleteOkButton.setTextSize(ViewUtil.getScaledSize(activity, 18));
		deleteOkButton.setTextColor(Color.WHITE);
		deleteOkButton.setGravity(Gravity.CENTER);
		deleteOkButton.invalidate();
		
		/*************************************************************編輯欄的取消按鈕設定********************************************************************/
		cancelButton.setText(textProperties.getProperty("PERSONAL_MESSAGE_CANCEL", ""));
		cancelButton.setTextSize(ViewUtil.getScaledSize(activity, 18));
		cancelButton.setTextColor(Color.WHITE);
		cancelButton.setGravity(Gravity.CENTER);
		cancelButton.invalidate();
	
		/*************************************************************編輯欄的全部刪除按鈕設定********************************************************************/
		deleteAllButton.setText(textProperties.getProperty("PERSONAL_MESSAGE_DELETE_ALL", ""));
		deleteAllButton.setTextSize(ViewUtil.getScaledSize(activity, 18));
		deleteAllButton.setTextColor(Color.WHITE);
		deleteAllButton.setGravity(Gravity.CENTER);
		deleteAllButton.invalidate();
		
		// Category "01" never shows the edit bar, even when a restored state says edit mode.
		if (editMode && !currentCode.equals("01")) {
			editBar.setVisibility(View.VISIBLE);
		} else {
			editBar.setVisibility(View.GONE);
		}

		// The adapter copies the current rows into its own list of MessageItem; handler later
		// updates it through replaceItems and appendItems, not through the messages vector.
		adapter = new MessageAdapter(messages);
		listView.setAdapter(adapter);

		return fragmentView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Read back under the same key in onCreate.
		outState.putBoolean("IsEditMode", editMode);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and routed through goBack, the same path as the action bar back
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * On a status-0 event from server "S" the current category is requested again from page 0,
	 * without setting loading; any other status only closes the progress dialog.
	 */
	@Override
	protected void onQuoteUpdate(TelegramEvent event) {
		if (event.status == 0) {
			if (event.serverName.equals("S")) {
				String request = apiClient.queryMessageList(
						GlobalConfig.account, 
						currentCode, 
						"0", 
						String.valueOf(pageSize), 
						DeviceInfo.uniqueId);
				pendingRequestId = telegramPublisher.send("S", request, refreshCallback);
			}
		} else {
			host.dismissProgressDialog();
		}
	}

	/**
	 * One list row: type, serial, date and title come from row fields 0 to 3, read from field 5,
	 * and checked is only a local selection flag for deletion.
	 */
	private class MessageItem {

		String type;

		String serial;

		String date;

		String title;

		boolean read;

		boolean checked;

	}

	/**
	 * Owns its own list of MessageItem rebuilt from raw rows, so clearing or appending here never
	 * touches the fragment's messages vector.
	 */
	private class MessageAdapter extends BaseAdapter {

		private ArrayList<MessageItem> items;

		public MessageAdapter(Vector<String[]> list) {
			items = parseItems(list);
		}

		/**
		 * Each row must have at least six fields, since field 5 is read; field 4 is not used.
		 */
		private ArrayList<MessageItem> parseItems(Vector<String[]> list) {
			ArrayList<MessageItem> result = new ArrayList<MessageItem>();

			if (list != null && !list.isEmpty()) {
				int length = list.size();
				for (int i = 0; i < length; i++) {
					MessageItem item = new MessageItem();
					item.type = list.get(i)[0];
					item.serial = list.get(i)[1];
					item.date = list.get(i)[2];
					item.title = list.get(i)[3];
                    // Only "0" means unread; any other value counts as read.
                    item.read = list.get(i)[5].equals("0") ? false : true;
                    item.checked = false;
                    result.add(item);
				}
			}

			return result;
		}

		/**
		 * Parsed rows start with checked false, so selections on earlier rows are kept while new
		 * rows start unselected.
		 */
		public void appendItems(Vector<String[]> list) {
			items.addAll(parseItems(list));
			notifyDataSetChanged();
		}

		public int countSelected() {
			int count = 0;
			for (final MessageItem e : items) {
				if (e.checked) {
					count++;
				}
			}
			return count;
		}

		/**
		 * Each checked serial is followed by a comma, so the result ends with a comma and is ""
		 * when nothing is checked.
		 */
		public String getSelectedSerials() {
			StringBuffer result = new StringBuffer();
			for (final MessageItem e : items) {
				if (e.checked) {
					result.append(e.serial);
					result.append(",");
				}
			}
			return result.toString();
		}

		/**
		 * Clears flags only; callers call notifyDataSetChanged or replaceItems to redraw the
		 * checkboxes.
		 */
		public void clearSelection() {
			if (items == null || items.isEmpty()) {
				return;
			}
			for (final MessageItem e : items) {
				if (e.checked) {
					e.checked = false;
				}
			}
		}

		/**
		 * A null list just empties the adapter, as the category menu relies on.
		 */
		public void replaceItems(Vector<String[]> list) {
			items.clear();
			if (list != null) {
				items.addAll(parseItems(list));	
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the ViewHolder stored in the row tag, so every field and listener is set again on
		 * each call to avoid showing a recycled row's state.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final MessageItem item = items.get(position);
			final ViewHolder holder;

			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(LayoutIds.ui_mail_center_item, parent, false);

				holder = new ViewHolder();

				holder.dateView = (TextView) convertView.findViewById(IdRes.mail_date);
				holder.typeView = (TextView) convertView.findViewById(IdRes.mail_type);
				holder.titleView = (TextView) convertView.findViewById(IdRes.mail_title);
				holder.checkBox = (DratetoCheckBox) convertView.findViewById(IdRes.checkbox01);
				holder.iconView = (ImageView) convertView.findViewById(IdRes.image01);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// date時間格式化
			StringBuilder dateStr = new StringBuilder();
			// The date must be at least 14 characters as YYYYMMDDhhmmss, shown as "YYYY/MM/DD
			// hh:mm:ss"; a shorter value makes substring throw.
			dateStr.append(item.date.substring(0, 4)); // year: YYYY
			dateStr.append("/");
			dateStr.append(item.date.substring(4, 6)); // month: MM
			dateStr.append("/");
			dateStr.append(item.date.substring(6, 8)); // day: DD

			StringBuilder timeStr = new StringBuilder();
			timeStr.append(item.date.substring(8, 10)); // hour: HH
			timeStr.append(":");
			timeStr.append(item.date.substring(10, 12)); // minute: MM
			timeStr.append(":");
			timeStr.append(item.date.substring(12, 14)); // second: SS

			holder.dateView.setText(dateStr.toString() + "  " + timeStr.toString());
			holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getScaledSize(activity, 14));

			// Only category "01" shows each row's own category name, looked up from the row's type
			// code.
			if (!currentCode.equals("01")) {
				holder.typeView.setVisibility(View.GONE);
			} else {
				holder.typeView.setVisibility(View.VISIBLE);
				holder.typeView.setText(getCategoryName(item.type));
				holder.typeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getScaledSize(activity, 14));
			}

			// 依已讀與否，顯示標題文字色
			if (!item.read) {
				holder.titleView.setTextColor(Color.WHITE);
			} else {
				holder.titleView.setTextColor(Color.DKGRAY);
			}
			holder.titleView.setText(item.title);
			holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getScaledSize(activity, 14));

			// 依編輯模式，設定是否顯示checkbox
			if (editMode) {
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.iconView.setVisibility(View.GONE);
				holder.checkBox.setChecked(item.checked);
				holder.checkBox.setOnClickListener(new CheckItemListener(item));
			} else {
				holder.checkBox.setVisibility(View.GONE);
				holder.iconView.setVisibility(View.VISIBLE);
			}

			// In edit mode a row tap flips both the checkbox and the item's flag together;
			// otherwise it opens the detail screen with the row's type and serial and records the
			// tap as event "02".
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (editMode) {
						holder.checkBox.setChecked(!holder.checkBox.isChecked());
						new CheckItemListener(item).onClick(v);
					} else {
						Bundle data = new Bundle();
						MessageItem op=(MessageItem) getItem(position);
						data.putString("Act", op.type);
						data.putString("Sn", op.serial);

						//紀錄點選的項目
						AppEventDispatcher.getInstance().record("02", op.serial, op.type);
						
						sendEvent("PersonalMessageDetail", data);
					}
				}
			});
			// Applies the platform list selector so a row shows pressed feedback when tapped.
			convertView.setBackgroundResource(android.R.drawable.list_selector_background);
			return convertView;
		}
	}

	/**
	 * Caches the row's subviews in the view tag so getView avoids repeated findViewById calls.
	 */
	private class ViewHolder {

		TextView dateView;

		TextView typeView;

		TextView titleView;

		DratetoCheckBox checkBox;

		ImageView iconView;
	}

	/**
	 * Flips the item's flag without reading the checkbox, so both stay in step only because every
	 * tap flips each of them once.
	 */
	private class CheckItemListener implements View.OnClickListener {

		MessageItem item;

		public CheckItemListener(MessageItem item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			item.checked = !item.checked;
		}

	}

	/**
	 * Header fields stay null when the first line is three characters or shorter; items holds each
	 * row's "@@"-split fields.
	 */
	private class PageResult{

		public String currentPage;

		public String pageSize;

		public String totalPages;

		public String totalRecords;

		public Vector<String[]> items = new Vector<String[]>();
	}
}
