/*
 * Shows a tabbed list of stock-screening entries whose pages, groups and items all come from
 * comma-separated config properties. onCreate reads the page codes and tab titles and, when the
 * image resource flag is set, prepares a bitmap cache. onCreateView builds one ExpandableListView
 * page per code, fills each through setupList and buildGroups, and links the tab strip to
 * selectTab, which stores the index and notifies a TabListener. In image mode each child row shows
 * two cells with cached pictures; otherwise each row shows one name. Tapping an entry sends its
 * id, code and name to the host's doFunctionEvent.
 */
package com.drateto.function;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.collection.LruCache;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.utility.BitmapUtil;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.PagerSlidingTabStrip;

import com.drateto.skin.theme.color.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能選股
 */
public class SmartChooseStockFragment extends BaseFragment {

    /**
     * Tab shown when the view is built; onCreate sets it and onCreateView passes it to selectTab.
     */
    private int selectedTabIndex;
    /**
     * One entry per page; each value is the prefix of that page's _NAME2 and _CODE2 property keys.
     */
    private String[] itemCodes;
    /**
     * Tab titles, in the same order as itemCodes; their count sets the pager's page count.
     */
    private String[] tabMenus;
    private View rootView;

    private ViewPager viewPager;

    /**
     * Titles handed to the pager adapter, which reads this same list.
     */
    private ArrayList<String> tabTitles;
    /**
     * Page views, parallel to listViews by tab index; selectTab passes pageViews.get(page) to the
     * listener.
     */
    private ArrayList<View> pageViews;
    private ArrayList<ExpandableListView> listViews;
    /**
     * Serves pageViews by position and reports titles.size() as the page count.
     */
    private SmartChooseStockPagerAdapter pagerAdapter;
    /**
     * Overwritten by each setupList call, so after onCreateView it holds the last page's groups;
     * each adapter and click listener keeps the list it was given when created.
     */
    private ArrayList<StockGroup> stockGroups;
    /**
     * Notified by selectTab and onHiddenChanged; both check for null first.
     */
    protected TabListener tabListener;
    /**
     * Read from a resource boolean in onCreate; it switches the adapter between two-cell image
     * rows and one-name rows, changes the child count and decides which click handler runs.
     */
    private boolean showImage = false;
    /**
     * Keyed by "id@code"; only created when showImage is true, and emptied in onDestroy.
     */
    private LruCache<String, Bitmap> imageCache;

