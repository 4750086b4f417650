/*
 * Hosts two child fragments, an RTDiagramFragment and a DetailQuoteFragment2, in an upper and a
 * lower panel. The panel weights, the background and which panel each child fills all depend on
 * GlobalConfig.buildNumber. Item, pair, refresh and data-loaded callbacks are passed to both
 * children as PageCallback, the lower-quote child first. Window-change and window-touch
 * notifications from AppState.observerRegistry go through messageHandler, which hides or shows the
 * upper panel or the whole root view. Double taps, activity results and orientation changes are
 * relayed to the parent fragment, the observer registry or the action bar. volumeTypeOut and
 * isDrawClassical survive recreation through the saved-state bundle.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.drateto.function.object.AppState;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.function.object.StockItemListener;
import com.drateto.function.util.AppEventDispatcher;
import com.drateto.function.util.FunctionUtil;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.PageCallback;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PropertyLoader;

import com.drateto.network.TelegramEvent;

public class DetailQuoteFrame2 extends BaseFragment implements StockItemListener
{
    /**
     * The panels are looked up in onCreateView. The lifecycle runs that before onActivityCreated,
     * which reads upperPanel, and before messageHandler can touch any of these views.
     */
    private View upperPanel, lowerPanel, rootView;
    /**
     * quoteUpFragment always holds the RTDiagramFragment and quoteDownFragment always holds the
     * DetailQuoteFragment2. On build 3 they sit in the opposite panels from what their names
     * suggest.
     */
    @Nullable
    private Fragment quoteUpFragment, quoteDownFragment;

    /**
     * A value of 2 hides the upper panel. It is seeded from AppState.statusStore only when the
     * observers are registered; otherwise it stays 0.
     */
    private int windowStatus;

    /**
     * Counts results with request code 1 on build 3. The counter only grows, so every result from
     * the second one on passes the threshold.
     */
    private int requestCount;

    /**
     * Overwritten in onCreateView from the arguments or saved state. onActivityCreated runs later,
     * so the bundle handed to the children on builds other than 3 carries the restored value.
     */
    private boolean isDrawClassical = false;

    /**
     * Restored and saved here, but the children's VolumeTypeOut argument is chosen from the build
     * number, not from this field.
     */
    private boolean volumeTypeOut = false;

    public DetailQuoteFrame2()
    {
        super();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Auto-refresh starts on only for build 0. On other builds, updates come through
        // handleResponse calling onPageShow.
        if(GlobalConfig.buildNumber == 0)
            setAutoRefresh(true);
        else
            setAutoRefresh(false);

        // A single Bundle instance becomes the arguments of both children, so both see identical
        // keys.
        Bundle bundle = new Bundle();
        if(GlobalConfig.buildNumber == 3)
        {
            bundle.putBoolean("Composite", true);
            bundle.putBoolean("VolumeTypeOut", false);
            bundle.putBoolean("CompositeChild", true);
            bundle.putBoolean("Simple", config.getBoolean("Simple"));
            bundle.putBoolean("Medium", config.getBoolean("Medium"));
            // Area is copied only when present, so a missing Area leaves the key absent instead of
            // writing 0.
            if(config.containsKey("Area"))
                bundle.putInt("Area", config.getInt("Area"));
        }
        else
        {
            if(GlobalConfig.buildNumber == 0)
                bundle.putBoolean("VolumeTypeOut", true);
            else
                bundle.putBoolean("VolumeTypeOut", false);
            bundle.putBoolean("Composite", true);
            bundle.putBoolean("CompositeChild", true);
            bundle.putBoolean("isStockMainCome", config.getBoolean("isStockMainCome"));
            bundle.putBoolean("IsFirst", true);
            bundle.putBoolean("isDrawClassical", isDrawClassical);
            bundle.putString("FRAME", config.getString("FRAME"));
        }

        // Looking the child up by its class-name tag reuses a child the child FragmentManager has
        // already restored, so the panel never gets a second copy.
        quoteUpFragment = getChildFragmentManager().findFragmentByTag(RTDiagramFragment.class.getName());
        if(quoteUpFragment == null)
        {
            quoteUpFragment = new RTDiagramFragment();
            quoteUpFragment.setArguments(bundle);

            FragmentTransaction tx = getChildFragmentManager().beginTransaction();
            // Build 3 swaps the containers so the diagram fills the lower panel. Together with the
            // weights set in onCreateView, the diagram gets the weight-3 panel on builds 1 to 3:
            // upper 2 and lower 3 on build 3, upper 3 and lower 2 on the others.
            tx.add(GlobalConfig.buildNumber == 3 ? IdRes.detail_quote_down : IdRes.detail_quote_up, quoteUpFragment, quoteUpFragment.getClass().getName());
            // commitAllowingStateLoss does not throw if the host state is already saved, but the
            // add can then be lost on restore.
            tx.commitAllowingStateLoss();
        }
        else
            Fragment.instantiate(activity, quoteUpFragment.getClass().getName(), bundle);

        quoteDownFragment = getChildFragmentManager().findFragmentByTag(DetailQuoteFragment2.class.getName());
        if(quoteDownFragment == null)
        {
            quoteDownFragment = new DetailQuoteFragment2();
            quoteDownFragment.setArguments(bundle);
            FragmentTransaction tx = getChildFragmentManager().beginTransaction();
            tx.add(GlobalConfig.buildNumber == 3 ? IdRes.detail_quote_up : IdRes.detail_quote_down, quoteDownFragment, quoteDownFragment.getClass().getName());
            tx.commitAllowingStateLoss();
        }
        else
            Fragment.instantiate(activity, quoteDownFragment.getClass().getName(), bundle);

        // Special mode keeps the upper panel visible whatever windowStatus holds. Otherwise status
        // 2 hides it, matching the rule messageHandler applies later.
        if(isSpecialMode())
            upperPanel.setVisibility(View.VISIBLE);
        else
            upperPanel.setVisibility(windowStatus == 2 ? View.GONE : View.VISIBLE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Set before the super call so the flag is already true while the base implementation
        // runs.
        this.pendingListener = true;
        super.onCreateView(inflater, container, savedInstanceState);
        // Window observers are registered only for composite frames on build 2, or on build 1 with
        // local cache enabled. This must stay paired with the unregistration in onDestroyView.
        if(this.composite && ((GlobalConfig.buildNumber == 1 && GlobalConfig.enableLocalCache) || GlobalConfig.buildNumber == 2))
        {
            // Seeding from the shared store makes the first visibility decision in
            // onActivityCreated match the current window state instead of the default 0.
            windowStatus = AppState.statusStore.getInt(ArgumentKeys.BundleKeys.WINDOW_STATUS);
            AppState.observerRegistry.register(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppState.observerRegistry.register(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }

        // Saved state wins over the arguments, so both flags survive recreation. onSaveInstanceState writes the
        // same keys.
        if(savedInstanceState == null)
        {
            volumeTypeOut = config.getBoolean("VolumeTypeOut");
            isDrawClassical = config.getBoolean("isDrawClassical");
        }
        else
        {
            volumeTypeOut = savedInstanceState.getBoolean("VolumeTypeOut");
            isDrawClassical = savedInstanceState.getBoolean("isDrawClassical");
        }
        textProperties = PropertyLoader.loadTextProperties(activity);
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(LayoutIds.fragment_detail_quote_frame, container, false);

        if(PropertyLoader.isDebugMode(activity))
            PropertyLoader.markView("DetailQuoteFrame", rootView);

        // 0xFF000000 is opaque black; only build 3 lets the content underneath show through.
        if(GlobalConfig.buildNumber == 3)
            rootView.setBackgroundColor(Color.TRANSPARENT);
        else
            rootView.setBackgroundColor(0xFF000000);


        upperPanel = rootView.findViewById(IdRes.detail_quote_up);
        lowerPanel = rootView.findViewById(IdRes.detail_quote_down);
        // Both panels must be direct children of a LinearLayout, or these casts throw
        // ClassCastException. As a worked case, build 1 or 2 gives weights 3 and 2, so the upper
        // panel takes 3/5 of the space, while build 0 gives 5 and 2, so it takes 5/7.
        if(GlobalConfig.buildNumber != 0)
        {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) upperPanel.getLayoutParams();
            params.weight = GlobalConfig.buildNumber == 3 ? 2 : 3;
            upperPanel.setLayoutParams(params);

            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) lowerPanel.getLayoutParams();
            params2.weight = GlobalConfig.buildNumber == 3 ? 3 : 2;
            lowerPanel.setLayoutParams(params2);
        }
        else if(GlobalConfig.buildNumber == 0)
        {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) upperPanel.getLayoutParams();
            params.weight = 5;
            upperPanel.setLayoutParams(params);

            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) lowerPanel.getLayoutParams();
            params2.weight = 2;
            lowerPanel.setLayoutParams(params2);
        }
        upperPanel = rootView.findViewById(IdRes.detail_quote_up);
        lowerPanel = rootView.findViewById(IdRes.detail_quote_down);

        // The detector only sees events that reach the root view itself; touches consumed by the
        // child fragments' views never arrive here.
        final GestureDetector gestureDetector = new GestureDetector(this.activity, new DetailGestureListener());
        rootView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return gestureDetector.onTouchEvent(event);
            }
        });
        // Starting in landscape applies the same changes as the landscape case of
        // onConfigurationChanged, but here on every build, not only build 0.
        if(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        {
            lowerPanel.setVisibility(View.GONE);
            getActionBar().hide();
            setAutoRefresh(false);
        }
        return rootView;
    }


    /**
     * Both children must implement PageCallback, or the cast throws ClassCastException. The null
     * checks cover the time before onActivityCreated has created them.
     */
    @Override
    public void onItemSelected2(STKItem item)
    {
        PageCallback callback;
        if(quoteDownFragment != null)
        {
            callback = (PageCallback) quoteDownFragment;
            callback.onItemSelected2(item);
        }
        if(quoteUpFragment != null)
        {
            callback = (PageCallback)quoteUpFragment;
            callback.onItemSelected2(item);
        }
    }

    @Override
    protected void onQuoteUpdate(TelegramEvent response)
    {
        // Status 0 counts as success. On builds other than 0 it is passed on to both children
        // through onDataLoaded, while build 0 relies on auto-refresh. Any other status asks host
        // to refresh.
        if(response.status == 0)
        {
            if(GlobalConfig.buildNumber != 0)
                onDataLoaded();
        }
        else
            host.refresh();
    }

    @Override
    public void onPairSelected(STKItem prev, STKItem next)
    {
        PageCallback callback;
        if(quoteDownFragment != null)
        {
            callback = (PageCallback) quoteDownFragment;
            callback.onPairSelected(prev, next);
        }
        if(quoteUpFragment != null)
        {
            callback = (PageCallback)quoteUpFragment;
            callback.onPairSelected(prev, next);
        }
    }

    @Override
    public void onRefresh()
    {
        // Same fan-out order as the other callbacks: the lower-quote child first, then the
        // diagram.
        PageCallback callback;
        if(quoteDownFragment != null)
        {
            callback = (PageCallback) quoteDownFragment;
            callback.onRefresh();
        }
        if(quoteUpFragment != null)
        {
            callback = (PageCallback)quoteUpFragment;
            callback.onRefresh();
        }
    }

    @Override
    public void onDataLoaded()
    {
        PageCallback callback;
        if(quoteDownFragment != null)
        {
            callback = (PageCallback) quoteDownFragment;
            callback.onDataLoaded();
        }
        if(quoteUpFragment != null)
        {
            callback = (PageCallback)quoteUpFragment;
            callback.onDataLoaded();
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Balances the two registrations made in onCreateView so the registry stops calling back
        // into a frame whose views are gone.
        if(this.composite)
        {
            AppState.observerRegistry.unregister(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppState.observerRegistry.unregister(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean visible)
    {
        super.setUserVisibleHint(visible);
        // Only hiding is passed on, and only to the diagram child. Becoming visible, or the
        // lower-quote child, is left to those fragments.
        if(!visible)
        {
            if(this.quoteUpFragment != null)
                this.quoteUpFragment.setUserVisibleHint(false);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // On build 0, a composite frame outside newStockDetail reports request code 105 to getParentFragment when
        // this method runs.
        if(GlobalConfig.buildNumber == 0 && this.composite && !newStockDetail)
        {
            // Assumes the frame is nested in a parent fragment. A top-level instance would make
            // getParentFragment return null and throw here.
            this.getParentFragment().onActivityResult(105, 0, null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Fragments receive this call only when the activity handles configuration changes itself.
        // Otherwise the frame is recreated, and onCreateView's landscape check applies instead.
        if(GlobalConfig.buildNumber == 0)
        {
            if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                lowerPanel.setVisibility(View.GONE);
                getActionBar().hide();
                setAutoRefresh(false);
            }
            else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                lowerPanel.setVisibility(View.VISIBLE);
                getActionBar().show();
                setAutoRefresh(true);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // On build 3, request 100 is passed up with the Area value as its result code, and
        // Bundle.getInt gives 0 when Area is absent. Request 101 is passed up with result 0,
        // request 1 goes through the counter, and every other code is forwarded unchanged.
        if(GlobalConfig.buildNumber == 3)
        {
            if(requestCode == 100)
            {
                getParentFragment().onActivityResult(100, config.getInt("Area"), null);
            }
            else if(requestCode == 101)
            {
                getParentFragment().onActivityResult(101, 0, null);
            }
            else if(requestCode == 1)
            {
                // Worked case: the first request-1 result raises the count to 1 and is dropped.
                // The second raises it to 2 and, on a composite Medium frame, sends FunctionCode
                // to the parent.
                if(++requestCount >= 2)
                {
                    if(composite && GlobalConfig.buildNumber == 3 && config.getBoolean("Medium"))
                    {
                        Intent exData = new Intent();
                        exData.putExtra("FunctionCode", config.getString("FunctionCode"));
                        getParentFragment().onActivityResult(1, 0, exData);
                    }
                }
            }
            else
                getParentFragment().onActivityResult(requestCode, resultCode, data);
        }

        // Checked on every build and after the build-3 routing. On build 3, a matching code other
        // than 100, 101 or 1 therefore reaches both the parent and the dispatcher.
        if(requestCode == AppEventDispatcher.requestCode)
        {
            AppEventDispatcher.getInstance().dispatch(this.activity, "DetailQuoteFrame", AppEventDispatcher.requestCode);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back in landscape is consumed to return to portrait instead of leaving. On build 0, the
        // resulting portrait change, if delivered to onConfigurationChanged, restores the lower
        // panel, action bar and auto-refresh.
        if(keyCode == KeyEvent.KEYCODE_BACK && activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // These keys must match the ones onCreateView reads back when savedInstanceState is not
        // null.
        outState.putBoolean("VolumeTypeOut", volumeTypeOut);
        outState.putBoolean("isDrawClassical", isDrawClassical);
    }

    @Override
    public void onObserverNotify(EnumSet.ObserverType observerType, Bundle object, Bundle data)
    {
        // Handling is posted to messageHandler, which is bound to the looper of the thread that
        // built this fragment. View changes therefore run there, not on the thread that raised the
        // notification.
        if(observerType == EnumSet.ObserverType.WINDOW_CHANGE)
        {
            Message msg = new Message();
            msg.what = 0;
            msg.arg1 = object.getInt("BEFORE_STATUS");
            // AFTER_STATUS is stored right away, although the handler then re-reads windowStatus
            // from AppState.statusStore before using it.
            msg.arg2 = windowStatus = object.getInt("AFTER_STATUS");
            messageHandler.sendMessage(msg);
        }
        else if(observerType == EnumSet.ObserverType.WINDOW_TOUCH)
        {
            Message msg = new Message();
            msg.what = 1;
            msg.setData(data);
            messageHandler.sendMessage(msg);
        }
    }

    private Handler messageHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch(msg.what)
            {
                // Visibility changes only when the status actually moved. Worked case: before 1
                // and after 2 hides the upper panel, while 2 to 2 leaves it alone.
                case 0: // WINDOW STATUS
                    windowStatus = AppState.statusStore.getInt(ArgumentKeys.BundleKeys.WINDOW_STATUS);
                    if(msg.arg1 != msg.arg2)
                        upperPanel.setVisibility(windowStatus == 2 ? View.GONE : View.VISIBLE);
                    return true;

                case 1:
                    // Acts only when the configured page differs from
                    // FunctionUtil.getPageIndex(config). Then the matching touch-down value hides
                    // the whole root view and any other value shows it again. The data bundle must
                    // carry the touch key, since a missing one makes getString return null and
                    // equals throw.
                    if(config.getInt("PAGE ") != FunctionUtil.getPageIndex(config))
                    {
                        if(msg.getData().getString("TOUCH ").equals("TOUCH_DOWN "))
                        {
                            rootView.setVisibility(View.GONE);
                        }
                        else
                        {
                            rootView.setVisibility(View.VISIBLE);
                        }
                    }
                    return true;
            }
            return false;
        }
    });

    /**
     * Makes double taps on the root view either report upward on build 3 or broadcast a window
     * change for this frame's FRAME.
     */
    private class DetailGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onDown(MotionEvent e)
        {
            // Returning true on the down event keeps GestureDetector tracking the sequence;
            // without it the later taps needed for onDoubleTap would not be seen.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            if(GlobalConfig.buildNumber == 3)
            {
                // On build 3, a double tap is reported to getParentFragment as request 101.
                getParentFragment().onActivityResult(101, 0, null);
            }
            else
            {
                // With no FRAME argument, nothing is broadcast, but the tap is still reported as
                // handled.
                String frame = config.getString("FRAME");
                if(frame == null)
                    return true;
                Bundle data = new Bundle();
                data.putString("FRAME", frame);
                // Sends this frame's FRAME to every NOTIFICATION_WINDOW_CHANGE observer. The data
                // bundle carries only that one key, and the second bundle is null.
                AppState.observerRegistry.notify(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, data, null);

            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e)
        {
            // Consumes the down, move and up events inside a double tap so they are not treated as
            // separate gestures.
            return true;
        }

    }
}
