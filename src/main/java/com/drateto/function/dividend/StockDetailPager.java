/*
 * Hosts a swipeable series of per-stock detail pages, one per STKItem, under a custom action bar
 * with back, previous and next buttons and a tab strip of stock names. The item list and start
 * position come from FunctionUtil's bundle on first creation, or from saved state.
 * createDetailFragment, which subclasses can override, builds each page and gives it arguments
 * keyed "stkID", "stkItem" and others. When a swipe settles, the page already built for that
 * position gets onItemSelected2 and onDataLoaded for its item, and the matching tab is selected.
 * The header buttons wrap around at both ends.
 */
package com.drateto.function.dividend;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.drateto.function.BaseFragment;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.function.StringIds;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.function.util.FunctionUtil;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTabLayout;
import com.drateto.widget.DratetoViewPager;

import java.util.ArrayList;

public class StockDetailPager extends BaseFragment {

    /**
     * Pages in order. Its size fixes the page count, and titles, page arguments and navigation all
     * index into it.
     */
    private ArrayList<STKItem> itemList;

    /**
     * Index of the page on show, saved under "ItemPosition".
     */
    private int currentPosition;

    View stockInfoView;

    private DratetoViewPager viewPager;

    private StockPagerAdapter pagerAdapter;

    private DratetoTabLayout tabLayout;

    /**
     * Set when a page is selected and cleared when scrolling goes idle, so data loads once per
     * settled page change rather than during the drag.
     */
    private boolean userScrolling = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // First creation reads from FunctionUtil.createBundle, not from getArguments.
            // Exceptions are printed and otherwise ignored.
            Bundle bundle = FunctionUtil.createBundle();

