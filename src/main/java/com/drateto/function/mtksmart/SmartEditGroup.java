/*
 * Lets the user reorder and delete the saved stock-picking groups, shown as a drag-sortable list
 * with a checkbox on each row. onCreate turns the SmartFace list from the arguments into EditItem
 * rows plus a code-to-name map. Dragging reorders items in place, checkboxes mark ids in
 * deleteSet, and handler message 1 enables the delete button while any listed id is marked. Delete
 * (message 0) drops the marked rows and writes the rest to the SmartPrefs.groupKey preference as
 * code:name pairs joined by "@". The action-bar back button writes the same string only when
 * changed is set.
 */
package com.drateto.function.mtksmart;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.function.BaseFragment;
import com.drateto.function.DrawableIds;
import com.drateto.function.LayoutIds;
import com.drateto.function.ViewIds;
import com.drateto.variable.object.SmartFace;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.TouchInterceptorListView;

import java.util.ArrayList;
import java.util.Hashtable;

public class SmartEditGroup extends BaseFragment {
    private static String TAG = SmartEditGroup.class.getSimpleName();
    private static boolean DEBUG = false;

    private DratetoActionBarButton backButton;
    private DratetoTextView titleView;
    private View actionBarView;
    private View editView;
    private TouchInterceptorListView listView;

    private ArrayList<SmartFace> faces;  //全部的資料
    private ArrayList<EditItem> items;  //股票代號的陣列
    private Hashtable<String, String> nameMap;  // 用股票的代號來對應名稱

    private TextView chooseColumn;
    private TextView groupColumn;
    private TextView sortColumn;

