/*
 * Shows the transaction detail columns as a draggable list, lets the user reorder them or restore
 * the defaults, and stores the order as a comma-separated string in the preference store. onCreate
 * picks one of two stored orders, the ZZ one or the normal one, and fills columnNames. The list's
 * adapter reads that array directly, and the drag listener rearranges it in place. isZzMode is set
 * while loading and later picks the key that saveColumnOrder writes to. isModified is set by
 * dragging or restoring, and makes the back button and the back key ask before leaving.
 */
package com.drateto.function.classical;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.function.BaseFragment;
import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.function.util.FunctionUtil;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.TouchInterceptor;
import com.drateto.widget.dialog.DialogHelper;

import com.drateto.skin.theme.color.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user reorder and save the transaction detail columns.
 **/
public class ColumnSettingFragment extends BaseFragment {
    private View rootView = null;
    /**
     * Column keys in display order. The adapter, the drag listener, the restore dialog and
     * saveColumnOrder all share this array; loading and restoring replace it with a new array,
     * while dragging changes it in place.
     */
    private String[] columnNames;
    private ColumnAdapter columnAdapter;
    /**
     * True after a drag or a restore and until the next save; it decides whether leaving asks to
     * save first.
     */
    private boolean isModified = false;
    /**
     * Set only in loadColumnOrder, so it keeps naming the key chosen at creation even after a
     * restore or many saves.
     */
    private boolean isZzMode;

