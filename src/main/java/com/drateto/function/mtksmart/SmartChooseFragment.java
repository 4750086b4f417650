/*
 * Shows the user's custom stock-screening groups, read from preferences, as a one-column list with
 * a stock count for each group and a trailing hint row. loadGroups parses the stored
 * "name:ids@..." string into groupData and sendIdBuilder, and sets groupCount, which also drives
 * the empty-view switch and the add-button cap. refreshFaces turns sendIdBuilder into int arrays
 * and sends one count request. Its callback builds SmartFace rows and posts them as message 0, and
 * the handler then gives that list to the adapter. In this file refreshFaces is only called from
 * onActivityResult with result code 100. onPageShow installs a custom action bar with back, add
 * and edit buttons.
 */
package com.drateto.function.mtksmart;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.SmartRequestBuilder;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.function.BaseFragment;
import com.drateto.function.DimenIds;
import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.telegram.parser.TelegramParser;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.FaceInfo;
import com.drateto.variable.object.SmartCountResult;
import com.drateto.variable.object.SmartFace;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.dialog.DialogHelper;

import java.util.ArrayList;

public class SmartChooseFragment extends BaseFragment {
    private static String TAG = SmartChooseFragment.class.getSimpleName();
    /**
     * Gates every Log.d call in this class; with false nothing is logged.
     */
    private static boolean DEBUG = false;
    private View rootView;
    private View actionBarLayout;
    private RelativeLayout emptyLayout;
    private TextView emptyText;
    private DratetoActionBarButton leftButton;
    private DratetoTextView titleView;
    private ImageView addConditionButton;
    private DratetoActionBarButton editButton;
    private RecyclerView recyclerView;
    private SmartFaceAdapter adapter;
    /**
     * Screen width from onCreate; the row holder sizes its count labels as fractions of it.
     */
    private int columnWidth;
    private int spacing;
    /**
     * Fixed row height, 118/568 of the screen height; for a 1136 px screen that is 236 px.
     */
    private int itemHeight;
    private int screenHeight;
    private int actionBarHeight;
    private int countTextSize;
    private int titleTextSize;
    private int contentTextSize;
    /**
     * Number of groups parsed by the last loadGroups; stays 0 when the preference key is absent or
     * its value is empty.
     */
    private int groupCount = 0;
    /**
     * One entry per group, the ":"-split of that group: [0] is the name and [1] the
     * comma-separated condition ids.
     */
    private ArrayList<String[]> groupData;
    /**
     * The condition-id lists of all groups in stored order, each followed by ";", for example
     * "1,2;3;".
     */
    private StringBuilder sendIdBuilder;
    /**
     * Latest list delivered by message 0, shared with the adapter and passed in edit and click
     * events.
     */
    private ArrayList<SmartFace> faces;
    /**
     * The network callback only builds a new list; message 0 then makes it faces, hands it to the
     * adapter and refreshes it on the thread that created this handler.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Only refreshFaces posts message 0, always with an ArrayList<SmartFace>, so
                    // this cast holds for what this class sends.
                    faces = (ArrayList<SmartFace>) msg.obj;
                    if (adapter != null) {
                        adapter.setFaces(faces);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    // Returning false for any other what value lets the Handler's own
                    // handleMessage see the message.
                    return false;
            }
            return true;
        }
    });

    /**
     * 載入分組條件編號
     */
    private void loadGroups() {
        PreferenceStore preferenceStore = new PreferenceStore(activity);
        preferenceStore.open();
        if (preferenceStore.contains(SmartPrefs.groupDataKey)) {
            // Stored as "name:ids@name:ids@..."
            String grous = preferenceStore.getString(SmartPrefs.groupDataKey, "");
            // Dropping one trailing separator turns "A:1,2@B:3@" into "A:1,2@B:3", and turns a
            // lone "@" into "", which the empty check below counts as zero groups.
            if (grous.endsWith("@")) {
                grous = grous.substring(0, grous.length() - 1);
            }
            if (DEBUG) {
                Log.d(TAG, "$$$$   " + grous);
            }
            if (grous == null) {
                groupCount = 0;
            } else if (grous.equals("")) {
                groupCount = 0;
            } else {
                // Worked example: "A:1,2@B:3" gives two groups, sendIdBuilder "1,2;3;" and
                // groupData [["A","1,2"],["B","3"]].
                String[] groups = grous.split("@");
                groupCount = groups.length;
                sendIdBuilder = new StringBuilder();
                // The old list is emptied before being replaced; refreshFaces works on its own
                // copy, so a request already in flight keeps its rows.
                if (groupData != null) {
                    groupData.clear();
                }
                groupData = new ArrayList<>();
                for (int i = 0; i < groups.length; i++) {
                    // Each group must have text after ":"; "A" or "A:" splits to one element and
                    // item[1] throws ArrayIndexOutOfBoundsException.
                    String[] item = groups[i].split(":");
                    sendIdBuilder.append(item[1]).append(";");
                    groupData.add(item);
                }
                if (DEBUG) {
                    Log.d(TAG, " groupDataString = " + grous.toString());
                    Log.d(TAG, " groupCount = " + groupCount);
                    Log.d(TAG, " sendIDString = " + sendIdBuilder.toString());
                }
            }
            // The count is written back only when the key exists; with no key nothing is stored
            // and groupCount is just reset.
            preferenceStore.putInt(SmartPrefs.groupCountKey, groupCount);
        } else {
            groupCount = 0;
        }
    }

