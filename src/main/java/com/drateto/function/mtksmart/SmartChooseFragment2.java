/*
 * Shows the smart-choose conditions as a two-column RecyclerView grid of cards, each with a name,
 * a badge and a match count, followed by a full-width hint row. A condition list reaches the
 * screen by one of two paths. It can come from a request whose parsed groups are flattened and
 * sorted, or from a bundle the parent sends to onActivityResult. Either way the list ends up in a
 * message to the handler, which gives it to the adapter. In add-choose mode a tap toggles a
 * condition's checkState, and the handler reports the checked ids and their count to the parent
 * fragment's onActivityResult; in the other mode a tap dispatches an edit event for the tapped
 * position. The fragment and the adapter share one list object, so a state set on a card is what
 * the handler later counts.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;

import com.drateto.function.BaseFragment;
import com.drateto.function.DimenIds;
import com.drateto.function.DrawableIds;
import com.drateto.function.LayoutIds;
import com.drateto.function.ViewIds;
import com.drateto.telegram.parser.TelegramParser;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.FaceInfo;
import com.drateto.variable.object.FeatureGroupResult;
import com.drateto.variable.object.SmartFace;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.dialog.DialogUtility;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;

public class SmartChooseFragment2 extends BaseFragment {
    /**
     * Tag for the debug log in the holder's click handler.
     */
    private static String logTag = SmartChooseFragment2.class.getSimpleName();
    /**
     * Gates the only Log.d call, in FeaturedChooseHolder.onClick.
     */
    private static boolean isDebug = false;

    /**
     * Id of the one condition that, in add-choose mode, gets its own colors and ignores taps. It
     * is compared by String.equals with each face id and is set from the parent's matchCanNotClick
     * value in onActivityResult.
     */
    private String unclickableMatch = "";

    /**
     * Created in onCreateView. Handler cases 0 and 3 and every holder use it, so they rely on the
     * view having been created first.
     */
    private FeaturedChooseAdapter adapter;
    private GridLayoutManager gridLayoutManager;
    /**
     * Current conditions. setFaces stores this same list object in the adapter, so checkState
     * changes made through adapter.faces show up here when the handler counts them. It is replaced
     * by message 3 after a load and by onActivityResult.
     */
    private ArrayList<SmartFace> faceList;

    private View rootView;
    private View actionBarView;
    private DratetoTextView titleView;
    private DratetoActionBarButton backButton;
    private DratetoActionBarButton editButton;
    private DratetoActionBarButton addConditionButton;

    private final int gridRowCount = 6;
    /**
     * Card height in pixels, applied to every holder in onCreateViewHolder. Half of it is the box
     * that setFitText fits the name and count texts into.
     */
    private int itemHeight;
    private int smallTextSize;
    private int largeTextSize;

    private int itemTextWidth;
    /**
     * Number of conditions already chosen, as reported by the parent's alreadyChooseCount; taps in
     * this fragment never change it. Above 0, cards show the remainder label, and at 10 or more
     * the click handler refuses new checks. It is reset to 0 when the action bar is built and when
     * a result arrives without an intent.
     */
    private int chosenCount = 0;

    private int contentHeight;

    private int navigationBarHeight;
    private int statusBarHeight;

    private RecyclerView recyclerView;
    private int gridSpacing;

    /**
     * Switches between two behaviors: toggling cards with three extra rows after the faces, or
     * opening the edit screen with a single hint row. It is read from the isAddChooseStock
     * argument, or restored from saved state under that same key.
     */
    private boolean isAddChooseMode = false;

    /**
     * Built with the Handler(Callback) constructor, which binds the handler to the Looper of the
     * thread that creates the fragment. List swaps and adapter notifications posted from the
     * network callback therefore run on that thread, in posting order. Values 0 to 3 of what
     * return true; any other value returns false.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            boolean result = false;
            switch (message.what) {
                case 0:
                    // reload grid data manually
                    if (faceList != null) {
                        // setFaces keeps the reference, so after this line the adapter and
                        // faceList hold the same list.
                        adapter.setFaces(faceList);
                        adapter.notifyDataSetChanged();
                    }
                    result = true;
                    break;

                case 1:
                    // update chosen condition count;
                    int result_count = 0;
                    // Walks the list in order and joins the ids of faces whose checkState is 1,
                    // each followed by a comma. For example, ids 5, 8 and 12 with 5 and 12 checked
                    // give isCheckID "5,12," and isCheckCount 2. The bundle travels under
                    // featureCount as request 0, result 0, straight into the parent's
                    // onActivityResult.
                    Intent resutlIntent = new Intent();
                    Bundle result_bundle = new Bundle();
                    StringBuilder sBuilder = new StringBuilder();
                    // With no list, nothing is sent to the parent, yet the message still counts as
                    // handled.
                    if (faceList != null) {
                        for (SmartFace smartFace : faceList) {
                            if (smartFace.checkState == 1) {
                                result_count++;
                                sBuilder.append(smartFace.id);
                                sBuilder.append(",");
                            }
                        }

                        result_bundle.putString("isCheckID", sBuilder.toString());
                        result_bundle.putInt("isCheckCount", result_count);
                        resutlIntent.putExtra("featureCount", result_bundle);
                        getParentFragment().onActivityResult(0, 0, resutlIntent);
                    }
                    result = true;
                    break;

                case 2:
                    // update chosen condition count;
                    Intent resutlIntent2 = new Intent();
                    // Same payload as case 1, but sent with result code 1. onResume posts this
                    // case while taps post case 1, so the parent receives the two sources under
                    // different result codes.
                    Bundle result_bundle2 = new Bundle();
                    StringBuilder sBuilder2 = new StringBuilder();

                    if (faceList != null) {
                        int sum2 = 0;
                        for (SmartFace item : faceList) {
                            if (item.checkState == 1) {
                                sum2++;
                                sBuilder2.append(item.id);
                                sBuilder2.append(",");
                            }
                        }

                        result_bundle2.putString("isCheckID", sBuilder2.toString());
                        result_bundle2.putInt("isCheckCount", sum2);
                        resutlIntent2.putExtra("featureCount", result_bundle2);
                        getParentFragment().onActivityResult(0, 1, resutlIntent2);
                    }
                    result = true;
                    break;

                case 3:

                    // apply faces loaded asynchronously
                    if (message.obj != null) {
                        // The list arrives as the message object from loadFaces, and this
                        // unchecked cast relies on that sender. A null object leaves the current
                        // list and the grid unchanged.
                        faceList = (ArrayList<SmartFace>) message.obj;
                        adapter.setFaces(faceList);
                        adapter.notifyDataSetChanged();
                    }
                    result = true;
                    break;
            }

            return result;
        }
    });

    /**
     * Resolves a card's name color through SmartPrefs.parseColor on the faceInfoMap entry. A null
     * id, a missing map or a missing entry keeps the default, which is the same color int the
     * cards use for dimmed count texts.
     */
    private int getFeatureColor(String id) {
        int returnColor = -6050126;

        if (null != id && null != SmartPrefs.faceInfoMap) {
            FaceInfo info = SmartPrefs.faceInfoMap.get(id);
            if (info != null) {
                returnColor = SmartPrefs.parseColor(info.color);
            }
        }
        return returnColor;
    }

    /**
     * load all smart faces asynchronously
     */
    private void loadFaces() {
        // Sends request 101 and, on a response, flattens the items of every group into one
        // SmartFace list. The local faceList shadows the field, so the field changes only when the
        // handler processes message 3. Both the response path and the error path close the host's
        // progress dialog.
        PublishTelegram.getInstance().send(RequestBuilder.createRequest(101), new TelegramCallback() {
            @Override
            public void onResponse(TelegramResponse response) {
                ArrayList<SmartFace> faceList = new ArrayList<>();
                FeatureGroupResult result = TelegramParser.parseFeatureGroups(response.data);
                ArrayList<FeatureGroupResult.FeatureGroup> groups = result.groups;

                if (groups != null) {
                    for (FeatureGroupResult.FeatureGroup group : groups) {
                        ArrayList<FeatureGroupResult.FeatureItem> items = group.items;
                        if (items != null) {
                            for (FeatureGroupResult.FeatureItem item : items) {
                                SmartFace face = new SmartFace();
                                // Numeric item ids become strings so they can be looked up in
                                // faceInfoMap and compared with unclickableMatch.
                                face.id = Integer.toString(item.id);

                                // With the info map present, every returned id is looked up in it
                                // for name and badge. Without the map or an entry for the id,
                                // placeholders "--" and "0" are used, and badge "0" shows no icon.
                                if (null != SmartPrefs.faceInfoMap) {
                                    FaceInfo info = SmartPrefs.faceInfoMap.get(face.id);
                                    face.name = info != null ? info.name : "--";
                                    face.badge = info != null ? info.badge : "0";
                                } else {
                                    face.name = "--";
                                    face.badge = "0";
                                }

                                // The count is kept as text; a value of exactly "0" is what
                                // onBindViewHolder checks to dim a card.
                                face.count = Integer.toString(item.count);
                                faceList.add(face);
                                // The list is sorted again after every insertion. The returned
                                // list replaces the local reference, so the next add goes into
                                // whatever sortFaces returned.
                                faceList = SmartPrefs.sortFaces(faceList);
                            }
                        }
                    }
                }

                // Passing the list through the handler keeps the field and adapter updates on the
                // handler's thread. The dialog is dismissed right after posting, before the
                // message is handled.
                Message m = new Message();
                m.obj = faceList;
                m.what = 3;
                handler.sendMessage(m);
                host.dismissProgressDialog();
            }

            @Override
            public void onError() {
                // A failed request leaves the current list and grid as they were.
                host.dismissProgressDialog();
            }
        });
    }

    /**
     * Receives the parent's current condition list and choose state from the CheckIDBundle extra,
     * under the keys ChangeData, matchCanNotClick and alreadyChooseCount. A missing count reads as
     * 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("CheckIDBundle");
            faceList = bundle.getParcelableArrayList("ChangeData");
            // Sorted before message 0 gives faceList to the adapter, so the grid uses the same
            // order that loadFaces produces.
            faceList = SmartPrefs.sortFaces(faceList);
            unclickableMatch = bundle.getString("matchCanNotClick", "");
            chosenCount = bundle.getInt("alreadyChooseCount", 0);
            // 刷新UI
            handler.sendEmptyMessage(0);
        } else {
            // No intent means no chosen conditions. No refresh is posted, so only cards bound
            // after this point hide the remainder label.
            chosenCount = 0;
        }

        // 重新拉一次所有推薦類別的資料
        if (resultCode == 100) {
            // Result code 100 refetches whether or not an intent came. Once message 3 is handled,
            // the response replaces any list set above.
            loadFaces();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        navigationBarHeight = ViewUtil.getNavigationBarHeight(this.activity, 48);
        statusBarHeight = ViewUtil.getStatusBarHeight(this.activity);
        contentHeight = (int) ViewUtil.getScreenHeight(activity) - activity.getResources().getDimensionPixelSize(DimenIds.actionbar_height) -
                activity.getResources().getDimensionPixelSize(DimenIds.toolbar_height) -
                statusBarHeight - navigationBarHeight;

        // 網格間距
        gridSpacing = (int) ViewUtil.dpToPx(activity, 4);

        // 卡片的高度
        itemHeight = (int) ((contentHeight - (gridRowCount + 1) * gridSpacing) / gridRowCount);

        // Final card height: screen height scaled by 76/568. The cast applies to the height before
        // the integer multiply and divide, so a 1920 px screen gives 1920*76/568 = 256 px.
        itemHeight = (int) ViewUtil.getScreenHeight(activity) * 76 / 568;

        // 網格卡片上字型的大小
        smallTextSize = (int) ViewUtil.dpToPx(activity, 14);
        // The small size fits names and counts into half a card's height. The large size fits
        // names across itemTextWidth on chosen or unclickable cards. itemTextWidth below is half
        // the screen width less one and a half spacings; for example, 1080 px and 12 px spacing
        // give 540 - 18 = 522 px.
        largeTextSize = (int) ViewUtil.dpToPx(activity, 16);
        // 卡片中文字的寬度
        itemTextWidth = (int) ViewUtil.getScreenWidth(activity) / 2 - gridSpacing * 3 / 2;

        // Arguments are read only on a fresh create. After the fragment is recreated, the flag
        // saved in onSaveInstanceState is used instead, so the mode survives configuration
        // changes.
        if (savedInstanceState == null) {
            Bundle arguments = this.config;
            if (arguments != null) {
                isAddChooseMode = arguments.getBoolean("isAddChooseStock", false);
            }
        } else {
            isAddChooseMode = savedInstanceState.getBoolean("isAddChooseStock");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 取得動態內容
        this.textProperties = PropertyLoader.loadTextProperties(this.activity);
        // onCreateActionBar reads both property sets, so it relies on this method having run
        // first.
        this.configProperties = PropertyLoader.loadConfigProperties(this.activity);

        rootView = LayoutInflater.from(this.activity).inflate(LayoutIds.smartcustom_frame_layout, container, false);

        rootView.setBackgroundColor(-15657962);

        recyclerView = (RecyclerView) rootView.findViewById(ViewIds.smart_custom_fram_layout);
        recyclerView.setBackgroundColor(-15657962);

        adapter = new FeaturedChooseAdapter(activity);

        // With two spans, faces take one span each, alternating left and right columns. The lookup
        // gives the hint row (type 3) the full span count so it sits alone on its row; with no
        // faces, every row is full width.
        gridLayoutManager = new GridLayoutManager(activity, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanSize = 1;
                int spanCount = gridLayoutManager.getSpanCount();
                return adapter.getItemViewType(position) == 3 ? spanCount : spanSize;
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration());
        // With no item animator, notifyItemChanged after a tap redraws the card without a change
        // animation.
        recyclerView.setItemAnimator(null);

        recyclerView.setAdapter(adapter);

        return rootView;
    }

    /**
     * Builds a custom bar with a back button, a centered title, and edit and add buttons that stay
     * invisible. chosenCount is zeroed here, so remainder labels stay hidden until a parent result
     * sets a count.
     */
    @Override
    public void onCreateActionBar() {
        super.onCreateActionBar();
        chosenCount = 0;
        actionBarView = LayoutInflater.from(this.activity).inflate(LayoutIds.smart_choose_actionbar_layout, null);

        backButton = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_left);
        backButton.setText(textProperties.getProperty("BACK", ""));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int count = getFragmentManager().getBackStackEntryCount();
                // A zero count sends a Menu event with Back set to false; otherwise getFragmentManager().popBackStack()
                // handles the back tap.
                if (count == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("Back", false);
                    sendEvent("Menu", bundle);
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        });

        titleView = (DratetoTextView) actionBarView.findViewById(ViewIds.actionbar_title);
        titleView.setTextSize(ViewUtil.dpToPx(this.activity, 20));
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(this.configProperties.getProperty("SMART_CHOOSE_MAIN_TITLE", "選股"));

        editButton = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_smart_edit);
        editButton.setVisibility(View.INVISIBLE);
        addConditionButton = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_smart_addnewcondition);
        addConditionButton.setVisibility(View.INVISIBLE);

        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(actionBarView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reports the current checked ids and count to the parent with result code 1.
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key as the argument, so onCreate can restore the mode from either
        // source.
        outState.putBoolean("isAddChooseStock", isAddChooseMode);
    }

    /**
     * adapter
     */
    private class FeaturedChooseAdapter extends RecyclerView.Adapter<FeaturedChooseHolder> {
        /**
         * Holds the reference passed to setFaces. The bind code and the holders read and change
         * items in it directly through adapter.faces.
         */
        private ArrayList<SmartFace> faces;
        private Context context;

        public FeaturedChooseAdapter(Context context) {
            this.context = context;
        }

        @Override
        public FeaturedChooseHolder onCreateViewHolder(ViewGroup parent, int position) {
            // Every view type inflates the same card layout at itemHeight; the int parameter
            // receives the view type from RecyclerView and is not used. RecyclerView pools holders
            // by view type, so a holder reshaped as a hint or spacer row is only rebound to rows
            // of that same type.
            View view = LayoutInflater.from(activity).inflate(LayoutIds.featured_choose_holder_layout, parent, false);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
            layoutParams.height = itemHeight;
            return new FeaturedChooseHolder(context, view);
        }

        @Override
        public void onBindViewHolder(FeaturedChooseHolder holder, final int position) {

            // Type 2 rows are faces, and since faces come first, position indexes faces directly.
            if (getItemViewType(position) == 2) {

                holder.itemRoot.setVisibility(View.VISIBLE);
                holder.hintRoot.setVisibility(View.GONE);

                if (faces != null && faces.size() > 0) {
                    bindBadge(faces.get(position), holder);

                    // With a chosen count above 0, the remainder label shows. A count of exactly
                    // "0" then dims all three texts, and any other count gets the highlight
                    // colors. With no chosen count, the label is hidden and the count is drawn in
                    // the dimmed color.
                    if (chosenCount > 0) {

                        holder.remainderText.setVisibility(View.VISIBLE);
                        if (faces.get(position).count != null && faces.get(position).count.equals("0")) {
                            ViewUtil.setFitText(holder.remainderText, "餘", itemHeight / 2, smallTextSize, -6050126);
                            ViewUtil.setFitText(holder.confirmText, faces.get(position).count == null ? "" : faces.get(position).count, itemHeight / 2, smallTextSize, -6050126);
                            ViewUtil.setFitText(holder.messageText, "檔符合", itemHeight / 2, smallTextSize, -6050126);
                        } else {
                            ViewUtil.setFitText(holder.remainderText, "餘", itemHeight / 2, smallTextSize, -15958084);
                            ViewUtil.setFitText(holder.confirmText, faces.get(position).count == null ? "" : faces.get(position).count, itemHeight / 2, smallTextSize, -1);
                            ViewUtil.setFitText(holder.messageText, "檔符合", itemHeight / 2, smallTextSize, -15958084);
                        }

                    } else {
                        holder.remainderText.setVisibility(View.GONE);
                        ViewUtil.setFitText(holder.confirmText, faces.get(position).count == null ? "" : faces.get(position).count, itemHeight / 2, smallTextSize, -6050126);
                        ViewUtil.setFitText(holder.messageText, "檔符合", itemHeight / 2, smallTextSize, -6050126);
                    }

                    // In add-choose mode the card's look follows three states, checked in order.
                    // The unclickable id comes first, so it wins even when the face is checked.
                    // Next is checkState 0, the unchecked look. Any other checkState is drawn as
                    // chosen, with clickImage shown and a wider name box.
                    if (isAddChooseMode) {

                        if (adapter.faces != null && position >= 0) {
                            if (adapter.faces.get(position).id.equals(unclickableMatch)) {
                                holder.itemRoot.setBackgroundColor(-1973791);
                                holder.groupLayout.setBackgroundColor(-15064795);
                                holder.confirmLayout.setVisibility(View.GONE);
                                holder.clickImage.setVisibility(View.GONE);
                                holder.nameText.setGravity(Gravity.CENTER);
                                ViewUtil.setFitTextWide(holder.nameText, faces.get(position).name != null ? faces.get(position).name : "", itemTextWidth, largeTextSize, getFeatureColor(faces.get(position).id));
                            } else if (adapter.faces.get(position).checkState == 0) {
                                holder.itemRoot.setBackgroundColor(-14144208);
                                holder.groupLayout.setBackgroundColor(-15657962);
                                holder.confirmLayout.setVisibility(View.VISIBLE);
                                holder.clickImage.setVisibility(View.GONE);
                                holder.nameText.setGravity(Gravity.BOTTOM | Gravity.CENTER);
                                ViewUtil.setFitText(holder.nameText, faces.get(position).name != null ? faces.get(position).name : "", itemHeight / 2, smallTextSize, getFeatureColor(faces.get(position).id));
                            } else {
                                holder.itemRoot.setBackgroundColor(-15954993);
                                holder.groupLayout.setBackgroundColor(-15657962);
                                holder.confirmLayout.setVisibility(View.GONE);
                                holder.clickImage.setVisibility(View.VISIBLE);
                                holder.nameText.setGravity(Gravity.CENTER);
                                ViewUtil.setFitTextWide(holder.nameText, faces.get(position).name != null ? faces.get(position).name : "", itemTextWidth, largeTextSize, getFeatureColor(faces.get(position).id));
                            }
                        } else {
                            holder.itemRoot.setBackgroundColor(-14144208);
                            holder.groupLayout.setBackgroundColor(-15657962);
                            holder.confirmLayout.setVisibility(View.VISIBLE);
                            holder.clickImage.setVisibility(View.GONE);
                            holder.nameText.setGravity(Gravity.BOTTOM | Gravity.CENTER);
                            ViewUtil.setFitText(holder.nameText, faces.get(position).name != null ? faces.get(position).name : "", itemHeight / 2, smallTextSize, getFeatureColor(faces.get(position).id));
                        }

                    } else {
                        // Outside add-choose mode only the name is set, and backgrounds keep the
                        // colors set in the holder constructor; the mode never changes after
                        // onCreate.
                        holder.nameText.setGravity(Gravity.BOTTOM | Gravity.CENTER);
                        ViewUtil.setFitText(holder.nameText, faces.get(position).name != null ? faces.get(position).name : "", itemHeight / 2, smallTextSize, getFeatureColor(faces.get(position).id));
                    }

                    holder.nameText.invalidate();
                }
            } else if (getItemViewType(position) == 3) {
                // The hint row hides the card parts and shrinks to 28dp. These settings persist
                // across rebinding because only hint rows reuse this holder.
                holder.groupLayout.setVisibility(View.GONE);
                holder.confirmLayout.setVisibility(View.GONE);
                holder.itemRoot.setVisibility(View.VISIBLE);
                holder.itemRoot.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 28);
                holder.itemRoot.setBackgroundColor(-15657962);
                holder.hintRoot.setVisibility(View.VISIBLE);
            } else {
                // Type 1 rows appear only in add-choose mode, after the hint, as invisible
                // spacers. New layout params give them full width and 9% of the screen height; for
                // example, 1920 px gives 172 px.
                holder.itemRoot.setVisibility(View.INVISIBLE);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ViewUtil.getScreenHeight(activity) * 9 / 100);
                holder.itemRoot.setLayoutParams(layoutParams);
            }

            if (holder.itemView != null) {
                // Every row, hint and spacer rows included, gets a content description built from
                // its position.
                holder.itemView.setContentDescription("SmartGridFeatured" + position);
            }
        }

        /**
         * Hides the badge first, so a recycled card never keeps an old icon. It then maps badge 1,
         * 2, 3 and 4 to the latest, hot, experience and paid icons; a null badge or any other
         * number, such as the "0" placeholder, stays hidden. Integer.valueOf throws
         * NumberFormatException for a badge that is not numeric.
         */
        private void bindBadge(SmartFace smartFace, FeaturedChooseHolder holder) {
            holder.targetImage.setVisibility(View.INVISIBLE);

            if (smartFace.badge != null) {
                int badgeType = Integer.valueOf(smartFace.badge).intValue();
                if (badgeType == 1) {
                    holder.targetImage.setVisibility(View.VISIBLE);
                    holder.targetImage.setImageDrawable(getActivity().getResources().getDrawable(DrawableIds.icon_latest));
                } else if (badgeType == 2) {
                    holder.targetImage.setVisibility(View.VISIBLE);
                    holder.targetImage.setImageDrawable(getActivity().getResources().getDrawable(DrawableIds.icon_hot));
                } else if (badgeType == 4) {
                    holder.targetImage.setVisibility(View.VISIBLE);
                    holder.targetImage.setImageDrawable(getActivity().getResources().getDrawable(DrawableIds.icon_paid));
                } else if (badgeType == 3) {
                    holder.targetImage.setVisibility(View.VISIBLE);
                    holder.targetImage.setImageDrawable(getActivity().getResources().getDrawable(DrawableIds.icon_experience));
                } else {
                    holder.targetImage.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.targetImage.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Stores the given reference rather than a copy, so faces and the fragment's faceList stay
         * the same object; null clears the data. Callers must notify the adapter afterwards.
         */
        public void setFaces(ArrayList<SmartFace> aFaces) {
            if (aFaces != null) {
                faces = aFaces;
            } else {
                faces = null;
            }
        }

        /**
         * Add-choose mode adds the hint row plus two spacer rows after the faces, and shows
         * nothing without a list. The other mode adds only the hint row, and shows it even without
         * a list. For 4 faces that is 7 rows in add-choose mode and 5 otherwise.
         */
        @Override
        public int getItemCount() {

            if (isAddChooseMode) {
                return faces != null ? (faces.size() + 3) : 0;
            } else {
                // extra for hint row
                return faces != null ? (1 + faces.size()) : 1;
            }
        }

        /**
         * Faces take positions 0 to size-1 (type 2), the hint sits at position size (type 3), and
         * later positions are spacers (type 1). For 3 faces, positions 0-2 are type 2, 3 is type
         * 3, and 4-5 are type 1. A null or empty list makes every position a hint, giving three
         * hint rows in add-choose mode with an empty list.
         */
        @Override
        public int getItemViewType(int position) {
            int type;
            if (faces != null && faces.size() > 0) {
                int boundary = faces.size();
                if (position == boundary) {
                    // hint row
                    type = 3;
                } else if (position > boundary) {
                    // items after hint
                    type = 1;
                } else {
                    type = 2;
                }
            } else {
                // has no data
                type = 3;
            }

            return type;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * view holder for recyclerView
     */
    private class FeaturedChooseHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Same view as itemView. The bind code changes its visibility, background and layout
         * params for each row type.
         */
        private View itemRoot;
        private RelativeLayout groupLayout;
        private RelativeLayout confirmLayout;
        private TextView nameText;
        private ImageView clickImage;
        private TextView confirmText;
        private TextView remainderText;
        private TextView messageText;
        private View centerLine;
        /**
         * Part of every card layout, but shown only on hint rows.
         */
        private LinearLayout hintRoot;
        private DratetoTextView versionText;
        private DratetoTextView hintMessage;
        private ImageView targetImage;

        public FeaturedChooseHolder(Context context, View itemView) {
            super(itemView);
            // The holder listens on the whole card, and onClick filters out hint and spacer rows
            // by position.
            itemView.setOnClickListener(this);

            itemRoot = itemView;

            groupLayout = (RelativeLayout) itemView.findViewById(ViewIds.featured_condition_group);
            // Default card colors; add-choose binding replaces them for each state.
            groupLayout.setBackgroundColor(-15657962);
            groupLayout.setVisibility(View.VISIBLE);

            confirmLayout = (RelativeLayout) itemView.findViewById(ViewIds.featured_condition_confirm);
            confirmLayout.setBackgroundColor(-15657962);
            confirmLayout.setVisibility(View.VISIBLE);

            nameText = (TextView) itemView.findViewById(ViewIds.choose_condition_name);

            clickImage = (ImageView) itemView.findViewById(ViewIds.click_choose_img);
            clickImage.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) clickImage.getLayoutParams();
            layoutParams.height = (int) ViewUtil.dpToPx(activity, 15);
            layoutParams.width = (int) ViewUtil.dpToPx(activity, 15);
            clickImage.setLayoutParams(layoutParams);

            confirmText = (TextView) itemView.findViewById(ViewIds.choose_condition_conform);
            remainderText = (TextView) itemView.findViewById(ViewIds.choose_condition_remainder);
            messageText = (TextView) itemView.findViewById(ViewIds.choose_condition_message);

            centerLine = itemView.findViewById(ViewIds.center_line);
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) centerLine.getLayoutParams();
            layoutParams1.width = (int) ViewUtil.dpToPx(activity, 15);
            centerLine.setLayoutParams(layoutParams1);

            hintRoot = (LinearLayout) itemView.findViewById(ViewIds.hint_root);

            versionText = (DratetoTextView) itemView.findViewById(ViewIds.version_code);
            versionText.setTextSize(ViewUtil.dpToPx(activity, 12));
            // Both hint lines are set on every card, hidden or not, from the SMART_CHOOSE_HINT and
            // SMART_CHOOSE_HINT_1 text properties.
            versionText.setText(getTextProperties(activity).getProperty("SMART_CHOOSE_HINT"));
            versionText.setGravity(Gravity.CENTER);
            versionText.setTextColor(-8419445);

            hintMessage = (DratetoTextView) itemView.findViewById(ViewIds.hint_message);
            hintMessage.setTextSize(ViewUtil.dpToPx(activity, 12));
            hintMessage.setText(getTextProperties(activity).getProperty("SMART_CHOOSE_HINT_1"));
            hintMessage.setGravity(Gravity.CENTER);
            hintMessage.setTextColor(-8419445);

            targetImage = (ImageView) itemView.findViewById(ViewIds.target_img);
            // The chained assignment gives the badge image a 30dp square.
            targetImage.getLayoutParams().width = targetImage.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 30);
        }

        @Override
        public void onClick(View v) {
            if (isDebug) {
                Log.d(logTag, " matchCanNotClick = " + unclickableMatch);
            }
            // Ignores taps when there is no list, taps on hint or spacer rows (positions at or
            // past the face count), and every tap when there is only one face.
            if (adapter.faces == null || getAdapterPosition() >= adapter.faces.size() || adapter.faces.size() == 1) {
                return;
            }
            if (isAddChooseMode) {
                // The unclickable id never toggles.
                if (adapter.faces.get(getAdapterPosition()).id.equals(unclickableMatch)) {
                    return;
                }

                if (adapter.faces.get(getAdapterPosition()).checkState == 0) {
                    // The cap reads chosenCount as last set by onActivityResult, and this method
                    // never changes it. At 10 or more, tapping an unchecked card shows the limit
                    // alert and the card stays unchecked.
                    if (chosenCount >= 10) {
                        DialogUtility.createAlertDialog(activity, PropertyLoader.loadTextProperties(activity).getProperty("SMART_LIMIT_OF_CONDITION_COUNT", "選擇條件數已達上限"), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    } else {
                        // Shows the progress dialog, sets the face's checkState in the shared
                        // list, redraws only that card, and posts message 1 so the parent receives
                        // the new ids and count.
                        host.showProgressDialog();
                        adapter.faces.get(getAdapterPosition()).checkState = 1;
                        adapter.notifyItemChanged(getAdapterPosition());
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    // Unchecking has no cap and follows the same steps with checkState 0.
                    host.showProgressDialog();
                    adapter.faces.get(getAdapterPosition()).checkState = 0;
                    adapter.notifyItemChanged(getAdapterPosition());
                    handler.sendEmptyMessage(1);
                }
            } else {
                Bundle bundle = new Bundle();
                // The whole faceList and the tapped position go to the edit screen through the
                // EventManager dispatch; the three flags are fixed values.
                bundle.putParcelableArrayList("SmartEditConditionList", faceList);
                bundle.putInt("SmartEditPosition", getAdapterPosition());
                bundle.putBoolean("SMART_SAVED_GROUP_BOL", false);
                bundle.putBoolean("SMART_OTHER_PAGE_ENTER", true);
                bundle.putBoolean("SMART_IS_SHOW_TOOLBAR", true);
                dispatchEventToTab("EventManager", "SmartGroupChangeFram", bundle, false, 0, null);
            }
        }
    }

    /**
     * decoration for recyclerView to add space between items
     */
    private class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // outRect takes left, top, right and bottom in that order. Every type keeps a top gap
            // of gridSpacing, and the type decides which other sides also get one.
            super.getItemOffsets(outRect, view, parent, state);
            int itemCount = parent.getAdapter().getItemCount();
            // The spacing type comes from the row's adapter position compared with the adapter's
            // current item count.
            int spaceType = getSpacingType(parent.getChildAdapterPosition(view), itemCount);
            switch (spaceType) {
                case 0:
                    // Right-column card: no left side. The left card's right gap already separates
                    // the columns.
                    outRect.set(gridSpacing * 0, gridSpacing, gridSpacing, gridSpacing * 0);
                    break;

                case 1:
                    // Left-column card. With s as gridSpacing, this card gives s on its left and
                    // right and its neighbor adds s on its right only. The outer edges and the gap
                    // between columns are therefore each one s.
                    outRect.set(gridSpacing, gridSpacing, gridSpacing, gridSpacing * 0);
                    break;

                case 2:
                    // Last right card: like type 0, plus a bottom gap.
                    outRect.set(gridSpacing * 0, gridSpacing, gridSpacing, gridSpacing);
                    break;

                case 3:
                    // Left card in the last two positions: a gap on all four sides.
                    outRect.set(gridSpacing, gridSpacing, gridSpacing, gridSpacing);
                    break;

                case 4:
                    // Hint row: only a top gap, so it spans edge to edge.
                    outRect.set(gridSpacing * 0, gridSpacing, gridSpacing * 0, gridSpacing * 0);
                    break;
            }
        }

        /**
         * Picks a spacing type for a position. The hint row is found first: at count-3 in
         * add-choose mode, where two spacers follow it, and at count-1 otherwise. Other rows are
         * split by parity, because faces alternate left and right from position 0. For example,
         * with 3 faces outside add-choose mode the count is 4 and the hint is at 3. Position 2 is
         * even and equals count-2, so it gets four sides, while positions 0 and 1 get types 1 and
         * 0.
         */
        private int getSpacingType(int itemPos, int itemCount) {

            int topRightSpacing = 0;
            int noBottomSpacing = 1;
            int noLeftSpacing = 2;
            int fourSpacing = 3;
            int topOnlySpacing = 4;

            // Names match the case numbers in getItemOffsets, and topRightSpacing, 0, is the
            // fallback.
            int type = topRightSpacing;

            if (isAddChooseMode) {
                if (itemPos == itemCount - 3) {
                    // hint item
                    return topOnlySpacing;
                }
            } else {
                if (itemPos == itemCount - 1) {
                    // hint item
                    return topOnlySpacing;
                }
            }

            // Even positions sit in the left column. A left card in either of the last two
            // positions is treated as the bottom row.
            if (itemPos % 2 == 0) {
                // left column
                if (itemPos == itemCount - 1 || itemPos == itemCount - 2) {
                    // bottom row
                    type = fourSpacing;
                } else {
                    // normal item row
                    type = noBottomSpacing;
                }
            } else {
                // right column
                if (itemPos == itemCount - 1) {
                    // bottom row
                    type = noLeftSpacing;
                } else {
                    // normal item row
                    type = topRightSpacing;
                }
            }

            return type;
        }
    }

}
