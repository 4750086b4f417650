/*
 * Hosts two child fragments, OddLotRtDiagramFragment and DetailQuoteFragment2, in one layout split
 * 53:47, and forwards stock selection, pair selection, refresh and data-loaded calls to both
 * through PageCallback. onActivityCreated builds one argument bundle whose keys depend on
 * GlobalConfig.buildNumber, and adds each child only when the child manager has none under its
 * class-name tag. Window change and touch notifications from AppState.observerRegistry come in
 * through onObserverNotify and are queued to touchHandler, which may hide or show the whole frame.
 * Double taps and most activity results are passed up to the parent fragment as request codes, and
 * a landscape orientation hides the lower view and the action bar and stops auto refresh.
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.drateto.function.object.AppState;
import com.drateto.function.object.StatusKeys;
import com.drateto.function.object.StockItemListener;
import com.drateto.function.util.AppEventDispatcher;
import com.drateto.function.util.FunctionUtil;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.PageCallback;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PropertyLoader;

import com.drateto.network.TelegramEvent;

/**
 * 個股頁面
 * composite
 */
public class DetailQuoteFrame extends BaseFragment implements StockItemListener {

    /**
     * The two children; null until onActivityCreated assigns them, which is why every forwarding
     * method checks each one before casting it to PageCallback.
     */
    private Fragment upFragment, downFragment;
    /**
     * Restored in onCreateView and written in onSaveInstanceState; because onActivityCreated runs
     * after onCreateView, the restored value is the one passed to both children.
     */
    private boolean isDrawClassical = false;
    private boolean volumeTypeOut = false;

    private View frameView, upQuoteView, downQuoteView;

    /**
     * Refreshed from AppState.statusStore each time a WINDOW_CHANGE message is handled.
     */
    private int windowStatus;
    /**
     * Counts request-1 results in build 3; the first one is swallowed and each later one can be
     * passed to the parent.
     */
    private int returnCount;