    /**
     * refresh Screen
     */
    private void refreshFaces() {
        // With no groups the list is emptied in place when it exists; when the adapter holds the
        // same object, its rows are emptied too.
        if (groupCount <= 0 || sendIdBuilder == null) {
            if (faces != null) {
                faces.clear();
            } else {
                faces = new ArrayList<>();
            }
        } else {
            // "1,2;3;" splits to ["1,2","3"] because split drops the trailing empty piece, giving
            // int arrays {1,2} and {3}.
            String[] match = sendIdBuilder.toString().split(";");
            final ArrayList<int[]> idsList = new ArrayList<>();
            for (String aMatch : match) {
                String[] id = aMatch.split(",");
                int[] intId = new int[id.length];
                for (int b = 0; b < id.length; b++) {
                    // Empty pieces stay 0, so "1,,3" becomes {1,0,3}; a non-numeric piece throws
                    // NumberFormatException.
                    if (id[b].length() > 0) {
                        intId[b] = Integer.parseInt(id[b]);
                    }
                }
                idsList.add(intId);
            }
            // Copied so the callback pairs each count with the group rows as they were when the
            // request was sent.
            final ArrayList<String[]> groupRows = new ArrayList<>(groupData);
            PublishTelegram.getInstance().send(SmartRequestBuilder.buildGroupCountRequest(idsList), new TelegramCallback() {
                @Override
                public void onResponse(TelegramResponse res) {
                    // Counts are read by the same index as idsList, so counts must hold at least
                    // as many entries as there are groups; a null counts array posts an empty
                    // list.
                    SmartCountResult response = TelegramParser.parseSmartCount(res.content);
                    ArrayList<SmartFace> result = new ArrayList<>();
                    if (response.counts != null) {
                        for (int b = 0; b < idsList.size(); b++) {
                            SmartFace item = new SmartFace();
                            String[] data = groupRows.get(b);
                            item.index = b;
                            item.name = data[0];
                            item.conditionIds = data[1];
                            item.stockCount = Integer.toString(response.counts[b]);
                            result.add(item);
                        }
                    }
                    // The list is handed over through the handler, so faces and the adapter are
                    // changed only on the handler's thread.
                    handler.obtainMessage(0, result).sendToTarget();
                }

                @Override
                public void onError() {

                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only result code 100 reloads the groups and triggers a new count request.
        if (resultCode == 100) {
            loadGroups();
            // The views exist only after onCreateView; emptyLayout and recyclerView are set there
            // together, so checking one covers both.
            if (recyclerView != null) {
                emptyLayout.setVisibility(groupCount == 0 ? View.VISIBLE : View.GONE);
                recyclerView.setVisibility(groupCount == 0 ? View.GONE : View.VISIBLE);
            }
            refreshFaces();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBarHeight = ViewUtil.dipToPixel(activity, 48);
        screenHeight = ViewUtil.getDisplayHeight(activity);
        ViewUtil.getScreenHeight(activity);
        activity.getResources().getDimensionPixelSize(DimenIds.actionbar_height);
        activity.getResources().getDimensionPixelSize(DimenIds.toolbar_height);
        // Base inset for GroupSpacingDecoration; rows use the full amount on their outer edges and
        // half of it between rows.
        spacing = (int) ViewUtil.scaleSize(activity, 6);
        // The cast applies to the screen height before the integer multiply and divide, so the
        // result is truncated: 1000 px gives 207.
        itemHeight = (int) ViewUtil.getScreenHeight(activity) * 118 / 568;
        columnWidth = (int) ViewUtil.getScreenWidth(activity);
        countTextSize = (int) ViewUtil.scaleSize(activity, 24);
        titleTextSize = (int) ViewUtil.scaleSize(activity, 16);
        contentTextSize = (int) ViewUtil.scaleSize(activity, 12);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Loaded here because onPageShow and the empty text read these properties later.
        textProperties = PropertyLoader.getMessageProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);
        // Groups must be parsed before the empty-view switch at the end of this method.
        loadGroups();
        rootView = LayoutInflater.from(activity).inflate(LayoutIds.smartcustom_frame_layout, container, false);
        emptyLayout = (RelativeLayout) rootView.findViewById(IdRes.empty_layout);
        emptyText = (TextView) rootView.findViewById(IdRes.empty_custom_txtone);
        // The two message lines are joined with a newline and fitted to the screen width, starting
        // from an 18-unit scaled size.
        ViewUtil.setFitText(emptyText, textProperties.getProperty("SMART_EMPTY_CUSTOM_ONE", "點選右上角的「+」") + "\n" + textProperties.getProperty("SMART_EMPTY_CUSTOM_TWO", "為自己量身訂做一組選股策略吧!"),
                (int) ViewUtil.getScreenWidth(activity), (int) ViewUtil.scaleSize(activity, 18), -8287603);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) emptyText.getLayoutParams();
        // Top margin is 41/568 of the screen height, 82 px on a 1136 px screen.
        layoutParams.topMargin = (int) ViewUtil.getScreenHeight(activity) * 41 / 568;
        emptyText.setLayoutParams(layoutParams);
        recyclerView = (RecyclerView) rootView.findViewById(IdRes.smart_custom_fram_layout);
        recyclerView.setBackgroundColor(-15723497);
        // A grid with span 1, so each group takes a full-width row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 1);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new SmartFaceAdapter(activity);
        // Works together with getItemId, which returns the position as the id.
        adapter.setHasStableIds(true);
        recyclerView.addItemDecoration(new GroupSpacingDecoration());
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        // Zero groups shows the empty message instead of the list.
        if (groupCount == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    @Override
    public void onPageShow() {
        super.onPageShow();
        // A fresh action bar layout and fresh listeners are built each time the page is shown.
        actionBarLayout = LayoutInflater.from(activity).inflate(LayoutIds.smart_choose_actionbar_layout, null);
        // Back
        leftButton = (DratetoActionBarButton) actionBarLayout.findViewById(IdRes.actionbar_left);
        leftButton.setText(textProperties.getProperty("BACK", ""));
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing on the back stack, back sends a "Menu" event with Back false
                // instead of popping.
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    Bundle arg = new Bundle();
                    arg.putBoolean("Back", false);
                    SmartChooseFragment.this.sendEvent("Menu", arg);
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        });
        // Title
        titleView = (DratetoTextView) actionBarLayout.findViewById(IdRes.actionbar_title);
        titleView.setTextSize(ViewUtil.scaleSize(activity, 20));
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(configProperties.getProperty("SMART_CHOOSE_MAIN_TITLE", "選股"));

        addConditionButton = (ImageView) actionBarLayout.findViewById(IdRes.actionbar_smart_addnewcondition_home);
        addConditionButton.setBackgroundResource(DrawableRes.b_btn_splus_mid_n);
        // PercentRelativeLayout.LayoutParams is a RelativeLayout.LayoutParams, so the plus icon is
        // resized as a 20-unit scaled square.
        RelativeLayout.LayoutParams plusProperties = (PercentRelativeLayout.LayoutParams) addConditionButton.getLayoutParams();
        plusProperties.height = (int) ViewUtil.scaleSize(activity, 20);
        plusProperties.width = (int) ViewUtil.scaleSize(activity, 20);
        addConditionButton.setLayoutParams(plusProperties);
        addConditionButton.setVisibility(View.VISIBLE);
        // The text add button is hidden; the plus image above takes its place.
        DratetoActionBarButton addButton = (DratetoActionBarButton) actionBarLayout.findViewById(IdRes.actionbar_smart_addnewcondition);
        addButton.setVisibility(View.GONE);
        addConditionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // New groups are capped at 10, counted from the groups last loaded.
                if (groupCount >= 10) {
                    DialogHelper.createAlertDialog(activity, PropertyLoader.getMessageProperties(activity).getProperty("SMART_LIMIT_OF_GROUP_COUNT", "自訂已達上限組數10組"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                } else {
                    Bundle bundle = new Bundle();
                    // The flag tells SmartAddChooseFragment to open in add mode.
                    bundle.putBoolean(SmartAddChooseFragment.actionIsAdd, true);
                    dispatchEventToTab("EventManager", "SmartChooseAdd", bundle, false, 0, null);
                }
            }
        });
        // Edit
        editButton = (DratetoActionBarButton) actionBarLayout.findViewById(IdRes.actionbar_smart_edit);
        editButton.setBackgroundResource(DrawableRes.btn_edit);
        editButton.setVisibility(View.VISIBLE);

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuilder allIds = new StringBuilder();
                if (faces != null) {
                    for (int i = 0; i < faces.size(); i++) {
                        allIds.append(faces.get(i).name).append(",");
                    }
                }
                Bundle argData = new Bundle();
                // The edit screen receives the current faces list, which is null until the first
                // count response arrives.
                argData.putParcelableArrayList("EditAllData", faces);
                dispatchEventToTab("EventManager", "SmartChooseEdit", argData, false, 0, null);
            }
        });
        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(actionBarLayout);
    }

    /**
     * Holds one row's views. Its label widths are fractions of columnWidth: on a 1080 px screen
     * the count gets 162 px and each unit label 108 px.
     */
    private class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View rootView;
        private TextView titleView;
        private TextView contentView;
        private TextView countView;
        private TextView totalCountView;
        private TextView stockCountView;
        private View dividerView;
        private LinearLayout hintRoot;
        private RelativeLayout titleRoot;
        private LinearLayout contentRoot;
        private DratetoTextView hintTextView;
        private DratetoTextView hintMessageView;

        public GroupViewHolder(Context context, View view) {
            super(view);
            rootView = view;
            // A tap anywhere on the row opens editing for that group through onClick.
            rootView.setOnClickListener(this);
            titleView = (TextView) rootView.findViewById(IdRes.self_choose_each_title);
            contentView = (TextView) rootView.findViewById(IdRes.self_choose_content);
            dividerView = rootView.findViewById(IdRes.divide_line);
            countView = (TextView) rootView.findViewById(IdRes.choose_self_stocks_count);
            totalCountView = (TextView) rootView.findViewById(IdRes.count_total_txt);
            stockCountView = (TextView) rootView.findViewById(IdRes.count_stocks_txt);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) countView.getLayoutParams();
            layoutParams.width = columnWidth * 15 / 100;
            countView.setLayoutParams(layoutParams);

            layoutParams = (RelativeLayout.LayoutParams) totalCountView.getLayoutParams();
            layoutParams.width = columnWidth / 10;
            totalCountView.setLayoutParams(layoutParams);

            layoutParams = (RelativeLayout.LayoutParams) stockCountView.getLayoutParams();
            layoutParams.width = columnWidth / 10;
            stockCountView.setLayoutParams(layoutParams);

            titleRoot = (RelativeLayout) rootView.findViewById(IdRes.title_root);
            contentRoot = (LinearLayout) rootView.findViewById(IdRes.content_root);
            rootView.setBackgroundColor(-13880779);
            titleView.setTextColor(-1184018);
            contentView.setTextColor(-6050126);
            dividerView.setBackgroundColor(-11380645);
            countView.setTextColor(-18944);
            totalCountView.setTextColor(-1184018);
            stockCountView.setTextColor(-1184018);

            // Every row carries the hint views; onBindViewHolder shows either the hint or the
            // group content, depending on the view type.
            hintRoot = (LinearLayout) view.findViewById(IdRes.hint_root);
            hintTextView = (DratetoTextView) rootView.findViewById(IdRes.version_code);
            hintTextView.setTextSize(ViewUtil.scaleSize(activity, 12));
            hintTextView.setText(getTextProperties(activity).getProperty("SMART_CHOOSE_HINT"));
            hintTextView.setGravity(Gravity.CENTER);
            hintTextView.setTextColor(-8419445);

            hintMessageView = (DratetoTextView) rootView.findViewById(IdRes.hint_message);
            hintMessageView.setTextSize(ViewUtil.scaleSize(activity, 12));
            hintMessageView.setText(getTextProperties(activity).getProperty("SMART_CHOOSE_HINT_1"));
            hintMessageView.setGravity(Gravity.CENTER);
            hintMessageView.setTextColor(-8419445);
        }

        @Override
        public void onClick(View v) {
            // Returns when faces is null or getAdapterPosition() is not below faces.size(), so no index outside the
            // list goes into the event bundle.
            if (faces == null || getAdapterPosition() >= faces.size()) {
                return;
            }
            Bundle arg = new Bundle();
            // The whole list is sent along with the tapped position, so the receiver can page
            // through all groups.
            arg.putParcelableArrayList("SmartEditConditionList", faces);
            arg.putInt("SmartEditPosition", getAdapterPosition());
            arg.putBoolean("SMART_SAVED_GROUP_BOL", true);
            arg.putBoolean("SMART_IS_SHOW_TOOLBAR", true);
            dispatchEventToTab("EventManager", "SmartGroupChangeFram", arg, false, 0, null);
        }
    }

    /**
     * Type 2 rows show a group and the type 3 row shows the hint; the row count is the group count
     * plus one.
     */
    private class SmartFaceAdapter extends RecyclerView.Adapter<GroupViewHolder> {
        private Context context;
        /**
         * This field shadows the fragment's faces, so every adapter method reads only the list
         * passed to setFaces.
         */
        private ArrayList<SmartFace> faces;

        public SmartFaceAdapter(Context context) {
            this.context = context;
        }

        @Override
        public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with the parent gives RecyclerView.LayoutParams, whose height is then
            // fixed to itemHeight.
            View view = LayoutInflater.from(activity).inflate(LayoutIds.choose_gird_adapterholder_view, parent, false);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            lp.height = itemHeight;
            GroupViewHolder holder = new GroupViewHolder(context, view);
            view.setBackgroundColor(-13880779);
            return holder;
        }


        @Override
        public void onBindViewHolder(GroupViewHolder holder, int position) {
            // With faces null or empty, getItemCount is 1 and position 0 is type 2, so the row
            // gets only the 共/檔 labels and no group data.
            if (getItemViewType(position) == 2) {
                if (faces != null && position < faces.size() && faces.get(position) != null) {
                    holder.hintRoot.setVisibility(View.GONE);
                    ViewUtil.setScaledText(holder.titleView, faces.get(position).name, itemHeight * 4 / 10, titleTextSize, -1184018);
                    holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextSize);
                    StringBuilder builder = new StringBuilder();
                    // Ids missing from SmartPrefs.conditionMap are skipped; the remaining titles
                    // are joined with "、".
                    String[] conditionIds = faces.get(position).conditionIds.split(",");
                    for (int i = 0; i < conditionIds.length; i++) {
                        FaceInfo faceInfo = SmartPrefs.conditionMap.get(conditionIds[i]);
                        if (faceInfo == null) {
                            continue;
                        }
                        builder.append(faceInfo.title).append("、");
                    }
                    // Drops the last separator, so titles A and B give "A、B".
                    String info = builder.toString().endsWith("、") ? builder.toString().substring(0, builder.toString().length() - 1) : builder.toString();
                    holder.contentView.setMaxLines(3);
                    holder.contentView.setText(info);
                    ViewUtil.setScaledText(holder.countView, faces.get(position).stockCount, itemHeight * 2 / 5, countTextSize, -18944);
                }
                ViewUtil.setScaledText(holder.totalCountView, "共", itemHeight / 5, titleTextSize, -1184018);
                ViewUtil.setScaledText(holder.stockCountView, "檔", itemHeight / 5, titleTextSize, -1184018);
            } else {
                // Hint row: the title and content areas are hidden and the row is 28 scaled units
                // tall.
                holder.contentRoot.setVisibility(View.GONE);
                holder.titleRoot.setVisibility(View.GONE);
                holder.rootView.setVisibility(View.VISIBLE);
                holder.rootView.getLayoutParams().height = (int) ViewUtil.scaleSize(activity, 28);
                holder.rootView.setBackgroundColor(-13880779);
                holder.rootView.setPadding(0, 0, 0, 0);
                holder.hintRoot.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            // The extra row is the trailing hint; with 3 faces there are 4 rows and position 3 is
            // the hint.
            if (faces != null) {
                return faces.size() + 1;
            } else {
                return 1;
            }
        }

        @Override
        public int getItemViewType(int i) {
            // The hint type is used only when the list is non-empty and the position equals its
            // size.
            if ((faces != null) && (faces.size() > 0) && (i == faces.size())) {
                return 3;
            } else
                return 2;
        }

        /**
         * Both branches store exactly the given reference; the caller must call
         * notifyDataSetChanged, as the handler does.
         */
        public void setFaces(ArrayList<SmartFace> faces) {
            if (faces != null) {
                this.faces = faces;
            } else {
                this.faces = null;
            }
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the stable id.
            return position;
        }
    }

    private class GroupSpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // With spacing 12, the first row gets 12,12,12,6, middle rows get 12,6,12,6, and the
            // last (hint) row gets only 6 on top with no side insets.
            int itemCount = parent.getAdapter().getItemCount();
            int position = parent.getChildAdapterPosition(view);
            // With a single row, position 0 matches here first, so it gets the first-row insets.
            if (position == 0) {
                outRect.set(spacing, spacing, spacing, spacing / 2);
            } else if (position == (itemCount - 1)) {
                outRect.set(0, spacing / 2, 0, 0);
            } else {
                outRect.set(spacing, spacing / 2, spacing, spacing / 2);
            }
        }
    }
}
