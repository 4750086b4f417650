/*
 * Shows a paged list of news for one stock. onActivityCreated takes the stock from the fragment's
 * config bundle or from saved state, then onViewCreated calls loadNews, which picks one of two
 * request builders, or none, from global settings and the stock's market and type. A successful
 * response is parsed into rows whose column 0 is rewritten as a formatted time. The rows go to
 * newsArrays for saving and to newsPairs for the adapter, and message 0 on updateHandler works out
 * the paging and refreshes the list. Tapping a row hands its index in the whole list and the raw
 * response bytes to the target fragment.
 */
package com.drateto.function;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.drateto.function.object.AppState;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.ParcelStringArray;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ToastUtil;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NewsListFragment extends NewsPageFragment
{
    /**
     * Holds the view built by the base class's onCreateView, which this class returns unchanged.
     */
    private View rootView3;
    /**
     * Holds the stock whose news is shown; onCreateView, loadNews and onQuoteUpdate read its name,
     * code, market and type.
     */
    private STKItem stockItem;
    /**
     * Holds one pair per news row for the adapter: the name is the formatted time from column 0
     * and the value is column 4. It stays null until a response arrives or saved state is
     * restored, and handleMessage reads its size.
     */
    private List<NameValuePair> newsPairs;
    /**
     * Holds the full parsed rows, each wrapped for parceling; onSaveInstanceState stores this list
     * under "NewData" and onActivityCreated rebuilds newsPairs from it.
     */
    private ArrayList<ParcelStringArray> newsArrays;
    /**
     * handleMessage recomputes both paging values from the size of newsPairs.
     */
    private int pageCount = 1;
    private int lastPageSize = 0;
    /**
     * The same title is shown in the bar and forwarded with a tapped row.
     */
    private String newsTitle;
    /**
     * Holds the response bytes of the last successful news request; they are passed on unchanged
     * when a row is tapped.
     */
    private byte[] rawData;
    /**
     * The default Handler constructor ties this handler to the Looper of the thread that creates
     * the fragment; both network callbacks post message 0 here to apply a new list.
     */
    private Handler updateHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
            case 0:
                hideEmptyState = true;
                // 10 news items per page
                pageCount = newsPairs.size() / 10;
                // With 23 rows pageCount is 2 and the remainder is 3, so pageCount becomes 3 with
                // 3 rows on the last page; with 20 rows there are 2 pages and a remainder of 0,
                // which is turned into a full last page of 10.
                lastPageSize = newsPairs.size() % 10;

                if(lastPageSize != 0)
                {
                    pageCount++;
                }
                else if(lastPageSize == 0)
                {
                    // With zero rows pageCount stays 0, but lastPageSize still becomes 10.
                    lastPageSize = 10;
                }

                // setTotalPages and setItemCount run before refreshList, so the refresh sees the
                // new counts.
                setTotalPages(pageCount);
                setItemCount(lastPageSize);
                getNewsAdapter().setItems(newsPairs);
                getNewsAdapter().notifyDataSetInvalidated();
                refreshList();
                // On success progress is dismissed twice, once in the response callback and once
                // here.
                host.dismissProgress();
            }
        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            AppState.openNewsDetail = true;
            AppState.keepNewsPage = false;
            // Turns the row on the current page into an index in the whole list, with currentPage
            // counted from 1: row 4 on page 3 gives 10 * 2 + 4 = 24.
            int newsPosition = 10 * (currentPage - 1) + position;
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("EventType", "TVStockNewsDetail");
            bundle.putBoolean("isToStockDetail", true);
            bundle.putString("TitleName", newsTitle);
            bundle.putInt("NewsDataPosition", newsPosition);
            // The receiver gets the raw response bytes plus that index, not a single parsed row.
            bundle.putByteArray("stockRawData", rawData);
            intent.putExtra("EventChange", bundle);
            // The event is delivered by calling the target fragment's onActivityResult directly,
            // with request code 0 and result code 1, so a target fragment has to be set before any
            // row is tapped.
            getTargetFragment().onActivityResult(0, 1, intent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The action bar is hidden here and again in onCreateView.
        getActionBar().hide();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // On first creation the stock comes from the config bundle and the row list starts empty,
        // so newsPairs stays null until loadNews gets data.
        if(savedInstanceState == null)
        {
            this.stockItem = ((STKItem)this.config.getParcelable("stkItem"));
            this.newsArrays = new ArrayList();
        }
        else
        {
            this.stockItem = ((STKItem)savedInstanceState.getParcelable("stkItem"));
            this.newsArrays = savedInstanceState.getParcelableArrayList("NewData");
            // On recreation the saved rows are unwrapped and newsPairs is rebuilt from columns 0
            // and 4. Column 0 already holds the time formatted by the response handler, so nothing
            // is formatted again.
            String[][] oldData = new String[this.newsArrays.size()][];

            for(int i = 0; i < this.newsArrays.size(); i++)
            {
                oldData[i] = ((ParcelStringArray)this.newsArrays.get(i)).getArray();
            }

            this.newsPairs = new ArrayList(oldData.length);

            for(int i = 0; i < oldData.length; i++)
            {
                NameValuePair nameValuePair = new BasicNameValuePair(oldData[i][0], oldData[i][4]);
                this.newsPairs.add(nameValuePair);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        getActionBar().hide();
        this.rootView3 = super.onCreateView(inflater, container, savedInstanceState);

        if(this.stockItem != null)
        {
            // The title is the stock name with a fixed suffix; without a stock the title is left
            // unset here.
            this.newsTitle = (this.stockItem.name + "新聞");
            setTitle(this.newsTitle);
        }

        return this.rootView3;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Clears pending messages and callbacks on the inherited handler so that none of them run
        // after the view is gone.
        this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onViewCreated()
    {
        super.onViewCreated();
        // The click listener is set before loadNews, so it is in place before any rows appear.
        getListView().setOnItemClickListener(this.itemClickListener);
        loadNews();
    }

    private void loadNews()
    {
        // A missing stock or stock code means no request is made and progress is left unchanged.
        if(this.stockItem == null)
        {
            return;
        }

        final String stockCode = this.stockItem.code;

        if(stockCode == null)
        {
            return;
        }

        String marketID = this.stockItem.marketType;
        String stockType = this.stockItem.type;
        // A null market or type becomes an empty string, so the equals checks below cannot throw.
        marketID = marketID == null ? "" : marketID;
        stockType = stockType == null ? "" : stockType;
        int ret;

        // A retryCount of exactly 100002 selects the grouped request. It is built from the
        // "SubClass" config entry, or an empty group when that entry is absent, and sent with "S"
        // as the first argument of send.
        if(GlobalConfig.retryCount == 100002)
        {
            // Only this branch makes the progress layout visible; the other branches only dismiss
            // progress.
            progressBarLayout.setVisibility(View.VISIBLE);
            String localSubClassStr = this.config.getString("SubClass");
            String groupID = localSubClassStr != null ? localSubClassStr : "";
            RequestBuilder builder = RequestBuilder.getInstance();
            String request = builder.buildGroupNewsRequest("STK", stockCode, groupID);
            ret = PublishTelegram.getInstance().send("S", request, new TelegramCallback()
                {
                    @Override
                    public void onResponse(TelegramResponse response)
                    {
                        host.dismissProgress();
                        hideEmptyState = true;

                        // Only a response whose resultCode and errorCode are both zero is parsed;
                        // otherwise the server's message is shown as a toast and the current list
                        // stays as it is.
                        if((response.resultCode == 0) && (response.errorCode == 0))
                        {
                            rawData = response.content;
                            String[][] serverData = ParserTelegram.parseNews(response.content);
                            newsArrays.clear();
                            StringBuilder dateBuilder = new StringBuilder();
                            newsPairs = new ArrayList(serverData.length);

                            for(int i = 0; i < serverData.length; i++)
                            {
                                // The builder is reused and emptied for each row. Column 0 must
                                // hold at least 12 characters: characters 0-3, 4-5 and 6-7 are
                                // joined with "/", then 8-9 and 10-11 with ":"; anything shorter
                                // makes substring throw StringIndexOutOfBoundsException.
                                dateBuilder.delete(0, dateBuilder.length());

                                // For buildNumber 3 the same text is built with a leading space.
                                if(GlobalConfig.buildNumber == 3)
                                {
                                    dateBuilder.append(" ").append(serverData[i][0].substring(0, 4)).append("/").append(serverData[i][0].substring(4, 6)).append("/").append(serverData[i][0].substring(6, 8)).append(" ").append(serverData[i][0].substring(8, 10)).append(":").append(serverData[i][0].substring(10, 12));
                                }
                                else
                                {
                                    dateBuilder.append(serverData[i][0].substring(0, 4)).append("/").append(serverData[i][0].substring(4, 6)).append("/").append(serverData[i][0].substring(6, 8)).append(" ").append(serverData[i][0].substring(8, 10)).append(":").append(serverData[i][0].substring(10, 12));
                                }

                                // Column 0 is overwritten in place, so the saved rows and the
                                // pairs both carry the formatted time.
                                serverData[i][0] = dateBuilder.toString();
                                ParcelStringArray array = new ParcelStringArray();
                                array.setArray(serverData[i]);
                                newsArrays.add(array);
                                BasicNameValuePair nameValuePair = new BasicNameValuePair(dateBuilder.toString(), serverData[i][4]);
                                newsPairs.add(nameValuePair);
                            }

                            // The new list is applied through updateHandler, not inside this
                            // callback.
                            updateHandler.sendEmptyMessage(0);
                        }
                        else
                        {
                            ToastUtil.showMessage(activity, response.message);
                        }
                    }

                    @Override
                    public void onTimeout()
                    {
                        // A timeout shows the configured timeout text and dismisses progress, and
                        // the current list is kept.
                        hideEmptyState = true;
                        ToastUtil.showMessage(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        host.dismissProgress();
                    }
                });

            // A negative return from send is shown as its resource text, and progress is
            // dismissed.
            if(ret < 0)
            {
                ToastUtil.showMessage(this.activity, getResourceText(ret));
                this.host.dismissProgress();
            }
        }
        else if(((!marketID.equals("01")) && (!marketID.equals("02"))
                || (stockType.equals("ZZ"))) && (!marketID.equals("06")))
        {
            // Reached unless the market is "06", or the market is "01" or "02" and the type is not
            // "ZZ"; nothing is requested here. For example market "01" with type "ZZ" lands here,
            // while market "06" with type "ZZ" goes on to the request below.
            this.host.dismissProgress();
        }
        else
        {
            // This path builds the plain news request for the stock code and does not make the
            // progress layout visible first.
            this.hideEmptyState = true;
            String request = RequestBuilder.getInstance().buildNewsRequest("STK", stockCode);
            ret = PublishTelegram.getInstance().send("S", request, new TelegramCallback()
                {
                    @Override
                    public void onResponse(TelegramResponse response)
                    {
                        host.dismissProgress();
                        hideEmptyState = true;

                        if((response.resultCode == 0) && (response.errorCode == 0))
                        {
                            rawData = response.content;
                            String[][] serverData = ParserTelegram.parseNews(response.content);
                            newsArrays.clear();
                            StringBuilder dateBuilder = new StringBuilder();
                            newsPairs = new ArrayList(serverData.length);

                            for(int i = 0; i < serverData.length; i++)
                            {
                                dateBuilder.delete(0, dateBuilder.length());

                                // In this path buildNumber 3 keeps only the date and a trailing
                                // space, reading characters 0-7; other builds also append the hour
                                // and minute.
                                if(GlobalConfig.buildNumber == 3)
                                {
                                    dateBuilder.append(" ").append(serverData[i][0].substring(0, 4)).append("/").append(serverData[i][0].substring(4, 6)).append("/").append(serverData[i][0].substring(6, 8)).append(" ");
                                }
                                else
                                {
                                    dateBuilder.append(serverData[i][0].substring(0, 4)).append("/").append(serverData[i][0].substring(4, 6)).append("/").append(serverData[i][0].substring(6, 8)).append(" ").append(serverData[i][0].substring(8, 10)).append(":").append(serverData[i][0].substring(10, 12));
                                }

                                serverData[i][0] = dateBuilder.toString();
                                ParcelStringArray array = new ParcelStringArray();
                                array.setArray(serverData[i]);
                                newsArrays.add(array);
                                BasicNameValuePair nameValuePair = new BasicNameValuePair(dateBuilder.toString(), serverData[i][4]);
                                newsPairs.add(nameValuePair);
                            }

                            // Like the grouped path, the list is applied through message 0 on
                            // updateHandler.
                            updateHandler.sendEmptyMessage(0);
                        }
                        else
                        {
                            ToastUtil.showMessage(activity, response.message);
                        }
                    }

                    @Override
                    public void onTimeout()
                    {
                        hideEmptyState = true;
                        ToastUtil.showMessage(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        host.dismissProgress();
                    }
                });

            // A negative return from send is shown as its resource text here as well.
            if(ret < 0)
            {
                ToastUtil.showMessage(this.activity, getResourceText(ret));
                this.host.dismissProgress();
            }
        }
    }

    @Override
    protected void onQuoteUpdate(TelegramEvent telegram)
    {
        // For status 0, a key equal to the stock's key built with true triggers refresh, and a key
        // equal to the key built with false re-subscribes the stock unless composite is set. Any
        // other status posts message 2 to the inherited handler.
        if(telegram.status == 0)
        {
            PublishTelegram tel = PublishTelegram.getInstance();

            if((telegram.key.equals(tel.getTelegramKey(this.stockItem.code, true))))
            {
                refresh();
            }
            else if(telegram.key.equals(tel.getTelegramKey(this.stockItem.code, false)) && (!this.composite))
            {
                tel.subscribe(tel.getTelegramKey(this.stockItem.code, false),
                                this.stockItem.code);
            }
        }
        else
        {
            Message message = new Message();
            message.what = 2;
            this.handler.sendMessage(message);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saves under "stkItem" and "NewData", the keys onActivityCreated reads back on
        // recreation.
        outState.putParcelable("stkItem", this.stockItem);
        outState.putParcelableArrayList("NewData", this.newsArrays);
    }
}
