/*
 * Builds a tabbed sub-menu screen whose tabs and rows come from configuration properties.
 * onCreateView sets a custom action bar whose left button pops the back stack. It then reads
 * comma-separated tab codes and tab names keyed by the "Code" entry of config, and connects a
 * ViewPager to a DratetoTabLayout. SubMenuPagerAdapter builds one ListView per tab from further
 * properties keyed by that code plus the tab code. Tapping a row sends an
 * "EventManager"/"CooperationAreaDetail" command to the host with the row's title and URL.
 * menuCode, menuCodes, menuNames and configProperties are filled in onCreateView and read later by
 * the adapter.
 */
package com.drateto.function;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTabLayout;
import com.drateto.widget.DratetoTextView;

public class CooperationSubMenuFragment extends BaseFragment
{
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;

    private DratetoTabLayout tabLayout;
    /**
     * Tab titles, matched by index to menuCodes; stays null when the property is missing or its
     * value is empty.
     */
    private String[] menuNames;
    /**
     * Tab codes; stays null when the property is missing or empty, so getCount reports zero pages.
     */
    private String[] menuCodes;
    private View subMenuView;
    /**
     * Key fragment taken from the "Code" entry of config; every property key below is built from
     * it.
     */
    private String menuCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Loaded here rather than per page, because instantiateItem reads configProperties again
        // whenever the pager builds a page.
        this.configProperties = PropertyLoader.loadConfig(activity);
        this.textProperties = PropertyLoader.loadText(activity);

        View head = inflater.inflate(R.layout.actionbar_style_simple, container, false);

        DratetoActionBarButton mabbLeft = (DratetoActionBarButton) head.findViewById(R.id.actionbar_left);
        mabbLeft.setText(textProperties.getProperty("BACK", ""));

