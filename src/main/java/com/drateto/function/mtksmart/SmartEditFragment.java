/*
 * Shows smart screening condition groups as a long horizontal pager of group pages. An action bar
 * offers a sliding title, a drop-down list of groups, a back button and a save or edit button.
 * onCreate reads the group list, start position and mode flags, and onCreateView builds the action
 * bar, popup and pager. Page changes update currentPosition, savedGroupPosition and the titles,
 * then post message 1 so the visible child page is told to refresh. Saved groups are kept in one
 * preference string of name:uid entries, each ending in "@", which the save paths rebuild or
 * prepend to.
 */
package com.drateto.function.mtksmart;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.network.SessionInfo;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.function.BaseFragment;
import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.function.util.FunctionUtil;
import com.drateto.variable.object.SmartFace;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.dialog.DialogHelper;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.SlidingView;

import java.util.ArrayList;

/**
 * 智能條件分組的檢視與編輯頁面
 */
public class SmartEditFragment extends BaseFragment {
	private static String TAG = SmartEditFragment.class.getSimpleName();
    private static boolean DEBUG=false;
	/**
	 * Lookups index this list with currentPosition % faces.size(), so an empty list would make
	 * those lookups divide by zero; it must hold at least one group.
	 */
	protected ArrayList<SmartFace> faces;

	//當前檢視的Item
	protected int currentPosition;

	/**
	 * Supplies one child page per pager position and finds an existing page again by its fragment
	 * tag.
	 */
	private ConditionPagerAdapter pagerAdapter;

	//是否是開始加自選
	private boolean isAddStock = false;

	//是否為儲存狀態
	private boolean savedGroupFlag = false;

	//是否從其他頁面進入
	private boolean otherPageEnter = false;

	//是否從指數頁面進入
	private boolean fromIndexEnter = false;

	//是否一進來就要開啟toolbar
	private boolean showToolbar = false;

	/**
	 * Custom action bar view; it also anchors the popup, and message 0 only shows the popup once
	 * this is set.
	 */
	private View actionBarLayout;

	//ActionBar中設定的TextView
	private DratetoTextView titleText;

	//Popupwindow的adapter
	protected ConditionPopupAdapter popupAdapter;

	private Button backButton;

	/**
	 * Drop-down listing every group once; it is opened by handler message 0 and closed by picking
	 * a row or by the sliding view.
	 */
	protected ListPopupWindow conditionPopup;

	//範圍選單按鈕
	protected SlidingView slidingView;
	//actionbarbutton for edit
	private DratetoActionBarButton editButton;

	//箭頭按鈕
	private DratetoActionBarButton titleArrowButton;

	//範圍選單開啟時標題的顏色
	protected int highlightColor = 0xff0c8bcf;

	/**
	 * Three sevenths of the screen width, e.g. 1080 px gives 462 px; it is also the width limit
	 * when fitting each row's text.
	 */
	private int popupWidth;

	//pager的viewpager
	private DratetoViewPager viewPager;
	/**
	 * Root view built in onCreateView and returned as the fragment's content.
	 */
	private View pagerLayout;

	//目前分組在已儲存分組中的位置
	private int savedGroupPosition = 0;
	//頁面已切換，待滾動停止後再處理選取
	private boolean pageScrollPending = false;

	//紀錄頁面是滾動 還是 settle狀態
	private int scrollState = ViewPager.SCROLL_STATE_IDLE;
	//總共幾個分組？用以十組儲存上限
	private int groupCount = 0;

