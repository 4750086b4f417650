/*
 * Lets the user reorder a comma-separated list of codes by dragging rows or tapping a row's top
 * control, and tick rows for removal. The remaining order is written to preferences when the user
 * leaves through the action-bar button or the back key. The codes live in one array, newsCodes,
 * which the drag listener, the top control and moveItem rewrite in place and the adapter reads on
 * every bind. Ticks live in deleteSet, keyed by code, so a tick follows its code as rows move. Any
 * move or tick sets the changed flag, and saving is skipped while it is false; the array and the
 * ticks survive recreation through the saved instance state.
 */
package com.drateto.function.mtkeasy;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.BaseFragment;
import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.utility.PropertiesUtility;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.TouchInterceptorListView;

import java.util.ArrayList;
import java.util.List;

public class EasyEditFragment extends BaseFragment
{
    private View actionBarView;
    private Button leftButton;
    private TextView titleView;
    private RelativeLayout rightLayout;
    /**
     * Scroll position and pixel offset of the first visible row. They are recorded when the scroll
     * state changes and in onPause, and reapplied in onCreateView, because the fragment's fields
     * outlive its view, for example on returning from the back stack.
     */
    private int scrollPosition = 0;
    private int scrollOffset = 0;
    /**
     * Set by any drag move, top move or tick and never cleared. saveNewsList writes nothing until
     * it is true, and drop uses it to refresh the list even when the final drop lands where the
     * drag began.
     */
    private boolean changed = false;

    private View editView;
    private int deleteWidth, alertWidth, nameWidth,topWidth;
    private TextView chooseColumn;
    private TextView productColumn;
    private TextView noticeColumn;
    private TextView sortColumn;
    /**
     * Maps a code to true when its row is ticked for removal; a missing key reads as false. Keying
     * by code rather than position keeps the tick with its code while rows move.
     */
    private Bundle deleteSet;
    private TouchInterceptorListView dragListView;
    private EditListAdapter adapter;
    private String[] newsCodes;
    private String infoSort;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.activity = activity;
        if (getArguments() != null)
            config = getArguments();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The order is a comma-separated code list. When getArguments() is null, the six default codes are
        // used.
        if (getArguments() != null)
            infoSort = config.getString("InfoSort", "N1,N2,N3,N4,N5,N6");
        else
            infoSort = "N1,N2,N3,N4,N5,N6";
        // A fresh start splits the order into codes. After recreation the saved array and ticks
        // are used instead, so unsaved moves and ticks are kept. An empty order string splits into
        // one empty element, which getCount reports as zero rows.
        if(savedInstanceState == null)
        {
            newsCodes = infoSort.split(",");
            deleteSet = new Bundle();
        }
        else
        {
            newsCodes = savedInstanceState.getStringArray("NewsCode");
            deleteSet = savedInstanceState.getBundle("DeleteSet");
        }
        // Column widths are fractions of the screen width. On a 1080-pixel screen they give 162
        // for the tick and move columns, 270 for the name, 248 for the alert column and 237 for
        // the top column.
        deleteWidth = (int) (ViewUtil.getScreenWidth(activity) * 15 / 100);
        nameWidth = (int) (ViewUtil.getScreenWidth(activity ) / 4);
        alertWidth = (int) (ViewUtil.getScreenWidth(activity ) * 23 / 100);
        topWidth = (int) (ViewUtil.getScreenWidth(activity) * 22 / 100);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        textProperties = PropertiesUtility.getTextProperties(activity);
        configProperties = PropertiesUtility.getConfigProperties(activity);

