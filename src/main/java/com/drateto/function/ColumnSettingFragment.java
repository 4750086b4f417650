/*
 * Lets the user choose which finance list columns are shown. It does this by moving items between
 * a drag grid of shown columns and a grid of hidden ones. Column names come from text properties
 * and from saved slots read through StockItemUtil and PreferenceStore. refreshColumnLists maps
 * them to positions in allColumns, builds both adapters from those positions and registers them
 * with GridAdapterRegistry. A tap on either grid copies the item to the other adapter, animates a
 * snapshot of it across a window overlay, and removes it from the source. Finish saves both lists,
 * and back asks first when anything changed; multiple mode and simple mode keep separate saved
 * slots.
 */
package com.drateto.function;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.skin.theme.color.ThemeColors;

import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.dialog.DialogHelper;
import com.drateto.widget.gridview.ChannelItem;
import com.drateto.widget.gridview.ChannelManager;
import com.drateto.widget.gridview.DragGrid;
import com.drateto.widget.gridview.DragGridAdapter;
import com.drateto.widget.gridview.GridAdapterRegistry;
import com.drateto.widget.gridview.OtherGridAdapter;
import com.drateto.widget.gridview.OtherGridView;

import java.util.ArrayList;

/**
 * Serves as the item click listener of both grids; onItemClick tells them apart by the parent's
 * view id.
 */