    /**
     * Replaces the stored tab index in onCreate, so with 0 the first tab opens.
     */
    private int defaultTabIndex = 0;
    /**
     * Reads the page configuration before onCreateView uses itemCodes and tabMenus.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceStore prefStore = new PreferenceStore(activity);
        prefStore.load();
        // Each comma-separated code becomes one page; SMART_ITEM_MENU2 gives the titles in the
        // same order.
        itemCodes = this.configProperties.getProperty("SMART_ITEM_CODE2").split(",");
        tabMenus = this.configProperties.getProperty("SMART_ITEM_MENU2").split(",");

        // The index stored by selectTab is read here, then replaced on the next line by
        // defaultTabIndex.
        selectedTabIndex = prefStore.getInt("SMART_CHOOSE_STOCK_TAB_INDEX", 0);

        selectedTabIndex = defaultTabIndex;


        // Decides for the fragment's whole life which row layout and click path the lists use.
        showImage = activity.getResources().getBoolean(ConfigResourceIds.SmartChooseStockShowImage);
        if(showImage)
        {
            // A cache that already exists is emptied rather than recreated.
            if(imageCache==null)
            {
                // One eighth of the heap limit counted in kilobytes; a 256 MB limit gives
                // 268435456 / 1024 / 8 = 32768.
                final int memoryClass = (int)(Runtime.getRuntime().maxMemory()/1024)/8;
                imageCache = new LruCache<String, Bitmap>(memoryClass);
            }
            else
                imageCache.evictAll();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        this.host.setCustomActionBarEnabled(true);

        // Builds a custom action bar with a back button and a centred title.
        View actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
        DratetoActionBarButton left = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_left);
        left.setText(this.textProperties.getProperty("BACK", ""));
        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Back pops this fragment off the fragment manager's back stack.
                SmartChooseStockFragment.this.getFragmentManager().popBackStack();
            }
        });
        DratetoTextView title = (DratetoTextView) actionBarView.findViewById(IdRes.actionbar_title);
        title.setTextSize(ViewUtil.toPixels(activity, 20));
        title.setGravity(Gravity.CENTER);
        title.setText(this.textProperties.getProperty("SMART_CHOOSE_STOCK_TITLE", ""));
        this.getActionBar().setDisplayOptions(16);
        this.getActionBar().setCustomView(actionBarView);

        // Shared list layout; the brokerage message area in it is hidden on this screen.
        this.rootView = inflater.inflate(LayoutIds.fragment_common_list, container, false);
        rootView.findViewById(IdRes.sub_brokerage_message).setVisibility(View.GONE);
        this.viewPager = (ViewPager) rootView.findViewById(IdRes.viewpager);

        this.pageViews = new ArrayList<View>();
        this.listViews = new ArrayList<ExpandableListView>();
        // One page per item code. The list at index i must be added before setupList(i), because
        // setupList looks it up by that index.
        for (int i = 0; i < itemCodes.length; i++) {
            LayoutInflater factory = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View v = factory.inflate(LayoutIds.fragment_smart_choose_stock_expandablelistview, null);

            this.listViews.add((ExpandableListView) v.findViewById(IdRes.myExpandableListView));
            // Gives each list the same accessibility label.
            this.listViews.get(i).setContentDescription("ExpandableListView");;
            this.pageViews.add(v);
            this.setupList(i);
        }

        // Copied from tabMenus; the adapter keeps this list, so changes to it after this point
        // reach the pager.
        this.tabTitles = new ArrayList<String>();
        for (int i = 0; i < this.tabMenus.length; i++) {
            this.tabTitles.add(this.tabMenus[i]);
        }

        // Page count comes from titles, so SMART_ITEM_MENU2 must not have more entries than
        // SMART_ITEM_CODE2, or instantiateItem would read past pageViews.
        this.pagerAdapter = new SmartChooseStockPagerAdapter(this.pageViews, this.tabTitles);
        this.viewPager.setAdapter(this.pagerAdapter);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(IdRes.tabs);
        // The strip takes over the pager's page-change callback; only onPageSelected does
        // anything, so a swipe also goes through selectTab and stores the new index.
        tabs.setViewPager(this.viewPager);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int page) {
                selectTab(page);
            }

            @Override
            public void onPageScrolled(int a, float b, int c) {

            }

            @Override
            public void onPageScrollStateChanged(int a) {

            }
        });

        // Runs after the adapter is attached, so setCurrentItem has pages to move to.
        this.selectTab(this.selectedTabIndex);

        return rootView;
    }

    /**
     * Moves the pager, writes the index through PreferenceStore, and passes the page view to the
     * listener. It needs onCreateView to have run, and page must be in 0..pageViews.size()-1, or
     * the view lookup throws.
     */
    public void selectTab(int page) {
        this.viewPager.setCurrentItem(page);
        PreferenceStore prefStore = new PreferenceStore(activity);
        prefStore.load();

        // This stored index is what onCreate reads back the next time.
        prefStore.putInt("SMART_CHOOSE_STOCK_TAB_INDEX", page);
        if (this.tabListener != null) {
            this.tabListener.onTabSelected(this.pageViews.get(page), page);
        }
    }

