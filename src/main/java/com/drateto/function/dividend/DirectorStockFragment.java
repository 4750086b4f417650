/*
 * Shows the director holdings of one stock: a summary of four totals, plus a list with three
 * numeric columns for each person. onDataLoaded and the popup or button handlers fetch
 * NativeSpNewPHold data. They use the telegram path in simulated mode and the server path
 * otherwise. Either callback parses the reply into the shared holdingData field and posts message
 * 0 to uiHandler. uiHandler then toggles between content and the no-data text, fills the summary
 * labels and hands the data to HoldingListAdapter. selectedSubject picks both the header texts
 * from the config list and which set of item fields the list shows, and it is saved to
 * preferences.
 */
package com.drateto.function.dividend;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeSpNewPHold;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoButton;

public class DirectorStockFragment extends NativePage {
	/**
	 * Besides logging, TAG is the prefix of the preference key that stores selectedSubject, so
	 * changing this value makes earlier saved choices unreachable.
	 */
	private static String TAG = ProfitLossFragment.class.getSimpleName();
	// 測試用
	private static boolean DEBUG = false;
	private View rootView;
	private TextView q1Text, q2Text, q3Text,item1Text, item2Text, item3Text, item4Text, subjectLabel, subjectSpinner;
  private LinearLayout quarterLayout, contentLayout;
	private ListView listView;
	private HoldingListAdapter holdingAdapter;
	// status
	private NativeSpNewPHold holdingData;
	/**
	 * selectedSubject indexes quarterOptions and chooses the field set that HoldingListAdapter
	 * renders; the two defaults are only handed to getIntPrefLimited when it is restored.
	 */
	private int defaultSubject = 0, defaultPercentMode = 1,selectedSubject;
	/**
	 * Each quarterOptions entry is a comma list read at indexes 0 to 2 (a fourth field widens the
	 * popup row), so every entry needs at least three fields; profitLossItems are plain labels.
	 */
	private String[] quarterOptions,profitLossItems;
	/**
	 * Only changes the spinner label; the holdings list does not read it.
	 */
	private int selectedProfitLoss = 0;
	/**
	 * Set by the two buttons; uiHandler reads it only to restore the q3 header arrow when it is
	 * false.
	 */
	private boolean showIncome = true;
	// status
	private String stockId;
	// button
	private DratetoButton incomeButton, yearButton;
	private ListPopupWindow subjectPopup,spinnerPopup;
	private Drawable q3ArrowUp, q3ArrowDown, spinnerArrowUp, spinnerArrowDown;

	/**
	 * Simulated-mode fetch: the reply goes to shareCallback, which closes the progress dialog;
	 * when send returns a negative code no reply is handled, so the dialog is closed here along
	 * with a toast.
	 */
	private void requestHoldingsByTelegram() {
		String request = RequestBuilder.getInstance().buildQuery("SpNewPHold", this.stockId);
		int result = PublishTelegram.getInstance().send(request, this.shareCallback);
		if (result < 0) {
			ToastUtil.show(this.activity, getResourceText(result));
			this.host.dismissProgressDialog();
		}
	}

	/**
	 * Server fetch on channel "S" with replies in holdingCallback; a negative send result only
	 * shows a toast, without touching the progress dialog.
	 */
	private void requestHoldingsByServer(){
		String request = RequestBuilder.getInstance().buildServerQuery("SpNewPHold", this.stockId);
		int result = PublishTelegram.getInstance().sendToServer("S", request, this.holdingCallback);
		if (result < 0) {
			ToastUtil.show(this.activity, getResourceText(result));
		}
	}

	/**
	 * A null code becomes "" so request building never sees null; holdingData is cleared so the
	 * year button's cache check cannot reuse the previous stock's data, yet no new request is
	 * issued here.
	 */
	@Override
	public void onItemSelected2(STKItem item) {
		super.onItemSelected2(item);
		if (DEBUG)
			Log.d(TAG, "setSTKItem");
		if (item.code != null)
			this.stockId = item.code;
		else
			this.stockId = "";
		this.holdingData = null;
	}

  @Override
  public void restoreState(Bundle bundle) {
	    super.restoreState(bundle);
	    // With no bundle the id comes from getArguments() with "" as default. Bundle.getString returns null
	    // when the key is absent.
	    if (bundle == null)
	      this.stockId = getArguments().getString("stkID", "");
  	  else
  		  this.stockId = bundle.getString("stkID");
	  // Read after stockId so each restore also reloads the last subject chosen in
	  // SubjectPopupAdapter, which saves it under the same key.
	  this.selectedSubject = getIntPrefLimited(TAG + "change_subject_percent", this.defaultSubject, this.defaultPercentMode);
	}

