/*
 * Shows stock-screening conditions (SmartFace items) in a two-column grid under four tabs and, in
 * selection mode, reports the checked ones to the parent fragment. Data arrives either from a
 * network request parsed into one list per feature group, or from a bundle delivered through
 * onActivityResult; both paths end in faceGroups, a list of per-tab lists that uiHandler passes to
 * IndexGridAdapter. uiHandler is the hub: messages 0 and 4 load data, 1 highlights the tab chosen
 * by tabClickListener, and 2 and 3 collect every checked face and pass their IDs and count to
 * getParentFragment().onActivityResult. isAddChooseStock, read from config or saved state, picks
 * between toggling faces on tap and opening an edit page on tap. selectedTab is shared state read
 * by the handler, adapter, decoration and holder alike.
 */
package com.drateto.function.mtksmart;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.telegram.request.CommandFactory;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;

import com.drateto.function.BaseFragment;
import com.drateto.function.DimenIds;
import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.telegram.parser.TelegramParser;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.FaceInfo;
import com.drateto.variable.object.FeatureGroupResult;
import com.drateto.variable.object.SmartFace;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.dialog.DialogHelper;

import java.util.ArrayList;

public class SmartIndexFlagFragment extends BaseFragment {
    private LinearLayout tabLayout;
    private TextView typeTab, chipsTab, techTab, financeTab;
    private RecyclerView recyclerView;

    private DratetoTextView titleView;
    private DratetoActionBarButton backButton, editButton, addConditionButton;
    private View actionBarView, rootView;
    /**
     * Split from the SMART_INDEX_FLAG_TITLE property; index i is the base title of tab child i and
     * of faceGroups.get(i), so the handler can append a checked count to it.
     */
    private String[] tabTitles;
    /**
     * All of these are pixel sizes worked out from dp values or screen size in onCreate and
     * onCreateView.
     */
    private int titleTextSize, marginSize, groupWidth, hintTextSize, conditionTextSize, itemHeight;
    /**
     * True puts the grid in toggle-selection mode with two extra filler rows; false makes a tap
     * open an edit page instead.
     */
    private boolean isAddChooseStock = false;

    private GridLayoutManager gridLayoutManager;
    private IndexGridAdapter indexAdapter;
    /**
     * Outer index is the tab, inner list holds that tab's faces; after every setData call here it
     * is the same list object the adapter holds.
     */
    private ArrayList<ArrayList<SmartFace>> faceGroups;
    /**
     * selectedTab is the index of the visible tab and picks which inner list the adapter shows,
     * counts and lays out.
     */
    private int selectedTab = 0, itemSpacing, statusBarHeight, bottomBarHeight, contentHeight;
    /**
     * When set by onActivityResult, message 4 moves the selection to a tab that has a checked
     * face.
     */
    private boolean isOtherPageClick = false;
    private String matchCanNotClick = "";//不可點的ID
    /**
     * Comes from the incoming bundle and is reset to 0 by onPageShow and when no result data
     * arrives; above 0 it changes how match counts are drawn, and at 10 or more it blocks checking
     * another face.
     */
    private int alreadyChooseCount;
    private int maxChooseCount = 5;