    /**
     * The first visible row and its top offset in pixels. Both are updated by the scroll listener
     * and by onDestroyView, and are applied again when the view is rebuilt.
     */
    private int scrollPosition = 0;
    private int scrollOffset = 0;
    /**
     * Set by any drag that moves a row and by any checkbox click. It decides whether the
     * action-bar back button saves the order.
     */
    private boolean changed = false;
    /**
     * The adapter reads the items field on every call, so replacing that list after a delete is
     * picked up by notifyDataSetChanged.
     */
    private SmartEditAdapter adapter;
    private Button deleteButton;
    private int chooseColumnWidth, groupColumnWidth, nameWidth;  // 每個直向  ListView 直向的寬度 ,nameWidth.
    /**
     * Maps a row's id, as a string, to a boolean delete mark. Keying by id rather than position
     * keeps each mark on its row through reordering.
     */
    private Bundle deleteSet;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        textProperties = PropertyLoader.getTextProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);

        // Builds one EditItem (id: the group's saved position, code) per face and maps each code to
        // its name. Worked: faces [{index 0, code A, name X}] give items [(0, A)] and nameMap {A → X}. Two faces with the
        // same code keep only the last name.
        if (getArguments() != null) {
            faces = getArguments().getParcelableArrayList("EditAllData");
            if (faces != null) {
                items = new ArrayList<EditItem>();
                nameMap = new Hashtable<String, String>();
                for (SmartFace f : faces) {
                    EditItem item = new EditItem();
                    item.id = f.index;
                    item.code = f.code;
                    items.add(item);
                    nameMap.put(f.code, f.name);
                }
            }
        } else {
            items = null;
        }

        // A saved state replaces the list built from the arguments, but nameMap still comes from
        // the arguments. So saved codes get their names only when the arguments list them too.
        if (savedInstanceState == null) {
            deleteSet = new Bundle();
        } else {
            items = savedInstanceState.getParcelableArrayList("GroupItemCode");
            deleteSet = savedInstanceState.getBundle("DeleteSet");
        }

        // Both widths are fractions of the screen width. On a 1080-pixel screen, the choose and
        // sort columns are 162 pixels each and the group column is 756.
        chooseColumnWidth = (int) (ViewUtil.getScreenWidth(activity) * 15.0f / 100f);
        groupColumnWidth = (int) (ViewUtil.getScreenWidth(activity) * 7.0f / 10f);
    }

    @TargetApi(21)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        host.prepareLayout();
        host.setMenuEnabled(false);

        // The cast applies before the integer multiply and divide, so a 1080-pixel width gives
        // 1080 * 7 / 10 = 756.
        nameWidth = (int) ViewUtil.getScreenWidth(activity) * 7 / 10;

        //======================================================================
        // actionBar
        //======================================================================
        actionBarView = inflater.inflate(LayoutIds.smartchoose_group_edit_layout, container, false);
        backButton = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.edit_back_btn);
        backButton.setText(textProperties.getProperty("BACK", "返回"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (changed) {  // 如果股票代號的排序或刪除有動過才會進去存檔
                    // Each row is written as code:name@ in the current order. If nameMap is null
                    // no rows are added, and an empty string is stored.
                    StringBuilder newSort = new StringBuilder();
                    if (items != null) {
                        for (EditItem item : items) {
                            if (nameMap != null) {  // 避免某些code代號陣列為空
                                newSort.append(item.code).append(":").append(nameMap.get(item.code)).append("@");
                            }
                        }
                        // Only the trailing separator is stripped. For example, "A:X@B:Y@" becomes
                        // "A:X@B:Y", and an empty builder stays empty.
                        String sort = (newSort.toString().endsWith("@")) ? newSort.toString().substring(0, newSort.toString().length() - 1) : newSort.toString();
                        if (DEBUG) Log.d(TAG, "  newSort = " + sort);
                        PreferenceStore store = new PreferenceStore(activity);
                        store.open();
                        store.putString(SmartPrefs.groupKey, sort);
                    }
                }
                // The stack is popped whether or not anything was saved.
                getFragmentManager().popBackStack();
            }
        });
        titleView = (DratetoTextView) actionBarView.findViewById(ViewIds.actionbar_title);
        titleView.setTextSize(ViewUtil.dpToPx(activity, 20));
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(configProperties.getProperty("SMART_CHOOSE_EDIT_TITLE", "設定"));
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(actionBarView);

        //======================================================================
        // contentView
        //======================================================================
        editView = inflater.inflate(LayoutIds.smart_choose_edit_main_layout, container, false);
        ((FinanceRowLayout) editView.findViewById(ViewIds.quotes_edit_title)).setIsTitle(true);
        chooseColumn = (TextView) editView.findViewById(ViewIds.quotes_edit_column_choose);
        groupColumn = (TextView) editView.findViewById(ViewIds.quotes_edit_column_group);
        sortColumn = (TextView) editView.findViewById(ViewIds.quotes_edit_column_sort);
        
        ViewUtil.fitText(chooseColumn, textProperties.getProperty("SMART_EDIT_SELECT", "選取"), chooseColumnWidth, ViewUtil.dpToPx(activity, 12));
        ViewUtil.fitText(groupColumn, textProperties.getProperty("SMART_EDIT_CHOOSE_GROUP", "選股群組"), groupColumnWidth, ViewUtil.dpToPx(activity, 12));
        ViewUtil.fitText(sortColumn, textProperties.getProperty("SMART_EDIT_SORT", "排序"), chooseColumnWidth, ViewUtil.dpToPx(activity, 12));
        
        listView = (TouchInterceptorListView) editView.findViewWithTag("ListviewDrag");
        listView.setBackgroundColor(0xFF111416);
        adapter = new SmartEditAdapter();
        listView.setAdapter(adapter);
        // Reopens at the row and pixel offset recorded by onDestroyView and the scroll listener, so a rebuilt
        // view keeps its place.
        listView.setSelectionFromTop(scrollPosition, scrollOffset);
        // The position is recorded only when scrolling changes state and a row is on screen.
        // onDestroyView records it again on the way out.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                View v = view.getChildAt(0);
                if (v != null) {
                    scrollPosition = view.getFirstVisiblePosition();
                    scrollOffset = v.getTop();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        listView.setDropListener(new TouchInterceptorListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                // -100 matches no position, so the row that was hidden during the drag becomes
                // visible again.
                adapter.selectedPosition = -100;
                // The list is redrawn only when the drop moved a row or something changed earlier.
                if (from != to || changed)
                    adapter.notifyDataSetChanged();
            }
        });
        listView.setDragListener(new TouchInterceptorListView.DragListener() {

            // Moves one element by rebuilding the order in a copy and writing it back into the
            // same list, so the adapter keeps seeing the same object. For example, [A, B, C] with
            // from 0 and to 2 becomes [B, C, A].
            private void moveItem(ArrayList array, int from, int to) {

                ArrayList<EditItem> tempList = new ArrayList<EditItem>();

                for (int index = 0; index < array.size(); index++) {
                    tempList.add((EditItem) array.get(index));
                }

                // Removing first shifts the later elements down one, and then the element is
                // inserted at the target index of the shortened list.
                tempList.add(to, tempList.remove(from));

                for (int index = 0; index < array.size(); index++) {
                    array.set(index, tempList.get(index));
                }


            }

            @Override
            public void drag(int from, int to) {
                if (from != to) {
                    changed = true;
                    moveItem(items, from, to);
                    adapter.selectedPosition = to;
                    adapter.notifyDataSetChanged();
                }
            }
        });

        ((LinearLayout) editView.findViewById(ViewIds.androidcht_ui_finance_edit_layout)).setBackgroundColor(0xFF050506);
        deleteButton = (Button) editView.findViewById(ViewIds.right_edit_delete_button);
        handler.sendEmptyMessage(1);  //先做出按鈕的 enable,disable
        // The label is fitted to twice the choose-column width. The height is fixed at 40 dp.
        ViewUtil.fitText(deleteButton, textProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_DELETE", "刪除"), (chooseColumnWidth * 2), ViewUtil.dpToPx(activity, 14));
        deleteButton.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 40);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete itself runs in message 0. Message 1 leaves the button unclickable
                // while no listed row is marked.
                handler.sendEmptyMessage(0);
            }
        });

        return editView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Records the scroll position before the list is dropped, so the next onCreateView reopens
        // at the same row.
        scrollPosition = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        if (v != null) {
            scrollOffset = v.getTop();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the current order and delete marks under the keys that onCreate reads back.
        outState.putParcelableArrayList("GroupItemCode", items);
        outState.putBundle("DeleteSet", deleteSet);
    }

    /**
     * The back key leaves through getFragmentManager().popBackStack() without the save that the action-bar back button does
     * when something changed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                getFragmentManager().popBackStack();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles two messages: 0 deletes the marked rows and saves the remaining order, and 1 updates
     * the delete button to match the marks. Other codes return false.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 0:  // 開始做刪除的動作，把刪除清單相同的代號remove缺來
                    StringBuilder newSort = new StringBuilder();
                    ArrayList<EditItem> filterItemCode = new ArrayList<EditItem>();
                    // Keeps every row whose id is unmarked or marked false. For example, items
                    // [(0, A), (1, B)] with deleteSet {"1": true} and names {A→X, B→Y} leave [(0,
                    // A)] and save "A:X". If all rows are marked, an empty string is saved.
                    for (int i = 0; i < items.size(); i++) {
                        if (!deleteSet.containsKey(String.valueOf(items.get(i).id)) || !deleteSet.getBoolean(String.valueOf(items.get(i).id))) {
                            EditItem item = new EditItem();
                            item.code = items.get(i).code;
                            item.id = items.get(i).id;
                            filterItemCode.add(item);
                            newSort.append(items.get(i).code).append(":").append(nameMap.get(items.get(i).code)).append("@");
                        }
                    }
                    items.clear();
                    // The field now points at the filtered copy. deleteSet keeps its old keys, but
                    // message 1 counts only ids that are still listed.
                    items = (ArrayList<EditItem>) filterItemCode.clone();

                    //======================================================================
                    // 重新整理 sort，去掉結尾的 "@"
                    //======================================================================
                    String sort = (newSort.toString().endsWith("@")) ? newSort.toString().substring(0, newSort.toString().length() - 1) : newSort.toString();
                    if (DEBUG) Log.d(TAG, "  newSort = " + sort);
                    if (sort == null) sort = "";
                    PreferenceStore store = new PreferenceStore(activity);
                    store.open();
                    store.putString(SmartPrefs.groupKey, sort);
                    adapter.notifyDataSetChanged();
                    // Recomputes the button state after the delete, which leaves it unclickable
                    // because none of the remaining rows are marked.
                    handler.sendEmptyMessage(1);  //做出按鈕的 enable,disable

                    //======================================================================
                    break;
                case 1: // 判斷 deleteButton 是否可按
                    int deleteCount = 0;
                    if (deleteSet != null) {
                        // Only marks whose ids are still in items count toward enabling the
                        // button.
                        for (int i = 0; i < items.size(); i++) {
                            if (deleteSet.getBoolean(String.valueOf(items.get(i).id), false))
                                deleteCount++;
                        }
                    }
                    // No marks means the fixed colors below and an unclickable button. One or more
                    // marks restores the red button drawable and white text.
                    if (deleteCount == 0) {
                        deleteButton.setBackgroundColor(0x88AF0000);
                        deleteButton.setTextColor(0x88FFFFFF);
                        deleteButton.setClickable(false);
                    } else {
                        deleteButton.setBackgroundResource(DrawableIds.drateto_button_red);
                        deleteButton.setTextColor(0xFFFFFFFF);
                        deleteButton.setClickable(true);
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }
    });

    //======================================================================
    // adapter
    //======================================================================
    public class SmartEditAdapter extends BaseAdapter {
        /**
         * The row at this position is drawn invisible. drag sets it to the target index, and drop
         * resets it to -100.
         */
        private int selectedPosition = -1;
        private int checkSize = (int) ViewUtil.dpToPx(activity, 25);

        @Override
        public int getCount() {
            // A null list shows as empty. This happens when no arguments and no saved state
            // supplied rows.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            EditRowHolder holder;
            // A new row gets column widths that match the header: choose, group and move columns.
            // It also gets 25 dp icons and a fixed 48 dp height. Recycled rows reuse the holder
            // kept in the tag.
            if (v == null) {
                holder = new EditRowHolder();
                v = activity.getLayoutInflater().inflate(LayoutIds.smart_chooseforedit_adapterlayout, parent, false);
                holder.checkBox = (DratetoCheckBox) v.findViewWithTag("ImageDelete");
                holder.moveIcon = (ImageView) v.findViewWithTag("ImageMove");
                holder.nameView = (TextView) v.findViewWithTag("TextName");

                v.findViewWithTag("ViewDelete").setLayoutParams(new LinearLayout.LayoutParams(chooseColumnWidth, LinearLayout.LayoutParams.MATCH_PARENT));
                v.findViewWithTag("ViewName").setLayoutParams(new LinearLayout.LayoutParams(groupColumnWidth, LinearLayout.LayoutParams.MATCH_PARENT));
                v.findViewWithTag("ViewMove").setLayoutParams(new LinearLayout.LayoutParams(chooseColumnWidth, LinearLayout.LayoutParams.MATCH_PARENT));
                //checkBox
                ViewGroup.LayoutParams checkLp = holder.checkBox.getLayoutParams();
                checkLp.width = checkSize;
                checkLp.height = checkSize;
                holder.checkBox.setLayoutParams(checkLp);
                //moveBtn
                ViewGroup.LayoutParams moveLp = holder.moveIcon.getLayoutParams();
                moveLp.width = (int) ViewUtil.dpToPx(activity, 25);
                moveLp.height = (int) ViewUtil.dpToPx(activity, 10);
                holder.moveIcon.setLayoutParams(moveLp);
                //adapterlayout
                AbsListView.LayoutParams pxParam = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) ViewUtil.dpToPx(activity, 48));
                v.setLayoutParams(pxParam);

                v.setTag(holder);

            } else {
                holder = (EditRowHolder) v.getTag();
            }

            // The listener is set on every bind, because a recycled row can now stand for a
            // different position.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changed = true;
                    if (DEBUG) Log.d(TAG, " click ID = " + String.valueOf(items.get(position).id));
                    // Flips the mark for this row's id, with a missing entry read as false. The
                    // button state is then updated through message 1.
                    deleteSet.putBoolean(String.valueOf(items.get(position).id), !deleteSet.getBoolean(String.valueOf(items.get(position).id), false));
                    handler.sendEmptyMessage(1);
                }
            });

            holder.checkBox.setChecked(deleteSet.getBoolean(String.valueOf(items.get(position).id), false));
            holder.nameView.setGravity(Gravity.CENTER_VERTICAL);
            // The row shows the code, fitted to nameWidth. The name from nameMap is used only in
            // the saved string.
            ViewUtil.fitText(holder.nameView, items.get(position).code, nameWidth, ViewUtil.dpToPx(activity, 16));

            v.setVisibility(selectedPosition == position ? View.INVISIBLE : View.VISIBLE);
            return v;
        }
    }

    /**
     * Caches the row's child views, so they are found once per inflated row and not on every bind.
     */
    private class EditRowHolder {
        DratetoCheckBox checkBox;
        TextView nameView;
        ImageView moveIcon;
    }

    //======================================================================
    // EditItem
    //======================================================================
    private static class EditItem implements Parcelable {
        /**
         * id is the group's index from its SmartFace. It is the key used for delete marks.
         */
        int id;
        String code;

        /**
         * Reads fields in the order writeToParcel writes them, an int then a string. Changing one
         * side without the other would mix up restored rows.
         */
        public static final Parcelable.Creator<EditItem> CREATOR = new Parcelable.Creator<EditItem>() {
            @Override
            public EditItem createFromParcel(Parcel in) {
                EditItem item = new EditItem();
                item.id = in.readInt();
                item.code = in.readString();
                return item;
            }

            @Override
            public EditItem[] newArray(int size) {
                return new EditItem[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(id);
            parcel.writeString(code);
        }
    }
}