	/**
	 * Builds every view and both popups; the listeners only read fields at click time, so fields
	 * assigned further down (arrows, subjectPopup) are ready before any click can happen.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.textProperties = PropertyLoader.loadTextProperties(this.activity);
		this.configProperties = PropertyLoader.loadConfigProperties(this.activity);
		int width = (int) ViewUtil.getScreenWidth(this.activity) / 5;
		this.quarterOptions = this.configProperties.getProperty("STOCK_DIRECTOR_GET_STOCK", "").split(";");

		this.rootView = inflater.inflate(LayoutIds.native_directors_get_stock, container, false);
		// Colors throughout are packed ARGB ints written as signed decimals.
		this.rootView.setBackgroundColor(-15657962);
    	// Three equal widths from the screen less 30dp and 10px; for example a 1080px screen at
    	// density 3 gives (1080 - 90 - 10) / 3 = 326px.
    	int buttonWidth = (int) (ViewUtil.getScreenWidth(this.activity) - ViewUtil.dpToPx(this.activity, 30) - 10.0F)/3;
		LinearLayout tab_layout = (LinearLayout) this.rootView.findViewById(IdRes.tab_layout);
		tab_layout.setVisibility(View.GONE);
		tab_layout.getLayoutParams().height = ((int) ViewUtil.dpToPx(this.activity, 30));
		//下拉式選單
		this.subjectSpinner = ((TextView) this.rootView.findViewById(IdRes.spinner_item_text));
		this.subjectSpinner.setBackgroundColor(-13880779);
	    this.subjectSpinner.setTextColor(-1973791);
	    this.subjectSpinner.getLayoutParams().width = (int) (buttonWidth);
	    this.subjectSpinner.setOnClickListener(new View.OnClickListener()
	    {
	    	@Override
	    	public void onClick(View v)
	    	{
	    		spinnerPopup.show();
          		subjectSpinner.setCompoundDrawables(null, null, spinnerArrowUp, null);
	    		subjectSpinner.setTextColor(-15954993);
	    	}
	    });
	    //下拉式選單
		this.spinnerArrowDown = this.getResources().getDrawable(DrawableRes.stockinfo_btn_open);
		// setCompoundDrawables draws nothing without bounds, so each arrow is sized here to 15dp
		// by 12dp.
		this.spinnerArrowDown.setBounds(0, 0, (int) ViewUtil.dpToPx(this.activity, 15), (int) ViewUtil.dpToPx(this.activity, 12));
		this.spinnerArrowUp = this.getResources().getDrawable(DrawableRes.stockinfo_btn_close);
		this.spinnerArrowUp.setBounds(0, 0, (int) ViewUtil.dpToPx(this.activity, 15), (int) ViewUtil.dpToPx(this.activity, 12));
		//下拉式選單list
		this.spinnerPopup = new ListPopupWindow(this.activity);
		this.spinnerPopup.setWidth((int) ViewUtil.getScreenWidth(this.activity) * 1 / 2);
		this.spinnerPopup.setModal(true);
		this.spinnerPopup.setAnchorView(this.subjectSpinner);
		this.spinnerPopup.setHorizontalOffset((int) ViewUtil.dpToPx(this.activity, 12));
		// If the property is missing, split gives [""], so index 0 at the next line still exists
		// and the spinner shows empty text.
		this.profitLossItems = this.configProperties.getProperty("STOCK_PROFIT_LOSS_ITEM", "").split(",");
		this.subjectSpinner.setText(this.profitLossItems[this.selectedProfitLoss]);
		this.subjectSpinner.setCompoundDrawables(null, null, this.spinnerArrowDown, null);
	    this.spinnerPopup.setAdapter(new ProfitLossPopupAdapter(this.profitLossItems, true));
	    this.spinnerPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
	    {
	    	@Override
	    	public void onDismiss()
	    	{
	    		subjectSpinner.setCompoundDrawables(null, null, spinnerArrowDown, null);
	    		subjectSpinner.setTextColor(-1973791);
	    	}
	    });


        this.quarterLayout = ((LinearLayout) this.rootView.findViewById(IdRes.quarter_item));

		// The two buttons act as tabs: each click styles itself pressed and the other plain, then
		// resets the subject to the first quarter option.
		incomeButton = ((DratetoButton) this.rootView.findViewById(IdRes.the_income));
		yearButton = ((DratetoButton) this.rootView.findViewById(IdRes.the_year));

		this.incomeButton.setText("買超券商");
		this.incomeButton.getLayoutParams().width = (int) (buttonWidth);
		this.incomeButton.setTextColor(-1973791);
		this.incomeButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
	    this.incomeButton.setOnClickListener(new View.OnClickListener()
	    {
	    	@Override
	    	public void onClick(View v)
	    	{
	    		incomeButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
	    		incomeButton.setTextColor(-1973791);
	    		yearButton.setTextColor(-6050126);
				yearButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);

	    		// The reset to 0 is not written to preferences, unlike a choice made in the
	    		// subject popup.
	    		selectedSubject = 0;
	    		showIncome = true;
	    		String[] firstQuarters = quarterOptions[0].split(",");
	    		q1Text.setText(firstQuarters[0]);
	    		q2Text.setText(firstQuarters[1]);
	    		q3Text.setText(firstQuarters[2]);

      			Message msg = uiHandler.obtainMessage();

                // With selectedSubject just reset to 0, the cached holdingData is re-posted to
                // uiHandler as is; when it is null the handler takes its null-object branch and
                // only shows the content layout.
                if(selectedSubject == 0){
                    msg.obj = holdingData;
                    msg.what = 0;
                    uiHandler.sendMessage(msg);
                }
                else{
	                if (GlobalConfig.isSimulatedMode())
			    		requestHoldingsByTelegram();
			    	else
			    		requestHoldingsByServer();
                }

                // A fresh adapter is needed because SubjectPopupAdapter copies selectedSubject
                // into its highlighted index only when constructed.
                subjectPopup.setAdapter(new SubjectPopupAdapter(quarterOptions, false));
	    	}
	    });

		this.yearButton.setText("賣超券商");
		this.yearButton.setTextColor(-6050126);
		this.yearButton.getLayoutParams().width = (int) (buttonWidth);
		this.yearButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
	    this.yearButton.setOnClickListener(new View.OnClickListener()
	    {
	    	@Override
	    	public void onClick(View v)
	    	{
        		yearButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
				yearButton.setTextColor(-1973791);
				incomeButton.setTextColor(-6050126);
				incomeButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);

        		selectedSubject = 0;
				showIncome = false;
				String[] firstQuarters = quarterOptions[0].split(",");
				q1Text.setText(firstQuarters[0]);
				q2Text.setText(firstQuarters[1]);
				q3Text.setText(firstQuarters[2]);

				Message msg = uiHandler.obtainMessage();

                if(selectedSubject == 0){
                	// Unlike the income button, a missing cache here triggers a fetch, so data
                	// cleared by onItemSelected2 or a failed server reply gets reloaded.
                	if (holdingData != null) {
                		msg.obj = holdingData;
                		msg.what = 0;
                		uiHandler.sendMessage(msg);
                	}
                	else {
                		if (GlobalConfig.isSimulatedMode())
							requestHoldingsByTelegram();
			    		else
			    			requestHoldingsByServer();
                	}
                }
                else{
	                if (GlobalConfig.isSimulatedMode())
			    		requestHoldingsByTelegram();
			    	else
			    		requestHoldingsByServer();
                }

				subjectPopup.setAdapter(new SubjectPopupAdapter(quarterOptions, false));
	    	}
	    });

        // Summary labels filled by uiHandler: each is half the screen wide and 14dp tall, with
        // 12dp text given in pixels and right alignment.
        this.item1Text = ((TextView) this.rootView.findViewById(IdRes.lab_item1));
        this.item1Text.getLayoutParams().width = (int) (ViewUtil.getScreenWidth(this.activity) / 2F);
        this.item1Text.getLayoutParams().height = (int) ViewUtil.dpToPx(this.activity, 14);
        this.item1Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(this.activity, 12));
        this.item1Text.setGravity(Gravity.RIGHT);

        this.item2Text = ((TextView) this.rootView.findViewById(IdRes.lab_item2));
        this.item2Text.getLayoutParams().width = (int) (ViewUtil.getScreenWidth(this.activity) / 2F);
        this.item2Text.getLayoutParams().height = (int) ViewUtil.dpToPx(this.activity, 14);
        this.item2Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(this.activity, 12));
        this.item2Text.setGravity(Gravity.RIGHT);

        this.item3Text = ((TextView) this.rootView.findViewById(IdRes.lab_item3));
        this.item3Text.getLayoutParams().width = (int) (ViewUtil.getScreenWidth(this.activity) / 2F);
        this.item3Text.getLayoutParams().height = (int) ViewUtil.dpToPx(this.activity, 14);
        this.item3Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(this.activity, 12));
        this.item3Text.setGravity(Gravity.RIGHT);

        this.item4Text = ((TextView) this.rootView.findViewById(IdRes.lab_item4));
        this.item4Text.getLayoutParams().width = (int) (ViewUtil.getScreenWidth(this.activity) / 2F);
        this.item4Text.getLayoutParams().height = (int) ViewUtil.dpToPx(this.activity, 14);
        this.item4Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(this.activity, 12));
        this.item4Text.setGravity(Gravity.RIGHT);

		this.rootView.findViewById(IdRes.list_item).setBackgroundColor(-16184821);
		this.subjectLabel = ((TextView) this.rootView.findViewById(IdRes.item_subject));
		this.subjectLabel.getLayoutParams().height = ((int) ViewUtil.dpToPx(this.activity, 18));
		this.subjectLabel.setTextColor(-8946047);
		// Header texts come from the saved subject; a stored index at or past
		// quarterOptions.length would throw here.
		String[] divideQuarters = this.quarterOptions[this.selectedSubject].split(",");
		this.q1Text = ((TextView) this.rootView.findViewById(IdRes.item_q1));
		this.q1Text.getLayoutParams().height = ((int) ViewUtil.dpToPx(this.activity, 18));
		this.q1Text.setText(divideQuarters[0]);
		this.q1Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(this.activity, 12));
		this.q1Text.setTextColor(-8946047);
		this.q1Text.setBackgroundColor(-15195867);
		this.q2Text = ((TextView) this.rootView.findViewById(IdRes.item_q2));
		this.q2Text.getLayoutParams().height = ((int) ViewUtil.dpToPx(this.activity, 18));
		this.q2Text.setText(divideQuarters[1]);
		this.q2Text.setTextColor(-8946047);
		this.q2Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(this.activity, 12));
		this.q2Text.setBackgroundColor(-15195867);
		this.q3Text = ((TextView) this.rootView.findViewById(IdRes.item_q3));
		this.q3Text.getLayoutParams().height = ((int) ViewUtil.dpToPx(this.activity, 18));
		this.q3Text.setText(divideQuarters[2]);
		this.q3Text.setTextColor(-8946047);
		this.q3Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(this.activity, 12));
		this.q3Text.setBackgroundColor(-15195867);
	    // Tapping the header row opens the subject popup and flips the q3 arrow up; its dismiss
	    // listener flips it back down.
	    this.quarterLayout.setOnClickListener(new View.OnClickListener()
	    {
	      @Override
	      public void onClick(View v)
	      {
	        subjectPopup.show();
	        q3Text.setCompoundDrawables(null, null, q3ArrowUp, null);
	      }
	    });
	    this.q3ArrowDown = getResources().getDrawable(DrawableRes.stockinfo_btn_open);
	    this.q3ArrowDown.setBounds(0, 0, (int) ViewUtil.dpToPx(this.activity, 15), (int) ViewUtil.dpToPx(this.activity, 12));
	    this.q3ArrowUp = getResources().getDrawable(DrawableRes.stockinfo_btn_close);
	    this.q3ArrowUp.setBounds(0, 0, (int) ViewUtil.dpToPx(this.activity, 15), (int) ViewUtil.dpToPx(this.activity, 12));
	    this.subjectLabel.setText("姓名(職稱)");

	    this.q3Text.setCompoundDrawables(null, null, this.q3ArrowDown, null);
	    this.q3Text.setCompoundDrawablePadding((int) ViewUtil.dpToPx(this.activity, 5));

	    // Width is 70% of the screen and the offset is 30% minus 10px, so measured from
	    // subjectLabel's left edge the popup ends 10px before one screen width; for example on
	    // 1080px that is a width of 756 and an offset of 314.
	    this.subjectPopup = new ListPopupWindow(this.activity);
	    this.subjectPopup.setWidth((int) ViewUtil.getScreenWidth(this.activity) * 7 / 10);
	    this.subjectPopup.setModal(true);
	    this.subjectPopup.setAnchorView(this.subjectLabel);
	    this.subjectPopup.setHorizontalOffset((int) ViewUtil.getScreenWidth(this.activity) * 3 / 10 - 10);
	    this.subjectPopup.setAdapter(new SubjectPopupAdapter(this.quarterOptions, false));
	    this.subjectPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
	    {
	      @Override
	      public void onDismiss()
	      {
	        q3Text.setCompoundDrawables(null, null, q3ArrowDown, null);
	      }
	    });

	    this.listView = ((ListView)this.rootView.findViewById(IdRes.basedata_listview));
	    this.holdingAdapter = new HoldingListAdapter();
	    this.listView.setAdapter(this.holdingAdapter);

		this.contentLayout = ((LinearLayout) this.rootView.findViewById(IdRes.content_layout));
		// noDataText takes the place of contentLayout whenever uiHandler finds holdingData null.
		this.noDataText = ((TextView) this.rootView.findViewById(IdRes.no_data_text));
		this.noDataText.setText(this.textProperties.getProperty("LISTVIEW_NO_DATA"));
		this.noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(this.activity, 16));
		// view setting end
		return this.rootView;
	  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // Drops pending messages so handleMessage cannot touch views after the fragment is destroyed.
    this.uiHandler.removeCallbacksAndMessages(null);
  }

  /**
   * Initial load: the same mode check as the click handlers picks between the telegram and server
   * paths.
   */
  @Override
  public void onDataLoaded()
  {
    super.onDataLoaded();
	  if (GlobalConfig.isSimulatedMode())
		  requestHoldingsByTelegram();
	  else
		  requestHoldingsByServer();
  }

