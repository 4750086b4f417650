/*
 * Builds the appraisal table as three stacked children: a title row, a ListView filling the
 * remaining height, and a total line. Row labels come from a string-array resource. Score arrays
 * and styling are only stored by the setters. They reach the rows when refresh() notifies
 * RowAdapter, whose getView binds each row's two Bar views and texts from the stored arrays. Both
 * sides' bars are scaled against one shared maximum from maxValue, so bar lengths compare across
 * abilities and periods.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dralavia.R;

/**
 * The appraisal of the finance analysis page: a title row (this period left, the previous period
 * right, the ability in the middle), one row per ability with the two periods' scores as bars
 * growing out from the middle (a flag false marks a negative score), and the total below.
 */
public class AppraiseWidget extends LinearLayout {

    private final TextView leftTitle;
    private final TextView centerTitle;
    private final TextView rightTitle;
    private final LinearLayout titleRow;
    private final ListView listView;
    private final TextView totalText;
    private final RowAdapter adapter = new RowAdapter();

    /**
     * Also caps the row count, since getCount never exceeds its length.
     */
    private String[] names;
    /**
     * Read only when a row view is first created, so a later change reaches only rows built after
     * it. 0 leaves rows at wrap content.
     */
    private int contentHeight;
    /**
     * Pixels. 0 leaves the row texts at their default size.
     */
    private int titleTextSize;

    /**
     * Starting as empty arrays lets getCount and maxValue run before any setter. Until then the
     * list shows no rows.
     */
    private int[] leftValues = new int[0];
    private boolean[] leftFlags = new boolean[0];
    private int[] leftColors = new int[0];
    private int leftDividerColor;
    private int leftDividerWidth;
    private int[] rightValues = new int[0];
    private boolean[] rightFlags = new boolean[0];
    private int[] rightColors = new int[0];
    private int rightDividerColor;
    private int rightDividerWidth;

    public AppraiseWidget(Context context) {
        this(context, null);
    }

    public AppraiseWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        names = context.getResources().getStringArray(R.array.appraise_widget_items);

