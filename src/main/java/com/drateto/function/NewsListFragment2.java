/*
 * Shows a one-column menu of news categories and, on selection, asks the host to open the
 * FinanceNewsList function. The property keys come from the config bundle's NewsKey: without it
 * NEWS_Code/NEWS_Name are used, "CHARATERISTIC" in any case selects CHARATERISTIC_*, and any other
 * value selects MESSAGE_*. Build 3 shows a striped ListView whose rows carry their own click
 * listeners set in NewsAdapter. Other builds show a GridView with one item click listener. Both
 * paths put the tapped entry of the parallel codes and names arrays into a Config bundle. The back
 * key is routed through goBack.
 */
package com.drateto.function;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.skin.theme.color.ThemeColors;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class NewsListFragment2 extends BaseFragment {

    private View menuView = null;
    private View actionBarView = null;
    private GridView gridView;
    private ListView listView;
    private String[] codes;
    private String[] names;

    private NewsAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Loaded at attach time so the properties exist before onCreateView reads codes, names and
        // titles.
        textProperties = PropertyLoader.getTextProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // The action bar is reset before the custom view is installed, so nothing set by an
        // earlier screen carries over.
        host.resetActionBar();
        host.setShowActionBar(true);

        if (!config.containsKey("NewsKey")) {
            codes = configProperties.getProperty("NEWS_Code").split(",");
            names = configProperties.getProperty("NEWS_Name").split(",");
        } else {
            // The match ignores case. Any NewsKey value other than CHARATERISTIC falls back to the
            // MESSAGE keys.
            if(config.getString("NewsKey").equalsIgnoreCase("CHARATERISTIC")){
                codes = configProperties.getProperty("CHARATERISTIC_Code").split(",");
                names = configProperties.getProperty("CHARATERISTIC_Name").split(",");
            }else{
                codes = configProperties.getProperty("MESSAGE_Code").split(",");
                names = configProperties.getProperty("MESSAGE_Name").split(",");
            }
        }

        this.menuView = inflater.inflate(LayoutIds.fragment_menu_common,
                container, false);

        // Build 3 uses a menu button that opens the host menu. Other builds use a BACK button that
        // pops the back stack.
        if(GlobalConfig.buildNumber==3){
            this.actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);

            final Button BtnLeft = (Button) actionBarView.findViewById(IdRes.left);
            BtnLeft.setBackgroundResource(DrawableRes.btn_menu);

            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams)BtnLeft.getLayoutParams();
            marginParams.leftMargin= (int) ViewUtil.dpToPx(activity,5);
            marginParams.width = (int) ViewUtil.dpToPx(activity,30);
            marginParams.height = (int) ViewUtil.dpToPx(activity,30);

            BtnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.openMenu();
                }
            });

            TextView text = (TextView) actionBarView.findViewById(IdRes.text);
            text.setTextColor(Color.WHITE);
            // With a NewsKey the title comes from the caller's TitleName, defaulting to an empty
            // string. Without one it comes from the NEWS_TITLE text.
            if(!config.containsKey("NewsKey")){
                text.setText(textProperties.getProperty("NEWS_TITLE",""));
            }else{
                text.setText(config.getString("TitleName",""));
            }
        }else {
            this.actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);

            final DratetoActionBarButton BtnLeft = (DratetoActionBarButton) this.actionBarView.findViewById(IdRes.actionbar_left);
            BtnLeft.setText(textProperties.getProperty("BACK", ""));
            BtnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });

            final DratetoTextView title = (DratetoTextView) this.actionBarView.findViewById(IdRes.actionbar_title);
            title.setTextSize(ViewUtil.dpToPx(activity, 20));
            title.setGravity(Gravity.CENTER);
            if(!config.containsKey("NewsKey")){
                title.setText(textProperties.getProperty("NEWS_TITLE",""));
            }else{
                title.setText(config.getString("TitleName",""));
            }
        }

        // 16 is ActionBar.DISPLAY_SHOW_CUSTOM. It makes the custom view the only content shown in
        // the bar.
        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(this.actionBarView);
        getActionBar().show();
        // For build 3 the shared GridView is hidden and the stage-3 ListView is shown instead. No
        // item click listener is set on that list, because each row view installs its own listener
        // in NewsAdapter.getView.
        if( GlobalConfig.buildNumber==3 ) {
            menuView.findViewById(IdRes.content).setVisibility(View.GONE);
            this.listView = (ListView) this.menuView.findViewById(IdRes.menu_stage3_listview);
            this.listView.setVisibility(View.VISIBLE);
            this.adapter = new NewsAdapter();
            this.listView.setAdapter(this.adapter);
        }else{
            this.gridView = (GridView) this.menuView.findViewById(IdRes.content);
            this.gridView.setContentDescription("GridView");
            this.adapter = new NewsAdapter();
            this.gridView.setAdapter(this.adapter);
            this.gridView.setCacheColorHint(0);
            this.gridView.setNumColumns(1);
            this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    // The inner bundle carries the tapped code as FunctionID and the name as
                    // FunctionName. The outer bundle names the event and wraps it under Config.
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionID", codes[position]);
                    bundle.putString("FunctionName", names[position]);

                    Bundle bundle2 = new Bundle();
                    bundle2.putString("FunctionType", "EventManager");
                    bundle2.putString("FunctionEvent", "FinanceNewsList");
                    bundle2.putString("FunctionType", "EventManager");
                    bundle2.putBundle("Config", bundle);

                    host.doFunctionEvent(bundle2);
                }

            });


        }

        return menuView;
    }


    /**
     * With nothing on the back stack there is nothing to pop, so a Menu event with Back=false is
     * sent instead.
     */
    private void goBack() {
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            Bundle b = new Bundle();
            b.putBoolean("Back", false);
            sendEvent("Menu", b);
        } else {
            getFragmentManager().popBackStack();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The back key is always consumed, returning true after goBack. Every other key goes to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goBack();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Cached on a build-3 row through its tag, so a recycled row skips repeat findViewById calls.
     * position records which entry the row currently shows.
     */
    private class ViewHolder
    {
        int position;
        TextView titleView;
        ImageView arrowView;
    }

    private class NewsAdapter extends BaseAdapter {
        public int getCount() {
            return names == null ? 0 : names.length;
        }

        public Object getItem(int position) {
            return names[position];
        }

        public long getItemId(int position) {
            return (long) position;
        }

        /**
         * Build 3 returns striped rows with an arrow and a click handler. Other builds return the
         * same flat grey row as the grid menu.
         */
        public View getView(int position, View converView, ViewGroup parent) {
            if (GlobalConfig.buildNumber == 3) {
                View item = converView;
                ViewHolder holder;

                // A new row gets a fixed 48 dp height, a 16 by 16 dp arrow and a ViewHolder stored
                // as its tag. A recycled row only updates the holder's position.
                if (item == null) {
                    holder = new ViewHolder();
                    item = activity.getLayoutInflater().inflate(LayoutIds.item_listview_stage3_common_item, parent, false);

                    item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) ViewUtil.dpToPx(activity, 48)));
                    holder.position = position;
                    holder.titleView = (TextView) item.findViewById(IdRes.itemName);

                    holder.arrowView = (ImageView)item.findViewById(IdRes.itemGoToNextFragmentArrow);
                    holder.arrowView.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 16);
                    holder.arrowView.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 16);

                    item.setTag(holder);
                } else {
                    holder = (ViewHolder) item.getTag();
                    holder.position = position;
                }

                item.setClickable(true);
                // The name is fitted to the screen width, starting from the list_font_size
                // dimension converted from dp.
                ViewUtil.setAutoFitText(holder.titleView, names[position], (int) ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, getResources().getInteger(DimenRes2.list_font_size)));

                // Rows alternate by position: 0, 2 and 4 take the even-row theme colour, and 1, 3
                // and 5 take the odd-row colour.
                if ((position % 2) == 0) {
                    item.findViewById(IdRes.stage3_common_item).setBackgroundColor(ColorUtil.getColor(ThemeColors.EVEN_ROW_BACKGROUND));
                } else {
                    item.findViewById(IdRes.stage3_common_item).setBackgroundColor(ColorUtil.getColor(ThemeColors.ODD_ROW_BACKGROUND));
                }

                // The listener reads clickHolder.position when clicked, not when bound. The holder
                // stays with the view and its position is updated on each rebind, so a click opens
                // the entry the row shows now. The listener is also replaced on every bind.
                final ViewHolder clickHolder = holder;
                item.setClickable(true);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle b = new Bundle();
                        b.putString("FunctionType", "EventManager");
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("FunctionID", codes[clickHolder.position]);
                        bundle2.putString("FunctionName", names[clickHolder.position]);

                        b.putString("FunctionEvent", "FinanceNewsList");
                        b.putString("FunctionType", "EventManager");
                        b.putBundle("Config", bundle2);

                        host.doFunctionEvent(b);
                    }
                });
                return item;
            } else {
                // Non-build-3 rows recycle convertView and restyle it fully on every bind: 36 dp
                // high, centred black text on light grey.
                if (converView == null) {
                    converView = activity.getLayoutInflater().inflate(LayoutIds.item_menu_common, parent, false);
                }
                DratetoTextView item_title = (DratetoTextView) converView.findViewById(IdRes.item);
                item_title.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 36);
                item_title.setGravity(Gravity.CENTER);
                item_title.setTextSize(ViewUtil.dpToPx(activity, getResources().getInteger(DimenRes2.list_font_size)));
                item_title.setTextColor(Color.BLACK);
                item_title.setBackgroundColor(Color.LTGRAY);
                item_title.setText(names[position]);
                item_title.invalidate();
                return converView;
            }
        }
    }


}
