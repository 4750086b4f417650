/*
 * Shows calculator results as two titled sections of "label: value" rows, basic data first and
 * calculated results second, under a custom action bar with a back button. The value arrays come
 * from config keys "BasicData" and "CalculateResult" on first creation, or from saved state.
 * onAttach loads the text properties that onCreateView uses to build the titles and labels.
 * onCreateView then inflates one ListView section per title, fills it with ResultRowAdapter and
 * stretches it to the full height of its rows, so the whole page holds every row without inner
 * scrolling. The back button pops the fragment back stack.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;

import com.drateto.skin.theme.color.ThemeColors;

public class WarrantResultFragment extends BaseFragment {
    /**
     * One entry per section, set in onCreateView; index 0 is the basic-data section.
     */
    private String[] titleArray = null;
    /**
     * These defaults match the label counts, 8 basic and 11 result; onCreate replaces both arrays before
     * the lists are built.
     */
    private String[] basicData = new String[8];
    /**
     * Built in onCreateView and indexed by value position in getView, so it needs at least as many
     * entries as basicData.
     */
    private String[] basicLabels = null;
    private String[] resultData = new String[11];
    /**
     * Eleven entries whose order must follow resultData. Five of them, Delta to Rho, are fixed
     * literals rather than texts from textProperties.
     */
    private String[] resultLabels = null;
    /**
     * Inflated in onCreateView before setupActionBar, which looks up its child views.
     */
    private View actionBarView;

    /**
     * Shows one "label: value" row per entry.
     */
    class ResultRowAdapter extends BaseAdapter {

        private Context context;
        private String labels[], values[];

        public ResultRowAdapter(Context context, String values[], String labels[]) {
            this.context = context;
            this.values = values;
            this.labels = labels;
        }

        @Override
        public int getCount() {
            // The row count follows the values, not the labels.
            return values.length;
        }

        @Override
        public Object getItem(int position) {
            return values[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A new row is inflated on every call and the recycled view is ignored, which is why
            // fixListViewHeight can pass null.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowMenuView = inflater.inflate(LayoutIds.list_cht_ui_item1_v3, null);
            rowMenuView.setBackgroundColor(ColorUtil.getColor(ThemeColors.backgroundColor));
            TextView textView1 = (TextView) rowMenuView.findViewById(IdRes.androidcht_ui_listitem1_text);
            TextView textView2 = (TextView) rowMenuView.findViewById(IdRes.androidcht_ui_listitem1_text2);
            ImageView imageView = (ImageView) rowMenuView.findViewById(IdRes.androidcht_ui_listitem1_image);
            imageView.setVisibility(View.GONE);
            textView1.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
            // A fixed suffix character is appended to each label.
            textView1.setText(labels[position] + "\uff1a");
            textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 18));
            textView1.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 48);
            textView2.setTextColor(Color.WHITE);
            textView2.setText(values[position]);
            // Both texts get a 48dp height and an 18dp text size, so rows in one list measure
            // alike.
            textView2.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 48);
            textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 18));
            return rowMenuView;
        }
    }

    /**
     * Adds one titled list section per title; the first shows the basic data, the others the calculated results.
     *
     * @param inflater Inflater
     * @param layout   Layout
     */
    private void addResultSections(LayoutInflater inflater, ViewGroup layout, String title[]) {
        for (int i = 0; i < title.length; i++) {
            View view = inflater.inflate(LayoutIds.include_smart_choose_stock_item_v3, null);
            TextView textTitle = (TextView) view.findViewById(IdRes.stock_item_title);
            int textSize = (int) ViewUtil.dpToPx(activity, 12);
            final ListView listView = (ListView) view.findViewById(IdRes.stock_item_listview);
            textTitle.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 32);
            textTitle.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
            textTitle.setBackgroundColor(Color.BLACK);
            textTitle.setText(title[i]);
            // The 12dp title size is applied only when density is 1 or less; otherwise the size
            // from the layout is kept.
            if (activity.getResources().getDisplayMetrics().density <= 1) {
                textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            // Only section 0 uses the basic arrays; every later title gets the result arrays.
            listView.setAdapter(i == 0 ? new ResultRowAdapter(activity, basicData, basicLabels) : new ResultRowAdapter(activity, resultData, resultLabels));
            // The first pass runs before layout, when getWidth is still 0. The pass 50 ms later
            // measures again once the list has its real width.
            fixListViewHeight(listView);
            listView.setOnItemClickListener(null);
            layout.addView(view);
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fixListViewHeight(listView);
                }
            }, 50);
        }
        layout.invalidate();
    }

    /**
     * Sets the ListView height to the sum of its rows so it shows all of them without scrolling.
     *
     * @param listView ListView listView
     */
    private void fixListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null)
            return;
        int totalHeight = 0;
        // Rows are measured with the list width as an upper bound; a height spec of 0 is
        // UNSPECIFIED, so each row takes its natural height.
        int listViewMeasureSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(listViewMeasureSpec, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // One divider goes between each pair of rows. For example, 8 rows of 48 px with 2 px
        // dividers give 8*48 + 7*2 = 398 px.
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
        listView.invalidate();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onCreateView and setupActionBar read textProperties.
        textProperties = PropertyLoader.loadTextProperties(activity);
        configProperties = PropertyLoader.loadConfigProperties(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the arrays come from config; on recreation they come from the keys onSaveInstanceState
        // saves. Both must be non-null before onCreateView, because getCount reads values.length.
        if (savedInstanceState == null) {
            basicData = config.getStringArray("BasicData");
            resultData = config.getStringArray("CalculateResult");
        } else {
            basicData = savedInstanceState.getStringArray("BasicData");
            resultData = savedInstanceState.getStringArray("CalculateResult");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // There are two titles and so two sections; rows pair labels with values by index.
        titleArray = new String[]{textProperties.getProperty("WARRANT_CALCULATOR_RESULT_TITLE_DATA", ""), textProperties.getProperty("WARRANT_CALCULATOR_RESULT_TITLE_RISK", "")};
        basicLabels = new String[]{textProperties.getProperty("WARRANT_CALCULATOR_RESULT_SUBTITLE_NAME", ""), textProperties.getProperty("WARRANT_CALCULATOR_RESULT_SUBTITLE_TYPE", ""), textProperties.getProperty("WARRANT_CALCULATOR_RESULT_SUBTITLE_TARGET", ""), textProperties.getProperty("WARRANT_CALCULATOR_RESULT_SUBTITLE_EXERCISE_PRICE", ""), textProperties.getProperty("WARRANT_CALCULATOR_RESULT_SUBTITLE_EXERCISE_RATE", ""), textProperties.getProperty("WARRANT_CALCULATOR_RESULT_SUBTITLE_FINAL_TEANSACTION_DATE", ""), textProperties.getProperty("WARRANT_CALCULATOR_RESULT_SUBTITLE_DUE_DATE", ""), textProperties.getProperty("WARRANT_CALCULATOR_RESULT_SUBTITLE_REMAINDER_DATE", ""),};
        resultLabels = new String[]{textProperties.getProperty("WARRANT_CALCULATOR_RESULT_SUBTITLE2_THEORY_PRICE", ""), textProperties.getProperty("WARRANT_CALCULATOR_RESULT_SUBTITLE2_THEORY_IN_OUT_PRICE", ""), "Delta", "Gamma", "Theta", "Vega", "Rho", textProperties.getProperty("WARRANT_CALCULATOR_RESULT_SUBTITLE2_VALID_LEVER", ""), textProperties.getProperty("WARRANT_CALCULATOR_RESULT_SUBTITLE2_IMPLIED_VOLATILITY", ""), textProperties.getProperty("WARRANT_CALCULATOR_RESULT_SUBTITLE2_CONTAIN_PRICE", ""), textProperties.getProperty("WARRANT_CALCULATOR_RESULT_SUBTITLE2_TIME_PRICE", ""),};
        // Build 3 uses a different action-bar layout. setupActionBar finds its views by id there
        // and by tag otherwise, so the layouts and lookups must change together.
        if (GlobalConfig.buildNumber == 3) {
            actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
        } else {
            actionBarView = inflater.inflate(LayoutIds.actionbar_normal, container, false);
        }
        setupActionBar();
        // Only the content list of this page layout is filled; every section is added into it.
        View rootView = inflater.inflate(LayoutIds.fragment_hot_stock_rank, container, false);
        LinearLayout resultLayout = (LinearLayout) rootView.findViewById(IdRes.androidcht_ui_popular_stock_warrant_rank_content_list);
        resultLayout.setBackgroundColor(Color.BLACK);

        addResultSections(inflater, resultLayout, titleArray);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones onCreate reads back.
        outState.putStringArray("BasicData", basicData);
        outState.putStringArray("CalculateResult", resultData);
    }

    /**
     * Puts the custom title view with a back button into the action bar.
     */
    private void setupActionBar() {
        // Hides the home icon and the default background, so only actionBarView shows.
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionBarView);

        TextView title = null;
        Button left = null;

        if (GlobalConfig.buildNumber == 3) {
            title = (TextView) actionBarView.findViewById(IdRes.text);
            left = (Button) actionBarView.findViewById(IdRes.left);
            left.setBackgroundResource(DrawableRes.btn_back_2);
        } else {
            title = (TextView) actionBarView.findViewWithTag("Text");
            left = (Button) actionBarView.findViewWithTag("BtnLeft");
            // Only the non-build-3 layout has a right button, and it is hidden but still takes its
            // space.
            Button right = (Button) actionBarView.findViewWithTag("BtnRight");
            left.setText(textProperties.getProperty("BACK", ""));
            right.setVisibility(View.INVISIBLE);
        }
        title.setTextColor(Color.WHITE);
        // The title is a fixed literal rather than a text from textProperties.
        title.setText("\u8a66\u7b97\u7d50\u679c");
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back pops the fragment back stack instead of finishing the activity.
                getFragmentManager().popBackStack();
            }
        });
    }
}
