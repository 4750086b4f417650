/*
 * Lets the user rearrange a ten-slot shortcut toolbar and keep it as a comma list under the
 * preference key "SHORT_CUT_LIST_2". onCreateView reads that list, seeding it from the
 * "SHORT_CUT_TOOLBAR" config property on first run, and turns each key into a CellItem for the
 * CellToolBarV2. It also fills the main CellLayout with one cell per "MENU_Code" entry, and both
 * grids share one DragLayer. Toolbar edits come back through onCellListChanged into toolBarItems,
 * which the finish button writes back to the preference before calling host.refreshShortCuts and
 * popping the back stack. Tapping the "MENU_I3" cell toggles a masked popup whose second grid
 * lists custom-list groups.
 */
package com.drateto.function;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.function.util.CustomListDb;
import com.drateto.function.util.FunctionUtil;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.CellLayout;
import com.drateto.widget.CellToolBar;
import com.drateto.widget.CellToolBar.CellItem;
import com.drateto.widget.CellToolBarV2;
import com.drateto.widget.DragLayer;
import com.drateto.widget.DratetoTextView;

import com.drateto.skin.theme.color.ThemeColors;

import java.util.ArrayList;

/**
 * The views are looked up once in onCreateView, and the listeners below read them, so those
 * listeners assume onCreateView has already run.
 */
public class ShortCutEditFragment extends BaseFragment {

    private View rootView, actionBarView, maskView, popupView;

    private CellLayout mainCellLayout, menuCellLayout;

    private CellToolBarV2 cellToolBar;

    /**
     * Current toolbar contents in slot order. A null key marks an empty slot and is written back
     * as "Empty". The toolbar's own list replaces it on each onCellListChanged.
     */
    private ArrayList<CellItem> toolBarItems;

    /**
     * Menu codes from the "MENU_Code" config property, split on commas; each one becomes one cell
     * in the main grid, tagged with its code.
     */
    private String[] menuCodes;

    private DragLayer dragLayer;

    /**
     * Long press in the main grid: finds the CellTag on the pressed view or its parent and hands
     * it to mainCellLayout.selectTag.
     */
    private View.OnLongClickListener mainLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // A press on a child of a cell arrives with the child itself, so the code climbs one
            // level to the view that carries the CellTag.
            if (!(v instanceof CellLayout)) {
                v = (View) v.getParent();
            }
            CellLayout.CellTag cellTag = (CellLayout.CellTag) v.getTag();
            // With no tag the long press is consumed by returning true; a tag without a view
            // returns false, so that press is not consumed.
            if (cellTag == null) {
                return true;
            }
            if (cellTag.view == null) {
                return false;
            }

            // The fixed highlight colour is only in place around the selectTag call. Afterwards
            // the cell goes back to the theme popup background, the same colour main-grid cells
            // get in onCreateView.
            cellTag.view.setBackgroundColor(0xa010a010);
            mainCellLayout.selectTag(cellTag);

