/*
 * Hosts the easy mode's bottom tab bar: a FragmentTabHost with five tabs keyed by name. Each tab
 * shows an inflated icon-and-label view and loads EmptyTabFragment with its key in the arguments.
 * The position bundle maps each tab key to its index, and selectedTab holds the current key;
 * updateTabColors reads both to colour the current tab's label apart from the rest. Both values
 * are saved and restored across recreation. Pressing Back opens a confirm dialog whose confirm
 * button ends the process.
 */
package com.drateto.function.mtkeasy;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import androidx.fragment.app.FragmentTabHost;

import com.drateto.function.BaseFragment;
import com.drateto.function.ColorRes;
import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.dialog.DialogHelper;

import common.config.global.enums.theme.ThemeStyle;

import java.util.ArrayList;
import java.util.Properties;

public class MenuFragment extends BaseFragment {
    private FragmentTabHost tabHost = null;
    private TabWidget tabWidget;
    private View contentView;
    /**
     * Tab keys in display order. Each key's index becomes its value in position, and the key also
     * looks up the label in textProperties and the icon in getTabIcon.
     */
    private String[] tabNames = {
            "HomePage", "SelfChoose", "EasyPrice", "EasyInformation", "AboutMe"};
    /**
     * Maps each tab key to its index. It is filled in onCreateView and saved under Position.
     */
    private Bundle position;
    private String selectedTab;
    private ArrayList<View> tabViews;
    private LinearLayout tabContentLayout;
    private View currentTabView = null;

    /**
     * Inflates one tab indicator and sizes its icon and label in dp. The background colour depends
     * on whether the global page index is the dark theme. tabContentLayout is reassigned on each
     * call, so after the loop it refers to the last tab's layout.
     */
    private View createTabView(String label, String tabKey) {
        View tabView = activity.getLayoutInflater().inflate(LayoutIds.easy_tab_layout, null);

        // Setup tab layout
        tabContentLayout = (LinearLayout) tabView.findViewById(IdRes.menutablayout);

        // Setup icon
        ImageView tabIcon = (ImageView) tabView.findViewById(IdRes.image);
        tabIcon.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 20);
        tabIcon.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 20);

        // Setup label
        DratetoTextView tabText = (DratetoTextView) tabView.findViewById(IdRes.text);
        tabText.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 14);
        tabText.setTextSize(ViewUtil.dpToPx(activity, 12));
        tabText.setText(label);
        tabText.setGravity(Gravity.CENTER);

        // Get drawable and setup bounds
        Drawable tabDrawable = getTabIcon(tabKey);
        // An unknown key yields null, so the bounds step is skipped and setImageDrawable below
        // clears the icon.
        if (tabDrawable != null) {
            int iconSize = (int) ViewUtil.dpToPx(activity, 32);
            tabDrawable.setBounds(0, 0, iconSize, iconSize);
        }

        // Setup background colors
        if (GlobalConfig.getPageIndex() == ThemeStyle.DARK) {
            tabContentLayout.setBackgroundColor(-14538708);
        } else {
            tabContentLayout.setBackgroundColor(-10788508);
        }

        tabIcon.setImageDrawable(tabDrawable);
        return tabView;
    }

    /**
     * Chooses each tab's drawable by exact key match; a key outside the five known names returns
     * null.
     */
    private Drawable getTabIcon(String tabKey) {
        return tabKey.equals("HomePage")
                ? activity.getResources().getDrawable(DrawableRes.calculate_try_tab_icon)
                : (tabKey.equals("SelfChoose")
                ? activity.getResources().getDrawable(DrawableRes.exchange_rate_tab_icon)
                : (tabKey.equals("EasyPrice")
                ? activity.getResources().getDrawable(DrawableRes.quotes_exchange_tab_icon)
                : (tabKey.equals("EasyInformation")
                ? activity.getResources().getDrawable(DrawableRes.personal_message_tab_icon)
                : (tabKey.equals("AboutMe")
                ? activity.getResources().getDrawable(DrawableRes.system_setting_tab_icon) : null))));
    }

    /**
     * Loops over exactly five tab views, matching the length of tabNames. The tab whose index
     * equals position's entry for selectedTab gets the highlight colour, and every other tab gets
     * the default colour. getInt returns 0 for a key absent from position, so in that case the
     * first tab is highlighted.
     */
    private void updateTabColors() {
        for (int i = 0; i < 5; i++) {
            DratetoTextView tabText = (DratetoTextView) tabWidget.getChildTabViewAt(i)
                    .findViewById(IdRes.text);
            if (i == position.getInt(selectedTab)) {
                tabText.setTextColor(-15954993);
            } else {
                tabText.setTextColor(-1);
            }
            tabText.invalidate();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh bundle on first creation; on recreation, position and selectedTab come back from
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            position = new Bundle();
        } else {
            position = savedInstanceState.getBundle("Position");
            selectedTab = savedInstanceState.getString("SelectTab");
        }
    }

    /**
     * Confirm dismisses the dialog and calls System.exit(0), which ends the whole process. The
     * cancel button and cancelling the dialog only dismiss it.
     */
    public void showExitDialog() {
        Properties properties = PropertyLoader.getTextProperties(activity);
        DialogHelper.createConfirmDialog(
                activity,
                properties.getProperty("EXIT_APP_ASK"),
                properties.getProperty("CONFIRM"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        System.exit(0);
                    }
                },
                properties.getProperty("CANCEL"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                }
        ).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActionBar().show();
        textProperties = PropertyLoader.getTextProperties(activity);
        contentView = inflater.inflate(LayoutIds.fragment_menu, container, false);
        tabHost = (FragmentTabHost) contentView.findViewById(android.R.id.tabhost);
        // Tab pages go into realtabcontent and belong to the child fragment manager.
        tabHost.setup(activity, getChildFragmentManager(), IdRes.realtabcontent);
        tabWidget = (TabWidget) contentView.findViewById(android.R.id.tabs);
        tabWidget.setBackgroundColor(0);
        tabWidget.setDividerDrawable(ColorRes.white);
        tabWidget.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 40);
        tabViews = new ArrayList();

        for (int i = 0; i < tabNames.length; i++) {
            Bundle tabArgs = new Bundle();
            tabArgs.putString("tabFunction", tabNames[i]);
            // Records each key's index so that updateTabColors can map the selected key back to a
            // tab position.
            position.putInt(tabNames[i], i);

            currentTabView = createTabView(textProperties.getProperty(tabNames[i]), tabNames[i]);
            tabViews.add(currentTabView);
            // Each tab loads EmptyTabFragment, with its key passed under tabFunction.
            tabHost.addTab(
                    tabHost.newTabSpec(tabNames[i]).setIndicator(currentTabView),
                    EmptyTabFragment.class,
                    tabArgs
            );
        }

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            public void onTabChanged(String tabId) {
                // selectedTab is updated before recolouring because updateTabColors reads it.
                selectedTab = tabId;
                updateTabColors();
            }
        });

        // This overrides any SelectTab restored in onCreate, so the colours always start on HomePage.
        selectedTab = "HomePage";
        updateTabColors();
        return contentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("Position", position);
        // Both values are restored in onCreate under these keys.
        outState.putString("SelectTab", selectedTab);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only Back is intercepted, and it is consumed by returning true; other keys go to the
        // base class.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }

        showExitDialog();
        return true;
    }
}