    /**
     * Message 0 carries a window change and message 1 a touch, both posted by onObserverNotify;
     * returning false for any other value lets the Handler fall back to its own handleMessage.
     */
    private Handler touchHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what) {
                case 0:
                    windowStatus = AppState.statusStore.getInt(StatusKeys.window.statusKey);
                    int before = msg.arg1;
                    int after = msg.arg2;
                    break;
                case 1:
                    // The frame reacts to touches only while the configured page differs from the
                    // one FunctionUtil reports as current; a TOUCH_DOWN value hides it and any
                    // other value shows it again.
                    if (config.getInt("PAGE ")!=FunctionUtil.getCurrentPage(config)) {
                        if (msg.getData().getString("TOUCH ").equals("TOUCH_DOWN ")) {
                            frameView.setVisibility(View.GONE);
                        } else {
                            frameView.setVisibility(View.VISIBLE);
                        }
                    }

                    break;
                default:
                    return false;
            }
            return true;
        }
    });

    /**
     * Attached to frameView in onCreateView. onDown must return true, or the detector's
     * onTouchEvent returns false for the down event and the view never gets the later events that
     * form a double tap.
     */
    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Build 3 reports the double tap to getParentFragment() as request 101. Other builds broadcast a
            // window change tagged with this frame's FRAME value.
            if (GlobalConfig.buildNumber == 3) {
                getParentFragment().onActivityResult(101, 0, null);
            } else {
                String frame = config.getString("FRAME");
                // Without a FRAME value nothing is broadcast, but the tap is still reported as
                // consumed.
                if (frame == null) {
                    return true;
                }
                Bundle d = new Bundle();
                d.putString("FRAME", frame);
                AppState.observerRegistry.notifyObservers(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, d, null);
            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }
    };

    /**
     * The lower child is told first, then the upper one; a child that does not implement
     * PageCallback would throw ClassCastException here.
     */
    @Override
    public void onItemSelected2(STKItem item) {
        if(downFragment!=null){
            ((PageCallback)downFragment).onItemSelected2(item);
        }
        if(upFragment!=null){
            ((PageCallback)upFragment).onItemSelected2(item);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Auto refresh is on only in build 0; onCreateView and onConfigurationChanged can switch
        // it off again in landscape.
        if (GlobalConfig.buildNumber == 0) {
            setAutoRefresh(true);
        } else {
            setAutoRefresh(false);
        }
        // The same Bundle object becomes the arguments of both children.
        Bundle b = new Bundle();

        // Build 3 passes the Simple, Medium and, when present, Area settings; every other build
        // passes the odd-lot, first-load, classical-drawing and FRAME values instead.
        if (GlobalConfig.buildNumber == 3) {
            b.putBoolean("Composite", true);
            b.putBoolean("VolumeTypeOut", false);
            b.putBoolean("CompositeChild", true);
            b.putBoolean("Simple", config.getBoolean("Simple"));
            b.putBoolean("Medium", config.getBoolean("Medium"));
            if (config.containsKey("Area")) {
                b.putInt("Area", config.getInt("Area"));
            }
        } else {
            if (GlobalConfig.buildNumber == 0) {
                b.putBoolean("VolumeTypeOut", true);
            } else {
                b.putBoolean("VolumeTypeOut", false);
            }
            b.putBoolean("Composite", true);
            b.putBoolean("CompositeChild", true);
            b.putBoolean("IsOddLotView", true);
            b.putBoolean("isStockMainCome", config.getBoolean("isStockMainCome"));
            b.putBoolean("IsFirst", true);
            b.putBoolean("isDrawClassical", isDrawClassical);
            b.putString("FRAME", config.getString("FRAME"));
        }

        // Looking the child up by its class-name tag lets a child restored by the fragment manager
        // be reused instead of added a second time.
        upFragment = getChildFragmentManager().findFragmentByTag(OddLotRtDiagramFragment.class.getName());
        if(upFragment ==null) {
            upFragment = new OddLotRtDiagramFragment();
            upFragment.setArguments(b);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            // Build 3 swaps the containers, so this child goes into the lower slot and
            // DetailQuoteFragment2 into the upper one.
            int index = IdRes.detail_quote_up;
            if (GlobalConfig.buildNumber == 3) {
                index = IdRes.detail_quote_down;
            }
            ft.add(index, upFragment, upFragment.getClass().getName());
            // commitAllowingStateLoss does not throw if the state is already saved, but the add
            // can then be lost on restore.
            ft.commitAllowingStateLoss();
        } else {
            Fragment.instantiate(activity, upFragment.getClass().getName(), b);
        }

        downFragment = getChildFragmentManager().findFragmentByTag(DetailQuoteFragment2.class.getName());
        if(downFragment ==null) {
			downFragment = new DetailQuoteFragment2();

            downFragment.setArguments(b);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            int index = IdRes.detail_quote_down;
            if (GlobalConfig.buildNumber == 3) {
                index = IdRes.detail_quote_up;
            }
            ft.add(index, downFragment, downFragment.getClass().getName());
            ft.commitAllowingStateLoss();
        } else {
            Fragment.instantiate(activity, downFragment.getClass().getName(), b);
        }

    }

    /**
     * In build 3, request 100 is forwarded with this frame's Area as the result code, 101 is
     * forwarded as is, and 1 goes through returnCount; request 200 is forwarded in every build,
     * and eventRequestCode goes to AppEventDispatcher.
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
                returnCount++;
                // Example: the first request-1 result sets returnCount to 1 and stops here; the
                // second sets it to 2 and is forwarded, and so is every later one.
                if (returnCount>=2) {
                    if (composite && GlobalConfig.buildNumber == 3 && config.getBoolean("Medium")) {
                        Intent d = new Intent();
                        d.putExtra("FunctionCode", config.getString("FunctionCode"));
                        // The FunctionCode extra with request 1 has the form that
                        // FunctionPagerFrame's request-1 branch compares against its current
                        // page's code.
                        getParentFragment().onActivityResult(1, 0, d);
                    }
                }
            } else if (requestCode != 200) {
                getParentFragment().onActivityResult(requestCode, resultCode, data);
            }
        }
        if (requestCode == 200) {
            try {
                // A failure while the parent handles request 200 is printed and does not stop the
                // dispatch check below.
                getParentFragment().onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (requestCode == AppEventDispatcher.eventRequestCode) {
            AppEventDispatcher.getInstance().dispatch(activity, "DetailQuoteFrame", AppEventDispatcher.eventRequestCode);
        }
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);



    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public void onRefresh() {
        if (downFragment!=null){
            ((PageCallback)downFragment).onRefresh();
        }
        if (upFragment!=null){
            ((PageCallback)upFragment).onRefresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {



        // Set before the base onCreateView runs, so that call already sees it.
        pendingListener = true;
        super.onCreateView(inflater, container, savedInstanceState);

        // Window observers are added only for build 1 with the local cache enabled, or for build
        // 2. onDestroyView removes them for every composite frame.
        if (composite) {
            if ((GlobalConfig.buildNumber == 1 && GlobalConfig.enableLocalCache) || GlobalConfig.buildNumber == 2) {
                AppState.statusStore.getInt(StatusKeys.window.statusKey);
                AppState.observerRegistry.addObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
                AppState.observerRegistry.addObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
            }
        }

        // The two flags come from the arguments on first creation and from the state saved in onSaveInstanceState
        // afterwards; the keys must match those written in onSaveInstanceState.
        if (savedInstanceState==null){
            volumeTypeOut = config.getBoolean("VolumeTypeOut");
            isDrawClassical = config.getBoolean("isDrawClassical");
        }
        else {
            volumeTypeOut = savedInstanceState.getBoolean("VolumeTypeOut");
            isDrawClassical  = savedInstanceState.getBoolean("isDrawClassical");
        }


        // Text properties are loaded again each time the view is created.
        textProperties = PropertyLoader.loadTextProperties(activity);

        frameView = inflater.inflate(LayoutRes.fragment_detail_quote_frame, container, false);
        if (PropertyLoader.isDebugMode(activity)) {
            PropertyLoader.markView("DetailQuoteFrame", frameView);
        }
        if (GlobalConfig.buildNumber == 3) {
            frameView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            frameView.setBackgroundColor(Color.BLACK);
        }
        upQuoteView = frameView.findViewById(IdRes.detail_quote_up);
        downQuoteView = frameView.findViewById(IdRes.detail_quote_down);

        // Weights split the layout's spare space 53:47 between the upper and lower containers; for
        // example, 1000 spare pixels become 530 and 470.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) upQuoteView.getLayoutParams();
        if (GlobalConfig.buildNumber != 0) {
            lp.weight = 53;
            upQuoteView.setLayoutParams(lp);
            lp = (LinearLayout.LayoutParams) downQuoteView.getLayoutParams();
            lp.weight = 47;
            downQuoteView.setLayoutParams(lp);
        }
        else if (GlobalConfig.buildNumber == 0) {
            lp.weight = 53;
            upQuoteView.setLayoutParams(lp);
            lp = (LinearLayout.LayoutParams) downQuoteView.getLayoutParams();
            lp.weight = 47;
            downQuoteView.setLayoutParams(lp);
        }
        upQuoteView = frameView.findViewById(IdRes.detail_quote_up);
        downQuoteView = frameView.findViewById(IdRes.detail_quote_down);

        // Every touch on the frame goes through the detector, so a double tap anywhere on it
        // reaches DoubleTapListener.
        final GestureDetector gestureDetector = new GestureDetector(activity, new DoubleTapListener());
        frameView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        // If the activity is already fixed to landscape, the view starts in the same state as the
        // landscape branch of onConfigurationChanged, in every build.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            downQuoteView.setVisibility(View.GONE);
            getActionBar().hide();
            setAutoRefresh(false);
        }


        return frameView;
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (composite) {
            AppState.observerRegistry.removeObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppState.observerRegistry.removeObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPairSelected(STKItem item1, STKItem item2) {
        if(downFragment!=null){
			((PageCallback)downFragment).onPairSelected(item1, item2);
        }
        if(upFragment!=null){
            ((PageCallback)upFragment).onPairSelected(item1, item2);
        }
    }

    /**
     * Only hiding reaches a child, and only the upper one; becoming visible is not forwarded.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (!visible) {
            if (upFragment!=null) {
                upFragment.setUserVisibleHint(false);
            }
        }
    }

    @Override
    public void onDataLoaded() {
        if(downFragment!=null){
			((PageCallback)downFragment).onDataLoaded();
        }
        if(upFragment!=null){
            ((PageCallback)upFragment).onDataLoaded();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The parent gets request 105 on each resume, not only the first.
        getParentFragment().onActivityResult(105, 0, null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("VolumeTypeOut", volumeTypeOut);
        outState.putBoolean("isDrawClassical", (isDrawClassical));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only build 0 reacts to rotation; landscape hides the lower view and action bar and stops
        // auto refresh, portrait undoes all three.
        if (GlobalConfig.buildNumber == 0) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                downQuoteView.setVisibility(View.GONE);
                getActionBar().hide();
                setAutoRefresh(false);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                downQuoteView.setVisibility(View.VISIBLE);
                getActionBar().show();
                setAutoRefresh(true);
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in landscape asks for portrait and consumes the key, so in build 0
        // onConfigurationChanged then shows the lower view again.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Both topics become Messages so they are handled on touchHandler's looper rather than on the
     * notifier's thread; a window change carries its before and after status, a touch carries the
     * notifier's extra bundle.
     */
    @Override
    public void onObserverNotify(EnumSet.ObserverType topic, Bundle data, Bundle bundle) {
        if (topic == EnumSet.ObserverType.WINDOW_CHANGE) {
                Message m = new Message();
                m.what = 0;
                m.arg1 = data.getInt("BEFORE_STATUS");
                m.arg2 = data.getInt("AFTER_STATUS");
                touchHandler.sendMessage(m);
        } else if (topic == EnumSet.ObserverType.WINDOW_TOUCH) {
                Message m = new Message();
                m.what = 1;
                m.setData(bundle);
                touchHandler.sendMessage(m);
        }
    }

    @Override
    protected void onQuoteUpdate(TelegramEvent event) {
        // Status 0 means the update succeeded; outside build 0 the children are then told their
        // data loaded, and any other status goes to host.handleError.
        if (event.status==0) {
            if (GlobalConfig.buildNumber != 0) {
                onDataLoaded();
            }
        } else {
            host.handleError();
        }
    }
}
