/*
 * Lets the user reorder the realized profit/loss columns by dragging and then save that order per
 * account. currentColumns holds the column keys in display order and is shared by the adapter, the
 * drag listener and saveColumnSettings. A drag reorders that array and sets hasChanges. Saving
 * stores the order as indices into the default sort, then restores the keys for display. Back,
 * from either the header button or the key, asks before leaving when there are unsaved changes.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.function.util.LayoutUtil;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.TouchInterceptor;
import com.drateto.widget.dialog.DialogHelper;

import java.util.ArrayList;

import com.drateto.skin.theme.color.ThemeColors;

public class RealizeColumnSettingFragment extends BaseFragment {

    private View contentView = null;
    private View actionBarView = null;

    private View leftButton;
    private DratetoButton recoveryButton;
    private View titleView;
    private View rightButton;

    /**
     * It is sized to at least currentColumns.length, so the restore loop in saveColumnSettings
     * never reads past its end.
     */
    private String[] backupColumns;            // copy of currentColumns, restored after the indices are stored
    private String[] currentColumns;           //目前 個股實現損益項目 陣列
    private String[] defaultColumns;           //預設 個股已選項目 陣列
    private TouchInterceptor listView;
    private ColumnAdapter columnAdapter;
    /**
     * Becomes true on any drag and is cleared when a save starts. Only this flag decides whether
     * leaving asks for confirmation.
     */
    private boolean hasChanges = false;

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the reference order used to turn each column key into its stored index.
        defaultColumns = this.textProperties.getProperty("INVEST_CALCULATING_REALIZE_DEFAULT_COLUMN_SORT", "").split(",");

        // Stored columns are loaded whenever the page has none yet, fresh or restored.
        if (currentColumns == null) {
            currentColumns = PropertyLoader.getRealizeColumns(this.activity);
        }
    }

    private void saveColumnSettings() {
        // Cleared first, so a save made through a dialog also counts as no pending change.
        hasChanges = false;

        for (int i = 0; i < currentColumns.length; i++) {
            // Allocated on the first save, and again when currentColumns has grown longer. Later
            // saves reuse it.
            if (this.backupColumns == null || this.backupColumns.length < currentColumns.length) {
                this.backupColumns = new String[currentColumns.length];
            }
            this.backupColumns[i] = currentColumns[i];
        }

        // replace each column key by its index in the default sort
        for (int i = 0; i < currentColumns.length; i++) {
            for (int j = 0; j < defaultColumns.length; j++) {
                if (currentColumns[i].equals(defaultColumns[j])) {
                    currentColumns[i] = Integer.toString(j);
                }
            }
        }

        //轉換store值
        StringBuffer columnString = new StringBuffer();

        for (int i = 0; i < currentColumns.length; i++) {
            if (i != 0) {
                // Items are grouped in threes: a ";" goes before every index that is a multiple of
                // 3 and a "," before the others. Seven items give "a,b,c;d,e,f;g". An empty list
                // stores an empty string.
                if (i % 3 == 0) {
                    columnString.append(";");
                } else {
                    columnString.append(",");
                }
            }

            columnString.append(currentColumns[i]);
        }

        //儲存 個股欄位 陣列
        PreferenceStore.putString(this.activity, GlobalConfig.account + "_RealizeColumnSetting", columnString.toString());
        Toast.makeText(this.activity, this.textProperties.getProperty("INVESTCALCULATING_REALIZE_SAVE_OK"), Toast.LENGTH_SHORT).show();

        //個股 已選項目 陣列 復原還原成使用者未點選儲存前的佈局
        for (int i = 0; i < currentColumns.length; i++) {
            // The adapter reads currentColumns, so the keys must come back before the refresh or
            // the rows would look up index strings.
            currentColumns[i] = backupColumns[i];
        }
        columnAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Build 3 uses the long-button header. Every other build uses the simple header with
        // DratetoActionBarButton and DratetoTextView, and the casts in each branch depend on that
        // layout.
        if (GlobalConfig.buildNumber == 3) {
            actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2_long_button, container, false);

            // Back button
            leftButton = actionBarView.findViewById(IdRes.left);
            leftButton.setBackgroundResource(DrawableRes.btn_back_2);

            // Title
            titleView = actionBarView.findViewById(IdRes.text);

            // Right button
            rightButton = actionBarView.findViewById(IdRes.right);
            rightButton.setVisibility(View.VISIBLE);
            ((Button) rightButton).setText(this.textProperties.getProperty("SAVE", "儲存"));

            ((TextView) titleView).setText(this.textProperties.getProperty("INVESTCALCULATING_REALIZE_TITLE", ""));
        } else {
            actionBarView = inflater.inflate(LayoutRes.actionbar_style_simple,
                    container,
                    false);

            // Back button
            leftButton = actionBarView.findViewById((IdRes.actionbar_left));
            ((DratetoActionBarButton) leftButton).setText(this.textProperties.getProperty("BACK", ""));

            rightButton = actionBarView.findViewById((IdRes.actionbar_right));
            ((DratetoActionBarButton) rightButton).setText(this.textProperties.getProperty("SAVE", "儲存"));
            rightButton.setVisibility(View.VISIBLE);

            // Title
            titleView = actionBarView.findViewById(IdRes.actionbar_title);
            ((DratetoTextView) titleView).setTextSize(com.drateto.variable.utility.ViewUtil.toPixelSize(activity, 20));
            ((DratetoTextView) titleView).setGravity(Gravity.CENTER);
            ((DratetoTextView) titleView).setText(this.textProperties.getProperty("INVESTCALCULATING_REALIZE_TITLE", ""));
        }

        // Save writes the current order whether or not anything changed.
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveColumnSettings();
            }
        });

        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // The same three-way prompt is used for the back key in onKeyDown. Yes saves and
                // then leaves, while No or cancelling the dialog leaves without saving.
                if (hasChanges) {
                    // Has unsaved changes.
                    DialogHelper.createConfirmDialog(RealizeColumnSettingFragment.this.activity,
                            RealizeColumnSettingFragment.this.textProperties.getProperty("INVESTCALCULATING_NO_SAVE_ALERT", ""),
                            RealizeColumnSettingFragment.this.textProperties.getProperty("YES", "是"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    saveColumnSettings();
                                    getFragmentManager().popBackStack();
                                }
                            }, RealizeColumnSettingFragment.this.textProperties.getProperty("NO", "否"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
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
                    RealizeColumnSettingFragment.this.getFragmentManager().popBackStack();
                }

            }

        });


        // Action bar
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionBarView);

        contentView = inflater.inflate(LayoutRes.fragment_finance_list_col_edit_view, container, false);

        // The two headers are auto-fitted to the full screen width at size 18.
        ViewUtil.setAutoFitText((TextView) contentView.findViewById(IdRes.title_0),
                this.textProperties.getProperty("COLUMN_NAME"),
                (int) ViewUtil.getScreenWidth(this.activity), ViewUtil.toPixelSize(this.activity, 18));
        ViewUtil.setAutoFitText((TextView) contentView.findViewById(IdRes.title_1),
                this.textProperties.getProperty("MOVE"),
                (int) ViewUtil.getScreenWidth(this.activity), ViewUtil.toPixelSize(this.activity, 18));

        ViewGroup.LayoutParams params = new WindowManager.LayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;

        // Recovery button
        recoveryButton = (DratetoButton) contentView.findViewById(IdRes.btnRecovery);
        // The recovery label fits a quarter of the screen width at size 12, and the button is
        // given a height of 36 converted by toPixelSize.
        ViewUtil.setAutoFitText(recoveryButton, this.textProperties.getProperty("RECOVERY_DEFAULT"),
                (int) ViewUtil.getScreenWidth(this.activity) / 4, ViewUtil.toPixelSize(this.activity, 12));
        recoveryButton.getLayoutParams().height = (int) ViewUtil.toPixelSize(this.activity, 36);
        recoveryButton.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_PRIMARY));
        recoveryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.createConfirmDialog(RealizeColumnSettingFragment.this.activity,
                        RealizeColumnSettingFragment.this.textProperties.getProperty("INVESTCALCULATING_CONFIGM_RECOVERY"),
                        RealizeColumnSettingFragment.this.textProperties.getProperty("OK"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                currentColumns = null;
                                // The list is replaced with the default column list and saved at
                                // once, so recovery takes effect without pressing save.
                                // saveColumnSettings also refreshes the list.
                                currentColumns = RealizeColumnSettingFragment.this.textProperties
                                        .getProperty("INVEST_CALCULATING_REALIZE_DEFAULT_COLUMN", "").split(",");
                                saveColumnSettings();
                            }
                        }, RealizeColumnSettingFragment.this.textProperties.getProperty("CANCEL"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });

        // Column list
        listView = (TouchInterceptor) contentView.findViewById(android.R.id.list);
        listView.setCacheColorHint(0);
        columnAdapter = new ColumnAdapter();
        listView.setAdapter(columnAdapter);
        // When a drag ends, the hidden row is set to -100, which matches no position, so every row
        // shows again.
        listView.setDropListener(new TouchInterceptor.DropListener() {
            @Override
            public void drop(int from, int to) {
                columnAdapter.hiddenPosition = -100;
                columnAdapter.notifyDataSetChanged();
            }
        });
        listView.setDragListener(new TouchInterceptor.DragListener() {
            // This moves one element inside the same array by copying it to a list, removing it
            // and reinserting it. For example, [A,B,C,D] with from 0 and to 2 becomes [B,C,A,D].
            // The array length never changes.
            private void moveItem(String[] columns, int from, int to) {
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < columns.length; i++) {
                    list.add(columns[i]);
                }
                list.add(to, list.remove(from));
                for (int i = 0; i < columns.length; i++) {
                    columns[i] = list.get(i);
                }
            }

            @Override
            public void drag(int from, int to) {
                // Each step of a drag reorders currentColumns itself. The row now at the target
                // position is hidden while the drag continues.
                hasChanges = true;
                moveItem(currentColumns, from, to);
                columnAdapter.hiddenPosition = to;
                columnAdapter.notifyDataSetChanged();
            }
        });

        contentView.setBackgroundColor(0xFF000000);
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is dropped with the view, and onCreateView builds a new one.
        if (columnAdapter != null) {
            columnAdapter = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through the same unsaved-changes prompt as the header's back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hasChanges) {
                // Has unsaved changes.
                DialogHelper.createConfirmDialog(this.activity,
                        this.textProperties.getProperty("INVESTCALCULATING_NO_SAVE_ALERT", ""),
                        this.textProperties.getProperty("YES", "是"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                saveColumnSettings();
                                getFragmentManager().popBackStack();
                            }
                        }, this.textProperties.getProperty("NO", "否"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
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
        // Returns true for every key code, including keys other than back.
        return true;
    }

    private class ColumnAdapter extends BaseAdapter {
        // position of the row being dragged, drawn invisible
        private int hiddenPosition = -1;
        private int padding = 7;
        private final LayoutInflater inflater = LayoutInflater.from(RealizeColumnSettingFragment.this.activity);
        private final int itemLayout;

        public ColumnAdapter() {
            if (LayoutUtil.useAlternativeLayout(RealizeColumnSettingFragment.this.activity)) {
                itemLayout = LayoutRes.fragment_finance_list_col_item2;
            } else {
                itemLayout = LayoutRes.fragment_finance_list_col_item;
            }
            // The 7 is scaled by screen density and truncated, so it becomes 14 at density 2.0 and
            // 10 at density 1.5.
            padding = (int) (padding * RealizeColumnSettingFragment.this.activity.getResources().getDisplayMetrics().density);
        }

        @Override
        public int getCount() {
            // Reads currentColumns directly, so the count follows recovery and any reordering
            // after notifyDataSetChanged.
            return currentColumns.length;
        }

        @Override
        public Object getItem(int position) {
            return currentColumns[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on each call, and convertView is not used.
            View row = inflater.inflate(itemLayout, null);
            TextView text = (TextView) row.findViewById(IdRes.text);
            // The column key is looked up in textProperties for its label. An unknown key gets an
            // empty label.
            String name = RealizeColumnSettingFragment.this.textProperties.getProperty(currentColumns[position], "");
            // The label fits half the screen width at the list font size from resources, converted
            // by toPixelSize.
            int width = (int) (ViewUtil.getScreenWidth(RealizeColumnSettingFragment.this.activity) / 2.0F);
            ViewUtil.setAutoFitTextColor(text, name, width,
                    ViewUtil.toPixelSize(RealizeColumnSettingFragment.this.activity,
                            RealizeColumnSettingFragment.this.getResources().getInteger(IntegerRes.list_font_size)), -1);
            // The dragged row stays in the layout but is drawn invisible, so it keeps its place in
            // the list.
            if (hiddenPosition == position) {
                row.setVisibility(View.INVISIBLE);
            } else {
                row.setVisibility(View.VISIBLE);
            }
            return row;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
