/*
 * Shows a one-column list of markets and, on a tap, asks the host to open the quote or
 * finance-list function for that market. onCreate loads the text and config properties, and
 * onCreateView then reads from them, so that order is required. onCreateView splits the parallel
 * arrays codes and names from config and installs a custom action bar whose style depends on
 * GlobalConfig.buildNumber. MenuAdapter draws rows from names. The click listener uses the same
 * position to index codes and names.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class MarketListFragment extends BaseFragment {
    private View menuView = null;
    private View actionBarView = null;
    private GridView gridView;
    private String[] codes;
    private String[] names;
    private MenuAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded in onCreate so they are ready before onCreateView reads INTERNATIONAL_Code,
        // INTERNATIONAL_Name and the title texts.
        textProperties = com.drateto.variable.utility.PropertyLoader.getTextProperties(activity);
        configProperties = com.drateto.variable.utility.PropertyLoader.getConfigProperties(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        this.host.setShowActionBar(true);

        // 市場代碼
        codes = configProperties.getProperty("INTERNATIONAL_Code").split(",");

        // 市場名稱
        names = configProperties.getProperty("INTERNATIONAL_Name").split(",");

        this.menuView = inflater.inflate(LayoutIds.fragment_menu_common, container, false);

        // Build 3 uses the v2 bar, whose left button opens the host menu. Every other build uses
        // the simple bar, whose left button is labelled BACK and pops the back stack.
        if(GlobalConfig.buildNumber==3){
            this.actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);

            Button BtnLeft = (Button) actionBarView.findViewById(IdRes.left);
            BtnLeft.setBackgroundResource(DrawableRes.btn_menu);

            // The button's layout params are changed in place, so they must already be
            // MarginLayoutParams. This gives it a 5 dp left margin and a 30 by 30 dp size.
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
            text.setText(textProperties.getProperty("INTERNATIONAL_TITLE", ""));
        }else {
            this.actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);

            DratetoActionBarButton BtnLeft = (DratetoActionBarButton) this.actionBarView.findViewById(IdRes.actionbar_left);
            BtnLeft.setText(textProperties.getProperty("BACK", ""));
            BtnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });

            DratetoTextView title = (DratetoTextView) this.actionBarView.findViewById(IdRes.actionbar_title);
            title.setGravity(Gravity.CENTER);
            title.setTextSize(ViewUtil.dpToPx(activity, 20));
            title.setText(textProperties.getProperty("INTERNATIONAL_TITLE", ""));
        }

        // 16 is ActionBar.DISPLAY_SHOW_CUSTOM. This replaces all display options with only the
        // custom view, so the view set on the next line is what gets shown.
        getActionBar().setDisplayOptions(16);

        getActionBar().setCustomView(this.actionBarView);
        this.gridView = (GridView) this.menuView.findViewById(IdRes.content);
        this.gridView.setContentDescription("GridView");
        this.adapter = new MenuAdapter();
        this.gridView.setAdapter(this.adapter);
        this.gridView.setCacheColorHint(0);
        // A single column makes the grid behave as a plain vertical list of market names.
        this.gridView.setNumColumns(1);
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Prefixes are tested in order and the first match wins. For example, a code
                // starting with "US" sends TypeQuoteUS and never reaches the finance-list branch.
                // codes must have at least as many entries as names, because names sets the row
                // count.
                if (codes[position].startsWith("HK")) {
                    Bundle mybundle = new Bundle();
                    mybundle.putString("FunctionType", "EventManager");
                    mybundle.putString("FunctionEvent", "TypeQuoteHK");
                    host.doFunctionEvent(mybundle);
                } else if (codes[position].startsWith("US")) {
                    Bundle mybundle = new Bundle();
                    mybundle.putString("FunctionType", "EventManager");
                    mybundle.putString("FunctionEvent", "TypeQuoteUS");
                    host.doFunctionEvent(mybundle);
                } else if (codes[position].startsWith("CN")) {
                    Bundle mybundle = new Bundle();
                    mybundle.putString("FunctionType", "EventManager");
                    mybundle.putString("FunctionEvent", "TypeQuoteCN");
                    host.doFunctionEvent(mybundle);
                } else {

                    // Any other code opens FinanceListManager. The market code, its display name
                    // and the Internation flag go in a nested Config bundle.
                    Bundle mybundle = new Bundle();
                    mybundle.putString("FunctionType", "EventManager");
                    Bundle bundle2 = new Bundle();

                    bundle2.putString("MarketType", codes[position]);
                    bundle2.putString("FunctionName", names[position]);

                    bundle2.putBoolean("Internation", true);

                    // Only the exact code "0502" also gets the Global flag. Other non-prefixed
                    // codes leave it unset.
                    if ( codes[position].equals("0502") ) {
                        bundle2.putBoolean("Global", true);
                    }

                    mybundle.putString("FunctionEvent", "FinanceListManager");
                    mybundle.putBundle("Config", bundle2);

                    host.doFunctionEvent(mybundle);
                }

            }
        });

        return this.menuView;
    }

    /**
     * Row count comes from names, and an empty or null names array gives an empty list. getItem
     * returns the display name and getItemId returns the position itself.
     */
    class MenuAdapter extends BaseAdapter {
        public int getCount() {
            return names == null ? 0 : names.length;
        }

        public Object getItem(int position) {
            return names[position];
        }

        public long getItemId(int position) {
            return (long) position;
        }

        public View getView(int position, View converView, ViewGroup parent) {
            // A recycled row is reused as is, and only a null convertView triggers inflation.
            // Because of that, all styling below is reapplied on every bind.
            if (converView == null) {
                converView = activity.getLayoutInflater().inflate(LayoutIds.item_menu_common, parent, false);
            }
            DratetoTextView item_title = (DratetoTextView) converView.findViewById(IdRes.item);
            // Fixes each row at 36 dp high by changing the existing layout params rather than
            // setting new ones.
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
