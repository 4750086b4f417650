/*
 * Serves two fixed arrays to an ExpandableListView. Each group row shows a name and its number of
 * codes, and each child row shows one code as plain white text. The adapter only reads the arrays
 * and never writes to them.
 */
package com.drateto.function;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

/**
 * The custom groups of the finance list pages as an expandable list: each group's name, with the
 * codes of its stocks below it.
 */
public class GroupListAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final String[] names;
    private final String[][] codes;

    /** names[i] is group i's name, codes[i] its stocks' codes (null: none). */
    public GroupListAdapter(Context context, String[] names, String[][] codes) {
        this.context = context;
        // Null arrays become empty ones, so the counts below give zero for a missing list.
        this.names = names == null ? new String[0] : names;
        this.codes = codes == null ? new String[0][] : codes;
    }

    @Override
    public int getGroupCount() {
        return names.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with no codes entry counts as having no children. For example, three names and
        // two code rows give group 2 zero children, and a null row also gives zero.
        return groupPosition < codes.length && codes[groupPosition] != null ? codes[groupPosition].length : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return names[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return codes[groupPosition][childPosition];
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Ids are plain positions, so they move when the arrays change.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row is reused only if it is a TextView; otherwise a new one is made, 18sp
        // here and 15sp for children.
        TextView view = convertView instanceof TextView ? (TextView) convertView : newText(18);
        // The header reads "Tech (3)" for a group named Tech with three codes.
        view.setText(names[groupPosition] + " (" + getChildrenCount(groupPosition) + ")");
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : newText(15);
        view.setText(codes[groupPosition][childPosition]);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private TextView newText(int sizeSp) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        // 8dp is turned into pixels by the screen density and used on all four sides; at density
        // 2.0 that is 16 px.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        view.setPadding(pad, pad, pad, pad);
        return view;
    }
}
