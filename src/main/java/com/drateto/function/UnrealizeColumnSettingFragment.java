/*
 * Lets the user reorder a list of column keys by dragging rows in a TouchInterceptor list, and
 * stores the chosen order as a per-account preference string. onCreate loads the working array
 * columns and the default key list. onCreateView builds the action bar with back and save buttons,
 * a restore-defaults button and the list. Drag callbacks rearrange columns in place and set dirty.
 * saveColumns encodes the order as indices into the default list, stores it and clears dirty.
 * Leaving through the left button or the back key asks whether to save when dirty is set.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.TouchInterceptor;
import com.drateto.widget.dialog.DialogHelper;

import com.drateto.function.util.FunctionUtil;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.skin.theme.color.ThemeColors;

import java.util.ArrayList;

public class UnrealizeColumnSettingFragment extends BaseFragment {
    private TouchInterceptor listView;
    private View actionBarView = null;
    private View leftButton;
    private View rightButton;
    private View editView = null;
    private View titleView;
    private DratetoButton recoveryButton;
    /**
     * Working order of column keys. The adapter reads it on every redraw, drag callbacks rearrange
     * it in place, and saveColumns briefly overwrites it with index codes before restoring it.
     */
    private String[] columns;
    /**
     * Scratch copy that saveColumns fills before encoding, so the key names can be put back
     * afterwards; it is only reallocated when it is missing or shorter than columns.
     */
    private String[] columnsBackup;
    /**
     * Reference key list from the default sort property; a column's position here is the code
     * written to the preference.
     */
    private String[] defaultColumns;

    private ColumnAdapter columnAdapter;
    /**
     * Set by every drag step and cleared by saveColumns; while it is true, leaving the screen asks
     * whether to save first.
     */
    private boolean dirty = false;

    /**
     * Encodes the current order and persists it. The steps must run in this order: back up the
     * names, replace each name by its index in defaultColumns, join, store, then restore the names
     * so the list still shows labels. Example with defaultColumns A,B,C,D,E and columns C,A,E,B,D:
     * the codes are 2,0,4,1,3 and the stored string is 2,0,4;1,3. A name absent from
     * defaultColumns is written unchanged.
     */
    private void saveColumns() {

        dirty = false;
        for (int i = 0; i < columns.length; i++) {

            // Checked inside the loop but can only be true on the first pass, when the backup is
            // missing or too short; a longer existing backup is kept and only its leading entries
            // are overwritten.
            if (columnsBackup == null || columnsBackup.length < columns.length) {
                columnsBackup = new String[columns.length];
            }
            columnsBackup[i] = columns[i];

        }

        for (int i = 0; i < columns.length; i++) {
            // Once a match replaces columns[i] with its index, later comparisons are against that
            // digit string, so a key listed twice in defaultColumns normally gets the index of its
            // first occurrence.
            for (int j = 0; j < defaultColumns.length; j++) {
                if (columns[i].equals(defaultColumns[j])) {
                    columns[i] = Integer.toString(j);
                }
            }
        }

        StringBuffer sortSb = new StringBuffer();
        for (int i = 0; i < columns.length; i++) {
            if (i != 0) {
                // With i above 0, i % 3 == 0 puts a semicolon before items 3, 6, 9 and so on,
                // grouping the codes in threes; every other separator is a comma.
                if (i % 3 == 0) {
                    sortSb.append(";");
                } else {
                    sortSb.append(",");
                }
            }
            sortSb.append(columns[i]);
        }

        // The key is prefixed with the account from GlobalConfig, so each account keeps its own
        // order.
        PreferenceStore.putString(activity, GlobalConfig.account
                        + "_UnrealizeColumnSetting",
                sortSb.toString());

        Toast.makeText(
                activity,
                textProperties
                        .getProperty("INVESTCALCULATING_UNREALIZE_SAVE_OK"),
                Toast.LENGTH_SHORT).show();
        // Puts the key names back from columnsBackup so getView looks up labels by name again
        // rather than by the numeric codes.
        for (int i = 0; i < columns.length; i++) {
            columns[i] = columnsBackup[i];
        }
        columnAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String column = textProperties.getProperty(
                "INVEST_CALCULATING_UNREALIZE_DEFAULT_COLUMN_SORT", "");
        defaultColumns = column.split(",");
        // Loaded only while columns is still null, so an instance whose onCreate runs again keeps
        // the order being edited instead of reloading the saved one.
        if (columns == null) {
            columns = PropertyLoader.getUnrealizeColumnSetting(activity);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // buildNumber 3 selects a different action bar layout and different view ids. Both
        // branches leave leftButton, rightButton and titleView set, which the listeners below rely
        // on.
        if (GlobalConfig.buildNumber == 3) {

            actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2_long_button,
                    container, false);

            leftButton = actionBarView.findViewById(IdRes.left);
            leftButton
                    .setBackgroundResource(DrawableRes.btn_back_2);
            titleView = actionBarView.findViewById(IdRes.text);

            rightButton = actionBarView.findViewById(IdRes.right);
            ((Button) rightButton).setText(textProperties.getProperty("SAVE",
                    "儲存"));

            ((TextView) titleView).setText(textProperties
                    .getProperty("INVESTCALCULATING_UNREALIZE_TITLE", ""));

        } else {

            actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple,
                    container, false);
            leftButton = actionBarView.findViewById(IdRes.actionbar_left);
            ((DratetoActionBarButton) leftButton).setText(textProperties
                    .getProperty("BACK", ""));
            rightButton = actionBarView.findViewById(IdRes.actionbar_right);
            ((DratetoActionBarButton) rightButton).setText(textProperties
                    .getProperty("SAVE", "儲存"));
            rightButton.setVisibility(View.VISIBLE);

            titleView = actionBarView.findViewById(IdRes.actionbar_title);
            ((DratetoTextView) titleView).setTextSize(ViewUtil.dpToPx(activity,
                    20));
            ((DratetoTextView) titleView).setGravity(Gravity.CENTER);
            ((DratetoTextView) titleView)
                    .setText(textProperties
                            .getProperty("INVESTCALCULATING_UNREALIZE_TITLE", ""));

        }

        // Save stores the order immediately and stays on this screen.
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                saveColumns();
            }
        });

        // Back leaves directly when nothing changed. Otherwise a dialog offers to save first;
        // choosing No or cancelling the dialog both discard the edits and pop the back stack.
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (dirty) {
                    DialogHelper.createConfirmDialog(
                            activity,
                            textProperties.getProperty(
                                    "INVESTCALCULATING_NO_SAVE_ALERT", ""),
                            textProperties.getProperty("YES", "是"),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    saveColumns();
                                    getFragmentManager().popBackStack();

                                }
                            },
                            textProperties.getProperty("NO", "否"),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    getFragmentManager().popBackStack();
                                }
                            }, new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                    getFragmentManager().popBackStack();

                                }
                            }).show();
                } else {
                    getFragmentManager().popBackStack();
                }

            }
        });

        // show the custom view only
        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(actionBarView);

        editView = inflater.inflate(
                LayoutIds.fragment_finance_list_col_edit_view, container, false);
        // Screen width in pixels is the width budget for both header titles, and a quarter of it
        // is the budget for the restore button.
        float size = ViewUtil.getScreenWidth(activity);

        ViewUtil.setAutoSizeText(
                (TextView) editView.findViewById(IdRes.title_0),
                textProperties.getProperty("COLUMN_NAME"), (int) size,
                ViewUtil.dpToPx(activity, 18));

        ViewUtil.setAutoSizeText(
                (TextView) editView.findViewById(IdRes.title_1),
                textProperties.getProperty("MOVE"), (int) size,
                ViewUtil.dpToPx(activity, 18));

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        recoveryButton = (DratetoButton) editView
                .findViewById(IdRes.btnRecovery);
        ViewUtil.setAutoSizeText(recoveryButton,
                textProperties.getProperty("RECOVERY_DEFAULT"), (int) size / 4,
                ViewUtil.dpToPx(activity, 12));
        recoveryButton.getLayoutParams().height = (int) (ViewUtil.dpToPx(activity,
                36));
        recoveryButton.setTextColor(ColorUtil.getColor(ThemeColors.buttonText));
        // Restore asks for confirmation, then replaces columns with the default column property
        // and saves at once, so the defaults are stored without pressing Save and dirty is
        // cleared.
        recoveryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                DialogHelper.createConfirmDialog(
                        activity,
                        textProperties
                                .getProperty("INVESTCALCULATING_CONFIGM_RECOVERY"),
                        textProperties.getProperty("OK"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0,
                                                int arg1) {
                                arg0.dismiss();
                                // A new array replaces columns, so its length follows the
                                // property's entry count; saveColumns regrows columnsBackup if it
                                // is now longer. The names are mapped to codes against the sort
                                // list loaded in onCreate, so a name missing from that list is
                                // stored as its name.
                                columns = null;
                                columns = textProperties
                                        .getProperty(
                                                "INVEST_CALCULATING_UNREALIZE_DEFAULT_COLUMN",
                                                "").split(",");
                                saveColumns();
                            }
                        },
                        textProperties.getProperty("CANCEL"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0,
                                                int arg1) {
                                arg0.dismiss();
                            }

                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface arg0) {
                                arg0.dismiss();
                            }
                        }).show();
            }
        });

        // The list is a TouchInterceptor, which reports each drag step and the final drop through
        // the two listeners set below.
        listView = (TouchInterceptor) editView.findViewById(android.R.id.list);
        listView.setCacheColorHint(Color.TRANSPARENT);
        columnAdapter = new ColumnAdapter();
        listView.setAdapter(columnAdapter);

        listView.setDropListener(new TouchInterceptor.DropListener() {
            @Override
            public void drop(int from, int to) {
                // no row stays hidden once the drag ends
                columnAdapter.hiddenPosition = -100;
                columnAdapter.notifyDataSetChanged();

            }

        });
        listView.setDragListener(new TouchInterceptor.DragListener() {

            // Moves one entry from originPosition to finalPosition through a temporary list,
            // shifting the entries between them. Example: A,B,C,D moved from 0 to 2 removes A to
            // give B,C,D, then inserts it at index 2 to give B,C,A,D. The result is copied back
            // into the same array, so the adapter sees it without a new reference.
            private void move(String[] currentNames, int originPosition,
                              int finalPosition) {
                ArrayList<String> swap = new ArrayList<String>();
                for (int i = 0; i < currentNames.length; i++) {
                    swap.add(currentNames[i]);
                }
                swap.add(finalPosition, swap.remove(originPosition));

                for (int i = 0; i < currentNames.length; i++) {
                    currentNames[i] = swap.get(i);
                }
            }

            // Called as a drag crosses rows. The order changes live, and the row now holding the
            // dragged entry stays hidden until drop resets hiddenPosition.
            @Override
            public void drag(int from, int to) {
                dirty = true;
                move(columns, from, to);
                columnAdapter.hiddenPosition = to;
                columnAdapter.notifyDataSetChanged();
            }
        });

        editView.setBackgroundColor(Color.BLACK);
        return editView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The adapter is dropped along with the view and rebuilt in the next onCreateView, while
        // columns and dirty stay on the fragment.
        if (columnAdapter != null) {
            columnAdapter = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The back key repeats the left button's save prompt. The method returns true for every key
     * code, so it reports each key press as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (dirty) {
                DialogHelper.createConfirmDialog(
                        activity,
                        textProperties.getProperty(
                                "INVESTCALCULATING_NO_SAVE_ALERT", ""),
                        textProperties.getProperty("YES", "是"),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                saveColumns();
                                getFragmentManager().popBackStack();

                            }
                        },
                        textProperties.getProperty("NO", "否"),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                getFragmentManager().popBackStack();
                            }
                        }, new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                                getFragmentManager().popBackStack();

                            }
                        }).show();
            } else {
                getFragmentManager().popBackStack();
            }

        }
        return true;
    }

    /**
     * Supplies one row per entry of columns, labelled by looking up the key in textProperties.
     */
    private class ColumnAdapter extends BaseAdapter {

        /**
         * Row position to draw invisible. Both -1 and the -100 set on drop match no row, since
         * positions start at 0.
         */
        private int hiddenPosition = -1;
        /**
         * Starts as 7 dp and is converted to pixels in the constructor; for example, a density of
         * 2.0 gives 14.
         */
        private int dragRowHeight = 7;
        private final LayoutInflater inflater = LayoutInflater.from(activity);
        private final int itemLayoutId;


        public ColumnAdapter() {
            // FunctionUtil.useAlternateLayout picks which row layout is inflated; the choice is
            // fixed for this adapter's lifetime.
            if (FunctionUtil.useAlternateLayout(activity)) {
                itemLayoutId = LayoutIds.fragment_finance_list_col_item2;
            } else {
                itemLayoutId = LayoutIds.fragment_finance_list_col_item;
            }
            dragRowHeight = (int) (dragRowHeight * activity.getResources().getDisplayMetrics().density);
        }

        @Override
        public int getCount() {
            return columns.length;
        }

        @Override
        public Object getItem(int position) {
            return columns[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = this.inflater.inflate(itemLayoutId, null);
            TextView tv = (TextView) v.findViewById(IdRes.text);
            // Column keys double as message-property keys; a key with no property shows an empty
            // label.
            String colName = textProperties.getProperty(columns[position], "");
            // The label width budget is half the screen width.
            int colWidth = (int)(ViewUtil.getScreenWidth(activity) / 2f);
            float colFontSize = ViewUtil.dpToPx(activity, getResources().getInteger(DimenRes.list_font_size));
            ViewUtil.setAutoSizeColoredText(tv, colName, colWidth, colFontSize, Color.WHITE);
            // Keeps the dragged-to slot empty during a drag.
            if (hiddenPosition == position) {
                v.setVisibility(View.INVISIBLE);
            } else {
                v.setVisibility(View.VISIBLE);
            }

            return v;
        }
    }
}