            try {
                itemList = bundle.getParcelableArrayList(ArgumentKeys.BundleKeys.itemList);
                currentPosition = bundle.getInt(ArgumentKeys.BundleKeys.position);
                bundle.getBundle(ArgumentKeys.BundleKeys.itemTable);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else {
            itemList = savedInstanceState.getParcelableArrayList("ItemSet");
            currentPosition = savedInstanceState.getInt("ItemPosition");
            savedInstanceState.getBundle("ItemTable");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones read back in onCreate.
        outState.putParcelableArrayList("ItemSet", itemList);
        outState.putInt("ItemPosition", currentPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        config.getString("fun_id");
        stockInfoView = inflater.inflate(LayoutIds.newstockdetail_nativestockinfo_v2, container, false);

        View headerView = inflater.inflate(LayoutIds.actionbar_normal, container, false);
        Button backBtn = (DratetoButton) headerView.findViewById(IdRes.BtnLeft);
        backBtn.setText(getTextProperties(activity).getProperty("BACK"));
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        TextView headerTextView = headerView.findViewById(IdRes.headerName);
        headerTextView.setGravity(Gravity.CENTER);

        headerTextView.setTextColor(Color.WHITE);

        headerTextView.setText(getHeaderTitle());

        headerView.findViewById(IdRes.BtnRight).setVisibility(View.GONE);

        headerView.findViewWithTag("PageControlBar").setVisibility(View.VISIBLE);
        ((RelativeLayout.LayoutParams) headerView.findViewWithTag("PageControlBar").getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        DratetoButton btnPageUp = (DratetoButton) headerView.findViewWithTag("BtnPageUp");
        btnPageUp.setText(getResources().getString(StringIds.menu_header_pre_h));
        btnPageUp.setTextColor(Color.WHITE);
        btnPageUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Moves the index first, then the pager; the page-change listener then loads data
                // for the new page.
                previousPage();
                viewPager.setCurrentItem(currentPosition);
            }
        });

        DratetoButton btnPageDown = (DratetoButton) headerView.findViewWithTag("BtnPageDown");
        btnPageDown.setText(getResources().getString(StringIds.menu_header_next_h));
        btnPageDown.setTextColor(Color.WHITE);
        btnPageDown.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                nextPage();

                viewPager.setCurrentItem(currentPosition);
            }
        });
        // 16: 顯示自訂的 action bar view
        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(headerView);
        // The host's own header is hidden because the custom action bar takes its place.
        this.host.setHeaderVisible(false);


        viewPager = stockInfoView.findViewById(IdRes.stock_info_viewpage);
        pagerAdapter = new StockPagerAdapter(getChildFragmentManager());
        // The count is fixed from the item list when the view is created.
        pagerAdapter.setCount(itemList.size());
        viewPager.setAdapter(pagerAdapter);
        tabLayout = stockInfoView.findViewById(IdRes.stock_detail_frame_tab);
        tabLayout.setTabTextSize(ViewUtil.scale(activity, 20));
        tabLayout.setTabMode(0);
        tabLayout.setupWithViewPager(viewPager, true);
        // Pager and tabs both start at the restored position. The listener is added after this, so
        // the initial positioning does not trigger the load.
        viewPager.setCurrentItem(currentPosition);
        tabLayout.selectTab(currentPosition);
        viewPager.addOnPageChangeListener(pageChangeListener);
        return stockInfoView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (viewPager != null) {
            // Pairs with the add in onCreateView, so a recreated view does not register the
            // listener twice.
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Only marks that a page was chosen; the work waits for the idle state.
            userScrolling = true;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Looks up the page by its pager tag. If it has not been built, nothing changes,
            // including currentPosition.
            if (state == ViewPager.SCROLL_STATE_IDLE && userScrolling) {
                userScrolling = false;
                Fragment fragment = pagerAdapter.getExistingFragment(viewPager.getCurrentItem());

                if (fragment != null) {
                    currentPosition = viewPager.getCurrentItem();
                    ((BaseFragment) fragment).onItemSelected2(itemList.get(currentPosition));
                    ((BaseFragment) fragment).onDataLoaded();
                    Bundle argument = FunctionUtil.createBundle();
                    argument.putInt(ArgumentKeys.BundleKeys.position, currentPosition);
                    STKItem item = itemList.get(currentPosition);
                    argument.putParcelable(ArgumentKeys.BundleKeys.item, item);
                    tabLayout.selectTab(currentPosition);
                }

            }
        }
    };

    private class StockPagerAdapter extends FragmentPagerAdapter {

        private int pageCount;
        private FragmentManager fragmentManager;

        public StockPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the fragment outright with commitNowAllowingStateLoss instead of the base
            // class's detach, so getItem rebuilds the page when it is swiped back.
            FragmentManager manager = fragmentManager;
            FragmentTransaction trans = manager.beginTransaction();
            trans.remove((Fragment) object);
            trans.commitNowAllowingStateLoss();
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (itemList.get(position).name != null) {
                // Pads the title with full-width spaces and falls back to the code when the name
                // is null.
                return "　" + itemList.get(position).name + "　";
            }
            return "　" + itemList.get(position).code + "　";
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = createDetailFragment(itemList.get(position));
            Bundle arguments = new Bundle();
            arguments.putBoolean("Composite", true);
            arguments.putString("stkID", itemList.get(position).code);
            arguments.putBoolean("isSeeMore", true);
            arguments.putParcelable("stkItem", itemList.get(position));
            fragment.setArguments(arguments);
            return fragment;
        }

        // 以 ViewPager 頁面的 tag 找出已建立的頁面
        public BaseFragment getExistingFragment(int position) {
            return (BaseFragment) fragmentManager.findFragmentByTag("android:switcher:" + IdRes.stock_info_viewpage + ":" + position);
        }

        public void setCount(int count) {
            pageCount = count;
        }
    }

    protected String getHeaderTitle() {
        return getTextProperties(activity).getProperty("MAIN_ENTRY_EXIT");
    }

    /**
     * Subclasses override this to choose the page type; the default ignores the item.
     */
    protected BaseFragment createDetailFragment(STKItem item) {
        return new SpNewMDealerFragment();
    }

    /**
     * Wraps from the last index to 0; with one item nothing changes. With 3 items, 2 goes to 0.
     */
    private void nextPage() {
        if (itemList.size() > 1) {
            if (currentPosition == itemList.size() - 1) {
                currentPosition = 0;
            } else {
                currentPosition++;
            }
        }
    }

    /**
     * Wraps from 0 by setting the index to size and then decrementing. With 3 items, 0 goes to 3
     * and then 2.
     */
    private void previousPage() {
        if (itemList.size() > 1) {
            if (currentPosition == 0) {
                currentPosition = itemList.size();
            }
            currentPosition--;
        }
    }

    /**
     * Sends request code 1001 to the neighbours on each side. Out-of-range positions at the ends
     * find no fragment and are skipped, so this does not wrap.
     */
    protected void refreshAdjacentPages() {
        Fragment page = pagerAdapter.getExistingFragment(currentPosition - 1);
        if (page != null){
            page.onActivityResult(1001,0,null);
        }

        page = pagerAdapter.getExistingFragment(currentPosition + 1);
        if (page != null) {
            page.onActivityResult(1001, 0, null);
        }
    }

    /** The neighbouring pages read the shared settings again (refreshAdjacentPages). */
    public void refreshContent() {
        refreshAdjacentPages();
    }
}
