/*
 * Shows one stock item's odd-lot trading data under four tabs, each tab hosting its own child
 * fragment in a child container. In composite mode the item, the item list and the list position
 * come from FunctionUtil's shared bundle; otherwise the item comes from the arguments or from
 * saved state. The chosen tab is saved in a PreferenceStore and read back as the starting tab on
 * the next creation. A popup list of the shared items lets the user switch stocks: it writes the
 * new item into the shared bundle, and a handler message then refreshes the header and reports the
 * new position to the parent fragment. Bit 14 of the item's supportFlags decides whether a
 * not-supported panel covers the view, and bits 1 and 2 of statusFlags choose a status label.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.function.classical.StockColorUtil;
import com.drateto.function.object.AppState;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.function.object.StockItemListener;
import com.drateto.function.util.ActivityNavigator;
import com.drateto.function.util.FunctionUtil;
import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SettingKeys;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;

/**
 * As a StockItemListener it takes item and pair selections and passes them on to whichever child
 * fragment is showing, but only while the item supports odd-lot data.
 */
public class OddLotFragment extends BaseFragment implements StockItemListener {
    private View rootView;

    private TextView stockNameView;
    private TextView oddLotStatusView;
    private ScrollView scrollView;

    private ImageView menuButton;
    /**
     * Set from the bit-14 support test in onItemSelected2 and onDataLoaded. While true,
     * onPairSelected does nothing and onDataLoaded stops before the child is reloaded.
     */
    protected boolean notSupported = false;
    private ListPopupWindow stockPopup;
    /**
     * Created at most once per instance, in onCreateView, so it survives when the view is rebuilt.
     * Its rows read the outer stkItems field directly.
     */
    protected StockPopupAdapter stockAdapter;
    /**
     * Filled only in composite mode, from the shared bundle. When it is null the popup shows zero
     * rows.
     */
    private ArrayList<STKItem> stkItems;

    /**
     * The item shown in the header. Each new child fragment gets it under the "stkItem" argument
     * key.
     */
    private STKItem currentItem;
    /**
     * Starts at 0 and is passed to children as "STATUS". Message 3 reloads it from
     * AppState.statusStore.
     */
    private int status;
    /**
     * Position of currentItem in stkItems. It picks the yellow row in the popup and is the result
     * code sent with request 104.
     */
    private int selectedIndex;
    private PreferenceStore settings;

    private RelativeLayout notSupportLayout;

    /**
     * The child shown in IdRes.fragment. A tab click replaces it only when the new tab needs a
     * different class.
     */
    private BaseFragment currentFragment;
    private LinearLayout fragmentFrame;

    /**
     * Positions 0 to 3 map, in this order, to the four child fragment classes built in the tab
     * listener and in onCreateView.
     */
    private String[] tabTitles = new String[] {"五檔","明細","走勢","分價"};
    /**
     * Saved under SettingKeys.ODD_LOT_TAB and used as an index into tabViews, so it must stay
     * within 0 to 3.
     */
    private int selectedTab = 0;
    private TextView[] tabViews;
    private LinearLayout tabLayout;

    private View stockInfoView;
    private int tabTextSize;
    private int tabPadding;
    /**
     * Flipped by the menu button and cleared by the popup's dismiss listener. Clearing it there
     * means the next tap opens the popup again even when it was closed by an outside touch or a
     * row pick.
     */
    private boolean menuExpanded = false;

