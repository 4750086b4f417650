/*
 * Shows a declaration page with a back button and title in the action bar and an HTML body taken
 * from the message properties. BaseFragment.onCreate loads those properties first. onCreate then
 * reads the body's text size, and onCreateView inflates the content, builds the action bar and
 * fills the text.
 */
package com.drateto.function;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.function.util.FunctionUtil;

public class DeclarationFragment extends BaseFragment {
    private View contentView = null;
    private View actionBarView = null;
    private Button leftButton;
    private TextView titleText;
    private Button rightButton;
    private TextView contentText;
    private int textSize;

    /**
     * Build 3 uses the v2 bar, whose views are found by id, and leaves rightButton null. Other
     * builds find views by tag, label the back button and hide the right button.
     */
    private void setupActionBar(LayoutInflater inflater, ViewGroup container) {
        if (GlobalConfig.buildNumber == 3) {
            this.actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
            this.leftButton = (Button) this.actionBarView.findViewById(ResId.left);
            this.leftButton.setBackgroundResource(DrawableRes.btn_back_2);
            this.titleText = (TextView) this.actionBarView.findViewById(ResId.text);
        } else {
            this.actionBarView = inflater.inflate(LayoutIds.actionbar_normal, container, false);
            this.leftButton = (Button) this.actionBarView.findViewWithTag("BtnLeft");
            // textProperties is loaded in BaseFragment.onCreate, which runs before view creation.
            this.leftButton.setText(this.textProperties.getProperty("BACK", ""));
            if (GlobalConfig.buildNumber == 0) {
                this.leftButton.setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
            }
            this.rightButton = (Button) this.actionBarView.findViewWithTag("BtnRight");
            this.rightButton.setVisibility(View.INVISIBLE);
            this.titleText = (TextView) this.actionBarView.findViewWithTag("Text");
        }
        this.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this page off its manager's back stack; on an empty stack nothing is
                // popped.
                DeclarationFragment.this.getFragmentManager().popBackStack();
            }
        });
        // -1 is the ARGB int 0xFFFFFFFF, opaque white.
        this.titleText.setTextColor(-1);
        this.titleText.setText(this.textProperties.getProperty("SEC_DECLARATION_TITLE", ""));
        // The custom view replaces the title and home icon, so both are turned off and the bar's
        // background is cleared.
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(this.actionBarView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so that activity is set; the dimension is later scaled by
        // ViewUtil.scaleTextSize.
        this.textSize = FunctionUtil.getDimensionSize(this.activity, DimenRes.offline_push_description_context_text_size);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Overrides BaseFragment.onCreateView without calling it, so its listener registration and
        // isAlive flag are not set here.
        this.contentView = inflater.inflate(LayoutIds.declaration_content, container, false);
        setupActionBar(inflater, container);
        this.contentText = (TextView) this.contentView.findViewById(ResId.content01);
        ViewUtil.setAutoFitText(this.contentText, "", (int) ViewUtil.getScreenWidth(this.activity), ViewUtil.scaleTextSize(this.activity, this.textSize));

        // The SEC_DECLARATION message is read as HTML markup; an absent key gives an empty body.
        this.contentText.setText(Html.fromHtml(this.textProperties.getProperty("SEC_DECLARATION", "")));
        return this.contentView;
    }
}
