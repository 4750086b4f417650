/*
 * Shows an editable list of names in which each row can be marked for deletion, dragged to a new
 * slot, or sent to the top. Column widths are computed once in onCreate as fractions of the screen
 * and applied to the header columns and to every row, so the two line up. Dragging and tap-to-top
 * rewrite the shared names array in place and then refresh the adapter. The checkbox marks live in
 * deleteSet, keyed by name, and survive recreation through the saved state. Scroll position is
 * captured when the scroll state changes and when the view is destroyed, then restored when the
 * list is rebuilt.
 */
package com.drateto.function.mtkeasy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.BaseFragment;
import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.TouchInterceptorListView;

import java.util.ArrayList;

public class EasyEditFragment2 extends BaseFragment {
    private View rootView;
    private TextView chooseText, productText, voiceText, noticeText, sortText;
    private TouchInterceptorListView dragListView;
    private EditAdapter listAdapter;
    /**
     * The scroll fields keep the list position across view recreation of the same instance; the
     * width fields hold the pixel widths of the five columns.
     */
    private int scrollPosition = 0, scrollOffset = 0, deleteWidth, nameWidth, alertWidth, topWidth;
    /**
     * Only ever set to true, so once any drag, toggle or pin has happened, every later drop
     * refreshes the list.
     */
    private boolean orderChanged = false;
    /**
     * Deletion marks keyed by row name; names that repeat share one entry, so toggling one toggles
     * all of them.
     */
    private Bundle deleteSet;
    private String[] names;
    LinearLayout editLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh Bundle on first creation; on recreation the marks come back from what
        // onSaveInstanceState stored under the same key.
        if (savedInstanceState == null) {
            deleteSet = new Bundle();
        } else {
            deleteSet = savedInstanceState.getBundle("DeleteSet");
        }

        // The select and sort columns each take 15% of the screen, name 25%, alert 23% and top
        // 22%, which adds up to 100%. On a 1080 px screen that gives 162, 270, 248, 237 and 162
        // px, or 1079 px in all after truncation.
        deleteWidth = (int) (ViewUtil.getScreenWidth(activity) * 15.0f / 100.0f);
        nameWidth = (int) (ViewUtil.getScreenWidth(activity) / 4.0f);
        alertWidth = (int) (ViewUtil.getScreenWidth(activity) * 23.0f / 100.0f);
        topWidth = (int) (ViewUtil.getScreenWidth(activity) * 22.0f / 100.0f);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        textProperties = PropertyLoader.loadTextProperties(activity);
        configProperties = PropertyLoader.loadConfigProperties(activity);

        rootView = inflater.inflate(LayoutIds.editmanager_mainlayout, container, false);
        rootView.setBackgroundColor(0xFF000000);

        ((FinanceRowLayout) rootView.findViewById(IdRes.quotes_edit_title)).setIsTitle(true);

        chooseText = (TextView) rootView.findViewById(IdRes.quotes_edit_column_choose);
        productText = (TextView) rootView.findViewById(IdRes.quotes_edit_column_product);
        voiceText = (TextView) rootView.findViewById(IdRes.quotes_edit_column_voice);
        voiceText.setVisibility(View.VISIBLE);
        noticeText = (TextView) rootView.findViewById(IdRes.quotes_edit_column_notice);
        sortText = (TextView) rootView.findViewById(IdRes.quotes_edit_column_sort);

