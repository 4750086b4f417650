/*
 * Builds an image-style action bar for a subscription screen and routes both its left button and
 * the hardware back key through one back handler. inflateContent wires the title, the back button
 * and the right button from one inflated header. onBackClicked then either asks for the menu or
 * pops the fragment stack.
 */
package com.drateto.function;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import androidx.percentlayout.widget.PercentLayoutHelper;

public class ImageActionBarFragment extends SubscriptionPrefectureFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void inflateContent(LayoutInflater inflater, ViewGroup container) {

        headerView = inflater.inflate(LayoutIds.actionbar_style_image, container, false);

        // The title is sized to 20 converted through ViewUtil.toPixels and centered; the casts
        // require the view with this id to be a DratetoTextView.
        titleView = headerView.findViewById(IdRes.actionbar_title);
        ((DratetoTextView) titleView).setTextSize(ViewUtil.toPixels(activity, 20));
        ((DratetoTextView) titleView).setGravity(Gravity.CENTER);

        bottomView = headerView.findViewById(IdRes.actionbar_left);
        bottomView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                onBackClicked();
            }
        });
        ((DratetoActionBarButton) bottomView).setText(textProperties.getProperty("BACK", ""));

        // Both percent margins of the right button are set to zero; this requires its layout
        // params to be PercentLayoutParams, or the cast fails.
        alertButton = headerView.findViewById(IdRes.actionbar_right);
        PercentLayoutHelper.PercentLayoutParams params = ((PercentLayoutHelper.PercentLayoutParams) alertButton.getLayoutParams());
        params.getPercentLayoutInfo().topMarginPercent = 0;
        params.getPercentLayoutInfo().bottomMarginPercent = 0;
    }

    /**
     * Shared by the action bar button and the back key, so both follow one path. When getFragmentManager().getBackStackEntryCount()
     * returns 0, a Menu event with Back false is sent. Otherwise getFragmentManager().popBackStack() is called.
     */
    private void onBackClicked() {

        if (getFragmentManager().getBackStackEntryCount() == 0) {

            Bundle data = new Bundle();
            data.putBoolean("Back", false);
            sendEvent("Menu", data);
        } else {

            getFragmentManager().popBackStack();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the down action of the back key is handled, and it is consumed by returning true so
        // super never sees it; every other key, and the back key's up action, falls through to
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            onBackClicked();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