public class ColumnSettingFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private View actionBarView = null;
    private Button backButton;
    private TextView titleView;
    private Button finishButton;

    private View editView = null;
    private DragGrid userGrid;
    private OtherGridView otherGrid;

    private DragGridAdapter userAdapter;
    private OtherGridAdapter otherAdapter;

    private DratetoButton recoveryButton;

    /**
     * Default column names for the current mode, filled from text properties when the user
     * confirms recovery.
     */
    private String recoveryColumns[];

    /**
     * Set to true whenever a move starts and never set back to false in this class, so after any
     * move handleBack always shows the save prompt.
     */
    private boolean dragging = false;
    /**
     * Lists backing the two adapters; refreshColumnLists replaces both along with the adapters.
     */
    private ArrayList<ChannelItem> otherColumns = new ArrayList<ChannelItem>();
    private ArrayList<ChannelItem> userColumns = new ArrayList<ChannelItem>();
    /**
     * Names of the shown columns. onCreate and getUserColumnIndexes both end by taking them from
     * StockItemUtil.
     */
    private String currentColumns[];
    /**
     * Full column order from the sort property; a column's position here is the number stored for
     * it, so a saved "3" means allColumns[3].
     */
    private String allColumns[];
    private String chosenColumns[];

    /**
     * True from a tap until the move animation ends or the delayed step fails; onItemClick returns
     * at once while it is set, so only one move runs at a time.
     */
    boolean animating = false;

    /**
     * Read from config in onCreate; picks the default property keys, preference keys and
     * StockItemUtil slots used everywhere below.
     */
    boolean multipleMode = true;
    /**
     * When true, positions 0 and 1 of the shown grid cannot be moved out; also handed to
     * DragGridAdapter and DragGrid.
     */
    private boolean limitEnabled = true;

    /**
     * Loads both property sets and builds allColumns here, so they are ready before onCreate
     * resolves saved indexes against allColumns.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        textProperties = PropertyLoader.loadTextProperties(activity);
        configProperties = PropertyLoader.loadConfigProperties(activity);

        allColumns = textProperties.getProperty(
                "FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SORT", "").split(",");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Multiple mode lifts the lock on the first two shown columns.
        multipleMode = config.getBoolean("MutipleMode");

        if (multipleMode) {
            limitEnabled = false;
        }

        setAutoRefresh(false);

        // Runs only on a fresh start; on recreation the arrays are left as they are.
        if (savedInstanceState == null) {
            String saveSelect;
            if (multipleMode) {
                saveSelect = PreferenceStore
                        .getString(activity, GlobalConfig.account + "_ColumnSetting_MutipleMode");
            } else {
                saveSelect = PreferenceStore
                        .getString(activity, GlobalConfig.account + "_ColumnSetting_MutipleMode");
            }

            // A saved selection lists indexes into allColumns separated by ',' or ';'; for example
            // "0;2,5" becomes "0,2,5" and yields allColumns[0], allColumns[2] and allColumns[5] in
            // that order.
            if (saveSelect != null && !saveSelect.equals("")) {
                try {
                    saveSelect = saveSelect.replaceAll(";", ",");
                    String items[] = saveSelect.split(",");
                    currentColumns = null;
                    currentColumns = new String[items.length];
                    chosenColumns = null;
                    chosenColumns = new String[items.length];

                    for (int i = 0; i < items.length; i++) {
                        // A non-numeric entry makes parseInt throw NumberFormatException, and an
                        // index past the end of allColumns throws ArrayIndexOutOfBoundsException;
                        // neither is caught here.
                        currentColumns[i] = allColumns[Integer.parseInt(items[i])];
                        chosenColumns[i] = currentColumns[i];
                    }
                } catch (NullPointerException e) {
                }

                //change something from 12 to 15
                if (currentColumns.length == 12) {
                    // Only a list of exactly 12 names is widened: the 12 are copied into a 15-slot
                    // array and slots 12 to 14 get the three STKITEM keys below, while any other
                    // length is kept.
                    String tmp[] = null;
                    tmp = new String[15];
                    System.arraycopy(currentColumns, 0, tmp, 0,
                            currentColumns.length);

                    tmp[12] = "STKITEM_BUY_VOLUM1";
                    tmp[13] = "STKITEM_SELL_VOLUM1";
                    tmp[14] = "STKITEM_YCLOSE";
                    currentColumns = tmp;
                }
            } else {
                // Without a saved selection, the mode's default column property gives the starting
                // names.
                if (multipleMode) {
                    currentColumns = textProperties.getProperty(
                            "FINANCE_LIST_MANAGER_DEFAULT_COLUMN", "").split(",");
                } else {
                    currentColumns = textProperties.getProperty(
                            "FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SIMPLE", "").split(",");
                }
            }

            // 讀取目前的使用者欄位
            if (multipleMode) {
                // Whichever branch ran above, currentColumns ends up as the names StockItemUtil
                // returns for slot 0 in multiple mode or slot 1 in simple mode.
                currentColumns = StockItemUtil.getColumnNames(
                        activity, 0);
            } else {
                currentColumns = StockItemUtil.getColumnNames(
                        activity, 1);
            }
        }
    }

    /**
     * Builds the custom action bar and the edit view, then wires the grids. bindGridViews has to
     * run before refreshColumnLists, because the latter sets adapters on the grids it finds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2, container,
                false);
        backButton = (Button) actionBarView.findViewById(IdRes.left);
        backButton.setBackgroundResource(DrawableRes.btn_back_2);
        titleView = (TextView) actionBarView.findViewById(IdRes.text);
        // The on-screen back button and the hardware back key both go through handleBack.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        finishButton = (Button) actionBarView.findViewById(IdRes.right);
        finishButton.setText(textProperties.getProperty("FINISH", ""));
        // Finish stores the current layout and shows a toast but stays on this screen.
        finishButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveColumnSettings();
            }
        });

        titleView.setTextColor(Color.WHITE);
        titleView
                .setText(textProperties.getProperty("FINANCE_LIST_COLUMN_SETTING_CATEGORY_TITLE", ""));
        // Set up the action bar with the custom view
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionBarView);

        // The three title strips share the theme's title color, and the recovery strip uses its
        // own theme color.
        editView = inflater.inflate(LayoutIds.fragment_finance_list_col_edit_view_v3,
                container, false);

        ((LinearLayout) editView.findViewById(IdRes.layout_col_edit_title))
                .setBackgroundColor(ColorUtil.resolveColor(ThemeColors.titleBackgroundColor));
        ((LinearLayout) editView.findViewById(IdRes.layout_col_edit_show_title))
                .setBackgroundColor(ColorUtil.resolveColor(ThemeColors.titleBackgroundColor));
        ((LinearLayout) editView.findViewById(IdRes.layout_col_edit_hide_title))
                .setBackgroundColor(ColorUtil.resolveColor(ThemeColors.titleBackgroundColor));
        ((LinearLayout) editView.findViewById(IdRes.layout_col_edit_recovery))
                .setBackgroundColor(ColorUtil.resolveColor(ThemeColors.recoveryBackgroundColor));

        ((TextView) editView.findViewById(IdRes.subscribe_context_title))
                .setText(textProperties.getProperty("FINANCE_LIST_COLUMN_SETTING_CONTEXT_TITLE", ""));
        ((TextView) editView.findViewById(IdRes.TV_SHOW_STR))
                .setText(textProperties.getProperty("FINANCE_LIST_COLUMN_SETTING_SHOWSTR", ""));
        ((TextView) editView.findViewById(IdRes.TV_HIDE_STR))
                .setText(textProperties.getProperty("FINANCE_LIST_COLUMN_SETTING_HIDESTR", ""));
        ((TextView) editView.findViewById(IdRes.TV_STR))
                .setText(textProperties.getProperty("FINANCE_LIST_COLUMN_SETTING_STR", ""));
        ((TextView) editView.findViewById(IdRes.TV_STR2))
                .setText(textProperties.getProperty("FINANCE_LIST_COLUMN_SETTING_STR", ""));

        recoveryButton = (DratetoButton) editView.findViewById(IdRes.btnRecovery);

        // The recovery label is fitted to a quarter of the screen width at 12dp, and the button is
        // then given a fixed 36dp height.
        ViewUtil.setTextAndSize(recoveryButton,
                textProperties.getProperty("RECOVERY_DEFAULT"),
                (int) ViewUtil.getScreenWidth(activity) / 4,
                ViewUtil.dpToPx(activity, 12));
        recoveryButton.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 36);
        recoveryButton.setTextColor(ColorUtil.resolveColor(ThemeColors.buttonTextColor));
        recoveryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Recovery happens only after this confirm dialog; Cancel just dismisses it.
                Dialog dlg = DialogHelper.createConfirmDialog(
                        activity,
                        android.R.drawable.ic_dialog_alert,
                        textProperties.getProperty("MSG_NOTIFICATION"),
                        textProperties
                                .getProperty("FINANCE_LIST_COLUMN_CONFIGM_RECOVERY"),
                        textProperties.getProperty("OK"),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                recoveryColumns = null;

                                if (multipleMode) {
                                    recoveryColumns = textProperties.getProperty(
                                            "FINANCE_LIST_MANAGER_DEFAULT_COLUMN", "").split(
                                            ",");
                                } else {
                                    recoveryColumns = textProperties.getProperty(
                                            "FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SIMPLE", "")
                                            .split(",");
                                }

                                // Removing the saved entries first means refreshColumnLists finds
                                // no saved hidden list. getHiddenColumnIndexes then rebuilds and
                                // saves the mode's default hidden columns, and both grids start
                                // from defaults.
                                clearSavedColumnSettings();
                                refreshColumnLists();
                            }
                        }, textProperties.getProperty("CANCEL"),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dlg.show();
            }
        });

        // Finds the grids, then fills them; the order matters because refreshColumnLists calls
        // setAdapter on userGrid and otherGrid.
        bindGridViews();
        refreshColumnLists();

        int location[] = new int[2];
        otherGrid.getLocationOnScreen(location);

        int x = location[0];
        int y = location[1];

        editView.setBackgroundColor(Color.WHITE);

        return editView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Moves a tapped item to the other grid. A snapshot is taken and the item is appended to the
     * destination adapter. After 50 ms the snapshot is animated from the tapped cell to the
     * destination's last visible cell, and the item is removed from the source at its position.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position,
            long id) {
        if (animating) {
            return;
        }
        if (parent.getId() == IdRes.userGridView) {
            // With the limit on, taps on positions 0 and 1 are ignored; with it off, any position
            // may move. For example, position 1 moves in multiple mode but not in simple mode.
            if ((position != 0 && position != 1 && limitEnabled) || !limitEnabled) {
                if (multipleMode) {
                    // A move out of the shown grid needs more than the minimum: in multiple mode a
                    // count of 1 returns, so at least one column stays; in simple mode a count of
                    // 3 returns, so at least three stay.
                    if (((DragGridAdapter) parent.getAdapter()).getCount() <= 1) {
                        return;
                    }
                } else {
                    if (((DragGridAdapter) parent.getAdapter()).getCount() <= 3) {
                        return;
                    }
                }
                // The bitmap is taken before either adapter changes, so it shows the tapped cell
                // as it looked.
                final ImageView snapshot = snapshotView(view);
                if (snapshot != null) {
                    dragging = true;
                } else {
                    return;
                }
                TextView tv = (TextView) view.findViewById(IdRes.text_item);
                final int start[] = new int[2];
                tv.getLocationInWindow(start);

                final ChannelItem item = ((DragGridAdapter) parent.getAdapter())
                        .getItem(position);
                // animating is set and the destination's drag is turned off before the item is
                // added; onAnimationEnd turns it back on.
                animating = true;
                otherAdapter.setDragEnabled(false);
                otherAdapter.addItem(item);

                // Waiting 50 ms gives the grid time to lay out the appended cell before its window
                // position is read as the animation target.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            int target[] = new int[2];
                            View lastItem = otherGrid.getChildAt(otherGrid
                                    .getLastVisiblePosition());
                            lastItem.getLocationInWindow(target);
                            otherAdapter.setDragging(dragging);
                            animateItemMove(snapshot, start, target, item, userGrid);
                            // The source item is removed only after the animation has started from
                            // the position captured at the time of the tap.
                            userAdapter.removeItem(position);
                            userAdapter.setDragging(dragging);
                        } catch (Exception e) {
                            // On any failure, such as no child at that index, the appended item is
                            // taken off the end again, drag is turned back on, and animating is
                            // cleared so taps work again.
                            otherAdapter.removeItem(otherAdapter.getCount() - 1);
                            otherAdapter.setDragEnabled(true);
                            otherAdapter.notifyDataSetChanged();
                            animating = false;
                        }
                    }
                }, 50);
            }
        } else if (parent.getId() == IdRes.otherGridView) {
            // Moves out of the hidden grid have no position lock and no minimum count.
            final ImageView snapshot = snapshotView(view);
            if (snapshot != null) {
                dragging = true;
            } else {
                return;
            }
            TextView tv = (TextView) view.findViewById(IdRes.text_item);
            final int start[] = new int[2];
            tv.getLocationInWindow(start);

            ChannelItem item = ((OtherGridAdapter) parent.getAdapter()).getItem(position);
            final ChannelItem fItem = item;

            animating = true;
            userAdapter.setDragEnabled(false);
            userAdapter.addItem(item);

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    try {
                        int target[] = new int[2];
                        View lastItem = userGrid.getChildAt(userGrid
                                .getLastVisiblePosition());
                        lastItem.getLocationInWindow(target);
                        userAdapter.setDragging(dragging);
                        animateItemMove(snapshot, start, target, fItem, otherGrid);
                        otherAdapter.removeItem(position);
                        otherAdapter.setDragging(dragging);
                    } catch (Exception e) {
                        userAdapter.removeItem(userAdapter.getCount() - 1);
                        userAdapter.setDragEnabled(true);
                        userAdapter.notifyDataSetChanged();
                        animating = false;
                    }
                }
            }, 50);
        }
    }

    /**
     * Returns true for every key code; only the back key triggers any action.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back key goes through the same check as the back button
            handleBack();
        }
        return true;
    }

    /**
     * gridView is the source grid. The snapshot is put on a new overlay at its own window location
     * and translated from start to target over 300 ms. With fill-after off it is not held at the
     * end position, and the listener then removes the overlay. A DragGrid source means shown to
     * hidden, so the hidden adapter is turned back on and the shown adapter's drag ends; the
     * reverse applies otherwise.
     */
    private void animateItemMove(View targetView, int[] start, int[] target, ChannelItem item,
            GridView gridView) {
        final GridView fv = gridView;
        int[] location = new int[2];

        targetView.getLocationInWindow(location);
        ViewGroup moveViewGroup = createOverlayLayout();
        addViewAtPosition(moveViewGroup, targetView, location);
        final View mv = targetView;
        final ViewGroup decorView = moveViewGroup;

        TranslateAnimation moveAnimation = new TranslateAnimation(start[0], target[0], start[1],
                target[1]);
        moveAnimation.setDuration(300L);

        AnimationSet moveAnimationSet = new AnimationSet(true);
        moveAnimationSet.setFillAfter(false);
        moveAnimationSet.addAnimation(moveAnimation);

        targetView.startAnimation(moveAnimationSet);
        moveAnimationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The snapshot and then the overlay itself are removed, so each move leaves
                // nothing behind on the decor view.
                decorView.removeView(mv);
                ((ViewGroup) decorView.getParent()).removeView(decorView);
                if (fv instanceof DragGrid) {
                    otherAdapter.setDragEnabled(true);
                    otherAdapter.notifyDataSetChanged();
                    userAdapter.endDrag();
                } else {
                    userAdapter.setDragEnabled(true);
                    userAdapter.notifyDataSetChanged();
                    otherAdapter.endDrag();
                }
                animating = false;
            }
        });
    }

    /**
     * Adds v to parent and places it with LinearLayout margins; for example position {40, 300}
     * gives leftMargin 40 and topMargin 300, both in pixels.
     */
    private View addViewAtPosition(ViewGroup parent, View v, int[] position) {

        LinearLayout.LayoutParams p = null;

        int x = position[0];
        int y = position[1];

        parent.addView(v);
        p = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, 
                LinearLayout.LayoutParams.WRAP_CONTENT);
        p.leftMargin = x;
        p.topMargin = y;

        v.setLayoutParams(p);

        return v;
    }

    /**
     * Adds a full-size LinearLayout to the window's decor view for the moving snapshot; the caller
     * has to remove it again, as onAnimationEnd does.
     */
    private ViewGroup createOverlayLayout() {
        final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        final LinearLayout moveViewGroup = new LinearLayout(activity);
        LinearLayout.LayoutParams moveViewGroupLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        moveViewGroup.setLayoutParams(moveViewGroupLayoutParams);
        root.addView(moveViewGroup);
        return moveViewGroup;
    }

    /**
     * Rebuilds v's drawing cache, makes a Bitmap from it before the cache is turned off again, and
     * wraps that in a new ImageView.
     */
    private ImageView snapshotView(View v) {
        v.destroyDrawingCache();
        v.setDrawingCacheEnabled(true);

        Bitmap bm = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);

        ImageView iv = new ImageView(activity);
        iv.setImageBitmap(bm);

        return iv;
    }

    /**
     * Shows the save prompt if a move happened or either adapter reports changes; otherwise it
     * leaves by popping the back stack.
     */
    private void handleBack() {
        // Ask whether to save when the columns were changed

        if (true == dragging || true == ((DragGridAdapter) userAdapter).hasChanges()
                || true == ((OtherGridAdapter) otherAdapter).hasChanges()) {

            showConfirmAddDialog();

        } else {

            getFragmentManager().popBackStack();
        }
    }

    /**
     * 用在recovery清除使用者定義過的欄位
     */
    private void clearSavedColumnSettings() {
        // Multiple mode clears the MutipleMode pair of keys and simple mode the EasyMode pair;
        // each pair holds the shown and the hidden selection.
        if (multipleMode) {
            PreferenceStore.remove(activity, GlobalConfig.account
                    + "_ColumnSetting_MutipleMode");

            PreferenceStore.remove(activity, GlobalConfig.account
                    + "_ColumnSetting_MutipleMode_Hide");
        } else {
            PreferenceStore.remove(activity, GlobalConfig.account
                    + "_ColumnSetting_EasyMode");

            PreferenceStore.remove(activity, GlobalConfig.account
                    + "_ColumnSetting_EasyMode_Hide");
        }
    }

    /**
     * Builds fresh adapters from the saved or default column indexes, both ordered by the sort
     * property. Each call replaces the adapters, sets them on the grids, reattaches this listener
     * and registers the new pair with GridAdapterRegistry.
     */
    private void refreshColumnLists() {

        String[] COLUMN_SORT = textProperties.getProperty(
                "FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SORT", "").split(",");

        userColumns = (ArrayList) ChannelManager.getInstance().loadSecondaryChannels(
                activity, getUserColumnIndexes(), COLUMN_SORT);
        otherColumns = (ArrayList) ChannelManager.getInstance().loadPrimaryChannels(
                activity, getHiddenColumnIndexes(), COLUMN_SORT);

        userAdapter = new DragGridAdapter(activity, userColumns, limitEnabled);
        userGrid.setAdapter(userAdapter);
        otherAdapter = new OtherGridAdapter(activity, otherColumns);
        otherGrid.setAdapter(otherAdapter);
        otherGrid.setOnItemClickListener(this);
        userGrid.setOnItemClickListener(this);

        GridAdapterRegistry.registerUserAdapter(userAdapter);
        GridAdapterRegistry.registerUserColumns(userColumns);

        GridAdapterRegistry.registerOtherAdapter(otherAdapter);
        GridAdapterRegistry.registerOtherColumns(otherColumns);
    }

    // 得到使用者目前欄位index
    private int[] getUserColumnIndexes() {
        if (multipleMode) {
            currentColumns = StockItemUtil.getColumnNames(activity, 0);
        } else {
            currentColumns = StockItemUtil.getColumnNames(activity, 1);
        }

        return toColumnIndexes(currentColumns);
    }

    // 隱藏項目
    private int[] getHiddenColumnIndexes() {
        String columns = null;
        int inputIndex[] = null;
        if (multipleMode) {
            columns = PreferenceStore.getString(activity, GlobalConfig.account
                    + "_ColumnSetting_MutipleMode_Hide");
        } else {
            columns = PreferenceStore.getString(activity, GlobalConfig.account
                    + "_ColumnSetting_EasyMode_Hide");
        }

        if (columns == null) {
            if (multipleMode) {
                columns = textProperties.getProperty(
                        "FINANCE_LIST_MANAGER_DEFAULT_COLUMN_HIDE", "");
                // For example, default names "B,C" with allColumns {A, B, C} give {1, 2}, which is
                // saved as "1,2".
                inputIndex = toColumnIndexes(columns.split(","));

                StringBuffer buffer = new StringBuffer();

                for (int i = 0; i < inputIndex.length; i++) {
                    buffer.append(inputIndex[i]);
                    if (i < inputIndex.length - 1) {
                        buffer.append(",");
                    }
                }

                saveOtherColumns(buffer.toString());
            } else {
                columns = textProperties.getProperty(
                        "FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SIMPLE_HIDE", "");
                inputIndex = toColumnIndexes(columns.split(","));

                StringBuffer buffer = new StringBuffer();

                for (int i = 0; i < inputIndex.length; i++) {
                    buffer.append(inputIndex[i]);
                    if (i < inputIndex.length - 1) {
                        buffer.append(",");
                    }
                }

                saveOtherColumns(buffer.toString());
            }
            return inputIndex;
        } else if (columns.equals("")) {
            return null;
        }

        String[] indexes = columns.split(",");

        if (indexes == null) {
            return null;
        }

        int[] result = new int[indexes.length];

        for (int i = 0; i < indexes.length; i++) {
            // Assumes every entry is a plain integer; anything else makes parseInt throw.
            result[i] = Integer.parseInt(indexes[i]);
        }

        return result;
    }

    /**
     * Looks up each name by a linear scan of allColumns. A name that is not found leaves 0 at that
     * position, and when a name occurs twice in allColumns the last match wins. For example {"C",
     * "A"} against {A, B, C} gives {2, 0}.
     */
    private int[] toColumnIndexes(String[] columns) {
        int[] indexes = new int[columns.length];
        for (int i = 0; i < columns.length; i++) {
            for (int j = 0; j < allColumns.length; j++) {
                if (columns[i].equals(allColumns[j])) {
                    indexes[i] = j;
                }
            }
        }
        return indexes;
    }

    /**
     * Needs editView to be inflated already; the limit flag is passed to the shown grid as well as
     * to its adapter.
     */
    private void bindGridViews() {
        userGrid = (DragGrid) editView.findViewById(IdRes.userGridView);
        ((DragGrid) userGrid).setLimit(limitEnabled);
        otherGrid = (OtherGridView) editView.findViewById(IdRes.otherGridView);
    }

    /**
     * ChannelManager assigns indexes to both adapters' items first; then each adapter's key string
     * is written to its mode slot.
     */
    private void saveColumnSettings() {
        ChannelManager.getInstance().assignSecondaryIndexes(userAdapter.getItems());
        ChannelManager.getInstance().assignPrimaryIndexes(otherAdapter.getItems());

        saveUserColumns(userAdapter.toKeyString());
        saveOtherColumns(otherAdapter.toKeyString());

        Toast.makeText(activity, textProperties.getProperty("LIST_COLUMN_SETTING_OK"), Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Shown columns go to StockItemUtil slot 0 in multiple mode and slot 1 in simple mode.
     */
    private void saveUserColumns(String dataString) {
        if (multipleMode) {
            StockItemUtil.setColumns(activity, 0, dataString);
        } else {
            StockItemUtil.setColumns(activity, 1, dataString);
        }
    }

    /**
     * Hidden columns go to slot 2 in multiple mode and slot 3 in simple mode.
     */
    private void saveOtherColumns(String dataString) {
        if (multipleMode) {
            StockItemUtil.setColumns(activity, 2, dataString);
        } else {
            StockItemUtil.setColumns(activity, 3, dataString);
        }
    }

    /**
     * Yes saves and then pops the back stack; No pops it without saving.
     */
    private void showConfirmAddDialog() {
        Dialog dlg = DialogHelper.createConfirmDialogWithOption(activity, android.R.drawable.ic_dialog_alert,
                textProperties.getProperty("MSG_NOTIFICATION", ""),
                textProperties.getProperty("CONFIRM_ADD_CUSTOMER", ""),
                textProperties.getProperty("YES", ""),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        saveColumnSettings();
                        getFragmentManager().popBackStack();
                    }
                }, textProperties.getProperty("NO", ""),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        getFragmentManager().popBackStack();
                    }
                }, false);

        dlg.show();
    }
}
