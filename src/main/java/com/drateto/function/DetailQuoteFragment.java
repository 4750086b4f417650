/*
 * Splits a quote screen into two child fragments: a RealtimeDiagramFragment in the upper pane and
 * a QuoteDetailFragment2 in the lower pane. onCreateView inflates the frame holding both
 * containers, and onActivityCreated then finds or creates each child by its class-name tag, giving
 * both the same argument Bundle. Each PageCallback event it receives is passed to the lower child
 * first and then to the upper one. A Handler callback built in the constructor changes the
 * visibility of the upper pane or of the whole view from incoming messages.
 */
package com.drateto.function;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.drateto.network.TelegramEvent;
import com.drateto.function.object.AppState;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.function.util.FunctionUtil;
import com.drateto.variable.object.PageCallback;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PropertyLoader;

public class DetailQuoteFragment extends BaseFragment {

    /**
     * Root view from onCreateView; case 1 of the Handler callback hides or shows it, so that case
     * relies on onCreateView having run.
     */
    private View contentView;

    private Fragment upperFragment;
    private Fragment lowerFragment;

    /**
     * Upper child's container; case 0 of the Handler callback hides it when the mode is 2.
     */
    private RelativeLayout upperPane;
    private int mode;

    public DetailQuoteFragment(){
        new Handler(new Handler.Callback(){
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what){
                    case 0:
                        mode = AppState.statusStore.getInt(ArgumentKeys.bundleKeys.modeKey);
                        // Visibility changes only when arg1 and arg2 differ: arg1 1 and arg2 2
                        // with mode 2 gives GONE, and with mode 0 gives VISIBLE; with equal args
                        // only mode is updated.
                        if(msg.arg1 != msg.arg2) upperPane.setVisibility(mode == 2 ? View.GONE : View.VISIBLE);
                        return true;
                    case 1:
                        // Acts only when the page stored under "PAGE " in config is not the
                        // current page from FunctionUtil; otherwise the message is consumed with
                        // no change.
                        if(config.getInt("PAGE ") != FunctionUtil.getCurrentPage(config)){
                            // The message data must hold a "TOUCH " string, since equals is called
                            // on it; "TOUCH_DOWN " hides the view and any other value shows it.
                            if(msg.getData().getString("TOUCH ").equals("TOUCH_DOWN ")) contentView.setVisibility(View.GONE);
                            else contentView.setVisibility(View.VISIBLE);
                        }
                        return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onItemSelected2(STKItem item) {
        if(lowerFragment != null){
            ((PageCallback)lowerFragment).onItemSelected2(item);
        }
        if(upperFragment != null){
            ((PageCallback)upperFragment).onItemSelected2(item);
        }
    }

    @Override
    public void onActivityCreated(Bundle arguments) {
        super.onActivityCreated(arguments);
        // One Bundle goes to both children, so they get the same flags, FRAME value and optional
        // stkItem.
        Bundle args = new Bundle();
        args.putBoolean("VolumeTypeOut", true);
        args.putBoolean("Composite", true);
        args.putBoolean("CompositeChild", true);
        args.putString("FRAME", config.getString("FRAME"));
        // stkItem is copied from getArguments() only when FunctionUtil has no current item.
        if(FunctionUtil.getCurrentItem() == null) args.putSerializable("stkItem", getArguments().getSerializable("stkItem"));

        // A new RealtimeDiagramFragment is created and added only when getChildFragmentManager().Z finds none under its
        // class name. The same name is passed to ft.add.
        upperFragment = getChildFragmentManager().findFragmentByTag(RealtimeDiagramFragment.class.getName());
        if(upperFragment == null){
            upperFragment = new RealtimeDiagramFragment();
            upperFragment.setArguments(args);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(R.id.detail_quote_up, upperFragment, upperFragment.getClass().getName());
            // commitAllowingStateLoss does not throw if the host state was already saved, but the
            // add can then be lost on restore; the transaction also runs later, not at once.
            ft.commitAllowingStateLoss();
        }else{
            // A child found by tag keeps its existing view and only has its arguments replaced
            // with the new Bundle.
            upperFragment.setArguments(args);
        }
        lowerFragment = getChildFragmentManager().findFragmentByTag(QuoteDetailFragment2.class.getName());
        if(lowerFragment == null) {
            lowerFragment = new QuoteDetailFragment2();
            lowerFragment.setArguments(args);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(R.id.detail_quote_down, lowerFragment, lowerFragment.getClass().getName());
            ft.commitAllowingStateLoss();
        }else{
            lowerFragment.setArguments(args);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onRefresh() {
        // Both children are cast to PageCallback, so each child class must implement it or the
        // cast throws.
        if(lowerFragment != null) ((PageCallback)lowerFragment).onRefresh();
        if(upperFragment != null) ((PageCallback)upperFragment).onRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pendingListener = true;
        super.onCreateView(inflater, container, savedInstanceState);
        boolean isVolumeTypeOut = config.getBoolean("VolumeTypeOut");
        textProperties = PropertyLoader.loadTextProperties(activity);
        contentView = inflater.inflate(R.layout.tv_fragment_detail_quote_frame, container, false);
        contentView.setBackgroundColor(0xFF202020);
        upperPane = contentView.findViewById(R.id.detail_quote_up);
        RelativeLayout pane = contentView.findViewById(R.id.detail_quote_down);

        return contentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPairSelected(STKItem indexItem, STKItem commodityItem) {
        if(lowerFragment != null) {
            ((PageCallback)lowerFragment).onPairSelected(indexItem, commodityItem);
        }
        if(upperFragment != null) {
            ((PageCallback)upperFragment).onPairSelected(indexItem, commodityItem);
        }
    }

    @Override
    public void onDataLoaded() {
        if(lowerFragment != null) {
            ((PageCallback)lowerFragment).onDataLoaded();
        }
        if(upperFragment != null) {
            ((PageCallback)upperFragment).onDataLoaded();
        }
    }

    @Override
    protected void onQuoteUpdate(TelegramEvent event) {
        // Status 0 passes onDataLoaded to both children; any other status asks the host to refresh
        // instead.
        if(event.status == 0) {
            onDataLoaded();
        }else{
            host.refresh();
        }
    }
}