	/**
	 * Message 0 opens the popup and message 1 forwards a refresh to the current page; posting
	 * defers the work until the caller, such as setCurrentItem, has returned.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			switch (message.what) {
				case 0:
					popupAdapter.notifyDataSetChanged();
					if (conditionPopup != null && actionBarLayout != null) {
						// Shifts the popup right by two thirds of the screen width, e.g. 720 px on
						// a 1080 px screen.
						conditionPopup.setHorizontalOffset((int) (ViewUtil
								.getScreenWidth(activity) * 2.0F / 3.0F));
						conditionPopup.setWidth(popupWidth);
						conditionPopup.setAnchorView(actionBarLayout);

						conditionPopup.show();

						titleText.setTextColor(highlightColor);
						titleText.setText(faces.get(currentPosition % faces.size()).name);
						titleArrowButton.setBackgroundResource(DrawableRes.bk_icon_arrow_up_solid_5_p);
						// Scrolls the list so the row of the group now shown is visible.
						conditionPopup.getListView().setSelection(currentPosition % faces.size());

						conditionPopup.getListView().setDivider(
								new ColorDrawable(0xff000000));
						conditionPopup.getListView().setDividerHeight(
								(int) ViewUtil.dp(activity, 1));
						conditionPopup.getListView().setCacheColorHint(0x00000000);
						conditionPopup.getListView().setPadding((int) ViewUtil.dp(activity, 5), 0, (int) ViewUtil.dp(activity, 5), 0);
					}
					break;
				case 1:
					if (pagerAdapter != null) {
						Bundle args = message.getData();
						boolean onChangeGroup = args.getBoolean(
								"onChangeGroup", false);
						// The page at currentPosition may not have been created yet, in which case
						// no refresh is sent.
						if (pagerAdapter
								.getSwitcherFragment(currentPosition) != null) {
							Intent data = new Intent();
							// The child reads isOnChangeGroup to tell a group switch from a plain
							// resume; request and result codes are both 0.
							data.putExtra("isOnChangeGroup", onChangeGroup);
							pagerAdapter.getSwitcherFragment(currentPosition)
									.onActivityResult(0, 0, data);

						}
					}
					break;
				default:
					// Any other code is reported as not handled.
					return false;
			}
			return true;
		}
	});

	/**
	 * Popup rows are numbered 0 to size-1, but pager positions are large, so a pick moves within
	 * the current block of size pages. Example with 4 groups: at 1002 (row 2), picking row 1 gives
	 * 1002 - 2 + 1 = 1001.
	 */
	protected AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			if (faces != null) {
				if (currentPosition % faces.size() != position % faces.size()) {
					conditionPopup.dismiss();
					selectPosition(currentPosition - currentPosition % faces.size() + position);
				} else {
					conditionPopup.dismiss();
				}
			} else {
				// With no list the row number is used as the pager position directly.
				if (currentPosition != position) {
					conditionPopup.dismiss();
					selectPosition(position);
				} else {
					conditionPopup.dismiss();
				}
			}

		}
	};

	/**
	 * Every pager position gets a new SmartGroupFragment.
	 */
	private BaseFragment createPageFragment() {
		return new SmartGroupFragment();
	}

	/**
	 * 儲存分組進入頁面
	 * 
	 */
	private void saveGroupState(){
		// Replaces the stored entry at savedGroupPosition with the current group's name and uid,
		// keeping the other entries in order. Example: "A:1@B:2@" with savedGroupPosition 1 and
		// current group C:3 becomes "A:1@C:3@". With no stored key, the string becomes just the
		// current group's entry.
		PreferenceStore gstore=new PreferenceStore(activity);
		gstore.load();
		if(gstore.contains(SmartPrefs.groupDataKey)){
			String groupDataString=(String)gstore.getString(SmartPrefs.groupDataKey,"");
			if(groupDataString.endsWith("@")){
				groupDataString=groupDataString.substring(0, groupDataString.length()-1);
			}
			String[] nameAry=groupDataString.split("@");
			if(DEBUG){
				Log.d(TAG," groupDataString = "+groupDataString.toString());
				Log.d(TAG," saveGroupPosition = "+savedGroupPosition);
			}
			ArrayList<SmartFace> newSave = new ArrayList<SmartFace>();
			for(int i=0;i<nameAry.length;i++){
				// Each entry must hold a name and a uid separated by ":", since index 1 is read.
				String[] tempAry=nameAry[i].split(":");
				SmartFace theNewSave = new SmartFace();
				theNewSave.name = tempAry[0];
				theNewSave.uid = tempAry[1];
				newSave.add(theNewSave);
			}

            SmartFace theItemSave = new SmartFace();
            theItemSave.name = faces.get(currentPosition % faces.size()).name;
            theItemSave.uid = faces.get(currentPosition % faces.size()).uid;

            // savedGroupPosition must fall inside the stored entries, or set throws.
            newSave.set(savedGroupPosition,theItemSave);


			StringBuilder newSaves=new StringBuilder();
			for(int i=0;i<newSave.size();i++){
				newSaves.append(newSave.get(i).name+":"+newSave.get(i).uid+"@");
			}

			if(DEBUG) Log.d(TAG," newSave = "+newSaves.toString());

			gstore.putString(SmartPrefs.groupDataKey, newSaves.toString());
		}else{
			if(faces != null && faces.get(currentPosition % faces.size()) != null){
				String theName = faces.get(currentPosition % faces.size()).name;
				String theUid = faces.get(currentPosition % faces.size()).uid;
				StringBuilder newSaves=new StringBuilder();
				newSaves.append(theName+":"+theUid+"@");
				gstore.putString(SmartPrefs.groupDataKey,newSaves.toString());
			}
		}
	}

	/**
	 * 選取條件頁
	 * 
	 * @param position
	 */
	private void selectPosition(int position) {
		// Shared by popup picks and pager swipes: it records the position, derives the group
		// index, updates both titles, moves the pager and posts a refresh flagged as a group
		// change. Example with 4 groups: position 1001 gives savedGroupPosition 1.
		currentPosition = position;

		savedGroupPosition = position % faces.size();
		slidingView.setTextName(faces.get(currentPosition % faces.size()).name);
		titleText.setText(faces.get(currentPosition % faces.size()).name);
		viewPager.setCurrentItem(position);
		Message message = new Message();
		message.what = 1;
		Bundle args = new Bundle();
		args.putBoolean("onChangeGroup", true);
		message.setData(args);
		handler.sendMessage(message);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		textProperties = PropertyLoader.getTextProperties(activity);
		configProperties = PropertyLoader.getConfigProperties(activity);
		// A fresh start reads the arguments bundle; a restore only brings back the list, position
		// and isAddStock, so the other flags keep their defaults.
		if (savedInstanceState == null) {
			try {
				faces = config.getParcelableArrayList("SmartEditConditionList");
				currentPosition = config.getInt("SmartEditPosition", 0);
				isAddStock = config.getBoolean("isAddStock", false);

				if(config.containsKey("SMART_SAVED_GROUP_BOL")){
					savedGroupFlag = config.getBoolean("SMART_SAVED_GROUP_BOL",false);
                }

                if(config.containsKey("SMART_SAVED_GROUP_COUNT")){
                    savedGroupPosition = config.getInt("SMART_SAVED_GROUP_COUNT",0);
                }

				if(config.containsKey("SMART_OTHER_PAGE_ENTER")){
					otherPageEnter = config.getBoolean("SMART_OTHER_PAGE_ENTER",false);
                }

				if(config.containsKey("SMART_FROM_INDEX_ENTER")){
					fromIndexEnter = config.getBoolean("SMART_FROM_INDEX_ENTER",false);
                }

				if(config.containsKey("SMART_IS_SHOW_TOOLBAR")){
					showToolbar = config.getBoolean("SMART_IS_SHOW_TOOLBAR",false);
                }

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			faces = savedInstanceState.getParcelableArrayList("ItemSet");
			currentPosition = savedInstanceState.getInt("ItemPosition");
			isAddStock = savedInstanceState.getBoolean("isAddStock");
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		// Loaded only to read the stored group count used for the ten-group limit.
		PreferenceStore store=new PreferenceStore(activity);
		store.load();
		host.clearToolbar();

		if(showToolbar){
			host.setToolbarVisible(true);
		}else{
			host.setToolbarVisible(false);
		}

		popupWidth = (int) (ViewUtil.getScreenWidth(activity) * 3.0F / 7.0F);
		// Number of groups already stored; the save button refuses to add once it reaches 10.
		groupCount = store.getInt(SmartPrefs.groupCountKey,0);
		actionBarLayout = inflater.from(activity).inflate(
				LayoutIds.actionbar_condition_content_layout, null);
        FunctionUtil.styleActionBar(actionBarLayout);

        backButton = (Button) actionBarLayout.findViewById(IdRes.actionbar_left);
		backButton.setContentDescription("BtnBack");
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With nothing on the back stack, the menu is asked to open with Back set to
				// false; otherwise the top entry is popped.
				if (getFragmentManager() == null || getFragmentManager().getBackStackEntryCount() == 0) {
					Bundle b = new Bundle();
					b.putBoolean("Back", false);
					sendEvent("Menu", b);
				} else {
					getFragmentManager().popBackStack();
				}
			}

		});

		editButton = (DratetoActionBarButton) actionBarLayout
				.findViewById(IdRes.actionbar_smart_condition_edit);

		//新增自選時按鈕為儲存，分組頁為編輯，其他為進階篩選
		if(isAddStock){
			editButton.setText(textProperties.getProperty("SMART_EDIT_SELFCHOOSE_CONDITION_BTN_TEXT",
							"\u5132\u5b58"));
			editButton.setBackgroundResource(DrawableRes.smart_actionbar_bg_default_res);
			editButton.setTextColor(Color.WHITE);
		}else{
			// Outside add mode, saved groups show the edit label and others the advanced-filter
			// label.
			if(savedGroupFlag){
				editButton.setText(textProperties.getProperty("SMART_EDIT_CONDITION_BTN_TEXT", "\u7de8\u8f2f"));
				editButton.setTextColor(Color.WHITE);
			}else{
				editButton.setText(textProperties.getProperty("SMART_EDIT_OTHER_CONDITION_BTN_TEXT", "\u9032\u968e\u7be9\u9078"));
			}
		}

		editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// In add mode a new group is checked against the limit, while an existing saved
				// group is overwritten in place through saveGroupState.
				if(isAddStock){
					if(!savedGroupFlag){
						if(groupCount >= 10){
							DialogHelper.createMessageDialog(
									activity,
									PropertyLoader
											.getTextProperties(activity)
											.getProperty(
													"SMART_LIMIT_OF_GROUP_COUNT",
													"\u81ea\u8a02\u5df2\u9054\u4e0a\u9650\u7d44\u657810\u7d44"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0,
												int arg1) {
											arg0.dismiss();
										}

									}).show();
						}else{
							PreferenceStore gstore=new PreferenceStore(activity);
							gstore.load();
							// New groups are placed first. Example: stored "A:1@" and current
							// group B:2 give "B:2@A:1@".
							if(gstore.contains(SmartPrefs.groupDataKey)){
								String groupDataString=(String)gstore.getString(SmartPrefs.groupDataKey,"");
									StringBuilder newSave = new StringBuilder();
									newSave.append(faces.get(currentPosition % faces.size()).name +":"+faces.get(currentPosition % faces.size()).uid+"@"+groupDataString);
									if(DEBUG) Log.d(TAG,newSave.toString());
									gstore.putString(SmartPrefs.groupDataKey, newSave.toString());
							}else{
								if(faces != null && faces.get(currentPosition % faces.size()) != null){
									StringBuilder newSave=new StringBuilder();
									newSave.append(faces.get(currentPosition % faces.size()).name + ":" + faces.get(currentPosition % faces.size()).uid + "@");
									if(DEBUG) Log.d(TAG," empty to one"+newSave.toString());
									gstore.putString(SmartPrefs.groupDataKey, newSave.toString());
								}
							}
							// These flags are read by the home page after the pop; popping with
							// flag 0 stops at the SMART_HOME_PAGE entry and keeps it.
							SmartPrefs.refreshFlag=true;
							SmartPrefs.jumpToCustomPage = true;
							getFragmentManager().popBackStack("SMART_HOME_PAGE",0);
						}

					}else {
						//儲存狀態，沿用原來的key值
						saveGroupState();

						SmartPrefs.refreshFlag = true;
						SmartPrefs.jumpToCustomPage = true;
						getFragmentManager().popBackStack("SMART_HOME_PAGE", 0);
					}
				}
				else{
					// Outside add mode this opens the choose and add page in edit mode, passing
					// the group's index, mode flags, name and uid so it edits the existing group.
					Bundle bundle=new Bundle();
					bundle.putBoolean(SmartAddChooseFragment.actionIsAdd,false);
					if(faces != null && faces.get(currentPosition % faces.size()) != null){
						bundle.putInt("SMART_SAVED_GROUP_COUNT", (currentPosition % faces.size()));
						bundle.putBoolean("SMART_SAVED_GROUP_BOL", savedGroupFlag);
						bundle.putBoolean("SMART_OTHER_PAGE_ENTER", otherPageEnter);
						bundle.putBoolean("SMART_FROM_INDEX_ENTER", fromIndexEnter);
						bundle.putString("existOldName",faces.get(currentPosition % faces.size()).name);
						bundle.putString("alreadyChooseUid",faces.get(currentPosition % faces.size()).uid);
					}
					dispatchEventToTab("EventManager", "SmartChooseAdd", bundle, false,0, null);
				}
			}
		});
		// Found by tag rather than by id.
		slidingView = (SlidingView) actionBarLayout.findViewWithTag("SlidingView");
		titleText = (DratetoTextView) actionBarLayout
				.findViewById(IdRes.actionbar_title);
		titleArrowButton = (DratetoActionBarButton) actionBarLayout.findViewById(IdRes.title_Bottom);

		//左右legend
		ImageView titleLeft = (ImageView) actionBarLayout.findViewById(IdRes.title_left);
		ImageView titleRight = (ImageView) actionBarLayout.findViewById(IdRes.title_right);
		if(faces != null){
			slidingView.setTextName(faces.get(currentPosition % faces.size()).name);
		}


		// Sliding is only enabled when there is more than one group to move between.
		slidingView.setSmartEnableSliding(faces.size()>1);

		slidingView.setOnSlidingViewListener(new SlidingView.SlidingListener() {

			@Override
			public void onPopupToggled(boolean isOpen) {
				// Opening posts message 0 so the popup is built after this callback returns.
				if (isOpen) {
					// 開

					handler.sendEmptyMessage(0);
				} else {
					// 關
					try {
						// Any failure while closing the popup is only logged.
						conditionPopup.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onSlidePrevious() {
				showPreviousPage();

			}

			@Override
			public void onSlideNext() {
				showNextPage();
			}
		});

		// Modal, so the popup takes touches until it is dismissed.
		conditionPopup = new ListPopupWindow(activity);
		popupAdapter = new ConditionPopupAdapter();
		popupAdapter.setFaces(faces);
		conditionPopup.setAdapter(popupAdapter);
		conditionPopup.setModal(true);
		conditionPopup.setOnItemClickListener(itemClickListener);

		conditionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Runs however the popup closes, restoring the title colour and name, the down
				// arrow and the sliding view.
				slidingView.reset();
				titleText.setTextColor(Color.WHITE);
				titleText.setText(faces.get(currentPosition % faces.size()).name);
				titleArrowButton.setBackgroundResource(DrawableRes.bk_icon_arrow_down_solid_5_p);
			}
		});
		ColorDrawable drawable = new ColorDrawable(0xf0505050);
		conditionPopup.setBackgroundDrawable(drawable);

		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(actionBarLayout);

		pagerLayout = inflater.from(activity).inflate(
				LayoutIds.main_smart_group_framlayout, container, false);
		viewPager = (DratetoViewPager) pagerLayout
				.findViewById(IdRes.contentfram_smart_viewpager);

		pagerAdapter = new ConditionPagerAdapter(
				getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// In browse mode the pager holds 500 copies of the list, and starting in copy 250 leaves
		// room to swipe both ways. Example with 4 groups: position 2 becomes 2 + 1000 = 1002. Add
		// mode keeps the raw position because its pager holds the list once.
		if(!isAddStock){
			currentPosition = currentPosition % faces.size()
					+ (faces.size() * 250);
		}
		viewPager.setCurrentItem(currentPosition);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(
					int position, float positionOffset, int positionOffsetPixels) {
			}

			/**
			 * 調整當前儲存的位子
			 */
			@Override
			public void onPageSelected(int position) {
				// While a swipe is still moving, selection waits for the scroll to become idle, so
				// the refresh is not sent mid-animation.
				pageScrollPending = true;
				currentPosition = position;
				if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
					pageScrollPending = false;
					selectPosition(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// The recorded state is what onPageSelected checks to decide whether to select now
				// or wait.
				scrollState = state;
				if (scrollState == ViewPager.SCROLL_STATE_IDLE
						&& pageScrollPending) {
					pageScrollPending = false;
					selectPosition(currentPosition);
				}
			}
		});

		return pagerLayout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Stores the session's account and id in SmartPrefs, then refreshes the visible page with
		// onChangeGroup false, as no group switch took place.
		SessionInfo session = SessionInfo.getInstance();
		String account = session.getAccount();
		SmartPrefs.save(session.getAccountId(), account);

		Message message = new Message();
		message.what = 1;
		Bundle args = new Bundle();
		args.putBoolean("onChangeGroup", false);
		message.setData(args);
		handler.sendMessage(message);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only these three values are restored in onCreate.
		outState.putParcelableArrayList("ItemSet", faces);
		outState.putInt("ItemPosition", currentPosition);
		outState.putBoolean("isAddStock", isAddStock);
	}

	protected void showNextPage() {
		// The bound is the last pager index; the position is incremented before the modulo.
		// Example with 4 groups: 1002 becomes 1003 and savedGroupPosition 3.
		if (currentPosition < faces.size() * 500 - 1) {
			savedGroupPosition = (++currentPosition % faces.size());
			viewPager.setCurrentItem(currentPosition);

			slidingView.setTextName(faces.get(currentPosition % faces.size()).name);
			titleText.setText(faces.get(currentPosition % faces.size()).name);

			Message message = new Message();
			message.what = 1;
			Bundle args = new Bundle();
			args.putBoolean("onChangeGroup", true);
			message.setData(args);
			handler.sendMessage(message);
		}
	}

	protected void showPreviousPage() {
		// Stops at position 0; decrements before the modulo, e.g. 1001 gives 1000 and
		// savedGroupPosition 0.
		if (currentPosition > 0) {
			savedGroupPosition = (--currentPosition % faces.size());
			viewPager.setCurrentItem(currentPosition);

			slidingView.setTextName(faces.get(currentPosition % faces.size()).name);
			titleText.setText(faces.get(currentPosition % faces.size()).name);

			Message message = new Message();
			message.what = 1;
			Bundle args = new Bundle();
			args.putBoolean("onChangeGroup", true);
			message.setData(args);
			handler.sendMessage(message);
		}
	}

	/**
	 * Pages map to groups by position % faces.size(), so many positions share one group.
	 */
	private class ConditionPagerAdapter extends FragmentPagerAdapter {
		private FragmentManager fragmentManager;

		public ConditionPagerAdapter(FragmentManager sf) {
			super(sf);
			fragmentManager = sf;
		}

		@Override
		public int getCount() {
			if(isAddStock){
				return faces != null ? faces.size() : 0;
			} else {
				// Browse mode repeats the list 500 times, e.g. 4 groups give 2000 pages.
				return faces != null ? (faces.size() * 500) : 0;
			}
		}

		@Override
		public Fragment getItem(int position) {
			Fragment f = createPageFragment();
			Bundle args = new Bundle();
			// Every page is told whether the screen was opened from another page, together with
			// its own group.
			args.putBoolean("SMART_OTHER_PAGE_ENTER",otherPageEnter);
			if (faces != null) {
				args.putParcelable("SmartItem",
						faces.get(position % faces.size()));
			}
			f.setArguments(args);
			return f;
		}

		public BaseFragment getSwitcherFragment(int position) {
			// FragmentPagerAdapter tags pages as "android:switcher:" plus the pager id, ":" and
			// the item id, which is the position here; pages never created or already removed give
			// null.
			return (BaseFragment) fragmentManager
					.findFragmentByTag("android:switcher:"
							+ IdRes.contentfram_smart_viewpager
							+ ":" + position);
		}

		@Override
		public int getItemPosition(Object object) {
			// Reporting POSITION_NONE makes a data set change rebuild every page.
			return POSITION_NONE;
		}
	}

	/**
	 * Lists each group once; the row of the group now shown gets its own text colour.
	 */
	protected class ConditionPopupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return faces == null ? 0 : faces.size();
		}

		@Override
		public Object getItem(int position) {
			return faces == null ? null : faces.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder vh = null;
			// Rows are built once and then reused with their holder.
			if (convertView == null) {
				vh = new ViewHolder();
				v = activity.getLayoutInflater().inflate(
						LayoutIds.smart_list_title_popup, parent, false);
				v.setBackgroundDrawable(getResources().getDrawable(
						DrawableRes.popupwindow_listview_pressdrawable));
				vh.nameView = (TextView) v.findViewWithTag("TextName");
				vh.nameView.setTextSize(ViewUtil.dp(activity, 16));
				vh.nameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				v.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, (int) ViewUtil
								.dp(activity, 48)));
				v.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			if (faces != null) {
				// The current row is matched with currentPosition % faces.size(), the same index
				// the title uses.
				if (position == (currentPosition % faces.size())) {
					ViewUtil.setFittedText(vh.nameView,
							faces.get(position).name, popupWidth,
							(int) ViewUtil.dp(activity, 14),
							-1385694);
				} else {
					ViewUtil.setFittedText(vh.nameView,
							faces.get(position).name, popupWidth,
							(int) ViewUtil.dp(activity, 14),
							-2894636);
				}
			}

			return v;
		}

		public void setFaces(ArrayList<SmartFace> newFaces) {
		}
	}

	/**
	 * Caches the name view of a popup row so a reused row needs no lookup.
	 */
	private class ViewHolder {
		TextView nameView;
	}
}
