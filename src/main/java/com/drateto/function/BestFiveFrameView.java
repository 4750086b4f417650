/*
 * Stacks a stock-quote panel: an in/out bar holding a progress bar and three texts, a transaction
 * detail area and a best-five area, plus a detail quote area in compact or classic mode and a
 * stock-info row and first view in classic mode only. init picks one of three merge layouts from
 * compactMode and GlobalConfig.buildNumber, looks the children up once and keeps them in fields
 * the getters hand out. onMeasure derives a scale from the width and splits the height among the
 * children. onLayout then stacks them top to bottom from those measured sizes and sets the in/out
 * text sizes from the same scale.
 */
package com.drateto.function;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drateto.function.object.AppState;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.ViewUtil;

/**
 * Overrides both onMeasure and onLayout without calling the RelativeLayout versions, so sizes and
 * positions come only from this class, not from RelativeLayout rules in the XML.
 */
public class BestFiveFrameView extends RelativeLayout {
    /**
     * Only set in init; together with buildNumber it chooses the layout there and the branches in
     * onMeasure and onLayout.
     */
    private boolean compactMode = false;

    /**
     * Inflating with this as the parent returns this, so rootView is the frame itself and the
     * black background set in init covers the whole view.
     */
    private View rootView;
    private View inOutBar;
    private View transactionDetail;
    private View bestFive;
    private View detailQuote;
    /**
     * stockInfo and firstView are only looked up for buildNumber 0 and stay null otherwise; their
     * getters then return null.
     */
    private View stockInfo;
    private View firstView;

    private ProgressBar progressBarInOut;
    private TextView textIn;
    private TextView textInOut;
    private TextView textOut;

    /**
     * Landscape classic measurement uses offset both as best five's height cap and as extra height
     * for the scrolled content.
     */
    private int offset;
    /**
     * Starts false, which selects the portrait formulas in the buildNumber 0 measurement.
     */
    private boolean landscapeMode = false;
    /**
     * Set at the start of each onMeasure and read again in onLayout; a layout pass follows a
     * measure pass, so onLayout sees the value from the latest measurement.
     */
    private float scale;

    /**
     * There is no (Context, AttributeSet) constructor, so the view is created in code rather than
     * from XML, and compact mode is fixed here.
     */
    public BestFiveFrameView(Context context, boolean compactMode) {
        super(context);
        init(context, compactMode);
    }

    private void init(Context context, boolean compactMode) {
        this.compactMode = compactMode;
        LayoutInflater mInflater = LayoutInflater.from(context);
        // buildNumber 0 always gets the classic layout, even when compactMode is false; compact
        // mode on other builds gets the old layout; everything else gets the default layout, where
        // detailQuote is not looked up and stays null.
        if (compactMode || GlobalConfig.buildNumber == 0) {
            if (GlobalConfig.buildNumber == 0) {
                rootView = mInflater.inflate(LayoutIds.merge_best_five_frame_view_classic, this);
                stockInfo = rootView.findViewById(IdRes.view_stock_info);
                firstView = rootView.findViewById(IdRes.layout_firstview);
            } else {
                rootView = mInflater.inflate(LayoutIds.merge_best_five_frame_view_old, this);
            }
            detailQuote = rootView.findViewById(IdRes.best_five_frame_view_detail_quote);
            rootView.setBackgroundColor(Color.BLACK);
        } else {
            rootView = mInflater.inflate(LayoutIds.merge_best_five_frame_view, this);
        }

        inOutBar = rootView.findViewById(IdRes.best_five_frame_view_inout_bar);

        // buildNumber 3 hides the bar's image and in/out text with INVISIBLE, which keeps their
        // space; buildNumber 0 removes the whole bar with GONE, and onMeasure and onLayout also
        // skip it for that build.
        if (GlobalConfig.buildNumber == 3) {
            inOutBar.findViewById(IdRes.best_five_frame_view_imageview_in_out).
                    setVisibility(View.INVISIBLE);
            inOutBar.findViewById(IdRes.best_five_frame_view_text_in_out).
                    setVisibility(View.INVISIBLE);
        } else if (GlobalConfig.buildNumber == 0) {
            inOutBar.setVisibility(View.GONE);
        } else {
            inOutBar.setVisibility(View.VISIBLE);
        }

        transactionDetail = rootView.findViewById(IdRes.best_five_frame_view_transaction_detail);

        bestFive = rootView.findViewById(IdRes.best_five_frame_view_best_five);

        // These lookups run for every layout; onLayout dereferences textIn and textOut for every
        // build except 0, and init dereferences the progress bar for buildNumber 3.
        progressBarInOut = (ProgressBar) rootView.findViewById(
                IdRes.best_five_frame_view_progress_bar_in_out);
        textIn = (TextView) rootView.findViewById(IdRes.best_five_frame_view_text_in);
        textOut = (TextView) rootView.findViewById(IdRes.best_five_frame_view_text_out);
        textInOut = (TextView) rootView.findViewById(IdRes.best_five_frame_view_text_in_out);
        if (GlobalConfig.buildNumber == 3) {
            progressBarInOut.setProgressDrawable(
                    getResources().getDrawable(DrawableRes.progressbar_in_out_stage3));
        }
    }

