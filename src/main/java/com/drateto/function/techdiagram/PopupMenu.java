/*
 * Lays out groups of choices in a grid of three per row, each group under an optional gold header,
 * inside a scroll view between the panel's title and a cancel line. A tap on a choice goes through
 * choose, which closes the menu and then passes command and the item's id to the listener. The
 * item whose id equals selectedId is drawn lighter and marked selected.
 */
package com.drateto.function.techdiagram;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drateto.finance.chart.ChartView;

/**
 * A menu of the technical diagram (frequency, main type, indicators): groups of choices under
 * their titles with the current one marked. A choice is handed to the page as its command with the
 * choice's id, and the menu closes; "取消" closes it without a choice.
 */
public class PopupMenu extends ChartPopup {

    /** A choice of the menu. */
    public interface MenuItem {
        /**
         * Compared with selectedId, and handed to the listener as the command's value.
         */
        int getId();

        String getName();
    }

    private final ChartView.OnChartEventListener listener;
    private final int command;
    private final String title;
    private final int selectedId;
    private final String[] groupTitles;
    private final MenuItem[][] groups;

    public PopupMenu(Activity activity, ChartView.OnChartEventListener listener, int command, String title,
                     int selectedId, String[] groupTitles, MenuItem[][] groups) {
        super(activity);
        this.listener = listener;
        this.command = command;
        this.title = title;
        this.selectedId = selectedId;
        // Null arrays become empty ones so createContent can loop without checks; a group with no
        // title entry, or a null or empty one, gets no header.
        this.groupTitles = groupTitles == null ? new String[0] : groupTitles;
        this.groups = groups == null ? new MenuItem[0][] : groups;
    }

    /**
     * The command under which this menu reports its choice.
     */
    public int getCommand() {
        return command;
    }

    /** Chooses the item: the page gets command with its id. */
    public void choose(MenuItem item) {
        // Closes before notifying; a null item only closes the menu.
        dismiss();
        if (listener != null && item != null) {
            listener.onChartCommand(command, item.getId());
        }
    }

    @Override
    protected View createContent() {
        LinearLayout root = panel(title);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        for (int g = 0; g < groups.length; g++) {
            if (g < groupTitles.length && groupTitles[g] != null && groupTitles[g].length() > 0) {
                TextView header = text(groupTitles[g], 14, 0xFFFFD700);
                list.addView(header);
            }
            // row and inRow restart for each group, so a group never continues the last row of the
            // one before.
            LinearLayout row = null;
            int inRow = 0;
            for (final MenuItem item : groups[g]) {
                // Null items are skipped without taking a slot.
                if (item == null) {
                    continue;
                }
                // A new row opens for the first item of the group and after every third item.
                if (row == null || inRow == 3) {
                    row = new LinearLayout(activity);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    inRow = 0;
                }
                TextView choice = text(item.getName(), 15, Color.WHITE);
                choice.setGravity(Gravity.CENTER);
                // Every item whose id matches is marked, so duplicate ids mark more than one
                // choice.
                choice.setSelected(item.getId() == selectedId);
                choice.setBackgroundColor(item.getId() == selectedId ? 0xFF606060 : 0xFF404040);
                choice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        choose(item);
                    }
                });
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                lp.setMargins(dp(2), dp(2), dp(2), dp(2));
                row.addView(choice, lp);
                inRow++;
            }
            // Fills the last row with empty weighted spacers so its choices keep a third of the
            // width: a group of four items ends with one choice and two spacers, and a full last
            // row gets none.
            while (row != null && inRow > 0 && inRow < 3) {
                row.addView(new View(activity), new LinearLayout.LayoutParams(0, 1, 1f));
                inRow++;
            }
        }
        // Only the list scrolls; the title and the cancel line stay outside it.
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(list);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView cancel = text("取消", 15, Color.WHITE);
        cancel.setGravity(Gravity.CENTER);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }
}
