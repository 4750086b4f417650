/*
 * Builds a vertical stack of warrant ranking sections, each made of a title and a ListView of
 * entries. Section titles come from WARRANT_HOT_Name. For each WARRANT_HOT_Code entry,
 * buildRankItems reads that code's _Name and _Code lists, drops entries containing "$", and splits
 * each remaining code at "@" into a code and an id. Each section's ListView is resized to its full
 * content height so every row shows inside the outer layout. A tap sends a WebAfterView event with
 * that section's code, id and name. The title is chosen in onCreate and written to the saved state
 * so it survives re-creation.
 */
package com.drateto.function;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.skin.theme.color.ThemeColors;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.RankListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 權證 人氣排行
 */
public class WarrantHotRankFragment2 extends BaseFragment {

    private String title;
    private String[] warrantNames;
    private String[] warrantCodes;
    private View rootView;
    private List<RankItem> rankItems;
    private RankItem currentItem;

    /**
     * One ranking section. itemNames, itemIds and itemCodes are parallel arrays indexed by list
     * position.
     */
    private class RankItem {
        String title;
        String[] itemNames;
        String[] itemIds;
        String[] itemCodes;
    }

    /**
     * A null code list returns null, so no sections are built. itemTitles needs at least as many
     * entries as rankCodes. Names and codes are filtered separately, so both lists must drop the
     * same positions to stay aligned.
     */
    private List<RankItem> buildRankItems(String[] itemTitles, String[] rankCodes) {
        if (rankCodes == null) return null;

        List<RankItem> rankItemList = new ArrayList<>();
        for (int i = 0; i < rankCodes.length; i++) {
            String[] rankNames = getPropertyArray(rankCodes[i] + "_Name");
            String[] rankIdCodes = getPropertyArray(rankCodes[i] + "_Code");
            RankItem rankItem = new RankItem();
            rankItem.title = itemTitles[i];
            rankItem.itemNames = filterVisibleNames(rankNames);
            rankIdCodes = filterVisibleNames(rankIdCodes);
            String[] ids = new String[rankIdCodes.length];
            String[] codes = new String[rankIdCodes.length];
            if (rankIdCodes.length > 0) {
                // each entry is "code@id"
                for (int j = 0; j < rankIdCodes.length; j++) {
                    // Each entry must contain "@". For example, "A@7" gives code "A" and id "7".
                    // Without "@", indexOf returns -1 and substring(0, -1) throws.
                    String tmp = rankIdCodes[j];
                    int index = tmp.indexOf("@");
                    codes[j] = tmp.substring(0, index);
                    ids[j] = tmp.substring(index + 1);
                }
            }
            rankItem.itemIds = ids;
            rankItem.itemCodes = codes;
            rankItemList.add(rankItem);
        }
        return rankItemList;
    }