    /**
     * Handler(Callback) binds to the Looper of the thread that creates the fragment, so both
     * messages run there after the code that posted them has returned.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 3: {

                    // For a status of 0, 1 or 2 the value is reloaded from AppState.statusStore.
                    // Any other value is left as it is.
                    if (status == 0 || status == 1) {
                        status = AppState.statusStore.getInt(ArgumentKeys.bundleKeys.STATUS);
                    } else if (status == 2) {
                        status = AppState.statusStore.getInt(ArgumentKeys.bundleKeys.STATUS);
                    } else if (status == 1) {
                        status = AppState.statusStore.getInt(ArgumentKeys.bundleKeys.STATUS);
                    }

                    break;
                }
                // Posted by the popup after a new index is picked, once currentItem and the shared
                // bundle already hold the new item.
                case 4:
                    updateStockName();
                    // The parent is null when this fragment is not nested. In that case only the
                    // header name is refreshed.
                    final Fragment fragment = getParentFragment();
                    if (fragment == null) {
                        break;
                    }
                    // Request 104 carries the new list position as its result code. For example,
                    // picking the third row sends resultCode 2.
                    fragment.onActivityResult(104, selectedIndex, null);

                    break;

                default:
                    return false;
            }
            return true;
        }
    });

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (composite && GlobalConfig.buildNumber != 0) {
            getUserVisibleHint();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1031: {

                break;
            }
            case 105: {
                if (currentFragment != null) {
                    currentFragment.onItemSelected2(currentItem);
                    currentFragment.onDataLoaded();
                }

                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only currentItem is read outside the try. If reading the list or the index throws, the
        // trace is printed, stkItems stays null and selectedIndex stays 0.
        if (composite) {
            final Bundle bundle = FunctionUtil.getSharedBundle();
            currentItem = bundle.getParcelable(ArgumentKeys.bundleKeys.STK_ITEM);

            try {
                stkItems = FunctionUtil.getSharedBundle().getParcelableArrayList(ArgumentKeys.bundleKeys.ITEM_LIST);
                selectedIndex = FunctionUtil.getSharedBundle().getInt(ArgumentKeys.bundleKeys.ITEM_INDEX);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The saved state wins over the arguments whenever the fragment is being restored.
            currentItem = savedInstanceState == null ?
                    config.getParcelable("stkItem") : savedInstanceState.getParcelable("stkItem");
        }

        // The store is opened once here and kept for the whole life of the fragment. The tab
        // listener and the hint guide both write through it later.
        settings = new PreferenceStore(activity);
        settings.open();
        // With nothing saved, the first tab opens.
        selectedTab = settings.getInt(SettingKeys.ODD_LOT_TAB, 0);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.odd_lot_layout, container, false);
        notSupportLayout = (RelativeLayout) rootView.findViewWithTag("ViewNotSupport");
        ((TextView) notSupportLayout.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getPixelSize(activity, 16));

        oddLotStatusView = (TextView) rootView.findViewById(IdRes.odd_lot_status);
        // The status strip gets a fixed height of 16 size units, with 10-unit centred text.
        oddLotStatusView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtil.getPixelSizeInt(activity, 16)));
        oddLotStatusView.setGravity(Gravity.CENTER);
        oddLotStatusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getPixelSizeInt(activity, 10));


        // Only when buildNumber is 0 is the stock header built, with its name, menu button and
        // popup. Otherwise stockNameView, menuButton and stockPopup stay null, so updateStockName
        // returns early and onDataLoaded skips it.
        if (GlobalConfig.buildNumber == 0) {
            stockInfoView = (View) rootView.findViewById(IdRes.view_stock_info);
            stockInfoView.setVisibility(View.VISIBLE);
            stockInfoView.getLayoutParams().height = ViewUtil.getPixelSizeInt(activity, 28);
            stockNameView = (TextView) stockInfoView.findViewWithTag("TextStockID");
            stockNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getPixelSize(activity, 16));
            menuButton = (ImageView) rootView.findViewById(IdRes.stock_detail_name_code_menu);
            menuButton.setContentDescription("詳細商品列表按鈕");

            if (stockAdapter == null) {
                stockAdapter = new StockPopupAdapter();
                stockAdapter.setItems(stkItems);
            }

            // A modal popup takes outside touches to dismiss itself, and that triggers the dismiss
            // listener below.
            stockPopup = new ListPopupWindow(activity);
            stockPopup.setAdapter(stockAdapter);
            stockPopup.setModal(true);

            stockPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping the row that is already selected returns at once and leaves the
                    // popup open.
                    if (selectedIndex == position) {
                        return;
                    }

                    stockPopup.dismiss();
                    selectedIndex = position;
                    // stkItems must be non-null here. A click can only come from a row, and rows
                    // exist only when getCount saw a list.
                    currentItem = stkItems.get(selectedIndex);

                    // The shared bundle is updated so that onCreate reads the same item and index when
                    // the fragment is set up again in composite mode.
                    final Bundle bundle = FunctionUtil.getSharedBundle();
                    bundle.putInt(ArgumentKeys.bundleKeys.ITEM_INDEX, selectedIndex);

                    final STKItem stkItem = stkItems.get(selectedIndex);
                    bundle.putParcelable(ArgumentKeys.bundleKeys.STK_ITEM, stkItem);
                    // Message 4 runs after this click handler returns, so the header and parent
                    // see currentItem and selectedIndex already updated.
                    handler.sendEmptyMessage(4);
                }
            });

            // A mostly opaque dark grey background for the popup list.
            ColorDrawable drawable = new ColorDrawable(0xF0505050);
            stockPopup.setBackgroundDrawable(drawable);

            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuExpanded = !menuExpanded;

                    if (menuExpanded) {
                        stockNameView.setTextColor(0xFF0C8BCF);
                        menuButton.setImageResource(DrawableRes.btn_tbar_itemlist_pressed);

                        stockAdapter.notifyDataSetChanged();

                        if (stockPopup != null) {
                            // The popup sits in the right third of the screen. On a
                            // 1080-pixel-wide screen that is an offset of 720 and a width of 360.
                            stockPopup.setHorizontalOffset((int) (ViewUtil.getScreenWidth(activity) * 2f / 3f));
                            stockPopup.setWidth((int) (ViewUtil.getScreenWidth(activity) / 3f));
                            stockPopup.setAnchorView(rootView.findViewById(IdRes.stock_detail_name_code_menu));
                            stockPopup.show();
                            // ListPopupWindow creates its list view only in show(), so the
                            // selection and the divider styling are applied after that call.
                            stockPopup.getListView().setSelection(selectedIndex);
                            stockPopup.getListView().setDivider(new ColorDrawable(Color.BLACK));
                            stockPopup.getListView().setDividerHeight((int) ViewUtil.getPixelSize(activity, 1));
                            stockPopup.getListView().setCacheColorHint(0x00000000);
                            stockPopup.getListView().setPadding((int) ViewUtil.getPixelSize(activity, 5), 0, (int) ViewUtil.getPixelSize(activity, 5), 0);
                        }

                    } else {
                        // Closing by tapping the button again restores white text. updateStockName
                        // then resets the colour to the stock's own colour.
                        stockNameView.setTextColor(0xFFFFFFFF);
                        updateStockName();
                        menuButton.setImageResource(DrawableRes.btn_tbar_itemlist_normal);
                        stockPopup.dismiss();
                    }
                }
            });

            // This runs for every dismissal, including the one after a row pick, so the button
            // icon and the header always return to their normal look.
            stockPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    menuExpanded = false;

                    updateStockName();
                    menuButton.setImageResource(DrawableRes.btn_tbar_itemlist_normal);
                }
            });

            // Fills the header from the item read in onCreate before any data arrives.
            updateStockName();

        }

        tabTextSize = (int) ViewUtil.getPixelSize(activity, 14);
        tabPadding = (int) ViewUtil.getPixelSize(activity, 5);


        tabLayout = (LinearLayout) rootView.findViewById(IdRes.tabs);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);


        // The tab bar is 32 size units tall, and that same amount is later taken off MEDIUM_HEIGHT
        // for the child area.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtil.getPixelSizeInt(activity, 32));
        tabLayout.setLayoutParams(params);
        tabLayout.setPadding(tabPadding, tabPadding, tabPadding, tabPadding);


        tabViews = new TextView[tabTitles.length];
        for (int i = 0; i < tabTitles.length; i++) {
            tabViews[i] = new TextView(activity);
            // Zero width with weight 1 gives the four tabs equal widths, and the info icon keeps
            // its fixed 18-unit size.
            tabViews[i].setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            tabViews[i].setGravity(Gravity.CENTER);
            // The index stored as the tag is how the shared click logic finds out which tab was
            // pressed.
            tabViews[i].setTag(i);

            tabViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
            tabViews[i].setText(tabTitles[i]);
            tabViews[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View argView) {
                    // Every tab is reset to the unselected background and grey text before the
                    // pressed one is highlighted.
                    for (int j=0; j<tabViews.length; j++) {
                        if (j == 0) {
                            // aka first
                            tabViews[j].setBackgroundResource(DrawableRes.shp_odd_lot_title_middle);
                        } else if (j == tabTitles.length - 1) {
                            // aka last
                            tabViews[j].setBackgroundResource(DrawableRes.shp_odd_lot_title_middle);

                        } else {
                            // aka middle
                            tabViews[j].setBackgroundResource(DrawableRes.shp_odd_lot_title_middle);

                        }
                        tabViews[j].setTextColor(0xFF777E81);
                    }


                    final int idx = (int) argView.getTag();
                    selectedTab = idx;

                    // The choice is saved, and onCreate reads it back as the starting tab next time.
                    settings.putInt(SettingKeys.ODD_LOT_TAB, selectedTab);

                    if (selectedTab == 0) {
                        // aka first
                        tabViews[selectedTab].setBackgroundResource(DrawableRes.shp_odd_lot_title_middle_select);

                    } else if (selectedTab == tabTitles.length - 1) {
                        // aka last
                        tabViews[selectedTab].setBackgroundResource(DrawableRes.shp_odd_lot_title_middle_select);

                    } else {
                        // aka middle
                        tabViews[selectedTab].setBackgroundResource(DrawableRes.shp_odd_lot_title_middle_select);

                    }
                    tabViews[selectedTab].setTextColor(0xFFF2F2F2);

                    // When the child already has the class this tab needs, it is only reloaded and
                    // no transaction is made.
                    if (idx == 0) {    // aka [五檔]

                        if (currentFragment != null && currentFragment instanceof BestFiveOddLotFragment) {
                            ((BestFiveOddLotFragment)currentFragment).onDataLoaded();
                            return;
                        }

                        currentFragment = new BestFiveOddLotFragment();
                        ((BestFiveOddLotFragment)currentFragment).setFunctionCode("OddLotBestFiveFrame");
                    } else if (idx == 1) {    // aka [明細]

                        if (currentFragment != null && currentFragment instanceof TransactionDetailFragment2) {
                            ((TransactionDetailFragment2)currentFragment).onDataLoaded();
                            return;
                        }

                        currentFragment = new TransactionDetailFragment2();

                    } else if (idx == 2) {    // aka [走勢]

                        if (currentFragment != null && currentFragment instanceof DetailQuoteFrame) {
                            ((DetailQuoteFrame)currentFragment).onDataLoaded();
                            return;
                        }

                        currentFragment = new DetailQuoteFrame();

                    } else if (idx == 3) {    // aka [分價]

                        if (currentFragment != null && currentFragment instanceof DealVolumeFragment3) {
                            ((DealVolumeFragment3)currentFragment).onDataLoaded();
                            return;
                        }

                        currentFragment = new DealVolumeFragment3();

                    }

                    // currentFragment is non-null at this point, because idx is always 0 to 3 and
                    // each branch either returns or assigns it.
                    if (currentFragment != null) {
                        int mediumHeight = AppState.statusStore.getInt(ArgumentKeys.bundleKeys.MEDIUM_HEIGHT);
                        if (mediumHeight != 0) {
                            // A stored height of 0 stays 0, which means no fixed height. Otherwise
                            // the child gets the stored height minus the tab bar's 32-unit height
                            // in pixels.
                            mediumHeight -= ViewUtil.getPixelSizeInt(activity, 32);
                        }
                        final Bundle bundle = new Bundle();
                        bundle.putBoolean("Composite", true);
                        bundle.putBoolean("CompositeChild", true);
                        bundle.putInt("STATUS", status);
                        bundle.putParcelable("stkItem", currentItem);
                        bundle.putInt("MEDIUM_HEIGHT", mediumHeight);
                        bundle.putBoolean("IsOddLotView", true);
                        bundle.putBoolean("Medium", config.getBoolean("Medium"));
                        bundle.putString("FRAME", config.getString("FRAME"));
                        currentFragment.setArguments(bundle);

                        final FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                        // replace removes the old child from the container before the new one,
                        // tagged with its class name, is added.
                        fragmentTransaction.replace(IdRes.fragment, currentFragment,
                                currentFragment.getClass().getName());
                        // commitAllowingStateLoss does not throw when the state has already been
                        // saved, but this change may then be lost on restore.
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                }
            });

            tabLayout.addView(tabViews[i]);
        }

        // info icon
        ImageView imageView = new ImageView(activity);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewUtil.getPixelSizeInt(activity, 18), ViewUtil.getPixelSizeInt(activity, 18));
        ll.setMargins(tabPadding, tabPadding, 0, tabPadding);
        imageView.setLayoutParams(ll);
        imageView.setImageResource(DrawableRes.bk_icon_info_20_n);
        // Opens an image guide of three slides with the given title.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] slideHint = new int[] {
                        DrawableRes.odd_trade_rule_hint_1_small,
                        DrawableRes.odd_trade_rule_hint_2_small,
                        DrawableRes.odd_trade_rule_hint_3_small
                };

                ActivityNavigator.showImageGuide(activity, slideHint, "盤中零股交易制度");
            }
        });

        tabLayout.addView(imageView);


        // The first highlight here matches what the tab click listener does, with selectedTab read
        // from settings.
        for (int i=0; i<tabViews.length; i++) {
            if (i == 0) {
                // aka first
                tabViews[i].setBackgroundResource(DrawableRes.shp_odd_lot_title_middle);
            } else if (i == tabTitles.length - 1) {
                // aka last
                tabViews[i].setBackgroundResource(DrawableRes.shp_odd_lot_title_middle);

            } else {
                // aka middle
                tabViews[i].setBackgroundResource(DrawableRes.shp_odd_lot_title_middle);

            }
            tabViews[i].setTextColor(0xFF777E81);

        }

        if (selectedTab == 0) {
            // aka first
            tabViews[selectedTab].setBackgroundResource(DrawableRes.shp_odd_lot_title_middle_select);

        } else if (selectedTab == tabTitles.length - 1) {
            // aka last
            tabViews[selectedTab].setBackgroundResource(DrawableRes.shp_odd_lot_title_middle_select);

        } else {
            // aka middle
            tabViews[selectedTab].setBackgroundResource(DrawableRes.shp_odd_lot_title_middle_select);

        }
        tabViews[selectedTab].setTextColor(0xFFF2F2F2);
        tabViews[selectedTab].setTextColor(0xFFF2F2F2);

        int mediumHeight = AppState.statusStore.getInt(ArgumentKeys.bundleKeys.MEDIUM_HEIGHT);
        if (mediumHeight != 0) {
            mediumHeight -= ViewUtil.getPixelSizeInt(activity, 32);
        }

        scrollView = (ScrollView) rootView.findViewById(IdRes.scroll_view);
        fragmentFrame = (LinearLayout) rootView.findViewById(IdRes.fragment_frame);

        // When no height is stored, the scroll view and frame keep the heights from the layout
        // file.
        if (mediumHeight != 0) {
            scrollView.getLayoutParams().height = mediumHeight;
            fragmentFrame.getLayoutParams().height = mediumHeight;
        }

        // A new child is built only when this lookup returns null. selectedTab comes from settings
        // and must be 0 to 3, otherwise currentFragment stays null and setArguments throws.
        // tabViews[selectedTab] above relies on the same range.
        currentFragment = (BaseFragment)getChildFragmentManager().findFragmentById(IdRes.fragment);
        if (currentFragment == null) {

            if (selectedTab == 0) {
                currentFragment = new BestFiveOddLotFragment();
                ((BestFiveOddLotFragment)currentFragment).setFunctionCode("OddLotBestFiveFrame");

            } else if (selectedTab == 1) {
                currentFragment = new TransactionDetailFragment2();

            } else if (selectedTab == 2) {
                currentFragment = new DetailQuoteFrame();

            } else if (selectedTab == 3) {
                currentFragment = new DealVolumeFragment3();
            }

            final Bundle bundle = new Bundle();
            bundle.putBoolean("Composite", true);
            bundle.putBoolean("CompositeChild", true);
            bundle.putInt("STATUS", status);
            bundle.putParcelable("stkItem", currentItem);
            bundle.putInt("MEDIUM_HEIGHT", mediumHeight);
            bundle.putBoolean("IsOddLotView", true);
            bundle.putBoolean("Medium", config.getBoolean("Medium"));
            bundle.putString("FRAME", config.getString("FRAME"));
            currentFragment.setArguments(bundle);

            final FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            // add is used because the container is known to be empty on this path.
            fragmentTransaction.add(IdRes.fragment, currentFragment, currentFragment.getClass().getName());
            fragmentTransaction.commitAllowingStateLoss();

        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        AppState.observerRegistry.addObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
    }

    @Override
    public void onItemSelected2(STKItem stkItem) {
        currentItem = stkItem;

        if (stkItem.supportFlags != null
                && (Long.valueOf(stkItem.supportFlags) & (long) Math.pow(2, 14)) > 0) {
            notSupported = false;
            notSupportLayout.setVisibility(View.GONE);

            // The child hears about the new item only when the item is supported. An unsupported
            // item leaves the child on the old one, under the panel.
            if (currentFragment != null) {
                currentFragment.onItemSelected2(currentItem);
            }

            updateStatusText();

        } else {
            notSupported = true;
            notSupportLayout.setVisibility(View.VISIBLE);
            updateStockName();
            updateStatusText();

            // A null itemType shows the ERROR_ITEM text. Any other value shows the
            // FUNCTION_NOT_SUPPORT_1 format; in both cases the text is filled with the OddLot
            // label.
            if (currentItem.itemType != null) {
                ((TextView)notSupportLayout.findViewWithTag("Text")).setText(
                        String.format(getTextProperties(activity).getProperty("FUNCTION_NOT_SUPPORT_1"),
                                getTextProperties(activity).getProperty("OddLot")));
            } else {
                ((TextView)notSupportLayout.findViewWithTag("Text")).setText(
                        String.format(getTextProperties(activity).getProperty("ERROR_ITEM") + "(%s)",
                                getTextProperties(activity).getProperty("OddLot")));
            }
        }
    }

    @Override
    public void onPairSelected(STKItem item, STKItem otherItem) {
        if (!notSupported) {
            currentItem = item;
            currentFragment.onPairSelected(item, otherItem);
            updateStatusText();
        }
    }

    @Override
    public void onDataLoaded() {
        super.onDataLoaded();

        // The hint guide appears only on tablets running API 17 or later, and only until its
        // dismiss click stores false under this key, so each install sees it once.
        if (settings.getBoolean(SettingKeys.FEATURE_HINT + "_20200918", true) && DeviceInfo.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1 && GlobalConfig.isTablet) {
            final View.OnClickListener onDismiss = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    settings.putBoolean(SettingKeys.FEATURE_HINT + "_20200918", false);
                }
            };

            // When retryCount equals this value only the first hint image is shown; otherwise both
            // are.
            if (GlobalConfig.retryCount == 100003) {
                ActivityNavigator.showHintGuide(activity, new int[] { DrawableRes.odd_hint_1 },
                        rootView, onDismiss, true);
            } else {
                ActivityNavigator.showHintGuide(activity, new int[] { DrawableRes.odd_hint_1, DrawableRes.odd_hint_2 },
                        rootView, onDismiss, true);
            }
        }

        // currentItem must be set before this runs. The same bit-14 test as in onItemSelected2
        // decides whether the not-supported panel covers the view.
        if (currentItem.supportFlags != null
                && (Long.valueOf(currentItem.supportFlags) & (long) Math.pow(2, 14)) > 0) {
            notSupported = false;
            notSupportLayout.setVisibility(View.GONE);
        } else {
            notSupported = true;
            notSupportLayout.setVisibility(View.VISIBLE);

            if (currentItem.itemType == null) {
                ((TextView)notSupportLayout.findViewWithTag("Text")).setText(
                        String.format(getTextProperties(activity).getProperty("ERROR_ITEM") + "(%s)",
                                getTextProperties(activity).getProperty("OddLot")));
            } else {
                ((TextView)notSupportLayout.findViewWithTag("Text")).setText(
                        String.format(getTextProperties(activity).getProperty("FUNCTION_NOT_SUPPORT_1"),
                                getTextProperties(activity).getProperty("OddLot")));
            }
        }

        // For an unsupported item the header, the status strip and the child are not refreshed.
        if (notSupported) {
            return;
        }

        if (GlobalConfig.buildNumber == 0) {
            updateStockName();
        }
        updateStatusText();

        if (currentFragment != null) {
            currentFragment.onDataLoaded();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        final Fragment fragment = getParentFragment();
        if (fragment != null) {
            // Request code 105 is the one this class's onActivityResult answers by resending
            // currentItem to the child and reloading it.
            fragment.onActivityResult(105, 0, null);
        }
    }

    @Override
    public void onObserverChanged(EnumSet.ObserverType type, Bundle configuration, Bundle data) {
        if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
            Message msg = new Message();
            msg.what = 3;
            handler.sendMessage(msg);
        }
    }

    /**
     * statusFlags is also a decimal string. Bit 1 (2) is checked before bit 2 (4), so "6", which
     * has both bits, shows the first label in green. With neither bit set, or a null item or
     * flags, the strip is hidden.
     */
    private void updateStatusText() {
        if (currentItem != null && currentItem.statusFlags != null) {
            if ((Long.valueOf(currentItem.statusFlags) & (long) Math.pow(2, 1)) > 0) {
                oddLotStatusView.setVisibility(View.VISIBLE);
                oddLotStatusView.setText("零股緩跌");
                oddLotStatusView.setTextColor(0xFF00B500);
            } else if ((Long.valueOf(currentItem.statusFlags) & (long) Math.pow(2, 2)) > 0) {
                oddLotStatusView.setVisibility(View.VISIBLE);
                oddLotStatusView.setText("零股緩漲");
                oddLotStatusView.setTextColor(0xFFAF0000);
            } else {
                oddLotStatusView.setVisibility(View.GONE);
            }
        } else {
            oddLotStatusView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing before the header exists or when no item is set.
     */
    private void updateStockName() {
        if (stockNameView == null || currentItem == null) {
            return;
        }

        // Index items show only their name. Other items show name(code), for example "X(1234)".
        // When the name or code is null the old text stays, but the colour is still updated.
        if (STKItem.isIndex(currentItem) || STKItem.isSectorIndex(currentItem) ||
                STKItem.isForeignIndex(currentItem)) {
            stockNameView.setText(currentItem.name);
        } else if (currentItem.name != null && currentItem.code != null) {
            stockNameView.setText(currentItem.name + "(" + currentItem.code + ")");
        }

        stockNameView.setTextColor(StockColorUtil.getStockColor(currentItem));
    }

    // Adapter for the stock list popup
    private class StockPopupAdapter extends BaseAdapter {

        public void setItems(final ArrayList<STKItem> stkItems) {

        }

        @Override
        public int getCount() {
            return stkItems == null ? 0 : stkItems.size();
        }

        @Override
        public Object getItem(int i) {
            return stkItems == null ? null : stkItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0. The click listener uses position, not id.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            final ViewHolder viewHolder;

            if (view == null) {
                viewHolder = new ViewHolder();
                view = activity.getLayoutInflater().inflate(
                        LayoutIds.list_stock_detail_popup, viewGroup, false);

                viewHolder.nameView = (DratetoTextView) view.findViewWithTag("TextName");
                viewHolder.nameView.setTextSize(ViewUtil.getPixelSize(activity, 16));
                viewHolder.nameView.setGravity(Gravity.CENTER);
                viewHolder.nameView.setStkItemKey("NAME");

                view.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, (int) ViewUtil.getPixelSize(activity, 48)));

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.nameView.setStkItemKey("NAME");
            // The row at selectedIndex is drawn yellow and all others white. Opening the menu
            // calls notifyDataSetChanged so a new selection shows.
            viewHolder.nameView.setTextColor(position == selectedIndex ? Color.YELLOW : Color.WHITE, true);


            // A null name, or a marketType of "11", "12" or "13", shows the code. Any exception,
            // such as a null item in the list, also falls back to the code.
            try {
                if (((STKItem) getItem(position)).name == null) {
                    viewHolder.nameView.setStkItemKey("CODE");
                } else if (((STKItem) getItem(position)).marketType != null && (((STKItem) getItem(position)).marketType.equals("11")
                        || ((STKItem) getItem(position)).marketType.equals("12")
                        || ((STKItem) getItem(position)).marketType.equals("13"))) {
                    viewHolder.nameView.setStkItemKey("CODE");
                } else {
                    viewHolder.nameView.setStkItemKey("NAME");
                }
            } catch (Exception e) {
                viewHolder.nameView.setStkItemKey("CODE");
            }


            // The item is bound after the key is chosen, so the view shows the right field of that
            // item.
            viewHolder.nameView.setSTKItem((STKItem) getItem(position));
            viewHolder.nameView.invalidate();

            return view;
        }

    }

    private class ViewHolder {

        protected DratetoTextView nameView;
    }
}
