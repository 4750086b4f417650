/*
 * Loads a news list from server "S" and shows it in the recycler view inherited from
 * NewsListFragment3. requestNews uses the third underscore-separated part of marketType to choose
 * a path. "CUSTOM" reads the saved custom-list groups, asks for stock info on those codes, keeps
 * codes of market types 01, 02 and 06 that are not of type ZZ, then asks for their news. Any other
 * value asks for the news list directly. The telegram callbacks pass their results to handler2,
 * which fills the adapter or sends the follow-up request. A tapped row opens the detail page, and
 * the news id it returns sets pendingScrollPosition. Requests go out on resume when "S" is
 * connected and again on each status-0 update from "S".
 */
package com.drateto.function;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;

import com.drateto.function.util.CustomListDb;
import com.drateto.telegram.parser.ParseResult;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoRecyclerView;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NewsListFragment4 extends NewsListFragment3 {
    /**
     * Comes from FunctionID or from saved state. requestNews reads index 2 of its "_" split, so it
     * must contain at least three parts.
     */
    private String marketType;
    private String titleName;
    private View rootView4;
    /**
     * Last raw news-list reply, kept whole so it can be passed to the detail page and parsed again
     * in onActivityResult.
     */
    private byte[] rawData;
    /** The id of the news the detail page showed last (its result). */
    private String selectedNewsId;
    /**
     * Parsed rows. Column 0 is rewritten to the display time, column 1 is matched as the news id,
     * and column 4 is the text shown.
     */
    private String[][] newsRows;
    private View actionBarView = null;
    /**
     * Set by requestNews. stockCallback collects codes only while this is non-null.
     */
    private String[] functionParts;
    private List<NameValuePair> displayItems;

    private TelegramCallback newsCallback = new TelegramCallback() {
        @Override
        public void onResponse(TelegramResponse response) {
            // A reply counts as success only when both status and errorCode are 0. Otherwise the
            // load is marked finished, the server message is shown and the progress dialog is
            // closed.
            if (response.status == 0 && response.errorCode == 0) {
                rawData = response.data;
                newsRows = ParserTelegram.parseNewsList(response.data);
                StringBuffer sb = new StringBuffer();
                displayItems =  new ArrayList<>(newsRows.length);
                for(int i = 0; i < newsRows.length; i++)
                {
                    sb.delete(0, sb.length());
                    // Column 0 is read as at least 12 digits. With "123456789012", build 3 shows "
                    // 1234/56/78 90:12" and other builds show "56/78 90:12". A shorter value makes
                    // substring throw.
                    if(GlobalConfig.buildNumber == 3)
                    {
                        sb.append(" ").append(newsRows[i][0].substring(0, 4)).append("/").append(newsRows[i][0].substring(4, 6)).append("/").append(newsRows[i][0].substring(6, 8))
                                .append(" ").append(newsRows[i][0].substring(8, 10)).append(":").append(newsRows[i][0].substring(10, 12));
                    }
                    else
                    {
                        sb.append(newsRows[i][0].substring(4, 6)).append("/").append(newsRows[i][0].substring(6, 8))
                                .append(" ").append(newsRows[i][0].substring(8, 10)).append(":").append(newsRows[i][0].substring(10, 12));
                    }
                    // After this line, column 0 no longer holds the raw time. rawData still keeps
                    // the reply as it arrived.
                    newsRows[i][0] = sb.toString();

                    NameValuePair item = new BasicNameValuePair(sb.toString(), newsRows[i][4]);
                    displayItems.add(item);
                }
                // The adapter is not touched here. Message 0 makes handler2 do the update.
                handler2.sendEmptyMessage(0);
            } else {
                newsLoaded = true;
                ToastUtil.showMessage(activity, response.message);
                host.dismissProgressDialog();
            }
        }

        @Override
        public void onTimeout() {
            newsLoaded = true;
            ToastUtil.showMessage(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            host.dismissProgressDialog();
        }
    };

    private Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 shows the loaded list. Message 1 carries the comma-joined code string from
            // stockCallback and starts the stock news request.
            switch (msg.what) {
                case 0: {
                    newsLoaded = true;
                    getAdapter().setItems(displayItems);
                    getAdapter().notifyDataSetChanged();
                    refreshList();
                    host.dismissProgressDialog();
                    // The scroll runs after the items are set, so the saved row exists in the
                    // adapter.
                    scrollToSavedPosition();
                }
                return;
                case 1: {
                    String stkSet = msg.obj.toString();
                    requestStockNews(stkSet);
                    return;
                }
            }
        }
    };

    private DratetoRecyclerView.OnItemClickListener itemClickListener = new DratetoRecyclerView.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Bundle outBundle = new Bundle();
            Bundle inBundle = new Bundle();
            inBundle.putString("TitleName", titleName);
            inBundle.putString("functionID", marketType);
            // With ads enabled, one position is taken off for each full six before the tapped row.
            // Position 13 becomes 13 - 2 = 11, and position 5 stays 5.
            if(adEnabled)
                inBundle.putInt("newsIndex", position- (position/6));
            else
                inBundle.putInt("newsIndex", position);
            // The detail page gets the raw reply and an index, not the parsed rows.
            inBundle.putByteArray("rawData", rawData);

            outBundle.putString("FunctionEvent", "FinanceNewsDetail");
            outBundle.putString("FunctionType", "EventManager");
            outBundle.putBundle("Config", inBundle);
            host.startFunctionForResult(outBundle, 100, NewsListFragment4.this);
        }
    };

    private void scrollToSavedPosition() {
        // A negative listPosition means no position was saved. Otherwise that row is scrolled to
        // the top with no offset, which assumes a LinearLayoutManager.
        if (listPosition >= 0) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) getRecyclerView().getLayoutManager();
            layoutManager.scrollToPositionWithOffset(listPosition, 0);
        }
    }

    TelegramCallback stockCallback = new TelegramCallback() {
        @Override
        public void onResponse(TelegramResponse response) {
            if (response.status == 0 && response.errorCode == 0) {
                // The reply bytes are turned into a string before being parsed as a QUERY stock
                // list.
                ParseResult result = ParserTelegram.parseStockList(ParserTelegram.ParserType.QUERY, PropertyLoader.bytesToString(response.data));
                // When the list is empty, no message is sent and no news request follows.
                if(result.count > 0){

                    StringBuilder sb = new StringBuilder();

                    for(STKItem item : result.items)
                    {
                        // Each kept code is followed by a comma, so codes A and B give "A,B,".
                        if(item.marketType != null && (item.marketType.equals("01") || item.marketType.equals("02") || item.marketType.equals("06")))
                        {
                            if(functionParts != null) {
                                if(!item.type.equals("ZZ")) {
                                    sb.append(item.code);
                                    sb.append(",");
                                }
                            }
                        }
                    }

                    // The news request is passed to handler2 as message 1 instead of being sent
                    // from inside this callback.
                    Message msg = handler2.obtainMessage();
                    msg.obj = sb.toString();
                    msg.what = 1;
                    handler2.sendMessage(msg);
                }
            } else {
                newsLoaded = true;
                ToastUtil.showMessage(activity, response.message);
                host.dismissProgressDialog();
            }
        }

        @Override
        public void onTimeout() {
            newsLoaded = true;
            ToastUtil.showMessage(activity, PropertyLoader.getMessageProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            host.dismissProgressDialog();
        }
    };

    private void requestStockNews(String stkSet) {
        // Asks for stock news on the comma-separated codes. The reply goes through newsCallback,
        // just like the plain news list.
        String telegram = RequestBuilder.getInstance().buildStockNewsQuery("STK", stkSet);
        int errorCode = PublishTelegram.getInstance().send("S", telegram, newsCallback);
        // A negative result from send means the telegram was not sent. getResourceText turns that
        // code into the message shown.
        if (errorCode < 0) {
            ToastUtil.showMessage(activity, getResourceText(errorCode));
            host.dismissProgressDialog();
        }
    }

    private CustomListDb.Callback customListCallback = new CustomListDb.Callback() {
        @Override
        public void onResult(Bundle bundle, int count) {
            // The bundle holds one code array per group name. tempList keeps the codes unique in
            // first-seen order, so groups [A,B] and [B,C] give A, B, C.
            ArrayList<String> stockGroupNames = CustomListDb.getGroupNames(activity, EnumSet.CustomListType.ALL);
            ArrayList<String> tempList = new ArrayList<>();
            StringBuilder stkSet = new StringBuilder();

            for (int i = 0; i < stockGroupNames.size(); i++) {
                String[] item = bundle.getStringArray(stockGroupNames.get(i));
                if (item != null && item.length > 0) {
                    for (String itemName : item) {
                        if (!tempList.contains(itemName)) {
                            tempList.add(itemName);

                            stkSet.append(itemName);
                            stkSet.append(",");
                        }
                    }
                }
            }

            // Asks for stock info on the unique codes. stockCallback then filters them by market
            // type and type.
            String telegram = RequestBuilder.getInstance().buildStockInfoQuery(tempList.toArray(new String[tempList.size()]), "012");

            int errorCode = PublishTelegram.getInstance().send("S", telegram, stockCallback);
            if (errorCode < 0) {
                ToastUtil.showMessage(activity, getResourceText(errorCode));
                host.dismissProgressDialog();
            }
        }
    };

    private void loadCustomList() {
        CustomListDb.load(activity, 0, customListCallback);
    }

    private void requestNews() {
        functionParts = marketType.split("_");

        // The "CUSTOM" path sends no news request here. The news request follows later, through
        // customListCallback, stockCallback and handler2.
        if(functionParts[2].equals("CUSTOM"))
        {
            loadCustomList();
        }
        else {
            String telegram = "";
            // When retryCount equals 100002, the category goes in the fourth argument and the
            // third is empty. Otherwise it is the other way round. Both paths pass "100".
            if(GlobalConfig.retryCount == 100002)
            {
                telegram = RequestBuilder.getInstance().buildNewsListQuery(
                        GlobalConfig.account, "NEWS", "", functionParts[2], "100");
            }
            else {
                telegram = RequestBuilder.getInstance().buildNewsListQuery(
                        GlobalConfig.account, "NEWS", functionParts[2], "", "100");
            }

            int errorCode = PublishTelegram.getInstance().send("S", telegram, newsCallback);
            if (errorCode < 0) {
                ToastUtil.showMessage(activity, getResourceText(errorCode));
                host.dismissProgressDialog();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on RESULT_NEWS_SELECTED and only after a list has loaded. In that case data is
        // expected to be non-null.
        if(resultCode == NewsListFragment3.RESULT_NEWS_SELECTED && rawData != null)
        {
            String newsId = data.getStringExtra("NEWS_ID");
            selectedNewsId = newsId;

            // rawData is parsed again because newsRows column 0 has already been rewritten. The
            // first row whose column 1 matches becomes pendingScrollPosition, and with no match it
            // stays as it was.
            String[][] tmp = ParserTelegram.parseNewsList(rawData);
            for(int i = 0, length = tmp.length; i < length; i++)
            {
                if(tmp[i][1].equals(newsId))
                {
                    pendingScrollPosition = i;
                    return;
                }
            }
        }
    }

    @Override
    public void restoreScrollState(Bundle savedInstanceState) {
        super.restoreScrollState(savedInstanceState);
        // textProperties is loaded here, before onCreateView reads it.
        textProperties = PropertyLoader.getMessageProperties(activity);
        // Saved state takes priority over the function config when restoring marketType and
        // titleName.
        if (savedInstanceState != null) {
            marketType = savedInstanceState.getString("marketType");
            titleName = savedInstanceState.getString("titleName");
        } else {
            marketType = config.getString("FunctionID");
            titleName = config.getString("FunctionName");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Ads are on only when this property is "Y" in any letter case. The default is "N".
        adEnabled = PropertyLoader.getConfigProperties(activity).getProperty("GOOGLE_AD_FINANCE_NEWS_LIST", "N").equalsIgnoreCase("Y");
        pendingListener = true;
        rootView4 = super.onCreateView(inflater, container, savedInstanceState);
        host.showActionBar(true);

        // Build 3 uses an image-button bar with a font-size button. Other builds use a bar with a
        // text back button and two zoom buttons.
        if(GlobalConfig.buildNumber == 3)
        {
            actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2_image_button, container, false);
            TextView middleTxt = (TextView) actionBarView.findViewById(IdRes.text);
            middleTxt.setTextColor(Color.WHITE);
            middleTxt.setText(titleName);

            Button leftButton = (Button) actionBarView.findViewById(IdRes.left);
            leftButton.setBackgroundResource(DrawableRes.btn_back_2);

            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back pops this fragment off the back stack.
                    getFragmentManager().popBackStack();
                }
            });

            fontButton = (ImageButton) actionBarView.findViewById(IdRes.right);
            // A color of 0 makes the font button's background transparent.
            fontButton.setBackgroundColor(0);
            ViewGroup.LayoutParams fontLayout = fontButton.getLayoutParams();
            fontLayout.height = activity.getResources().getDimensionPixelSize(DimenRes.actionbar_button_height);
            fontButton.setLayoutParams(fontLayout);
            fontButton.setImageDrawable(getResources().getDrawable(DrawableRes.tbar_fsize_n));
            fontButton.setOnClickListener(textStageListener);
        }
        else
        {
            actionBarView = inflater.inflate(LayoutIds.actionbar_style_zoom, container, false);
            DratetoActionBarButton backView = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_left);
            backView.setText(textProperties.getProperty("BACK", ""));
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });
            // 標題
            DratetoTextView titleView = (DratetoTextView) actionBarView.findViewById(IdRes.actionbar_title);
            titleView.setTextSize(ViewUtil.dpToPx(activity, 20));
            titleView.setGravity(Gravity.CENTER);
            titleView.setText(titleName);

            DratetoActionBarButton ZoomUpButton = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_zoom_right);
            DratetoActionBarButton ZoomDownButton = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_zoom_left);
            ZoomDownButton.setText(activity.getResources().getString(StringIds.BtnZoomDown));
            ZoomUpButton.setText(activity.getResources().getString(StringIds.BtnZoomUp));
            // The button found as actionbar_zoom_left becomes zoomOutButton, and the one found as
            // actionbar_zoom_right becomes zoomInButton.
            zoomOutButton = ZoomDownButton;
            zoomInButton = ZoomUpButton;
            zoomInButton.setContentDescription("ZoomUp");
            zoomOutButton.setContentDescription("ZoomDown");
            zoomOutButton.setOnClickListener(zoomOutListener);
            zoomInButton.setOnClickListener(zoomInListener);
        }
        // Only the custom view is shown in the action bar, with no title or home icon.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(actionBarView);

        host.updateActionBar();

        // The zoom buttons are disabled at the limits: zoom in at zoomMax, zoom out at zoomMin.
        // Build 3's bar has the font button instead and no zoom buttons.
        if (zoomInButton != null) {
        if(getFontSize() == zoomMax){
            zoomInButton.setEnabled(false);
        }else{
            zoomInButton.setEnabled(true);
        }
        if(getFontSize() == zoomMin){
            zoomOutButton.setEnabled(false);
        }else{
            zoomOutButton.setEnabled(true);
        }
        }

        return rootView4;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending handler2 messages so that no list update or stock news request runs after
        // the view is gone.
        handler2.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        // The click listener is set before super.onResume runs.
        getRecyclerView().setOnItemClickListener(itemClickListener);
        super.onResume();
        // Asks only while "S" is connected. Otherwise onQuoteUpdate sends the request once "S"
        // reports status 0.
        if (PushManager.getInstance().isConnected("S")) {
            requestNews();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored by restoreScrollState, where it takes priority over the function config.
        outState.putString("marketType", marketType);
        outState.putString("titleName", titleName);
    }

    @Override
    protected void onQuoteUpdate(TelegramEvent e) {
        super.onQuoteUpdate(e);
        // Each status-0 event from server "S" reloads the list from the start.
        if (e.status == 0 && e.serverName.equals("S")) {
            requestNews();
        }
    }
}