            cellTag.view.setBackgroundColor(ColorUtil.resolve(ThemeColors.popupBackground));
            return true;
        }
    };

    /**
     * Same flow as the main-grid listener, applied to cells in the popup's group grid.
     */
    private View.OnLongClickListener menuLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Group cells sit two parent levels above a pressed child, not one as in the main
            // grid.
            if (!(v instanceof CellLayout)) {
                v = (View) v.getParent().getParent();
            }

            CellLayout.CellTag cellTag = (CellLayout.CellTag) v.getTag();
            if (cellTag == null) {
                return true;
            }
            if (cellTag.view == null) {
                return false;
            }

            cellTag.view.setBackgroundColor(0xa010a010);
            menuCellLayout.selectTag(cellTag);

            // Restores the theme menu background, which is the colour each group cell is created
            // with in cellClickListener.
            cellTag.view.setBackgroundColor(ColorUtil.resolve(ThemeColors.menuBackground));
            return true;
        }
    };


    /**
     * Tap on a main-grid cell: the cell view's tag is the menu code set in onCreateView. Only
     * "MENU_I3" does anything; any other code leaves show false and the popup untouched.
     */
    private View.OnClickListener cellClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            CellLayout.CellTag cellTag = (CellLayout.CellTag) v.getTag();

            if (cellTag != null) {
                if (cellTag.view == null) {
                    return;
                }
            } else {
                return;
            }

            String keyCode = (String) cellTag.view.getTag();

            boolean show = false;

            // The group grid is cleared and rebuilt on each tap, so repeated taps do not stack
            // duplicate cells. Each group id g becomes a cell tagged "GID_" + g; for example, id 7
            // uses "GID_7" for the tag, icon and label lookups.
            if (keyCode.equals("MENU_I3")) {
                show = true;
                ArrayList<String> groupIds = CustomListDb.getGroupIds(activity, EnumSet.CustomListType.ALL);
                menuCellLayout.removeAllViews();

                for (int i = 0; i < groupIds.size(); i++) {
                    View optionView = activity.getLayoutInflater().inflate(LayoutIds.include_short_cut, menuCellLayout, false);

                    optionView.setBackgroundColor(ColorUtil.resolve(ThemeColors.menuBackground));

                    optionView.setTag("GID_"+ (String) groupIds.get(i));

                    ImageView icon = (ImageView) optionView.findViewById(IdRes.image);
                    DratetoTextView text = (DratetoTextView) optionView.findViewById(IdRes.text);

                    ViewGroup.MarginLayoutParams imageLayout = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
                    imageLayout.width = (int) ViewUtil.dpToPx(activity, 25);
                    imageLayout.height = (int) ViewUtil.dpToPx(activity, 25);

                    ViewGroup.MarginLayoutParams textLayout = (ViewGroup.MarginLayoutParams) text.getLayoutParams();
                    textLayout.height = (int) ViewUtil.dpToPx(activity, 20);

                    icon.setImageResource(FunctionUtil.getDrawableId("GID_"+ (String) groupIds.get(i)));
                    text.setText(FunctionUtil.getLabel(activity, "GID_"+ (String) groupIds.get(i)));
                    text.setTextSize(ViewUtil.dpToPx(activity, 12));
                    text.setGravity(Gravity.CENTER);

                    menuCellLayout.addView(optionView);
                }
            }

            // The popup title shows the label of the tapped code. The mask and popup are shown or
            // hidden together, based on the mask's current visibility.
            if (show) {
                TextView title = (TextView) popupView.findViewById(IdRes.short_cut_edit_popup_title);
                title.setText(FunctionUtil.getLabel(activity, keyCode));

                if (maskView.getVisibility() == View.INVISIBLE) {
                    maskView.setVisibility(View.VISIBLE);
                    popupView.setVisibility(View.VISIBLE);
                } else {
                    maskView.setVisibility(View.INVISIBLE);
                    popupView.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            toolBarItems = new ArrayList<CellToolBar.CellItem>();
            PreferenceStore preferenceStore = new PreferenceStore(activity);
            preferenceStore.open();
            String list = preferenceStore.getString("SHORT_CUT_LIST_2", "");

            if (list.length() > 0) {
                String[] keys = list.split(",");
                for (int i = 0; i < 10; i++) {
                    CellItem item = new CellItem();
                    if (!keys[i].equals("Empty")) {
                        item.key = keys[i];
                        item.icon = activity.getResources().getDrawable(FunctionUtil.getDrawableId(keys[i]));
                        item.label = FunctionUtil.getLabel(activity, keys[i]);
                    }
                    toolBarItems.add(item);
                }

            } else {
                for (int i = 0; i < 10; i++) {
                    CellItem item = new CellItem();
                    toolBarItems.add(item);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hides the host action bar and installs the custom cancel/finish bar. It then wires the
        // toolbar, popup, mask and both grids before loading the toolbar keys and filling the main
        // grid.
        host.setActionBarVisible(false);

        menuCodes = PropertyLoader.getConfigProperties(activity).getProperty("MENU_Code").split(",");
        PropertyLoader.getConfigProperties(activity).getProperty("MENU_Name").split(",");

        actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v3, container, false);

        Button left = (Button) actionBarView.findViewWithTag("BtnLeft");
        left.setText(textProperties.getProperty("SHORT_CUT_EDIT_MANAGER_CANCEL"));
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves without writing to the preference, so the edits held in
                // toolBarItems are dropped.
                getFragmentManager().popBackStack();
            }
        });

        Button right = (Button) actionBarView.findViewWithTag("BtnRight");
        right.setText(textProperties.getProperty("SHORT_CUT_EDIT_MANAGER_FINISH"));
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins every slot in order with commas and no trailing comma, writing null keys
                // as "Empty". Three slots with keys A, null, B give "A,Empty,B", the same format
                // that onCreate and onCreateView split.
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < toolBarItems.size(); i++) {
                    String key = toolBarItems.get(i).key;
                    if (key == null) {
                        builder.append("Empty");
                    } else {
                        builder.append(key);
                    }
                    if (i < toolBarItems.size() - 1) {
                        builder.append(",");
                    }
                }
                PreferenceStore preferenceStore = new PreferenceStore(activity);
                preferenceStore.open();
                preferenceStore.putString("SHORT_CUT_LIST_2", builder.toString());
                // The host is asked to refresh its shortcuts only after the new list is stored;
                // then the editor is popped.
                host.refreshShortCuts();
                getFragmentManager().popBackStack();
            }
        });

        TextView title = (TextView) actionBarView.findViewWithTag("Text");
        title.setText(textProperties.getProperty("SHORT_CUT_EDIT_MANAGER_TITLE"));

        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(actionBarView);

        rootView = inflater.inflate(LayoutIds.fragment_short_cut_edit_manager_2, container, false);

        rootView.setBackgroundColor(ColorUtil.resolve(ThemeColors.pageBackground));

        cellToolBar = (CellToolBarV2) rootView.findViewById(IdRes.main_cell_toolbar);

        cellToolBar.setViewMode(CellToolBarV2.ViewMode.EDIT);
        cellToolBar.setTextSize(ViewUtil.dpToPx(activity, 12));
        cellToolBar.setCellSize((int) ViewUtil.dpToPx(activity, 35), (int) ViewUtil.dpToPx(activity, 20));

        cellToolBar.setClickListener(new CellToolBarV2.ClickListener() {
            @Override
            public void onCellClick(View view, int position, CellItem item) {
            }

            @Override
            public void onCellListChanged(ArrayList<CellToolBar.CellItem> list) {
                // Keeps the finish button's source in step with drag edits: the toolbar hands over
                // its list, which replaces the one set in onCreateView.
                toolBarItems = list;
            }
        });

        popupView = rootView.findViewById(IdRes.popupView);
        popupView.setBackgroundColor(ColorUtil.resolve(ThemeColors.popupBackground));
        TextView popupTitle = (TextView) popupView.findViewById(IdRes.short_cut_edit_popup_title);
        popupTitle.setTextColor(0xffffffff);
        popupTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 12));
        ((ImageView) popupView.findViewById(IdRes.short_cut_edit_popup_colse)).getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 15);
        ((ImageView) popupView.findViewById(IdRes.short_cut_edit_popup_colse)).getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 15);
        ((ImageView) popupView.findViewById(IdRes.short_cut_edit_popup_colse)).setImageResource(DrawableRes.btn_close);
        ((ImageView) popupView.findViewById(IdRes.short_cut_edit_popup_colse)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding both popup and mask lets touches reach the grids again, because an
                // invisible mask no longer receives them.
                popupView.setVisibility(View.INVISIBLE);
                maskView.setVisibility(View.INVISIBLE);
            }
        });

        // Swallows touches behind the popup while it is shown
        maskView = rootView.findViewById(IdRes.empty);
        maskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        dragLayer = (DragLayer) rootView.findViewById(IdRes.dragLayer);

        cellToolBar.setBackgroundColor(ColorUtil.resolve(ThemeColors.menuBackground));

        mainCellLayout = (CellLayout) rootView.findViewById(IdRes.cell_layout);
        mainCellLayout.setPadding((int) ViewUtil.dpToPx(activity, 5));
        // Both grids register the same DragLayer.
        mainCellLayout.setDragger(dragLayer);
        mainCellLayout.setOnClickListener(cellClickListener);
        mainCellLayout.setOnLongClickListener(mainLongClickListener);

        menuCellLayout = (CellLayout) rootView.findViewById(IdRes.cell_layout_2);
        menuCellLayout.setPadding((int) ViewUtil.dpToPx(activity, 5));
        menuCellLayout.setDragger(dragLayer);
        // The group grid gets no click listener, so only long presses are handled there.
        menuCellLayout.setOnLongClickListener(menuLongClickListener);

        // Gives the popup a 5 dp margin on each side; this cast requires the popup's parent to be
        // a RelativeLayout.
        RelativeLayout.LayoutParams scrollViewLayout = (RelativeLayout.LayoutParams) rootView.findViewById(IdRes.popupView).getLayoutParams();
        scrollViewLayout.topMargin = (int) ViewUtil.dpToPx(activity, 5);
        scrollViewLayout.bottomMargin = (int) ViewUtil.dpToPx(activity, 5);
        scrollViewLayout.rightMargin = (int) ViewUtil.dpToPx(activity, 5);
        scrollViewLayout.leftMargin = (int) ViewUtil.dpToPx(activity, 5);

        PreferenceStore preferenceStore = new PreferenceStore(activity);
        preferenceStore.open();

        String[] toolBarKey;

        // On first run, the config default "SHORT_CUT_TOOLBAR" is both used here and written to
        // the preference, so later opens and onCreate read the stored list instead.
        if (preferenceStore.contains("SHORT_CUT_LIST_2")) {
            toolBarKey = preferenceStore.getString("SHORT_CUT_LIST_2", "").split(",");
        } else {
            toolBarKey = PropertyLoader.getConfigProperties(activity).getProperty("SHORT_CUT_TOOLBAR").split(",");
            preferenceStore.putString("SHORT_CUT_LIST_2", PropertyLoader.getConfigProperties(activity).getProperty("SHORT_CUT_TOOLBAR"));
        }

        ArrayList<CellItem> cellItems = new ArrayList<CellItem>();
        // Each stored key becomes one toolbar item. "More" takes the drawable looked up as
        // "More_Down", "Empty" becomes a null key with no icon, and any other key uses its normal
        // drawable. A label is looked up for every key, "Empty" included.
        for (int i = 0; i < toolBarKey.length; i++) {
            CellItem item = new CellItem();
            item.key = toolBarKey[i];
            if (item.key.equals("More")) {
                item.icon = getResources().getDrawable(FunctionUtil.getDownDrawableId(toolBarKey[i] + "_Down"));
            } else if (item.key.equals("Empty")) {
                item.key = null;
            } else {
                item.icon = getResources().getDrawable(FunctionUtil.getDrawableId(toolBarKey[i]));
            }
            item.label = FunctionUtil.getLabel(activity, toolBarKey[i]);
            cellItems.add(item);
        }
        // toolBarItems is the same list object given to the toolbar, so the finish button saves
        // these items until onCellListChanged supplies a new list.
        cellToolBar.setCellList(cellItems);
        toolBarItems = cellItems;
        cellToolBar.rebuild();

        // One cell per menu code, each tagged with its code so cellClickListener can branch on it.
        // Icon, label and sizes match the group cells built in cellClickListener.
        for (int i = 0; i < menuCodes.length; i++) {
            View optionView = inflater.inflate(LayoutIds.include_short_cut, mainCellLayout, false);
            optionView.setBackgroundColor(ColorUtil.resolve(ThemeColors.popupBackground));
            optionView.setTag(menuCodes[i]);

            ImageView icon = (ImageView) optionView.findViewById(IdRes.image);
            DratetoTextView text = (DratetoTextView) optionView.findViewById(IdRes.text);

            ViewGroup.MarginLayoutParams imageLayout = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
            imageLayout.width = (int) ViewUtil.dpToPx(activity, 25);
            imageLayout.height = (int) ViewUtil.dpToPx(activity, 25);

            ViewGroup.MarginLayoutParams textLayout = (ViewGroup.MarginLayoutParams) text.getLayoutParams();
            textLayout.height = (int) ViewUtil.dpToPx(activity, 20);

            icon.setImageResource(FunctionUtil.getDrawableId(menuCodes[i]));
            text.setText(FunctionUtil.getLabel(activity, menuCodes[i]));
            text.setTextSize(ViewUtil.dpToPx(activity, 12));
            text.setGravity(Gravity.CENTER);

            mainCellLayout.addView(optionView);
        }

        // The title gets a listener that does nothing, which makes it clickable so taps on it are
        // consumed there.
        actionBarView.findViewWithTag("Text").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return rootView;
    }
}