        // Each header label gets the width of the matching row column so header and rows align;
        // the second argument to getProperty is the fallback text used when the key is missing.
        ViewUtil.setTextWithWidth(chooseText, textProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_SELECT", "\u9078\u53d6"), deleteWidth, ViewUtil.dpToPixel(activity, 12));
        ViewUtil.setTextWithWidth(productText, textProperties.getProperty("EASY_LIST_MANAGER_EDIT_PRONAME", "\u985e\u5225\u540d\u7a31"), nameWidth, ViewUtil.dpToPixel(activity, 12));
        ViewUtil.setTextWithWidth(voiceText, textProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_ALERT", "\u8b66\u793a"), alertWidth, ViewUtil.dpToPixel(activity, 12));
        ViewUtil.setTextWithWidth(noticeText, textProperties.getProperty("EASY_LIST_MANAGER_EDIT_TOP", "\u7f6e\u9802"), topWidth, ViewUtil.dpToPixel(activity, 12));
        ViewUtil.setTextWithWidth(sortText, textProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_SORT", "\u6392\u5e8f"), deleteWidth, ViewUtil.dpToPixel(activity, 12));

        dragListView = (TouchInterceptorListView) rootView.findViewWithTag("ListviewDrag");
        dragListView.setDividerHeight(0);
        listAdapter = new EditAdapter();
        dragListView.setAdapter(listAdapter);
        // Restores where the list was scrolled before the view was last destroyed; both values
        // start at zero for the first view.
        dragListView.setSelectionFromTop(scrollPosition, scrollOffset);

        dragListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The first child's top, zero or negative, is the pixel offset that
                // setSelectionFromTop needs alongside the first visible position.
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
        dragListView.setDropListener(new TouchInterceptorListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                // Clears the hidden row so the dropped row shows again; any negative value works
                // because no position matches it.
                listAdapter.hiddenPosition = -100;
                if (from != to || orderChanged) {
                    listAdapter.notifyDataSetChanged();
                }
            }
        });
        dragListView.setDragListener(new TouchInterceptorListView.DragListener() {
            @Override
            public void drag(int from, int to) {
                // drag fires as the finger passes over rows; each step moves the item one slot and
                // keeps it hidden at its new position.
                if (from != to) {
                    orderChanged = true;
                    moveItem(names, from, to);
                    listAdapter.hiddenPosition = to;
                    listAdapter.notifyDataSetChanged();
                }
            }

            // Moves one entry and shifts the ones between, keeping the array length. For [A, B, C,
            // D] with from 3 and to 1, removing D gives [A, B, C], and inserting at 1 gives [A, D,
            // B, C].
            private void moveItem(Object[] objs, int from, int to) {
                ArrayList<Object> list = new ArrayList<Object>();
                for (int i = 0; i < objs.length; i++) {
                    list.add(objs[i]);
                }

                Object obj = list.remove(from);
                list.add(to, obj);

                for (int i = 0; i < objs.length; i++) {
                    objs[i] = list.get(i);
                }
            }
        });
        editLayout = (LinearLayout) rootView.findViewById(IdRes.androidcht_ui_finance_edit_layout);
        editLayout.setVisibility(View.VISIBLE);
        Button buttonConfirm = (Button) rootView.findViewById(IdRes.left_edit_confirm_button);
        Button buttonDelete = (Button) rootView.findViewById(IdRes.right_edit_delete_button);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Captures the scroll state again here because the scroll listener records it only when
        // the scroll state changes.
        scrollPosition = dragListView.getFirstVisiblePosition();
        View view = dragListView.getChildAt(0);
        if (view != null) {
            scrollOffset = view.getTop();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("DeleteSet", deleteSet);
    }

    public class EditAdapter extends BaseAdapter {
        // row hidden while it is being dragged
        private int hiddenPosition = -1;
        /**
         * Pixel sizes for the top label and the checkbox, computed once per adapter.
         */
        private int topSize = (int) ViewUtil.dpToPixel(activity, 30);
        private int checkSize = (int) ViewUtil.dpToPixel(activity, 25);

        @Override
        public int getCount() {
            // A null array and an array whose first entry is an empty string both count as an
            // empty list.
            if (names == null || names[0].isEmpty()) return 0;
            return names.length;
        }

        @Override
        public Object getItem(int position) {
            return names[position];
        }

        @Override
        public long getItemId(int position) { return position; }

        private class RowHolder {
            DratetoCheckBox deleteCheck;
            ImageView moveIcon;
            TextView nameText;
            TextView topText;
        }

        @Override
        public View getView(final int position, View row, ViewGroup parent) {
            RowHolder holder;
            if (row == null) {
                holder = new RowHolder();
                LayoutInflater layoutInflater = activity.getLayoutInflater();
                row = layoutInflater.inflate(LayoutIds.easyedit_adapter_layout, parent, false);
                holder.deleteCheck = (DratetoCheckBox) row.findViewWithTag("ImageDelete");
                holder.moveIcon = (ImageView) row.findViewWithTag("ImageMove");
                holder.nameText = (TextView) row.findViewWithTag("TextName");
                holder.topText = (TextView) row.findViewWithTag("TextTop");
                // Row cells take the same widths as the header columns, with the move cell reusing
                // the select width.
                row.findViewWithTag("ViewDelete").setLayoutParams(new LinearLayout.LayoutParams(deleteWidth, LinearLayout.LayoutParams.MATCH_PARENT));
                row.findViewWithTag("ViewName").setLayoutParams(new LinearLayout.LayoutParams(nameWidth, LinearLayout.LayoutParams.MATCH_PARENT));
                row.findViewWithTag("ViewAlert").setLayoutParams(new LinearLayout.LayoutParams(alertWidth, LinearLayout.LayoutParams.MATCH_PARENT));
                row.findViewWithTag("ViewTop").setLayoutParams(new LinearLayout.LayoutParams(topWidth, LinearLayout.LayoutParams.MATCH_PARENT));
                row.findViewWithTag("ViewMove").setLayoutParams(new LinearLayout.LayoutParams(deleteWidth, LinearLayout.LayoutParams.MATCH_PARENT));

                holder.moveIcon.setBackgroundResource(DrawableRes.ic_move_v3);
                ViewGroup.LayoutParams params = holder.deleteCheck.getLayoutParams();
                params.width = checkSize;
                params.height = checkSize;
                holder.deleteCheck.setLayoutParams(params);

                params = holder.moveIcon.getLayoutParams();
                params.width = (int) ViewUtil.dpToPixel(activity, 25);
                params.height = (int) ViewUtil.dpToPixel(activity, 10);
                holder.moveIcon.setLayoutParams(params);

                params = holder.topText.getLayoutParams();
                params.width = topSize;
                params.height = topSize;
                holder.topText.setLayoutParams(params);

                // Fixed 48 dp row height; the holder is stored on the row so recycled rows skip
                // the lookups above.
                row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) ViewUtil.dpToPixel(activity, 48)));
                row.setTag(holder);
            } else {
                holder = (RowHolder) row.getTag();
            }

