/*
 * Shows a single built-in news row, a title and a date, in the plain list of a layout that also
 * holds an expandable list. NewsAdapter reads the fragment's newsItems field directly, so its rows
 * are exactly the list built in onCreateView.
 */
package com.drateto.function.mtkeasy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.BaseFragment;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.variable.utility.PropertiesUtility;

import java.util.ArrayList;

public class EasyNewsFragment extends BaseFragment
{
    private View rootView;
    private ListView priceListView;
    private ArrayList<StringPair> newsItems;
    private NewsAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        textProperties = PropertiesUtility.getTextProperties(activity);
        configProperties = PropertiesUtility.getConfigProperties(activity);

        rootView = inflater.inflate(LayoutIds.price_list_mainlayout, container, false);

        // The layout carries both kinds of list; the expandable one is removed from view and the
        // plain one shown.
        ExpandableListView expandView = (ExpandableListView) rootView.findViewById(IdRes.price_expandlist);
        expandView.setVisibility(View.GONE);
        priceListView = (ListView) rootView.findViewById(IdRes.price_listview);
        priceListView.setVisibility(View.VISIBLE);

        // NewsAdapter shows first as the title and second as the date.
        StringPair array = new StringPair();
        array.first = " 你我他";
        array.second = "20160101";
        newsItems = new ArrayList<StringPair>();
        newsItems.add(array);
        adapter = new NewsAdapter(newsItems);
        priceListView.setAdapter(adapter);
        return rootView;
    }



    private class NewsAdapter extends BaseAdapter
    {
        public NewsAdapter(ArrayList<StringPair> items)
        {
            new ArrayList<StringPair>();
        }

        @Override
        public int getCount()
        {
            // Counts the fragment's own newsItems, so that field must be set before the adapter is
            // attached, as onCreateView does.
            return newsItems.size();
        }

        @Override
        public Object getItem(int position)
        {
            return newsItems.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            NewsRowHolder holder;
            // Views are looked up once per recycled row and kept in its tag; the title and date
            // are set on every bind.
            if (convertView == null)
            {
                holder = new NewsRowHolder();
                convertView = LayoutInflater.from(activity).inflate(LayoutIds.easy_news_adapter_layout, parent, false);
                holder.titleView = (TextView) convertView.findViewById(IdRes.mail_title);
                holder.dateView = (TextView) convertView.findViewById(IdRes.mail_date);

                convertView.setTag(holder);
            }
            else
                holder = (NewsRowHolder) convertView.getTag();

            holder.titleView.setText(newsItems.get(position).first);
            holder.dateView.setText(newsItems.get(position).second);

            return convertView;
        }
    }

    private class NewsRowHolder
    {
        TextView titleView, dateView;
    }

}
