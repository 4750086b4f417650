/*
 * Shows a fixed help page of three paragraphs. onCreate loads the text properties and a text size
 * from dimens. onCreateView inflates an info layout and installs a custom action bar with a back
 * button, whose look depends on buildNumber. It then fills three text views from the properties,
 * each indented by two ideographic spaces.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.function.util.FunctionUtil;

/**
 * 離線推播說明
 */
public class OfflinePushDescriptionFragment extends BaseFragment {

    // rootView 是 Fragment 的 UI 容器
    // actionBarView 是 Action Bar 的 UI 容器
    private View rootView = null, actionBarView = null;
    // Action Bar 左邊的按鈕
    private View backView;

    // 選單內容文字物件
    private TextView item1View, item2View, item3View;
    // 設定文字大小
    private int textSize;

    /**
     * 從 dimens 設定讀取文字大小參數。
     */
    private void updateTextSize() {
        // The value read from dimens is later passed through dpToPx, so it is treated as a count
        // of dp.
        textSize = FunctionUtil.getDimensionSize(
                activity, DimenRes.offline_push_description_context_text_size);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 讀取字串檔
        textProperties = PropertyLoader.load(activity);
        // 呼叫 updateTextSize()
        updateTextSize();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout holds contentView with the three item text views that are looked up below.
        rootView = inflater.inflate(LayoutIds.fragment_system_info_common, container, false);

        // Build 3 uses the v2 bar with a white title and a back drawable on the left view; other
        // builds use the simple bar with a BACK label and a centred 20dp title.
        if (GlobalConfig.buildNumber == 3) {
            actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
            backView = actionBarView.findViewById(IdRes.left);
            backView.setBackgroundResource(DrawableRes.btn_back_2);
            ((TextView) actionBarView.findViewById(IdRes.text)).setTextColor(Color.WHITE);
            ((TextView) actionBarView.findViewById(IdRes.text)).setText(textProperties.getProperty("OFFLINE_PUSH_DESCRIPTION_TITLE", ""));
        } else {
            actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
            backView = actionBarView.findViewById(IdRes.actionbar_left);
            ((DratetoActionBarButton) backView).setText(textProperties.getProperty("BACK", ""));
            ((DratetoTextView) actionBarView.findViewById(IdRes.actionbar_title)).setTextSize(ViewUtil.dpToPx(activity, 20));
            ((DratetoTextView) actionBarView.findViewById(IdRes.actionbar_title)).setGravity(Gravity.CENTER);
            ((DratetoTextView) actionBarView.findViewById(IdRes.actionbar_title)).setText(textProperties.getProperty("OFFLINE_PUSH_DESCRIPTION_TITLE", ""));
        }
        // Back returns through the page manager.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPageManager().goBack();
            }
        });

        // The items are looked up inside contentView, not directly in rootView.
        LinearLayout contentView = (LinearLayout) rootView.findViewById(IdRes.contentView);

        // 設定 action bar 顯示自定義 view
        getActionBar().setDisplayOptions(16);
        // 設定 action bar 自定義 view
        getActionBar().setCustomView(actionBarView);


        // view宣告
        item1View = (TextView) contentView.findViewById(IdRes.system_info_item1);
        item2View = (TextView) contentView.findViewById(IdRes.system_info_item2);
        item3View = (TextView) contentView.findViewById(IdRes.system_info_item3);

        // 初始化第一個選單項目
        ViewUtil.setupTextView(item1View, "", (int) ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, textSize));
        // Two U+3000 ideographic spaces indent the first line; a missing property falls back to
        // "", which leaves only the indent.
        item1View.setText(new StringBuilder("\u3000\u3000").append(textProperties.getProperty("OFFLINE_PUSH_ITEM1", "")));
        // 初始化第二個選單項目
        ViewUtil.setupTextView(item2View, "", (int) ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, textSize));
        item2View.setText(new StringBuilder("\u3000\u3000").append(textProperties.getProperty("OFFLINE_PUSH_ITEM2", "")));

        // 初始化第三個選單項目
        ViewUtil.setupTextView(item3View, "", (int) ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, textSize));
        item3View.setText(new StringBuilder("\u3000\u3000").append(textProperties.getProperty("OFFLINE_PUSH_ITEM3", "")));


        // The action bar was installed above, so only the content root is returned.
        return rootView;
    }
}