  @Override
  public void onStart()
  {
    super.onStart();
  }

  @Override
  public void saveState(Bundle bundle)
  {
    super.saveState(bundle);
    // Read back by restoreState when the page is rebuilt from a bundle.
    bundle.putString("stkID", this.stockId);
  }

  /**
   * Rows for the spinner popup; selectedIndex starts at 0, matching the initial
   * selectedProfitLoss.
   */
  private class ProfitLossPopupAdapter extends BaseAdapter
  {
	  String[] items;
	  String prefix = "";
	  int selectedIndex;

	  public ProfitLossPopupAdapter(String[] items, boolean show)
	  {
	      this.items = items;
	  }

	  @Override
	  public int getCount()
	  {
		  return this.items.length;
	  }

	  @Override
	  public Object getItem(int position)
	  {
		  return this.items[position];
	  }

	  @Override
	  public long getItemId(int position)
	  {
		  return 0L;
	  }

	  @Override
	  public View getView(int position, View convertView, ViewGroup viewGroup)
	  {
		  // Recycled rows keep their text view, so text and background are set again on every
		  // call.
		  if (convertView == null)
			  convertView = DirectorStockFragment.this.activity.getLayoutInflater().inflate(LayoutIds.listpopup_item, viewGroup, false);
		  TextView textView = (TextView)convertView.findViewById(IdRes.textview_item);
		  textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(DirectorStockFragment.this.activity, 12));
		  textView.setText(this.prefix + this.items[position]);

