/*
 * Edits three ChartConfig settings: a radio group for the number of sub charts, a check box for
 * the overview chart, and a radio group of refresh intervals. The constructor loads the config so
 * the controls start at the stored values. The ok button reads the checked tags back into apply,
 * which clamps them, saves them and notifies the page with command alone. show decides where the
 * panel appears: inside the page's popup area when parent holds one, otherwise as a popup window.
 */
package com.drateto.function.techdiagram;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drateto.finance.chart.ChartView;

/**
 * The technical diagram's settings: how many sub charts, whether the overview chart shows and how
 * often the bars are refreshed. "確定" saves them to the config and hands the page command (it
 * reloads the config); "取消" closes without a change.
 */
public class SetupDialog extends ChartPopup {

    /**
     * Labels of the refresh choices; a button's index here is both its tag and the value stored as
     * refreshIntervalIndex.
     */
    private static final String[] INTERVALS = {"5秒", "10秒", "20秒", "30秒", "不更新"};

    private final Context context;
    private final boolean landscape;
    /**
     * Kept only so getDataType can return it.
     */
    private final int dataType;
    private final ChartView.OnChartEventListener listener;
    private final int command;
    private final ChartConfig config;
    private RadioGroup subGroup;
    private RadioGroup intervalGroup;
    private CheckBox fullChart;

    public SetupDialog(Activity activity, Context context, boolean landscape, int dataType,
                       ChartView.OnChartEventListener listener, int command) {
        super(activity);
        this.context = context;
        this.landscape = landscape;
        this.dataType = dataType;
        this.listener = listener;
        this.command = command;
        // Loaded here so createContent can preset the controls from the stored values.
        this.config = new ChartConfig(context);
        this.config.load();
    }

    /** Shows the settings over parent, width by height at most. */
    public void show(View parent, int width, int height) {
        // The page's own popup area is used when parent is a ViewGroup that contains it; the size
        // arguments then play no part.
        if (parent instanceof ViewGroup && parent.findViewById(com.drateto.function.IdRes.pnl_popup_window) != null) {
            showInContainer(parent.findViewById(com.drateto.function.IdRes.pnl_popup_window));
        } else {
            // Scaled sizes: with width 1000 the popup asks for 900, which ChartPopup raises to at
            // least 200 dp.
            showAsPopup(parent, (int) (width * 0.9f), (int) (height * 0.8f));
        }
    }

    /** Saves the chosen settings and tells the page. */
    public void apply(int subCount, boolean showFullChart, int refreshIndex) {
        // Reads the stored settings again first, so save writes the three new values over the
        // current stored state rather than over what the constructor loaded.
        config.load();
        // The sub chart count is kept between 0 and 2: 5 becomes 2 and -1 becomes 0.
        config.subCount = Math.max(0, Math.min(2, subCount));
        config.showFullChart = showFullChart;
        // The interval index is kept inside the config's range of choices.
        config.refreshIntervalIndex = Math.max(0, Math.min(ChartConfig.REFRESH_CHOICES - 1, refreshIndex));
        config.save();
        dismiss();
        if (listener != null) {
            // Uses the one-argument form of onChartCommand, with no value, unlike DetailPopup and
            // PopupMenu.
            listener.onChartCommand(command);
        }
    }

    @Override
    protected View createContent() {
        LinearLayout root = panel("設定");
        root.addView(text("副圖數量", 14, 0xFFFFD700));
        subGroup = new RadioGroup(context);
        subGroup.setOrientation(RadioGroup.HORIZONTAL);
        // Three buttons labelled 1 to 3, whose tags 0 to 2 are the stored subCount, so a stored 0
        // checks the button that reads 1.
        for (int i = 0; i < 3; i++) {
            RadioButton b = new RadioButton(context);
            // Generated ids give each button its own id, which check and getCheckedRadioButtonId
            // rely on.
            b.setId(View.generateViewId());
            b.setText(String.valueOf(i + 1));
            b.setTextColor(Color.WHITE);
            b.setTag(i);
            subGroup.addView(b);
            // A stored value outside 0 to 2 leaves no button checked, and checkedTag then falls
            // back to that value.
            if (i == config.subCount) {
                subGroup.check(b.getId());
            }
        }
        root.addView(subGroup);
        fullChart = new CheckBox(context);
        fullChart.setText("顯示全覽圖");
        fullChart.setTextColor(Color.WHITE);
        fullChart.setChecked(config.showFullChart);
        root.addView(fullChart);
        root.addView(text("更新頻率", 14, 0xFFFFD700));
        intervalGroup = new RadioGroup(context);
        // The intervals run in a row in landscape and are stacked otherwise.
        intervalGroup.setOrientation(landscape ? RadioGroup.HORIZONTAL : RadioGroup.VERTICAL);
        for (int i = 0; i < INTERVALS.length; i++) {
            RadioButton b = new RadioButton(context);
            b.setId(View.generateViewId());
            b.setText(INTERVALS[i]);
            b.setTextColor(Color.WHITE);
            b.setTag(i);
            // minute bars follow the market; day bars and longer do not need the fast intervals
            intervalGroup.addView(b);
            if (i == config.refreshIntervalIndex) {
                intervalGroup.check(b.getId());
            }
        }
        root.addView(intervalGroup);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        TextView ok = text("確定", 15, Color.WHITE);
        ok.setGravity(Gravity.CENTER);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values come from the buttons' tags; a group with nothing checked keeps the
                // loaded config value.
                apply(checkedTag(subGroup, config.subCount), fullChart.isChecked(), checkedTag(intervalGroup, config.refreshIntervalIndex));
            }
        });
        TextView cancel = text("取消", 15, Color.WHITE);
        cancel.setGravity(Gravity.CENTER);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes with no save and no command.
                dismiss();
            }
        });
        buttons.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);
        return root;
    }

    private static int checkedTag(RadioGroup group, int fallback) {
        // With nothing checked the id is -1, findViewById finds no view, and the fallback is
        // returned; the same happens if the tag is not an Integer.
        View v = group.findViewById(group.getCheckedRadioButtonId());
        return v != null && v.getTag() instanceof Integer ? (Integer) v.getTag() : fallback;
    }

    /** The frequency (data type) the settings were opened for. */
    public int getDataType() {
        return dataType;
    }
}