            // Alternating backgrounds by position parity, so even and odd rows get different
            // shades.
            if ((position % 2) == 0) {
                row.setBackgroundColor(0xFF111416);
            } else {
                row.setBackgroundColor(0xFF090A0B);
            }

            // Listeners are reattached on every bind because they capture position, and a recycled
            // row may now show a different item.
            holder.deleteCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    orderChanged = true;
                    // Flips the mark for this name, treating a missing entry as false.
                    deleteSet.putBoolean(names[position], !deleteSet.getBoolean(names[position], false));
                }
            });
            holder.deleteCheck.setChecked(deleteSet.getBoolean(names[position], false));

            // Name width is two fifths of the screen; on a 1080 px screen that is 1080 * 2 / 5 =
            // 432 px.
            ViewUtil.setTextWithWidth(holder.nameText, names[position], (int) ViewUtil.getScreenWidth(activity) * 2 / 5, (int) ViewUtil.dpToPixel(activity, 14));
            holder.nameText.invalidate();

            // Only the row being dragged is hidden; at other times hiddenPosition holds no valid
            // position.
            row.setVisibility(
                    this.hiddenPosition == position ? View.INVISIBLE : View.VISIBLE);
            row.findViewWithTag("TextTop").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pinning moves the tapped item to index 0 and shifts the rows above it down
                    // by one, so tapping C in [A, B, C] gives [C, A, B]; tapping the first row
                    // does nothing.
                    if (position != 0) {
                        orderChanged = true;
                        moveItem(names, position, 0);
                        listAdapter.notifyDataSetChanged();
                    }
                }

                private void moveItem(Object[] objs, int from, int to) {
                    ArrayList<Object> list = new ArrayList<Object>();
                    for (int i = 0; i < objs.length; i++) {
                        list.add(objs[i]);
                    }

                    Object obj = list.remove(from);
                    list.add(to, obj);

                    for (int i = 0; i < objs.length; i++) {
                        objs[i] = list.get(i);
                    }
                }
            });

            return row;
        }
    }
}