    /**
     * Handler built without an explicit Looper binds to the thread that creates the fragment, so
     * the network callback's message 0 and every other update to the adapter and tabs run there,
     * one at a time.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int nID = msg.what;
            switch (nID) {
                // Network data from requestIndexData replaces faceGroups and the adapter's list; a
                // null payload leaves both untouched.
                case 0:
                    if (msg.obj != null) {
                        faceGroups = (ArrayList<ArrayList<SmartFace>>) msg.obj;
                        indexAdapter.setData(faceGroups);
                        indexAdapter.notifyDataSetChanged();
                    }
                    break;
                // Repaints every tab as unselected, then the tab at selectedTab as selected, and
                // rebinds so the grid shows that tab's list.
                case 1:

                    resetTabColors();
                    TextView selectedTabView = (TextView) tabLayout.getChildAt(selectedTab);
                    selectedTabView.setBackgroundColor(0xff282d30);
                    selectedTabView.setTextColor(0xffffffff);

                    if (faceGroups != null) {
                        indexAdapter.setData(faceGroups);
                        indexAdapter.notifyDataSetChanged();
                    }
                    break;
                // Sent after a single face is toggled: walks every tab's faces and joins the
                // checked IDs, each followed by a comma; for example faces 12 and 30 checked give
                // "12,30," with a count of 2.
                case 2:
                    Intent indexFlagCount = new Intent();
                    Bundle isCheck_Flag = new Bundle();
                    StringBuilder stringBuilder = new StringBuilder();
                    if (indexAdapter.groups != null) {
                        int intcheckCount = 0;
                        for (int group = 0; group < indexAdapter.groups.size(); group++) {
                            for (SmartFace smartFace : indexAdapter.groups.get(group)) {
                                if (smartFace.checked == 1) {
                                    intcheckCount++;
                                    stringBuilder.append(smartFace.id);
                                    stringBuilder.append(",");
                                }
                            }
                        }
                        // The parent reads these two keys from the "indexFlagCount" bundle; an
                        // empty string and count 0 mean nothing is checked.
                        isCheck_Flag.putString("isCheckID_Flag", stringBuilder.toString());
                        isCheck_Flag.putInt("isCheckCount_Flag", intcheckCount);
                        indexFlagCount.putExtra("indexFlagCount", isCheck_Flag);
                        int intcheckCountGroup = 0;
                        // Needs a parent fragment, since getParentFragment() is called without a
                        // null check; request code 1 with result code 0 marks a single toggle.
                        getParentFragment().onActivityResult(1, 0, indexFlagCount);

                        // only the selected tab's title is refreshed here
                        for (int j = 0; j < indexAdapter.groups.get(selectedTab).size(); j++) {
                            if (indexAdapter.groups.get(selectedTab).get(j).checked == 1) {
                                intcheckCountGroup++;
                            }
                        }
                        if (intcheckCountGroup != 0) {
                            ((TextView) tabLayout.getChildAt(selectedTab)).setText(tabTitles[selectedTab] + "(" + intcheckCountGroup + ")");
                        } else {
                            ((TextView) tabLayout.getChildAt(selectedTab)).setText(tabTitles[selectedTab]);
                        }
                    }
                    break;
                // Sent from onResume: same collection as message 2, but reported with result code
                // 1 and followed by a title refresh on every tab rather than only the selected
                // one.
                case 3:
                    Intent chooseFatherCount = new Intent();
                    Bundle isCheckBundle = new Bundle();
                    StringBuilder stringBuilderCheck = new StringBuilder();
                    if (indexAdapter.groups != null) {
                        int isCheckCount_Flag = 0;
                        for (int group = 0; group < indexAdapter.groups.size(); group++) {
                            for (SmartFace smartFace : indexAdapter.groups.get(group)) {
                                if (smartFace.checked == 1) {
                                    isCheckCount_Flag++;
                                    stringBuilderCheck.append(smartFace.id);
                                    stringBuilderCheck.append(",");
                                }
                            }
                        }
                        isCheckBundle.putString("isCheckID_Flag", stringBuilderCheck.toString());
                        isCheckBundle.putInt("isCheckCount_Flag", isCheckCount_Flag);

                        chooseFatherCount.putExtra("indexFlagCount", isCheckBundle);
                        getParentFragment().onActivityResult(1, 1, chooseFatherCount);


                        // Each tab title becomes its base title plus the checked count in
                        // brackets, for example "技術(3)", or the bare title when none are checked;
                        // group i must have a matching tab child and title.
                        for (int group = 0; group < indexAdapter.groups.size(); group++) {
                            int intcheckCountGroup = 0;
                            for (int j = 0; j < indexAdapter.groups.get(group).size(); j++) {
                                if (indexAdapter.groups.get(group).get(j).checked == 1) {
                                    intcheckCountGroup++;
                                }
                            }
                            if (intcheckCountGroup != 0) {
                                ((TextView) tabLayout.getChildAt(group)).setText(tabTitles[group] + "(" + intcheckCountGroup + ")");
                            } else {
                                ((TextView) tabLayout.getChildAt(group)).setText(tabTitles[group]);
                            }
                        }
                    }
                    break;
                // Sent after onActivityResult has refilled faceGroups: rebinds, recounts every
                // tab's title, then highlights the tab at selectedTab.
                case 4:
                    if (faceGroups != null) {
                        indexAdapter.setData(faceGroups);
                        indexAdapter.notifyDataSetChanged();
                        for (int group = 0; group < indexAdapter.groups.size(); group++) {
                            int intcheckCountGroup = 0;
                            for (int j = 0; j < indexAdapter.groups.get(group).size(); j++) {
                                if (indexAdapter.groups.get(group).get(j).checked == 1) {
                                    intcheckCountGroup++;
                                    // The loop keeps overwriting selectedTab, so when several tabs
                                    // hold checked faces the last such tab wins; for example
                                    // checks in tabs 0 and 2 leave tab 2 selected.
                                    if (isOtherPageClick) {
                                        selectedTab = group;
                                    }
                                }
                            }
                            if (intcheckCountGroup != 0) {
                                ((TextView) tabLayout.getChildAt(group)).setText(tabTitles[group] + "(" + intcheckCountGroup + ")");
                            } else {
                                ((TextView) tabLayout.getChildAt(group)).setText(tabTitles[group]);
                            }
                        }

                        resetTabColors();
                        TextView selectedTabView2 = (TextView) tabLayout.getChildAt(selectedTab);
                        selectedTabView2.setBackgroundColor(0xff282d30);
                        selectedTabView2.setTextColor(0xffffffff);
                    }
                    break;
                // Returning false for an unknown what lets the Handler fall back to its own
                // handleMessage.
                default:
                    return false;
            }
            return true;

        }
    });
    /**
     * Shared by all four tabs; it depends on each tab's tag being its own index as text, because
     * the tag is parsed with Integer.parseInt.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedTab = Integer.parseInt(v.getTag().toString());
            uiHandler.sendEmptyMessage(1);
        }
    };

    /**
     * Puts all four tabs back to the unselected colours so the caller can then mark just one as
     * selected.
     */
    private void resetTabColors() {
        typeTab.setBackgroundColor(0xff111416);
        chipsTab.setBackgroundColor(0xff111416);
        techTab.setBackgroundColor(0xff111416);
        financeTab.setBackgroundColor(0xff111416);
        typeTab.setTextColor(0xff777e81);
        chipsTab.setTextColor(0xff777e81);
        techTab.setTextColor(0xff777e81);
        financeTab.setTextColor(0xff777e81);
    }

