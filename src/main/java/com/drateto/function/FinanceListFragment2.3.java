/*
 * Builds the header tab strip for a finance list screen. It picks the number of tabs and their
 * labels from whichever of the Custom, Internation or Hot config flags is checked first to be
 * true, and hides the strip when none is. It then fills the header's group container in one of two
 * styles: fixed-width tabs with an underline, or wrap-content text tabs that change colour. Each
 * tab's view id is its index, and tapping a tab closes the drawer and passes that index to
 * onTabSelected.
 */
package com.drateto.function;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.drateto.function.util.CustomListDb;
import com.drateto.function.util.GroupUtil;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.trade.TradeCallback;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.skin.theme.color.ThemeColors;

import java.util.ArrayList;

public class FinanceListFragment2 extends BaseFragment implements TradeCallback
{
	private int textColor;
	private HorizontalScrollView headerScroll;
	private View headerView;
	private String groupId;
	private String[] columnKeys2;
	private String[] internationNames;
	private RelativeLayout contentLayout;
	private Bundle groupNameBundle;
	private LinearLayout bottomBar;
	private String lastQuery = "";
	/**
	 * Index of the tab whose underline and highlight colour are shown when the Internation-style
	 * tabs are built.
	 */
	private int tabIndex = 0;
	/**
	 * Number of tabs to build; click handlers also read it later to walk every tab id.
	 */
	private int pageCount = 0;
	String[] hotCodes = null;
	String[] hotNames = null;
	private int totalTextWidth = 0;
	/**
	 * Set to the index of the tab whose key equals groupId when Custom tabs are built.
	 */
	private int currentColumn = 0;

