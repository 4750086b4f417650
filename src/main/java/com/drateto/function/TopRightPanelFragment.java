/*
 * Shows the inside/outside volume split of one stock as a progress bar with two percentage labels,
 * and hosts a trade-detail child and a best-five child inside a BestFiveFrameView. onCreate
 * resolves the current item, and onCreateView builds the frame view and draws the bar once.
 * onActivityCreated then adds the children into containers of that view, so the view must exist
 * first. Pair and data callbacks redraw the bar, and item, pair and data callbacks are forwarded
 * to each child that is not null; each child must implement PageCallback.
 */
package com.drateto.function;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.function.object.AppState;
import com.drateto.function.util.FunctionUtil;
import com.drateto.variable.object.PageCallback;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class TopRightPanelFragment extends BaseFragment {

    private int status;
    private STKItem currentItem;
    private BestFiveFrameView inOutBarView;
    private View inOutBarLayout;
    private View transactionDetailLayout;
    private ProgressBar progressBar;
    private TextView inText;
    private TextView outText;
    private Fragment transactionDetailFragment;
    private Fragment bestFiveFragment;
    private Fragment extraFragment;

    /**
     * Each child is looked up by its class-name tag. A child already present, for example after a
     * restore, is removed and replaced with a new one built from the current args, so children
     * always start from the current item and settings. commitAllowingStateLoss does not throw if
     * state was already saved.
     */
    private void addFragments() {
        Bundle args = new Bundle();
        args.putBoolean("Composite", true);
        args.putBoolean("CompositeChild", true);
        args.putInt("STATUS", status);
        args.putParcelable("stkItem", currentItem);
        // Both children get this same bundle instance, including an item count of 3 and the
        // parent's Medium and FRAME settings.
        args.putInt("ItemCount", 3);
        args.putBoolean("Medium", config.getBoolean("Medium"));
        args.putString("FRAME", config.getString("FRAME"));

        transactionDetailFragment = getChildFragmentManager().findFragmentByTag(TransactionDetailFragment.class.getName());
        if (transactionDetailFragment == null) {
            transactionDetailFragment = new TransactionDetailFragment();
            ((TransactionDetailFragment)transactionDetailFragment).setArguments(args);
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.add(inOutBarView.getViewTransactionDetailId(), transactionDetailFragment, transactionDetailFragment.getClass().getName());
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            Fragment newFragment = new TransactionDetailFragment();
            newFragment.setArguments(args);
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.remove(transactionDetailFragment);
            fragmentTransaction.add(inOutBarView.getViewTransactionDetailId(), newFragment, TransactionDetailFragment.class.getName());
            fragmentTransaction.commitAllowingStateLoss();
            transactionDetailFragment = newFragment;
        }

        bestFiveFragment = getChildFragmentManager().findFragmentByTag(BestFiveFragment3.class.getName());
        if (bestFiveFragment == null) {
            bestFiveFragment = new BestFiveFragment3();
            ((BestFiveFragment3)bestFiveFragment).setArguments(args);
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.add(inOutBarView.getViewBestFiveId(), bestFiveFragment, bestFiveFragment.getClass().getName());
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            Fragment newFragment = new BestFiveFragment3();
            newFragment.setArguments(args);
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.remove(bestFiveFragment);
            fragmentTransaction.add(inOutBarView.getViewBestFiveId(), newFragment, BestFiveFragment3.class.getName());
            fragmentTransaction.commitAllowingStateLoss();
            bestFiveFragment = newFragment;
        }
    }

    /**
     * Builds the bar from the item's inside and outside volume strings. A null or unparsable
     * string, or a null item, counts as 0. percentBuy is buy/(buy+sell), floored to two decimals,
     * times 100, and the progress value scales that by 100 again, so the bar runs from 0 to 10000.
     * Example: 1 and 2 give 0.33, then 33.00 and progress 3300, with 67 shown for outside.
     */
    private void updateProgress() {
        BigDecimal bigBuy;
        BigDecimal bigSell;
        BigDecimal bigSum;
        BigDecimal percentBuy;
        BigDecimal percentSell;

        try {
            bigBuy = new BigDecimal(currentItem.insideVolume);
        } catch (Exception e) {
            bigBuy = new BigDecimal("0");
        }

        try {
            bigSell = new BigDecimal(currentItem.outsideVolume);
        } catch (Exception e) {
            bigSell = new BigDecimal("0");
        }

        bigSum = bigBuy.add(bigSell);

        try {
            // A zero sum makes divide throw ArithmeticException, so two zero volumes give 0 for
            // inside and 100 for outside.
            percentBuy = bigBuy.divide(bigSum, 2, RoundingMode.FLOOR).multiply(new BigDecimal("100"));
        } catch (Exception e) {
            percentBuy = new BigDecimal("0");
        }

        percentSell = new BigDecimal("100").subtract(percentBuy);

        progressBar.setProgress(percentBuy.multiply(new BigDecimal("100")).intValue());
        // The secondary layer fills the whole bar whenever there is any volume. When the sum is 0
        // the bar stays empty.
        progressBar.setSecondaryProgress(bigSum.signum() == 0 ? 0 : 10000);

        // A null item reaches this point because the parses above fall back to 0; the bar is drawn
        // empty and the labels keep their old text.
        if (currentItem == null) {
            return;
        }

        String IEType = currentItem.marketType != null ? currentItem.marketType : "";
        String voluType = currentItem.stockSubType != null ? currentItem.stockSubType : "";
        // Market type 01 or 02 with subtype ZZ, and market type 05, show --% on both sides instead
        // of percentages.
        if (((IEType.equals("01") || IEType.equals("02")) && voluType.equals("ZZ")) || IEType.equals("05")) {
            inText.setText(String.format("%s%%", "--"));
            outText.setText(String.format("%s%%", "--"));
        } else {
            // A missing or empty volume string shows --, while a non-empty string that failed to
            // parse still shows a percentage computed with 0.
            inText.setText(String.format("%s%%", currentItem.insideVolume == null || currentItem.insideVolume.equals("") ? "--" : String.valueOf(percentBuy.intValue())));
            outText.setText(String.format("%s%%", currentItem.outsideVolume == null || currentItem.outsideVolume.equals("") ? "--" : String.valueOf(percentSell.intValue())));
        }

        if (inOutBarView.getTextInOut() != null && textProperties != null) {
            inOutBarView.getTextInOut().setText(textProperties.getProperty("BEST_FIVE_INOUT", ""));
            inOutBarView.getTextInOut().setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 8));
        }
    }

    /**
     * Only stores and forwards the item; the bar is redrawn later by onPairSelected or
     * onDataLoaded.
     */
    @Override
    public void onItemSelected2(STKItem stkItem) {
        this.currentItem = stkItem;

        if (transactionDetailFragment != null) {
            ((PageCallback) transactionDetailFragment).onItemSelected2(stkItem);
        }
        if (bestFiveFragment != null) {
            ((PageCallback) bestFiveFragment).onItemSelected2(stkItem);
        }
        if (extraFragment != null) {
            ((PageCallback) extraFragment).onItemSelected2(stkItem);
        }
    }

    /**
     * Children are added here, after onCreateView has built inOutBarView, because they need its
     * container ids.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        addFragments();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppState.statusStore.putInt(ArgumentKeys.bundleKeys.statusKey, 1);

        // Composite mode takes the item from the shared intent; otherwise saved state wins over
        // the config arguments and reads back what onSaveInstanceState wrote.
        if (composite) {
            currentItem = FunctionUtil.getIntent().getParcelable(ArgumentKeys.bundleKeys.stkItemKey);
        } else {
            if (savedInstanceState == null) {
                currentItem = config.getParcelable("stkItem");
            } else {
                currentItem = savedInstanceState.getParcelable("stkItem");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pendingListener = true;
        super.onCreateView(inflater, container, savedInstanceState);

        // Loaded before the first updateProgress, which sets the in/out caption only when
        // textProperties is not null.
        textProperties = PropertyLoader.loadProperties(activity);

        inOutBarView = new BestFiveFrameView(activity, false);

        inOutBarLayout = inOutBarView.getViewInOutBar();
        transactionDetailLayout = inOutBarView.getViewTransactionDetail();
        progressBar = inOutBarView.getProgressBarInOut();
        inText = inOutBarView.getTextIn();
        outText = inOutBarView.getTextOut();

        // The first draw uses whatever item onCreate resolved, which may be null.
        updateProgress();

        // The margins are changed on the existing params object, before the view is returned and
        // laid out.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) progressBar.getLayoutParams();
        params.topMargin = (int)ViewUtil.dpToPx(activity, 5);
        params.bottomMargin = (int)ViewUtil.dpToPx(activity, 5);
        params.leftMargin = (int)ViewUtil.dpToPx(activity, 10);
        params.rightMargin = (int)ViewUtil.dpToPx(activity, 10);

        inOutBarLayout.setVisibility(View.VISIBLE);
        transactionDetailLayout.setVisibility(View.VISIBLE);


        host.dismissProgressDialog();

        return inOutBarView;
    }

    @Override
    public void onPairSelected(STKItem selectItem, STKItem comparedSelectItem) {
        this.currentItem = selectItem;
        // Only the bar update is posted to the UI thread; forwarding to the children runs on the
        // calling thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateProgress();
            }
        });

        if (transactionDetailFragment != null) {
            ((PageCallback) transactionDetailFragment).onPairSelected(selectItem, comparedSelectItem);
        }
        if (bestFiveFragment != null) {
            ((PageCallback) bestFiveFragment).onPairSelected(selectItem, comparedSelectItem);
        }
        if (extraFragment != null) {
            ((PageCallback) extraFragment).onPairSelected(selectItem, comparedSelectItem);
        }
    }

    @Override
    public void onDataLoaded() {
        // Unlike onPairSelected, this redraws the bar directly on the calling thread.
        updateProgress();
        if (transactionDetailFragment != null) {
            ((PageCallback) transactionDetailFragment).onDataLoaded();
        }
        if (bestFiveFragment != null) {
            ((PageCallback) bestFiveFragment).onDataLoaded();
        }
        if (extraFragment != null) {
            ((PageCallback) extraFragment).onDataLoaded();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate on recreation when the fragment is not composite.
        outState.putParcelable("stkItem", currentItem);
    }
}