        actionBarView = inflater.inflate(LayoutIds.easy_homepage_actionbar_layout, container, false);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionBarView);

        leftButton = (Button) actionBarView.findViewById(IdRes.easy_left);
        // Saving before popping keeps the edited order; onKeyDown does the same for the back key,
        // so both exits behave alike.
        leftButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                saveNewsList();
                getFragmentManager().popBackStack();
            }
        });


        titleView = (TextView) actionBarView.findViewById(IdRes.easy_action_center_title);
        ViewUtil.setAutoSizeText( titleView, "資訊管理", (int) ViewUtil.getScreenWidth(activity)/3, (int) ViewUtil.dpToPx(activity, 18));

        rightLayout = (RelativeLayout) actionBarView.findViewById(IdRes.easy_right);
        // INVISIBLE hides the right slot but keeps its space in the action-bar layout.
        rightLayout.setVisibility(View.INVISIBLE);

        editView = inflater.inflate(LayoutIds.editmanager_mainlayout, container, false);
        ((FinanceRowLayout) editView.findViewById(IdRes.quotes_edit_title)).setIsTitle(true);
        editView.setBackgroundColor(Color.BLACK);

        chooseColumn = (TextView)editView.findViewById(IdRes.quotes_edit_column_choose);
        productColumn = (TextView)editView.findViewById(IdRes.quotes_edit_column_product);
        noticeColumn = (TextView)editView.findViewById(IdRes.quotes_edit_column_notice);
        sortColumn = (TextView)editView.findViewById(IdRes.quotes_edit_column_sort);

        ViewUtil.setAutoSizeText(chooseColumn, textProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_SELECT", "選取"),
                deleteWidth, ViewUtil.dpToPx(activity, 12));
        ViewUtil.setAutoSizeText(productColumn, textProperties.getProperty("EASY_LIST_MANAGER_EDIT_PRONAME", "類別名稱"),
                nameWidth, ViewUtil.dpToPx(activity, 12));
        ViewUtil.setAutoSizeText(noticeColumn, textProperties.getProperty("EASY_LIST_MANAGER_EDIT_TOP", "置頂"),
                topWidth, ViewUtil.dpToPx(activity, 12));
        ViewUtil.setAutoSizeText(sortColumn, textProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_SORT", "排序"),
                deleteWidth, ViewUtil.dpToPx(activity, 12));

        dragListView = (TouchInterceptorListView) editView.findViewWithTag("ListviewDrag");
        dragListView.setDividerHeight(0);
        adapter = new EditListAdapter();
        dragListView.setAdapter(adapter);
        // Reapplies the scroll kept in the fields, so a rebuilt view reopens where the user left
        // it.
        dragListView.setSelectionFromTop(scrollPosition,scrollOffset);
        dragListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(AbsListView listview, int state)
            {
                // With no child rows there is nothing to read, and the old values stay.
                View v = listview.getChildAt(0);

                if (v != null)
                {
                    scrollPosition = listview.getFirstVisiblePosition();
                    scrollOffset = v.getTop();
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3)
            {

            }
        });

        dragListView.setDropListener(new TouchInterceptorListView.DropListener()
        {

            @Override
            public void drop(int from, int to)
            {
                // -100 matches no row, so every row becomes visible again after the drop.
                adapter.selectedPosition = -100;
                // drag has already moved the codes step by step, so from and to are not reapplied
                // here; they only decide whether a refresh is needed.
                if (from != to || changed)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        dragListView.setDragListener(new TouchInterceptorListView.DragListener()
        {
            @Override
            public void drag(int from, int to)
            {
                // Each drag call moves the code in newsCodes at once, so the array always mirrors
                // the screen. For example, dragging row 0 onto row 2 turns A,B,C,D into B,C,A,D.
                if (from != to)
                {
                    changed = true;
                    moveItem(newsCodes, from, to);
                    // Hide the row at the drag target while dragging
                    adapter.selectedPosition = to;
                    adapter.notifyDataSetChanged();
                }
            }
        });
        return editView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Captured here so that onCreateView can restore the scroll if the view is rebuilt.
        scrollPosition = dragListView.getFirstVisiblePosition();
        View v = dragListView.getChildAt(0);

        if (v != null)
            scrollOffset = v.getTop();
    }


    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // onCreate reads these back under the same keys. The scroll fields are not saved, so a
        // recreated fragment starts at the top.
        outState.putStringArray("NewsCode", newsCodes);
        outState.putBundle("DeleteSet", deleteSet);
    }

    @Override
    public boolean onKeyDown(int keyCoded, KeyEvent event)
    {
        // The back key saves and pops the fragment, then returns true to consume the event; other
        // keys go to the base class.
        switch (keyCoded)
        {
            case KeyEvent.KEYCODE_BACK:
                saveNewsList();
                getFragmentManager().popBackStack();
                return true;
        }
        return super.onKeyDown(keyCoded, event);
    }


    /**
     * Keeps an edited order, without the codes checked for deletion, as the list that the
     * information page reads ("EasyChooseNewsList").
     */
    private void saveNewsList()
    {
        // With nothing moved or ticked, the stored list is left as it was.
        if (!changed)
            return;
        // A comma goes before each kept code except the first. For example, order N3,N1,N2 with N1
        // ticked gives N3,N2, and ticking every code gives an empty string.
        StringBuilder list = new StringBuilder();
        for (String code : newsCodes)
        {
            if (!deleteSet.getBoolean(code, false))
                list.append(list.length() == 0 ? "" : ",").append(code);
        }
        PreferenceStore prefs = new PreferenceStore(activity);
        prefs.open();
        prefs.putString("EasyChooseNewsList", list.toString());
    }

    public class EditListAdapter extends BaseAdapter
    {
        /**
         * Position of the row hidden at the drag target. It is -1 at the start and -100 after a
         * drop, and neither value matches a row.
         */
        private int selectedPosition = -1;
        private int topSize = (int)ViewUtil.dpToPx(activity, 30);
        private int checkSize = (int)ViewUtil.dpToPx(activity, 25);

        @Override
        public int getCount()
        {
            if (newsCodes != null)
            {
                // An order that split into a single empty element counts as no rows.
                return (!newsCodes[0].equals("")) ? newsCodes.length : 0;
            }
            else
                return 0;
        }

        @Override
        public Object getItem(int position)
        {
            return newsCodes[position];
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            final EditRowHolder holder;
            if (convertView == null)
            {
                holder = new EditRowHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutIds.easyedit_adapter_layout, parent, false);

                holder.deleteCheck = (DratetoCheckBox) convertView.findViewWithTag("ImageDelete");
                holder.moveIcon = (ImageView) convertView.findViewWithTag("ImageMove");
                holder.nameView = (TextView) convertView.findViewWithTag("TextName");
                holder.topView = (TextView) convertView.findViewWithTag("TextTop");

                // Each cell gets the width computed in onCreate, and the full height of the row.
                convertView.findViewWithTag("ViewDelete").setLayoutParams(new LinearLayout.LayoutParams(deleteWidth,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                convertView.findViewWithTag("ViewName").setLayoutParams(new LinearLayout.LayoutParams(nameWidth,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                convertView.findViewWithTag("ViewAlert").setLayoutParams(new LinearLayout.LayoutParams(alertWidth,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                convertView.findViewWithTag("ViewTop").setLayoutParams(new LinearLayout.LayoutParams(topWidth,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                convertView.findViewWithTag("ViewMove").setLayoutParams(new LinearLayout.LayoutParams(deleteWidth,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                holder.moveIcon.setBackgroundResource(DrawableRes.ic_move_v3);

                ViewGroup.LayoutParams params = holder.deleteCheck.getLayoutParams();
                params.width = params.height = checkSize;
                holder.deleteCheck.setLayoutParams(params);

                params = holder.moveIcon.getLayoutParams();
                params.width = (int)ViewUtil.dpToPx(activity, 25);
                params.height = (int) ViewUtil.dpToPx(activity, 10);
                holder.moveIcon.setLayoutParams(params);

                params = holder.topView.getLayoutParams();
                params.width = params.height = topSize;
                holder.topView.setLayoutParams(params);

                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ViewUtil.dpToPx(activity, 48)));
                convertView.setTag(holder);
            }
            else
            {
                holder = (EditRowHolder) convertView.getTag();
            }

            // The shade alternates by position parity, so after a move it follows the position,
            // not the code.
            if (position % 2 == 0)
                convertView.setBackgroundColor(0xFF111416);
            else
                convertView.setBackgroundColor(0xFF090A0B);

            // Flips the tick for whichever code is at this position when the box is clicked.
            holder.deleteCheck.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    changed = true;
                    deleteSet.putBoolean(newsCodes[position], !deleteSet.getBoolean(newsCodes[position], false));
                }
            });

            holder.deleteCheck.setChecked(deleteSet.getBoolean(newsCodes[position], false));
            ViewUtil.setAutoSizeText(holder.nameView, newsCodes[position],(int) ViewUtil.getScreenWidth(activity) * 2 / 5, (int) ViewUtil.dpToPx(activity, 14));
            holder.nameView.invalidate();
            // Hides the row at the drag target. Every other row must be set visible again, because
            // a recycled view may still be hidden.
            if (selectedPosition == position)
                convertView.setVisibility(View.INVISIBLE);
            else
                convertView.setVisibility(View.VISIBLE);

            convertView.findViewWithTag("TextTop").setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Moving the first row to the top would change nothing, so it is skipped and
                    // does not set changed.
                    if (position != 0)
                    {
                        changed = true;
                        moveItem(newsCodes, position, 0);
                        adapter.notifyDataSetChanged();
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Views of one row, looked up once at inflation and kept in the row's tag.
     */
    private class EditRowHolder
    {
        DratetoCheckBox deleteCheck;
        ImageView moveIcon;
        TextView nameView, topView;
    }

    // Moves the element at oldPosition to newPosition, shifting the elements in between
    private static void moveItem(Object[] array, int oldPosition, int newPosition)
    {
        // Copies the array into a list, removes the element at oldPosition, inserts it at
        // newPosition and writes the result back into the same array, so every holder of the
        // reference sees the new order. For example, A,B,C,D moved from 3 to 1 gives A,D,B,C.
        // Positions outside the array make the list throw IndexOutOfBoundsException.
        List result = new ArrayList();
        for (int i = 0; i < array.length; i++)
        {
            result.add(array[i]);
        }
        result.add(newPosition, result.remove(oldPosition));
        for (int i = 0; i < array.length; i++)
        {
            array[i] = result.get(i);
        }
    }
}