    /**
     * Null or empty input is returned unchanged. Otherwise a new array keeps the original order
     * minus any element containing "$". For example, ["a", "b$", "c"] becomes ["a", "c"].
     */
    private String[] filterVisibleNames(String[] names) {
        if (names != null && names.length != 0) {
            ArrayList<String> filteredNames = new ArrayList<>();
            for (int i = 0; i < names.length; i++) {
                String name = names[i];
                if (!name.contains("$")) {
                    filteredNames.add(name);
                }
            }
            names = filteredNames.toArray(new String[filteredNames.size()]);
        }
        return names;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        textProperties = PropertyLoader.getTextProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start takes the title from STOCK_INFO_TITLE on build 3, or from the config
        // bundle's "title" on other builds. A re-creation restores the value written by
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            if (GlobalConfig.buildNumber == 3) {
                title = textProperties.getProperty("STOCK_INFO_TITLE");
            } else {
                title = config.getString("title");
            }
        } else {
            title = savedInstanceState.getString("title");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is inflated first because setupActionBar installs it as the action bar's custom
        // view.
        if (GlobalConfig.buildNumber == 3) {
            rootView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
        } else {
            rootView = inflater.inflate(LayoutIds.actionbar_normal, container, false);
        }

        // When autoSelectTabs is false, this pass skips action bar setup and sets the flag back to
        // true, so the next creation sets the bar up.
        if (StockOptionFragment.autoSelectTabs) {
            setupActionBar();
        } else {
            StockOptionFragment.autoSelectTabs = true;
        }

        warrantNames = getPropertyArray("WARRANT_HOT_Name");
        warrantCodes = getPropertyArray("WARRANT_HOT_Code");
        View layout = inflater.inflate(LayoutIds.fragment_hot_stock_rank, container, false);
        LinearLayout rankLayout = (LinearLayout) layout.findViewById(IdRes.androidcht_ui_popular_stock_warrant_rank_content_list);

        rankLayout.setBackgroundColor(0xff000000);
        if ((this.rankItems = this.buildRankItems(this.warrantNames, this.warrantCodes)) != null) {
            for (int i = 0; i < rankItems.size(); i++) {


                currentItem = rankItems.get(i);
                View item = inflater.inflate(LayoutIds.include_smart_choose_stock_item_v3, null);
                TextView item_txt = (TextView) item.findViewById(IdRes.stock_item_title);
                ListView list = (ListView) item.findViewById(IdRes.stock_item_listview);

                item_txt.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 32);
                item_txt.setText(currentItem.title);
                item_txt.setTextColor(ColorUtil.getColor(ThemeColors.TITLE_TEXT));
                item_txt.setBackgroundColor(0xff000000);

                list.setAdapter(new RankListAdapter(activity, currentItem.itemNames, currentItem.itemIds));
                fitListViewHeight(list);
                // The RankItem is stored on the list itself because currentItem ends up holding
                // the last section after the loop. The click listener therefore reads its section
                // from parent's tag.
                list.setTag(currentItem);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        WarrantHotRankFragment2.RankItem item = (WarrantHotRankFragment2.RankItem) parent.getTag();
                        Bundle bundle = new Bundle();
                        bundle.putString("functionItem", item.itemCodes[position]);
                        bundle.putString("functionID", item.itemIds[position]);
                        bundle.putString("functionName", item.itemNames[position]);
                        bundle.putString("eventFrom", "WarrantPopularRankV3");
                        sendEvent("WebAfterView", bundle);
                    }
                });

                rankLayout.addView(item);

                // The first fit runs before layout, when getWidth() is still 0. Re-fitting 50 ms
                // later measures the rows against the width the list actually got.
                final ListView listView = list;
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fitListViewHeight(listView);
                    }
                }, 50);
            }
        }
        rankLayout.invalidate();
        return layout;
    }

    /**
     * The height is the sum of every row's measured height plus one divider between each pair of
     * rows. For example, 3 rows of 40 px with 2 px dividers give 120 + 2 × 2 = 124. Each row is
     * created fresh through getView with a null convertView only to measure it. The height spec of
     * 0 means UNSPECIFIED, so rows report their natural height.
     */
    private void fitListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null)
            return;

        int ws = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int allItemHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i, null, listView);
            view.measure(ws, 0);
            allItemHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = allItemHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
        listView.invalidate();
    }


    /**
     * The custom view is shown, the home icon is hidden and the bar background is cleared. Build 3
     * finds views by id and its left button opens the host menu. Other builds find views by tag
     * and the left button pops the back stack. In both cases the right button is made invisible,
     * which keeps its space in the layout.
     */
    private void setupActionBar() {
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);

        getActionBar().setCustomView(rootView);
        TextView title;
        if (GlobalConfig.buildNumber == 3) {

            title = (TextView) rootView.findViewById(IdRes.text);

            Button BtnLeft = (Button) rootView.findViewById(IdRes.left);
            BtnLeft.setBackgroundResource(DrawableRes.btn_menu);

            Button BtnRight = (Button) rootView.findViewById(IdRes.right);
            BtnRight.setVisibility(View.INVISIBLE);

            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) BtnLeft.getLayoutParams();
            marginParams.leftMargin = (int) ViewUtil.dpToPx(activity, 5);
            marginParams.width = (int) ViewUtil.dpToPx(activity, 30);
            marginParams.height = (int) ViewUtil.dpToPx(activity, 30);

            BtnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.openMenu();
                }
            });
        } else {
            title = (TextView) rootView.findViewWithTag("Text");

            Button BtnLeft = (Button) rootView.findViewWithTag("BtnLeft");
            BtnLeft.setText(textProperties.getProperty("BACK", ""));

            Button BtnRight = (Button) rootView.findViewWithTag("BtnRight");
            BtnRight.setVisibility(View.INVISIBLE);

            BtnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });
        }

        // The local title view hides the field, so this.title is needed to reach the title string
        // chosen in onCreate.
        title.setTextColor(Color.WHITE);
        title.setText(this.title);

    }


    /**
     * Saves the title so that onCreate can restore it instead of reading the properties or config
     * again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
    }

}