    /**
     * Fills the list at listIndex from config. For page code P, P_NAME2 gives the group titles and
     * P_CODE2 gives the group codes. Each group code G then gives its child names in G_NAME2 and
     * "id@code" entries in G_CODE2. After filling, every group is expanded.
     */
    private void setupList(int listIndex) {
        String[] menus = this.configProperties.getProperty(this.itemCodes[listIndex] + "_NAME2").split(",");
        // Names and codes are filtered separately, so they must still line up by position after
        // any '$' entries are removed.
        menus = this.removeDollarEntries(menus);

        String[] codes = this.configProperties.getProperty(this.itemCodes[listIndex] + "_CODE2").split(",");
        codes = this.removeDollarEntries(codes);

        // Title i is paired with group code i, so the names list must be at least as long as the
        // codes list.
        this.stockGroups = this.buildGroups(menus, codes);
        int groupCount = this.stockGroups.size();

        //群組
        List<String> groups = new ArrayList<String>();
        //群組 > 子項
        List<List<String>> child = new ArrayList<List<String>>();
        //群組 > 子項 > key
        List<List<String>> childKeys = new ArrayList<List<String>>();
        // Only the size of groups is used later, to expand every group.
        for (int i = 0; i < groupCount; i++) {
            StockGroup stockGroup = this.stockGroups.get(i);
            groups.add(stockGroup.title);
            List<String> menuName = new ArrayList<String>();
            List<String> keys = new ArrayList<String>();
            for (int j = 0; j < stockGroup.names.length; j++) {
                menuName.add(stockGroup.names[j]);
                // Keys use the same "id@code" form as the image cache keys.
                keys.add(stockGroup.ids[j] + "@" + stockGroup.codes[j]);
            }
            child.add(menuName);
            childKeys.add(keys);
        }

        // Each page gets its own adapter over the group list built just above.
        SmartChooseStockAdapter adapter = new SmartChooseStockAdapter(this.stockGroups);

        this.listViews.get(listIndex).setAdapter(adapter);
        // Image rows carry their own margins, so dividers are removed. The row-level child click
        // is consumed and does nothing, so only the per-cell listeners in getChildView react.
        if(showImage){
            this.listViews.get(listIndex).setDivider(null);
            this.listViews.get(listIndex).setDividerHeight(0);
            this.listViews.get(listIndex).setOnChildClickListener(new OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    return true;
                }
            });
        }else{
            //點擊事件
            this.listViews.get(listIndex).setOnChildClickListener(new StockChildClickListener(this.stockGroups));
        }
        //預設展開顯示
        for(int i=0;i<groups.size();i++)this.listViews.get(listIndex).expandGroup(i);
        //關閉群組點擊
        for(int i=0; i<listViews.size();i++){
            // Returning true consumes group clicks, so the expanded groups cannot be collapsed by
            // tapping their headers.
            this.listViews.get(listIndex).setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    return true;
                }
            });
        }
    }

    /**
     * Drops every entry that contains '$' and keeps the order of the rest; for example
     * ["A","$B","C"] becomes ["A","C"]. Null or empty input is returned unchanged.
     */
    private String[] removeDollarEntries(String[] arr) {

        if (arr != null && arr.length != 0) {
            ArrayList<String> result = new ArrayList<String>();
            for (int i = 0; i < arr.length; i++) {
                String entry = arr[i];
                if (!entry.contains("$")) {
                    result.add(entry);
                }
            }

            arr = result.toArray(new String[result.size()]);
        }
        return arr;
    }

    /**
     * Builds one StockGroup per group code. Returns null only when the codes array is null.
     */
    private ArrayList<StockGroup> buildGroups(String[] groupNames, String[] menusEachGroup) {
        if (menusEachGroup == null) {
            return null;
        }
        ArrayList<StockGroup> groups = new ArrayList<StockGroup>();
        for (int i = 0; i < menusEachGroup.length; i++) {
            // Each group code's own _NAME2 and _CODE2 properties hold its child names and
            // "id@code" entries.
            String menuName = this.configProperties.getProperty(menusEachGroup[i] + "_NAME2");
            String[] menuNames = menuName.split(",");
            menuNames = this.removeDollarEntries(menuNames);
            String menuCode = this.configProperties.getProperty(menusEachGroup[i] + "_CODE2");
            String[] menuCodes = menuCode.split(",");

            StockGroup group = new StockGroup();
            group.title = groupNames[i];
            // Names are filtered before they are stored; codes are filtered a few lines below,
            // before they are split.
            group.names = menuNames;

            menuCodes = this.removeDollarEntries(menuCodes);
            String[] codes = new String[menuCodes.length];
            String[] ids = new String[menuCodes.length];
            if (menuCodes.length > 0) {
                for (int j = 0; j < menuCodes.length; j++) {
                    String codeID = menuCodes[j];

                    // Splits at the first '@': an entry "A1@X9" gives id "A1" and code "X9". Every
                    // entry must contain '@'.
                    int idx = codeID.indexOf("@");
                    ids[j] = codeID.substring(0, idx);
                    codes[j] = codeID.substring(idx + 1);
                }
            }
            group.codes = codes;
            group.ids = ids;

            groups.add(group);
        }

        return groups;
    }

    /**
     * Pager adapter over views built in advance; pages are never inflated here.
     */
    private class SmartChooseStockPagerAdapter extends PagerAdapter {

        private ArrayList<View> pageViews;
        private ArrayList<String> titles;

        public SmartChooseStockPagerAdapter(ArrayList<View> pageViews, ArrayList<String> titles) {
            this.pageViews = pageViews;
            this.titles = titles;
        }

        @Override
        public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
            // Removes the view from the container but keeps it in the list, so instantiateItem can
            // add the same view again later.
            arg0.removeView(this.pageViews.get(arg1));
        }

        @Override
        public int getCount() {
            // Count comes from titles, not pageViews; the null check covers only the view list.
            if (this.pageViews == null) {
                return 0;
            }
            return this.titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the view itself as the page key, which is why isViewFromObject compares by
            // identity.
            container.addView(this.pageViews.get(position), 0);
            return this.pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * names, codes and ids are parallel arrays indexed by child position within the group.
     */
    private class StockGroup {
        public String title;
        public String[] names;
        public String[] codes;
        public String[] ids;
    }

    /**
     * Serves StockGroup data to one ExpandableListView; in image mode one child row covers two
     * entries.
     */
    private class SmartChooseStockAdapter extends BaseExpandableListAdapter {

        private List<List<String>> childNames;
        private ArrayList<StockGroup> groups;

        public SmartChooseStockAdapter(ArrayList<StockGroup> groups){
            this.groups = groups;
        }


        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return this.childNames.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Every id is 0; hasStableIds returns false, so the list does not rely on these ids.
            return 0;
        }

        /**
         * Inflates a new row on each call. In image mode, row childPosition shows entries
         * childPosition*2 and childPosition*2+1; otherwise it shows entry childPosition.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if(showImage){
                View view = LayoutInflater.from(activity).inflate(LayoutIds.smart_choose_stock_expandablelistview_child_image, parent, false);
                // Fixed row height so that every paired row has the same size.
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)ViewUtil.toPixels(activity,96)));
                view.findViewById(IdRes.smart_choose_stock_area_1).setBackgroundResource(ColorUtil.resolve(ThemeColors.CHILD_ITEM_BACKGROUND));
                view.findViewById(IdRes.smart_choose_stock_area_2).setBackgroundResource(ColorUtil.resolve(ThemeColors.CHILD_ITEM_BACKGROUND));
                view.findViewById(IdRes.smart_choose_stock_image_1).getLayoutParams().width= (int)ViewUtil.toPixels(activity,64);
                view.findViewById(IdRes.smart_choose_stock_image_1).getLayoutParams().height= (int)ViewUtil.toPixels(activity,48);
                view.findViewById(IdRes.smart_choose_stock_image_2).getLayoutParams().width= (int)ViewUtil.toPixels(activity,64);
                view.findViewById(IdRes.smart_choose_stock_image_2).getLayoutParams().height= (int)ViewUtil.toPixels(activity,48);
                // The left cell has a full outer margin and half on its inner side, and the right
                // cell the reverse, so the gap between cells is m/2 + m/2 = m, the same as the
                // outer edges.
                int margin= (int)ViewUtil.toPixels(activity,4);
                ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) view.findViewById(IdRes.smart_choose_stock_area_1).getLayoutParams();
                params1.leftMargin = margin;
                params1.rightMargin = margin/2;
                params1.topMargin = margin;
                // Only the last row gets a bottom margin; the other rows are spaced by top margins
                // alone.
                if (isLastChild) {
                    params1.bottomMargin = margin;
                }
                view.findViewById(IdRes.smart_choose_stock_area_1).setLayoutParams(params1);
                ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) view.findViewById(IdRes.smart_choose_stock_area_2).getLayoutParams();
                params2.leftMargin = margin/2;
                params2.rightMargin = margin;
                params2.topMargin = margin;
                if (isLastChild) {
                    params2.bottomMargin = margin;
                }
                view.findViewById(IdRes.smart_choose_stock_area_2).setLayoutParams(params2);
                ViewGroup.MarginLayoutParams param_tv_1 = (ViewGroup.MarginLayoutParams) view.findViewById(IdRes.smart_choose_stock_text_1).getLayoutParams();
                param_tv_1.bottomMargin = margin;
                view.findViewById(IdRes.smart_choose_stock_text_1).setLayoutParams(param_tv_1);
                ViewGroup.MarginLayoutParams param_tv_2 = (ViewGroup.MarginLayoutParams) view.findViewById(IdRes.smart_choose_stock_text_2).getLayoutParams();
                param_tv_2.bottomMargin = margin;
                view.findViewById(IdRes.smart_choose_stock_text_2).setLayoutParams(param_tv_2);
                ((TextView)view.findViewById(IdRes.smart_choose_stock_text_1)).setTextSize(TypedValue.COMPLEX_UNIT_PX,ViewUtil.toPixels(activity,14));
                ((TextView)view.findViewById(IdRes.smart_choose_stock_text_2)).setTextSize(TypedValue.COMPLEX_UNIT_PX,ViewUtil.toPixels(activity,14));
                //判斷此行是否餘數一筆，餘數一筆時
                boolean shouldProcess = this.groups.get(groupPosition).codes.length % 2== 0;
                // The parity of the code count decides the last row. With 5 codes there are 3
                // rows: rows 0 and 1 show two cells, and the last row (childPosition 2) takes the
                // else branch with only names[4]. With an even count every row has two cells.
                if (shouldProcess || (!shouldProcess && !isLastChild)) {
                    view.findViewById(IdRes.smart_choose_stock_area_1).setVisibility(View.VISIBLE);
                    view.findViewById(IdRes.smart_choose_stock_area_2).setVisibility(View.VISIBLE);
                    // Entry indexes for the pair shown in this row.
                    String name1 = this.groups.get(groupPosition).names[childPosition * 2];
                    String name2 = this.groups.get(groupPosition).names[childPosition * 2 + 1];

                    String key1 = this.groups.get(groupPosition).ids[childPosition * 2] + "@" + this.groups.get(groupPosition).codes[childPosition * 2];
                    String key2 = this.groups.get(groupPosition).ids[childPosition * 2+1] + "@" + this.groups.get(groupPosition).codes[childPosition * 2+1];
                    TextView tv1 = (TextView) view.findViewById(IdRes.smart_choose_stock_text_1);
                    tv1.setText(name1);
                    tv1.setContentDescription(name1);
                    TextView tv2 = (TextView) view.findViewById(IdRes.smart_choose_stock_text_2);
                    tv2.setText(name2);
                    tv2.setContentDescription(name2);

                    ImageView iv1 = (ImageView) view.findViewById(IdRes.smart_choose_stock_image_1);
                    Bitmap image1 = null;
                    // Looks up the cache first. Loads that return null are not cached, so they are
                    // tried again on every bind.
                    if(imageCache.get(key1)==null)
                    {
                        // The image file name is the entry key plus ".png", under the
                        // SmartChooseStock folder.
                        image1 = BitmapUtil.loadBitmap(activity, "SmartChooseStock/"+key1+".png");
                        if(image1!=null){
                            imageCache.put(key1, image1);
                        }
                    }
                    else
                    {
                        image1 = imageCache.get(key1);
                    }

                    // INVISIBLE keeps the image's space, so the text stays in the same place
                    // whether or not an image exists.
                    if(image1==null)
                    {
                        iv1.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        iv1.setVisibility(View.VISIBLE);
                        iv1.setImageBitmap(image1);
                    }
                    ImageView i2 = (ImageView) view.findViewById(IdRes.smart_choose_stock_image_2);
                    Bitmap image2 = null;
                    if(imageCache.get(key2)==null)
                    {
                        image2 = BitmapUtil.loadBitmap(activity, "SmartChooseStock/"+key2+".png");
                        if(image2!=null){
                            imageCache.put(key2, image2);
                        }
                    }
                    else
                    {
                        image2 = imageCache.get(key2);
                    }

                    if(image2==null)
                    {
                        i2.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        i2.setVisibility(View.VISIBLE);
                        i2.setImageBitmap(image2);
                    }

                    // The listener uses the same index as the cell, so a tap on the left cell
                    // opens entry childPosition*2.
                    view.findViewById(IdRes.smart_choose_stock_area_1).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StockGroup group = groups.get(groupPosition);
                            Bundle bundle = new Bundle();
                            bundle.putString("FunctionType", "EventManager");
                            bundle.putString("FunctionEvent", "WebAfterView");

                            Bundle config = new Bundle();
                            config.putString("functionItem", group.ids[childPosition * 2]);
                            config.putString("functionID", group.codes[childPosition * 2]);
                            config.putString("functionName", group.names[childPosition * 2]);
                            config.putString("eventFrom", "SmartChooseStockV3");
                            bundle.putBundle("Config", config);

                            host.doFunctionEvent(bundle);
                        }
                    });
                    view.findViewById(IdRes.smart_choose_stock_area_2).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StockGroup group = groups.get(groupPosition);
                            Bundle bundle = new Bundle();
                            bundle.putString("FunctionType", "EventManager");
                            bundle.putString("FunctionEvent", "WebAfterView");

                            Bundle config = new Bundle();
                            config.putString("functionItem", group.ids[childPosition * 2+1]);
                            config.putString("functionID", group.codes[childPosition * 2+1]);
                            config.putString("functionName", group.names[childPosition * 2+1]);
                            config.putString("eventFrom", "SmartChooseStockV3");
                            bundle.putBundle("Config", config);

                            host.doFunctionEvent(bundle);
                        }
                    });

                } else {
                    // Single last entry of an odd-length group. The right cell is INVISIBLE, not
                    // GONE, so the left cell keeps its half width.
                    view.findViewById(IdRes.smart_choose_stock_area_1).setVisibility(View.VISIBLE);
                    view.findViewById(IdRes.smart_choose_stock_area_2).setVisibility(View.INVISIBLE);
                    String name1 = this.groups.get(groupPosition).names[childPosition * 2];
                    String key1 = this.groups.get(groupPosition).ids[childPosition * 2] + "@" + this.groups.get(groupPosition).codes[childPosition * 2];
                    TextView tv1 = (TextView) view.findViewById(IdRes.smart_choose_stock_text_1);
                    tv1.setText(name1);

                    ImageView iv1 = (ImageView) view.findViewById(IdRes.smart_choose_stock_image_1);
                    Bitmap image1 = null;
                    if(imageCache.get(key1)==null)
                    {
                        image1 = BitmapUtil.loadBitmap(activity, "SmartChooseStock/"+key1+".png");
                        if(image1!=null){
                            imageCache.put(key1, image1);
                        }
                    }
                    else
                    {
                        image1 = imageCache.get(key1);
                    }

                    if(image1==null)
                    {
                        iv1.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        iv1.setVisibility(View.VISIBLE);
                        iv1.setImageBitmap(image1);
                    }
                    // Builds the same event bundle as the two-cell branch, for the only entry in
                    // the row.
                    view.findViewById(IdRes.smart_choose_stock_area_1).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StockGroup group = groups.get(groupPosition);
                            Bundle bundle = new Bundle();
                            bundle.putString("FunctionType", "EventManager");
                            bundle.putString("FunctionEvent", "WebAfterView");

                            Bundle config = new Bundle();
                            config.putString("functionItem", group.ids[childPosition * 2]);
                            config.putString("functionID", group.codes[childPosition * 2]);
                            config.putString("functionName", group.names[childPosition * 2]);
                            config.putString("eventFrom", "SmartChooseStockV3");
                            bundle.putBundle("Config", config);

                            host.doFunctionEvent(bundle);
                        }
                    });
                }
                return view;
            }else{
                // Text mode: one entry name per row, with a fixed-size icon beside it; taps are
                // handled by StockChildClickListener.
                LayoutInflater f = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                RelativeLayout v = (RelativeLayout) f.inflate(LayoutIds.smart_choose_stock_expandablelistview_context, null);

                TextView item = (TextView) v.findViewById(IdRes.scs_tv_item_name);
                item.setText(this.groups.get(groupPosition).names[childPosition]);
                v.setContentDescription(this.groups.get(groupPosition).names[childPosition]);
                ImageView triangle=(ImageView) v.findViewById(IdRes.scs_tv_item_icon);
                triangle.getLayoutParams().height= (int)ViewUtil.toPixels(activity,16);
                triangle.getLayoutParams().width= (int)ViewUtil.toPixels(activity,16);
                return v;
            }

        }

        /**
         * Image mode counts rows of two, rounded up: 4 codes give 2 rows and 5 give 3. Text mode
         * gives one row per code.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            if(showImage){
                //判斷當行是否餘數一筆
                boolean shouldProcess = this.groups.get(groupPosition).codes.length % 2== 0;
                if(shouldProcess){
                    return this.groups.get(groupPosition).codes.length / 2;
                }else{
                    return this.groups.get(groupPosition).codes.length / 2 + 1;
                }
            }else{
                return this.groups.get(groupPosition).codes.length;
            }

        }

        @Override
        public Object getGroup(int groupPosition) {
            return this.groups.get(groupPosition).title;
        }

        @Override
        public int getGroupCount() {
            return this.groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        /**
         * Inflates a header for each call with the theme's group background and the group title.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            LayoutInflater f = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            LinearLayout layout = (LinearLayout) f.inflate(LayoutIds.smart_choose_stock_expandablelistview_header, parent, false);
            layout.setBackgroundColor(ColorUtil.resolve(ThemeColors.GROUP_HEADER_BACKGROUND));
            TextView header = (TextView) layout.findViewById(IdRes.scs_tv_header);
            header.setText((String) this.getGroup(groupPosition));
            return layout;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Text-mode click handler; childPosition maps straight to the entry index.
     */
    private class StockChildClickListener implements OnChildClickListener {

        private ArrayList<StockGroup> groups;

        public StockChildClickListener(ArrayList<StockGroup> groups){
            this.groups = groups;
        }

        public boolean onChildClick(ExpandableListView parent, View v,
                                    int groupPosition, int childPosition, long id) {
            StockGroup group = groups.get(groupPosition);
            // The host reads FunctionType and FunctionEvent to route the event, and reads the
            // nested Config bundle for the chosen entry's id, code and name.
            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "WebAfterView");

            Bundle config = new Bundle();
            config.putString("functionItem", group.ids[childPosition]);
            config.putString("functionID", group.codes[childPosition]);
            config.putString("functionName", group.names[childPosition]);
            config.putString("eventFrom", "SmartChooseStockV3");
            bundle.putBundle("Config", config);

            host.doFunctionEvent(bundle);
            // Returning false leaves the click unconsumed, so the list's own click handling still
            // runs.
            return false;
        }
    }

    /**
     * onTabSelected receives the page view and index from selectTab. onVisibilityChanged receives
     * the flag passed to onHiddenChanged.
     */
    public static interface TabListener {
        void onVisibilityChanged(boolean visible);

        void onTabSelected(View view, int position);
    }

    /**
     * Empties the image cache so that cached bitmaps are released with the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(imageCache!=null)
        {
            imageCache.evictAll();
        }
    }

    /**
     * Forwards the flag from onHiddenChanged to the listener unchanged.
     */
    @Override
    public void onHiddenChanged(boolean isVisibleToUser) {
        super.onHiddenChanged(isVisibleToUser);
        if (this.tabListener != null) {
            this.tabListener.onVisibilityChanged(isVisibleToUser);
        }
    }
}