        titleRow = new LinearLayout(context);
        titleRow.setOrientation(HORIZONTAL);
        leftTitle = title(context, context.getString(R.string.appraise_widget_left_title));
        centerTitle = title(context, context.getString(R.string.appraise_widget_center_title));
        rightTitle = title(context, context.getString(R.string.appraise_widget_right_title));
        // Weights 2:1:2 match the row weights (1.5 + 0.5, 1, 0.5 + 1.5), so each title sits over
        // its bar and number, with the name column under the middle title.
        titleRow.addView(leftTitle, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2));
        titleRow.addView(centerTitle, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        titleRow.addView(rightTitle, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2));
        addView(titleRow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        listView = new ListView(context);
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
        // Height 0 with weight 1 gives the list whatever the title row and total line leave.
        addView(listView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        totalText = new TextView(context);
        totalText.setGravity(Gravity.CENTER);
        totalText.setTextColor(0xFFFFFFFF);
        addView(totalText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private static TextView title(Context context, String text) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        return view;
    }

    public void setTitleTextSize(int size) {
        titleTextSize = size;
        leftTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        centerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        rightTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        totalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setTitleHeight(int height) {
        // addView in the constructor gave both views layout params, so these are non-null. The
        // title row and total line get the same height.
        titleRow.getLayoutParams().height = height;
        totalText.getLayoutParams().height = height;
        titleRow.requestLayout();
    }

    public void setContentHeight(int height) {
        contentHeight = height;
    }

    public void setLeftRightTitleTextColor(int color) {
        leftTitle.setTextColor(color);
        centerTitle.setTextColor(color);
        rightTitle.setTextColor(color);
    }

    /** This period's scores (magnitudes), their signs (true: not negative), bar colours and the divider. */
    public void setLeftValues(int[] values, boolean[] flags, int[] colors, int dividerColor, int dividerWidth) {
        // The arrays are kept by reference and nothing redraws until refresh(). flags and colors
        // may be shorter than values, and bind supplies defaults.
        leftValues = values;
        leftFlags = flags;
        leftColors = colors;
        leftDividerColor = dividerColor;
        leftDividerWidth = dividerWidth;
    }

    /** The previous period's scores, as setLeftValues. */
    public void setRightValues(int[] values, boolean[] flags, int[] colors, int dividerColor, int dividerWidth) {
        rightValues = values;
        rightFlags = flags;
        rightColors = colors;
        rightDividerColor = dividerColor;
        rightDividerWidth = dividerWidth;
    }

    public void setTotal(String text) {
        totalText.setText(text);
    }

    public String getTotal() {
        return totalText.getText().toString();
    }

    /** Shows the values set since the last refresh. */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    public ListView getAppraiseListView() {
        return listView;
    }

    private int maxValue() {
        // Starting at 1 avoids dividing by zero, and all-zero scores draw no bar. Example: left
        // {30, 60} and right {45} give 60.
        int max = 1;
        for (int v : leftValues) {
            max = Math.max(max, v);
        }
        for (int v : rightValues) {
            max = Math.max(max, v);
        }
        return max;
    }

    private static String signed(int value, boolean flag) {
        // Example: signed(12, false) gives "-12" and signed(12, true) gives "12".
        return (flag ? "" : "-") + value;
    }

    /** A bar of one score growing from the middle side (right edge for the left bar, left edge for the right). */
    private class Bar extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * true for the left bar, which grows leftward from its edge next to the score text. The
         * right bar grows rightward from its left edge.
         */
        private final boolean fromRight;
        int value;
        int color;
        int dividerColor;
        int dividerWidth;

        Bar(Context context, boolean fromRight) {
            super(context);
            this.fromRight = fromRight;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Example: width 150, value 30 and maxValue 60 give a length of 75, half the view.
            float length = getWidth() * (float) value / maxValue();
            paint.setColor(color);
            float top = getHeight() * 0.2f;
            float bottom = getHeight() * 0.8f;
            if (fromRight) {
                canvas.drawRect(getWidth() - length, top, getWidth(), bottom, paint);
            } else {
                canvas.drawRect(0, top, length, bottom, paint);
            }
            paint.setColor(dividerColor);
            // A strip dividerWidth pixels tall along the bottom edge, across the full width.
            canvas.drawRect(0, getHeight() - dividerWidth, getWidth(), getHeight(), paint);
        }
    }

    private class RowHolder {
        Bar leftBar;
        TextView leftText;
        TextView name;
        TextView rightText;
        Bar rightBar;
    }

    private class RowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Example: 6 names with 5 left and 4 right values gives 5 rows. The right side of the
            // fifth row shows "--".
            return Math.min(names.length, Math.max(leftValues.length, rightValues.length));
        }

        @Override
        public Object getItem(int position) {
            return names[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowHolder holder;
            // A row is built only when no recycled view is offered. A recycled row finds its
            // children through the holder in its tag.
            if (convertView == null) {
                Context context = parent.getContext();
                LinearLayout row = new LinearLayout(context);
                row.setOrientation(HORIZONTAL);
                row.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        contentHeight > 0 ? contentHeight : ViewGroup.LayoutParams.WRAP_CONTENT));
                holder = new RowHolder();
                holder.leftBar = new Bar(context, true);
                holder.leftText = title(context, "");
                holder.name = title(context, "");
                holder.rightText = title(context, "");
                holder.rightBar = new Bar(context, false);
                row.addView(holder.leftBar, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.5f));
                row.addView(holder.leftText, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.5f));
                row.addView(holder.name, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                row.addView(holder.rightText, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.5f));
                row.addView(holder.rightBar, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.5f));
                row.setTag(holder);
                convertView = row;
            } else {
                holder = (RowHolder) convertView.getTag();
            }
            holder.name.setText(names[position]);
            // Names follow the left title's colour, so setLeftRightTitleTextColor reaches them on
            // the next bind.
            holder.name.setTextColor(leftTitle.getCurrentTextColor());
            if (titleTextSize > 0) {
                holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
                holder.leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
                holder.rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
            }
            bind(holder.leftBar, holder.leftText, position, leftValues, leftFlags, leftColors, leftDividerColor, leftDividerWidth);
            bind(holder.rightBar, holder.rightText, position, rightValues, rightFlags, rightColors, rightDividerColor, rightDividerWidth);
            return convertView;
        }

        private void bind(Bar bar, TextView text, int position, int[] values, boolean[] flags, int[] colors,
                          int dividerColor, int dividerWidth) {
            // A side with no value at this position shows a zero bar. A missing colour leaves
            // colour 0, which draws fully transparent.
            boolean has = position < values.length;
            bar.value = has ? values[position] : 0;
            bar.color = has && position < colors.length ? colors[position] : 0;
            bar.dividerColor = dividerColor;
            bar.dividerWidth = dividerWidth;
            // Bar's fields are set directly rather than through a setter, so it must be asked to
            // redraw.
            bar.invalidate();
            // A value with no matching flag counts as not negative.
            text.setText(has ? signed(values[position], position >= flags.length || flags[position]) : "--");
            // The score text takes its bar's colour, so it is transparent too when no colour was
            // given.
            text.setTextColor(bar.color);
        }
    }
}
