/*
 * Shows one market's news as a paged list, ten rows per page, and opens a detail view when a row
 * is tapped. onCreate takes the market id and title from saved state or from config. Each onResume
 * sends a news request; a successful reply is parsed, its timestamps are rewritten for display,
 * and message 0 is posted to loadHandler, which sets the page count and feeds the adapter. A
 * tapped row's absolute index, the title, the market id and the raw reply bytes are bundled and
 * handed to the parent fragment's onActivityResult. hideEmptyState is cleared while a request is
 * in flight and set again on success, error or timeout.
 */
package com.drateto.function;

import android.app.Activity;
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
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NewsListFragment5 extends NewsPageFragment {

	/**
	 * Holds the FunctionID value. onResume splits it on "_" and reads index 2, so it must contain
	 * at least two underscores.
	 */
	private String marketType;
	/**
	 * Parts of marketType; for "A_B_C" the request uses "C".
	 */
	private String[] marketParts;
	private String titleName;
	private View contentView;

	/**
	 * Parsed news rows. Column 0 is the raw time string, overwritten with its display form. Column
	 * 4 becomes the value of each list pair.
	 */
	private String[][] newsItems;
	private List<NameValuePair> newsList;

	/**
	 * Total pages and the row count of the last page; both are set in loadHandler from the size of
	 * newsList.
	 */
	private int pageCount = 1;
	private int lastPageSize = 0;
	/**
	 * Unparsed reply bytes, kept so a row click can pass the whole list to the detail view.
	 */
	private byte[] rawData;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActionBar().hide();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		textProperties = PropertyLoader.getMessageProperties(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Saved state wins over config so the same market and title survive recreation.
		if (savedInstanceState != null) {
			marketType = savedInstanceState.getString("marketType");
			titleName = savedInstanceState.getString("titleName");
		} 
		else {
			marketType = this.config.getString("FunctionID");
			titleName = this.config.getString("FunctionName");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		getActionBar().hide();
		
		contentView = super.onCreateView(inflater, container, savedInstanceState);
		
		setTitle(titleName);

		return contentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView(); 
		// Drops a pending load message so the list refresh does not run after the view is gone.
		loadHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume() {
		this.getListView().setOnItemClickListener(this.itemClickListener); 
		super.onResume();
		marketParts = marketType.split("_");

		// Cleared before sending; the success, error and timeout paths each set it back to true.
		this.hideEmptyState = false;
		// The market argument is the third underscore-separated part of marketType.
		String request=RequestBuilder.getInstance().buildNews(GlobalConfig.account, "NEWS", marketParts[2],"","100");
		int result=PublishTelegram.getInstance().send("S",request,new TelegramCallback() {
			
			@Override
			public void onResponse(TelegramResponse mRes) {
				
				// Both errorCode and resultCode must be 0 for the reply to be parsed.
				if(mRes.errorCode==0&&mRes.resultCode==0){
					rawData = mRes.content;
					newsItems = ParserTelegram.parseNewsList(mRes.content);
					//將時間字串的部分提出來,格式改成易讀狀態
					StringBuffer tempTime=new StringBuffer();
					newsList = new ArrayList<NameValuePair>(newsItems.length);
					for(int i=0; i<newsItems.length; i++)
					{
						// One buffer is reused for every row, so it is emptied first.
						tempTime.delete(0, tempTime.length());
						// The raw time needs at least 12 characters, read as yyyyMMddHHmm. Build 3
						// gives " yyyy/MM/dd HH:mm" with a leading space; other builds give "MM/dd
						// HH:mm".
						if(GlobalConfig.buildNumber == 3) {
							tempTime.append(" ");
							tempTime.append(newsItems[i][0].substring(0, 4));
							tempTime.append("/");
							tempTime.append(newsItems[i][0].substring(4, 6));
							tempTime.append("/");
							tempTime.append(newsItems[i][0].substring(6, 8));
							tempTime.append(" ");
							tempTime.append(newsItems[i][0].substring(8, 10));
							tempTime.append(":");
							tempTime.append(newsItems[i][0].substring(10, 12));
						}
						else {
							tempTime.append(newsItems[i][0].substring(4, 6));
							tempTime.append("/");
							tempTime.append(newsItems[i][0].substring(6, 8));
							tempTime.append(" ");
							tempTime.append(newsItems[i][0].substring(8, 10));
							tempTime.append(":");
							tempTime.append(newsItems[i][0].substring(10, 12));
						}
						// The display string replaces column 0 and is also the key of the pair,
						// with column 4 as its value.
						newsItems[i][0]=tempTime.toString();
						BasicNameValuePair param = new BasicNameValuePair(
								tempTime.toString(), newsItems[i][4]);
						newsList.add(param);
					}
					// Paging and adapter updates are not done here but through message 0 on
					// loadHandler.
					loadHandler.sendEmptyMessage(0);
				}
				else {
					hideEmptyState = true;
					ToastUtil.show(activity, mRes.message);
					host.dismissProgress();
				}
			}
			
			@Override
			public void onTimeout() {
				hideEmptyState = true;
				ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
				host.dismissProgress();
			}
		});
		// A negative send result means no request went out and no callback will come. The toast
		// text comes from getResourceText for that code.
		if(result<0)
		{
			ToastUtil.show(activity, getResourceText(result));
			host.dismissProgress();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
		outState.putString("marketType", marketType);
		outState.putString("titleName", titleName);
	}

	private Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				hideEmptyState = true;
				// Ten rows per page. For 23 items, 23/10 = 2 and 23%10 = 3, giving 3 pages with 3
				// rows on the last. For 20 items there are 2 pages with 10 rows on the last. For 0
				// items there are 0 pages and lastPageSize 10.
				pageCount = newsList.size() / 10;
				lastPageSize = newsList.size() % 10;
				if(lastPageSize != 0)
					pageCount+=1;
				else if(lastPageSize == 0)
				{
					lastPageSize = 10;
				}
				setTotalPages(pageCount);
				setItemCount(lastPageSize);
				getNewsAdapter().setData(newsList);
				getNewsAdapter().notifyDataSetInvalidated();
				refreshList();
				host.dismissProgress();
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			AppState.newsDetailMode = true;
			AppState.newsDetailRestore = false;

			// Turns a page-relative position into an index in the full list, treating currentPage
			// as 1-based. Page 2, position 4 gives 14.
			int indexTime = (currentPage-1)*10 + position;

			Intent intent = new Intent();
			Bundle eventChange = new Bundle();
			eventChange.putString("EventType", "TVNewsDetail");
			eventChange.putBoolean("isToNewsDetail", true);
			eventChange.putString("TitleName", titleName);
			eventChange.putString("NewsMarket", marketType);
			eventChange.putInt("newsIndex", indexTime);
			eventChange.putByteArray("rawData", rawData);
			intent.putExtra("EventChange", eventChange);
			
			// The detail request goes to the parent fragment with request code 0 and result code
			// 1, so this fragment must be nested.
			getParentFragment().onActivityResult(0, 1, intent);
		}
	};
}
