/*
 * Shows an odd-lot quote header for one stock item above two child panes, a transaction detail
 * list and a best-five book, and keeps all three in step. Page callbacks such as item selection,
 * pair selection, refresh and clear store the item here, forward it to both children, resize the
 * best-five pane and post handler messages that redraw the header views. Window change and touch
 * notifications are registered only for composite build 2. They arrive through onNotify and become
 * handler messages that show or hide the detail pane. The children are added in onActivityCreated
 * into frames that onCreateView inflated, so the view must exist first.
 */
package com.drateto.function;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.drateto.function.object.AppState;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.function.object.StockItemListener;
import com.drateto.function.util.AppEventDispatcher;
import com.drateto.function.util.FunctionUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.PageCallback;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.TradeAction;
import com.drateto.variable.object.trade.TradeManager;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.UpDownImage;

import com.drateto.network.TelegramEvent;

public class BestFiveOddLotFragment extends BaseFragment implements StockItemListener {
    private View rootView;
    private PercentRelativeLayout oddInfoLayout;
    private LinearLayout titleLeftLayout, titleMiddleTopLayout, titleMiddleBottomLayout, titleRightTopLayout, titleRightBottomLayout;
    private TextView dealTitle, singleTitle, volumeTitle, mainDealTitle, spreadTitle;
    private DratetoTextView oddDealView;
    private UpDownImage updnImage;
    private DratetoTextView updnRangeView;
    private TextView timeView;
    private DratetoTextView singleView;
    private DratetoTextView volumeView;
    private DratetoTextView mainDealView;
    private DratetoTextView spreadView;
    private Fragment transactionDetailFragment;
    private View transactionDetailView;
    private Fragment bestFiveFragment;
    private View bestFiveView;
    private STKItem stockItem;
    /**
     * Read in onCreate from the arguments or the saved state, then passed to both children. When
     * set, onResume also notifies the parent in any build.
     */
    private boolean isOddLotView = false;
    /**
     * Window status copied from the shared data in onCreateView and on each WINDOW_CHANGE. A value
     * of 2 hides the detail pane in build 2 and stretches the best-five pane to the window height.
     */
    private int status;
    /**
     * Counts request code 1 results in build 3. Nothing resets it, so the first such result is
     * ignored and each later one is forwarded.
     */
    private int returnCount;
    /**
     * Set by setFunctionCode. When it is null, the deal-column click and the 200 result fall back
     * to the frame's default code.
     */
    private String functionCode;
    /**
     * Message codes used by this class: 0 after a window change, 3 for a window touch, 5 to redraw
     * the header for the current item, 9 from onResume and 10 to recolor titles only. Posting runs
     * each update on the looper of the thread that constructed this fragment.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // In special mode the detail pane is always shown. Otherwise status 2 hides
                    // it, matching the initial visibility for build 2 set in onCreateView.
                    if (isSpecialMode())
                        transactionDetailView.setVisibility(View.VISIBLE);
                    else
                        transactionDetailView.setVisibility(status == 2 ? View.GONE : View.VISIBLE);

                    updateBestFiveHeight();

                    return true;
                case 3:
                    // The touch only toggles the detail pane while the current page differs from
                    // the target page that FunctionUtil computes. On the target page the touch is
                    // ignored.
                    int page = config.getInt("PAGE ");    // 目前頁面
                    int targetPage = FunctionUtil.getTargetPage(config);

                    if (page != targetPage) {
                        // The key and the expected value both carry a trailing space and must
                        // match the sender's bundle exactly. A touch-down hides the pane and any
                        // other value shows it again.
                        String touch = msg.getData().getString("TOUCH ");
                        if (touch.equals("TOUCH_DOWN ")) {
                            transactionDetailView.setVisibility(View.GONE);
                        } else {
                            transactionDetailView.setVisibility(View.VISIBLE);
                        }
                    }

                    return true;
                case 5:
                    // Each quote view is given the current item and redrawn. With a null item, all
                    // views keep their last content and only the titles are updated.
                    if (stockItem != null) {
                        if (oddDealView != null) {
                            oddDealView.setSTKItem(stockItem);
                            oddDealView.invalidate();
                        }
                        updateUpDownImage();

                        if (updnRangeView != null) {
                            updnRangeView.setSTKItem(stockItem);
                            updnRangeView.invalidate();
                        }

                        if (singleView != null) {
                            singleView.setSTKItem(stockItem);
                            singleView.invalidate();
                        }

                        if (volumeView != null) {
                            volumeView.setSTKItem(stockItem);
                            volumeView.invalidate();
                        }

                        if (mainDealView != null) {
                            mainDealView.setSTKItem(stockItem);
                            mainDealView.invalidate();
                        }

                        if (spreadView != null) {
                            spreadView.setSTKItem(stockItem);
                            spreadView.invalidate();
                        }

                        // Missing parts show as dashes, so hour "13", minute null and second "05"
                        // give "13:--:05".
                        String time = String.format("%s:%s:%s", stockItem.oddLotHour == null ? "--" : stockItem.oddLotHour,
                                stockItem.oddLotMinute == null ? "--" : stockItem.oddLotMinute, stockItem.oddLotSecond == null ? "--" : stockItem.oddLotSecond);
                        timeView.setText(time);
                    }

                    // Runs even when stockItem is null, which resets the titles to the default
                    // deal-price look.
                    updateTitleColors();

                    return true;

                case 9:
                    // consumed without any view update
                    return true;
                case 10:

                    // Only reapplies the title backgrounds and label for the item's current status
                    // flags.
                    updateTitleColors();

                    return true;
            }

            return false;
        }
    });

    /**
     * This detaches the item from each quote view and blanks the time. The arrow and titles are
     * left untouched. timeView is not null-checked, so call this only after onCreateView.
     */
    private void clearQuotes() {
        timeView.setText("");
        if (oddDealView != null)
            oddDealView.setSTKItem(null);

        if (updnRangeView != null)
            updnRangeView.setSTKItem(null);

        if (singleView != null)
            singleView.setSTKItem(null);

        if (volumeView != null)
            volumeView.setSTKItem(null);

        if (mainDealView != null)
            mainDealView.setSTKItem(null);

        if (spreadView != null)
            spreadView.setSTKItem(null);
    }