    private TextView titleView;
    private Button backButton, saveButton;
    private TouchInterceptor columnList;
    private DratetoButton recoveryButton;
    /**
     * Item read from config under "stkItem"; it may be null, in which case the normal, non-ZZ
     * order is used.
     */
    private STKItem currentItem;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActionBar().hide();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentItem = (STKItem) config.getParcelable("stkItem");
        // Only an item with market code "ZZ" and type code "01" or "02" uses the ZZ order; a null
        // type or market code falls through to the normal order.
        if (currentItem != null && currentItem.typeCode != null) {
            if (currentItem.marketCode != null && currentItem.marketCode.equals("ZZ")) {
                if (currentItem.typeCode.equals("01") || currentItem.typeCode.equals("02")) {
                    loadColumnOrder(true);
                    // The return keeps the normal load below from overwriting the ZZ order just
                    // loaded.
                    return;
                }
            }
        }
        loadColumnOrder(false);
    }

    /**
     * Fills columnNames from the order saved for the current account, or from the comma list in
     * configProperties when nothing is saved. A null or empty saved value counts as nothing saved.
     * A saved "A,B,C" gives ["A","B","C"]; split drops trailing empty entries, so "A,B," gives
     * ["A","B"].
     */
    private void loadColumnOrder(boolean isZzIndex) {
        if (isZzIndex) {
            isZzMode = true;
            // The key starts with the account, so each account keeps its own order.
            String orderString = PreferenceStore.getString(activity, GlobalConfig.account + "_" + "TRANSACTIONDETAIL_COLUMN_ORDER_ZZ_OLD");

            if (orderString == null || orderString.equals("")) {
                // This default applies until the user first saves; the restore dialog reads the
                // same property.
                String defaultOrderString = configProperties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_ZZ_OLD");
                columnNames = defaultOrderString.split(",");
            } else {
                String[] tmpArray = orderString.split(",");
                columnNames = null;
                columnNames = new String[tmpArray.length];
                for (int i = 0; i < tmpArray.length; i++) {
                    columnNames[i] = tmpArray[i];
                }
            }

        } else {
            // Same steps as the ZZ branch, but with the non-ZZ preference key and default
            // property.
            isZzMode = false;
            String orderString = PreferenceStore.getString(activity, GlobalConfig.account + "_" + "TRANSACTIONDETAIL_COLUMN_ORDER_OLD");

            if (orderString == null || orderString.equals("")) {
                String defaultOrderString = configProperties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_OLD");
                columnNames = defaultOrderString.split(",");
            } else {
                String[] tmpArray = orderString.split(",");
                columnNames = null;
                columnNames = new String[tmpArray.length];
                for (int i = 0; i < tmpArray.length; i++) {
                    columnNames[i] = tmpArray[i];
                }
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the header buttons, the column headings, the restore button and the draggable
        // list. Every listener set up here reads or writes the fragment fields above rather than
        // holding its own copies.
        rootView = inflater.inflate(LayoutIds.transactiondetail_column_setting_classic, container, false);

        getActionBar().hide();

        // Header views are looked up by tag: BtnLeft is back, BtnRight is save and Text is the
        // title.
        backButton = (Button) rootView.findViewWithTag("BtnLeft");
        backButton.setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
        backButton.setText(textProperties.getProperty("BACK", ""));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With unsaved changes a dialog offers to save. Confirm saves and then leaves,
                // cancel leaves without saving, and dismissing the dialog also leaves, so every
                // choice closes the screen.
                if (isModified) {
                    DialogHelper.createConfirmDialog(activity, textProperties.getProperty("CLASSIC_TRANSACTIONDETAIL_COLUMNSETTING_NOT_SAVE", "您尚未儲存設定,是否要儲存?"),
                            textProperties.getProperty("CONFIRM", "確定"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface p1, int p2) {
                                    p1.dismiss();
                                    saveColumnOrder();

                                    getFragmentManager().popBackStack();
                                }
                            }, textProperties.getProperty("CANCEL", "取消"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface p1, int p2) {
                                    p1.dismiss();

                                    getFragmentManager().popBackStack();
                                }
                            }, new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface p1) {
                                    p1.dismiss();

                                    getFragmentManager().popBackStack();
                                }
                            }).show();
                } else {
                    // Nothing was changed, so the screen closes at once without a dialog.
                    getFragmentManager().popBackStack();
                }

            }
        });

        saveButton = (Button) rootView.findViewWithTag("BtnRight");
        saveButton.setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
        saveButton.setText(textProperties.getProperty("SAVE", "儲存"));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save writes the order even when nothing was moved, then closes the screen.
                saveColumnOrder();

                getFragmentManager().popBackStack();
            }
        });

        titleView = (TextView) rootView.findViewWithTag("Text");
        titleView.setTextColor(Color.WHITE);
        titleView.setText(textProperties.getProperty("CLASSIC_TRANSACTIONDETAIL_COLUMNSETTING_TITLE", "明細欄位設定"));

        ViewUtil.setTextFitWidth(
                ((TextView) rootView.findViewById(IdRes.title_0)),
                textProperties.getProperty("COLUMN_NAME"),
                (int) ViewUtil.getScreenWidth(activity),
                ViewUtil.dpToPx(activity, 18));

        ViewUtil.setTextFitWidth(
                ((TextView) rootView.findViewById(IdRes.title_1)),
                textProperties.getProperty("MOVE"),
                (int) ViewUtil.getScreenWidth(activity),
                ViewUtil.dpToPx(activity, 18));

        ViewGroup.LayoutParams params = new WindowManager.LayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;

        // 回復預設按鈕
        recoveryButton = (DratetoButton) rootView.findViewById(IdRes.btnRecovery);
        recoveryButton.setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
        // The restore button is a quarter of the screen wide and 36 dp high, and its text is
        // fitted to that same quarter width.
        ViewUtil.setTextFitWidth(recoveryButton, textProperties.getProperty("RECOVERY_DEFAULT"), (int) (ViewUtil.getScreenWidth(activity) / 4), ViewUtil.dpToPx(activity, 12));
        recoveryButton.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 36);
        recoveryButton.setTextColor(ColorUtil.getColor(ThemeColors.buttonTextColor));
        recoveryButton.getLayoutParams().width = (int) (ViewUtil.getScreenWidth(activity) / 4);
        recoveryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restoring happens only after the user confirms the alert; cancel leaves
                // columnNames and isModified as they are.
                DialogHelper.createAlertDialog(activity, android.R.drawable.ic_dialog_alert,
                        textProperties.getProperty("MSG_NOTIFICATION"),
                        textProperties.getProperty("FINANCE_LIST_COLUMN_CONFIGM_RECOVERY"),
                        textProperties.getProperty("OK"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface p1, int p2) {
                                p1.dismiss();

                                // The defaults chosen here follow the same ZZ rule as onCreate. They are
                                // not stored until the user saves, so isModified is set to make
                                // leaving prompt again.
                                columnNames = null;
                                if (currentItem != null && currentItem.typeCode != null && currentItem.marketCode != null) {
                                    if (currentItem.marketCode.equals("ZZ") && (currentItem.typeCode.equals("01") || currentItem.typeCode.equals("02"))) {
                                        String defaultOrderString = configProperties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_ZZ_OLD");
                                        columnNames = defaultOrderString.split(",");
                                    } else {
                                        String defaultOrderString = configProperties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_OLD");
                                        columnNames = defaultOrderString.split(",");
                                    }
                                } else {
                                    String defaultOrderString = configProperties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_OLD");
                                    columnNames = defaultOrderString.split(",");
                                }

                                // The adapter reads columnNames on each call, so after this notify
                                // it shows the newly split default array.
                                columnAdapter.notifyDataSetChanged();
                                isModified = true;
                            }
                        }, textProperties.getProperty("CANCEL"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface p1, int p2) {
                                p1.dismiss();
                            }
                        }).show();

            }
        });

        // The drag listener runs as a row moves over new positions, and the drop listener runs
        // when it is released.
        columnList = (TouchInterceptor) rootView.findViewById(android.R.id.list);
        columnList.setCacheColorHint(0);
        columnAdapter = new ColumnAdapter();
        columnList.setAdapter(columnAdapter);
        columnList.setDropListener(new TouchInterceptor.DropListener() {
            @Override
            public void drop(int from, int to) {
                // -100 matches no position, so getView shows every row again once the drag ends.
                columnAdapter.selectedPosition = -100;
                columnAdapter.notifyDataSetChanged();
            }
        });
        columnList.setDragListener(new TouchInterceptor.DragListener() {
            // Moves one element within the array by removing it and reinserting it at toPos. The
            // length never changes, so the copy back fills every slot. For example, [A,B,C,D]
            // moved from 0 to 2 becomes [B,C,A,D].
            private void moveItem(String arr[], int fromPos, int toPos) {
                List<String> arrRev = new ArrayList<String>();
                for (int i = 0; i < arr.length; i++)
                    arrRev.add(arr[i]);
                Object s = arrRev.remove(fromPos);
                arrRev.add(toPos, (String) s);
                for (int i = 0; i < arr.length; i++)
                    arr[i] = arrRev.get(i);
            }

            @Override
            public void drag(int from, int to) {
                isModified = true;
                // columnNames is changed in place, so the adapter, which keeps no copy, sees the
                // new order on the notify below.
                moveItem(columnNames, from, to);
                // The row at the new position is hidden while dragging, which leaves a gap where
                // the dragged row will land.
                columnAdapter.selectedPosition = to;
                columnAdapter.notifyDataSetChanged();
            }
        });

        rootView.setBackgroundColor(Color.BLACK);
        return rootView;
    }

    /**
     * Adapter over columnNames. Each row shows the text property named by its column key, and the
     * row at selectedPosition is hidden.
     */
    private class ColumnAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private final int itemLayout;
        /**
         * Position of the row to hide; -1 at start and -100 after a drop match no row.
         */
        private int selectedPosition = -1;
        private int itemPadding = 7;

        public ColumnAdapter() {
            inflater = LayoutInflater.from(activity);
            // The compact layout check picks which row layout is inflated.
            if (FunctionUtil.isCompactLayout(activity)) {
                itemLayout = LayoutIds.fragment_finance_list_col_item2;
            } else {
                itemLayout = LayoutIds.fragment_finance_list_col_item;
            }
            // 7 dp converted to pixels. The compound assignment truncates to int, so a density of
            // 1.5 gives 10, not 10.5.
            itemPadding *= activity.getResources().getDisplayMetrics().density;
        }

        @Override
        public int getCount() {
            // Reads the field on each call, so an array replaced by a restore is used at once.
            return columnNames.length;
        }

        @Override
        public Object getItem(int i) {
            return columnNames[i];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Each call inflates a new row, so the visibility set below always starts from a fresh
            // view.
            convertView = inflater.inflate(itemLayout, null);
            TextView txtView = (TextView) (convertView.findViewById(IdRes.text));
            // A column key with no matching text property shows an empty label.
            txtView.setText(textProperties.getProperty(columnNames[position], ""));

            if (selectedPosition == position) {
                convertView.setVisibility(View.INVISIBLE);
            } else {
                convertView.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // onCreateView builds a new adapter when the view is created again.
        if (columnAdapter != null) columnAdapter = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Joins columnNames with commas and stores the string under the key that isZzMode chose at
     * load time. For example, [B,C,A] becomes "B,C,A". loadColumnOrder splits on commas, so column
     * keys must not contain commas. isModified is cleared first so that leaving afterwards does
     * not ask again.
     */
    private void saveColumnOrder() {
        isModified = false;

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < columnNames.length; i++) {
            sb.append(columnNames[i]);
            if (i < columnNames.length - 1) sb.append(",");
        }

        //儲存
        if (isZzMode) {
            PreferenceStore.putString(activity, GlobalConfig.account + "_" + "TRANSACTIONDETAIL_COLUMN_ORDER_ZZ_OLD", sb.toString());
        } else {
            PreferenceStore.putString(activity, GlobalConfig.account + "_" + "TRANSACTIONDETAIL_COLUMN_ORDER_OLD", sb.toString());
        }

        Toast.makeText(activity, textProperties.getProperty("CLASSIC_TRANSACTIONDETAIL_COLUMNSETTING_SAVE", "明細欄位設定完成"), Toast.LENGTH_SHORT).show();
        columnAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key uses the same save-or-leave dialog as the header back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isModified) {
                DialogHelper.createConfirmDialog(activity, textProperties.getProperty("CLASSIC_TRANSACTIONDETAIL_COLUMNSETTING_NOT_SAVE", "您尚未儲存設定,是否要儲存?"),
                        textProperties.getProperty("CONFIRM", "確定"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface p1, int p2) {
                                p1.dismiss();
                                saveColumnOrder();

                                getFragmentManager().popBackStack();
                            }
                        }, textProperties.getProperty("CANCEL", "取消"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface p1, int p2) {
                                p1.dismiss();

                                getFragmentManager().popBackStack();
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface p1) {
                                p1.dismiss();

                                getFragmentManager().popBackStack();
                            }
                        }).show();

            } else {
                getFragmentManager().popBackStack();
            }
        }

        // True is returned for every key code, including keys other than back.
        return true;
    }
}
