/*
 * Builds the screen for creating or editing a stock-selection group. It has a name field, a tab
 * strip with a ViewPager of child condition pages, and a bottom bar that shows how many conditions
 * are chosen and how many items match them. onCreate restores the mode and chosen ids from saved
 * state or from config, and onCreateView builds the views; onResume then posts a message to
 * messageHandler. Message 3 runs loadSelectedFaces, which sorts the chosen ids into featureFaces
 * and four faceGroups lists through addFaceToGroup and requests the match count. Its callbacks
 * post message 2 to redraw the counts and message 1 to hand the lists to the current child page.
 * Child pages report back through this fragment's onActivityResult, and the next-step button
 * validates the name and count and dispatches both.
 */
package com.drateto.function.mtksmart;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.drateto.telegram.request.SmartCommand;
import com.drateto.network.SessionInfo;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;

import com.google.android.material.tabs.TabLayout;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.function.BaseFragment;
import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutRes;
import com.drateto.telegram.parser.TelegramParser;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.FaceInfo;
import com.drateto.variable.object.FaceResponse;
import com.drateto.variable.object.SmartFace;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.LimitTextWatcher;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.SmartTabLayout;
import com.drateto.widget.dialog.DialogHelper;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * <pre>
 * 程式名稱：新增/編輯
 * </pre>
 */
public class SmartAddChooseFragment extends BaseFragment {

    /**
     * Log tag
     */
    private static String logTag = SmartAddChooseFragment.class
            .getSimpleName();

    /**
     * 顯示 Debug Log Adjust
     */
    private static boolean debugEnabled = false;
    /**編輯还是增加的标志
     * true代表新增，false代表编辑
     * **/
    public  static String  actionIsAdd = "Action_IsAdd";
    /**
     * ActionBar
     */
    private View actionBarView;
    /**
     * ActionBar 返回鍵
     */
    private DratetoActionBarButton cancelButton;
    /**
     * ActionBar 標題文字
     */
    private DratetoTextView titleView;
    /**
     * ActionBar 編輯
     */
    private DratetoActionBarButton smartEditButton;
    /**
     * ActionBar 下一步按鈕
     */
    private DratetoActionBarButton nextStepButton;
    /**
     * 主要View
     */
    private View contentView;
    /**
     * Fragment 開關 - true代表新增，false代表编辑
     */
    private boolean isAddMode;
    /**
     * 選股名稱的文字
     */
    private TextView chooseNameText;
    /**
     * 選股名稱編輯框
     */
    private EditText nameEditText;
    /**
     * 刪除重輸按鈕
     */
    private ImageView deleteImageView;
    /**
     * 下方頁籤名稱
     */
    private String[] tabNames;
    /**
     * 下方頁籤代號
     */
    private String[] tabCodes;
    /**
     * 頁籤總數
     */
    private int tabCount;
    /**
     * 各自的下方頁籤標題，截取後的
     */
    private ArrayList<String> tabTitles;
    /**
     * Tab 滑動控制項
     */
    private SmartTabLayout tabLayout;

    /**
     * ViewPager 維護各頁籤的頁面
     */
    private DratetoViewPager viewPager;

    /**
     * ViewPager適配器
     */
    private SmartPagerAdapter pagerAdapter;

    /**
     * ViewPager換頁監聽器
     */
    private TabLayout.TabLayoutOnPageChangeListener pageChangeListener;

    /**
     * Tab 點擊監控
     */
    private TabLayout.ViewPagerOnTabSelectedListener tabSelectedListener;

    /**Tab 的位置**/
    private TabLayout.Tab selectedTab;

    /**當前的頁碼*/
    private int currentPage;





    /**
     * 預先傳遞的bundle
     */
    private Bundle featureBundle;
    /**
     * 指標旗標傳來的bundle
     */
    private Bundle indexFlagBundle;

    /**
     * 自訂傳遞的精選群組
     */
    private ArrayList<SmartFace> featureFaces;
    /**
     * 自訂傳遞的指標旗標群組
     */
    private ArrayList<ArrayList<SmartFace>> faceGroups;

    /**判断是从哪个页面传过来的**/
    private boolean fromIndexFlag = false;
    /**是否由其他分頁點擊進入**/
    private boolean otherPageClicked = false;

    /**
     * 現在群組的名字
     */
    private String groupName = "選股群組";

    /**
     * 先收集完資料再切換到上述頁籤的開關
     */
    private boolean pendingTabSwitch = false;

    /**
     * 已選取條件計數
     */
    private int alreadyChooseCount = 0;

    /**
     * 已檔符合計數
     */
    private int confirmCount = 0;

    /**
     * 如果是true，代表有特殊符号*/
    private boolean hasSpecialChar = false;


    /**
     * 選取的分頁編號
     */
    private int selectedTabIndex = 0;

    /**
     * 顏色
     */
    private int highlightColor = 0xFFF3AE00;

    /**
     * 精選的計數
     */
    private int featureCount = 0;

    /**
     * 指標旗標計數
     */
    private int indexFlagCount = 0;

    /**
     * 已選取項目 代號 key:"1,2,3"
     */
    private String chosenIds = "";

    /**傳到上一個頁面，用來將其他頁面不可點過來用的**/
    private String matchCannotClickIds = "";
    /**
     * 保存的群組數量position
     */
    private int saveListPosition = 0;



    /**
     * 是否有自訂的選股群組
     */
    private boolean isCustomCondition =false;
    /**是否由其他分頁進入**/
    private boolean  otherPageEnter = false;

    /**
     * Three tenths of the screen width, set in onCreateView. The name label, delete icon and
     * bottom texts are sized from it: a 1080 px wide screen gives 324, so the delete icon becomes
     * 64 px square.
     */
    private int itemWidth;

