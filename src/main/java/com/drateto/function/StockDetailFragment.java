/*
 * Builds a stock detail screen as a vertical scroll of up to six titled sections. Each section is
 * a child fragment in one of the containers Func_1 to Func_6, with a title bar in Title_1 to
 * Title_6. onCreateView reads the section order, the expand flags and the screen size;
 * layoutSections then sizes each container, attaches its child through showSectionFragment and
 * draws its title with buildTitle. A Handler queues later work: zooming the real-time diagram,
 * restoring the scroll offset, toggling paging and passing data and pair updates out to the
 * children. Scroll offset and diagram zoom state are shared through AppState.store, and the expand
 * flags persist in PreferenceStore.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.function.object.AppState;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.function.object.StockItemListener;
import com.drateto.function.util.FunctionUtil;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.StockDetailScrollView;

import java.util.ArrayList;
import java.util.Collections;

import com.drateto.skin.theme.color.ThemeColors;

/**
 * Receives new selected items through onItemSelected2 and pair updates through onPairSelected, and
 * passes each on to every child fragment attached in the six containers.
 */
public class StockDetailFragment extends BaseFragment implements StockItemListener {
    private View rootView;

    private StockDetailScrollView scrollView;

    /**
     * Title bar of each section position. buildTitle refills it on every layout pass and starts
     * with removeAllViews, so any view added to it elsewhere is discarded on the next pass.
     */
    private RelativeLayout titleLayout1;
    private RelativeLayout titleLayout2;
    private RelativeLayout titleLayout3;
    private RelativeLayout titleLayout4;
    private RelativeLayout titleLayout5;
    private RelativeLayout titleLayout6;

    /**
     * Container views of the six section positions, fetched again from rootView each time
     * layoutSections or applyWindowStatus touches them. Result code 102 resizes funcView6
     * directly, so layoutSections must have fetched it before that code arrives.
     */
    private View funcView1;
    private View funcView2;
    private View funcView3;
    private View funcView4;
    private View funcView5;
    private View funcView6;

    /**
     * Screen size in pixels, swapped in onCreateView so that width is the shorter side. Every
     * section height and every title column offset is a fixed fraction of these two values.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Height of every title row, 4.2% of screenHeight; a 1920-pixel screen gives (int) 80.64 = 80.
     * sizeTitleButton gives text buttons this full height and other views, such as the divider,
     * half of it.
     */
    private int rowHeight;

    /**
     * 5% of screenHeight, used only when computing zoomedDiagramHeight; 96 pixels on a 1920-pixel
     * screen.
     */
    private int extraHeight;

    // height of the real-time diagram when it is zoomed in
    private int zoomedDiagramHeight;

    /**
     * Title text of the real-time diagram section. Each buildTitle call creates a new instance,
     * and applyWindowStatus recolours whichever instance is current at that moment.
     */
    private TextView diagramTitleView;

    /**
     * Icon beside the diagram title. It shows shrinkDrawable while windowStatus is 0 and
     * enlargeDrawable otherwise; buildTitle and applyWindowStatus both keep it in step with the
     * status.
     */
    private ImageView zoomIconView;

    private Drawable shrinkDrawable;

    private Drawable enlargeDrawable;

    /**
     * Text colours the diagram title goes back to when the diagram leaves the zoomed state,
     * captured from a freshly styled view in buildTitle.
     */
    private ColorStateList defaultTitleColors;

    /**
     * Item currently shown. onItemSelected2 and result code 100 replace it. buildTitle,
     * getSectionHeight and showSectionFragment read its market, type and code to choose titles,
     * heights and child arguments.
     */
    private STKItem stkItem;

    /**
     * Items the user can move between. Result code 100 picks from it by index, and onItemSelected2
     * swaps in an updated item that has the same code.
     */
    private ArrayList<STKItem> stkItems;

    /**
     * Position of stkItem within stkItems, first taken from the stock bundle and then updated by
     * result code 100.
     */
    private int stkIndex;

    /**
     * Raw comma-separated section order read from the StockDetailOrder preference. An empty value
     * means defaultOrder is used.
     */
    private String detailOrder;

    /**
     * Whether the stock-info section is expanded. It starts from the Stockinfo_open preference and
     * flips on each tap of its expand button, which also saves the new value.
     */
    private boolean stockInfoOpen;

    /**
     * Whether the deal-volume section is expanded, read from Volume_open (default true). When
     * false, getSectionHeight collapses the container and showSectionFragment removes its child.
     */
    private boolean volumeOpen;

    /**
     * Section names by position: index i maps to container Func_(i+1) and title Title_(i+1). Only
     * indices 0 to 5 have containers, so names past the sixth get no section.
     */
    private ArrayList<String> sectionOrder;

    /**
     * Title text views of the two expandable sections. Each carries its container id as a tag, so
     * result code 1004 can reach the matching expand button and resize the right container.
     */
    TextView dealVolumeTitleView;
    TextView stockInfoTitleView;
    /**
     * Right-aligned hint in the diagram title row. Its text is set only by result code 1009.
     */
    TextView diagramHintView;
    /**
     * Pixel text size for the expand and go buttons, converted from buttonTextSizeDp in
     * onCreateView before any title is built.
     */
    int buttonTextSize;

    private int titleTextSizeDp = 14;

    private int buttonTextSizeDp = 12;

    /**
     * Container id where the RT diagram child was last placed. It stays -1 until
     * showSectionFragment handles an RTDiagram section, and while it is -1 the diagram title click
     * does nothing.
     */
    private int diagramContainerId = -1;

    /**
     * Used when no order preference is stored; the six names fill all six positions, with
     * DealVolume last.
     */
    private final String[] defaultOrder = {"RTDiagram", "DetailQuote", "TransactionDetail", "BestFive", "StockInfoMenu", "DealVolume"};

    // 2 = normal diagram, 0 = zoomed diagram
    private int windowStatus = 2;

    /**
     * Set when the deal-volume section is opened, so that the next result code 1003 gives its
     * child the current item and onDataLoaded once. It is cleared after that single use, and
     * closing the section sets it to false.
     */
    private boolean volumeReloadPending = false;

    /**
     * Same one-shot reload flag for the stock-info section, consumed by result code 1003, which
     * calls only onItemSelected2 for this section.
     */
    private boolean stockInfoReloadPending = false;

    /**
     * Last index reported with result code 1009. Values below 2 select the first hint text; 2 and
     * above select the second.
     */
    int diagramIndex = 0;