    /**
     * Takes the selection state handed back by another page: the "CheckIDBundle" extra must be
     * present whenever data is non-null, because its getters are called without a null check.
     */
    @Override
    public void onActivityResult(int nRequestCode, int nResultCode, Intent data) {
        super.onActivityResult(nRequestCode, nResultCode, data);
        if (data != null) {
            Bundle bundle = data.getBundleExtra("CheckIDBundle");
            // Clearing in place keeps the adapter's reference valid, so the lists added below
            // reach it without another setData call.
            if (faceGroups != null) {
                faceGroups.clear();
            } else {
                faceGroups = new ArrayList<>();
            }
            isOtherPageClick = bundle.getBoolean("isOtherPageClick", false);
            matchCanNotClick = bundle.getString("matchCanNotClick", "");
            alreadyChooseCount = bundle.getInt("alreadyChooseCount", 0);
            ArrayList<SmartFace> CheckIDList_IndexType = bundle.getParcelableArrayList("ChangeData_type");
            ArrayList<SmartFace> CheckIDList_IndexChips = bundle.getParcelableArrayList("ChangeData_chips");
            ArrayList<SmartFace> CheckIDList_IndexTech = bundle.getParcelableArrayList("ChangeData_tech");
            ArrayList<SmartFace> CheckIDList_IndexFinance = bundle.getParcelableArrayList("ChangeData_finance");

            // The four lists are added in the same order as the default tab titles, so the index
            // in faceGroups matches the tab index used by selectedTab.
            faceGroups.add(SmartPrefs.sortFaces(CheckIDList_IndexType));
            faceGroups.add(SmartPrefs.sortFaces(CheckIDList_IndexChips));
            faceGroups.add(SmartPrefs.sortFaces(CheckIDList_IndexTech));
            faceGroups.add(SmartPrefs.sortFaces(CheckIDList_IndexFinance));

            // Refreshing is left to message 4, which also applies isOtherPageClick to the tab
            // choice.
            uiHandler.sendEmptyMessage(4);

        } else {
            // With no result data, no prior choice count carries over.
            alreadyChooseCount = 0;
        }
        // Result code 100 triggers a fresh network load, whether or not data was supplied.
        if (nResultCode == 100) {
            requestIndexData();
        }
    }

