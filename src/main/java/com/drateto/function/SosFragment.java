/*
 * Shows a list of SOS entries read from configuration and, when one is tapped, sends an event that
 * opens a stock option list for that entry's code. onCreate fills parallel arrays from
 * configProperties, accepting either a comma-separated string property or a stored String[]
 * object. SosAdapter draws sosNames as rows with alternating backgrounds, while the click listener
 * reads sosCodes at the same position, so the two arrays must line up index by index.
 */
package com.drateto.function;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.variable.object.WarrantParameter;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.ViewUtil;

import com.drateto.skin.theme.color.ThemeColors;

public class SosFragment extends BaseFragment {

    /**
     * Parallel arrays: index i of sosCodes and sosNames describe the same row; defaultCodes is
     * read only for its first entry.
     */
    private String[] sosCodes, sosNames, defaultCodes;
    private View rootView;
    /**
     * Holds a row's label and arrow so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        TextView label;
        ImageView arrow;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Filled only while still null, so an instance that already holds the arrays keeps them.
        if (sosCodes == null) {
            // getProperty returns only String values, so a string such as "A,B" becomes {"A","B"};
            // when the key holds a non-string object, get returns it and it is cast to String[].
            if (configProperties.getProperty("SOS_Code") != null) {
                sosCodes = configProperties.getProperty("SOS_Code").split(",");
            } else if (configProperties.get("SOS_Code") != null) {
                sosCodes = (String[]) configProperties.get("SOS_Code");
            }
        }
        if (sosNames == null) {
            if (configProperties.getProperty("SOS_Name") != null) {
                sosNames = configProperties.getProperty("SOS_Name").split(",");
            } else if (configProperties.get("SOS_Name") != null) {
                sosNames = (String[]) configProperties.get("SOS_Name");
            }
        }
        if (defaultCodes == null) {
            if (configProperties.getProperty("SOS_DEFAULT") != null) {
                defaultCodes = configProperties.getProperty("SOS_DEFAULT").split(",");
            } else if (configProperties.get("SOS_DEFAULT") != null) {
                defaultCodes = (String[]) configProperties.get("SOS_DEFAULT");
            }
        }
        // Indexing defaultCodes[0] needs a non-null array with at least one element.
        if (defaultCodes != null && !defaultCodes[0].equals("")) {
            for (int i = 0; i < sosCodes.length; i++) {
                if (sosCodes[i].equals(defaultCodes[0])) {
                    break;
                }
            }
        }

    }

    private class SosAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // With no codes loaded the list is empty. Every row index is also used on sosNames, so
            // sosNames must be at least as long as sosCodes.
            return sosCodes != null ? sosCodes.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return  sosNames[position];

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // On a recycled row this holder is swapped for the one stored in the tag, so the
            // lookups and sizing below run once per inflated row.
            ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutIds.item_menu_common_v3, parent, false);
                // Row height is fixed at 48 dp, converted to pixels for the current screen.
                convertView.getLayoutParams().height = (int)ViewUtil.toPixels(activity, 48);
                holder.label = (TextView) convertView.findViewById(IdRes.item);
                holder.arrow = (ImageView) convertView.findViewById(IdRes.arrow);
                holder.arrow.getLayoutParams().height = (int)ViewUtil.toPixels(activity, 16);
                holder.arrow.getLayoutParams().width = (int)ViewUtil.toPixels(activity, 16);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Clears any text left from a recycled row before the fitted name is set.
            holder.label.setText("");
            // The name is fitted into the screen width minus 16 dp, starting from the list font
            // size resource, which is treated as dp and converted to pixels.
            ViewUtil.setFitText(
                    holder.label,
                    sosNames[position],
                    (int)(ViewUtil.getScreenWidth(activity) - ViewUtil.toPixels(activity, 16)),
                    ViewUtil.toPixels(activity, getResources().getInteger(DimenRes.list_font_size)),
                    ColorUtil.getColor(ThemeColors.listItemText));
            // Rows 0, 2, 4 use the even color and rows 1, 3, 5 the odd one, giving the list its
            // stripes.
            if (position % 2 == 0) {
                convertView.setBackgroundColor(ColorUtil.getColor(ThemeColors.listItemBackgroundEven));
            }
            else {
                convertView.setBackgroundColor(ColorUtil.getColor(ThemeColors.listItemBackgroundOdd));
            }
            return convertView;
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.fragment_stock_option_sos, container, false);

        ListView listView = (ListView) rootView.findViewById(IdRes.listiew);
        listView.setAdapter(new SosAdapter());
        // A zero cache hint and zero divider height leave the alternating row colors as the only
        // separation between rows.
        listView.setCacheColorHint(0);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long id) {
                // The title is the STOCK_TITLE_BUSS text followed directly by the tapped code.
                String titleString = textProperties.getProperty("STOCK_TITLE_BUSS") + sosCodes[position];
                WarrantParameter param = new WarrantParameter();
                param.setCode(sosCodes[position]);
                param.setType(1);
                Bundle b = new Bundle();
                b.putSerializable("StockOptionParam", param);
                b.putString("StockOptionListTitle", titleString);
                // The receiver of the StockOptionListV2 event reads the parameter and title under
                // the two keys set above.
                sendEvent("StockOptionListV2", b);
            }
        });
        return rootView;
    }
}
