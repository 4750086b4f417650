/*
 * Lets the user choose a stock-detail display mode from preview images shown in a tabbed
 * ViewPager, one page for each entry of GlobalConfig.indexes. Each page's view id is set to its
 * mode value. Selecting a tab stores that id under the "ShowMode" preference and in
 * GlobalConfig.buildNumber at once, and the finish button stores it again and shows a toast. The
 * confirm button, the finish button and the back key each send a "changeShowMode" event from
 * initialShowMode to the current buildNumber, then leave through the back stack. Mode 3 may
 * instead reopen SystemSettingCustom, depending on flags in config.
 */
package com.drateto.function;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.legacy.widget.Space;
import androidx.viewpager.widget.PagerAdapter;
import com.google.android.material.tabs.TabLayout;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.function.util.AppEventDispatcher;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTabLayoutV2;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoViewPager;

import com.drateto.skin.theme.color.ThemeColors;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StockDetailModeSwitchFragment extends BaseFragment
{
    
    private DratetoViewPager viewPager;
    private DratetoTabLayoutV2 tabLayout;
    private String[] tabNames;
    private ArrayList<View> modeViews;
    private ArrayList<String> tabTitles;
    private View rootView;
    private ModePagerAdapter pagerAdapter;

    /**
     * A position in modeViews, not a mode value. onCreateView derives it again from
     * GlobalConfig.buildNumber.
     */
    private int selectedTab;
    /**
     * The mode in force when the screen was first created. It is kept across recreation so the
     * "from" field of the event still reports the entry mode.
     */
    private int initialShowMode;
    
    private int[] defaultShowModes;

    /**
     * Taken from config on a fresh start. It decides whether finishing in mode 3 pops once or
     * twice.
     */
    private boolean fromSystemSetting = false;

    /**
     * Registered only at the end of onCreateView, after the initial tab is set, so that setup does
     * not trigger it.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener()
    {

        @Override
        public void onTabSelected(TabLayout.Tab tab)
        {
            PreferenceStore preferenceStore = new PreferenceStore(activity);
            preferenceStore.open();
            selectedTab = tab.getPosition();

            // Moves the check icon to the newly selected tab.
            tabLayout.setTabCheckIcons(selectedTab, DrawableRes.ic_rect_check_normal,
                    DrawableRes.ic_rect_check_pressed);

            // The choice takes effect and is persisted as soon as the tab changes, so leaving with
            // confirm or back keeps it even without pressing finish.
            preferenceStore.putInt("ShowMode", modeViews.get(selectedTab).getId());

            GlobalConfig.buildNumber = modeViews.get(selectedTab).getId();

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab)
        {

        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab)
        {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        configProperties = PropertyLoader.getConfigProperties(activity);
        textProperties = PropertyLoader.getTextProperties(activity);
        
        PreferenceStore preferenceStore = new PreferenceStore(activity);
        preferenceStore.open();

        // Only a fresh start reads config; otherwise every field comes from the keys written in
        // onSaveInstanceState, and the names must match on both sides.
        if (savedInstanceState == null)
        {
            tabNames = configProperties.getProperty("SYSTEM_SETTING_CUSTOM").split(",");
            selectedTab = preferenceStore.getInt("ShowMode", 0);

            defaultShowModes = new int[]{0, 1, 2, 3};

            // Read once from the config bundle on a fresh start; after recreation it comes from
            // the saved state instead.
            fromSystemSetting = config.getBoolean("isSystemSettingCome", false);
        } else
        {
            tabNames = savedInstanceState.getStringArray("tabNames");
            selectedTab = savedInstanceState.getInt("tabIndex");
            tabTitles = savedInstanceState.getStringArrayList("tabTitles");

            defaultShowModes = savedInstanceState.getIntArray("defaultShowMultiMode");

            fromSystemSetting = savedInstanceState.getBoolean("isSystemSettingCome");
        }
        
        
        // A fresh start records the current buildNumber. A restore uses the saved value and falls
        // back to the current buildNumber only if the key is absent.
        initialShowMode = savedInstanceState == null ? GlobalConfig.buildNumber
                : savedInstanceState.getInt("initialShowMode", GlobalConfig.buildNumber);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View actionBarView = inflater.inflate(LayoutIds.actionbar_mode, container, false);
        
        TextView tv_left = (TextView) actionBarView.findViewById(IdRes.actionbar_left);
        tv_left.setVisibility(View.VISIBLE);
        // The size is given in pixels because the value is already converted by dpToPx.
        tv_left.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(getContext(), 16));
        tv_left.setTextColor(ColorUtil.getColor(ThemeColors.ACTION_BAR_TEXT));
        tv_left.setText(textProperties.getProperty("CONFIRM", ""));
        Drawable drawable = activity.getResources().getDrawable(DrawableRes.stockinfo_back_btn);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so a 25dp square is
        // set first.
        drawable.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 25), (int) ViewUtil.dpToPx(activity, 25));
        tv_left.setCompoundDrawables(drawable, null, null, null);
        
        tv_left.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                JSONObject info = new JSONObject();
                try
                {
                    info.put("from", initialShowMode);
                    info.put("to", GlobalConfig.buildNumber);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                AppEventDispatcher.getInstance().sendEvent("changeShowMode", info);

                // The non-short-circuit & evaluates both sides. If the screen came from settings
                // and mode 3 is chosen, flag 1 (POP_BACK_STACK_INCLUSIVE) pops back through the
                // SYSTEM_SETTING_CUSTOM entry, including it. The screen is then reopened through
                // the host.
                if(config.getBoolean("IsFromSetting") & GlobalConfig.buildNumber == 3)
                {
                    getFragmentManager().popBackStack(EnumSet.EventType.SYSTEM_SETTING_CUSTOM.name(), 1);
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "SystemSettingCustom");
                    host.doFunctionEvent(bundle);
                }
                else
                {
                    getFragmentManager().popBackStack();
                }
            }
        });
        
        DratetoActionBarButton rightButton = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_right);
        rightButton.setText(textProperties.getProperty("FINISH", ""));
        rightButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PreferenceStore preferenceStore = new PreferenceStore(activity);
                preferenceStore.open();

                // Stores the same page id the tab listener stores, so the result holds even if the
                // tab was never changed.
                preferenceStore.putInt("ShowMode", modeViews.get(selectedTab).getId());
                GlobalConfig.buildNumber = modeViews.get(selectedTab).getId();
                
                // The toast text is the screen title followed by the FINISH label.
                ToastUtil.show(activity, textProperties.getProperty("STOCK_DETAIL_MODE_SWITCH_TITLE") + textProperties.getProperty("FINISH"));

                JSONObject info = new JSONObject();
                try
                {
                    info.put("from", initialShowMode);
                    info.put("to", GlobalConfig.buildNumber);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                AppEventDispatcher.getInstance().sendEvent("changeShowMode", info);

                // Mode 3 ends in the SystemSettingCustom event unless the screen was opened from
                // system setting. In that case only a single popBackStack call is made.
                if(GlobalConfig.buildNumber == 3)
                {
                    if(fromSystemSetting)
                    {
                        getFragmentManager().popBackStack();
                    }
                    else
                    {
                        getFragmentManager().popBackStack();
                        getFragmentManager().popBackStack();
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "SystemSettingCustom");
                        host.doFunctionEvent(bundle);
                    }
                }
                else
                {
                    getFragmentManager().popBackStack();
                }
            }
        });
        
        DratetoTextView tvActionBarTitle = (DratetoTextView) actionBarView.findViewById(IdRes.actionbar_title);
        tvActionBarTitle.setTextSize(ViewUtil.dpToPx(activity, 20));
        tvActionBarTitle.setGravity(Gravity.CENTER);
        tvActionBarTitle.setText(textProperties.getProperty("STOCK_DETAIL_MODE_SWITCH_TITLE"));
        
        // The value 16 is ActionBar.DISPLAY_SHOW_CUSTOM, which shows the custom view set on the
        // next line in place of the standard title.
        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(actionBarView);
        
        // bottom bar visibility
        host.setBottomMenuVisible(false);

        rootView = inflater.inflate(LayoutIds.fragment_stock_detail_mode_switch, container, false);
        rootView.setBackgroundColor(ColorUtil.getColor(ThemeColors.BACKGROUND));

        viewPager = (DratetoViewPager) rootView.findViewById(IdRes.viewpager);
        tabLayout = (DratetoTabLayoutV2) rootView.findViewById(IdRes.tabs);

        // Both lists are rebuilt on every view creation, so the tabTitles restored in onCreate are
        // replaced here.
        modeViews = new ArrayList<>();
        tabTitles = new ArrayList<>();
        
        for (int i = 0, len = GlobalConfig.indexes.length; i < len; i++)
        {
            ImageView page = new ImageView(activity);
            page.setScaleType(ImageView.ScaleType.FIT_XY);

            // The preview image is picked by mode value. Mode 3 and any unknown value share the
            // system info icon.
            if (GlobalConfig.indexes[i] == 0)
            {
                page.setImageResource(DrawableRes.ic_mode_switch_preview_0);
            } else if (GlobalConfig.indexes[i] == 1)
            {
                page.setImageResource(DrawableRes.ic_mode_switch_preview_1);
            } else if (GlobalConfig.indexes[i] == 2)
            {
                page.setImageResource(DrawableRes.ic_mode_switch_preview_2);
            } else if (GlobalConfig.indexes[i] == 3)
            {
                page.setImageResource(android.R.drawable.ic_dialog_info);
            } else
            {
                page.setImageResource(android.R.drawable.ic_dialog_info);
            }
            // The page id carries the mode value, and the code later stores it as the chosen mode.
            // With indexes {0,2,3}, the page at position 1 has id 2.
            page.setId(GlobalConfig.indexes[i]);
            
            // The tab title comes from the text property "ShowMode_" followed by the mode value,
            // for example "ShowMode_2".
            tabTitles.add(textProperties.getProperty("ShowMode_" + GlobalConfig.indexes[i]));
            page.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            
            modeViews.add(page);
        }
        
        int tabCount = GlobalConfig.indexes.length;
        // For n tabs this builds n equal-weight spaces with n-1 dividers between them, so three
        // tabs give space, divider, space, divider, space.
        if (tabCount > 1)
        {
            LinearLayout spaceLayout = (LinearLayout) rootView.findViewById(IdRes.space_layout);
            spaceLayout.setVisibility(View.VISIBLE);
            
            LinearLayout.LayoutParams spaceParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
            LinearLayout.LayoutParams dividerParam = new LinearLayout.LayoutParams((int) ViewUtil.dpToPx(activity, 1), (int) ViewUtil.dpToPx(activity, 40));
            dividerParam.gravity = Gravity.CENTER_VERTICAL;

            Space space = new Space(activity);
            spaceLayout.addView(space, spaceParam);
            
            for (int i = 1, len = tabCount; i < len; i++)
            {
                View divider = new View(activity);
                divider.setBackgroundColor(0xFF777E81);
                spaceLayout.addView(divider, dividerParam);
                space = new Space(activity);
                spaceLayout.addView(space, spaceParam);
            }
        }

        pagerAdapter = new ModePagerAdapter(modeViews, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        
        tabLayout.setVisibility(View.VISIBLE);
        // The second argument, autoRefresh, makes the tabs rebuild whenever the adapter's data
        // changes.
        tabLayout.setupWithViewPager(viewPager, true);
        tabLayout.setTabTextSize(ViewUtil.dpToPx(activity, 14));

        View tabsLayout = rootView.findViewById(IdRes.tabsLayout);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabsLayout.getLayoutParams();        
        // Sets the tab strip to 56dp by editing its existing layout params.
        params.height = (int) ViewUtil.dpToPx(activity, 56);
        
        this.tabLayout.setTabIconSize((int) ViewUtil.dpToPx(activity, 24), (int) ViewUtil.dpToPx(activity, 24));

        int tablen = GlobalConfig.indexes.length;
        // The tab is re-derived from the current mode, and any position read in onCreate is dropped.
        // With indexes {0,2,3} and buildNumber 2 the result is tab 1. If no entry matches, it is
        // tab 0.
        for (int i = 0; i < tablen; i++)
        {
            if(GlobalConfig.buildNumber == GlobalConfig.indexes[i])
            {
                selectedTab = i;
                break;
            }
            else
            {
                selectedTab = 0;
            }
        }
        
        PreferenceStore preferenceStore = new PreferenceStore(activity);
        preferenceStore.open();
        // The mode of the derived tab is written back to preferences before the user does
        // anything.
        preferenceStore.putInt("ShowMode", modeViews.get(selectedTab).getId());

        this.tabLayout.setTabCheckIcons(selectedTab, DrawableRes.ic_rect_check_normal,
                DrawableRes.ic_rect_check_pressed);

        // Shows the page of the derived tab so the pager and the checked tab agree.
        viewPager.setCurrentItem(selectedTab);

        this.tabLayout.addOnTabSelectedListener(tabSelectedListener);
        
        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        
        // These keys are the ones read back in onCreate's restore branch.
        outState.putStringArray("tabNames", tabNames);
        outState.putInt("tabIndex", selectedTab);
        outState.putStringArrayList("tabTitles", tabTitles);
        outState.putIntArray("defaultShowMultiMode", defaultShowModes);
        outState.putBoolean("isSystemSettingCome", fromSystemSetting);
        outState.putInt("initialShowMode", initialShowMode);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back repeats the confirm button's event and navigation. Returning true consumes the key
        // so the default handling does not also pop.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            JSONObject info = new JSONObject();
            try
            {
                info.put("from", initialShowMode);
                info.put("to", GlobalConfig.buildNumber);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            AppEventDispatcher.getInstance().sendEvent("changeShowMode", info);
            if(config.getBoolean("IsFromSetting") & GlobalConfig.buildNumber == 3)
            {
                getFragmentManager().popBackStack(EnumSet.EventType.SYSTEM_SETTING_CUSTOM.name(), 1);
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "SystemSettingCustom");
                host.doFunctionEvent(bundle);
            }
            else
            {
                getFragmentManager().popBackStack();
            }
            return true;
        }
        
        // Every key other than back goes to the base handling.
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Serves a fixed list of views. Pages are never inflated again; instantiateItem adds the same
     * view instance back to the container.
     */
    private class ModePagerAdapter extends PagerAdapter
    {
        private ArrayList<View> modeViews;
        private ArrayList<String> titles;

        public ModePagerAdapter(ArrayList<View> modes, ArrayList<String> titles)
        {
            this.modeViews = modes;
            this.titles = titles;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView(modeViews.get(position));
        }

        @Override
        public int getCount()
        {
            // The two lists are filled in the same loop, so the count from titles equals the
            // number of views.
            return modeViews == null ? 0 : titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return titles.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // Adds the page at child index 0 and returns the view itself as the page key.
            container.addView(modeViews.get(position), 0);
            return modeViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // Identity comparison works because instantiateItem returns the page view itself.
            return view == object;
        }

    }

}