    /**
     * Every message is dropped once viewDestroyed is set, since every case reads or changes views.
     * message.what picks the task: 1 applies zoom, 2 toggles paging, 3 restores scroll, 4 to 8
     * place a given child in the container named by containerViewId, 9 reports new data to all
     * children, and 10 passes a pair update to one child.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (StockDetailFragment.this.viewDestroyed)
                return false;
            switch (message.what) {
                // Resizes the diagram container first, then gives the RT diagram child, found by
                // its class-name tag, the new status as the result code of request 101.
                // AFTER_STATUS reads as 0 when the bundle lacks it, which happens when the stored
                // status was neither 0 nor 2.
                case 1: {
                    StockDetailFragment.this.applyWindowStatus();
                    int afterStatus = ((Bundle) message.obj).getInt("AFTER_STATUS");
                    Fragment rtDiagramFragment = (BaseFragment) StockDetailFragment.this.getChildFragmentManager().findFragmentByTag(RTDiagramFragment.class.getName());
                    if (rtDiagramFragment != null)
                        rtDiagramFragment.onActivityResult(101, afterStatus, null);
                    return true;
                }
                case 2: {
                    Bundle intentObject = (Bundle) message.obj;
                    // IsScroll defaults to true, so a notification without that key turns paging
                    // back on.
                    StockDetailFragment.this.scrollView.setPagingEnabled(intentObject.getBoolean("IsScroll", true));
                    return true;
                }
                // lastScrollY is set before scrolling, so the scroll listener sees the restored
                // offset as unchanged. It then neither saves the offset again nor reports it to
                // the parent.
                case 3:
                    StockDetailFragment.this.scrollView.lastScrollY = AppState.store.getInt(ArgumentKeys.Keys.DETAIL_SCROLL_Y, 0);
                    StockDetailFragment.this.scrollView.scrollTo(0, StockDetailFragment.this.scrollView.lastScrollY);
                    return true;
                // Cases 4 to 8 build the same argument flags that showSectionFragment uses. Each
                // one replaces whatever fills the container, or adds to an empty one, and tags the
                // child with its class name so that findFragmentByTag can find it later, as case 1
                // and code 1005 do.
                case 4: {
                    int containerViewId = ((Bundle) message.obj).getInt("containerViewId");
                    Fragment rtDiagramFragment = new RTDiagramFragment();
                    Bundle extras = new Bundle();
                    extras.putBoolean("NewStockDetail", true);
                    extras.putBoolean("Composite", true);
                    extras.putBoolean("CompositeChild", true);
                    extras.putString("FRAME", "NewStockDetail");
                    extras.putSerializable("stkItem", StockDetailFragment.this.stkItems);
                    extras.putParcelable("stkItem", StockDetailFragment.this.stkItem);
                    extras.putBoolean("IsFirst", true);
                    rtDiagramFragment.setArguments(extras);
                    if (StockDetailFragment.this.getChildFragmentManager().findFragmentById(containerViewId) != null) {
                        FragmentTransaction fragmentTransaction = StockDetailFragment.this.getChildFragmentManager().beginTransaction();
                        fragmentTransaction.replace(containerViewId, rtDiagramFragment, RTDiagramFragment.class.getName());
                        fragmentTransaction.commitAllowingStateLoss();
                    } else {
                        FragmentTransaction fragmentTransaction = StockDetailFragment.this.getChildFragmentManager().beginTransaction();
                        fragmentTransaction.add(containerViewId, rtDiagramFragment, RTDiagramFragment.class.getName());
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                    return true;
                }
                case 5: {
                    int containerViewId = ((Bundle) message.obj).getInt("containerViewId");
                    Fragment transactionDetailFragment = new TransactionDetailFragment2();
                    Bundle extras = new Bundle();
                    extras.putBoolean("NewStockDetail", true);
                    extras.putBoolean("Composite", true);
                    extras.putBoolean("CompositeChild", true);
                    extras.putSerializable("stkItem", StockDetailFragment.this.stkItems);
                    extras.putParcelable("stkItem", StockDetailFragment.this.stkItem);
                    extras.putBoolean("IsFirst", true);
                    transactionDetailFragment.setArguments(extras);
                    if (StockDetailFragment.this.getChildFragmentManager().findFragmentById(containerViewId) != null) {
                        FragmentTransaction fragmentTransaction = StockDetailFragment.this.getChildFragmentManager().beginTransaction();
                        fragmentTransaction.replace(containerViewId, transactionDetailFragment, TransactionDetailFragment2.class.getName());
                        fragmentTransaction.commitAllowingStateLoss();
                    } else {
                        FragmentTransaction fragmentTransaction = StockDetailFragment.this.getChildFragmentManager().beginTransaction();
                        fragmentTransaction.add(containerViewId, transactionDetailFragment, TransactionDetailFragment2.class.getName());
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                    return true;
                }
                // The best-five child gets only the current item, with no item list and no IsFirst
                // flag.
                case 6: {
                    int containerViewId = ((Bundle) message.obj).getInt("containerViewId");
                    Fragment bestFiveFragment = new BestFiveFragment();
                    Bundle extras = new Bundle();
                    extras.putBoolean("NewStockDetail", true);
                    extras.putBoolean("Composite", true);
                    extras.putBoolean("CompositeChild", true);
                    extras.putParcelable("stkItem", StockDetailFragment.this.stkItem);
                    bestFiveFragment.setArguments(extras);
                    if (StockDetailFragment.this.getChildFragmentManager().findFragmentById(containerViewId) != null) {
                        FragmentTransaction fragmentTransaction = StockDetailFragment.this.getChildFragmentManager().beginTransaction();
                        fragmentTransaction.replace(containerViewId, bestFiveFragment, BestFiveFragment.class.getName());
                        fragmentTransaction.commitAllowingStateLoss();
                    } else {
                        FragmentTransaction fragmentTransaction = StockDetailFragment.this.getChildFragmentManager().beginTransaction();
                        fragmentTransaction.add(containerViewId, bestFiveFragment, BestFiveFragment.class.getName());
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                    return true;
                }
                case 7: {
                    int containerViewId = ((Bundle) message.obj).getInt("containerViewId");
                    Fragment detailQuoteFragment = new DetailQuoteFragment2();
                    Bundle extras = new Bundle();
                    extras.putBoolean("NewStockDetail", true);
                    extras.putBoolean("Composite", true);
                    extras.putBoolean("CompositeChild", true);
                    extras.putSerializable("stkItem", StockDetailFragment.this.stkItems);
                    extras.putParcelable("stkItem", StockDetailFragment.this.stkItem);
                    extras.putBoolean("IsFirst", true);
                    detailQuoteFragment.setArguments(extras);
                    if (StockDetailFragment.this.getChildFragmentManager().findFragmentById(containerViewId) != null) {
                        FragmentTransaction fragmentTransaction = StockDetailFragment.this.getChildFragmentManager().beginTransaction();
                        fragmentTransaction.replace(containerViewId, detailQuoteFragment, DetailQuoteFragment2.class.getName());
                        fragmentTransaction.commitAllowingStateLoss();
                    } else {
                        FragmentTransaction fragmentTransaction = StockDetailFragment.this.getChildFragmentManager().beginTransaction();
                        fragmentTransaction.add(containerViewId, detailQuoteFragment, DetailQuoteFragment2.class.getName());
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                    return true;
                }
                // The deal-volume child is the one child in these cases built without the
                // CompositeChild flag.
                case 8: {
                    int containerViewId = ((Bundle) message.obj).getInt("containerViewId");
                    Fragment dealVolumeFragment = new DealVolumeFragment3();
                    Bundle extras = new Bundle();
                    extras.putBoolean("NewStockDetail", true);
                    extras.putBoolean("Composite", true);
                    extras.putSerializable("stkItem", StockDetailFragment.this.stkItems);
                    extras.putParcelable("stkItem", StockDetailFragment.this.stkItem);
                    extras.putBoolean("IsFirst", true);
                    dealVolumeFragment.setArguments(extras);
                    if (StockDetailFragment.this.getChildFragmentManager().findFragmentById(containerViewId) != null) {
                        FragmentTransaction fragmentTransaction = StockDetailFragment.this.getChildFragmentManager().beginTransaction();
                        fragmentTransaction.replace(containerViewId, dealVolumeFragment, DealVolumeFragment3.class.getName());
                        fragmentTransaction.commitAllowingStateLoss();
                    } else {
                        FragmentTransaction fragmentTransaction = StockDetailFragment.this.getChildFragmentManager().beginTransaction();
                        fragmentTransaction.add(containerViewId, dealVolumeFragment, DealVolumeFragment3.class.getName());
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                    return true;
                }
                // Each of the six containers is looked up on its own and empty ones are skipped,
                // so a collapsed section with no child is passed over. Every child found is cast
                // to BaseFragment before onDataLoaded is called.
                case 9:
                    if (StockDetailFragment.this.getChildFragmentManager().findFragmentById(IdRes.Func_1) != null)
                        ((BaseFragment) StockDetailFragment.this.getChildFragmentManager().findFragmentById(IdRes.Func_1)).onDataLoaded();
                    if (StockDetailFragment.this.getChildFragmentManager().findFragmentById(IdRes.Func_2) != null)
                        ((BaseFragment) StockDetailFragment.this.getChildFragmentManager().findFragmentById(IdRes.Func_2)).onDataLoaded();
                    if (StockDetailFragment.this.getChildFragmentManager().findFragmentById(IdRes.Func_3) != null)
                        ((BaseFragment) StockDetailFragment.this.getChildFragmentManager().findFragmentById(IdRes.Func_3)).onDataLoaded();
                    if (StockDetailFragment.this.getChildFragmentManager().findFragmentById(IdRes.Func_4) != null)
                        ((BaseFragment) StockDetailFragment.this.getChildFragmentManager().findFragmentById(IdRes.Func_4)).onDataLoaded();
                    if (StockDetailFragment.this.getChildFragmentManager().findFragmentById(IdRes.Func_5) != null)
                        ((BaseFragment) StockDetailFragment.this.getChildFragmentManager().findFragmentById(IdRes.Func_5)).onDataLoaded();
                    if (StockDetailFragment.this.getChildFragmentManager().findFragmentById(IdRes.Func_6) != null)
                        ((BaseFragment) StockDetailFragment.this.getChildFragmentManager().findFragmentById(IdRes.Func_6)).onDataLoaded();
                    return true;
                // Func names the position from 1 to 6, and any other value is ignored.
                // onPairSelected posts one of these messages for each position.
                case 10: {
                    Bundle data = (Bundle) message.obj;
                    int func = data.getInt("Func");
                    STKItem stk = (STKItem) data.getParcelable("stk");
                    STKItem update = (STKItem) data.getParcelable("update");
                    if (func == 1) {
                        if (StockDetailFragment.this.getChildFragmentManager().findFragmentById(IdRes.Func_1) != null)
                            ((BaseFragment) StockDetailFragment.this.getChildFragmentManager().findFragmentById(IdRes.Func_1)).onPairSelected(stk, update);
                    } else if (func == 2) {
                        if (StockDetailFragment.this.getChildFragmentManager().findFragmentById(IdRes.Func_2) != null)
                            ((BaseFragment) StockDetailFragment.this.getChildFragmentManager().findFragmentById(IdRes.Func_2)).onPairSelected(stk, update);
                    } else if (func == 3) {
                        if (StockDetailFragment.this.getChildFragmentManager().findFragmentById(IdRes.Func_3) != null)
                            ((BaseFragment) StockDetailFragment.this.getChildFragmentManager().findFragmentById(IdRes.Func_3)).onPairSelected(stk, update);
                    } else if (func == 4) {
                        if (StockDetailFragment.this.getChildFragmentManager().findFragmentById(IdRes.Func_4) != null)
                            ((BaseFragment) StockDetailFragment.this.getChildFragmentManager().findFragmentById(IdRes.Func_4)).onPairSelected(stk, update);
                    } else if (func == 5) {
                        if (StockDetailFragment.this.getChildFragmentManager().findFragmentById(IdRes.Func_5) != null)
                            ((BaseFragment) StockDetailFragment.this.getChildFragmentManager().findFragmentById(IdRes.Func_5)).onPairSelected(stk, update);
                    } else if (func == 6) {
                        if (StockDetailFragment.this.getChildFragmentManager().findFragmentById(IdRes.Func_6) != null)
                            ((BaseFragment) StockDetailFragment.this.getChildFragmentManager().findFragmentById(IdRes.Func_6)).onPairSelected(stk, update);
                    }
                    return true;
                }
                default:
                    return false;
            }
        }
    });

    /**
     * Saves every change of the vertical offset t into DETAIL_SCROLL_Y, so message 3 and the go
     * buttons can return to it, and reports the new offset to the parent as result code 100.
     * Horizontal values are not used.
     */
    private StockDetailScrollView.ScrollViewListener scrollListener = new StockDetailScrollView.ScrollViewListener() {
        @Override
        public void onScrollChanged(StockDetailScrollView view, int l, int t, int oldl, int oldt) {
            if (t != view.lastScrollY) {
                view.lastScrollY = t;
                AppState.store.putInt(ArgumentKeys.Keys.DETAIL_SCROLL_Y, t);
                Fragment parentFragment = (BaseFragment) StockDetailFragment.this.getParentFragment();
                if (parentFragment != null)
                    parentFragment.onActivityResult(100, view.lastScrollY, null);
            }
        }
    };

