/*
 * Shows a list of warrant filter criteria, opens a choice dialog for a row when it is tapped, and
 * sends the combined choices to a warrant list screen. onCreateView inflates the action bar view
 * and the filter layout, fills the list from WarrantFilterAdapter, and sizes the list to the
 * height of all its rows. onActivityCreated settles the title and then calls setupActionBar, which
 * needs the view that onCreateView inflated. GlobalConfig.buildNumber set to 3 selects a layout
 * with a menu button; any other value selects one with a back button. Choices are held in the
 * adapter as one index per row.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.WarrantParameter;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.ActionDialog;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.WarrantFilterAdapter;
import com.drateto.widget.dialog.DialogHelper;

public class WarrantFilterFragment extends BaseFragment {
    private View actionBarView;
    /**
     * Saved in onSaveInstanceState and read back in onActivityCreated, so it survives recreation.
     */
    private String title;

    private LinearLayout filterLayout;
    private WarrantFilterAdapter filterAdapter;
    private ActionDialog optionDialog;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        textProperties = PropertyLoader.getTextProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);

        // On a fresh start the title comes from the STOCK_INFO_TITLE text when buildNumber is 3
        // and from the config bundle otherwise; after recreation it comes from the saved bundle.
        if (savedInstanceState == null) {
            if (GlobalConfig.buildNumber == 3) {
                title = textProperties.getProperty("STOCK_INFO_TITLE");
            } else {
                title = config.getString("title");
            }
        } else {
            title = savedInstanceState.getString("title");
        }
        // set up here, once the title is known
        setupActionBar();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("title", title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (GlobalConfig.buildNumber == 3) {
            // This buildNumber test must agree with the one in setupActionBar, because the two
            // layouts are searched for different view ids there.
            actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
        } else {
            actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
        }

        filterLayout = (LinearLayout) inflater.inflate(LayoutIds.fragment_warrant_filter, container, false);
        Button filterButton = (Button) filterLayout.findViewById(IdRes.warrant_filter_button);
        // The size is given in pixels, so the value from getScaledSize is applied without further
        // conversion.
        filterButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getScaledSize(activity, 17));
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 in any row counts as no choice; for example {0, 2, 0} goes on to the
                // list, and all zeros shows the alert instead.
                int[] filter = filterAdapter.getSelectedIndexes();
                if (hasSelection(filter)) {
                    // The adapter's current choices fill the parameter, with an empty second
                    // argument and 0 and 100 as the last two.
                    WarrantParameter param = new WarrantParameter(filterAdapter.getUnderlying(), "", filterAdapter.getIssuer(), filterAdapter.getCallPut(), filterAdapter.getIndustry(), filterAdapter.getDuration(), filterAdapter.getPriceRange(), filterAdapter.getLeverage(), 0, 100);

                    Bundle bundle = new Bundle();
                    bundle.putString("StockOptionListTitle", "權證篩選");
                    bundle.putSerializable("StockOptionParam", param);

                    sendEvent("StockOptionListV2", bundle);

                } else {
                    // The same message is written to standard error and shown in an alert dialog.
                    System.err.println(textProperties.getProperty("WARRANT_FILTER_NOTHING_SELECTED"));
                    DialogHelper.createAlertDialog(activity, textProperties.getProperty("WARRANT_FILTER_NOTHING_SELECTED")).show();
                }
            }
        });

        filterAdapter = new WarrantFilterAdapter(activity, configProperties);
        ListView filterList = (ListView) filterLayout.findViewById(IdRes.warrant_filter_list);
        filterList.setBackgroundColor(Color.WHITE);
        filterList.setCacheColorHint(Color.TRANSPARENT);
        filterList.setAdapter(filterAdapter);
        filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                final WarrantFilterAdapter adapter = (WarrantFilterAdapter) parent.getAdapter();
                // The row's key selects which option list the dialog loads, and the row position
                // tells the dialog which slot of the adapter to update.
                showOptionDialog(position, (String) adapter.getKey(position), adapter);
            }
        });

        // size the list to the total height of its items
        if (filterAdapter != null) {
            // Each row is built without a recycled view and measured with an at-most width and an
            // unspecified height. Row heights are summed and count − 1 divider heights are added;
            // for example, 7 rows of 80 px with 2 px dividers give 560 + 12 = 572 px.
            int width = View.MeasureSpec.makeMeasureSpec(filterList.getWidth(), View.MeasureSpec.AT_MOST);
            int height = 0;
            View view;
            for (int i = 0; i < filterAdapter.getCount(); i++) {
                view = filterAdapter.getView(i, null, filterList);
                view.measure(width, View.MeasureSpec.UNSPECIFIED);
                height += view.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = filterList.getLayoutParams();
            params.height = height + (filterList.getDividerHeight() * (filterAdapter.getCount() - 1));
            filterList.setLayoutParams(params);
            filterList.requestLayout();
            filterList.invalidate();
        }
        return filterLayout;
    }

    private void showOptionDialog(final int pos, String key, final WarrantFilterAdapter adapter) {
        // The options come from the property array named key plus "_Name"; a row whose array is
        // null opens no dialog.
        String[] items = getPropertyArray(key + "_Name");
        if (items != null) {
            // For SOS and SOT an extra item is inserted at position 0, and the tapped position is
            // stored unchanged, so position 0 is that item and the property items start at 1.
            if (key.equals("SOS")) {
                items = insertItem(items, "不限", 0);
            } else if (key.equals("SOT")) {
                items = insertItem(items, "全部產業", 0);
            }

            optionDialog = null;
            // The dialog is kept in a field so that its own item listener can dismiss it after
            // recording the choice.
            optionDialog = DialogHelper.createListDialog(activity, null, items, true, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    adapter.setSelectedIndex(pos, position);
                    optionDialog.dismiss();
                }
            });
            optionDialog.show();
        }
    }

    private void setupActionBar() {
        // Replaces the standard bar with the custom view, which must already have been inflated by
        // onCreateView.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(actionBarView);

        if (GlobalConfig.buildNumber == 3) {
            TextView titleText = (TextView) actionBarView.findViewById(IdRes.text);
            Button leftButton = (Button) actionBarView.findViewById(IdRes.left);
            leftButton.setBackgroundResource(DrawableRes.btn_menu);

            Button rightButton = (Button) actionBarView.findViewById(IdRes.right);
            rightButton.setVisibility(View.INVISIBLE);

            ((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).leftMargin = (int) ViewUtil.getScaledSize(activity, 5);
            ((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).width = (int) ViewUtil.getScaledSize(activity, 30);
            ((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).height = (int) ViewUtil.getScaledSize(activity, 30);

            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.toggleMenu();
                }
            });

            titleText.setTextColor(Color.WHITE);
            titleText.setText(title);
        } else {
            DratetoTextView titleText = (DratetoTextView) actionBarView.findViewById(IdRes.actionbar_title);
            DratetoActionBarButton leftButton = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_left);
            leftButton.setText(textProperties.getProperty("BACK", ""));
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });

            titleText.setTextSize(ViewUtil.getScaledSize(activity, 20));
            titleText.setGravity(Gravity.CENTER);
            titleText.setText(title);
        }
    }

    /**
     * Copies the items before index, shifts the rest one place to the right, and puts the new item
     * in the gap; for example, {A, B} with index 0 becomes {item, A, B}. The index must be between
     * 0 and items.length.
     */
    private String[] insertItem(String[] items, String item, int index) {
        String[] ret = new String[items.length + 1];
        System.arraycopy(items, 0, ret, 0, index);
        System.arraycopy(items, index, ret, index + 1, items.length - index);
        ret[index] = item;
        return ret;
    }

    /**
     * Returns true as soon as any entry is non-zero, and false for an empty array.
     */
    private boolean hasSelection(int[] selecteds) {
        for (int i = 0; i < selecteds.length; i++) {
            if (selecteds[i] != 0) {
                return true;
            }
        }
        return false;
    }
}