    /**
     * Works out pixel sizes once per fragment instance and restores the mode flag; the layout
     * sizes depend on the activity's screen metrics.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusBarHeight = ViewUtil.dpToPxInt(activity, 48);
        bottomBarHeight = ViewUtil.getBarHeight(activity);
        // Screen height minus the action bar, toolbar, system bar and a fixed 48 dp.
        contentHeight = (int) ViewUtil.getScreenHeight(activity) - activity.getResources().getDimensionPixelSize(DimenIds.actionbar_height) -
                activity.getResources().getDimensionPixelSize(DimenIds.toolbar_height) - bottomBarHeight - statusBarHeight;
        itemSpacing = (int) ViewUtil.dpToPx(activity, 2);
        itemHeight = contentHeight * 85 / 100 - (maxChooseCount + 1) * itemSpacing;
        itemHeight = itemHeight / 5;
        // The row height that onCreateViewHolder applies is the screen height scaled by 76/568;
        // for example a 1136 px tall screen gives 152 px.
        itemHeight = (int) ViewUtil.getScreenHeight(activity) * 76 / 568;

        // Width used to fit names in the centred layouts; for example a 1080 px wide screen gives
        // 1080 * 11 / 24 = 495 px.
        groupWidth = (int) ViewUtil.getScreenWidth(activity) * 11 / 24;
        hintTextSize = (int) ViewUtil.dpToPx(activity, 14);
        conditionTextSize = (int) ViewUtil.dpToPx(activity, 16);

        // A fresh start reads the mode from the fragment's config, defaulting to false; a
        // recreation uses the value stored by onSaveInstanceState.
        if (savedInstanceState == null) {
            if (this.config != null)
                isAddChooseStock = this.config.getBoolean("isAddChooseStock", false);

        } else {
            isAddChooseStock = savedInstanceState.getBoolean("isAddChooseStock");
        }

    }

    /**
     * Inflates the tab strip and grid; the tabs are found by id and setupGrid then wires titles,
     * listeners, layout manager and adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        textProperties = PropertyLoader.loadText(activity);
        configProperties = PropertyLoader.loadConfig(activity);
        titleTextSize = (int) ViewUtil.dpToPx(activity, 14);


        marginSize = (int) ViewUtil.dpToPx(activity, 3);


        rootView = LayoutInflater.from(activity).inflate(LayoutIds.smart_index_flag_mainlayout, container, false);
        rootView.setBackgroundColor(0xff111416);
        // The margin cast below requires tabLayout's parent to be a PercentRelativeLayout in this
        // layout.
        tabLayout = (LinearLayout) rootView.findViewById(IdRes.index_horizontal_tablayout);
        ((PercentRelativeLayout.LayoutParams) tabLayout.getLayoutParams()).setMargins(marginSize, marginSize, marginSize, 0);

        typeTab = (TextView) rootView.findViewById(IdRes.index_type);
        // Fixed content descriptions give each tab a stable label that does not depend on the
        // translated title text.
        typeTab.setContentDescription("tabType");
        chipsTab = (TextView) rootView.findViewById(IdRes.index_chips);
        chipsTab.setContentDescription("tabChips");
        techTab = (TextView) rootView.findViewById(IdRes.index_techs);
        techTab.setContentDescription("tabTech");
        financeTab = (TextView) rootView.findViewById(IdRes.index_finance);
        financeTab.setContentDescription("tabFinance");

        recyclerView = (RecyclerView) rootView.findViewById(IdRes.smart_indexflag_fram_layout);

        recyclerView.setBackgroundColor(0xff111416);
        // Adds the spacing rules from GridSpacingDecoration to every cell.
        recyclerView.addItemDecoration(new GridSpacingDecoration());
        // With no item animator, the notifyItemChanged calls made on a tap redraw the cell at once
        // instead of animating.
        recyclerView.setItemAnimator(null);
        setupGrid();
        return rootView;
    }

    /**
     * Builds a new custom action bar each time the page is shown and resets the choice count.
     */
    @Override
    public void onPageShow() {
        super.onPageShow();
        // Cleared here so a count from an earlier visit does not affect the limit check or the
        // count styling.
        alreadyChooseCount = 0;
        actionBarView = LayoutInflater.from(activity).inflate(LayoutIds.smart_choose_actionbar_layout, null);
        backButton = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_left);
        backButton.setText(textProperties.getProperty("BACK", ""));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing on the fragment back stack, a "Menu" event with Back=false is sent
                // instead of popping.
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("Back", false);
                    sendEvent("Menu", bundle);
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        });

        titleView = (DratetoTextView) actionBarView.findViewById(IdRes.actionbar_title);
        titleView.setTextSize(ViewUtil.dpToPx(activity, 20));
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(configProperties.getProperty("SMART_CHOOSE_MAIN_TITLE", "選股"));

        editButton = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_smart_edit);
        // INVISIBLE rather than GONE keeps the buttons' space, so the centred title does not move.
        editButton.setVisibility(View.INVISIBLE);
        addConditionButton = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_smart_addnewcondition);
        addConditionButton.setVisibility(View.INVISIBLE);

        // 16: display the custom view
        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(actionBarView);
    }

    /**
     * Asks for the feature groups and turns each one into a list of SmartFace for one tab; the
     * result goes to the grid through message 0.
     */
    private void requestIndexData() {
        PublishTelegram.getInstance().send(CommandFactory.create(102), new TelegramCallback() {
            @Override
            public void onFailure() {
                // A failed request only removes the progress dialog, so any faces already shown
                // stay as they were.
                host.dismissProgressDialog();
            }


            @Override
            public void onResponse(TelegramResponse telegramResponse) {
                // One entry per feature group, in the order the parser returns them; these become
                // the tabs' lists.
                ArrayList<ArrayList<SmartFace>> allTabData = new ArrayList<>();
                FeatureGroupResult result = TelegramParser.parseFeatureGroups(telegramResponse.content);
                if (result.groups != null) {
                    for (FeatureGroupResult.FeatureGroup featureGroup : result.groups) {
                        ArrayList<SmartFace> arrayList = new ArrayList<>();
                        // A group with null items still adds an empty list, so later groups keep
                        // their tab index.
                        if (featureGroup.items != null) {

                            for (FeatureGroupResult.FeatureItem list : featureGroup.items) {
                                SmartFace smartFace = new SmartFace();
                                smartFace.id = Integer.toString(list.id);
                                // Name and hint type come from SmartPrefs.faceInfoTable keyed by
                                // the ID text; an unknown ID or a missing table gives "--" and
                                // hint type "0", which setHintIcon shows as no icon.
                                if (SmartPrefs.faceInfoTable != null) {
                                    FaceInfo faceInfo = SmartPrefs.faceInfoTable.get(smartFace.id);
                                    if (faceInfo != null) {
                                        smartFace.name = faceInfo.name;
                                        smartFace.hintType = faceInfo.hintType;
                                    } else {
                                        smartFace.name = "--";
                                        smartFace.hintType = "0";
                                    }
                                } else {
                                    smartFace.name = "--";
                                    smartFace.hintType = "0";
                                }
                                // Kept as text so onBindViewHolder can compare it with "0" and
                                // print it directly.
                                smartFace.matchCount = Integer.toString(list.count);
                                arrayList.add(smartFace);
                                arrayList = SmartPrefs.sortFaces(arrayList);
                            }
                        }
                        allTabData.add(arrayList);
                    }
                }
                // Sent through uiHandler so that the adapter and faceGroups are changed on the
                // handler's thread, not the callback's.
                Message msg = new Message();
                msg.obj = allTabData;
                msg.what = 0;
                uiHandler.sendMessage(msg);
                host.dismissProgressDialog();
            }
        });
    }

    /**
     * Sets up the tab titles and the two-column grid; tabTitles must be ready before any handler
     * message that sets tab text is handled.
     */
    private void setupGrid() {
        // Tabs
        tabTitles = PropertyLoader.loadConfig(activity).getProperty("SMART_INDEX_FLAG_TITLE", "型態,籌碼,技術,財務").split(",");
        // The title list must not have more entries than tabLayout has children, or getChildAt
        // returns null and the cast text call fails.
        int size = tabTitles.length;
        for (int i = 0; i < size; i++) {
            TextView tab = (TextView) tabLayout.getChildAt(i);
            tab.setText(tabTitles[i]);
            tab.setOnClickListener(tabClickListener);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        }


        // Recycler View
        indexAdapter = new IndexGridAdapter(activity);
        // Two spans per row; the span lookup gives the hint row (view type 3) both spans so it
        // sits alone on a full-width line.
        gridLayoutManager = new GridLayoutManager(activity, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 補位序 若是加在總數 則全扛
                int type = indexAdapter.getItemViewType(position);
                if (type == 3)
                    return gridLayoutManager.getSpanCount();
                else
                    return 1;
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(indexAdapter);
        // Highlights the starting tab (index 0 unless changed); the rebind in message 1 runs only
        // if faceGroups is already loaded.
        uiHandler.sendEmptyMessage(1);
    }

    /**
     * Each resume reports the current selection to the parent with result code 1 and refreshes
     * every tab's count.
     */
    @Override
    public void onResume() {
        super.onResume();
        uiHandler.sendEmptyMessage(3);
    }

    /**
     * Stores the mode flag that onCreate restores after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isAddChooseStock", isAddChooseStock);
    }

    /**
     * Gives cells equal outer and inner gaps: a left cell gets itemSpacing on its left and half on
     * its right, a right cell the mirror, so two halves meet as one full gap between columns.
     */
    private class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private static final int UNKNOWN = 0;
        private static final int TOP = 1;
        private static final int BOTTOM_LEFT = 2;
        private static final int BOTTOM_MID_RIGHT = 3;
        private static final int BOTTOM_MID = 4;

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Needs the adapter to be attached; positions come from the adapter, so the hint and
            // filler rows are counted too.
            int itemCount = parent.getAdapter().getItemCount();
            int currentPos = parent.getChildAdapterPosition(view);
            int type = getSpanType(currentPos, itemCount);
            switch (type) {
                // Right-column cell not on the last row: half gap on the left, full gap on the
                // right, no bottom gap.
                case UNKNOWN:
                    outRect.set(itemSpacing / 2, itemSpacing,
                            itemSpacing, 0);
                    break;
                // Left-column cell not on the last row; the mirror of the case above.
                case TOP:
                    outRect.set(itemSpacing, itemSpacing,
                            itemSpacing / 2, 0);
                    break;
                // The full-width hint row only gets half a gap above it and nothing at the sides.
                case BOTTOM_MID:
                    outRect.set(0, itemSpacing / 2,
                            0, 0);
                    break;
                // Right cell on the last row: like the right-column case but with a bottom gap.
                case BOTTOM_LEFT:
                    outRect.set(itemSpacing / 2, itemSpacing,
                            itemSpacing, itemSpacing);
                    break;
                // Left cell on the last row: like the left-column case but with a bottom gap.
                case BOTTOM_MID_RIGHT:
                    outRect.set(itemSpacing, itemSpacing,
                            itemSpacing / 2, itemSpacing);
            }

        }

        /**
         * The hint row sits at itemCount - 3 in selection mode and at itemCount - 1 otherwise. For
         * example 4 faces in selection mode give 7 items: position 4 is BOTTOM_MID, 6 is
         * BOTTOM_MID_RIGHT, 0 and 2 are TOP, and 1, 3 and 5 are UNKNOWN.
         */
        private int getSpanType(int currentPos, int itemCount) {
            if (isAddChooseStock) {
                if (currentPos == itemCount - 3)
                    return BOTTOM_MID;
            } else {
                if (currentPos == itemCount - 1) {
                    return BOTTOM_MID;
                }
            }

            // The column is chosen by position parity alone, even meaning the left column.
            if (currentPos % 2 == 0) {
                //左列
                if (currentPos == itemCount - 1 || currentPos == itemCount - 2)
                    return BOTTOM_MID_RIGHT;
                else
                    return TOP;
            } else {
                //右列
                if (currentPos == itemCount - 1)
                    return BOTTOM_LEFT;
                else
                    return UNKNOWN;
            }
        }
    }


    /**
     * Shows the selected tab's faces, then one hint row, then in selection mode two filler rows;
     * all data reads go through groups.get(selectedTab).
     */
    private class IndexGridAdapter extends RecyclerView.Adapter<IndexGridHolder> {
        /**
         * The context
         */
        private Context context;
        /**
         * The groups
         */
        private ArrayList<ArrayList<SmartFace>> groups;

        /**
         * Instantiates a new Index grid adapter.
         *
         * @param context the context
         */
        public IndexGridAdapter(Context context) {
            this.context = context;
        }

        /**
         * Falls back to the grey 0xffa3aeb2 when the ID is null, the info table is missing or the
         * ID is not in it; otherwise the FaceInfo's colour goes through SmartPrefs.getColor.
         */
        private int getConditionColor(String itemID) {
            int colorID = 0xffa3aeb2;
            if (itemID != null && SmartPrefs.faceInfoTable != null) {
                FaceInfo faceInfo = SmartPrefs.faceInfoTable.get(itemID);
                if (faceInfo != null) {
                    colorID = SmartPrefs.getColor(faceInfo.color);

                }
            }
            return colorID;
        }


        /**
         * Hint types 1 to 4 each show their own drawable (latest, hot, experience, paid); any
         * other value or null hides the icon.
         */
        private void setHintIcon(SmartFace smartFace, IndexGridHolder holder) {
            holder.targetImg.setVisibility(View.INVISIBLE);
            String type = smartFace.hintType;
            if (null != type) {
                // hintType must be numeric text when not null, since Integer.valueOf throws
                // NumberFormatException otherwise.
                int sf = Integer.valueOf(type);
                if (sf == 1) {
                    holder.targetImg.setVisibility(View.VISIBLE);
                    holder.targetImg.setImageDrawable(getActivity().getResources().getDrawable(DrawableRes.icon_latest));
                } else if (sf == 2) {
                    holder.targetImg.setVisibility(View.VISIBLE);
                    holder.targetImg.setImageDrawable(getActivity().getResources().getDrawable(DrawableRes.icon_hot));
                } else if (sf == 4) {
                    holder.targetImg.setVisibility(View.VISIBLE);
                    holder.targetImg.setImageDrawable(getActivity().getResources().getDrawable(DrawableRes.icon_paid));
                } else if (sf == 3) {
                    holder.targetImg.setVisibility(View.VISIBLE);
                    holder.targetImg.setImageDrawable(getActivity().getResources().getDrawable(DrawableRes.icon_experience));
                } else {
                    holder.targetImg.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.targetImg.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Binds by view type: type 2 is a face cell, 3 is the hint row, and any other type is an
         * invisible filler.
         */
        @Override
        public void onBindViewHolder(final IndexGridHolder holder, final int position) {
            final int type = getItemViewType(position);
            if (type == 2) {
                holder.rootView.setVisibility(View.VISIBLE);
                holder.hintRoot.setVisibility(View.GONE);
                // With no groups, a face cell is made visible but not filled in.
                if (groups != null && groups.size() > 0) {
                    setHintIcon(groups.get(selectedTab).get(position), holder);
                    // Once a count came in, the match count is shown with the "餘" prefix; a count
                    // of "0" is drawn all in grey, any other count in the highlight colours.
                    if (alreadyChooseCount > 0) {
                        holder.remainderText.setVisibility(View.VISIBLE);
                        if (groups.get(selectedTab).get(position).matchCount != null && groups.get(selectedTab).get(position).matchCount.equals("0")) {
                            ViewUtil.fitText(holder.remainderText, "餘", itemHeight / 2, hintTextSize, 0xffa3aeb2);

                            ViewUtil.fitText(holder.conditionCount, groups.get(selectedTab).get(position).matchCount == null ? "" : groups.get(selectedTab).get(position).matchCount, itemHeight / 2, hintTextSize, 0xffa3aeb2);

                            ViewUtil.fitText(holder.messageText, "檔符合", itemHeight / 2, hintTextSize, 0xffa3aeb2);

                        } else {
                            ViewUtil.fitText(holder.remainderText, "餘", itemHeight / 2, hintTextSize, 0xff0c7fbc);

                            ViewUtil.fitText(holder.conditionCount, groups.get(selectedTab).get(position).matchCount == null ? "" : groups.get(selectedTab).get(position).matchCount, itemHeight / 2, hintTextSize, 0xffffffff);

                            ViewUtil.fitText(holder.messageText, "檔符合", itemHeight / 2, hintTextSize, 0xff0c7fbc);
                        }

                    } else {
                        holder.remainderText.setVisibility(View.GONE);
                        ViewUtil.fitText(holder.conditionCount, groups.get(selectedTab).get(position).matchCount == null ? "" : groups.get(selectedTab).get(position).matchCount, itemHeight / 2, hintTextSize, 0xffa3aeb2);
                        ViewUtil.fitText(holder.messageText, "檔符合", itemHeight / 2, hintTextSize, 0xffa3aeb2);
                    }
                    // In selection mode the look follows the face's state: the blocked ID,
                    // unchecked with its match count, or checked with the tick image and no count.
                    if (isAddChooseStock) {
                        if (indexAdapter.groups == null || position < 0) {
                            holder.rootView.setBackgroundColor(0xff282d30);
                            holder.conditionGroup.setBackgroundColor(0xff111416);
                            holder.conformCountGroup.setVisibility(View.VISIBLE);
                            holder.chooseImg.setVisibility(View.GONE);
                            holder.groupName.setGravity(Gravity.BOTTOM | Gravity.CENTER);
                            ViewUtil.fitText(holder.groupName, groups.get(selectedTab).get(position).name == null ? "" :
                                    groups.get(selectedTab).get(position).name, itemHeight / 2, hintTextSize, getConditionColor(groups.get(selectedTab).get(position).id));


                        } else if (indexAdapter.groups.get(selectedTab).get(position).id.equals(matchCanNotClick)) {//match 撞id 不可點

                            // The face whose ID equals matchCanNotClick gets its own background
                            // and no count; onClick ignores taps on it.
                            holder.rootView.setBackgroundColor(0xffe1e1e1);
                            holder.conditionGroup.setBackgroundColor(0xff1a2125);
                            holder.conformCountGroup.setVisibility(View.GONE);
                            holder.chooseImg.setVisibility(View.GONE);
                            holder.groupName.setGravity(Gravity.CENTER);

                            ViewUtil.fitTextInWidth(holder.groupName, groups.get(selectedTab).get(position).name == null ? "" :
                                    groups.get(selectedTab).get(position).name, groupWidth, conditionTextSize, getConditionColor(groups.get(selectedTab).get(position).id));


                        } else if (indexAdapter.groups.get(selectedTab).get(position).checked == 0) {//沒選
                            // An unchecked face shows its name at the bottom above the match-count
                            // block.
                            holder.rootView.setBackgroundColor(0xff282d30);
                            holder.conditionGroup.setBackgroundColor(0xff111416);
                            holder.conformCountGroup.setVisibility(View.VISIBLE);
                            holder.chooseImg.setVisibility(View.GONE);
                            holder.groupName.setGravity(Gravity.BOTTOM | Gravity.CENTER);
                            ViewUtil.fitText(holder.groupName, groups.get(selectedTab).get(position).name == null ? "" :
                                    groups.get(selectedTab).get(position).name, itemHeight / 2, hintTextSize, getConditionColor(groups.get(selectedTab).get(position).id));


                        } else {//已選

                            // A checked face drops the count block, shows chooseImg and centres
                            // its name fitted to groupWidth.
                            holder.rootView.setBackgroundColor(0xff0c8bcf);
                            holder.conditionGroup.setBackgroundColor(0xff111416);
                            holder.conformCountGroup.setVisibility(View.GONE);
                            holder.chooseImg.setVisibility(View.VISIBLE);
                            holder.groupName.setGravity(Gravity.CENTER);
                            ViewUtil.fitTextInWidth(holder.groupName, groups.get(selectedTab).get(position).name == null ? "" :
                                    groups.get(selectedTab).get(position).name, groupWidth, conditionTextSize, getConditionColor(groups.get(selectedTab).get(position).id));


                        }
                    } else {
                        // Outside selection mode only the name and colour are set; the tap opens
                        // the edit page instead of toggling.
                        holder.groupName.setGravity(Gravity.BOTTOM | Gravity.CENTER);
                        ViewUtil.fitText(holder.groupName, groups.get(selectedTab).get(position).name == null ? "" :
                                groups.get(selectedTab).get(position).name, itemHeight / 2, hintTextSize, getConditionColor(groups.get(selectedTab).get(position).id));
                    }

                }

            } else if (type == 3) {
                // The hint row is 28 dp tall and shows only hintRoot; both condition groups are
                // hidden.
                holder.conditionGroup.setVisibility(View.GONE);
                holder.conformCountGroup.setVisibility(View.GONE);
                holder.rootView.setVisibility(View.VISIBLE);
                holder.rootView.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 28);
                holder.rootView.setBackgroundColor(0xff111416);
                holder.hintRoot.setVisibility(View.VISIBLE);
            } else {
                // Filler rows stay INVISIBLE so they take up space without being seen.
                holder.rootView.setVisibility(View.INVISIBLE);
                // The filler height is 9% of the screen height; for example a 1920 px screen gives
                // 172 px.
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ViewUtil.getScreenHeight(activity) * 9 / 100);
                holder.rootView.setLayoutParams(layoutParams);
            }
            // Labels each cell by adapter position, for example "SmartGridIndex3", whatever its
            // view type.
            if (holder.itemView != null) {
                holder.itemView.setContentDescription("SmartGridIndex" + position);
            }
        }

        /**
         * Every view type uses the same layout at height itemHeight; onBindViewHolder then changes
         * height and visibility per type.
         */
        @Override
        public IndexGridHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            @LayoutRes int layoutID = LayoutIds.indexflag_grid_adapterholder_view;
            View itemView = LayoutInflater.from(activity).inflate(layoutID, parent, false);

            ((RecyclerView.LayoutParams) itemView.getLayoutParams()).height = itemHeight;

            IndexGridHolder holder = new IndexGridHolder(context, itemView);
            return holder;
        }

        /**
         * Stores the given list object itself, so changes made in place to faceGroups later are
         * seen by the adapter; null clears it.
         */
        public void setData(ArrayList<ArrayList<SmartFace>> resultList) {
            if (resultList != null) {
                this.groups = resultList;
            } else {
                groups = null;
            }
        }

        /**
         * Face count plus 3 in selection mode, plus 1 otherwise, and 0 without data; for example 5
         * faces give 8 rows (5 faces, hint, 2 fillers) or 6 rows.
         */
        @Override
        public int getItemCount() {
            if (isAddChooseStock) {
                if (groups != null && groups.size() > 0 && groups.get(selectedTab) != null)
                    return groups.get(selectedTab).size() + 3;
                else
                    return 0;
            } else {
                if (groups != null && groups.size() > 0 && groups.get(selectedTab) != null)
                    return groups.get(selectedTab).size() + 1;
                else
                    return 0;
            }
        }

        /**
         * Position equal to the face count is the hint row (3), anything past it a filler (1), the
         * rest faces (2); for example with 5 faces, 5 is 3 and 6 and 7 are 1.
         */
        @Override
        public int getItemViewType(int position) {
            if (groups != null && groups.size() > 0) {
                if (position == groups.get(selectedTab).size())
                    return 3;
                else if (position > groups.get(selectedTab).size())
                    return 1;
            }
            return 2;
        }
    }

    /**
     * Holds the views of one grid cell and handles its taps; the whole item view is the click
     * target.
     */
    public class IndexGridHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Root view
         */
        private View rootView;
        private RelativeLayout conditionGroup;
        private RelativeLayout conformCountGroup;
        private TextView groupName;
        private ImageView chooseImg;
        /**
         * Condition number
         */
        private TextView conditionCount, remainderText, messageText;
        /**
         * conformCount layout center line
         */
        private View centerLine;

        private LinearLayout hintRoot;

        private DratetoTextView hintTitle, hintMessage;

        private ImageView targetImg;

        /**
         * Instantiates a new Index grid holder.
         *
         * @param context the context
         * @param view    the view
         */
        public IndexGridHolder(Context context, View view) {
            super(view);
            // The item view routes its own clicks to onClick below.
            view.setOnClickListener(this);

            rootView = view;

            conditionGroup = (RelativeLayout) view.findViewById(IdRes.indexflag_condition_group);
            conditionGroup.setBackgroundColor(0xff111416);
            conditionGroup.setVisibility(View.VISIBLE);


            conformCountGroup = (RelativeLayout) view.findViewById(IdRes.indexflag_conform_condition_count);
            conformCountGroup.setBackgroundColor(0xff111416);
            conformCountGroup.setVisibility(View.VISIBLE);


            groupName = (TextView) view.findViewById(IdRes.choose_group_name);

            chooseImg = (ImageView) view.findViewById(IdRes.click_choose_img);
            chooseImg.setVisibility(View.GONE);
            // The tick image is forced to 15 dp square whatever the layout sets.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) chooseImg.getLayoutParams();
            params.height = (int) ViewUtil.dpToPx(activity, 15);
            params.width = (int) ViewUtil.dpToPx(activity, 15);
            chooseImg.setLayoutParams(params);


            conditionCount = (TextView) view.findViewById(IdRes.choose_group_condition_count);


            remainderText = (TextView) view.findViewById(IdRes.choose_group_remainder);

            messageText = (TextView) view.findViewById(IdRes.choose_group_message);


            centerLine = view.findViewById(IdRes.center_line);
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) centerLine.getLayoutParams();
            params2.width = (int) ViewUtil.dpToPx(activity, 15);
            centerLine.setLayoutParams(params2);

            hintRoot = (LinearLayout) view.findViewById(IdRes.hint_root);
            // Both hint lines take their text from the text properties and are set once here, as
            // they never change per row.
            hintTitle = (DratetoTextView) view.findViewById(IdRes.version_code);
            hintTitle.setTextSize(ViewUtil.dpToPx(activity, 12));
            hintTitle.setText(getTextProperties(activity).getProperty("SMART_CHOOSE_HINT"));
            hintTitle.setGravity(Gravity.CENTER);
            hintTitle.setTextColor(0xff7f878b);

            hintMessage = (DratetoTextView) view.findViewById(IdRes.hint_message);
            hintMessage.setTextSize(ViewUtil.dpToPx(activity, 12));
            hintMessage.setText(getTextProperties(activity).getProperty("SMART_CHOOSE_HINT_1"));
            hintMessage.setGravity(Gravity.CENTER);
            hintMessage.setTextColor(0xff7f878b);

            targetImg = (ImageView) view.findViewById(IdRes.target_img);
            // The hint-type icon is made 30 dp square.
            targetImg.getLayoutParams().width = targetImg.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 30);
        }

        /**
         * A tap either toggles the face (selection mode) or opens the edit page for it.
         */
        @Override
        public void onClick(View v) {
            // Returns early when getAdapterPosition() is not below the selected tab's face count, so the hint and
            // filler rows never reach the face lookups.
            if (getAdapterPosition() >= indexAdapter.groups.get(selectedTab).size()) {
                return;
            }
            // Taps on the face whose ID is matchCanNotClick do nothing.
            if (isAddChooseStock) {// 是否選股中

                if (indexAdapter.groups.get(selectedTab).get(getAdapterPosition()).id.equals(matchCanNotClick)) {
                    return;
                }


                if (indexAdapter.groups.get(selectedTab).get(getAdapterPosition()).checked == 0) {//沒選
                    // With 10 or more conditions already chosen, only a limit alert is shown and
                    // the face stays unchecked.
                    if (alreadyChooseCount >= 10) {
                        DialogHelper.createAlertDialog(activity, PropertyLoader.loadText(activity).getProperty("SMART_LIMIT_OF_CONDITION_COUNT", "選擇條件數已達上限"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    } else {
                        // The progress dialog is shown before checking; the cell is redrawn and
                        // message 2 reports the new selection to the parent.
                        host.showProgressDialog();
                        indexAdapter.groups.get(selectedTab).get(getAdapterPosition()).checked = 1;
                        indexAdapter.notifyItemChanged(getAdapterPosition());
                        uiHandler.sendEmptyMessage(2);
                    }
                } else {//選了
                    // Unchecking needs no limit check and reports through the same message 2.
                    host.showProgressDialog();
                    indexAdapter.groups.get(selectedTab).get(getAdapterPosition()).checked = 0;
                    indexAdapter.notifyItemChanged(getAdapterPosition());
                    uiHandler.sendEmptyMessage(2);
                }

            } else {

                // Opens the edit page with the whole tab list and the tapped position; faceGroups
                // is the same list object the adapter shows here.
                Bundle indexFragmentBundle = new Bundle();
                ArrayList<SmartFace> smartFacesBook = new ArrayList<>();
                indexFragmentBundle.putParcelableArrayList("SmartEditConditionList", faceGroups.get(selectedTab));//選股策略
                indexFragmentBundle.putInt("SmartEditPosition", getAdapterPosition());
                indexFragmentBundle.putBoolean("SMART_SAVED_GROUP_BOL", false);
                indexFragmentBundle.putBoolean("SMART_OTHER_PAGE_ENTER", true);
                indexFragmentBundle.putBoolean("SMART_FROM_INDEX_ENTER", true);
                indexFragmentBundle.putBoolean("SMART_IS_SHOW_TOOLBAR", true);
                dispatchEventToTab("EventManager", "SmartGroupChangeFram", indexFragmentBundle, false, 0, null);

            }
        }
    }
}