    public ProgressBar getProgressBarInOut() {
        return progressBarInOut;
    }

    public TextView getTextIn() {
        return textIn;
    }

    public TextView getTextInOut() {
        return textInOut;
    }

    public TextView getTextOut() {
        return textOut;
    }

    public View getViewBestFive() {
        return bestFive;
    }

    /**
     * The id getters return fixed resource ids whatever layout was inflated.
     */
    public int getViewBestFiveId() {
        return IdRes.best_five_frame_view_best_five;
    }

    public View getViewDetailQuote() {
        return detailQuote;
    }

    public int getViewDetailQuoteId() {
        return IdRes.best_five_frame_view_detail_quote;
    }

    public View getViewFirstView() {
        return firstView;
    }

    public View getViewInOutBar() {
        return inOutBar;
    }

    public View getViewStockInfo() {
        return stockInfo;
    }

    public View getViewTransactionDetail() {
        return transactionDetail;
    }

    public int getViewTransactionDetailId() {
        return IdRes.best_five_frame_view_transaction_detail;
    }

    /**
     * Ignores l, t, r and b and places each child from y = 0 of this view with its measured width
     * and height, so every child it places must have been measured by onMeasure first.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Default layout: bar, transaction detail and best five stacked in that order; e.g.
        // heights 78, 420 and 701 put transaction detail at 78 to 498 and best five at 498 to
        // 1199.
        if (!compactMode && GlobalConfig.buildNumber != 0) {
            int w4 = inOutBar.getMeasuredWidth();
            int h4 = inOutBar.getMeasuredHeight();
            inOutBar.layout(0, 0, w4, h4);

            int w1_td = transactionDetail.getMeasuredWidth();
            int h1_td = transactionDetail.getMeasuredHeight();
            transactionDetail.layout(0, h4, w1_td, h4 + h1_td);

            int w3 = bestFive.getMeasuredWidth();
            int h3 = bestFive.getMeasuredHeight();
            bestFive.layout(0, h4 + h1_td, w3, h4 + h1_td + h3);
        } else {
            int startPoint;
            // Classic layout: stock info on top, first view under it, then child 2, a ScrollView
            // whose content child is placed at 0, 0 inside it; the casts need child 2 to be a
            // ScrollView with a first child.
            if (GlobalConfig.buildNumber == 0) {
                int wsi = stockInfo.getMeasuredWidth();
                int hsi = stockInfo.getMeasuredHeight();
                stockInfo.layout(0, 0, wsi, hsi);

                int w0 = firstView.getMeasuredWidth();
                int h0 = firstView.getMeasuredHeight();
                firstView.layout(0, hsi, w0, hsi + h0);

                int w1 = getChildAt(2).getMeasuredWidth();
                int h1 = getChildAt(2).getMeasuredHeight();
                getChildAt(2).layout(0, hsi + h0, w1, h1);

                int w2 = ((ScrollView) getChildAt(2)).getChildAt(0).getMeasuredWidth();
                int h2 = ((ScrollView) getChildAt(2)).getChildAt(0).getMeasuredHeight();
                ((ScrollView) getChildAt(2)).getChildAt(0).layout(0, 0, w2, h2);

                int w1_td = transactionDetail.getMeasuredWidth();
                int h1_td = transactionDetail.getMeasuredHeight();
                // Transaction detail starts at y = 0 and startPoint becomes its height, so best
                // five is placed right under it.
                transactionDetail.layout(0, 0, w1_td, h1_td);
                startPoint = h1_td;
            } else {
                // Old layout: child 1 must be a ScrollView; startPoint stays 0, so best five is
                // also placed from y = 0.
                int w1_td = transactionDetail.getMeasuredWidth();
                int h1_td = transactionDetail.getMeasuredHeight();
                transactionDetail.layout(0, 0, w1_td, h1_td);

                int w2 = getChildAt(1).getMeasuredWidth();
                int h2 = getChildAt(1).getMeasuredHeight();
                getChildAt(1).layout(0, h1_td, w2, h2);

                int w2_3 = ((ScrollView) getChildAt(1)).getChildAt(0).getMeasuredWidth();
                int h2_3 = ((ScrollView) getChildAt(1)).getChildAt(0).getMeasuredHeight();
                ((ScrollView) getChildAt(1)).getChildAt(0).layout(0, 0, w2_3, h2_3);
                startPoint = 0;
            }
            int w3 = bestFive.getMeasuredWidth();
            int h3 = bestFive.getMeasuredHeight();
            bestFive.layout(0, startPoint, w3, startPoint + h3);

            // endPoint is the next free y: the in/out bar goes under best five except for
            // buildNumber 0, then detail quote; e.g. startPoint 300, best five 400 and bar 78 put
            // detail quote at 778.
            int endPoint = startPoint + h3;
            if (GlobalConfig.buildNumber != 0) {
                int w4 = inOutBar.getMeasuredWidth();
                int h4 = inOutBar.getMeasuredHeight();
                inOutBar.layout(0, endPoint, w4, endPoint + h4);
                endPoint = endPoint + h4;
            }
            int w5 = detailQuote.getMeasuredWidth();
            int h5 = detailQuote.getMeasuredHeight();
            detailQuote.layout(0, endPoint, w5, endPoint + h5);
        }

        // Sizes are set in pixels from scale: with scale 2.25 both texts become 31.5 px and the
        // margins (int) 11.25 = 11 px; the casts need both texts to sit in a LinearLayout.
        if (GlobalConfig.buildNumber != 0) {
            textIn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.0f * scale);
            ((LinearLayout.LayoutParams) textIn.getLayoutParams()).leftMargin = (int) (5.0f * scale);

            textOut.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.0f * scale);
            ((LinearLayout.LayoutParams) textOut.getLayoutParams()).rightMargin = (int) (5.0f * scale);
        }
    }

    /**
     * Reads only the sizes of the incoming specs, whatever their mode, and reports exactly that
     * size at the end, so this view takes all the space its parent offers; children are measured
     * with caps derived from that size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int screenWidth = MeasureSpec.getSize(widthMeasureSpec);
        int screenHeight = MeasureSpec.getSize(heightMeasureSpec);
        // sizes are scaled against a 320 px wide reference layout
        scale = screenWidth / 320.0f;
        // Compact, non-classic: transaction detail is capped at four rows of (int) (32 * scale); a
        // 720 px width gives scale 2.25, so the cap is 72 * 4 = 288 px.
        if (compactMode && GlobalConfig.buildNumber != 0) {
            int hIO = (int) (32 * scale) * 4;
            transactionDetail.measure(
                    widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(hIO, MeasureSpec.AT_MOST));

            // Child 1, the scroll view, gets the full size exactly, and its content gets hSTI plus
            // two thirds of the height: for 1200 px at scale 2.25, 78 + 2 * 400 = 878 px.
            int hSTI = (int) (35 * scale);
            getChildAt(1).measure(
                    MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(screenHeight, MeasureSpec.EXACTLY));

            ((ScrollView) getChildAt(1)).getChildAt(0).measure(
                    MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(hSTI + (2 * (screenHeight / 3)),
                            MeasureSpec.EXACTLY));

            // The bar is capped at 35 * scale, and both detail quote and best five at a third of
            // the height, 400 px for 1200.
            inOutBar.measure(
                    MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int) (35 * scale), MeasureSpec.AT_MOST));

            detailQuote.measure(
                    MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(screenHeight / 3, MeasureSpec.AT_MOST));

            bestFive.measure(
                    MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(screenHeight / 3, MeasureSpec.AT_MOST));
        } else {
            // Classic: stock info and first view are capped at 20 and 25 times scale, 45 and 56 px
            // at scale 2.25, and child 2, the scroll view, takes the full size exactly.
            if (GlobalConfig.buildNumber == 0) {
                stockInfo.measure(
                        MeasureSpec.makeMeasureSpec(
                                widthMeasureSpec, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(
                                (int) (20 * scale), MeasureSpec.AT_MOST));

                firstView.measure(
                        MeasureSpec.makeMeasureSpec(
                                widthMeasureSpec, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec((int) (25 * scale), MeasureSpec.AT_MOST));

                getChildAt(2).measure(
                        MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(screenHeight, MeasureSpec.EXACTLY));

                // Scrolled content height. Portrait adds a quarter and three thirds of the height:
                // 300 + 800 + 400 = 1500 for 1200 px, more than the scroll view's 1200, so the
                // content can scroll. Landscape uses a quarter, or 5/12 when
                // ViewUtil.getScreenHeight is at least 1334, plus a third plus offset.
                int h2BestFive;
                if (landscapeMode) {
                    if (ViewUtil.getScreenHeight(getContext()) < 1334) {
                        h2BestFive = (screenHeight / 4) + (screenHeight / 3)+ offset;
                    } else {
                        h2BestFive = (screenHeight * 5 / 12) + (screenHeight / 3)+ offset;
                    }
                } else {
                    h2BestFive = (screenHeight / 4) + 2 * (screenHeight / 3) + (screenHeight / 3);
                }

                ((ScrollView) getChildAt(2)).getChildAt(0).measure(
                        MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(h2BestFive, MeasureSpec.EXACTLY));

                // The same 1334 threshold sets the transaction detail cap to a quarter or 5/12 of
                // the height, matching the first term of the landscape content height.
                if (ViewUtil.getScreenHeight(getContext()) < 1334) {
                    transactionDetail.measure(
                            MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(screenHeight / 4, MeasureSpec.AT_MOST));
                }else{
                    transactionDetail.measure(
                            MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(screenHeight * 5 / 12, MeasureSpec.AT_MOST));
                }

                // Landscape caps best five at offset; portrait caps it at two thirds, computed as
                // screenHeight / 3 * 2, so 1200 gives 800 and 1000 gives 333 * 2 = 666.
                if(landscapeMode) {
                    bestFive.measure(
                            MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(offset, MeasureSpec.AT_MOST));
                } else {
                    bestFive.measure(
                            MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(screenHeight / 3 * 2, MeasureSpec.AT_MOST));
                }

                detailQuote.measure(
                        MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(screenHeight / 3, MeasureSpec.AT_MOST));
            } else if (GlobalConfig.buildNumber == 3) {
                inOutBar.measure(
                        widthMeasureSpec,
                        MeasureSpec.makeMeasureSpec((int) (35 * scale), MeasureSpec.AT_MOST));

                transactionDetail.measure(
                        widthMeasureSpec,
                        MeasureSpec.makeMeasureSpec(
                                (screenHeight - (int) (35 * scale)) * 1 / 2,
                                MeasureSpec.AT_MOST));

                bestFive.measure(
                        widthMeasureSpec,
                        MeasureSpec.makeMeasureSpec(
                                (screenHeight - (int) (35 * scale)) * 1 / 2,
                                MeasureSpec.AT_MOST));
            } else {
                int wIO;
                int hIO;
                int hBF;
                // Other builds choose by the status stored under ArgumentKeys.Common.STATUS in
                // AppState.statusStore.
                switch (AppState.statusStore.getInt(ArgumentKeys.Common.STATUS)) {
                    case 1: {
                        // When retryCount differs from 100015, the bar is capped at 0 and the
                        // other two share halves; otherwise the bar gets 35 * scale and the rest
                        // splits 9/24 and 15/24, e.g. 1122 px gives 420 and 701.
                        if (GlobalConfig.retryCount != 100015) {
                            hIO = 0;
                            inOutBar.measure(
                                    widthMeasureSpec,
                                    MeasureSpec.makeMeasureSpec(hIO, MeasureSpec.AT_MOST));
                            hBF = screenHeight / 2;
                            transactionDetail.measure(
                                    widthMeasureSpec,
                                    MeasureSpec.makeMeasureSpec(hBF, MeasureSpec.AT_MOST));

                            bestFive.measure(
                                    widthMeasureSpec,
                                    MeasureSpec.makeMeasureSpec(hBF, MeasureSpec.AT_MOST));
                        } else {
                            wIO = widthMeasureSpec;
                            hIO = (int) (35 * scale);
                            inOutBar.measure(
                                    wIO,
                                    MeasureSpec.makeMeasureSpec(hIO, MeasureSpec.AT_MOST));
                            hBF = (screenHeight - (int) (35 * scale)) * 9 / 24;
                            transactionDetail.measure(
                                    wIO,
                                    MeasureSpec.makeMeasureSpec(hBF, MeasureSpec.AT_MOST));
                            int hBB = (screenHeight - (int) (35 * scale)) * 15 / 24;
                            bestFive.measure(
                                    wIO,
                                    MeasureSpec.makeMeasureSpec(hBB, MeasureSpec.AT_MOST));
                        }
                        break;
                    }
                    // Status 2: bar and transaction detail are capped at 0, and best five receives
                    // the parent's height spec unchanged, so it can take the whole height.
                    case 2: {
                        hIO = 0;
                        inOutBar.measure(
                                widthMeasureSpec,
                                MeasureSpec.makeMeasureSpec(hIO, MeasureSpec.AT_MOST));

                        transactionDetail.measure(
                                widthMeasureSpec,
                                MeasureSpec.makeMeasureSpec(hIO, MeasureSpec.AT_MOST));

                        bestFive.measure(
                                widthMeasureSpec,
                                heightMeasureSpec);
                        break;
                    }
                    // Default status: buildNumber 1 with enableLocalCache gets a 35 * scale bar
                    // and 4/10 and 6/10 of the rest, 448 and 673 px of 1122; all other cases get
                    // no bar and two halves.
                    default: {
                        if (GlobalConfig.buildNumber == 1) {
                            if (GlobalConfig.enableLocalCache) {
                                int wOB = widthMeasureSpec;
                                int hOB = (int) (35 * scale);
                                inOutBar.measure(
                                        wOB,
                                        MeasureSpec.makeMeasureSpec((int) hOB, MeasureSpec.AT_MOST));

                                transactionDetail.measure(
                                        wOB,
                                        MeasureSpec.makeMeasureSpec(
                                                (screenHeight - (int) (35 * scale)) * 4 / 10,
                                                MeasureSpec.AT_MOST));

                                bestFive.measure(
                                        wOB,
                                        MeasureSpec.makeMeasureSpec(
                                                (screenHeight - (int) (35 * scale)) * 6 / 10,
                                                MeasureSpec.AT_MOST));
                            } else {
                                hIO = 0;
                                int wIo1 = widthMeasureSpec;
                                inOutBar.measure(
                                        wIo1, MeasureSpec.makeMeasureSpec(hIO, MeasureSpec.AT_MOST));
                                hBF = screenHeight / 2;
                                transactionDetail.measure(
                                        wIo1,
                                        MeasureSpec.makeMeasureSpec(hBF, MeasureSpec.AT_MOST));
                                bestFive.measure(
                                        wIo1,
                                        MeasureSpec.makeMeasureSpec(hBF, MeasureSpec.AT_MOST));
                            }
                        } else {
                            hIO = 0;
                            inOutBar.measure(
                                    widthMeasureSpec,
                                    MeasureSpec.makeMeasureSpec(hIO, MeasureSpec.AT_MOST));
                            int wIO1 = widthMeasureSpec;
                            hBF = screenHeight / 2;
                            transactionDetail.measure(
                                    wIO1,
                                    MeasureSpec.makeMeasureSpec(hBF, MeasureSpec.AT_MOST));
                            bestFive.measure(
                                    wIO1,
                                    MeasureSpec.makeMeasureSpec(hBF, MeasureSpec.AT_MOST));
                        }
                        break;
                    }
                }
            }
        }
        setMeasuredDimension(screenWidth, screenHeight);
    }
}