	private void setupTabs()
	{
    	// Reset so a call that matches no flag builds no tabs.
    	pageCount=0;

		ArrayList<String> group1 = CustomListDb.getCustomListItems(activity, EnumSet.CustomListType.ALL);

		headerScroll = (HorizontalScrollView) headerView.findViewById(IdRes.finance_list_manager_header_group);
		headerScroll.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

		// Flags are tested in this order, so Custom wins over Internation and Hot when several are
		// set.
		if(config.getBoolean("Custom", false) )
		{
			pageCount = columnKeys2.length;
		}
		else if(config.getBoolean("Internation", false) )
		{
			pageCount = internationNames.length;
		}
		// 熱門推薦
		else if(config.getBoolean("Hot", false))
		{
			//取得類別代碼
			  hotCodes = configProperties.getProperty("HOT_SUB_Code").split(",");
			//取得類別名稱
			  hotNames = configProperties.getProperty("HOT_SUB_Name").split(",");
			  // Codes and names are comma-split separately, and names are read with the same
			  // index, so HOT_SUB_Name needs at least as many entries as HOT_SUB_Code.
			  pageCount = hotCodes.length;
		}
		else
		{
			// 沒有標籤 把橫條變隱藏
			headerScroll.setVisibility(View.GONE);
		}

		// If Custom is also set, pageCount came from columnKeys2, and the labels below use the
		// Custom text.
		if( config.getBoolean("Internation", false) )
        {
			// each tab: a text cell plus an underline shown under the selected tab
			for(int index = 0 ; index < pageCount; index++ )
			{
				LinearLayout linearLayout = (LinearLayout)headerView.findViewById(IdRes.finance_list_manager_header_group2);
				linearLayout.setPadding(0, 5, 0, 0);

				contentLayout = new RelativeLayout(activity);
		        contentLayout.setLayoutParams( new RelativeLayout.LayoutParams(
		        		RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT) );

		        // Each tab is a third of the screen wide, so a 1080px screen gives 360px tabs with
		        // three in view and the rest reached by scrolling.
		        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
		        		(int)(ViewUtil.getScreenWidth(activity)/3.0F),
						(int)ViewUtil.dpToPx(activity, 48) );
		        params.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );

		        TextView textView = new TextView(activity);
		        textView.setTextSize(0, (int)ViewUtil.dpToPx(activity, 18));
				textView.setGravity(Gravity.CENTER);
				textView.setHeight((int)ViewUtil.dpToPx(activity, 18) );
				textView.setWidth((int) (ViewUtil.getScreenWidth(activity)/3.0F));
				// The id equals the index, and the click handler hands it to onTabSelected.
				textView.setId( index );
				textView.setTag("tabindex1" + index);
				textView.setTextColor(textColor);
				textView.setBackgroundColor(-14867931);
				
				LinearLayout.LayoutParams props = new LinearLayout.LayoutParams( (int)(ViewUtil.getScreenWidth(activity)/3.0F),
						(int)ViewUtil.dpToPx(activity, 48) );
				if(config.getBoolean("Custom", false) )
				{
					// The label is the group name followed by its stock count out of 30, for
					// example "Name(12/30)".
					textView.setText(groupNameBundle.getString(columnKeys2[index]) + "(" + String.valueOf(GroupUtil.getStockCount(group1.get(index))) + "/30)");
				}
				else
				{
					textView.setText( internationNames[index] );
				}

				// Gives pressed feedback only: the background changes on press and goes back to
				// its normal value on release or cancel. Returning false lets the click listener
				// still fire.
				textView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if( event.getAction() == MotionEvent.ACTION_DOWN )
						{
							v.setBackgroundColor(1714664933);
						}
						else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL
								|| event.getAction() == MotionEvent.ACTION_OUTSIDE)
						{
							v.setBackgroundColor(-14867931);
						}
						return false;
					}
				});

				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						closeDrawer();
						onTabSelected(v.getId());
					}
				});

				RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
						(int)(ViewUtil.getScreenWidth(activity)/3.0F),
						(int)ViewUtil.dpToPx(activity, 3) );
		        params2.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );

				View v = new View(activity);
				v.setBackgroundColor(-16667653);
				v.setTag("tabindex2" + index);
				// Only the selected tab shows its underline. The others are INVISIBLE rather than
				// GONE, so every cell keeps the same layout.
				if( tabIndex == index )
				{
					v.setVisibility(View.VISIBLE);
					textView.setTextColor(-16667653);
				}
				else
				{
					v.setVisibility(View.INVISIBLE);
					textView.setTextColor(textColor);
				}

		        // Both children align to the parent's bottom, so the 3dp underline sits over the
		        // bottom edge of the text cell.
		        contentLayout.addView(textView ,params);
		        contentLayout.addView(v, params2);

				linearLayout.addView(contentLayout, props);
			}
        }
		else
		{
			for(int index = 0 ; index < pageCount; index++ )
			{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						(int)ViewUtil.dpToPx(activity, 36) );
				params.leftMargin = (int)ViewUtil.dpToPx(activity, 10);
				// Kept in a field because the click handlers look up every tab in this container
				// by id.
				bottomBar = (LinearLayout)headerView.findViewById(IdRes.finance_list_manager_header_group2);
				
				TextView textView = new TextView(activity);
				textView.setSingleLine(true);
				textView.setTextSize(0, (int)ViewUtil.dpToPx(activity, 14));
				textView.setGravity(Gravity.CENTER);
				textView.setId(index);
				textView.setTag("Custom" + index);
				textView.setTextColor(ColorUtil.getColor( ThemeColors.NORMAL_TEXT ) );
				textView.setClickable(true);
				
				// In Custom mode, the tab whose key matches groupId starts highlighted and its
				// index is recorded.
				if (config.getBoolean("Custom", false) && groupId.equals(columnKeys2[index]))
				{
					textView.setTextColor(ColorUtil.getColor( ThemeColors.SELECTED_TEXT ) );
					currentColumn = index;
				}
				
				LinearLayout.LayoutParams props = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, (int)ViewUtil.dpToPx(activity, 48) );
				if(config.getBoolean("Custom", false) )
				{
					textView.setText(groupNameBundle.getString(columnKeys2[index]) + "(" + String.valueOf(GroupUtil.getStockCount(group1.get(index))) + "/30)" );
					// Rough width estimate: character count times 14dp in pixels. For example, 10
					// characters at density 2 add 10 × 28 = 280.
					totalTextWidth += textView.getText().length() * (int)ViewUtil.dpToPx(activity, 14);
				}
				else if ( config.getBoolean("Hot", false) )
				{
					textView.setText( hotNames[index] );
				}
				else
				{
					textView.setText( internationNames[index] );
				}
				
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						closeDrawer();
						
                        // Every tab, from id 0 up to pageCount, is reset to the normal colour
                        // before the tapped one is highlighted. This relies on ids matching
                        // indices.
                        for( int i = 0 ; i < pageCount ; i++ )
                        {
                            ((TextView) bottomBar.findViewById(i)).setTextColor( ColorUtil.getColor( ThemeColors.NORMAL_TEXT ) );
                        }

						((TextView) v).setTextColor( ColorUtil.getColor( ThemeColors.SELECTED_TEXT ) );

						onTabSelected(v.getId());
					}
				});

				// Only the last tab gets a right margin, so the strip ends with the same 10dp gap
				// it starts with.
				if( index == pageCount - 1 )
				{
					params.rightMargin = (int)ViewUtil.dpToPx(activity, 10);
					bottomBar.addView(textView, params);
				}
				else
				{
					bottomBar.addView(textView, params);
				}
			}
        }

	}
}
