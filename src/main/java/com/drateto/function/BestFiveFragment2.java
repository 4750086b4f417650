/*
 * Shows one composite quote screen for a selected STKItem by hosting up to three child fragments
 * (a transaction or minute-price panel, a best-five panel and a detail-quote panel) and sizing
 * their containers for the layout variant chosen by GlobalConfig.buildNumber and the current
 * window state. The lifecycle order matters: onCreate picks the item, onCreateView inflates the
 * layout and registers observers, and onActivityCreated adds the children into containers of that
 * layout. Selection, refresh and data-loaded callbacks update currentItem and are then passed to
 * each child that exists. Observer events and price pushes go through the handler, which toggles
 * visibility, reapplies heights or flashes the underlines of the build-0 header.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoTextView;

import com.drateto.network.TelegramEvent;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class BestFiveFragment2 extends BaseFragment implements StockItemListener {
    /**
     * Child containers and the inflated root. inOutBar is looked up only when buildNumber is not
     * 0, so in build 0 it stays null.
     */
    private View inOutBar,
            transactionDetailView,
            detailQuoteView,
            bestFiveView,
            rootView;
    /**
     * Progress is written in hundredths of a percent by updateInOutBar, for example 3000 for a 30%
     * in-share.
     */
    private ProgressBar inOutProgress;
    private TextView inText, outText, inOutText;
    /**
     * Passed to every child as "STATUS". It is read from AppState.statusStore in onCreateView and
     * onObserverEvent (composite, build 2). A value of 2 hides the transaction detail container.
     */
    private int windowState;

    /**
     * Set in onCreate, onItemSelected2 and onPairSelected, and cleared by onRefresh. The header,
     * the in/out bar and the choice of transaction child all read it.
     */
    private STKItem currentItem;
    /**
     * Each stays null until the matching slot is filled. Every forwarding call checks for null
     * first, so a slot left empty is skipped.
     */
    private Fragment transactionFragment,
            bestFiveFragment,
            quoteFragment;
    /**
     * Restored in onCreate and saved in onSaveInstanceState. When true, onResume reports result
     * 105 to the parent.
     */
    private boolean oddLotView;

    private ScrollView scrollView;
    private View stockInfoView;
    private TextView stockIdText;
    private LinearLayout firstViewLayout;
    private DratetoTextView timeText, dealText, updnText;
    private View timeUnderline, dealUnderline, updnUnderline;
    private View firstView;
    /**
     * underlineHeight is the pixel height of the three header underlines. viewHeight is the
     * measured scroll-view height, which stays 0 until layoutListener first runs.
     */
    private int underlineHeight = 5, viewHeight;
    /**
     * Holds the "hour:minute:second" key of the last price push. Any formatted key contains two
     * colons, so it can never equal the initial value, and the first push always flashes the time
     * underline.
     */
    private String lastKey = "";
    private STKItem cachedItem;
    /**
     * Counts results with request code 1 in build 3. They are passed upward only from the second
     * one on.
     */
    private int resultCount;
    /**
     * Set through setFunctionCode. A 200 result sends it to the parent, with "BestFiveFrame" when
     * it is null.
     */
    private String functionCode;

    // 0: window changed, 1: refresh in/out bar, 3: window touched, 5: price changed
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Besides the listed codes, 9 (from requestRefresh and onResume) is reported as
            // handled with no work. Any other code returns false, so the Handler falls back to its
            // own handleMessage.
            int i = msg.what;
            if (i != 0) {
                if (i == 1) {
                    updateInOutBar();
                    return true;
                } else if (i != 3) {
                    if (i == 5) {
                        notifyPriceChanges();
                        return true;
                    }
                    return i == 9;
                } else {
                    // Touch events matter only when the stored "PAGE " value differs from the
                    // current page number. The root is hidden while the touch string is
                    // "TOUCH_DOWN " and shown for any other value. The heights are reapplied in
                    // both cases.
                    if (config.getInt("PAGE ") != FunctionUtil.getPageNumber(config)) {
                        if (msg.getData().getString("TOUCH ").equals("TOUCH_DOWN ")) {
                            rootView.setVisibility(View.GONE);
                        } else {
                            rootView.setVisibility(View.VISIBLE);
                        }
                    }
                    updateLayoutWeights();
                    return true;
                }
            }
            // Window-change path. Both branches hide the in/out bar. In special mode the
            // transaction panel stays visible whatever windowState is; otherwise a windowState of
            // 2 hides it.
            if (isSpecialMode()) {
                inOutBar.setVisibility(View.GONE);
                transactionDetailView.setVisibility(View.VISIBLE);
            } else {
                inOutBar.setVisibility(View.GONE);
                transactionDetailView.setVisibility(windowState == 2 ? View.GONE : View.VISIBLE);
            }
            updateLayoutWeights();
            return true;
        }
    });
    /**
     * One-shot listener: it removes itself before doing any work, so it runs once per
     * registration. It then stores the scroll view's measured height and reapplies the pixel
     * heights that depend on it. Below API 16 only the older removeGlobalOnLayoutListener name
     * exists.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout() {
            if (Build.VERSION.SDK_INT < 16) {
                scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            viewHeight = scrollView.getMeasuredHeight();
            updateLayoutWeights();
        }
    };

    /**
     * Applies container heights for the current build. Build 0 uses pixel heights derived from
     * viewHeight. Builds 1 and 2 set percentages on PercentRelativeLayout params. Any other
     * buildNumber leaves the layout unchanged. setLayoutParams is called after each change so that
     * the view lays itself out again.
     */
    private void updateLayoutWeights() {
        if (GlobalConfig.buildNumber == 0) {
            // Worked example for viewHeight 1000: transaction 450, best five 700 (1300 for a
            // special product), quote 500. The total of 1650 or 2250 exceeds viewHeight. The int
            // cast truncates, and before measurement every height is 0.
            ViewGroup.LayoutParams params = transactionDetailView.getLayoutParams();
            params.height = (int) (viewHeight * 0.45);
            transactionDetailView.setLayoutParams(params);

            params = bestFiveView.getLayoutParams();
            if (currentItem != null) {
                if (PropertyLoader.isSpecialProduct(getContext(), currentItem.marketType, currentItem.marketSubType))
                    params.height = (int) (viewHeight * 1.3);
                else
                    params.height = (int) (viewHeight * 0.7);
            } else {
                params.height = (int) (viewHeight * 0.7);
            }
            bestFiveView.setLayoutParams(params);

            params = detailQuoteView.getLayoutParams();
            params.height = (int) (viewHeight * 0.5);
            detailQuoteView.setLayoutParams(params);

            // Asks the scroll-view root to re-measure with the new child heights.
            rootView.findViewById(R.id.best_five_frame_view_scrollview_root).requestLayout();
        } else if (GlobalConfig.buildNumber == 1) {
            // Build 1 splits the height 8% / 45% / 47% between the bar, the transaction panel and
            // the best-five panel, which adds up to 100%.
            PercentRelativeLayout.LayoutParams cl3 = (PercentRelativeLayout.LayoutParams) inOutBar.getLayoutParams();
            cl3.getPercentLayoutInfo().heightPercent = 0.08f;
            inOutBar.setLayoutParams(cl3);

            cl3 = (PercentRelativeLayout.LayoutParams) transactionDetailView.getLayoutParams();
            cl3.getPercentLayoutInfo().heightPercent = 0.45f;
            transactionDetailView.setLayoutParams(cl3);

            cl3 = (PercentRelativeLayout.LayoutParams) bestFiveView.getLayoutParams();
            cl3.getPercentLayoutInfo().heightPercent = 0.47f;
            bestFiveView.setLayoutParams(cl3);
        } else if (GlobalConfig.buildNumber == 2) {
            // This local re-reads the store instead of using the field. States 0 and 1 give a
            // 50/50 split with the bar collapsed, state 2 gives best five the full height, and any
            // other value leaves the params as they were.
            int windowState = AppState.statusStore.getInt(ArgumentKeys.bundleKeys.WINDOW_STATE);
            if (windowState == 1) {
                PercentRelativeLayout.LayoutParams cl3 = (PercentRelativeLayout.LayoutParams) inOutBar.getLayoutParams();
                cl3.getPercentLayoutInfo().heightPercent = 0;
                inOutBar.setLayoutParams(cl3);

                cl3 = (PercentRelativeLayout.LayoutParams) transactionDetailView.getLayoutParams();
                cl3.getPercentLayoutInfo().heightPercent = 0.5f;
                transactionDetailView.setLayoutParams(cl3);

                cl3 = (PercentRelativeLayout.LayoutParams) bestFiveView.getLayoutParams();
                cl3.getPercentLayoutInfo().heightPercent = 0.5f;
                bestFiveView.setLayoutParams(cl3);
            } else if (windowState == 2) {
                PercentRelativeLayout.LayoutParams cl3 = (PercentRelativeLayout.LayoutParams) inOutBar.getLayoutParams();
                cl3.getPercentLayoutInfo().heightPercent = 0.0f;
                inOutBar.setLayoutParams(cl3);

                cl3 = (PercentRelativeLayout.LayoutParams) transactionDetailView.getLayoutParams();
                cl3.getPercentLayoutInfo().heightPercent = 0.0f;
                transactionDetailView.setLayoutParams(cl3);

                cl3 = (PercentRelativeLayout.LayoutParams) bestFiveView.getLayoutParams();
                cl3.getPercentLayoutInfo().heightPercent = 1.0f;
                bestFiveView.setLayoutParams(cl3);
            } else if (windowState == 0) {
                PercentRelativeLayout.LayoutParams cl3 = (PercentRelativeLayout.LayoutParams) inOutBar.getLayoutParams();
                cl3.getPercentLayoutInfo().heightPercent = 0.0f;
                inOutBar.setLayoutParams(cl3);

                cl3 = (PercentRelativeLayout.LayoutParams) transactionDetailView.getLayoutParams();
                cl3.getPercentLayoutInfo().heightPercent = 0.5f;
                transactionDetailView.setLayoutParams(cl3);

                cl3 = (PercentRelativeLayout.LayoutParams) bestFiveView.getLayoutParams();
                cl3.getPercentLayoutInfo().heightPercent = 0.5f;
                bestFiveView.setLayoutParams(cl3);
            }
        }
    }

    /**
     * Binds the build-0 header views. onDataLoaded calls it on every load, so each call re-finds
     * the views, rescales the text and binds the current item again. The three value texts each
     * get a key and the item to render from.
     */
    private void setupStockInfoViews() {
        stockInfoView = rootView.findViewById(R.id.view_stock_info);
        stockInfoView.setVisibility(View.VISIBLE);
        stockIdText = (TextView) stockInfoView.findViewWithTag("TextStockID");
        stockIdText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getScaledSize(activity, 16));
        firstViewLayout = (LinearLayout) rootView.findViewById(R.id.layout_firstview);
        firstViewLayout.setBackgroundResource(R.drawable.shape_first_view_classic);
        firstViewLayout.invalidate();
        ((TextView) rootView.findViewById(R.id.tv_time_title)).setText(textProperties.getProperty("OPTION_TIME", "時:"));
        ((TextView) rootView.findViewById(R.id.tv_deal_title)).setText(textProperties.getProperty("OPTION_PRICE", "價:"));
        timeText = (DratetoTextView) rootView.findViewById(R.id.tv_time);
        timeText.setGravity(Gravity.CENTER_VERTICAL);
        timeText.setTextSize(ViewUtil.getScaledSize(activity, 16));
        timeText.setStkItemKey("DATE");
        timeText.setSTKItem(currentItem);
        timeText.setTextColor(Color.WHITE);
        dealText = (DratetoTextView) rootView.findViewById(R.id.tv_deal);
        dealText.setGravity(Gravity.RIGHT);
        dealText.setTextSize(ViewUtil.getScaledSize(activity, 16));
        dealText.setStkItemKey("DEAL");
        dealText.setSTKItem(currentItem);
        updnText = (DratetoTextView) rootView.findViewById(R.id.tv_updn);
        updnText.setGravity(Gravity.RIGHT);
        updnText.setTextSize(ViewUtil.getScaledSize(activity, 16));
        updnText.setStkItemKey("UPDN_PRICE");
        updnText.setSTKItem(currentItem);
        timeText.invalidate();
        dealText.invalidate();
        updnText.invalidate();
        // Each underline starts invisible and only appears through the animation in
        // notifyPriceChanges. It is a quarter of the screen width wide and underlineHeight tall,
        // pinned to the bottom; on a 1080-pixel screen that is 270 by 5 pixels. The time underline
        // sits right of its title, and the other two are right-aligned with their value texts.
        timeUnderline = (View) firstViewLayout.findViewById(R.id.transaction_detail_title_time_val_under_line);
        timeUnderline.setVisibility(View.INVISIBLE);
        timeUnderline.setBackgroundColor(0xFFFF23FF);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) ViewUtil.getScreenWidth(activity) / 4, underlineHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.tv_time_title);
        timeUnderline.setLayoutParams(params);
        timeUnderline.invalidate();

        dealUnderline = (View) firstViewLayout.findViewById(R.id.transaction_detail_title_deal_val_under_line);
        dealUnderline.setVisibility(View.INVISIBLE);
        dealUnderline.setBackgroundColor(0xFFFF23FF);
        params = new RelativeLayout.LayoutParams((int) ViewUtil.getScreenWidth(activity) / 4, underlineHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tv_deal);
        dealUnderline.setLayoutParams(params);
        dealUnderline.invalidate();

        updnUnderline = (View) firstViewLayout.findViewById(R.id.transaction_detail_title_updnl_val_under_line);
        updnUnderline.setVisibility(View.INVISIBLE);
        updnUnderline.setBackgroundColor(0xFFFF23FF);
        params = new RelativeLayout.LayoutParams((int) ViewUtil.getScreenWidth(activity) / 4, underlineHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tv_updn);
        updnUnderline.setLayoutParams(params);
        updnUnderline.invalidate();
        // The cache is a fresh item on every call, and onDataLoaded calls this on each load. Its
        // deal and updnPrice start null, so the next notifyPriceChanges cannot animate those two:
        // it shows the current values unflashed and copies them into the cache.
        cachedItem = new STKItem();
    }

    /**
     * Fills the three child slots and is called once from onActivityCreated. Each slot gets a
     * fresh arguments bundle with the same keys. Where a fragment with that tag already exists, it
     * is removed and a new instance is added, so the new arguments take effect. Each add uses the
     * class name as tag, which lets later lookups by tag find it.
     */
    private void setupFragments() {
        int transactionDetailResId = R.id.best_five_frame_view_transaction_detail;
        Bundle args = new Bundle();
        args.putBoolean("Composite", true);
        args.putBoolean("CompositeChild", true);
        args.putInt("STATUS", windowState);
        args.putParcelable("stkItem", currentItem);
        args.putBoolean("Medium", config.getBoolean("Medium"));
        args.putString("FRAME", config.getString("FRAME"));
        // Special mode and build 0 always use ClassicTransactionDetailFragment. LimitCount is 3
        // when the screen height is below 1334 pixels and 5 otherwise. For example, a
        // 1280-pixel-high screen gets 3.
        if (isSpecialMode() || GlobalConfig.buildNumber == 0) {
            if (ViewUtil.getScreenHeight(activity) < 1334) {
                args.putInt("LimitCount", 3);
            } else {
                args.putInt("LimitCount", 5);
            }
            transactionFragment = getChildFragmentManager().findFragmentByTag(ClassicTransactionDetailFragment.class.getName());
            if (transactionFragment == null) {
                transactionFragment = new ClassicTransactionDetailFragment();
                transactionFragment.setArguments(args);
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.add(transactionDetailResId, transactionFragment, transactionFragment.getClass().getName());
                // commitAllowingStateLoss does not throw when state has already been saved, but
                // this change can then be lost if the activity is restored.
                transaction.commitAllowingStateLoss();
            } else {
                Fragment newFragment = new ClassicTransactionDetailFragment();
                newFragment.setArguments(args);
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.remove(transactionFragment);
                transaction.add(transactionDetailResId, newFragment, ClassicTransactionDetailFragment.class.getName());
                transaction.commitAllowingStateLoss();
                transactionFragment = newFragment;
            }
        } else {
            // Other builds look the slot up by container id and choose the child by market type.
            // Types 01, 02, 03, 04, 06 and 10 get TransactionDetailFragment2 in build 1 and
            // MinutePriceFragment otherwise. Types 07, 08, 09, 11, 12 and 13 get
            // TransactionDetailFragment2. Subtype "ZZ" or any other type adds nothing, and
            // transactionFragment stays null.
            transactionFragment = getChildFragmentManager().findFragmentById(transactionDetailResId);
            if (transactionFragment == null) {
                if (currentItem != null && currentItem.marketType != null && currentItem.marketSubType != null) {
                    if (currentItem.marketType.equals("01") || currentItem.marketType.equals("02") || currentItem.marketType.equals("03") || currentItem.marketType.equals("04") || currentItem.marketType.equals("06") || currentItem.marketType.equals("10")) {
                        if (!currentItem.marketSubType.equals("ZZ")) {
                            if (GlobalConfig.buildNumber == 1) {
                                transactionFragment = new TransactionDetailFragment2();
                            } else {
                                transactionFragment = new MinutePriceFragment();
                            }
                            transactionFragment.setArguments(args);
                            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                            transaction.add(transactionDetailResId, transactionFragment, transactionFragment.getClass().getName());
                            transaction.commitAllowingStateLoss();
                        }
                    } else if ((currentItem.marketType.equals("07") || currentItem.marketType.equals("08") || currentItem.marketType.equals("09") || currentItem.marketType.equals("11") || currentItem.marketType.equals("12") || currentItem.marketType.equals("13")) && !currentItem.marketSubType.equals("ZZ")) {
                        transactionFragment = new TransactionDetailFragment2();
                        transactionFragment.setArguments(args);
                        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                        transaction.add(transactionDetailResId, transactionFragment, transactionFragment.getClass().getName());
                        transaction.commitAllowingStateLoss();
                    }
                } else {
                    // With no item, type or subtype, the slot falls back to
                    // TransactionDetailFragment2.
                    transactionFragment = new TransactionDetailFragment2();
                    transactionFragment.setArguments(args);
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.add(transactionDetailResId, transactionFragment, transactionFragment.getClass().getName());
                    transaction.commitAllowingStateLoss();
                }
            } else {
                // An existing child is swapped for a new one only when the chosen class differs
                // from the checked one. The first group checks against MinutePriceFragment. The
                // second group covers only types 07, 08 and 09 and checks against
                // TransactionDetailFragment2. Any other case keeps the existing child untouched.
                if (currentItem != null && currentItem.marketType != null && currentItem.marketSubType != null) {
                    if (currentItem.marketType.equals("01") || currentItem.marketType.equals("02") || currentItem.marketType.equals("03") || currentItem.marketType.equals("04") || currentItem.marketType.equals("06") || currentItem.marketType.equals("10")) {
                        if (!currentItem.marketSubType.equals("ZZ") && !transactionFragment.getClass().getName().equals(MinutePriceFragment.class.getName())) {
                            Fragment newFragment;
                            if (GlobalConfig.buildNumber == 1) {
                                newFragment = new TransactionDetailFragment2();
                            } else {
                                newFragment = new MinutePriceFragment();
                            }

                            newFragment.setArguments(args);
                            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                            transaction.remove(transactionFragment);
                            transaction.add(transactionDetailResId, newFragment, newFragment.getClass().getName());
                            transaction.commitAllowingStateLoss();
                            transactionFragment = newFragment;
                        }
                    } else if ((currentItem.marketType.equals("07") || currentItem.marketType.equals("08") || currentItem.marketType.equals("09")) && !currentItem.marketSubType.equals("ZZ") && !transactionFragment.getClass().getName().equals(TransactionDetailFragment2.class.getName())) {
                        Fragment newFragment = new TransactionDetailFragment2();
                        newFragment.setArguments(args);
                        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                        transaction.remove(transactionFragment);
                        transaction.add(transactionDetailResId, newFragment, TransactionDetailFragment2.class.getName());
                        transaction.commitAllowingStateLoss();
                        transactionFragment = newFragment;
                    }
                }
            }
        }
        int bestFiveResId = R.id.best_five_frame_view_best_five;
        args = new Bundle();
        args.putBoolean("Composite", true);
        args.putBoolean("CompositeChild", true);
        args.putInt("STATUS", windowState);
        args.putParcelable("stkItem", currentItem);
        args.putBoolean("Medium", config.getBoolean("Medium"));
        args.putString("FRAME", config.getString("FRAME"));
        // The best-five slot is filled in every build and replaced when it already exists.
        bestFiveFragment = getChildFragmentManager().findFragmentByTag(BestFiveFragment.class.getName());
        if (bestFiveFragment == null) {
            bestFiveFragment = new BestFiveFragment();
            bestFiveFragment.setArguments(args);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(bestFiveResId, bestFiveFragment, bestFiveFragment.getClass().getName());
            transaction.commitAllowingStateLoss();
        } else {
            Fragment newFragment = new BestFiveFragment();
            newFragment.setArguments(args);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.remove(bestFiveFragment);
            transaction.add(bestFiveResId, newFragment, BestFiveFragment.class.getName());
            transaction.commitAllowingStateLoss();
            bestFiveFragment = newFragment;
        }

        int detailQuoteResId = R.id.best_five_frame_view_detail_quote;
        // The detail-quote slot exists only in special mode or build 0. In other builds
        // quoteFragment stays null and receives no forwarded calls.
        if (isSpecialMode() || GlobalConfig.buildNumber == 0) {
            args = new Bundle();
            args.putBoolean("Composite", true);
            args.putBoolean("CompositeChild", true);
            args.putInt("STATUS", windowState);
            args.putParcelable("stkItem", currentItem);
            args.putBoolean("Medium", config.getBoolean("Medium"));
            args.putString("FRAME", config.getString("FRAME"));
            quoteFragment = getChildFragmentManager().findFragmentByTag(DetailQuoteFragment2.class.getName());
            if (quoteFragment == null) {
                quoteFragment = new DetailQuoteFragment2();
                quoteFragment.setArguments(args);
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.add(detailQuoteResId, quoteFragment, quoteFragment.getClass().getName());
                transaction.commitAllowingStateLoss();
            } else {
                Fragment newFragment = new DetailQuoteFragment2();
                newFragment.setArguments(args);
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.remove(quoteFragment);
                transaction.add(detailQuoteResId, newFragment, DetailQuoteFragment2.class.getName());
                transaction.commitAllowingStateLoss();
                quoteFragment = newFragment;
            }
        }
    }

    /**
     * Parses both volumes into BigDecimal. A null item or a null or non-numeric volume throws, and
     * the catch turns it into 0.
     */
    private void updateInOutBar() {
        BigDecimal inVolume;
        try {
            inVolume = new BigDecimal(currentItem.inVolume);
        } catch (Exception e) {
            inVolume = new BigDecimal("0");
        }

        BigDecimal outVolume;
        try {
            outVolume = new BigDecimal(currentItem.outVolume);
        } catch (Exception e) {
            outVolume = new BigDecimal("0");
        }

        BigDecimal totalVolume = inVolume.add(outVolume);
        BigDecimal inPercent;
        try {
            // The in-share is floored to two decimals before scaling. For in 300 and out 700: 0.30
            // becomes 30.00, out is 70 and progress is 3000. For in 1 and out 2: 0.33 becomes 33,
            // out is 67. A zero total throws ArithmeticException, which gives 0.
            inPercent = inVolume.divide(totalVolume, 2, RoundingMode.FLOOR).multiply(new BigDecimal("100"));
        } catch (Exception e)     {
            inPercent = new BigDecimal("0");
        }
        BigDecimal outPercent = new BigDecimal("100").subtract(inPercent);

        // The bar is written before the null check, so a null item resets it to 0 progress.
        // Secondary progress is 10000 whenever the summed volume is non-zero.
        inOutProgress.setProgress(inPercent.multiply(new BigDecimal("100")).intValue());
        inOutProgress.setSecondaryProgress(totalVolume.intValue() == 0 ? 0 : 10000);

        if (currentItem == null) {
            return;
        }

        String marketType = currentItem.marketType == null ? "" : currentItem.marketType;
        String marketSubType = currentItem.marketSubType == null ? "" : currentItem.marketSubType;
        // Types 01 and 02 with subtype "ZZ", and type 05, always show "--%". Otherwise a null or
        // empty volume shows "--%". A non-empty volume that fails to parse shows as 0%, which
        // makes the other side 100%.
        if (((marketType.equals("01") || marketType.equals("02")) && marketSubType.equals("ZZ")) || marketType.equals("05")) {
            inText.setText(String.format("%s%%", "--"));
            outText.setText(String.format("%s%%", "--"));
        } else {
            inText.setText(String.format("%s%%", (currentItem.inVolume != null && !currentItem.inVolume.equals("")) ? String.valueOf(inPercent.intValue()) : "--"));
            outText.setText(String.format("%s%%", (currentItem.outVolume != null && !currentItem.outVolume.equals("")) ? String.valueOf(outPercent.intValue()) : "--"));
        }

        if (textProperties != null) {
            inOutText.setText(textProperties.getProperty("BEST_FIVE_INOUT", ""));
            inOutText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getScaledSize(activity, 12));
        }
    }

    /**
     * Re-chooses the transaction child from currentItem, using the same market-type rules as the
     * non-classic branch of setupFragments. onItemSelected2 calls it in build 2, so the slot
     * follows each new selection. When a MinutePriceFragment is created in place of an existing
     * child, it also takes this fragment's composite flag when that flag is true.
     */
    private void setupTransactionFragment() {
        int transactionDetailResId = R.id.best_five_frame_view_transaction_detail;
        Bundle args = new Bundle();
        args.putBoolean("Composite", true);
        args.putBoolean("CompositeChild", true);
        args.putInt("STATUS", windowState);
        args.putParcelable("stkItem", currentItem);
        args.putBoolean("Medium", config.getBoolean("Medium"));
        args.putString("FRAME", config.getString("FRAME"));
        transactionFragment = getChildFragmentManager().findFragmentById(transactionDetailResId);
        if (transactionFragment == null) {
            if (currentItem != null && currentItem.marketType != null && currentItem.marketSubType != null) {
                if (currentItem.marketType.equals("01") || currentItem.marketType.equals("02") || currentItem.marketType.equals("03") || currentItem.marketType.equals("04") || currentItem.marketType.equals("06") || currentItem.marketType.equals("10")) {
                    if (!currentItem.marketSubType.equals("ZZ")) {
                        if (GlobalConfig.buildNumber == 1) {
                            transactionFragment = new TransactionDetailFragment2();
                        } else {
                            transactionFragment = new MinutePriceFragment();
                        }
                        transactionFragment.setArguments(args);
                        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                        transaction.add(transactionDetailResId, transactionFragment, transactionFragment.getClass().getName());
                        transaction.commitAllowingStateLoss();
                    }
                } else if (currentItem.marketType.equals("07") || currentItem.marketType.equals("08") || currentItem.marketType.equals("09") || currentItem.marketType.equals("11") || currentItem.marketType.equals("12") || currentItem.marketType.equals("13")) {
                    if (!currentItem.marketSubType.equals("ZZ")) {
                        transactionFragment = new TransactionDetailFragment2();
                        transactionFragment.setArguments(args);
                        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                        transaction.add(transactionDetailResId, transactionFragment, transactionFragment.getClass().getName());
                        transaction.commitAllowingStateLoss();
                    }
                }
            } else {
                transactionFragment = new TransactionDetailFragment2();
                transactionFragment.setArguments(args);
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.add(transactionDetailResId, transactionFragment, transactionFragment.getClass().getName());
                transaction.commitAllowingStateLoss();
            }
        } else {
            if (currentItem != null && currentItem.marketType != null && currentItem.marketSubType != null) {
                if (currentItem.marketType.equals("01") || currentItem.marketType.equals("02") || currentItem.marketType.equals("03") || currentItem.marketType.equals("04") || currentItem.marketType.equals("06") || currentItem.marketType.equals("10")) {
                    if (!currentItem.marketSubType.equals("ZZ") && !transactionFragment.getClass().getName().equals(MinutePriceFragment.class.getName())) {
                        BaseFragment newFragment;
                        if (GlobalConfig.buildNumber == 1) {
                            newFragment = new TransactionDetailFragment2();
                        } else {
                            newFragment = new MinutePriceFragment();
                            if (this.composite) {
                                newFragment.composite = this.composite;
                            }
                        }

                        newFragment.setArguments(args);
                        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                        transaction.remove(transactionFragment);
                        transaction.add(transactionDetailResId, newFragment, newFragment.getClass().getName());
                        transaction.commitAllowingStateLoss();
                        transactionFragment = newFragment;
                    }
                } else if ((currentItem.marketType.equals("07") || currentItem.marketType.equals("08") || currentItem.marketType.equals("09")) && !currentItem.marketSubType.equals("ZZ") && !transactionFragment.getClass().getName().equals(TransactionDetailFragment2.class.getName())) {
                    Fragment newFragment = new TransactionDetailFragment2();
                    newFragment.setArguments(args);
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.remove(transactionFragment);
                    transaction.add(transactionDetailResId, newFragment, TransactionDetailFragment2.class.getName());
                    transaction.commitAllowingStateLoss();
                    transactionFragment = newFragment;
                }
            }
        }
    }

    /**
     * Runs on handler message 5. Each of the three values is rebound, and its underline animated,
     * only when it changed since the previous push. For example, a cached deal of "10.5" against a
     * new "10.6" flashes the deal underline, while an equal value leaves the text alone. It
     * returns early until setupStockInfoViews has created the cache.
     */
    private void notifyPriceChanges() {
        if (currentItem == null || cachedItem == null) {
            return;
        }
        String currentKey = String.format("%s:%s:%s", currentItem.hour, currentItem.minute, currentItem.second);
        if (!lastKey.equals(currentKey) && timeText != null && timeUnderline != null) {
            FunctionUtil.startAnimation(activity, timeUnderline, R.anim.push_fade_in_out);
            timeText.setSTKItem(currentItem);
            timeText.invalidate();
        }
        // Exceptions from the comparison or the animation are swallowed, so a failure on the deal
        // value does not stop the change value or the cache update below.
        try {
            if (cachedItem.deal != null && !cachedItem.deal.equals(currentItem.deal)) {
                FunctionUtil.startAnimation(activity, dealUnderline, R.anim.push_fade_in_out);
                dealText.setSTKItem(currentItem);
                dealText.invalidate();
            }
        } catch (Exception e) {
        }
        try {
            if (cachedItem.updnPrice != null && !cachedItem.updnPrice.equals(currentItem.updnPrice)) {
                FunctionUtil.startAnimation(activity, updnUnderline, R.anim.push_fade_in_out);
                updnText.setSTKItem(currentItem);
                updnText.invalidate();
            }
        } catch (Exception e) {
        }
        // The first push after a load has no cached price to compare: its price and change show unflashed.
        if (cachedItem.deal == null) {
            dealText.setSTKItem(currentItem);
            updnText.setSTKItem(currentItem);
        }
        // The key and both prices are cached last, so the next push compares against this one.
        lastKey = currentKey;
        cachedItem.deal = currentItem.deal;
        cachedItem.updnPrice = currentItem.updnPrice;
    }

    /**
     * Unbinds the header texts so the previous item's values are not shown once a different code
     * is selected.
     */
    private void clearStockTexts() {
        if (timeText != null) {
            timeText.setSTKItem(null);
        }
        if (dealText != null) {
            dealText.setSTKItem(null);
        }
        if (updnText != null) {
            updnText.setSTKItem(null);
        }
    }

    private void updateStockTitle() {
        if (stockIdText == null || currentItem == null) {
            return;
        }
        // Some item kinds show only the name, the rest show "name(code)"
        if (STKItem.showsNameOnly(currentItem) || STKItem.hidesCode(currentItem) || STKItem.omitsCode(currentItem)) {
            stockIdText.setText(currentItem.name);
        } else if (currentItem.name != null && currentItem.code != null) {
            stockIdText.setText(currentItem.name + "(" + currentItem.code + ")");
        }
    }

    /**
     * Build 2 re-chooses the transaction child first, so that the forwarded call reaches the child
     * that matches the new item. Each child must implement PageCallback, or the cast throws
     * ClassCastException. The heights are reapplied afterwards because in build 0 the best-five
     * height depends on the new item.
     */
    @Override
    public void onItemSelected2(STKItem selectedItem) {
        currentItem = selectedItem;
        if (GlobalConfig.buildNumber == 2) {
            setupTransactionFragment();
        }
        if (transactionFragment != null) {
            ((PageCallback) transactionFragment).onItemSelected2(selectedItem);
        }
        if (bestFiveFragment != null) {
            ((PageCallback) bestFiveFragment).onItemSelected2(selectedItem);
        }
        if (quoteFragment != null) {
            ((PageCallback) quoteFragment).onItemSelected2(selectedItem);
        }
        updateLayoutWeights();
    }

    /**
     * Children are added here, after onCreateView has inflated the containers they go into.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupFragments();
    }

    /**
     * In build 3, results go to the parent: 100 carries config "Area" as its result code, 101
     * carries 0, and 1 is counted and passed upward only from the second call on, when composite
     * and "Medium" are set. Any other code goes up unchanged. In other builds only BEST_FIVE_EVENT
     * and 200 are handled, and any other code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (GlobalConfig.buildNumber == 3) {
            if (requestCode == 100) {
                getParentFragment().onActivityResult(100, config.getInt("Area"), null);
            } else if (requestCode == 101) {
                getParentFragment().onActivityResult(101, 0, null);
            } else if (requestCode == 1) {
                resultCount++;
                if (resultCount >= 2) {
                    if (composite && GlobalConfig.buildNumber == 3 && config.getBoolean("Medium")) {
                        data = new Intent();
                        data.putExtra("FunctionCode", config.getString("FunctionCode"));
                        getParentFragment().onActivityResult(1, 0, data);
                    }
                }
            } else {
                getParentFragment().onActivityResult(requestCode, resultCode, data);
            }
        } else {
            if (requestCode == AppEventDispatcher.BEST_FIVE_EVENT) {
                AppEventDispatcher.getInstance().dispatch(activity, "BestFiveFrame", AppEventDispatcher.BEST_FIVE_EVENT);
            } else if (requestCode == 200) {
                Bundle args = new Bundle();
                // A 200 result is passed to the parent with the function code as an extra. An
                // exception from that call is printed and dropped.
                args.putString("FUNCTION_CODE", functionCode != null ? functionCode : "BestFiveFrame");
                try {
                    getParentFragment().onActivityResult(200, 0, new Intent().putExtras(args));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The item comes from the shared arguments when composite, from config on a fresh start,
        // and otherwise from saved state. This matches onSaveInstanceState, which saves only when not composite.
        if (composite) {
            currentItem = FunctionUtil.getSharedArguments().getParcelable(ArgumentKeys.bundleKeys.STK_ITEM);
            oddLotView = config.getBoolean("IsOddLotView", false);
        } else if (savedInstanceState == null) {
            currentItem = config.getParcelable("stkItem");
            oddLotView = config.getBoolean("IsOddLotView", false);
        } else {
            currentItem = savedInstanceState.getParcelable("stkItem");
            oddLotView = savedInstanceState.getBoolean("IsOddLotView", false);
        }
    }

    /**
     * The item is cleared before the children are told to refresh. Each child handles its own
     * state.
     */
    @Override
    public void onRefresh() {
        currentItem = null;
        if (transactionFragment != null) {
            ((PageCallback) transactionFragment).onRefresh();
        }
        if (bestFiveFragment != null) {
            ((PageCallback) bestFiveFragment).onRefresh();
        }
        if (quoteFragment != null) {
            ((PageCallback) quoteFragment).onRefresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only a standalone fragment sets pendingListener and runs the base view setup. Its return
        // value is discarded, and this method returns its own root.
        if (!composite) {
            pendingListener = true;
            super.onCreateView(inflater, container, savedInstanceState);
        }

        // Registration here must stay in step with the unregister in onDestroyView, which uses the same
        // condition and types.
        if (composite && GlobalConfig.buildNumber == 2) {
            windowState = AppState.statusStore.getInt(ArgumentKeys.bundleKeys.WINDOW_STATE);
            AppState.observerRegistry.register(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppState.observerRegistry.register(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }

        // Labels are reloaded on every view creation. updateInOutBar and setupStockInfoViews read
        // them.
        textProperties = PropertyLoader.loadProperties(activity);
        if (GlobalConfig.buildNumber == 0) {
            rootView = inflater.inflate(R.layout.fragment_best_five_frame_classic, container, false);
            stockInfoView = rootView.findViewById(R.id.view_stock_info);
            firstView = rootView.findViewById(R.id.layout_firstview);

            // When the view is recreated, the listener is removed from the previous scroll view,
            // so it is not left registered there.
            if (scrollView != null) {
                if (Build.VERSION.SDK_INT < 16) {
                    scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
                } else {
                    scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                }
            }

            scrollView = (ScrollView) rootView.findViewById(R.id.scrollView1);
            // Heights are computed from the scroll view once it has been measured
            if (viewHeight == 0) {
                scrollView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_best_five_frame_view, container, false);
            inOutBar = rootView.findViewById(R.id.best_five_frame_view_inout_bar);
            inText = (TextView) rootView.findViewById(R.id.best_five_frame_view_text_in);
            outText = (TextView) rootView.findViewById(R.id.best_five_frame_view_text_out);
            inOutText = (TextView) rootView.findViewById(R.id.best_five_frame_view_text_in_out);
            inText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getScaledSize(activity, 14));
            outText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getScaledSize(activity, 14));
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) inText.getLayoutParams();
            params.leftMargin = (int) ViewUtil.getScaledSize(activity, 5);
            inText.setLayoutParams(params);

            params = (LinearLayout.LayoutParams) outText.getLayoutParams();
            params.rightMargin = (int) ViewUtil.getScaledSize(activity, 5);
            outText.setLayoutParams(params);
            inOutProgress = (ProgressBar) rootView.findViewById(R.id.best_five_frame_view_progress_bar_in_out);
            // The bar is drawn once here with whatever item onCreate picked up, before any data
            // arrives.
            updateInOutBar();

            // The margins are changed in place on the existing params, without calling
            // setLayoutParams.
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) inOutProgress.getLayoutParams();
            marginParams.topMargin = (int) ViewUtil.getScaledSize(activity, 5);
            marginParams.bottomMargin = (int) ViewUtil.getScaledSize(activity, 5);
            marginParams.leftMargin = (int) ViewUtil.getScaledSize(activity, 10);
            marginParams.rightMargin = (int) ViewUtil.getScaledSize(activity, 10);
        }
        if (PropertyLoader.isPadMode(activity)) {
            PropertyLoader.applyStyle("BestFiveFrame", rootView);
        }

        transactionDetailView = rootView.findViewById(R.id.best_five_frame_view_transaction_detail);
        detailQuoteView = rootView.findViewById(R.id.best_five_frame_view_detail_quote);
        // This lookup runs in every build, so build 0, which skips the branch above, also gets
        // inOutText when its layout has that id.
        inOutText = (TextView) rootView.findViewById(R.id.best_five_frame_view_text_in_out);
        bestFiveView = rootView.findViewById(R.id.best_five_frame_view_best_five);

        // Initial visibility per build. Build 1 shows the bar, build 2 hides it and hides the
        // transaction panel when windowState is 2, build 0 has no bar reference and only shows the
        // panel, and any other build hides the bar.
        if (GlobalConfig.buildNumber == 1) {
            inOutBar.setVisibility(View.VISIBLE);
            transactionDetailView.setVisibility(View.VISIBLE);
        } else if (GlobalConfig.buildNumber == 2) {
            inOutBar.setVisibility(View.GONE);
            transactionDetailView.setVisibility(windowState == 2 ? View.GONE : View.VISIBLE);
        } else if (GlobalConfig.buildNumber == 0) {
            transactionDetailView.setVisibility(View.VISIBLE);
        } else {
            inOutBar.setVisibility(View.GONE);
            transactionDetailView.setVisibility(View.VISIBLE);
        }
        progressIndicator.hideProgress();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Same condition and same two types as the registration in onCreateView.
        if (composite && GlobalConfig.buildNumber == 2) {
            AppState.observerRegistry.unregister(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppState.observerRegistry.unregister(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }
    }

    @Override
    public void onPairSelected(STKItem selectedItem, STKItem previousItem) {
        // In build 0 the header is cleared only when both items exist and their codes differ.
        // Reselecting the same code keeps the old values on screen until the next push compares
        // them.
        if (GlobalConfig.buildNumber == 0 && currentItem != null && selectedItem != null && !selectedItem.code.equals(currentItem.code)) {
            clearStockTexts();
        }
        currentItem = selectedItem;
        if (GlobalConfig.buildNumber != 0) {
            // The in/out bar update is posted to the UI thread with runOnUiThread.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    updateInOutBar();
                }
            });
        }
        if (transactionFragment != null) {
            ((PageCallback) transactionFragment).onPairSelected(selectedItem, previousItem);
        }
        if (bestFiveFragment != null) {
            ((PageCallback) bestFiveFragment).onPairSelected(selectedItem, previousItem);
        }
        if (quoteFragment != null) {
            ((PageCallback) quoteFragment).onPairSelected(selectedItem, previousItem);
        }
        // Build 0 sends the price update through the handler, so notifyPriceChanges runs on the
        // handler's looper after the children have been told.
        if (GlobalConfig.buildNumber == 0) {
            handler.sendEmptyMessage(5);
        }
    }

    /**
     * Message 9 is consumed by the handler without further work.
     */
    public void requestRefresh() {
        handler.sendEmptyMessage(9);
    }

    public void setFunctionCode(String functionCode) {
        this.functionCode = functionCode;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The bar is updated first and the children are told next. In build 0 the header is then
     * rebound and retitled, which also resets the price cache.
     */
    @Override
    public void onDataLoaded() {
        if (GlobalConfig.buildNumber != 0) {
            updateInOutBar();
        }
        if (transactionFragment != null) {
            ((PageCallback) transactionFragment).onDataLoaded();
        }
        if (bestFiveFragment != null) {
            ((PageCallback) bestFiveFragment).onDataLoaded();
        }
        if (quoteFragment != null) {
            ((PageCallback) quoteFragment).onDataLoaded();
        }
        if (GlobalConfig.buildNumber == 0) {
            setupStockInfoViews();
            updateStockTitle();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // newStockDetail comes from the base class. Message 9 is sent only when it is false.
        if (GlobalConfig.buildNumber == 0 && !newStockDetail) {
            handler.sendEmptyMessage(9);
        }
        // && binds tighter than ||, so this is (build 0 and composite) or oddLotView. An odd-lot
        // view reports result 105 to the parent in any build.
        if (GlobalConfig.buildNumber == 0 && composite || oddLotView) {
            getParentFragment().onActivityResult(105, 0, null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a standalone fragment saves the item. Composite instances get it again from the
        // shared arguments in onCreate.
        if (!composite) {
            outState.putParcelable("stkItem", currentItem);
            outState.putBoolean("IsOddLotView", oddLotView);
        }
    }

    @Override
    public void onObserverEvent(EnumSet.ObserverType observerType, Bundle storeArgs, Bundle eventArgs) {
        // A window change re-reads the state before posting message 0, so the handler sees the new
        // value. A touch event passes its arguments as the message data, where the handler reads
        // "TOUCH ". Other observer types are ignored.
        if (observerType == EnumSet.ObserverType.WINDOW_CHANGE) {
            windowState = AppState.statusStore.getInt(ArgumentKeys.bundleKeys.WINDOW_STATE);
            handler.sendEmptyMessage(0);
            return;
        }
        if (observerType == EnumSet.ObserverType.WINDOW_TOUCH) {
            Message msg = new Message();
            msg.what = 3;
            msg.setData(eventArgs);
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onQuoteUpdate(TelegramEvent event) {
        // Only status 0 is examined further, and any other status just hides the progress
        // indicator. A key built with true for the current code triggers onDataLoaded. A key built
        // with false makes a standalone fragment request that key again. Exceptions, including
        // those from a null currentItem, are printed and dropped.
        if (event.status == 0) {
            try {
                PublishTelegram tm = PublishTelegram.getInstance();
                if (event.key.equals(tm.getTelegramKey(currentItem.code, true))) {
                    onDataLoaded();
                } else if (event.key.equals(tm.getTelegramKey(currentItem.code, false)) && !composite) {
                    tm.request(tm.getTelegramKey(currentItem.code, false), currentItem.code);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            progressIndicator.hideProgress();
        }
    }
}