    /**屏幕的1/10的高度*/
    private  int bottomHeight;
    /**
     * 下方的linearlayout
     */
    private LinearLayout bottomLayout;
    /**
     * 底部已選字
     */
    private TextView knowText;
    /**
     * 已選取
     */
    private TextView alreadyChooseCountView;

    /**
     * 底部條件，
     */
    private TextView conditionText;

    /**
     * 符合檔數
     */
    private TextView confirmCountView;


    /**
     * 底部確認檔數
     */
    private TextView confirmText;

    /**群组資料處理*/
    private Handler messageHandler = new Handler(new Handler.Callback() {
        // Messages run in order on the Handler's looper, so network callbacks reach the views and
        // child pages only by posting codes here. Codes 1 to 4 are handled and return true; any
        // other code returns false, so the Handler reports it as unhandled.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Only pages 0 and 1 receive selection lists. Page 2 gets result code 3 with
                    // no data, and any other index falls back to sending page 0 result code 100
                    // with no data.
                    switch (selectedTabIndex){
                        case 0:
                            // featureFaces stays null until loadSelectedFaces first runs. A
                            // message 1 posted before that, as onResume does in add mode,
                            // therefore takes the else branch and sends result code 100 with no
                            // Intent.
                            if (null != featureFaces && featureFaces.size() > 0) {
                                if (debugEnabled)
                                    Log.d(logTag, " featureSet.size() = "+ featureFaces
                                            .size());
                                Intent intent1= new Intent();
                                Bundle bundle1= new Bundle();
                                // Page 0 gets the featured list under ChangeData with result code
                                // 1000. matchCanNotClick is added only when otherPageEnter is set.
                                bundle1.putParcelableArrayList("ChangeData", featureFaces);
                                if(otherPageEnter) {
                                    bundle1.putString("matchCanNotClick", matchCannotClickIds);
                                }
                                if(debugEnabled){
                                    Log.d(logTag, "alreadyChooseCount = "+alreadyChooseCount);
                                    Log.d(logTag, " featureCount = "+ featureCount);
                                    Log.d(logTag, " indexFlagCount = "+ indexFlagCount);
                                }
                                // Both pages also get alreadyChooseCount, which is the value last
                                // computed by message 2.
                                bundle1.putInt("alreadyChooseCount", alreadyChooseCount);
                                intent1.putExtra("CheckIDBundle", bundle1);
                                pagerAdapter
                                        .fragmentAt(0)
                                        .onActivityResult(10, 1000, intent1);
                            } else {
                                pagerAdapter
                                        .fragmentAt(0)
                                        .onActivityResult(10, 100, null);
                            }
                            break;
                        case 1:
                            // Once loadSelectedFaces has run, faceGroups holds exactly four lists.
                            // The fixed indices 0 to 3 below depend on that.
                            if (null != faceGroups && faceGroups.size() > 0) {
                                for (int i = 0; i < faceGroups.size(); i++) {
                                    if (debugEnabled)
                                        Log.d(logTag,
                                                " indexFlagSet.size() = "
                                                        + faceGroups.get(i)
                                                        .size());
                                }
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                // Each of the four group lists goes under its own key, in the same
                                // order addFaceToGroup fills them by subType 101 to 104.
                                bundle.putParcelableArrayList("ChangeData_type", faceGroups.get(0));
                                bundle.putParcelableArrayList("ChangeData_chips", faceGroups.get(1));
                                bundle.putParcelableArrayList("ChangeData_tech", faceGroups.get(2));
                                bundle.putParcelableArrayList("ChangeData_finance", faceGroups.get(3));
                                // isOtherPageClick is true only after loadSelectedFaces has picked
                                // a tab for a screen entered from the index-flag page. The flag is
                                // cleared right after it is sent, so later pushes carry false.
                                bundle.putBoolean("isOtherPageClick",otherPageClicked);
                                if(otherPageEnter) {
                                    bundle.putString("matchCanNotClick", matchCannotClickIds);
                                }
                                if(otherPageClicked) {
                                    otherPageClicked = false;
                                }
                                if (debugEnabled) {
                                    Log.d(logTag, "alreadyChooseCount = " + alreadyChooseCount);
                                    Log.d(logTag, " featureCount = " + featureCount);
                                    Log.d(logTag, " indexFlagCount = " + indexFlagCount);
                                }
                                bundle.putInt("alreadyChooseCount", alreadyChooseCount);
                                intent.putExtra("CheckIDBundle", bundle);
                                pagerAdapter
                                        .fragmentAt(1).onActivityResult(
                                        10, 2000, intent);
                            } else {
                                pagerAdapter
                                        .fragmentAt(1).onActivityResult(
                                        10, 100, null);
                            }
                            break;
                        case 2:
                            // Page 2 gets request code 10 and result code 3 with no Intent,
                            // whatever the selections are.
                            pagerAdapter
                                    .fragmentAt(2).onActivityResult(10, 3, null);
                            break;
                        default:
                            pagerAdapter.fragmentAt(0)
                                    .onActivityResult(10, 100, null);
                            break;
                    }
                    break;
                case 2:
                    if (isAddMode) {
                        // In add mode the count is the sum of the two tab counts: 2 featured and 3
                        // index-flag conditions give 5.
                        alreadyChooseCount = featureCount + indexFlagCount;
                    } else {
                        // In edit mode the count comes from chosenIds. "1,2,3," loses its trailing
                        // comma and splits into 3 ids. An empty string is tested first because
                        // "".split(",") returns one element, which would otherwise count as 1.
                        String subStr = "";
                        if(chosenIds.endsWith(",")){
                            subStr = chosenIds.substring(0,chosenIds.length()-1);
                        }else{
                            subStr = chosenIds.toString();
                        }
                        alreadyChooseCount = subStr.equals("") ? 0 : subStr.split(",").length;
                    }
                    // ===============
                    ViewUtil.setAutoSizeTextColor(alreadyChooseCountView,Integer.toString(alreadyChooseCount),itemWidth/2,(int)ViewUtil.dpToPx(activity,26),highlightColor);
                    // confirmCount is whatever the last match request left: the response count, or
                    // 0 after an error or an empty selection.
                    ViewUtil.setAutoSizeTextColor(confirmCountView,Integer.toString(confirmCount),itemWidth/2,(int)ViewUtil.dpToPx(activity,26),highlightColor);
                    break;
                case 3:
                    // Rebuilds every selection list from scratch and starts a new match request.
                    loadSelectedFaces();
                    break;
                case 4:
                    // Sends result code 100 with no data to whichever page selectedTabIndex points
                    // at.
                    pagerAdapter.fragmentAt(selectedTabIndex)
                            .onActivityResult(10, 100, null);
                    break;
                default:
                    return false;
            }
            return true;
        }
    });

    /**
     * 加入檢查名單
     *
     * @param id
     * @param subId
     */
    private void addFaceToGroup(String id, String subId, int opt) {
        Hashtable<String, FaceInfo> faceInfos = SmartPrefs.faceInfos;
        if (faceInfos != null) {
            // Ids are not checked against what the lists already hold, so an id passed twice is
            // added twice.
            FaceInfo info = faceInfos.get(id);
            if (info == null || info.type == null)
                return;
            SmartFace face = new SmartFace();
            if (info.type.equals("101")) {
                face.id = id;
                face.subId = subId;
                face.name = info.name;
                face.kind = opt;
                featureFaces.add(face);
            } else if (info.type.equals("102")) {
                // A null or empty subType skips the face. A subType outside 101 to 104 builds the
                // face but stores it in no list.
                if (info.subType != null && !info.subType.equals("")) {
                    face.id = id;
                    face.subId = subId;
                    face.name = info.name;
                    face.kind = opt;
                    if (info.subType.equals("101"))
                        faceGroups.get(0).add(face);
                    else if (info.subType.equals("102"))
                        faceGroups.get(1).add(face);
                    else if (info.subType.equals("103"))
                        faceGroups.get(2).add(face);
                    else if (info.subType.equals("104"))
                        faceGroups.get(3).add(face);
                }
            } else if (info.type.equals("103")) {

            }
        }
    }

    /**
     * 依據頁籤產生fragment
     *
     * @param code
     * @return
     */
    private BaseFragment createTabFragment(String code) {
        // Maps a code from SMART_ADD_CODE to its page. Featured and IndexFlag get their own
        // fragments; any other code, SmartRank included, gets a plain BaseFragment.
        if (code.equals("Featured"))
            return new SmartChooseFragment2();
        if (code.equals("IndexFlag"))
            return new SmartIndexFlagFragment();
        if (code.equals("SmartRank"))
            return new BaseFragment();

        return new BaseFragment();
    }

    /**
     * 初次載入後開始填充相關變量
     */
    private void loadSelectedFaces() {
        // Clears the lists or creates them, then appends four empty groups, so faceGroups always
        // ends with exactly four entries at indices 0 to 3.
        if (null != featureFaces) {
            featureFaces.clear();
        } else {
            featureFaces = new ArrayList<SmartFace>();
        }
        if (null != faceGroups) {
            faceGroups.clear();
        } else {
            faceGroups = new ArrayList<ArrayList<SmartFace>>();
        }
        for (int j = 0; j < 4; j++)
            faceGroups.add(new ArrayList<SmartFace>());
        // ================================================
        // ==欲新增群組
        // ==================================================
        if (isAddMode) {
            // In add mode the ids come from the bundles the child pages returned: isCheckID for
            // featured and isCheckID_Flag for index flags. The two strings are appended with
            // nothing between them, so the first must end with a comma for the ids to stay
            // separate, as the strings built in edit mode below do.
            StringBuilder chosenBuilder = new StringBuilder();
            if (featureBundle != null) {
                String getOldStr = featureBundle.getString("isCheckID", "");
                String[] splitStr = getOldStr.split(",");
                for (int i=0; i< splitStr.length; i++){
                    addFaceToGroup(splitStr[i], "", 1);
                }
                chosenBuilder.append(featureBundle.getString("isCheckID", ""));
            }
            if (indexFlagBundle != null) {
                String getIndexFlagStr = indexFlagBundle.getString("isCheckID_Flag", "");
                String[] splitIndex = getIndexFlagStr.split(",");
                for (int i=0; i< splitIndex.length; i++){
                    addFaceToGroup(splitIndex[i], "", 1);
                }
                chosenBuilder.append(indexFlagBundle.getString("isCheckID_Flag", ""));
            }
            // One trailing comma is dropped before the ids are stored: "3,7,12," becomes "3,7,12".
            if(chosenBuilder.toString().endsWith(",")){
                chosenIds = chosenBuilder.substring(0,chosenBuilder.length()-1).toString();
            }else{
                chosenIds = chosenBuilder.toString();
            }
        }
        // 如果是修改群組
        else {
            // In edit mode chosenIds comes from config or saved state. It is split and classified
            // first, and then both bundles are rebuilt from the classified faces, so later code
            // reads the same keys in either mode.
            String[] oldSubString = chosenIds.split(",");
            for(int  i = 0; i < oldSubString.length; i++) {
                addFaceToGroup(oldSubString[i], "", 1);
            }
            //=========更新tab数字================
            indexFlagBundle = new Bundle();
            // Joins the ids of groups 0 to 3 in order, each followed by a comma. With flags 7 and
            // 12 the result is "7,12,".
            StringBuilder oldIndexBuilder = new StringBuilder();
            for (int i = 0; i < faceGroups.size(); i++) {
                for (int j = 0; j < faceGroups.get(i).size(); j++) {
                    oldIndexBuilder.append(faceGroups.get(i).get(j).id);
                    oldIndexBuilder.append(",");
                }
            }
            indexFlagBundle.putString("isCheckID_Flag", oldIndexBuilder.toString());
            if(oldIndexBuilder.toString().equals("")){
                indexFlagCount = 0;
            }else {
                // split drops the trailing empty element, so "7,12," counts as 2.
                indexFlagCount = oldIndexBuilder.toString().split(",").length;
            }
            indexFlagBundle.putInt("isCheckCount_Flag",indexFlagCount);
            // Refreshes the badge on tab 1; the featured badge on tab 0 is refreshed the same way
            // below.
            tabLayout.updateTabCount(activity, 1, indexFlagCount);
            featureBundle = new Bundle();
            StringBuilder bulder1 = new StringBuilder();
            for (int i = 0; i< featureFaces.size(); i++){
                bulder1.append(featureFaces.get(i).id);
                bulder1.append(",");
            }
            featureBundle.putString("isCheckID", bulder1.toString());
            if(bulder1.toString().equals("")){
                featureCount = 0;
            }else {
                // With featured id 3 the string is "3," and featureCount is 1.
                featureCount = bulder1.toString().split(",").length;
            }
            featureBundle.putInt("isCheckCount", featureCount);
            tabLayout.updateTabCount(activity, 0, featureCount);
            // When the screen was entered from the index-flag page, the first tab with selections
            // is opened: featured if it has any, otherwise index flags if they have any, otherwise
            // featured.
            if(otherPageEnter) {
                if (fromIndexFlag) {
                    otherPageClicked = true;
                    if (featureCount != 0) {
                        selectedTabIndex = 0;
                    } else {
                        if(indexFlagCount != 0){
                            selectedTabIndex = 1;
                        }else{
                            selectedTabIndex = 0;
                        }
                    }
                    tabLayout.getTabAt(selectedTabIndex).select();
                    tabLayout.updateSelectedTab(activity, selectedTabIndex);
                }
            }
        }

        if (debugEnabled) {
            Log.d(logTag, " matchSubString = " + chosenIds.toString());
        }
        // This runs for both modes after chosenIds has been settled above.
        String matchSubString = chosenIds.toString();
        String[] matchArray = matchSubString.split(",");
        // 查詢符合已選條件的檔數
        if (null != chosenIds && !chosenIds.toString().equals("")) {

            // Empty elements leave 0 in realIds, so "3,,7" becomes [3, 0, 7]. A non-numeric
            // element makes parseInt throw NumberFormatException.
            int[] realIds = new int[matchArray.length];
            for (int i = 0; i < matchArray.length; i++) {
                if (matchArray[i].length() > 0) {
                    realIds[i] = Integer.parseInt(matchArray[i]);
                }
            }

            // Sends the ids as one SmartCommand. Both callbacks end the same way: they post
            // message 2 and then message 1, and dismiss the host's progress dialog.
            PublishTelegram.getInstance().sendRequest(
                    SmartCommand.build(realIds),
                    new TelegramCallback() {

                        @Override
                        public void onError() {
                            // On error the match count shows 0, but the child page still receives
                            // the user's own selections.
                            confirmCount = 0;
                            messageHandler.sendEmptyMessage(2);
                            messageHandler.sendEmptyMessage(1);
                            host.dismissProgressDialog();
                        }

                        @Override
                        public void onResponse(TelegramResponse response) {
                            FaceResponse faceResp = TelegramParser.parse(response.data);

                            confirmCount = 0;
                            // confirmCount is taken from the response only when it carries an item
                            // list. A null list leaves it at 0.
                            if (faceResp.items != null) {
                                confirmCount = faceResp.count;
                                for (FaceResponse.Item item : faceResp.items) {
                                    String singleId = Integer.toString(item.faceId);
                                    String subId = Integer.toString(item.groupId);
                                    // Each returned item is added with kind 0 after the user's
                                    // kind 1 entries, so message 1 delivers both sets to the page.
                                    addFaceToGroup(singleId, subId, 0);
                                }
                            }
                            // Message 2 is queued before message 1, so the bottom counts are
                            // updated before the page receives its lists.
                            messageHandler.sendEmptyMessage(2);
                            messageHandler.sendEmptyMessage(1);
                            host.dismissProgressDialog();
                        }

                    });
        } else {
            confirmCount = 0;
            //=========更新tab数字================
            host.dismissProgressDialog();
            messageHandler.sendEmptyMessage(2);
            // With nothing chosen, the current page gets result code 100 with no data instead of
            // selection lists.
            messageHandler.sendEmptyMessage(4);
        }
    }

    /**
     * Receives the selections a child page reports. Any non-null data switches the screen into add
     * mode. From then on counts are summed from featureCount and indexFlagCount, and reloads read
     * the returned bundles instead of chosenIds.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //收鍵盤
        InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(nameEditText != null) {
            inputMethodManager.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
        }
        if (data != null) {
            isAddMode = true;
            // The extras named featureCount and indexFlagCount each hold a Bundle. Only the one
            // present replaces its bundle and count, so the other tab's last bundle and count are
            // kept.
            if (data.hasExtra("featureCount")) {
                featureBundle = data.getBundleExtra("featureCount");
                if (featureBundle != null) {
                    featureCount = featureBundle.getInt("isCheckCount", 0);
                }
            }
            if (data.hasExtra("indexFlagCount")) {
                indexFlagBundle = data.getBundleExtra("indexFlagCount");
                if (indexFlagBundle != null) {
                    indexFlagCount = indexFlagBundle.getInt("isCheckCount_Flag", 0);
                }
            }
            // The request code picks which tab badge to refresh: 0 for featured, 1 for index
            // flags. Other codes refresh no badge.
            switch (requestCode) {
                case 0:
                    tabLayout.updateTabCount(activity, 0, featureCount);
                    break;
                case 1:
                    tabLayout.updateTabCount(activity, 1, indexFlagCount);
                    break;
            }
            // Only result code 0 posts message 3, which reloads every list and the match count.
            // Other codes just update the stored bundles and badges.
            if(resultCode == 0) {
                messageHandler.sendEmptyMessage(3);
            }
        }
    }

    /**
     * 讀取保存的狀態或傳入的參數
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the text and config properties that are later used for titles, labels and dialog
        // messages.
        textProperties = PropertyLoader.loadTextProperties(activity);
        configProperties = PropertyLoader.loadConfigProperties(activity);
        // Saved state takes priority over the arguments. These keys must stay the same as the ones
        // written in onSaveInstanceState.
        if (null != savedInstanceState) {
            // When a key is missing, Bundle returns false, 0 or null. groupName and chosenIds can
            // therefore become null, while matchCannotClickIds has an explicit empty default.
            selectedTabIndex = savedInstanceState.getInt("recordedAddTab");
            isAddMode = savedInstanceState.getBoolean(actionIsAdd);
            isCustomCondition = savedInstanceState.getBoolean("CustomBoolean");
            otherPageEnter = savedInstanceState.getBoolean("OtherPageBol");
            fromIndexFlag = savedInstanceState.getBoolean("FromIndexFlag");
            groupName = savedInstanceState.getString("existOldName");
            chosenIds = savedInstanceState.getString("alreadyChooseUid");
            matchCannotClickIds = savedInstanceState.getString("matchCannotClickIds", "");
            saveListPosition = savedInstanceState.getInt("SaveListPosition");
        }else{
            // Without saved state each field is read only if its key is present, so a missing key
            // keeps the field initializer; for example groupName stays 選股群組.
            isAddMode = this.config.getBoolean(actionIsAdd, false);
            if(this.config.containsKey("existOldName")){
                groupName = this.config.getString("existOldName", "");
            }
            if(this.config.containsKey("alreadyChooseUid")){
                chosenIds = this.config.getString("alreadyChooseUid", "");
                // matchCannotClickIds starts as a copy of the chosen ids. It is passed to child
                // pages only when otherPageEnter is set.
                matchCannotClickIds = this.config.getString("alreadyChooseUid","");
            }
            if(this.config.containsKey("SMART_SAVED_GROUP_COUNT")){
                saveListPosition = this.config.getInt("SMART_SAVED_GROUP_COUNT", 0);
            }
            if(this.config.containsKey("SMART_SAVED_GROUP_BOL")){
                isCustomCondition = this.config.getBoolean("SMART_SAVED_GROUP_BOL",false);
            }
            if(this.config.containsKey("SMART_OTHER_PAGE_ENTER")){
                otherPageEnter = this.config.getBoolean("SMART_OTHER_PAGE_ENTER",false);
            }
            if(this.config.containsKey("SMART_FROM_INDEX_ENTER")){
                fromIndexFlag = this.config.getBoolean("SMART_FROM_INDEX_ENTER",false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A 1920 px tall screen gives bottomHeight 192, and the bottom layout then becomes 192 * 9
        // / 10 = 172 px.
        itemWidth = (int)ViewUtil.getScreenWidth(activity) * 3/10;
        bottomHeight = (int)ViewUtil.getScreenHeight(activity)/10;
        // The host's bottom tab bar is hidden and disabled while this screen builds its view.
        host.hideBottomTabBar();
        host.setBottomTabBarEnabled(false);
        // The titles come from SMART_ADD_NAME, but the page count comes from SMART_ADD_CODE. The
        // names list must be at least as long as the codes list, or getPageTitle reads past its
        // end.
        tabNames = PropertyLoader.loadConfigProperties(activity)
                .getProperty("SMART_ADD_NAME", "精選,指標").split(",");
        tabTitles =  new ArrayList<String>();
        for(int i = 0;i < tabNames.length; i++){
            tabTitles.add(tabNames[i]);
        }
        tabCodes = PropertyLoader.loadConfigProperties(activity)
                .getProperty("SMART_ADD_CODE", "Featured,IndexFlag")
                .split(",");
        // tabCount drives SmartPagerAdapter.getCount.
        tabCount = tabCodes.length;

        actionBarView = LayoutInflater.from(activity).inflate(
                LayoutRes.smart_addgruop_actionbar_layout,null);
        cancelButton = (DratetoActionBarButton) actionBarView
                .findViewById(IdRes.actionbar_left);
        cancelButton.setText(textProperties.getProperty("CANCEL", ""));
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //返回
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("Back", false);
                    sendEvent("Menu", bundle);
                } else
                    getFragmentManager().popBackStack();
            }
        });
        titleView = (DratetoTextView)actionBarView.findViewById(IdRes.actionbar_title);
        titleView.setTextSize(ViewUtil.dpToPx(activity,20));
        titleView.setGravity(Gravity.CENTER);
        // Add mode shows the add title. Edit mode shows the edit-condition title for custom groups
        // and the advanced-filter title for others.
        if(isAddMode){
            titleView.setText(configProperties.getProperty("SMART_ADD_CHOOSE_STOCK","新增選股"));
        }else{
            if(isCustomCondition){
                titleView.setText(textProperties.getProperty("SMART_EDIT_CONDITION_BTN_TEXT", "編輯條件"));
            }else{
                titleView.setText(textProperties.getProperty("SMART_EDIT_OTHER_CONDITION_BTN_TEXT", "進階篩選"));
            }
        }
        smartEditButton = (DratetoActionBarButton) actionBarView
                .findViewById(IdRes.actionbar_smart_edit);
        // The edit button from the shared action-bar layout is hidden here, and only the next-step
        // button is shown.
        smartEditButton.setVisibility(View.GONE);

        nextStepButton = (DratetoActionBarButton) actionBarView
                .findViewById(IdRes.actionbar_smart_addnewcondition);

        nextStepButton.setVisibility(View.VISIBLE);
        nextStepButton.setBackgroundResource(DrawableRes.smart_actionbar_bg_default_res);
        nextStepButton.setTextColor(0xFFFFFFFF);
        nextStepButton.setText(configProperties.getProperty("ADD_NEXT_STEP", "下一步"));
        /**下一步按钮*/
        nextStepButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checks run in this order. Both name and conditions empty shows one message;
                // an empty name shows the name message. A name with @, :, ; or = shows the
                // special-symbol message, and no conditions shows the conditions message. Only a
                // clean name with at least one condition goes on.
                if(((!nameEditText.getText().toString().equals("")) && (nameEditText.getText().toString() != null) || alreadyChooseCount != 0)) {
                    if ((!nameEditText.getText().toString().equals("")) && (nameEditText.getText().toString() != null)) {
                        if (hasSpecialChar == true) {
                            DialogHelper.showMessage(activity,PropertyLoader.loadTextProperties(activity).getProperty("SMART_DONOT_USE_LIMIT_WORD", "請勿使用「=」、「;」  、「:」、「@」等特殊符號"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                                    .show();
                        } else {
                            if (alreadyChooseCount == 0) {
                                DialogHelper.showMessage(activity, PropertyLoader.loadTextProperties(activity).getProperty("SMART_HINE_CHOOSE_CONTENT", "選股條件不得為空"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                        .show();
                            } else {
                                // Add mode joins the two bundle strings, which already end in
                                // commas. Edit mode uses chosenIds as it is.
                                StringBuilder idBuilder = new StringBuilder();
                                if(isAddMode) {
                                    if (featureBundle != null) {
                                        idBuilder.append(featureBundle.getString("isCheckID",""));
                                    }
                                    if (indexFlagBundle != null) {
                                        idBuilder.append(indexFlagBundle.getString("isCheckID_Flag",""));
                                    }
                                }else{
                                    idBuilder.append(chosenIds);
                                }
                                // The result is a single SmartFace whose name is the typed text
                                // and whose id is the comma-joined condition ids.
                                ArrayList<SmartFace> newSmartFaces =  new ArrayList<SmartFace>();
                                SmartFace newSmartFace = new SmartFace();
                                newSmartFace.name = nameEditText.getText().toString();
                                newSmartFace.id = idBuilder.toString();
                                newSmartFaces.add(newSmartFace);
                                Bundle bundle6 = new Bundle();
                                bundle6.putParcelableArrayList("SmartEditConditionList", newSmartFaces);
                                bundle6.putInt("SMART_SAVED_GROUP_COUNT",saveListPosition);
                                bundle6.putBoolean("SMART_SAVED_GROUP_BOL",isCustomCondition);
                                // SMART_OTHER_PAGE_ENTER is always sent as false and isAddStock as
                                // true, whichever mode this screen is in.
                                bundle6.putBoolean("SMART_OTHER_PAGE_ENTER",false);
                                bundle6.putBoolean("isAddStock",true);
                                // Hands the new group to the SmartGroupChangeFram screen, together
                                // with the saved group position and the custom-group flag.
                                dispatchEventToTab("EventManager", "SmartGroupChangeFram", bundle6, false, 0, null);
                            }
                        }
                    } else {
                        DialogHelper.showMessage(activity, PropertyLoader.loadTextProperties(activity).getProperty("SMART_HINE_NAME_CONTENT", "選股名稱不得為空"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                                .show();
                    }
                }else{
                    DialogHelper.showMessage(activity, PropertyLoader.loadTextProperties(activity).getProperty("SMART_HINT_CONTENT", "選股名稱與條件不得為空"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                            .show();
                }
            }
        });
        // 16：顯示自訂 ActionBar
        getActionBar().setDisplayOptions(16);
        // Display option 16 on the line above makes the action bar show this custom view.
        getActionBar().setCustomView(actionBarView);

        // 初始化主view
        contentView = LayoutInflater.from(activity).inflate(
                LayoutRes.smart_add_choose_group_mainlayout, container, false);
        /**
         * 選股名稱
         */
        chooseNameText = (TextView)contentView.findViewById(IdRes.choose_name_txt);
        // The label is fitted to itemWidth at 16 dp.
        ViewUtil.setAutoSizeText(chooseNameText, configProperties.getProperty("SMART_ADD_CHOOSE_STOCK_NAME", "選股名稱"), itemWidth, (int) ViewUtil.dpToPx(activity,16));
        nameEditText = (EditText)contentView.findViewById(IdRes.name_to_enternumber);
        String stockNumber = groupName;
        // Unless a custom group is being edited, the default name is 選股群組 plus the stored group
        // count plus one: a stored count of 4 gives 選股群組5, and no stored count gives 選股群組1. Custom
        // groups keep groupName.
        if(!isCustomCondition){
            PreferenceStore smart = new PreferenceStore(activity);
            smart.open();
            if(smart.contains(SmartPrefs.groupCountKey)){
                int count = smart.getInt(SmartPrefs.groupCountKey, 0) + 1;
                stockNumber = "選股群組" + count;
            }else{
                stockNumber = "選股群組" + "1";
            }
        }
        nameEditText.setText(stockNumber);
        //顯示鍵盤
        InputMethodManager inputManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks the input method to show the keyboard for the name field as soon as the view is
        // built.
        inputManager.showSoftInput(nameEditText,0);
        nameEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEditText.setFocusable(true);
                nameEditText.requestFocus();
            }
        });
        nameEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on key down hides the keyboard and consumes the key, so it never reaches
                // the field.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_ENTER) {
                    //隱藏鍵盤
                    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(nameEditText.getWindowToken(),0);
                    return true;
                }
                return false;
            }
        });
        nameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isChange) {
                // Losing focus also hides the keyboard.
                if(!isChange){
                    InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(nameEditText.getWindowToken(),0);
                }
            }
        });
        nameEditText.addTextChangedListener(new LimitTextWatcher(20) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // hasSpecialChar is recomputed from the whole text on every change, so removing
                // the last @, :, ; or = clears it. The next-step button reads it.
                if((nameEditText.getText().toString().indexOf("@") == -1)
                        && (nameEditText.getText().toString().indexOf(":") == -1)
                        && (nameEditText.getText().toString().indexOf(";") == -1)
                        && (nameEditText.getText().toString().indexOf("=") == -1)){
                    hasSpecialChar = false;
                }else{
                    hasSpecialChar = true;
                }
            }
        });


        deleteImageView = (ImageView)contentView.findViewById(IdRes.deletecontent_number_imgview);
        deleteImageView.setBackgroundResource(DrawableRes.smart_add_newgroup_delete);
        ViewGroup.LayoutParams layoutParams = deleteImageView.getLayoutParams();
        // The delete icon is a square one fifth of itemWidth wide.
        layoutParams.width = itemWidth/5;
        layoutParams.height = itemWidth/5;
        deleteImageView.setLayoutParams(layoutParams);
        deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the name and puts focus back in the field.
                nameEditText.setText("");
                nameEditText.setFocusable(true);
                nameEditText.requestFocus();
            }
        });


        viewPager = (DratetoViewPager) contentView
                .findViewById(IdRes.add_smartchoose_viewpager);
        // The adapter uses the child fragment manager, which fragmentAt later searches by tag.
        pagerAdapter = new SmartPagerAdapter(getChildFragmentManager(), tabTitles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = (SmartTabLayout) contentView.findViewById(IdRes.add_new_tabs);
        tabLayout.setSelectedTabIndicatorColor(0xFF00B4FF);
        tabLayout.setBackgroundColor(0xFF1A2125);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        // Marks the restored or default tab as selected before any listener is attached.
        tabLayout.updateSelectedTab(activity, selectedTabIndex);
        // Syncing waits for scrolling to settle. onPageSelected records the target index and sets
        // pendingTabSwitch. onPageScrollStateChanged, on reaching state 0, then pushes data to the
        // new page and selects its tab.
        pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {

            /**
             * This method will be invoked when the current page is scrolled, either as part
             * of a programmatically initiated smooth scroll or a user initiated touch scroll.
             *
             * @param position             Position index of the first page currently being displayed.
             *                             Page position+1 will be visible if positionOffset is nonzero.
             * @param positionOffset       Value from [0, 1) indicating the offset from the page at position.
             * @param positionOffsetPixels Value in pixels indicating the offset from position.
             */
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int position) {
                super.onPageScrollStateChanged(position);
                // The argument is the scroll state, not a page index, so currentPage is 0 whenever
                // the pager is idle.
                currentPage = position;
                if(position == 0 && pendingTabSwitch){
                    pendingTabSwitch = false;
                    // While fromIndexFlag is set, the first settle clears the flag and skips the
                    // push, so only later settles push data.
                    if(!fromIndexFlag){
                        // An empty chosenIds sends message 4; otherwise message 1 sends the
                        // selection lists.
                        if(chosenIds.equals("")){
                            messageHandler.sendEmptyMessage(4);
                        }else{
                            messageHandler.sendEmptyMessage(1);
                        }
                        // The tab is selected again only when it differs from the page index,
                        // which avoids a redundant select call.
                        if(selectedTab != null && selectedTab.getPosition() != selectedTabIndex){
                            tabLayout.getTabAt(selectedTabIndex).select();
                        }
                        tabLayout.updateSelectedTab(activity, selectedTabIndex);
                    }else{
                        fromIndexFlag = false;
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                pendingTabSwitch = true;
                selectedTabIndex = position;
                // If the last reported scroll state is idle, the tab is synced at once and
                // pendingTabSwitch is cleared, so no data push follows this selection.
                if (currentPage == 0) {
                    pendingTabSwitch = false;
                    if (selectedTab == null || selectedTab.getPosition() != selectedTabIndex) {
                        tabLayout.getTabAt(selectedTabIndex).select();
                    }
                    tabLayout.updateSelectedTab(activity, selectedTabIndex);
                }
            }

        };
        // This selection happens before tabSelectedListener is set, so it does not move the pager
        // or set selectedTab.
        tabLayout.getTabAt(selectedTabIndex).select();
        tabSelectedListener = new TabLayout.ViewPagerOnTabSelectedListener(
                viewPager){
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // selectedTab remembers the last tapped tab. The page listeners compare against it
                // to skip re-selecting, and onDestroyView clears it.
                selectedTab = tab;
                viewPager.setCurrentItem(tab.getPosition());

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
            }
        };
        // The listeners are set after the initial selection, so only later taps and swipes go
        // through them.
        tabLayout.setOnTabSelectedListener(tabSelectedListener);
        viewPager.setOnPageChangeListener(pageChangeListener);



        //下方已選取條件布局
        bottomLayout = (LinearLayout) contentView.findViewById(IdRes.addstock_bottom_sureconfirm);
        bottomLayout.setBackgroundColor(0xBB000000);
        ((PercentRelativeLayout.LayoutParams) bottomLayout.getLayoutParams()).height = bottomHeight * 9/10;
        //已選取
        knowText = (TextView)contentView.findViewById(IdRes.addstock_bottom_know);
        // The bottom labels are fitted to fractions of itemWidth at 16 dp, and the two numbers at
        // 26 dp in highlightColor.
        ViewUtil.setAutoSizeText(knowText, configProperties.getProperty("ADD_STOCK_KNOW", "已選"),itemWidth/3,(int)ViewUtil.dpToPx(activity,16));
        //已選條件總數
        alreadyChooseCountView = (TextView)contentView.findViewById(IdRes.already_choose_condition_count);
        // This draws the count held when the view is built. Message 2 redraws it after each load.
        ViewUtil.setAutoSizeTextColor(alreadyChooseCountView,Integer.toString(alreadyChooseCount),itemWidth/2,(int)ViewUtil.dpToPx(activity,26),highlightColor);

        //已選條件
        conditionText = (TextView)contentView.findViewById(IdRes.addstock_bottom_codition);
        ViewUtil.setAutoSizeText(conditionText, configProperties.getProperty("ADD_STOCK_CONDITION", "條件，"),itemWidth*2/3,(int)ViewUtil.dpToPx(activity,16));

        //符合條件
        confirmCountView = (TextView)contentView.findViewById(IdRes.already_confirm_condition_count);
        ViewUtil.setAutoSizeTextColor(confirmCountView,Integer.toString(confirmCount),itemWidth/2,(int)ViewUtil.dpToPx(activity,26),highlightColor);
        //條件符合檔數
        confirmText = (TextView)contentView.findViewById(IdRes.addstock_bottom_confirm);
        ViewUtil.setAutoSizeText(confirmText, configProperties.getProperty("ADD_STOCK_CONFIRM_TXT", "檔符合"),itemWidth*2/3,(int)ViewUtil.dpToPx(activity,16));
        //底部完成按鈕
        DratetoActionBarButton actionButton = (DratetoActionBarButton) contentView.findViewById(IdRes.choose_new_stock_sure);

        return contentView;
    }


    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Dropping the tab prevents a rebuilt view from comparing against a tab from the old
        // TabLayout.
        selectedTab = null;
    }

    /**
     * 保存登入資訊並重新整理資料
     */
    @Override
    public void onResume() {
        super.onResume();
        SessionInfo info = SessionInfo.getInstance();
        String sessionKey = info.getUserId();
        // Stores the session key and the user id, which is held in the local named sessionKey, in
        // SmartPrefs.
        SmartPrefs.save(info.getSessionKey(), sessionKey);
        // Add mode only pushes the current lists to the page. Edit mode reloads them, and the
        // match count, from chosenIds.
        if (isAddMode) {
            messageHandler.sendEmptyMessage(1);
        } else {
            messageHandler.sendEmptyMessage(3);
        }
    }


    /**
     * 保存畫面狀態
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the values below are kept. The face lists, bundles and counts are not saved, and
        // after a restore they come only from a later load.
        super.onSaveInstanceState(outState);
        // These keys are read back in onCreate and must match there.
        outState.putInt("recordedAddTab", selectedTabIndex);
        outState.putBoolean(actionIsAdd, isAddMode);
        outState.putBoolean("CustomBoolean",isCustomCondition);
        outState.putBoolean("OtherPageBol",otherPageEnter);
        outState.putBoolean("FromIndexFlag",fromIndexFlag);
        outState.putString("existOldName", groupName);
        outState.putString("alreadyChooseUid",chosenIds);
        outState.putString("matchCannotClickIds",matchCannotClickIds);
        outState.putInt("SaveListPosition",saveListPosition);
    }
    /**
     * 頁籤分頁的適配器
     */
    private class SmartPagerAdapter extends FragmentPagerAdapter {

        /**
         * The adapter keeps its own reference to the manager so fragmentAt can look pages up by
         * tag.
         */
        private FragmentManager fm;
        private ArrayList<String> tabTitles;

        public SmartPagerAdapter(FragmentManager fm,
                                 ArrayList<String> tabTitles) {
            super(fm);
            this.fm = fm;
            this.tabTitles = tabTitles;
        }

        /**
         * 頁籤總數
         */
        @Override
        public int getCount() {
            // The page count follows tabCodes, not the titles this adapter holds.
            return tabCount;
        }

        /**
         * 頁籤標題
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }

        /**
         * 依頁籤代號產生頁面
         */
        @Override
        public Fragment getItem(int position) {
            // Every page is created with isAddChooseStock set to true in its arguments.
            BaseFragment fragment = createTabFragment(tabCodes[position]);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isAddChooseStock", true);
            fragment.setArguments(bundle);
            return fragment;
        }

        /**
         * Builds the "android:switcher:<viewId>:<position>" tag that FragmentPagerAdapter gives
         * its pages. findFragmentByTag returns null for a page the pager has not created yet.
         */
        public BaseFragment fragmentAt(int position) {
            // 透過Tag得到fragment
            return (BaseFragment) fm.findFragmentByTag("android:switcher:" + IdRes.add_smartchoose_viewpager + ":" + position);
        }

        /**
         * Reporting every page as changed makes the pager re-check each page whenever
         * notifyDataSetChanged is called.
         */
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE
            return -2;
        }

    }

}
