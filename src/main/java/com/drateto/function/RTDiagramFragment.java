/*
 * Draws a live diagram for one stock item picked from a list. It switches between an intraday NC
 * view, a CHART2 chart view and an AA5Dtrend view, according to the range code behind the selected
 * range button. Data flows from loadItemDetail, which queries the quote and merges it into
 * currentItem, to requestChartData, whose network callbacks post parsed results to uiHandler as
 * message codes such as 3 (replace NC data), 4 (append), 7 (chart) and 2 (item switched). After
 * the first NC reply, refreshHandler ticks every 5000 ms and sends an incremental NC request only
 * when hasPendingPush is set by a push or a pair selection and no request is in flight; trend data
 * instead re-polls through message 16 every four minutes. The selected range index and item
 * position are shared through AppState.sharedBundle and the composite bundle, and window, scroll
 * and orientation changes reach parent or target fragments through onActivityResult request codes.
 */
package com.drateto.function;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.classical.StockColorUtil;
import com.drateto.function.object.AppState;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.function.object.StockItemListener;
import com.drateto.function.state.ForegroundState;
import com.drateto.function.util.FunctionUtil;
import com.drateto.function.util.RequestCodeHelper;
import com.drateto.telegram.object.AA5Dtrend;
import com.drateto.telegram.object.AA5DtrendItem;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.TelegramDataParser;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.Chart2Data;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.KBarHelper;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DiagramBase;
import com.drateto.widget.DiagramChart;
import com.drateto.widget.DiagramNC;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SlidingView;
import com.drateto.widget.StockCardView;
import com.drateto.widget.TrendDiagram;
import com.drateto.widget.TrendItem;
import com.drateto.widget.object.DiagramItem;

import com.drateto.network.PushListener;
import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

/**
 * Behaviour branches on the inherited composite and compositeChild flags, on newStockDetail read
 * from config, and on GlobalConfig.buildNumber values 0 to 3, which pick layouts, click handling
 * and how the range index is restored; a change to one branch usually has a twin in onCreateView,
 * layoutRangeButtons, rangeClickListener and onConfigurationChanged that must be kept in step.
 */
public class RTDiagramFragment extends BaseFragment
{
    // function code
    private static String functionCode = "RTDiagram";

    // range selector button
    private LinearLayout rangeGroup;

    // content view
    private View contentView;

    // sliding layout
    private SlidingView slidingView;

    // not support layout
    private RelativeLayout notSupportLayout;

    // rotate image
    private ImageView rotateImage;

    // loading
    private RelativeLayout progressLayout;

    // stock name
    private TextView nameText;

    // more
    private Drawable upDrawable;

    // less
    private Drawable downDrawable;

    // content text
    private TextView titleText;

    // time text
    private TextView timeText;

    // line title
    private View titleLine;

    // stock info view
    private View stockInfoView;

    // stock card view
    private StockCardView stockCardView;

    // top scroll view
    private HorizontalScrollView topScrollView;

    // stock list adapter
    private StockListAdapter listAdapter;

    // window status
    private int windowStatus;

    // screen width
    private int screenWidth;

    // range index
    private int rangeIndex;

    // range array
    private String[] rangeCodes, rangeNames;

    // observer
    private StockItemListener observer = new StockItemListener()
    {
        @Override
        public void onEvent(EnumSet.ObserverType enmType, Bundle inBundle, Bundle outBundle)
        {
            // Each event type is turned into a uiHandler message or a flag, so view work happens
            // on the handler's looper rather than on whatever thread dispatched the observer
            // event.
            if (enmType == EnumSet.ObserverType.WINDOW_CHANGE)
            {
                Message msg = new Message();
                // Message 1 carries the window status before and after the change in arg1 and
                // arg2, but case 1 reads the windowStatus field, not the message arguments.
                msg.what = 1;
                msg.arg1 = inBundle.getInt("BEFORE_STATUS");
                msg.arg2 = inBundle.getInt("AFTER_STATUS");

                // The field is written before the message is sent, so case 1 already sees the new
                // status when it runs.
                windowStatus = msg.arg2;
                uiHandler.sendMessage(msg);
            }
            else if (enmType == EnumSet.ObserverType.STOCK_PUSH)
            {
                // The pushed item is taken from the shared bundle rather than from the event
                // bundles, so it must have been stored there under STOCK_ITEM before this event is
                // dispatched.
                currentItem = (STKItem) AppState.sharedBundle.getParcelable(ArgumentKeys.BundleKeys.STOCK_ITEM);
                // Only marks new data; the next 5000 ms refreshHandler tick sends the incremental
                // NC request.
                hasPendingPush = true;
            }
            else if (enmType == EnumSet.ObserverType.WINDOW_TOUCH)
            {
                Message showMsg = new Message();
                showMsg.what = 8;
                // The dispatcher's outBundle becomes the message data, which case 8 reads for its
                // touch state.
                showMsg.setData(outBundle);
                uiHandler.sendMessage(showMsg);
            }
        }
    };