    /**
     * 更新最低揭示的高度
     */
    private void updateBestFiveHeight() {
        // In build 2 with status 2 the detail pane is hidden (see message 0), so the best-five
        // pane takes the window height minus a scaled 32. Example: a window height of 900 and a
        // scaled 32 of 48 give 852. A stored height of 0 stays 0 rather than going negative.
        if (GlobalConfig.buildNumber == 2 && status == 2) {
            // The cast holds only while this frame sits in a RelativeLayout or a subclass of it in
            // the inflated layout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bestFiveView.getLayoutParams();
            int height = AppState.sharedData.getInt(ArgumentKeys.Shared.WINDOW_HEIGHT);
            if (height != 0) {
                height -= ViewUtil.getScaledSize(activity, 32);
            }
            layoutParams.height = height;
            bestFiveView.setLayoutParams(layoutParams);

        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bestFiveView.getLayoutParams();
            // Every other case uses a fixed scaled height of 180, so leaving status 2 shrinks the
            // pane back.
            layoutParams.height = ViewUtil.getScaledSize(activity, 180);
            bestFiveView.setLayoutParams(layoutParams);
        }

        // Recoloring here makes every height update path (clear, refresh, select, window change)
        // also refresh the titles.
        updateTitleColors();
    }

    @Override
    protected void onTelegramResult(TelegramEvent event) {
        // Only result code 0 is examined; any other code just dismisses the host's progress
        // indicator.
        if (event.resultCode == 0) {
            try {
                PublishTelegram publish = PublishTelegram.getInstance();
                // The event key is compared with the item's two telegram ids. A match on the first
                // (flag true) refreshes both children and recomputes the height.
                String bigTelegramID = publish.getTelegramId(stockItem.code, true);
                if (event.telegramKey.equals(bigTelegramID)) {
                    onRefresh();
                } else {
                    // A match on the second id (flag false) subscribes to it for that code, but
                    // only outside composite mode.
                    String smallTelegramID = publish.getTelegramId(stockItem.code, false);
                    if (event.telegramKey.equals(smallTelegramID)) {
                        if (!composite)
                            publish.subscribe(smallTelegramID, stockItem.code);
                    }
                }
            } catch (Exception e) {
                // Any exception here is printed and the event is dropped.
                e.printStackTrace();
            }
        } else {
            host.dismissProgress();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The handler consumes message 9 without changing any view.
        if (GlobalConfig.buildNumber == 0 && !skipResumeRefresh) {
            handler.sendEmptyMessage(9);
        }

        // The parent receives request code 105 with result 0 and no data, for composite build 0 or
        // whenever the odd-lot flag is set.
        if ((GlobalConfig.buildNumber == 0 && composite) || isOddLotView) {
            getParentFragment().onActivityResult(105, 0, null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Children are added here, after onCreateView, because the frame ids they are placed in
        // live in rootView.
        addChildFragments();
    }

    /**
     * 新增childfragment
     */
    private void addChildFragments() {
        // Both children get composite child flags, the odd-lot flag, the window status, the
        // current item, and the Medium and FRAME values copied from this fragment's own config.
        Bundle fragmentArgs = new Bundle();

        fragmentArgs.putBoolean("Composite", true);
        fragmentArgs.putBoolean("CompositeChild", true);
        fragmentArgs.putBoolean("IsOddLotView", isOddLotView);
        fragmentArgs.putInt("STATUS", status);
        fragmentArgs.putParcelable("stkItem", stockItem);
        fragmentArgs.putBoolean("Medium", config.getBoolean("Medium"));
        fragmentArgs.putString("FRAME", config.getString("FRAME"));
        int frameId;

        frameId = IdRes.best_five_frame_view_transaction_detail;

        // Build 0 asks the detail child for 5 rows and other builds ask for 3. The pane height set
        // in onCreateView also differs by build.
        if (GlobalConfig.buildNumber == 0) {
            fragmentArgs.putInt("LimitCount", 5);
        } else {
            fragmentArgs.putInt("LimitCount", 3);
        }

        // Each child's tag is its class name, the same string used for lookup. A later call finds
        // the existing child, passes it to remove(), and adds a fresh instance with current arguments.
        // The field then points at the new one.
        String frameTag = TransactionDetailFragment2.class.getName();
        transactionDetailFragment = getChildFragmentManager().findFragmentByTag(frameTag);

        if (transactionDetailFragment == null) {
            transactionDetailFragment = new TransactionDetailFragment2();
            transactionDetailFragment.setArguments(fragmentArgs);

            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(frameId, transactionDetailFragment, transactionDetailFragment.getClass().getName());
            // commitAllowingStateLoss lets the commit run even after state is saved, at the cost
            // that the change may not survive a state restore.
            ft.commitAllowingStateLoss();
        } else {
            Fragment newFragment = new TransactionDetailFragment2();
            newFragment.setArguments(fragmentArgs);

            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.remove(transactionDetailFragment);
            ft.add(frameId, newFragment, TransactionDetailFragment2.class.getName());
            ft.commitAllowingStateLoss();
            transactionDetailFragment = newFragment;
        }

        frameId = IdRes.best_five_frame_view_best_five;
        // The best-five child also gets NewStockDetail set to true. Unlike the detail child, it
        // gets no LimitCount.
        Bundle argsOfBestFive = new Bundle();
        argsOfBestFive.putBoolean("Composite", true);
        argsOfBestFive.putBoolean("CompositeChild", true);
        argsOfBestFive.putBoolean("IsOddLotView", isOddLotView);
        argsOfBestFive.putBoolean("NewStockDetail", true);
        argsOfBestFive.putInt("STATUS", status);
        argsOfBestFive.putParcelable("stkItem", stockItem);
        argsOfBestFive.putBoolean("Medium", config.getBoolean("Medium"));
        argsOfBestFive.putString("FRAME", config.getString("FRAME"));

        frameTag = BestFiveFragment.class.getName();
        // Uses the same find, replace and reassign steps as the detail child above.
        bestFiveFragment = getChildFragmentManager().findFragmentByTag(frameTag);

        if (bestFiveFragment == null) {
            bestFiveFragment = new BestFiveFragment();
            bestFiveFragment.setArguments(argsOfBestFive);

            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(frameId, bestFiveFragment, bestFiveFragment.getClass().getName());
            ft.commitAllowingStateLoss();
        } else {
            Fragment newFragment = new BestFiveFragment();
            newFragment.setArguments(argsOfBestFive);

            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.remove(bestFiveFragment);
            ft.add(frameId, newFragment, BestFiveFragment.class.getName());
            ft.commitAllowingStateLoss();
            bestFiveFragment = newFragment;
        }
    }

    @Override
    public void clearData() {
        // The item is cleared first, so updateBestFiveHeight ends with default titles because
        // updateTitleColors sees no item.
        stockItem = null;

        // Children that are still null before onActivityCreated are skipped.
        if (transactionDetailFragment != null) {
            PageCallback pageCallback = (PageCallback) transactionDetailFragment;
            pageCallback.clearData();
        }
        if (bestFiveFragment != null) {
            PageCallback pageCallback = (PageCallback) bestFiveFragment;
            pageCallback.clearData();
        }

        updateBestFiveHeight();
    }

    @Override
    public void onRefresh() {
        // The refresh reaches both children, and then the height and titles are recomputed.
        if (transactionDetailFragment != null) {
            PageCallback callback = (PageCallback) transactionDetailFragment;
            callback.onRefresh();
        }

        if (bestFiveFragment != null) {
            PageCallback callback = (PageCallback) bestFiveFragment;
            callback.onRefresh();
        }

        updateBestFiveHeight();
    }

    @Override
    public void onDataLoaded() {
        // Only forwarded. The header views are not redrawn here.
        if (transactionDetailFragment != null) {
            ((PageCallback) transactionDetailFragment).onDataLoaded();
        }

        if (bestFiveFragment != null) {
            ((PageCallback) bestFiveFragment).onDataLoaded();
        }
    }

    @Override
    public void onItemSelected2(STKItem stkItem) {

        // The item is stored before forwarding, so message 5, posted last, redraws the header with
        // it.
        this.stockItem = stkItem;

        if (transactionDetailFragment != null) {
            PageCallback pageCallback = (PageCallback) transactionDetailFragment;
            pageCallback.onItemSelected2(stkItem);
        }

        if (bestFiveFragment != null) {
            PageCallback pageCallback = (PageCallback) bestFiveFragment;
            pageCallback.onItemSelected2(stkItem);
        }


        updateBestFiveHeight();
        handler.sendEmptyMessage(5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (composite) {
            // Composite mode always takes the item from the shared bundle and ignores saved state.
            // Non-composite mode prefers saved state, which onSaveInstanceState writes only in that mode.
            stockItem = (STKItem) FunctionUtil.getSharedBundle().getParcelable(ArgumentKeys.Shared.STOCK_ITEM);
            isOddLotView = config.getBoolean("IsOddLotView", false);
        } else {
            if (savedInstanceState == null) {
                stockItem = config.getParcelable("stkItem");
                isOddLotView = config.getBoolean("IsOddLotView", false);
            } else {
                stockItem = savedInstanceState.getParcelable("stkItem");
                isOddLotView = savedInstanceState.getBoolean("IsOddLotView", false);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPairSelected(STKItem stkItem, STKItem secondItem) {
        // In build 0, switching to a different code blanks the header first, so old values do not
        // show until message 5 repaints it. Item "A" followed by item "B" clears the header; the
        // same code twice keeps it.
        if (GlobalConfig.buildNumber == 0) {
            if (stockItem != null && stkItem != null && !stkItem.code.equals(stockItem.code)) {
                clearQuotes();
            }
        }

        // Stored even when null, in which case message 5 only updates the titles.
        stockItem = stkItem;
        if (transactionDetailFragment != null) {
            PageCallback callback = (PageCallback) transactionDetailFragment;
            callback.onPairSelected(stkItem, secondItem);
        }

        if (bestFiveFragment != null) {
            PageCallback callback = (PageCallback) bestFiveFragment;
            callback.onPairSelected(stkItem, secondItem);
        }

        handler.sendEmptyMessage(5);
    }

    @Override
    public void onNotify(EnumSet.ObserverType observerType,
                         Bundle bundle, Bundle touchData) {
        // The status is read from the shared data at once, on the calling thread, and applied
        // later by message 0.
        if (observerType == EnumSet.ObserverType.WINDOW_CHANGE) {
            status = AppState.sharedData.getInt(ArgumentKeys.Shared.WINDOW_STATUS);
            handler.sendEmptyMessage(0);
        } else if (observerType == EnumSet.ObserverType.WINDOW_TOUCH) {
            // A new Message is built so the touch bundle travels with it; message 3 reads its
            // touch key from that data.
            Message msg = new Message();
            msg.what = 3;
            msg.setData(touchData);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The observers are removed under the same condition used to add them in onCreateView. Keep the two
        // conditions identical so no observer stays registered.
        if (composite && GlobalConfig.buildNumber == 2) {
            AppState.observerManager.removeObserver(this,
                    EnumSet.ObserverType.WINDOW_CHANGE);
            AppState.observerManager.removeObserver(this,
                    EnumSet.ObserverType.WINDOW_TOUCH);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Non-composite mode sets pendingListener before calling super.onCreateView. Composite mode skips
        // super.onCreateView. Its return value is discarded and this class inflates its own root.
        if (!composite) {
            pendingListener = true;
            super.onCreateView(inflater, container, savedInstanceState);
        }

        if (composite && GlobalConfig.buildNumber == 2) {
            // Composite build 2 takes the current window status before the layout is built, so the
            // initial pane visibility set below matches what message 0 would choose.
            status = AppState.sharedData.getInt(ArgumentKeys.Shared.WINDOW_STATUS);
            AppState.observerManager.addObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppState.observerManager.addObserver(this,
                    EnumSet.ObserverType.WINDOW_TOUCH);
        }

        // newStockDetail is re-read from PropertyLoader on each view creation.
        newStockDetail = PropertyLoader.isNewStockDetail(activity);

        rootView = inflater.inflate(LayoutRes.fragment_best_five_odd_lot_frame_view, container, false);
        if (PropertyLoader.isViewTagEnabled(activity))
            PropertyLoader.tagView("OddLotBestFiveFrame", rootView);
        oddInfoLayout = rootView.findViewById(IdRes.odd_info_layout);
        // The info strip gets a fixed scaled height of 62 in every build.
        oddInfoLayout.getLayoutParams().height = ViewUtil.getScaledSize(activity, 62);

        titleLeftLayout = rootView.findViewById(IdRes.odd_info_column_1);
        titleLeftLayout.setBackgroundResource(DrawableRes.shp_odd_lot_bestfive_title_left);
        // Tapping the deal column starts a trade only when there is an item with an odd-lot deal
        // price. That price and action code 17 are passed to TradeAction.
        titleLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stockItem != null && stockItem.oddLotDeal != null) {
                    TradeAction action = TradeManager.tradeAction;
                    action.startTrade(activity, stockItem, 17, stockItem.oddLotDeal);

                    // Composite frames outside build 0 also report request code 200 to the parent
                    // with the function code, which defaults to the frame name. Exceptions from
                    // the parent are printed and ignored.
                    if (composite && GlobalConfig.buildNumber != 0) {
                        Bundle bundle = new Bundle();
                        bundle.putString("FUNCTION_CODE", functionCode != null ? functionCode : "OddLotBestFiveFrame");

                        try {
                            getParentFragment().onActivityResult(200, 0,
                                    new Intent().putExtras(bundle));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        titleMiddleTopLayout = rootView.findViewById(IdRes.odd_single_layout);
        titleMiddleTopLayout.setBackgroundResource(DrawableRes.shp_odd_lot_bestfive_title_middle_top);

        titleMiddleBottomLayout = rootView.findViewById(IdRes.odd_volume_layout);
        titleMiddleBottomLayout.setBackgroundResource(DrawableRes.shp_odd_lot_bestfive_title_middle_bottom);

        titleRightTopLayout = rootView.findViewById(IdRes.main_deal_layout);
        titleRightTopLayout.setBackgroundResource(DrawableRes.shp_odd_lot_bestfive_title_right_top);

        titleRightBottomLayout = rootView.findViewById(IdRes.odd_spread_layout);
        titleRightBottomLayout.setBackgroundResource(DrawableRes.shp_odd_lot_bestfive_title_right_bottom);

        // Title sizes are scaled here and applied in pixel units, so TextView applies no further
        // density scaling.
        final int NAME_SIZE = 10;

        int tempSize = ViewUtil.getScaledSize(activity, NAME_SIZE);
        dealTitle = rootView.findViewById(IdRes.odd_deal_title);
        dealTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, tempSize);

        singleTitle = rootView.findViewById(IdRes.odd_single_title);
        singleTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, tempSize);

        volumeTitle = rootView.findViewById(IdRes.odd_volume_title);
        volumeTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, tempSize);

        mainDealTitle = rootView.findViewById(IdRes.main_deal_title);
        mainDealTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, tempSize);

        spreadTitle = rootView.findViewById(IdRes.spread_title);
        spreadTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, tempSize);

        // Each quote view is bound to one field of the item through its key string and is right
        // aligned. stockItem may still be null at this point.
        oddDealView = rootView.findViewById(IdRes.odd_deal);
        oddDealView.setStkItemKey("ODD_INTRA_DEAL");
        oddDealView.setGravity(Gravity.RIGHT);
        oddDealView.setTextSize(ViewUtil.getScaledTextSize(activity, 18));
        oddDealView.setSTKItem(stockItem);

        updnImage = rootView.findViewById(IdRes.odd_updn_img);
        updnImage.getLayoutParams().width = ViewUtil.getScaledSize(activity, 8);
        updnImage.getLayoutParams().height = ViewUtil.getScaledSize(activity, 8);
        // The arrow needs an item, because updateUpDownImage reads its fields without a null
        // check.
        if (stockItem != null)
            updateUpDownImage();

        updnRangeView = rootView.findViewById(IdRes.odd_updn_range);
        updnRangeView.setStkItemKey("ODD_INTRA_UPDN_PRICE_RANGE");
        updnRangeView.setGravity(Gravity.RIGHT);
        updnRangeView.setTextSize(ViewUtil.getScaledTextSize(activity, 10));
        updnRangeView.setSTKItem(stockItem);

        timeView = rootView.findViewById(IdRes.odd_time);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getScaledTextSize(activity, 8));

        // tempSize now holds the scaled 15 used by the four lower quote views.
        tempSize = ViewUtil.getScaledSize(activity, 15);
        singleView = rootView.findViewById(IdRes.odd_single);
        singleView.setStkItemKey("ODD_INTRA_STARTDAY");
        singleView.setGravity(Gravity.RIGHT);
        singleView.setTextSize(tempSize);
        singleView.setSTKItem(stockItem);

        volumeView = rootView.findViewById(IdRes.odd_volume);
        volumeView.setStkItemKey("ODD_INTRA_VOLUME");
        volumeView.setGravity(Gravity.RIGHT);
        volumeView.setTextSize(tempSize);
        volumeView.setSTKItem(stockItem);
        // The volume view is given a single fixed color through setTextColorArray.
        volumeView.setTextColorArray(new int[]{-18944});

        mainDealView = rootView.findViewById(IdRes.main_deal);
        mainDealView.setStkItemKey("DEAL");
        mainDealView.setGravity(Gravity.RIGHT);
        mainDealView.setTextSize(tempSize);
        mainDealView.setSTKItem(stockItem);

        spreadView = rootView.findViewById(IdRes.spread_deal);
        spreadView.setStkItemKey("ODD_INTRA_SPREAD");
        spreadView.setGravity(Gravity.RIGHT);
        spreadView.setTextSize(tempSize);
        spreadView.setSTKItem(stockItem);

        // Titles are set from the item's flags now. Later updates come through the handler and
        // updateBestFiveHeight.
        updateTitleColors();

        // Build 0 gives the detail pane a scaled 168 against 112 elsewhere, in line with the 5
        // rows against 3 requested in addChildFragments.
        transactionDetailView = rootView.findViewById(IdRes.best_five_frame_view_transaction_detail);
        if (GlobalConfig.buildNumber == 0)
            transactionDetailView.getLayoutParams().height = ViewUtil.getScaledSize(activity, 168);
        else
            transactionDetailView.getLayoutParams().height = ViewUtil.getScaledSize(activity, 112);

        bestFiveView = rootView.findViewById(IdRes.best_five_frame_view_best_five);

        // Only build 2 can start with the pane hidden; every other build shows it.
        if (GlobalConfig.buildNumber == 1) {
            transactionDetailView.setVisibility(View.VISIBLE);
        } else if (GlobalConfig.buildNumber == 2) {
            transactionDetailView.setVisibility(status == 2 ? View.GONE : View.VISIBLE);
        } else if (GlobalConfig.buildNumber == 0) {
            transactionDetailView.setVisibility(View.VISIBLE);
        } else {
            transactionDetailView.setVisibility(View.VISIBLE);
        }

        // Progress is dismissed as soon as the layout is ready, without waiting for data.
        host.dismissProgress();

        return rootView;
    }

    private void updateUpDownImage() {
        // Both callers check stockItem first, so only a missing image view is tested here.
        if (updnImage == null) return;

        // A real price is compared as a float with the reference price. A deal of "52.3" against a
        // reference of "51.8" shows UP, an equal price shows BALANCE and a lower one shows DOWN.
        if (stockItem.oddLotDeal != null && !stockItem.oddLotDeal.equals("") && !stockItem.oddLotDeal.equals("--") && !stockItem.oddLotDeal.equals("0")) {
            if (Float.parseFloat(stockItem.oddLotDeal) > Float.parseFloat(stockItem.referencePrice)) {
                updnImage.setUpDownType(UpDownImage.UpDownType.UP);
                updnImage.setVisibility(View.VISIBLE);
            } else if (Float.parseFloat(stockItem.oddLotDeal) == Float.parseFloat(stockItem.referencePrice) || stockItem.oddLotDeal.equals("0") || stockItem.oddLotDeal.equals("--")) {
                updnImage.setUpDownType(UpDownImage.UpDownType.BALANCE);
                updnImage.setVisibility(View.VISIBLE);
            } else {
                updnImage.setUpDownType(UpDownImage.UpDownType.DOWN);
                updnImage.setVisibility(View.VISIBLE);
            }

            updnImage.invalidate();
        } else {

            // Without a usable price, null, "" and "0" hide the arrow but keep its space
            // (INVISIBLE, not GONE), while "--" shows BALANCE.
            if (stockItem.oddLotDeal == null || stockItem.oddLotDeal.equals("0") || stockItem.oddLotDeal.equals("")) {
                updnImage.setVisibility(View.INVISIBLE);
            } else {
                if (stockItem.oddLotDeal.equals("--") || Float.parseFloat(stockItem.oddLotDeal) == Float.parseFloat(stockItem.referencePrice)) {
                    updnImage.setUpDownType(UpDownImage.UpDownType.BALANCE);
                    updnImage.setVisibility(View.VISIBLE);
                } else if (Float.parseFloat(stockItem.oddLotDeal) > Float.parseFloat(stockItem.referencePrice)) {
                    updnImage.setUpDownType(UpDownImage.UpDownType.UP);
                    updnImage.setVisibility(View.VISIBLE);
                } else {
                    updnImage.setUpDownType(UpDownImage.UpDownType.DOWN);
                    updnImage.setVisibility(View.VISIBLE);
                }
            }

            updnImage.invalidate();
        }
    }

    private void updateTitleColors() {

        // statusFlags is a decimal string parsed as a long, and bit 0x100 selects the alternate
        // look. Example: "256" sets the bit and "255" does not.
        if (stockItem != null && stockItem.statusFlags != null &&
                (Long.parseLong(stockItem.statusFlags) & 0x100) != 0) {
            // Only the left and middle title backgrounds switch. The right ones keep what
            // onCreateView gave them.
            titleLeftLayout.setBackgroundResource(DrawableRes.shp_odd_lot_bestfive_title_left_match);
            titleMiddleTopLayout.setBackgroundResource(DrawableRes.shp_odd_lot_bestfive_title_middle_top_match);
            titleMiddleBottomLayout.setBackgroundResource(DrawableRes.shp_odd_lot_bestfive_title_middle_bottom_match);

            dealTitle.setText("零股試撮價(a)");
            // The label text and its color switch together with the backgrounds.
            dealTitle.setTextColor(-343296);
        } else {
            titleLeftLayout.setBackgroundResource(DrawableRes.shp_odd_lot_bestfive_title_left);
            titleMiddleTopLayout.setBackgroundResource(DrawableRes.shp_odd_lot_bestfive_title_middle_top);
            titleMiddleBottomLayout.setBackgroundResource(DrawableRes.shp_odd_lot_bestfive_title_middle_bottom);

            dealTitle.setText("零股成交價(a)");
            dealTitle.setTextColor(-6709599);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The same default that the deal-column click in onCreateView uses when functionCode is
        // null.
        final String DEFAULT_FUNCTION_CODE = "OddLotBestFiveFrame";
        // Build 3 routes results to the parent by request code. All other builds handle only the
        // dispatcher code and 200, and drop any other code.
        if (GlobalConfig.buildNumber == 3) {
            if (requestCode == 100) {
                // Request 100 forwards this frame's Area setting as the result code.
                getParentFragment().onActivityResult(100, config.getInt("Area"),
                        null);
            } else if (requestCode == 101) {
                getParentFragment().onActivityResult(101, 0, null);
            } else if (requestCode == 1) {
                // The first result for request 1 is dropped. From the second on, a composite
                // Medium frame forwards the FunctionCode from its config.
                returnCount++;
                if (returnCount >= 2) {
                    if (composite && (GlobalConfig.buildNumber == 3 && config.getBoolean("Medium"))) {
                        String functionCode = config.getString("FunctionCode");
                        Intent intent = new Intent();
                        intent.putExtra("FunctionCode", functionCode);
                        getParentFragment().onActivityResult(1, 0, intent);
                    }
                }
            } else {
                // Any other request code in build 3 goes up to the parent unchanged.
                getParentFragment().onActivityResult(requestCode, resultCode, data);
            }
        } else {
            if (requestCode == AppEventDispatcher.requestCode) {
                // Dispatched under the frame's default code, not under functionCode.
                AppEventDispatcher.getInstance().dispatch(activity, DEFAULT_FUNCTION_CODE, AppEventDispatcher.requestCode);
            } else if (requestCode == 200) {
                // Builds the same bundle as the deal-column click, so the parent sees one shape
                // for request 200.
                Bundle bundle = new Bundle();
                bundle.putString("FUNCTION_CODE",
                        functionCode != null ? functionCode : DEFAULT_FUNCTION_CODE);
                try {
                    getParentFragment().onActivityResult(200, 0,
                            new Intent().putExtras(bundle));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Takes effect for later deal-column clicks and 200 results. A null value keeps the default
     * code.
     */
    public void setFunctionCode(String functionCode) {
        this.functionCode = functionCode;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only non-composite mode saves the item, because composite mode reloads it from the
        // shared bundle in onCreate.
        if (!composite) {
            outState.putParcelable("stkItem", stockItem);
        }
    }


}