        mabbLeft.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Back removes this fragment by popping the fragment back stack.
                getFragmentManager().popBackStack();
            }
        });

        DratetoTextView mtvTitle = (DratetoTextView) head.findViewById(R.id.actionbar_title);
        mtvTitle.setTextSize(ViewUtil.scaledSize(activity, 20));
        mtvTitle.setGravity(Gravity.CENTER);
        mtvTitle.setText(config.getString("Title"));

        getActionBar().setDisplayOptions(Gravity.CENTER_VERTICAL);
        getActionBar().setCustomView(head);
        host.setFullScreen(false);

        this.subMenuView = inflater.inflate(R.layout.fragment_cooperation_sub_menu, container, false);

        // With a code of "A", the lookups below use COOP_MENU_CODE_A and COOP_MENU_NAME_A.
        this.menuCode = config.getString("Code");

        // The length check matters because "".split(",") yields a one-element array, which would
        // create one blank tab instead of none.
        if (configProperties.containsKey("COOP_MENU_CODE_" + menuCode))
        {
            String menuCodeStr = configProperties.getProperty("COOP_MENU_CODE_" + menuCode);

            if (menuCodeStr.length() > 0)
            {
                // A value of "F1,F2" gives two codes and therefore two pager pages.
                menuCodes = menuCodeStr.split(",");
            }
        }

        if (configProperties.containsKey("COOP_MENU_NAME_" + menuCode))
        {
            String menuNameStr = configProperties.getProperty("COOP_MENU_NAME_" + menuCode);

            if (menuNameStr.length() > 0)
            {
                // getPageTitle indexes this array by page position, so it needs one name for each
                // entry in menuCodes.
                menuNames = menuNameStr.split(",");
            }
        }

        viewPager = (ViewPager) subMenuView.findViewById(R.id.viewpager);
        // The adapter is attached only after menuCodes and menuNames are filled, so its first
        // getCount already sees them.
        pagerAdapter = new SubMenuPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        tabLayout = (DratetoTabLayout) subMenuView.findViewById(R.id.tab);

        // Only the exact value "Y" turns on scrolling; a missing key falls back to "N", which
        // gives fixed tabs.
        boolean isScrollable = getConfigProperties(activity).getProperty("COOP_SUBMENU_SCROLLABLE", "N").equals("Y") ? true : false;

        tabLayout.setTabMode(!isScrollable ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE);

        if (tabLayout.getTabMode() == TabLayout.MODE_SCROLLABLE)
        {
            // The value divides the screen width. For example, 3 on a 1080-wide screen gives a
            // minimum tab width of 360, so about three tabs are visible at once.
            int width = Integer.parseInt(getConfigProperties(activity).getProperty("COOP_SUBMENU_SCROLLABLE_WIDTH", "1"));
            tabLayout.setMinWidth((int)(ViewUtil.getScreenWidth(activity) / width));
        }

        // Keeps the DratetoTabLayout's selected-tab styling in step with selection; onDestroyView
        // removes this same listener object.
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        tabLayout.setupWithViewPager(viewPager, true);
        tabLayout.setTabTextSize(ViewUtil.scaledSize(activity, 18));
        // Applies the selected styling to the first tab, which the pager shows first.
        tabLayout.setSelectedTabView(0);

        ((LinearLayout.LayoutParams) tabLayout.getLayoutParams()).height = (int) ViewUtil.scaledSize(activity, 40);

        return subMenuView;
    }

    /**
     * Held in a field so that the same instance can be removed in onDestroyView; only
     * onTabSelected does anything.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener =
    new TabLayout.OnTabSelectedListener()
    {
        @Override
        public void onTabSelected(TabLayout.Tab tab)
        {
            tabLayout.setSelectedTabView(tab.getPosition());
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
    public void onDestroyView()
    {
        super.onDestroyView();
        // Pairs with addOnTabSelectedListener in onCreateView, so each created view registers the
        // listener once and drops it again.
        tabLayout.removeOnTabSelectedListener(tabSelectedListener);
    }

    /**
     * Supplies one page per tab code; each page object is the ListView itself.
     */
    private class SubMenuPagerAdapter extends PagerAdapter
    {
        @Override
        public CharSequence getPageTitle(int position)
        {
            // Title for the tab at this position, taken from menuNames.
            return menuNames[position];
        }

        @Override
        public int getCount()
        {
            // No configured codes means an empty pager and no tabs.
            if (menuCodes == null)
            {
                return 0;
            }

            return menuCodes.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // instantiateItem returns the view it added, so matching by identity is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // Builds a new list for every page the pager instantiates; destroyItem later removes
            // it from the container.
            ListView listView = new ListView(activity);
            listView.setCacheColorHint(0);

            String[] subCodes = null;
            String[] subNames = null;
            String[] subUrls = null;

            // With menuCode "A" and tab code "F1", the keys are COOP_SUBMENU_CODE_A_F1,
            // COOP_SUBMENU_NAME_A_F1 and COOP_SUBMENU_URL_A_F1. A missing key leaves that array
            // null.
            if (configProperties.containsKey("COOP_SUBMENU_CODE_" + menuCode + "_" + menuCodes[position]))
            {
                String codeStr = configProperties.getProperty("COOP_SUBMENU_CODE_" + menuCode + "_" + menuCodes[position], "");
                subCodes = codeStr.split(",");
            }

            if (configProperties.containsKey("COOP_SUBMENU_NAME_" + menuCode + "_" + menuCodes[position]))
            {
                String nameStr = configProperties.getProperty("COOP_SUBMENU_NAME_" + menuCode + "_" + menuCodes[position], "");
                // A key that is present but empty still gives [""], which shows as one blank row.
                subNames = nameStr.split(",");
            }

            if (configProperties.containsKey("COOP_SUBMENU_URL_" + menuCode + "_" + menuCodes[position]))
            {
                String urlStr = configProperties.getProperty("COOP_SUBMENU_URL_" + menuCode + "_" + menuCodes[position], "");
                subUrls = urlStr.split(",");
            }

            // Only the names reach the row adapter; the codes are passed in but not kept.
            BaseAdapter adapter = new AreaListAdapter(subCodes, subNames, subUrls);

            // Final copies so the click listener can read this page's names and URLs.
            final String[] itemNames = subNames;
            final String[] itemUrls = subUrls;

            listView.setContentDescription("ListView");
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    Bundle functionCommand = new Bundle();
                    functionCommand.putString("FunctionType", "EventManager");
                    functionCommand.putString("FunctionEvent", "CooperationAreaDetail");

                    Bundle config = new Bundle();

                    config.putString("Title", itemNames[position]);
                    config.putString("Url", itemUrls[position]);
                    functionCommand.putBundle("Config", config);
                    // The host handles the command, opening the detail for the chosen row's title
                    // and URL.
                    host.doFunctionEvent(functionCommand);
                }
            });

            container.addView(listView, 0);

            return listView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Removes the ListView that instantiateItem added for this page.
            container.removeView((View) object);
        }
    }

    /**
     * Caches the row's child views in the row's tag, so recycled rows skip findViewById.
     */
    private class AreaViewHolder
    {
        ImageView icon;
        TextView label;
        ImageView arrow;
    }

    private class AreaListAdapter extends BaseAdapter
    {
        private String[] items;

        /**
         * Keeps only the names; the row count and row text come from them.
         */
        public AreaListAdapter(String[] codes, String[] names, String[] urls)
        {
            items = names;
        }

        @Override
        public int getCount()
        {
            if (items == null)
            {
                return 0;
            }
            else
            {
                return items.length;
            }
        }

        @Override
        public Object getItem(int position)
        {
            // Returns an empty string when there are no names or the position is out of range, so
            // getView always has text to set.
            if (items == null)
            {
                return "";
            }
            else
            {
                try
                {
                    return items[position];
                }
                catch (Exception ex)
                {
                    return "";
                }
            }
        }

        @Override
        public long getItemId(int i)
        {
            // Every row reports id 0; the click handler relies on position instead.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup)
        {
            AreaViewHolder vh;

            // A null view means a new row must be inflated and sized; otherwise the recycled row's
            // holder is reused.
            if (view == null)
            {
                vh = new AreaViewHolder();
                LayoutInflater inflater = LayoutInflater.from(activity);

                view = inflater.inflate(R.layout.list_cooperation_area, viewGroup, false);

                vh.icon = (ImageView) view.findViewById(R.id.image);
                // The icon is hidden but is still given a 40-unit size below.
                vh.icon.setVisibility(View.GONE);

                vh.label = (TextView) view.findViewById(R.id.text);
                vh.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.scaledSize(activity, 16));

                vh.arrow = (ImageView) view.findViewById(R.id.next);

                ((AbsListView.LayoutParams) view.getLayoutParams()).height = (int)ViewUtil.scaledSize(activity, 48);

                LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) vh.icon.getLayoutParams();
                iconParams.width = (int) ViewUtil.scaledSize(activity, 40);
                iconParams.height = (int) ViewUtil.scaledSize(activity, 40);

                LinearLayout.LayoutParams arrowParams = (LinearLayout.LayoutParams) vh.arrow.getLayoutParams();
                arrowParams.width = (int) ViewUtil.scaledSize(activity, 15);
                arrowParams.height = (int) ViewUtil.scaledSize(activity, 15);

                // Stores the holder so the recycled branch can read it back.
                view.setTag(vh);
            }
            else
            {
                vh = (AreaViewHolder) view.getTag();
            }

            // Content description and label both come from getItem, so an out-of-range row shows
            // empty text.
            view.setContentDescription((String) getItem(position));
            vh.label.setText((String) getItem(position));

            return view;
        }
    }
}