    // ui handler
    private Handler uiHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            // Handled codes return true; code 16 and any unknown code fall through to return
            // false.
            switch (msg.what)
            {
                // lay out range buttons
                case 0:
                    // Sent by the one-shot global layout listener once contentView has a measured
                    // width in screenWidth.
                    layoutRangeButtons();
                    return true;

                // update layout for view pager
                case 1:
                    // Child panes ignore window changes; only the parent pane re-lays out its
                    // title line and diagrams.
                    if (!compositeChild)
                    {
                        titleLine.setVisibility(windowStatus != 2 ? View.VISIBLE : View.GONE);

                        // Window status 2 forces the first range and clears both data sets;
                        // onDataLoaded then requests fresh data for that range.
                        if (windowStatus == 2)
                        {
                            rangeIndex = 0;
                            AppState.sharedBundle.putInt(ArgumentKeys.BundleKeys.RANGE_INDEX, rangeIndex);

                            ncView.setNCData(null);
                            chartView.setChartData(null);
                            updateRangeView();
                            updateRangeButtonBackground();
                            onDataLoaded();
                        }

                        // Status 2 draws one price range with volume inside the plot; any other
                        // status draws two price ranges with volume outside.
                        ncView.setPriceRangeCount(windowStatus == 2 ? 1 : 2);
                        ncView.setVolumeType(windowStatus == 2 ? DiagramNC.VolumeType.VOLUME_IN : DiagramNC.VolumeType.VOLUME_OUT);
                        ncView.invalidate();

                        chartView.setVolumeType(windowStatus == 2 ? DiagramChart.VolumeType.VOLUME_IN : DiagramChart.VolumeType.VOLUME_OUT);
                        // The period label is shown on the chart only in window status 2.
                        chartView.setShowPeriod(windowStatus == 2);
                        chartView.invalidate();
                    }
                    return true;

                // update item data
                case 2:
                    // Publishing the position lets other panes that read the composite bundle
                    // follow the item switch.
                    FunctionUtil.getCompositeBundle().putInt(ArgumentKeys.BundleKeys.ITEM_POSITION, itemPosition);

                    // Re-queries the quote only when landscape is requested; in portrait the quote
                    // arrives through onQuoteUpdate or the push listener.
                    exitLandscapeIfNeeded();

                    // With ncData cleared, the next NC reply is posted as message 3 and replaces
                    // the data instead of being appended by message 4.
                    ncData = null;
                    host.setLoading(GlobalConfig.isLevel2Required(currentItem));

                    // Both diagrams are blanked and rebound to the new item before onDataLoaded
                    // sends the new request, so old bars are never drawn against the new item.
                    ncView.setIsDrawClassical(drawClassical);
                    ncView.setItem(currentItem);
                    ncView.setNCData(null);
                    ncView.invalidate();

                    chartView.setItem(currentItem);
                    chartView.setChartData(null);
                    chartView.invalidate();

                    // sets item to trend view
                    trendView.setItem(currentItem);

                    // updates ui state and checks if data exists
                    onDataLoaded();
                    return true;

                // to request data back success
                case 3:
                    // First NC reply: the volume unit and its label depend on the item's market
                    // type and the scale in the reply, so they are set before the data.
                    ncData = (NCData) msg.obj;

                    ncView.setIsDrawClassical(drawClassical);
                    ncView.setItem(currentItem);
                    ncView.setVolumeUnit(PriceFormatUtils.getVolumeUnit(currentItem.marketType, ncData.volumeScale));
                    ncView.setVolumeUnitText(PriceFormatUtils.getVolumeUnitText(activity, currentItem.marketType, ncData.volumeScale));
                    ncView.setNCData(ncData);
                    ncView.invalidate();

                    // Called after the NC data is set, so the page reload shows the new diagram.
                    host.reloadPage();
                    return true;

                case 4:

                    // Appends a refresh increment; if ncData was cleared meanwhile, for example by
                    // an item switch, the increment is dropped.
                    if (ncData != null && msg.obj != null)
                    {
                        ncData.append((NCData) msg.obj);
                        ncView.setNCData(ncData);
                    }
                    return true;

                // set loading visible
                case 5:

                    // The loading overlay stays hidden in new-stock-detail mode, while message 6
                    // still hides it unconditionally.
                    if (!newStockDetail)
                    {
                        progressLayout.setVisibility(View.VISIBLE);
                    }
                    return true;

                // set loading invisible
                case 6:
                    progressLayout.setVisibility(View.INVISIBLE);
                    return true;

                // draw chart
                case 7:
                    // chartData may be null when parsing gave nothing; the view is still cleared
                    // and redrawn, but the volume unit is only updated for real data.
                    chartData = (Chart2Data) msg.obj;

                    chartView.setItem(currentItem);
                    chartView.setChartData(chartData);

                    if (chartData != null)
                    {
                        // The chart keeps volumeScale as a number, so it is turned into a String
                        // for the same volume unit helpers the NC path uses.
                        chartView.setVolumeUnit(PriceFormatUtils.getVolumeUnit(currentItem.marketType, String.valueOf(chartData.volumeScale)));
                        chartView.setVolumeUnitText(PriceFormatUtils.getVolumeUnitText(activity, currentItem.marketType, String.valueOf(chartData.volumeScale)));
                    }

                    chartView.invalidate();
                    return true;

                case 8:

                    // Runs only when the page stored in config differs from the page FunctionUtil
                    // reports; a touch-down then hides the content and any other touch state shows
                    // it again.
                    if (config.getInt("PAGE ") != FunctionUtil.getPage(config))
                    {
                        if (msg.getData().getString("TOUCH ").equals("TOUCH_DOWN "))
                        {
                            contentView.setVisibility(View.GONE);
                        }
                        else
                        {
                            contentView.setVisibility(View.VISIBLE);
                        }
                    }

                    return true;

                case 9:
                    // Clears both diagrams without touching refresh state or the selected range.
                    ncView.setNCData(null);
                    chartView.setChartData(null);

                    ncView.invalidate();
                    chartView.invalidate();
                    return true;

                case 10:
                    // Posted 300 ms after a back key in landscape; content is hidden before the
                    // switch to portrait so the old layout is not shown rotating.
                    contentView.setVisibility(View.INVISIBLE);
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    return true;

                case 11:

                    // Null checks let this redraw run even if the message arrives before
                    // onCreateView has built the diagrams.
                    if (ncView != null)
                    {
                        ncView.invalidate();
                    }

                    if (chartView != null)
                    {
                        chartView.invalidate();
                    }

                    return true;

                case 12:
                    // Refreshes item names and the yellow selection mark before the list is shown.
                    listAdapter.notifyDataSetChanged();

                    if (popupWindow != null && titleLine != null)
                    {
                        // The popup is anchored under the title line at the right third of the
                        // screen: a 1080 px wide screen gives a 720 px offset and a 360 px width.
                        popupWindow.setHorizontalOffset((int) (ViewUtil.getScreenWidth(activity) * 2f / 3f));
                        popupWindow.setWidth((int) (ViewUtil.getScreenWidth(activity) / 3f));
                        popupWindow.setAnchorView(titleLine);
                        popupWindow.show();
                        // These list calls follow show() because ListPopupWindow builds its list
                        // view only when it is shown.
                        popupWindow.getListView().setSelection(itemPosition);
                        popupWindow.getListView().setDivider(new ColorDrawable(Color.BLACK));
                        popupWindow.getListView().setDividerHeight((int) ViewUtil.dpToPx(activity, 1));
                        popupWindow.getListView().setCacheColorHint(Color.TRANSPARENT);
                        popupWindow.getListView().setPadding((int) ViewUtil.dpToPx(activity, 5), 0, (int) ViewUtil.dpToPx(activity, 5), 0);
                    }

                    return true;

                case 13:
                    ncView.setNCData(null);
                    chartView.setChartData(null);

                    // The new window status arrives in arg2 from request code 101 and has already
                    // been stored in windowStatus, so the title line and the diagram modes below
                    // agree.
                    titleLine.setVisibility(msg.arg2 != 2 ? View.VISIBLE : View.GONE);
                    updateRangeView();
                    updateRangeButtonBackground();
                    onDataLoaded();

                    ncView.setPriceRangeCount(windowStatus == 2 ? 1 : 2);
                    ncView.setVolumeType(windowStatus == 2 ? DiagramNC.VolumeType.VOLUME_IN : DiagramNC.VolumeType.VOLUME_OUT);
                    ncView.invalidate();

                    chartView.setVolumeType(windowStatus == 2 ? DiagramChart.VolumeType.VOLUME_IN : DiagramChart.VolumeType.VOLUME_OUT);
                    chartView.setShowPeriod(windowStatus == 2);
                    chartView.invalidate();
                    return true;

                case 15:
                    // Header refresh on the UI handler's looper.
                    refreshHeader();
                    return true;

                case 16:

                    // get trend data
                    requestTrendData(currentItem.code);
                    // Trend re-poll, scheduled four minutes after each trend reply or timeout; it
                    // breaks out and returns false.
                    break;
                default:
                    break;
            }
            // Codes without a case, and code 16, report the message as unhandled.
            return false;
        }
    });

    // refresh handler
    private Handler refreshHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            // poll only while active, idle and a push has arrived
            if (refreshEnabled && !requesting && hasPendingPush && !paused)
            {
                // Both flags change before the send, so a tick that runs before the reply skips,
                // and only a new push makes the next tick request again.
                requesting = true;
                hasPendingPush = false;

                // build request data
                String requestData = "";

                // first time
                if (ncData == null)
                {
                    // No data yet: empty time, date, count and bar arguments ask for the whole
                    // session.
                    requestData = RequestBuilder.getInstance().buildNCRequest(true, currentItem.code, currentItem.marketType, "", "", "", "");
                }
                else if (ncData.timeList.size() > 0 && ncData.barIndexes.size() > 0)
                {
                    // Incremental request: every entry of timeList is concatenated with no
                    // separator and sent with the trade date, the data count and the last bar
                    // index held.
                    StringBuilder timeString = new StringBuilder();

                    for (int i = 0; i < ncData.timeList.size(); i++)
                    {
                        timeString.append(ncData.timeList.get(i));
                    }

                    requestData = RequestBuilder.getInstance().buildNCRequest(true, currentItem.code, currentItem.marketType, String.valueOf(timeString), ncData.tradeDate, String.valueOf(ncData.dataCount), String.valueOf(ncData.barIndexes.get(ncData.barIndexes.size() - 1)));
                }
                else
                {
                    // Data without times or bars cannot describe an increment, so it is dropped
                    // and the whole session is requested again.
                    ncData = null;
                    requestData = RequestBuilder.getInstance().buildNCRequest(true, currentItem.code, currentItem.marketType, "", "", "", "");
                }

                // request data is not empty
                if (!requestData.equals(""))
                {
                    // The reply's serial is compared with requestSerial, which is also written by
                    // the quote, full NC and trend requests, so only the most recent of those
                    // sends is accepted.
                    PublishTelegram telegram = PublishTelegram.getInstance();

                    // send request
                    requestSerial = telegram.send(telegram.getServerName(currentItem.code, true), requestData, new TelegramCallback()
                    {
                        @Override
                        public void onResponse(TelegramResponse response)
                        {
                            // request back
                            requesting = false;

                            // Any failed result or error code is ignored here with no toast;
                            // requesting was already cleared above.
                            if (response.result == 0 && response.errorCode == 0)
                            {
                                // check sequence match or not
                                if (response.serialNumber != requestSerial)
                                {
                                    // A reply to an older request is discarded, because a later
                                    // send has since replaced requestSerial.
                                    return;
                                }

                                // The payload is unzipped before parsing, and any parse exception
                                // is swallowed, so a bad reply leaves the current data as it is.
                                byte[] unzip = PropertyLoader.unzip(response.data);

                                try
                                {
                                    NCData subNcData = (NCData) ParserTelegram.parseNCData(currentItem, unzip).get(0);

                                    // Empty increments are not posted, so the diagram is not
                                    // redrawn for nothing.
                                    if (subNcData.barIndexes != null && subNcData.barIndexes.size() != 0)
                                    {
                                        Message msg = new Message();
                                        // If ncData is still null the reply replaces the data (3);
                                        // otherwise it is appended (4).
                                        msg.what = ncData == null ? 3 : 4;

                                        msg.obj = subNcData;
                                        uiHandler.sendMessage(msg);
                                    }
                                }
                                catch (Exception e)
                                {
                                    // do nothing
                                }
                            }
                        }

                        @Override
                        public void onTimeout()
                        {
                            // hasPendingPush was cleared when this request was sent, so after a
                            // timeout the next request waits for another push.
                            requesting = false;
                        }
                    });

                    // A negative serial means the send itself failed; the toast text comes from
                    // getResourceText for that code, and the loading state ends.
                    if (requestSerial < 0)
                    {
                        ToastUtil.show(activity, getResourceText(requestSerial));

                        if (composite)
                        {
                            uiHandler.sendEmptyMessage(6);
                        }
                        else
                        {
                            host.reloadPage();
                        }
                    }

                }
                else
                {
                    // not send request
                    requesting = false;
                }
            }

            // Re-arms itself every 5000 ms while refreshEnabled is true; setting refreshEnabled
            // false ends the chain after the current tick.
            if (refreshEnabled)
            {
                refreshHandler.sendEmptyMessageDelayed(0, 5000);
            }

            return true;
        }
    });

    private View.OnClickListener rangeClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // In these build and pane modes the range is pinned to the first code and clicks
            // change nothing.
            if (GlobalConfig.buildNumber == 2 && compositeChild)
            {
                rangeIndex = 0;
            }
            else if (GlobalConfig.buildNumber == 3 && (config.getBoolean("Simple") || compositeChild))
            {
                rangeIndex = 0;
            }
            else
            {
                // Each range button's id is its index in rangeCodes (set in onCreateView), so
                // tapping the selected button does nothing.
                if (view.getId() != rangeIndex)
                {
                    rangeIndex = view.getId();
                    // Stored in the shared bundle so other panes, and a later onCreateView,
                    // restore the same range.
                    AppState.sharedBundle.putInt(ArgumentKeys.BundleKeys.RANGE_INDEX, rangeIndex);

                    // clear old data
                    ncView.setNCData(null);
                    // Old data, the query line and trend data are cleared before the views switch,
                    // so the new range never shows the previous range's bars.
                    ncView.resetLine();
                    chartView.setChartData(null);
                    trendView.clearData();

                    // updateRangeView also stops NC polling; onDataLoaded then requests data for
                    // the new range if the item is supported.
                    updateRangeView();
                    updateRangeButtonBackground();
                    onDataLoaded();

                    if (newStockDetail)
                    {
                        // new stock detail frames
                        String frameNameEx = config.getString("FRAME");

                        // Re-enables view pager scrolling for the configured frame, if one is set.
                        if (frameNameEx != null)
                        {
                            Bundle bundle = new Bundle();
                            bundle.putString("FRAME", frameNameEx);
                            bundle.putBoolean("IsScroll", true);
                            AppState.observers.dispatch(EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, bundle, null);
                        }

                        // The chosen index is reported to getParentFragment() here and once more
                        // from updateRangeView.
                        Intent intent = new Intent();
                        intent.putExtra("index", rangeIndex);
                        // Request code 1009 tells getParentFragment() which range is now selected.
                        getParentFragment().onActivityResult(1009, 0, intent);
                    }
                }
            }
        }
    };

    // push listener
    private PushListener pushListener = new PushListener()
    {
        // Trace events are ignored; only quote pushes are handled.
        @Override
        public void onPushEvent(String traceId, String traceType)
        {
            // do nothing
        }

        @Override
        public void onPush(String category, String code, byte[] v3Info)
        {
            // Only the first item parsed from the push payload is examined.
            STKItem item = ParserTelegram.parseSTKItems(ParserTelegram.ParserType.PUSH, v3Info).items.get(0);

            // Pushes for other codes are ignored; a match is merged into currentItem in place, so
            // every view holding that object sees the new quote.
            if (item.code.equals(currentItem.code))
            {
                StockItemUtil.merge(currentItem, item);

                // The header is refreshed through runOnUiThread because push callbacks are not
                // handled through uiHandler.
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        refreshHeader();
                    }
                });

                // Marks new data for the next polling tick instead of requesting straight away.
                hasPendingPush = true;
            }
        }
    };

    private AdapterView.OnItemClickListener popupItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Choosing the current item again leaves everything unchanged.
            if (itemPosition != position)
            {
                itemPosition = position;
                updateStockName();

                if (popupWindow != null && popupWindow.isShowing())
                {
                    popupWindow.dismiss();
                }

                // Polling stops until the new item's first NC reply re-arms it.
                refreshEnabled = false;
                hasPendingPush = false;

                currentItem = itemList.get(itemPosition);
                // Message 2 blanks the diagrams and requests data for the newly selected item.
                uiHandler.sendEmptyMessage(2);
                listAdapter.notifyDataSetChanged();
            }
        }
    };

    // range selected
    private void layoutRangeButtons()
    {
        // dynamic alignment
        if (rangeGroup.getChildCount() > 0)
        {
            // Buttons share the width left after a 25 dp margin: at density 3 on a 1080 px width
            // with five buttons, (1080 - 75) / 5 = 201 px each.
            buttonWidth = (int) ((screenWidth - ViewUtil.dpToPx(activity, 25)) / rangeGroup.getChildCount());

            // Build 3 reserves 62 dp instead: (1080 - 186) / 5 gives 178 px per button.
            if (GlobalConfig.buildNumber == 3)
            {
                buttonWidth = (int) ((screenWidth - ViewUtil.dpToPx(activity, 62)) / rangeGroup.getChildCount());
            }

            for (int i = 0; i < rangeGroup.getChildCount(); i++)
            {
                Button radioButton = (Button) rangeGroup.getChildAt(i);
                // Names are shrunk to fit buttonWidth, starting from 12 dp text in composite panes
                // and 14 dp otherwise; rangeNames must have at least as many entries as there are
                // buttons.
                ViewUtil.fitText(radioButton, rangeNames[i], buttonWidth, ViewUtil.dpToPx(activity, composite ? 12 : 14));

                // Clicks are wired again here only for build 1 or for non-child panes.
                if (GlobalConfig.buildNumber == 1 || !compositeChild)
                {
                    radioButton.setOnClickListener(rangeClickListener);
                }
            }

            updateRangeView();
        }

        // The same pinning rules as in rangeClickListener are applied after layout, so the
        // highlight below matches the pinned range.
        if (GlobalConfig.buildNumber == 2 && compositeChild)
        {
            rangeIndex = 0;
        }
        else if (GlobalConfig.buildNumber == 3 && (config.getBoolean("Simple") || compositeChild))
        {
            rangeIndex = 0;
        }

        updateRangeButtonBackground();
    }

    private void updateRangeButtonBackground()
    {
        // Highlights the button whose child index equals rangeIndex and resets every other one;
        // nothing happens when the group is empty.
        int count = rangeGroup.getChildCount();

        if (count > 0)
        {
            for (int i = 0; i < count; i++)
            {
                Button radioButton = (Button) rangeGroup.getChildAt(i);

                // Build 3 uses its own pair of backgrounds for the selected and unselected states.
                if (GlobalConfig.buildNumber == 3)
                {
                    if (i == rangeIndex)
                    {
                        radioButton.setBackgroundResource(DrawableRes.shape_gray_stage3);
                    }
                    else
                    {
                        radioButton.setBackgroundResource(DrawableRes.bg_btn_radio_stage3);
                    }
                }
                else
                {
                    if (i == rangeIndex)
                    {
                        radioButton.setBackgroundResource(DrawableRes.shape_gray);
                    }
                    else
                    {
                        radioButton.setBackgroundResource(DrawableRes.bg_btn_radio);
                    }
                }
            }
        }
    }

    private void updateRangeView()
    {
        // Any range change stops NC polling; it is re-armed only when a new NC reply or timeout
        // arrives through requestChartData.
        refreshEnabled = false;

        // Chooses the visible diagram by range code prefix; rangeIndex must be a valid index into
        // rangeCodes or this throws.
        if (rangeCodes[rangeIndex].startsWith("NCEX"))
        {
            // Clearing requesting here lets the NC request for the new range be sent even if an
            // older request is still unanswered.
            requesting = false;
            ncView.setVisibility(View.VISIBLE);
            chartView.setVisibility(View.GONE);
            trendView.setVisibility(View.GONE);
        }
        else if (rangeCodes[rangeIndex].startsWith("CHART2"))
        {
            ncView.setVisibility(View.GONE);
            chartView.setVisibility(View.VISIBLE);
            // CHART2 codes are underscore-separated; requestChartData reads fields 1 and 2 as type
            // and range, and an optional field 3 of M or Y picks a month or year time axis here.
            String range[] = rangeCodes[rangeIndex].split("_");

            chartView.setRangeText(rangeNames[rangeIndex]);

            // Codes with three fields or fewer leave the time type as it was.
            if (range.length > 3)
            {
                if (range[3].equalsIgnoreCase("M"))
                {
                    chartView.setTimeType(DiagramChart.TimeType.MONTH);
                }
                else if (range[3].equalsIgnoreCase("Y"))
                {
                    chartView.setTimeType(DiagramChart.TimeType.YEAR);
                }
            }

            trendView.setVisibility(View.GONE);
        }
        else if (rangeCodes[rangeIndex].startsWith("AA5Dtrend"))
        {
            ncView.setVisibility(View.GONE);
            chartView.setVisibility(View.GONE);
            trendView.setVisibility(View.VISIBLE);
        }
        else
        {
            // Unknown prefixes hide all three diagrams.
            ncView.setVisibility(View.GONE);
            chartView.setVisibility(View.GONE);
            trendView.setVisibility(View.GONE);
        }

        if (newStockDetail)
        {
            // The parent is told the selected index on every call while in new-stock-detail mode,
            // including the call made during view creation.
            Intent intent = new Intent();
            intent.putExtra("index", rangeIndex);

            // getParentFragment() is checked for null here, because this also runs while the view is being built.
            if (getParentFragment() != null)
            {
                getParentFragment().onActivityResult(1009, 0, intent);
            }

        }
    }

    /**
     * Null means the next NC reply replaces the data (message 3) and the next request asks for the
     * full session; otherwise replies are appended (message 4).
     */
    private NCData ncData;
    /**
     * Last CHART2 data shown, kept so onSaveInstanceState can store it.
     */
    private Chart2Data chartData;
    /**
     * The three diagrams are stacked in the same place, and updateRangeView keeps only the one
     * matching the range prefix visible.
     */
    private DiagramNC ncView;
    private DiagramChart chartView;
    private TrendDiagram trendView;

    /**
     * Keeps the 5000 ms polling chain alive; it is set true after an NC reply or timeout, and
     * false on item or range changes.
     */
    private boolean refreshEnabled = false;
    /**
     * Set by pushes, pair selection and the STOCK_PUSH observer event, and cleared when a poll
     * sends or the item changes.
     */
    private boolean hasPendingPush = false;
    /**
     * True while an NC or trend request is in flight; the polling tick skips while it is set.
     */
    private boolean requesting = false;
    /**
     * Result of the not-supported check in onDataLoaded and loadItemDetail.
     */
    private boolean needsData;
    /**
     * Set in onPause and cleared in onStart and onResume; polling ticks do not send while it is
     * true.
     */
    private boolean paused = false;
    /**
     * Whether the build 3 name header has the card strip expanded; also saved in the instance
     * state.
     */
    private boolean nameExpanded;
    private boolean volumeOut = false;
    /**
     * Set when toggleOrientation asks for landscape; onConfigurationChanged uses it once to open
     * the landscape fragment, then clears it.
     */
    private boolean rotated;
    /**
     * Read from config and passed to ncView before each item is bound.
     */
    private boolean drawClassical = false;
    /**
     * The item shown; push merges modify this object in place.
     */
    private STKItem currentItem;
    /**
     * Items that can be switched between with the popup, cards or prev/next buttons; a single-item
     * launch wraps the one item in a list.
     */
    private ArrayList<STKItem> itemList;
    /**
     * Index into itemList of currentItem; the prev/next methods wrap it around at both ends.
     */
    private int itemPosition;
    /**
     * Read from config or saved state; when true, onStart sends request code 105 to
     * getParentFragment().
     */
    private boolean oddLotView = false;

    /**
     * Serial of the last quote, NC or trend send; -999 before any send and after onRefresh, so
     * replies from before a refresh fail the serial check.
     */
    private int requestSerial = -999;
    /**
     * Serial of the last CHART2 send, checked the same way by chartCallback.
     */
    private int chartSerial = -999;
    /**
     * Entries from RT_NOT_SUPPORT, matched as a market type alone, as type_subtype, or as
     * _subtype.
     */
    private HashSet<String> notSupportSet;

    private int buttonWidth;

    /**
     * Chosen from market type and subtype in onCreateView and onItemChanged, and also updated when
     * a single tap changes the diagram's own setting.
     */
    private DiagramNC.PriceType priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
    /**
     * Latest trend reply; price-line queries look up ticks in it by time.
     */
    private AA5Dtrend trendData;
    /**
     * Reused for every price-line query and cleared before each match is written into it.
     */
    private Bundle queryBundle;

    /**
     * Built once in onStart and shown by uiHandler message 12.
     */
    private ListPopupWindow popupWindow;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Loads the item, its list and its position from one of three places: the composite
        // bundle, the launch config, or the saved instance state.
        super.onCreate(savedInstanceState);

        if (composite)
        {
            // A composite pane takes the item, position and list from the shared composite bundle;
            // onCreateView reads them again, so later changes to the bundle are also picked up.
            if (FunctionUtil.getCompositeBundle() != null)
            {
                Bundle compositeBundle = FunctionUtil.getCompositeBundle();
                currentItem = compositeBundle.getParcelable(ArgumentKeys.BundleKeys.STOCK_ITEM);
                itemPosition = compositeBundle.getInt(ArgumentKeys.BundleKeys.ITEM_POSITION);
                itemList = compositeBundle.getParcelableArrayList(ArgumentKeys.BundleKeys.ITEM_LIST);
            }

            // VolumeTypeOut comes from config here, even though onSaveInstanceState writes it for
            // composite panes.
            volumeOut = config.getBoolean("VolumeTypeOut");

            // Restored NC and chart data are reused only if onCreateView finds the NC data's code
            // equal to the item's code.
            if (savedInstanceState != null)
            {
                if (savedInstanceState.containsKey("NcData"))
                {
                    ncData = savedInstanceState.getParcelable("NcData");
                }

                oddLotView = savedInstanceState.getBoolean("IsOddLotView", false);

                if (savedInstanceState.containsKey("ChartData"))
                {
                    chartData = savedInstanceState.getParcelable("ChartData");
                }
            }
            else
            {
                oddLotView = config.getBoolean("IsOddLotView", false);
            }
        }
        else
        {
            if (savedInstanceState == null)
            {
                // IsCompositeData is set by onConfigurationChanged when it opens this fragment for
                // landscape, so the landscape copy shows the same list and position.
                if (config.getBoolean("IsCompositeData"))
                {
                    Bundle compositeBundle = FunctionUtil.getCompositeBundle();
                    currentItem = compositeBundle.getParcelable(ArgumentKeys.BundleKeys.STOCK_ITEM);
                    itemPosition = compositeBundle.getInt(ArgumentKeys.BundleKeys.ITEM_POSITION);
                    itemList = compositeBundle.getParcelableArrayList(ArgumentKeys.BundleKeys.ITEM_LIST);
                }
                else
                {
                    // A direct launch shows one item and can also start with the name header
                    // expanded.
                    currentItem = config.getParcelable("stkItem");
                    nameExpanded = config.getBoolean("IsClickName");

                    // A single item is shown as a list of that one item.
                    itemList = new ArrayList<STKItem>();
                    itemList.add(currentItem);
                }

                oddLotView = config.getBoolean("IsOddLotView", false);
            }
            else
            {
                // A restored standalone fragment gets its item, list and position back from the
                // keys that onSaveInstanceState writes.
                currentItem = savedInstanceState.getParcelable("stkItem");
                itemPosition = savedInstanceState.getInt("ItemPosition");
                itemList = savedInstanceState.getParcelableArrayList("ItemSet");

                if (savedInstanceState.containsKey("NcData"))
                {
                    ncData = savedInstanceState.getParcelable("NcData");
                }

                if (savedInstanceState.containsKey("ChartData"))
                {
                    chartData = savedInstanceState.getParcelable("ChartData");
                }

                oddLotView = savedInstanceState.getBoolean("IsOddLotView", false);
            }
        }

        // Read from config on every create, whatever the branch above.
        drawClassical = config.getBoolean("isDrawClassical");

        if (savedInstanceState != null)
        {
            rotated = savedInstanceState.getBoolean("Rotate");
        }

        // setCompoundDrawables draws nothing for a drawable without bounds, so both arrows get a
        // fixed 15 by 10 dp box.
        upDrawable = activity.getResources().getDrawable(DrawableRes.btn_more_up_v3);
        upDrawable.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 15), (int) ViewUtil.dpToPx(activity, 10));
        downDrawable = activity.getResources().getDrawable(DrawableRes.btn_more_down_v3);
        downDrawable.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 15), (int) ViewUtil.dpToPx(activity, 10));

        // Read last; onCreate uses it in none of the branches above.
        newStockDetail = config.getBoolean("NewStockDetail");
    }

    @Override
    public void onRefresh()
    {
        // Resetting both serials makes any reply still on its way fail the serial check and be
        // ignored.
        requestSerial = -999;
        chartSerial = -999;
        chartCallback = null;

        ncView.setIsDrawClassical(drawClassical);
        ncView.setItem(currentItem);
        chartView.setItem(currentItem);
        trendView.setItem(currentItem);
        // Clears the data so the next NC reply replaces rather than appends, then stops polling
        // and cancels all pending UI messages, trend re-polls included.
        ncData = null;
        chartData = null;
        ncView.setNCData(null);
        chartView.setChartData(null);
        refreshEnabled = false;
        hasPendingPush = false;

        refreshHeader();
        refreshHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        // Also drops any price query line the user had on screen.
        ncView.resetLine();
    }

    @Override
    public void onItemChanged(STKItem item)
    {
        try
        {
            if (currentItem != null)
            {
                String code = currentItem.code;

                // && binds tighter than ||: the price type is recomputed when the code is null or
                // changes, when a market type first becomes known on an error-free item, or while
                // the IsFirst flag is set.
                if (code == null || !code.equals(item.code) || item.error == null && currentItem.marketType == null && item.marketType != null || config.getBoolean("IsFirst"))
                {
                    // IsFirst is cleared so the forced recomputation happens only once.
                    config.putBoolean("IsFirst", false);

                    // set price type
                    if (KBarHelper.isValid(item))
                    {
                        // Market types "03" and "04", or subtypes KBarHelper treats as high/low,
                        // use high/low colouring; "01", "02", and "07" or "08" unless the subtype
                        // is "ZZ", use up/down colouring; everything else falls back to high/low.
                        if (item.marketType.equals("03") || item.marketType.equals("04") || KBarHelper.isHighLowSubType(activity, item.subType))
                        {
                            priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
                        }
                        else if (item.marketType.equals("01") || item.marketType.equals("02") || (item.marketType.equals("07") || item.marketType.equals("08")) && !item.subType.equals("ZZ"))
                        {
                            priceType = DiagramNC.PriceType.PRICE_UP_DOWN;
                        }
                        else
                        {
                            priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
                        }
                    }
                    else
                    {
                        priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any exception, such as a null market type or subtype, falls back to high/low
            // colouring.
            priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
        }

        // The new item is taken and old data dropped whether or not the price type changed.
        currentItem = item;
        ncData = null;
        chartData = null;

        // Only special mode updates the title here; other modes refresh it through refreshHeader.
        if (isSpecialMode())
        {
            updateTitle(item);
        }

        // Views may not exist yet when this is called before onCreateView; ncView and chartView
        // are created together, so one check covers both.
        if (ncView != null)
        {
            ncView.setIsDrawClassical(drawClassical);
            ncView.setItem(currentItem);
            ncView.setPriceType(priceType);
            chartView.setItem(currentItem);
            ncView.setNCData(null);
            chartView.setChartData(null);
            ncView.invalidate();
            chartView.invalidate();
        }

        if (trendView != null)
        {
            trendView.setItem(currentItem);
            trendView.clearData();
            trendView.invalidate();
        }

        // Stops polling and cancels pending UI messages; the new item's data is requested later,
        // through onDataLoaded or loadItemDetail.
        refreshEnabled = false;
        hasPendingPush = false;
        refreshHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // Reads the composite bundle again, so a pane recreated after an item switch shows the
        // current selection.
        if (composite && FunctionUtil.getCompositeBundle() != null)
        {
            Bundle compositeBundle = FunctionUtil.getCompositeBundle();
            currentItem = compositeBundle.getParcelable(ArgumentKeys.BundleKeys.STOCK_ITEM);
            itemPosition = compositeBundle.getInt(ArgumentKeys.BundleKeys.ITEM_POSITION);
            itemList = compositeBundle.getParcelableArrayList(ArgumentKeys.BundleKeys.ITEM_LIST);
        }

        // Landscape runs full screen; portrait clears the flag, and other orientation settings
        // leave the window as it was.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        if (!composite)
        {
            pendingListener = true;
            super.onCreateView(inflater, container, savedInstanceState);
        }

        if (!composite)
        {
            // Standalone screens pass the item's level requirement to the host's loading state
            // before any data is requested.
            host.setLoading(GlobalConfig.isLevel2Required(currentItem));
        }

        // Only build 2 composite panes follow window changes; the parent pane also listens for
        // touches. Both registrations are removed in onPause.
        if (composite && GlobalConfig.buildNumber == 2)
        {
            // get window status
            windowStatus = AppState.sharedBundle.getInt(ArgumentKeys.BundleKeys.WINDOW_STATUS);

            // register observer
            AppState.observers.register(observer, EnumSet.ObserverType.WINDOW_CHANGE);

            // only parent
            if (!compositeChild)
            {
                // listen observer change
                AppState.observers.register(observer, EnumSet.ObserverType.WINDOW_TOUCH);
            }
        }

        if (newStockDetail)
        {
            // New-stock-detail mode takes its window status from its own key in the shared bundle.
            windowStatus = AppState.sharedBundle.getInt(ArgumentKeys.BundleKeys.NEW_DETAIL_WINDOW_STATUS);
        }

        // Codes and names are parallel comma-separated lists from the config properties; every
        // code needs a name at the same index, because the button loop reads rangeNames[i].
        rangeCodes = getConfigProperties(activity).getProperty("RTDIAGRAM_RANGE_CODE").split(",");
        rangeNames = getConfigProperties(activity).getProperty("RTDIAGRAM_RANGE_NAME").split(",");

        // restore range index
        if (GlobalConfig.buildNumber == 2 && composite)
        {
            // Build 2 child panes and the parent in window status 2 always show the first range.
            if (compositeChild)
            {
                rangeIndex = 0;
            }
            else if (windowStatus == 2)
            {
                rangeIndex = 0;
            }
            else
            {
                // Otherwise the shared index is reused, and the first range is stored there when
                // none exists yet.
                if (AppState.sharedBundle.containsKey(ArgumentKeys.BundleKeys.RANGE_INDEX))
                {
                    if (composite && compositeChild)
                    {
                        rangeIndex = 0;
                    }
                    else
                    {
                        rangeIndex = AppState.sharedBundle.getInt(ArgumentKeys.BundleKeys.RANGE_INDEX);
                    }
                }
                else
                {
                    rangeIndex = 0;
                    AppState.sharedBundle.putInt(ArgumentKeys.BundleKeys.RANGE_INDEX, rangeIndex);
                }

                if (!composite)
                {
                    if (savedInstanceState == null)
                    {
                        rangeIndex = config.getInt("RangeCodeIndex");
                    }
                    else
                    {
                        rangeIndex = savedInstanceState.getInt("RangeCodeIndex");
                    }
                }
            }
        }
        else if (GlobalConfig.buildNumber == 3 && (config.getBoolean("Simple") || compositeChild))
        {
            // Build 3 simple or child panes always start on the first range.
            rangeIndex = 0;
        }
        else
        {
            // Other modes reuse the shared index, except composite children outside
            // new-stock-detail mode, which are pinned to the first range.
            if (AppState.sharedBundle.containsKey(ArgumentKeys.BundleKeys.RANGE_INDEX))
            {
                if (composite && compositeChild && !newStockDetail)
                {
                    rangeIndex = 0;
                }
                else
                {
                    rangeIndex = AppState.sharedBundle.getInt(ArgumentKeys.BundleKeys.RANGE_INDEX);
                }
            }
            else
            {
                rangeIndex = 0;
                AppState.sharedBundle.putInt(ArgumentKeys.BundleKeys.RANGE_INDEX, rangeIndex);
            }

            // A standalone fragment takes the index from its launch config, as
            // onConfigurationChanged puts it there, or from saved state; build 0 also writes a
            // launch value back to the shared bundle.
            if (!composite)
            {
                if (savedInstanceState == null)
                {
                    rangeIndex = config.getInt("RangeCodeIndex");

                    if (GlobalConfig.buildNumber == 0)
                    {
                        AppState.sharedBundle.putInt(ArgumentKeys.BundleKeys.RANGE_INDEX, rangeIndex);
                    }
                }
                else
                {
                    rangeIndex = savedInstanceState.getInt("RangeCodeIndex");
                }
            }
        }

        // Built once per instance; an empty RT_NOT_SUPPORT leaves the set empty, which
        // onDataLoaded treats as every item being supported.
        if (notSupportSet == null)
        {
            notSupportSet = new HashSet<String>();
            String[] notSupportArray = getConfigProperties(activity).getProperty("RT_NOT_SUPPORT", "").length() > 0 ? getConfigProperties(activity).getProperty("RT_NOT_SUPPORT", "").split(",") : null;

            if (notSupportArray != null && notSupportArray.length > 0)
            {
                Collections.addAll(notSupportSet, notSupportArray);
            }
        }

        // Build 3 uses its own layout, and its background is made transparent below.
        if (GlobalConfig.buildNumber == 3)
        {
            contentView = inflater.inflate(LayoutIds.fragment_rt_diagram_stage3, container, false);
        }
        else
        {
            contentView = inflater.inflate(LayoutIds.fragment_rt_diagram, container, false);
        }

        // Test mode tags the view tree, with "Child" appended to the function code for child
        // panes.
        if (PropertyLoader.isTestMode(activity))
        {
            PropertyLoader.setTestTags(compositeChild ? functionCode + "Child" : functionCode, contentView);
        }

        // Horizontal strip of stock cards, added to contentView further down and shown only when
        // the build 3 name header is expanded.
        topScrollView = (HorizontalScrollView) inflater.inflate(LayoutIds.layout_top_item_stage3, container, false);

        if (GlobalConfig.buildNumber == 3)
        {
            contentView.setBackgroundColor(Color.TRANSPARENT);
        }

        // loading layout
        progressLayout = (RelativeLayout) contentView.findViewWithTag("ProgressBar");
        // Overlay shown by onDataLoaded and loadItemDetail when the item is unsupported or has an
        // error.
        notSupportLayout = (RelativeLayout) contentView.findViewWithTag("ViewNotSupport");

        // handle range line
        titleLine = contentView.findViewById(IdRes.view_line_title);
        // The in-content title line holds the range buttons and the rotate image, at a fixed
        // height of 30 dp.
        titleLine.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ViewUtil.dpToPx(activity, 30)));

        if (composite)
        {
            if (compositeChild)
            {
                if (newStockDetail)
                {
                    windowStatus = AppState.sharedBundle.getInt(ArgumentKeys.BundleKeys.NEW_DETAIL_WINDOW_STATUS);

                    // A new-stock-detail child shows its range line only in window status 0.
                    if (newStockDetail && windowStatus == 0)
                    {
                        titleLine.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        titleLine.setVisibility(View.GONE);
                    }
                }
                else
                {
                    titleLine.setVisibility(View.GONE);
                }
            }
            else if (GlobalConfig.buildNumber == 3)
            {
                if (config.getBoolean("Simple"))
                {
                    titleLine.setVisibility(View.GONE);
                }
                else
                {
                    titleLine.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                // A composite parent hides the range line in window status 2, as case 1 of
                // uiHandler does.
                titleLine.setVisibility(windowStatus != 2 ? View.VISIBLE : View.GONE);
            }
        }
        else
        {
            // Standalone screens hide the in-content line and reassign titleLine to an action bar
            // custom view, so the rotate image and range group looked up below come from the
            // action bar.
            titleLine.setVisibility(View.GONE);

            // create action bar view
            getActionBar().setDisplayShowCustomEnabled(true);
            getActionBar().setDisplayShowHomeEnabled(false);
            getActionBar().setBackgroundDrawable(null);
            if (GlobalConfig.buildNumber == 3)
            {
                titleLine = inflater.inflate(LayoutIds.actionbar_rt_diagram_stage3, container, false);
            }
            else
            {
                titleLine = inflater.inflate(LayoutIds.actionbar_rt_diagram, container, false);
            }
            getActionBar().setCustomView(titleLine);
            getActionBar().show();

            if (GlobalConfig.buildNumber == 3)
            {
                // Build 3 headers show the item name; tapping it toggles the card strip and flips
                // the arrow drawable.
                nameText = (TextView) titleLine.findViewById(IdRes.text);
                nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(DimenIds.actionbar_title_name_text_size));
                nameText.setCompoundDrawables(null, null, downDrawable, null);
                nameText.setCompoundDrawablePadding((int) ViewUtil.dpToPx(activity, 10));
                nameText.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        nameExpanded = !nameExpanded;

                        if (nameExpanded)
                        {
                            nameText.setTextColor(0xFF00AEFF);
                            nameText.setCompoundDrawables(null, null, upDrawable, null);
                            // Each card is a quarter of the display width wide, so the strip
                            // scrolls to the selected card: item 5 on a 1080 px display scrolls to
                            // 1350 px.
                            topScrollView.scrollTo((int) (itemPosition * ViewUtil.getDisplayWidth(activity) / 4f), 0);
                            topScrollView.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            topScrollView.setVisibility(View.GONE);
                            nameText.setCompoundDrawables(null, null, downDrawable, null);
                            nameText.setTextColor(Color.WHITE);
                        }
                    }
                });
                // The back button in the header acts only in landscape, where it returns to
                // portrait.
                Button left = (Button) titleLine.findViewById(IdRes.left);
                left.setBackgroundResource(DrawableRes.btn_back_2);
                left.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                        {
                            contentView.setVisibility(View.INVISIBLE);
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    }
                });
            }
            else
            {
                // The sliding header allows swiping only when there is more than one item;
                // expanding opens the popup list through message 12.
                slidingView = (SlidingView) titleLine.findViewWithTag("SlidingView");
                slidingView.setEnableSliding(itemList.size() > 1);
                slidingView.setOnSlidingViewListener(new SlidingView.SlidingListener()
                {
                    @Override
                    public void onExpand(boolean selected)
                    {

                        if (selected)
                        {
                            uiHandler.sendEmptyMessage(12);
                        }
                        else
                        {
                            // Collapsing the slider dismisses the popup that onStart created.
                            popupWindow.dismiss();
                        }
                    }

                    @Override
                    public void onPrevious()
                    {
                        showPreviousItem();
                    }

                    @Override
                    public void onNext()
                    {
                        showNextItem();
                    }
                });
            }

            // The stock list adapter is created only on this standalone path.
            updateStockName();
            listAdapter = new StockListAdapter();
        }

        // These lookups must follow the titleLine reassignment above, because standalone screens
        // take the buttons from the action bar view.
        rotateImage = (ImageView) titleLine.findViewById(IdRes.image_rotate);
        rangeGroup = (LinearLayout) titleLine.findViewById(IdRes.radio_group_range);

        ((TextView) notSupportLayout.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 16));

        // The NC diagram is built in code; SHOW_DIAGRAM_MAX_MIN defaults to Y, so max/min marks
        // are shown unless the property says otherwise.
        ncView = new DiagramNC(activity);
        ncView.setShowMaxMin(getConfigProperties(activity).getProperty("SHOW_DIAGRAM_MAX_MIN", "Y").equals("Y"));
        ncView.setContentDescription("RTDiagramChart");
        ncView.setLineWidth(ViewUtil.dpToPx(activity, 1));

        if (currentItem != null)
        {
            ncView.setIsDrawClassical(drawClassical);
            ncView.setItem(currentItem);
        }

        // Restored NC data is reused only when its code matches the current item, so a stale
        // bundle never draws another stock.
        if (ncData != null && currentItem != null && currentItem.code.equals(ncData.code))
        {
            ncView.setNCData(ncData);
        }

        // set price type
        try
        {
            // Same price type rules as onItemChanged; a null currentItem or missing field lands in
            // the catch and gives high/low.
            if (KBarHelper.isValid(currentItem))
            {
                if (currentItem.marketType.equals("03") || currentItem.marketType.equals("04") || KBarHelper.isHighLowSubType(activity, currentItem.subType))
                {
                    priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
                }
                else if (currentItem.marketType.equals("01") || currentItem.marketType.equals("02") || (currentItem.marketType.equals("07") || currentItem.marketType.equals("08")) && !currentItem.subType.equals("ZZ"))
                {
                    priceType = DiagramNC.PriceType.PRICE_UP_DOWN;
                }
                else
                {
                    priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
                }
            }
            else
            {
                priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
            }
        }
        catch (Exception e)
        {
            priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
        }

        ncView.setPriceType(priceType);

        ncView.setTextSize(ViewUtil.dpToPx(activity, 12));
        ncView.setEmptyTextSize(ViewUtil.dpToPx(activity, 16));

        if (composite)
        {
            // Build 0 composite panes outside new-stock-detail mode rotate on a single tap, unless
            // a query line is showing.
            if (GlobalConfig.buildNumber == 0 && !newStockDetail)
            {
                ncView.setOnSingleClick(new DiagramNC.SingleClickListener()
                {
                    @Override
                    public void onSingleClick()
                    {
                        if (!ncView.isShowingLine())
                        {
                            ncView.setIsDrawClassical(drawClassical);

                            // rotate view
                            toggleOrientation();
                        }
                    }
                });
            }
            else
            {
                // Other composite panes open full screen on double tap, block pager scrolling
                // while the diagram is dragged, and keep priceType in step with the diagram after
                // a tap.
                ncView.setOnDoubleClick(new DiagramNC.DoubleClickListener()
                {
                    @Override
                    public void onDoubleClick()
                    {
                        // open full screen
                        openFullScreen();
                    }
                });

                ncView.setOnViewMove(new DiagramNC.ViewMoveListener()
                {
                    @Override
                    public void onViewMove(boolean isMoving)
                    {
                        // notify pager scroll or not
                        notifyScroll(isMoving);
                    }
                });

                ncView.setOnSingleClick(new DiagramNC.SingleClickListener()
                {
                    @Override
                    public void onSingleClick()
                    {
                        priceType = ncView.getPriceType();
                    }
                });
            }
        }
        else
        {
            // A standalone build 0 screen in landscape rotates back to portrait on a single tap,
            // unless in new-stock-detail mode or a query line is showing.
            if (GlobalConfig.buildNumber == 0)
            {
                if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                {
                    ncView.setOnSingleClick(new DiagramNC.SingleClickListener()
                    {
                        @Override
                        public void onSingleClick()
                        {
                            if (!newStockDetail && !ncView.isShowingLine())
                            {
                                // rotate view
                                toggleOrientation();
                            }
                        }
                    });
                }
            }
        }

        // chart
        chartView = new DiagramChart(activity);
        // Hidden until updateRangeView selects a CHART2 range.
        chartView.setVisibility(View.GONE);

        if (currentItem != null)
        {
            chartView.setItem(currentItem);
        }

        // Restored chart data is shown at once, with no code check, unlike the NC data.
        if (chartData != null)
        {
            chartView.setChartData(chartData);
        }

        chartView.setTextSize(ViewUtil.dpToPx(activity, 12));
        chartView.setEmptyTextSize(ViewUtil.dpToPx(activity, 16));
        chartView.setLineWidth(ViewUtil.dpToPx(activity, 1));

        if (composite)
        {
            // Build 1 child panes draw chart volume inside the plot and parent panes outside;
            // builds 2 and new-stock-detail panes instead open full screen on double tap.
            if (GlobalConfig.buildNumber == 1)
            {
                if (compositeChild)
                {
                    chartView.setVolumeType(DiagramChart.VolumeType.VOLUME_IN);
                }
                else
                {
                    chartView.setVolumeType(DiagramChart.VolumeType.VOLUME_OUT);
                }
            }
            else if (GlobalConfig.buildNumber == 2 || newStockDetail)
            {
                chartView.setOnDoubleClick(new DiagramChart.DoubleClickListener()
                {
                    @Override
                    public void onDoubleClick()
                    {
                        openFullScreen();
                    }
                });
            }
            else
            {
                chartView.setVolumeType(DiagramChart.VolumeType.VOLUME_OUT);
            }
        }

        // trend view
        trendView = new TrendDiagram(activity);
        // The trend diagram takes the same line width and text size as the other two diagrams.
        trendView.setLineWidth(ViewUtil.dpToPx(activity, 1));
        trendView.setTextSize(ViewUtil.dpToPx(activity, 12));
        trendView.setItem(currentItem);
        trendView.setOnGestureEvent(new DiagramBase.GestureListener()
        {
            @Override
            public void onDoubleClick()
            {
                openFullScreen();
            }

            @Override
            public void onMove(boolean isMoving)
            {
                // allow pager scroll while not moving
                if (GlobalConfig.buildNumber == 1 && GlobalConfig.directPagerScroll)
                {
                    // While the trend is dragged, pager scrolling is turned off through the
                    // observer; it is turned back on once movement stops.
                    Bundle bundleEx = new Bundle();
                    bundleEx.putBoolean("IsScroll", !isMoving);
                    AppState.observers.dispatch(EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, bundleEx, null);
                }
                else
                {
                    // view pager enable scroll
                    String frameName = config.getString("FRAME");

                    // Without a FRAME name in config, no scroll notification is sent.
                    if (frameName != null)
                    {
                        Bundle bundle = new Bundle();
                        bundle.putString("FRAME", frameName);
                        bundle.putBoolean("IsScroll", !isMoving);
                        AppState.observers.dispatch(EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, bundle, null);
                    }
                }
            }

            @Override
            public void onRelease()
            {
                // re-enable pager scroll when no price line is queried
                if (!trendView.isQuerying())
                {
                    // On release, scrolling is re-enabled only if no price line query remains
                    // active.
                    if (GlobalConfig.buildNumber == 1 && GlobalConfig.directPagerScroll)
                    {

                        Bundle bundleEx = new Bundle();
                        bundleEx.putBoolean("IsScroll", true);
                        AppState.observers.dispatch(EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, bundleEx, null);
                    }
                    else
                    {
                        // view pager enable scroll
                        String frameName = config.getString("FRAME");

                        if (frameName != null)
                        {
                            Bundle bundle = new Bundle();
                            bundle.putString("FRAME", frameName);
                            bundle.putBoolean("IsScroll", true);
                            AppState.observers.dispatch(EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, bundle, null);
                        }
                    }
                }

            }
        });

        trendView.setOnQueryPriceLine(new DiagramBase.QueryPriceLineListener()
        {
            @Override
            public Bundle onQueryPriceLine(DiagramItem diagramItem)
            {
                // No selected item or no trend ticks yields null, and the diagram gets no query
                // data.
                if (diagramItem == null || trendData == null || trendData.tick == null)
                {
                    return null;
                }

                TrendItem trendItem = (TrendItem) diagramItem;

                // Scans the ticks for one whose time equals the touched item's time; when none
                // matches, the bundle from the last match, or null if there never was one, is
                // returned.
                for (int i = 0; i < trendData.tick.length; i++)
                {
                    AA5DtrendItem item = trendData.tick[i];

                    if (item.time.equals(trendItem.time))
                    {
                        if (queryBundle == null)
                        {
                            queryBundle = new Bundle();
                        }
                        else
                        {
                            queryBundle.clear();
                        }

                        // The values are copied as they are, except volume, which is formatted for
                        // the item's market type.
                        queryBundle.putString("TIME", item.timeFormat);
                        queryBundle.putString("PRICE_CLOSE", item.close);
                        queryBundle.putString("PRICE_HIGH", item.high);
                        queryBundle.putString("PRICE_LOW", item.low);
                        queryBundle.putString("VOLUME", PriceFormatUtils.formatVolume(activity, currentItem.marketType, item.volume));
                        queryBundle.putString("DATE", item.dayFormat);
                        queryBundle.putString("RANGE", item.range);
                        break;
                    }
                }

                return queryBundle;
            }
        });

        // Standalone landscape shows the range on the NC and chart diagrams when the resource flag
        // or SHOW_DIAGRAM_RANGE says so; the trend diagram always shows it.
        if (!composite && activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        {
            boolean showRange = activity.getResources().getBoolean(ConfigResourceIds.IsShowRange);
            ncView.setShowRange(showRange || getConfigProperties(activity).getProperty("SHOW_DIAGRAM_RANGE", "N").equals("Y"));
            chartView.setShowRange(showRange || getConfigProperties(activity).getProperty("SHOW_DIAGRAM_RANGE", "N").equals("Y"));
            trendView.setShowRange(true);
        }

        // top item view
        RelativeLayout.LayoutParams slidingViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The card strip sits under the stock info view in special mode and build 0, and under the
        // title line otherwise.
        if (isSpecialMode() || GlobalConfig.buildNumber == 0)
        {
            slidingViewLayoutParams.addRule(RelativeLayout.BELOW, IdRes.view_stock_info);
        }
        else
        {
            slidingViewLayoutParams.addRule(RelativeLayout.BELOW, IdRes.view_line_title);
        }

        stockCardView = (StockCardView) topScrollView.findViewById(IdRes.stock_card_view);
        stockCardView.setStkItem(itemList);
        stockCardView.setTextSizeName(ViewUtil.dpToPx(activity, 14));
        stockCardView.setTextSizePrice(ViewUtil.dpToPx(activity, 18));
        // Cards are a quarter of the display wide, which the strip width and the scroll offsets
        // rely on.
        stockCardView.setCardWidth((int) (ViewUtil.getDisplayWidth(activity) / 4f));
        // Selecting a card does what showNextItem does, but for an arbitrary position.
        stockCardView.setOnSelectListener(new StockCardView.SelectListener()
        {
            @Override
            public void onSelect(int position)
            {
                if (itemPosition != position)
                {
                    itemPosition = position;
                    Bundle bundleEx = FunctionUtil.getCompositeBundle();
                    bundleEx.putInt(ArgumentKeys.BundleKeys.ITEM_POSITION, itemPosition);

                    STKItem item = itemList.get(itemPosition);
                    bundleEx.putParcelable(ArgumentKeys.BundleKeys.STOCK_ITEM, item);

                    currentItem = item;
                    updateStockName();
                    refreshHeader();

                    refreshEnabled = false;
                    hasPendingPush = false;

                    listAdapter.notifyDataSetChanged();
                    uiHandler.sendEmptyMessage(2);
                }
            }
        });

        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) stockCardView.getLayoutParams();
        // The strip holds every item side by side: six items on a 1080 px display give 1620 px, at
        // a fixed height of 56 dp.
        marginLayoutParams.width = (int) (itemList.size() * ViewUtil.getDisplayWidth(activity) / 4f);
        marginLayoutParams.height = (int) ViewUtil.dpToPx(activity, 56);
        stockCardView.setLayoutParams(marginLayoutParams);
        stockCardView.invalidate();

        ((RelativeLayout) contentView).addView(topScrollView, slidingViewLayoutParams);

        // diagram layout
        RelativeLayout.LayoutParams diagramLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // All three diagrams fill the area below the layout_top_item view and overlap; visibility
        // decides which one is seen.
        diagramLayoutParams.addRule(RelativeLayout.BELOW, IdRes.layout_top_item);
        ((RelativeLayout) contentView).addView(ncView, diagramLayoutParams);

        // chart layout
        RelativeLayout.LayoutParams chartLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        chartLayoutParams.addRule(RelativeLayout.BELOW, IdRes.layout_top_item);
        ((RelativeLayout) contentView).addView(chartView, chartLayoutParams);

        // trend diagram layout
        RelativeLayout.LayoutParams trendDiagramLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        trendDiagramLayoutParams.addRule(RelativeLayout.BELOW, IdRes.layout_top_item);
        ((RelativeLayout) contentView).addView(trendView, trendDiagramLayoutParams);

        RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) rotateImage.getLayoutParams();
        // The rotate image is 25 by 25 dp, or 50 dp wide in build 3, with 2 dp margins.
        imageLayoutParams.width = (int) ViewUtil.dpToPx(activity, 25);

        if (GlobalConfig.buildNumber == 3)
        {
            imageLayoutParams.width = (int) ViewUtil.dpToPx(activity, 50);
        }

        imageLayoutParams.height = (int) ViewUtil.dpToPx(activity, 25);
        imageLayoutParams.topMargin = (int) ViewUtil.dpToPx(activity, 2);
        imageLayoutParams.bottomMargin = (int) ViewUtil.dpToPx(activity, 2);
        imageLayoutParams.rightMargin = (int) ViewUtil.dpToPx(activity, 2);
        rotateImage.setLayoutParams(imageLayoutParams);
        rotateImage.setContentDescription("RotateBtn");
        rotateImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                toggleOrientation();
            }
        });

        // Range group margins are 2 dp; in build 3 the right margin is the raw value 5, in pixels,
        // not dp.
        RelativeLayout.LayoutParams groupLayoutParams = (RelativeLayout.LayoutParams) rangeGroup.getLayoutParams();
        groupLayoutParams.topMargin = (int) ViewUtil.dpToPx(activity, 2);
        groupLayoutParams.bottomMargin = (int) ViewUtil.dpToPx(activity, 2);
        groupLayoutParams.leftMargin = (int) ViewUtil.dpToPx(activity, 2);
        groupLayoutParams.rightMargin = (int) ViewUtil.dpToPx(activity, 2);

        if (GlobalConfig.buildNumber == 3)
        {
            groupLayoutParams.rightMargin = 5;
        }

        rangeGroup.setLayoutParams(groupLayoutParams);

        // Starting width for each button, with the screen width minus reserved space split evenly
        // over the range codes; layoutRangeButtons later fits the text to its own buttonWidth.
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;

        if (rangeCodes.length > 0)
        {
            width = (int) ((ViewUtil.getScreenWidth(activity) - activity.getResources().getDisplayMetrics().density * 210f - ViewUtil.dpToPx(activity, rotateImage.getLayoutParams().width)) / rangeCodes.length);
        }

        for (int i = 0; i < rangeCodes.length; i++)
        {
            // Layout params come from the first inflated button; in build 3 that button is swapped
            // for the stage3 variant while the same params and a 25 dp group height are kept.
            Button radioButton = (Button) inflater.inflate(LayoutIds.radio_button, rangeGroup, false);
            LinearLayout.LayoutParams rangeLayoutParams = (LinearLayout.LayoutParams) radioButton.getLayoutParams();

            if (GlobalConfig.buildNumber == 3)
            {
                radioButton = (Button) inflater.inflate(LayoutIds.radio_button_stage3, rangeGroup, false);
                groupLayoutParams.height = (int) ViewUtil.dpToPx(activity, 25);
                rangeLayoutParams.setMargins(0, 0, (int) ViewUtil.dpToPx(activity, 1), 0);

            }

            rangeLayoutParams.width = width;
            // The id is the index into rangeCodes, which rangeClickListener reads back as the new
            // rangeIndex.
            radioButton.setId(i);
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, composite ? 12 : 14));
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setText(rangeNames[i]);
            radioButton.setContentDescription(rangeNames[i]);

            // Only the code exactly equal to "AA5Dtrend" gets the distinct text colour.
            if (rangeCodes[i].equals("AA5Dtrend"))
            {
                radioButton.setTextColor(0xFFF8E71C);
            }
            else
            {
                radioButton.setTextColor(Color.WHITE);
            }

            // Taps are wired for build 1, for non-child panes and in new-stock-detail mode; other
            // buttons only show the range.
            if (GlobalConfig.buildNumber == 1 || !compositeChild || newStockDetail)
            {
                radioButton.setOnClickListener(rangeClickListener);
            }

            if (GlobalConfig.buildNumber == 3)
            {
                if (i == rangeIndex)
                {
                    radioButton.setBackgroundResource(DrawableRes.shape_gray_stage3);
                }
                else
                {
                    radioButton.setBackgroundResource(DrawableRes.bg_btn_radio_stage3);
                }
            }
            else
            {
                if (i == rangeIndex)
                {
                    radioButton.setBackgroundResource(DrawableRes.shape_gray);
                }
                else
                {
                    radioButton.setBackgroundResource(DrawableRes.bg_btn_radio);
                }
            }

            rangeGroup.addView(radioButton, rangeLayoutParams);
        }

        if (composite && !compositeChild)
        {
            if (screenWidth == 0)
            {
                // A composite parent without a width yet waits for the first layout pass to
                // measure contentView, then lays out the buttons through message 0.
                contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        // The listener removes itself so it runs once;
                        // removeOnGlobalLayoutListener exists only from Jelly Bean, so older
                        // versions use the older name.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        {
                            contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        else
                        {
                            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }

                        screenWidth = contentView.getWidth();
                        uiHandler.sendEmptyMessage(0);
                    }
                });
            }
            else
            {
                // A width known from an earlier layout is reused at once.
                layoutRangeButtons();
            }
        }
        else
        {
            if (isSpecialMode())
            {
                if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                {
                    // Landscape in special mode, and all non-special modes, use half the screen
                    // plus 31 dp: 1920 px at density 3 gives 960 + 93 = 1053 px.
                    screenWidth = (int) ViewUtil.getScreenWidth(activity) / 2 + (int) ViewUtil.dpToPx(activity, 31);
                }
                else
                {
                    screenWidth = (int) ViewUtil.getScreenWidth(activity);
                }
            }
            else
            {
                screenWidth = (int) ViewUtil.getScreenWidth(activity) / 2 + (int) ViewUtil.dpToPx(activity, 31);
            }

            layoutRangeButtons();
        }

        // Children always draw two price ranges; VolumeTypeOut from config overrides the volume
        // mode for the NC diagram only.
        if (compositeChild)
        {
            // set price range count
            ncView.setPriceRangeCount(2);

            if (volumeOut)
            {
                ncView.setVolumeType(DiagramNC.VolumeType.VOLUME_OUT);
            }
            else
            {
                // A new-stock-detail child in window status 0 draws volume outside and hides the
                // chart period; other children draw it inside and show the period only in status
                // 2.
                if (windowStatus == 0 && newStockDetail)
                {
                    ncView.setVolumeType(DiagramNC.VolumeType.VOLUME_OUT);
                    chartView.setVolumeType(DiagramChart.VolumeType.VOLUME_OUT);
                    chartView.setShowPeriod(false);
                }
                else
                {
                    // set volume type
                    ncView.setVolumeType(DiagramNC.VolumeType.VOLUME_IN);
                    chartView.setVolumeType(DiagramChart.VolumeType.VOLUME_IN);
                    chartView.setShowPeriod(windowStatus == 2);
                }
            }
        }
        else
        {
            // Build 3 simple panes draw NC volume inside, other build 3 panes outside; build 1
            // always draws outside with two ranges; the rest follow windowStatus as in uiHandler
            // case 1.
            if (GlobalConfig.buildNumber == 3)
            {
                if (config.getBoolean("Simple"))
                {
                    ncView.setVolumeType(DiagramNC.VolumeType.VOLUME_IN);
                }
                else
                {
                    ncView.setVolumeType(DiagramNC.VolumeType.VOLUME_OUT);
                    chartView.setVolumeType(DiagramChart.VolumeType.VOLUME_OUT);
                    chartView.setShowPeriod(false);
                }
            }
            else if (GlobalConfig.buildNumber == 1)
            {
                ncView.setPriceRangeCount(2);
                ncView.setVolumeType(DiagramNC.VolumeType.VOLUME_OUT);
                chartView.setVolumeType(DiagramChart.VolumeType.VOLUME_OUT);
            }
            else
            {
                ncView.setPriceRangeCount(windowStatus == 2 ? 1 : 2);
                ncView.setVolumeType(windowStatus == 2 ? DiagramNC.VolumeType.VOLUME_IN : DiagramNC.VolumeType.VOLUME_OUT);
                chartView.setVolumeType(windowStatus == 2 ? DiagramChart.VolumeType.VOLUME_IN : DiagramChart.VolumeType.VOLUME_OUT);
                chartView.setShowPeriod(windowStatus == 2);
            }
        }

        // Diagrams start empty; the data comes from the requests made after the quote is merged.
        ncView.setNCData(null);
        chartView.setChartData(null);

        // Sets the visible diagram and highlight for the restored rangeIndex; in new-stock-detail
        // mode this also informs the parent.
        updateRangeView();
        updateRangeButtonBackground();

        // return content view
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Build 0 new-stock-detail screens that are not landscape hide the action bar and show the
        // range line unless in window status 2.
        if (GlobalConfig.buildNumber == 0 && config.getBoolean("NewStockDetail") && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        {
            if (titleLine != null)
            {
                // set title visible
                if (newStockDetail && windowStatus != 2)
                {
                    titleLine.setVisibility(View.VISIBLE);
                }
                else
                {
                    titleLine.setVisibility(View.GONE);
                }
            }
            getActionBar().hide();
        }

        // Build 3 medium panes report their FunctionCode to getParentFragment() with request code
        // 1 once the activity exists.
        if (composite && GlobalConfig.buildNumber == 3 && config.getBoolean("Medium"))
        {
            Intent intent = new Intent();
            intent.putExtra("FunctionCode", config.getString("FunctionCode"));
            getParentFragment().onActivityResult(1, 0, intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // The shared request code is passed on to RequestCodeHelper with this fragment's function
        // code.
        if (requestCode == RequestCodeHelper.REQUEST_CODE)
        {
            RequestCodeHelper.getInstance().handle(activity, functionCode, RequestCodeHelper.REQUEST_CODE);
        }

        if (requestCode == 100)
        {
            // Code 100 only records the new range index; nothing is redrawn or requested here.
            if (data != null && data.hasExtra("RangeCodeIndex"))
            {
                rangeIndex = data.getIntExtra("RangeCodeIndex", 0);
            }
        }
        else if (requestCode == 101)
        {
            // Code 101 is a window status change; it is stored at once, and message 13 applies it
            // to the views after 200 ms.
            Message msg = new Message();
            msg.what = 13;
            msg.arg2 = resultCode;
            windowStatus = resultCode;
            uiHandler.sendMessageDelayed(msg, 200);
        }
        else if (requestCode == 107)
        {
            // Code 107 opens full screen, as a double tap does.
            openFullScreen();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        // Composite panes save only the volume flag; standalone screens save range, item, list,
        // position and any loaded data, which onCreate reads back.
        if (composite)
        {
            savedInstanceState.putBoolean("VolumeTypeOut", volumeOut);
        }
        else
        {
            savedInstanceState.putInt("RangeCodeIndex", rangeIndex);
            savedInstanceState.putParcelable("stkItem", currentItem);
            savedInstanceState.putInt("ItemPosition", itemPosition);
            savedInstanceState.putParcelableArrayList("ItemSet", itemList);

            if (ncData != null)
            {
                savedInstanceState.putParcelable("NcData", ncData);
            }

            if (chartData != null)
            {
                savedInstanceState.putParcelable("ChartData", chartData);
            }
        }

        // These three flags are saved in every mode.
        savedInstanceState.putBoolean("IsClickName", nameExpanded);
        savedInstanceState.putBoolean("Rotate", rotated);
        savedInstanceState.putBoolean("IsOddLotView", oddLotView);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Unregisters the observers added in onCreateView, using the same composite and child
        // conditions.
        if (composite)
        {
            // remove observer
            AppState.observers.unregister(observer, EnumSet.ObserverType.WINDOW_CHANGE);

            if (!compositeChild)
            {
                AppState.observers.unregister(observer, EnumSet.ObserverType.WINDOW_TOUCH);
            }
        }

        // The push listener is removed; loadItemDetail adds it again after the next good quote.
        PushManager.getInstance().removeListener(pushListener);
        chartCallback = null;

        // remove pending handler
        if (refreshHandler.hasMessages(0))
        {
            refreshHandler.removeMessages(0);
        }

        // Removes every pending polling tick; the explicit removal of message 0 above covers the
        // same case.
        refreshHandler.removeCallbacksAndMessages(null);

        // stop trend polling
        uiHandler.removeMessages(16);

        // Any tick still running after this sends nothing, because the paused check fails.
        paused = true;

        ForegroundState.getInstance().setForeground(false);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Lets the polling tick send again and marks the screen foreground.
        paused = false;

        ForegroundState.getInstance().setForeground(true);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        paused = false;

        refreshHeader();

        // The popup is built once per fragment instance, and its dismissal collapses the sliding
        // header.
        if (popupWindow == null)
        {
            popupWindow = new ListPopupWindow(activity);
            popupWindow.setAdapter(listAdapter);
            popupWindow.setModal(true);
            popupWindow.setOnItemClickListener(popupItemClickListener);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
            {
                @Override
                public void onDismiss()
                {
                    dismissSlider();
                }
            });

            ColorDrawable dw = new ColorDrawable(0xF0505050);
            popupWindow.setBackgroundDrawable(dw);
        }

        // Standalone screens query the quote straight away when the push connection for the item's
        // server is up; otherwise onQuoteUpdate starts the query when the connection reports.
        if (!composite && PushManager.getInstance().isConnected(PublishTelegram.getInstance().getServerName(currentItem.code, true)))
        {
            // get item detail
            loadItemDetail();
        }

        ForegroundState.getInstance().setForeground(true);

        // Odd-lot view is reported to getParentFragment() with request code 105 and no data.
        if (oddLotView)
        {
            getParentFragment().onActivityResult(105, 0, null);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back in landscape is consumed and turned into a delayed switch to portrait through
            // message 10; every other key goes to the base class.
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            {
                uiHandler.sendEmptyMessageDelayed(10, 300);
                return true;
            }
            else
            {
                return super.onKeyDown(keyCode, event);
            }
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible)
    {
        super.onVisibilityChanged(visible);

        // Any visible query line is removed whenever visibility changes.
        if (ncView != null)
        {
            ncView.resetLine();
        }
    }

    @Override
    public void onPairSelected(STKItem item, STKItem pairItem)
    {
        super.onPairSelected(item, pairItem);

        currentItem = item;

        // With data loaded, the paired quote overwrites the last bar's values in place when its
        // time maps onto that bar.
        if (ncData != null)
        {
            // bar chart update ncData
            updateLastBar(item);
        }

        ncView.setIsDrawClassical(drawClassical);
        ncView.setItem(currentItem);
        chartView.setItem(currentItem);

        // The redraw goes through uiHandler and the header through runOnUiThread, because this
        // callback's thread is not known.
        uiHandler.sendEmptyMessage(11);
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // refresh item information
                refreshHeader();
            }
        });

        // update paired
        hasPendingPush = true;

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // restore range index
        if (GlobalConfig.buildNumber == 2 && compositeChild)
        {
            // Pinned modes reset to the first range on every configuration change, as in
            // onCreateView.
            rangeIndex = 0;
        }
        else if (GlobalConfig.buildNumber == 3 && (config.getBoolean("Simple") || compositeChild))
        {
            rangeIndex = 0;
        }

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            // Only a rotation that toggleOrientation started (rotated) opens the landscape
            // fragment, and never in simple mode; rotated is cleared first so this happens once.
            if ((!compositeChild || GlobalConfig.buildNumber == 1 || GlobalConfig.buildNumber == 0) && (!config.getBoolean("Simple") && rotated))
            {
                rotated = false;

                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", functionCode);

                // This local Bundle named config hides the config field inside the block; the
                // condition above still read the field.
                Bundle config = new Bundle();
                config.putBoolean("IsCompositeData", true);
                config.putInt("RangeCodeIndex", rangeIndex);

                // The classical flag is passed only when true; the new fragment reads false when
                // it is absent.
                if (drawClassical)
                {
                    config.putBoolean("isDrawClassical", drawClassical);
                }

                bundle.putBundle("Config", config);
                host.addFragment(bundle, 1001, host.getMainFragment());
            }
            else
            {
                // In new-stock-detail mode the landscape fragment is added under the grandparent
                // fragment, with the login requirement turned off.
                if (newStockDetail && !config.getBoolean("Simple") && rotated)
                {
                    rotated = false;

                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", functionCode);

                    Bundle config = new Bundle();
                    config.putBoolean("IsCompositeData", true);
                    config.putBoolean("NewStockDetail", true);

                    config.putInt("RangeCodeIndex", rangeIndex);
                    bundle.putBundle("Config", config);
                    host.setLoginRequired(false);
                    host.addFragment(bundle, 1001, getParentFragment().getParentFragment());
                }

            }

        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            // Going back to portrait always clears rotated.
            rotated = false;

            // Builds 3 and 0 pop the landscape fragment unless in simple mode; target fragments
            // are not notified here.
            if (GlobalConfig.buildNumber == 3 || GlobalConfig.buildNumber == 0)
            {

                if (!config.getBoolean("Simple"))
                {
                    getFragmentManager().popBackStack();
                }
            }
            else
            {

                // Other builds notify the target fragment, with the range index and an extra
                // request code 200 outside new-stock-detail mode; an exception from the 200 call
                // is caught so the back stack is still popped.
                if (getTargetFragment() != null)
                {
                    if (newStockDetail)
                    {
                        Intent intent = new Intent();
                        intent.putExtra("FUNCTION_CODE", functionCode);
                        getTargetFragment().onActivityResult(getTargetRequestCode(), 0, intent);
                    }
                    else
                    {
                        Intent intent = new Intent();
                        intent.putExtra("RangeCodeIndex", rangeIndex);
                        intent.putExtra("FUNCTION_CODE", functionCode);
                        getTargetFragment().onActivityResult(getTargetRequestCode(), 0, intent);

                        Intent chartIntent = new Intent();
                        chartIntent.putExtra("FUNCTION_CODE", functionCode);

                        try
                        {
                            getTargetFragment().onActivityResult(200, 0, chartIntent);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

                // popBackStack throws IllegalStateException once the fragment manager state is
                // saved; that case is ignored.
                try
                {
                    getFragmentManager().popBackStack();
                }
                catch (IllegalStateException e)
                {
                }
            }
        }
    }

    @Override
    public void onDataLoaded()
    {
        refreshHeader();

        // Support check: for market type A and subtype B, the entries "A", "A_B" and "_B" each
        // mark the item as unsupported.
        if (notSupportSet.size() == 0)
        {
            needsData = true;
        }
        else
        {
            String typeKey = currentItem.marketType;
            String typeSubkey = currentItem.subType;
            needsData = true;

            if (notSupportSet.contains(typeKey))
            {
                needsData = false;
            }
            else if (notSupportSet.contains(typeKey + "_" + typeSubkey))
            {
                needsData = false;
            }
            else if (notSupportSet.contains("_" + typeSubkey))
            {
                needsData = false;
            }
        }

        // Supported items without an error hide the overlay; data is requested only after the
        // quote has filled the item.
        if (needsData && currentItem != null && currentItem.error == null)
        {
            notSupportLayout.setVisibility(View.INVISIBLE);

            // Build 0 new-stock-detail panes re-read the shared range index, so a range chosen in
            // another pane is applied before requesting.
            if (GlobalConfig.buildNumber == 0 && newStockDetail && composite)
            {
                rangeIndex = AppState.sharedBundle.getInt(ArgumentKeys.BundleKeys.RANGE_INDEX);
                updateRangeView();
                updateRangeButtonBackground();
            }

            // Chart data is requested only once the quote has been merged: the item has a uaValue
            // (derivatives) or the quote's date and time (every item).
            if (currentItem.uaValue != null || currentItem.dateTime != null)
            {
                requestChartData();
            }
        }
        else
        {
            // An item error shows the ERROR_ITEM text with the function name; otherwise the
            // not-supported text.
            if (currentItem != null && currentItem.error != null)
            {
                ((TextView) notSupportLayout.findViewWithTag("Text")).setText(String.format(getTextProperties(activity).getProperty("ERROR_ITEM") + "(%s)", getTextProperties(activity).getProperty("RT_DIAGRAM")));
            }
            else
            {
                ((TextView) notSupportLayout.findViewWithTag("Text")).setText(String.format(getTextProperties(activity).getProperty("FUNCTION_NOT_SUPPORT_1"), getTextProperties(activity).getProperty("RT_DIAGRAM")));
            }

            notSupportLayout.bringToFront();
            notSupportLayout.setVisibility(View.VISIBLE);
            // Push updates stop while the overlay is shown.
            PushManager.getInstance().removeListener(pushListener);
        }
    }

    @Override
    protected void onQuoteUpdate(TelegramEvent telegramEvent)
    {
        // A good connection event starts the quote query only if it comes from the server of the
        // item currently selected in the list; a failed event ends the loading state.
        if (telegramEvent.status == 0)
        {
            if (telegramEvent.serverName.equals(PublishTelegram.getInstance().getServerName(itemList.get(itemPosition).code, true)))
            {
                loadItemDetail();
            }
        }
        else
        {
            uiHandler.sendEmptyMessage(6);
            host.reloadPage();
        }
    }

    private class StockListAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            // A null list counts as empty, so the popup shows no rows.
            return itemList == null ? 0 : itemList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return itemList == null ? null : itemList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Ids are not used; every row reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;

            // Rows are inflated once and their name view is reused through the ViewHolder kept in
            // the row's tag.
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutIds.list_stock_detail_popup, parent, false);

                holder.nameView = (DratetoTextView) convertView.findViewWithTag("TextName");
                holder.nameView.setTextSize(ViewUtil.dpToPx(RTDiagramFragment.this.activity, 16));
                holder.nameView.setGravity(Gravity.CENTER);
                holder.nameView.setStkItemKey("NAME");
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ViewUtil.dpToPx(activity, 48)));
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // The row for itemPosition is yellow and all others white, so notifyDataSetChanged is
            // needed after the position changes.
            holder.nameView.setTextColor(position == itemPosition ? Color.YELLOW : Color.WHITE);
            STKItem item = (STKItem) getItem(position);

            try
            {
                if (item != null && item.name != null)
                {
                    STKItem item2 = (STKItem) getItem(position);

                    // Market types "11", "12" and "13" show the code instead of the name, as do
                    // items without a name or any item that makes this check throw.
                    if (item2.marketType != null && (item.marketType.equals("11") || item.marketType.equals("12") || item.marketType.equals("13")))
                    {
                        holder.nameView.setStkItemKey("CODE");
                    }
                    else
                    {
                        holder.nameView.setStkItemKey("NAME");
                    }

                }
                else
                {
                    holder.nameView.setStkItemKey("CODE");
                }
            }
            catch (Exception e)
            {
                holder.nameView.setStkItemKey("CODE");
            }

            // The text view is given the key and the item and draws the chosen field itself.
            holder.nameView.setSTKItem(item);
            holder.nameView.invalidate();
            return convertView;
        }

    }

    private class ViewHolder
    {
        DratetoTextView nameView;
    }

    private void refreshHeader()
    {
        // Applies only in special mode or build 0; other modes keep their header in the action bar
        // or the sliding view.
        if (isSpecialMode() || GlobalConfig.buildNumber == 0)
        {
            // The stock info block is hidden in new-stock-detail mode and in landscape.
            if (newStockDetail || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            {
                setStockInfoVisible(false);
            }
            else
            {
                setStockInfoVisible(true);
            }

            // The title colour follows StockColorUtil for the current item.
            int color = StockColorUtil.getTextColor(currentItem);
            titleText = (TextView) contentView.findViewWithTag("TextStockID");
            titleText.setTextSize(18);
            titleText.setTextColor(color);

            // Build 0 outside new-stock-detail mode keeps the title on one line and lets it
            // scroll.
            if (GlobalConfig.buildNumber == 0 && !newStockDetail)
            {
                titleText.setSingleLine(true);
                titleText.setMovementMethod(new ScrollingMovementMethod());
            }
            timeText = (TextView) contentView.findViewWithTag("TextStockTime");
            timeText.setTextSize(18);

            // Prev/next labels are fitted into 78 dp with up to 15 dp text, and their click
            // listeners are set again on every refresh.
            final Button lastButton = (Button) contentView.findViewById(IdRes.btn_prev);
            ViewUtil.fitTextWithColor(lastButton, activity.getResources().getString(StringIds.menu_header_pre), (int) ViewUtil.dpToPx(activity, 78), ViewUtil.dpToPx(activity, 15), Color.WHITE);

            final Button nextButton = (Button) contentView.findViewById(IdRes.btn_next);
            ViewUtil.fitTextWithColor(nextButton, activity.getResources().getString(StringIds.menu_header_next), (int) ViewUtil.dpToPx(activity, 78), ViewUtil.dpToPx(activity, 15), Color.WHITE);

            lastButton.setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
            lastButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showPreviousItem();
                }
            });

            nextButton.setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
            nextButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showNextItem();
                }
            });

            RelativeLayout.LayoutParams textTimeLayoutParams = (RelativeLayout.LayoutParams) timeText.getLayoutParams();

            // Prev/next buttons appear only in landscape with more than one item; the time text
            // then sits left of them, otherwise against the right edge.
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && itemList.size() > 1)
            {
                lastButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                textTimeLayoutParams.addRule(RelativeLayout.LEFT_OF, IdRes.btn_prev);
            }
            else
            {
                lastButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
                textTimeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }

            // The title and time text are filled last, after the layout rules are set.
            updateTitle(currentItem);
        }
    }

    private void setStockInfoVisible(boolean visible)
    {
        // The view is looked up on every call; layouts without it are left alone.
        stockInfoView = contentView.findViewById(IdRes.view_stock_info);

        if (stockInfoView != null)
        {
            if (visible)
            {
                stockInfoView.setVisibility(View.VISIBLE);
            }
            else
            {
                stockInfoView.setVisibility(View.GONE);
            }
        }
    }

    private void updateStockName()
    {
        // Precondition: build 3 needs the nameText header and other builds the sliding view, both
        // created only on standalone screens; otherwise this throws.
        if (itemList != null)
        {
            if (GlobalConfig.buildNumber == 3)
            {
                nameText.setText(itemList.get(itemPosition).name);
            }
            else
            {
                // An item without a name shows its code, as do market types "11", "12" and "13".
                if (itemList.get(itemPosition).name == null)
                {
                    slidingView.setTextName(itemList.get(itemPosition).code);
                }
                else
                {
                    if (itemList.get(itemPosition).marketType != null && (itemList.get(itemPosition).marketType.equals("11") || itemList.get(itemPosition).marketType.equals("12") || itemList.get(itemPosition).marketType.equals("13")))
                    {
                        slidingView.setTextName(itemList.get(itemPosition).code);
                    }
                    else
                    {
                        slidingView.setTextName(itemList.get(itemPosition).name);
                    }
                }
            }
        }
    }

    private void updateTitle(STKItem item)
    {
        if (item == null)
        {
            return;
        }

        String title;

        // Items without a name get a single space, so the text measured below is never empty.
        if (item.name == null)
        {
            title = " ";
        }
        else
        {
            title = item.name + "(" + item.code + ")";
        }

        Rect bounds = new Rect();
        titleText.getPaint().getTextBounds(title, 0, title.length(), bounds);

        if (GlobalConfig.buildNumber == 0 && !newStockDetail)
        {
            titleText.setText(title);
        }
        else
        {
            // Titles wider than two thirds of the screen are shrunk: on a 1080 px screen the limit
            // is 720 px, starting from 18 dp text. Build 0 outside new-stock-detail mode skips
            // this and scrolls instead.
            if (bounds.width() > ViewUtil.getScreenWidth(activity) * 2f / 3f)
            {
                ViewUtil.fitText(titleText, title, (int) ViewUtil.getScreenWidth(activity) * 2 / 3, ViewUtil.dpToPx(activity, 18));
            }
            else
            {
                titleText.setText(title);
            }
        }

        try
        {
            // Each missing time part shows as "--"; if formatting fails, a dashed date-time
            // placeholder is shown.
            timeText.setText(String.format("%s:%s:%s", item.timeHour == null ? "--" : item.timeHour, item.timeMinute == null ? "--" : item.timeMinute, item.timeSecond == null ? "--" : item.timeSecond));
        }
        catch (Exception e)
        {
            timeText.setText("--/-- --:--:--");
        }
    }

    private void dismissSlider()
    {
        // Called when the popup is dismissed, so the sliding header does not stay expanded.
        if (slidingView != null)
        {
            slidingView.collapse();
        }
    }

    private void notifyScroll(boolean isScroll)
    {
        // Build 3 simple panes send request code 102 with their area and scroll state; medium
        // panes send code 2 with the scroll state; other build 3 panes send nothing.
        if (GlobalConfig.buildNumber == 3)
        {
            if (config.getBoolean("Simple"))
            {
                Intent intent = new Intent();
                intent.putExtra("Area", config.getInt("Area"));
                intent.putExtra("ScrollStatus", isScroll);
                getParentFragment().onActivityResult(102, 0, intent);
            }
            else if (config.getBoolean("Medium"))
            {
                Intent intent = new Intent();
                intent.putExtra("Scroll", isScroll);
                getParentFragment().onActivityResult(2, 0, intent);
            }

        }
        else if (GlobalConfig.buildNumber == 1 && GlobalConfig.directPagerScroll)
        {
            // Build 1 with direct pager scrolling broadcasts without a frame; all other builds
            // send the FRAME name, and nothing when config has none.
            Bundle bundleEx = new Bundle();
            bundleEx.putBoolean("IsScroll", isScroll);
            AppState.observers.dispatch(EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, bundleEx, null);
        }
        else
        {
            String frameName = config.getString("FRAME");

            if (frameName != null)
            {
                Bundle bundle = new Bundle();
                bundle.putString("FRAME", frameName);
                bundle.putBoolean("IsScroll", isScroll);
                AppState.observers.dispatch(EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, bundle, null);
            }
        }
    }

    private void showNextItem()
    {
        // change itemPosition value;
        if (itemPosition == itemList.size() - 1)
        {
            // Moving past the last item wraps to the first: with three items, position 2 goes to
            // 0.
            itemPosition = 0;
        }
        else
        {
            itemPosition++;
        }

        // Position and item are written back to the composite bundle so other panes and a rotated
        // copy see the same selection.
        Bundle bundleEx = FunctionUtil.getCompositeBundle();
        bundleEx.putInt(ArgumentKeys.BundleKeys.ITEM_POSITION, itemPosition);

        STKItem item = itemList.get(itemPosition);
        bundleEx.putParcelable(ArgumentKeys.BundleKeys.STOCK_ITEM, item);
        currentItem = item;
        updateStockName();
        refreshHeader();
        // Polling stops until message 2 has reset the views and the new item's data arrives.
        refreshEnabled = false;
        hasPendingPush = false;

        uiHandler.sendEmptyMessage(2);
    }

    private void showPreviousItem()
    {
        if (itemPosition == 0)
        {
            // Moving before the first item wraps: with three items, position 0 becomes 3 and the
            // decrement below leaves 2.
            itemPosition = itemList.size();
        }

        itemPosition -= 1;

        Bundle bundleEx = FunctionUtil.getCompositeBundle();
        bundleEx.putInt(ArgumentKeys.BundleKeys.ITEM_POSITION, itemPosition);

        STKItem item = itemList.get(itemPosition);
        bundleEx.putParcelable(ArgumentKeys.BundleKeys.STOCK_ITEM, item);

        currentItem = item;
        updateStockName();
        refreshHeader();

        refreshEnabled = false;
        hasPendingPush = false;

        uiHandler.sendEmptyMessage(2);
    }

    private void exitLandscapeIfNeeded()
    {
        // Only a landscape request triggers the quote query; in portrait this does nothing.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        {
            // query quote back
            loadItemDetail();
        }

    }

    private void loadItemDetail()
    {
        if (currentItem != null)
        {
            // Same support check as onDataLoaded: a market type, a type_subtype pair or a _subtype
            // entry marks the item unsupported.
            if (notSupportSet.size() == 0)
            {
                needsData = true;
            }
            else
            {
                String typeKey = currentItem.marketType;
                String typeSubkey = currentItem.subType;
                needsData = true;

                if (notSupportSet.contains(typeKey))
                {
                    needsData = false;
                }
                else if (notSupportSet.contains(typeKey + "_" + typeSubkey))
                {
                    needsData = false;
                }
                else if (notSupportSet.contains("_" + typeSubkey))
                {
                    needsData = false;
                }
            }

            if (needsData && currentItem.error == null)
            {
                notSupportLayout.setVisibility(View.INVISIBLE);

                // Composite panes show their own loading overlay; standalone screens ask the host
                // to update its UI.
                if (composite)
                {
                    uiHandler.sendEmptyMessage(5);
                }
                else
                {
                    host.updateUi();
                }

                // query quote, then subscribe push and request chart data
                PublishTelegram telegram = PublishTelegram.getInstance();
                // Quote query: the reply ends the loading state, merges into currentItem, starts
                // push updates and then requests chart data; the merge happens on the callback, so
                // currentItem changes outside uiHandler.
                int serial = telegram.send(telegram.getServerName(currentItem.code, true), RequestBuilder.getInstance().buildQuoteRequest(currentItem.code), new TelegramCallback()
                {
                    @Override
                    public void onResponse(TelegramResponse response)
                    {
                        if (composite)
                        {
                            uiHandler.sendEmptyMessage(6);
                        }
                        else
                        {
                            host.reloadPage();
                        }

                        if (response.result == 0 && response.errorCode == 0)
                        {
                            // Only the first parsed item is merged, in place, into currentItem.
                            STKItem item = ParserTelegram.parseSTKItems(ParserTelegram.ParserType.QUERY, PropertyLoader.unzip(response.data)).items.get(0);
                            StockItemUtil.merge(currentItem, item);

                            if (currentItem.error == null)
                            {
                                // Only standalone screens subscribe; the subscription uses
                                // getServerName with false, while queries use true.
                                if (!composite)
                                {
                                    PublishTelegram telegram = PublishTelegram.getInstance();
                                    telegram.subscribe(telegram.getServerName(currentItem.code, false), currentItem.code);
                                }

                                // The listener is added only once, even after repeated quote
                                // replies.
                                if (!PushManager.getInstance().containsListener(pushListener))
                                {
                                    PushManager.getInstance().addListener(pushListener);
                                }

                                // Chart data is requested only when the merged item has no error.
                                requestChartData();
                            }
                        }
                        else
                        {
                            // Failed quotes show the server message, and no chart request follows.
                            ToastUtil.show(activity, response.message);
                        }
                    }

                    @Override
                    public void onTimeout()
                    {
                        ToastUtil.show(activity, getTextProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

                        if (composite)
                        {
                            uiHandler.sendEmptyMessage(6);
                        }
                        else
                        {
                            host.reloadPage();
                        }
                    }
                });

                // Stored after send returns, so the quote serial also lands in the field that NC
                // and trend replies are checked against.
                requestSerial = serial;

                // A negative serial means the send failed at once; a toast explains why and the
                // loading state ends.
                if (serial < 0)
                {
                    ToastUtil.show(activity, getResourceText(serial));

                    if (composite)
                    {
                        uiHandler.sendEmptyMessage(6);
                    }
                    else
                    {
                        host.reloadPage();
                    }
                }
            }
            else
            {
                // Error text and not-supported text are chosen as in onDataLoaded, and push
                // updates stop.
                if (currentItem.error == null)
                {
                    ((TextView) notSupportLayout.findViewWithTag("Text")).setText(String.format(getTextProperties(activity).getProperty("FUNCTION_NOT_SUPPORT_1"), getTextProperties(activity).getProperty("RT_DIAGRAM")));
                }
                else
                {
                    ((TextView) notSupportLayout.findViewWithTag("Text")).setText(String.format(getTextProperties(activity).getProperty("ERROR_ITEM") + "(%s)", getTextProperties(activity).getProperty("RT_DIAGRAM")));
                }

                notSupportLayout.bringToFront();
                notSupportLayout.setVisibility(View.VISIBLE);
                PushManager.getInstance().removeListener(pushListener);
            }
        }
    }

    private void toggleOrientation()
    {
        // Landscape goes back to portrait with content hidden; special mode turns auto refresh
        // back on.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        {
            contentView.setVisibility(View.INVISIBLE);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            if (isSpecialMode())
            {
                setAutoRefresh(true);
            }
        }
        else if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        {
            // rotated makes onConfigurationChanged open the landscape fragment once the new
            // orientation arrives.
            rotated = true;

            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            Bundle bundleEx = FunctionUtil.getCompositeBundle();
            // The position is taken from the composite bundle, defaulting to 0, and its item is
            // stored there for the landscape copy to read.
            itemPosition = bundleEx.getInt(ArgumentKeys.BundleKeys.ITEM_POSITION, 0);

            STKItem item = itemList.get(itemPosition);
            bundleEx.putParcelable(ArgumentKeys.BundleKeys.STOCK_ITEM, item);

            // Special mode turns auto refresh off while in landscape.
            if (isSpecialMode())
            {
                setAutoRefresh(false);
            }
        }
    }

    private void openFullScreen()
    {
        // open full screen

        if (GlobalConfig.buildNumber == 3)
        {
            // Build 3 stops NC polling before handing the window change to getParentFragment(). A "Simple" pane
            // sends its area as the result code of request 100; others send request 101.
            if (GlobalConfig.buildNumber == 3)
            {
                if (refreshHandler.hasMessages(0))
                {
                    refreshHandler.removeMessages(0);
                }

                refreshHandler.removeCallbacksAndMessages(null);
            }

            // A simple pane passes its area as the result code of request 100; others send request
            // 101 with no data.
            if (config.getBoolean("Simple"))
            {
                getParentFragment().onActivityResult(100, config.getInt("Area"), null);
            }
            else
            {
                //maximize middle window;
                getParentFragment().onActivityResult(101, 0, null);
            }
        }
        else
        {
            // Other builds broadcast a window change for the configured frame, if one is set.
            String frameNameEx = config.getString("FRAME");

            if (frameNameEx != null)
            {
                Bundle bundle = new Bundle();
                bundle.putString("FRAME", frameNameEx);
                AppState.observers.dispatch(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);
            }
        }
    }

    private TelegramCallback chartCallback;

    private void requestChartData()
    {
        // Shows the loading state, then picks the request by the range code prefix; codes with no
        // matching prefix request nothing.
        if (composite)
        {
            uiHandler.sendEmptyMessage(5);
        }
        else
        {
            host.updateUi();
        }

        if (rangeCodes[rangeIndex].startsWith("NCEX"))
        {
            // Blocks the polling tick until this reply or timeout arrives.
            requesting = true;
            String request = "";

            // first time
            if (ncData == null || ncData.barIndexes.isEmpty())
            {
                // Full request when there is no data or no bars; simulated mode always sends a
                // full request starting at midnight of the quote date, so dateTime must hold at
                // least eight characters.
                if (GlobalConfig.isSimulatedMode())
                {
                    request = RequestBuilder.getInstance().buildSimulatedRequest(currentItem.code, "1", "N", currentItem.dateTime.substring(0, 8) + "000000", "0", true);
                }
                else
                {
                    request = RequestBuilder.getInstance().buildNCRequest(true, currentItem.code, currentItem.marketType, "", "", "", "");
                }
            }
            else
            {
                // Incremental request: the concatenated times, trade date and count, plus the
                // index after the last bar held; for a last bar of 45, bar 46 is requested.
                StringBuilder timeString = new StringBuilder();

                for (int i = 0; i < ncData.timeList.size(); i++)
                {
                    timeString.append(ncData.timeList.get(i));
                }

                if (GlobalConfig.isSimulatedMode())
                {
                    request = RequestBuilder.getInstance().buildSimulatedRequest(currentItem.code, "1", "N", currentItem.dateTime.substring(0, 8) + "000000", "0", true);
                }
                else
                {
                    // do request
                    request = RequestBuilder.getInstance().buildNCRequest(true, currentItem.code, currentItem.marketType, String.valueOf(timeString), ncData.tradeDate, String.valueOf(ncData.dataCount), String.valueOf(ncData.barIndexes.get(ncData.barIndexes.size() - 1) + 1));
                }
            }

            PublishTelegram telegram = PublishTelegram.getInstance();
            requestSerial = telegram.send(telegram.getServerName(currentItem.code, true), request, new TelegramCallback()
            {
                @Override
                public void onResponse(TelegramResponse response)
                {
                    // Cleared on every reply, before the serial check.
                    requesting = false;

                    // A reply to an older request is ignored, but the loading state still ends and
                    // polling is re-armed, so an item switch does not stop refreshing.
                    if (response.serialNumber != requestSerial)
                    {
                        if (composite)
                        {
                            uiHandler.sendEmptyMessage(6);
                        }
                        else
                        {
                            host.reloadPage();
                        }

                        // register timer again
                        refreshHandler.removeCallbacksAndMessages(null);
                        refreshEnabled = true;
                        refreshHandler.sendEmptyMessageDelayed(0, 5000);
                        return;
                    }

                    if (composite)
                    {
                        uiHandler.sendEmptyMessage(6);
                    }
                    else
                    {
                        host.reloadPage();
                    }

                    // Failed results only show the server message; polling is not re-armed on that
                    // path.
                    if (response.result == 0 && response.errorCode == 0)
                    {
                        byte[] unzip = PropertyLoader.unzip(response.data);

                        try
                        {
                            // Only the first parsed NC block is used.
                            NCData subNcData = (NCData) ParserTelegram.parseNCData(currentItem, unzip).get(0);

                            // The reply must match the current code, which guards against a reply
                            // that arrives after the item changed; if it matches, it replaces (3)
                            // or appends (4), then polling starts.
                            if (currentItem.code.equals(subNcData.code))
                            {
                                Message msg = new Message();
                                msg.what = ncData == null ? 3 : 4;

                                msg.obj = subNcData;
                                uiHandler.sendMessage(msg);

                                if (GlobalConfig.buildNumber == 3)
                                {
                                    if (refreshHandler.hasMessages(0))
                                    {
                                        refreshHandler.removeMessages(0);
                                    }

                                    refreshHandler.removeCallbacksAndMessages(null);
                                }

                                // register refresh timer
                                refreshHandler.removeCallbacksAndMessages(null);
                                // Any queued tick is removed before a new one is scheduled, so
                                // exactly one 5000 ms chain runs.
                                refreshEnabled = true;
                                refreshHandler.sendEmptyMessageDelayed(0, 5000);
                            }
                            else
                            {
                                // A reply for another code drops ncData, so the next request is
                                // full and the next reply replaces the data.
                                ncData = null;

                                // register refresh timer
                                refreshHandler.removeCallbacksAndMessages(null);
                                refreshEnabled = true;
                                refreshHandler.sendEmptyMessageDelayed(0, 5000);
                            }
                        }
                        catch (Exception e)
                        {
                            // If parsing fails, the data held is posted again as a replacement, so
                            // the diagram redraws what it had, and polling continues.
                            if (ncData != null)
                            {
                                Message message = new Message();
                                message.what = 3;
                                message.obj = ncData;
                                uiHandler.sendMessage(message);
                            }

                            // register timer again
                            refreshHandler.removeCallbacksAndMessages(null);
                            refreshEnabled = true;
                            refreshHandler.sendEmptyMessageDelayed(0, 5000);
                        }
                    }
                    else
                    {
                        ToastUtil.show(activity, response.message);
                    }
                }

                @Override
                public void onTimeout()
                {
                    // A timeout ends the request, shows the timeout text and still starts polling.
                    requesting = false;
                    ToastUtil.show(activity, getTextProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

                    if (composite)
                    {
                        uiHandler.sendEmptyMessage(6);
                    }
                    else
                    {
                        host.reloadPage();
                    }

                    // register timer again
                    refreshHandler.removeCallbacksAndMessages(null);
                    refreshEnabled = true;
                    refreshHandler.sendEmptyMessageDelayed(0, 5000);
                }
            });

            // A failed send only ends the loading state; polling is not started here.
            if (requestSerial < 0)
            {
                ToastUtil.show(activity, getResourceText(requestSerial));

                if (composite)
                {
                    uiHandler.sendEmptyMessage(6);
                }
                else
                {
                    host.reloadPage();
                }
            }
        }
        else if (rangeCodes[rangeIndex].startsWith("CHART2"))
        {
            // Field 1 of the CHART2 code is the chart type and field 2 the range, so the code
            // needs at least three underscore-separated fields.
            String typeString = rangeCodes[rangeIndex].split("_")[1];
            String range = rangeCodes[rangeIndex].split("_")[2];
            String request;

            // Simulated mode sends its own request with the range and chart type "6"; the real
            // request carries type and range from the code.
            if (GlobalConfig.isSimulatedMode())
            {
                request = RequestBuilder.getInstance().buildSimulatedRequest(currentItem.code, "6", "N", "", range, true);
            }
            else
            {
                request = RequestBuilder.getInstance().buildChart2Request(currentItem.code, currentItem.marketType, typeString, "N", "", range, true);
            }

            // The callback is stored in a field that onRefresh and onPause set to null.
            chartCallback = new TelegramCallback()
            {
                @Override
                public void onResponse(TelegramResponse response)
                {
                    // A reply to an older chart request only ends the loading state.
                    if (response.serialNumber != chartSerial)
                    {
                        if (composite)
                        {
                            uiHandler.sendEmptyMessage(6);
                        }
                        else
                        {
                            host.reloadPage();
                        }

                        return;
                    }

                    if (composite)
                    {
                        uiHandler.sendEmptyMessage(6);
                    }
                    else
                    {
                        host.reloadPage();
                    }

                    if (response.result == 0 && response.errorCode == 0)
                    {
                        try
                        {
                            Chart2Data subKLineData = null;

                            // Simulated replies are parsed from text content; real replies are
                            // unzipped and decoded first. Parse exceptions are only printed.
                            if (GlobalConfig.isSimulatedMode())
                            {
                                subKLineData = ParserTelegram.parseChart2Text(currentItem, response.content);
                            }
                            else
                            {
                                byte[] unzip = PropertyLoader.unzip(response.data);
                                subKLineData = ParserTelegram.parseChart2(currentItem, FunctionUtil.decodeData(unzip));
                            }

                            // Message 7 stores the chart data and redraws the chart on the UI
                            // handler's looper.
                            Message message = new Message();
                            message.what = 7;
                            message.obj = subKLineData;
                            uiHandler.sendMessage(message);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        ToastUtil.show(activity, response.message);
                    }
                }

                @Override
                public void onTimeout()
                {
                    ToastUtil.show(activity, getTextProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

                    if (composite)
                    {
                        uiHandler.sendEmptyMessage(6);
                    }
                    else
                    {
                        host.reloadPage();
                    }
                }
            };

            PublishTelegram telegram = PublishTelegram.getInstance();

            // Simulated mode sends the chart request over HTTP instead of the telegram server.
            if (GlobalConfig.isSimulatedMode())
            {
                chartSerial = PublishTelegram.getInstance().sendHttp(request, chartCallback);
            }
            else
            {
                chartSerial = telegram.send(telegram.getServerName(currentItem.code, true), request, chartCallback);
            }

            // A negative chart serial ends the loading state with a toast for that code.
            if (chartSerial < 0)
            {
                ToastUtil.show(activity, getResourceText(chartSerial));

                if (composite)
                {
                    uiHandler.sendEmptyMessage(6);
                }
                else
                {
                    host.reloadPage();
                }
            }
        }
        else if (rangeCodes[rangeIndex].startsWith("AA5Dtrend"))
        {
            // Trend ranges are fetched by requestTrendData, which keeps its own four-minute
            // re-poll.
            requestTrendData(currentItem.code);
        }
    }

    /**
     * 回補最後一根k線；
     */
    private void updateLastBar(STKItem item)
    {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date1 = null;
        Date date2 = null;

        try
        {
            // Both dates go through yyyy-MM-dd: the quote's from the first eight characters of
            // dateTime, the data's from its year, month and day. A parse failure leaves a date
            // null.
            date1 = formatter.parse(item.dateTime.substring(0, 4) + "-" + item.dateTime.substring(4, 6) + "-" + item.dateTime.substring(6, 8));
            date2 = formatter.parse(String.valueOf(ncData.year) + "-" + String.valueOf(ncData.month) + "-" + String.valueOf(ncData.day));
        }
        catch (ParseException e1)
        {
            e1.printStackTrace();
        }

        // Hour and minute come from the last six characters of dateTime: a value ending in
        // "093015" gives 9 and 30, which is 570 minutes.
        int[] currentHour = new int[] { Integer.parseInt(item.dateTime.substring(item.dateTime.length() - 6, item.dateTime.length() - 4)), Integer.parseInt(item.dateTime.substring(item.dateTime.length() - 4, item.dateTime.length() - 2)) };
        // The first timeList entry holds the session start as HHmm: "0845" gives 525 minutes.
        int[] ncFirstHour = new int[] { Integer.parseInt(ncData.timeList.get(0).substring(0, 2)), Integer.parseInt(ncData.timeList.get(0).substring(2, 4)) };

        int hour = currentHour[0] * 60 + currentHour[1];
        int ncFirsthour = ncFirstHour[0] * 60 + ncFirstHour[1];

        int lastBarIndex = -1;

        // A quote earlier than the session start counts as after midnight only when its date is on
        // or after the data's date: 00:30 becomes 30 + 1440 = 1470 minutes, giving bar 946;
        // otherwise nothing is updated and no redraw happens.
        if (hour < ncFirsthour)
        {
            if (date1 != null && date2 != null && date1.compareTo(date2) >= 0)
            {
                hour += 24 * 60;
                lastBarIndex = (hour - ncFirsthour) + 1;
            }
            else
            {
                return;
            }
        }
        else
        {
            // Bars count from 1 at the session start: 570 - 525 + 1 = 46.
            lastBarIndex = (hour - ncFirsthour) + 1;
        }

        // With no bars there is nothing to update; this check comes after the index is computed.
        if (ncData.barIndexes.size() == 0)
        {
            return;
        }

        int index = ncData.barIndexes.size() - 1;

        // Only the last bar is changed, and only when the quote's minute maps to it exactly; any
        // other index just redraws.
        if (lastBarIndex == ncData.barIndexes.get(ncData.barIndexes.size() - 1))
        {
            // close
            if (item.deal != null)
            {
                // Fields missing from the quote keep the bar's previous values.
                ncData.closeValues.set(index, Double.parseDouble(item.deal));
                ncData.closeTexts.set(index, item.deal);
            }

            // index
            if (!item.subType.equals("ZZ"))
            {
                // Market type "06" with a positive unit ratio stores the index divided by the
                // ratio: 1234.5 / 10 = 123.45, with the text written without an exponent.
                if (item.unitRatio != null && Integer.parseInt(item.unitRatio) > 0 && item.marketType.equals("06"))
                {
                    float value = Float.parseFloat(item.indexValue) / Float.parseFloat(item.unitRatio);
                    ncData.indexValues.set(index, value);
                    ncData.indexTexts.set(index, BigDecimal.valueOf(value).toPlainString());
                }
                else
                {
                    // An index value that cannot be parsed becomes 0 in both the value and text
                    // lists.
                    try
                    {

                        ncData.indexValues.set(index, Float.parseFloat(item.indexValue));
                        ncData.indexTexts.set(index, item.indexValue);
                    }
                    catch (Exception e)
                    {
                        ncData.indexValues.set(index, 0f);
                        ncData.indexTexts.set(index, "0");
                    }
                }
            }

            // volume
            if (item.volume != null)
            {
                ncData.volumes.set(index, Double.parseDouble(item.volume));
            }

            // amount
            if (item.amount != null)
            {
                ncData.amounts.set(index, Double.parseDouble(item.amount));
            }

            // ua
            if (item.uaValue != null)
            {
                ncData.uaValues.set(index, Double.parseDouble(item.uaValue));
            }
        }

        // Both diagrams redraw whether or not the last bar changed.
        ncView.invalidate();
        chartView.invalidate();
    }

    private void requestTrendData(String itemCode)
    {
        // The request is built from currentItem's code; the argument only chooses the server.
        String requestData = RequestBuilder.getInstance().buildTrendRequest(currentItem.code);
        String marketCode;

        // Extended codes go to server "E" when its push connection is up, everything else to "S";
        // the serial shares requestSerial with the NC and quote requests.
        if (FunctionUtil.isExtendedCode(itemCode) && PushManager.getInstance().isConnected("E"))
        {
            marketCode = "E";
            requestSerial = PublishTelegram.getInstance().send(marketCode, requestData, requestCallback);
        }
        else
        {
            marketCode = "S";
            requestSerial = PublishTelegram.getInstance().send(marketCode, requestData, requestCallback);
        }
    }

    /**
     * trend callback
     */
    private boolean firstErrorPending = true;

    /**
     * Every reply or timeout schedules message 16 four minutes later, so the trend keeps polling
     * until onPause or onRefresh removes that message.
     */
    private TelegramCallback requestCallback = new TelegramCallback()
    {
        @Override
        public void onResponse(final TelegramResponse response)
        {
            // The loading state ends before the result is looked at.
            if (composite)
            {
                uiHandler.sendEmptyMessage(6);
            }
            else
            {
                host.reloadPage();
            }

            requesting = false;
            // 4 * 60 * 1000 ms is four minutes, counted from this reply.
            uiHandler.sendMessageDelayed(uiHandler.obtainMessage(16), 4 * 60 * 1000);

            if (response.result == 0 && response.errorCode == 0)
            {
                // The reply data is decoded and parsed into trendData, which price-line queries
                // then read; the view is filled on the UI thread.
                trendData = TelegramDataParser.parseTrend(currentItem, FunctionUtil.decodeData(response.data));

                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        FunctionUtil.showTrendData(trendData, trendView, getStkItem());
                    }
                });
            }
            else if (firstErrorPending)
            {
                // show error msg
                firstErrorPending = false;
                // Only the first failed trend reply shows a toast; this class never resets the
                // flag.
                ToastUtil.show(activity, response.message);
            }
        }

        @Override
        public void onTimeout()
        {
            // request timeout
            requesting = false;
            // Timeouts always show the timeout text and schedule the next trend request.
            ToastUtil.show(activity, getTextProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            uiHandler.sendMessageDelayed(uiHandler.obtainMessage(16), 4 * 60 * 1000);

            if (composite)
            {
                uiHandler.sendEmptyMessage(6);
            }
            else
            {
                host.reloadPage();
            }
        }
    };

}