    // re-reads the stored diagram status and applies it after a short delay
    private void requestWindowStatus() {
        // The bundle marks the change as coming from the opposite state, e.g. stored 2 gives
        // BEFORE_STATUS 0 and AFTER_STATUS 2. The message runs at least 500 ms later, after the
        // layoutSections call that follows in result code 100.
        this.windowStatus = AppState.store.getInt(ArgumentKeys.Keys.RT_WINDOW_STATUS);
        Bundle bundle = new Bundle();
        if (this.windowStatus == 2) {
            bundle.putInt("BEFORE_STATUS", 0);
            bundle.putInt("AFTER_STATUS", 2);
        } else if (this.windowStatus == 0) {
            bundle.putInt("BEFORE_STATUS", 2);
            bundle.putInt("AFTER_STATUS", 0);
        }
        Message message = new Message();
        message.what = 1;
        message.obj = bundle;
        this.handler.sendMessageDelayed(message, 500L);
    }

    /**
     * Changes the container's LayoutParams height in place from getSectionHeight, then runs
     * showSectionFragment again. For the two expandable sections, that attaches a child when open
     * and removes it when closed.
     */
    private void resizeSection(String section, int containerId) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.rootView.findViewById(containerId).getLayoutParams();
        layoutParams.height = getSectionHeight(section);
        showSectionFragment(containerId, section, 0);
    }

    /**
     * Picks zoomedDiagramHeight for status 0 and 34% of screenHeight otherwise, e.g. 1074 or 652
     * pixels on a 1920-pixel screen, and sets the icon and title colour to match. It then finds
     * the position of RTDiagram in sectionOrder and sets that container's height.
     */
    private void applyWindowStatus() {
        int height;
        if (this.windowStatus == 0) {
            height = this.zoomedDiagramHeight;
            this.zoomIconView.setImageDrawable(this.shrinkDrawable);
            this.diagramTitleView.setTextColor(ColorUtil.getColor(ThemeColors.highlightText));
        } else {
            height = (int) (this.screenHeight * 0.34F);
            this.zoomIconView.setImageDrawable(this.enlargeDrawable);
            this.diagramTitleView.setTextColor(this.defaultTitleColors);
        }
        this.zoomIconView.setContentDescription("RTDWindowChange");
        for (int j = 0; j < this.sectionOrder.size(); j++) {
            if (this.sectionOrder.get(j).equals("RTDiagram"))
                if (j == 0) {
                    this.funcView1 = this.rootView.findViewById(IdRes.Func_1);
                    ((LinearLayout.LayoutParams) this.funcView1.getLayoutParams()).height = height;
                } else if (j == 1) {
                    this.funcView2 = this.rootView.findViewById(IdRes.Func_2);
                    ((LinearLayout.LayoutParams) this.funcView2.getLayoutParams()).height = height;
                } else if (j == 2) {
                    this.funcView3 = this.rootView.findViewById(IdRes.Func_3);
                    ((LinearLayout.LayoutParams) this.funcView3.getLayoutParams()).height = height;
                } else if (j == 3) {
                    this.funcView4 = this.rootView.findViewById(IdRes.Func_4);
                    ((LinearLayout.LayoutParams) this.funcView4.getLayoutParams()).height = height;
                } else if (j == 4) {
                    this.funcView5 = this.rootView.findViewById(IdRes.Func_5);
                    ((LinearLayout.LayoutParams) this.funcView5.getLayoutParams()).height = height;
                }
        }
    }

    /**
     * Makes the container viewId hold the child for the named section. An empty container gets a
     * new child added. A child of another class is removed and the new one added in one
     * transaction, so the container never holds both. commitAllowingStateLoss lets the commit go
     * through even after instance state has been saved.
     */
    private void showSectionFragment(int viewId, String section, int mode) {
        Fragment fragment = this.getChildFragmentManager().findFragmentById(viewId);
        // Shared arguments, used only by the DealVolume and StockInfoMenu branches; the other
        // branches build their own extras.
        Bundle bundle = new Bundle();
        if (section.equals("RTDiagram")) {
            Bundle extras = new Bundle();
            extras.putBoolean("NewStockDetail", true);
            extras.putBoolean("Composite", true);
            extras.putBoolean("CompositeChild", true);
            extras.putString("FRAME", "NewStockDetail");
            extras.putBoolean("IsFirst", true);
            if (fragment == null) {
                Fragment rtDiagramFragment = new RTDiagramFragment();
                rtDiagramFragment.setArguments(extras);
                FragmentTransaction fragmentTransaction = this.getChildFragmentManager().beginTransaction();
                fragmentTransaction.add(viewId, rtDiagramFragment, RTDiagramFragment.class.getName());
                fragmentTransaction.commitAllowingStateLoss();
            } else if (fragment instanceof RTDiagramFragment) {
                Fragment.instantiate(this.activity, fragment.getClass().getName(), extras);
            } else {
                Fragment rtDiagramFragment = new RTDiagramFragment();
                rtDiagramFragment.setArguments(extras);
                FragmentTransaction fragmentTransaction = this.getChildFragmentManager().beginTransaction();
                fragmentTransaction.remove(fragment);
                fragmentTransaction.add(viewId, rtDiagramFragment, RTDiagramFragment.class.getName());
                fragmentTransaction.commitAllowingStateLoss();
            }
            // Recorded for the diagram title's click handler, which sends request 107 to whatever
            // fragment sits in this container.
            this.diagramContainerId = viewId;
        } else if (section.equals("TransactionDetail")) {
            Bundle extras = new Bundle();
            extras.putBoolean("NewStockDetail", true);
            extras.putBoolean("Composite", true);
            extras.putBoolean("CompositeChild", true);
            extras.putBoolean("IsFirst", true);
            if (fragment == null) {
                Fragment transactionDetailFragment = new TransactionDetailFragment2();
                transactionDetailFragment.setArguments(extras);
                FragmentTransaction fragmentTransaction = this.getChildFragmentManager().beginTransaction();
                fragmentTransaction.add(viewId, transactionDetailFragment, TransactionDetailFragment2.class.getName());
                fragmentTransaction.commitAllowingStateLoss();
            } else if (fragment instanceof TransactionDetailFragment2) {
                Fragment.instantiate(this.activity, fragment.getClass().getName(), extras);
            } else {
                Fragment transactionDetailFragment = new TransactionDetailFragment2();
                transactionDetailFragment.setArguments(extras);
                FragmentTransaction fragmentTransaction = this.getChildFragmentManager().beginTransaction();
                fragmentTransaction.remove(fragment);
                fragmentTransaction.add(viewId, transactionDetailFragment, TransactionDetailFragment2.class.getName());
                fragmentTransaction.commitAllowingStateLoss();
            }
        } else if (section.equals("BestFive")) {
            Bundle extras = new Bundle();
            extras.putBoolean("NewStockDetail", true);
            extras.putBoolean("Composite", true);
            extras.putBoolean("CompositeChild", true);
            if (fragment == null) {
                Fragment bestFiveFragment = new BestFiveFragment();
                bestFiveFragment.setArguments(extras);
                FragmentTransaction fragmentTransaction = this.getChildFragmentManager().beginTransaction();
                fragmentTransaction.add(viewId, bestFiveFragment, BestFiveFragment.class.getName());
                fragmentTransaction.commitAllowingStateLoss();
            } else if (fragment instanceof BestFiveFragment) {
                Fragment.instantiate(this.activity, fragment.getClass().getName(), extras);
            } else {
                Fragment bestFiveFragment = new BestFiveFragment();
                bestFiveFragment.setArguments(extras);
                FragmentTransaction fragmentTransaction = this.getChildFragmentManager().beginTransaction();
                fragmentTransaction.remove(fragment);
                fragmentTransaction.add(viewId, bestFiveFragment, BestFiveFragment.class.getName());
                fragmentTransaction.commitAllowingStateLoss();
            }
        } else if (section.equals("DetailQuote")) {
            Bundle extras = new Bundle();
            extras.putBoolean("NewStockDetail", true);
            extras.putBoolean("Composite", true);
            extras.putBoolean("CompositeChild", true);
            extras.putBoolean("IsFirst", true);
            if (fragment == null) {
                Fragment detailQuoteFragment = new DetailQuoteFragment2();
                detailQuoteFragment.setArguments(extras);
                FragmentTransaction fragmentTransaction = this.getChildFragmentManager().beginTransaction();
                fragmentTransaction.add(viewId, detailQuoteFragment, DetailQuoteFragment2.class.getName());
                fragmentTransaction.commitAllowingStateLoss();
            } else if (fragment instanceof DetailQuoteFragment2) {
                Fragment.instantiate(this.activity, fragment.getClass().getName(), extras);
            } else {
                Fragment detailQuoteFragment = new DetailQuoteFragment2();
                detailQuoteFragment.setArguments(extras);
                FragmentTransaction fragmentTransaction = this.getChildFragmentManager().beginTransaction();
                fragmentTransaction.remove(fragment);
                fragmentTransaction.add(viewId, detailQuoteFragment, DetailQuoteFragment2.class.getName());
                fragmentTransaction.commitAllowingStateLoss();
            }
        } else if (section.equals("DealVolume")) {
            // A closed deal-volume section keeps no child: an existing one is removed, leaving the
            // container at the collapsed height given by getSectionHeight.
            if (this.volumeOpen) {
                bundle.putBoolean("NewStockDetail", true);
                bundle.putBoolean("Composite", true);
                bundle.putBoolean("IsFirst", true);
                if (fragment == null) {
                    Fragment dealVolumeFragment = new DealVolumeFragment3();
                    dealVolumeFragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = this.getChildFragmentManager().beginTransaction();
                    fragmentTransaction.add(viewId, dealVolumeFragment, DealVolumeFragment3.class.getName());
                    fragmentTransaction.commitAllowingStateLoss();
                } else if (fragment instanceof DealVolumeFragment3) {
                    Fragment.instantiate(this.activity, fragment.getClass().getName(), bundle);
                } else {
                    Fragment dealVolumeFragment = new DealVolumeFragment3();
                    dealVolumeFragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = this.getChildFragmentManager().beginTransaction();
                    fragmentTransaction.remove(fragment);
                    fragmentTransaction.add(viewId, dealVolumeFragment, DealVolumeFragment3.class.getName());
                    fragmentTransaction.commitAllowingStateLoss();
                }
            } else if (fragment != null) {
                FragmentTransaction fragmentTransaction = this.getChildFragmentManager().beginTransaction();
                fragmentTransaction.remove(fragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
        } else if (section.equals("StockInfoMenu")) {
            // Follows the same open and closed handling as the deal-volume branch, with
            // stockInfoOpen as the switch.
            if (this.stockInfoOpen) {
                // isSupport is put only when function 100054 is unavailable for the item;
                // otherwise the key is absent. This branch reads stkItem.code, so stkItem must be
                // set before the section is opened.
                if (!FunctionUtil.hasFunction(this.activity, this.stkItem, "100054"))
                    bundle.putBoolean("isSupport", false);
                bundle.putBoolean("NewStockDetail", true);
                bundle.putBoolean("Composite", true);
                bundle.putParcelable("stkItem", this.stkItem);
                bundle.putBoolean("IsFirst", true);
                bundle.putString("stkID", this.stkItem.code);
                bundle.putBoolean("isComposite", this.isComposite);
                if (fragment == null) {
                    Fragment stockInfoMenuFragment = new StockInfoMenuFragment3();
                    stockInfoMenuFragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = this.getChildFragmentManager().beginTransaction();
                    fragmentTransaction.add(viewId, stockInfoMenuFragment, StockInfoMenuFragment3.class.getName());
                    fragmentTransaction.commitAllowingStateLoss();
                } else if (fragment instanceof StockInfoMenuFragment3) {
                    Fragment.instantiate(this.activity, fragment.getClass().getName(), bundle);
                } else {
                    Fragment stockInfoMenuFragment = new StockInfoMenuFragment3();
                    stockInfoMenuFragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = this.getChildFragmentManager().beginTransaction();
                    fragmentTransaction.remove(fragment);
                    fragmentTransaction.add(viewId, stockInfoMenuFragment, StockInfoMenuFragment3.class.getName());
                    fragmentTransaction.commitAllowingStateLoss();
                }
            } else if (fragment != null) {
                FragmentTransaction fragmentTransaction = this.getChildFragmentManager().beginTransaction();
                fragmentTransaction.remove(fragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }

    // sizes every section container, attaches its fragment and builds its title bar
    private void layoutSections() {
        // The null check makes a call before onCreateView do nothing. For each position i, the
        // loop picks the title text, sizes container Func_(i+1), tags it with the section name,
        // attaches its child, and builds title Title_(i+1).
        for (int i = 0; this.sectionOrder != null && i < this.sectionOrder.size(); i++) {
            String str = this.sectionOrder.get(i);
            String s = null;
            if (str.equals("RTDiagram")) {
                s = this.textProperties.getProperty("STOCK_DETAIL_RT_DIAGRAM", "");
            } else if (str.equals("TransactionDetail")) {
                // Market 05 always gets the fixed title. Otherwise the function codes decide: the
                // property title when 100027 is present or 100028 is absent, and the fixed title
                // only when 100028 is present without 100027. For example, codes {100028} give the
                // fixed title, while {100027, 100028} or a null array give the property title.
                String marketType = this.stkItem.marketType;
                if (marketType == null || !marketType.equals("05")) {
                    String[] codes = PropertyLoader.getFunctionCodes(this.activity, this.stkItem.type, this.stkItem.marketType, this.stkItem.code);
                    boolean hasTransaction = false;
                    boolean hasTodayDetail = false;
                    if (codes != null) {
                        for (int k = 0; k < codes.length; k++) {
                            if (codes[k].equals("100027")) {
                                hasTransaction = true;
                            } else if (codes[k].equals("100028")) {
                                hasTodayDetail = true;
                            }
                        }
                    }
                    if (hasTransaction || !hasTodayDetail) {
                        s = this.textProperties.getProperty("STOCK_DETAIL_TRANSACTION", "");
                    } else {
                        s = "今日明細";
                    }
                } else {
                    s = "今日明細";
                }
            } else if (str.equals("BestFive")) {
                // This string is not shown, because buildTitle draws fixed bid and ask headers for
                // the BestFive section and ignores its title argument.
                s = this.textProperties.getProperty("STOCK_DETAIL_BEST_FIVE");
            } else if (str.equals("DetailQuote")) {
                s = this.textProperties.getProperty("STOCK_DETAIL_DETAIL_QUOTE");
            } else if (str.equals("DealVolume")) {
                s = this.textProperties.getProperty("STOCK_DETAIL_DEAL_VOLUME");
            } else if (str.equals("StockInfoMenu")) {
                s = this.textProperties.getProperty("STOCK_DETAIL_STOCKINFOMENU");
            }
            // The nested checks map i to its container. Positions above 5 match nothing and get
            // neither a container nor a title.
            if (i != 0) {
                if (i != 1) {
                    if (i != 2) {
                        if (i != 3) {
                            if (i != 4) {
                                if (i == 5) {
                                    this.funcView6 = this.rootView.findViewById(IdRes.Func_6);
                                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.funcView6.getLayoutParams();
                                    this.funcView6.setTag(str);
                                    layoutParams.height = getSectionHeight(str);
                                    showSectionFragment(IdRes.Func_6, str, 0);
                                }
                            } else {
                                this.funcView5 = this.rootView.findViewById(IdRes.Func_5);
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.funcView5.getLayoutParams();
                                this.funcView5.setTag(str);
                                layoutParams.height = getSectionHeight(str);
                                showSectionFragment(IdRes.Func_5, str, 0);
                            }
                        } else {
                            this.funcView4 = this.rootView.findViewById(IdRes.Func_4);
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.funcView4.getLayoutParams();
                            this.funcView4.setTag(str);
                            layoutParams.height = getSectionHeight(str);
                            showSectionFragment(IdRes.Func_4, str, 0);
                        }
                    } else {
                        this.funcView3 = this.rootView.findViewById(IdRes.Func_3);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.funcView3.getLayoutParams();
                        this.funcView3.setTag(str);
                        layoutParams.height = getSectionHeight(str);
                        showSectionFragment(IdRes.Func_3, str, 0);
                    }
                } else {
                    this.funcView2 = this.rootView.findViewById(IdRes.Func_2);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.funcView2.getLayoutParams();
                    this.funcView2.setTag(str);
                    layoutParams.height = getSectionHeight(str);
                    showSectionFragment(IdRes.Func_2, str, 0);
                }
            } else {
                this.funcView1 = this.rootView.findViewById(IdRes.Func_1);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.funcView1.getLayoutParams();
                this.funcView1.setTag(str);
                layoutParams.height = getSectionHeight(str);
                showSectionFragment(IdRes.Func_1, str, 0);
            }
            // Titles are built only after the container at the same position has been sized and
            // its child attached, all within the same pass.
            if (i != 0) {
                if (i != 1) {
                    if (i != 2) {
                        if (i != 3) {
                            if (i != 4) {
                                if (i == 5) {
                                    this.titleLayout6 = (RelativeLayout) this.rootView.findViewById(IdRes.Title_6);
                                    buildTitle(s, this.titleLayout6, str, IdRes.Func_6);
                                }
                            } else {
                                this.titleLayout5 = (RelativeLayout) this.rootView.findViewById(IdRes.Title_5);
                                buildTitle(s, this.titleLayout5, str, IdRes.Func_5);
                            }
                        } else {
                            this.titleLayout4 = (RelativeLayout) this.rootView.findViewById(IdRes.Title_4);
                            buildTitle(s, this.titleLayout4, str, IdRes.Func_4);
                        }
                    } else {
                        this.titleLayout3 = (RelativeLayout) this.rootView.findViewById(IdRes.Title_3);
                        buildTitle(s, this.titleLayout3, str, IdRes.Func_3);
                    }
                } else {
                    this.titleLayout2 = (RelativeLayout) this.rootView.findViewById(IdRes.Title_2);
                    buildTitle(s, this.titleLayout2, str, IdRes.Func_2);
                }
            } else {
                this.titleLayout1 = (RelativeLayout) this.rootView.findViewById(IdRes.Title_1);
                buildTitle(s, this.titleLayout1, str, IdRes.Func_1);
            }
        }
        // Requests a redraw of the whole tree once every position has been updated.
        this.rootView.invalidate();
    }

    /**
     * Returns a pixel height for a section from fixed fractions of screenHeight, or 0 for an
     * unknown name. With 1920 pixels: RTDiagram 652, or 1074 when zoomed; BestFive 608, or 685 for
     * market 03; DetailQuote 578; DealVolume 608 open or 19 closed; StockInfoMenu 1113 open or 19
     * closed.
     */
    private int getSectionHeight(String section) {
        if (section.equals("RTDiagram")) {
            // This also refreshes windowStatus from the store. Because layoutSections calls this
            // before buildTitle, the diagram title then draws the icon and colour for the stored
            // state.
            if ((this.windowStatus = AppState.store.getInt(ArgumentKeys.Keys.RT_WINDOW_STATUS)) == 0)
                return this.zoomedDiagramHeight;
            return (int) (this.screenHeight * 0.34F);
        } else if (section.equals("TransactionDetail")) {
            // Five rows of 28 dp plus 5 pixels, whatever the screen height; if dpToPx returns 84,
            // the height is 425.
            return (int) ViewUtil.dpToPx(this.activity, 28) * 5 + 5;
        } else if (section.equals("BestFive")) {
            if (this.stkItem != null && this.stkItem.marketType != null && this.stkItem.marketType.equals("03"))
                return (int) (this.screenHeight * 0.357F);
            return (int) (this.screenHeight * 0.317F);
        } else if (section.equals("DetailQuote")) {
            return (int) (this.screenHeight * 0.3015F);
        } else if (section.equals("DealVolume")) {
            if (this.volumeOpen)
                return (int) (this.screenHeight * 0.317F);
            // A collapsed section keeps 1% of the height, 19 pixels on a 1920-pixel screen, rather
            // than zero, so its title still sits above a thin strip.
            return (int) (this.screenHeight * 0.01F);
        } else if (section.equals("StockInfoMenu")) {
            if (this.stockInfoOpen)
                return (int) (this.screenHeight * 0.58F);
            return (int) (this.screenHeight * 0.01F);
        }
        return 0;
    }

    /**
     * Rebuilds every title bar without touching containers or children. Its TransactionDetail
     * title uses only the market 05 test, not the function-code test in layoutSections;
     * onDataLoaded runs layoutSections right after this, so that title is then rebuilt. Unlike
     * layoutSections, this needs sectionOrder to be non-null.
     */
    private void refreshTitles() {
        for (int i = 0; i < this.sectionOrder.size(); i++) {
            String str1 = this.sectionOrder.get(i);
            String str2 = null;
            if (str1.equals("RTDiagram")) {
                str2 = this.textProperties.getProperty("STOCK_DETAIL_RT_DIAGRAM", "");
            } else if (str1.equals("TransactionDetail")) {
                if (this.stkItem.marketType != null && this.stkItem.marketType.equals("05")) {
                    str2 = "今日明細";
                } else {
                    str2 = this.textProperties.getProperty("STOCK_DETAIL_TRANSACTION", "");
                }
            } else if (str1.equals("BestFive")) {
                str2 = this.textProperties.getProperty("STOCK_DETAIL_BEST_FIVE");
            } else if (str1.equals("DetailQuote")) {
                str2 = this.textProperties.getProperty("STOCK_DETAIL_DETAIL_QUOTE");
            } else if (str1.equals("DealVolume")) {
                str2 = this.textProperties.getProperty("STOCK_DETAIL_DEAL_VOLUME");
            } else if (str1.equals("StockInfoMenu")) {
                str2 = this.textProperties.getProperty("STOCK_DETAIL_STOCKINFOMENU");
            }
            if (i != 0) {
                if (i != 1) {
                    if (i != 2) {
                        if (i != 3) {
                            if (i != 4) {
                                if (i == 5) {
                                    this.titleLayout6 = (RelativeLayout) this.rootView.findViewById(IdRes.Title_6);
                                    buildTitle(str2, this.titleLayout6, str1, IdRes.Func_6);
                                }
                            } else {
                                this.titleLayout5 = (RelativeLayout) this.rootView.findViewById(IdRes.Title_5);
                                buildTitle(str2, this.titleLayout5, str1, IdRes.Func_5);
                            }
                        } else {
                            this.titleLayout4 = (RelativeLayout) this.rootView.findViewById(IdRes.Title_4);
                            buildTitle(str2, this.titleLayout4, str1, IdRes.Func_4);
                        }
                    } else {
                        this.titleLayout3 = (RelativeLayout) this.rootView.findViewById(IdRes.Title_3);
                        buildTitle(str2, this.titleLayout3, str1, IdRes.Func_3);
                    }
                } else {
                    this.titleLayout2 = (RelativeLayout) this.rootView.findViewById(IdRes.Title_2);
                    buildTitle(str2, this.titleLayout2, str1, IdRes.Func_2);
                }
            } else {
                this.titleLayout1 = (RelativeLayout) this.rootView.findViewById(IdRes.Title_1);
                buildTitle(str2, this.titleLayout1, str1, IdRes.Func_1);
            }
        }
    }

    /**
     * An expanded section shows the TITLE_CLOSE text and a collapsed one shows TITLE_EXPAND, each
     * with its own fixed colour, so the button always offers the opposite action.
     */
    private void setExpandText(TextView textView, boolean expanded) {
        if (expanded) {
            textView.setText(this.textProperties.getProperty("TITLE_CLOSE"));
            textView.setTextColor(-6050126);
        } else {
            textView.setText(this.textProperties.getProperty("TITLE_EXPAND"));
            textView.setTextColor(-15630663);
        }
    }

    /**
     * Empties layout and fills it by section name. RTDiagram gets a clickable title with a zoom
     * icon and hint, BestFive two half-width headers, and TransactionDetail a title with three
     * right-aligned column headers. DealVolume and StockInfoMenu get an inflated row with expand
     * and go buttons, and any other name a plain title. containerId is stored as a tag so that
     * click handlers can find the section later.
     */
    private void buildTitle(String title, RelativeLayout layout, final String section, int containerId) {
        layout.removeAllViews();
        String empty = "";
        if (section.equals("RTDiagram")) {
            layout.setBackgroundColor(-13880779);
            LinearLayout linearLayout = new LinearLayout(this.activity);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
            // The old title text and icon drawable are cleared before the fields point at new
            // views, so the replaced views show nothing.
            if (this.diagramTitleView != null)
                this.diagramTitleView.setText("");
            this.diagramTitleView = new TextView(this.activity);
            this.diagramTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(this.activity, this.titleTextSizeDp));
            this.diagramTitleView.setGravity(Gravity.CENTER_VERTICAL);
            this.diagramTitleView.setBackgroundColor(-13880779);
            this.diagramTitleView.setTextColor(-6050126);
            this.diagramTitleView.setText(title);
            this.diagramTitleView.setContentDescription("RTDWindowChange");
            // The colours are captured before the zoom colour is set, so they are this view's default.
            // applyWindowStatus restores them when the diagram returns to normal size.
            this.defaultTitleColors = this.diagramTitleView.getTextColors();
            linearLayout.addView(this.diagramTitleView);
            if (this.zoomIconView != null)
                this.zoomIconView.setImageDrawable(null);
            this.zoomIconView = new ImageView(this.activity);
            // The icon is a square two dp smaller than the title text, 12 dp with the default 14,
            // with 5 dp on its left and 20 dp on its right.
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams((int) ViewUtil.dpToPx(this.activity, this.titleTextSizeDp - 2), (int) ViewUtil.dpToPx(this.activity, this.titleTextSizeDp - 2));
            iconParams.setMargins((int) ViewUtil.dpToPx(this.activity, 5), 0, (int) ViewUtil.dpToPx(this.activity, 20), 0);
            iconParams.gravity = Gravity.CENTER_VERTICAL;
            this.zoomIconView.setLayoutParams(iconParams);
            this.zoomIconView.setScaleType(ImageView.ScaleType.FIT_XY);
            this.zoomIconView.setImageDrawable(this.enlargeDrawable);
            // Chooses the icon and title colour from windowStatus, which getSectionHeight has just
            // refreshed from the store during layoutSections.
            if (this.windowStatus == 0) {
                this.zoomIconView.setImageDrawable(this.shrinkDrawable);
                this.diagramTitleView.setTextColor(ColorUtil.getColor(ThemeColors.highlightText));
            } else {
                this.zoomIconView.setImageDrawable(this.enlargeDrawable);
                this.diagramTitleView.setTextColor(this.defaultTitleColors);
            }
            linearLayout.addView(this.zoomIconView);
            // The whole title row acts as the zoom button. It sends request 107 to the fragment in
            // diagramContainerId and changes no size here itself.
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (StockDetailFragment.this.diagramContainerId != -1) {
                        StockDetailFragment.this.getChildFragmentManager().findFragmentById(StockDetailFragment.this.diagramContainerId).onActivityResult(107, 0, null);
                    }
                }
            });
            // -2 is WRAP_CONTENT, so the row is as wide as title plus icon and rowHeight tall.
            layout.addView(linearLayout, new RelativeLayout.LayoutParams(-2, this.rowHeight));
            this.diagramHintView = new TextView(this.activity);
            this.diagramHintView.setBackgroundColor(-13880779);
            this.diagramHintView.setTextColor(-6050126);
            this.diagramHintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(this.activity, 10));
            this.diagramHintView.setGravity(Gravity.CENTER_VERTICAL);
            RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(-2, this.rowHeight);
            hintParams.rightMargin = 10;
            // Rule 11 is ALIGN_PARENT_RIGHT, placing the hint at the right end with a 10-pixel
            // margin. Its text comes later from result code 1009.
            hintParams.addRule(11);
            layout.addView(this.diagramHintView, hintParams);
        } else if (section.equals("BestFive")) {
            // The row is hidden first, so each early return below leaves the header row invisible,
            // including the return for a null market.
            layout.setVisibility(View.GONE);
            String marketType = this.stkItem.marketType;
            if (marketType == null)
                return;
            String[] codes = PropertyLoader.getFunctionCodes(this.activity, this.stkItem.type, marketType, this.stkItem.code);
            boolean hasBestFive = false;
            if (codes != null) {
                for (int k = 0; k < codes.length; k++) {
                    if (codes[k].equals("100026"))
                        hasBestFive = true;
                }
            }
            // When the item has function 100026 and its market is not 05, headers are shown only
            // for type ZZ; any other type returns with the row hidden. Without 100026, or for
            // market 05, the code below shows the same two headers.
            if (this.stkItem != null && this.stkItem.marketType != null && !this.stkItem.marketType.equals("05") && hasBestFive) {
                String market = this.stkItem.marketType == null ? "" : this.stkItem.marketType;
                String type = this.stkItem.type;
                if (!(type != null ? type : empty).equals("ZZ") && !market.equals("05"))
                    return;
                TextView textView1 = new TextView(this.activity);
                textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(this.activity, 18));
                textView1.setGravity(Gravity.CENTER);
                textView1.setBackgroundColor(-6750208);
                textView1.setTextColor(-1);
                textView1.setText("委　買");
                textView1.setIncludeFontPadding(false);
                // Each header is half the screen width. The second is aligned to the parent's
                // right edge, so the two meet in the middle, e.g. 540 pixels each on a 1080-pixel
                // width.
                layout.addView(textView1, new ViewGroup.LayoutParams(this.screenWidth / 2, this.rowHeight));
                TextView textView2 = new TextView(this.activity);
                textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(this.activity, 18));
                textView2.setGravity(Gravity.CENTER);
                textView2.setBackgroundColor(-16777063);
                textView2.setTextColor(-1);
                textView2.setText("委　賣");
                textView2.setIncludeFontPadding(false);
                textView2.setWidth(1);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.screenWidth / 2, this.rowHeight);
                layoutParams.addRule(11);
                layout.addView(textView2, layoutParams);
                layout.setVisibility(View.VISIBLE);
                return;
            }
            TextView textView1 = new TextView(this.activity);
            textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(this.activity, 18));
            textView1.setGravity(Gravity.CENTER);
            textView1.setBackgroundColor(-6750208);
            textView1.setTextColor(-1);
            textView1.setText("委　買");
            textView1.setIncludeFontPadding(false);
            layout.addView(textView1, new ViewGroup.LayoutParams(this.screenWidth / 2, this.rowHeight));
            TextView textView2 = new TextView(this.activity);
            textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(this.activity, 18));
            textView2.setGravity(Gravity.CENTER);
            textView2.setBackgroundColor(-16777063);
            textView2.setTextColor(-1);
            textView2.setText("委　賣");
            textView2.setIncludeFontPadding(false);
            textView2.setWidth(1);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.screenWidth / 2, this.rowHeight);
            layoutParams.addRule(11);
            layout.addView(textView2, layoutParams);
            layout.setVisibility(View.VISIBLE);
        } else if (section.equals("TransactionDetail")) {
            // index items (market 01/02, type ZZ) show index columns instead of price columns
            boolean isIndex = this.stkItem != null && this.stkItem.marketType != null && this.stkItem.type != null
                    && (this.stkItem.marketType.equals("01") || this.stkItem.marketType.equals("02"))
                    && this.stkItem.type.equals("ZZ");
            // The title fills the row width; the column headers added next are right-aligned views
            // drawn over it.
            TextView textView1 = new TextView(this.activity);
            textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(this.activity, this.titleTextSizeDp));
            textView1.setGravity(Gravity.CENTER_VERTICAL);
            textView1.setBackgroundColor(-13880779);
            textView1.setTextColor(-6050126);
            textView1.setText(title);
            layout.addView(textView1, new ViewGroup.LayoutParams(-1, this.rowHeight));
            // Column headers sit at right margins of 10, screenWidth/4 + 10 and screenWidth/2 +
            // 10, which for a width of 1080 is 10, 280 and 550 pixels. Index items get the index
            // header set and other items the price set. A null stkItem, market or type falls back
            // to the index set.
            if (this.stkItem != null && this.stkItem.marketType != null && this.stkItem.type != null) {
                if (isIndex) {
                    TextView textView2 = new TextView(this.activity);
                    textView2.setBackgroundColor(-13880779);
                    textView2.setTextColor(-6050126);
                    textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(this.activity, 12));
                    textView2.setGravity(Gravity.CENTER_VERTICAL);
                    textView2.setText("總額(億)");
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, this.rowHeight);
                    layoutParams.rightMargin = 10;
                    layoutParams.addRule(11);
                    layout.addView(textView2, layoutParams);
                    textView2 = new TextView(this.activity);
                    textView2.setBackgroundColor(-13880779);
                    textView2.setTextColor(-6050126);
                    textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(this.activity, 12));
                    textView2.setGravity(Gravity.CENTER_VERTICAL);
                    textView2.setText("漲跌");
                    layoutParams = new RelativeLayout.LayoutParams(-2, this.rowHeight);
                    layoutParams.rightMargin = this.screenWidth / 2 / 2 + 10;
                    layoutParams.addRule(11);
                    layout.addView(textView2, layoutParams);
                    textView2 = new TextView(this.activity);
                    textView2.setBackgroundColor(-13880779);
                    textView2.setTextColor(-6050126);
                    textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(this.activity, 12));
                    textView2.setGravity(Gravity.CENTER_VERTICAL);
                    textView2.setText("指數");
                    layoutParams = new RelativeLayout.LayoutParams(-2, this.rowHeight);
                    layoutParams.rightMargin = this.screenWidth / 2 + 10;
                    layoutParams.addRule(11);
                    layout.addView(textView2, layoutParams);
                } else {
                    TextView textView2 = new TextView(this.activity);
                    textView2.setBackgroundColor(-13880779);
                    textView2.setTextColor(-6050126);
                    textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(this.activity, 12));
                    textView2.setGravity(Gravity.CENTER_VERTICAL);
                    textView2.setText("漲跌");
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, this.rowHeight);
                    layoutParams.rightMargin = 10;
                    layoutParams.addRule(11);
                    layout.addView(textView2, layoutParams);
                    textView2 = new TextView(this.activity);
                    textView2.setBackgroundColor(-13880779);
                    textView2.setTextColor(-6050126);
                    textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(this.activity, 12));
                    textView2.setGravity(Gravity.CENTER_VERTICAL);
                    textView2.setText("單量");
                    layoutParams = new RelativeLayout.LayoutParams(-2, this.rowHeight);
                    layoutParams.rightMargin = this.screenWidth / 2 / 2 + 10;
                    layoutParams.addRule(11);
                    layout.addView(textView2, layoutParams);
                    textView2 = new TextView(this.activity);
                    textView2.setBackgroundColor(-13880779);
                    textView2.setTextColor(-6050126);
                    textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(this.activity, 12));
                    textView2.setGravity(Gravity.CENTER_VERTICAL);
                    textView2.setText("成交");
                    layoutParams = new RelativeLayout.LayoutParams(-2, this.rowHeight);
                    layoutParams.rightMargin = this.screenWidth / 2 + 10;
                    layoutParams.addRule(11);
                    layout.addView(textView2, layoutParams);
                }
            } else {
                TextView textView2 = new TextView(this.activity);
                textView2.setBackgroundColor(-13880779);
                textView2.setTextColor(-6050126);
                textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(this.activity, 12));
                textView2.setGravity(Gravity.CENTER_VERTICAL);
                textView2.setText("總額(億)");
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, this.rowHeight);
                layoutParams.rightMargin = 10;
                layoutParams.addRule(11);
                layout.addView(textView2, layoutParams);
                textView2 = new TextView(this.activity);
                textView2.setBackgroundColor(-13880779);
                textView2.setTextColor(-6050126);
                textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(this.activity, 12));
                textView2.setGravity(Gravity.CENTER_VERTICAL);
                textView2.setText("漲跌");
                layoutParams = new RelativeLayout.LayoutParams(-2, this.rowHeight);
                layoutParams.rightMargin = this.screenWidth / 2 / 2 + 10;
                layoutParams.addRule(11);
                layout.addView(textView2, layoutParams);
                textView2 = new TextView(this.activity);
                textView2.setBackgroundColor(-13880779);
                textView2.setTextColor(-6050126);
                textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(this.activity, 12));
                textView2.setGravity(Gravity.CENTER_VERTICAL);
                textView2.setText("指數");
                layoutParams = new RelativeLayout.LayoutParams(-2, this.rowHeight);
                layoutParams.rightMargin = this.screenWidth / 2 + 10;
                layoutParams.addRule(11);
                layout.addView(textView2, layoutParams);
            }
        } else if (section.equals("DealVolume")) {
            // Inflated with attachToRoot true, so the result is layout itself and the lookups
            // below search its children.
            View titleView = LayoutInflater.from(this.activity).inflate(LayoutRes.item_stock_detail_deal_volume_title, layout, true);
            this.dealVolumeTitleView = (TextView) titleView.findViewById(IdRes.text);
            this.dealVolumeTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(this.activity, this.titleTextSizeDp));
            this.dealVolumeTitleView.setText(title);
            // The container id is stored on the title and on the expand button. The click handler
            // reads it from the button, and result code 1004 reads it from the title.
            this.dealVolumeTitleView.setTag(Integer.valueOf(containerId));
            View lineView = titleView.findViewById(IdRes.line);
            TextView expandView = (TextView) titleView.findViewById(IdRes.expand_tv);
            expandView.setContentDescription("分價量表展開收合");
            sizeTitleButton(lineView);
            sizeTitleButton(expandView);
            expandView.setTag(Integer.valueOf(containerId));
            setExpandText(expandView, this.volumeOpen);
            // Toggles the flag, saves it, resizes the container named by the button's tag and
            // attaches or removes the child. It arms volumeReloadPending only when opening, so
            // only an opened section reloads, then tells the parent with request 1003.
            expandView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StockDetailFragment.this.volumeOpen = !StockDetailFragment.this.volumeOpen;
                    int index = (Integer) view.getTag();
                    PreferenceStore preferences = new PreferenceStore(StockDetailFragment.this.activity);
                    preferences.load();
                    preferences.putBoolean("Volume_open", StockDetailFragment.this.volumeOpen);
                    StockDetailFragment.this.resizeSection(section, index);
                    StockDetailFragment.this.volumeReloadPending = StockDetailFragment.this.volumeOpen;
                    StockDetailFragment.this.setExpandText((TextView) view, StockDetailFragment.this.volumeOpen);
                    StockDetailFragment.this.getParentFragment().onActivityResult(1003, 0, null);
                }
            });
            TextView noteView = (TextView) titleView.findViewById(IdRes.text2);
            noteView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(this.activity, 10));
            noteView.setText("(取現價近100筆資料)");
            TextView goView = (TextView) titleView.findViewById(IdRes.go);
            sizeTitleButton(goView);
            goView.setText("前往》");
            goView.setSingleLine(true);
            // The go button is active only when function 100030 is available for the item.
            // Otherwise it gets a dimmer colour and no listener.
            if (FunctionUtil.hasFunction(this.activity, this.stkItem, "100030")) {
                goView.setTextColor(-6050126);
                goView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tells the parent with 102 and saves the current scroll offset for the
                        // return trip. It then asks the grandparent with request 106 to open
                        // function 100030, passed as SelectCode.
                        StockDetailFragment.this.getParentFragment().onActivityResult(102, 0, null);
                        AppState.store.putInt(ArgumentKeys.Keys.DETAIL_SCROLL_Y, StockDetailFragment.this.scrollView.lastScrollY);
                        Intent intent = new Intent();
                        intent.putExtra("SelectCode", "100030");
                        StockDetailFragment.this.getParentFragment().getParentFragment().onActivityResult(106, 0, intent);
                    }
                });
            } else {
                goView.setTextColor(-12433591);
            }
        } else if (section.equals("StockInfoMenu")) {
            // Uses the same inflated layout and toggle steps as the deal-volume title, with the
            // Stockinfo_open preference and stockInfoReloadPending instead. It sets no note text.
            View titleView = LayoutInflater.from(this.activity).inflate(LayoutRes.item_stock_detail_deal_volume_title, layout, true);
            this.stockInfoTitleView = (TextView) titleView.findViewById(IdRes.text);
            this.stockInfoTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(this.activity, this.titleTextSizeDp));
            this.stockInfoTitleView.setText(title);
            this.stockInfoTitleView.setTag(Integer.valueOf(containerId));
            View lineView = titleView.findViewById(IdRes.line);
            TextView expandView = (TextView) titleView.findViewById(IdRes.expand_tv);
            expandView.setContentDescription("盤後資訊展開收合");
            sizeTitleButton(lineView);
            sizeTitleButton(expandView);
            expandView.setTag(Integer.valueOf(containerId));
            setExpandText(expandView, this.stockInfoOpen);
            expandView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StockDetailFragment.this.stockInfoOpen = !StockDetailFragment.this.stockInfoOpen;
                    int index = (Integer) view.getTag();
                    PreferenceStore preferences = new PreferenceStore(StockDetailFragment.this.activity);
                    preferences.load();
                    preferences.putBoolean("Stockinfo_open", StockDetailFragment.this.stockInfoOpen);
                    StockDetailFragment.this.resizeSection(section, index);
                    StockDetailFragment.this.stockInfoReloadPending = StockDetailFragment.this.stockInfoOpen;
                    StockDetailFragment.this.setExpandText((TextView) view, StockDetailFragment.this.stockInfoOpen);
                    StockDetailFragment.this.getParentFragment().onActivityResult(1003, 0, null);
                }
            });
            TextView goView = (TextView) titleView.findViewById(IdRes.go);
            sizeTitleButton(goView);
            goView.setSingleLine(true);
            goView.setText("前往》");
            // The go button depends on function 100054, the same check that adds isSupport in
            // showSectionFragment.
            if (FunctionUtil.hasFunction(this.activity, this.stkItem, "100054")) {
                goView.setTextColor(-6050126);
                goView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Saves the scroll offset, refreshes the action bar and asks the host to
                        // run an EventManager function event, with a Config bundle carrying back,
                        // Stockinfo_Type 0 and isNewStockDetail.
                        StockDetailFragment.this.getParentFragment().onActivityResult(102, 0, null);
                        AppState.store.putInt(ArgumentKeys.Keys.DETAIL_SCROLL_Y, StockDetailFragment.this.scrollView.lastScrollY);
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("FunctionEvent", "NewStockDetail_StockInfoMenu");
                        bundle1.putString("FunctionType", "EventManager");
                        Bundle bundle2 = new Bundle();
                        bundle2.putBoolean("back", true);
                        bundle2.putInt("Stockinfo_Type", 0);
                        bundle2.putBoolean("isNewStockDetail", true);
                        bundle1.putBundle("Config", bundle2);
                        StockDetailFragment.this.getActionBar().refresh();
                        StockDetailFragment.this.host.doFunctionEvent(bundle1);
                    }
                });
            } else {
                goView.setTextColor(-12433591);
            }
        } else {
            // Sections without special headers, here DetailQuote, get a plain full-width title
            // row.
            TextView textView1 = new TextView(this.activity);
            textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(this.activity, this.titleTextSizeDp));
            textView1.setGravity(Gravity.CENTER_VERTICAL);
            textView1.setBackgroundColor(-13880779);
            textView1.setTextColor(-6050126);
            textView1.setText(title);
            layout.addView(textView1, new ViewGroup.LayoutParams(-1, this.rowHeight));
        }
    }

    /**
     * Text buttons get buttonTextSize, one eighth of ViewUtil's screen width, and the full
     * rowHeight. Other views, such as the divider line, get half the row height. The width uses
     * the screen width as reported rather than the swapped screenWidth field, so in landscape it
     * is an eighth of the longer side. Both paths make the view visible.
     */
    private void sizeTitleButton(View view) {
        if (view instanceof TextView) {
            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, this.buttonTextSize);
            view.getLayoutParams().width = (int) ViewUtil.getScreenWidth(this.activity) / 8;
            view.getLayoutParams().height = this.rowHeight;
        } else {
            view.getLayoutParams().height = this.rowHeight / 2;
        }
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Makes the item current, replaces the first entry of stkItems with the same code, and passes
     * the item to each of the six containers that holds a child.
     */
    @Override
    public void onItemSelected2(STKItem sTKItem) {
        super.onItemSelected2(sTKItem);
        this.stkItem = sTKItem;
        try {
            for (int i = 0; i < this.stkItems.size(); i++) {
                if (sTKItem.code.equals(this.stkItems.get(i).code)) {
                    this.stkItems.set(i, sTKItem);
                    break;
                }
            }
        } catch (Exception exception) {}
        if (getChildFragmentManager().findFragmentById(IdRes.Func_1) != null)
            ((BaseFragment) getChildFragmentManager().findFragmentById(IdRes.Func_1)).onItemSelected2(sTKItem);
        if (getChildFragmentManager().findFragmentById(IdRes.Func_2) != null)
            ((BaseFragment) getChildFragmentManager().findFragmentById(IdRes.Func_2)).onItemSelected2(sTKItem);
        if (getChildFragmentManager().findFragmentById(IdRes.Func_3) != null)
            ((BaseFragment) getChildFragmentManager().findFragmentById(IdRes.Func_3)).onItemSelected2(sTKItem);
        if (getChildFragmentManager().findFragmentById(IdRes.Func_4) != null)
            ((BaseFragment) getChildFragmentManager().findFragmentById(IdRes.Func_4)).onItemSelected2(sTKItem);
        if (getChildFragmentManager().findFragmentById(IdRes.Func_5) != null)
            ((BaseFragment) getChildFragmentManager().findFragmentById(IdRes.Func_5)).onItemSelected2(sTKItem);
        if (getChildFragmentManager().findFragmentById(IdRes.Func_6) != null)
            ((BaseFragment) getChildFragmentManager().findFragmentById(IdRes.Func_6)).onItemSelected2(sTKItem);
    }

    /**
     * Sections are laid out once the activity exists. Message 3 is queued behind that, so the
     * saved scroll offset is restored only after this callback returns.
     */
    @Override
    public void onActivityCreated(Bundle paramBundle) {
        super.onActivityCreated(paramBundle);
        layoutSections();
        Message message = new Message();
        message.what = 3;
        this.handler.sendMessage(message);
        if (getActionBar() != null)
            getActionBar().refresh();
    }

    /**
     * Handles request codes from children and the parent. 100 switches stock by index, 101
     * scrolls, 102 resizes the sixth container, 1002 to 1006 work with the parent and the
     * expandable sections, and 1009 sets the diagram hint; other codes are ignored.
     */
    @Override
    public void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent) {
        super.onActivityResult(paramInt1, paramInt2, paramIntent);
        // paramInt2 is the new index and must lie within stkItems. The window status is read again
        // and the whole layout rebuilt for the new item.
        if (paramInt1 == 100) {
            this.stkIndex = paramInt2;
            this.stkItem = this.stkItems.get(paramInt2);
            requestWindowStatus();
            layoutSections();
        } else if (paramInt1 == 101) {
            this.scrollView.scrollTo(0, paramInt2);
        } else if (paramInt1 == 102) {
            // Acts only while the deal-volume section is open and always targets Func_6, where
            // DealVolume ends up when sectionOrder has six entries. -1 restores the default 31.7%
            // height, and any other value is used as a pixel height.
            if (this.volumeOpen)
                if (paramInt2 == -1) {
                    int height = (int) (this.screenHeight * 0.317F);
                    LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) this.funcView6.getLayoutParams();
                    layoutParams1.height = height;
                    this.funcView6.setLayoutParams(layoutParams1);
                } else {
                    LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) this.funcView6.getLayoutParams();
                    layoutParams1.height = paramInt2;
                    this.funcView6.setLayoutParams(layoutParams1);
                }
        } else if (paramInt1 == 1002) {
            // The parent gets 102 and then 103, with the scroll offset saved in between, the same
            // saving the go buttons do.
            getParentFragment().onActivityResult(102, 0, null);
            AppState.store.putInt(ArgumentKeys.Keys.DETAIL_SCROLL_Y, this.scrollView.lastScrollY);
            getParentFragment().onActivityResult(103, 0, null);
        } else if (paramInt1 == 1003) {
            // The intent's container_id names an expandable section's container; a missing extra
            // gives 0, which finds no child. Each pending flag is used up here, so a child reloads
            // once per opening.
            BaseFragment child = (BaseFragment) getChildFragmentManager().findFragmentById(paramIntent.getIntExtra("container_id", 0));
            if (this.stockInfoOpen && child != null && this.stockInfoReloadPending) {
                this.stockInfoReloadPending = false;
                child.onItemSelected2(this.stkItem);
            }
            if (this.volumeOpen && child != null && this.volumeReloadPending) {
                this.volumeReloadPending = false;
                child.onItemSelected2(this.stkItem);
                child.onDataLoaded();
            }
        } else if (paramInt1 == 1004) {
            // Reads both open flags from preferences again, then updates the expand text and
            // resizes both expandable containers to match.
            PreferenceStore preferences = new PreferenceStore(this.activity);
            preferences.load();
            // Both defaults here are true, while onCreateView defaults the stock-info section to closed.
            // Both title views must already exist, so this assumes layoutSections has run at least
            // once.
            this.stockInfoOpen = preferences.getBoolean("Stockinfo_open", true);
            this.volumeOpen = preferences.getBoolean("Volume_open", true);
            setExpandText((TextView) ((View) this.stockInfoTitleView.getParent()).findViewById(IdRes.expand_tv), this.stockInfoOpen);
            resizeSection("StockInfoMenu", (Integer) this.stockInfoTitleView.getTag());
            setExpandText((TextView) ((View) this.dealVolumeTitleView.getParent()).findViewById(IdRes.expand_tv), this.volumeOpen);
            resizeSection("DealVolume", (Integer) this.dealVolumeTitleView.getTag());
        } else if (paramInt1 == 1005) {
            // The stock-info child is found by its class-name tag rather than a container id,
            // because its position depends on sectionOrder.
            Fragment stockInfoMenuFragment = (BaseFragment) getChildFragmentManager().findFragmentByTag(StockInfoMenuFragment3.class.getName());
            if (stockInfoMenuFragment != null)
                stockInfoMenuFragment.onActivityResult(1005, 0, null);
        } else if (paramInt1 == 1006) {
            getParentFragment().onActivityResult(1006, 0, null);
        } else if (paramInt1 == 1009) {
            this.diagramIndex = paramIntent.getIntExtra("index", 0);
            // Chooses between two hint texts from the message properties based on the index the
            // diagram reported.
            if (this.diagramIndex < 2) {
                this.diagramHintView.setText(PropertyLoader.getMessageProperties(this.activity).getProperty("STOCK_DETAIL_RT_DIAGRAM_HINT"));
            } else {
                this.diagramHintView.setText(PropertyLoader.getMessageProperties(this.activity).getProperty("STOCK_DETAIL_RT_DIAGRAM_HINT_1"));
            }
        }
    }

    @Override
    public void onAttach(Activity paramActivity) {
        super.onAttach(paramActivity);
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
    }

    /**
     * Reads the shared status, the current stock bundle and preferences, builds sectionOrder,
     * inflates the layout and computes every size. No section is placed here; onActivityCreated
     * does that through layoutSections.
     */
    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        this.pendingListener = true;
        super.onCreateView(paramLayoutInflater, paramViewGroup, paramBundle);
        this.windowStatus = AppState.store.getInt(ArgumentKeys.Keys.RT_WINDOW_STATUS);
        this.buttonTextSize = (int) ViewUtil.dpToPx(this.activity, this.buttonTextSizeDp);
        Bundle bundle = FunctionUtil.getStockBundle();
        try {
            // A failure while reading the bundle is printed and leaves the stock fields as they
            // were, null on first creation.
            this.stkItem = (STKItem) bundle.getParcelable(ArgumentKeys.Keys.STK_ITEM);
            this.stkItems = bundle.getParcelableArrayList(ArgumentKeys.Keys.STK_ITEM_LIST);
            this.stkIndex = bundle.getInt(ArgumentKeys.Keys.STK_INDEX);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // These observers are removed in onDestroyView.
        AppState.observers.registerObserver(this, EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE);
        AppState.observers.registerObserver(this, EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL);
        this.sectionOrder = new ArrayList<String>();
        PreferenceStore preferences = new PreferenceStore(this.activity);
        preferences.load();
        this.detailOrder = preferences.getString("StockDetailOrder", "");
        this.stockInfoOpen = preferences.getBoolean("Stockinfo_open", false);
        this.volumeOpen = preferences.getBoolean("Volume_open", true);
        // An empty preference gives the six default sections. A stored order is split on commas,
        // StockInfoMenu is added if absent, and DealVolume is always added at the end;
        // "RTDiagram,BestFive" becomes RTDiagram, BestFive, StockInfoMenu, DealVolume.
        if (this.detailOrder.equals("")) {
            Collections.addAll(this.sectionOrder, this.defaultOrder);
        } else {
            Collections.addAll(this.sectionOrder, this.detailOrder.split(","));
            if (!this.sectionOrder.contains("StockInfoMenu"))
                this.sectionOrder.add("StockInfoMenu");
            this.sectionOrder.add("DealVolume");
        }
        this.rootView = paramLayoutInflater.inflate(LayoutRes.fragment_new_stock_detail, paramViewGroup, false);
        this.rootView.setBackgroundColor(-16777216);
        LinearLayout linearLayout = (LinearLayout) this.rootView.findViewById(IdRes.StockDetailContent);
        this.scrollView = (StockDetailScrollView) this.rootView.findViewById(IdRes.StockDetailScrollView);
        // Style 0 is SCROLLBARS_INSIDE_OVERLAY.
        this.scrollView.setScrollBarStyle(0);
        this.scrollView.setScrollViewListener(this.scrollListener);
        // Seeded from the saved offset, so the scroll listener's first call compares against it,
        // and message 3 can restore the same value later.
        this.scrollView.lastScrollY = AppState.store.getInt(ArgumentKeys.Keys.DETAIL_SCROLL_Y, 0);
        this.screenWidth = (int) ViewUtil.getScreenWidth(this.activity);
        this.screenHeight = (int) ViewUtil.getScreenHeight(this.activity);
        // keep the shorter side as width
        if (this.screenWidth > this.screenHeight) {
            int i = this.screenHeight;
            this.screenHeight = this.screenWidth;
            this.screenWidth = i;
        }
        this.rowHeight = (int) (this.screenHeight * 0.042F);
        this.extraHeight = (int) (this.screenHeight * 0.05F);
        // The zoomed diagram is one and a half normal heights plus extraHeight: with 1920 pixels,
        // 652 + (int)(326.4 + 96) = 1074.
        this.zoomedDiagramHeight = (int) (this.screenHeight * 0.34F) + (int) (this.screenHeight * 0.34F / 2.0F + this.extraHeight);
        this.shrinkDrawable = this.activity.getResources().getDrawable(DrawableRes.b_btn_shrink2_small_p);
        this.enlargeDrawable = this.activity.getResources().getDrawable(DrawableRes.b_btn_enlarge2_small_n);
        ViewUtil.dpToPx(this.activity, 15);
        return this.rootView;
    }

    /**
     * After this, observer notifications stop arriving, and the handler's viewDestroyed check
     * drops any messages still queued once that flag is set.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppState.observers.removeObserver(this, EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE);
        AppState.observers.removeObserver(this, EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL);
    }

    /**
     * Posts six case-10 messages, one for each position 1 to 6, with zero delay. They run in that
     * order on the handler's thread after the current work, and only if the view still exists by
     * then.
     */
    @Override
    public void onPairSelected(STKItem stkSelected, STKItem m_update) {
        Bundle bundle1 = new Bundle();
        bundle1.putParcelable("stk", stkSelected);
        bundle1.putParcelable("update", m_update);
        bundle1.putInt("Func", 1);
        Message message = new Message();
        message.what = 10;
        message.obj = bundle1;
        this.handler.sendMessageDelayed(message, 0L);
        bundle1 = new Bundle();
        bundle1.putParcelable("stk", stkSelected);
        bundle1.putParcelable("update", m_update);
        bundle1.putInt("Func", 2);
        message = new Message();
        message.what = 10;
        message.obj = bundle1;
        this.handler.sendMessageDelayed(message, 0L);
        bundle1 = new Bundle();
        bundle1.putParcelable("stk", stkSelected);
        bundle1.putParcelable("update", m_update);
        bundle1.putInt("Func", 3);
        message = new Message();
        message.what = 10;
        message.obj = bundle1;
        this.handler.sendMessageDelayed(message, 0L);
        bundle1 = new Bundle();
        bundle1.putParcelable("stk", stkSelected);
        bundle1.putParcelable("update", m_update);
        bundle1.putInt("Func", 4);
        message = new Message();
        message.what = 10;
        message.obj = bundle1;
        this.handler.sendMessageDelayed(message, 0L);
        bundle1 = new Bundle();
        bundle1.putParcelable("stk", stkSelected);
        bundle1.putParcelable("update", m_update);
        bundle1.putInt("Func", 5);
        message = new Message();
        message.what = 10;
        message.obj = bundle1;
        this.handler.sendMessageDelayed(message, 0L);
        Bundle bundle2 = new Bundle();
        bundle2.putParcelable("stk", stkSelected);
        bundle2.putParcelable("update", m_update);
        bundle2.putInt("Func", 6);
        message = new Message();
        message.what = 10;
        message.obj = bundle2;
        this.handler.sendMessageDelayed(message, 0L);
    }

    /**
     * Passes the visibility hint to every child once the view exists. Exceptions while walking the
     * child list are printed, not thrown.
     */
    @Override
    public void setUserVisibleHint(boolean paramBoolean) {
        super.setUserVisibleHint(paramBoolean);
        if (this.viewCreated) {
            try {
                int size = getChildFragmentManager().getFragments().size();
                for (int i = 0; i < size; i++) {
                    Fragment fragment = (Fragment) getChildFragmentManager().getFragments().get(i);
                    if (fragment != null)
                        fragment.setUserVisibleHint(paramBoolean);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Refreshes all titles, runs the full layout again for the current item, then queues message 9
     * so each child gets onDataLoaded after this call returns.
     */
    @Override
    public void onDataLoaded() {
        refreshTitles();
        layoutSections();
        this.handler.sendEmptyMessage(9);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Code 105 goes two levels up only when the build number is 0 and getUserVisibleHint() is true.
        if (GlobalConfig.buildNumber == 0 && getUserVisibleHint())
            getParentFragment().getParentFragment().onActivityResult(105, 0, null);
    }

    @Override
    public void onSaveInstanceState(Bundle paramBundle) {
        super.onSaveInstanceState(paramBundle);
    }

    /**
     * Paging changes apply only when the notification carries a FRAME value. A window change flips
     * windowStatus between 2 and 0, stores it in AppState.store and in the
     * NewStockDetail_RTDigram_Zoom preference, and queues message 1 to resize. Any other status
     * value is stored unchanged, with an empty bundle.
     */
    @Override
    public void onObserverNotify(EnumSet.ObserverType obType, Bundle inData, Bundle outData) {
        if (obType == EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL) {
            if (inData.getString("FRAME") == null)
                return;
            Message message = new Message();
            message.what = 2;
            message.obj = inData;
            this.handler.sendMessage(message);
        } else if (obType == EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE) {
            Bundle bundle = new Bundle();
            if (this.windowStatus == 2) {
                bundle.putInt("BEFORE_STATUS", this.windowStatus);
                this.windowStatus = 0;
                bundle.putInt("AFTER_STATUS", 0);
            } else if (this.windowStatus == 0) {
                bundle.putInt("BEFORE_STATUS", this.windowStatus);
                this.windowStatus = 2;
                bundle.putInt("AFTER_STATUS", 2);
            }
            AppState.store.putInt(ArgumentKeys.Keys.RT_WINDOW_STATUS, this.windowStatus);
            PreferenceStore preferences = new PreferenceStore(this.activity);
            preferences.load();
            preferences.putInt("NewStockDetail_RTDigram_Zoom", this.windowStatus);
            Message message = new Message();
            message.what = 1;
            message.obj = bundle;
            this.handler.sendMessage(message);
        }
    }
}