		  if (position == this.selectedIndex)
			  textView.setBackgroundColor(-15954994);
		  else
			  textView.setBackgroundColor(-13815242);
		  textView.setOnClickListener(new View.OnClickListener()
		  {
			  @Override
			  public void onClick(View v)
			  {
				  // Clicking the already selected row does nothing; otherwise the choice is stored
				  // and the cached data is re-posted, which makes uiHandler set the spinner label
				  // again.
				  if (ProfitLossPopupAdapter.this.selectedIndex != position)
				  {
					  ProfitLossPopupAdapter.this.selectedIndex = position;
					  selectedProfitLoss = position;

					  Message msg = DirectorStockFragment.this.uiHandler.obtainMessage();
					  msg.obj = holdingData;
					  msg.what = 0;
					  DirectorStockFragment.this.uiHandler.sendMessage(msg);

					  subjectSpinner.setText(profitLossItems[ProfitLossPopupAdapter.this.selectedIndex]);
					  spinnerPopup.dismiss();
				  }
			  }
		  });
		  return convertView;
	  }
  }

  /**
   * Holds a row's four text views in the row's tag so a recycled row skips findViewById.
   */
  private class HoldingViewHolder
  {
	TextView subjectView;
    TextView q1View;
    TextView q2View;
    TextView q3View;
  }

  /**
   * Keeps its own reference to the data, replaced only through setHoldingData from uiHandler.
   */
  private class HoldingListAdapter extends BaseAdapter {

      private NativeSpNewPHold holdingData;
      private int textSize;

      public void setHoldingData(NativeSpNewPHold holdingData)
      {
        this.holdingData = holdingData;
        // textSize is only set here, but getCount stays 0 until a non-null holdingData with items
        // arrives, so getView never runs with a size of 0.
        this.textSize = (int) ViewUtil.dpToPx(activity, 14);
      }

      @Override
      public int getCount()
      {
        // Null data or a null items list both count as an empty list.
        int count = 0;
        if (this.holdingData != null) {
          if (this.holdingData.items != null)
            count = this.holdingData.items.size();
        }
        return count;
      }

      @Override
      public Object getItem(int position)
      {
        return this.holdingData.items.get(position);
      }

      @Override
      public long getItemId(int position)
      {
        return position;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent)
      {
        HoldingViewHolder viewHolder;
        if (convertView == null) {
          viewHolder = new HoldingViewHolder();

		convertView = DirectorStockFragment.this.activity.getLayoutInflater().inflate(LayoutIds.native_directors_get_stock_item,parent, false);
          viewHolder.subjectView = ((TextView) convertView.findViewById(IdRes.item_subject));
          viewHolder.q1View = ((TextView) convertView.findViewById(IdRes.item_q1));
          viewHolder.q2View = ((TextView) convertView.findViewById(IdRes.item_q2));
          viewHolder.q3View = ((TextView) convertView.findViewById(IdRes.item_q3));
          convertView.setTag(viewHolder);
        }
        else {
          viewHolder = (HoldingViewHolder)convertView.getTag();
        }
        // The name and the bracketed title go on two lines in different colors through
        // Html.fromHtml.
        String text = "<font color=#E1E1E1>" + this.holdingData.items.get(position).name + "</font><br>" +
			"<font color=#A3AEB2>(" + this.holdingData.items.get(position).title + ")</font>";
        viewHolder.subjectView.setText(Html.fromHtml(text));
        viewHolder.subjectView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
		// Subject 0 shows nowGetNumber, setStockNumber and setStockRate; any other subject shows
		// the Relationship fields. Each value is fitted into one fifth of the screen, for example
		// 216px on a 1080px screen.
		if(selectedSubject == 0)
		{
			// A null item shows "--" in all three columns instead of failing.
			if(this.holdingData != null && this.holdingData.items != null && this.holdingData.items.get(position) != null)
			{
				ViewUtil.setFitText(viewHolder.q1View, this.holdingData.items.get(position).nowGetNumber,(int) ViewUtil.getScreenWidth(activity) / 5,this.textSize,-1973791);
				ViewUtil.setFitText(viewHolder.q2View, this.holdingData.items.get(position).setStockNumber,(int) ViewUtil.getScreenWidth(activity) / 5,this.textSize,-1973791);
				ViewUtil.setFitText(viewHolder.q3View, this.holdingData.items.get(position).setStockRate,(int) ViewUtil.getScreenWidth(activity) / 5,this.textSize,-1973791);
			}
			else
			{
				viewHolder.q1View.setText("--");
				viewHolder.q2View.setText("--");
				viewHolder.q3View.setText("--");
			}
		}
		else
		{
			if(this.holdingData != null && this.holdingData.items != null && this.holdingData.items.get(position) != null)
			{
				viewHolder.q1View.setText(this.holdingData.items.get(position).RelationshipGetNumber);
				viewHolder.q2View.setText(this.holdingData.items.get(position).RelationshipSetNumber);
				viewHolder.q3View.setText(this.holdingData.items.get(position).RelationshipSetRate);
				ViewUtil.setFitText(viewHolder.q1View, this.holdingData.items.get(position).RelationshipGetNumber,(int) ViewUtil.getScreenWidth(activity) / 5,this.textSize,-1973791);
				ViewUtil.setFitText(viewHolder.q2View, this.holdingData.items.get(position).RelationshipSetNumber,(int) ViewUtil.getScreenWidth(activity) / 5,this.textSize,-1973791);
				ViewUtil.setFitText(viewHolder.q3View, this.holdingData.items.get(position).RelationshipSetRate,(int) ViewUtil.getScreenWidth(activity) / 5,this.textSize,-1973791);
			}
			else
			{
				viewHolder.q1View.setText("--");
				viewHolder.q2View.setText("--");
				viewHolder.q3View.setText("--");
			}
		}

        viewHolder.subjectView.invalidate();
        viewHolder.q1View.invalidate();
        viewHolder.q2View.invalidate();
        viewHolder.q3View.invalidate();
        convertView.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            HoldingViewHolder holder = (HoldingViewHolder)v.getTag();
          }
        });
        return convertView;
      }
}

  /**
   * Rows for the quarter popup, each split from a config entry into three or four columns.
   */
  private class SubjectPopupAdapter extends BaseAdapter
  {
    String[] items;
    String prefix = "";
    int selectedIndex;

    public SubjectPopupAdapter(String[] items, boolean show)
    {
      this.items = items;
      // Copied once, so the highlighted row follows selectedSubject only when the adapter is
      // rebuilt.
      this.selectedIndex = DirectorStockFragment.this.selectedSubject;
    }

    @Override
    public int getCount()
    {
      return this.items.length;
    }

    @Override
    public Object getItem(int position)
    {
      return this.items[position];
    }

    @Override
    public long getItemId(int position)
    {
      return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup)
    {
      if (convertView == null)
        convertView = DirectorStockFragment.this.activity.getLayoutInflater().inflate(LayoutIds.listpopup_itemtab, viewGroup, false);
      TextView textView = (TextView)convertView.findViewById(IdRes.lab_item1);
      textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(DirectorStockFragment.this.activity, 12));
      // Needs at least three comma fields, because indexes 0 to 2 are read unconditionally.
      String[] items = this.items[position].split(",");
      textView.setText(this.prefix + items[0]);
      textView = (TextView)convertView.findViewById(IdRes.lab_item2);
      textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(DirectorStockFragment.this.activity, 12));
      textView.setText(this.prefix + items[1]);
      textView = (TextView)convertView.findViewById(IdRes.lab_item3);
      textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(DirectorStockFragment.this.activity, 12));
      textView.setText(this.prefix + items[2]);
      textView = (TextView)convertView.findViewById(IdRes.lab_item4);
      textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(DirectorStockFragment.this.activity, 12));

		// Widths are set in both branches because recycled rows may come from the other layout.
		// Four fields give four columns of 7/45 of the screen (168px on 1080). Three fields give
		// 7/35, 7/35 and 7/32 (216, 216, 236px) and hide the fourth column.
		if (items.length > 3) {
			textView.setText(this.prefix + items[3]);
			((TextView)convertView.findViewById(IdRes.lab_item1)).getLayoutParams().width = (int) ((ViewUtil.getScreenWidth(
					DirectorStockFragment.this.activity) * 7F) /  45F);
        ((TextView)convertView.findViewById(IdRes.lab_item2)).getLayoutParams().width = (int) ((ViewUtil.getScreenWidth(
                DirectorStockFragment.this.activity) * 7F) /  45F);
        ((TextView)convertView.findViewById(IdRes.lab_item3)).getLayoutParams().width = (int) ((ViewUtil.getScreenWidth(
                DirectorStockFragment.this.activity) * 7F) /  45F);
        ((TextView)convertView.findViewById(IdRes.lab_item3)).setGravity(Gravity.CENTER);
        ((TextView)convertView.findViewById(IdRes.lab_item4)).getLayoutParams().width = (int) ((ViewUtil.getScreenWidth(
                DirectorStockFragment.this.activity) * 7F) /  45F);
			((TextView)convertView.findViewById(IdRes.lab_item4)).setVisibility(View.VISIBLE);
		}else
        {
            ((TextView)convertView.findViewById(IdRes.lab_item1)).getLayoutParams().width = (int) ((ViewUtil.getScreenWidth(
                    DirectorStockFragment.this.activity) * 7F) /  35F);
            ((TextView)convertView.findViewById(IdRes.lab_item2)).getLayoutParams().width = (int) ((ViewUtil.getScreenWidth(
                    DirectorStockFragment.this.activity) * 7F) /  35F);
            ((TextView)convertView.findViewById(IdRes.lab_item3)).getLayoutParams().width = (int) ((ViewUtil.getScreenWidth(
                    DirectorStockFragment.this.activity) * 7F) /  32F);
            ((TextView)convertView.findViewById(IdRes.lab_item3)).setGravity(Gravity.RIGHT);
            ((TextView) convertView.findViewById(IdRes.lab_item4)).setVisibility(View.GONE);
        }

      // The background is set on every call, so a recycled row cannot keep a stale highlight.
      if (position == this.selectedIndex)
        convertView.setBackgroundColor(-15954994);
      else
        convertView.setBackgroundColor(-13815242);
      // Only a new choice acts: it updates both indexes, saves the subject under the TAG-based key
      // that restoreState reads, rewrites the headers, refetches the data and closes the popup.
      convertView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          if (SubjectPopupAdapter.this.selectedIndex != position)
          {
            SubjectPopupAdapter.this.selectedIndex = position;
            String[] subjectData = SubjectPopupAdapter.this.items[position].split(",");

            DirectorStockFragment.this.selectedSubject = position;
            DirectorStockFragment.this.putIntPref(DirectorStockFragment.TAG + "change_subject_percent", DirectorStockFragment.this.selectedSubject);

            DirectorStockFragment.this.q1Text.setText(subjectData[0]);
            DirectorStockFragment.this.q2Text.setText(subjectData[1]);
            DirectorStockFragment.this.q3Text.setText(subjectData[2]);

	    	if (GlobalConfig.isSimulatedMode())
	    		requestHoldingsByTelegram();
	    	else
	    		requestHoldingsByServer();

            DirectorStockFragment.this.subjectPopup.dismiss();
          }
        }
      });
      return convertView;
    }
  }

  /**
   * Reply handler for the telegram path; every outcome posts message 0 so uiHandler refreshes the
   * page.
   */
  private TelegramCallback shareCallback = new TelegramCallback()
  {
    @Override
    public void onTimeout()
    {
      // A timeout posts a message with no object, which only makes the content visible;
      // holdingData is kept and the progress dialog stays open.
      ToastUtil.show(DirectorStockFragment.this.activity, DirectorStockFragment.this.textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
      Message msg = DirectorStockFragment.this.uiHandler.obtainMessage();
      msg.what = 0;
      DirectorStockFragment.this.uiHandler.sendMessage(msg);
    }

    @Override
    public void onResponse(TelegramResponse telegramData)
    {
      DirectorStockFragment.this.host.dismissProgressDialog();
      // Success needs both codes to be 0 and "000" to appear after the first character of the
      // content; a match at index 0 counts as failure.
      if ((telegramData.responseCode == 0) && (telegramData.errorCode == 0) && (new String(telegramData.content).indexOf("000") > 0))
      {
        if (DirectorStockFragment.DEBUG)
          Log.d(DirectorStockFragment.TAG, "telegramData.content=" + telegramData.content);
        DirectorStockFragment.this.holdingData = ParserTelegram.parseSpNewPHold(telegramData.content);
        Message msg = DirectorStockFragment.this.uiHandler.obtainMessage();
        msg.what = 0;
        msg.obj = DirectorStockFragment.this.holdingData;
        DirectorStockFragment.this.uiHandler.sendMessage(msg);
      }
      else
      {

        // On failure holdingData keeps its previous value, unlike in holdingCallback.
        ToastUtil.show(DirectorStockFragment.this.activity, telegramData.message);
        Message msg = DirectorStockFragment.this.uiHandler.obtainMessage();
        msg.what = 0;
        DirectorStockFragment.this.uiHandler.sendMessage(msg);
      }
    }
  };

  /**
   * Reply handler for the server path; the payload in data is decoded before both the status check
   * and the parsing.
   */
  private TelegramCallback holdingCallback = new TelegramCallback()
  {
    @Override
    public void onTimeout()
    {
      ToastUtil.show(DirectorStockFragment.this.activity, DirectorStockFragment.this.textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
      Message msg = DirectorStockFragment.this.uiHandler.obtainMessage();
      msg.what = 0;
      DirectorStockFragment.this.uiHandler.sendMessage(msg);
    }

    @Override
    public void onResponse(TelegramResponse telegramData)
    {
      String statusCode = ParserTelegram.parseResultCode(StockItemUtil.decodeData(telegramData.data));
      // Here the parsed status must equal "000" exactly, a stricter test than the substring search
      // in shareCallback.
      if ((telegramData.responseCode == 0) && (telegramData.errorCode == 0) && (statusCode.equals("000")))
      {
        if (DirectorStockFragment.DEBUG)
          Log.d(DirectorStockFragment.TAG, "telegramData.content=" + telegramData.content);
        DirectorStockFragment.this.holdingData = ParserTelegram.parseSpNewPHold(StockItemUtil.decodeData(telegramData.data));
        Message msg = DirectorStockFragment.this.uiHandler.obtainMessage();
        msg.what = 0;
        msg.obj = DirectorStockFragment.this.holdingData;
        DirectorStockFragment.this.uiHandler.sendMessage(msg);
      }
      else
      {
        // Clearing the data lets the year button refetch, but the posted message has no object, so
        // the page still shows the old list.
        DirectorStockFragment.this.holdingData = null;
        ToastUtil.show(DirectorStockFragment.this.activity, telegramData.message);
        Message msg = DirectorStockFragment.this.uiHandler.obtainMessage();
        msg.what = 0;
        DirectorStockFragment.this.uiHandler.sendMessage(msg);
      }
    }
  };

  /**
   * Created along with the fragment, so it binds to that thread's looper; both callbacks post here
   * so that all view changes happen on that thread.
   */
  private Handler uiHandler = new Handler(new Handler.Callback()
  {
    @Override
    public boolean handleMessage(Message msg)
    {
      switch (msg.what)
        {
      case 0:
        // Decides visibility from the holdingData field, not from the posted object; a set object
        // with a null field shows the no-data text.
        if (msg.obj != null) {
        	NativeSpNewPHold data = (NativeSpNewPHold)msg.obj;
          if (DirectorStockFragment.this.holdingData == null) {
            DirectorStockFragment.this.contentLayout.setVisibility(View.GONE);
            DirectorStockFragment.this.noDataText.setVisibility(View.VISIBLE);
            return true;
          }
          else {
            DirectorStockFragment.this.contentLayout.setVisibility(View.VISIBLE);
            DirectorStockFragment.this.noDataText.setVisibility(View.GONE);
          }
			DirectorStockFragment.this.subjectSpinner.setText(profitLossItems[selectedProfitLoss]);

			if(DirectorStockFragment.this.holdingData !=null)
			{
				DirectorStockFragment.this.item1Text.setTextColor(-1973791);
				// The span colors only the label before ": "; for example "持股合計: 1234(張)" gets the
				// dim color over indexes 0 to 4, and the value keeps the text color.
				String Text1 = "持股合計: "+DirectorStockFragment.this.holdingData.TotalGet+"(張)";
				SpannableString s1 = new SpannableString(Text1);
				s1.setSpan(new ForegroundColorSpan(-6050126), 0, Text1.indexOf(": "), 0);
				DirectorStockFragment.this.item1Text.setText(s1, TextView.BufferType.SPANNABLE);

				DirectorStockFragment.this.item2Text.setTextColor(-1973791);
				String Text2 = "佔總股本: "+DirectorStockFragment.this.holdingData.TotalRate+"%";
				SpannableString s2 = new SpannableString(Text2);
				s2.setSpan(new ForegroundColorSpan(-6050126), 0, Text2.indexOf(": "), 0);
				DirectorStockFragment.this.item2Text.setText(s2, TextView.BufferType.SPANNABLE);

				DirectorStockFragment.this.item3Text.setTextColor(-1973791);
				String Text3 = "設質合計: "+DirectorStockFragment.this.holdingData.TotalSet+"(張)";
				SpannableString s3 = new SpannableString(Text3);
				s3.setSpan(new ForegroundColorSpan(-6050126), 0, Text3.indexOf(": "), 0);
				DirectorStockFragment.this.item3Text.setText(s3, TextView.BufferType.SPANNABLE);

				DirectorStockFragment.this.item4Text.setTextColor(-1973791);
				String Text4 = "設質比例: "+DirectorStockFragment.this.holdingData.RateSet+"%";
				SpannableString s4 = new SpannableString(Text4);
				s4.setSpan(new ForegroundColorSpan(-6050126), 0, Text4.indexOf(": "), 0);
				DirectorStockFragment.this.item4Text.setText(s4, TextView.BufferType.SPANNABLE);
			}


          // After the year button, the q3 header arrow is put back to the down arrow with its
          // padding.
          if (!DirectorStockFragment.this.showIncome) {
        	  DirectorStockFragment.this.q3Text.setCompoundDrawables(null, null, DirectorStockFragment.this.q3ArrowDown, null);
        	  DirectorStockFragment.this.q3Text.setCompoundDrawablePadding((int) ViewUtil.dpToPx(DirectorStockFragment.this.activity, 5));
          }
          DirectorStockFragment.this.holdingAdapter.setHoldingData(DirectorStockFragment.this.holdingData);
          // Invalidation makes the list rebind every row, so columns follow the current
          // selectedSubject.
          DirectorStockFragment.this.holdingAdapter.notifyDataSetInvalidated();
        }
        else
        {
          // A message with no object (a timeout or a failure) only shows the content; the list
          // keeps whatever data it had.
          DirectorStockFragment.this.contentLayout.setVisibility(View.VISIBLE);
          DirectorStockFragment.this.noDataText.setVisibility(View.GONE);
        }
        return true;
      case 1:
        // Refreshes the rows without replacing the adapter's data.
        DirectorStockFragment.this.holdingAdapter.notifyDataSetChanged();
        return true;
      }

      // Any other message code is reported as not handled.
      return false;
    }
  });
}
